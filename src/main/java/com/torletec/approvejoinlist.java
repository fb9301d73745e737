/*
 * An Android screen, hosted inside a parent activity group, that loads the customer's pending
 * join/exit group requests, shows each one as a block of table rows, and lets the user approve or
 * reject one. Each network call runs on a worker thread. The thread builds an XML request, appends
 * a checksum, POSTs it as a form field, and leaves its outcome in the shared fields responseXml
 * and errorMessage. A Handler created on the UI thread then reads those fields to update views or
 * show a dialog. onCreate must run first, because it creates the progress dialog the click
 * handlers reuse.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.ColorIds;
import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;
import resources.StringIds;




/**
 * Uses getParent() for its inflater, dialogs and back navigation, so it expects to run embedded in
 * a parent activity rather than standalone.
 */
public class approvejoinlist extends BankActivity{
	     /**
	      * Created in onCreate only after the network check passes. The approve and reject buttons
	      * that call show() on it are built only after that point, so they never see it unset.
	      */
	     ProgressDialog progressDialog;
	 /**
	  * Overwritten by every request, both the list load and each authorisation. It holds the
	  * request XML with its checksum appended.
	  */
	 private String requestXml="";
	    private String checksum="";	    
	    /**
	     * Uppercased body of the most recent response; the list handler parses it after the worker
	     * thread finishes.
	     */
	    String responseXml=null;
	    /**
	     * Hand-off channel from the worker threads to their Handlers. For the list load an empty
	     * string means success; for authorisation it carries the message to show, success
	     * included.
	     */
	    String errorMessage=null;
		/**
		 * Set in onCreate before the worker thread starts, and read by buildRequestXml as the
		 * REQTYPE value.
		 */
		String requestType=null;

		/**
		 * Each call embeds a fresh random UUID, so two list requests never share a UNIQUEREQNO.
		 * Field values are concatenated into the XML as they are, without escaping.
		 */
		private String buildRequestXml() {
			return "<VSTLREQUEST><REQUESTTYPE>JOINEXITREQUESTLIST</REQUESTTYPE><REQTYPE>" + requestType + "</REQTYPE><CUSTID>"
					+ BankActivity.customerId + "</CUSTID><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + BankActivity.requestFooter
					+ "</VSTLREQUEST>";
		}



		//*********************************************

