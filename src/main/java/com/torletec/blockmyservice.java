/*
 * Drives a two-step request to block the customer's service. The user picks a reason from a list
 * fetched from the server and enters a password; once the server accepts that step, an OTP is
 * requested and the user submits it to finish the block. Each network call runs on a plain Thread
 * that builds a tagged XML request, passes it through sha512Hash and appendChecksum, posts it as
 * the form field strRequest, and stores the upper-cased reply in responseXml. A Handler created on
 * the UI thread then reads responseXml and statusMessage to update the views, so each thread must
 * write those fields before it calls sendEmptyMessage. The screen swaps between a request panel
 * and an OTP panel, and a final success shows a dialog whose OK ends the process.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;





public class blockmyservice extends BankActivity  {

	/**
	 * Static, so the list is shared by every instance and outlives any one of them. onCreate
	 * clears it and puts a placeholder at index 0, and loadReasonList appends the server codes, so
	 * a spinner position maps to the same index in both lists.
	 */
	public static ArrayList reasonCodes = new ArrayList();
    /**
     * Runs parallel to reasonCodes: entry i is the label shown for code i. The spinner adapter is
     * built directly over this list, so appended entries appear after notifyDataSetChanged.
     */
    public static ArrayList reasonDescriptions = new ArrayList();
    /**
     * Not cancelable, and shown before each worker thread starts. Every handler dismisses it
     * first, so each thread path has to end by sending a message or the dialog stays up.
     */
    ProgressDialog progressDialog;
    TextView statusView;
    /**
     * Working buffers shared by every request on this screen. Each worker overwrites requestXml
     * and requestSignature, and the handlers read responseXml and statusMessage after the thread
     * has set them.
     */
    String requestXml = "";
    String requestSignature = "";
    /**
     * Holds the reply upper-cased. Every tag lookup therefore uses upper-case names, and values
     * shown to the user, such as RESULTDESC, appear in capitals.
     */
    String responseXml = null;
    String statusMessage = null;

    /**
     * Created in onCreate over reasonDescriptions. The loadReasonList handler calls
     * notifyDataSetChanged on it once the fetch ends.
     */
    ArrayAdapter reasonAdapter;
    /**
     * Hidden unless the requestOtp handler sees a delivery flag of "1" for SMS or email.
     */
    TableLayout otpTable;

    /**
     * Set to 1 when loadReasonList ends on an HTML reply, a missing envelope or a normal finish,
     * but not in its exception path.
     */
    Integer reasonLoadState = 0;
    
    /**
     * Set true only when requestOtp or OtpSubmitThread gets a RESULTCODE of 0. The handlers in
     * this file decide from responseXml, not from this flag.
     */
    Boolean requestSucceeded = false;
    
    /**
     * Values carried between the two steps. The password step fills reasonCode, reasonDescription
     * and password; requestOtp fills otpId, smsSent and emailSent; the OTP step fills otpValue.
     * onCreate sets each to an empty string, so a builder called before a value arrives inserts
     * nothing, and the equalsIgnoreCase calls on the flags have a non-null string to work on.
     */
    String reasonCode = null;
    String reasonDescription = null;
    String password = null;
    String otpValue = null;
    String emailSent = null;
	String smsSent = null;
	String otpId = null;

	/**
	 * Gates the empty-OTP check in OtpSubmitClickListener. While it is false, an empty OTP field
	 * is accepted and otpValue becomes an empty string.
	 */
	Boolean otpSent = false;
    
    // Final block request, confirmed with the OTP sent by the general PIN process
    final String buildBlockServiceRequest() {
        // Differs from buildBlockPasswordRequest only in sending EMAILPIN and OTPID in place of
        // PASSWORD, PINCHECK and REASONCODE. Both use request type BLOCKCUSTOMERSERVICE with
        // PROGID 103. A fresh random UUID makes each UNIQUEREQNO distinct, even for a retried
        // submission.
        return "<VSTLREQUEST><REQUESTTYPE>BLOCKCUSTOMERSERVICE</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                "</UNIQUEREQNO><PROGID>103</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
                userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<EMAILPIN>" + xorEncodeBase64(otpValue) + "</EMAILPIN>" +
                "<OTPID>" + otpId + "</OTPID><CUSTID>" + customerId +
                "</CUSTID><EMAILID>" + emailId + "</EMAILID>" + "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" + "<CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME>" +
                requestFooter + "</VSTLREQUEST>";
    }

    // Block request checked against the user's password and the selected reason
    final String buildBlockPasswordRequest() {
        // The password goes through xorEncodeBase64 before it is inserted. reasonCode is inserted
        // as stored, which is the code at the spinner position chosen in
        // BlockRequestClickListener.
        return "<VSTLREQUEST><REQUESTTYPE>BLOCKCUSTOMERSERVICE</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                "</UNIQUEREQNO><PROGID>103</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
                userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<PASSWORD>" + xorEncodeBase64(password) + "</PASSWORD>" +
                "<PINCHECK>1</PINCHECK><REASONCODE>" + reasonCode + "</REASONCODE><CUSTID>" + customerId +
                "</CUSTID><EMAILID>" + emailId + "</EMAILID>" + "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" + "<CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME>" +
                requestFooter + "</VSTLREQUEST>";
    }

    
    /**
     * Builds the GENERALPINPROCESS request, PROGID 144, whose reply supplies OTPID, SMSSENT and
     * EMAILSENT to requestOtp. Along with the contact fields it sends USERTYPE P, an empty
     * PRIMUSER and custBaseType, and it carries no password or reason.
     */
    private String buildGeneralPinRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                "</UNIQUEREQNO><PROGID>144</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
                userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + emailId + "</EMAILID>" +
                "<CELLNO>" + cellNo + "</CELLNO>" +
                "<PROVIDER>" + provider + "</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                "<USERTYPE>P</USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
                "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" + requestFooter + "</VSTLREQUEST>";

    }
    
    // Requests an OTP through the general PIN process
    final void requestOtp()
    {
    	 // Shown before the handler and the thread are created. Because the dialog is not
    	 // cancelable, it stays up until resultHandler runs.
    	 progressDialog.show();
         // Created here on the UI thread, so handleMessage runs on that thread's looper and may
         // update views. The message carries no data, so the handler reads responseXml instead.
         final Handler resultHandler = new Handler() {
             public void handleMessage(Message message) {
                 progressDialog.dismiss();
                 // On a non-zero code the handler leaves the views alone; the worker thread has
                 // already set statusMessage and the status text.
                 if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
                 {
                	 // SMSSENT and EMAILSENT are compared with "1". If neither matches, the OTP
                	 // table is hidden and otpSent becomes false, so the OTP step will accept an
                	 // empty field.
                	 if(smsSent.equalsIgnoreCase("1") || emailSent.equalsIgnoreCase("1"))
                 	{
                 		 System.out.println("SMS/Email "+smsSent+" : "+emailSent);
                 		 // With smsSent "1" and emailSent "0" the text becomes "** OTP Sent To  :
                 		 // SMS ". With both "1" it becomes "** OTP Sent To  : SMS  : Email".
                 		 String msg = "** OTP Sent To ";
                 		 if(smsSent.equalsIgnoreCase("1"))
                 			 msg+= " : SMS ";
                 		 if(emailSent.equalsIgnoreCase("1"))
                 			 msg+= " : Email";
                 		 
                 		 Toast.makeText(blockmyservice.this,msg, Toast.LENGTH_SHORT).show();
                 		 otpTable.setVisibility(View.VISIBLE);
                 		 // Turns on the empty-OTP check in OtpSubmitClickListener for the next
                 		 // submission.
                 		 otpSent = true;
                 		 statusView.setText(msg);
                 		 
                 	}else
                 	{	System.out.println("SMS/Email "+smsSent+" : "+emailSent);

                 		otpTable.setVisibility(View.GONE);
                 		otpSent = false;
                 		statusView.setText("");
                 	}
                 }  
             }
         };

         new Thread() {
             public void run() {
                 try {
                	 // The signature is taken before appendChecksum's result replaces requestXml,
                	 // so sha512Hash sees the bare request XML.
                	 requestXml = buildGeneralPinRequest();
                     requestSignature = sha512Hash(requestXml);
                     requestXml = appendChecksum(requestXml, requestSignature);

                     HttpClient httpClient = createHttpClient();
                     HttpParams httpParams = httpClient.getParams();
                     // The connect timeout and the socket-read timeout are each 120000 ms, so a
                     // stalled call can keep the progress dialog up for about two minutes per
                     // phase.
                     HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                     HttpConnectionParams.setSoTimeout(httpParams, 120000);

                     HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GeneralPinProcess");
                     List nameValuePairs = new ArrayList();
                     nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                     // The XML travels as the single form field strRequest, URL-encoded as UTF-8.
                     httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                     HttpEntity response = httpClient.execute(httpPost).getEntity();
                     if (response != null) {
                         // The whole body is upper-cased once here, so the later toUpperCase calls
                         // on it return the same text. If the entity is null, responseXml keeps
                         // whatever value it held before.
                         responseXml = EntityUtils.toString(response).toUpperCase();
                         // A body that starts as an HTML page (a DOCTYPE or an error title) is not
                         // an XML reply. The handler is notified at once, and its RESULTCODE check
                         // on that text decides what happens.
                         if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                             resultHandler.sendEmptyMessage(0);
                             return;
                         }
                     }
                     // indexOf returns -1 when the tag is absent and 0 when the text starts with
                     // it. A normal reply beginning "<VSTLRESPONSE>" has the tag at index 1, so it
                     // passes, while a body without the tag is rejected.
                     if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                         resultHandler.sendEmptyMessage(0);
                         return;
                     }
                     if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                         statusMessage = "";
                         // OTPID is kept for buildBlockServiceRequest. The two flags are read by
                         // the handler, which sees them because the message is sent only after
                         // these assignments.
                         otpId = parseTagValueChecked(responseXml, "OTPID");
                         smsSent = parseTagValueChecked(responseXml, "SMSSENT");
                         emailSent = parseTagValueChecked(responseXml, "EMAILSENT");
                         
                         requestSucceeded = true;
                         resultHandler.sendEmptyMessage(0);
                     }        	            		     
                     else {
                         requestSucceeded = false;
                         // RESULTDESC becomes the status text. The handler's own non-zero branch
                         // does nothing further.
                         statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                         resultHandler.sendEmptyMessage(0);
                         statusView.setText(statusMessage);
                     }
 
                     }
                 catch (Exception error) {
                     error.printStackTrace();
                     // Any failure, including a network error, sets the generic message.
                     // responseXml is not reset in this method, so the handler reads whatever
                     // reply was stored last.
                     statusMessage = getResources().getString(StringIds.genericError);
                     resultHandler.sendEmptyMessage(0);
                 }
             }
         }.start();
    }

    /**
     * Fetches the block reasons and appends them to the static lists behind the spinner. Whatever
     * the outcome, the handler only dismisses the dialog and refreshes the adapter.
     */
    private void loadReasonList() {
        progressDialog.show();
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message message) {
                progressDialog.dismiss();
                reasonAdapter.notifyDataSetChanged();
            }
        };

        new Thread() {
            public void run() {
                try {
                    // REASONLISTFORBLOCK needs only the user fields and requestFooter, so it is
                    // built inline here and is still signed and checksummed like the other
                    // requests.
                    requestXml = "<VSTLREQUEST><REQUESTTYPE>REASONLISTFORBLOCK</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                            "</UNIQUEREQNO><PROGID>103</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
                            userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" + requestFooter +
                            "</VSTLREQUEST>";
                    requestSignature = sha512Hash(requestXml);
                    requestXml = appendChecksum(requestXml, requestSignature);

                    HttpClient httpClient = createHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    // Unlike the PIN call, this posts to the Login service endpoint, with the same
                    // form field and timeouts.
                    HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Login.asmx/GetReasonListForBlock");
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity response = httpClient.execute(httpPost).getEntity();
                    if (response != null) {
                        responseXml = EntityUtils.toString(response).toUpperCase();
                        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                            reasonLoadState = 1;
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // The same envelope test as in requestOtp: a body without VSTLRESPONSE after
                    // its first character ends the load early.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        reasonLoadState = 1;
                        resultHandler.sendEmptyMessage(0);
                        return;
                    }

                    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
                    {
                    	
                        // COUNT gives how many numbered CODEn and DESCRn pairs follow.
                        // Integer.parseInt throws on a non-numeric value, and that lands in the
                        // catch below.
                        int countReason = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));                        
                        // Entries start at index 1 because index 0 holds the placeholder. With
                        // COUNT 3, CODE1 to CODE3 land at positions 1 to 3 and DESCR1 to DESCR3 at
                        // the same positions, so spinner position 2 selects CODE2.
                        for (int index = 1; index <= countReason; index++) {
                            reasonCodes.add(index, parseTagValueChecked(responseXml, "CODE" + index));
                            reasonDescriptions.add(index, parseTagValueChecked(responseXml, "DESCR" + index));
                        }
                    }                   
                    else 
                    {
                    	// On an error code, statusMessage takes RESULTDESC and the handler is
                    	// notified both here and again below; reasonLoadState is still set to 1.
                    	statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                        resultHandler.sendEmptyMessage(0);
                        statusView.setText(statusMessage);
                    }

                    // Reached after both the success and the error-code branches, so the adapter
                    // is refreshed either way.
                    reasonLoadState = 1;
                    resultHandler.sendEmptyMessage(0);
                }
                catch (Exception error) {
                    error.printStackTrace();
                    // In this path reasonLoadState keeps its earlier value, and the spinner shows
                    // only the placeholder.
                    statusMessage = getResources().getString(StringIds.genericError);
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is added, so both window calls come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		// The layout is inflated with no parent, and the view lookups below depend on its ids.
		setContentView(LayoutInflater.from(this).inflate(LayoutIds.blockMyService, null));

		ImageView ivCancelButton;
		ImageView ivProceedButton;
		
		statusMessage    = "";

        statusView  = (TextView)  findViewById(ViewIds.statusText);
        final FrameLayout requestPanel= (FrameLayout)findViewById(ViewIds.requestPanel);
        final FrameLayout otpPanel= (FrameLayout)findViewById(ViewIds.otpPanel);
        final Spinner reasonSpinner = (Spinner) findViewById(ViewIds.reasonSpinner);
        TextView userIdView      = (TextView)   findViewById(ViewIds.userIdText);
        final EditText passwordField   = (EditText)   findViewById(ViewIds.passwordInput);
        final EditText otpField     = (EditText)   findViewById(ViewIds.otpInput);
        final TextView userIdLabel  = (TextView)   findViewById(ViewIds.userIdLabel);
        final TextView reasonLabel = (TextView)findViewById(ViewIds.reasonLabel);
        otpTable = (TableLayout) findViewById(ViewIds.otpTable);
        // The screen starts in the password step, with the request panel shown and the OTP panel
        // hidden.
        requestPanel.setVisibility(View.VISIBLE);
        otpPanel.setVisibility(View.GONE);
       

        // Configured once and reused by every request; setCancelable(false) keeps the Back key
        // from closing it while a thread runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.pleaseWait));
        progressDialog.setTitle(StringIds.appTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.appIcon);
        progressDialog.setCancelable(false);

        // Empty strings rather than null, so the request builders and the SMS and email flag
        // checks have a value before any server reply.
        reasonCode = "";
        reasonDescription = "";
        password = "";
        otpValue = "";
        emailSent = "";
        smsSent = "";
        otpId = "";
        
        userIdView.setText(userAlphaCode);
        
        // The lists are static, so they are cleared first to drop entries from an earlier
        // instance. Index 0 gets code "0" and the select-reason prompt, which
        // BlockRequestClickListener rejects by comparing the selected text.
        reasonCodes.clear();
        reasonCodes.add(0, "0");
        reasonDescriptions.clear();
        reasonDescriptions.add(0, getResources().getString(StringIds.selectReason));
        // The fetch starts before the adapter below exists. Its result message is processed by
        // this thread's looper only after onCreate returns, and by then reasonAdapter is set.
        loadReasonList();

        // The adapter wraps reasonDescriptions itself, not a copy, so entries appended by
        // loadReasonList show up after notifyDataSetChanged.
        reasonAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, reasonDescriptions);
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(reasonAdapter);
        reasonSpinner.setClickable(true);
        reasonSpinner.requestFocus(0);
        
        // The exit image opens showExitDialog, while the image with id backButton only finishes
        // this activity.
        ivCancelButton=(ImageView) findViewById(ViewIds.exitButton);
		ivCancelButton.setOnClickListener(new View.OnClickListener()
		{
		     public void onClick(View v)
		     {
		    	 showExitDialog(blockmyservice.this);		     }
		});
        
		ivProceedButton=(ImageView) findViewById(ViewIds.backButton);
		ivProceedButton.setOnClickListener(new View.OnClickListener()
		{
		     public void onClick(View v)
		     {
		    	blockmyservice.this.finish();
		     }
		});
        
       
        // alertBuilder is reused for every validation and network message: each caller sets its
        // message and shows a new dialog, and OK only dismisses it.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(StringIds.appTitle);
        alertBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        // Used only after a successful OTP submission. Its OK calls finishAffinity and then
        // System.exit(0), which closes this task's activities and ends the process.
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setTitle(StringIds.appTitle);
        exitBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finishAffinity();
                System.exit(0);
            }
        });

        
        
        // The listeners are static nested classes, so every view and builder they touch is passed
        // in explicitly here.
        Button generatePass = (Button)findViewById(ViewIds.submitRequestButton);
        generatePass.setOnClickListener(new BlockRequestClickListener(this,
                alertBuilder, reasonSpinner, passwordField,
                otpField, requestPanel, otpPanel,userIdLabel,reasonLabel));

        Button otpSubmit = (Button)findViewById(ViewIds.submitOtpButton);
        otpSubmit.setOnClickListener(new OtpSubmitClickListener(this,
                alertBuilder, otpField, requestPanel,otpPanel,exitBuilder));

        // Abandons the OTP step. It clears the carried values and the status text, empties the
        // inputs and labels, resets the spinner to the placeholder and shows the request panel
        // again.
        Button otpCancel = (Button)findViewById(ViewIds.cancelOtpButton);
        otpCancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            reasonCode = "";
	            reasonDescription = "";
	            otpValue = "";
	            smsSent = "";
	            emailSent = "";
	            otpId = "";
	            statusView.setText("");
	            requestSucceeded = false;
	            
	            reasonSpinner.setSelection(0);
	            passwordField.setText("");
	            otpField.setText("");
	            userIdLabel.setText("");
                reasonLabel.setText("");
                requestPanel.setVisibility(View.VISIBLE);
	            otpPanel.setVisibility(View.GONE);
	            reasonSpinner.requestFocus(0);
	        }
        });

	}

    /**
     * Handles the password step. It validates the reason and password on the UI thread, copies
     * them into the activity, then runs BlockRequestThread with a BlockResultHandler. As a static
     * nested class, it reaches the activity and views only through the references given to its
     * constructor.
     */
    static final class BlockRequestClickListener implements View.OnClickListener  {

    	final blockmyservice activity;
        final AlertDialog.Builder alertBuilder;
        final FrameLayout requestPanel, otpPanel;
        final Spinner reasonSpinner;
        final EditText passwordField, otpField;
        final TextView userIdLabel,reasonLabel;

        BlockRequestClickListener(final blockmyservice activity, final AlertDialog.Builder alertBuilder,
                                  final Spinner reasonSpinner, final EditText passwordField,
                                  final EditText otpField, final FrameLayout requestPanel, final FrameLayout otpPanel, final TextView userIdLabel, final TextView reasonLabel) {
            this.activity = activity;
            this.alertBuilder = alertBuilder;
            this.reasonSpinner = reasonSpinner;
            this.passwordField = passwordField;
            this.otpField = otpField;
            this.requestPanel = requestPanel;
            this.otpPanel = otpPanel;
            this.userIdLabel = userIdLabel;
            this.reasonLabel = reasonLabel;
        }

        @Override
        public void onClick(View arg0) {
            // Network availability is checked first, so no input is validated or stored when
            // offline.
            if (!isNetworkAvailable(activity)) {
                alertBuilder.setMessage(StringIds.noNetwork);
                alertBuilder.show();
                return;
            }

            // The placeholder is detected by its text, so this check depends on the first entry
            // holding the selectReason string; any other selection passes.
            if (reasonSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(StringIds.selectReason))) {
                alertBuilder.setMessage(StringIds.selectReasonPrompt);
                alertBuilder.show();
                reasonSpinner.requestFocus(0);
                activity.reasonCode="";
                return;
            }

            // Only emptiness is checked; any non-empty password goes to the server.
            if (passwordField.getText().toString().length() == 0) {
                alertBuilder.setMessage(StringIds.enterPassword);
                alertBuilder.show();
                passwordField.requestFocus();
                activity.password="";
                return;
            }

            // The spinner position indexes both static lists, which works because onCreate and
            // loadReasonList keep them in step.
            activity.reasonCode = (String) reasonCodes.get(reasonSpinner.getSelectedItemPosition());
            activity.reasonDescription = (String) reasonDescriptions.get(reasonSpinner.getSelectedItemPosition());
            activity.password = passwordField.getText().toString();
            activity.progressDialog.show();
            // The handler is created here on the UI thread, so its handleMessage runs there, while
            // the thread does the network work.
            final Handler resultHandler = new BlockRequestClickListener.BlockResultHandler(this);
            new BlockRequestClickListener.BlockRequestThread(this, resultHandler).start();
        }

        /**
         * Runs on the UI thread after BlockRequestThread has sent its message, and chooses the
         * outcome from the RESULTCODE in responseXml.
         */
        static final class BlockResultHandler extends Handler {

            final BlockRequestClickListener clickListener;

            BlockResultHandler(final BlockRequestClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void handleMessage(Message message) {
                clickListener.activity.progressDialog.dismiss();
                // On failure the form is reset to the request panel and statusMessage, set by the
                // thread, explains why.
                if (!parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
                    clickListener.reasonSpinner.setSelection(0);
                    clickListener.passwordField.setText("");
                    clickListener.otpField.setText("");                
                    clickListener.requestPanel.setVisibility(View.VISIBLE);
                    clickListener.otpPanel.setVisibility(View.GONE);                    
                    clickListener.activity.statusView.setText(clickListener.activity.statusMessage);
                    return;
                }
                
                    // On code 0 the form is cleared, the OTP panel shows the user and the chosen
                    // reason, and the server's RESULTDESC is toasted. requestOtp then starts the
                    // next call; the thread left statusMessage empty, so the status text is
                    // cleared.
                    clickListener.reasonSpinner.setSelection(0);
	                clickListener.passwordField.setText("");
	                clickListener.otpField.setText("");
	                clickListener.userIdLabel.setText(userAlphaCode);
                    clickListener.reasonLabel.setText(clickListener.activity.reasonDescription);
	                clickListener.requestPanel.setVisibility(View.GONE);
		            clickListener.otpPanel.setVisibility(View.VISIBLE);
		            Toast.makeText(clickListener.activity, parseTagValueChecked(clickListener.activity.responseXml, "RESULTDESC"), Toast.LENGTH_SHORT).show();
		            clickListener.activity.requestOtp();                    
		            clickListener.activity.statusView.setText(clickListener.activity.statusMessage);
		            clickListener.otpField.requestFocus(0);
		            // Reset after the step, so the flag does not carry this step's result into the
		            // OTP stage.
		            clickListener.activity.requestSucceeded = false;
		        }
	          
        }

        /**
         * Sends the password-step request and always ends by messaging resultHandler, including in
         * each catch.
         */
        static final class BlockRequestThread extends Thread {

            final BlockRequestClickListener clickListener;
            final Handler resultHandler;

            BlockRequestThread(final BlockRequestClickListener clickListener, final Handler resultHandler) {
                this.clickListener = clickListener;
                this.resultHandler = resultHandler;
            }

            @Override
            public void run() {
                try {
                    // The shared fields are cleared before building, so a failure before the reply
                    // arrives leaves responseXml empty rather than holding an older reply.
                    clickListener.activity.statusMessage = "";
                    clickListener.activity.requestSucceeded = false;
                    clickListener.activity.responseXml = "";
                    clickListener.activity.requestXml = clickListener.activity.buildBlockPasswordRequest();
                    clickListener.activity.requestSignature = sha512Hash(clickListener.activity.requestXml);
                    clickListener.activity.requestXml = appendChecksum(clickListener.activity.requestXml, clickListener.activity.requestSignature);

                    HttpClient httpClient = createHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    // The same endpoint serves both the password step and the OTP step; the
                    // request body decides which one is meant.
                    HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Login.asmx/BlockCustomerService");
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity response = httpClient.execute(httpPost).getEntity();
                    if (response != null) {
                        clickListener.activity.responseXml = EntityUtils.toString(response).toUpperCase();
                        // The two HTML cases map to different message resources: a DOCTYPE page
                        // gets htmlResponseError, and an error title gets serverErrorResponse.
                        if ((clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (clickListener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                            if (clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                            	clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.htmlResponseError);
                            else
                            	clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.serverErrorResponse);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Any non-HTML body goes straight to the RESULTCODE lookup. A code of 0 leaves
                    // statusMessage empty and requestSucceeded false.
                    if (parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
                    	clickListener.activity.statusMessage = "";                    	
                        resultHandler.sendEmptyMessage(0);
                    }        	            		     
                    else {
                        clickListener.activity.requestSucceeded = false;
                        clickListener.activity.statusMessage = parseTagValueChecked(clickListener.activity.responseXml, "RESULTDESC");
                        resultHandler.sendEmptyMessage(0);
                    }
                }
                catch (ClientProtocolException error) {
                    // The specific catches have to come before Exception, or javac rejects them as
                    // unreachable; each one maps its failure to its own message resource.
                    error.printStackTrace();
                    clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.clientProtocolError);
                    resultHandler.sendEmptyMessage(0);
                }
                catch (ConnectTimeoutException error) {
                    error.printStackTrace();
                    clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.networkError);
                    resultHandler.sendEmptyMessage(0);
                }
                catch (Exception error) {
                    error.printStackTrace();
                    clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.genericError);
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Handles the OTP step. It checks the input, stores otpValue, then runs OtpSubmitThread with
     * an OtpResultHandler. The final block request reuses the otpId saved by requestOtp.
     */
    static final class OtpSubmitClickListener implements View.OnClickListener  {

    	final blockmyservice activity;
        final AlertDialog.Builder alertBuilder;
        final AlertDialog.Builder exitBuilder;
        final FrameLayout requestPanel, otpPanel;
        final EditText otpField;

        OtpSubmitClickListener(final blockmyservice activity, final AlertDialog.Builder alertBuilder, final EditText otpField, final FrameLayout requestPanel,final FrameLayout otpPanel,final AlertDialog.Builder exitBuilder) {
            this.activity = activity;
            this.alertBuilder = alertBuilder;
            this.otpField = otpField;
            this.requestPanel = requestPanel;
            this.otpPanel = otpPanel;
            this.exitBuilder = exitBuilder;
        }

        @Override
        public void onClick(View arg0) {
            // The same offline check as the password step, done before the OTP is read.
            if (!isNetworkAvailable(activity)) {
                alertBuilder.setMessage(StringIds.noNetwork);
                alertBuilder.show();
                return;
            }

            // An empty OTP is rejected only once otpSent is true; otherwise the empty text is
            // submitted as otpValue.
            if (activity.otpSent && otpField.getText().toString().length() == 0) {
                alertBuilder.setMessage(StringIds.enterOtp);
                alertBuilder.show();
                otpField.requestFocus();
                activity.otpValue = "";
                return;
            }

            // The field is read here on the UI thread, because the worker thread only uses the
            // stored copy.
            activity.otpValue = otpField.getText().toString();
            activity.progressDialog.show(); 
            final Handler resultHandler = new OtpResultHandler(this);
            new OtpSubmitThread(this, resultHandler).start();
        }

        /**
         * Runs on the UI thread, and on success shows the exit dialog with the message the thread
         * prepared.
         */
        static final class OtpResultHandler extends Handler {

            final OtpSubmitClickListener clickListener;

            OtpResultHandler(final OtpSubmitClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void handleMessage(Message message) {
                clickListener.activity.progressDialog.dismiss();
                // On failure the OTP panel stays visible with an empty field, so the user can
                // enter the code again without repeating the password step.
                if (!parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
                    clickListener.otpField.setText("");
                    clickListener.requestPanel.setVisibility(View.GONE);
                    clickListener.otpPanel.setVisibility(View.VISIBLE);
                    clickListener.activity.statusView.setText(clickListener.activity.statusMessage);
                    return;
                }

                // Both panels are hidden, and exitBuilder shows the serviceBlocked text. Its OK
                // ends the process, so the screen is not restored.
                clickListener.otpField.setText("");
                clickListener.requestPanel.setVisibility(View.GONE);
                clickListener.otpPanel.setVisibility(View.GONE);
                clickListener.exitBuilder.setMessage(clickListener.activity.statusMessage);
                clickListener.exitBuilder.show();               
                
            }
        }

        /**
         * Sends the final block request built by buildBlockServiceRequest, with the same reset,
         * HTML and exception handling as BlockRequestThread.
         */
        static final class OtpSubmitThread extends Thread {

            final OtpSubmitClickListener clickListener;
            final Handler resultHandler;

            OtpSubmitThread(final OtpSubmitClickListener clickListener, final Handler resultHandler) {
                this.clickListener = clickListener;
                this.resultHandler = resultHandler;
            }

            @Override
            public void run() {
                try {
                    // Clearing responseXml first means a failed call leaves the handler reading an
                    // empty reply instead of the password-step reply.
                    clickListener.activity.statusMessage = "";
                    clickListener.activity.requestSucceeded = false;
                    clickListener.activity.responseXml = "";
                    clickListener.activity.requestXml = clickListener.activity.buildBlockServiceRequest();
                    clickListener.activity.requestSignature = sha512Hash(clickListener.activity.requestXml);
                    clickListener.activity.requestXml = appendChecksum(clickListener.activity.requestXml, clickListener.activity.requestSignature);
                    HttpClient httpClient = createHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Login.asmx/BlockCustomerService");
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity response = httpClient.execute(httpPost).getEntity();
                    if (response != null) {
                        clickListener.activity.responseXml = EntityUtils.toString(response).toUpperCase();
                        if ((clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (clickListener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                            if (clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                            	clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.htmlResponseError);
                            else
                            	clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.serverErrorResponse);
                            resultHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Only this success path sets statusMessage to the serviceBlocked resource,
                    // which the handler then shows in the exit dialog.
                    if (parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
                        clickListener.activity.requestSucceeded = true;
                        clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.serviceBlocked);
                        resultHandler.sendEmptyMessage(0);
                    }        	            		     
                    else {
                        clickListener.activity.requestSucceeded = false;
                        clickListener.activity.statusMessage = parseTagValueChecked(clickListener.activity.responseXml, "RESULTDESC");
                        resultHandler.sendEmptyMessage(0);
                    }
                }
                catch (ClientProtocolException error) {
                    // Each failure path sets its own message and still sends the message, so the
                    // progress dialog is always dismissed.
                    error.printStackTrace();
                    clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.clientProtocolError);
                    resultHandler.sendEmptyMessage(0);
                }
                catch (ConnectTimeoutException error) {
                    error.printStackTrace();
                    clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.networkError);
                    resultHandler.sendEmptyMessage(0);
                }
                catch (Exception error) {
                    error.printStackTrace();
                    clickListener.activity.statusMessage = clickListener.activity.getResources().getString(StringIds.genericError);
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }
    }
    
    /**
     * These lifecycle overrides only call through to the superclass and add no behaviour of their
     * own.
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
