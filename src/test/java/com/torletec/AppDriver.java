package com.torletec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: starts the stand-in bank server, drives the app from its launcher and reads its screens. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the stand-in server (once per JVM) and grants what a user grants on the device. */
	public static Application prepare() {
		stub.Harness.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.USE_BIOMETRIC,
				Manifest.permission.USE_FINGERPRINT, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
		// The host's part: Robolectric's ActivityThread has no system context, which the framework's
		// LocalActivityManager (the app's ActivityGroup tab hosts) needs to start a child activity.
		Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(app.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
		if (ReflectionHelpers.getField(thread, "mSystemContext") == null)
			ReflectionHelpers.setField(thread, "mSystemContext", app.getBaseContext());
		return app;
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = prepare();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, main).setup().get();
	}

	/** Idles the main looper until the condition holds or the time runs out; returns the condition. */
	public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		// counted in tries: the sandbox's clock is the paused looper's, which stands still here
		for (long tries = timeoutMs / 20; ; tries--) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			if (tries <= 0)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** An SMS-DELIVER PDU (3GPP 23.040) from the number, its text in UCS-2. */
	public static byte[] smsPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.length() % 2 == 0 ? from : from + "F";
		pdu.writeBytes(new byte[] { 0, 4, (byte) from.length(), (byte) 0x91 });
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.writeBytes(new byte[] { 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) text.length });
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}

	/** Waits for the next activity the app starts and brings it up with its intent; null when none starts. */
	public static Activity next(long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
		if (started[0] == null)
			return null;
		try {
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The message of the dialog on top, or null. */
	public static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		if (d instanceof AlertDialog) {
			CharSequence m = shadowOf((AlertDialog) d).getMessage();
			return m == null ? "" : m.toString();
		}
		return d.getClass().getSimpleName();
	}

	/** Waits until a dialog with a message shows; returns it or null. */
	public static String awaitDialog(long timeoutMs) {
		String[] m = new String[1];
		waitUntil(() -> (m[0] = dialogMessage()) != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), timeoutMs);
		return m[0];
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** True while a progress dialog of the screen (or of its group) shows: on a device it keeps the user's taps
	 *  off the screen under it. */
	public static boolean busy(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof android.app.ProgressDialog && d.isShowing() && (d.getOwnerActivity() == a || (a.getParent() != null && d.getOwnerActivity() == a.getParent())))
				return true;
		return false;
	}

	/** Taps the view once no progress dialog covers the screen. */
	public static void click(Activity a, int id) {
		waitUntil(() -> !busy(a), 20000);
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Signs in through the app's own sign-in screens; returns the screen the app opens after them (or the
	 *  sign-in screen itself when the bank refuses). */
	public static Activity signIn(String user, String password) throws ClassNotFoundException {
		launch();
		Activity loginActivity = next(20000);
		type(loginActivity, R.id.userIdField, user);
		click(loginActivity, R.id.passwordLoginButton);
		Activity passwordScreen = next(20000);
		type(passwordScreen, R.id.user_name, user);
		type(passwordScreen, R.id.password, password);
		click(passwordScreen, R.id.login_button);
		Activity after = next(20000);
		return after == null ? passwordScreen : after;
	}

	/** Signs in and opens the menu hub (MainActivity) from the first home tile; a drawer item other than 0 is
	 *  then chosen the way a tap on it does. */
	public static Activity hub(String user, String password, int navItemId) throws ClassNotFoundException {
		return hub(signIn(user, password), navItemId);
	}

	/** Opens the menu hub from the home screen's first tile, as {@link #hub(String, String, int)} does. */
	public static Activity hub(Activity home, int navItemId) {
		click(home, R.id.id_menu_layout0);
		Activity hub = next(5000);
		if (navItemId != 0) {
			android.support.design.widget.NavigationView nav = hub.findViewById(R.id.nav_view);
			((MainActivity) hub).onNavigationItemSelected(nav.getMenu().findItem(navItemId));
			ShadowLooper.idleMainLooper();
		}
		return hub;
	}

	/** Empties the session lists that a sign-in fills and the screens read, as a new start of the app has them. */
	public static void newSession() {
		for (java.util.List<String> list : java.util.Arrays.asList(BankActivity.operativeAccounts, BankActivity.operativeCurrencies,
				BankActivity.savingsAccounts, BankActivity.savingsCurrencies, BankActivity.depositAccounts,
				BankActivity.depositCurrencies, BankActivity.beneficiaryNames))
			list.clear();
		BankActivity.GRPACNO = BankActivity.dpId = BankActivity.clientId = "";
	}

	/** Fails unless the session lists hold ALICE's accounts (operative, deposits, loan), her beneficiary JEAN,
	 *  her account numbers and her demat account, as the screens read them. */
	public static void assertAliceSession() {
		java.util.List<String> operative = BankActivity.operativeAccounts, deposits = BankActivity.savingsAccounts, loans = BankActivity.depositAccounts;
		org.junit.Assert.assertTrue(operative.toString(), operative.containsAll(java.util.Arrays.asList("100110000001", "100120000002", "100110000003")));
		org.junit.Assert.assertEquals(java.util.Arrays.asList("100150000004", "100150000007"), deposits.subList(1, deposits.size()));
		org.junit.Assert.assertEquals(java.util.Arrays.asList("100160000005"), loans.subList(1, loans.size()));
		org.junit.Assert.assertEquals(operative.size(), BankActivity.operativeCurrencies.size());
		org.junit.Assert.assertEquals(deposits.size(), BankActivity.savingsCurrencies.size());
		org.junit.Assert.assertEquals(loans.size(), BankActivity.depositCurrencies.size());
		org.junit.Assert.assertTrue(BankActivity.beneficiaryNames.toString(), BankActivity.beneficiaryNames.stream().anyMatch(n -> n.startsWith("JEAN")));
		org.junit.Assert.assertTrue(BankActivity.GRPACNO, BankActivity.GRPACNO.contains("100160000005"));
		org.junit.Assert.assertFalse(BankActivity.dpId.isEmpty());
	}

	/** Picks the menu entry showing the label and returns the screen it opens. */
	public static Activity open(Activity menu, String label) {
		if (!pick(menu, label))
			throw new AssertionError("no menu entry '" + label + "' in\n" + screen(menu));
		Activity opened = next(5000);
		return opened instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) opened).getCurrentActivity() : opened;
	}

	/** Chooses the spinner's entry showing the text once the screen has loaded it. */
	public static void choose(Activity a, int id, String text) {
		Spinner s = a.findViewById(id);
		if (!waitUntil(() -> {
			for (int i = 0; i < s.getAdapter().getCount(); i++)
				if (String.valueOf(s.getAdapter().getItem(i)).equals(text)) {
					s.setSelection(i, false); // Robolectric fires the listener a second time for setSelection(int)
					return true;
				}
			return false;
		}, 10000))
			throw new AssertionError(screen(a));
		waitUntil(() -> false, 300);
	}

	/** Other services (othmenu) in its group, as the older tab host, which nothing in the app starts, opens it. */
	public static Activity other(String label) throws Exception {
		signIn("ALICE", "Alice@2024");
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), tabmenu.class).putExtra("com.vstl.mbank.menuposition", 6);
		android.widget.TabHost host = ((android.app.TabActivity) Robolectric.buildActivity(tabmenu.class, tab).setup().get()).getTabHost();
		host.setCurrentTabByTag("5");
		android.app.ActivityGroup group = (android.app.ActivityGroup) ((android.app.ActivityGroup) host.getContext()).getLocalActivityManager().getActivity("5");
		if (!pick(group.getCurrentActivity(), label))
			throw new AssertionError("no menu entry '" + label + "' in\n" + screen(group.getCurrentActivity()));
		return group.getCurrentActivity();
	}

	/** Clicks the entry of the screen's list whose row shows the given text; false when no row shows it. */
	public static boolean pick(Activity a, String label) {
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
		views.add(a.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v instanceof android.widget.AbsListView) {
				android.widget.AbsListView list = (android.widget.AbsListView) v;
				for (int i = 0; i < list.getCount(); i++) {
					if (String.valueOf(list.getItemAtPosition(i)).contains(label)) {
						list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
						ShadowLooper.idleMainLooper();
						return true;
					}
				}
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					views.add(((ViewGroup) v).getChildAt(i));
			}
		}
		return false;
	}

	/** The screen as text: each view with an id or a text, indented by depth. */
	public static String screen(Activity a) {
		StringBuilder out = new StringBuilder("== " + a.getClass().getName() + "\n");
		dump(a.getWindow().getDecorView(), 0, out);
		String dialog = dialogMessage();
		if (dialog != null)
			out.append("  [dialog] ").append(dialog).append('\n');
		return out.toString();
	}

	private static void dump(View v, int depth, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
		String text = null;
		if (v instanceof EditText)
			text = "[" + ((EditText) v).getText() + "]";
		else if (v instanceof TextView)
			text = "'" + ((TextView) v).getText() + "'";
		else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null)
			text = "<" + ((Spinner) v).getSelectedItem() + ">";
		if (name != null || (text != null && text.length() > 2))
			out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(name == null ? "" : " " + name)
					.append(text == null ? "" : " " + text).append(v instanceof Button ? " (button)" : "").append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), depth + 1, out);
	}
}
