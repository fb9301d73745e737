/*
 * Recovers a forgotten login user ID in two steps. First the user enters an account number and a
 * mobile number and asks for a one-time password; then they type that password and the ID is shown
 * in a dialog. The activity holds the views and the shared request and response fields. The click
 * listeners start worker threads that build requests with the two builder methods, post them, and
 * write errorMessage, responseXml and otpId back here. Handlers on the UI thread then read those
 * fields. The verify request sends whatever otpId the send step stored, which is empty until a
 * send succeeds.
 */
package com.torletec;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.UUID;

import android.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

public class ForgetUserID extends BankActivity {

    private ImageView backButton;

    /**
     * Both builder methods read and HTML-escape these values each time they run, so editing them
     * after the OTP is sent changes the verify request too.
     */
    EditText accountNoField;
    EditText mobileNoField;
    EditText otpField;

    /**
     * After a successful send, SendOtpHandler hides inputLayout and shows otpLayout.
     */
    LinearLayout inputLayout;
    LinearLayout otpLayout;

    private Button sendOtpButton;
    private Button verifyOtpButton;

    /**
     * The worker threads write these and the handlers read them. An empty errorMessage means
     * success, and responseXml holds the server reply converted to upper case.
     */
    String requestXml;
    String requestSignature;
    String errorMessage;
    String responseXml;
    /**
     * The OTP identifier returned by a successful send, echoed back in the verify request's OTPID
     * tag.
     */
    String otpId;

    public ForgetUserID() {
        // Starts empty, so a verify request built before any successful send carries an empty
        // OTPID.
        this.otpId = "";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE blocks screenshots and display on non-secure screens, keeping the entered
        // numbers and the recovered ID out of captures.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(LayoutIds.forgetUserId);

        this.backButton = (ImageView)this.findViewById(ResourceIds.backButton);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                ForgetUserID.this.finish();
            }
        });
        // Not cancelable, so the user cannot dismiss it while a worker thread is running; each
        // handler dismisses it when the result arrives.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getResources().getString(StringIds.progressMessage));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);

        // One builder is reused for every validation and error message; each show() creates a new
        // dialog with the most recent setMessage text.
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(StringIds.bankName);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(StringIds.okLabel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        // Shown after the user ID was recovered; closes the screen on OK
        final AlertDialog.Builder finishAlertBuilder = new AlertDialog.Builder(this);
        finishAlertBuilder.setTitle(StringIds.bankName);
        finishAlertBuilder.setCancelable(false);
        finishAlertBuilder.setPositiveButton(StringIds.okLabel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                ForgetUserID.this.finish();
            }
        });

        this.accountNoField = (EditText)this.findViewById(ResourceIds.accountNoField);
        this.mobileNoField = (EditText)this.findViewById(ResourceIds.mobileNoField);
        this.otpField = (EditText)this.findViewById(ResourceIds.otpField);
        this.inputLayout = (LinearLayout)this.findViewById(ResourceIds.inputLayout);
        this.otpLayout = (LinearLayout)this.findViewById(ResourceIds.otpLayout);
        this.sendOtpButton = (Button)this.findViewById(ResourceIds.sendOtpButton);
        this.verifyOtpButton = (Button)this.findViewById(ResourceIds.verifyOtpButton);

        // The listeners receive the activity and the builders, and reach the activity's fields
        // through package access.
        this.sendOtpButton.setOnClickListener(new SendOtpClickListener(this, alertBuilder));
        this.verifyOtpButton.setOnClickListener(new VerifyOtpClickListener(this, alertBuilder, finishAlertBuilder));
    }

    /**
     * Builds the first-step request with PREVIEW 1 and no OTP. A fresh UUID on each call makes
     * UNIQUEREQNO different every time, so a retry is a new request. Mobile and account input are
     * HTML-escaped so characters such as & or < cannot break the XML.
     */
    final String buildSendOtpRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>FORGOTUSERID</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG><USERTYPE></USERTYPE><PRIMUSER></PRIMUSER><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><MOBNO>" + TextUtils.htmlEncode(this.mobileNoField.getText().toString()) + "</MOBNO><ACNO>" + TextUtils.htmlEncode(this.accountNoField.getText().toString()) + "</ACNO><PREVIEW>1</PREVIEW><BANKNAME>" + this.getResources().getString(StringIds.bankName) + "</BANKNAME>" + BankActivity.requestFooter + BankActivity.requestFooter + BankActivity.requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Same shape as the send request, but with PREVIEW 0 plus OTPID and EMAILPIN. The typed OTP
     * goes through BankActivity.xorEncodeBase64 instead of HTML escaping, and otpId comes from the
     * earlier send step.
     */
    final String buildVerifyOtpRequest() {
        return "<VSTLREQUEST><REQUESTTYPE>FORGOTUSERID</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG><USERTYPE></USERTYPE><PRIMUSER></PRIMUSER><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><MOBNO>" + TextUtils.htmlEncode(this.mobileNoField.getText().toString()) + "</MOBNO><ACNO>" + TextUtils.htmlEncode(this.accountNoField.getText().toString()) + "</ACNO><PREVIEW>0</PREVIEW><OTPID>" + this.otpId + "</OTPID><EMAILPIN>" + BankActivity.xorEncodeBase64(this.otpField.getText().toString()) + "</EMAILPIN><BANKNAME>" + this.getResources().getString(StringIds.bankName) + "</BANKNAME>" + BankActivity.requestFooter + BankActivity.requestFooter + BankActivity.requestFooter + "</VSTLREQUEST>";
    }
}
