/*
 * Hosts the deposit replenishment screen inside a parent activity and keeps, in package fields,
 * the state its listeners share. onCreate wires the views. Submit goes to GenerateClickListener,
 * which validates the form and starts GenerateRequestThread; GenerateResultHandler then shows the
 * outcome by swapping the entry layout for the confirmation layout. Confirm goes to
 * DepositReplenishmentConfirmClickListener with the PIN fields, and cancel returns to the entry
 * layout. buildRequestXml produces both request forms: mode 0 for the generate step, and any other
 * mode with the entered PINs and the scroll id from the first reply.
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import res.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import res.ViewIds;

public class depositreplenishment extends BankActivity
{
  /**
   * Request text and its checksum, rebuilt by GenerateRequestThread on each generate attempt.
   */
  String requestXml;
  String requestChecksum;
  String responseXml;
  /**
   * Written by the request thread and read by the result handler on the UI thread; succeeded below
   * carries the outcome the same way.
   */
  String errorMessage;
  String debitAccount;
  String creditAccount;
  String amount;
  String remarks;
  ProgressDialog progressDialog;
  String tpinError;
  String emailPinError;
  Boolean succeeded;

  /**
   * Several fields start null here, and onCreate sets them to "" before any listener runs.
   * buildRequestXml relies on that, since it calls trim and toString on amount and the account
   * fields.
   */
  public depositreplenishment()
  {
    this.requestXml = "";
    this.requestChecksum = "";
    this.responseXml = null;
    this.errorMessage = null;
    this.debitAccount = null;
    this.creditAccount = null;
    this.amount = null;
    this.remarks = null;
    this.tpinError = null;
    this.emailPinError = null;
    this.succeeded = Boolean.valueOf(false);
    this.currencyCode = null;
    this.emailSent = null;
    this.smsSent = null;
    this.scrollId = null;
    this.emailPinRequired = Boolean.valueOf(false);
  }

  ArrayAdapter debitAccountAdapter;
  ArrayAdapter creditAccountAdapter;
  String currencyCode;
  /**
   * emailSent and smsSent hold the reply's EMAILSENT and SMSSENT values, and the result handler
   * treats only "1" as a used channel.
   */
  String emailSent;
  String smsSent;
  /**
   * scrollId is set from the SCROLLID tag of a successful generate reply and is sent back as
   * TSCROLLID by the second request form.
   */
  String scrollId;
  /**
   * True only while the result handler shows the OTP row; cleared on failure or when neither
   * channel reports "1".
   */
  Boolean emailPinRequired;

  // Escapes user-entered text before it is placed inside the request XML
  private static String escapeXml(String value)
  {
    // A null value stays null rather than failing.
    if (value == null)
      return null;
    // & is replaced first so the & introduced by &lt; and &gt; is not escaped again; for example,
    // "a<b&c" becomes "a&lt;b&amp;c".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  // Mode 0 asks for PIN generation (GENPIN 1); any other mode submits the entered PINs (GENPIN 0)
  final String buildRequestXml(String tpin, String emailPin, int mode)
  {
    // Calendar fields are read from the current time to build the reference number; Calendar
    // months count from zero, so one is added.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    int year = calendar.get(1);
    int month = calendar.get(2) + 1;
    int day = calendar.get(5);
    int hour = calendar.get(11);
    int minute = calendar.get(12);
    int second = calendar.get(13);

    // Each part is padded to two digits, so month 3 becomes "03" and second 7 becomes "07". With a
    // four-digit year the reference is MBTRN followed by fourteen digits, year first.
    String monthStr = month < 10 ? "0" + Integer.toString(month) : Integer.toString(month);
    String dayStr = day < 10 ? "0" + Integer.toString(day) : Integer.toString(day);
    String hourStr = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
    String minuteStr = minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute);
    String secondStr = second < 10 ? "0" + Integer.toString(second) : Integer.toString(second);

    String internetBankRefNo = "MBTRN" + Integer.toString(year) + monthStr + dayStr + hourStr + minuteStr + secondStr;

    if (mode == 0)
    {
      // A fresh UUID gives each request its own UNIQUEREQNO. This branch leaves EMAILPIN and
      // TSCROLLID empty, escapes amount and remarks, and inserts the accounts and currency as
      // stored.
      String generateXml = new StringBuilder()
        .append("<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE><UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>")
        .append("<PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>").append(BankActivity.userAlphaCode).append("</USERALPHACODE>")
        .append("<TPIN>").append(BankActivity.userAlphaCode).append("</TPIN><EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER>")
        .append("<CUSTBASETYPE>").append(BankActivity.custBaseType).append("</CUSTBASETYPE><TRNDATE>").append(BankActivity.trnDate).append("</TRNDATE><MODULETYPE>2</MODULETYPE>")
        .append("<ATTEMPTNO>0</ATTEMPTNO><CUSTID>").append(BankActivity.customerId).append("</CUSTID><EMAILID>").append(BankActivity.emailId).append("</EMAILID>")
        .append("<EMAILPWDREQUIRED>").append(BankActivity.emailPwdRequired).append("</EMAILPWDREQUIRED><SMSPWDREQ>").append(BankActivity.smsPwdRequired).append("</SMSPWDREQ>")
        .append("<CELLNO>").append(BankActivity.cellNo).append("</CELLNO><PROVIDER>").append(BankActivity.provider).append("</PROVIDER><BANKNAME></BANKNAME><TRNAMOUNT>").append(escapeXml(this.amount.trim())).append("</TRNAMOUNT>")
        .append("<CURRENCYCODE>").append(this.currencyCode).append("</CURRENCYCODE><DRACNO>").append(this.debitAccount.toString()).append("</DRACNO>")
        .append("<CRACNO>").append(this.creditAccount.toString()).append("</CRACNO><DEBITREMARKS>").append(escapeXml(this.remarks)).append("</DEBITREMARKS>")
        .append("<CREDITREMARKS>").append(escapeXml(this.remarks)).append("</CREDITREMARKS><INTERNETBANKREFNO>").append(internetBankRefNo).append("</INTERNETBANKREFNO>")
        .append("<GENPIN>1</GENPIN><GENTRN>0</GENTRN>").append(BankActivity.requestFooter).append("</VSTLREQUEST>")
        .toString();

      return generateXml;
    }

    // This form passes the entered PINs through xorEncodeBase64 and sends scrollId, which only a
    // successful generate reply sets; the other tags match the first form.
    return "<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>" +
            "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>11</PROGID>" +
            "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" +
            userAlphaCode + "</USERALPHACODE>" +
            "<TPIN>" + xorEncodeBase64(tpin) + "</TPIN>" +
            "<EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN><TSCROLLID>" + this.scrollId + "</TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER>" +
            "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE><TRNDATE>" + trnDate + "</TRNDATE><MODULETYPE>2</MODULETYPE>" +
            "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID>" +
            "<EMAILID>" + emailId + "</EMAILID><EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
            "<CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME><TRNAMOUNT>" + escapeXml(this.amount.trim()) + "</TRNAMOUNT>" +
            "<CURRENCYCODE>" + this.currencyCode + "</CURRENCYCODE>" +
            "<DRACNO>" + this.debitAccount.toString() + "</DRACNO>" +
            "<CRACNO>" + this.creditAccount.toString() + "</CRACNO><DEBITREMARKS>" + escapeXml(this.remarks) + "</DEBITREMARKS>" +
            "<CREDITREMARKS>" + escapeXml(this.remarks) + "</CREDITREMARKS>" +
            "<INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO><GENPIN>0</GENPIN><GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The layout is inflated from the parent's context, as are the progress dialog and the alert
    // below, so the screen must run with a parent.
    setContentView(LayoutInflater.from(getParent()).inflate(LayoutIds.depositReplenishment, null));

    TextView messageText = (TextView)findViewById(ResourceIds.messageText);

    TextView otpSentText = (TextView)findViewById(ResourceIds.otpSentText);

    this.errorMessage = "";

    final FrameLayout entryLayout = (FrameLayout)findViewById(ResourceIds.entryLayout);

    final FrameLayout confirmLayout = (FrameLayout)findViewById(ResourceIds.confirmLayout);

    final EditText amountEdit = (EditText)findViewById(ResourceIds.amountEdit);

    final EditText remarksEdit = (EditText)findViewById(ResourceIds.remarksEdit);

    final EditText tpinEdit = (EditText)findViewById(ResourceIds.tpinEdit);

    final EditText emailPinEdit = (EditText)findViewById(ResourceIds.emailPinEdit);

    final TextView debitAccountText = (TextView)findViewById(ResourceIds.debitAccountText);

    final TextView creditAccountText = (TextView)findViewById(ResourceIds.creditAccountText);

    final TextView amountText = (TextView)findViewById(ResourceIds.amountText);

    final TextView remarksText = (TextView)findViewById(ResourceIds.remarksText);

    final TableLayout emailPinRow = (TableLayout)findViewById(ResourceIds.emailPinRow);

    Spinner debitAccountSpinner = (Spinner)findViewById(ResourceIds.debitAccountSpinner);
    // The debit spinner lists operativeAccounts and the credit spinner lists savingsAccounts.
    // GenerateClickListener indexes operativeCurrencies and savingsCurrencies by the same
    // positions, so each account list must stay aligned with its currency list.
    this.debitAccountAdapter = new ArrayAdapter(this, 17367048, operativeAccounts);
    this.debitAccountAdapter.setDropDownViewResource(17367049);
    debitAccountSpinner.setAdapter(this.debitAccountAdapter);
    debitAccountSpinner.setClickable(true);
    debitAccountSpinner.requestFocus(0);

    // A final copy lets the anonymous cancel listener below refer to the debit spinner.
    final Spinner debitSpinner = debitAccountSpinner;

    Spinner creditAccountSpinner = (Spinner)findViewById(ResourceIds.creditAccountSpinner);
    this.creditAccountAdapter = new ArrayAdapter(this, 17367048, savingsAccounts);
    this.creditAccountAdapter.setDropDownViewResource(17367049);
    creditAccountSpinner.setAdapter(this.creditAccountAdapter);
    creditAccountSpinner.setClickable(true);
    creditAccountSpinner.requestFocus(0);

    final Spinner creditSpinner = creditAccountSpinner;;

    // The screen starts on the entry layout; the result handler and the cancel button switch
    // between it and the confirmation layout.
    entryLayout.setVisibility(View.VISIBLE);
    confirmLayout.setVisibility(View.GONE);

    this.errorMessage = "";

    // Empty strings replace the constructor's nulls, so buildRequestXml's trim and the handler's
    // string comparisons do not meet null before a request fills them.
    this.debitAccount = "";
    this.creditAccount = "";
    this.amount = "";
    this.remarks = "";
    this.currencyCode = "";
    this.tpinError = "";
    this.emailPinError = "";
    this.emailSent = "";
    this.smsSent = "";
    this.scrollId = "";

    // Not cancelable, so it stays up until GenerateResultHandler dismisses it when the request
    // thread reports back.
    this.progressDialog = new ProgressDialog(getParent());
    this.progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
    this.progressDialog.setTitle(ResourceIds2.appName);
    this.progressDialog.setIndeterminate(true);
    this.progressDialog.setIcon(ViewIds.appIcon);
    this.progressDialog.setCancelable(false);
    ((ImageView)findViewById(ResourceIds.logoutButton)).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Toast.makeText(depositreplenishment.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
        new Thread()
        {
          public void run()
          {
            try
            {
              // The loop sleeps four times for 50 ms (i is 0, 50, 100 and 150), about 200 ms in
              // all after the toast is shown.
              for (int i = 0; i < 200; i += 50)
                sleep(50L);
            }
            catch (InterruptedException ignored)
            {
            }
            finally
            {
              // The kill sits in finally, so an interrupt during the sleeps still ends the
              // process.
              android.os.Process.killProcess(android.os.Process.myPid());
            }
          }
        }
          .start();
      }
    });
    ((ImageView)findViewById(ResourceIds.backButton)).setOnClickListener(new View.OnClickListener()
    {
      // Back is handed to the parent, which must be a ListViewGroup2, or the cast throws
      // ClassCastException.
      public void onClick(View view)
      {
        ((ListViewGroup2)depositreplenishment.this.getParent()).onBackPressed();
      }
    });
    // One builder serves every alert: each caller sets its message before show, and the OK button
    // only dismisses the dialog.
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getParent());
    alertBuilder.setTitle(ResourceIds2.appName);
    alertBuilder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    View submitButton = (Button)findViewById(ResourceIds.submitButton);

    // The form, confirmation and message views are all passed in so the listener, its thread and
    // its handler can reach them through one object.
    submitButton.setOnClickListener(new GenerateClickListener(this, debitSpinner, alertBuilder, creditSpinner, amountEdit, remarksEdit, entryLayout, confirmLayout, messageText, debitAccountText, creditAccountText, amountText, remarksText, tpinEdit, emailPinRow, otpSentText));

    ((Button)findViewById(ResourceIds.confirmButton)).setOnClickListener(new DepositReplenishmentConfirmClickListener(this, tpinEdit, alertBuilder, emailPinEdit, entryLayout, confirmLayout, messageText, otpSentText));

    ((Button)findViewById(ResourceIds.cancelButton)).setOnClickListener(new View.OnClickListener()
    {
      // Cancel clears the stored transfer, PIN and reply state and the PIN and message texts, then
      // returns to the entry layout. amountEdit and remarksEdit are not touched here; after a
      // successful generate the result handler has already emptied them.
      public void onClick(View view)
      {
        depositreplenishment.this.debitAccount = "";
        depositreplenishment.this.creditAccount = "";
        depositreplenishment.this.amount = "";
        depositreplenishment.this.remarks = "";
        depositreplenishment.this.currencyCode = "";
        depositreplenishment.this.tpinError = "";
        depositreplenishment.this.emailPinError = "";
        depositreplenishment.this.scrollId = "";
        depositreplenishment.this.emailSent = "";
        depositreplenishment.this.smsSent = "";
        emailPinEdit.setText("");
        tpinEdit.setText("");
        messageText.setText("");
        otpSentText.setText("");
        entryLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.GONE);
        debitSpinner.requestFocus(0);
      }
    });
  }

  /**
   * These lifecycle overrides only call the base class.
   */
  protected void onDestroy()
  {
    super.onDestroy();
  }

  public void onPause()
  {
    super.onPause();
  }

  protected void onRestart()
  {
    super.onRestart();
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onStop()
  {
    super.onStop();
  }
}
