/*
 * Shows a screen for paying an insurance premium from one of the customer's operative accounts.
 * onCreate fetches the insurer list on a worker thread and spins until loadDone is set before it
 * fills the company spinner. It then wires the logout, back, pay, send and clear buttons. Send
 * builds a request XML from instance fields, appends a checksum, posts it and checks the checksum
 * in the reply. It then hands the outcome to a Handler through the shared resultMessage and
 * paymentSuccess fields. The three static lists are filled in step, so one spinner position picks
 * the same insurer in each.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




/**
 * Reads fields and helpers that this class does not declare, such as userAlphaCode, requestFooter,
 * operativeAccounts, sha512Hash and parseTagValueChecked; they come through BankActivity.
 */
public class premiumpayment extends BankActivity {
	
	/**
	 * Filled by loadInsuranceCompanies with index 0 as a placeholder row and index r as the r-th
	 * insurer. Being static, each load clears and refills them for every instance of this screen.
	 */
	public static ArrayList insuranceCodes = new ArrayList();
	public static ArrayList companyNames = new ArrayList();
	public static ArrayList accountNumbers = new ArrayList();

	/**
	 * Shown when a send starts and dismissed by the send Handler once the worker reports back.
	 */
	ProgressDialog progressDialog;

	ArrayAdapter companyAdapter;
	ArrayAdapter optionAdapter;
	
	/**
	 * Scratch fields shared by the list load and the send worker; each holds whatever the most
	 * recent request or reply left in it.
	 */
	String requestXml = "";
	String encodedRequest = "";
	String responseXml = null;
	String resultMessage = null;
	TextView statusText;
	/**
	 * Volatile so that the spin loop in onCreate sees the worker thread's write. The shown return
	 * paths and catch blocks of the loader set it to 1.
	 */
	volatile Integer loadDone = 0;
	/**
	 * Written by the send worker and read by the Handler to choose which layout stays visible.
	 */
	Boolean paymentSuccess = false;
	
	String companyName = null;
	String companyCode = null;
	String accountNo = null;
	String craAccount = null;
	String policyNo = null;
	String premiumAmount = null;
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	String scrollId = null;
	/**
	 * When true, the send button also requires the email PIN field before it sends anything.
	 */
	Boolean otpRequired = false;	
	
	public void onCreate(Bundle icicle)
	{	super.onCreate(icicle);
		
		LayoutInflater li = LayoutInflater.from(getParent());
    	View vm = li.inflate(LayoutIds.premiumPayment, null);
    	setContentView(vm);

		// Starts empty so that text reaches statusText only when the loader or one of its catch
		// blocks sets a message.
		resultMessage = "";
		statusText = (TextView)findViewById(ResourceIds.statusText);
		
		// Network I/O runs off the main thread. Each caught failure becomes a string resource in
		// resultMessage and still sets loadDone, so the loop below can end.
		new Thread() 
		{
			public void run() 
			{
				try {
					loadInsuranceCompanies();
				} catch (ClientProtocolException e) {
					resultMessage = getResources().getString(ResourceIds2.protocolErrorMessage);
					loadDone = 1;
				} catch (IOException e) {
					resultMessage = getResources().getString(ResourceIds2.requestErrorMessage);
					loadDone = 1;
				} catch (RuntimeException e) {
					resultMessage = getResources().getString(ResourceIds2.requestErrorMessage);
					loadDone = 1;
				}
			}
		}.start();		
		
		// Blocks here until the worker sets loadDone to 1, so companyNames is already filled when
		// the adapter below wraps it.
		while(loadDone < 1)
		{	//Wait ...
		}
		if (resultMessage != null && resultMessage.length() > 0)
			statusText.setText(resultMessage);

		Spinner cmpSpinner = (Spinner) findViewById(ResourceIds.companySpinner);
		// The adapter wraps the static companyNames list itself, so spinner position p matches
		// insuranceCodes.get(p) and accountNumbers.get(p).
		companyAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, companyNames);
		companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmpSpinner.setAdapter(companyAdapter);
		cmpSpinner.setClickable(true);
		cmpSpinner.requestFocus(0);		

