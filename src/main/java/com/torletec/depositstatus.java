/*
 * Sets up the full-screen deposit-status screen: it fills the account spinner from the inherited
 * savingsAccounts list, builds a non-cancelable progress dialog and a shared alert builder, wires
 * the exit and back images, and hands the spinner, builder and every result view to a
 * DepositClickListener on the submit button. Package-visible fields such as progressDialog let
 * that listener reach this activity's state. buildRequest turns an account number into the request
 * XML for a deposit-details list.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class depositstatus  extends BankActivity {

	String requestXml = "";
	String checksum = "";
	/**
	 * Shown by DepositClickListener before its fetch thread starts; it is built in onCreate, so a
	 * click can only arrive after it exists.
	 */
	ProgressDialog progressDialog;
	String response=null;
	String errorMessage=null;
	ArrayAdapter spinnerAdapter;
	/**
	 * All twelve hold text for one deposit record and are reset to empty strings in onCreate.
	 */
	String receiptStatus=null, depositStatus=null, depositType=null, depositDate=null, depositAmount=null, maturityDate=null, 
			maturityAmount=null, interestRate=null, currencyCode=null, receiptNumber=null, interestAmount=null, interestRateText=null;
	
	/**
	 * Concatenates the account number with the inherited userAlphaCode, customerId and
	 * requestFooter into one XML string; a fresh random UUID per call makes UNIQUEREQNO differ
	 * even for two requests on one account, e.g. account 123 yields <ACNO>123</ACNO> with a new
	 * number each time.
	 */
	final String  buildRequest(String accountNumer)
	{
		String request="";
		request="<VSTLREQUEST><REQUESTTYPE>DEPOSTIDETAILSLIST</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>3</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+ userAlphaCode+"</USERIDLOG><ACNO>"+accountNumer+"</ACNO><CUSTID>"+ customerId +"</CUSTID>"+requestFooter+"</VSTLREQUEST>";
		
		return request;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState ) ;
		
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout being set.
		requestWindowFeature( Window.FEATURE_NO_TITLE ) ;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView( LayoutInflater.from(this).inflate(  LayoutIds.depositStatus , null ) ) ;
		
		final Spinner spinner = ( Spinner ) findViewById( ViewIds.accountSpinner );
		 // DepositClickListener treats a selected item whose text equals the spinnerPrompt string
		 // as no account chosen.
		 spinnerAdapter = new ArrayAdapter( this, android.R.layout.simple_spinner_item, savingsAccounts );
		spinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinner.setAdapter( spinnerAdapter );
		spinner.setClickable( true ) ;
		spinner.requestFocus( 0 ) ;
		
		// Set to empty strings so anything reading them after onCreate gets "" rather than null.
		receiptStatus="";
		depositStatus="";
		depositType="";
		depositDate="";
		depositAmount="";
		maturityDate="";
		maturityAmount="";
		interestRate="";
		currencyCode="";
		receiptNumber="";
		interestAmount="";
		interestRateText="";
		
		final FrameLayout resultLayout=(FrameLayout) findViewById(ViewIds.resultLayout);
		final TextView errorText = (TextView) findViewById(ViewIds.messageText);
		final TextView receiptNumberText = (TextView) findViewById(ViewIds.receiptNumberText);;
		final TextView depositAmountText = (TextView) findViewById(ViewIds.depositAmountText);
		final TextView interestRateNumberText = (TextView) findViewById(ViewIds.interestRateText);
		final TextView depositDateText =  (TextView) findViewById(ViewIds.depositDateText);
		final TextView meturityDateText = (TextView) findViewById(ViewIds.maturityDateText);
		final TextView meturityAmountText= (TextView) findViewById(ViewIds.maturityAmountText);
		final TextView currencyCodeText= (TextView) findViewById(ViewIds.currencyCodeText);
		final TextView interestAmountText= (TextView) findViewById(ViewIds.interestAmountText);
		final TextView interestRateTextText= (TextView) findViewById(ViewIds.secondInterestRateText);
		final TextView splText = (TextView) findViewById( ViewIds.splText );;	
		
		// Starts hidden; it is handed to the listener along with the result views.
		resultLayout.setVisibility(View.INVISIBLE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage( getResources().getString( StringIds.progressMessage )) ;
		progressDialog.setTitle( StringIds.appTitle );
		progressDialog.setIndeterminate( true ) ;
		progressDialog.setIcon( DrawableIds.dialogIcon ) ;
		// Not cancelable, so the back key cannot close it while a request is in flight.
		progressDialog.setCancelable( false );
		
		((ImageView) findViewById(ViewIds.exitButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	       showExitDialog(depositstatus.this);
            }
    });
		
		((ImageView) findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        	  // Closes only this screen, returning to whatever started it.
        	  finish();
            }
    });	
    	final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this );
		dialogBuilder.setTitle( StringIds.appTitle );
		dialogBuilder.setNeutralButton( StringIds.dismissButtonText, new DialogInterface.OnClickListener() 
		{
			public void onClick( DialogInterface dialogInterface, int sumthin )
			{
				dialogInterface.dismiss() ;
			}
		});
		
		final Button submitButton = ( Button ) findViewById( ViewIds.submitButton );
		// Every view is looked up once here and kept by the listener for the life of this
		// activity.
		submitButton.setOnClickListener( new DepositClickListener(this, spinner, dialogBuilder,
				errorText, resultLayout, receiptNumberText, depositAmountText, interestRateNumberText, depositDateText, meturityDateText
				, meturityAmountText, currencyCodeText, interestAmountText, interestRateTextText, splText) );
	}
	
	/**
	 * These lifecycle overrides only call through to BankActivity and keep no extra state.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy() ;
	}
	
	@Override
    public void onPause() 
    {
		super.onPause() ;
    }
	
    @Override
    protected void onRestart() 
    {
    	super.onRestart() ;
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }
    
    @Override
	public void onStop() 
    {
		super.onStop();

	}

}
