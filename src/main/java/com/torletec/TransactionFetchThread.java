/*
 * Runs one deposit tax query off the UI thread and leaves the outcome in the activity held by the
 * listener. It builds the request XML through the activity, hashes it, appends the hash, and posts
 * the result as the form field strRequest. It then checks the reply's shape and checksum and reads
 * RESULTCODE. Every exit shown stores an error text (empty on success) in activity.errorMessage
 * and sends empty message 0 to the handler. The handler then reads errorMessage and responseXml.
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






class TransactionFetchThread extends Thread {
final FdTaxQuerySubmitClickListener listener;
final Handler handler;
TransactionFetchThread(FdTaxQuerySubmitClickListener listener, Handler handler) {
	this.listener=listener;
	this.handler=handler;
}
@Override
public void run() {
	try {
		// Cleared first, so an error left over from an earlier query cannot make the handler show
		// a failure for this one.
		listener.activity.errorMessage="";
		listener.activity.requestXml=listener.activity.buildRequestXml();
		listener.activity.requestChecksum=BankActivity.sha512Hash(listener.activity.requestXml);
		// The hash is taken before appending, so the checksum covers only the request body and not
		// itself.
		listener.activity.requestXml=BankActivity.appendChecksum(listener.activity.requestXml,listener.activity.requestChecksum);
		HttpClient tcrv=BankActivity.createHttpClient();
		HttpParams params=tcrv.getParams();
		// Both the connect timeout and the socket read timeout are 120000 ms, two minutes each.
		HttpConnectionParams.setConnectionTimeout(params,120000);
		HttpConnectionParams.setSoTimeout(params,120000);
		HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetTransactionListForView");
		List formParams = new ArrayList();
		formParams.add(new BasicNameValuePair("strRequest",listener.activity.requestXml));                    
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
		httpRequest.setEntity(entity);
		HttpEntity entityResp = tcrv.execute(httpRequest).getEntity();
		// Reset to "" so that a null entity falls through to the invalid-response branch, because
		// indexOf on an empty string returns -1.
		listener.activity.responseXml="";
		if(entityResp!=null) {
		   listener.activity.responseXml=EntityUtils.toString(entityResp);
		   // Upper-cased once here, so all later searches use upper-case tags and entities such as
		   // "&LT;".
		   listener.activity.responseXml=listener.activity.responseXml.toUpperCase();
		   // An HTML page instead of XML picks one of two messages: a DOCTYPE start gives the
		   // HTML-response error, and an error-titled page gives the server-error message.
		   if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
			  if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) 
				 listener.activity.errorMessage=listener.activity.getResources().getString(ResourceIds2.htmlResponseError);
			  else
				 listener.activity.errorMessage=listener.activity.getResources().getString(ResourceIds2.serverErrorPage);
		      handler.sendEmptyMessage(0);
              return;
		   }

		}
		// The match must start after index 0. A reply beginning "<VSTLRESPONSE>" matches at index
		// 1.
		if(listener.activity.responseXml.indexOf("VSTLRESPONSE")>0) {
		   // the checksum is verified on the unescaped copy; the stored response is left as received
		   String decodedXml=BankActivity.replaceText(listener.activity.responseXml,"&LT;","<");
		   decodedXml=BankActivity.replaceText(decodedXml,"&GT;",">");							
		   decodedXml=BankActivity.replaceText(decodedXml,"&AMP;","&");							
		   // The hash is recomputed over the VSTLRESPONSE element, rebuilt with upper-case tags
		   // around its extracted content. It is compared ignoring case with VSTLCHECKSUM. A reply
		   // without that tag is compared against "0".
		   String responseXmlChecksum=BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(decodedXml,"VSTLRESPONSE")+"</VSTLRESPONSE>");
		   String receivedXmlChecksum=listener.activity.responseXml.indexOf("VSTLCHECKSUM")>0?BankActivity.extractXmlTag(decodedXml,"VSTLCHECKSUM"):"0";
		   if(!responseXmlChecksum.equalsIgnoreCase(receivedXmlChecksum)) {
				listener.activity.errorMessage=listener.activity.getResources().getString(ResourceIds2.checksumMismatchError);
				handler.sendEmptyMessage(0);
				return;			   
		   }
		}
		else {
			listener.activity.errorMessage=listener.activity.getResources().getString(ResourceIds2.invalidResponseError);
			handler.sendEmptyMessage(0);
			return;
		}
		// RESULTCODE "0" leaves errorMessage empty, so the handler builds the table. Any other
		// code puts RESULTDESC into errorMessage for display.
		String resultCode=BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE");
		if(resultCode.equals("0")) {
         	handler.sendEmptyMessage(0);		
		}
		else {
		    listener.activity.errorMessage=BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTDESC");
		    handler.sendEmptyMessage(0);
		}
	}catch (Exception e) {
		e.printStackTrace();
		// Any exception in the request, the response reading or the parsing maps to one generic
		// message. The handler is still signalled so that it dismisses the progress dialog.
		listener.activity.errorMessage=listener.activity.getResources().getString(ResourceIds2.requestFailedError);
		handler.sendEmptyMessage(0);
		return;
		
	}
 
	}

}
