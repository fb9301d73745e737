/*
 * Fetches a list of transactions from a web service on a background thread and shows each one as a
 * block of label and value rows in a table. Tapping a transaction's scroll id switches to a detail
 * view filled from that row's data. onCreate starts a thread that runs fetchTransactionList, then
 * spins until the shared volatile loadState becomes 1. The fetch sets it on each return, and the
 * thread's catch blocks set it on failure. fetchTransactionList builds an XML request, hashes it,
 * posts it as a form field, uppercases the reply and reads numbered tags from it. Each scroll id
 * view carries its transaction's ten fields in its tag, and onLinkClick splits them back out, so
 * the field order written there and the indices read there must match.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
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
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;






/**
 * Uses three tables as screens: listTable is shown first, and detailTable and actionTable stay
 * hidden until a transaction is tapped. The fields hold view references looked up once in
 * onCreate, plus the request, response and selection state shared between the fetch and the click
 * handler.
 */
public class transactionack extends BankActivity implements View.OnClickListener {
	TableLayout listTable;
	TableLayout detailTable;
	TableLayout actionTable;
    /**
     * Holds the request body as last built by fetchTransactionList, including whatever
     * appendChecksum adds, and is rewritten on every fetch.
     */
    private String requestXml = "";
    private String signature = "";
    TextView fromAccountView;
    TextView fromAccountNameView;
    TextView toAccountView;
    TextView toAccountNameView;
    TextView transactionTypeView;
    TextView amountView;
    TextView particularsView;
    TextView dateView;
    TextView userIdView;
    /**
     * Stores the server reply uppercased, so every tag name passed to parseTagValueChecked is
     * written in capitals.
     */
    String responseXml = null;
    String resultDescription = null;
    ProgressDialog progressDialog;
    /**
     * Is 0 while the fetch runs and 1 once it has finished or failed. It is volatile so the loop
     * in onCreate sees the write made by the background thread.
     */
    volatile Integer loadState = 0;
    Boolean loadFlag = false;
    /**
     * Only selectedScrollId is filled on a click, from field 0 of the tag; the other detail fields
     * go straight to their views.
     */
    String selectedScrollId = null;
    String selectedFromAccount = null;
    String selectedFromName = null;
    String selectedToAccount = null;
    String selectedToName = null;
    String selectedTransactionType = null;
    String selectedAmount = null;
    String selectedParticulars = null;
    String selectedDate = null;
    String selectedUserId = null;
    TextView messageView;
	@Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, so these two calls have to stay
    	// ahead of it.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(LayoutIds.transactionAckLayout, null);
        setContentView(v);
        
		listTable = (TableLayout)findViewById(ResourceIds.transactionListTable);
		detailTable = (TableLayout)findViewById(ResourceIds.transactionDetailTable);
		actionTable = (TableLayout)findViewById(ResourceIds.transactionActionTable);
		fromAccountView = (TextView)findViewById(ResourceIds.fromAccountText);
		fromAccountNameView = (TextView)findViewById(ResourceIds.fromAccountNameText);
		toAccountView = (TextView)findViewById(ResourceIds.toAccountText);
		toAccountNameView = (TextView)findViewById(ResourceIds.toAccountNameText);
		transactionTypeView = (TextView)findViewById(ResourceIds.transactionTypeText);
		amountView = (TextView)findViewById(ResourceIds.amountText);
		particularsView = (TextView)findViewById(ResourceIds.particularsText);
		dateView = (TextView)findViewById(ResourceIds.transactionDateText);
		userIdView = (TextView)findViewById(ResourceIds.userIdText);
		// The list is the only visible table at first; onLinkClick reverses these three
		// visibilities.
		listTable.setVisibility(View.VISIBLE);
		detailTable.setVisibility(View.GONE);
		actionTable.setVisibility(View.GONE);
		resultDescription = "";
		messageView = (TextView)findViewById(ResourceIds.messageText);
		// The request runs off the main thread. Each exception type still sets loadState, so the
		// wait below can end even when the request fails.
		Thread t1 = new Thread() {
			public void run() {
				try {
					fetchTransactionList();
				} catch (ClientProtocolException e) {
					messageView.setText(e.toString());
					loadState = 1;
				} catch (IOException e) {
					messageView.setText(e.toString());
					loadState = 1;
				} catch (RuntimeException e) {
					messageView.setText(e.toString());
					loadState = 1;
				}
			}
		};
		t1.start();
		// block until the background request has finished
		while (loadState < 1);
		// This reset runs before any tap can be handled, because taps arrive on the main thread,
		// which is blocked by the loop until the fetch ends.
		selectedScrollId = "";
		selectedFromAccount = "";
		selectedFromName = "";
		selectedToAccount = "";
		selectedToName = "";
		selectedTransactionType = "";
		selectedAmount = "";
		selectedParticulars = "";
		selectedDate = "";
		selectedUserId = "";

