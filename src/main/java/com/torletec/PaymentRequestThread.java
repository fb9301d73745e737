/*
 * Sends the preview request off the UI thread. It builds and checksums the request, posts it to
 * the payment web service, and checks the response for an HTML error page and for a matching
 * checksum. The outcome goes into the activity's statusMessage. Every branch, including the three
 * catch blocks, ends with handler.sendEmptyMessage(0), which lets PaymentResponseHandler dismiss
 * the progress dialog and react on the UI thread.
 */
package com.torletec;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;








import app.resources.ResourceIds2;

class PaymentRequestThread extends Thread {
	final ConfirmPaymentListener listener;
	final Handler handler;

	PaymentRequestThread(ConfirmPaymentListener listener, Handler handler)
	{
		super();
		this.listener = listener;
		this.handler = handler;
	}

	public void run() {
		try {
			// Reset first, so a message or response left over from an earlier attempt is not read
			// if this run fails before replacing them.
			listener.activity.statusMessage = "";
			listener.activity.responseXml = "";
			listener.activity.requestXml = listener.activity.buildPreviewRequest();
			// The checksum is taken over the request before appendChecksum adds it, so it covers
			// the request body alone.
			listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml,listener.activity.requestChecksum);
			
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams httpRequestParams = httpClient.getParams(); 
			 // 120000 ms, which is two minutes, both for connecting and for waiting on socket
			 // reads.
			 HttpConnectionParams.setConnectionTimeout(httpRequestParams, 120000);
			 HttpConnectionParams.setSoTimeout(httpRequestParams, 120000);
			 
			HttpPost httppost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/IMPSPayment");
			List data = new ArrayList();
			// The whole XML goes as the single form field strRequest, URL-encoded as UTF-8.
			data.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
			httppost.setEntity(new UrlEncodedFormEntity(data,"UTF-8"));
			HttpEntity entity = httpClient.execute(httppost).getEntity();

			// When the entity is null, responseXml keeps the empty string set above and processing
			// continues on it.
			if (entity != null)
			{
				// The whole body is upper-cased, which is why the later entity and tag lookups use
				// upper-case names.
				listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();

				// Server answered with an HTML page instead of a response
				if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlPageError);
					else
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.serverError);

					handler.sendEmptyMessage(0);
					return;
				}

			}

			Log.d("TAG","Response is : "+listener.activity.responseXml);

			// Turns escaped markers back into markup so the embedded tags can be extracted. &AMP;
			// is replaced last, so &AMP;LT; becomes &LT; rather than <.
			String sResponse = BankActivity.replaceText(listener.activity.responseXml,"&LT;","<");
			sResponse = BankActivity.replaceText(sResponse,"&GT;",">");
			sResponse = BankActivity.replaceText(sResponse,"&AMP;","&");

			// The hash is taken over the VSTLRESPONSE element, rebuilt with its own tags, and
			// compared with the VSTLCHECKSUM value.
			String vstlresponse = "<VSTLRESPONSE>"+BankActivity.extractXmlTag(sResponse, "VSTLRESPONSE")+"</VSTLRESPONSE>";     

			//* Checksum Verification *//
			String chechsumbysys = "";
			String checksumbysrv = "";

			chechsumbysys = BankActivity.sha512Hash(vstlresponse);
			// When the tag is missing or sits at index 0, the server checksum is the literal "0",
			// and the comparison below fails unless the computed hash equals it.
			checksumbysrv = listener.activity.responseXml.indexOf("VSTLCHECKSUM")>0?BankActivity.extractXmlTag(sResponse, "VSTLCHECKSUM"):"0";

			if(!chechsumbysys.equalsIgnoreCase(checksumbysrv))
			{
				listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.checksumMismatch);
				// Cleared so the handler cannot read a result code out of the rejected response
				// and shows statusMessage instead.
				listener.activity.responseXml = "";
				handler.sendEmptyMessage(0);
				return;
			}

			// Result code 0 yields the transaction reference label, then " : ", then IMPSTRNREFNO.
			// Any other code shows the server's RESULTDESC.
			String rsltcd = BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE");
			if(rsltcd.equals("0"))
			{
				listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.transactionReferenceLabel)+" : "+BankActivity.parseTagValueChecked(listener.activity.responseXml,"IMPSTRNREFNO");
			}else
			{
				listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTDESC");
			}
			handler.sendEmptyMessage(0);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.protocolError);
			
			handler.sendEmptyMessage(0);
		}catch(ConnectTimeoutException e)
		{
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.networkError);
			
			handler.sendEmptyMessage(0);
		}
		catch (Exception e) {
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.generalError);
			
			handler.sendEmptyMessage(0);
		}

	}
};
