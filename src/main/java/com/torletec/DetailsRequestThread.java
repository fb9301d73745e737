/*
 * Runs the recipient-bank lookup off the UI thread. It builds the details request for the typed
 * BIC, hashes it with sha512Hash, joins the hash to the request with appendChecksum and posts the
 * result as form data. It then checks the reply. The outcome is stored in the activity's message,
 * success, responseXml and accountDetails fields through the listener. Each outcome ends with an
 * empty message to the handler, which reads those fields rather than the message contents.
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

import java.util.ArrayList;
import java.util.List;

import resources.StringIds;




class DetailsRequestThread extends Thread {
	final DetailsClickListener listener;
	final Handler handler;

	DetailsRequestThread(final DetailsClickListener listener, final Handler handler) {
		super();
		this.listener = listener;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			// Both fields are reset first because the handler reads both, and several failure
			// paths set only message; without this, a true success left by an earlier lookup would
			// survive a failure.
			this.listener.transfer.message = "";
			this.listener.transfer.success = false;
			// The BIC is read straight from the input field, because transfer.recipientBic is only
			// set after a successful reply.
			this.listener.transfer.requestXml = this.listener.transfer.buildDetailsRequest(this.listener.recipientBicField.getText().toString());
			// The hash is taken over the request as built so far, and appendChecksum then combines
			// the two into the body that is sent.
			this.listener.transfer.checksum = BankActivity.sha512Hash(this.listener.transfer.requestXml);
			this.listener.transfer.requestXml = BankActivity.appendChecksum(this.listener.transfer.requestXml, this.listener.transfer.checksum);  		
			HttpParams params;
			HttpClient httpClient1 = BankActivity.createHttpClient();
			params = httpClient1.getParams();
			// The connect and read timeouts are both 120000 ms, two minutes each.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpEntityEnclosingRequestBase httpPost1 = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetOtherBankDetails");	
			List postParams1 = new ArrayList<>();
			postParams1.add(new BasicNameValuePair("strRequest", this.listener.transfer.requestXml));
			httpPost1.setEntity(new UrlEncodedFormEntity(postParams1, "UTF-8"));
			HttpEntity entity1 = httpClient1.execute(httpPost1).getEntity();
			if (entity1 != null) {
				// The body is upper-cased once here, so every tag lookup below uses upper-case
				// names and escaped entities appear as &LT;, &GT; and &AMP;.
				this.listener.transfer.responseXml = EntityUtils.toString(entity1).toUpperCase();
				// A reply that starts with a doctype or an error-titled HTML page is a server page
				// rather than data, and each of the two cases gets its own message.
				if ((this.listener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (this.listener.transfer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (this.listener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
						this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.serverPageError);
					} else {
						this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.serverError);
					}
					this.handler.sendEmptyMessage(0);
					return;
				}
			}		
			// Only a body that contains VSTLRESPONSE after its first character is parsed; anything
			// else reports invalidResponse.
			if (this.listener.transfer.responseXml.indexOf("VSTLRESPONSE") > 0) {
				// The inner response may arrive entity-escaped, so the escapes are turned back
				// into characters before the tag is extracted. &AMP; is replaced last, so &AMP;LT;
				// becomes &LT; rather than <.
				String parseResponse = BankActivity.replaceText(this.listener.transfer.responseXml, "&LT;", "<");     
				parseResponse = BankActivity.replaceText(parseResponse, "&GT;", ">");
				parseResponse = BankActivity.replaceText(parseResponse, "&AMP;", "&");
				// The hash is taken over the unescaped block wrapped again in its own tags. When
				// the reply has no VSTLCHECKSUM tag, the value it is compared with is "0".
				String responseReqXml = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(parseResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>";
				// The response body must match the checksum sent along with it
				if (!BankActivity.sha512Hash(responseReqXml).equalsIgnoreCase((this.listener.transfer.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(parseResponse, "VSTLCHECKSUM") : "0")) {
					this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.checksumMismatch);	
					this.handler.sendEmptyMessage(0);
					return;
				}
				// RESULTCODE "0" is the only success value: the DETAILS text becomes
				// accountDetails for display. Any other code clears accountDetails and reports
				// bankDetailsNotFound.
				if (BankActivity.parseTagValueChecked(this.listener.transfer.responseXml, "RESULTCODE").equals("0")) {
					this.listener.transfer.success = true;
					this.listener.transfer.accountDetails = BankActivity.parseTagValueChecked(this.listener.transfer.responseXml, "DETAILS");
					this.handler.sendEmptyMessage(0);
				} else {
					this.listener.transfer.success = false;        	
					this.listener.transfer.accountDetails = "";			   
					this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.bankDetailsNotFound);
					this.handler.sendEmptyMessage(0);
				}			  
			} else {
				this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.invalidResponse);
				this.handler.sendEmptyMessage(0);
				return;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.protocolError);
			this.handler.sendEmptyMessage(0);
			return;
		} catch (ConnectTimeoutException ne) {
			ne.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.connectionError);
			this.handler.sendEmptyMessage(0);
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.requestFailed);
			this.handler.sendEmptyMessage(0);
			return;
		}
	}
}
