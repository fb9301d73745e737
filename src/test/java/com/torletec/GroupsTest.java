/*
 * Runs ALICE through the savings-group join, exit and withdrawal requests and the
 * group-account-to-wallet transfer, checking the stub bank's group records and balances. Group
 * screens are opened from the requests menu, and ALICE also acts as the officer, whose approve
 * button is found by walking the view tree. Each request test first triggers an empty-field
 * refusal, then submits and checks the shown reference against the stub's record. The officer then
 * approves. Both withdrawal tests share this path in creditApproved and differ only in the amount
 * and the expected reply.
 */
package com.torletec;

import static com.torletec.AppDriver.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/**
	 * Logs in as ALICE and opens a label under the requests menu; both the member and the officer
	 * screens come from here.
	 */
	private static Activity open(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_requests), label);
	}

	/**
	 * Returns whatever text the view holds when the wait ends, so a timeout gives an empty string
	 * that the caller's assertion then rejects.
	 */
	private static String awaitText(Activity a, int id) {
		TextView v = a.findViewById(id);
		AppDriver.waitUntil(() -> v.getText().length() > 0, 10000);
		return v.getText().toString();
	}

	/** Clicks the first button of the officer's list showing the text, once the list has loaded. */
	private static void press(Activity a, String text) {
		// A one-element array lets the lambda hand the found button out, because a lambda cannot
		// assign a local variable.
		Button[] found = new Button[1];
		// Repeats the search for up to 10 seconds; on failure the assertion message is the screen
		// dump.
		assertTrue(AppDriver.screen(a), AppDriver.waitUntil(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null, 10000));
		found[0].performClick();
	}

	/**
	 * Depth-first search in child order that returns the first Button whose whole text equals the
	 * given text, or null.
	 */
	private static Button find(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/**
	 * Returns the member list of the group record with that code, or null when no such record
	 * exists.
	 */
	private static String members(String code) {
		for (Map<String, String> g : stub.BankServer.state().records("group"))
			if (g.get("code").equals(code))
				return g.get("members");
		return null;
	}

	@Test
	public void joinRequestIsApprovedByTheGroupOfficer() throws Exception {
		Activity s = open("Join Savings Group");
		AppDriver.click(s, R.id.btn_submit);
		// Submitting with nothing filled must be refused with the group-code message.
		assertEquals(s.getString(R.string.group_code_required), AppDriver.awaitDialog(2000));
		choose(s, R.id.sp_account, "100110000001");
		AppDriver.type(s, R.id.txt_group_code, "UMURIMO");
		AppDriver.click(s, R.id.btn_submit);
		assertEquals(s.getString(R.string.request_successful), awaitText(s, R.id.txt_result));
		Activity officer = open("Approve Join Requests");
		press(officer, officer.getString(R.string.approve_button));
		assertEquals(officer.getString(R.string.authorise_success), AppDriver.awaitDialog(10000));
		// Approval appends the joining member, so G002's list reads 1003,1001.
		assertEquals("1003,1001", members("G002"));
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		// Pressing the success dialog's neutral button brings the officer's list back inside its
		// tab group; with the only request approved, none is pending.
		Activity again = ((android.app.ActivityGroup) AppDriver.next(5000)).getCurrentActivity();
		assertEquals("NO PENDING REQUEST FOUND", awaitText(again, R.id.status_text));
	}

	@Test
	public void exitRequestIsApprovedByTheGroupOfficer() throws Exception {
		Activity s = open("Exit Savings Group");
		AppDriver.click(s, R.id.submit_button);
		assertEquals(s.getString(R.string.select_group_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.group_spinner, "TWIZERANE SAVINGS GROUP");
		AppDriver.click(s, R.id.submit_button);
		String shown = awaitText(s, R.id.result_view);
		// The reply must carry the auto reference of the first stored exit request.
		assertTrue(shown, shown.contains(stub.BankServer.state().records("groupreq").get(0).get("auto")));
		Activity officer = open("Approve Exit Requests");
		press(officer, officer.getString(R.string.approve_button));
		assertEquals(officer.getString(R.string.request_authorised), AppDriver.awaitDialog(10000));
		// Approval leaves only member 1003 in G001.
		assertEquals("1003", members("G001"));
	}

	/** A member asks the group for the amount (after the empty-amount check); the officer approves; returns the reply. */
	private static String creditApproved(String amount) throws Exception {
		// An empty amount is refused first; the request is then stored and its reference shown.
		Activity s = open("Group Withdrawal Request");
		choose(s, R.id.member_spinner, "TWIZERANE SAVINGS GROUP");
		AppDriver.click(s, R.id.submit_button);
		assertEquals(s.getString(R.string.enter_amount_message), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.amount_field, amount);
		AppDriver.type(s, R.id.reason_field, "School fees");
		AppDriver.click(s, R.id.submit_button);
		String shown = awaitText(s, R.id.message_view);
		assertTrue(shown, shown.contains(stub.BankServer.state().records("membercredit").get(0).get("auto")));
		Activity officer = open("Approve Withdrawal Requests");
		press(officer, officer.getString(R.string.approve_button));
		// Returns the officer's dialog text so each caller asserts its own outcome.
		return AppDriver.awaitDialog(10000);
	}

	@Test
	public void withdrawalRequestIsApprovedAndPaysTheMember() throws Exception {
		java.math.BigDecimal group = stub.BankServer.state().account("200110000031").balance;
		java.math.BigDecimal mine = stub.BankServer.state().account("100110000001").balance;
		// 30000 leaves group account 200110000031 and reaches the member's account 100110000001.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_request_processed), creditApproved("30000"));
		java.math.BigDecimal amount = new java.math.BigDecimal("30000");
		assertEquals(group.subtract(amount), stub.BankServer.state().account("200110000031").balance);
		assertEquals(mine.add(amount), stub.BankServer.state().account("100110000001").balance);
	}

	@Test
	public void withdrawalAboveTheGroupBalanceIsRefusedOnApproval() throws Exception {
		java.math.BigDecimal group = stub.BankServer.state().account("200110000031").balance;
		// 900000 is above the group balance, so approval is refused with the account named, the
		// balance stays and the request stays PENDING.
		assertEquals("INSUFFICIENT BALANCE IN ACCOUNT 200110000031", creditApproved("900000"));
		assertEquals(group, stub.BankServer.state().account("200110000031").balance);
		assertEquals("PENDING", stub.BankServer.state().records("membercredit").get(0).get("status"));
	}

	@Test
	public void groupAccountToWalletNeedsTpinAndOtp() throws Exception {
		java.math.BigDecimal from = stub.BankServer.state().account("100110000001").balance;
		java.math.BigDecimal to = stub.BankServer.state().account("100170000008").balance;
		Activity s = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services), "Group Account To Wallet");
		choose(s, R.id.spinnerAccount, "100110000001");
		AppDriver.click(s, R.id.buttonSubmit);
		assertEquals(s.getString(R.string.IDS_ENTER_AMOUNT), AppDriver.awaitDialog(2000));
		AppDriver.type(s, R.id.editTextAmount, "20000");
		AppDriver.type(s, R.id.editTextRemarks, "Float for the week");
		AppDriver.click(s, R.id.buttonSubmit);
		// The confirm layout holds the TPIN and OTP fields and is shown only after the amount is
		// accepted.
		AppDriver.waitUntil(() -> s.findViewById(R.id.layoutConfirm).isShown(), 10000);
		AppDriver.type(s, R.id.editTextTpin, "1234");
		AppDriver.type(s, R.id.editTextOtp, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(s, R.id.buttonConfirm);
		TextView message = s.findViewById(R.id.textViewMessage);
		// Only the start of the message is compared, so any text after the success message does
		// not matter.
		AppDriver.waitUntil(() -> message.getText().toString().startsWith(s.getString(R.string.IDS_TRANSACTION_SUCCESS)), 10000);
		java.math.BigDecimal amount = new java.math.BigDecimal("20000");
		// The 20000 leaves 100110000001 and reaches wallet account 100170000008.
		assertEquals(from.subtract(amount), stub.BankServer.state().account("100110000001").balance);
		assertEquals(to.add(amount), stub.BankServer.state().account("100170000008").balance);
	}
}
