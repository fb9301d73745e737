/*
 * Binds this device to a user over SMS. The send button texts an encoded form of the Android ID
 * and the stored registration date to a number kept in preferences. The SMS receiver then waits
 * for a reply that starts with PKEY and saves its pipe-separated fields to preferences. After that
 * it swaps the send button for the complete button, which hands off to RegisterSubmitListener.
 * buildDeviceRequest packs those saved values into the XML request. The receiver is registered in
 * onResume and again on each send, and is unregistered in onPause.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

/**
 * Deprecation is suppressed because the code uses ProgressDialog and the single-argument
 * SmsMessage.createFromPdu.
 */
@SuppressWarnings("deprecation")
public class RegisterMobile extends BankActivity 
{
		
	private TextView statusText;	
	private Button sendButton;
	private Button completeButton;
	
	/**
	 * Package-private so RegisterSubmitListener can show it; the SMS receiver below dismisses it
	 * once a PKEY reply arrives.
	 */
	ProgressDialog progressDialog;	
	
	String request = "";
	String requestChecksum = "";			
	String response = null;	
	String errorMessage;	
	
	/**
	 * Choosing Yes finishes the activity and then kills the app's own process, so no other screen
	 * of the app stays alive; choosing No only closes the dialog.
	 */
	private void showExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
		builder.setNegativeButton("No", null);
		builder.setMessage("Do you want to exit?");
		builder.setTitle(ResourceIds2.exitDialogTitle);
		builder.show();
	}
	
	
	/**
	 * Every value except the Android ID and requestFooter is read back from preferences that the
	 * PKEY reply and onCreate wrote. The user id fills both USERIDLOG and USERALPHACODE, and a
	 * fresh random UUID makes each call's UNIQUEREQNO different. A key that was never stored falls
	 * back to an empty element.
	 */
	final String buildDeviceRequest()
	{
		return "<VSTLREQUEST><REQUESTTYPE>CHECKDEVICEBINDING</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>1</PROGID>" +
				"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" + 
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + PreferenceHelper.getString(getApplicationContext(), userIdKey, "") + "</USERIDLOG>" +  
				"<USERALPHACODE>" + PreferenceHelper.getString(getApplicationContext(), userIdKey, "") + "</USERALPHACODE>" +
				"<DEVICEHASH>" + PreferenceHelper.getString(getApplicationContext(), stringHashKey, "") + "</DEVICEHASH>" +
				"<DEVICEIMEI>" + androidId + "</DEVICEIMEI>" +
				"<DEVICEDATE>" + PreferenceHelper.getString(getApplicationContext(), registerDateKey, "") + "</DEVICEDATE>" +
				"<DEVICEMOB>" + PreferenceHelper.getString(getApplicationContext(), userNumberKey, "") + "</DEVICEMOB>" +
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>" + 
				requestFooter +
				"</VSTLREQUEST>";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
	    // Android requires requestWindowFeature before setContentView; calling it after the
	    // content is set throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	    
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);	  
	    
		setContentView(LayoutIds.registerMobileLayout);		
		
		sendButton = (Button)findViewById(ResourceIds.sendButtonId);
		completeButton = (Button)findViewById(ResourceIds.completeButtonId);
		
		statusText = (TextView) findViewById(ResourceIds.statusTextId);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));		
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Because it is not cancelable, back cannot dismiss it while the app waits for the SMS
		// reply; only a dismiss call closes it.
		progressDialog.setCancelable(false);
				
		
		TelephonyManager tm = (TelephonyManager)RegisterMobile.this.getSystemService(Context.TELEPHONY_SERVICE);			
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);	
		// The date is rewritten every time the screen is created. The SMS body and the DEVICEDATE
		// element both read this stored value, so they match only if the activity is not recreated
		// between sending and completing.
		deviceDate = new SimpleDateFormat("").format(new Date());
		PreferenceHelper.putString(getApplicationContext(),registerDateKey,deviceDate);
		
		String storedPKey = PreferenceHelper.getString(getApplicationContext(), pKeyName, "");
		
		final AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(
				this);
		
		errorDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		errorDialogBuilder.setNeutralButton(ResourceIds2.okButtonText, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();		
			} 
		});
		
		// Unlike the error dialog, whose OK only dismisses, this dialog's OK closes the
		// registration screen; both builders go to RegisterSubmitListener.
		final AlertDialog.Builder successDialogBuilder = new AlertDialog.Builder(
				this);
		
		successDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		successDialogBuilder.setNeutralButton(ResourceIds2.okButtonText, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				finish();	
			} 
		});
		
		// A non-empty stored key means an earlier PKEY reply was saved, and only then is the
		// Android ID also recorded under imeiKey.
		if (!storedPKey.equals(""))
		{
			PreferenceHelper.putString(getApplicationContext(), imeiKey, androidId);
		}
		
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String sendNumber = PreferenceHelper.getString(getApplicationContext(), sendNumberKey, "");
				
				// The Android ID and registration date are concatenated and passed through
				// xorEncodeBase64. In the result, every '+' becomes the text [PLUS], every '#'
				// becomes [HASH], and any '&' is removed before the text is sent.
				String message = "" +
					xorEncodeBase64(androidId + "" + PreferenceHelper.getString(getApplicationContext(), registerDateKey, "")).replace("+", "[PLUS]").replace("&", "").replace("#", "[HASH]");			
				
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(sendNumber, null, message, null, null);
				
				Toast.makeText(getApplicationContext(), 
						"SMS Sent..", Toast.LENGTH_LONG).show();
				
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				// Registering here as well as in onResume keeps the listener active for the reply
				// to this particular send.
				registerReceiver(smsReceiver, intentFilter);
				
				progressDialog.show();	
			}
		});
				
		completeButton.setOnClickListener(new RegisterSubmitListener(this,errorDialogBuilder,successDialogBuilder));
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		// Back is consumed by returning true, so it never closes the screen directly; it always
		// goes through the exit confirmation.
		if (keyCode == event.KEYCODE_BACK) 
		{		
			showExitDialog();		
			return true;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	/**
	 * Reads incoming SMS parts, and only text that begins with PKEY changes any state.
	 */
	final class SmsReceiver extends BroadcastReceiver
    {
        private String tag = SmsReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) 
        {        
            Bundle bundle = intent.getExtras();
            SmsMessage[] messages = null;

            if (bundle != null) 
            {            	
                // The "pdus" extra holds the raw parts of the received message; with no extras
                // bundle nothing happens.
                Object[] pdus = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdus.length];
                String sms = "";
                for (int i = 0; i < messages.length; i++) 
                {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    messages[i].getOriginatingAddress();
                    // Each part's trimmed body is appended before the check, so the PKEY test runs
                    // on the text accumulated so far.
                    sms += messages[i].getMessageBody().toString().trim();
                    
                    if (sms.startsWith("PKEY"))
                    {
                    	progressDialog.dismiss();
                    	// Example: "PKEY: K1|H2|U3|M4" loses all its spaces to become
                    	// "PKEY:K1|H2|U3|M4", then loses the prefix to become "K1|H2|U3|M4".
                    	sms = sms.replace(" ", "");
                    	sms = sms.replace("PKEY:", "");                    	
    					Toast.makeText(context, "Please Press Complete Registration", Toast.LENGTH_LONG).show();
    					
    					// Without a '|' nothing is saved and the buttons stay as they are, even
    					// though the progress dialog and toast have already been handled.
    					if (sms.contains("|"))
    					{
	    					// Reply fields in order: key, hash, user id, mobile number
	    					StringTokenizer st = new StringTokenizer(sms, "|");
	    					 
	    					List al = new ArrayList();
	    					 
	    					while (st.hasMoreTokens()) 
	    					{
	    					    al.add(st.nextToken());
	    					}
	    					
	    					// Only the first four tokens are stored and any further tokens are
	    					// ignored. StringTokenizer skips empty fields, so "K1||U3|M4" yields
	    					// three tokens and U3 is stored under stringHashKey.
	    					for (int index=0; index< al.size(); index++)
	    		            {    		            	
	    		            	if (index == 0)
	    		            	{ 
	    		            		PreferenceHelper.putString(context, pKeyName, al.get(index).toString());
	    		            	}
	    		            	else if (index == 1)
	    		            	{
	    		            		PreferenceHelper.putString(context, stringHashKey, al.get(index).toString());
	    		            	}
	    		            	else if (index == 2)
	    		            	{
	    		            		PreferenceHelper.putString(context, userIdKey, al.get(index).toString());
	    		            	}
	    		            	else if (index == 3)
	    		            	{
	    		            		PreferenceHelper.putString(context, userNumberKey, al.get(index).toString());
	    		            	} 
	    		            } 
	    					
	    					completeButton.setVisibility(View.VISIBLE);
	    					sendButton.setVisibility(View.GONE);
	    					// Stops reading any remaining parts once the fields are saved and the
	    					// buttons swapped.
	    					break;
    					}
                    } 
                }
            } 
        }
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Pairs with the registration in onResume so the receiver is not held while the screen is
		// paused.
		unregisterReceiver(smsReceiver);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, intentFilter);
	}
	
	/**
	 * Field initializers run when the activity is constructed, so the receiver exists before
	 * onCreate and onResume use it.
	 */
	final BroadcastReceiver smsReceiver = new SmsReceiver();	
}
