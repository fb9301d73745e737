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

class TptTransactionSubmitRequestThread extends Thread {

	final Handler handler;

	final TptTransactionSubmitClickListener listener;

	@Override
	public void run() {
		try {
			listener.activity.statusMessage = "";
			listener.activity.success = false;

			if (listener.activity.otpRequired) {
				listener.activity.requestXml = listener.activity.buildRequestXml(listener.amountField.getText().toString(), listener.otpField.getText().toString(), 1);
			} else {
				listener.activity.requestXml = listener.activity.buildRequestXml(listener.amountField.getText().toString(), "", 1);
			}

			listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);

			g_2 httpClient = BankActivity.createHttpClient();

			d_2 params = httpClient.b();
			c_2.h(params, 120000);
			c_2.i(params, 120000);

			z.b_2 httpPost = new e_2("https://apps.bank.example/BankMWWS/Accounts.asmx/GenerateTransaction");

			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new k_2("strRequest", listener.activity.requestXml));
			httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));

			j_2 httpEntity = httpClient.a(httpPost).c();

			if (httpEntity != null) {
				listener.activity.responseXml = X.d_2.d(httpEntity).toUpperCase();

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

			String responseXml = BankActivity.replaceAll2(listener.activity.responseXml, "&LT;", "<");
			responseXml = BankActivity.replaceAll2(responseXml, "&GT;", ">");
			responseXml = BankActivity.replaceAll2(responseXml, "&AMP;", "&");

			String responseChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");

			String receivedChecksum = (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(responseXml, "VSTLCHECKSUM") : "0";

			if (!responseChecksum.equalsIgnoreCase(receivedChecksum)) {
				listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.checksumMismatchMessage);

				handler.sendEmptyMessage(0);

				return;
			}

			String xmlParseNode = "RESULTCODE";

			if (BankActivity.parseTagValueChecked(listener.activity.responseXml, xmlParseNode).equals("0")) {
				listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.transactionSuccessMessage)
						+ BankActivity.parseTagValueChecked(listener.activity.responseXml, "SCROLLID");
				listener.activity.success = true;

				handler.sendEmptyMessage(0);
				return;
			}

			listener.activity.success = false;
			listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");

			handler.sendEmptyMessage(0);
			return;

		} catch (x.d_2 e) {
			e.printStackTrace();

			listener.activity.statusMessage = listener.activity.getResources().getString(StringIds.protocolErrorMessage);

			handler.sendEmptyMessage(0);
			return;
		} catch (D.e_2 e) {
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
