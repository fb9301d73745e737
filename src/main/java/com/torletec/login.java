/*
 * Runs the sign-in screen. It shows an optional Base64 certificate image and checks the user name,
 * the password and, when the image is shown, the confirmation box. It then posts a checksummed XML
 * request from a worker thread and copies the reply into session fields inherited from
 * BankActivity. After a successful reply a second request loads menu rights and the session
 * timeout, then the screen finishes and opens either the password-change screen or the index
 * screen. The checked failure paths set errorMessage and signal a Handler built on the UI thread,
 * which dismisses the progress dialog, clears the password and shows the message.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.PreferenceHelper;
import resources.AnimIds;
import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;




/**
 * Login activity.
 */
public class login extends BankActivity {

    public static String autoLoginFlag = "";

    /**
     * Body of the latest request, built in two stages: first the raw XML, then the same XML with
     * its SHA-512 checksum appended by appendChecksum. Both the validation step and
     * fetchMenuRights overwrite it.
     */
    private String requestXml = "";
    private String requestChecksum = "";
    /**
     * Reply text of the latest request, upper-cased in both login steps. For that reason every tag
     * lookup in this class uses upper-case tag names.
     */
    String responseXml = null;
    /**
     * Text the UI-thread handler puts in the certificate error view. The worker thread resets it
     * to empty before posting and sets it before each handler signal.
     */
    String errorMessage = null;
    /**
     * Shown when a login request starts and dismissed by the handler when the login fails.
     */
    ProgressDialog progressDialog;
    /**
     * Holds Settings.Secure.ANDROID_ID as read in onCreate, and stays empty if that read throws
     * SecurityException.
     */
    String androidId = "";
    /**
     * These two links both open ForgetPassword and differ only in the PINTYPE extra, "1" or "2".
     */
    private TextView forgotPasswordPinOneLink;
    private TextView forgotPasswordPinTwoLink;

    /**
     * Asks before leaving the app. "Yes" finishes the activity and then kills the whole process.
     * "No" has no listener, so the dialog simply closes and the login screen stays.
     */
    private void showExitDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setPositiveButton("Yes",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // finish alone would only close this activity. killProcess right after it ends
                    // the app's process as well.
                    login.this.finish();
                    Process.killProcess(Process.myPid());
                }
            });

// Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", null);

// Setting Dialog Message
        alertDialog.setMessage("Do you want to exit?");

        alertDialog.setTitle(StringIds.exitTitle);
