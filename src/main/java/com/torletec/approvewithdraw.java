/*
 * Fetches a list of pending member credit requests from a web service, shows each one as a block
 * of table rows with Approve and Reject buttons, and sends the chosen decision back. onCreate
 * builds and posts the list request on a worker thread. It checks the reply for an HTML error
 * page, the VSTLRESPONSE marker, an optional checksum and RESULTCODE, then signals a Handler that
 * draws the table or an error on the UI thread. Worker threads and handlers share results through
 * the fields errorMessage and responseText, so each handler reads whatever its thread last wrote.
 * Approve and Reject both call authoriseMemberCredit, differing only in the ALLOW value, and show
 * the outcome in a dialog whose OK button restarts the screen inside ListViewGroup6.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.ColorIds;
import app.resources.ViewIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;




/**
 * Runs as a child of an activity group: getParent() supplies the Context for the inflater, the
 * dialogs and the network check, and the back button casts it to ListViewGroup6.
 */
public class approvewithdraw extends BankActivity {
    /**
     * Shared by the initial list load and both decision actions. It is created in onCreate only
     * after the network check passes; the Approve and Reject buttons exist only on that same path.
     */
    ProgressDialog progressDialog;

    /**
     * Upper-cased body of the latest HTTP reply, written by worker threads. The list handler reads
     * it to build the table, and the button tags are copied out of it at that time.
     */
    String responseText = null;

    /**
     * For the list load, an empty string means success and the handler tests its length. For a
     * decision it carries the text shown in the result dialog, including the success message.
     */
    String errorMessage = null;

    /**
     * Holds the most recent outgoing request, first without and then with its checksum appended;
     * the list fetch and authoriseMemberCredit both overwrite it.
     */
    private String requestXml = "";
    private String checksum = "";
    String requestCode = null;

    /**
     * A fresh random UUID goes into UNIQUEREQNO, so two calls never produce the same request text.
     * requestFooter is placed just before the closing VSTLREQUEST tag.
     */
    private String buildListRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>GETLISTFORMEMBERCREDITAUTHORISATION</REQUESTTYPE><CUSTID>" + BankActivity.customerId + "</CUSTID><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                requestFooter + "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating through the parent's context makes the layout live inside the hosting group
        // rather than a standalone window.
        final LayoutInflater inflater = LayoutInflater.from(getParent());
        final View widgetView = inflater.inflate(LayoutIds.approveWithdrawLayout, null);
        setContentView(widgetView);

        // Starts from empty so the handler's length check reports success unless a later step sets
        // a message.
        errorMessage = "";

