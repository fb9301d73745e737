/*
 * Downloads one loan interest rate document as a PDF when the user taps submit, then opens it in
 * an external viewer. The tap shows a progress dialog and starts a worker thread that sends a
 * signed XML request and stores either the Base64 document or an error text in shared fields. A
 * Handler on the main thread then dismisses the dialog and either shows an alert or decodes the
 * PDF to LoanIntList.pdf and launches a viewer. The lifecycle overrides only call through to
 * BankActivity.
 */
package com.torletec;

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
import android.widget.Button;
import android.widget.ImageView;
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

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;




public class loaninterestratelist extends BankActivity 
	{
		/**
		 * Request text and its hash for the latest tap; each worker thread overwrites them.
		 */
		String requestXml = "";
		String requestSignature = "";
		
		String responseXml = null;
		String errorMessage = null;
		/**
		 * Set by the worker thread before it messages the handler, and read by the handler on the
		 * main thread.
		 */
		String pdfBase64 = null;

	    ProgressDialog progressDialog;

		Integer statusCode = 0;

		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					             WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			this.setContentView(LayoutInflater.from(this).inflate(LayoutIds.loanInterestRateList, null));
			 
			System.out.println("Load : ----");
			 
			TextView titleView  = (TextView)findViewById(ViewIds.titleText);
			TableLayout tableView = (TableLayout)findViewById(ViewIds.contentTable);
			toggleTableVisibility(titleView, tableView);
			
			// Empty strings rather than null, so the handler's length check works on any message.
			errorMessage = ""; pdfBase64 = "";
			
			ImageView backButton = (ImageView)findViewById(ViewIds.exitButton);
			backButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showExitDialog(loaninterestratelist.this);
				};
			});

			//Back Button
			ImageView backButton2 = (ImageView)findViewById(ViewIds.backButton);
			backButton2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					loaninterestratelist.this.finish();
				};
			});
			
			// Non-cancelable, so the user cannot close it while the request runs; the handler
			// dismisses it on every outcome.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(StringIds.pleaseWait));
			progressDialog.setTitle(StringIds.dialogTitle);
			progressDialog.setIndeterminate(true);
			progressDialog.setIcon(DrawableIds.appIcon);
			progressDialog.setCancelable(false);

			// One builder serves every alert; setMessage replaces the text before each show.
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
	
					// Without a network, no progress dialog is shown and no thread starts.
					if (!isNetworkAvailable(loaninterestratelist.this)) {
						alertbox.setMessage(StringIds.noNetwork);
						alertbox.show();
						return;
					}

					// Shown before the thread starts, so the handler's dismiss always has a
					// visible dialog to close.
					progressDialog.show();
					
					// Any non-empty errorMessage, whatever its source, gives the same fixed alert
					// text.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							progressDialog.dismiss();
							if (errorMessage.length()>0) {
								alertbox.setMessage("No Data Found");
								alertbox.show();
							} else {

								TextView titleView  = (TextView)findViewById(ViewIds.titleText);
								TableLayout tableView = (TableLayout)findViewById(ViewIds.contentTable);
								titleView.setText("");
								// Applies toggleTableVisibility again after clearing the title, as
								// onCreate does at start.
								toggleTableVisibility(titleView, tableView);

								String sdcardPath = "";
								// External storage is used when isSdCardMounted says so; otherwise
								// the app cache directory is used.
								if(isSdCardMounted()){
									sdcardPath = Environment.getExternalStorageDirectory().toString();
								} else {
									sdcardPath =  getCacheDir().toString();
								}
								System.out.println("PDF File Len: " + pdfBase64.length());
								String pdfFolderPath = sdcardPath+"/vBankFld/"; 
								File pdfFolder = new File(sdcardPath, "vBankFld");
								// The folder is made only when it is missing; mkdir creates just
								// this one level under sdcardPath.
								if (!pdfFolder.exists() && !pdfFolder.isDirectory()) {
									pdfFolder.mkdir();
								}
								
								String pdfFilePath = pdfFolderPath + "LoanIntList.pdf"; 
								File pdfFile = new File(pdfFilePath);

								byte[]  decodedString = Base64.decode(pdfBase64,Base64.DEFAULT);
								try {
									// Append is false, so each download replaces LoanIntList.pdf.
									OutputStream pdfFileOutputStream = new FileOutputStream(pdfFile, false);
									pdfFileOutputStream.write(decodedString);
									pdfFileOutputStream.flush();
									pdfFileOutputStream.close();

									Toast.makeText(loaninterestratelist.this,getResources().getString(StringIds.fileDownloaded),Toast.LENGTH_SHORT).show();

									Intent intent = new Intent(Intent.ACTION_VIEW);
									Uri uri = Uri.fromFile(pdfFile);
									intent.setDataAndType(uri,"application/pdf");
									// NO_HISTORY keeps the viewer out of the back stack.
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

									try {
										startActivity(intent);
									} catch(ActivityNotFoundException e) {
										// Shown when no installed app handles application/pdf.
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
								// Clears results left from an earlier tap before the new request.
								errorMessage = "";pdfBase64 = "";
								
	    						// No selection is involved: SUBTYPE and CURRENCY are fixed at 0,
	    						// and only the UUID changes between taps.
	    						requestXml="<VSTLREQUEST><REQUESTTYPE>GETDOCUMENTFORDOWNLOAD</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>56</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><TYPE>2</TYPE><SUBTYPE>0</SUBTYPE><CURRENCY>0</CURRENCY>"+requestFooter+"</VSTLREQUEST>";
	    						
	    						// The hash is taken first and appendChecksum runs after it, so the
	    						// signature covers the XML as built.
	    						requestSignature = sha512Hash(requestXml);
	    					
	    						requestXml = appendChecksum(requestXml,requestSignature);

								HttpClient httpClient = createHttpClient();
								HttpParams httpParams = httpClient.getParams();
								// The connect and read timeouts are both 120000 ms.
								HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
								HttpConnectionParams.setSoTimeout(httpParams, 120000);
								HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetDocumentForDownload");
	    						
								List nameValuePairs = new ArrayList();
								nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
								httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
								
								HttpEntity httpResponseEntity = httpClient.execute(httpRequest).getEntity();
								
								if (httpResponseEntity != null) {
									responseXml = EntityUtils.toString(httpResponseEntity);
									
									// The prefix checks upper-case the reply themselves, because
									// it is stored as received.
									if (	(responseXml.toUpperCase()).startsWith("<!DOCTYPE".toUpperCase()) ||
											(responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR".toUpperCase())) 
									{
										if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE".toUpperCase())) {
											errorMessage = getResources().getString(StringIds.serverPageError); 
										} else {
											errorMessage = getResources().getString(StringIds.serverError); 
										}
											handler.sendEmptyMessage(0);
										return;
									}
								}
								
								// The marker must occur past position 0 for the reply to count as
								// a valid response.
								if (responseXml.indexOf("VSTLRESPONSE")>0) 
								{
									if ( parseTagValue(responseXml,"RESULTCODE").equals("0")) {
										errorMessage = "";
										// DOCIMG carries the Base64 PDF; clearing errorMessage
										// sends the handler to the save branch.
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
									errorMessage = getResources().getString(StringIds.invalidResponse); 
									handler.sendEmptyMessage(0);
								}
							}
							catch (Exception e) {
								// Any exception ends with a generic message and still dismisses
								// the dialog through the handler.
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
	    
	    @Override
		protected void onDestroy() {
			super.onDestroy();
		}	
	    
		@Override
		public void onPause() {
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
		public void onStop() {
			super.onStop();
		}	
	}
