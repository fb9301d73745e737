package com.torletec;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

/**
 * Screen that queries one loan account chosen in the spinner and shows its details and repayment
 * schedule. The fields below are written by QueryThread on a worker thread and read by
 * ResultHandler on the UI thread.
 */
public class loanaccountinformation extends BankActivity {
	String requestXML = "";  //Request XML String
	String StrHashData = ""; //Hash of the request XML
	String responseXML = null; //Response XML String
	String errmsg      = null; //Error msg in response XML
	String strProduct  = null; //Selected loan account
	String strOpeningDate = null; //Loan Opening dt
	String strEndDt    = null; //Loan End dt
	String strPrinAmount =null; //Loan prin amt
	String strInstalments =null; //Loan no installments
	String strRate     =null; //Loan rate
	String strBalance  =null; //Loan balance
	String strOverdue  =null; //Loan overdue
	String strAccumInt =null; //Loan accuminterest
	String strDuePenal =null; //Loan due penalty
	String strCurrency =null; //Loan currency

	//****************** Activity items *****************
	ProgressDialog progressDialog; //Show progress bar
    ArrayAdapter<String> adapterS1; //Spinner adapter
    TableLayout detailstbl; //Outer Layout
    TableLayout loanscdltbl; //Inner Layout
	TextView linkRepaySchedule;  //Repayment schedule link
	FrameLayout resultframe; //FrameLayout
	//****************** Activity items *****************
    
    //********** Control view objects**********
	Integer bRschExpanded = 0;
    //********** Control view objects**********
        
	//================ Generate request XML ==================
	final String getStrReqLOANQUERY (String strAccno) {
	    // Builds the LOANQUERY request. strAccno is the spinner text and is inserted without
	    // escaping, so any '<' or '&' in it ends up raw in the XML. A fresh UUID is made on every
	    // call, so each request carries a new UNIQUEREQNO.
	    String xmlString="<VSTLREQUEST>"+
	            "<REQUESTTYPE>LOANQUERY</REQUESTTYPE>" +
	            "<UNIQUEREQNO>"+ UUID.randomUUID().toString()  +"</UNIQUEREQNO>"+
	            "<PROGID>5</PROGID>"+
	            "<CHANNEL>MB</CHANNEL>"+
	            "<SUBCHANNEL>MB</SUBCHANNEL>"+
	            "<APPSERVLOG>APP1</APPSERVLOG>"+
	            "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
	            "<ACNO>"+strAccno+"</ACNO>" +
	            "<REPAYDETAILS>1</REPAYDETAILS>" +
	            requestFooter +
	            "</VSTLREQUEST>";

	    return xmlString;
	  }
	
    //*********** Activity response Initialization ************
	@Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        LayoutInflater factory;

        // requestWindowFeature must be called before setContentView, otherwise the platform
        // throws.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        this.getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
        									WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    factory = LayoutInflater.from (this);		        
	    view = factory.inflate (LayoutIds.loanAccountInformation, null);
	    setContentView (view); // Associate activity and layout code

