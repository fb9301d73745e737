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
import static app.resources.StringIds.*;
import static app.resources.WidgetIds.*;

/**
 * Builds the menu from entries whose charBuffer flag is '1'. Section headings are attached to
 * chosen ids.
 */
public class MenuSelectionFragment extends c.k_2 {

	public MenuSelectionFragment(){
		// items is never filled, and the list is fed from menuItems.
		items =  new ArrayList();
		menuItems = new ArrayList();
	}

	@Override
	public View G(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(layoutIdA0, container, false);
	}

	@Override
	public void y(Bundle savedInstanceState) {
		super.y(savedInstanceState);

		// Index-aligned with subMenuId, and both arrays must have the same length and order.
		String[] subMenuStr = { l().getString(resourceIdD), l().getString(resourceIdE), l().getString(resourceIdF),
				l().getString(resourceIdG), l().getString(resourceIdH), l().getString(resourceIdLo6), l().getString(resourceIdLa7),
				l().getString(resourceIdC), l().getString(resourceIdA6), l().getString(resourceIdI), l().getString(resourceIdLv6),
				l().getString(resourceIdI6), l().getString(resourceIdJ6), l().getString(resourceIdO6), l().getString(resourceIdLj6),
				l().getString(resourceIdLf), l().getString(resourceIdLh6), l().getString(resourceIdM6), l().getString(resourceIdN6),
				l().getString(resourceIdLw0), l().getString(resourceIdLc), l().getString(resourceIdLz2), l().getString(resourceIdB6),
				l().getString(resourceIdC6), l().getString(resourceIdE6), l().getString(resourceIdLh2), l().getString(resourceIdD6),
				l().getString(resourceIdLj), l().getString(resourceIdT0), l().getString(resourceIdU0), l().getString(resourceIdV0),
				l().getString(resourceIdR0), l().getString(resourceIdS0), l().getString(resourceIdZ0), l().getString(resourceIdY1),
				l().getString(resourceIdLo), l().getString(resourceIdI2), l().getString(resourceIdJ5), l().getString(resourceIdJ2),
				l().getString(resourceIdK2), l().getString(resourceIdLd1), l().getString(resourceIdG5), l().getString(resourceIdK5),
				l().getString(resourceIdL5), l().getString(resourceIdLg), l().getString(resourceIdM5), l().getString(resourceIdH5),
				l().getString(resourceIdI5), l().getString(resourceIdP5), l().getString(resourceIdU6), l().getString(resourceIdX6),
				l().getString(resourceIdV6), l().getString(resourceIdW6), l().getString(resourceIdLc0), l().getString(resourceIdLq6), l().getString(resourceIdG0), l().getString(resourceIdLq0), l().getString(resourceIdA5)};
		// Not in ascending order, because position sets the display order. Every value must index
		// into charBuffer.
		int[] subMenuId = { 2, 3, 4, 5, 6, 7, 8, 9, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 88, 97, 98, 99, 101, 100, 40, 41, 42, 43, 44, 45, 46, 39, 48, 49, 50, 51, 52, 53, 65, 66, 67, 68, 69, 70, 71, 72, 77, 78, 79, 80, 81, 82, 83, 84, 85};
		String flag;
		for (int i = 0; i < subMenuId.length; i++) {
			flag = String.valueOf(com.torletec.BankActivity.charBuffer[subMenuId[i]]);
			if(flag.equalsIgnoreCase("1")){
				Map<String, Object> datum = new HashMap<String, Object>();
				datum.put("name", subMenuStr[i]);
				// Stored as an Integer, which is why the adapter compares through String.valueOf.
				datum.put("id", subMenuId[i]);
				// menuItems is never cleared, so running this again would add the entries a second
				// time.
				menuItems.add(datum);
			}
		}

		listView = (ListView) d().findViewById(menuListId);
		MenuAdapter adapter = new MenuAdapter(d(), menuItems);
		listView .setAdapter(adapter);
	}


	//declarations
	private ArrayList items;
	private ArrayList menuItems;
	private ListView listView;


	//Custom List Adapter for building the individual menu items for display in a list view
	private class MenuAdapter extends BaseAdapter{

		ArrayList items;
		c.l_2 context;
		LayoutInflater inflater;

		//constructor for sub menu items
		public MenuAdapter(c.l_2 context, ArrayList records){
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
			// Each of these ids begins a section, so its row shows a heading. The subtitle is
			// never hidden again, so a recycled view keeps a heading from an earlier row.
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("2")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("Account Menu");
			}
			if(String.valueOf(datum.get("id")).equalsIgnoreCase("26")){
				holder.subtitle.setVisibility(android.view.View.VISIBLE);
				holder.subtitle.setText("Transaction Menu");
			}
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
		/**
		 * Looked up but never read in this class.
		 */
		CheckBox checkBox;
		TextView subtitle;

		public MenuViewHolder(View v){
			title = (TextView)v.findViewById(titleViewId);
			checkBox = (CheckBox)v.findViewById(checkBoxId);
			subtitle = (TextView)v.findViewById(subtitleViewId);
		}
	}
}
