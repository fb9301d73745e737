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

class BuyGoodsPreviewThread extends Thread {

    private final PreviewListener listener;
    private final Handler handler;

    BuyGoodsPreviewThread(PreviewListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

	@Override			
	public void run() {

	    try {
	        // Build preview request xml
            listener.activity.requestXml = listener.activity.buildPreviewRequest();
            listener.activity.requestDigest = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestDigest);
            listener.activity.errorMessage = "";
				     				
	    	// Send preview request
	        g_2 client = BankActivity.createHttpClient();

	        // Set timeouts to 2 minutes
	        d_2 params = client.b();
	        c_2.h(params, 120000);
	        c_2.i(params, 120000);
	       
	        z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/USSDService.asmx/KitsPayments");
	        List nameValuePairs = new ArrayList();
	        nameValuePairs.add(new k_2("strRequest", listener.activity.requestXml));
	        httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));
	        
	        j_2 httpEntity = client.a(httpPost).c();
	
	        if (httpEntity != null) { 
	        	listener.activity.responseXml = X.d_2.d(httpEntity).toUpperCase();        				        	
	        	
	        	if ((listener.activity.responseXml.startsWith("<!DOCTYPE")) || (listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))) {
               	if (listener.activity.responseXml.startsWith("<!DOCTYPE")) {
               		listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.htmlResponseErrorMessage);
               	} else {
               		listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.serverErrorMessage);
               	}

               	handler.sendEmptyMessage(0);
               	return;
	        	}        	
	        } 

	        if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")) {
            	listener.activity.errorMessage = "";
            	listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SCROLLID");
            	listener.activity.emailSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "EMAILSENT");
            	listener.activity.smsSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SMSSENT");
            	listener.activity.businessCode = BankActivity.parseTagValueChecked(listener.activity.responseXml, "BCODE");
            	listener.activity.businessName = BankActivity.parseTagValueChecked(listener.activity.responseXml, "BNAME");
	        	
               	handler.sendEmptyMessage(0);
               	return;
	        }
	        else {
            	listener.activity.errorMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");

               	handler.sendEmptyMessage(0);
               	return;
	        }
	        
	    } catch (Exception e) {

	        e.printStackTrace();
	        listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.requestFailedMessage);
           	handler.sendEmptyMessage(0);
	    }
	}
}
