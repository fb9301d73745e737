/*
 * Lists transactions waiting to be passed and lets the user generate or remove the chosen one. On
 * creation a worker thread posts a list request and fills transactionTable with twelve rows per
 * transaction, while the main thread spins on completionFlag until the worker is done. Tapping an
 * underlined scroll id runs onLinkClick, which swaps to the detail and action tables, fills the
 * detail views from the row's tag and reports the chosen id to the server in the same
 * wait-for-the-flag way. The generate and removal buttons then require a PIN, post a signed
 * request on a new thread and hand the outcome back through a main-thread Handler. All requests
 * share the requestXml, requestSignature, responseXml and resultMessage fields.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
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
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;




/**
 * Every request here is built as a VSTLREQUEST string, passed through sha512Hash and
 * appendChecksum, and posted as the single form field strRequest. Every response is upper-cased
 * before any tag is read, so tag names are always searched in upper case and any value shown to
 * the user also comes out upper case.
 */
public class transactionpass extends BankActivity {
	
	/**
	 * Holds the generated list of transactions; it is the only table visible until a scroll id is
	 * tapped, and a button result hides it.
	 */
	TableLayout transactionTable;
	/**
	 * Shows the fields of the tapped transaction; it is made visible by onLinkClick and hidden
	 * again by either button's Handler.
	 */
	TableLayout detailTable;
	/**
	 * Shown together with detailTable after a tap and hidden with it once a generate or removal
	 * request finishes.
	 */
	TableLayout actionTable;
	/**
	 * Detail views filled by onLinkClick from the tag's eleven fields, in the order
	 * loadTransactionList joins them.
	 */
	TextView fromAccountView, fromAccountNameView, toAccountView, toAccountNameView, transactionTypeView,
	amountView,particularsView,dateView,userIdView,ackByView;
	/**
	 * PIN entry read by both buttons; each button's Handler clears it once its request ends, so a
	 * new request needs the PIN typed again.
	 */
	EditText pinInput;
	TextView statusTextView;
	
	/**
	 * Each request path overwrites this field twice: first with the plain request text, then with
	 * the checksum-appended form that is actually posted.
	 */
	private String requestXml = "";
	private String requestSignature = "";
	
	/**
	 * Holds the last response body, upper-cased; it stays null until the first non-null entity is
	 * read.
	 */
	String responseXml = null;
	/**
	 * Text for statusTextView; worker threads write it and the main thread reads it, either after
	 * a spin loop or inside a Handler.
	 */
	String resultMessage = null;
	/**
	 * Built once in onCreate, shown by both buttons and dismissed only in their Handlers.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * A worker sets this to 1 on every exit path and the main thread loops until it reads 1 or
	 * more. The field is volatile so the spinning thread sees the worker's write. onCreate relies
	 * on the starting value 0, and onLinkClick resets it to 0 before its own wait.
	 */
	volatile Integer completionFlag = 0;
	
	Boolean enabledFlag = false;
	
	/**
	 * selectedScrollId, set from the tapped tag, and selectedPin, set from the PIN box, are the
	 * values the request builders read; onCreate resets them all to empty strings.
	 */
	String selectedScrollId = null, selectedFromAc = null, selectedFromAcName = null, selectedToAcNo = null,
			selectedToAcName = null, selectedTransType = null, selectedAmount = null, selectedParticulars = null, 
			selectedDate = null, selectedUserId = null, selectedAckBy = null, selectedPin = null;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass setup has to run before any window or content calls below.
        super.onCreate(savedInstanceState);
        
        // Requesting a window feature must happen before setContentView; once content is set, the
        // request can no longer be made.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        							   WindowManager.LayoutParams.FLAG_FULLSCREEN);
           
        LayoutInflater inflater = LayoutInflater.from(this);
        
        View view = inflater.inflate(LayoutIds.transaction_pass, null);
        setContentView(view);
        
        transactionTable = (TableLayout)findViewById(ResourceIds.transaction_table);
        detailTable = (TableLayout)findViewById(ResourceIds.detail_table);
        actionTable = (TableLayout)findViewById(ResourceIds.action_table);
        
        fromAccountView = (TextView)findViewById(ResourceIds.from_account);
        fromAccountNameView = (TextView)findViewById(ResourceIds.from_account_name);
        toAccountView = (TextView)findViewById(ResourceIds.to_account);
        toAccountNameView = (TextView)findViewById(ResourceIds.to_account_name);
        transactionTypeView = (TextView)findViewById(ResourceIds.transaction_type);
        amountView = (TextView)findViewById(ResourceIds.amount);
        particularsView = (TextView)findViewById(ResourceIds.particulars);
        dateView = (TextView)findViewById(ResourceIds.transaction_date);
        userIdView = (TextView)findViewById(ResourceIds.user_id);
        ackByView = (TextView)findViewById(ResourceIds.ack_by);
        pinInput = (EditText)findViewById(ResourceIds.pin_input);
        
        // Start on the list view; the detail and action tables appear only after a transaction is
        // tapped.
        transactionTable.setVisibility(View.VISIBLE);
        detailTable.setVisibility(View.GONE);
        actionTable.setVisibility(View.GONE);
        
  	  	//-------------Loading transaction list for pass----------
        resultMessage = "";
        // The status view is looked up before the worker starts, because loadTransactionList and
        // the catch blocks below write to it.
        statusTextView = (TextView)findViewById(ResourceIds.status_text);
        
        // Runs loadTransactionList off the main thread. Each catch writes request_failed and sets
        // completionFlag so the loop below can end. A non-numeric COUNT throws
        // NumberFormatException, which is a RuntimeException and lands in the third catch.
        new Thread() {
            public void run() { 	
                try{
                	loadTransactionList();
            	 }catch (ClientProtocolException e) {
            		 statusTextView.setText(ResourceIds2.request_failed);
            		 completionFlag = 1;
            	 } catch (IOException e) {
            		 statusTextView.setText(ResourceIds2.request_failed);
            		 completionFlag = 1;
            	 } catch (RuntimeException e) {
            		 statusTextView.setText(ResourceIds2.request_failed);
            		 completionFlag = 1;
            	 }
                
            }
        }.start();
        
