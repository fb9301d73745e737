/*
 * Runs one cardless-withdrawal request on its own thread and reports the outcome through the given
 * Handler. It resets errorMessage and requestSucceeded on listener.outer, builds the request with
 * buildPinRequest, appends a checksum and posts it as the form field strRequest. The upper-cased
 * reply is sorted into an HTML error page, a RESULTCODE other than "0", or success, which stores
 * scrollId, smsSent and emailSent. Every outcome, including each catch branch, writes the shared
 * fields before sending one empty message.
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


import android.os.Handler;

import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;




class CardlessSubmitThread extends Thread
{
	final CardlessSubmitListener listener;
	final Handler resultHandler;
	
	CardlessSubmitThread(CardlessSubmitListener listener, Handler resultHandler)
	{
		super();
		
		this.listener = listener;
		this.resultHandler = resultHandler;
	}
	
	public void run()
	{
	    try
		{
	    	//Reset result state
	    	listener.outer.errorMessage="";
	    	// Cleared before any network work, so every failure path, including each exception,
	    	// leaves it false; only the success path sets it true.
	    	listener.outer.requestSucceeded = false;
	    	
	    	//Build  request
	    	listener.outer.requestXml=listener.outer.buildPinRequest();

	    	// The hash is taken over the bare request and only then appended, so swapping these
	    	// two lines would hash different text.
	    	listener.outer.requestHash=BankActivity.sha512Hash(listener.outer.requestXml);
	    	listener.outer.requestXml=BankActivity.appendChecksum(listener.outer.requestXml,listener.outer.requestHash);	    			    	

	    	//Create service and parameters objects
	    	HttpClient httpclient = BankActivity.createHttpClient();															
	    	HttpParams params = httpclient.getParams(); 
	    	
	    	// Both the connect limit and the socket read limit are 120000 ms, that is 120 seconds;
	    	// a read that runs past the socket limit throws an exception other than
	    	// ConnectTimeoutException and ends in the generic branch.
	    	HttpConnectionParams.setConnectionTimeout(params, 120000);
	    	HttpConnectionParams.setSoTimeout(params, 120000);

	    	HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/CardLessWithdrawal");

	    	//Add all call parameters
	    	List pairs = new ArrayList(); 	    	
	    	pairs.add(new BasicNameValuePair("strRequest", listener.outer.requestXml));	    			    		
	    	
	    	//Set request body
	    	httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));				
	    	
	    	//RESPONSE from URL
	    	HttpEntity entity = httpclient.execute(httppost).getEntity();
	    	
	    	if (entity != null)
	    	{
	    		// Upper-casing is why later lookups use capitalised tag names such as RESULTCODE,
	    		// and why a RESULTDESC shown to the user is in capitals.
	    		listener.outer.responseXml = EntityUtils.toString(entity).toUpperCase();
	    		
	    		// A reply starting with an HTML doctype or an error-titled HTML head is a server
	    		// page, not a service response; for example <html><head><title>Error becomes
	    		// <HTML><HEAD><TITLE>ERROR and takes the second message.
	    		if (listener.outer.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.outer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
	        	{
					if (listener.outer.responseXml.toUpperCase().startsWith("<!DOCTYPE"))	
	            	{
	                	listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errServerPage);	            		
	            	}
					else
	            	{
	                	listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errServerError);
	            	}														
		                    			    				          			                                           
	                resultHandler.sendEmptyMessage(0); 	        		        		
	            	return;
	        	}	    				    		    		
	    	}
	    		    	    	    	
	    	//Request failed
	    	if(!BankActivity.parseTagValueChecked(listener.outer.responseXml, "RESULTCODE").equals("0"))
	    	{
	    		listener.outer.requestSucceeded = false;
	    		
	    		// The code is compared as text, so only exactly "0" counts as success; any other
	    		// value, such as "1", puts the server's RESULTDESC into errorMessage.
	    		listener.outer.errorMessage = BankActivity.parseTagValueChecked(listener.outer.responseXml, "RESULTDESC");
	    		
	    		resultHandler.sendEmptyMessage(0); 	        		        		
	        	return;
	    	}
	    	
    		//Request OK	    	
			listener.outer.errorMessage="";			
			
	    	listener.outer.scrollId=BankActivity.parseTagValueChecked(listener.outer.responseXml, "SCROLLID");
	    	listener.outer.smsSent=BankActivity.parseTagValueChecked(listener.outer.responseXml, "SMSSENT");
	    	listener.outer.emailSent=BankActivity.parseTagValueChecked(listener.outer.responseXml, "EMAILSENT");
	    		                    
    		listener.outer.requestSucceeded = true;                
                
            resultHandler.sendEmptyMessage(0); 	        		        
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			
			listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errProtocol);
			
			resultHandler.sendEmptyMessage(0);
		} 
		catch(ConnectTimeoutException e)
		{
			e.printStackTrace();

			// ConnectTimeoutException must be caught before the general Exception branch; it
			// covers a connect that does not complete within the 120-second limit.
			listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errConnection);
			
			resultHandler.sendEmptyMessage(0);				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();

			listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errUnknown);
			
			resultHandler.sendEmptyMessage(0);
		}	    	
	}
}
