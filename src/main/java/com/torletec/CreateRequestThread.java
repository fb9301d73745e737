/*
 * Runs the create-request network call off the UI thread for SendClickListener. It builds the
 * request XML through the listener's activity, adds a checksum, posts it as a form field and turns
 * the reply into a status line. Results go back through fields of that shared activity
 * (requestXml, requestSignature, responseXml, statusMessage), not through return values. Each
 * branch, the catch block included, sets statusMessage and then calls handler.sendEmptyMessage(0).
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
 * SendClickListener starts one of these on each send click that passes its input checks; it keeps
 * no state of its own besides the listener and handler it reports through.
 */
class CreateRequestThread extends Thread {
    final SendClickListener listener;
    final Handler handler;

    CreateRequestThread(SendClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

	@Override
	public void run() {
		try {
			listener.activity.statusMessage = "";
            listener.activity.requestXml = listener.activity.buildCreateRequest();
			// The signature is taken over the bare XML before appendChecksum merges it in, so
			// these two steps must stay in this order.
			listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);

			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);
			System.out.println("Req Format :" + listener.activity.requestXml);
			HttpClient httpClient = BankActivity.createHttpClient();

			HttpParams httpParams = httpClient.getParams();
			// Connect and socket-read timeouts are both 120000 ms, two minutes, set on this
			// client's parameters.
			HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			HttpConnectionParams.setSoTimeout(httpParams, 120000);

			String url = "http://192.168.1.13/wsSRMS/service.asmx/CreateSRMSRequest";

			HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
			List formparams = new ArrayList();
			// The whole XML travels as one URL-encoded form field named strRequest, encoded as
			// UTF-8.
			formparams.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpRequest.setEntity(entity);
			HttpEntity responseEntity = null;

			responseEntity = httpClient.execute(httpRequest).getEntity();
			if (responseEntity != null) {
				listener.activity.responseXml = EntityUtils.toString(responseEntity);
				// Uppercasing lets the tag lookups below use uppercase names such as RESULTCODE;
				// it also uppercases the values they return, such as the request id.
				listener.activity.responseXml = listener.activity.responseXml.toUpperCase();
				System.out.println("response : " + listener.activity.responseXml);

				// A reply that starts with <!DOCTYPE or <HTML><HEAD><TITLE>ERROR is an HTML page,
				// not the XML answer: the first case gets the HTML-page message, the second the
				// server-error message, and the run ends here.
				if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlPageErrorMessage);
					else
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.serverErrorMessage);
					handler.sendEmptyMessage(0);

					return ;
				}
			}

			// If the entity was null, responseXml keeps whatever it held before this run. A reply
			// such as <?XML ...><VSTLRESPONSE>... passes this test; any reply without the tag gets
			// the invalid-response message.
			if( listener.activity.responseXml.indexOf("VSTLRESPONSE") > 0 ) {
				// The unescaped text is computed but not used
				BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(listener.activity.responseXml,"&LT;","<"),"&GT;",">"),"&AMP;","&");
				String tranStatus = "";
				tranStatus = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE");
				// Result code "0" takes the success branch: REQUESTID 57 gives "Request Id : 57".
				// Any other code shows the RESULTDESC text instead.
				if(tranStatus.equals("0")) {
					listener.activity.statusMessage = "Request Id : " + BankActivity.parseTagValueChecked(listener.activity.responseXml, "REQUESTID");
					handler.sendEmptyMessage(0);
				} else {
					listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
					handler.sendEmptyMessage(0);
				}
			} else {
				listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown while building, sending or parsing ends here and is reported as
			// the request-failed message.
			listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
			handler.sendEmptyMessage(0);
		}
	}
}
