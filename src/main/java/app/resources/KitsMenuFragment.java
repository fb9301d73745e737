/*
 * Shows up to six sub-options and opens the activity for the one that is tapped. In
 * onActivityCreated, each option id is checked in BankActivity.menuRightFlags, and only the
 * enabled options become SimpleAdapter rows, each tagged with its id. A tap stores that row's id
 * in selectedMenuId and then calls handleMenuSelection. That method matches the id to an activity
 * and sets ListViewGroup.isRunning. The list and header views are looked up in the host activity,
 * so they must exist there by the time onActivityCreated runs.
 */
package app.resources;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torletec.ListViewGroup;
import com.torletec.kitsbuygoods;
import com.torletec.kitslinkyourphone;
import com.torletec.kitspaytoaccount;
import com.torletec.kitspaytocard;
import com.torletec.kitspaytophone;
import com.torletec.kitspayutility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static app.resources.LayoutIds.*;
import static app.resources.ResourceIds2.*;
import static app.resources.ViewIds.*;
import static app.resources.WidgetIds.*;

/**
 * Menu listing six sub-options, each shown only when its flag in BankActivity.menuRightFlags is '1'.
 */
public class KitsMenuFragment extends android.support.v4.app.Fragment {

	/**
	 * Parallel to subMenuId: entry i is the main resource id for option i, stored in the row as a
	 * decimal string.
	 */
	int[] itemIds = { resIdK, resIdLowerF0, resIdLowerD0, resIdLowerE0, resIdLowerG0, resIdLowerJ };
	/**
	 * Every option uses the same down resource id.
	 */
	int[] itemDownIds = { resIdLowerI0, resIdLowerI0, resIdLowerI0, resIdLowerI0, resIdLowerI0, resIdLowerI0 };
	/**
	 * Written by the item click listener just before handleMenuSelection reads it.
	 */
	String selectedMenuId;
	ListAdapter listAdapter;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(layoutIdA, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String subMenuStr[] = new String[6];
		// These ids are menuRightFlags indexes and also the values that handleMenuSelection matches
		// on.
		int subMenuId[] = { 90, 91, 92, 93, 94, 95};

		// Only the label of the first option depends on the account type. An accountTypeFlag of
		// "0" picks one string, and any other value picks the other.
		if(com.torletec.BankActivity.accountTypeFlag.equalsIgnoreCase("0")){
			subMenuStr[0] = ((getResources().getString(resourceIdG2)));
		}else{
			subMenuStr[0] = ((getResources().getString(resourceIdA0)));
		}

		subMenuStr[1] = ((getResources().getString(resourceIdB3)));
		subMenuStr[2] = ((getResources().getString(resourceIdLz3)));
		subMenuStr[3] = ((getResources().getString(resourceIdA3)));
		subMenuStr[4] = ((getResources().getString(resourceIdC3)));
		subMenuStr[5] = ((getResources().getString(resourceIdLt0)));


		listView = (ListView) getActivity().findViewById(listViewId);
		TextView header = (TextView) getActivity().findViewById(headerTextId);
		header.setText(com.torletec.BankActivity.headerTitle);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		String flag;
		// Disabled options are skipped, so row positions do not line up with i. For example, if
		// only flags 90 and 93 are '1', the list has two rows, with ids "90" and "93".
		for(int i = 0; i < 6; i++){
			// menuRightFlags must be longer than 95, or this read throws.
			flag = String.valueOf(com.torletec.BankActivity.menuRightFlags[subMenuId[i]]);
			if(flag.equalsIgnoreCase("1")){
				Map<String, String> datum = new HashMap<String, String>();
				datum.put("main", Integer.toString(itemIds[i]));
				datum.put("desc", subMenuStr[i]);
				datum.put("down", Integer.toString(itemDownIds[i]));
				datum.put("menuid", Integer.toString(subMenuId[i]));
				data.add(datum);
			}
		}


		// SimpleAdapter binds only as many keys as there are view ids, so "menuid" is not shown on
		// screen. It is carried in each row map so the click listener can read it back.
		String[] from = { "main", "desc", "down", "menuid" };
		int[] to = { mainTextId, descTextId, downTextId };
		listAdapter = new SimpleAdapter(getActivity(), data, layoutIdR0, from,	to);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// SimpleAdapter returns the same HashMap that was added to data, so the "menuid"
				// stored above is available here.
				HashMap map = (HashMap) (listAdapter.getItem(position));
				selectedMenuId = (String) map.get("menuid");
				handleMenuSelection();
			}
		});
	}

	/**
	 * Compares selectedMenuId with "90" to "95" and starts the matching activity. Any other value
	 * shows an "Invalid Selection" toast instead. A null selectedMenuId would throw here, but the
	 * listener always sets it first.
	 */
	void handleMenuSelection(){
				Intent intent = null;
				if(selectedMenuId.equalsIgnoreCase("90")){
					intent = new Intent(getActivity(), kitslinkyourphone.class);
					startActivity(intent);
				}else if(selectedMenuId.equalsIgnoreCase("91")){
					intent = new Intent(getActivity(), kitspaytophone.class);
					startActivity(intent);
				}else if(selectedMenuId.equalsIgnoreCase("92")){
					intent = new Intent(getActivity(), kitspaytoaccount.class);
					startActivity(intent);
				}else if(selectedMenuId.equalsIgnoreCase("93")){
					intent = new Intent(getActivity(), kitspaytocard.class);
					startActivity(intent);
				}else if(selectedMenuId.equalsIgnoreCase("94")){
					intent = new Intent(getActivity(), kitspayutility.class);
					startActivity(intent);
				}else if(selectedMenuId.equalsIgnoreCase("95")){
					intent = new Intent(getActivity(), kitsbuygoods.class);
					startActivity(intent);
				}else{
					Toast toast = Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG);
					toast.show();
				}
		// This is set after every selection, including one that only showed the invalid toast.
		ListViewGroup.isRunning = true;
	}

}
