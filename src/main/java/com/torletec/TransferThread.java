/*
 * Sends the transfer itself on a background thread, using the PIN typed into the listener's input
 * field and the details gathered during the charges step. It leaves the outcome in the activity's
 * success and resultMessage fields. The request is built, given a checksum and posted as
 * strRequest, and the reply is checked in the same order as for charges: HTML error page,
 * VSTLRESPONSE wrapper, checksum, then RESULTCODE. Each path sends one empty message to the
 * handler.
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





class TransferThread extends Thread{

	final RtgsEftTransferClickListener clickListener;
	final Handler handler;

	TransferThread(RtgsEftTransferClickListener clickListener,Handler handler){
		super();
		this.clickListener=clickListener;
		this.handler=handler;
	}

	public void run() {
		try {		
			clickListener.activity.resultMessage = "";
			clickListener.activity.success = false;
			// buildTransferRequest reads totalAmount and chargesAmount, which are set only after a
			// charges round has succeeded.
			clickListener.activity.requestXml = clickListener.activity.buildTransferRequest(clickListener.inputField.getText().toString());
			clickListener.activity.checksum = BankActivity.sha512Hash(clickListener.activity.requestXml);
			clickListener.activity.requestXml = BankActivity.appendChecksum(clickListener.activity.requestXml, clickListener.activity.checksum);
			HttpClient httpclient  = BankActivity.createHttpClient();				
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params,120000);     
			HttpConnectionParams.setSoTimeout(params,120000); 
			HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/RTGSNEFTTransfer");
			List<BasicNameValuePair>  nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
			httppost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpEntity responseEntity = httpclient.execute(httppost).getEntity();
			if (responseEntity != null) {
				// Upper-cased once, so every tag and entity name below is matched in capitals.
				clickListener.activity.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
				if (clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || clickListener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (clickListener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
						clickListener.activity.resultMessage = clickListener.activity.getResources().getString(ResourceIds2.server_error);
					} else {
						clickListener.activity.resultMessage = clickListener.activity.getResources().getString(ResourceIds2.server_html_error);
					}
					handler.sendEmptyMessage(0);
					return;
				}
			}
			// An indexOf above zero means the tag name appears after the first character of the
			// reply.
			if (clickListener.activity.responseXml.indexOf("VSTLRESPONSE") > 0) {
				String unescapedXml = BankActivity.replaceText(clickListener.activity.responseXml, "&LT;", "<");
				unescapedXml = BankActivity.replaceText(unescapedXml, "&GT;", ">");
				// &AMP; is decoded last, so an escaped ampersand is not decoded a second time.
				unescapedXml = BankActivity.replaceText(unescapedXml, "&AMP;", "&");
				String responseTemp = BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE");
				String checksumTemp = BankActivity.sha512Hash("<VSTLRESPONSE>" + responseTemp + "</VSTLRESPONSE>");
				// A missing VSTLCHECKSUM tag yields "0", so the match below fails unless the
				// computed hash equals "0".
				String checksumReturned = clickListener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 ? BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM") : "0";
				if (checksumTemp.equalsIgnoreCase(checksumReturned)) {
					if (BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
						// resultMessage was reset to empty at the start, so this append gives the
						// transfer_success text followed by the UTRNO value.
						clickListener.activity.resultMessage += clickListener.activity.getResources().getString(ResourceIds2.transfer_success) + BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "UTRNO");
						clickListener.activity.success = true;
					} else {
						clickListener.activity.success = false;
						clickListener.activity.resultMessage = BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "RESULTDESC");
					}
				} else {
					clickListener.activity.resultMessage = clickListener.activity.getResources().getString(ResourceIds2.checksum_mismatch);
				}
			} else {
				clickListener.activity.resultMessage = clickListener.activity.getResources().getString(ResourceIds2.invalid_response);
			}
			handler.sendEmptyMessage(0);
		} catch (Exception ex) {
			// Any exception, timeouts included, ends here with the generic request_failed message
			// and success still false.
			ex.printStackTrace();
			clickListener.activity.resultMessage = clickListener.activity.getResources().getString(ResourceIds2.request_failed);
			handler.sendEmptyMessage(0);
		}
	}
}
