/*
 * Runs a three-step flow on one screen for setting a new local app PIN: validate the login ID with
 * the server, validate the password, then store a four-digit PIN in preferences. Each step is a
 * layout, and the code makes exactly one of the three visible as the user moves on. Server calls
 * run on plain background threads that write the reply into serverResponse and then message a
 * Handler; the Handler runs on the UI thread, checks the inherited lastMessage and either shows a
 * toast or moves to the next step. The ID step must run before the password step, because it fills
 * the read-only userAlphaCodeInput that the password request reads. Once the PIN is saved, the
 * message dialog's button calls logout, which ends the activity.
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



import resources.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import resources.StringIds;
import resources.ViewIds;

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





public class ForgetMPin extends BankActivity
{

	/**
	 * Shared between threads: each worker thread assigns it before sending its Handler message, so
	 * the Handler reads the reply of the call that just finished.
	 */
	private String serverResponse;
	/**
	 * Built once in onCreate and shown only after the PIN is saved; its positive button dismisses
	 * the dialog and then calls logout.
	 */
	private AlertDialog.Builder messageDialogBuilder;
	/**
	 * One layout per step (ID, password, PIN); each success handler shows the next one and hides
	 * the other two.
	 */
	private LinearLayout userIdLayout, passwordLayout, appPinLayout;
	/**
	 * userAlphaCodeInput is copied from userIdInput and disabled on every verify-user click, and
	 * the password request reads the login ID from it.
	 */
	private EditText userIdInput, userAlphaCodeInput, passwordInput, appPinInput, confirmAppPinInput;
	private ImageView successIcon, pinSuccessIcon, backButton;

	private Button verifyUserButton, verifyPasswordButton, setAppPinButton;

	/**
	 * Not cancelable, so it stays up until a Handler or posted Runnable dismisses it after the
	 * background work.
	 */
	private ProgressDialog loadingDialog;

	// Verify User Id Request

	private String buildValidateOnlyNetBankUserRequest(String userId)
	{
		// Builds the ID-only validation XML, with a fresh random UUID as UNIQUEREQNO on each call,
		// the trimmed ID, and the inherited requestFooter placed just before the closing tag.
		return "<VSTLREQUEST><REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userId.trim() + "</USERALPHACODE><VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>" + requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * The password goes through xorEncodeBase64 and is trimmed after encoding; userId is inserted
	 * as given, so the caller trims it.
	 */
	private String buildValidateNetBankUserRequest(String userId, String password)
	{
		return "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userId + "</USERALPHACODE><PASSWORD>" + xorEncodeBase64(password).trim() + "</PASSWORD><CARDNODIGITS></CARDNODIGITS>" + requestFooter + "</VSTLREQUEST>";
	}

	@Override
	public void logout()
	{
		progressDialog.show();

		// logout transaction

		final Handler v = new Handler()
		{
			@Override
			public void handleMessage (Message msg)
			{
				progressDialog.dismiss();
				finish();
			}
		};

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The same field value fills both USERIDLOG and USERALPHACODE; loginAuto may
					// have been updated by the password step from the server's LOGINAUTO tag.
					String logoutRequest = "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userIdInput.getText().toString() + "</USERIDLOG><USERALPHACODE>" + userIdInput.getText().toString() + "</USERALPHACODE><LOGINAUTO>" + loginAuto + "</LOGINAUTO><LOGOUTTYPE>99</LOGOUTTYPE>" + requestFooter + "</VSTLREQUEST>";
					// The SHA-512 digest is computed over the complete request first, so the
					// checksum covers everything appended by the builder, including requestFooter.
					logoutRequest = appendChecksum(logoutRequest, sha512Hash(logoutRequest));

					HttpEntity response = null;
					String responseString = "";
					HttpClient httpclient = createHttpClient();

					HttpParams httpParameters = httpclient.getParams();

					// 120000 ms, or two minutes, applies to both connecting and waiting for data.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
					HttpConnectionParams.setSoTimeout(httpParameters, 120000);

					HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/DoIBLogOut");
					List<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>();
					// The whole XML travels as one URL-encoded UTF-8 form field named strRequest.
					nvp.add(new BasicNameValuePair("strRequest", logoutRequest));
					httpPost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
					response = httpclient.execute(httpPost).getEntity();

					if (response != null)
					{
						// The reply is upper-cased first, so the prefix checks below also match a
						// lower-case "<!doctype".
						responseString = EntityUtils.toString(response).toUpperCase();
						if (!responseString.startsWith("<!DOCTYPE") && !responseString.startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							// indexOf must be greater than 0, so a reply starting with
							// "<VSTLRESPONSE" passes: the tag name sits at index 1, after the '<'.
							if (responseString.indexOf("VSTLRESPONSE") > 0)
							{
								if (parseTagValueChecked(responseString, "RESULTCODE").equals("0"))
								{
									v.sendEmptyMessage(0);
								}
								else
								{
									v.sendEmptyMessage(0);
								}
							}
							else
							{
								v.sendEmptyMessage(0);
							}
						}
						else
						{
							v.sendEmptyMessage(0);
						}
					}
					else
					{
						v.sendEmptyMessage(0);
					}
				}
				catch (ClientProtocolException e)
				{
					System.out.println(e.getMessage());
					v.sendEmptyMessage(0);
				}
				catch (IOException e)
				{
					v.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to cancel Registration Process?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).setNegativeButton("NO", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.forgetMPin);

		backButton = (ImageView) findViewById(ResourceIds.backButton);

		userIdLayout = (LinearLayout)findViewById(ResourceIds.userIdLayout);
		passwordLayout = (LinearLayout)findViewById(ResourceIds.passwordLayout);
		appPinLayout = (LinearLayout)findViewById(ResourceIds.appPinLayout);

		userIdInput = (EditText)findViewById(ResourceIds.userIdInput);
		userAlphaCodeInput = (EditText)findViewById(ResourceIds.userAlphaCodeInput);
		passwordInput = (EditText)findViewById(ResourceIds.passwordInput);
		appPinInput = (EditText)findViewById(ResourceIds.appPinInput);
		confirmAppPinInput = (EditText)findViewById(ResourceIds.confirmAppPinInput);

		successIcon = (ImageView)findViewById(ResourceIds.successIcon);
		pinSuccessIcon = (ImageView)findViewById(ResourceIds.pinSuccessIcon);

		verifyUserButton = (Button)findViewById(ResourceIds.verifyUserButton);
		verifyPasswordButton = (Button)findViewById(ResourceIds.verifyPasswordButton);
		setAppPinButton = (Button)findViewById(ResourceIds.setAppPinButton);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(StringIds.progressMessage));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);

		messageDialogBuilder = new AlertDialog.Builder(this);
		this.messageDialogBuilder.setTitle(StringIds.dialogTitle);
		// This logout call is the path that ends the screen after a successful PIN mapping.
		this.messageDialogBuilder.setPositiveButton(StringIds.dialogPositiveText, new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				logout();
			}
		});

		verifyUserButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

				// The check is an exact empty test, so an ID of only spaces passes; the request
				// builder trims it later. A non-empty ID that matches the stored passbook login ID
				// goes straight to the server; any other ID first gets a registration confirmation
				// dialog.
				if(userIdInput.getText().toString().equals(""))
				{
					userIdInput.setError(getResources().getString(StringIds.userIdRequired));
				}
				else
				{
					// Login Id Present in Preferences

					if(PreferenceHelper.getString(getApplicationContext(), passbookLoginIdKey, "").equals(userIdInput.getText().toString()) == true)
					{
						// Handler for doing work if Login id is present in srefernces

						final Handler handler = new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								loadingDialog.dismiss();
								// A non-empty lastMessage counts as failure, and RESULTDESC from
								// the reply is shown. Otherwise the login ID, the server's USERID
								// and WORKINGDATE are stored, and the password step is shown.
								if(lastMessage.length() > 0)
								{
									Toast.makeText(getApplicationContext(), parseTagValueChecked(serverResponse, "RESULTDESC"), Toast.LENGTH_LONG).show();
								}
								else
								{
									// Save Login Id, User Id, Working Date
									PreferenceHelper.putString(getApplicationContext(), passbookLoginIdKey, userIdInput.getText().toString());
									PreferenceHelper.putString(getApplicationContext(), passbookUserIdKey, parseTagValueChecked(serverResponse, "USERID"));
									PreferenceHelper.putString(getApplicationContext(), passbookWorkingDateKey, parseTagValueChecked(serverResponse, "WORKINGDATE"));

									// Set Layout Code

									successIcon.setImageDrawable(getResources().getDrawable(ViewIds.verifiedIcon));
									userIdLayout.setVisibility(View.GONE);
									passwordLayout.setVisibility(View.VISIBLE);
									appPinLayout.setVisibility(View.GONE);
								}
							}
						};

						// Calling Webserice If Login Id Is Availaible in Preferences

						loadingDialog.show();
						// serverResponse is assigned before the message is sent. The Handler
						// decides success or failure from lastMessage, not from which branch sent
						// the message.
						new Thread()
						{
							@Override
							public void run()
							{
								serverResponse = sendRequest(ForgetMPin.this , "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyNetBankUserRequest(userIdInput.getText().toString()), "1");
								if (lastMessage.length() > 0)
								{
									handler.sendEmptyMessage(0);
								}
								else
								{
									handler.sendEmptyMessage(0);
								}
							}
						}.start();
					}

					else
					{
						// Login Id not present in Preferences
						// dialog shown to confirm registration

						AlertDialog.Builder builder = new AlertDialog.Builder(ForgetMPin.this);
						// For an unknown ID the user must answer YES before the same validation
						// request is sent.
						builder.setTitle("Registration");
						builder.setMessage(getResources().getString(StringIds.registrationConfirmMessage)).setPositiveButton("YES", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// New Login Id Handler

								final Handler v = new Handler()
								{
									@Override
									public void handleMessage(Message msg)
									{
										loadingDialog.dismiss();
										if(lastMessage.length() > 0)
										{
											Toast.makeText(getApplicationContext(), parseTagValueChecked(serverResponse, "RESULTDESC"), Toast.LENGTH_LONG).show();
										}
										else
										{
											// Save Login Id, User Type
											PreferenceHelper.putString(getApplicationContext(), passbookLoginIdKey, userIdInput.getText().toString());
											// On success this path stores the login ID and
											// USRTYPE, not USERID or WORKINGDATE as the known-ID
											// path does.
											PreferenceHelper.putString(getApplicationContext(), passbookUserTypeKey, parseTagValueChecked(serverResponse, "USRTYPE"));

											// Set Layout Code
											successIcon.setImageDrawable(getResources().getDrawable(ViewIds.verifiedIcon));
											userIdLayout.setVisibility(View.GONE);
											passwordLayout.setVisibility(View.VISIBLE);
											appPinLayout.setVisibility(View.GONE);
										}
									}
								};

								// Web Service call

								loadingDialog.show();
								new Thread()
								{
									@Override
									public void run()
									{
										serverResponse = sendRequest(ForgetMPin.this , "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyNetBankUserRequest(userIdInput.getText().toString()), "1");

										if (lastMessage.length() > 0)
										{
											v.sendEmptyMessage(0);
										}
										else
										{
											v.sendEmptyMessage(0);
										}
									}
								}.start();
							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});

						builder.show();
					}

				}
				// Runs synchronously on every click, before any server reply and even when the ID
				// was empty, so the password step's field mirrors whatever was typed last.
				userAlphaCodeInput.setText(userIdInput.getText().toString());
				userAlphaCodeInput.setEnabled(false);

			}
		});

		verifyPasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

				if(passwordInput.getText().toString().equals(""))
				{
					passwordInput.setError(getResources().getString(StringIds.passwordRequired));
				}
				else
				{
					final Handler v1 = new Handler()
					{
						@Override
						public void handleMessage (Message msg)
						{
							loadingDialog.dismiss();
							// An empty lastMessage means the password was accepted: switch to the
							// PIN step and rebuild the account lists from the reply.
							if(lastMessage.equals(""))
							{
								pinSuccessIcon.setImageDrawable(getResources().getDrawable(ViewIds.verifiedIcon));
								userIdLayout.setVisibility(View.GONE);
								passwordLayout.setVisibility(View.GONE);
								appPinLayout.setVisibility(View.VISIBLE);

								// The two lists are kept parallel: index 0 holds a header and the
								// placeholder currency "0", and each account found adds one entry
								// to each list at the same index.
								accountNumberList.clear();
								accountNumberList.add(0, getResources().getString(StringIds.accountListHeader));
								accountCurrencyList.clear();
								accountCurrencyList.add(0, "0");

								// The full reply is stored here and read back below as
								// passbookReply for the account scan.
								PreferenceHelper.putString(getApplicationContext(), passbookRegiReplyKey, serverResponse);
								PreferenceHelper.putString(getApplicationContext(), passbookWorkingDateKey, parseTagValueChecked(serverResponse, "WORKINGDATE"));

								// LOGINAUTO is updated only when the reply contains it; otherwise
								// the current loginAuto value, which logout sends, is kept.
								if (containsTag(serverResponse, "LOGINAUTO") == true)
								{
									loginAuto = parseTagValueChecked(serverResponse, "LOGINAUTO");
									PreferenceHelper.putString(ForgetMPin.this, "LOGINAUTO", parseTagValueChecked(serverResponse, "LOGINAUTO"));
								}

								PreferenceHelper.putString(getApplicationContext(), passbookUserIdKey, parseTagValueChecked(serverResponse, "USERID"));

								String passbookReply = PreferenceHelper.getString(getApplicationContext(), passbookRegiReplyKey, "");
								int count = 0;

								try
								{
									// A missing or non-numeric GRPACCOUNTCOUNT throws here, and
									// the exception is swallowed, so count stays 0 and only the
									// header entries remain.
									count = Integer.parseInt(parseTagValueChecked(passbookReply, "GRPACCOUNTCOUNT"));
								}
								catch (Exception e)
								{
								}

								if(count != 0)
								{
									// Tags are numbered from 1. With count = 3 the loop reads
									// GRPACBASETYPE1 through GRPACBASETYPE3 and keeps only
									// accounts whose type is 2, 3 or 4, adding the number and
									// currency together.
									for (int i = 1; i<=count; i++)
									{
										if(
												(parseTagValueChecked(passbookReply, "GRPACBASETYPE" + i).equalsIgnoreCase("2")) || parseTagValueChecked(passbookReply, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(passbookReply, "GRPACBASETYPE" + i).equalsIgnoreCase("4")
										)
										{
											accountNumberList.add(parseTagValueChecked(passbookReply, "GRPACNO" + i) );
											accountCurrencyList.add(parseTagValueChecked(passbookReply, "GRPACCURCODE" + i) );

										}
									}
								}
							}
							else
							{
								Toast.makeText(getApplicationContext(), parseTagValueChecked(serverResponse, "RESULTDESC"), Toast.LENGTH_LONG).show();
							}
						}
					};

					// Calling Web service

					loadingDialog.show();
					new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								String encodedPassword = xorEncodeBase64(passwordInput.getText().toString().trim());
								if (encodedPassword.length() > 0) encodedPassword.replace("\n", "[VBLF]").replace("+", "[PLUS]");
								// The ID is trimmed here before it goes into the request; the
								// builder encodes the raw field text of the password itself.
								serverResponse = sendRequest(ForgetMPin.this , "login.asmx", "ValidateNetBankUser", buildValidateNetBankUserRequest(userAlphaCodeInput.getText().toString().trim(), passwordInput.getText().toString()), "1");

								if (lastMessage.length() > 0)
								{
									v1.sendEmptyMessage(0);
								}
								else
								{
									v1.sendEmptyMessage(0);
								}
							}
							catch (Exception ex)
							{
								// On any exception, only the loading dialog is dismissed, posted
								// to the Handler's UI thread; no message is sent, so no toast
								// appears and the step does not change.
								v1.post(new Runnable()
								{
									@Override
									public void run()
									{
										loadingDialog.dismiss();
									}
								});
							}
						}
					}.start();
				}
			}
		});

		setAppPinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the length is checked: both fields must be exactly four characters and
				// equal, and the first failing check sets its error and stops.
				if(appPinInput.getText().length() != 4)
				{
					appPinInput.setError("Please Enter Proper APP Pin");
				}
				else if(confirmAppPinInput.getText().length() != 4)
				{
					confirmAppPinInput.setError("Please Enter Confirm APP Pin");
				}
				else if(appPinInput.getText().toString().equals(confirmAppPinInput.getText().toString()) != true)
				{
					confirmAppPinInput.setError("App Pin and Confirm App Pin Must be Same");
				}
				else
				{
					loadingDialog.show();
					// The PIN and the completion flag are saved only locally; no server call is
					// made for this step.
					PreferenceHelper.putString(getApplicationContext(), mPassbookPinKey, appPinInput.getText().toString());
					PreferenceHelper.putString(getApplicationContext(), registerCompleteKey, "true");

					Handler postHandler = new Handler();
					// After a fixed 2500 ms delay the success dialog appears; its button logs out
					// and finishes the screen.
					postHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							loadingDialog.dismiss();
							messageDialogBuilder.setMessage("APP Pin is Mapped Successfully.");
							messageDialogBuilder.show();
						}
					}, 2500L);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Routes the hardware back key to the same confirmation dialog and returns true, so the
		// default back handling does not also run.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
