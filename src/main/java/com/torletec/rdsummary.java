/*
 * Shows a table of the customer's scheme-nature R deposits, fetched from a web service. onCreate
 * checks the network, shows a non-cancellable progress dialog and starts a worker thread. The
 * thread builds the request XML, appends a checksum from sha512Hash, posts it as a form field and
 * validates the reply. It leaves the outcome in the shared fields responseText and errorMessage
 * and then signals a Handler on the main thread. The Handler dismisses the dialog and either shows
 * errorMessage or builds eleven table rows per deposit from the numbered tags in responseText,
 * with an empty errorMessage as the only sign that the table should be drawn.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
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






/**
 * Relies on inherited members for the user and customer codes, the request footer, the HTTP
 * client, hashing and the tag helpers used below.
 */
public class rdsummary extends BankActivity {
	/**
	 * Written only by the worker thread: first the bare request, then the same request with its
	 * checksum appended.
	 */
	private String requestXml = "";
	private String requestChecksum = "";
	/**
	 * Created only when the network check passes; the Handler dismisses it once the worker thread
	 * reports.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled by the worker thread with the whole reply uppercased, so every later tag lookup and
	 * comparison uses uppercase names; stays null when no reply entity is read.
	 */
	String responseText = null;
	/**
	 * Shared result flag: reset in onCreate, set by the worker thread and read by the Handler,
	 * where an empty string means success and any other text is shown in the status view.
	 */
	String errorMessage = null;
	
