/*
 * Runs a two-step IMPS payment screen: a form panel collects debit account, mobile number, MMID,
 * amount and remarks, and the Next button validates them, stores them in the activity's fields and
 * shows them on a confirm panel. The pay button is handed to ImpsPaymentClickListener with the
 * TPIN box, a shared alert builder, both panels and the status text. buildRequestXml turns the
 * stored fields plus a TPIN into request XML, so its values reflect the form only after Next has
 * filled them. Reset clears the stored fields and returns to the form panel.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import resources.Drawables;
import resources.Layouts;
import resources.Strings;
import resources.ViewIds;

/**
 * Fields carry the form values from the Next step to the pay step. onCreate sets the string ones
 * to empty, so amount.trim() and debitAccount.toString() in buildRequestXml do not hit null if it
 * runs before Next.
 */
public class imps extends BankActivity {
    ProgressDialog progressDialog;
    ArrayAdapter spinnerAdapter;
    String requestXml = "";
    String checksum = "";
    String responseXml = null;
    String statusMessage = null;
    String debitAccount = null;
    String mmid = null;
    String mobileNo = null;
    String remarks = null;
    String pendingNote = null;
    String amount = null;
    Boolean paymentSucceeded = Boolean.FALSE;
    String currencyCode = null;

    // Escapes user-entered text before it is placed inside the request XML
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first, or the ampersands added by later replacements
        // would be escaped again and "<" would become "&amp;lt;". For example, a<b&c becomes
        // a&lt;b&amp;c. A null input returns null, which the string concatenation in
        // buildRequestXml writes as the text "null".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Builds the request from the fields captured by Next and session values such as
     * userAlphaCode, customerId and requestFooter. Only the TPIN comes in as a parameter, and it
     * goes into the TPIN tag after xorEncodeBase64 and trim. Each call takes a fresh random UUID
     * for UNIQUEREQNO, so repeated calls with identical inputs still differ there.
     */
    final String buildRequestXml(String tpin) {
        String suffix;
        String transactionRefNo;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get 1 to 12 before padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        if (month < 10) {
            suffix = "0" + Integer.toString(month);
        } else {
            suffix = Integer.toString(month);
        }
        // Each part is padded to two digits; for example, day 5, hour 9, minute 7 and second 3
        // become 05, 09, 07 and 03.
        String dayPart = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
        String hourPart = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
        String minutePart = minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
        String secondPart = second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);
        // The reference is MBTRN, the four-digit year, then month, day, hour, minute and second.
        // With month 3 and the parts above, the digits after the year are 0305090703. With
        // one-second resolution, two requests built in the same second get the same
        // INTERNETBANKREFNO.
        transactionRefNo = "MBTRN"
                + Integer.toString(year)
                + suffix
                + dayPart
                + hourPart
                + minutePart
                + secondPart;

