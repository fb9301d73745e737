/*
 * Runs a loan-installment payment screen. onCreate inflates the form and fills a debit-account
 * spinner from operativeAccounts and a credit-account spinner from depositAccounts. It then hands
 * the views, a shared alert builder and this activity to separate submit and confirm listeners.
 * The request body comes from buildRequestXml, which reads the string fields held on this instance
 * (accounts, amount, remarks, currency, scroll id), so they must be set before it is called. The
 * back button clears that shared state and switches from the status frame back to the input frame.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class loanrepayment extends BankActivity {   
	
	/**
	 * Back the two spinners; each is created once in onCreate over an inherited account list.
	 */
	ArrayAdapter fromAccountAdapter;
	ArrayAdapter toAccountAdapter;
	/**
	 * Request and transaction state shared across the screen's steps; onCreate replaces the null
	 * defaults of most of these with empty strings, and the back button clears them again.
	 */
	String requestXml="",requestHash="",responseXml=null,errorMessage=null,debitAccount=null,creditAccount=null,amount=null,remarks=null,mobileNumber=null;
	Boolean requestSucceeded=false;
	ProgressDialog progressDialog;	
	String currencyCode=null,otpInput=null,emailSent=null,smsSent=null,scrollId=null;
	Boolean otpRequired=false;
	
	/**
	 * Replaces the five XML-reserved characters with entity references so the typed amount and
	 * remarks cannot break the request markup, e.g. "A&B" becomes "A&amp;B". String.valueOf turns
	 * a null argument into the text "null" instead of throwing.
	 */
	private static String escapeXml(String value)
	{
		String text=String.valueOf(value);
		StringBuilder sb=new StringBuilder(text.length());
		for(int i=0;i<text.length();i++)
		{
			char c=text.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * genPIN selects the step: 0 builds a request whose TPIN element carries userAlphaCode and
	 * whose GENPIN is 1, while any other value passes both PINs through xorEncodeBase64 and sets
	 * GENPIN 0; GENTRN is 0 either way. amount, debitAccount and creditAccount must be non-null,
	 * since trim and toString are called on them.
	 */
	final String buildRequestXml(String tPIN,String emailPIN,int genPIN)
	{
		// The timestamp comes from the device clock in the default time zone.
		Calendar cal = Calendar.getInstance();cal.setTime(new Date());
		int YEAR = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added: March reads 2 and becomes 3.
		int MONTH = cal.get(Calendar.MONTH);MONTH=MONTH+1;
		int DAY = cal.get(Calendar.DAY_OF_MONTH);
		int HOUR = cal.get(Calendar.HOUR_OF_DAY);
		int MINUTE = cal.get(Calendar.MINUTE);
		int SECOND = cal.get(Calendar.SECOND);
		// Each part is left-padded to two digits, and the reference is MBTRN followed by year,
		// month, day, hour, minute and second; month 3, day 7 at 9:05:02 ends in 0307090502. This
		// reference only has one-second resolution, while UNIQUEREQNO gets a fresh random UUID on
		// every call.
		String monthStr=(MONTH<10)?"0"+Integer.toString(MONTH):Integer.toString(MONTH),dayStr=(DAY<10)?"0"+Integer.toString(DAY):Integer.toString(DAY);
		String hourStr=(HOUR<10)?"0"+Integer.toString(HOUR):Integer.toString(HOUR),minuteStr=(MINUTE<10)?"0"+Integer.toString(MINUTE):Integer.toString(MINUTE);
		String secondStr=(SECOND<10)?"0"+Integer.toString(SECOND):Integer.toString(SECOND);String reqRefNo="MBTRN"+Integer.toString(YEAR)+monthStr+dayStr+hourStr+minuteStr+secondStr;
		//FIRST STEP (genPIN==0) SENDS NO PINS; THE CONFIRMATION STEP SENDS THE ENTERED PINS AND THE SCROLL ID
		String internalString="<VSTLREQUEST><REQUESTTYPE>LOANINSTALLMENT</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>16</PROGID>"
				+"<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><TPIN>"+(genPIN==0?userAlphaCode:xorEncodeBase64(tPIN))+"</TPIN>"
				+"<EMAILPIN>"+(genPIN==0?"":xorEncodeBase64(emailPIN))+"</EMAILPIN><TSCROLLID>"+(genPIN==0?"":scrollId)+"</TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE><TRNDATE>"+trnDate+"</TRNDATE>"
				+"<MODULETYPE>2</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><CUSTID>"+customerId+"</CUSTID><EMAILID>"+emailId+"</EMAILID><EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>"
				+"<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ><CELLNO>"+cellNo+"</CELLNO><PROVIDER>"+provider+"</PROVIDER><BANKNAME></BANKNAME><TRNAMOUNT>"+escapeXml(amount.trim())
				+"</TRNAMOUNT><AMOUNT>"+escapeXml(amount.trim())+"</AMOUNT><CURRENCYCODE>"+currencyCode+"</CURRENCYCODE><DRACNO>"+debitAccount.toString()+"</DRACNO><CRACNO>"+creditAccount.toString()
				+"</CRACNO><DEBITREMARKS>"+escapeXml(remarks)+"</DEBITREMARKS><CREDITREMARKS>"+escapeXml(remarks)+"</CREDITREMARKS><INTERNETBANKREFNO>"+reqRefNo+"</INTERNETBANKREFNO>";
		// The two endings differ only in the GENPIN flag; requestFooter is placed before the
		// closing tag in both.
		String returnString;
		if(genPIN==0)
			returnString=internalString+"<GENPIN>1</GENPIN><GENTRN>0</GENTRN>"+requestFooter+"</VSTLREQUEST>";
		else
			returnString=internalString+"<GENPIN>0</GENPIN><GENTRN>0</GENTRN>"+requestFooter+"</VSTLREQUEST>";
		return(returnString);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        
        //REMOVE TITLE BAR & NOTIFICATION PANEL FROM SCREEN       
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, or Android throws; the fullscreen
        // flag also hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //CREATE AND SET CONTENT VIEW FROM XML
        View view=LayoutInflater.from(this).inflate(LayoutIds.loanRepayment, null);
        // All findViewById lookups below depend on this content view being set first; before it
        // they would return null.
        setContentView(view);
        
        //IDENTIFY LAYOUTS TO CHANGE THEIR VISIBILITY
        final FrameLayout inputLayout=(FrameLayout) findViewById(ResourceIds.inputFrame);
        final FrameLayout statusLayout=(FrameLayout) findViewById(ResourceIds.statusFrame);
        
        //IDENTIFY ELEMENTS WHOSE REFERENCE IS NEEDED
        final EditText editText1=(EditText) findViewById(ResourceIds.amountEdit);
        final EditText editText3=(EditText) findViewById(ResourceIds.remarksEdit);
        final EditText editText4=(EditText) findViewById(ResourceIds.pinEdit);
        final EditText editText5=(EditText) findViewById(ResourceIds.otpEdit);
        final TextView textView1=(TextView) findViewById(ResourceIds.statusText);
        final TextView textView2=(TextView) findViewById(ResourceIds.otpInfoText);
        final Spinner spinner1=(Spinner) findViewById(ResourceIds.debitAccountSpinner);
        final Spinner spinner2=(Spinner) findViewById(ResourceIds.creditAccountSpinner);
        final TextView accountNumberDebitView=(TextView) findViewById(ResourceIds.debitAccountText);
        final TextView accountNumberCreditView=(TextView) findViewById(ResourceIds.creditAccountText);
        final TextView accountAmountView=(TextView) findViewById(ResourceIds.amountText);
        final TextView accountRemarksView=(TextView) findViewById(ResourceIds.remarksText);
        final TableLayout tableLayout1=(TableLayout) findViewById(ResourceIds.otpTable);
         
        //CREATE AND POPULATE/DISPLAY SPINNER/COMBOBOX
        //spinner1
        fromAccountAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,operativeAccounts);
        fromAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Each spinner row shows the toString of an element from the backing account list, using
        // the platform's simple item layouts.
        spinner1.setAdapter(fromAccountAdapter);
        spinner1.setClickable(true);
        spinner1.requestFocus(0);
        //spinner2
        toAccountAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,depositAccounts);
        toAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(toAccountAdapter);
        spinner2.setClickable(true);
        spinner2.requestFocus(0);
     
        
        //CHANGE VISIBILITY OF LAYOUTS
        inputLayout.setVisibility(View.VISIBLE);statusLayout.setVisibility(View.GONE);
        
        //INITIALISE RELEVANT RESOURCE ELEMENTS
        errorMessage="";debitAccount="";creditAccount="";amount="";remarks="";currencyCode="";otpInput="";emailSent="";smsSent="";scrollId="";
        //PROGRESSDIALOG DISPLAYED WHILE REQUEST/RESPONSE IS/ARE BEING EXCHANGED
        progressDialog= new ProgressDialog(loanrepayment.this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage)); //This is progressDialog to stop user input
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialogIcon);
        // Not cancelable, so the back key cannot dismiss it while an exchange is running; only
        // code can close it.
        progressDialog.setCancelable(false);        
        //APP TEMPLATE BUTTONS OF CLOSE & EXIT
        ImageView imageView12=(ImageView) findViewById(ResourceIds.exitImage);imageView12.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {showExitDialog(loanrepayment.this);}});
        ImageView imageView13=(ImageView) findViewById(ResourceIds.closeImage);imageView13.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {finish();}});
        
        //ALERTDIALOG DISPLAYED TO CONVEY NON REQUEST/RESPONSE EXCEPTIONS/PROBLEMS EITHER FROM PHONE OR SYSTEM SIDE
		final AlertDialog.Builder alertBox=new AlertDialog.Builder(this);
		// A single builder is shared by both listeners, and its neutral button only dismisses the
		// dialog.
		alertBox.setTitle(ResourceIds2.dialogTitle);alertBox.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which){dialog.dismiss();}});
        
        //ON-CLICK OF SUBMIT BUTTON
        Button submitButton=(Button) findViewById(ResourceIds.submitButton);
        // The submit listener receives the PIN and OTP fields and the status views. The confirm
        // listener below receives the spinners, the amount and remarks fields, the summary text
        // views and the OTP table.
        submitButton.setOnClickListener(new LoanRepaymentSubmitClickListener(this, editText4, alertBox, editText5, inputLayout, statusLayout, textView1, textView2));
        
 
        //ON-CLICK OF CONFIRM BUTTON IN INPUT SCREEN
        Button confirmButton=(Button) findViewById(ResourceIds.confirmButton);
        confirmButton.setOnClickListener(new LoanRepaymentConfirmClickListener(this,spinner1,alertBox,spinner2,editText1,editText3,inputLayout, statusLayout, textView1, accountNumberDebitView, accountNumberCreditView, accountAmountView, accountRemarksView, editText4, tableLayout1, textView2));
         
    
        
        //ON-CLICK OF BACK BUTTON
        Button backButton=(Button) findViewById(ResourceIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v) 
        	{
        		// Clears every transaction field, the PIN and OTP inputs and both status texts,
        		// but leaves the amount and remarks boxes and the spinner choices as they were.
        		// The user therefore returns to the filled-in form.
        		debitAccount="";creditAccount="";amount="";remarks="";mobileNumber="";currencyCode="";otpInput="";scrollId="";emailSent="";smsSent="";editText5.setText("");editText4.setText("");textView1.setText("");textView2.setText("");inputLayout.setVisibility(View.VISIBLE);statusLayout.setVisibility(View.GONE);spinner1.requestFocus(0);
        	}
        });
        
        
    }

	/**
	 * These lifecycle overrides only call the superclass; no state is saved or released in them.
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