        requestCode = "2";
        ImageView _logoutButton = findViewById(ResourceIds.logoutButton);
        // Logout shows a toast, then a thread sleeps four times 50 ms (200 ms) before killing the
        // process. Because the kill is in finally, it still happens if the sleep is interrupted.
        _logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast = Toast.makeText(approvewithdraw.this, " Logging Out ... ", Toast.LENGTH_SHORT);
                toast.show();
                final Thread thread = new Thread() {
                    public void run() {
                        int wait = 0;

                        try {
                            while (wait < 200) {

                                sleep(50);
                                wait += 50;
                            }

                        } catch (InterruptedException e) {
                        } finally {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }


                    }
                };
                thread.start();
            }
        });
        ImageView _backButton = findViewById(ResourceIds.backButton);
        _backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delegates back navigation to the hosting group; the cast throws if the parent is
                // any other class.
                ListViewGroup6 activityGroup = (ListViewGroup6) getParent();
                activityGroup.onBackPressed();
            }
        });
        final TextView statusView = findViewById(ResourceIds.statusText);

        // Without a network, the error goes to the status text and onCreate returns before the
        // progress dialog, handler or request thread exist, so no table is built.
        if (!BankActivity.isNetworkAvailable(getParent())) {
            errorMessage = getResources().getString(ResourceIds2.msgHttpUnspecifiedError);
            statusView.setText(errorMessage);
            return;
        }

        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialogIcon);
        // Not cancelable, so the user cannot close it while a request runs; only a handler's
        // dismiss closes it.
        progressDialog.setCancelable(false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(ResourceIds2.dialogTitle);

        builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        progressDialog.show();
        // Created on the UI thread, so handleMessage runs there and may touch views. The worker
        // thread only sends an empty message 0, and all data travels through the fields.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                TableLayout mainTabLayout = findViewById(ResourceIds.tableLayout);

                // The table is emptied before either outcome, so a redraw never stacks on top of
                // older rows.
                mainTabLayout.removeAllViews();
                if (errorMessage.length() > 0) {
                    statusView.setText(errorMessage);
                } else {

                    int i;
                    int idPostfix = 1;
                    int count = 0;


                    // One params object is shared by every value TextView and button; weight 1
                    // lets each take the width left after its label.
                    LayoutParams aLayoutParams = new LayoutParams();
                    aLayoutParams.weight = 1.0f;
                    aLayoutParams.width = LayoutParams.WRAP_CONTENT;
                    String tagName = "COUNT";
                    // COUNT gives the number of records to draw. A non-numeric value makes
                    // parseInt throw inside the handler, and a value of 0 leaves the table empty.
                    count = Integer.parseInt(BankActivity.parseTagValueChecked(responseText, tagName.toUpperCase()));
                    // Each record i adds six rows with alternating backgrounds: record number,
                    // credit account, group code, name, amount, and a row with the two buttons.
                    // Values come from tags suffixed with i, so for i = 2 the code reads AUTO2,
                    // CREDITACNO2, GROUPCODE2, NAME2 and AMOUNT2.
                    for (i = 1; i <= count; i++) {
                        TableRow tr;
                        TextView tv;
                        tr = new TableRow(approvewithdraw.this);
                        // View ids come from i times a per-row multiplier: the row takes the
                        // product, its label +1 and its value +2. For example, i = 3 gives 300,
                        // 301 and 302.
                        idPostfix = i * 100;
                        tr.setId(1 * idPostfix);
                        tr.setPadding(3, 3, 3, 3);
                        tr.setBackgroundColor(Color.parseColor("#ccecff"));
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 1);
                        // Label text is a string resource id; the value cell beside it is filled
                        // from the response.
                        tv.setText(ResourceIds2.labelRecNo);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#065480"));
                        tv.setPadding(0, 0, 5, 0);
                        tr.addView(tv);
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 2);
                        tagName = "AUTO" + String.valueOf(i);
                        tv.setText(BankActivity.parseTagValueChecked(responseText, tagName));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#242424"));
                        //// To take remaining space
                        tv.setLayoutParams(aLayoutParams);
                        tr.addView(tv);
                        mainTabLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


                        tr = new TableRow(approvewithdraw.this);
                        // Second row multiplier is 1000, so for i = 2 the ids are 2000, 2001 and
                        // 2002.
                        idPostfix = i * 1000;
                        tr.setId(1 * idPostfix);
                        tr.setPadding(3, 3, 3, 3);
                        tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 1);
                        tv.setText(ResourceIds2.labelCreditAccount);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#065480"));
                        tv.setPadding(0, 0, 5, 0);
                        tr.addView(tv);
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 2);
                        tagName = "CREDITACNO" + String.valueOf(i);
                        tv.setText(BankActivity.parseTagValueChecked(responseText, tagName));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#242424"));
                        //// To take remaining space
                        tv.setLayoutParams(aLayoutParams);
                        tr.addView(tv);
                        mainTabLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


                        tr = new TableRow(approvewithdraw.this);
                        // Third row multiplier is 10000, so for i = 1 the ids are 10000, 10001 and
                        // 10002.
                        idPostfix = i * 10000;
                        tr.setId(1 * idPostfix);
                        tr.setPadding(3, 3, 3, 3);
                        tr.setBackgroundColor(Color.parseColor("#ccecff"));
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 1);
                        tv.setText(ResourceIds2.labelGroupCode);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#065480"));
                        tv.setPadding(0, 0, 5, 0);
                        tr.addView(tv);
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 2);
                        tagName = "GROUPCODE" + String.valueOf(i);
                        tv.setText(BankActivity.parseTagValueChecked(responseText, tagName));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#242424"));
                        //// To take remaining space
                        tv.setLayoutParams(aLayoutParams);
                        tr.addView(tv);
                        mainTabLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


                        tr = new TableRow(approvewithdraw.this);
                        // Fourth row multiplier is 100000, so for i = 1 the ids are 100000, 100001
                        // and 100002.
                        idPostfix = i * 100000;
                        tr.setId(1 * idPostfix);
                        tr.setPadding(3, 3, 3, 3);
                        tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 1);
                        tv.setText(ResourceIds2.labelName);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#065480"));
                        tv.setPadding(0, 0, 5, 0);
                        tr.addView(tv);
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 2);
                        tagName = "NAME" + String.valueOf(i);
                        tv.setText(BankActivity.parseTagValueChecked(responseText, tagName));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#242424"));
                        //// To take remaining space
                        tv.setLayoutParams(aLayoutParams);
                        tr.addView(tv);
                        mainTabLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                        tr = new TableRow(approvewithdraw.this);
                        // The amount row uses 16000 for the row and label, but its value cell on
                        // the next TextView takes i * 10600 + 2, so for i = 1 the row is 16000,
                        // the label 16001 and the value 10602.
                        idPostfix = i * 16000;
                        tr.setId(1 * idPostfix);
                        tr.setPadding(3, 3, 3, 3);
                        tr.setBackgroundColor(Color.parseColor("#ccecff"));
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(idPostfix + 1);
                        tv.setText(ResourceIds2.labelAmount);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#065480"));
                        tv.setPadding(0, 0, 5, 0);
                        tr.addView(tv);
                        tv = new TextView(approvewithdraw.this);
                        tv.setId(i * 10600 + 2);
                        tagName = "AMOUNT" + String.valueOf(i);
                        tv.setText(BankActivity.parseTagValueChecked(responseText, tagName));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTextColor(Color.parseColor("#242424"));
                        //// To take remaining space
                        tv.setLayoutParams(aLayoutParams);
                        tr.addView(tv);
                        mainTabLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


                        tr = new TableRow(approvewithdraw.this);
                        // Button row multiplier is 120000: Approve takes +1 and Reject +2, so for
                        // i = 2 the ids are 240000, 240001 and 240002.
                        idPostfix = i * 120000;
                        tr.setId(1 * idPostfix);
                        tr.setPadding(3, 3, 3, 3);
                        tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                        Button b = new Button(approvewithdraw.this);
                        b.setId(idPostfix + 1);
                        b.setText(ResourceIds2.approveButton);
                        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        b.setTextColor(Color.WHITE);
                        b.setPadding(0, 0, 5, 0);
                        b.setBackgroundColor(getResources().getColor(ColorIds.buttonColor));
                        b.setLayoutParams(aLayoutParams);
                        tagName = "AUTO" + String.valueOf(i);
                        // The button's tag carries the AUTOi value. onApproveClick reads it back
                        // through getTag and sends it as RECNO, so the button alone identifies its
                        // record.
                        b.setTag(BankActivity.parseTagValueChecked(responseText, tagName));
                        b.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (false) {
                                        throw (ClientProtocolException) null;
                                    }
                                    // Any exception from the decision call is printed and the
                                    // screen stays as it is.
                                    onApproveClick(v);

                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        tr.addView(b);

                        b = new Button(approvewithdraw.this);
                        b.setId(idPostfix + 2);
                        b.setText(ResourceIds2.rejectButton);
                        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        b.setTextColor(Color.WHITE);
                        b.setPadding(0, 0, 5, 0);
                        tagName = "AUTO" + String.valueOf(i);
                        // Reject carries the same AUTOi tag as Approve in its row, so both act on
                        // the same record.
                        b.setTag(BankActivity.parseTagValueChecked(responseText, tagName));
                        b.setBackgroundColor(getResources().getColor(ColorIds.buttonColor));
                        b.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (false) {
                                        throw (ClientProtocolException) null;
                                    }
                                    onRejectClick(v);
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        b.setLayoutParams(aLayoutParams);
                        tr.addView(b);
                        mainTabLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    // Cleared after a successful build, even when COUNT is 0.
                    statusView.setText("");
                }


            }
        };

        // Network I/O runs off the UI thread; every exit path sends one message so the progress
        // dialog is always dismissed.
        Thread thread = new Thread() {
            public void run() {
                try {
                    requestXml = buildListRequest();
                    // The hash is taken over the request before the checksum is added, and only
                    // then appended; doing it in the other order would hash a different text.
                    checksum = BankActivity.sha512Hash(requestXml);
                    requestXml = BankActivity.appendChecksum(requestXml, checksum);

                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = BankActivity.createHttpClient();
                    HttpParams httpParameters = httpclient.getParams();

                    // Timeouts in milliseconds
                    int timeoutConnection = 120000;
                    // Both the connect and the read timeouts are 120000 ms, that is, two minutes
                    // each.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                    int timeoutSocket = 120000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    String urlStr = "https://apps.bank.example/MWWS/USSDService.asmx/GetListForMemberCreditAuthorisation";
                    HttpEntityEnclosingRequestBase httppost = new HttpPost(urlStr);
                    // Add your data
                    List nameValuePairs = new ArrayList<>();
                    // The whole XML request travels as a single form field named strRequest,
                    // URL-encoded as UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Execute HTTP Post Request
                    HttpEntity httpEntity = httpclient.execute(httppost).getEntity();
                    if (httpEntity != null) {
                        responseText = EntityUtils.toString(httpEntity);
                        // The body is upper-cased once, so every later tag name and entity lookup
                        // must be written in upper case, such as RESULTCODE or &LT;.
                        responseText = responseText.toUpperCase();
                        System.out.println("ACC SM RESP LENGTH " + responseText.length());
                        // An HTML reply is classified by its prefix: "<!DOCTYPE" gives the
                        // page-error message, "<HTML><HEAD><TITLE>ERROR" gives the server-error
                        // message.
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            if (responseText.toUpperCase().startsWith("<!DOCTYPE"))
                                errorMessage = getResources().getString(ResourceIds2.msgServerPageError);
                            else
                                errorMessage = getResources().getString(ResourceIds2.msgServerError);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // The test "<= 0" treats the marker as missing when it is absent (-1) and also
                    // when it is the very first character, so the body must carry something before
                    // it.
                    if (responseText.indexOf("VSTLRESPONSE") <= 0) {
                        errorMessage = getResources().getString(ResourceIds2.msgInvalidResponse);
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    String actualResponse = responseText;
                    // Entities are unescaped in their upper-case form because the body was
                    // upper-cased. &AMP; is replaced last, so "&AMP;LT;" becomes "&LT;" rather
                    // than "<".
                    actualResponse = BankActivity.replaceText(actualResponse, "&LT;", "<");
                    actualResponse = BankActivity.replaceText(actualResponse, "&GT;", ">");
                    actualResponse = BankActivity.replaceText(actualResponse, "&AMP;", "&");

                    String responseChecksum = "";
                    String computedChecksum = "";
                    String actualVstlResponse = BankActivity.extractXmlTag(actualResponse, "VSTLRESPONSE");
                    // The digest is recomputed over the extracted VSTLRESPONSE content wrapped
                    // back in its tags. It is compared only when a VSTLCHECKSUM tag is present,
                    // after trimming and ignoring case.
                    computedChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + actualVstlResponse + "</VSTLRESPONSE>");
                    if (responseText.indexOf("VSTLCHECKSUM") > 0) {
                        responseChecksum = BankActivity.extractXmlTag(actualResponse, "VSTLCHECKSUM");
                        if (!responseChecksum.trim().equalsIgnoreCase(computedChecksum)) {
                            errorMessage = getResources().getString(ResourceIds2.msgInvalidResponse);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    String resultCode = BankActivity.parseTagValueChecked(responseText, "RESULTCODE");
                    // RESULTCODE "0" leaves errorMessage empty so the handler builds the table;
                    // any other code shows the fixed no-pending text instead.
                    if (resultCode.equals("0")) {
                        errorMessage = "";
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        errorMessage = "NO PENDING REQUEST FOUND";
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.msgRequestFailed);
                    handler.sendEmptyMessage(0);
                }
            }
        };

        thread.start();
    }


    /**
     * The View is cast to TextView, which a Button satisfies, and its tag gives the record number.
     * The decision then runs on a worker thread with ALLOW set to 9.
     */
    public void onRejectClick(View theTextView) {
        TextView view = (TextView) theTextView;
        final String recNo = view.getTag().toString();
        progressDialog.show();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();

                // Whatever the outcome, the dialog shows errorMessage. Its OK button finishes this
                // activity and starts a fresh one in ListViewGroup6, so the list is fetched again
                // in onCreate.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setTitle(ResourceIds2.dialogTitle);
                builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        startActivity(MainActivity.inGroup(approvewithdraw.this, ListViewGroup6.class, getIntent()));
                    }
                });
                builder.setMessage(errorMessage);
                builder.show();
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {
                    // "9" is the ALLOW value sent for a rejection; approval sends "0".
                    authoriseMemberCredit(recNo, "9");
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.msgRequestFailed);
                } finally {
                    // Sent from finally, so the progress dialog closes and the result dialog
                    // appears even when authoriseMemberCredit throws.
                    handler.sendEmptyMessage(0);
                }
            }
        };

        thread.start();
    }

    /**
     * Runs on a worker thread and reports only through errorMessage, which the caller's handler
     * then shows. An IOException from the HTTP call propagates to the caller's catch block.
     */
    private void authoriseMemberCredit(String recNo, String action) throws IOException {
        // Reset first, so a message from an earlier call is never shown for this one.
        errorMessage = "";
        // RECNO is the record number taken from the button tag, and ALLOW carries the decision
        // code chosen by the caller.
        requestXml = "<VSTLREQUEST><REQUESTTYPE>AUTHORISEMEMBERCREDITREQUEST</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<CUSTID>" + BankActivity.customerId + "</CUSTID>" +
                "<RECNO>" + recNo + "</RECNO>" +
                "<ALLOW>" + action + "</ALLOW>" +
                requestFooter + "</VSTLREQUEST>";
        // Same order as the list request: hash the plain request, then append the checksum.
        checksum = BankActivity.sha512Hash(requestXml);

        requestXml = BankActivity.appendChecksum(requestXml, checksum);

        lastResponse = "";

        // Create a new HttpClient and Post Header
        HttpClient httpclient = BankActivity.createHttpClient();
        HttpParams httpParameters = httpclient.getParams();

        // Timeouts in milliseconds
        int timeoutConnection = 120000;
        // Same two-minute connect and read timeouts as the list request.
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        int timeoutSocket = 120000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        String urlStr = "https://apps.bank.example/MWWS/USSDService.asmx/AuthoriseMemberCreditRequest";
        HttpEntityEnclosingRequestBase httppost = new HttpPost(urlStr);

        // Add your data
        List nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        // Execute HTTP Post Request
        HttpEntity httpEntity = httpclient.execute(httppost).getEntity();
        if (httpEntity != null) {
            responseText = EntityUtils.toString(httpEntity);
            responseText = responseText.toUpperCase();
            // An HTML error page ends the call with its message set; the caller's finally still
            // posts the dialog.
            if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                if (responseText.toUpperCase().startsWith("<!DOCTYPE"))
                    errorMessage = getResources().getString(ResourceIds2.msgServerPageError);
                else
                    errorMessage = getResources().getString(ResourceIds2.msgServerError);
                return;
            }
        }

        // Same marker test as the list fetch: absent or at index 0 counts as an invalid response.
        if (responseText.indexOf("VSTLRESPONSE") <= 0) {
            errorMessage = getResources().getString(ResourceIds2.msgInvalidResponse);
            return;
        }

        String resultCode = BankActivity.parseTagValueChecked(responseText, "RESULTCODE");
        // On success the dialog shows the generic processed message; otherwise it shows the
        // server's RESULTDESC text as given, already upper-cased.
        if (resultCode.equals("0")) {
            errorMessage = getResources().getString(ResourceIds2.msgRequestProcessed);
        } else {
            String resultDesc = BankActivity.parseTagValueChecked(responseText, "RESULTDESC");
            errorMessage = resultDesc;
        }
    }

    /**
     * Mirrors onRejectClick, but sends ALLOW "0" for the record named by the button's tag.
     */
    public void onApproveClick(View theTextView) {
        TextView view = (TextView) theTextView;
        final String recNo = view.getTag().toString();
        progressDialog.show();

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();

                final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                builder.setTitle(ResourceIds2.dialogTitle);
                builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        startActivity(MainActivity.inGroup(approvewithdraw.this, ListViewGroup6.class, getIntent()));
                    }
                });
                builder.setMessage(errorMessage);
                builder.show();
            }
        };

        Thread thread = new Thread() {
            public void run() {
                try {
                    // "0" is the ALLOW value sent for an approval.
                    authoriseMemberCredit(recNo, "0");
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.msgRequestFailed);
                } finally {
                    handler.sendEmptyMessage(0);
                }
            }
        };

        thread.start();
    }

    /**
     * The lifecycle overrides only forward to the superclass. No state is saved, so a recreated
     * screen fetches the list again in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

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
    protected void onDestroy() {
        super.onDestroy();

    }

}
