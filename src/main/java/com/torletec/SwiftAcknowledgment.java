/*
 * Lists the pending transfer requests for the current customer and lets a user other than the one
 * who entered a request open it, review its full detail and acknowledge it with a one-time
 * password. Every server call follows one pattern: it builds a request XML, appends a checksum,
 * posts it form-encoded on a worker thread, then parses the uppercased reply by tag name and
 * signals a newly created Handler on the UI thread. The calls share the requestXml, responseText,
 * errorMessage and handler fields. Each handler starts the next step: the request list, then the
 * industry list; and on selection, the balance, then the request detail, then the OTP request.
 * Submitting reads back what the detail views show, plus the OTP identifier saved by the last
 * step.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.RequestListAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;






/**
 * Fields such as userAlphaCode, userType, customerId, branchCode, emailId, cellNo, trnDate and
 * requestFooter, and helpers such as sha512Hash, appendChecksum, createHttpClient,
 * parseTagValueChecked, xorEncodeBase64 and showExitDialog, are not declared here, so they come
 * from BankActivity.
 */
public class SwiftAcknowledgment extends BankActivity {

    private static final String logTag = SwiftAcknowledgment.class.getSimpleName();

    /**
     * The same object as the activity itself, captured once so anonymous listeners can pass it to
     * dialogs and the adapter without writing SwiftAcknowledgment.this.
     */
    private Context context = this;

    /**
     * Shared by every worker thread in this class: each network method overwrites requestXml first
     * with the plain XML, then with the checksummed version.
     */
    private String requestXml = "";
    private String requestChecksum = "";
    /**
     * Holds the last server reply, already uppercased. Handlers read it after their worker
     * signals, so a handler always parses whatever reply was stored last.
     */
    String responseText = null;
    /**
     * Replaced by each network method before it starts its worker, so the worker's
     * sendEmptyMessage reaches the handler of the step that started it.
     */
    Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Empty means the last call succeeded. Every network method except submitTransfer resets it to
     * "" before starting. Workers set it on failure, and handlers test its length to choose the
     * error path.
     */
    String errorMessage = "";

    /**
     * Exactly one of these two is meant to be visible: the request list or the detail of the
     * selected request. The back button and onBackPressed switch between them.
     */
    private LinearLayout listLayout, detailLayout;
    private ListView requestList;

    AlertDialog.Builder errorDialog, successDialog;

    /**
     * accountNumbers and requestNumbers run parallel to pendingRequests. All three are filled in
     * the same loop and order, so a list position indexes the same request in each.
     */
    private ArrayList accountNumbers = new ArrayList();
    private ArrayList requestNumbers = new ArrayList();
    /**
     * industryCodes and industryNames are parallel too: index 0 holds a placeholder with code "0",
     * and loaded entries start at index 1, so the index of a code gives its display name.
     */
    private ArrayList industryCodes = new ArrayList();
    private ArrayList industryNames = new ArrayList();

    /**
     * Set by requestOtp from the OTPID tag of its reply and sent back as OTPID by
     * buildTransferRequest. It stays "" until an OTP request succeeds.
     */
    private String otpId = "";

    /**
     * The REQUESTNO of the selected list row. It is sent as CODE in the transfer request.
     */
    private String transactionCode = "";
    /**
     * industryCode and remittanceType keep the raw codes from the request detail. Their views show
     * translated text, so the submit step sends these fields rather than the view text.
     */
    private String industryCode = "";
    private String remittanceType = "";

    /**
     * Filled by loadAccountBalance and loadOttDetail. Most of them are read back verbatim by
     * buildTransferRequest, so what is on screen is exactly what gets submitted.
     */
    private TextView debitAccountView, accountNameView, addressView, mobileView, emailView, cityCountryView, industryView, remittanceTypeView,
        chequeNoView, currencyView, amountView, buyingRateView, sellingRateView, marketRateView, partyDebitView, beneficiaryBicView,
        beneficiaryNameView, beneficiaryAddressView, beneficiaryBranchView, beneficiaryCityView, beneficiaryCountryView, beneficiaryRnoView,
        intermediaryBicView, intermediaryNameView, intermediaryAddressView, intermediaryAccountView, beneficiaryAccountNameView,
        beneficiaryAccountAddressView, chargeDetailView, senderToRecipientView, balanceView, ifscView, intermediaryCityView,
        intermediaryCountryView, beneficiaryAccountNoView;

    private EditText otpField;
    private Button submitButton;

    /**
     * Backing list of requestAdapter. Each element is a HashMap with the keys REQUESTNO,
     * REQUESTDATE, ACNO, REFNO, CURRENCY, AMOUNT and ENTRYBY. It is only mutated in place, never
     * reassigned, because the adapter keeps this list object.
     */
    private ArrayList pendingRequests = new ArrayList();
    RequestListAdapter requestAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so these two
        // calls must stay ahead of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.swiftAcknowledgmentLayout);

