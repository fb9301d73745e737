/*
 * Screen where the user picks one of the operative accounts and queries its transactions for the
 * date held in trnDate. onCreate wires the logout, back and submit controls and prepares a
 * non-cancelable progress dialog and an alert builder, both on the parent activity's context.
 * ServiceCallThread calls buildRequest and writes the request, raw and decoded response, and error
 * text into the fields declared at the bottom of the class, which serve as the shared state
 * between that thread and this screen.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class viewimpstrn extends BankActivity{/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater and both dialogs use the parent activity, because this screen is hosted
        // inside a parent whose type the back button also relies on.
        LayoutInflater inflater=LayoutInflater.from(getParent());       
        
        View view= inflater.inflate(LayoutIds.impsTransactions, null);
        setContentView(view);
        
        ImageView addView=(ImageView)this.findViewById(ResourceIds.logoutId);
        addView.setOnClickListener(new View.OnClickListener() {  		
			public void onClick(View v) {
				Toast.makeText(viewimpstrn.this, " Logging Out ... ",Toast.LENGTH_SHORT).show();
				Thread timer= new Thread() {
					public void run() {
						
						try {
							// Waits 200 ms in four 50 ms sleeps, giving the toast time to appear
							// before the process is killed.
							int waited = 0;
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {

						}finally{							
							// Placed in finally so that an interrupted wait still ends the
							// process.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				
				timer.start();				
			}
  		});
        
        
        ImageView view3= (ImageView) this.findViewById(ResourceIds.backId); 
        view3.setOnClickListener(new View.OnClickListener() {		
    		public void onClick(View v) {
    			// The parent must be a ListViewGroup1, or this cast throws; back navigation is
    			// delegated to it.
    			ListViewGroup1 lg=(ListViewGroup1)viewimpstrn.this.getParent();
    			lg.onBackPressed();
    		}		
    	});
        final Spinner spinner=(Spinner)this.findViewById(ResourceIds.spinnerId);
        final FrameLayout fl=(FrameLayout)this.findViewById(ResourceIds.frameLayoutId);
        // Fills the spinner from operativeAccounts; the selected item's string later becomes the
        // ACNO value in the request.
        spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setClickable(true);
        spinner.requestFocus(0);
        // The result area starts hidden, and errorMessage and selectedAccount are reset each time
        // the screen is created.
        fl.setVisibility(View.INVISIBLE);
        errorMessage="";
        selectedAccount="";
        final TextView tv=(TextView)this.findViewById(ResourceIds.statusTextId);
        TextView tx=(TextView)this.findViewById(ResourceIds.quickTextId);
        tx.setText(this.getResources().getString(ResourceIds2.screenTitle));
        progressDialog=new ProgressDialog(this.getParent());
        progressDialog.setMessage(this.getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialogIcon);
        // Not cancelable, so back presses and outside taps do not dismiss it.
        progressDialog.setCancelable(false);
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this.getParent());
        alertbox.setTitle(ResourceIds2.dialogTitle);
        alertbox.setNeutralButton( ResourceIds2.dismissButton, new DialogInterface.OnClickListener(){
        	public void onClick(DialogInterface di, int which){
        		di.dismiss();
        	}});
        Button btnLogBills=(Button)this.findViewById(ResourceIds.submitId);
        // Everything the submit flow needs is handed over here: this activity, the spinner, the
        // alert builder, the status text and the result frame.
        btnLogBills.setOnClickListener(new ViewImpsTrnSubmitClickListener(this,spinner,alertbox,tv,fl));
    } 
    
    final String buildRequest(String accountNumber){
    	String strRequest="";
    	// trnDate is parsed with the first pattern and re-emitted with a short month name, so a
    	// month of 03 becomes Mar in an English locale.
    	DateFormat df1 = new SimpleDateFormat("dd/MM/yyy");
		DateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
		Date dtloc=null;
		try {
			dtloc=df1.parse(trnDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String strTodaysDate = df.format(dtloc);
		// A fresh random UUID gives each call its own UNIQUEREQNO, and the same date fills both
		// SDATE and EDATE, so the query spans a single day; requestFooter is inserted just before
		// the closing tag.
		strRequest="<VSTLREQUEST><REQUESTTYPE>GETIMPSTRN</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><TPIN>AFYHSjBuc3B6</TPIN><ACNO>"+accountNumber+"</ACNO><SDATE>"+strTodaysDate+"</SDATE><EDATE>"+strTodaysDate+"</EDATE>"+requestFooter+"</VSTLREQUEST>";
		return strRequest;
    }
    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
	@Override
	protected void onRestart() {
	super.onRestart(); 
	}

	ProgressDialog progressDialog;
	/**
	 * requestXml and signature start empty; they and the fields below are overwritten by
	 * ServiceCallThread during each run.
	 */
	String requestXml="",signature="";
	ArrayAdapter spinnerAdapter;
	String rawResponse=null;
	/**
	 * Empty after a successful call, otherwise the text to show; it is null until onCreate resets
	 * it.
	 */
	String errorMessage=null;
	String selectedAccount=null;
	String responseXml=null;
	
}
