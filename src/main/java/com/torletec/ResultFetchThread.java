/*
 * Sends the ATM list search on a worker thread and reports back through a Handler. It works on
 * shared fields of the listener's atmlocator activity: it builds and signs requestXml, posts it,
 * stores the upper-cased reply in responseBody and leaves the outcome in errorMessage, where an
 * empty string means success. Every path, the catch included, ends by sending one empty message
 * with what 0, so whoever receives it must read errorMessage to tell success from failure.
 * selectedType and selectedCityCode must already hold the chosen codes, as SearchClickListener
 * sets them before starting the thread.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;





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
            listener.activity.requestXml = listener.activity.buildAtmListRequest();
            // The signature is taken over the bare XML before appendChecksum rewrites requestXml,
            // so these two steps must stay in this order.
            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);
            
            listener.activity.errorMessage = "";

            HttpClient httpclient = BankActivity.createHttpClient();
            HttpParams httpParams = httpclient.getParams();

            // Both limits are in milliseconds: 120000 allows two minutes to connect and two
            // minutes of silence while reading.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpEntityEnclosingRequestBase httppost = new HttpPost("https://mobile.bank.example/MWWS/Accounts.asmx/GetAMTList");
            
        	List<BasicNameValuePair> nameValuePairs;
        	nameValuePairs= new ArrayList<BasicNameValuePair>(); 
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml)); 
            // The whole XML travels as one form field, strRequest, URL-encoded as UTF-8, so a
            // leading '<' goes out as %3C.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                

            // If the entity is null, the request is reported as failed so that RESULTCODE is not
            // parsed from the responseBody left by the earlier city list call.
            HttpEntity entity = httpclient.execute(httppost).getEntity();
            if (entity != null) {
                // The body is upper-cased once here, so tag lookups below use upper-case names and
                // any RESULTDESC text comes back in upper case.
                listener.activity.responseBody = EntityUtils.toString(entity).toUpperCase();
                // An HTML page instead of XML is recognised by its start: '<!doctype html>'
                // upper-cases to '<!DOCTYPE' and gives the unexpected-page text, while a page
                // starting '<html><head><title>Error' gives the server-error text.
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
            } else {
                listener.activity.errorMessage = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
                handler.sendEmptyMessage(0);
                return;
            }
            
            String resultCode = BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTCODE");

            // Only the exact string "0" counts as success; errorMessage is emptied and the listing
            // itself stays in responseBody.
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
            // Any exception from building, sending or parsing, a timeout past the two-minute
            // limits included, is reported as a failed request.
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
            return;
        } // end try-catch
    }
}
