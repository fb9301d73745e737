/*
 * Runs a three-step screen for registering quick access: step 1 checks a user id with the server,
 * step 2 checks that user's password and loads account lists, and step 3 stores a four-digit app
 * PIN on the device. Each network call runs on a background thread that writes responseXml and
 * then messages a Handler built on the UI thread. That handler hides the progress dialog and
 * either shows RESULTDESC in a toast or swaps which step layout is visible. The steps depend on
 * each other: step 2 sends the alpha code copied from step 1, and step 3 saves values typed in
 * both earlier steps. Closing the final dialog logs the user out, and pressing back asks before
 * cancelling.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.PreferenceHelper;
import app.resources.ViewIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;




/**
 * Extends BankActivity and uses its sendRequest, parseTagValueChecked, containsTag, preference key
 * fields, account lists, loginAuto, requestFooter and lastMessage.
 */
public class ForgotQuickAccess extends BankActivity {

    private LinearLayout step1Layout, step2Layout, step3Layout;
    private ImageView step1Icon, step2Icon;
    private EditText userIdInput, alphaCodeInput, passwordInput;
    private ImageView backButton;
    private Button verifyUserButton, submitPasswordButton, pinSubmitButton;
    private ProgressDialog requestProgressDialog;
    private AlertDialog.Builder resultDialogBuilder;
    /**
     * Written by a worker thread and read by the matching handler once its message arrives; steps
     * 1 and 2 share it, so it holds whichever reply came last.
     */
    private String responseXml;
    private EditText appPinInput, confirmAppPinInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.forgotQuickAccess);
        this.backButton = findViewById(ResourceIds.backButton);
        this.step1Layout = findViewById(ResourceIds.step1Layout);
        this.step2Layout = findViewById(ResourceIds.step2Layout);
        this.step3Layout = findViewById(ResourceIds.step3Layout);
        this.userIdInput = findViewById(ResourceIds.userIdInput);
        this.alphaCodeInput = findViewById(ResourceIds.alphaCodeInput);
        this.passwordInput = findViewById(ResourceIds.passwordInput);
        appPinInput = findViewById(ResourceIds.appPinInput);
        confirmAppPinInput = findViewById(ResourceIds.confirmAppPinInput);
        this.step1Icon = findViewById(ResourceIds.step1Icon);
        this.step2Icon = findViewById(ResourceIds.step2Icon);
        this.verifyUserButton = findViewById(ResourceIds.verifyUserButton);
        this.submitPasswordButton = findViewById(ResourceIds.submitPasswordButton);
        this.pinSubmitButton = findViewById(ResourceIds.pinSubmitButton);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ForgotQuickAccess.this.onBackPressed();
            }
        });
        // Not cancelable, so the user cannot act while a request runs; every handler path below
        // dismisses it.
        requestProgressDialog = new ProgressDialog(this);
        requestProgressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        requestProgressDialog.setIndeterminate(true);
        requestProgressDialog.setCancelable(false);
        // One builder is kept for the whole activity; step 3 sets its message and shows it, and OK
        // dismisses the dialog and then calls logout.
        resultDialogBuilder = new AlertDialog.Builder(this);
        resultDialogBuilder.setTitle(ResourceIds2.resultTitle);
        resultDialogBuilder.setPositiveButton(ResourceIds2.okButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
            }
        });
        this.verifyUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hides the soft keyboard before validating, so the progress dialog and any toast
                // are not covered.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow (view.getWindowToken(), 0);

                // An empty id skips all server work and puts an error on the field instead.
                if (!userIdInput.getText().toString().equals("")) {
                    // Compares the typed id with the stored login id, which defaults to "" when
                    // none is saved; a match validates at once and saves the reply, a mismatch
                    // first asks the user to confirm registration.
                    if (PreferenceHelper.getString(getApplicationContext(),passbookLoginIdKey,"").equals(userIdInput.getText().toString())) {
                        // Built on the UI thread, so handleMessage runs there and may touch views
                        // even though the request thread sends the message.
                        final Handler handler = new Handler() {
                            public void handleMessage(Message msg) {
                                requestProgressDialog.dismiss();
                                // A non-empty lastMessage after the request counts as failure; the
                                // toast shows RESULTDESC from the reply and the screen stays on
                                // step 1.
                                if (lastMessage.length() > 0) {
                                    Toast.makeText(getApplicationContext(), parseTagValueChecked(responseXml, "RESULTDESC"), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Saves the login id together with USERID and WORKINGDATE from the
                                // reply before moving on to step 2.
                                PreferenceHelper.putString(getApplicationContext(),passbookLoginIdKey,userIdInput.getText().toString());
                                PreferenceHelper.putString(getApplicationContext(),passbookUserIdKey,parseTagValueChecked(responseXml, "USERID"));
                                PreferenceHelper.putString(getApplicationContext(),passbookWorkingDateKey,parseTagValueChecked(responseXml, "WORKINGDATE"));
                                step1Icon.setImageDrawable(getResources().getDrawable(ViewIds.stepCompleted));
                                step1Layout.setVisibility(View.GONE);
                                step2Layout.setVisibility(View.VISIBLE);
                                step3Layout.setVisibility(View.GONE);
                            }
                        };
                        requestProgressDialog.show();
                        // Both exits of this thread send the same empty message, so the handler
                        // alone decides between error and success by reading lastMessage.
                        new Thread() {
                            public void run() {
                                responseXml = sendRequest(ForgotQuickAccess.this, "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyRequest(userIdInput.getText().toString()), "1");
                                if (lastMessage.length() > 0) {
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                handler.sendEmptyMessage(0);
                            }
                        }.start();
                    } else {
                        // Unknown id: only YES sends the same validation request; NO just closes
                        // the dialog and leaves step 1 showing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotQuickAccess.this);
                        builder.setTitle("Registration");
                        builder.setMessage(getResources().getString(ResourceIds2.registrationConfirmMessage)).
                                setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same as the handler above, except that it saves nothing
                                        // to preferences on success.
                                        final Handler handler = new Handler() {
                                            public void handleMessage(Message msg) {
                                                requestProgressDialog.dismiss();
                                                if (lastMessage.length() > 0) {
                                                    Toast.makeText(getApplicationContext(), parseTagValueChecked(responseXml, "RESULTDESC"), Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                step1Icon.setImageDrawable(getResources().getDrawable(ViewIds.stepCompleted));
                                                step1Layout.setVisibility(View.GONE);
                                                step2Layout.setVisibility(View.VISIBLE);
                                                step3Layout.setVisibility(View.GONE);
                                            }
                                        };
                                        requestProgressDialog.show();
                                        new Thread() {
                                            public void run() {
                                                responseXml = sendRequest(ForgotQuickAccess.this, "login.asmx", "ValidateOnlyNetBankUser", buildValidateOnlyRequest(userIdInput.getText().toString()), "1");
                                                if (lastMessage.length() > 0) {
                                                    handler.sendEmptyMessage(0);
                                                    return;
                                                }
                                                handler.sendEmptyMessage(0);
                                            }
                                        }.start();
                                    }
                                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                    // Runs right after the request starts or the dialog opens, not after a reply,
                    // so step 2's alpha code always equals the step 1 id and cannot be edited.
                    alphaCodeInput.setText(userIdInput.getText().toString());
                    alphaCodeInput.setEnabled(false);
                } else {
                    userIdInput.setError(getResources().getString(ResourceIds2.userIdRequired));
                }
            }
        });
        this.submitPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow (view.getWindowToken(), 0);
                // An empty password puts an error on the field and sends nothing.
                if (!passwordInput.getText().toString().equals("")) {
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            requestProgressDialog.dismiss();
                            // Same failure rule as step 1: any non-empty lastMessage shows
                            // RESULTDESC and keeps step 2 visible.
                            if (!lastMessage.equals("")) {
                                Toast.makeText(getApplicationContext(), parseTagValueChecked(responseXml, "RESULTDESC"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            step2Icon.setImageDrawable(getResources().getDrawable(ViewIds.stepCompleted));
                            step1Layout.setVisibility(View.GONE);
                            step2Layout.setVisibility(View.GONE);
                            step3Layout.setVisibility(View.VISIBLE);
                            // Both lists restart with a placeholder at index 0, a header string
                            // and currency "0", so real accounts start at index 1 and each account
                            // number shares its index with its currency.
                            accountNumberList.clear();
                            accountNumberList.add(0, getResources().getString(ResourceIds2.accountListHeader));
                            accountCurrencyList.clear();
                            accountCurrencyList.add(0, "0");
                            // The whole reply is stored first and read back into passbookReply
                            // below, so the account loop parses the saved copy.
                            PreferenceHelper.putString(getApplicationContext(),passbookRegiReplyKey,responseXml);
                            PreferenceHelper.putString(getApplicationContext(),passbookWorkingDateKey,parseTagValueChecked(responseXml, "WORKINGDATE"));
                            // LOGINAUTO is read only when the reply contains it; the loginAuto
                            // field is later sent in the logout request.
                            if (containsTag(responseXml, "LOGINAUTO")) {
                                loginAuto = parseTagValueChecked(responseXml, "LOGINAUTO");
                                PreferenceHelper.putString(ForgotQuickAccess.this,"LOGINAUTO",parseTagValueChecked(responseXml, "LOGINAUTO"));
                            }
                            PreferenceHelper.putString(getApplicationContext(),passbookUserIdKey,parseTagValueChecked(responseXml, "USERID"));
                            String passbookReply = PreferenceHelper.getString(getApplicationContext(),passbookRegiReplyKey,"");
                            // Stays 0 when GRPACCOUNTCOUNT is missing or not a number, which skips
                            // the loop.
                            int size = 0;
                            try {
                                size = Integer.parseInt(parseTagValueChecked(passbookReply, "GRPACCOUNTCOUNT"));
                            } catch (Exception e) {
                            }
                            if (size != 0) {
                                // Account tags are numbered from 1; for example a count of 3
                                // checks GRPACBASETYPE1 to GRPACBASETYPE3 and adds GRPACNO and
                                // GRPACCURCODE only for entries whose type is 2, 3 or 4, ignoring
                                // case.
                                for (int i = 1; i <= size; i++) {
                                    if ((parseTagValueChecked(passbookReply, "GRPACBASETYPE" + i).equalsIgnoreCase("2")) || (parseTagValueChecked(passbookReply, "GRPACBASETYPE" + i).equalsIgnoreCase("3")) || (parseTagValueChecked(passbookReply, "GRPACBASETYPE" + i).equalsIgnoreCase("4"))) {
                                        accountNumberList.add(parseTagValueChecked(passbookReply, "GRPACNO" + i));
                                        accountCurrencyList.add(parseTagValueChecked(passbookReply, "GRPACCURCODE" + i));
                                    }
                                }
                            }
                        }
                    };
                    requestProgressDialog.show();
                    new Thread() {
                        public void run() {
                            try {
                                String encodedPassword = BankActivity.xorEncodeBase64(passwordInput.getText().toString().trim());
                                if (!(encodedPassword.length() <= 0)) {
                                    encodedPassword = encodedPassword.replace ("\n", "[VBLF]").replace("+", "[PLUS]");
                                }
                                // Sends the trimmed alpha code and the raw password text;
                                // buildValidateNetBankRequest encodes the password itself.
                                responseXml = sendRequest(ForgotQuickAccess.this,"login.asmx", "ValidateNetBankUser", buildValidateNetBankRequest(alphaCodeInput.getText().toString().trim(), passwordInput.getText().toString()), "1");
                                if (lastMessage.length() > 0) {
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestProgressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }.start();
                } else {
                    passwordInput.setError(getResources().getString(ResourceIds2.passwordRequired));
                }
            }
        });

        this.pinSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both PIN fields must be exactly 4 characters long and equal; for example "1234"
                // with "1243" passes both length checks and fails on the match.
                if (appPinInput.getText().length() != 4) {
                    appPinInput.setError("Please Enter Proper APP Pin");
                    return;
                }
                if (confirmAppPinInput.getText().length() != 4) {
                    confirmAppPinInput.setError("Please Enter Confirm APP Pin");
                    return;
                }
                if (!appPinInput.getText().toString().equals(confirmAppPinInput.getText().toString())) {
                    confirmAppPinInput.setError("App Pin and Confirm App Pin Must be Same");
                    return;
                }
                // No server call is made here; values are written to preferences, and the success
                // dialog appears after a fixed 2500 ms delay.
                requestProgressDialog.show();
                PreferenceHelper.putString(getApplicationContext(), accessPinKey, appPinInput.getText().toString());
                PreferenceHelper.putString(getApplicationContext(), registerCompleteQuickKey, "true");
                // Stores the step 1 user id and the step 2 password text under the access keys
                // along with the PIN and the completion flag.
                PreferenceHelper.putString(getApplicationContext(), accessUserNameKey, userIdInput.getText().toString());
                PreferenceHelper.putString(getApplicationContext(), accessPasswordKey, passwordInput.getText().toString());
                // Created on the UI thread, so the delayed runnable can dismiss the dialog and
                // show the result there.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        requestProgressDialog.dismiss();
                        resultDialogBuilder.setMessage("APP Pin is Mapped Successfully.");
                        resultDialogBuilder.show();
                    }
                };
                handler.postDelayed(runnable, 2500);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through the same confirmation as onBackPressed; returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the default back behaviour: only YES finishes the activity, and NO leaves every
     * step as it was.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to cancel Registration Process?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the XML envelope for ValidateNetBankUser with a fresh UUID on each call; the password
     * goes through BankActivity.xorEncodeBase64 and is trimmed, and requestFooter is placed just
     * before the closing tag.
     */
    private String buildValidateNetBankRequest(String alphaCode, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append("<VSTLREQUEST>");
        sb.append("<REQUESTTYPE>VALIDATENETBANKUSER</REQUESTTYPE>");
        sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        sb.append("<PROGID>-1</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
        sb.append("<USERALPHACODE>").append(alphaCode).append("</USERALPHACODE>");
        sb.append("<PASSWORD>").append(BankActivity.xorEncodeBase64(password).trim()).append("</PASSWORD>");
        sb.append("<CARDNODIGITS></CARDNODIGITS>");
        sb.append(requestFooter);
        sb.append("</VSTLREQUEST>");

        return sb.toString();
    }

    /**
     * Same envelope as the password request, but it carries no password, trims the alpha code
     * itself and asks for VERIFIEDIMGREQ 1.
     */
    private String buildValidateOnlyRequest(String alphaCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("<VSTLREQUEST>");
        sb.append("<REQUESTTYPE>VALIDATEONLYNETBANKUSER</REQUESTTYPE>");
        sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        sb.append("<PROGID>-1</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
        sb.append("<USERALPHACODE>").append(alphaCode.trim()).append("</USERALPHACODE>");
        sb.append("<VERIFIEDIMGREQ>1</VERIFIEDIMGREQ>");
        sb.append(requestFooter);
        sb.append("</VSTLREQUEST>");

        return sb.toString();
    }

    /**
     * Shows the inherited progressDialog and posts a DOIBLOGOUT request on a background thread.
     * Each branch below, including the two caught exceptions, sends the same empty message, so the
     * server's answer does not change the outcome: the dialog closes and the activity finishes.
     */
    @Override
    public void logout() {
        progressDialog.show();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                finish();
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<VSTLREQUEST>");
                    sb.append("<REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE>");
                    sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
                    sb.append("<PROGID>-1</PROGID>");
                    sb.append("<CHANNEL>MB</CHANNEL>");
                    sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
                    sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
                    // The step 1 user id is sent both as USERIDLOG and as USERALPHACODE.
                    sb.append("<USERIDLOG>").append(userIdInput.getText().toString()).append("</USERIDLOG>");
                    sb.append("<USERALPHACODE>").append(userIdInput.getText().toString()).append("</USERALPHACODE>");
                    sb.append("<LOGINAUTO>").append(loginAuto).append("</LOGINAUTO>");
                    sb.append("<LOGOUTTYPE>99</LOGOUTTYPE>");
                    sb.append(requestFooter);
                    sb.append("</VSTLREQUEST>");

                    // The checksum is the SHA-512 hash of the XML text, attached by
                    // BankActivity.appendChecksum.
                    String request = BankActivity.appendChecksum(sb.toString(), BankActivity.sha512Hash(sb.toString()));

                    String responseText = "";

                    HttpClient httpClient = BankActivity.createHttpClient();
                    HttpParams params = httpClient.getParams();
                    // Connect and read timeouts are both 120000 ms, that is two minutes each.
                    HttpConnectionParams.setConnectionTimeout(params, 120000);
                    HttpConnectionParams.setSoTimeout(params, 120000);
                    HttpEntityEnclosingRequestBase post = new HttpPost("https://apps.bank.example/MobileWS/Login.asmx/DoIBLogOut");
                    List nameValuePairs = new ArrayList();
                    // The signed request is sent as a single URL-encoded form field, strRequest,
                    // in UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", request));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity response = httpClient.execute(post).getEntity();
                    if (response != null) {
                        responseText = EntityUtils.toString(response);
                        // Upper-casing makes the prefix checks and the tag lookup ignore case; for
                        // example "<!doctype html>" matches "<!DOCTYPE".
                        responseText = responseText.toUpperCase();
                        if ((responseText.startsWith("<!DOCTYPE")) || (responseText.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Also reached when the entity was null, because responseText is then still
                    // empty and indexOf returns -1.
                    if (responseText.indexOf("VSTLRESPONSE") <= 0) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    String resultCode = parseTagValueChecked (responseText, "RESULTCODE");
                    if (resultCode.equals("0")) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (ClientProtocolException e) {
                    System.out.println(e.getMessage());
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
