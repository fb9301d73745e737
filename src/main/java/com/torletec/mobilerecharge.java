/*
 * An Android screen for paying a mobile or utility recharge from one of the customer's accounts.
 * On creation it shows a form and a blocking progress dialog, then loads the list of recharge
 * services on a worker thread. That thread refills the shared serviceNames and serviceCodes lists
 * and signals a Handler on the UI thread, which closes the dialog and refreshes the service
 * spinner. The Next and Pay buttons hand this activity and its views to listener objects. The two
 * request builders read the activity's string fields (provider, service, number, amount and so
 * on), so those fields must hold the user's choices before either builder runs.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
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
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;





/**
 * Activity for mobile and utility recharge payments.
 */
public class mobilerecharge extends BankActivity {

	// Properties
	String responseXml = null;
	/**
	 * Set to a localized failure text when loading the provider list throws; cleared to "" in
	 * onCreate and by the reset button.
	 */
	String statusMessage = null;
	/**
	 * Written into the DRACNO tag of both recharge requests through toString(), so it must be
	 * non-null when a builder runs; onCreate sets it to "".
	 */
	String selectedProvider = null;
	String selectedService = null;
	/**
	 * Sent as SERVICETYPE in both recharge requests.
	 */
	String serviceCode = null;
	/**
	 * Appears twice in each recharge request: as MOBILENO and inside PARTICULARS.
	 */
	String mobileNumber = null;
	String meterNumber = null;
	String consumerId = null;
	String amount = null;
	String smartCardNumber = null;
	String customerReference = null;
	String paymentReference = null;
	String receiptText = null;
	Boolean paymentSucceeded = false;
	/**
	 * Reset to 0 in onCreate and set to 1 on the provider-list paths that reach the end or reject
	 * the response.
	 */
	Integer resultCode = 0;
	/**
	 * Sent as decimal text in the RECHARGEHOST tag of all three requests built here; it starts at
	 * 0.
	 */
	int rechargeHost = 0;
	String currencyCode = null;
	/**
	 * First holds the bare provider-list request, then the same text with the checksum appended,
	 * which is what gets posted.
	 */
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Sent as TSCROLLID only by buildPaymentRequest; buildOtpRequest sends an empty TSCROLLID.
	 */
	String scrollId = "";
	/**
	 * providerAdapter shows operativeAccounts in the provider spinner; itemAdapter shows
	 * serviceNames, which the worker thread in loadProviderList refills.
	 */
	ArrayAdapter providerAdapter, itemAdapter;
	/**
	 * Created by loadProviderList on the calling thread, so its handleMessage runs there.
	 */
	Handler refreshHandler;
	/**
	 * loadProviderList shows it and refreshHandler dismisses it, so it must be constructed before
	 * loadProviderList is called.
	 */
	ProgressDialog progressDialog;
	TextView topLabel;
	TextView bottomLabel;
	EditText pinInput;

