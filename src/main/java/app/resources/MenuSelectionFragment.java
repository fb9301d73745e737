/*
 * Builds the main menu list from a fixed table of labels and option ids. onActivityCreated keeps
 * only the entries whose menuRightFlags flag is '1' and stores each as a map of name and id in
 * menuItems. It then gives menuItems to a MenuAdapter on a list view found in the host activity.
 * When the adapter draws a row, it shows the name and, for six fixed ids, a section heading above
 * it.
 */
package app.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static app.resources.LayoutIds.*;
import static app.resources.ResourceIds2.*;
import static app.resources.WidgetIds.*;

/**
 * Builds the menu from entries whose menuRightFlags flag is '1'. Section headings are attached to
 * chosen ids.
 */
public class MenuSelectionFragment extends android.support.v4.app.Fragment {

	/**
	 * Both lists start empty. menuItems is filled later, in onActivityCreated.
	 */
	public MenuSelectionFragment(){
		items =  new ArrayList();
		menuItems = new ArrayList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutIdA0, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Parallel to subMenuId: label i belongs to id i. Both arrays hold 58 entries, and the
		// loop runs over subMenuId.length, so the two must keep the same length and order.
		String[] subMenuStr = { getResources().getString(resourceIdD), getResources().getString(resourceIdE), getResources().getString(resourceIdF),
				getResources().getString(resourceIdG), getResources().getString(resourceIdH), getResources().getString(resourceIdLo6), getResources().getString(resourceIdLa7),
				getResources().getString(resourceIdC), getResources().getString(resourceIdA6), getResources().getString(resourceIdI), getResources().getString(resourceIdLv6),
				getResources().getString(resourceIdI6), getResources().getString(resourceIdJ6), getResources().getString(resourceIdO6), getResources().getString(resourceIdLj6),
				getResources().getString(resourceIdLf), getResources().getString(resourceIdLh6), getResources().getString(resourceIdM6), getResources().getString(resourceIdN6),
				getResources().getString(resourceIdLw0), getResources().getString(resourceIdLc), getResources().getString(resourceIdLz2), getResources().getString(resourceIdB6),
				getResources().getString(resourceIdC6), getResources().getString(resourceIdE6), getResources().getString(resourceIdLh2), getResources().getString(resourceIdD6),
				getResources().getString(resourceIdLj), getResources().getString(resourceIdT0), getResources().getString(resourceIdU0), getResources().getString(resourceIdV0),
				getResources().getString(resourceIdR0), getResources().getString(resourceIdS0), getResources().getString(resourceIdZ0), getResources().getString(resourceIdY1),
				getResources().getString(resourceIdLo), getResources().getString(resourceIdI2), getResources().getString(resourceIdJ5), getResources().getString(resourceIdJ2),
				getResources().getString(resourceIdK2), getResources().getString(resourceIdLd1), getResources().getString(resourceIdG5), getResources().getString(resourceIdK5),
				getResources().getString(resourceIdL5), getResources().getString(resourceIdLg), getResources().getString(resourceIdM5), getResources().getString(resourceIdH5),
				getResources().getString(resourceIdI5), getResources().getString(resourceIdP5), getResources().getString(resourceIdU6), getResources().getString(resourceIdX6),
				getResources().getString(resourceIdV6), getResources().getString(resourceIdW6), getResources().getString(resourceIdLc0), getResources().getString(resourceIdLq6), getResources().getString(resourceIdG0), getResources().getString(resourceIdLq0), getResources().getString(resourceIdA5)};
		// Not in ascending order, because position sets the display order. Every value must index
		// into menuRightFlags.
		int[] subMenuId = { 2, 3, 4, 5, 6, 7, 8, 9, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 88, 97, 98, 99, 101, 100, 40, 41, 42, 43, 44, 45, 46, 39, 48, 49, 50, 51, 52, 53, 65, 66, 67, 68, 69, 70, 71, 72, 77, 78, 79, 80, 81, 82, 83, 84, 85};
		String flag;
		menuItems.clear();
		for (int i = 0; i < subMenuId.length; i++) {
			// Each id is used directly as an index into menuRightFlags. The largest id, 101,
			// requires the array to hold at least 102 entries.
			flag = String.valueOf(com.torletec.BankActivity.menuRightFlags[subMenuId[i]]);
			if(flag.equalsIgnoreCase("1")){
				Map<String, Object> datum = new HashMap<String, Object>();
				datum.put("name", subMenuStr[i]);
				// The id is stored as a boxed Integer, which is why getView compares it through
				// String.valueOf.
				datum.put("id", subMenuId[i]);
				// menuItems is cleared before the loop, so running this again does not add the entries
				// a second time.
				menuItems.add(datum);
			}
		}

		listView = (ListView) getActivity().findViewById(menuListId);
		// The adapter holds the menuItems list object itself, so it shows whatever that list
		// contains when rows are drawn.
		MenuAdapter adapter = new MenuAdapter(getActivity(), menuItems);
		listView .setAdapter(adapter);
	}


	//declarations
	private ArrayList items;
	private ArrayList menuItems;
	private ListView listView;


	//Custom List Adapter for building the individual menu items for display in a list view
	private class MenuAdapter extends BaseAdapter{

		/**
		 * Points to the list passed in, which here is the fragment's menuItems.
		 */
		ArrayList items;
		android.support.v4.app.FragmentActivity context;
		LayoutInflater inflater;

		//constructor for sub menu items
		public MenuAdapter(android.support.v4.app.FragmentActivity context, ArrayList records){
			this.items = records;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns the size of the menu list
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the item found at the specified position in the menu list
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Builds the view for the menu item at the specified position
			Map datum = (HashMap) items.get(position);
			// When a row is recycled, its MenuViewHolder is taken from the view tag instead of
			// looking up the child views again.
			MenuViewHolder holder;
			if(convertView==null)
			{
				convertView = inflater.inflate(layoutIdY0, null);
				holder = new MenuViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (MenuViewHolder)convertView.getTag();
			}
			holder.title.setText((CharSequence)datum.get("name"));
			// The subtitle is hidden first so that a recycled row that once had a heading does not
			// keep it. Only the six ids below turn it back on.
			holder.subtitle.setVisibility(android.view.View.GONE);
			// Each of these ids begins a section, so its row shows a heading.
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("2")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("Account Menu");
			}
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("26")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("Transaction Menu");
			}
			// Because a heading is attached to one specific id, it disappears when that id is not
			// enabled. For example, if flag 40 is not '1', the deposits heading is not shown, even
			// when 41 to 46 and 39 are listed.
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("40")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("deposits Menu");
			}
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("48")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("Loan Advance Menu");
			}
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("65")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("Request Menu");
			}
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("77")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("User Menu");
			}
			return convertView;
		}

	}

	//View holder class for menu items
	class MenuViewHolder{
		TextView title;
		CheckBox checkBox;
		TextView subtitle;

		/**
		 * Looks up the row's child views once so getView can reuse them through the view tag.
		 */
		public MenuViewHolder(View v){
			title = (TextView)v.findViewById(titleViewId);
			checkBox = (CheckBox)v.findViewById(checkBoxId);
			subtitle = (TextView)v.findViewById(subtitleViewId);
		}
	}
}
