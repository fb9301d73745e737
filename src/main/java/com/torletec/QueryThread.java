/*
 * Runs the loan query for the spinner's selected account off the UI thread. It builds the request
 * XML through the activity, hashes it with SHA-512, appends that hash, and posts the result as the
 * form field strRequest to the loan-query web method. The uppercased response is parsed into the
 * activity's str* fields or into errmsg. Every outcome, including any exception, ends with
 * handler.sendEmptyMessage(0), so the handler and activity share results only through those
 * activity fields, which are set before the message goes out. RepayClickListener.onClick creates
 * and starts one thread with a fresh handler for each query.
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


import java.util.ArrayList;
import java.util.List;

import resources.StringIds;




  class QueryThread extends Thread {
	    /**
	     * Supplies the activity, whose fields carry the request and the results, and the spinner,
	     * whose selected item names the account.
	     */
	    final RepayClickListener listener;
	    /**
	     * Signalled with message 0 once errmsg or the result fields have been set.
	     */
	    final RepayResultHandler handler;

		QueryThread(RepayClickListener repayclicklistener, RepayResultHandler resulthandler) {
	        listener = repayclicklistener;
	        handler = resulthandler;
	    }

		@Override
		@SuppressWarnings("deprecation")
	    public void run () {

	        // Any exception from building, sending or parsing falls through to the catch below, so
	        // the handler is still signalled.
	        try {
				//---------------------------------------------------------
	        	//Get and Set Request XML String inclusive of device Info
	        	//---------------------------------------------------------
	    		listener.activity.requestXML = listener.activity.getStrReqLOANQUERY (listener.spinner.getSelectedItem().toString());
	        	
	        	//---------------------------------------------------------
	    		//Compute securitycode hash of the request
	    		//---------------------------------------------------------
	    		listener.activity.StrHashData = BankActivity.sha512Hash (listener.activity.requestXML);	
	    		
	    		//---------------------------------------------------------
	    		//Append securitycode to requestXML
	    		//---------------------------------------------------------
	    		listener.activity.requestXML = BankActivity.appendChecksum (listener.activity.requestXML, listener.activity.StrHashData);
	
				//---------------------------------------------------------	    		
	    		//Send request and receive response
	    		//---------------------------------------------------------
		        listener.activity.errmsg ="";
		        HttpClient httpClient = BankActivity.createHttpClient();
	            HttpParams httpParameters = httpClient.getParams(); 
	            // With 60000 ms per minute, 120000 ms allows two minutes for the connection to
	            // open and again for each wait on socket data.
	            HttpConnectionParams.setConnectionTimeout (httpParameters, 120000); // 60000 = 1 minute
	            HttpConnectionParams.setSoTimeout (httpParameters, 120000); // 60000 = 1 minute
        	    
			    HttpEntityEnclosingRequestBase httpPost = new HttpPost ("https://apps.bank.example/MobileWS/Accounts.asmx/GetLoanQuery"); 
	            List <BasicNameValuePair> list = new ArrayList <BasicNameValuePair>();
	            // The body is URL-encoded in UTF-8, and its only field holds the XML with the
	            // checksum already appended.
	            list.add (new BasicNameValuePair ("strRequest", listener.activity.requestXML)); //Request XML 
	            httpPost.setEntity (new UrlEncodedFormEntity (list, "UTF-8"));
	
	            //---------------------------------------------------------
	            //Send request using execute method and get response entity
	            //---------------------------------------------------------
	            HttpEntity entity = httpClient.execute(httpPost).getEntity();
	
	            //---------------------------------------------------------
	            //Get response string
	            //---------------------------------------------------------
				if (entity != null) {		                	
					listener.activity.responseXML = EntityUtils.toString(entity);
					// The whole body is uppercased here, so every tag name passed to
					// parseTagValueChecked below is written in capitals, and RESULTDESC text
					// reaches errmsg in capitals.
					listener.activity.responseXML = listener.activity.responseXML.toUpperCase();
					
					// A body that begins as an HTML page is not parsed as a result: one starting
					// <!DOCTYPE maps to the technical-error text, and one starting
					// <HTML><HEAD><TITLE>ERROR maps to the connection-error text.
					if ((listener.activity.responseXML.toUpperCase ().startsWith ("<!DOCTYPE")) || 
								(listener.activity.responseXML.toUpperCase ().startsWith ("<HTML><HEAD><TITLE>ERROR"))) {
						if (listener.activity.responseXML.toUpperCase ().startsWith ("<!DOCTYPE"))
				    		listener.activity.errmsg = listener.activity.getResources().getString (StringIds.technicalErrorMessage);   //Technical
						else
				    		listener.activity.errmsg= listener.activity.getResources().getString (StringIds.connectionErrorMessage);  //Connection error
		            	
						// Returning here leaves the str* result fields as they were before this
						// query.
						handler.sendEmptyMessage (0);							    		         		
		            	return;
		            	
					}									
				}

            	//---------------------------------------------------------
        		//Retrieve response fields
	            //---------------------------------------------------------
				if ((BankActivity.parseTagValueChecked (listener.activity.responseXML,"RESULTCODE")).equals ("0")) {
					listener.activity.errmsg = "";
					// Result code "0" is the only success case, and the product label comes from
					// the spinner selection rather than from the response.
					listener.activity.strProduct  = listener.spinner.getSelectedItem().toString();
			  		listener.activity.strOpeningDate  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"OPENINGDATE");
					listener.activity.strEndDt  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"LOANMATURITYDATE");
					listener.activity.strPrinAmount  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"PRINCAMT");
					listener.activity.strInstalments  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"NOOFINST");
					listener.activity.strRate  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"RATE");
					listener.activity.strBalance  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"BALANCE");
					listener.activity.strOverdue  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"OVERDUE");
					listener.activity.strAccumInt  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"ACCUMINT");
					listener.activity.strDuePenal  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"DUEPENAL");
					listener.activity.strCurrency  =  BankActivity.parseTagValueChecked (listener.activity.responseXML,"CURRENCY");
			    	// Sent only after all eleven result fields are assigned, so the handler never
			    	// sees a partly filled set.
			    	handler.sendEmptyMessage (0);
			    	return;
		            
				}
				else {
					// Any other result code shows the server's RESULTDESC text as the error, and
					// the str* fields keep their previous values.
					listener.activity.errmsg = BankActivity.parseTagValueChecked (listener.activity.responseXML,"RESULTDESC");
		    		handler.sendEmptyMessage (0);
	            	return;				
				}				
	    }
	    catch (Exception ex) {
	        // The stack trace is only printed, and the user sees the generic request-failed text
	        // instead of the exception message.
	        ex.printStackTrace();
	        listener.activity.errmsg = listener.activity.getResources().getString (StringIds.requestFailedMessage); 
			handler.sendEmptyMessage (0);
			return;								
	      }

	        
	 }
}
