/*
 * A two-step fund transfer screen for a BankActivity subclass. Tapping the OTP button checks the
 * chosen accounts, amount and remarks, then sends a request built with genOTPFlag 0 and keeps the
 * SCROLLID, SMSSENT and EMAILSENT values from a successful reply. Tapping the transfer button then
 * sends a second request with the entered PIN, the OTP if one was sent, and that scroll id. Each
 * request runs on its own thread, writes its outcome into shared fields, and posts to a Handler
 * that updates the panels on the UI thread. The transfer step depends on the OTP step having run
 * first, because the OTP step fills fromAccount, toAccount, amount, currencyCode and scrollId.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

/**
 * The account, amount, OTP and status fields hold one transfer's state between the two steps;
 * worker threads write them and the handlers read them on the UI thread.
 */
public class fundtransfer extends BankActivity {

	String requestXml = "";
	String requestSignature = "";
	/**
	 * Holds the upper-cased reply body; it is assigned only when the server returns a non-null
	 * entity.
	 */
	String responseXml = null;
	String statusMessage = null;
	String fromAccount = null;
	String toAccount = null;
	String amount = null;
	String remarks = null;
	String accountNumber = null;
	/**
	 * Set by a worker thread and read by its handler; it tells the handler which panels and fields
	 * to show.
	 */
	Boolean succeeded = false;
	String currencyCode = null;
	String otpCode = null;
	String emailSent = null;
	String smsSent = null;
	/**
	 * Filled by a successful OTP request and sent back as TSCROLLID in the transfer request.
	 */
	String scrollId = null;
	ArrayAdapter spinnerAdapter;
	/**
	 * Set only by the OTP handler when the server reports that an SMS or email was sent; it makes
	 * the OTP field mandatory and puts its text into EMAILPIN.
	 */
	Boolean otpRequired = false;
	/**
	 * Created once in onCreate and shared by both requests; only the handlers dismiss it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Builds one request as a single XML string; genOTPFlag 0 gives the OTP request (GENPIN 1),
	 * and any other value gives the transfer request (GENPIN 0). amount, fromAccount and toAccount
	 * must be non-null, because trim() and toString() are called on them, which is why onCreate
	 * starts them as empty strings.
	 */
	final String buildRequestXml(String applicationPin, String emailPin,
			int genOTPFlag) {
		// Get today's date.
		Calendar today = Calendar.getInstance();
		// Reads the current local time once, so that all six parts of the reference come from the
		// same instant.
		today.setTime(new Date());
		int year = today.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added; for example, index 2 becomes 3.
		int month = today.get(Calendar.MONTH) + 1;
		int date = today.get(Calendar.DATE);
		int hour = today.get(Calendar.HOUR_OF_DAY);
		int minute = today.get(Calendar.MINUTE);
		int second = today.get(Calendar.SECOND);

		// Pads each part to two digits, so a month value of 3 becomes "03" and 12 stays "12".
		String monthString = month < 10 ? "0" + Integer.toString(month)
				: Integer.toString(month);
		String dateString = date < 10 ? "0" + Integer.toString(date) : Integer
				.toString(date);
		String hourString = hour < 10 ? "0" + Integer.toString(hour) : Integer
				.toString(hour);
		String minuteString = minute < 10 ? "0" + Integer.toString(minute)
				: Integer.toString(minute);
		String secondString = second < 10 ? "0" + Integer.toString(second)
				: Integer.toString(second);

		// With the padding, the reference is MBTRN followed by 14 digits: a four-digit year, then
		// month, day, hour, minute and second.
		String intBankingNo = "MBTRN" + Integer.toString(year) + monthString
				+ dateString + hourString + minuteString + secondString;

		// The OTP request sends userAlphaCode in TPIN and leaves EMAILPIN and TSCROLLID empty; the
		// PIN arguments are not used in this branch.
		if (genOTPFlag == 0) {
			return "<VSTLREQUEST>"
					+ "<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"
					+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
					+ "</UNIQUEREQNO>" + "<PROGID>11</PROGID>"
					+ "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>"
					+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>"
					+ userAlphaCode + "</USERALPHACODE>" + "<TPIN>"
					+ userAlphaCode + "</TPIN>" + "<EMAILPIN>"
					+ "</EMAILPIN>"
					+ "<TSCROLLID>" + "</TSCROLLID>" + "<USERTYPE>P</USERTYPE>"
					+ "<PRIMUSER>" + "</PRIMUSER>" + "<CUSTBASETYPE>"
					+ custBaseType + "</CUSTBASETYPE>" + "<TRNDATE>" + trnDate
					+ "</TRNDATE>" + "<MODULETYPE>2</MODULETYPE>"
					+ "<ATTEMPTNO>0</ATTEMPTNO>" + "<CUSTID>" + customerId
					+ "</CUSTID>" + "<EMAILID>" + emailId + "</EMAILID>"
					+ "<EMAILPWDREQUIRED>" + emailPwdRequired
					+ "</EMAILPWDREQUIRED>" + "<SMSPWDREQ>" + smsPwdRequired
					+ "</SMSPWDREQ>" + "<CELLNO>" + cellNo + "</CELLNO>"
					+ "<PROVIDER>" + provider + "</PROVIDER>" + "<BANKNAME>"
					+ "</BANKNAME>" + "<TRNAMOUNT>" + amount.trim()
					+ "</TRNAMOUNT>" + "<CURRENCYCODE>" + currencyCode
					+ "</CURRENCYCODE>" + "<DRACNO>" + fromAccount.toString()
					+ "</DRACNO>" + "<CRACNO>" + toAccount.toString()
					+ "</CRACNO>" + "<DEBITREMARKS>" + remarks
					+ "</DEBITREMARKS>" + "<CREDITREMARKS>" + remarks
					+ "</CREDITREMARKS>" + "<INTERNETBANKREFNO>" + intBankingNo
					+ "</INTERNETBANKREFNO>" + "<GENPIN>1</GENPIN>"
					+ "<GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";

		} else {
			// The transfer request passes both PINs through xorEncodeBase64 and carries the
			// scrollId returned by the earlier OTP request.
			return "<VSTLREQUEST>"
					+ "<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"
					+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
					+ "</UNIQUEREQNO>" + "<PROGID>11</PROGID>"
					+ "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>"
					+ "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERALPHACODE>"
					+ userAlphaCode + "</USERALPHACODE>" + "<TPIN>"
					+ xorEncodeBase64(applicationPin) + "</TPIN>" + "<EMAILPIN>"
					+ xorEncodeBase64(emailPin) + "</EMAILPIN>" + "<TSCROLLID>"
					+ scrollId
					+ "</TSCROLLID>"
					+ "<USERTYPE>P</USERTYPE>"
					+ "<PRIMUSER>"
					+ "</PRIMUSER>"
					+ "<CUSTBASETYPE>"
					+ custBaseType
					+ "</CUSTBASETYPE>"
					+ "<TRNDATE>"
					+ trnDate
					+ "</TRNDATE>"
					+ "<MODULETYPE>2</MODULETYPE>" + "<ATTEMPTNO>0</ATTEMPTNO>"
					+ "<CUSTID>" + customerId + "</CUSTID>" + "<EMAILID>" + emailId
					+ "</EMAILID>" + "<EMAILPWDREQUIRED>" + emailPwdRequired
					+ "</EMAILPWDREQUIRED>" + "<SMSPWDREQ>" + smsPwdRequired
					+ "</SMSPWDREQ>" + "<CELLNO>" + cellNo + "</CELLNO>"
					+ "<PROVIDER>" + provider + "</PROVIDER>" + "<BANKNAME>"
					+ "</BANKNAME>" + "<TRNAMOUNT>" + amount.trim()
					+ "</TRNAMOUNT>" + "<CURRENCYCODE>" + currencyCode
					+ "</CURRENCYCODE>" + "<DRACNO>" + fromAccount.toString()
					+ "</DRACNO>" + "<CRACNO>" + toAccount.toString()
					+ "</CRACNO>" + "<DEBITREMARKS>" + remarks
					+ "</DEBITREMARKS>" + "<CREDITREMARKS>" + remarks
					+ "</CREDITREMARKS>" + "<INTERNETBANKREFNO>" + intBankingNo
					+ "</INTERNETBANKREFNO>" + "<GENPIN>0</GENPIN>"
					+ "<GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
		}
	}

