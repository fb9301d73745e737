/*
 * Shows the ISIN search screen inside a parent activity and holds the state a search shares with
 * its worker thread. onCreate wires the logout, back and search controls. The search click
 * listener receives the input fields, a dialog builder and the result views. The request and reply
 * strings, the signature and errorMessage live in fields here that SearchThread fills in and reads
 * back. The lifecycle overrides only pass through to the superclass.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class isinsearch extends BankActivity {
	
	 /**
	  * These are package-private so that the search thread can write them through listener.search.
	  */
	 String requestXml="", requestSignature="";
	 String responseXml=null;
	 String errorMessage=null;
	 ProgressDialog progressDialog;
	 
	 /**
	  * Values are placed between their tags exactly as given, and the requestFooter field is
	  * inserted before the closing VSTLREQUEST tag.
	  */
	 final String buildRequest(String isin, String companyName) {
         return "<VSTLREQUEST>"
           + "<REQUESTTYPE>DEMATSCRIPTENQUIRY</REQUESTTYPE>"
           + "<ISINNO>"+isin+"</ISINNO>"
           + "<COMPANYNAME>"+companyName+"</COMPANYNAME>"
           + requestFooter
           + "</VSTLREQUEST>";
     }
	 
	 
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The layout is inflated with the parent's inflater, and the dialogs below also use
	        // getParent() as their context, since this screen is hosted inside a parent activity.
	        final LayoutInflater inflater = LayoutInflater.from(getParent());
	        setContentView(inflater.inflate(LayoutIds.isinSearch,null));
	        
	        ImageView lo=(ImageView) findViewById(ResourceIds.logoutButton);
	        lo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Toast.makeText(isinsearch.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
					// Kills the process after a short delay
					 Thread t = new Thread() {
				         // The loop sleeps four times for 50 ms, about 200 ms in all, so the toast
				         // can appear. The kill sits in finally so that it still happens if the
				         // sleep is interrupted.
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
				      t.start();
				}
			});
	        ImageView cancel=(ImageView) findViewById(ResourceIds.backButton);
	        cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 ((ListViewGroup4)getParent()).onBackPressed();
				}
			});
	        // Cleared here so that nothing from an earlier instance is shown as an error.
	        errorMessage="";
	        final TextView resultText=(TextView)findViewById(ResourceIds.resultText);
	        final EditText isin=(EditText)(findViewById(ResourceIds.isinInput));
	        final EditText companyName=(EditText)(findViewById(ResourceIds.companyNameInput));
	        final FrameLayout grid= (FrameLayout)(findViewById(ResourceIds.resultFrame));
	    	
	       
	        progressDialog = new ProgressDialog(getParent());
	 		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
	 		progressDialog.setTitle(ResourceIds2.dialogTitle);
	 		progressDialog.setIndeterminate(true);
	 		progressDialog.setIcon(ViewIds.dialogIcon);
	 		// Because it is not cancelable, the user cannot dismiss it with the back key, and it
	 		// closes only when code dismisses it.
	 		progressDialog.setCancelable(false);
	    	// The builder is handed to the click listener unbuilt. Its only button, the neutral
	    	// one, just dismisses the dialog.
	    	final AlertDialog.Builder internet = new AlertDialog.Builder(getParent());
			
		      internet.setTitle(ResourceIds2.dialogTitle);
		      internet.setNeutralButton(ResourceIds2.neutralButtonText, new DialogInterface.OnClickListener() {
          
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
	        Button search=(Button) findViewById(ResourceIds.searchButton);
	    
	    	// The listener gets this activity, which SearchThread reaches as listener.search,
	    	// along with the inputs and the result views.
	    	search.setOnClickListener(new IsinSearchClickListener(this,isin,companyName,internet,resultText,grid));
	        
	    
	    
	    }
	 
	 public void onStop()
	 {
	 	super.onStop();


	 }
	 protected void onRestart() {
	        super.onRestart();
	        
	        }
	    protected void onResume() {
	        super.onResume();
	       
	        
	    }
	    protected void onDestroy() {
	        super.onDestroy();
	        
	        
	    }
	    public void onPause() {
	        super.onPause();

	       
	    }
	 

}
