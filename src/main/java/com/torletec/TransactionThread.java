/*
 * Sends one deposit transaction on a background thread and checks the checksum on the reply. The
 * request comes from the screen's currentTimestamp(""). It is hashed with BankActivity.sha512Hash,
 * the hash is attached with appendChecksum, and the result is posted as the form field strRequest.
 * The reply is upper-cased and its escaped markup decoded. The hash of the VSTLRESPONSE element is
 * then recomputed and compared with VSTLCHECKSUM. Results go back only through the screen's
 * resultMessage and transactionSucceeded fields, and each branch ends with an empty message 0 to
 * the handler.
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








/**
	Sends the deposit transaction and verifies the response checksum.
*/
class TransactionThread extends Thread 
{
	/**
	 * Gives access, through its deposit field, to the screen object whose request and result
	 * fields this thread reads and overwrites.
	 */
	final NewDepositClickListener clickListener;
	/**
	 * Gets what = 0 once resultMessage is set; the message carries no data, so the receiver must
	 * read the fields.
	 */
	final Handler handler;	
	TransactionThread(NewDepositClickListener clickListener, Handler handler) {
		super();
		this.clickListener = clickListener;
		this.handler = handler;
	}
	
	public void run() 
	{					
		try 
		{ 
			// Clears the previous outcome first, so a failed run never shows an earlier message or
			// success flag.
			clickListener.deposit.resultMessage = ""; 
			clickListener.deposit.transactionSucceeded = Boolean.valueOf(false);
			clickListener.deposit.requestXml = clickListener.deposit.currentTimestamp("");								
			// The checksum covers the request before appendChecksum adds it; the order of these
			// two steps matters.
			clickListener.deposit.checksum = BankActivity.sha512Hash(clickListener.deposit.requestXml);	 			            
			clickListener.deposit.requestXml = BankActivity.appendChecksum(clickListener.deposit.requestXml,clickListener.deposit.checksum);
			HttpClient httpclient = BankActivity.createHttpClient();
			// Set timeouts in milliseconds
			HttpParams p = httpclient.getParams();
			// 120000 ms is two minutes, for both the connect and the socket read.
			HttpConnectionParams.setConnectionTimeout(p,120000);
			HttpConnectionParams.setSoTimeout(p,120000);
			// Prepare a request object
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GenerateTransaction");			
			List <BasicNameValuePair> parms = new ArrayList <BasicNameValuePair>();				
			parms.add(new BasicNameValuePair("strRequest",clickListener.deposit.requestXml));
			httpRequest.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
			
			HttpEntity response = httpclient.execute(httpRequest).getEntity();
			// Read the response body
			if (response != null){
				// Upper-casing the whole body means every later tag name and entity is matched in
				// upper case.
				clickListener.deposit.responseXml = EntityUtils.toString(response).toUpperCase(); // Parse response
				// An HTML page instead of XML counts as a server error: a DOCTYPE page gives
				// ierror_one and an HTML error title gives ierror_two.
				if (clickListener.deposit.responseXml.toUpperCase().startsWith("<!DOCTYPE")||clickListener.deposit.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (clickListener.deposit.responseXml.toUpperCase().startsWith("<!DOCTYPE")){
						clickListener.deposit.resultMessage = clickListener.deposit.getResources().getString(ResourceIds2.ierror_one);            		
					} 
					else{
						clickListener.deposit.resultMessage = clickListener.deposit.getResources().getString(ResourceIds2.ierror_two);    		
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}
	    		    		
			String FinalXML = clickListener.deposit.responseXml;
			// Because &AMP; is decoded last, "&AMP;LT;" becomes "&LT;" and not "<".
			FinalXML=BankActivity.replaceText(FinalXML,"&LT;","<");
			FinalXML=BankActivity.replaceText(FinalXML,"&GT;",">");
			FinalXML=BankActivity.replaceText(FinalXML,"&AMP;","&");
			String testNodeTag = BankActivity.extractXmlTag(FinalXML,"VSTLRESPONSE");
			String respNodeTag;
			// An index of 0 or less counts as absent. A well-formed body starts with "<", so a
			// real tag is found at index 1 or later. When the tag is absent, "0" is compared with
			// the recomputed hash.
			if (clickListener.deposit.responseXml.indexOf("VSTLCHECKSUM") <= 0) 
				respNodeTag = "0";
			else 
				respNodeTag =  BankActivity.extractXmlTag(FinalXML,"VSTLCHECKSUM");	
			// The hash is recomputed over the decoded, upper-cased element, and the comparison
			// ignores case. A mismatch ends with ierror_nine.
			if (!((BankActivity.sha512Hash("<VSTLRESPONSE>"+testNodeTag+"</VSTLRESPONSE>")).equalsIgnoreCase(respNodeTag))){
				clickListener.deposit.resultMessage = clickListener.deposit.getResources().getString(ResourceIds2.ierror_nine);
				handler.sendEmptyMessage(0);
				return;
			}
			// RESULTCODE and the tags below are read from the raw responseXml, not from the
			// decoded FinalXML.
			if ( (BankActivity.parseTagValueChecked(clickListener.deposit.responseXml,"RESULTCODE")).equals("0") ){
				clickListener.deposit.resultMessage = clickListener.deposit.getResources().getString(ResourceIds2.deposit_success);
				// The success text has the server's SCROLLID appended directly after it.
				clickListener.deposit.resultMessage = clickListener.deposit.resultMessage + BankActivity.parseTagValueChecked(clickListener.deposit.responseXml,"SCROLLID");
				clickListener.deposit.transactionSucceeded = Boolean.valueOf(true);
				handler.sendEmptyMessage(0);
				return;
			}
			else 
			{
				clickListener.deposit.transactionSucceeded = Boolean.valueOf(false);
				// For a non-zero code, the server's RESULTDESC is shown as it stands.
				clickListener.deposit.resultMessage = BankActivity.parseTagValueChecked(clickListener.deposit.responseXml,"RESULTDESC");							
				handler.sendEmptyMessage(0);
				return;
			}				  						
		} catch(ClientProtocolException e) 
		{
			e.printStackTrace();
			clickListener.deposit.resultMessage = clickListener.deposit.getResources().getString(ResourceIds2.ierror_six);          		
			handler.sendEmptyMessage(0);
			return;
		} catch(ConnectTimeoutException ne) 
		{
			ne.printStackTrace();
			clickListener.deposit.resultMessage =clickListener.deposit.getResources().getString(ResourceIds2.ierror_seven);          		
			handler.sendEmptyMessage(0);
			return;
		} catch(Exception e) 
		{
			e.printStackTrace();
			clickListener.deposit.resultMessage = clickListener.deposit.getResources().getString(ResourceIds2.ierror_eight);            		
			handler.sendEmptyMessage(0);
			return;
		}
	}
}
