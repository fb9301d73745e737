/*
 * Exercises credential recovery and sign-in flows under Robolectric: password and user-id recovery
 * by OTP, quick-access PIN registration, reset and sign-in, m-Passbook PIN set-up and use, device
 * registration by SMS, and password changes. Each test resets the stub bank server, then drives
 * the screens in a user's order, moving to each new activity with AppDriver.next. It reads
 * dialogs, field errors or status texts along the way. Afterwards it checks server state
 * (temporary password, device id, signed-in flag, stored passwords) and, in some tests, values
 * kept through PreferenceHelper. Screens that pause before continuing are passed by idling the
 * main looper beyond the pause.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.PreferenceHelper;
import app.resources.ResourceIds2;

/** Credential recovery, quick-access and m-Passbook PINs, device registration, password changes. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	private static Activity signInScreen() throws Exception {
		// Launches the app and returns the activity started next, the sign-in screen.
		AppDriver.launch();
		return AppDriver.next(20000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Presses the positive button of the latest dialog, which must be an AlertDialog or the cast
	 * fails.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work on the main looper before the test reads what follows.
		ShadowLooper.idleMainLooper();
	}

	/** Types the PIN into four one-digit fields and presses the button; the screens wait 2.5 s before going on. */
	private static void enterPin(Activity a, int[] fields, String pin, int button) {
		// Fields and digits are matched by position, so the PIN needs at least four characters; a
		// shorter one throws StringIndexOutOfBoundsException.
		for (int i = 0; i < 4; i++)
			AppDriver.type(a, fields[i], pin.substring(i, i + 1));
		AppDriver.click(a, button);
		// Three seconds of looper time runs past the 2.5 s pause.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/**
	 * Digit fields in the order enterPin fills them, one set for the sign-in screen's PIN tab and
	 * one for the m-Passbook PIN gate.
	 */
	private static final int[] LOGIN_PIN = { R.id.pinDigitOne, R.id.pinDigitTwo, R.id.pinDigitThree, R.id.pinDigitFour };
	private static final int[] PASSBOOK_PIN = { R.id.pin_field1, R.id.pin_field2, R.id.pin_field3, R.id.pin_field4 };

	/** A step of a user id -> password -> PIN screen: types, presses and waits for the next step to show. */
	private static void step(Activity a, int field, String value, int button, int next) {
		AppDriver.type(a, field, value);
		AppDriver.click(a, button);
		// Passes only when the next step's layout turns visible within the limit, showing that the
		// value was accepted.
		assertTrue(AppDriver.waitUntil(() -> a.findViewById(next).getVisibility() == View.VISIBLE, 20000));
	}

	@Test
	public void forgottenPasswordIsResetWithAnOtp() throws Exception {
		Activity signIn = signInScreen();
		AppDriver.type(signIn, R.id.userIdField, "ALICE");
		AppDriver.click(signIn, R.id.passwordLoginButton);
		Activity login = AppDriver.next(20000);
		AppDriver.click(login, R.id.forget_pin_one_link);
		Activity reset = AppDriver.next(5000);
		AppDriver.click(reset, R.id.send_otp_button);
		// Empty fields are caught on the screen itself, so the message is read at once without
		// waiting.
		assertEquals("Please Enter Account No and Mobile Number", AppDriver.dialogMessage());
		AppDriver.type(reset, R.id.account_no_field, "100110000001");
		step(reset, R.id.mobile_no_field, "250788100001", R.id.send_otp_button, R.id.otp_layout);
		// A fixed wrong OTP is refused first; then the OTP the server last sent ALICE succeeds.
		AppDriver.type(reset, R.id.otp_field, "000000");
		AppDriver.click(reset, R.id.verify_otp_button);
		assertEquals("INVALID OTP", AppDriver.awaitDialog(20000));
		AppDriver.type(reset, R.id.otp_field, stub.BankServer.state().lastOtp("ALICE"));
		AppDriver.click(reset, R.id.verify_otp_button);
		assertEquals("A TEMPORARY PASSWORD HAS BEEN SENT TO YOUR REGISTERED MOBILE", AppDriver.awaitDialog(20000));
		stub.Bank.User alice = stub.BankServer.state().user("ALICE");
		// The temporary password replaces the old one, and the user is flagged to change it.
		assertTrue(alice.password().startsWith("Tmp@"));
		assertEquals("1", alice.get("forcechange"));
	}

	@Test
	public void userIdIsRecoveredWithAnOtp() throws Exception {
		Activity signIn = signInScreen();
		AppDriver.click(signIn, R.id.forgotUserIdLink);
		Activity recover = AppDriver.next(5000);
		AppDriver.type(recover, R.id.account_no_field, "100210000011");
		AppDriver.type(recover, R.id.mobile_no_field, "250788100001");
		AppDriver.click(recover, R.id.send_otp_button);
		// This account does not match ALICE's mobile. With the second mobile the flow succeeds,
		// using the OTP the server sent JEAN, and the recovered id is JEAN.
		assertEquals("ACCOUNT NUMBER AND MOBILE NUMBER DO NOT MATCH", AppDriver.awaitDialog(20000));
		// Acknowledges the mismatch dialog so the form can be used again.
		ok();
		step(recover, R.id.mobile_no_field, "250788100002", R.id.send_otp_button, R.id.otp_layout);
		AppDriver.type(recover, R.id.otp_field, stub.BankServer.state().lastOtp("JEAN"));
		AppDriver.click(recover, R.id.verify_otp_button);
		assertEquals("Your Login User Id Is : JEAN", AppDriver.awaitDialog(20000));
	}

	@Test
	public void quickAccessPinIsRegisteredResetAndSignsIn() throws Exception {
		Activity signIn = signInScreen();
		AppDriver.click(signIn, R.id.pinTab);
		AppDriver.click(signIn, R.id.forgotQuickAccessLink);
		// Before a PIN is registered, the forgot link only prompts for registration; afterwards,
		// the same link opens the reset screen.
		assertEquals("Please Register With Quick Access Pin", AppDriver.dialogMessage());
		AppDriver.click(signIn, R.id.quickAccessRegisterLink);
		Activity register = AppDriver.next(5000);
		step(register, R.id.user_id_input, "ALICE", R.id.login_button, R.id.password_layout);
		step(register, R.id.password_input, "Alice@2024", R.id.password_submit_button, R.id.pin_layout);
		AppDriver.type(register, R.id.pin_input, "1234");
		AppDriver.type(register, R.id.confirm_pin_input, "4321");
		AppDriver.click(register, R.id.pin_submit_button);
		// A mismatched confirmation is reported as an error on the confirm field, not in a dialog.
		assertEquals("App Pin and Confirm App Pin Must be Same", ((EditText) register.findViewById(R.id.confirm_pin_input)).getError().toString());
		AppDriver.type(register, R.id.confirm_pin_input, "1234");
		AppDriver.click(register, R.id.pin_submit_button);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("APP Pin is Mapped Successfully.", AppDriver.dialogMessage());
		ok();
		// Registration ends by finishing its activity, which returns to the sign-in screen.
		assertTrue(AppDriver.waitUntil(register::isFinishing, 20000));
		AppDriver.click(signIn, R.id.forgotQuickAccessLink);
		Activity forgot = AppDriver.next(5000);
		step(forgot, R.id.user_id_input, "ALICE", R.id.verify_user_button, R.id.step2_layout);
		// The alpha code field is filled with the user id here.
		AppDriver.type(forgot, R.id.alpha_code_input, "ALICE");
		step(forgot, R.id.password_input, "Alice@2024", R.id.submit_password_button, R.id.step3_layout);
		AppDriver.type(forgot, R.id.app_pin_input, "5678");
		AppDriver.type(forgot, R.id.confirm_app_pin_input, "5678");
		AppDriver.click(forgot, R.id.pin_submit_button);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ok();
		assertTrue(AppDriver.waitUntil(forgot::isFinishing, 20000));
		// After the reset, the old 1234 is refused and 5678 signs in, landing on index and marking
		// the user signed in on the server.
		enterPin(signIn, LOGIN_PIN, "1234", R.id.quickPinLoginButton);
		assertEquals("Invalid Pin!", AppDriver.dialogMessage());
		enterPin(signIn, LOGIN_PIN, "5678", R.id.quickPinLoginButton);
		assertEquals(index.class, AppDriver.next(20000).getClass());
		assertEquals("1", stub.BankServer.state().user("ALICE").get("signedin"));
		// a new launch: the splash screen saves the device's bound user, which must not replace the PIN's user
		AppDriver.newSession();
		Activity again = signInScreen();
		AppDriver.click(again, R.id.pinTab);
		enterPin(again, LOGIN_PIN, "5678", R.id.quickPinLoginButton);
		assertEquals(index.class, AppDriver.next(20000).getClass());
		// its account lists open with the prompt the screens' "no account chosen" checks compare with
		assertEquals(again.getString(R.string.select_prompt), BankActivity.operativeAccounts.get(0));
		AppDriver.assertAliceSession();
	}

	@Test
	public void mPassbookIsRegisteredAndShowsTheAccount() throws Exception {
		Activity signIn = signInScreen();
		AppDriver.click(signIn, R.id.passbookIcon);
		Activity gate = AppDriver.next(5000);
		// The passbook icon first opens a gate screen whose register button starts the three-step
		// registration.
		AppDriver.click(gate, R.id.register_button);
		Activity register = AppDriver.next(5000);
		step(register, R.id.user_id_field, "ALICE", R.id.validate_button, R.id.step2_layout);
		step(register, R.id.password_field, "Alice@2024", R.id.submit_button, R.id.step3_layout);
		AppDriver.type(register, R.id.pin_field, "2580");
		AppDriver.type(register, R.id.confirm_pin_field, "2580");
		AppDriver.click(register, R.id.pin_button);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("APP Pin is Mapped Successfully.", AppDriver.dialogMessage());
		// Once a PIN is registered, the passbook icon opens on the login layout asking for it.
		AppDriver.click(signIn, R.id.passbookIcon);
		Activity passbook = AppDriver.next(5000);
		assertEquals(View.VISIBLE, passbook.findViewById(R.id.login_layout).getVisibility());
		enterPin(passbook, PASSBOOK_PIN, "1111", R.id.submit_button);
		assertEquals("Invalid Pin!", AppDriver.dialogMessage());
		enterPin(passbook, PASSBOOK_PIN, "2580", R.id.submit_button);
		Activity view = AppDriver.next(5000);
		// The passbook shows ALICE's savings account. The list must reach one row per stored
		// transaction, and the balance text, with commas removed, must contain the formatted
		// available amount.
		stub.Bank.Account acc = stub.BankServer.state().account("100110000001");
		assertEquals(acc.acno(), text(view, R.id.account_label));
		assertTrue(AppDriver.waitUntil(() -> ((android.widget.ListView) view.findViewById(R.id.transaction_list)).getCount() == acc.txns.size(), 20000));
		assertTrue(text(view, R.id.balance_text), text(view, R.id.balance_text).replace(",", "").contains(stub.Bank.fmt(acc.available())));
	}

	@Test
	public void forgottenPassbookPinIsSetAgain() throws Exception {
		Activity signIn = signInScreen();
		AppDriver.click(signIn, R.id.passbookIcon);
		AppDriver.click(AppDriver.next(5000), R.id.forgot_pin_label);
		Activity forgot = AppDriver.next(5000);
		AppDriver.click(forgot, R.id.verify_user_button);
		// With the user id left empty, verify sets a field error instead of contacting the server.
		assertTrue(((EditText) forgot.findViewById(R.id.user_id_input)).getError().length() > 0);
		AppDriver.type(forgot, R.id.user_id_input, "JEAN");
		// Verifying the id raises a dialog whose positive button the next line presses; the
		// password step appears only after that.
		AppDriver.click(forgot, R.id.verify_user_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitUntil(() -> forgot.findViewById(R.id.password_layout).getVisibility() == View.VISIBLE, 20000));
		step(forgot, R.id.password_input, "Jean@2024", R.id.verify_password_button, R.id.app_pin_layout);
		AppDriver.type(forgot, R.id.app_pin_input, "9090");
		AppDriver.type(forgot, R.id.confirm_app_pin_input, "9090");
		AppDriver.click(forgot, R.id.set_app_pin_button);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("APP Pin is Mapped Successfully.", AppDriver.dialogMessage());
		// The new PIN is stored locally under the m-Passbook key, and the server records JEAN as
		// signed in.
		assertEquals("9090", PreferenceHelper.getString(forgot, BankActivity.mPassbookPinKey, ""));
		assertEquals("1", stub.BankServer.state().user("JEAN").get("signedin"));
	}

	@Test
	public void deviceIsRegisteredBySmsAndTheNextStartKnowsIt() throws Exception {
		// Fixes the device id so it can be compared afterwards with the server's device field.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "f00dcafe");
		Activity screen = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Register This Device");
		AppDriver.click(screen, R.id.send_button_id);
		// The shadow SmsManager captures the registration SMS the screen sends.
		org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("250788000100", sms.getDestinationAddress());
		// The stub builds the reply from ALICE's mobile and the sent text; the broadcast delivers
		// it as a received SMS in pdus form.
		String reply = stub.SignIn.registrationSms("250788100001", sms.getText());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { AppDriver.smsPdu("250788000100", reply) }));
		// The complete button appears only once the reply has been handled.
		assertTrue(AppDriver.waitUntil(() -> screen.findViewById(R.id.complete_button_id).getVisibility() == View.VISIBLE, 5000));
		AppDriver.click(screen, R.id.complete_button_id);
		assertEquals("Device Registration Process Successfully Done. Please Login Again.", AppDriver.awaitDialog(20000));
		assertEquals("f00dcafe", stub.BankServer.state().user("ALICE").get("device"));
		AppDriver.launch();
		// With the device now registered, the next launch reaches loginnew.
		assertEquals(loginnew.class, AppDriver.next(20000).getClass());
	}

	@Test
	public void loginAndTransactionPasswordsAreChangedFromTheSettingsMenu() throws Exception {
		Activity menu = AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash);
		Activity screen = AppDriver.open(menu, "Change Password");
		AppDriver.type(screen, R.id.old_password_input, "Wrong@2024");
		AppDriver.type(screen, R.id.new_password_input, "Alice@2025");
		AppDriver.type(screen, R.id.confirm_password_input, "Alice@2025");
		AppDriver.click(screen, R.id.submit_button);
		// A wrong old password is refused by the server and shown in the status text.
		assertTrue(AppDriver.waitUntil(() -> text(screen, R.id.status_text).equals("INVALID OLD PASSWORD"), 20000));
		AppDriver.type(screen, R.id.old_password_input, "Alice@2024");
		// The confirmation differs from the new password only by case, yet the mismatch dialog
		// shows, so the comparison is case-sensitive and the server password stays unchanged.
		AppDriver.type(screen, R.id.confirm_password_input, "alice@2025");
		AppDriver.click(screen, R.id.submit_button);
		assertEquals(screen.getString(ResourceIds2.passwordMismatchError), AppDriver.dialogMessage());
		assertEquals("Alice@2024", stub.BankServer.state().user("ALICE").password());
		AppDriver.type(screen, R.id.confirm_password_input, "Alice@2025");
		AppDriver.click(screen, R.id.submit_button);
		assertTrue(AppDriver.awaitDialog(20000).startsWith(screen.getString(R.string.pin_type1_changed)));
		assertEquals("Alice@2025", stub.BankServer.state().user("ALICE").password());
		// Success updates both the server and the password kept in preferences.
		assertEquals("Alice@2025", PreferenceHelper.getString(screen, BankActivity.accessPasswordKey, ""));
		// The same menu activity is reused to open the transaction password screen; the server's
		// TPIN then becomes 4444.
		Activity tpin = AppDriver.open(menu, "Change Transaction Password");
		AppDriver.type(tpin, R.id.old_password_input, "1234");
		AppDriver.type(tpin, R.id.new_password_input, "4444");
		AppDriver.type(tpin, R.id.confirm_password_input, "4444");
		AppDriver.click(tpin, R.id.submit_button);
		assertTrue(AppDriver.awaitDialog(20000).startsWith(tpin.getString(R.string.pin_type2_changed)));
		assertEquals("4444", stub.BankServer.state().user("ALICE").tpin());
	}
}
