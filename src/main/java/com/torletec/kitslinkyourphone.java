/*
 * Runs the screen that links the user's mobile number to a chosen account. It has two frames: an
 * account-selection frame shown at start and a confirmation frame that starts hidden. The fields
 * cracNo, mobileNo, tpin, emailPin and scrollId are shared state: click listeners write them and
 * the two builders read them into request XML. buildPreviewRequest sends PREVIEW 1 with only
 * account and mobile number, while buildConfirmRequest sends PREVIEW 0 and adds the encoded PINs
 * and the OTP id. The same alert builder and progress dialog are shared by both button listeners.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class kitslinkyourphone extends BankActivity {
    ArrayAdapter adapter;

    /**
     * responseXml and errorMessage start as null, unlike the request strings, which start empty.
     */
    String requestXml = "", requestSignature = "", responseXml = null, errorMessage = null;

    String cracNo = null, mobileNo = null, tpin = null, emailPin = null;
    String emailSent = null, smsSent = null;
    /**
     * otpSent is a boxed Boolean, so it can also hold null, unlike a primitive boolean.
     */
    String scrollId = null; Boolean otpSent = false;

    TableLayout infoTable;
    TextView statusView;

    ProgressDialog progressDialog ;

    /**
     * Each call makes a fresh random UUID, so two calls never produce the same UNIQUEREQNO. Java
     * concatenation writes a null field as the text null, e.g. cracNo null gives
     * <CRACNO>null</CRACNO>. userAlphaCode, customerId and requestFooter come from BankActivity.
     */
    final String buildPreviewRequest() {
        String bankTransactionRequest ="";
        String preview ="1";

        bankTransactionRequest ="<VSTLREQUEST>"+
                "<REQUESTTYPE>REGKITS</REQUESTTYPE>"+
                "<UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
                "<PROGID>161</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<USERALPHACODE>"+ userAlphaCode +"</USERALPHACODE>"+
                "<CUSTID>"+ customerId +"</CUSTID>"+
                "<CRACNO>"+ cracNo +"</CRACNO>"+
                "<MOBNO>"+ mobileNo +"</MOBNO>"+
                "<PREVIEW>"+ preview +"</PREVIEW>"+
                requestFooter +
                "</VSTLREQUEST>";

        return bankTransactionRequest;
    }

    /**
     * Same request shape as buildPreviewRequest but with PREVIEW 0 and three extra tags. tpin and
     * emailPin go through xorEncodeBase64 and are trimmed, and scrollId goes into OTPID. The
     * fields must be set before this is called.
     */
    final String buildConfirmRequest() {
        String bankTransactionRequest ="";
        String preview ="0";

        bankTransactionRequest ="<VSTLREQUEST>"+
                "<REQUESTTYPE>REGKITS</REQUESTTYPE>"+
                "<UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
                "<PROGID>161</PROGID>"+
                "<CHANNEL>MB</CHANNEL>"+
                "<SUBCHANNEL>MB</SUBCHANNEL>"+
                "<APPSERVLOG>APP1</APPSERVLOG>"+
                "<USERALPHACODE>"+ userAlphaCode +"</USERALPHACODE>"+
                "<CUSTID>"+ customerId +"</CUSTID>"+
                "<CRACNO>"+ cracNo +"</CRACNO>"+
                "<MOBNO>"+ mobileNo +"</MOBNO>"+
                "<TPIN>"+ xorEncodeBase64(tpin).trim() +"</TPIN>"+
                "<EMAILPIN>"+ xorEncodeBase64(emailPin).trim() +"</EMAILPIN>"+
                "<OTPID>"+ scrollId +"</OTPID>"+
                "<PREVIEW>"+ preview +"</PREVIEW>"+
                requestFooter +
                "</VSTLREQUEST>";

        return bankTransactionRequest;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LayoutInflater factory;
        View view;

        // Android requires window features to be requested before setContentView, which is called
        // a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //suppressing title bar

        factory = LayoutInflater.from(this);
        view = factory.inflate(LayoutIds.linkYourPhone, null);
        setContentView(view);

        Button btnCracNoSearch = (Button) findViewById(ResourceIds.searchButton);
        Button btnSave = (Button) findViewById(ResourceIds.saveButton);
        Button btnNew = (Button) findViewById(ResourceIds.newButton);

        final FrameLayout flSelectProfile = (FrameLayout) findViewById(ResourceIds.selectAccountFrame);
        final FrameLayout flUpdatePassword = (FrameLayout) findViewById(ResourceIds.confirmFrame);

        infoTable = (TableLayout) findViewById(ResourceIds.infoTable);
        statusView = (TextView) findViewById(ResourceIds.statusText);
        toggleTableVisibility(statusView,infoTable);

        final Spinner cracNoSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
        final TextView tvCracNo = (TextView) findViewById(ResourceIds.accountText);
        final TextView tvMobileNo = (TextView) findViewById(ResourceIds.mobileText);
        final CheckBox rbTPINReq = (CheckBox) findViewById(ResourceIds.confirmCheckBox);

        final EditText etTPIN = (EditText) findViewById(ResourceIds.tpinEdit);
        final EditText etEmailPin = (EditText) findViewById(ResourceIds.emailPinEdit);
        final TableLayout otpTable = (TableLayout) findViewById(ResourceIds.otpTable);

        // The spinner lists operativeAccounts from BankActivity. Its entry matching the prompt
        // string is what OtpRequestClickListener rejects.
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cracNoSpinner.setAdapter(adapter);
        cracNoSpinner.setClickable(true);
        cracNoSpinner.requestFocus(0);

        // Start state: account selection visible, confirmation frame removed from the layout.
        flSelectProfile.setVisibility(View.VISIBLE);
        flUpdatePassword.setVisibility(View.GONE);

        // Resets the shared fields to empty strings, not null, so a request built early writes
        // empty tags instead of null.
        errorMessage = ""; cracNo = ""; mobileNo = ""; tpin = ""; emailPin = "";
        emailSent = ""; smsSent = "";
        scrollId = ""; otpSent = false;

        // The dialog cannot be cancelled, so it stays up until code elsewhere dismisses it.
        // OtpRequestClickListener shows it before starting its thread.
        progressDialog = new ProgressDialog(kitslinkyourphone.this);
        progressDialog.setMessage(getResources().getString( ResourceIds2.progressMessage ));
        progressDialog.setTitle( ResourceIds2.appTitle );
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon( ViewIds.appIcon );
        progressDialog.setCancelable(false);

        ImageView img = (ImageView)findViewById( ResourceIds.exitImage );
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(kitslinkyourphone.this);
            }
        });



        ImageView barImage = (ImageView)findViewById(ResourceIds.backImage);
        barImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back just finishes the activity, with no confirmation.
                finish();
            }
        });



        // One builder is shared by both listeners. Its OK button only dismisses, so each caller
        // sets the message before showing it.
        AlertDialog.Builder alertBuilder =  new AlertDialog.Builder( kitslinkyourphone.this);
        alertBuilder.setTitle( ResourceIds2.appTitle );
        alertBuilder.setNeutralButton(ResourceIds2.okButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }
        );

                // The search button starts the first step, which validates the account and starts
                // the background request.
                btnCracNoSearch.setOnClickListener(
                new OtpRequestClickListener(kitslinkyourphone.this,alertBuilder,cracNoSpinner,flSelectProfile,flUpdatePassword,tvCracNo,tvMobileNo,rbTPINReq,etTPIN,otpTable));

        // The save button gets both PIN fields and both frames, so its listener can read the PINs
        // and switch the frames.
        btnSave.setOnClickListener(
                new LinkPhoneSubmitClickListener(kitslinkyourphone.this,alertBuilder,etTPIN,etEmailPin,flSelectProfile,flUpdatePassword,cracNoSpinner,tvCracNo,tvMobileNo,rbTPINReq));

        // Puts the screen back in its start state. The activity's string fields stay as they are
        // until the next search click clears them.
        btnNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                statusView.setText("");
                // Index 0 puts the spinner back on its first entry.
                cracNoSpinner.setSelection(0);
                tvCracNo.setText("");
                tvMobileNo.setText("");
                rbTPINReq.setChecked(false);
                etTPIN.setText("");
                etEmailPin.setText("");

                flSelectProfile.setVisibility(View.VISIBLE);
                flUpdatePassword.setVisibility(View.GONE);

                toggleTableVisibility(statusView,infoTable);
            }
        });
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void onStop(){
        super.onStop();
    }
}
