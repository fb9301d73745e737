/*
 * Sends the preview request off the UI thread, to the same endpoint and in the same way as the
 * payment request, but with the body from buildPreviewRequest. It leaves resultDesc empty on
 * result code 0 and otherwise fills it with the server's message or a connection message. It then
 * sends one empty message to PreviewHandler, which reads the uppercased reply from responseXml.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;





class PreviewThread extends Thread{

	final PreviewClickListener pcl;
	final Handler handler;
	PreviewThread(PreviewClickListener pcl, Handler handler) {
		this.pcl = pcl;
		this.handler = handler;
	}


	public void run(){
		pcl.service.requestXml = pcl.service.buildPreviewRequest();
		// The digest is taken over the XML before appendChecksum adds it.
		pcl.service.requestDigest = pcl.service.sha512Hash(pcl.service.requestXml);
		pcl.service.requestXml = pcl.service.appendChecksum(pcl.service.requestXml, pcl.service.requestDigest);

		try{
			HttpClient httpClient = pcl.service.createHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// The connect and read timeouts are 120000 ms each, two minutes.
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			HttpPost httpPost = new HttpPost("https://apps.mobilebank.example/MWWS/CoreAccounts.asmx/MakePaymentTIGOPush");
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("strRequest", pcl.service.requestXml));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpEntity resEntity = httpClient.execute(httpPost).getEntity();
			// With no entity, responseXml keeps the value left by an earlier request.
			if (resEntity != null){
				pcl.service.responseXml = EntityUtils.toString(resEntity).toUpperCase();

				// A reply that starts as an HTML page is reported as a connection error instead of
				// being parsed.
				if (pcl.service.responseXml.toUpperCase().startsWith("<!DOCTYPE") || pcl.service.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					pcl.service.resultDesc = pcl.service.getResources().getString(StringIds.connectionError);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			if (pcl.service.parseTagValueChecked(pcl.service.responseXml, "RESULTCODE").equals("0")){
				// The empty string is the success signal that PreviewHandler tests by length.
				pcl.service.resultDesc = "";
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
