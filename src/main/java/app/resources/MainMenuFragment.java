/*
 * Builds the accounts main menu from twelve parallel entries (icon, label, arrow icon, ids 2 to
 * 13). It keeps only entries whose flag in BankActivity.menuRightFlags is "1", and sends a clicked
 * row to its activity by the id stored in the row. onCreateView inflates the menu layout, and
 * onActivityCreated fills the list found in the host activity. Ids 7, 8, 9 and 13 are passed
 * through MainActivity.inGroup with ListViewGroup, and after any click ListViewGroup.isRunning is
 * set to true.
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
import com.torletec.MainActivity;
import com.torletec.accsummary;
import com.torletec.balquery;
import com.torletec.chequeStatus;
import com.torletec.emailstmtregist;
import com.torletec.ministmt;
import com.torletec.openvirtualac;
import com.torletec.stmtgivenperiod;
import com.torletec.stoppayment;
import com.torletec.stoppayreversal;
import com.torletec.viewaccintinfo;
import com.torletec.viewtransactionlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainMenuFragment extends android.support.v4.app.Fragment {

	/**
	 * Id of the last clicked row, as a decimal string such as "11".
	 */
	String selectedMenuId;
	ListAdapter adapter;
	private ListView listView;
	/**
	 * Twelve row icons matching menuIds and textValues by index; several items share an icon.
	 */
	int[] mainIcons = {ViewIds.resIdLowerB, ViewIds.resIdLowerA, ViewIds.resIdLowerE, ViewIds.resIdLowerF, ViewIds.resIdLowerD
			, ViewIds.resIdLowerF, ViewIds.resIdLowerP0, ViewIds.resIdLowerE, ViewIds.resIdLowerB, ViewIds.resIdLowerF, ViewIds.resIdLowerF, ViewIds.resIdLowerF };
	/**
	 * Arrow icon per row; all twelve are the same resource.
	 */
	int[] downIcons = {ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0
			, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(LayoutIds.layoutIdLa, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Found through the activity rather than this fragment's own view, so the id must resolve
		// in the activity's view tree.
		listView = (ListView) getActivity().findViewById(ResourceIds.A);
		
		// Index i pairs with menuIds[i]: the open virtual account, enable statement, disable
		// statement and mini statement labels are entries 8 to 11, for ids 10 to 13.
		String[] textValues = {getResources().getString(ResourceIds2.resourceIdD), getResources().getString(ResourceIds2.resourceIdE),
				getResources().getString(ResourceIds2.resourceIdF),getResources().getString(ResourceIds2.resourceIdG), getResources().getString(ResourceIds2.resourceIdH),
				getResources().getString(ResourceIds2.resourceIdLo6), getResources().getString(ResourceIds2.resourceIdLa7), getResources().getString(ResourceIds2.resourceIdC), getResources().getString(ResourceIds2.openVirtualAccountLabel),
				getResources().getString(ResourceIds2.enableStatementTitle), getResources().getString(ResourceIds2.disableStatementTitle),
				getResources().getString(ResourceIds2.miniStatementLabel)};
		
		// Each id is both an index into BankActivity.menuRightFlags and the key the click listener
		// tests, so the flags array needs more than 13 entries.
		int[] menuIds = {2,3,4,5,6,7,8,9,10,11,12,13};
		
		TextView textView = (TextView) getActivity().findViewById(ResourceIds.Jh);
		textView.setText(com.torletec.BankActivity.headerText);
		
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		
		String cBuf;
		    
	    // The bound of 12 must equal the length of menuIds and the parallel arrays, or an index
	    // goes out of range.
	    for (int i=0; i<12; i++)
	    {	    	
	    	// Flag text "1" shows the row and anything else hides it. Example: with flags 3 and 4
	    	// off, ten rows remain and position 1 holds id 5.
	    	cBuf  = String.valueOf(com.torletec.BankActivity.menuRightFlags[menuIds[i]]);
	    	if (cBuf.equalsIgnoreCase("1"))
	    	{
		    	HashMap<String, String> map = new HashMap<String, String>();
		    	// Icon ids are stored as strings; SimpleAdapter parses a numeric string into a
		    	// resource id when binding to an ImageView.
		    	map.put("main", Integer.toString(mainIcons[i]));
		    	map.put("desc", textValues[i]);
		    	map.put("down", Integer.toString(downIcons[i]));
		    	// The id rides in the row map because filtered positions no longer line up with
		    	// menuIds.
		    	map.put("menuid", Integer.toString(menuIds[i]));
		    	fillMaps.add(map);
	    	}
	    }
		
		String[] from = {"main", "desc", "down", "menuid"};
		
		// Three targets for four keys, so SimpleAdapter binds "main", "desc" and "down" only;
		// "menuid" stays unbound in the map.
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
 
                // Branches match the ids in menuIds.
                if (selectedMenuId.equalsIgnoreCase("2"))
                {
	            	// The extra here is the String "0"; the e-mail branch below stores an int
	            	// under the same key.
	            	Intent accInfoIntent = new Intent(getActivity(),accsummary.class);
	            	// The account summary and the e-mail statement screens get a menu position extra.
	            	accInfoIntent.putExtra("com.vstl.mbank.menuposition","0");
	            	startActivity(accInfoIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("3"))
                {
	            	Intent balQueryIntent = new Intent(getActivity(),balquery.class);
	            	startActivity(balQueryIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("4"))
                {
	            	Intent ministmtIntent = new Intent(getActivity(),stmtgivenperiod.class);
	            	startActivity(ministmtIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("5"))
                {
	            	Intent chequeStatusIntent = new Intent(getActivity(),chequeStatus.class);
	            	startActivity(chequeStatusIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("6"))
                {
	            	Intent stopPaymentIntent = new Intent(getActivity(),stoppayment.class);
	            	startActivity(stopPaymentIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("7"))
                {
	            	Intent stopPayReversalIntent = new Intent(getActivity(),stoppayreversal.class);
	            	// These screens are wrapped by MainActivity.inGroup with ListViewGroup and the
	            	// returned intent is started, unlike ids 2 to 6 and 10, which start directly.
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup.class, stopPayReversalIntent));
                }
                else if (selectedMenuId.equalsIgnoreCase("8"))
                {
	            	Intent transctionIntent = new Intent(getActivity(),viewtransactionlist.class);
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup.class, transctionIntent));
                }
                else if (selectedMenuId.equalsIgnoreCase("9"))
                {
	            	Intent accInfoIntent = new Intent(getActivity(),viewaccintinfo.class);
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup.class, accInfoIntent));
                }
                else if (selectedMenuId.equalsIgnoreCase("10"))
                {
	            	Intent virtualAcc = new Intent(getActivity(),openvirtualac.class);
	            	startActivity(virtualAcc);
                }
                else if (selectedMenuId.equalsIgnoreCase("11") || selectedMenuId.equalsIgnoreCase("12"))
                {
	            	// Statement by e-mail: on (menu position 0) or off (1).
	            	Intent emailStatement = new Intent(getActivity(),emailstmtregist.class);
	            	// Both ids reach the same screen; equals("11") picks 0, so id 12 yields 1.
	            	emailStatement.putExtra("com.vstl.mbank.menuposition", selectedMenuId.equals("11") ? 0 : 1);
	            	startActivity(emailStatement);
                }
                else if (selectedMenuId.equalsIgnoreCase("13"))
                {
	            	Intent miniStatementIntent = new Intent(getActivity(),ministmt.class);
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup.class, miniStatementIntent));
                }
                else
                {
                	// Only reachable by an id that none of the branches above names.
                	Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
                }                
                
                // Runs after every branch, including the toast for an invalid selection.
                ListViewGroup.isRunning = true;
            }
        });
	}
}
