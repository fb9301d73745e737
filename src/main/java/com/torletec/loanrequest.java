/*
 * Builds the loan request screen. On creation it checks the network, then on a worker thread posts
 * an ACTYPELIST request for base type LOANS, verifies the reply's checksum and refills the
 * loanTypeNames, loanTypeCodes and loanInterestRates lists; a Handler then pushes them into the
 * spinner on the UI thread. Selecting a type shows its rate. The submit button hands the views to
 * ConfirmLoanClickListener, which copies the form into this activity's fields and calls
 * buildLoanEnquiryRequest. The string fields below are shared between the activity, its worker
 * thread and that listener.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;






public class loanrequest extends BankActivity{

	/**
	 * Holds the last outgoing request and its hash; both the loading thread and the confirm
	 * listener overwrite them.
	 */
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Stays null until a reply with a body arrives; once set it holds the upper-cased reply text.
	 */
	String responseXml = null;
	/**
	 * Text for statusLabel; every worker path sets it before sending its message.
	 */
	String statusMessage = null;
	/**
	 * Created only after the network check passes, and shared with the confirm listener.
	 */
	ProgressDialog progressDialog;

	/**
	 * Wraps the loanTypeNames list itself, so refilling that list and calling notifyDataSetChanged
	 * updates the spinner.
	 */
	ArrayAdapter loanTypeAdapter;
	
	/**
	 * The form values, copied in by ConfirmLoanClickListener; onCreate sets them to "" so the
	 * request builder never reads null.
	 */
	String purpose = null;
	/**
	 * Holds the entry from loanInterestRates at the selected position, not from loanTypeCodes.
	 */
	String selectedCode = null;
	String period = null;
	String amount = null;
	String fieldE = null;
	String fieldF = null;
	String fieldG = null;
	String fieldH = null;

		
    /**
     * Each call puts a fresh UUID in UNIQUEREQNO, sends CURRENCYCODE empty, and appends
     * requestFooter before the closing root tag.
     */
    private String buildAccountTypesRequest(){
    	
    	String body;
    	body =  "<VSTLREQUEST>";
    	body += "<REQUESTTYPE>ACTYPELIST</REQUESTTYPE>";
    	body += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
    	body += "<PROGID>" + "54" + "</PROGID>";
    	body += "<CHANNEL>" + "IB" + "</CHANNEL>";
    	body += "<SUBCHANNEL>" + "IB" + "</SUBCHANNEL>";
    	body += "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>";
    	body += "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>";
    	body += "<BRANCHCODE>" + "1001" + "</BRANCHCODE>";
    	
    	body += "<BASETYPE>" + "LOANS" + "</BASETYPE>";
    	body += "<CURRENCYCODE>" + "" + "</CURRENCYCODE>"; 
    	
    	body += requestFooter;
    	body += "</VSTLREQUEST>";

     	return body;
    	
    }

    /**
     * Called by ConfirmLoanClickListener on its worker thread, right after it has stored purpose,
     * amount and period.
     */
    final String buildLoanEnquiryRequest(){
    	
    	String body;
    	body =  "<VSTLREQUEST>";
    	body += "<REQUESTTYPE>GENERATELOANENQUIRY</REQUESTTYPE>";	
    	body += "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>";
    	body += "<CUSTNO>" + customerId + "</CUSTNO>";
    	
    	// Keeps the text before the first hyphen, trimmed: "12 - Home" gives "12"; a label without
    	// a hyphen is sent whole.
    	body += "<PURPOSE>" + purpose.split("\\-")[0].trim() + "</PURPOSE>";
    	body += "<AMOUNT>" + amount + "</AMOUNT>";
    	body += "<PERIOD>" + period + "</PERIOD>";
    	body += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
    	body += requestFooter;
    	body += "</VSTLREQUEST>";

     	return body;
    	
    }


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
   			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(this).inflate(R.layout.vregloanrequest, null));
		
		statusMessage = "";
		purpose = "";
		selectedCode = "";
		period = "";
		amount = "";
		fieldE = "";
		fieldF = "";
		fieldG = "";
		fieldH = "";

		final TextView statusLabel =(TextView)findViewById(R.id.statusLabel);
		final Spinner loanTypeSpinner = (Spinner)findViewById(R.id.loanTypeSpinner);		
		final TextView interestRateText =(TextView)findViewById(R.id.interestRateText);		
		EditText periodInput =(EditText)findViewById(R.id.periodInput);		
		EditText amountInput =(EditText)findViewById(R.id.amountInput);		
		EditText fieldEInput =(EditText)findViewById(R.id.fieldEInput);		
		EditText fieldFInput =(EditText)findViewById(R.id.fieldFInput);		
		EditText fieldGInput =(EditText)findViewById(R.id.fieldGInput);		
		EditText fieldHInput =(EditText)findViewById(R.id.fieldHInput);		
		Button submitButton = (Button)findViewById(R.id.submitButton);

		loanTypeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, loanTypeNames);
		loanTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loanTypeSpinner.setAdapter(loanTypeAdapter);
		loanTypeSpinner.setClickable(true);
		loanTypeSpinner.requestFocus(0);

		ImageView backButton = (ImageView) this
				.findViewById(R.id.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(loanrequest.this);
			}
		});

		ImageView mainButton = ((ImageView) findViewById(R.id.mainButton));

		mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loanrequest.this.finish();
			}
		});
			
		
		// Validation builder: its button only dismisses, leaving the form open.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.alertDialogTitle);
		alertBuilder.setNeutralButton(R.string.alertDialogLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		
		// Result builder: its button finishes the activity.
		final AlertDialog.Builder alertBuilderB = new AlertDialog.Builder(this);
		alertBuilderB.setTitle(R.string.alertDialogTitle);
		alertBuilderB.setNeutralButton(R.string.alertDialogLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loanrequest.this.finish();
			}
		});
		

		// With no network the method returns here, so no progress dialog, loading thread, spinner
		// listener or submit listener is set up and the submit button does nothing.
		if(!isNetworkAvailable(loanrequest.this)){
			statusMessage = getResources().getString(R.string.noNetworkMessage);
			statusLabel.setText(statusMessage);
			return;
		}

        progressDialog = new ProgressDialog(loanrequest.this);
        progressDialog.setMessage(getResources().getString(R.string.loadingMessage));
        progressDialog.setTitle(R.string.alertDialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.chiklogo64);
        progressDialog.setCancelable(false);
        progressDialog.show();

        
        // Created on the UI thread, so it can touch the adapter and views; statusMessage is still
        // "" on success, which clears the label.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                progressDialog.dismiss();
            	loanTypeAdapter.notifyDataSetChanged();
            	loanTypeSpinner.setAdapter(loanTypeAdapter);
    			statusLabel.setText(statusMessage);
            }
        };
		
    	// Run in a seperate thread to prevent UI blocking 
    	Thread t = new Thread() {
    		public void run() {
    			try {
    				
    				// The checksum is computed over the bare XML before appendChecksum adds it.
    				requestXml = buildAccountTypesRequest();
					requestChecksum = sha512Hash(requestXml);
					
					requestXml = appendChecksum(requestXml,requestChecksum);

					// Create a new HttpClient and Post Header
					HttpClient httpclient = createHttpClient();
			    	HttpParams httpParameters = httpclient.getParams();
			    	// Set the timeout in milliseconds until a connection is established.
			    	HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			    	// Set the default socket timeout (SO_TIMEOUT) 
			    	// in milliseconds which is the timeout for waiting for data.
			    	HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			    	
					HttpPost httppost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/GetAccountTypeList");

			        // Add your data					
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			        // Execute HTTP Post Request

			        HttpEntity entity = httpclient.execute(httppost).getEntity();

			        if (entity != null) {

			        	// Upper-cased so all tag and entity searches use upper-case names.
			        	responseXml = EntityUtils.toString(entity).toUpperCase();
			        	System.out.println("ACC SM RESP LENGTH " + responseXml.length());
			        	 if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
			        		if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
			        			statusMessage = getResources().getString(R.string.htmlResponseMessage);
			        		else
			        			statusMessage = getResources().getString(R.string.errorPageMessage);

			                handler.sendEmptyMessage(0);
			        		return;
			        	 }
			        }
			        	 	
					 	// A missing tag, or one at position 0, counts as invalid. With a null
					 	// entity, responseXml is still null here, so indexOf throws and the catch
					 	// reports a connection error.
					 	if(responseXml.indexOf("VSTLRESPONSE") <= 0){
				        	statusMessage = getResources().getString(R.string.invalidResponseMessage);
			                handler.sendEmptyMessage(0);
			        		return;
					 	}
					 	String s = "";
					 	
					 	
					 	// Unescape &AMP; last so that "&AMP;LT;" becomes "&LT;" and not "<".
					 	s = replaceText(responseXml,"&LT;","<");
					 	s = replaceText(s,"&GT;",">");					 	
					 	s = replaceText(s,"&AMP;","&");

					 	String ddx = extractXmlTag(s,"VSTLRESPONSE");
						ddx = "<VSTLRESPONSE>" + ddx + "</VSTLRESPONSE>";	
						String checksum1 = sha512Hash(ddx);
					 	String checksum2 = "0";
					 	if(responseXml.indexOf("VSTLCHECKSUM") > 0)
				     		checksum2 = extractXmlTag(s,"VSTLCHECKSUM");
				     
				     if(!checksum1.equalsIgnoreCase(checksum2)){
				    	 statusMessage = getResources().getString(R.string.checksumErrorMessage);
				    	 handler.sendEmptyMessage(0);
				    	 return;
					 }

				     // Each list gets a placeholder at index 0 (the prompt, code "0", rate "0"),
				     // so spinner positions map straight to list indexes. A failed result leaves
				     // only the placeholders.
				     loanTypeNames.clear();
				     loanTypeNames.add(0,getResources().getString(R.string.selectPrompt));
				     loanTypeCodes.clear();				    
					 loanTypeCodes.add(0,"0");

					 loanInterestRates.clear();				    
					 loanInterestRates.add(0,"0");

				     if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0")){

				    	 
				    	 // A non-numeric COUNT throws, which ends in the connection error message.
				    	 int count = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
				    	 
				    	 
				    	 // Items are numbered from 1: COUNT 3 reads NAME1 to NAME3, CODE1 to CODE3
				    	 // and DEBITINTERESTRATE1 to DEBITINTERESTRATE3 into indexes 1 to 3; COUNT
				    	 // 0 leaves only the prompt.
				    	 for(int i=1; i<=count; i++){
				    		 loanTypeNames.add(i,parseTagValueChecked(responseXml,"NAME"+Integer.toString(i)));
				    		 loanTypeCodes.add(i,parseTagValueChecked(responseXml,"CODE"+Integer.toString(i)));
				    		 loanInterestRates.add(i,parseTagValueChecked(responseXml,"DEBITINTERESTRATE"+Integer.toString(i)));
				    	 }						    	 
				    	 
                		handler.sendEmptyMessage(0);
				       	return;
				     }
				     else{
				    	 statusMessage = parseTagValueChecked(responseXml,"RESULTDESC");
				    	 handler.sendEmptyMessage(0);
				    	 return;
				     }
	        
    	    	}catch (Exception e) {
    	    		e.printStackTrace();
    			}
    			// Reached only after an exception, because every path in the try sends its message
    			// and returns.
    			statusMessage = getResources().getString(R.string.connectionErrorMessage);

            	handler.sendEmptyMessage(0);
    	    	
    		}
    	};
        t.start();
		
        
		loanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					android.view.View v, int position, long id) {
				// Position 0 is the prompt, so the rate text and selectedCode are cleared rather
				// than read.
				if(position == 0){
					interestRateText.setText("");
					selectedCode ="";
					return;
				}
				interestRateText.setText((CharSequence) loanInterestRates.get(position));
				// Stores the rate string at this position, the same value the confirm listener
				// copies on submit.
				selectedCode = loanInterestRates.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				interestRateText.setText("");
				selectedCode = "";
			}
		});		

	      
		// The listener shares this activity, the spinner and both dialog builders, and it writes
		// its results into this activity's fields.
		submitButton.setOnClickListener(new ConfirmLoanClickListener(this, loanTypeSpinner, alertBuilder,
				periodInput, amountInput, fieldEInput, fieldFInput, fieldGInput, fieldHInput,
				alertBuilderB, statusLabel));
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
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
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override 
	public void onStop() {
		super.onStop();

	}

}
