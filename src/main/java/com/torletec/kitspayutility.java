/*
 * Runs a two-step utility payment screen. On creation it fetches the company list on a background
 * thread, waits for it, and fills the company and account spinners. The payment button's listener
 * leads to PaymentHandler, which shows the confirm layout; the OTP button sends the final request
 * built by buildPayRequest, and OtpHandler then resets the form. The listeners, threads and
 * handlers share state through this activity's package-visible fields, such as the form values,
 * errorMessage and progressDialog. Each worker writes these fields before it messages its handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;





public class kitspayutility extends BankActivity{
	
		/**
		 * Both hold the most recent request built and its hash, and every request overwrites them,
		 * including the pay request from OtpThread.
		 */
		String requestXml 	= "";
		String encodedRequest = "";
		/**
		 * Null until the first reply arrives. loadCompanyList and OtpThread store the uppercased
		 * response body here.
		 */
		String  responseXml		= null;
	    /**
	     * Starts as null so onCreate can tell whether the company-list load set an error. It is
	     * reset to "" afterwards because the handlers call length() on it.
	     */
	    String  errorMessage 	= null;
	    TextView messageText;
	    TableLayout resultTable;
		/**
		 * The request builders concatenate these values as they are, so a null would appear as the
		 * text "null" in the XML until onCreate sets them to "".
		 */
		String companyName =null,businessCode=null,businessNumber=null,reference=null,dracNumber=null,amount=null;
		String payeeName=null,tpin=null,emailPin=null,emailSent=null,smsSent=null,scrollId=null;
		Boolean otpRequired=false;
		/**
		 * Written by the loader thread and polled by onCreate. Being volatile lets the UI thread
		 * see the change to 1.
		 */
		volatile Integer loadStatus=0;
		Spinner companySpinner,accountSpinner;
		ArrayAdapter companyAdapter,accountAdapter;
		/**
		 * One progress dialog is shared by the listeners and handlers: it is shown before a
		 * request and dismissed by the handler that receives the result.
		 */
		ProgressDialog progressDialog;
	
		/**
		 * Builds the preview variant: the same header as the pay request, but with PROGID 165 and
		 * PREVIEW 1 and no PIN or scroll-id tags. Each call draws a fresh random UUID, so every
		 * request gets its own UNIQUEREQNO.
		 */
		final String buildPreviewRequest()
	    {
	  	  String requestString1	= 	 "<VSTLREQUEST>" +
	           		  			     "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>" +
	           		  			     "<UNIQUEREQNO>"	 + UUID.randomUUID().toString()  + "</UNIQUEREQNO>" +
	           		  			     "<PROGID>165</PROGID>" +
	           		  			     "<CHANNEL>MB</CHANNEL>" +
	           		  			     "<SUBCHANNEL>MB</SUBCHANNEL>" +
	           		  			     "<APPSERVLOG>APP1</APPSERVLOG>" +
	           		  			     "<USERALPHACODE>"	+ userAlphaCode  + "</USERALPHACODE>";
	  	  String requestString2	= 	 "<CUSTID>" 	+ customerId  + "</CUSTID>"
	  						    +	 "<DRACNO>"		+ dracNumber  + "</DRACNO>"
	  	  					    +	 "<AMOUNT>"		+ amount  + "</AMOUNT>";
	  	  String requestString3 =  "<REFTYPE>4</REFTYPE>"
	  	  					    +	 "<BUSINESSCODE>"	+ businessCode  + "</BUSINESSCODE>"
	  	  					    +	 "<BUSINESSNO>"		+ businessNumber  + "</BUSINESSNO>"  
	  	  					    +	 "<REFERANCE>" 		+ reference  + "</REFERANCE>"
	  	 					    +	 "<PREVIEW>1</PREVIEW>"
	  	                            +    requestFooter
	  	                            +    "</VSTLREQUEST>";
	  	  return  requestString1  +  requestString2  +  requestString3;
	    }  
	    /**
	     * Unlike the two payment requests, this one also sends USERIDLOG and carries no customer,
	     * account or amount fields.
	     */
	    private String buildCompanyListRequest() {

			String requestString1 = "<VSTLREQUEST>"
					+ "<REQUESTTYPE>KISTCOMPLIST</REQUESTTYPE>"
			    	+ "<UNIQUEREQNO>"	+ UUID.randomUUID().toString()  + "</UNIQUEREQNO>" 		 	
		    		+ "<PROGID>165</PROGID>"
					+ "<CHANNEL>MB</CHANNEL>"
					+ "<SUBCHANNEL>MB</SUBCHANNEL>" 
					+ "<APPSERVLOG>APP1</APPSERVLOG>" 
					+ "<USERIDLOG>"		+ userAlphaCode  + "</USERIDLOG>"
					+ "<USERALPHACODE>"	+ userAlphaCode  + "</USERALPHACODE>" 
					+  requestFooter + "</VSTLREQUEST>";

			return requestString1;
		}

	   /**
	    * Builds the final-payment variant, with PROGID 164 and PREVIEW 0. It adds tpin and
	    * emailPin, each passed through xorEncodeBase64 and trimmed, plus the scrollId.
	    */
	   final String buildPayRequest()
	    {
	  	  String requestString1	= 	 "<VSTLREQUEST>" +
	           		  			     "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>" +
	           		  			     "<UNIQUEREQNO>"	 + UUID.randomUUID().toString()  + "</UNIQUEREQNO>" +
	           		  			     "<PROGID>164</PROGID>" +
	           		  			     "<CHANNEL>MB</CHANNEL>" +
	           		  			     "<SUBCHANNEL>MB</SUBCHANNEL>" +
	           		  			     "<APPSERVLOG>APP1</APPSERVLOG>" +
	           		  			     "<USERALPHACODE>"	+ userAlphaCode  + "</USERALPHACODE>";
	  	  String requestString2	= 	 "<CUSTID>" 	+ customerId  + "</CUSTID>"
	  						    +	 "<DRACNO>"		+ dracNumber  + "</DRACNO>"
	  	  					    +	 "<AMOUNT>"		+ amount  + "</AMOUNT>";
	  	  String requestString3 =  "<REFTYPE>4</REFTYPE>"
	  	  					    +	 "<BUSINESSCODE>"	+ businessCode  + "</BUSINESSCODE>"
	  	  					    +	 "<BUSINESSNO>"		+ businessNumber  + "</BUSINESSNO>"  
	  	  					    +	 "<REFERANCE>" 		+ reference  + "</REFERANCE>"
	  	                            +    "<TPIN>"	+ xorEncodeBase64(tpin).trim()  + "</TPIN>"
	  	  					    +	 "<EMAILPIN>"		+ xorEncodeBase64(emailPin).trim()  + "</EMAILPIN>"
	  	  					    +	 "<TSCROLLID>" 		+ scrollId  + "</TSCROLLID>"
	  	  					    +	 "<PREVIEW>0</PREVIEW>"
	  	                            +    requestFooter
	  	                            +    "</VSTLREQUEST>";
	  	  return  requestString1  +  requestString2  +  requestString3;
	    }  
	    
	//########################################Get Company List
		
	    private void loadCompanyList() throws IOException
		{
			// Same build, hash and append sequence as OtpThread: the plain XML is hashed first and
			// the checksum is appended after.
			this.requestXml = this.buildCompanyListRequest();
	        encodedRequest = sha512Hash(this.requestXml);
	        requestXml = appendChecksum(requestXml,encodedRequest);
			    
			HttpClient httpClient=createHttpClient();

			// 120 second timeouts
		    HttpParams params =httpClient.getParams();
	        HttpConnectionParams.setConnectionTimeout(params, 120000);
		    HttpConnectionParams.setSoTimeout(params, 120000);

			HttpPost httpPost=new HttpPost("https://apps.bankservice.example/MWWS/USSDService.asmx/GetKitsBusinessCompanyList");
		    List arguments = new ArrayList<>();
			arguments.add(new BasicNameValuePair("strRequest", requestXml));

			UrlEncodedFormEntity e=new UrlEncodedFormEntity(arguments, "UTF-8");
			httpPost.setEntity(e);
				
			HttpEntity entity= httpClient.execute(httpPost).getEntity();

			if (entity !=null )
			{
			    responseXml = EntityUtils.toString(entity).toUpperCase();
			    // An HTML error page ends the load without touching the lists, so the spinner
			    // keeps whatever businessNames already held.
			    if (responseXml.startsWith("<!DOCTYPE") 
			    		|| responseXml.startsWith("<HTML><HEAD><TITLE>ERROR" )) 
			    { 
			    	loadStatus=1;
			    	return ;
			    }
	      }
			   			
	     // indexOf <= 0 covers both a missing marker (-1) and a marker at the very first character
	     // (0); either one ends the load here.
	     if ( responseXml.indexOf("VSTLRESPONSE")<=0){loadStatus=1;return ;}
	     // Index 0 of both lists is a placeholder (code "0" plus the select-company prompt), so
	     // spinner position 0 means nothing is chosen. The reset code returns the spinner to 0.
	     businessCodes.clear();
	     businessCodes.add(0, "0");
	     businessNames.clear();
	     businessNames.add(0, getResources().getString(ResourceIds2.selectCompany));
	     if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
	    {
			// COUNT drives the numbered tags. With COUNT 2, the lists become ["0", BCODE1, BCODE2]
			// and [prompt, BNAME1, BNAME2]. A non-numeric COUNT throws NumberFormatException,
			// which the loader thread catches as a RuntimeException.
			int count=Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
			for (int i=1;i<=count;i++)
			{
				businessCodes.add(i, parseTagValueChecked(responseXml,"BCODE"+i));
				businessNames.add(i, parseTagValueChecked(responseXml,"BNAME"+i));
			}
	    }
	    else
	    {
	    	// With a non-zero RESULTCODE only the placeholder entry remains, and the server's
	    	// description goes into messageText.
	    	errorMessage  = parseTagValueChecked(responseXml,"RESULTDESC");
	    	messageText.setText(errorMessage);
	    	toggleTableVisibility(messageText,resultTable);
			
	    }
	    // Setting loadStatus last releases the wait in onCreate only after both lists are filled.
	    loadStatus=1;
		}
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
			// Window features must be requested before setContentView, so this call has to stay
			// above it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        LayoutInflater i = LayoutInflater.from(this);
	        View v =i.inflate(LayoutIds.kitsPayUtility, null);
	        setContentView(v);
	        FrameLayout paymentFormLayout  	= (FrameLayout)this.findViewById(ResourceIds.paymentFormLayout);
	        FrameLayout confirmLayout  		= (FrameLayout)this.findViewById(ResourceIds.confirmLayout);
	        resultTable =(TableLayout)this.findViewById(ResourceIds.resultTable);
	        messageText =(TextView) this.findViewById(ResourceIds.messageText);
	        toggleTableVisibility(messageText,resultTable);

	        companySpinner = (Spinner)this.findViewById(ResourceIds.companySpinner);

	        final EditText businessNumberField = (EditText)this.findViewById(ResourceIds.businessNumberField);
	        final EditText  referenceField	= (EditText)this.findViewById(ResourceIds.referenceField);
	        accountSpinner = (Spinner)this.findViewById(ResourceIds.accountSpinner);
	        final EditText amountField	= (EditText)this.findViewById(ResourceIds.amountField);
	        final TextView  companyNameView = (TextView)this.findViewById(ResourceIds.companyNameView);
	        final TextView  referenceView = (TextView)this.findViewById(ResourceIds.referenceView);
	        final TextView  dracNumberView = (TextView)this.findViewById(ResourceIds.dracNumberView);
	        final TextView  amountView = (TextView)this.findViewById(ResourceIds.amountView);
	        final EditText otpField =  (EditText)this.findViewById(ResourceIds.otpField);
	        final EditText emailPinField =  (EditText)this.findViewById(ResourceIds.emailPinField);
	        final TableLayout otpTable = (TableLayout) this.findViewById(ResourceIds.otpTable);
	        
	        {
	        	// The list is fetched on its own thread because Android rejects network calls on
	        	// the main thread with NetworkOnMainThreadException.
	        	Thread serverThread=new Thread()
	    	    {
	    			public void run()
	    			{
	    				
	    				try
	    				{
	    					
	    					loadCompanyList();
	    				}
	    				catch(ClientProtocolException e)
	    				{
	    					// Each caught failure still sets loadStatus to 1; otherwise the wait
	    					// loop below would keep spinning.
	    					errorMessage = e.toString();
	    					loadStatus=1;
	    				}
	    				catch(IOException e)
	    				{
	    					errorMessage = e.toString();
	    					loadStatus=1;
	    			
	    				}
	    				catch(RuntimeException e)
	    				{
	    					errorMessage = e.toString();
	    					loadStatus=1;
	    				}
	    				
	    			 
	    			}};
	    		serverThread.start();

	    	}
	      
	    	  // Spins on the UI thread until the loader sets loadStatus to 1, so the adapters
	    	  // created below see the finished businessNames list.
	    	  while (loadStatus<1)
	        {
	      		//wait here
	        }
	    	  // errorMessage is still null here unless the loader caught an exception or the
	    	  // server returned a RESULTDESC.
	    	  if (errorMessage != null)
	    	  {
	    		  messageText.setText(errorMessage);
	    		  toggleTableVisibility(messageText,resultTable);
	    	  }
	    	 
	    	
			// The adapters display the inherited businessNames and operativeAccounts lists
			// directly, so a spinner position indexes the matching list entry.
			companyAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, businessNames);
			companyAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			companySpinner.setAdapter(companyAdapter);
			companySpinner.setClickable(true);
			companySpinner.requestFocus(0);
			
			accountAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, operativeAccounts);
			accountAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(accountAdapter);
			accountSpinner.setClickable(true);
			accountSpinner.requestFocus(0);
	        paymentFormLayout.setVisibility(View.VISIBLE);
	        confirmLayout.setVisibility(View.GONE);
	        
	      	 // From this point errorMessage and the form strings are non-null, as the handlers and
	      	 // request builders need.
	      	 errorMessage ="";
	    	 companyName ="";businessCode="";businessNumber="";dracNumber="";reference="";amount="";
	    	 payeeName="";tpin="";emailPin="";emailSent="";smsSent="";scrollId="";
	    	 otpRequired=false;
	    	 progressDialog = new ProgressDialog(this);
	    	 progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
	    	 progressDialog.setTitle(ResourceIds2.dialogTitle);
	    	 progressDialog.setIndeterminate(true);
	    	 progressDialog.setIcon(DrawableIds.dialogIcon);
	         // The dialog is not cancelable, so only a handler's dismiss() closes it once a
	         // request finishes.
	         progressDialog.setCancelable(false);
	    	 
	        ImageView exitIcon = (ImageView) findViewById(ResourceIds.exitButton);
	        exitIcon.setOnClickListener(new View.OnClickListener() {
	   	     @Override
	   	     public void onClick(View v) {
	   	    	 showExitDialog(kitspayutility.this);
	   	     }
	   	    });
	        ImageView backIcon = (ImageView) findViewById(ResourceIds.backButton);
	        backIcon.setOnClickListener(new View.OnClickListener() {
	   	     @Override
	   	     public void onClick(View v) {
	   	    	
	   	    	 kitspayutility.this.finish();
	   	     }
	   	    });
	        
	        // One builder serves every dialog on this screen. Each caller sets the message and
	        // calls show(), which creates a new dialog carrying the current message.
	        final AlertDialog.Builder dialogBuilder =  new AlertDialog.Builder(this);
	        dialogBuilder.setTitle(ResourceIds2.dialogTitle); 
	        dialogBuilder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener()
			 {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
				    dialog.dismiss();
				      
				 }
	      	});
	        
	        // The payment and OTP listeners receive the same view objects, so both steps and their
	        // handlers reset one shared form.
	        Button paymentButton = (Button) this.findViewById(ResourceIds.paymentButton);
	       
	        paymentButton.setOnClickListener(
	        	new PayUtilityPaymentClickListener(
	        		this,
	        		dialogBuilder,
	        		businessNumberField,
	        		referenceField,
	        		amountField,
	        		paymentFormLayout,
	        		confirmLayout,
	        		companyNameView,
	        		referenceView,
	        		dracNumberView,
	        		amountView,
	        		otpField,
	        		otpTable
	        	)
	        );
	        
	        Button otpButton = (Button) this.findViewById(ResourceIds.otpButton);
	      
	        otpButton.setOnClickListener(
	        	new OtpClickListener(
	        		this,
	        		dialogBuilder,
	        		otpField,
	        		emailPinField,
	        		paymentFormLayout,
	        		confirmLayout,
	        		businessNumberField,
	        		referenceField,
	        		amountField,
	        		companyNameView,
	        		referenceView,
	        		dracNumberView
	        	)
	        );
	        
	        Button cancelbutton1 = (Button)this.findViewById(ResourceIds.cancelButton);
	        
	        cancelbutton1.setOnClickListener(new View.OnClickListener() {
		   	     @Override
		   	     public void onClick(View v) 
		   	     {
		   	    	// Cancel returns to the first step without sending anything. It clears the
		   	    	// same inputs and confirm views that the handlers reset, and also clears
		   	    	// amountView.
		   	    	messageText.setText("");
		   	    	 companySpinner.setSelection(0);
		   	    	 businessNumberField.setText("");
		   	    	 referenceField.setText("");
		   	    	 accountSpinner.setSelection(0);
		   	    	 amountField.setText("");
		   	    	 companyNameView.setText("");
		   	    	 referenceView.setText("");
		   	    	 dracNumberView.setText("");
		   	    	 amountView.setText("");
		   	    	 otpField.setText("");
		   	    	 emailPinField.setText("");
		   	    	 paymentFormLayout.setVisibility(View.VISIBLE);
		   	         confirmLayout.setVisibility(View.GONE);
		   	        toggleTableVisibility(messageText,resultTable);
		   	    	
		   	     }
		   	    });
	        
	         
	    }

	    /**
	     * These lifecycle overrides only delegate to the superclass.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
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
