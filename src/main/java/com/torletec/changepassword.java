/*
 * Shows a full-screen screen for changing a password or PIN and builds the XML request that
 * carries the change. onCreate reads an int mode from the launching intent, picks one of two
 * titles from it, and wires the bank logo to an exit dialog, the home icon to closing the screen,
 * and the submit button to ChangePasswordSubmitClickListener. That listener gets this activity,
 * the three input fields, the status view and a shared dialog builder. buildRequest reads the same
 * mode field, so onCreate must run before it. The lifecycle overrides only call super.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class changepassword extends BankActivity 
{
	String requestXml="";
	String checksum="";
	String responseXml=null;
	String statusMessage=null;
	ArrayList dataList = new ArrayList();
	Boolean success=false;
	ProgressDialog progressDialog;
	/**
	 * Chooses the PIN type for both the title and the request; only 0 is treated specially.
	 */
	Integer mode = 0;
	
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView below, or Android throws an
    	// AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View v = LayoutInflater.from(this).inflate(LayoutIds.changePassword, null);
        setContentView(v);
        TextView title=(TextView)findViewById(ResourceIds.titleText);
        final TextView statusView=(TextView)findViewById(ResourceIds.statusText);
        final EditText oldPassword=(EditText)findViewById(ResourceIds.oldPasswordInput);
        final EditText newPassword=(EditText)findViewById(ResourceIds.newPasswordInput);
        final EditText confirmPassword=(EditText)findViewById(ResourceIds.confirmPasswordInput);
        Intent intent = getIntent();
        // A missing extra yields 0, so by default the screen acts as PIN type 1; any nonzero
        // value, for example 3, selects the type 2 title.
        mode=intent.getIntExtra("com.vstl.mwbanken.chgPwd", 0);
        if(mode==0)title.setText(ResourceIds2.pinType1Title);
		else	title.setText(ResourceIds2.pinType2Title);

        progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// Not cancelable, so the back key cannot dismiss it while it is showing.
		progressDialog.setCancelable(false);
		ImageView banklogo=(ImageView) findViewById(ResourceIds.bankLogo);
		banklogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(changepassword.this);
			}
		});
		ImageView homeIcon = (ImageView) findViewById(ResourceIds.homeIcon);
        homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changepassword.this.finish();
			}});
		// Kept final so the submit listener can reuse it; every dialog built from it has a single
		// OK button that only dismisses.
		final AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(ResourceIds2.dialogTitle);
		builder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Button submit = (Button) findViewById(ResourceIds.submitButton);
		// Validation and sending happen in this listener, which receives the fields rather than
		// their text, so it reads values at click time.
		submit.setOnClickListener(new ChangePasswordSubmitClickListener(this, oldPassword, builder, newPassword, confirmPassword, statusView));
	}
			
	// Builds the CHANGEPASSWORD request; mode 0 sends PIN type 1, any other mode PIN type 2.
	final String buildRequest(String oldPW, String newPW) {
		String request = "";
		// The two branches differ only in PINTYPE: mode 0 gives 1, and mode 7 gives 2. Each call
		// makes a new random UUID, so repeated calls never share UNIQUEREQNO. Both passwords go
		// through xorEncodeBase64 before insertion.
		if(mode==0)request=  "<VSTLREQUEST><REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE><UNIQUEREQNO>"
				+ java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>1"
				+ "</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode
				+ "</USERALPHACODE><OLDPIN>"+ xorEncodeBase64(oldPW) + "</OLDPIN><NEWPIN>" +xorEncodeBase64(newPW)
				+ "</NEWPIN><PINTYPE>1"+ "</PINTYPE><BANKNAME>" + bankName
				+ "</BANKNAME><EMAILID>"
				+ emailId + "</EMAILID><CELLNO>"+ cellNo +"</CELLNO><PROVIDER>1</PROVIDER><CUSTID>" + customerId
				+ "</CUSTID>"
				+ requestFooter
				+ "</VSTLREQUEST>";
		else
		request=  "<VSTLREQUEST><REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE><UNIQUEREQNO>"
				+ java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>1"
				+ "</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode
				+ "</USERALPHACODE><OLDPIN>"+ xorEncodeBase64(oldPW) + "</OLDPIN><NEWPIN>" +xorEncodeBase64(newPW)
				+ "</NEWPIN><PINTYPE>2"+ "</PINTYPE><BANKNAME>" + bankName
				+ "</BANKNAME><EMAILID>"
				+ emailId + "</EMAILID><CELLNO>"+ cellNo +"</CELLNO><PROVIDER>1</PROVIDER><CUSTID>" + customerId
				+ "</CUSTID>"
				+ requestFooter
				+ "</VSTLREQUEST>";
		return request;
	}
	
	/**
	 * These overrides add nothing beyond the superclass behaviour.
	 */
	protected void onResume() {
		super.onResume();
	}
	
	public void onPause(){ 
		super.onPause();
		}

	public void onStop(){
		super.onStop();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
}
