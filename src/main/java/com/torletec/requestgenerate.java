/*
 * Screen for raising a service request. On creation it fetches the subject list on a helper
 * thread, waits until loadState reaches 1, fills the subject spinner and then wires up the logout,
 * back and send buttons. The subject fetch and the create request use the same envelope: a
 * VSTLREQUEST holding a request type, a random UUID as UNIQUEREQNO and requestFooter, signed and
 * given a checksum before it is posted as the strRequest form field. SendClickListener and
 * CreateRequestThread read and write fields such as requestXml, responseXml, statusMessage,
 * subjectCode and details directly.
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.ViewIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;






/**
 * Holds the form state and the latest request and reply, shared by this screen, its send listener
 * and the request thread.
 */
public class requestgenerate extends BankActivity
{

	/**
	 * Working fields reused by loadSubjects and CreateRequestThread; each run overwrites them, so
	 * they hold only the latest exchange.
	 */
	String requestXml="",responseXml=null,statusMessage=null,requestSignature=null;
	ProgressDialog progressDialog;
	/**
	 * subjectNames and subjectCodes are parallel lists: index 0 holds the prompt text and the code
	 * "0^0", and index i (1 to COUNT) holds the reply's NAME i and CODE i.
	 */
	ArrayList subjectNames = new ArrayList();
	ArrayList subjectCodes = new ArrayList();
	ArrayAdapter subjectAdapter;
	String subjectCode = "";
	String details = "";
	Boolean unusedFlag = false;
	/**
	 * Set to 1 on each return from loadSubjects and in each of its callers' catch blocks; it is
	 * volatile so the wait loop in onCreate sees the write.
	 */
	volatile Integer loadState = 0;
	int unusedCount = 0;
	
	/**
	 * Does blocking network I/O, so onCreate calls it from a separate thread; it fills the subject
	 * lists in place rather than returning them.
	 */
	private void loadSubjects() throws IOException {
        requestXml= "<VSTLREQUEST>";
        requestXml = requestXml + "<REQUESTTYPE>GetSubjects</REQUESTTYPE>";
        requestXml = requestXml + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        requestXml = requestXml + requestFooter;
        requestXml = requestXml + "</VSTLREQUEST>";

        // The signature covers the envelope before appendChecksum adds to it.
        requestSignature = BankActivity.sha512Hash(requestXml);

        requestXml = BankActivity.appendChecksum(requestXml, requestSignature);
        Log.d("TAG","Request Is  : " + requestXml);
        HttpClient httpClient = BankActivity.createHttpClient();

        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);

        String url = "http://192.168.1.13/wsSRMS/service.asmx/GetSubjects";

        HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
        List formparams = new ArrayList();
        formparams.add(new BasicNameValuePair("strRequest", requestXml));
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
        httpRequest.setEntity(entity);
        HttpEntity responseEntity=null;