		Spinner ctrlSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
		optionAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
		optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ctrlSpinner.setAdapter(optionAdapter);
		ctrlSpinner.setClickable(true);
		ctrlSpinner.requestFocus(0);
		
		final FrameLayout formLayout = (FrameLayout)findViewById(ResourceIds.formLayout);
		final FrameLayout resultLayout = (FrameLayout)findViewById(ResourceIds.resultLayout);

		final EditText policyField = (EditText)findViewById(ResourceIds.policyField);
		final EditText amountField = (EditText)findViewById(ResourceIds.amountField);
		final EditText tpinField = (EditText)findViewById(ResourceIds.tpinField);
		final EditText emailPinField = (EditText)findViewById(ResourceIds.emailPinField);
		final TextView companyNameView = (TextView)findViewById(ResourceIds.companyNameView);
		final TextView craAccountView = (TextView)findViewById(ResourceIds.craAccountView);
		final TextView policyNoView = (TextView)findViewById(ResourceIds.policyNoView);
		final TextView amountView = (TextView)findViewById(ResourceIds.amountView);
		final TableLayout otpTable = (TableLayout)findViewById(ResourceIds.otpTable);

		formLayout.setVisibility(FrameLayout.VISIBLE);
		resultLayout.setVisibility(FrameLayout.GONE);
			
		// Empty strings rather than null, because string concatenation in the request builders
		// would otherwise write the text "null" into the XML.
		companyName = "";
		companyCode = "";
		accountNo = "";
		craAccount = "";
		policyNo = "";
		premiumAmount = "";
		tpin = "";
		emailPin = "";
		smsSent = "";
		emailSent = "";
		scrollId = "";
			
