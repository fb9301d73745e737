/*
 * Runs the account-validation request off the main thread and leaves the outcome in the screen's
 * shared fields. It builds the request XML from the screen, appends its SHA-512 checksum, posts it
 * as a form field and upper-cases the reply. It then turns the reply into an error message or a
 * success flag. Each path, including the exception path, ends by sending an empty message to the
 * result handler, which reads those fields on the main thread.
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




class AccountValidationThread extends Thread {
	
	final AccountValidationFocusListener listener;
	final Handler resultHandler;
	
	AccountValidationThread(AccountValidationFocusListener listener, Handler resultHandler) {
		super();
		this.listener = listener;
		this.resultHandler = resultHandler;
	}
	
	public void run() {
		try {
			// Cleared first so that a message left by an earlier attempt is not shown for this
			// one.
			listener.screen.errorMessage = "";
			listener.screen.requestXml = listener.screen.buildAccountValidateXml();
			/*** Executing the Recipient Account Validation Request ***/
			listener.screen.requestChecksum = BankActivity.sha512Hash(listener.screen.requestXml);
			// The hash computed just above covers only the bare request body, so it must be taken
			// before requestXml is replaced by the XML with the checksum appended.
			listener.screen.requestXml = BankActivity.appendChecksum(listener.screen.requestXml, listener.screen.requestChecksum);
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams params = httpClient.getParams();
			// The connect and read timeouts are both 120000 ms, so a stalled server ends up in the
			// catch block as a connection error.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpEntityEnclosingRequestBase accRequest = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/AccountValidation");
			List accPairs = new ArrayList();
			// The whole XML travels as one URL-encoded form field named strRequest.
			accPairs.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));
			UrlEncodedFormEntity accEntity = new UrlEncodedFormEntity(accPairs, "UTF-8");
			accRequest.setEntity(accEntity);
			HttpEntity responseEntity = httpClient.execute(accRequest).getEntity();
			if(responseEntity != null) {
				// Upper-casing lets the prefix checks and the later tag lookups use fixed
				// upper-case names such as RESULTCODE and NAME.
				listener.screen.responseXml= EntityUtils.toString(responseEntity).toUpperCase();
				if (listener.screen.responseXml.startsWith("<!DOCTYPE") 
						|| listener.screen.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if(listener.screen.responseXml.startsWith("<!DOCTYPE")) 
						listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.doctypeResponseError);
					else
						listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.htmlErrorResponse);
					// The handler is still messaged before returning, so the progress dialog is
					// closed on this path too.
					resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			// indexOf gives -1 when the marker is absent, so the check fails; a normal reply such
			// as <VSTLRESPONSE>... gives 1 and passes.
			if(listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.invalidResponse);
				resultHandler.sendEmptyMessage(0);
				return;
			}
			// Result code 0 marks success; any other code shows the server's RESULTDESC as the
			// error text.
			if(BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTCODE").equals("0")) {
				listener.screen.requestSucceeded = true;
				listener.screen.errorMessage = "";
				resultHandler.sendEmptyMessage(0);
				return;
            }  else  {
            	listener.screen.requestSucceeded = false;
            	listener.screen.errorMessage = BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTDESC");
            	resultHandler.sendEmptyMessage(0);
            	return;
            }								        
		} catch(Exception e) {
			e.printStackTrace();
			listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.connectionError);
			resultHandler.sendEmptyMessage(0);
		}
	}
}
