package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.Bank;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuHubTest.GroupShadow.class)
public class AccountsTest {
	private static final String SAVINGS = "100110000001", CURRENT = "100120000002";

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	private static Bank bank() {
		return stub.BankServer.state();
	}

	private static Activity open(int nav, String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", nav), label);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void choose(Activity a, int spinnerId, String item) {
		Spinner s = a.findViewById(spinnerId);
		for (int i = 0; i < s.getCount(); i++)
			if (String.valueOf(s.getItemAtPosition(i)).equals(item))
				s.setSelection(i);
		assertEquals(item, String.valueOf(s.getSelectedItem()));
	}

	/** Clicks, waits for the dialog the click brings up, dismisses it and returns its message. */
	private static String refused(Activity a, int buttonId) {
		AppDriver.click(a, buttonId);
		String m = AppDriver.awaitDialog(10000);
		ShadowDialog.getLatestDialog().dismiss();
		return m;
	}

	/** The items of a list view, as text. */
	private static String listed(Activity a, int listId) {
		android.widget.AdapterView<?> l = a.findViewById(listId);
		StringBuilder b = new StringBuilder();
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			b.append(l.getAdapter().getItem(i)).append('\n');
		return b.toString();
	}

	/** Adds a record of the kind to the stand-in's state (keys and values in turn). */
	private static void record(String kind, String... kv) {
		java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		bank().records(kind).add(m);
	}

	/** A transfer of the customer's users as the approvals area keeps it (stub.Approvals). */
	private static void approval(String scroll, String dr, String amount, String user, String status) {
		record("approval", "scroll", scroll, "dr", dr, "cr", SAVINGS, "amount", amount, "drrem", "RENT " + scroll, "user", user, "cust", "1001",
				"status", status, "date", bank().today(), "ackby", "ALICE", "kind", "TRANSFER");
	}

	private static String money(Bank.Account a) {
		return new DecimalFormat("#,###,###.00").format(a.balance);
	}