        detailLayout = (LinearLayout) findViewById(ResourceIds.detailLayout);
        listLayout = (LinearLayout) findViewById(ResourceIds.listLayout);

        ImageView exitButton = (ImageView) findViewById(ResourceIds.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                showExitDialog(SwiftAcknowledgment.this);

            }

        });

        ImageView backButton = (ImageView) findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The back arrow closes the activity only from the list. From the detail view it
                // returns to the list, without reloading it.
                if (listLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {

                    detailLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
            }

        });

        debitAccountView = (TextView) findViewById(ResourceIds.debitAccountText);

        accountNameView = (TextView) findViewById(ResourceIds.accountNameText);

        addressView = (TextView) findViewById(ResourceIds.addressText);

        mobileView = (TextView) findViewById(ResourceIds.mobileText);

        emailView = (TextView) findViewById(ResourceIds.emailText);

        cityCountryView = (TextView) findViewById(ResourceIds.cityCountryText);

        industryView = (TextView) findViewById(ResourceIds.industryText);

        remittanceTypeView = (TextView) findViewById(ResourceIds.remittanceTypeText);

        chequeNoView = (TextView) findViewById(ResourceIds.chequeNoText);

        currencyView = (TextView) findViewById(ResourceIds.currencyText);

        amountView = (TextView) findViewById(ResourceIds.amountText);

        buyingRateView = (TextView) findViewById(ResourceIds.buyingRateText);

        sellingRateView = (TextView) findViewById(ResourceIds.sellingRateText);

        marketRateView = (TextView) findViewById(ResourceIds.marketRateText);

        partyDebitView = (TextView) findViewById(ResourceIds.partyDebitText);

        beneficiaryBicView = (TextView) findViewById(ResourceIds.beneficiaryBicText);

        beneficiaryNameView = (TextView) findViewById(ResourceIds.beneficiaryNameText);

        beneficiaryAddressView = (TextView) findViewById(ResourceIds.beneficiaryAddressText);

        beneficiaryBranchView = (TextView) findViewById(ResourceIds.beneficiaryBranchText);

        beneficiaryCityView = (TextView) findViewById(ResourceIds.beneficiaryCityText);

        beneficiaryCountryView = (TextView) findViewById(ResourceIds.beneficiaryCountryText);

        beneficiaryRnoView = (TextView) findViewById(ResourceIds.beneficiaryRnoText);

        intermediaryBicView = (TextView) findViewById(ResourceIds.intermediaryBicText);

        intermediaryNameView = (TextView) findViewById(ResourceIds.intermediaryNameText);

        intermediaryAddressView = (TextView) findViewById(ResourceIds.intermediaryAddressText);

        intermediaryAccountView = (TextView) findViewById(ResourceIds.intermediaryAccountText);

        beneficiaryAccountNameView = (TextView) findViewById(ResourceIds.beneficiaryAccountNameText);

        beneficiaryAccountAddressView = (TextView) findViewById(ResourceIds.beneficiaryAccountAddressText);

        chargeDetailView = (TextView) findViewById(ResourceIds.chargeDetailText);

        senderToRecipientView = (TextView) findViewById(ResourceIds.senderToRecipientText);

        intermediaryCityView = (TextView) findViewById(ResourceIds.intermediaryCityText);

        balanceView = (TextView) findViewById(ResourceIds.balanceText);

        ifscView = (TextView) findViewById(ResourceIds.ifscText);

        intermediaryCountryView = (TextView) findViewById(ResourceIds.intermediaryCountryText);

        otpField = (EditText) findViewById(ResourceIds.otpEdit);

        submitButton = (Button) findViewById(ResourceIds.submitButton);

        beneficiaryAccountNoView = (TextView) findViewById(ResourceIds.beneficiaryAccountNoText);

        // Seeds index 0 of both industry lists so that loadIndustryList can insert server entries
        // at positions 1..COUNT alongside it.
        industryNames.clear();
        industryCodes.clear();
        industryNames.add(0,getString(ResourceIds2.industryPlaceholder));
        industryCodes.add(0,"0");

        requestList = (ListView) findViewById(ResourceIds.requestList);

        // A single indeterminate, non-cancellable dialog is shared by every network step. Each
        // step shows it and its handler dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setIndeterminate(true);
        // Not cancellable, so the user cannot interact with the screen while a worker runs and
        // replaces the shared handler and responseText.
        progressDialog.setCancelable(false);

        // One builder is reused for every error: callers set the message just before show(), so
        // the last setMessage wins.
        errorDialog = new AlertDialog.Builder(context);
        errorDialog.setTitle(ResourceIds2.dialogTitle);
        errorDialog.setPositiveButton(ResourceIds2.positiveButton, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Confirming success returns to the list and reloads it from the server, which also
        // triggers another industry load through loadRequestList's handler.
        successDialog = new AlertDialog.Builder(this);
        successDialog.setTitle(ResourceIds2.dialogTitle);
        successDialog.setPositiveButton(ResourceIds2.positiveButton, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                detailLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                loadRequestList();

            }
        });

        // The adapter is given the pendingRequests list itself, so loadRequestList refreshes the
        // screen by changing that list and calling notifyDataSetChanged.
        requestAdapter = new RequestListAdapter(context, pendingRequests);
        requestList.setAdapter(requestAdapter);

        // Starts the chain on entry: request list first, then the industry list from its handler.
        loadRequestList();

        requestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView av, View v, int position, long id) {

                // Rejects a request that the current user entered. The reply is uppercased, so
                // ENTRYBY is uppercase and must be compared case-insensitively with userAlphaCode.
                if (((String) ((HashMap) pendingRequests.get(position)).get("ENTRYBY")).equalsIgnoreCase(userAlphaCode)) {

                    errorDialog.setMessage("Same User Cannot Authorise Transfer Request");
                    errorDialog.show();

                } else {

                    // The detail view is shown before its data arrives. Until loadAccountBalance
                    // and loadOttDetail finish, it shows whatever values the last opened request
                    // left there.
                    listLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);

                    // position indexes accountNumbers and requestNumbers as well as
                    // pendingRequests; this holds because loadRequestList fills all three in one
                    // loop.
                    debitAccountView.setText((CharSequence) accountNumbers.get(position));

                    transactionCode = (String) requestNumbers.get(position);

                    // Starts the selection chain: the balance handler calls loadOttDetail, whose
                    // handler calls requestOtp.
                    loadAccountBalance((String) accountNumbers.get(position), transactionCode);

                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only an empty field is rejected here. Any other text goes to submitTransfer,
                // which encodes it with xorEncodeBase64 before sending it as EMAILPIN.
                if (TextUtils.isEmpty(otpField.getText().toString())) {

                    errorDialog.setMessage("Please enter otp");
                    errorDialog.show();

                } else {
                    submitTransfer();
                }

            }
        });

    }

    /**
     * Sends the acknowledgment built from the detail view contents and the entered OTP. It reports
     * either the reply's reference number or an error message.
     */
    private void submitTransfer() {

        progressDialog.show();
        // Created here on the UI thread, so handleMessage runs there and may safely touch dialogs
        // and views.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                // Any non-empty errorMessage takes this branch and shows the error dialog instead
                // of the success dialog.
                if (errorMessage.length() > 0) {

                    errorDialog.setMessage(errorMessage);
                    errorDialog.show();
                    return;
                }

                // The reply is uppercased, so the REFERENCENO value appears in upper case in this
                // message.
                successDialog.setMessage("Transaction Acknowledged successfully Approved with Reference ID : " + parseTagValueChecked(responseText, "REFERENCENO"));
                successDialog.show();

            }

        };

        Thread th = new Thread() {

            @Override
            public void run() {
                // Order matters: the checksum is computed over the request without a checksum,
                // then appendChecksum adds it to the XML that is actually posted.
                requestXml = buildTransferRequest();// Build request xml
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpclient = createHttpClient();

                    // set timeouts to 120 seconds
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                    // Each step posts to its own service method. This one handles the transfer
                    // acknowledgment.
                    String uri = "https://apps.mobilebank.example/BankMWWS/Accounts.asmx/TransferToSwiftRequest";

                    HttpPost httppost = new HttpPost(uri);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    // The whole XML travels as one form field named strRequest, URL-encoded as
                    // UTF-8. All five calls in this class use the same field.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

                    if (responseEntity != null) {
                        // The entire reply, tag names included, is uppercased once here. Every
                        // later lookup therefore uses uppercase tag names such as RESULTCODE.
                        responseText = EntityUtils.toString(responseEntity).toUpperCase();

                        // An HTML page instead of XML is turned into an exception, so it ends in
                        // the catch block below and is reported as a network error.
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            throw new Exception("Unexpected HTML response");
                        }
                    }

                    Log.d(logTag, "get final  response: " + responseText);
                    // Both RESULTCODE "0" and "-1" count as success here; any other value,
                    // including an empty lookup, is a failure.
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0") || parseTagValueChecked(responseText, "RESULTCODE").equals("-1")) {
                        errorMessage = "";
                        handler.sendEmptyMessage(0);
                    } else {
                        // Shows the server's RESULTDESC text. An empty description falls back to a
                        // fixed message, so the error dialog never shows a blank text.
                        errorMessage = parseTagValueChecked(responseText, "RESULTDESC");
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "No Data Found";
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception x) {
                    // Any exception, from the HTTP call or from the checks above, ends in this
                    // same network-error message taken from the string resources.
                    x.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.networkError);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }

        };

        th.start();

    }

    /**
     * Builds the acknowledgment XML from the session fields, the selected transactionCode, the
     * stored industry and remittance codes, the detail view texts, the encoded OTP and otpId.
     */
    private String buildTransferRequest() {

        // The local trnDate hides the inherited field of the same name. It holds the field's value
        // with every "/" removed, so a value like "1/2/3" is sent as "123".
        String trn = trnDate;
        String trnDate = trn.replace("/", "");

        // A new random UUID goes into UNIQUEREQNO on every call, so each request carries a
        // distinct number even when all other fields repeat.
        String request = "<VSTLREQUEST>" + 
            "<REQUESTTYPE>TRANSFERTOSWIFTREQUEST</REQUESTTYPE>" + 
            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
            "<LOGAUTO>1634</LOGAUTO>" + 
            "<PROGID>203</PROGID>" +
            "<USERTYPE>" + userType + "</USERTYPE>" + 
            "<CODE>" + transactionCode + "</CODE>" + 
            "<CHANNEL>MB</CHANNEL>" + 
            "<SUBCHANNEL>MB</SUBCHANNEL>" + 
            "<APPSERVLOG>APP1</APPSERVLOG>" +
            "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + 
            "<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" + 
            "<TRNDATE>" + trnDate + "</TRNDATE>" + 
            "<DRACNO>" + debitAccountView.getText().toString() + "</DRACNO>" +
            "<INDUSTRY>" + industryCode + "</INDUSTRY>" + 
            "<REMITTANCETYPE>" + remittanceType + "</REMITTANCETYPE>" + 
            "<CHEQUENO>" + chequeNoView.getText().toString() + "</CHEQUENO>" + 
            "<CURRENCY>" + currencyView.getText().toString() + "</CURRENCY>" + 
            "<AMOUNT>" + amountView.getText().toString() + "</AMOUNT>" + 
            "<BUYINGRATE>" + buyingRateView.getText().toString() + "</BUYINGRATE>" +
            "<SELLINGRATE>" + sellingRateView.getText().toString() + "</SELLINGRATE>" + 
            "<MARKETRATE>" + marketRateView.getText().toString() + "</MARKETRATE>" + 
            "<PARTYDEBIT>" + partyDebitView.getText().toString() + "</PARTYDEBIT>" +
            "<BENBICCODE>" + beneficiaryBicView.getText().toString() + "</BENBICCODE>" + 
            "<BENNAME>" + beneficiaryNameView.getText().toString() + "</BENNAME>" + 
            "<BENADDRESS>" + beneficiaryAddressView.getText().toString() + "</BENADDRESS>" + 
            "<BENBRANCH>" + beneficiaryBranchView.getText().toString() + "</BENBRANCH>" +
            "<BENCITY>" + beneficiaryCityView.getText().toString() + "</BENCITY>" + 
            "<BENCOUNTRY>" + beneficiaryCountryView.getText().toString() + "</BENCOUNTRY>" + 
            "<BENRNO>" + beneficiaryRnoView.getText().toString() + "</BENRNO>" +
            "<BENIFSCCODE>" + ifscView.getText().toString() + "</BENIFSCCODE>" + 
            "<INTBICCODE>" + intermediaryBicView.getText().toString() + "</INTBICCODE>" + 
            "<INTNAME>" + intermediaryNameView.getText().toString() + "</INTNAME>" + 
            "<INTADDRESS>" + intermediaryAddressView.getText().toString() + "</INTADDRESS>" + 
            "<INTACNO>" + intermediaryAccountView.getText().toString() + "</INTACNO>" + 
            "<INTCITY>" + intermediaryCityView.getText().toString() + "</INTCITY>" +
            "<INTCOUNTRY>" + intermediaryCountryView.getText().toString() + "</INTCOUNTRY>" + 
            "<BENACNO>" + beneficiaryAccountNoView.getText().toString() + "</BENACNO>" + 
            "<BENACNAME>" + beneficiaryAccountNameView.getText().toString() + "</BENACNAME>" + 
            "<BENACADDRESS>" + beneficiaryAccountAddressView.getText().toString() + "</BENACADDRESS>" +
            "<CHGDTL>" + chargeDetailView.getText().toString() + "</CHGDTL>" + 
            "<SENDERTORECINFO>" + senderToRecipientView.getText().toString() + "</SENDERTORECINFO>" + 
            "<EMAILPIN>" + xorEncodeBase64(otpField.getText().toString()) + "</EMAILPIN>" +
            "<OTPID>" + otpId + "</OTPID>" + 
            "<BRANCHCODE>" + branchCode + "</BRANCHCODE>" + 
            "<CUSTID>" + customerId + "</CUSTID>" + 
            "<EMAILID>" + emailId + "</EMAILID>" + 
            "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
            "<SMSPWDREQ>1</SMSPWDREQ>" + 
            "<CELLNO>" + cellNo + "</CELLNO>" + 
            "<PROVIDER>1</PROVIDER>" + 
            "<BANKNAME></BANKNAME>" + 
            requestFooter + 
        "</VSTLREQUEST>";

        // The returned XML has no checksum yet; the caller appends one.
        return (request);
    }

    /**
     * Requests the reference list that loadIndustryList reads as CODEn/NAMEn pairs. The fixed tags
     * are sent as they are.
     */
    private String buildForexMasterRequest() {
        String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString()
            + "</UNIQUEREQNO>" + "<PROGID>78</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>" + userAlphaCode
            + "</USERIDLOG>" + "<REFTYPE>7</REFTYPE>" + "<REFCODE></REFCODE>" + requestFooter + "</VSTLREQUEST>";

        return (request);
    }

    /**
     * Loads the industry codes and names that loadOttDetail uses to turn an INDUSTRY code into
     * display text. It runs after every request-list load.
     */
    private void loadIndustryList() {

        progressDialog.show();
        errorMessage = "";
        // This handler only dismisses the progress dialog. Errors set by the worker show no
        // message, and the lists keep whatever was inserted.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                progressDialog.dismiss();

            }

        };

        Thread th = new Thread() {

            @Override
            public void run() {
                requestXml = buildForexMasterRequest();// Build request xml
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpclient = createHttpClient();

                    // set timeouts to 120 seconds
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                    String uri = "https://apps.mobilebank.example/BankMWWS/Accounts.asmx/GetForexMasterData";

                    HttpPost httppost = new HttpPost(uri);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

                    if (responseEntity != null) {
                        responseText = EntityUtils.toString(responseEntity).toUpperCase();

                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            throw new Exception("Unexpected HTML response");
                        }
                    }

                    Log.d(logTag, "get industry response: " + responseText);
                    // Only RESULTCODE "0" triggers parsing. COUNT must parse as an integer;
                    // otherwise parseInt throws and the catch reports a network error.
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {

                        int totalRecords = Integer.parseInt(parseTagValueChecked(responseText, "COUNT"));
                        // Entries are inserted at indexes 1..COUNT, in front of any earlier
                        // entries, so codes and names stay parallel. For example, COUNT = 2
                        // inserts CODE1/NAME1 at index 1 and CODE2/NAME2 at index 2, next to the
                        // placeholder at 0.
                        for (int i = 1; i <= totalRecords; i++) {
                            industryCodes.add(i, parseTagValueChecked(responseText, "CODE" + i));
                            industryNames.add(i, parseTagValueChecked(responseText, "NAME" + i));
                        }

                        handler.sendEmptyMessage(0);

                    } else {
                        errorMessage = parseTagValueChecked(responseText, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.networkError);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }

        };

        th.start();

    }

    /**
     * Fetches the full detail of request code and copies it into the detail views. If that
     * succeeds, it requests an OTP.
     */
    private void loadOttDetail(final String code) {

        progressDialog.show();
        errorMessage = "";
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                progressDialog.dismiss();

                // On failure the handler returns quietly: views keep their earlier values, no
                // error dialog is shown, and requestOtp is not called, so otpId stays as before.
                if (errorMessage.length() > 0) {
                    return;
                }

                senderToRecipientView.setText(parseTagValueChecked(responseText, "SENDERTORECINFO"));

                // CHGDTL "0", "1" and "2" map to SHARING, OUR PARTY and BENEFICIARY. Any other
                // value leaves chargeDetailView unchanged, and that view text is what
                // buildTransferRequest later sends as CHGDTL.
                if (parseTagValueChecked(responseText, "CHGDTL").equalsIgnoreCase("0")) {
                    chargeDetailView.setText("SHARING");
                }
                
                if (parseTagValueChecked(responseText, "CHGDTL").equalsIgnoreCase("1")) {
                    chargeDetailView.setText("OUR PARTY");
                }
                
                if (parseTagValueChecked(responseText, "CHGDTL").equalsIgnoreCase("2")) {
                    chargeDetailView.setText("BENEFICIARY");
                }

                // The countries are filled from the *COUNTRYNAME tags, while the other fields use
                // the tag with the same name as the request field.
                beneficiaryCountryView.setText(parseTagValueChecked(responseText, "BENCOUNTRYNAME"));
                beneficiaryAccountAddressView.setText(parseTagValueChecked(responseText, "BENACADDRESS"));
                beneficiaryAccountNameView.setText(parseTagValueChecked(responseText, "BENACNAME"));
                intermediaryAccountView.setText(parseTagValueChecked(responseText, "INTACNO"));
                intermediaryAddressView.setText(parseTagValueChecked(responseText, "INTADDRESS"));
                intermediaryNameView.setText(parseTagValueChecked(responseText, "INTNAME"));
                intermediaryBicView.setText(parseTagValueChecked(responseText, "INTBICCODE"));
                beneficiaryRnoView.setText(parseTagValueChecked(responseText, "BENRNO"));
                beneficiaryCityView.setText(parseTagValueChecked(responseText, "BENCITY"));
                beneficiaryBranchView.setText(parseTagValueChecked(responseText, "BENBRANCH"));
                beneficiaryNameView.setText(parseTagValueChecked(responseText, "BENNAME"));
                beneficiaryAddressView.setText(parseTagValueChecked(responseText, "BENADDRESS"));
                beneficiaryBicView.setText(parseTagValueChecked(responseText, "BENBICCODE"));

                currencyView.setText(parseTagValueChecked(responseText, "CURRENCY"));
                amountView.setText(parseTagValueChecked(responseText, "AMOUNT"));
                buyingRateView.setText(parseTagValueChecked(responseText, "BUYINGRATE"));
                sellingRateView.setText(parseTagValueChecked(responseText, "SELLINGRATE"));
                marketRateView.setText(parseTagValueChecked(responseText, "MARKETRATE"));
                partyDebitView.setText(parseTagValueChecked(responseText, "PARTYDEBIT"));

                emailView.setText(parseTagValueChecked(responseText, "EMAILID"));

                // The raw codes are kept for the submit step, because the views below only show
                // translated text.
                industryCode = parseTagValueChecked(responseText, "INDUSTRY");
                remittanceType = parseTagValueChecked(responseText, "REMITTANCETYPE");

                // Looks up the code's position in industryCodes and shows the name at the same
                // index. For example, INDUSTRY "12" stored at index 2 shows industryNames.get(2);
                // an unknown code (-1) shows "".
                int index = industryCodes.indexOf(parseTagValueChecked(responseText, "INDUSTRY"));
                industryView.setText(index >= 0 ? (CharSequence) industryNames.get(index) : "");

                ifscView.setText(parseTagValueChecked(responseText, "BENIFSCCODE"));
                intermediaryCityView.setText(parseTagValueChecked(responseText, "INTCITY"));
                intermediaryCountryView.setText(parseTagValueChecked(responseText, "INTCOUNTRYNAME"));
                beneficiaryAccountNoView.setText(parseTagValueChecked(responseText, "BENACNO"));

                addressView.setText(parseTagValueChecked(responseText, "ADDRESS"));

                // Joins the two tags with a comma. CITY "X" and COUNTRYNAME "Y" display as "X,Y",
                // and missing tags still leave the comma.
                cityCountryView.setText(parseTagValueChecked(responseText, "CITY") + "," + parseTagValueChecked(responseText, "COUNTRYNAME"));

                // Only REMITTANCETYPE "1" shows Foreign. Every other value, including an empty
                // one, shows Local, while remittanceType keeps the raw code.
                if (parseTagValueChecked(responseText, "REMITTANCETYPE").equals("1")) {
                    remittanceTypeView.setText("Foreign");
                } else {
                    remittanceTypeView.setText("Local");
                }

                // Runs last in the chain. It must follow the line above that sets emailView,
                // because buildOtpRequest sends the text of emailView.
                requestOtp();

            }

        };

        Thread th = new Thread() {

            @Override
            public void run() {
                requestXml = buildOttDetailRequest(code);// Build request xml
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpclient = createHttpClient();

                    // set timeouts to 120 seconds
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                    String uri = "https://apps.mobilebank.example/BankMWWS/Accounts.asmx/GetOTTDetail";
                    // Unlike the other steps, this one also logs the full request XML, checksum
                    // included, under the tag "TAG".
                    Log.d("TAG", uri + " Request : " + requestXml);

                    HttpPost httppost = new HttpPost(uri);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

                    if (responseEntity != null) {
                        responseText = EntityUtils.toString(responseEntity).toUpperCase();

                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            throw new Exception("Unexpected HTML response");
                        }
                    }

                    Log.d(logTag, "get confirm date response: " + responseText);
                    // Any RESULTCODE other than "0" becomes the fixed "No Data Found" message; the
                    // server's description is not used.
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                        handler.sendEmptyMessage(0);
                    } else {
                        errorMessage = "No Data Found";
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.networkError);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }

        };

        th.start();

    }

    /**
     * CODE carries the REQUESTNO of the selected row. The remaining tags are fixed or come from
     * the session.
     */
    private String buildOttDetailRequest(String code) {
        String request = "<VSTLREQUEST><REQUESTTYPE>GETOTTDETAIL</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<LOGAUTO>1612</LOGAUTO>"
            + "<PROGID>203</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP13</APPSERVLOG>" + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<CODE>"
            + code + "</CODE>" + requestFooter + "</VSTLREQUEST>";

        return (request);
    }

    /**
     * First step after a row is selected: it fetches the balance, account name and mobile number
     * for accountNo, then calls loadOttDetail(code) if that succeeds.
     */
    private void loadAccountBalance(final String accountNo, final String code) {

        progressDialog.show();
        errorMessage = "";
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                progressDialog.dismiss();

                // On failure nothing is shown and the chain stops here, so neither the request
                // detail nor an OTP is fetched.
                if (errorMessage.length() > 0) {
                    return;
                }

                balanceView.setText(parseTagValueChecked(responseText, "BALANCE"));

                accountNameView.setText(parseTagValueChecked(responseText, "ACCOUNTNAME"));

                mobileView.setText(parseTagValueChecked(responseText, "MOBILENO"));

                // Starting the next step replaces the shared handler and responseText, so
                // everything this step needs from its reply must be read above this call.
                loadOttDetail(code);

            }

        };

        Thread th = new Thread() {

            @Override
            public void run() {
                // accountNo comes from the list row's ACNO, the same value shown in
                // debitAccountView.
                requestXml = buildBalanceRequest(accountNo);// Build request xml
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpclient = createHttpClient();

                    // set timeouts to 120 seconds
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                    // The balance query uses a different service path from the other steps.
                    String uri = "https://apps.mobilebank.example/BankMWWS/CoreAccounts.asmx/GetBalance";

                    HttpPost httppost = new HttpPost(uri);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

                    if (responseEntity != null) {
                        responseText = EntityUtils.toString(responseEntity).toUpperCase();

                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            throw new Exception("Unexpected HTML response");
                        }
                    }

                    Log.d(logTag, "get balance response: " + responseText);
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                        handler.sendEmptyMessage(0);
                    } else {
                        errorMessage = "No Data Found";
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.networkError);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }

        };

        th.start();

    }

    /**
     * Builds the balance query for one account of the current customer. CUSTOMERGROUP is sent as
     * the fixed value 0.
     */
    private String buildBalanceRequest(String accountNo) {

        String request = "<VSTLREQUEST>" + 
            "<REQUESTTYPE>GETBALANCE</REQUESTTYPE>" + 
            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + 
            "<PROGID>1</PROGID>" + 
            "<CHANNEL>MB</CHANNEL>" + 
            "<SUBCHANNEL>MB</SUBCHANNEL>" + 
            "<APPSERVLOG>APP1</APPSERVLOG>" +
            "<ACNO>" + accountNo + "</ACNO>" +
            "<CUSTID>" + customerId + "</CUSTID>" + 
            "<CUSTOMERGROUP>0</CUSTOMERGROUP>" + 
            requestFooter + 
            "</VSTLREQUEST>";

        return (request);
    }

    /**
     * Reloads the pending requests. The worker fills local lists, and the handler copies them into
     * the fields and refreshes the adapter on the UI thread, so the adapter's list is never
     * changed off the UI thread.
     */
    private void loadRequestList() {

        progressDialog.show();
        errorMessage = "";
        // These locals are final so the worker thread can fill them. The handler then copies their
        // contents into the fields.
        final ArrayList newRequests = new ArrayList();
        final ArrayList newAccountNumbers = new ArrayList();
        final ArrayList newRequestNumbers = new ArrayList();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                progressDialog.dismiss();

                // Copies all three parallel lists together, so positions in pendingRequests,
                // accountNumbers and requestNumbers stay aligned for the item click.
                pendingRequests.clear();
                pendingRequests.addAll(newRequests);
                accountNumbers.clear();
                accountNumbers.addAll(newAccountNumbers);
                requestNumbers.clear();
                requestNumbers.addAll(newRequestNumbers);

                // On error the visible list is emptied and the message is shown. The industry load
                // below still runs.
                if (errorMessage.length() > 0) {
                    pendingRequests.clear();
                    requestAdapter.notifyDataSetChanged();
                    errorDialog.setMessage(errorMessage);
                    errorDialog.show();
                }

                requestAdapter.notifyDataSetChanged();

                // Each list load is followed by an industry load, which inserts the returned
                // entries into the industry lists again.
                loadIndustryList();

            }

        };

        Thread th = new Thread() {

            @Override
            public void run() {
                requestXml = buildOttRequestListRequest();// Build request xml
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpclient = createHttpClient();

                    // set timeouts to 120 seconds
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                    String uri = "https://apps.mobilebank.example/BankMWWS/Accounts.asmx/GetOTTRequestList";

                    HttpPost httppost = new HttpPost(uri);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

                    if (responseEntity != null) {
                        responseText = EntityUtils.toString(responseEntity).toUpperCase();

                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            throw new Exception("Unexpected HTML response");
                        }
                    }

                    Log.d(logTag, "get swift acknowledgment response: " + responseText);
                    // Cleared before parsing, so a non-zero result code leaves all three lists
                    // empty.
                    newRequests.clear();
                    newAccountNumbers.clear();
                    newRequestNumbers.clear();
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                        // Records are numbered from 1 in the reply, while i counts from 0. With
                        // COUNT = 2, x takes 1 then 2, so REQUESTNO1 and REQUESTNO2 are read and
                        // the lists get two entries each.
                        int totalRecords = Integer.parseInt(parseTagValueChecked(responseText, "COUNT"));
                        int x = 1;
                        for (int i = 0; i < totalRecords; i++) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("REQUESTNO", parseTagValueChecked(responseText, "REQUESTNO" + x));
                            hashMap.put("REQUESTDATE", parseTagValueChecked(responseText, "REQUESTDATE" + x));
                            hashMap.put("ACNO", parseTagValueChecked(responseText, "ACNO" + x));
                            hashMap.put("REFNO", parseTagValueChecked(responseText, "REFNO" + x));
                            hashMap.put("CURRENCY", parseTagValueChecked(responseText, "CURRENCY" + x));
                            hashMap.put("AMOUNT", parseTagValueChecked(responseText, "AMOUNT" + x));
                            hashMap.put("ENTRYBY", parseTagValueChecked(responseText, "ENTRYBY" + x));
                            // ACNO and REQUESTNO are stored both in the row map and in their own
                            // lists; the click handler reads the lists, the adapter reads the map.
                            newAccountNumbers.add(parseTagValueChecked(responseText, "ACNO" + x));
                            newRequestNumbers.add(parseTagValueChecked(responseText, "REQUESTNO" + x));
                            x = x + 1;
                            newRequests.add(hashMap);
                        }

                        handler.sendEmptyMessage(0);

                    } else {
                        errorMessage = "No Data Found";
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.networkError);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }

        };

        th.start();

    }

    /**
     * Unlike the other requests, USERIDLOG here carries customerId rather than userAlphaCode. TYPE
     * is fixed at 14.
     */
    private String buildOttRequestListRequest() {

        final String request = "<VSTLREQUEST><REQUESTTYPE>GETOTTREQUESTLIST</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
            + "<LOGAUTO>1574</LOGAUTO>" + "<PROGID>203</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>" + customerId
            + "</USERIDLOG>" + "<CUSTID>" + customerId + "</CUSTID>" + "<TYPE>14</TYPE>" + requestFooter + "</VSTLREQUEST>";

        return (request);
    }

    /**
     * Last step of the selection chain. It asks the server to issue a one-time password for the
     * current user and keeps the returned OTPID for submitTransfer.
     */
    private void requestOtp() {

        progressDialog.show();
        errorMessage = "";
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                progressDialog.dismiss();

                // On failure otpId keeps its previous value and no message is shown.
                if (errorMessage.length() > 0) {
                    return;
                }

                // This is the only place otpId is set. Submitting before this handler runs sends
                // whatever OTPID was stored earlier.
                otpId = parseTagValueChecked(responseText, "OTPID");
            }

        };

        Thread th = new Thread() {

            @Override
            public void run() {
                requestXml = buildOtpRequest();// Build request xml
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpclient = createHttpClient();

                    // set timeouts to 120 seconds
                    HttpParams httpParameters = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);

                    String uri = "https://apps.mobilebank.example/BankMWWS/Accounts.asmx/GeneralPinProcess";

                    HttpPost httppost = new HttpPost(uri);
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

                    if (responseEntity != null) {
                        responseText = EntityUtils.toString(responseEntity).toUpperCase();

                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            throw new Exception("Unexpected HTML response");
                        }
                    }

                    Log.d(logTag, "get confirm date response: " + responseText);
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                        handler.sendEmptyMessage(0);
                    } else {
                        errorMessage = "No Data Found";
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.networkError);
                    handler.sendEmptyMessage(0);
                    return;
                }

            }

        };

        th.start();

    }

    /**
     * EMAILID is taken from emailView, which loadOttDetail fills just before calling requestOtp,
     * rather than from the emailId field used by the transfer request.
     */
    private String buildOtpRequest() {

        String request = "<VSTLREQUEST>" + 
            "<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>" + 
            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + 
            "<PROGID>203</PROGID>" +
            "<CHANNEL>MB</CHANNEL>" + 
            "<SUBCHANNEL>MB</SUBCHANNEL>" + 
            "<APPSERVLOG>APP1</APPSERVLOG>" +
            "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + 
            "<USERTYPE>P</USERTYPE>" + 
            "<PRIMUSER></PRIMUSER>" + 
            "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" + 
            "<STATUS>0</STATUS>" + 
            "<CUSTID>" + customerId + "</CUSTID>" +
            "<EMAILID>" + emailView.getText().toString() + "</EMAILID>" + 
            "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
            "<OPTID>0</OPTID>" + 
            "<SMSPWDREQ>1</SMSPWDREQ>" + "\n" +
            "<CELLNO>" + cellNo + "</CELLNO>" + 
            "<PROVIDER>1</PROVIDER>" + 
            "<BANKNAME></BANKNAME>" +
            requestFooter + 
            "</VSTLREQUEST>";

        // A newline is placed in front of CELLNO inside this XML. The checksum is computed over
        // the string including that newline.
        return (request);
    }

    /**
     * Mirrors the on-screen back arrow: the system back key leaves the detail view first and
     * closes the activity only from the list.
     */
    @Override
    public void onBackPressed() {

        if (detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            // From the list, the default behaviour runs, which finishes the activity.
            super.onBackPressed();
        }

    }
}
