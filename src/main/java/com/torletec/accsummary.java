/*
 * Fetches balances for the accounts in GRPACNO and lays out each account as a block of table rows.
 * onCreate checks the network, shows a progress dialog and starts a worker thread. That thread
 * builds the request XML, adds a checksum, posts it, then checks the response's checksum and
 * result code. The thread and the UI share responseText and errorMessage: the thread sets them and
 * sends one empty message to a Handler made on the UI thread. That Handler dismisses the dialog
 * and either shows the error or builds the table, whose number and balance rows open another
 * screen for that account through openSelected.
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


import resources.AppDrawables;
import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;
import app.resources.ColorIds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;





public class accsummary extends BankActivity {
	
	/**
	 * Created only after the network check passes, and dismissed by the handler once the worker
	 * thread reports back.
	 */
	ProgressDialog progressDialog;	
	/**
	 * Only the worker thread writes these: the request text with its checksum appended, and the
	 * checksum itself.
	 */
	private String requestXml = "",checksum="";
	/**
	 * Written on the worker thread and read in handleMessage on the UI thread. A non-empty
	 * errorMessage tells the handler to show that text instead of building rows.
	 */
	String responseText=null, errorMessage=null;
	
	private String buildRequestXml() {
		// Each call builds a fresh request with a new random UUID in UNIQUEREQNO, so two builds
		// never produce the same text or checksum. GRPACNO and requestExtraXml come from
		// BankActivity and are inserted as they are, without escaping.
		return "<VSTLREQUEST>" +
				"<REQUESTTYPE>BALANCELISTFORACLIST</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
				"<PROGID>1</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<ACNOLIST>"+GRPACNO+"</ACNOLIST>"+requestFooter+"</VSTLREQUEST>";
	}
		
	public void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);					
			
			View view = LayoutInflater.from(this).inflate(AppLayouts.accountSummary, null);
			
			setContentView(view);
			
		
			// Must start empty, because the handler treats any non-empty errorMessage as a failure
			// and stops before reading responseText.
			errorMessage = "";
						
			((ImageView) findViewById(AppIds.exitButton)).setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View arg0) {
					showExitDialog(accsummary.this);
	        	}
	        });
			
			ImageView accountFundsClose = ((ImageView) findViewById(AppIds.closeButton));
			accountFundsClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
			final TextView statusView = (TextView)findViewById(AppIds.statusText);
			
			// Without a network the screen only shows the error text and returns early, so no
			// progress dialog is created and no request thread starts.
			if(!BankActivity.isNetworkAvailable(accsummary.this))
			{
				errorMessage=getResources().getString(AppStrings.noNetworkError);
				statusView.setText(errorMessage);
				return;
			}
						
			progressDialog = new ProgressDialog(accsummary.this);
			progressDialog.setMessage(getResources().getString(AppStrings.progressMessage));
			progressDialog.setTitle(AppStrings.dialogTitle);
			progressDialog.setIndeterminate(true);
			progressDialog.setIcon(AppDrawables.dialogIcon);
			// Not cancelable, so the dialog stays up until handleMessage dismisses it when the
			// worker thread's message arrives.
			progressDialog.setCancelable(false);
			
			

			AlertDialog.Builder builder = new AlertDialog.Builder(accsummary.this);
			builder.setTitle(AppStrings.dialogTitle);
			builder.setNeutralButton(AppStrings.dismissButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();            
				}
			});
			
			
			progressDialog.show();
			
			// The no-argument Handler binds to the looper of the thread that creates it, here the
			// UI thread, so handleMessage may touch views while run() stays off that thread.
			final Handler handler = new Handler() {
				@SuppressWarnings("deprecation")
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					
					if(errorMessage.length()>0){
						statusView.setText(errorMessage);
						return;
					}
					
					TableRow.LayoutParams llp = new TableRow.LayoutParams();
					llp.weight = 1;
					llp.width = LayoutParams.WRAP_CONTENT;
					TableLayout contentTable = ((TableLayout) findViewById(AppIds.contentTable));
					 
					// The response was upper-cased, so every tag name looked up here is upper case
					// too. A non-numeric COUNT makes parseInt throw, and a COUNT of zero or less
					// adds no rows.
					int RecordCount=Integer.parseInt(parseTagValueChecked(responseText,"COUNT".toUpperCase()));
					// Each record B1 adds seven rows: a bold base-type heading, then account
					// number, balance, name, GL name, status and currency. Each row's ID is B1
					// times a fixed factor. For B1 = 2 the number row gets 200, with cells 201 and
					// 202, and the balance row gets 2000.
					for (int B1 = 1; B1 <= RecordCount; B1++) {
						
						TableRow rz = new TableRow(accsummary.this);
						rz.setId(B1);
						rz.setPadding(3, 3, 3, 3);
						
						TextView tx = new TextView(accsummary.this);
						tx.setId(B1 * 15);

						// Base types 2 to 6 each map to a label. Any other value leaves the
						// heading text empty while the row is still added.
						if (parseTagValueChecked(responseText,"BASETYPE" + B1).equalsIgnoreCase("2")) {
							tx.setText(AppStrings.baseType2Label);
						} else if (parseTagValueChecked(responseText,"BASETYPE" + B1).equalsIgnoreCase("3")) {
							tx.setText(AppStrings.baseType3Label);
						} else if (parseTagValueChecked(responseText,"BASETYPE" + B1).equalsIgnoreCase("4")) {
							tx.setText(AppStrings.baseType4Label);
						} else if (parseTagValueChecked(responseText,"BASETYPE" + B1).equalsIgnoreCase("5")) {
							tx.setText(AppStrings.baseType5Label);
						} else  if (parseTagValueChecked(responseText,"BASETYPE" + B1).equalsIgnoreCase("6")) {
							tx.setText(AppStrings.baseType6Label);
						}
						
						tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx.setTextColor(getResources().getColor(ColorIds.headerText));
						tx.setPadding(5, 0, 0, 0);
						tx.setTypeface(null, Typeface.BOLD);
						rz.addView(tx);
						contentTable.addView(rz, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 
						
						TableRow r = new TableRow(accsummary.this);
						r.setId(B1 * 100);
						r.setPadding(3, 3, 3, 3);
						r.setBackgroundColor(getResources().getColor(ColorIds.rowBackground));
						
						TextView tx1 = new TextView(accsummary.this);
						tx1.setId(B1 * 100 + 1);
						tx1.setText(AppStrings.accountNumberLabel);
						tx1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx1.setTextColor(Color.parseColor("#000000"));
						tx1.setPadding(0, 0, 5, 0);						
						r.addView(tx1);
						
						TextView tx2 = new TextView(accsummary.this);
						tx2.setId(B1 * 100 + 2);
						tx2.setText(parseTagValueChecked(responseText,"ACNO" + B1));
						tx2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx2.setTextColor(Color.parseColor("#000000"));
						// The shared params have weight 1, so each value cell takes the row's
						// remaining width after its label.
						tx2.setLayoutParams(llp);
						r.addView(tx2);
						contentTable.addView(r, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
						// Tapping an account's number opens its mini statement, its balance its balance enquiry.
						final String acNo = parseTagValueChecked(responseText,"ACNO" + B1);
						// acNo is final, so each listener keeps the account number from its own
						// loop pass rather than the last one.
						r.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openSelected(acNo, wministmt.class); } });
						
						
						
						TableRow r2 = new TableRow(accsummary.this);
						r2.setId(B1 * 1000);
						r2.setPadding(3, 3, 3, 3);
						r2.setBackgroundColor(getResources().getColor(ColorIds.rowBackgroundAlt));
						
						TextView tx3 = new TextView(accsummary.this);
						tx3.setId(B1 * 1000 + 1);
						tx3.setText("Balance");
						tx3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx3.setTextColor(Color.parseColor("#000000"));						
						tx3.setPadding(0, 0, 5, 0);
						r2.addView(tx3);
						
						TextView tx4 = new TextView(accsummary.this);
						tx4.setId(B1 * 1000 + 2);
						// The balance must parse as a double, or parseDouble throws a
						// NumberFormatException inside handleMessage.
						double balance=Double.parseDouble(parseTagValueChecked(responseText,"BALANCE" + B1));
						// This pattern gives grouping commas and always two decimals. For example,
						// 1234567.5 becomes "1,234,567.50", and 0.5 becomes "0.50".
						DecimalFormat formatter=new DecimalFormat("#,###,##0.00");
						tx4.setText(formatter.format(balance));
						tx4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						tx4.setTextColor(Color.parseColor("#000000"));
						tx4.setLayoutParams(llp);
						r2.addView(tx4);
						contentTable.addView(r2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
						// The balance row reuses the same captured acNo but opens the balance
						// screen instead of the statement screen.
						r2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openSelected(acNo, wbalquery.class); } });
						
						
						TableRow r3 = new TableRow(accsummary.this);
						r3.setId(B1 * 100000);
						r3.setPadding(3, 3, 3, 3);
						r3.setBackgroundColor(getResources().getColor(ColorIds.rowBackground));
						
						TextView tx5 = new TextView(accsummary.this);
						tx5.setId(B1 * 100000 + 1);
						tx5.setText(AppStrings.accountNameLabel);
						tx5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx5.setTextColor(Color.parseColor("#000000"));						
						tx5.setPadding(0, 0, 5, 0);
						r3.addView(tx5);
						
						TextView tx6 = new TextView(accsummary.this);
						tx6.setId(B1 * 100000 + 2);
						tx6.setText(parseTagValueChecked(responseText,"NAME" + B1));
						tx6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx6.setTextColor(Color.parseColor("#000000"));
						tx6.setLayoutParams(llp);
						r3.addView(tx6);
						contentTable.addView(r3, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
						
						TableRow r4 = new TableRow(accsummary.this);
						r4.setId(B1 * 120000);
						r4.setPadding(3, 3, 3, 3);
						r4.setBackgroundColor(getResources().getColor(ColorIds.rowBackgroundAlt));
						
						TextView tx7 = new TextView(accsummary.this);
						tx7.setId(B1 * 120000 + 1);
						tx7.setText(AppStrings.glNameLabel);
						tx7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx7.setTextColor(Color.parseColor("#000000"));						
						tx7.setPadding(0, 0, 5, 0);
						r4.addView(tx7);
						
						TextView tx8 = new TextView(accsummary.this);
						tx8.setId(B1 * 120000 + 2);
						// GLNAME is optional in the response. When the tag is absent the cell gets
						// a single space rather than being left unset.
						if(containsTag(responseText,"GLNAME" + B1))
							tx8.setText(parseTagValueChecked(responseText,"GLNAME" + B1));
						else
							tx8.setText(" ");
						tx8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx8.setTextColor(Color.parseColor("#000000"));
						tx8.setLayoutParams(llp);
						r4.addView(tx8);
						contentTable.addView(r4, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
						
						TableRow r5 = new TableRow(accsummary.this);
						r5.setId(B1 * 130000);
						r5.setPadding(3, 3, 3, 3);
						r5.setBackgroundColor(getResources().getColor(ColorIds.rowBackground));
						
						TextView tx9 = new TextView(accsummary.this);
						tx9.setId(B1 * 130000 + 1);
						tx9.setText(AppStrings.accountStatusLabel);
						tx9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx9.setTextColor(Color.parseColor("#000000"));						
						tx9.setPadding(0, 0, 5, 0);
						r5.addView(tx9);
						
						TextView tx10 = new TextView(accsummary.this);
						tx10.setId(B1 * 130000 + 2);
						// ACCOUNTSTATUS is optional in the same way as GLNAME, and falls back to a
						// single space.
						if(containsTag(responseText,"ACCOUNTSTATUS" + B1))
							tx10.setText(parseTagValueChecked(responseText,"ACCOUNTSTATUS" + B1));
						else
							tx10.setText(" ");
						tx10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx10.setTextColor(Color.parseColor("#000000"));
						tx10.setLayoutParams(llp);
						r5.addView(tx10);
						contentTable.addView(r5, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
						
						
						TableRow r6 = new TableRow(accsummary.this);
						r6.setId(B1 * 100000);
						r6.setPadding(3, 3, 3, 3);
						r6.setBackgroundColor(getResources().getColor(ColorIds.rowBackgroundAlt));
						
						TextView tx11 = new TextView(accsummary.this);
						tx11.setId(B1 * 100000 + 1);
						tx11.setText(AppStrings.currencyLabel);
						tx11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx11.setTextColor(Color.parseColor("#000000"));						
						tx11.setPadding(0, 0, 5, 0);
						r6.addView(tx11);
						
						TextView tx12 = new TextView(accsummary.this);
						tx12.setId(B1 * 100000 + 2);
						tx12.setText(parseTagValueChecked(responseText,"CURRENCYCODE" + B1));
						tx12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tx12.setTextColor(Color.parseColor("#000000"));
						tx12.setLayoutParams(llp);
						r6.addView(tx12);
						contentTable.addView(r6, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
						

					}

					// Clears the status line only after every record has been added, so the
					// previous status text stays visible while the rows are built.
					statusView.setText("");
					
					

				}
			};
			
			new Thread() {
				public void run() {
						try {
							
							// The checksum is taken over the request without it and then appended,
							// so the hashed text is exactly the request before appendChecksum
							// runs.
							requestXml=buildRequestXml();
							checksum=sha512Hash(requestXml);
							requestXml=appendChecksum(requestXml, checksum);
							
							HttpClient httpclient = createHttpClient();
						
							HttpParams my_httpParams = httpclient.getParams();
							// Both the connect and read timeouts are 120000 ms, that is two
							// minutes each.
							HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
							HttpConnectionParams.setSoTimeout(my_httpParams, 120000);
							
							String url="https://apps.bank.example/MiddlewareWS/Accounts.asmx/GetBalanceListForAcList";
							
							HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);
							
							List nameValuePairs = new ArrayList<>();
							// The XML goes as one form field named strRequest, URL-encoded as
							// UTF-8 by UrlEncodedFormEntity.
							nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

							HttpEntity httpResponse = httpclient.execute(httpPost).getEntity();
							
							if(httpResponse!=null){
							
							// The whole body is upper-cased here. Every later tag search and the
							// checksum comparison work on this upper-case text. If the entity is
							// null, responseText keeps its earlier value, so with the initial null
							// the indexOf below throws and the catch reports the request failure.
							responseText= EntityUtils.toString(httpResponse).toUpperCase();
							System.out.println("ACC SM RESP LENGTH " + responseText.length());
							// An HTML page instead of XML is reported as one of two errors: a page
							// starting with a DOCTYPE, or a server error page whose title starts
							// with ERROR.
							if (responseText.toUpperCase().startsWith("<!DOCTYPE") || responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
								if (responseText.toUpperCase().startsWith("<!DOCTYPE")) {
									errorMessage = getResources().getString(AppStrings.unexpectedHtmlError); 
								} else {
									errorMessage = getResources().getString(AppStrings.serverErrorPageError);
								}
								handler.sendEmptyMessage(0);
								return;
							}
							}

							// indexOf returns -1 when the tag name is absent, and that case is
							// rejected as an invalid response. A match at position 0 is rejected
							// as well.
							int startPosition=responseText.indexOf("VSTLRESPONSE");
							
							// Each failure branch in run() sets errorMessage before sending the
							// message, because the handler reads it as soon as the message is
							// handled.
							if(startPosition<=0){
								errorMessage = getResources().getString(AppStrings.invalidResponseError);
								handler.sendEmptyMessage(0);
								return;
							}
							
							
							
							//Check Response Checksum
							String decodedResponse = BankActivity.replaceText(responseText,"&LT;","<");
							
							// &AMP; is replaced last, so an escaped "&AMP;LT;" turns into the text
							// "&LT;" and not into "<".
							decodedResponse = BankActivity.replaceText(decodedResponse,"&GT;",">");
							decodedResponse = BankActivity.replaceText(decodedResponse,"&AMP;","&");
						
							// The hash below rewraps the extracted content in VSTLRESPONSE tags,
							// so the rewrapped text is what gets hashed and compared.
							final String strVstlResponse=BankActivity.extractXmlTag(decodedResponse, "VSTLRESPONSE");
								
								//Calculate Checksum value of Strvstlresponse
								String CalChecksum = sha512Hash("<VSTLRESPONSE>"+strVstlResponse+"</VSTLRESPONSE>");
								
								// When no VSTLCHECKSUM tag is present, the computed hash is
								// compared with the literal "0".
								final String strVstlChecksum =(responseText.indexOf("VSTLCHECKSUM") <= 0) ? "0" : extractXmlTag(decodedResponse, "VSTLCHECKSUM");
								
								//If CalChecksum not equal to VstlChecksum, it will through error message.
								 if (!CalChecksum.equalsIgnoreCase(strVstlChecksum)) {
									errorMessage = getResources().getString(AppStrings.checksumMismatchError);
									handler.sendEmptyMessage(0);
									return;
								}
								
								// Result code 0 means success: errorMessage is cleared so that the
								// handler builds the table from responseText.
								if (parseTagValueChecked(responseText,"RESULTCODE").equals("0")) {
									errorMessage = "";
									handler.sendEmptyMessage(0);
									return;
								}
								else{
									errorMessage = BankActivity.parseTagValueChecked(responseText,"RESULTDESC");
									// An empty or missing RESULTDESC is replaced by a fixed
									// message, which keeps errorMessage non-empty so the handler
									// shows it.
									if (errorMessage == null || errorMessage.length() == 0) errorMessage = "Oops ! No Account Found";
									handler.sendEmptyMessage(0);
									return;
								}
							
						} catch (Exception e) {
							// Any exception in the request, the parsing or the checks reaches this
							// block. It still sends the message, so the progress dialog is
							// dismissed on every path through run().
							e.printStackTrace();
							
							errorMessage = getResources().getString(AppStrings.requestFailedError);
							handler.sendEmptyMessage(0);
							return;
						}
				}
			}.start();
		}
	
	/** Opens the screen for the chosen account in the account menu's group, where it runs. */
	private void openSelected(String acNo, Class screen) {
		// Both the account number and its display text are set to the raw number from the response
		// before the next screen starts.
		selectedAccountNo = acNo;
		selectedAccountDisplay = acNo;
		// The new screen's intent is wrapped by MainActivity.inGroup with ListViewGroup before it
		// is started.
		startActivity(MainActivity.inGroup(this, ListViewGroup.class, new Intent(this, screen)));
	}

	/**
	 * These lifecycle overrides only call through to BankActivity and add nothing of their own.
	 */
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
}