		// The dialogs and the inflater use getParent() as their context, because this activity
		// runs inside a parent activity, which the back button casts to ListViewGroup4.
		progressDialog = new ProgressDialog(this.getParent());
		
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWaitMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);

		ImageView imageView0 = (ImageView) findViewById(ResourceIds.logoutImage);
			
		imageView0.setOnClickListener
		(	new ImageView.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Toast.makeText(premiumpayment.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
					
					// The loop sleeps four times, at counter 0, 50, 100 and 150, which is about
					// 200 ms so the toast can show. The finally block then ends the process even
					// if the sleep is interrupted.
					Thread timer = new Thread() 
					{
						public void run() 
						{
							try {
					     			int counter = 0;
					     			while(counter < 200)
					     			{
					     				sleep(50);   //Wait for 50 millisecond.
					     				counter = counter + 50;
					     			}
					     		}
					     		catch (InterruptedException e) {
					     		}
					     		finally {
					     			android.os.Process.killProcess(android.os.Process.myPid());
					     			}
					     		}
					};
					timer.start();	
				}
			}
		);	

		ImageView imageViewBA = (ImageView) findViewById(ResourceIds.backImage);
			
		// Back is delegated to the parent group's onBackPressed rather than to this activity's
		// own.
		imageViewBA.setOnClickListener
		(   new ImageView.OnClickListener() 
	    	{	public void onClick(View view) 
        		{	((ListViewGroup4)getParent()).onBackPressed();
        		}
        	}
        );

       	
		// One builder is shared by every validation message; each caller sets its message and then
		// calls show.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getParent());
	 	alertBuilder.setTitle(ResourceIds2.dialogTitle);
        alertBuilder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
           	public void onClick(DialogInterface arg0, int arg1) {
            	arg0.dismiss();
           	}
        });		
		
		Button payBtn = (Button) findViewById(ResourceIds.payButton);
		// The pay listener receives this activity, the shared alert builder, both spinners, the
		// entry fields, both layouts, the summary views, the TPIN field and the OTP table.
		payBtn.setOnClickListener(new PremiumPaymentClickListener(this, alertBuilder, cmpSpinner, ctrlSpinner
															, policyField, amountField, formLayout, resultLayout
															, companyNameView, craAccountView, policyNoView, amountView
															, tpinField, otpTable));			

		Button sendBtn = (Button) findViewById(ResourceIds.sendButton);
			
		sendBtn.setOnClickListener
		(	new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Checks run in order: network, then TPIN, then the email PIN only when
					// otpRequired. A failed check shows its message and returns before the
					// progress dialog or the worker starts.
					if(!isNetworkAvailable(getParent())) {
						alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
						alertBuilder.show();
						return;
					}
						
					if(tpinField.getText().toString().length() == 0) {
						alertBuilder.setMessage(ResourceIds2.enterTpinMessage);
						alertBuilder.show();
						tpinField.requestFocus();
						tpin = "";
						return;
					}
						
		    		if(otpRequired && emailPinField.getText().toString().length() == 0) {
		    			alertBuilder.setMessage(ResourceIds2.enterEmailPinMessage);
		    			alertBuilder.show();
		    			emailPinField.requestFocus();
		    			emailPin = "";
		    			return;
		    		}

		    		// Copied into fields because buildPaymentRequest reads the fields, not the
		    		// views.
		    		tpin = tpinField.getText().toString();
		    		emailPin = emailPinField.getText().toString();
					
					progressDialog.show();
					
					// Created in a click handler, so it is bound to the main thread and
					// handleMessage may touch views. Each shown exit of the worker sends it one
					// empty message.
					final Handler handler = new Handler(){
		                @Override
		                public void handleMessage(Message msg) {
		                	
		                	progressDialog.dismiss();
		                	
		                	// Both branches clear the PIN fields. Failure hides the form and shows
		                	// the result layout; success hides both, leaving only statusText with
		                	// the scroll-id message.
		                	if(paymentSuccess == false) {
		                		tpinField.setText("");
		                		emailPinField.setText("");	                		
		                		formLayout.setVisibility(FrameLayout.GONE);
		                		resultLayout.setVisibility(FrameLayout.VISIBLE);
		                		statusText.setText(resultMessage);
		                	}
		                	else {
		    		         	formLayout.setVisibility(FrameLayout.GONE);
		    		         	resultLayout.setVisibility(FrameLayout.GONE);
		                		tpinField.setText("");
		                		emailPinField.setText("");	                		
		    		         	statusText.setText(resultMessage);
		                	}
		                }
		            };
				
		    		new Thread() 
		    		{
		    			public void run() 
		    			{
		    				try {
		    	    	    	
		    	    	    		// Reset before each attempt so that a reply from an earlier
		    	    	    		// send cannot be reported again.
		    	    	    		resultMessage = "";
		    	    	    		paymentSuccess = false;
		    	    	    		
		    	    	    		// The checksum is taken over the request without any checksum
		    	    	    		// in it, and only then is it appended.
		    	    	    		requestXml = buildPaymentRequest();
		    	    	    		encodedRequest = sha512Hash(requestXml);
		    	    	    		requestXml = appendChecksum(requestXml, encodedRequest);

		    	    	    		HttpClient httpClient = createHttpClient();
		    	    	    		HttpParams params = httpClient.getParams();
		    	    	    		// 120000 ms gives both the connect and the read timeout two
		    	    	    		// minutes.
		    	    	    		HttpConnectionParams.setConnectionTimeout(params, 120000);
		    	    	    		HttpConnectionParams.setSoTimeout(params, 120000);
		    	    	    		HttpEntityEnclosingRequestBase httpVSTLPost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/InsurancePremiumPayment");        
		    	    	    		List nameValuePairs = new ArrayList();
		    	    	    		// The whole XML travels as one form field, strRequest,
		    	    	    		// URL-encoded as UTF-8.
		    	    	    		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		    	    	            httpVSTLPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
		    	    					    	    			
		    	    			{
		    	    				HttpEntity entity = httpClient.execute(httpVSTLPost).getEntity();
		    	    								
		    	    				if(entity != null) {
		    	    					// The reply is uppercased here, so every tag name looked
		    	    					// up below is uppercase and returned values such as
		    	    					// SCROLLID or RESULTDESC come back in uppercase too.
		    	    					responseXml = EntityUtils.toString(entity).toUpperCase();
		    	    					
		    	    					// An HTML page in place of XML maps to one of two
		    	    					// messages: one for a DOCTYPE page and one for an HTML
		    	    					// error page.
		    	    					if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
		    	    						if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
		    	    							resultMessage = getResources().getString(ResourceIds2.doctypeResponseMessage);
		    	    						else
		    	    							resultMessage = getResources().getString(ResourceIds2.htmlErrorResponseMessage);    	    						
		    	    						
		    	    						handler.sendEmptyMessage(0);
		    	    						return;
		    	    					}
		    	    				}
		    	    				
		    	    				// Unescaped copy, used only to pull out the response and checksum sections
		    	    				String decodedXml = replaceText(responseXml, "&LT;", "<");
		    	    				decodedXml = replaceText(decodedXml, "&GT;", ">");
		    	    				decodedXml = replaceText(decodedXml, "&AMP;", "&");

		    	    				// Only the contents of the response element are extracted,
		    	    				// then they are rewrapped in their tags, so the hash covers
		    	    				// the whole element.
		    	    				String vstlResponse = extractXmlTag(decodedXml, "VSTLRESPONSE");
		    	    				
		    	    				vstlResponse = "<VSTLRESPONSE>" + vstlResponse + "</VSTLRESPONSE>";
		    	    				String responseChecksum = sha512Hash(vstlResponse);
		    	    				
		    	    				String vstlChecksum = "";
		    	    				
		    	    				// The check runs only when the reply mentions VSTLCHECKSUM;
		    	    				// otherwise the reply is accepted unchecked. The reply was
		    	    				// uppercased, so the comparison is trimmed and ignores case.
		    	    				if(responseXml.indexOf("VSTLCHECKSUM") > 0) {
		    	    					vstlChecksum = extractXmlTag(decodedXml, "VSTLCHECKSUM");
		    	    					if(!vstlChecksum.trim().equalsIgnoreCase(responseChecksum)) {
		    	    						resultMessage = getResources().getString(ResourceIds2.generalErrorMessage);
		    	    						handler.sendEmptyMessage(0);
		    	    						return;
		    	    					}
		    	    				}
		    	    				
		    	    				// RESULTCODE "0" means the payment went through, and the
		    	    				// message gets SCROLLID appended; any other code shows the
		    	    				// reply's RESULTDESC text.
		    	    				if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
		    	    					resultMessage = getResources().getString(ResourceIds2.paymentDoneMessage) + " " + parseTagValueChecked(responseXml, "SCROLLID");
		    	    					paymentSuccess = true;
		    	    	    		}
		    	    				else {
		    	    					paymentSuccess = false;
		    	    					resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");
		    	    				}
		    	                }
		    	    					    	    				
		    	    				handler.sendEmptyMessage(0);
		    	    						
		    	    	    	} catch (final ClientProtocolException e) {
		    	    	    		e.printStackTrace();
		    	    	    		resultMessage = getResources().getString(ResourceIds2.protocolErrorMessage);
		    	    	    		handler.sendEmptyMessage(0);
		    	    	    	} catch (final ConnectTimeoutException e) {
		    	    	    		e.printStackTrace();
		    	    	    		resultMessage = getResources().getString(ResourceIds2.requestErrorMessage);
		    	    	    		handler.sendEmptyMessage(0);
	    	    		    	} catch (final Exception e) {
	    	    		    		e.printStackTrace();
	    	    		    		resultMessage = getResources().getString(ResourceIds2.generalErrorMessage);
		    	    	    		handler.sendEmptyMessage(0);
	    	    		    	}    		    		    	    	    		
		    			}
		   		 	}.start();			    	    		    	    			    					
				}			
			}
		);			

		Button clearBtn = (Button) findViewById(ResourceIds.clearButton);
			
		clearBtn.setOnClickListener
		(	new Button.OnClickListener()
		    {
				@Override
				public void onClick(View v) 
				{	
					// Resets the same fields that onCreate sets, plus paymentSuccess, and returns
					// both spinners to the placeholder row at index 0.
					companyName = "";
					companyCode = "";
					accountNo = ""; 
					craAccount = "";
					policyNo = "";
					premiumAmount = "";
					tpin = "";
					emailPin = "";
					smsSent = "";
					emailSent = "";
					scrollId = "";
					statusText.setText("");
					paymentSuccess = false;
					
					cmpSpinner.setSelection(0);
					ctrlSpinner.setSelection(0);
					policyField.setText("");
					amountField.setText("");
					tpinField.setText("");
					emailPinField.setText("");
					companyNameView.setText("");
					craAccountView.setText("");
					policyNoView.setText("");
					amountView.setText("");

					formLayout.setVisibility(FrameLayout.VISIBLE);
					resultLayout.setVisibility(FrameLayout.GONE);
					cmpSpinner.requestFocus(0);
				}					
			}
	    );
	}
	
	/**
	 * These lifecycle overrides only call through to the superclass.
	 */
	public void onStop(){
	    super.onStop();
	}

	public void onPause()
	{   super.onPause();
	}

	protected void onDestroy()
	{   super.onDestroy();
	}
	
	protected void onResume()
	{   super.onResume();
	}
	
	protected void onRestart()
	{   super.onRestart();
	}
	
	/**
	 * A fresh UUID per call gives every attempt its own request number. Only TPIN and EMAILPIN
	 * pass through xorEncodeBase64; the other values are concatenated as they are.
	 */
	private String buildPaymentRequest()
	{	
		String retVal = "<VSTLREQUEST>" + 
			"<REQUESTTYPE>INSUPREMIUMPAYMENT</REQUESTTYPE>" +
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>70</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" +
			"<SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
			"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
			"<CUSTID>" + customerId + "</CUSTID>" +
			"<EMAILID>" + emailId + "</EMAILID>" +
			"<CELLNO>" + cellNo + "</CELLNO>" +
			"<PROVIDER>" + provider + "</PROVIDER>" + 
			"<BANKNAME></BANKNAME>" +
			"<TPIN>" + xorEncodeBase64(tpin) + "</TPIN>" +
			"<EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN>" +
			"<TSCROLLID>" + scrollId + "</TSCROLLID>" +
			"<USERTYPE>P</USERTYPE>" +
			"<PRIMUSER></PRIMUSER>" +
			"<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
			"<TRNDATE>" + trnDate + "</TRNDATE>" +
			"<MODULETYPE>10</MODULETYPE>" +
			"<ATTEMPTNO>0</ATTEMPTNO>" +
			"<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
			"<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
			"<COMPANYCODE>" + companyCode + "</COMPANYCODE>" +
			"<CRACNO>" + accountNo + "</CRACNO>" +
			"<DRACNO>" + craAccount + "</DRACNO>" +
			"<POLICYNO>" + policyNo + "</POLICYNO>" +
			"<AMOUNT>" + premiumAmount + "</AMOUNT>" +
			"<GENPIN>0</GENPIN>" +
			"<GENTRN>0</GENTRN>" +
			requestFooter + "</VSTLREQUEST>";
	
		return retVal;
	}
	
	/**
	 * Same layout as the payment request except that GENPIN is 1, TPIN carries userAlphaCode, and
	 * EMAILPIN and TSCROLLID are empty.
	 */
	final String buildGenPinRequest()
	{	String retVal = "<VSTLREQUEST>" + 
			"<REQUESTTYPE>INSUPREMIUMPAYMENT</REQUESTTYPE>" +
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>70</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" +
			"<SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
			"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
			"<CUSTID>" + customerId + "</CUSTID>" +
			"<EMAILID>" + emailId + "</EMAILID>" + 
			"<CELLNO>" + cellNo + "</CELLNO>" +
			"<PROVIDER>" + provider + "</PROVIDER>" +
			"<BANKNAME></BANKNAME>" +			
			"<TPIN>" + userAlphaCode + "</TPIN>" +
			"<EMAILPIN></EMAILPIN>" +
			"<TSCROLLID></TSCROLLID>" +
			"<USERTYPE>P</USERTYPE>" +
			"<PRIMUSER></PRIMUSER>" +
			"<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
			"<TRNDATE>" + trnDate + "</TRNDATE>" +
			"<MODULETYPE>10</MODULETYPE>" +
			"<ATTEMPTNO>0</ATTEMPTNO>" +
			"<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
			"<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
			"<COMPANYCODE>" + companyCode + "</COMPANYCODE>" +
			"<CRACNO>" + accountNo + "</CRACNO>" +
			"<DRACNO>" + craAccount + "</DRACNO>" +
			"<POLICYNO>" + policyNo + "</POLICYNO>" +
			"<AMOUNT>" + premiumAmount + "</AMOUNT>" +
			"<GENPIN>1</GENPIN>" +
			"<GENTRN>0</GENTRN>" +
			requestFooter + "</VSTLREQUEST>";
		return retVal;
	}

	/**
	 * Builds and checksums the list request in the same way as a payment, posts it, and refills
	 * the three static lists from the reply. It sets loadDone on each path so that onCreate can
	 * continue.
	 */
	private void loadInsuranceCompanies() throws IOException {

		requestXml = "<VSTLREQUEST>" + 
			"<REQUESTTYPE>INSURANCECOMPANYLIST</REQUESTTYPE>" +
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>70</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" +
			"<SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
			requestFooter + "</VSTLREQUEST>";
		
		encodedRequest = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, encodedRequest);

		HttpClient httpClient = createHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);	    	    		
		HttpEntityEnclosingRequestBase httpVSTLPost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/GetIBInsuranceCompList");        
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httpVSTLPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
			    	    			
		{
			HttpEntity entity = httpClient.execute(httpVSTLPost).getEntity();
								
			if(entity != null) {
				responseXml = EntityUtils.toString(entity).toUpperCase();
				
				if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					loadDone = 1;
					return;
				}
			}
								    	    				
			// A reply without the response tag leaves the lists as they were and just releases the
			// wait.
			if(responseXml.indexOf("VSTLRESPONSE") <= 0) {
				loadDone = 1;
				return;
			}

			// Each list gets index 0 first, so the spinner's first row is the header. For example,
			// COUNT 2 puts CODE1, COMPANYNAME1 and ACNO1 at index 1 and the entries ending in 2 at
			// index 2, giving three entries per list.
			insuranceCodes.clear();
			insuranceCodes.add(0, "0");

			companyNames.clear();
			companyNames.add(0, getResources().getString(ResourceIds2.companyListHeader));				

			accountNumbers.clear();
			accountNumbers.add(0, "0");
			
    		if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
    			
    			// A COUNT that is not a number throws NumberFormatException, which the
    			// RuntimeException catch in onCreate turns into the request error message.
    			int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
    			
        		for(int r = 1; r <= count; r++)
        		{	
        			insuranceCodes.add(r, parseTagValueChecked(responseXml, "CODE" + Integer.toString(r)));
        			companyNames.add(r, parseTagValueChecked(responseXml, "COMPANYNAME" + Integer.toString(r)));				
        			accountNumbers.add(r, parseTagValueChecked(responseXml, "ACNO" + Integer.toString(r)));
        	    }    	    		
    		}
    		else {
    			// On a failure code the reply's description is kept and written straight to
    			// statusText.
    			resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");
    			statusText.setText(resultMessage);
    		}
						    		            	    	    	
        }

		// This is the normal completion signal that releases the spin loop in onCreate.
		loadDone = 1;
	}

}
