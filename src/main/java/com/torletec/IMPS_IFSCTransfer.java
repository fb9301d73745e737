/*
 * Runs an IMPS transfer screen that pays a saved beneficiary, identified by account number and
 * IFSC, from one of the user's debit accounts. On start it fetches the beneficiary list from a web
 * service into static parallel lists that back a spinner. It then steps through panels by toggling
 * visibility: the form, a confirmation view, and an OTP entry area. A preview payment request
 * returns a scroll id, and the actual payment request then carries that id with the encoded TPIN
 * and email PIN. Each network call runs on a worker thread that writes the shared fields
 * responseXml and errorMessage, then posts a message to a Handler that reads them on the UI
 * thread.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;







/**
 * Fields and helpers used here but not declared here come from the BankActivity hierarchy. These
 * include operativeAccounts, userAlphaCode, customerId, trnDate, requestFooter, sha512Hash,
 * appendChecksum, parseTagValueChecked, extractXmlTag, replaceText and createHttpClient.
 */
public class IMPS_IFSCTransfer extends BankActivity {

    // ================= TOP BAR + IMAGES =================
    private ImageView           logoutImage, closeImage;

    // ================= SPINNERS + LISTS =================
    private Spinner             debitAccountSpinner, beneficiarySpinner;
    /**
     * The debit adapter wraps operativeAccounts and the beneficiary adapter wraps
     * beneficiaryNames, so a spinner position indexes straight into those lists.
     */
    private ArrayAdapter        debitAccountAdapter, beneficiaryAdapter;

    // Beneficiary data (index 0 = "Select")
    public static ArrayList<String> accountNumbers  = new ArrayList<String>();
    /**
     * These lists run in parallel: position i in accountNumbers, beneficiaryNames and bicCodes
     * describes the same beneficiary. Position 0 is a placeholder, and positions 1..COUNT are
     * filled from the server response. Because the lists are static they outlive an instance,
     * which is why onCreate clears them. spareList only ever receives the placeholder here.
     */
    public static ArrayList<String> beneficiaryNames= new ArrayList<String>();
    public static ArrayList<String> bicCodes        = new ArrayList<String>();
    public static ArrayList<String> spareList       = new ArrayList<String>();

    // ================= TEXTVIEWS (TOP SELECTION) =================
    private TextView            selectedAccountText, selectedBicText, selectedNameText;

    // ================= EDIT TEXTS =================
    private EditText            amountEdit, particularsEdit,
                                emailPinEdit, tpinEdit;

    // ================= CHECKBOXES =================
    private CheckBox            termsCheckBox, mobileCheckBox;

    // ================= TEXT VIEWS =================
    private TextView            debitAccountText, amountText;
    private TextView            beneficiaryNameText, creditAccountText, bicText,
                                bankNameText, particularsText;

    // ================= BUTTONS =================
    private Button              continueButton, sendOtpButton, payButton, backButton;

    // ================= SCROLL VIEWS =================
    private ScrollView          formScroll, confirmScroll, inputScroll;

    // ================= OTHERS =================
    private LinearLayout        otpLayout;
    /**
     * requestXml and requestChecksum are overwritten by whichever worker thread runs. scrollId
     * starts empty, is set only by a successful preview response, and is then sent in the
     * TSCROLLID of the actual payment.
     */
    private String              requestXml = "",  requestChecksum = "", scrollId = "";
    /**
     * Worker threads write these and handlers read them once the message arrives. In the
     * beneficiary flow, an empty errorMessage means success. In the pay flow, errorMessage also
     * carries the success text shown to the user.
     */
    String                      responseXml = null, errorMessage = null;
    /**
     * Each builder is reused: its message is set just before every show(). The error dialog only
     * dismisses, while the success dialog's button finishes the activity.
     */
    AlertDialog.Builder         errorDialog, successDialog;
    ProgressDialog              progressDialog;

