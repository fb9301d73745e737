/*
 * Carries out the pay-to-phone confirmation request off the UI thread. It calls the activity's
 * buildPaymentRequest, appends a checksum and posts the result as the strRequest form field. It
 * then classifies the uppercased reply as an HTML page, a result code of 0, or any other code,
 * whose RESULTDESC becomes the error. Each branch, including the catch, stores its outcome in
 * errorMessage and sends one empty message to the handler, which then rebuilds the UI.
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




class PayToPhoneConfirmThread extends Thread {
    final PayToPhoneConfirmClickListener listener;
    final Handler handler;

    PayToPhoneConfirmThread(PayToPhoneConfirmClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.requestXml = listener.activity.buildPaymentRequest();
            // The hash covers the request as built. appendChecksum's return value replaces
            // requestXml and is the text sent.
            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            // Reset only after the build, so an exception while building still lands in the catch
            // with the connection-error text.
            listener.activity.errorMessage = "";

            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Connection and read timeouts are both 120000 ms, two minutes each.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MiddlewareWS/USSDService.asmx/KitsPayments");

            List paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));

            HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
            if (httpEntity != null) {
                listener.activity.responseXml = EntityUtils.toString(httpEntity).toUpperCase();

                // Uppercasing first lets these prefixes match HTML pages written in any case. For
                // example, <!doctype html> becomes <!DOCTYPE HTML> and maps to the
                // invalid-response text.
                if (listener.activity.responseXml.startsWith("<!DOCTYPE")
                        || listener.activity.responseXml
                        .startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml
                            .startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity
                                .getResources()
                                .getString(ResourceIds2.invalidResponseMessage);
                    } else {
                        listener.activity.errorMessage = listener.activity
                                .getResources()
                                .getString(ResourceIds2.serverErrorMessage);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // The uppercase tag names match the uppercased reply text. Only the exact value 0
            // counts as success and leaves errorMessage empty.
            if (BankActivity
                    .parseTagValueChecked(listener.activity.responseXml,
                            "RESULTCODE").equals("0")) {
                listener.activity.errorMessage = "";
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.activity.errorMessage = BankActivity
                        .parseTagValueChecked(
                                listener.activity.responseXml,
                                "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from building, hashing, the network or parsing is reported to the user
            // as the connection-error text.
            listener.activity.errorMessage = listener.activity
                    .getResources()
                    .getString(ResourceIds2.connectionErrorMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
