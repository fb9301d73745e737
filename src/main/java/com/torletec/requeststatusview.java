/*
 * Shows the status of a customer's service requests on a full-screen Android screen. onCreate
 * wires the back and logout icons, checks the network, then shows a non-cancelable progress dialog
 * and starts a worker thread. The worker builds an XML request with buildRequestXml, passes it
 * through sha512Hash and appendChecksum, posts it as the form field strRequest, then uppercases
 * and checks the reply. It leaves its outcome in the shared fields result and errorString and
 * posts one empty message to a Handler created on the UI thread. That handler dismisses the dialog
 * and either shows errorString or appends seven table rows for each of the COUNT entries in
 * result.
 */
package com.torletec;

import org.apache.http.HttpEntity;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;






/**
 * The worker thread writes result and errorString and the UI-thread handler reads them; the write
 * always comes before sendEmptyMessage, so the handler sees the values set for that run.
 */
public class requeststatusview extends BankActivity
{
 	ProgressDialog progressDialog;
 	private String requestXml = "", requestSignature = "";
 	/**
 	 * Stays null until the service returns a non-null entity; it holds the whole reply converted
 	 * to upper case.
 	 */
 	String result = null;
 	/**
 	 * An empty string means success to the handler, and any non-empty text is shown in statusText
 	 * in place of the table.
 	 */
 	String errorString = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutInflater.from(this).inflate(LayoutIds.requestStatusLayout, null));
		// Reset to "" before any path can reach the handler, so errorString.length() in
		// handleMessage never runs on the null field default.
		errorString = "";
        ImageView imageViewLogout = (ImageView) findViewById(ResourceIds.logoutButtonId);
        // Logout shows a toast, then a background thread ends the app's own process after a short
        // pause so the toast has time to appear.
        imageViewLogout.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
         Toast.makeText(requeststatusview.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
         // wait briefly, then kill the process
         Thread thServer = new Thread() {  
				public void run() {
					try {  
						int nCount = 0;
						// Steps of 50 ms until the counter reaches 200, which is four sleeps,
						// about 200 ms in total.
						while (nCount < 200) {	nCount=nCount+50;Thread.sleep(50);	}
					} catch (InterruptedException ie) { }

					finally {  
						// Placed in finally so the process is killed even if the sleep is
						// interrupted.
						android.os.Process.killProcess(android.os.Process.myPid());    
					}  
				}  
			};  
        	thServer.start();
        }});

        ImageView imageViewBack = (ImageView) findViewById(ResourceIds.backButtonId);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
	 	public void onClick(View view)
	    {
	 		requeststatusview.this.finish();
	    }
        });

		final TextView statusText = (TextView)findViewById(ResourceIds.statusTextId);
	     // With no network the message is shown and onCreate returns early, so no progress dialog
	     // or worker thread is created, but back and logout already work.
	     if(!isNetworkAvailable(this)) { errorString = getResources().getString(ResourceIds2.noNetworkMessage);statusText.setText(errorString);return; }
	     
	     	progressDialog = new ProgressDialog(this); 
	    	progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage)); 
	    	progressDialog.setTitle(ResourceIds2.dialogTitle); 
	    	progressDialog.setIndeterminate(true); 
	    	progressDialog.setIcon(ViewIds.progressIcon); 
	    	// The user cannot dismiss the dialog while the request runs; only handleMessage closes
	    	// it.
	    	progressDialog.setCancelable(false); 
             AlertDialog.Builder ab = new AlertDialog.Builder(requeststatusview.this);
            ab.setTitle(ResourceIds2.dialogTitle);
           	ab.setNeutralButton(ResourceIds2.neutralButtonLabel, new DialogInterface.OnClickListener() {
           	public void onClick(DialogInterface dialog, int which) {   
           		     dialog.dismiss();return;}});
           	progressDialog.show();

	    // set message handler to update UI thread
	    final Handler messageHandler = new Handler()
	    {
	        // Runs on the UI thread because the Handler was built in onCreate on that thread,
	        // which makes it the place where views may be changed after the worker finishes.
	        public void handleMessage(Message msg)
	        {
	    	    	// Dismissed before anything else, because every worker exit path sends exactly
	    	    	// one message, errors included.
	    	    	progressDialog.dismiss();
	    	    	if(errorString.length() > 0) { statusText.setText(errorString); return; } 
	    	    	
	    	    	System.out.println("KK");
	    	      // One layout object is shared by every value cell; weight 1 lets the value
	    	      // column take the width the label column leaves.
	    	      TableRow.LayoutParams ll1 = new TableRow.LayoutParams();
	    	     ll1.weight = 1.0f;
	    	      ll1.width = TableRow.LayoutParams.WRAP_CONTENT;
	    	        TableLayout table = (TableLayout) findViewById(ResourceIds.requestTableId);

	  			// Reached only when the worker found COUNT above zero, since every other outcome
	  			// leaves errorString non-empty; for COUNT 3 the loop runs with i = 1, 2, 3.
	  			int cnt = Integer.parseInt(parseTagValueChecked(result,"COUNT".toUpperCase())); 
			      for (int i=1;i<=cnt;i++)	
			      {
					  TableRow row = new TableRow(requeststatusview.this);
					  // Each of an entry's seven rows gets a fixed multiple of i as its id, and
					  // its two cells get that id plus 1 and plus 2; for i = 2 the rows are 200,
					  // 2000, 20000, 200000, 240000, 260000 and 280000.
					  row.setId(100*i);
					  row.setPadding(3, 3, 3, 3);
					  // Backgrounds alternate between two colors down the six data rows of an
					  // entry, ending with a white separator row.
					  row.setBackgroundColor(Color.parseColor("#40a0d8"));
					  TextView tv0 = new TextView(requeststatusview.this);
					  tv0.setId(100*i+1);
					  tv0.setText(ResourceIds2.requestIdLabel);
					  tv0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv0.setTextColor(Color.parseColor("#000000"));
					  tv0.setPadding(0, 0, 5, 0);
					  row.addView(tv0);

					  TextView tv1 = new TextView(requeststatusview.this);
					  tv1.setId(100*i+2);
					  // Tags are upper case with the entry number appended, matching the
					  // uppercased reply; the second entry reads REQUESTID2.
					  tv1.setText(parseTagValueChecked(result, "REQUESTID"+i));
					  tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv1.setTextColor(Color.parseColor("#000000"));
					  tv1.setLayoutParams(ll1);
					  row.addView(tv1);
					  
					  TableLayout.LayoutParams tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row, tll);
					  
					  TableRow row0 = new TableRow(requeststatusview.this);
					  row0.setId(1000*i);
					  row0.setPadding(3, 3, 3, 3);
					  row0.setBackgroundColor(Color.parseColor("#e0b048"));
					  
					  tv0 = new TextView(requeststatusview.this);
					  tv0.setId(1000*i+1);
					  tv0.setText(ResourceIds2.requestDateLabel);
					  tv0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv0.setTextColor(Color.parseColor("#000000"));
					  tv0.setPadding(0, 0, 5, 0);
					  row0.addView(tv0);

					  tv1 = new TextView(requeststatusview.this);
					  tv1.setId(1000*i+2);
					  tv1.setText(parseTagValueChecked(result, "REQUESTDATE"+i));
					  tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv1.setTextColor(Color.parseColor("#000000"));
					  tv1.setLayoutParams(ll1);
					  row0.addView(tv1);
					  
					  tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row0, tll);

					  TableRow row1 = new TableRow(requeststatusview.this);
					  row1.setId(10000*i);
					  row1.setPadding(3, 3, 3, 3);
					  row1.setBackgroundColor(Color.parseColor("#40a0d8"));
					  
					  TextView tv00 = new TextView(requeststatusview.this);
					  tv00.setId(10000*i+1);
					  tv00.setText(ResourceIds2.subjectLabel);
					  tv00.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv00.setTextColor(Color.parseColor("#000000"));
					  tv00.setPadding(0, 0, 5, 0);
					  row1.addView(tv00);

				      tv1 = new TextView(requeststatusview.this);
					  tv1.setId(10000*i+2);
					  tv1.setText(parseTagValueChecked(result, "SUBJECT"+i));
					  tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv1.setTextColor(Color.parseColor("#000000"));
					  tv1.setLayoutParams(ll1);
					  row1.addView(tv1);

					  tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row1, tll);		
				
					  TableRow row2 = new TableRow(requeststatusview.this);
					  row2.setId(100000*i);
					  row2.setPadding(3, 3, 3, 3);
					  row2.setBackgroundColor(Color.parseColor("#e0b048"));
					  TextView tv000 = new TextView(requeststatusview.this);
					  tv000.setId(100000*i+1);
					  tv000.setText(ResourceIds2.detailsLabel);
					  tv000.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv000.setTextColor(Color.parseColor("#000000"));
					  tv000.setPadding(0, 0, 5, 0);
					  row2.addView(tv000);
					  tv1 = new TextView(requeststatusview.this);
					  tv1.setId(100000*i+2);
					  tv1.setText(parseTagValueChecked(result, "DETAILS"+i));
					  tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv1.setTextColor(Color.parseColor("#000000"));
					  tv1.setLayoutParams(ll1);
					  row2.addView(tv1);
					  
								
					  tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row2, tll);

					  TableRow row3 = new TableRow(requeststatusview.this);
					  row3.setId(120000*i);
					  row3.setPadding(3, 3, 3, 3);
					  row3.setBackgroundColor(Color.parseColor("#40a0d8"));
					  TextView tv0000 = new TextView(requeststatusview.this);
					  tv0000.setId(120000*i+1);
					  tv0000.setText(ResourceIds2.statusLabel);
					  tv0000.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv0000.setTextColor(Color.parseColor("#000000"));
					  tv0000.setPadding(0, 0, 5, 0);
					  row3.addView(tv0000);

					  tv1 = new TextView(requeststatusview.this);
					  tv1.setId(120000*i+2);
					  tv1.setText(parseTagValueChecked(result, "STATUS"+i));
					  tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv1.setTextColor(Color.parseColor("#000000"));
					  tv1.setLayoutParams(ll1);
					  row3.addView(tv1);
					  tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row3, tll);
					  
					  TableRow row4 = new TableRow(requeststatusview.this);
					  row4.setId(130000*i);
					  row4.setPadding(3, 3, 3, 3);
					  row4.setBackgroundColor(Color.parseColor("#e0b048"));
					  TextView tv00000 = new TextView(requeststatusview.this);
					  tv00000.setId(130000*i+1);
					  tv00000.setText(ResourceIds2.actionTakenLabel);
					  tv00000.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv00000.setTextColor(Color.parseColor("#000000"));
					  tv00000.setPadding(0, 0, 5, 0);
					  row4.addView(tv00000);
					  
					  tv1 = new TextView(requeststatusview.this);
					  tv1.setId(130000*i+2);
					  tv1.setText(parseTagValueChecked(result, "ACTIONTAKEN"+i));
					  tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv1.setTextColor(Color.parseColor("#000000"));
					  tv1.setLayoutParams(ll1);
					  row4.addView(tv1);
					  
					  tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row4, tll);

					  // blank white separator row
					  TableRow row9 = new TableRow(requeststatusview.this);
					  // Both cells are empty with white text on a white background, so the row
					  // only adds space between entries.
					  row9.setId(140000*i);
					  row9.setPadding(3, 3, 3, 3);
					  row9.setBackgroundColor(Color.WHITE);
					  
					  TextView tv9 = new TextView(requeststatusview.this);
					  tv9.setId(140000*i+1);
					  tv9.setText("");
					  tv9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv9.setTextColor(Color.WHITE);
					  tv9.setPadding(0, 0, 5, 0);
					  row9.addView(tv9);

					  TextView tv99 = new TextView(requeststatusview.this);
					  tv99.setId(140000*i+2);
					  tv99.setText("");
					  tv99.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					  tv99.setTextColor(Color.WHITE);
					  tv99.setLayoutParams(ll1);
					  row9.addView(tv99);
					  
					  tll=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
					  table.addView(row9, tll);
			      }
			      // Clears the status line once every entry's rows are in the table.
			      statusText.setText("");	  
	        }};

		    // create thread for calling the web service
        Thread thread = new Thread()
        {
        	// The blocking HTTP call runs here rather than in onCreate so the UI thread stays free
        	// while the progress dialog shows.
        	public void run()
            {
	            try
	            {
	        			// The request is built, its sha512Hash value is taken, and appendChecksum
	        			// combines the two; the string from that last step is what gets posted.
	        			requestXml = buildRequestXml();
        				requestSignature = sha512Hash(requestXml);
        				requestXml = appendChecksum(requestXml,requestSignature);
        				
        				HttpClient httpclient = createHttpClient();
        				HttpParams hparams = httpclient.getParams();
        				// Both limits are 120 * 1000 = 120000 ms, two minutes each for connecting
        				// and for waiting on socket data.
        				HttpConnectionParams.setConnectionTimeout(hparams, 120*1000); 
        				HttpConnectionParams.setSoTimeout(hparams, 120*1000); 
			            HttpEntityEnclosingRequestBase httppost = new HttpPost("http://192.168.1.13/wsSRMS/Service.asmx/getSRMSRequestStatus");
	
			            List nameValuePairs = new ArrayList();
			         
			            nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
			          			      
			            // The XML travels URL-encoded as UTF-8 in one form field named strRequest.
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			     
			            HttpEntity entity = httpclient.execute(httppost).getEntity();  // gets the service response
			          
			            if (entity != null)
			            {
			             // Uppercasing here is why every later tag and marker check uses
			             // upper-case names. If the entity is null, result stays null, the next
			             // line throws, and the catch reports the internal error message.
			             result = (EntityUtils.toString(entity)).toUpperCase(); // gets string from entity
			             System.out.println("ACC SM RESP LENGTH " + result.length());
		             }
			           
			            // A reply that starts with a DOCTYPE or an HTML error title is a web page,
			            // not service data; each kind gets its own message.
			            if(result.toUpperCase().startsWith("<!DOCTYPE") || result.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			            { 
			            	if(result.toUpperCase().startsWith("<!DOCTYPE"))errorString = getResources().getString(ResourceIds2.htmlPageErrorMessage);
			            	else errorString = getResources().getString(ResourceIds2.serverErrorMessage);
			            	messageHandler.sendEmptyMessage(0); return;
			            }
			            
			            // The marker must be found after index 0; an answer such as
			            // "<VSTLRESPONSE>..." finds it at index 1 and passes.
			            if (result.indexOf("VSTLRESPONSE") <= 0) { 
			            	errorString = getResources().getString(ResourceIds2.invalidResponseMessage);
			            	
				            messageHandler.sendEmptyMessage(0); return; 
				        }
						// The patterns are upper case because the reply was uppercased at 315.
						String decoded = replaceText(result,"&LT;", "<");decoded = replaceText(decoded,"&GT;", ">");decoded = replaceText(decoded,"&AMP;", "&");
						System.out.println(decoded);
						extractXmlTag(decoded,"VSTLRESPONSE");
						// COUNT is read from result, not from decoded. Text that is not a number
						// throws and ends in the catch with the internal error message.
						int cnt = Integer.valueOf(parseTagValueChecked(result,"COUNT")); 
					      // A positive count clears errorString so the handler builds the table;
					      // zero or less sets a message the handler shows instead.
					      if (cnt > 0) { errorString = ""; }
					      else {  errorString = "NO REQUEST Found ..."; }
				         messageHandler.sendEmptyMessage(0);
			       
				        }
				   catch(Exception e) { e.printStackTrace();errorString = getResources().getString(ResourceIds2.internalErrorMessage);
				    // Any failure in the request, reply or parsing sets the internal error message
				    // and still sends the one message, so the dialog is always dismissed.
				    messageHandler.sendEmptyMessage(0); return;}
			 }  
         };
         thread.start();
		
		  
	}

    /**
     * These lifecycle overrides only pass through to BankActivity and add no behavior.
     */
    @Override
    protected void onDestroy() { super.onDestroy(); }
 
    @Override
    public void onPause() { super.onPause(); }
 
    @Override
    protected void onRestart() { super.onRestart(); }
 
    @Override
    protected void onResume() { super.onResume(); }
 
    @Override
    public void onStop() { super.onStop(); }
    
    /**
     * Produces one line of XML: VSTLREQUEST wrapping REQUESTTYPE getRequests, a new random UUID as
     * UNIQUEREQNO on every call, CUSTID from customerId, then authSegment appended as it is. No
     * value is escaped, so their text lands in the XML unchanged.
     */
    private String buildRequestXml() { //render as XML
	      StringBuilder accountRequest = new StringBuilder();
	      accountRequest.append("<").append("VSTLREQUEST").append(">");
	        accountRequest.append("<").append("REQUESTTYPE").append(">").append("getRequests").append("</").append("REQUESTTYPE").append(">");
	        accountRequest.append("<").append("UNIQUEREQNO").append(">").append(UUID.randomUUID().toString()).append("</").append("UNIQUEREQNO").append(">");
	        accountRequest.append("<").append("CUSTID").append(">").append(customerId).append(  "</").append("CUSTID").append(">");
	        accountRequest.append(authSegment);
	      accountRequest.append("</").append("VSTLREQUEST").append(">");
	
          return accountRequest.toString();
	  }

}
