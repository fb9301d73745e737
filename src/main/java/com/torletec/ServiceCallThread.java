/*
 * Runs one transaction-query round trip off the UI thread. It builds the request from the account
 * chosen in the listener's spinner, hashes it, appends the checksum, posts it as a form field,
 * then checks and decodes the reply. Every outcome, success or failure, is reported the same way:
 * errorMessage (empty on success) and the response fields are written into the listener's
 * activity, then an empty message with code 0 goes to resultHandler. A receiver must therefore
 * read those activity fields, not the message, to learn the result.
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




class ServiceCallThread extends Thread{
		/**
		 * Supplies the spinner holding the chosen account and the activity whose request and
		 * response fields this thread reads and overwrites.
		 */
		final ViewImpsTrnSubmitClickListener mySubmitClickListener;
		/**
		 * Receives one empty message per run, sent only after the activity fields have been set.
		 */
		final Handler resultHandler;
		
		ServiceCallThread(ViewImpsTrnSubmitClickListener mySubmitClickListener, Handler resultHandler) {
			this.mySubmitClickListener = mySubmitClickListener;
			this.resultHandler = resultHandler;
		}	
				
		@Override
		public void run() {
			try {
				// Cleared first so that a message left by an earlier run is not mistaken for this
				// run's result.
				mySubmitClickListener.activity.errorMessage="";
				mySubmitClickListener.activity.requestXml=mySubmitClickListener.activity.buildRequest(mySubmitClickListener.spinner.getSelectedItem().toString());
				// The hash is taken before the checksum is appended, so it covers only the bare
				// request XML.
				mySubmitClickListener.activity.signature=BankActivity.sha512Hash(mySubmitClickListener.activity.requestXml);
				mySubmitClickListener.activity.requestXml= BankActivity.appendChecksum(mySubmitClickListener.activity.requestXml, mySubmitClickListener.activity.signature);
				HttpClient httpclient = BankActivity.createHttpClient();
									
				HttpParams params = httpclient.getParams();
				// Both the connect timeout and the read timeout are 120000 ms, which is two
				// minutes each.
				HttpConnectionParams.setConnectionTimeout(params, 120000);
				HttpConnectionParams.setSoTimeout(params, 120000);
				
				HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GETIMPSTRN");
			    
			    List nameValuePairs = new ArrayList<>();
			    // The whole request XML travels as a single url-encoded form field named
			    // strRequest.
			    nameValuePairs.add(new BasicNameValuePair("strRequest", mySubmitClickListener.activity.requestXml));
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));			    
				HttpEntity resEntity = httpclient.execute(httppost).getEntity();
				if (resEntity == null) {					
				}else{
					mySubmitClickListener.activity.rawResponse=EntityUtils.toString(resEntity);
					// The whole body is upper-cased, so every later match uses upper-case entity
					// and tag names such as &LT; and VSTLRESPONSE.
					mySubmitClickListener.activity.rawResponse=mySubmitClickListener.activity.rawResponse.toUpperCase();
					// An HTML page instead of XML means the server sent an error page; a doctype
					// page and a page titled error map to different messages.
					if(mySubmitClickListener.activity.rawResponse.toUpperCase().startsWith("<!DOCTYPE")||mySubmitClickListener.activity.rawResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
						if(mySubmitClickListener.activity.rawResponse.toUpperCase().startsWith("<!DOCTYPE")){
							mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.htmlPageError);
						}else{
							mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.serverError);
						}						
						resultHandler.sendEmptyMessage(0);
						return;
					}					
				}
				// The marker must sit after at least one character, so a body that lacks it, or
				// starts with it, is rejected as invalid.
				if(!(mySubmitClickListener.activity.rawResponse.indexOf("VSTLRESPONSE")>0)){
					mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
					resultHandler.sendEmptyMessage(0);
					return;
				}
				// Entities are decoded in two identical passes so that text escaped twice is also
				// restored: &AMP;LT; becomes &LT; in the first pass and < in the second.
				mySubmitClickListener.activity.responseXml=BankActivity.replaceText(mySubmitClickListener.activity.rawResponse,"&LT;","<");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceText(mySubmitClickListener.activity.responseXml,"&GT;",">");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceText(mySubmitClickListener.activity.responseXml,"&AMP;","&");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceText(mySubmitClickListener.activity.responseXml,"&LT;","<");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceText(mySubmitClickListener.activity.responseXml,"&GT;",">");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceText(mySubmitClickListener.activity.responseXml,"&AMP;","&");
				System.out.println(mySubmitClickListener.activity.responseXml);
				// The expected checksum is the hash of the decoded VSTLRESPONSE contents rewrapped
				// in their tags, so nothing outside that element is covered by it.
				String resCheckSum=BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"VSTLRESPONSE")+"</VSTLRESPONSE>");
				// Verification runs only when the raw body contains VSTLCHECKSUM; without it, the
				// response is accepted without comparing any checksum.
				if(mySubmitClickListener.activity.rawResponse.indexOf("VSTLCHECKSUM")>0){
					String checkSum=BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"VSTLCHECKSUM");
					// A case-insensitive comparison is used because the received value was
					// upper-cased along with the rest of the body.
					if(checkSum==null||!checkSum.trim().equalsIgnoreCase(resCheckSum)){
						mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
						resultHandler.sendEmptyMessage(0);
						return;
					}
				}			
				// A RESULTCODE of 0 means success and leaves errorMessage empty; any other code
				// passes the server's RESULTDESC text through as the error.
				if(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"RESULTCODE").equals("0")){
					mySubmitClickListener.activity.errorMessage="";
					System.out.println("Hi gg: ");
					resultHandler.sendEmptyMessage(0);
				}else{
					mySubmitClickListener.activity.errorMessage=BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"RESULTDESC");
					resultHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the steps above, from building the request to reading a tag,
				// ends here with the generic request-failed text.
				mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
				resultHandler.sendEmptyMessage(0);
			}
		}		
	}
