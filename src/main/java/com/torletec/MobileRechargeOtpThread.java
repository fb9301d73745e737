package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import v.j_2;

import x.g_2;

import y.a_2;

import z.b_2;
import z.e_2;

/**
 * Represents the thread that performs the sending of OTP.
 */
class MobileRechargeOtpThread extends Thread {
	/**
	 * Creates a new instance with the specified event listener subscribed to
	 * the on-click event and a result handler.
	 * 
	 * @param clickListener
	 *            The event listener subscribed to the on-click event.
	 * @param handler
	 *            The result handler for the sending of OTP.
	 */
	MobileRechargeOtpThread(final MobileRechargeOtpClickListener clickListener, final Handler handler) {
		this.clickListener = clickListener;
		this.handler = handler;
	}

	// Properties
	private final MobileRechargeOtpClickListener clickListener;
	private final Handler handler;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		try {
			this.clickListener.activity.statusMessage = "";
			this.clickListener.activity.paymentSucceeded = false;
			this.clickListener.activity.requestXml = clickListener.activity
					.buildOtpRequest();
			this.clickListener.activity.requestChecksum = BankActivity.sha512Hash(this.clickListener.activity.requestXml);
			this.clickListener.activity.requestXml = BankActivity.appendChecksum(
					this.clickListener.activity.requestXml,
					this.clickListener.activity.requestChecksum);
			g_2 httpclient = BankActivity.createHttpClient();
			d_2 httpParameters = httpclient.b();
			c_2.h(httpParameters, (int) 120000);
			c_2.i(httpParameters, (int) 120000);
			b_2 httpPost = new e_2(
					"https://apps.bank.example/MWWS/Accounts.asmx/MobileRechargePayment");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new k_2("strRequest",
					this.clickListener.activity.requestXml));
			httpPost.l(new a_2(
					nameValuePairs, "UTF-8"));
			j_2 response = httpclient.a(
					httpPost).c();
			if (response != null) {
				this.clickListener.activity.responseXml = X.d_2.d(
						response).toUpperCase();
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
			if (this.clickListener.activity.responseXml
					.indexOf("VSTLRESPONSE") <= 0) {
				this.clickListener.activity.statusMessage = this.clickListener.activity
						.getResources().getString(
								ResourceIds2.invalidResponse);
				this.handler.sendEmptyMessage(0);
				return;
			}
			String strW = BankActivity.replaceAll2(
					this.clickListener.activity.responseXml, "&LT;", "<");
			strW = BankActivity.replaceAll2(strW, "&GT;", ">");
			strW = BankActivity.replaceAll2(strW, "&AMP;", "&");
			String vstlReq = "<VSTLRESPONSE>"
					+ BankActivity.extractXmlTag(strW, "VSTLRESPONSE")
					+ "</VSTLRESPONSE>";
			String responseHash = BankActivity.sha512Hash(vstlReq);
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

			String resultCode = BankActivity.parseTagValueChecked(
					this.clickListener.activity.responseXml, "RESULTCODE");
			if (resultCode.equals("0")) {
				this.clickListener.activity.statusMessage = "OTP Send To Your Mobile Number / Email Id";
				this.clickListener.activity.paymentSucceeded = true;
				this.handler.sendEmptyMessage(0);
				return;
			}
			this.clickListener.activity.paymentSucceeded = false;
			this.clickListener.activity.statusMessage = BankActivity.parseTagValueChecked(
					this.clickListener.activity.responseXml, "RESULTDESC");
			this.handler.sendEmptyMessage(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			this.clickListener.activity.statusMessage = this.clickListener.activity
					.getResources().getString(ResourceIds2.requestFailed);
			this.handler.sendEmptyMessage(0);
		}
	}
}
