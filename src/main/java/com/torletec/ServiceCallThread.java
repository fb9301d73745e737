package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import v.j_2;

import x.g_2;

import z.e_2;

class ServiceCallThread extends Thread{
		final ViewImpsTrnSubmitClickListener mySubmitClickListener;
		final Handler resultHandler;
		
		ServiceCallThread(ViewImpsTrnSubmitClickListener mySubmitClickListener, Handler resultHandler) {
			this.mySubmitClickListener = mySubmitClickListener;
			this.resultHandler = resultHandler;
		}	
				
		@Override
		public void run() {
			try {
				mySubmitClickListener.activity.errorMessage="";
				mySubmitClickListener.activity.requestXml=mySubmitClickListener.activity.buildRequest(mySubmitClickListener.spinner.getSelectedItem().toString());
				mySubmitClickListener.activity.signature=BankActivity.sha512Hash(mySubmitClickListener.activity.requestXml);
				mySubmitClickListener.activity.requestXml= BankActivity.appendChecksum(mySubmitClickListener.activity.requestXml, mySubmitClickListener.activity.signature);
				g_2 httpclient = BankActivity.createHttpClient();
									
				d_2 params = httpclient.b();
				c_2.h(params, 120000);
				c_2.i(params, 120000);
				
				z.b_2 httppost = new e_2("https://apps.bank.example/MobileWS/Accounts.asmx/GETIMPSTRN");
			    
			    List nameValuePairs = new ArrayList<>();
			    nameValuePairs.add(new k_2("strRequest", mySubmitClickListener.activity.requestXml));
			    httppost.l(new y.a_2(nameValuePairs, "UTF-8"));			    
				j_2 resEntity = httpclient.a(httppost).c();
				if (resEntity == null) {					
				}else{
					mySubmitClickListener.activity.rawResponse=X.d_2.d(resEntity);
					mySubmitClickListener.activity.rawResponse=mySubmitClickListener.activity.rawResponse.toUpperCase();
					if(mySubmitClickListener.activity.rawResponse.toUpperCase().startsWith("<!DOCTYPE")||mySubmitClickListener.activity.rawResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
						if(mySubmitClickListener.activity.rawResponse.toUpperCase().startsWith("<!DOCTYPE")){
							mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.htmlPageError);
						}else{
							mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.serverError);
						}						
						resultHandler.sendEmptyMessage(0);
						return;
					}					
				}
				if(!(mySubmitClickListener.activity.rawResponse.indexOf("VSTLRESPONSE")>0)){
					mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
					resultHandler.sendEmptyMessage(0);
					return;
				}
				mySubmitClickListener.activity.responseXml=BankActivity.replaceAll2(mySubmitClickListener.activity.rawResponse,"&LT;","<");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceAll2(mySubmitClickListener.activity.responseXml,"&GT;",">");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceAll2(mySubmitClickListener.activity.responseXml,"&AMP;","&");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceAll2(mySubmitClickListener.activity.responseXml,"&LT;","<");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceAll2(mySubmitClickListener.activity.responseXml,"&GT;",">");
				mySubmitClickListener.activity.responseXml=BankActivity.replaceAll2(mySubmitClickListener.activity.responseXml,"&AMP;","&");
				System.out.println(mySubmitClickListener.activity.responseXml);
				String resCheckSum=BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"VSTLRESPONSE")+"</VSTLRESPONSE>");
				if(mySubmitClickListener.activity.rawResponse.indexOf("VSTLCHECKSUM")>0){
					String checkSum=BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"VSTLCHECKSUM");
				}			
				if(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"RESULTCODE").equals("0")){
					mySubmitClickListener.activity.errorMessage="";
					System.out.println("Hi gg: ");
					resultHandler.sendEmptyMessage(0);
				}else{
					mySubmitClickListener.activity.errorMessage=BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"RESULTDESC");
					resultHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mySubmitClickListener.activity.errorMessage=mySubmitClickListener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
				resultHandler.sendEmptyMessage(0);
			}
		}		
	}
