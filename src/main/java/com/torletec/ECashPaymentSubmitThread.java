/*
 * Runs the payment submit off the UI thread in the same order as the preview: build, hash, append
 * the checksum, post as strRequest. It then stores the upper-cased reply and a message on the
 * shared payment activity. Unlike the preview, errorMessage holds RESULTDESC on both result codes
 * instead of being emptied on success. The HTML-page check and the exception path both store the
 * generic failure text before the single empty message is sent.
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
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




/**
 * Posts the final payment request built from the preview results and the entered pins.
 */
class ECashPaymentSubmitThread extends Thread {
    final Handler handler;
    final ECashPaymentSubmitClickListener listener;

    ECashPaymentSubmitThread(ECashPaymentSubmitClickListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        // buildSubmitRequest runs on this worker thread and reads the activity's state at the
        // moment the thread starts.
        listener.payment.request = listener.payment.buildSubmitRequest();
        // Digest first, then checksum appended, matching the other requests.
        listener.payment.requestDigest = BankActivity.sha512Hash(listener.payment.request);
        listener.payment.request = BankActivity.appendChecksum(listener.payment.request,
                listener.payment.requestDigest);
        try {
            // A fresh client is made per request, so its two-minute limits do not touch other
            // requests.
            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams params = httpClient.getParams();
            // Two-minute (120000 ms) connection and read limits.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            // Posts to the same endpoint as the preview request; the two differ in the request
            // text built above.
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/eKashPayment");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest",
                    listener.payment.request));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    "UTF-8"));
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                // Upper-cased like the preview reply, so tag lookups work and the stored
                // RESULTDESC text is upper case.
                listener.payment.response = EntityUtils.toString(entity).toUpperCase();
                // An HTML document or error page is treated as a failure and stops the method
                // before any tag is parsed.
                if (listener.payment.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.payment.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.payment.errorMessage = listener.payment.getResources().getString(ResourceIds2.requestFailedMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            Log.d(eCashPayment.logTag, "get account no response received");
            // RESULTDESC is stored on both branches; SubmitHandler decides success from RESULTCODE
            // and shows this text only on failure.
            if (BankActivity.parseTagValueChecked(listener.payment.response, "RESULTCODE").equals("0")) {
                listener.payment.errorMessage = BankActivity.parseTagValueChecked(listener.payment.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            } else {
                listener.payment.errorMessage = BankActivity.parseTagValueChecked(listener.payment.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the generic failure text is used. SubmitHandler then tests the
            // previous response, which could still hold an earlier RESULTCODE.
            listener.payment.errorMessage = listener.payment.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
