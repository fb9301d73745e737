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

import y.a_2;

import z.e_2;

class PayUtilityPaymentThread extends Thread {
	PayUtilityPaymentClickListener outerScope;
	Handler handler;
	
	PayUtilityPaymentThread(PayUtilityPaymentClickListener outerScope, Handler handler){
		this.outerScope = outerScope;
		this.handler = handler;
	}
	
    public void run() {
	try {
			
		outerScope.activity.requestXml = outerScope.activity.buildPreviewRequest();
    	outerScope.activity.encodedRequest = BankActivity.sha512Hash(outerScope.activity.requestXml);
    	outerScope.activity.requestXml = BankActivity.appendChecksum(
    			outerScope.activity.requestXml, outerScope.activity.encodedRequest);
    	outerScope.activity.errorMessage = "";
    	g_2 httpClient = BankActivity.createHttpClient();

		// 120 second timeouts
		d_2 params = httpClient.b();
		c_2.h(params, 120000);
		c_2.i(params,120000);
	
		e_2 httpPost = new e_2("https://apps.bankservice.example/MWWS/USSDService.asmx/KitsPayments");
		List arguments = new ArrayList<>();
		
		arguments.add(new k_2("strRequest",
				outerScope.activity.requestXml));
		a_2 e = new a_2(arguments,
			"UTF-8");
			httpPost.l(e);
	
		j_2 entity = httpClient.a(httpPost).c();
	
		if (entity != null) {
			outerScope.activity.responseXml = X.d_2.d(entity).toUpperCase();
			if (outerScope.activity.responseXml.startsWith("<!DOCTYPE")
				|| outerScope.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
				if (outerScope.activity.responseXml.startsWith("<!DOCTYPE")) 
					outerScope.activity.errorMessage = outerScope.activity.getResources().getString(
						ResourceIds2.errorPageResponse);
				else
					outerScope.activity.errorMessage = outerScope.activity.getResources().getString(
							ResourceIds2.errorHtmlResponse);
				handler.sendEmptyMessage(0);
				return;
			}
		}
	
		if ((BankActivity.parseTagValueChecked(outerScope.activity.responseXml, "RESULTCODE").equals("0"))) 
		{
    			outerScope.activity.errorMessage = "";
    			
    		    outerScope.activity.scrollId = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"SCROLLID");
    			outerScope.activity.emailSent = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"EMAILSENT");
    			outerScope.activity.smsSent = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"SMSSENT");
    			outerScope.activity.payeeName = BankActivity.parseTagValueChecked(outerScope.activity.responseXml,"BNAME");
    			
    			handler.sendEmptyMessage(0);
    			return;
    			
		} else {
    			outerScope.activity.errorMessage = BankActivity.parseTagValueChecked(
		    					outerScope.activity.responseXml,"RESULTDESC");
    			handler.sendEmptyMessage(0);
    			return;
		}

    	} catch (Exception e) {
    		e.printStackTrace();
    		outerScope.activity.errorMessage = outerScope.activity.getResources().getString(
					ResourceIds2.requestFailed);
    		handler.sendEmptyMessage(0);
    		return;
    	}
	} 
};
