/*
 * Runs one IMPS payment request off the UI thread. It first resets the screen's message and
 * success flag, then builds the request XML from the entered PIN and appends a SHA-512 checksum.
 * It posts the request as a form field and checks the response in stages: an HTML error page, then
 * a checksum match, then the result code. Each stage writes its outcome into the shared screen
 * fields. Every return path, including the caught exceptions, ends by sending one empty message to
 * the result handler, which reads those fields on the UI thread.
 */
package com.torletec;

import android.os.Handler;

import app.resources.ResourceIds2;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class ImpsPaymentThread implements the thread for processing through IMPS Service
 */
class ImpsPaymentThread extends Thread
{
	/**
	 * The thread reads and writes state only through the listener's screen and input field, so the
	 * screen object is the channel back to the handler.
	 */
	final ImpsSubmitListener submitListener;
	final Handler resultHandler; 
	
	ImpsPaymentThread(ImpsSubmitListener submitListener,Handler resultHandler)
	{
		super();
		this.submitListener = submitListener;
		this.resultHandler = resultHandler;
	}
	
	public void run() 
	{
		try 
		{
			// Clearing the message and success flag stops an earlier run's outcome from reaching
			// the handler if this run fails early.
			submitListener.screen.message = "";
		
			submitListener.screen.success = false;
			
			submitListener.screen.requestXml = submitListener.screen.buildRequestXml(submitListener.inputField.getText().toString());
		
			// The checksum covers the request XML before the checksum is attached, so these two
			// steps must stay in this order.
			submitListener.screen.checksum = BankActivity.sha512Hash(submitListener.screen.requestXml);
			submitListener.screen.requestXml = BankActivity.appendChecksum(submitListener.screen.requestXml,submitListener.screen.checksum);
		
			HttpClient httpClient = BankActivity.createHttpClient();
		
			HttpParams httpParameters = httpClient.getParams();		
			// 120000 ms is two minutes, applied to both connecting and waiting for socket data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpPost httpPost = new HttpPost("https://apps.mobilebank.example/MWWS/Accounts.asmx/IMPSPayment");	
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole request travels as one UTF-8 form field named strRequest.
			nameValuePairs.add(new BasicNameValuePair("strRequest",submitListener.screen.requestXml));		
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		
			HttpEntity entity = httpClient.execute(httpPost).getEntity();		
			if(entity != null)
			{
				// The body is upper-cased once here, so every later search uses upper-case forms
				// such as &LT; and VSTLCHECKSUM.
				submitListener.screen.responseXml = EntityUtils.toString(entity).toUpperCase();
					
				// A body that starts like a DOCTYPE or an HTML error page is treated as a server
				// failure rather than XML, and each prefix selects its own message.
				if(submitListener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") || 
						submitListener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{		
					if(submitListener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
					{	
						submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.errDoctypeResponse);
					}
					else
					{
						submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.errHtmlErrorResponse);
					}
					
					resultHandler.sendEmptyMessage(0);
					return;
				}	
			}
			
			// Entities are decoded innermost first, with &AMP; last, so "&LT;X&GT;" becomes "<X>"
			// while "&AMP;LT;" becomes "&LT;" and not "<".
			String decodedResponse = BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(submitListener.screen.responseXml, "&LT;", "<"),"&GT;", ">"),"&AMP;", "&");
			
			// The expected hash is recomputed over the decoded VSTLRESPONSE content, wrapped again
			// in its own tags.
			String checksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(decodedResponse,"VSTLRESPONSE") + "</VSTLRESPONSE>");
			// If VSTLCHECKSUM is not found after index 0, the value "0" is used, so the check
			// below fails unless the computed hash is itself "0".
			String responseChecksum = (submitListener.screen.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : BankActivity.extractXmlTag(decodedResponse,"VSTLCHECKSUM");
				
			// The comparison ignores case because the received checksum was upper-cased along with
			// the rest of the body.
			if (!checksum.equalsIgnoreCase(responseChecksum))
			{
				submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.errChecksumMismatch);
				resultHandler.sendEmptyMessage(0);
				return;
			}
			
			// if result is zero	
			if (BankActivity.parseTagValueChecked(submitListener.screen.responseXml,"RESULTCODE").equals("0"))
			{
				// The success text is the resource string followed directly by the SCROLLID value
				// from the response.
				submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.msgPaymentSuccess) + BankActivity.parseTagValueChecked(submitListener.screen.responseXml,"SCROLLID");
				submitListener.screen.success = true;
				resultHandler.sendEmptyMessage(0);
				return;
			}
			else
			{
				//if result is non-zero
				submitListener.screen.success = false;
				// For a non-zero result code, the server's own RESULTDESC text is what the user
				// sees.
				submitListener.screen.message = BankActivity.parseTagValueChecked(submitListener.screen.responseXml,"RESULTDESC");
				resultHandler.sendEmptyMessage(0);
				return;
			}
				
		} 
		catch (ClientProtocolException cpex) 
		{
			cpex.printStackTrace();
			// Each catch sets its own resource message. ConnectTimeoutException is caught before
			// the general Exception, so timeouts get their own text.
			submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.errClientProtocol);
			resultHandler.sendEmptyMessage(0);
			return;
		} 
    	catch (ConnectTimeoutException nex) 
    	{
    		nex.printStackTrace();
    		submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.errConnectTimeout);
			resultHandler.sendEmptyMessage(0);
			return;
    	}
		catch (Exception ex) 
		{
			ex.printStackTrace();	
			submitListener.screen.message = submitListener.screen.getResources().getString(ResourceIds2.errGeneral);
			resultHandler.sendEmptyMessage(0);
			return;
		}
	}
}