    // ============================================================
    // PAYMENT REQUEST BUILDER
    // ============================================================
    private String buildPaymentRequest(String unusedRef, String unusedMobile, int preview) {

        // The current local time supplies the pieces of INTERNETBANKREFNO.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int year  = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1..12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day   = cal.get(Calendar.DATE);
        int hour  = cal.get(Calendar.HOUR_OF_DAY);
        int min   = cal.get(Calendar.MINUTE);
        int sec   = cal.get(Calendar.SECOND);

        // Month, day, hour, minute and second are each left-padded to two digits, so a minute of 5
        // becomes "05". The suffix is always ten digits.
        StringBuilder sb = new StringBuilder();
        sb.append((month < 10 ? "0" + Integer.toString(month) : Integer.toString(month)));
        sb.append((day   < 10 ? "0" + Integer.toString(day)   : Integer.toString(day)));
        sb.append((hour  < 10 ? "0" + Integer.toString(hour)  : Integer.toString(hour)));
        sb.append((min   < 10 ? "0" + Integer.toString(min)   : Integer.toString(min)));
        sb.append((sec   < 10 ? "0" + Integer.toString(sec)   : Integer.toString(sec)));
        // The reference is "MBTRN", then the year, then the ten-digit suffix. Two payments within
        // the same second get the same value.
        String internetBankRefNo = "MBTRN" + Integer.toString(year) + sb.toString();

        String reqXml;

        // Mode 0 builds the preview: PREVIEW 1, GENPIN 1, an empty EMAILPIN and an empty
        // TSCROLLID. Any other mode builds the real payment: PREVIEW 0, GENPIN 0, the TPIN and
        // email PIN passed through xorEncodeBase64, and the stored scrollId. In both modes only
        // AMOUNT and PARTICULARS are XML-escaped. IFSC comes from the on-screen selectedBicText,
        // while DRACNO and BACNO are looked up by spinner position.
        if (preview == 0) {
            // PREVIEW REQUEST
            reqXml = "<VSTLREQUEST><REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" +
                java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>108</PROGID>" +
                "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><TPIN>" + userAlphaCode + "</TPIN>" +
                "<EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER>" +
                "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE><TRNDATE>" + trnDate + "</TRNDATE><MODULETYPE>2</MODULETYPE>" +
                "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID>" +
                "<PREVIEW>1</PREVIEW><IMPSTRNTYPE>2</IMPSTRNTYPE><EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
                "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ><CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER>" +
                "<BANKNAME></BANKNAME><AMOUNT>" + escapeXml(amountEdit.getText().toString()) + "</AMOUNT>" +
                "<CURRENCYCODE></CURRENCYCODE><IFSC>" + selectedBicText.getText().toString() + "</IFSC>" +
                "<DRACNO>" + operativeAccounts.get(debitAccountSpinner.getSelectedItemPosition()) + "</DRACNO>" +
                "<BACNO>" + accountNumbers.get(beneficiarySpinner.getSelectedItemPosition()) + "</BACNO>" +
                "<PARTICULARS>" + escapeXml(particularsEdit.getText().toString()) + "</PARTICULARS>" +
                "<CREDITREMARKS></CREDITREMARKS><INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>" +
                "<GENPIN>1</GENPIN><GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
        } else {
            // ACTUAL PAYMENT
            reqXml = "<VSTLREQUEST><REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" +
                java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>108</PROGID>" +
                "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><TPIN>" +
                xorEncodeBase64(tpinEdit.getText().toString()) + "</TPIN><EMAILPIN>" +
                xorEncodeBase64(emailPinEdit.getText().toString()) + "</EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID>" +
                "<USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
                "<PREVIEW>0</PREVIEW><IMPSTRNTYPE>2</IMPSTRNTYPE><TRNDATE>" + trnDate + "</TRNDATE>" +
                "<MODULETYPE>2</MODULETYPE><IFSC>" + selectedBicText.getText().toString() + "</IFSC>" +
                "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID>" +
                "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
                "<CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME>" +
                "<AMOUNT>" + escapeXml(amountEdit.getText().toString()) + "</AMOUNT><CURRENCYCODE></CURRENCYCODE>" +
                "<DRACNO>" + operativeAccounts.get(debitAccountSpinner.getSelectedItemPosition()) + "</DRACNO>" +
                "<BACNO>" + accountNumbers.get(beneficiarySpinner.getSelectedItemPosition()) + "</BACNO>" +
                "<PARTICULARS>" + escapeXml(particularsEdit.getText().toString()) + "</PARTICULARS>" +
                "<CREDITREMARKS></CREDITREMARKS><INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>" +
                "<GENPIN>0</GENPIN><GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
        }
        // Every request carries a fresh random UUID in UNIQUEREQNO. The checksum is added
        // afterwards by the caller.
        return reqXml;
    }

