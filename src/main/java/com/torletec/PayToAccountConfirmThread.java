/*
 * Runs the pay-to-account confirmation off the UI thread. It builds the confirmation request from
 * the activity, appends a checksum, posts it as a form field and records the outcome in the
 * activity's shared fields. Every path, including exceptions, ends by sending one empty message to
 * the handler given at construction. That handler reads errorMessage to decide what to show; an
 * empty errorMessage means the server returned result code 0.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




class PayToAccountConfirmThread extends Thread
{
    final PayToAccountConfirmClickListener listener;
    final Handler h31;

    PayToAccountConfirmThread(PayToAccountConfirmClickListener listener, Handler h31)
    {
        this.listener = listener;
        this.h31 = h31;
    }

    public void run()
    {
        kitspaytoaccount act = listener.activity;

        try
        {
            act.requestXml = act.buildPaymentConfirmRequest();
            // The hash is taken over the request before the checksum is added, and the combined
            // text from appendChecksum replaces requestXml, which is what gets sent.
            act.requestSignature = BankActivity.sha512Hash(act.requestXml);
            act.requestXml = BankActivity.appendChecksum(act.requestXml,act.requestSignature);
            // Cleared only after the request is built and signed, so an exception from building
            // still ends in the catch with the request-failed text.
            act.errorMessage = "";
            HttpClient httpclient = BankActivity.createHttpClient();
	    HttpParams httpParams = httpclient.getParams();
	    // Both timeouts are in milliseconds, giving 120 seconds to connect and 120 seconds of
	    // waiting between reads.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
	    HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpPost httppost = new HttpPost("https://apps.mobilebank.example/MobileWS/USSDService.asmx/KitsPayments");
            List formparams = new ArrayList();
            formparams.add(new BasicNameValuePair("strRequest",act.requestXml));

            httppost.setEntity(new UrlEncodedFormEntity(formparams,"UTF-8"));
	    HttpEntity response = httpclient.execute(httppost).getEntity();
            if(response!=null)
            {
                // Uppercasing makes the prefix checks and tag lookups case-insensitive. For
                // example, a page starting with <html><head><title>Error becomes
                // <HTML><HEAD><TITLE>ERROR and takes the server-error branch.
                act.responseXml = EntityUtils.toString(response).toUpperCase();
                if(act.responseXml.startsWith("<!DOCTYPE") || act.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))
                {
                    if(act.responseXml.startsWith("<!DOCTYPE"))
                    {
                        act.errorMessage = act.getResources().getString(ResourceIds2.invalidResponse);
                    }
                    else
                    {
                        act.errorMessage = act.getResources().getString(ResourceIds2.serverError);
                    }
                    h31.sendEmptyMessage(0);
                    return;
                }
            }
            else
            {
                act.responseXml = "";
                act.errorMessage = act.getResources().getString(ResourceIds2.invalidResponse);
                h31.sendEmptyMessage(0);
                return;
            }

            if(BankActivity.parseTagValueChecked(act.responseXml,"RESULTCODE").equals("0"))
            {
                act.errorMessage = "";
                h31.sendEmptyMessage(0);
            }
            else
            {
                act.errorMessage = BankActivity.parseTagValueChecked(act.responseXml,"RESULTDESC");
                h31.sendEmptyMessage(0);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            act.errorMessage = act.getResources().getString(ResourceIds2.requestFailed);
            h31.sendEmptyMessage(0);
        }
    }
}
