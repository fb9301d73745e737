/*
 * Requests an OTP for a wallet-to-group transfer off the UI thread. It builds the request with
 * buildRequest(0), appends its checksum and posts it as strRequest. It then checks the upper-cased
 * reply for an HTML page, a checksum mismatch and RESULTCODE. Outcomes go into the shared wallet
 * activity: errorMessage and requestSucceeded, plus scrollId, smsSent and emailSent on success.
 * Each outcome ends with one empty message 0 to WalletToGroupSendOtpHandler, which reads those
 * fields.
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

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




class WalletToGroupSendOtpThread extends Thread
{
	final SendOtpListener listener;
	final Handler handler;
	
    WalletToGroupSendOtpThread(SendOtpListener listener,Handler handler)
	{
        this.listener = listener;
        this.handler = handler;
	}
	
	public void run()
	{
	try
	{
		//  Reset variable.
		listener.wallet.errorMessage="";
		// Reset first so that every failure path, including the catch blocks, leaves
		// requestSucceeded false; only the RESULTCODE "0" branch sets it true.
		listener.wallet.requestSucceeded=false;
		
		// Build the Request
		listener.wallet.requestXml=listener.wallet.buildRequest(0);
					
		// Construct data
		listener.wallet.requestChecksum=BankActivity.sha512Hash(listener.wallet.requestXml);
		// The checksum is taken over the XML before it is appended, so it does not cover itself.
		listener.wallet.requestXml=BankActivity.appendChecksum(listener.wallet.requestXml,listener.wallet.requestChecksum);
		
		// Create an HTTP client.
		HttpClient httpClient=BankActivity.createHttpClient();		
		
		// Set the timeout parameters on the httpClient.	          
        HttpParams httpClientParameters=httpClient.getParams();
        
        // Connect and read each time out after 120000 ms, which is two minutes. A connect timeout
        // lands in the ConnectTimeoutException catch below.
        HttpConnectionParams.setConnectionTimeout(httpClientParameters,120000);
        HttpConnectionParams.setSoTimeout(httpClientParameters,120000);  
		
		// Create the request and attach parameters to it.
		HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GenerateTransaction");
		
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("strRequest",listener.wallet.requestXml));
		
		httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				
		// Execute the request and read the response entity.
		HttpEntity responseEntity=httpClient.execute(httpRequest).getEntity();		
		
		if(responseEntity!=null)
		{
			// Upper-cased once, so the tag names and entity names below are matched in upper case.
			listener.wallet.responseXml=EntityUtils.toString(responseEntity).toUpperCase();
						
		if(listener.wallet.responseXml.toUpperCase().startsWith("<!DOCTYPE")
								||
								listener.wallet.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
								{
								
								// A DOCTYPE page and an error-titled page get different messages.
								// Both stop before the checksum check, with requestSucceeded still
								// false.
								if(listener.wallet.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
								{
								listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.doctypeResponseMessage);
								handler.sendEmptyMessage(0);
								return;
								}
								else 
								{
								listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.errorPageMessage);
								handler.sendEmptyMessage(0);
								return;
								}
								}
		}	
								
	String successfulResponse=listener.wallet.responseXml;		
								
	String replacedAmp=successfulResponse;	
	replacedAmp=BankActivity.replaceText(replacedAmp,"&LT;","<");
	replacedAmp=BankActivity.replaceText(replacedAmp,"&GT;",">");
	// &AMP; is decoded last, so "&AMP;GT;" becomes "&GT;" and not ">".
	replacedAmp=BankActivity.replaceText(replacedAmp,"&AMP;","&");

	String replacedLines=replacedAmp;
	
	String replacedLines2=BankActivity.extractXmlTag(replacedLines,"VSTLRESPONSE");
	// If there is no VSTLCHECKSUM tag after the first character, "0" is compared in place of a
	// received value.
	String checksum = listener.wallet.responseXml.indexOf("VSTLCHECKSUM") > 0? BankActivity.extractXmlTag(replacedLines,"VSTLCHECKSUM"):"0";
	
	// The hash covers the extracted VSTLRESPONSE content re-wrapped in its tags, taken from the
	// decoded upper-case text. equalsIgnoreCase allows for the case change that upper-casing the
	// reply caused.
	String expectedChecksum=BankActivity.sha512Hash("<VSTLRESPONSE>"+replacedLines2+"</VSTLRESPONSE>");
	if(!expectedChecksum.equalsIgnoreCase(checksum))
	{
		listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.checksumMismatchMessage);
		handler.sendEmptyMessage(0);
		return;
	}

	String resultCode = BankActivity.parseTagValueChecked(listener.wallet.responseXml,"RESULTCODE");

	if(resultCode.equals("0"))
	{
			listener.wallet.errorMessage="";	
			
			// These values are read only on success. The handler reads smsSent and emailSent,
			// where "1" means sent, to build its toast.
			listener.wallet.scrollId=BankActivity.parseTagValueChecked(listener.wallet.responseXml,"SCROLLID");
			listener.wallet.smsSent=BankActivity.parseTagValueChecked(listener.wallet.responseXml,"SMSSENT");
			listener.wallet.emailSent=BankActivity.parseTagValueChecked(listener.wallet.responseXml,"EMAILSENT");
			
			listener.wallet.requestSucceeded=true;
			handler.sendEmptyMessage(0);		
			return;			
	}
	else
	{
			listener.wallet.requestSucceeded=false;
			// On failure, RESULTDESC from the reply becomes the message the handler displays.
			listener.wallet.errorMessage=BankActivity.parseTagValueChecked(listener.wallet.responseXml,"RESULTDESC");
			handler.sendEmptyMessage(0);		
			return;
	}
	}
	catch(ClientProtocolException ex)
	{
	ex.printStackTrace();
	
	// Protocol errors get their own message and still post message 0, so the progress dialog is
	// dismissed.
	listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.protocolErrorMessage);
	handler.sendEmptyMessage(0);	
	}
	catch(ConnectTimeoutException ex)
	{
	ex.printStackTrace();
	
	// This catch must come before the general Exception catch, because ConnectTimeoutException is
	// a subclass of Exception and Java rejects an unreachable catch.
	listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.connectionErrorMessage);
	handler.sendEmptyMessage(0);	
	}
	catch(Exception ex)
	{
	ex.printStackTrace();
	
	// Any other exception maps to the generic request-failed text, and the handler is still
	// notified.
	listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.requestFailedMessage);
	handler.sendEmptyMessage(0);	
	}
	}
}
