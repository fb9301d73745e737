/*
 * Runs a two-step cash withdrawal or deposit request screen: an input panel collects account,
 * amount, particulars, a cheque flag and remarks, and a confirmation panel echoes them back before
 * submission. Pressing Next validates the inputs, copies them into the activity's fields and swaps
 * the panels. Confirm then starts a worker thread that builds an XML request from those fields,
 * adds a checksum and posts it as a form field. It checks the upper-cased reply's checksum and
 * result code and stores a status text and success flag. A Handler on the UI thread then reads
 * that shared state to update the screen and reset the inputs.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;







/**
 * Hosts the whole flow inside onCreate's listeners, relying on BankActivity for the account and
 * currency lists, network and hashing helpers, the HTTP client and session values such as
 * userAlphaCode, branchCode and requestFooter.
 */
public class cashwdcashdeptreq extends BankActivity {

    /**
     * Raw reply body, upper-cased on receipt, so every later tag lookup and entity replacement
     * uses upper-case names.
     */
    String responseXml = null;
    /**
     * Written by the worker thread and read by the Handler after sendEmptyMessage; it holds either
     * the submitted message with a reference number, the server's RESULTDESC or a localized error
     * text.
     */
    String statusMessage = null;
    /**
     * Reset to FALSE at the start of each submission and set TRUE only when RESULTCODE is "0"; the
     * Handler uses it to pick which panel to show.
     */
    Boolean success = Boolean.FALSE;
    /**
     * Set to 1 when the withdraw radio is checked and 2 otherwise, then sent as
     * CASHWITHDRAWDEPOSIT.
     */
    Integer transactionType;
    String transactionTypeLabel = null;
    String accountNo = null;
    String amount = null;
    String particulars = null;
    /**
     * 1 when the cheque check box is ticked, 0 otherwise; only its label, checkFlagLabel, appears
     * on the confirmation panel.
     */
    Integer checkFlag;
    String checkFlagLabel = null;
    String remarks = null;
    /**
     * Taken from operativeCurrencies at the spinner's selected position when Next is pressed, and
     * sent as CURRENCYCODE.
     */
    String currencyCode = null;

    TextView statusText;
    ProgressDialog progressDialog;
    // Request building fields for inner thread
    private String requestXml = "";
    /**
     * Holds the digest of requestXml before the checksum is appended, so it is overwritten on
     * every Confirm.
     */
    private String requestChecksum = "";

    ArrayAdapter spinnerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title removal has to be requested before setContentView, which is why it comes ahead of
        // the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // inflate layout
        LayoutInflater cashRequest_inflater = LayoutInflater.from(this);
        View cashwdcashdeptreq = cashRequest_inflater.inflate(LayoutIds.cashWithdrawDepositRequest,
                null);

        setContentView(cashwdcashdeptreq);

        statusMessage = "";
        statusText = (TextView) findViewById(ResourceIds.statusText);

        Spinner sp1;

