/*
 * Runs a three-step quick-access registration screen: a user id is checked with the server, then
 * the password, then a four-digit app PIN is chosen and stored on the device. Only one of the
 * three layouts is visible at a time. Each server step shows waitDialog, sends a request on a
 * background thread, stores the reply in responseXml and signals a Handler on the main thread,
 * which dismisses the dialog and either toasts RESULTDESC or reveals the next layout. The PIN step
 * makes no request: it saves the PIN, password and user id in preferences and shows a success
 * dialog whose OK button calls logout, which finishes the activity once the logout call ends.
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

import resources.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 	1.	Allows user to Register App Pin for Quick Access.
 * 		i.	User fill Application User Name in this step and Verified that user already Mapped with Device Id.
 * 		ii.	Password is mandatory as fill by the user in this step to verify with BANK Side and Activate APP Pin for quick access.
 * 		iii.User must Provide 4 digit security pin for authenticated user.
 */

public class QuickAccessPinRegistration extends BankActivity {

	/**
	 * Shared success dialog for the PIN step; its OK button chains into logout, so the activity
	 * closes after the user acknowledges.
	 */
	private AlertDialog.Builder successDialogBuilder;
	/**
	 * Non-cancelable spinner shown during each server step and during the PIN delay; every path
	 * that shows it has a matching dismiss in a handler or runnable.
	 */
	private ProgressDialog waitDialog;
	/**
	 * UID is the step-one user id, passwordUID is its locked copy shown in the password step, PW
	 * is the password, and PIN and RPIN must match as four-character entries.
	 */
	private EditText UID, PW, passwordUID, PIN, RPIN;
	private Button loginBtn, submit1, submit2;
	private LinearLayout userIdLayout, passwordLayout, pinLayout;
	private ImageView login, passwordCheckImageView, quickBack;
	
	/**
	 * Reply of the most recent server call, written on a background thread before its Handler is
	 * signalled and read inside that Handler.
	 */
	private String responseXml;

