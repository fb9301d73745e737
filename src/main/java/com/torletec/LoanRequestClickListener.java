/*
 * Validates the loan request form when the submit control is clicked, copies the entered values
 * into fields of the owning loanrequestnew activity, then posts the request from a background
 * thread and shows the outcome in a status TextView. The activity is the shared state: the worker
 * writes requestString, replyString and statusString on it, and generateNewLoanRequest reads the
 * copied form fields, so those fields are set before the thread starts. Each return path of the
 * worker's try and catch sends an empty message to a Handler created on the clicking thread, which
 * dismisses the activity's progress dialog and shows statusString.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import org.apache.http.params.HttpConnectionParams;

class LoanRequestClickListener implements View.OnClickListener {
    
	/**
	 * References handed in by the constructor; the views are only read, while results are written
	 * into activity, whose progressDialog is used after validation passes.
	 */
	loanrequestnew activity = null;
	Spinner loanTypeSpinner = null;
	Spinner disbursementSpinner = null;
	AlertDialog.Builder alertBuilder = null; 
	EditText periodInput = null;
	EditText amountInput = null;
	EditText accountInput= null;
	EditText remarksInput= null;
	TextView statusText = null;
	
	/**
	 * Stores the given references; the single alert builder is reused for every validation
	 * message, so each failing check sets its own message before calling show.
	 */
	LoanRequestClickListener(loanrequestnew activity, Spinner loanTypeSpinner, Spinner disbursementSpinner,
			AlertDialog.Builder alertBuilder, EditText periodInput, EditText amountInput, EditText accountInput,
			EditText remarksInput, TextView statusText) 
	
	{
	   this.activity=activity;
	   this.loanTypeSpinner = loanTypeSpinner;
	   this.disbursementSpinner = disbursementSpinner;
	   this.alertBuilder = alertBuilder;
	   this.periodInput = periodInput;
		this.amountInput = amountInput;
		this.accountInput = accountInput;
		this.remarksInput = remarksInput;
		this.statusText = statusText;
	}
	
    
	/**
	 * Runs four checks in order and stops at the first failure, showing one alert and moving focus
	 * to that control; only when all pass does it copy the values and start the network worker, so
	 * at most one error appears per click.
	 */
	public void onClick(View v10) {
    
    // Verify that all values have beeen populated
        
    	String spinnerSelectedValue=loanTypeSpinner.getSelectedItem().toString();
    	// Position 0 of the loan type list holds the selectPrompt text (put there by
    	// loanrequestnew when it fills the list), so a match, ignoring case, means no real loan
    	// type was chosen.
    	if(spinnerSelectedValue.equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt)))
    	{
              alertBuilder.setMessage(ResourceIds2.selectLoanTypeError);
              alertBuilder.show();
              
              loanTypeSpinner.requestFocus(0);
              return;
    	   }
    
    	// Verify user has set loan period
        if((periodInput.getText().toString()).length()==0)
        {
                 alertBuilder.setMessage(ResourceIds2.enterPeriodError);
                 alertBuilder.show();
     
                 periodInput.requestFocus(0);
                 return ;
         }
   
      	// Verify user has set loan amount
        if((amountInput.getText().toString()).length()==0)
        {
                 alertBuilder.setMessage(ResourceIds2.enterAmountError);  
                 alertBuilder.show();

                 amountInput.requestFocus(0);
                 return;

     	 }
         
        // Verify disbursement account has been populated      
        if((accountInput.getText().toString()).length()==0)
    	 {

             // With an empty account field the message depends on the disbursement choice: the
             // first spinner entry gets disbursementAccountMissing, any other entry
             // accountNumberMissing.
             if(disbursementSpinner.getSelectedItemPosition()==0)
                alertBuilder.setMessage(ResourceIds2.disbursementAccountMissing);       
             else
                alertBuilder.setMessage(ResourceIds2.accountNumberMissing);

                alertBuilder.show();

                accountInput.requestFocus(0);
                return;

    	   }

    	// Copied into the activity before the worker starts, because generateNewLoanRequest builds
    	// the XML from these fields on the worker thread.
    	activity.loanType = loanTypeSpinner.getSelectedItem().toString();
    	// accountTypeRates is filled index for index with the spinner's list, so the rate matches
    	// the chosen name; e.g. position 2 reads the entry loaded from DEBITINTERESTRATE2.
    	activity.interestRate = BankActivity.accountTypeRates.get(loanTypeSpinner.getSelectedItemPosition());
    	activity.period = periodInput.getText().toString();
    	activity.amount = amountInput.getText().toString();
    	activity.remarks = remarksInput.getText().toString();
    	
    	// The disbursement type is sent as "1" for the first spinner entry and "2" for any other
    	// entry.
    	if(disbursementSpinner.getSelectedItemPosition()==0)
    	  activity.disbursementType="1";
    	else
    	  activity.disbursementType="2";
    	
		activity.disbursementAccount = accountInput.getText().toString();
    	
       // Success - launch progress dialog
        
    	activity.progressDialog.show();
    	
    	

 	       // Set handler

 	         final Handler handler = new Handler(){
 	         // The no-argument Handler binds to the clicking thread's looper, so this runs there;
 	         // it ignores the message content and just closes the dialog and shows whatever
 	         // statusString the worker left.
 	         @Override
 	         public void handleMessage(Message msg) {

 	        activity.progressDialog.dismiss();
 	 
 	        statusText.setText(activity.statusString);

 	         }

 	         };
    
     // ....................................
     // Thread for Creating New Loan Request
     // ....................................
  
       Thread background = new Thread() {
       public void run() {

             // The request XML is built and hashed first, and the hash is appended afterwards, so
             // the hash is taken over the XML without the checksum; any exception from here on is
             // turned into a connection error by the catch below.
             try {

                  // Generate request string
                	
                  activity.requestString=activity.generateNewLoanRequest();
                    
                   // Perform Checksum
                   activity.checksumString=BankActivity.sha512Hash(activity.requestString);
                     

                   // append the checksum
                   activity.requestString = BankActivity.appendChecksum(activity.requestString, activity.checksumString);
                    
                  // Every path below assigns its own statusString before signalling the handler.
                  activity.statusString="";

                 // Create a new HttpClient and Post Header

                 HttpClient httpclient = null;

                 httpclient = BankActivity.createHttpClient();

                 HttpParams httpParameters = httpclient.getParams();

                 // Both the connect timeout and the socket read timeout are 120*1000 milliseconds,
                 // that is two minutes.
                 HttpConnectionParams.setConnectionTimeout(httpParameters, 120*1000);
                 HttpConnectionParams.setSoTimeout(httpParameters, 120*1000);

                 HttpPost httppost = new HttpPost("https://apps.bank.example/BankMWWS/USSDService.asmx/GenerateLoanEnquiryUSSD");
                    
                 // Add request string and execute the Http Post
 
                 List nameValuePairs = new ArrayList();
                 // The whole checksummed XML travels as one form field named strRequest,
                 // URL-encoded as UTF-8.
                 nameValuePairs.add(new BasicNameValuePair("strRequest", activity.requestString));
                 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

      

                 // Execute HTTP Post Request

                 HttpEntity responseEntity=httpclient.execute(httppost).getEntity();

                 // Write the response to a string

                  if(responseEntity!=null)
                  {

                   // Upper-cased once here, so the error-page prefixes, the entity names and all
                   // tag lookups below are matched in upper case.
                   activity.replyString = EntityUtils.toString(responseEntity).toUpperCase();
                   
                   
                // ...................................................................................
                // Check for First Tag Identifying a reply from custom MW Server
                // If a different reply received, don't process further ...
                // ...................................................................................

                 if((activity.replyString.toUpperCase()).startsWith("<!DOCTYPE") || (activity.replyString.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR"))
                 {
                    if((activity.replyString.toUpperCase()).startsWith( "<!DOCTYPE"))
                     activity.statusString=activity.getResources().getString(ResourceIds2.doctypeReplyError);
                    else
                     activity.statusString=activity.getResources().getString(ResourceIds2.htmlErrorReply);
                    // A reply that begins like an HTML page is treated as a server error page and
                    // nothing further is parsed.
                    handler.sendEmptyMessage(0);
                    return;
                  }

                  }


                // Reached when the entity was null or the reply passed the HTML check; a null
                // entity stops here with the connection error.
                if(responseEntity==null)
                {
                 activity.statusString=activity.getResources().getString(ResourceIds2.connectionError);
                 handler.sendEmptyMessage(0);
                 return;
                }

                String vstlresponse = activity.replyString;
                // The tags arrive entity-escaped and upper-cased, so &LT;, &GT; and &AMP; are
                // unescaped in that order; doing &AMP; last turns e.g. &AMP;LT; into &LT; rather
                // than into <.
                vstlresponse = BankActivity.replaceText(vstlresponse, "&LT;", "<");
                vstlresponse = BankActivity.replaceText(vstlresponse, "&GT;", ">");
                vstlresponse = BankActivity.replaceText(vstlresponse, "&AMP;", "&");

              // Extract VSTLRESPONSE 
                String resp1 = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(vstlresponse, "VSTLRESPONSE") + "</VSTLRESPONSE>";

             // Caclualte Checksum of what we received (compared below)
                String respcs = BankActivity.sha512Hash(resp1);

              // Extract the checksum value

                String respcs2 = "0";
                
                // The hash of the rebuilt VSTLRESPONSE element is compared with VSTLCHECKSUM only
                // when that name appears after index 0 of the reply; a mismatch, compared ignoring
                // case and surrounding spaces, stops with the connection error.
                if(activity.replyString.indexOf("VSTLCHECKSUM") > 0)
                {
                   respcs2 = BankActivity.extractXmlTag(vstlresponse, "VSTLCHECKSUM");
                   if(!respcs2.trim().equalsIgnoreCase(respcs))
                   {
                    activity.statusString=activity.getResources().getString(ResourceIds2.connectionError);
                    handler.sendEmptyMessage(0);
                    return;
                   }
                }

              
     // Check if the result is ZERO or not ...

           
    String p;
    // A RESULTCODE of "0" means success; any other value shows the server's RESULTDESC text as the
    // status.
    p=BankActivity.parseTagValueChecked(activity.replyString, "RESULTCODE");      

    if(p.equals("0")==false)
    {
 
     activity.statusString=BankActivity.parseTagValueChecked(activity.replyString, "RESULTDESC");
     handler.sendEmptyMessage(0);
     return;

    }
    
        // Enquiry generated successfully
    
       p=BankActivity.parseTagValueChecked(activity.replyString, "ENQUIRYNO");
       // On success the status is the enquiryCreatedPrefix text followed directly by the ENQUIRYNO
       // value.
       activity.statusString=activity.getResources().getString(ResourceIds2.enquiryCreatedPrefix) + p;
          
       handler.sendEmptyMessage(0);
       return;

              }

             // Operation Failed
               catch (Exception e)  {
                  
                     e.printStackTrace();
                                       

                     activity.statusString=activity.getResources().getString(ResourceIds2.connectionError);
                    
                     handler.sendEmptyMessage(0);
                     return;
                       
                  }

                } 

             };
   
		      // Starting the worker lets the click return at once; the progress dialog stays up
		      // until the handler runs.
		      background.start();

    
    }
	
}
