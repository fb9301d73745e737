package com.torletec;

import android.app.Activity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Explore5Test {
	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	@Test
	public void look() throws Exception {
		String which = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/w5-screens.txt"))).trim();
		for (String label : which.split(",")) {
			Activity hub = AppDriver.hub("ALICE", "Alice@2024", R.id.nav_form_services);
			if (label.equals("MENU")) { System.out.println(AppDriver.screen(hub)); continue; }
			try {
				Activity a = AppDriver.open(hub, label);
				AppDriver.waitUntil(() -> false, 3000);
				System.out.println(a == null ? "null for " + label : AppDriver.screen(a));
			} catch (Throwable t) {
				System.out.println("FAILED " + label + ": " + t);
				t.printStackTrace(System.out);
			}
		}
	}
}