	/**
	 * Wires the three steps. The dialogs are built after the listeners are attached, but clicks
	 * only arrive after this method returns, so waitDialog and successDialogBuilder exist by then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.quickAccessPinRegistration);
		// Alert reused by the user-id step when the entered id differs from the one stored for
		// this device; its only button just dismisses it.
		final AlertDialog.Builder adb2 = new AlertDialog.Builder(this);
		adb2.setTitle(ResourceIds2.alertTitle);
		adb2.setNeutralButton(ResourceIds2.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
		quickBack = (ImageView) findViewById(ResourceIds.backButton);
		this.userIdLayout = ((LinearLayout) findViewById(ResourceIds.userIdLayout));
		this.passwordLayout = ((LinearLayout) findViewById(ResourceIds.passwordLayout));
		this.pinLayout = ((LinearLayout) findViewById(ResourceIds.pinLayout));
		this.UID = ((EditText) findViewById(ResourceIds.userIdInput));
		this.passwordUID = ((EditText) findViewById(ResourceIds.passwordUserIdInput));
		this.PW = ((EditText) findViewById(ResourceIds.passwordInput));
		this.PIN = ((EditText) findViewById(ResourceIds.pinInput));
		this.RPIN = ((EditText) findViewById(ResourceIds.confirmPinInput));
		login = (ImageView) findViewById(ResourceIds.userIdStatusIcon);
		passwordCheckImageView = (ImageView) findViewById(ResourceIds.passwordStatusIcon);
		this.loginBtn = ((Button) findViewById(ResourceIds.loginButton));
		this.submit1 = ((Button) findViewById(ResourceIds.passwordSubmitButton));
		this.submit2 = ((Button) findViewById(ResourceIds.pinSubmitButton));
		
		quickBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Password step: validates the user id together with the password and, on success, loads
		// the selectable account list and shows the PIN layout.
		submit1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// An empty password sets a field error and sends nothing.
				if (QuickAccessPinRegistration.this.PW.getText().toString().equals("")) {
					QuickAccessPinRegistration.this.PW.setError(QuickAccessPinRegistration.this.getResources().getString(ResourceIds2.enterPassword));
					return;
				}

				// Created inside the click listener on the main thread, so handleMessage runs
				// there and can update views.
				final Handler handlerValidateNetBankUser = new Handler() {

					public void handleMessage(Message msg) {
						QuickAccessPinRegistration.this.waitDialog.dismiss();
						// A non-empty lastMessage marks a failed call, and the server's RESULTDESC
						// text is shown instead of advancing.
						if (!BankActivity.lastMessage.equals("")) {
							Toast.makeText(QuickAccessPinRegistration.this.getApplicationContext(),
									BankActivity.parseTagValueChecked(QuickAccessPinRegistration.this.responseXml, "RESULTDESC"),
									Toast.LENGTH_LONG).show();
						} else {
							QuickAccessPinRegistration.this.passwordCheckImageView.setImageDrawable(QuickAccessPinRegistration.this.getResources().getDrawable(ViewIds.stepDone));
							
							QuickAccessPinRegistration.this.userIdLayout.setVisibility(View.GONE);
							QuickAccessPinRegistration.this.passwordLayout.setVisibility(View.GONE);
							QuickAccessPinRegistration.this.pinLayout.setVisibility(View.VISIBLE);
							
							// Both lists are rebuilt from scratch. Index 0 holds a placeholder
							// ("select account" and currency "0"), so the two lists stay aligned
							// by index.
							BankActivity.accountNumberList.clear();
							BankActivity.accountNumberList.add(0, QuickAccessPinRegistration.this.getResources().getString(ResourceIds2.selectAccount));

							BankActivity.accountCurrencyList.clear();
							BankActivity.accountCurrencyList.add(0, "0");

							// LOGINAUTO is kept both in the static field and in preferences, and
							// only when the reply contains the tag.
							if (BankActivity.containsTag(QuickAccessPinRegistration.this.responseXml, "LOGINAUTO")) {
								BankActivity.loginAuto = BankActivity.parseTagValueChecked(QuickAccessPinRegistration.this.responseXml, "LOGINAUTO");
								PreferenceHelper.putString(QuickAccessPinRegistration.this, "LOGINAUTO", BankActivity.parseTagValueChecked(QuickAccessPinRegistration.this.responseXml, "LOGINAUTO"));
							}
							// Reads the account group reply saved earlier under
							// passbookRegiReplyKey; if none is stored the empty default yields no
							// accounts.
							String responseXml2 = PreferenceHelper.getString(QuickAccessPinRegistration.this.getApplicationContext(),BankActivity.passbookRegiReplyKey, ""); 
							int count = 0;
							// A missing or non-numeric GRPACCOUNTCOUNT leaves count at 0, so only
							// the placeholder entries remain.
							try {
								count = Integer.parseInt(BankActivity.parseTagValueChecked(responseXml2, "GRPACCOUNTCOUNT"));
							} catch (Exception e) {
							}
							if (count != 0) {
								// Tags are numbered from 1. For example, with count 3 and base
								// types 2, 1, 4, accounts 1 and 3 are added after the placeholder,
								// and account 2 is skipped.
								for (int i = 1; i <= count; i++) {
									if ((BankActivity.parseTagValueChecked(responseXml2, "GRPACBASETYPE" + i).equalsIgnoreCase("2"))
											|| (BankActivity.parseTagValueChecked(responseXml2, "GRPACBASETYPE" + i).equalsIgnoreCase("3"))
											|| (BankActivity.parseTagValueChecked(responseXml2, "GRPACBASETYPE" + i).equalsIgnoreCase("4"))) {
										BankActivity.accountNumberList.add(BankActivity.parseTagValueChecked(responseXml2, "GRPACNO" + i));
										BankActivity.accountCurrencyList.add(BankActivity.parseTagValueChecked(responseXml2, "GRPACCURCODE" + i));
									} 
								}
							}							
						}
					}
				};

				// Shown before the thread starts; because it cannot be cancelled, the user cannot
				// start a second request until the handler dismisses it.
				QuickAccessPinRegistration.this.waitDialog.show();

				new Thread() {
					public void run() {
						try {
							String PWD = "";

							// The escaped value is not sent; the request builder encodes the password itself
							PWD = BankActivity.xorEncodeBase64(QuickAccessPinRegistration.this.PW.getText().toString().trim());
							if (PWD.length() > 0) {
								PWD = PWD.replace("\n", "[VBLF]");

								PWD = PWD.replace("+", "[PLUS]");
							}
							// The user id comes from passwordUID, which the user-id step filled
							// and disabled, so this step checks the same id already validated.
							QuickAccessPinRegistration.this.responseXml = sendRequest(QuickAccessPinRegistration.this, "login.asmx", "ValidateNetBankUser",
									QuickAccessPinRegistration.this.buildValidateNetBankUserXml(
											QuickAccessPinRegistration.this.passwordUID.getText().toString().trim(), QuickAccessPinRegistration.this.PW.getText().toString()),"1");
							if (BankActivity.lastMessage.length() > 0) {
								handlerValidateNetBankUser.sendEmptyMessage(0);
								return;
							}
							handlerValidateNetBankUser.sendEmptyMessage(0);
						} catch (Exception localException) {
						}
					}
				}.start();
			}
		});



		submit2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: the PIN length, then the
				// confirm length, then equality. Only the failing field gets the error.
				if (QuickAccessPinRegistration.this.PIN.getText().length() != 4) {
					QuickAccessPinRegistration.this.PIN.setError("Please Enter Proper APP Pin");
					return;
				} else if (QuickAccessPinRegistration.this.RPIN.getText().length() != 4) {
					QuickAccessPinRegistration.this.RPIN.setError("Please Enter Confirm APP Pin");
					return;
				} else if (!QuickAccessPinRegistration.this.PIN.getText().toString().equals(QuickAccessPinRegistration.this.RPIN.getText().toString())) {
					QuickAccessPinRegistration.this.RPIN.setError("App Pin and Confirm App Pin Must be Same");
					return;
				}
				QuickAccessPinRegistration.this.waitDialog.show();
				// These four preferences are written immediately. The delayed runnable below only
				// handles the UI.
				PreferenceHelper.putString(QuickAccessPinRegistration.this.getApplicationContext(),BankActivity.accessPinKey, QuickAccessPinRegistration.this.PIN.getText().toString());
				PreferenceHelper.putString(QuickAccessPinRegistration.this.getApplicationContext(),BankActivity.registerCompleteQuickKey, "true");
				PreferenceHelper.putString(QuickAccessPinRegistration.this.getApplicationContext(),BankActivity.accessPasswordKey, QuickAccessPinRegistration.this.PW.getText().toString());
				PreferenceHelper.putString(QuickAccessPinRegistration.this.getApplicationContext(),BankActivity.accessUserNameKey, QuickAccessPinRegistration.this.UID.getText().toString());

				// Keeps the spinner up for 2500 ms before showing the success message.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						QuickAccessPinRegistration.this.waitDialog.dismiss();
						QuickAccessPinRegistration.this.successDialogBuilder.setMessage("APP Pin is Mapped Successfully.");
						QuickAccessPinRegistration.this.successDialogBuilder.show();
					}
				}, 2500L);
			}
		});

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(false);

		successDialogBuilder = new AlertDialog.Builder(this);
		successDialogBuilder.setTitle(ResourceIds2.successTitle);
		// Dismisses the dialog and then logs out, which ends this activity.
		successDialogBuilder.setPositiveButton(ResourceIds2.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				logout();
			}
		});
		
		
		// User-id step: checks that the id is allowed on this device, asks the server about the
		// user, and moves to the password layout on success.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (UID.getText().toString().equals("")) {
					UID.setError(getResources().getString(ResourceIds2.enterUserId));
					return;
				}
				// The device check applies only when the SMSCHECK preference is "1"; the stored
				// user id is compared ignoring case.
				if (!(PreferenceHelper.getString(getApplicationContext(),BankActivity.userIdKey, "")).equalsIgnoreCase(UID.getText().toString()) && PreferenceHelper.getString(getApplicationContext(),"SMSCHECK", "").equals("1")) {
					adb2.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
					adb2.show();
					return;
				}
				final Handler handler = new Handler() {

					public void handleMessage(Message msg) {
						waitDialog.dismiss();
						if (BankActivity.lastMessage.length() > 0) {
							Toast.makeText(getApplicationContext(),
									BankActivity.parseTagValueChecked(responseXml, "RESULTDESC"),
									Toast.LENGTH_LONG).show();
						} else {

							// On success it saves the login id, user type, customer id and the
							// whole reply for later screens, then marks the step done and shows
							// the password layout.
							PreferenceHelper.putString(getApplicationContext(), BankActivity.passbookLoginIdKey, UID.getText().toString());
							PreferenceHelper.putString(getApplicationContext(), BankActivity.passbookUserTypeKey, BankActivity.parseTagValueChecked(responseXml, "USRTYPE"));
							PreferenceHelper.putString(getApplicationContext(), BankActivity.passbookCustIdKey, BankActivity.parseTagValueChecked(responseXml, "CUSTID"));
							PreferenceHelper.putString(getApplicationContext(),BankActivity.quickResponsePreloginKey, responseXml);
							
							login.setImageDrawable(getResources().getDrawable(ViewIds.stepDone));
							userIdLayout.setVisibility(View.GONE);
							passwordLayout.setVisibility(View.VISIBLE);
							pinLayout.setVisibility(View.GONE);
						}
					}
				};

				waitDialog.show();

				new Thread() {
					public void run() {
						// Runs off the main thread; the result reaches the UI only through the
						// handler message.
						responseXml = sendRequest(QuickAccessPinRegistration.this, "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyNetBankUserXml(UID.getText().toString()),"1");

						if (BankActivity.lastMessage.length() > 0) {
							handler.sendEmptyMessage(0);
							return;
						}
						// The passbook user id is saved only when lastMessage is empty, before the
						// handler is told.
						PreferenceHelper.putString(getApplicationContext(), BankActivity.passbookUserIdKey, UID.getText().toString());
						handler.sendEmptyMessage(0);
					}
				}.start();
				// Runs right after the thread starts, without waiting for the reply, so the
				// password step already shows the entered id locked.
				QuickAccessPinRegistration.this.passwordUID.setText(QuickAccessPinRegistration.this.UID.getText().toString());
				QuickAccessPinRegistration.this.passwordUID.setEnabled(false);
			}
		});
	
	}

	// Builds the VALIDATENETBANKUSER request XML
	private String buildValidateNetBankUserXml(String encodeXml, String pwd) {
		// The first argument is the user id placed in USERALPHACODE. The password is encoded with
		// xorEncodeBase64 and trimmed here, and a fresh UUID gives each request its own
		// UNIQUEREQNO.
		String XML_REQ = "";
		String uniRandom = UUID.randomUUID().toString();
		StringBuilder sb = new StringBuilder("");

		XML_REQ = sb.append("<VSTLREQUEST>").append("<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>")
				.append("<UNIQUEREQNO>").append(uniRandom).append("</UNIQUEREQNO>").append("<PROGID>-1</PROGID>")
				.append("<CHANNEL>MB</CHANNEL>").append("<SUBCHANNEL>MB</SUBCHANNEL>")
				.append("<APPSERVLOG>APP1</APPSERVLOG>").append("<USERALPHACODE>").append(encodeXml)
				.append("</USERALPHACODE>").append("<PASSWORD>").append(BankActivity.xorEncodeBase64(pwd).trim())
				.append("</PASSWORD>").append("<CARDNODIGITS></CARDNODIGITS>").append(BankActivity.requestFooter).append("</VSTLREQUEST>").toString();

		return XML_REQ;
	}
	
	// Builds the VALIDATEONLYNETBANKUSER request XML
	private String buildValidateOnlyNetBankUserXml(String encodeXml) {
		// Same envelope as the password request, but it carries only the trimmed user id and asks
		// for the verified image with VERIFIEDIMGREQ set to 1.
		String XML_REQ = "";
		String uniRandom = UUID.randomUUID().toString();
		StringBuilder sb = new StringBuilder("");

		XML_REQ = sb.append("<VSTLREQUEST>").append("<REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>")
				.append("<UNIQUEREQNO>").append(uniRandom).append("</UNIQUEREQNO>").append("<PROGID>-1</PROGID>")
				.append("<CHANNEL>MB</CHANNEL>").append("<SUBCHANNEL>MB</SUBCHANNEL>")
				.append("<APPSERVLOG>APP1</APPSERVLOG>").append("<USERALPHACODE>").append(encodeXml.trim())
				.append("</USERALPHACODE>").append("<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>").append(BankActivity.requestFooter).append("</VSTLREQUEST>").toString();

		return XML_REQ;
	}	

	@Override
	public void onBackPressed() {

		// Asks before leaving. YES finishes the activity, and NO only closes the dialog, so the
		// entered steps stay as they are.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to cancel Registration Process?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// log out Mechanism.
	@Override
	public void logout() {
		// Shows progressDialog and posts a logout request on a background thread. Every branch
		// below signals the handler, which dismisses the dialog and finishes the activity, so the
		// screen closes whether logout succeeds or not.
		progressDialog.show();

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				QuickAccessPinRegistration.this.progressDialog.dismiss();
				QuickAccessPinRegistration.this.finish();
			}
		};

		new Thread() {
			public void run() {
				try {
					String uuid = UUID.randomUUID().toString();
					// The user id fills both USERIDLOG and USERALPHACODE, and the current static
					// loginAuto value is included.
					String strReq = "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE><UNIQUEREQNO>" + uuid + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
							+ QuickAccessPinRegistration.this.UID.getText().toString()
							+ "</USERIDLOG><USERALPHACODE>"
							+ QuickAccessPinRegistration.this.UID.getText().toString()
							+ "</USERALPHACODE><LOGINAUTO>" + BankActivity.loginAuto + "</LOGINAUTO>"
							+ "<LOGOUTTYPE>99</LOGOUTTYPE>" + BankActivity.requestFooter + "</VSTLREQUEST>";
					// A SHA-512 checksum of the request text is appended to the request before it
					// is sent.
					String checkSum = BankActivity.sha512Hash(strReq);
					strReq = BankActivity.appendChecksum(strReq, checkSum);
					String result = "";
					HttpClient client = BankActivity.createHttpClient();

					HttpParams params = client.getParams();
					// Both the connect and the read timeout are 120000 ms, or two minutes each.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/DoIBLogOut");
					// The XML is sent as the form field strRequest, URL-encoded as UTF-8.
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", strReq));

					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity entity = client.execute(request).getEntity();
					if (entity != null) {
						// The body is upper-cased first, so the DOCTYPE and HTML error-page
						// prefixes match in any letter case.
						result = EntityUtils.toString(entity).toUpperCase();
						if ((result.startsWith("<!DOCTYPE"))
								|| (result.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// A reply starting with "<VSTLRESPONSE" gives index 1 and passes. The
					// RESULTCODE value is read, but both outcomes send the same message.
					if (result.indexOf("VSTLRESPONSE") > 0) {
						String respCode = BankActivity.parseTagValueChecked(result, "RESULTCODE");
						if (respCode.equals("0")) {
							handler.sendEmptyMessage(0);
						} else
							handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(0);
					}
				}catch(ClientProtocolException cpe) {
					System.out.println(cpe.getMessage());
					handler.sendEmptyMessage(0);
				}catch(IOException ex) {
					handler.sendEmptyMessage(0);
					ex.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the back key through onBackPressed so the confirmation dialog appears, and returns
	 * true to consume the event. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
