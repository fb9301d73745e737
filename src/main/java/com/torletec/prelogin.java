/*
 * Pre-login screen that takes a user ID and checks it before the real login step. When the
 * preference SMSCHECK is set, it first compares the ID with the one stored locally. It then builds
 * an XML validation request on a worker thread, appends a SHA-512 checksum, posts it as a form
 * field and checks the checksum of the reply. On success it copies response fields into shared
 * fields such as userId and customerId and opens the login activity. On any failure it sets
 * errorMessage and signals a Handler, which shows that message in the header and clears the input.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.AttrIds;
import resources.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;




public class prelogin extends BankActivity {

	/**
	 * requestXml holds the request body, first without and then with its checksum; appVersion
	 * comes from the package versionName in onCreate and stays null if that lookup fails.
	 */
	private String requestXml = "", requestChecksum = "",appVersion;

	ProgressDialog progressDialog;
	/**
	 * Both are written by the worker thread and read by the handler only after it is signalled.
	 */
	String responseXml = null, errorMessage = null;

	/**
	 * Escapes the five XML special characters, replacing & first so the entities added by the
	 * later replacements are not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeXmlText(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Each request gets a fresh random UUID as its unique number, the trimmed and escaped user ID,
	 * and requestFooter just before the closing root tag; for example the input " ab " yields
	 * <USERALPHACODE>ab</USERALPHACODE>.
	 */
	private String buildValidateRequest(String userId) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>"
				+ "<PROGID>-1</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>"
				+ escapeXmlText(userId.trim())
				+ "</USERALPHACODE>"
				+ "<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>"
				+ requestFooter
				+ "</VSTLREQUEST>";

	}

	// Override the onCreate method
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.appTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.appIcon);
		progressDialog.setCancelable(false);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Comes after the no-title and fullscreen settings because Android requires window
		// features to be requested before content is set.
		setContentView(LayoutIds.preloginLayout);

		// If the package lookup fails, the error is only printed and appVersion keeps its previous
		// value.
		try {
			   PackageInfo pinfo;
			   pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
			   appVersion = pinfo.versionName;
			  } catch (PackageManager.NameNotFoundException e) {
			   e.printStackTrace();
			  }
		
		// This second dialog, with the same settings, replaces the one built above and is the one
		// the click handler shows and the Handler dismisses.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.appTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.appIcon);
		progressDialog.setCancelable(false);

		// One builder serves every alert on this screen, and each path sets its own message right
		// before show().
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(ResourceIds2.appTitle);

		alertBuilder.setNeutralButton(ResourceIds2.dialogButtonLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); // close alert dialog
					}
				});

		EditText loginField = (EditText) findViewById(ResourceIds.userIdField);

		loginField.setFocusableInTouchMode(true);

		loginField.requestFocus();

		Button btnNext = (Button) findViewById(ResourceIds.nextButton);

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final EditText loginField = (EditText) findViewById(ResourceIds.userIdField);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Only fully empty input stops here; input made only of spaces passes and is
				// trimmed later in buildValidateRequest.
				if (loginField.getText().toString().length() == 0) {
					alertBuilder.setMessage(getResources().getString(
							ResourceIds2.enterUserIdMessage));
					alertBuilder.show();
					return;
				}

				// When SMSCHECK is "1", the entered ID must match the stored user ID, ignoring
				// case, so stored "abc" and entered "ABC" pass; when SMSCHECK is missing, the
				// default "" turns this check off.
				if (!PreferenceHelper.getString(getApplicationContext(), BankActivity.userIdKey, "").equalsIgnoreCase(loginField.getText().toString())
						&& PreferenceHelper.getString(getApplicationContext(), "SMSCHECK", "").equals("1")) {
					
					alertBuilder.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
					alertBuilder.show();
					return;
				}

				if (!BankActivity.isNetworkAvailable(prelogin.this)) {
					alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
					alertBuilder.show();
					return;
				}

					// The dialog cannot be cancelled, so it stays until handleMessage dismisses
					// it.
					progressDialog.show();

					// Created inside the click listener on the UI thread, so handleMessage runs
					// there; it is signalled on every failure and once on success, where
					// errorMessage is "" and the header is simply blanked.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							progressDialog.dismiss();

							EditText userNameInput = (EditText) findViewById(ResourceIds.userIdField);
							TextView txtHeader;

							txtHeader = (TextView) findViewById(ResourceIds.headerText);
							userNameInput.setText("");
							txtHeader.setText(errorMessage);
							userNameInput.requestFocus();
						}
					};

					Thread loadingThread = new Thread() {
						@Override
						public void run() {
							try {
								final EditText loginField = (EditText) findViewById(ResourceIds.userIdField);

								enteredUserAlpha = loginField.getText().toString();
								requestXml = buildValidateRequest(loginField
										.getText().toString());

								userAlphaCode = loginField.getText().toString();
								// The hash covers the request without a checksum, so it must be
								// computed before appendChecksum changes requestXml.
								requestChecksum = BankActivity
										.sha512Hash(requestXml);
								requestXml = BankActivity.appendChecksum(
										requestXml, requestChecksum);
								System.out.println("Alden"+requestXml);

								// Reset so a successful run leaves an empty header text when the
								// handler runs.
								errorMessage = "";

								HttpClient httpClient = createHttpClient();
								HttpParams httpParameters = httpClient.getParams();
								// Both limits are in milliseconds: 120000 ms gives two minutes to
								// connect and two minutes for each read.
								int timeoutConnection = 120000;
								HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
								int timeoutSocket = 120000;
								HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
								HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.mobilebank.example/BankMWWS/Login.asmx/ValidateOnlyNetBankUser");

								System.out.println("URL " + "https://apps.mobilebank.example/BankMWWS/Login.asmx/ValidateOnlyNetBankUser");
								// The whole request goes as a single URL-encoded UTF-8 form field
								// named strRequest.
								List nvpairs = new ArrayList<>();
								nvpairs.add(new BasicNameValuePair("strRequest",
										requestXml));
								httpPost.setEntity(new UrlEncodedFormEntity(nvpairs, "UTF-8"));

								HttpEntity entity = httpClient.execute(httpPost).getEntity();
								if (entity != null) {
									// sessionValue keeps the body in its original case, while
									// responseXml is upper-cased so later tag lookups and text
									// checks ignore case.
									sessionValue = EntityUtils.toString(entity)
											.toString();
									responseXml = sessionValue;
								
								responseXml = responseXml.toUpperCase();
								
								// An HTML error page instead of XML is detected by its start, and
								// each of the two page kinds gets its own message.
								if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
										|| responseXml.toUpperCase().startsWith(
												"<HTML><HEAD><TITLE>ERROR")) {

									if (responseXml.toUpperCase().startsWith(
											"<!DOCTYPE")) {
										errorMessage = getResources().getString(
												ResourceIds2.doctypeErrorMessage);
									} else {
										errorMessage = getResources().getString(
												ResourceIds2.htmlErrorMessage);
									}

									handler.sendEmptyMessage(0);
									return;
								}
								}
								// The tag must appear after the first character, so
								// "<VSTLRESPONSE>" matches at index 1.
								if (responseXml.indexOf("VSTLRESPONSE") > 0) {

									// The text is already upper-case, so the entities appear as
									// &LT;, &GT; and &AMP;; &AMP; is decoded last, so "&AMP;LT;"
									// becomes "&LT;" and not "<".
									String decResponse = responseXml;
									decResponse = replaceText(decResponse, "&LT;",
											"<");
									decResponse = replaceText(decResponse, "&GT;",
											">");
									decResponse = replaceText(decResponse, "&AMP;",
											"&");

									// Wraps the extracted inner text in the root tags again so the
									// hash is computed over the whole VSTLRESPONSE element.
									String responseVal = "<VSTLRESPONSE>"
											+ extractXmlTag(decResponse,
													"VSTLRESPONSE")
											+ "</VSTLRESPONSE>";

									// When no VSTLCHECKSUM tag is present, the text "0" is
									// compared against the computed hash in its place.
									String actualChecksum = responseXml
											.indexOf("VSTLCHECKSUM") > 0 ? extractXmlTag(
											decResponse, "VSTLCHECKSUM") : "0";
									String computedChecksum = sha512Hash(responseVal);

									// The check ignores case because the received checksum was
									// upper-cased together with the rest of the response.
									if (computedChecksum
											.equalsIgnoreCase(actualChecksum)) {

										// A RESULTCODE of "0" marks a successful validation; any
										// other code shows RESULTDESC.
										if (parseTagValueChecked(responseXml,
												"RESULTCODE").equals("0") ) {

											handler.sendEmptyMessage(0);

											if (userAlphaCode
													.equalsIgnoreCase(enteredUserAlpha
															.toUpperCase())) {
												userAlphaCode = enteredUserAlpha;
											}

											// These values come from the upper-cased response, so
											// any letters in them are upper-case.
											userId = parseTagValueChecked(
													responseXml, "USERID");
											customerId = parseTagValueChecked(
													responseXml, "CUSTNO");
											customerName = parseTagValueChecked(
													responseXml, "NAME");

											userType = parseTagValueChecked(
													responseXml, "USRTYPE");

											if (BankActivity.containsTag(
													responseXml, "THUMBREQ"))
												thumbRequired = parseTagValueChecked(
														responseXml, "THUMBREQ");

											// Image Captacha parameters
											if (BankActivity.containsTag(
													responseXml, "IMAGECAPTCHAREQ"))
												imageCaptchaRequired = parseTagValueChecked(
														responseXml,
														"IMAGECAPTCHAREQ");
											// VERIFIEDIMAGECODE falls back to "0" when the tag is
											// missing, while the other optional fields keep their
											// earlier values.
											if (BankActivity.containsTag(
													responseXml, "VERIFIEDIMAGECODE"))
												verifiedImageCode = parseTagValueChecked(
														responseXml,
														"VERIFIEDIMAGECODE");
											else
												verifiedImageCode = "0";
											if (BankActivity.containsTag(
													responseXml, "VERIFIEDIMAGETEXT"))
												verifiedImageText = parseTagValueChecked(
														responseXml,
														"VERIFIEDIMAGETEXT");
											// the image is read from the original, not upper-cased, response
											if (BankActivity.containsTag(
													responseXml, "VERIFIEDIMG"))
												verifiedImage = parseTagValue(sessionValue, "VERIFIEDIMG");
											// Adding user card type
											if (BankActivity.containsTag(
													responseXml, "ISDEBITCARD"))
												isDebitCard = parseTagValueChecked(
														responseXml,
														"ISDEBITCARD");

											// Adding security question required
											// parameter
											if (BankActivity.containsTag(
													responseXml,
													"SECURITYQUESTIONREQ"))
												securityQuestionRequired = parseTagValueChecked(
														responseXml,
														"SECURITYQUESTIONREQ");

											// The activity finishes before login starts, so
											// pressing Back on the login screen does not come back
											// here.
											finish();
											Intent intent = new Intent(
													prelogin.this,
													com.torletec.login.class);
											overridePendingTransition(
													AttrIds.enterAnim,
													AttrIds.exitAnim);
											startActivity(intent);

										} else {
											// The server accepted the checksum but rejected the
											// user, so its own description becomes the header
											// text.
											errorMessage = parseTagValueChecked(
													responseXml, "RESULTDESC");

											handler.sendEmptyMessage(0);
										}
									} 
							else {
										// The checksum did not match, and RESULTDESC is shown just
										// as it was read from the response.
										errorMessage = parseTagValueChecked(
												responseXml, "RESULTDESC");

										handler.sendEmptyMessage(0);
									}
								} else {
									// The body had no VSTLRESPONSE element after its first
									// character.
									errorMessage = getResources().getString(
											ResourceIds2.invalidResponseMessage);
									handler.sendEmptyMessage(0);
									return;
								}
								
							} catch (ClientProtocolException e) {
								// ClientProtocolException is a subclass of IOException, so it must
								// be caught first; both handlers set the same message.
								errorMessage = getResources().getString(
										ResourceIds2.protocolErrorMessage);
								handler.sendEmptyMessage(0);
								return;
							} catch (IOException e) {
								e.printStackTrace();
								errorMessage = getResources().getString(
										ResourceIds2.protocolErrorMessage);
								handler.sendEmptyMessage(0);
							}

						}
					};

					loadingThread.start();

			}
		});

	}

	// Override the onPause method
	@Override
	public void onPause() {
		// These lifecycle overrides only call the superclass and add no behaviour.
		super.onPause();

	}

	// Override the onStop method
	@Override
	public void onStop() {
		super.onStop();

	}

	// Override the onDestroy method
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// Override the onResume method
	@Override
	protected void onResume() {
		super.onResume();

	}

	// Override the onRestart method
	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
