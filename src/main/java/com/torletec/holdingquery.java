/*
 * Shows the holding enquiry screen inside a parent activity group. onCreate sets up logout and
 * back buttons, an account spinner, a progress dialog and a reusable alert builder, then hands
 * these to EnquiryClickListener. That listener and EnquiryThread keep their shared state in this
 * class's package fields: progressDialog, requestXml, requestSignature, response and errorMsg.
 * EnquiryThread calls buildRequest to get the request body.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

/**
 * Activity for Holding Enquiry feature.
 * Allows a user to view account holdings.
 */

public class holdingquery extends BankActivity {
	ProgressDialog progressDialog;
	ArrayAdapter listAdapter ;
	String requestXml ="";
	String requestSignature ="";
	String response =null ;
	String errorMsg = null;
	// The screen's own list of the one demat account; the sign-in's account list stays as it is.
	ArrayList<String> accountList = new ArrayList<String>();
	/**
	 * Called when Holding Enquiry screen is loaded
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
        // Inflated with the parent's context, just as the dialogs below are built on getParent(),
        // because this screen runs embedded in the parent.
        View screenView = LayoutInflater.from(this.getParent()).inflate(LayoutIds.holdingQuery, null);
        setContentView(screenView);
        ImageView logout = (ImageView) findViewById(ResourceIds.logoutImage);
        logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Logout shows a toast and then waits on a background thread, 4 × 50 ms = 200 ms,
				// before killing the whole process. The finally block kills it even if the sleep
				// is interrupted.
				Toast.makeText(holdingquery.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread thread = new Thread()
                {
                    @Override
                    public void run() {
                        try {
                            int waited = 0;
                            while (waited < 200) {
                                sleep(50);
                                waited += 50;
                            }
                        }
                        catch(InterruptedException ex) {                    
                        }
                        finally
				{
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}
                    }
                };
                thread.start(); 
			}  
		  });
       
        
		ImageView myImageView = (ImageView) findViewById(ResourceIds.backImage);
	     myImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// Back navigation is handed to the hosting parent, and the cast assumes that
				// parent is a ListViewGroup4.
				ListViewGroup4 parentActivity = 
					    (ListViewGroup4)holdingquery.this.getParent();

					    parentActivity.onBackPressed();
				
			}
		  });
	     
		Spinner spin = (Spinner) findViewById(ResourceIds.accountSpinner);
		
		final FrameLayout resultLayout = (FrameLayout)findViewById(ResourceIds.resultLayout);
		
		// Clearing first keeps the list at exactly two entries. Entry 0 is the prompt text that
		// EnquiryClickListener checks to reject an unchosen account. Entry 1 joins dpId and
		// clientId, so 12 and 34 give "12-34".
		accountList.clear();
		accountList.add(0,getResources().getString(ResourceIds2.selectAccountPrompt));
		accountList.add(1,dpId+"-"+clientId);
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountList);         
			 
		listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);;	
			 
		spin.setAdapter(listAdapter);
		spin.setClickable(true);
		spin.requestFocus(0);
		
		// The result area starts hidden and errorMsg empty before any enquiry runs.
		resultLayout.setVisibility(View.INVISIBLE);
		errorMsg ="";
		final TextView statusTxt = (TextView) findViewById(ResourceIds.statusText);
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.progressIcon);
		// Not cancelable, so the user can't dismiss it while EnquiryThread runs; code must dismiss
		// it.
		progressDialog.setCancelable(false);
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this.getParent());
		alertbox.setTitle(ResourceIds2.dialogTitle);
		// The OK button only closes the alert, and the listener reuses this one builder for each
		// message by calling setMessage.
		alertbox.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
		});
		Button enquiryBtn = (Button) findViewById(ResourceIds.enquiryButton);
		
		enquiryBtn.setOnClickListener(new EnquiryClickListener(this, spin, alertbox, statusTxt, resultLayout));
        
	}
	/**
	 * Builds the request XML for Holding Enquiry operation.
	 * @param acctNo selected account entry (not used)
	 * @return Request XML string
	 */
	final String buildRequest(String acctNo){
		// Builds the request from the dpId and clientId fields, followed by requestFooter, all
		// wrapped in VSTLREQUEST. EnquiryThread hashes this exact string, so any change to it
		// changes the checksum.
		StringBuffer buff = new StringBuffer();
		buff.append("<VSTLREQUEST>");
				buff.append("<REQUESTTYPE>DEMATHOLDINGENQUIRY</REQUESTTYPE>");
				buff.append("<CUSTOMERNUMBER>9126</CUSTOMERNUMBER>");
				buff.append("<DPID>");
				buff.append(dpId);
				buff.append("</DPID>");
				buff.append("<CLIENTID>");
				buff.append(clientId);
				buff.append("</CLIENTID>");
			
				buff.append(requestFooter);					
		buff.append("</VSTLREQUEST>");
		return buff.toString();
}
	/**
	 * These lifecycle overrides only call the superclass and keep no state of their own.
	 */
	@Override
protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	protected  void onRestart() {

		super.onRestart();
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public  void onStop() {

		super.onStop();
	} 
	

}
