/*
 * Lets a user pick one of their accounts, see the users linked to it, tick or untick each user,
 * and send the resulting mapping to a web service. On start, a worker thread calls
 * loadBeneficiaries while onCreate spins until loadStatus is set. The spinner is then filled from
 * the three static parallel lists that call built. The load and save buttons each run a request on
 * a new thread and hand control back through a Handler on the UI thread; those threads and
 * handlers share responseXml and errorMessage. The load handler seeds mappingList, onCheckBoxClick
 * edits it, save sends it and reset clears it.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;






public class beneficiarymapping extends BankActivity {   

	/**
	 * Last request body, rebuilt by each request path before it is hashed, so whichever thread ran
	 * last leaves its request here.
	 */
	private String requestXml = "";
	private String requestSignature = "";
	
	/**
	 * Whole response, upper-cased, from the most recent request of any kind. Handlers read it only
	 * after the worker that wrote it has signalled, so the load handler's COUNT and USERIDn come
	 * from the user-list reply.
	 */
	String responseXml  = null;
	/**
	 * Serves as the result channel between worker threads and handlers: empty means nothing to
	 * report, any other text is shown. The save path puts its success text here too.
	 */
	String errorMessage = null;
	/**
	 * Set to 1 by loadBeneficiaries on its normal exits and by the onCreate worker on each caught
	 * exception; onCreate spins while it is below 1. Volatile, so the spinning UI thread sees the
	 * worker's write.
	 */
	volatile Integer loadStatus = 0;
	Boolean busyFlag   = false;
	
    /**
     * Account number sent in ACNO, taken from the spinner at click time; set to empty when the
     * prompt row is chosen.
     */
    String selectedAccount = null;
	String lastValue = null;
	ArrayAdapter accountAdapter;
	
	ProgressDialog progressDialog;
	
	TextView   messageView;
	TableLayout selectionTable;
	TableLayout  mappingTable;
	FrameLayout mappingPanel;
	
	Button loadButton;
	Button saveButton;
	Button resetButton;
	
	/**
	 * Comma-joined user ids collected for the account currently being read in loadBeneficiaries,
	 * e.g. "U1,U2," before the trailing comma is cut.
	 */
	String userIdsBuffer = null;
	/**
	 * Built by the load handler as one userId^flag, entry per displayed user, flag 1 when STATUS
	 * is 1 and 0 otherwise, e.g. "U1^1,U2^0,".
	 */
	String mappingStateBuilder = null;
	/**
	 * Mapping sent by the save button in MAPPINGLIST; copied from mappingStateBuilder after a load
	 * and edited in place by onCheckBoxClick.
	 */
	String mappingList = null;
	
	/**
	 * Parallel lists indexed by spinner position. Index 0 holds the select-account prompt, with
	 * "0" in the other two lists. Index n holds the n-th distinct account, its name and the
	 * comma-joined ids of its users with STATUS 1. Static, so they are shared by every instance
	 * and keep their contents after the activity ends.
	 */
	public static ArrayList accountNumbers = new ArrayList();
	public static ArrayList accountNames = new ArrayList();
	public static ArrayList mappingLists = new ArrayList();
	
	/**
	 * Maps each account number already added to the lists to itself, so a repeated ACNO is not
	 * added twice; an entry whose stored value is empty would count as unseen.
	 */
	HashMap seenAccounts = new HashMap();
	
	/**
	 * Builds the unsigned GETUSERLISTFORBENEFICIARYACNO request for selectedAccount, with a fresh
	 * UUID as its unique request number. The caller signs it and appends the checksum, and
	 * selectedAccount must be set first, as the load button does.
	 */
	private String buildUserListRequest() {

		String requestXml = "";
		StringBuilder sb = new StringBuilder();
    
		sb.append("<" + "VSTLREQUEST" + ">");
		sb.append("<" + "REQUESTTYPE" + ">" + "GETUSERLISTFORBENEFICIARYACNO" + "</" + "REQUESTTYPE" + ">");
		sb.append("<" + "UNIQUEREQNO" + ">" + UUID.randomUUID().toString() + "</" + "UNIQUEREQNO" + ">");
		sb.append("<" + "PROGID" + ">" + "45" + "</" + "PROGID" + ">");
		sb.append("<" + "CHANNEL" + ">" + "MB" + "</" + "CHANNEL" + ">");
		sb.append("<" + "SUBCHANNEL" + ">" + "MB" + "</" + "SUBCHANNEL" + ">");
		sb.append("<" + "USERALPHACODE" + ">" + userAlphaCode + "</" + "USERALPHACODE" + ">");
		sb.append("<" + "ACNO" + ">" + selectedAccount + "</" + "ACNO" + ">");
		sb.append(requestFooter);
		sb.append("</" + "VSTLREQUEST" + ">");
    
		requestXml = sb.toString();
		return requestXml;
	}
	/**
	 * Fetches the account and user records for this user, groups them by account into the three
	 * static lists and sets loadStatus so onCreate stops waiting. Network and I/O failures
	 * propagate as exceptions to the onCreate worker, which sets loadStatus itself.
	 */
	private void loadBeneficiaries() throws IOException {
		
	    requestXml = "";
		StringBuilder sb = new StringBuilder();
	    
	    sb.append("<" + "VSTLREQUEST" + ">");
	    sb.append("<" + "REQUESTTYPE" + ">" + "GETBENEFICIARYLISTFORMAPPING" + "</" + "REQUESTTYPE" + ">");
	    sb.append("<" + "UNIQUEREQNO" + ">" + UUID.randomUUID().toString() + "</" + "UNIQUEREQNO" + ">");
	    sb.append("<" + "PROGID" + ">" + "45" + "</" + "PROGID" + ">");
	    sb.append("<" + "CHANNEL" + ">" + "MB" + "</" + "CHANNEL" + ">");
	    sb.append("<" + "SUBCHANNEL" + ">" + "MB" + "</" + "SUBCHANNEL" + ">");
	    
	    sb.append("<" + "APPSERVLOG" + ">" + "APP1" + "</" + "APPSERVLOG" + ">");
	    sb.append("<" + "USERIDLOG" + ">" +  userAlphaCode + "</" + "USERIDLOG" + ">");
	    sb.append("<" + "USERALPHACODE" + ">" +  userAlphaCode + "</" + "USERALPHACODE" + ">");
	    sb.append(requestFooter);
	    sb.append("</" + "VSTLREQUEST" + ">");
	    
	    requestXml = sb.toString();
	    
		// The hash is taken over the full request, up to the closing VSTLREQUEST tag, before the
		// checksum is attached.
		requestSignature = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, requestSignature);
	    
		String responseText = "";
		HttpClient httpClient = createHttpClient();
	    HttpParams params = httpClient.getParams();
	    // Connect and read each time out after 120000 ms, two minutes, and onCreate's busy wait
	    // lasts as long as this call does.
	    HttpConnectionParams.setConnectionTimeout(params, 120000);
	    HttpConnectionParams.setSoTimeout(params, 120000);
	    
	    HttpEntityEnclosingRequestBase httpRequest = null;
	    
	    httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetBeneficiaryListForMapping");
	    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	    // The signed XML travels as a single URL-encoded form field named strRequest.
	    parameters.add(new BasicNameValuePair("strRequest", requestXml ));
	    httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
	    
	    HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
	    
	    if (httpEntity != null) {
	    	 responseText = EntityUtils.toString(httpEntity);
 			 // Upper-cased once here, so every later tag lookup uses upper-case names; names and
 			 // user ids read from it come out upper-case as well.
 			 responseXml = responseText.toUpperCase();
 			 
 			 // An HTML page instead of XML is treated as a server error: the lists are left as
 			 // they were, and loadStatus still ends the wait.
 			 if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE") ||
						(responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR")){
					loadStatus = 1;
					return;
				}
	    } 

	    
	   // Requires the response tag at an index above zero, so a reply that begins with the tag
	   // itself is skipped like one without it. If no entity arrived, responseXml keeps its
	   // earlier value; if that is null, the call throws and the onCreate worker catches it.
	   if (responseXml.indexOf("VSTLRESPONSE") > 0) {
	    	
	    	// Clearing the lists and re-seeding index 0 keeps all three aligned with the spinner,
	    	// whose first row is the prompt.
	    	accountNumbers.clear();
	    	accountNumbers.add(0,getResources().getString(StringIds.selectAccount));
	    	
	    	accountNames.clear();
	    	accountNames.add(0,"0");
	    	
	    	mappingLists.clear();
	    	mappingLists.add(0,"0");
	    	
	        // Only result code 0 fills the lists; any other code leaves just the prompt rows.
	        String response = parseTagValueChecked(responseXml, "RESULTCODE");
	            if (response.equals("0") ){
	            	String countText = parseTagValueChecked(responseXml, "COUNT");
	            	int  key = 0;
	            	// A non-numeric COUNT throws NumberFormatException, a RuntimeException that
	            	// the onCreate worker turns into the request-failed text.
	            	int count = Integer.parseInt(countText);
	            	String accountNo;
	            	String userId ;
	            	String accountName;
	            	String status;
	            	int i = 0;
	            	
	            	seenAccounts = new HashMap();

	            	// key walks the records, i counts the distinct accounts
	            	for (key = 1; key <= count; key++) {
	            		accountNo   = parseTagValueChecked(responseXml, "ACNO" + key);
	            		accountName = parseTagValueChecked(responseXml, "NAME" + key);	
	            		userId = parseTagValueChecked(responseXml, "USERID" + key);
	            		status = parseTagValueChecked(responseXml, "STATUS" + key);
	            		
	            		Boolean  addNew;
	            		
	            		// A record starts a new account when its ACNO has not been stored yet.
	            		// Records of one account must arrive together: users from a record whose
	            		// account appeared earlier are added to whichever account is current.
	            		if (seenAccounts != null  && seenAccounts.get(accountNo) != null) {
	            			String name = (String) seenAccounts.get(accountNo);
	            			if (name.length() == 0) {
	            				addNew = true;
	            			} else {
	            				addNew = false;
	            			}
	            		} else {
	            			addNew = true;
	            		}
	            		
	            		
	            		
	            		if ( addNew ){
	            			
	            			i++;

	            			
	            			// Opening account i closes account i-1: its buffer, minus the trailing
	            			// comma, becomes mappingLists entry i-1. Example records (A,U1,1),
	            			// (A,U2,0), (B,U3,1): at B, i becomes 2 and "U1," is stored as "U1" at
	            			// index 1.
	            			if (i > 1){
	            				
	            				if (userIdsBuffer.length() > 1) {
	            					// we need to strip off the trailing comma
	            					userIdsBuffer = 
	            							userIdsBuffer.substring(0, userIdsBuffer.length() - 1);
	            				}
	            				mappingLists.add( ( i - 1 ), userIdsBuffer );
	            				
	            				userIdsBuffer = "";
	            				
	            			}
	            			
	            			seenAccounts.put(accountNo, accountNo);
	            			accountNumbers.add(i, accountNo);
	            			accountNames.add(i, accountName);
	            				            			
	    	 		 		 // Only users with STATUS 1 are kept, each once. The leading comma
	    	 		 		 // lets the first entry match while whole ids are compared: buffer
	    	 		 		 // "U12," gives ",U12,", which does not contain ",U1,".
	    	 		 		 if (! ("," + userIdsBuffer).contains("," + userId + ",") && status.equals("1")) {
	    	 		 			userIdsBuffer = userIdsBuffer + userId + ",";
	            			}
	            			
	            		} else {
	            			if (! ("," + userIdsBuffer).contains("," + userId + ",") && status.equals("1")) {
 		 		 			   userIdsBuffer = userIdsBuffer + userId + ",";
	            			}
	            		}
	            	}
	            	
	            	// the users of the last account are not followed by another account
	            	if (i > 0) {
	            		// Continuing the example, "U3," is stored as "U3" at index 2. With i still
	            		// 0, nothing is added and mappingLists holds only its prompt entry.
	            		if (userIdsBuffer.length() > 1) {
	            			userIdsBuffer = userIdsBuffer.substring(0, userIdsBuffer.length() - 1);
	            		}
	            		mappingLists.add(i, userIdsBuffer);
	            		userIdsBuffer = "";
	            	}

	            }
	            else {
	            	// Kept in errorMessage, so onCreate shows it again after the wait ends.
	            	errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
					messageView.setText(errorMessage);
	            }
	    }
	    // Reached after success, after a non-zero result code and when the response tag is
	    // missing, so each of these releases the wait in onCreate.
	    loadStatus = 1;
		return;

	}
	/**
	 * Updates mappingList for the user whose id is the checkbox text, so that text must stay set
	 * to the user id. Checking adds uid^1, when the id is absent, or turns uid^0, into uid^1,;
	 * unchecking turns uid^1, into uid^0,. Example: "U1^1,U2^0," with U2 checked becomes
	 * "U1^1,U2^1,".
	 */
	public void onCheckBoxClick(View ourView)
    {
    	System.out.println("Mapped: " + mappingList);
    	
    	CheckBox checkBox = (CheckBox) ourView;
    	String uid = checkBox.getText().toString();
    	System.out.println("UID: " + uid);
    	
        if (checkBox.isChecked())
        {
            // map the user
            if ( ! mappingList.contains(uid)) {
            	mappingList = mappingList + uid + "^1,";
            } else {
            	mappingList = mappingList.replace(uid + "^0,", uid + "^1,");
            }
        }
        else
        {
            // un map the user
        	mappingList = mappingList.replace(uid + "^1,", uid + "^0,");
        }
        
        System.out.println("New Mapped: " + mappingList);
        return ;
    }
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	
		
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutInflater.from(this).inflate(LayoutIds.beneficiaryMapping, null));
	        
		errorMessage = "";
		messageView   = (TextView) findViewById(ViewIds.messageText);
		selectionTable = (TableLayout) findViewById(ViewIds.selectionTable);
		mappingPanel = (FrameLayout) findViewById(ViewIds.mappingPanel);
		mappingTable   = (TableLayout) findViewById(ViewIds.mappingTable);
		final Spinner accountSpinner = (Spinner) findViewById(ViewIds.accountSpinner);
		final TextView accountNameView = (TextView) findViewById(ViewIds.accountName);
		final TextView mappingListView = (TextView) findViewById(ViewIds.mappingList);
		
        loadButton = (Button) findViewById(ViewIds.loadButton);
    	saveButton = (Button) findViewById(ViewIds.saveButton);
    	resetButton = (Button) findViewById(ViewIds.resetButton);
    	
    	// Initial display
    	selectionTable.setVisibility(View.VISIBLE);
    	loadButton.setVisibility(View.GONE);
    	mappingPanel.setVisibility(View.GONE);
    	
    	// These start empty rather than null because later code appends to them and calls length
    	// on them.
    	selectedAccount = "";
      	lastValue = "";
      	userIdsBuffer = "";
      	mappingStateBuilder = "";
	    
        // Loads the account list before the spinner is built. Every exception path sets loadStatus
        // so the wait below still ends.
        final Thread thread = new Thread() {
        	@Override
        	public void run() {
			  		try {
			  			loadBeneficiaries();
			  		}
			  		catch (ClientProtocolException localClientProtocolException) {
			  			errorMessage = getResources().getString(StringIds.requestFailed);
			  			loadStatus = 1;
			  		}
			  		catch (IOException localIOException) {
			  			errorMessage = getResources().getString(StringIds.requestFailed);
			  			loadStatus = 1;
			  		}
			  		catch (RuntimeException localRuntimeException) {
			  			errorMessage = getResources().getString(StringIds.requestFailed);
			  			loadStatus = 1;
			  		}

        	}
        };     
        
		thread.start();
	    // Nothing below runs until the worker has finished, so the adapter sees the lists in their
	    // final state, or in their earlier state if the load failed.
	    while (loadStatus < 1) {
            // busy wait until the accounts are loaded
	    }
	    if (errorMessage != null && errorMessage.length() > 0) {
	    	messageView.setText(errorMessage);
	    }
       
      	// The adapter wraps the static accountNumbers list, so spinner positions line up with
      	// accountNames and mappingLists.
      	accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountNumbers);
      	
      	accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   	    accountSpinner.setAdapter(accountAdapter);
   	    accountSpinner.setClickable(true);
   	    accountSpinner.requestFocus(0);
	    
   	    //---declare the progress dialog
		progressDialog = new ProgressDialog(beneficiarymapping.this);
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.icon);
		progressDialog.setCancelable(false);

		// HOME Button Click
		ImageView homeButton =(ImageView) findViewById(ViewIds.homeButton); 
		homeButton.setOnClickListener( new OnClickListener() {
        public void onClick(View v) {

   	    showExitDialog(beneficiarymapping.this);
   	    return;

        } // onClick	
        } );
		
		// BACK Button Click
    	ImageView backButton =(ImageView) findViewById(ViewIds.backButton); 
    	backButton.setOnClickListener( new OnClickListener() {
         public void onClick(View v) {

 	     beneficiarymapping.this.finish();
 	     return ;
    	 } // onClick	
    	 } );

	    // One builder is reused for every warning; each use sets a new message before show.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(StringIds.dialogTitle);
		
	    builder.setNeutralButton(StringIds.dismissButton,  new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    	dialog.dismiss();
	        return;
	    	}
     } );
	    
		accountSpinner.setOnItemSelectedListener( new OnItemSelectedListener() {

			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// Position 0 is the prompt row, which has no account to load.
				if ( position == 0) {
					accountNameView.setText("");
					mappingListView.setText("");
					loadButton.setVisibility(View.GONE);
				}
				else {
					// The position indexes the parallel lists, giving the account's name and the
					// comma-joined ids of its users with STATUS 1.
					accountNameView.setText((CharSequence) accountNames.get(accountSpinner.getSelectedItemPosition()));
					mappingListView.setText((CharSequence) mappingLists.get(accountSpinner.getSelectedItemPosition()));
					loadButton.setVisibility(View.VISIBLE);
				}
		     		return;
			}
		
			public void onNothingSelected(AdapterView parent) { }
		} );	

      	loadButton.setOnClickListener(new View.OnClickListener() {
    	  public void onClick(View v) {
    		  
				if (!isNetworkAvailable(beneficiarymapping.this))
				{
					  builder.setMessage(StringIds.noNetwork);
			   			builder.show();
			   			return;
				}

            // Compares the shown text with the prompt string, ignoring case, to reject the prompt
            // row before any request is made.
            if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.selectAccount)))
	    	{
	    		builder.setMessage(StringIds.accountRequired);
	    		builder.show();
	    		accountSpinner.requestFocus(0);
	    		selectedAccount = "";
	    		return;
	    	} else {
	    		selectedAccount = accountSpinner.getSelectedItem().toString();
	    	}    	 
            
        	 	
  			progressDialog.show(); 
  			
  	        // Created inside the click handler on the UI thread, so handleMessage runs there and
  	        // may touch views; each path of the worker below ends by sending message 0.
  	        final Handler handler = new Handler()
  			{
  				@Override
  				public void handleMessage(Message mssg)
  				{
   				  
  		  			progressDialog.dismiss();
  		  		    
  		  		    mappingTable.removeAllViews();
   				 
   				 	// An error returns the screen to the account selector with the prompt
   				 	// selected.
   				 	if (errorMessage.length() > 0) {
   				 		messageView.setText(errorMessage);
   				 		accountSpinner.setSelection(0);
   				 		
   				 		selectionTable.setVisibility(View.VISIBLE);
   						loadButton.setVisibility(View.GONE);	
	   		        	mappingPanel.setVisibility(View.GONE);
   				 		return;
   				 	} else {
   				 		messageView.setText("");
   				 		
   				 		// One params object is shared by each checkbox and value view, giving them
   				 		// weight 1 so they take the row's remaining width.
   				 		TableRow.LayoutParams tableRowParams=
		      					new TableRow.LayoutParams();
	   	           
   				 		tableRowParams.weight = 1;
   				 		tableRowParams.width = LayoutParams.WRAP_CONTENT;

   				 		// Reads the reply to the user-list request, which the worker stored in
   				 		// responseXml before signalling.
   				 		int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
   				 		
   				 		// With no users, the message is shown and the selector stays visible;
   				 		// mappingList is not reassigned.
   				 		if (count == 0) {
   				 			messageView.setText(StringIds.noUsersFound);
   				 			return;
   				 		}
   				 		
   				 		// Each user n gets four rows: id with checkbox, name, email and a blank
   				 		// white separator.
   				 		for (int i = 1; i <= count; i++) {
   				 			
   				 			int key = i;

		      				TableRow tr0 = new TableRow(beneficiarymapping.this);
			      			tr0.setId(100 * key + key);
			      			tr0.setPadding(3, 3, 3, 3);
			      			tr0.setBackgroundColor(Color.parseColor("#ccecff"));
			      			
			      			// ---- user id  ----
			      			
			      			 TextView labelTV0 = new TextView(beneficiarymapping.this);
				      		 labelTV0.setId(100 * key + key + 1);
				      		 labelTV0.setText(StringIds.userIdLabel);
				      		 labelTV0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				      		 labelTV0.setTextColor(Color.parseColor("#065480"));
				      		 labelTV0.setPadding(0, 0, 5 , 0); 
				      		 tr0.addView(labelTV0);
							
							 String userId = parseTagValueChecked(responseXml, "USERID" + key);					
			      			 CheckBox checkBox0= new CheckBox(beneficiarymapping.this);
			      			 checkBox0.setId(100 * key + key + 2);
			      			 
			      			 // The checkbox starts in the server's state, and the same state is
			      			 // appended to mappingStateBuilder. That builder is cleared only in
			      			 // onCreate and by the reset button, so a second load without reset
			      			 // appends to the earlier entries.
			      			 if (parseTagValueChecked(responseXml, "STATUS" + key).equals("1")) {
  		  				 		checkBox0.setChecked(true);
			      			 	mappingStateBuilder = mappingStateBuilder + userId + "^1,";
  		  				 } else {
  		  				 	checkBox0.setChecked(false);
  		  				 	mappingStateBuilder = mappingStateBuilder + userId + "^0,";
  		  				 }

  		  				// Clicks go to onCheckBoxClick, which reads the user id back from the text
  		  				// set below.
  		  				checkBox0.setOnClickListener(new OnClickListener() {

  						public void onClick(View v) {
							onCheckBoxClick(v);
  							return;
  						}

  		  					
  		  				} );	 
  		  				 		  		  				 
		      			 checkBox0.setText(userId);
		      			 	 
				      	 checkBox0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				      	 checkBox0.setTextColor(Color.parseColor("#242424"));
				      			 
				      	 checkBox0.setLayoutParams(tableRowParams);
				      			 
				      		tr0.addView(checkBox0);
					      			 
					      		mappingTable.addView(tr0, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					      		// ---- user Name  ----
					      			 
					    		// Add a new Row to the table
						      	TableRow tr1 = new TableRow(beneficiarymapping.this);
						      	tr1.setId(100 * key + 2*key);
						      	tr1.setPadding(3, 3, 3, 3);
						      	tr1.setBackgroundColor(Color.parseColor("#e6f4ff"));
						      		
						      	// ---Label Name---
								 TextView labelTVName = new TextView(beneficiarymapping.this);
					      		 labelTVName.setId(100 * key + 2*key + 1);
					      		 labelTVName.setText(StringIds.nameLabel);
					      		 labelTVName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					      		 labelTVName.setTextColor(Color.parseColor("#065480"));
					      		 labelTVName.setPadding(0, 0, 5 , 0); 
					      		 tr1.addView(labelTVName);
							
					      		 // --- Name Value---
					      		 TextView tvName = new TextView(beneficiarymapping.this);
					      		 tvName.setId(100 * key + 2*key + 2);
					      		 tvName.setText(parseTagValueChecked(responseXml, "NAME" + key));
					      		 tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					      		 tvName.setTextColor(Color.parseColor("#242424"));
							
					      		 tvName.setLayoutParams(tableRowParams);					
					      		 tr1.addView(tvName);
					      		 mappingTable.addView(tr1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

					      		 
					      		// ---- user email  ----
					      			 
					    		// Add a new Row to the table
						      	TableRow tr2 = new TableRow(beneficiarymapping.this);
						      	tr2.setId(100 * key + 3*key);
						      	tr2.setPadding(3, 3, 3, 3);
						      	tr2.setBackgroundColor(Color.parseColor("#ccecff"));
						      		
						      	// ---Label Email---
								 TextView labelTVEmail = new TextView(beneficiarymapping.this);
					      		 labelTVEmail.setId(100 * key + 3*key + 1);
					      		 labelTVEmail.setText(StringIds.emailLabel);
					      		 labelTVEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					      		 labelTVEmail.setTextColor(Color.parseColor("#065480"));
					      		 labelTVEmail.setPadding(0, 0, 5 , 0); 
					      		 tr2.addView(labelTVEmail);
							
					      		 // --- Email Value---
					      		 TextView tvEmail = new TextView(beneficiarymapping.this);
					      		 tvEmail.setId(100 * key + 3*key + 2);
					      		 tvEmail.setText(parseTagValueChecked(responseXml, "EMAIL" + key));
					      		 tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					      		 tvEmail.setTextColor(Color.parseColor("#242424"));
							
					      		 tvEmail.setLayoutParams(tableRowParams);					
					      		 tr2.addView(tvEmail);
					      		 mappingTable.addView(tr2, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));


					      		 
					      		// ---- Separator ----
					      			 
					    		// Add a new Row to the table
						      	TableRow tr8 = new TableRow(beneficiarymapping.this);
						      	tr8.setId(100 * key + 8*key);
						      	tr8.setPadding(3, 3, 3, 3);
						      	tr8.setBackgroundColor(Color.WHITE);
						      		
								 TextView labelTV8 = new TextView(beneficiarymapping.this);
					      		 labelTV8.setId(100 * key + 8*key + 1);
					      		 labelTV8.setText("");
					      		 labelTV8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					      		 labelTV8.setTextColor(Color.WHITE);
					      		 labelTV8.setPadding(0, 0, 5 , 0); 
					      		 tr8.addView(labelTV8);
							
					      		 TextView tv8 = new TextView(beneficiarymapping.this);
					      		 tv8.setId(100 * key + 8*key + 2);
					      		 tv8.setText("");
					      		 tv8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					      		 tv8.setTextColor(Color.WHITE);
							
					      		 tv8.setLayoutParams(tableRowParams);					
					      		 tr8.addView(tv8);
					      		 mappingTable.addView(tr8, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


				 		}
		        	   
		        	    // mappingList starts as the server's state, so saving without changes
		        	    // resends the same flags.
		        	    mappingList = mappingStateBuilder;
		        	    System.out.println("New Mapped: " + mappingList);

				        // Only a successful load with users switches from the selector to the
				        // mapping panel.
				        selectionTable.setVisibility(View.GONE);
						loadButton.setVisibility(View.GONE);	
	  		        	mappingPanel.setVisibility(View.VISIBLE);

	  		        	return;
	 		 				
  		  	    }
	  		    
  				}
	         };//--handler--
	  		    
	      	// Network processing thread
	      	new Thread()
  			{
  				public void run()
  				{
					// Get Data

       				try {
       		        // Cleared first because the handler treats any text as an error.
       		        errorMessage = "";
       		     
       		        	requestXml = buildUserListRequest();
       		        	requestSignature = sha512Hash(requestXml);
       		        	requestXml = appendChecksum(requestXml, requestSignature);
       		     
  				    HttpClient httpClient = createHttpClient();
  				    HttpParams params = httpClient.getParams();
  				    HttpConnectionParams.setConnectionTimeout(params, 120000);
  				    HttpConnectionParams.setSoTimeout(params, 120000);
  				    
  		            HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetUserListForBeneficiaryAcNo");
  		            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
  		            parameters.add(new BasicNameValuePair("strRequest", requestXml ));
  		            httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

  		            HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
  		 
  		            if (httpEntity != null) {
  		            
  		                responseXml = EntityUtils.toString(httpEntity).toUpperCase();
  					 
  		                // A DOCTYPE page and an HTML error page each get their own message.
  		                if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE") ||
			 				   (responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR")){
  					 
  		                	if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
  		                		errorMessage = getResources().getString(StringIds.serverPageError);
  		                	} else {
  		                		errorMessage = getResources().getString(StringIds.serverError);
  		                	}
  		                	handler.sendEmptyMessage(0);
  		                	return;
  		                }		
  		            	
  		            } //if
  		             
  		           // Same index-above-zero rule as in loadBeneficiaries.
  		           if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
  		            	 errorMessage = getResources().getString(StringIds.invalidResponse);
  	  		             handler.sendEmptyMessage(0);
  	  		             return;
  		            }
  		            
  		          String response = parseTagValueChecked(responseXml, "RESULTCODE");
  		          
  		            // Success leaves errorMessage empty, so the handler draws the table.
  		            if (response.equals("0")){
 	            		  errorMessage = "";
 	            		 handler.sendEmptyMessage(0);
 	            		 return;
 	            	  } else {
 		            	 errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
 		            	handler.sendEmptyMessage(0);
 		            	return;
 		             }
  				    
  				    
				} catch (Exception e) {
				   e.printStackTrace();
				   errorMessage = getResources().getString(StringIds.requestFailed);
				   handler.sendEmptyMessage(0);
			   }
  				}
  			  }.start();
  		  }
      });
	     
      	
      	saveButton.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {

        	System.out.println("Mapped User: " + mappingList);
        	
        	// Do we have a connection?
        	if (!isNetworkAvailable(beneficiarymapping.this))
        	{
        		builder.setMessage(StringIds.noNetwork);
        		builder.show();
        		return;
        	}

        	// Unlike the load button, no prompt check is made; the account is taken from the
        	// spinner as it is now.
        	selectedAccount = accountSpinner.getSelectedItem().toString();

			progressDialog.show(); 
			
	        final Handler handler = new Handler()
	        {
 				@Override
 				public void handleMessage(Message mssg)
 				{
  				  
 		  			progressDialog.dismiss();
 		  			
 		  			mappingTable.removeAllViews();
  				 
  				 	// On save, errorMessage also carries the success text, so this branch runs for
  				 	// success too. Both branches hide the selector, load button and panel, leaving
  				 	// only the message until reset is pressed.
  				 	if (errorMessage.length() > 0) {
  				 		messageView.setText(errorMessage);
  				 		
  			  			selectionTable.setVisibility(View.GONE);
  			  			loadButton.setVisibility(View.GONE);	
  	  		        	mappingPanel.setVisibility(View.GONE);

  				 		return;
  				 	} else {
  				 		
  	  		        	messageView.setText("");
  	  		        	
  	  			  		selectionTable.setVisibility(View.GONE);
  				 		loadButton.setVisibility(View.GONE);	
 	  		        	mappingPanel.setVisibility(View.GONE);
			      }
 				} //handler
        	};
        	
      	// Now we create our network processing thread
    	new Thread()
		{
			public void run()
			{
				// Get Data

    				try {
        		        errorMessage = "";
        		     
        		        // MAPPINGLIST carries the userId^flag, entries edited by the checkboxes,
        		        // along with the customer id.
        		        requestXml = "<" + "VSTLREQUEST" + ">" +
        		    	"<" + "REQUESTTYPE" + ">" + "UPDATEBENIFICIARYMAPPING" + "</" + "REQUESTTYPE" + ">" +
        		  	    "<" + "UNIQUEREQNO" + ">" +  UUID.randomUUID().toString() + "</" + "UNIQUEREQNO" + ">" +
        		    	"<" + "PROGID" + ">" + "45" + "</" + "PROGID" + ">" +
        			    "<" + "CHANNEL" + ">" + "MB" + "</" + "CHANNEL" + ">" +
        			    "<" + "SUBCHANNEL" + ">" + "MB" + "</" + "SUBCHANNEL" + ">" +
        			    "<" + "USERALPHACODE" + ">" + userAlphaCode + "</" + "USERALPHACODE" + ">" +
        			    "<" + "ACNO" + ">" + selectedAccount + "</" + "ACNO" + ">" +
        			    "<" + "CUSTID" + ">" + customerId + "</" + "CUSTID" + ">" +
        			    "<" + "MAPPINGLIST" + ">" + mappingList + "</" + "MAPPINGLIST" + ">" +
        			    requestFooter
        			    + "</" + "VSTLREQUEST" + ">";

        		   	        	requestSignature = sha512Hash(requestXml);
        		        	requestXml = appendChecksum(requestXml, requestSignature);
        		     
   				    HttpClient httpClient = createHttpClient();
   				    HttpParams params = httpClient.getParams();
   				    HttpConnectionParams.setConnectionTimeout(params, 120000);
   				    HttpConnectionParams.setSoTimeout(params, 120000);
   				    
   		            HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/UpdateBenificiaryMapping");
   		            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
   		            parameters.add(new BasicNameValuePair("strRequest", requestXml ));
   		            httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

   		            HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
   		 
   		            if (httpEntity != null) {
   		            
   		                responseXml = EntityUtils.toString(httpEntity).toUpperCase();
   					 
   		                if ((responseXml.toUpperCase()).startsWith("<!DOCTYPE") ||
			 				   (responseXml.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR")){
   					 
   		                	if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
   		                		errorMessage = getResources().getString(StringIds.serverPageError);
   		                	} else {
   		                		errorMessage = getResources().getString(StringIds.serverError);
   		                	}
   		                	handler.sendEmptyMessage(0);
   		                	return;
   		                }		
   		            	
   		            } //if
   		             
   		           if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
   		            	 errorMessage = getResources().getString(StringIds.invalidResponse);
   	  		             handler.sendEmptyMessage(0);
   	  		             return;
   		            }
   		            
   		          String response = parseTagValueChecked(responseXml, "RESULTCODE");
   		          
   		            if (response.equals("0")){
  	            		  // The success text goes into errorMessage, the only value the handler
  	            		  // reads.
  	            		  errorMessage = getResources().getString(StringIds.mappingUpdated);
  	            		 handler.sendEmptyMessage(0);
  	            		return;
  	            	  } else {
  		            	 errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
  		            	handler.sendEmptyMessage(0);
  		            	return;
  		             }
   				    
   				    
 				} catch (Exception e) {
 				   e.printStackTrace();
 				   errorMessage = getResources().getString(StringIds.requestFailed);
 				   handler.sendEmptyMessage(0);
 			   }
   				}
   			  }.start(); //Start the network processing thread
     		  } //onClick
         } );
    	
	        // Clears all mapping state and returns to the selector with the load button shown, so
	        // the same account can be loaded again.
	        resetButton.setOnClickListener(new View.OnClickListener() {
	       	 public void onClick(View v) {
	       
	       		            userIdsBuffer = "";
			                mappingStateBuilder = "";
			                mappingList = "";
			                messageView.setText("");
				 		 
							selectionTable.setVisibility(View.VISIBLE);
	 		 		        loadButton.setVisibility(View.VISIBLE);	
	  		 		        mappingPanel.setVisibility(View.GONE);

				            return;
				    
      		  	}
	 		 				
	        } );

	        return;
	  }
	
	
	 /**
	  * These lifecycle overrides only call the superclass; nothing is saved or released, and the
	  * static account lists keep their contents.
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
