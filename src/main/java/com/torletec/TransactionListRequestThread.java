/*
 * Fetches a transaction list in the background for the date and type chosen on the form, leaving
 * errorMessage and responseXml in the activity for the result handler. Spinner position 0 selects
 * the pending-transaction endpoint, and any other position selects the view endpoint. The reply is
 * screened for HTML error pages and checked against its checksum before RESULTCODE decides the
 * outcome; an empty errorMessage tells the handler the fetch succeeded. Each path, exceptions
 * included, sends one empty message.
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

import resources.StringIds;




class TransactionListRequestThread extends Thread {

	final TransactionListSearchClickListener listener;
	final Handler handler;

	TransactionListRequestThread(TransactionListSearchClickListener searchClickListener, Handler resultHandler) {
		listener = searchClickListener;
		handler = resultHandler;
	}

	public void run()
	{
		try
		{
			// The same spinner position is read again below to choose the URL.
			listener.activity.requestXml = listener.activity.buildRequest(listener.activity.dateInput.getText().toString(), listener.typeSpinner.getSelectedItemPosition());

			// The checksum covers the request before it is appended.
			listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);

			// Both fields are cleared before the call. responseXml stays empty when the server
			// returns no entity, and the handler reads an empty errorMessage as success.
			listener.activity.errorMessage = "";
			listener.activity.responseXml = "";
			HttpClient httpClient = BankActivity.createHttpClient();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			// Connect and read timeouts are each 120000 ms, which is two minutes.
			HttpConnectionParams.setSoTimeout(params, 120000);

			String strRequestUrl = "";
			if (listener.typeSpinner.getSelectedItemPosition() == 0)
				strRequestUrl = "https://apps.bank.example/MWWS/Accounts.asmx/GetPendingTransactionList";
			else
				strRequestUrl = "https://apps.bank.example/MWWS/Accounts.asmx/GetTransactionListForView";

			HttpEntityEnclosingRequestBase httpPost = new HttpPost(strRequestUrl);
			List nameValuePairs = new ArrayList();
			BasicNameValuePair pair = new BasicNameValuePair("strRequest", listener.activity.requestXml);

			nameValuePairs.add(pair);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
			if (httpEntity != null)
			{
				// Upper-casing the reply makes every later tag and entity search use upper-case
				// names.
				listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();
				// A reply starting with a DOCTYPE or an HTML error title is a web page, not
				// service XML, and each kind gets its own error text.
				if ((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
				{
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.htmlResponseError);
					else
						listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.serverErrorResponse);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			// &AMP; is decoded last, so an escaped "&AMP;LT;" ends as "&LT;", not "<".
			String unescapedXml = BankActivity.replaceText(listener.activity.responseXml, "&LT;", "<");
			unescapedXml = BankActivity.replaceText(unescapedXml, "&GT;", ">");
			unescapedXml = BankActivity.replaceText(unescapedXml, "&AMP;", "&");

			String responseBody = BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE");

			// the checksum of the response body must match the one sent by the server
			String computedChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>");
			// The checksum tag must appear after the first character; otherwise "0" is compared.
			String receivedChecksum = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");

			boolean checksumValid = computedChecksum.equalsIgnoreCase(receivedChecksum);

			if (!checksumValid)
			{
				listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.checksumMismatch);
				handler.sendEmptyMessage(0);
			}
			else if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0"))
			{
				// errorMessage is set to empty again so the handler builds the table from
				// responseXml.
				listener.activity.errorMessage = "";
				handler.sendEmptyMessage(0);
			}
			else
			{
				// Any other result code passes the server's RESULTDESC text to the handler as the
				// error.
				listener.activity.errorMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception, including timeouts and a failed request build, ends with the generic
			// failure text.
			listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.requestFailed);
			handler.sendEmptyMessage(0);
		}
	}
}
