/*
 * Runs the screen where the user picks one of their accounts and, after an OTP step, submits a
 * registration or deregistration request. On creation it seeds twelve index-aligned lists with a
 * placeholder at index 0, wires the buttons, and calls loadAccounts. The worker thread in
 * loadAccounts fetches the active accounts and fills the lists, then a Handler refreshes the
 * spinner on the UI thread. The OTP and submit buttons hand off to listener classes, and those
 * classes write request, response, resultDesc and otpId back into this activity from their own
 * threads and handlers. Each request is XML-like text that is hashed with sha512Hash and then sent
 * through appendChecksum.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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




public class AirtelRegister extends BankActivity {
	
	/**
	 * Kept as a field so the anonymous listener, adapter and dialog code can reach the activity.
	 */
	private Context context = this;
    /**
     * The twelve lists stay index-aligned: index 0 holds the spinner prompt or a "0" filler, and
     * each loaded account adds one entry to every list. A spinner position can therefore index any
     * of them.
     */
    private ArrayList<String> emails = new ArrayList<String>();
    private ArrayList<String> accountNumbers = new ArrayList<String>();
    private ArrayList<String> accountLabels = new ArrayList<String>();
    private ArrayList<String> baseTypes = new ArrayList<String>();
    private ArrayList<String> currencyCodes = new ArrayList<String>();
    private ArrayList<String> wallets = new ArrayList<String>();
    private ArrayList<String> fvrs = new ArrayList<String>();
    private ArrayList<String> accountNames = new ArrayList<String>();
    private ArrayList<String> addresses = new ArrayList<String>();
    private ArrayList<String> cities = new ArrayList<String>();
    private ArrayList<String> countries = new ArrayList<String>();
    private ArrayList<String> mobiles = new ArrayList<String>();
    /**
     * Shared with the worker threads and result handlers of this screen. request holds the
     * outgoing text, response holds the upper-cased reply, and resultDesc holds the message shown
     * to the user, which the OTP flow leaves empty on success.
     */
    String response = null;
    String resultDesc = null;
    String request = "";
    String requestHash = "";
    private String placeholder = "";
    Integer selectedIndex = 0;
	private ArrayList<String> optionLabels = new ArrayList<String>();
    private ArrayList<String> optionValues = new ArrayList<String>();
    
    private Button requestOtpButton,submitButton,backButton;
    TextView accountNameText,mobileText,userIdText,emailText;
    private TextView titleText;
    EditText mobileInput,userIdInput,emailInput,pinInput;
    Spinner accountSpinner;
    ArrayAdapter<String> accountAdapter;
    ProgressDialog progressDialog;
    FrameLayout formLayout,confirmLayout;
    /**
     * OTP identifier that OtpResultHandler reads from the OTP reply and buildRegisterRequest sends
     * back; it stays empty until an OTP request succeeds.
     */
    String otpId = "";
    static final String TAG = AirtelRegister.class.getSimpleName();

    
    /**
     * On the confirmation panel, back returns to the form and returns early so the superclass does
     * not close the activity; from the form the activity finishes.
     */
    @Override
    public void onBackPressed() {
    	if(confirmLayout.getVisibility() == View.VISIBLE) {
    		formLayout.setVisibility(View.VISIBLE);
        	confirmLayout.setVisibility(View.GONE);
        	return;
    	}
    	else {
    		finish();
    	}
    	super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must run before setContentView, as the platform requires for window features.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.airtelRegister);
        selectedIndex = 0;
        // Shown before each network call and dismissed by the matching handler;
        // setCancelable(false) keeps the user from backing out of it while a thread is still
        // running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialogIcon);
        progressDialog.setCancelable(false);
        
        // Plain error dialog: its button only dismisses, so the user stays on the screen to retry.
        // Both listeners use it for their validation checks and failure results.
        AlertDialog.Builder errorAlert2 = new AlertDialog.Builder(this);
        
        errorAlert2.setTitle(ResourceIds2.dialogTitle);
        errorAlert2.setNeutralButton(ResourceIds2.dismissLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        
        // Closing dialog: dismissing it also finishes the activity. RegisterResultHandler uses it
        // when the register reply's result code is 0 or -1.
        AlertDialog.Builder errorAlert3 = new AlertDialog.Builder(this);
        errorAlert3.setTitle(ResourceIds2.dialogTitle);
        errorAlert3.setNeutralButton(ResourceIds2.dismissLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
        });
        
        // Clearing first and then inserting the placeholder at index 0 keeps all lists aligned
        // with the spinner, whose position 0 is the prompt. GenerateOtpClickListener treats
        // position 0 as no account chosen.
        accountNumbers.clear();
		accountLabels.clear();
		emails.clear();
		baseTypes.clear();
		currencyCodes.clear();
		wallets.clear();
		fvrs.clear();
		accountNames.clear();
		addresses.clear();
		cities.clear();
		countries.clear();
		mobiles.clear();
		accountNumbers.add(0, getString(ResourceIds2.spinnerPrompt));
		accountLabels.add(0, getString(ResourceIds2.spinnerPrompt));
		emails.add(0, "0");
		baseTypes.add(0, "0");
		currencyCodes.add(0, "0");
		wallets.add(0, "0");
		fvrs.add(0, "0");
		accountNames.add(0, "0");
		addresses.add(0, "0");
		cities.add(0, "0");
		countries.add(0, "0");
		mobiles.add(0, "0");
        optionLabels.clear();
        optionValues.clear();
		optionLabels.add(0, getString(ResourceIds2.spinnerPrompt));
		optionValues.add(0, "0");
        
        mobileInput = (EditText) findViewById(ResourceIds.mobileInput);
        userIdInput = (EditText) findViewById(ResourceIds.userIdInput);
        emailInput = (EditText) findViewById(ResourceIds.emailInput);
        pinInput = (EditText) findViewById(ResourceIds.pinInput);
        // Prefilled from values inherited from BankActivity; the request builders send those
        // inherited values, not what is typed into these fields.
        userIdInput.setText(userAlphaCode);
        mobileInput.setText(mobileNumber);
        emailInput.setText(emailId);
        requestOtpButton = (Button) findViewById(ResourceIds.requestOtpButton);
        backButton = (Button) findViewById(ResourceIds.backButton);
        submitButton = (Button) findViewById(ResourceIds.submitButton);
        accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
        accountNameText = (TextView) findViewById(ResourceIds.accountNameText);
        userIdText = (TextView) findViewById(ResourceIds.userIdText);
        mobileText = (TextView) findViewById(ResourceIds.mobileText);
        emailText = (TextView) findViewById(ResourceIds.emailText);
        titleText = (TextView) findViewById(ResourceIds.titleText);
        formLayout = (FrameLayout) findViewById(ResourceIds.formLayout);
        confirmLayout = (FrameLayout) findViewById(ResourceIds.confirmLayout);
        Intent intent = getIntent();
        // The launching intent must carry a "type" extra; it only picks the title, and any value
        // other than register or deregister leaves the title unchanged.
        if(intent.getStringExtra("type").equalsIgnoreCase("register")) {
        	titleText.setText(getResources().getString(ResourceIds2.registerTitle));
        }
        else if(intent.getStringExtra("type").equalsIgnoreCase("deregister")) {
        	titleText.setText(getResources().getString(ResourceIds2.deregisterTitle));
        }
        // The adapter is backed by accountLabels itself, so loaded accounts reach the spinner by
        // being appended to that list and then calling notifyDataSetChanged.
        accountAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, accountLabels);
        accountSpinner.setAdapter(accountAdapter);
        // Selection is not tracked here; the listeners read accountSpinner's position when they
        // need it.
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				
			}
		});
        
        // Submit needs both builders: one for errors and one that closes the screen after a final
        // result.
        submitButton.setOnClickListener(new RegisterClickListener(this, errorAlert2, errorAlert3));
        
        ((ImageView)findViewById(ResourceIds.backIcon)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as onBackPressed: leave the confirmation panel for the form, or close
				// the screen from the form.
				if(confirmLayout.getVisibility() == View.VISIBLE) {
		    		formLayout.setVisibility(View.VISIBLE);
		        	confirmLayout.setVisibility(View.GONE);
		    	}
		    	else {
		    		finish();
		    	}
			}
        });
        
        ((ImageView)findViewById(ResourceIds.exitIcon)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showExitDialog(AirtelRegister.this);
			}
        });
        
        // The OTP step must succeed before submit has an otpId to send.
        requestOtpButton.setOnClickListener(new GenerateOtpClickListener(this, errorAlert2));
        
        // Called last because its handler updates accountAdapter, which must already exist.
        loadAccounts();

    }
    
    /**
     * Fetches the customer's active accounts on a worker thread and hands the outcome to a Handler
     * created here on the UI thread. Message 0 means success, and message 1 means resultDesc holds
     * an error to show.
     */
    private void loadAccounts() {
    	progressDialog.show();
    	// Labels are gathered here off the UI thread and added to accountLabels only in the
    	// handler, because that list backs the spinner's adapter. The worker fills the other lists
    	// directly.
    	final ArrayList<String> loadedLabels = new ArrayList<String>();
    	
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            	super.handleMessage(msg);
                progressDialog.dismiss();
                accountLabels.addAll(loadedLabels);
                accountAdapter.notifyDataSetChanged();
                // Only code 1 shows a dialog, using the resultDesc the worker set before sending
                // the message.
                if(msg.what == 1) {
                	new AlertDialog.Builder(context).setTitle(ResourceIds2.dialogTitle).setMessage(resultDesc)
                			.setNeutralButton(ResourceIds2.dismissLabel, null).show();
                }
                
            }
    	};
        
        Thread thread = new Thread() {
            public void run() {
            	request = buildAccountsRequest();
        		
        		// The hash covers the request as built, before appendChecksum adds it, so the text
        		// must not change between these two calls.
        		requestHash = sha512Hash(request);
        		
        		request = appendChecksum(request, requestHash);
        				
        		try {
        			HttpClient httpClient = createHttpClient();
        	        HttpParams params = httpClient.getParams();
        	        // Both timeouts are 120000 ms, two minutes for connecting and two for waiting
        	        // on data.
        	        HttpConnectionParams.setConnectionTimeout(params, 120000);
        	        HttpConnectionParams.setSoTimeout(params, 120000);
        	        HttpEntityEnclosingRequestBase httpRequest = null;
        			
        	        httpRequest = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetActiveAcNoList");
        			        			
        			
            		// The whole signed request travels as one form field, strRequest, URL-encoded
            		// as UTF-8.
            		List nvps = new ArrayList();
                    nvps.add(new BasicNameValuePair("strRequest", request));

                    httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    HttpEntity httpResponse = httpClient.execute(httpRequest).getEntity();
                    
                    if(httpResponse != null){
                    	// The reply is upper-cased as soon as it is read, so tags are looked up in
                    	// upper case and every value, names and emails included, comes back
                    	// upper-case.
                    	response = EntityUtils.toString(httpResponse).toUpperCase();
        				// A reply that starts like an HTML page is a server error page rather than
        				// a tagged reply, so a generic error is shown instead of parsing it.
        				if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
        					resultDesc = getResources().getString(ResourceIds2.requestError);
        					handler.sendEmptyMessage(1);
        					return;
        				}
        			}
        			Log.d(TAG, "get account no response received");
        			// A RESULTCODE of 0 means the list came back; any other value is an error that
        			// the server describes in RESULTDESC.
        			if(parseTagValueChecked(response, "RESULTCODE").equals("0")) {
        				
        				// Each account's tags carry a 1-based suffix up to COUNT; for example,
        				// COUNT 3 means ACNO1, ACNO2 and ACNO3. A COUNT that is not a number
        				// throws and ends in the generic error below.
        				int accountCount = Integer.parseInt(parseTagValueChecked(response, "COUNT"));
        				for(int i = 1; i <= accountCount; i++) {
        					// only base types 2, 3 and 4 are listed
        					if(parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("2") ||
        							parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("3") ||
        							parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("4") ) {
        						// Example: with BASETYPE1 of 2, BASETYPE2 of 5 and BASETYPE3 of 3,
        						// accounts 1 and 3 are kept and land at spinner positions 1 and 2.
        						// Positions follow list order, not the tag suffix.
        						emails.add(parseTagValueChecked(response,"EMAIL"+i));
        						accountNumbers.add(parseTagValueChecked(response,"ACNO" + i));
        						loadedLabels.add(parseTagValueChecked(response,"ACNO" + i) + " - " + parseTagValueChecked(response,"ACNAME" + i));
        						baseTypes.add(parseTagValueChecked(response,"BASETYPE" + i));
        						currencyCodes.add(parseTagValueChecked(response,"CURRENCYCODE" + i));
        						wallets.add(parseTagValueChecked(response,"WALLET" + i));
        						fvrs.add(parseTagValueChecked(response,"FVR" + i));
        						accountNames.add(parseTagValueChecked(response,"ACNAME" + i));
        						addresses.add(parseTagValueChecked(response,"ADDRESS" + i));
        						cities.add(parseTagValueChecked(response,"CITY" + i));
        						countries.add(parseTagValueChecked(response,"COUNTRY" + i));
        						mobiles.add(parseTagValueChecked(response,"MOBILE" + i));
        					}
        				}
        				handler.sendEmptyMessage(0);
        				return;
        			} else {
        				resultDesc = parseTagValueChecked(response, "RESULTDESC");
        				handler.sendEmptyMessage(1);
        				return;
        			}
        		}  catch (Exception e) {
        			e.printStackTrace();
        			// Any exception here, from the network, the parsing or the count, becomes the
        			// generic request error.
        			resultDesc = getResources().getString(ResourceIds2.requestError);
        			handler.sendEmptyMessage(1);
        			return;
        		}
            }
        };
        thread.start();

    }
    
    /**
     * Builds the account list request. A fresh random UUID in UNIQUEREQNO makes each call's text,
     * and so its hash, different, and requestFooter from BankActivity goes last inside the root
     * element.
     */
    private String buildAccountsRequest() {
    	String request = "";
    	request = "<VSTLREQUEST>"+
    			"<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>"+
    			"<ISFOREX>1</ISFOREX>"+
    			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
    			"<PROGID>218</PROGID>"+
    			"<CHANNEL>MB</CHANNEL>"+
    			"<SUBCHANNEL>MB</SUBCHANNEL>"+
    			"<APPSERVLOG>APP1</APPSERVLOG>"+
    			"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+
    			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
    			"<CUSTID>"+customerId+"</CUSTID>"+
    			"<CUSTOMERGROUP>0</CUSTOMERGROUP>" + requestFooter + "</VSTLREQUEST>";
    	return request;
    	}
    
    /**
     * Builds the OTP request that OtpRequestThread sends, with PREVIEW 1 and GENPIN 1. The mobile
     * number and email come from the inherited mobileNumber and emailId fields.
     */
    final String buildPinRequest() {
    	return "<VSTLREQUEST>"+
    			"<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>"+
    			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
    			"<PROGID>218</PROGID>"+
    			"<CHANNEL>MB</CHANNEL>"+
    			"<SUBCHANNEL>MB</SUBCHANNEL>"+
    			"<APPSERVLOG>APP1</APPSERVLOG>"+
    			"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+
    			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
    			"<CUSTID>"+customerId+"</CUSTID>"+
    			"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
    			"<TPIN>"+userAlphaCode+"</TPIN>"+
    			"<EMAILPIN></EMAILPIN>"+
    			"<TRNDATE>" + trnDate + "</TRNDATE>"+
    			"<ATTEMPTNO>0</ATTEMPTNO>"+
    			"<PREVIEW>1</PREVIEW>"+
    			"<GENERATE>0</GENERATE>"+
    			"<GENPIN>1</GENPIN>"+
    			"<GENTRN>0</GENTRN>"+
    			"<STATUS>0</STATUS>"+
    			"<EMAILID>" + emailId + "</EMAILID>"+
    			"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"+
    			"<OPTID>0</OPTID>"+
    			"<SMSPWDREQ>1</SMSPWDREQ>"+
    			"<CELLNO>" + mobileNumber + "</CELLNO>" +
    			requestFooter + "</VSTLREQUEST>";
	}
    
    /**
     * Builds the final request from the current UI. The typed PIN goes through xorEncodeBase64
     * into EMAILPIN, and PIN is left empty. The debit account is accountNumbers at the spinner's
     * position, so position 2 gives the second loaded account. otpId comes from the OTP step.
     * Nothing here reads the intent's type extra.
     */
    final String buildRegisterRequest() {
    	return "<VSTLREQUEST>"+
    			"<REQUESTTYPE>AIRTELREGDEREG</REQUESTTYPE>"+
    			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"+
    			"<LOGAUTO>610</LOGAUTO>"+
    			"<PROGID>218</PROGID>"+
    			"<CHANNEL>MB</CHANNEL>"+
    			"<SUBCHANNEL>MB</SUBCHANNEL>"+
    			"<APPSERVLOG>APP1</APPSERVLOG>"+
    			"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+
    			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
    			"<CUSTID>"+customerId+"</CUSTID>"+
    			"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
    			"<PIN></PIN>"+
    			"<EMAILPIN>" + xorEncodeBase64(pinInput.getText().toString()) + "</EMAILPIN>"+
    			"<TRNDATE>" + trnDate + "</TRNDATE>"+
    			"<ATTEMPTNO>0</ATTEMPTNO>"+
    			"<DRACNO>" + accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO>"+
    			"<PREVIEW>0</PREVIEW>"+
    			"<GENERATE>0</GENERATE>"+
    			"<GENPIN>0</GENPIN>"+
    			"<GENTRN>0</GENTRN>"+
    			"<OTPID>" + otpId + "</OTPID>"+
    			"<MOBNO>" + mobileNumber + "</MOBNO>" +
    			requestFooter + "</VSTLREQUEST>";
    }    
}
