/*
 * Sends the buy-goods payment request off the UI thread. It builds the request XML from the
 * activity, appends a checksum computed by sha512Hash, posts it as the form field strRequest, and
 * stores the upper-cased reply in responseXml. Every outcome sets errorMessage and then sends
 * message 0. errorMessage is empty on success, so the receiving handler must read errorMessage to
 * tell success from failure.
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

import app.resources.StringIds;




class BuyGoodsConfirmThread extends Thread {

    private final BuyGoodsConfirmListener listener;
    private final Handler handler;

    BuyGoodsConfirmThread(BuyGoodsConfirmListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

	@Override			
	public void run() {

	    try {
	        // Build payment request xml
            listener.activity.requestXml = listener.activity.buildPaymentRequest();
            // The digest is computed over the XML before the checksum is appended, and
            // appendChecksum then adds that digest to the same text.
            listener.activity.requestDigest = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestDigest);
            // Resets the error so that text from an earlier attempt cannot be mistaken for this
            // attempt's result.
            listener.activity.errorMessage = "";
				     				
	    	// Send payment request
	        HttpClient client = BankActivity.createHttpClient();

	        // Set timeouts to 2 minutes
	        HttpParams params = client.getParams();
	        HttpConnectionParams.setConnectionTimeout(params, 120000);
	        HttpConnectionParams.setSoTimeout(params, 120000);
	       
	        HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/KitsPayments");
	        List nameValuePairs = new ArrayList();
	        nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
	        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	        
	        HttpEntity httpEntity = client.execute(httpPost).getEntity();
	        // With no response body there is nothing to parse, so it stores an empty response and
	        // sends the generic failure message.
	        if (httpEntity == null) {
	        	listener.activity.responseXml = "";
	        	listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.requestFailedMessage);
	        	handler.sendEmptyMessage(0);
	        	return;
	        }
	
	        if (httpEntity != null) { 
	        	// The whole reply is upper-cased, so every tag name and prefix checked below is
	        	// written in upper case, and values such as RESULTDESC also arrive in upper case.
	        	listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();        				        	
	        	
	        	// An HTML page in place of XML is a failure: a DOCTYPE start gives the HTML error
	        	// message, and the error-page title gives the server error message.
	        	if ((listener.activity.responseXml.startsWith("<!DOCTYPE")) || (listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
               	if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
               		listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.htmlResponseErrorMessage);
               	} else {
               		listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.serverErrorMessage);
               	}

               	handler.sendEmptyMessage(0);
               	return;
	        	}        	
	        } 

	        // Only a RESULTCODE of exactly "0" counts as success; any other value takes the
	        // failure branch.
	        if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")) {
            	listener.activity.errorMessage = "";
               	handler.sendEmptyMessage(0);
               	return;
	        }
	        else {
            	// If RESULTDESC is empty, errorMessage ends up empty, the same as on success.
            	listener.activity.errorMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
               	handler.sendEmptyMessage(0);
               	return;
	        }
	        
	    } catch (Exception e) {

	        e.printStackTrace();
	        // Any exception from building, hashing, sending or reading the request lands here and
	        // is replaced by the generic failure text.
	        listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.requestFailedMessage);
           	handler.sendEmptyMessage(0);
	    }
	}
}
