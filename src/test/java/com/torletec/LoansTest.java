/*
 * Robolectric tests for the loan screens opened from the hub's loan menu, run against a freshly
 * reset bank server. The helpers wait for server-filled spinners, select entries and flush the
 * main looper, and read a result label once it fills. `saved` works out where a downloaded PDF
 * will land. The tests cover an enquiry and schedule, the calculator, a repayment refused then
 * accepted, two application forms whose server records are checked, and two PDF downloads.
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
public class LoansTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	private static Activity open(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_loan), label);
	}

	/** Waits until the spinner's list has come from the bank. */
	private static Spinner loaded(Activity a, int id) {
		Spinner s = a.findViewById(id);
		// More than one entry counts as loaded. A timeout is not reported here; the caller's
		// search fails instead.
		AppDriver.waitUntil(() -> s.getAdapter().getCount() > 1, 15000);
		return s;
	}

	private static void select(Activity a, int id, String item) {
		Spinner s = loaded(a, id);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (String.valueOf(s.getAdapter().getItem(i)).contains(item)) {
				// Selecting without animation and then idling the main looper runs the selection
				// listener's work before the caller's next step. The interest rate filled in after
				// a loan type is chosen depends on this.
				s.setSelection(i, false);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError(item + " not offered in\n" + AppDriver.screen(a));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns as soon as the label is non-empty, so the label must be empty before the click or
	 * the old text is returned at once.
	 */
	private static String clickAndRead(Activity a, int button, int id) {
		AppDriver.click(a, button);
		AppDriver.waitUntil(() -> text(a, id).length() > 0, 15000);
		return text(a, id);
	}

	/**
	 * The dialog wait is only 3 seconds; the loan request test also reads the server's answer
	 * through this helper.
	 */
	private static String mistake(Activity a, int button) {
		AppDriver.click(a, button);
		return AppDriver.awaitDialog(3000);
	}

	private static File saved(Activity a, String name) {
		// The base folder follows the activity's own `isSdCardMounted()`: external storage when it
		// says mounted, otherwise the cache directory. The file is resolved before the click, so a
		// test can then wait for it to exist.
		return new File(((BankActivity) a).isSdCardMounted() ? Environment.getExternalStorageDirectory() : a.getCacheDir(), "vBankFld/" + name);
	}

	@Test
	public void loanEnquiryShowsTheLoanAndItsRepaymentSchedule() throws Exception {
		Activity s = open("Loan Account Information");
		assertEquals(s.getString(R.string.select_account_message), mistake(s, R.id.query_button));
		select(s, R.id.account_spinner, "100160000005");
		// The seeded loan balance is -750000.00, and the screen shows it without the sign and with
		// grouping: 750,000.00.
		assertEquals("750,000.00", clickAndRead(s, R.id.query_button, R.id.balance_text));
		assertEquals("1,000,000.00", text(s, R.id.principal_amount_text));
		String overdue = text(s, R.id.overdue_text);
		// The overdue amount must be positive, grouped with two decimals, and different from the
		// principal. For example "0.00" fails on its leading digit.
		assertTrue(overdue, overdue.matches("[1-9][0-9,]*\\.[0-9]{2}") && !overdue.equals("1,000,000.00"));
		assertEquals("24", text(s, R.id.instalments_text));
		s.findViewById(R.id.repayment_schedule_link).performClick();
		String shown = AppDriver.screen(s);
		// The schedule must show at least one paid and one overdue instalment.
		assertTrue(shown, shown.contains("PAID") && shown.contains("OVERDUE"));
	}

	@Test
	public void loanCalculatorShowsTheInstalmentTheBankComputes() throws Exception {
		Activity s = open("Loan Calculator");
		// With every field empty, the rate is the first field reported.
		assertEquals(s.getString(R.string.rate_required), mistake(s, R.id.submit_button));
		AppDriver.type(s, R.id.rate_input, "12");
		AppDriver.type(s, R.id.amount_input, "120000");
		AppDriver.type(s, R.id.installments_input, "12");
		AppDriver.click(s, R.id.submit_button);
		AppDriver.waitUntil(() -> text(s, R.id.result_label).contains("10661.85"), 15000);
		// The figure equals the annuity instalment at a monthly rate of 12/12 = 1%: 120000 × 0.01
		// / (1 − 1.01^−12) ≈ 1200 / 0.112551 ≈ 10661.85. The leading space makes the label end in
		// that number alone.
		assertTrue(text(s, R.id.result_label), text(s, R.id.result_label).endsWith(" 10661.85"));
	}

	@Test
	public void loanRepaymentWithTpinAndOtpLowersTheLoanAndTheDebitAccount() throws Exception {
		Activity s = open("Loan Repayment");
		select(s, R.id.debit_account_spinner, "100110000001");
		select(s, R.id.credit_account_spinner, "100160000005");
		AppDriver.type(s, R.id.remarks_edit, "MAY INSTALMENT");
		assertEquals(s.getString(R.string.enter_amount_message), mistake(s, R.id.confirm_button));
		// A lone decimal point is refused the same way as an empty amount.
		AppDriver.type(s, R.id.amount_edit, ".");
		assertEquals(s.getString(R.string.enter_amount_message), mistake(s, R.id.confirm_button));
		AppDriver.type(s, R.id.amount_edit, "50000");
		AppDriver.click(s, R.id.confirm_button);
		// The amount label filling in marks the confirm step; the OTP is read only after it, so
		// the one just issued is used.
		AppDriver.waitUntil(() -> text(s, R.id.amount_text).length() > 0, 15000);
		AppDriver.type(s, R.id.pin_edit, "9999");
		AppDriver.type(s, R.id.otp_edit, stub.BankServer.state().lastOtp("ALICE"));
		String refused = clickAndRead(s, R.id.submit_button, R.id.status_text);
		assertTrue(refused, refused.contains("INVALID TRANSACTION PIN"));
		stub.Bank bank = stub.BankServer.state();
		// The refused PIN must leave the loan balance at its seeded value.
		assertEquals(new BigDecimal("-750000.00"), bank.account("100160000005").balance);
		AppDriver.type(s, R.id.pin_edit, "1234");
		// The OTP is fetched again rather than reusing the one read before the refusal.
		AppDriver.type(s, R.id.otp_edit, bank.lastOtp("ALICE"));
		AppDriver.click(s, R.id.submit_button);
		// The status label still holds the refusal, so `clickAndRead` would return at once; this
		// waits for the text to change instead.
		AppDriver.waitUntil(() -> !text(s, R.id.status_text).contains("PIN"), 15000);
		assertTrue(text(s, R.id.status_text), text(s, R.id.status_text).startsWith(s.getString(R.string.repayment_success_message)));
		// -750000.00 plus the 50000 repaid gives -700000.00. The debit account is checked against
		// its absolute expected value.
		assertEquals(new BigDecimal("-700000.00"), bank.account("100160000005").balance);
		assertEquals(new BigDecimal("1248250.00"), bank.account("100110000001").balance);
	}

	@Test
	public void loanApplicationIsRecordedAndAnsweredWithItsReference() throws Exception {
		Activity s = open("Loan Request");
		// Waiting for the list first means the validation is about no selection, not about a list
		// that has not arrived yet.
		loaded(s, R.id.loanTypeSpinner);
		assertEquals(s.getString(R.string.selectLoanTypeMessage), mistake(s, R.id.submitButton));
		select(s, R.id.loanTypeSpinner, "HOUSING LOAN");
		assertEquals("11.50", text(s, R.id.interestRateText));
		AppDriver.type(s, R.id.periodInput, "36");
		AppDriver.type(s, R.id.amountInput, "5000000");
		AppDriver.type(s, R.id.fieldEInput, "KIGALI PLOT 12");
		AppDriver.type(s, R.id.fieldFInput, "SALARY");
		String answer = mistake(s, R.id.submitButton);
		// The first enquiry record after the reset is taken to be the one this submission made.
		// Its number must appear in the answer after the label and " : ".
		Map<String, String> e = stub.BankServer.state().records("loanenquiry").get(0);
		assertEquals(s.getString(R.string.enquiryNumberLabel) + " : " + e.get("ENQUIRYNO"), answer);
		assertEquals("HOUSING LOAN", e.get("PURPOSE"));
		// The amount is stored exactly as typed, with no decimals added.
		assertEquals("5000000", e.get("AMOUNT"));
		assertEquals("36", e.get("PERIOD"));
	}

	@Test
	public void loanApplicationFormIsDownloadedAndSaved() throws Exception {
		Activity s = open("Loan Form Download");
		Spinner types = loaded(s, R.id.account_type_spinner);
		// The spinner must have taken in its adapter's loaded list before the first click, so the
		// validation message refers to the missing choice.
		assertTrue(AppDriver.waitUntil(() -> types.getCount() == types.getAdapter().getCount(), 5000));
		assertEquals(s.getString(R.string.select_account_type), mistake(s, R.id.submit_button));
		select(s, R.id.account_type_spinner, "HOUSING LOAN");
		File saved = saved(s, "LoanForm.pdf");
		AppDriver.click(s, R.id.submit_button);
		AppDriver.waitUntil(saved::exists, 15000);
		// ISO-8859-1 maps every byte to one character, so the ASCII markers and text inside the
		// PDF can be searched without decoding errors.
		String pdf = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
		assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("HOUSING LOAN"));
	}

	@Test
	public void loanInterestRateListIsDownloadedAndSaved() throws Exception {
		Activity s = open("Loan Interest Rates");
		File saved = saved(s, "LoanIntList.pdf");
		AppDriver.click(s, R.id.submit_button);
		AppDriver.waitUntil(saved::exists, 15000);
		String pdf = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
		// The list must hold the loan rate, formatted with two spaces before the percentage, and
		// leave out the deposit product.
		assertTrue(pdf, pdf.contains("SALARY ADVANCE  16.00%") && !pdf.contains("FIXED DEPOSIT"));
	}

	@Test
	public void newerLoanApplicationIsRecordedWithRateAndDisbursementAccount() throws Exception {
		Activity s = open("Loan Application");
		loaded(s, R.id.loan_type_spinner);
		assertEquals(s.getString(R.string.select_loan_type_error), mistake(s, R.id.submit_button));
		select(s, R.id.loan_type_spinner, "PERSONAL LOAN");
		assertEquals("14.00", text(s, R.id.interest_rate_text));
		AppDriver.type(s, R.id.period_input, "24");
		AppDriver.type(s, R.id.amount_input, "800000");
		AppDriver.type(s, R.id.disbursement_account_input, "100110000001");
		AppDriver.type(s, R.id.remarks_input, "CAR");
		String answer = clickAndRead(s, R.id.submit_button, R.id.status_text);
		Map<String, String> e = stub.BankServer.state().records("loanenquiry").get(0);
		// This newer form joins the prefix and the enquiry number with no separator.
		assertEquals(s.getString(R.string.enquiry_created_prefix) + e.get("ENQUIRYNO"), answer);
		assertEquals("14.00", e.get("ROI"));
		// Joining both fields with "|" checks the disbursement flag "1" and the account in one
		// assertion.
		assertEquals("1|100110000001", e.get("DISB") + "|" + e.get("DISBACNO"));
		assertEquals("800000", e.get("AMOUNT"));
	}
}
