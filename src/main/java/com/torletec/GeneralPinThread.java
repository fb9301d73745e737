/*
 * Sends one general PIN request for the screen reached through submitListener.activity and reports
 * the outcome back through that screen's fields. run builds the request with
 * buildGeneralPinRequest, hashes it, appends the checksum and posts it as the form field
 * strRequest, then reads the upper-cased XML reply tag by tag. statusMessage, success, otpId,
 * smsSent and emailSent are written on this thread, and each outcome ends by sending an empty
 * message 0 to the handler, so the handler's code must read those fields rather than anything in
 * the message.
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

import resources.StringIds;







import java.util.ArrayList;
import java.util.List;

class GeneralPinThread extends Thread
{
	/**
	 * All request and result state lives in the screen behind this listener, so this thread and
	 * the screen read and write the same fields.
	 */
	final VirtualAccountSubmitListener submitListener;
	final Handler handler;
	GeneralPinThread(VirtualAccountSubmitListener s, Handler h) {
		submitListener = s;
		handler = h;
	}
	@Override
	public void run() {
		try {
			// Clearing success first means every failure path below leaves it false, so the
			// handler sees success only when RESULTCODE is 0.
			submitListener.activity.statusMessage = "";
			submitListener.activity.success = false;
			
			submitListener.activity.request = submitListener.activity.buildGeneralPinRequest();
// Checksum/ Hashing
			submitListener.activity.signature = BankActivity.sha512Hash(submitListener.activity.request);
			// The hash is taken over the bare request before the checksum is appended; swapping
			// these two steps would hash a different string.
			submitListener.activity.request = BankActivity.appendChecksum(submitListener.activity.request, submitListener.activity.signature);

			String url;

			url = "https://mobile.bank.example/MWWS/Accounts.asmx/GeneralPinProcess"; 
// Connection timeouts
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams params = httpClient.getParams();
			// Connect and socket read timeouts are both 120000 ms, which is two minutes.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpEntityEnclosingRequestBase httpPost = new HttpPost(url);
			List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
			valuePairs.add(new BasicNameValuePair("strRequest", submitListener.activity.request));
			httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF-8"));
			HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
			// A null entity carries no reply to parse, so it is reported as an error rather than
			// reusing an earlier response.
			if(httpResponse != null)
			{
				// The body is upper-cased once here, so the prefix checks and the tag names below
				// match in upper case and values such as RESULTDESC come back upper-case too; a
				// body starting with <!doctype html> becomes <!DOCTYPE HTML> and takes the first
				// HTML branch.
				submitListener.activity.response = EntityUtils.toString(httpResponse).toUpperCase();
				if(submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || submitListener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
// HTML response: report a server error
					if(submitListener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
						submitListener.activity.statusMessage = submitListener.activity.getResources().getString(StringIds.htmlResponseError);
					else
						submitListener.activity.statusMessage = submitListener.activity.getResources().getString(StringIds.serverErrorPage);
					handler.sendEmptyMessage(0);
					return;
				}
			}							
			else
			{
				submitListener.activity.statusMessage = submitListener.activity.getResources().getString(StringIds.generalError);
				handler.sendEmptyMessage(0);
				return;
			}
// Returned data is in XML format, so parse it for specific tags
			String strResultCode = BankActivity.parseTagValueChecked(submitListener.activity.response, "RESULTCODE");
//	Successful
			if (strResultCode.equals("0"))
			{
				submitListener.activity.statusMessage = "";
				// These three values are stored only on success; a failure keeps whatever the
				// screen held before.
				submitListener.activity.otpId = BankActivity.parseTagValueChecked(submitListener.activity.response, "OTPID");
				submitListener.activity.smsSent = BankActivity.parseTagValueChecked(submitListener.activity.response, "SMSSENT");
				submitListener.activity.emailSent = BankActivity.parseTagValueChecked(submitListener.activity.response, "EMAILSENT");
				submitListener.activity.success = true;
				handler.sendEmptyMessage(0);
				return;
			}
			else
			{
// get error description and display it
				submitListener.activity.success = false;
				submitListener.activity.statusMessage = BankActivity.parseTagValueChecked(submitListener.activity.response, "RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}								
// error				
		} catch (ClientProtocolException e) {
			// ClientProtocolException and ConnectTimeoutException are IOException subtypes, so
			// they must be caught ahead of Exception, or Java rejects them as unreachable.
			e.printStackTrace();
			submitListener.activity.statusMessage = submitListener.activity.getResources().getString(StringIds.protocolError);
			handler.sendEmptyMessage(0);
// error				
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			submitListener.activity.statusMessage = submitListener.activity.getResources().getString(StringIds.connectionError);
			handler.sendEmptyMessage(0);
// error				
		} catch (Exception e) {
			// A socket read timeout is not a ConnectTimeoutException, so after 120000 ms without
			// data it lands here and shows the general error.
			e.printStackTrace();
			submitListener.activity.statusMessage = submitListener.activity.getResources().getString(StringIds.generalError);
			handler.sendEmptyMessage(0);
		}
	}
}