        // Sets up an indeterminate progress dialog that the user cannot cancel; this code only
        // configures it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.progressIcon);
        progressDialog.setCancelable(false);
        ImageView logoutButton = (ImageView)findViewById(ResourceIds.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Passes the activity itself to showExitDialog, so the dialog is shown in this
            	// screen's context.
            	transactionack.this.showExitDialog(transactionack.this);
            }
        });
        ImageView springButton = (ImageView)findViewById(ResourceIds.backButton);
        springButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Finishing the activity returns to whatever screen is below it in the back stack.
            	transactionack.this.finish();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }
	
	/**
	 * Runs on the background thread started in onCreate. ClientProtocolException and IOException
	 * propagate to that thread's catch blocks, while result codes and empty lists are handled here
	 * by messages. Every return sets loadState to 1.
	 */
	private void fetchTransactionList() throws IOException {
		// A user type of "P", in any case, sends its own alpha code as PRIMUSERID, and any other
		// type sends primaryUserId. A null userType throws here, and that exception reaches the
		// thread's RuntimeException catch.
		if (userType.toString().equalsIgnoreCase("P")) {
			// A fresh random UUID gives each request its own UNIQUEREQNO, even when the rest of
			// the XML is identical.
			requestXml = "<VSTLREQUEST>"
					+ "<REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE>"
					+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
					+ "<PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
					+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
					+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
					+ "<USERTYPE>" + userType + "</USERTYPE><PRIMUSERID>"
					+ userAlphaCode + "</PRIMUSERID>" + requestFooter
					+ "</VSTLREQUEST>";
		} else {
			requestXml = "<VSTLREQUEST>"
					+ "<REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE>"
					+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
					+ "<PROGID>43</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
					+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
					+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
					+ "<USERTYPE>" + userType + "</USERTYPE><PRIMUSERID>"
					+ primaryUserId + "</PRIMUSERID>" + requestFooter
					+ "</VSTLREQUEST>";
		}
		// The hash covers the XML exactly as built above, so any change to the request body must
		// be made before this line.
		signature = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, signature);
		HttpClient httpclient = createHttpClient();
		HttpParams httpParameters0 = httpclient.getParams();
		// Both limits are 120000 ms, or two minutes: one for opening the connection and one for
		// each wait on the socket while reading.
		HttpConnectionParams.setConnectionTimeout(httpParameters0, 120000);
		HttpConnectionParams.setSoTimeout(httpParameters0, 120000);
		HttpPost httpost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetTransactionListForAck");
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		// The whole XML travels as a single form field, strRequest, URL-encoded as UTF-8.
		nvps.add(new BasicNameValuePair("strRequest", requestXml));
		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpEntity entity = null;
		entity = httpclient.execute(httpost).getEntity();
		if (entity != null) {
			// Uppercasing happens once, here, so values such as names and particulars also reach
			// the screen in capitals.
			responseXml = EntityUtils.toString(entity).toUpperCase();
			// A reply that starts like an HTML page is treated as a server error. The method stops
			// here without a message, and the list stays empty.
			if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadState = 1;
				return;
			}
		} else {
			loadState = 1;
			return;
		}
		// The test uses > 0, not >= 0, so the marker must come after the first character, as in
		// "<VSTLRESPONSE>", where it sits at index 1. Without it, no rows or message are produced
		// and only loadState is set.
		if (responseXml.indexOf("VSTLRESPONSE") > 0) {
			String statusCode = parseTagValueChecked(responseXml, "RESULTCODE");
			// Only a RESULTCODE of exactly "0" builds rows; any other code shows RESULTDESC
			// instead.
			if (statusCode.equals("0")) {
				// Is shared by every value TextView. Weight 1 lets the value column take the row's
				// spare width next to the label.
				TableRow.LayoutParams lp = new TableRow.LayoutParams();
				lp.weight = 1;lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				int loopMax = 0;
				// COUNT must parse as an int, or parseInt throws NumberFormatException, which the
				// thread's RuntimeException catch shows. A count of 0 shows the no-records message
				// and adds no rows.
				int resultCount = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT".toUpperCase()));
				if (resultCount == 0) {
					loadState = 1;
					messageView.setText(ResourceIds2.noRecordsMessage);
					return;
				}
				// Tags are numbered from 1, so transaction n is read from FROMACn, AMOUNTn and so
				// on, up to COUNT.
				for (loopMax = 1; loopMax <= resultCount; loopMax++) {
					// Each transaction adds eleven rows: ten label and value rows, then one blank
					// spacer row.
					TableRow row1 = new TableRow(this);
					// Row k of a transaction uses multiplier 100+k for rows 1 to 9, and 1010 and
					// 1011 for rows 10 and 11. The label gets +1 and the value +2, so transaction
					// 2's first row gets id 202, its label 203 and its value 204.
					row1.setId(loopMax * 101);
					row1.setPadding(3, 3, 3, 3);
					// Rows alternate between two shades of blue, odd rows the darker one, so each
					// field is easy to tell from its neighbours.
					row1.setBackgroundColor(Color.parseColor("#ccecff"));
					TextView tv1a = new TextView(this);
					tv1a.setId((loopMax * 101) + 1);
			        tv1a.setText(ResourceIds2.scrollIdLabel);
			        tv1a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv1a.setTextColor(Color.parseColor("#065480"));
					tv1a.setPadding(0, 0, 5, 0);
					row1.addView(tv1a);
			        TextView tv1b = new TextView(this);
			        tv1b.setId((loopMax * 101) + 2);
			        // Only the scroll id is underlined and clickable, so it is the one entry point
			        // into the detail view.
			        tv1b.setText(Html.fromHtml("<u>" + parseTagValueChecked(responseXml, "TSCROLLID" + loopMax) + "</u>"));
			        // the tag carries all fields of the transaction, joined by '$'
			        tv1b.setTag(parseTagValueChecked(responseXml, "TSCROLLID" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "FROMAC" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "FROMACNAME" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "TOACNO" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "TOACNAME" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "TRNTYPE" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "AMOUNT" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "PARTICULARS" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "TRNDATE" + loopMax)
			        		+ "$" + parseTagValueChecked(responseXml, "USERID" + loopMax));
			        // The tag order fixes the indices onLinkClick reads: 0 scroll id, 1 from
			        // account, 2 from name, 3 to account, 4 to name, 5 type, 6 amount, 7
			        // particulars, 8 date, 9 user id. A value containing '$' would shift every
			        // later index.
			        tv1b.setClickable(true);
			        // Forwards the tapped TextView itself, so onLinkClick can read the tag set
			        // above.
			        tv1b.setOnClickListener(new View.OnClickListener() {
				    	public void onClick(View v) {
				    		onLinkClick(v);
				    	}
			        });
			        tv1b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv1b.setTextColor(Color.parseColor("#242424"));
			        tv1b.setLayoutParams(lp);
					row1.addView(tv1b);
					listTable.addView(row1,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));

			        TableRow row2 = new TableRow(this);
			        row2.setId(loopMax * 102);
			        row2.setPadding(3, 3, 3, 3);
			        row2.setBackgroundColor(Color.parseColor("#e6f4ff"));
			        TextView tv2a = new TextView(this);
			        tv2a.setId((loopMax * 102) + 1);
			        tv2a.setText(ResourceIds2.fromAccountLabel);
			        tv2a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv2a.setTextColor(Color.parseColor("#065480"));
					tv2a.setPadding(0, 0, 5, 0);
			        row2.addView(tv2a);
			        TextView tv2b = new TextView(this);
			        tv2b.setId((loopMax * 102) + 2);
			        tv2b.setText(parseTagValueChecked(responseXml, "FROMAC" + loopMax));
			        tv2b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv2b.setTextColor(Color.parseColor("#242424"));
			        tv2b.setLayoutParams(lp);
			        row2.addView(tv2b);
					listTable.addView(row2,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));

			        TableRow row3 = new TableRow(this);
			        row3.setId(loopMax * 103);
			        row3.setPadding(3, 3, 3, 3);
			        row3.setBackgroundColor(Color.parseColor("#ccecff"));
			        TextView tv3a = new TextView(this);
			        tv3a.setId((loopMax * 103) + 1);
			        tv3a.setText(ResourceIds2.accountNameLabel);
			        tv3a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv3a.setTextColor(Color.parseColor("#065480"));
					tv3a.setPadding(0, 0, 5, 0);
			        row3.addView(tv3a);
			        TextView tv3b = new TextView(this);
			        tv3b.setId((loopMax * 103) + 2);
			        tv3b.setText(parseTagValueChecked(responseXml, "FROMACNAME" + loopMax));
			        tv3b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv3b.setTextColor(Color.parseColor("#242424"));
			        tv3b.setLayoutParams(lp);
			        row3.addView(tv3b);
					listTable.addView(row3,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        TableRow row4 = new TableRow(this);
			        row4.setId(loopMax * 104);
			        row4.setPadding(3, 3, 3, 3);
			        row4.setBackgroundColor(Color.parseColor("#e6f4ff"));
			        TextView tv4a = new TextView(this);
			        tv4a.setId((loopMax * 104) + 1);
			        tv4a.setText(ResourceIds2.toAccountLabel);
			        tv4a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv4a.setTextColor(Color.parseColor("#065480"));
					tv4a.setPadding(0, 0, 5, 0);
			        row4.addView(tv4a);
			        TextView tv4b = new TextView(this);
			        tv4b.setId((loopMax * 104) + 2);
			        tv4b.setText(parseTagValueChecked(responseXml, "TOACNO" + loopMax));
			        tv4b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv4b.setTextColor(Color.parseColor("#242424"));
			        tv4b.setLayoutParams(lp);
			        row4.addView(tv4b);
					listTable.addView(row4,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        TableRow row5 = new TableRow(this);
			        row5.setId(loopMax * 105);
			        row5.setPadding(3, 3, 3, 3);
			        row5.setBackgroundColor(Color.parseColor("#ccecff"));
			        TextView tv5a = new TextView(this);
			        tv5a.setId((loopMax * 105) + 1);
			        tv5a.setText(ResourceIds2.accountNameLabel);
			        tv5a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv5a.setTextColor(Color.parseColor("#065480"));
					tv5a.setPadding(0, 0, 5, 0);
			        row5.addView(tv5a);
			        TextView tv5b = new TextView(this);
			        tv5b.setId((loopMax * 105) + 2);
			        tv5b.setText(parseTagValueChecked(responseXml, "CREDITACNAME" + loopMax));
			        tv5b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv5b.setTextColor(Color.parseColor("#242424"));
			        tv5b.setLayoutParams(lp);
			        row5.addView(tv5b);
					listTable.addView(row5,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        TableRow row6 = new TableRow(this);
			        row6.setId(loopMax * 106);
			        row6.setPadding(3, 3, 3, 3);
			        row6.setBackgroundColor(Color.parseColor("#e6f4ff"));
			        TextView tv6a = new TextView(this);
			        tv6a.setId((loopMax * 106) + 1);
			        tv6a.setText(ResourceIds2.transactionTypeLabel);
			        tv6a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv6a.setTextColor(Color.parseColor("#065480"));
					tv6a.setPadding(0, 0, 5, 0);
			        row6.addView(tv6a);
			        TextView tv6b = new TextView(this);
			        tv6b.setId((loopMax * 106) + 2);
			        tv6b.setText(parseTagValueChecked(responseXml, "TRNTYPE" + loopMax));
			        tv6b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv6b.setTextColor(Color.parseColor("#242424"));
			        tv6b.setLayoutParams(lp);
			        row6.addView(tv6b);
					listTable.addView(row6,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        TableRow row7 = new TableRow(this);
			        row7.setId(loopMax * 107);
			        row7.setPadding(3, 3, 3, 3);
			        row7.setBackgroundColor(Color.parseColor("#ccecff"));
			        TextView tv7a = new TextView(this);
			        tv7a.setId((loopMax * 107) + 1);
			        tv7a.setText(ResourceIds2.amountLabel);
			        tv7a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv7a.setTextColor(Color.parseColor("#065480"));
					tv7a.setPadding(0, 0, 5, 0);
			        row7.addView(tv7a);
			        TextView tv7b = new TextView(this);
			        tv7b.setId((loopMax * 107) + 2);
			        tv7b.setText(parseTagValueChecked(responseXml, "AMOUNT" + loopMax));
			        tv7b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv7b.setTextColor(Color.parseColor("#242424"));
			        tv7b.setLayoutParams(lp);
			        row7.addView(tv7b);
					listTable.addView(row7,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        TableRow row8 = new TableRow(this);
			        row8.setId(loopMax * 108);
			        row8.setPadding(3, 3, 3, 3);
			        row8.setBackgroundColor(Color.parseColor("#e6f4ff"));
			        TextView tv8a = new TextView(this);
			        tv8a.setId((loopMax * 108) + 1);
			        tv8a.setText(ResourceIds2.particularsLabel);
			        tv8a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv8a.setTextColor(Color.parseColor("#065480"));
					tv8a.setPadding(0, 0, 5, 0);
			        row8.addView(tv8a);
			        TextView tv8b = new TextView(this);
			        tv8b.setId((loopMax * 108) + 2);
			        tv8b.setText(parseTagValueChecked(responseXml, "PARTICULARS" + loopMax));
			        tv8b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv8b.setTextColor(Color.parseColor("#242424"));
			        tv8b.setLayoutParams(lp);
			        row8.addView(tv8b);
					listTable.addView(row8,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        TableRow row9 = new TableRow(this);
			        row9.setId(loopMax * 109);
			        row9.setPadding(3, 3, 3, 3);
			        row9.setBackgroundColor(Color.parseColor("#ccecff"));
			        TextView tv9a = new TextView(this);
			        tv9a.setId((loopMax * 109) + 1);
			        tv9a.setText(ResourceIds2.particularsLabel);
			        tv9a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv9a.setTextColor(Color.parseColor("#065480"));
					tv9a.setPadding(0, 0, 5, 0);
			        row9.addView(tv9a);
			        TextView tv9b = new TextView(this);
			        tv9b.setId((loopMax * 109) + 2);
			        tv9b.setText(parseTagValueChecked(responseXml, "TRNDATE" + loopMax));
			        tv9b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv9b.setTextColor(Color.parseColor("#242424"));
			        tv9b.setLayoutParams(lp);
			        row9.addView(tv9b);
					listTable.addView(row9,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

			        TableRow row10 = new TableRow(this);
			        row10.setId(loopMax * 1010);
			        row10.setPadding(3, 3, 3, 3);
			        row10.setBackgroundColor(Color.parseColor("#e6f4ff"));
			        TextView tv10a = new TextView(this);
			        tv10a.setId((loopMax * 1010) + 1);
			        tv10a.setText(ResourceIds2.particularsLabel);
			        tv10a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv10a.setTextColor(Color.parseColor("#065480"));
					tv10a.setPadding(0, 0, 5, 0);
			        row10.addView(tv10a);
			        TextView tv10b = new TextView(this);
			        tv10b.setId((loopMax * 1010) + 2);
			        tv10b.setText(parseTagValueChecked(responseXml, "USERID" + loopMax));
			        tv10b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv10b.setTextColor(Color.parseColor("#242424"));
			        tv10b.setLayoutParams(lp);
			        row10.addView(tv10b);
					listTable.addView(row10,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			        
			        // A spacer row with white background and white empty text separates one
			        // transaction's block from the next.
			        TableRow row11 = new TableRow(this);
			        row11.setId(loopMax * 1011);
			        row11.setPadding(3, 3, 3, 3);
			        row11.setBackgroundColor(Color.parseColor("#ffffff"));
			        TextView tv11a = new TextView(this);
			        tv11a.setId((loopMax * 1011) + 1);
			        tv11a.setText("");
			        tv11a.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv11a.setTextColor(Color.parseColor("#ffffff"));
					tv11a.setPadding(0, 0, 5, 0);
			        row11.addView(tv11a);
			        TextView tv11b = new TextView(this);
			        tv11b.setId((loopMax * 1011) + 2);
			        tv11b.setText("");
			        tv11b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv11b.setTextColor(Color.parseColor("#ffffff"));
			        tv11b.setLayoutParams(lp);
			        row11.addView(tv11b);
					listTable.addView(row11,new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
					
				}
			} else {
				// On a non-zero result code, the server's description becomes the only feedback,
				// and the list stays empty.
				resultDescription = parseTagValueChecked(responseXml, "RESULTDESC");
				messageView.setText(resultDescription);
			}
		}
		// This final assignment releases the wait in onCreate for the success path, the non-zero
		// result code path and the missing-marker path.
		loadState = 1;
		return;
	}
	
	/**
	 * Switches from the list to the detail and action tables and fills them from the tapped view's
	 * tag. It expects v to be one of the scroll id views built in fetchTransactionList, whose tag
	 * holds ten '$'-joined fields.
	 */
	public void onLinkClick(View v) {
		listTable.setVisibility(View.GONE);
		detailTable.setVisibility(View.VISIBLE);
		actionTable.setVisibility(View.VISIBLE);
    	String txlist = v.getTag().toString();
    	System.out.println(txlist);
    	// The -1 limit keeps trailing empty fields, so "A$B$" splits into three parts, not two. An
    	// empty user id or date therefore still yields ten entries, and indices 8 and 9 exist.
    	String[] txarr = txlist.split("\\$", -1);
		// Only the scroll id is kept in a field; the other nine values are written straight into
		// the detail views.
		selectedScrollId = txarr[0];
		fromAccountView.setText(txarr[1]);
		fromAccountNameView.setText(txarr[2]);
		toAccountView.setText(txarr[3]);
		toAccountNameView.setText(txarr[4]);
		transactionTypeView.setText(txarr[5]);
		amountView.setText(txarr[6]);
		particularsView.setText(txarr[7]);
		dateView.setText(txarr[8]);
		userIdView.setText(txarr[9]);
    }

	/**
	 * View.OnClickListener requires this method, and its body is empty, so clicks routed to the
	 * activity itself do nothing.
	 */
	public void onClick(View v) {
	}
	
}