	@Test
	public void accountSummaryShowsBalancesAfterATransfer() throws Exception {
		bank().transfer(bank().account(SAVINGS), bank().account(CURRENT), Bank.money("1500"), "", "");
		Activity a = open(0, "Account Summary");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(a).contains(CURRENT), 20000));
		String shown = AppDriver.screen(a);
		assertTrue(shown, shown.contains(money(bank().account(SAVINGS))) && shown.contains(money(bank().account(CURRENT))));
		assertTrue(shown, shown.contains("100160000005") && shown.contains("PERSONAL LOAN"));
	}

	@Test
	public void balanceEnquiryThenMiniStatement() throws Exception {
		Activity a = open(0, "Balance Enquiry");
		assertEquals(a.getString(R.string.account_required_message), refused(a, R.id.submit_button));
		bank().transfer(bank().account(CURRENT), bank().account(SAVINGS), Bank.money("2500"), "RENT SHARE", "");
		choose(a, R.id.account_spinner, CURRENT);
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.account_number_text).equals(CURRENT), 20000));
		assertEquals(money(bank().account(CURRENT)), text(a, R.id.clear_balance_text));
		assertEquals("CURRENT ACCOUNT", text(a, R.id.gl_name_text));
		AppDriver.click(a, R.id.mini_statement_button);
		Activity mini = AppDriver.next(5000);
		assertTrue(AppDriver.waitUntil(() -> listed(mini, R.id.statement_list).contains("RENT SHARE"), 20000));
		assertTrue(listed(mini, R.id.statement_list).contains("2,500.00"));
	}

	@Test
	public void chequeStatusOfPresentedCheque() throws Exception {
		Activity a = open(0, "Cheque Status");
		choose(a, R.id.account_spinner, CURRENT);
		assertEquals(a.getString(R.string.enter_cheque_number_message), refused(a, R.id.submit_button));
		choose(a, R.id.account_spinner, CURRENT);
		AppDriver.type(a, R.id.cheque_number_input, "205");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).equals("CLEARING"), 20000));
		assertEquals("12,000.00", text(a, R.id.amount_text));
		assertEquals("KIGALI SUPPLIES", text(a, R.id.description_text));
	}

	@Test
	public void stopPaymentOfACheque() throws Exception {
		Activity a = open(0, "Stop Payment");
		choose(a, R.id.account_spinner, CURRENT);
		assertEquals(a.getString(R.string.enter_cheque_number_message), refused(a, R.id.submit_button));
		choose(a, R.id.account_spinner, CURRENT);
		AppDriver.type(a, R.id.cheque_number_field, "210");
		AppDriver.type(a, R.id.reason_field, "LOST IN TRANSIT");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.message_view).length() > 0, 20000));
		assertEquals(a.getString(R.string.stop_payment_success_message), text(a, R.id.message_view));
		assertEquals("LOST IN TRANSIT", bank().records("stoppayment").get(0).get("reason"));
		assertEquals("210", bank().records("stoppayment").get(0).get("no"));
	}

	@Test
	public void statementListOfToday() throws Exception {
		Activity a = open(0, "Statement for a Period");
		assertEquals(a.getString(R.string.account_required), refused(a, R.id.list_button));
		bank().transfer(bank().account(SAVINGS), bank().account(CURRENT), Bank.money("4200"), "SCHOOL UNIFORMS", "");
		bank().transfer(bank().account(CURRENT), bank().account(SAVINGS), Bank.money("700"), "", "REFUND");
		choose(a, R.id.account_spinner, SAVINGS);
		AppDriver.click(a, R.id.list_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.balance_text).length() > 0, 20000));
		String listed = listed(a, R.id.transaction_list);
		assertTrue(listed, listed.contains("SCHOOL UNIFORMS") && listed.contains("REFUND") && !listed.contains("SALARY"));
		assertEquals(new DecimalFormat("###,###.00").format(bank().account(SAVINGS).available()), text(a, R.id.balance_text));
	}

	@Test
	public void statementPdfOfACustomPeriod() throws Exception {
		Activity a = open(0, "Statement for a Period");
		choose(a, R.id.account_spinner, SAVINGS);
		choose(a, R.id.period_spinner, "Custom Period");
		assertEquals(a.getString(R.string.from_date_required), refused(a, R.id.show_button));
		choose(a, R.id.account_spinner, SAVINGS);
		choose(a, R.id.period_spinner, "Custom Period");
		AppDriver.type(a, R.id.from_date_edit, bank().workingDate.minusDays(12).format(Bank.DMY));
		AppDriver.type(a, R.id.to_date_edit, bank().today());
		AppDriver.click(a, R.id.show_button);
		java.io.File pdf = new java.io.File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "Statements/Statement__AccountStatement_" + SAVINGS + ".pdf");
		assertTrue(AppDriver.waitUntil(pdf::exists, 20000));
		String content = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%PDF") && content.contains("MOBILE RECHARGE") && !content.contains("ATM WITHDRAWAL"));
	}

	@Test
	public void openVirtualAccountWithOtp() throws Exception {
		Activity a = open(0, "Open Virtual Account");
		assertEquals(a.getString(R.string.select_account_type_message), refused(a, R.id.submit_button));
		choose(a, R.id.account_type_spinner, "SAVINGS ACCOUNT");
		AppDriver.type(a, R.id.mobile_number_input, "250788100009");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.message_text).contains("OTP Sent"), 20000));
		assertEquals("250788100009", text(a, R.id.mobile_number_label));
		AppDriver.type(a, R.id.pin_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.confirm_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.message_text).startsWith(a.getString(R.string.account_opened_message)), 20000));
		Bank.Account opened = bank().accountsOf("1001").get(bank().accountsOf("1001").size() - 1);
		assertTrue(text(a, R.id.message_text).endsWith(opened.acno()));
		assertEquals("SB", opened.get("alpha"));
	}

	@Test
	public void alertsOfTheCustomer() throws Exception {
		Activity a = open(R.id.nav_pash, "View Alerts");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> ((android.view.ViewGroup) a.findViewById(R.id.alerts_table)).getChildCount() == 2, 20000));
		assertTrue(AppDriver.screen(a).contains("YOUR LOAN INSTALMENT IS DUE ON THE 5TH"));
	}

	@Test
	public void statementByEmailOnThenOff() throws Exception {
		Activity hub = AppDriver.hub("ALICE", "Alice@2024", 0);
		Activity a = AppDriver.open(hub, "Enable Statement");
		choose(a, R.id.account_spinner, SAVINGS);
		assertEquals(a.getString(R.string.select_frequency_message), refused(a, R.id.submit_button));
		choose(a, R.id.frequency_spinner, "Monthly");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.result_view).equals(a.getString(R.string.statement_enabled_message)), 20000));
		Bank.Account acc = bank().account(SAVINGS);
		assertEquals("1|3|ALICE.UWASE@MAIL.EXAMPLE", acc.get("emailstatement") + "|" + acc.get("statementfrequency") + "|" + acc.get("statementemail"));
		Activity off = AppDriver.open(hub, "Disable Statement");
		choose(off, R.id.account_spinner, SAVINGS);
		AppDriver.click(off, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(off, R.id.result_view).equals(a.getString(R.string.statement_disabled_message)), 20000));
		assertEquals("0", acc.get("emailstatement"));
	}

	@Test
	public void stopPaymentReversalOfOneLeaf() throws Exception {
		record("stoppayment", "acno", CURRENT, "no", "210", "pages", "2", "date", bank().today(), "reason", "LOST", "favouring", "", "alpha", "", "cust", "1001");
		Activity a = open(0, "Stop Payment Reversal");
		assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(a).contains("(Cheque no : 211)"), 20000));
		assertTrue(AppDriver.screen(a).contains("(Cheque no : 210)"));
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>(java.util.List.of(a.findViewById(R.id.result_table)));
		while (!views.isEmpty()) {
			android.view.View v = views.poll();
			if (String.valueOf(v.getTag()).equals(CURRENT + "^211^"))
				v.performClick();
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
				views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).endsWith(a.getString(R.string.reversal_successful)), 20000));
		assertEquals(1, bank().records("stoppayment").size());
		assertEquals("210/1", bank().records("stoppayment").get(0).get("no") + "/" + bank().records("stoppayment").get(0).get("pages"));
	}

	@Test
	public void passedTransactionsOfADay() throws Exception {
		approval("9001", CURRENT, "1200.00", "PAUL", "DONE");
		approval("9002", CURRENT, "800.00", "ALICE", "DONE");
		approval("9003", CURRENT, "500.00", "PAUL", "PENDING");
		Activity a = open(0, "View Transactions");
		choose(a, R.id.type_spinner, "Passed");
		assertEquals(a.getString(R.string.enter_date_message), refused(a, R.id.search_button));
		choose(a, R.id.type_spinner, "Passed");
		AppDriver.type(a, R.id.date_input, bank().today());
		AppDriver.click(a, R.id.search_button);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(a).contains("9002"), 20000));
		String shown = AppDriver.screen(a);
		assertTrue(shown, shown.contains("9001") && shown.contains("RENT 9002") && !shown.contains("9003"));
	}

	@Test
	public void interestPostingsOfAFinancialYear() throws Exception {
		bank().credit(bank().account(SAVINGS), Bank.money("410.50"), "INTEREST CREDIT Q4");
		java.time.LocalDate d = bank().workingDate;
		int y = d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1;
		Activity a = open(0, "Account Interest Information");
		choose(a, R.id.account_spinner, SAVINGS);
		assertEquals(a.getString(R.string.select_period_message), refused(a, R.id.submit_button));
		choose(a, R.id.account_spinner, SAVINGS);
		choose(a, R.id.period_spinner, y + "-" + (y + 1));
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(a).contains("410.50"), 20000));
		assertTrue(AppDriver.screen(a).contains("3250.00"));
	}

	@Test
	public void transactionsOfAnAccount() throws Exception {
		approval("9101", CURRENT, "1200.00", "PAUL", "DONE");
		approval("9102", SAVINGS, "300.00", "PAUL", "DONE");
		approval("9103", CURRENT, "650.00", "ALICE", "DONE");
		Activity a = open(R.id.nav_form_services, "View Transactions");
		assertEquals(a.getString(R.string.select_account_message), refused(a, R.id.search_button));
		choose(a, R.id.account_spinner, CURRENT);
		AppDriver.click(a, R.id.search_button);
		assertTrue(AppDriver.waitUntil(() -> AppDriver.screen(a).contains("9103"), 20000));
		String shown = AppDriver.screen(a);
		assertTrue(shown, shown.contains("9101") && shown.contains("DONE") && !shown.contains("9102"));
	}
}
