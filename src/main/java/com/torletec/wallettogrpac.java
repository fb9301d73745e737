/*
 * Drives a screen for moving money from the wallet account to an account chosen in a spinner,
 * first on an entry panel and then on a confirm panel. onCreate wires the views to listeners, and
 * those listeners write the chosen account, amount, remarks and PINs into this activity's
 * package-private fields. buildRequest reads those fields along with values inherited from
 * BankActivity and builds one XML request string. Tag 0 builds the request that sets GENPIN to 1
 * with empty PIN and scroll fields, and any other tag sends the encoded PINs and the scroll id
 * with GENPIN 0.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class wallettogrpac extends BankActivity {

	String requestXml = "";
	String requestChecksum = "";

	String responseXml = null;
	String errorMessage  = null;
	
	Boolean requestSucceeded = false;
	
	ProgressDialog progressDialog;
	
	ArrayAdapter accountAdapter;

	/**
	 * Shared form state, set to "" in onCreate and by the reset button. A null value would reach
	 * buildRequest as the text "null", because escapeXml passes null through and string
	 * concatenation prints it.
	 */
	String creditAccount=null,amount=null,remarks=null,tpin=null,
	emailPin=null,currencyCode=null,emailSent=null,smsSent=null,scrollId=null;
	Boolean otpSent=false;	

	public void onStop()
	{
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	protected void onRestart()
	{
		super.onRestart();
	}
	
	public void onPause()
	{
		super.onPause();
	}
	
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Replaces the five XML special characters with entity references and copies every other
	 * character as it is, so "A&B <1>" becomes "A&amp;B &lt;1&gt;". Null input returns null.
	 */
	private static String escapeXml(String value)
	{
		if(value==null)return null;
		StringBuilder sb=new StringBuilder(value.length());
		for(int i=0;i<value.length();i++)
		{
			char c=value.charAt(i);
			switch(c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	final String buildRequest(int iTag)
	{	
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int iyear= cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get 1 to 12.
		int imonth=cal.get(Calendar.MONTH)+1;
		int iday=cal.get(Calendar.DATE);

		// HOUR_OF_DAY is on the 24-hour clock, which keeps hours 0 to 23 in the two-digit field.
		int ihour=cal.get(Calendar.HOUR_OF_DAY);
		int iminute= cal.get(Calendar.MINUTE);
		int isecond=cal.get(Calendar.SECOND);
		
		String  year=Integer.toString(iyear);
		String month=null,day=null,hour=null,minute=null,second=null;
		// Each part below 10 gets a leading zero, so month 3, day 5 and hour 9 become "03", "05"
		// and "09", and every field has a fixed width.
		if(imonth<10)month="0"+Integer.toString(imonth);else month=Integer.toString(imonth);
		if(iday<10)day="0"+Integer.toString(iday);else day=Integer.toString(iday);
		if(ihour<10)hour="0"+Integer.toString(ihour);else hour=Integer.toString(ihour);
		if(iminute<10)minute="0"+Integer.toString(iminute);else minute=Integer.toString(iminute);
		if(isecond<10)second="0"+Integer.toString(isecond);else second=Integer.toString(isecond);

		// The reference is "MBTRN" followed by 14 digits and changes only once per second, so two
		// requests built in the same second share it. UNIQUEREQNO below differs on each call
		// because it comes from a random UUID.
		String  refno="MBTRN"+year+month+day+hour+minute+second;

		String loginRequest=null;

		// Only tag 0 selects the first layout, and every other value falls to the else branch.
		if(iTag==0)
		{
		loginRequest = "<VSTLREQUEST>" +
		"<REQUESTTYPE>" +"GENERATETRANSACTION" +"</REQUESTTYPE>" +
		"<UNIQUEREQNO>" +UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
		"<PROGID>11</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +

		"<USERALPHACODE>" +userAlphaCode+"</USERALPHACODE>" +
		"<TPIN>" + userAlphaCode +"</TPIN>" +
		"<EMAILPIN></EMAILPIN>" +
		"<TSCROLLID></TSCROLLID>" +
		"<USERTYPE>" +"P"+"</USERTYPE>" +
		"<PRIMUSER></PRIMUSER>" +
	    "<CUSTBASETYPE>" +custBaseType+"</CUSTBASETYPE>" +
	    "<TRNDATE>" +trnDate+"</TRNDATE>" +
	    "<MODULETYPE>2</MODULETYPE>" +
	    "<ATTEMPTNO>0</ATTEMPTNO>" +
		
		"<CUSTID>" + customerId +"</CUSTID>" +
		"<EMAILID>" + emailId +"</EMAILID>" +
		
		
		"<EMAILPWDREQUIRED>" + emailPwdRequired +"</EMAILPWDREQUIRED>" +
		"<SMSPWDREQ>" + smsPwdRequired +"</SMSPWDREQ>" +
		"<CELLNO>" + cellNo +"</CELLNO>" +
		"<PROVIDER>" + provider +"</PROVIDER>" +
		"<BANKNAME>" +"" +"</BANKNAME>" +

		"<TRNAMOUNT>" + escapeXml(amount) +"</TRNAMOUNT>" +
		"<CURRENCYCODE>" + currencyCode +"</CURRENCYCODE>" +

		"<DRACNO>" + walletAcNo +"</DRACNO>" +
		"<CRACNO>" + escapeXml(creditAccount) +"</CRACNO>" +
		"<DEBITREMARKS>" + escapeXml(remarks) +"</DEBITREMARKS>" +
		"<CREDITREMARKS>" + escapeXml(remarks) +"</CREDITREMARKS>" +

		"<INTERNETBANKREFNO>" + refno +"</INTERNETBANKREFNO>" +

		"<GENPIN>" + "1" +"</GENPIN>" +
		"<GENTRN>" +"0"+"</GENTRN>" +
		
		requestFooter +

		"</VSTLREQUEST>";
		}
		else
		{
		// Same elements as the tag 0 request, except that tpin and emailPin go through
		// xorEncodeBase64, scrollId fills TSCROLLID, and GENPIN is 0.
		loginRequest = "<VSTLREQUEST>" +
		"<REQUESTTYPE>" +"GENERATETRANSACTION" +"</REQUESTTYPE>" +
		"<UNIQUEREQNO>" +UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
		"<PROGID>11</PROGID>" +
		"<CHANNEL>MB</CHANNEL>" +
		"<SUBCHANNEL>MB</SUBCHANNEL>" +
		"<APPSERVLOG>APP1</APPSERVLOG>" +

		"<USERALPHACODE>" +userAlphaCode+"</USERALPHACODE>" +
		"<TPIN>" + xorEncodeBase64(tpin) +"</TPIN>" +
		"<EMAILPIN>" + xorEncodeBase64(emailPin) +"</EMAILPIN>" +
		"<TSCROLLID>" + scrollId +"</TSCROLLID>" +
		"<USERTYPE>" +"P"+"</USERTYPE>" +
		"<PRIMUSER></PRIMUSER>" +
	    "<CUSTBASETYPE>" +custBaseType+"</CUSTBASETYPE>" +
	    "<TRNDATE>" +trnDate+"</TRNDATE>" +
	    "<MODULETYPE>2</MODULETYPE>" +
	    "<ATTEMPTNO>0</ATTEMPTNO>" +
		
		"<CUSTID>" + customerId +"</CUSTID>" +
		"<EMAILID>" + emailId +"</EMAILID>" +
		
		
		"<EMAILPWDREQUIRED>" + emailPwdRequired +"</EMAILPWDREQUIRED>" +
		"<SMSPWDREQ>" + smsPwdRequired +"</SMSPWDREQ>" +
		"<CELLNO>" + cellNo +"</CELLNO>" +
		"<PROVIDER>" + provider +"</PROVIDER>" +
		"<BANKNAME>" +"" +"</BANKNAME>" +

		"<TRNAMOUNT>" + escapeXml(amount) +"</TRNAMOUNT>" +
		"<CURRENCYCODE>" + currencyCode +"</CURRENCYCODE>" +

		"<DRACNO>" + walletAcNo +"</DRACNO>" +
		"<CRACNO>" + escapeXml(creditAccount) +"</CRACNO>" +
		"<DEBITREMARKS>" + escapeXml(remarks) +"</DEBITREMARKS>" +
		"<CREDITREMARKS>" + escapeXml(remarks) +"</CREDITREMARKS>" +

		"<INTERNETBANKREFNO>" + refno +"</INTERNETBANKREFNO>" +

		"<GENPIN>" + "0" +"</GENPIN>" +
		"<GENTRN>" +"0"+"</GENTRN>" +
		
		requestFooter +

		"</VSTLREQUEST>";
		}

		return loginRequest;
	}
	
	// called by Android upon entry
	public void onCreate(Bundle icicle)
	{		
		super.onCreate(icicle);	
		
		// The layout is inflated from the parent activity, and the dialogs below also use the
		// parent as their context, so this activity must run under a parent.
		View mMainView = LayoutInflater.from(getParent()).inflate(LayoutIds.walletToAccount, null);
		
		setContentView(mMainView);
		
	final FrameLayout enterPanel=(FrameLayout)findViewById(ResourceIds.entryPanel);
	final FrameLayout confirmPanel=(FrameLayout)findViewById(ResourceIds.confirmPanel);
	
	final EditText accountNoInput=(EditText)findViewById(ResourceIds.accountInput);
	final Spinner crAccountNo=(Spinner)findViewById(ResourceIds.creditAccountSpinner);
	final EditText amountInput=(EditText)findViewById(ResourceIds.amountInput);
	final EditText remarksInput=(EditText)findViewById(ResourceIds.remarksInput);
	final EditText otpInput=(EditText)findViewById(ResourceIds.tpinInput);
	final EditText emailPinInput=(EditText)findViewById(ResourceIds.emailPinInput);	
	
	final TextView messageView=(TextView)findViewById(ResourceIds.messageView);
	final TextView otpSentView=(TextView)findViewById(ResourceIds.otpStatusView);
	final TextView accountNoView=(TextView)findViewById(ResourceIds.creditAccountView);
	final TextView amountView=(TextView)findViewById(ResourceIds.amountView);
	final TextView remarksView=(TextView)findViewById(ResourceIds.remarksView);
	
	final TableLayout emailPinTable=(TableLayout)findViewById(ResourceIds.otpTable);
	
	// Index 0 of operativeAccounts is the "select account" prompt. The reset button and SendOtpHandler
	// rely on this when they call setSelection(0).
	accountAdapter = new ArrayAdapter(this,
	android.R.layout.simple_spinner_item, BankActivity.operativeAccounts);
	accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	crAccountNo.setAdapter(accountAdapter);
	crAccountNo.setClickable(true);
	crAccountNo.requestFocus(0);	
	
	// The screen always opens on the entry panel, with the debit field filled from the wallet
	// account number.
	enterPanel.setVisibility(View.VISIBLE);
	confirmPanel.setVisibility(View.GONE);			
	accountNoInput.setText(BankActivity.walletAcNo);
	
	// Defaults
	errorMessage  = "";
		
	// Every shared field starts as "" so that buildRequest never inserts the text "null" for them.
	creditAccount=amount=remarks=tpin=emailPin=currencyCode=emailSent=smsSent=scrollId="";
	
	progressDialog =new ProgressDialog(getParent());
	progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
	progressDialog.setTitle(ResourceIds2.dialogTitle);
	progressDialog.setIndeterminate(true);
	progressDialog.setIcon(ViewIds.progressIcon);
	// Not cancelable, so the user cannot close it with the back key while the worker is running.
	progressDialog.setCancelable(false);
	
	ImageView imageView =
		(ImageView) findViewById(ResourceIds.logoutImage);
		imageView.setOnClickListener(new View.OnClickListener(){
	
		@Override
		public void onClick(View v)
		{
			Toast.makeText(wallettogrpac.this, " Logging Out ... ", 
			Toast.LENGTH_SHORT).show();
	
			// The loop sleeps four times for 50 ms, about 200 ms, which gives the toast time to
			// appear. The finally block kills the process even if the sleep is interrupted.
			Thread timer = new Thread()
			{
				public void run ()
				{
					try
					{
						int timer=0;
	
						while(timer<200)
						{
						sleep(50);
						timer=timer+50;
						}
					}
					catch(InterruptedException e)
					{
						// do nothing
					}
					finally
					{
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};
	
			timer.start();
		}
	});


	ImageView backImage =
		(ImageView) findViewById(ResourceIds.backImage);
		backImage.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View view)
		{
		// The cast throws ClassCastException if the parent is not a ListViewGroup1.
		ListViewGroup1 parentListActivity =
		(ListViewGroup1)(wallettogrpac.this.getParent());

		parentListActivity.onBackPressed();
		}

	});
	
	// One builder is shared by the send and confirm listeners. Each setMessage replaces the
	// previous text, and each show builds a new dialog from it.
	final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(getParent());
	alertBuilder.setTitle(ResourceIds2.dialogTitle);
	alertBuilder.setNeutralButton(ResourceIds2.okButtonText,new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
		dialog.dismiss();
		}
	});
			
		
		// The send listener gets every form view, while the confirm listener below gets only the
		// PIN inputs, the panels and the message view.
		final Button sendOtpButton=(Button)findViewById(ResourceIds.sendOtpButton);
		sendOtpButton.setOnClickListener
		(
		new SendOtpListener(this,crAccountNo,alertBuilder,amountInput,accountNoInput,
		remarksInput,enterPanel,confirmPanel,messageView,otpSentView,accountNoView,
		amountView,remarksView,otpInput,emailPinInput,emailPinTable)
		);	
		
		final Button confirmButton=(Button)findViewById(ResourceIds.confirmButton);
		confirmButton.setOnClickListener
		(
		new WalletToGroupConfirmListener(this,alertBuilder,otpInput,emailPinInput,enterPanel,
		confirmPanel,messageView)
		);
	
	// Second final references to the same spinner and input, used by the reset listener.
	final Spinner crAccountNo2=crAccountNo;
	final EditText accountNoInput2=accountNoInput;	
	
	final Button resetButton=(Button)findViewById(ResourceIds.resetButton);
	resetButton.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View view)
		{			
			// Clears the same fields that onCreate sets to "", so the next request starts from
			// empty values.
			creditAccount=amount=remarks=tpin=emailPin=currencyCode=scrollId="";
			emailSent=smsSent="";
				
			accountNoInput2.setText(BankActivity.walletAcNo);
			// Index 0 is the prompt entry, which SendOtpListener treats as no account chosen.
			crAccountNo2.setSelection(0);
			amountInput.setText("");
			remarksInput.setText("");
			otpInput.setText("");
			emailPinInput.setText("");
			
			// Returns to the entry panel even if the confirm step was in progress.
			enterPanel.setVisibility(View.VISIBLE);
			confirmPanel.setVisibility(View.GONE);
					
			messageView.setText("");	
			accountNoInput2.requestFocus(0);
		}
	});
		
	}	
}
