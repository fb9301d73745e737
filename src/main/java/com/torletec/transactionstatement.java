/*
 * Runs a transaction statement enquiry screen that is hosted inside a parent activity, whose
 * context it uses for inflation and every dialog. onCreate wires the logout and back buttons,
 * fills the account spinner, records today's date, and prepares a progress dialog and an alert
 * builder. The two date buttons go through onClick and onCreateDialog to date pickers whose
 * listeners write dd/MM/yyyy into the from and to fields. buildEnquiryRequest turns the chosen
 * values into an XML request string, and the submit button is handled by a separate listener that
 * is given the widgets built here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

/**
 * Implements OnClickListener only for the two date buttons, which are told apart by the tags set
 * in onCreate.
 */
public class transactionstatement extends BankActivity implements View.OnClickListener {

	EditText fromDateField;
	EditText toDateField;


	ProgressDialog progressDialog;

	/**
	 * These hold today's date from onCreate and are the starting values for both pickers; month
	 * stays zero-based, as Calendar returns it and DatePickerDialog expects.
	 */
	private int year;
	private int month;
	private int dayOfMonth;
	private Calendar calendar;

	ArrayAdapter adapter ;

	String request="";
	String signature="";

	String response=null;	String errorMessage = null;
	
	/**
	 * arg1 is the year, arg2 the zero-based month and arg3 the day; day 5 with month index 2 gives
	 * "05/03/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener fromDateListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {


			String temp1="";
			if(arg3<10)
				temp1="0"+arg3;
			else
				temp1=""+arg3;

			// DatePicker months run from 0 to 11, so one is added before padding.
			int MonthValue=arg2+1;

			String temp2 = "";
			if(MonthValue<10)
				temp2="0"+MonthValue;
			else
				temp2=""+MonthValue;

			fromDateField.setText(""+temp1.toString()+"/"+temp2.toString()+"/"+arg1);	

		}
	}; 
	/**
	 * Uses the same day/month/year formatting as the from-date listener, but writes to the to-date
	 * field.
	 */
	private DatePickerDialog.OnDateSetListener toDateListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {

			String temp1="";
			if(arg3<10)
				temp1="0"+arg3;
			else
				temp1=""+arg3;

			int MonthValue=arg2+1;

			String temp2 = "";
			if(MonthValue<10)
				temp2="0"+MonthValue;				
			else
				temp2=""+MonthValue;

			toDateField.setText(""+temp1.toString()+"/"+temp2.toString()+"/"+arg1);			

		}

	};

	/**
	 * Appends the tags in a fixed order: request type, a fixed customer number, DP id, client id,
	 * ISIN, then the two dates.
	 */
	final String buildEnquiryRequest(String selectedText,String isinNo,String FDATE, String TDATE)
	{
		StringBuilder request = new StringBuilder();

		request.append("<VSTLREQUEST>");
		request.append("<REQUESTTYPE>");request.append("TRANSACTIONENQUIRY");request.append("</REQUESTTYPE>");		
		request.append("<CUSTOMERNUMBER>");request.append("9126");request.append("</CUSTOMERNUMBER>");
		request.append("<DPID>");request.append(dpId);request.append("</DPID>");
		request.append("<CLIENTID>");request.append(clientId);request.append("</CLIENTID>");
		request.append("<ISINNO>");request.append(isinNo);request.append("</ISINNO>");
		request.append("<FDATE>");request.append(FDATE);request.append("</FDATE>");
		request.append("<TDATE>");request.append(TDATE);request.append("</TDATE>");
		// requestFooter must come before the closing root tag so that its elements stay inside
		// VSTLREQUEST.
		request.append(requestFooter);
		
		request.append("</VSTLREQUEST>");

		return request.toString();	
	}


	@Override
	public void onClick(View v) {

		// Every view routed here must carry a tag, because getTag() is dereferenced with no null
		// check.
		if(v.getTag().toString().equalsIgnoreCase("fdate"))
			showDialog(999);
		else if(v.getTag().toString().equalsIgnoreCase("tdate"))
			showDialog(1000);

	}


	@Override
	protected Dialog onCreateDialog(int id) {

		switch(id)
		{
		case 999:
			// showDialog keeps a managed dialog per id after its first creation, so each picker is
			// built once and opens at the date captured in onCreate.
			return new DatePickerDialog(getParent(), fromDateListener, year,month,dayOfMonth);
		case 1000:
			return new DatePickerDialog(getParent(), toDateListener, year,month,dayOfMonth);
		}
		// Any other id gets no dialog.
		return null;


	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		View contentView =LayoutInflater.from(getParent()).inflate(LayoutIds.transactionStatement, null);
		setContentView(contentView);




		((ImageView) findViewById(ViewIds.logoutButton)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						 Toast.makeText(transactionstatement.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
						
						// Waits in four 50 ms sleeps, about 200 ms in all, and then kills the
						// process; the kill sits in finally so that it still runs if the sleep is
						// interrupted.
						new Thread(){
							public void run()
							{
								int respTry=0;
								try
								{
									do {
										sleep(50);
										respTry = respTry + 50;
									} while(respTry < 200);
								}
								catch(InterruptedException ex)
								{
								}
								finally
								{
									Process.killProcess(Process.myPid());
								}

							}

						}.start();

					}
		});

		((ImageView) findViewById(ViewIds.backButton)).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						((ListViewGroup4) getParent()).onBackPressed();

					}
		});  



	final Spinner spinner = (Spinner) findViewById(ViewIds.accountSpinner);

	final FrameLayout errorLayout = (FrameLayout)findViewById(ViewIds.messageLayout);
	final FrameLayout resultLayout = (FrameLayout)findViewById(ViewIds.resultLayout);		

	// The message area starts visible and the result area hidden.
	errorLayout.setVisibility(View.VISIBLE);
	resultLayout.setVisibility(View.GONE);





	// The list always ends up with two entries: the placeholder at index 0 and the single account
	// "dpId-clientId" at index 1.
	accountList.clear();
	accountList.add(0,getResources().getString(StringIds.accountPlaceholder));
	accountList.add(1,dpId+"-"+clientId);

	adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, accountList);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner.setAdapter(adapter);
	spinner.setClickable(true);
	spinner.requestFocus(0);		



	errorMessage = "";			

	final TextView summaryView = (TextView) findViewById(ViewIds.messageText);
	final EditText isinField = (EditText)findViewById(ViewIds.isinInput);
	fromDateField = (EditText)findViewById(ViewIds.fromDateInput);
	toDateField = (EditText)findViewById(ViewIds.toDateInput);

	final ImageButton fromDateButton=(ImageButton) findViewById(ViewIds.fromDateButton);
	final ImageButton toDateButton=(ImageButton) findViewById(ViewIds.toDateButton);

	fromDateButton.setTag("fdate");
	fromDateButton.setOnClickListener(this);
	toDateButton.setOnClickListener(this);
	toDateButton.setTag("tdate");
	// Today's date is captured once here and used as the opening date for both pickers.
	calendar = Calendar.getInstance();
	dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	month = calendar.get(Calendar.MONTH);
	year = calendar.get(Calendar.YEAR);


	//create a progress bar while loading a page
	progressDialog  = new ProgressDialog(getParent());
	progressDialog.setMessage(getResources().getString(StringIds.loadingMessage)); 
	progressDialog.setTitle(StringIds.dialogTitle); 
	progressDialog.setIndeterminate(true);
	progressDialog.setIcon(DrawableIds.dialogIcon);	
	// Because setCancelable(false) is set, the user cannot dismiss this dialog, so it stays up
	// until code dismisses it.
	progressDialog.setCancelable(false);

	// The builder is shared with the submit listener, and its neutral button only dismisses the
	// alert.
	final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	builder.setTitle(StringIds.dialogTitle);            
	builder.setNeutralButton(StringIds.dismissButton, new DialogInterface.OnClickListener() 
	{	   public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});			





	Button submitButton = (Button) findViewById(ViewIds.submitButton);
	// The listener gets this activity and the widgets, so the enquiry runs from the spinner, ISIN
	// and date fields set up above.
	submitButton.setOnClickListener(new TransactionStatementSubmitListener(this, spinner, builder, summaryView, isinField, errorLayout, resultLayout));



}
/**
 * These lifecycle overrides only call the superclass.
 */
@Override
public void onPause() {
	super.onPause();

}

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
protected void onResume() {

	super.onResume();

}

}
