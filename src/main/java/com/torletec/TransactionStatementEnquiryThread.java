/*
 * Background thread that builds a statement enquiry from the listener's spinner, ISIN and date
 * fields, signs it with a SHA-512 hash, posts it as form field strRequest and checks the reply.
 * Every path ends by setting the activity's errorMessage (empty on success) and sending empty
 * message 0, so the handler decides what to show from errorMessage and response alone. The
 * request, signature, response and errorMessage fields live on the activity and are shared with
 * the result handler.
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

import app.resources.StringIds;




class TransactionStatementEnquiryThread extends Thread {
	final TransactionStatementSubmitListener submitListener;
	final Handler handler;

	TransactionStatementEnquiryThread(TransactionStatementSubmitListener submitListener, Handler handler) {
		this.submitListener = submitListener;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Any exception from building, sending or parsing is caught below and reported as the
		// requestFailed string.
		try {

			// Cleared first so that an error from an earlier run cannot reach the handler after a
			// success.
			submitListener.outer.errorMessage = "";
			submitListener.outer.request = submitListener.outer.buildEnquiryRequest(submitListener.spinner.getSelectedItem().toString(),
					submitListener.isinField.getText().toString(),
					submitListener.outer.fromDateField.getText().toString(),
					submitListener.outer.toDateField.getText().toString());

			submitListener.outer.signature = BankActivity.sha512Hash(submitListener.outer.request);
			submitListener.outer.request = BankActivity.appendChecksum(submitListener.outer.request, submitListener.outer.signature);

			HttpClient client = BankActivity.createHttpClient();
			HttpParams my_httpParams = client.getParams();
			// Connect and read timeouts are both 1000 * 120 = 120000 ms, which is two minutes.
			HttpConnectionParams.setConnectionTimeout(my_httpParams, 1000 * 120);
			HttpConnectionParams.setSoTimeout(my_httpParams, 1000 * 120);

			HttpEntityEnclosingRequestBase postMethod = new HttpPost("http://203.0.113.13/DematService/DematService.asmx/TransactionEnquiry");
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair("strRequest", submitListener.outer.request));

			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpEntity hhtpPostResp =client.execute(postMethod).getEntity();
			if(hhtpPostResp != null)
			{
				// The body is upper-cased once here, which is why every later tag and entity name
				// is written in capitals.
				submitListener.outer.response = EntityUtils.toString(hhtpPostResp).toUpperCase();
				if(submitListener.outer.response.toUpperCase().startsWith("<!DOCTYPE") || submitListener.outer.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					if(submitListener.outer.response.toUpperCase().startsWith("<!DOCTYPE"))	
						submitListener.outer.errorMessage = submitListener.outer.getResources().getString(StringIds.doctypeResponse);
					else submitListener.outer.errorMessage = submitListener.outer.getResources().getString(StringIds.errorPageResponse);

					handler.sendEmptyMessage(0);
					return;
				}
			}



			if(submitListener.outer.response.indexOf("VSTLRESPONSE") <= 0)
			{
				submitListener.outer.errorMessage = submitListener.outer.getResources().getString(StringIds.invalidResponse);
				handler.sendEmptyMessage(0);
				return;   	    	
			}


			// Undoes entity escaping. &AMP; is replaced last so that, for example, &AMP;LT; ends
			// as the text &LT; instead of turning into <.
			String decodedResponse = BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(submitListener.outer.response,"&LT;","<"),"&GT;",">"),"&AMP;","&");
			String dRsp = BankActivity.extractXmlTag(decodedResponse,"VSTLRESPONSE");
			dRsp = "<VSTLRESPONSE>" + dRsp + "</VSTLRESPONSE>";
			String clcSG=BankActivity.sha512Hash(dRsp);									
			// The checksum is compared, ignoring case and surrounding spaces, only when the reply
			// has a VSTLCHECKSUM tag. A reply without one skips the check.
			if(submitListener.outer.response.indexOf("VSTLCHECKSUM") > 0)
			{										
				String srvSG=BankActivity.extractXmlTag(decodedResponse,"VSTLCHECKSUM");										
				if(!clcSG.trim().equalsIgnoreCase(srvSG.trim()))
				{
					submitListener.outer.errorMessage = submitListener.outer.getResources().getString(StringIds.invalidResponse);
					handler.sendEmptyMessage(0);
					return;
				}
			}				    





			// Result code 0 is success with errorMessage empty. Any other code puts the RESULTDESC
			// text into errorMessage for the handler to show.
			String resultCode = BankActivity.parseTagValueChecked(submitListener.outer.response,"RESULTCODE");
			if(resultCode.equals("0"))
			{
				submitListener.outer.errorMessage="";
				handler.sendEmptyMessage(0);
				return;	
			}
			else
			{
				submitListener.outer.errorMessage= BankActivity.parseTagValueChecked(submitListener.outer.response,"RESULTDESC");
				handler.sendEmptyMessage(0);
				return;
			}

		}//end try
		catch(Exception ex){ex.printStackTrace();submitListener.outer.errorMessage=submitListener.outer.getResources().getString(StringIds.requestFailed);handler.sendEmptyMessage(0);return;}
	}//end run
}