			private void authoriseJoinExit(String recNo,String allow) throws IOException {		
				// Runs on a worker thread. Every normal return leaves the text to display in
				// errorMessage. Exceptions propagate to the caller, whose catch block replaces the
				// message with the generic failure text. Clearing the message first keeps an
				// earlier result from leaking into this one.
				errorMessage="";
		      // RECNO is the button's tag, the AUTO value of the chosen entry. ALLOW is "0" from
		      // onApproveClick and "9" from onRejectClick.
		      requestXml="<VSTLREQUEST><REQUESTTYPE>AUTHORISEJOINEXITGROUPREQUEST</REQUESTTYPE>"
		    		  + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
		    		  + "<CUSTID>" + BankActivity.customerId + "</CUSTID>"
		    		  + "<RECNO>" + recNo + "</RECNO>"
		    		  + "<ALLOW>" + allow + "</ALLOW>"
		    		  + BankActivity.requestFooter
		    		  +"</VSTLREQUEST>";

		    // The hash covers the XML before the checksum is appended, so the text sent is longer
		    // than the text that was hashed.
		    checksum = sha512Hash(requestXml);      
			       
		     //append checksum to request xml
		     requestXml=appendChecksum(requestXml,checksum);
				        

		    lastResponse="";	    
		    HttpClient client = BankActivity.createHttpClient();
		    HttpParams params = client.getParams ();
		    // Both the connect timeout and the socket read timeout are 120000 ms, i.e. two minutes
		    // each. The progress dialog can therefore stay up that long per phase before an
		    // exception ends the wait.
		    HttpConnectionParams.setConnectionTimeout (params, 120000);
		    HttpConnectionParams.setSoTimeout (params, 120000);
		        
		    HttpEntityEnclosingRequestBase request;
		    request = new HttpPost("https://apps.bank.example/MobileWS/USSDService.asmx/AuthoriseJoinExitGroupRequest");
		    List <BasicNameValuePair> nvps = new ArrayList <BasicNameValuePair>();
		    // The whole XML document travels as the single form field strRequest, URL-encoded as
		    // UTF-8.
		    nvps.add(new BasicNameValuePair("strRequest", requestXml));
		    request.setEntity(new UrlEncodedFormEntity (nvps, "UTF-8"));
		    HttpEntity response = client.execute (request).getEntity();
		    if (response != null) {                                   	
		    	// The body is uppercased once here, so every later tag lookup uses uppercase
		    	// names. Text taken from the response, such as RESULTDESC, is shown in capitals.
		    	responseXml=EntityUtils.toString(response).toUpperCase();

		       //make sure this is not an html error page
		       if (responseXml.toUpperCase().startsWith("<!DOCTYPE")||responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
			        // Chooses between the two error strings according to which HTML prefix
			        // matched.
			        errorMessage = getResources().getString(responseXml.toUpperCase().startsWith("<!DOCTYPE") ? StringIds.errorDoctypeResponse : StringIds.errorHtmlResponse);
			        return;
		   }
		    }
		      
		     //check to see that we have a VSTLRESPONSE tag
		     int videStart=responseXml.indexOf("VSTLRESPONSE");
		     // indexOf returns -1 when the tag is absent. The <=0 test also treats a match at
		     // position 0 as a failure.
		     if (videStart<=0){
		       errorMessage = getResources().getString(StringIds.errorInvalidResponse);
		       return ;	    
		     }
		   
		     String rc= BankActivity.parseTagValueChecked(responseXml, "RESULTCODE");

		     // Result code "0" is the only success. Any other code shows the server's RESULTDESC
		     // instead.
		     if (rc.equals("0")){
		    	 errorMessage = getResources().getString(StringIds.authoriseSuccess);
		    	 return;
		     }
		     errorMessage=parseTagValueChecked(responseXml,"RESULTDESC");
		    
		}
		//******************************************************
		
	    
	    public void onApproveClick(View v) {
		        		        	
	    		// The view is the approve Button; the cast to TextView works because Button
	    		// extends TextView. Its tag was set to the entry's AUTO value when the table was
	    		// built.
	    		TextView curTextView=(TextView)v;
				String recNo=curTextView.getTag().toString();
				
				// The dialog is non-cancelable, so the user cannot start a second request until
				// the handler dismisses it.
				progressDialog.show();
		        // A Handler built with no arguments binds to the current thread's Looper. Because
		        // this click runs on the UI thread, handleMessage can touch views, while the
		        // worker thread only posts an empty message.
		        final Handler mHandler = (new Handler() {
		        	   public void handleMessage(Message msg) {
		        		   progressDialog.dismiss();
		        		     
		        		   // The dialog is built on the parent activity, because this activity is
		        		   // embedded in a group.
		        		   AlertDialog.Builder builderx = new AlertDialog.Builder(approvejoinlist.this.getParent());
		        		   builderx.setTitle(StringIds.dialogTitle);
		        		      
		        		   builderx.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener(){
					        	  	public void onClick(DialogInterface dialog, int which) { 
					        	  		dialog.dismiss();
					        	  		 // Finishing, then starting a fresh instance through
					        	  		 // MainActivity.inGroup with the same intent, re-runs
					        	  		 // onCreate. That fetches and redraws the list.
					        	  		 finish();
					        	    		 startActivity(MainActivity.inGroup(approvejoinlist.this, ListViewGroup6.class, getIntent()));
				        	  	}//----------------------
					        });	  
					        
		        		   // Holds either the success text, the server's RESULTDESC, or a local
		        		   // error string set by authoriseJoinExit or the catch below.
		        		   builderx.setMessage(errorMessage);
		        		   builderx.show();
		        	     return;
		        	   }
		        });	
		        
		            
		        
		        Thread thready = new Thread() {
		          public void run() {
		            try {
		            	// "0" is the ALLOW value this handler sends; onRejectClick sends "9".
		            	authoriseJoinExit(recNo,"0");
		            } catch (Exception e) {
		            	// Any exception, such as a network failure, timeout or parse error, is
		            	// reduced to one generic failure message.
		            	errorMessage = getResources().getString(StringIds.errorRequestFailed);
		            } finally {
		               // Sending from finally guarantees the progress dialog is dismissed on
		               // success and failure alike.
		               mHandler.sendEmptyMessage(0);
		            }
		          }
		        };

		        thready.start();

