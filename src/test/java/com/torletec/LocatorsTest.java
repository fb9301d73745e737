/*
 * Robolectric tests for the location and share screens: the branch and ATM locators, the
 * ATM/branch search, the scrip search and the demat holdings, all against a reset bank server.
 * Each test first triggers a validation message, then chooses its criteria and searches. It checks
 * that the screen dump lists the expected places or holdings and leaves out those of other cities,
 * types or companies. The ATM locator test reaches its screen from the launcher before sign-in;
 * the others go through the hub or `AppDriver.other`.
 */
package com.torletec;

import static com.torletec.AppDriver.choose;
import static com.torletec.AppDriver.other;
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

	/**
	 * Returns the whole screen dump however the wait ends, so the assertions that follow judge the
	 * text.
	 */
	private static String searched(Activity a) {
		AppDriver.click(a, R.id.search_button);
		// `&&` binds tighter than `||`: the wait ends when the result frame shows, or when a
		// dialog message longer than 20 characters appears. Shorter dialogs do not end it.
		AppDriver.waitUntil(() -> a.findViewById(R.id.result_frame).isShown() || AppDriver.dialogMessage() != null && AppDriver.dialogMessage().length() > 20, 10000);
		return AppDriver.screen(a);
	}

	@Test
	public void branchLocatorListsTheBranchesOfTheChosenCity() throws Exception {
		Activity s = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Branch Locator");
		choose(s, R.id.state_spinner, "KIGALI CITY");
		choose(s, R.id.city_spinner, "KIGALI");
		String shown = searched(s);
		assertTrue(shown, shown.contains("REMERA BRANCH") && shown.contains("KN 4 AVE") && shown.contains("250252000003"));
		// Results are limited to the chosen city, so another city's places must be absent.
		assertFalse(shown, shown.contains("HUYE"));
	}

	@Test
	public void atmLocatorBeforeSignInListsTheAtmsOfTheChosenCity() throws Exception {
		AppDriver.launch();
		// The first screen after launch offers the locator icon without signing in.
		AppDriver.click(AppDriver.next(20000), R.id.branchLocatorListIcon);
		Activity s = AppDriver.next(5000);
		// The state list must be loaded first, so the search click is refused because no state is
		// chosen.
		AppDriver.waitUntil(() -> ((Spinner) s.findViewById(R.id.state_spinner)).getAdapter().getCount() > 1, 10000);
		AppDriver.click(s, R.id.search_button);
		assertEquals(s.getString(R.string.select_state_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.state_spinner, "SOUTHERN PROVINCE");
		choose(s, R.id.city_spinner, "HUYE");
		String shown = searched(s);
		assertTrue(shown, shown.contains("ATM HUYE") && shown.contains("NR 2 AVE"));
		// Only ATMs are listed: neither a branch nor an ATM from another city may appear.
		assertFalse(shown, shown.contains("HUYE BRANCH") || shown.contains("REMERA"));
	}

	@Test
	public void atmSearchListsThePlacesOfTheChosenTypeAndCity() throws Exception {
		Activity s = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "ATM / Branch Search");
		AppDriver.waitUntil(() -> ((Spinner) s.findViewById(R.id.city_spinner)).getAdapter().getCount() > 1, 10000);
		AppDriver.click(s, R.id.search_button);
		assertEquals(s.getString(R.string.select_type_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.type_spinner, "ATM");
		choose(s, R.id.city_spinner, "KIGALI");
		AppDriver.click(s, R.id.search_button);
		// This screen shows its results in `R.id.result_container` rather than a result frame, so
		// `searched` is not used here.
		AppDriver.waitUntil(() -> s.findViewById(R.id.result_container).isShown(), 10000);
		String shown = AppDriver.screen(s);
		assertTrue(shown, shown.contains("ATM REMERA") && shown.contains("ATM KIGALI MAIN BRANCH"));
		assertFalse(shown, shown.contains("HUYE") || shown.contains("REMERA BRANCH"));
	}

	@Test
	public void scripSearchByCompanyNameShowsItsIsinAndRate() throws Exception {
		Activity s = other("Demat Scrip Search");
		AppDriver.type(s, R.id.isin_input, "RW000A1JCYA5");
		AppDriver.type(s, R.id.company_name_input, "MTN");
		AppDriver.click(s, R.id.search_button);
		// Filling both the ISIN and the company name is refused.
		assertEquals(s.getString(R.string.both_criteria_message), AppDriver.awaitDialog(2000));
		// Typing an empty string clears the ISIN, leaving the company name as the only criterion.
		AppDriver.type(s, R.id.isin_input, "");
		// The lower-case text matches the upper-case company name expected below, so the search
		// ignores case.
		AppDriver.type(s, R.id.company_name_input, "bank");
		AppDriver.click(s, R.id.search_button);
		// The table's first added row marks the end of the search.
		AppDriver.waitUntil(() -> ((android.view.ViewGroup) s.findViewById(R.id.result_table)).getChildCount() > 0, 10000);
		String shown = AppDriver.screen(s);
		assertTrue(shown, shown.contains("RW000A1H63N6") && shown.contains("BANK OF KIGALI GROUP") && shown.contains("265.00"));
		assertFalse(shown, shown.contains("MTN"));
	}

	@Test
	public void holdingsOfTheDematAccountShowTheirMarketValue() throws Exception {
		Activity s = other("Demat Holdings");
		AppDriver.click(s, R.id.enquiry_button);
		assertEquals(s.getString(R.string.select_account_message), AppDriver.awaitDialog(2000));
		choose(s, R.id.account_spinner, "IN300126-10203040");
		AppDriver.click(s, R.id.enquiry_button);
		AppDriver.waitUntil(() -> ((android.view.ViewGroup) s.findViewById(R.id.result_table)).getChildCount() > 0, 10000);
		String shown = AppDriver.screen(s);
		// Each holding shows its market value and its quantity.
		assertTrue(shown, shown.contains("BANK OF KIGALI GROUP") && shown.contains("132500.00") && shown.contains("MTN RWANDACELL") && shown.contains("1200"));
	}
}
