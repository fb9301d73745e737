/*
 * Sends the transfer preview on a background thread and leaves the outcome in the activity's
 * errorMessage and responseXml fields for ConfirmResultHandler. The request XML is built from the
 * current form, signed and posted as the form field strRequest. The uppercased reply is then
 * sorted into an HTML page, a server error page, a reply without the VSTLRESPONSE marker,
 * RESULTCODE 0, or any other code. Every branch, exceptions included, sets errorMessage before
 * sending one empty message, and an empty errorMessage means success.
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






class ConfirmRequestThread extends Thread{
	
	final ConfirmClickListener listener;
	final Handler handler;
	
	ConfirmRequestThread(ConfirmClickListener listener, final Handler handler)
	{
		super();
		this.listener = listener;
		this.handler = handler;
	}
	
	
	
	public void run() {
		
		try
    	{
    	    // The order matters: the signature is computed from the finished XML and then combined
    	    // with it by appendChecksum, so the XML must be complete before hashing.
    	    listener.transfer.requestXml = listener.transfer.buildTransferPreviewRequest(BankActivity.userAlphaCode);
    	    listener.transfer.requestSignature = BankActivity.sha512Hash(listener.transfer.requestXml);
    	    listener.transfer.requestXml = BankActivity.appendChecksum(listener.transfer.requestXml, listener.transfer.requestSignature);
    	    
    	    HttpClient httpclient = BankActivity.createHttpClient();
			HttpParams my_httpParams = httpclient.getParams();
			// 120000 ms allows two minutes both to connect and to wait for data; a timeout throws
			// and is handled by the catch below.
			HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
			HttpConnectionParams.setSoTimeout(my_httpParams, 120000);
			
    	    HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/EFTOutTransfer");
    	    
    	    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
    	    
    	    nameValuePairs.add(new BasicNameValuePair("strRequest", listener.transfer.requestXml));
    	    
    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    	    
    	    
    	    // Clearing first means a null entity leaves an empty string, whose indexOf is -1, so
    	    // the marker check reports an invalid response.
    	    listener.transfer.responseXml = "";
    	    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();
    	    
    	    if (responseEntity != null) {
          
    	    	// The whole body is uppercased, so later tag lookups use uppercase names and
    	    	// values such as RESULTDESC reach the user in uppercase.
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
    	    	
    	    // An index of 0 also fails, so the marker must follow at least one character; a reply
    	    // starting "<VSTLRESPONSE>" has it at index 1 and passes.
    	    if(listener.transfer.responseXml.indexOf("VSTLRESPONSE")<=0)
    	    {
    	    	listener.transfer.errorMessage = listener.transfer.getResources().getString(Strings.invalidResponseError);
    	    	handler.sendEmptyMessage(0);
		        return;
    	    }
    	    else
    	    {
    	    	// Only "0" clears errorMessage; any other code puts the server's RESULTDESC into
    	    	// it.
    	    	if(BankActivity.parseTagValueChecked(listener.transfer.responseXml, "RESULTCODE").equals("0"))
		    	{
    	    		listener.transfer.errorMessage = "";
		    		handler.sendEmptyMessage(0);
		    		return;
		    	}
    	    	else
    	    	{
    	    		listener.transfer.errorMessage = BankActivity.parseTagValueChecked(listener.transfer.responseXml, "RESULTDESC");
		    		handler.sendEmptyMessage(0);
		    		return;
    	    	}
    	    }

    		}
		catch(Exception e)
    	{
            e.printStackTrace();
            // Any failure, from building the XML to reading the body, ends here with a generic
            // message so the progress dialog still gets dismissed.
            listener.transfer.errorMessage = listener.transfer.getResources().getString(Strings.requestFailedError);
            handler.sendEmptyMessage(0);
            return;
    	} 
		
	}

}
