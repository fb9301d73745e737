/*
 * Runs the login screen of a banking client. It shows a quick-login panel with password and PIN
 * tabs and an optional fingerprint entry, plus a full login form with an optional captcha, and
 * signs the user in against a remote XML service. Each of the three login paths builds a request
 * XML, hashes it and appends the checksum, posts it on a background thread, checks the reply's
 * checksum and result code, and copies the returned profile, accounts and beneficiaries into
 * static fields inherited from BankActivity. fetchMenuRights then loads menu rights and the
 * session timeout using the footer that login step just rebuilt, and the screen moves on to a
 * password-change screen or the index screen. Handled failures go through the static errorMessage,
 * which a main-thread Handler displays.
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


import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import app.resources.AttrIds;
import app.resources.ColorIds;
import app.resources.FingerprintCallback;
import common.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import common.ViewIds;




/**
 * Extends BankActivity, whose static fields (userId, requestFooter, the account lists and many
 * more) are read and written here without qualification. Values stored by one login therefore stay
 * visible to every later screen and to the next login in the same process.
 */
public class loginnew extends BankActivity {

	private TextView forgotLoginLink,forgotPinLink,welcomeLabel,forgotPasswordLink,welcomeLabelCopy;
	private Button forgetPasswordButton;
	private LinearLayout quickLoginPanel,passwordPanel;
	private LinearLayout fingerprintPanel;
	/**
	 * Static so the static loginWithStoredPin can reach it. It is assigned only in onCreate, so
	 * that method needs an instance of this screen to have been created first.
	 */
	private static LinearLayout pinPanel;
	private TextView pinTab,passwordTab;
	private View pinIndicator;
	private View passwordIndicator;
	/**
	 * Static for the same reason as pinPanel: the stored-PIN login clears and refocuses this field
	 * from a static context.
	 */
	private static EditText passwordInput;
	private Button loginButton;
	

	/**
	 * Filled by generateKey and read by initCipher, so generateKey has to run first;
	 * startFingerprintAuth calls them in that order.
	 */
	private java.security.KeyStore keyStore;
	/**
	 * Set by initCipher and wrapped in a FingerprintManager.CryptoObject, so the fingerprint
	 * prompt is tied to this cipher.
	 */
	private Cipher cipher;
	private ImageView fingerprintIcon;
	/**
	 * Upper-cased body of the most recent server reply. It is shared by all login paths and by
	 * fetchMenuRights, which overwrites it, so every login path finishes parsing before it calls
	 * fetchMenuRights.
	 */
	static String responseXml;
	/**
	 * Holds the outgoing request, first without and then with its appended checksum;
	 * fetchMenuRights reuses it.
	 */
	private static String requestXml = "";
	private static String requestSignature = "";
	/**
	 * Written by the worker threads and read by the main-thread Handlers. Each login request
	 * resets it to empty before sending.
	 */
	static String errorMessage;
	/**
	 * Created once in onCreate, shown before each network call and dismissed by the failure
	 * Handlers. It is not cancelable, so the user waits for the reply or for the two-minute
	 * timeouts.
	 */
	static ProgressDialog progressDialog;
	
	/**
	 * Static so the stored-PIN login can show server messages under the quick-login form.
	 */
	private static TextView errorLabel;
	
