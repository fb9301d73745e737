/*
 * Fetches the customer's list of transfer requests of type 99 from the server and shows one row
 * per request. onCreate prepares the dialogs, binds the adapter to the requests list and calls
 * loadRequests once. loadRequests builds the XML request, attaches a checksum, posts it from a
 * worker thread and parses the reply there. The Handler, created on the UI thread before that
 * thread starts, dismisses the progress dialog, appends any parsed rows and shows resultDesc when
 * it is set.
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
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import common.LayoutIds;
import app.resources.RequestAdapter;
import app.resources.ResourceIds;
import common.StringIds;




public class ViewSWIFTTransfer extends BankActivity {

    private final static String logTag = ViewSWIFTTransfer.class.getSimpleName();

    private ListView listView;
    private ProgressDialog loadingDialog;
    /**
     * Backing list of the adapter; rows are only appended to it, on the UI thread.
     */
    private ArrayList requests = new ArrayList<HashMap<String, String>>();
    private String requestXml = "";
    private String requestSignature = "";
    Handler handler;
    RequestAdapter adapter;
    AlertDialog.Builder errorDialog;
    /**
     * resultDesc stays null on success, and any text put in it is shown as an error once loading
     * ends.
     */
    String responseXml = null, resultDesc = null;

    /**
     * USERIDLOG and CUSTID come from the inherited userAlphaCode and customerId, and each call
     * draws a new random UNIQUEREQNO.
     */
    private String buildRequestXml() {
        String randomId = UUID.randomUUID().toString();
        String request = "<VSTLREQUEST>"
                + "<REQUESTTYPE>GETOTTREQUESTLIST</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + randomId + "</UNIQUEREQNO>"
                + "<PROGID>78</PROGID>"
                + "<CHANNEL>MB</CHANNEL>"
                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
                + "<CUSTID>" + customerId + "</CUSTID>"
                + "<TYPE>99</TYPE>"
                + requestFooter
                + "</VSTLREQUEST>";

        return request;
    }

    /**
     * Rows are collected on the worker thread, then added to requests and the adapter notified
     * on the UI thread through the handler.
     */
    private void loadRequests() {
        loadingDialog.show();
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadingDialog.dismiss();
                if (msg.obj != null) {
                    requests.addAll((List) msg.obj);
                }
                adapter.notifyDataSetChanged();
                if (resultDesc != null) {
                    errorDialog.setMessage(resultDesc);
                    errorDialog.show();
                }
            }
        };
        new Thread() {
            public void run() {
                requestXml = buildRequestXml();
                // The signature is computed over the plain XML first, then appendChecksum combines
                // the two, and that result is what gets posted.
                requestSignature = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestSignature);
                try {
                    HttpClient httpClient = createHttpClient();
                    HttpParams params = httpClient.getParams();
                    // The connect timeout and the read timeout are both 120000 ms, two minutes.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetOTTRequestList");

                    List nameValuePairList = new ArrayList();
                    // The XML goes as a single UTF-8 form field named strRequest.
                    nameValuePairList.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));

                    HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

                    if (httpEntity != null) {
                        // The whole reply is upper-cased, so tag lookups below use upper-case
                        // names and every field value reaches the list in upper case.
                        responseXml = EntityUtils.toString(httpEntity).toUpperCase();

                        // an HTML page instead of the XML reply means a server error
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                                responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            resultDesc = getResources().getString(StringIds.requestFailed);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    Log.d(logTag, "get eft response: " + responseXml);

                    // RESULTCODE 0 means success; a COUNT that is not a number throws
                    // NumberFormatException and lands in the catch as a failed request.
                    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                        int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
                        int item = 1;
                        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

                        // The loop index starts at 0 but item starts at 1, so a count of 2 reads
                        // REQUESTNO1 and then REQUESTNO2.
                        for (int i = 0; i < count; ++i) {
                            HashMap<String, String> transfer = new HashMap<String, String>();
                            transfer.put("REQUESTNO", parseTagValueChecked(responseXml, "REQUESTNO" + item));
                            transfer.put("REQUESTDATE", parseTagValueChecked(responseXml, "REQUESTDATE" + item));
                            transfer.put("REFNO", parseTagValueChecked(responseXml, "REFNO" + item));
                            transfer.put("ACNO", parseTagValueChecked(responseXml, "ACNO" + item));
                            transfer.put("CURRENCY", parseTagValueChecked(responseXml, "CURRENCY" + item));
                            transfer.put("AMOUNT", parseTagValueChecked(responseXml, "AMOUNT" + item));
                            transfer.put("REQSTATUS", parseTagValueChecked(responseXml, "REQSTATUS" + item));
                            rows.add(transfer);
                            ++item;
                        }

                        // Rows reach the UI thread as the message object, so requests is never
                        // touched from this thread.
                        handler.sendMessage(handler.obtainMessage(0, rows));
                    } else {
                        // resultDesc is stored and shown in the error dialog on the UI
                        // thread.
                        resultDesc = parseTagValueChecked(responseXml, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultDesc = getResources().getString(StringIds.requestFailed);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.viewSwiftTransfer);

        // Not cancelable, so the user waits until the Handler dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(StringIds.loadingMessage));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);

        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle(StringIds.alertTitle);
        errorDialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                d.dismiss();
            }
        });

        requests.clear();
        listView = (ListView) findViewById(ResourceIds.requestList);
        adapter = new RequestAdapter(this, requests);
        listView.setAdapter(adapter);
        ImageView mainMenuButton = (ImageView) findViewById(ResourceIds.mainMenuButton);

        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the inherited exit dialog, while the back button only finishes this
                // screen.
                showExitDialog(ViewSWIFTTransfer.this);
            }
        });

        ImageView backButton = (ImageView) findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadRequests();
    }
}
