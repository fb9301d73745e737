/*
 * Sends the final transfer on a background thread, using the request from buildTransferRequest
 * with the scrollId kept from the preview, and reports through TransferResultHandler. It posts to
 * the same endpoint as the preview thread and sorts the uppercased reply the same way, except that
 * RESULTCODE "-1" also counts as success. Every branch sets the activity's errorMessage before
 * sending one empty message; an empty value means success and leaves responseXml for the handler
 * to read REFNO from.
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

import resources.Strings;






class TransferRequestThread extends Thread{
	
	final TransferClickListener listener;
	final Handler handler;
	
	TransferRequestThread(TransferClickListener listener, final Handler handler)
	{
		super();
		this.listener = listener;
		this.handler = handler;
	}
	
	
	
	public void run() {
		
		try
    	{
    	    // buildTransferRequest reads scrollId, set by ConfirmResultHandler after a successful
    	    // preview, and encodes the PIN fields itself.
    	    listener.transfer.requestXml = listener.transfer.buildTransferRequest(BankActivity.userAlphaCode);
    	    listener.transfer.requestSignature = BankActivity.sha512Hash(listener.transfer.requestXml);
    	    listener.transfer.requestXml = BankActivity.appendChecksum(listener.transfer.requestXml, listener.transfer.requestSignature);
    	    
    	    HttpClient httpclient = BankActivity.createHttpClient();
			HttpParams my_httpParams = httpclient.getParams();
			// Two minutes each for connecting and for reading; a timeout throws and is handled by
			// the catch below.
			HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
			HttpConnectionParams.setSoTimeout(my_httpParams, 120000);
			
    	    HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/EFTOutTransfer");
    	    
    	    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
    	    
    	    nameValuePairs.add(new BasicNameValuePair("strRequest", listener.transfer.requestXml));
    	    
    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    	    
    	    
    	    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();
    	    
    	    if (responseEntity != null) {
          
    	    	listener.transfer.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
    	    	
    	    	// A DOCTYPE or an HTML error title marks a web page rather than protocol XML; the
    	    	// two cases get different messages.
    	    	if ( listener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.transfer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					
					if(listener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
					{
						listener.transfer.errorMessage = listener.transfer.getResources().getString(Strings.htmlResponseError);
					}
					else
					{
						listener.transfer.errorMessage = listener.transfer.getResources().getString(Strings.serverErrorResponse);
					}
					
			         handler.sendEmptyMessage(0);
			         return;
			         
				}
    	    }
    	    	
    	    // An index of 0 or -1 fails, so a reply starting "<VSTLRESPONSE>" (index 1) passes and
    	    // one without the marker does not.
    	    if(listener.transfer.responseXml.indexOf("VSTLRESPONSE")<=0)
    	    {
    	    	listener.transfer.errorMessage = listener.transfer.getResources().getString(Strings.invalidResponseError);
    	    	handler.sendEmptyMessage(0);
		        return;
    	    }
    	    else
    	    {
    	    	// Example: RESULTCODE "-1" clears errorMessage here, whereas the preview thread
    	    	// accepts only "0".
    	    	if(BankActivity.parseTagValueChecked(listener.transfer.responseXml, "RESULTCODE").equals("0") || BankActivity.parseTagValueChecked(listener.transfer.responseXml, "RESULTCODE").equals("-1"))
		    	{
    	    		listener.transfer.errorMessage = "";
		    		handler.sendEmptyMessage(0);
		    		return;
		    	}
    	    	else
    	    	{
    	    		// The server's RESULTDESC, uppercased with the rest of the reply, becomes the
    	    		// message shown.
    	    		listener.transfer.errorMessage = BankActivity.parseTagValueChecked(listener.transfer.responseXml, "RESULTDESC");
		    		handler.sendEmptyMessage(0);
		    		return;
    	    	}
    	    }

    		}
		catch(Exception e)
    	{
            e.printStackTrace();
            // Any exception ends with a generic message so the progress dialog is still dismissed.
            listener.transfer.errorMessage = listener.transfer.getResources().getString(Strings.requestFailedError);
            handler.sendEmptyMessage(0);
            return;
    	} 
		
	}

}