        // Only user-typed values (amount, remarks, mobile, MMID) go through escapeXml, and amount
        // is trimmed before escaping. Remarks fill both DEBITREMARKS and CREDITREMARKS. Tags such
        // as REQUESTTYPE, MODULETYPE and IMPSTRNTYPE are literal constants, and requestFooter is
        // inserted just before the closing root tag.
        return "<VSTLREQUEST>"
                + "<REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
                + "<PROGID>11</PROGID>"
                + "<CHANNEL>MB</CHANNEL>"
                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
                + "<TPIN>" + xorEncodeBase64(tpin).toString().trim() + "</TPIN>"
                + "<EMAILPIN></EMAILPIN>"
                + "<TSCROLLID></TSCROLLID>"
                + "<USERTYPE>P</USERTYPE>"
                + "<PRIMUSER></PRIMUSER>"
                + "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"
                + "<TRNDATE>" + trnDate + "</TRNDATE>"
                + "<MODULETYPE>21</MODULETYPE>"
                + "<ATTEMPTNO>0</ATTEMPTNO>"
                + "<CUSTID>" + customerId + "</CUSTID>"
                + "<EMAILID>" + emailId + "</EMAILID>"
                + "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>"
                + "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"
                + "<CELLNO>" + cellNo + "</CELLNO>"
                + "<PROVIDER>" + provider + "</PROVIDER>"
                + "<BANKNAME></BANKNAME>"
                + "<TRNAMOUNT>" + escapeXml(amount.trim()) + "</TRNAMOUNT>"
                + "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
                + "<DRACNO>" + debitAccount.toString() + "</DRACNO>"
                + "<DEBITREMARKS>" + escapeXml(remarks) + "</DEBITREMARKS>"
                + "<CREDITREMARKS>" + escapeXml(remarks) + "</CREDITREMARKS>"
                + "<INTERNETBANKREFNO>" + transactionRefNo + "</INTERNETBANKREFNO>"
                + "<GENPIN>0</GENPIN>"
                + "<GENTRN>1</GENTRN>"
                + "<IMPSTRNTYPE>1</IMPSTRNTYPE>"
                + "<MOBNO>" + escapeXml(mobileNo) + "</MOBNO>"
                + "<MMID>" + escapeXml(mmid) + "</MMID>"
                + "<IFSC></IFSC>"
                + "<BACNO></BACNO>"
                + requestFooter
                + "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated from the parent activity, and the dialogs below also use
        // getParent() as their context, so this screen expects to run inside a parent activity.
        // The back button casts that parent to ListViewGroup1.
        setContentView(LayoutInflater.from(getParent()).inflate(Layouts.impsScreen, null));
        FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.formPanel);
        FrameLayout frameLayout2 = (FrameLayout) findViewById(ViewIds.confirmPanel);
        Spinner spinner = (Spinner) findViewById(ViewIds.accountSpinner);
        EditText editText = (EditText) findViewById(ViewIds.mobileInput);
        EditText editText2 = (EditText) findViewById(ViewIds.mmidInput);
        EditText editText3 = (EditText) findViewById(ViewIds.amountInput);
        EditText editText4 = (EditText) findViewById(ViewIds.remarksInput);
        TextView textView = (TextView) findViewById(ViewIds.statusText);
        TextView textView2 = (TextView) findViewById(ViewIds.confirmAccountText);
        TextView textView3 = (TextView) findViewById(ViewIds.confirmMobileText);
        TextView textView4 = (TextView) findViewById(ViewIds.confirmMmidText);
        TextView textView5 = (TextView) findViewById(ViewIds.confirmAmountText);
        TextView textView6 = (TextView) findViewById(ViewIds.confirmRemarksText);
        EditText editText5 = (EditText) findViewById(ViewIds.tpinInput);

        // The spinner lists BankActivity.operativeAccounts. Next compares the selected item with
        // the select-account prompt string, so a prompt entry in that list counts as no choice.
        spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, BankActivity.operativeAccounts);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setClickable(true);
        spinner.requestFocus(0);
        
        // The form panel starts visible and the confirm panel hidden; Next and reset swap these
        // two.
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout2.setVisibility(View.GONE);
        
        this.statusMessage = "";
        this.debitAccount = "";
        this.mmid = "";
        this.mobileNo = "";
        this.pendingNote = "";
        this.amount = "";
        this.remarks = "";
        this.currencyCode = "";
        // One non-cancelable, indeterminate progress dialog is built here on the parent context
        // for later use.
        this.progressDialog = new ProgressDialog(getParent());
        this.progressDialog.setMessage(getResources().getString(Strings.progressMessage));
        this.progressDialog.setTitle(Strings.dialogTitle);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setIcon(Drawables.appIcon);
        this.progressDialog.setCancelable(false);
        
        ((ImageView) findViewById(ViewIds.logoutButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(imps.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // Waits briefly so the toast is visible, then ends the process
                Thread timer = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sleeps in four 50 ms steps, about 200 ms in total, so the logout
                            // toast can appear before the process ends.
                            int waited = 0;
                            while (waited < 200) {
                                Thread.sleep(50);
                                waited += 50;
                            }
                        } catch (InterruptedException ex) {
                            // Ignore
                        } finally {
                            // The kill sits in finally, so the process ends even if the sleep is
                            // interrupted.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                };
                timer.start();
            }
        });
        
        ((ImageView) findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ListViewGroup1) imps.this.getParent()).onBackPressed();
            }
        });
        
        // Final copies let the anonymous listeners below capture the panels.
        final FrameLayout frameLayout3 = frameLayout;
        final FrameLayout frameLayout4 = frameLayout2;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
        alertDialogBuilder.setTitle(Strings.dialogTitle);
        // A single builder is shared by every validation message: each check overwrites the
        // message before show(), and the neutral OK button only dismisses.
        alertDialogBuilder.setNeutralButton(Strings.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        final AlertDialog.Builder alertBuilder = alertDialogBuilder;
        Button submitButton = (Button) findViewById(ViewIds.payButton);
        // The pay step is handled by ImpsPaymentClickListener, which receives this activity, the
        // TPIN input, the shared alert builder, both panels and the status text.
        submitButton.setOnClickListener(
                new ImpsPaymentClickListener(this, editText5, alertDialogBuilder, frameLayout3, frameLayout4, textView));
        
        ((Button) findViewById(ViewIds.nextButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in the order account, mobile, MMID, amount, and only the first
                // failure is shown. Remarks are optional, and a field of only spaces passes
                // because only zero length is rejected.
                if (spinner.getSelectedItem().toString().equalsIgnoreCase(imps.this.getResources().getString(Strings.selectAccountPrompt))) {
                    alertBuilder.setMessage(Strings.selectAccountMessage);
                    alertBuilder.show();
                    spinner.requestFocus(0);
                    imps.this.debitAccount = "";
                    return;
                }
                imps.this.debitAccount = spinner.getSelectedItem().toString();
                // The currency is read from operativeCurrencies at the spinner's position, so that
                // list must share indexes with operativeAccounts. Account and currency are stored
                // before the other checks, so they keep the selection if a later check fails.
                imps.this.currencyCode = BankActivity.operativeCurrencies.get(spinner.getSelectedItemPosition());
                
                if (editText.getText().toString().length() == 0) {
                    alertBuilder.setMessage(Strings.enterMobileMessage);
                    alertBuilder.show();
                    editText.requestFocus();
                    imps.this.mobileNo = "";
                    return;
                }
                if (editText2.getText().toString().length() == 0) {
                    alertBuilder.setMessage(Strings.enterMmidMessage);
                    alertBuilder.show();
                    editText2.requestFocus();
                    imps.this.mmid = "";
                    return;
                }
                if (editText3.getText().toString().length() == 0) {
                    alertBuilder.setMessage(Strings.enterAmountMessage);
                    alertBuilder.show();
                    editText3.requestFocus();
                    imps.this.amount = "";
                    return;
                }
                // Values are copied into fields only after every check passes, then mirrored into
                // the confirm texts for review.
                imps.this.mobileNo = editText.getText().toString();
                imps.this.mmid = editText2.getText().toString();
                imps.this.amount = editText3.getText().toString();
                imps.this.remarks = editText4.getText().toString();
                textView2.setText(imps.this.debitAccount);
                textView3.setText(imps.this.mobileNo);
                textView4.setText(imps.this.mmid);
                textView5.setText(imps.this.amount);
                textView6.setText(imps.this.remarks);
                // Inputs are cleared and the spinner is set back to its first entry, so the form
                // is empty if the user returns to it. The stored fields still hold the values.
                editText.setText("");
                editText2.setText("");
                editText3.setText("");
                editText4.setText("");
                spinner.setSelection(0);
                frameLayout3.setVisibility(View.GONE);
                frameLayout4.setVisibility(View.VISIBLE);
                editText5.requestFocus(0);
            }
        });
        
        ((Button) findViewById(ViewIds.resetButton)).setOnClickListener(new View.OnClickListener() {
            // Clears the stored values, the TPIN box and the status text, then shows the form
            // panel again. The confirm texts keep their old text until Next overwrites them.
            public void onClick(View v) {
                imps.this.statusMessage = "";
                imps.this.debitAccount = "";
                imps.this.mmid = "";
                imps.this.mobileNo = "";
                imps.this.remarks = "";
                imps.this.pendingNote = "";
                imps.this.amount = "";
                imps.this.remarks = "";
                imps.this.currencyCode = "";
                editText5.setText("");
                frameLayout3.setVisibility(View.VISIBLE);
                frameLayout4.setVisibility(View.GONE);
                spinner.requestFocus(0);
                textView.setText("");
            }
        });
    }

    /**
     * The lifecycle overrides only call the superclass. Nothing here saves the form fields, so
     * they last only as long as this activity instance.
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
