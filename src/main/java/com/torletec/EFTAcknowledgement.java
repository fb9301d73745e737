/*
 * Lists transfers waiting for acknowledgement, shows the details of the one the user taps, and
 * sends an approve or reject status for it. The three network methods share one pattern. Each
 * builds an XML request string, hashes it with sha512Hash and attaches the hash with
 * appendChecksum, then posts the result as the form field strRequest on a new thread. The reply is
 * uppercased and stored in response, and the worker signals a Handler that dismisses the progress
 * dialog and updates the views. The worker writes response, errorMessage, request and
 * requestSignature, and the handler reads them. scrollId is set when a row is tapped and is read
 * later by the acknowledge and reject requests.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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

import app.resources.TransferAdapter;
import app.resources.ResourceIds;
import app.LayoutIds;
import app.StringIds;





public class EFTAcknowledgement extends BankActivity {

	/**
	 * Uppercased body of the most recent reply, shared by all three requests. Every
	 * parseTagValueChecked call in this class asks for an uppercase tag name to match it.
	 */
	String response = null;
	/**
	 * An empty string means the last request succeeded. Each loader resets it before starting, and
	 * every handler branches on its length.
	 */
	String errorMessage = "";

	private TransferAdapter adapter;
	/**
	 * Backing list of the adapter. Only the list handler replaces its contents, and row clicks
	 * index into it by position.
	 */
	private ArrayList<HashMap<String, String>> transactions = new ArrayList<>();

	private ListView listView;

	private ProgressDialog progressDialog;
	private String request = "";
	private String requestSignature = "";

	private TextView transactionTypeText, debitAccountText, branchText, bankText, receivingAccountText, amountText,
			particularsText;

	/**
	 * TSCROLLID of the row last opened. buildApprovedTrnRequest puts it into SCROLLIDLIST, so
	 * acknowledge and reject act on the transaction whose details are showing.
	 */
	String scrollId = "";

	private LinearLayout detailsLayout;
	private Button acknowledgeButton, rejectButton;
	AlertDialog.Builder errorDialog, successDialog, confirmDialog;
	HashMap<String, String> selectedTransaction;

	/**
	 * Builds the acknowledgement request with a fresh UUID as UNIQUEREQNO, so each submission gets
	 * a new request number. newStatus is "15" from the acknowledge button or "16" from the reject
	 * button.
	 */
	private String buildApprovedTrnRequest(String newStatus) {

		return "<VSTLREQUEST><REQUESTTYPE>ApprovedTrnACK</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>201</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
				+ userAlphaCode + "</USERIDLOG><SCROLLIDLIST>" + scrollId + "</SCROLLIDLIST>"
				+ "<ISEFTTRN>1</ISEFTTRN><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><NEWSTATUS>" + newStatus
				+ "</NEWSTATUS>" + requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * Fetches one transaction by its scroll id and fills the detail text views.
	 */
	private void loadTransactionDetails(String transactionScrollId) {

		// Clear the result of the previous request
		errorMessage = "";

		progressDialog.show();

		// The no-argument Handler binds to the looper of the thread that creates it. Here that is
		// the UI thread running the item click, so handleMessage can safely touch views.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				progressDialog.dismiss();

				if (errorMessage.length() > 0) {
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				} else {
					// Each field is shown as "code - name". For example, DRACNO 1001 and DRACNM
					// SAVINGS appear as "1001 - SAVINGS".
					debitAccountText.setText(parseTagValueChecked(response, "DRACNO") + " - "
							+ parseTagValueChecked(response, "DRACNM"));
					amountText.setText(parseTagValueChecked(response, "AMT") + " - "
							+ parseTagValueChecked(response, "DRACNOCURR"));

					receivingAccountText.setText(parseTagValueChecked(response, "RECACNO") + " - "
							+ parseTagValueChecked(response, "RECNAME"));

					bankText.setText(parseTagValueChecked(response, "BNKCD") + " - "
							+ parseTagValueChecked(response, "CRBANKNAME"));

					branchText.setText(parseTagValueChecked(response, "BRNCH") + " - "
							+ parseTagValueChecked(response, "CRBRANCHNAME"));

					particularsText.setText(parseTagValueChecked(response, "PARTICULARS"));
				}
			}
		};

		new Thread() {
			@Override
			public void run() {

				// The hash is taken over the bare request before the checksum is appended, so
				// these three steps must stay in this order.
				request = buildEftAckRequest(transactionScrollId);

				requestSignature = sha512Hash(request);
				request = appendChecksum(request, requestSignature);

				try {
					HttpClient httpClient = createHttpClient();
					// Two-minute connection and socket timeouts
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntity resEntity;
					Log.d("TAG", "URL IS : https://apps.bank.example/MWWS/CoreAccounts.asmx/GetTransactionForEFTAck Request Format : " + request);
					HttpPost httppost = new HttpPost(
							"https://apps.bank.example/MWWS/CoreAccounts.asmx/GetTransactionForEFTAck");

					List postParameters = new ArrayList<>();
					postParameters.add(new BasicNameValuePair("strRequest", request));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
					httppost.setEntity(formEntity);

					// This call blocks until the server replies or a two-minute timeout expires,
					// which is why it runs off the UI thread.
					resEntity = httpClient.execute(httppost).getEntity();
					if (resEntity != null) {
						response = EntityUtils.toString(resEntity)
								.toUpperCase();

						// An HTML page instead of XML means the server failed
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith
								("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = getResources().getString(StringIds.requestError);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d("TAG", "get eft response: " + response);

					// Only a RESULTCODE of "0" counts as found. Any other value gives the fixed
					// "No Data Found" message.
					if (parseTagValueChecked(response, "RESULTCODE").equals("0")) {
						handler.sendEmptyMessage(0);
					} else {
						errorMessage = "No Data Found";
						handler.sendEmptyMessage(0);
					}

				} catch (NullPointerException ne) {
					// Every failure branch still signals the handler. The progress dialog is not
					// cancelable, so it would otherwise stay on screen.
					ne.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				} catch (UnsupportedEncodingException ue) {
					ue.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				} catch (ClientProtocolException ce) {
					ce.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				} catch (IOException ie) {
					ie.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Builds the request for the list of transactions awaiting acknowledgement, identified by the
	 * user alpha code, customer id and user type.
	 */
	private String buildTransactionListRequest() {

		return "<VSTLREQUEST><REQUESTTYPE>GETTRNLISTFORACK</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>201</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
				+ userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><CUSTID>"
				+ customerId + "</CUSTID><PRIMUSERID>"
				+ userAlphaCode + "</PRIMUSERID><USERTYPE>" + userType + "</USERTYPE>" + requestFooter
				+ "</VSTLREQUEST>";
	}

	/**
	 * Builds the detail request for a single transaction, passing the given scroll id in
	 * TSCROLLID.
	 */
	private String buildEftAckRequest(String scrollIdValue) {

		return "<VSTLREQUEST><REQUESTTYPE>GETTRANFOREFTACK</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>201</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"
				+ userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><CUSTID>"
				+ customerId + "</CUSTID><USERTYPE>" + userType + "</USERTYPE>" + "<PRIMUSERID>"
				+ userAlphaCode + "</PRIMUSERID><TSCROLLID>" + scrollIdValue + "</TSCROLLID>"
				+ requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * Fetches the pending transactions and replaces the contents of the adapter's list.
	 */
	private void loadTransactionList() {

		// Clear the result of the previous request
		errorMessage = "";
		// Rows are collected in this local list on the worker thread and copied into transactions
		// only inside the handler. The adapter's list is therefore never modified off the UI
		// thread.
		final ArrayList<HashMap<String, String>> rows = new ArrayList<>();

		progressDialog.show();

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				progressDialog.dismiss();

				// The list is replaced with whatever rows were parsed, then emptied again if an
				// error was recorded. After a failure the list shows no stale rows.
				transactions.clear();
				transactions.addAll(rows);

				if (errorMessage.length() > 0) {
					transactions.clear();
					adapter.notifyDataSetChanged();
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				}

				adapter.notifyDataSetChanged();
			}
		};

		new Thread() {
			@Override
			public void run() {

				request = buildTransactionListRequest();

				requestSignature = sha512Hash(request);
				request = appendChecksum(request, requestSignature);

				try {
					HttpClient httpClient = createHttpClient();
					// Two-minute connection and socket timeouts
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntity resEntity;
					Log.d("TAG", "URL IS : https://apps.bank.example/MWWS/CoreAccounts.asmx/GetTransactionListForAck Request Format : " + request);
					HttpPost httppost = new HttpPost(
							"https://apps.bank.example/MWWS/CoreAccounts.asmx/GetTransactionListForAck");

					List postParameters = new ArrayList<>();
					postParameters.add(new BasicNameValuePair("strRequest", request));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
					httppost.setEntity(formEntity);

					resEntity = httpClient.execute(httppost).getEntity();
					if (resEntity != null) {
						response = EntityUtils.toString(resEntity)
								.toUpperCase();

						// An HTML page instead of XML means the server failed
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith
								("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = getResources().getString(StringIds.requestError);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d("TAG", "get eft response: " + response);

					// Clears any partial rows before parsing the reply.
					rows.clear();

					if (parseTagValueChecked(response, "RESULTCODE").equals("0")) {

						// A COUNT value that is not numeric throws NumberFormatException, which
						// the general catch below turns into the request error message.
						int count = Integer.parseInt(parseTagValueChecked(response, "COUNT"));

						if (count == 0) {
							errorMessage = "No Data Found";
							handler.sendEmptyMessage(0);
							return;
						}

						// Response tags are numbered from 1
						int n = 1;

						// x only counts iterations, while n is the numeric tag suffix. With COUNT
						// 2 the loop reads TSCROLLID1 and then TSCROLLID2.
						for (int x = 0; x < count; x++) {

							HashMap<String, String> map = new HashMap<>();

							// These map keys are what the row click reads (TSCROLLID, TRNTYPE) and
							// presumably what TransferAdapter displays.
							map.put("TSCROLLID", parseTagValueChecked(response, "TSCROLLID" + n));
							map.put("FROMAC", parseTagValueChecked(response, "FROMAC" + n));
							map.put("TOACNO", parseTagValueChecked(response, "TOACNO" + n));
							map.put("AMOUNT", parseTagValueChecked(response, "AMOUNT" + n));
							map.put("PARTICULARS", parseTagValueChecked(response, "PARTICULARS" + n));
							map.put("ISPINGENERATED", parseTagValueChecked(response, "ISPINGENERATED" + n));
							map.put("TRNDATE", parseTagValueChecked(response, "TRNDATE" + n));
							map.put("USERID", parseTagValueChecked(response, "USERID" + n));
							map.put("FROMACNAME", parseTagValueChecked(response, "FROMACNAME" + n));
							map.put("TOACNAME", parseTagValueChecked(response, "TOACNAME" + n));
							map.put("TRNTYPE", parseTagValueChecked(response, "TRNTYPE" + n));

							n++;

							rows.add(map);
						}

						handler.sendEmptyMessage(0);
					} else {

						errorMessage = "No Data Found";
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Sends the status for the transaction in scrollId and reports the outcome with the success or
	 * error dialog.
	 */
	private void submitAcknowledgement(final String action) {

		// Clear the result of the previous request
		errorMessage = "";

		progressDialog.show();

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				progressDialog.dismiss();

				if (errorMessage.length() > 0) {
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				} else {
					// Only "15" and "16" are passed in this class. Any other action would dismiss
					// the progress dialog and show nothing.
					if (action.equalsIgnoreCase("15")) {
						successDialog.setMessage("Transaction Acknowledged successfully Approved");
						successDialog.show();
					} else if (action.equalsIgnoreCase("16")) {
						successDialog.setMessage("Transaction Rejected successfully");
						successDialog.show();
					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {

				request = buildApprovedTrnRequest(action);

				requestSignature = sha512Hash(request);
				request = appendChecksum(request, requestSignature);

				try {
					HttpClient httpClient = createHttpClient();
					// Two-minute connection and socket timeouts
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntity resEntity;
					Log.d("TAG", "URL IS : https://apps.bank.example/MWWS/CoreAccounts.asmx/ApprovedTrnACK Request Format : " + request);
					HttpPost httppost = new HttpPost(
							"https://apps.bank.example/MWWS/CoreAccounts.asmx/ApprovedTrnACK");

					List postParameters = new ArrayList<>();
					postParameters.add(new BasicNameValuePair("strRequest", request));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
					httppost.setEntity(formEntity);

					resEntity = httpClient.execute(httppost).getEntity();
					if (resEntity != null) {
						response = EntityUtils.toString(resEntity)
								.toUpperCase();

						// An HTML page instead of XML means the server failed
						if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith
								("<HTML><HEAD><TITLE>ERROR")) {
							errorMessage = getResources().getString(StringIds.requestError);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// Both "0" and "-1" from the server are treated as success here.
					if (parseTagValueChecked(response, "RESULTCODE").equals("0") || parseTagValueChecked(response,
							"RESULTCODE").equals("-1")) {
						handler.sendEmptyMessage(0);
					} else {
						errorMessage = "No Data Found";
						handler.sendEmptyMessage(0);
					}

				} catch (NullPointerException ne) {
					ne.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				} catch (UnsupportedEncodingException ue) {
					ue.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				} catch (ClientProtocolException ce) {
					ce.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				} catch (IOException ie) {
					ie.printStackTrace();
					errorMessage = getResources().getString(StringIds.requestError);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.eftAcknowledgement);

		listView = findViewById(ResourceIds.transactionList);
		detailsLayout = findViewById(ResourceIds.detailsLayout);

		debitAccountText = findViewById(ResourceIds.debitAccount);
		transactionTypeText = findViewById(ResourceIds.transactionType);
		amountText = findViewById(ResourceIds.amount);
		receivingAccountText = findViewById(ResourceIds.receivingAccount);
		branchText = findViewById(ResourceIds.branch);
		bankText = findViewById(ResourceIds.bank);
		particularsText = findViewById(ResourceIds.particulars);

		acknowledgeButton = findViewById(ResourceIds.acknowledgeButton);
		rejectButton = findViewById(ResourceIds.rejectButton);

		// The progress dialog is shown by each loader and dismissed only by its handler.
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot start another request while one is in flight.
		progressDialog.setCancelable(false);

		errorDialog = new AlertDialog.Builder(this);
		errorDialog.setTitle(StringIds.dialogTitle);
		errorDialog.setPositiveButton(StringIds.positiveButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		successDialog = new AlertDialog.Builder(this);
		successDialog.setTitle(StringIds.dialogTitle);
		// After a successful acknowledge or reject, the OK button returns to the list and reloads
		// it, so the processed transaction refreshes.
		successDialog.setPositiveButton(StringIds.positiveButton, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				detailsLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				loadTransactionList();
			}
		});

		// A single builder is reused by both buttons. Each click resets the message and both
		// buttons, so YES sends the status for the button that opened it.
		confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(StringIds.dialogTitle);

		ImageView logout= findViewById(ResourceIds.logoutImage);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(EFTAcknowledgement.this);
			}
		});

		ImageView backButton= findViewById(ResourceIds.backImage);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter holds the same transactions list that the handler refills, so calling
		// notifyDataSetChanged is enough to redraw it.
		adapter = new TransferAdapter(this, transactions);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list is hidden and the detail panel shown. The success dialog reverses this.
				detailsLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				selectedTransaction = transactions.get(position);

				transactionTypeText.setText(selectedTransaction.get("TRNTYPE"));

				// Stored before the detail request starts, so acknowledge or reject can target
				// this row even while the details are still loading.
				scrollId = selectedTransaction.get("TSCROLLID");

				loadTransactionDetails(selectedTransaction.get("TSCROLLID"));
			}
		});

		acknowledgeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				confirmDialog.setMessage("Do You Want To Acknowledge Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAcknowledgement("15");
					}
				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				confirmDialog.show();
			}
		});

		rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				confirmDialog.setMessage("Do You Want To Reject Selected Transaction?");
				confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitAcknowledgement("16");
					}
				});
				confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				confirmDialog.show();
			}
		});

		// The initial load runs after all views, dialogs and the adapter exist, because its
		// handler uses them.
		loadTransactionList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
		}
		return true;
	}
}
