/*
 * Builds the deposit menu as a list from eleven parallel entries (icon, label, arrow icon, menu
 * id). It keeps only the entries whose flag in BankActivity.menuRightFlags is "1". onCreateView
 * inflates the menu layout; onActivityCreated then finds the list and header in the host activity,
 * fills a SimpleAdapter and installs the click listener. A click reads the stored menu id back
 * from its row and starts the matching activity; ids 140 to 142 are first passed through
 * MainActivity.inGroup with ListViewGroup2.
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

import com.torletec.Form15hg;
import com.torletec.ListViewGroup2;
import com.torletec.MainActivity;
import com.torletec.R;
import com.torletec.depositaccountinformation;
import com.torletec.depositcalculator;
import com.torletec.depositreplenishment;
import com.torletec.depositstatus;
import com.torletec.fdsummary;
import com.torletec.fdtaxquery;
import com.torletec.getratelist;
import com.torletec.newdeposit;
import com.torletec.opennewdeposit;
import com.torletec.rdsummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepositMenuFragment extends android.support.v4.app.Fragment {

	/**
	 * Menu id of the last clicked row, kept as its decimal string, e.g. "96".
	 */
	String selectedMenuId;
	ListAdapter adapter;
	private ListView listView;
	/**
	 * Row icons; index i belongs to menuIds[i] and textValues[i] in onActivityCreated, so a new
	 * menu item needs an entry at the same position in all four arrays.
	 */
	int[] mainIcons = {ViewIds.resIdLowerX , ViewIds.resIdLowerZ, ViewIds.resIdA, ViewIds.resIdLowerW
			, ViewIds.resIdH, ViewIds.resIdLowerZ, ViewIds.resIdLowerY, ViewIds.resIdF, ViewIds.resIdLowerW, ViewIds.resIdH, ViewIds.resIdLowerZ };
	/**
	 * Second icon for each row; all eleven entries are the same resource.
	 */
	int[] downIcons = {ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0
			, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0 };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(LayoutIds.layoutIdLa, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The views are looked up through the activity, not through this fragment's own view, so
		// the ids must resolve in the activity's view tree.
		listView = (ListView) getActivity().findViewById(ResourceIds.A);
	
		// Labels follow the order of menuIds: entries 8 to 10 are the replenishment, tax query and
		// new deposit texts for ids 140, 141 and 142.
		String[] textValues = {getResources().getString(ResourceIds2.resourceIdLj), getResources().getString(ResourceIds2.resourceIdT0),
				getResources().getString(ResourceIds2.resourceIdU0),getResources().getString(ResourceIds2.resourceIdV0), getResources().getString(ResourceIds2.resourceIdR0),
				getResources().getString(ResourceIds2.resourceIdS0), getResources().getString(ResourceIds2.resourceIdZ0), getResources().getString(ResourceIds2.resourceIdY1),
				getResources().getString(R.string.deposits_replenishment_menu), getResources().getString(R.string.deposits_tax_query_menu), getResources().getString(R.string.deposits_new_deposit_menu)};
		
		// Ids are buffer indexes and click ids; the buffer needs more than 142 entries for the last
		// one.
		int[] menuIds = {40,41,42,43,44,45,46,96,140,141,142};
		// Each menu fragment writes the same shared BankActivity.headerText into the header.
		TextView textView = (TextView) getActivity().findViewById(ResourceIds.Jh);
		textView.setText(com.torletec.BankActivity.headerText);
		
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		
		String cBuf;
		    
	    // The bound of 11 must equal the length of menuIds and the parallel arrays.
	    for (int i=0; i<11; i++)
	    {	    	
	    	// The flag is turned into text and compared with "1"; any other value hides the row.
	    	// Example: if the flag at index 41 is not "1", ten rows remain and position 1 holds id
	    	// 42.
	    	cBuf  = String.valueOf(com.torletec.BankActivity.menuRightFlags[menuIds[i]]);
	    	if (cBuf.equalsIgnoreCase("1"))
	    	{
		    	HashMap<String, String> map = new HashMap<String, String>();
		    	// Icon ids are stored as strings; when the target is an ImageView, SimpleAdapter
		    	// parses a numeric string back into a resource id.
		    	map.put("main", Integer.toString(mainIcons[i]));
		    	map.put("desc", textValues[i]);
		    	map.put("down", Integer.toString(downIcons[i]));
		    	// The id travels with the row because hidden rows shift positions, so a click
		    	// position cannot index menuIds.
		    	map.put("menuid", Integer.toString(menuIds[i]));
		    	fillMaps.add(map);
	    	}
	    }
		
		String[] from = {"main", "desc", "down", "menuid"};
		
		// With three target views for four keys, SimpleAdapter binds only "main", "desc" and
		// "down"; "menuid" is shown nowhere and is read back only from the row map.
		int[] to = {ResourceIds.S7, ResourceIds.Cc, ResourceIds.T7};

		adapter = new SimpleAdapter(getActivity(), fillMaps, LayoutIds.layoutIdR0, from, to);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {           
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
            	// Gets the data row from the adapter
                HashMap<String, String> item = (HashMap<String, String>)adapter.getItem(position);

                // Gets the menu id of the selected row
                selectedMenuId = item.get("menuid");
 
                // Branches compare the string form of the id, and each must match an entry of
                // menuIds, or the row falls through to the toast.
                if(selectedMenuId.equalsIgnoreCase("40"))
                {
	            	Intent depositInfoIntent = new Intent(getActivity(), depositaccountinformation.class);
	            	startActivity(depositInfoIntent);
                }
                else if(selectedMenuId.equalsIgnoreCase("41"))
                {
	            	Intent fdSummary = new Intent(getActivity(), fdsummary.class);
	            	startActivity(fdSummary);
                }
                else if(selectedMenuId.equalsIgnoreCase("42"))
                {
	            	Intent rdSummary = new Intent(getActivity(), rdsummary.class);
	            	startActivity(rdSummary);
                }
                else if (selectedMenuId.equalsIgnoreCase("43"))
                {
	            	Intent depositStatusIntent = new Intent(getActivity(), depositstatus.class);
	            	startActivity(depositStatusIntent);
                }
                else if(selectedMenuId.equalsIgnoreCase("44"))
                {
	            	Intent getRateListIntent = new Intent(getActivity(), getratelist.class);
	            	startActivity(getRateListIntent);
                }
                else if(selectedMenuId.equalsIgnoreCase("45"))
                {
	            	Intent openNewDepositIntent = new Intent(getActivity(), opennewdeposit.class);
	            	startActivity(openNewDepositIntent);
                }
                else if(selectedMenuId.equalsIgnoreCase("46"))
                {
	            	Intent depositCalculatorIntent = new Intent(getActivity(), depositcalculator.class);
	            	startActivity(depositCalculatorIntent);
                }
                else if(selectedMenuId.equalsIgnoreCase("96"))
                {
	            	Intent form15hgIntent = new Intent(getActivity(), Form15hg.class);
	            	startActivity(form15hgIntent);
                }
                else if(selectedMenuId.equalsIgnoreCase("140"))
                {
	            	Intent replenishmentIntent = new Intent(getActivity(), depositreplenishment.class);
	            	// Unlike ids 40 to 96, the last three items hand their intent to
	            	// MainActivity.inGroup with ListViewGroup2 and start what it returns.
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup2.class, replenishmentIntent));
                }
                else if(selectedMenuId.equalsIgnoreCase("141"))
                {
	            	Intent fdTaxQueryIntent = new Intent(getActivity(), fdtaxquery.class);
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup2.class, fdTaxQueryIntent));
                }
                else if(selectedMenuId.equalsIgnoreCase("142"))
                {
	            	Intent newDepositIntent = new Intent(getActivity(), newdeposit.class);
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup2.class, newDepositIntent));
                }
                else
                {
                	// Reached only by an id that no branch above names.
                	Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
                }
            }
        });
	}
}
