/*
 * Lets the user pick an account and a card type and submit a card request to a remote service. On
 * creation it fills the account spinner, wires the card type spinner to four parallel lists that
 * keep a placeholder at index 0, and calls loadCardTypes. That method posts a request from a
 * background thread and fills those lists from the uppercased reply, then dismisses the progress
 * dialog and refreshes the adapter through a handler. Submission is handed to SubmitListener,
 * which reads cardTypeSpinner and progressDialog directly from this activity.
 */
package com.torletec;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import res.ViewIds;

public class atmcardrequest extends BankActivity {

    String requestXml = "";
    String checksum = "";
    String responseXml = null;
    String message = null;
    String lastStatus = null;
    ProgressDialog progressDialog;
    Spinner cardTypeSpinner;
    /**
     * cardTypeDescriptions, cardLimits, expiryMonths and cardCodes are parallel: index i in each
     * describes the same card type, and index i is also the card type spinner position, so index 0
     * is the placeholder.
     */
    ArrayList cardTypeDescriptions = new ArrayList();
    ArrayList cardLimits = new ArrayList();
    ArrayList expiryMonths = new ArrayList();
    ArrayList cardCodes = new ArrayList();
    ArrayAdapter cardTypeAdapter;
    private TextView limitText;
    private TextView monthsText;
    ArrayAdapter spinnerAdapter;

    /**
     * The branch code is characters 1 to 3 of the account number, so 0123456789 gives 123, and the
     * number needs at least four characters or substring throws. The card code is taken at the
     * card type spinner's position, which relies on cardCodes staying aligned with the adapter
     * list. A fresh random UUID gives each request its own number.
     */
    final String buildRequest(String accountNumber) {
        return "<VSTLREQUEST><REQUESTTYPE>ATMCARDREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>59</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>" + "MB" + "</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode + "</USERIDLOG><USERALPHACODE>" +
                userAlphaCode + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID><TRNDATE>" + trnDate + "</TRNDATE><BRANCHCODE>" + accountNumber.substring(1, 4) + "</BRANCHCODE><ACNO>" + accountNumber + "</ACNO><CARDTYPE>" + (String) cardCodes.get(cardTypeSpinner.getSelectedItemPosition()) + "</CARDTYPE>" + requestFooter +  "</VSTLREQUEST>";
    }