	/**
	 * Builds one DEPOSTIDETAILSLIST request for the current customer with an empty account number
	 * and scheme nature R, so the request names no single account. A new random UUID goes in
	 * UNIQUEREQNO on every call, so repeated calls give different text and different checksums.
	 */
	private String buildRequestXml() {
		String xml = "";		
		xml = "<VSTLREQUEST>";
		xml = xml + "<REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE>";
		xml = xml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
		xml = xml + "<PROGID>3</PROGID>";
		xml = xml + "<CHANNEL>MB</CHANNEL>";
		xml = xml + "<SUBCHANNEL>MB</SUBCHANNEL>";
		xml = xml + "<APPSERVLOG>APP1</APPSERVLOG>";
		xml = xml + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>";
		xml = xml + "<ACNO></ACNO>";
		xml = xml + "<CUSTID>" + customerId + "</CUSTID>";
		xml = xml + "<SCHEMENATURE>R</SCHEMENATURE>";
		// The footer is placed inside the VSTLREQUEST element, so it is covered by the hash taken
		// over the whole string in run.
		xml = xml + requestFooter;

		xml = xml + "</VSTLREQUEST>";
		
		return xml;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView or Android throws; the flag
		// then hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.rdsummary);

		// Set here so the Handler's length check starts from a non-null value whichever path the
		// worker thread takes.
		errorMessage = "";
		
		ImageView exitButton = (ImageView) this.findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(rdsummary.this);
			}
        });
		
		// Unlike the exit button, which goes through showExitDialog, this one just ends the
		// current screen.
		ImageView closeButton = (ImageView) this.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
		
		final TextView statusView = (TextView) this.findViewById(R.id.statusText);
		
		// Without a network no dialog, Handler or thread is created; the screen only shows the
		// network-problem text.
		if (!isNetworkAvailable(rdsummary.this))
		{
			errorMessage = rdsummary.this.getResources().getString(R.string.networkproblem);
			statusView.setText(errorMessage);
		}
		else
		{
			progressDialog = new ProgressDialog(rdsummary.this);
	        progressDialog.setMessage(rdsummary.this.getResources().getString(R.string.fetchingfixeddepositstatus));
	        progressDialog.setTitle(R.string.status);
	        progressDialog.setIndeterminate(true);
	        progressDialog.setIcon(R.drawable.chiklogo48w);
	        // Not cancellable, so the user waits until the Handler dismisses it, which with the
	        // 120-second timeouts below can take minutes.
	        progressDialog.setCancelable(false);
	        AlertDialog.Builder alert = new AlertDialog.Builder(this);

	        alert.setTitle(R.string.status);

	        alert.setNeutralButton(R.string.green_button_ok, 
	                new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.dismiss();
	            }
	        });

	        progressDialog.show();
					
			// Built on the main thread, so the no-argument Handler binds to its looper and
			// handleMessage runs there, where views may be touched. The message itself carries
			// nothing; the outcome travels in errorMessage and responseText, which the worker
			// thread sets before sending.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();

					// Any text here means the thread hit an error or the server returned a nonzero
					// result code, so no rows are drawn.
					if (errorMessage.length() > 0)
					{
						statusView.setText(errorMessage);
					}
					else
					{
						
						TableLayout depositTable = (TableLayout) findViewById(R.id.depositTable);
					
						// COUNT gives how many deposits the reply holds; each deposit's fields
						// carry its 1-based index as a tag suffix, such as ACNO1, NAME1, then
						// ACNO2.
						int count = Integer.parseInt(parseTagValueChecked(responseText, "COUNT".toUpperCase()));
						
						try {
						// Each deposit adds eleven rows in a fixed order: ten label-value pairs on
						// alternating blue and amber backgrounds, then a white blank separator.
						// IDs come from a per-field multiplier of i, with the label at +1 and the
						// value at +2; for i = 2 the account-number row is 200, its label 201 and
						// its value 202.
						for (int i = 1; i <= count; i++)
						{
							TableRow row = new TableRow (rdsummary.this);
							row.setId(i * 100);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#40a0d8"));
							
							TextView label = new TextView(rdsummary.this);
							label.setId(i * 100 + 1);
							label.setText(R.string.accountnumber);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							TextView value = new TextView(rdsummary.this);
							value.setId(i * 100 + 2);
							value.setText(parseTagValueChecked(responseText, "ACNO" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							
							row = new TableRow (rdsummary.this);
							row.setId(i * 1000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#e0b048"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 1000 + 1);
							label.setText(R.string.accountname);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 1000 + 2);
							// Values are taken straight from the uppercased reply, so names and
							// other text appear in capitals.
							value.setText(parseTagValueChecked(responseText, "NAME" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

							row = new TableRow (rdsummary.this);
							row.setId(i * 10000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#40a0d8"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 10000 + 1);
							label.setText(R.string.depositnumber);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 10000 + 2);
							value.setText(parseTagValueChecked(responseText, "DEPOSITNUMBER" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							
							row = new TableRow (rdsummary.this);
							row.setId(i * 100000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#e0b048"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 100000 + 1);
							label.setText(R.string.depositdate);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 100000 + 2);
							value.setText(parseTagValueChecked(responseText, "DEPOSITDATE" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							
							row = new TableRow (rdsummary.this);
							row.setId(i * 100000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#40a0d8"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 100000 + 1);
							label.setText(R.string.depositamount);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 100000 + 2);
							
							// Double.parseDouble throws on an empty or non-numeric amount, which
							// aborts the rest of the table on the UI thread. The pattern gives
							// thousands grouping and always two decimals, so 1234567.5 shows as
							// 1,234,567.50 and 0.5 shows as 0.50.
							double depositAmount = Double.parseDouble(parseTagValueChecked(responseText, "DEPOSITAMOUNT" + i));
				        	DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
							
							value.setText(formatter.format(depositAmount));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							
							row = new TableRow (rdsummary.this);
							row.setId(i * 600000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#e0b048"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 600000 + 1);
							label.setText(R.string.maturitydate);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 600000 + 2);
							value.setText(parseTagValueChecked(responseText, "MATURITYDATE" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							
							row = new TableRow (rdsummary.this);
							row.setId(i * 700000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#40a0d8"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 700000 + 1);
							label.setText(R.string.maturityamount);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 700000 + 2);
							
							// Formatted with the same two-decimal pattern as the deposit amount; a
							// non-numeric value throws here and ends the loop through the catch
							// below.
							double maturityAmount = Double.parseDouble(parseTagValueChecked(responseText, "MATURITYAMOUNT" + i));
				        	formatter = new DecimalFormat("#,###,##0.00");
							
							value.setText(formatter.format(maturityAmount));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

							row = new TableRow (rdsummary.this);
							row.setId(i * 800000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#e0b048"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 800000 + 1);
							label.setText(R.string.interestrate);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 800000 + 2);
							value.setText(parseTagValueChecked(responseText, "INTERESTRATE" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

							row = new TableRow (rdsummary.this);
							row.setId(i * 900000);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#40a0d8"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 900000 + 1);
							label.setText(R.string.currencycode);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 900000 + 2);
							value.setText(parseTagValueChecked(responseText, "CURRENCYCODE" + i));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

							row = new TableRow (rdsummary.this);
							row.setId(i * 110);
							row.setPadding(3, 3, 3, 3);
							row.setBackgroundColor(Color.parseColor("#e0b048"));
							
							label = new TextView(rdsummary.this);
							label.setId(i * 110 + 1);
							label.setText(R.string.interestamount);
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setTextColor(Color.parseColor("#000000"));
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 110 + 2);
							
							// Same parse and format as the other amounts, so 250 shows as 250.00.
							double interestAmount = Double.parseDouble(parseTagValueChecked(responseText, "INTERESTAMOUNT" + i));
				        	formatter = new DecimalFormat("#,###,##0.00");
							
							value.setText(formatter.format(interestAmount));
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							value.setTextColor(Color.parseColor("#000000"));
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

							// Blank separator row between deposits
							row = new TableRow (rdsummary.this);
							row.setId(i * 660000);
							row.setPadding(3, 3, 3, 3);
							// White with empty texts of the same size, so the gap is one data row
							// high and also follows the last deposit.
							row.setBackgroundColor(Color.WHITE);
							
							label = new TextView(rdsummary.this);
							label.setId(i * 660000 + 1);
							label.setText("");
							label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							label.setPadding(0, 0, 5, 0);
							row.addView(label);
							
							value = new TextView(rdsummary.this);
							value.setId(i * 660000 + 2);
							
							value.setText("");
							value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							row.addView(value);
							
							
							
							depositTable.addView(row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						}
						
						} catch (NumberFormatException e) {
							// Rows already added stay on screen; the status shows the
							// illegal-response text, and returning skips the status reset below.
							statusView.setText(getResources().getString(R.string.illegalresponse));
							return;
						}
						
						// Reached only after every deposit's rows were added; the status line is
						// cleared since the table now holds the result.
						statusView.setText("");
					}
				}
			};
			
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						
						// Order matters: the hash covers the request as built, before
						// appendChecksum adds it to the text that is sent.
						requestXml = buildRequestXml();
						requestChecksum = sha512Hash(requestXml);
						requestXml = appendChecksum(requestXml, requestChecksum);
						
						HttpClient httpClient = createHttpClient();

						HttpParams httpParams = httpClient
								.getParams();

						// Both the connect timeout and the socket read timeout are 120000 ms, two
						// minutes each.
						HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
						HttpConnectionParams.setSoTimeout(httpParams, 120000);
						// Prepare a request object
						HttpEntityEnclosingRequestBase httpRequest = new HttpPost(
								"https://apps.bank.example/MWWS/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");

						// Execute the request
						HttpEntity httpEntity = null;

						// add request parameter, form parameters
						List<BasicNameValuePair> urlParameters = new ArrayList<BasicNameValuePair>();
						// The whole request XML travels as one URL-encoded form field named
						// strRequest in a UTF-8 POST body.
						urlParameters.add(new BasicNameValuePair(
								"strRequest", requestXml));

						httpRequest
								.setEntity(new UrlEncodedFormEntity(
										urlParameters, "UTF-8"));

						httpEntity = httpClient.execute(
								httpRequest).getEntity();

						if (httpEntity != null) {
							// Uppercased once here, so every later check in this method and in the
							// Handler matches uppercase literals such as &LT; and RESULTCODE.
							responseText = EntityUtils.toString(httpEntity).toUpperCase();
							
							// An HTML page instead of XML means the service itself failed: a page
							// starting with a DOCTYPE yields the ampersand error text, one
							// starting with an error title yields the web-service error text, and
							// the remaining checks are skipped.
							if ((responseText.toUpperCase().startsWith("<!DOCTYPE")) || (responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
								if (responseText.toUpperCase().startsWith("<!DOCTYPE"))
									errorMessage = getResources().getString(R.string.ampersanderror);
								else
									errorMessage = getResources().getString(R.string.webserviceapierror);
									
								handler.sendEmptyMessage(0);
								return;
							}
						}
						
						// Greater than zero rather than at least zero because the tag name follows
						// a '<'; for a reply beginning "<VSTLRESPONSE>" the index is 1. If no
						// entity was read, responseText is still null here and the call throws
						// into the catch below.
						if (responseText.indexOf("VSTLRESPONSE") > 0)
						{
							// The response carries the XML entity-escaped; these three
							// replacements restore it before the checksum tag and body are
							// extracted. Since the text is already uppercased, only the uppercase
							// entity forms can occur. "&AMP;" is replaced last so that an escaped
							// "&AMP;LT;" becomes "&LT;" rather than "<".
							String temp = replaceText(responseText, "&LT;", "<");
							
							temp = replaceText(temp, "&GT;", ">");
							
							temp = replaceText(temp, "&AMP;", "&");
							
							String responseChecksum = "";
							
							// Presence is tested on the raw reply but the value is taken from the
							// unescaped copy; a missing checksum tag makes the expected value "0".
							if (responseText.indexOf("VSTLCHECKSUM") > 0)
								responseChecksum = extractXmlTag(temp, "VSTLCHECKSUM");
							else
								responseChecksum = "0";
							
							// Verify the response body against its checksum
							String checksum = sha512Hash("<VSTLRESPONSE>" + extractXmlTag(temp, "VSTLRESPONSE") + "</VSTLRESPONSE>");
							if (!checksum.equalsIgnoreCase(responseChecksum))
							{
								errorMessage = getResources().getString(R.string.responsechecksumtampered);
								handler.sendEmptyMessage(0);
								return;
							}
							
							// Only a result code of exactly "0" clears errorMessage and lets the
							// Handler draw the table; any other code puts the server's RESULTDESC
							// in the status line.
							if (parseTagValueChecked(responseText, "RESULTCODE").equals("0"))
							{
								errorMessage = "";
							}
							else
							{
								errorMessage = parseTagValueChecked(responseText, "RESULTDESC");
							}
							
							handler.sendEmptyMessage(0);
							return;
						}
						else
						{
							// A reply without a VSTLRESPONSE tag past index 0 is not the expected
							// envelope, so only the illegal-response text is shown.
							errorMessage = getResources().getString(R.string.illegalresponse);
							
							handler.sendEmptyMessage(0);
							return;
						}
						 
					} catch (Exception e) {
						// Any failure in building, sending or reading, including timeouts and a
						// null reply, ends here; the Handler is still signalled so the progress
						// dialog is dismissed.
						e.printStackTrace();
						
						errorMessage = getResources().getString(R.string.fd1);
						

						handler.sendEmptyMessage(0
								);
						return; 
					}
				} // end of run method
			};// end of anonymous class Thread

			// Network work runs off the main thread; onCreate returns at once and the Handler
			// completes the screen later.
			t.start();
		}
		
	}

	/**
	 * These lifecycle overrides only pass through to the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
