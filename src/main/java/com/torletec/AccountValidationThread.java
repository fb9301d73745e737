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

class AccountValidationThread extends Thread {
	
	final AccountValidationFocusListener listener;
	final Handler resultHandler;
	
	AccountValidationThread(AccountValidationFocusListener listener, Handler resultHandler) {
		super();
		this.listener = listener;
		this.resultHandler = resultHandler;
	}
	
	public void run() {
		try {
			listener.screen.errorMessage = "";
			listener.screen.requestXml = listener.screen.buildAccountValidateXml();
			/*** Executing the Recipient Account Validation Request ***/
			listener.screen.requestChecksum = BankActivity.sha512Hash(listener.screen.requestXml);
			listener.screen.requestXml = BankActivity.appendChecksum(listener.screen.requestXml, listener.screen.requestChecksum);
			g_2 httpClient = BankActivity.createHttpClient();
			d_2 params = httpClient.b();
			c_2.h(params, 120000);
			c_2.i(params, 120000);
			z.b_2 accRequest = new e_2("https://apps.bank.example/MWWS/USSDService.asmx/AccountValidation");
			List accPairs = new ArrayList();
			accPairs.add(new k_2("strRequest", listener.screen.requestXml));
			y.a_2 accEntity = new y.a_2(accPairs, "UTF-8");
			accRequest.l(accEntity);
			j_2 responseEntity = httpClient.a(accRequest).c();
			if(responseEntity != null) {
				listener.screen.responseXml= X.d_2.d(responseEntity).toUpperCase();
				if (listener.screen.responseXml.startsWith("<!DOCTYPE") 
						|| listener.screen.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
					if(listener.screen.responseXml.startsWith("<!DOCTYPE")) 
						listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.doctypeResponseError);
					else
						listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.htmlErrorResponse);
					resultHandler.sendEmptyMessage(0);
					return;
				}
			}
			if(listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0) {
				listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.invalidResponse);
				resultHandler.sendEmptyMessage(0);
				return;
			}
			if(BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTCODE").equals("0")) {
				listener.screen.requestSucceeded = true;
				listener.screen.errorMessage = "";
				listener.accountNameView.setText(BankActivity.parseTagValueChecked(listener.screen.responseXml, "NAME"));
				resultHandler.sendEmptyMessage(0);
				return;
            }  else  {
            	listener.screen.requestSucceeded = false;
            	listener.screen.errorMessage = BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTDESC");
            	resultHandler.sendEmptyMessage(0);
            	return;
            }								        
		} catch(Exception e) {
			e.printStackTrace();
			listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.connectionError);
			resultHandler.sendEmptyMessage(0);
		}
	}
}