        // wait until the worker thread has finished
        while (!(completionFlag >= 1)) {
        	// do nothing
        }
        
  	  //-------------------------------------------------------------------------------------
        
        //Initializing variables 
        selectedScrollId = ""; selectedFromAc = ""; selectedFromAcName = ""; selectedToAcNo = ""; selectedToAcName = "";
        // The reset happens after the list load, which does not read these fields. Starting them
        // as empty strings matters because concatenating a null into a request would insert the
        // text null.
        selectedTransType = ""; selectedAmount = ""; selectedParticulars = ""; selectedDate = ""; 
        selectedUserId = ""; selectedAckBy = ""; selectedPin = ""; 
        
        // Indeterminate and not cancelable, so it stays up until a button's Handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progress_message));
        progressDialog.setTitle(ResourceIds2.dialog_title);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.dialog_icon); 
        progressDialog.setCancelable(false);
        
        ((ImageView) this.findViewById(ResourceIds.exit_icon)).setOnClickListener(
    			new View.OnClickListener() {

    				// The exit icon hands off to showExitDialog; the back icon below only finishes
    				// this activity.
    				@Override
    				public void onClick(View arg0) { showExitDialog(transactionpass.this); }
    	 });
        
       ((ImageView) this.findViewById(ResourceIds.back_icon)).setOnClickListener(
     			new View.OnClickListener() {
     				@Override
     				public void onClick(View arg0) { transactionpass.this.finish();; }
     	 });
       
      //Building AlertDialog for usage in various situations
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
    	
    	// One builder serves every alert below; each caller sets its message just before show, so
    	// a dialog always carries the message set last.
    	alertBuilder.setTitle(ResourceIds2.dialog_title);
    	// The neutral button only dismisses the dialog and takes no other action.
    	alertBuilder.setNeutralButton(ResourceIds2.neutral_button, new  DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) { dialog.dismiss(); } } );
   
    	//Generate-transaction button click processing
        ((Button) findViewById(ResourceIds.generate_button)).setOnClickListener(
      			new View.OnClickListener() {

      				@Override
      				public void onClick(View arg0) 
      				{
      					// Checks run in order, network first and then a non-empty PIN, and the
      					// request is sent only when both pass.
      					if ( isNetworkAvailable(transactionpass.this) == false )
      					{
          					alertBuilder.setMessage(ResourceIds2.no_network); 
          					alertBuilder.show();
          					
          				}
      					else 
      					{
      						// Only empty input is refused; a PIN of any other length is sent as
      						// typed.
      						if (pinInput.getText().toString().length() == 0)
      						{
      							alertBuilder.setMessage(ResourceIds2.pin_required); 
              					alertBuilder.show();
              					pinInput.requestFocus(0);
                     		}
		          			else 
		          			{
		          				// Captured on the main thread before the worker starts, because
		          				// buildGenerateRequest reads this field from the worker.
		          				selectedPin = pinInput.getText().toString(); 

		          				// Shown before the worker starts and dismissed only by the Handler
		          				// below, whichever way the request ends.
		          				progressDialog.show();
                        
		          				// Created here on the main thread, so handleMessage runs on that
		          				// thread. The worker sends an empty message on every outcome;
		          				// handling it shows resultMessage, clears the PIN and hides all
		          				// three tables, leaving only the status text.
		          				final Handler handler = new Handler() 
		          				{
		          					public void handleMessage(Message msg) 
		          					{
		          						progressDialog.dismiss();
		          						statusTextView.setText(resultMessage);	
		          						pinInput.setText(""); 
		          						transactionTable.setVisibility(View.GONE);
		          						detailTable.setVisibility(View.GONE);
		          						actionTable.setVisibility(View.GONE);
		          					}
		          				};
		          				// The worker does the network call so the main thread stays free;
		          				// it reports back only through the Handler and never touches the
		          				// views itself.
		          				new Thread() 
		          				{
		          					public void run() 
		          					{
		          						try 
		          						{
		          							// Cleared first so that a path setting no message
		          							// shows empty text rather than an earlier result.
		          							resultMessage = ""; 

		          							// The order matters: the request is built, its
		          							// signature is taken over that plain text, and only
		          							// then does appendChecksum combine the two into the
		          							// text that is posted.
		          							requestXml = buildGenerateRequest();
		          							requestSignature = sha512Hash(requestXml);					        			 
		          							requestXml = appendChecksum(requestXml, requestSignature);
		          							
		          							//creating http client and params
		          							HttpClient httpc = createHttpClient(); 
		          							// Both the connect timeout and the socket read timeout
		          							// are 120000 ms, two minutes each, and the progress
		          							// dialog stays up for as long as the call waits.
		          							HttpParams hParams = httpc.getParams(); 
		          							HttpConnectionParams.setConnectionTimeout(hParams, 120000);
		          							HttpConnectionParams.setSoTimeout(hParams, 120000);
		          							
			          					  	// The whole signed request travels as the single form
			          					  	// field strRequest, URL-encoded as UTF-8.
			          					  	HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.chicfinance.co.rw/ChicMWWS/Accounts.asmx/GenerateTransaction");
			          					 
			          					    List nameValuePairs = new ArrayList<>(1);
			          					    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
			          					    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			          					
		          					    	// The entity can be null, so reading the body is
		          					    	// guarded below.
		          					    	HttpEntity response = httpc.execute(httppost).getEntity();
		          					    	
		          					    	if (response!=null) 
		          					    	{
			          					    	// Upper-casing the whole body makes the tag searches
			          					    	// independent of case, but it also upper-cases any
			          					    	// RESULTDESC text shown to the user.
			          					    	responseXml = EntityUtils.toString(response);
			          					    	responseXml = responseXml.toUpperCase();
			     
	                					    	//OK, let's proceed processing
	                					      	if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE")== true || 
	                					    		responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")== true  )
			          					    	{
	                					      		// An HTML page returned instead of XML is recognised
	                					      		// by how it starts. A DOCTYPE header and an error
	                					      		// title each get their own message, and processing
	                					      		// stops once the Handler is notified.
	                					      		if (responseXml.toUpperCase().startsWith("<!DOCTYPE")== true) 
	                					      			resultMessage = getResources().getString(ResourceIds2.doctype_response);
	                									else 
	                										resultMessage = getResources().getString(ResourceIds2.error_page_response);
			  					      			
              					    	    		handler.sendEmptyMessage(0);
				     
              		    						return; //quit further processing
			          					    	}
		          					    	} //if
		          					    	
		          					    	// The marker must appear past index 0. A body such as
		          					    	// <VSTLRESPONSE>... has it at index 1 and passes; a
		          					    	// body without the marker gets the invalid-response
		          					    	// message.
		          					    	if ((responseXml.indexOf("VSTLRESPONSE") > 0)== false )
		          					    	{
		          					    		resultMessage = getResources().getString(ResourceIds2.invalid_response); 	
		          					            	
		                	            		handler.sendEmptyMessage(0);
			           
		                		           		return;
		          					    	}
			         	                    
											//logic for actual processing of response 
			                				if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0") )
			                				{
			                					// Success means a RESULTCODE of exactly 0, and the
			                					// message is then the success prefix followed by the
			                					// SICODE value. Any other code, including an empty
			                					// one, shows RESULTDESC exactly as the server sent
			                					// it.
			                					resultMessage = getResources().getString(ResourceIds2.success_prefix) +
	                									parseTagValueChecked(responseXml, "SICODE");  									
			                					
		              						}
			                				else
			                				{
				                    	    	resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");   
			                				}
			                					
			                				// One message serves every outcome, because
			                				// handleMessage reads its text from resultMessage
			                				// rather than from the message itself.
			                				handler.sendEmptyMessage(0);
	                				
		          					} catch (Exception e) 
		          					{
			                			// Any exception from the build, the call or the parsing
			                			// ends here and reports request_failed through the same
			                			// Handler, which also dismisses the dialog.
			                			e.printStackTrace();
			                			resultMessage = getResources().getString(ResourceIds2.request_failed);
			                			handler.sendEmptyMessage(0);
                                    } //try
                                  }    //method run         
		          				}.start(); 	//new thread         
				            
      						} //if
		          		} //if				            	      
                } //method onClick
	        } //new OnClickListener
        ); //setOnClickListener
        
        //Removal button click processing
        ((Button) findViewById(ResourceIds.removal_button)).setOnClickListener(
      			new View.OnClickListener() {

      				@Override
      				public void onClick(View arg0) 
      				{
      					// Runs the same network and PIN checks and the same response handling as
      					// the generate button; only the request builder and the endpoint path
      					// differ.
      					if ( isNetworkAvailable(transactionpass.this) == false ) 
      					{
          					alertBuilder.setMessage(ResourceIds2.no_network); 
          					alertBuilder.show();
          					
          				} 
      					else 
      					{
      						if (pinInput.getText().toString().length() == 0) 
      						{
      							alertBuilder.setMessage(ResourceIds2.pin_required); 
              					alertBuilder.show();
              					pinInput.requestFocus(0);
                     		} 
      						else 
				            {
		          				// Read on the main thread for the same reason as in the generate
		          				// path: buildRemovalRequest reads selectedPin from the worker.
		          				selectedPin = pinInput.getText().toString();

		          				progressDialog.show();
                        
		          				// Does the same cleanup as the generate Handler, so after a
		          				// removal attempt all three tables are hidden.
		          				final Handler handler = new Handler() 
		          				{
		          					public void handleMessage(Message msg)
		          					{
		          						progressDialog.dismiss();
		          						statusTextView.setText(resultMessage);	
		          						pinInput.setText(""); 
		          						transactionTable.setVisibility(View.GONE);
		          						detailTable.setVisibility(View.GONE);
		          						actionTable.setVisibility(View.GONE);
		          					}
		          				};

		          				new Thread() 
		          				{
		          					public void run() 
		          					{
		          						try 
		          						{
		          							resultMessage = ""; 
		          							
		          							// The request text comes from buildRemovalRequest, and
		          							// the same sign-then-append order follows.
		          							requestXml = buildRemovalRequest(); 

		          							requestSignature = sha512Hash(requestXml);	
						        			 
		          							requestXml = appendChecksum(requestXml, requestSignature);
					        			
		          							//creating http client and params
		          							HttpClient httpc = createHttpClient(); 
		          							HttpParams hParams = httpc.getParams(); 
		          							HttpConnectionParams.setConnectionTimeout(hParams, 120000);
		          							HttpConnectionParams.setSoTimeout(hParams, 120000);
		          							
			          					  	// The form field, encoding and timeouts match the
			          					  	// generate path; only the endpoint path differs.
			          					  	HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.chicfinance.co.rw/ChicMWWS/Accounts.asmx/UpdateTransactionStatusForRemoval");
			          					   
			          					    List nameValuePairs = new ArrayList<>(1);
			          					    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
			          					    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			          
		          					    	HttpEntity response = httpc.execute(httppost).getEntity();
		          					    	
		          					    	if (response!=null) 
		          					    	{
			          					    	responseXml = EntityUtils.toString(response);
			          					    	// Upper-cased for the same tag lookups, which also
			          					    	// upper-cases any RESULTDESC shown.
			          					    	responseXml = responseXml.toUpperCase();
			     						      
			          					    	//OK, let's proceed processing
			          					    	if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE")== true || 
			          					    		responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")== true  ) 
			          					    	{
			          					    		if (responseXml.toUpperCase().startsWith("<!DOCTYPE")== true) 
			          					    			resultMessage = getResources().getString(ResourceIds2.doctype_response);
			          					    		else 
			          					    			resultMessage = getResources().getString(ResourceIds2.error_page_response);
			     					      
			          					    		handler.sendEmptyMessage(0);
			          					    	                       
			          					    		return; //quit further processing
			          					    	}
		          					    	} //if
		          					    	
		          					    	// The same marker rule applies: it must sit past index
		          					    	// 0.
		          					    	if ((responseXml.indexOf("VSTLRESPONSE") > 0) == false )
		          					    	{
		          					    		resultMessage = getResources().getString(ResourceIds2.invalid_response); 	
		          					    	            	
		                	            		handler.sendEmptyMessage(0);
		          					           	           
		                		           		return;
		          					    	}
			         	                    
											//logic for actual processing of response 
			                				if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
			                				{
			                					// A RESULTCODE of 0 shows the success prefix plus
			                					// SICODE; any other code shows RESULTDESC.
			                					resultMessage = getResources().getString(ResourceIds2.success_prefix) +
	                									parseTagValueChecked(responseXml, "SICODE");  									
			                					
		              						}
			                				else
			                				{
				                    	    	resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");   
			                				}
			                					
			                				handler.sendEmptyMessage(0);
	                				
		          					} catch (Exception e) 
		          					{
			                			// Failures are reported as request_failed through the
			                			// Handler, which also dismisses the dialog.
			                			e.printStackTrace();
			                			resultMessage = getResources().getString(ResourceIds2.request_failed);
			                			handler.sendEmptyMessage(0);
                                    } 
                                  }     
		          				}.start();          
				            
      						} //if
		          		} //if				            	      
                } //method onClick
	        } //new OnClickListener
       ); //setOnClickListener      
        
} //onCreate

