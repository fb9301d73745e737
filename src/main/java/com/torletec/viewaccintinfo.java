/*
 * A screen hosted inside a parent activity that lets the user pick one of the customer's accounts
 * and a financial year, then submit a request for that account's interest information. onCreate
 * fills both spinners, builds the dialogs and hands them to the submit listener. The listener
 * writes accountNo, fromDate, toDate and trnDate back into this object, and buildRequest reads
 * them, so it gives a complete request only after the listener's final branch has set them.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;

public class viewaccintinfo extends BankActivity {
    /**
     * Created in onCreate and shown by the submit listener. It cannot be cancelled by the user.
     */
    ProgressDialog progressDialog;
    String requestXml = "";
    String checksum = "";
    String responseXml = null;
    String errorMessage = null;
    /**
     * These start as null and onCreate resets them to empty strings. The listener fills them in,
     * or clears them again when a selection is missing.
     */
    String accountNo = null;
    String fromDate = null;
    String toDate = null;
    String trnDate = null;
    FrameLayout formLayout;
    FrameLayout resultLayout;
    ArrayAdapter accountAdapter;
    /**
     * Parallel lists indexed by the period spinner's position. Index 0 holds the placeholder label
     * with "0" as both dates.
     */
    ArrayList periodLabels = new ArrayList();
    ArrayList fromDates = new ArrayList();
    ArrayList toDates = new ArrayList();
    ArrayAdapter periodAdapter;

    /**
     * Builds the request XML from the current fields and the inherited user, customer and footer
     * values. Each call generates a new random UUID for UNIQUEREQNO.
     */
    final String buildRequest() {
        return "<VSTLREQUEST>"
                + "<REQUESTTYPE>ACCOUNTINTERESTINFO</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
                + "<PROGID>82</PROGID>"
                + "<CHANNEL>MB</CHANNEL>"
                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
                + "<CUSTID>" + customerId + "</CUSTID>"
                + "<BASETYPE>2</BASETYPE>"
                + "<ACNO>" + accountNo + "</ACNO>"
                + "<FROMDATE>" + fromDate + "</FROMDATE>"
                + "<TODATE>" + toDate + "</TODATE>"
                + "<TRNDATE>" + trnDate + "</TRNDATE>"
                + requestFooter
                + "</VSTLREQUEST>";
    } // buildRequest


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with the parent activity's context, and the progress dialog and
        // alert builder below also use the parent.
        LayoutInflater tmpLayoutInflater=LayoutInflater.from(this.getParent());
        setContentView(tmpLayoutInflater.inflate(LayoutIds.accountInterestInfo,null));


        errorMessage = "";
        accountNo = "";
        fromDate = "";
        toDate = "";
        trnDate = "";

        formLayout = (FrameLayout) findViewById(ResourceIds.formFrame);
        resultLayout = (FrameLayout) findViewById(ResourceIds.resultFrame);
        final TextView resultText = (TextView) findViewById(ResourceIds.messageText);

        Spinner accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
        // The account choices come from the inherited groupAccounts list.
        accountAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, groupAccounts);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);

        // The lists are cleared before the placeholder is added, so that running onCreate again
        // does not duplicate entries.
        periodLabels.clear();
        periodLabels.add(0, this.getResources().getString(ResourceIds2.selectPeriod));
        fromDates.clear();
        fromDates.add(0, "0");
        toDates.clear();
        toDates.add(0, "0");

        // financial years from five years back up to the current one (April to March)
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and APRIL is its constant, so January to March belong to
        // the financial year that began the previous April. For example, February 2025 gives y =
        // 2024.
        if (now.get(Calendar.MONTH) < Calendar.APRIL) {
            y--;
        }
        // This gives six entries. If the current financial year starts in 2024, x runs 2019..2024 and the last entry is
        // label "2024-2025", from 20240401, to 20250331.
        for (int x = y - 5; x <= y; x++) {
            // The label and both dates are appended together, so all three lists keep the same
            // index for each period.
            periodLabels.add(Integer.toString(x) + "-" + Integer.toString(x + 1));
            fromDates.add(Integer.toString(x) + "0401");
            toDates.add(Integer.toString(x + 1) + "0331");
        } // for x

        Spinner periodSpinner = (Spinner) findViewById(ResourceIds.periodSpinner);
        periodAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, periodLabels);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setClickable(true);
        periodSpinner.requestFocus(0);

        // The form starts visible and the result frame starts hidden.
        formLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(this.getParent());
        progressDialog.setMessage(this.getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.appTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.appIcon);
        progressDialog.setCancelable(false);

        ImageView closeImageButton = (ImageView) findViewById(ResourceIds.exitButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(viewaccintinfo.this);
            } // onClick
        } // OnClickListener
        ); // closeImageButton.setOnClickListener

        ImageView backImageButton = (ImageView) findViewById(ResourceIds.backButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            } // onClick
        } // OnClickListener
        ); // backImageButton.setOnClickListener

        // A single builder serves every validation and network message. Its neutral button only
        // dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle(ResourceIds2.appTitle);
        builder.setNeutralButton(ResourceIds2.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            } // onClick
        }); // setNeutralButton

        Button submitButton = (Button) findViewById(ResourceIds.submitButton);
        // The listener receives this activity so that it can write the selected values and show
        // the progress dialog.
        submitButton.setOnClickListener(new AccountInterestClickListener(this, builder, accountSpinner, periodSpinner, resultText));
    } // onCreate

    /**
     * The lifecycle overrides from here to the end only delegate to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    } // onDestroy

    @Override
    public void onPause() {
        super.onPause();
    } // onPause

    @Override
    protected void onRestart() {
        super.onRestart();
    } // onRestart

    @Override
    protected void onResume() {
        super.onResume();
    } // onResume

    @Override
    public void onStop() {
        super.onStop();
    } // onStop
} // viewaccintinfo class
