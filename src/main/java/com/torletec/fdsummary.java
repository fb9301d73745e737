/*
 * Fetches a customer's fixed deposits from a web service and shows them as a table of label/value
 * rows. onCreate wires the close and back images and checks connectivity. It then shows a
 * non-cancelable progress dialog and starts a worker thread. The thread builds the request with
 * buildRequestXml, appends a sha512Hash checksum and posts it. It then checks the uppercased reply
 * for its page type, root tag, checksum and result code. The worker passes its outcome to a
 * UI-thread Handler only through the shared fields response and errorMessage. An empty
 * errorMessage means success, and the handler then adds ten rows and a spacer for each deposit,
 * read from numbered tags.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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

import app.resources.ColorIds;
import app.resources.ViewIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;





/**
 * Relies on BankActivity for the fields and helpers used here, such as userAlphaCode, customerId,
 * requestFooter, sha512Hash, appendChecksum, createHttpClient, extractXmlTag and
 * parseTagValueChecked.
 */
public class fdsummary extends BankActivity {
 
	/**
	 * Holds the request text, first without and then with the appended checksum, so it is only
	 * meaningful after the worker thread's first three steps.
	 */
	private String requestXml = "";
	private String checksum = "";
	/**
	 * Uppercased reply body, written by the worker and read by the handler; it stays null if the
	 * server returns no entity.
	 */
	String response = null;
	/**
	 * Shared outcome flag: each worker path sets it before calling sendEmptyMessage, and the
	 * handler treats an empty string as success.
	 */
	String errorMessage = null; 
	/**
	 * Shown before the worker starts and dismissed on the first line of handleMessage, so every
	 * worker exit path must send a message or the dialog never closes.
	 */
	ProgressDialog progressDialog;
	/**
	 * Each call yields a new request, because the UUID in UNIQUEREQNO is generated again every
	 * time.
	 */
	private String buildRequestXml() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("<VSTLREQUEST>");                
        sb.append("<REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE>");
        sb.append("<UNIQUEREQNO>").append(UUID.randomUUID().toString()).append("</UNIQUEREQNO>");
        sb.append("<PROGID>3</PROGID>");
        sb.append("<CHANNEL>MB</CHANNEL>");
        sb.append("<SUBCHANNEL>MB</SUBCHANNEL>");
        sb.append("<APPSERVLOG>APP1</APPSERVLOG>");
        // userAlphaCode and customerId are inserted as-is with no XML escaping, so their values go
        // straight into the element text.
        sb.append("<USERIDLOG>").append(userAlphaCode).append("</USERIDLOG>");
        sb.append("<ACNO></ACNO>");
        sb.append("<CUSTID>").append(customerId).append("</CUSTID>");
        sb.append("<SCHEMENATURE>F</SCHEMENATURE>");
        // requestFooter is inserted just before the closing root tag, so the checksum computed
        // later covers it too.
        sb.append(requestFooter);
		sb.append("</VSTLREQUEST>");                 
        return sb.toString();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView, so this call must
		// stay ahead of the layout being set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(LayoutIds.fdSummary);
		
