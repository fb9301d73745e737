/*
 * Screen for an IMPS transfer by IFSC. It collects the debit account and currency, the beneficiary
 * account, IFSC, mobile, amount and remarks on a form panel. Next copies them into fields and
 * switches to a confirm panel, where the PIN is entered and the submit listener starts the payment
 * thread. The fields are the state shared with that thread: buildRequestXml reads the transfer
 * values, and the thread stores request, response, message and success flag here for the result
 * handler.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

/**
 * Extends BankActivity, which supplies the account and currency lists, the customer values used in
 * the request and the shared helper methods.
 */
public class impsifsc extends BankActivity
{	
	/**
	 * These fields are written by the UI handlers and read or written by the payment thread.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	String message = null;
	String bankName = null;
	String accountNo = null;
	String ifscCode = null;
	String beneficiaryMobile = null;
	String remarks = null;
	String validationError = null;
	String amount = null;
	Boolean success = false;
	String currencyCode = null;
	
	ProgressDialog progressDialog ;
	ArrayAdapter  spinnerAdapter;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(getParent());
		View view  = inflater.inflate(LayoutIds.impsIfsc,null);
		setContentView(view);

		final FrameLayout frameLayout1 = (FrameLayout)findViewById(ResourceIds.formLayout);
		final FrameLayout frameLayout2 = (FrameLayout)findViewById(ResourceIds.confirmLayout);

		final Spinner currencySpinner = (Spinner)findViewById(ResourceIds.currencySpinner);
		final EditText accountNoField = (EditText)findViewById(ResourceIds.accountNoField);
		final EditText ifscField = (EditText)findViewById(ResourceIds.ifscField);
		final EditText mobileField = (EditText)findViewById(ResourceIds.mobileField);
		final EditText amountField = (EditText)findViewById(ResourceIds.amountField);
		final EditText remarksField = (EditText)findViewById(ResourceIds.remarksField);

		final TextView txtMessage = (TextView)findViewById(ResourceIds.txtMessage);
		final TextView txtBankName = (TextView)findViewById(ResourceIds.txtBankName);
		final TextView txtAccountNo = (TextView)findViewById(ResourceIds.txtAccountNo);
		final TextView txtIFSCCode = (TextView)findViewById(ResourceIds.txtIFSCCode);
		final TextView txtMobile = (TextView)findViewById(ResourceIds.txtMobile);
		final TextView txtAmount = (TextView)findViewById(ResourceIds.txtAmount);
		final TextView txtRemarks = (TextView)findViewById(ResourceIds.txtRemarks);
		 
		final EditText txtTPIN = (EditText)findViewById(ResourceIds.txtTPIN);
		
		// The spinner lists operativeAccounts, and its selected position also indexes
		// operativeCurrencies at Next.
		spinnerAdapter = new ArrayAdapter (impsifsc.this,android.R.layout.simple_spinner_item,operativeAccounts);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(spinnerAdapter);
		currencySpinner.setClickable(true);
		currencySpinner.requestFocus(0);
		
		// The form panel starts visible and the confirm panel hidden, and Next and Cancel switch
		// between them.
		frameLayout1.setVisibility(View.VISIBLE);
		frameLayout2.setVisibility(View.GONE);

		// The text fields start as "" so buildRequestXml never sees null, because it calls trim on
		// amount.
		message = "";
		bankName = "";
		accountNo = "";
		ifscCode = "";
		beneficiaryMobile = "";
		validationError = "";
		amount = "";
		remarks = "";
		currencyCode = "";
		
		// The dialog uses the parent activity as its context. It cannot be cancelled, so it stays
		// up until the result handler dismisses it.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate ( true );
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);

		final ImageView imgBtnMenuC = (ImageView)findViewById(ResourceIds.btnLogout);
				
		imgBtnMenuC.setOnClickListener
		(
				new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						Toast.makeText(impsifsc.this," Logging Out ... ", Toast.LENGTH_SHORT).show();
						
						Thread background = new Thread()
						{
							public void run() 
							{
								try 
								{ 
									// Steps of 50 from 0 up to 200 give four 50 ms sleeps, so
									// about 200 ms pass before the process is killed.
									for(int i = 0; i < 200; i+=50) 
									{
										sleep(50);
									}
				 
								}
								catch (InterruptedException e) 
								{
								}
								finally 
								{
									// Killing happens in finally, so it runs even if the sleep is
									// interrupted.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}
						};
						background.start();   
					}
				}
		);
		
		final ImageView imgBtnMenuB = (ImageView)findViewById(ResourceIds.btnBack);
		
		imgBtnMenuB.setOnClickListener
		(
				new View.OnClickListener()
				{
					public void onClick(View v) 
					{						
						((ListViewGroup1)getParent()).onBackPressed();
					}
				}
		);
		
		// One builder serves every alert on this screen and in the submit listener, and each
		// caller sets its message just before show.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
		alertDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		alertDialogBuilder.setNeutralButton(ResourceIds2.dismissLabel,new DialogInterface.OnClickListener() 
		{	
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();	
			}		
		});
		
		final Button btnOK = (Button)findViewById(ResourceIds.btnOK);
		// The listener gets the PIN field, both panels and txtMessage, which the thread and result
		// handler use through it.
		final ImpsSubmitListener impsSubmitListener = new ImpsSubmitListener(impsifsc.this,txtTPIN,alertDialogBuilder,frameLayout1,frameLayout2,txtMessage);
		btnOK.setOnClickListener(impsSubmitListener);

		final Button btnNext = (Button)findViewById(ResourceIds.btnNext);
		
		btnNext.setOnClickListener
		(
				new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						// A selected item whose text equals the placeholder string counts as no
						// account chosen.
						if(currencySpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.spinnerPlaceholder)))
						{
							alertDialogBuilder.setMessage(ResourceIds2.msgSelectionRequired);
							alertDialogBuilder.show();
							currencySpinner.requestFocus(0);
							bankName = "";
						}
						else
						{
							// The selected account text is kept in bankName, which buildRequestXml
							// sends as DRACNO.
							bankName = currencySpinner.getSelectedItem().toString();
							// The currency comes from the same position, so operativeAccounts and
							// operativeCurrencies must stay index-aligned.
							currencyCode = operativeCurrencies.get(currencySpinner.getSelectedItemPosition());
							
							// Checks run in order: account number, IFSC, mobile, then amount. The
							// first empty one alerts and stops, and remarks may be empty.
							if(accountNoField.getText().toString().length() == 0)
							{
								alertDialogBuilder.setMessage(ResourceIds2.msgAccountNoRequired);
								alertDialogBuilder.show();							
								accountNoField.requestFocus();
								accountNo = "";
							}
							else
							{
								if(ifscField.getText().toString().length() == 0)
								{
									alertDialogBuilder.setMessage(ResourceIds2.msgIfscRequired);
									alertDialogBuilder.show();							
									ifscField.requestFocus();
									ifscCode = "";
								}
								else
								{
									if(mobileField.getText().toString().length() == 0)
									{
										alertDialogBuilder.setMessage(ResourceIds2.msgMobileRequired);
										alertDialogBuilder.show();							
										mobileField.requestFocus();
										beneficiaryMobile = "";
									}
									else
									{
										if(amountField.getText().toString().length() == 0)
										{
											alertDialogBuilder.setMessage(ResourceIds2.msgAmountRequired);
											alertDialogBuilder.show();							
											amountField.requestFocus();
											amount = "";
										}
										else
										{											
											// Values are copied into the fields before the inputs
											// are cleared, so the confirm panel and request use
											// these copies.
											accountNo = accountNoField.getText().toString();
											ifscCode = ifscField.getText().toString();
											beneficiaryMobile = mobileField.getText().toString(); 
											amount = amountField.getText().toString(); 
											remarks = remarksField.getText().toString();
											
											txtBankName.setText(bankName);
											txtAccountNo.setText(accountNo);
											txtIFSCCode.setText(ifscCode);
											txtMobile.setText(beneficiaryMobile);
											txtAmount.setText(amount);
											txtRemarks.setText(remarks);
											
											accountNoField.setText("");
											ifscField.setText("");
											mobileField.setText("");
											amountField.setText("");
											remarksField.setText("");
											// The spinner returns to position 0 so the next entry
											// starts from the first item.
											currencySpinner.setSelection(0);
											
											frameLayout1.setVisibility(View.GONE);
											frameLayout2.setVisibility(View.VISIBLE);
											
											txtTPIN.requestFocus(0);
										}
									}
								}
							}						
						}
					}
				}
		);

		final Button btnCancel = (Button)findViewById(ResourceIds.btnCancel);
		
		btnCancel.setOnClickListener
		(
				new View.OnClickListener()
				{
					public void onClick(View v) 
					{							
						// Cancel clears the shared transfer state and the PIN, then returns to the
						// form panel.
						message = "";
						bankName = "";
						accountNo = "";
						ifscCode = "";
						beneficiaryMobile = "";
						remarks = "";
						validationError = "";
						amount = "";
						remarks = "";
						currencyCode = "";
						
						txtTPIN.setText("");
						
						frameLayout1.setVisibility(View.VISIBLE);
						frameLayout2.setVisibility(View.GONE);
						
						currencySpinner.requestFocus(0);
						txtMessage.setText("");
					}
				}
		);
		
	}
	
	/**
	 * Builds the request XML from the entered PIN, this screen's transfer fields and customer
	 * values from BankActivity. The result is the exact string the payment thread hashes.
	 */
	String buildRequestXml(String strTPIN)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
				
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		
		// Values below 10 get a leading zero, so month 3 becomes "03" and second 9 becomes "09".
		String monthStr = (month < 10) ? ("0" + Integer.toString(month)) : Integer.toString(month);
		String dayStr = (day < 10) ? ("0" + Integer.toString(day)) : Integer.toString(day);
		String hourStr = (hour < 10) ? ("0" + Integer.toString(hour)) : Integer.toString(hour);
		String minuteStr = (minute < 10) ? ("0" + Integer.toString(minute)) : Integer.toString(minute);
		String secondStr = (second < 10) ? ("0" + Integer.toString(second)) : Integer.toString(second);

