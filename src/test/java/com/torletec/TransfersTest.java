/*
 * Robolectric tests that drive the transfer screens through AppDriver and then check two things:
 * what the screens show, and the state kept by stub.BankServer (balances, record lists,
 * beneficiaries and user fields). open signs a user in and opens a drawer menu entry. select,
 * AppDriver.type and AppDriver.click fill in and submit the forms. until polls the main looper for
 * results that arrive later. dialog and ok read and dismiss message dialogs, and find searches the
 * view tree. Most tests read the balances first, act, and then compare the balances against the
 * amounts moved. Any OTP is read from the server state only after the screen has requested one.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Transfers inside the bank, beneficiaries and authorisation, from the transfer menu. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTest {
	/**
	 * SAVINGS and CURRENT are picked as both ends of ALICE's own-account transfers, while JEAN is
	 * a third-party account that appears among her beneficiaries as JEAN HABIMANA.
	 */
	private static final String SAVINGS = "100110000001", CURRENT = "100120000002", JEAN = "100210000011";

	/**
	 * Runs before each test, so balances and record lists start over. Several tests read
	 * records(...).get(0) as the record their own action created, which relies on this reset.
	 */
	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/** Signs the user in (password "Alice@2024" for ALICE) and opens the entry of the drawer item's menu. */
	static Activity open(String user, int nav, String label) throws Exception {
		// Builds the password from the user name, so "PAUL" gives 'P' + "aul" + "@2024" =
		// "Paul@2024".
		String password = user.charAt(0) + user.substring(1).toLowerCase() + "@2024";
		return AppDriver.open(AppDriver.hub(user, password, nav), "desc=" + label);
	}

	static Activity transfers(String label) throws Exception {
		return open("ALICE", R.id.nav_form_services, label);
	}

	/**
	 * Reads the balance from the stub server's state rather than the screen, so money movements
	 * are checked at their source.
	 */
	static BigDecimal balance(String acno) {
		return stub.BankServer.state().account(acno).balance;
	}

	/** Picks the spinner entry showing the text, as its drop-down (the adapter's current items) offers it. */
	static void select(Activity a, int id, String item) {
		Spinner s = a.findViewById(id);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (String.valueOf(s.getAdapter().getItem(i)).contains(item)) {
				// Passing false selects the entry without animation, and idling the looper lets
				// the spinner's selection listener run before the caller continues.
				s.setSelection(i, false);
				ShadowLooper.idleMainLooper();
				return;
			}
		// Matching uses contains, so a bare account number finds an entry that also carries a name
		// or currency; a miss fails with a dump of the screen.
		throw new AssertionError(item + " not in spinner\n" + AppDriver.screen(a));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the condition holds, for about 15 s (AppDriver.waitUntil's deadline reads the
	 *  paused looper's clock, which stands still while it waits). */
	static boolean until(java.util.function.BooleanSupplier condition) {
		// The time runs on the real clock: 750 rounds × 20,000,000 ns parked per round comes to 15
		// s, plus the time each idle and check takes.
		for (int i = 0; i < 750; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			java.util.concurrent.locks.LockSupport.parkNanos(20000000);
		}
		return false;
	}

	static String waitText(Activity a, int id, String part) {
		until(() -> text(a, id).contains(part));
		// until alone only returns false on timeout, so this assertion turns a timeout into a
		// failure that carries the screen dump.
		assertTrue(AppDriver.screen(a), text(a, id).contains(part));
		return text(a, id);
	}

	/** Waits for the message dialog showing the given text; returns its whole message. */
	static String dialog(String part) {
		// String.valueOf turns a missing message into "null" instead of throwing. Skipping a
		// ProgressDialog keeps the wait going while a loading dialog is on top. With an empty
		// part, any non-progress dialog ends the wait.
		until(() -> String.valueOf(AppDriver.dialogMessage()).contains(part) && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		String m = AppDriver.dialogMessage();
		// Asserting a non-null message still fails the empty-part case when the dialog shown has
		// no message.
		assertTrue(m, m != null && m.contains(part));
		return m;
	}

	/** Presses the dialog's positive (or else neutral) button. */
	static void ok() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Falls back to the neutral button when the positive one is absent or not visible, so
		// single-button message dialogs are dismissed too.
		android.widget.Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
		(b != null && b.getVisibility() == View.VISIBLE ? b : d.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lets PAUL (ALICE's sub-user) sign in without the forced password change, with the transfer menus. */
	static void paulMayTransfer() {
		stub.Bank.User paul = stub.BankServer.state().user("PAUL");
		paul.set("forcechange", "0");
		paul.set("lastlogin", "01/01/2025 11:00:00");
		// Copies ALICE's current rights to PAUL, giving him the same transfer menu entries she
		// has.
		paul.set("rights", stub.BankServer.state().user("ALICE").rights());
	}

	/** fundtransfer: from, to, amount, remarks -> Get OTP -> TPIN + OTP -> Transfer. */
	private static Activity ownTransfer(String user, String amount, String tpin, boolean rightOtp) throws Exception {
		Activity a = open(user, R.id.nav_form_services, "Own Account Transfer");
		select(a, R.id.from_account_spinner, SAVINGS);
		select(a, R.id.to_account_spinner, CURRENT);
		AppDriver.type(a, R.id.amount_field, amount);
		AppDriver.type(a, R.id.remarks_field, "rent share");
		// Requests the OTP first; the TPIN and OTP fields are only filled once the OTP panel is
		// shown.
		AppDriver.click(a, R.id.otp_button);
		// Stops waiting either when the OTP panel appears or when the status view shows a message,
		// such as a refusal at the OTP step.
		until(() -> a.findViewById(R.id.otp_panel).getVisibility() == View.VISIBLE
				|| text(a, R.id.status_view).length() > 0);
		// When the server refused before sending an OTP, the caller gets the screen with its
		// status message and no transfer is attempted.
		if (a.findViewById(R.id.otp_panel).getVisibility() != View.VISIBLE)
			return a;
		AppDriver.type(a, R.id.account_field, tpin);
		// Must run after the OTP request above, since the stub only holds an OTP once one has been
		// asked for.
		String otp = stub.BankServer.state().lastOtp(user);
		// For a wrong OTP it types "000000", or "111111" when the real OTP happens to be "000000",
		// so the code typed always differs from the real one.
		AppDriver.type(a, R.id.otp_field, rightOtp ? otp : "000000".equals(otp) ? "111111" : "000000");
		AppDriver.click(a, R.id.transfer_button);
		until(() -> text(a, R.id.status_view).length() > 0);
		return a;
	}

	@Test
	public void ownAccountTransferWithOtpMovesMoney() throws Exception {
		BigDecimal from = balance(SAVINGS), to = balance(CURRENT);
		Activity a = ownTransfer("ALICE", "2500", "1234", true);
		// The pattern needs digits after the success text, so a bare "Transfer successful" fails.
		assertTrue(waitText(a, R.id.status_view, "Transfer successful").matches("Transfer successful.*\\d+"));
		// BigDecimal equality also compares scale, so the expected amount is written with two
		// decimals to match the stored balances.
		assertEquals(from.subtract(new BigDecimal("2500.00")), balance(SAVINGS));
		assertEquals(to.add(new BigDecimal("2500.00")), balance(CURRENT));
	}

	@Test
	public void ownAccountTransferRefusesSameAccount() throws Exception {
		Activity a = transfers("Own Account Transfer");
		select(a, R.id.from_account_spinner, SAVINGS);
		select(a, R.id.to_account_spinner, SAVINGS);
		AppDriver.type(a, R.id.amount_field, "100");
		AppDriver.click(a, R.id.otp_button);
		// The same-account check must fire when the OTP is requested, before any OTP is sent.
		dialog("must be different");
	}

	@Test
	public void wrongPinWrongOtpAndAmountAboveBalanceAreRefused() throws Exception {
		BigDecimal from = balance(SAVINGS);
		// Each call opens a fresh screen, so the three refusals are checked one after another and
		// independently.
		waitText(ownTransfer("ALICE", "100", "9999", true), R.id.status_view, "INVALID TRANSACTION PIN");
		waitText(ownTransfer("ALICE", "100", "1234", false), R.id.status_view, "INVALID OTP");
		waitText(ownTransfer("ALICE", "99000000", "1234", true), R.id.status_view, "INSUFFICIENT BALANCE");
		// None of the three refused attempts may move money, so the debit balance must be
		// unchanged.
		assertEquals(from, balance(SAVINGS));
	}

	@Test
	public void thirdPartyTransferCreditsTheBeneficiary() throws Exception {
		BigDecimal from = balance(SAVINGS), to = balance(JEAN);
		Activity a = transfers("Third Party Transfer");
		// The checks come in a fixed order: no debit account, then no credit account (same
		// message), then no amount. Each one is dismissed before filling the next field.
		AppDriver.click(a, R.id.request_otp_button);
		dialog(a.getString(R.string.account_not_selected_message));
		ok();
		select(a, R.id.from_account_spinner, SAVINGS);
		AppDriver.click(a, R.id.request_otp_button);
		dialog(a.getString(R.string.account_not_selected_message));
		ok();
		select(a, R.id.to_account_spinner, JEAN);
		AppDriver.click(a, R.id.request_otp_button);
		dialog("enter the amount");
		ok();
		AppDriver.type(a, R.id.amount_field, "15000");
		AppDriver.type(a, R.id.remarks_field, "school fees");
		AppDriver.click(a, R.id.request_otp_button);
		// The credit account holder's name appears only after a valid OTP request, and the test
		// waits for it before entering TPIN and OTP.
		waitText(a, R.id.credit_account_view, "JEAN HABIMANA");
		AppDriver.type(a, R.id.tpin_field, "1234");
		AppDriver.type(a, R.id.otp_field, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(a, R.id.submit_button);
		waitText(a, R.id.status_view, "Transaction successful.");
		assertEquals(from.subtract(new BigDecimal("15000.00")), balance(SAVINGS));
		assertEquals(to.add(new BigDecimal("15000.00")), balance(JEAN));
	}

	@Test
	public void otherBankTransferDebitsAndRecordsThePayment() throws Exception {
		BigDecimal from = balance(SAVINGS);
		Activity a = transfers("Other Bank Transfer");
		select(a, R.id.debit_account_spinner, SAVINGS);
		select(a, R.id.doc_type_spinner, "PASSPORT");
		// Pressing next without BIC, account, name and amount must first stop at the BIC prompt.
		AppDriver.click(a, R.id.next_button);
		dialog("enter the BIC");
		ok();
		AppDriver.type(a, R.id.recipient_bic_input, "EQBLRWRW");
		AppDriver.type(a, R.id.recipient_account_input, "4000555666777");
		AppDriver.type(a, R.id.recipient_name_input, "CLAUDE NSHUTI");
		AppDriver.type(a, R.id.amount_input, "42000");
		AppDriver.type(a, R.id.particulars_input, "supplier invoice 17");
		AppDriver.type(a, R.id.recipient_tax_no_input, "109876543");
		AppDriver.click(a, R.id.next_button);
		// The bank's name is shown only after the entered BIC has been resolved.
		waitText(a, R.id.bank_details_text, "EQUITY BANK RWANDA");
		// The payer's tax number is not typed by the test, so this value must come from the
		// server.
		assertEquals("101234567", text(a, R.id.payer_tax_no_text));
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.click(a, R.id.transfer_button);
		// The success message carries the outward record's reference, so the record must exist
		// before the expected text is known.
		until(() -> !stub.BankServer.state().records("outward").isEmpty());
		java.util.Map<String, String> out = stub.BankServer.state().records("outward").get(0);
		waitText(a, R.id.message_text, out.get("ref"));
		assertEquals("CLAUDE NSHUTI", out.get("recname"));
		assertEquals(from.subtract(new BigDecimal("42000.00")), balance(SAVINGS));
	}

	@Test
	public void beneficiaryIsListedAndDeleted() throws Exception {
		Activity a = transfers("View Beneficiaries");
		android.widget.ListView list = a.findViewById(R.id.beneficiary_list);
		// The list fills after a server round trip, and the test expects exactly ALICE's two
		// seeded beneficiaries, JEAN first.
		until(() -> list.getCount() == 2);
		assertTrue(AppDriver.screen(a).contains("JEAN HABIMANA") && list.getItemAtPosition(1).toString().contains("MARIE INGABIRE"));
		AppDriver.pick(a, "ACNO=" + JEAN);
		dialog("Delete this Beneficiary");
		ok();
		dialog("Beneficiary Deleted Successfully");
		ok();
		// The deletion is confirmed twice (question, then result) before the list is expected to
		// drop to one row.
		until(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());
		// Also checks the server, so a row hidden only on screen would not pass.
		assertTrue(stub.BankServer.state().beneficiariesOf("ALICE").stream().noneMatch(x -> x.acno().equals(JEAN)));
	}

	/** The first view under root of the class whose text (byTag: tag) starts with the given text. */
	static <T extends TextView> T find(View root, Class<T> type, String start, boolean byTag) {
		// Searches the tree breadth-first, so a match nearer the root wins over a deeper one with
		// the same prefix.
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
		views.add(root);
		while (!views.isEmpty()) {
			View v = views.poll();
			// The instance check runs first, so the TextView cast is only reached for matching
			// views. With byTag, a view with no tag compares as "null".
			if (type.isInstance(v) && String.valueOf(byTag ? v.getTag() : ((TextView) v).getText()).startsWith(start))
				return type.cast(v);
			if (v instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
					views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		return null;
	}

	@Test
	public void standingInstructionIsPlacedWithOtp() throws Exception {
		Activity a = transfers("Standing Instruction");
		Spinner debit = a.findViewById(R.id.debit_account_spinner), credit = a.findViewById(R.id.credit_account_spinner);
		// Both spinners fill asynchronously, and the test waits for more than one entry in each
		// before picking from them.
		until(() -> debit.getCount() > 1);
		// The credit spinner is only expected to fill after the credit-account radio is chosen.
		AppDriver.click(a, R.id.credit_account_radio);
		until(() -> credit.getCount() > 1);
		select(a, R.id.credit_account_spinner, CURRENT);
		AppDriver.click(a, R.id.confirm_button);
		dialog(a.getString(R.string.select_account_message));
		ok();
		select(a, R.id.debit_account_spinner, SAVINGS);
		AppDriver.click(a, R.id.confirm_button);
		dialog("enter the amount");
		ok();
		AppDriver.type(a, R.id.amount_field, "5000");
		// Confirms whatever dialog each date button opens, keeping its preset value.
		for (int button : new int[] { R.id.si_date_button, R.id.expiry_date_button }) {
			AppDriver.click(a, button);
			ok();
		}
		select(a, R.id.period_type_spinner, "Fixed");
		AppDriver.type(a, R.id.period_field, "12");
		AppDriver.type(a, R.id.remarks_field, "monthly savings");
		AppDriver.click(a, R.id.confirm_button);
		dialog("OTP");
		ok();
		// The OTP goes into pin_field, and "Y" is typed as the confirmation.
		AppDriver.type(a, R.id.pin_field, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.type(a, R.id.confirm_field, "Y");
		AppDriver.click(a, R.id.submit_button);
		// The greedy pattern removes everything up to the last colon and the spaces after it,
		// leaving the reference that follows.
		String ref = dialog("Standing Instruction Request Placed Successfully").replaceAll(".*: *", "");
		java.util.Map<String, String> si = stub.BankServer.state().records("standing").get(0);
		assertEquals(ref, si.get("REF"));
		// Joining the three fields checks them in one assertion; for example, "100110000001" +
		// "100120000002" + "5000" must match, with the amount stored without decimals.
		assertEquals(SAVINGS + CURRENT + "5000", si.get("DRACNO") + si.get("CRACNO") + si.get("AMOUNT"));
	}

	@Test
	public void unknownAccountIsRefusedOnValidation() throws Exception {
		Activity a = transfers("Standing Instruction");
		android.widget.EditText field = a.findViewById(R.id.account_no_field);
		field.setText("999900001111");
		// Calls the focus listener directly with hasFocus false, as if the user had left the
		// field, which triggers validation.
		field.getOnFocusChangeListener().onFocusChange(field, false);
		dialog("INVALID ACCOUNT NUMBER");
	}

	@Test
	public void beneficiaryIsMappedToSubUser() throws Exception {
		Activity a = transfers("Beneficiary Mapping");
		select(a, R.id.account_spinner, JEAN);
		// Picking the account loads its current mapping, which must already list ALICE before
		// loading the sub-users.
		waitText(a, R.id.mapping_list, "ALICE");
		AppDriver.click(a, R.id.load_button);
		until(() -> find(a.getWindow().getDecorView(), android.widget.CheckBox.class, "PAUL", false) != null);
		// The search is repeated rather than reusing the result of the wait, and clicking ticks
		// PAUL's checkbox before the mapping is saved.
		find(a.getWindow().getDecorView(), android.widget.CheckBox.class, "PAUL", false).performClick();
		AppDriver.click(a, R.id.save_button);
		waitText(a, R.id.message_text, "mapping updated");
		assertTrue(stub.BankServer.state().beneficiariesOf("PAUL").stream().anyMatch(x -> x.acno().equals(JEAN)));
	}

	@Test
	public void subUserTransferWaitsUntilPassed() throws Exception {
		paulMayTransfer();
		BigDecimal from = balance(SAVINGS), to = balance(CURRENT);
		// PAUL's transfer uses his own TPIN and must go to approval rather than post, so SAVINGS
		// is unchanged until it is passed.
		ownTransfer("PAUL", "7000", "5678", true);
		String scroll = stub.BankServer.state().records("approval").get(0).get("scroll");
		assertEquals(from, balance(SAVINGS));
		Activity ack = transfers("Transactions For Acknowledgement");
		// The approval record's scroll value is the text of that transaction's row in both lists,
		// and clicking the row fills in its details.
		find(ack.getWindow().getDecorView(), TextView.class, scroll, false).performClick();
		assertEquals(SAVINGS, text(ack, R.id.from_account_text));
		assertEquals("PAUL", text(ack, R.id.user_id_text));
		Activity pass = transfers("Pass Transactions");
		find(pass.getWindow().getDecorView(), TextView.class, scroll, false).performClick();
		assertEquals("7000.00", text(pass, R.id.amount));
		AppDriver.click(pass, R.id.generate_button);
		// Generating without a PIN must first prompt for one.
		dialog("enter the PIN");
		ok();
		AppDriver.type(pass, R.id.pin_input, "1234");
		AppDriver.click(pass, R.id.generate_button);
		until(() -> text(pass, R.id.status_text).length() > 0);
		// After the pass, the record is DONE and both balances move by 7000.00.
		assertEquals("DONE", stub.BankServer.state().records("approval").get(0).get("status"));
		assertEquals(from.subtract(new BigDecimal("7000.00")), balance(SAVINGS));
		assertEquals(to.add(new BigDecimal("7000.00")), balance(CURRENT));
	}

	@Test
	public void subUserIsDisabled() throws Exception {
		subusermaintenance screen = (subusermaintenance) open("ALICE", R.id.nav_pash, "Sub User Maintenance");
		// Rows are matched by tag; the trailing field is expected to go from 0 in the active table
		// to 1 in the inactive table after disabling.
		until(() -> find(screen.activeTable, TextView.class, "PAUL$PAUL UWASE$0", true) != null);
		find(screen.activeTable, TextView.class, "PAUL$", true).performClick();
		// The click is expected to bring up a fresh subusermaintenance screen, which is taken here
		// to read its tables.
		subusermaintenance again = (subusermaintenance) AppDriver.next(15000);
		assertTrue(until(() -> find(again.inactiveTable, TextView.class, "PAUL$PAUL UWASE$1", true) != null));
		assertEquals("0", stub.BankServer.state().user("PAUL").get("active"));
		// PAUL must have left the active table entirely, matching the server's active flag of "0".
		assertEquals(0, again.activeTable.getChildCount());
	}

	@Test
	public void rtgsTransferPaysAmountAndCharges() throws Exception {
		BigDecimal from = balance(SAVINGS);
		Activity a = transfers("RTGS / NEFT Transfer");
		AppDriver.click(a, R.id.continue_button);
		dialog(a.getString(R.string.select_account_message));
		ok();
		select(a, R.id.account_spinner, SAVINGS);
		AppDriver.click(a, R.id.continue_button);
		dialog("enter the amount");
		ok();
		// Chooses RTGS; the confirmation screen and the outward record must both name that kind.
		AppDriver.click(a, R.id.rtgs_radio);
		AppDriver.type(a, R.id.amount_edit, "250000");
		AppDriver.type(a, R.id.particulars_edit, "land deposit");
		AppDriver.type(a, R.id.bank_code_edit, "BKIGRWRW");
		AppDriver.type(a, R.id.account_edit, "4000123456789");
		AppDriver.type(a, R.id.account_type_edit, "10");
		AppDriver.type(a, R.id.beneficiary_details_edit, "ERIC MUGISHA");
		AppDriver.click(a, R.id.continue_button);
		waitText(a, R.id.transfer_type_text, "RTGS");
		AppDriver.type(a, R.id.tpin_edit, "1234");
		AppDriver.click(a, R.id.transfer_button);
		waitText(a, R.id.message_text, "Transfer successful.UTR");
		assertEquals("RTGS", stub.BankServer.state().records("outward").get(0).get("kind"));
		// 251500.00 is the 250000 transferred plus 1500 the test expects in charges.
		assertEquals(from.subtract(new BigDecimal("251500.00")), balance(SAVINGS));
	}

	@Test
	public void thirdPartyTransferIsRefusedOnceDisabled() throws Exception {
		Activity a = transfers("Disable Third Party Transfer");
		AppDriver.click(a, R.id.submit_button);
		// An empty part accepts the first message dialog, the confirmation, whatever its text.
		dialog("");
		ok();
		waitText(a, R.id.message_text, "THIRD PARTY TRANSFER DISABLED");
		// The flag is read from the stub's customer "1001" record.
		assertEquals("0", stub.BankServer.state().customer("1001").get("thirdparty"));
		Activity t = transfers("Third Party Transfer");
		select(t, R.id.from_account_spinner, SAVINGS);
		select(t, R.id.to_account_spinner, JEAN);
		AppDriver.type(t, R.id.amount_field, "100");
		AppDriver.click(t, R.id.request_otp_button);
		// After disabling, a fully filled third-party request must be refused at the OTP step,
		// with the reason shown in the status view.
		waitText(t, R.id.status_view, "THIRD PARTY TRANSFERS ARE DISABLED");
	}
}
