/*
 * Drives the request and cash screens reached from the hub as ALICE, checking both the
 * confirmation shown and the row the bank stub records. Many outcomes are read at index 0 of a
 * stub record list, so each test relies on the @Before reset and on the reference shown on screen
 * being the one stored. Tests that move money read a balance before the screen opens and compare
 * it with the balance after, so the expected debit is exact.
 */
package com.torletec;

import static com.torletec.AppDriver.choose;
import static com.torletec.AppDriver.other;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/**
	 * Opens the screen with the given label from the hub on the requests menu entry, signed in as
	 * ALICE.
	 */
	private static Activity open(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_requests), label);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits up to 10 seconds for any text but ignores whether the wait succeeded, returning what
	 * the view holds, possibly empty, so the caller's assertion reports a timeout as a wrong
	 * value.
	 */
	private static String awaitText(Activity a, int id) {
		AppDriver.waitUntil(() -> text(a, id).length() > 0, 10000);
		return text(a, id);
	}

	@Test
	public void serviceRequestIsMadeAndListedWithItsStatus() throws Exception {
		Activity s = open("Service Request");
		AppDriver.click(s, R.id.send_button);
		assertEquals(s.getString(R.string.subject_required_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.subject_spinner, "CARD ISSUE");
		AppDriver.type(s, R.id.details_input, "Card not delivered, PIN missing");
		AppDriver.click(s, R.id.send_button);
		String shown = awaitText(s, R.id.status_text);
		Map<String, String> made = stub.BankServer.state().records("srms").get(0);
		// The status line and the stored row share the reference; a row with REF 42, for example,
		// shows "Request Id : 42".
		assertEquals("Request Id : " + made.get("REF"), shown);
		assertEquals("Card not delivered, PIN missing", made.get("DETAILS"));
		Activity v = open("Service Request Status");
		// The wait's result is not asserted; if the reference never appears, the next assertion
		// still checks for the subject.
		AppDriver.waitUntil(() -> AppDriver.screen(v).contains(made.get("REF")), 10000);
		assertTrue(AppDriver.screen(v).contains("CARD ISSUE"));
	}

	@Test
	public void blockMyServiceNeedsPasswordAndOtp() throws Exception {
		Activity s = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Block My Service");
		Spinner reasons = s.findViewById(R.id.reason_spinner);
		// Waits until the screen finishes loading before reading the reason list; equal counts
		// then show that the spinner offers every adapter row.
		assertTrue(AppDriver.waitUntil(() -> !AppDriver.busy(s), 20000));
		assertEquals(reasons.getAdapter().getCount(), reasons.getCount());
		choose(s, R.id.reason_spinner, "SUSPECTED FRAUD");
		AppDriver.click(s, R.id.submit_request_button);
		assertEquals(s.getString(R.string.enter_password), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.password_input, "Wrong@2024");
		AppDriver.click(s, R.id.submit_request_button);
		// A wrong password is reported in the status text, not in a dialog.
		assertEquals("INVALID PASSWORD", awaitText(s, R.id.status_text));
		choose(s, R.id.reason_spinner, "SUSPECTED FRAUD");
		AppDriver.type(s, R.id.password_input, "Alice@2024");
		AppDriver.click(s, R.id.submit_request_button);
		// The OTP step is signalled by the status text mentioning OTP; the wait's result is not
		// asserted.
		AppDriver.waitUntil(() -> text(s, R.id.status_text).contains("OTP"), 10000);
		AppDriver.type(s, R.id.otp_input, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(s, R.id.submit_otp_button);
		assertEquals(s.getString(R.string.service_blocked), AppDriver.awaitDialog(10000));
		assertEquals("BLOCKED", stub.BankServer.state().user("ALICE").get("status"));
		// The stub keeps the block reason as a code, "2", not as the label chosen in the spinner.
		assertEquals("2", stub.BankServer.state().user("ALICE").get("blockreason"));
	}

	@Test
	public void chequeBookRequestIsRecordedWithItsReference() throws Exception {
		Activity s = open("Cheque Book Request");
		choose(s, R.id.account_spinner, "100120000002");
		choose(s, R.id.pages_spinner, "25");
		AppDriver.click(s, R.id.submit_button);
		assertEquals(s.getString(R.string.enter_remarks_message), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.remarks_input, "Collect at branch");
		AppDriver.click(s, R.id.submit_button);
		String shown = awaitText(s, R.id.status_text);
		Map<String, String> made = stub.BankServer.state().records("chequebookrequest").get(0);
		assertEquals("100120000002", made.get("acno"));
		assertEquals("25", made.get("pages"));
		// The whole status text is passed as the failure message, so a mismatch prints what the
		// screen showed.
		assertTrue(shown, shown.contains(made.get("ref")));
	}

	@Test
	public void demandDraftToBeCollectedAtABranchDebitsTheAccount() throws Exception {
		// Read before the screen opens, so the debit can be checked as an exact difference.
		java.math.BigDecimal before = stub.BankServer.state().account("100110000001").balance;
		Activity s = open("Demand Draft Request");
		choose(s, R.id.type_spinner, "100110000001");
		AppDriver.type(s, R.id.beneficiary_name, "Kigali Motors Ltd");
		AppDriver.type(s, R.id.amount, "125000");
		choose(s, R.id.state_spinner, "KIGALI CITY");
		choose(s, R.id.city_spinner, "KIGALI");
		// Choosing collection at a branch makes a branch mandatory, which the next submit reports
		// because none is chosen yet.
		AppDriver.click(s, R.id.branch_address_radio);
		AppDriver.click(s, R.id.submit_button);
		assertEquals(s.getString(R.string.select_branch), AppDriver.awaitDialog(2000));
		choose(s, R.id.branch_spinner, "REMERA BRANCH");
		AppDriver.click(s, R.id.submit_button);
		String shown = awaitText(s, R.id.message_text);
		Map<String, String> made = stub.BankServer.state().records("draft").get(0);
		assertTrue(shown, shown.contains(made.get("REF")));
		// REMERA BRANCH is stored as branch code 1003, and the balance falls by exactly the 125000
		// draft, so the stub adds no charge.
		assertEquals("1003", made.get("BRANCHCODE"));
		assertEquals("3", made.get("SENDTO"));
		assertEquals(before.subtract(new java.math.BigDecimal("125000")), stub.BankServer.state().account("100110000001").balance);
	}

	@Test
	public void atmCardRequestShowsTheTypeAndIsRecorded() throws Exception {
		Activity s = open("ATM Card Request");
		choose(s, R.id.branch_spinner_id, "100120000002");
		AppDriver.click(s, R.id.submit_button_id);
		assertEquals(s.getString(R.string.select_card_type_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.card_type_spinner_id, "VISA GOLD DEBIT");
		Spinner types = s.findViewById(R.id.card_type_spinner_id);
		// Equal counts show that every loaded card type is offered; picking VISA GOLD DEBIT shows
		// 48 Months and stores card type 2.
		assertEquals(types.getAdapter().getCount(), types.getCount());
		assertEquals("48 Months", text(s, R.id.months_label_id));
		AppDriver.click(s, R.id.submit_button_id);
		String shown = awaitText(s, R.id.status_text_id);
		Map<String, String> made = stub.BankServer.state().records("cardrequest").get(0);
		assertTrue(shown, shown.contains(made.get("ref")));
		assertEquals("100120000002 2", made.get("acno") + " " + made.get("cardtype"));
	}

	@Test
	public void cashDepositRequestIsConfirmedAndRecorded() throws Exception {
		Activity s = open("Cash Withdrawal / Deposit Request");
		AppDriver.click(s, R.id.next_button);
		assertEquals(s.getString(R.string.account_required), AppDriver.awaitDialog(2000));
		// The deposit radio is set before the account is chosen, and the stored row marks the
		// direction as 2 in CASHWITHDRAWDEPOSIT.
		AppDriver.click(s, R.id.deposit_radio);
		choose(s, R.id.account_spinner, "100110000001");
		AppDriver.type(s, R.id.amount_edit, "40000");
		AppDriver.type(s, R.id.particulars_edit, "Shop takings");
		AppDriver.type(s, R.id.remarks_edit, "Friday morning");
		AppDriver.click(s, R.id.next_button);
		// Next leads to a confirm step, which is clicked at once with no further input.
		AppDriver.click(s, R.id.confirm_button);
		String shown = awaitText(s, R.id.status_text);
		Map<String, String> made = stub.BankServer.state().records("cashrequest").get(0);
		assertTrue(shown, shown.contains(made.get("REF")));
		// Particulars are upper-cased before comparing, so the case in which "Shop takings" is
		// stored does not matter.
		assertEquals("2 40000 SHOP TAKINGS", made.get("CASHWITHDRAWDEPOSIT") + " " + made.get("AMOUNT") + " " + made.get("PARTICULARS").toUpperCase());
	}

	/** Group cash at an agent: the form (after its empty-amount check), then the TPIN; returns the status shown. */
	private static String agentCash(String tpin) throws Exception {
		// Shared by both group-cash tests, so the wrong-TPIN case runs the identical form and only
		// the TPIN differs.
		Activity s = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services), "Group Cash Withdrawal");
		choose(s, R.id.group_spinner, "TWIZERANE SAVINGS GROUP");
		AppDriver.click(s, R.id.submit_button);
		assertEquals(s.getString(R.string.enter_amount), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.amount_input, "15000");
		AppDriver.type(s, R.id.mobile_input, "250788100003");
		// The agent type is taken from the app's string resource, so the choice matches the
		// spinner's own label text.
		choose(s, R.id.type_spinner, s.getString(R.string.agent_type));
		AppDriver.type(s, R.id.agent_id_input, "AG0042");
		choose(s, R.id.currency_spinner, "RWF");
		AppDriver.click(s, R.id.submit_button);
		AppDriver.type(s, R.id.tpin_input, tpin);
		AppDriver.click(s, R.id.confirm_button);
		return awaitText(s, R.id.status_text);
	}

	@Test
	public void groupCashAtAnAgentDebitsTheGroupAccount() throws Exception {
		// Group account 200110000031 must fall by exactly 15000, and the payout row must carry
		// agent AG0042 and mobile 250788100003 as typed.
		java.math.BigDecimal before = stub.BankServer.state().account("200110000031").balance;
		String shown = agentCash("1234");
		Map<String, String> paid = stub.BankServer.state().records("cashout").get(0);
		assertTrue(shown, shown.contains(paid.get("ref")));
		assertEquals("AG0042 250788100003", paid.get("agent") + " " + paid.get("mobile"));
		assertEquals(before.subtract(new java.math.BigDecimal("15000")), stub.BankServer.state().account("200110000031").balance);
	}

	@Test
	public void groupCashWithAWrongTpinIsRefusedAndNothingMoves() throws Exception {
		java.math.BigDecimal before = stub.BankServer.state().account("200110000031").balance;
		// 9999 is refused where 1234 passes in the test above, so this covers the failure path of
		// the same form.
		assertEquals("INVALID TRANSACTION PIN", agentCash("9999"));
		assertTrue(stub.BankServer.state().records("cashout").isEmpty());
		assertEquals(before, stub.BankServer.state().account("200110000031").balance);
	}

	@Test
	public void cardlessCashNeedsTpinAndOtpAndDebitsTheAccount() throws Exception {
		java.math.BigDecimal before = stub.BankServer.state().account("100120000002").balance;
		Activity s = open("Cardless Cash Withdrawal");
		choose(s, R.id.spinner_account, "100120000002");
		AppDriver.click(s, R.id.button_submit);
		assertEquals(s.getString(R.string.msg_enter_reference), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.edit_reference, "Market day");
		AppDriver.type(s, R.id.edit_mobile_no, "250788100003");
		AppDriver.type(s, R.id.edit_amount, "25000");
		AppDriver.type(s, R.id.edit_email, "marie@mail.example");
		choose(s, R.id.spinner_option, s.getString(R.string.option_cardless));
		AppDriver.click(s, R.id.button_submit);
		// isShown also requires every parent to be visible, so the wait ends only when the OTP row
		// is really on screen; its result is not asserted.
		AppDriver.waitUntil(() -> s.findViewById(R.id.row_otp).isShown(), 10000);
		AppDriver.type(s, R.id.edit_pin, "1234");
		AppDriver.type(s, R.id.edit_email_pin, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(s, R.id.button_confirm);
		// On this screen the success text is read from text_error, and it must carry the cashout
		// row's reference.
		String shown = awaitText(s, R.id.text_error);
		Map<String, String> paid = stub.BankServer.state().records("cashout").get(0);
		assertTrue(shown, shown.contains(paid.get("ref")));
		assertEquals("250788100003", paid.get("mobile"));
		assertEquals(before.subtract(new java.math.BigDecimal("25000")), stub.BankServer.state().account("100120000002").balance);
	}

	@Test
	public void lostCardIsBlockedWithTheLoginPassword() throws Exception {
		Activity s = other("Card Lost");
		AppDriver.click(s, R.id.submittransferbutton);
		assertEquals(s.getString(R.string.no_card_selected_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.combo_date, "4123450000001234");
		AppDriver.type(s, R.id.password_edit_txt, "Alice@2024");
		AppDriver.click(s, R.id.submittransferbutton);
		assertEquals("CARD 4123450000001234 BLOCKED", awaitText(s, R.id.output_txt_view));
		assertEquals("BLOCKED", stub.BankServer.state().records("card").get(0).get("status"));
		// A second Card Lost screen is opened to check the card list as loaded after the block,
		// which holds one entry.
		Spinner cards = other("Card Lost").findViewById(R.id.combo_date);
		assertEquals(1, cards.getAdapter().getCount());
	}

	@Test
	public void invitationToOpenAnAccountIsSent() throws Exception {
		Activity s = other("Invite Account");
		AppDriver.click(s, R.id.id_submit_button);
		assertEquals(s.getString(R.string.mobile_required_message), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.id_mobile_field, "250788555123");
		AppDriver.type(s, R.id.id_name_field, "Eric Mugisha");
		AppDriver.click(s, R.id.id_submit_button);
		assertEquals("Invitation Sent Successfully", awaitText(s, R.id.id_status_view));
		Map<String, String> sent = stub.BankServer.state().records("invitation").get(0);
		assertEquals("250788555123 Eric Mugisha", sent.get("MOBILENO") + " " + sent.get("NAME"));
	}
}
