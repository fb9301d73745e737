/*
 * Signs in through the app driver and checks the screen reached. A right password leads to home
 * with the session fields set, and a wrong one leaves the sign-in screen showing the bank's
 * message.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	@Test
	public void rightPasswordOpensHomeWithSessionValues() throws Exception {
		Activity home = AppDriver.signIn("ALICE", "Alice@2024");
		System.out.println(AppDriver.screen(home));
		assertEquals(index.class, home.getClass());
		assertEquals("1001", BankActivity.customerId);
		// menuRightFlags holds chars, so the flag is compared as '1', not as the string "1".
		assertEquals('1', BankActivity.menuRightFlags[2]);
	}

	@Test
	public void wrongPasswordIsRefusedWithTheBanksMessage() throws Exception {
		Activity screen = AppDriver.signIn("ALICE", "wrong");
		assertEquals(login.class, screen.getClass());
		String shown = ((TextView) screen.findViewById(R.id.certificate_error)).getText().toString();
		assertEquals("INVALID USER ID OR PASSWORD", shown);
		// BACK asks before it leaves, and leaves only on "Yes"
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The up event completes the press begun above; after it the exit question is showing but
		// the activity is not finishing.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to exit?", AppDriver.dialogMessage());
		assertFalse(screen.isFinishing());
	}
}
