/*
 * Sends the update-registration request off the UI thread and hands the outcome to a handler. It
 * builds the request with buildPreviewRequest on the screen, signs it, posts it as the strRequest
 * form field and upper-cases the reply. It sets errorMessage to empty on RESULTCODE "0" and to a
 * failure text otherwise, then sends one empty message. The handler reads response and
 * errorMessage from the screen, so both are written before that message is sent.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

class	ECashUpdateRegisterRequestThread	extends Thread
{
	final ECashUpdateRegisterClickListener		clickListener;
	final Handler	resultHandler;
	
	ECashUpdateRegisterRequestThread(ECashUpdateRegisterClickListener clickListener, Handler resultHandler) 
	{
		this.clickListener	=	clickListener;
		this.resultHandler	=	resultHandler;		
	}	
	
	public void run() 
    {
    
        clickListener.screen.request			= clickListener.screen.buildPreviewRequest();
    
        // The hash comes first and the checksum is appended after, so the digest covers the
        // request without the checksum.
        clickListener.screen.requestSignature = BankActivity.sha512Hash(clickListener.screen.request);
	
	clickListener.screen.request = BankActivity.appendChecksum(clickListener.screen.request, clickListener.screen.requestSignature);
    	
    try 
    {
		HttpClient httpClient = BankActivity.createHttpClient();				
		
		HttpParams params = httpClient.getParams();
		
		// The connect and read limits are both 120000 ms, which is two minutes.
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		
		HttpEntityEnclosingRequestBase	httpRequest = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/RegistereKashAccount");
  		
		List	<NameValuePair>	nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("strRequest",clickListener.screen.request));
		
		httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));			
		
		HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
		
		if (httpEntity != null)
		{
			clickListener.screen.response = EntityUtils.toString(httpEntity);
			
			// Upper-casing the reply lets the upper-case tag names used for RESULTCODE, RESULTDESC
			// and OTPID match.
			clickListener.screen.response =  clickListener.screen.response.toUpperCase();
			
			// An HTML document or error page in place of the tagged reply is reported with the
			// generic failure text, and no tags are parsed.
			if ( clickListener.screen.response.toUpperCase().startsWith("<!DOCTYPE") ||  clickListener.screen.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
				clickListener.screen.errorMessage	=	clickListener.screen.getResources().getString(ResourceIds2.request_failed);
				resultHandler.sendEmptyMessage(0);
				return;
			}
		}			

		Log.d(eCashUpdateRegistration.TAG, "get account no response received");			
		
		// Only "0" means success; any other code shows the server's RESULTDESC.
		if (BankActivity.parseTagValueChecked(clickListener.screen.response, "RESULTCODE").equals("0"))
		{
			clickListener.screen.errorMessage	=	"";
			resultHandler.sendEmptyMessage(0);
		}
		else 
		{
			clickListener.screen.errorMessage	=	BankActivity.parseTagValueChecked( clickListener.screen.response, "RESULTDESC");
			resultHandler.sendEmptyMessage(0);
		}	    		
	}	
    catch (Exception e) 
    {		
    	e.printStackTrace();
    	
    	// Every exception maps to the same request-failed text.
    	clickListener.screen.errorMessage	=	clickListener.screen.getResources().getString(ResourceIds2.request_failed);
    	resultHandler.sendEmptyMessage(0);     		 
    }
    }
}
