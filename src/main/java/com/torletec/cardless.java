/*
 * Hosts a two-step withdrawal screen. Step one collects the account, option, amount, mobile
 * number, email and agent id; step two shows them back and takes the PIN and OTP.
 * CardlessSubmitListener and ConfirmListener drive the submit and confirm buttons. They, their
 * worker threads and their result handlers all read and write the package-private fields below,
 * which hold the state of one request. The build methods turn those fields into request XML, and
 * visibility changes on the two frames move the screen between steps.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class cardless extends BankActivity {

	//UI elements declaration
    ArrayAdapter typeAdapter;
    /**
     * typeAdapter lists the inherited operativeAccounts; optionAdapter lists optionLabels.
     */
    ArrayAdapter  optionAdapter;

	TableRow agentRow;
	TableRow agentAmountRow;
	TableRow agentMobileRow;
	/**
	 * The three agent rows are shown or hidden together by the option spinner, while otpRow is
	 * driven by SubmitResultHandler.
	 */
	TableRow otpRow ;
		
	/**
	 * requestXml and requestHash hold the last request built by ConfirmThread; responseXml and
	 * errorMessage hold its reply and the text shown to the user.
	 */
	String requestXml="";
	String requestHash="";
	String responseXml=null;
	String errorMessage=null;

	/**
	 * These start as null, but onCreate sets each to "" before any listener exists. Otherwise
	 * concatenation in the builders would write the text null, e.g. <ACNO>null</ACNO>, and
	 * equalsIgnoreCase on smsSent would throw.
	 */
	String accountNo=null;
	String currencyCode=null;
	String reference=null;
	String mobileNo=null;
	String amount=null;
	String email=null;
	String optionName=null;
	String agentId=null;
	String pin=null;
	String emailPin=null;
	String emailSent=null;
	String smsSent=null;
	String scrollId=null;

	/**
	 * Boxed Boolean; comparisons such as otpRequired==true unbox it, so it must stay non-null.
	 */
	Boolean otpRequired=false;

	/**
	 * The two lists are static and parallel: index i of optionLabels matches index i of
	 * optionCodes.
	 */
	public static ArrayList optionLabels = new ArrayList();
	public static ArrayList optionCodes = new ArrayList();
		
	/**
	 * Not cancelable, so it stays up until a result handler dismisses it.
	 */
	ProgressDialog progressDialog;		
	Boolean requestSucceeded=false; 
		
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {       
        super.onCreate(savedInstanceState);
                
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);                        	 
        View layout1 = LayoutInflater.from(this).inflate(LayoutIds.cardlessLayout  , null);               	        
        setContentView(layout1);
        
		FrameLayout llStep1= (FrameLayout) findViewById(ResourceIds.stepOneFrame);
		FrameLayout llStep2= (FrameLayout) findViewById(ResourceIds.stepTwoFrame);
		
		agentRow = (TableRow)findViewById(ResourceIds.rowAgent);
		agentAmountRow = (TableRow)findViewById(ResourceIds.rowAgentAmount);
		agentMobileRow = (TableRow)findViewById(ResourceIds.rowAgentMobile);
		otpRow = (TableRow)findViewById(ResourceIds.rowOtp);
		
		EditText editTextReferenceInit= (EditText) findViewById(ResourceIds.editReference);
		EditText editTextMobileNo= (EditText) findViewById(ResourceIds.editMobileNo);
		EditText editTextAmount= (EditText) findViewById(ResourceIds.editAmount);
		EditText editTextEmail= (EditText) findViewById(ResourceIds.editEmail);
		EditText editTextAgentId= (EditText) findViewById(ResourceIds.editAgentId);
		EditText editTextPin= (EditText) findViewById(ResourceIds.editPin);
		EditText editTextEmailPin= (EditText) findViewById(ResourceIds.editEmailPin);	  	  
		
		TextView txtViewError = (TextView) findViewById(ResourceIds.textError);
		
		Spinner spinnerType = (Spinner) findViewById(ResourceIds.spinnerAccount);
        Spinner spinnerOption = (Spinner) findViewById(ResourceIds.spinnerOption);
		
		TextView txtviewAccountNo=(TextView) findViewById(ResourceIds.textAccountNo);
		TextView txtviewReference=(TextView) findViewById(ResourceIds.textReference);
		TextView txtviewMobileNo=(TextView) findViewById(ResourceIds.textMobileNo);
		TextView txtviewAmount=(TextView) findViewById(ResourceIds.textAmount);
		TextView txtviewEmail=(TextView) findViewById(ResourceIds.textEmail);
		TextView txtviewOption=(TextView) findViewById(ResourceIds.textOption);
		TextView txtviewAgentId=(TextView) findViewById(ResourceIds.textAgentId);		
		        
    	//UI elements definition 
		typeAdapter= new ArrayAdapter(this,android.R.layout.simple_spinner_item,operativeAccounts);               
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
    	spinnerType.setClickable(true);
    	spinnerType.requestFocus(0);
        
        // Clearing first keeps both static lists at exactly three entries each time an instance is
        // created.
        optionLabels.clear();
        optionCodes.clear();

        // Position 0 is a prompt with code "0", 1 is cardless with "1", and 2 is agent with "2";
        // ConfirmThread relies on position 2 being the agent option.
        optionLabels.add(0,getResources().getString(ResourceIds2.optionSelect));
        optionCodes.add(0,"0");

        optionLabels.add(1,getResources().getString(ResourceIds2.optionCardless));
        optionCodes.add(1,"1");

        optionLabels.add(2,getResources().getString(ResourceIds2.optionAgent));
        optionCodes.add(2,"2");
        
		optionAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,optionLabels);               
		optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerOption.setAdapter(optionAdapter);
		spinnerOption.setClickable(true);
		spinnerOption.requestFocus(0);		

    	//Init screens UI
		llStep1.setVisibility(View.VISIBLE); 
		// The screen opens on step one with every optional row hidden.
		llStep2.setVisibility(View.GONE);	
		agentRow.setVisibility(View.GONE);
		agentAmountRow.setVisibility(View.GONE);
		agentMobileRow.setVisibility(View.GONE);
		otpRow.setVisibility(View.GONE);
		                
        // The mobile field is prefilled from the inherited userMobileNo, and reset restores the
        // same value.
        editTextMobileNo.setText(userMobileNo);
        
        errorMessage="";
        accountNo="";		
        currencyCode="";
        
        reference="";
        mobileNo="";
        amount="";
        email="";
        optionName="";
        agentId="";
    	pin="";
    	emailPin="";
    	emailSent="";
    	smsSent="";
    	scrollId="";
    	
        otpRequired=false;   
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog.setTitle(ResourceIds2.appName);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.appIcon);
		progressDialog.setCancelable(false);     		     	

		//Handlers definition 
		ImageView imgViewExit = (ImageView) findViewById(ResourceIds.imageExit);
		imgViewExit.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) {
				showExitDialog(cardless.this);								
			}
		});

	    ImageView imgViewHome = (ImageView) findViewById(ResourceIds.imageHome);
	    imgViewHome.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) {
				// finish() closes only this activity, while the exit image goes through the
				// inherited showExitDialog.
				finish();								
			}
		});		

	    // One builder is shared by both listeners. Each caller sets its message and calls show,
	    // which builds a new dialog with the OK button defined here.
	    final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setTitle(ResourceIds2.appName);
	    
    	dialog.setNeutralButton(ResourceIds2.ok, new DialogInterface.OnClickListener()  {
    	public void onClick(DialogInterface dialog, int which)
    		{		    	
    			dialog.dismiss();
    		}
	    });
    	
    	spinnerOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
    	    //Handler for Spinner Option selection
        	public void onItemSelected(AdapterView parent, View v, int position, long id) 
        	{
        		// Any position other than 2, including the prompt at 0, sets optionName to the
        		// cardless label and hides the agent rows. The agent id is cleared on every
        		// selection, so a value typed for the agent option does not survive a switch.
        		if (position==2)
        		{
        			optionName=getResources().getString(ResourceIds2.optionAgent);
        			
        			editTextAgentId.setText("");
        			
        			agentRow.setVisibility(View.VISIBLE);
        			agentAmountRow.setVisibility(View.VISIBLE);
        			agentMobileRow.setVisibility(View.VISIBLE);
        			
        			editTextAgentId.requestFocus(0);
        		}
        		else
        		{
        			optionName=getResources().getString(ResourceIds2.optionCardless);
        			
        			editTextAgentId.setText("");
        			
        			agentRow.setVisibility(View.GONE);
        			agentAmountRow.setVisibility(View.GONE);
        			agentMobileRow.setVisibility(View.GONE);

        		} 

        	}
			public void onNothingSelected(AdapterView<?> arg0) {
						
			}
        });			
			    		
	    Button b1=(Button) findViewById(ResourceIds.buttonSubmit);
	    // Passes the step-one inputs, both frames, the error view, every confirmation text view
	    // and the PIN field; SubmitResultHandler reaches them through this listener.
	    b1.setOnClickListener(new CardlessSubmitListener(cardless.this,spinnerType,dialog,editTextReferenceInit,editTextMobileNo,editTextAmount,editTextEmail,spinnerOption,editTextAgentId,llStep1,llStep2,txtViewError,txtviewAccountNo,txtviewReference,txtviewMobileNo,txtviewAmount,txtviewEmail,txtviewOption,txtviewAgentId,editTextPin)); 

	    Button b2=(Button) findViewById(ResourceIds.buttonConfirm); 
	    // llStep1 and llStep2 arrive in ConfirmListener as inputLayout and confirmLayout.
	    b2.setOnClickListener(new ConfirmListener(cardless.this,dialog,editTextPin,editTextEmailPin,llStep1,llStep2,txtViewError,spinnerOption)); 
  	    
	    Button b3=(Button) findViewById(ResourceIds.buttonReset);
	    b3.setOnClickListener(new View.OnClickListener() {	    	
			public void onClick(View arg0) 
			{
				// Reset clears the request fields and requestSucceeded, empties every input and
				// confirmation view, puts both spinners back to 0 and returns to step one.
				accountNo="";		
				currencyCode="";
				
				reference="";
				mobileNo="";
				amount="";
				email="";
				optionName="";	
				agentId="";
		    	pin="";
		    	emailPin="";
		    	scrollId="";   	
		    	
		    	emailSent="";
		    	smsSent="";
		    	
		        otpRequired=false;   
		        requestSucceeded=false; 
		        
				spinnerType.setSelection(0);
				editTextReferenceInit.setText("");
		        editTextMobileNo.setText(userMobileNo); 
				spinnerOption.setSelection(0);
				editTextAmount.setText("");
				editTextEmail.setText("");
				editTextAgentId.setText("");
				editTextPin.setText("");
				editTextEmailPin.setText("");
				
				txtviewAccountNo.setText("");
				txtviewReference.setText("");
				txtviewMobileNo.setText("");
				txtviewAmount.setText("");
				txtviewEmail.setText("");
				txtviewOption.setText("");
				txtviewAgentId.setText("");
								
				llStep1.setVisibility(View.VISIBLE);
				llStep2.setVisibility(View.GONE);
	
				agentRow.setVisibility(View.GONE);
				agentAmountRow.setVisibility(View.GONE);
				agentMobileRow.setVisibility(View.GONE);
				otpRow.setVisibility(View.GONE);
				
				spinnerType.requestFocus(0);				
			}
		}); 				    
  }

	/**
	 * Builds the agent request from accountNo, amount, mobileNo, agentId and currencyCode, with
	 * the PIN passed through the inherited xorEncodeBase64. A random UUID is placed in UNIQUEREQNO
	 * on each call, so every call gives a new request number. The inherited requestFooter goes
	 * just before the closing tag.
	 */
	final String buildAgentCashRequest()
	{   	            	
		String requestXml = 
			"<VSTLREQUEST>" +
			"<REQUESTTYPE>CASHWDFROMAGENT</REQUESTTYPE>" +    	    
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>148</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" +
			"<SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +	    
			"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +	    
			"<CUSTID>" + customerId + "</CUSTID>" +	    
			"<GROUPCODE>0</GROUPCODE>" +	    
			"<ACNO>" + accountNo + "</ACNO>" +
			"<AMOUNT>" + amount + "</AMOUNT>" +
			"<MOBILENO>" + mobileNo + "</MOBILENO>" +
			"<AGENTID>" + agentId + "</AGENTID>" +
			"<TPIN>" +  xorEncodeBase64(pin) + "</TPIN>" +	    
			"<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>" +
			"<BANKNAME></BANKNAME>" +	     
			requestFooter +
			"</VSTLREQUEST>";				    
		        
		return requestXml;
	} 
	
	/**
	 * The cardless request also carries the email PIN, encoded the same way, and scrollId in
	 * TSCROLLID. The account and mobile number go in DRACNO and CREDITMOBILENO, and GENPIN and
	 * GENTRN are both 0.
	 */
	final String buildCardlessRequest()
	{   	            	
		String requestXml = 
			"<VSTLREQUEST>" +
			"<REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE>" +    	    
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>148</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" +
			"<SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +	    
			"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +	    
			"<CUSTID>" + customerId + "</CUSTID>" +	    
			"<TPIN>" +  xorEncodeBase64(pin) + "</TPIN>" +
			"<EMAILPIN>" +  xorEncodeBase64(emailPin) + "</EMAILPIN>" +
			"<TSCROLLID>" + scrollId + "</TSCROLLID>" +
			"<DRACNO>" + accountNo + "</DRACNO>" +
			"<CREDITMOBILENO>" + mobileNo + "</CREDITMOBILENO>" +
			"<AMOUNT>" + amount + "</AMOUNT>" +
			"<GENPIN>0</GENPIN>" +
			"<GENTRN>0</GENTRN>" + 
			requestFooter +
			"</VSTLREQUEST>";				    
		        
		return requestXml;
	} 

	/**
	 * Uses the same request type as the cardless request but sets GENPIN to 1. It puts
	 * userAlphaCode in TPIN without encoding and leaves EMAILPIN and TSCROLLID empty.
	 */
	final String buildPinRequest()
	{   	            	
		String requestXml = 
			"<VSTLREQUEST>" +
			"<REQUESTTYPE>CARDLESSWITHDRAWAL</REQUESTTYPE>" +    	    
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>148</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" +
			"<SUBCHANNEL>MB</SUBCHANNEL>" +
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +	    
			"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +	    
			"<CUSTID>" + customerId + "</CUSTID>" +	    
			"<TPIN>" +  userAlphaCode + "</TPIN>" +
			"<EMAILPIN></EMAILPIN>" +
			"<TSCROLLID></TSCROLLID>" +
			"<DRACNO>" + accountNo + "</DRACNO>" +
			"<CREDITMOBILENO>" + mobileNo + "</CREDITMOBILENO>" +
			"<AMOUNT>" + amount + "</AMOUNT>" +
			"<GENPIN>1</GENPIN>" +
			"<GENTRN>0</GENTRN>" + 
			requestFooter +
			"</VSTLREQUEST>";				    
		        
		return requestXml;
	} 
 	
	/**
	 * These lifecycle overrides only forward to BankActivity and touch none of the fields above.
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
