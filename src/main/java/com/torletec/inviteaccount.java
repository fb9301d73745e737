/*
 * Runs the invitation screen inside a parent activity, so the layout, progress dialog and alert
 * builder are all created on getParent(). onCreate wires the two input fields, the status view,
 * the progress dialog and the alert builder into an InviteSubmitListener attached to the submit
 * button. The fields requestXml, requestChecksum, responseBody and statusMessage are shared state.
 * InviteRequestThread writes them on its worker thread, and InviteResultHandler reads
 * statusMessage afterwards on the UI thread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class inviteaccount extends BankActivity {
	/**
	 * Shown by the submit listener and dismissed only by InviteResultHandler, which is why it
	 * cannot be cancelled by the user.
	 */
	ProgressDialog progressDialog;
	String requestXml = "";
	String requestChecksum = "";
	String responseBody = null;
	String statusMessage = null;
	ArrayList accumulatedItems = new ArrayList();
	Boolean loadingFlag = false;
	
	/**
	 * Each call embeds a new random UUID as UNIQUEREQNO, so two submissions never share a request
	 * number. The name is written after a space: name "Ann" gives "<NAME> Ann</NAME>". The
	 * checksum is added later by InviteRequestThread, not here.
	 */
	final String buildInvitationRequest(String mobileNo, String name) {
		return new StringBuilder()
			.append("<VSTLREQUEST>")
			.append("<REQUESTTYPE>INVITATIONFORACCOUNTOPENING</REQUESTTYPE>")
			.append("<CUSTID>").append(BankActivity.customerId).append("</CUSTID>")
			.append("<STAFF>0</STAFF>")
			.append("<NAME> ").append(name).append("</NAME>")
			.append("<MOBILENO>").append(mobileNo).append("</MOBILENO>")
			.append("<UNIQUEREQNO>").append(UUID.randomUUID()).append("</UNIQUEREQNO>")
			.append(BankActivity.requestFooter)
			.append("</VSTLREQUEST>")
			.toString();
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating with the parent's context matches the dialogs below, which are also built on
		// the parent activity.
		View v = LayoutInflater.from(getParent()).inflate(LayoutIds.invite_account, null);
		this.setContentView(v);
		TextView statusView = (TextView)findViewById(ViewIds.id_statusView);
		EditText mobileField =  (EditText)findViewById(ViewIds.id_mobileField);
		EditText nameField =  (EditText)findViewById(ViewIds.id_nameField);
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(ResourceIds2.progress_message));
		progressDialog.setTitle(ResourceIds2.dialog_title);
		progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.progress_icon);
        progressDialog.setCancelable(false);
		ImageView logoutImage = (ImageView)findViewById(ViewIds.id_logoutImage); 
		 logoutImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(inviteaccount.this,
							" Logging Out ... ", Toast.LENGTH_SHORT).show();
					// The process is killed after four sleeps of 50 ms, 200 ms in all, giving the
					// toast time to appear; the finally block kills it even if interrupted.
					Thread thr = new Thread() {
						public void run() {
							try {
								int wait = 0;
								while (wait < 200) {
									sleep(50);
									wait += 50;
								}
							} catch (InterruptedException e) {
							} finally {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
					};
					thr.start();
				}
		 }); 
	   	 
	   	    ImageView backImage = (ImageView)findViewById(ViewIds.id_backImage); 
	   	    backImage.setOnClickListener(new View.OnClickListener() {
	   				@Override
	   				public void onClick(View v) {
	   					// The cast only works when this screen is hosted by a ListViewGroup4; any
	   					// other parent throws ClassCastException here.
	   					ListViewGroup4 parentActivity =  (ListViewGroup4)getParent();
	   					parentActivity.onBackPressed();
	   				}
	   		}); 
        
		// One builder is shared by all validation alerts; the submit listener sets a new message
		// on it before each show.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getParent());
		alertBuilder.setTitle(ResourceIds2.dialog_title);
		alertBuilder.setNeutralButton(ResourceIds2.close_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	   	    
		Button submitButton = (Button)findViewById(ViewIds.id_submitButton);
		submitButton.setOnClickListener(new InviteSubmitListener(this, mobileField, alertBuilder, nameField, statusView));
	}
	
	/**
	 * These lifecycle overrides only call the superclass and add no behaviour of their own.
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
	public void onStop() {
	    super.onStop();
	}
}
