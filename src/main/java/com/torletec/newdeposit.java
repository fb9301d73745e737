/*
 * Runs the screen for opening a deposit: debit account, deposit type, date, an amount in figures
 * or in words, and a credit account. Picking a debit account other than position 0 stores its
 * currency and runs loadAccountTypes. That method posts an FDACTYPELIST request on a worker thread
 * and refills the type spinner through a Handler on the UI thread. The confirm button validates
 * the form, copies it into the shared String fields, and swaps the form frame for the confirmation
 * frame. currentTimestamp later assembles the transaction request from those fields. The proceed
 * button gets a NewDepositClickListener built over this screen, and cancel clears everything.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;






/**
	Screen that opens a new deposit.
**/
public class newdeposit extends BankActivity 
{
	/**
	 * Holds the last request built, with its checksum appended; the type-list worker overwrites
	 * it.
	 */
	String requestXml="";
	String checksum;
	/**
	 * Parallel to accountCodes. Index 0 holds the select_type_prompt text paired with code "0",
	 * and index i holds entry i from the server.
	 */
	ArrayList accountNames;
	ArrayList accountCodes;
	ArrayAdapter currencyAdapter;
	ArrayAdapter typeAdapter;
	Spinner typeSpinner;
	/**
	 * Boxed and null until a run assigns it.
	 */
	Boolean transactionSucceeded;
	/**
	 * Holds the upper-cased body of the last reply.
	 */
	String responseXml=null;
	ProgressDialog progressDialog;
	
	String resultMessage=null;
	String selectedAccount=null;
	String selectedCurrency=null;
	/**
	 * Holds the deposit date text copied at confirm time; currentTimestamp sends it as TRNDATE.
	 */
	String entryReference=null;
	String selectedType=null;
	String depositDate=null;
	String currencyCode=null;
	/**
	 * After a confirm that passes validation, exactly one of amountText and amountWordsText is
	 * non-empty. currentTimestamp joins the two into TRNAMOUNT.
	 */
	String amountText=null;
	String amountWordsText=null;
	String remarks=null;
	String rateText=null;
	String maturityText=null;
	String interestText=null;
	
