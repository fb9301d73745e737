/*
 * Worker thread that sends a DELMMID request for the account selected in the listener's activity
 * and reports the outcome through that activity's errorMessage field. It builds and signs the
 * request, posts it, rejects HTML error pages and empty replies, checks the reply's checksum and
 * turns the result code into a message. Every return path, including the exception handler, ends
 * with handler.sendEmptyMessage(0), so the receiving handler is expected to read errorMessage to
 * learn the outcome.
 */
package com.torletec;

import resources.AppStrings;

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






class RequestThread extends Thread {
	/**
	 * The listener's activity holds the request, checksum, response and message fields this thread
	 * writes.
	 */
	final DeleteMmidSubmitClickListener listener;
	final Handler handler;
	RequestThread(DeleteMmidSubmitClickListener listener, Handler handler) {
		super();
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {

		try {
			// Reads the selected account from the activity's spinner and passes an empty password
			// to buildDeleteRequest.
			listener.activity.requestXml = listener.activity.buildDeleteRequest(listener.activity.spinner.getSelectedItem().toString(),
					"");
			listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml,
					listener.activity.checksum);
			// Cleared so a message left over from an earlier request is not reported for this one.
			listener.activity.errorMessage = "";
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams params = httpClient.getParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds
			// which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(params, 120000);

			HttpPost httpPost;

			httpPost = new HttpPost(
					"https://apps.bank.example/MobileWS/Accounts.asmx/DELMMID");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					listener.activity.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));

			HttpEntity entity = httpClient.execute(httpPost).getEntity();
			// An empty reply is reported as an unexpected error instead of being parsed.
			if (entity != null) {
				listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();
				if ((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						|| (listener.activity.responseXml
								.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (listener.activity.responseXml.toUpperCase().startsWith(
							"<!DOCTYPE"))
						listener.activity.errorMessage = listener.activity.getResources()
								.getString(AppStrings.doctypeErrorMessage);
					else
						listener.activity.errorMessage = listener.activity.getResources().getString(
								AppStrings.htmlErrorMessage);
					handler.sendEmptyMessage(0);
					return;
				}
			} else {
				listener.activity.errorMessage = listener.activity.getResources().getString(
						AppStrings.unexpectedErrorMessage);
				handler.sendEmptyMessage(0);
				return;
			}
			String responseStr = BankActivity.replaceText(listener.activity.responseXml, "&LT;", "<"); 
			responseStr = BankActivity.replaceText(responseStr, "&GT;", ">");
			responseStr = BankActivity.replaceText(responseStr, "&AMP;", "&");
			String responseInner = responseStr;
			// Prints the decoded reply to standard output.
			System.out.println("out:" + responseInner);

			// Same integrity check as the retrieve request: a missing VSTLCHECKSUM turns the
			// expected value into "0".
			if (!BankActivity.sha512Hash(
					"<VSTLRESPONSE>"
							+ BankActivity.extractXmlTag(responseInner, "VSTLRESPONSE")
							+ "</VSTLRESPONSE>")
					.equalsIgnoreCase(
							(listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0"
									: BankActivity.extractXmlTag(responseInner, "VSTLCHECKSUM"))) {
				listener.activity.errorMessage = listener.activity.getResources().getString(
						AppStrings.checksumErrorMessage);
				handler.sendEmptyMessage(0);
				return;
			}

			String resultCode = BankActivity.parseTagValueChecked(listener.activity.responseXml,
					"RESULTCODE");
			if (resultCode.equals("0")) {
				// On success errorMessage also holds text, the delete success message, so the
				// handler gets a non-empty message for both success and failure.
				listener.activity.errorMessage = listener.activity.getResources().getString(
						AppStrings.deleteSuccessMessage);
				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.activity.errorMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml,
						"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(
					AppStrings.unexpectedErrorMessage);
			handler.sendEmptyMessage(0);
			return;
		}

	}
};