/**
 * Called on the main thread from a scroll id's click listener. It expects the view's tag to hold
 * eleven $-separated fields in the order loadTransactionList joins them. It fills the detail
 * views, then reports the scroll id to the server and blocks until that call has finished before
 * showing resultMessage.
 */
public void onLinkClick(View view) 
{
	transactionTable.setVisibility(View.GONE);
	detailTable.setVisibility(View.VISIBLE);
	actionTable.setVisibility(View.VISIBLE);
	
	// The tag is the string attached in loadTransactionList, so the view must be one of those
	// scroll id cells.
	String scrollValue = view.getTag().toString();
	System.out.println(scrollValue);
		
	// The limit of -1 keeps trailing empty fields. A tag ending in an empty ACKBY, such as
	// ...$USER1$, still yields eleven entries, so index 10 exists. A $ inside any field value
	// would shift every later index.
	String[] valueArray = scrollValue.split("\\$", -1);
	
	//Now let's display scroll detail
	selectedScrollId = valueArray[0]; 
	// selectedScrollId, set just above, is what updateTransactionForPass and both button requests
	// send as the chosen transaction.
	fromAccountView.setText(valueArray[1]);
	fromAccountNameView.setText(valueArray[2]);
	toAccountView.setText(valueArray[3]);
	toAccountNameView.setText(valueArray[4]);
	transactionTypeView.setText(valueArray[5]);
	amountView.setText(valueArray[6]);
	particularsView.setText(valueArray[7]);
	dateView.setText(valueArray[8]);
	userIdView.setText(valueArray[9]);
	ackByView.setText(valueArray[10]);
  	
  	//-------------Updating the selected transaction for pass at server-----------------------
    resultMessage = "";
    // Reset to 0 so the loop below waits for this call; the list load left it at 1.
    completionFlag = 0;
    statusTextView = (TextView)findViewById(ResourceIds.status_text);
    
    // A ClientProtocolException or IOException writes request_failed. A RuntimeException only ends
    // the wait and leaves resultMessage empty.
    new Thread() {
        public void run() { 	
            try{
            	updateTransactionForPass();
        	 }catch (ClientProtocolException e) {
        		 resultMessage = getResources().getString(ResourceIds2.request_failed);
        		 completionFlag = 1;
        	 } catch (IOException e) {
        		 resultMessage = getResources().getString(ResourceIds2.request_failed);
        		 completionFlag = 1;
        	 } catch (RuntimeException e) {
        		 completionFlag = 1;
        	 }
            
        }
    }.start();
    
    // wait until the worker thread has finished
    while (!(completionFlag >= 1)) {
    	// do nothing
    }
    // On success updateTransactionForPass leaves resultMessage as the empty string set above, so
    // the status text is cleared. On a refusal it shows RESULTDESC.
    statusTextView.setText(resultMessage);
    
  //-------------------------------------------------------------------------------------
	
} //onLinkClick