	/**
	 * Builds the XML for the final recharge payment from the activity's fields plus the two PINs
	 * the caller supplies. Each PIN is passed through xorEncodeBase64 before insertion. The flags
	 * are GENPIN 0 and GENTRN 1, the reverse of buildOtpRequest. PARTICULARS joins service, number
	 * and amount, so "Airtime", "0712345678" and "500" give " : Airtime : 0712345678 : 500".
	 */
	final String buildPaymentRequest(String tpin, String emailPin) {
		String paymentTXN_RequestBuff = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());
		int yy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH) + 1;
		int dd = cal.get(Calendar.DATE);
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		String mths = "", days = "", hrs = "", mins = "", secs = "", yrs = "";
		if (mm < 10)
			mths = "0" + Integer.toString(mm);
		else
			mths = Integer.toString(mm);
		if (dd < 10)
			days = "0" + Integer.toString(dd);
		else
			days = Integer.toString(dd);
		if (hh < 10)
			hrs = "0" + Integer.toString(hh);
		else
			hrs = Integer.toString(hh);
		if (min < 10)
			mins = "0" + Integer.toString(min);
		else
			mins = Integer.toString(min);
		if (sec < 10)
			secs = "0" + Integer.toString(sec);
		else
			secs = Integer.toString(sec);

		yrs = Integer.toString(yy);

		// A fresh random UUID on each call gives every request its own UNIQUEREQNO.
		String uniqueRequestNo = UUID.randomUUID().toString();

		// Values are joined by plain string concatenation, so a String field that is null appears
		// as the text "null". requestFooter always sits just before the closing tag.
		paymentTXN_RequestBuff = "<VSTLREQUEST>"
				+ "<REQUESTTYPE>MOBILECHARGEPAYMENT</REQUESTTYPE><UNIQUEREQNO>"
				+ uniqueRequestNo
				+ "</UNIQUEREQNO><PROGID>62</PROGID>"
				+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>"
				+ userAlphaCode
				+ "</USERALPHACODE><TPIN>"
				+ xorEncodeBase64(tpin)
				+ "</TPIN><EMAILPIN>"
				+ xorEncodeBase64(emailPin)
				+ "</EMAILPIN><TSCROLLID>"
				+ scrollId
				+ "</TSCROLLID>"
				+ "<USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"
				+ customerGroup
				+ "</CUSTBASETYPE>"
				+ "<TRNDATE>"
				+ trnDate
				+ "</TRNDATE><MODULETYPE>16</MODULETYPE>"
				+ "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>"
				+ customerId
				+ "</CUSTID><EMAILID>"
				+ emailId
				+ "</EMAILID>"
				+ "<EMAILPWDREQUIRED>"
				+ emailPwdRequired
				+ "</EMAILPWDREQUIRED><SMSPWDREQ>"
				+ smsPwdRequired
				+ "</SMSPWDREQ>"
				+ "<CELLNO>"
				+ cellNo
				+ "</CELLNO><PROVIDER>"
				+ provider
				+ "</PROVIDER><BANKNAME></BANKNAME>"
				+ "<CURRENCYCODE>"
				+ currencyCode
				+ "</CURRENCYCODE><DRACNO>"
				+ selectedProvider.toString()
				+ "</DRACNO><GENPIN>0</GENPIN><GENTRN>1</GENTRN><AMOUNT>"
				+ amount
				+ "</AMOUNT><MOBILENO>"
				+ mobileNumber
				+ "</MOBILENO><SERVICETYPE>"
				+ serviceCode
				+ "</SERVICETYPE><RECHARGEHOST>"
				+ Integer.toString(rechargeHost)
				+ "</RECHARGEHOST><PARTICULARS> : "
				+ selectedService
				+ " : "
				+ mobileNumber
				+ " : "
				+ amount
				+ "</PARTICULARS>"
				+ requestFooter + "</VSTLREQUEST>";

		// Returned without a checksum; the checksum step shown in loadProviderList is applied
		// there only to its own request.
		return paymentTXN_RequestBuff;
	}

	/**
	 * Builds the request that asks for a one-time PIN for the same recharge. It has the same shape
	 * as buildPaymentRequest but takes no PIN arguments. TPIN carries userAlphaCode, EMAILPIN and
	 * TSCROLLID are empty, USERIDLOG is added, USERTYPE comes from userType instead of a fixed
	 * "P", and the flags are GENPIN 1 and GENTRN 0.
	 */
	final String buildOtpRequest() {
		String paymentTXN_RequestBuff = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());
		int yy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH) + 1;
		int dd = cal.get(Calendar.DATE);
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		String mths = "", days = "", hrs = "", mins = "", secs = "", yrs = "";
		if (mm < 10)
			mths = "0" + Integer.toString(mm);
		else
			mths = Integer.toString(mm);
		if (dd < 10)
			days = "0" + Integer.toString(dd);
		else
			days = Integer.toString(dd);
		if (hh < 10)
			hrs = "0" + Integer.toString(hh);
		else
			hrs = Integer.toString(hh);
		if (min < 10)
			mins = "0" + Integer.toString(min);
		else
			mins = Integer.toString(min);
		if (sec < 10)
			secs = "0" + Integer.toString(sec);
		else
			secs = Integer.toString(sec);
		yrs = Integer.toString(yy);
		// A new UUID per call, so asking for a second OTP never reuses a request number.
		String uniqueRequestNo = UUID.randomUUID().toString();
		// The same field values as the payment request go into DRACNO, AMOUNT, MOBILENO,
		// SERVICETYPE and PARTICULARS, so both requests describe the same recharge.
		paymentTXN_RequestBuff = "<VSTLREQUEST>"
				+ "<REQUESTTYPE>MOBILECHARGEPAYMENT</REQUESTTYPE><UNIQUEREQNO>"
				+ uniqueRequestNo
				+ "</UNIQUEREQNO><PROGID>62</PROGID>"
				+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
				+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
				+ "<TPIN>" + userAlphaCode + "</TPIN><EMAILPIN></EMAILPIN>"
				+ "<TSCROLLID></TSCROLLID>"
				+ "<USERTYPE>" + userType + "</USERTYPE>"
				+ "<PRIMUSER></PRIMUSER><CUSTBASETYPE>" + customerGroup
				+ "</CUSTBASETYPE><TRNDATE>"
				+ trnDate
				+ "</TRNDATE><MODULETYPE>16</MODULETYPE>"
				+ "<ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId
				+ "</CUSTID><EMAILID>" + emailId + "</EMAILID>"
				+ "<EMAILPWDREQUIRED>" + emailPwdRequired
				+ "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"
				+ "<CELLNO>" + cellNo + "</CELLNO><PROVIDER>"
				+ provider + "</PROVIDER><BANKNAME></BANKNAME>"
				+ "<CURRENCYCODE>" + currencyCode
				+ "</CURRENCYCODE><DRACNO>" + selectedProvider.toString()
				+ "</DRACNO><GENPIN>1</GENPIN><GENTRN>0</GENTRN><AMOUNT>"
				+ amount + "</AMOUNT><MOBILENO>" + mobileNumber
				+ "</MOBILENO><SERVICETYPE>" + serviceCode
				+ "</SERVICETYPE><RECHARGEHOST>"
				+ Integer.toString(rechargeHost) + "</RECHARGEHOST>"
				+ "<PARTICULARS> : " + selectedService + " : " + mobileNumber
				+ " : " + amount + "</PARTICULARS>" + requestFooter
				+ "</VSTLREQUEST>";
		return paymentTXN_RequestBuff;
	}

	/**
	 * Fetches the recharge service list. It shows the progress dialog, creates a Handler bound to
	 * the calling thread, and starts a worker thread. The worker posts the request, rejects HTML
	 * error pages, responses without the envelope and responses with a mismatched checksum, then
	 * refills serviceNames and serviceCodes. Every exit path messages the handler, so the dialog
	 * is always dismissed.
	 */
	private void loadProviderList() {
		progressDialog.show();
		// new Handler() binds to the current thread's Looper; onCreate calls this on the main
		// thread, so the dismiss and the adapter refresh run on the UI thread. Each call replaces
		// the previous handler.
		refreshHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				// The lists were changed on the worker thread, and the spinner only picks up the
				// change here.
				itemAdapter.notifyDataSetChanged();
			}
		};
		Thread t = new Thread() {
			public void run() {
				int index = 0;
				try {
					String uniqueRequestNo = UUID.randomUUID().toString();
					requestXml = "<VSTLREQUEST>"
							+ "<REQUESTTYPE>CPMOBILERECHARGEPROVIDERLIST</REQUESTTYPE>"
							+ "<UNIQUEREQNO>" + uniqueRequestNo + "</UNIQUEREQNO>"
							+ "<PROGID>62</PROGID><CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
							+ "<CUSTID>" + customerId + "</CUSTID>"
							+ "<CUSTOMERGROUP>" + customerGroup + "</CUSTOMERGROUP>"
							+ "<RECHARGEHOST>" + Integer.toString(rechargeHost)
							+ "</RECHARGEHOST>" + requestFooter + "</VSTLREQUEST>";
					// The hash is taken over the request body before the checksum is appended, so
					// the checksum never covers itself.
					requestChecksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestChecksum);
					HttpClient httpclient = createHttpClient();
					HttpParams httpParameters = httpclient.getParams();
					// 120000 ms, two minutes, for both the connect timeout and the socket read
					// timeout.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);
					HttpEntityEnclosingRequestBase httpPost = new HttpPost(
							"https://apps.bank.example/MWWS/Accounts.asmx/GetCPMobileRechargeProviderList");
					List nameValuePairs = new ArrayList();
					// The XML goes as a single form field, strRequest, URL-encoded as UTF-8.
					nameValuePairs.add(new BasicNameValuePair("strRequest",
							requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity response = httpclient.execute(httpPost)
							.getEntity();
					if (response != null) {
						// The whole response is uppercased, which is why the tag names and entity
						// names searched below are all in upper case.
						responseXml = EntityUtils.toString(response)
								.toUpperCase();
						// A DOCTYPE or an HTML error page means the service was not reached
						// properly; the thread stops with resultCode 1 after messaging the
						// handler.
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
								|| responseXml.toUpperCase().startsWith(
										"<HTML><HEAD><TITLE>ERROR")) {
							resultCode = 1;
							refreshHandler.sendEmptyMessage(0);
							return;
						}
					}
					// Rejects the response when the tag is absent (-1) and also when it sits at
					// index 0. A reply that starts "<VSTLRESPONSE>" still passes, because the tag
					// name then begins at index 1.
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						resultCode = 1;
						refreshHandler.sendEmptyMessage(0);
						return;
					}
					// Entities are decoded with &AMP; last, so "&AMP;LT;" becomes "&LT;" rather
					// than "<".
					String strW = replaceText(responseXml, "&LT;", "<");
					strW = replaceText(strW, "&GT;", ">");
					strW = replaceText(strW, "&AMP;", "&");
					// The envelope is rebuilt around its extracted body so it can be hashed the
					// same way the request was.
					String vstlReq = "<VSTLRESPONSE>"
							+ extractXmlTag(strW, "VSTLRESPONSE")
							+ "</VSTLRESPONSE>";
					String responseHash = sha512Hash(vstlReq);
					// The checksum is checked only when a VSTLCHECKSUM tag is present, comparing
					// trimmed and ignoring case. Because responseXml was uppercased, the hash
					// covers the uppercased text.
					if (responseXml.indexOf("VSTLCHECKSUM") > 0
							&& !extractXmlTag(strW, "VSTLCHECKSUM").trim().equalsIgnoreCase(responseHash)) {
						resultCode = 1;
						refreshHandler.sendEmptyMessage(0);
						return;
					}

					// Position 0 of both lists is always the localized "select" entry with code
					// "0", so server item i lands at position i.
					serviceNames.clear();
					serviceNames.add(0, getResources().getString(
							ResourceIds2.selectOption));
					serviceCodes.clear();
					serviceCodes.add(0, "0");

					// Items are added only when RESULTCODE is "0"; otherwise the spinner keeps
					// just the placeholder. A COUNT of 3 reads ITEMNAME1..3 and CODE1..3 into
					// positions 1..3.
					String responseCode = parseTagValueChecked(responseXml, "RESULTCODE");
					if (responseCode.equals("0")) {
						// A non-numeric COUNT makes parseInt throw, which is caught below.
						int count = Integer.parseInt(parseTagValueChecked(
								responseXml, "COUNT"));
						// Split Data from Response XML
						for (index = 1; index <= count; index++) {
							serviceNames.add(index, parseTagValueChecked(responseXml,
									"ITEMNAME" + index));
							serviceCodes.add(index, parseTagValueChecked(responseXml,
									"CODE" + index));
						}
					}
					// Dismisses the dialog and refreshes the service spinner on the UI thread.
					refreshHandler.sendEmptyMessage(0);
					resultCode = 1;
				} catch (Exception ex) {
					ex.printStackTrace();
					statusMessage = getResources().getString(ResourceIds2.requestFailed);
					refreshHandler.sendEmptyMessage(0);
				}
			}
		};
		// Returns at once; the lists fill in later, when the handler runs.
		t.start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.mobileRecharge);
		resultCode = 0;
		getIntent();

		// Header
		TextView headerLabelTextView = (TextView) findViewById(ResourceIds.headerLabel);

		final FrameLayout formLayout = (FrameLayout) findViewById(ResourceIds.formLayout);
		final FrameLayout resultLayout = (FrameLayout) findViewById(ResourceIds.resultLayout);

		final TextView resultLabelTextView = (TextView) findViewById(ResourceIds.resultText);
		topLabel = (TextView) findViewById(ResourceIds.topLabel);
		bottomLabel = (TextView) findViewById(ResourceIds.bottomLabel);
		pinInput = (EditText) findViewById(ResourceIds.pinInput);

		final Spinner spnProviderTypes = (Spinner) findViewById(ResourceIds.providerSpinner);
		final Spinner spnServiceTypes = (Spinner) findViewById(ResourceIds.serviceSpinner);
		final EditText newAccountNumberEditText = (EditText) findViewById(ResourceIds.accountNumberInput);
		final EditText amountEditText2a = (EditText) findViewById(ResourceIds.amountInput);
		final EditText otpNumberEditText = (EditText) findViewById(ResourceIds.otpInput);
		final TextView txtProvider = (TextView) findViewById(ResourceIds.providerText);
		final TextView txtService = (TextView) findViewById(ResourceIds.serviceText);
		final TextView txtNumber = (TextView) findViewById(ResourceIds.numberText);
		final TextView txtAmount = (TextView) findViewById(ResourceIds.amountText);

		// The placeholder goes in before the adapter exists, so the service spinner shows one
		// entry while the list loads.
		serviceNames.clear();
		serviceNames.add(0, getResources().getString(ResourceIds2.selectOption));
		serviceCodes.clear();
		serviceCodes.add(0, "0");

		// The provider spinner lists operativeAccounts, and the chosen entry is what ends up in
		// DRACNO.
		providerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, operativeAccounts);
		providerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnProviderTypes.setAdapter(providerAdapter);
		spnProviderTypes.setClickable(true);
		spnProviderTypes.requestFocus(0);

		itemAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, serviceNames);
		itemAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnServiceTypes.setAdapter(itemAdapter);
		spnServiceTypes.setClickable(true);
		spnServiceTypes.requestFocus(0);

		// The form is shown and the result panel hidden; the reset button restores this same
		// state.
		formLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

		// Every request field starts as "", so the builders emit empty tags instead of "null", and
		// selectedProvider.toString() has a non-null value.
		statusMessage = "";
		selectedProvider = "";
		selectedService = "";
		serviceCode = "";
		smartCardNumber = "";
		customerReference = "";
		amount = "";
		mobileNumber = "";
		paymentReference = "";
		receiptText = "";
		meterNumber = "";
		consumerId = "";
		currencyCode = "";
		// Built before loadProviderList, which shows it. Because it is not cancelable, the user
		// waits until the handler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog
				.setTitle(ResourceIds2.appName);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.appIcon);
		progressDialog.setCancelable(false);

		// Needs itemAdapter and progressDialog from above to be set up already.
		loadProviderList();

		// Click event for image
		ImageView backImage = (ImageView) findViewById(ResourceIds.backImage);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// One builder is shared by both button listeners; its single OK button only dismisses the
		// dialog.
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ResourceIds2.appName);
		alert.setNeutralButton(ResourceIds2.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		// Click event for image
		ImageView mbImage = (ImageView) findViewById(ResourceIds.homeImage);
		mbImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(mobilerecharge.this);
			}
		});

		// The Pay listener gets the OTP field, the shared alert and the two layouts, so it can
		// switch to the result panel.
		Button btnbankTranspacBack = (Button) findViewById(ResourceIds.paymentButton);
		btnbankTranspacBack
				.setOnClickListener(new MobileRechargePaymentClickListener(
						mobilerecharge.this,
						otpNumberEditText, alert, formLayout, resultLayout,
						resultLabelTextView));

		Button btnbankTransNext = (Button) findViewById(ResourceIds.nextButton);
		// The Next listener gets both spinners, the number and amount inputs, and the summary text
		// views that show the chosen values.
		btnbankTransNext.setOnClickListener(new MobileRechargeOtpClickListener(
				mobilerecharge.this,
				spnProviderTypes, alert, spnServiceTypes,
				newAccountNumberEditText, amountEditText2a, txtProvider,
				txtService, txtNumber, txtAmount, otpNumberEditText,
				formLayout, resultLayout, resultLabelTextView));

		Button btnPage = (Button) findViewById(ResourceIds.resetButton);
		// Clears the request fields, the OTP text and the result text, then returns to the form.
		// Spinner selections and the number and amount inputs keep their contents.
		btnPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				statusMessage = "";
				selectedProvider = "";
				selectedService = "";
				serviceCode = "";
				smartCardNumber = "";
				customerReference = "";
				amount = "";
				mobileNumber = "";
				meterNumber = "";
				consumerId = "";
				paymentReference = "";
				currencyCode = "";
				otpNumberEditText.setText("");
				resultLabelTextView.setText("");
				formLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				spnProviderTypes.requestFocus(0);
			}
		});

		// Maps the service spinner position to the number field's label and maximum length; the
		// positions follow the order of the list the server returns.
		spnServiceTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0) {
							topLabel.setText("Number / Id");
							bottomLabel.setText("Number / Id");
							{
								// setFilters replaces any earlier filter, so each selection sets
								// its own limit; the text is then cleared.
								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(
										10);
								newAccountNumberEditText
										.setFilters(FilterArray);
							}
							newAccountNumberEditText.setText("");
						} else if (position == 1) {
							topLabel.setText("Meter Number");
							bottomLabel.setText("Meter Number");
							{
								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(
										11);
								newAccountNumberEditText
										.setFilters(FilterArray);
							}
							newAccountNumberEditText.setText("");
						} else if (position == 2) {
							topLabel.setText("Consumer ID");
							bottomLabel.setText("Consumer ID");
							{
								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(
										9);
								newAccountNumberEditText
										.setFilters(FilterArray);
							}
							newAccountNumberEditText.setText("");
						} else if (position == 3) {
							topLabel.setText("Smart Card Number");
							bottomLabel.setText("Smart Card Number");
							{
								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(
										11);
								newAccountNumberEditText
										.setFilters(FilterArray);
							}
							newAccountNumberEditText.setText("");
						} else if (position == 3 || position == 4) {
							topLabel.setText("Smart Card Number");
							bottomLabel.setText("Smart Card Number");
							{
								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(
										11);
								newAccountNumberEditText
										.setFilters(FilterArray);
							}
							newAccountNumberEditText.setText("");
						} else {
							// Position 5 and above is treated as a mobile number with a
							// 10-character limit.
							topLabel.setText("Mobile Number");
							bottomLabel.setText("Mobile Number");
							{
								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(
										10);
								newAccountNumberEditText
										.setFilters(FilterArray);
							}
							// Positions 5, 6 and 7 prefill a fixed three-digit prefix and put the
							// cursor after it. Choosing 6 sets "072", whose length is 3, so the
							// cursor goes to 3 and seven digits remain.
							if (position == 5) {
								newAccountNumberEditText.setText("078");
								int pos = newAccountNumberEditText.length();
								newAccountNumberEditText.setSelection(pos);
							}
							if (position == 6) {
								newAccountNumberEditText.setText("072");
								int pos = newAccountNumberEditText.length();
								newAccountNumberEditText.setSelection(pos);
							}
							if (position == 7) {
								newAccountNumberEditText.setText("073");
								int pos = newAccountNumberEditText.length();
								newAccountNumberEditText.setSelection(pos);
							}
						}
					}

					// With nothing selected, the current label and filter stay as they are.
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Only delegates to the superclass; the screen's state needs no extra teardown here.
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		// Only delegates to the superclass.
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		// Only delegates to the superclass; the provider list is loaded once, in onCreate, not on
		// each resume.
		super.onResume();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
}
