/*
 * Collects the old, new and confirmation password for one of two PIN types and sends the change to
 * the server. onCreate reads the PIN type from the launching intent, sets up a progress dialog and
 * a shared alert builder, and hands the fields to SubmitClickListener. That listener validates the
 * input and starts ChangePasswordTask on a worker thread. The task writes requestXml, checksum,
 * response, message and passwordChanged on this activity, and ResultHandler reads them back on the
 * UI thread. passwordType must be set before a request is built, because it picks the PINTYPE
 * value sent.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import resources.ViewIds;

public class ChangePasswordNew extends BankActivity {
	
	/**
	 * Holds the built request and is then overwritten by the copy that carries the appended
	 * checksum.
	 */
	String requestXml = "";
	String checksum = "";
	String response = null;
	/**
	 * Status text written by ChangePasswordTask and shown by ResultHandler; it is also shown again
	 * when the next submit begins.
	 */
	String message = null;
	ArrayList cachedItems = new ArrayList();
	/**
	 * Set to true only after the checksum matched and RESULTCODE was "0"; nothing in this code
	 * sets it back to false.
	 */
	Boolean passwordChanged = false;
	Integer passwordType = 0;
	ProgressDialog progressDialog;

	/**
	 * Both branches build the same XML and differ only in PINTYPE: passwordType 0 sends 1, and any
	 * other value sends 2. Each call makes a fresh random UUID, so a retry never reuses a request
	 * number. Both PINs go through BankActivity.xorEncodeBase64 before they are placed in the XML.
	 */
	final String buildChangePasswordRequest(String oldPin, String newPin) {
		if (this.passwordType == 0) {
			return
            (	"<VSTLREQUEST>"
			 +	"<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>"
             +  "<UNIQUEREQNO>"
             +  java.util.UUID.randomUUID().toString()
             +  "</UNIQUEREQNO>"
             +  "<PROGID>1</PROGID>"
             + "<CHANNEL>MB</CHANNEL>"
             + "<SUBCHANNEL>MB</SUBCHANNEL>"
             + "<APPSERVLOG>APP1</APPSERVLOG>"
             +  "<USERALPHACODE>"
             +  BankActivity.userAlphaCode
             +  "</USERALPHACODE>"
             +  "<OLDPIN>"
             +  BankActivity.xorEncodeBase64(oldPin)
             +  "</OLDPIN>"
             +  "<NEWPIN>"
             +  BankActivity.xorEncodeBase64(newPin)
             +  "</NEWPIN>"
             +  "<PINTYPE>1</PINTYPE>"
             +  "<BANKNAME>" + BankActivity.bankName + "</BANKNAME>"
             +  "<EMAILID>" + BankActivity.emailId + "</EMAILID>"
             +  "<CELLNO>" + BankActivity.cellNo + "</CELLNO>"
             +  "<PROVIDER>1</PROVIDER>"
             +  "<CUSTID>" + BankActivity.customerId + "</CUSTID>"
             +  BankActivity.requestFooter
             + "</VSTLREQUEST>"
				);
		} else {
			return
	            (	"<VSTLREQUEST>"
				 +	"<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>"
	             +  "<UNIQUEREQNO>"
	             +  java.util.UUID.randomUUID().toString()
	             +  "</UNIQUEREQNO>"
	             +  "<PROGID>1</PROGID>"
	             + "<CHANNEL>MB</CHANNEL>"
	             + "<SUBCHANNEL>MB</SUBCHANNEL>"
	             + "<APPSERVLOG>APP1</APPSERVLOG>"
	             +  "<USERALPHACODE>"
	             +  BankActivity.userAlphaCode
	             +  "</USERALPHACODE>"
	             +  "<OLDPIN>"
	             +  BankActivity.xorEncodeBase64(oldPin)
	             +  "</OLDPIN>"
	             +  "<NEWPIN>"
	             +  BankActivity.xorEncodeBase64(newPin)
	             +  "</NEWPIN>"
	             +  "<PINTYPE>2</PINTYPE>"
	             +  "<BANKNAME>" + BankActivity.bankName + "</BANKNAME>"
	             +  "<EMAILID>" + BankActivity.emailId + "</EMAILID>"
	             +  "<CELLNO>" + BankActivity.cellNo + "</CELLNO>"
	             +  "<PROVIDER>1</PROVIDER>"
	             +  "<CUSTID>" + BankActivity.customerId + "</CUSTID>"
	             +  BankActivity.requestFooter
	             + "</VSTLREQUEST>");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.changePasswordNew);
		TextView titleLabel = (TextView) this.findViewById(ViewIds.titleText);
		TextView statusLabel = (TextView) findViewById(ViewIds.statusText);
		
        final EditText oldPasswordField = (EditText) findViewById(ViewIds.oldPassword);
		final EditText newPasswordField = (EditText) findViewById(ViewIds.newPassword);
		final EditText confirmPasswordField = (EditText) findViewById(ViewIds.confirmPassword);
		final Intent intent = getIntent();
	    // A missing extra gives 0, so a launch without it selects the first PIN type; any nonzero
	    // value selects the second.
	    passwordType = intent.getIntExtra("com.vstl.mwbanken.chgPwd", 0);
		if (passwordType == 0) {
			titleLabel.setText(StringIds.titlePinType1);
		} else {
			titleLabel.setText(StringIds.titlePinType2);
		}
		// The dialog is indeterminate and cannot be cancelled. SubmitClickListener shows it and
		// ResultHandler dismisses it, so the screen stays blocked until the task reports back.
		progressDialog = new ProgressDialog(ChangePasswordNew.this);
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.dialogIcon);
		progressDialog.setCancelable(false);

		ImageView logoutButton = (ImageView) findViewById(ViewIds.logoutButton);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View logoutView) {
            Toast.makeText(ChangePasswordNew.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
          
          // Wait about 200 ms, then end the process
          new Thread() {
        	   public void run() {
        	    try{
        	     // i goes 0, 50, 100, 150, 200, which makes four 50 ms sleeps before the loop
        	     // exits.
        	     int i = 0;
        	     while (i < 200) {
        	     sleep(50);
        	     i += 50;
        	     }
        	     }
        	     catch (InterruptedException e) {
        	     } finally {
        	      // Placed in finally so the process is still killed if the sleep is interrupted.
        	      android.os.Process.killProcess(android.os.Process.myPid());
        	     }
        	      }
        	    }.start(); 
			}
		});    
		ImageView homeButton = (ImageView) findViewById(ViewIds.homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view8) {
				// Home behaves exactly like the back key.
				ChangePasswordNew.this.onBackPressed();
			}
		});
		// One builder serves every validation message. SubmitClickListener replaces its message
		// before each show, and OK only dismisses the dialog.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(StringIds.dialogTitle);
		dialogBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int intId) {
				dialog.dismiss();
			}
		});
		
		Button submitButton = ((Button) findViewById(ViewIds.submitButton));
		// Passing the activity lets the listener and the classes it creates reach the shared
		// fields and the progress dialog.
		submitButton.setOnClickListener(new SubmitClickListener(this, oldPasswordField, dialogBuilder, newPasswordField, confirmPasswordField, statusLabel));
		}

	/**
	 * These lifecycle overrides only call super and add no behaviour.
	 */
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
