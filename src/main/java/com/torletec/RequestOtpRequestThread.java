package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import resources.StringIds;

import v.j_2;

import x.g_2;

import z.e_2;

class RequestOtpRequestThread extends Thread {

	final Handler handler;

	final RequestOtpClickListener listener;

	@Override
	public void run() {
		try {
			this.listener.activity.statusMessage = "";
			this.listener.activity.success = false;

			this.listener.activity.requestXml = this.listener.activity.buildRequestXml("", "", 0);

			this.listener.activity.requestChecksum = BankActivity.sha512Hash(this.listener.activity.requestXml);
			this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);

			g_2 httpClient = BankActivity.createHttpClient();

			d_2 params = httpClient.b();
			c_2.h(params, 120000);
			c_2.i(params, 120000);

			z.b_2 httpPost = new e_2("https://apps.bank.example/BankMWWS/Accounts.asmx/GenerateTransaction");

			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new k_2("strRequest", this.listener.activity.requestXml));
			httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));

			j_2 httpEntity = httpClient.a(httpPost).c();

			if (httpEntity != null) {
				this.listener.activity.responseXml = X.d_2.d(httpEntity).toUpperCase();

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

			String responseXml = BankActivity.replaceAll2(this.listener.activity.responseXml, "&LT;", "<");
			responseXml = BankActivity.replaceAll2(responseXml, "&GT;", ">");
			responseXml = BankActivity.replaceAll2(responseXml, "&AMP;", "&");

			String responseChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");

			String receivedChecksum = (this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(responseXml, "VSTLCHECKSUM") : "0";

			if (!responseChecksum.equalsIgnoreCase(receivedChecksum)) {
				this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.checksumMismatchMessage);

				this.handler.sendEmptyMessage(0);

				return;
			}

			String xmlParseNode = "RESULTCODE";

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
			this.listener.activity.statusMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");

			this.handler.sendEmptyMessage(0);
			return;

		} catch (x.d_2 e) {
			e.printStackTrace();

			this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.protocolErrorMessage);

			this.handler.sendEmptyMessage(0);
			return;
		} catch (D.e_2 e) {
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
