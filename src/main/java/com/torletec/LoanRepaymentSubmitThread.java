package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import U.k_2;
import V.c_2;
import V.d_2;
import v.j_2;
import x.g_2;
import z.e_2;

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
			this$0.this$0.errorMessage="";this$0.this$0.requestSucceeded=false;
			//BUILD REQUEST AND RESPONSE DATA OBJECTS                			
			if(this$0.this$0.otpRequired) {this$0.this$0.requestXml=this$0.this$0.buildRequestXml(this$0.val$editText4.getText().toString(), this$0.val$editText5.getText().toString(), 1);}
        	else {this$0.this$0.requestXml=this$0.this$0.buildRequestXml(this$0.val$editText4.getText().toString(), "", 1);}
			this$0.this$0.requestHash=BankActivity.sha512Hash(this$0.this$0.requestXml);this$0.this$0.requestXml=BankActivity.appendChecksum(this$0.this$0.requestXml, this$0.this$0.requestHash);
			g_2 httpClient=BankActivity.createHttpClient();
			d_2 httpParameters=httpClient.b();
		    c_2.h(httpParameters, 120000);
		    c_2.i(httpParameters,120000);
		    z.b_2 postMethod=new e_2("https://apps.lender.example/MWWS/Accounts.asmx/LoanRepayment");
		    List<k_2> nameValuePairs=new ArrayList<k_2>();
		    nameValuePairs.add(new k_2("strRequest",this$0.this$0.requestXml));
		    y.a_2 urlEncodedFormEntity=new y.a_2(nameValuePairs,"UTF-8");
		    postMethod.l(urlEncodedFormEntity);		    
		    j_2 httpEntity=httpClient.a(postMethod).c();
		    if(httpEntity!=null)
		    {   
		        this$0.this$0.responseXml=X.d_2.d(httpEntity).toUpperCase();
		        if((this$0.this$0.responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(this$0.this$0.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
				{
					if(this$0.this$0.responseXml.toUpperCase().startsWith("<!DOCTYPE"))this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.doctypeErrorMessage));else this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.serverErrorMessage));
					val$yesOrNoHandler.sendEmptyMessage(0);return;
				}
		    }
			String unescapedXml=BankActivity.replaceAll2(BankActivity.replaceAll2(BankActivity.replaceAll2(this$0.this$0.responseXml,"&LT;","<"),"&GT;",">"),"&AMP;","&");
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
		catch (x.d_2 e) 
		{
			e.printStackTrace();this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.protocolErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
		}
		catch (D.e_2 e) 
		{
			e.printStackTrace();this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.networkErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
		}
        catch(Exception e)
        {
        	e.printStackTrace();this$0.this$0.errorMessage=(this$0.this$0.getResources().getString(ResourceIds2.generalErrorMessage));val$yesOrNoHandler.sendEmptyMessage(0);return;
        } 
	}

}
