/*
 * Runs the screen for changing the transaction PIN. onCreate finds the three PIN fields, builds a
 * non-cancelable progress dialog and a reusable alert builder, and hands them to a
 * PasswordClickListener on the next button. That listener validates the input and starts a
 * SubmitThread. The thread calls buildRequest and writes requestXml, requestChecksum, responseXml
 * and statusMessage on this activity, so these fields are the state shared between the UI thread
 * and the network thread. progressDialog must exist before the first click, because the listener
 * shows it without checking.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

//change transaction password
public class ChangeTransactionPassword extends BankActivity{

	ProgressDialog progressDialog;
	String requestXml ="";
	String requestChecksum = "";
	String responseXml = null;
	String statusMessage = null;
	ArrayList cachedList = new ArrayList();
	Boolean unusedFlag = false;

	Integer chgPwdMode = 0;
    
    /**
     * Builds one CHANGEPASSWORD request. Each call draws a new random UUID, so a repeated submit
     * never reuses a request number. Both PINs go through the inherited xorEncodeBase64 instead of
     * being sent as typed. The user, bank, contact and customer values come from inherited fields,
     * and requestFooter is placed just before the closing root tag.
     */
    final String buildRequest(String oldPin, String newPin){
    	String uniqueRequestNo = UUID.randomUUID().toString();

    	return "<VSTLREQUEST>"+
					"<REQUESTTYPE>CHANGEPASSWORD</REQUESTTYPE>"+
					"<UNIQUEREQNO>"+uniqueRequestNo+"</UNIQUEREQNO>"+
					"<PROGID>1</PROGID>"+
					"<CHANNEL>MB</CHANNEL>"+
					"<SUBCHANNEL>MB</SUBCHANNEL>"+
					"<APPSERVLOG>APP1</APPSERVLOG>"+
					"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
					"<OLDPIN>"+xorEncodeBase64(oldPin)+"</OLDPIN>"+
					"<NEWPIN>"+xorEncodeBase64(newPin)+"</NEWPIN>"+
					
					"<PINTYPE>2</PINTYPE>"+
					"<BANKNAME>"+bankName+"</BANKNAME>"+
					"<EMAILID>"+emailId+"</EMAILID>"+
					"<CELLNO>"+cellNo+"</CELLNO>"+
					"<PROVIDER>1</PROVIDER>"+
					"<CUSTID>"+customerId+"</CUSTID>"+
					requestFooter+
					"</VSTLREQUEST>";
    }

    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(LayoutIds.change_password);
    	
    	/* Initializations */
    	
    	final TextView titleHeader = (TextView) findViewById(ViewIds.title_header);
    	final TextView txt = (TextView)findViewById(ViewIds.status_text);
    	final Button next = (Button) findViewById(ViewIds.next_button);
    	final EditText oldPwd = (EditText) findViewById(ViewIds.old_password);
    	final EditText newPwd = (EditText) findViewById(ViewIds.new_password);
    	final EditText confirmPwd = (EditText) findViewById(ViewIds.confirm_password);
    	  
		// Defaults to 0 when the starting intent carries no such extra.
		chgPwdMode = getIntent().getIntExtra("com.vstl.mwbanken.chgPwd",0);

		titleHeader.setText(ResourceIds2.change_password_title);

		
   	  	/* initializations for Progress Popup - START */
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(this.getResources().getString(ResourceIds2.progress_message));
		progressDialog.setTitle(ResourceIds2.alert_title);
		progressDialog.setIndeterminate( true );
		progressDialog.setIcon(ResourceIds.dialog_icon);
		// Not cancelable, so the back key cannot hide the dialog while the network thread is still
		// running.
		progressDialog.setCancelable(false);
   
    	/* initializations for Progress Popup - END */
      
        //UI reference for logout Icon 
        final ImageView logout = (ImageView)findViewById(ViewIds.logout_icon);
        logout.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
                Toast.makeText(ChangeTransactionPassword.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                
                // The loop sleeps 50 ms while i steps 0, 50, 100, 150 to 200, about 200 ms in
                // total, which leaves the toast on screen. The process is killed in finally, so an
                // interrupt still ends it.
                new Thread() { 
                    public void run() {  
                     try { 
                         int i=0; 
                         while(i< 200) { 
                             Thread.sleep(50);
                             i = i + 50; 
                         } 
                      } 
                     catch(InterruptedException e) { 
                        } 
                     finally { 
                             android.os.Process.killProcess(android.os.Process.myPid()); 
                        } 
                    } 
                }.start(); 
            } 
        }); 
        
		// Despite the variable name, this is the back icon; it only calls onBackPressed.
		ImageView btnLogout = (ImageView)findViewById(ViewIds.back_icon);
		btnLogout.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
            	onBackPressed();
            } 
        }); 
    	
		/* initializations for Error Popup - START */
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	   
    	// This one builder is passed to the listener. The listener sets a new message for each
    	// error and calls show, so every show builds a fresh dialog with the same title and a
    	// dismiss-only OK button.
    	alert.setTitle(ResourceIds2.alert_title);
		alert.setNeutralButton(ResourceIds2.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});   	  
		/* initializations for Error Popup - END */
			 
		next.setOnClickListener(new PasswordClickListener(this, oldPwd, alert, newPwd, confirmPwd, txt));
			
    	}
    	
    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
		public void onStop(){
			super.onStop();
								
		}
    
  	@Override
  		public void onPause(){
  			super.onPause();
  		}
  	  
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
}
