/*
 * Drives the eCash registration screen: on creation it resets its state, builds dialogs and
 * widgets, and loads the customer's active accounts from the core accounts web service on a
 * background thread. Accounts come back as numbered XML tags, and only base types 2, 3 and 4 are
 * kept. Their fields go into parallel lists that all start with a placeholder at index 0, so a
 * spinner position indexes each list directly. The send-OTP and confirm buttons are handed to
 * separate listener objects, and the two register builders shape the XML for those steps. Request
 * and response text, the error message and the OTP id live in shared fields written by worker
 * threads and read back by handlers.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;





public class eCashRegistration extends BankActivity
{
    /**
     * Shown, not cancellable, while a network call runs; the handler that receives the call's
     * result dismisses it.
     */
    ProgressDialog progressDialog;
    static final String logTag = AirtelRegister.class.getSimpleName();
    Spinner accountSpinner;
    ArrayAdapter accountAdapter;
    EditText aliasEditText;
    EditText emailPinEditText;
    FrameLayout otpLayout;
    FrameLayout formLayout;
    TextView aliasText;
    TextView selectedAccountText;
    private Button sendOtpButton;
    private Button confirmButton;
    private Context activityContext;

    /**
     * Each call overwrites this with its upper-cased response body; worker threads write it and
     * handlers read it afterwards.
     */
    String responseXml;
    /**
     * Cleared in onCreate and assigned only on failure paths, so a non-null value is what makes
     * the load handler show an error dialog.
     */
    String errorMessage;
    /**
     * Reused by every request: requestXml first holds the bare XML, then the checksummed form,
     * while requestSignature holds the hash of the bare XML.
     */
    String requestXml;
    String requestSignature;
    private String placeholderText;
    private ArrayList accountChoiceLabels;
    private ArrayList accountChoiceValues;
    /**
     * Sent as OTPID by buildRegisterRequest; onCreate starts it empty.
     */
    String otpId;
    private ArrayList accountEmails;
    /**
     * Package-visible because the result handler and both register builders index it by spinner
     * position; entry 0 is the placeholder label, not an account number.
     */
    ArrayList accountNumbers;
    private ArrayList accountDisplayNames;
    private ArrayList accountBaseTypes;
    private ArrayList accountCurrencyCodes;
    private ArrayList accountWallets;
    private ArrayList accountFvrs;
    private ArrayList accountNames;
    private ArrayList accountAddresses;
    private ArrayList accountCities;
    private ArrayList accountCountries;
    private ArrayList accountMobiles;

    /**
     * Shows the progress dialog, then fetches accounts on a new thread; the handler below is
     * created on the calling thread, so its result handling runs there.
     */
    private void loadActiveAccounts() {
        progressDialog.show();

        Handler accountLoadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                // msg.obj is set only on the success path; the error paths use sendEmptyMessage,
                // so obj is null and no names are added.
                if (msg.obj != null)
                    accountDisplayNames.addAll((List) msg.obj);
                accountAdapter.notifyDataSetChanged();
                // On success errorMessage is still null from onCreate, so no dialog appears.
                if (errorMessage != null)
                    new AlertDialog.Builder(activityContext).setTitle(R.string.dialog_title).setMessage(errorMessage).setNeutralButton(R.string.ok, null).show();
            }
        };

        new Thread() {
            public void run() {
                // Builds the request, hashes the bare XML, then replaces requestXml with the
                // checksummed text; the hash has to be taken before that replacement.
                requestXml = buildActiveAccountsRequest();
                requestSignature = BankActivity.sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestSignature);
                try {
                    HttpClient activeAccountsClient = createHttpClient();
                    HttpParams connectParams = activeAccountsClient.getParams();
                    // Connect and read timeouts of 120000 ms each; a timeout throws and the catch
                    // block reports it as a network error.
                    HttpConnectionParams.setConnectionTimeout(connectParams, 120000);
                    HttpConnectionParams.setSoTimeout(connectParams, 120000);
                    HttpEntityEnclosingRequestBase getAcNoRequest = new HttpPost("https://apps.mobilebank.example/MobileWS/CoreAccounts.asmx/GetActiveAcNoList");
                    List getAcNoParams = new ArrayList();
                    // The whole XML travels as a single URL-encoded form field named strRequest.
                    getAcNoParams.add(new BasicNameValuePair("strRequest", requestXml));
                    getAcNoRequest.setEntity(new UrlEncodedFormEntity(getAcNoParams, "UTF-8"));
                    HttpEntity getAcNoResponse = activeAccountsClient.execute(getAcNoRequest).getEntity();
                    if (getAcNoResponse != null) {
                        // Upper-casing the body is why every tag name below is upper case; it also
                        // upper-cases the RESULTDESC text shown to the user.
                        responseXml = EntityUtils.toString(getAcNoResponse).toUpperCase();
                        // An HTML document instead of XML, such as a server error page, is treated
                        // as a network error before any parsing.
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(R.string.network_error);
                            accountLoadHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    Log.d(logTag, "get account no response received");
                    String resultCode = BankActivity.parseTagValueChecked(responseXml, "RESULTCODE");
                    if (resultCode.equals("0")) {
                        // COUNT says how many numbered account blocks follow; a non-numeric value
                        // throws NumberFormatException, which the catch turns into a network
                        // error.
                        int accountCount = Integer.parseInt(BankActivity.parseTagValueChecked(responseXml, "COUNT"));
                        ArrayList newDisplayNames = new ArrayList();
                        // Tags are numbered from 1, so index runs 1 to COUNT inclusive. Example:
                        // COUNT 3 with BASETYPE1=2, BASETYPE2=1 and BASETYPE3=4 keeps accounts 1
                        // and 3, leaving each list as placeholder, account 1, account 3.
                        for (int index = 1; index <= accountCount; ++index) {
                            String baseType = BankActivity.parseTagValueChecked(responseXml, "BASETYPE" + index);
                            // Accounts of other base types are skipped entirely, adding to no
                            // list, so every parallel list keeps the same length.
                            if (baseType.equalsIgnoreCase("2") || baseType.equalsIgnoreCase("3") || baseType.equalsIgnoreCase("4")) {

                                accountEmails.add(BankActivity.parseTagValueChecked(responseXml, "EMAIL" + index));
                                accountNumbers.add(BankActivity.parseTagValueChecked(responseXml, "ACNO" + index));
                                // The display text joins account number and name with " - "; it
                                // goes into a local list and reaches accountDisplayNames only
                                // through the handler, while the other lists are appended here on
                                // the worker thread.
                                newDisplayNames.add(BankActivity.parseTagValueChecked(responseXml, "ACNO" + index)
                                        + " - " + BankActivity.parseTagValueChecked(responseXml, "ACNAME" + index));
                                accountBaseTypes.add(BankActivity.parseTagValueChecked(responseXml, "BASETYPE" + index));
                                accountCurrencyCodes.add(BankActivity.parseTagValueChecked(responseXml, "CURRENCYCODE" + index));
                                accountWallets.add(BankActivity.parseTagValueChecked(responseXml, "WALLET" + index));
                                accountFvrs.add(BankActivity.parseTagValueChecked(responseXml, "FVR" + index));
                                
                                accountNames.add(BankActivity.parseTagValueChecked(responseXml, "ACNAME" + index));
                                accountAddresses.add(BankActivity.parseTagValueChecked(responseXml, "ADDRESS" + index));
                                accountCities.add(BankActivity.parseTagValueChecked(responseXml, "CITY" + index));
                                accountCountries.add(BankActivity.parseTagValueChecked(responseXml, "COUNTRY" + index));
                                accountMobiles.add(BankActivity.parseTagValueChecked(responseXml, "MOBILE" + index));
                            }
                        }
                        // The filtered display names travel as msg.obj, so the list behind the
                        // adapter is changed only on the handler's thread.
                        accountLoadHandler.obtainMessage(0, newDisplayNames).sendToTarget();
                    } else {
                        // A RESULTCODE other than 0 uses the service's own description as the
                        // error text.
                        errorMessage = BankActivity.parseTagValueChecked(responseXml, "RESULTDESC");
                        accountLoadHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, timeout or parse failure becomes the generic network error,
                    // so the handler still runs and closes the progress dialog.
                    errorMessage = getResources().getString(R.string.network_error);
                    accountLoadHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Builds the active-account list request; a fresh random UUID gives each request a distinct
     * UNIQUEREQNO.
     */
    private String buildActiveAccountsRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE><ISFOREX>1</ISFOREX><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>312</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + BankActivity.userAlphaCode + "</USERIDLOG><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><CUSTID>" + BankActivity.customerId
                + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>" + BankActivity.requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Builds the first-stage REGEKASH request: PREVIEW and GENPIN are 1, EMAILPIN is empty and
     * OTPID is 0. buildRegisterRequest instead sends PREVIEW and GENPIN as 0, the entered PIN and
     * the stored otpId. The credit account comes from accountNumbers at the spinner position. The
     * alias is HTML-encoded so characters such as < or & cannot break the XML.
     */
    final String buildRegisterOtpRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>REGEKASH</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>312</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + BankActivity.userAlphaCode + "</USERIDLOG><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><CRACNO>"
                + (String) accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</CRACNO><CUSTID>" + BankActivity.customerId
                + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP><TPIN>" + BankActivity.userAlphaCode + "</TPIN><EMAILPIN></EMAILPIN><TRNDATE>"
                + BankActivity.trnDate
                + "</TRNDATE><ATTEMPTNO>0</ATTEMPTNO><PREVIEW>1</PREVIEW><GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN><STATUS>0</STATUS><EMAILID>"
                + BankActivity.emailId
                + "</EMAILID><EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><OTPID>0</OTPID><SMSPWDREQ>1</SMSPWDREQ><UPDATEMODE>0</UPDATEMODE><ALIASNAME>"
                + TextUtils.htmlEncode(aliasEditText.getText().toString()) + "</ALIASNAME><CELLNO>" + BankActivity.cellNo + "</CELLNO>"
                + BankActivity.requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Builds the confirming REGEKASH request, which RegistrationRequestThread calls on its worker
     * thread. The entered PIN goes through BankActivity.xorEncodeBase64 before it is embedded.
     * Spinner position 0 would send the placeholder label as CRACNO.
     */
    final String buildRegisterRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>REGEKASH</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>312</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + BankActivity.userAlphaCode + "</USERIDLOG><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><CRACNO>"
                + (String) accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</CRACNO><CUSTID>" + BankActivity.customerId
                + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP><TPIN>" + BankActivity.userAlphaCode + "</TPIN><EMAILPIN>"
                + BankActivity.xorEncodeBase64(emailPinEditText.getText().toString()) + "</EMAILPIN><TRNDATE>" + BankActivity.trnDate
                + "</TRNDATE><ATTEMPTNO>0</ATTEMPTNO><PREVIEW>0</PREVIEW><GENERATE>0</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN><STATUS>0</STATUS><EMAILID>"
                + BankActivity.emailId + "</EMAILID><EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><OTPID>" + otpId
                + "</OTPID><SMSPWDREQ>1</SMSPWDREQ><UPDATEMODE>0</UPDATEMODE><ALIASNAME>" + TextUtils.htmlEncode(aliasEditText.getText().toString())
                + "</ALIASNAME><CELLNO>" + BankActivity.cellNo + "</CELLNO>" + BankActivity.requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Resets all state, builds the UI and dialogs and wires the buttons, then starts the account
     * load last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activityContext = this;
        responseXml = null;
        errorMessage = null;
        requestXml = "";
        requestSignature = "";
        placeholderText = "";
        accountChoiceLabels = new java.util.ArrayList();
        accountChoiceValues = new java.util.ArrayList();
       
        otpId = "";
        accountEmails = new java.util.ArrayList();
        accountNumbers = new java.util.ArrayList();
        accountDisplayNames = new java.util.ArrayList();
        accountBaseTypes = new java.util.ArrayList();
        accountCurrencyCodes = new java.util.ArrayList();
        accountWallets = new java.util.ArrayList();
        accountFvrs = new java.util.ArrayList();
        accountNames = new java.util.ArrayList();
        accountAddresses = new java.util.ArrayList();
        accountCities = new java.util.ArrayList();
        accountCountries = new java.util.ArrayList();
        accountMobiles = new java.util.ArrayList();

        setContentView(R.layout.ekashregistration);

        // Indeterminate and not cancellable, so the user cannot close it while a request runs;
        // only a handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));
        progressDialog.setTitle(R.string.dialog_title);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setCancelable(false);

        // Two builders: dialogBuilder only closes its dialog, while finishDialogBuilder also
        // finishes the activity when OK is pressed.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.dialog_title);
        dialogBuilder.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder finishDialogBuilder = new AlertDialog.Builder(this);
        finishDialogBuilder.setTitle(R.string.dialog_title);
        finishDialogBuilder.setNeutralButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                eCashRegistration.this.finish();
            }
        });

        // Clears the lists and seeds index 0 of each with a placeholder, so the spinner's first
        // row is the select-account prompt and every parallel list stays aligned with spinner
        // positions.
        accountChoiceLabels.clear();
        accountChoiceValues.clear();
        accountChoiceLabels.add(0, getString(R.string.select_account));
        accountChoiceValues.add(0, "0");
        accountNumbers.clear();
        accountDisplayNames.clear();
        accountEmails.clear();
        accountBaseTypes.clear();
        accountCurrencyCodes.clear();
        accountWallets.clear();
        accountFvrs.clear();
        accountNames.clear();
        accountAddresses.clear();
        accountCities.clear();
        accountCountries.clear();
        accountMobiles.clear();
        // accountNumbers gets the label text rather than "0" at index 0, so reading an account
        // number at position 0 yields that label.
        accountNumbers.add(0, getString(R.string.select_account));
        accountDisplayNames.add(0, getString(R.string.select_account));
        accountEmails.add(0, "0");
        accountBaseTypes.add(0, "0");
        accountCurrencyCodes.add(0, "0");
        accountWallets.add(0, "0");
        accountFvrs.add(0, "0");
        accountNames.add(0, "0");
        accountAddresses.add(0, "0");
        accountCities.add(0, "0");
        accountCountries.add(0, "0");
        accountMobiles.add(0, "0");

        accountSpinner = (Spinner) findViewById(R.id.accountSpinnerId);
        aliasEditText = (EditText) findViewById(R.id.aliasEditTextId);
        emailPinEditText = (EditText) findViewById(R.id.emailPinEditTextId);
        aliasText = (TextView) findViewById(R.id.aliasTextId);
        selectedAccountText = (TextView) findViewById(R.id.selectedAccountTextId);
        sendOtpButton = (Button) findViewById(R.id.sendOtpButtonId);
        confirmButton = (Button) findViewById(R.id.confirmButtonId);
        // The adapter wraps accountDisplayNames itself, so the load handler's addAll followed by
        // notifyDataSetChanged shows the new entries.
        accountAdapter = new ArrayAdapter(activityContext, android.R.layout.simple_list_item_1, accountDisplayNames);
        accountSpinner.setAdapter(accountAdapter);
        otpLayout = (FrameLayout) findViewById(R.id.otpLayoutId);
        formLayout = (FrameLayout) findViewById(R.id.formLayoutId);

        // Both listeners are given this activity and the plain dialog builder; the confirm
        // listener also gets the finishing builder.
        sendOtpButton.setOnClickListener(new ECashRegistrationSendOtpClickListener(this, dialogBuilder));
        confirmButton.setOnClickListener(new ECashRegistrationConfirmClickListener(this, dialogBuilder, finishDialogBuilder));

        ImageView backButton = (ImageView) findViewById(R.id.backButtonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eCashRegistration.this.finish();
            }
        });

        ImageView exitButton = (ImageView) findViewById(R.id.exitButtonId);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eCashRegistration.this.showExitDialog(eCashRegistration.this);
            }
        });

        // Started last so the progress dialog, adapter and spinner exist before any result reaches
        // the handler.
        loadActiveAccounts();
    }

	
}
