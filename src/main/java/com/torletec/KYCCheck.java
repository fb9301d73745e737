/*
 * Runs a customer status lookup against a web service and shows the server's answer. onCreate
 * builds the views and dialogs and wires the check button to checkKycStatus. That method shows a
 * progress dialog and starts a worker thread. The worker builds the request with buildRequestXml,
 * hashes it, appends the checksum and posts it, then stores the outcome text in resultDesc. It
 * then messages a Handler created on the calling thread, which dismisses the progress dialog and
 * shows resultDesc in a dialog whose OK button closes the activity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;






public class KYCCheck extends com.torletec.BankActivity {
	private ImageView refreshButton;
	private ImageView closeButton;
	/**
	 * Set not cancelable in onCreate, so it stays up until the handler dismisses it after the
	 * worker reports.
	 */
	ProgressDialog progressDialog;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Its OK button finishes the activity, so every result shown through it also ends this screen.
	 */
	AlertDialog.Builder resultDialogBuilder;
	/**
	 * Upper-cased copy of the server reply, which is why the tag lookups below use upper-case
	 * names; it stays null when the reply has no entity.
	 */
	String responseXml = null;
	/**
	 * Written by the worker thread and read by the handler on the main thread; each path in the
	 * try block sets it before calling sendEmptyMessage.
	 */
	String resultDesc = null;
	private EditText userIdField;
	private EditText mobileField;
	private EditText nameField;
	private Button checkButton;

	/**
	 * Overwritten on each check; after the worker runs it holds the request with its checksum
	 * appended.
	 */
	private String requestXml = "";
	private String requestSignature = "";

	private void checkKycStatus() {
		progressDialog.show();
		// Created on the thread that calls checkKycStatus, the button click's main thread, so
		// handleMessage runs there and can show dialogs, which the worker thread must not do.
		final Handler checkStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				resultDialogBuilder.setMessage(resultDesc);
				resultDialogBuilder.show();
			}
		};

		final Thread checkStatusThread = new Thread() {
			public void run() {
				// The hash is computed over the XML as built, before appendChecksum runs, so the
				// checksum itself is not part of the hashed text.
				requestXml = buildRequestXml();

				String signatureBeforeAppend = requestXml;
				requestSignature = sha512Hash(signatureBeforeAppend);

				requestXml = appendChecksum(requestXml, requestSignature);

				try {
					HttpClient client = BankActivity.createHttpClient();
					HttpParams httpParams = client.getParams();
					// The connect and read timeouts are both 120000 ms (two minutes each), so a
					// stalled server can keep the progress dialog up that long per phase.
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/CheckAirtelKYCStatus");
					List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();

					// The whole signed XML goes as a single form field named strRequest,
					// URL-encoded as UTF-8.
					postParameters.add(new BasicNameValuePair("strRequest", requestXml));

					httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

					responseXml = null;
					HttpEntity entity = client.execute(httpPost).getEntity();
					if (entity != null) {
						responseXml = EntityUtils.toString(entity).toUpperCase();
						// The reply is already upper-cased, so these prefix checks match any
						// casing from the server. An HTML page instead of XML makes the worker
						// report the generic failure text and stop.
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							// Server returned an error page instead of a response
							resultDesc = getResources().getString(StringIds.requestFailed);
							checkStatusHandler.sendEmptyMessage(0);
							return;
						}
					}

					// If the entity was null, responseXml is null for this request.
					String resultCode = parseTagValueChecked(responseXml, "RESULTCODE");

					// Both branches read RESULTDESC and report it, so the server's description is
					// shown whether or not the code is "0".
					if (resultCode.equals("0")) {
						resultDesc = BankActivity.parseTagValueChecked(responseXml, "RESULTDESC");
						checkStatusHandler.sendEmptyMessage(0);
					} else {
						resultDesc = BankActivity.parseTagValueChecked(responseXml, "RESULTDESC");
						checkStatusHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					// Any failure while sending, reading or parsing ends here: the stack trace
					// goes to standard error and the user sees the generic failure text.
					e.printStackTrace();
					resultDesc = getResources().getString(StringIds.requestFailed);
					checkStatusHandler.sendEmptyMessage(0);
				}
			}
		};
		checkStatusThread.start();
	}

	/**
	 * Concatenates the request in a fixed tag order: request type, unique number, fixed log and
	 * program codes, channel markers, then the inherited user code (twice), customer id and mobile
	 * number, then the inherited requestFooter before the closing root tag.
	 */
	private String buildRequestXml() {
		String requestXml = "<VSTLREQUEST>";
		requestXml += "<REQUESTTYPE>CHECKAIRTELKYCSTATUS</REQUESTTYPE>";
		// A fresh UUID on every call, so repeating a check sends a different request number and
		// therefore produces a different hash.
		String uuid = UUID.randomUUID().toString();
		requestXml += "<UNIQUEREQNO>" + uuid + "</UNIQUEREQNO>";
		requestXml += "<LOGAUTO>613</LOGAUTO>";
		requestXml += "<PROGID>219</PROGID>";
		requestXml += "<CHANNEL>MB</CHANNEL>";
		requestXml += "<SUBCHANNEL>MB</SUBCHANNEL>";
		requestXml += "<APPSERVLOG>APP1</APPSERVLOG>";
		requestXml += "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>";
		requestXml += "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>";
		requestXml += "<CUSTID>" + customerId + "</CUSTID>";
		requestXml += "<MOBNO>" + mobileNumber + "</MOBNO>";

		requestXml += requestFooter;

		requestXml += "</VSTLREQUEST>";

		return requestXml;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws, so keep this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mContentView = mInflater.inflate(LayoutIds.kycCheck, null);
		setContentView(mContentView);

		mobileField = (EditText) findViewById(ViewIds.mobileNumberInput);
		userIdField = (EditText) findViewById(ViewIds.userIdInput);
		nameField = (EditText) findViewById(ViewIds.customerNameInput);
		checkButton = (Button) findViewById(ViewIds.checkButton);

		// The fields only display the inherited user values; buildRequestXml reads those inherited
		// values directly, not the text in these fields.
		userIdField.setText(userAlphaCode);
		mobileField.setText(mobileNumber);
		nameField.setText(customerName);

		refreshButton = (ImageView) findViewById(ViewIds.refreshImage);
		closeButton = (ImageView) findViewById(ViewIds.closeImage);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.dialogIcon);
		progressDialog.setCancelable(false);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to showExitDialog with this activity as its context.
				KYCCheck.this.showExitDialog(KYCCheck.this);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Its OK button only dismisses the dialog, whereas resultDialogBuilder below finishes the
		// activity.
		dialogBuilder = new AlertDialog.Builder(KYCCheck.this);
		dialogBuilder.setTitle(StringIds.dialogTitle);
		dialogBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		resultDialogBuilder = new AlertDialog.Builder(KYCCheck.this);
		resultDialogBuilder.setTitle(StringIds.dialogTitle);
		resultDialogBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		// Each click starts a new request on a new worker thread.
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkKycStatus();
			}
		});

	}

}
