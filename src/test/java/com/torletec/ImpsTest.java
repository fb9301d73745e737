/*
 * Exercises the IMPS screens for ALICE against the stub bank: transfers by mobile and MMID or by
 * account and IFSC, MMID generation, retrieval and deletion, and views of past IMPS transfers.
 * Screens are opened from the form-services hub and filled by spinner position rather than by
 * text. Each refusal of an incomplete form is checked before the valid submission. sendToMobile is
 * the shared path for a paid transfer, and the view tests run it first so there is something to
 * show. Balances and the stored imps, outward and mmid records are read straight from the stub and
 * compared with exact amounts.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Bank;
import stub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class ImpsTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		BankServer.reset();
	}

	/**
	 * Shortcut to the stub bank's state, which seed resets before each test.
	 */
	private static Bank bank() {
		return BankServer.state();
	}

	private static BigDecimal balance(String acno) {
		return bank().account(acno).balance;
	}

	/**
	 * Logs in as ALICE and returns the form-services hub from which each IMPS screen is opened.
	 */
	private static Activity transfers() throws Exception {
		return AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The transfer to mobile 250788100002 + MMID 9000011 (Jean's savings) from Alice's current account, through the IMPS menu. */
	private static String sendToMobile(Activity hub, String amount) {
		// The menu opens the transfer on a new screen, and next waits up to 5 seconds for it.
		Activity menu = AppDriver.open(hub, "IMPS Fund Transfer");
		AppDriver.click(menu, R.id.mmid_transfer_layout);
		Activity a = AppDriver.next(5000);
		// Going on with no account chosen must be refused before the form is filled.
		AppDriver.click(a, R.id.next_button_id);
		assertEquals(a.getString(R.string.account_not_selected), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.account_spinner_id)).setSelection(2);
		AppDriver.type(a, R.id.mobile_edit_id, "250788100002");
		AppDriver.type(a, R.id.mmid_edit_id, "9000011");
		AppDriver.type(a, R.id.amount_edit_id, amount);
		AppDriver.type(a, R.id.particulars_edit_id, "BOOKS");
		((CheckBox) a.findViewById(R.id.pass_check_box_id)).setChecked(true);
		// Each of the two check boxes is ticked before the click that follows it.
		AppDriver.click(a, R.id.next_button_id);
		((CheckBox) a.findViewById(R.id.mobile_check_box_id)).setChecked(true);
		AppDriver.click(a, R.id.confirm_button_id);
		// The confirm step answers later, so the wait allows up to 20 seconds for the success
		// layout.
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.success_layout_id), 20000));
		AppDriver.click(a, R.id.preview_button_id);
		AppDriver.type(a, R.id.pin_edit_id, "1234");
		// The latest OTP of ALICE in the stub is typed as the email PIN.
		AppDriver.type(a, R.id.email_pin_edit_id, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.pin_button_id);
		// Returns the final dialog so callers can check the reference or ignore it.
		return AppDriver.awaitDialog(20000);
	}

	@Test
	public void transferToMobileAndMmidCreditsTheAccountOfThatMmid() throws Exception {
		String msg = sendToMobile(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services), "2500");
		// The reply is the label followed directly by the stored reference, with no separator.
		assertEquals("Transaction Reference" + bank().records("imps").get(0).get("ref"), msg);
		// Both amounts fit a common start of 400,000.00 moved by the 2500 sent: 397,500.00 for the
		// payer and 402,500.00 for the payee.
		assertEquals(new BigDecimal("397500.00"), balance("100120000002"));
		assertEquals(new BigDecimal("402500.00"), balance("100210000011"));
	}

	@Test
	public void transferToAccountAndIfscSendsToTheOtherBank() throws Exception {
		Activity menu = AppDriver.open(transfers(), "IMPS Fund Transfer");
		AppDriver.click(menu, R.id.ifsc_transfer_layout);
		Activity a = AppDriver.next(5000);
		Spinner ben = a.findViewById(R.id.spinner_beneficiary);
		// The beneficiary list loads from the server; the wait makes sure position 1 exists before
		// it is selected.
		assertTrue(AppDriver.waitUntil(() -> ben.getCount() > 1, 20000));
		((Spinner) a.findViewById(R.id.spinner_debit_account)).setSelection(1);
		ben.setSelection(1);
		AppDriver.type(a, R.id.edit_amount, "10000");
		AppDriver.type(a, R.id.edit_particulars, "RENT");
		AppDriver.click(a, R.id.button_continue);
		// Continue is refused while the terms box is unticked.
		assertEquals("Please accept the terms and conditions.", AppDriver.dialogMessage());
		((CheckBox) a.findViewById(R.id.check_terms)).setChecked(true);
		AppDriver.click(a, R.id.button_continue);
		((CheckBox) a.findViewById(R.id.check_mobile)).setChecked(true);
		AppDriver.click(a, R.id.button_send_otp);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.layout_otp), 20000));
		AppDriver.type(a, R.id.edit_tpin, "1234");
		AppDriver.type(a, R.id.edit_email_pin, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.button_pay);
		String msg = AppDriver.awaitDialog(20000);
		assertTrue(msg, msg.startsWith("Transaction reference number"));
		// 1,288,250.00 is the 10,000 sent below 1,298,250.00, the same start the account-and-IFSC
		// tab test reaches with 8,000 (1,290,250.00).
		assertEquals(new BigDecimal("1288250.00"), balance("100110000001"));
		// The payment to another bank is stored as an outward record for the beneficiary's
		// account.
		assertEquals("4000123456789", bank().records("outward").get(0).get("recacno"));
	}

	@Test
	public void generateMmidForAnAccount() throws Exception {
		Activity a = AppDriver.open(transfers(), "Generate MMID For An Account");
		((Spinner) a.findViewById(R.id.account_spinner)).setSelection(1);
		AppDriver.click(a, R.id.mmid_submit_button);
		assertEquals("Please accept the terms and conditions.", AppDriver.dialogMessage());
		((CheckBox) a.findViewById(R.id.terms_check_box)).setChecked(true);
		AppDriver.click(a, R.id.mmid_submit_button);
		AppDriver.click(a, R.id.confirm_button);
		// The generated MMID is 9000001, and its record sits at index 2, so two mmid records come
		// before it.
		assertEquals("MMID generated: 9000001", AppDriver.awaitDialog(20000));
		assertEquals("250788100001", bank().records("mmid").get(2).get("mobile"));
		assertEquals("100110000001", bank().records("mmid").get(2).get("acno"));
	}

	@Test
	public void retrieveTheMmidOfAnAccount() throws Exception {
		Activity a = AppDriver.open(transfers(), "Retrieve MMID");
		AppDriver.click(a, R.id.retrieve_button_id);
		// Retrieve with no account chosen is refused; after that, the terms box is the next
		// requirement.
		assertEquals(a.getString(R.string.select_account_error), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.account_spinner_id)).setSelection(2);
		AppDriver.click(a, R.id.retrieve_button_id);
		assertEquals("Please accept the terms and conditions.", AppDriver.dialogMessage());
		((CheckBox) a.findViewById(R.id.terms_check_box_id)).setChecked(true);
		AppDriver.click(a, R.id.retrieve_button_id);
		// The account at position 2 already has MMID 9000002.
		assertEquals("MMID : 9000002", AppDriver.awaitDialog(20000));
	}

	@Test
	public void deleteTheMmidOfAnAccount() throws Exception {
		Activity a = AppDriver.open(transfers(), "Delete MMID");
		((Spinner) a.findViewById(R.id.spinner)).setSelection(1, false);
		// Position 1 has no MMID and choosing it says so at once, while position 2 fills in
		// 9000002.
		assertEquals("NO MMID FOR THIS ACCOUNT", AppDriver.awaitDialog(20000));
		((Spinner) a.findViewById(R.id.spinner)).setSelection(2, false);
		assertTrue(AppDriver.waitUntil(() -> "9000002".equals(((TextView) a.findViewById(R.id.mmid_result)).getText().toString()), 20000));
		AppDriver.click(a, R.id.next_button);
		// Next is refused while the box is unticked; once it is ticked, next leads on to the
		// delete button.
		assertEquals("Please tick the confirmation box.", AppDriver.dialogMessage());
		((CheckBox) a.findViewById(R.id.confirm_check_box)).setChecked(true);
		AppDriver.click(a, R.id.next_button);
		AppDriver.click(a, R.id.delete_button);
		assertEquals("Deleted successfully.", AppDriver.awaitDialog(20000));
		// Deleting leaves one of the two mmid records.
		assertEquals(1, bank().records("mmid").size());
	}

	@Test
	public void viewOneImpsTransferByReference() throws Exception {
		Activity hub = transfers();
		// A 1200 transfer is made first so there is a reference to look up.
		sendToMobile(hub, "1200");
		Activity a = AppDriver.open(hub, "View IMPS Transfer");
		AppDriver.click(a, R.id.imps_submit_button);
		// Submitting with an empty reference is refused.
		assertEquals("Please enter the reference.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.imps_reference_field, bank().records("imps").get(0).get("ref"));
		AppDriver.click(a, R.id.imps_submit_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.imps_result_layout), 20000));
		// The view shows the amount with two decimals, plus the MMID and mobile of the transfer
		// made above.
		assertEquals("1200.00", ((TextView) a.findViewById(R.id.imps_amount_view)).getText().toString());
		assertEquals("9000011", ((TextView) a.findViewById(R.id.imps_ben_mmid_view)).getText().toString());
		assertEquals("250788100002", ((TextView) a.findViewById(R.id.imps_mobile_view)).getText().toString());
	}

	@Test
	public void impsToMobileFromTheTransferTab() throws Exception {
		Activity a = AppDriver.open(transfers(), "IMPS Transfer To Mobile");
		((Spinner) a.findViewById(R.id.account_spinner)).setSelection(2);
		AppDriver.click(a, R.id.next_button);
		// Next with the mobile empty is refused; the form is then completed and paid, with only
		// the TPIN typed on this path.
		assertEquals("Please enter the mobile number.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.mobile_input, "250788100002");
		AppDriver.type(a, R.id.mmid_input, "9000011");
		AppDriver.type(a, R.id.amount_input, "1500");
		AppDriver.type(a, R.id.remarks_input, "GIFT");
		AppDriver.click(a, R.id.next_button);
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.click(a, R.id.pay_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).startsWith("Payment successful."), 20000));
		// 1500 moves between the same two accounts as on the menu path, giving 398,500.00 and
		// 401,500.00.
		assertEquals(new BigDecimal("398500.00"), balance("100120000002"));
		assertEquals(new BigDecimal("401500.00"), balance("100210000011"));
	}

	@Test
	public void impsToAccountAndIfscFromTheTransferTab() throws Exception {
		Activity a = AppDriver.open(transfers(), "IMPS Transfer To Account");
		AppDriver.click(a, R.id.btn_next);
		// Next with no currency chosen is refused.
		assertEquals("Please make a selection.", AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.currency_spinner)).setSelection(1);
		AppDriver.type(a, R.id.account_no_field, "50100200300");
		AppDriver.type(a, R.id.ifsc_field, "SBIN0000123");
		AppDriver.type(a, R.id.mobile_field, "919800000001");
		AppDriver.type(a, R.id.amount_field, "8000");
		AppDriver.click(a, R.id.btn_next);
		AppDriver.type(a, R.id.txt_tpin, "1234");
		AppDriver.click(a, R.id.btn_ok);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.txt_message).startsWith("Payment successful."), 20000));
		assertEquals(new BigDecimal("1290250.00"), balance("100110000001"));
		// The IFSC typed is kept on the stored imps record.
		assertEquals("SBIN0000123", bank().records("imps").get(0).get("ifsc"));
	}

	@Test
	public void createMmidFromTheTransferTab() throws Exception {
		Activity a = AppDriver.open(transfers(), "Generate MMID");
		((Spinner) a.findViewById(R.id.mmid_account_spinner)).setSelection(1);
		AppDriver.click(a, R.id.submit_button);
		// Submitting without the PIN is refused.
		assertEquals("Please enter the PIN.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.pin_input, "1234");
		AppDriver.click(a, R.id.submit_button);
		// The new record is the third mmid entry and belongs to the account at position 1.
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).equals("MMID created: 9000001"), 20000));
		assertEquals("100110000001", bank().records("mmid").get(2).get("acno"));
	}

	@Test
	public void impsTransactionsOfAnAccount() throws Exception {
		Activity hub = transfers();
		sendToMobile(hub, "1200");
		Activity a = AppDriver.open(hub, "View IMPS Transactions");
		AppDriver.click(a, R.id.submit_id);
		// Submitting with no account chosen is refused.
		assertEquals(a.getString(R.string.select_account_message), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.spinner_id)).setSelection(2);
		AppDriver.click(a, R.id.submit_id);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.frame_layout_id), 20000));
		String shown = AppDriver.screen(a);
		// The screen dump quotes each value, so the amount, MMID and mobile of the earlier
		// transfer are matched with their quotes.
		assertTrue(shown, shown.contains("'1200.00'") && shown.contains("'9000011'") && shown.contains("'250788100002'"));
	}

	@Test
	public void wrongTpinAndAnMmidOfAnotherMobileAreRefused() throws Exception {
		Activity a = AppDriver.open(transfers(), "IMPS Transfer To Mobile");
		// Two tries that must fail: the right MMID with a wrong TPIN, then MMID 9000002, which the
		// retrieve test finds on ALICE's position-2 account, with the right TPIN.
		String[][] tries = { { "9000011", "9999" }, { "9000002", "1234" } };
		AppDriver.click(a, R.id.next_button);
		// Before the loop, next with no account chosen is refused.
		assertEquals(a.getString(R.string.select_account_message), AppDriver.dialogMessage());
		for (String[] t : tries) {
			((Spinner) a.findViewById(R.id.account_spinner)).setSelection(1);
			AppDriver.type(a, R.id.mobile_input, "250788100002");
			AppDriver.type(a, R.id.mmid_input, t[0]);
			AppDriver.type(a, R.id.amount_input, "1000");
			AppDriver.click(a, R.id.next_button);
			AppDriver.type(a, R.id.tpin_input, t[1]);
			AppDriver.click(a, R.id.pay_button);
			// Any status text ends the wait; only the checks after the loop prove that both tries
			// were refused.
			assertTrue(AppDriver.waitUntil(() -> !text(a, R.id.status_text).isEmpty(), 20000));
			// Reset is pressed between tries before the form is filled again.
			AppDriver.click(a, R.id.reset_button);
		}
		// Neither try stores an imps record or credits 100210000011, which stays at 400,000.00.
		assertTrue(bank().records("imps").isEmpty());
		assertEquals(new BigDecimal("400000.00"), balance("100210000011"));
	}
}
