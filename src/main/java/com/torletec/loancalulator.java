/*
 * Loan calculator screen: it lays out the form, a crediting-account spinner and a date picker, and
 * wires the submit button to LoanSubmitListener. Its package-visible fields are shared state. The
 * listener fills rate, amount and numberOfInstallments, and the request thread reads them through
 * buildRequest. The thread then writes requestXml, checksum, response, message and success back.
 * onCreate must run before any submission, since it creates the progress dialog and the shared
 * alert builder.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;

public class loancalulator extends BankActivity implements OnClickListener {

	String requestXml = "";
	String checksum = "";
	String response = null;

	String message = null;
	String rate = null;
	String numberOfInstallments = null;
	String amount = null;
	/**
	 * Starts false, and the request thread resets it to false at the start of every run.
	 */
	Boolean success = false;

	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<String> labelValues = new ArrayList<String>();

	EditText dateEditText;
	private Calendar calendar;
	private int year, month, dayOfMonth;
	ProgressDialog progressDialog;
	ArrayAdapter spinnerAdapter;

	// click on the date picker button
	@Override
	public void onClick(View v) {
		// Only the date button is registered with this listener, and onCreate gives it the tag
		// "loanDate". The value 999 is the dialog id handled in onCreateDialog.
		if (v.getTag().toString().equalsIgnoreCase("loanDate")) {
			showDialog(999);
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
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
	protected void onResume()
	{

		super.onResume();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(LayoutIds.loanCalculator, null);
		setContentView(view);

		EditText rateTB = (EditText) findViewById(ViewIds.rateInput);
		EditText amountTB = (EditText) findViewById(ViewIds.amountInput);
		EditText numberOfInstallmentsTB = (EditText) findViewById(ViewIds.installmentsInput);
		TextView resultLB = (TextView) findViewById(ViewIds.resultLabel);

		labels.clear();
		labels.add(0, getResources().getString(StringIds.firstCreditingOption));
		labels.add(1, getResources().getString(StringIds.secondCreditingOption));
		labels.add(2, getResources().getString(StringIds.thirdCreditingOption));

		labelValues.clear();
		labelValues.add(0, "0");
		labelValues.add(1, "1");

		Spinner Crediting_account_CB = (Spinner) findViewById(ViewIds.creditingAccountSpinner);
		spinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, labels);

		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Crediting_account_CB.setAdapter(spinnerAdapter);
		Crediting_account_CB.setClickable(true);

		dateEditText = (EditText) findViewById(ViewIds.dateInput);
		dateEditText.setText("");

		ImageButton dateButton = (ImageButton) findViewById(ViewIds.dateButton);
		dateButton.setTag("loanDate");
		dateButton.setOnClickListener(this);

		// Today's date becomes the picker's initial selection. It is captured once here and is not
		// updated after the user picks a date.
		calendar = Calendar.getInstance();
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);

		// Reset to empty strings. The listener overwrites rate, amount and installments before
		// each request.
		message = "";
		rate = "";
		numberOfInstallments = "";
		amount = "";

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getResources().getString(
				StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.dialogIcon);
		// Not cancelable, so the user cannot dismiss it while the request thread is running.
		progressDialog.setCancelable(false);

		ImageView homeIcon = (ImageView) findViewById(ViewIds.homeButton);
		homeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loancalulator.this.showExitDialog(loancalulator.this);
			}
		});

		ImageView backArrow = (ImageView) findViewById(ViewIds.backButton);
		backArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The listener uses this one builder for every validation and network alert, and its
		// neutral button only dismisses the dialog.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(StringIds.dialogTitle);
		alertBuilder.setNeutralButton(StringIds.dismissButton,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		Button send_btn = (Button) findViewById(ViewIds.submitButton);
		send_btn.setOnClickListener(new LoanSubmitListener(
				loancalulator.this, rateTB, alertBuilder, amountTB,
				numberOfInstallmentsTB, resultLB));

	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Writes the pick into the date field as day/month/year, with day and month
			// zero-padded to two digits.
			String sd = "";
			String mm = "";
			if (selectedDay < 10) {
				sd = "0" + selectedDay;
			} else {
				sd = String.valueOf(selectedDay);
			}
			// DatePicker months are zero-based, so 1 is added. For example, day 5 with month index
			// 2 gives "05/03/" followed by the year.
			int m = (selectedMonth + 1);
			if (m < 10) {
				mm = "0" + m;
			} else {
				mm = String.valueOf(m);
			}

			dateEditText.setText(sd + "/" + mm + "/" + selectedYear);
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 999 yields a dialog; any other id returns null.
		switch (id) {
		case 999:
			return new DatePickerDialog(this, dateSetListener, year, month,
					dayOfMonth);

		}
		return null;
	}

	/**
	 * Each call creates a new UUID for UNIQUEREQNO, so every submission carries a distinct request
	 * number. rate, amount, numberOfInstallments and the inherited userAlphaCode and requestFooter
	 * are appended as they stand. The result therefore depends on the listener having set those
	 * values first.
	 */
	final String buildRequest() {
		StringBuilder xml = new StringBuilder();

		xml.append("<VSTLREQUEST>");
		xml.append("<REQUESTTYPE>LOANCALCULATOR</REQUESTTYPE>");
		xml.append("<UNIQUEREQNO>");
		xml.append(UUID.randomUUID().toString());
		xml.append("</UNIQUEREQNO>");
		xml.append("<PROGID>58</PROGID>");
		xml.append("<CHANNEL>MB</CHANNEL>");
		xml.append("<SUBCHANNEL>MB</SUBCHANNEL>");
		xml.append("<APPSERVLOG>APP1</APPSERVLOG>");
		xml.append("<USERIDLOG>").append(userAlphaCode).append("</USERIDLOG>");
		xml.append("<RATE>").append(rate).append("</RATE>");
		xml.append("<AMOUNT>").append(amount).append("</AMOUNT>");
		xml.append("<NOOFINST>").append(numberOfInstallments)
				.append("</NOOFINST>");
		xml.append(requestFooter);
		xml.append("</VSTLREQUEST>");
		return xml.toString();
	}
}
