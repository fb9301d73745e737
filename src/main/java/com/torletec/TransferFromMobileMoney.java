/*
 * Screen that sends a mobile-money request for a chosen account, mobile number and amount in two
 * steps. The request button's RequestClickListener runs a preview, after which ResponseHandler
 * shows a confirm frame with optional TPIN and OTP rows. The submit button then builds the full
 * request XML with a SHA-512 checksum, posts it on a background thread, checks the reply and
 * reports the outcome through a handler on the UI thread. Package-private fields carry the entered
 * values, the response text, the status message and the success flag between the listeners, worker
 * threads and handlers. While the screen is resumed, an SMS receiver watches for an OTP message
 * and fills the OTP field.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;







public class TransferFromMobileMoney extends BankActivity
{
	ProgressDialog progressDialog;
	TextView statusView;
	ArrayAdapter spinnerAdapter;
	Spinner accountSpinner;
	EditText phoneInput;
	TableLayout pinTable, otpTable;
	EditText otpInput;
    /**
     * ResponseHandler sets this timer when an OTP is sent, and each path that stops it also sets
     * it back to null, so other paths only need a null check.
     */
    CountDownTimer countDownTimer;
    
    private CheckBox ownNumberCheck;
    private CheckBox otherNumberCheck;
    private ImageView contactPicker;
	
	//processing variables
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * The submit thread stores the response body here upper-cased; ResponseHandler reads TPINTRN
	 * from it after the preview.
	 */
	String responseXml = null;
	String statusMessage = null;
	Integer retryCount = 0;
	/**
	 * Each worker thread sets this flag before it signals its handler, and the handler reads it to
	 * choose between the success and failure paths.
	 */
	Boolean requestSucceeded = false;
	String accountNumber = null;
	String mobileNumber = null;
	String amount = null;
	String reference = null;
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	String scrollId = null;
	/**
	 * True only while the confirm frame shows the OTP row; the submit listener then refuses to
	 * send with an empty OTP field.
	 */
	Boolean otpRequired = false;

	/**
	 * Registered in onResume and unregistered in onPause, so it only fills the OTP field while the
	 * screen is in the foreground.
	 */
	final BroadcastReceiver smsReceiver = new OtpSmsReceiver();

    public static ArrayList recentNames = new ArrayList<>();
    public static ArrayList recentNumbers = new ArrayList<>();
    public static ArrayList recentAmounts = new ArrayList<>();

	
	/**
	 * Builds the final request from the current fields and the static session values in
	 * BankActivity, with a fresh random UUID as its request number. Unlike the preview, it passes
	 * tpin and emailPin through BankActivity.xorEncodeBase64, sends scrollId as TSCROLLID, sets
	 * GENPIN to 0 and has no PREVIEW tag. The submit thread hashes the result and appends the
	 * checksum before sending.
	 */
	private String buildRequestXml()
	{
	    String uniqueReqNo = UUID.randomUUID().toString();

		//construct the request xml
		String xml = "<VSTLREQUEST>" +
				"<REQUESTTYPE>REQMONEYW2A</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + uniqueReqNo + "</UNIQUEREQNO>" +
				"<PROGID>321</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<CLIENTIPLOG>192.168.1.189</CLIENTIPLOG>" +
				"<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>" +
				"<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>" +
				"<CUSTID>" + BankActivity.customerId + "</CUSTID>" +
				"<EMAILID>" + BankActivity.emailId + "</EMAILID>" +
				"<CELLNO>" + BankActivity.cellNo + "</CELLNO>" +
				"<PROVIDER>" + BankActivity.provider + "</PROVIDER>" +
				"<BANKNAME></BANKNAME>" +
				"<TPIN>" + BankActivity.xorEncodeBase64(tpin) + "</TPIN>" +
				"<EMAILPIN>" + BankActivity.xorEncodeBase64(emailPin) + "</EMAILPIN>" +
				"<TSCROLLID>" + scrollId + "</TSCROLLID>" +
				"<USERTYPE>P</USERTYPE>" +
				"<PRIMUSER></PRIMUSER>" +
				"<CUSTBASETYPE>" + BankActivity.custBaseType + "</CUSTBASETYPE>" +
				"<TRNDATE>" + BankActivity.trnDate + "</TRNDATE>" +
				"<MODULETYPE>30</MODULETYPE>" +
				"<B2BTYPE>0</B2BTYPE>" +
				"<MNOCODE>1</MNOCODE>" +
				"<EMAILPWDREQUIRED>" + BankActivity.emailPwdRequired + "</EMAILPWDREQUIRED>" +
				"<MPESACURR>RWF</MPESACURR>" +
				"<SMSPWDREQ>" + BankActivity.smsPwdRequired + "</SMSPWDREQ>" +
				"<ACNO>" + accountNumber + "</ACNO>" +
				"<MOBNO>" + mobileNumber + "</MOBNO>" +
                "<AMOUNT>" + amount + "</AMOUNT>" +
				"<GENPIN>0</GENPIN>" +
				"<GENTRN>0</GENTRN>" +
				"</VSTLREQUEST>";

		return xml;
	}
	
	/**
	 * Builds the preview form of the same request: GENPIN and PREVIEW are 1, EMAILPIN and
	 * TSCROLLID are empty, and the TPIN tag carries the user alpha code. Account, mobile number
	 * and amount come from the fields that RequestClickListener fills just before the request
	 * thread starts.
	 */
	final String buildPreviewXml()
	{
	    String uniqueReqNo = UUID.randomUUID().toString();

		//construct the request xml
		String xml = "<VSTLREQUEST>" +
				"<REQUESTTYPE>REQMONEYW2A</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + uniqueReqNo + "</UNIQUEREQNO>" +
				"<PROGID>321</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<CLIENTIPLOG>192.168.1.189</CLIENTIPLOG>" +
				"<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>" +
				"<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>" +
				"<CUSTID>" + BankActivity.customerId + "</CUSTID>" +
				"<EMAILID>" + BankActivity.emailId + "</EMAILID>" +
				"<CELLNO>" + BankActivity.cellNo + "</CELLNO>" +
				"<PROVIDER>" + BankActivity.provider + "</PROVIDER>" +
				"<MPESACURR>RWF</MPESACURR>" +
				"<BANKNAME></BANKNAME>" +
				"<TPIN>" + BankActivity.userAlphaCode + "</TPIN>" +
				"<EMAILPIN></EMAILPIN>" +
				"<TSCROLLID></TSCROLLID>" +
				"<USERTYPE>P</USERTYPE>" +
				"<PRIMUSER></PRIMUSER>" +
				"<CUSTBASETYPE>" + BankActivity.custBaseType + "</CUSTBASETYPE>" +
				"<TRNDATE>" + BankActivity.trnDate + "</TRNDATE>" +
				"<MODULETYPE>30</MODULETYPE>" +
				"<B2BTYPE>0</B2BTYPE>" +
				"<EMAILPWDREQUIRED>" + BankActivity.emailPwdRequired + "</EMAILPWDREQUIRED>" +
				"<SMSPWDREQ>" + BankActivity.smsPwdRequired + "</SMSPWDREQ>" +
				"<ACNO>" + accountNumber + "</ACNO>" +
				"<MOBNO>" + mobileNumber + "</MOBNO>" +
				"<MNOCODE>1</MNOCODE>" +
                "<AMOUNT>" + amount + "</AMOUNT>" +
				"<GENPIN>1</GENPIN>" +
				"<GENTRN>0</GENTRN>" +
				"<PREVIEW>1</PREVIEW>" +
				"</VSTLREQUEST>";

		return xml;
	}

	/**
	 * Handles the result of the contact picker, which was started with request code 1. It reads
	 * the picked contact's _ID, and when HAS_PHONE_NUMBER is above zero it queries the phone table
	 * for rows with that contact ID.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/*
		 * retrieve the contact data
		 * */
		if(requestCode==1 && resultCode==RESULT_OK){
		      Uri uri = data.getData();
		      Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		      if (cursor.getCount() > 0 && cursor.moveToNext()) {
		          /*
		           * Get the contact's ID
		           * */
		          String idContact = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		          Log.e("Names", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

		          if(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))>0){
		    	      Cursor numberphoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
		    			  	ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+idContact, 
		    				null, null);
		    	  
		    	      // Each phone row overwrites phoneInput, so for a contact with two numbers
		    	      // the second one returned stays in the field.
		    	      while(numberphoneCursor.moveToNext()){
		    		      String phoneNo = numberphoneCursor.getString(numberphoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    		      Log.e("Number", phoneNo);
		    		      phoneInput.setText(phoneNo);
		    	      }
		    	      numberphoneCursor.close();
		          }
		      }
		      // The outer cursor is closed whether or not the contact had a phone number.
		      cursor.close();
		}
	}
	
    /**
     * Builds the screen: finds the views, fills the account spinner from operativeAccounts, clears
     * the transaction fields and wires the listeners. The frames, inputs, labels and alertBuilder
     * are locals captured by those listeners, so they are shared only through these closures and
     * RequestClickListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		//remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature and full-screen flags are set before the content view, because a
        // window feature can no longer be requested once content has been added.
        setContentView(LayoutInflater.from(this).inflate(LayoutIds.transferFromMobileMoney, null));
		statusMessage = "";
		statusView = (TextView)findViewById(ResourceIds.resourceIdStatus); // this must come after the content view code above

    	// These lists are inherited from BankActivity; clearing them drops any earlier entries
    	// before the placeholder item is inserted at index 0.
    	savedItems.clear();
    	dropdownItems.clear();
        extraItems.clear();
    	
        dropdownItems.add(0, getResources().getString(ResourceIds2.dropdownFirstItem));        

		contactPicker = (ImageView) findViewById(ResourceIds.resourceIdContactPicker);
		accountSpinner = (Spinner) findViewById(ResourceIds.resourceIdAccountSpinner);
		// The adapter shows operativeAccounts directly, so RequestClickListener can map the
		// selected position back into the same list.
		spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		accountSpinner.setAdapter(spinnerAdapter);

		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
        
        ownNumberCheck = (CheckBox) findViewById(ResourceIds.resourceIdOwnNumberCheck);
        otherNumberCheck = (CheckBox) findViewById(ResourceIds.resourceIdOtherNumberCheck);
		
        pinTable = (TableLayout) findViewById(ResourceIds.resourceIdPinTable);
        final FrameLayout entryFrame = (FrameLayout) findViewById(ResourceIds.resourceIdEntryFrame);
        final FrameLayout confirmFrame = (FrameLayout) findViewById(ResourceIds.resourceIdConfirmFrame);
        phoneInput  = (EditText) findViewById(ResourceIds.resourceIdPhoneInput);
        // The user's own number is filled in and locked by default; the check boxes below switch
        // between this and free entry.
        phoneInput.setText(BankActivity.mobileNumber);
        phoneInput.setEnabled(false);
        final EditText amountInput   = (EditText) findViewById(ResourceIds.resourceIdAmountInput);
        final EditText referenceInput   = (EditText) findViewById(ResourceIds.resourceIdReferenceInput);
        final EditText tpinInput    = (EditText) findViewById(ResourceIds.resourceIdTpinInput);
        otpInput     = (EditText) findViewById(ResourceIds.resourceIdOtpInput);
        Button submitButton            = (Button) findViewById(ResourceIds.resourceIdSubmitButton);
        final Button resetButton       = (Button) findViewById(ResourceIds.resourceIdResetButton);
        final TextView accountLabel = (TextView) findViewById(ResourceIds.resourceIdAccountLabel);
        final TextView mobileLabel = (TextView) findViewById(ResourceIds.resourceIdMobileLabel);
        final TextView amountLabel = (TextView) findViewById(ResourceIds.resourceIdAmountLabel);
        final TextView referenceLabel = (TextView) findViewById(ResourceIds.resourceIdReferenceLabel);
        this.otpTable = (TableLayout) findViewById(ResourceIds.resourceIdOtpTable);
        
        entryFrame.setVisibility(View.VISIBLE);
        confirmFrame.setVisibility(View.GONE);
        
		// Empty strings replace the null defaults, because ResponseHandler calls equalsIgnoreCase
		// on smsSent and emailSent, and the XML builders embed these values as text.
		accountNumber = "";
		mobileNumber = "";
		amount = "";
		reference = "";
		tpin = "";
		emailPin = "";
		emailSent = "";
		smsSent = "";
		scrollId = "";

        //set up progress dialog
        progressDialog = new ProgressDialog(TransferFromMobileMoney.this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// Not cancelable, so the dialog stays up until a handler dismisses it after the worker
		// thread signals.
		progressDialog.setCancelable(false);
        
		//set up exit button
        ImageView exitButton = (ImageView) findViewById(ResourceIds.resourceIdExitButton);
		exitButton.setOnClickListener(new OnClickListener()
        {
			public void onClick(View view)
			{
				showExitDialog(TransferFromMobileMoney.this);
			}
		});

        //set up cancel button
        ImageView cancelButton = (ImageView) findViewById(ResourceIds.resourceIdCancelButton);
		cancelButton.setOnClickListener(new OnClickListener()
        {
			public void onClick(View view)
			{
				// Any running OTP countdown is cancelled before finishing, so its callbacks stop
				// writing to this screen's status view.
				if (countDownTimer != null)
				{
					countDownTimer.cancel();
					countDownTimer = null;
				}

		    	finish();
			}
		});

		//set up error message for failure
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TransferFromMobileMoney.this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(ResourceIds2.neutralButtonLabel, new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int whichButton)
        	{
        		dialog.dismiss();
        	}
        });
		
		// Only the checked branch acts: checking one box unchecks the other, while unchecking a
		// box by hand changes nothing.
		ownNumberCheck.setOnCheckedChangeListener(new OnCheckedChangeListener(){
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
	            if(isChecked){
	            	phoneInput.setText("");
	            	phoneInput.setText(BankActivity.mobileNumber);
	            	phoneInput.setEnabled(false);
	            	// The contact picker is hidden because the field is locked to the user's own
	            	// number.
	            	contactPicker.setVisibility(View.GONE);
	            	otherNumberCheck.setChecked(false);
	            }
	        }
	    }  );
		

		otherNumberCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	        {
	            if(isChecked)
	            {   
	            	phoneInput.setText("");
	            	// Free entry enables the field and shows the contact picker, whose result
	            	// onActivityResult writes into phoneInput.
	            	phoneInput.setEnabled(true);
	            	ownNumberCheck.setChecked(false);
	            	contactPicker.setVisibility(View.VISIBLE);
	            }
	        }
	    }  );
		
		contactPicker.setOnClickListener(new OnClickListener(){
			public void onClick(View view)
			{
				Intent intent = new
				Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 is the value onActivityResult matches before it reads the picked
				// contact.
				startActivityForResult(intent, 1);
			}
		});
		
		//setup request listener
		Button requestButton = (Button) findViewById(ResourceIds.resourceIdRequestButton);
		// The listener receives the views that ResponseHandler later fills through it after the
		// preview request returns.
		requestButton.setOnClickListener(new RequestClickListener(this, alertBuilder, amountInput,
                referenceInput, entryFrame, confirmFrame,
                accountLabel, mobileLabel, amountLabel, referenceLabel, tpinInput));

		//setup submit listener
		submitButton.setOnClickListener(new OnClickListener()
        {
			public void onClick(View view)
			{
				//check that we have network connection
				if (!isNetworkAvailable(TransferFromMobileMoney.this))
				{
		        	alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
		        	alertBuilder.show();
		        	return;
		        }
				
				//validate tpin is entered
				if (pinTable.getVisibility() == View.VISIBLE)
				{
					//check if tpin has been entered
					if (tpinInput.getText().toString().length() == 0)
					{
						alertBuilder.setMessage(ResourceIds2.tpinRequiredMessage);
						alertBuilder.show();
						tpinInput.requestFocus();
						tpin = "";
						return;
					}
				}

				//validate otp is entered
				if (otpRequired)
				{
					//check if otp has been entered
					if (otpInput.getText().toString().length() == 0)
					{
						alertBuilder.setMessage(ResourceIds2.otpRequiredMessage);
						alertBuilder.show();
						otpInput.requestFocus();
						emailPin = "";
						return;
					}
				}
				
				//go ahead and send to back-end
				tpin = tpinInput.getText().toString();
				emailPin = otpInput.getText().toString();
				
				progressDialog.show();
	        	
	        	//use handler to communicate with the background thread
	        	final Handler handler = new Handler()
	        	{
		        	public void handleMessage(Message msg)
		        	{
		        		progressDialog.dismiss();
		        		
		        		//check that the request completed successfully
		        		if (!requestSucceeded)
		        		{
		        			// On failure the frames are left as they are, so the confirm frame
		        			// stays up and the user can enter the OTP again and resubmit.
		        			otpInput.setText("");
		        			statusView.setText(statusMessage);
		        			
		        			return;
		        		}

						//initialize
                        otpInput.setText("");
        				// On success both frames are hidden, leaving only the status message with
        				// the result.
        				entryFrame.setVisibility(View.GONE);
        				confirmFrame.setVisibility(View.GONE);
        				statusView.setText(statusMessage);
		        	}
	        	};
	        	
	        	new Thread()
	        	{
	        		public void run()
	        		{
	        			//send the xml via http
	        			try
	        			{
	        		    	// These are cleared first so that a message or flag from an earlier
	        		    	// attempt cannot carry into this result.
	        		    	statusMessage = "";
	        		    	requestSucceeded = false;

	        				//build xml and checksum for confirm action
	        				requestXml = buildRequestXml();
	        				// The hash is taken before appendChecksum adds it, so the checksum
	        				// covers the request XML without itself.
	        				requestChecksum = sha512Hash(requestXml);
	        				requestXml = appendChecksum(requestXml, requestChecksum);

	        				//initialize
	        				HttpClient session = createHttpClient();
	        				HttpParams httpParameters = session.getParams();
					
	        				// Connecting and waiting for data each get 120000 ms (two minutes); a
	        				// connect timeout is reported through the ConnectTimeoutException
	        				// branch below.
	        				HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
	        				HttpConnectionParams.setSoTimeout(httpParameters, 120000);
	        				HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/RequestMoneyWalletToAccount");
					        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	        				// The whole XML is sent as one form field named strRequest,
	        				// URL-encoded as UTF-8.
	        				nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	        				HttpEntity response = null;
	        				response = session.execute(request).getEntity();
					
					        //process the response
					        if (response != null)
					        {
					        	// Upper-casing the whole body makes the prefix and tag checks
					        	// below case-insensitive, which is why the entity names replaced
					        	// below are upper case.
					        	responseXml = EntityUtils.toString(response).toUpperCase();
					        	
					        	//check if we received an error
					        	if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || 
					        		responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
					        	{
					        		//initialize based on which error
					        		if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
					        			statusMessage = getResources().getString(ResourceIds2.htmlPageMessage);
					        		else
					        			statusMessage = getResources().getString(ResourceIds2.errorPageMessage);

					        		handler.sendEmptyMessage(0);
					        		return;
					        	}
					        }
					        
					        //replace escape sequences to their base characters
					        String resultXml = replaceText(responseXml, "&LT;", "<");
					        resultXml = replaceText(resultXml, "&GT;", ">");
					        resultXml = replaceText(resultXml, "&AMP;", "&");

					        //compute sha512 of the response body
					        String responseBody = extractXmlTag(resultXml, "VSTLRESPONSE");
					        responseBody = "<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>";
					        String calculatedChecksum = sha512Hash(responseBody);

					        //check whether VSTLCHECKSUM tag present
					        if (responseXml.indexOf("VSTLCHECKSUM") > 0)
					        {
					        	String receivedChecksum = extractXmlTag(resultXml, "VSTLCHECKSUM");
					        	if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum))
					        	{
					        		statusMessage = getResources().getString(ResourceIds2.generalErrorMessage);
					        		handler.sendEmptyMessage(0);
					        		return;
					        	}
					        }

	        		    	//parse the results
	        		    	if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
	        		    	{
		        		    	if (countDownTimer != null)
		        		    	{
		        		    		countDownTimer.cancel();
		        		    		countDownTimer = null;
		        		    	}
		                		statusMessage = "Transaction Saved Successfully. Reference Number - " +
		                						parseTagValueChecked(responseXml, "TRNID") +
		                						" | Opr Ref : " + parseTagValueChecked(responseXml, "OPRREF");
		                		requestSucceeded = true;
			                	handler.sendEmptyMessage(0);
		                		return;
	        		    	}
	        		    	else if (parseTagValueChecked(responseXml, "RESULTCODE").equals("-1"))
	        		    	{
		        		    	if (countDownTimer != null)
		        		    	{
		        		    		countDownTimer.cancel();
		        		    		countDownTimer = null;
		        		    	}

		                		//get result description
		                		statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
		                		requestSucceeded = true;
			                	handler.sendEmptyMessage(0);
		                		return;
	        		    	}
	        		    	else
	        		    	{
		        		    	if (countDownTimer != null)
		        		    	{
		        		    		countDownTimer.cancel();
		        		    		countDownTimer = null;
		        		    	}

	        		    		//get result description
		                		statusMessage = parseTagValueChecked(responseXml, "RESULTDESC");
		                		requestSucceeded = false;
			                	handler.sendEmptyMessage(0);
		                		return;
	        		    	}
	        			}
	        			catch (ClientProtocolException e)
	        			{
	        				e.printStackTrace();
	        		
	        				//get error message
	        				statusMessage = getResources().getString(ResourceIds2.protocolErrorMessage);
		        						
	        				handler.sendEmptyMessage(0);
		        		}
	        			catch (ConnectTimeoutException e)
	        			{
	        				e.printStackTrace();
	        		
	        				//get error message
	        				statusMessage = getResources().getString(ResourceIds2.networkErrorMessage);
		        						
	        				handler.sendEmptyMessage(0);
		        		}
	        			catch (Exception e)
	        			{
	        				e.printStackTrace();
	        		
	        				//get error message
	        				statusMessage = getResources().getString(ResourceIds2.generalErrorMessage);
		        						
	        				handler.sendEmptyMessage(0);
		        		}
	        		}
	        	}.start();
			}
		});

		//setup reset button listener
		resetButton.setOnClickListener(new OnClickListener()
		{
		// Returns the screen to the entry frame: clears the transaction fields and status, stops
		// any countdown, empties the inputs and confirm labels, and resets the spinner to its
		// first entry.
		public void onClick(View view)
		{
			//initialize
			accountNumber = "";
			mobileNumber = "";
			amount = "";
			reference = "";
			tpin = "";
			emailPin = "";
			smsSent = "";
			emailSent = "";
			scrollId = "";
			statusView.setText("");
			requestSucceeded = false;

    		if (countDownTimer != null)
    		{
    			countDownTimer.cancel();
    			countDownTimer = null;
    		}

			accountSpinner.setSelection(0);
			phoneInput.setText("");
			amountInput.setText("");
			referenceInput.setText("");
			otpInput.setText("");
			accountLabel.setText("");
			mobileLabel.setText("");
			amountLabel.setText("");
			referenceLabel.setText("");
			entryFrame.setVisibility(View.VISIBLE);
			confirmFrame.setVisibility(View.GONE);

			accountSpinner.requestFocus(0);
		}
		});
    }

	// Reads the one time password from an incoming SMS and fills the OTP field
	final class OtpSmsReceiver extends BroadcastReceiver
	{
		  private String TAG = OtpSmsReceiver.class.getSimpleName();
 
		  public OtpSmsReceiver()
		  {
		  }

		  /**
		   * Decodes each PDU in the "pdus" extra and appends its trimmed body to the running
		   * message. Once the joined text contains "Your One Time Password is:", the text is split
		   * on ':' and only the second token is used. After 2000 ms, characters 1 to 4 of that
		   * token go into otpInput; for "Your One Time Password is: 4821" the token is " 4821",
		   * and substring(1, 5) gives "4821".
		   */
		  public void onReceive(Context context, Intent intent)
		  {
		   // Retrieves a map of extended data from the intent.
		   final Bundle bundle = intent.getExtras();
	    	if (bundle != null)
		    {
	    		final Object[] pdusObj = (Object[]) bundle.get("pdus");
	    		int msgCount = pdusObj.length;
	    		String originatingAddress = "";
	    		String sendermessage = "";
	    		String message = "";
	    		SmsMessage[] msgs = new SmsMessage[msgCount];
	        	for (int j = 0; j < msgCount; j++)
	    		{
	    	        msgs[j] = SmsMessage.createFromPdu((byte[])pdusObj[j]);
	    	        originatingAddress = msgs[j].getOriginatingAddress();
	    	        sendermessage = msgs[j].getMessageBody().toString().trim();
	    	        message = message + sendermessage;
	    	         if (message.contains("Your One Time Password is:") && (message.contains(":")) )
	    	         {
		    			StringTokenizer st = new StringTokenizer(message, ":");
		    			ArrayList<String> tokens = new ArrayList<String>();
		    			while (st.hasMoreTokens()) {
		    				tokens.add(st.nextToken());
		    		      }
		    			
		    			for (int i = 0; i < tokens.size();i++)
		    			{
		    				
		    				if (i == 1)
		    				{
		                		// The dialog shows the OTP message during the 2000 ms wait before
		                		// the field is filled.
		                		progressDialog.setMessage(getResources().getString(ResourceIds2.otpReceivedMessage));
		               			progressDialog.show();		               			
		               			
		               			// A receiver registered without a handler runs onReceive on the
		               			// main thread, so this Handler posts the Runnable there, where it
		               			// may update the views.
		               			new Handler().postDelayed(new Runnable()
		                		{
		                	            public void run() 
		                	            {
		                	            	String sms = tokens.get(1).toString();
		                	            	String  otp = sms.substring(1, 5);
		                	            	otpInput.setText(otp);
		                	            	progressDialog.dismiss();
		                	            }
		                	    }, 2000L);		  

		    				}
		    			}
		    			// The method returns after the first match, so later PDUs in the same
		    			// broadcast are not read.
		    			return;
	    	        }
	    		}
			}
		  }
	}
	 
	

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is registered only between
		// onResume and onPause.
		unregisterReceiver(smsReceiver);
	}


	@Override
	protected void onRestart()
	{
		//back from background
        super.onRestart();
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentilter = new IntentFilter();

		// SMS_RECEIVED carries incoming messages as PDUs, which OtpSmsReceiver reads from the
		// "pdus" extra.
		intentilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, intentilter);
	}


}