// Showing Alert Message
        alertDialog.show();
    }

    /**
     * Builds the VALIDATENETBANKUSER request with a fresh random UUID as its unique request
     * number, so no two calls share one. The alpha code goes in as typed, and the password goes
     * through xorEncodeBase64 and is trimmed. The XML closes with requestFooter. The result
     * carries no checksum yet, because the caller hashes it and appends the checksum.
     */
    private String buildValidateRequest(
        String alphaCode,
        String rawPassword) {
        String xmlRequest =
            "<VSTLREQUEST>" +
                "<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>" +
                "<UNIQUEREQNO>" +
                UUID.randomUUID().toString() +
                "</UNIQUEREQNO>" +
                "<PROGID>-1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERALPHACODE>" +
                alphaCode +
                "</USERALPHACODE>" +
                "<PASSWORD>" +
                xorEncodeBase64(rawPassword).trim() +
                "</PASSWORD>" +
                "<CARDNODIGITS></CARDNODIGITS>" +
                requestFooter +
                "</VSTLREQUEST>";
        return xmlRequest;
    }

    /**
     * Second login step, run on the worker thread only after validation succeeded. It posts
     * GETMENURIGHTSFORUSER with session fields such as trnDate, emailId, primaryUser and
     * custBaseType, which validation fills when the reply carries those tags. On RESULTCODE 0 it
     * stores the menu right flags and the session timeout. An IOException propagates to the
     * caller's catch, which shows the requestFailed message.
     */
    private void fetchMenuRights() throws IOException {
        requestXml =
            "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETMENURIGHTSFORUSER</REQUESTTYPE>" +
                "<UNIQUEREQNO>" +
                UUID.randomUUID().toString() +
                "</UNIQUEREQNO>" +
                "<PROGID>-1</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERALPHACODE>" +
                userAlphaCode +
                "</USERALPHACODE>" +
                "<USERTYPE>" +
                userType +
                "</USERTYPE>" +
                "<TRNDATE>" +
                trnDate +
                "</TRNDATE>" +
                "<EMAILID>" +
                emailId +
                "</EMAILID>" +
                "<PRIMUSER>" +
                primaryUser +
                "</PRIMUSER>" +
                "<CUSTBASETYPE>" +
                custBaseType +
                "</CUSTBASETYPE>" +
                "<LOGINAUTO>0</LOGINAUTO>" +
                "<DATAMENULANG></DATAMENULANG>" +
                requestFooter +
                "</VSTLREQUEST>";

        // The hash is taken over the exact XML first and appended afterwards. appendChecksum
        // changes requestXml, so swapping these two steps would hash a different body.
        requestChecksum = sha512Hash(requestXml);
        requestXml = appendChecksum(requestXml, requestChecksum);

        HttpClient httpClient2 = createHttpClient();

        // Connection timeouts
        HttpParams httpParams = httpClient2.getParams();
        // Connect and read timeouts are 120000 ms each, that is two minutes.
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        HttpEntityEnclosingRequestBase request2 = new HttpPost("https://apps.mobilebank.example/MWWS/Login.asmx/GetMenuRightsForUser");
        // The whole XML travels form-encoded in UTF-8 as the single field strRequest.
        List urlParameters2 = new ArrayList<>();
        urlParameters2.add(new BasicNameValuePair("strRequest", requestXml));
        UrlEncodedFormEntity urlFormEntity2 = new UrlEncodedFormEntity(urlParameters2, "UTF-8");
        request2.setEntity(urlFormEntity2);

        HttpEntity response2 = null;
        response2 = httpClient2.execute(request2).getEntity();

        // The body is processed only when it is not an HTML page, meaning it starts neither with
        // <!DOCTYPE nor with the upper-cased error-title prefix. The assignment inside the
        // condition is what stores the upper-cased body in responseXml.
        if (response2 == null || (!(responseXml = EntityUtils.toString(response2).toUpperCase()).startsWith("<!DOCTYPE") && !responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
            // indexOf > 0 requires the tag name to sit after position 0, as it does after its
            // opening '<'.
            if (responseXml.indexOf("VSTLRESPONSE") > 0) {
                System.out.println(" Response:: " + responseXml);

                if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                    // A leading '0' is prepended, so the server's first flag lands at index 1 of
                    // menuRights.
                    menuRights = "0" + parseTagValueChecked(responseXml, "MENURIGHTS");
                    // Short strings are padded with '0' by a loop that runs from the current
                    // length up to 200 inclusive. Example: MENURIGHTS "1101" gives "01101" (5
                    // chars), then iCtr runs from 5 to 200 and appends 196 zeros, for 201
                    // characters in all. Strings of 200 or more characters are left as they are.
                    if (menuRights.length() < 200) {
                        for (int iCtr = menuRights.length(); iCtr <= 200; iCtr++) {
                            menuRights = menuRights + "0";
                        }
                    }

                    // The padded string is kept as a char array so menu flags can be looked up by
                    // index.
                    menuRightFlags = menuRights.trim().toCharArray();
                    // IBSESSIONTIMEOUT is treated as seconds and stored in milliseconds. Example:
                    // 300 becomes 300000 ms, and 0 falls back to 600 seconds, so 600000 ms.
                    sessionTimeout = Long.parseLong(parseTagValueChecked(responseXml, "IBSESSIONTIMEOUT"));

                    if (sessionTimeout == 0) {
                        sessionTimeout = 600 * 1000L;
                    } else {
                        sessionTimeout = sessionTimeout * 1000L;
                    }
                }
            }
        }
    }

    /**
     * Sets up the full-screen login view, the certificate panel, both dialogs and the click
     * listeners. No network work happens here, only when the login button is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the Title Bar...
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // To hide the Application Title Bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This comes after the no-title and full-screen settings because Android requires window
        // features to be requested before content is added.
        setContentView(LayoutIds.loginScreen);

        // Only ANDROID_ID is kept from this block. A SecurityException is printed and leaves
        // androidId empty.
        try {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        forgotPasswordPinOneLink = (TextView) findViewById(ViewIds.forgetPinOneLink);
        forgotPasswordPinTwoLink = (TextView) findViewById(ViewIds.forgetPinTwoLink);

        // Each preference read returns null when its key is absent. Of these three values only
        // registerDate is stored beyond onCreate.
        String stringHash = PreferenceHelper.getString(getApplicationContext(),
            stringHashKey, null);
        String userNumber = PreferenceHelper.getString(getApplicationContext(),
            userNumberKey, null);
        registerDate = PreferenceHelper.getString(getApplicationContext(),
            registerDateKey, null);

        TableLayout tlTblcer = (TableLayout) findViewById(ViewIds.certificateTable);

        // The certificate panel is shown only when verifiedImageCode parses to a positive number
        // and verifiedImage is non-empty; the image is then decoded from Base64 into a Bitmap. In
        // every other case the panel is hidden and the error text cleared. Integer.valueOf throws
        // NumberFormatException on non-numeric text.
        if (Integer.valueOf(verifiedImageCode).intValue() > 0) {
            if (verifiedImage.equalsIgnoreCase("")) {
                tlTblcer.setVisibility(View.GONE);
                TextView tvCERERR = (TextView) findViewById(ViewIds.certificateError);
                tvCERERR.setText("");
            } else {
                byte[] decodedString = Base64.decode(verifiedImage, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                ImageView iCER = (ImageView) findViewById(ViewIds.certificateImage);
                iCER.setImageBitmap(decodedByte);
                tlTblcer.setVisibility(View.VISIBLE);
            }
        } else {
            tlTblcer.setVisibility(View.GONE);
            TextView tvCERERR = (TextView) findViewById(ViewIds.certificateError);
            tvCERERR.setText("");
        }

        // Progress Dialog
        progressDialog = new ProgressDialog(this);
        // The dialog is indeterminate and not cancelable, so the user cannot close it while the
        // worker thread runs.
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.dialogIcon);
        progressDialog.setCancelable(false);

        // Error Dialog
        final AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
        // One builder serves every validation message. Each use sets a new message, and show()
        // creates and shows a new dialog whose OK button dismisses it.
        errorDialog.setTitle(StringIds.dialogTitle);
        errorDialog.setNeutralButton(StringIds.okButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

        EditText alphaCodeInput = (EditText) this.findViewById(ViewIds.userName);
        // The user name field starts with the stored userAlphaCode.
        alphaCodeInput.setText(userAlphaCode);
        forgotPasswordPinOneLink
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),
                        ForgetPassword.class);
                    intent.putExtra("PINTYPE", "1");
                    startActivity(intent);
                }
            });

        forgotPasswordPinTwoLink
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),
                        ForgetPassword.class);
                    intent.putExtra("PINTYPE", "2");
                    startActivity(intent);
                }
            });

        // Login
        final Button login = (Button) this.findViewById(ViewIds.loginButton);

        // Focus starts in the password field because the user name was just prefilled.
        EditText elogPin = (EditText) this.findViewById(ViewIds.password);
        elogPin.setFocusableInTouchMode(true);
        elogPin.requestFocus();

        //this is the listener to the login button triggered when the button is pressed
        login.setOnClickListener(new View.OnClickListener() {

            // Checks run in order: user name, then password, then the certificate confirmation box
            // when the panel is shown. The first failure shows its message, focuses that field and
            // stops. Only after all three pass is the network checked and the worker thread
            // started.
            public void onClick(View v) {

                EditText userName = (EditText) findViewById(ViewIds.userName);
                EditText password = (EditText) findViewById(ViewIds.password);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before any dialog or the progress dialog appears.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                CheckBox chkPinCpr = (CheckBox) findViewById(ViewIds.certificateCheck);

                if (userName.getText().toString().equals("")) {
                    errorDialog.setMessage(StringIds.userNameRequired);
                    errorDialog.show();
                    userName.requestFocus();
                } else if (password.getText().toString()
                    .equals("")) {
                    errorDialog.setMessage(StringIds.passwordRequired);
                    errorDialog.show();
                    password.requestFocus();
                } else {
                    // Uses the same visibility rule as onCreate, so confirmation is demanded only
                    // when the certificate image is actually on screen.
                    if (Integer.parseInt(verifiedImageCode) > 0) {
                        if (verifiedImage.equalsIgnoreCase("")) {
                            // No certificate image, so no confirmation is needed
                        } else {
                            if (!chkPinCpr.isChecked()) {
                                errorDialog
                                    .setMessage(StringIds.confirmationRequired);
                                errorDialog.show();
                                chkPinCpr.requestFocus();
                                return;
                            }
                        }

                    }

                    if (!isNetworkAvailable(login.this)) {
                        errorDialog.setMessage(StringIds.noNetwork);
                        errorDialog.show();
                    } else {
                        Log.d("TAG", "Date 1");
                        progressDialog.show();

                        // The Handler is created on the UI thread inside onClick, so handleMessage
                        // runs there and may touch views; the worker thread only calls
                        // sendEmptyMessage. Any message dismisses the progress dialog, clears the
                        // password and shows errorMessage under the certificate panel.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                progressDialog.dismiss();
                                EditText userName = (EditText) findViewById(ViewIds.userName);
                                EditText password = (EditText) findViewById(ViewIds.password);
                                TextView tvCERERR = (TextView) findViewById(ViewIds.certificateError);

                                password.setText("");
                                tvCERERR.setText(errorMessage);
                                password.requestFocus();
                            }
                        };

                        // Runs the HTTP exchange off the UI thread. The checked exit paths either
                        // signal the handler with errorMessage set, or finish this screen and
                        // start the next one.
                        Thread checkUpdate = new Thread() {
                            public void run() {

                                try {
                                    EditText userName = (EditText) findViewById(ViewIds.userName);
                                    EditText password = (EditText) findViewById(ViewIds.password);
                                    requestXml = buildValidateRequest(
                                        userName.getText()
                                            .toString(),
                                        password
                                            .getText()
                                            .toString()
                                    );

                                    // Uses the same hash-then-append order as fetchMenuRights.
                                    requestChecksum = sha512Hash(requestXml);
                                    requestXml = appendChecksum(requestXml, requestChecksum);

                                    errorMessage = "";

                                    Log.d("TAG", "Date 2");

                                    HttpClient httpClient = createHttpClient();

                                    // Connection timeouts
                                    HttpParams httpParams = httpClient.getParams();
                                    // Uses the same two-minute connect and read timeouts as the
                                    // menu-rights request.
                                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                                    HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.mobilebank.example/MWWS/Login.asmx/ValidateNetBankUser");

                                    Log.d("TAG", "Date 3");

                                    // The request is again sent as the single UTF-8 form field
                                    // strRequest.
                                    List urlParameters = new ArrayList<>();
                                    urlParameters.add(new BasicNameValuePair("strRequest", requestXml));
                                    UrlEncodedFormEntity urlFormEntity = new UrlEncodedFormEntity(urlParameters, "UTF-8");
                                    request.setEntity(urlFormEntity);

                                    HttpEntity response = null;
                                    response = httpClient.execute(request).getEntity();

                                    if (response != null) {
                                        responseXml = EntityUtils.toString(response);

                                        // Upper-casing the body makes tag names case-insensitive,
                                        // but it also upper-cases every value read from it, such
                                        // as NAME, EMAILID or BRANCHNAME.
                                        responseXml = responseXml.toUpperCase();

                                        // An HTML page in place of XML gets one of two messages:
                                        // one for a <!DOCTYPE page and one for the error-title
                                        // page.
                                        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                                            if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                                                errorMessage = getResources().getString(StringIds.doctypeResponse);
                                            } else {
                                                errorMessage = getResources().getString(StringIds.htmlErrorResponse);
                                            }
                                            handler.sendEmptyMessage(0);
                                            return;
                                        }
                                    }

                                    // A reply without the VSTLRESPONSE tag after position 0 is
                                    // rejected with the invalidResponse message.
                                    if (!(responseXml.indexOf("VSTLRESPONSE") > 0)) {
                                        errorMessage = getResources().getString(StringIds.invalidResponse);
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                    Log.d("TAG", "Date 4");
                                    // Undoes the three XML entity escapes, written in upper case
                                    // because the body was upper-cased. &AMP; is replaced last, so
                                    // a double-escaped &AMP;LT; becomes &LT; and not <.
                                    String isoCard = replaceText(responseXml, "&LT;", "<");
                                    isoCard = replaceText(isoCard, "&GT;", ">");
                                    isoCard = replaceText(isoCard, "&AMP;", "&");

                                    // The expected checksum is recomputed over the unescaped
                                    // VSTLRESPONSE content, wrapped again in its own tags. When
                                    // the reply has no VSTLCHECKSUM tag, the received value is
                                    // taken as "0".
                                    String responseCheckSum = "<VSTLRESPONSE>" + extractXmlTag(isoCard, "VSTLRESPONSE") + "</VSTLRESPONSE>";
                                    String receivedCheckSum = (responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : extractXmlTag(isoCard, "VSTLCHECKSUM"));

                                    // equalsIgnoreCase is needed because the received checksum was
                                    // upper-cased along with the rest of the body.
                                    if (sha512Hash(responseCheckSum).equalsIgnoreCase(receivedCheckSum)) {
                                        // RESULTCODE "0" means success. Any other code shows the
                                        // reply's RESULTDESC through the handler.
                                        if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
                                            userAlphaCode = enteredUserAlpha;

                                            // Each optional tag below overwrites its session field
                                            // only when present. A missing tag leaves in place
                                            // whatever value the field already held.
                                            if (containsTag(responseXml, "LASTLOGIN")) {
                                                lastLogin = parseTagValueChecked(responseXml, "LASTLOGIN");
                                            }

                                            if (containsTag(responseXml, "WORKINGDATE")) {
                                                trnDate = parseTagValueChecked(responseXml, "WORKINGDATE");
                                            }

                                            if (containsTag(responseXml, "MOBILENO")) {
                                                mobileNumber = parseTagValueChecked(responseXml, "MOBILENO");
                                            }

                                            if (containsTag(responseXml, "EMAILID")) {
                                                emailId = parseTagValueChecked(responseXml, "EMAILID");
                                            }

                                            if (containsTag(responseXml, "BRANCHCODE")) {
                                                branchCode = parseTagValueChecked(responseXml, "BRANCHCODE");
                                            }

                                            // LOGINAUTO is also saved in preferences, under the
                                            // key "LOGINAUTO".
                                            if (containsTag(responseXml, "LOGINAUTO")) {
                                                loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");

                                                PreferenceHelper.putString(login.this, "LOGINAUTO",
                                                    parseTagValueChecked(responseXml, "LOGINAUTO"));
                                                Log.d("TAG", "Login auto: " + loginAuto);
                                            }

                                            if (containsTag(responseXml, "MBTOKENID")) {
                                                mbTokenId = parseTagValueChecked(responseXml, "MBTOKENID");
                                            }

                                            if (containsTag(responseXml, "BRANCHNAME")) {
                                                branchName = parseTagValueChecked(responseXml, "BRANCHNAME");
                                            }

                                            if (containsTag(responseXml, "FORCECHANGEPWD")) {
                                                forceChangePassword = parseTagValueChecked(responseXml, "FORCECHANGEPWD");
                                            }

                                            if (containsTag(responseXml, "CUSTGROUPNO")) {
                                                custGroupNo = parseTagValueChecked(responseXml, "CUSTGROUPNO");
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

                                            // The demat account (DP id and client id) the demat screens ask about.
                                            if (containsTag(responseXml, "DPID")) {
                                                // CLIENTID is read only when DPID is present.
                                                dpId = parseTagValueChecked(responseXml, "DPID");
                                                clientId = parseTagValueChecked(responseXml, "CLIENTID");
                                            }

                                            if (containsTag(responseXml, "PRIMUSER")) {
                                                primaryUser = parseTagValueChecked(responseXml, "PRIMUSER");
                                            }

                                            if (containsTag(responseXml, "NAME")) {
                                                customerName = parseTagValueChecked(responseXml, "NAME");
                                            }

                                            // If SMSNUMBER is absent, the field is set to an empty
                                            // string rather than keeping an earlier value.
                                            if (containsTag(responseXml, "SMSNUMBER")) {
                                                sendNumberKey = parseTagValueChecked(responseXml, "SMSNUMBER");
                                            } else {
                                                sendNumberKey = "";
                                            }

                                            // KITSACNO and KITSMOBNO are read without a
                                            // containsTag check. kitsEnabled becomes "1" only when
                                            // the account number is not blank after trimming.
                                            kitsAccountNo = parseTagValueChecked(responseXml, "KITSACNO");
                                            kitsMobileNo = parseTagValueChecked(responseXml, "KITSMOBNO");

                                            if (kitsAccountNo.trim().length() == 0) {
                                                kitsEnabled = "0";
                                            } else {
                                                kitsEnabled = "1";
                                            }

                                            PreferenceHelper.putString(getApplicationContext(),
                                                sendNumberKey, sendNumberKey);

                                            // Each list is rebuilt with a placeholder at index 0:
                                            // the select prompt for account lists and "0" for
                                            // currency lists. Real entries therefore start at
                                            // index 1, and an account and its currency share the
                                            // same index.
                                            groupAccounts.clear();
                                            groupAccounts.add(0, getResources().getString(StringIds.selectPrompt));
                                            operativeAccounts.clear();
                                            operativeAccounts.add(0, getResources().getString(StringIds.selectPrompt));
                                            operativeCurrencies.clear();
                                            operativeCurrencies.add(0, "0");
                                            savingsAccounts.clear();
                                            savingsAccounts.add(0, getResources().getString(StringIds.selectPrompt));
                                            savingsCurrencies.clear();
                                            savingsCurrencies.add(0, "0");
                                            depositAccounts.clear();
                                            depositAccounts.add(0, getResources().getString(StringIds.selectPrompt));
                                            depositCurrencies.clear();
                                            depositCurrencies.add(0, "0");

                                            // A missing or non-numeric GRPACCOUNTCOUNT leaves
                                            // readcount at 0, so no group accounts are added.
                                            int readcount = 0;
                                            try {
                                                readcount = Integer.parseInt(parseTagValueChecked(responseXml, "GRPACCOUNTCOUNT"));
                                            } catch (Exception zEX) {

                                            }
                                            int savacindex = 0;
                                            int fdacindex = 0;

                                            // GRPACNO is joined with commas and has no trailing
                                            // comma. Example: three accounts A, B and C give
                                            // "A,B,C".
                                            GRPACNO = "";

                                            if (readcount > 0) {
                                                for (int readindex = 1; readindex <= readcount; readindex++) {
                                                    if (readindex == readcount) {
                                                        GRPACNO = GRPACNO + parseTagValueChecked(responseXml, "GRPACNO" + readindex);
                                                    } else {
                                                        GRPACNO = GRPACNO + parseTagValueChecked(responseXml, "GRPACNO" + readindex) + ",";
                                                    }

                                                    // Every group account goes into groupAccounts at its
                                                    // own position. Base types 2, 3 and 4 also go to the
                                                    // operative lists, 5 to the savings lists and 6 to
                                                    // the deposit lists. savacindex and fdacindex count
                                                    // only matching accounts. Example: types 5, 2, 5 put
                                                    // the two savings accounts at indexes 1 and 2.
                                                    groupAccounts.add(readindex, parseTagValueChecked(responseXml, "GRPACNO" + readindex));

                                                    if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + readindex).equalsIgnoreCase("2") ||
                                                        parseTagValueChecked(responseXml, "GRPACBASETYPE" + readindex).equalsIgnoreCase("3") ||
                                                        parseTagValueChecked(responseXml, "GRPACBASETYPE" + readindex).equalsIgnoreCase("4")) {
                                                        operativeAccounts.add(parseTagValueChecked(responseXml, "GRPACNO" + readindex));
                                                        operativeCurrencies.add(parseTagValueChecked(responseXml, "GRPACCURCODE" + readindex));
                                                    }

                                                    if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + readindex).equalsIgnoreCase("5")) {
                                                        savacindex = savacindex + 1;
                                                        savingsAccounts.add(savacindex, parseTagValueChecked(responseXml, "GRPACNO" + readindex));
                                                        savingsCurrencies.add(savacindex, parseTagValueChecked(responseXml, "GRPACCURCODE" + readindex));
                                                    }

                                                    if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + readindex).equalsIgnoreCase("6")) {
                                                        fdacindex = fdacindex + 1;
                                                        depositAccounts.add(fdacindex, parseTagValueChecked(responseXml, "GRPACNO" + readindex));
                                                        depositCurrencies.add(fdacindex, parseTagValueChecked(responseXml, "GRPACCURCODE" + readindex));
                                                    }
                                                }
                                            }

                                            // The beneficiary lists get their own placeholders:
                                            // the prompt string for accounts and "Select" for
                                            // names and currencies.
                                            beneficiaryAccounts.clear();
                                            beneficiaryAccounts.add(0, getResources().getString(StringIds.selectPrompt));
                                            beneficiaryNames.clear();
                                            beneficiaryNames.add(0, "Select");
                                            beneficiaryCurrencies.clear();
                                            beneficiaryCurrencies.add(0, "Select");

                                            readcount = 0;

                                            try {
                                                // As with the group count, a missing or non-numeric
                                                // BENACCOUNTCOUNT leaves readcount at 0.
                                                readcount = Integer.parseInt(parseTagValueChecked(responseXml, "BENACCOUNTCOUNT"));
                                            } catch (Exception zEX) {
                                            }

                                            // Only beneficiaries of base type 2, 3 or 4 are kept.
                                            // They are appended in the same order to all three
                                            // lists, so an account, its name and its currency
                                            // share an index.
                                            for (int readindex = 1; readindex <= readcount; readindex++) {
                                                if (parseTagValueChecked(responseXml, "BENACBASETYPE" + readindex).equalsIgnoreCase("2") ||
                                                    parseTagValueChecked(responseXml, "BENACBASETYPE" + readindex).equalsIgnoreCase("3") ||
                                                    parseTagValueChecked(responseXml, "BENACBASETYPE" + readindex).equalsIgnoreCase("4")) {
                                                    beneficiaryAccounts.add(parseTagValueChecked(responseXml, "BENACNO" + readindex));
                                                    beneficiaryNames.add(parseTagValueChecked(responseXml, "BENACNAME" + readindex));
                                                    beneficiaryCurrencies.add(parseTagValueChecked(responseXml, "BENACCURCODE" + readindex));
                                                }
                                            }

                                            // Menu rights load before this screen closes. If that
                                            // request throws IOException, the catch below shows
                                            // requestFailed and the login screen stays open, even
                                            // though validation succeeded.
                                            fetchMenuRights();
                                            finish();

                                            PreferenceHelper.getString(
                                                getApplicationContext(),
                                                appVersionKey, "");

                                            // A blank last login, or FORCECHANGEPWD "1", sends the
                                            // user to ChangePasswordNew with the chgPwd extra set
                                            // to 0. Any other case opens the index screen.
                                            if (lastLogin.equals("") || lastLogin.equals(null) || forceChangePassword.equals("1")) {
                                                Intent changePassword = new Intent(login.this, ChangePasswordNew.class);
                                                changePassword.putExtra("com.vstl.mwbanken.chgPwd", 0);
                                                overridePendingTransition(AnimIds.enterAnimation,
                                                    AnimIds.exitAnimation);
                                                startActivity(changePassword);
                                            } else {
                                                Intent index = new Intent(login.this, index.class);
                                                overridePendingTransition(AnimIds.enterAnimation,
                                                    AnimIds.exitAnimation);
                                                startActivity(index);
                                            }

                                            return;
                                        } else {
                                            // A reply with a valid checksum but a nonzero code
                                            // shows the server's RESULTDESC.
                                            errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        // When the checksum does not match, the message shown is
                                        // the reply's RESULTDESC.
                                        errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                } catch (ClientProtocolException e) {
                                    // Both exception types end the same way: the generic
                                    // requestFailed message, sent through the handler.
                                    System.out.println(e.getMessage());
                                    errorMessage = getResources().getString(StringIds.requestFailed);
                                    handler.sendEmptyMessage(0);
                                    return;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    errorMessage = getResources().getString(StringIds.requestFailed);
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                            }
                        };
                        // start() returns at once, so onClick ends while the progress dialog stays
                        // up.
                        checkUpdate.start();
                    }
                }
            }
        });
    }

    /**
     * onDestroy, onPause, onRestart and onResume only call through to BankActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Back always opens the exit confirmation and is consumed by returning true. Every other key
     * goes to BankActivity.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
