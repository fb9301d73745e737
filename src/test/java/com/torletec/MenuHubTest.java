package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MenuHubTest.ChildFinish.class, MenuHubTest.GroupShadow.class})
public class MenuHubTest {

	/** The host's part, as on a device: a child activity's finish() goes to its group's finishFromChild
	 *  (Robolectric's Activity shadow only marks it finished). */
	@Implements(Activity.class)
	public static class ChildFinish extends HostShadows.AttachedParent {
		@Implementation
		@Override
		protected void finish() {
			Activity parent = getParent();
			if (parent != null)
				parent.finishFromChild(org.robolectric.util.ReflectionHelpers.getField(this, "realActivity"));
			else
				super.finish();
		}
	}

	/** ActivityGroups get the same shadow (not Robolectric's ActivityGroup shadow, which keeps its own current child). */
	@Implements(ActivityGroup.class)
	public static class GroupShadow extends ChildFinish {
	}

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
