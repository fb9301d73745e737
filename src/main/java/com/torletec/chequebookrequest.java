/*
 * Screen for requesting a cheque book. The user picks an account, then a page count loaded from
 * the server for that account, enters remarks and submits. Picking any account other than the
 * prompt row runs loadPages: its worker thread fetches the page options, and its handler rebuilds
 * the shared BankActivity.pageList behind the page spinner. ChequeBookClickListener handles the
 * submit, and ChequeBookSubmitThread fills the request, signature, response and resultMessage
 * fields declared here. The progress dialog cannot be cancelled, so each background job ends by
 * messaging a handler that dismisses it.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class chequebookrequest extends BankActivity {
	/**
	 * Raw reply of the page-list request, written by the loadPages worker thread and parsed by its
	 * handler.
	 */
	String pagesResponse;
	Spinner pageSpinner;
	Spinner accountSpinner;
	ArrayAdapter accountAdapter;
	ArrayAdapter pageAdapter;
	/**
	 * Scratch fields for a submission: ChequeBookSubmitThread writes them, and ChequeBookHandler
	 * reads resultMessage.
	 */
	String request="";
	String signature="";
	String response=null;
	String resultMessage=null;
	ProgressDialog progressDialog;

	/**
	 * Each call puts a fresh random UUID in UNIQUEREQNO, so two submits of the same form give
	 * different request text and different checksums. The number of books is fixed at 1, and the
	 * session values come from shared BankActivity fields.
	 */
	final String buildChequeBookRequest(String accnt,String noofPages, String remarks){
		StringBuilder strRequest=new StringBuilder();
		strRequest.append("<VSTLREQUEST>");
		strRequest.append("<REQUESTTYPE>CHEQUEBOOKREQUEST</REQUESTTYPE>");
		strRequest.append("<UNIQUEREQNO>");
		strRequest.append(UUID.randomUUID().toString());
		strRequest.append("</UNIQUEREQNO>");
		strRequest.append("<PROGID>7</PROGID>");
		strRequest.append("<CHANNEL>MB</CHANNEL>");
		strRequest.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		strRequest.append("<APPSERVLOG>APP1</APPSERVLOG>");
		strRequest.append("<USERIDLOG>");
		strRequest.append(BankActivity.userAlphaCode);
		strRequest.append("</USERIDLOG>");
		strRequest.append("<ACNO>");
		strRequest.append(accnt);
		strRequest.append("</ACNO>");
		strRequest.append("<CHEQUEBOOKPAGES>");
		strRequest.append(noofPages);
		strRequest.append("</CHEQUEBOOKPAGES>");
		strRequest.append("<NUMBEROFBOOKS>1</NUMBEROFBOOKS>");
		strRequest.append("<MEMBERBANK>0</MEMBERBANK>");
		strRequest.append("<TRNDATE>");
		strRequest.append(BankActivity.trnDate);
		strRequest.append("</TRNDATE>");
		strRequest.append("<CUSTBASETYPE>");
		strRequest.append(BankActivity.custBaseType);
		strRequest.append("</CUSTBASETYPE>");
		strRequest.append("<USERALPHACODE>");
		strRequest.append(BankActivity.userAlphaCode);
		strRequest.append("</USERALPHACODE>");
		strRequest.append("<CUSTID>");
		strRequest.append(BankActivity.customerId);
		strRequest.append("</CUSTID>");
		strRequest.append(BankActivity.requestFooter);
		strRequest.append("</VSTLREQUEST>");
		return strRequest.toString();
   }
	
	/**
	 * Reads the account from accountSpinner at call time and carries only the request type, a
	 * fresh UUID, that account and the shared footer.
	 */
	private String buildPagesRequest(){
		StringBuilder strRequest=new StringBuilder();
		strRequest.append("<VSTLREQUEST>");
		strRequest.append("<REQUESTTYPE>GETCHEQUEBOOKPAGES</REQUESTTYPE>");
		strRequest.append("<UNIQUEREQNO>");
		strRequest.append(UUID.randomUUID().toString());
		strRequest.append("</UNIQUEREQNO>");
		strRequest.append("<ACNO>");
		strRequest.append(accountSpinner.getSelectedItem().toString());
		strRequest.append("</ACNO>");
		strRequest.append(BankActivity.requestFooter);
		strRequest.append("</VSTLREQUEST>");
		return strRequest.toString();
   }
	
	
	/**
	 * Shows the progress dialog and fetches page options on a new thread. It then lets the
	 * handler, created on the calling UI thread, rebuild the page list and dismiss the dialog.
	 */
	public void loadPages(){
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A non-empty BankActivity.lastMessage takes the error branch: the list is reduced
				// to just the prompt, and the message is shown in a dialog.
				if(BankActivity.lastMessage.length() > 0) {
					BankActivity.pageList.clear();
					BankActivity.pageList.add(0,getResources().getString(ResourceIds2.selectPrompt));
					pageAdapter.notifyDataSetChanged();
					progressDialog.dismiss();
					new AlertDialog.Builder(chequebookrequest.this)
						.setTitle(ResourceIds2.dialogTitle)
						.setMessage(BankActivity.lastMessage)
						.setNeutralButton(ResourceIds2.ok, null)
						.show();
					return;
				}
				int j=0;
				int count=0;
			    BankActivity.pageList.clear();
			    BankActivity.pageList.add(0,getResources().getString(ResourceIds2.selectPrompt));
			    // COUNT says how many PNO tags to read. With COUNT 3 the list becomes prompt,
			    // PNO1, PNO2, PNO3 at positions 0 to 3, which keeps the prompt at index 0.
			    count=Integer.parseInt(BankActivity.parseTagValueChecked(pagesResponse,"COUNT"));
			    for(int i=1;i<=count;i++) {
				   j=i;
				   BankActivity.pageList.add(j,BankActivity.parseTagValueChecked(pagesResponse,"PNO"+i));
			    }
			    pageAdapter.notifyDataSetChanged();
		        pageSpinner.requestFocus(0);
		        progressDialog.dismiss(); 
			}
		};
		
        Thread t = new Thread() {
            @Override
            public void run() {
               try {
            	   pagesResponse=sendRequest(chequebookrequest.this,"Accounts.asmx","GetChequeBookPagesList",buildPagesRequest(),"1");
            	   handler.sendEmptyMessage(0);
               } catch (Exception e) { 
            	// On an exception, lastMessage is set so the handler takes its error branch
            	// instead of parsing pagesResponse.
            	BankActivity.lastMessage = getResources().getString(ResourceIds2.requestFailed);
            	handler.sendEmptyMessage(0);
            }
         }
     };
     // The dialog is shown before the thread starts, so it is already up when the handler
     // dismisses it.
     progressDialog.show();
     t.start();
}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because requestWindowFeature must be
		// called before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater=LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.chequebook, null);
		setContentView(view);
		EditText txtAmount=(EditText)findViewById(ViewIds.remarksInput);
		final TextView txtStatus=(TextView)findViewById(ViewIds.statusText);
		accountSpinner=(Spinner)findViewById(ViewIds.accountSpinner);
		pageSpinner=(Spinner)findViewById(ViewIds.pagesSpinner);
		// Both spinners are backed directly by shared BankActivity lists.
		accountAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, BankActivity.operativeAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
		// pageList is reset to just the prompt, so page options loaded for an earlier account do
		// not remain.
		BankActivity.pageList.clear();
		BankActivity.pageList.add(0,getResources().getString(ResourceIds2.selectPrompt));
		pageAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, BankActivity.pageList);
		pageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pageSpinner.setAdapter(pageAdapter);
		pageSpinner.setClickable(true);
		pageSpinner.requestFocus(0);
		// Starts empty so that a status text is defined before any submit.
		resultMessage="";
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setIcon(ResourceIds.dialogIcon);
	    progressDialog.setCancelable(false);
		ImageView iv = (ImageView) findViewById(ViewIds.logoutButton);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(chequebookrequest.this);
			}
		});
		
		ImageView ih = (ImageView) findViewById(ViewIds.backButton);
		ih.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chequebookrequest.this.finish();
			}
		});
		// The click listener reuses one builder for every validation message; each show() creates
		// a new dialog carrying the latest message.
		final AlertDialog.Builder alertMessage=new AlertDialog.Builder(this);
		alertMessage.setTitle(ResourceIds2.dialogTitle);
		alertMessage.setNeutralButton(ResourceIds2.ok,new android.content.DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int which) {
              dialog.dismiss();
              return;
			}});
		// Selecting an account (other than the prompt) loads its page options
		 accountSpinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
			
		    public void onItemSelected(AdapterView parent, View v, int position, long id) {
		    	int selPosition=position;
		    	// Position 0 is the prompt row, so selecting it makes no server call; this also
		    	// skips the callback the spinner delivers for its initial selection.
		    	if(selPosition==0) 
		    	 return;
		    	loadPages();
            }
  
		    public void onNothingSelected(AdapterView parent) {
		    	
		    	}
           });
		  
		Button btnButton=(Button)findViewById(ViewIds.submitButton);
		  // txtAmount is the remarks box, which the listener requires to be non-empty.
		  btnButton.setOnClickListener(new ChequeBookClickListener(this,alertMessage,txtAmount,txtStatus));
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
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
	public void onStop() {
		super.onStop();
	}	
}
