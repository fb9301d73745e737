/*
 * Screen for removing an MMID from one of the customer's operative accounts, built on BankActivity
 * helpers and its static session fields. Picking an account in the spinner starts a worker thread
 * that sends a RETRIEVEMMID request, checks the reply and signals a Handler on the UI thread,
 * which dismisses the progress dialog and shows either an error or the returned MMID. The Next
 * button moves on only once a real account is picked and the confirmation box is ticked, swapping
 * the form for a confirmation panel. The Delete button hands off to DeleteMmidSubmitClickListener,
 * whose RequestThread calls buildDeleteRequest and uses the same request, checksum, response and
 * error fields, so these fields are shared between worker threads and the UI thread.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.AppDrawables;
import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;






public class DeleteMMID extends BankActivity {
	private ImageView homeIcon;
	private ImageView backIcon;
	private TextView maskedMobileTop;
	private TextView selectedMmidView;
	private TextView maskedMobileInfo;
	private TextView mmidResultView;
	private Button nextButton;
	private Button deleteButton;
	private CheckBox confirmCheckBox;
	private ScrollView formScrollView;
	private LinearLayout confirmLayout;
	/**
	 * Lists operativeAccounts; entry 0 acts as the "select" placeholder, which both the spinner
	 * listener and the Next button skip.
	 */
	ArrayAdapter adapter;
	Spinner spinner;
	/**
	 * Set up in onCreate as an indeterminate, non-cancelable dialog; the result handler dismisses
	 * it before reporting anything.
	 */
	ProgressDialog progressDialog;

	/**
	 * Written by worker threads and read on the UI thread: it first holds the unsigned XML, then
	 * the same XML with its checksum appended.
	 */
	String requestXml = "";
	String checksum = "";
	/**
	 * Holds the whole server reply in upper case, so every tag lookup below uses upper-case tag
	 * names.
	 */
	String responseXml = null;
	/**
	 * Reset to "" at the start of each request; the retrieve handler treats any non-empty value as
	 * a failure to show.
	 */
	String errorMessage = null;

	/**
	 * Package-private so RequestThread can call it. A fresh random UUID goes into UNIQUEREQNO on
	 * every call, so no two requests are alike; the password goes into TPIN through
	 * xorEncodeBase64, and the caller must still hash and append the checksum.
	 */
	final String buildDeleteRequest(String selectedAccount, String password) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>DELMMID</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>11</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>"
				+ "<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>"
				+ "<TPIN>" + xorEncodeBase64(password).toString().trim() + "</TPIN>"
				+ "<MODULETYPE>2</MODULETYPE>"
				+ "<CUSTID>" + BankActivity.customerId + "</CUSTID>"
				+ "<ACNO>" + selectedAccount + "</ACNO>"
				+ requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * Same envelope as the delete request, but with an empty TPIN and extra MOBNO, PRIMAC and
	 * QUERY fields.
	 */
	private String buildRetrieveRequest(String selectedAccount, String password /* unused */) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>RETRIEVEMMID</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>11</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>"
				+ "<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>"
				+ "<TPIN></TPIN>"
				+ "<MODULETYPE>2</MODULETYPE>"
				+ "<CUSTID>" + BankActivity.customerId + "</CUSTID>"
				+ "<ACNO>" + selectedAccount + "</ACNO>"
				+ "<MOBNO>" + BankActivity.mobileNumber + "</MOBNO>"
				+ "<PRIMAC>0</PRIMAC>"
				+ "<QUERY>1</QUERY>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, so this call must stay
		// ahead of the inflate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View mainView = LayoutInflater.from(this).inflate(
				AppLayouts.deleteMmid, null);
		setContentView(mainView);
		maskedMobileTop = (TextView) findViewById(AppIds.maskedMobileTop);
		selectedMmidView = (TextView) findViewById(AppIds.selectedMmid);
		maskedMobileInfo = (TextView) findViewById(AppIds.maskedMobileInfo);
		mmidResultView = (TextView) findViewById(AppIds.mmidResult);
		nextButton = (Button) findViewById(AppIds.nextButton);
		deleteButton = (Button) findViewById(AppIds.deleteButton);
		spinner = (Spinner) findViewById(AppIds.spinner);
		confirmCheckBox = (CheckBox) findViewById(AppIds.confirmCheckBox);
		formScrollView = (ScrollView) findViewById(AppIds.formScrollView);
		confirmLayout = (LinearLayout) findViewById(AppIds.confirmLayout);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				AppStrings.progressMessage));
		progressDialog.setTitle(AppStrings.appTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(AppDrawables.progressIcon);
		progressDialog.setCancelable(false);
		adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, operativeAccounts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);

		homeIcon = (ImageView) findViewById(AppIds.homeIcon);
		backIcon = (ImageView) findViewById(AppIds.backIcon);
		// Keeps everything after the first five characters, e.g. "9876543210" becomes
		// "XXXXX43210"; a number shorter than five characters would throw here.
		String maskedMobile = "XXXXX" + BankActivity.mobileNumber.substring(5);
		maskedMobileTop.setText(maskedMobile);
		maskedMobileInfo.setText(maskedMobile);
        spinner.setOnItemSelectedListener(
        	    new AdapterView.OnItemSelectedListener() {
        	        public void onItemSelected(
        	                AdapterView parent, View view, int position, long id) {
        	            // Position 0 is the placeholder entry, so no request is sent for it; each
        	            // later selection starts a new request.
        	            if(position > 0)
        	            {
        	            	// Created inside onItemSelected, which runs on the UI thread, so
        	            	// handleMessage also runs there and may touch views.
        	            	Handler resultHandler = new Handler() {
        	            		public void handleMessage(Message msg) {
        	            			progressDialog.dismiss();
        	            			// A non-empty errorMessage means the worker failed, so the
        	            			// MMID field is left as it was.
        	            			if (errorMessage != null && errorMessage.length() > 0) {
        	            				AlertDialog.Builder errorDialog = new AlertDialog.Builder(DeleteMMID.this);
        	            				errorDialog.setTitle(AppStrings.appTitle);
        	            				errorDialog.setMessage(errorMessage);
        	            				errorDialog.setNeutralButton(AppStrings.okButton, null);
        	            				errorDialog.show();
        	            				return;
        	            			}
        	            			String resultCode = BankActivity
        	            					.parseTagValueChecked(
        	            							DeleteMMID.this.responseXml,
        	            							"RESULTCODE");
        	            			// Only a result code of "0" fills in the MMID; any other code
        	            			// has already been turned into errorMessage by the worker.
        	            			if (resultCode.equals("0")) {
        	            				mmidResultView.setText(parseTagValueChecked(DeleteMMID.this.responseXml, "MMID"));
        	            			}
        	            		}
        	            	};
        	            	Thread thread = new Thread() {
        	            		public void run() {
        	            			try {
        	            				requestXml = buildRetrieveRequest(spinner.getSelectedItem().toString(), "");
        	            				// The checksum is computed over the XML before it is
        	            				// appended, so the server can hash the same body and
        	            				// compare.
        	            				checksum = sha512Hash(requestXml);
        	            				requestXml = appendChecksum(requestXml, checksum);
        	            				// Cleared so a message from an earlier selection does not
        	            				// show up as this request's error.
        	            				errorMessage = "";
        	            				HttpClient httpClient = createHttpClient();
        	            				HttpParams params = httpClient
        	            						.getParams();
        	            				// Set the timeout in milliseconds until a
        	            				// connection is established.
        	            				HttpConnectionParams.setConnectionTimeout(
        	            						params, 120000);
        	            				// Set the default socket timeout (SO_TIMEOUT)
        	            				// in milliseconds which is the timeout for
        	            				// waiting for data.
        	            				HttpConnectionParams.setSoTimeout(params,
        	            						120000);

        	            				// The request XML travels as the single form field
        	            				// strRequest, URL-encoded as UTF-8.
        	            				HttpPost httpPost = new HttpPost(
        	            						"https://apps.bank.example/MobileWS/Accounts.asmx/RetrieveMMID");
        	            				List nameValuePairs = new ArrayList();
        	            				nameValuePairs.add(new BasicNameValuePair(
        	            						"strRequest", requestXml));
        	            				httpPost.setEntity(new UrlEncodedFormEntity(
        	            						nameValuePairs, "UTF-8"));

        	            				HttpEntity entity = httpClient.execute(httpPost).getEntity();
        	            				if (entity != null) {
        	            					// Upper-casing here also explains the upper-case
        	            					// entity names and tag names used further down.
        	            					responseXml = EntityUtils.toString(entity)
        	            							.toUpperCase();
        	            					// A reply starting like an HTML page instead of XML
        	            					// means a server-side error page; each prefix gets its
        	            					// own message.
        	            					if ((responseXml.toUpperCase()
        	            							.startsWith("<!DOCTYPE"))
        	            							|| (responseXml.toUpperCase()
        	            									.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
        	            						if (responseXml.toUpperCase()
        	            								.startsWith("<!DOCTYPE"))
        	            							errorMessage = getResources()
        	            									.getString(
        	                            AppStrings.doctypeErrorMessage);
        	            						else
        	            							errorMessage = getResources()
        	            									.getString(
        	            											AppStrings.htmlErrorMessage);
        	            						resultHandler
        	            								.sendEmptyMessage(0);
        	            						return;
        	            					}
        	            				}
        	            				// replaceText runs three times, for &LT;, &GT; and &AMP;
        	            				// in that order, before the VSTLRESPONSE and VSTLCHECKSUM
        	            				// tags are pulled out.
        	            				String responseStr = replaceText(
        	            						replaceText(
        	            								replaceText(responseXml,
        	            										"&LT;", "<"), "&GT;",
        	            								">"), "&AMP;", "&");
        	            				String responseInner = responseStr;

        	            				// Rehashes the VSTLRESPONSE element with its tags and
        	            				// compares it, ignoring case, with VSTLCHECKSUM; when that
        	            				// tag is missing the expected value becomes "0", and the
        	            				// check fails unless the hash equals that literal.
        	            				if (!sha512Hash(
        	            						"<VSTLRESPONSE>"
        	            								+ extractXmlTag(
        	            										responseInner,
        	            										"VSTLRESPONSE")
        	            								+ "</VSTLRESPONSE>")
        	            						.equalsIgnoreCase(
        	            								(responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0"
        	            										: extractXmlTag(
        	            												responseInner,
        	            												"VSTLCHECKSUM"))) {
        	            					errorMessage = getResources()
        	            							.getString(AppStrings.checksumErrorMessage);
        	            					resultHandler
        	            							.sendEmptyMessage(0);
        	            					return;
        	            				}
        	            				String resultCode = parseTagValueChecked(
        	            						responseXml, "RESULTCODE");
        	            				// On "0" errorMessage stays "", so the handler goes on to
        	            				// show the MMID.
        	            				if (resultCode.equals("0")) {
        	            					resultHandler
    	            						.sendEmptyMessage(0);
        	            					return;
        	            				} else {
        	            					// The server's RESULTDESC text becomes the message the
        	            					// handler shows in its dialog.
        	            					errorMessage = parseTagValueChecked(
        	            							responseXml, "RESULTDESC");
        	            					resultHandler
        	            							.sendEmptyMessage(0);
        	            					return;
        	            				}
        	            			} catch (Exception e) {
        	            				e.printStackTrace();
        	            				errorMessage = getResources()
        	            						.getString(AppStrings.unexpectedErrorMessage);
        	            				resultHandler
        	            						.sendEmptyMessage(0);
        	            				return;
        	            			}
        	            		}
        	            	};
        	            	thread.start();

        	            }
        	        }

        	        public void onNothingSelected(AdapterView parent) {
        	          // Do nothing.
        	        }
        	    });

		homeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showExitDialog comes from BankActivity and gets this activity as its context.
				showExitDialog(DeleteMMID.this);
			}
		});
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*
		 * Set up the two dialog boxes: set1 is an information dialog and set2 is
		 * a dialog that leads to exiting the Activity.
		 */
		final AlertDialog.Builder set1 = new AlertDialog.Builder(this);
		// set1 only closes itself when OK is pressed; it is used for validation messages.
		set1.setTitle(AppStrings.appTitle);

		set1.setNeutralButton(AppStrings.okButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		// set2's OK button finishes the activity; it is handed to the delete listener.
		final AlertDialog.Builder set2 = new AlertDialog.Builder(this);
		set2.setTitle(AppStrings.appTitle);
		set2.setNeutralButton(AppStrings.okButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check that a non-default spinner item is selected
				if(spinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(AppStrings.selectPrompt)))
				{
					// Shown when the placeholder is still selected, then focus moves back to the
					// spinner.
					set1.setMessage(AppStrings.selectMmidMessage);
					set1.show();
					spinner.requestFocus(0);
					return;
				}
				// The user must tick the confirmation box before the confirmation panel appears.
				if(!confirmCheckBox.isChecked())
				{
					set1.setMessage(AppStrings.confirmCheckMessage);
					set1.show();
					confirmCheckBox.requestFocus(0);
					return;
				}
				// Hides the form and shows the confirmation panel, which lists the chosen account
				// before Delete is pressed.
				formScrollView.setVisibility(View.GONE);
				confirmLayout.setVisibility(View.VISIBLE);
				// Reads operativeAccounts at the spinner position, so it shows the account text
				// and not the MMID.
				selectedMmidView.setText((CharSequence) operativeAccounts.get(spinner.getSelectedItemPosition()));
				spinner.requestFocus(0);
			}
		});
		
		// The listener gets this activity plus both dialog builders; its RequestThread writes
		// results back into this activity's fields.
		deleteButton.setOnClickListener(new DeleteMmidSubmitClickListener(this, set1, set2));
	}

	/**
	 * The lifecycle overrides below only call BankActivity's versions.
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
