/*
 * Lists pending OTT transfer requests from a web service and lets the current user open one
 * entered by someone else. Opening a request loads its balance and OTT details and asks for an
 * OTP; submitting sends the approval with that OTP. Each of the six request methods builds a
 * VSTLREQUEST XML string, passes it through sha512Hash and appendChecksum, posts it as form field
 * strRequest on a worker thread, and signals a Handler made on the UI thread. All six share
 * requestXml, responseBody, errorMessage and resultHandler, so a handler reads whatever the last
 * worker wrote. Calls chain: list then forex data at start; balance, OTT detail, OTP on a tap;
 * transfer on submit, whose success dialog reloads the list.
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

import app.resources.LayoutIds;
import app.resources.RequestListAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;






public class SwiftPassing extends BankActivity {
    /**
     * Tag for the Log.d calls that print each response body; loadOttDetail logs its request under
     * the literal tag "TAG" instead.
     */
    private final static String logTag = SwiftPassing.class.getSimpleName();

    /**
     * Alias of the activity, used as the Context for the progress dialog, error dialog builder and
     * list adapter.
     */
    private Context context = this;

    /**
     * Scratch fields shared by every request method: each worker thread overwrites requestXml with
     * a fresh request, then with the checksummed form, before posting it.
     */
    private String requestXml = "";
    private String requestChecksum = "";
    /**
     * Upper-cased body of the most recent response. Handlers read their tags from it, so it must
     * not be replaced between a worker's sendEmptyMessage and the handler running.
     */
    String responseBody = null;
    /**
     * Empty means the last request succeeded. Handlers that read it branch on its length, and
     * workers set it to a resource string, a fixed text or RESULTDESC before signalling.
     */
    String errorMessage = "";
    /**
     * Replaced by each request method before its worker starts, so a worker always signals the
     * handler of the flow that most recently began.
     */
    Handler resultHandler;
    /**
     * Shown when a request starts and dismissed by its handler; chained requests dismiss and
     * re-show it.
     */
    private ProgressDialog progressDialog;
    /**
     * Reused builders: callers set a new message and call show each time, so the title and OK
     * button set in onCreate carry over.
     */
    AlertDialog.Builder errorDialogBuilder, successDialogBuilder;

    /**
     * OTP typed by the user; buildTransferRequest passes its text through xorEncodeBase64 into
     * EMAILPIN.
     */
    private EditText otpInput;
    private Button submitButton;

    /**
     * Detail-screen fields filled from the balance and OTT detail responses; buildTransferRequest
     * reads most of them back, so the approval sends what the screen shows.
     */
    private TextView debitAccountText, accountNameText, addressText, mobileText,
            emailText, cityCountryText, industryText, remittanceTypeText,
            chequeNoText, currencyText, amountText, buyingRateText, sellingRateText,
            marketRateText, partyDebitText, beneficiaryBicText, beneficiaryNameText,
            beneficiaryAddressText, beneficiaryBranchText, beneficiaryCityText,
            beneficiaryCountryText, beneficiaryRnoText, intermediaryBicText,
            intermediaryNameText, intermediaryAddressText, intermediaryAccountText,
            beneficiaryAccountNameText, beneficiaryAccountAddressText, chargeText,
            senderToRecipientText, balanceText, beneficiaryIfscText,
            intermediaryCityText, intermediaryCountryText,beneficiaryAccountNoText;

    /**
     * List of pending requests; its positions index requestItems, accountNumbers and
     * requestNumbers alike.
     */
    private ListView transferListView;
    /**
     * Adapter built over the same requestItems list, so handlers call notifyDataSetChanged after
     * that list is rebuilt.
     */
    RequestListAdapter listAdapter;

    /**
     * Raw lists parallel to requestItems: index i holds the ACNO and REQUESTNO of list row i,
     * which the item click reads by position.
     */
    private ArrayList accountNumbers = new ArrayList(), requestNumbers = new ArrayList();
    /**
     * Parallel lookup lists: index 0 holds the prompt entry added in onCreate, and
     * loadForexMasterData inserts server codes and names from index 1 on.
     */
    private ArrayList industryCodes = new ArrayList(), industryNames = new ArrayList();
    /**
     * One map per list row with keys REQUESTNO, REQUESTDATE, ACNO, REFNO, CURRENCY, AMOUNT and
     * ENTRYBY.
     */
    private ArrayList<HashMap<String, String>> requestItems = new ArrayList<>();

    /**
     * State gathered across the chained steps and sent by buildTransferRequest: otpId from
     * requestOtp, selectedRequestNo from the item click, the other two from loadOttDetail.
     */
    private String otpId = "", selectedRequestNo = "", industryCode = "", remittanceType = "";
    /**
     * Two panels toggled so only one is visible: the request list and the detail form.
     */
    private LinearLayout listLayout, detailLayout;



    /**
     * Submits the SWIFT transfer approval with the entered OTP.
     */
    private void submitTransfer() {
        // The non-cancelable dialog blocks the screen until the handler below dismisses it.
        progressDialog.show();

        // A no-argument Handler binds to the Looper of the creating thread, here the UI thread, so
        // handleMessage can touch views while the worker does the network call.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                // Any non-empty errorMessage, from a bad result code, an HTML page or an
                // exception, takes the error branch.
                if (errorMessage.length() > 0) {

                    // The error dialog text comes from the RESULTDESC tag of the last response,
                    // not from errorMessage.
                    errorDialogBuilder.setMessage(parseTagValueChecked(responseBody, "RESULTDESC"));
                    errorDialogBuilder.show();
                    return;
                } else {

                    // On success the REFERENCENO tag of the response is appended to the fixed
                    // confirmation text.
                    successDialogBuilder.setMessage("Transaction Passing successfully Approved with Reference ID : " + parseTagValueChecked(responseBody, "REFERENCENO"));
                    successDialogBuilder.show();
                    return;
                }
            }
        };


        // Network work runs off the UI thread; every exit path below ends in sendEmptyMessage so
        // the progress dialog is always dismissed.
        new Thread() {
            @Override
            public void run() {

                // The request is built inside the worker, so it reads the detail fields and otpId
                // as they are at submit time.
                requestXml = buildTransferRequest();

                // The hash is taken over the request string as built, including its fresh
                // UNIQUEREQNO.
                requestChecksum = sha512Hash(requestXml);

                // The string actually posted is what appendChecksum returns for the request and
                // its hash.
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {

                    HttpClient client = createHttpClient();
                    HttpParams httpParams = client.getParams();

                    // Both timeouts are 120000 ms, that is two minutes to connect and two minutes
                    // of socket silence before an exception.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);

                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    // Each request method posts to its own endpoint of the same service.
                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/TransferToSwiftRequest");

                    // The whole XML travels as one URL-encoded form field named strRequest,
                    // encoded as UTF-8.
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // A missing entity skips the block below and leaves responseBody as the last
                    // flow set it.
                    HttpEntity entity = client.execute(request).getEntity();

                    if (entity != null) {
                        // Upper-casing the whole body lets tag lookups use upper-case names and
                        // makes every value upper case as well.
                        responseBody = EntityUtils.toString(entity).toUpperCase();

                        // An HTML page, such as a server error page, is reported as a connection error.
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")
                                || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                            resultHandler.sendEmptyMessage(0);
                            return;

                        }
                    }

                    // Logs the full response text.
                    Log.d(logTag, "get final  response: " + responseBody);

                    // Result codes 0 and -1 both count as an approved transfer here; the other
                    // request methods accept only 0.
                    if (parseTagValueChecked(responseBody, "RESULTCODE").equals("0") || parseTagValueChecked(responseBody, "RESULTCODE").equals("-1")) {
                        errorMessage = "";
                        resultHandler.sendEmptyMessage(0);

                    } else {
                        // Any other code, including an empty or missing RESULTCODE, is reported
                        // through the error branch.
                        errorMessage = "No Data Found";


                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {

                    // Any exception, from the network, the entity read or tag parsing, ends here
                    // and becomes the connection-error message.
                    e.printStackTrace();


                    errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);

                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }


    /**
     * Loads the balance of the selected account, then its OTT details.
     */
    private void loadAccountDetails(final String accountNo, final String ottCode) {

        // Starts the chain for a tapped row: balance here, then OTT detail, then OTP request, each
        // from the previous handler.
        progressDialog.show();

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                // On error the dialog closes silently and the chain stops, so neither OTT detail
                // nor OTP is requested.
                if (errorMessage.length() > 0) {

                    return;
                } else {
                    // BALANCE, ACCOUNTNAME and MOBILENO come from the balance response; all other
                    // detail fields wait for loadOttDetail.
                    balanceText.setText(parseTagValueChecked(responseBody, "BALANCE"));
                    accountNameText.setText(parseTagValueChecked(responseBody, "ACCOUNTNAME"));
                    mobileText.setText(parseTagValueChecked(responseBody, "MOBILENO"));
                    // Starting the next request here, after the fields are set, keeps it from
                    // overwriting responseBody before this handler has read it.
                    loadOttDetail(ottCode);
                }
            }
        };


        new Thread() {
            @Override
            public void run() {

                // accountNo is the ACNO of the tapped row, passed in from the item click.
                requestXml = buildBalanceRequest(accountNo);

                requestChecksum = sha512Hash(requestXml);

                requestXml = appendChecksum(requestXml, requestChecksum);

                try {

                    HttpClient client = createHttpClient();
                    HttpParams httpParams = client.getParams();

                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);

                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    // Balance comes from a different endpoint path from the other requests.
                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetBalance");

                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity entity = client.execute(request).getEntity();

                    if (entity != null) {
                        responseBody = EntityUtils.toString(entity).toUpperCase();

                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")
                                || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                            resultHandler.sendEmptyMessage(0);
                            return;

                        }
                    }

                    Log.d(logTag, "get balance response: " + responseBody);

                    // Only result code 0 counts as success for the balance lookup.
                    if (parseTagValueChecked(responseBody, "RESULTCODE").equals("0")) {
                        errorMessage = "";

                        resultHandler.sendEmptyMessage(0);

                    } else {
                        errorMessage = "No Data Found";


                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();


                    // Failures of any kind show the same connection-error text.
                    errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);

                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }


    /**
     * Method to build balance request.
     *
     * @return Request xml
     */
    private String buildBalanceRequest(String accountNo) {

        // Each call makes a new random UUID for UNIQUEREQNO, so two builds never produce the same
        // string; customerId and requestFooter come from the superclass.
        return "<VSTLREQUEST>" +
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
    }


    /**
     * Method to build OTT detail request.
     *
     * @return Request xml
     */
    private String buildOttDetailRequest(String ottCode) {

        // The CODE tag carries ottCode, which the item click takes from requestNumbers for the
        // tapped row.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETOTTDETAIL</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<LOGAUTO>1612</LOGAUTO>" +
                "<PROGID>204</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP13</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<CODE>" + ottCode + "</CODE>" +
                requestFooter +
                "</VSTLREQUEST>";
    }


    /**
     * Load OTT Details from server.
     */
    private void loadOttDetail(final String ottCode) {


        // Runs only from the balance handler, after a successful balance lookup.
        progressDialog.show();

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                // On error the dialog closes with no message and the OTP request is skipped.
                if (errorMessage.length() > 0) {

                    return;
                } else {
                    // Every detail field below is filled from the upper-cased OTT detail response.
                    senderToRecipientText.setText(parseTagValueChecked(responseBody, "SENDERTORECINFO"));
                    // CHGDTL 0, 1 and 2 map to SHARING, OUR PARTY and BENEFICIARY; any other value
                    // leaves the previous text in chargeText.
                    if (parseTagValueChecked(responseBody, "CHGDTL").equalsIgnoreCase("0"))
                        chargeText.setText("SHARING");
                    if (parseTagValueChecked(responseBody, "CHGDTL").equalsIgnoreCase("1"))
                        chargeText.setText("OUR PARTY");
                    if (parseTagValueChecked(responseBody, "CHGDTL").equalsIgnoreCase("2"))
                        chargeText.setText("BENEFICIARY");
                    beneficiaryCountryText.setText(parseTagValueChecked(responseBody, "BENCOUNTRY"));
                    beneficiaryAccountAddressText.setText(parseTagValueChecked(responseBody, "BENACADDRESS"));
                    beneficiaryAccountNameText.setText(parseTagValueChecked(responseBody, "BENACNAME"));
                    intermediaryAccountText.setText(parseTagValueChecked(responseBody, "INTACNO"));
                    intermediaryAddressText.setText(parseTagValueChecked(responseBody, "INTADDRESS"));
                    intermediaryNameText.setText(parseTagValueChecked(responseBody, "INTNAME"));
                    intermediaryBicText.setText(parseTagValueChecked(responseBody, "INTBICCODE"));
                    beneficiaryRnoText.setText(parseTagValueChecked(responseBody, "BENRNO"));
                    beneficiaryCityText.setText(parseTagValueChecked(responseBody, "BENCITY"));
                    beneficiaryBranchText.setText(parseTagValueChecked(responseBody, "BENBRANCH"));
                    beneficiaryNameText.setText(parseTagValueChecked(responseBody, "BENNAME"));
                    beneficiaryAddressText.setText(parseTagValueChecked(responseBody, "BENADDRESS"));
                    beneficiaryBicText.setText(parseTagValueChecked(responseBody, "BENBICCODE"));
                    currencyText.setText(parseTagValueChecked(responseBody, "CURRENCY"));
                    amountText.setText(parseTagValueChecked(responseBody, "AMOUNT"));
                    buyingRateText.setText(parseTagValueChecked(responseBody, "BUYINGRATE"));
                    sellingRateText.setText(parseTagValueChecked(responseBody, "SELLINGRATE"));
                    marketRateText.setText(parseTagValueChecked(responseBody, "MARKETRATE"));
                    partyDebitText.setText(parseTagValueChecked(responseBody, "PARTYDEBIT"));
                    emailText.setText(parseTagValueChecked(responseBody, "EMAILID"));
                    // The raw INDUSTRY and REMITTANCETYPE values go into fields that
                    // buildTransferRequest sends back unchanged.
                    industryCode = parseTagValueChecked(responseBody, "INDUSTRY");
                    remittanceType = parseTagValueChecked(responseBody, "REMITTANCETYPE");
                    // The server INDUSTRY code is looked up in industryCodes, which
                    // loadForexMasterData fills. The same index is then used in industryNames to
                    // get the label; a code not in that list is shown as it came.
                    int indVal = industryCodes.indexOf(parseTagValueChecked(responseBody, "INDUSTRY"));
                    // Worked case: if INDUSTRY equals the entry at index 2 of industryCodes, the
                    // label is industryNames index 2; a miss gives indexOf -1 and the raw code is
                    // shown.
                    industryText.setText(indVal < 0 ? industryCode : (CharSequence) industryNames.get(indVal));
                    beneficiaryIfscText.setText(parseTagValueChecked(responseBody, "BENIFSCCODE"));
                    intermediaryCityText.setText(parseTagValueChecked(responseBody, "INTCITY"));
                    intermediaryCountryText.setText(parseTagValueChecked(responseBody, "INTCOUNTRY"));
                    beneficiaryAccountNoText.setText(parseTagValueChecked(responseBody, "BENACNO"));
                    addressText.setText(parseTagValueChecked(responseBody, "ADDRESS"));
                    // CITY and COUNTRY are joined with a comma, so empty tags show just ",".
                    cityCountryText.setText(parseTagValueChecked(responseBody, "CITY") + "," + parseTagValueChecked(responseBody, "COUNTRY"));

                    // This local variable shadows the field of the same name and holds the same
                    // tag value; it only drives the label below.
                    String remittanceType = parseTagValueChecked(responseBody, "REMITTANCETYPE");

                    // Only the exact value "1" shows Foreign; an empty or any other value shows
                    // Local.
                    if (remittanceType.equals("1")) {

                        remittanceTypeText.setText("Foreign");
                    } else {
                        remittanceTypeText.setText("Local");
                    }

                    // Requesting the OTP last means buildOtpRequest can read the email address
                    // just put into emailText.
                    requestOtp();
                }
            }
        };


        new Thread() {
            @Override
            public void run() {

                // ottCode is the request number passed down from loadAccountDetails.
                requestXml = buildOttDetailRequest(ottCode);

                requestChecksum = sha512Hash(requestXml);

                requestXml = appendChecksum(requestXml, requestChecksum);

                try {

                    HttpClient client = createHttpClient();
                    HttpParams httpParams = client.getParams();

                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);

                    HttpConnectionParams.setSoTimeout(httpParams, 120000);


                    // Logs the full request under the literal tag "TAG", before the post.
                    Log.d("TAG", "https://apps.bank.example/MWWS/Accounts.asmx/GetOTTDetail Request : " + requestXml);
                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetOTTDetail");

                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity entity = client.execute(request).getEntity();

                    if (entity != null) {
                        responseBody = EntityUtils.toString(entity).toUpperCase();

                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")
                                || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                            resultHandler.sendEmptyMessage(0);
                            return;

                        }
                    }

                    Log.d(logTag, "get confirm date response: " + responseBody);

                    // A RESULTCODE of 0 signals the handler; errorMessage is not reassigned on
                    // this path.
                    if (parseTagValueChecked(responseBody, "RESULTCODE").equals("0")) {


                        resultHandler.sendEmptyMessage(0);

                    } else {
                        errorMessage = "No Data Found";


                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();


                    errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }


    /**
     * Load Forex Master Data from server.
     */
    private void loadForexMasterData() {

        // Called from the request-list handler at each list load; its handler only closes the
        // dialog, and its result lives in the industry lists.
        progressDialog.show();

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();


            }
        };


        new Thread() {
            @Override
            public void run() {

                // The request comes from buildForexMasterRequest, whose REQUESTTYPE is mixed case,
                // unlike the other requests.
                requestXml = buildForexMasterRequest();

                requestChecksum = sha512Hash(requestXml);

                requestXml = appendChecksum(requestXml, requestChecksum);

                try {

                    HttpClient client = createHttpClient();
                    HttpParams httpParams = client.getParams();

                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);

                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetForexMasterData");

                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity entity = client.execute(request).getEntity();

                    if (entity != null) {
                        responseBody = EntityUtils.toString(entity).toUpperCase();

                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")
                                || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                            resultHandler.sendEmptyMessage(0);
                            return;

                        }
                    }

                    Log.d(logTag, "get industry response: " + responseBody);

                    if (parseTagValueChecked(responseBody, "RESULTCODE").equals("0")) {


                        // A non-numeric or missing COUNT throws NumberFormatException, caught
                        // below as a connection error.
                        int count = Integer.parseInt(parseTagValueChecked(responseBody, "COUNT"));

                        // Indexes run 1 to COUNT so entries follow the prompt at index 0; on the
                        // first load, COUNT 2 gives codes [0, CODE1, CODE2] and names in matching
                        // order.
                        for (int i = 1; i <= count; i++) {

                            industryCodes.add(i, parseTagValueChecked(responseBody, "CODE" + i));
                            industryNames.add(i, parseTagValueChecked(responseBody, "NAME" + i));

                        }


                        resultHandler.sendEmptyMessage(0);

                    } else {
                        // Unlike the other requests, a non-zero code keeps the server's RESULTDESC
                        // text as errorMessage.
                        errorMessage = parseTagValueChecked(responseBody, "RESULTDESC");


                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();


                    errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);

                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }


    /**
     * Method to  build Forex master data request
     *
     * @return Request xml
     */
    private String buildForexMasterRequest() {

        // REFTYPE and REFCODE are sent as fixed values; only the UUID and userAlphaCode change
        // between calls.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>78</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<REFTYPE>7</REFTYPE>" +
                "<REFCODE></REFCODE>" +
                requestFooter +
                "</VSTLREQUEST>";
    }


    /**
     * Request otp.
     */
    private void requestOtp() {

        // Last step of the tap chain, started from the OTT detail handler.
        progressDialog.show();

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                // On error the OTP id is left unchanged and no message is shown.
                if (errorMessage.length() > 0) {

                    return;
                } else {
                    // The server's OTPID is stored so buildTransferRequest can send it with the
                    // typed OTP.
                    otpId = parseTagValueChecked(responseBody, "OTPID");

                }
            }
        };


        new Thread() {
            @Override
            public void run() {

                // Built on the worker thread, reading emailText, which loadOttDetail filled before
                // calling this method.
                requestXml = buildOtpRequest();

                requestChecksum = sha512Hash(requestXml);

                requestXml = appendChecksum(requestXml, requestChecksum);

                try {

                    HttpClient client = createHttpClient();
                    HttpParams httpParams = client.getParams();

                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);

                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GeneralPinProcess");

                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity entity = client.execute(request).getEntity();

                    if (entity != null) {
                        responseBody = EntityUtils.toString(entity).toUpperCase();

                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")
                                || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                            resultHandler.sendEmptyMessage(0);
                            return;

                        }
                    }

                    Log.d(logTag, "get confirm date response: " + responseBody);

                    // Result code 0 clears errorMessage so the handler stores the OTP id.
                    if (parseTagValueChecked(responseBody, "RESULTCODE").equals("0")) {
                        errorMessage = "";


                        resultHandler.sendEmptyMessage(0);

                    } else {
                        errorMessage = "No Data Found";


                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();


                    errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);

                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }


 /**
     * Method to build OTP request.
     *
     * @return Request xml
     */
    private String buildOtpRequest() {

        // EMAILID comes from the detail screen's email field, while cellNo and customerId come
        // from the superclass; the newline after SMSPWDREQ is part of the string that is hashed
        // and posted.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>204</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERTYPE>P</USERTYPE>" +
                "<PRIMUSER></PRIMUSER>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<STATUS>0</STATUS>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<EMAILID>" + emailText.getText().toString() + "</EMAILID>" +
                "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
                "<OPTID>0</OPTID>" +
                "<SMSPWDREQ>1</SMSPWDREQ>\n" +
                "<CELLNO>" + cellNo + "</CELLNO>" +
                "<PROVIDER>1</PROVIDER>" +
                "<BANKNAME></BANKNAME>" +
                requestFooter +
                "</VSTLREQUEST>";
    }




    /* ((((((((((((((((((((((( Load OTT REQEUST LIST )))))))))))))))))))))))))))* */


    /**
     * Method to build request list request.
     *
     * @return Request xml
     */
    private String buildRequestListRequest() {

        // customerId fills both USERIDLOG and CUSTID here, while the other requests put
        // userAlphaCode in USERIDLOG.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETOTTREQUESTLIST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<LOGAUTO>1574</LOGAUTO>" +
                "<PROGID>204</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + customerId + "</USERIDLOG>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<TYPE>15</TYPE>" +
                requestFooter +
                "</VSTLREQUEST>";
    }


    /**
     * Load OTT Request List from server.
     */
    private void loadOttRequestList() {

        // Runs at startup and again after each successful approval, rebuilding the list from
        // scratch.
        progressDialog.show();

        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                progressDialog.dismiss();

                // On failure the list is emptied so no rows stay from an earlier load, then the
                // error is shown.
                if (errorMessage.length() > 0) {

                    requestItems.clear();
                    listAdapter.notifyDataSetChanged();

                    errorDialogBuilder.setMessage(errorMessage);
                    errorDialogBuilder.show();
                }

                // Both paths refresh the adapter and go on to load the forex master data, even
                // after an error.
                listAdapter.notifyDataSetChanged();
                loadForexMasterData();

            }
        };


        new Thread() {
            @Override
            public void run() {

                // The list request carries no state from the detail screen, only the user and
                // customer identifiers.
                requestXml = buildRequestListRequest();

                requestChecksum = sha512Hash(requestXml);

                requestXml = appendChecksum(requestXml, requestChecksum);

                try {

                    HttpClient client = createHttpClient();
                    HttpParams httpParams = client.getParams();

                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);

                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetOTTRequestList");

                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpEntity entity = client.execute(request).getEntity();

                    if (entity != null) {
                        responseBody = EntityUtils.toString(entity).toUpperCase();

                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")
                                || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                            errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);
                            resultHandler.sendEmptyMessage(0);
                            return;

                        }
                    }

                    Log.d(logTag, "get swift acknowledgment response: " + responseBody);
                    // Clearing all three lists before parsing keeps row positions, account numbers
                    // and request numbers aligned on every reload.
                    requestItems.clear();
                    // keep the lookup lists aligned with the list positions
                    accountNumbers.clear();
                    requestNumbers.clear();
                    // Only result code 0 fills the lists; otherwise they stay empty.
                    if (parseTagValueChecked(responseBody, "RESULTCODE").equals("0")) {


                        HashMap<String, String> map;

                        // COUNT gives the number of numbered tag groups; COUNT 2 reads REQUESTNO1
                        // with ACNO1 and so on, then REQUESTNO2 with ACNO2 and so on.
                        int totalItems = Integer.parseInt(parseTagValueChecked(responseBody, "COUNT"));
                        int position = 1;

                        // i counts rows from 0 while position counts tag suffixes from 1, so row i
                        // holds the tags ending in i + 1.
                        for (int i = 0; i < totalItems; i++) {
                            map = new HashMap<>();
                            map.put("REQUESTNO", parseTagValueChecked(responseBody, "REQUESTNO" + position));
                            map.put("REQUESTDATE", parseTagValueChecked(responseBody, "REQUESTDATE" + position));
                            map.put("ACNO", parseTagValueChecked(responseBody, "ACNO" + position));
                            map.put("REFNO", parseTagValueChecked(responseBody, "REFNO" + position));
                            map.put("CURRENCY", parseTagValueChecked(responseBody, "CURRENCY" + position));
                            map.put("AMOUNT", parseTagValueChecked(responseBody, "AMOUNT" + position));
                            map.put("ENTRYBY", parseTagValueChecked(responseBody, "ENTRYBY" + position));
                            accountNumbers.add(parseTagValueChecked(responseBody, "ACNO" + position));
                            requestNumbers.add(parseTagValueChecked(responseBody, "REQUESTNO" + position));


                            position++;
                            // The map is appended after the two lookup lists, keeping all three at
                            // the same index.
                            requestItems.add(map);
                        }

                        resultHandler.sendEmptyMessage(0);

                    } else {
                        // A non-zero result code becomes the fixed text "No Data Found", which the
                        // handler shows in the error dialog.
                        errorMessage = "No Data Found";


                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {

                    e.printStackTrace();


                    errorMessage = SwiftPassing.this.getResources().getString(ResourceIds2.connectionError);

                    resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }


    /**
     * Method to build transfer request.
     *
     * @return Request xml
     */
    private String buildTransferRequest() {

        // Each slash in the superclass trnDate is dropped before sending, so a value like A/B/C
        // goes out as ABC.
        String transferDateFormatted = trnDate.replace("/", "");

        // Nearly every value is read from the detail TextViews, so the approval carries the
        // upper-cased text the OTT detail response put there; CHGDTL sends the label in
        // chargeText.
        return "<VSTLREQUEST>" +
                "<REQUESTTYPE>TRANSFERTOSWIFTREQUEST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<LOGAUTO>1634</LOGAUTO>" +
                "<PROGID>204</PROGID>" +
                "<USERTYPE>" + userType + "</USERTYPE>" +
                "<CODE>" + selectedRequestNo + "</CODE>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<TRNDATE>" + transferDateFormatted + "</TRNDATE>" +
                "<DRACNO>" + debitAccountText.getText().toString() + "</DRACNO>" +
                "<INDUSTRY>" + industryCode + "</INDUSTRY>" +
                "<REMITTANCETYPE>" + remittanceType + "</REMITTANCETYPE>" +
                "<CHEQUENO>" + chequeNoText.getText().toString() + "</CHEQUENO>" +
                "<CURRENCY>" + currencyText.getText().toString() + "</CURRENCY>" +
                "<AMOUNT>" + amountText.getText().toString() + "</AMOUNT>" +
                "<BUYINGRATE>" + buyingRateText.getText().toString() + "</BUYINGRATE>" +
                "<SELLINGRATE>" + sellingRateText.getText().toString() + "</SELLINGRATE>" +
                "<MARKETRATE>" + marketRateText.getText().toString() + "</MARKETRATE>" +
                "<PARTYDEBIT>" + partyDebitText.getText().toString() + "</PARTYDEBIT>" +
                "<BENBICCODE>" + beneficiaryBicText.getText().toString() + "</BENBICCODE>" +
                "<BENNAME>" + beneficiaryNameText.getText().toString() + "</BENNAME>" +
                "<BENADDRESS>" + beneficiaryAddressText.getText().toString() + "</BENADDRESS>" +
                "<BENBRANCH>" + beneficiaryBranchText.getText().toString() + "</BENBRANCH>" +
                "<BENCITY>" + beneficiaryCityText.getText().toString() + "</BENCITY>" +
                "<BENCOUNTRY>" + beneficiaryCountryText.getText().toString() + "</BENCOUNTRY>" +
                "<BENRNO>" + beneficiaryRnoText.getText().toString() + "</BENRNO>" +
                "<BENIFSCCODE>" + beneficiaryIfscText.getText().toString() + "</BENIFSCCODE>" +
                "<INTBICCODE>" + intermediaryBicText.getText().toString() + "</INTBICCODE>" +
                "<INTNAME>" + intermediaryNameText.getText().toString() + "</INTNAME>" +
                "<INTADDRESS>" + intermediaryAddressText.getText().toString() + "</INTADDRESS>" +
                "<INTACNO>" + intermediaryAccountText.getText().toString() + "</INTACNO>" +
                "<INTCITY>" + intermediaryCityText.getText().toString() + "</INTCITY>" +
                "<INTCOUNTRY>" + intermediaryCountryText.getText().toString() + "</INTCOUNTRY>" +
                "<BENACNO>" + beneficiaryAccountNoText.getText().toString() + "</BENACNO>" +
                "<BENACNAME>" + beneficiaryAccountNameText.getText().toString() + "</BENACNAME>" +
                "<BENACADDRESS>" + beneficiaryAccountAddressText.getText().toString() + "</BENACADDRESS>" +
                "<CHGDTL>" + chargeText.getText().toString() + "</CHGDTL>" +
                "<SENDERTORECINFO>" + senderToRecipientText.getText().toString() + "</SENDERTORECINFO>" +
                "<EMAILPIN>" + xorEncodeBase64(otpInput.getText().toString()) + "</EMAILPIN>" +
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
    }


    /**
     * Back from the detail panel returns to the list instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {

        if (detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds the views, dialogs and adapter, then starts the first list load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.swiftPassing);

        // Each findViewById result is cast to the widget type the rest of the class uses.
        listLayout = (LinearLayout) findViewById(ResourceIds.listLayout);
        detailLayout = (LinearLayout) findViewById(ResourceIds.detailLayout);

        debitAccountText = (TextView) findViewById(ResourceIds.debitAccount);
        accountNameText = (TextView) findViewById(ResourceIds.accountName);
        addressText = (TextView) findViewById(ResourceIds.address);
        mobileText = (TextView) findViewById(ResourceIds.mobile);
        emailText = (TextView) findViewById(ResourceIds.email);
        cityCountryText = (TextView) findViewById(ResourceIds.cityCountry);
        industryText = (TextView) findViewById(ResourceIds.industry);
        remittanceTypeText = (TextView) findViewById(ResourceIds.remittanceType);
        chequeNoText = (TextView) findViewById(ResourceIds.chequeNo);
        currencyText = (TextView) findViewById(ResourceIds.currency);
        amountText = (TextView) findViewById(ResourceIds.amount);
        buyingRateText = (TextView) findViewById(ResourceIds.buyingRate);
        sellingRateText = (TextView) findViewById(ResourceIds.sellingRate);
        marketRateText = (TextView) findViewById(ResourceIds.marketRate);
        partyDebitText = (TextView) findViewById(ResourceIds.partyDebit);
        beneficiaryBicText = (TextView) findViewById(ResourceIds.beneficiaryBic);
        beneficiaryNameText = (TextView) findViewById(ResourceIds.beneficiaryName);
        beneficiaryAddressText = (TextView) findViewById(ResourceIds.beneficiaryAddress);
        beneficiaryBranchText = (TextView) findViewById(ResourceIds.beneficiaryBranch);
        beneficiaryCityText = (TextView) findViewById(ResourceIds.beneficiaryCity);
        beneficiaryCountryText = (TextView) findViewById(ResourceIds.beneficiaryCountry);
        beneficiaryRnoText = (TextView) findViewById(ResourceIds.beneficiaryRno);
        intermediaryBicText = (TextView) findViewById(ResourceIds.intermediaryBic);
        intermediaryNameText = (TextView) findViewById(ResourceIds.intermediaryName);
        intermediaryAddressText = (TextView) findViewById(ResourceIds.intermediaryAddress);
        intermediaryAccountText = (TextView) findViewById(ResourceIds.intermediaryAccount);
        beneficiaryAccountNameText = (TextView) findViewById(ResourceIds.beneficiaryAccountName);
        beneficiaryAccountAddressText = (TextView) findViewById(ResourceIds.beneficiaryAccountAddress);
        chargeText = (TextView) findViewById(ResourceIds.charge);
        senderToRecipientText = (TextView) findViewById(ResourceIds.senderToRecipient);
        intermediaryCityText = (TextView) findViewById(ResourceIds.intermediaryCity);
        balanceText = (TextView) findViewById(ResourceIds.balance);
        beneficiaryIfscText = (TextView) findViewById(ResourceIds.beneficiaryIfsc);
        intermediaryCountryText = (TextView) findViewById(ResourceIds.intermediaryCountry);
        otpInput = (EditText) findViewById(ResourceIds.otpInput);
        submitButton = (Button) findViewById(ResourceIds.submitButton);
        beneficiaryAccountNoText = (TextView) findViewById(ResourceIds.beneficiaryAccountNo);

        // The menu icon opens the superclass exit dialog.
        ImageView menuImage = (ImageView) findViewById(ResourceIds.menuImage);
        menuImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(SwiftPassing.this);
            }
        });

        // The on-screen back icon closes the activity from the list panel, or from the detail
        // panel swaps back to the list.
        ImageView backImage = (ImageView) findViewById(ResourceIds.backImage);
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (listLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    detailLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Index 0 of both lists is a prompt entry with code "0", so loadForexMasterData can insert
        // server entries from index 1.
        industryNames.clear();
        industryCodes.clear();
        industryNames.add(0, getString(ResourceIds2.industryPrompt));
        industryCodes.add(0, "0");


        transferListView = (ListView) findViewById(ResourceIds.transferList);


        // Not cancelable, so a tap or back press cannot close it while a request is pending; only
        // the handlers dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // Its OK button only closes the dialog, leaving the current panel as it is.
        errorDialogBuilder = new AlertDialog.Builder(context);
        errorDialogBuilder.setTitle(ResourceIds2.dialogTitle);
        errorDialogBuilder.setPositiveButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();


            }


        });

        // Pressing OK after a successful approval hides the detail panel and reloads the list, so
        // the approved request drops out if the server no longer returns it.
        successDialogBuilder = new AlertDialog.Builder(SwiftPassing.this);
        successDialogBuilder.setTitle(ResourceIds2.dialogTitle);
        successDialogBuilder.setPositiveButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                detailLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                loadOttRequestList();

            }

        });


        // The adapter holds requestItems itself, so rebuilding that list and calling
        // notifyDataSetChanged updates the rows.
        listAdapter = new RequestListAdapter(context, requestItems);
        transferListView.setAdapter(listAdapter);
        // The adapter must exist before this call, because its handler calls notifyDataSetChanged.
        loadOttRequestList();


        // Tapping a row opens its detail, unless the current user entered that request.
        transferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

                // ENTRYBY came from an upper-cased response, so the comparison ignores case to
                // match userAlphaCode as stored.
                if (requestItems.get(position).get("ENTRYBY").equalsIgnoreCase(userAlphaCode)) {
                    errorDialogBuilder.setMessage("Same User Cannot Authorise Transfer Request");
                    errorDialogBuilder.show();
                } else {
                    listLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    // accountNumbers and requestNumbers are read at the tapped position, which
                    // matches requestItems after each list load.
                    debitAccountText.setText((CharSequence) accountNumbers.get(position));
                    selectedRequestNo = (String) requestNumbers.get(position);
                    // Starts the balance, OTT detail and OTP chain for this row.
                    loadAccountDetails((String) accountNumbers.get(position), selectedRequestNo);


                    // setOnClickListener replaces any listener from an earlier tap, so submit
                    // always acts on the row opened last.
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Submission needs only a non-empty OTP field; the otpId sent is
                            // whatever the OTP handler last stored.
                            if (TextUtils.isEmpty(otpInput.getText().toString())) {
                                errorDialogBuilder.setMessage("Please enter otp");
                                errorDialogBuilder.show();
                            } else {

                                // Sends the approval; its handlers show the result, and the
                                // success dialog returns to the reloaded list.
                                submitTransfer();

                            }
                        }
                    });



                }

            }

        });


    }

}
