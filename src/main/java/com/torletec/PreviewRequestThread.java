/*
 * Runs the preview step of a pay-to-card payment off the UI thread: it builds the preview XML on
 * the activity, hashes it with BankActivity.sha512Hash, appends that checksum and posts the result
 * as a form field. It then parses the upper-cased reply into the activity's shared fields. Success
 * and failure are both reported the same way: shared fields on the activity are written first,
 * then one empty message 0 goes to the handler, which has to read those fields after the message
 * arrives.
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

import resources.StringIds;




class PreviewRequestThread extends Thread {

	/**
	 * Gives access to the activity whose request, response and result fields this thread reads and
	 * writes.
	 */
	final PayToCardPreviewClickListener clickListener;
	/**
	 * Receives the completion message; the thread itself never touches any view.
	 */
	final Handler handler;	

	PreviewRequestThread(final PayToCardPreviewClickListener clickListener, final Handler h) {
		this.clickListener = clickListener;
		this.handler = h;
	}

	public void run() {
		
		try {
			
			// The signature is computed over the XML before the checksum is appended, so the
			// appended value covers only the request body.
			clickListener.activity.requestXml = clickListener.activity.buildPreviewRequest();
			clickListener.activity.requestSignature = BankActivity.sha512Hash(clickListener.activity.requestXml);
			clickListener.activity.requestXml = BankActivity.appendChecksum(clickListener.activity.requestXml, clickListener.activity.requestSignature);
						
			// Cleared before the call so an error message from an earlier attempt does not outlive
			// a successful response.
			clickListener.activity.errorMessage = "";
			
			HttpClient httpClient = BankActivity.createHttpClient();
			
			HttpParams httpParams = httpClient.getParams();

			// Connect and read timeouts are both 120000 ms, two minutes each.
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MiddlewareWS/USSDService.asmx/KitsPayments");
			List nameValuePairs = new ArrayList<>();
			// The whole signed XML travels as one url-encoded form field named strRequest.
			nameValuePairs.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpEntity entity = httpClient.execute(httpRequest).getEntity();

			if (entity != null) {
				// Upper-casing the whole body lets the prefix checks and the upper-case tag names
				// below match whatever case the server uses; tag values such as RESULTDESC come
				// out upper-cased too.
				clickListener.activity.responseXml = (EntityUtils.toString(entity)).toUpperCase();
				// A body starting with one of these two HTML prefixes is not an XML reply; the
				// inner test picks which of two messages to show.
				if(clickListener.activity.responseXml.startsWith("<!DOCTYPE") || clickListener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if(clickListener.activity.responseXml.startsWith("<!DOCTYPE")) {
						clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.unexpectedHtmlResponse);
					} else {
						clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.serverErrorResponse);
					}
					// Returning right after sending means the handler gets exactly one message on
					// this path instead of two.
					handler.sendEmptyMessage(0);
					return;
				}				
			}			
			
			// Result code 0 means success; the scroll id kept here is later sent back as TSCROLLID
			// by the confirm request.
			if(BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
				clickListener.activity.errorMessage = "";
				clickListener.activity.scrollId = BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "SCROLLID");
				clickListener.activity.emailSent = BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "EMAILSENT");
				clickListener.activity.smsSent = BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "SMSSENT");					
			} else {
				clickListener.activity.errorMessage = BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "RESULTDESC");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Anything thrown in the try block ends here with one generic message; fields assigned
			// before the exception keep their values.
			clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.requestFailed);
		}			
		
		// Sent on every path that reaches this point, whether the reply succeeded or failed.
		handler.sendEmptyMessage(0);
	}
}
