package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import resources.StringIds;

import v.j_2;

import x.g_2;

import z.e_2;

class PayToCardConfirmRequestThread extends Thread {

	final PayToCardConfirmClickListener clickListener;
	final Handler handler;	
	
	PayToCardConfirmRequestThread(final PayToCardConfirmClickListener clickListener, final Handler h) {
		this.clickListener = clickListener;
		this.handler = h;
	}

	public void run() {
		
		try {
			
			clickListener.activity.requestXml = clickListener.activity.buildConfirmRequest();
			clickListener.activity.requestSignature = BankActivity.sha512Hash(clickListener.activity.requestXml);
			clickListener.activity.requestXml = BankActivity.appendChecksum(clickListener.activity.requestXml, clickListener.activity.requestSignature);
			
			clickListener.activity.errorMessage = "";
			
			g_2 httpClient = BankActivity.createHttpClient();
			
			d_2 httpParams = httpClient.b();

			c_2.h(httpParams, 120000);
			c_2.i(httpParams, 120000);

			z.b_2 httpRequest = new e_2("https://apps.bank.example/MiddlewareWS/USSDService.asmx/KitsPayments");
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new k_2("strRequest", clickListener.activity.requestXml));
			httpRequest.l(new y.a_2(nameValuePairs, "UTF-8"));			
			j_2 entity = httpClient.a(httpRequest).c();

			if (entity != null) {
				clickListener.activity.responseXml = (X.d_2.d(entity)).toUpperCase();
				if(clickListener.activity.responseXml.startsWith("<!DOCTYPE") || clickListener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if(clickListener.activity.responseXml.startsWith("<!DOCTYPE")) {
						clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.unexpectedHtmlResponse);
					} else {
						clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.serverErrorResponse);
					}
					handler.sendEmptyMessage(0);
					return;
				}				
			}			

			if(BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "RESULTCODE").equals("0")) {
				clickListener.activity.errorMessage = "";					
			} else {
				clickListener.activity.errorMessage = BankActivity.parseTagValueChecked(clickListener.activity.responseXml, "RESULTDESC");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			clickListener.activity.errorMessage = clickListener.activity.getResources().getString(StringIds.requestFailed);
		}			
		
		handler.sendEmptyMessage(0);
	}
}
