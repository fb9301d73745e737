/*
 * Runs one transaction-list request off the UI thread and writes every result into the fields of
 * the activity its listener holds, returning nothing itself. It builds the request XML, appends a
 * SHA-512 checksum, posts it as a form field, and then checks the uppercased reply in stages:
 * server HTML page, presence of the response tag, checksum match, and result code. Every exit,
 * including exceptions, sends empty message 0 to the handler, so the receiver must read
 * errorMessage to tell success (still empty) from failure.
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





/**
 * Posts the transaction list request and validates the response.
 */
class FetchThread extends Thread {
	/**
	 * Supplies both the activity whose fields are filled and the spinner whose selected item names
	 * the account.
	 */
	final ViewTransactionsSearchClickListener listener;
	/**
	 * Gets message 0 once per run, whatever the outcome, so results reach the thread that owns the
	 * handler.
	 */
	final Handler handler;

	FetchThread(ViewTransactionsSearchClickListener s, Handler h) {
		super();
		listener = s;
		handler = h;
	}

	public void run() {
		viewtransactions act = listener.activity;
		try {
			// Cleared first so an error or reply left from an earlier search is not read as this
			// one's.
			act.errorMessage = "";
			act.responseXml = null;

			/* build the request */
			act.requestXml = act.buildRequest(listener.spinner
					.getSelectedItem().toString());
			/* checksum */
			act.checksum = BankActivity.sha512Hash(act.requestXml);
			// The checksum is taken before it is appended, so it covers only the bare request XML.
			act.requestXml = BankActivity.appendChecksum(act.requestXml,
					act.checksum);

			/* create the transport */
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// Connect and read timeouts are both 120000 ms (two minutes); exceeding either throws
			// into the catch below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpEntityEnclosingRequestBase httpMethod = new HttpPost(
					"https://mobile.bank.example/BankWS/Accounts.asmx/GetTransactionListForView");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					act.requestXml));
			httpMethod.setEntity(new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8"));
			HttpEntity httpEntity = httpClient.execute(httpMethod).getEntity();
			if (httpEntity != null) {
				// The body is uppercased once here, so every later match uses uppercase names such
				// as VSTLRESPONSE and &LT;.
				act.responseXml = EntityUtils.toString(httpEntity)
						.toUpperCase();
				if (act.responseXml.toUpperCase().startsWith("<!DOCTYPE")
						|| act.responseXml
								.toUpperCase()
								.startsWith(
										"<HTML><HEAD><TITLE>ERROR")) {

					if (act.responseXml.toUpperCase().startsWith(
							"<!DOCTYPE")) {
						act.errorMessage = act.getResources().getString(
								StringIds.htmlResponseError);
					} else {
						
						act.errorMessage = act.getResources().getString(
								StringIds.serverErrorResponse);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// In a reply like <VSTLRESPONSE>..., the tag name sits at index 1, so this check
			// passes only when the name appears after the first character.
			if (act.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				act.errorMessage = act.getResources().getString(
						StringIds.invalidResponseError);
				handler.sendEmptyMessage(0);
				return;
			}
			// Entities are decoded with &AMP; last, so an escaped "&AMP;LT;" becomes "&LT;" rather
			// than "<".
			String processedXml = act.responseXml;
			processedXml = BankActivity.replaceText(processedXml,
					"&LT;", "<");
			processedXml = BankActivity.replaceText(processedXml,
					"&GT;", ">");
			processedXml = BankActivity.replaceText(processedXml,
					"&AMP;", "&");
			// The rebuilt response element is hashed and compared, ignoring case, with
			// VSTLCHECKSUM; when the reply has no checksum tag, the string "0" is used as the
			// expected value.
			if (!BankActivity.sha512Hash(
					"<VSTLRESPONSE>"
							+ BankActivity.extractXmlTag(processedXml,
									"VSTLRESPONSE") + "</VSTLRESPONSE>")
					.equalsIgnoreCase(
							(act.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0"
									: BankActivity.extractXmlTag(
											processedXml, "VSTLCHECKSUM"))) {

				act.errorMessage = act.getResources().getString(
						StringIds.checksumError);
				handler.sendEmptyMessage(0);
				return;
			}
			// Code "0" is success and leaves errorMessage empty; any other code puts the service's
			// RESULTDESC text into errorMessage.
			if (BankActivity.parseTagValueChecked(
					act.responseXml, "RESULTCODE").equals("0")) {
				handler.sendEmptyMessage(0);
				return;
			} else {
				act.errorMessage = BankActivity.parseTagValueChecked(
						act.responseXml, "RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}

		} catch (Exception e) {
			// A failure while building, sending or reading the request ends here with the generic
			// request-failed text.
			e.printStackTrace();
			act.errorMessage = act.getResources().getString(
					StringIds.requestFailedError);
			handler.sendEmptyMessage(0);
		}
	}
}
