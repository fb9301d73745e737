/*
 * Drives the alerts screen. onCreate builds an untitled full-screen layout, a non-cancelable
 * progress dialog, home and back buttons, and an alert builder. It then wires the submit button to
 * ViewAlertsClickListener, which receives this activity, the builder and the message view. The
 * package-visible fields hold state shared with that listener. buildRequestXml composes the alerts
 * request envelope. The lifecycle overrides only call super.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

public class viewalerts extends BankActivity { 

	/**
	 * This is package-visible because ViewAlertsClickListener shows it directly before starting
	 * the request thread.
	 */
	ProgressDialog progressDialog;
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	String errorMessage = null;

	/**
	 * Each call embeds a new random UUID, so two requests never share a UNIQUEREQNO. The user
	 * code, customer id and requestFooter come from BankActivity fields.
	 */
	final String buildRequestXml() {
		final String requestType = "GETDATAFORALERTS";
		return "<VSTLREQUEST><REQUESTTYPE>" + requestType + "</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO>" + "<PROGID>58</PROGID><CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
         // This must run before setContentView, because Android rejects window features requested
         // after content is set.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
         setContentView(LayoutInflater.from(this).inflate(LayoutIds.viewalerts, null));
          
         final TextView foLab1 = (TextView)findViewById(ViewIds.alertsMessage);  
   	  // The null initializer is replaced with an empty string each time the screen is created.
   	  errorMessage = "";	
	progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));  
		progressDialog.setTitle(ResourceIds2.dialogTitle); 
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.dialogIcon);
		// Because it is not cancelable, the Back key cannot dismiss the dialog while a request is
		// running.
		progressDialog.setCancelable(false);
		
		ImageView home = (ImageView) findViewById(ViewIds.homeButton);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(viewalerts.this);				
			}
		});
		ImageView back = (ImageView) findViewById(ViewIds.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The listener reuses this one builder for the no-network message, and its neutral button
		// only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ResourceIds2.dialogTitle);
		builder.setNeutralButton(ResourceIds2.dismissLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		Button submit = (Button)findViewById(ViewIds.submitButton);
		submit.setOnClickListener(new ViewAlertsClickListener(this, builder, foLab1));	 
            	
    } 

    @Override
    protected void onDestroy() {
        super.onDestroy();
     }

    @Override
    public void onPause() {
    	super.onPause();   
    } 

    @Override protected void onRestart() {
        super.onRestart();
 
    }

    @Override protected void onResume() {
     super.onResume();
    } 

    @Override public void onStop() {
        super.onStop();
 
    }

}