    /**
     * A null input yields "". The ampersand is replaced first so that the entities added by later
     * replacements are not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // ============================================================
    // BENEFICIARY REQUEST BUILDER
    // ============================================================
    private String buildBeneficiaryRequest(String alphaCode) {
        // Asks for beneficiaries with REFTYPE 5. The alpha code is trimmed, so a null argument
        // throws a NullPointerException here.
        return "<VSTLREQUEST><REQUESTTYPE>GETRTGSIMPSBENF</REQUESTTYPE><UNIQUEREQNO>" +
               java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>108</PROGID>" +
               "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>" +
               "<USERALPHACODE>" + alphaCode.trim() + "</USERALPHACODE><REFTYPE>5</REFTYPE>" +
               requestFooter + "</VSTLREQUEST>";
    }

    // ============================================================
    // LOAD BENEFICIARIES FROM SERVER
    // ============================================================
    private void loadBeneficiaries() {
        // With no network, only errorMessage is set and no dialog appears. The beneficiary spinner
        // then keeps just its placeholder.
        if (!isNetworkAvailable(IMPS_IFSCTransfer.this)) {
            errorMessage = getResources().getString(Strings.noNetwork);
            return;
        }
        // The progress dialog is not cancelable, so the handler's dismiss is the only thing that
        // closes it. Each path in the worker below ends by posting a message.
        progressDialog.show();
        // The handler is created on the UI thread from onCreate, so handleMessage runs on the main
        // looper. That happens after onCreate returns, by which point beneficiaryAdapter is
        // assigned.
        final Handler h5 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // On any failure the lists are left untouched and no error is shown.
                if (errorMessage.length() > 0) return; // silently ignore if error
                // Expects COUNT to be a decimal integer; parseInt throws otherwise, and that would
                // happen on the UI thread.
                int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
                if (count > 0) {
                    // With COUNT 2, the entries land at positions 1 and 2, right after the
                    // placeholder. The name shown is FNAMEi, a space, then LNAMEi, and all of it
                    // is uppercase because the response was upper-cased.
                    int idx = 1;
                    for (int i = 1; i <= count; i++) {
                        beneficiaryNames.add(idx, parseTagValueChecked(responseXml, "FNAME" + i) + " "
                            + parseTagValueChecked(responseXml, "LNAME" + i));
                        accountNumbers.add(idx, parseTagValueChecked(responseXml, "ACNO" + i));
                        bicCodes.add(idx, parseTagValueChecked(responseXml, "RECBICCODE" + i));
                        idx++;
                    }
                }
                // Only beneficiaryNames is bound to the adapter. accountNumbers and bicCodes are
                // read later by the same spinner position.
                beneficiaryAdapter.notifyDataSetChanged();
            }
        };
        Thread t5 = new Thread() {
            public void run() {
                try {
                    // Order matters: the hash is taken over the bare request, and only then is the
                    // checksum attached to form the body that is sent.
                    requestXml      = buildBeneficiaryRequest(userAlphaCode);
                    requestChecksum = sha512Hash(requestXml);
                    requestXml      = appendChecksum(requestXml, requestChecksum);
                    HttpClient hc5 = createHttpClient();
                    HttpParams hp5 = hc5.getParams();
                    // 120000 ms gives two minutes for both connecting and reading.
                    HttpConnectionParams.setConnectionTimeout(hp5, 120000);
                    HttpConnectionParams.setSoTimeout(hp5, 120000);
                    HttpEntityEnclosingRequestBase hr5 = new HttpPost("https://mobile.example/MobileWS/Accounts.asmx/GetRTGSIMPSBeneficiaryDetails");
                    List<BasicNameValuePair> np5 = new ArrayList<BasicNameValuePair>();
                    // The whole XML travels as one URL-encoded UTF-8 form field named strRequest.
                    np5.add(new BasicNameValuePair("strRequest", requestXml));
                    hr5.setEntity(new UrlEncodedFormEntity(np5, "UTF-8"));
                    HttpEntity res5 = hc5.execute(hr5).getEntity();
                    if (res5 != null) {
                        // Upper-casing the entire response is why every later tag lookup uses
                        // uppercase names.
                        responseXml = EntityUtils.toString(res5).toUpperCase();
                        // An HTML page rather than XML is reported as errorHtmlPage when it starts
                        // with a DOCTYPE, and as errorServer when it has an error title.
                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                            responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                                errorMessage = getResources().getString(Strings.errorHtmlPage);
                            else
                                errorMessage = getResources().getString(Strings.errorServer);
                            h5.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Requires the name at index 1 or later, as in "<VSTLRESPONSE>". If the entity
                    // was null, responseXml keeps its earlier value; when that is still null,
                    // indexOf throws and the catch reports errorGeneral.
                    if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                        // Result code "0" clears errorMessage, which is the signal the handler
                        // uses to fill the lists.
                        if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                            errorMessage = "";
                            h5.sendEmptyMessage(0);
                        } else {
                            errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                            h5.sendEmptyMessage(0);
                        }
                    } else {
                        errorMessage = getResources().getString(Strings.errorInvalidResponse);
                        h5.sendEmptyMessage(0);
                    }
                } catch (Exception ex) {
                    // Any exception becomes errorGeneral, and the beneficiary handler then ignores
                    // it silently.
                    ex.printStackTrace();
                    errorMessage = getResources().getString(Strings.errorGeneral);
                    h5.sendEmptyMessage(0);
                }
            }
        };
        t5.start();
    }

    // ============================================================
    // onCreate
    // ============================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this).inflate(Layouts.imps_ifsc_transfer, null);
        setContentView(contentView);

        // Init beneficiary lists with index 0 = "Select"
        beneficiaryNames.clear();  beneficiaryNames.add(0, "Select");
        // The lists are static, so without clearing, a second instance would stack a new load on
        // top of the previous one's entries.
        accountNumbers.clear();    accountNumbers.add(0, "Select");
        bicCodes.clear();          bicCodes.add(0, "Select");
        spareList.clear();         spareList.add(0, "Select");

        // All views come from the imps_ifsc_transfer layout. Each cast assumes the id refers to a
        // view of that type.
        logoutImage    = (ImageView) findViewById(Ids.imgLogout);
        closeImage     = (ImageView) findViewById(Ids.imgClose);
        debitAccountSpinner  = (Spinner) findViewById(Ids.spinnerDebitAccount);
        beneficiarySpinner   = (Spinner) findViewById(Ids.spinnerBeneficiary);

        amountEdit       = (EditText) findViewById(Ids.editAmount);
        particularsEdit  = (EditText) findViewById(Ids.editParticulars);
        emailPinEdit     = (EditText) findViewById(Ids.editEmailPin);
        tpinEdit         = (EditText) findViewById(Ids.editTpin);

        selectedAccountText = (TextView) findViewById(Ids.textAccountNo);
        selectedBicText     = (TextView) findViewById(Ids.textIfsc);
        selectedNameText    = (TextView) findViewById(Ids.textName);

        debitAccountText     = (TextView) findViewById(Ids.textConfirmDebitAccount);
        amountText           = (TextView) findViewById(Ids.textConfirmAmount);
        creditAccountText    = (TextView) findViewById(Ids.textConfirmCreditAccount);
        beneficiaryNameText  = (TextView) findViewById(Ids.textConfirmBeneficiaryName);
        bicText              = (TextView) findViewById(Ids.textConfirmIfsc);
        bankNameText         = (TextView) findViewById(Ids.textConfirmBankName);
        particularsText      = (TextView) findViewById(Ids.textConfirmParticulars);

        termsCheckBox        = (CheckBox) findViewById(Ids.checkTerms);
        mobileCheckBox       = (CheckBox) findViewById(Ids.checkMobile);

        continueButton   = (Button) findViewById(Ids.buttonContinue);
        sendOtpButton    = (Button) findViewById(Ids.buttonSendOtp);
        payButton        = (Button) findViewById(Ids.buttonPay);
        backButton       = (Button) findViewById(Ids.buttonBack);

        formScroll    = (ScrollView) findViewById(Ids.scrollForm);
        confirmScroll = (ScrollView) findViewById(Ids.scrollConfirm);
        otpLayout     = (LinearLayout) findViewById(Ids.layoutOtp);
        inputScroll   = (ScrollView) findViewById(Ids.scrollInput);

        // Only the form panel is visible at start.
        formScroll.setVisibility(View.VISIBLE);
        confirmScroll.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);
        inputScroll.setVisibility(View.GONE);

        // Only the part of mobileNumber from index 5 on is shown, after "XXXXX". mobileNumber needs at least
        // five characters, or substring throws.
        mobileCheckBox.setText("Mobile Number " + "XXXXX" + mobileNumber.substring(5));

        // ===== PROGRESS DIALOG =====
        progressDialog = new ProgressDialog(this);
        // The dialog shows an indeterminate spinner with the app title and icon.
        progressDialog.setMessage(getResources().getString(Strings.progressMessage));
        progressDialog.setTitle(Strings.appTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(Drawables.icon_transparent);
        progressDialog.setCancelable(false);

        // ===== ERROR DIALOG =====
        errorDialog = new AlertDialog.Builder(this);
        // The neutral button just dismisses, leaving the user on the current panel.
        errorDialog.setTitle(Strings.appTitle);
        errorDialog.setNeutralButton(Strings.dialogButton,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int w) { di.dismiss(); }
            });

        // ===== SUCCESS DIALOG =====
        successDialog = new AlertDialog.Builder(this);
        successDialog.setTitle(Strings.appTitle);
        successDialog.setNeutralButton(Strings.dialogButton,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int w) {
                    // After a successful payment, acknowledging the dialog closes the whole
                    // screen.
                    finish();
                }
            });

        // ===== LOAD BENEFICIARIES =====
        loadBeneficiaries();

        // ===== DEBIT ACCOUNT SPINNER =====
        debitAccountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
        // Spinner positions map directly to operativeAccounts, which supplies DRACNO in the
        // request and the confirmation text.
        debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debitAccountSpinner.setAdapter(debitAccountAdapter);
        debitAccountSpinner.setClickable(true);
        debitAccountSpinner.requestFocus(0);

        // ===== BENEFICIARY SPINNER =====
        beneficiaryAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, beneficiaryNames);
        beneficiaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter shares the beneficiaryNames list itself, so entries added by the load
        // handler appear once notifyDataSetChanged runs.
        beneficiarySpinner.setAdapter(beneficiaryAdapter);
        beneficiarySpinner.setClickable(true);
        beneficiarySpinner.requestFocus(0);
        // Mirrors the chosen beneficiary's account and IFSC into the top text views. The IFSC text
        // is what buildPaymentRequest sends.
        beneficiarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // Position 0 is the placeholder, so the selection fields are blanked.
                if (pos == 0) {
                    selectedAccountText.setText("");
                    selectedNameText.setText("");
                    selectedBicText.setText("");
                } else {
                    // selectedNameText is not filled for a real selection, only cleared.
                    selectedAccountText.setText(accountNumbers.get(pos));
                    selectedBicText.setText(bicCodes.get(pos));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> p) {
                // With nothing selected, the same fields are blanked as for the placeholder.
                selectedAccountText.setText("");
                selectedNameText.setText("");
                selectedBicText.setText("");
            }
        });

        // ===== LOGOUT =====
        logoutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The toast is shown before the background wait so it can appear before the
                // process ends.
                Toast.makeText(IMPS_IFSCTransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                new Thread() {
                    public void run() {
                        try { int elapsed = 0;
                            // Waits four steps of 50 ms, 200 ms in all.
                            while (elapsed < 200) { Thread.sleep(50L); elapsed += 50; }
                        } catch (InterruptedException ex) {
                        } finally {
                            // Sitting in finally, this ends the process even if the sleep is
                            // interrupted.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }.start();
            }
        });

        // ===== CLOSE =====
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Close finishes only this activity, unlike logout.
                finish();
            }
        });

        // ===== VIEW DETAILS / CONTINUE =====
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Checks run in order: debit account, beneficiary, amount, terms. The first
                // failure shows its message, focuses its field and stops. The placeholder is
                // detected by comparing the item text with the selectPrompt resource, ignoring
                // case.
                if (debitAccountSpinner.getSelectedItem().toString()
                        .equalsIgnoreCase(getResources().getString(Strings.selectPrompt))) {
                    errorDialog.setMessage(Strings.selectDebitAccount);
                    errorDialog.show();
                    debitAccountSpinner.requestFocus(0);
                    return;
                }
                if (beneficiarySpinner.getSelectedItem().toString()
                        .equalsIgnoreCase(getResources().getString(Strings.selectPrompt))) {
                    errorDialog.setMessage(Strings.selectBeneficiary);
                    errorDialog.show();
                    beneficiarySpinner.requestFocus(0);
                    return;
                }
                // Only an empty field is rejected. Any other text goes into AMOUNT with just XML
                // escaping.
                if (amountEdit.getText().toString().equals("")) {
                    errorDialog.setMessage(Strings.enterAmount);
                    errorDialog.show();
                    amountEdit.requestFocus(0);
                    return;
                }
                if (!termsCheckBox.isChecked()) {
                    errorDialog.setMessage(Strings.acceptTerms);
                    errorDialog.show();
                    termsCheckBox.requestFocus(0);
                    return;
                }

                // POPULATE CONFIRM TEXTVIEWS
                debitAccountText.setText((CharSequence) operativeAccounts.get(debitAccountSpinner.getSelectedItemPosition()));
                // Confirmation values come from the same spinner positions that
                // buildPaymentRequest reads later, so the screen matches what is sent unless a
                // selection changes in between.
                amountText.setText(amountEdit.getText().toString());
                creditAccountText.setText(accountNumbers.get(beneficiarySpinner.getSelectedItemPosition()));
                beneficiaryNameText.setText(beneficiaryNames.get(beneficiarySpinner.getSelectedItemPosition()));
                bicText.setText(bicCodes.get(beneficiarySpinner.getSelectedItemPosition()));
                particularsText.setText(particularsEdit.getText().toString());

                // Moves to the confirmation panel.
                formScroll.setVisibility(View.GONE);
                confirmScroll.setVisibility(View.VISIBLE);
                otpLayout.setVisibility(View.GONE);
                inputScroll.setVisibility(View.GONE);
            }
        });

        // ===== BACK =====
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Back hides the form, confirmation and OTP views and shows only inputScroll.
                formScroll.setVisibility(View.GONE);
                confirmScroll.setVisibility(View.GONE);
                otpLayout.setVisibility(View.GONE);
                inputScroll.setVisibility(View.VISIBLE);
            }
        });

        // ===== SEND OTP =====
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The user must confirm the masked mobile number before a preview request is sent.
                if (!mobileCheckBox.isChecked()) {
                    errorDialog.setMessage(Strings.confirmMobileNumber);
                    errorDialog.show();
                    mobileCheckBox.requestFocus(0);
                    return;
                }
                progressDialog.show();
                // Created inside the click on the UI thread, so its messages are handled on the
                // main looper.
                final Handler h1 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        // Success is read from the message code sent by this request's thread.
                        if (msg.what == 1) {
                            Toast.makeText(getApplicationContext(),
                                "OTP Send to your mobile number ", Toast.LENGTH_LONG).show();
                            // On success only the OTP entry area stays visible.
                            formScroll.setVisibility(View.GONE);
                            confirmScroll.setVisibility(View.GONE);
                            otpLayout.setVisibility(View.VISIBLE);
                            inputScroll.setVisibility(View.GONE);
                        } else {
                            errorDialog.setMessage(errorMessage);
                            errorDialog.show();
                        }
                    }
                };
                Thread t1 = new Thread() {
                    public void run() {
                        try {
                            // Clearing first means a stale message from an earlier call cannot
                            // leak into this result.
                            errorMessage    = "";
                            // Mode 0 produces the preview request, whose response supplies
                            // scrollId.
                            requestXml      = buildPaymentRequest("", "", 0);
                            requestChecksum = sha512Hash(requestXml);
                            requestXml      = appendChecksum(requestXml, requestChecksum);
                            HttpClient hc1 = createHttpClient();
                            HttpParams hp1 = hc1.getParams();
                            HttpConnectionParams.setConnectionTimeout(hp1, 120000);
                            HttpConnectionParams.setSoTimeout(hp1, 120000);
                            HttpEntityEnclosingRequestBase hr1 = new HttpPost("https://mobile.example/MobileWS/Accounts.asmx/IMPSPayment");
                            List<BasicNameValuePair> np1 = new ArrayList<BasicNameValuePair>();
                            np1.add(new BasicNameValuePair("strRequest", requestXml));
                            hr1.setEntity(new UrlEncodedFormEntity(np1, "UTF-8"));
                            HttpEntity res1 = hc1.execute(hr1).getEntity();
                            if (res1 != null) {
                                // Same HTML-page detection as the beneficiary load.
                                responseXml = EntityUtils.toString(res1).toUpperCase();
                                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                                    responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                                        errorMessage = getResources().getString(Strings.errorHtmlPage);
                                    else
                                        errorMessage = getResources().getString(Strings.errorServer);
                                    h1.sendEmptyMessage(0);
                                    return;
                                }
                            }
                            // Entities are decoded with "&AMP;" last, so "&AMP;LT;" becomes "&LT;"
                            // and not "<". The names are uppercase because the response was
                            // upper-cased.
                            String temp1 = replaceText(replaceText(replaceText(responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
                            // The VSTLRESPONSE element is rebuilt with its tags and hashed
                            // locally, then compared with the server's value. equalsIgnoreCase is
                            // needed because the response, including the hex digest, was
                            // upper-cased.
                            String cs1 = sha512Hash("<VSTLRESPONSE>" + extractXmlTag(temp1, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                            // A response without VSTLCHECKSUM is compared against "0". A tag found
                            // only at index 0 is also treated as missing.
                            String rc1 = (responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : extractXmlTag(temp1, "VSTLCHECKSUM");
                            if (!cs1.equalsIgnoreCase(rc1)) {
                                errorMessage = getResources().getString(Strings.checksumMismatch);
                                h1.sendEmptyMessage(0);
                                return;
                            }
                            // Success stores SCROLLID for the later payment. If Pay is used
                            // without a successful preview, TSCROLLID is sent as the initial empty
                            // string.
                            if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                                errorMessage = "";
                                scrollId     = parseTagValueChecked(responseXml, "SCROLLID");
                                h1.sendEmptyMessage(1);
                            } else {
                                errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                                h1.sendEmptyMessage(0);
                            }
                        } catch (ClientProtocolException cpe) {
                            cpe.printStackTrace();
                            errorMessage = getResources().getString(Strings.errorProtocol);
                            h1.sendEmptyMessage(0);
                        } catch (ConnectTimeoutException ne) {
                            ne.printStackTrace();
                            errorMessage = getResources().getString(Strings.errorNetwork);
                            h1.sendEmptyMessage(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorMessage = getResources().getString(Strings.errorGeneral);
                            h1.sendEmptyMessage(0);
                        }
                    }
                };
                t1.start();
            }
        });

        // ===== PAY NOW =====
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The TPIN is checked before the email PIN, and only for emptiness.
                if (tpinEdit.getText().toString().equals("")) {
                    errorDialog.setMessage(Strings.enterTpin);
                    errorDialog.show();
                    tpinEdit.requestFocus(0);
                    return;
                }
                if (emailPinEdit.getText().toString().equals("")) {
                    errorDialog.setMessage(Strings.enterEmailPin);
                    errorDialog.show();
                    emailPinEdit.requestFocus(0);
                    return;
                }
                progressDialog.show();
                // On success the dialog shows errorMessage, which here holds the transaction
                // reference text.
                final Handler h2 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        progressDialog.dismiss();
                        if (msg.what == 1) {
                            successDialog.setMessage(errorMessage);
                            successDialog.show();
                        } else {
                            errorDialog.setMessage(errorMessage);
                            errorDialog.show();
                        }
                    }
                };
                Thread t2 = new Thread() {
                    public void run() {
                        try {
                            errorMessage    = "";
                            // Any nonzero mode builds the real payment, and the builder reads both
                            // PIN fields itself.
                            requestXml      = buildPaymentRequest("", emailPinEdit.getText().toString(), 1);
                            requestChecksum = sha512Hash(requestXml);
                            requestXml      = appendChecksum(requestXml, requestChecksum);
                            HttpClient hc2 = createHttpClient();
                            HttpParams hp2 = hc2.getParams();
                            HttpConnectionParams.setConnectionTimeout(hp2, 120000);
                            HttpConnectionParams.setSoTimeout(hp2, 120000);
                            HttpEntityEnclosingRequestBase hr2 = new HttpPost("https://mobile.example/MobileWS/Accounts.asmx/IMPSPayment");
                            List<BasicNameValuePair> np2 = new ArrayList<BasicNameValuePair>();
                            np2.add(new BasicNameValuePair("strRequest", requestXml));
                            hr2.setEntity(new UrlEncodedFormEntity(np2, "UTF-8"));
                            HttpEntity res2 = hc2.execute(hr2).getEntity();
                            if (res2 != null) {
                                responseXml = EntityUtils.toString(res2).toUpperCase();
                                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                                    responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                                        errorMessage = getResources().getString(Strings.errorHtmlPage);
                                    else
                                        errorMessage = getResources().getString(Strings.errorServer);
                                    h2.sendEmptyMessage(0);
                                    return;
                                }
                            }
                            // Entity decoding and checksum verification are identical to the
                            // preview flow, with "&AMP;" decoded last.
                            String temp2 = replaceText(replaceText(replaceText(responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
                            String cs2 = sha512Hash("<VSTLRESPONSE>" + extractXmlTag(temp2, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                            String rc2 = (responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : extractXmlTag(temp2, "VSTLCHECKSUM");
                            // A checksum mismatch is reported before the result code is examined.
                            if (!cs2.equalsIgnoreCase(rc2)) {
                                errorMessage = getResources().getString(Strings.checksumMismatch);
                                h2.sendEmptyMessage(0);
                                return;
                            }
                            if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                                // Builds the success text as the transactionReference label, " :
                                // ", and the returned SCROLLID.
                                errorMessage = getResources().getString(Strings.transactionReference) +
                                    " : " + parseTagValueChecked(responseXml, "SCROLLID");
                                h2.sendEmptyMessage(1);
                            } else {
                                errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                                h2.sendEmptyMessage(0);
                            }
                        } catch (ClientProtocolException cpe) {
                            cpe.printStackTrace();
                            errorMessage = getResources().getString(Strings.errorProtocol);
                            // Each failure shows through errorDialog and leaves the OTP panel
                            // open, so the user can try again.
                            h2.sendEmptyMessage(0);
                        } catch (ConnectTimeoutException ne) {
                            ne.printStackTrace();
                            errorMessage = getResources().getString(Strings.errorNetwork);
                            h2.sendEmptyMessage(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorMessage = getResources().getString(Strings.errorGeneral);
                            h2.sendEmptyMessage(0);
                        }
                    }
                };
                // The thread is started only after the handler exists, so a message posted early
                // still finds its target.
                t2.start();
            }
        });
    }
}
