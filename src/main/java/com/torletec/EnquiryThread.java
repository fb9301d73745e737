/*
 * Runs the holding enquiry on a background thread so the network call stays off the UI thread. It
 * builds the request through the activity, signs it with a SHA-512 checksum, posts it and then
 * checks the reply's shape, checksum and result code. Its results go back only through the
 * activity's fields: requestXml, requestSignature, response and errorMsg. Each path ends by
 * sending empty message 0 to the handler, and an empty errorMsg marks success.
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






/**
 * Thread that performs the holding enquiry network operation.
 */
class EnquiryThread extends Thread {
	final EnquiryClickListener listener;
	final Handler handler;

	EnquiryThread(EnquiryClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// Cleared first so that errorMsg ends up empty only when the reply is accepted with a
			// result code of "0".
			listener.activity.errorMsg = "";
			
			listener.activity.requestXml = listener.activity.buildRequest(listener.spinner.getSelectedItem().toString());
			// The signature covers the XML before the checksum is added, and the combined string
			// is what gets posted.
			listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);
			HttpClient client = BankActivity.createHttpClient();
			HttpParams p = client.getParams();
			// 120000 ms, or two minutes, applies both to connecting and to waiting for data.
			HttpConnectionParams.setConnectionTimeout(p, 120000);
			HttpConnectionParams.setSoTimeout(p, 120000);
			HttpPost post = new HttpPost("http://203.0.113.13/BankService/DematService.asmx/HoldingEnquiry");
		    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		    // The whole signed XML travels in the single form field strRequest, encoded as UTF-8.
		    nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
		    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		    HttpEntity responseEntity = client.execute(post).getEntity();
		    if(responseEntity != null) {
		    	listener.activity.response = EntityUtils.toString(responseEntity);
		    	// Upper-casing makes the tag searches below independent of case, and the checksum
		    	// is later computed over this upper-cased text.
		    	listener.activity.response = listener.activity.response.toUpperCase();
				// A reply starting with a doctype or an HTML error title is a web page rather than
				// the expected XML, so each kind gets its own message.
				if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
						if(listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
							listener.activity.errorMsg = listener.activity.getResources().getString(ResourceIds2.htmlPageError);
						else
							listener.activity.errorMsg = listener.activity.getResources().getString(ResourceIds2.serverErrorPage);
						handler.sendEmptyMessage(0);
						return;
				}
		    }
		    if(listener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
		    	listener.activity.errorMsg = listener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
		    	handler.sendEmptyMessage(0);
		    	return;
		    }
		    String extractedCheckSum;
		    String sourceString;
		    String enRespXML = listener.activity.response;
		    // The escapes are matched in upper case because the text was upper-cased. &AMP; is
		    // decoded last, so "&AMP;LT;" becomes "&LT;" rather than "<".
		    enRespXML = BankActivity.replaceText(enRespXML,"&LT;","<");
		    enRespXML = BankActivity.replaceText(enRespXML,"&GT;",">");
		    enRespXML = BankActivity.replaceText(enRespXML,"&AMP;","&");
		    // The tags are put back around the extracted content so the hash covers the complete
		    // <VSTLRESPONSE>…</VSTLRESPONSE> element.
		    sourceString = "<VSTLRESPONSE>";
		    sourceString += BankActivity.extractXmlTag(enRespXML, "VSTLRESPONSE");
		    sourceString += "</VSTLRESPONSE>";
		    String calculatedCheckSum = BankActivity.sha512Hash(sourceString);
			// A reply without a VSTLCHECKSUM tag skips this comparison.
			if(listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
				extractedCheckSum = BankActivity.extractXmlTag(enRespXML, "VSTLCHECKSUM");
				// Compared without regard to case because the extracted value comes from
				// upper-cased text.
				if(!extractedCheckSum.equalsIgnoreCase(calculatedCheckSum)) {
					listener.activity.errorMsg = listener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// The result code is read from the upper-cased but still escaped response. For any
			// code other than "0", RESULTDESC becomes the error shown.
			String resCode = BankActivity.parseTagValueChecked(listener.activity.response, "RESULTCODE");
			if(resCode.equals("0")) {
				listener.activity.errorMsg ="";
				handler.sendEmptyMessage(0);
			} else {
				listener.activity.errorMsg =BankActivity.parseTagValueChecked(listener.activity.response, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Every exception in the steps above, network failures included, maps to the one
			// generic request-failed message.
			listener.activity.errorMsg = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
			handler.sendEmptyMessage(0);
		}
	}
}
