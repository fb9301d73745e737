/*
 * Mini statement screen. It sets up a fullscreen layout, logout and back buttons, a spinner over
 * groupAccounts, a hidden details layout, a non-cancelable progress dialog and a one-button alert
 * builder, then hands them to StatementClickListener on the fetch button. The activity also holds
 * the request, checksum, response, error and account fields that the fetch thread writes and the
 * result handler reads. buildRequest produces the request XML that the thread hashes and posts.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class ministmt extends BankActivity
{
@Override
protected void onDestroy()
{
        super.onDestroy();
}



/**
 * Package-private so the click listener can show this dialog.
 */
ProgressDialog progressDialog;
ArrayAdapter adapter;
  String request = "";
   String checksum = "";
   /**
    * Null until onCreate sets these fields to "". The fetch thread clears them again at the start
    * of each request.
    */
   String response = null;
   String errorMessage = null;
 

   String accountNumber = null;
   String accountName = null;
   String glName  = null;
   String accountStatus  = null;
   String transactionCount  = null;
/**
 * Each call embeds a new random UUID, so every request gets a distinct UNIQUEREQNO. accNo is the
 * spinner item text, inserted as given, and requestFooter comes from BankActivity.
 */
final String buildRequest(String accNo) {
    return "<VSTLREQUEST>" +
        "<REQUESTTYPE>MINISTATEMENT</REQUESTTYPE>" +
        "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
        "<PROGID>2</PROGID>" +
        "<CHANNEL>MB</CHANNEL>" +
        "<SUBCHANNEL>MB</SUBCHANNEL>" +
        "<APPSERVLOG>APP1</APPSERVLOG>" +
        "<ACNO>" + accNo + "</ACNO>" +
        "<CRDR>3</CRDR>" +
        requestFooter +
        "</VSTLREQUEST>";
}



	 @Override
	 public void onCreate(Bundle savedInstanceState) 
    	 { 
		super.onCreate(savedInstanceState);
    	        // requestWindowFeature must be called before setContentView, or Android throws.
    	        requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	   
		setContentView(LayoutInflater.from(this).inflate(LayoutIds.miniStatement, null));
				 
				
			
				 // Set logout Image button   							
				ImageView logout= (ImageView) findViewById(ViewIds.logoutButton);
				
				logout.setOnClickListener(new View.OnClickListener()
				{
					
					public void onClick(View v) 
					{      
					   Toast.makeText(ministmt.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
        				   // Waits four 50 ms steps (200 ms) so the toast can appear, then kills
        				   // the process. The finally block makes the kill happen even if the
        				   // sleep is interrupted.
        				   Thread  timer = new Thread()
						 {
   							public void run ()
							   {
							    try 
							     {
							      int waited = 0;
							      while(waited < 200) 
							       	{
							     	 	sleep(50);
							     		waited += 50;
							       	}						            
					            	      }
							    catch (InterruptedException e) 
							    {  }
							    finally
							      	{							            
							      	      android.os.Process.killProcess(android.os.Process.myPid() ) ;	    
						  	      	}
    							  }
 						};

						timer.start(); 


					}
				});

				 // Set back Image button   	
				
				ImageView back=(ImageView) findViewById(ViewIds.backButton);
		
 	

				 // Back is passed on to the parent activity, so this screen only works when it is
				 // hosted as a child of a ListViewGroup.
				 back.setOnClickListener(new View.OnClickListener()
				{  
					public void onClick(View v) 
					{
									
					     ((ListViewGroup)getParent()).onBackPressed();

					}


				});



			final Spinner spinner = (Spinner) findViewById(ViewIds.accountSpinner);
			final FrameLayout details = (FrameLayout) findViewById(ViewIds.detailsLayout);

			// The spinner lists groupAccounts, inherited from BankActivity. Its prompt entry is
			// what onClick checks for.
			adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,groupAccounts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setClickable(true);
			spinner.requestFocus(0);
			// The details start hidden. The listener receives this layout as resultLayout.
			details.setVisibility(View.INVISIBLE);	

    // Starts from empty strings rather than null, so a result read before any fetch finds "" in
    // each field.
    errorMessage = "";
    accountNumber = "";
    accountName = "";
    glName = "";
    accountStatus = "";
    transactionCount = "";

	final TextView messageView = (TextView) findViewById(ViewIds.messageText);
	final TextView accountNumberView = (TextView) findViewById(ViewIds.accountNumberText);
	final TextView accountNameView = (TextView) findViewById(ViewIds.accountNameText);
	final TextView glNameView = (TextView) findViewById(ViewIds.glNameText);
	final TextView accountStatusView = (TextView) findViewById(ViewIds.accountStatusText);	
	final TextView transactionCountView = (TextView) findViewById(ViewIds.transactionCountText);

progressDialog = new ProgressDialog(this);
progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
progressDialog.setTitle(StringIds.dialogTitle);
progressDialog.setIndeterminate(true);
progressDialog.setIcon(DrawableIds.progressIcon);
// Non-cancelable, so the user can't dismiss the dialog while the fetch thread is still running.
progressDialog.setCancelable(false);

// One builder is shared for every alert. The listener sets the message and then calls show each
// time.
final AlertDialog.Builder builder = new AlertDialog.Builder(this); 
builder.setTitle(StringIds.dialogTitle);
builder.setNeutralButton(StringIds.neutralButtonText,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {                   
                        dialog.dismiss();
			}});
			
			Button fetch=(Button)findViewById(ViewIds.fetchButton);
			// The listener gets the activity and the views it needs. It shows the progress dialog
			// and starts the fetch thread.
			fetch.setOnClickListener(new StatementClickListener(
    this, spinner, builder, messageView, details, 
    accountNumberView, accountNameView, glNameView,
    accountStatusView, transactionCountView
));
			
				
	 }
	
	@Override
		public
	void onStop() {
		super.onStop();
	}

	@Override
	public void onPause()	{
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

	
		
	
	
}
