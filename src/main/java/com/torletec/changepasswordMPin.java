/*
 * An activity for changing the user's MPin. onCreate builds a full-screen, title-less layout, a
 * progress dialog the user cannot cancel, and one shared alert builder. It then hands the three
 * PIN fields, the builder and the status label to ChangeClickListener on the submit button. That
 * listener reads progressDialog and statusMessage from this class when a request starts.
 * buildRequest turns the two PINs and several inherited account fields into an XML request string.
 * The lifecycle overrides only call the superclass.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class changepasswordMPin extends BankActivity
{
	/**
	 * This is created in onCreate and shown by ChangeClickListener when a request starts.
	 */
	ProgressDialog progressDialog;
	String requestXml = "";
	String requestHash = "";
	String responseBody = null;
	/**
	 * This starts as null and is copied into the status label by ChangeClickListener before the
	 * progress dialog appears.
	 */
	String statusMessage = null;
	ArrayList pendingItems = new ArrayList();
	Boolean passwordChanged = false;
	Integer attemptCount = 0;
	
	
	
	/**
	 * Each call puts a fresh random UUID in UNIQUEREQNO, so two calls with the same PINs give
	 * different strings. Both PINs pass through BankActivity.xorEncodeBase64 before they are
	 * embedded. The other values are appended as they are.
	 */
	final String buildRequest(final String oldMPin, final String newMPin) {
		StringBuilder sb = new StringBuilder();
	
		sb.append("<VSTLREQUEST>");
		sb.append("<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>");
		sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
		sb.append("<PROGID>1</PROGID>");
		sb.append("<CHANNEL>MB</CHANNEL>");
		sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
		sb.append("<USERALPHACODE>").append(userAlphaCode).append("</USERALPHACODE>");
		sb.append("<OLDPIN>").append(BankActivity.xorEncodeBase64(oldMPin)).append("</OLDPIN>");
		sb.append("<NEWPIN>").append(BankActivity.xorEncodeBase64(newMPin)).append("</NEWPIN>");
		sb.append("<PINTYPE>12</PINTYPE>");
		sb.append("<BANKNAME>").append(bankName).append("</BANKNAME>");
		sb.append("<EMAILID>").append(emailId).append("</EMAILID>");
		sb.append("<CELLNO>").append(cellNo).append("</CELLNO>");
		sb.append("<PROVIDER>1</PROVIDER>");
		sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
		sb.append(padding).append(padding).append(padding);
		sb.append("</VSTLREQUEST>");
	
		return sb.toString();
	}
	
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	// - Super
		super.onCreate(savedInstanceState);
	
	// - Prepare window structure
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, or Android throws, so the window is
		// set up before any content.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	// - Prepare content view
		final LayoutInflater inflater = LayoutInflater.from(this);
		
		final View contentView = inflater.inflate(LayoutIds.changePasswordMPin, null);
		setContentView(contentView);
		
	// - Retrieve all components from layout
		final TextView messageLabel = (TextView) findViewById(ResourceIds.messageLabel);
		final TextView statusLabel = (TextView) findViewById(ResourceIds.statusLabel);
		final EditText currentPassword = (EditText) findViewById(ResourceIds.oldPinInput);
		final EditText newPassword = (EditText) findViewById(ResourceIds.newPinInput);
		final EditText confirmPassword = (EditText) findViewById(ResourceIds.confirmPinInput);
	
		getIntent();
	
	// - Prepare progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// Being non-cancelable, the dialog ignores the back key while a request is running, so it
		// stays up until code dismisses it.
		progressDialog.setCancelable(false);
	
	// - Handle user event of hitting "back" button
		final ImageView backImage = (ImageView) findViewById(ResourceIds.backButton);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The back button goes through showExitDialog, while the close button below
				// finishes the activity at once.
				showExitDialog(changepasswordMPin.this);
			}
		});
	
	// - Handle user event of hitting the "Close" button
		final ImageView closeImage = (ImageView) findViewById(ResourceIds.closeButton);
		closeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				changepasswordMPin.this.finish();
			
			}
		});
	
	// - Prepare alert dialog
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ResourceIds2.dialogTitle);
		// The neutral button only dismisses the dialog, so a validation message leaves the entered
		// text in place for the user to correct.
		alert.setNeutralButton(ResourceIds2.neutralButtonLabel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {
				dialog.dismiss();
			}
		});
	
	// - Handle click on "Change Password" button
		final Button loginButton = (Button) findViewById(ResourceIds.submitButton);
		// The listener reuses this one builder for every message. Each failed check overwrites the
		// message and calls show(), which builds and shows a new dialog each time.
		loginButton.setOnClickListener(new ChangeClickListener(this,currentPassword,alert,newPassword,confirmPassword,statusLabel));
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
