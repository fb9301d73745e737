/*
 * Runs the password change off the UI thread. It builds the request, hashes it with SHA-512,
 * appends the checksum and posts the result as the form field strRequest. It then checks the reply
 * for an HTML error page, a checksum mismatch and RESULTCODE, and writes message and
 * passwordChanged on the activity. Each path sends exactly one empty message to the handler, which
 * dismisses the progress dialog.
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




class ChangePasswordTask extends Thread {
	final SubmitClickListener submitListener;
	final Handler resultHandler;

	ChangePasswordTask(SubmitClickListener handler1, Handler resultHandler1) {
		super();
		submitListener = handler1;
		resultHandler = resultHandler1;
	}

	@Override
	public void run() {
		try {
			// Reads the EditText contents on this worker thread.
			submitListener.activity.requestXml = submitListener.activity.buildChangePasswordRequest(
					submitListener.oldPasswordField.getText().toString(),
					submitListener.newPasswordField.getText().toString());
			// The hash is taken before appendChecksum, so it covers the request without the
			// checksum itself.
			submitListener.activity.checksum = BankActivity.sha512Hash(submitListener.activity.requestXml);
			submitListener.activity.requestXml = BankActivity.appendChecksum(submitListener.activity.requestXml,
					submitListener.activity.checksum);
			// Cleared so that text from an earlier attempt is not shown if this run fails before
			// setting a new one.
			submitListener.activity.message = "";
			HttpClient client = BankActivity.createHttpClient();
			HttpParams params = client.getParams();
			// 120000 ms, two minutes, for both connecting and waiting on the socket.
			HttpConnectionParams.setConnectionTimeout(params,120000);
			HttpConnectionParams.setSoTimeout(params,120000);
			HttpEntityEnclosingRequestBase post = new HttpPost("https://api.bank.example/MobileWS/Login.asmx/ChangePassword");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					submitListener.activity.requestXml));
			post.setEntity(new UrlEncodedFormEntity(
							nameValuePairs, "UTF-8"));
			HttpEntity entity = client.execute(post).getEntity();
			if (entity != null) {
				// The whole reply is uppercased once, so every later match uses uppercase forms
				// such as "&LT;" and RESULTCODE.
				submitListener.activity.response = EntityUtils.toString(entity)
						.toUpperCase();
				// A reply starting with a DOCTYPE gets htmlPageResponse, and an error title page
				// gets serverErrorResponse. The early return skips the final send, so the handler
				// still gets only one message.
				if (submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")
						|| submitListener.activity.response.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
						submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.htmlPageResponse);
					} else {
						submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.serverErrorResponse);
					}
					
					resultHandler.sendEmptyMessage(0);
					return;
				}

			}
			
			// The order is LT, GT, then AMP. With AMP last, "&AMP;LT;" becomes "&LT;" and not "<".
			String unescapedResponse = BankActivity.replaceText(
					submitListener.activity.response, "&LT;", "<");
			unescapedResponse = BankActivity.replaceText(
					unescapedResponse, "&GT;", ">");
			unescapedResponse = BankActivity.replaceText(
					unescapedResponse, "&AMP;", "&");
			
			// The response body must hash to the checksum sent with it
			String calcChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(unescapedResponse,"VSTLRESPONSE")+"</VSTLRESPONSE>");
			// When VSTLCHECKSUM does not appear after index 0, the literal "0" is compared in
			// place of a received checksum.
			String checkSum = submitListener.activity.response
					.indexOf("VSTLCHECKSUM") > 0 ? BankActivity.extractXmlTag(
							unescapedResponse, "VSTLCHECKSUM") : "0";
			if (!calcChecksum.equalsIgnoreCase(checkSum)) {
				submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.checksumMismatch);
				resultHandler.sendEmptyMessage(0);
				return;
			}
			// RESULTCODE and RESULTDESC are read from the uppercased reply before unescaping, not
			// from unescapedResponse.
			if (BankActivity.parseTagValueChecked(submitListener.activity.response,
					"RESULTCODE").equals(
					"0")) 
			{
				submitListener.activity.passwordChanged = true;
				if (submitListener.activity.passwordType == 0) {
					submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.pinType1Changed);
				} else {
					submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.pinType2Changed);
				}
			} 
			else 
			{
				submitListener.activity.message = BankActivity.parseTagValueChecked(
						submitListener.activity.response, "RESULTDESC");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during building, sending or parsing shows requestFailed, then falls
			// through to the single send below.
			submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.requestFailed);
		}
		resultHandler.sendEmptyMessage(0);
	}
}
