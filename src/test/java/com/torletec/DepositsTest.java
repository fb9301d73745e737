/*
 * Tests the deposit screens under Robolectric against the stub bank server: information and
 * summary lists, opening and replenishing deposits, refused deposits, status, the rate download,
 * calculators, Form 15 receipts, the tax query and held deposit requests. Each test resets the
 * server, opens a screen from the hub's deposit section and fills it with select, type and click.
 * Validation is checked through mistake, which expects a dialog soon after a click. Server replies
 * are awaited by clickAndRead or by waiting for a text in the screen dump. The balances checked
 * agree with a savings balance of 1298250.00 before any money moves.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DepositsTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	private static Activity open(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_deposit), label);
	}

	private static void select(Activity a, int id, String item) {
		Spinner s = a.findViewById(id);
		// Waits for the list to hold more than one entry; a list that never fills fails below with
		// the screen dump.
		AppDriver.waitUntil(() -> s.getAdapter().getCount() > 1, 15000);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (String.valueOf(s.getAdapter().getItem(i)).contains(item)) {
				// Selects without animation and idles the looper so the item-selected listener
				// runs before the next step.
				s.setSelection(i, false);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError(item + " not offered in\n" + AppDriver.screen(a));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and waits until the view shows a text (the reply has been handled). */
	private static String clickAndRead(Activity a, int button, int id) {
		AppDriver.click(a, button);
		// The view is read only once it is non-empty. If the wait runs out, the empty text is
		// returned and the caller's assertion fails.
		AppDriver.waitUntil(() -> text(a, id).length() > 0, 15000);
		return text(a, id);
	}

	/**
	 * Fills a six-month fixed deposit from savings, with maturity to 100120000002, and leaves the
	 * amount to each test.
	 */
	private static Activity newDeposit() throws Exception {
		Activity s = open("Open New Deposit");
		select(s, R.id.account_type_spinner, "FIXED DEPOSIT 6 MONTHS");
		select(s, R.id.debit_account_spinner, "100110000001");
		select(s, R.id.maturity_account_spinner, "100120000002");
		AppDriver.type(s, R.id.months_edit, "6");
		return s;
	}

	private static String mistake(Activity a, int button) {
		AppDriver.click(a, button);
		// Short limit, because validation dialogs are expected soon after the click.
		return AppDriver.awaitDialog(3000);
	}

	@Test
	public void depositAccountInformationListsTheDepositsOfTheChosenAccount() throws Exception {
		Activity s = open("Deposit Account Information");
		assertEquals(s.getString(R.string.select_account_message), mistake(s, R.id.submit_button));
		select(s, R.id.account_spinner, "100150000004");
		AppDriver.click(s, R.id.submit_button);
		// The dump contains "2,000,000." only once the reply is shown. The chosen fixed deposit is
		// listed with 9.50, and the recurring 100150000007 is not.
		AppDriver.waitUntil(() -> AppDriver.screen(s).contains("2,000,000."), 15000);
		String shown = AppDriver.screen(s);
		assertTrue(shown, shown.contains("100150000004") && shown.contains("9.50") && !shown.contains("100150000007"));
	}

	@Test
	public void openNewDepositByTransferDebitsTheAccountAndShowsInTheFixedDepositSummary() throws Exception {
		Activity s = newDeposit();
		assertEquals(s.getString(R.string.enter_amount), mistake(s, R.id.preview_button));
		AppDriver.type(s, R.id.amount_edit, "300000");
		// For the preview, 300000 at 8.00 % for 6 months earns 300000 × 0.08 × 6/12 = 12000, so
		// the maturity amount starts with 312.
		assertTrue(clickAndRead(s, R.id.preview_button, R.id.maturity_amount_text).startsWith("312"));
		assertEquals("8.00", text(s, R.id.interest_rate_text));
		String done = clickAndRead(s, R.id.confirm_button, R.id.message_text);
		stub.Bank bank = stub.BankServer.state();
		// 998250.00 is the seeded 1298250.00 less the 300000 deposited.
		assertEquals(new BigDecimal("998250.00"), bank.account("100110000001").balance);
		// The newest deposit record is the last in the list, and its account number appears in the
		// confirmation.
		Map<String, String> dep = bank.records("deposit").get(bank.records("deposit").size() - 1);
		assertTrue(done, done.contains(dep.get("acno")));
		assertEquals("300000.00", dep.get("amount"));
		Activity summary = open("Fixed Deposit Summary");
		AppDriver.waitUntil(() -> AppDriver.screen(summary).contains(dep.get("acno")), 15000);
		assertTrue(AppDriver.screen(summary).contains("300,000.00"));
	}

	@Test
	public void depositAboveTheDebitBalanceIsRefused() throws Exception {
		Activity s = newDeposit();
		AppDriver.type(s, R.id.amount_edit, "5000000");
		String refused = clickAndRead(s, R.id.preview_button, R.id.message_text);
		assertTrue(refused, refused.contains("INSUFFICIENT BALANCE"));
		// The two seeded deposit records remain and the savings balance is unchanged, so a refused
		// preview creates nothing.
		assertEquals(2, stub.BankServer.state().records("deposit").size());
		assertEquals(new BigDecimal("1298250.00"), stub.BankServer.state().account("100110000001").balance);
	}

	@Test
	public void recurringDepositSummaryListsTheCustomersRecurringDeposits() throws Exception {
		Activity s = open("Recurring Deposit Summary");
		AppDriver.waitUntil(() -> AppDriver.screen(s).contains("100150000007"), 15000);
		String shown = AppDriver.screen(s);
		// Only recurring deposits are shown, so the fixed 100150000004 is absent.
		assertTrue(shown, shown.contains("20,000.00") && shown.contains("7.00") && !shown.contains("100150000004"));
	}

	@Test
	public void depositStatusShowsTheFirstDepositOfTheAccount() throws Exception {
		Activity s = open("Deposit Status");
		assertEquals(s.getString(R.string.no_account_selected_message), mistake(s, R.id.submit_button));
		select(s, R.id.account_spinner, "100150000007");
		// Status shows the account's first deposit, receipt RD0001.
		assertEquals("RD0001", clickAndRead(s, R.id.submit_button, R.id.receipt_number_text));
		assertEquals("20,000.00", text(s, R.id.deposit_amount_text));
		assertEquals("7.00", text(s, R.id.interest_rate_text));
	}

	@Test
	public void depositRateListIsDownloadedAndSaved() throws Exception {
		Activity s = open("Deposit Interest Rates");
		// where the screen saves it: external storage when mounted, else the app's cache
		File saved = new File(((BankActivity) s).isSdCardMounted() ? Environment.getExternalStorageDirectory() : s.getCacheDir(), "vBankFld/DepositIntList.pdf");
		AppDriver.click(s, R.id.download_button);
		AppDriver.waitUntil(saved::exists, 15000);
		// ISO-8859-1 maps each byte to one char, so the PDF's binary parts cannot break decoding.
		// The check expects the header and the 12-month rate line, and no loan rates.
		String pdf = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
		assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("FIXED DEPOSIT 12 MONTHS  9.50%") && !pdf.contains("PERSONAL LOAN"));
	}

	@Test
	public void depositCalculatorGivesFixedAndRecurringMaturity() throws Exception {
		Activity s = open("Deposit Calculator");
		assertEquals(s.getString(R.string.amount_required), mistake(s, R.id.fd_calculate));
		// The amount is typed with a grouping comma, which the calculator accepts. 100000 at 10 %
		// for 12 months and 0 days earns 10000, giving 110000.00.
		AppDriver.type(s, R.id.fd_dep_amount, "100,000");
		AppDriver.type(s, R.id.fd_term, "12");
		AppDriver.type(s, R.id.fd_days, "0");
		AppDriver.type(s, R.id.fd_dep_rate, "10");
		assertEquals("110000.00", clickAndRead(s, R.id.fd_calculate, R.id.fd_mat_amt_val));
		// The maturity date is the server's working date plus 12 months, in the stub's DMY format.
		assertEquals(stub.BankServer.state().workingDate.plusMonths(12).format(stub.Bank.DMY), text(s, R.id.fd_mat_dt_val));
		AppDriver.click(s, R.id.rd_tab);
		AppDriver.type(s, R.id.rd_dep_amount, "5000");
		AppDriver.type(s, R.id.rd_mon_inst, "24");
		AppDriver.type(s, R.id.rd_dep_rate, "7");
		String rd = clickAndRead(s, R.id.rd_calculate, R.id.rd_mat_amt_val);
		// 24 instalments of 5000 put in 120000, so any interest pushes the maturity amount above
		// it.
		assertTrue(rd, new BigDecimal(rd).compareTo(new BigDecimal("120000")) > 0);
	}

	@Test
	public void form15ReceiptsOfTheChosenYearAreListed() throws Exception {
		Activity s = open("Form 15G/H");
		assertEquals(s.getString(R.string.selection_required), mistake(s, R.id.submit_button));
		select(s, R.id.year_spinner, "2016-2017");
		AppDriver.click(s, R.id.submit_button);
		android.widget.ListView list = s.findViewById(R.id.record_list);
		AppDriver.waitUntil(() -> list.getAdapter().getCount() > 0, 15000);
		// The year 2016-2017 holds two records, one of them an accepted 15H.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(AppDriver.screen(s), AppDriver.screen(s).contains("FORM 15H ACCEPTED"));
	}

	@Test
	public void replenishmentWithTpinAndOtpMovesMoneyIntoTheDeposit() throws Exception {
		Activity s = open("Deposit Replenishment");
		select(s, R.id.debit_account_spinner, "100110000001");
		select(s, R.id.credit_account_spinner, "100150000004");
		AppDriver.type(s, R.id.remarks_edit, "TOP UP");
		assertEquals(s.getString(R.string.enter_amount_message), mistake(s, R.id.submit_button));
		AppDriver.type(s, R.id.amount_edit, "100000");
		// The confirm step echoes the amount as typed.
		assertEquals("100000", clickAndRead(s, R.id.submit_button, R.id.amount_text));
		AppDriver.type(s, R.id.tpin_edit, "1234");
		AppDriver.type(s, R.id.email_pin_edit, stub.BankServer.state().lastOtp("ALICE"));
		String done = clickAndRead(s, R.id.confirm_button, R.id.message_text);
		assertTrue(done, done.startsWith(s.getString(R.string.transaction_success_message)));
		stub.Bank bank = stub.BankServer.state();
		// 2000000.00 plus 100000 in the deposit, and 1298250.00 less 100000 in savings.
		assertEquals(new BigDecimal("2100000.00"), bank.account("100150000004").balance);
		assertEquals(new BigDecimal("1198250.00"), bank.account("100110000001").balance);
	}

	@Test
	public void depositTaxQueryListsInterestAndTaxOfTheYear() throws Exception {
		Activity s = open("Deposit Tax Query");
		assertEquals(s.getString(R.string.select_account_message), mistake(s, R.id.submit_button));
		// After the account, the next line sets the period spinner directly to index 1, without
		// waiting for it to load.
		select(s, R.id.account_spinner, "100150000004");
		((Spinner) s.findViewById(R.id.period_spinner)).setSelection(1);
		AppDriver.click(s, R.id.submit_button);
		AppDriver.waitUntil(() -> AppDriver.screen(s).contains("15.00"), 15000);
		String shown = AppDriver.screen(s);
		assertTrue(shown, shown.contains("100150000004") && shown.contains("2000000.00") && shown.contains("9.50"));
	}

	@Test
	public void fixedDepositRequestIsHeldForTheChosenAccounts() throws Exception {
		Activity s = open("Fixed Deposit Request");
		select(s, R.id.account_spinner, "100110000001");
		AppDriver.waitUntil(() -> ((Spinner) s.findViewById(R.id.type_spinner)).getCount() > 1, 15000);
		assertEquals(s.getString(R.string.error_select_type), mistake(s, R.id.confirm_button));
		select(s, R.id.type_spinner, "FIXED DEPOSIT 12 MONTHS");
		select(s, R.id.credit_account_spinner, "100120000002");
		AppDriver.type(s, R.id.amount_input, "250000");
		assertEquals(s.getString(R.string.error_enter_date), mistake(s, R.id.confirm_button));
		// The deposit date is typed as the server's today.
		AppDriver.type(s, R.id.deposit_date_input, stub.BankServer.state().today());
		AppDriver.click(s, R.id.confirm_button);
		assertEquals("100110000001", text(s, R.id.account_label));
		String done = clickAndRead(s, R.id.proceed_button, R.id.result_text);
		assertTrue(done, done.startsWith(s.getString(R.string.deposit_success)));
		// The text after the success prefix keys the held request in pending, whose debit, credit
		// and amount match the form; no balance is checked because the request is only held.
		Map<String, String> held = stub.BankServer.state().pending.get(done.substring(s.getString(R.string.deposit_success).length()));
		assertEquals("100110000001", held.get("dr"));
		assertEquals("100120000002", held.get("cr"));
		assertEquals("250000.00", held.get("amount"));
	}
}
