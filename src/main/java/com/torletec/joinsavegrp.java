/*
 * Lets a customer join a savings group by choosing an operative account from a spinner and typing
 * a group code. On submit it checks both inputs and the network, then a background thread builds a
 * request xml, appends a checksum, posts it as the form field strRequest, and checks the reply.
 * The worker writes its outcome into the shared resultMessage field and signals a Handler made on
 * the UI thread, which closes the progress dialog and shows that text. buildRequestXml reads
 * accountNo and groupCode, so the submit handler must set them before the worker starts.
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


import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;




/**
 * Runs as a child inside a parent activity: the layout inflater, both dialogs, the network check
 * and back navigation all use getParent() rather than this activity.
 */
public class joinsavegrp extends BankActivity {
	ProgressDialog progressDialog;
	
    TextView resultText;
    ArrayAdapter spinnerAdapter;
    /**
     * Rebuilt by the worker thread on every submit; the value here is only a starting point.
     */
    private String requestXml="";
    private String requestChecksum="";
    /**
     * Holds the reply body after it has been upper-cased, which is why the tag names and entity
     * forms matched later are all upper case.
     */
    String response=null;
    /**
     * Carries text from the worker thread to the handler: the worker sets it before
     * sendEmptyMessage(0) and handleMessage reads it.
     */
    String resultMessage=null;
    String accountNo=null;
    String groupCode=null;

    /**
     * Each call puts a new random UUID in UNIQUEREQNO, so a repeated submit gets a different
     * number; REQTYPE is fixed at 2, and customerId and requestFooter are inherited fields.
     */
    private String buildRequestXml()
    {
    	// The group code is typed by the user, so it is escaped before going into the xml
    	return "<VSTLREQUEST><REQUESTTYPE>ADDJOINEXITGROUPREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><CUSTID>" + customerId + "</CUSTID><ACNO>" + accountNo + "</ACNO><GROUPALPHACODE>" + TextUtils.htmlEncode(groupCode) + "</GROUPALPHACODE><REQTYPE>2</REQTYPE>" + requestFooter + "</VSTLREQUEST>";
    }
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	LayoutInflater inflater=LayoutInflater.from(getParent());
    	setContentView(inflater.inflate(LayoutIds.joinSaveGroup, null));
    	
    	resultText=(TextView)findViewById(ViewIds.txtResult);
    	final Spinner spAccount=(Spinner)findViewById(ViewIds.spAccount);
    	final EditText txtGroupCode=(EditText)findViewById(ViewIds.txtGroupCode);
    	
        spinnerAdapter=new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccount.setAdapter(spinnerAdapter);
        spAccount.setClickable(true);
        spAccount.requestFocus(0);
        
    	// Initialize variables
    	groupCode="";
    	resultMessage="";
		accountNo="";
		
