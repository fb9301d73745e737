/*
 * An activity that turns statement-by-email on or off for one account, the mode coming from the
 * menuposition intent extra (0 enables, 1 disables). onCreate builds the account and frequency
 * spinners and wires the buttons. The submit click checks the choices and stores them in accountNo
 * and frequency, then sendRequest shows a progress dialog and posts the request on a worker
 * thread. The worker writes success and message, then signals an anonymous Handler that dismisses
 * the dialog and shows the outcome. These fields carry state from the click to the worker and back
 * to the handler, with no other synchronisation.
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
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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




public class emailstmtregist extends BankActivity {
	private String requestXml = "";
	
	private String checksum = "";
	String response = null;
	String message = null;
	String accountNo = null;
	String frequency = null;
	String email = null;
	
	/**
	 * Written by the worker thread and read by the handler; set to true only when RESULTCODE is 0.
	 */
	Boolean success = false;
	
	String pendingStatus = "";
	
	/**
	 * 0 enables, 1 disables; read from the intent in onCreate and checked by buildRequest, the
	 * handler and the submit check.
	 */
	int menuPosition = 0;
	
	/**
	 * Index-aligned with frequencyCodes: the label at i pairs with the code at i, and index 0 is
	 * the placeholder.
	 */
	ArrayList<String> frequencyLabels = new ArrayList<String>();
	ArrayList<String> frequencyCodes = new ArrayList<String>();

	ProgressDialog progressDialog;

	ArrayAdapter<String> accountAdapter, frequencyAdapter;
	
	TextView resultView, frequencyLabel;

    /**
     * DISABLED is 1 only when menuPosition is 1, so mode 0 sends 0. EMAILID comes from the
     * inherited emailId rather than the email field, and each call puts a fresh UUID in
     * UNIQUEREQNO.
     */
    private String buildRequest()
	{
    	String disabled = "0";
		if (menuPosition == 1)
			disabled = "1";
		
    	String sRequest = "<VSTLREQUEST><REQUESTTYPE>STATEMENTBYEMAILACTIVATION</REQUESTTYPE>" + "<CUSTBASETYPE>" + custBaseType  + "</CUSTBASETYPE>" + "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" + "<CUSTID>" + customerId + "</CUSTID>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<DISABLED>" + disabled + "</DISABLED>" + "<ACNO>" + accountNo + "</ACNO>" + "<EMAILID>" + emailId + "</EMAILID>" + "<FREQUENCY>" + frequency + "</FREQUENCY>" + "<PROGID>63</PROGID>" + "<CHANNEL>IB</CHANNEL>" + "<SUBCHANNEL>IB</SUBCHANNEL>" + "<APPSERVLOG>APPSERVER8</APPSERVLOG>" + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + requestFooter + "</VSTLREQUEST>";
		return sRequest;
	}

	/**
	 * Must run on the UI thread: it shows the dialog, and the no-argument Handler binds to the
	 * calling thread's Looper, so handleMessage can update views.
	 */
	private void sendRequest() {
		progressDialog.show();

		final Handler resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// On success a fixed text for the current mode is shown instead of the server's
				// RESULTDESC; on failure message carries the reason.
				if (success) {
					if (menuPosition == 0) {
						resultView.setText(ResourceIds2.statementEnabledMessage);
					} else {
						resultView.setText(ResourceIds2.statementDisabledMessage);
					}
				} else {
					resultView.setText(message);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					// Reset before each send so a result from an earlier submit cannot carry over
					// into this one.
					message = "";
					success = false;

					// The checksum is taken over the XML as built and then appended; building
					// again would draw a new UUID and so change the checksum.
					requestXml = buildRequest();
					checksum = com.torletec.BankActivity.sha512Hash(requestXml);
					requestXml = BankActivity.appendChecksum(requestXml, checksum);

					HttpClient httpClient = com.torletec.BankActivity.createHttpClient();
					HttpParams params = httpClient.getParams();
					// Connect and read timeouts are 120000 ms each, two minutes.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/StatementByEmailActivation");

					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					HttpEntity resp = httpClient.execute(httpPost).getEntity();

					if (resp != null) {
						response = EntityUtils.toString(resp);
						// After upper-casing, all tag and entity matches below must use upper-case
						// text.
						response = response.toUpperCase();

						// An HTML page instead of XML marks a server-side failure; a DOCTYPE page
						// and an ERROR title page get different messages.
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (response.toUpperCase().startsWith("<!DOCTYPE")) {
								message = getResources().getString(ResourceIds2.serverPageErrorMessage);
							} else {
								message = getResources().getString(ResourceIds2.serverErrorMessage);
							}

							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					// Only replies containing VSTLRESPONSE are verified and parsed; anything else
					// falls through to the invalid-response message below.
					if (response.indexOf("VSTLRESPONSE") > 0) {
						// &AMP; is decoded last, so &AMP;LT; becomes &LT; and not <.
						String unescaped = com.torletec.BankActivity.replaceText(response, "&LT;", "<");
						unescaped = com.torletec.BankActivity.replaceText(unescaped, "&GT;", ">");
						unescaped = com.torletec.BankActivity.replaceText(unescaped, "&AMP;", "&");

						String vstlresponse = com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE");
						// Wrapped in its tags again so the hash covers the whole VSTLRESPONSE
						// element.
						vstlresponse = "<VSTLRESPONSE>" + vstlresponse + "</VSTLRESPONSE>";

						// the hash of the response body is computed and compared with the received one
						vstlresponse = com.torletec.BankActivity.sha512Hash(vstlresponse);

						// Skipped when the reply has no VSTLCHECKSUM; otherwise a value that
						// differs after trimming, ignoring case, rejects the reply.
						if (response.indexOf("VSTLCHECKSUM") > 0 && !com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM").trim().equalsIgnoreCase(vstlresponse)) {
							message = getResources().getString(ResourceIds2.invalidResponseMessage);
							resultHandler.sendEmptyMessage(0);
							return;
						}

						// success decides which text the handler shows; RESULTDESC is stored on
						// both paths but displayed only on failure.
						if (com.torletec.BankActivity.parseTagValueChecked(response, "RESULTCODE").equals("0")) {
							success = true;
							message = com.torletec.BankActivity.parseTagValueChecked(response, "RESULTDESC");
							resultHandler.sendEmptyMessage(0);
						} else {
							success = false;
							message = com.torletec.BankActivity.parseTagValueChecked(response, "RESULTDESC");
							resultHandler.sendEmptyMessage(0);
						}

						// Returning here stops the invalid-response fallback below from
						// overwriting the result.
						return;
					}

					message = getResources().getString(ResourceIds2.invalidResponseMessage);

					resultHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception ends in the request-failed text and still signals the handler,
					// so the non-cancelable dialog is dismissed.
					message = getResources().getString(ResourceIds2.requestFailedMessage);
					resultHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
    @Override	
    public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, which is why it comes ahead
		// of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		Intent intent = getIntent();

		// When the extra is absent the default 0 puts the screen in enable mode.
		menuPosition = intent.getIntExtra("com.vstl.mbank.menuposition", 0);
		
		LayoutInflater inflater = LayoutInflater.from(this);
        View myContent = inflater.inflate(LayoutIds.emailStatementLayout, null);
        
        setContentView(myContent);
        
        frequencyLabel = (TextView)findViewById(ResourceIds.titleView);
        TextView headerTitle = (TextView)findViewById(ResourceIds.headerTitle);
        
        if (menuPosition == 0)
        	headerTitle.setText(ResourceIds2.enableStatementTitle);
        else
        	headerTitle.setText(ResourceIds2.disableStatementTitle);
		// The email field is pre-filled with the inherited emailId.
		EditText addMobi=(EditText)findViewById(ResourceIds.emailField);
		addMobi.setText(emailId);
        resultView = (TextView)findViewById(ResourceIds.resultView);
        
		final Spinner accountSpinner = (Spinner)findViewById(ResourceIds.accountSpinner);
		final Spinner frequencySpinner = (Spinner)findViewById(ResourceIds.frequencySpinner);
		
		// Four entries: the placeholder at 0, then three frequency labels. The selected position
		// itself later becomes the FREQUENCY code, so position 3 sends "3".
		frequencyLabels.clear();
		frequencyLabels.add(0,getResources().getString(ResourceIds2.selectOptionLabel));
		frequencyLabels.add(1,getResources().getString(ResourceIds2.firstFrequencyLabel));
		frequencyLabels.add(2,getResources().getString(ResourceIds2.secondFrequencyLabel));
		frequencyLabels.add(3,getResources().getString(ResourceIds2.thirdFrequencyLabel));

		frequencyCodes.clear();
		frequencyCodes.add(0,"0");
		frequencyCodes.add(1,"1");
		frequencyCodes.add(2,"2");
		frequencyCodes.add(3,"3");

		// Accounts come from the inherited groupAccounts list; the submit check treats an entry
		// equal to the selectPrompt text as no choice.
		accountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		frequencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, frequencyLabels);
		frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		frequencySpinner.setAdapter(frequencyAdapter);
		frequencySpinner.setClickable(true);
		frequencySpinner.requestFocus(0);



		message = "";
		accountNo = "";
		
		// The frequency row is hidden in disable mode, where the submit check also skips it.
		if (menuPosition == 0) {
			frequencySpinner.setVisibility(View.VISIBLE);
			frequencyLabel.setVisibility(View.VISIBLE);
		} else {
			frequencySpinner.setVisibility(View.GONE);
			frequencyLabel.setVisibility(View.GONE);
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWaitMessage));
		progressDialog.setTitle(ResourceIds2.appTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// Not cancelable, so it closes only when the result handler dismisses it.
		progressDialog.setCancelable(false);
		
		ImageView backButton = (ImageView)findViewById(ResourceIds.backButton);  
		backButton.setOnClickListener(new OnClickListener() {    	
        	@Override
        	public void onClick(View v) { showExitDialog(com.torletec.emailstmtregist.this); }    	
        });
		
		ImageView closeButton = (ImageView)findViewById(ResourceIds.closeButton);  
		closeButton.setOnClickListener(new OnClickListener() {    	
        	@Override
        	public void onClick(View v) { finish(); }    	
        });

		// One builder serves every validation message; each show() creates a new dialog with the
		// message set just before it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ResourceIds2.appTitle);
		
		builder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();

			}
        });

         
		Button submitButton = (Button)findViewById(ResourceIds.submitButton); 
		
		submitButton.setOnClickListener(new OnClickListener() {    	
        	@Override
        	public void onClick(View v) { 
        		// Checks run in order: the account first, then the frequency only in mode 0, then
        		// network access, and only then is the request sent.
        		if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectPrompt))) {
        			builder.setMessage(ResourceIds2.selectAccountMessage);
					builder.show();
					accountSpinner.requestFocus(0);
					accountNo = "";
        		} else if (menuPosition == 0 && (frequencySpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectOptionLabel)))) {
	        			builder.setMessage(ResourceIds2.selectFrequencyMessage);
						builder.show();
						frequencySpinner.requestFocus(0);
        		} else {
	        			accountNo = accountSpinner.getSelectedItem().toString();
	        			// The position, not the label, is sent: in mode 0 the placeholder is ruled
	        			// out, so it is 1 to 3; in mode 1 the hidden spinner's position is sent as
	        			// it stands.
	        			frequency = Integer.toString(frequencySpinner.getSelectedItemPosition());
	        			email = emailId;
						
						// Checked before sendRequest, so no progress dialog appears when the
						// device is offline.
						if (!isNetworkAvailable(com.torletec.emailstmtregist.this)) {
							builder.setMessage(ResourceIds2.noNetworkMessage);
							builder.show();
							return;
						}

						sendRequest();
					}        		
        		}        	
        });
    }
    
	/**
	 * These lifecycle overrides only call the superclass.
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
