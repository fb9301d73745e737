package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuHubTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/** A group child opened from a hub menu runs inside its ListViewGroup; its back button closes the group. */
	private static void opensInGroup(int nav, String label, Class<?> screen, Class<?> group, int back) throws Exception {
		Activity child = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", nav), label);
		System.out.println(AppDriver.screen(child));
		assertEquals(screen, child.getClass());
		assertEquals(group, child.getParent().getClass());
		AppDriver.click(child, back);
		assertTrue(child.getParent().isFinishing());
	}

	@Test
	public void hubMenusOpenGroupChildrenInsideTheirGroup() throws Exception {
		opensInGroup(R.id.nav_form_services, "Generate MMID", createmmid.class, ListViewGroup1.class, R.id.back_button);
		opensInGroup(R.id.nav_requests, "Join Savings Group", joinsavegrp.class, ListViewGroup6.class, R.id.img_back);
		opensInGroup(0, "Stop Payment Reversal", stoppayreversal.class, ListViewGroup.class, R.id.back_button);
	}
}
