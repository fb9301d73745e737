/*
 * Robolectric tests for the menu hub and the screens it opens. They check that menu entries open
 * their screens inside the expected group activity and that the tab host, built directly, has a
 * tab per granted menu. They also cover the tariff download and its view intent, the cheques the
 * debit clearing list gets from the bank, and the about list with its headings. Menus and tabs
 * must shrink when the user's rights string is changed. `lists` searches every list on a screen by
 * walking its view tree, and `tabs`/`tabChild` reach the activity inside a given tab.
 */
package com.torletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuHubTest {

	@Before
	public void seed() {
		AppDriver.prepare();
		stub.BankServer.reset();
	}

	/** A group child opened from a hub menu runs inside its ListViewGroup; its back button closes the group. */
	private static void opensInGroup(int nav, String label, Class<?> screen, Class<?> group, int back) throws Exception {
		// The child's own class and its parent group's class are both fixed. Clicking the screen's
		// back control must finish the parent group, not just the child.
		Activity child = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", nav), label);
		System.out.println(AppDriver.screen(child));
		assertEquals(screen, child.getClass());
		assertEquals(group, child.getParent().getClass());
		AppDriver.click(child, back);
		assertTrue(child.getParent().isFinishing());
	}

	/** Whether a list on the screen holds an entry showing the label. */
	private static boolean lists(Activity a, String label) {
		// Breadth-first walk from the decor view. It checks the adapter items of every list,
		// including rows scrolled out of view, and queues the children of every view group.
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(a.getWindow().getDecorView()));
		while (!views.isEmpty()) {
			View v = views.poll();
			for (int i = 0; v instanceof AbsListView && i < ((AbsListView) v).getCount(); i++)
				if (String.valueOf(((AbsListView) v).getItemAtPosition(i)).contains(label))
					return true;
			for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
				views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		return false;
	}

	/** The older tab host, which nothing in the app starts, at the given tab index. */
	private static TabHost tabs(int position) {
		// `setup()` takes the activity through its create, start and resume steps. The extra
		// selects the tab that is current on opening.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), tabmenu.class).putExtra("com.vstl.mbank.menuposition", position);
		return ((TabActivity) Robolectric.buildActivity(tabmenu.class, intent).setup().get()).getTabHost();
	}

	private static Activity tabChild(TabHost host, String tag) {
		host.setCurrentTabByTag(tag);
		// The host's context is the tab activity, itself an `ActivityGroup`. Its local activity
		// manager holds each tab's group under the tab tag, and the group's current activity is
		// what the tab shows.
		return ((ActivityGroup) ((ActivityGroup) host.getContext()).getLocalActivityManager().getActivity(tag)).getCurrentActivity();
	}

	@Test
	public void hubMenusOpenGroupChildrenInsideTheirGroup() throws Exception {
		opensInGroup(R.id.nav_form_services, "Generate MMID", createmmid.class, ListViewGroup1.class, R.id.back_button);
		opensInGroup(R.id.nav_requests, "Join Savings Group", joinsavegrp.class, ListViewGroup6.class, R.id.img_back);
		opensInGroup(0, "Stop Payment Reversal", stoppayreversal.class, ListViewGroup.class, R.id.back_button);
	}

	@Test
	public void tabHostHasATabPerGrantedMenuAndOtherServicesOpenInTheirGroup() throws Exception {
		// The tab count depends on the signed-in user's rights, so sign-in has to come before the
		// host is built.
		AppDriver.signIn("ALICE", "Alice@2024");
		TabHost host = tabs(5);
		assertEquals(10, host.getTabWidget().getTabCount());
		// The index passed in becomes the current tab, whose tag is the same number as text.
		assertEquals("5", host.getCurrentTabTag());
		Activity other = tabChild(host, "5");
		System.out.println(AppDriver.screen(other));
		assertEquals(othmenu.class, other.getClass());
		assertEquals(12, ((ListView) other.findViewById(android.R.id.list)).getCount());
		assertTrue(AppDriver.pick(other, "Card Lost"));
		// Picking an entry replaces the current activity of the same group rather than opening a
		// new window.
		assertEquals(cardlost.class, ((ActivityGroup) other.getParent()).getCurrentActivity().getClass());
		assertTrue(lists(tabChild(host, "1"), "Balance Enquiry"));
	}

	@Test
	public void atmMenuDownloadsTheTariffAndOpensIt() throws Exception {
		Activity atm = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Tariff and ATM Map");
		assertEquals(ListViewGroup5.class, atm.getParent().getClass());
		assertTrue(AppDriver.pick(atm, "Tariff"));
		// A one-element array lets the lambda keep the intent it polls. `getNextStartedActivity`
		// removes each intent it returns, so the first one started after the pick is the one
		// checked.
		Intent[] view = new Intent[1];
		assertTrue(AppDriver.waitUntil(() -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/pdf", view[0].getType());
		File pdf = new File(view[0].getData().getPath());
		assertEquals("tariff.pdf", pdf.getName());
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void debitClearingListsTheCustomersChequesFromTheBank() throws Exception {
		// Adds a clearing cheque for the savings account to the seeded cheques.
		Map<String, String> cheque = new HashMap<>(Map.of("acno", "100110000001", "no", "318", "status", "CLEARING", "amount", "4500.00", "date", "0", "payee", "NYAMATA STORES"));
		stub.BankServer.state().records("cheque").add(cheque);
		Activity home = AppDriver.signIn("ALICE", "Alice@2024");
		AppDriver.click(home, R.id.id_menu_layout6);
		Activity hub = AppDriver.next(5000);
		ListView list = hub.findViewById(R.id.debit_clearing_list);
		// Two entries are expected: the seeded cheque 205 and the one added above. Cheque 123 must
		// not be listed.
		assertTrue(AppDriver.waitUntil(() -> list.getCount() == 2, 20000));
		System.out.println(AppDriver.screen(hub));
		assertTrue(lists(hub, "CHQNO=205") && lists(hub, "CHQNO=318") && lists(hub, "NYAMATA STORES"));
		assertFalse(lists(hub, "CHQNO=123"));
	}

	@Test
	public void aboutListsWhatTheRightsIncludeUnderSectionHeadings() throws Exception {
		Activity hub = AppDriver.hub("ALICE", "Alice@2024", R.id.nav_about);
		ListView list = hub.findViewById(R.id.menu_list_id);
		// The 58 rows include the section headings.
		assertEquals(58, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Account Menu", ((TextView) first.findViewById(R.id.subtitle_view_id)).getText().toString());
		// Passing the heading row back as the recycled view means the adapter must hide the
		// subtitle again when it turns a heading row into an entry row.
		View next = list.getAdapter().getView(1, first, list);
		assertEquals("Balance Enquiry", ((TextView) next.findViewById(R.id.title_view_id)).getText().toString());
		assertEquals(View.GONE, next.findViewById(R.id.subtitle_view_id).getVisibility());
		assertTrue(lists(hub, "Contact Us") && lists(hub, "Deposit Account Information"));
	}

	@Test
	public void contactUsShowsTheBanksDetails() throws Exception {
		Activity contact = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Contact Us");
		assertTrue(AppDriver.screen(contact).contains("Customer care"));
	}

	@Test
	public void otherServicesOpenFromTheSettingsMenuInTheirGroup() throws Exception {
		Activity other = AppDriver.open(AppDriver.hub("ALICE", "Alice@2024", R.id.nav_pash), "Other Services");
		assertEquals(othmenu.class, other.getClass());
		assertEquals(ListViewGroup4.class, other.getParent().getClass());
	}

	@Test
	public void menusListOnlyWhatTheUsersRightsAllow() throws Exception {
		StringBuilder rights = new StringBuilder(stub.BankServer.state().user("JEAN").rights());
		// Sets the eighth character of this user's rights to 0. The assertions below then expect
		// stop-payment reversal, the deposit menu and most tabs to disappear.
		stub.BankServer.state().user("JEAN").set("rights", rights.replace(7, 8, "0"));
		Activity hub = AppDriver.hub("JEAN", "Jean@2024", 0);
		assertTrue(lists(hub, "Balance Enquiry"));
		assertFalse(lists(hub, "Stop Payment Reversal"));
		Menu nav = ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu();
		assertTrue(nav.findItem(R.id.nav_form_services).isVisible());
		assertFalse(nav.findItem(R.id.nav_deposit).isVisible());
		// These four items stay visible whatever the rights.
		for (int always : new int[] { R.id.nav_about, R.id.nav_languages, R.id.nav_logout, R.id.nav_close })
			assertTrue(nav.findItem(always).isVisible());
		// The tab host built after this user's sign-in has only 3 tabs, against 10 for the first
		// user.
		assertEquals(3, tabs(0).getTabWidget().getTabCount());
	}
}
