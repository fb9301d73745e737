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

/**
 * Posts the demand draft order built from the owner's fields. It always ends by sending one empty
 * message to the handler, on every path.
 */
class DraftSubmitThread extends Thread {
    final DemandDraftSubmitClickListener listener;

    final Handler handler;

    DraftSubmitThread(DemandDraftSubmitClickListener clickListener, Handler resultHandler) {
        super();
    	listener = clickListener;
    	handler = resultHandler;
    }
    
    public void run() {
        try {
	    	// Reset first, so a stale success flag from an earlier submit is never reported.
	    	listener.owner.message = "";
	    	listener.owner.requestSucceeded = false;
	    	
	    	listener.owner.requestXml = listener.owner.buildDemandDraftRequest();
	        
    		listener.owner.requestSignature = BankActivity.sha512Hash(listener.owner.requestXml);
            listener.owner.requestXml = BankActivity.appendChecksum(listener.owner.requestXml, listener.owner.requestSignature);
	
	        g_2 httpClient = BankActivity.createHttpClient();

	        d_2 params = httpClient.b();
	    	c_2.h(params, 120000);
	    	c_2.i(params, 120000);
	    	
	        z.b_2 httpPost = new e_2("https://apps.bank.example/MobileWS/Accounts.asmx/DemandDraftRequest");
	
	        List namevaluepairs = new ArrayList(1);
	        namevaluepairs.add(new k_2("strRequest", listener.owner.requestXml));
	    	
	    	httpPost.l(new y.a_2(namevaluepairs, "UTF-8"));
	    	j_2 httpResponse = httpClient.a(httpPost).c();
	
	    	if (httpResponse != null) {
		    	listener.owner.responseXml = X.d_2.d(httpResponse).toUpperCase();
		        if ((listener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
		        	if (listener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
		        		listener.owner.message = listener.owner.getResources().getString(ResourceIds2.html_response_error);
		        	} else {
		        		listener.owner.message = listener.owner.getResources().getString(ResourceIds2.server_error_response);
		        	}
			        
		        	handler.sendEmptyMessage(0);
		            return;
		        }
	    	}
	        
    		// RESULTCODE 0 is success. The message then shows the reference number from
    		// REFERENCENO.
    		if (BankActivity.parseTagValueChecked(listener.owner.responseXml, "RESULTCODE").equals("0")) {
        		listener.owner.message = listener.owner.getResources().getString(ResourceIds2.reference_number_label) + " : " + BankActivity.parseTagValueChecked(listener.owner.responseXml, "REFERENCENO");
    			listener.owner.requestSucceeded = true;
	        	handler.sendEmptyMessage(0);
	            return;
            }
    		
    		listener.owner.requestSucceeded = false;
			listener.owner.message = BankActivity.parseTagValueChecked(listener.owner.responseXml, "RESULTDESC");
	    	handler.sendEmptyMessage(0);
            return;
    	}
        catch (x.d_2 e) {
        	e.printStackTrace();
   			listener.owner.message = listener.owner.getResources().getString(ResourceIds2.protocol_error);
	        
        	handler.sendEmptyMessage(0);
            return;
        }
    	catch (D.e_2 e) {
        	e.printStackTrace();
   			listener.owner.message = listener.owner.getResources().getString(ResourceIds2.connection_error);
	        
        	handler.sendEmptyMessage(0);
            return;
    	}
        catch (Exception e) {
        	e.printStackTrace();
   			listener.owner.message = listener.owner.getResources().getString(ResourceIds2.request_failed);
	        
        	handler.sendEmptyMessage(0);
            return;
    	}
    }
}
