/*
 * Recovers a PIN in two server steps that share the send method: step 1 sends the account and
 * mobile numbers with PREVIEW 1, and step 2 sends the OTP with PREVIEW 0 and the OTPID from step
 * 1. Each step builds the request on the UI thread, posts it on a worker thread, stores the reply
 * in responseXml and then signals the handler with the step number. The handler dismisses the
 * progress dialog. It shows lastMessage if that is set, reveals the OTP entry after step 1, or
 * shows RESULTDESC for any other case.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

// Recovery of a forgotten login password (PINTYPE 1), transaction password (2) or MPIN (12): account no + mobile
// -> OTP -> the bank resets that PIN and sends a temporary one by SMS, to be changed at the next sign-in.
public class ForgetPassword extends BankActivity {

	EditText accountNoField;
	EditText mobileNoField;
	EditText otpField;
	String pinType;
	/**
	 * Set by the handler from the step 1 reply and sent back as OTPID in the verify request, so it
	 * stays empty until step 1 has answered.
	 */
	String otpId = "";
	/**
	 * Written by the worker thread in send before it signals the handler, and read by the handler
	 * on the UI thread.
	 */
	String responseXml = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.forgetUserId);
		// Copied unescaped into the PINTYPE element of every request from this screen.
		pinType = getIntent().getStringExtra("PINTYPE");
		accountNoField = (EditText) findViewById(ResourceIds.accountNoField);
		mobileNoField = (EditText) findViewById(ResourceIds.mobileNoField);
		otpField = (EditText) findViewById(ResourceIds.otpField);
		final LinearLayout otpLayout = (LinearLayout) findViewById(ResourceIds.otpLayout);
		// Hidden at start and made visible only by the handler after a step 1 reply.
		otpLayout.setVisibility(View.GONE);
		findViewById(ResourceIds.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(StringIds.bankName);
		alert.setPositiveButton(StringIds.okLabel, null);

		// msg.what carries the step value passed to send, which is 1 for sending the OTP and 0 for
		// verifying it.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// A non-empty lastMessage takes priority over the step result, so no OTP field is
				// revealed while it is set.
				if (lastMessage.length() > 0) {
					alert.setMessage(lastMessage).show();
				} else if (msg.what == 1) {
					otpId = parseTagValueChecked(responseXml, "OTPID");
					otpLayout.setVisibility(View.VISIBLE);
				} else {
					alert.setMessage(parseTagValueChecked(responseXml, "RESULTDESC")).show();
				}
			}
		};
		((Button) findViewById(ResourceIds.sendOtpButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes input that is only spaces count as missing.
				if (accountNoField.getText().toString().trim().length() == 0 || mobileNoField.getText().toString().trim().length() == 0) {
					alert.setMessage("Please Enter Account No and Mobile Number").show();
					return;
				}
				send(handler, 1, "<PREVIEW>1</PREVIEW>");
			}
		});
		((Button) findViewById(ResourceIds.verifyOtpButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (otpField.getText().toString().trim().length() == 0) {
					alert.setMessage(StringIds.otpRequiredMessage).show();
					return;
				}
				// The OTP is passed through xorEncodeBase64 and sent as EMAILPIN, together with
				// the otpId saved from step 1.
				send(handler, 0, "<PREVIEW>0</PREVIEW><OTPID>" + otpId + "</OTPID><EMAILPIN>" + xorEncodeBase64(otpField.getText().toString()) + "</EMAILPIN>");
			}
		});
	}

	private void send(final Handler handler, final int step, String stepXml) {
		// Each call gets a fresh UUID as its request number. The mobile and account numbers are
		// HTML-encoded so that characters such as < or & cannot break the XML. pinType and stepXml
		// go in as they are, and requestFooter comes just before the closing tag.
		final String request = "<VSTLREQUEST><REQUESTTYPE>FORGOTPASSWORD</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><PINTYPE>" + pinType
				+ "</PINTYPE><MOBNO>" + TextUtils.htmlEncode(mobileNoField.getText().toString()) + "</MOBNO><ACNO>"
				+ TextUtils.htmlEncode(accountNoField.getText().toString()) + "</ACNO>" + stepXml + requestFooter + "</VSTLREQUEST>";
		progressDialog.show();
		new Thread() {
			public void run() {
				// responseXml is assigned before the message is sent, so the handler always reads
				// this call's reply.
				responseXml = sendRequest(ForgetPassword.this, "Login.asmx", "ForgotPassword", request, "1");
				handler.sendEmptyMessage(step);
			}
		}.start();
	}
}
