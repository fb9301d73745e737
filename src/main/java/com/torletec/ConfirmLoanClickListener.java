/*
 * Handles the loan screen's submit button: it checks that a loan type is chosen and four text
 * fields are filled, copies the form into the owning loanrequest activity, then on a worker thread
 * builds, checksums and posts a loan-enquiry request and checks the reply. The worker writes its
 * outcome into owner.statusMessage and signals a Handler made on the UI thread. That Handler
 * closes the progress dialog, shows the outcome in a dialog whose button finishes the activity,
 * and copies it to the status label. Every path through the worker, an exception included, sends
 * exactly one message.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;







import java.util.ArrayList;
import java.util.List;

class ConfirmLoanClickListener implements View.OnClickListener
{
  ConfirmLoanClickListener(loanrequest owner, Spinner spinner1, AlertDialog.Builder alertBuilder, EditText periodInput, EditText amountInput, EditText fieldEInput, EditText fieldFInput, EditText fieldGInput, EditText fieldHInput, AlertDialog.Builder alertBuilderB, TextView statusLabel)
  {
    this.owner = owner;
    this.spinner1 = spinner1;
    this.alertBuilder = alertBuilder;
    this.periodInput = periodInput;
    this.amountInput = amountInput;
    this.fieldEInput = fieldEInput;
    this.fieldFInput = fieldFInput;
    this.fieldGInput = fieldGInput;
    this.fieldHInput = fieldHInput;
    this.alertBuilderB = alertBuilderB;
    this.statusLabel = statusLabel;
  }
  final loanrequest owner;
  final Spinner spinner1;
  /**
   * Builder whose button only dismisses; it is used for validation messages, so the user stays on
   * the form.
   */
  final AlertDialog.Builder alertBuilder;
  final EditText periodInput;
  final EditText amountInput;
  final EditText fieldEInput;
  final EditText fieldFInput;
  final EditText fieldGInput;
  final EditText fieldHInput;
  /**
   * Builder whose button finishes the activity; it is used once the enquiry has an outcome, so any
   * result, success or error, closes the screen when acknowledged.
   */
  final AlertDialog.Builder alertBuilderB;
  final TextView statusLabel;
  
  public void onClick(View v)
  {
		 // Fields are checked in form order and only the first problem is reported. The selection
		 // counts as missing while its text equals the prompt entry that loanrequest puts at index
		 // 0. fieldG and fieldH are not checked and may be empty.
		 if(spinner1.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(R.string.selectPrompt))){
			 alertBuilder.setMessage(R.string.selectLoanTypeMessage);
				 alertBuilder.show();
				 spinner1.requestFocus(0);
				 return;
		 }
		 
	  	if(periodInput.getText().toString().length()==0){
				 alertBuilder.setMessage(R.string.enterPeriodMessage);
				 alertBuilder.show();
				 periodInput.requestFocus(0);
				 return;
	  	}
	  	
	  	if(amountInput.getText().toString().length()==0){
				 alertBuilder.setMessage(R.string.enterAmountMessage);
				 alertBuilder.show();
				 amountInput.requestFocus(0);
				 return;
	  	}
	  	if(fieldEInput.getText().toString().length()==0){
			 alertBuilder.setMessage(R.string.enterFieldEMessage);
			 alertBuilder.show();
			 fieldEInput.requestFocus(0);
			 return;
	  	}
	  	
	  	if(fieldFInput.getText().toString().length()==0){
			 alertBuilder.setMessage(R.string.enterFieldFMessage);
			 alertBuilder.show();
			 fieldFInput.requestFocus(0);
			 return;
	  	}
		 
		 owner.purpose = spinner1.getSelectedItem().toString();
		 // Takes the loanInterestRates entry at the spinner position, the same value the
		 // item-selected listener stores; the lists share indexes with the spinner, so position 2
		 // reads index 2.
		 owner.selectedCode = BankActivity.loanInterestRates.get(spinner1.getSelectedItemPosition());
		 owner.period = periodInput.getText().toString();
		 owner.amount = amountInput.getText().toString();
		 				 
		 owner.fieldE = fieldEInput.getText().toString();
		 owner.fieldF = fieldFInput.getText().toString();				 
		 owner.fieldG = fieldGInput.getText().toString();
		 owner.fieldH = fieldHInput.getText().toString();
		 
        // progressDialog exists here because loanrequest attaches this listener only after
        // creating it; resultHandler dismisses it.
        owner.progressDialog.show();

        
        // Created on the UI thread during the click, so handleMessage runs there and may touch
        // views; it reads owner.statusMessage, which the worker sets before sending.
        final Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                owner.progressDialog.dismiss();
                
                alertBuilderB.setMessage(owner.statusMessage);
                alertBuilderB.show();
    			statusLabel.setText(owner.statusMessage);
            }
        };
		 

    	// Run in a seperate thread to prevent UI blocking 
    	Thread t = new Thread() {
    		public void run() {

	    			try {
	    				
			    				// The hash is taken over the XML alone and only then added by
			    				// appendChecksum, so the checksum never covers itself.
			    				owner.requestXml = owner.buildLoanEnquiryRequest();
                                owner.requestChecksum = BankActivity.sha512Hash(owner.requestXml);
							owner.requestXml = BankActivity.appendChecksum(owner.requestXml,owner.requestChecksum);

							owner.statusMessage = "";
							owner.responseXml = "";
	
							// Create a new HttpClient and Post Header
							HttpClient httpclient = BankActivity.createHttpClient();
							HttpParams httpParameters = httpclient.getParams();
							// Set the timeout in milliseconds until a connection is established.
							HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
							// Set the default socket timeout (SO_TIMEOUT) 
							// in milliseconds which is the timeout for waiting for data.
							HttpConnectionParams.setSoTimeout(httpParameters, 120000);
							
							HttpPost httppost = new HttpPost("https://apps.bank.example/MiddlewareWS/USSDService.asmx/GenerateLoanEnquiryUSSD");

							// Add your data					
							List nameValuePairs = new ArrayList();
							nameValuePairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
	
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	
							// Execute HTTP Post Request
	
							HttpEntity entity = httpclient.execute(httppost).getEntity();
	
							if (entity != null) {
	
			        	
								// Upper-casing lets the entity and tag searches below use
								// upper-case names, and it also makes the enquiry number and
								// description shown upper case. A reply starting with a DOCTYPE or
								// an error-page title is reported, and parsing stops.
								owner.responseXml = EntityUtils.toString(entity).toUpperCase();
								if(owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
										owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
									if(owner.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
										owner.statusMessage = owner.getResources().getString(R.string.htmlResponseMessage);
									else
										owner.statusMessage = owner.getResources().getString(R.string.errorPageMessage);

									handlerFor(resultHandler);
									return;
								}
							}
                           // A null entity leaves responseXml empty, so no earlier response is
                           // parsed.
                           String s = "";
						 	
						 	
						 	// The payload arrives escaped; unescaping turns it into real tags so
						 	// VSTLRESPONSE and VSTLCHECKSUM can be extracted.
						 	s = BankActivity.replaceText(owner.responseXml,"&LT;","<");
						 	s = BankActivity.replaceText(s,"&GT;",">");					 	
						 	s = BankActivity.replaceText(s,"&AMP;","&");
		
						 	String ddx = BankActivity.extractXmlTag(s,"VSTLRESPONSE");
							// Extraction yields only the inner text, so the tags are put back and
							// the hash covers the whole element.
							ddx = "<VSTLRESPONSE>" + ddx + "</VSTLRESPONSE>";

							// The response checksum is computed and verified for this request.
							String checksum1 = BankActivity.sha512Hash(ddx);
						 	// checksum2 keeps the placeholder "0" when the reply holds no
						 	// VSTLCHECKSUM tag; the comparison ignores letter case.
						 	String checksum2 = "0";
						 	if(owner.responseXml.indexOf("VSTLCHECKSUM") > 0)
					     		checksum2 = BankActivity.extractXmlTag(s,"VSTLCHECKSUM");

						 	if(!checksum1.equalsIgnoreCase(checksum2)){
						 		owner.statusMessage = owner.getResources().getString(R.string.checksumErrorMessage);
						 		resultHandler.sendEmptyMessage(0);
						 		return;
						 	}

							// RESULTCODE "0" is success, and the status becomes the enquiry label,
							// " : " and ENQUIRYNO, for example "<label> : 4512"; any other code
							// shows RESULTDESC instead.
							if(BankActivity.parseTagValueChecked(owner.responseXml,"RESULTCODE").equals("0")){
						 		owner.statusMessage = owner.getResources().getString(R.string.enquiryNumberLabel) + " : " + BankActivity.parseTagValueChecked(owner.responseXml,"ENQUIRYNO");
		                		resultHandler.sendEmptyMessage(0);
						       	return;
							}
							else{
	
								owner.statusMessage = BankActivity.parseTagValueChecked(owner.responseXml,"RESULTDESC");
								
		                		resultHandler.sendEmptyMessage(0);
						       	return;
							}
	        
			}catch (Exception e) {
	    	    		e.printStackTrace();
					}
	    			// Reached only after an exception, since every path inside the try returns
	    			// after sending its message.
	    			owner.statusMessage = owner.getResources().getString(R.string.connectionErrorMessage);
	            	resultHandler.sendEmptyMessage(0);
    		}

    		// Sends message 0 to target; the HTML branch uses it in place of a direct
    		// sendEmptyMessage call.
    		private void handlerFor(Handler target) {
    			target.sendEmptyMessage(0);
    		}
    	};
        t.start();
	}
}
