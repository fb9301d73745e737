/*
 * Builds the settings and services menu from four parallel 20-entry arrays. An entry is listed
 * only when BankActivity.menuRightFlags at that entry's id reads "1". Each listed row is a map
 * handed to a SimpleAdapter. The click listener reads the row's menuid back and starts the
 * matching activity, some with an extra that picks a mode; an id with no branch shows a toast
 * naming it. The ids thus tie together the flag lookup, the row map and the if-chain in
 * onItemClick.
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

import com.torletec.AirtelRegister;
import com.torletec.BankActivity;
import com.torletec.KYCCheck;
import com.torletec.ListViewGroup4;
import com.torletec.ListViewGroup5;
import com.torletec.ListViewGroup7;
import com.torletec.MainActivity;
import com.torletec.PrivacyPolicy;
import com.torletec.R;
import com.torletec.RegisterMobile;
import com.torletec.TermsAndConditions;
import com.torletec.atmlocator;
import com.torletec.blockmyservice;
import com.torletec.branchlocator;
import com.torletec.changepassword;
import com.torletec.changepasswordMPin;
import com.torletec.contactus;
import com.torletec.eCashRegistration;
import com.torletec.eCashUpdateRegistration;
import com.torletec.subusermaintenance;
import com.torletec.viewalerts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends android.support.v4.app.Fragment {
	private ListView menuList;
	/**
	 * Id of the last clicked row, as text; it is set only in onItemClick.
	 */
	String selectedMenuId;
	ListAdapter adapter;
  /**
   * Icon for the entry at the same index in menuItems and menuIds; several entries share an icon.
   */
  int[] mainIcons={ViewIds.iconChangePassword,ViewIds.iconChangePin, ViewIds.iconChangePin,ViewIds.iconAlerts,ViewIds.iconBranchLocator,ViewIds.iconLocator,
	          ViewIds.iconSubUsers,ViewIds.iconContactUs,ViewIds.iconBlockService,ViewIds.iconSubUsers,ViewIds.iconChangePin,ViewIds.iconAlerts,ViewIds.iconAlerts,
	          ViewIds.iconSubUsers,ViewIds.iconSubUsers,ViewIds.iconSubUsers,ViewIds.iconSubUsers,ViewIds.iconSubUsers,ViewIds.iconLocator,ViewIds.iconSubUsers};	 
  
  /**
   * The same arrow for all 20 entries, kept as an array so the loop can index it like the others.
   */
  int[] downIcons={ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow
            ,ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow
            ,ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow, ViewIds.iconArrow};	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rv = inflater.inflate(LayoutIds.fragmentMenu,container, false);
		return rv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks the list up through the activity, which finds it only once the fragment's view is
		// in the activity's hierarchy.
		menuList=(ListView) getActivity().findViewById(ResourceIds.menuListView);
		// Labels in the same order as menuIds below; moving an entry means moving it to the same
		// index in all four arrays.
		String[] menuItems=new String[]{getResources().getString(ResourceIds2.labelChangePassword), getResources().getString(ResourceIds2.labelChangeSecondPassword), getResources().getString(ResourceIds2.labelChangeMpin) 
					,getResources().getString(ResourceIds2.labelViewAlerts), getResources().getString(ResourceIds2.labelBranchLocator), getResources().getString(ResourceIds2.labelLocator)
		            ,getResources().getString(ResourceIds2.labelSubUsers), getResources().getString(ResourceIds2.labelContactUs), getResources().getString(ResourceIds2.labelBlockService)					   
		            ,getResources().getString(ResourceIds2.labelExtraMenu), getResources().getString(ResourceIds2.labelRegisterDevice)
		            ,getResources().getString(ResourceIds2.labelTermsAndConditions), getResources().getString(ResourceIds2.labelPrivacyPolicy)
		            ,getResources().getString(R.string.menus_airtel_register), getResources().getString(R.string.menus_airtel_deregister), getResources().getString(R.string.menus_kyc_check)
		            ,getResources().getString(R.string.menus_ecash_registration), getResources().getString(R.string.menus_ecash_update_registration)
		            ,getResources().getString(R.string.locators_menu_atm_search), getResources().getString(R.string.menus_other_services)
		            };	
		       // Each id is both an index into BankActivity.menuRightFlags and the value matched
		       // in onItemClick; index 2, for example, holds the MPIN label and id 116, so that
		       // row appears only if menuRightFlags[116] reads "1".
		       int[] menuIds ={77,78,116,79,80,81,82,83,84,85,117,118,119,170,171,172,173,174,155,54};
	    
				TextView dateTime=(TextView) getActivity().findViewById(ResourceIds.dateTimeText);
				dateTime.setText(BankActivity.headerDateTime);
			    final List<Map<String, String>> list = new ArrayList<Map<String,String>>();
			    // only menus enabled for the user ("1") are listed
			    for(int k=0;k<20;k++){
				  // String.valueOf turns the flag, whatever its element type, into text compared
				  // to "1" ignoring case; the bound of 20 has to match the length of every array.
				  if(String.valueOf(BankActivity.menuRightFlags[menuIds[k]]).equalsIgnoreCase("1"))
				  {	
				Map<String, String> map = new HashMap<String, String>();
		        map.put("main", Integer.toString(mainIcons[k]));
		        map.put("desc", menuItems[k]);
		        map.put("down",Integer.toString( downIcons[k]));
		        map.put("menuid", Integer.toString(menuIds[k]));
		        list.add(map);
				  }
	      		}

			    
				// SimpleAdapter binds keys to views pairwise only up to the length of to, so
				// menuid gets no view but stays in each row map for the click handler. If the icon
				// views are ImageViews, SimpleAdapter parses the stored strings back into resource
				// ids.
				final String[] from = new String[] {"main","desc","down","menuid"};
				final int[] to = new int[] { ResourceIds.menuIcon,ResourceIds.menuText,ResourceIds.menuArrow};
				adapter = new SimpleAdapter(getActivity(), list, LayoutIds.rowMenu, from, to);

				menuList.setAdapter(adapter);
				
				menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 @Override
					 public void onItemClick(AdapterView<?> av, View view, int index,
			                   long id) {
						
						// getItem returns the HashMap built above for that row, so the cast holds
						// and menuid is the id as text.
						HashMap<String,String>selectedItem=(HashMap<String,String>)adapter.getItem(index);
						selectedMenuId=selectedItem.get("menuid");
						Intent navigate;
						// Ids 77 and 78 open the same screen and differ only in the chgPwd extra,
						// 0 or 1.
						if(selectedMenuId.equalsIgnoreCase("77")){
	                        navigate=new Intent(getActivity(), changepassword.class);
	                        navigate.putExtra("com.vstl.mwbanken.chgPwd",0);
	                        startActivity(navigate);
						}
						else if(selectedMenuId.equalsIgnoreCase("78")){
									navigate=new Intent(getActivity(), changepassword.class);
				            		navigate.putExtra("com.vstl.mwbanken.chgPwd",1);
				            		startActivity(navigate);
								}
						else  if(selectedMenuId.equalsIgnoreCase("116")){
							navigate=new Intent(getActivity(), changepasswordMPin.class);
		            		startActivity(navigate);
						   }
						else if(selectedMenuId.equalsIgnoreCase("79")){
					      navigate=new Intent(getActivity(), viewalerts.class);
	            		  startActivity(navigate);
						}
					    else if(selectedMenuId.equalsIgnoreCase("80")){
						   navigate=new Intent(getActivity(), branchlocator.class);
						   navigate.putExtra("com.vstl.mwbanken.branchLoc", "1");
					       startActivity(navigate);
					    }
					    
					    else if(selectedMenuId.equalsIgnoreCase("81")){
					    	navigate=new Intent(getActivity(), branchlocator.class);
					    	navigate.putExtra("com.vstl.mwbanken.branchLoc", "0");
		            		startActivity(navigate);
					    }

					    else if(selectedMenuId.equalsIgnoreCase("82")){
					      	navigate=new Intent(getActivity(), subusermaintenance.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("83")){
					    	navigate=new Intent(getActivity(), contactus.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("84")){
					    	navigate=new Intent(getActivity(), blockmyservice.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("117")){
					    	navigate=new Intent(getActivity(), RegisterMobile.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("118")){
					    	navigate=new Intent(getActivity(), TermsAndConditions.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("119")){
					    	navigate=new Intent(getActivity(), PrivacyPolicy.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("170") || selectedMenuId.equalsIgnoreCase("171")){
					    	navigate=new Intent(getActivity(), AirtelRegister.class);
					    	navigate.putExtra("type", selectedMenuId.equalsIgnoreCase("170") ? "register" : "deregister");
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("172")){
					    	navigate=new Intent(getActivity(), KYCCheck.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("173")){
					    	navigate=new Intent(getActivity(), eCashRegistration.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("174")){
					    	navigate=new Intent(getActivity(), eCashUpdateRegistration.class);
		            		startActivity(navigate);
					    }
					    else if(selectedMenuId.equalsIgnoreCase("155")){
					    	navigate=new Intent(getActivity(), atmlocator.class);
		            		startActivity(MainActivity.inGroup(getActivity(), ListViewGroup7.class, navigate));
					    }
					    else if(selectedMenuId.equalsIgnoreCase("54")){
		            		// 54 here and 85 below start their group activities directly, with no
		            		// inner intent.
		            		startActivity(new Intent(getActivity(), ListViewGroup4.class));
					    }
					    else if(selectedMenuId.equalsIgnoreCase("85")){
		            		startActivity(new Intent(getActivity(), ListViewGroup5.class));
					    }
					    else
					    	Toast.makeText(getActivity(),"Invalid Selection"+ " - " +selectedMenuId, Toast.LENGTH_LONG).show();
					 }
				
				});
	}
}
