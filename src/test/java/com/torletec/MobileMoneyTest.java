/*
 * Drives the wallet and mobile-money transfer screens end to end under Robolectric against the
 * in-process bank stub, checking what each screen shows and the balances the stub holds
 * afterwards. The driver is prepared and the stub reset before each test, so every test starts
 * from the same seed. The expected figures below are derived from that seed: ALICE's wallet
 * 250788100001 holds 50000.00, account 100110000001 holds 1298250.00 and wallet account
 * 100170000008 holds 60000.00. Most tests follow the same order: submit incomplete input to get a
 * validation dialog, fill the form, wait for the confirm panel, type the TPIN and the OTP the stub
 * last issued to ALICE, then check the outcome.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.Bank;
import stub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class MobileMoneyTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		// Resetting after preparing the driver restores the seeded balances, so transfers made in
		// one test never shift the figures another test expects.
		BankServer.reset();
	}

	private static Bank bank() {
		return BankServer.state();
	}

	/**
	 * Returns the stub's BigDecimal, and assertEquals compares it with equals, which also compares
	 * scale: 1318250.00 matches only a value held with two decimals, not 1318250.0.
	 */
	private static BigDecimal balance(String acno) {
		return bank().account(acno).balance;
	}

	/**
	 * Scans the stub's mobilewallet rows and returns the balance string of the first row whose
	 * mobile matches, or null when no row has that number.
	 */
	private static String wallet(String mobile) {
		for (java.util.Map<String, String> w : bank().records("mobilewallet"))
			if (w.get("mobile").equals(mobile))
				return w.get("balance");
		return null;
	}

	/**
	 * Signs ALICE in and opens the hub on the form-services menu entry, which is where every
	 * transfer screen in this class is opened from.
	 */
	private static Activity transfers() throws Exception {
		return AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services);
	}

	/**
	 * Only VISIBLE counts: INVISIBLE and GONE are both treated as hidden, and an id absent from
	 * the layout throws.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pullFromOwnWalletIntoAnAccount() throws Exception {
		// Wallet 250788100001 starts at 50000.00, so pulling 20000 leaves 30000.00 and lifts
		// account 100110000001 from 1298250.00 to 1318250.00.
		Activity a = AppDriver.open(transfers(), "Transfer From Mobile Money");
		AppDriver.click(a, R.id.resource_id_request_button);
		// The first click is made with no account chosen, so the account check has to fire before
		// the amount check that follows.
		assertEquals(a.getString(R.string.account_required_message), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.resource_id_account_spinner)).setSelection(1);
		AppDriver.click(a, R.id.resource_id_request_button);
		assertEquals("Please enter the amount.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.resource_id_amount_input, "20000");
		AppDriver.type(a, R.id.resource_id_reference_input, "TOPUP");
		AppDriver.click(a, R.id.resource_id_request_button);
		// The request completes asynchronously, so the test idles for up to 20 seconds until the
		// confirm frame appears, and fails if it never does.
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.resource_id_confirm_frame), 20000));
		// the screen reads the OTP from the bank's SMS
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { AppDriver.smsPdu("250788000100", "Your One Time Password is: 4821") }));
		// Idling the main looper lets the SMS receiver run and fill the OTP field before the field
		// is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("4821", text(a, R.id.resource_id_otp_input));
		AppDriver.type(a, R.id.resource_id_tpin_input, "1234");
		// The OTP from the SMS is overwritten so that the submit carries the code the stub last
		// issued to ALICE.
		AppDriver.type(a, R.id.resource_id_otp_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.resource_id_submit_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.resource_id_status).startsWith("Transaction Saved"), 20000));
		assertEquals("30000.00", wallet("250788100001"));
		assertEquals(new BigDecimal("1318250.00"), balance("100110000001"));
	}

	@Test
	public void sendToAnotherMpesaNumber() throws Exception {
		// Sending 5000 takes 100110000001 from 1298250.00 to 1293250.00, and wallet 254712300004
		// holds exactly 5000.00 afterwards.
		Activity a = AppDriver.open(transfers(), "Transfer To M-Pesa Number");
		AppDriver.click(a, R.id.submit_button);
		assertEquals(a.getString(R.string.choose_account_message), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.account_spinner)).setSelection(1);
		AppDriver.type(a, R.id.amount_field, "5000");
		AppDriver.type(a, R.id.narrative_field, "FAMILY");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.confirm_layout), 20000));
		// The cancelled request posts nothing: the final balance reflects a single 5000 debit.
		AppDriver.click(a, R.id.cancel_button);
		// a cancel keeps the own number while "own phone" stays checked
		assertEquals(BankActivity.mobileNumber, text(a, R.id.phone_field));
		((Spinner) a.findViewById(R.id.account_spinner)).setSelection(1);
		((CheckBox) a.findViewById(R.id.other_phone_check)).setChecked(true);
		AppDriver.type(a, R.id.phone_field, "254712300004");
		AppDriver.click(a, R.id.submit_button);
		// After the cancel the amount check fires again, so the amount must be typed anew.
		assertEquals("Please enter the amount.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.amount_field, "5000");
		AppDriver.type(a, R.id.narrative_field, "FAMILY");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.confirm_layout), 20000));
		AppDriver.type(a, R.id.tpin_field, "1234");
		AppDriver.type(a, R.id.otp_field, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.confirm_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.status_text).startsWith("Transaction Saved"), 20000));
		assertEquals("5000.00", wallet("254712300004"));
		assertEquals(new BigDecimal("1293250.00"), balance("100110000001"));
	}

	@Test
	public void payATigoWallet() throws Exception {
		// Account 100120000002 starts at 400000.00 and wallet 250720300003 at 5000.00, so a 3000
		// payment leaves 397000.00 and 8000.00.
		Activity a = AppDriver.open(transfers(), "Tigo Cash Payment");
		Spinner accounts = a.findViewById(R.id.account_spinner);
		// The account list fills after the screen opens, so the test waits for more than one row
		// before selecting position 2.
		assertTrue(AppDriver.waitUntil(() -> accounts.getCount() > 1, 20000));
		accounts.setSelection(2);
		AppDriver.type(a, R.id.amount_input, "3000");
		AppDriver.click(a, R.id.preview_button);
		// The amount is filled but the payee is not, so this dialog shows that the payee is
		// checked on preview.
		assertEquals("Please enter the payee.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.payee_input, "250720300003");
		AppDriver.type(a, R.id.particulars_input, "SHOP");
		AppDriver.click(a, R.id.preview_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.result_scroll), 20000));
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.type(a, R.id.email_pin_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.pay_button);
		// This screen reports the outcome in a dialog rather than in a status view, so the test
		// waits up to 20 seconds for the dialog's message.
		String msg = AppDriver.awaitDialog(20000);
		assertEquals("TRANSFER TO 250720300003 SUCCESSFUL", msg);
		assertEquals("8000.00", wallet("250720300003"));
		assertEquals(new BigDecimal("397000.00"), balance("100120000002"));
	}

	@Test
	public void payAnEkashAlias() throws Exception {
		// 7000 goes from 100110000001 to alias JEANH, lifting account 100210000011 from 400000.00
		// to 407000.00; only the credit side is asserted.
		Activity a = AppDriver.open(transfers(), "eKash Payment");
		Spinner accounts = a.findViewById(R.id.account_spinner_id);
		assertTrue(AppDriver.waitUntil(() -> accounts.getAdapter().getCount() > 1, 20000));
		accounts.setSelection(1);
		AppDriver.type(a, R.id.amount_input_id, "7000");
		AppDriver.click(a, R.id.preview_button_id);
		assertEquals("Please enter the recipient.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.recipient_account_input_id, "JEANH");
		AppDriver.type(a, R.id.particulars_input_id, "LUNCH");
		AppDriver.click(a, R.id.preview_button_id);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.confirm_layout_id), 20000));
		AppDriver.type(a, R.id.tpin_input_id, "1234");
		AppDriver.type(a, R.id.email_pin_input_id, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.submit_button_id);
		String msg = AppDriver.awaitDialog(20000);
		assertEquals("eCash Payment Successfully Done From Account no : 100110000001 To JEANH", msg);
		assertEquals(new BigDecimal("407000.00"), balance("100210000011"));
	}

	/**
	 * Opens a screen by its label from the hub on the nav_pash menu entry, signed in as ALICE.
	 */
	private static Activity services(String label) throws Exception {
		return AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), label);
	}

	/**
	 * Waits up to 20 seconds for a row at the given index before selecting it; a row at index
	 * position needs count position plus one, so position 2 needs at least 3 rows, and a timeout
	 * fails the test.
	 */
	private static void pickLoaded(Activity a, int spinner, int position) {
		Spinner s = a.findViewById(spinner);
		assertTrue(AppDriver.waitUntil(() -> s.getAdapter().getCount() > position, 20000));
		s.setSelection(position);
	}

	@Test
	public void registerAnAccountForAirtelMoney() throws Exception {
		Activity a = services("Airtel Money Registration");
		assertEquals("Register", text(a, R.id.title_text));
		AppDriver.click(a, R.id.request_otp_button);
		assertEquals("Please select the account.", AppDriver.dialogMessage());
		// Position 2 is account 100120000002, which the stored registration row holds afterwards.
		pickLoaded(a, R.id.account_spinner, 2);
		AppDriver.click(a, R.id.request_otp_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.confirm_layout), 20000));
		AppDriver.type(a, R.id.pin_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.submit_button);
		assertEquals("MOBILE 250788100001 REGISTERED", AppDriver.awaitDialog(20000));
		// Index 0: the new registration is expected as the first row in the reset stub's airtel
		// list.
		assertEquals("100120000002", bank().records("airtel").get(0).get("acno"));
	}

	@Test
	public void checkAirtelKycStatus() throws Exception {
		Activity a = services("Airtel Money KYC Status");
		assertEquals("250788100001", text(a, R.id.mobile_number_input));
		AppDriver.click(a, R.id.check_button);
		assertEquals("KYC STATUS OF 250788100001 (ALICE UWASE): VERIFIED", AppDriver.awaitDialog(20000));
	}

	@Test
	public void registerAnEkashAlias() throws Exception {
		Activity a = services("eKash Registration");
		pickLoaded(a, R.id.accountSpinnerId, 1);
		AppDriver.click(a, R.id.sendOtpButtonId);
		assertEquals("Please enter the alias.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.aliasEditTextId, "ALICEU");
		AppDriver.click(a, R.id.sendOtpButtonId);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.otpLayoutId), 20000));
		AppDriver.type(a, R.id.emailPinEditTextId, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.confirmButtonId);
		assertEquals("eCash Registration Successfully Done For Account No : 100110000001", AppDriver.awaitDialog(20000));
		// Index 1: the new alias row is expected second, after the row already held in the reset
		// seed.
		java.util.Map<String, String> x = bank().records("ekash").get(1);
		assertEquals("ALICEU 100110000001 250788100001", x.get("alias") + " " + x.get("acno") + " " + x.get("mobile"));
	}

	@Test
	public void changeTheEkashAlias() throws Exception {
		// Map.of is immutable, so the row is copied into a HashMap, which lets the stub change
		// this very map.
		java.util.Map<String, String> mine = new java.util.HashMap<>(java.util.Map.of("cust", "1001", "acno", "100110000001", "alias", "ALICEU", "mobile", "250788100001", "bank", ""));
		bank().records("ekash").add(mine);
		Activity a = services("eKash Alias Change");
		pickLoaded(a, R.id.account_spinner, 2);
		AppDriver.click(a, R.id.submit_button);
		assertEquals("Please enter the alias.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.alias_input, "ALICEW");
		AppDriver.type(a, R.id.reason_input, "NEW NAME");
		AppDriver.click(a, R.id.submit_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.result_layout), 20000));
		AppDriver.type(a, R.id.email_pin_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.change_alias_button);
		assertEquals("eCash Alias Changed Successfully For Account no : 100120000002", AppDriver.awaitDialog(20000));
		// The test reads back its own map, so this passes only if the stub updated the added row
		// in place; the account also moves to 100120000002, the one picked at position 2.
		assertEquals("ALICEW 100120000002", mine.get("alias") + " " + mine.get("acno"));
	}

	@Test
	public void walletToAnotherWalletByMobile() throws Exception {
		// Wallet account 100170000008 starts at 60000.00 and 100270000013 at 15000.00, so sending
		// 4000 leaves 56000.00 and 19000.00.
		Activity a = AppDriver.open(transfers(), "Transfer To Wallet");
		assertEquals("100170000008", text(a, R.id.sender_account_view));
		AppDriver.type(a, R.id.wallet_mobile_field, "250788100002");
		// The lookup button also runs the form checks, so with only the mobile typed it reports
		// the missing amount.
		AppDriver.click(a, R.id.lookup_button);
		assertEquals("Please enter the amount.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.amount_field, "4000");
		AppDriver.type(a, R.id.remarks_field, "RENT SHARE");
		AppDriver.click(a, R.id.lookup_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.result_frame), 20000));
		AppDriver.type(a, R.id.tpin_field, "1234");
		AppDriver.click(a, R.id.transfer_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.error_view).equals("Transfer successful."), 20000));
		assertEquals(new BigDecimal("56000.00"), balance("100170000008"));
		assertEquals(new BigDecimal("19000.00"), balance("100270000013"));
	}

	@Test
	public void walletToOwnAccountWithOtp() throws Exception {
		// 10000 moves from wallet account 100170000008, which drops from 60000.00 to 50000.00,
		// into 100110000001, which rises from 1298250.00 to 1308250.00.
		Activity a = AppDriver.open(transfers(), "Wallet To Group Account");
		AppDriver.click(a, R.id.send_otp_button);
		assertEquals(a.getString(R.string.select_account_message), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.credit_account_spinner)).setSelection(1);
		AppDriver.click(a, R.id.send_otp_button);
		assertEquals("Please enter the amount.", AppDriver.dialogMessage());
		AppDriver.type(a, R.id.amount_input, "10000");
		AppDriver.type(a, R.id.remarks_input, "SAVINGS");
		AppDriver.click(a, R.id.send_otp_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.confirm_panel), 20000));
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.type(a, R.id.email_pin_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.confirm_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.message_view).startsWith("Transaction successful."), 20000));
		assertEquals(new BigDecimal("50000.00"), balance("100170000008"));
		assertEquals(new BigDecimal("1308250.00"), balance("100110000001"));
	}

	@Test
	public void sendCashToAnMpesaWalletByProvider() throws Exception {
		// 2500 takes 100110000001 from 1298250.00 to 1295750.00, and wallet 254712300004 holds
		// 2500.00 afterwards.
		Activity a = AppDriver.open(transfers(), "Send Money To M-Pesa");
		AppDriver.click(a, R.id.send_button);
		assertEquals(a.getString(R.string.mno_required), AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.mno_spinner)).setSelection(3);
		AppDriver.type(a, R.id.mobile_input, "254712300004");
		AppDriver.type(a, R.id.amount_input, "2500");
		AppDriver.click(a, R.id.send_button);
		assertEquals("Please select the account.", AppDriver.dialogMessage());
		((Spinner) a.findViewById(R.id.account_spinner)).setSelection(1);
		AppDriver.click(a, R.id.send_button);
		assertTrue(AppDriver.waitUntil(() -> shown(a, R.id.confirm_form), 20000));
		AppDriver.type(a, R.id.tpin_input, "1234");
		AppDriver.type(a, R.id.email_pin_input, bank().lastOtp("ALICE"));
		AppDriver.click(a, R.id.confirm_button);
		// Success is taken as the confirm form hiding; the balances asserted next confirm that the
		// money moved.
		assertTrue(AppDriver.waitUntil(() -> !shown(a, R.id.confirm_form), 20000));
		assertEquals("2500.00", wallet("254712300004"));
		assertEquals(new BigDecimal("1295750.00"), balance("100110000001"));
	}

	@Test
	public void pullAboveTheWalletBalanceIsRefused() throws Exception {
		Activity a = AppDriver.open(transfers(), "Transfer From Mobile Money");
		((Spinner) a.findViewById(R.id.resource_id_account_spinner)).setSelection(1);
		// 60000 exceeds the seeded wallet balance of 50000.00, so the status reports the shortfall
		// and the wallet stays at 50000.00.
		AppDriver.type(a, R.id.resource_id_amount_input, "60000");
		AppDriver.click(a, R.id.resource_id_request_button);
		assertTrue(AppDriver.waitUntil(() -> text(a, R.id.resource_id_status).equals("INSUFFICIENT BALANCE IN THE MOBILE WALLET"), 20000));
		assertEquals("50000.00", wallet("250788100001"));
	}

	@Test
	public void tigoPaymentToAWalletOfAnotherOperatorIsRefused() throws Exception {
		Activity a = AppDriver.open(transfers(), "Tigo Cash Payment");
		Spinner accounts = a.findViewById(R.id.account_spinner);
		assertTrue(AppDriver.waitUntil(() -> accounts.getAdapter().getCount() > 1, 20000));
		accounts.setSelection(1);
		AppDriver.type(a, R.id.payee_input, "250730200002");
		AppDriver.type(a, R.id.amount_input, "3000");
		AppDriver.click(a, R.id.preview_button);
		assertEquals("MOBILE NUMBER 250730200002 IS NOT A TIGO WALLET", AppDriver.awaitDialog(20000));
		// An empty pending collection shows that the refused preview left nothing pending in the
		// stub.
		assertTrue(bank().pending.isEmpty());
	}
}
