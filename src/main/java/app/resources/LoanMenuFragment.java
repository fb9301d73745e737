/*
 * Builds the loan menu from seven parallel entries, showing only those whose flag in
 * BankActivity.menuRightFlags is "1", and starts the matching loan activity when a row is clicked.
 * onCreateView inflates the shared menu layout; onActivityCreated then finds the list and header
 * in the host activity, fills a SimpleAdapter and sets the click listener. Id 143 goes through
 * MainActivity.inGroup with ListViewGroup3, while the others start directly. As a ResultCallback
 * it opens a downloaded file with BankActivity.openPdf.
 */
package app.resources;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.torletec.ListViewGroup3;
import com.torletec.MainActivity;
import com.torletec.R;
import com.torletec.loanaccountinformation;
import com.torletec.loancalulator;
import com.torletec.loanformdownload;
import com.torletec.loaninterestratelist;
import com.torletec.loanrepayment;
import com.torletec.loanrequest;
import com.torletec.loanrequestnew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoanMenuFragment extends android.support.v4.app.Fragment implements ResultCallback {

	/**
	 * Id of the last clicked row, as a decimal string.
	 */
	String selectedMenuId;
	ListAdapter adapter;
	private ListView listView;
	
	/**
	 * Seven entries here; icons, texts and menuIds must stay the same length and order.
	 */
	int[] mainIcons = {ViewIds.resIdO, ViewIds.resIdP, ViewIds.resIdM, ViewIds.resIdN, ViewIds.resIdL
			, ViewIds.resIdC, ViewIds.resIdM};
	/**
	 * One arrow icon per row, the same resource for all seven.
	 */
	int[] downIcons = {ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0
			, ViewIds.resIdLowerI0, ViewIds.resIdLowerI0};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(LayoutIds.layoutIdLa, container, false);
	}
	
	/**
	 * DownloadFileTask calls this only on success, passing 0 and the saved file path, which is
	 * then opened as a PDF.
	 */
	@Override
	public void onResult(Integer resultCode, String filePath){
		if(resultCode == 0){
			com.torletec.BankActivity.openPdf(filePath);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Found through the activity rather than this fragment's own view, so ResourceIds.A and Jh
		// must resolve in the activity's view tree.
		listView = (ListView) getActivity().findViewById(ResourceIds.A);
	
		// Label i pairs with menuIds[i]; the last, the loan application text, belongs to id 143.
		String[] textValues = {getResources().getString(ResourceIds2.resourceIdLo), getResources().getString(ResourceIds2.resourceIdI2),
				getResources().getString(ResourceIds2.resourceIdJ5),getResources().getString(ResourceIds2.resourceIdJ2), getResources().getString(ResourceIds2.resourceIdK2),
				getResources().getString(ResourceIds2.resourceIdLd1), getResources().getString(R.string.loans_application_menu)};
		
		// Ids are buffer indexes and click ids; the buffer needs more than 143 entries.
		int[] menuIds = {48,49,50,51,52,53,143};
		
		TextView textView = (TextView) getActivity().findViewById(ResourceIds.Jh);
		textView.setText(com.torletec.BankActivity.headerText);
		
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		
		String cBuf;
		    
	    // The bound of 7 must equal the length of menuIds and the parallel arrays.
	    for (int i=0; i<7; i++)
	    {	    	
	    	// A row is shown only when the flag's string form is "1". Example: with flag 50 off,
	    	// six rows remain and position 2 holds id 51, which is why clicks use the stored id
	    	// rather than the position.
	    	cBuf  = String.valueOf(com.torletec.BankActivity.menuRightFlags[menuIds[i]]);
	    	if (cBuf.equalsIgnoreCase("1"))
	    	{
		    	HashMap<String, String> map = new HashMap<String, String>();
		    	// Icon ids become strings; SimpleAdapter parses a numeric string into an image
		    	// resource when the target is an ImageView.
		    	map.put("main", Integer.toString(mainIcons[i]));
		    	map.put("desc", textValues[i]);
		    	map.put("down", Integer.toString(downIcons[i]));
		    	map.put("menuid", Integer.toString(menuIds[i]));
		    	fillMaps.add(map);
	    	}
	    }
		
		String[] from = {"main", "desc", "down", "menuid"};
		
		// Only three targets for four keys, so "menuid" is kept in the row map but bound to no
		// view.
		int[] to = {ResourceIds.S7, ResourceIds.Cc, ResourceIds.T7};

		adapter = new SimpleAdapter(getActivity(), fillMaps, LayoutIds.layoutIdR0, from, to);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {           
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            	alertDialogBuilder.setTitle(ResourceIds2.resourceIdLl0);
            	alertDialogBuilder.setNeutralButton(ResourceIds2.resourceIdLo3,
	            		new DialogInterface.OnClickListener() {
	            			@Override
	            			public void onClick(DialogInterface dialog,int id) {
	            				dialog.dismiss();
	            			}
            			});
            	
            	// Gets the data row from the adapter
                HashMap<String, String> item = (HashMap<String, String>)adapter.getItem(position);

                // Gets the menu id of the selected row
                selectedMenuId = item.get("menuid");
 
                // Each branch id must match an entry of menuIds; an unmatched id reaches the toast
                // below.
                if (selectedMenuId.equalsIgnoreCase("48"))
                {
                	Intent loanInfoIntent = new Intent(getActivity(), loanaccountinformation.class);
	            	startActivity(loanInfoIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("49"))
                {
                	Intent loanRepayIntent = new Intent(getActivity(), loanrepayment.class);
	            	startActivity(loanRepayIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("50"))
                {
                	Intent loanReqIntent = new Intent(getActivity(), loanrequest.class);
	            	startActivity(loanReqIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("51"))
                {
                	Intent loanCalcIntent = new Intent(getActivity(), loancalulator.class);
	            	startActivity(loanCalcIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("52"))
                {
                	Intent loanIntRateIntent = new Intent(getActivity(), loaninterestratelist.class);
	            	startActivity(loanIntRateIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("53"))
                {
                	Intent loanFormIntent = new Intent(getActivity(), loanformdownload.class);
	            	startActivity(loanFormIntent);
                }
                else if (selectedMenuId.equalsIgnoreCase("143"))
                {
                	Intent loanApplicationIntent = new Intent(getActivity(), loanrequestnew.class);
	            	// The application screen's intent is handed to MainActivity.inGroup with
	            	// ListViewGroup3, and the intent it returns is started.
	            	startActivity(MainActivity.inGroup(getActivity(), ListViewGroup3.class, loanApplicationIntent));
                }
                else
                {
                	Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId, Toast.LENGTH_LONG).show();
                }
                
            }
        });
	}
}
