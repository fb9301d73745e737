/*
 * Shows the balance query screen: the user picks one of the inherited group accounts, submits, and
 * sees the details a background request brings back. onCreate inflates the layout, fills the
 * spinner and looks up every display widget. It also prepares a non-cancelable progress dialog and
 * a reusable message builder, then hands all of them to a BalanceClickListener on the submit
 * button. The package-private string fields are the exchange area: BalanceFetchThread writes the
 * request, response and parsed values into them through the listener's reference to this activity.
 * A mini statement button, shown only when defaultFlag is "1", opens newministmt for the selected
 * account.
 */
package com.torletec;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class balquery extends BankActivity {
    /**
     * Result fields start as null here, and onCreate replaces them with empty strings;
     * errorMessage and responseXml stay null until a request sets them.
     */
    public balquery() {
        super();
        this.requestXml = "";
        this.requestSignature = "";
        this.responseXml = null;
        this.errorMessage = null;
        this.accountNumber = null;
        this.accountName = null;
        this.glName = null;
        this.accountStatus = null;
        this.currencyCode = null;
        this.clearBalance = null;
        this.balance = null;
        this.limitAmount = null;
        this.drawingPower = null;
        this.availableBalance = null;
        this.baseType = null;
        this.oldAccountNo = null;
    }

    /**
     * requestXml and requestSignature hold the last outgoing request, and responseXml holds the
     * upper-cased body of the last response.
     */
    String requestXml;
    String requestSignature;
    String responseXml;
    String errorMessage;
    String accountNumber;
    String accountName;
    String glName;
    String accountStatus;
    String currencyCode;
    /**
     * clearBalance and balance are written by the fetch thread with grouping and two decimals;
     * limitAmount, drawingPower and availableBalance hold raw tag text.
     */
    String clearBalance;
    String balance;
    String limitAmount;
    String drawingPower;
    String availableBalance;
    /**
     * baseType is compared as text against "4", "5" and "6" to decide which result fields get
     * filled.
     */
    String baseType;
    ArrayAdapter spinnerAdapter;
    ProgressDialog progressDialog;
    String oldAccountNo;

    /**
     * Builds a fresh request on each call. A new random UUID goes into UNIQUEREQNO, and accountNo,
     * the inherited customerId and requestFooter are spliced in as they are; for example,
     * accountNo 123 yields <ACNO>123</ACNO>.
     */
    final String buildBalanceRequest(String accountNo) {
        return "<VSTLREQUEST><REQUESTTYPE>GETBALANCE</REQUESTTYPE><UNIQUEREQNO>" +
                UUID.randomUUID().toString() +
                "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><ACNO>" +
                accountNo +
                "</ACNO><CUSTID>" +
                customerId +
                "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>" +
                requestFooter +
                "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(LayoutInflater.from(this).inflate(LayoutIds.balanceQuery, null));
        final Spinner spinner = (Spinner) findViewById(ViewIds.accountSpinner);

        // Adapter is built over the inherited groupAccounts list; the selected item's string is
        // what is later sent as ACNO.
        spinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, groupAccounts);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);


        spinner.setClickable(true);
        spinner.requestFocus(0);


        // BalanceFetchThread resets these same fields before each request; setting them here
        // replaces the constructor's nulls for the time before the first query.
        accountNumber = "";
        accountName = "";
        glName = "";
        accountStatus = "";
        currencyCode = "";
        clearBalance = "";
        balance = "";
        limitAmount = "";
        drawingPower = "";
        availableBalance = "";
        baseType = "";
        oldAccountNo = "";

        final FrameLayout detailLayout = (FrameLayout) findViewById(ViewIds.detailLayout);

        final TextView errorView = (TextView) findViewById(ViewIds.errorText);
        final TextView glNameView = (TextView) findViewById(ViewIds.glNameText);
        final TextView accountNameView = (TextView) findViewById(ViewIds.accountNameText);
        final TextView accountNumberView = (TextView) findViewById(ViewIds.accountNumberText);
        final TextView accountStatusView = (TextView) findViewById(ViewIds.accountStatusText);
        final TextView currencyView = (TextView) findViewById(ViewIds.currencyText);
        final TextView clearBalanceView = (TextView) findViewById(ViewIds.clearBalanceText);

        final TextView limitView = (TextView) findViewById(ViewIds.limitText);
        final TextView drawingPowerView = (TextView) findViewById(ViewIds.drawingPowerText);
        final TextView availableView = (TextView) findViewById(ViewIds.availableBalanceText);

        final TextView balanceView = (TextView) findViewById(ViewIds.balanceText);
        final TextView oldAccountView = (TextView) findViewById(ViewIds.oldAccountText);

        final TableRow clearBalanceRow = (TableRow) findViewById(ViewIds.clearBalanceRow);
        final TableRow glNameRow = (TableRow) findViewById(ViewIds.glNameRow);
        final TableRow limitRow = (TableRow) findViewById(ViewIds.limitRow);
        final TableRow drawingPowerRow = (TableRow) findViewById(ViewIds.drawingPowerRow);
        final TableRow availableRow = (TableRow) findViewById(ViewIds.availableBalanceRow);

        // Only the selector and buttons are visible before a query; the detail area starts hidden.
        detailLayout.setVisibility(View.GONE);

        Button ministatementButton = (Button) findViewById(ViewIds.miniStatementButton);
        // The button shows only when the inherited defaultFlag equals "1", case ignored.
        if (defaultFlag.equalsIgnoreCase("1"))
            ministatementButton.setVisibility(View.VISIBLE);
        else
            ministatementButton.setVisibility(View.GONE);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.dialogIcon);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Being non-cancelable, the dialog cannot be dismissed with the back key while a request
        // runs; BalanceClickListener shows it just before starting the thread.
        progressDialog.setCancelable(false);


        ((ImageView) findViewById(ViewIds.exitIcon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit handling is delegated to the inherited showExitDialog, with this
                        // activity as its context.
                        showExitDialog(balquery.this);
                    }

                });


        ((ImageView) findViewById(ViewIds.backIcon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });


        ministatementButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // finish() does not return early, so the lines after it still run and
                        // start newministmt with the selected account under the extra key AcNo.
                        finish();
                        Intent myIntent = new Intent(
                                balquery.this, newministmt.class);
                        myIntent.putExtra("AcNo", spinner.getSelectedItem().toString());
                        balquery.this.startActivity(myIntent);


                    }
                });


        // One builder is shared with the click listener, which sets a new message on it before
        // each show; the title and the dismiss button are set once here.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.dismissButton,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }

                });


        // The views go in the exact order of the listener's constructor parameters. Swapping two
        // same-typed arguments would still compile but fill the wrong view.
        Button btSubmit = (Button) findViewById(ViewIds.submitButton);
        btSubmit.setOnClickListener(new BalanceClickListener(this, spinner, builder,
                errorView, detailLayout, glNameView, accountNameView,
                accountNumberView, accountStatusView, currencyView,
                clearBalanceView, limitView, drawingPowerView,
                availableView, balanceView, oldAccountView,
                clearBalanceRow, glNameRow, limitRow, drawingPowerRow,
                availableRow));
    }


    /**
     * These lifecycle overrides only delegate to BankActivity; none of them saves, restores or
     * clears the result fields.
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