        // Create progress dialog
        progressDialog=new ProgressDialog(getParent());
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.appIcon);
        // Because the dialog can't be cancelled, only the handler's dismiss closes it, so each
        // exit path of the worker below sends a message to the handler.
        progressDialog.setCancelable(false);
    	
    	ImageView imgLogout=(ImageView)findViewById(ViewIds.imgLogout);
    	
    	// Set click listener to logout button
    	imgLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Toast.makeText(joinsavegrp.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();

				// Wait briefly, then end the app's process
				new Thread(){
					// Sleeps four 50 ms steps (50, 100, 150, 200) so the toast can appear; the
					// finally block kills the process even if the sleep is interrupted.
					public void run(){
						try{
							int waited=0;
							while(waited<200){
							    sleep(50);
							    waited +=50;
							}
						} catch(InterruptedException e){
						} finally {  
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}.start();
			}
		});
		
        // Get back button from layout
    	ImageView btnBack=(ImageView)findViewById(ViewIds.imgBack);

        // Set back button on click listener
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	((ListViewGroup6)getParent()).onBackPressed();
			}
		});
        
        // Initialize alert dialog
		final AlertDialog.Builder alertbox=new AlertDialog.Builder(getParent());
		alertbox.setTitle(StringIds.dialogTitle);
		alertbox.setNeutralButton(StringIds.ok,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which){
				dialog.dismiss();
			}
		});

		// Get submit button from layout
		Button btnSubmit=(Button)findViewById(ViewIds.btnSubmit);

		// Set on click listener
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // The group code is checked before the account; each failure reuses the one alert
                // builder with a different message and returns before anything is sent.
                if(txtGroupCode.getText().toString().length()==0){
                    alertbox.setMessage(StringIds.groupCodeRequired);
                    alertbox.show();
                    spAccount.requestFocus(0);
                    groupCode="";
                    return;
                }
                // Choosing the spinner entry that matches the selectPrompt string, ignoring case,
                // counts as having no account.
                if(spAccount.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.selectPrompt))){
    				alertbox.setMessage(StringIds.accountRequired);
    				alertbox.show();
                    spAccount.requestFocus(0);
                    accountNo="";
    				return;
    			}
                accountNo=spAccount.getSelectedItem().toString();
                groupCode=txtGroupCode.getText().toString();
                
				// Based on network availability, communicate with server
				// If available do round-trip to server
				if(isNetworkAvailable(getParent())==false){
	    				alertbox.setMessage(StringIds.noNetwork);
	    				alertbox.show();
	    		        return;
				}
		        progressDialog.show();

		        // Start new handler to show result message to user
		        final Handler handler=new Handler(){
		    	    @Override 
		    	    public void handleMessage(Message msg) {            	             
		    	    	progressDialog.dismiss();
		    	    	resultText.setText(resultMessage);
		    	    }
		    	};

		    	new Thread()		    	
		        {
		        	public void run() {       		
		        		try	{
		        			// Cleared so a message left from an earlier submit is not shown; the
		        			// hash below is taken over the bare xml before appendChecksum adds it.
		        			resultMessage="";
		        			
		        			// Build request xml
		        			requestXml=buildRequestXml();

		        			// Hash xml to generate checksum
		        			requestChecksum=sha512Hash(requestXml);

		        			// Append the checksum to xml
		        			requestXml=appendChecksum(requestXml, requestChecksum);
		        			
		                    // Create new HttpClient instance
							HttpClient httpclient=createHttpClient();
		                    // Both timeouts are 2*60*1000 = 120000 ms, that is two minutes to
		                    // connect and two minutes of waiting on reads.
		                    HttpParams params=httpclient.getParams(); 
		                    HttpConnectionParams.setConnectionTimeout(params,2*60*1000);
		                    HttpConnectionParams.setSoTimeout(params, 2*60*1000);
		                    
		                    // Create new post method instance
		                    HttpEntityEnclosingRequestBase httppost=new HttpPost("https://apps.mobilebank.example/BankMWWS/USSDService.asmx/AddJoinExitGroupRequest");
		                    
		                    // The whole request, checksum included, goes in one url-encoded form
		                    // field named strRequest, encoded as UTF-8.
		                    List nameValuePairs=new ArrayList();
		                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		            		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		                    HttpEntity entity=httpclient.execute(httppost).getEntity();
		                    if(entity!=null){
		    						response=EntityUtils.toString(entity).toUpperCase();
		    						// An HTML body means no service reply: a page starting with a
		    						// doctype gives htmlResponseError, and an error title page
		    						// gives serverErrorResponse.
		    						if(response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
		    							if(response.toUpperCase().startsWith("<!DOCTYPE")){
		    								resultMessage=getResources().getString(StringIds.htmlResponseError);
		    							}else{
		    								resultMessage=getResources().getString(StringIds.serverErrorResponse);
		    							}
		    							handler.sendEmptyMessage(0);
		    							return;
		    						}
		                    }
		        			// A reply where VSTLRESPONSE is missing (-1) or found at index 0 is
		        			// reported as invalid.
		        			int startIndex=response.indexOf("VSTLRESPONSE");
		        			if(startIndex<=0){
	                    	    // Send unknown error message to handler
	                    	 	resultMessage=getResources().getString(StringIds.invalidResponse);
	                    	 	handler.sendEmptyMessage(0);                   	    
	                    	    return;
		        			}
							// First replace special characters
							String sresponse=replaceText(response, "&LT;", "<");
							// The entities are matched in upper case because the body was
							// upper-cased. &AMP; is replaced last, so text like &AMP;LT; becomes
							// &LT; rather than <.
							sresponse=replaceText(sresponse, "&GT;", ">");
							sresponse=replaceText(sresponse, "&AMP;", "&");
							// Extract response xml from service response
							String sresponseXml=extractXmlTag(sresponse, "VSTLRESPONSE");
		            		// The extracted content is wrapped in its tags again, so the hash
		            		// covers the whole element.
		            		sresponseXml="<VSTLRESPONSE>" + sresponseXml + "</VSTLRESPONSE>";
							// Generate checksum for received xml
		            		String calculatedChecksum=sha512Hash(sresponseXml);

		            		// Parse checksum from response
		                    if(response.indexOf("VSTLCHECKSUM")>0)
		                    {
		                    	// The checksum is compared only when VSTLCHECKSUM is present, and
		                    	// a reply without it skips this check. The comparison trims and
		                    	// ignores case, which matters because the received value was
		                    	// upper-cased with the body.
		                    	String receivedChecksum=extractXmlTag(sresponse, "VSTLCHECKSUM");
		                    	if(!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)){
		                    		resultMessage=getResources().getString(StringIds.invalidResponse);
		                    		handler.sendEmptyMessage(0);
		                    		return;
		                    	}
			        		}
		                    
		                    // Get result code from response
                            if(parseTagValueChecked(response, "RESULTCODE").equals("0"))
                            {
            	    		    // A RESULTCODE of 0 is the only value shown as success.
            	    		    resultMessage=getResources().getString(StringIds.requestSuccessful);
			            	    handler.sendEmptyMessage(0);                    	    
                    	    	return;		        	    	    
            	    	    }else{
        	    	    		// Any other code shows the server's RESULTDESC text directly, in
        	    	    		// upper case because it comes from the upper-cased body.
        	    	    		resultMessage=parseTagValueChecked(response, "RESULTDESC");
		            	   	    handler.sendEmptyMessage(0);  
		            	    }
							}catch(ClientProtocolException e){
		    			    e.printStackTrace();    	
		    	    		// Protocol failures get their own message, while timeouts and every
		    	    		// other exception, parse errors included, share connectionError.
		    	    		resultMessage=getResources().getString(StringIds.protocolError);
		    	    		handler.sendEmptyMessage(0);
		    			    return;
		        		}catch(ConnectTimeoutException ce){
			    			ce.printStackTrace();
			    	    	resultMessage=getResources().getString(StringIds.connectionError);
			    	    	handler.sendEmptyMessage(0);
		    	    		return;
			    		}catch(Exception e){
		    			    e.printStackTrace();    	
		    	    		resultMessage=getResources().getString(StringIds.connectionError);
		    	    		handler.sendEmptyMessage(0);
		    			    return;
		        		}
		        	}
		        }.start();
			}
		});
    }
    
	/**
	 * These lifecycle overrides only call the superclass and add no behaviour of their own.
	 */
	@Override
	protected void onDestroy() {
    	super.onDestroy();
	}
	
	public void onPause() {
		super.onPause();
	};
	
	@Override
	protected void onRestart(){
        super.onRestart();
    }
	
	@Override
    protected void onResume(){
        super.onResume();
    }
	
    public void onStop(){
        super.onStop();
    }    
}
