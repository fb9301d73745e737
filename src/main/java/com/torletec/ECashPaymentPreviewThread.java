/*
 * Runs the payment preview off the UI thread. It builds the request on the payment activity, signs
 * it, posts it as one form field, and leaves the reply and an error text on that activity for
 * ECashPaymentPreviewHandler. Inside the try block, each outcome ends with one empty message to
 * the handler, which then reads those shared fields: success, a server-reported failure, an HTML
 * page or an exception.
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
 * Sends the preview request and reports to the handler. On success it sets errorMessage to an
 * empty string, and PreviewHandler relies on that.
 */
class ECashPaymentPreviewThread extends Thread {
    final ECashPaymentPreviewClickListener listener;
    final Handler handler;

    ECashPaymentPreviewThread(ECashPaymentPreviewClickListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        listener.payment.request = listener.payment.buildPreviewRequest();
        // The digest is computed over the request without the checksum, then appended; keep this
        // order.
        listener.payment.requestDigest = BankActivity.sha512Hash(listener.payment.request);
        listener.payment.request = BankActivity.appendChecksum(listener.payment.request,
                listener.payment.requestDigest);
        try {
            // A new client is made on each run, so the two-minute limits set below apply only to
            // this request.
            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams params = httpClient.getParams();
            // Two-minute (120000 ms) connection and read limits.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/eKashPayment");
            // The whole checksummed request travels as a single url-encoded field named
            // strRequest, encoded as UTF-8.
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest",
                    listener.payment.request));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    "UTF-8"));
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                // Upper-cased so that the tag lookups in PreviewHandler match.
                listener.payment.response = EntityUtils.toString(entity).toUpperCase();
                // A reply that begins like an HTML document or error page is treated as a failed
                // request. The generic failure text is stored, and the method returns before any
                // tag is parsed.
                if (listener.payment.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.payment.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.payment.errorMessage = listener.payment.getResources().getString(ResourceIds2.requestFailedMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            Log.d(eCashPayment.logTag, "get account no response received");
            // Only a RESULTCODE of "0" counts as success; with any other code, the server's
            // RESULTDESC text becomes the message shown to the user.
            if (BankActivity.parseTagValueChecked(listener.payment.response, "RESULTCODE").equals("0")) {
                // An empty string signals success to PreviewHandler; any other text is shown as an
                // error.
                listener.payment.errorMessage = "";
                handler.sendEmptyMessage(0);
            } else {
                listener.payment.errorMessage = BankActivity.parseTagValueChecked(listener.payment.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Network, encoding and parsing exceptions all end in the same generic failure text,
            // so the user sees one message whatever the cause.
            e.printStackTrace();
            listener.payment.errorMessage = listener.payment.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
