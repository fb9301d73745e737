/*
 * Screen for changing the eCash alias of one of the customer's accounts. onCreate sets up the
 * dialogs, the spinner and the click listeners, then calls loadAccounts, which fetches the active
 * accounts on a background thread. The results fill index-aligned lists whose entry 0 is a
 * placeholder, so a spinner position picks the matching entry in each list. The request builders
 * read the selected position and the input fields and produce an XML envelope with a fresh UUID on
 * every call. The helper listener, thread and handler classes work through the package-visible
 * fields here.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class eCashUpdateRegistration extends BankActivity
{

	/**
	 * Points at the activity itself, so code inside the anonymous handler can build the error
	 * dialog without "this" meaning the handler.
	 */
	private Context context			=	eCashUpdateRegistration.this;
	
	static final	String	TAG 	= AirtelRegister.class.getSimpleName();	
	
	FrameLayout inputLayout, resultLayout;
	
	Spinner		accountSpinner;
	ArrayAdapter	accountAdapter;
	EditText	aliasField, emailPinField, reasonField;
	TextView	accountView, aliasView, reasonView;
	
	ProgressDialog progressDialog;
	
	/**
	 * Shared with the change-alias classes: worker threads write response and errorMessage, and
	 * main-thread handlers read them after a message arrives. errorMessage starts null, so
	 * loadAccounts shows no dialog unless something has set it.
	 */
	String response				= null,
		errorMessage			= null,
		request					= "",
		requestSignature		= "";
	
	private String pendingText	= "";
	
	private Button submitButton, changeAliasButton;
	
	private ArrayList
		displayLabels			= new ArrayList(),
		displayCodes			= new ArrayList();	
	
	/**
	 * Sent as OTPID in the confirm request; the preview request sends 0 instead.
	 */
	String otpId				= "";
	
	private ArrayList
		emails					= new ArrayList();
	
	/**
	 * Package-visible because the confirm request and the success dialog index it by spinner
	 * position; entry 0 is the placeholder added in onCreate.
	 */
	ArrayList accountNumbers	= new ArrayList();
	
	private ArrayList
		accountDisplayNames		= new ArrayList(),
		baseTypes				= new ArrayList(),
		currencyCodes			= new ArrayList(),
		wallets					= new ArrayList(),
		fvrValues				= new ArrayList(),
		accountNames			= new ArrayList(),
		addresses				= new ArrayList(),
		cities					= new ArrayList(),
		countries				= new ArrayList(),
		mobiles					= new ArrayList();

	/**
	 * Shows the progress dialog, then fetches the account list on a new thread and passes the
	 * display names to a handler bound to the calling thread's looper. It is called from onCreate,
	 * so the handler updates the adapter and shows dialogs on the main thread.
	 */
	private void loadAccounts() 
	{
		progressDialog.show();
		
		Handler handler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				
				progressDialog.dismiss();
				
				// obj is null on the paths that call sendEmptyMessage, so the list is only
				// extended after a parsed reply. After a non-zero result code obj is an empty
				// list, and only the error dialog appears.
				if (msg.obj != null)
				{
					// The adapter wraps this same list, so adding here and then calling
					// notifyDataSetChanged makes the new accounts appear in the spinner. The other
					// lists were already filled on the worker thread.
					accountDisplayNames.addAll((ArrayList) msg.obj);
					accountAdapter.notifyDataSetChanged();
				}
				
				if (errorMessage != null)
					new AlertDialog.Builder(context).setTitle(ResourceIds2.dialog_title).setMessage(errorMessage).setNeutralButton(ResourceIds2.dialog_button, null).show();
			}
		};
		
		new Thread() 
		{
	        public void run() 
	        {
	        
	        // The hash is taken over the built text and attached with appendChecksum before
	        // sending. The shared request field is overwritten.
	        request			= buildAccountListRequest();
	        
	        requestSignature = sha512Hash(request);
	    		
	    		request = appendChecksum(request, requestSignature);
	        	
	        try 
	        {
	    		HttpClient httpClient = createHttpClient();				
	    		
	    		HttpParams params = httpClient.getParams();
	    		
	    		HttpConnectionParams.setConnectionTimeout(params, 120000);
	    		HttpConnectionParams.setSoTimeout(params, 120000);
	    		
	    		HttpEntityEnclosingRequestBase	httpRequest = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetActiveAcNoList");
		  		
	    		List	<NameValuePair>	nameValuePairs = new ArrayList<NameValuePair>();
	    		
	    		nameValuePairs.add(new BasicNameValuePair("strRequest",request));
	    		
	    		httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));			
	    		
	    		HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
	    		
	    		if (httpEntity != null)
	    		{
	    			response = EntityUtils.toString(httpEntity);
	    			
	    			response = response.toUpperCase();
	    			
	    			// The reply is upper-cased so tag lookups use capitals. A doctype or HTML
	    			// error page means the call failed, and the return skips parsing after
	    			// notifying the handler.
	    			if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
	    			{
	    				errorMessage	=	getResources().getString(ResourceIds2.request_failed);
	    				handler.sendEmptyMessage(0);
	    				return;
	    			}
	    		}			
	
	    		Log.d(TAG, "get account no response received");			
	    		
	    		ArrayList displayNames = new ArrayList();
	    		
	    		if (parseTagValueChecked(response, "RESULTCODE").equals("0"))
	    		{
	    			// A non-numeric COUNT makes parseInt throw; the catch then reports
	    			// request_failed.
	    			int NoOfAccount = Integer.parseInt(parseTagValueChecked(response, "COUNT"));
	    			
	    			// Tags are numbered from 1. For example, COUNT 3 means ACNO1 to ACNO3, and
	    			// with base types 1, 2 and 4 accounts 2 and 3 are kept, at list indexes 1 and
	    			// 2 after the placeholder.
	    			for (int i = 1; i <= NoOfAccount; i++)
	    			{
	    				// only accounts of base type 2, 3 or 4 are offered
	    				if ((parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("2")) || (parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("3")) || (parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("4")))
	    				{
	    					// Exactly one add per list for each accepted account keeps every list
	    					// aligned with the spinner positions. displayNames goes to the handler
	    					// instead, to be added on the main thread.
	    					emails.add(parseTagValueChecked(response, "EMAIL" + i));
	    					accountNumbers.add(parseTagValueChecked(response, "ACNO" + i));
	    					displayNames.add(parseTagValueChecked(response, "ACNO" + i) + " - " + parseTagValueChecked(response, "ACNAME" + i));
	    					baseTypes.add(parseTagValueChecked(response, "BASETYPE" + i));
	    					currencyCodes.add(parseTagValueChecked(response, "CURRENCYCODE" + i));
	    					wallets.add(parseTagValueChecked(response, "WALLET" + i));
	    					fvrValues.add(parseTagValueChecked(response, "FVR" + i));
	    					accountNames.add(parseTagValueChecked(response, "ACNAME" + i));
	    					addresses.add(parseTagValueChecked(response, "ADDRESS" + i));
	    					cities.add(parseTagValueChecked(response, "CITY" + i));
	    					countries.add(parseTagValueChecked(response, "COUNTRY" + i));
	    					mobiles.add(parseTagValueChecked(response, "MOBILE" + i));
	    				}	    				
	    			}
	    		}
	    		else
	    			errorMessage		=	parseTagValueChecked(response, "RESULTDESC");
	    		// When the result code is not 0 this sends an empty list, so the handler shows
	    		// only the RESULTDESC text set above.
	    		handler.obtainMessage(0, displayNames).sendToTarget();
	    	}	
	        catch (Exception e) 
	        {		
	        	e.printStackTrace();
	        	
	        	errorMessage	=	getResources().getString(ResourceIds2.request_failed);
	        	handler.sendEmptyMessage(0);     		 
	        }
	        }
	    }.start();
	}
	
	/**
	 * Each call puts a new UUID in UNIQUEREQNO. userAlphaCode, customerId and requestFooter are
	 * not declared in this class and come from the superclass.
	 */
	private String buildAccountListRequest()
	{
		String request =
		"<VSTLREQUEST>" +
		"<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>" +
		"<ISFOREX>1</ISFOREX>" +
		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		"<PROGID>312</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +
		"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
		"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
		"<CUSTID>" + customerId + "</CUSTID>" +
		"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
		requestFooter + 
		"</VSTLREQUEST>";
		
		return request;
	}
	
	/**
	 * Preview form of the registration request: PREVIEW and GENPIN are 1, EMAILPIN is empty and
	 * OTPID is 0. Alias and reason are HTML-encoded so that < or & in user text cannot break the
	 * XML. CRACNO comes from the spinner position, so position 0 yields the placeholder label.
	 */
	final	String	buildPreviewRequest()
	{
		String request =
		"<VSTLREQUEST>" +
		"<REQUESTTYPE>REGEKASH</REQUESTTYPE>" +		
		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		"<PROGID>315</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +
		"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
		"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
		"<CRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</CRACNO>" +
		"<CUSTID>" + customerId + "</CUSTID>" +
		"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
		"<TPIN>" + userAlphaCode + "</TPIN>" +
		"<EMAILPIN></EMAILPIN>" +
		"<TRNDATE>" + trnDate + "</TRNDATE>" +
		"<ATTEMPTNO>0</ATTEMPTNO>" +
		"<PREVIEW>1</PREVIEW>" +
		"<GENERATE>0</GENERATE>" +
		"<GENPIN>1</GENPIN>" +
		"<GENTRN>0</GENTRN>" +
		"<STATUS>0</STATUS>" +		
		"<EMAILID>" + emailId + "</EMAILID>" +
		"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
		"<OTPID>0</OTPID>" +
		"<SMSPWDREQ>1</SMSPWDREQ>" +
		"<UPDATEMODE>1</UPDATEMODE>" +
		"<ALIASNAME>" + TextUtils.htmlEncode(aliasField.getText().toString()) + "</ALIASNAME>" +
		"<REASON>" + TextUtils.htmlEncode(reasonField.getText().toString()) + "</REASON>" +
		"<CELLNO>" + cellNo + "</CELLNO>" +
		requestFooter + 
		"</VSTLREQUEST>";
		
		return request;
	}	
	
	/**
	 * Confirm form of the same request: PREVIEW and GENPIN are 0, EMAILPIN carries the entered PIN
	 * passed through xorEncodeBase64, and OTPID carries otpId. ChangeAliasRequestThread calls it
	 * on a worker thread, where it reads the spinner and the text fields.
	 */
	final	String	buildConfirmRequest()
	{
		String request =
		"<VSTLREQUEST>" +
		"<REQUESTTYPE>REGEKASH</REQUESTTYPE>" +
		"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		"<PROGID>315</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +
		"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
		"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
		"<CRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</CRACNO>" +
		"<CUSTID>" + customerId + "</CUSTID>" +
		"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
		"<TPIN>" + userAlphaCode + "</TPIN>" +
		"<EMAILPIN>" + xorEncodeBase64(emailPinField.getText().toString()) + "</EMAILPIN>" +
		"<TRNDATE>" + trnDate + "</TRNDATE>" +
		"<ATTEMPTNO>0</ATTEMPTNO>" +
		"<PREVIEW>0</PREVIEW>" +
		"<GENERATE>0</GENERATE>" +
		"<GENPIN>0</GENPIN>" +
		"<GENTRN>0</GENTRN>" +
		"<STATUS>0</STATUS>" +		
		"<EMAILID>" + emailId + "</EMAILID>" +
		"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
		"<OTPID>" + otpId + "</OTPID>" +
		"<SMSPWDREQ>1</SMSPWDREQ>" +
		"<REASON>" + TextUtils.htmlEncode(reasonField.getText().toString()) + "</REASON>" +
		"<UPDATEMODE>1</UPDATEMODE>" +
		"<ALIASNAME>" + TextUtils.htmlEncode(aliasField.getText().toString()) + "</ALIASNAME>" +
		"<CELLNO>" + cellNo + "</CELLNO>" +
		requestFooter + 
		"</VSTLREQUEST>";
		
		return request;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.ecash_update_registration);
        
        progressDialog	= new	ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progress_message));
        progressDialog.setTitle(ResourceIds2.dialog_title);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.dialog_icon);
        // The dialog cannot be cancelled, so the user waits until a handler dismisses it.
        progressDialog.setCancelable(false);	    

        final AlertDialog.Builder messageBuilder	= new AlertDialog.Builder(this);
        messageBuilder.setTitle(ResourceIds2.dialog_title);		
        
        messageBuilder.setNeutralButton(ResourceIds2.dialog_button, new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
        });		
        
        // Unlike messageBuilder, its button also finishes the activity, so the screen closes after
        // a successful alias change.
        final AlertDialog.Builder successBuilder	= new AlertDialog.Builder(this);
        successBuilder.setTitle(ResourceIds2.dialog_title);		
        
        successBuilder.setNeutralButton(ResourceIds2.dialog_button, new DialogInterface.OnClickListener() 
        {
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				finish();
			}
        });        
        
        // Clearing before adding leaves each list with only its placeholder at index 0.
        displayLabels.clear();
		displayCodes.clear();
		
		displayLabels.add(0, getString(ResourceIds2.spinner_placeholder));
		displayCodes.add(0, "0");
		
		accountNumbers.clear();
		accountDisplayNames.clear();
		emails.clear();		
		baseTypes.clear();
		currencyCodes.clear();
		wallets.clear();
		fvrValues.clear();
		accountNames.clear();
		addresses.clear();
		cities.clear();
		countries.clear();
		mobiles.clear();
		
		// Every list gets an index-0 entry before any account arrives, keeping later entries at
		// the same index as their spinner position.
		accountNumbers.add(0, getString(ResourceIds2.spinner_placeholder));
		accountDisplayNames.add(0, getString(ResourceIds2.spinner_placeholder));
		emails.add(0, "0");
		baseTypes.add(0, "0");
    	currencyCodes.add(0, "0");
    	wallets.add(0, "0");
    	fvrValues.add(0, "0");
    	accountNames.add(0, "0");
    	addresses.add(0, "0");
    	cities.add(0, "0");
    	countries.add(0, "0");
    	mobiles.add(0, "0");        
        
        accountSpinner	=	(Spinner)findViewById(ViewIds.account_spinner);
        aliasField = (EditText) findViewById(ViewIds.alias_input);
        reasonField = (EditText) findViewById(ViewIds.reason_input);
        emailPinField = (EditText) findViewById(ViewIds.email_pin_input);        
        
        aliasView = (TextView) findViewById(ViewIds.alias_text);
        accountView = (TextView) findViewById(ViewIds.account_text);
        reasonView = (TextView) findViewById(ViewIds.reason_text);
        
        submitButton = (Button) findViewById(ViewIds.submit_button);
        changeAliasButton = (Button) findViewById(ViewIds.change_alias_button);
        
        accountAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, accountDisplayNames);   	
        
        accountSpinner.setAdapter(accountAdapter);
        
        resultLayout = (FrameLayout) findViewById(ViewIds.result_layout);
		inputLayout = (FrameLayout) findViewById(ViewIds.input_layout);
        
        submitButton.setOnClickListener(new ECashUpdateRegisterClickListener(this, messageBuilder));	
        changeAliasButton.setOnClickListener(new ChangeAliasClickListener(this,messageBuilder,successBuilder));
        
        ((ImageView)findViewById(ViewIds.back_image)).setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) {
				finish();
			}
		});
        
        ((ImageView)findViewById(ViewIds.exit_image)).setOnClickListener(new View.OnClickListener() 
        {       	
			public void onClick(View v) 
			{
				showExitDialog(eCashUpdateRegistration.this);
			}
		});	        
        
        // loadAccounts is called last because it and its handler use progressDialog, the adapter
        // and the views set up above.
        loadAccounts();
	}	
}
