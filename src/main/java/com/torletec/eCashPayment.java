/*
 * Runs the eCash payment screen, which pays from one of the customer's own accounts to a typed
 * recipient account. onCreate builds the dialogs and puts a placeholder at index 0 of every
 * parallel account list. It then wires the views and the preview and submit listeners, and finally
 * starts loadActiveAccounts. That method posts a checksummed XML request on a worker thread, keeps
 * accounts of base type 2, 3 or 4, and hands their spinner labels back to the UI thread through a
 * Handler. The two build methods turn the current selections and inputs into payment requests. The
 * listeners and SubmitHandler read the package-visible fields such as response, errorMessage and
 * accountNumbers.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;




public class eCashPayment extends BankActivity {
    static final String logTag = AirtelRegister.class.getSimpleName();
    private Context appContext = this;
    /**
     * progressDialog, response and errorMessage are shared with the worker thread and with the
     * listeners. response holds the last server reply in upper case.
     */
    ProgressDialog progressDialog;
    String response = null;
    String errorMessage = null;
    String request = "";
    private String unusedText = "";
    String requestDigest = "";
    /**
     * bankIdView and accountNameView are read by buildSubmitRequest, HTML-encoded, as the BKID and
     * ACNAME values.
     */
    TextView accountView, amountView, recipientView, particularsView, bankIdView, accountNameView, mobileView;
    FrameLayout confirmLayout, inputLayout;
    LinearLayout tpinLayout, emailPinLayout;
    EditText recipientAccountInput, amountInput, emailPinInput, particularsInput, tpinInput;
    Spinner accountSpinner;
    private ArrayList accountLabels = new ArrayList();
    private ArrayList accountCodes = new ArrayList();
    ArrayAdapter accountAdapter;
    String scrollId = "", bankAccount = "";
    private Button previewButton, submitButton;
    /**
     * Index-aligned with the spinner. Position 0 is the placeholder and position i maps to the
     * i-th kept account, which both build methods and SubmitHandler rely on.
     */
    ArrayList accountNumbers = new ArrayList();
    /**
     * Each of these lists gets one entry per kept account, at the same index as accountNumbers,
     * after a "0" placeholder at index 0.
     */
    private ArrayList
            emails = new ArrayList(),
            accountDisplayNames = new ArrayList(),
            baseTypes = new ArrayList(),
            currencyCodes = new ArrayList(),
            wallets = new ArrayList(),
            fvrCodes = new ArrayList(),
            accountNames = new ArrayList(),
            addresses = new ArrayList(),
            cities = new ArrayList(),
            countries = new ArrayList(),
            mobiles = new ArrayList();

    /**
     * Shows the progress dialog and returns at once. The network call runs on a new thread, and
     * its result reaches the UI only through the handler below.
     */
    private void loadActiveAccounts() {
        progressDialog.show();
        // Created on the calling UI thread, so handleMessage runs there. It appends the label list
        // only when msg.obj is set, and it shows errorMessage whenever that field is non-null.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                if (msg.obj != null) {
                    accountDisplayNames.addAll((List) msg.obj);
                    accountAdapter.notifyDataSetChanged();
                }
                if (errorMessage != null) {
                    new AlertDialog.Builder(appContext).setTitle(ResourceIds2.dialogTitle).setMessage(errorMessage)
                            .setNeutralButton(ResourceIds2.dismissButton, null).show();
                }
            }
        };
        Thread thread = new Thread() {
            public void run() {
                // The SHA-512 digest is computed over the bare request before appendChecksum runs,
                // so the checksum never covers itself.
                request = buildAccountListRequest();
                requestDigest = sha512Hash(request);
                request = appendChecksum(request, requestDigest);
                try {
                    HttpClient httpClient = createHttpClient();
                    HttpParams params = httpClient.getParams();
                    // Both the connect and the read timeout are 120000 ms, i.e. 120 seconds.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetActiveAcNoList");
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest",
                            request));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                            "UTF-8"));
                    HttpEntity entity = httpClient.execute(httpPost).getEntity();
                    if (entity != null) {
                        // Upper-casing the whole reply is why every tag lookup below uses
                        // upper-case names, and why parsed values such as account names come back
                        // in upper case.
                        response = EntityUtils.toString(entity).toUpperCase();
                        // An HTML page in place of the tagged reply is reported with the generic
                        // request-failed message, and no account labels are sent.
                        if (response.toUpperCase().startsWith("<!DOCTYPE") ||
                                response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(ResourceIds2.requestFailedMessage);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    Log.d(logTag, "get account no response received");
                    // Only result code "0" is read as success here; any other code shows the
                    // server's RESULTDESC.
                    if (parseTagValueChecked(response, "RESULTCODE").equals("0")) {
                        // Entries are numbered 1 through COUNT. A non-numeric COUNT makes parseInt
                        // throw, which lands in the catch below as a generic failure.
                        int count = Integer.parseInt(parseTagValueChecked(response, "COUNT"));
                        ArrayList newDisplayNames = new ArrayList();
                        for (int i = 1; i <= count; i++) {
                            // Example: COUNT 3 with BASETYPE1=1, BASETYPE2=3 and BASETYPE3=4 skips
                            // the first entry. Entries 2 and 3 then land at positions 1 and 2,
                            // after the placeholder.
                            if (parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("2") ||
                                    parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("3") ||
                                    parseTagValueChecked(response, "BASETYPE" + i).toString().equalsIgnoreCase("4")) {
                                // Appended so that skipped accounts leave no gaps in the lists
                                emails.add(parseTagValueChecked(response, "EMAIL" + i));
                                accountNumbers.add(parseTagValueChecked(response, "ACNO" + i));
                                // Spinner text has the form "<account number> - <account name>";
                                // these are added to the list the adapter shows on the UI thread.
                                newDisplayNames.add(parseTagValueChecked(response, "ACNO" + i)
                                        + " - " + parseTagValueChecked(response, "ACNAME" + i));
                                baseTypes.add(parseTagValueChecked(response, "BASETYPE" + i));
                                currencyCodes.add(parseTagValueChecked(response, "CURRENCYCODE" + i));
                                wallets.add(parseTagValueChecked(response, "WALLET" + i));
                                fvrCodes.add(parseTagValueChecked(response, "FVR" + i));
                                accountNames.add(parseTagValueChecked(response, "ACNAME" + i));
                                addresses.add(parseTagValueChecked(response, "ADDRESS" + i));
                                cities.add(parseTagValueChecked(response, "CITY" + i));
                                countries.add(parseTagValueChecked(response, "COUNTRY" + i));
                                mobiles.add(parseTagValueChecked(response, "MOBILE" + i));
                            }
                        }
                        // msg.obj is non-null even when no account qualifies, so the handler then
                        // calls notifyDataSetChanged with nothing added.
                        handler.obtainMessage(0, newDisplayNames).sendToTarget();
                    } else {
                        // The server's description becomes the dialog text, and the message
                        // carries no obj, so the spinner stays unchanged.
                        errorMessage = parseTagValueChecked(response, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(ResourceIds2.requestFailedMessage);
                    handler.sendEmptyMessage(0);
                }
            }
        };
        thread.start();
    }

    /**
     * A fresh random UUID is the unique request number on every call. userAlphaCode fills both the
     * USERIDLOG and USERALPHACODE tags.
     */
    private String buildAccountListRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE><ISFOREX>1</ISFOREX><UNIQUEREQNO>" +
                UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>312</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" +
                userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>" +
                requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Preview variant: PREVIEW 1, GENPIN 1 and TSCROLLID 0, with an empty EMAILPIN and
     * userAlphaCode in the TPIN tag. Typed amount, recipient and particulars are HTML-encoded, so
     * a value like "A&B" cannot break the XML. If the spinner is still at position 0, the
     * placeholder text is sent as DRACNO.
     */
    final String buildPreviewRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>EKASHPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>314</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><DRACNO>"
                + (String) accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO><CUSTID>" + customerId
                + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP><TPIN>" + userAlphaCode + "</TPIN><EMAILPIN></EMAILPIN><TRNDATE>"
                + trnDate + "</TRNDATE><ATTEMPTNO>0</ATTEMPTNO><AMOUNT>" + TextUtils.htmlEncode(amountInput.getText().toString())
                + "</AMOUNT><PREVIEW>1</PREVIEW><GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN><STATUS>0</STATUS><EMAILID>"
                + emailId
                + "</EMAILID><EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><TSCROLLID>0</TSCROLLID><SMSPWDREQ>1</SMSPWDREQ><RECACNO>"
                + TextUtils.htmlEncode(recipientAccountInput.getText().toString()) + "</RECACNO><PARTICULARS>" + TextUtils.htmlEncode(particularsInput.getText().toString())
                + "</PARTICULARS><BKID></BKID><BKNAME></BKNAME><ACNAME></ACNAME><CELLNO>" + cellNo + "</CELLNO>" + requestFooter
                + "</VSTLREQUEST>";
    }

    /**
     * Submit variant: PREVIEW 0 and GENPIN 0, with the typed TPIN and email PIN passed through
     * xorEncodeBase64. scrollId and bankAccount are sent as they stand; both start as empty
     * strings. BKID and ACNAME come from the confirmation text views.
     */
    final String buildSubmitRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>EKASHPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
                + "</UNIQUEREQNO><PROGID>314</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
                + userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><DRACNO>"
                + (String) accountNumbers.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO><CUSTID>" + customerId
                + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP><TPIN>" + xorEncodeBase64(tpinInput.getText().toString())
                + "</TPIN><EMAILPIN>" + xorEncodeBase64(emailPinInput.getText().toString()) + "</EMAILPIN><TRNDATE>" + trnDate
                + "</TRNDATE><ATTEMPTNO>0</ATTEMPTNO><AMOUNT>" + TextUtils.htmlEncode(amountInput.getText().toString())
                + "</AMOUNT><PREVIEW>0</PREVIEW><GENERATE>0</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN><STATUS>0</STATUS><EMAILID>"
                + emailId + "</EMAILID><EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><TSCROLLID>" + scrollId
                + "</TSCROLLID><SMSPWDREQ>1</SMSPWDREQ><RECACNO>" + TextUtils.htmlEncode(recipientAccountInput.getText().toString()) + "</RECACNO><PARTICULARS>"
                + TextUtils.htmlEncode(particularsInput.getText().toString()) + "</PARTICULARS><BKID>" + TextUtils.htmlEncode(bankIdView.getText().toString())
                + "</BKID><BKNAME></BKNAME><BKAC>" + bankAccount + "</BKAC><ACNAME>" + TextUtils.htmlEncode(accountNameView.getText().toString())
                + "</ACNAME><CELLNO>" + cellNo + "</CELLNO>" + requestFooter + "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this order is
        // reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.eCashPaymentLayout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialogIcon);
        progressDialog.setCancelable(false);
        // Its button only dismisses the dialog, leaving the screen open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.dismissButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Its button dismisses the dialog and also finishes the activity, returning to the
        // previous screen.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(ResourceIds2.dialogTitle);
        alertDialog.setNeutralButton(ResourceIds2.dismissButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Every list is cleared before its placeholder is added, so each holds exactly one index-0
        // entry and the fetched accounts start at index 1.
        accountLabels.clear();
        accountCodes.clear();
        accountLabels.add(0, getString(ResourceIds2.accountPlaceholder));
        accountCodes.add(0, "0");
        accountNumbers.clear();
        accountDisplayNames.clear();
        emails.clear();
        baseTypes.clear();
        currencyCodes.clear();
        wallets.clear();
        fvrCodes.clear();
        accountNames.clear();
        addresses.clear();
        cities.clear();
        countries.clear();
        mobiles.clear();
        accountNumbers.add(0, getString(ResourceIds2.accountPlaceholder));
        accountDisplayNames.add(0, getString(ResourceIds2.accountPlaceholder));
        emails.add(0, "0");
        baseTypes.add(0, "0");
        currencyCodes.add(0, "0");
        wallets.add(0, "0");
        fvrCodes.add(0, "0");
        accountNames.add(0, "0");
        addresses.add(0, "0");
        cities.add(0, "0");
        countries.add(0, "0");
        mobiles.add(0, "0");

        //Get view references
        accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinnerId);
        recipientAccountInput = (EditText) findViewById(ResourceIds.recipientAccountInputId);
        particularsInput = (EditText) findViewById(ResourceIds.particularsInputId);
        amountInput = (EditText) findViewById(ResourceIds.amountInputId);
        emailPinInput = (EditText) findViewById(ResourceIds.emailPinInputId);
        tpinInput = (EditText) findViewById(ResourceIds.tpinInputId);
        particularsView = (TextView) findViewById(ResourceIds.particularsViewId);
        accountView = (TextView) findViewById(ResourceIds.accountViewId);
        recipientView = (TextView) findViewById(ResourceIds.recipientViewId);
        bankIdView = (TextView) findViewById(ResourceIds.bankIdViewId);
        accountNameView = (TextView) findViewById(ResourceIds.accountNameViewId);
        mobileView = (TextView) findViewById(ResourceIds.mobileViewId);
        amountView = (TextView) findViewById(ResourceIds.amountViewId);
        particularsView = (TextView) findViewById(ResourceIds.particularsViewId);
        previewButton = (Button) findViewById(ResourceIds.previewButtonId);
        submitButton = (Button) findViewById(ResourceIds.submitButtonId);
        emailPinLayout = (LinearLayout) findViewById(ResourceIds.emailPinLayoutId);
        tpinLayout = (LinearLayout) findViewById(ResourceIds.tpinLayoutId);
        // The adapter wraps accountDisplayNames itself, so the handler's addAll followed by
        // notifyDataSetChanged is enough to refresh the spinner.
        accountAdapter = new ArrayAdapter(appContext, android.R.layout.simple_list_item_1, accountDisplayNames);
        accountSpinner.setAdapter(accountAdapter);
        confirmLayout = (FrameLayout) findViewById(ResourceIds.confirmLayoutId);
        inputLayout = (FrameLayout) findViewById(ResourceIds.inputLayoutId);

        //Add event listeners
        previewButton.setOnClickListener(new ECashPaymentPreviewClickListener(this,builder));
        submitButton.setOnClickListener(new ECashPaymentSubmitClickListener(this, builder, alertDialog));

        ((ImageView) findViewById(ResourceIds.backButtonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(ResourceIds.exitButtonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(eCashPayment.this);
            }
        });
        // Called last because it needs progressDialog and accountAdapter, both created above.
        loadActiveAccounts();
    }




}
