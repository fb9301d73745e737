/*
 * Background worker that submits one demand draft order and reports the outcome through a handler.
 * It resets the owner's message and success flag, then asks the owner to build the request XML. It
 * signs the XML with a SHA-512 hash appended as a checksum and posts it as the form field
 * strRequest. The reply, or any exception, is turned into a message string and the success flag on
 * the owner. Every path then ends by sending one empty message to the handler, which reads those
 * fields back.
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




class DraftSubmitThread extends Thread {
    /**
     * Gives access to the owner, whose fields carry the request, the response and the result
     * between this thread and the handler.
     */
    final DemandDraftSubmitClickListener listener;

    /**
     * Receives the single completion signal; what changed is read from the owner's fields, not
     * from the message.
     */
    final Handler handler;

    DraftSubmitThread(DemandDraftSubmitClickListener clickListener, Handler resultHandler) {
        super();
    	listener = clickListener;
    	handler = resultHandler;
    }
    
    public void run() {
        try {
	    	// Cleared first so that the exception paths, which set only the message, still leave
	    	// the flag false for this run rather than the previous one.
	    	listener.owner.message = "";
	    	listener.owner.requestSucceeded = false;
	    	
	    	listener.owner.requestXml = listener.owner.buildDemandDraftRequest();
	        
    		// The hash is computed over the XML before the checksum is appended, so these two
    		// steps must stay in this order.
    		listener.owner.requestSignature = BankActivity.sha512Hash(listener.owner.requestXml);
            listener.owner.requestXml = BankActivity.appendChecksum(listener.owner.requestXml, listener.owner.requestSignature);
	
	        HttpClient httpClient = BankActivity.createHttpClient();

	        HttpParams params = httpClient.getParams();
	    	// Connect and read timeouts are both 120000 ms, that is two minutes each.
	    	HttpConnectionParams.setConnectionTimeout(params, 120000);
	    	HttpConnectionParams.setSoTimeout(params, 120000);
	    	
	        HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/DemandDraftRequest");
	
	        List namevaluepairs = new ArrayList(1);
	        namevaluepairs.add(new BasicNameValuePair("strRequest", listener.owner.requestXml));
	    	
	    	httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs, "UTF-8"));
	    	HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
	
	    	if (httpResponse != null) {
		    	// Uppercased at once, so every tag name looked up below must be given in
		    	// uppercase.
		    	listener.owner.responseXml = EntityUtils.toString(httpResponse).toUpperCase();
		        // An HTML page instead of XML means the service returned an error page. A DOCTYPE
		        // start and an error-titled page each get their own message.
		        if ((listener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
		        	if (listener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
		        		listener.owner.message = listener.owner.getResources().getString(ResourceIds2.html_response_error);
		        	} else {
		        		listener.owner.message = listener.owner.getResources().getString(ResourceIds2.server_error_response);
		        	}
			        
		        	handler.sendEmptyMessage(0);
		            return;
		        }
	    	}
	        
    		// RESULTCODE 0 means success. The message becomes the label plus the reference number;
    		// for example, REFERENCENO 4711 gives "label : 4711".
    		if (BankActivity.parseTagValueChecked(listener.owner.responseXml, "RESULTCODE").equals("0")) {
        		listener.owner.message = listener.owner.getResources().getString(ResourceIds2.reference_number_label) + " : " + BankActivity.parseTagValueChecked(listener.owner.responseXml, "REFERENCENO");
    			listener.owner.requestSucceeded = true;
	        	handler.sendEmptyMessage(0);
	            return;
            }
    		
    		// Any other result code is a rejection, and the server's RESULTDESC text becomes the
    		// message as it stands.
    		listener.owner.requestSucceeded = false;
			listener.owner.message = BankActivity.parseTagValueChecked(listener.owner.responseXml, "RESULTDESC");
	    	handler.sendEmptyMessage(0);
            return;
    	}
        catch (ClientProtocolException e) {
        	e.printStackTrace();
   			listener.owner.message = listener.owner.getResources().getString(ResourceIds2.protocol_error);
	        
        	handler.sendEmptyMessage(0);
            return;
        }
    	catch (ConnectTimeoutException e) {
        	e.printStackTrace();
   			listener.owner.message = listener.owner.getResources().getString(ResourceIds2.connection_error);
	        
        	handler.sendEmptyMessage(0);
            return;
    	}
        catch (Exception e) {
        	e.printStackTrace();
   			listener.owner.message = listener.owner.getResources().getString(ResourceIds2.request_failed);
	        
        	handler.sendEmptyMessage(0);
            return;
    	}
    }
}
