/*
 * Shows an account summary screen hosted inside a parent activity group, whose context is used to
 * inflate the layout and to own the dialogs. onCreate wires a logout button that ends the whole
 * process and a back button that defers to the parent group, then checks the network. With a
 * network it shows a progress dialog and starts a thread that posts one message to a Handler made
 * on the UI thread. That handler dismisses the dialog and either shows resultMessage or fills six
 * text views from the cghj, sdr, dfrf, sdu, redr and cd2 values.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

/**
 * Must run under a parent activity, because getParent() supplies the inflater and dialog context
 * and the back button casts it to ListViewGroup4, which throws if the parent is any other type.
 */
public class listofaccount extends BankActivity
{
	
	ProgressDialog progressDialog;
	private String imageString6 = "";
	private String imageString7 = "";
	String dialogMessage = null;
	String resultMessage = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
      
	LayoutInflater mLocalInflater = LayoutInflater.from(getParent());
	setContentView(mLocalInflater.inflate(LayoutIds.listOfAccountLayout, null));
	
	// Set before the network check so the handler's success branch sees an empty string rather
	// than null, since a null value would throw on length().
	resultMessage = "";
	
	ImageView logout = (ImageView) findViewById(ResourceIds.logoutButton);
	logout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			  Toast.makeText(listofaccount.this, " Logging Out "+" ... ", Toast.LENGTH_SHORT).show();
			  // waits briefly so the toast can appear, then ends the process
			  final Thread thread = new Thread() {
		            public void run() {
		               try {
		                   // Four sleeps of 50 ms give 200 ms in total; killProcess sits in
		                   // finally, so an interrupt still ends the process.
		                   int waited = 0;
		                   while (waited < 200) {
		                       Thread.sleep(50);
		                       waited += 50;
		                   }
		   
		               } catch (InterruptedException e) {
		               } finally {
		                   android.os.Process.killProcess(android.os.Process.myPid());
		               }
		            }
		   
		    	};
		    	thread.start();
	        	

		}
	});
	
	ImageView back = (ImageView) findViewById(ResourceIds.backButton);
	back.setOnClickListener(new View.OnClickListener() {
		
		// Back handling belongs to the parent group, which manages the stack of hosted screens.
		@Override
		public void onClick(View arg0) {
			((ListViewGroup4)getParent()).onBackPressed();
			
		}
	});
	
	
	
	TextView tv = (TextView) findViewById(ResourceIds.messageText);	 
	// With no network the method returns before the progress dialog and handler exist, so
	// progressDialog stays null and only the message text is shown.
	if (isNetworkAvailable(getParent())==false)
	{
		resultMessage = getResources().getString(ResourceIds2.noNetworkMessage);
		tv.setText(resultMessage);
		return;
	}
	progressDialog = new ProgressDialog(getParent());
	
	progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
	progressDialog.setTitle(ResourceIds2.dialogTitle);
    progressDialog.setIndeterminate(true);
    progressDialog.setIcon(ViewIds.dialogIcon);

		 // Not cancelable, so the back key cannot close it and it stays up until the handler
		 // dismisses it.
		 progressDialog.setCancelable(false);
	   // the builder is prepared but never shown
	   AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(
				  getParent());
	 
				// set title
				alertDialogBuilder3.setTitle(ResourceIds2.dialogTitle);
	 
				alertDialogBuilder3
					
					.setNeutralButton(ResourceIds2.neutralButtonText,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
						}
					  });


		progressDialog.show();
		// A Handler built here binds to the UI thread's looper, so handleMessage runs on that
		// thread and may touch views even though the message comes from a background thread.
		final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	        		progressDialog.dismiss();	
	        			    		
					   
	        		// An empty resultMessage means success, so the account fields are shown; any
	        		// other text replaces them with that message.
	        		if(resultMessage.length() > 0){
	        			tv.setText(resultMessage);
 
	        		}
	        		else{
	        			
	        			// The views are found only on success; they come from the layout set at
	        			// the start of onCreate.
	        			TextView st2=(TextView) findViewById(ResourceIds.cghjText);  
	        			TextView st3=(TextView) findViewById(ResourceIds.sdrText);  
	        			TextView st4=(TextView) findViewById(ResourceIds.dfrfText);  
	        			TextView st5=(TextView) findViewById(ResourceIds.sduText);  
	        			TextView st6=(TextView) findViewById(ResourceIds.redrText);  
	        			TextView st7=(TextView) findViewById(ResourceIds.cd2Text);  
		        		
	        				st2.setText((cghj));
	        				st3.setText((sdr));
	        				st4.setText((dfrf));
	        				st5.setText((sdu));
	        				st6.setText(redr);
	        				st7.setText(cd2);
	        				
	        		}
	        	
	        }
		} ;
	        		 // The background thread only posts message 0 and clears resultMessage; the
	        		 // message's 'what' value is never read.
	        		 new Thread() {
			            public void run() {
	            	handler.sendEmptyMessage(0);
	        	
	        		resultMessage="";
	            }
			 }.start();

    }


	/**
	 * These lifecycle overrides only call the superclass and add no behaviour of their own.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