	    Spinner spinnerS1 = (Spinner) findViewById (ViewIds.accountSpinner);          // spinner for selection list
        // depositAccounts (the loan accounts sign-in lists) supplies the spinner entries. One of them is the select-account prompt, which
        // RepayClickListener rejects.
        adapterS1 = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, depositAccounts); 
        adapterS1.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        spinnerS1.setAdapter (adapterS1); 
        spinnerS1.setClickable (true);
        spinnerS1.requestFocus (0);

	    // These start empty rather than null. ResultHandler calls errmsg.length(), so errmsg must
	    // never be null when a result arrives.
	    strProduct  = "";
	    strOpeningDate = "";
	    strEndDt    = "";
	    strPrinAmount = "";
	    strInstalments = "";
	    strRate     = "";
	    strBalance  = "";
	    strOverdue  = "";
	    strAccumInt = "";
	    strDuePenal = "";
	    strCurrency = "";
	    
	    bRschExpanded = 0; //Not expanded: First time

	    errmsg      = "";
	    
	    final TextView tv  = (TextView) findViewById (ViewIds.statusText);  // Status msg
	    resultframe        = (FrameLayout) findViewById (ViewIds.resultFrame); //FrameLayout
	    final TextView tv0=(TextView)findViewById(ViewIds.productText);
	    final TextView tv1=(TextView)findViewById(ViewIds.openingDateText);
	    final TextView tv2=(TextView)findViewById(ViewIds.maturityDateText);
	    final TextView tv3=(TextView)findViewById(ViewIds.principalAmountText);
	    final TextView tv4=(TextView)findViewById(ViewIds.instalmentsText);
	    final TextView tv5=(TextView)findViewById(ViewIds.rateText);
	    final TextView tv6=(TextView)findViewById(ViewIds.balanceText);
	    final TextView tv7=(TextView)findViewById(ViewIds.overdueText);
	    final TextView tv8=(TextView)findViewById(ViewIds.accumulatedInterestText);
	    final TextView tv9=(TextView)findViewById(ViewIds.duePenaltyText);
	    final TextView tv10=(TextView)findViewById(ViewIds.currencyText);
	    
	    linkRepaySchedule = (TextView)findViewById (ViewIds.repaymentScheduleLink);
        
        detailstbl = (TableLayout)findViewById(ViewIds.detailsTable);
        loanscdltbl = (TableLayout)findViewById(ViewIds.scheduleTable); 
        // The schedule starts hidden so that the first link click matches bRschExpanded == 0.
        loanscdltbl.setVisibility(View.GONE);

 	    resultframe.setVisibility (View.INVISIBLE); // Initially invisible
 	    
        // prepare a progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        // setTitle and setIcon are given resource ids directly, while the message is resolved to a
        // String first.
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate (true);
        progressDialog.setIcon (DrawableIds.dialogIcon);
        // Not cancelable, so the only way this dialog is dismissed is ResultHandler.handleMessage.
        // Each path in QueryThread therefore ends with sendEmptyMessage.
        progressDialog.setCancelable (false);        
 	            
        //Home button
        ImageView imgHome = (ImageView) findViewById(ViewIds.homeButton);  
        imgHome.setOnClickListener(new View.OnClickListener() {
		@Override
	   	    public void onClick(View v) {
	   	    	showExitDialog (loanaccountinformation.this);	
	   	    }
	   	});    
        
        //Back button
        ImageView imgMenu = (ImageView) findViewById(ViewIds.backButton); 
        imgMenu.setOnClickListener(new View.OnClickListener() {
		@Override
	   	    public void onClick(View v) {
				finish(); //Back to previous activity
	   	    }
	   	});    
        
        //Set error check 
        final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(loanaccountinformation.this);
        alertDialogBuilder.setTitle(StringIds.dialogTitle);       
        // The same builder is reused for every validation alert. Each alert sets its own message
        // just before show().
        alertDialogBuilder.setNeutralButton (StringIds.dismissButton, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
        	return;
	        }
        });  

	    //================ Request hit =================
        Button btnAS1 = (Button) findViewById (ViewIds.queryButton);
        
        //***Create button click listener: Implemented as listener class ** 
        btnAS1.setOnClickListener(new RepayClickListener(this, spinnerS1, alertDialogBuilder, tv, tv0,
			    tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10));
        //***Create button click listener: Implemented as listener class **      
    }
  
	//======== Release all resources in onDestroy ========
	@Override
	protected void onDestroy() {
		super.onDestroy(); //Super call for this method
    }
	
	//====================================================
	public void onLinkClick (View view) {
    	// Toggles the schedule between shown and hidden and swaps the underlined link text to
    	// match. The tag is set to the same value in both branches.
    	if(bRschExpanded == 0) {
    	    loanscdltbl.setVisibility (View.VISIBLE);
            // Scrolls the table's content to a small fixed offset of 10,10 when it opens.
            loanscdltbl.scrollTo(10, 10);
		    linkRepaySchedule.setText(Html.fromHtml("<u>" + getResources().getString(StringIds.hideScheduleLink) + "</u>")); 
		    linkRepaySchedule.setTag("REPAYMENTSCHEDULE"); 
		    bRschExpanded = 1;
    	}
    	else {
    	    loanscdltbl.setVisibility (View.GONE);
    		linkRepaySchedule.setText(Html.fromHtml("<u>" + getResources().getString(StringIds.viewScheduleLink) + "</u>"));
		    linkRepaySchedule.setTag("REPAYMENTSCHEDULE"); 
		    bRschExpanded = 0;
    	}
	}
	
	 
	
	//******** Other Methods ************
	@Override
  	public void onPause() {  		
  		super.onPause();
  	}       
	@Override
    protected void onRestart() {
		super.onRestart();  
    }
	@Override
	protected void onResume() {
		super.onResume();  
	}
	// Activity stopped
	@Override
  	public void onStop() {
  		super.onStop();
  	}
	
	//************ end: Other Methods **********************	
}