        sp1 = (Spinner) findViewById(ResourceIds.accountSpinner);
        // The spinner lists operativeAccounts, and its first entry is expected to be the select
        // prompt, which the Next handler rejects.
        spinnerAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, operativeAccounts);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp1.setAdapter(spinnerAdapter);
        sp1.setClickable(true);
        sp1.requestFocus(0);

        // defining layouts
        final FrameLayout cashWdCashDeptReqInputLayout = (FrameLayout) findViewById(ResourceIds.inputLayout);
        final FrameLayout cashWdCashDeptReqConfirmLayout = (FrameLayout) findViewById(ResourceIds.confirmLayout);

        // defining controls
        final Spinner accountNpSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);
        final RadioButton cashRadio = (RadioButton) findViewById(ResourceIds.withdrawRadio);
        final RadioButton depositRadio = (RadioButton) findViewById(ResourceIds.depositRadio);
        final EditText amountEditText = (EditText) findViewById(ResourceIds.amountEdit);
        final EditText particularsEditText = (EditText) findViewById(ResourceIds.particularsEdit);
        final CheckBox checkFlagCheckBox = (CheckBox) findViewById(ResourceIds.checkFlagCheckBox);
        final EditText remarksEditText = (EditText) findViewById(ResourceIds.remarksEdit);

        final TextView confTranTypeTextView = (TextView) findViewById(ResourceIds.confTranTypeText);
        final TextView confAccountTextView = (TextView) findViewById(ResourceIds.confAccountText);
        final TextView confAmountTextView = (TextView) findViewById(ResourceIds.confAmountText);
        final TextView confParticularsTextView = (TextView) findViewById(ResourceIds.confParticularsText);
        final TextView confChequeTextView = (TextView) findViewById(ResourceIds.confCheckFlagText);
        final TextView confRemarksTextView = (TextView) findViewById(ResourceIds.confRemarksText);

        // deciding layouts to be shown initially
        cashWdCashDeptReqInputLayout.setVisibility(View.VISIBLE);
        // The screen always starts on the input panel; the confirmation panel only appears after
        // Next passes validation.
        cashWdCashDeptReqConfirmLayout.setVisibility(View.GONE);

        // initialize variables
        transactionType = 0;
        transactionTypeLabel = "";
        accountNo = "";
        amount = "";
        checkFlag = 0;
        checkFlagLabel = "";
        particulars = "";
        remarks = "";
        currencyCode = "";

        // define progress dialog
        progressDialog = new ProgressDialog(this);
        // The dialog is indeterminate because the request has no measurable progress, and the
        // Handler is its only dismisser.
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialogIcon);
        // Non-cancelable so the user cannot dismiss it while the worker thread is still running
        // the request.
        progressDialog.setCancelable(false);

        // ====================================================================
        final ImageView logoutImage = (ImageView) findViewById(ResourceIds.logoutImage);
        // Logout shows a toast, then kills the whole process from a background thread after a
        // short pause.
        logoutImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Toast.makeText(cashwdcashdeptreq.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();

                // BACKGROUND THREAD TO Logging Out
                Thread background = new Thread() {
                    public void run() {

                        try {
                            // Thread will sleep for 200 milliseconds
                            int waited = 0;
                            // Sleeps four 50 ms steps, 200 ms in all, so the toast can appear
                            // before the process ends.
                            while (waited < 200) {
                                sleep(50);
                                waited += 50;
                            }

                        } catch (InterruptedException e) {
                        } finally {

                            // In the finally block, so the process is killed even if the sleep is
                            // interrupted.
                            android.os.Process
                                    .killProcess(android.os.Process.myPid());
                        }

                    }
                };

                // start thread
                background.start();

            }
        });
        // ====================================================================
        final ImageView backButtonImage = (ImageView) findViewById(ResourceIds.backImage);
        backButtonImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Back only closes this activity; nothing entered is saved.
                finish();
            }

        });

        // One builder is shared by every validation and network alert; each call sets a new
        // message before show, so the previous text never leaks into the next dialog.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cashwdcashdeptreq.this);
        alertDialogBuilder.setTitle(ResourceIds2.dialogTitle);

        alertDialogBuilder.setNeutralButton(ResourceIds2.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final Button cashWdCashDeptReqNextButton = (Button) findViewById(ResourceIds.nextButton);
        cashWdCashDeptReqNextButton
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // The checks run in a fixed order (network, account, amount, remarks), and
                        // only the first failure is reported, with focus moved to the offending
                        // control.
                        if (isNetworkAvailable(cashwdcashdeptreq.this) == false) {
                            alertDialogBuilder
                                    .setMessage(ResourceIds2.noNetwork);
                            alertDialogBuilder.show();
                            return;
                        }

                        // The selected item is compared, ignoring case, with the select-prompt
                        // string, so leaving the spinner on its prompt entry counts as no account
                        // chosen.
                        if (accountNpSpinner.getSelectedItem()
                                .toString()
                                .equalsIgnoreCase(
                                        getResources().getString(
                                                ResourceIds2.selectPrompt))) {

                            alertDialogBuilder
                                    .setMessage(ResourceIds2.accountRequired);
                            alertDialogBuilder.show();

                            accountNpSpinner.requestFocus(0);
                            accountNo = "";
                            return;
                        }

                        // Only emptiness is checked; the amount is otherwise passed through as
                        // typed. Particulars may be left empty.
                        if (amountEditText.getText().toString().length() == 0) {
                            alertDialogBuilder
                                    .setMessage(ResourceIds2.amountRequired);
                            alertDialogBuilder.show();

                            amountEditText.requestFocus();
                            amount = "";
                            return;
                        }

                        if (remarksEditText.getText().toString().length() == 0) {
                            alertDialogBuilder
                                    .setMessage(ResourceIds2.remarksRequired);
                            alertDialogBuilder.show();

                            remarksEditText.requestFocus();
                            remarks = "";
                            return;
                        }

                        // Any state other than the withdraw radio being checked is treated as a
                        // deposit (type 2).
                        if (cashRadio.isChecked()) {
                            transactionType = 1;
                            transactionTypeLabel = getResources().getString(
                                    ResourceIds2.cashWithdraw);
                        } else {
                            transactionType = 2;
                            transactionTypeLabel = getResources().getString(
                                    ResourceIds2.cashDeposit);
                        }

                        // The fields are filled only after every check passes, so a rejected Next
                        // leaves the earlier values, apart from the one just cleared.
                        accountNo = accountNpSpinner.getSelectedItem()
                                .toString();
                        amount = amountEditText.getText().toString();
                        particulars = particularsEditText.getText().toString();

                        if (checkFlagCheckBox.isChecked()) {
                            checkFlag = 1;
                            checkFlagLabel = getResources().getString(
                                    ResourceIds2.yes);
                        } else {
                            checkFlag = 0;
                            checkFlagLabel = getResources().getString(
                                    ResourceIds2.no);
                        }

                        remarks = remarksEditText.getText().toString();

                        // Relies on operativeCurrencies being index-aligned with
                        // operativeAccounts, because the spinner position is used to pick the
                        // currency.
                        currencyCode = operativeCurrencies
                                .get(accountNpSpinner
                                        .getSelectedItemPosition());

                        // setting confirmation details
                        confTranTypeTextView.setText(transactionTypeLabel);
                        confAccountTextView.setText(accountNo);
                        confAmountTextView.setText(amount);
                        confParticularsTextView.setText(particulars);
                        confChequeTextView.setText(checkFlagLabel);
                        confRemarksTextView.setText(remarks);

                        // Nothing is sent yet; the request only goes out when Confirm is pressed
                        // on this panel.
                        cashWdCashDeptReqInputLayout.setVisibility(View.GONE);
                        cashWdCashDeptReqConfirmLayout
                                .setVisibility(View.VISIBLE);


                    }

                });

        // ============================================================

        final Button confirmButtonVal = (Button) findViewById(ResourceIds.confirmButton);
        confirmButtonVal.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Network availability is checked again because time may pass between Next and
                // Confirm.
                if (isNetworkAvailable(cashwdcashdeptreq.this) == false) {
                    alertDialogBuilder
                            .setMessage(ResourceIds2.noNetwork);
                    alertDialogBuilder.show();
                    return;
                }

                progressDialog.show();

                // handler updating the screen once the request has finished
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The Handler is created inside this click, on the UI thread, so
                        // handleMessage runs there and can touch views that the worker thread must
                        // not touch.
                        progressDialog.dismiss();

                        // On failure the confirmation panel stays visible with the error below it;
                        // on success the screen returns to the input panel showing the reference
                        // message.
                        if (!success) {
                            cashWdCashDeptReqInputLayout
                                    .setVisibility(View.GONE);
                            cashWdCashDeptReqConfirmLayout
                                    .setVisibility(View.VISIBLE);

                            statusText.setText(statusMessage);
                        } else {
                            cashWdCashDeptReqInputLayout
                                    .setVisibility(View.VISIBLE);
                            cashWdCashDeptReqConfirmLayout
                                    .setVisibility(View.GONE);

                            statusText.setText(statusMessage);
                        }
                        // Inputs are reset after every outcome, but the confirmation labels keep
                        // their text until Cancel or the next Next.
                        accountNpSpinner.setSelection(0);
                        cashRadio.setChecked(true);
                        depositRadio.setChecked(false);
                        amountEditText.setText("");
                        particularsEditText.setText("");
                        checkFlagCheckBox.setChecked(false);
                        remarksEditText.setText("");
                    }
                };

                // start thread to process the new request
                Thread background = new Thread() {

                    public void run() {

                        try {

                            // The shared status fields are cleared before any work, so an early
                            // exception cannot leave the previous submission's success flag in
                            // place.
                            statusMessage = "";
                            success = Boolean.FALSE;

                            // Order matters: the digest covers the request before the checksum is
                            // added, and the combined text is what is posted.
                            requestXml = buildRequestXml();
                            requestChecksum = sha512Hash(requestXml);
                            requestXml = appendChecksum(requestXml, requestChecksum);

                            // Both the connect and read timeouts are 120000 ms, that is two
                            // minutes each.
                            HttpClient httpClient = createHttpClient();
                            HttpParams params = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(params, 120000);
                            HttpConnectionParams.setSoTimeout(params, 120000);

                            // Defining and setting up content

                            HttpEntityEnclosingRequestBase httpPost = new HttpPost(
                                    "https://apps.mobilebank.example/MobileWS/Accounts.asmx/CashWithdrawDepositRequest");
                            // The whole XML goes out as one form-encoded field named strRequest,
                            // encoded as UTF-8.
                            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair(
                                    "strRequest", requestXml));
                            httpPost.setEntity(new UrlEncodedFormEntity(
                                    nameValuePairs, "UTF-8"));

                            // Execute HTTP Post Request
                            HttpEntity response = httpClient
                                    .execute(httpPost).getEntity();

                            if (response != null) {
                                // The reply is upper-cased here, so all later matching uses
                                // upper-case tags and entities.
                                responseXml = EntityUtils.toString(
                                        response).toUpperCase();

                                // An HTML page instead of XML means the service failed; a DOCTYPE
                                // start maps to htmlResponseError, and an HTML error title maps to
                                // serverError.
                                if (responseXml.toUpperCase().startsWith(
                                        "<!DOCTYPE")
                                        || responseXml
                                        .toUpperCase()
                                        .startsWith(
                                                "<HTML><HEAD><TITLE>ERROR")) {

                                    if (responseXml.toUpperCase()
                                            .startsWith("<!DOCTYPE"))
                                        statusMessage = getResources()
                                                .getString(
                                                        ResourceIds2.htmlResponseError);
                                    else
                                        statusMessage = getResources()
                                                .getString(
                                                        ResourceIds2.serverError);

                                    // Every exit path sends one empty message after setting
                                    // statusMessage, so the progress dialog is always dismissed.
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                            }

                            // Because the body was upper-cased, escaped entities arrive as &LT;,
                            // &GT; and &AMP;, so the upper-case forms are replaced. &AMP; goes
                            // last so that text such as &AMP;LT; becomes &LT; rather than <.
                            String responseXmlLocal = replaceText(responseXml, "&LT;", "<");
                            responseXmlLocal = replaceText(responseXmlLocal, "&GT;", ">");
                            responseXmlLocal = replaceText(responseXmlLocal, "&AMP;", "&");

                            // The digest is recomputed over the VSTLRESPONSE element re-wrapped in
                            // its tags, using the upper-cased, unescaped text.
                            String responseXmlVSTLResponse =
                                    extractXmlTag(responseXmlLocal, "VSTLRESPONSE");
                            // the response checksum is computed, extracted and compared
                            String responseChecksum = sha512Hash("<VSTLRESPONSE>" + responseXmlVSTLResponse + "</VSTLRESPONSE>");

                            // Defaults to empty, so a reply without a VSTLCHECKSUM tag fails the
                            // comparison below unless the computed digest is also blank.
                            String responseXmlVSTLChecksum = "";
                            if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
                                responseXmlVSTLChecksum = extractXmlTag(responseXmlLocal, "VSTLCHECKSUM");
                            }

                            // Case is ignored in the comparison because the received checksum was
                            // upper-cased along with the rest of the body. Any mismatch is
                            // reported as a server error and skips reading the result code.
                            if (responseChecksum == null
                                    || responseXmlVSTLChecksum == null
                                    || !responseChecksum.trim().equalsIgnoreCase(
                                    responseXmlVSTLChecksum.trim())) {
                                statusMessage = getResources().getString(
                                        ResourceIds2.serverError);
                                handler.sendEmptyMessage(0);
                                return;
                            }

                            // RESULTCODE "0" means accepted; the message becomes the
                            // requestSubmitted text, then " : ", then the REFERENCENO value.
                            if (parseTagValueChecked(
                                    responseXml, "RESULTCODE").equals("0")) {
                                statusMessage = getResources().getString(
                                        ResourceIds2.requestSubmitted)
                                        + " : "
                                        + parseTagValueChecked(
                                        responseXml, "REFERENCENO");
                                success = Boolean.TRUE;
                                handler.sendEmptyMessage(0);
                                return;
                            } else {

                                // Any other result code shows the server's RESULTDESC text as the
                                // status.
                                success = false;

                                statusMessage = parseTagValueChecked(
                                        responseXml, "RESULTDESC");

                                handler.sendEmptyMessage(0);
                                return;
                            }

                        } catch (ClientProtocolException e) {

                            e.printStackTrace();
                            statusMessage = getResources().getString(
                                    ResourceIds2.protocolError);

                            // handler msg
                            handler.sendEmptyMessage(0);
                            return;
                        } catch (ConnectTimeoutException e) {

                            // Connection timeouts get their own message. They must be caught
                            // before the general Exception handler, which catches everything else,
                            // including parsing failures, as generalError.
                            e.printStackTrace();
                            statusMessage = getResources().getString(
                                    ResourceIds2.connectionError);

                            // handler msg
                            handler.sendEmptyMessage(0);
                            return;
                        } catch (Exception e) {

                            e.printStackTrace();
                            statusMessage = getResources().getString(
                                    ResourceIds2.generalError);

                            // handler msg
                            handler.sendEmptyMessage(0);
                            return;
                        }


                    }
                };

                // start thread
                background.start();
            }
        });

        // ============================================================
        final Button cancelButtonVal = (Button) findViewById(ResourceIds.cancelButton);
        cancelButtonVal.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Cancel wipes the request fields, status, inputs and confirmation labels, and
                // returns to the input panel.
                transactionType = 0;
                transactionTypeLabel = "";
                accountNo = "";
                amount = "";
                particulars = "";
                checkFlag = 0;
                checkFlagLabel = "";
                remarks = "";
                currencyCode = "";
                statusText.setText("");

                // Cleared so the next submission starts from a failed state, as the worker also
                // does.
                success = Boolean.FALSE;

                // clearing input fields
                accountNpSpinner.setSelection(0);
                cashRadio.setChecked(true);
                depositRadio.setChecked(false);
                amountEditText.setText("");
                particularsEditText.setText("");
                checkFlagCheckBox.setChecked(false);
                remarksEditText.setText("");

                // clearing confirm labels
                confTranTypeTextView.setText("");
                confAccountTextView.setText("");
                confAmountTextView.setText("");
                confParticularsTextView.setText("");
                confChequeTextView.setText("");
                confRemarksTextView.setText("");

                cashWdCashDeptReqInputLayout.setVisibility(View.VISIBLE);
                cashWdCashDeptReqConfirmLayout.setVisibility(View.GONE);

                cashRadio.requestFocus(0);

            }
        });

    }

    // escapes user-entered text so it cannot break out of its XML element
    private static String escapeXml(String value) {
        // Null passes through unchanged, so a null field would be written into the XML as the text
        // "null" by string concatenation.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds the request by plain string concatenation; only amount and particulars go through
     * escapeXml, and the other values are inserted as they are.
     */
    private String buildRequestXml() {

        com.torletec.cashwdcashdeptreq inputXml = this;
        // A new UUID is drawn on every call, so each Confirm sends a distinct UNIQUEREQNO even for
        // identical inputs. userAlphaCode fills both USERIDLOG and USERALPHACODE, and
        // requestFooter is placed just before the closing tag.
        return "<VSTLREQUEST>"
                + "<REQUESTTYPE>CASHWITHDRAWDEPOSITREQUEST</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
                + "<PROGID>83</PROGID>"
                + "<CHANNEL>MB</CHANNEL>"
                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>"
                + "<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>"
                + "<ACNO>" + inputXml.accountNo + "</ACNO>"
                + "<AMOUNT>" + escapeXml(inputXml.amount) + "</AMOUNT>"
                + "<PARTICULARS>" + escapeXml(inputXml.particulars) + "</PARTICULARS>"
                + "<CURRENCYCODE>" + inputXml.currencyCode + "</CURRENCYCODE>"
                + "<CASHWITHDRAWDEPOSIT>" + inputXml.transactionType + "</CASHWITHDRAWDEPOSIT>"
                + "<BRANCHCODE>" + BankActivity.branchCode + "</BRANCHCODE>"
                + "<BANKNAME></BANKNAME>"
                + "<DRACNAME></DRACNAME>"
                + "<CRACNAME></CRACNAME>"
                +  BankActivity.requestFooter
                + "</VSTLREQUEST>";
    }

    /**
     * Each of these lifecycle overrides only delegates to the superclass and adds no behaviour of
     * its own.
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
