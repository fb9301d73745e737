/*
 * Background thread for the MMID request. It builds the XML request, appends the hash from
 * sha512Hash, posts it form-encoded as strRequest and checks the uppercased reply. Every path,
 * including an HTML page, a checksum mismatch, success, a server error description or an
 * exception, sets the activity's resultMessage. Each path then sends one empty message to the
 * handler, which does the UI work.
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


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




final class RetrieveRequestThread extends Thread
{
	final RetrieveClickListener listener;
	final Handler handler;
	
	RetrieveRequestThread(RetrieveClickListener listener, Handler handler)
	{
		this.listener = listener;
		this.handler = handler;
	}
	
	public void run() 
	{
		try 
		{			
			this.listener.activity.request = this.listener.activity.buildRetrieveRequest(listener.activity.accountSpinner.getSelectedItem().toString(),"");
			
			this.listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.request);
			this.listener.activity.request = BankActivity.appendChecksum(this.listener.activity.request,this.listener.activity.requestChecksum);
			
			this.listener.activity.resultMessage = "";			
						
			final HttpClient httpClient = BankActivity.createHttpClient();
			
			final HttpParams httpParameters = httpClient.getParams();			
			// 120000 ms is two minutes, applied separately to connecting and to waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
	        HttpConnectionParams.setSoTimeout(httpParameters, 120000);
	        
	        final HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/RetrieveMMID"); 
	        List nameValuePairs = new ArrayList(); 
	        nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.activity.request)); 
	        
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
	        final HttpEntity entity = httpClient.execute(httpPost).getEntity();
	        
	        if( entity != null)
	        {
	        	// Uppercasing the reply means all later tag names and entity names are matched in
	        	// uppercase, for example "&LT;".
	        	this.listener.activity.response = EntityUtils.toString(entity).toUpperCase();
	        	
	        	// A DOCTYPE page and an error-title page each map to their own message and stop
	        	// before any checksum work.
	        	if ((this.listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) || 
	            (this.listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
	        	{
	            	if (this.listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
	            	{
	            		this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.htmlResponseError);
	            	}
	            	else
	            	{
	            		this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.errorPageResponseError);
	            	}
	            					
	            	handler.sendEmptyMessage(0);						
	                return;
	            }
	        }
	        
	        // Verify the checksum the server sent with the response
	        String strTemp = this.listener.activity.response;
	    	
	    	// The XML arrives entity-escaped inside the body, so it is unescaped before the
	    	// VSTLRESPONSE element is cut out.
	    	strTemp = BankActivity.replaceText(strTemp, "&LT;", "<");
	    	strTemp = BankActivity.replaceText(strTemp, "&GT;", ">");
	    	strTemp = BankActivity.replaceText(strTemp, "&AMP;", "&");
	    	
	    	// The local hash covers the extracted element wrapped in its tags again: content X is
	    	// hashed as "<VSTLRESPONSE>X</VSTLRESPONSE>".
	    	String strChecksum = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(strTemp,"VSTLRESPONSE") + "</VSTLRESPONSE>";
	    	
	    	strChecksum = BankActivity.sha512Hash(strChecksum);			
	    	
	    	String serverChecksum = "0";
	    	
	    	// indexOf must be greater than 0, so a VSTLCHECKSUM name found at position 0 or not
	    	// found at all leaves "0".
	    	if (this.listener.activity.response.indexOf("VSTLCHECKSUM") > 0)
	    	{
	    		serverChecksum = BankActivity.extractXmlTag(strTemp,"VSTLCHECKSUM"); 
	    	}
	    	else
	    	{
	    		serverChecksum = "0";
	    	}
	    	
	        // The comparison ignores case because the received checksum was uppercased along with
	        // the rest of the reply.
	        if( !(strChecksum.equalsIgnoreCase(serverChecksum)))
	        {
	        	this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.checksumMismatchError);
	        	handler.sendEmptyMessage(0);				
	        	return;
	        }  
	        
	        
	        // With a RESULTCODE of "0", the message becomes the MMID label, " : ", then the MMID;
	        // a label L and MMID 9000123 give "L : 9000123".
	        if( BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTCODE").equals("0") )
	        {
	        	this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.mmidLabel) + " : " + BankActivity.parseTagValueChecked(this.listener.activity.response,"MMID"); 
	        	handler.sendEmptyMessage(0);
	        	return;
	        } 
	        
	        // For any other result code, the server's RESULTDESC text is shown as is.
	        this.listener.activity.resultMessage = BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTDESC");
	        handler.sendEmptyMessage(0);
	        return;
		}	
		catch(Exception e)
		{
			// Any exception, including a timeout, ends in the generic request-failed message.
			e.printStackTrace();					
			this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.requestFailedError);
			handler.sendEmptyMessage(0);				
			return;
		}
	}
	
	
}
