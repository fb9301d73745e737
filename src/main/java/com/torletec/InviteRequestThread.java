/*
 * Sends one account-opening invitation off the UI thread and turns the server's reply into a
 * status text. It builds the request XML from the listener's mobile and name fields and appends
 * its SHA-512 checksum. It posts the result as the form field strRequest, then upper-cases and
 * checks the reply. Every outcome (error page, checksum mismatch, success, server-reported failure
 * or exception) first writes owner.statusMessage and then sends empty message 0 to resultHandler.
 * The handler reads that shared field when the message arrives, so the field must be set before
 * each send.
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





class InviteRequestThread extends Thread {

	final InviteSubmitListener listener;
	final Handler resultHandler;

	InviteRequestThread(InviteSubmitListener submit, Handler handler) {
		this.listener = submit;
		this.resultHandler = handler;
	}

	@Override
	public void run() {
		try {
			inviteaccount owner = listener.owner;
			// Mobile comes first and name second, matching the parameter order of
			// buildInvitationRequest; the field text is read here on the worker thread.
			owner.requestXml = owner.buildInvitationRequest(listener.mobileField.getText().toString(), listener.nameField.getText().toString());
			owner.requestChecksum = BankActivity.sha512Hash(owner.requestXml);
			// The checksum is taken over the bare request and only then appended, so requestXml
			// changes between these two steps.
			owner.requestXml = BankActivity.appendChecksum(owner.requestXml, owner.requestChecksum);
			owner.statusMessage = "";
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams params = httpClient.getParams();
			// Connect and read timeouts are both 120000 ms, two minutes each, so a silent server
			// ends in the catch block after at most that long per phase.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/InvitationforAccountOpening");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
			httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpEntity httpEntity = httpClient.execute(httpRequest).getEntity();
			if (httpEntity != null) {
				// The body is upper-cased once here, so every later tag name and entity match is
				// written in upper case, such as "&LT;" and "RESULTCODE".
				owner.responseBody = EntityUtils.toString(httpEntity).toUpperCase();
				// A reply that starts like an HTML document rather than the expected XML is
				// reported as a server or error-page failure, and parsing stops here.
				if (owner.responseBody.toUpperCase().startsWith("<!DOCTYPE") || owner.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (owner.responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
						owner.statusMessage = owner.getResources().getString(ResourceIds2.server_error_message);
					} else {
						owner.statusMessage = owner.getResources().getString(ResourceIds2.error_page_message);
					}
					resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			// Entities are decoded in the order lt, gt, amp, so an escaped "&AMP;LT;" becomes
			// "&LT;" and is not turned into a second "<".
			String decodedBody = BankActivity.replaceText(owner.responseBody, "&LT;", "<");
			decodedBody = BankActivity.replaceText(decodedBody, "&GT;", ">");
			decodedBody = BankActivity.replaceText(decodedBody, "&AMP;", "&");
			// Verify the response checksum before trusting the result
			String value = BankActivity.extractXmlTag(decodedBody, "VSTLRESPONSE");
			// The expected checksum is recomputed over the VSTLRESPONSE element rebuilt around its
			// extracted inner text.
			String responseChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + value + "</VSTLRESPONSE>");
			String responseValue;
			// If the checksum tag is absent (-1) or at position 0, the compared value is the
			// literal "0" instead of an extracted hash.
			if (owner.responseBody.indexOf("VSTLCHECKSUM") <= 0) {
				responseValue = "0";
			} else {
				responseValue = BankActivity.extractXmlTag(decodedBody, "VSTLCHECKSUM");
			}
			if (!responseChecksum.equalsIgnoreCase(responseValue)) {
				owner.statusMessage = owner.getResources().getString(ResourceIds2.checksum_error_message);
				resultHandler.sendEmptyMessage(0);
				return;
			}
			// RESULTCODE and RESULTDESC are read from the undecoded upper-cased body; code "0"
			// means success, and any other code shows the server's description.
			if (BankActivity.parseTagValueChecked(owner.responseBody, "RESULTCODE").equals("0")) {
				owner.statusMessage = "Invitation Sent Successfully";
				resultHandler.sendEmptyMessage(0);
			} else {
				owner.statusMessage = BankActivity.parseTagValueChecked(owner.responseBody, "RESULTDESC");
				resultHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a timeout, an I/O failure or a parse failure, ends with the
			// generic failure text.
			inviteaccount owner = listener.owner;
			owner.statusMessage = owner.getResources().getString(ResourceIds2.request_failed_message);
			resultHandler.sendEmptyMessage(0);
		}
	}
}
