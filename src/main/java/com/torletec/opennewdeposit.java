/*
 * Screen for opening a fixed deposit by transfer. It loads the customer's debit accounts and then
 * the deposit account types from the bank's web service, lets the user fill the entry page, and
 * after a preview submits the deposit. Each network call builds an XML request, appends a checksum
 * made by sha512Hash, posts it as the form field strRequest on a new thread, and reports back
 * through a Handler on the UI thread that dismisses the progress dialog. Form values live in
 * instance String fields shared by listeners, threads and handlers, while spinner contents live in
 * static parallel lists, each reset with a placeholder at index 0.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;





public class opennewdeposit extends BankActivity {
	ProgressDialog progressDialog;
	TextView messageView;

	/**
	 * The lists are static, so they outlive the activity and every instance shares them;
	 * accountNumbers and accountDisplayNames are filled together, so index i in one matches index
	 * i in the other.
	 */
	public static ArrayList accountNumbers = new ArrayList();
	public static ArrayList accountDisplayNames = new ArrayList();
	/**
	 * There are two adapters over the one accountDisplayNames list, one for each spinner; both are
	 * notified after the debit account load.
	 */
	ArrayAdapter accountAdapter;
	ArrayAdapter accountDisplayAdapter;
	/**
	 * These three parallel lists are indexed by the type spinner's position: code, display name
	 * and currency for each account type.
	 */
	public static ArrayList accountTypeCodes = new ArrayList();
	public static ArrayList accountTypeNames = new ArrayList();
	public static ArrayList accountTypeCurrencies = new ArrayList();
	ArrayAdapter accountTypeAdapter;

	/**
	 * Every request thread writes these shared fields in turn; responseXml stays null until the
	 * first response body is read.
	 */
	String requestXml = "";
	String requestChecksum = "";
	String responseXml = null;
	String resultMessage = null;
	/**
	 * Set to 1 by the debit account load and to 2 by the account type load.
	 */
	Integer requestState = 0;
	/**
	 * Written by the submit thread and read by its handler; the back button and the preview
	 * handler set it back to false.
	 */
	Boolean depositSucceeded = false;

	/**
	 * These form values are set to "" in onCreate and by the back button, filled by the preview
	 * click listener, and inserted into the request XML.
	 */
	String accountTypeName = null;
	String accountTypeCode = null;
	String currencyCode = null;
	String tenureMonths = null;
	String tenureDays = null;
	String depositAmount = null;
	String debitAccountNumber = null;
	String maturityAccountNumber = null;
	String tenureDisplay = null;
	String interestRate = null;
	String interestType = null;
	String maturityAmount = null;
	String maturityDate = null;

	/**
	 * Values are joined into the tags exactly as they stand; a fresh random UUID makes each
	 * UNIQUEREQNO different, and the inherited requestFooter goes just before the closing tag.
	 */
	private String buildOpenDepositRequest() {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>DEPOSITOPEN</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>15</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
				+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"
				+ "<ACTYPE>" + accountTypeCode + "</ACTYPE>"
				+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
				+ "<DEPOSITAMOUNT>" + depositAmount + "</DEPOSITAMOUNT>"
				+ "<MONTHS>" + tenureMonths + "</MONTHS>"
				+ "<DAYS>" + tenureDays + "</DAYS>"
				+ "<DRACNO>" + debitAccountNumber + "</DRACNO>"
				+ "<MATURITYRACNO>" + maturityAccountNumber + "</MATURITYRACNO>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}

	/**
	 * Builds the same tags as buildOpenDepositRequest except that REQUESTTYPE is
	 * DEPOSITOPENPREVIEW; it is package-private, so other classes in com.torletec can call it.
	 */
	final String buildPreviewRequest() {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>DEPOSITOPENPREVIEW</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>15</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
				+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"
				+ "<ACTYPE>" + accountTypeCode + "</ACTYPE>"
				+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
				+ "<DEPOSITAMOUNT>" + depositAmount + "</DEPOSITAMOUNT>"
				+ "<MONTHS>" + tenureMonths + "</MONTHS>"
				+ "<DAYS>" + tenureDays + "</DAYS>"
				+ "<DRACNO>" + debitAccountNumber + "</DRACNO>"
				+ "<MATURITYRACNO>" + maturityAccountNumber + "</MATURITYRACNO>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}

	/**
	 * Fetches the active debit accounts and fills the two account lists; its handler then calls
	 * loadAccountTypes, so the two loads run one after another and never share requestXml or
	 * responseXml at the same time.
	 */
	private void loadDebitAccounts() {

		progressDialog.show();

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();

				// The worker thread changes the lists before sending the message, and the adapters
				// are notified here on the UI thread so the spinners redraw.
				accountAdapter.notifyDataSetChanged();
				accountDisplayAdapter.notifyDataSetChanged();

				// resultMessage is "" from onCreate unless this load set an error or a RESULTDESC.
				if (resultMessage.length() > 0)
					messageView.setText(resultMessage);

				// the account types are loaded once the debit accounts are in
				loadAccountTypes();
			}
		};

		Thread thread = new Thread() {

			@Override
			public void run() {

				try {

					requestXml = "<VSTLREQUEST>"
							+ "<REQUESTTYPE>GetActiveAcNoListForDebit</REQUESTTYPE>"
							+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
							+ "<PROGID>15</PROGID>"
							+ "<CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
							+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
							+ "<CUSTID>" + customerId + "</CUSTID>"
							+ "<CUSTOMERGROUP>" + customerGroup + "</CUSTOMERGROUP>"
							+ requestFooter
							+ "</VSTLREQUEST>";

					// The checksum is computed over the request before the checksum is added, so
					// the two steps must stay in this order.
					requestChecksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestChecksum);

					HttpClient httpClient = createHttpClient();

					HttpParams httpParams = httpClient.getParams();
					// 120000 ms is two minutes, used for both the connect timeout and the read
					// timeout.
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);

					HttpEntityEnclosingRequestBase httpRequest = new HttpPost(
							"https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetActiveAcNoListFORDebit");

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest
							.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

					HttpEntity entity = httpClient
							.execute(httpRequest).getEntity();

					if (entity != null) {
						// The whole body is upper-cased, so tags are looked up by upper-case names
						// and values such as account numbers and currency codes also come back in
						// upper case.
						responseXml = EntityUtils.toString(entity).toUpperCase();

						// A body starting with a doctype or an error-titled HTML page is an error
						// page rather than an XML reply, and is shown as serverError.
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
								|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

							requestState = 1;
							resultMessage = getResources().getString(ResourceIds2.serverError);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// The name sits one character past the opening "<" of the root tag, so a reply
					// that starts with "<VSTLRESPONSE>" gives index 1 and passes this test.
					if (responseXml.indexOf("VSTLRESPONSE") > 0) {

						// The lists are rebuilt only once a reply is recognised; on the other
						// paths they keep what they already held.
						accountNumbers.clear();
						accountNumbers.add(0, "0");
						accountDisplayNames.clear();
						accountDisplayNames.add(0,
								getResources().getString(
										ResourceIds2.listPlaceholder));

						if (parseTagValueChecked(responseXml, "RESULTCODE")
								.equals("0")) {

							// COUNT says how many numbered tags follow; for example, COUNT 2 reads
							// ACNO1, ACNO2, CURRENCYCODE1 and CURRENCYCODE2 into indexes 1 and 2
							// after the placeholder, and a non-numeric COUNT throws
							// NumberFormatException into the catch below.
							int count = Integer.parseInt(parseTagValueChecked(
									responseXml, "COUNT"));

							for (int i = 1; i <= count; i++) {
								accountNumbers.add(i, parseTagValueChecked(
										responseXml, "ACNO" + i));
								// Each entry reads as the account number and currency joined by "
								// - "; for example, account 100200 in INR appears as "100200 -
								// INR".
								accountDisplayNames
										.add(i,
												parseTagValueChecked(
														responseXml, "ACNO" + i)
														+ " - "
														+ parseTagValueChecked(
																responseXml,
																"CURRENCYCODE"
																		+ i));
							}

							handler.sendEmptyMessage(0);
						} else {
							// the handler shows this on the UI thread
							resultMessage = parseTagValueChecked(responseXml,
									"RESULTDESC");
							handler.sendEmptyMessage(0);
						}

						requestState = 1;
						return;
					} else {
						requestState = 1;
						resultMessage = getResources().getString(ResourceIds2.serverError);
						handler.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e) {
					// Any exception, including network and parse errors, ends in genericError; the
					// lists keep whatever was added before the failure.
					e.printStackTrace();
					resultMessage = getResources().getString(
							ResourceIds2.genericError);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		};
		thread.start();
	}

	/**
	 * Loads the deposit account types for the top dropdown.
	 * Called from loadDebitAccounts() once the debit accounts are loaded.
	 */
	private void loadAccountTypes() {

		// The progress dialog is shown again for this second load; this handler refreshes only the
		// type adapter and starts nothing further.
		progressDialog.show();

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// The spinner's adapter already has the items in the list
				// objects — this just tells the spinner to redraw itself.
				accountTypeAdapter.notifyDataSetChanged();

				if (resultMessage.length() > 0)
					messageView.setText(resultMessage);
			}
		};

		Thread thread = new Thread() {

			@Override
			public void run() {

				try {

					requestXml = "<VSTLREQUEST>"
							+ "<REQUESTTYPE>FDACTYPELIST</REQUESTTYPE>"
							+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
							+ "<PROGID>15</PROGID>"
							+ "<CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
							+ "<BRANCHCODE>" + branchCode + "</BRANCHCODE>"
							+ "<SCHEMENATURE>F</SCHEMENATURE>"
							+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
							+ "<CUSTID>" + customerId + "</CUSTID>"
							+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"
							+ requestFooter
							+ "</VSTLREQUEST>";

					requestChecksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestChecksum);

					HttpClient httpClient = createHttpClient();

					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);

					HttpEntityEnclosingRequestBase httpRequest = new HttpPost(
							"https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetGFDRDAccountTypeList");

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest
							.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

					HttpEntity entity = httpClient
							.execute(httpRequest).getEntity();

					// The lists drop to the placeholder and the handler is sent a message as soon
					// as an entity arrives, before the body is read, so the handler can run a
					// second time after parsing, dismissing the dialog each time.
					if (entity != null) {

						// Reset all 3 parallel lists to just the placeholder
						// item we always keep at index 0.
						accountTypeCodes.clear();
						accountTypeCodes.add(0, "0");
						accountTypeNames.clear();
						accountTypeNames.add(0, getResources().getString(ResourceIds2.listPlaceholder));
						accountTypeCurrencies.clear();
						accountTypeCurrencies.add(0, "0");
						handler.sendEmptyMessage(0);

						responseXml = EntityUtils.toString(
								entity).toUpperCase();

						// On an error page the type lists stay at the placeholder and no message
						// is set.
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
								|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

							requestState = 2;
							return;
						}
					}

					if (responseXml.indexOf("VSTLRESPONSE") > 0) {

						if (parseTagValueChecked(responseXml, "RESULTCODE")
								.equals("0")) {

							accountTypeCodes.clear();
							accountTypeCodes.add(0, "0");
							accountTypeNames.clear();
							accountTypeNames.add(
									0,
									getResources().getString(
											ResourceIds2.listPlaceholder));
							accountTypeCurrencies.clear();
							accountTypeCurrencies.add(0, "0");

							// For example, COUNT 3 reads CODE1 to CODE3, NAME1 to NAME3 and
							// CURRENCYCODE1 to CURRENCYCODE3 into indexes 1 to 3 of the three
							// lists.
							int count = Integer.parseInt(parseTagValueChecked(
									responseXml, "COUNT"));

							for (int i = 1; i <= count; i++) {
								accountTypeCodes.add(i, parseTagValueChecked(
										responseXml, "CODE" + i));
								accountTypeNames.add(i, parseTagValueChecked(
										responseXml, "NAME" + i));
								accountTypeCurrencies.add(i,
										parseTagValueChecked(responseXml,
												"CURRENCYCODE" + i));
							}

							handler.sendEmptyMessage(0);
						} else {
							// When RESULTCODE is not "0", the lists keep only the placeholder and
							// the server's RESULTDESC is shown.
							accountTypeCodes.clear();
							accountTypeCodes.add(0, "0");
							accountTypeNames.clear();
							accountTypeNames.add(
									0,
									getResources().getString(
											ResourceIds2.listPlaceholder));
							accountTypeCurrencies.clear();
							accountTypeCurrencies.add(0, "0");

							resultMessage = parseTagValueChecked(responseXml,
									"RESULTDESC");
							handler.sendEmptyMessage(0);
						}

						requestState = 2;
						return;
					} else {
						// When no VSTLRESPONSE tag is found, the lists fall back to the
						// placeholder without setting any message.
						requestState = 2;
						accountTypeCodes.clear();
						accountTypeCodes.add(0, "0");
						accountTypeNames.clear();
						accountTypeNames.add(
								0,
								getResources().getString(
										ResourceIds2.listPlaceholder));
						accountTypeCurrencies.clear();
						accountTypeCurrencies.add(0, "0");
						handler.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultMessage = getResources().getString(
							ResourceIds2.genericError);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		};
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View view = LayoutInflater.from(this).inflate(LayoutIds.openNewDeposit, null);
		setContentView(view);

		resultMessage = "";
		messageView = (TextView) findViewById(ResourceIds.messageText);

		final Spinner typeSpinner = (Spinner) findViewById(ResourceIds.accountTypeSpinner);
		// The adapter wraps the static list object itself, so the later clear and add calls, and
		// each load, show up once notifyDataSetChanged runs.
		accountTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountTypeNames);
		accountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(accountTypeAdapter);
		typeSpinner.setClickable(true);
		typeSpinner.requestFocus(0);
		// Reset the account type lists to their placeholder item until
		// loadAccountTypes() fills them.
		accountTypeCodes.clear();
		accountTypeCodes.add(0, "0");
		accountTypeNames.clear();
		accountTypeNames.add(0, getResources().getString(ResourceIds2.listPlaceholder));
		accountTypeCurrencies.clear();
		accountTypeCurrencies.add(0, "0");

		final Spinner debitSpinner = (Spinner) findViewById(ResourceIds.debitAccountSpinner);
		// The account lists are not reset here, so entries from an earlier load can show until
		// loadDebitAccounts replaces them.
		accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountDisplayNames);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitSpinner.setAdapter(accountAdapter);
		debitSpinner.setClickable(true);
		debitSpinner.requestFocus(0);

		final Spinner maturitySpinner = (Spinner) findViewById(ResourceIds.maturityAccountSpinner);
		accountDisplayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountDisplayNames);
		accountDisplayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maturitySpinner.setAdapter(accountDisplayAdapter);
		maturitySpinner.setClickable(true);
		maturitySpinner.requestFocus(0);

		final FrameLayout pageOne = (FrameLayout) findViewById(ResourceIds.entryFrame);
		final FrameLayout pageTwo = (FrameLayout) findViewById(ResourceIds.previewFrame);

		final EditText amountField = (EditText) findViewById(ResourceIds.amountEdit);
		final EditText monthsField = (EditText) findViewById(ResourceIds.monthsEdit);
		final EditText daysField = (EditText) findViewById(ResourceIds.daysEdit);

		final TextView typeLabel = (TextView) findViewById(ResourceIds.accountTypeText);
		final TextView amountLabel = (TextView) findViewById(ResourceIds.amountText);
		final TextView tenureLabel = (TextView) findViewById(ResourceIds.tenureText);
		final TextView debitLabel = (TextView) findViewById(ResourceIds.debitAccountText);
		final TextView maturityAccountLabel = (TextView) findViewById(ResourceIds.maturityAccountText);
		final TextView interestRateLabel = (TextView) findViewById(ResourceIds.interestRateText);
		final TextView interestTypeLabel = (TextView) findViewById(ResourceIds.interestTypeText);
		final TextView maturityAmountLabel = (TextView) findViewById(ResourceIds.maturityAmountText);
		final TextView maturityDateLabel = (TextView) findViewById(ResourceIds.maturityDateText);

		// The entry page is shown and the preview page hidden; the two frames swap as the flow
		// moves between them.
		pageOne.setVisibility(View.VISIBLE);
		pageTwo.setVisibility(View.GONE);

		accountTypeName = "";
		accountTypeCode = "";
		currencyCode = "";
		tenureMonths = "";
		tenureDays = "";
		depositAmount = "";
		debitAccountNumber = "";
		maturityAccountNumber = "";
		tenureDisplay = "";
		interestRate = "";
		interestType = "";
		maturityAmount = "";
		maturityDate = "";

		// The dialog cannot be cancelled, so it blocks the screen until a handler dismisses it
		// after a request.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.appIcon);
		progressDialog.setCancelable(false);

		// This call comes after the progress dialog is created, because loadDebitAccounts shows it
		// at once.
		loadDebitAccounts();

		((ImageView) findViewById(ResourceIds.exitIcon)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog(opennewdeposit.this);
			}
		});

		((ImageView) findViewById(ResourceIds.backIcon)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One builder serves every validation alert; each show() opens a new dialog with whatever
		// message was set last.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Button previewButton = (Button) findViewById(ResourceIds.previewButton);
		// The views are passed to the constructor because they are locals of onCreate, and the
		// listener must reach them later.
		previewButton.setOnClickListener(new OpenDepositClickListener(this, alertBuilder,
				typeSpinner, debitSpinner, maturitySpinner, amountField, monthsField, daysField, pageOne, pageTwo,
				typeLabel, amountLabel, tenureLabel, debitLabel, maturityAccountLabel,
				interestRateLabel, interestTypeLabel, maturityAmountLabel, maturityDateLabel));

		Button confirmButton = (Button) findViewById(ResourceIds.confirmButton);
		// Confirm sends the deposit using the values stored in the fields during the preview step.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isNetworkAvailable(opennewdeposit.this)) {
					alertBuilder.setMessage(ResourceIds2.noNetwork);
					alertBuilder.show();
					return;
				}

				progressDialog.show();

				final Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						progressDialog.dismiss();

						// On failure the preview page stays visible beside the message, so the
						// user can go back; on success both pages hide and only the result text
						// remains.
						if (!depositSucceeded) {
							pageOne.setVisibility(View.GONE);
							pageTwo.setVisibility(View.VISIBLE);
							messageView.setText(resultMessage);
						} else {
							pageOne.setVisibility(View.GONE);
							pageTwo.setVisibility(View.GONE);
							messageView.setText(resultMessage);
						}
					}
				};

				Thread openThread = new Thread() {

					@Override
					public void run() {

						try {
							// Both are reset at the start of the thread, so a message or flag from
							// an earlier attempt cannot leak into this result.
							resultMessage = "";
							depositSucceeded = false;

							requestXml = buildOpenDepositRequest();
							requestChecksum = sha512Hash(requestXml);
							requestXml = appendChecksum(requestXml, requestChecksum);

							HttpClient httpClient = createHttpClient();

							HttpParams httpParams = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
							HttpConnectionParams.setSoTimeout(httpParams, 120000);

							HttpEntityEnclosingRequestBase httpRequest = new HttpPost(
									"https://apps.bank.example/MobileWS/CoreAccounts.asmx/NEWDEPOSITOPENByTransfer");

							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("strRequest", requestXml));
							httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

							HttpEntity entity = httpClient.execute(httpRequest).getEntity();

							if (entity != null) {
								responseXml = EntityUtils.toString(entity).toUpperCase();

								if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
										|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

									// A doctype page maps to serverPageError, and an error-titled
									// HTML page maps to serverError.
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
										resultMessage = getResources().getString(ResourceIds2.serverPageError);
									else
										resultMessage = getResources().getString(ResourceIds2.serverError);

									handler.sendEmptyMessage(0);
									return;
								}
							}

							// The entity names are upper case because the body was upper-cased;
							// "&AMP;" is replaced last, so "&AMP;LT;" becomes "&LT;" and not "<".
							String xmlContent = replaceText(responseXml, "&LT;", "<");
							xmlContent = replaceText(xmlContent, "&GT;", ">");
							xmlContent = replaceText(xmlContent, "&AMP;", "&");

							String xmlContent2 = extractXmlTag(xmlContent, "VSTLRESPONSE");
							// The checksum is recomputed over the inner VSTLRESPONSE content,
							// wrapped again in its tags, working on the upper-cased and unescaped
							// text.
							String calculatedChecksum = sha512Hash("<VSTLRESPONSE>" + xmlContent2 + "</VSTLRESPONSE>");

							// The checksum is compared only when the reply contains VSTLCHECKSUM;
							// the comparison trims the received value and ignores case.
							if (responseXml.indexOf("VSTLCHECKSUM") > 0) {
								String receivedChecksum = extractXmlTag(xmlContent, "VSTLCHECKSUM");
								if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)) {
									resultMessage = getResources().getString(ResourceIds2.serverError);
									handler.sendEmptyMessage(0);
									return;
								}
							}

							if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
								// The success text joins resource labels with the account, deposit
								// and reference values read from the reply, separated by ", ".
								resultMessage = getResources().getString(ResourceIds2.depositOpened)
										+ ", " + getResources().getString(ResourceIds2.accountNumberLabel)
										+ ": " + parseTagValueChecked(responseXml, "ACCOUNTNUMBER")
										+ ", " + getResources().getString(ResourceIds2.depositNumberLabel)
										+ ": " + parseTagValueChecked(responseXml, "DEPOSITNUMBER")
										+ ", " + getResources().getString(ResourceIds2.referenceNumberLabel)
										+ ": " + parseTagValueChecked(responseXml, "DEPOISTREFNO");
								depositSucceeded = true;
							} else {
								depositSucceeded = false;
								resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");
							}

							handler.sendEmptyMessage(0);
							return;

						} catch (ClientProtocolException e) {
							e.printStackTrace();
							resultMessage = getResources().getString(ResourceIds2.protocolError);
							handler.sendEmptyMessage(0);
							return;
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							resultMessage = getResources().getString(ResourceIds2.connectionError);
							handler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							resultMessage = getResources().getString(ResourceIds2.genericError);
							handler.sendEmptyMessage(0);
							return;
						}
					}
				};

				openThread.start();
			}
		});

		// Clears the form and shows the entry page again
		Button backButton = (Button) findViewById(ResourceIds.backButton);
		// Resets the fields, flag, message, spinners, input boxes and preview labels, then shows
		// the entry page again.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountTypeName = "";
				accountTypeCode = "";
				currencyCode = "";
				tenureMonths = "";
				tenureDays = "";
				depositAmount = "";
				debitAccountNumber = "";
				maturityAccountNumber = "";
				tenureDisplay = "";
				interestRate = "";
				interestType = "";
				maturityAmount = "";
				maturityDate = "";
				messageView.setText("");
				depositSucceeded = false;

				typeSpinner.setSelection(0);
				debitSpinner.setSelection(0);
				maturitySpinner.setSelection(0);
				amountField.setText("");
				monthsField.setText("");
				daysField.setText("");
				typeLabel.setText("");
				amountLabel.setText("");
				tenureLabel.setText("");
				debitLabel.setText("");
				maturityAccountLabel.setText("");
				interestRateLabel.setText("");
				interestTypeLabel.setText("");
				maturityAmountLabel.setText("");
				maturityDateLabel.setText("");

				pageOne.setVisibility(View.VISIBLE);
				pageTwo.setVisibility(View.GONE);
				typeSpinner.requestFocus(0);
			}
		});
	}

	/**
	 * The lifecycle overrides only pass through to BankActivity.
	 */
	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onRestart() {
		super.onRestart();
	}
}