	public newdeposit(){
		checksum="";
		accountNames = new ArrayList();
		accountCodes = new ArrayList();		
	}
	// Builds the GENERATETRANSACTION request of the deposit from the fields the form collected; its
	// reference number carries the date and time parts
	final String currentTimestamp(String paramTxt)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int sYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH starts at zero, so January reads 0 and becomes 1 here.
        int sMonth = cal.get(Calendar.MONTH) + 1;
        int sDate = cal.get(Calendar.DAY_OF_MONTH);
        int sHour = cal.get(Calendar.HOUR_OF_DAY);
        int sMin = cal.get(Calendar.MINUTE);
        int sSec = cal.get(Calendar.SECOND);
        String sYear2 = Integer.toString(sYear);
        // Pads each part to two digits: 7 becomes "07" and 12 stays "12".
        String sMonth2 = sMonth >= 10? Integer.toString(sMonth) : "0" + Integer.toString(sMonth);
        String sDate2 = sDate >= 10? Integer.toString(sDate) : "0" + Integer.toString(sDate);
        String sHour2 = sHour >= 10? Integer.toString(sHour) : "0" + Integer.toString(sHour);
        String sMin2 = sMin >= 10? Integer.toString(sMin) : "0" + Integer.toString(sMin);
        String sSec2 = sSec >= 10? Integer.toString(sSec) : "0" + Integer.toString(sSec);
        sYear2 = Integer.toString(sYear);
        // INTERNETBANKREFNO is MBTRN followed by yyyyMMddHHmmss. UNIQUEREQNO is a fresh random
        // UUID, so two calls within the same second still differ. CRACNO takes selectedCurrency,
        // which holds the credit spinner's text, and paramTxt goes into EMAILPIN.
        return "<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>11</PROGID>"
        		+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
        		+ "<TPIN>" + userAlphaCode + "</TPIN><EMAILPIN>" + paramTxt + "</EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER>"
        		+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE><TRNDATE>" + entryReference + "</TRNDATE><MODULETYPE>2</MODULETYPE>"
        		+ "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID>"
        		+ "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"
        		+ "<CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME><TRNAMOUNT>" + amountText + amountWordsText + "</TRNAMOUNT>"
        		+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE><DRACNO>" + selectedAccount + "</DRACNO><CRACNO>" + selectedCurrency + "</CRACNO>"
        		+ "<DEBITREMARKS>" + selectedType + "</DEBITREMARKS><CREDITREMARKS>" + selectedType + "</CREDITREMARKS>"
        		+ "<INTERNETBANKREFNO>MBTRN" + sYear2 + sMonth2 + sDate2 + sHour2 + sMin2 + sSec2 + "</INTERNETBANKREFNO>"
        		+ "<GENPIN>1</GENPIN><GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
    }

	// Loads the deposit account types for the selected currency
	private void loadAccountTypes() {
		
		
		// The dialog cannot be cancelled and only the handler dismisses it. Each return path of
		// the worker below therefore posts a message first.
		progressDialog.show();
		
		// The worker fills these local lists. The handler then copies them into accountNames and
		// accountCodes on the UI thread, so the adapter's list changes only there.
		final ArrayList loadedNames = new ArrayList();
		final ArrayList loadedCodes = new ArrayList();
		// A Handler built with no arguments binds to the looper of the creating thread, here the
		// UI thread that runs onItemSelected.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// The lists are empty only when the worker stopped before filling them (HTML
				// reply, no VSTLRESPONSE, or an early exception), and then the old type list is
				// kept. An exception part way through the loop leaves a partial list, which is
				// still copied.
				if (!loadedNames.isEmpty()) {
					accountNames.clear();
					accountNames.addAll(loadedNames);
					accountCodes.clear();
					accountCodes.addAll(loadedCodes);
				}
				typeAdapter =  new ArrayAdapter(newdeposit.this,android.R.layout.simple_spinner_item,accountNames);
				typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
				typeSpinner.setAdapter(typeAdapter);							
				typeSpinner.setClickable(true);
			}
		};
		
		
		final Thread thread = new Thread() {
			public void run() {
				try{					
					// The currency code comes from the debit account picked in spinner1. The
					// checksum covers this bare request before appendChecksum.
					requestXml="<VSTLREQUEST><REQUESTTYPE>FDACTYPELIST</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><BRANCHCODE>1001</BRANCHCODE><SCHEMENATURE>F</SCHEMENATURE><CURRENCYCODE>"+ currencyCode +"</CURRENCYCODE><PROGID>15</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APPSERV8</APPSERVLOG><USERIDLOG>"+ userAlphaCode +"</USERIDLOG><CUSTBASETYPE>"+ custBaseType +"</CUSTBASETYPE><USERALPHACODE>"+ userAlphaCode +"</USERALPHACODE><CUSTID>"+customerId+"</CUSTID>"+requestFooter+"</VSTLREQUEST>";												
					checksum = BankActivity.sha512Hash(requestXml);	 			            
					requestXml = BankActivity.appendChecksum(requestXml,checksum);				
					resultMessage = ""; 
					HttpClient httpclient = createHttpClient();
					// Set timeouts in milliseconds
					HttpParams p = httpclient.getParams();
					// Two-minute connect and read timeouts, matching the transaction request.
					HttpConnectionParams.setConnectionTimeout(p, 120000);
					HttpConnectionParams.setSoTimeout(p, 120000);
					// Prepare a request object
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetGFDRDAccountTypeList");				
					List <BasicNameValuePair> parms = new ArrayList <BasicNameValuePair>();				
					parms.add(new BasicNameValuePair("strRequest",requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
					
					HttpEntity response = httpclient.execute(httpRequest).getEntity();
					// Read the response body
					if (response != null) {
						// After upper-casing, lookups use upper-case names such as RESULTCODE and
						// NAME1.
						responseXml = EntityUtils.toString(response).toUpperCase(); // Parse response
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE")||responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							handler.sendEmptyMessage(0);
							return;
						}				
					}

					// A body starting "<VSTLRESPONSE>" has the name at index 1. An index of 0 or
					// less, or none at all, leaves the type list unchanged.
					if (responseXml.indexOf("VSTLRESPONSE") <= 0){
						handler.sendEmptyMessage(0);
						return;
					}	

					loadedNames.clear();
					// The prompt in slot 0 is the text the confirm handler checks to reject a
					// missing type choice.
					loadedNames.add(0,getResources().getString(ResourceIds2.select_type_prompt));	
					loadedCodes.clear();
					loadedCodes.add(0,"0");
					if ( (parseTagValueChecked(responseXml,"RESULTCODE")).equals("0") ){
						// A COUNT of n adds entries 1..n, so both lists have n+1 items and a
						// spinner position i maps to code i. For example, COUNT 2 gives the
						// prompt, "NAME1-CURRENCYCODE1" and "NAME2-CURRENCYCODE2". A non-numeric
						// COUNT throws and leaves only the prompt.
						int numAccounts = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
						for(int iCounter = 1; iCounter<= numAccounts; iCounter++){ 
							loadedNames.add(iCounter,parseTagValueChecked(responseXml,"NAME"+iCounter)+"-"+parseTagValueChecked(responseXml,"CURRENCYCODE"+iCounter) );
							loadedCodes.add(iCounter,parseTagValueChecked(responseXml,"CODE"+iCounter));
						}
					} 
					else{
						// A non-zero RESULTCODE leaves the type spinner showing only the prompt,
						// and nothing is reported to the user.
						resultMessage = "";
						handler.sendEmptyMessage(0);
						return;
					}			    		
		    		handler.sendEmptyMessage(0);
		    		
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					return;
				}
			}
		};   
		thread.start();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		// The inflater, the progress dialog and the alert builder all use getParent(), the hosting
		// activity, which the close button casts to ListViewGroup2.
		LayoutInflater inflater = LayoutInflater.from(getParent());		
		setContentView(inflater.inflate(LayoutIds.new_deposit, null));
		
		final FrameLayout frm1 = (FrameLayout)findViewById(ViewIds.form_frame);
		final FrameLayout frm2 = (FrameLayout)findViewById(ViewIds.confirm_frame);
		final AlertDialog.Builder alertbox;
		final Spinner spinner1=(Spinner)findViewById(ViewIds.account_spinner);
		typeSpinner=(Spinner)findViewById(ViewIds.type_spinner);
		final Spinner spinner2=(Spinner)findViewById(ViewIds.credit_account_spinner);
		final EditText depositDateEdit=(EditText)findViewById(ViewIds.deposit_date_input);
		final EditText amountWordsEdit=(EditText)findViewById(ViewIds.amount_words_input);
		final EditText amountEdit=(EditText)findViewById(ViewIds.amount_input);
		
		final TextView resultText = (TextView)findViewById(ViewIds.result_text);
		final TextView accText = (TextView)findViewById(ViewIds.account_label);
		final TextView typeText = (TextView)findViewById(ViewIds.type_label);  
		final TextView depositDateText = (TextView)findViewById(ViewIds.deposit_date_label); 
		final TextView amountView = (TextView)findViewById(ViewIds.amount_label);
		final TextView rateView = (TextView)findViewById(ViewIds.rate_label);
		final TextView maturityView = (TextView)findViewById(ViewIds.maturity_label);
		final TextView interestView = (TextView)findViewById(ViewIds.interest_label);
		
		//Setting Adapter
		accountNames.clear();
		// Starts with the same prompt and "0" pairing that loadAccountTypes uses, so the indices
		// stay aligned.
		accountNames.add(0,getResources().getString(ResourceIds2.select_type_prompt));	
		accountCodes.clear();
		accountCodes.add(0,"0");
		typeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,accountNames);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
		typeSpinner.setAdapter(typeAdapter);		
		typeSpinner.setClickable(true);
	    
	    // Both account spinners share one adapter over BankActivity.operativeAccounts. Their
	    // positions index operativeCurrencies in parallel.
	    currencyAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, BankActivity.operativeAccounts);		
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
		spinner1.setAdapter(currencyAdapter);		
		spinner1.setClickable(true);spinner1.requestFocus(0);
 
		spinner2.setAdapter(currencyAdapter);
		spinner2.setClickable(true);	
		spinner2.requestFocus(0);
		
		frm1.setVisibility(View.VISIBLE);
		frm2.setVisibility(View.GONE);
		
		//Clear the form values
		resultMessage = "";
		selectedAccount=""; 
		selectedCurrency="";
		entryReference="";
		currencyCode="";
		selectedType="";
		depositDate="";
		amountText="";
		amountWordsText="";
		remarks="";
		rateText="";
		maturityText="";
		interestText="";    

	    // Because the dialog cannot be cancelled, it stays until the type-list handler dismisses
	    // it.
	    progressDialog = new ProgressDialog(getParent());
	    progressDialog.setMessage(getResources().getString(ResourceIds2.loading_message));
	    progressDialog.setTitle(ResourceIds2.app_title);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setIcon(ResourceIds.app_icon);
	    progressDialog.setCancelable(false);

		ImageView image = (ImageView) findViewById(ViewIds.logout_button);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(newdeposit.this, " Logging Out ... ",Toast.LENGTH_SHORT).show();
				// Sleeps 50 ms four times, 200 ms in all. The finally block kills the process even
				// if the sleep is interrupted.
				final Thread t0 = new Thread() {
	        		public void run() {
		            	int wait = 0;
		            	try {
		            		while (wait < 200) {
		            			sleep(50);
		            			wait += 50;
			                }
		            	} 
		            	catch (InterruptedException e) {
			            } 
		            	finally {
			            	android.os.Process.killProcess(android.os.Process.myPid());
		            	}
	           		}
	            };
	        	t0.start();
			}
		});
			
		ImageView imageCross = (ImageView) findViewById(ViewIds.close_button);
		imageCross.setOnClickListener(new View.OnClickListener() 
		{@Override public void onClick(View v) {((ListViewGroup2)getParent()).onBackPressed();} });				
		   
		alertbox = new AlertDialog.Builder(getParent());
		alertbox.setTitle(ResourceIds2.app_title);
		// The single builder is reused; each validation failure sets its message before show().
		alertbox.setNeutralButton(ResourceIds2.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog1, int id) {
				dialog1.dismiss();}});
		
		spinner1.setOnItemSelectedListener(
		new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// Position 0 only resets the type list to the prompt and makes no network call.
				// Any other position stores the account and its trimmed currency, then fetches the
				// types. The setSelection(0) calls in confirm and cancel can arrive here and clear
				// the type list.
				if (position == 0) {
					System.out.println("hi");
					accountNames.clear();
					accountNames.add(0,getResources().getString(ResourceIds2.select_type_prompt));	
					accountCodes.clear();
					accountCodes.add(0,"0");
					typeAdapter = new ArrayAdapter(newdeposit.this,android.R.layout.simple_spinner_item,accountNames);
					typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
					typeSpinner.setAdapter(typeAdapter);		
					typeSpinner.setClickable(true);				
				}
				else{ 
					System.out.println("hi 1 ");			
					selectedAccount = spinner1.getSelectedItem().toString();
					currencyCode = operativeCurrencies.get(spinner1.getSelectedItemPosition()).trim();
					loadAccountTypes();							
				}
			}
			public void onNothingSelected(AdapterView parent){}			            	  
		});
		
		Button btnProceed = (Button) findViewById(ViewIds.proceed_button);
		// The listener gets this screen, the alert builder, both frames and the result text view.
		btnProceed.setOnClickListener(new NewDepositClickListener(this,alertbox,frm1,frm2,resultText));
		
		Button btnConfirm = (Button) findViewById(ViewIds.confirm_button);			
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The checks run in order: debit account, type, date, amount, credit account,
				// currency match. The first failure shows a message, moves focus, clears that
				// stored value and stops.
				if (spinner1.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.select_prompt))){
					alertbox.setMessage(ResourceIds2.error_select_account);
					alertbox.show();
					spinner1.requestFocus(0);
					selectedAccount = ""; 
					return;}
				if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.select_type_prompt))){
					alertbox.setMessage(ResourceIds2.error_select_type);
					alertbox.show();
					typeSpinner.requestFocus(0);
					selectedType = ""; 
					return;}       
				if (depositDateEdit.getText().toString().length()==0){
					alertbox.setMessage(ResourceIds2.error_enter_date);
					alertbox.show();
					depositDateEdit.requestFocus();
					entryReference = ""; 
					return;}       
				// Neither amount filled gives error_enter_amount, and both filled gives
				// error_amount_both, so exactly one may be given.
				if (amountEdit.getText().toString().length() == 0 && amountWordsEdit.getText().toString().length() == 0 ){
					alertbox.setMessage(ResourceIds2.error_enter_amount); 
					alertbox.show();
					amountEdit.requestFocus();
					amountText = "";amountWordsText="";
					return;}       
				if (amountEdit.getText().toString().length() > 0 && amountWordsEdit.getText().toString().length() > 0 ){
					alertbox.setMessage(ResourceIds2.error_amount_both);
					alertbox.show();
					amountEdit.requestFocus();
					amountText = "";amountWordsText="";
					return;}       
			
				if (spinner2.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.select_prompt))){
					alertbox.setMessage(ResourceIds2.error_select_credit_account);
					alertbox.show();
					spinner2.requestFocus(0);
					selectedCurrency = ""; 
					return;}
				// Debit and credit accounts must have the same currency, compared
				// case-insensitively through their positions in operativeCurrencies.
				if (!operativeCurrencies.get(spinner1.getSelectedItemPosition()).equalsIgnoreCase(operativeCurrencies.get(spinner2.getSelectedItemPosition()))){
					alertbox.setMessage(ResourceIds2.error_currency_mismatch);
					alertbox.show();
					spinner2.requestFocus();
					return;}
				
				// These copies are what currentTimestamp later puts into the transaction request.
				selectedAccount = spinner1.getSelectedItem().toString();  
				currencyCode = operativeCurrencies.get(spinner1.getSelectedItemPosition());       	     
				selectedCurrency = spinner2.getSelectedItem().toString();   	
				selectedType = typeSpinner.getSelectedItem().toString();   			
				entryReference = depositDateEdit.getText().toString(); 	
				amountText = amountEdit.getText().toString();
				amountWordsText = amountWordsEdit.getText().toString();

				accText.setText(selectedAccount);  
				depositDateText.setText(entryReference);
				typeText.setText(selectedType);    			
	    			
	    		// The summary shows whichever amount was entered. trim() makes a whitespace-only
	    		// figure count as empty, so the words are shown instead.
	    		if (amountText.trim().length() == 0){ amountView.setText(amountWordsText + getResources().getString(ResourceIds2.amount_words_suffix));}
	    	    else {amountView.setText(amountText + getResources().getString(ResourceIds2.amount_suffix));}			
				
				// The spinners are reset only after their values were copied, so the fields carry
				// the choice into the confirmation step.
				spinner1.setSelection(0);             
				typeSpinner.setSelection(0);
				spinner2.setSelection(0);

				// Swaps to the confirmation frame; cancel swaps back.
				frm1.setVisibility(View.GONE); 	
				frm2.setVisibility(View.VISIBLE);
			}});
	     		
			Button btnCancel2 = (Button) findViewById(ViewIds.cancel_button);
			btnCancel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {									
					// Clears every shared field and input so a later confirm starts from nothing.
					selectedAccount=""; 
					selectedCurrency="";
					entryReference="";
					currencyCode="";
					selectedType="";
					depositDate="";
					amountText="";
					amountWordsText="";					
					remarks="";
					rateText="";
					maturityText="";
					interestText="";
					amountEdit.setText("");
					depositDateEdit.setText("");
					amountWordsEdit.setText("");
					frm1.setVisibility(View.VISIBLE); 
					frm2.setVisibility(View.GONE);
				
					spinner1.setSelection(0);             
    				typeSpinner.setSelection(0);
    				spinner2.setSelection(0);
							            			    			    
					spinner1.requestFocus();						    				    			
				}});
	}	
	@Override
	protected void onDestroy() {
		// These lifecycle overrides only call the superclass and save no form state. A recreated
		// screen starts from the values onCreate clears.
		super.onDestroy();
		
	}
	
	/**
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