		final TextView messageText;
		// Starting from an empty string keeps errorMessage.length() in the handler from ever
		// hitting null.
		errorMessage="";
		ImageView closeImageView = (ImageView) findViewById(ViewIds.CrossImage);
		closeImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showExitDialog(com.torletec.fdsummary.this);
			}
		});
		
		ImageView backImageView = (ImageView) findViewById(ViewIds.BackImage);
		backImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		messageText=(TextView)findViewById(ViewIds.messageText);

		// When offline, only the message is shown, and neither the progress dialog nor the worker
		// thread is ever created.
		if (!isNetworkAvailable(this)) {
			errorMessage = getResources().getString(ResourceIds2.noNetworkMessage); 
			messageText.setText(errorMessage);
			return;
		}
		
		progressDialog = new ProgressDialog(fdsummary.this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage))	;
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.dialogIcon);
		// The dialog cannot be cancelled, so the user waits until the handler runs, which can take
		// up to the two-minute connect and read timeouts.
		progressDialog.setCancelable(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(fdsummary.this);
		builder.setTitle(ResourceIds2.dialogTitle);
		builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		
		progressDialog.show();
		// A Handler built with no Looper argument binds to the current thread's looper; since
		// onCreate runs on the main thread, handleMessage can touch views here.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// Any non-empty errorMessage, whether a resource string or the server's
				// RESULTDESC, is shown as-is, and the table is left empty.
				if(errorMessage.length()>0){
					messageText.setText(errorMessage);
				}
				else{
					TableLayout layout =(TableLayout)findViewById(ViewIds.summaryTable);
					try {
					// COUNT sets how many deposits to draw; a value of 0 adds no rows, and a
					// non-numeric or missing value throws into the catch below.
					int number_rows=Integer.parseInt(parseTagValueChecked(response,"COUNT".toUpperCase()));
					// The loop is 1-based to match the numbered tags in the reply, so deposit i is
					// read from ACNO i, NAME i and so on.
					for (int i=1 ; i<=number_rows ; i++){
					
					TableRow tr_head = new TableRow(fdsummary.this);
					// Each row and cell ID is a fixed multiplier times i, plus 1 or 2 for the
					// cells. For i=2, this row gets ID 200 and its cells 201 and 202.
					tr_head.setId(100*i);
					tr_head.setPadding(3, 3, 3, 3);
					// The ten data rows of one deposit alternate between rowColorOdd and
					// rowColorEven, starting with odd, and a white spacer row follows them.
					tr_head.setBackgroundColor(getResources().getColor(ColorIds.rowColorOdd));
					
					TextView sno = new TextView(fdsummary.this);
					sno.setId(100*i+1);
					// The left cell holds a label resource, and the right cell holds the value
					// read from the reply for deposit i.
					sno.setText(ResourceIds2.accountNumberLabel);
					sno.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					sno.setTextColor(Color.parseColor("#000000"));
					sno.setPadding(0, 0, 5, 0);
					tr_head.addView(sno);// add the column to the table row here
					
					TextView account = new TextView(fdsummary.this);
					account.setId(100*i+2);
					// The tag name has the index appended, for example ACNO3 for the third
					// deposit, and is uppercase to match the uppercased reply.
					account.setText(parseTagValueChecked(response,"ACNO"+i));
					account.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					account.setTextColor(Color.parseColor("#000000"));
					tr_head.addView(account);// add the column to the table row here
					
					// Rows are appended in code order, so the order of these addView calls decides
					// the on-screen order of the fields.
					layout.addView(tr_head, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
					
					TableRow tr_head3 = new TableRow(fdsummary.this);
					tr_head3.setId(1000*i);
					tr_head3.setPadding(3, 3, 3, 3);
					tr_head3.setBackgroundColor(getResources().getColor(ColorIds.rowColorEven));
					
					TextView description = new TextView(fdsummary.this);
					description.setId(1000*i+1);
					description.setText(ResourceIds2.nameLabel);// set the text for the header 
					description.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					description.setTextColor(Color.parseColor("#000000"));
					description.setPadding(0, 0, 5, 0);
					tr_head3.addView(description);// add the column to the table row here
					
					TextView value = new TextView(fdsummary.this);
					value.setId(1000*i+2);
					value.setText(parseTagValueChecked(response,"NAME"+i));
					value.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					value.setTextColor(Color.parseColor("#000000"));
					tr_head3.addView(value);// add the column to the table row here
					layout.addView(tr_head3, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
					TableRow tr_head10 = new TableRow(fdsummary.this);
					tr_head10.setId(10000*i);
					tr_head10.setPadding(3, 3, 3, 3);
					tr_head10.setBackgroundColor(getResources().getColor(ColorIds.rowColorOdd));
					
					TextView name = new TextView(fdsummary.this);
					name.setId(10000*i+1);
					name.setText(ResourceIds2.depositNumberLabel);// set the text for the header 
					name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					name.setTextColor(Color.parseColor("#000000"));
					name.setPadding(0, 0, 5, 0);
					tr_head10.addView(name);// add the column to the table row here
					
					TextView mobile = new TextView(fdsummary.this);
					mobile.setId(10000*i+2);
					mobile.setText(parseTagValueChecked(response,"DEPOSITNUMBER"+i));
					mobile.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					mobile.setTextColor(Color.parseColor("#000000"));
					tr_head10.addView(mobile);// add the column to the table row here
					layout.addView(tr_head10, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
					TableRow tr_head12 = new TableRow(fdsummary.this);
					tr_head12.setId(100000*i);
					tr_head12.setPadding(3, 3, 3, 3);
					tr_head12.setBackgroundColor(getResources().getColor(ColorIds.rowColorEven));
					
					TextView user = new TextView(fdsummary.this);
					user.setId(100000*i+1);
					user.setText(ResourceIds2.depositDateLabel);// set the text for the header 
					user.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					user.setTextColor(Color.parseColor("#000000"));
					user.setPadding(0, 0, 5, 0);
					tr_head12.addView(user);// add the column to the table row here
					
					TextView maker = new TextView(fdsummary.this);
					maker.setId(100000*i+2);
					maker.setText(parseTagValueChecked(response,"DEPOSITDATE"+i));
					maker.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					maker.setTextColor(Color.parseColor("#000000"));
					tr_head12.addView(maker);// add the column to the table row here
					layout.addView(tr_head12, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
					TableRow tr_head5 = new TableRow(fdsummary.this);
					tr_head5.setId(500000*i);
					tr_head5.setPadding(3, 3, 3, 3);
					tr_head5.setBackgroundColor(getResources().getColor(ColorIds.rowColorOdd));
					
					TextView date = new TextView(fdsummary.this);
					date.setId(500000*i+1);
					date.setText(ResourceIds2.depositAmountLabel);// set the text for the header 
					date.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					date.setTextColor(Color.parseColor("#000000"));
					date.setPadding(0, 0, 5, 0);
					tr_head5.addView(date);// add the column to the table row here
					
					TextView checker = new TextView(fdsummary.this);
					checker.setId(500000*i+2);
					// A non-numeric amount throws NumberFormatException into the catch. Rows added
					// for earlier deposits, and the earlier rows of this one, stay on screen.
					Double d=Double.parseDouble(parseTagValueChecked(response,"DEPOSITAMOUNT"+i));
					// The last grouping separator sets groups of three, and two decimals are
					// forced. For example, 1234567.5 is shown as 1,234,567.50.
					DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
					checker.setText(formatter.format(d));
					checker.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					checker.setTextColor(Color.parseColor("#000000"));
					tr_head5.addView(checker);// add the column to the table row here
					layout.addView(tr_head5, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
		
					TableRow tr_head6 = new TableRow(fdsummary.this);
					tr_head6.setId(600000*i);
					tr_head6.setPadding(3, 3, 3, 3);
					tr_head6.setBackgroundColor(getResources().getColor(ColorIds.rowColorEven));
					
					TextView Aname = new TextView(fdsummary.this);
					Aname.setId(600000*i+1);
					Aname.setText(ResourceIds2.maturityDateLabel);// set the text for the header 
					Aname.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					Aname.setTextColor(Color.parseColor("#000000"));
					Aname.setPadding(0, 0, 5, 0);
					tr_head6.addView(Aname);// add the column to the table row here
					
					TextView Sub = new TextView(fdsummary.this);
					Sub.setId(600000*i+2);
					Sub.setText(parseTagValueChecked(response,"MATURITYDATE"+i));
					Sub.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					Sub.setTextColor(Color.parseColor("#000000"));
					
					tr_head6.addView(Sub);// add the column to the table row here
					layout.addView(tr_head6, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
		
					TableRow tr_head7 = new TableRow(fdsummary.this);
					tr_head7.setId(700000*i);
					tr_head7.setPadding(3, 3, 3, 3);
					tr_head7.setBackgroundColor(getResources().getColor(ColorIds.rowColorOdd));
					
					TextView type = new TextView(fdsummary.this);
					type.setId(700000*i+1);
					
					type.setText(ResourceIds2.maturityAmountLabel);// set the text for the header 
					type.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					type.setTextColor(Color.parseColor("#000000"));
					type.setPadding(0, 0, 5, 0);
					tr_head7.addView(type);// add the column to the table row here
					
					TextView category = new TextView(fdsummary.this);
					category.setId(700000*i+2);
					// This is formatted the same way as the deposit amount, so 50000 becomes
					// 50,000.00, and a bad value ends the loop in the catch.
					Double e=Double.parseDouble(parseTagValueChecked(response,"MATURITYAMOUNT"+i));
					DecimalFormat format = new DecimalFormat("#,###,##0.00");
					category.setText(format.format(e));
					category.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					category.setTextColor(Color.parseColor("#000000"));
					
					tr_head7.addView(category);// add the column to the table row here
					layout.addView(tr_head7, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
					TableRow tr_head9 = new TableRow(fdsummary.this);
					tr_head9.setId(800000*i);
					tr_head9.setPadding(3, 3, 3, 3);
					tr_head9.setBackgroundColor(getResources().getColor(ColorIds.rowColorEven));
					
					TextView period = new TextView(fdsummary.this);
					period.setId(800000*i+1);
					period.setText(ResourceIds2.interestRateLabel);// set the text for the header 
					period.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					period.setTextColor(Color.parseColor("#000000"));
					period.setPadding(0, 0, 5, 0);
					tr_head9.addView(period);// add the column to the table row here
					
					TextView method = new TextView(fdsummary.this);
					method.setId(800000*i+2);
					method.setText(parseTagValueChecked(response,"INTERESTRATE"+i));
					method.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					method.setTextColor(Color.parseColor("#000000"));
					tr_head9.addView(method);// add the column to the table row here
					layout.addView(tr_head9, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
					TableRow tr_head10c = new TableRow(fdsummary.this);
					tr_head10c.setId(900000*i);
					tr_head10c.setPadding(3, 3, 3, 3);
					tr_head10c.setBackgroundColor(getResources().getColor(ColorIds.rowColorOdd));
					
					TextView cust = new TextView(fdsummary.this);
					cust.setId(900000*i+1);
					cust.setText(ResourceIds2.currencyLabel);// set the text for the header 
					cust.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					cust.setTextColor(Color.parseColor("#000000"));
					cust.setPadding(0, 0, 5, 0);
					tr_head10c.addView(cust);// add the column to the table row here
					
					TextView theCust = new TextView(fdsummary.this);
					theCust.setId(900000*i+2);
					theCust.setText(parseTagValueChecked(response,"CURRENCYCODE"+i));
					theCust.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					theCust.setTextColor(Color.parseColor("#000000"));
					tr_head10c.addView(theCust);// add the column to the table row here
					layout.addView(tr_head10c, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
		
		
					TableRow tr_head110 = new TableRow(fdsummary.this);
					tr_head110.setId(110*i);
					tr_head110.setPadding(3, 3, 3, 3);
					tr_head110.setBackgroundColor(getResources().getColor(ColorIds.rowColorEven));
					
					TextView v1 = new TextView(fdsummary.this);
					v1.setId(110*i+1);
					v1.setText(ResourceIds2.interestAmountLabel);// set the text for the header 
					v1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					v1.setTextColor(Color.parseColor("#000000"));
					v1.setPadding(0, 0, 5, 0);
					tr_head110.addView(v1);// add the column to the table row here
					
					TextView v2 = new TextView(fdsummary.this);
					v2.setId(110*i+2);
					// Interest amount uses the same two-decimal grouping, so 812.3 is shown as
					// 812.30.
					Double k=Double.parseDouble(parseTagValueChecked(response,"INTERESTAMOUNT"+i));
					DecimalFormat format1 = new DecimalFormat("#,###,##0.00");
					v2.setText(format1.format(k));
					v2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					v2.setTextColor(Color.parseColor("#000000"));
					tr_head110.addView(v2);// add the column to the table row here
					layout.addView(tr_head110, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					
					// blank spacer row between deposits
					TableRow tr1g = new TableRow(fdsummary.this);
					// The spacer gets IDs from its own multiplier, so for i=1 the row is 660000
					// and its two empty cells are 660001 and 660002.
					tr1g.setId(660000*i);
					tr1g.setPadding(3, 3, 3, 3);
					tr1g.setBackgroundColor(Color.WHITE);
					
					TextView g1 = new TextView(fdsummary.this);
					g1.setId(660000*i+1);
					g1.setText("");
					g1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					g1.setPadding(0, 0, 5, 0);
					tr1g.addView(g1);// add the column to the table row here
					
					TextView g2 = new TextView(fdsummary.this);
					g2.setId(660000*i+2);
					g2.setText("");
					g2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
					tr1g.addView(g2);// add the column to the table row here
					layout.addView(tr1g, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					
					}
					
					// The message is cleared only after every deposit row has been built without
					// an exception.
					messageText.setText("");
					} catch (Exception ex) {
						// Reached on any parse or view error while building rows; rows already
						// added are not removed.
						messageText.setText(getResources().getString(ResourceIds2.requestFailedMessage));
					}
				}
			}
				
		};
		

		new Thread() {
			public void run() {
				try {
					// The order matters: the checksum is computed over the request without the
					// checksum, and only then is it appended.
					requestXml = buildRequestXml();
					checksum=sha512Hash(requestXml);
			        requestXml=appendChecksum(requestXml,checksum);
					HttpClient httpClient = createHttpClient();
					HttpParams params = httpClient.getParams();
					// Both the connect timeout and the socket read timeout are 120000 ms, which is
					// two minutes each.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					// The whole request XML is sent as one URL-encoded form field named
					// strRequest, encoded in UTF-8.
					nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					HttpEntity entity = httpClient.execute(httpPost).getEntity();
					if (entity != null) {
						// The body is uppercased once here, so every later tag lookup and entity
						// replacement uses uppercase names such as &LT; instead of &lt;.
						response = EntityUtils.toString(entity).toUpperCase();
						// An HTML reply is sorted into one of two messages: a page starting with a
						// DOCTYPE, or an error page starting with an HTML error title.
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if (response.toUpperCase().startsWith("<!DOCTYPE"))
								errorMessage = getResources().getString(ResourceIds2.htmlPageMessage);
							else
								errorMessage = getResources().getString(ResourceIds2.serverErrorMessage);
							handler.sendEmptyMessage(0);
							return;
						}
					}
					
					// If the entity was null, response is still null here and indexOf throws,
					// which ends in the generic failure catch. A result of 0 or -1 counts as a
					// missing root tag.
					if (response.indexOf("VSTLRESPONSE")<=0) {
						errorMessage = getResources().getString(ResourceIds2.invalidResponseMessage);
						handler.sendEmptyMessage(0);
						return;
					}
					
					// Escaped markup is turned back into tags before the root element and checksum
					// are extracted. &AMP; is replaced last so that the earlier replacements do
					// not decode text that had an escaped ampersand.
					String responseXml = replaceText(response, "&LT;", "<");
					responseXml = replaceText(responseXml, "&GT;", ">");
					responseXml = replaceText(responseXml, "&AMP;", "&");
					
					// The digest covers the root element rebuilt from its extracted content, taken
					// from the uppercased text, which is why the comparison below ignores case.
					String sum = sha512Hash("<VSTLRESPONSE>"+extractXmlTag(responseXml, "VSTLRESPONSE")+"</VSTLRESPONSE>");

					// The default of "0" is compared when the reply has no VSTLCHECKSUM tag, so
					// such a reply reaches the checksum error unless the digest equals "0".
					String currentChecksum="0";
					if(response.indexOf("VSTLCHECKSUM")>0) {
						currentChecksum=extractXmlTag(responseXml, "VSTLCHECKSUM");
					}
					if(!sum.equalsIgnoreCase(currentChecksum)) {
						errorMessage = getResources().getString(ResourceIds2.checksumErrorMessage);
						handler.sendEmptyMessage(0);
						return;
					}
					
					// Only an exact "0" counts as success; the handler then builds the table from
					// response.
					String code = parseTagValueChecked(response, "RESULTCODE");
					
					if(code.equals("0")) {
						errorMessage ="";
						handler.sendEmptyMessage(0);
						return;
					}else {
						// For any other code, the server's RESULTDESC text is used as the error
						// shown, in uppercase because the whole reply was uppercased.
						errorMessage = parseTagValueChecked(response,"RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}	
				} catch (Exception e) {
					e.printStackTrace();
					// This covers network, encoding and parsing failures, and it still sends a
					// message so the handler dismisses the progress dialog.
					errorMessage = getResources().getString(ResourceIds2.requestFailedMessage);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
		}
	/**
	 * The lifecycle overrides below only delegate to the superclass and add no behaviour of their
	 * own.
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

	@Override
	public void onStop() {
		super.onStop();
	}
}
