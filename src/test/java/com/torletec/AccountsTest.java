/*
 * Robolectric tests drive the account and enquiry screens end to end against stub.BankServer. Each
 * test starts from a reset bank and seeds it with transfers, credits or raw records. It then signs
 * in through AppDriver, opens a menu entry, fills spinners and fields, and clicks. Finally it
 * polls the screen until the expected text appears and checks both the screen and the bank state.
 * Seeding must happen before the step that makes the app fetch from the bank: in most tests that
 * is before opening the screen, but in balanceEnquiryThenMiniStatement it is after opening and
 * before the submit click.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torletec.AppDriver.click;
import static com.torletec.AppDriver.type;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Bank;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The savings and current account numbers of customer 1001, the signed-in test user, in the
	 * seeded bank.
	 */
	private static final String SAVINGS = "100110000001", CURRENT = "100120000002";

	@Before
	public void seed() {
		// prepare starts the server only once per JVM, so reset is what gives every test the same
		// starting bank, and it runs after the server is up.
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/**
	 * Returns the live bank state, so changes made through it here are what the app sees on its
	 * next request.
	 */
	private static Bank bank() {
		return stub.BankServer.state();
	}

	/**
	 * Signs in, opens the menu hub with drawer item nav chosen (0 keeps the default), then picks
	 * the entry showing label; a screen inside an ActivityGroup is returned as the group's current
	 * activity.
	 */
	private static Activity open(int nav, String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", nav), label);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * With AppDriver counting 20 ms tries, 20000 ms means about 1000 idles of the main looper
	 * before giving up.
	 */
	private static boolean until(java.util.function.BooleanSupplier c) {
		return AppDriver.waitUntil(c, 20000);
	}

	/**
	 * The screen dump also includes the message of a showing dialog, so dialog text satisfies this
	 * check too.
	 */
	private static boolean shows(Activity a, String s) {
		return until(() -> AppDriver.screen(a).contains(s));
	}

	private static void choose(Activity a, int spinnerId, String item) {
		// Unlike AppDriver.choose, this does not wait for the adapter to load; if the item is not
		// listed yet the assertion fails, and with duplicate items the last match stays selected.
		Spinner s = a.findViewById(spinnerId);
		for (int i = 0; i < s.getCount(); i++)
			if (String.valueOf(s.getItemAtPosition(i)).equals(item))
				s.setSelection(i);
		assertEquals(item, String.valueOf(s.getSelectedItem()));
	}

	/** Clicks, waits for the dialog the click brings up, dismisses it; its message. */
	private static String refused(Activity a, int buttonId) {
		click(a, buttonId);
		// awaitDialog skips progress dialogs, so this returns the refusal message rather than a
		// loading dialog; dismissing it keeps the next latest dialog from being this one.
		String m = AppDriver.awaitDialog(10000);
		ShadowDialog.getLatestDialog().dismiss();
		return m;
	}

	private static String listed(Activity a, int listId) {
		AdapterView<?> l = a.findViewById(listId);
		String b = "";
		// Items are joined with no separator and the result is empty when no adapter is set, so
		// callers only test with contains.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			b += l.getAdapter().getItem(i);
		return b;
	}

	private static void tap(View root, java.util.function.Predicate<View> which) {
		// Walks the views breadth-first and clicks the first one the predicate accepts in level
		// order; if none matches it throws instead of passing silently.
		ArrayDeque<View> views = new ArrayDeque<>(java.util.List.of(root));
		while (!views.isEmpty()) {
			View v = views.poll();
			if (which.test(v)) {
				v.performClick();
				return;
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
				views.add(((ViewGroup) v).getChildAt(i));
		}
		throw new AssertionError("nothing to tap");
	}

	private static void record(String kind, String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		// kv alternates key and value, for example ("acno", "X", "no", "210") gives {acno=X,
		// no=210}; an odd count throws ArrayIndexOutOfBoundsException. LinkedHashMap keeps the
		// keys in the given order.
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		bank().records(kind).add(m);
	}

	/** A transfer of the customer's users as the approvals area keeps it (stub.Approvals). */
	private static void approval(String scroll, String dr, String user, String status) {
		// Each approval credits SAVINGS with 1200.00 on today's date, with remark "RENT " plus the
		// scroll, for example "RENT 9002", so a search by today's date finds it.
		record("approval", "scroll", scroll, "dr", dr, "cr", SAVINGS, "amount", "1200.00", "drrem", "RENT " + scroll, "user", user, "cust", "1001",
				"status", status, "date", bank().today(), "ackby", "ALICE", "kind", "TRANSFER");
	}

	private static String money(String acno) {
		// Mirrors the screens' grouping with two decimals: 1234.5 gives "1,234.50", and 0.5 gives
		// ".50" because "#" prints no leading zero.
		return new DecimalFormat("#,###,###.00").format(bank().account(acno).balance);
	}

	@Test
	public void accountSummaryThenBalanceAndMiniStatementOfAnAccount() throws Exception {
		// The transfer comes before the summary opens, so the balances it fetches already include
		// the 1500.00.
		bank().transfer(bank().account(SAVINGS), bank().account(CURRENT), Bank.money("1500"), "SHARE", "");
		Activity a = open(0, "Account Summary");
		assertTrue(shows(a, CURRENT));
		assertTrue(shows(a, money(SAVINGS)) && shows(a, money(CURRENT)) && shows(a, "PERSONAL LOAN"));
		// each account sits under the heading of its base type: the last one-cell row above it
		Map<String, String> heading = new LinkedHashMap<>();
		String last = null;
		ViewGroup table = a.findViewById(R.id.content_table);
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			if (row.getChildCount() == 1)
				last = ((TextView) row.getChildAt(0)).getText().toString();
			else
				heading.putIfAbsent(((TextView) row.getChildAt(1)).getText().toString(), last);
		}
		// 100150000004 and 100160000005 are the seeded deposit and loan accounts.
		assertEquals("Savings Accounts|Deposit Accounts|Loan Accounts", heading.get(SAVINGS) + "|" + heading.get("100150000004") + "|" + heading.get("100160000005"));
		// Each tap matches a clickable view by the text of its second child: the account number
		// opens the mini statement and the formatted balance opens the balance screen, both inside
		// an ActivityGroup.
		tap(a.findViewById(R.id.content_table), v -> v.hasOnClickListeners() && ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString().equals(CURRENT));
		Activity mini = ((ActivityGroup) AppDriver.next(5000)).getCurrentActivity();
		assertTrue(shows(mini, "1500.00") && shows(mini, "ACTIVE"));
		tap(a.findViewById(R.id.content_table), v -> v.hasOnClickListeners() && ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString().equals(money(CURRENT)));
		Activity balance = ((ActivityGroup) AppDriver.next(5000)).getCurrentActivity();
		assertTrue(until(() -> text(balance, R.id.bal_account_no).equals(CURRENT)));
		// The balance screen shows the plain decimal with no grouping, unlike the summary's money
		// format.
		assertEquals(bank().account(CURRENT).balance.toPlainString(), text(balance, R.id.bal_clear_balance));
	}

	@Test
	public void balanceEnquiryThenMiniStatement() throws Exception {
		Activity a = open(0, "Balance Enquiry");
		assertEquals(a.getString(R.string.account_required_message), refused(a, R.id.submit_button));
		// The transfer comes after the screen opens but before the submit, so the balance fetched
		// on submit must reflect it.
		bank().transfer(bank().account(CURRENT), bank().account(SAVINGS), Bank.money("2500"), "RENT SHARE", "");
		choose(a, R.id.account_spinner, CURRENT);
		click(a, R.id.submit_button);
		assertTrue(until(() -> text(a, R.id.account_number_text).equals(CURRENT)));
		assertEquals(money(CURRENT) + "|CURRENT ACCOUNT", text(a, R.id.clear_balance_text) + "|" + text(a, R.id.gl_name_text));
		click(a, R.id.mini_statement_button);
		Activity mini = AppDriver.next(5000);
		assertTrue(until(() -> listed(mini, R.id.statement_list).contains("RENT SHARE")));
		// The statement shows the amount with grouping, as 2,500.00.
		assertTrue(listed(mini, R.id.statement_list).contains("2,500.00"));
	}

	@Test
	public void miniStatementOfAChosenAccount() throws Exception {
		Activity a = open(0, "Mini Statement");
		assertEquals(a.getString(R.string.select_account_message), refused(a, R.id.fetch_button));
		choose(a, R.id.account_spinner, SAVINGS);
		click(a, R.id.fetch_button);
		// The seeded savings account has five transactions, including these two.
		assertTrue(shows(a, "MOBILE RECHARGE") && shows(a, "INTEREST CREDIT") && text(a, R.id.transaction_count_text).equals("5"));
	}

	@Test
	public void stopPaymentOfAnIssuedChequeThenItsStatus() throws Exception {
		Activity hub = AppDriver.hub("ALICE", "Alice@2024", 0);
		Activity a = AppDriver.open(hub, "Stop Payment");
		choose(a, R.id.account_spinner, CURRENT);
		assertEquals(a.getString(R.string.enter_cheque_number_message), refused(a, R.id.submit_button));
		// Cheque 300 is refused as not issued and 210 is stopped; the account is chosen again each
		// round because the form is reused.
		for (String no : new String[] { "300", "210" }) {
			choose(a, R.id.account_spinner, CURRENT);
			type(a, R.id.cheque_number_field, no);
			type(a, R.id.reason_field, "LOST IN TRANSIT");
			click(a, R.id.submit_button);
			assertTrue(until(() -> text(a, R.id.message_view).contains(no.equals("300") ? "NOT ISSUED" : "successful")));
		}
		// Only the successful stop is stored, so the refused cheque adds no record.
		assertEquals(1, bank().records("stoppayment").size());
		Activity c = AppDriver.open(hub, "Cheque Status");
		choose(c, R.id.account_spinner, CURRENT);
		assertEquals(c.getString(R.string.enter_cheque_number_message), refused(c, R.id.submit_button));
		type(c, R.id.cheque_number_input, "210");
		click(c, R.id.submit_button);
		assertTrue(until(() -> text(c, R.id.status_text).equals("STOPPED")));
		// A stopped cheque shows amount 0.00 and a description of the stop plus its reason.
		assertEquals("0.00|STOP PAYMENT: LOST IN TRANSIT", text(c, R.id.amount_text) + "|" + text(c, R.id.description_text));
	}

	@Test
	public void stopPaymentReversalOfOneLeaf() throws Exception {
		// A stop of two pages starting at 210 covers leaves 210 and 211, so the reversal screen
		// lists both.
		record("stoppayment", "acno", CURRENT, "no", "210", "pages", "2", "date", bank().today(), "reason", "LOST", "favouring", "", "alpha", "", "cust", "1001");
		Activity a = open(0, "Stop Payment Reversal");
		assertTrue(shows(a, "(Cheque no : 211)") && shows(a, "(Cheque no : 210)"));
		// Rows are tagged as account^cheque^; reversing 211 shrinks the record to 210 with one
		// page instead of deleting it.
		tap(a.findViewById(R.id.result_table), v -> String.valueOf(v.getTag()).equals(CURRENT + "^211^"));
		assertTrue(until(() -> text(a, R.id.status_text).endsWith(a.getString(R.string.reversal_successful))));
		assertEquals(1, bank().records("stoppayment").size());
		assertEquals("210/1", bank().records("stoppayment").get(0).get("no") + "/" + bank().records("stoppayment").get(0).get("pages"));
	}

	@Test
	public void statementListOfTodayThenPdfOfACustomPeriod() throws Exception {
		Activity a = open(0, "Statement for a Period");
		assertEquals(a.getString(R.string.account_required), refused(a, R.id.list_button));
		bank().transfer(bank().account(SAVINGS), bank().account(CURRENT), Bank.money("4200"), "SCHOOL UNIFORMS", "");
		bank().transfer(bank().account(CURRENT), bank().account(SAVINGS), Bank.money("700"), "", "REFUND");
		choose(a, R.id.account_spinner, SAVINGS);
		click(a, R.id.list_button);
		assertTrue(until(() -> text(a, R.id.balance_text).length() > 0));
		String listed = listed(a, R.id.transaction_list);
		// Today's list holds both of today's transfers but not the seeded salary entry, which
		// falls outside today.
		assertTrue(listed, listed.contains("SCHOOL UNIFORMS") && listed.contains("REFUND") && !listed.contains("SALARY"));
		// The balance shown is the available amount, formatted "###,###.00".
		assertEquals(new DecimalFormat("###,###.00").format(bank().account(SAVINGS).available()), text(a, R.id.balance_text));
		// Back returns from the list to the form, where the account is chosen again.
		a.onBackPressed();
		choose(a, R.id.account_spinner, SAVINGS);
		choose(a, R.id.period_spinner, "Custom Period");
		// the quick period below fills both dates once the choice shows: clear the first
		assertTrue(until(() -> text(a, R.id.from_date_edit).length() > 0));
		type(a, R.id.from_date_edit, "");
		assertEquals(a.getString(R.string.from_date_required), refused(a, R.id.show_button));
		type(a, R.id.from_date_edit, "1 Jan 2024");
		// The value "1 Jan 2024" is refused with the same message as an empty field.
		assertEquals(a.getString(R.string.from_date_required), refused(a, R.id.show_button));
		// The period runs from 12 days before the working date to today; it takes in the seeded
		// mobile recharge but not the ATM withdrawal.
		type(a, R.id.from_date_edit, bank().workingDate.minusDays(12).format(Bank.DMY));
		type(a, R.id.to_date_edit, bank().today());
		click(a, R.id.show_button);
		File pdf = new File(a.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "Statements/Statement__AccountStatement_" + SAVINGS + ".pdf");
		assertTrue(until(pdf::exists));
		// ISO-8859-1 maps every byte to one char, so the raw PDF bytes can be searched for plain
		// ASCII text.
		String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertTrue(content.startsWith("%PDF") && content.contains("SCHOOL UNIFORMS") && content.contains("MOBILE RECHARGE") && !content.contains("ATM WITHDRAWAL"));
	}

	@Test
	public void passedTransactionsOfADay() throws Exception {
		approval("9001", CURRENT, "PAUL", "DONE");
		approval("9002", CURRENT, "ALICE", "DONE");
		approval("9003", CURRENT, "PAUL", "PENDING");
		Activity a = open(0, "View Transactions");
		choose(a, R.id.type_spinner, "Passed");
		assertEquals(a.getString(R.string.enter_date_message), refused(a, R.id.search_button));
		type(a, R.id.date_input, bank().today());
		click(a, R.id.search_button);
		// "Passed" lists DONE transfers of every user, including the signed-in one, but leaves out
		// the PENDING 9003.
		assertTrue(shows(a, "9001") && shows(a, "RENT 9002") && !AppDriver.screen(a).contains("9003"));
	}

	@Test
	public void transactionsOfAnAccount() throws Exception {
		approval("9101", CURRENT, "PAUL", "DONE");
		approval("9102", SAVINGS, "PAUL", "DONE");
		approval("9103", CURRENT, "ALICE", "DONE");
		// Under the form services drawer item, View Transactions searches by account, so 9102 on
		// SAVINGS is left out.
		Activity a = open(R.id.nav_form_services, "View Transactions");
		assertEquals(a.getString(R.string.select_account_message), refused(a, R.id.search_button));
		choose(a, R.id.account_spinner, CURRENT);
		click(a, R.id.search_button);
		assertTrue(shows(a, "9101") && shows(a, "9103") && shows(a, "DONE") && !AppDriver.screen(a).contains("9102"));
	}

	@Test
	public void interestPostingsOfAFinancialYear() throws Exception {
		bank().credit(bank().account(SAVINGS), Bank.money("410.50"), "INTEREST CREDIT Q4");
		// The financial year starts in April: a working date of Feb 2025 gives y = 2024 and period
		// "2024-2025", while May 2025 gives "2025-2026".
		int y = bank().workingDate.getYear() - (bank().workingDate.getMonthValue() >= 4 ? 0 : 1);
		Activity a = open(0, "Account Interest Information");
		choose(a, R.id.account_spinner, SAVINGS);
		assertEquals(a.getString(R.string.select_period_message), refused(a, R.id.submit_button));
		choose(a, R.id.period_spinner, y + "-" + (y + 1));
		click(a, R.id.submit_button);
		// The 410.50 credit appears next to the seeded 3250.00 posting.
		assertTrue(shows(a, "410.50") && shows(a, "3250.00"));
	}

	@Test
	public void openVirtualAccountWithOtpWrongOtpRefused() throws Exception {
		Activity a = open(0, "Open Virtual Account");
		assertEquals(a.getString(R.string.select_account_type_message), refused(a, R.id.submit_button));
		choose(a, R.id.account_type_spinner, "SAVINGS ACCOUNT");
		type(a, R.id.mobile_number_input, "250788100009");
		click(a, R.id.submit_button);
		assertTrue(until(() -> text(a, R.id.message_text).contains("OTP Sent")));
		int accounts = bank().accountsOf("1001").size();
		String otp = bank().lastOtp("ALICE");
		// The wrong code is the OTP plus one, wrapped to six digits, so "999999" becomes "000000"
		// and it never equals the OTP; it is tried first, then the real one.
		for (String code : new String[] { String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000), otp }) {
			type(a, R.id.pin_input, code);
			click(a, R.id.confirm_button);
			// code == otp compares references, which is true only for the array element taken from
			// otp itself, never for the formatted wrong code.
			assertTrue(until(() -> text(a, R.id.message_text).matches(code == otp ? ".*opened.*" : "INVALID OTP")));
			assertEquals(code == otp ? accounts + 1 : accounts, bank().accountsOf("1001").size());
		}
		// The new account is taken at the old count, on the basis that accountsOf lists accounts
		// in the order they were opened.
		Bank.Account opened = bank().accountsOf("1001").get(accounts);
		assertTrue(text(a, R.id.message_text).endsWith(opened.acno()) && opened.get("alpha").equals("SB"));
	}

	@Test
	public void statementByEmailOnThenOff() throws Exception {
		Activity hub = AppDriver.hub("ALICE", "Alice@2024", 0);
		Activity a = AppDriver.open(hub, "Enable Statement");
		choose(a, R.id.account_spinner, SAVINGS);
		assertEquals(a.getString(R.string.select_frequency_message), refused(a, R.id.submit_button));
		choose(a, R.id.frequency_spinner, "Monthly");
		click(a, R.id.submit_button);
		assertTrue(until(() -> text(a, R.id.result_view).equals(a.getString(R.string.statement_enabled_message))));
		Bank.Account acc = bank().account(SAVINGS);
		// Choosing Monthly stores the flag 1, frequency 3 and the customer's statement e-mail on
		// the account.
		assertEquals("1|3|ALICE.UWASE@MAIL.EXAMPLE", acc.get("emailstatement") + "|" + acc.get("statementfrequency") + "|" + acc.get("statementemail"));
		Activity off = AppDriver.open(hub, "Disable Statement");
		choose(off, R.id.account_spinner, SAVINGS);
		click(off, R.id.submit_button);
		assertTrue(until(() -> text(off, R.id.result_view).equals(a.getString(R.string.statement_disabled_message))));
		// acc is the same live account object, so reading it again shows the flag cleared to 0.
		assertEquals("0", acc.get("emailstatement"));
	}

	@Test
	public void alertsOfTheCustomer() throws Exception {
		Activity a = open(R.id.nav_pash, "View Alerts");
		click(a, R.id.submit_button);
		assertTrue(shows(a, "YOUR LOAN INSTALMENT IS DUE ON THE 5TH") && shows(a, "YOUR SALARY OF RWF 250000.00"));
	}

	/** Other services (othmenu) in its group, as the older tab host opens it, after sign-in. */
	private static Activity other(String label) throws Exception {
		AppDriver.signIn("ALICE", "Alice@2024");
		// Unlike AppDriver.other, which goes through tabmenu, this builds ListViewGroup4 directly
		// and picks the entry in its current activity.
		ActivityGroup group = Robolectric.buildActivity(ListViewGroup4.class).setup().get();
		assertTrue(AppDriver.pick(group.getCurrentActivity(), label));
		return group.getCurrentActivity();
	}

	@Test
	public void creditCardSummary() throws Exception {
		Activity a = other("Credit Card");
		assertEquals(a.getString(R.string.select_card_message), refused(a, R.id.summary_button));
		choose(a, R.id.card_spinner, "5123450000009012");
		click(a, R.id.summary_button);
		assertTrue(shows(a, "320000.00") && shows(a, "18000.00") && shows(a, "500000.00"));
	}

	@Test
	public void dematTransactionsOfAPeriod() throws Exception {
		Activity a = other("Demat Transactions");
		choose(a, R.id.account_spinner, "IN300126-10203040");
		// The refusal is checked before the ISIN and dates are typed, so an empty from date is
		// what triggers it.
		assertEquals(a.getString(R.string.from_date_missing), refused(a, R.id.submit_button));
		type(a, R.id.isin_input, "RW000A1H63N6");
		type(a, R.id.from_date_input, bank().workingDate.minusDays(20).format(Bank.DMY));
		type(a, R.id.to_date_input, bank().today());
		click(a, R.id.submit_button);
		// The 20-day window shows the 265.00 trade but not the 260.00 one, which lies outside it.
		assertTrue(shows(a, "BANK OF KIGALI GROUP") && shows(a, "265.00") && !AppDriver.screen(a).contains("260.00"));
	}
}
