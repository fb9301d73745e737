/*
 * Covers launch, the sign-in variants, home, forced password changes, settings pages, sign-out and
 * the idle time-out against the bank stub. Sign-out ends the app through System.exit, so each test
 * installs a security manager that records the exit code and throws instead, and removes it
 * afterwards. exits() then idles until a code is recorded.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.security.Permission;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.resources.PreferenceHelper;

/** Start, the sign-in screens, home tiles, forced password change, sign-out and the idle time-out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The device's System.exit (sign-out ends the app): recorded instead of ending the test JVM. */
	static final class ExitTrap extends SecurityManager {
		/**
		 * Volatile, so a status written on the thread that called exit is seen by the wait loop.
		 */
		volatile Integer status;

		/**
		 * Every other permission check passes, so installing this manager blocks nothing else the
		 * app or Robolectric does.
		 */
		@Override
		public void checkPermission(Permission p) {
		}

		@Override
		public void checkPermission(Permission p, Object context) {
		}

		@Override
		public void checkExit(int s) {
			// The code is stored before the throw, so the test can read it even though the throw
			// stops the exit and unwinds the caller.
			status = s;
			throw new SecurityException("exit " + s);
		}
	}

	private final ExitTrap exit = new ExitTrap();

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
		// Installed per test and cleared in release, so an exit outside these tests still ends the
		// JVM.
		System.setSecurityManager(exit);
	}

	@After
	public void release() {
		System.setSecurityManager(null);
	}

	/** Idles until the app calls System.exit; true when it did. */
	private boolean exits() {
		try {
			// Waits up to 20 seconds; the wait's result is ignored because the recorded status is
			// read afterwards either way.
			AppDriver.waitUntil(() -> exit.status != null, 20000);
		} catch (RuntimeException e) {
			// the exit, thrown on the main looper
		}
		return exit.status != null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the given button of the latest dialog; that dialog must be an AlertDialog or the cast
	 * fails.
	 */
	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
	}

	/** A device the bank has bound to ALICE: Splash takes it to loginnew. */
	private static Activity boundDevice() throws Exception {
		// The id set on the device here must equal the one stored on ALICE's stub record, and
		// newSession comes before launch.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		stub.BankServer.state().user("ALICE").set("device", "a1b2c3d4");
		AppDriver.newSession();
		AppDriver.launch();
		return AppDriver.next(20000);
	}

	@Test
	public void startGoesToSignInWhichRefusesAnEmptyOrUnknownUser() throws Exception {
		AppDriver.launch();
		Activity signIn = AppDriver.next(20000);
		assertEquals(LoginActivity.class, signIn.getClass());
		// Reaching sign-in has already stored the stub's working date in preferences under the
		// passbook key.
		assertEquals(stub.BankServer.state().today(), PreferenceHelper.getString(signIn, BankActivity.passbookWorkingDateKey, ""));
		AppDriver.click(signIn, R.id.passwordLoginButton);
		assertEquals(signIn.getString(R.string.enter_user_id), AppDriver.dialogMessage());
		AppDriver.type(signIn, R.id.userIdField, "NOBODY");
		AppDriver.click(signIn, R.id.passwordLoginButton);
		assertTrue(AppDriver.waitUntil(() -> text(signIn, R.id.message).equals("INVALID USER ID"), 20000));
		// No 4-digit PIN is registered on this device, so the PIN tab's login only prompts for
		// registration.
		AppDriver.click(signIn, R.id.pinTab);
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.pinLayout).getVisibility());
		AppDriver.click(signIn, R.id.quickPinLoginButton);
		assertEquals("Please Register for 4-Digits Pin", AppDriver.dialogMessage());
	}

	@Test
	public void preloginTakesTheUserIdToThePasswordScreen() throws Exception {
		AppDriver.launch();
		AppDriver.next(20000);
		// The prelogin screen is built directly once launch has settled, and its next button
		// carries the typed user id to the password screen.
		Activity pre = Robolectric.buildActivity(prelogin.class).setup().get();
		AppDriver.type(pre, R.id.user_id_field, "JEAN");
		AppDriver.click(pre, R.id.next_button);
		Activity pw = AppDriver.next(20000);
		assertEquals("JEAN", text(pw, R.id.user_name));
		AppDriver.type(pw, R.id.password, "Jean@2024");
		AppDriver.click(pw, R.id.login_button);
		assertEquals(index.class, AppDriver.next(20000).getClass());
		assertEquals("1", stub.BankServer.state().user("JEAN").get("signedin"));
	}

	@Test
	public void homeShowsTheTilesOfTheUsersRightsAndOpensTheHub() throws Exception {
		Activity home = AppDriver.signIn("JEAN", "Jean@2024");
		assertEquals("WELCOME JEAN HABIMANA", text(home, R.id.id_welcome_text));
		// Tiles 0, 1 and 6 show and tile 2 is gone for JEAN, following the rights the stub gives
		// that user.
		assertEquals("Last Login : 01/01/2025 10:00:00", text(home, R.id.id_last_login_text));
		int[] tiles = { R.id.id_menu_layout0, R.id.id_menu_layout1, R.id.id_menu_layout2, R.id.id_menu_layout6 };
		int[] shown = { View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE };
		for (int i = 0; i < tiles.length; i++)
			assertEquals(shown[i], home.findViewById(tiles[i]).getVisibility());
		AppDriver.click(home, R.id.id_menu_layout1);
		Activity hub = AppDriver.next(5000);
		assertEquals(MainActivity.class, hub.getClass());
		// -1 is the default when the extra is absent, so this also fails if the hub was opened
		// without a menu position.
		assertEquals(1, hub.getIntent().getIntExtra("com.vstl.mbank.menuposition", -1));
	}

	@Test
	public void boundDeviceSignsInWithTheMpinAndRefusesAWrongOne() throws Exception {
		Activity screen = boundDevice();
		assertEquals(loginnew.class, screen.getClass());
		AppDriver.click(screen, R.id.btn_login);
		assertEquals(screen.getString(R.string.passwordblank), AppDriver.dialogMessage());
		AppDriver.type(screen, R.id.lbl_login_password, "1111");
		AppDriver.click(screen, R.id.btn_login);
		// 1111 is refused with INVALID MPIN in the status line, and 2468, ALICE's MPIN in the
		// stub, then opens home.
		assertTrue(AppDriver.waitUntil(() -> text(screen, R.id.lbl_message3).equals("INVALID MPIN"), 20000));
		AppDriver.type(screen, R.id.lbl_login_password, "2468");
		AppDriver.click(screen, R.id.btn_login);
		Activity home = AppDriver.next(20000);
		assertEquals(index.class, home.getClass());
		assertEquals('1', BankActivity.menuRightFlags[116]);
		assertEquals("1", stub.BankServer.state().user("ALICE").get("signedin"));
		AppDriver.assertAliceSession();
		// third party transfer names the chosen beneficiary at its OTP step
		Activity transfer = AppDriver.open(AppDriver.hub(home, R.id.nav_form_services), "desc=Third Party Transfer");
		TransfersTest.select(transfer, R.id.from_account_spinner, "100110000001");
		TransfersTest.select(transfer, R.id.to_account_spinner, "100210000011");
		AppDriver.type(transfer, R.id.amount_field, "100");
		AppDriver.click(transfer, R.id.request_otp_button);
		// The transfer is not completed; the test stops once the OTP step names the beneficiary of
		// account 100210000011.
		assertTrue(AppDriver.waitUntil(() -> text(transfer, R.id.credit_account_view).contains("JEAN HABIMANA"), 20000));
	}

	@Test
	public void boundDeviceSignsInWithThePasswordTab() throws Exception {
		Activity screen = boundDevice();
		AppDriver.click(screen, R.id.tab_password);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pnl_password).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pnl_pin).getVisibility());
		AppDriver.type(screen, R.id.lbl_login_password2, "Alice@2024");
		AppDriver.click(screen, R.id.btn_submit_login);
		assertEquals(index.class, AppDriver.next(20000).getClass());
		assertEquals("1001", BankActivity.customerId);
		AppDriver.assertAliceSession();
	}

	@Test
	public void fingerprintSignsInWithTheStoredMpin() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The flag, the encoded MPIN, and the fingerprint feature, hardware, enrolment and secure
		// keyguard are all set before boundDevice launches the app, after which the fingerprint
		// panel is shown.
		PreferenceHelper.putString(app, "FINGERPRINTENABLE", "1");
		PreferenceHelper.putString(app, BankActivity.mpinEncryptedKey, BankActivity.xorEncodeBase64("2468"));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
		Activity screen = boundDevice();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pnl_finger_print).getVisibility());
		AppDriver.click(screen, R.id.img_finger_print);
		// The stored value encodes 2468, the MPIN the stub accepts for ALICE, so a successful scan
		// lands on home.
		fingerprints.authenticationSucceeds();
		assertEquals(index.class, AppDriver.next(20000).getClass());
		assertEquals("1", stub.BankServer.state().user("ALICE").get("signedin"));
		AppDriver.assertAliceSession();
	}

	@Test
	public void firstSignInForcesAPasswordThenATransactionPasswordChange() throws Exception {
		Activity change = AppDriver.signIn("PAUL", "Paul@2024");
		assertEquals(ChangePasswordNew.class, change.getClass());
		AppDriver.type(change, R.id.old_password, "Paul@2024");
		AppDriver.type(change, R.id.new_password, "Paul@2025");
		// The confirmation first differs in one digit and then only in the case of its first
		// letter; both are refused, so the match is case-sensitive.
		AppDriver.type(change, R.id.confirm_password, "Paul@2026");
		AppDriver.click(change, R.id.submit_button);
		assertEquals(change.getString(R.string.password_mismatch), AppDriver.dialogMessage());
		AppDriver.type(change, R.id.confirm_password, "paul@2025");
		AppDriver.click(change, R.id.submit_button);
		assertEquals(change.getString(R.string.password_mismatch), AppDriver.dialogMessage());
		AppDriver.type(change, R.id.confirm_password, "Paul@2025");
		AppDriver.click(change, R.id.submit_button);
		assertEquals(change.getString(R.string.pin_type1_changed), AppDriver.awaitDialog(20000));
		assertEquals("Paul@2025", stub.BankServer.state().user("PAUL").password());
		assertEquals("0", stub.BankServer.state().user("PAUL").get("forcechange"));
		AppDriver.click(change, R.id.home_button);
		assertTrue(change.isFinishing());
		// Once home_button has finished the screen, the neutral button of the dialog it leaves
		// leads on to the transaction password change.
		button(DialogInterface.BUTTON_NEUTRAL);
		Activity tpin = AppDriver.next(5000);
		assertEquals(ChangeTransactionPassword.class, tpin.getClass());
		AppDriver.type(tpin, R.id.old_password, "9999");
		AppDriver.type(tpin, R.id.new_password, "8765");
		AppDriver.type(tpin, R.id.confirm_password, "8765");
		AppDriver.click(tpin, R.id.next_button);
		assertTrue(AppDriver.waitUntil(() -> text(tpin, R.id.status_text).equals("INVALID OLD TRANSACTION PASSWORD"), 20000));
		// A wrong old TPIN is shown only in the status text, and no dialog is left open.
		assertEquals(null, AppDriver.dialogMessage());
		AppDriver.type(tpin, R.id.old_password, "5678");
		AppDriver.type(tpin, R.id.new_password, "8765");
		AppDriver.type(tpin, R.id.confirm_password, "8765");
		AppDriver.click(tpin, R.id.next_button);
		assertTrue(AppDriver.awaitDialog(20000).startsWith(tpin.getString(R.string.password_changed)));
		assertEquals("8765", stub.BankServer.state().user("PAUL").tpin());
		AppDriver.click(tpin, R.id.back_icon);
		assertTrue(tpin.isFinishing());
	}

	@Test
	public void mpinIsChangedFromTheSettingsMenu() throws Exception {
		Activity screen = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Change MPIN");
		AppDriver.type(screen, R.id.old_pin_input, "2468");
		// Old and new MPIN are both 2468, and the dialog is read without waiting, so this check is
		// made on the screen itself.
		AppDriver.type(screen, R.id.new_pin_input, "2468");
		AppDriver.type(screen, R.id.confirm_pin_input, "2468");
		AppDriver.click(screen, R.id.submit_button);
		assertEquals("Old MPin & New MPin must not be same", AppDriver.dialogMessage());
		AppDriver.type(screen, R.id.new_pin_input, "1357");
		AppDriver.type(screen, R.id.confirm_pin_input, "1357");
		AppDriver.click(screen, R.id.submit_button);
		assertTrue(AppDriver.awaitDialog(20000).startsWith(screen.getString(R.string.success_message)));
		assertEquals("1357", stub.BankServer.state().user("ALICE").mpin());
		// The new MPIN is stored both in the stub and, encoded with xorEncodeBase64, in
		// preferences under the key the fingerprint test fills.
		assertEquals(BankActivity.xorEncodeBase64("1357"), PreferenceHelper.getString(screen, BankActivity.mpinEncryptedKey, ""));
	}

	@Test
	public void termsAndPrivacyShowTheBanksPages() throws Exception {
		Activity menu = AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash);
		Activity terms = AppDriver.open(menu, "Terms and Conditions");
		String page = shadowOf((android.webkit.WebView) terms.findViewById(R.id.terms_web_view)).getLastLoadedUrl();
		// The URL loaded into the WebView is fetched again through the app's own HTTP client, and
		// the body must name the terms page.
		String body = EntityUtils.toString(BankActivity.createHttpClient().execute(new HttpGet(page)).getEntity());
		assertTrue(body, body.contains("termsconditions.htm"));
		AppDriver.click(terms, R.id.accept_button);
		assertTrue(terms.isFinishing());
		assertEquals("1", PreferenceHelper.getString(terms, BankActivity.termsAcceptedKey, ""));
		Activity privacy = AppDriver.open(menu, "Privacy Policy");
		assertEquals("https://apps.lender.example/MWWS/privacy.html", shadowOf((android.webkit.WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void signOutFromHomeTellsTheBankAndEndsTheApp() throws Exception {
		Activity home = AppDriver.signIn("ALICE", "Alice@2024");
		AppDriver.click(home, R.id.id_logout_image);
		assertEquals("Do you want to exit?", AppDriver.dialogMessage());
		button(DialogInterface.BUTTON_POSITIVE);
		// exits() fails unless the positive button led to System.exit within 20 seconds; the stub
		// must then show ALICE signed out.
		assertTrue(exits());
		assertEquals("0", stub.BankServer.state().user("ALICE").get("signedin"));
	}

	@Test
	public void signOutFromTheHubDrawerTellsTheBankAndEndsTheApp() throws Exception {
		// The drawer's logout item is passed straight to onNavigationItemSelected rather than
		// tapped.
		MainActivity hub = (MainActivity) AppDriver.hub("JEAN", "Jean@2024", 0);
		android.support.design.widget.NavigationView nav = hub.findViewById(R.id.nav_view);
		hub.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(exits());
		assertEquals("0", stub.BankServer.state().user("JEAN").get("signedin"));
	}

	@Test
	public void idleTimeOutAsksToSignOutAndSignsOut() throws Exception {
		Intent idleLogout = new Intent("com.vstl.mwbanken.idleLogout");
		// Counting receivers before and after building and destroying a TermsAndConditions screen
		// shows that the screen unregisters its idle-logout receiver on destroy.
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(idleLogout).size();
		Robolectric.buildActivity(TermsAndConditions.class).setup().destroy();
		assertEquals("a closed screen stops listening", listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(idleLogout).size());
		// A stub timeout of "1" becomes 1000L in sessionTimeout, so the stub value is read as
		// seconds and kept as milliseconds, and the idle dialog appears well within the 20-second
		// wait.
		stub.BankServer.state().bank.put("sessiontimeout", "1");
		AppDriver.signIn("ALICE", "Alice@2024");
		assertEquals(1000L, BankActivity.sessionTimeout);
		String idle = RuntimeEnvironment.getApplication().getString(R.string.idle_logout_message);
		assertTrue(AppDriver.waitUntil(() -> idle.equals(AppDriver.dialogMessage()), 20000));
		button(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(exits());
		assertEquals("0", stub.BankServer.state().user("ALICE").get("signedin"));
	}
}
