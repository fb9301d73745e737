/*
 * Sends a password or PIN change request on a worker thread and reports through the handler. The
 * request built from the old and new password fields is checksummed and posted. The upper-cased
 * reply is refused if it is an HTML error page or if its checksum does not match; otherwise
 * RESULTCODE decides. Success sets success and picks the message by mode, and any exception
 * reports requestFailed.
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

import app.resources.ResourceIds2;


import java.util.ArrayList;
import java.util.List;





class ChangePasswordRequestThread extends Thread {

	ChangePasswordSubmitClickListener listener;
	Handler handler;

	ChangePasswordRequestThread(ChangePasswordSubmitClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	public void run() {
		try {
			listener.activity.requestXml = listener.activity.buildRequest(
					listener.oldPassword.getText().toString(), listener.newPassword.getText().toString());
			listener.activity.checksum = BankActivity.sha512Hash(
					listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(
					listener.activity.requestXml, listener.activity.checksum);

			// Cleared after the request is built; if building throws, the catch branch supplies
			// the message instead.
			listener.activity.statusMessage = "";
			HttpClient client = BankActivity.createHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params,
					120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpEntityEnclosingRequestBase httpRequest;

			httpRequest = new HttpPost("https://apps.mobilebank.example/MobileWS/Login.asmx/ChangePassword");

							
			List formparams = new ArrayList();
			formparams.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpRequest.setEntity(entity);
			HttpEntity response = client.execute(httpRequest).getEntity();

			if (response != null) {
				// Upper-casing is why tags and entities below are matched in capitals, and why a
				// RESULTDESC shown to the user is in capitals.
				listener.activity.responseXml = (EntityUtils.toString(response))
						.toUpperCase();
				if (listener.activity.responseXml.toUpperCase().startsWith(
						"<!DOCTYPE")
						|| listener.activity.responseXml.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.toUpperCase()
							.startsWith("<!DOCTYPE")) {
						listener.activity.statusMessage = listener.activity.getResources()
								.getString(ResourceIds2.htmlResponseError);
					} else {
						listener.activity.statusMessage = listener.activity.getResources()
								.getString(ResourceIds2.serverError);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// Verify the checksum sent with the VSTLRESPONSE body
			String responseXml = listener.activity.responseXml;
			// Entity names are matched in capitals because the body was upper-cased, so
			// &LT;VSTLRESPONSE&GT; becomes <VSTLRESPONSE> before extraction.
			responseXml = BankActivity.replaceText(responseXml, "&LT;", "<");
			responseXml = BankActivity.replaceText(responseXml, "&GT;", ">");
			responseXml = BankActivity.replaceText(responseXml, "&AMP;", "&");
			String subRsp = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml,
					"VSTLRESPONSE") + "</VSTLRESPONSE>";
			// The hash covers the VSTLRESPONSE element re-wrapped in its tags, not just its inner
			// content.
			String checksum = BankActivity.sha512Hash(subRsp);
			// When VSTLCHECKSUM is absent or appears only at position 0, the expected value
			// becomes "0" and the comparison below still runs, so the reply is not accepted
			// without a check.
			String rChecksum = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0"
					: BankActivity.extractXmlTag(responseXml, "VSTLCHECKSUM");
			if (!checksum.equalsIgnoreCase(rChecksum)) {
				listener.activity.statusMessage = listener.activity.getResources().getString(
						ResourceIds2.checksumError);
				handler.sendEmptyMessage(0);
				return;
			}

			String result = BankActivity.parseTagValueChecked(listener.activity.responseXml,
					"RESULTCODE");
			// Only the exact text "0" is success; any other code shows RESULTDESC and leaves
			// success unchanged.
			if (!result.equals("0")) {
				listener.activity.statusMessage = BankActivity.parseTagValueChecked(
						listener.activity.responseXml, "RESULTDESC");

				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.activity.success=true;
				// mode 0 picks pinType1Changed; any other mode value, for example 1, picks
				// pinType2Changed.
				if(listener.activity.mode==0)listener.activity.statusMessage=listener.activity.getResources().getString(
						ResourceIds2.pinType1Changed);
				else	listener.activity.statusMessage=listener.activity.getResources().getString(
					ResourceIds2.pinType2Changed);
				
			}

			handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			// One catch covers network, encoding and parsing failures alike, and all of them are
			// reported as requestFailed.
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(
					ResourceIds2.requestFailed);
			handler.sendEmptyMessage(0);
			return;
		}

	}
}