		       return;
		    } 
	    
	//******************************************************
	    
	    
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	 	        super.onCreate(savedInstanceState);
	 	     
	 	       // The inflater comes from the parent's context, matching the dialogs, which are
	 	       // also attached to the parent.
	 	       LayoutInflater mInflater = LayoutInflater.from(getParent());
	 	       View view=mInflater.inflate(LayoutIds.approveJoinList,  null);
	 	       setContentView(view);        	        
	 	        
	 	       // Reset so that the list handler's length check starts from an empty message.
	 	       this.errorMessage="";

	 			// Must be assigned before the worker thread below calls buildRequestXml.
	 			this.requestType="2";
	 	        
	 			  ImageView imagex = (ImageView) findViewById(ViewIds.imageLogout);
 	  	         imagex.setOnClickListener(new View.OnClickListener() {
 	 	             public void onClick(View v) {
 	 	            	 
 	 	            	 
 	 	            	// Logout shows a toast, then a background thread waits before killing the
 	 	            	// process.
 	 	            	Toast toasty=Toast.makeText(approvejoinlist.this, " Logging Out ... ", Toast.LENGTH_SHORT); 
 	  	            	toasty.show();
 	 	            	java.lang.Thread t1 = new java.lang.Thread() {
 	 	            	       @Override
 	 	            	       public void run() {
 	 	            	           // Four sleeps of 50 ms give 200 ms in total, enough time for
 	 	            	           // the toast to appear.
 	 	            	           int waited = 0;
 	 	            	           try {
 	 	            	              while (waited < 200) {
 	 	            	                 sleep(50);
 	 	            	                 waited += 50;
 	 	            	               }
 	 	            	           } catch (InterruptedException e) {
 	 	            	           } finally {
 	 	            	        	  // In finally, so an interrupt during the wait still ends the
 	 	            	        	  // process.
 	 	            	        	  android.os.Process.killProcess(android.os.Process.myPid());
 	 	            	           }
 	 	            	       }
 	 	            	  };
 	 	            	  t1.start();
 	  	 	              
 	 	               return;
 	 	             } 
 	 	         });  
 	  	         
 	  	         

 	               ImageView imagexBack = (ImageView) findViewById(ViewIds.imageBack);
 	               imagexBack.setOnClickListener(new View.OnClickListener() {
 	 	             public void onClick(View v) {
 	 	            	// The cast assumes the host is a ListViewGroup6; any other parent would
 	 	            	// throw ClassCastException.
 	 	            	ListViewGroup6 parent = (ListViewGroup6)getParent();
 	            		parent.onBackPressed();
 	 	             } 
 	 	         });
 	           
 	  	         
 	              
 	  	         
				 final TextView statusText = (TextView) findViewById(ViewIds.statusText);
				 

	 			// Without a network the status text shows the message and onCreate returns early.
	 			// No dialog is created, no request is sent, and the table stays empty.
	 			if (!BankActivity.isNetworkAvailable(getParent())) {
					errorMessage= getResources().getString(StringIds.noNetwork);

					statusText.setText(errorMessage);
					  return;

				} 
	 	        
	 		    progressDialog = new ProgressDialog(this.getParent());
	 	        progressDialog.setMessage(getResources().getString(StringIds.progressMessage)); 
	 	         progressDialog.setTitle(StringIds.dialogTitle);
	 	         progressDialog.setIndeterminate(true);
	 	         progressDialog.setIcon(DrawableIds.dialogIcon);
	 	         progressDialog.setCancelable(false);
	 	       
	 	       
	 	        AlertDialog.Builder builderx = new AlertDialog.Builder(this.getParent());
		        builderx.setTitle(StringIds.dialogTitle);
		        
		        builderx.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener(){
		        	  	public void onClick(DialogInterface dialog, int which) { 
		        	  		dialog.dismiss();
		        	        }
		        });	  
		        
		        
	 	        
	 	       // Shown before the thread starts. Every exit path of the worker sends a message, so
	 	       // the handler always dismisses it.
	 	       progressDialog.show();
	 	        // Created on the UI thread inside onCreate, so it rebuilds the table on that
	 	        // thread once the worker signals.
	 	        final Handler handler = new Handler() {
	 	        	   public void handleMessage(Message msg) {
	 	        		  progressDialog.dismiss();
	 	        		  
	 	        		  TableLayout tl = (TableLayout) findViewById(ViewIds.tableLayout);
	 	        		 //clear content
	 	        		tl.removeAllViews();
	 	        		 // A non-empty message means a failure or a nonzero result code. The table
	 	        		 // is left empty and only the status text shows.
	 	        		 if (errorMessage.length()>0){
	 	        			 statusText.setText(errorMessage);
	 	        			 return;
	 	        		 }
	 	        	        // One LayoutParams instance is shared by every value cell and both
	 	        	        // buttons. Weight 1 lets them take the row's spare width.
	 	        	        TableRow.LayoutParams paramsTextval= new TableRow.LayoutParams();
	 	        	         paramsTextval.weight=1;
	 	        	         paramsTextval.width=LayoutParams.WRAP_CONTENT;
	 	        	         
	 	        	         // COUNT drives the loop, and entries are numbered from 1, so u=1
	 	        	         // reads AUTO1, GROUPCODE1, ACNO1 and NAME1. A COUNT of 0 builds no
	 	        	         // rows. A non-numeric COUNT makes Integer.parseInt throw
	 	        	         // NumberFormatException here on the UI thread.
	 	        	         int count=Integer.parseInt(BankActivity.parseTagValueChecked(responseXml, "COUNT".toUpperCase()));
 	        	        	 for (int u=1;u<=count;u++) { //loop thru

 	        		 
 	 	        		        TableRow rowWat = new TableRow(approvejoinlist.this);
		        	            // Each entry gets five rows, and each row gets an id scaled by u.
		        	            // For u=2 the rows are 200, 2000, 20000, 200000 and 240000, with
		        	            // cells at row id +1 and +2, so the approve button is 240001.
		        	            rowWat.setId(u*100);
		        	            rowWat.setPadding(3, 3, 3, 3);
		        	              
		        	            
		        	            // The first, third and fifth rows of each entry share one
		        	            // background and the second and fourth use another, giving a
		        	            // striped block.
		        	            rowWat.setBackgroundColor(Color.parseColor("#ccecff"));

	 	        		  
	 	        		    TextView tvSn = new TextView(approvejoinlist.this);
	 	        		    tvSn.setId(u*100+1);
	 	                     tvSn.setText(StringIds.requestNoLabel);
	 	                    tvSn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
	 	                     tvSn.setTextColor(Color.parseColor("#065480"));
	 	                     tvSn.setPadding(0, 0, 5, 0);
	 	                   
	 	                     rowWat.addView(tvSn);
	 	                     
	 	                     //value
	 	                    tvSn = new TextView(approvejoinlist.this);
	 	                    tvSn.setId( u*100+2);
	 	                  // This AUTO value is the same one later stored as the buttons' tag and
	 	                  // sent as RECNO.
	 	                  tvSn.setText(BankActivity.parseTagValueChecked(responseXml,"AUTO"+u));
	 	                     tvSn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
	 	                     tvSn.setTextColor(Color.parseColor("#242424"));
	 	                     
	 	                     tvSn.setLayoutParams(paramsTextval);
	 	                     rowWat.addView(tvSn);
	 	                    
	 	                    TableLayout.LayoutParams paramsX= new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	 	                    tl.addView(rowWat,paramsX);
	 	                    
	 	                   TableRow rowWat2 = new TableRow(approvejoinlist.this);
	 	        		        rowWat2.setId(u*1000);
	 	        	            rowWat2.setPadding(3, 3, 3, 3);
	 	        	            
	 	        	           rowWat2.setBackgroundColor(Color.parseColor("#e6f4ff"));
		        	           
	 	        	      
	 	        		  
	 	        		    TextView tvSn2 = new TextView(approvejoinlist.this);
		        		    tvSn2.setId(u*1000+1);
		                     tvSn2.setText(StringIds.groupCodeLabel);
		                    tvSn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
		                     tvSn2.setTextColor(Color.parseColor("#065480"));
		                     tvSn2.setPadding(0, 0, 5, 0);
		                  
		                     rowWat2.addView(tvSn2);
		                     
		                     //value
		                    tvSn2 = new TextView(approvejoinlist.this);
		                   tvSn2.setId(u*1000+2);
		                   tvSn2.setText(BankActivity.parseTagValueChecked(responseXml,"GROUPCODE"+u));
		                   tvSn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
		                   tvSn2.setTextColor(Color.parseColor("#242424"));
		                    
		                   tvSn2.setLayoutParams(paramsTextval);
		                   rowWat2.addView(tvSn2);
		       	                    
		       	          TableLayout.LayoutParams params2= new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	 	                    tl.addView(rowWat2,params2);
		           
	 	                  TableRow rowWat3 = new TableRow(approvejoinlist.this);
	 	        		        rowWat3.setId(u*10000);
	 	        	            rowWat3.setPadding(3, 3, 3, 3);
	 	        	            
	 	        	           rowWat3.setBackgroundColor(Color.parseColor("#ccecff"));
		        	           
	 	        	      
	 	        		  
	 	        		   TextView tvSn3 = new TextView(approvejoinlist.this);
		        		    tvSn3.setId(u*10000+1);
		                     tvSn3.setText(StringIds.accountNoLabel);
		                    tvSn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
		                    tvSn3.setTextColor(Color.parseColor("#065480"));
		                     tvSn3.setPadding(0, 0, 5, 0);
		                
		                     rowWat3.addView(tvSn3);
		                     
		                     //value
		                   tvSn3 = new TextView(approvejoinlist.this);
		                   tvSn3.setId(u*10000+2);
		                   tvSn3.setText(BankActivity.parseTagValueChecked(responseXml,"ACNO"+u));
		                 tvSn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
		                   tvSn3.setTextColor(Color.parseColor("#242424"));
		                 
		                  tvSn3.setLayoutParams(paramsTextval);
		                  rowWat3.addView(tvSn3);
		       	                   
		       	     TableLayout.LayoutParams params3= new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	 	                    tl.addView(rowWat3,params3);
		           
	 	                   //4
	 	                  TableRow rowWat4 = new TableRow(approvejoinlist.this);
	 	        		      rowWat4.setId(u*100000);
	 	        	           rowWat4.setPadding(3, 3, 3, 3);
	 	        	            
	 	        	          rowWat4.setBackgroundColor(Color.parseColor("#e6f4ff"));		        	           
	 	        	      
	 	        		  
	 	        		   TextView tvSn4 = new TextView(approvejoinlist.this);
	 	        		   tvSn4.setId(u*100000+1);
		                     tvSn4.setText(StringIds.nameLabel);
		                    tvSn4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
		                     tvSn4.setTextColor(Color.parseColor("#065480"));
		                     tvSn4.setPadding(0, 0, 5, 0);
		                  
		                     rowWat4.addView(tvSn4);
		                     
		                     //value
		                   tvSn4 = new TextView(approvejoinlist.this);
		                   tvSn4.setId(u*100000+2);
		                   tvSn4.setText(BankActivity.parseTagValueChecked(responseXml,"NAME"+u));
		                   tvSn4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
		                   tvSn4.setTextColor(Color.parseColor("#242424"));
		                    
		                   tvSn4.setLayoutParams(paramsTextval);
		                   rowWat4.addView(tvSn4);
		       	                    
		       	          TableLayout.LayoutParams params4= new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	 	                  tl.addView(rowWat4,params4);
	 	                  
	 	                 //5
		                  TableRow rowWat5 = new TableRow(approvejoinlist.this);
		        		       rowWat5.setId(u*120000);
		        	             rowWat5.setPadding(3, 3, 3, 3);
		        	            
		        	            rowWat5.setBackgroundColor(Color.parseColor("#ccecff"));		        	           
		        	      
		        		  
		        		   //Button
		        		   Button  tvSn5 = new Button(approvejoinlist.this);
		        		   tvSn5.setId(u*120000+1);
			                     tvSn5.setText(StringIds.approveButton);
			                    tvSn5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
			                     tvSn5.setTextColor(Color.WHITE);
			                     tvSn5.setPadding(0, 0, 5, 0);
			                     tvSn5.setBackgroundColor(getResources().getColor(ColorIds.buttonBackground));
			                     tvSn5.setLayoutParams(paramsTextval);
			                     //tag
			                    tvSn5.setTag(BankActivity.parseTagValueChecked(responseXml,"AUTO"+u));
			                     tvSn5.setOnClickListener(new OnClickListener() {
			                              public void onClick(View view) {
			                            	  onApproveClick(view);
			                              }
			                          });
			                              
			                     rowWat5.addView(tvSn5);
			                     
			                     
			                   Button  tvSn5b = new Button(approvejoinlist.this);
			                   tvSn5b.setId(u*120000+2);
			                   tvSn5b.setText(StringIds.rejectButton);
			                   tvSn5b.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);  
			                   tvSn5b.setTextColor(Color.WHITE);
			                   tvSn5b.setPadding(0, 0, 5, 0);
			                   // Same tag as the approve button, so approve and reject act on the
			                   // same record.
			                   tvSn5b.setTag(BankActivity.parseTagValueChecked(responseXml,"AUTO"+u));
				               tvSn5b.setBackgroundColor(getResources().getColor(ColorIds.buttonBackground));
				               tvSn5b.setOnClickListener(new OnClickListener() {
		                            public void onClick(View view) {
		                          	  onRejectClick(view);
		                            }
		                        });
			                     tvSn5b.setLayoutParams(paramsTextval);
			                     rowWat5.addView(tvSn5b);
			       	                    
			       	          TableLayout.LayoutParams params5= new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 	                  tl.addView(rowWat5,params5);
		 	                  
 	        		           
		       	  }
	 	        	 // Reached only after a successful load, so any earlier status text is
	 	        	 // cleared.
	 	        	 statusText.setText(""); 
	 	      
	 	        	   }
	 	        };
	 	        
	 	       
	            
		        Thread thready = new Thread() {
	 	          public void run() {
	 	            try {
	 	            	
	 	            	// Same order as authoriseJoinExit: build the XML, hash it, then append the
	 	            	// checksum.
	 	            	requestXml=buildRequestXml();
	 	            //generate checksum of the request before sending it over to the server
	 			     checksum = sha512Hash(requestXml);      
	 			       
	 			     //append checksum to request xml
	 			     requestXml=appendChecksum(requestXml,checksum);
	 			        
	 	        	
	 	        	 HttpClient client = BankActivity.createHttpClient();
	 			        HttpParams params = client.getParams ();
	 			        HttpConnectionParams.setConnectionTimeout (params, 120000);
	 			        HttpConnectionParams.setSoTimeout (params, 120000);
	 			        
	 	                HttpEntityEnclosingRequestBase request;
	 	            request = new HttpPost("https://apps.bank.example/MobileWS/USSDService.asmx/GetJoinExitRequestList");
	 	            List <BasicNameValuePair> nvps = new ArrayList <BasicNameValuePair>();
	 	            nvps.add(new BasicNameValuePair("strRequest", requestXml));
	 	            request.setEntity(new UrlEncodedFormEntity (nvps, "UTF-8"));
	 	            HttpEntity response = client.execute (request).getEntity();
	 	            if (response != null) {                                   	
	 	            	// Uppercased like the authorisation response, so tag names and entity
	 	            	// names below are matched in uppercase.
	 	            	responseXml=EntityUtils.toString(response).toUpperCase();
	 	            	System.out.println("ACC SM RESP LENGTH " + responseXml.length());

	 					       //make sure this is not an html error page
	 					       if (responseXml.toUpperCase().startsWith("<!DOCTYPE")||responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
	 					    	    if (responseXml.toUpperCase().startsWith("<!DOCTYPE")){
	 									errorMessage = getResources().getString(StringIds.errorDoctypeResponse);
	 								    } else {
	 									errorMessage = getResources().getString(StringIds.errorHtmlResponse);

	 								    }			
	 							// This worker has no finally block, so each early exit must signal
	 							// the handler itself, or the progress dialog would stay up.
	 							handler.sendEmptyMessage(0);						        	   
	 					       return;	
	 					   }
	 	            }
	 					       
	 					     int videStart=responseXml.indexOf("VSTLRESPONSE");
	 					     // -1 means the tag is missing, and position 0 is also rejected.
	 					     if (videStart<=0){		    	 
	 					       errorMessage = getResources().getString(StringIds.errorInvalidResponse);	    	 
	 					       handler.sendEmptyMessage(0);
	 							
	 					       return;			       
	 					     }
	 					     
	 					   // Entity names are uppercase because the body was uppercased. &AMP; is
	 					   // replaced last, so "&AMP;LT;" becomes "&LT;" and not "<": the first
	 					   // two passes do not match it, and the last pass only rewrites the
	 					   // ampersand.
	 					   String unescapedXml = replaceText(replaceText(replaceText(responseXml, "&LT;", "<"),"&GT;", ">"),"&AMP;", "&");
	 					   // The extracted inner content is rewrapped in its element tags, so the
	 					   // hash covers the whole VSTLRESPONSE element.
	 					   String vstlResponse=  "<VSTLRESPONSE>"+extractXmlTag(unescapedXml, "VSTLRESPONSE")+"</VSTLRESPONSE>";
	 					    
	 					   // the response checksum is computed and compared with the one returned by the server
	 					   String responseChecksum=sha512Hash(vstlResponse);
	 					   int videStart2=responseXml.indexOf("VSTLCHECKSUM");
	 					     
	 						    // The comparison runs only when the body contains VSTLCHECKSUM;
	 						    // otherwise the response goes straight to result-code parsing.
	 						    if (videStart2>0){
	 						    	String serverChecksum=extractXmlTag(unescapedXml, "VSTLCHECKSUM");
	 						    	// A null from either side counts as a mismatch. Otherwise both
	 						    	// values are trimmed and compared ignoring case.
	 						    	if (serverChecksum==null || responseChecksum==null
	 						    			|| !serverChecksum.trim().equalsIgnoreCase(responseChecksum.trim())){
	 						    		errorMessage = getResources().getString(StringIds.errorInvalidResponse);
	 						    		handler.sendEmptyMessage(0);
	 						    		return;
	 						    	}
	 						    }
	 					    		 
	 						    
	 						 //parse the returned values 	 						
	 							 String rc=parseTagValueChecked(responseXml,"RESULTCODE");
	 							 
	 							 // An empty errorMessage is what tells the handler to build the
	 							 // table from responseXml.
	 							 if (rc.equals("0")){	 								
	 								errorMessage="";
	 								
	 								handler.sendEmptyMessage(0);
	 								return;
	 							 }
	 							// Any nonzero code shows this fixed text in the status line, not
	 							// the server's RESULTDESC.
	 							errorMessage="NO PENDING REQUEST FOUND";
	 							
	 	        	 handler.sendEmptyMessage(0);
				
	 					   return;
	 	 	            
	 	            	
	 	            } catch (Exception e) {
		     			  // The stack trace is printed, then the generic failure text is shown
		     			  // through the same handler path as other errors.
		     			  e.printStackTrace();
		            	 errorMessage = getResources().getString(StringIds.errorRequestFailed);
			 	          	 handler.sendEmptyMessage(0);
			 	          	 return;
	 	            }
	 	          }
	 	        };

	 	        thready.start();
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
	    
	    
	    public void onPause(){
	    	super.onPause();
	    }
	    
	    @Override
	    public void onStop(){
	    	super.onStop();	    	
	    }
	    
	    /**
	     * Mirrors onApproveClick step for step; the only difference is the ALLOW value passed to
	     * authoriseJoinExit.
	     */
	    public void onRejectClick(View v) {
	    	 TextView curTextView=(TextView)v;
				String recNo=curTextView.getTag().toString();
				
				progressDialog.show();
		        final Handler mHandler = (new Handler() {
		        	   public void handleMessage(Message msg) {
		        		   progressDialog.dismiss();
		        		     
		        		   AlertDialog.Builder builderx = new AlertDialog.Builder(approvejoinlist.this.getParent());
		        		   builderx.setTitle(StringIds.dialogTitle);
		        		      
		        		   builderx.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener(){
					        	  	public void onClick(DialogInterface dialog, int which) { 
					        	  		dialog.dismiss();
					        	  		 finish();
					        	    		 // As after approval, finishing and restarting the
					        	    		 // activity re-runs onCreate, which reloads the list.
					        	    		 startActivity(MainActivity.inGroup(approvejoinlist.this, ListViewGroup6.class, getIntent()));
				        	  	}//----------------------
					        });	  
					        
		        		   builderx.setMessage(errorMessage);
		        		   builderx.show();
		        	     return;
		        	   }
		        });	
		        
		            
		        
		        Thread thready = new Thread() {
		          public void run() {
		            try {
		            	// "9" is the ALLOW value this handler sends; onApproveClick sends "0".
		            	authoriseJoinExit(recNo,"9");
		            } catch (Exception e) {
		            	errorMessage = getResources().getString(StringIds.errorRequestFailed);
		            } finally {
		               // Always signals, so the dialog closes and the result message appears even
		               // after an exception.
		               mHandler.sendEmptyMessage(0);
		            }
		          }
		        };

		        thready.start();

		       return;
		    } 
}
