/*
 * Sends the final loan repayment request on a background thread, including the editText4 value
 * and, when otpRequired is set, the editText5 value. The request and response handling follows the
 * confirmation step, except that the response checksum comparison always runs and a successful
 * result builds a success message with the scroll id. Each outcome is left in errorMessage and
 * requestSucceeded on the activity before sendEmptyMessage(0) wakes
 * LoanRepaymentSubmitResultHandler.
 */
package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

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

class LoanRepaymentSubmitThread extends Thread 
{
	final LoanRepaymentSubmitClickListener listener;
	final Handler yesOrNoHandler;

	LoanRepaymentSubmitThread(LoanRepaymentSubmitClickListener listener, Handler handler) 
	{
		super();
		this.listener = listener;
		this.yesOrNoHandler = handler;
	}

	public void run() 
	{
		try
		{
			// Resetting requestSucceeded here means every path that does not set it true reports
			// failure.
			listener.activity.errorMessage="";listener.activity.requestSucceeded=false;listener.activity.responseXml="";
			//BUILD REQUEST AND RESPONSE DATA OBJECTS                			
			if(listener.activity.otpRequired) {listener.activity.requestXml=listener.activity.buildRequestXml(listener.editText4.getText().toString(), listener.editText5.getText().toString(), 1);}
        	else {listener.activity.requestXml=listener.activity.buildRequestXml(listener.editText4.getText().toString(), "", 1);}
			// The request hash is taken before the checksum is appended to the XML.
			listener.activity.requestHash=BankActivity.sha512Hash(listener.activity.requestXml);listener.activity.requestXml=BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestHash);
			HttpClient httpClient=BankActivity.createHttpClient();
			HttpParams httpParameters=httpClient.getParams();
		    // The connect and read timeouts are both 120000 ms, two minutes each.
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		    HttpConnectionParams.setSoTimeout(httpParameters,120000);
		    HttpEntityEnclosingRequestBase postMethod=new HttpPost("https://apps.lender.example/MWWS/Accounts.asmx/LoanRepayment");
		    List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("strRequest",listener.activity.requestXml));
		    UrlEncodedFormEntity urlEncodedFormEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
		    postMethod.setEntity(urlEncodedFormEntity);		    
		    HttpEntity httpEntity=httpClient.execute(postMethod).getEntity();
		    if(httpEntity!=null)
		    {   
		        // The body is upper-cased here, so the tags, entities and HTML error prefixes are
		        // all matched in upper case.
		        listener.activity.responseXml=EntityUtils.toString(httpEntity).toUpperCase();
		        if((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
				{
					if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.doctypeErrorMessage));else listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.serverErrorMessage));
					yesOrNoHandler.sendEmptyMessage(0);return;
				}
		    }
			// &AMP; is decoded last, so &AMP;GT; stays the literal text &GT;.
			String unescapedXml=BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(listener.activity.responseXml,"&LT;","<"),"&GT;",">"),"&AMP;","&");
			String vstlTagValue=BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE");
			String hashMD5=BankActivity.sha512Hash("<VSTLRESPONSE>"+vstlTagValue+"</VSTLRESPONSE>");
			// Without a VSTLCHECKSUM tag the incoming value is "0", and the comparison below still
			// runs against it, so the response is accepted only when the incoming value matches
			// the computed hash.
			String incomingChecksum=(listener.activity.responseXml.indexOf("VSTLCHECKSUM")<=0)?"0":BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
			if(!hashMD5.equalsIgnoreCase(incomingChecksum))					
			{
				listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.checksumErrorMessage));yesOrNoHandler.sendEmptyMessage(0);return;
			}
			// On result code 0 the message is the success text followed directly by SCROLLID, with
			// no separator; for example, a scroll id 12345 is appended as is. errorMessage carries
			// this success text to the handler.
			if(BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE").equals("0"))
	        {
	        	listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.repaymentSuccessMessage));
                listener.activity.errorMessage=listener.activity.errorMessage+(BankActivity.parseTagValueChecked(listener.activity.responseXml,"SCROLLID"));
	        	listener.activity.requestSucceeded=true;		        	
	        	yesOrNoHandler.sendEmptyMessage(0);return;
	        }
	        else
	        {
				listener.activity.requestSucceeded=false;
	        	// Any other code reports the server's RESULTDESC.
	        	listener.activity.errorMessage=(BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTDESC"));
	        	yesOrNoHandler.sendEmptyMessage(0);return;
	        }
		}
		catch (ClientProtocolException e) 
		{
			// Protocol errors and connect timeouts get their own messages, ahead of the generic
			// catch that handles everything else.
			e.printStackTrace();listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.protocolErrorMessage));yesOrNoHandler.sendEmptyMessage(0);return;
		}
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.networkErrorMessage));yesOrNoHandler.sendEmptyMessage(0);return;
		}
        catch(Exception e)
        {
        	e.printStackTrace();listener.activity.errorMessage=(listener.activity.getResources().getString(ResourceIds2.generalErrorMessage));yesOrNoHandler.sendEmptyMessage(0);return;
        } 
	}

}
