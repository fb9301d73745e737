/*
 * Runs the recharge payment off the UI thread and publishes its outcome through the activity's
 * statusMessage and paymentSucceeded fields, followed by one empty message to the handler. The PIN
 * from the activity's PIN field and the value in the listener's input field go into the request
 * XML, which is hashed, given its checksum and posted as strRequest. The reply must pass, in
 * order, the HTML error page test, the VSTLRESPONSE marker test and the checksum comparison.
 * RESULTCODE "0" then counts as success, and any other code shows the server's RESULTDESC.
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





/**
 * Represents the thread that performs the recharge operation.
 */
class MobileRechargePaymentThread extends Thread {
	/**
	 * Creates a new instance with the specified event listener subscribed to
	 * the on-click event and a result handler.
	 * 
	 * @param clickListener
	 *            The event listener subscribed to the on-click event.
	 * @param handler
	 *            The result handler for the recharge operation.
	 */
	MobileRechargePaymentThread(final MobileRechargePaymentClickListener clickListener,
			final Handler handler) {
		this.clickListener = clickListener;
		this.handler = handler;
	}

	// Properties
	private final MobileRechargePaymentClickListener clickListener;
	/**
	 * Gets no payload; every result travels through the activity's fields read after the message
	 * arrives.
	 */
	private final Handler handler;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		try {
			this.clickListener.activity.statusMessage = "";
			// Exceptions only overwrite statusMessage, so clearing the flag here guarantees a
			// failed run never reports success left over from an earlier one.
			this.clickListener.activity.paymentSucceeded = false;
			// The PIN is passed first and the entered OTP second; both are read from their widgets
			// when this thread runs.
			this.clickListener.activity.requestXml = clickListener.activity
					.buildPaymentRequest(
							this.clickListener.activity.pinInput.getText()
									.toString(),
							this.clickListener.numberInput.getText()
									.toString());
			// Hashing happens before appendChecksum, so the checksum covers the request without
			// itself.
			this.clickListener.activity.requestChecksum = BankActivity.sha512Hash(this.clickListener.activity.requestXml);
			this.clickListener.activity.requestXml = BankActivity.appendChecksum(
					this.clickListener.activity.requestXml,
					this.clickListener.activity.requestChecksum);
			HttpClient httpclient = BankActivity.createHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Both the connect and the read limit are two minutes (120000 ms); exceeding either
			// throws into the catch block.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			HttpEntityEnclosingRequestBase httpPost = new HttpPost(
					"https://apps.bank.example/MWWS/Accounts.asmx/MobileRechargePayment");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest",
					this.clickListener.activity.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8"));
			HttpEntity response = httpclient.execute(
					httpPost).getEntity();
			if (response != null) {
				// Uppercasing here means tag names, escapes and the checksum are all compared in
				// uppercase from now on.
				this.clickListener.activity.responseXml = EntityUtils.toString(
						response).toUpperCase();
				// An HTML page in place of the expected reply is classified by its opening:
				// DOCTYPE gives serverPageError, an ERROR title gives serverError.
				if (this.clickListener.activity.responseXml.toUpperCase()
						.startsWith("<!DOCTYPE")
						|| this.clickListener.activity.responseXml
								.toUpperCase().startsWith(
										"<HTML><HEAD><TITLE>ERROR")) {
					if (this.clickListener.activity.responseXml.toUpperCase()
							.startsWith("<!DOCTYPE")) {
						this.clickListener.activity.statusMessage = this.clickListener.activity
								.getResources().getString(ResourceIds2.serverPageError);
					} else {
						this.clickListener.activity.statusMessage = this.clickListener.activity
								.getResources().getString(ResourceIds2.serverError);
					}
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			// A missing marker gives -1 and fails the test; a marker at position 0 fails it too.
			if (this.clickListener.activity.responseXml
					.indexOf("VSTLRESPONSE") <= 0) {
				this.clickListener.activity.statusMessage = this.clickListener.activity
						.getResources().getString(
								ResourceIds2.invalidResponse);
				this.handler.sendEmptyMessage(0);
				return;
			}
			// &AMP; is decoded last so that "&AMP;GT;" ends as "&GT;" and is not decoded twice
			// into ">".
			String strW = BankActivity.replaceText(
					this.clickListener.activity.responseXml, "&LT;", "<");
			strW = BankActivity.replaceText(strW, "&GT;", ">");
			strW = BankActivity.replaceText(strW, "&AMP;", "&");
			String vstlReq = "<VSTLRESPONSE>"
					+ BankActivity.extractXmlTag(strW, "VSTLRESPONSE")
					+ "</VSTLRESPONSE>";
			// The hash is computed over the unescaped, uppercased element with its opening and
			// closing tags restored.
			String responseHash = BankActivity.sha512Hash(vstlReq);
			// Stays "0" when the body carries no VSTLCHECKSUM tag, and that value is what the hash
			// is then compared with.
			String responseCheckSum = "0";
			if (this.clickListener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) {
				responseCheckSum = BankActivity.extractXmlTag(strW, "VSTLCHECKSUM");
			}
			if (!responseHash.equalsIgnoreCase(responseCheckSum)) {
				this.clickListener.activity.statusMessage = this.clickListener.activity
						.getResources().getString(ResourceIds2.checksumMismatch);
				this.handler.sendEmptyMessage(0);
				return;
			}

			// The result code is taken from the raw uppercased body, not from the unescaped text.
			String resultCode = BankActivity.parseTagValueChecked(
					this.clickListener.activity.responseXml, "RESULTCODE");
			if (resultCode.equals("0")) {
				// statusMessage was reset to "" at the start, so this concatenation yields just
				// the rechargeSuccessful text: "" + S gives S.
				this.clickListener.activity.statusMessage = this.clickListener.activity.statusMessage
						+ this.clickListener.activity.getResources()
								.getString(ResourceIds2.rechargeSuccessful);
				this.clickListener.activity.paymentSucceeded = true;
				this.handler.sendEmptyMessage(0);
				return;
			}
			this.clickListener.activity.paymentSucceeded = false;
			this.clickListener.activity.statusMessage = BankActivity.parseTagValueChecked(
					this.clickListener.activity.responseXml, "RESULTDESC");
			this.handler.sendEmptyMessage(0);
		} catch (Exception ex) {
			// Every failure inside the try, such as a timeout or a missing tag, ends here with
			// requestFailed shown and paymentSucceeded still false.
			ex.printStackTrace();
			this.clickListener.activity.statusMessage = this.clickListener.activity
					.getResources().getString(ResourceIds2.requestFailed);
			this.handler.sendEmptyMessage(0);
		}
	}
}
