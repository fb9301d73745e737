/*
 * Drives the app's EFT and SWIFT screens end to end against the stub bank, and reads the stub's
 * records, OTPs and balances to check each step. Each test has ALICE enter a request from the
 * form-services menu. It then checks that the stub holds the request unfinished and that the
 * balance of SAVINGS is unchanged. PAUL then acknowledges the request and afterwards passes it,
 * and only after passing is the debit expected. OTPs are never typed by hand: they are read back
 * from the stub once a screen has asked for one.
 */
package com.torletec;

import static com.torletec.TransfersTest.balance;
import static com.torletec.TransfersTest.dialog;
import static com.torletec.TransfersTest.ok;
import static com.torletec.TransfersTest.select;
import static com.torletec.TransfersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EFT and SWIFT requests from the transfer menu, acknowledged and passed by another user of the customer. */
@RunWith(RobolectricTestRunner.class)
public class EftSwiftTest {
	/**
	 * Debit account of both tests; its balance is read first and compared again after each stage.
	 */
	private static final String SAVINGS = "100110000001";

	/**
	 * Runs before every test, so each one starts from a fresh driver and stub; PAUL is then
	 * allowed to transfer because he is the second user who acknowledges and passes ALICE's
	 * requests.
	 */
	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
		TransfersTest.paulMayTransfer();
	}

	/**
	 * Every screen here sits under the form-services menu, so only the user and the menu label
	 * vary.
	 */
	private static Activity open(String user, String label) throws Exception {
		return TransfersTest.open(user, R.id.nav_form_services, label);
	}

	/** Waits until the list shows rows and the screen's loading is over, then opens the row of the given text. */
	private static void pickRow(Activity a, int list, String row) {
		AdapterView<?> v = a.findViewById(list);
		// The latest dialog is read without a wait, so the screen must already have shown one. The
		// wait ends only when the list has rows and that dialog is closed, so the pick never lands
		// on a list that is still being filled.
		TransfersTest.until(() -> v.getCount() > 0 && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The assertion message is the screen dump, so a failed pick shows what was on screen.
		assertTrue(AppDriver.screen(a), AppDriver.pick(a, row));
	}

	/** Waits for a new OTP of the user (the screen asks for one by itself) and returns it. */
	private static String newOtp(String user, String old) {
		// With old set to null, any OTP counts. Passing the previous code makes the wait last
		// until a newer one exists, so a stale code is never typed.
		TransfersTest.until(() -> stub.BankServer.state().lastOtp(user) != null && !stub.BankServer.state().lastOtp(user).equals(old));
		return stub.BankServer.state().lastOtp(user);
	}

	@Test
	public void eftRequestIsAcknowledgedThenPassedAndShownInStatus() throws Exception {
		BigDecimal before = balance(SAVINGS);
		Activity a = open("ALICE", "EFT Transfer");
		AdapterView<?> currency = a.findViewById(R.id.currency_spinner_id);
		// The spinners are filled from the server; selecting before the currency list holds more
		// than one entry would not find RWF.
		TransfersTest.until(() -> currency.getAdapter().getCount() > 1);
		select(a, R.id.voucher_type_spinner_id, "Salary Payment");
		select(a, R.id.currency_spinner_id, "RWF");
		select(a, R.id.bank_spinner_id, "ERIC MUGISHA");
		// Choosing the beneficiary fills the recipient account by itself.
		assertEquals("4000123456789", text(a, R.id.recipient_account_field_id));
		AppDriver.type(a, R.id.amount_field_id, "30000");
		AppDriver.type(a, R.id.particulars_field_id, "march salary");
		AppDriver.click(a, R.id.confirm_button_id);
		// Confirming with no debit account chosen must be refused before anything else.
		assertEquals(a.getString(R.string.select_account_prompt), dialog("Select"));
		ok();
		select(a, R.id.debit_account_spinner_id, SAVINGS);
		TransfersTest.waitText(a, R.id.account_name_view_id, "ALICE UWASE");
		// The balance is shown grouped and with two decimals; under this pattern 30000 reads
		// 30,000.00.
		assertEquals(new java.text.DecimalFormat("#,###,###.00").format(before), text(a, R.id.balance_view_id));
		// Clearing the beneficiary and then blanking the name checks each refusal in turn before
		// the valid confirm.
		select(a, R.id.bank_spinner_id, "--Select--");
		AppDriver.click(a, R.id.confirm_button_id);
		assertEquals(a.getString(R.string.select_beneficiary_prompt), dialog("Select Beneficiary"));
		ok();
		select(a, R.id.bank_spinner_id, "ERIC MUGISHA");
		AppDriver.type(a, R.id.recipient_name_field_id, "");
		AppDriver.click(a, R.id.confirm_button_id);
		assertEquals(a.getString(R.string.enter_beneficiary_prompt), AppDriver.dialogMessage());
		ok();
		// Restoring the name lets the next confirm pass validation.
		AppDriver.type(a, R.id.recipient_name_field_id, "ERIC MUGISHA");
		AppDriver.click(a, R.id.confirm_button_id);
		dialog("confirm the details");
		ok();
		// The confirm page echoes the amount in the same grouped format, so 30000 becomes
		// 30,000.00.
		assertEquals("30,000.00|ERIC MUGISHA", text(a, R.id.confirm_amount_id) + "|" + text(a, R.id.confirm_recipient_name_id));
		AppDriver.type(a, R.id.t_pin_field_id, "1234");
		// The latest OTP of ALICE in the stub is typed as the email PIN.
		AppDriver.type(a, R.id.email_pin_field_id, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(a, R.id.transfer_button_id);
		// The greedy pattern drops everything up to the last colon and the spaces after it, so
		// "Successful: 42" leaves "42" as the reference.
		String ref = dialog("Transfer Request Successful").replaceAll(".*: *", "");
		Map<String, String> out = stub.BankServer.state().records("outward").get(0);
		// Reference and status are compared as one string; entry alone must leave the outward
		// record PENDING and the balance untouched.
		assertEquals(ref + "PENDING", out.get("ref") + out.get("status"));
		assertEquals(before, balance(SAVINGS));

		// The status search must list the same reference, and its first row must say PENDING.
		Activity status = open("ALICE", "EFT Status");
		AppDriver.click(status, R.id.eft_search_button);
		pickRow(status, R.id.eft_status_list, "TSCROLLID=" + ref);
		assertTrue(String.valueOf(((AdapterView<?>) status.findViewById(R.id.eft_status_list)).getItemAtPosition(0)).contains("STATUS=PENDING"));

		// The receiving-account line confirms that PAUL has opened the right request before he
		// acknowledges it.
		Activity ack = open("PAUL", "EFT Acknowledgement");
		pickRow(ack, R.id.transaction_list, "TSCROLLID=" + ref);
		TransfersTest.waitText(ack, R.id.receiving_account, "4000123456789 - ERIC MUGISHA");
		AppDriver.click(ack, R.id.acknowledge_button);
		ok();
		dialog("Transaction Acknowledged successfully");

		// The first approve, with no PIN, is refused; the second, with PAUL's PIN typed, goes
		// through.
		Activity pass = open("PAUL", "EFT Passing");
		pickRow(pass, R.id.listView8, "TSCROLLID=" + ref);
		TransfersTest.waitText(pass, R.id.tvDebitAccount, SAVINGS);
		AppDriver.click(pass, R.id.btnApprove);
		dialog("enter the PIN");
		ok();
		AppDriver.type(pass, R.id.editText12, "5678");
		AppDriver.click(pass, R.id.btnApprove);
		ok();
		dialog("Transaction Passing successfully Approved");
		// Only passing moves money: the status read from the outward record must now be SENT, and
		// SAVINGS drops by exactly the 30,000.00 requested.
		assertEquals("SENT", out.get("status"));
		assertEquals(before.subtract(new BigDecimal("30000.00")), balance(SAVINGS));
	}

	@Test
	public void swiftRequestIsAcknowledgedThenPassedAndMovesMoney() throws Exception {
		BigDecimal before = balance(SAVINGS);
		// Before any request exists, the request list answers NO DATA FOUND within 20 seconds.
		open("ALICE", "SWIFT Requests");
		assertEquals("NO DATA FOUND", AppDriver.awaitDialog(20000));
		Activity a = open("ALICE", "SWIFT Transfer");
		AdapterView<?> city = a.findViewById(R.id.beneficiary_city_spinner);
		TransfersTest.until(() -> city.getAdapter().getCount() > 1);
		// Going on with no account chosen must raise a dialog that mentions the account.
		AppDriver.click(a, R.id.next_step_one_button);
		dialog("account");
		ok();
		select(a, R.id.account_spinner, SAVINGS);
		// Waits for the balance to load (the awaited text is only ".") before the account number
		// field is read.
		TransfersTest.waitText(a, R.id.balance, ".");
		assertEquals(SAVINGS, text(a, R.id.account_no));
		select(a, R.id.industry_spinner, "TRADE");
		select(a, R.id.remittance_type_spinner, "Foreign");
		AppDriver.type(a, R.id.amount_input, "100");
		select(a, R.id.currency_spinner, "US DOLLAR");
		AppDriver.click(a, R.id.next_step_one_button);
		AppDriver.type(a, R.id.beneficiary_bic_input, "CITIUS33");
		AppDriver.click(a, R.id.lookup_beneficiary_button);
		TransfersTest.waitText(a, R.id.beneficiary_name, "CITIBANK NA");
		AppDriver.type(a, R.id.intermediary_bic_input, "SBIN0000123");
		AppDriver.click(a, R.id.lookup_intermediary_button);
		TransfersTest.waitText(a, R.id.intermediary_name, "STATE BANK");
		AppDriver.click(a, R.id.next_step_two_button);
		AppDriver.type(a, R.id.beneficiary_account_no_input, "US00998877");
		AppDriver.type(a, R.id.beneficiary_account_name_input, "JOHN SMITH");
		AppDriver.type(a, R.id.beneficiary_account_address_input, "5 MAIN ST, NEW YORK");
		select(a, R.id.charge_spinner, "Sharing");
		AppDriver.type(a, R.id.sender_info_input, "invoice 5");
		// This screen asks for its OTP on a button press, and the code is then read back from the
		// stub.
		AppDriver.click(a, R.id.request_otp_button);
		dialog("OTP Send");
		ok();
		AppDriver.type(a, R.id.pin_otp_input, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(a, R.id.submit_transfer_button);
		String ref = dialog("SWIFT Transfer Request Successful").replaceAll(".*: *", "");
		Map<String, String> ott = stub.BankServer.state().records("ott").get(0);
		// A new request is stored with STATUS 0 under the reference shown, and the request list
		// shows it as ENTERED.
		assertEquals(ref + "0", ott.get("REQUESTNO") + ott.get("STATUS"));

		Activity view = open("ALICE", "SWIFT Requests");
		pickRow(view, R.id.request_list, "REQUESTNO=" + ref);
		assertTrue(AppDriver.screen(view).contains("ENTERED"));
		// ALICE may not acknowledge her own request.
		Activity own = open("ALICE", "SWIFT Acknowledgement");
		pickRow(own, R.id.request_list, "REQUESTNO=" + ref);
		dialog("Same User Cannot Authorise");

		Activity ack = open("PAUL", "SWIFT Acknowledgement");
		pickRow(ack, R.id.request_list, "REQUESTNO=" + ref);
		// The acknowledgement screen asks for PAUL's OTP by itself; null accepts the first one
		// issued.
		AppDriver.type(ack, R.id.otp_edit, newOtp("PAUL", null));
		AppDriver.click(ack, R.id.submit_button);
		dialog("Transaction Acknowledged successfully Approved with Reference ID : " + ref);
		// Acknowledgement alone still moves no money.
		assertEquals(before, balance(SAVINGS));

		// Kept so that the wait below skips the acknowledgement's code and takes the newer one.
		String old = stub.BankServer.state().lastOtp("PAUL");
		Activity pass = open("PAUL", "SWIFT Passing");
		pickRow(pass, R.id.transfer_list, "REQUESTNO=" + ref);
		AppDriver.type(pass, R.id.otp_input, newOtp("PAUL", old));
		AppDriver.click(pass, R.id.submit_button);
		dialog("Transaction Passing successfully Approved with Reference ID : " + ref);
		// Passing sets STATUS 2 and debits 131,000.00 from SAVINGS for this 100 US dollar request.
		assertEquals("2", ott.get("STATUS"));
		assertEquals(before.subtract(new BigDecimal("131000.00")), balance(SAVINGS));
	}
}
