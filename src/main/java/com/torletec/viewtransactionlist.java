/*
 * Runs a transaction-list search screen where a spinner picks one of three list types; every type
 * but the first shows a date row and filter area, and the date is filled from a date-picker dialog
 * as dd/MM/yyyy. buildRequest turns an option number and date into a request XML string, adding
 * user fields and requestFooter from BankActivity. The search button hands the activity, spinner,
 * a prepared alert builder and the message view to TransactionListSearchClickListener. Inflation
 * and dialogs use getParent(), so the screen expects to run inside a parent activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class viewtransactionlist extends BankActivity implements View.OnClickListener{

	String requestXml="", checksum = "";
	String responseXml = null;
	
	EditText dateInput;
	FrameLayout formFrame, resultFrame;
	TableRow dateRow;
	LinearLayout filterLayout;
	ArrayAdapter spinnerAdapter;
	/**
	 * Display labels for the spinner; typeCodes holds the matching code string at the same index,
	 * so index 0 pairs the pending label with "0".
	 */
	ArrayList typeLabels = new ArrayList();
	ArrayList typeCodes = new ArrayList();
    
	ProgressDialog progressDialog;

    String errorMessage = null;

    /**
     * Option 0 asks for the pending list with PROGID 38 and sends no date; option 1 and any other
     * value ask for the dated view with PROGID 39 or 40 and send the option as OPT. Each call puts
     * a fresh random UUID in UNIQUEREQNO. The Integer is unboxed for comparison, so a null option
     * throws NullPointerException. Ampersands are replaced before angle brackets so the entities
     * just added are not escaped again: "a<b&c" becomes "a&lt;b&amp;c".
     */
    final String buildRequest(String strTrnDate, Integer strOption){
    		
        String str="";
        // escape XML markup in the entered date
        String safeTrnDate = strTrnDate == null ? null : strTrnDate.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

        if (strOption == 0)
        	str="<VSTLREQUEST><REQUESTTYPE>GETPENDINGTRANSACTIONLIST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>38</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode +"</USERALPHACODE>" + requestFooter +"</VSTLREQUEST>";
        else if (strOption==1)
        	str="<VSTLREQUEST><REQUESTTYPE>GETTRANSACTIONLISTFORVIEW</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>39</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode +"</USERALPHACODE><USERTYPE>" + userType +"</USERTYPE><TRNDATE>" + safeTrnDate +"</TRNDATE><OPT>" + strOption +"</OPT>" + requestFooter +"</VSTLREQUEST>";
        else
        	str="<VSTLREQUEST><REQUESTTYPE>GETTRANSACTIONLISTFORVIEW</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>40</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode +"</USERALPHACODE><USERTYPE>" + userType +"</USERTYPE><TRNDATE>" + safeTrnDate +"</TRNDATE><OPT>" + strOption +"</OPT>" + requestFooter +"</VSTLREQUEST>";
        
        return str;
    }

    /**
     * Initial picker date, loaded from the current calendar in onCreate; monthOfYear is
     * zero-based, as Calendar.MONTH and DatePickerDialog both use.
     */
    private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private Calendar calendar;
	
    @Override
    public void onClick(View v) {
        // Only the date button is given a tag in this screen; a clicked view with no tag would
        // make getTag().toString() throw.
        if(v.getTag().toString().equalsIgnoreCase("trnDate")) {
            showDialog(999);
        }
    }

    /**
     * The callback's year, month and day parameters shadow the fields, so picking a date updates
     * only dateInput and leaves the fields at their onCreate values.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
				int dayOfMonth) {
			// Picker months run 0 to 11, so one is added before display.
			monthOfYear+=1;
            String strDateDay, strDateMonth;
            // Day and month are zero-padded to two digits: day 5 with month index 2 gives "05/03/"
            // followed by the year.
            if(dayOfMonth < 10)
                strDateDay = "0" + dayOfMonth;
            else
                strDateDay = String.valueOf(dayOfMonth);

            if(monthOfYear < 10)
                strDateMonth = "0" + monthOfYear;
            else
                strDateMonth = String.valueOf(monthOfYear);

			dateInput.setText(strDateDay + "/" + strDateMonth  + "/" + year);
		}
    	
    };    

    @Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs are created through this method only the first time an id is shown, so
    	// id 999 first opens on the onCreate date and later shows reuse the same dialog.
    	switch (id) {
    	case 999:
    		return new DatePickerDialog(getParent(),
    				dateSetListener, year, monthOfYear, dayOfMonth);
    	}
    	// Any other id yields no dialog.
    	return null;
    }

	@Override
	public void onCreate(Bundle b) {
	    super.onCreate(b);
	    // The layout is inflated with the parent activity's context rather than this one's.
	    View view = LayoutInflater.from(getParent()).inflate(LayoutIds.viewtransactionlistinput, null);
	    setContentView(view);

        formFrame = (FrameLayout) findViewById(ViewIds.formFrame);
        resultFrame = (FrameLayout) findViewById(ViewIds.resultFrame);
        final TextView messageText = (TextView) findViewById(ViewIds.messageText);
        errorMessage = "";
        dateRow = (TableRow) findViewById(ViewIds.dateRow);
        filterLayout = (LinearLayout) findViewById(ViewIds.filterLayout);
        dateInput = (EditText) findViewById(ViewIds.dateInput);
        // The screen starts with the date row and filter hidden and the date empty, as for the
        // first spinner position.
        dateRow.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
        dateInput.setText("");
        
        // Labels and codes are rebuilt at fixed indexes so spinner position i lines up with
        // typeCodes entry i.
        typeLabels.clear();
        typeLabels.add(0, getResources().getString(StringIds.listTypePending));
        typeLabels.add(1, getResources().getString(StringIds.listTypeOptionOne));
        typeLabels.add(2, getResources().getString(StringIds.listTypeOptionTwo));
        
        typeCodes.clear();
        typeCodes.add(0, "0");
        typeCodes.add(1, "1");
        typeCodes.add(2, "2");
        
        final Spinner typeSpinner = (Spinner) findViewById(ViewIds.typeSpinner);
        spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, typeLabels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);
        typeSpinner.setClickable(true);
        // Position 0 hides the date inputs and clears the date, while positions 1 and 2 show them;
        // every selection also clears messageText.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                messageText.setText("");
                if (i == 0){
                    dateRow.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    dateInput.setText("");
                   }
                else{
                    dateRow.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    }
                
            }
            // With no selection the date inputs are hidden and cleared just as for position 0.
            public void onNothingSelected(AdapterView<?> parent) { 
                dateRow.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                dateInput.setText("");
            }	
		});         

        
        // The form frame starts visible and the result frame hidden.
        formFrame.setVisibility(View.VISIBLE);
        resultFrame.setVisibility(View.GONE);
        
        ImageButton imgButton = (ImageButton) findViewById(ViewIds.dateButton);
        // This tag is what onClick matches to open the date picker.
        imgButton.setTag("trnDate");
        imgButton.setOnClickListener(this);

        
        // Today's date seeds the fields that onCreateDialog passes to the picker.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        // Indeterminate and not cancelable, so the back key cannot dismiss it; it is only prepared
        // and kept in a field here, not shown.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);        
        progressDialog.setIcon(DrawableIds.logo);
        progressDialog.setCancelable(false);

        // Only a title and a neutral dismiss button are set here; the builder is handed to the
        // search listener below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(StringIds.dialogTitle);
        builder.setNeutralButton(StringIds.dismissButton, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                  }
            });  
        
		// Exit goes through BankActivity's showExitDialog with this activity.
		ImageView imgExit = (ImageView) findViewById(ViewIds.exitButton);
		imgExit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	showExitDialog(viewtransactionlist.this);
            }
        });
		
		// Back simply finishes this activity.
		ImageView imgBack = (ImageView) findViewById(ViewIds.backButton);
		imgBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	finish();
            }
        });        
		
        // The listener receives the activity, spinner, alert builder and message view so it can
        // read this screen's state when the search runs.
        Button ButtonSearch = (Button) findViewById(ViewIds.searchButton);
        ButtonSearch.setOnClickListener(new TransactionListSearchClickListener(this, typeSpinner, builder, messageText));
        
	}
    
	/**
	 * These lifecycle overrides only delegate to BankActivity.
	 */
	protected void onDestroy(){
		super.onDestroy();
	}

	public void onPause(){
		super.onPause();
	}
	
	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}
}
