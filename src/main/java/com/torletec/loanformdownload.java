/*
 * Lets the user pick an account type, downloads that type's loan form as a PDF and opens it in an
 * external viewer. onCreate resets the three static lists, starts loadAccountTypes on a worker
 * thread to fill them from the server, and binds the spinner to accountTypeNames through
 * accountTypeAdapter. The submit button sends a second signed request for the selected type on
 * another worker thread. Both threads pass results back through the shared fields errorMessage and
 * pdfBase64 and a main-thread Handler, which writes the decoded PDF to disk and launches a viewer.
 * onResult opens a PDF when a callback reports code 0.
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
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResultCallback;
import resources.StringIds;
import resources.ViewIds;




public class loanformdownload extends BankActivity implements ResultCallback 
	{
	    /**
	     * Raw server reply from the latest request; the account-type loader stores it upper-cased,
	     * the form request stores it as received.
	     */
	    String responseXml = null;
		String errorMessage= null;
		/**
		 * Base64 text of the PDF taken from the DOCIMG tag; the worker thread writes it before
		 * messaging the handler, and the main-thread handler reads it.
		 */
		String pdfBase64 = null;
		
	    ProgressDialog progressDialog;
		
		/**
		 * Set to 1 by the account-type loader once a reply has been examined, whether it was an
		 * error page or a parsed response; the exception path leaves it unchanged.
		 */
		Integer loadStatus = 0;
		
		private String requestXml="";
		private String requestSignature="";
		
		ArrayAdapter accountTypeAdapter;
		
		/**
		 * Three parallel lists indexed by spinner position: entry i in each holds the code,
		 * display name and currency of the same account type, and index 0 is the placeholder ("0",
		 * the select-option text, ""). They are static, so every instance of this screen shares
		 * them and clears them.
		 */
		public static ArrayList accountTypeCodes = new ArrayList();
		public static ArrayList accountTypeNames = new ArrayList();
		public static ArrayList currencyCodes = new ArrayList();
		
		/**
		 * Fetches the account types on a background thread, refills the three lists, then signals
		 * the main thread to refresh the spinner. It must be called on the main thread, because
		 * the Handler created here binds to the calling thread's looper, and the dismiss and
		 * adapter refresh have to run there.
		 */
		private void loadAccountTypes() {
		
			// Messages to this handler are only processed after onCreate returns, so
			// accountTypeAdapter has been assigned by then even though loadAccountTypes is called
			// before it.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					accountTypeAdapter.notifyDataSetChanged();
				}
			};
			
			progressDialog.show();
			
			new Thread() {
				    public void run() {
						try 
						{
							// The request id is a fresh random UUID on each call; userAlphaCode
							// and requestFooter come from BankActivity.
							requestXml="<VSTLREQUEST><REQUESTTYPE>ACTYPELISTFORDOWNLOAD</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>55</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><BASETYPE>5</BASETYPE>"+requestFooter+"</VSTLREQUEST>";
							
							// The hash is taken over the XML before appendChecksum changes it, so
							// these two steps must stay in this order.
							requestSignature=sha512Hash(requestXml);
						
							requestXml=appendChecksum(requestXml,requestSignature);
							
							HttpClient httpClient = createHttpClient();
							HttpParams httpParams = httpClient.getParams();
							// The connect and read timeouts are both 120000 ms, two minutes each.
							HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
							HttpConnectionParams.setSoTimeout(httpParams, 120000);
							HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetAccountTypeListForForm");
	
							List nameValuePairs = new ArrayList();
							// The whole signed XML travels as one form field named strRequest,
							// URL-encoded as UTF-8.
							nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
							httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
							
							if (httpEntity != null) {
								// The reply is upper-cased here, so every tag name searched for
								// below must be given in upper case.
								responseXml = (EntityUtils.toString(httpEntity)).toUpperCase();
								
								// An HTML error page instead of XML ends the load, leaving only
								// the placeholder entries in the lists.
								if (	(responseXml.toUpperCase()).startsWith("<!DOCTYPE".toUpperCase()) ||
										(responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR".toUpperCase())) 
								{
									loadStatus = 1;
									handler.sendEmptyMessage(0);
									return;
								}
							}
							
							// The marker must appear past position 0, so a reply that starts
							// directly with it does not count.
							if (responseXml.indexOf("VSTLRESPONSE")>0) 
							{
								// The lists are cleared and re-seeded with the placeholder before
								// appending, so a repeated load does not duplicate entries.
								accountTypeCodes.clear();accountTypeCodes.add(0,"0");
								accountTypeNames.clear();accountTypeNames.add(0,getResources().getString(StringIds.selectOption)); 
								currencyCodes.clear();currencyCodes.add(0,"");
								
								if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
									// Entries are numbered from 1. With COUNT 2 the reply holds
									// CODE1, ACCOUNTNAME1, CURRENCYCODE1, CODE2, ACCOUNTNAME2 and
									// CURRENCYCODE2, which gives lists of size 3 with the
									// placeholder at index 0. A non-numeric COUNT throws
									// NumberFormatException into the catch block.
									int count = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
									for (int i=1; i<=count; i++) {
										accountTypeCodes.add(i,parseTagValueChecked(responseXml,"CODE"+i));
										accountTypeNames.add(i,parseTagValueChecked(responseXml,"ACCOUNTNAME"+i));
										currencyCodes.add(i,parseTagValueChecked(responseXml,"CURRENCYCODE"+i));		
									}
									handler.sendEmptyMessage(0);
								} else {
									// A non-zero RESULTCODE leaves only the placeholders in the
									// lists and records the server's description.
									errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
									handler.sendEmptyMessage(0);
								}
								loadStatus = 1;
							}
							else 
							{
								loadStatus = 1;
								handler.sendEmptyMessage(0);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							// Any failure, network or parsing, records a generic message and still
							// dismisses the dialog through the handler.
							errorMessage = getResources().getString(StringIds.requestFailed); 
							handler.sendEmptyMessage(0);
						}
				}
			}.start();
		};
	
		@Override
		public void onResult(Integer resultCode, String str) {
			if (resultCode==0) {
				openPdf(str);
			}
		};
		
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					             WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			this.setContentView(LayoutInflater.from(this).inflate(LayoutIds.loanFormDownload, null));
			 
			TextView titleView  = (TextView)findViewById(ViewIds.titleText);
			TableLayout tableView = (TableLayout)findViewById(ViewIds.contentTable);
			toggleTableVisibility(titleView, tableView);
			
			// The fields start as empty strings rather than null, so the length check in the
			// submit handler works before any request has run.
			errorMessage = ""; pdfBase64 = "";
			
			// One non-cancelable indeterminate dialog is shared by the loader and the submit
			// request; each handler dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(StringIds.pleaseWait));
			progressDialog.setTitle(StringIds.dialogTitle);
			progressDialog.setIndeterminate(true);
			progressDialog.setIcon(DrawableIds.appIcon);
			progressDialog.setCancelable(false);
			
			// The placeholder is seeded before the load starts, so the spinner shows the
			// select-option entry even if the load fails.
			accountTypeCodes.clear();accountTypeCodes.add(0,"0");
			accountTypeNames.clear();accountTypeNames.add(0,getResources().getString(StringIds.selectOption)); 
			currencyCodes.clear();currencyCodes.add(0,"");
			loadAccountTypes();
			
			final Spinner  mySpinner = (Spinner)findViewById(ViewIds.accountTypeSpinner);
			// The adapter wraps accountTypeNames itself, so entries added by the loader appear
			// once notifyDataSetChanged runs.
			accountTypeAdapter = new ArrayAdapter(
			this,android.R.layout.simple_spinner_item,accountTypeNames);
			accountTypeAdapter.setDropDownViewResource(
			 android.R.layout.simple_spinner_dropdown_item);
			mySpinner.setAdapter(accountTypeAdapter);
			mySpinner.setClickable(true);
			mySpinner.requestFocus(0);

			ImageView backButton = (ImageView)findViewById(ViewIds.exitButton);
			backButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showExitDialog(loanformdownload.this);
				};
			});

			//Back Button
			ImageView backButton2 = (ImageView)findViewById(ViewIds.backButton);
			backButton2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					loanformdownload.this.finish();
				};
			});
			
			// One builder is reused for every alert; setMessage replaces the previous text before
			// each show.
			final AlertDialog.Builder alertbox;
			alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(StringIds.dialogTitle);
			alertbox.setNeutralButton(StringIds.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});		

			Button showStatementButton = (Button)findViewById(ViewIds.submitButton);
			showStatementButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
	
					// The network is checked before the selection, and both checks run before any
					// request is built.
					if (!isNetworkAvailable(loanformdownload.this)) {
						alertbox.setMessage(StringIds.noNetwork);
						alertbox.show();
						return;
					}

					// The placeholder is recognized by its display text, compared ignoring case,
					// not by its position.
					if ((mySpinner.getSelectedItem().toString()).equalsIgnoreCase(getResources().getString(StringIds.selectOption))) {
						alertbox.setMessage(StringIds.selectAccountType);
						alertbox.show();
						mySpinner.requestFocus(0);
						return;
					}

					// It is created on the main thread inside the click, so the file writing and
					// viewer launch run there. Any non-empty errorMessage, whatever its source,
					// leads to the same fixed alert text.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							progressDialog.dismiss();
							if (errorMessage.length()>0) {
								alertbox.setMessage("No Data Found");
								alertbox.show();
							} else {
									TextView myTitle  = (TextView)findViewById(ViewIds.titleText);
			                  	    myTitle.setText("");
									
									String sdcardPath = "";
									// External storage is used when isSdCardMounted reports it;
									// otherwise the app's cache directory is used.
									if(isSdCardMounted()){
										sdcardPath = Environment.getExternalStorageDirectory().toString();
									} else {
										sdcardPath =  getCacheDir().toString();
									}
									System.out.println("PDF File Len: " + pdfBase64.length());
									String pdfFolderPath = sdcardPath+"/vBankFld/";
									File pdfFolder = new File(sdcardPath, "vBankFld");
									// The folder is created only when it is missing; mkdir makes
									// just this one level under sdcardPath.
									if (!pdfFolder.exists() && !pdfFolder.isDirectory()) {
										pdfFolder.mkdir();
									}
									
									String pdfFilePath = pdfFolderPath + "LoanForm.pdf"; 
									File pdfFile = new File(pdfFilePath);
				
									// The whole document is decoded into memory before the file is
									// opened.
									byte[]  decodedString = Base64.decode(pdfBase64,Base64.DEFAULT);
									try {
										// Append is false, so each download overwrites the
										// previous LoanForm.pdf.
										OutputStream pdfFileOutputStream = new FileOutputStream(pdfFile, false);
										pdfFileOutputStream.write(decodedString);
										pdfFileOutputStream.flush();
										pdfFileOutputStream.close();
	
										Toast.makeText(loanformdownload.this,getResources().getString(StringIds.fileDownloaded),Toast.LENGTH_SHORT).show();
	
										Intent intent = new Intent(Intent.ACTION_VIEW);
										Uri uri = Uri.fromFile(pdfFile);
										intent.setDataAndType(uri,"application/pdf");
										// NO_HISTORY keeps the viewer out of the back stack once
										// the user leaves it.
										intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	
										try {
											startActivity(intent);
										} catch(ActivityNotFoundException e) {
											// Shown when no installed app handles application/pdf;
											// it uses the application context from
											// ControlApplication.
											Toast.makeText(ControlApplication.appContext,ControlApplication.appContext.getResources().getString(StringIds.noPdfViewer),Toast.LENGTH_SHORT).show();
										}
	
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
	
								}
						}
					};
					
					class myThread extends Thread {
						public void run() {
							try {
								// Clears the shared results first, so a PDF or error left over
								// from an earlier tap is not reused.
								errorMessage = "";pdfBase64 = "";responseXml = "";
								
	    						// The spinner position indexes both parallel lists, so SUBTYPE and
	    						// CURRENCY belong to the same account type as the name shown.
	    						requestXml="<VSTLREQUEST><REQUESTTYPE>ACTYPEFORM</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>55</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><TYPE>2</TYPE><BASETYPE>5</BASETYPE><SUBTYPE>"+(String)accountTypeCodes.get(mySpinner.getSelectedItemPosition())+"</SUBTYPE><CURRENCY>"+(String)currencyCodes.get(mySpinner.getSelectedItemPosition())+"</CURRENCY>"+requestFooter+"</VSTLREQUEST>";
	    						
	    						requestSignature=sha512Hash(requestXml);
	    					
	    						requestXml=appendChecksum(requestXml,requestSignature);
								
								HttpClient httpClient = createHttpClient();
								HttpParams httpParams = httpClient.getParams();
								HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
								HttpConnectionParams.setSoTimeout(httpParams, 120000);
								HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetAccountTypeForm");
	    						
								List nameValuePairs = new ArrayList();
								nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
								httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
								
								HttpEntity httpResponseEntity = httpClient.execute(httpRequest).getEntity();
								
								if (httpResponseEntity != null) {
									// Unlike the loader, this reply is not upper-cased, so the
									// prefix checks below upper-case it themselves.
									responseXml = EntityUtils.toString(httpResponseEntity);
									
									if (	(responseXml.toUpperCase()).startsWith("<!DOCTYPE".toUpperCase()) ||
											(responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR".toUpperCase())) 
									{
										// A DOCTYPE page and an HTML error page are reported with
										// different messages.
										if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE".toUpperCase())) {
											errorMessage = getResources().getString(StringIds.serverPageError); 
										} else {
										errorMessage = getResources().getString(StringIds.serverError); 
										}
											handler.sendEmptyMessage(0);
										return;
									}
								}
								
								if (responseXml.indexOf("VSTLRESPONSE")>0) 
								{
									// On success DOCIMG holds the Base64 PDF, and errorMessage is
									// cleared so the handler takes the download branch.
									if ( parseTagValue(responseXml,"RESULTCODE").equals("0")) {
										errorMessage = "";
										pdfBase64 = parseTagValue(responseXml,"DOCIMG");
										handler.sendEmptyMessage(0);
									}
									else 
									{
										errorMessage = parseTagValue(responseXml,"RESULTDESC");
										handler.sendEmptyMessage(0);
									}
								}
								else 
								{
									// A reply without the marker past position 0 is treated as
									// invalid.
									errorMessage = getResources().getString(StringIds.invalidResponse); 
									handler.sendEmptyMessage(0);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								errorMessage = getResources().getString(StringIds.requestFailed); 
								handler.sendEmptyMessage(0);
							} 
						}
					}
						
					// Each tap starts a new worker thread.
					Thread thread = new myThread();
					thread.start();
	
				};
			});
		};

	}
