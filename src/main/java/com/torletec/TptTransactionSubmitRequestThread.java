/*
 * Posts a third-party transaction request in the background and records the result in the
 * activity's statusMessage and success fields for the result handler. The request comes from the
 * amount and, when required, OTP fields, carries an appended SHA-512 checksum, and is sent as the
 * strRequest form field. The reply is screened for HTML error pages and checked against its own
 * checksum, then read for RESULTCODE, using SCROLLID on success and RESULTDESC otherwise. Each
 * outcome, exceptions included, ends with one empty message to the handler.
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

import resources.StringIds;




class TptTransactionSubmitRequestThread extends Thread {

	final Handler handler;

	final TptTransactionSubmitClickListener listener;

	@Override
	public void run() {
		try {
			listener.activity.statusMessage = "";
			// success is reset because no catch branch assigns it, so a failure after an earlier
			// success still reaches the handler as failed.
			listener.activity.success = false;

			if (listener.activity.otpRequired) {
				listener.activity.requestXml = listener.activity.buildRequestXml(listener.amountField.getText().toString(), listener.otpField.getText().toString(), 1);
			} else {
				listener.activity.requestXml = listener.activity.buildRequestXml(listener.amountField.getText().toString(), "", 1);
			}

			// The checksum covers the request as built, before it is appended.
			listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);

			HttpClient httpClient = BankActivity.createHttpClient();

			HttpParams params = httpClient.getParams();
			// Both limits are 120000 ms, which is two minutes.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);

			HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/BankMWWS/Accounts.asmx/GenerateTransaction");

			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

			if (httpEntity != null) {
				// The reply is upper-cased here, so every tag and entity searched below is in
				// upper case.
				listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();

				// A DOCTYPE start and an HTML error title are told apart so that each gets its own
				// message.
				if ((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.doctypeResponseMessage);
					else {
						listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.htmlErrorResponseMessage);
					}

					handler.sendEmptyMessage(0);

					return;
				}
			}

			// &AMP; is decoded last, so "&AMP;GT;" becomes "&GT;" rather than ">".
			String responseXml = BankActivity.replaceText(listener.activity.responseXml, "&LT;", "<");
			responseXml = BankActivity.replaceText(responseXml, "&GT;", ">");
			responseXml = BankActivity.replaceText(responseXml, "&AMP;", "&");

			// The hash is recomputed over the decoded VSTLRESPONSE body, rewrapped in its tags,
			// and compared without regard to case with VSTLCHECKSUM.
			String responseChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");

			// indexOf must be above 0, so a checksum tag at the very start counts as absent and
			// "0" is compared instead.
			String receivedChecksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(responseXml, "VSTLCHECKSUM") : "0";

			if (!responseChecksum.equalsIgnoreCase(receivedChecksum)) {
				listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.checksumMismatchMessage);

				handler.sendEmptyMessage(0);

				return;
			}

			String xmlParseNode = "RESULTCODE";

			// The result code is read from the upper-cased reply, not from the decoded copy.
			if (BankActivity.parseTagValueChecked(listener.activity.responseXml, xmlParseNode).equals("0")) {
				// statusMessage was emptied at the start, so this is the success text followed
				// directly by the SCROLLID value.
				listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.transactionSuccessMessage)
						+ BankActivity.parseTagValueChecked(listener.activity.responseXml, "SCROLLID");
				listener.activity.success = true;

				handler.sendEmptyMessage(0);
				return;
			}

			listener.activity.success = false;
			// For any other code, the server's RESULTDESC becomes the status shown to the user.
			listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");

			handler.sendEmptyMessage(0);
			return;

		} catch (ClientProtocolException e) {
			// Protocol errors from the HTTP client get their own message, separate from connect
			// timeouts and from every other exception.
			e.printStackTrace();

			listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.protocolErrorMessage);

			handler.sendEmptyMessage(0);
			return;
		} catch (ConnectTimeoutException e) {
			// Only a timeout while connecting lands here. A read timeout is not a
			// ConnectTimeoutException, so it falls through to the general handler.
			e.printStackTrace();

			listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.networkErrorMessage);

			handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			e.printStackTrace();

			listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.generalErrorMessage);

			handler.sendEmptyMessage(0);
			return;
		}
	}

	TptTransactionSubmitRequestThread(TptTransactionSubmitClickListener listener,
			Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}
}
