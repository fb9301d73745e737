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

/**
 * Worker that sends the search request and stores the response and errorMessage on the activity.
 * It sends exactly one message on every path.
 */
class ResultFetchThread extends Thread {
    final SearchClickListener listener;
    final Handler handler;

    ResultFetchThread(SearchClickListener listener, Handler handler) {
        this.listener= listener;
        this.handler= handler;
    }
    
    @Override
    public void run() {
        try {

            // We need to wrap network calls in a separate thread
            listener.activity.requestXml = listener.activity.buildCityListRequest();
            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);
            
            // Cleared before the request so ResultHandler sees success unless a later step sets a
            // message.
            listener.activity.errorMessage = "";

            g_2 httpclient = BankActivity.createHttpClient();
            d_2 httpParams = httpclient.b();

            c_2.h(httpParams, 120000);
            c_2.i(httpParams, 120000);

            b_2 httppost = new e_2("https://mobile.bank.example/MWWS/Accounts.asmx/GetAMTList");
            
        	List<k_2> nameValuePairs;
        	nameValuePairs= new ArrayList<k_2>(); 
            nameValuePairs.add(new k_2("strRequest", listener.activity.requestXml)); 
            httppost.l(new a_2(nameValuePairs, "UTF-8"));                

            // If the entity is null, responseBody keeps its value from the earlier city list call,
            // and RESULTCODE is parsed from that old response.
            j_2 entity = httpclient.a(httppost).c();
            if (entity != null) {
                listener.activity.responseBody = X.d_2.d(entity).toUpperCase();
                if (listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE") || 
                    listener.activity.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity.getResources().getString(
                            ResourceIds2.unexpectedPageMessage);
                    } else {
                        listener.activity.errorMessage = listener.activity.getResources().getString(
                            ResourceIds2.serverErrorPageMessage);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                } 
            }
            
            String resultCode = BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTCODE");

            // On success the handler reparses COUNT and the entry tags from responseBody itself.
            if (resultCode.equals("0")) {
            	listener.activity.errorMessage = ""; // Success here
                handler.sendEmptyMessage(0);
                return;                
            }
             
            // Error message received
     		listener.activity.errorMessage = BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTDESC");
            handler.sendEmptyMessage(0);
            return;                
     		
            
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
            return;
        } // end try-catch
    }
}