		// The reference is "MBTRN" followed by year, month, day, hour, minute and second, each
		// part after the year being two digits.
		String internetBankRefNo = "MBTRN" + Integer.toString(year) + monthStr + dayStr + hourStr + minuteStr + secondStr;
		
		// UNIQUEREQNO is a fresh random UUID on each call, so two builds never match. Amount,
		// remarks, IFSC and account number are escaped, while the other values are inserted
		// unchanged.
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>11</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
				+ "<TPIN>" + xorEncodeBase64(strTPIN).toString().trim() + "</TPIN>"
				+ "<EMAILPIN></EMAILPIN>"
				+ "<TSCROLLID></TSCROLLID>"
				+ "<USERTYPE>P</USERTYPE>"
				+ "<PRIMUSER></PRIMUSER>"
				+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"
				+ "<TRNDATE>" + trnDate + "</TRNDATE>"
				+ "<MODULETYPE>21</MODULETYPE>"
				+ "<ATTEMPTNO>0</ATTEMPTNO>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<EMAILID>" + emailId + "</EMAILID>"
				+ "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>"
				+ "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"
				+ "<CELLNO>" + cellNo + "</CELLNO>"
				+ "<PROVIDER>" + provider + "</PROVIDER>"
				+ "<BANKNAME></BANKNAME>"
				+ "<TRNAMOUNT>" + escapeXml(amount.trim()) + "</TRNAMOUNT>"
				+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
				+ "<DRACNO>" + bankName.toString() + "</DRACNO>"
				+ "<DEBITREMARKS>" + escapeXml(remarks) + "</DEBITREMARKS>"
				+ "<CREDITREMARKS>" + escapeXml(remarks) + "</CREDITREMARKS>"
				+ "<INTERNETBANKREFNO>" + internetBankRefNo + "</INTERNETBANKREFNO>"
				+ "<GENPIN>0</GENPIN>"
				+ "<GENTRN>1</GENTRN>"
				+ "<IMPSTRNTYPE>2</IMPSTRNTYPE>"
				+ "<MOBNO></MOBNO>"
				+ "<MMID></MMID>"
				+ "<IFSC>" + escapeXml(ifscCode) + "</IFSC>"
				+ "<BACNO>" + escapeXml(accountNo) + "</BACNO>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}
	
	// Escapes XML special characters in user-entered values
	static String escapeXml(String value)
	{
		if(value == null)
		{
			// Null input is passed through as null.
			return null;
		}
		// The ampersand is replaced first, so entities added by later replacements are not escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * These lifecycle overrides only call the superclass and add no behavior.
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
