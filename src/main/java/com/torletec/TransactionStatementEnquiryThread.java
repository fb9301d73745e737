package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

import v.j_2;

import x.g_2;

import z.e_2;

class TransactionStatementEnquiryThread extends Thread {
	final TransactionStatementSubmitListener submitListener;
	final Handler handler;

	TransactionStatementEnquiryThread(TransactionStatementSubmitListener submitListener, Handler handler) {
		this.submitListener = submitListener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {

			submitListener.outer.errorMessage = "";
			submitListener.outer.request = submitListener.outer.buildEnquiryRequest(submitListener.spinner.getSelectedItem().toString(),
					submitListener.isinField.getText().toString(),
					submitListener.outer.fromDateField.getText().toString(),
					submitListener.outer.toDateField.getText().toString());

			submitListener.outer.signature = BankActivity.sha512Hash(submitListener.outer.request);
			submitListener.outer.request = BankActivity.appendChecksum(submitListener.outer.request, submitListener.outer.signature);

			g_2 client = BankActivity.createHttpClient();
			d_2 my_httpParams = client.b();
			c_2.h(my_httpParams, 1000 * 120);
			c_2.i(my_httpParams, 1000 * 120);

			z.b_2 postMethod = new e_2("http://203.0.113.13/DematService/DematService.asmx/TransactionEnquiry");
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new k_2("strRequest", submitListener.outer.request));

			postMethod.l(new y.a_2(nameValuePairs, "UTF-8"));

			j_2 hhtpPostResp =client.a(postMethod).c();
			if(hhtpPostResp != null)
			{
				submitListener.outer.response = X.d_2.d(hhtpPostResp).toUpperCase();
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


			String decodedResponse = BankActivity.replaceAll2(BankActivity.replaceAll2(BankActivity.replaceAll2(submitListener.outer.response,"&LT;","<"),"&GT;",">"),"&AMP;","&");
			String dRsp = BankActivity.extractXmlTag(decodedResponse,"VSTLRESPONSE");
			dRsp = "<VSTLRESPONSE>" + dRsp + "</VSTLRESPONSE>";
			String clcSG=BankActivity.sha512Hash(dRsp);									
			if(submitListener.outer.response.indexOf("VSTLCHECKSUM") > 0)
			{										
				String srvSG=BankActivity.extractXmlTag(decodedResponse,"VSTLCHECKSUM");										
			}				    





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
