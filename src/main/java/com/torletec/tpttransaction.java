/*
 * Screen for a transfer from an operative account to a beneficiary account, done in two server
 * steps. onCreate inflates the layout and fills the two spinners from operativeAccounts and
 * beneficiaryAccounts. It then resets the transaction fields and wires the buttons: the
 * OTP-request button to RequestOtpClickListener, the submit button to
 * TptTransactionSubmitClickListener, and a new-transaction button that clears state and shows the
 * form again. Listeners and worker threads write the chosen accounts, amount and server replies
 * into the package-private fields, and buildRequestXml reads them to build each request.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import resources.ViewIds;

public class tpttransaction extends BankActivity {

	/**
	 * Request XML with its checksum appended; it is rebuilt on every request.
	 */
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Upper-cased reply text from the last request; it stays null until a reply has been read.
	 */
	String responseXml = null;

	/**
	 * Text for the status view; it is empty after a successful request.
	 */
	String statusMessage = null;

	String debitAccount = null;
	String creditAccount = null;
	String creditAccountName = null;
	String amount = null;
	String remarks = null;

	String amountError = null;

	/**
	 * Set by the worker thread, then read and cleared by the result handler.
	 */
	Boolean success = false;

	/**
	 * Currency of the debit account, taken from operativeCurrencies at the debit spinner's
	 * position.
	 */
	String currencyCode = null;

	String otpError = null;

	/**
	 * Each of these holds "1" when the server reports the OTP sent through that channel.
	 */
	String emailSent = null;
	String smsSent = null;

	/**
	 * Taken from SCROLLID in a successful first reply and sent back as TSCROLLID when the request
	 * type is not 0.
	 */
	String scrollId = null;

	ArrayAdapter fromAccountAdapter;
	ArrayAdapter toAccountAdapter;

	ProgressDialog progressDialog;

	/**
	 * True only after a successful first reply that reported an OTP sent by SMS or email.
	 */
	Boolean otpRequired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.tptTransactionLayout, null);
		setContentView(view);

		final FrameLayout formLayout = (FrameLayout) findViewById(ResourceIds.formLayout);
		final FrameLayout resultLayout = (FrameLayout) findViewById(ResourceIds.resultLayout);

		final EditText amountField = (EditText) findViewById(ResourceIds.amountField);
		final EditText remarksField = (EditText) findViewById(ResourceIds.remarksField);
		// This field is looked up by the tpinField id and passed to both the submit listener and
		// the OTP-request listener.
		final EditText submitAmountField = (EditText) findViewById(ResourceIds.tpinField);
		final EditText otpField = (EditText) findViewById(ResourceIds.otpField);

		final TextView statusView = (TextView) findViewById(ResourceIds.statusView);
		final TextView summaryView = (TextView) findViewById(ResourceIds.summaryView);

		final Spinner fromAccountSpinner = (Spinner) findViewById(ResourceIds.fromAccountSpinner);
		final Spinner toAccountSpinner = (Spinner) findViewById(ResourceIds.toAccountSpinner);

		final TextView debitAccountView = (TextView) findViewById(ResourceIds.debitAccountView);
		final TextView creditAccountView = (TextView) findViewById(ResourceIds.creditAccountView);
		final TextView amountView = (TextView) findViewById(ResourceIds.amountView);
		final TextView remarksView = (TextView) findViewById(ResourceIds.remarksView);

		final TableLayout otpTable = (TableLayout) findViewById(ResourceIds.otpTable);

		// The list order here fixes the spinner positions that the OTP-request listener uses to
		// read operativeCurrencies.
		fromAccountAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, operativeAccounts);
		fromAccountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromAccountSpinner.setAdapter(fromAccountAdapter);
		fromAccountSpinner.setClickable(true);
		fromAccountSpinner.requestFocus(0);

		toAccountAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, beneficiaryAccounts);
		toAccountAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toAccountSpinner.setAdapter(toAccountAdapter);
		toAccountSpinner.setClickable(true);
		toAccountSpinner.requestFocus(0);

		formLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

		// The fields start as "" rather than null because buildRequestXml calls trim and toString
		// on some of them.
		statusMessage = "";

		debitAccount = "";
		creditAccount = "";
		creditAccountName = "";
		amount = "";
		remarks = "";

		currencyCode = "";

		otpError = "";

		emailSent = "";
		smsSent = "";
		scrollId = "";

		// The dialog cannot be cancelled, so it stays up until a result handler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.progressIcon);
		progressDialog.setCancelable(false);

		final ImageView logoutButton = (ImageView) findViewById(ResourceIds.logoutButton);

		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(tpttransaction.this);
			}
		});

		final ImageView backButton = (ImageView) findViewById(ResourceIds.backButton);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// One builder is shared by both listeners: each failure sets its message and shows a new
		// dialog from it.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(StringIds.dialogTitle);

		dialogBuilder.setNeutralButton(StringIds.dismissLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		final Button submitButton = (Button) findViewById(ResourceIds.submitButton);

		submitButton.setOnClickListener(new TptTransactionSubmitClickListener(this,
				submitAmountField, dialogBuilder, otpField, formLayout,
				resultLayout, statusView, summaryView));

		final Button requestOTPButton = (Button) findViewById(ResourceIds.requestOtpButton);

		requestOTPButton.setOnClickListener(new RequestOtpClickListener(this,
				fromAccountSpinner, dialogBuilder, toAccountSpinner,
				amountField, remarksField, formLayout, resultLayout,
				statusView, debitAccountView, creditAccountView, amountView,
				remarksView, submitAmountField, otpTable, summaryView));

		final Button newTransactionButton = (Button) findViewById(ResourceIds.newTransactionButton);

		// Clears the stored transaction, the status texts and the PIN and OTP inputs, then shows
		// the form again; the spinner selections are left as they were.
		newTransactionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				debitAccount = "";
				creditAccount = "";
				amount = "";
				remarks = "";
				amountError = "";
				currencyCode = "";
				otpError = "";

				scrollId = "";

				emailSent = "";
				smsSent = "";

				statusView.setText("");
				summaryView.setText("");
				otpField.setText("");
				submitAmountField.setText("");

				formLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);

				fromAccountSpinner.requestFocus(0);
			}
		});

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

	// Escapes user-entered text before it is placed inside the request XML
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Builds the request XML from the activity's current fields. Request type 0 is the first step,
	 * and any other value is the second step, which carries the entered PINs.
	 */
	final String buildRequestXml(String tPin, String emailTPin, int request) {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());

		int currentYear = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
		int currentMonth = now.get(Calendar.MONTH) + 1;
		int currentDay = now.get(Calendar.DAY_OF_MONTH);

		int currentHour = now.get(Calendar.HOUR_OF_DAY);
		int currentMinute = now.get(Calendar.MINUTE);
		int currentSecond = now.get(Calendar.SECOND);

		// Pads to two digits, so 3 becomes "03" and 11 stays "11".
		String currentMonthString = (currentMonth < 10) ? "0" + Integer.toString(currentMonth) : Integer.toString(currentMonth);
		String currentDayString = (currentDay < 10) ? "0" + Integer.toString(currentDay) : Integer.toString(currentDay);

		String currentHourString = (currentHour < 10) ? "0" + Integer.toString(currentHour) : Integer.toString(currentHour);
		String currentMinuteString = (currentMinute < 10) ? "0" + Integer.toString(currentMinute) : Integer.toString(currentMinute);
		String currentSecondString = (currentSecond < 10) ? "0" + Integer.toString(currentSecond) : Integer.toString(currentSecond);

		// The reference has second resolution: month 3, day 9 at 14:05:07 gives "MBTRN", then the
		// year, then "0309140507".
		String referenceNumString = "MBTRN" + Integer.toString(currentYear) + currentMonthString + currentDayString + currentHourString + currentMinuteString + currentSecondString;

		// In this branch TSCROLLID and EMAILPIN are empty and GENPIN is 1. The amount is trimmed
		// and, like the remarks, escaped, while the account numbers go in as they are.
		if (request == 0) {

			// UNIQUEREQNO is a fresh random UUID on every call, unlike the reference number, which
			// repeats within the same second.
			return "<VSTLREQUEST>" + "<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"

			+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"

			+ "<PROGID>" + "11" + "</PROGID>"

			+ "<CHANNEL>" + "MB" + "</CHANNEL>"

			+ "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"

			+ "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>"

			+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"

			+ "<TPIN>" + userAlphaCode + "</TPIN>"

			+ "<EMAILPIN>" + "" + "</EMAILPIN>"

			+ "<TSCROLLID>" + "" + "</TSCROLLID>"

			+ "<USERTYPE>" + "P" + "</USERTYPE>"

			+ "<PRIMUSER>" + "" + "</PRIMUSER>"

			+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"

			+ "<TRNDATE>" + trnDate + "</TRNDATE>"

			+ "<MODULETYPE>" + "2" + "</MODULETYPE>"

			+ "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>"

			+ "<CUSTID>" + customerId + "</CUSTID>"

			+ "<EMAILID>" + emailId + "</EMAILID>"

			+ "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>"

			+ "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"

			+ "<CELLNO>" + cellNo + "</CELLNO>"

			+ "<PROVIDER>" + provider + "</PROVIDER>"

			+ "<BANKNAME>" + "" + "</BANKNAME>"

			+ "<TRNAMOUNT>" + escapeXml(amount.trim()) + "</TRNAMOUNT>"

			+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"

			+ "<DRACNO>" + debitAccount.toString() + "</DRACNO>"

			+ "<CRACNO>" + creditAccount.toString() + "</CRACNO>"

			+ "<DEBITREMARKS>" + escapeXml(remarks) + "</DEBITREMARKS>"

			+ "<CREDITREMARKS>" + escapeXml(remarks) + "</CREDITREMARKS>"

			+ "<INTERNETBANKREFNO>" + referenceNumString + "</INTERNETBANKREFNO>"

			+ "<GENPIN>" + "1" + "</GENPIN>"

			+ "<GENTRN>" + "0" + "</GENTRN>"

			+ requestFooter + "</VSTLREQUEST>";
		}
		else {
			// In this branch the PINs pass through xorEncodeBase64, TSCROLLID carries the scroll
			// id from the first reply, and GENPIN is 0.
			return "<VSTLREQUEST>" + "<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"

			+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"

			+ "<PROGID>" + "11" + "</PROGID>"

			+ "<CHANNEL>" + "MB" + "</CHANNEL>"

			+ "<SUBCHANNEL>" + "MB" + "</SUBCHANNEL>"

			+ "<APPSERVLOG>" + "APP1" + "</APPSERVLOG>"

			+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"

			+ "<TPIN>" + xorEncodeBase64(tPin) + "</TPIN>"

			+ "<EMAILPIN>" + xorEncodeBase64(emailTPin) + "</EMAILPIN>"

			+ "<TSCROLLID>" + scrollId + "</TSCROLLID>"

			+ "<USERTYPE>" + "P" + "</USERTYPE>"

			+ "<PRIMUSER>" + "" + "</PRIMUSER>"

			+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"

			+ "<TRNDATE>" + trnDate + "</TRNDATE>"

			+ "<MODULETYPE>" + "2" + "</MODULETYPE>"

			+ "<ATTEMPTNO>" + "0" + "</ATTEMPTNO>"

			+ "<CUSTID>" + customerId + "</CUSTID>"

			+ "<EMAILID>" + emailId + "</EMAILID>"

			+ "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>"

			+ "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"

			+ "<CELLNO>" + cellNo + "</CELLNO>"

			+ "<PROVIDER>" + provider + "</PROVIDER>"

			+ "<BANKNAME>" + "" + "</BANKNAME>"

			+ "<TRNAMOUNT>" + escapeXml(amount.trim()) + "</TRNAMOUNT>"

			+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"

			+ "<DRACNO>" + debitAccount.toString() + "</DRACNO>"

			+ "<CRACNO>" + creditAccount.toString() + "</CRACNO>"

			+ "<DEBITREMARKS>" + escapeXml(remarks) + "</DEBITREMARKS>"

			+ "<CREDITREMARKS>" + escapeXml(remarks) + "</CREDITREMARKS>"

			+ "<INTERNETBANKREFNO>" + referenceNumString + "</INTERNETBANKREFNO>"

			+ "<GENPIN>" + "0" + "</GENPIN>"

			+ "<GENTRN>" + "0" + "</GENTRN>"

			+ requestFooter + "</VSTLREQUEST>";
		}
	}
}
