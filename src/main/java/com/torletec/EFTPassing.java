/*
 * Lets a user review transfers waiting for acknowledgement and approve or reject one with a PIN.
 * onCreate binds the views, builds reusable dialogs and starts loadTransactionList. Tapping a row
 * opens the detail panel, stores its TSCROLLID in scrollId and calls loadTransactionDetail. The
 * approve and reject buttons require a PIN, ask for confirmation and call sendAck with "15" or
 * "16". Each network method builds an XML request, appends a checksum from sha512Hash, posts it on
 * a new thread and reports back through a Handler created on the calling thread. They share
 * requestXml, checksum, response and errorMessage, where an empty errorMessage tells the handler
 * the call succeeded.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import app.R;
import app.resources.TransferAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;



public class EFTPassing extends BankActivity
{
	private ListView listView;
	private LinearLayout detailLayout;
	private ProgressDialog progressDialog;
	AlertDialog.Builder errorDialog;
	AlertDialog.Builder successDialog;
	AlertDialog.Builder confirmDialog;
	private TransferAdapter adapter;
	/**
	 * Upper-cased body of the latest HTTP reply. The worker thread writes it and the handlers read
	 * it. It stays null until a reply with an entity has arrived.
	 */
	String response=null;
	/**
	 * An empty string means success. Each network method resets it before starting, the worker
	 * sets it before sending its message, and every handler checks its length.
	 */
	String errorMessage="";
	private TextView dracAccountText;
	private TextView transactionTypeText;
	private TextView amountText;
	private TextView receiverAccountText;
	private TextView branchText;
	private TextView bankText;
	private TextView particularsText;
	private Button approveButton;
	private Button rejectButton;
	private EditText pinField;
	HashMap   selectedTransaction;
	/**
	 * Backing list for the TransferAdapter. Each element is a HashMap of one transaction's tag
	 * values, and only the list handler replaces the contents, on the main thread.
	 */
	private ArrayList transactions=new ArrayList()	;
	private String requestXml="";
	private String checksum="";
	/**
	 * TSCROLLID of the row last tapped. buildAckRequest puts it in SCROLLIDLIST, so an approve or
	 * reject acts on that row.
	 */
	String scrollId="";
	/**
	 * Builds the acknowledgement XML with a fresh UUID as UNIQUEREQNO, so no two calls share one,
	 * scrollId as SCROLLIDLIST and newStatus as NEWSTATUS. The PIN is read from pinField at call
	 * time and passed through BankActivity.xorEncodeBase64 into TPIN. requestFooter is placed just
	 * before the closing root tag.
	 */
	private String buildAckRequest(String newStatus) {
		String request = "<VSTLREQUEST><REQUESTTYPE>ApprovedTrnACK</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>202</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><SCROLLIDLIST>"+scrollId+"</SCROLLIDLIST><ISEFTTRN>2</ISEFTTRN><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><NEWSTATUS>"+newStatus+"</NEWSTATUS><TPIN>"+BankActivity.xorEncodeBase64(pinField.getText().toString())+"</TPIN>"+requestFooter+"</VSTLREQUEST>";
		return request;
	}


	/**
	 * Fetches one transaction by TSCROLLID and fills the detail panel. The progress dialog is
	 * shown here on the main thread, and the handler dismisses it whichever path the worker ends
	 * on, because each handled path sends one message.
	 */
	private void loadTransactionDetail(String scrollId)
	{
		
		errorMessage="";
		progressDialog.show();
	
		// Created on the calling thread, so handleMessage runs there and may update views. The
		// worker thread only sets fields and sends empty messages.
		final Handler handler=new Handler()
		{
			// handler method used for sending message to main thread handler
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				if(errorMessage.length()>0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				}
				else
				{
					// Each line joins a code with its name as "code - name", for example DRACNO
					// with DRACNM. The values come from the upper-cased response, so they show in
					// capitals.
					dracAccountText.setText(parseTagValueChecked(response, "DRACNO")+" - "+parseTagValueChecked(response, "DRACNM"));
					amountText.setText(parseTagValueChecked(response, "AMT")+" - "+parseTagValueChecked(response, "DRACNOCURR"));
					receiverAccountText.setText(parseTagValueChecked(response, "RECACNO")+" - "+parseTagValueChecked(response, "RECNAME"));
					bankText.setText(parseTagValueChecked(response, "BNKCD")+" - "+parseTagValueChecked(response, "CRBANKNAME"));
					branchText.setText(parseTagValueChecked(response, "BRNCH")+" - "+parseTagValueChecked(response, "CRBRANCHNAME"));
					particularsText.setText(parseTagValueChecked(response, "PARTICULARS"));
				}
			} 
		};
		new Thread()
	{
			public void run()
			{
				// The hash is taken over the XML before the checksum is appended, so the appended
				// value covers the request exactly as built.
				requestXml=buildTransactionDetailRequest(scrollId);
				checksum = sha512Hash(requestXml);
				requestXml=appendChecksum(requestXml, checksum);
				try
				{
					HttpClient httpClient = createHttpClient();
					HttpParams params = httpClient.getParams();
					// 120000 ms gives 120 seconds both to connect and to wait for data on the
					// socket.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					String urlString="https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetTransactionForEFTAck";
					Log.d("TAG", "URL IS : "+urlString+" Request Format : "+requestXml);
					HttpEntityEnclosingRequestBase httpPost = new HttpPost(urlString);
					List nameValuePairs = new ArrayList();
					// The whole XML travels as a single url-encoded form field named strRequest.
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
		            if (httpEntity != null)
		            {
		               // Upper-casing here means every later tag lookup and both error-page checks
		               // work on upper-case text.
		               response = EntityUtils.toString(httpEntity).toUpperCase();
		               // A body that begins like an HTML page is treated as a server error page
		               // rather than an XML reply. It ends the call with the request_error text.
		               if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
		               {
		         
		                        	 errorMessage=getResources().getString(R.string.request_error);
		                        	 handler.sendEmptyMessage(0);
		                        	 return  ;
		                        }
		            }
		       
				
				Log.d("TAG", "get eft response: "+response);
				String resultTag = parseTagValueChecked(response, "RESULTCODE");
				// Only RESULTCODE 0 counts as success. Any other value shows No Data Found.
				if(resultTag.equals("0"))
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					errorMessage="No Data Found";
					handler.sendEmptyMessage(0);
				}
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				// Every exception branch sets the same request_error text, so the user sees one
				// message whichever of these failures occurred.
				errorMessage=getResources().getString(R.string.request_error);
				handler.sendEmptyMessage(0);
			}
			 catch (UnsupportedEncodingException e) 
		        {
					errorMessage=getResources().getString(R.string.request_error);
					handler.sendEmptyMessage(0);
		            
					e.printStackTrace();
		            
		        }
		        catch (ClientProtocolException e)
		        {
					errorMessage=getResources().getString(R.string.request_error);
					handler.sendEmptyMessage(0);
		          
					e.printStackTrace();
		            
		        }
		        catch (IOException e)
		        {
					errorMessage=getResources().getString(R.string.request_error);
					handler.sendEmptyMessage(0);
		          
					e.printStackTrace();
		            
		        }
			}
	}.start();
	}
	
	/**
	 * Builds the list query from userAlphaCode, customerId and userType. userAlphaCode is repeated
	 * as USERIDLOG, USERALPHACODE and PRIMUSERID, and a new UUID makes UNIQUEREQNO differ on each
	 * call.
	 */
	private String buildTransactionListRequest()
	{
		String request = "<VSTLREQUEST><REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>202</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><CUSTID>"+customerId+"</CUSTID><PRIMUSERID>"+userAlphaCode+"</PRIMUSERID><USERTYPE>"+userType+"</USERTYPE>"+requestFooter+"</VSTLREQUEST>";
		return request;
	}
	/**
	 * Uses the same header fields as the list request, plus the TSCROLLID of the chosen row.
	 */
	private String buildTransactionDetailRequest(String scrollId) {
		String request = "<VSTLREQUEST><REQUESTTYPE>GETTRANFOREFTACK</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>202</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><CUSTID>"+customerId+"</CUSTID><USERTYPE>"+userType+"</USERTYPE><PRIMUSERID>"+userAlphaCode+"</PRIMUSERID><TSCROLLID>"+scrollId+"</TSCROLLID>"+requestFooter+"</VSTLREQUEST>";

		return request;
	}
	/**
	 * Fetches the pending list and replaces the contents of transactions. It runs at startup and
	 * again when the success dialog is dismissed after an approve or reject.
	 */
	private void loadTransactionList()
	{
		errorMessage="";
		progressDialog.show();
		
		final Handler handler = new Handler()
		{
			// handler method used for sending message to main thread handler
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();

				// On error the old rows are cleared so stale entries are not left on screen. Error
				// messages carry no obj, so the branch below is skipped and the list stays empty.
				if(errorMessage.length()>0)
				{
					transactions.clear();
					adapter.notifyDataSetChanged();
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				 }
				if(msg.obj!=null)
				{
					// The parsed rows arrive in msg.obj and are copied into transactions here, on
					// the main thread, before the adapter redraws.
					transactions.clear();
					transactions.addAll((ArrayList) msg.obj);
				}
				adapter.notifyDataSetChanged();
			}
		};
		new Thread()
	{
			public void run()
			{
				
				requestXml=buildTransactionListRequest();
				checksum = sha512Hash(requestXml);
				requestXml=appendChecksum(requestXml, checksum);
			        try
			        {
						HttpClient httpClient = createHttpClient();
						
						HttpParams params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(params, 120000);
						HttpConnectionParams.setSoTimeout(params, 120000);
						String urlString="https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetTransactionListForAck";
						Log.d("TAG", "URL IS : "+urlString+" Request Format : "+requestXml);
						HttpEntityEnclosingRequestBase httpPost = new HttpPost(urlString);
						List nameValuePairs = new ArrayList();
						nameValuePairs.add(new BasicNameValuePair(
								"strRequest", requestXml));
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
			            if (httpEntity != null)
			            {
			               response = EntityUtils.toString(httpEntity).toUpperCase();
			               if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			               {
			                    errorMessage=getResources().getString(R.string.request_error);
			                    handler.sendEmptyMessage(0);
			                    return;
			                }
			            }
			            Log.d("TAG", "get eft response: "+response);
			            // Rows are collected in a separate list so that transactions is changed
			            // only inside the handler.
			            final ArrayList loaded=new ArrayList();
						String resultTag = parseTagValueChecked(response, "RESULTCODE");
						if(resultTag.equals("0"))
						{
							// A COUNT that is not a number throws NumberFormatException, which the
							// catch-all below turns into request_error. A COUNT of 0 stops with No
							// Data Found.
							int count=Integer.parseInt(parseTagValueChecked(response,"COUNT"));
							if (count==0)
							{
								errorMessage="No Data Found";
								handler.sendEmptyMessage(0);
								return;
							}
							// Tags are numbered from 1 while i counts from 0. For a COUNT of 2 the
							// loop reads TSCROLLID1 and then TSCROLLID2, and the same holds for
							// every other field.
							int m=1;

							for(int i=0;i<count;i++)
							{ 

									final HashMap<String, String> map = new HashMap<String, String>();
									map.put("TSCROLLID", parseTagValueChecked(response,"TSCROLLID"+m));
									map.put("FROMAC", parseTagValueChecked(response,"FROMAC"+m));
									map.put("TOACNO", parseTagValueChecked(response,"TOACNO"+m));
									map.put("AMOUNT", parseTagValueChecked(response,"AMOUNT"+m));
									map.put("PARTICULARS",parseTagValueChecked(response, "PARTICULARS"+m));
									map.put("ISPINGENERATED", parseTagValueChecked(response, "ISPINGENERATED" + m));
									map.put("TRNDATE", parseTagValueChecked(response, "TRNDATE" + m));
									map.put("USERID", parseTagValueChecked(response, "USERID" + m));
									map.put("FROMACNAME", parseTagValueChecked(response, "FROMACNAME" + m));
									map.put("TOACNAME", parseTagValueChecked(response, "TOACNAME" + m));
									map.put("TRNTYPE", parseTagValueChecked(response, "TRNTYPE" + m));
									m++;
									loaded.add(map);
								}
							// obtainMessage(0, loaded) attaches the rows as obj. The error paths
							// use sendEmptyMessage, whose obj is null.
							handler.sendMessage(handler.obtainMessage(0, loaded));
						}
						else
						{
							errorMessage="No Data Found";
							handler.sendEmptyMessage(0);
						}
			        }
			        catch(Exception e)
			        {
			        	// Any exception in this request, parsing included, ends with request_error
			        	// and an emptied list.
			        	e.printStackTrace();
			        	errorMessage=getResources().getString(R.string.request_error);
			        	handler.sendEmptyMessage(0);
			        }
			}
	}.start();
	}
	
	/**
	 * Sends the approve or reject acknowledgement for the row in scrollId, with action as
	 * NEWSTATUS. The approve button passes "15" and the reject button "16". The handler picks its
	 * success text from the same value and shows nothing for any other action.
	 */
	private void sendAck(String action)
	{
		errorMessage="";
		progressDialog.show();

		final Handler handler = new Handler()
		{
			// handler method used for sending message to main thread handler
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				if(errorMessage.length()>0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				 }
				else
				{
					if(action.equalsIgnoreCase("15"))
					{
						successDialog.setMessage("Transaction Passing successfully Approved");
						successDialog.show();
					}
					else if(action.equalsIgnoreCase("16"))
					{
						successDialog.setMessage("Transaction Rejected successfully");
						successDialog.show();
					}
				}
			}
		};
		new Thread()
	{
			public void run()
			{
				// buildAckRequest reads pinField and scrollId at this point, after the user has
				// confirmed.
				requestXml=buildAckRequest(action);
				checksum = sha512Hash(requestXml);
				requestXml=appendChecksum(requestXml, checksum);
			        try
			        {
						HttpClient httpClient = createHttpClient();
						HttpParams params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(params, 120000);
						HttpConnectionParams.setSoTimeout(params, 120000);
						String urlString="https://apps.bank.example/MobileWS/CoreAccounts.asmx/ApprovedTrnACK";
						// the request carries the transaction PIN, so it is not logged
						Log.d("TAG", "URL IS : "+urlString);
						HttpEntityEnclosingRequestBase httpPost = new HttpPost(urlString);
						List nameValuePairs = new ArrayList();
						nameValuePairs.add(new BasicNameValuePair(
								"strRequest", requestXml));
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
			            if (httpEntity != null)
			            {
			               response = EntityUtils.toString(httpEntity).toUpperCase();
			               if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			               {
			                     errorMessage=getResources().getString(R.string.request_error);
			                     handler.sendEmptyMessage(0);
			                     return;
			                }
			            }
						String resultTag = parseTagValueChecked(response, "RESULTCODE");
						// A non-zero RESULTCODE reaches the user as No Data Found, the same text
						// the two lookups use.
						if(resultTag.equals("0"))
						{
							handler.sendEmptyMessage(0);
						}
						else
						{
							errorMessage="No Data Found";
							handler.sendEmptyMessage(0);
						}
			        }
			     catch(NullPointerException e)
					{
						e.printStackTrace();
						errorMessage=getResources().getString(R.string.request_error);
						handler.sendEmptyMessage(0);
					}
					 catch (UnsupportedEncodingException e) 
				        {
							errorMessage=getResources().getString(R.string.request_error);
							handler.sendEmptyMessage(0);
				            
							e.printStackTrace();
				            
				        }
				        catch (ClientProtocolException e)
				        {
							errorMessage=getResources().getString(R.string.request_error);
							handler.sendEmptyMessage(0);
				          
							e.printStackTrace();
				            
				        }
				        catch (IOException e)
				        {
							errorMessage=getResources().getString(R.string.request_error);
							handler.sendEmptyMessage(0);
				          
							e.printStackTrace();
				            
				        }
				}
		}.start();
	}

	/**
	 * Android requires window features such as no-title to be requested before setContentView,
	 * which fixes the order of the first calls.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.features_layout);
		listView=(ListView) findViewById(R.id.listView8);
		detailLayout=(LinearLayout) findViewById(R.id.transprocess);
		pinField=(EditText) findViewById(R.id.editText12);
		dracAccountText=(TextView) findViewById(R.id.tvDebitAccount);
		transactionTypeText=(TextView) findViewById(R.id.tvTransactionType);
		amountText=(TextView) findViewById(R.id.tvAmount);
		receiverAccountText=(TextView) findViewById(R.id.tvReceiverAccount);
		branchText=(TextView) findViewById(R.id.tvBranch);
		bankText=(TextView) findViewById(R.id.tvBank);
		particularsText=(TextView) findViewById(R.id.tvNarration);
		approveButton=(Button) findViewById(R.id.btnApprove);
		rejectButton=(Button) findViewById(R.id.btnReject);
		// One progress dialog serves all three network calls. It cannot be cancelled, so the user
		// waits until a handler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading_message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		errorDialog=new AlertDialog.Builder(this);
		errorDialog.setTitle(R.string.dialog_title);
		errorDialog.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		successDialog=new AlertDialog.Builder(this);
		successDialog.setTitle(R.string.dialog_title);
		successDialog.setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener() {
			// Dismissing the success dialog switches from the detail panel back to the list and
			// reloads it from the server.
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				detailLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				loadTransactionList();
			}
		});
		// One builder is reused by both buttons. Each click sets the message and listeners again,
		// so YES always runs the action of the button that opened the dialog.
		confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(R.string.dialog_title);
		// The right-hand image opens showExitDialog, while tapping the logo below just finishes
		// this screen.
		ImageView logoutImageView = (ImageView) findViewById(R.id.ivRight);
		logoutImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showExitDialog(EFTPassing.this);

			}
		});
		ImageView logoImageView = (ImageView) findViewById(R.id.ivLogo);
		logoImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		adapter = new TransferAdapter(this,transactions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,long id)
			{
			
				detailLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// TRNTYPE is shown straight from the row map, while the other detail fields come
				// from the server through loadTransactionDetail. scrollId is kept for the later
				// acknowledgement.
				selectedTransaction=(HashMap) transactions.get(position);
				transactionTypeText.setText((CharSequence) selectedTransaction.get("TRNTYPE"));
				scrollId=(String) selectedTransaction.get("TSCROLLID");
				loadTransactionDetail((String) selectedTransaction.get("TSCROLLID"));
			}
		});
		approveButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 // An empty PIN stops here with pin_required, before any confirmation or request
				 // is made.
				 if(TextUtils.isEmpty(pinField.getText().toString()))
				 {
					 errorDialog.setMessage(getResources().getString(R.string.pin_required));

					 errorDialog.show();
					 return;
				 }
				confirmDialog.setMessage("Do You Want To Pass Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
							sendAck("15");
					}

				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
							dialog.dismiss();
					}

				});
				confirmDialog.show();
			}
		});
		rejectButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Uses the same PIN check and confirmation as approve, but sends status "16".
				if(TextUtils.isEmpty(pinField.getText().toString()))
				{
					errorDialog.setMessage(getResources().getString(R.string.pin_required));
					errorDialog.show();
					return;
				}
				confirmDialog.setMessage("Do You Want To Reject Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						sendAck("16");
					}

				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}

				});
				confirmDialog.show();
			}
		});
		// The first load runs only after the adapter is set, because the list handler calls
		// adapter.notifyDataSetChanged.
		loadTransactionList();
	}
	/**
	 * Maps the action-bar home item to back navigation. It returns true for every item, so every
	 * item is reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}
}
