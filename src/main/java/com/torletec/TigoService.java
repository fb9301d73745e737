/*
 * Activity for paying a mobile number from a bank account in two steps, preview and then payment.
 * On create it builds the form, then loadAccounts fetches the user's accounts on a worker thread
 * and fills parallel lists that back the account spinner. The preview and pay listeners, threads
 * and handlers share this activity's package-visible fields: request and reply XML, resultDesc,
 * scrollId, the inputs and the progress dialog. Each server call builds an XML request, appends a
 * checksum made by sha512Hash, posts it and reads an uppercased XML reply.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;





public class TigoService extends BankActivity {
	private ImageView backImage, closeImage;
	ScrollView formScroll, resultScroll;
	Spinner accountSpinner;
	EditText payeeInput, amountInput, particularsInput, emailPinInput, tpinInput;
	TextView accountNameView, payeeView, amountView, particularsView;
	private Button previewButton, payButton;
	ProgressDialog progressDialog;
	ArrayAdapter accountAdapter;
	/**
	 * These fields carry one request's state from a worker thread to its handler. resultDesc
	 * starts null, which the handler in loadAccounts reads as no error to show.
	 */
	String requestXml="", requestDigest="", responseXml=null, resultDesc=null;
	/**
	 * The account lists are parallel: index i in each list describes the same account, index 0 is
	 * a placeholder, and the spinner position picks the index.
	 */
	private ArrayList emails = new ArrayList();
	private ArrayList accountNumbers = new ArrayList();
	ArrayList accountLabels = new ArrayList();
	private ArrayList baseTypes = new ArrayList();
	private ArrayList currencyCodes = new ArrayList();
	private ArrayList wallets = new ArrayList();
	private ArrayList fvrCodes = new ArrayList();
	private ArrayList accountNames = new ArrayList();
	private ArrayList addresses = new ArrayList();
	private ArrayList cities = new ArrayList();
	private ArrayList countries = new ArrayList();
	private ArrayList mobileNumbers = new ArrayList();
	/**
	 * Set from the preview reply's SCROLLID and sent back in the payment request as TSCROLLID; it
	 * stays empty until a preview succeeds.
	 */
	String scrollId="";

	/**
	 * Shows the progress dialog, then a worker thread posts the account-list request and appends
	 * matching accounts to the parallel lists. The handler, created on the UI thread, hides the
	 * dialog, refreshes the spinner and shows resultDesc if it is set.
	 */
	private void loadAccounts(){
		progressDialog.show();
		final Handler h = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				progressDialog.dismiss();
				// The lists back the adapter, so the adapter must be told they changed before the
				// spinner shows the new accounts.
				accountAdapter.notifyDataSetChanged();
				// On success resultDesc is still null from its initial value, so no dialog
				// appears.
				if (resultDesc != null)
					new AlertDialog.Builder(TigoService.this).setTitle(StringIds.appTitle).setMessage(resultDesc).setNeutralButton(StringIds.ok, null).show();
			}
		};

		Thread t = new Thread(){
			public void run(){
				requestXml = buildAccountListRequest();
				requestDigest = sha512Hash(requestXml);
				// As in the other requests, the digest covers the XML before the checksum is
				// appended.
				requestXml = appendChecksum(requestXml, requestDigest);

				try{
					HttpClient httpClient = createHttpClient();
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);

					HttpPost httpPost = new HttpPost("https://apps.mobilebank.example/MWWS/CoreAccounts.asmx/GetActiveAcNoList");
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					HttpEntity resEntity = httpClient.execute(httpPost).getEntity();
					if (resEntity != null){
						responseXml = EntityUtils.toString(resEntity).toUpperCase();

						// An HTML page in place of XML is treated as a connection error, and no
						// accounts are added.
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
							resultDesc = getResources().getString(StringIds.connectionError);
							h.sendEmptyMessage(0);
							return;
						}
					}

					if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")){
						// COUNT gives the number of numbered account entries; a non-numeric value
						// throws, and the catch below reports it as a connection error.
						int iCount = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
						for (int i=1; i<=iCount; i++){
							// Only entries with BASETYPE 2, 3 or 4 are kept. For example, with
							// COUNT 3 and base types 2, 5 and 4, entries 1 and 3 land at list
							// indexes 1 and 2, and entry 2 is skipped.
							if (parseTagValueChecked(responseXml, "BASETYPE"+i).toString().equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "BASETYPE"+i).toString().equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "BASETYPE"+i).toString().equalsIgnoreCase("4")){
								// All twelve lists are appended together, so every index stays
								// aligned across them.
								emails.add(parseTagValueChecked(responseXml, "EMAIL"+i));
								accountNumbers.add(parseTagValueChecked(responseXml, "ACNO"+i));
								// The spinner label is the account number and the account name
								// joined by " - ".
								accountLabels.add(parseTagValueChecked(responseXml, "ACNO"+i)+" - "+parseTagValueChecked(responseXml, "ACNAME"+i));
								baseTypes.add(parseTagValueChecked(responseXml, "BASETYPE"+i));
								currencyCodes.add(parseTagValueChecked(responseXml, "CURRENCYCODE"+i));
								wallets.add(parseTagValueChecked(responseXml, "WALLET"+i));
								fvrCodes.add(parseTagValueChecked(responseXml, "FVR"+i));
								accountNames.add(parseTagValueChecked(responseXml, "ACNAME"+i));
								addresses.add(parseTagValueChecked(responseXml, "ADDRESS"+i));
								cities.add(parseTagValueChecked(responseXml, "CITY"+i));
								countries.add(parseTagValueChecked(responseXml, "COUNTRY"+i));
								mobileNumbers.add(parseTagValueChecked(responseXml, "MOBILE"+i));
							}
						}

						h.sendEmptyMessage(0);
					}
					else{
						resultDesc = parseTagValueChecked(responseXml, "RESULTDESC");
						h.sendEmptyMessage(0);
					}
				}
				catch (Exception e){
					e.printStackTrace();
					// Any failure, including a network error or a bad count, becomes the generic
					// connection error message.
					resultDesc = getResources().getString(StringIds.connectionError);
					h.sendEmptyMessage(0);
				}
			}
		};
		t.start();
	}

	/**
	 * Each call puts a new random UUID in UNIQUEREQNO, so every request carries a fresh request
	 * number.
	 */
	private String buildAccountListRequest(){
		return "<VSTLREQUEST>" +
		"<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>" +
		"<UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
		"<PROGID>217</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +
		"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" +
		"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" +
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
		requestFooter+
		"</VSTLREQUEST>";
	}

	/**
	 * Builds the preview request with PREVIEW 1, GENPIN 1 and an empty EMAILPIN. The debit account
	 * comes from accountNumbers at the spinner position, so callers must first rule out position
	 * 0.
	 */
	final String buildPreviewRequest(){
		return "<VSTLREQUEST>"+
		"<REQUESTTYPE>TIGOPUSH</REQUESTTYPE>"+
		"<ISFOREX>1</ISFOREX>"+
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
		"<PROGID>217</PROGID>"+
		"<CHANNEL>MB</CHANNEL>"+
		"<SUBCHANNEL>MB</SUBCHANNEL>"+
		"<APPSERVLOG>APP1</APPSERVLOG>"+
		"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+
		"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
		"<TPIN>"+userAlphaCode+"</TPIN>"+
		"<EMAILPIN></EMAILPIN>"+
		"<TRNDATE>"+trnDate+"</TRNDATE>"+
		"<ATTEMPTNO>0</ATTEMPTNO>"+
		"<DRACNO>"+accountNumbers.get(accountSpinner.getSelectedItemPosition())+"</DRACNO>"+
		"<AMOUNT>"+amountInput.getText().toString()+"</AMOUNT>"+
		"<PARTICULARS>"+particularsInput.getText().toString()+"</PARTICULARS>"+
		"<MOBNO>"+payeeInput.getText().toString()+"</MOBNO>"+
		"<PREVIEW>1</PREVIEW>"+
		"<GENERATE>0</GENERATE>"+
		"<GENPIN>1</GENPIN>"+
		"<GENTRN>0</GENTRN>"+
		requestFooter+
		"</VSTLREQUEST>";
	}

	/**
	 * Builds the final payment request with PREVIEW 0 and GENPIN 0, the two PINs passed through
	 * xorEncodeBase64, and the scrollId from the successful preview as TSCROLLID. The other form
	 * fields are read again from the inputs at call time.
	 */
	final String buildPaymentRequest(){
		return "<VSTLREQUEST>"+
		"<REQUESTTYPE>TIGOPUSH</REQUESTTYPE>"+
		"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
		"<PROGID>217</PROGID>"+
		"<CHANNEL>MB</CHANNEL>"+
		"<SUBCHANNEL>MB</SUBCHANNEL>"+
		"<APPSERVLOG>APP1</APPSERVLOG>"+
		"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+
		"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
		"<CUSTID>"+customerId+"</CUSTID>"+
		"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+
		"<TPIN>"+xorEncodeBase64(tpinInput.getText().toString())+"</TPIN>"+
		"<EMAILPIN>"+xorEncodeBase64(emailPinInput.getText().toString())+"</EMAILPIN>"+
		"<TRNDATE>"+trnDate+"</TRNDATE>"+
		"<ATTEMPTNO>0</ATTEMPTNO>"+
		"<DRACNO>"+accountNumbers.get(accountSpinner.getSelectedItemPosition())+"</DRACNO>"+
		"<AMOUNT>"+amountInput.getText().toString()+"</AMOUNT>"+
		"<PARTICULARS>"+particularsInput.getText().toString()+"</PARTICULARS>"+
		"<MOBNO>"+payeeInput.getText().toString()+"</MOBNO>"+
		"<PREVIEW>0</PREVIEW>"+
		"<GENERATE>0</GENERATE>"+
		"<GENPIN>0</GENPIN>"+
		"<GENTRN>0</GENTRN>"+
		"<TSCROLLID>"+scrollId+"</TSCROLLID>"+
		requestFooter+
		"</VSTLREQUEST>";
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(this).inflate(LayoutIds.tigoService, null));

		formScroll = (ScrollView)findViewById(ViewIds.formScroll);
		resultScroll = (ScrollView)findViewById(ViewIds.resultScroll);
		accountSpinner = (Spinner)findViewById(ViewIds.accountSpinner);
		payeeInput = (EditText)findViewById(ViewIds.payeeInput);
		amountInput = (EditText)findViewById(ViewIds.amountInput);
		particularsInput = (EditText)findViewById(ViewIds.particularsInput);
		emailPinInput = (EditText)findViewById(ViewIds.emailPinInput);
		tpinInput = (EditText)findViewById(ViewIds.tpinInput);
		accountNameView = (TextView)findViewById(ViewIds.accountNameText);
		payeeView = (TextView)findViewById(ViewIds.payeeText);
		amountView = (TextView)findViewById(ViewIds.amountText);
		particularsView = (TextView)findViewById(ViewIds.particularsText);
		previewButton = (Button)findViewById(ViewIds.previewButton);
		payButton = (Button)findViewById(ViewIds.payButton);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(StringIds.pleaseWait));
		progressDialog.setTitle(StringIds.appTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.appIcon);
		// The dialog is not cancelable, so the user cannot dismiss it; only the request handlers
		// close it.
		progressDialog.setCancelable(false);

		// The lists are cleared before seeding so that index 0 is always the placeholder.
		// accountNumbers and accountLabels get the select-account text there, and the other lists
		// get "0".
		emails.clear();
		accountNumbers.clear();
		accountLabels.clear();
		baseTypes.clear();
		currencyCodes.clear();
		wallets.clear();
		fvrCodes.clear();
		accountNames.clear();
		addresses.clear();
		cities.clear();
		countries.clear();
		mobileNumbers.clear();
		accountNumbers.add(0, getString(StringIds.selectAccount));
		accountLabels.add(0, getString(StringIds.selectAccount));
		emails.add(0, "0");
		baseTypes.add(0, "0");
		currencyCodes.add(0, "0");
		wallets.add(0, "0");
		fvrCodes.add(0, "0");
		accountNames.add(0, "0");
		addresses.add(0, "0");
		cities.add(0, "0");
		countries.add(0, "0");
		mobileNumbers.add(0, "0");

		// The adapter uses accountLabels itself, so accounts added later show up after
		// notifyDataSetChanged.
		accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountLabels);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		backImage = (ImageView)findViewById(ViewIds.backImage);
		closeImage = (ImageView)findViewById(ViewIds.closeImage);
		backImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				showExitDialog(TigoService.this);
			}
		});
		// The close image finishes the activity at once, while the back image goes through
		// showExitDialog.
		closeImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});

		// Plain OK dialog for validation messages and errors; its button only dismisses it.
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(StringIds.appTitle);
		ad.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});

		// Dialog for the final payment outcome; its OK dismisses it and also closes the activity.
		final AlertDialog.Builder adf = new AlertDialog.Builder(this);
		adf.setTitle(StringIds.appTitle);
		adf.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				finish();
			}
		});

		previewButton.setOnClickListener(new PreviewClickListener(this, ad));

		payButton.setOnClickListener(new PayClickListener(this, ad, adf));

		// Called last because it uses progressDialog and accountAdapter, which must already exist.
		loadAccounts();
	}
}
