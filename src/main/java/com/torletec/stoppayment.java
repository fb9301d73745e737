/*
 * Builds the stop-payment screen. The account spinner lists BankActivity's groupAccounts, and
 * submit goes to StopPaymentClickListener, which checks the form and runs StopPaymentThread and
 * StopPaymentHandler. Those classes use this activity's fields as shared state: requestXml,
 * encodedRequest and response for the exchange, and message for the text shown when it ends.
 * Unlike the withdrawal screen, it runs as its own full-screen window, and back simply finishes
 * it.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

/**
 * Implementation class for stop payment screen
 */



public class stoppayment extends BankActivity {

    ProgressDialog progressDialog;
    ArrayAdapter adapter;

    String requestXml;
    String encodedRequest;
    /**
     * This starts null and holds the upper-cased reply once StopPaymentThread receives a body.
     */
    String response;
    /**
     * Cleared in onCreate, then written by StopPaymentThread before each message it sends to the
     * handler.
     */
    String message;

    public stoppayment() {
        requestXml = "";
        encodedRequest = "";
        response = null;
        message = null;
    }

    // Escapes XML special characters in user-entered values
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand must be replaced first, or the '&' of each new &lt; and &gt; would be escaped
        // again. For example, x&< becomes x&amp;&lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Only the cheque number and the reason are escaped, while accountNo is the spinner text as
     * passed in. A new random UUID per call gives each submit its own UNIQUEREQNO. CHEQUEAMOUNT
     * and NOOFPAGES are fixed literals, and requestFooter from BankActivity sits before the
     * closing tag.
     */
    final String buildStopPaymentXml(String accountNo, String chequeNo, String stopReason) {

        String requestXml;
        requestXml = "<VSTLREQUEST><REQUESTTYPE>STOPPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                "</UNIQUEREQNO>" + "<PROGID>" + "1" + "</PROGID><CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" +
                "<ACNO>" + accountNo + "</ACNO>" +
                "<chequenumber>" + escapeXml(chequeNo) + "</chequenumber>" +
                "<CHEQUEAMOUNT>0</CHEQUEAMOUNT><REASON>" + escapeXml(stopReason) + "</REASON>" +
                "<NOOFPAGES>1</NOOFPAGES>" + requestFooter + "</VSTLREQUEST>";

        return requestXml;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater factory = LayoutInflater.from(this);
        setContentView(factory.inflate(LayoutIds.stopPaymentLayout, null));

        final EditText chequeNumberField = (EditText) findViewById(ResourceIds.chequeNumberField);
        final EditText reasonField = (EditText) findViewById(ResourceIds.reasonField);
        final TextView messageView = (TextView) findViewById(ResourceIds.messageView);

        final Spinner accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
        // groupAccounts is used as the adapter's list directly. The click listener treats an entry
        // equal to the select prompt as no account chosen.
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, groupAccounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);

        ImageView img1 = (ImageView)findViewById(ResourceIds.logoutButton);
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout is handed to BankActivity.showExitDialog with this activity as the
                // context.
                showExitDialog(stoppayment.this);
            }
        });

        ImageView img2 = (ImageView)findViewById(ResourceIds.backButton);
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back only finishes this activity, returning to whatever started it.
                finish();
            }
        });


        message ="";
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWaitMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.appIcon);
        // The dialog cannot be cancelled, so it stays up until StopPaymentHandler dismisses it.
        progressDialog.setCancelable(false);

        // One builder serves every validation alert. The click listener sets its message before
        // each show.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.okButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        Button captureButton = (Button) findViewById(ResourceIds.submitButton);
        captureButton.setOnClickListener(
                new StopPaymentClickListener(this, accountSpinner, builder, chequeNumberField, reasonField, messageView)
        );


    }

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
