/*
 * Sends the utility payment request on a worker thread and records the outcome in the activity for
 * PaymentHandler. The request XML comes from the activity's buildPreviewRequest and gets a SHA-512
 * checksum appended before it is posted as the form field strRequest. The upper-cased reply is
 * checked first for an HTML error page and then for a zero RESULTCODE. Each return path, in both
 * the try and the catch, sets errorMessage and then sends message 0; an empty errorMessage means
 * success.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;





class PayUtilityPaymentThread extends Thread {
	PayUtilityPaymentClickListener outerScope;
	Handler handler;
	
	PayUtilityPaymentThread(PayUtilityPaymentClickListener outerScope, Handler handler){
		this.outerScope = outerScope;
		this.handler = handler;
	}
	
    public void run() {
	try {
			
		outerScope.activity.requestXml = outerScope.activity.buildPreviewRequest();
    	// encodedRequest holds the hash of the XML before the checksum is appended; appendChecksum
    	// then combines the two.
    	outerScope.activity.encodedRequest = BankActivity.sha512Hash(outerScope.activity.requestXml);
    	outerScope.activity.requestXml = BankActivity.appendChecksum(
    			outerScope.activity.requestXml, outerScope.activity.encodedRequest);
    	outerScope.activity.errorMessage = "";
    	HttpClient httpClient = BankActivity.createHttpClient();

		// 120 second timeouts
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params,120000);
	
		HttpPost httpPost = new HttpPost("https://apps.bankservice.example/MWWS/USSDService.asmx/KitsPayments");
		List arguments = new ArrayList<>();
		
		arguments.add(new BasicNameValuePair("strRequest",
				outerScope.activity.requestXml));
		UrlEncodedFormEntity e = new UrlEncodedFormEntity(arguments,
			"UTF-8");
			httpPost.setEntity(e);
	
		HttpEntity entity = httpClient.execute(httpPost).getEntity();
	
		if (entity != null) {
			// The reply is upper-cased so the upper-case tag names and HTML prefixes below match
			// regardless of the server's casing.
			outerScope.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
			// An HTML reply, whether a DOCTYPE page or an error title, is reported with its own
			// message instead of being parsed as a result.
			if (outerScope.activity.responseXml.startsWith("<!DOCTYPE")
				|| outerScope.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
				if (outerScope.activity.responseXml.startsWith("<!DOCTYPE")) 
					outerScope.activity.errorMessage = outerScope.activity.getResources().getString(
						ResourceIds2.errorPageResponse);
				else
					outerScope.activity.errorMessage = outerScope.activity.getResources().getString(
							ResourceIds2.errorHtmlResponse);
				handler.sendEmptyMessage(0);
				return;
			}
		}
	
		// Only "0" counts as success; any other code makes the server's RESULTDESC text the error
		// message.
		if ((BankActivity.parseTagValueChecked(outerScope.activity.responseXml, "RESULTCODE").equals("0"))) 
		{
    			outerScope.activity.errorMessage = "";
    			
    		    outerScope.activity.scrollId = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"SCROLLID");
    			outerScope.activity.emailSent = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"EMAILSENT");
    			outerScope.activity.smsSent = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"SMSSENT");
    			// payeeName is taken from the BNAME tag of the reply.
    			outerScope.activity.payeeName = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"BNAME");
    			
    			handler.sendEmptyMessage(0);
    			return;
    			
		} else {
    			outerScope.activity.errorMessage = BankActivity.parseTagValueChecked(
		    					outerScope.activity.responseXml,"RESULTDESC");
    			handler.sendEmptyMessage(0);
    			return;
		}

    	} catch (Exception e) {
    		// Any exception from building, sending or parsing ends here with the requestFailed
    		// message, so PaymentHandler is still signalled.
    		e.printStackTrace();
    		outerScope.activity.errorMessage = outerScope.activity.getResources().getString(
					ResourceIds2.requestFailed);
    		handler.sendEmptyMessage(0);
    		return;
    	}
	} 
};