/**
 * Builds the request by plain concatenation, inserting field values as they are. Each call adds a
 * fresh random UUID as UNIQUEREQNO, the PIN passed through xorEncodeBase64 as TPIN, and
 * selectedScrollId as TSCROLLID. The remaining values come from fields read at call time.
 */
private String buildGenerateRequest()
{
	String xmlReq = "<VSTLREQUEST>"+"<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"+
			"<UNIQUEREQNO>"+ java.util.UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
			"<PROGID>43</PROGID>"+
			"<CHANNEL>MB</CHANNEL>"+
			"<SUBCHANNEL>MB</SUBCHANNEL>"+
			"<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" + 
			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" +
			"<CUSTID>"+customerId+"</CUSTID>" + 
			"<EMAILID>"+emailId+"</EMAILID>" + "<CELLNO>"+cellNo+"</CELLNO>" + "<PROVIDER>"+provider+"</PROVIDER>" + "<BANKNAME></BANKNAME>" +
			"<TPIN>"+xorEncodeBase64(selectedPin)+"</TPIN>" + "<EMAILPIN></EMAILPIN>" + "<TSCROLLID>"+selectedScrollId+"</TSCROLLID>" +
			"<USERTYPE>P</USERTYPE>" + "<PRIMUSER></PRIMUSER>" + "<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>" + "<TRNDATE>"+trnDate+"</TRNDATE>" + "<MODULETYPE>1</MODULETYPE>" +
			"<ATTEMPTNO>0</ATTEMPTNO>" + "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" + "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
			"<CAPTUREDFIR></CAPTUREDFIR><DEVICETYPE>0</DEVICETYPE><FIRTYPE>3</FIRTYPE>" + requestFooter + "</VSTLREQUEST>";
	
	return xmlReq;
} //method

