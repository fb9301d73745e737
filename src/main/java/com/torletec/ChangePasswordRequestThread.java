package com.torletec;

import message.NameValuePair;

import params.HttpConnectionParams;
import params.HttpParams;

import android.os.Handler;

import app.resources.ResourceIds2;

import util.EntityUtilsHelper;

import java.util.ArrayList;
import java.util.List;

import http.HttpResponse;

import client.HttpClient;

import entity.UrlEncodedFormEntity;

import methods.HttpPost;
import methods.HttpRequest;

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

			listener.activity.statusMessage = "";
			HttpClient client = BankActivity.createHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params,
					120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpRequest httpRequest;

			httpRequest = new HttpPost("https://apps.mobilebank.example/MobileWS/Login.asmx/ChangePassword");

							
			List formparams = new ArrayList();
			formparams.add(new NameValuePair("strRequest", listener.activity.requestXml));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpRequest.setEntity(entity);
			HttpResponse response = client.execute(httpRequest).getResponse();

			if (response != null) {
				listener.activity.responseXml = (EntityUtilsHelper.readBody(response))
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
			responseXml = BankActivity.replaceAll2(responseXml, "&LT;", "<");
			responseXml = BankActivity.replaceAll2(responseXml, "&GT;", ">");
			responseXml = BankActivity.replaceAll2(responseXml, "&AMP;", "&");
			String subRsp = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml,
					"VSTLRESPONSE") + "</VSTLRESPONSE>";
			String checksum = BankActivity.sha512Hash(subRsp);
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
			if (!result.equals("0")) {
				listener.activity.statusMessage = BankActivity.parseTagValueChecked(
						listener.activity.responseXml, "RESULTDESC");

				handler.sendEmptyMessage(0);
				return;
			} else {
				listener.activity.success=true;
				if(listener.activity.mode==0)listener.activity.statusMessage=listener.activity.getResources().getString(
						ResourceIds2.pinType1Changed);
				else	listener.activity.statusMessage=listener.activity.getResources().getString(
					ResourceIds2.pinType2Changed);
				
			}

			handler.sendEmptyMessage(0);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(
					ResourceIds2.requestFailed);
			handler.sendEmptyMessage(0);
			return;
		}

	}
}
