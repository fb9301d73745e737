package com.torletec;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README: mvn -q test -Dtest=LaunchApp): runs the manifest's launcher under Robolectric
 * against the stand-in bank server and prints each screen the app goes to. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Activity screen = AppDriver.launch();
		System.out.println(AppDriver.screen(screen));
		while ((screen = AppDriver.next(20000)) != null)
			System.out.println(AppDriver.screen(screen));
		String dialog = AppDriver.dialogMessage();
		if (dialog != null)
			System.out.println("[dialog] " + dialog);
	}
}