	String blankText = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if the feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.loginnew);
        // Reloads three values from preferences into static BankActivity fields. A missing entry
        // yields null.
        BankActivity.restoredSetting=PreferenceHelper.getString(getApplicationContext(), restoredSetting, null);
        BankActivity.restoredOption=PreferenceHelper.getString(getApplicationContext(), restoredOption, null);
        BankActivity.restoredValue=PreferenceHelper.getString(getApplicationContext(), restoredValueKey, null);
        
        final TableLayout captchaLayout = (TableLayout) findViewById(ViewIds.trCaptcha);
       forgotLoginLink = (TextView) findViewById(ViewIds.txtForgotLoginName);
        forgotPinLink = (TextView) findViewById(ViewIds.txtForgotPin);
        welcomeLabel = (TextView) findViewById(ViewIds.lblLoginWelcome);
        forgotPasswordLink=(TextView) findViewById(ViewIds.txtForgotPassword);
        welcomeLabelCopy = (TextView) findViewById(ViewIds.lblLoginWelcome2);
        // Both welcome labels show the name saved under deviceBindNameKey. When nothing is saved,
        // the text is just "WELCOME " with a trailing space.
        welcomeLabel.setText("WELCOME " + PreferenceHelper.getString(loginnew.this, BankActivity.deviceBindNameKey, ""));
        welcomeLabelCopy.setText("WELCOME " + PreferenceHelper.getString(loginnew.this, BankActivity.deviceBindNameKey, ""));
        forgetPasswordButton=(Button) findViewById(ViewIds.btnForgotPassword);
        quickLoginPanel=(LinearLayout) findViewById(ViewIds.pnlLoginBtn);
        fingerprintIcon=(ImageView) findViewById(ViewIds.imgFingerPrint);
        pinPanel = (LinearLayout) findViewById(ViewIds.pnlPin);
        passwordPanel = (LinearLayout) findViewById(ViewIds.pnlPassword);
        pinTab = (TextView) findViewById(ViewIds.tabQuickPin);
        passwordTab = (TextView) findViewById(ViewIds.tabPassword);
        errorLabel = (TextView) findViewById(ViewIds.lblMessage3);
        fingerprintPanel = (LinearLayout) findViewById(ViewIds.pnlFingerPrint);
        pinIndicator = findViewById(ViewIds.indicatorPin);
        passwordIndicator = findViewById(ViewIds.indicatorPassword);


		Log.d("TAG", "mUserIdLogForLogin : " + userAlphaCode);


        // With captchaMode "0" and a positive count, an empty image hides the row and a non-empty
        // one shows it. With mode "0" and a count of zero or less, the row keeps its layout
        // visibility. Any other mode hides the row and clears the label. Integer.valueOf throws
        // NumberFormatException for a non-numeric count.
        if(captchaMode.equals("0")){
        	if(Integer.valueOf(captchaCount)>0){
        		if(captchaImage.equalsIgnoreCase("")){
        			captchaLayout.setVisibility(View.GONE);
        			((TextView)findViewById(ViewIds.lblLoginCaptchaInput)).setText("");
        		}else{
        			// The captcha image arrives as a Base64 string
        			byte[] decodedString = Base64.decode(captchaImage, Base64.DEFAULT);
	    		    // decodeByteArray returns null when the bytes do not form a decodable image.
	    		    // The ImageView is then left empty while the row is still shown.
	    		    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	    		    ImageView logincaptcha = (ImageView) findViewById(ViewIds.imgLoginCaptcha);
					logincaptcha.setImageBitmap(decodedByte);
					captchaLayout.setVisibility(View.VISIBLE);
        		}
        	}
        }else{
    		captchaLayout.setVisibility(View.GONE);
    		final TextView loginCaptchaInput1 = (TextView) findViewById(ViewIds.lblLoginCaptchaInput);
    		loginCaptchaInput1.setText("");
        }
        
        // One dialog serves all three login paths, including the static stored-PIN path.
        progressDialog = new ProgressDialog(loginnew.this);
        progressDialog.setMessage(getResources().getString(ResourceIds.processingRequest));
        progressDialog.setTitle(ResourceIds.PleaseWait);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds2.dialogIcon);
        progressDialog.setCancelable(false);
        // The fingerprint panel appears only when FINGERPRINTENABLE is "1". A missing preference
        // reads as "0" and hides it.
        if(PreferenceHelper.getString(loginnew.this, "FINGERPRINTENABLE", "0").equals("1")){
            fingerprintPanel.setVisibility(View.VISIBLE);
        }
        else{
            fingerprintPanel.setVisibility(View.GONE);

        }
        // Selecting the PIN tab highlights its indicator and disables its own click, so a repeat
        // tap does nothing. It re-enables the password tab and swaps the visible panel. The
        // background is set to null first and then to colorF, so colorF is what remains.
        pinTab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				pinTab.setBackground(null);
				pinIndicator.setBackground(getResources().getDrawable(ColorIds.colorD));
				passwordIndicator.setBackground(null);

				
				passwordTab.setBackground(getResources().getDrawable(ColorIds.colorA));
				pinTab.setClickable(false);
				passwordTab.setClickable(true);
				pinTab.setBackground(getResources().getDrawable(ColorIds.colorF));
				pinPanel.setVisibility(View.VISIBLE);
				passwordPanel.setVisibility(View.GONE);
			}
		});


        // Mirror of the PIN tab handler: highlights the password tab, locks it against repeat
        // taps, re-enables the PIN tab and shows the password panel.
        passwordTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                pinTab.setBackground(getResources().getDrawable(ColorIds.colorA));
                passwordTab.setBackground(null);

                pinIndicator.setBackground(null);
                passwordIndicator.setBackground(getResources().getDrawable(ColorIds.colorD));

                passwordTab.setClickable(false);
                passwordTab.setBackground(getResources().getDrawable(ColorIds.colorF));
                pinTab.setClickable(true);
                pinPanel.setVisibility(View.GONE);
                passwordPanel.setVisibility(View.VISIBLE);

            }
        });

        // Starts the fingerprint checks and, if they all pass, the fingerprint prompt.
        fingerprintIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startFingerprintAuth();
			}
		});

        // Both login buttons share this builder. Each use sets a new message, show() creates a
        // fresh dialog, and OK only dismisses it.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(loginnew.this);
        alertBuilder.setTitle(ResourceIds.PleaseWait);
        alertBuilder.setNeutralButton(ResourceIds.ok, new DialogInterface.OnClickListener() {
        	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

        // With quick login on ("1"), the quick panel opens on its password panel with the PIN
        // panel hidden, and the separate forgot-password button is hidden. Any other value shows
        // that button and hides the quick panel.
        if(quickLoginEnabled.equals("1")){

        	forgetPasswordButton.setVisibility(View.GONE);
        	quickLoginPanel.setVisibility(View.VISIBLE);
        	pinPanel.setVisibility(View.GONE);
        	passwordPanel.setVisibility(View.VISIBLE);
		}
		else{
			forgetPasswordButton.setVisibility(View.VISIBLE);
			quickLoginPanel.setVisibility(View.GONE);
		}


		// Prefills the full-login user field with the current userId and puts focus on its
		// password field.
		final EditText loginName2 = (EditText) findViewById(ViewIds.lblLoginName2);
		loginName2.setText(userId);

		final EditText loginPassword2 = (EditText) findViewById(ViewIds.lblLoginPassword2);
		loginPassword2.setFocusableInTouchMode(true);
		loginPassword2.requestFocus();

		passwordInput = (EditText) findViewById(ViewIds.lblLoginPassword);
		loginButton = (Button) findViewById(ViewIds.btnLogin);

        // Loads savedData from preferences, empty when absent.
        String string = PreferenceHelper.getString(loginnew.this, BankActivity.savedDataKey, "");
        savedData=string;

		// The four recovery entries all open ForgetPassword and differ only in the PINTYPE extra:
		// "1" here, "12" for the button and the password link, and "2" for the PIN link.
		forgotLoginLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent loginPage = new Intent(getApplicationContext(), ForgetPassword.class);
				loginPage.putExtra("PINTYPE", "1");
				loginnew.this.startActivity(loginPage);
				
			}
		});
		forgetPasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent loginPage = new Intent(getApplicationContext(), ForgetPassword.class);
				loginPage.putExtra("PINTYPE", "12");
				loginnew.this.startActivity(loginPage);
				
			}
		});
		forgotPinLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent loginPage = new Intent(getApplicationContext(), ForgetPassword.class);
				loginPage.putExtra("PINTYPE", "2");
				loginnew.this.startActivity(loginPage);
				
			}
		});
		
		forgotPasswordLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent loginPage = new Intent(getApplicationContext(), ForgetPassword.class);
				loginPage.putExtra("PINTYPE", "12");
				loginnew.this.startActivity(loginPage);
				
			}
		});
		// Submit button of the full login form. loginButton below belongs to the quick-login
		// password panel.
		Button loginSubmitButton = (Button) findViewById(ViewIds.btnSubmitLogin);
		// Quick-login password flow: hide the keyboard, reject an empty password, check the
		// network, then show the progress dialog and send the request on a worker thread. Android
		// does not allow network calls on the main thread.
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);

				if (passwordInput.getText().toString().equals(""))
				{
					alertBuilder.setMessage(ResourceIds.passwordblank);
					alertBuilder.show();
					passwordInput.requestFocus();
					return;

				}

				if(!BankActivity.isNetworkAvailable(loginnew.this))
				{
					alertBuilder.setMessage(ResourceIds.notConnectedNet);
					alertBuilder.show();
					return;
				}
				progressDialog.show();
				// Created inside the click handler, so it is bound to the main thread's Looper.
				// The worker sends message 0 for every handled failure; the handler then dismisses
				// the dialog, clears the password and shows errorMessage in errorLabel.
				@SuppressLint("HandlerLeak") final Handler mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg)
					{
						progressDialog.dismiss();
						passwordInput.setText("");
						errorLabel.setText(errorMessage);
						passwordInput.requestFocus();
					}
				};
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// The typed password goes through BankActivity.xorEncodeBase64 before
							// it is placed in the PASSWORD tag. The builder fills the user tag
							// from userAlphaCode.
							requestXml = buildMobileLoginRequest(BankActivity.userId, passwordInput.getText().toString());

							// The hash covers the request as built, before appendChecksum adds the
							// value, so the checksum never hashes itself.
							requestSignature = sha512Hash(requestXml);
							requestXml = appendChecksum(requestXml, requestSignature);
							errorMessage = "";
							HttpClient httpClient = createHttpClient();
							HttpParams myParams = httpClient.getParams();
							// Connect and read timeouts are both 120000 ms, that is two minutes
							// each.
							HttpConnectionParams.setConnectionTimeout(myParams, 120000);
							HttpConnectionParams.setSoTimeout(myParams, 120000);
							// The whole XML travels as the single form field strRequest,
							// URL-encoded as UTF-8.
							HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/ValidateNetBankUser");
							// Add your data
							List nameValuePairs = new ArrayList();
							nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							HttpEntity response = httpClient.execute(httppost).getEntity();
							if (response != null)
							{
								// The entire body is upper-cased, so every tag lookup below uses
								// upper-case names. Every value, including the RESULTDESC text
								// shown to the user, also arrives in capitals.
								responseXml = EntityUtils.toString(response).toUpperCase();
								// An HTML page in place of XML marks a server-side error. A body
								// starting with <!DOCTYPE maps to httpError1 and an HTML error
								// title maps to httpError3; the thread then stops after notifying
								// the handler.
								if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
									if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
									{
										errorMessage = getResources().getString(ResourceIds.httpError1);
									}
									else
									{
										errorMessage = getResources().getString(ResourceIds.httpError3);
									}
									mHandler.sendEmptyMessage(0);
									return;
								}
							}
								
								
							int resultGrpCodeCount = 0,resultBenCodeCount=0;
							// indexOf(...) > 0 accepts the tag anywhere past position 0. A body
							// starting with "<VSTLRESPONSE>" gives index 1 and passes; a missing
							// tag gives -1 and ends the login with httpError2.
							if(responseXml.indexOf("VSTLRESPONSE")>0)
							{
								// The reply carries its inner XML entity-escaped, and the escapes
								// are upper case because the body was upper-cased. &AMP; is
								// replaced last, so "&AMP;LT;" becomes "&LT;" rather than "<",
								// which undoes exactly one level of escaping.
								String tmpXml=responseXml;
								tmpXml = replaceText(tmpXml,"&LT;", "<");
								tmpXml = replaceText(tmpXml,"&GT;", ">");
								tmpXml = replaceText(tmpXml,"&AMP;", "&");
								// Extraction runs on the unescaped copy. The hash is therefore
								// taken over upper-cased text, while the comparison below ignores
								// case and surrounding spaces.
								String resTagXml = extractXmlTag(tmpXml,"VSTLRESPONSE");
								// The response checksum is computed and compared
								String responseChecksum = sha512Hash("<VSTLRESPONSE>"+resTagXml+"</VSTLRESPONSE>");
								// Only a VSTLCHECKSUM that is present gets checked. A reply
								// without it goes straight on to the result code.
								if(responseXml.indexOf("VSTLCHECKSUM")>0)
								{
									String vstlCheckSumtagvalue = extractXmlTag(tmpXml,"VSTLCHECKSUM");
									if(!vstlCheckSumtagvalue.trim().equalsIgnoreCase(responseChecksum))
									{
										errorMessage = getResources().getString(ResourceIds.httpError2);
										mHandler.sendEmptyMessage(0);
										return;
									}
								}
							}
							else
							{
								errorMessage = getResources().getString(ResourceIds.httpError2);
								mHandler.sendEmptyMessage(0);
								return;
							}
							// Any RESULTCODE other than "0" is a rejected login, and the server's
							// RESULTDESC becomes the message shown to the user.
							if (!parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
							{
								String errorMsg="";
								errorMsg=parseTagValueChecked(responseXml,"RESULTDESC");
								errorMessage = errorMsg;
								mHandler.sendEmptyMessage(0);
								return;
							}			
							// Seeds userId from loginUserId. The reply's USERID overwrites it
							// again further down.
							BankActivity.userId = BankActivity.loginUserId;
							BankActivity.userType = PreferenceHelper.getString(loginnew.this, BankActivity.passbookUserTypeKey, "");
							// Optional profile tags overwrite their shared field only when
							// present. A field whose tag is missing keeps the value from an
							// earlier login in this process.
							if(containsTag(responseXml, "LASTLOGIN"))
							{
								lastLogin = parseTagValueChecked(responseXml,"LASTLOGIN");
							}
							if(containsTag(responseXml, "PINEXPIRY"))
							{
								pinExpiry = parseTagValueChecked(responseXml,"PINEXPIRY");
							}
							// PINEXPIRY is read as minutes and stored in milliseconds: 0 becomes
							// the default of 120000 ms, and 5 becomes 5*60*1000 = 300000 ms. A
							// non-numeric value raises NumberFormatException, which is neither of
							// the two exception types caught at the end of this block.
							pinExpiryTimeout = Long.parseLong(pinExpiry);
							if(pinExpiryTimeout==0)
							{
								pinExpiryTimeout=2*60*1000;
							}
							else
							{
								pinExpiryTimeout= pinExpiryTimeout*60*1000;
							}
							if(containsTag(responseXml,"WORKINGDATE"))
							{
								trnDate = parseTagValueChecked(responseXml,"WORKINGDATE");
							}
							if(containsTag(responseXml,"MOBILENO"))
							{
								mobileNumber = parseTagValueChecked(responseXml,"MOBILENO");
							}
							if(containsTag(responseXml,"EMAILID"))
							{
								emailId = parseTagValueChecked(responseXml,"EMAILID");
							}
							if(containsTag(responseXml,"BRANCHCODE"))
							{
								branchCode = parseTagValueChecked(responseXml,"BRANCHCODE");
							}
							if(containsTag(responseXml,"BRANCHNAME"))
							{
								branchName = parseTagValueChecked(responseXml,"BRANCHNAME");
							}
								
							if(containsTag(responseXml,"PINCHGREQ"))
							{
								pinChangeRequired = parseTagValueChecked(responseXml,"PINCHGREQ");
							}
							if(containsTag(responseXml,"TPINCHGREQ"))
							{
								tpinChangeRequired = parseTagValueChecked(responseXml,"TPINCHGREQ");
							}
							if(containsTag(responseXml,"FORCECHANGEPWD"))
							{
								forceChangePassword = parseTagValueChecked(responseXml,"FORCECHANGEPWD");
							}
							
							if(containsTag(responseXml,"CUSTGROUPNO"))
							{
								custGroupNo = parseTagValueChecked(responseXml,"CUSTGROUPNO");
							}
							
							if (containsTag(responseXml, "CUSTOMERBASETYPE")) {
								custBaseType = parseTagValueChecked(responseXml, "CUSTOMERBASETYPE");
							}

							if (containsTag(responseXml, "CELLPROVIDERID")) {
								cellProviderId = parseTagValueChecked(responseXml, "CELLPROVIDERID");
							}

							if (containsTag(responseXml, "SMSPWDREQUIRED")) {
								smsPwdRequired = parseTagValueChecked(responseXml, "SMSPWDREQUIRED");
							}

							if (containsTag(responseXml, "EMAILPWDREQUIRED")) {
								emailPwdRequired = parseTagValueChecked(responseXml, "EMAILPWDREQUIRED");
							}

							if (containsTag(responseXml, "CUSTEMAILID")) {
								custEmailId = parseTagValueChecked(responseXml, "CUSTEMAILID");
							}

							if (containsTag(responseXml, "CITYCODE")) {
								cityCode = parseTagValueChecked(responseXml, "CITYCODE");
							}

							if (containsTag(responseXml, "TAXID")) {
								taxId = parseTagValueChecked(responseXml, "TAXID");
							}

							if (containsTag(responseXml, "BDATE")) {
								birthDate = parseTagValueChecked(responseXml, "BDATE");
							}
							
							if (containsTag(responseXml, "WALLETACNO")) {
								walletAcNo = parseTagValueChecked(responseXml, "WALLETACNO");
							}

							if (containsTag(responseXml, "WALLETMOBNO")) {
								walletMobNo = parseTagValueChecked(responseXml, "WALLETMOBNO");
							}
							if (containsTag(responseXml, "PRIMUSER")) {
								primaryUser = parseTagValueChecked(responseXml, "PRIMUSER");
							}
							// CLIENTID is read only when DPID is present.
							if (containsTag(responseXml, "DPID")) {
								dpId = parseTagValueChecked(responseXml, "DPID");
								clientId = parseTagValueChecked(responseXml, "CLIENTID");
							}
							// LOGINAUTO is also written to preferences, so it outlives the
							// process.
							if (containsTag(responseXml, "LOGINAUTO")) {
								loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
								PreferenceHelper.putString(loginnew.this, "LOGINAUTO", parseTagValueChecked(responseXml, "LOGINAUTO"));
							}
							if (containsTag(responseXml, "FORCECHANGEPWD")) {
								forceChangePassword = parseTagValueChecked(responseXml, "FORCECHANGEPWD");
							}
							
							
							
							// PPSIMAGE is read without a containsTag test, so its value is
							// whatever parseTagValueChecked yields for this reply.
							ppsImage = parseTagValueChecked(responseXml, "PPSIMAGE");
							if(containsTag(responseXml, "NAME"))
							{
								customerName = parseTagValueChecked(responseXml, "NAME");
							}
							// Unlike the other optional tags, a missing SMSNUMBER clears
							// sendNumberKey to an empty string instead of keeping the old value.
							if(containsTag(responseXml, "SMSNUMBER"))
							{
								sendNumberKey = parseTagValueChecked(responseXml, "SMSNUMBER");
							}
							else
							{
								sendNumberKey ="";
							}
							// The reply's USERID replaces the seeded value, and the footer and
							// fetchMenuRights below use it.
							userId = parseTagValueChecked(responseXml, "USERID");

							BankActivity.userId = parseTagValueChecked(responseXml, "USERID");
							customerId = parseTagValueChecked(responseXml, "CUSTID");
							if(containsTag(responseXml, "LOGINAUTO"))
							{
								loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
							}

							// Global.DEVICE_NAME can be null. The fallback joins manufacturer and
							// model with a single space.
							String deviceName = Global.getString(getContentResolver(), Global.DEVICE_NAME);
							try
							{
								// A SecurityException is only logged, which leaves androidId at
								// whatever it held before.
								androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Secure.ANDROID_ID);
							}
							catch(SecurityException se2)
							{
								se2.printStackTrace();
							}
							if (deviceName == null) {
								deviceName = Build.MANUFACTURER + " " + Build.MODEL;
							}
							// Rebuilds the shared footer that later requests append. It holds the
							// client IP, the session id twice, the LOGINAUTO value, the user id,
							// and a pipe-separated device string ending in two literal 0 fields.
							// fetchMenuRights reads this footer, so it has to be rebuilt before
							// that call.
							requestFooter = "<CLIENTIPLOG>" + getLocalIpAddress() + "</CLIENTIPLOG><SESSIONID>" + sessionId + "</SESSIONID><SESSIDLOG>" + sessionId + "</SESSIDLOG><LOGAUTO>" + loginAuto + "</LOGAUTO><USERIDLOG>" + userId + "</USERIDLOG><CLIENTDEVICELOG>" + deviceName + "|" + androidId + "|" + clientDeviceInfo + "|" + clientDeviceExtra + "|0|0</CLIENTDEVICELOG>";
							PreferenceHelper.putString(getApplicationContext(), sendNumberKey, sendNumberKey);
							// Every list restarts with a placeholder at index 0: the
							// select-account text for account lists and "0" for currency lists.
							// Real entries therefore start at index 1, and each account list stays
							// index-aligned with its currency list.
							groupAccounts.clear();
							groupAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							transferAccounts.clear();
							transferAccountTypes.clear();
							transferAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							transferAccountTypes.add(0, getResources().getString(ResourceIds.accountSelTxt));
							operativeAccounts.clear();
							operativeAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							transferCurrencies.clear();
							transferCurrencies.add(0, "0");
							operativeCurrencies.clear();
							operativeCurrencies.add(0, "0");
							baseType5Accounts.clear();
							baseType5Accounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							baseType5Currencies.clear();
							baseType5Currencies.add(0, "0");
							baseType6Accounts.clear();
							baseType6Accounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							baseType6Currencies.clear();
							baseType6Currencies.add(0, "0");

							try
							{
								// A missing or non-numeric GRPACCOUNTCOUNT falls back to 0,
								// leaving only the placeholders and an empty GRPACNO.
								resultGrpCodeCount=Integer.parseInt(parseTagValueChecked(responseXml, "GRPACCOUNTCOUNT"));
							}
							catch(Exception ex3)
							{
								resultGrpCodeCount=0;
							}
							groupAccountList = "";
							if (resultGrpCodeCount > 0)
							{
								int k = 1,j1kb=1,k1kb=1;

								// Indices run from 1 to the count inclusive, matching tags
								// GRPACNO1 to GRPACNOn. A comma follows every entry except the
								// last, so three accounts A, B and C give "A,B,C".
								for (int i=1;i<=resultGrpCodeCount;i++) {

									if (i == resultGrpCodeCount) {
										groupAccountList += parseTagValueChecked(responseXml, "GRPACNO" + i);
									}
									else {
										groupAccountList += parseTagValueChecked(responseXml, "GRPACNO" + i)+ ",";
									}
									// The list holds only the placeholder and the i-1 earlier
									// accounts at this point, so add(i, ...) appends in reply
									// order.
									groupAccounts.add(i, parseTagValueChecked(responseXml, "GRPACNO" + i));
									// Transfer accounts are always inserted right after the placeholder entry
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
										// Inserting at index 1 reverses reply order. Accounts A
										// then B, both of type 2, give [placeholder, B, A]. The
										// type and currency lists are inserted the same way, so
										// all three stay aligned.
										transferAccounts.add(1, parseTagValueChecked(responseXml, "GRPACNO" + i));
										transferAccountTypes.add(1, parseTagValueChecked(responseXml, "GRPACBASETYPE" + i));
										transferCurrencies.add(1, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
									}
									// Base types 2 through 6 count as operative. k tracks how many
									// have been added, so these lists keep reply order.
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("4")||parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("5")||parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("6")) {
										operativeAccounts.add(k, parseTagValueChecked(responseXml, "GRPACNO" + i));
										operativeCurrencies.add(k, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
										k = k + 1;
									}
									// Types 5 and 6 also get their own lists with separate
									// counters. A type 5 account therefore appears both here and
									// in the operative list.
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5")) {
										baseType5Accounts.add(j1kb, parseTagValueChecked(responseXml, "GRPACNO" + i));
										baseType5Currencies.add(j1kb, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
										j1kb = j1kb + 1;
									}
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
										baseType6Accounts.add(k1kb, parseTagValueChecked(responseXml, "GRPACNO" + i));
										baseType6Currencies.add(k1kb, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
										k1kb = k1kb + 1;
									}

								}
							}
							// GRPACNO keeps the comma-joined account string built above.
							GRPACNO = groupAccountList;
							beneficiaryAccounts.clear();
							beneficiaryAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							beneficiaryLabels.clear();
							beneficiaryNumbers.clear();
							beneficiaryLabels.add(0,"Select");
							beneficiaryNumbers.add(0,"Select");
							beneficiaryCurrencies.clear();
							beneficiaryCurrencies.add(0,"Select");

							try
							{
								resultBenCodeCount=Integer.parseInt(parseTagValueChecked(responseXml, "BENACCOUNTCOUNT"));
							}
							catch(Exception ex3)
							{
								resultBenCodeCount=0;
							}

							if (resultBenCodeCount > 0)
							{
								// Only beneficiaries of base type 2, 3 or 4 are kept, appended in
								// reply order with labels like "NAME - NUMBER". Skipped entries
								// mean list positions need not match the BENAC index from the
								// reply.
								for (int i = 1; i <= resultBenCodeCount; i++)
								{
									if(parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("4")) {
										beneficiaryAccounts.add(parseTagValueChecked(responseXml, "BENACNO" + i));

										beneficiaryLabels.add(parseTagValueChecked(responseXml, "BENACNAME" + i)+" - "+ parseTagValueChecked(responseXml, "BENACNO" + i));
										beneficiaryCurrencies.add(parseTagValueChecked(responseXml, "BENACCURCODE" + i));

									}


								}
							}
							
							// fetchMenuRights runs on this same worker thread and overwrites
							// responseXml, which is why all parsing comes first. An IOException
							// from it lands in the catch below and shows httpError4.
							fetchMenuRights();
							// This screen is finished before the next one starts, so it is not
							// left on the back stack behind it.
							finish();
							String smsNumb=PreferenceHelper.getString(getApplicationContext(), savedSmsNumberKey, "");
							// A PINCHGREQ or FORCECHANGEPWD of "1" opens ChangePasswordNew with
							// its extra set to 0. Otherwise the index screen opens.
							if(BankActivity.pinChangeRequired.equals("1") || BankActivity.forceChangePassword.equals("1")){
								Intent i=new Intent(loginnew.this,ChangePasswordNew.class);
								i.putExtra("com.vstl.mwbanken.chgPwd", 0);
								loginnew.this.overridePendingTransition(AttrIds.enterAnim,  AttrIds.exitAnim);
								startActivity(i);
							}else if(BankActivity.forceChangePassword.equals("1")){
								Intent i=new Intent(loginnew.this,changepasswordMPin.class);
								loginnew.this.overridePendingTransition(AttrIds.enterAnim,  AttrIds.exitAnim);
								startActivity(i);
							} else{
								Intent i=new Intent(loginnew.this,index.class);
								loginnew.this.overridePendingTransition(AttrIds.enterAnim,  AttrIds.exitAnim);
								startActivity(i);																	
							}

						}
						catch (ClientProtocolException fe2) {
							errorMessage = getResources().getString(ResourceIds.httpError4);
							mHandler.sendEmptyMessage(0);
							return;
						} catch (IOException fe3) {
							fe3.printStackTrace();
							errorMessage = getResources().getString(ResourceIds.httpError4);
							mHandler.sendEmptyMessage(0);
						}
						return;
					}
				};
				thread.start();
			}
		});
	
		
		// Full-login flow: reads the typed user id and password, and requires the captcha checkbox
		// only when the captcha row is shown. It then follows the same request, checksum and
		// parsing steps as the quick login.
		loginSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View arg0) {

				EditText userIdField = (EditText) findViewById(ViewIds.lblLoginName2);
				EditText passwordField = (EditText) findViewById(ViewIds.lblLoginPassword2);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				CheckBox loginCaptchaCheckBox = (CheckBox) findViewById(ViewIds.chkLoginCaptcha);
				if (passwordField.getText().toString().equals(""))
				{
					alertBuilder.setMessage(ResourceIds.passwordblank4);
					alertBuilder.show();
					passwordField.requestFocus();
					return;

				}
				// Uses the same test as onCreate's visibility rule: mode "0", a positive count and
				// a non-empty image mean the row is visible and its checkbox must be ticked.
				// Integer.parseInt throws on a non-numeric count.
				if(captchaMode.equals("0")){
					if(Integer.parseInt(captchaCount)>0 && !captchaImage.equalsIgnoreCase("")){
						if(!loginCaptchaCheckBox.isChecked()){
							alertBuilder.setMessage(ResourceIds.capchacodeblank);
							alertBuilder.show();
							loginCaptchaCheckBox.requestFocus();
							return;
						}
					}
				}
				if(!BankActivity.isNetworkAvailable(loginnew.this))
				{
					alertBuilder.setMessage(ResourceIds.notConnectedNet);
					alertBuilder.show();
					return;
				}
				progressDialog.show();

				// This handler writes errorMessage into the captcha label of the full form rather
				// than into errorLabel.
				@SuppressLint("HandlerLeak") final Handler mHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						progressDialog.dismiss();
						EditText userIdField = (EditText) findViewById(ViewIds.lblLoginName2);
						EditText passwordField = (EditText) findViewById(ViewIds.lblLoginPassword2);
						TextView loginCaptchaInput1 = (TextView) findViewById(ViewIds.lblLoginCaptchaInput);
						passwordField.setText("");
						loginCaptchaInput1.setText(errorMessage);
						passwordField.requestFocus();
					}
				};
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							EditText userIdField = (EditText) findViewById(ViewIds.lblLoginName2);
							EditText passwordField = (EditText) findViewById(ViewIds.lblLoginPassword2);
							// Uses buildLoginRequest, whose request carries an empty CARDNODIGITS
							// tag where the other two builders carry MOBLOGIN.
							requestXml = buildLoginRequest(userIdField.getText().toString(),passwordField.getText().toString());
							requestSignature = sha512Hash(requestXml);
							requestXml = appendChecksum(requestXml, requestSignature);
							errorMessage = "";
							HttpClient httpClient = createHttpClient();
							HttpParams myParams = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(myParams, 120000);
							HttpConnectionParams.setSoTimeout(myParams, 120000);
							HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/ValidateNetBankUser");
							// Add your data
							List nameValuePairs = new ArrayList();
							nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							HttpEntity response = httpClient.execute(httppost).getEntity();
							if (response != null)
							{
								responseXml = EntityUtils.toString(response).toUpperCase();
								if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
									if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
									{
										errorMessage = getResources().getString(ResourceIds.httpError1);
									}
									else
									{
										errorMessage = getResources().getString(ResourceIds.httpError3);
									}
									mHandler.sendEmptyMessage(0);
									return;
								}
							}
								
								
							int resultGrpCodeCount = 0,resultBenCodeCount=0;
							// Same envelope and checksum test as the quick login; a reply without
							// VSTLRESPONSE ends with httpError2.
							if(responseXml.indexOf("VSTLRESPONSE")>0)
							{
								String tmpXml=responseXml;
								tmpXml = replaceText(tmpXml,"&LT;", "<");
								tmpXml = replaceText(tmpXml,"&GT;", ">");
								tmpXml = replaceText(tmpXml,"&AMP;", "&");
								String resTagXml = extractXmlTag(tmpXml,"VSTLRESPONSE");
								// The response checksum is computed and compared
								String responseChecksum = sha512Hash("<VSTLRESPONSE>"+resTagXml+"</VSTLRESPONSE>");
								if(responseXml.indexOf("VSTLCHECKSUM")>0)
								{
									String vstlCheckSumtagvalue = extractXmlTag(tmpXml,"VSTLCHECKSUM");
									if(!vstlCheckSumtagvalue.trim().equalsIgnoreCase(responseChecksum))
									{
										errorMessage = getResources().getString(ResourceIds.httpError2);
										mHandler.sendEmptyMessage(0);
										return;
									}
								}
							}
							else
							{
								errorMessage = getResources().getString(ResourceIds.httpError2);
								mHandler.sendEmptyMessage(0);
								return;
							}
							if (!parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
							{
								String errorMsg="";
								errorMsg=parseTagValueChecked(responseXml,"RESULTDESC");
								errorMessage = errorMsg;
								mHandler.sendEmptyMessage(0);
								return;
							}			
							BankActivity.userId = BankActivity.loginUserId;
							BankActivity.userType = PreferenceHelper.getString(loginnew.this, BankActivity.passbookUserTypeKey, "");
							if(containsTag(responseXml, "LASTLOGIN"))
							{
								lastLogin = parseTagValueChecked(responseXml,"LASTLOGIN");
							}
							if(containsTag(responseXml, "PINEXPIRY"))
							{
								pinExpiry = parseTagValueChecked(responseXml,"PINEXPIRY");
							}
							// Same minutes-to-milliseconds rule as the quick login, with 0 mapping
							// to 120000 ms.
							pinExpiryTimeout = Long.parseLong(pinExpiry);
							if(pinExpiryTimeout==0)
							{
								pinExpiryTimeout=2*60*1000;
							}
							else
							{
								pinExpiryTimeout= pinExpiryTimeout*60*1000;
							}
							if(containsTag(responseXml,"WORKINGDATE"))
							{
								trnDate = parseTagValueChecked(responseXml,"WORKINGDATE");
							}
							if(containsTag(responseXml,"MOBILENO"))
							{
								mobileNumber = parseTagValueChecked(responseXml,"MOBILENO");
							}
							if(containsTag(responseXml,"EMAILID"))
							{
								emailId = parseTagValueChecked(responseXml,"EMAILID");
							}
							if(containsTag(responseXml,"BRANCHCODE"))
							{
								branchCode = parseTagValueChecked(responseXml,"BRANCHCODE");
							}
							if(containsTag(responseXml,"BRANCHNAME"))
							{
								branchName = parseTagValueChecked(responseXml,"BRANCHNAME");
							}

							if(containsTag(responseXml,"PINCHGREQ"))
							{
								pinChangeRequired = parseTagValueChecked(responseXml,"PINCHGREQ");
							}
							if(containsTag(responseXml,"TPINCHGREQ"))
							{
								tpinChangeRequired = parseTagValueChecked(responseXml,"TPINCHGREQ");
							}
							if(containsTag(responseXml,"FORCECHANGEPWD"))
							{
								forceChangePassword = parseTagValueChecked(responseXml,"FORCECHANGEPWD");
							}
							
							if(containsTag(responseXml,"CUSTGROUPNO"))
							{
								custGroupNo = parseTagValueChecked(responseXml,"CUSTGROUPNO");
							}
							
							if (containsTag(responseXml, "CUSTOMERBASETYPE")) {
								custBaseType = parseTagValueChecked(responseXml, "CUSTOMERBASETYPE");
							}

							if (containsTag(responseXml, "CELLPROVIDERID")) {
								cellProviderId = parseTagValueChecked(responseXml, "CELLPROVIDERID");
							}

							if (containsTag(responseXml, "SMSPWDREQUIRED")) {
								smsPwdRequired = parseTagValueChecked(responseXml, "SMSPWDREQUIRED");
							}

							if (containsTag(responseXml, "EMAILPWDREQUIRED")) {
								emailPwdRequired = parseTagValueChecked(responseXml, "EMAILPWDREQUIRED");
							}

							if (containsTag(responseXml, "CUSTEMAILID")) {
								custEmailId = parseTagValueChecked(responseXml, "CUSTEMAILID");
							}

							if (containsTag(responseXml, "CITYCODE")) {
								cityCode = parseTagValueChecked(responseXml, "CITYCODE");
							}

							if (containsTag(responseXml, "TAXID")) {
								taxId = parseTagValueChecked(responseXml, "TAXID");
							}

							if (containsTag(responseXml, "BDATE")) {
								birthDate = parseTagValueChecked(responseXml, "BDATE");
							}
							
							if (containsTag(responseXml, "WALLETACNO")) {
								walletAcNo = parseTagValueChecked(responseXml, "WALLETACNO");
							}

							if (containsTag(responseXml, "WALLETMOBNO")) {
								walletMobNo = parseTagValueChecked(responseXml, "WALLETMOBNO");
							}
							if (containsTag(responseXml, "PRIMUSER")) {
								primaryUser = parseTagValueChecked(responseXml, "PRIMUSER");
							}
							if (containsTag(responseXml, "DPID")) {
								dpId = parseTagValueChecked(responseXml, "DPID");
								clientId = parseTagValueChecked(responseXml, "CLIENTID");
							}
							if (containsTag(responseXml, "LOGINAUTO")) {
								loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
								PreferenceHelper.putString(loginnew.this, "LOGINAUTO", parseTagValueChecked(responseXml, "LOGINAUTO"));
							}
							
							ppsImage = parseTagValueChecked(responseXml, "PPSIMAGE");
							if(containsTag(responseXml, "NAME"))
							{
								customerName = parseTagValueChecked(responseXml, "NAME");
							}
							if(containsTag(responseXml, "SMSNUMBER"))
							{
								sendNumberKey = parseTagValueChecked(responseXml, "SMSNUMBER");
							}
							else
							{
								sendNumberKey ="";
							}
							userId = parseTagValueChecked(responseXml, "USERID");

							BankActivity.userId = parseTagValueChecked(responseXml, "USERID");
							customerId = parseTagValueChecked(responseXml, "CUSTID");
							if(containsTag(responseXml, "LOGINAUTO"))
							{
								loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
							}

							String deviceName = Global.getString(getContentResolver(), Global.DEVICE_NAME);
							try
							{
								androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Secure.ANDROID_ID);
							}
							catch(SecurityException se2)
							{
								se2.printStackTrace();
							}
							if (deviceName == null) {
								deviceName = Build.MANUFACTURER + " " + Build.MODEL;
							}
							requestFooter = "<CLIENTIPLOG>" + getLocalIpAddress() + "</CLIENTIPLOG><SESSIONID>" + sessionId + "</SESSIONID><SESSIDLOG>" + sessionId + "</SESSIDLOG><LOGAUTO>" + loginAuto + "</LOGAUTO><USERIDLOG>" + userId + "</USERIDLOG><CLIENTDEVICELOG>" + deviceName + "|" + androidId + "|" + clientDeviceInfo + "|" + clientDeviceExtra + "|0|0</CLIENTDEVICELOG>";
							PreferenceHelper.putString(getApplicationContext(), sendNumberKey, sendNumberKey);
							// The lists are reset to their index-0 placeholders as in the quick
							// login, but transferAccountTypes is neither cleared nor filled in
							// this path.
							groupAccounts.clear();
							groupAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							transferAccounts.clear();
							transferAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							operativeAccounts.clear();
							operativeAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							transferCurrencies.clear();
							transferCurrencies.add(0, "0");
							operativeCurrencies.clear();
							operativeCurrencies.add(0, "0");
							baseType5Accounts.clear();
							baseType5Accounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							baseType5Currencies.clear();
							baseType5Currencies.add(0, "0");
							baseType6Accounts.clear();
							baseType6Accounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							baseType6Currencies.clear();
							baseType6Currencies.add(0, "0");

							try
							{
								resultGrpCodeCount=Integer.parseInt(parseTagValueChecked(responseXml, "GRPACCOUNTCOUNT"));
							}
							catch(Exception ex3)
							{
								resultGrpCodeCount=0;
							}

							groupAccountList = "";
							if (resultGrpCodeCount > 0)
							{
								int k = 1,j1kb=1,k1kb=1;

								for (int i=1;i<=resultGrpCodeCount;i++) {

									if (i == resultGrpCodeCount) {
										groupAccountList += parseTagValueChecked(responseXml, "GRPACNO" + i);
									}
									else {
										groupAccountList += parseTagValueChecked(responseXml, "GRPACNO" + i)+ ",";
									}
									groupAccounts.add(i, parseTagValueChecked(responseXml, "GRPACNO" + i));
									// Here transfer accounts and currencies are appended rather
									// than inserted at index 1, so they keep reply order.
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
										transferAccounts.add(parseTagValueChecked(responseXml, "GRPACNO" + i));
										transferCurrencies.add(parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
									}
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("4")||parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("5")||parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("6")) {
										operativeAccounts.add(k, parseTagValueChecked(responseXml, "GRPACNO" + i));
										operativeCurrencies.add(k, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
										k = k + 1;
									}
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5")) {
										baseType5Accounts.add(j1kb, parseTagValueChecked(responseXml, "GRPACNO" + i));
										baseType5Currencies.add(j1kb, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
										j1kb = j1kb + 1;
									}
									if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
										baseType6Accounts.add(k1kb, parseTagValueChecked(responseXml, "GRPACNO" + i));
										baseType6Currencies.add(k1kb, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
										k1kb = k1kb + 1;
									}

								}
							}
							GRPACNO = groupAccountList;
							beneficiaryAccounts.clear();
							beneficiaryAccounts.add(0, getResources().getString(ResourceIds.accountSelTxt));
							beneficiaryLabels.clear();
							beneficiaryLabels.add(0,"Select");
							beneficiaryCurrencies.clear();
							beneficiaryCurrencies.add(0,"Select");

							try
							{
								resultBenCodeCount=Integer.parseInt(parseTagValueChecked(responseXml, "BENACCOUNTCOUNT"));
							}
							catch(Exception ex3)
							{
								resultBenCodeCount=0;
							}

							if (resultBenCodeCount > 0)
							{
								for (int i = 1; i <= resultBenCodeCount; i++)
								{
									if(parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("4")) {
										beneficiaryAccounts.add(parseTagValueChecked(responseXml, "BENACNO" + i));

										beneficiaryLabels.add(parseTagValueChecked(responseXml, "BENACNAME" + i)+" - "+ parseTagValueChecked(responseXml, "BENACNO" + i));
										beneficiaryCurrencies.add(parseTagValueChecked(responseXml, "BENACCURCODE" + i));
									}
								}
							}
							
							
							
							

							fetchMenuRights();
							finish();
							String smsNumb=PreferenceHelper.getString(getApplicationContext(), savedSmsNumberKey, "");

							// This path has two destinations: ChangePasswordNew when a PIN change
							// or forced password change is flagged, otherwise the index screen.
							if(BankActivity.pinChangeRequired.equals("1") || BankActivity.forceChangePassword.equals("1")){
								Intent i=new Intent(loginnew.this,ChangePasswordNew.class);
								i.putExtra("com.vstl.mwbanken.chgPwd", 0);
								loginnew.this.overridePendingTransition(AttrIds.enterAnim,  AttrIds.exitAnim);
								startActivity(i);
							} else{
								Intent i=new Intent(loginnew.this,index.class);
								loginnew.this.overridePendingTransition(AttrIds.enterAnim,  AttrIds.exitAnim);
								startActivity(i);
							}
						}
						catch (ClientProtocolException fe2) {
							errorMessage = getResources().getString(ResourceIds.httpError4);
							mHandler.sendEmptyMessage(0);
							return;
						} catch (IOException fe3) {
							fe3.printStackTrace();
							errorMessage = getResources().getString(ResourceIds.httpError4);
							mHandler.sendEmptyMessage(0);
						}
						return;
					}
				};
				thread.start();
			}
		});
		
	}


	// Logs in with the PIN stored in the preferences
	public static void loginWithStoredPin(final Context context)
	{
		// Reads the window token from pinPanel because no clicked view is passed in. pinPanel,
		// progressDialog, passwordInput and errorLabel all come from onCreate.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pinPanel.getWindowToken(), 0);
		progressDialog.show();
		// The no-argument Handler binds to the calling thread's Looper, so this method has to be
		// called from the main thread.
		@SuppressLint("HandlerLeak") final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				passwordInput.setText("");
				errorLabel.setText(errorMessage);
				passwordInput.requestFocus();
			}
		};
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The PIN comes from preferences under mpinEncryptedKey and is empty when
					// nothing is stored.
					requestXml = buildStoredLoginRequest(BankActivity.userId,
							PreferenceHelper.getString(context, BankActivity.mpinEncryptedKey, ""));

					requestSignature = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestSignature);
					errorMessage = "";
					HttpClient httpClient = createHttpClient();
					HttpParams myParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(myParams, 120000);
					HttpConnectionParams.setSoTimeout(myParams, 120000);
					HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/ValidateNetBankUser");
					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity response = httpClient.execute(httppost).getEntity();
					if (response != null)
					{
						responseXml = EntityUtils.toString(response).toUpperCase();
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
							{
								// Error strings come from the passed context because this method
								// is static and has no activity of its own.
								errorMessage = context.getResources().getString(ResourceIds.httpError1);
							}
							else
							{
								errorMessage = context.getResources().getString(ResourceIds.httpError3);
							}
							mHandler.sendEmptyMessage(0);
							return;
						}
					}

					int resultGrpCodeCount = 0,resultBenCodeCount=0;
					// Same envelope, unescaping and checksum steps as the button paths.
					if(responseXml.indexOf("VSTLRESPONSE")>0)
					{
						String tmpXml=responseXml;
						tmpXml = replaceText(tmpXml,"&LT;", "<");
						tmpXml = replaceText(tmpXml,"&GT;", ">");
						tmpXml = replaceText(tmpXml,"&AMP;", "&");
						String resTagXml = extractXmlTag(tmpXml,"VSTLRESPONSE");
						// The response checksum is computed and compared
						String responseChecksum = sha512Hash("<VSTLRESPONSE>"+resTagXml+"</VSTLRESPONSE>");
						if(responseXml.indexOf("VSTLCHECKSUM")>0)
						{
							String vstlCheckSumtagvalue = extractXmlTag(tmpXml,"VSTLCHECKSUM");
							if(!vstlCheckSumtagvalue.trim().equalsIgnoreCase(responseChecksum))
							{
								errorMessage = context.getResources().getString(ResourceIds.httpError2);
								mHandler.sendEmptyMessage(0);
								return;
							}
						}
					}
					else
					{
						errorMessage = context.getResources().getString(ResourceIds.httpError2);
						mHandler.sendEmptyMessage(0);
						return;
					}
					if (!parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						String errorMsg="";
						errorMsg=parseTagValueChecked(responseXml,"RESULTDESC");
						errorMessage = errorMsg;
						mHandler.sendEmptyMessage(0);
						return;
					}
					// Unlike the button paths, userId is taken straight from the reply's USERID
					// and not first seeded from loginUserId.
					BankActivity.userId = parseTagValueChecked(responseXml, "USERID");
					BankActivity.userType = PreferenceHelper.getString(context, BankActivity.passbookUserTypeKey, "");
					if(containsTag(responseXml, "LASTLOGIN"))
					{
						lastLogin = parseTagValueChecked(responseXml,"LASTLOGIN");
					}
					if(containsTag(responseXml, "PINEXPIRY"))
					{
						pinExpiry = parseTagValueChecked(responseXml,"PINEXPIRY");
					}
					// Same PIN-expiry rule: minutes to milliseconds, with 0 giving 120000 ms.
					pinExpiryTimeout = Long.parseLong(pinExpiry);
					if(pinExpiryTimeout==0)
					{
						pinExpiryTimeout=2*60*1000;
					}
					else
					{
						pinExpiryTimeout= pinExpiryTimeout*60*1000;
					}
					if(containsTag(responseXml,"WORKINGDATE"))
					{
						trnDate = parseTagValueChecked(responseXml,"WORKINGDATE");
					}
					if(containsTag(responseXml,"MOBILENO"))
					{
						mobileNumber = parseTagValueChecked(responseXml,"MOBILENO");
					}
					if(containsTag(responseXml,"EMAILID"))
					{
						emailId = parseTagValueChecked(responseXml,"EMAILID");
					}
					if(containsTag(responseXml,"BRANCHCODE"))
					{
						branchCode = parseTagValueChecked(responseXml,"BRANCHCODE");
					}
					if(containsTag(responseXml,"BRANCHNAME"))
					{
						branchName = parseTagValueChecked(responseXml,"BRANCHNAME");
					}
					if(containsTag(responseXml,"PINCHGREQ"))
					{
						pinChangeRequired = parseTagValueChecked(responseXml,"PINCHGREQ");
					}
					if(containsTag(responseXml,"TPINCHGREQ"))
					{
						tpinChangeRequired = parseTagValueChecked(responseXml,"TPINCHGREQ");
					}
					if(containsTag(responseXml,"FORCECHANGEPWD"))
					{
						forceChangePassword = parseTagValueChecked(responseXml,"FORCECHANGEPWD");
					}
					if(containsTag(responseXml,"CUSTGROUPNO"))
					{
						custGroupNo = parseTagValueChecked(responseXml,"CUSTGROUPNO");
					}
					if (containsTag(responseXml, "CUSTOMERBASETYPE")) {
						custBaseType = parseTagValueChecked(responseXml, "CUSTOMERBASETYPE");
					}
					if (containsTag(responseXml, "CELLPROVIDERID")) {
						cellProviderId = parseTagValueChecked(responseXml, "CELLPROVIDERID");
					}
					if (containsTag(responseXml, "SMSPWDREQUIRED")) {
						smsPwdRequired = parseTagValueChecked(responseXml, "SMSPWDREQUIRED");
					}
					if (containsTag(responseXml, "EMAILPWDREQUIRED")) {
						emailPwdRequired = parseTagValueChecked(responseXml, "EMAILPWDREQUIRED");
					}
					if (containsTag(responseXml, "CUSTEMAILID")) {
						custEmailId = parseTagValueChecked(responseXml, "CUSTEMAILID");
					}
					if (containsTag(responseXml, "CITYCODE")) {
						cityCode = parseTagValueChecked(responseXml, "CITYCODE");
					}
					if (containsTag(responseXml, "TAXID")) {
						taxId = parseTagValueChecked(responseXml, "TAXID");
					}
					if (containsTag(responseXml, "BDATE")) {
						birthDate = parseTagValueChecked(responseXml, "BDATE");
					}
					if (containsTag(responseXml, "WALLETACNO")) {
						walletAcNo = parseTagValueChecked(responseXml, "WALLETACNO");
					}
					if (containsTag(responseXml, "WALLETMOBNO")) {
						walletMobNo = parseTagValueChecked(responseXml, "WALLETMOBNO");
					}
					if (containsTag(responseXml, "PRIMUSER")) {
						primaryUser = parseTagValueChecked(responseXml, "PRIMUSER");
					}
					if (containsTag(responseXml, "DPID")) {
						dpId = parseTagValueChecked(responseXml, "DPID");
						clientId = parseTagValueChecked(responseXml, "CLIENTID");
					}
					if (containsTag(responseXml, "LOGINAUTO")) {
						loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
						PreferenceHelper.putString(context, "LOGINAUTO", parseTagValueChecked(responseXml, "LOGINAUTO"));
					}
					if (containsTag(responseXml, "FORCECHANGEPWD")) {
						forceChangePassword = parseTagValueChecked(responseXml, "FORCECHANGEPWD");
					}
					ppsImage = parseTagValueChecked(responseXml, "PPSIMAGE");
					if(containsTag(responseXml, "NAME"))
					{
						customerName = parseTagValueChecked(responseXml, "NAME");
					}
					if(containsTag(responseXml, "SMSNUMBER"))
					{
						sendNumberKey = parseTagValueChecked(responseXml, "SMSNUMBER");
					}
					else
					{
						sendNumberKey ="";
					}
					userId = parseTagValueChecked(responseXml, "USERID");

					BankActivity.userId = parseTagValueChecked(responseXml, "USERID");
					customerId = parseTagValueChecked(responseXml, "CUSTID");
					if(containsTag(responseXml, "LOGINAUTO"))
					{
						loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
					}

					String deviceName = Global.getString(context.getContentResolver(), Global.DEVICE_NAME);
					try
					{
						androidId = Settings.Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
					}
					catch(SecurityException se2)
					{
						se2.printStackTrace();
					}
					if (deviceName == null) {
						deviceName = Build.MANUFACTURER + " " + Build.MODEL;
					}
					// Rebuilds the footer before fetchMenuRights for the same reason as in the
					// button paths.
					requestFooter = "<CLIENTIPLOG>" + getLocalIpAddress() + "</CLIENTIPLOG><SESSIONID>" + sessionId + "</SESSIONID><SESSIDLOG>" + sessionId + "</SESSIDLOG><LOGAUTO>" + loginAuto + "</LOGAUTO><USERIDLOG>" + userId + "</USERIDLOG><CLIENTDEVICELOG>" + deviceName + "|" + androidId + "|" + clientDeviceInfo + "|" + clientDeviceExtra + "|0|0</CLIENTDEVICELOG>";
					PreferenceHelper.putString(context, sendNumberKey, sendNumberKey);
					groupAccounts.clear();
					groupAccounts.add(0, context.getResources().getString(ResourceIds.accountSelTxt));
					transferAccounts.clear();
					transferAccounts.add(0, context.getResources().getString(ResourceIds.accountSelTxt));
					operativeAccounts.clear();
					operativeAccounts.add(0, context.getResources().getString(ResourceIds.accountSelTxt));
					transferCurrencies.clear();
					transferCurrencies.add(0, "0");
					operativeCurrencies.clear();
					operativeCurrencies.add(0, "0");
					baseType5Accounts.clear();
					baseType5Accounts.add(0, context.getResources().getString(ResourceIds.accountSelTxt));
					baseType5Currencies.clear();
					baseType5Currencies.add(0, "0");
					baseType6Accounts.clear();
					baseType6Accounts.add(0, context.getResources().getString(ResourceIds.accountSelTxt));
					baseType6Currencies.clear();
					baseType6Currencies.add(0, "0");

					try
					{
						resultGrpCodeCount=Integer.parseInt(parseTagValueChecked(responseXml, "GRPACCOUNTCOUNT"));
					}
					catch(Exception ex3)
					{
						resultGrpCodeCount=0;
					}
					groupAccountList = "";
					if (resultGrpCodeCount > 0)
					{
						int k = 1,j1kb=1,k1kb=1;

						for (int i=1;i<=resultGrpCodeCount;i++) {

							if (i == resultGrpCodeCount) {
								groupAccountList += parseTagValueChecked(responseXml, "GRPACNO" + i);
							}
							else {
								groupAccountList += parseTagValueChecked(responseXml, "GRPACNO" + i)+ ",";
							}
							groupAccounts.add(i, parseTagValueChecked(responseXml, "GRPACNO" + i));
							if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
								// Transfer accounts are appended in reply order here, as in the
								// full login.
								transferAccounts.add(parseTagValueChecked(responseXml, "GRPACNO" + i));
								transferCurrencies.add(parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
							}
							if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("4")||parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("5")||parseTagValueChecked(responseXml, "GRPACBASETYPE" + (i)).equalsIgnoreCase("6")) {
								operativeAccounts.add(k, parseTagValueChecked(responseXml, "GRPACNO" + i));
								operativeCurrencies.add(k, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
								k = k + 1;
							}
							if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("5")) {
								baseType5Accounts.add(j1kb, parseTagValueChecked(responseXml, "GRPACNO" + i));
								baseType5Currencies.add(j1kb, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
								j1kb = j1kb + 1;
							}
							if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("6")) {
								baseType6Accounts.add(k1kb, parseTagValueChecked(responseXml, "GRPACNO" + i));
								baseType6Currencies.add(k1kb, parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
								k1kb = k1kb + 1;
							}
						}
					}
					GRPACNO = groupAccountList;
					beneficiaryAccounts.clear();
					beneficiaryAccounts.add(0, context.getResources().getString(ResourceIds.accountSelTxt));
					beneficiaryLabels.clear();
					beneficiaryLabels.add(0,"Select");
					beneficiaryCurrencies.clear();
					beneficiaryCurrencies.add(0,"Select");

					try
					{
						resultBenCodeCount=Integer.parseInt(parseTagValueChecked(responseXml, "BENACCOUNTCOUNT"));
					}
					catch(Exception ex3)
					{
						resultBenCodeCount=0;
					}

					if (resultBenCodeCount > 0)
					{
						for (int i = 1; i <= resultBenCodeCount; i++)
						{
							if(parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("2") || parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("3") || parseTagValueChecked(responseXml, "BENACBASETYPE" + i).equalsIgnoreCase("4")) {
								beneficiaryAccounts.add(parseTagValueChecked(responseXml, "BENACNO" + i));
								beneficiaryLabels.add(parseTagValueChecked(responseXml, "BENACNAME" + i)+" - "+ parseTagValueChecked(responseXml, "BENACNO" + i));
								beneficiaryCurrencies.add(parseTagValueChecked(responseXml, "BENACCURCODE" + i));
							}
						}
					}

					// No finish() happens here because only a Context is available. The intents
					// set no FLAG_ACTIVITY_NEW_TASK, so these starts rely on the context being an
					// Activity.
					fetchMenuRights();
					String smsNumb=PreferenceHelper.getString(context, savedSmsNumberKey, "");
					if(BankActivity.pinChangeRequired.equals("1") || BankActivity.forceChangePassword.equals("1")){
						Intent i=new Intent(context,ChangePasswordNew.class);
						i.putExtra("com.vstl.mwbanken.chgPwd", 0);
						context.startActivity(i);
					}else if(BankActivity.forceChangePassword.equals("1")){
						Intent i=new Intent(context,changepasswordMPin.class);
						context.startActivity(i);
					} else{
						Intent i=new Intent(context,index.class);
						context.startActivity(i);
					}
				}
				catch (ClientProtocolException fe2) {
					// Protocol and I/O failures, timeouts included, report httpError4 through the
					// handler.
					errorMessage = context.getResources().getString(ResourceIds.httpError4);
					mHandler.sendEmptyMessage(0);
					return;
				} catch (IOException fe3) {
					fe3.printStackTrace();
					errorMessage = context.getResources().getString(ResourceIds.httpError4);
					mHandler.sendEmptyMessage(0);
				}
				return;
			}
		};
		thread.start();
	}

	
	/**
	 * Runs on the caller's worker thread and throws IOException back to it; every login path
	 * reports that as httpError4.
	 */
	private static void fetchMenuRights()throws IOException 
	{
		// Builds the request from the fields the login just stored (user id, type, working date,
		// email, primary-user flag, base type), a fixed LOGINAUTO of 0 and the rebuilt footer
		// appended three times. A new UUID makes each request number unique.
		String InputXML = "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETMENURIGHTSFORUSER</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
				"<PROGID>-1</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERALPHACODE>"+userId+"</USERALPHACODE>" +
				"<USERTYPE>"+userType+"</USERTYPE>" +
				"<TRNDATE>"+trnDate+"</TRNDATE>" +
				"<EMAILID>"+emailId+"</EMAILID>" +
				"<PRIMUSER>"+primaryUser+"</PRIMUSER>"+
				"<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>"+
				"<LOGINAUTO>0</LOGINAUTO>" +	
				"<DATAMENULANG></DATAMENULANG>" +
				BankActivity.requestFooter + BankActivity.requestFooter + BankActivity.requestFooter + "</VSTLREQUEST>";

		// Uses the same sign-then-append sequence as the login requests, written to the shared
		// requestXml.
		requestXml = InputXML;
		requestSignature = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, requestSignature);

		HttpClient httpClient = createHttpClient();
		HttpParams myParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(myParams, 120000);
		HttpConnectionParams.setSoTimeout(myParams, 120000);
		HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/GetMenuRightsForUser");
		// Add your data
		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		HttpEntity response = httpClient.execute(httppost).getEntity(); 

		// An HTML error page returns quietly, leaving menuRights and sessionTimeout as they were,
		// and the login still moves on to the next screen.
		if(response!=null)
		{
			String tmpVar = EntityUtils.toString(response).toUpperCase();
			responseXml  = tmpVar;
			if(responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
				return;
			}
		}
		// A reply without VSTLRESPONSE, or with a non-zero RESULTCODE, also leaves the previous
		// values in place.
		if(responseXml.indexOf("VSTLRESPONSE")>0)
		{
			if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
			{
				// The leading "0" shifts the server's flags so that the first one sits at index 1.
				BankActivity.menuRights = "0" + parseTagValueChecked(responseXml,"MENURIGHTS");
				// Pad the menu rights to a fixed length
				if(menuRights.length()<200)
				{
					// The loop runs from the current length to 200 inclusive, adding 201 minus the
					// length in zeros, so the string ends at 201 characters. For example, "0" plus
					// four flags has length 5 and gains 196 zeros; a string already 200 or longer
					// is left unchanged.
					int i1=menuRights.length();
					for(int i2=i1;i2<=200;i2++)
					{
						menuRights=menuRights+"0";
					}
				}
				// menuRightFlags becomes the char array of the trimmed string, so flag n is at
				// index n.
				BankActivity.menuRightFlags = BankActivity.menuRights.trim().toCharArray();

				// IBSESSIONTIMEOUT is in seconds: 0 gives the default of 600000 ms (ten minutes),
				// and 300 gives 300000 ms. A non-numeric value throws NumberFormatException to the
				// login thread.
				sessionTimeout = Long.parseLong(parseTagValueChecked(responseXml,"IBSESSIONTIMEOUT"));
				if(sessionTimeout==0)
				{
					sessionTimeout = 10 * 60 * 1000; 
				}
				else
				{
					sessionTimeout = sessionTimeout * 1000;
				}
			}
		}
		
	}

	/**
	 * Checks run in order: sensor present, USE_FINGERPRINT granted, at least one fingerprint
	 * enrolled, secure lock screen. The first failing check shows a toast and stops.
	 */
	private void startFingerprintAuth() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
		if (!fingerprintManager.isHardwareDetected()) {
			Toast.makeText(this, "Your Device does not have a Fingerprint Sensor", Toast.LENGTH_LONG).show();
			return;
		}
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "Fingerprint authentication permission not enabled", Toast.LENGTH_LONG).show();
			return;
		}
		if (!fingerprintManager.hasEnrolledFingerprints()) {
			Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
			return;
		}
		if (!keyguardManager.isKeyguardSecure()) {
			Toast.makeText(this, "Lock screen security not enabled in Settings", Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, "Place your finger on Fingerprint Sensor", Toast.LENGTH_LONG).show();
		// A new key is generated on every attempt, replacing any earlier key under the same alias.
		// Only a successfully initialised cipher reaches the fingerprint prompt.
		generateKey();
		if (initCipher()) {
			FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
			// FingerprintCallback receives this activity and starts listening with the
			// cipher-backed CryptoObject.
			FingerprintCallback fingerprintCallback = new FingerprintCallback(this);
			fingerprintCallback.startAuthentication(fingerprintManager, cryptoObject);
		}
	}
	
	/**
	 * Returns true when the cipher is ready to encrypt with the stored key, and false when the key
	 * was permanently invalidated. Any other keystore or cipher failure is rethrown as
	 * RuntimeException. keyStore must already have been set by generateKey.
	 */
	public boolean initCipher() {


		try {
			// AES in CBC mode with PKCS7 padding matches the block mode and padding the key was
			// generated with. Keystore keys reject init with any mode or padding they were not
			// created for.
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
		}catch (NoSuchAlgorithmException | NoSuchPaddingException e) { throw new RuntimeException("Failed to get Cipher", e); }
		try {
			// AndroidKeyStore is loaded with a null parameter; it takes no stream or password.
			keyStore.load( null);
			SecretKey key = (SecretKey) keyStore.getKey("gcbbank",
					null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (KeyPermanentlyInvalidatedException e) {
			return false;
		}
		catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) { throw new RuntimeException("Failed to init Cipher", e); }
	}
 	
	/**
	 * Creates an AES key in AndroidKeyStore under a fixed alias for encryption and decryption,
	 * with CBC mode, PKCS7 padding and user authentication required. A failure to obtain the
	 * KeyStore is only logged, while generator or spec failures become RuntimeException.
	 */
	protected void generateKey() { try { keyStore = java.security.KeyStore.getInstance("AndroidKeyStore"); } catch (Exception e) { e.printStackTrace(); } KeyGenerator keyGenerator; try { keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore"); } catch (NoSuchAlgorithmException | NoSuchProviderException e) { throw new RuntimeException("Failed to get KeyGenerator instance", e); } try {
		keyStore.load(null);
		keyGenerator.init(new
				KeyGenParameterSpec.Builder("gcbbank",
				KeyProperties.PURPOSE_ENCRYPT |
						KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
				.setUserAuthenticationRequired(true)
				.setEncryptionPaddings(
						KeyProperties.ENCRYPTION_PADDING_PKCS7)
				.build());
  // Generating under an alias that already exists replaces the earlier key.
  keyGenerator.generateKey();
    } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc) {   throw new RuntimeException(exc); }   }
    /**
     * The lifecycle overrides here only defer to the superclass.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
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
    public void onPause() {
       super.onPause();
       }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled on ACTION_DOWN by showing the exit prompt and consuming the
        // event. Every other key returns false, meaning this method does not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
		       showExitDialog();
               return true;
               }
        return false;
        }
    
  //Handles Android's back button: shows the exit prompt, then the default handling
  	@Override
      public void onBackPressed() 
  	{
  		showExitDialog();
  			super.onBackPressed();
  		return;
  	}
  
  //Handles Showing of Alert Box for Exit Function
  	private void showExitDialog()
  	{
  		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);	
  		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				// Yes finishes this screen and then kills the app's own process. That discards
  				// every static field shared across screens, including the session data stored by
  				// login.
  				finish();
  				android.os.Process.killProcess(android.os.Process.myPid()); 
  			}
  		});
  		// A null listener on No just dismisses the dialog.
  		alertBuilder.setNegativeButton("No", null);
  		alertBuilder.setMessage("Do you want to exit?");
  		alertBuilder.setTitle(ResourceIds.exitDialogTitle);
  		alertBuilder.show();
  	}
  	
    private String buildLoginRequest(String userId, String pin)
    {
		Log.d("TAG", "mUserIdLogForLogin : " + userAlphaCode);
    	// UNIQUEREQNO gets a random UUID per call. The user tag is filled from userAlphaCode, the
    	// password is encoded with xorEncodeBase64 and trimmed, and the shared footer is appended
    	// twice.
    	return "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><PASSWORD>"+BankActivity.xorEncodeBase64(pin).trim()+"</PASSWORD><CARDNODIGITS></CARDNODIGITS>" + BankActivity.requestFooter + BankActivity.requestFooter + "</VSTLREQUEST>";
    }
    
    private static String buildMobileLoginRequest(String userId, String pin)
    {
    	// Differs from buildLoginRequest only by the MOBLOGIN value 12 in place of the empty
    	// CARDNODIGITS tag.
    	return "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><PASSWORD>"+BankActivity.xorEncodeBase64(pin).trim()+"</PASSWORD><MOBLOGIN>12</MOBLOGIN>" + BankActivity.requestFooter + BankActivity.requestFooter + "</VSTLREQUEST>";
    }
    
    // The stored PIN is sent as it is, without encoding
    private static String buildStoredLoginRequest(String userId, String pin)
    {
    	// Keeps the MOBLOGIN 12 marker of the quick-login request; only the password handling
    	// differs.
    	return "<VSTLREQUEST><REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><PASSWORD>"+pin+"</PASSWORD><MOBLOGIN>12</MOBLOGIN>" + BankActivity.requestFooter + BankActivity.requestFooter + "</VSTLREQUEST>";
    }
}
