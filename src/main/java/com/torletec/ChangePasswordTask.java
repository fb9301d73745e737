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

class ChangePasswordTask extends Thread {
	final SubmitClickListener submitListener;
	final Handler resultHandler;

	ChangePasswordTask(SubmitClickListener handler1, Handler resultHandler1) {
		super();
		submitListener = handler1;
		resultHandler = resultHandler1;
	}

	@Override
	public void run() {
		try {
			submitListener.activity.requestXml = submitListener.activity.buildChangePasswordRequest(
					submitListener.oldPasswordField.getText().toString(),
					submitListener.newPasswordField.getText().toString());
			submitListener.activity.checksum = BankActivity.sha512Hash(submitListener.activity.requestXml);
			submitListener.activity.requestXml = BankActivity.appendChecksum(submitListener.activity.requestXml,
					submitListener.activity.checksum);
			submitListener.activity.message = "";
			g_2 client = BankActivity.createHttpClient();
			d_2 params = client.b();
			c_2.h(params,120000);
			c_2.i(params,120000);
			z.b_2 post = new e_2("https://api.bank.example/MobileWS/Login.asmx/ChangePassword");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new k_2("strRequest",
					submitListener.activity.requestXml));
			post.l(new y.a_2(
							nameValuePairs, "UTF-8"));
			j_2 entity = client.a(post).c();
			if (entity != null) {
				submitListener.activity.response = X.d_2.d(entity)
						.toUpperCase();
				if (submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")
						|| submitListener.activity.response.toUpperCase()
								.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
						submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.htmlPageResponse);
					} else {
						submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.serverErrorResponse);
					}
					
					resultHandler.sendEmptyMessage(0);
					return;
				}

			}
			
			String unescapedResponse = BankActivity.replaceAll2(
					submitListener.activity.response, "&LT;", "<");
			unescapedResponse = BankActivity.replaceAll2(
					unescapedResponse, "&GT;", ">");
			unescapedResponse = BankActivity.replaceAll2(
					unescapedResponse, "&AMP;", "&");
			
			// The response body must hash to the checksum sent with it
			String calcChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(unescapedResponse,"VSTLRESPONSE")+"</VSTLRESPONSE>");
			String checkSum = submitListener.activity.response
					.indexOf("VSTLCHECKSUM") > 0 ? BankActivity.extractXmlTag(
							unescapedResponse, "VSTLCHECKSUM") : "0";
			if (!calcChecksum.equalsIgnoreCase(checkSum)) {
				submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.checksumMismatch);
				resultHandler.sendEmptyMessage(0);
				return;
			}
			if (BankActivity.parseTagValueChecked(submitListener.activity.response,
					"RESULTCODE").equals(
					"0")) 
			{
				submitListener.activity.passwordChanged = true;
				if (submitListener.activity.passwordType == 0) {
					submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.pinType1Changed);
				} else {
					submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.pinType2Changed);
				}
			} 
			else 
			{
				submitListener.activity.message = BankActivity.parseTagValueChecked(
						submitListener.activity.response, "RESULTDESC");
			}
		} catch (Exception e) {
			e.printStackTrace();
			submitListener.activity.message = submitListener.activity.getResources().getString(StringIds.requestFailed);
		}
		resultHandler.sendEmptyMessage(0);
	}
}