        responseEntity=httpClient.execute(httpRequest).getEntity();
        if( responseEntity != null ) {
            responseXml = EntityUtils.toString(responseEntity);
			// Uppercased so that lookups such as COUNT and NAME1 match whatever case the server
			// used.
			responseXml = responseXml.toUpperCase();

			// An HTML error page ends loading with the lists untouched, so on a fresh instance the
			// spinner is left empty.
			if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadState = 1;
				return ;
			}
        }

        // responseXml can still be null here when the entity was null, hence the check before the
        // tag search.
        if( responseXml != null && responseXml.indexOf("VSTLRESPONSE") > 0 ) {
			Log.d("TAG","Response Is  : " + BankActivity.replaceText(replaceText(replaceText(responseXml,"&LT;","<"),"&GT;",">"),"&AMP;","&"));
            subjectNames.clear();
            // Slot 0 is the prompt entry that SendClickListener looks for; its code "0^0" is never
            // sent, because that click returns before building a request.
            subjectNames.add(0,getResources().getString(ResourceIds2.selectSubjectPrompt));
            subjectCodes.clear();
            subjectCodes.add(0,"0^0");
            int count = 0;
            // COUNT 2 reads NAME1/CODE1 and NAME2/CODE2 into positions 1 and 2. A non-numeric
            // COUNT throws NumberFormatException, which the caller's RuntimeException handler
            // turns into the request-failed message.
            count = Integer.parseInt(BankActivity.parseTagValueChecked(responseXml, "COUNT"));
            for(int i = 1;i <= count;i++) {
        		subjectNames.add(i,BankActivity.parseTagValueChecked(responseXml, "NAME"+i));
				subjectCodes.add(i,BankActivity.parseTagValueChecked(responseXml, "CODE"+i));
            }
        } else {
        	loadState = 1;
            return ;
        }
        loadState = 1;
        return ;
        
    }
	
	
	
    /**
     * Builds the create envelope from customerId, subjectCode and details. Only the free-text
     * details go through escapeXmlText, so markup typed into that field cannot break the XML.
     */
    final String buildCreateRequest() {
        String request = "";
        request = request + "<VSTLREQUEST>";
        request = request + "<REQUESTTYPE>CreateSRMS</REQUESTTYPE>";
        request = request + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>";
        request = request + "<CUSTID>" + customerId + "</CUSTID>";
        request = request + "<SUBCODE>" + subjectCode + "</SUBCODE>";
        request = request + "<DETAILS>" + escapeXmlText(details) + "</DETAILS>";
        request = request + "<MODULENAME>CBS</MODULENAME>";
        request = request + "<CLIENTIP>192.168.1.111</CLIENTIP>";
        request = request + requestFooter;
        request = request + "</VSTLREQUEST>";
        return(request);
    }

    /**
     * Replaces the five XML special characters with entity references, so a<b & c becomes a&lt;b
     * &amp; c; every other character is copied unchanged.
     */
    private static String escapeXmlText(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, which is why the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        LayoutInflater mInflater = LayoutInflater.from(this);
		
		View mView = mInflater.inflate(LayoutIds.requestGenerateLayout, null);
		setContentView(mView);
		
		// Reset before the loader starts, so the wait below cannot pass on a 1 left from an
		// earlier run.
		loadState = 0;
		
		final TextView mStatusView = (TextView) findViewById(ResourceIds.statusText);
		final Spinner mSubNameView = (Spinner)findViewById(ResourceIds.subjectSpinner);
		final EditText mRDetailsView = (EditText) findViewById( ResourceIds.detailsInput );

		// Loader thread: a failure of any of the three caught kinds sets the request-failed status
		// and still sets loadState, so the wait loop ends.
		new Thread()
		{
			public void run()
			{
				try {
					loadSubjects();
				} catch (ClientProtocolException e) {
					statusMessage = getResources().getString(ResourceIds2.requestFailedMessage);
					loadState = 1;
				} catch (IOException e) {
					statusMessage = getResources().getString(ResourceIds2.requestFailedMessage);
					loadState = 1;
				} catch (RuntimeException e) {
					statusMessage = getResources().getString(ResourceIds2.requestFailedMessage);
					loadState = 1;
				}

			}
		}.start();
		
		// Wait until the subject list has been loaded
		while(loadState < 1) {
			
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			mStatusView.setText(statusMessage);
		}

		// The adapter wraps subjectNames itself, so spinner positions match the indexes of
		// subjectCodes.
		subjectAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectNames);
		subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubNameView.setAdapter(subjectAdapter);
		mSubNameView.setClickable(true);
		mSubNameView.requestFocus(0);
		subjectCode = "";
		details = "";
		
		// Cleared after any load error has been shown, so the message does not carry into the send
		// flow.
		statusMessage = "";
		
		
		// Indeterminate dialog that cannot be cancelled, shown by SendClickListener while a create
		// request runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);
		
		
		ImageView mLMenuView = (ImageView) findViewById( ResourceIds.logoutButton );
		
		mLMenuView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v ) {
						Toast.makeText( requestgenerate.this, " Logging Out ... ", Toast.LENGTH_SHORT ).show();
						// Sleeps 50 ms four times, 200 ms in all, and then kills the app's own
						// process; the kill sits in finally, so an interrupt only cuts the wait
						// short.
						Thread timer = new Thread() {
							public void run() {
								try {
									int logoutTimer = 0;
									while (logoutTimer < 200) {
										sleep(50);
										logoutTimer += 50;
									}
								} catch (InterruptedException e) {
									// do nothing
								} finally {
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}
						};
						timer.start();
					}
				}
		);

		ImageView mPMenuView = (ImageView) findViewById( ResourceIds.backButton );
		
		mPMenuView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v ) {
						// Back closes only this screen, while logout ends the whole process.
						finish();
					}
				}
		);
		
		
		 // Create an alert dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the alert dialog title
        builder.setTitle(ResourceIds2.dialogTitle);

        // Set a neutral button and its click listener on alert dialog
        builder.setNeutralButton(ResourceIds2.okButtonLabel, new DialogInterface.OnClickListener() {
            // The single OK button only dismisses the dialog; SendClickListener reuses this
            // builder for each of its validation messages.
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });

		Button mSendView = (Button)findViewById(ResourceIds.sendButton);
		// The listener gets this activity plus the spinner, builder, details field and status view
		// that it needs to check the input and start a request.
		mSendView.setOnClickListener( new SendClickListener(this, mSubNameView, builder, mRDetailsView, mStatusView) );
    }

    /**
     * These lifecycle overrides only call the superclass and add no behaviour of their own.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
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
