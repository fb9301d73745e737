/*
 * Shows a menu of downloadable PDF documents with logout and back buttons. onCreate builds one
 * list row per document from parallel arrays of icons, labels and arrow icons and binds them
 * through a SimpleAdapter. onListItemClick starts a DownloadFileTask for the tariff or the ATM map
 * file, passing this activity. onResult opens the file with BankActivity.openPdf when the result
 * is 0.
 */
package com.torletec;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.resources.DownloadFileTask;
import app.resources.ResultCallback;
import app.resources.AttrIds;
import common.ViewIds;
import app.resources.ResourceIds;
import common.LayoutIds;
import app.resources.ResourceIds2;

public class atmmenu extends ListActivity implements ResultCallback {
    
	/**
	 * menuIcons, menuDownIcons and menuItems are read at the same index by the row loop, so one
	 * entry from each makes a row; the loop bound must stay within the shortest array, four
	 * entries.
	 */
	int[] menuIcons = 	{
		ViewIds.tariffIcon, 
		ViewIds.atmMapIcon, 
		ViewIds.thirdMenuIcon, 
		ViewIds.fourthMenuIcon
		};
	
	int[] menuDownIcons = 	{
		ViewIds.downIcon, 
		ViewIds.downIcon, 
		ViewIds.downIcon, 
		ViewIds.downIcon
		};
	
	@Override
	public void onResult(Integer pResult, String pMessage) {
		// Only a result of 0 opens the file, passing pMessage to openPdf unchanged; other results
		// do nothing here.
		if (pResult == 0) {
			BankActivity.openPdf(pMessage);
		}
		
	}


	@Override
public void onCreate(Bundle savedInstanceState) { 
     super.onCreate(savedInstanceState);
     
     //Set the layout for interface
     setContentView(LayoutIds.atmMenuLayout);
     
     String[] menuItems = { 	
    		 getResources().getString(ResourceIds2.tariffLabel), 
    		 getResources().getString(ResourceIds2.atmMapLabel), 
    		 getResources().getString(ResourceIds2.thirdMenuLabel),
    		 getResources().getString(ResourceIds2.fourthMenuLabel),
    		 getResources().getString(ResourceIds2.fifthMenuLabel),
    		 getResources().getString(ResourceIds2.sixthMenuLabel)
     };
      
     TextView tvAN = (TextView) findViewById(ResourceIds.headerTitle); 
     // The header shows the shared BankActivity.headerText.
     tvAN.setText(BankActivity.headerText);
     
     // set onclick action for logout
 	final ImageView ivW = (ImageView) findViewById(ResourceIds.logoutButton); 
     
 	ivW.setOnClickListener(new View.OnClickListener() {
 		public void onClick(View view) {
 			Toast.makeText(atmmenu.this, " Logging Out ... ", 
 					Toast.LENGTH_SHORT).show();
             // Same delay as the locator's logout: four 50 ms sleeps, then the finally block kills
             // the process even if a sleep is interrupted.
             new Thread() {
             	@Override
                 public void run() {
             		try {
             			final int startTime = 200;
             			int endTime = 0;    			
             			while (endTime < startTime) {
            			
 	            			Thread.sleep(50);
 	            			endTime += 50;
 	            		}
             		} 
             		catch (InterruptedException e) {
             			
 	    			} 
             		
             		finally {
             			android.os.Process.killProcess(android.os.Process.myPid());	
 	    			}
                 }               
             }.start();
 		} // end void onclick
 	}); 
    
 	ImageView sv7 = (ImageView) findViewById(ResourceIds.backButton);
 	sv7.setOnClickListener(new View.OnClickListener(){
 		public void onClick(View view) {
 			// The menu finishes itself and then starts the index screen with the
 			// enterAnim/exitAnim transition, so back leaves this screen rather than returning to
 			// it later.
 			finish();
 				
			final Intent intent = new Intent(atmmenu.this, index.class);
			overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
			startActivity(intent);
			return;

 				
 		}
 	});
    
    //Create a new ArrayList
    final List<HashMap<String,String>> aList=new ArrayList<HashMap<String,String>>();
    
    //---add items into the list---
    for (int i=0;i<2;i++){
     // Each row map stores icon resource ids as strings; when binding a string to an ImageView,
     // SimpleAdapter parses it back into a resource id, so row 0's "main" shows menuIcons[0].
     HashMap<String, String> hm = new HashMap<String,String>();
     hm.put("main", Integer.toString(menuIcons[i]) );
     hm.put("desc", menuItems[i]);
     hm.put("down", Integer.toString(menuDownIcons[i]) );
     aList.add(hm);
    }
    
    //---Keys in the ArrayList---
    final  String[] from={"main","desc","down"};
    
    //---Views the keys are bound to---
    final int[] to={ ResourceIds.rowMainIcon, ResourceIds.rowDescText, ResourceIds.rowDownIcon};
    
    //----Use SimpleAdapter to bind ArrayList to ListView---
    final SimpleAdapter adapter=new SimpleAdapter(  getBaseContext(), aList,
            LayoutIds.menuRowLayout, 
            from,to);
                      
    setListAdapter(adapter);     
}  

  
protected void onListItemClick(ListView l, android.view.View v, int position, long id) {
	super.onListItemClick(l, v, position, id);

	// Positions follow the row order built in onCreate: 0 is the tariff row and 1 the ATM map row.
	// Each click starts a new DownloadFileTask with a URL and a file name, passing the activity in
	// both constructor slots, where it serves as the context and as the ResultCallback.
	if (position == 0) {
		new DownloadFileTask(this, this).execute("https://mobile.bank.example/MWWS/tariff.pdf", 
				"tariff.pdf");
	}
	if (position == 1) {
		new DownloadFileTask(this, this).execute("https://mobile.bank.example/MWWS/atmmap.pdf", 
				"atmmap.pdf");
	}
}


}