/**
 * Produces text with the same tags, values and REQUESTTYPE as buildGenerateRequest; two calls
 * still differ in their UNIQUEREQNO, because each draws a new UUID.
 */
private String buildRemovalRequest()
{
	String xmlReq = "<VSTLREQUEST>"+"<REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE>"+
			"<UNIQUEREQNO>"+ java.util.UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
			"<PROGID>43</PROGID>"+
			"<CHANNEL>MB</CHANNEL>"+
			"<SUBCHANNEL>MB</SUBCHANNEL>"+
			"<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" + 
			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" +
			"<CUSTID>"+customerId+"</CUSTID>" + 
			"<EMAILID>"+emailId+"</EMAILID>" + "<CELLNO>"+cellNo+"</CELLNO>" + "<PROVIDER>"+provider+"</PROVIDER>" + "<BANKNAME></BANKNAME>" +
			"<TPIN>"+xorEncodeBase64(selectedPin)+"</TPIN>" + "<EMAILPIN></EMAILPIN>" + "<TSCROLLID>"+selectedScrollId+"</TSCROLLID>" +
			"<USERTYPE>P</USERTYPE>" + "<PRIMUSER></PRIMUSER>" + "<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>" + "<TRNDATE>"+trnDate+"</TRNDATE>" + "<MODULETYPE>1</MODULETYPE>" +
			"<ATTEMPTNO>0</ATTEMPTNO>" + "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" + "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
			"<CAPTUREDFIR></CAPTUREDFIR><DEVICETYPE>0</DEVICETYPE><FIRTYPE>3</FIRTYPE>" + requestFooter + "</VSTLREQUEST>";
	
	return xmlReq;
} //method

/**
 * Runs on the worker started in onCreate and adds rows to transactionTable directly. Every return
 * path sets completionFlag to 1, which ends onCreate's wait. Exceptions go to the caller, whose
 * catch blocks set the flag themselves.
 */
