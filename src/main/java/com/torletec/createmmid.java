/*
 * Screen for generating an MMID. The user picks an account, enters a PIN and submits, while the
 * registered mobile number is shown. It runs inside a parent activity. The parent is the context
 * for inflating the layout and for the progress dialog and alert builder, and its onBackPressed
 * handles the back icon. CreateMmidClickListener validates the form and starts
 * CreateMmidSubmitThread, which builds its body with buildMmidRequest and fills request,
 * signature, response and resultMessage for CreateMmidHandler to show.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class createmmid extends BankActivity {
	ArrayAdapter accountAdapter;
	/**
	 * Scratch fields for a submission: CreateMmidSubmitThread writes them, and CreateMmidHandler
	 * reads resultMessage.
	 */
	String request="";
	String signature="";
	String response=null;
	String resultMessage=null;
	ProgressDialog progressDialog;

	/**
	 * Each call puts a fresh random UUID in UNIQUEREQNO. The PIN is not inserted as typed; it is
	 * passed through xorEncodeBase64 and the result is trimmed. The mobile number and customer id
	 * come from shared BankActivity fields.
	 */
	final String buildMmidRequest(String accnt,String pin){
		StringBuilder strRequest=new StringBuilder();
		strRequest.append("<VSTLREQUEST>");
		strRequest.append("<REQUESTTYPE>GENMMID</REQUESTTYPE>");
		strRequest.append("<UNIQUEREQNO>");
		strRequest.append(UUID.randomUUID().toString());
		strRequest.append("</UNIQUEREQNO>");
		strRequest.append("<PROGID>11</PROGID>");
		strRequest.append("<CHANNEL>MB</CHANNEL>");
		strRequest.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		strRequest.append("<APPSERVLOG>APP1</APPSERVLOG>");
		strRequest.append("<USERIDLOG>");
		strRequest.append(BankActivity.userAlphaCode);
		strRequest.append("</USERIDLOG>");
		strRequest.append("<USERALPHACODE>");
		strRequest.append(BankActivity.userAlphaCode);
		strRequest.append("</USERALPHACODE>");
		strRequest.append("<TPIN>");
		strRequest.append(xorEncodeBase64(pin).toString().trim());
		strRequest.append("</TPIN>");
		strRequest.append("<MODULETYPE>2</MODULETYPE>");
		strRequest.append("<CUSTID>");
		strRequest.append(BankActivity.customerId);
		strRequest.append("</CUSTID>");
		strRequest.append("<ACNO>");
		strRequest.append(accnt);
		strRequest.append("</ACNO>");
		strRequest.append("<MOBNO>");
		strRequest.append(BankActivity.mobileNumber);
		strRequest.append("</MOBNO>");
		strRequest.append("<PRIMAC>0</PRIMAC>");
		strRequest.append("<QUERY>0</QUERY>");
		strRequest.append(BankActivity.requestFooter);
		strRequest.append("</VSTLREQUEST>");
		return strRequest.toString();
   }
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// getParent() is dereferenced at once, so this screen works only while hosted by a parent
		// activity.
		LayoutInflater inflater=LayoutInflater.from(getParent());
		View view = inflater.inflate(LayoutIds.mmid, null);
		setContentView(view);
		Spinner spinner=(Spinner)findViewById(ViewIds.mmidAccountSpinner);
		// The spinner is backed directly by the shared operativeAccounts list.
		accountAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, BankActivity.operativeAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(accountAdapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);
		final TextView txtStatus=(TextView)findViewById(ViewIds.statusText);
		EditText txtPin=(EditText)findViewById(ViewIds.pinInput);
		TextView txtMobile=(TextView)findViewById(ViewIds.mobileNumberText);
		txtMobile.setText(BankActivity.mobileNumber);
		// Not cancellable, so only CreateMmidHandler dismisses it after a submit.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
	    progressDialog.setIndeterminate(true);
	    progressDialog.setIcon(ResourceIds.dialogIcon);
	    progressDialog.setCancelable(false);
		ImageView iv = (ImageView) findViewById(ViewIds.logoutButton);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(createmmid.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				// Kill the process after a short delay so the toast can appear
				 Thread thread = new Thread() {
				      @Override
				      public void run() {
				        try {
				          // The finally block ends the process even when the sleep is interrupted,
				          // so the logout always completes.
				          sleep(200);
				        } catch (InterruptedException e) {
				        } finally {
				          android.os.Process.killProcess(android.os.Process.myPid());
				        }
				      }
				    };
				    thread.start();
			}
		});
		
		ImageView ih = (ImageView) findViewById(ViewIds.backButton);
		ih.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cast requires the parent to be a ListViewGroup1; back navigation goes to it
				// rather than finishing this activity.
				ListViewGroup1 parent=(ListViewGroup1)getParent();
				parent.onBackPressed();
			}
		});
		// Reused for each validation message; each show() makes a new dialog carrying the latest
		// message.
		final AlertDialog.Builder alertMessage=new AlertDialog.Builder(getParent());
		alertMessage.setTitle(ResourceIds2.dialogTitle);
		alertMessage.setNeutralButton(ResourceIds2.ok,new android.content.DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,int which) {
              dialog.dismiss();
              return;
			}});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// Changing the account clears the previous result, so it is not read as belonging
				// to the new selection.
				txtStatus.setText("");
		    }
              public void onNothingSelected(AdapterView parent) {
              	txtStatus.setText("");
		    }
        });
   
		Button btnButton=(Button)findViewById(ViewIds.submitButton);
		// txtPin becomes the listener's text field, which CreateMmidHandler clears after each
		// submit.
		btnButton.setOnClickListener(new CreateMmidClickListener(this,spinner,alertMessage,txtPin,txtStatus));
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
