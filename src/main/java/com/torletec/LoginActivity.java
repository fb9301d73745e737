/*
 * Drives the sign-in screen, which offers a user-id login and a four-digit quick-access pin login
 * on two tabs, plus links to registration, recovery, branch and passbook screens. The user-id path
 * posts a validate-only request, copies user details from the reply into inherited fields and
 * hands over to the login activity. The pin path checks the pin against the stored one, then
 * chains three posts: a validate-only request for the stored user name, a full validation with the
 * stored password, and a menu-rights fetch. Each post runs on a worker thread and reports back
 * through a Handler made on the UI thread. All of them share requestXml, responseText and
 * errorMessage, which each flow overwrites in turn.
 */
package com.torletec;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import app.resources.PreferenceHelper;

/**
 * Holds the screen's views and the request and reply text of the latest network call; the user,
 * account and session fields that the methods below fill (userId, userAlphaCode, menuRights, the
 * account lists and more) are inherited, not declared here.
 */
public class LoginActivity extends BankActivity {

	private ImageView branchLocatorIcon;
	private ImageView branchLocatorListIcon;
	private EditText userIdField;
	/**
	 * Request XML of the latest call, first built plain and then replaced by its checksum-appended
	 * form; each of the three request flows overwrites it.
	 */
	private String requestXml = "";
	/**
	 * Digest of the plain requestXml from sha512Hash, computed before appendChecksum adds it to
	 * the request.
	 */
	private String requestChecksum = "";
	/**
	 * Whole reply body upper-cased, so every tag lookup uses upper-case names and values come back
	 * upper-case; Handlers read it after the worker that set it posts a message.
	 */
	String responseText = null;
	/**
	 * Reply body in its original case, kept only by the two validate-only flows so VERIFIEDIMG can
	 * be read without upper-casing.
	 */
	String rawResponse = null;
	/**
	 * Text shown on failure; three of the workers reset it to empty before sending, so a
	 * successful user-id validation leaves the message view blank.
	 */
	String errorMessage = null;
	/**
	 * Non-cancelable spinner shown for every server call and dismissed first thing in each
	 * Handler.
	 */
	ProgressDialog loadingDialog;

	/**
	 * One builder reused for pin and server errors; its message is overwritten before each show,
	 * so setMessage must come first or the previous text reappears.
	 */
	private AlertDialog.Builder alertBuilder;
	private EditText pinDigitOne;
	private EditText pinDigitTwo;
	private EditText pinDigitThree;
	private EditText pinDigitFour;
	private Button passwordLoginButton;
	private Button quickPinLoginButton;
	private TextView forgotQuickAccessLink;
	private TextView quickAccessRegisterLink;
	private ImageView mPassbookIcon;
	/**
	 * Shown only for the fixed 2.5 second pause after a correct pin.
	 */
	private ProgressDialog quickPinProgressDialog;

	private TextView passwordTab;
	private TextView pinTab;

	private View passwordTabIndicator;
	private View pinTabIndicator;

	private LinearLayout passwordLayout;
	private LinearLayout pinLayout;

	private String appVersionName;

