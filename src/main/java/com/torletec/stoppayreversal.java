/*
 * Lists a customer's stop-payment entries and lets the user reverse one cheque at a time. On
 * creation it checks connectivity. A background thread then posts a checksummed XML list request,
 * checks the reply and signals a main-thread Handler, which either shows a failure status or
 * builds a table with one block of rows per cheque page. Each block ends in a clickable link whose
 * tag carries the account, cheque number and cheque alpha. Clicking it runs
 * submitStopPaymentReversal, which sends a one-cheque reversal the same way and replaces the table
 * with a status message. Worker threads and handlers share the request, checksum, response and
 * message fields, and each thread sets message before it signals its handler.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;




import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringIds;





/**
 * Relies on BankActivity for the network check, hashing, tag parsing, the HTTP client and the
 * user, customer and footer values placed in requests.
 */
public class stoppayreversal extends BankActivity{

	/**
	 * Outgoing XML, reassigned by each worker thread; after appendChecksum it holds the exact text
	 * that is posted.
	 */
	private String request="";
	private String checksum="";
	/**
	 * Raw reply, upper-cased on receipt, so every tag name looked up in it is written in capitals.
	 * The worker thread writes it and the list Handler reads it after the signal.
	 */
	String response = null;
	/**
	 * To the list Handler an empty string means success and any other text means failure; the
	 * reversal Handler shows it as it is.
	 */
	String message = null;
	/**
	 * Created only when onCreate finds a network. submitStopPaymentReversal reuses it and is
	 * reached only from links built after a successful list load.
	 */
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// getParent() is the context here and for the dialogs below, so this activity is expected
		// to be embedded in a parent activity.
		LayoutInflater inflater=LayoutInflater.from(getParent());
		
	    View v = inflater.inflate(LayoutIds.stopPayReversal, null);
	    this.setContentView(v);
	    
	    message = "";
	    
