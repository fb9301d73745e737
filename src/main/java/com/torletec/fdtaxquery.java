/*
 * Screen for querying deposit tax by savings account and April–March period, shown inside a parent
 * activity whose context backs the inflater and dialogs. onCreate wires logout and home icons,
 * fills the account spinner and a two-entry period spinner, prepares a non-cancelable progress
 * dialog and an alert builder, and attaches the submit listener. buildRequestXml turns the
 * selected period, accountNo and inherited customer fields into the request body. The requestXml,
 * responseXml and errorMessage fields are written by the fetch thread and read by the table
 * handler.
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
import java.util.Calendar;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class fdtaxquery extends BankActivity  {
	
	
/**
 * Set to "" in onCreate and placed in the ACNO tag by buildRequestXml.
 */
String accountNo;
String requestXml="";
String requestChecksum="";
/**
 * Null until the first fetch. The fetch thread then stores the upper-cased reply here, or "" when
 * the reply has no body.
 */
String responseXml=null;
String errorMessage=null;


	ArrayAdapter accountAdapter;
	ArrayAdapter periodAdapter;
	/**
	 * Static, so all instances share it. onCreate clears it before adding entries, keeping it at
	 * two periods.
	 */
	public static ArrayList periods=new ArrayList();
	Spinner periodSpinner;
	ProgressDialog progressDialog;
	
	int currentYear,currentMonth,currentDay,previousYear,nextYear;
	String currentPeriod,previousPeriod;



    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		java.util.Calendar cal=Calendar.getInstance();
	    // The layout is inflated with the parent's context, as are the progress dialog and the
	    // alert builder below.
	    LayoutInflater x= LayoutInflater.from(this.getParent());
	    View statementView = x.inflate(LayoutIds.fdTaxQuery, null);
	    setContentView(statementView);
		ImageView logOut=(ImageView)findViewById(ViewIds.logoutIcon);
 	    logOut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
		    	Toast.makeText(fdtaxquery.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();		
	            Thread logoutThread=new Thread(){
        
                    public void run() {        
						// wait briefly so the toast is visible, then end the process
						try {
							int i=0;	
							// i takes 0, 50, 100 and 150, so there are four 50 ms sleeps, about
							// 200 ms in total.
							while(i<200) {
								sleep(50);
								i=i+50;
							}
						}catch(InterruptedException e) {}
						finally {
							// In finally, so the process is killed even when the sleep is
							// interrupted.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
                    }
                };
                logoutThread.start();
               }
 	    });

 	   ImageView home=(ImageView)findViewById(ViewIds.homeIcon);
 	   home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			   ((ListViewGroup2)getParent()).onBackPressed();
	           }
	    });	
        Spinner accountSpinner=(Spinner)findViewById(ViewIds.accountSpinner);

        
        periodSpinner=(Spinner)findViewById(ViewIds.periodSpinner);
        final FrameLayout tableContainer=(FrameLayout)this.findViewById(ViewIds.tableContainer);

        currentYear=cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        currentMonth=cal.get(Calendar.MONTH)+1;
        currentDay=cal.get(Calendar.DAY_OF_MONTH);

        previousYear=currentYear-1;
        nextYear=currentYear+1;

        // periods run from April to March
        if(currentMonth<=3) {

        	currentPeriod=previousYear + "-" + currentYear;
        	previousPeriod=(previousYear-1) + "-" + previousYear;
        }
        else {
        	currentPeriod=currentYear + "-" + nextYear;
        	previousPeriod=previousYear + "-" + currentYear;
        	
        }       
        periods.clear();
        // Both entries are inserted at index 0, so the previous period ends up first and is the
        // spinner's initial selection.
        periods.add(0,currentPeriod);
        periods.add(0,previousPeriod);
		// savingsAccounts is an inherited field that supplies the account choices.
		accountAdapter= new ArrayAdapter(this, android.R.layout.simple_spinner_item, savingsAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);

        periodAdapter= new ArrayAdapter(this, android.R.layout.simple_spinner_item, periods); 
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setClickable(true);
        periodSpinner.requestFocus(0);
        // Hidden until the handler has a successful response to show.
        tableContainer.setVisibility(tableContainer.INVISIBLE);
        errorMessage="";
        accountNo="";
        final TextView summaryView=(TextView)this.findViewById(ViewIds.summaryText);
        progressDialog = new ProgressDialog(this.getParent());
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.dialogIcon);
        // Non-cancelable, so it stays up while the fetch runs until the handler dismisses it.
        progressDialog.setCancelable(false);
	    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getParent());
        dialogBuilder.setTitle(ResourceIds2.dialogTitle);
        dialogBuilder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() 
        { 
	        @Override 
	        public void onClick(DialogInterface dialog, int which)  
	        { 
	    	    dialog.dismiss(); 
	        } 
        }); 

        Button submitButton=(Button)this.findViewById(ViewIds.submitButton);
        // The listener carries this activity and the views, which is how the fetch thread and the
        // handler reach the shared fields.
        submitButton.setOnClickListener(new FdTaxQuerySubmitClickListener(this,accountSpinner,dialogBuilder,summaryView,tableContainer));
   }
    
    final String buildRequestXml() {

		// A period "A-B" splits on the hyphen: FROMDATE becomes A followed by 0401 and TODATE
		// becomes B followed by 0331.
		String periodStr=periodSpinner.getSelectedItem().toString();
		String tmpFrom=periodStr.split("\\-")[0];
		String tmpTo=periodStr.split("\\-")[1];
		tmpFrom=tmpFrom + "0401";
		tmpTo=tmpTo + "0331";
		// A new random UUID for each call, so every request body, and therefore its checksum,
		// differs.
		UUID srequnique=UUID.randomUUID();	
		// userAlphaCode fills both USERIDLOG and USERALPHACODE. custBaseType, customerId and
		// requestFooter are inherited fields.
		String xml="<VSTLREQUEST>" +
		   "<REQUESTTYPE>FDTAXQUERY</REQUESTTYPE>" +
		   "<UNIQUEREQNO>" + srequnique.toString() + "</UNIQUEREQNO>" +
		   "<ACNO>" + accountNo + "</ACNO>" +
		   "<PROGID>53</PROGID>" +
		   "<CHANNEL>MB</CHANNEL>" +
		   "<SUBCHANNEL>MB</SUBCHANNEL>" +
		   "<APPSERVLOG>APP1</APPSERVLOG>" +
		   "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
		   "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
		   "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
		   "<CUSTID>" + customerId + "</CUSTID>" +
		   "<FROMDATE>" + tmpFrom + "</FROMDATE>" +
		   "<TODATE>" + tmpTo + "</TODATE>" +
		   requestFooter +
		   "</VSTLREQUEST>" ;
		return xml;
	}	

 /**
  * These lifecycle overrides only call super, so nothing is saved or released on pause, stop or
  * destroy.
  */
 @Override
   protected void onDestroy() {
  	      super.onDestroy();
          } 
    
    public void onPause() {

    	  super.onPause();

       }
    
    protected void onRestart() {
 	      super.onRestart();

     }
    
    protected void onResume() {
    	super.onResume();
 	
      }
    
    public void onStop() {
  	super.onStop();
  
     }
    
}