private void loadTransactionList() throws IOException {
	
	//preparing request parameters
	requestXml = "<VSTLREQUEST>"+"<REQUESTTYPE>GETTRANSACTIONLISTFORPASS</REQUESTTYPE>"+
			"<UNIQUEREQNO>"+ java.util.UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
			"<PROGID>43</PROGID>"+
			"<CHANNEL>MB</CHANNEL>"+
			"<SUBCHANNEL>MB</SUBCHANNEL>"+
			"<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" + 
			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" + requestFooter + "</VSTLREQUEST>";
       
    // The signature is taken over the request before the checksum is appended, the same order the
    // button paths use.
    requestSignature = sha512Hash(requestXml);	
    
	requestXml = appendChecksum(requestXml, requestSignature);
	
	//creating http client and params
	HttpClient httpc = createHttpClient(); 
	HttpParams hParams = httpc.getParams(); 
	// Two-minute connect and read timeouts; onCreate stays in its spin loop for as long as this
	// call waits.
	HttpConnectionParams.setConnectionTimeout(hParams, 120000);
	HttpConnectionParams.setSoTimeout(hParams, 120000);
	
  	HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.chicfinance.co.rw/ChicMWWS/Accounts.asmx/GetTransactionListForPass");
   
    List nameValuePairs = new ArrayList<>(1);
    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

    	HttpEntity response = httpc.execute(httppost).getEntity();
    	
    	// A null entity skips reading. On the first load responseXml is still null, so the indexOf
    	// check below throws a NullPointerException, which onCreate's RuntimeException catch
    	// reports as request_failed.
    	if (response!=null) {
    	    responseXml = EntityUtils.toString(response);
    	    responseXml = responseXml.toUpperCase();
       
          	//OK, let's proceed processing
          	if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE")== true || 
          		responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")== true  ) {
              		// An HTML page ends the load with the flag set but no status text written, so
              		// the list simply stays empty.
              		completionFlag = 1;
              		return;
    	    }
      	} //if
      	
      	// Same marker rule as the button paths: the marker must be found past index 0.
      	if ((responseXml.indexOf("VSTLRESPONSE") > 0) == false ) {
      		completionFlag = 1;
            	return;
      	}

	    // On RESULTCODE 0 the body is read as COUNT numbered groups of tags (TSCROLLID1, FROMAC1
	    // and so on, up to the COUNT suffix). Any other code shows RESULTDESC instead.
	    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0") ) {
	      	// A single LayoutParams with weight 1 is shared by every value cell, so each value
	      	// takes the remaining row width beside its label.
	      	TableRow.LayoutParams rLp = new TableRow.LayoutParams();
	        rLp.weight = 1;
	        rLp.width=TableRow.LayoutParams.WRAP_CONTENT;
        	        
	        // COUNT must parse as an int; a non-numeric or empty value throws
	        // NumberFormatException to the caller.
	        int scrollCount = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT".toUpperCase()));
        			        
	        // Zero transactions sets the flag, shows the no_transactions text and leaves the table
	        // empty.
	        if (scrollCount == 0) {
	        	completionFlag = 1;
	        	statusTextView.setText(ResourceIds2.no_transactions);
	        	return;
	        }
  	
	        // each transaction is shown as twelve two-column rows
	        for (int rowCount=1; rowCount<=scrollCount; rowCount++) {
		        // Row ids are rowCount times 101 through 112 for the twelve rows, plus 1 for the
		        // label and 2 for the value. For the second transaction, the first row is 202 with
		        // cells 203 and 204, and the last row is 224 with cells 225 and 226.
		        TableRow tr1 = new TableRow(this);
	        	tr1.setId(rowCount*101); tr1.setPadding(3, 3, 3, 3);
	        	// Rows alternate between two background colours, and the twelfth row is white.
	        	tr1.setBackgroundColor(Color.parseColor("#ccecff"));  
        	       		
	        	TextView labelTextView1 = new TextView(this);
        	
	        	labelTextView1.setId(rowCount*101+1); labelTextView1.setText(ResourceIds2.scroll_id_label);
	        	labelTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView1.setTextColor(Color.parseColor("#065480"));
	        	labelTextView1.setPadding(0, 0, 5, 0); 	        	
	        	tr1.addView(labelTextView1);
	        	
	        	TextView valueTextView = new TextView(this);
	        	valueTextView.setId(rowCount*101+2);
	        	// Only the scroll id is underlined and clickable. Its tag carries all eleven
	        	// fields joined by $, in the exact order onLinkClick reads them back by index.
	        	valueTextView.setText(Html.fromHtml("<u>" +parseTagValueChecked(responseXml, "TSCROLLID"+rowCount)+ "</u>"));
	        	valueTextView.setTag(parseTagValueChecked(responseXml, "TSCROLLID"+rowCount)+ "$" +
 	        			parseTagValueChecked(responseXml, "FROMAC"+rowCount)+ "$" +
	        			parseTagValueChecked(responseXml, "FROMACNAME"+rowCount)+ "$" + 			        			
	        			parseTagValueChecked(responseXml, "TOACNO"+rowCount)+ "$" +
	        			parseTagValueChecked(responseXml, "TOACNAME"+rowCount)+ "$" +
	        			parseTagValueChecked(responseXml, "TRNTYPE"+rowCount)+ "$" +
 	        			parseTagValueChecked(responseXml, "AMOUNT"+rowCount)+ "$" + 
	        			parseTagValueChecked(responseXml, "PARTICULARS"+rowCount)+ "$" + 			        			
	        			parseTagValueChecked(responseXml, "TRNDATE"+rowCount)+ "$" +
	        			parseTagValueChecked(responseXml, "USERID"+rowCount)+ "$" +
	        			parseTagValueChecked(responseXml, "ACKBY"+rowCount));
	        	valueTextView.setClickable(true);
	        	// The listener passes the tapped view itself, so onLinkClick reads the tag of that
	        	// particular transaction.
	        	valueTextView.setOnClickListener(new View.OnClickListener() {
	     	        public void onClick(View v) {						
	     	        	onLinkClick(v);
	     	        }
	        	});
	        	valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView.setTextColor(Color.parseColor("#242424"));
	        	valueTextView.setLayoutParams(rLp);
	        	tr1.addView(valueTextView);  

	        	// Rows are appended in creation order, so each transaction's twelve rows stay
	        	// together in the table.
	        	transactionTable.addView(tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        
	        	TableRow tr2 = new TableRow(this);
	        	tr2.setId(rowCount*102); tr2.setPadding(3, 3, 3, 3);
	        	tr2.setBackgroundColor(Color.parseColor("#e6f4ff"));  
        	       		
	        	TextView labelTextView2 = new TextView(this);
        	
	        	labelTextView2.setId(rowCount*102+1); labelTextView2.setText(ResourceIds2.from_account_label);
	        	labelTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView2.setTextColor(Color.parseColor("#065480"));
	        	labelTextView2.setPadding(0, 0, 5, 0); 	        	
	        	tr2.addView(labelTextView2);
	        	
	        	TextView valueTextView2 = new TextView(this);
	        	valueTextView2.setId(rowCount*102+2); valueTextView2.setText(parseTagValueChecked(responseXml, "FROMAC"+rowCount));
	        	valueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView2.setTextColor(Color.parseColor("#242424"));
	        	valueTextView2.setLayoutParams(rLp);
	        	tr2.addView(valueTextView2);  

	        	transactionTable.addView(tr2, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr3 = new TableRow(this);
	        	tr3.setId(rowCount*103); tr3.setPadding(3, 3, 3, 3);
	        	tr3.setBackgroundColor(Color.parseColor("#ccecff"));   
  	       		
	        	TextView labelTextView3 = new TextView(this);
       	
	        	labelTextView3.setId(rowCount*103+1); labelTextView3.setText(ResourceIds2.account_name_label);
	        	labelTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView3.setTextColor(Color.parseColor("#065480"));
	        	labelTextView3.setPadding(0, 0, 5, 0); 	        	
	        	tr3.addView(labelTextView3);
	        	
	        	TextView valueTextView3 = new TextView(this);
	        	valueTextView3.setId(rowCount*103+2); valueTextView3.setText(parseTagValueChecked(responseXml, "FROMACNAME"+rowCount));
	        	valueTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView3.setTextColor(Color.parseColor("#242424"));
	        	valueTextView3.setLayoutParams(rLp);
	        	tr3.addView(valueTextView3);  

	        	transactionTable.addView(tr3, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	
	        	TableRow tr4 = new TableRow(this);
	        	tr4.setId(rowCount*104); tr4.setPadding(3, 3, 3, 3);
	        	tr4.setBackgroundColor(Color.parseColor("#e6f4ff"));   
        	       		
	        	TextView labelTextView4 = new TextView(this);
        	
	        	labelTextView4.setId(rowCount*104+1); labelTextView4.setText(ResourceIds2.to_account_label);
	        	labelTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView4.setTextColor(Color.parseColor("#065480"));
	        	labelTextView4.setPadding(0, 0, 5, 0); 	        	
	        	tr4.addView(labelTextView4);
        	
	        	TextView valueTextView4 = new TextView(this);
	        	valueTextView4.setId(rowCount*104+2); valueTextView4.setText(parseTagValueChecked(responseXml, "TOACNO"+rowCount));
	        	valueTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView4.setTextColor(Color.parseColor("#242424"));
	        	valueTextView4.setLayoutParams(rLp);
	        	tr4.addView(valueTextView4);
  	
	        	transactionTable.addView(tr4, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr5 = new TableRow(this);
	        	tr5.setId(rowCount*105); tr5.setPadding(3, 3, 3, 3);
	        	tr5.setBackgroundColor(Color.parseColor("#ccecff"));   
       	       		
	        	TextView labelTextView5 = new TextView(this);
    	
	        	labelTextView5.setId(rowCount*105+1); labelTextView5.setText(ResourceIds2.account_name_label);
	        	labelTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView5.setTextColor(Color.parseColor("#065480"));
	        	labelTextView5.setPadding(0, 0, 5, 0); 	        	
	        	tr5.addView(labelTextView5);
	        	
	        	TextView valueTextView5 = new TextView(this);
	        	valueTextView5.setId(rowCount*105+2); valueTextView5.setText(parseTagValueChecked(responseXml, "TOACNAME"+rowCount));
	        	valueTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView5.setTextColor(Color.parseColor("#242424"));
	        	valueTextView5.setLayoutParams(rLp);
	        	tr5.addView(valueTextView5);
  	
	        	transactionTable.addView(tr5, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	
	        	TableRow tr6 = new TableRow(this);
	        	tr6.setId(rowCount*106); tr6.setPadding(3, 3, 3, 3);
	        	tr6.setBackgroundColor(Color.parseColor("#e6f4ff"));   
      	       		
	        	TextView labelTextView6 = new TextView(this);
   	
	        	labelTextView6.setId(rowCount*106+1); labelTextView6.setText(ResourceIds2.transaction_type_label);
	        	labelTextView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView6.setTextColor(Color.parseColor("#065480"));
	        	labelTextView6.setPadding(0, 0, 5, 0); 	        	
	        	tr6.addView(labelTextView6);
      	
	        	TextView valueTextView6 = new TextView(this);
	        	valueTextView6.setId(rowCount*106+2); valueTextView6.setText(parseTagValueChecked(responseXml, "TRNTYPE"+rowCount));
	        	valueTextView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView6.setTextColor(Color.parseColor("#242424"));
	        	valueTextView6.setLayoutParams(rLp);
	        	tr6.addView(valueTextView6);
	
	        	transactionTable.addView(tr6, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr7 = new TableRow(this);
	        	tr7.setId(rowCount*107); tr7.setPadding(3, 3, 3, 3);
	        	tr7.setBackgroundColor(Color.parseColor("#ccecff"));   
  	       		
	        	TextView labelTextView7 = new TextView(this);
       	
	        	labelTextView7.setId(rowCount*107+1); labelTextView7.setText(ResourceIds2.amount_label);
	        	labelTextView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView7.setTextColor(Color.parseColor("#065480"));
	        	labelTextView7.setPadding(0, 0, 5, 0); 	        	
	        	tr7.addView(labelTextView7);
        	
	        	TextView valueTextView7 = new TextView(this);
	        	valueTextView7.setId(rowCount*107+2); valueTextView7.setText(parseTagValueChecked(responseXml, "AMOUNT"+rowCount));
	        	valueTextView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView7.setTextColor(Color.parseColor("#242424"));
	        	valueTextView7.setLayoutParams(rLp);
	        	tr7.addView(valueTextView7);
	
	        	transactionTable.addView(tr7, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr8 = new TableRow(this);
	        	tr8.setId(rowCount*108); tr8.setPadding(3, 3, 3, 3);
	        	tr8.setBackgroundColor(Color.parseColor("#e6f4ff"));  
 	       		
	        	TextView labelTextView8 = new TextView(this);
      	
	        	labelTextView8.setId(rowCount*108+1); labelTextView8.setText(ResourceIds2.particulars_label);
	        	labelTextView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView8.setTextColor(Color.parseColor("#065480"));
	        	labelTextView8.setPadding(0, 0, 5, 0); 	        	
	        	tr8.addView(labelTextView8);
       	
	        	TextView valueTextView8 = new TextView(this);
	        	valueTextView8.setId(rowCount*108+2); valueTextView8.setText(parseTagValueChecked(responseXml, "PARTICULARS"+rowCount));
	        	valueTextView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView8.setTextColor(Color.parseColor("#242424"));
	        	valueTextView8.setLayoutParams(rLp);
	        	tr8.addView(valueTextView8);

	        	// From the eighth row on, rows are added at MATCH_PARENT width instead of
	        	// WRAP_CONTENT.
	        	transactionTable.addView(tr8, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr9 = new TableRow(this);
	        	tr9.setId(rowCount*109); tr9.setPadding(3, 3, 3, 3);
	        	tr9.setBackgroundColor(Color.parseColor("#ccecff"));  
	       		
	        	TextView labelTextView9 = new TextView(this);
      	
	        	labelTextView9.setId(rowCount*109+1); labelTextView9.setText(ResourceIds2.date_label);
	        	labelTextView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView9.setTextColor(Color.parseColor("#065480"));
	        	labelTextView9.setPadding(0, 0, 5, 0); 	        	
	        	tr9.addView(labelTextView9);
       	
	        	TextView valueTextView9 = new TextView(this);
	        	valueTextView9.setId(rowCount*109+2); valueTextView9.setText(parseTagValueChecked(responseXml, "TRNDATE"+rowCount));
	        	valueTextView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView9.setTextColor(Color.parseColor("#242424"));
	        	valueTextView9.setLayoutParams(rLp);
	        	tr9.addView(valueTextView9);
	        	
	        	transactionTable.addView(tr9, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr10 = new TableRow(this);
	        	tr10.setId(rowCount*110); tr10.setPadding(3, 3, 3, 3);
	        	tr10.setBackgroundColor(Color.parseColor("#e6f4ff"));  
	       		
	        	TextView labelTextView10 = new TextView(this);
      	
	        	labelTextView10.setId(rowCount*110+1); labelTextView10.setText(ResourceIds2.user_id_label);
	        	labelTextView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView10.setTextColor(Color.parseColor("#065480"));
	        	labelTextView10.setPadding(0, 0, 5, 0); 	        	
	        	tr10.addView(labelTextView10);
       	
	        	TextView valueTextView10 = new TextView(this);
	        	valueTextView10.setId(rowCount*110+2); valueTextView10.setText(parseTagValueChecked(responseXml, "USERID"+rowCount));
	        	valueTextView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView10.setTextColor(Color.parseColor("#242424"));
	        	valueTextView10.setLayoutParams(rLp);
	        	tr10.addView(valueTextView10);
	        	
	        	transactionTable.addView(tr10, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr11 = new TableRow(this);
	        	tr11.setId(rowCount*111); tr11.setPadding(3, 3, 3, 3);
	        	tr11.setBackgroundColor(Color.parseColor("#ccecff"));  
	       		
	        	TextView labelTextView11 = new TextView(this);
      	
	        	labelTextView11.setId(rowCount*111+1); labelTextView11.setText(ResourceIds2.ack_by_label);
	        	labelTextView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView11.setTextColor(Color.parseColor("#065480"));
	        	labelTextView11.setPadding(0, 0, 5, 0); 	        	
	        	tr11.addView(labelTextView11);
       	
	        	TextView valueTextView11 = new TextView(this);
	        	valueTextView11.setId(rowCount*111+2); valueTextView11.setText(parseTagValueChecked(responseXml, "ACKBY"+rowCount));
	        	valueTextView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView11.setTextColor(Color.parseColor("#242424"));
	        	valueTextView11.setLayoutParams(rLp);
	        	tr11.addView(valueTextView11);
	        	
	        	transactionTable.addView(tr11, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
	        	TableRow tr12 = new TableRow(this);
	        	tr12.setId(rowCount*112); tr12.setPadding(3, 3, 3, 3);
	        	// The twelfth row holds empty text in white on a white background and acts as a
	        	// gap between transactions.
	        	tr12.setBackgroundColor(Color.WHITE);  
	       		
	        	TextView labelTextView12 = new TextView(this);
      	
	        	labelTextView12.setId(rowCount*112+1); labelTextView12.setText("");
	        	labelTextView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); labelTextView12.setTextColor(Color.WHITE);
	        	labelTextView12.setPadding(0, 0, 5, 0); 	        	
	        	tr12.addView(labelTextView12);
       	
	        	TextView valueTextView12 = new TextView(this);
	        	valueTextView12.setId(rowCount*112+2); valueTextView12.setText("");
	        	valueTextView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); valueTextView12.setTextColor(Color.WHITE);
	        	valueTextView12.setLayoutParams(rLp);
	        	tr12.addView(valueTextView12);
	        	
	        	transactionTable.addView(tr12, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	        	
			} // for
    	} else {
    		
    		// A non-zero RESULTCODE shows the server's description in the status text instead of a
    		// list.
    		resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");
    		statusTextView.setText(resultMessage);
    	}
    	
    	// Reached after the rows are built or after the description is shown, so both paths end
    	// onCreate's wait.
    	completionFlag = 1;
    	
} //method

/**
 * Sends the tapped scroll id as the single entry of VALIDLIST, with an empty INVALIDLIST. Called
 * from onLinkClick's worker. Every return path sets completionFlag to 1, and only a non-zero
 * RESULTCODE writes resultMessage; HTML pages and missing markers leave it empty.
 */
private void updateTransactionForPass() throws IOException {
	
	//preparing request parameters
	requestXml = "<VSTLREQUEST>"+"<REQUESTTYPE>UPDATETRANSACTIONFORPASS</REQUESTTYPE>"+
			"<UNIQUEREQNO>"+ java.util.UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
			"<PROGID>43</PROGID>"+
			"<CHANNEL>MB</CHANNEL>"+
			"<SUBCHANNEL>MB</SUBCHANNEL>"+
			"<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" + 
			"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" +
			"<VALIDLIST>"+selectedScrollId+"</VALIDLIST>" +
			"<INVALIDLIST></INVALIDLIST>" + requestFooter + "</VSTLREQUEST>";
       
    // Signed before appending, in the same order as the other requests.
    requestSignature = sha512Hash(requestXml);	
    
	requestXml = appendChecksum(requestXml, requestSignature);
	
	//creating http client and params
	HttpClient httpc = createHttpClient(); 
	HttpParams hParams = httpc.getParams(); 
	HttpConnectionParams.setConnectionTimeout(hParams, 120000);
	HttpConnectionParams.setSoTimeout(hParams, 120000);
	
  	// The form field and the timeouts above match every other request; only this endpoint path
  	// differs.
  	HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.chicfinance.co.rw/ChicMWWS/Accounts.asmx/UpdateTransactionForPass");
   
    List nameValuePairs = new ArrayList<>(1);
    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    	
    	HttpEntity response = httpc.execute(httppost).getEntity();
    	
    	// A null entity leaves responseXml holding the body from the list load, so the checks
    	// below read that older text.
    	if (response!=null) {
    	    responseXml = EntityUtils.toString(response);
    	    responseXml = responseXml.toUpperCase();
       
          	//OK, let's proceed processing
          	if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE")== true || 
          		responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")== true  ) {
              		completionFlag = 1;
              		return;
    	    }
      	} //if
      	
      	if ((responseXml.indexOf("VSTLRESPONSE") > 0) == false ) {
      		completionFlag = 1;
            	return;
      	}

	    // Both branches set the flag and return, so onLinkClick's loop always ends once a response
	    // has been parsed.
	    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
    		    completionFlag = 1;
        	return;
      	} else {
    		resultMessage = parseTagValueChecked(responseXml, "RESULTDESC");
    		completionFlag = 1;
        	return;
      	}     	    	

} //method

}
