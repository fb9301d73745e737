package com.torletec;

import U.BasicNameValuePair;

import V.HttpConnectionParams;
import V.HttpParams;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

import v.HttpEntity;

import x.HttpClient;

import y.UrlEncodedFormEntity;

import z.HttpPost;

class PayThread extends Thread{

	final PayClickListener pcl;
	final Handler handler;
	PayThread(PayClickListener pcl, Handler handler) {
		this.pcl = pcl;
		this.handler = handler;
	}


	public void run(){
		pcl.service.requestXml = pcl.service.buildPaymentRequest();
		pcl.service.requestDigest = pcl.service.sha512Hash(pcl.service.requestXml);
		pcl.service.requestXml = pcl.service.appendChecksum(pcl.service.requestXml, pcl.service.requestDigest);

		try{
			HttpClient httpClient = pcl.service.createHttpClient();
			HttpParams httpParams = httpClient.b();
			HttpConnectionParams.h(httpParams, 120000);
			HttpConnectionParams.i(httpParams, 120000);

			HttpPost httpPost = new HttpPost("https://apps.mobilebank.example/MWWS/CoreAccounts.asmx/MakePaymentTIGOPush");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", pcl.service.requestXml));
			httpPost.l(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpEntity resEntity = httpClient.a(httpPost).c();
			if (resEntity != null){
				pcl.service.responseXml = X.EntityUtils.d(resEntity).toUpperCase();

				if (pcl.service.responseXml.toUpperCase().startsWith("<!DOCTYPE") || pcl.service.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
					return;
			}

			if (pcl.service.parseTagValueChecked(pcl.service.responseXml, "RESULTCODE").equals("0")){
				pcl.service.resultDesc = pcl.service.parseTagValueChecked(pcl.service.responseXml, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
			else{
				pcl.service.resultDesc = pcl.service.parseTagValueChecked(pcl.service.responseXml, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
		}
		catch (Exception e){
			e.printStackTrace();
			pcl.service.resultDesc = pcl.service.getResources().getString(StringIds.connectionError);
			handler.sendEmptyMessage(0);
		}
	}
}
