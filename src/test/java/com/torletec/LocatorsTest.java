package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocatorsTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/** Chooses the spinner's entry showing the text once the screen has loaded it. */
	private static void choose(Activity a, int id, String text) {
		Spinner s = a.findViewById(id);
		assertTrue(AppDriver.screen(a), AppDriver.waitUntil(() -> {
			for (int i = 0; i < s.getAdapter().getCount(); i++)
				if (String.valueOf(s.getAdapter().getItem(i)).equals(text)) {
					s.setSelection(i);
					return true;
				}
			return false;
		}, 10000));
		AppDriver.waitUntil(() -> false, 300);
	}

	private static String searched(Activity a) {
		AppDriver.click(a, R.id.search_button);
		AppDriver.waitUntil(() -> a.findViewById(R.id.result_frame).isShown() || AppDriver.dialogMessage() != null && AppDriver.dialogMessage().length() > 20, 10000);
		return AppDriver.screen(a);
	}

	@Test
	public void branchLocatorListsTheBranchesOfTheChosenCity() throws Exception {
		Activity s = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Branch Locator");
		choose(s, R.id.state_spinner, "KIGALI CITY");
		choose(s, R.id.city_spinner, "KIGALI");
		String shown = searched(s);
		System.out.println(shown);
		assertTrue(shown, shown.contains("REMERA BRANCH") && shown.contains("KN 4 AVE") && shown.contains("250252000003"));
		assertFalse(shown, shown.contains("HUYE"));
	}
}
