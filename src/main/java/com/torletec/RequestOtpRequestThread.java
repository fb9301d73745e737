/*
 * Sends the OTP-generation request off the UI thread and leaves its outcome in the activity's
 * fields. run builds the request XML with request type 0 and appends a SHA-512 checksum. It posts
 * the result as one form field, then checks the reply for HTML error pages, checksum agreement and
 * the result code. Each return path, including each catch block, sets statusMessage and success on
 * the activity and then sends one empty message to the handler. The handler reads those fields on
 * the UI thread, so they must be written before that message is sent.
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




class RequestOtpRequestThread extends Thread {

	final Handler handler;

	final RequestOtpClickListener listener;

	@Override
	public void run() {
		try {
			// Resets the outcome first so that a message or success flag left from an earlier run
			// cannot be shown as this run's result.
			this.listener.activity.statusMessage = "";
			this.listener.activity.success = false;

			// Request type 0 builds the first-step request: TSCROLLID and EMAILPIN are empty and
			// GENPIN is 1.
			this.listener.activity.requestXml = this.listener.activity.buildRequestXml("", "", 0);

			// The checksum is taken over the XML before it is appended, so the receiver can
			// recompute it over the same text.
			this.listener.activity.requestChecksum = BankActivity.sha512Hash(this.listener.activity.requestXml);
			this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);

			HttpClient httpClient = BankActivity.createHttpClient();

			HttpParams params = httpClient.getParams();
			// The connect and read timeouts are both 120000 ms, which is two minutes each.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);

			HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/BankMWWS/Accounts.asmx/GenerateTransaction");

			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
			// The whole XML travels URL-encoded in UTF-8 as a single form field named strRequest.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

			if (httpEntity != null) {
				// The reply is upper-cased once here, which is why every tag name and entity below
				// is written in upper case.
				this.listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();

				// A reply starting with a DOCTYPE or an HTML error title is a web page rather than
				// service XML, so it gets a fixed message and skips the checksum check.
				if ((this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.doctypeResponseMessage);
					else {
						this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.htmlErrorResponseMessage);
					}

					this.handler.sendEmptyMessage(0);
					return;
				}

			}

			// The inner XML arrives entity-escaped and, after upper-casing, the entities read
			// &LT;, &GT; and &AMP;. &AMP; is undone last, so a doubly escaped &AMP;LT; ends as
			// &LT; rather than <.
			String responseXml = BankActivity.replaceText(this.listener.activity.responseXml, "&LT;", "<");
			responseXml = BankActivity.replaceText(responseXml, "&GT;", ">");
			responseXml = BankActivity.replaceText(responseXml, "&AMP;", "&");

			// The hash is recomputed over the VSTLRESPONSE element, rebuilt from its extracted
			// content, and must equal the VSTLCHECKSUM value sent with it.
			String responseChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");

			// Without a VSTLCHECKSUM tag, the received value falls back to "0" for the comparison
			// below.
			String receivedChecksum = (this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(responseXml, "VSTLCHECKSUM") : "0";

			if (!responseChecksum.equalsIgnoreCase(receivedChecksum)) {
				this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.checksumMismatchMessage);

				this.handler.sendEmptyMessage(0);

				return;
			}

			String xmlParseNode = "RESULTCODE";

			// Result code "0" is success: SCROLLID is kept for the second-step request, and
			// SMSSENT and EMAILSENT tell the handler whether to show OTP entry.
			if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, xmlParseNode).equals("0")) {
				this.listener.activity.statusMessage = "";

				this.listener.activity.scrollId = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "SCROLLID");

				this.listener.activity.smsSent = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "SMSSENT");
				this.listener.activity.emailSent = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "EMAILSENT");

				this.listener.activity.success = true;

				this.handler.sendEmptyMessage(0);
				return;
			}

			this.listener.activity.success = false;
			// Any other result code shows the server's RESULTDESC text as the status message.
			this.listener.activity.statusMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");

			this.handler.sendEmptyMessage(0);
			return;

		} catch (ClientProtocolException e) {
			e.printStackTrace();

			this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.protocolErrorMessage);

			this.handler.sendEmptyMessage(0);
			return;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();

			this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.networkErrorMessage);

			this.handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			e.printStackTrace();

			this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.generalErrorMessage);

			this.handler.sendEmptyMessage(0);
			return;
		}
	}

	RequestOtpRequestThread(RequestOtpClickListener listener,
			Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}
}
