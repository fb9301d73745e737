/*
 * Activity screen for requesting a cash withdrawal, either cardless or through an agent. onCreate
 * loads the group list and then the currency list on a background thread. It waits until loadState
 * reaches 2, binds the static lists to spinners, and wires the buttons. Submit is handled by
 * CashWithdrawSubmitListener, Confirm sends the agent request with the TPIN and optional OTP, and
 * Reset clears all values and panels. Each request is XML, signed with sha512Hash and
 * appendChecksum, posted as strRequest, and its upper-cased reply is read with
 * parseTagValueChecked. Worker threads set statusMessage and successFlag before messaging a
 * Handler.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;




public class cashwithdrawsg extends BankActivity {

    /**
     * Group names and codes are parallel lists. Index 0 holds the prompt text and the code "0",
     * and index i holds GROUPDESCRi and GROUPCODEi from the reply, so a spinner position indexes
     * both lists.
     */
    public static ArrayList groupNames = new ArrayList();
    public static ArrayList groupCodes = new ArrayList();
    /**
     * 0 before loading, 1 once the group list is done, 2 once the currency list is done or either
     * load throws. It is volatile so the UI thread waiting in onCreate sees the worker's write.
     */
    volatile Integer loadState = 0;

    /**
     * Filled in onCreate with the prompt, cardless and agent entries at positions 0, 1 and 2; the
     * submit listener relies on those positions.
     */
    public static ArrayList typeCodes = new ArrayList();
    public static ArrayList typeLabels = new ArrayList();
    /**
     * Holds the prompt at 0 and CODE1 to CODEn after it; the currency spinner shows these codes as
     * they are.
     */
    public static ArrayList currencyCodes = new ArrayList();

    ArrayAdapter typeAdapter;
    ArrayAdapter groupAdapter;
    ArrayAdapter currencyAdapter;

    TextView statusView;
    ProgressDialog progressDialog;

    /**
     * Shared by every request, so each load method and each withdrawal thread overwrites the
     * previous request and reply.
     */
    String requestXml = "";
    String requestSignature = "";
    String responseXml = null;
    String statusMessage = null;
    /**
     * Outcome of the last request, written by a worker thread before it sends message 0 and read
     * by the Handler that receives it.
     */
    Boolean successFlag = false;

    /**
     * Form values held as strings; onCreate sets them to "" and Reset or a failed cardless request
     * clears them again.
     */
    String groupCode = null;
    String groupName = null;
    String amount = null;
    String mobileNo = null;
    String withdrawalType = null;
    String agentId = null;
    String currencyCode = null;
    String tpin = null;
    String emailPin = null;
    String emailSent = null;
    String smsSent = null;
    String scrollId = null;

    TableRow agentIdRow;
    TableRow pinRow;
    TableRow emailPinRow;
    TableRow otpRow;

    /**
     * Set by OtpSentHandler when the server reports an OTP was sent; Confirm requires the OTP
     * field only while this is true.
     */
    Boolean otpRequired = false;

    // Escapes user input placed inside the request XML
    private static String escapeXml(String value) {
        // Null is returned as null, so string concatenation writes the text "null" into the XML.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Each call gets a fresh random UUID as UNIQUEREQNO. Amount, mobile number and agent ID pass
     * through escapeXml, and the TPIN is run through xorEncodeBase64 instead of being sent as
     * typed. Group and currency codes come from the server-loaded lists and are inserted
     * unchanged.
     */
    private String buildAgentRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>CASHWDFROMAGENT</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>148</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + userAlphaCode
                + "</USERIDLOG><USERALPHACODE>"
                + userAlphaCode
                + "</USERALPHACODE><CUSTID>"
                + customerId
                + "</CUSTID><GROUPCODE>"
                + groupCode
                + "</GROUPCODE><ACNO>0</ACNO><AMOUNT>"
                + escapeXml(amount)
                + "</AMOUNT><MOBILENO>"
                + escapeXml(mobileNo)
                + "</MOBILENO><AGENTID>"
                + escapeXml(agentId)
                + "</AGENTID><TPIN>"
                + xorEncodeBase64(tpin)
                + "</TPIN><CURRENCYCODE>"
                + currencyCode
                + "</CURRENCYCODE><BANKNAME></BANKNAME>"
                + requestFooter
                + "</VSTLREQUEST>";
    }

    /**
     * Called by CardlessWithdrawThread. Like the agent request, it uses a fresh UUID and escapes
     * the amount and mobile number; EMAILPIN and TSCROLLID are sent empty.
     */
    final String buildCardlessRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>148</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + userAlphaCode
                + "</USERIDLOG><USERALPHACODE>"
                + userAlphaCode
                + "</USERALPHACODE><CUSTID>"
                + customerId
                + "</CUSTID><TPIN>"
                + userAlphaCode
                + "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><GROUPCODE>"
                + groupCode
                + "</GROUPCODE><DRACNO>0</DRACNO><CREDITMOBILENO>"
                + escapeXml(mobileNo)
                + "</CREDITMOBILENO><AMOUNT>"
                + escapeXml(amount)
                + "</AMOUNT><GENPIN>1</GENPIN><GENTRN>0</GENTRN>"
                + requestFooter
                + "</VSTLREQUEST>";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the worker thread after loadGroupNameList. Each normal return sets loadState to 2,
     * which ends the wait in onCreate. IOExceptions propagate to the thread, which sets 2 itself.
     */
    private void loadCurrencyList() throws IOException {
        requestXml = "<VSTLREQUEST><REQUESTTYPE>GETCURRENCYLIST</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>148</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + userAlphaCode
                + "</USERIDLOG><USERALPHACODE>"
                + userAlphaCode
                + "</USERALPHACODE><CUSTID>"
                + customerId
                + "</CUSTID><CUSTOMERGROUP>"
                + customerGroup
                + "</CUSTOMERGROUP><ISFORMEMBEROWNER>1</ISFORMEMBEROWNER>"
                + requestFooter + "</VSTLREQUEST>";

        requestSignature = sha512Hash(requestXml);
        requestXml = appendChecksum(requestXml, requestSignature);

        HttpClient httpClient = createHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        HttpEntityEnclosingRequestBase httpPostwmt = new HttpPost(
                "https://api.bank.example/MWWS/Accounts.asmx/GetCurrencyList");
        List nameValuePairsmt = new ArrayList();
        nameValuePairsmt.add(new BasicNameValuePair("strRequest", requestXml));
        httpPostwmt.setEntity(new UrlEncodedFormEntity(nameValuePairsmt, "UTF-8"));

        HttpEntity wmtrequest = null;
        wmtrequest = httpClient.execute(httpPostwmt).getEntity();

        if (wmtrequest != null) {
            // Upper-cased here, so tag names below must be upper case.
            responseXml = EntityUtils.toString(wmtrequest).toUpperCase();
            if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
                    || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                loadState = 2;
                return;
            }
        }

        // The reply must contain VSTLRESPONSE after index 0; "<VSTLRESPONSE>" places it at index
        // 1. Otherwise the list is left as it was.
        if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
            loadState = 2;
            return;
        }

        {
            // Clearing before the prompt is re-added stops a repeated load from appending
            // duplicates.
            currencyCodes.clear();
            currencyCodes.add(0, getResources()
                    .getString(ResourceIds2.selectPrompt));

            if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                // COUNT gives n, and CODE1 to CODEn are added in order; for example, COUNT 2 adds
                // CODE1 at 1 and CODE2 at 2. A non-numeric COUNT throws NumberFormatException,
                // which the loading thread's RuntimeException catch handles.
                int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
                for (int i = 1; i <= count; i++) {
                    currencyCodes.add(i, parseTagValueChecked(responseXml, "CODE" + i));
                }
            } else {
                statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                statusView.setText(statusMessage);
            }

            loadState = 2;
        }
    }

    /**
     * Same request and reply pattern as loadCurrencyList, but it fills the parallel group lists
     * and ends every normal return with loadState 1, leaving the value 2 to the currency load.
     */
    private void loadGroupNameList() throws IOException {
        requestXml = "<VSTLREQUEST><REQUESTTYPE>GETGROUPNAMELIST</REQUESTTYPE><UNIQUEREQNO>"
                + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>148</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + userAlphaCode
                + "</USERIDLOG><USERALPHACODE>"
                + userAlphaCode
                + "</USERALPHACODE><CUSTID>"
                + customerId
                + "</CUSTID><CUSTOMERGROUP>"
                + customerGroup
                + "</CUSTOMERGROUP><ISFORMEMBEROWNER>1</ISFORMEMBEROWNER>"
                + requestFooter + "</VSTLREQUEST>";

        requestSignature = sha512Hash(requestXml);
        requestXml = appendChecksum(requestXml, requestSignature);

        HttpClient httpClient = createHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        HttpEntityEnclosingRequestBase httpPostwmt = new HttpPost(
                "https://api.bank.example/MWWS/USSDService.asmx/GetGroupNameList");
        List nameValuePairsmt = new ArrayList();
        nameValuePairsmt.add(new BasicNameValuePair("strRequest", requestXml));
        httpPostwmt.setEntity(new UrlEncodedFormEntity(nameValuePairsmt, "UTF-8"));

        HttpEntity wmtrequest = null;
        wmtrequest = httpClient.execute(httpPostwmt).getEntity();

        if (wmtrequest != null) {
            responseXml = EntityUtils.toString(wmtrequest).toUpperCase();
            if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
                    || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                loadState = 1;
                return;
            }
        }

        // Like the currency check, this requires VSTLRESPONSE at an index above 0 and otherwise
        // keeps the previous lists.
        if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
            loadState = 1;
            return;
        }

        {
            // Code "0" at index 0 pairs with the prompt at index 0, keeping both lists the same
            // length and aligned.
            groupCodes.clear();
            groupCodes.add(0, "0");
            groupNames.clear();
            groupNames.add(0, getResources().getString(ResourceIds2.selectPrompt));

            if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
                for (int i = 1; i <= count; i++) {
                    groupCodes.add(i, parseTagValueChecked(responseXml, "GROUPCODE" + i));
                    groupNames.add(i, parseTagValueChecked(responseXml, "GROUPDESCR" + i));
                }
            } else {
                statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                statusView.setText(statusMessage);
            }

            loadState = 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is hosted by a parent activity, which serves as the context here and for
        // the dialogs below.
        LayoutInflater li = LayoutInflater.from(getParent());
        View view = li.inflate(LayoutIds.cashWithdraw, null);
        setContentView(view);

        statusMessage = "";
        statusView = (TextView) findViewById(ResourceIds.statusText);

        // Loads run in order, group list and then currency list. An exception in either sets
        // loadState to 2, so the wait below ends; if the group load throws, the currency list is
        // not fetched.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    loadGroupNameList();
                    loadCurrencyList();
                } catch (ClientProtocolException e) {
                    statusMessage = getResources().getString(ResourceIds2.protocolError);
                    loadState = 2;
                } catch (IOException e) {
                    statusMessage = getResources().getString(ResourceIds2.connectionError);
                    loadState = 2;
                } catch (RuntimeException e) {
                    statusMessage = getResources().getString(ResourceIds2.connectionError);
                    loadState = 2;
                }
            }
        };
        t.start();

        // Waits until both the group list and the currency list have been loaded
        while (loadState < 2) {
        }
        // Shows any error text that the loads or their exception handlers left in statusMessage.
        if (statusMessage != null && statusMessage.length() > 0) {
            statusView.setText(statusMessage);
        }

        final Spinner spinnerGroupName = (Spinner) findViewById(ResourceIds.groupSpinner);
        groupAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, groupNames);
        groupAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGroupName.setAdapter(groupAdapter);
        spinnerGroupName.setClickable(true);
        spinnerGroupName.requestFocus(0);

        // Rebuilt on each onCreate so the fixed positions 0 prompt, 1 cardless and 2 agent always
        // match the checks in the submit listener.
        typeLabels.clear();
        typeCodes.clear();
        typeLabels.add(0, getResources().getString(ResourceIds2.selectPrompt));
        typeCodes.add(0, "0");
        typeLabels.add(1, getResources().getString(ResourceIds2.cardlessType));
        typeCodes.add(1, "1");
        typeLabels.add(2, getResources().getString(ResourceIds2.agentType));
        typeCodes.add(2, "2");

        final Spinner spinnerType = (Spinner) findViewById(ResourceIds.typeSpinner);
        typeAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, typeLabels);
        typeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        spinnerType.setClickable(true);
        spinnerType.requestFocus(0);

        final Spinner spinnerCurrency = (Spinner) findViewById(ResourceIds.currencySpinner);
        currencyAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, currencyCodes);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCurrency.setAdapter(currencyAdapter);
        spinnerCurrency.setClickable(true);
        spinnerCurrency.requestFocus(0);

        final FrameLayout formView = (FrameLayout) findViewById(ResourceIds.formLayout);
        final FrameLayout otpView = (FrameLayout) findViewById(ResourceIds.confirmLayout);

        agentIdRow = (TableRow) findViewById(ResourceIds.agentIdRow);
        pinRow = (TableRow) findViewById(ResourceIds.pinRow);
        emailPinRow = (TableRow) findViewById(ResourceIds.emailPinRow);
        otpRow = (TableRow) findViewById(ResourceIds.otpRow);

        final EditText inputAmount = (EditText) findViewById(ResourceIds.amountInput);
        final EditText inputMobile = (EditText) findViewById(ResourceIds.mobileInput);
        final EditText inputAgentId = (EditText) findViewById(ResourceIds.agentIdInput);
        final EditText inputTPIN = (EditText) findViewById(ResourceIds.tpinInput);
        final EditText inputEmailPIN = (EditText) findViewById(ResourceIds.emailPinInput);
        final TextView viewGroupName = (TextView) findViewById(ResourceIds.groupNameLabel);
        final TextView viewAmount = (TextView) findViewById(ResourceIds.amountLabel);
        final TextView viewMobile = (TextView) findViewById(ResourceIds.mobileLabel);
        final TextView viewType = (TextView) findViewById(ResourceIds.typeLabel);
        final TextView viewAgentId = (TextView) findViewById(ResourceIds.agentIdLabel);
        final TextView viewCurrency = (TextView) findViewById(ResourceIds.currencyLabel);

        // Initial state: form visible, confirmation panel and all optional rows hidden.
        formView.setVisibility(View.VISIBLE);
        otpView.setVisibility(View.GONE);
        agentIdRow.setVisibility(View.GONE);
        pinRow.setVisibility(View.GONE);
        emailPinRow.setVisibility(View.GONE);
        otpRow.setVisibility(View.GONE);

        inputMobile.setText(emptyText);

        // Starting every value at "" instead of null keeps later length and equality checks from
        // failing on null.
        groupCode = "";
        groupName = "";
        amount = "";
        mobileNo = "";
        withdrawalType = "";
        agentId = "";
        currencyCode = "";
        tpin = "";
        emailPin = "";
        emailSent = "";
        smsSent = "";
        scrollId = "";

        // Made non-cancelable, so it closes only when a response handler dismisses it.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.appIcon);
        progressDialog.setCancelable(false);

        ImageView imageViewDone = (ImageView) findViewById(ResourceIds.logoutButton);
        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(cashwithdrawsg.this, " Logging Out ... ",
                        Toast.LENGTH_SHORT).show();

                // Sleeps four times 50 ms (200 ms in total) so the toast can appear, then ends the
                // process. The kill sits in finally, so it runs even if the sleep is interrupted.
                final Thread t = new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        try {
                            while (count < 200) {
                                sleep(50);
                                count += 50;
                            }
                        } catch (InterruptedException e) {
                        } finally {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                };
                t.start();
            }
        });

        ImageView imageViewBack = (ImageView) findViewById(ResourceIds.backButton);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListViewGroup1) getParent()).onBackPressed();
            }
        });

        // One builder with an OK button serves all validation messages, both here and in the
        // submit listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Position 2 (agent) shows the agent ID, PIN and email PIN rows. Any other position,
        // including the prompt at 0, stores the cardless label and hides those rows. The agent ID
        // is cleared on every change.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                if (position == 2) {
                    withdrawalType = getResources().getString(ResourceIds2.agentType);
                    inputAgentId.setText("");
                    agentIdRow.setVisibility(View.VISIBLE);
                    pinRow.setVisibility(View.VISIBLE);
                    emailPinRow.setVisibility(View.VISIBLE);
                    inputAgentId.requestFocus(0);

                } else {
                    withdrawalType = getResources().getString(ResourceIds2.cardlessType);
                    inputAgentId.setText("");
                    agentIdRow.setVisibility(View.GONE);
                    pinRow.setVisibility(View.GONE);
                    emailPinRow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        Button buttonSubmit = (Button) findViewById(ResourceIds.submitButton);
        CashWithdrawSubmitListener submitListener = new CashWithdrawSubmitListener(
                this, builder, spinnerGroupName, inputAmount, inputMobile, spinnerType,
                inputAgentId, spinnerCurrency, formView, otpView, viewGroupName, viewAmount, viewMobile,
                viewType, viewAgentId, inputTPIN, viewCurrency);
        buttonSubmit.setOnClickListener(submitListener);

        Button buttonConfirm = (Button) findViewById(ResourceIds.confirmButton);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm checks the network and the TPIN first. It requires the OTP only when
                // OtpSentHandler set otpRequired, then sends the agent request.
                if (!BankActivity.isNetworkAvailable(getParent())) {
                    builder.setMessage(ResourceIds2.noNetwork);
                    builder.show();
                    return;
                }

                if (inputTPIN.getText().toString().length() == 0) {
                    builder.setMessage(ResourceIds2.enterTpin);
                    builder.show();
                    inputTPIN.requestFocus();
                    tpin = "";
                    return;
                }

                // For example, when neither SMS nor email was sent, otpRequired is false and an
                // empty OTP field is accepted.
                if (otpRequired && inputEmailPIN.getText().toString().length() == 0) {
                    builder.setMessage(ResourceIds2.enterOtp);
                    builder.show();
                    inputEmailPIN.requestFocus();
                    emailPin = "";
                    return;
                }

                tpin = inputTPIN.getText().toString();
                emailPin = inputEmailPIN.getText().toString();

                // Stays shown until serverResponseMsg dismisses it.
                progressDialog.show();

                // Created on the UI thread inside the click, so handleMessage can change views
                // after the worker below sends message 0.
                final Handler serverResponseMsg = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();

                        // Both outcomes hide the form, the confirmation panel and every optional
                        // row, then show statusMessage: a reference number on success, error text
                        // otherwise.
                        if (!successFlag) {
                            formView.setVisibility(View.GONE);
                            agentIdRow.setVisibility(View.GONE);
                            pinRow.setVisibility(View.GONE);
                            emailPinRow.setVisibility(View.GONE);
                            otpRow.setVisibility(View.GONE);
                            otpView.setVisibility(View.GONE);
                            statusView.setText(statusMessage);

                        } else {
                            formView.setVisibility(View.GONE);
                            agentIdRow.setVisibility(View.GONE);
                            pinRow.setVisibility(View.GONE);
                            emailPinRow.setVisibility(View.GONE);
                            otpRow.setVisibility(View.GONE);
                            otpView.setVisibility(View.GONE);
                            statusView.setText(statusMessage);
                        }

                        // The inputs return to their prompts or empty text after any outcome, so
                        // old values are not left in the widgets.
                        spinnerGroupName.setSelection(0);
                        inputAmount.setText("");
                        inputMobile.setText(emptyText);
                        spinnerType.setSelection(0);
                        inputAgentId.setText("");
                        inputTPIN.setText("");
                        inputEmailPIN.setText("");
                    }
                };

                final Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Outcome fields are cleared before the request so any caught failure
                            // reaches the handler with successFlag false.
                            statusMessage = "";
                            successFlag = false;

                            // buildAgentRequest reads tpin and emailPin, which were copied from
                            // the inputs before this thread started.
                            requestXml = buildAgentRequest();

                            requestSignature = sha512Hash(requestXml);
                            requestXml = appendChecksum(requestXml, requestSignature);

                            HttpClient httpClient = createHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                            HttpConnectionParams.setSoTimeout(httpParams, 120000);

                            HttpEntityEnclosingRequestBase httpPostwmt = new HttpPost(
                                    "https://api.bank.example/MWWS/Accounts.asmx/RequestForCashWithdrawFromAgent");
                            List nameValuePairsmt = new ArrayList();
                            nameValuePairsmt.add(new BasicNameValuePair(
                                    "strRequest", requestXml));
                            httpPostwmt.setEntity(new UrlEncodedFormEntity(
                                    nameValuePairsmt, "UTF-8"));

                            HttpEntity wmtrequest = null;
                            wmtrequest = httpClient.execute(httpPostwmt).getEntity();

                            if (wmtrequest != null) {
                                responseXml = EntityUtils.toString(wmtrequest).toUpperCase();
                                if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
                                        || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                                        statusMessage = getResources().getString(ResourceIds2.doctypeResponseError);
                                    }

                                    else {
                                        statusMessage = getResources().getString(ResourceIds2.htmlResponseError);
                                    }

                                    serverResponseMsg.sendEmptyMessage(0);
                                    return;
                                }
                            }

                            // On RESULTCODE "0", the message is the reference-number label, " : "
                            // and the REFNO value; any other code shows RESULTDESC.
                            if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                                statusMessage = getResources().getString(ResourceIds2.referenceNumber)
                                        + " : "
                                        + parseTagValueChecked(responseXml, "REFNO");
                                successFlag = true;
                                serverResponseMsg.sendEmptyMessage(0);
                            } else {
                                successFlag = false;
                                statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                                serverResponseMsg.sendEmptyMessage(0);
                            }
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                            statusMessage = getResources().getString(ResourceIds2.protocolError);
                            serverResponseMsg.sendEmptyMessage(0);
                        } catch (ConnectTimeoutException e) {
                            e.printStackTrace();
                            statusMessage = getResources().getString(ResourceIds2.connectionError);
                            serverResponseMsg.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            statusMessage = getResources().getString(ResourceIds2.requestFailed);
                            serverResponseMsg.sendEmptyMessage(0);
                        }
                    }
                };
                t.start();
            }
        });

        Button buttonReset = (Button) findViewById(ResourceIds.resetButton);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every stored value and the flags, restores each widget to its starting
                // state, and returns to the form with the optional rows hidden, the same layout
                // onCreate sets up.
                groupCode = "";
                groupName = "";
                amount = "";
                mobileNo = "";
                withdrawalType = "";
                agentId = "";
                currencyCode = "";
                tpin = "";
                emailPin = "";
                emailSent = "";
                smsSent = "";
                scrollId = "";
                statusView.setText("");
                successFlag = false;
                otpRequired = false;

                spinnerGroupName.setSelection(0);
                inputAmount.setText("");
                inputMobile.setText(emptyText);
                spinnerType.setSelection(0);
                inputAgentId.setText("");
                inputTPIN.setText("");
                inputEmailPIN.setText("");
                spinnerCurrency.setSelection(0);

                viewGroupName.setText("");
                viewAmount.setText("");
                viewMobile.setText("");
                viewType.setText("");
                viewAgentId.setText("");
                viewCurrency.setText("");
                formView.setVisibility(View.VISIBLE);
                otpView.setVisibility(View.GONE);
                agentIdRow.setVisibility(View.GONE);
                pinRow.setVisibility(View.GONE);
                emailPinRow.setVisibility(View.GONE);
                otpRow.setVisibility(View.GONE);
                spinnerGroupName.requestFocus(0);
            }
        });
    }
}
