/*
 * Runs a three-step mobile passbook registration on one screen whose step layouts are shown one at
 * a time. Step 1 sends a user-id-only check on a worker thread, and on success stores the login id
 * and user type and reveals step 2. Step 2 sends the id with the encoded password, stores the
 * reply and its fields, and rebuilds the account and currency lists before revealing step 3. Step
 * 3 stores a 4-digit app PIN locally, then a dialog calls logout, which posts a logout request and
 * finishes the activity. Worker threads write responseText and hand control back through Handlers,
 * so the UI is updated only on the main thread.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.PreferenceHelper;
import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;




public class MPassbookRegistration extends BankActivity {
	private Button validateButton, submitButton, pinButton;
	private ImageView backImage, statusImage1, statusImage2;
	private LinearLayout step1Layout, step2Layout, step3Layout;
	private ProgressDialog requestProgressDialog;
	private EditText userIdField, userIdConfirmField, passwordField, pinField,
			confirmPinField;
	/**
	 * Written by the worker threads and read by the Handler that each thread messages once the
	 * request returns.
	 */
	private String responseText;
	/**
	 * PIN-success dialog; its button triggers logout, ending the registration screen.
	 */
	private AlertDialog.Builder alertBuilder3;

	/**
	 * The user id is inserted as given, since the caller trims it; the password is encoded by
	 * xorEncodeBase64 and trimmed. A new UUID makes each request number unique.
	 */
	private String buildNetBankLoginRequest(String userId, String password) {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>"
				+ "<PROGID>-1</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>"
				+ userId
				+ "</USERALPHACODE>"
				+ "<PASSWORD>"
				+ xorEncodeBase64(password).trim()
				+ "</PASSWORD>"
				+ "<CARDNODIGITS></CARDNODIGITS>"
				+ requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * VERIFIEDIMGREQ is set to 1 and the user id is trimmed here.
	 */
	private String buildOnlyNetBankRequest(String userId) {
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
				+ userId.trim()
				+ "</USERALPHACODE>"
				+ "<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>" + requestFooter + "</VSTLREQUEST>";
	}

	@Override
	public void logout() {
		// Shown before the thread starts and dismissed by the handler, which also finishes the
		// activity.
		progressDialog.show();

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				finish();
			}

		};

		new Thread() {
			public void run() {
				try {
					String requestXml = "<VSTLREQUEST>"
							+ "<REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>"
							+ "<UNIQUEREQNO>"
							+ UUID.randomUUID().toString()
							+ "</UNIQUEREQNO>"
							+ "<PROGID>-1</PROGID>"
							+ "<CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERIDLOG>"
							+ userIdField.getText().toString()
							+ "</USERIDLOG>"
							+ "<USERALPHACODE>"
							+ userIdField.getText().toString()
							+ "</USERALPHACODE>"
							+ "<LOGINAUTO>"
							+ loginAuto
							+ "</LOGINAUTO>"
							+ "<LOGOUTTYPE>99</LOGOUTTYPE>" + requestFooter + "</VSTLREQUEST>";
					// The checksum is computed over the XML before it is appended to it.
					String newRequest = appendChecksum(requestXml,
							sha512Hash(requestXml));
					String logoutServiceUrl = "https://apps.bank.example/MWWS/Login.asmx/DoIBLogOut";
					String returnedXml = "";
					HttpClient c = createHttpClient();
					HttpParams httpParams = c.getParams();
					// Both the connect and read timeouts are 120000 ms, two minutes each.
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase d = new HttpPost(
							logoutServiceUrl);
					List m = new ArrayList();
					// The signed XML is sent as the single form field strRequest, URL-encoded as
					// UTF-8.
					m.add(new BasicNameValuePair("strRequest", newRequest));
					d.setEntity(new UrlEncodedFormEntity(m,
							"UTF-8"));
					HttpEntity entity = c.execute(d).getEntity();
					if (entity != null) {
						// Upper-cased so the HTML error checks and tag lookups match regardless of
						// the case the server used.
						returnedXml = EntityUtils.toString(entity)
								.toUpperCase();
						if (returnedXml.startsWith("<!DOCTYPE")
								|| returnedXml
										.startsWith("<HTML><HEAD><TITLE>ERROR")) {
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// Index must be above 0: a body starting "<VSTLRESPONSE" has the tag at index
					// 1, after the '<'.
					if (returnedXml.indexOf("VSTLRESPONSE") > 0) {
						String resultCode = parseTagValueChecked(returnedXml,
								"RESULTCODE");
						// Both outcomes send message 0, so the activity finishes whatever the
						// result code is.
						if (resultCode.equals("0")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException ce) {
					System.out.println(ce.getMessage());
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Do you want to cancel Registration Process?");
		ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				finish();
			}
		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog1 = ad.create();
		alertDialog1.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.mpassbookRegistration);
		backImage = (ImageView) findViewById(ResourceIds.backImage);
		step1Layout = (LinearLayout) findViewById(ResourceIds.step1Layout);
		step2Layout = (LinearLayout) findViewById(ResourceIds.step2Layout);
		step3Layout = (LinearLayout) findViewById(ResourceIds.step3Layout);
		userIdField = (EditText) findViewById(ResourceIds.userIdField);
		userIdConfirmField = (EditText) findViewById(ResourceIds.userIdConfirmField);
		passwordField = (EditText) findViewById(ResourceIds.passwordField);
		pinField = (EditText) findViewById(ResourceIds.pinField);
		confirmPinField = (EditText) findViewById(ResourceIds.confirmPinField);
		statusImage1 = (ImageView) findViewById(ResourceIds.statusImage1);
		statusImage2 = (ImageView) findViewById(ResourceIds.statusImage2);
		validateButton = (Button) findViewById(ResourceIds.validateButton);
		submitButton = (Button) findViewById(ResourceIds.submitButton);
		pinButton = (Button) findViewById(ResourceIds.pinButton);

		final AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(this);
		alertBuilder2.setTitle(ResourceIds2.deviceAlertTitle);
		alertBuilder2.setNeutralButton(ResourceIds2.dialogButtonLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		requestProgressDialog = new ProgressDialog(MPassbookRegistration.this);
		requestProgressDialog.setMessage(getResources().getString(
				ResourceIds2.progressMessage));
		requestProgressDialog.setIndeterminate(true);
		requestProgressDialog.setCancelable(false);

		// Built once here and given its message only when the PIN is stored.
		alertBuilder3 = new AlertDialog.Builder(this);
		alertBuilder3.setTitle(ResourceIds2.pinAlertTitle);
		alertBuilder3.setPositiveButton(ResourceIds2.dialogButtonLabel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						logout();
					}
				});

		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// An empty id stops the step with a field error and sends no request.
				if (userIdField.getText().toString().equals("")) {
					userIdField
							.setError(getResources().getString(
									ResourceIds2.userIdRequired));
					return;
				} else {
					// With SMS check on, only the user stored for this device may register
					if (!(PreferenceHelper.getString(getApplicationContext(), userIdKey, "")
							.equalsIgnoreCase(userIdField.getText().toString()))
							&& PreferenceHelper.getString(getApplicationContext(), "SMSCHECK",
									"").equals("1")) {
						alertBuilder2.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
						alertBuilder2.show();
						return;
					}

				}

				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						requestProgressDialog.dismiss();

						// A non-empty lastMessage is treated as failure, and the server's
						// RESULTDESC is shown; step 1 stays visible.
						if (lastMessage.length() > 0) {
							Toast.makeText(
									getApplicationContext(),
									parseTagValueChecked(responseText,
											"RESULTDESC"), Toast.LENGTH_LONG)
									.show();
						} else {
							// The login id is saved from the field as typed, without trimming.
							PreferenceHelper.putString(getApplicationContext(),
									passbookLoginIdKey, userIdField.getText()
											.toString());
							PreferenceHelper.putString(
									getApplicationContext(),
									passbookUserTypeKey,
									parseTagValueChecked(responseText, "USRTYPE"));

							statusImage1.setImageDrawable(getResources()
									.getDrawable(ViewIds.stepCompleteIcon));
							step1Layout.setVisibility(View.GONE);
							step2Layout.setVisibility(View.VISIBLE);
							step3Layout.setVisibility(View.GONE);
						}
					}
				};
				requestProgressDialog.show();
				new Thread() {
					public void run() {
						// Runs off the main thread because sendRequest does network work; the
						// handler is messaged in both branches.
						responseText = sendRequest(
								MPassbookRegistration.this, "login.asmx",
								"ValidateOnlyNetBankUser",
								buildOnlyNetBankRequest(userIdField.getText()
										.toString()), "1");

						if (lastMessage.length() > 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(0);
						}
					};// run()
				}.start();

				// Runs as soon as the request starts, not after it returns; step 2 sends the id
				// from this locked copy, so it matches the id checked in step 1.
				userIdConfirmField.setText(userIdField.getText().toString());
				userIdConfirmField.setEnabled(false);
			}// onclick
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// An empty password stops step 2 before any request.
				if (passwordField.getText().toString().equals("")) {
					passwordField
							.setError(getResources().getString(
									ResourceIds2.passwordRequired));
					return;
				}

				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						requestProgressDialog.dismiss();

						if (!lastMessage.equals("")) {
							Toast.makeText(
									getApplicationContext(),
									parseTagValueChecked(responseText,
											"RESULTDESC"), Toast.LENGTH_LONG)
									.show();
						} else {

							statusImage2.setImageDrawable(getResources()
									.getDrawable(ViewIds.stepCompleteIcon));
							step1Layout.setVisibility(View.GONE);
							step2Layout.setVisibility(View.GONE);
							step3Layout.setVisibility(View.VISIBLE);
							// Both lists are reset with a placeholder at index 0, a header and
							// "0", so account numbers and currencies stay aligned by index.
							accountNumbers.clear();
							accountNumbers.add(0, getResources().getString(
									ResourceIds2.accountListHeader));
							accountCurrencies.clear();
							accountCurrencies.add(0, "0");
							PreferenceHelper.putString(getApplicationContext(),
									passbookRegiReplyKey, responseText);
							PreferenceHelper.putString(getApplicationContext(),
									passbookWorkingDateKey, parseTagValueChecked(
											responseText, "WORKINGDATE"));
							// LOGINAUTO is optional; when present it updates both the shared field
							// used by logout and the stored preference.
							if (containsTag(responseText, "LOGINAUTO")) {
								loginAuto = parseTagValueChecked(responseText, "LOGINAUTO");
								PreferenceHelper.putString(
										MPassbookRegistration.this,
										"LOGINAUTO",
										parseTagValueChecked(responseText,
												"LOGINAUTO"));
							}

							PreferenceHelper.putString(getApplicationContext(),
									passbookUserIdKey, parseTagValueChecked(
											responseText, "USERID"));
							// Read back from preferences, where the full reply was just stored.
							String responseTxt = PreferenceHelper.getString(
									getApplicationContext(),
									passbookRegiReplyKey, "");

							// A missing or non-numeric count leaves 0, and the loop is skipped.
							int grpCount = 0;
							try {
								grpCount = Integer.parseInt(parseTagValueChecked(
										responseTxt, "GRPACCOUNTCOUNT"));
							} catch (Exception e) {
							}

							if (grpCount != 0) {
								for (int i = 1; i <= grpCount; i++) {

									// Example: with GRPACCOUNTCOUNT 2, GRPACBASETYPE1 "2" and
									// GRPACBASETYPE2 "1", only GRPACNO1 and GRPACCURCODE1 are
									// added, giving [header, account 1] and ["0", currency 1].
									if (parseTagValueChecked(responseTxt,
											"GRPACBASETYPE" + i).equalsIgnoreCase("2")
											|| parseTagValueChecked(responseTxt,
													"GRPACBASETYPE" + i)
													.equalsIgnoreCase("3")
											|| parseTagValueChecked(responseTxt,
													"GRPACBASETYPE" + i)
													.equalsIgnoreCase("4")) {
										accountNumbers.add(
												parseTagValueChecked(responseTxt,
														"GRPACNO" + i));
										accountCurrencies.add(
												parseTagValueChecked(responseTxt,
														"GRPACCURCODE" + i));
									}

								}

							}
						}

					}
				};

				requestProgressDialog.show();

				new Thread() {
					public void run() {
						try {

							String password = xorEncodeBase64(passwordField
									.getText().toString().trim());
							if (password.length() > 0) {
								password.replace("\n", "[VBLF]").replace("+",
										"[PLUS]");
							}

							// The raw password is passed because buildNetBankLoginRequest encodes
							// it; the user id comes from the locked confirm field.
							responseText = sendRequest(
									MPassbookRegistration.this,
									"login.asmx",
									"ValidateNetBankUser",
									buildNetBankLoginRequest(
											userIdConfirmField.getText()
													.toString().trim(),
											passwordField.getText().toString()),
									"1");

							if (lastMessage.length() > 0) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
						}
					};// run()
				}.start();

			}
		});

		pinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each PIN must be exactly 4 characters; for example "1234" and "1243" pass the
				// length checks but fail the equality check.
				if (pinField.getText().length() != 4) {
					pinField.setError("Please Enter Proper APP Pin");
					return;
				} else if (confirmPinField.getText().length() != 4) {
					confirmPinField.setError("Please Enter Confirm APP Pin");
					return;
				} else {
					if (!pinField.getText().toString()
							.equals(confirmPinField.getText().toString())) {
						confirmPinField
								.setError("App Pin and Confirm App Pin Must be Same");
						return;
					}
				}
				requestProgressDialog.show();
				// The PIN and the completion flag are stored before the pause, so no server call
				// is needed for this step.
				PreferenceHelper.putString(getApplicationContext(), mPassbookPinKey, pinField
						.getText().toString());
				PreferenceHelper.putString(getApplicationContext(), registerCompleteKey, "true");

				// The progress dialog is a fixed 2500 ms pause before the success alert appears.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						requestProgressDialog.dismiss();
						alertBuilder3.setMessage("APP Pin is Mapped Successfully.");
						alertBuilder3.show();
					}
				}, 2500);

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the cancel confirmation and is consumed, so the activity is not closed
			// directly.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
