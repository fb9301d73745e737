/*
 * Sends the alerts request on a background thread and leaves its outcome on the activity for
 * ViewAlertsResponseHandler. The request XML is built, hashed with SHA-512 and sent with its
 * checksum as the form field strRequest; the reply is uppercased and stored in responseXml. An
 * HTML page, a checksum mismatch, a nonzero RESULTCODE or any exception each set errorMessage,
 * while RESULTCODE "0" leaves it empty. Every path ends by sending exactly one empty message 0, so
 * the handler reads errorMessage to tell success from failure.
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




class ViewAlertsRequestThread extends Thread {

	final ViewAlertsClickListener listener;
	final Handler handler;

	ViewAlertsRequestThread(ViewAlertsClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			listener.activity.requestXml = listener.activity.buildRequestXml();
			listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(
					listener.activity.requestXml, listener.activity.checksum);
			// Cleared before the call so an error from an earlier run does not reach the handler
			// after a success.
			listener.activity.errorMessage = "";
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Both the connect and the read timeout are 120000 ms, two minutes each.
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);
			HttpEntityEnclosingRequestBase httpPost = new HttpPost(
					"https://apps.bank.example/MobileWS/Accounts.asmx/"
							+ "GetDataForAlerts");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpEntity response = httpClient.execute(httpPost)
					.getEntity();
			if (response != null) {
				 // The whole body is uppercased here, which is why every tag name and entity
				 // searched below is written in capitals.
				 listener.activity.responseXml = EntityUtils.toString(
						response).toUpperCase();
				// HTML in place of XML ends the request early; the prefix picks the message,
				// "<!DOCTYPE" giving htmlResponseError and the error-page title giving
				// serverErrorPage.
				if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
						|| listener.activity.responseXml
								.toUpperCase().startsWith(
										"<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.toUpperCase().startsWith(
							"<!DOCTYPE")) {
						listener.activity.errorMessage = listener.activity.getResources()
								.getString(ResourceIds2.htmlResponseError);
					} else {
						listener.activity.errorMessage = listener.activity.getResources()
								.getString(ResourceIds2.serverErrorPage);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// The response body arrives HTML-escaped; only this copy is unescaped for the checksum
			String decodedXml = BankActivity.replaceText(listener.activity.responseXml,
					"&LT;", "<");
			decodedXml = BankActivity.replaceText(decodedXml,
					"&GT;", ">");
			decodedXml = BankActivity.replaceText(decodedXml,
					"&AMP;", "&");

			// The hash covers the rebuilt VSTLRESPONSE element taken from the unescaped copy and
			// is compared, ignoring case, with the VSTLCHECKSUM value.
			String checksumString = "<VSTLRESPONSE>"
					+ BankActivity.extractXmlTag(decodedXml, "VSTLRESPONSE")
					+ "</VSTLRESPONSE>";
			String rChecksum = BankActivity.sha512Hash(checksumString);
			// With no VSTLCHECKSUM in the body the expected value becomes "0", which a SHA-512 hex
			// digest never equals, so the response is rejected.
			String tChecksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(
					decodedXml, "VSTLCHECKSUM") : "0";

			if (!rChecksum.equalsIgnoreCase(tChecksum)) {
				listener.activity.errorMessage = listener.activity.getResources().getString(
						ResourceIds2.checksumError);
				handler.sendEmptyMessage(0);
				return;
			}

			String retVal = BankActivity.parseTagValueChecked(
					listener.activity.responseXml, "RESULTCODE");
			// Success clears errorMessage, which the handler takes as the signal to build the
			// table.
			if (retVal.equals("0")) {
				listener.activity.errorMessage = "";
				handler.sendEmptyMessage(0);
				return;
			}
			// Any other result code passes the server's RESULTDESC text on as the error.
			listener.activity.errorMessage = BankActivity.parseTagValueChecked(
					listener.activity.responseXml, "RESULTDESC");
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(
					ResourceIds2.requestFailed);
			handler.sendEmptyMessage(0);
		}
	}
}
