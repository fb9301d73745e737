/*
 * Shows the signed-in user's saved beneficiaries of one type in a list, and deletes one when its
 * row is tapped and the user confirms. loadBeneficiaries and deleteBeneficiary each build an XML
 * request and pass it with its sha512Hash digest through appendChecksum. They post the result as
 * the strRequest form field on a worker thread and report back through a Handler created on the UI
 * thread. The worker and the handler share the responseXml and errorMessage fields: the worker
 * sets errorMessage to empty or to a message, then sends one message, and the handler reads both.
 * Radio buttons choose the type code, and the button on messageDialog reloads the current type.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.resources.AccountAdapter;
import app.resources.ResourceIds;
import appui.ViewIds;
import appui.LayoutIds;
import app.resources.ResourceIds2;






public class viewbeneficiary extends BankActivity{

	private ListView beneficiaryList;
	private AccountAdapter beneficiaryAdapter;
	private AlertDialog.Builder confirmDialog;
	/**
	 * Overwritten by each worker thread as it builds, digests and signs its request.
	 */
	private String requestXml="";
	private String requestDigest="";
	/**
	 * Upper-cased reply body from the latest request; written on a worker thread, then read by the
	 * handler and by parseBeneficiaries.
	 */
	String responseXml=null;
	/**
	 * Empty after a successful request, otherwise the text the handler shows; set on the worker
	 * thread before it sends its message.
	 */
	String errorMessage=null;

	/**
	 * Holds one HashMap per shown row, keyed by tag names such as ACNO and RT; it is cleared and
	 * refilled in place, and row clicks index into it by position.
	 */
	private ArrayList beneficiaries = new ArrayList();
	/**
	 * Type code of the last list requested ("1", "5" or "6"); messageDialog's button reloads this
	 * type.
	 */
	private String selectedType="";
	TextView statusText;



	AlertDialog.Builder messageDialog;
	ProgressDialog progressDialog;

	/**
	 * Each call puts a fresh random UUID in UNIQUEREQNO, so two list requests never share a
	 * request number.
	 */
	private String buildListRequest(String userAlphaCode)
	{
		String req = "";
		req = "<VSTLREQUEST>"
		+"<REQUESTTYPE>GETBENEFICIARYLIST</REQUESTTYPE>"
		+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
		+"<PROGID>20</PROGID>"
		+"<CHANNEL>MB</CHANNEL>"
		+"<SUBCHANNEL>MB</SUBCHANNEL>"
		+"<APPSERVLOG>APP1</APPSERVLOG>"
		+"<USERALPHACODE>"+userAlphaCode.trim()+"</USERALPHACODE>"
		+requestFooter
		+"</VSTLREQUEST>";
		return req;
	}

	/**
	 * Builds an ADDUPDATEBENIFICIARY request with DELETE set to 1; IMPSMOB is added only when
	 * refType is "6", so for type "1" the tag is left out.
	 */
	private String buildDeleteRequest(String accountNo,String refType,String fname , String lname,String rtgsBankCode,String impsMobile)
	{

		String IMPSTag= "";
		if(refType.equals("6"))
		{IMPSTag= "<IMPSMOB>"+impsMobile+"</IMPSMOB>" ;}

		String req = "";
		req = "<VSTLREQUEST>"
		+"<REQUESTTYPE>ADDUPDATEBENIFICIARY</REQUESTTYPE>"
		+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
		+"<PROGID>21</PROGID>"
		+"<CHANNEL>MB</CHANNEL>"
		+"<SUBCHANNEL>MB</SUBCHANNEL>"
		+"<APPSERVLOG>APP13</APPSERVLOG>"
		+"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"
		+"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"
		+"<ACNO>"+accountNo+"</ACNO>"
		+"<RTGSBANKCODE>"+rtgsBankCode+"</RTGSBANKCODE>"
		+"<REFTYPE>"+refType+"</REFTYPE>"
		+"<CUSTID>"+customerId+"</CUSTID>"
		+"<FNAME>"+fname+"</FNAME>"
		+"<LNAME>"+lname+"</LNAME>"
		+"<BEMAILID></BEMAILID>"
		+"<EMAILID></EMAILID>"
		+"<CELLNO></CELLNO>"
		+"<PROVIDER>1</PROVIDER>"
		+IMPSTag
		+"<BANKNAME></BANKNAME>"
		+"<DELETE>1</DELETE>"
		+requestFooter
		+"</VSTLREQUEST>";
		return req;
	}

	/**
	 * Entry i is read from tags suffixed with i: count 2 reads ACNO1, RT1 and the rest, then
	 * ACNO2, RT2 and the rest. An entry is kept only when its RT equals refType. Because the catch
	 * sits inside the loop, an exception while reading one entry drops just that entry.
	 */
	private ArrayList parseBeneficiaries(String test,int count,String refType) {
		ArrayList beneList = new ArrayList();
		for(int i=1;i<=count;i++)
		{
			HashMap entry = new HashMap();
			try
			{
				String ACNO = "ACNO"+i;
				entry.put("ACNO",parseTagValueChecked(test,ACNO));

				String RT = "RT"+i;
				entry.put("RT",parseTagValueChecked(test,RT));

				String REFTYPE = "REFTYPE"+i;
				entry.put("REFTYPE",parseTagValueChecked(test,REFTYPE));

				String ACNAME = "ACNAME"+i;
				entry.put("ACNAME",parseTagValueChecked(test,ACNAME));

				String CURRENCYCODE = "CURRENCYCODE"+i;
				entry.put("CURRENCYCODE",parseTagValueChecked(test,CURRENCYCODE));


				String RECBICODE = "RECBICNAME"+i;
				entry.put("RECBICNAME",parseTagValueChecked(responseXml,RECBICODE));

				String FNAME = "FNAME"+i;
				entry.put("FNAME",parseTagValueChecked(responseXml,FNAME));


				String LNAME = "LNAME"+i;
				entry.put("LNAME",parseTagValueChecked(responseXml,LNAME));


				// only entries of the requested beneficiary type are kept
				String rt = parseTagValueChecked(test,"RT"+i);					
				if(rt.equals(refType))
				{beneList.add(entry);}		
			}
			catch (Exception e)
			{
			}
		}

		Log.d( "TAG", "Data is :"+beneList );

		return beneList;
	}

	/**
	 * Sends the delete request on a new thread while progressDialog blocks the screen; the last
	 * argument goes into IMPSMOB when type is "6".
	 */
	private void deleteBeneficiary(final String accountNo,final String type,final String fname,final String lname,final String rtgsBankCode,final  String ProcessName) {

		// The handler is created on the UI thread, so handleMessage runs there and can touch the
		// dialogs and views. Every path in the worker sends one message to it.
		final Handler deleteMessageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				// The worker leaves errorMessage empty only for a deleted beneficiary.
				if(errorMessage.length()==0)
				{
					messageDialog.setMessage("Beneficiary Deleted Successfully");
					messageDialog.show();
				}
				else
				{
					// A failed delete shows only as a toast, so messageDialog is not opened and
					// the list is not reloaded.
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
				}

			}
		};

		progressDialog.show();
		Thread sendThread3 = new Thread()
		{
			public void run()
			{
				try {
					requestXml = buildDeleteRequest(accountNo,type,fname ,lname,rtgsBankCode,ProcessName);
					requestDigest= sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml,requestDigest);

					HttpClient httpClient = createHttpClient();
					HttpParams params = httpClient.getParams();
					// Connect and read timeouts are each 120000 ms, two minutes.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);

					HttpEntityEnclosingRequestBase httppost = new HttpPost("https://mobile.bank.example/MobileWS/Accounts.asmx/AddUpdateBenificiary");

					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					HttpEntity response = httpClient.execute(httppost).getEntity();
					if (response != null) {
						// The whole reply is upper-cased here, so later tag lookups and
						// comparisons work on upper-case text.
						responseXml=EntityUtils.toString(response).toUpperCase();
						// an HTML page instead of the XML reply means the service failed
						if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
							errorMessage=getResources().getString(ResourceIds2.errorDoctypeResponse);
						else
							errorMessage=getResources().getString(ResourceIds2.errorHtmlResponse);
							deleteMessageHandler.sendEmptyMessage(0);
							return;
						}
					}
					// A reply starting with "<VSTLRESPONSE>" has the name at index 1 and passes; a
					// reply without it gives -1 and is rejected. If responseXml is still null
					// here, indexOf throws and the catch reports errorProcessing.
					if(responseXml.indexOf("VSTLRESPONSE")<=0)
					{
						errorMessage=getResources().getString(ResourceIds2.errorInvalidResponse);
						deleteMessageHandler.sendEmptyMessage(0);
						return;
					}

					String resultCode = parseTagValueChecked(responseXml,"RESULTCODE");

					// RESULTCODE "0" means success; any other code shows the server's RESULTDESC
					// text.
					if(resultCode.equals("0"))
					{
						errorMessage="";
						deleteMessageHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage=parseTagValueChecked(responseXml,"RESULTDESC");
						deleteMessageHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, timeouts included, ends here, so the handler still gets one
					// message and dismisses the progress dialog.
					errorMessage=getResources().getString(ResourceIds2.errorProcessing);
					deleteMessageHandler.sendEmptyMessage(0);
				}
			}
		};
		sendThread3.start();
	}

	/**
	 * The type is saved before the network check, so a later retry asks for the same type. With no
	 * network only statusText changes and no request is sent.
	 */
	private void loadBeneficiaries(final String type)
	{
		selectedType = type;
		if(isNetworkAvailable(this)==false)
		{
			errorMessage=getResources().getString(ResourceIds2.noNetworkMessage);	
			statusText.setText(errorMessage);
			return;
		}
		progressDialog.show();

		final Handler messageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				// A failure shows in both statusText and messageDialog, and the dialog's button
				// retries the same type.
				if(errorMessage.length()>0)
				{
					statusText.setText(errorMessage);
					messageDialog.setMessage(errorMessage);
					messageDialog.show();
					return;
				}
				ArrayList parsedList = new ArrayList();
				int count=0;
				// If Integer.parseInt rejects COUNT, count stays 0 and the screen falls through to
				// the empty-list message.
				try
				{count = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));}
				catch(NumberFormatException n)
				{}
				if(count>0)
				{
					parsedList = parseBeneficiaries(responseXml,count,type);

					if(parsedList!=null)
					{
						// The result can be empty even when count is above 0, when no entry has
						// the requested RT.
						if(parsedList.size()>0)
						{
							beneficiaryList.setVisibility(View.VISIBLE);
							beneficiaries.clear();
							beneficiaries.addAll(parsedList);
							statusText.setVisibility(View.GONE);
							beneficiaryAdapter.notifyDataSetChanged();
						}
						else
						{
							beneficiaries.clear();
							beneficiaryList.setVisibility(View.GONE);
							statusText.setVisibility(View.VISIBLE);
							statusText.setText("No Beneficiary Account Found");
						}
					}
				}
				else
				{
					beneficiaries.clear();
					beneficiaryList.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					statusText.setText("No Beneficiary Account Found");
				}
			}
		};
		Thread sendThread2 = new Thread()
		{
		public void run()
		{
			try {
				// Same signing, posting and error handling as the delete worker, but sent to
				// GetBeneficiaryList with messageHandler as the receiver.
				requestXml = buildListRequest(userAlphaCode);
				requestDigest= sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml,requestDigest);

				HttpClient httpClient = createHttpClient();
						HttpParams params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(params, 120000);
						HttpConnectionParams.setSoTimeout(params, 120000);

						HttpEntityEnclosingRequestBase httppost = new HttpPost("https://mobile.bank.example/MobileWS/Accounts.asmx/GetBeneficiaryList");

						List nameValuePairs = new ArrayList();
						nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						HttpEntity response = httpClient.execute(httppost).getEntity();				 
						if (response != null) {
							responseXml=EntityUtils.toString(response).toUpperCase();
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
							{
								if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
								errorMessage=getResources().getString(ResourceIds2.errorDoctypeResponse);
							else
								errorMessage=getResources().getString(ResourceIds2.errorHtmlResponse);
								messageHandler.sendEmptyMessage(0);
								return;
							}
						}

						if(responseXml.indexOf("VSTLRESPONSE")<=0)
						{
							errorMessage=getResources().getString(ResourceIds2.errorInvalidResponse);
							messageHandler.sendEmptyMessage(0);
							return;
						}

						String resultCode = parseTagValueChecked(responseXml,"RESULTCODE");

						if(resultCode.equals("0"))
						{
							errorMessage="";
							messageHandler.sendEmptyMessage(0);
						}
						else
						{
							errorMessage=parseTagValueChecked(responseXml,"RESULTDESC");
							messageHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMessage=getResources().getString(ResourceIds2.errorProcessing);
						messageHandler.sendEmptyMessage(0);
					}
				}
			};
		sendThread2.start();
	}



	/**
	 * Sets up the list, dialogs and listeners, then loads type "1" at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(viewbeneficiary.this).inflate(LayoutIds.viewBeneficiary, null));
		beneficiaryList = (ListView)findViewById(ViewIds.beneficiaryList);
		beneficiaryAdapter = new AccountAdapter(beneficiaries,getApplicationContext());		
		beneficiaryList.setAdapter(beneficiaryAdapter);

		confirmDialog = new AlertDialog.Builder(this);

		ImageView buttonHome = (ImageView)findViewById(ViewIds.homeButton);
		buttonHome.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				showExitDialog(viewbeneficiary.this);
			}
		});

		ImageView buttonBack = (ImageView)findViewById(ViewIds.backButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				finish();
			}
		});

		statusText = (TextView)findViewById(ViewIds.statusText);
		RadioButton ownOption = (RadioButton)findViewById(ViewIds.ownOption);
		RadioButton rtgsOption = (RadioButton)findViewById(ViewIds.rtgsOption);
		RadioButton impsOption = (RadioButton)findViewById(ViewIds.impsOption);

		// With either value of defaultFlag, the RTGS and IMPS options are hidden and only the own
		// option stays visible.
		if(defaultFlag.equalsIgnoreCase("2"))
		{
			rtgsOption.setVisibility(View.GONE);
			impsOption.setVisibility(View.GONE);
		}
		else
		{
			rtgsOption.setVisibility(View.GONE);
			impsOption.setVisibility(View.GONE);
		}

		errorMessage = "";

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.dialogIcon);
		// Not cancelable, so the screen stays blocked until a handler dismisses it.
		progressDialog.setCancelable(false);

		messageDialog = new AlertDialog.Builder(this);
		messageDialog.setTitle(ResourceIds2.dialogTitle);
		// The one button on messageDialog always reloads selectedType. After a successful delete
		// the list is fetched again, so the removed entry disappears.
		messageDialog.setNeutralButton(ResourceIds2.neutralButtonText, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();		
				loadBeneficiaries(selectedType);
			}
		});

		loadBeneficiaries("1");

		// Each listener acts only when its option becomes checked, so switching options sends one
		// request, not one per button.
		ownOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					loadBeneficiaries("1");
				}         
			}
		});

		rtgsOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					loadBeneficiaries("5");
				}         
			}
		});

		impsOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					loadBeneficiaries("6");
				}         
			}
		});

		beneficiaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, final View view, final int position, long id) {
				// The same builder is reused for every tap; setting both buttons again replaces
				// the listeners that captured an earlier position.
				confirmDialog.setMessage("Do you want to Delete this Beneficiary?");
				confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The entry is looked up when Yes is pressed. Its RT value is sent as the
                        // type, and RECBICNAME fills both the bank-code and the IMPS-mobile
                        // arguments.
                        HashMap entry = (HashMap) beneficiaries.get(position);
            		  deleteBeneficiary((String)entry.get("ACNO"),(String)entry.get("RT"),(String)entry.get("FNAME") ,(String)entry.get("LNAME"),(String)entry.get("RECBICNAME"),(String)entry.get("RECBICNAME"));

                    }
                });

				confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                });
				confirmDialog.show();
			}
		});
	}

	/**
	 * These lifecycle overrides only call through to BankActivity and add no behaviour.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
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

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
