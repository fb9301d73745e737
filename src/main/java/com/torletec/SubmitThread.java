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

import z.b_2;
import z.e_2;

/* Network Thread */
class SubmitThread extends Thread {
	final PasswordClickListener listener;
	final Handler handler;

	SubmitThread(PasswordClickListener listener, Handler handler) {
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {

			/* XML frame */
			listener.activity.requestXml = listener.activity.buildRequest(listener.oldPin.getText().toString(), listener.newPin.getText().toString());
			
			/* For filing Checksum */
			listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);

			/* XML frame */
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);
			listener.activity.statusMessage = "";
			
			g_2 httpclient = BankActivity.createHttpClient();
		    
		    d_2 params = httpclient.b();
		    
		    int timeoutConnection = 120000;
		    c_2.h(params, timeoutConnection);
		    int timeoutSocket = 120000;
		    c_2.i(params, timeoutSocket);
		    
		    b_2 httpRequest = new e_2("https://apps.bank.example/MobileWS/Login.asmx/ChangePassword");
		    List nvp	= new ArrayList();
		    nvp.add(new k_2("strRequest",listener.activity.requestXml));
             
		    httpRequest.l(new a_2(nvp, "UTF-8"));
		    j_2 httpEntity = httpclient.a(httpRequest).c();

		    if (httpEntity != null) {
				listener.activity.responseXml = X.d_2.d(httpEntity).toUpperCase();

			    if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
						listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
					
					if(listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_server_page);
					else
						listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_server);
					
					handler.sendEmptyMessage(0);
					
					return;
		    	}
		    }
		    
		    // unescaped copy used only for the checksum check
		    String unescapedXml = BankActivity.replaceAll2(listener.activity.responseXml, "&LT;", "<");
			unescapedXml = BankActivity.replaceAll2(unescapedXml, "&GT;", ">");
			unescapedXml = BankActivity.replaceAll2(unescapedXml, "&AMP;", "&");
			
		    String tmpChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE")+"</VSTLRESPONSE>");
		    
		    if(!tmpChecksum.equalsIgnoreCase((listener.activity.responseXml.indexOf("VSTLCHECKSUM")<=0)? "0" :BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM"))){
				listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_checksum);
				
				handler.sendEmptyMessage(0);
				
		    	return;
		    }else{
		    	if(BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")){
		    		listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.password_changed);
					handler.sendEmptyMessage(0);
		    		return;
		    	}else{
		    		listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
		    		
		    		handler.sendEmptyMessage(0);
		    		return;
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
			listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.error_connection);
			handler.sendEmptyMessage(0);
		} 
	}
}