	    ImageView imageViewAbout = (ImageView)findViewById(ViewIds.exitButton);
		imageViewAbout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showExitDialog(stoppayreversal.this);
			}});
		    
		ImageView backView = (ImageView)findViewById(ViewIds.backButton);
		backView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				stoppayreversal.this.finish();
			}});    

		// Final so that the Handler below can write the outcome into it.
		final TextView statusText = (TextView) findViewById(ViewIds.statusText);
		
		//Check if Internet Connection exists
		if(isNetworkAvailable(getParent()) == false){
			// With no network, no dialog is shown and no thread is started; the status text keeps
			// the no-network message.
			message = getResources().getString(StringIds.noNetwork);
			statusText.setText(message); 
			return;
		}
		
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(StringIds.loadingMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.launcherIcon);
		// Not cancelable, so the dialog stays up until a Handler dismisses it; each exit path of
		// both worker threads ends in sendEmptyMessage, catch blocks included.
		progressDialog.setCancelable(false);
		  			
	    AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	    builder.setTitle(StringIds.dialogTitle);
	    builder.setNeutralButton(StringIds.dismissButton, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    	}
	    });
	    
	  		
		progressDialog.show();
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views; the worker thread signals it only after setting message and response.
		final Handler messageHandler = new Handler() {
			    public void handleMessage(Message msg) {
			        
			        progressDialog.dismiss();	
			        
			        
			        // Any non-empty message, whether a transport error or a RESULTDESC, shows the
			        // generic load-failed text rather than the message itself.
			        if(message.length()>0){
						statusText.setText(StringIds.loadFailed); 
					}else{
						//display the stop payment entries
						TableRow.LayoutParams nameDescTVParam = new TableRow.LayoutParams() ;
						// All value views share this one params object; weight 1 with MATCH_PARENT
						// lets the value column take the width the label leaves.
						nameDescTVParam.weight = 1;
						nameDescTVParam.width = TableRow.LayoutParams.MATCH_PARENT ;
						
						TableLayout tl = (TableLayout) findViewById(ViewIds.resultTable);
						// COUNT gives the number of entries, and entry i's fields are read from
						// tags suffixed with i, such as PAGES2 and ACNO2 for the second entry.
						int count = Integer.parseInt(parseTagValueChecked(response, "COUNT".toUpperCase()));
				        	for (int i=1; i<=count; i++) {
				        		String cPages = "PAGES" + i;
				        		String aPages = "ACNO" + i;
				        		int pages = Integer.parseInt(parseTagValueChecked(response, cPages));
				        		parseTagValueChecked(response, aPages);
				        		
				        		// Each page of an entry adds six rows: account, cheque, stop date,
				        		// favouring, reverse link and a blank spacer, in alternating
				        		// background shades.
				        		for(int page = 1; page <= pages; page++){
					        		TableRow siTR = new TableRow(stoppayreversal.this);
					        		// Ids come from the entry index, not the page; for i = 2 this
					        		// row gets 200 and its two views get 201 and 202.
					        		siTR.setId(i*100);
					        		siTR.setPadding(3, 3, 3, 3);
					        		siTR.setBackgroundColor(Color.parseColor("#ccecff"));
					        		
					        		TextView proName = new TextView(stoppayreversal.this);
						        	proName.setId(i*100 + 1);
					        		proName.setText(StringIds.accountLabel);
									proName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proName.setTextColor(Color.parseColor("#065480")); 
									proName.setPadding(0, 0, 5, 0);
						        	siTR.addView(proName);
				
						        	TextView proNameValue = new TextView(stoppayreversal.this);
						        	proNameValue.setId(i*100 + 2);
						        	proNameValue.setText(parseTagValueChecked(response, aPages));
						        	proNameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proNameValue.setTextColor(Color.parseColor("#242424"));
						        	proNameValue.setLayoutParams(nameDescTVParam);
						        	siTR.addView(proNameValue);
						        	
						        	// add the row to the table 
						        	tl.addView(siTR, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					        		
					        		TableRow siTRReason1 = new TableRow(stoppayreversal.this);
					        		siTRReason1.setId(i*10000);
					        		siTRReason1.setPadding(3, 3, 3, 3);
					        		siTRReason1.setBackgroundColor(Color.parseColor("#ccecff"));
					        		
					        		TextView proReasonCodeLabel = new TextView(stoppayreversal.this);
						        	proReasonCodeLabel.setId(i*10000 + 1);
					        		proReasonCodeLabel.setText(StringIds.chequeLabel);
									proReasonCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeLabel.setTextColor(Color.parseColor("#065480")); 
									proReasonCodeLabel.setPadding(0, 0, 5, 0);
						        	siTRReason1.addView(proReasonCodeLabel);
				
						        	TextView proReasonCodeValue = new TextView(stoppayreversal.this);
						        	proReasonCodeValue.setId(i*10000 + 2);
						        	// each page of a stop payment is one consecutive cheque number
						        	long chequeNumber = (long) Integer.parseInt(parseTagValueChecked(response, "CHEQUENUMBER" + i)) + page-1; 
						        	// For CHEQUENUMBER1 = 1005 with PAGES1 = 3, pages 1 to 3 show
						        	// 1005, 1006 and 1007; the same value labels the reverse link
						        	// below and goes into its tag.
						        	proReasonCodeValue.setText(String.valueOf(chequeNumber));
						        	proReasonCodeValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeValue.setTextColor(Color.parseColor("#242424"));	
									proReasonCodeValue.setLayoutParams(nameDescTVParam);
						        	siTRReason1.addView(proReasonCodeValue);
						        	
						        	// add the row to the table 
						        	tl.addView(siTRReason1, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					        		
					        		TableRow siTRReason2 = new TableRow(stoppayreversal.this);
					        		siTRReason2.setId(i*100000);
					        		siTRReason2.setPadding(3, 3, 3, 3);
					        		siTRReason2.setBackgroundColor(Color.parseColor("#e6f4ff"));
					        		
					        		TextView proReasonCodeLabel2 = new TextView(stoppayreversal.this);
						        	proReasonCodeLabel2.setId(i*100000 + 1);
					        		proReasonCodeLabel2.setText(StringIds.stopDateLabel);
									proReasonCodeLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeLabel2.setTextColor(Color.parseColor("#065480")); 
									proReasonCodeLabel2.setPadding(0, 0, 5, 0);
						        	siTRReason2.addView(proReasonCodeLabel2);
				
						        	TextView proReasonCodeValue2 = new TextView(stoppayreversal.this);
						        	proReasonCodeValue2.setId(i*100000 + 2);
						        	proReasonCodeValue2.setText(parseTagValueChecked(response, "STOPPAYDATE" + i));
						        	proReasonCodeValue2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeValue2.setTextColor(Color.parseColor("#242424"));
									proReasonCodeValue2.setLayoutParams(nameDescTVParam);
						        	siTRReason2.addView(proReasonCodeValue2);
						        	
						        	// add the row to the table 
						        	tl.addView(siTRReason2, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					        		
					        		TableRow siTRReason3 = new TableRow(stoppayreversal.this);
					        		siTRReason3.setId(i*120000);
					        		siTRReason3.setPadding(3, 3, 3, 3);
					        		siTRReason3.setBackgroundColor(Color.parseColor("#ccecff"));
					        		
					        		TextView proReasonCodeLabel3 = new TextView(stoppayreversal.this);
						        	proReasonCodeLabel3.setId(i*120000 + 1);
					        		proReasonCodeLabel3.setText(StringIds.favouringLabel);
									proReasonCodeLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeLabel3.setTextColor(Color.parseColor("#065480")); 
									proReasonCodeLabel3.setPadding(0, 0, 5, 0);
						        	siTRReason3.addView(proReasonCodeLabel3);
				
						        	TextView proReasonCodeValue3 = new TextView(stoppayreversal.this);
						        	proReasonCodeValue3.setId(i*120000 + 2);
						        	proReasonCodeValue3.setText(parseTagValueChecked(response, "FAVOURING" + i));
						        	proReasonCodeValue3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeValue3.setTextColor(Color.parseColor("#242424"));
									proReasonCodeValue3.setLayoutParams(nameDescTVParam);
						        	siTRReason3.addView(proReasonCodeValue3);
						        	
						        	// add the row to the table 
						        	tl.addView(siTRReason3, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));					        	
						        	
						        	TableRow siTRLinkCode = new TableRow(stoppayreversal.this);
					        		siTRLinkCode.setId(i*130000);
					        		siTRLinkCode.setPadding(3, 3, 3, 3);
					        		siTRLinkCode.setBackgroundColor(Color.parseColor("#e6f4ff"));
				
					        		TextView pry = new TextView(stoppayreversal.this);
						        	pry.setId(i*130000 + 1);
						        	// Html.fromHtml underlines the text so it reads as a link, and
						        	// the cheque number in it shows which page's cheque the link
						        	// reverses.
						        	pry.setText(Html.fromHtml("<u>" + getResources().getString(StringIds.reverseLink) + " (Cheque no : " + String.valueOf(chequeNumber) + ")</u>"));
						    		pry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						    		pry.setLayoutParams(nameDescTVParam);
						    		pry.setTextColor(Color.parseColor("#065480")); 
						    		pry.setPadding(0, 0, 5, 0);
						    		// tag format: account^cheque number^cheque alpha
						    		pry.setTag(parseTagValueChecked(response, "ACNO" + i) + "^"+ String.valueOf(chequeNumber) + "^" + parseTagValueChecked(response, "CHEQUEALPHA" + i));
						    		// The listener passes the clicked view, so onLinkClick can
						    		// split this tag back into its three values.
						    		pry.setClickable(true);
						    		pry.setOnClickListener(new View.OnClickListener(){
	
										@Override
										public void onClick(View v) {
											onLinkClick(v);
										}});
						        	siTRLinkCode.addView(pry);
						        	
						        	tl.addView(siTRLinkCode, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					        		
					        		TableRow siTRReason4 = new TableRow(stoppayreversal.this);
					        		siTRReason4.setId(i*100000);
					        		siTRReason4.setPadding(3, 3, 3, 3);
					        		siTRReason4.setBackgroundColor(Color.parseColor("#ccecff"));
					        		
					        		TextView proReasonCodeLabel4 = new TextView(stoppayreversal.this);
						        	proReasonCodeLabel4.setId(i*100000 + 1);
						        	// Empty white-text row that spaces one page's block from the
						        	// next.
						        	proReasonCodeLabel4.setText("");
						        	proReasonCodeLabel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeLabel4.setTextColor(Color.WHITE); 
									proReasonCodeLabel4.setPadding(0, 0, 5, 0);
						        	siTRReason4.addView(proReasonCodeLabel4);
				
						        	TextView proReasonCodeValue4 = new TextView(stoppayreversal.this);
						        	proReasonCodeValue4.setId(i*100000 + 2);
						        	proReasonCodeValue4.setText("");
						        	proReasonCodeValue4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
									proReasonCodeValue4.setTextColor(Color.WHITE);
									proReasonCodeValue4.setLayoutParams(nameDescTVParam);
						        	siTRReason4.addView(proReasonCodeValue4);
						        	
						        	// add the row to the table 
						        	tl.addView(siTRReason4, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				        		}
				        	}
						
						// Clears the status only after the table has been filled.
						statusText.setText("");
					}
						
			    }
			};
			
			// The network work runs off the main thread; every exit path sets message and then
			// signals messageHandler once.
			new Thread() {
		        @Override
		        public void run() {
		        	try {
		        		// Each request carries a fresh UUID, and the SHA-512 checksum of the XML
		        		// is attached by appendChecksum before posting.
		        		request = buildListRequest(); 
						checksum = sha512Hash(request);
						request = appendChecksum(request, checksum);
						// Create a new HttpClient and Post Header
				        HttpClient httppclient  = createHttpClient();
				        HttpParams httpParams  = httppclient.getParams();
				        // Connect and read timeouts are both 120000 ms, that is two minutes.
				        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
				        HttpConnectionParams.setSoTimeout(httpParams, 120000);
				        HttpEntityEnclosingRequestBase httppost = new HttpPost ("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetStoppaymentReversalList");
					 
						// Add your data
				        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				        // The checksummed XML travels as the single form field strRequest,
				        // URL-encoded as UTF-8.
				        nameValuePairs.add(new BasicNameValuePair("strRequest", request));
				        
				        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				        //Execute HTTP Post Request
					    HttpEntity postResponse = httppclient.execute(httppost).getEntity();
					    
						if(postResponse != null){
							response = EntityUtils.toString(postResponse).toUpperCase();
							// A reply that starts with a DOCTYPE or with an error HTML page is a
							// web page, not service XML; each of the two prefixes maps to its own
							// message.
							if(response.toUpperCase().startsWith("<!DOCTYPE") ||
							   response.toUpperCase().startsWith(("<HTML><HEAD><TITLE>ERROR").toUpperCase())){
								if(response.toUpperCase().startsWith("<!DOCTYPE"))
									message = getResources().getString(StringIds.unexpectedPage);
								else
									message = getResources().getString(StringIds.serverError);
								messageHandler.sendEmptyMessage(0);
								return;	
							}
						}
						// Continues only when VSTLRESPONSE occurs at an index above zero;
						// otherwise the reply is reported as invalid.
						if(response.indexOf("VSTLRESPONSE") <= 0){
							message = getResources().getString(StringIds.invalidResponse);
							messageHandler.sendEmptyMessage(0);
							return;
						}
					    
					    // The payload arrives entity-escaped and upper-cased. &AMP; is replaced
					    // last, so a literal &AMP;LT; becomes &LT; rather than <.
					    String decoded = replaceText(replaceText(replaceText(response, "&LT;","<"), "&GT;",">"), "&AMP;","&");
						// The checksum covers the re-wrapped VSTLRESPONSE element taken from the
						// decoded, upper-cased text.
						String data = "<VSTLRESPONSE>" + extractXmlTag(decoded, "VSTLRESPONSE")+ "</VSTLRESPONSE>";
					    
						// the response checksum is computed and compared with the received one
						String calculatedChecksum = sha512Hash(data);
						
						// The check runs only when the reply carries VSTLCHECKSUM; a reply without
						// one skips it. The comparison ignores case because the text was
						// upper-cased.
						if(response.indexOf("VSTLCHECKSUM") > 0){
							String receivedChecksum = extractXmlTag(decoded, "VSTLCHECKSUM");
							if(!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)){
								message = getResources().getString(StringIds.invalidResponse);
								messageHandler.sendEmptyMessage(0);
								return;
							}
						}
						
						// RESULTCODE 0 leaves message empty, which the Handler reads as success;
						// otherwise the service's RESULTDESC becomes the message.
						if(parseTagValueChecked(response, "RESULTCODE").equals("0")){
							message = "";
						}else{
							 message = parseTagValueChecked(response, "RESULTDESC"); 
						}	
						
						messageHandler.sendEmptyMessage(0);
			        } catch (Exception e) {
			        	e.printStackTrace();
						message = getResources().getString(StringIds.requestFailed);
						messageHandler.sendEmptyMessage(0);
			        }
			        
		        }//run
			}.start();
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Builds the list request with a new UUID for each call. userAlphaCode, customerId and
	 * requestFooter come from the superclass, and the footer goes just before the closing tag.
	 */
	private String buildListRequest(){		
		
		String xlm = "<VSTLREQUEST>";	
		xlm += "<REQUESTTYPE>STOPPAYREVLIST</REQUESTTYPE>";
		xlm += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xlm += "<PROGID>1</PROGID>";
			
		xlm += "<CHANNEL>MB</CHANNEL>";
		xlm += "<SUBCHANNEL>MB</SUBCHANNEL>";
		xlm += "<APPSERVLOG>APP1</APPSERVLOG>";
		
		xlm += "<IBUSERID>" + userAlphaCode +"</IBUSERID>";
		xlm += "<CUSTID>" + customerId +"</CUSTID>";

		xlm += requestFooter;
		xlm += "</VSTLREQUEST>";
		
		return xlm;
	}
	
	/**
	 * Runs on the main thread from a link click and reuses progressDialog from onCreate. Its own
	 * Handler hides the whole result table and shows message, so the list is not rebuilt after a
	 * reversal.
	 */
	void submitStopPaymentReversal(final String accountID, final String chequeNumber, final String drawer){		
		progressDialog.show();
		final TextView statusText = (TextView) findViewById(ViewIds.statusText);
		final Handler messageHandler = new Handler() {
		    public void handleMessage(Message msg) {
		        //Remove progress dialog here
		    	progressDialog.dismiss();
		    	
		    	TableLayout tl = (TableLayout) findViewById(ViewIds.resultTable);
		    	tl.setVisibility(View.GONE);
		    	
		    	statusText.setText(message);
		    		
		    }
		};
		
		new Thread() {
	        @Override
	        public void run() {
	        	try {
	        		//Generate request and send
	        		String xlm = "<VSTLREQUEST>";	
					xlm += "<REQUESTTYPE>STOPPAYMENTREVERSAL</REQUESTTYPE>";
					xlm += "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
					xlm += "<PROGID>1</PROGID>";
						
					xlm += "<CHANNEL>MB</CHANNEL>";
					xlm += "<SUBCHANNEL>MB</SUBCHANNEL>";
					xlm += "<APPSERVLOG>APP1</APPSERVLOG>";
					
					xlm += "<ACNO>" + accountID + "</ACNO>";
					xlm += "<CHEQUENUMBER>" + chequeNumber + "</CHEQUENUMBER>";
					// One cheque per request, with amount 0 and one page, which matches the
					// one-link-per-page table.
					xlm += "<CHEQUEAMOUNT>0</CHEQUEAMOUNT>";
					// drawer is the cheque alpha taken from the link tag and may be empty.
					xlm += "<CHEQUALPHA>" + drawer + "</CHEQUALPHA>";
					xlm += "<NOOFPAGES>1</NOOFPAGES>";
					xlm += "<REVREASON></REVREASON>";

					xlm += requestFooter;
					xlm += "</VSTLREQUEST>";
					
					request = xlm; 
					
					checksum = sha512Hash(request);
					request = appendChecksum(request, checksum);
					// Create a new HttpClient and Post Header
			        HttpClient httppclient = createHttpClient();
			        HttpParams httpParams  = httppclient.getParams();
			        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			        HttpConnectionParams.setSoTimeout(httpParams, 120000);
			        HttpEntityEnclosingRequestBase httppost = new HttpPost  ("https://apps.bank.example/MWWS/CoreAccounts.asmx/StoppaymentReversalRequest");
				                    
					// Add your data
			        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			        nameValuePairs.add(new BasicNameValuePair("strRequest", request));
			        
			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			        //Execute HTTP Post Request
				    HttpEntity postResponse = httppclient.execute(httppost).getEntity();
				    // Reset so that a reply with no entity fails the VSTLRESPONSE check below.
				    response = "";
				    
					if(postResponse != null){
						response = EntityUtils.toString(postResponse).toUpperCase();
						if(response.toUpperCase().startsWith("<!DOCTYPE") ||
						   response.toUpperCase().startsWith(("<HTML><HEAD><TITLE>ERROR").toUpperCase())){
							if(response.toUpperCase().startsWith("<!DOCTYPE"))
								message = getResources().getString(StringIds.unexpectedPage);
							else
								message = getResources().getString(StringIds.serverError);
							messageHandler.sendEmptyMessage(0);
							return;	
						}
					}
					if(response.indexOf("VSTLRESPONSE") <= 0){
						message = getResources().getString(StringIds.invalidResponse);
						messageHandler.sendEmptyMessage(0);
						return;
					}
				    
				    String decoded = replaceText(replaceText(replaceText(response, "&LT;","<"), "&GT;",">"), "&AMP;","&");
					String data = "<VSTLRESPONSE>" + extractXmlTag(decoded, "VSTLRESPONSE")+ "</VSTLRESPONSE>";
				    
					// the response checksum is computed and compared with the received one
					String calculatedChecksum = sha512Hash(data);
					
					if(response.indexOf("VSTLCHECKSUM") > 0){
						String receivedChecksum = extractXmlTag(decoded, "VSTLCHECKSUM");
						if(!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)){
							message = getResources().getString(StringIds.invalidResponse);
							messageHandler.sendEmptyMessage(0);
							return;
						}
					}
					
					// The message names the cheque either way. For account 123, alpha A and cheque
					// 1005 it reads 123, a space, the cheque label, then A:1005 and the outcome
					// text.
					if(parseTagValueChecked(response, "RESULTCODE").equals("0")){
						message = accountID + " " + getResources().getString(StringIds.chequeLabel) + drawer +
								":" + chequeNumber + " " + getResources().getString(StringIds.reversalSuccessful);
					}else{
						 message = accountID + " " + getResources().getString(StringIds.chequeLabel) + drawer +
								":" + chequeNumber + " " + parseTagValueChecked(response, "RESULTDESC");
					}	
					
					messageHandler.sendEmptyMessage(0);
				} catch (ClientProtocolException e) {
		        	e.printStackTrace();
					message = getResources().getString(StringIds.protocolError);
					messageHandler.sendEmptyMessage(0);
		        } catch (ConnectTimeoutException e) {
		        	e.printStackTrace();
					message = getResources().getString(StringIds.networkError);
					messageHandler.sendEmptyMessage(0);
		        } catch (Exception e) {
		        	e.printStackTrace();
					message = getResources().getString(StringIds.requestFailed);
					messageHandler.sendEmptyMessage(0);
		        }
		        
	        }//run
		}.start();
	}
	
	public void onLinkClick(View v){
		String tag = ((TextView) v).getTag().toString();

		// The caret is escaped because split takes a regex. Trailing empty strings are dropped, so
		// the tag 123^1005^ with an empty alpha yields two parts, and the else branch passes an
		// empty drawer.
		String[] data = tag.split("\\^");
		
		if(data.length == 3){
			submitStopPaymentReversal(data[0], data[1], data[2]);
		}else{
			submitStopPaymentReversal(data[0], data[1], "");
		}
		
		
		return;
	}
	
	/**
	 * These lifecycle overrides only call the superclass; nothing in them stops a running worker
	 * thread.
	 */
	@Override
	public void onPause() {
	    super.onPause();  // Always call the superclass method first

	    
	}

	@Override
	public void onStop() {
	    super.onStop();  // Always call the superclass method first

	   
	}

	@Override
	protected void onRestart() {
	    super.onRestart();  // Always call the superclass method first

	    
	}
	
	@Override
	protected void onResume() {
	    super.onResume();  // Always call the superclass method first

	    
	}
}
