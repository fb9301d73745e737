/*
 * Does the PIN change call off the UI thread. It builds the request from the current field text,
 * stores its sha512Hash, appends that checksum, and posts the result as form field strRequest. It
 * then sorts the reply into server error page, checksum failure, success or server-reported
 * failure. Each path, including any exception, sets activity.statusMessage before one empty
 * message with what 0 goes to the handler, so the handler learns the outcome only from that field.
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





/* Network Thread */
class SubmitThread extends Thread {
	final PasswordClickListener listener;
	final Handler handler;

	SubmitThread(PasswordClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {

			/* XML frame */
			listener.activity.requestXml = listener.activity.buildRequest(listener.oldPin.getText().toString(), listener.newPin.getText().toString());
			
			/* For filing Checksum */
			listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);

			/* XML frame */
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);
			// Cleared before the call; every exit below sets it again.
			listener.activity.statusMessage = "";
			
			HttpClient httpclient = BankActivity.createHttpClient();
		    
		    HttpParams params = httpclient.getParams();
		    
		    // 120000 ms is two minutes, used for both the connect and the read timeout.
		    int timeoutConnection = 120000;
		    HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		    int timeoutSocket = 120000;
		    HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		    
		    HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Login.asmx/ChangePassword");
		    List nvp	= new ArrayList();
		    nvp.add(new BasicNameValuePair("strRequest",listener.activity.requestXml));
             
		    // URL-encoding in UTF-8 percent-escapes the XML, so "<" travels as "%3C".
		    httpRequest.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
		    HttpEntity httpEntity = httpclient.execute(httpRequest).getEntity();

		    if (httpEntity != null) {
				// The whole reply is upper-cased. Entities such as "&lt;" become "&LT;", which is
				// why the replacements below look for upper-case forms, and RESULTDESC text
				// reaches the user in capitals.
				listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();

			    // HTML error pages are detected by their opening text. A DOCTYPE page and an
			    // error-titled page each get their own message.
			    if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
						listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					
					if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_server_page);
					else
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_server);
					
					handler.sendEmptyMessage(0);
					
					return;
		    	}
		    }
		    
		    // unescaped copy used only for the checksum check
		    String unescapedXml = BankActivity.replaceText(listener.activity.responseXml, "&LT;", "<");
			// "&AMP;" is replaced last, so "&AMP;LT;" becomes "&LT;" and not "<".
			unescapedXml = BankActivity.replaceText(unescapedXml, "&GT;", ">");
			unescapedXml = BankActivity.replaceText(unescapedXml, "&AMP;", "&");
			
		    // The hash covers the VSTLRESPONSE body, rewrapped in its own tags, taken from the
		    // unescaped copy.
		    String tmpChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE")+"</VSTLRESPONSE>");
		    
		    // If "VSTLCHECKSUM" is not found after the first character of the raw reply, the
		    // literal "0" is used as the expected value. Otherwise the tag is read from the
		    // unescaped copy and compared ignoring case.
		    if(!tmpChecksum.equalsIgnoreCase((listener.activity.responseXml.indexOf("VSTLCHECKSUM")<=0)? "0" :BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM"))){
				listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_checksum);
				
				handler.sendEmptyMessage(0);
				
		    	return;
		    }else{
		    	// A RESULTCODE of "0" maps to the local password_changed text. Any other code
		    	// shows the server's RESULTDESC as it came.
		    	if(BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")){
		    		listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.password_changed);
					handler.sendEmptyMessage(0);
		    		return;
		    	}else{
		    		listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
		    		
		    		handler.sendEmptyMessage(0);
		    		return;
		    	}
		    }
		} catch (Exception e) {
			// Any failure in this block, such as a timeout or a parse error, is reported as
			// error_connection.
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_connection);
			handler.sendEmptyMessage(0);
		} 
	}
}