	/**
	 * The lifecycle overrides only call the superclass and add no behaviour.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to be called before setContentView, or Android rejects the
		// feature request.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater factory = LayoutInflater.from(this);
		View v = factory.inflate(LayoutIds.fundTransfer, null);
		setContentView(v);
		Log.d("TAG", customerId);
		// Find GUI fields.
		final FrameLayout transferPanel = (FrameLayout) findViewById(ResourceIds.transferPanel);
		final FrameLayout otpPanel = (FrameLayout) findViewById(ResourceIds.otpPanel);
		final EditText amountField = (EditText) findViewById(ResourceIds.amountField);
		final EditText remarksField = (EditText) findViewById(ResourceIds.remarksField);
		final EditText accountField = (EditText) findViewById(ResourceIds.accountField);
		final EditText otpField = (EditText) findViewById(ResourceIds.otpField);
		final TextView statusView = (TextView) findViewById(ResourceIds.statusView);
		final TextView otpLabelView = (TextView) findViewById(ResourceIds.otpLabelView);
		final Spinner fromAccountSpinner = (Spinner) findViewById(ResourceIds.fromAccountSpinner);
		final Spinner toAccountSpinner = (Spinner) findViewById(ResourceIds.toAccountSpinner);
		TextView fromDetailView = (TextView) findViewById(ResourceIds.fromDetailView);
		TextView toDetailView = (TextView) findViewById(ResourceIds.toDetailView);
		TextView amountDetailView = (TextView) findViewById(ResourceIds.amountDetailView);
		TextView remarksDetailView = (TextView) findViewById(ResourceIds.remarksDetailView);
		final TableLayout otpTable = (TableLayout) findViewById(ResourceIds.otpTable);

		// Set up the source and destination account spinners.
		spinnerAdapter = new ArrayAdapter(fundtransfer.this,
				android.R.layout.simple_spinner_item, operativeAccounts);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Both spinners use one adapter over operativeAccounts, so a spinner position is also an
		// index into operativeCurrencies.
		fromAccountSpinner.setAdapter(spinnerAdapter);
		fromAccountSpinner.setClickable(true);
		fromAccountSpinner.requestFocus(0);

		// to spinners
		toAccountSpinner.setAdapter(spinnerAdapter);
		toAccountSpinner.setClickable(true);
		toAccountSpinner.requestFocus(0);

		// Render the transfer page.
		transferPanel.setVisibility(View.VISIBLE);
		// The screen opens on the transfer panel; the OTP panel appears only after a successful
		// OTP request.
		otpPanel.setVisibility(View.GONE);

		// Starts the shared strings as empty rather than null, because later code calls trim,
		// toString and equalsIgnoreCase on them.
		statusMessage = "";
		fromAccount = "";
		toAccount = "";
		amount = "";
		remarks = "";
		currencyCode = "";
		otpCode = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				ResourceIds2.progressMessage));
		progressDialog
				.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// The dialog cannot be cancelled by the user; it closes only when a handler receives the
		// worker's message.
		progressDialog.setCancelable(false);

		// Handle the exit button.
		((ImageView) findViewById(ResourceIds.exitButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showExitDialog(fundtransfer.this);
					}
				});

		// Handle the close button.
		((ImageView) findViewById(ResourceIds.closeButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		// One builder is reused for every validation alert; each show() creates a new dialog with
		// the current message and a neutral button that dismisses it.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(fundtransfer.this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(ResourceIds2.okButtonLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Handle the transfer button.
		final Button transferButton = (Button) findViewById(ResourceIds.transferButton);
		// Second step: the PIN is checked, plus the OTP when the OTP step asked for one, and
		// network access is checked before anything is sent.
		transferButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty PIN field stops the request and shows the PIN-required alert.
				if (accountField.getText().toString().length() == 0) {
					alertBuilder.setMessage(ResourceIds2.pinRequiredMessage);
					alertBuilder.show();
					accountField.requestFocus();
					accountNumber = "";
					return;
				}

				// The OTP is required only when the OTP response reported an SMS or email as sent.
				if (otpRequired && otpField.getText().toString().length() == 0) {
					alertBuilder.setMessage(ResourceIds2.otpRequiredMessage);
					alertBuilder.show();
					otpField.requestFocus();
					otpCode = "";
					return;
				}

				// Check for network connectivity.
				if (!isNetworkAvailable(fundtransfer.this)) {
					alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
					alertBuilder.show();
					return;
				}

				// The dialog blocks input until the worker thread posts its result.
				progressDialog.show();
				// A Handler created inside a click listener is bound to the UI thread's looper, so
				// handleMessage can safely touch views that the worker thread must not touch.
				final Handler statusHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						progressDialog.dismiss();
						// On failure, the PIN and OTP fields are cleared and the OTP panel stays
						// visible with the status text, so the user can retry with the same scroll
						// id.
						if (!succeeded) {
							accountField.setText("");
							otpField.setText("");
							// Rendering of the otp page still
							transferPanel.setVisibility(View.GONE);
							otpPanel.setVisibility(View.VISIBLE);
							statusView.setText(statusMessage);
							otpLabelView.setText("");
							return;
						}
						// Otherwise, show the status page.
						transferPanel.setVisibility(View.GONE);
						// On success, both input panels are hidden, so only the status view with
						// the success text is left.
						otpPanel.setVisibility(View.GONE);
						accountField.setText("");
						otpField.setText("");
						statusView.setText(statusMessage);
						otpLabelView.setText("");
					}
				};

				// Send the transfer request to the server.
				new Thread() {
					// Every return and catch path posts exactly one message, so the progress
					// dialog is always dismissed.
					@Override
					public void run() {
						try {
							// Resets the outcome before the request, so an earlier success cannot
							// carry over into this attempt.
							statusMessage = "";
							succeeded = false;
							// When no OTP was sent, an empty string goes into EMAILPIN.
							if (otpRequired) {
								requestXml = buildRequestXml(accountField
										.getText().toString(), otpField
										.getText().toString(), 1);
							} else {
								requestXml = buildRequestXml(accountField
										.getText().toString(), "", 1);
							}
							// The sha512Hash of the request body is attached with appendChecksum
							// before sending; the server reply is checked the same way further
							// down.
							requestSignature = sha512Hash(requestXml);
							requestXml = appendChecksum(requestXml,
									requestSignature);

							// Set up an HTTP POST request.
							HttpClient client = createHttpClient();
							HttpParams httpParameters = client
									.getParams();
							// Both the connection timeout and the read timeout are 120000 ms,
							// which is two minutes.
							HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
							HttpConnectionParams.setSoTimeout(httpParameters,
									120000);
							HttpEntityEnclosingRequestBase http = new HttpPost(
									"https://apps.bank.example"
											+ "/MobileWS/Accounts.asmx/GenerateTransaction");

							List params = new ArrayList();
							params.add(new BasicNameValuePair("strRequest",
									requestXml));
							http
									.setEntity(new UrlEncodedFormEntity(
											params, "UTF-8"));
							// The signed XML travels as a single form field named strRequest,
							// URL-encoded as UTF-8.
							HttpEntity response = client.execute(
									http).getEntity();
							// Extract response from server.
							if (response != null) {
								// The reply is upper-cased once, so all later tag names, entity
								// names and error-page checks are matched in upper case.
								responseXml = (EntityUtils
										.toString(response)).toUpperCase();

								// An HTML page instead of XML means a web or server error page,
								// and this check runs before any XML parsing.
								if ((responseXml.toUpperCase())
										.startsWith("<!DOCTYPE")
										|| (responseXml.toUpperCase())
												.startsWith("<HTML><HEAD><TITLE>ERROR")) {
									if ((responseXml.toUpperCase())
											.startsWith("<!DOCTYPE")) {
										statusMessage = getResources()
												.getString(
														ResourceIds2.htmlPageErrorMessage);
									} else {
										statusMessage = getResources()
												.getString(
														ResourceIds2.serverErrorPageMessage);
									}
									// Error pages end the attempt here, with succeeded still
									// false.
									statusHandler.sendEmptyMessage(0);
									return;
								}
							}

							// The tag names are matched in upper case because the reply was
							// upper-cased.
							String decodedXml = replaceText(responseXml, "&LT;", "<");
							decodedXml = replaceText(decodedXml, "&GT;", ">");
							// &AMP; is replaced last, so text such as "&AMP;LT;" becomes "&LT;"
							// rather than "<".
							decodedXml = replaceText(decodedXml, "&AMP;", "&");

							String text = extractXmlTag(decodedXml,
									"VSTLRESPONSE");
							// Re-wraps the extracted body in its tags and hashes it, so the result
							// can be compared with the checksum the server sent.
							String actualResponseSignature = sha512Hash("<VSTLRESPONSE>"
									+ text + "</VSTLRESPONSE>");

							String returnedResponseSignature = "";

							// When no VSTLCHECKSUM is found, or it is found only at position 0,
							// the value "0" is used instead, and the comparison below then fails
							// unless the computed hash equals "0".
							if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
								returnedResponseSignature = extractXmlTag(
										decodedXml, "VSTLCHECKSUM");
							} else {
								returnedResponseSignature = "0";
							}

							// The comparison ignores case because the reply, and with it any hex
							// checksum, was upper-cased.
							if (!actualResponseSignature
									.equalsIgnoreCase(returnedResponseSignature)) {
								statusMessage = getResources().getString(
										ResourceIds2.checksumErrorMessage);
								statusHandler.sendEmptyMessage(0);
								return;
							}

							// Result values are read from the raw upper-cased reply, not from the
							// entity-decoded text.
							String resultCode = parseTagValueChecked(
									responseXml, "RESULTCODE");
							// Result code "0" means success; any other code shows the server's
							// RESULTDESC as the status.
							if (resultCode.equals("0")) {
								statusMessage = getResources().getString(
										ResourceIds2.transferSuccessMessage)
										+ parseTagValueChecked(responseXml,
												"SCROLLID");
								succeeded = true;
								statusHandler.sendEmptyMessage(0);
							} else {
								succeeded = false;
								statusMessage = parseTagValueChecked(
										responseXml, "RESULTDESC");
								statusHandler.sendEmptyMessage(0);
							}
							return;
						} catch (ClientProtocolException e) {
							{
								// Protocol errors and connection timeouts get their own messages;
								// any other exception, such as a parse failure, falls through to
								// the general message below.
								e.printStackTrace();
								statusMessage = getResources().getString(
										ResourceIds2.requestErrorMessage);
								statusHandler.sendEmptyMessage(0);
							}
							return;
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							statusMessage = getResources().getString(
									ResourceIds2.connectionErrorMessage);
							statusHandler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							statusMessage = getResources().getString(
									ResourceIds2.generalErrorMessage);
							statusHandler.sendEmptyMessage(0);
						}
					}
				}.start();
			}
		});

		// Handle the button that checks the transfer details and requests an OTP.
		final Button otpButton = (Button) findViewById(ResourceIds.otpButton);
		// First step: it checks the selections and amount, stores them in the shared fields, and
		// asks the server to generate the transfer and an OTP.
		otpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A spinner still showing the selectPrompt text counts as no account chosen.
				if (fromAccountSpinner.getSelectedItem().toString()
						.equalsIgnoreCase(getResources().getString(
								ResourceIds2.selectPrompt))) {
					alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
					alertBuilder.show();
					fromAccountSpinner.requestFocus(0);
					fromAccount = "";
					return;
				}
				if (toAccountSpinner.getSelectedItem().toString()
						.equalsIgnoreCase(getResources().getString(
								ResourceIds2.selectPrompt))) {
					alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
					alertBuilder.show();
					toAccountSpinner.requestFocus(0);
					toAccount = "";
					return;
				}
				fromAccount = fromAccountSpinner.getSelectedItem().toString();
				// The currency is taken from the same list position as the source account, which
				// relies on operativeCurrencies being aligned with operativeAccounts.
				currencyCode = operativeCurrencies.get(fromAccountSpinner
						.getSelectedItemPosition());
				toAccount = toAccountSpinner.getSelectedItem().toString();

				// The source and destination are compared as text, ignoring case.
				if (fromAccount.equalsIgnoreCase(toAccount)) {
					alertBuilder.setMessage(ResourceIds2.sameAccountMessage);
					alertBuilder.show();
					toAccountSpinner.requestFocus();
					return;
				}

				// A transfer is allowed only when both accounts have the same currency code at
				// their positions.
				if (!operativeCurrencies.get(fromAccountSpinner.getSelectedItemPosition())
						.equalsIgnoreCase(
								operativeCurrencies.get(toAccountSpinner
										.getSelectedItemPosition()))) {
					alertBuilder.setMessage(ResourceIds2.currencyMismatchMessage);
					alertBuilder.show();
					toAccountSpinner.requestFocus();
					return;
				}

				// Only an empty amount is rejected here; the text is not checked as a number at
				// this point.
				if (amountField.getText().toString().length() == 0) {
					alertBuilder.setMessage(ResourceIds2.amountRequiredMessage);
					alertBuilder.show();
					amountField.requestFocus();
					amount = "";
					return;
				}

				// These values stay in the fields until the transfer step builds its request with
				// them.
				amount = amountField.getText().toString();
				remarks = remarksField.getText().toString();

				progressDialog.show();
				// Like the transfer handler, this one is bound to the UI thread.
				final Handler statusHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						progressDialog.dismiss();
						// On failure, the screen goes back to the transfer panel and the OTP step
						// state is cleared, so a later transfer cannot reuse an old scroll id.
						if (!succeeded) {
							transferPanel.setVisibility(View.VISIBLE);
							otpPanel.setVisibility(View.GONE);
							amount = "";
							remarks = "";
							emailSent = "";
							smsSent = "";
							scrollId = "";
							otpRequired = false;
							statusView.setText(statusMessage);
							return;
						}
						// The detail views show the stored values, so the user can review the
						// transfer before entering the PIN.
						fromDetailView.setText(fromAccount);
						toDetailView.setText(toAccount);
						// The amount must parse as a double here; for example, "1234.5" with the
						// pattern below is shown as "1,234.50", and 1234567.8 as "1,234,567.80".
						double xAmount = Double.parseDouble(amount);
						DecimalFormat df = new DecimalFormat("#,###,##0.00");
						amountDetailView.setText(df.format(xAmount));
						remarksDetailView.setText(remarks);

						amountField.setText("");
						remarksField.setText("");

						// Returns both spinners to their first entry for the next transfer; the
						// stored account fields keep the chosen values.
						fromAccountSpinner.setSelection(0);
						toAccountSpinner.setSelection(0);
						transferPanel.setVisibility(View.GONE);
						otpPanel.setVisibility(View.VISIBLE);
						accountField.requestFocus(0);

						// SMSSENT or EMAILSENT equal to "1" means an OTP was sent, which shows the
						// OTP input and makes it mandatory for the transfer step.
						if (smsSent.equalsIgnoreCase("1")
								|| emailSent.equalsIgnoreCase("1")) {
							System.out.println("hi " + smsSent + ":"
									+ emailSent);
							// The label lists each channel that was used; for example, both flags
							// set give "** OTP Sent To :  - SMS  - Email".
							String otpMsg = "** OTP Sent To :  ";
							if (smsSent.equalsIgnoreCase("1"))
								otpMsg = otpMsg + "- SMS ";
							if (emailSent.equalsIgnoreCase("1"))
								otpMsg = otpMsg + " - Email";
							Toast.makeText(fundtransfer.this, otpMsg,
									Toast.LENGTH_SHORT).show();
							otpTable.setVisibility(View.VISIBLE);
							otpRequired = true;
							otpLabelView.setText(otpMsg);
						} else {
							System.out.println("hi " + smsSent + ":"
									+ emailSent);
							// With no OTP sent, the OTP input is hidden and the transfer step
							// sends an empty EMAILPIN.
							otpTable.setVisibility(View.GONE);
							otpRequired = false;
							otpLabelView.setText("");
						}
						// Resets the flag, so the transfer step starts with no leftover success.
						succeeded = false;
						return;
					}
				};

				// Send the transfer request to the server.
				new Thread() {
					@Override
					public void run() {
						try {
							statusMessage = "";
							succeeded = false;
							// Flag 0 builds the OTP request, so no PIN is read from the screen for
							// this step.
							requestXml = buildRequestXml("", "", 0);
							Log.d("TAG",requestXml);
							requestSignature = sha512Hash(requestXml);
							requestXml = appendChecksum(requestXml,
									requestSignature);

							// Set up an HTTP POST request.
							HttpClient client = createHttpClient();
							HttpParams httpParameters = client
									.getParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
							HttpConnectionParams.setSoTimeout(httpParameters,
									120000);
							HttpEntityEnclosingRequestBase http = new HttpPost(
									"https://apps.bank.example"
											+ "/MobileWS/Accounts.asmx/GenerateTransaction");

							List params = new ArrayList();
							params.add(new BasicNameValuePair("strRequest",
									requestXml));
							http
									.setEntity(new UrlEncodedFormEntity(
											params, "UTF-8"));
							HttpEntity response = client.execute(
									http).getEntity();

							// Extract response from server.
							if (response != null) {
								// The reply goes through the same error-page, entity-decoding and
								// checksum checks as in the transfer request.
								responseXml = (EntityUtils
										.toString(response)).toUpperCase();

								if ((responseXml.toUpperCase())
										.startsWith("<!DOCTYPE")
										|| (responseXml.toUpperCase())
												.startsWith("<HTML><HEAD><TITLE>ERROR")) {
									if ((responseXml.toUpperCase())
											.startsWith("<!DOCTYPE")) {
										statusMessage = getResources()
												.getString(
														ResourceIds2.htmlPageErrorMessage);
									} else {
										statusMessage = getResources()
												.getString(
														ResourceIds2.serverErrorPageMessage);
									}
									statusHandler.sendEmptyMessage(0);
									return;
								}
							}

							String decodedXml = replaceText(responseXml, "&LT;", "<");
							decodedXml = replaceText(decodedXml, "&GT;", ">");
							decodedXml = replaceText(decodedXml, "&AMP;", "&");

							String text = extractXmlTag(decodedXml,
									"VSTLRESPONSE");
							String actualResponseSignature = sha512Hash("<VSTLRESPONSE>"
									+ text + "</VSTLRESPONSE>");

							String returnedResponseSignature = "";

							if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
								returnedResponseSignature = extractXmlTag(
										decodedXml, "VSTLCHECKSUM");
							} else {
								returnedResponseSignature = "0";
							}

							if (!actualResponseSignature
									.equalsIgnoreCase(returnedResponseSignature)) {

								statusMessage = getResources().getString(
										ResourceIds2.checksumErrorMessage);
								statusHandler.sendEmptyMessage(0);
								return;
							}

							String resultCode = parseTagValueChecked(
									responseXml, "RESULTCODE");
							// On success, the status text is left empty, and the three values
							// needed by the next step are stored in shared fields before the
							// handler runs.
							if (resultCode.equals("0")) {
								statusMessage = "";
								// scrollId links the later transfer request to this one, and the
								// two flags decide whether an OTP is required.
								scrollId = parseTagValueChecked(responseXml,
										"SCROLLID");
								smsSent = parseTagValueChecked(responseXml,
										"SMSSENT");
								emailSent = parseTagValueChecked(responseXml,
										"EMAILSENT");
								succeeded = true;
								statusHandler.sendEmptyMessage(0);
							} else {
								succeeded = false;
								statusMessage = parseTagValueChecked(
										responseXml, "RESULTDESC");
								statusHandler.sendEmptyMessage(0);
							}
							return;
						} catch (ClientProtocolException e) {
							{
								e.printStackTrace();
								statusMessage = getResources().getString(
										ResourceIds2.requestErrorMessage);
								statusHandler.sendEmptyMessage(0);
								return;
							}
						} catch (ConnectTimeoutException e) {
							// The same exception-to-message mapping as the transfer request is
							// used, and each path still posts one message.
							e.printStackTrace();
							statusMessage = getResources().getString(
									ResourceIds2.connectionErrorMessage);
							statusHandler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							statusMessage = getResources().getString(
									ResourceIds2.generalErrorMessage);
							statusHandler.sendEmptyMessage(0);
							return;
						}
					}
				}.start();
			}
		});

		// Handle the reset button.
		final Button resetButton = (Button) findViewById(ResourceIds.resetButton);
		// Returns the screen to the transfer panel and clears the stored transfer state, so a new
		// OTP request starts fresh.
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// otpRequired and the OTP table visibility are not changed here; the next OTP
				// response sets them again.
				fromAccount = "";
				toAccount = "";
				amount = "";
				remarks = "";
				accountNumber = "";
				currencyCode = "";
				otpCode = "";
				scrollId = "";
				emailSent = "";
				smsSent = "";

				// Only the PIN, OTP and status texts are cleared; the amount and remarks inputs
				// keep their text.
				otpField.setText("");
				accountField.setText("");
				statusView.setText("");
				otpLabelView.setText("");
				transferPanel.setVisibility(View.VISIBLE);
				otpPanel.setVisibility(View.GONE);
				fromAccountSpinner.requestFocus(0);
			}
		});
	}
}
