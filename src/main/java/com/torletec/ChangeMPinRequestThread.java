/*
 * Submits a PIN change on a worker thread and reports through the handler, using the old and new
 * PIN text from the listener's input fields. After the HTML error page check, it verifies the
 * reply's checksum. On RESULTCODE "0" it sets passwordChanged, stores the success text and saves
 * the new PIN, encoded by xorEncodeBase64, under BankActivity.mpinEncryptedKey. Any exception
 * reports requestFailedMessage, and each exit sends one empty message.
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

import app.resources.PreferenceHelper;
import app.resources.ResourceIds2;






class ChangeMPinRequestThread extends Thread {
    final ChangeClickListener listener;
    final Handler handler;
    ChangeMPinRequestThread(final ChangeClickListener listener, final Handler handler) {
	super();
	this.listener = listener;
	this.handler = handler;
    }
    @Override
    public void run() {
	try {
	    listener.screen.requestXml = listener.screen.buildRequest(listener.oldPinInput.getText().toString(), listener.newPinInput.getText().toString());
	    listener.screen.requestHash = BankActivity.sha512Hash(listener.screen.requestXml);
	    listener.screen.requestXml = BankActivity.appendChecksum(listener.screen.requestXml, listener.screen.requestHash);
	    
	    // Cleared only after the request is built, so an exception in buildRequest or the hash
	    // still ends with the catch branch's message.
	    listener.screen.statusMessage = "";
	    final HttpClient client = BankActivity.createHttpClient();
	    final HttpParams params = client.getParams();
	    HttpConnectionParams.setConnectionTimeout(params, 120000);
	    HttpConnectionParams.setSoTimeout(params, 120000);
	    final HttpPost post = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/ChangePassword");
	    final List <BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));
	    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	    final HttpEntity entity = client.execute(post).getEntity();
	    if (entity != null) {
		listener.screen.responseBody = EntityUtils.toString(entity).toUpperCase();
		if (listener.screen.responseBody.toUpperCase().startsWith("<!DOCTYPE") || listener.screen.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
			if(listener.screen.responseBody.toUpperCase().startsWith("<!DOCTYPE")){
					listener.screen.statusMessage = listener.screen.getResources().getString(ResourceIds2.doctypeResponseMessage);
			}
			else{
					listener.screen.statusMessage = listener.screen.getResources().getString(ResourceIds2.errorPageMessage);
			}
		    handler.sendEmptyMessage(0);
		    return;
		}
	    }
	    // The body was upper-cased, so escaped markup appears as &LT; and &GT; and the
	    // replacements must use upper-case entities; for example &LT;VSTLRESPONSE&GT; becomes
	    // <VSTLRESPONSE>.
	    String unescapedBody = BankActivity.replaceText(listener.screen.responseBody, "&LT;", "<");
	    unescapedBody = BankActivity.replaceText(unescapedBody, "&GT;", ">");
	    unescapedBody = BankActivity.replaceText(unescapedBody, "&AMP;", "&");
	    
	    // Only the content inside VSTLRESPONSE is taken, then re-wrapped in its own tags, so the
	    // hash covers the whole element rather than just its inner text.
	    String reSignRequestXml  = BankActivity.extractXmlTag(unescapedBody, "VSTLRESPONSE");
	    reSignRequestXml = "<VSTLRESPONSE>"+reSignRequestXml+"</VSTLRESPONSE>";
	    reSignRequestXml = BankActivity.sha512Hash(reSignRequestXml);
	    
	    // The checksum is extracted and compared with the computed hash.
	    if(listener.screen.responseBody.indexOf("VSTLCHECKSUM") > 0)
	    {
	    	// The comparison runs only when VSTLCHECKSUM occurs after the first character of the
	    	// raw body; a mismatch, compared ignoring case, stops with requestFailedMessage before
	    	// RESULTCODE is read.
	    	String signedValue = BankActivity.extractXmlTag(unescapedBody, "VSTLCHECKSUM");
	    	if (!reSignRequestXml.equalsIgnoreCase(signedValue)) {
	    		listener.screen.statusMessage = listener.screen.getResources().getString(ResourceIds2.requestFailedMessage);
	    		handler.sendEmptyMessage(0);
	    		return;
	    	}
	    }
	    
	    final String resultCode = BankActivity.parseTagValueChecked(listener.screen.responseBody, "RESULTCODE");
	    if (resultCode.equals("0")) {
		listener.screen.passwordChanged = true;
		listener.screen.statusMessage = "" + listener.screen.getResources().getString(ResourceIds2.successMessage);
		// The preference is written only after a "0" result, so a rejected change keeps the
		// previously stored value.
		PreferenceHelper.putString(listener.screen, BankActivity.mpinEncryptedKey, BankActivity.xorEncodeBase64(listener.newPinInput.getText().toString()));
		    handler.sendEmptyMessage(0);
		return;
	    }
	    // Any code other than "0" shows the server's RESULTDESC, in capitals because of the
	    // earlier upper-casing.
	    listener.screen.statusMessage = BankActivity.parseTagValueChecked(listener.screen.responseBody, "RESULTDESC");
	    handler.sendEmptyMessage(0);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    listener.screen.statusMessage = listener.screen.getResources().getString(ResourceIds2.requestFailedMessage);
	    handler.sendEmptyMessage(0);
	}
    }
}