    /**
     * Resets the lists to only their placeholders, then fetches the card types on a worker thread
     * so the network call stays off the UI thread.
     */
    private void loadCardTypes() {
        cardTypeDescriptions.clear();
        cardCodes.clear();
        cardLimits.clear();
        expiryMonths.clear();

        cardTypeDescriptions.add(0, "Select");
        cardCodes.add(0, "Select");
        cardLimits.add(0, "Select");
        expiryMonths.add(0, "Select");

        // Created on the thread running onCreate, so handleMessage runs on the UI thread, where
        // dismissing the dialog and notifying the adapter are allowed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                cardTypeAdapter.notifyDataSetChanged();
            }
        };

        // The dialog is not cancelable, so it blocks input until the handler dismisses it.
        progressDialog.show();

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    requestXml = "<VSTLREQUEST><REQUESTTYPE>CARDTYPES</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>59</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><CUSTID>" + customerId + "</CUSTID><VALID>1</VALID>" + requestFooter + "</VSTLREQUEST>";
                    // The request text is hashed and the result attached to it through
                    // appendChecksum before it is sent.
                    checksum = sha512Hash(requestXml);
                    requestXml = appendChecksum(requestXml, checksum);

                    HttpClient httpClient = createHttpClient();

                    // Create request to server and get response
                    HttpParams params = httpClient.getParams();
                    // Connect and read timeouts are both 120000 ms, two minutes each.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);

                    HttpPost httpPost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/GetCardTypeList");
                    // The whole XML travels as one form field named strRequest, URL-encoded as
                    // UTF-8.
                    BasicNameValuePair nameValuePair1 = new BasicNameValuePair("strRequest", requestXml);
                    List list = new ArrayList();
                    list.add(nameValuePair1);

                    UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(list, "UTF-8");

                    httpPost.setEntity(urlEncodedFormEntity);

                    HttpResponse response = httpClient.execute(httpPost);

                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        // The reply is uppercased here, so every tag lookup below uses uppercase
                        // names and parsed values come back uppercased.
                        responseXml = EntityUtils.toString(entity).toUpperCase();

                        // Replies that start like an HTML page or error page count as failure: the
                        // dialog is dismissed and nothing is parsed.
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            handler.sendEmptyMessage(0);
                            return;
                        } else
                            handler.sendEmptyMessage(0);
                    }

                    // The reply must contain VSTLRESPONSE at an index above 0; a match at index 0
                    // is turned away just like no match at all.
                    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    // Index 0 now shows the localized prompt, while cardCodes keeps its
                    // placeholder at index 0.
                    cardTypeDescriptions.set(0, getResources().getString(ResourceIds2.cardTypeSelectPrompt));

                    String strResultCode = parseTagValueChecked(responseXml, "RESULTCODE");
                    // Only a result code of 0 fills the lists; any other code leaves just the
                    // placeholder.
                    if (strResultCode.equals("0")) {
                        int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));

                        // Numbered tags run from 1 to COUNT; with COUNT 2 the loop reads DESCR1,
                        // CODE1, LMTAMT1 and EXPMNT1, then the same with 2, inserting each at the
                        // index of its number so all four lists stay aligned with spinner
                        // positions. A non-numeric COUNT throws and lands in the catch.
                        for (int i = 1; i <= count; i++) {
                            cardTypeDescriptions.add(i, parseTagValueChecked(responseXml, "DESCR" + i));
                            cardCodes.add(i, parseTagValueChecked(responseXml, "CODE" + i));
                            cardLimits.add(i, parseTagValueChecked(responseXml, "LMTAMT" + i));
                            expiryMonths.add(i, parseTagValueChecked(responseXml, "EXPMNT" + i));
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the localized failure text is stored in message and the
                    // handler still runs, so the dialog closes.
                    message = getResources().getString(ResourceIds2.requestFailedMessage);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        t.start();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, so the window is set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // programmatically inflate the layout
        LayoutInflater inflater = LayoutInflater.from(this);

        View contentView = inflater.inflate(LayoutIds.layoutMain, null);

        setContentView(contentView);

        Spinner spinner = (Spinner) findViewById(ResourceIds.branchSpinnerId);
        // The account spinner lists operativeAccounts, and SubmitListener reads its selected item.
        spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setClickable(true);
        spinner.requestFocus(0);

        monthsText = (TextView) findViewById(ResourceIds.monthsLabelId);
        limitText = (TextView) findViewById(ResourceIds.limitLabelId);


        // Placeholders are seeded before the adapter is attached so position 0 exists from the
        // start.
        cardTypeDescriptions.clear();
        cardLimits.clear();
        expiryMonths.clear();
        cardCodes.clear();

        cardTypeDescriptions.add(0, "Select");
        cardCodes.add(0, "Select");
        cardLimits.add(0, "Select");
        expiryMonths.add(0, "Select");

        cardTypeSpinner = (Spinner) findViewById(ResourceIds.cardTypeSpinnerId);
        cardTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cardTypeDescriptions);
        cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardTypeSpinner.setAdapter(cardTypeAdapter);
        cardTypeSpinner.setClickable(true);
        cardTypeSpinner.requestFocus(0);

        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and clears both labels; a real type shows its
                // limit and its month count, so 12 shows as 12 Months.
                if (position > 0) {
                    limitText.setText((String) cardLimits.get(position));
                    String months = (String) expiryMonths.get(position);
                    monthsText.setText(months + " Months");
                }
                else {
                    limitText.setText("");
                    monthsText.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        lastStatus = "";

        final TextView statusText = (TextView) findViewById(ResourceIds.statusTextId);

        //progress dialog
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        this.progressDialog.setTitle(ResourceIds2.appTitle);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setIcon(ViewIds.dialogIcon);
        this.progressDialog.setCancelable(false);

        // Must come after the progress dialog setup, since loadCardTypes shows that dialog at
        // once.
        loadCardTypes();

        // Set up the BACK image as the return link
        ImageView backButton = (ImageView) findViewById(ResourceIds.backButtonId);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });

        // Set up the CLOSE image as the return link
        ImageView closeButton = (ImageView) findViewById(ResourceIds.closeButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // One builder serves every validation message; SubmitListener sets the message before each
        // show, and the OK button only dismisses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds2.appTitle);
        builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int which) {
                alertDialog.dismiss();
            }
        });


        // This will just perform the request, and update the status text when a response is received.
        Button submitButton = (Button) findViewById(ResourceIds.submitButtonId);
        // The listener gets the account spinner, builder and status text; the card type spinner
        // and progress dialog it reads from this activity.
        submitButton.setOnClickListener(new SubmitListener(this, spinner, builder, statusText));
    }

    /**
     * These lifecycle overrides only call through to the superclass.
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

    /**
     * Back has the same effect as close: both end the activity.
     */
    void goBack() {
        finish();
    }
}

