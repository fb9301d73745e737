/*
 * Shows the status of EFT transactions for one day and an optional record number. onCreate binds
 * the views, converts the shared trnDate into the yyyyMMdd form kept in apiDate, and prepares the
 * progress and alert dialogs; the date picker can later replace apiDate. A search click runs
 * fetchEftStatus, which posts a checksummed XML request from a worker thread, parses numbered
 * record tags from the reply into maps, and sends that list to a Handler. On the UI thread the
 * Handler swaps the list into items, which backs the TransactionAdapter, and shows errorMessage in
 * an alert when it is set.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds2;
import app.resources.TransactionAdapter;
import resources.ViewIds;




public class ViewEFTStatus extends BankActivity {
	private Context context = this;
	private EditText dateField, recordNoField;
	private Button searchButton;
	private ImageView calendarButton;
	/**
	 * Starting date for the picker dialog, taken from today's calendar; month is 0-based, as
	 * Calendar.MONTH returns it.
	 */
	private int year, month, dayOfMonth;
	private Calendar calendar;
	/**
	 * Both are rewritten by each worker thread that fetchEftStatus starts.
	 */
	private String requestXml = "", checksum = "";
	private ProgressDialog progressDialog;
	Handler refreshHandler;
	String response= null;
	/**
	 * Empty means the last fetch succeeded; the worker sets it and the Handler reads it to decide
	 * whether to alert.
	 */
	String errorMessage = "";
	AlertDialog.Builder alertBuilder;
	private ListView resultList;
	/**
	 * Backs the adapter, so it is changed only inside the Handler, on the UI thread, followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList items = new ArrayList();
	private static final String logTag = ViewEFTStatus.class.getSimpleName();
	/**
	 * Holds yyyyMMdd and is sent as both FROMDATE and TODATE, so each query covers a single day.
	 */
	private String apiDate = "";
	TransactionAdapter adapter;
	
	/**
	 * Each call gives a new random UUID as the request number and reads the record-number field at
	 * that moment; it is called from the worker thread.
	 */
	private String buildRequestXml() {
		return "<VSTLREQUEST>"					
				+ "<REQUESTTYPE>EFTSTATUS</REQUESTTYPE>" 
				+ "<UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO>" 
				+ "<PROGID>78</PROGID>" 
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>"+ userAlphaCode +"</USERIDLOG>"
				+ "<USERALPHACODE>"+ userAlphaCode +"</USERALPHACODE>" 
				+ "<CUSTID>"+ customerId+"</CUSTID>"
				+ "<FROMDATE>"+ apiDate  +"</FROMDATE>"
				+ "<TODATE>"+ apiDate +"</TODATE>"
				// user input is escaped so it cannot add tags to the request
				+ "<EFTRECNO>"+ TextUtils.htmlEncode(recordNoField.getText().toString())+"</EFTRECNO>" 
				+ requestFooter
				+ "</VSTLREQUEST>";
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.viewEftStatus);
		resultList = findViewById(ViewIds.eftStatusList);
		dateField = findViewById(ViewIds.eftDateField);
		recordNoField = findViewById(ViewIds.eftRecordNoField);
		searchButton = findViewById(ViewIds.eftSearchButton);
		calendarButton = findViewById(ViewIds.eftCalendarButton);
		// The picker opens on today's date, while dateField shows trnDate.
		calendar = Calendar.getInstance();
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Convert "dd/MM/yyyy" to "yyyyMMdd" for api
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // If trnDate does not match dd/MM/yyyy, the stack trace is printed and apiDate stays
            // empty, so requests carry empty dates until a date is picked.
            Date date = format.parse(trnDate);
            SimpleDateFormat st2 = new SimpleDateFormat("yyyyMMdd");
            apiDate = st2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
		// Not cancelable, so it stays up until the Handler dismisses it after the worker reports.
		progressDialog =  new ProgressDialog(ViewEFTStatus.this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		alertBuilder = new AlertDialog.Builder(ViewEFTStatus.this);
		alertBuilder.setTitle(ResourceIds2.eftStatusTitle);
		// One builder is reused for every alert; only its message changes between fetches.
		alertBuilder.setPositiveButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// handle Home button click
		ImageView home_button = findViewById(ViewIds.homeButton);

		home_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(ViewEFTStatus.this);
			}
		});

		// handle Close button click
		ImageView close_btn = findViewById(ViewIds.closeButton);

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Specify the TransactionAdapter for the ListView
		adapter = new TransactionAdapter(this, items);
		resultList.setAdapter(adapter);

		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 999 is the id that onCreateDialog maps to the date picker.
				showDialog(999);
			}
		});
		dateField.setText(BankActivity.trnDate);
		Log.d("TAG", apiDate);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchEftStatus();
			}
		});
	}

	private void fetchEftStatus() {
		// show progress
		progressDialog.show();
		// A Handler made without a Looper binds to the calling thread, here the UI thread of the
		// click; it is assigned before the worker starts, so refreshHandler is set when the worker
		// sends.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					super.handleMessage(msg);
					progressDialog.dismiss();
					// The old rows are replaced, not appended to.
					items.clear();
					items.addAll((ArrayList) msg.obj);
					// When an error is set, any rows the worker gathered are dropped before the
					// alert shows.
					if (errorMessage.length() > 0) {
						items.clear();
						adapter.notifyDataSetChanged();
						alertBuilder.setMessage(errorMessage);
						alertBuilder.show();
					}
					adapter.notifyDataSetChanged();
				}
			};
			new Thread() {
				public void run() {
					errorMessage = "";
					final ArrayList fetched = new ArrayList();
					requestXml = buildRequestXml();
					// The checksum is computed from the XML before it is appended, so it never
					// covers itself.
					checksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, checksum);
					try {
						HttpClient httpClient = createHttpClient();
						HttpParams httpParameters = httpClient.getParams();
						// 120000 ms, two minutes, for both connecting and waiting on the socket.
						HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
						HttpConnectionParams.setSoTimeout(httpParameters, 120000);
						HttpEntityEnclosingRequestBase httpPost =
								new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GETEFTTransactionList");
						List nameValuePairs = new ArrayList();
						// The whole XML travels as one URL-encoded form field, strRequest, in
						// UTF-8.
						nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						HttpEntity entityResponse = httpClient.execute(httpPost).getEntity();
						if (entityResponse != null) {
							// The reply is uppercased as a whole, so tag names are looked up in
							// uppercase and every parsed value comes back uppercase too.
							response = EntityUtils.toString(entityResponse).toUpperCase();
							if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
								// An HTML error page is reported as a failed request.
								errorMessage = getResources().getString(ResourceIds2.requestFailedMessage);
								refreshHandler.obtainMessage(0, fetched).sendToTarget();
								return;
							}
						}
						Log.d(logTag,"get eft response: " +response);
						// Records are collected into a local list here; the handler copies them
						// into the shared list and notifies the adapter on the UI thread.
						String eftRes = parseTagValueChecked(response, "RESULTCODE");
						// A RESULTCODE of "0" means records follow; any other code ends with "No
						// Data Found" and an empty list.
						if (eftRes.equals("0")) {
							int records = Integer.parseInt(parseTagValueChecked(response, "COUNT"));
							// j runs one ahead of i, so a COUNT of 2 reads AMOUNT1 then AMOUNT2; a
							// COUNT of 0 gives an empty list with no error.
							int j = 1;
							for (int i = 0; i < records; i++) {
								HashMap map = new HashMap();
								map.put("AUTO",parseTagValueChecked(response, "AUTO" + j));
								map.put("TSCROLLID", parseTagValueChecked(response, "TSCROLLID" + j));
								map.put("AMOUNT", parseTagValueChecked(response, "AMOUNT" + j));
								map.put("CURRENCY", parseTagValueChecked(response, "CURRENCY" + j));
								map.put("TRNDATE", parseTagValueChecked(response, "TRNDATE" + j));
								map.put("DRACCOUNT", parseTagValueChecked(response, "DRACCOUNT" + j));
								map.put("BANKNAME", parseTagValueChecked(response, "BANKNAME" + j));
								map.put("BRANCHNAME",parseTagValueChecked(response, "BRANCHNAME" + j));
								map.put("STATUS", parseTagValueChecked(response, "STATUS" + j));
								map.put("FSTATUS", parseTagValueChecked(response, "FSTATUS" + j));
								map.put("AUTO", parseTagValueChecked(response, "AUTO" + j));
								map.put("ORGREF", parseTagValueChecked(response, "ORGREF" + j));
								map.put("BENNAME", parseTagValueChecked(response, "BENNAME" + j));
								j++;
								fetched.add(map);
							}
						} else {
							errorMessage = "No Data Found";
						}
					} catch (Exception e) {
						// Any failure, including a non-numeric COUNT, lands here; the partial list
						// is still sent, but the set error makes the Handler clear it.
						e.printStackTrace();
						errorMessage = getResources().getString(ResourceIds2.requestFailedMessage);
					}
					// The worker signals once on the success path and the exception path; the
					// HTML-page return above signals on its own.
					refreshHandler.obtainMessage(0, fetched).sendToTarget();
				}
			}.start();
		}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 999:
				// Any other id yields no dialog.
				return new DatePickerDialog(this,dateSetListener, year, month,dayOfMonth);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int day) {
			// The picker gives a 0-based month. For day 5 and selectedMonth 2, month is 3, the
			// padding gives "05" and "03", apiDate becomes the year followed by "0305", and the
			// field shows "05/03/" plus the year.
			int month = selectedMonth + 1;
			String day1 = "";
			if (day < 10) {
				day1 = "0" + day;
			} else {
				day1 = String.valueOf(day);
			}
			String month1 = "";
			if (month <10) {
				month1 ="0"+month;
			}else {
				month1 = String.valueOf(month);
			}
			// Only apiDate and the field change here; no search runs until the button is pressed.
			apiDate = selectedYear + month1 + day1;
			dateField.setText(day1 + "/" + month1 + "/" + selectedYear);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}

		// Returns true for every item; only the home item acts, by calling onBackPressed.
		return true;
	}

}
