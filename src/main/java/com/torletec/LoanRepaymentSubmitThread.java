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
	final LoanRepaymentSubmitClickListener this$0;
	final Handler val$yesOrNoHandler;

	LoanRepaymentSubmitThread(LoanRepaymentSubmitClickListener listener, Handler handler) 
	{
		super();
		this.this$0 = listener;
		this.val$yesOrNoHandler = handler;
	}

	public void run() 
	{
		try
		{
			this$0.this$0.errorMessage="";this$0.this$0.requestSucceeded=false;this$0.this$0.responseXml="";
			//BUILD REQUEST AND RESPONSE DATA OBJECTS                			
			if(this$0.this$0.otpRequired) {this$0.this$0.requestXml=this$0.this$0.buildRequestXml(this$0.val$editText4.getText().toString(), this$0.val$editText5.getText().toString(), 1);}
        	else {this$0.this$0.requestXml=this$0.this$0.buildRequestXml(this$0.val$editText4.getText().toString(), "", 1);}
			this$0.this$0.requestHash=BankActivity.sha512Hash(this$0.this$0.requestXml);this$0.this$0.requestXml=BankActivity.appendChecksum(this$0.this$0.requestXml, this$0.this$0.requestHash);
			HttpClient httpClient=BankActivity.createHttpClient();
			HttpParams httpParameters=httpClient.getParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
		    HttpConnectionParams.setSoTimeout(httpParameters,120000);
		    HttpEntityEnclosingRequestBase postMethod=new HttpPost("https://apps.lender.example/MWWS/Accounts.asmx/LoanRepayment");
		    List<BasicNameValuePair> nameValuePairs=new ArrayList<BasicNameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("strRequest",this$0.this$0.requestXml));
		    UrlEncodedFormEntity urlEncodedFormEntity=new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
		    postMethod.setEntity(urlEncodedFormEntity);		    
		    HttpEntity httpEntity=httpClient.execute(postMethod).getEntity();
		    if(httpEntity!=null)
		    {   
		        this$0.this$0.responseXml=EntityUtils.toString(httpEntity).toUpperCase();
		        if((this$0.this$0.responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(this$0.this$0.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
				{
					if(this$0.this$0.responseXml.toUpperCase().startsWith("<!DOCTYPE"))this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.doctypeErrorMessage));else this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.serverErrorMessage));
					val$yesOrNoHandler.sendEmptyMessage(0);return;
				}
		    }
			String unescapedXml=BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(this$0.this$0.responseXml,"&LT;","<"),"&GT;",">"),"&AMP;","&");
			String vstlTagValue=BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE");
			String hashMD5=BankActivity.sha512Hash("<VSTLRESPONSE>"+vstlTagValue+"</VSTLRESPONSE>");
			String incomingChecksum=(this$0.this$0.responseXml.indexOf("VSTLCHECKSUM")<=0)?"0":BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
			if(!hashMD5.equalsIgnoreCase(incomingChecksum))					
			{
				this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.checksumErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
			}
			if(BankActivity.parseTagValueChecked(this$0.this$0.responseXml,"RESULTCODE").equals("0"))
	        {
	        	this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.repaymentSuccessMessage));
                this$0.this$0.errorMessage=this$0.this$0.errorMessage+(BankActivity.parseTagValueChecked(this$0.this$0.responseXml,"SCROLLID"));
	        	this$0.this$0.requestSucceeded=true;		        	
	        	val$yesOrNoHandler.sendEmptyMessage(0);return;
	        }
	        else
	        {
				this$0.this$0.requestSucceeded=false;
	        	this$0.this$0.errorMessage=(BankActivity.parseTagValueChecked(this$0.this$0.responseXml,"RESULTDESC"));
	        	val$yesOrNoHandler.sendEmptyMessage(0);return;
	        }
		}
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.protocolErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
		}
		catch (ConnectTimeoutException e) 
		{
			e.printStackTrace();this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.networkErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
		}
        catch(Exception e)
        {
        	e.printStackTrace();this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.generalErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
        } 
	}

}