	/**
	 * Builds the full-screen layout, looks up views and wires each control; no network work starts
	 * here, only from the two login buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, otherwise the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loginactivity);

		// Not cancelable, so the back key cannot cut the pause short.
		quickPinProgressDialog = new ProgressDialog(LoginActivity.this);
		quickPinProgressDialog.setMessage(getResources().getString(R.string.loading_message));
		quickPinProgressDialog.setIndeterminate(true);
		quickPinProgressDialog.setCancelable(false);

		branchLocatorIcon = (ImageView) findViewById(R.id.branchLocatorIcon);
		branchLocatorListIcon = (ImageView) findViewById(R.id.branchLocatorListIcon);
		userIdField = (EditText) this.findViewById(R.id.userIdField);
		quickAccessRegisterLink = (TextView) findViewById(R.id.quickAccessRegisterLink);
		forgotQuickAccessLink = (TextView) findViewById(R.id.forgotQuickAccessLink);
		pinDigitOne = (EditText) findViewById(R.id.pinDigitOne);
		pinDigitTwo = (EditText) findViewById(R.id.pinDigitTwo);
		pinDigitThree = (EditText) findViewById(R.id.pinDigitThree);
		pinDigitFour = (EditText) findViewById(R.id.pinDigitFour);
		mPassbookIcon = (ImageView) findViewById(R.id.passbookIcon);
		quickPinLoginButton = (Button) findViewById(R.id.quickPinLoginButton);

		alertBuilder = new AlertDialog.Builder(LoginActivity.this);
		alertBuilder.setTitle(R.string.alert_title);
		// Default text only; later handlers replace it before showing.
		alertBuilder.setMessage("Invalid Pin!");
		alertBuilder.setPositiveButton(R.string.okButton,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});


		quickAccessRegisterLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, QuickAccessPinRegistration.class);
				startActivity(intent);
			}
		});
		branchLocatorIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, branchlocator.class);
				// Both locator icons open the same screen and differ only in this extra, "1" for
				// the map icon and "0" for the list icon.
				intent.putExtra("com.vstl.mwbanken.branchLoc", "1");
				startActivity(intent);
			}
		});
		branchLocatorListIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, branchlocator.class);
				intent.putExtra("com.vstl.mwbanken.branchLoc", "0");
				startActivity(intent);
			}
		});
		forgotQuickAccessLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check whether the quick access pin registration has happened.
				boolean pinRegFlag = PreferenceHelper.getString(getApplicationContext(), registerCompleteQuickKey, "false").equals("true");
				// Registration is recorded as the string "true"; a missing key defaults to
				// "false", so an unregistered device gets the prompt instead of the recovery
				// screen.
				if(pinRegFlag){
					Intent intent = new Intent(LoginActivity.this, ForgotQuickAccess.class);
					startActivity(intent);

				}else{
					alertBuilder.setMessage("Please Register With Quick Access Pin");
					alertBuilder.show();
				}

			}
		});

		findViewById(R.id.forgotUserIdLink).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetUserID.class);
				startActivity(intent);
			}
		});

		mPassbookIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, mPassbook.class);
				startActivity(intent);

			}
		});

		// Each digit watcher moves focus forward once a digit is typed and back when a field is
		// emptied, so the four single-digit fields behave like one pin entry.
		pinDigitOne.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() != 0){
					// Focus moves 250 ms later; digit one is requested first and digit two last,
					// so focus ends on digit two.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitOne.requestFocus();
							pinDigitTwo.requestFocus();
						}
					},250);
					// Masks the typed digit; unlike the other three fields, this one is masked
					// only when non-empty.
					pinDigitOne.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pinDigitTwo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Focus goes to digit three at once, and again after the two 250 ms runnables,
				// which run in the order posted so the last requestFocus, on digit three, wins.
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitOne.requestFocus();
						}
					},250);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitTwo.requestFocus();
							pinDigitThree.requestFocus();
						}
					},250);
					pinDigitThree.requestFocus();
				}
				// Runs even when the field was just cleared, so the mask is set on every edit.
				pinDigitTwo.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing digit two, for example by backspace, sends focus back to digit one; the
				// later fields step back the same way.
				if(s.length() == 0){
					pinDigitOne.requestFocus();
				}
			}
		});
		pinDigitThree.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Three delayed runnables end with digit four focused, matching the immediate
				// requestFocus below.
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitOne.requestFocus();
						}
					},250);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitTwo.requestFocus();
						}
					},250);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitThree.requestFocus();
							pinDigitFour.requestFocus();
						}
					},250);
					pinDigitFour.requestFocus();
				}
				pinDigitThree.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					pinDigitTwo.requestFocus();
				}
			}
		});
		// The last field has nowhere to advance; its delayed runnables walk focus across all four
		// fields and leave it on digit four.
		pinDigitFour.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() != 0){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitOne.requestFocus();
						}
					},250);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitTwo.requestFocus();
						}
					},250);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitThree.requestFocus();
						}
					},250);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pinDigitFour.requestFocus();
						}
					},250);
				}
				pinDigitFour.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					pinDigitThree.requestFocus();
				}
			}
		});
		quickPinLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A pin login needs a registered pin; with no stored value the fields are cleared
				// and the user is told to register.
				String savedPack = PreferenceHelper.getString(getApplicationContext(),accessPinKey,"");
				if(savedPack.equalsIgnoreCase("")){
					alertBuilder.setMessage("Please Register for 4-Digits Pin");
					alertBuilder.show();
					pinDigitOne.setText("");
					pinDigitTwo.setText("");
					pinDigitThree.setText("");
					pinDigitFour.setText("");
					pinDigitOne.requestFocus();
				}
				else {
					// Validate pin fields
					String enteredPin;
					// Any empty digit rejects the attempt and resets all four fields, so a partial
					// pin is never compared.
					if (pinDigitOne.getText().toString().equals("")
							|| pinDigitTwo.getText().toString().equals("")
							|| pinDigitThree.getText().toString().equals("")
							|| pinDigitFour.getText().toString().equals("")) {
						pinDigitOne.setText("");
						pinDigitTwo.setText("");
						pinDigitThree.setText("");
						pinDigitFour.setText("");

						alertBuilder.setMessage("Invalid Pin!").show();
						pinDigitOne.requestFocus();
					} else {
						// Digits are joined in field order, so entries 1, 2, 3, 4 give "1234",
						// which must equal the stored string exactly.
						enteredPin = pinDigitOne.getText().toString()
								+ pinDigitTwo.getText().toString()
								+ pinDigitThree.getText().toString()
								+ pinDigitFour.getText().toString();
						String savedPin = PreferenceHelper.getString(getApplicationContext(), accessPinKey, "");
						// The check is local, against the value under accessPinKey; only a match
						// leads to a network call.
						if (savedPin.equals(enteredPin)) {
							quickPinProgressDialog.show();
							// After a fixed 2500 ms pause the spinner closes and the quick-access
							// chain starts; the runnable runs on the UI thread, so the Handlers
							// created inside validateQuickAccessLogin bind to the main looper.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									quickPinProgressDialog.dismiss();
									try {
										// Marks this session as started from the pin login; the
										// user-id path sets the same key to "false".
										PreferenceHelper.putString(getApplicationContext(), fromLoginQuickKey, "true");
										// Any exception from the chain's start is only printed,
										// leaving the screen as it was.
										validateQuickAccessLogin();

									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}, 2500);
						} else {
							pinDigitOne.setText("");
							pinDigitTwo.setText("");
							pinDigitThree.setText("");
							pinDigitFour.setText("");
							pinDigitOne.requestFocus();
							alertBuilder.setMessage("Invalid Pin!").show();
						}
					}
				}
			}
		});
		try {
			// Version name is read once; if the package lookup fails the field stays null.
			final PackageInfo pInfo   = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			appVersionName  	= pInfo.versionName;
		} catch (final PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		passwordLoginButton = (Button) findViewById(R.id.passwordLoginButton);
		passwordTab = (TextView) findViewById(R.id.passwordTab);
		pinTab = (TextView) findViewById(R.id.pinTab);
		passwordTabIndicator = findViewById(R.id.passwordTabIndicator);
		pinTabIndicator = findViewById(R.id.pinTabIndicator);
		passwordLayout = (LinearLayout) findViewById(R.id.passwordLayout);
		pinLayout = (LinearLayout) findViewById(R.id.pinLayout);
		// Separate from quickPinProgressDialog; this one carries the login title and lock icon and
		// backs all three server calls.
		loadingDialog = new ProgressDialog(LoginActivity.this);

		loadingDialog.setMessage(getResources().getString(R.string.loading_message));
		loadingDialog.setTitle(R.string.login_title);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setIcon(R.drawable.lock);
		loadingDialog.setCancelable(false);
		// Builder for the user-id tab's local checks, closed with a neutral button.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_title);
		builder.setNeutralButton(R.string.okButton,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		passwordLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard before any dialog or spinner appears.
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Checks run in order: empty id, device mapping, then network; the first one that
				// fails shows its message and no request is sent.
				if (userIdField.getText().toString().length() == 0) {
					builder.setMessage(LoginActivity.this.getResources().getString(R.string.enter_user_id));
					builder.show();

				} else if(!(PreferenceHelper.getString(getApplicationContext(), userIdKey, "").equalsIgnoreCase(userIdField.getText().toString())) && PreferenceHelper.getString(getApplicationContext(), "SMSCHECK","").equals("1")){
					builder.setMessage("USER IS NOT MAPPED WITH CURRENT DEVICE");
					builder.show();
				} else if (!isNetworkAvailable(LoginActivity.this)) {
					builder.setMessage(R.string.no_network);
					builder.show();

				} else {
					// The spinner stays up until the Handler below dismisses it; each handled
					// outcome of the worker posts a message to it.
					loadingDialog.show();
					// Created on the UI thread so it can touch views; it empties the id field and
					// writes errorMessage into the message view, which gets empty text after
					// success.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							loadingDialog.dismiss();
							TextView v = (TextView) findViewById(R.id.message);
							userIdField.setText("");
							v.setText(errorMessage);
							userIdField.requestFocus();
						}
					};

					// Network work runs off the UI thread; results pass back through shared fields
					// and the Handler.
					new Thread() {
						public void run() {
							try {

								// enteredUserAlpha and userAlphaCode both get the typed text; the
								// request builder trims it, but these fields keep it as typed.
								enteredUserAlpha = userIdField.getText().toString();
								requestXml = buildValidateOnlyRequest(userIdField.getText().toString());
								userAlphaCode = userIdField.getText().toString();
								// Order matters: the digest covers the plain request, and
								// appendChecksum then produces the text that is sent.
								requestChecksum = sha512Hash(requestXml);
								requestXml = appendChecksum(requestXml, requestChecksum);
								System.out.println("Jordan"+requestXml);
								errorMessage = "";


								HttpClient httpClient = createHttpClient();
								HttpParams params = httpClient.getParams();
								// Both connect and read timeouts are 120000 ms, two minutes.
								HttpConnectionParams.setConnectionTimeout(params, 120000);
								HttpConnectionParams.setSoTimeout(params, 120000);

								HttpPost request = new HttpPost(
										"https://apps.bank.example/MWWS/Login.asmx/ValidateOnlyNetBankUser");
								System.out.println("URL "+"https://apps.bank.example/MWWS/Login.asmx/ValidateOnlyNetBankUser");
								ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();
								NameValuePair strRequest = new BasicNameValuePair(
										"strRequest", requestXml);

								reqParams.add(strRequest);
								// The whole XML goes as one form field, strRequest, URL-encoded as
								// UTF-8.
								request.setEntity(new UrlEncodedFormEntity(
										reqParams, "UTF-8"));

								HttpResponse response = httpClient.execute(request);
								HttpEntity entity = response.getEntity();

								if (entity != null) {
									// rawResponse keeps the body as received; responseText is the
									// upper-cased copy used for all other parsing.
									rawResponse = EntityUtils.toString(entity).toString();
									responseText = rawResponse.toUpperCase();
									// An HTML page in place of XML is reported as either an HTML
									// page error or a server error, depending on which prefix
									// matched, and the flow stops.
									if ((responseText.toUpperCase()
											.startsWith("<!DOCTYPE"))
											|| (responseText
											.toUpperCase()
											.startsWith(
													"<HTML><HEAD><TITLE>ERROR"))) {
										if (responseText
												.toUpperCase()
												.startsWith(
														"<!DOCTYPE")) {
											errorMessage = getResources()
													.getString(
															R.string.html_page_error);
										} else {
											errorMessage = getResources()
													.getString(
															R.string.server_error);
										}
										handler.sendEmptyMessage(0);
										return;
									}
								}
								// The reply must contain the response tag past index 0; a body
								// lacking it, or starting with it, is reported as an invalid
								// response.
								if (!(responseText.indexOf("VSTLRESPONSE") > 0)) {
									errorMessage = getResources().getString(
											R.string.invalid_response);
									handler.sendEmptyMessage(0);
									return;
								}

								// The entity names are matched in upper case because responseText
								// is already upper-cased.
								String unescapedResponse = replaceText(responseText,
										"&LT;", "<");
								unescapedResponse = replaceText(unescapedResponse,
										"&GT;", ">");
								unescapedResponse = replaceText(unescapedResponse,
										"&AMP;", "&");

								// The inner text of the response element is wrapped back in its
								// tags and hashed, giving the digest the reply is checked against.
								String jsonResponse = extractXmlTag(
										unescapedResponse, "VSTLRESPONSE");

								String checksumInResponseReq = "<VSTLRESPONSE>"
										+ jsonResponse + "</VSTLRESPONSE>";
								String responseChecksumInResponse = sha512Hash(
										checksumInResponseReq);

								String responseChecksumResponse = "";
								// With no checksum element the expected value becomes "0", which
								// the computed digest is compared against in the same way.
								if (!(responseText.indexOf("VSTLCHECKSUM") > 0)) {
									responseChecksumResponse = "0";
								} else {
									responseChecksumResponse = extractXmlTag(
											unescapedResponse, "VSTLCHECKSUM");
								}

								// Mismatched digests stop the flow and show RESULTDESC from the
								// reply; the comparison ignores case, which matters because
								// responseText is upper-cased.
								if (!responseChecksumInResponse
										.equalsIgnoreCase(responseChecksumResponse)) {
									errorMessage = parseTagValueChecked(
											responseText, "RESULTDESC");
									handler.sendEmptyMessage(0);
									return;
								}

								// RESULTCODE "0" is success; any other code shows RESULTDESC.
								if (parseTagValueChecked(responseText,
										"RESULTCODE").equals("0")) {

									// The message is sent before the fields below are filled;
									// errorMessage is empty here, so the Handler only clears the
									// view and the id field.
									handler.sendEmptyMessage(0);
									// When the code equals the typed id ignoring case,
									// userAlphaCode takes the typed text.
									if (userAlphaCode
											.equalsIgnoreCase(enteredUserAlpha
													.toUpperCase()))
										userAlphaCode = enteredUserAlpha;

									// These four tags are read unconditionally; the later ones are
									// read only when containsTag finds them, leaving earlier
									// values in place otherwise.
									userId = parseTagValueChecked(responseText,
											"USERID");
									customerId = parseTagValueChecked(responseText,
											"CUSTNO");
									customerName = parseTagValueChecked(responseText,
											"NAME");
									userType = parseTagValueChecked(responseText,
											"USRTYPE");

									if (containsTag(responseText, "THUMBREQ")) {
										thumbRequired = parseTagValueChecked(responseText,
												"THUMBREQ");
									}
									if (containsTag(responseText,
											"IMAGECAPTCHAREQ")) {
										imageCaptchaRequired = parseTagValueChecked(responseText,
												"IMAGECAPTCHAREQ");
									}

									if (containsTag(responseText,
											"VERIFIEDIMAGECODE")) {
										verifiedImageCode = parseTagValueChecked(responseText,
												"VERIFIEDIMAGECODE");
									} else {
										// Unlike the other optional tags, a missing
										// VERIFIEDIMAGECODE resets to "0" rather than keeping a
										// previous value.
										verifiedImageCode = "0";
									}
									if (containsTag(responseText,
											"VERIFIEDIMAGETEXT")) {
										verifiedImageText = parseTagValueChecked(responseText,
												"VERIFIEDIMAGETEXT");
									}
									if (containsTag(responseText,
											"VERIFIEDIMG")) {
										// Read from rawResponse so the image data keeps its
										// original case.
										verifiedImage = parseTagValue(rawResponse,
												"VERIFIEDIMG" );
									}
									if (containsTag(responseText,
											"ISDEBITCARD")) {
										isDebitCard = parseTagValueChecked(responseText,
												"ISDEBITCARD");
									}
									if (containsTag(responseText,
											"SECURITYQUESTIONREQ")) {
										securityQuestionRequired = parseTagValueChecked(responseText,
												"SECURITYQUESTIONREQ");
									}
									if (containsTag(responseText,
											"LOGINAUTO")) {
										loginAuto = parseTagValueChecked(responseText,
												"LOGINAUTO");
										// Also stored as a preference under the same name.
										PreferenceHelper.putString(LoginActivity.this, "LOGINAUTO", parseTagValueChecked(responseText,"LOGINAUTO"));
										Log.d("TAG", "LOGIN AUTO ON LOGIN ACTIVITY: "+loginAuto);

									}

									if (containsTag(responseText, "MBTOKENID")) {
										mbTokenId = parseTagValueChecked(responseText,
												"MBTOKENID");
									}
									// Marks this session as a user-id login, the counterpart of
									// the "true" set by the pin path.
									PreferenceHelper.putString(getApplicationContext(), fromLoginQuickKey, "false");
									// finish() is called before the login screen is started; both
									// calls come from the worker thread.
									finish();
									Intent intent = new Intent(
											LoginActivity.this, login.class);
									overridePendingTransition(R.anim.login_enter, R.anim.login_exit);
									startActivity(intent);
								} else {
									errorMessage = parseTagValueChecked(
											responseText, "RESULTDESC");
									handler.sendEmptyMessage(0);
									return;
								}

							} catch (ClientProtocolException e) {
								errorMessage = getResources().getString(
										R.string.connection_error);
								handler.sendEmptyMessage(0);
								return;
							} catch (IOException e) {
								e.printStackTrace();
								errorMessage = getResources().getString(
										R.string.connection_error);
								handler.sendEmptyMessage(0);
							}
						}
					}.start();
				}

			}
		});

		// Selecting the password tab highlights it, disables its own click so it cannot be
		// reselected, re-enables the pin tab, clears the id and swaps layouts.
		passwordTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordTab.setBackground(null);
				passwordTabIndicator.setBackground(getResources().getDrawable(R.color.tab_indicator));
				pinTabIndicator.setBackground(null);
				pinTab.setBackground(getResources().getDrawable(R.color.tab_unselected));
				passwordTab.setClickable(false);
				pinTab.setClickable(true);
				// Clears a half-typed id when returning to this tab.
				userIdField.setText("");
				passwordTab.setBackground(getResources().getDrawable(R.color.tab_selected));
				passwordLayout.setVisibility(View.VISIBLE);
				pinLayout.setVisibility(View.GONE);
			}
		});

		// Mirror of the password tab; it clears all four pin digits so a switch never leaves an
		// old partial pin.
		pinTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordTab.setBackground(getResources().getDrawable(R.color.tab_unselected));
				pinTab.setBackground(null);
				passwordTabIndicator.setBackground(null);
				pinTabIndicator.setBackground(getResources().getDrawable(R.color.tab_indicator));
				pinTab.setClickable(false);
				pinTab.setBackground(getResources().getDrawable(R.color.tab_selected));
				pinDigitOne.setText("");
				pinDigitTwo.setText("");
				pinDigitThree.setText("");
				pinDigitFour.setText("");
				passwordTab.setClickable(true);
				pinLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Second step of the pin chain: posts the stored user code with the stored password, and on a
	 * success reply loads profile fields and account lists into inherited fields; its Handler then
	 * calls fetchMenuRights.
	 */
	private void validateNetBankLogin() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				loadingDialog.dismiss();
				// Only connection failures send what 1 and show errorMessage; every other path
				// sends 0 and the result is taken from RESULTCODE in responseText.
				if (msg.what != 0) {
					alertBuilder.setMessage(errorMessage);
					alertBuilder.show();
					return;
				}
				// With RESULTCODE "0" the chain continues to the menu-rights call; otherwise
				// RESULTDESC from the reply is shown.
				String resultCode = parseTagValueChecked(
						responseText, "RESULTCODE");
				if (resultCode
						.equals("0")) {
					try {
						// An IOException here is only printed.
						fetchMenuRights();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					alertBuilder.setMessage(parseTagValueChecked(
							responseText, "RESULTDESC"));
					alertBuilder.show();
				}
			}
		};

		// The spinner goes up before the worker starts and is dismissed in the Handler whichever
		// code is sent.
		loadingDialog.show();

		new Thread() {
			public void run() {
				try {

					// The password comes from preferences under accessPasswordKey, not from a
					// field on this screen.
					String accessPassword = PreferenceHelper.getString(getApplicationContext(),BankActivity.accessPasswordKey,"");
					// Uses userAlphaCode, which the validate-only step just set.
					requestXml = buildValidateNetBankRequest(
							userAlphaCode, accessPassword);

					requestChecksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml,
							requestChecksum);
					errorMessage = "";
					Log.d("TAG","Date 2");
					HttpClient httpClient = createHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost request1 = new HttpPost(
							"https://apps.bank.example/MWWS/Login.asmx/ValidateNetBankUser");
					Log.d("TAG","Date 3");
					ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();

					NameValuePair strRequest = new BasicNameValuePair(
							"strRequest", requestXml);

					reqParams.add(strRequest);
					request1.setEntity(new UrlEncodedFormEntity(
							reqParams, "UTF-8"));

					HttpResponse response = httpClient.execute(request1);
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						// Only the upper-cased body is kept here; no rawResponse copy is made.
						responseText = EntityUtils.toString(entity).toUpperCase();
						if ((responseText.toUpperCase()
								.startsWith("<!DOCTYPE"))
								|| (responseText
								.toUpperCase()
								.startsWith(
										"<HTML><HEAD><TITLE>ERROR"))) {
							if (responseText
									.toUpperCase()
									.startsWith(
											"<!DOCTYPE")) {
								errorMessage = getResources()
										.getString(
												R.string.html_page_error);
							} else {
								errorMessage = getResources()
										.getString(
												R.string.server_error);
							}
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// Same envelope test as the validate-only flow: the response tag must appear
					// past index 0.
					if (!(responseText.indexOf("VSTLRESPONSE") > 0)) {
						errorMessage = getResources().getString(
								R.string.invalid_response);
						handler.sendEmptyMessage(0);
						return;
					}

					Log.d("TAG","Date 4");
					String unescapedResponse = replaceText(responseText, "&LT;",
							"<");
					unescapedResponse = replaceText(unescapedResponse, "&GT;",
							">");
					unescapedResponse = replaceText(unescapedResponse, "&AMP;",
							"&");

					String jsonResponse = extractXmlTag(unescapedResponse,
							"VSTLRESPONSE");

					String checksumInResponseReq = "<VSTLRESPONSE>"
							+ jsonResponse + "</VSTLRESPONSE>";
					// The checksum check mirrors the validate-only flow, with the digest rebuilt
					// from the unescaped, upper-cased response element.
					String responseChecksumInResponse = BankActivity
							.sha512Hash(checksumInResponseReq);

					String responseChecksumResponse = "";
					if (!(responseText.indexOf("VSTLCHECKSUM") > 0)) {
						responseChecksumResponse = "0";
					} else {
						responseChecksumResponse = extractXmlTag(
								unescapedResponse, "VSTLCHECKSUM");
					}

					if (!responseChecksumInResponse
							.equalsIgnoreCase(responseChecksumResponse)) {
						errorMessage = parseTagValueChecked(responseText,
								"RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}

					if (parseTagValueChecked(responseText,
							"RESULTCODE").equals("0")) {

						// From here on userAlphaCode holds the USERID returned by the
						// validate-only step, and that is what the menu-rights request sends.
						userAlphaCode = userId;

						if (containsTag(responseText,
								"LASTLOGIN")) {
							lastLogin = parseTagValueChecked(
									responseText, "LASTLOGIN");
						}

						if (containsTag(responseText,
								"WORKINGDATE")) {
							trnDate = parseTagValueChecked(
									responseText, "WORKINGDATE");
						}

						if (containsTag(responseText,
								"MOBILENO")) {
							mobileNumber = parseTagValueChecked(
									responseText, "MOBILENO");
						}

						if (containsTag(responseText,
								"EMAILID")) {
							emailId = parseTagValueChecked(
									responseText, "EMAILID");
						}
						if (containsTag(responseText,
								"BRANCHCODE")) {
							branchCode = parseTagValueChecked(
									responseText, "BRANCHCODE");
						}
						if (containsTag(responseText,
								"BRANCHNAME")) {
							branchName = parseTagValueChecked(
									responseText, "BRANCHNAME");
						}
						if (containsTag(responseText,
								"FORCECHANGEPWD")) {
							forceChangePassword = parseTagValueChecked(
									responseText, "FORCECHANGEPWD");
						}
						if (containsTag(responseText,
								"CUSTGROUPNO")) {
							custGroupNo = parseTagValueChecked(
									responseText, "CUSTGROUPNO");
						}
						if (containsTag(responseText,
								"CUSTOMERBASETYPE")) {
							custBaseType = parseTagValueChecked(
									responseText, "CUSTOMERBASETYPE");
						}
						if (containsTag(responseText,
								"CELLPROVIDERID")) {
							cellProviderId = parseTagValueChecked(
									responseText, "CELLPROVIDERID");
						}
						if (containsTag(responseText,
								"SMSPWDREQUIRED")) {
							smsPwdRequired = parseTagValueChecked(
									responseText, "SMSPWDREQUIRED");
						}
						if (containsTag(responseText,
								"EMAILPWDREQUIRED")) {
							emailPwdRequired = parseTagValueChecked(
									responseText,
									"EMAILPWDREQUIRED");
						}
						if (containsTag(responseText,
								"CUSTEMAILID")) {
							custEmailId = parseTagValueChecked(
									responseText, "CUSTEMAILID");
						}
						if (containsTag(responseText,
								"CITYCODE")) {
							cityCode = parseTagValueChecked(
									responseText, "CITYCODE");
						}
						if (containsTag(responseText,
								"TAXID")) {
							taxId = parseTagValueChecked(
									responseText, "TAXID");
						}
						if (containsTag(responseText,
								"BDATE")) {
							birthDate = parseTagValueChecked(
									responseText, "BDATE");
						}
						if (containsTag(responseText,
								"WALLETACNO")) {
							walletAcNo = parseTagValueChecked(
									responseText, "WALLETACNO");
						}
						if (containsTag(responseText,
								"WALLETMOBNO")) {
							walletMobNo = parseTagValueChecked(
									responseText, "WALLETMOBNO");
						}
						if (containsTag(responseText,
								"PRIMUSER")) {
							primaryUser = parseTagValueChecked(
									responseText, "PRIMUSER");
						}
						// CLIENTID is read only when DPID is present.
						if (containsTag(responseText, "DPID")) {
							dpId = parseTagValueChecked(responseText, "DPID");
							clientId = parseTagValueChecked(responseText, "CLIENTID");
						}
						// Unlike the validate-only flow, LOGINAUTO is read here without a presence
						// check.
						loginAuto = parseTagValueChecked(responseText,"LOGINAUTO");
						PreferenceHelper.putString(LoginActivity.this, "LOGINAUTO", parseTagValueChecked(responseText,"LOGINAUTO"));
						Log.d("TAG","Login auto: "+loginAuto);
						if (containsTag(responseText,
								"NAME")) {
							customerName = parseTagValueChecked(
									responseText, "NAME");
						}
						// A missing SMSNUMBER sets sendNumberKey to empty.
						if (containsTag(responseText, "SMSNUMBER")){
							sendNumberKey=parseTagValueChecked(
									responseText, "SMSNUMBER");
						}else{
							sendNumberKey="";
						}
						// Kits
						kitsAccountNo = parseTagValueChecked(
								responseText, "KITSACNO");
						// The KITS tags are read unconditionally; kitsEnabled is "1" only when the
						// account number is non-blank after trimming.
						kitsMobileNo = parseTagValueChecked(
								responseText, "KITSMOBNO");
						if(kitsAccountNo.trim().length()==0){
							kitsEnabled="0";
						}else{
							kitsEnabled="1";
						}
						// Server SMS number
						Context context=getApplicationContext();
						// The SMS number is stored under a key equal to itself.
						PreferenceHelper.putString(context,sendNumberKey,sendNumberKey);

						// Initialize the account lists
						groupAccounts.clear();
						// Every list is cleared and given a placeholder at index 0, a prompt
						// string for accounts and "0" or "Select" for currencies and names, so
						// real entries start at index 1.
						groupAccounts.add(0,getResources().getString(R.string.select_prompt));
						operativeAccounts.clear();
						operativeAccounts.add(0,getResources().getString(R.string.select_prompt));
						operativeCurrencies.clear();
						operativeCurrencies.add(0,"0");
						savingsAccounts.clear();
						savingsAccounts.add(0,getResources().getString(R.string.select_prompt));
						savingsAccountCurrencies.clear();
						savingsAccountCurrencies.add(0,"0");
						type6Accounts.clear();
						type6Accounts.add(0,getResources().getString(R.string.select_prompt));
						type6AccountCurrencies.clear();
						type6AccountCurrencies.add(0,"0");
						// A missing or non-numeric count leaves zero, so no accounts are parsed
						// and the lists hold only placeholders.
						int groupAccountCount = 0;
						int benificiaryAccountCount = 0;
						try{
							groupAccountCount = Integer
									.parseInt(parseTagValueChecked(
											responseText,
											"GRPACCOUNTCOUNT"));
						}catch(Exception ex){}
						// Parse the Group Accounts
						groupAccountNumbers = "";
						// Next free index in the savings and type-6 lists, both starting just
						// after the placeholder.
						int savingsAcnoCnt = 1;
						int type6AccountLoopIndex = 1;
						if (groupAccountCount > 0) {

							// Tags are numbered from 1, so GRPACNO1 through GRPACNOn are read for
							// a count of n.
							for (int grpAcnoLoopCounter = 1; grpAcnoLoopCounter <= groupAccountCount; grpAcnoLoopCounter++) {

								// Numbers are joined with commas and no trailing comma: a count of
								// 3 with accounts A1, A2, A3 gives "A1,A2,A3".
								if (grpAcnoLoopCounter == groupAccountCount) {
									groupAccountNumbers = groupAccountNumbers
											+ parseTagValueChecked(
											responseText,
											"GRPACNO"
													+ grpAcnoLoopCounter);
								} else {
									groupAccountNumbers = groupAccountNumbers
											+ parseTagValueChecked(
											responseText,
											"GRPACNO"
													+ grpAcnoLoopCounter) + ",";
								}

								// The index equals the loop counter, so groupAccounts keeps every
								// account in server order after the placeholder.
								groupAccounts.add(
										grpAcnoLoopCounter,
										parseTagValueChecked(
												responseText,
												"GRPACNO"
														+ grpAcnoLoopCounter));
								// Base types 2, 3 and 4 count as operative, 5 as savings and 6 as
								// type 6, and each account list grows in step with its currency
								// list; for types 2, 5, 6 in turn, accounts one, two and three
								// each land at index 1 of their own list.
								if (parseTagValueChecked(responseText,
										"GRPACBASETYPE"
												+ grpAcnoLoopCounter)
										.equalsIgnoreCase("2")
										|| parseTagValueChecked(responseText,
										"GRPACBASETYPE"
												+ grpAcnoLoopCounter)
										.equalsIgnoreCase("3")
										|| parseTagValueChecked(responseText,
										"GRPACBASETYPE"
												+ grpAcnoLoopCounter)
										.equalsIgnoreCase("4")) {
									operativeAccounts.add(
											parseTagValueChecked(
													responseText, "GRPACNO"
															+ grpAcnoLoopCounter));
									operativeCurrencies.add(
											parseTagValueChecked(
													responseText,
													"GRPACCURCODE"
															+ grpAcnoLoopCounter));
								}
								if (parseTagValueChecked(responseText,
										"GRPACBASETYPE"
												+ grpAcnoLoopCounter)
										.equalsIgnoreCase("5")) {
									savingsAccounts.add(
											savingsAcnoCnt,
											parseTagValueChecked(responseText, "GRPACNO"+ grpAcnoLoopCounter)
									);

									savingsAccountCurrencies.add(
											savingsAcnoCnt,
											parseTagValueChecked(responseText, "GRPACCURCODE"+ grpAcnoLoopCounter)
									);

									savingsAcnoCnt = savingsAcnoCnt + 1;
								}
								if (parseTagValueChecked(responseText,
										"GRPACBASETYPE"
												+ grpAcnoLoopCounter)
										.equalsIgnoreCase("6")) {

									type6Accounts.add(
											type6AccountLoopIndex,
											parseTagValueChecked(
													responseText,
													"GRPACNO"
															+ grpAcnoLoopCounter));

									type6AccountCurrencies.add(
											type6AccountLoopIndex,
											parseTagValueChecked(
													responseText,
													"GRPACCURCODE"
															+ grpAcnoLoopCounter));

									type6AccountLoopIndex++;
								}
							}
						}
						// The comma-joined list is copied to the inherited GRPACNO field.
						GRPACNO = groupAccountNumbers;
						beneficiaryAccounts.clear();
						beneficiaryAccounts.add(0,getResources().getString(R.string.select_prompt));
						beneficiaryNames.clear();
						beneficiaryNames.add(0,"Select");
						beneficiaryCurrencies.clear();
						beneficiaryCurrencies.add(0,"Select");
						// Parsed like the group count; a bad value leaves zero beneficiaries.
						try{
							benificiaryAccountCount = Integer
									.parseInt(parseTagValueChecked(
											responseText,
											"BENACCOUNTCOUNT"));
						}catch(Exception ex){}
						// Parse Beneficiary Accounts
						if (benificiaryAccountCount > 0) {

							for (int beneAcnoLoopCounter = 1; beneAcnoLoopCounter <= benificiaryAccountCount; beneAcnoLoopCounter++) {


								// Only beneficiaries of base type 2, 3 or 4 are kept; account,
								// name and currency are appended together, so index k refers to
								// the same beneficiary in all three lists.
								if (parseTagValueChecked(responseText,
										"BENACBASETYPE"
												+ beneAcnoLoopCounter)
										.equalsIgnoreCase("2")
										|| parseTagValueChecked(responseText,
										"BENACBASETYPE"
												+ beneAcnoLoopCounter)
										.equalsIgnoreCase("3")
										|| parseTagValueChecked(responseText,
										"BENACBASETYPE"
												+ beneAcnoLoopCounter)
										.equalsIgnoreCase("4")) {

									beneficiaryAccounts.add(
											parseTagValueChecked(
													responseText, "BENACNO"
															+ beneAcnoLoopCounter));

									beneficiaryNames.add(
											parseTagValueChecked(
													responseText, "BENACNAME"
															+ beneAcnoLoopCounter));

									beneficiaryCurrencies.add(
											parseTagValueChecked(responseText,
													"BENACCURCODE"
															+ beneAcnoLoopCounter));
								}
							}
						}
						PreferenceHelper.getString(getApplicationContext(),appVersionKey,"");
						// Sending 0 hands over to the Handler, which reads RESULTCODE from
						// responseText again.
						handler.sendEmptyMessage(0);
						return;

					} else {
						errorMessage = parseTagValueChecked(
								responseText, "RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}
				} catch (ClientProtocolException e) {
					System.out.println(e.getMessage());
					errorMessage = getResources().getString(
							R.string.connection_error);
					// Connection failures send 1, the only case where this Handler shows
					// errorMessage.
					handler.sendEmptyMessage(1);
					return;
				} catch (IOException e) {
					errorMessage = getResources().getString(
							R.string.connection_error);
					handler.sendEmptyMessage(1);
					e.printStackTrace();
					return;
				}
			}
		}.start();
	}

	/**
	 * First step of the pin chain: validates the user name saved at pin registration with the
	 * validate-only request, copies the same user details as the user-id path, and on success its
	 * Handler calls validateNetBankLogin.
	 */
	private void validateQuickAccessLogin() {
		// Shown before the Handler is created; this method runs on the UI thread, called from the
		// pin button's delayed runnable.
		loadingDialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				loadingDialog.dismiss();
				// Same convention as validateNetBankLogin: what 1 shows errorMessage, what 0
				// defers to RESULTCODE.
				if (msg.what != 0) {
					alertBuilder.setMessage(errorMessage);
					alertBuilder.show();
					return;
				}
				String resultCode=parseTagValueChecked(
						responseText, "RESULTCODE");
				if (resultCode
						.equals("0")) {
					// The next step reuses loadingDialog and shows it again.
					validateNetBankLogin();
				}else{
					alertBuilder.setMessage(parseTagValueChecked(
							responseText, "RESULTDESC"));
					alertBuilder.show();
				}
			}
		};

		new Thread() {
			public void run() {
				try {

					// The user name comes from preferences under accessUserNameKey; an unset key
					// gives an empty string, which is sent as the user code.
					enteredUserAlpha = PreferenceHelper
							.getString(getApplicationContext(), accessUserNameKey, "");
					// Builds the same validate-only request as the user-id path, so the reply is
					// checked and parsed the same way.
					requestXml = buildValidateOnlyRequest(enteredUserAlpha);
					userAlphaCode = enteredUserAlpha;

					requestChecksum = BankActivity.sha512Hash(requestXml);
					requestXml = BankActivity.appendChecksum(requestXml,
							requestChecksum);
					System.out.println("Jordan"+requestXml);
					errorMessage = "";


					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost request = new HttpPost(
							"https://apps.bank.example/MWWS/Login.asmx/ValidateOnlyNetBankUser");
					System.out.println("URL "+"https://apps.bank.example/MWWS/Login.asmx/ValidateOnlyNetBankUser");
					ArrayList<NameValuePair> reqParams = new ArrayList<NameValuePair>();
					NameValuePair strRequest = new BasicNameValuePair(
							"strRequest", requestXml);

					reqParams.add(strRequest);
					request.setEntity(new UrlEncodedFormEntity(
							reqParams, "UTF-8"));

					HttpResponse response = httpClient
							.execute(request);
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						rawResponse = EntityUtils.toString(entity).toString();
						responseText = rawResponse.toUpperCase();

						if ((responseText.toUpperCase()
								.startsWith("<!DOCTYPE"))
								|| (responseText
								.toUpperCase()
								.startsWith(
										"<HTML><HEAD><TITLE>ERROR"))) {
							if (responseText
									.toUpperCase()
									.startsWith(
											"<!DOCTYPE")) {
								errorMessage = getResources()
										.getString(
												R.string.html_page_error);
							} else {
								errorMessage = getResources()
										.getString(
												R.string.server_error);
							}
							handler.sendEmptyMessage(0);
							return;
						}
					}

					if (!(responseText.indexOf("VSTLRESPONSE") > 0)) {
						errorMessage = getResources().getString(
								R.string.invalid_response);
						handler.sendEmptyMessage(0);
						return;
					}

					String unescapedResponse = BankActivity
							.replaceText(responseText, "&LT;", "<");
					unescapedResponse = BankActivity
							.replaceText(unescapedResponse, "&GT;", ">");
					unescapedResponse = BankActivity
							.replaceText(unescapedResponse, "&AMP;", "&");

					String jsonResponse = BankActivity
							.extractXmlTag(unescapedResponse, "VSTLRESPONSE");

					String checksumInResponseReq = "<VSTLRESPONSE>"
							+ jsonResponse + "</VSTLRESPONSE>";
					String responseChecksumInResponse = BankActivity
							.sha512Hash(checksumInResponseReq);

					String responseChecksumResponse = "";
					if (!(responseText.indexOf("VSTLCHECKSUM") > 0)) {
						responseChecksumResponse = "0";
					} else {
						responseChecksumResponse = BankActivity
								.extractXmlTag(unescapedResponse, "VSTLCHECKSUM");
					}

					if (!responseChecksumInResponse
							.equalsIgnoreCase(responseChecksumResponse)) {
						errorMessage = BankActivity.parseTagValueChecked(
								responseText, "RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}

					if (BankActivity.parseTagValueChecked(responseText,
							"RESULTCODE").equals("0")) {

						if (userAlphaCode
								.equalsIgnoreCase(enteredUserAlpha
										.toUpperCase()))
							userAlphaCode = enteredUserAlpha;

						userId = BankActivity.parseTagValueChecked(responseText,
								"USERID");
						customerId = BankActivity.parseTagValueChecked(responseText,
								"CUSTNO");
						customerName = BankActivity.parseTagValueChecked(responseText,
								"NAME");
						userType = BankActivity.parseTagValueChecked(responseText,
								"USRTYPE");

						if (BankActivity.containsTag(responseText, "THUMBREQ")) {
							thumbRequired = BankActivity.parseTagValueChecked(responseText,
									"THUMBREQ");
						}
						if (BankActivity.containsTag(responseText,
								"IMAGECAPTCHAREQ")) {
							imageCaptchaRequired = BankActivity.parseTagValueChecked(responseText,
									"IMAGECAPTCHAREQ");
						}

						if (BankActivity.containsTag(responseText,
								"VERIFIEDIMAGECODE")) {
							verifiedImageCode = BankActivity.parseTagValueChecked(responseText,
									"VERIFIEDIMAGECODE");
						} else {
							verifiedImageCode = "0";
						}
						if (BankActivity.containsTag(responseText,
								"VERIFIEDIMAGETEXT")) {
							verifiedImageText = BankActivity.parseTagValueChecked(responseText,
									"VERIFIEDIMAGETEXT");
						}
						if (BankActivity.containsTag(responseText,
								"VERIFIEDIMG")) {
							// Taken from rawResponse to keep its original case, as in the user-id
							// path.
							verifiedImage = parseTagValue(rawResponse,
									"VERIFIEDIMG" );
						}
						if (BankActivity.containsTag(responseText,
								"ISDEBITCARD")) {
							isDebitCard = BankActivity.parseTagValueChecked(responseText,
									"ISDEBITCARD");
						}
						if (BankActivity.containsTag(responseText,
								"SECURITYQUESTIONREQ")) {
							securityQuestionRequired = BankActivity.parseTagValueChecked(responseText,
									"SECURITYQUESTIONREQ");
						}
						// Read without a presence check and also stored as a preference.
						loginAuto = BankActivity.parseTagValueChecked(responseText,
								"LOGINAUTO");
						PreferenceHelper.putString(LoginActivity.this, "LOGINAUTO", parseTagValueChecked(responseText,"LOGINAUTO"));
						Log.d("TAG","Login auto: "+loginAuto);
						// Unlike the user-id path this flow does not leave the screen; the Handler
						// decides the next step.
						handler.sendEmptyMessage(0);
						return;

					} else {
						errorMessage = BankActivity.parseTagValueChecked(
								responseText, "RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}
				} catch (ClientProtocolException e) {

					errorMessage = getResources().getString(
							R.string.connection_error);
					handler.sendEmptyMessage(1);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					errorMessage = getResources().getString(
							R.string.connection_error);
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Builds the full-validation request: a fresh random UUID makes each request number unique,
	 * the password passes through xorEncodeBase64 and is trimmed, and requestFooter comes just
	 * before the closing tag; the user code goes in untrimmed.
	 */
	private String buildValidateNetBankRequest(String userID,
											   String password) {
		String Req = "";
		Req = "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>"
				+ "<PROGID>-1</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>"
				+ userID
				+ "</USERALPHACODE>"
				+ "<PASSWORD>"
				+ xorEncodeBase64(password).trim()
				+ "</PASSWORD>"
				+ "<CARDNODIGITS></CARDNODIGITS>"
				+ requestFooter
				+ "</VSTLREQUEST>";
		return Req;
	}

	/**
	 * Builds the validate-only request with the user code trimmed and VERIFIEDIMGREQ set to 1;
	 * like the full request it carries a fresh UUID and requestFooter.
	 */
	private String buildValidateOnlyRequest(String userID) {
		String Req = "";

		Req = "<VSTLREQUEST><REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>"
				+ "<PROGID>-1</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>"
				+ userID.trim()
				+ "</USERALPHACODE>"
				+ "<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>"
				+  requestFooter
				+ "</VSTLREQUEST>";
		return Req;
	}

	/**
	 * Last step of the pin chain: posts the menu-rights request built from fields the earlier
	 * steps filled, stores the padded rights string and session timeout, and its Handler opens
	 * either the password-change screen or the index screen.
	 */
	private void fetchMenuRights() throws IOException {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				// dismiss progress dialog
				loadingDialog.dismiss();

				// What 1 comes from HTML error pages and from any exception; it shows
				// errorMessage.
				if (msg.what != 0) {
					alertBuilder.setMessage(errorMessage);
					alertBuilder.show();
					return;
				}

				// The screen choice depends only on RESULTCODE; a reply without the response tag
				// still sends 0 and lands here.
				if (parseTagValueChecked(responseText,
						"RESULTCODE").equalsIgnoreCase("0")) {
					// An empty lastLogin or a FORCECHANGEPWD of "1" routes to the password-change
					// screen with extra 0; anything else opens the index screen.
					if (lastLogin.equals("")||lastLogin.equals(null)||forceChangePassword.equals("1")) {

						Intent intent = new Intent(LoginActivity.this,ChangePasswordNew.class);
						intent.putExtra("com.vstl.mwbanken.chgPwd",0);
						startActivity(intent);
						overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
					} else {

						Intent intent = new Intent(LoginActivity.this,
								index.class);
						startActivity(intent);
						overridePendingTransition(R.anim.main_enter, R.anim.main_exit);
					}

				}else {
					alertBuilder.setMessage(parseTagValueChecked(
							responseText, "RESULTDESC"));
					alertBuilder.show();
				}
			}
		};

		loadingDialog.show();

		new Thread() {
			public void run() {
				try {

					// Carries user type, working date, email, primary-user flag and base type
					// filled by validateNetBankLogin, with LOGINAUTO fixed at 0 and an empty
					// DATAMENULANG.
					requestXml = "<VSTLREQUEST><REQUESTTYPE>GETMENURIGHTSFORUSER</REQUESTTYPE>"
							+ "<UNIQUEREQNO>"
							+ UUID.randomUUID().toString()
							+ "</UNIQUEREQNO>"
							+ "<PROGID>-1</PROGID>"
							+ "<CHANNEL>MB</CHANNEL>"
							+ "<SUBCHANNEL>MB</SUBCHANNEL>"
							+ "<APPSERVLOG>APP1</APPSERVLOG>"
							+ "<USERALPHACODE>"
							+ userAlphaCode
							+ "</USERALPHACODE>"
							+ "<USERTYPE>"
							+ userType
							+ "</USERTYPE>"
							+ "<TRNDATE>"
							+ trnDate
							+ "</TRNDATE>"
							+ "<EMAILID>"
							+ emailId
							+ "</EMAILID>"
							+ "<PRIMUSER>"
							+ primaryUser
							+ "</PRIMUSER>"
							+ "<CUSTBASETYPE>"
							+ custBaseType
							+ "</CUSTBASETYPE>"
							+ "<LOGINAUTO>0</LOGINAUTO>"
							+ "<DATAMENULANG></DATAMENULANG>"
							+ requestFooter
							+ "</VSTLREQUEST>";

					// Same order as the login requests: digest over the plain XML, then appended.
					requestChecksum = BankActivity
							.sha512Hash(requestXml);
					requestXml = BankActivity.appendChecksum(requestXml,
							requestChecksum);
					Log.d("TAG", "REQUEST : " + requestXml);

					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpPost request = new HttpPost(
							"https://apps.bank.example/MWWS/Login.asmx/GetMenuRightsForUser");

					// Post Data
					List<NameValuePair> postData = new ArrayList<NameValuePair>();
					NameValuePair strRequest = new BasicNameValuePair(
							"strRequest", requestXml);
					postData.add(strRequest);

					request.setEntity(new UrlEncodedFormEntity(postData,
							"UTF-8"));

					// Execute HTTP Post Request
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						responseText = EntityUtils.toString(entity).toUpperCase();

						if ((responseText.toUpperCase().startsWith("<!DOCTYPE"))
								|| (responseText
								.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
							// The prefix test runs again on the already upper-cased text to pick
							// between the two messages.
							errorMessage = getResources().getString(
									responseText.startsWith("<!DOCTYPE")
											? R.string.html_page_error
											: R.string.server_error);
							// HTML error pages send 1 here, unlike the login flows, so the alert
							// shows errorMessage.
							handler.sendEmptyMessage(1);
							return;
						}
					}

					// A body without the response tag sends 0 without setting errorMessage.
					if(!(responseText.indexOf("VSTLRESPONSE") > 0)){
						handler.sendEmptyMessage(0);
						return;
					}

					Log.d("TAG", "RESPONSE : " + responseText);
					System.out.println(" Response:: "+responseText);
					if (parseTagValueChecked(responseText,
							"RESULTCODE").equals("0")) {

						// A leading "0" is added, so the first server flag lands at index 1 of
						// menuRightFlags.
						menuRights = "0"
								+ parseTagValueChecked(responseText, "MENURIGHTS");

						// Pad the menu rights with zeros
						if(menuRights.length()<200){
							// Padding runs from the current length through 200 inclusive, giving
							// 201 characters: "0" plus "101" is 4 long, so 197 zeros are added; a
							// string already 200 or longer is left as is.
							for(int i = menuRights.length(); i <= 200;i++){
								menuRights+="0";
							}
						}

						// Trimmed and split into characters, one flag per menu position.
						menuRightFlags = menuRights.trim().toCharArray();
						// IBSESSIONTIMEOUT must be numeric; otherwise parseLong throws and the
						// catch below reports a connection error.
						sessionTimeout = Long
								.parseLong(parseTagValueChecked(
										responseText, "IBSESSIONTIMEOUT"));
						// Zero falls back to 600000 ms, ten minutes; any other value is read as
						// seconds, so 900 becomes 900000 ms.
						if (sessionTimeout == 0) {
							// Default timeout 10 Minutes
							sessionTimeout = (10 * 60 * 1000);
						} else {
							// Session timeout is sent in seconds
							sessionTimeout = sessionTimeout * 1000;
						}
						handler.sendEmptyMessage(0);
						return;
					} else {
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					// Any exception, including a parse failure above, is reported as a connection
					// error with what 1.
					e.printStackTrace();
					errorMessage = getResources().getString(
							R.string.connection_error);
					handler.sendEmptyMessage(1);
					return;
				}
			}
		}.start();
	}
}
