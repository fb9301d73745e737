/*
 * Sends the MMID generation request off the UI thread and reduces the reply to one message for the
 * user. It builds the request from the selected account and PIN, appends a checksum computed over
 * it, and posts it as strRequest with two-minute timeouts. The upper-cased reply is screened for
 * HTML error pages. Its VSTLRESPONSE hash must then match the received VSTLCHECKSUM before
 * RESULTCODE is read. Each outcome, exceptions included, sets activity.resultMessage and sends a
 * single empty message to the handler.
 */
package com.torletec;

import app.resources.ResourceIds2;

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





class CreateMmidSubmitThread extends Thread {
    final CreateMmidClickListener listener;
    final Handler handler;

    CreateMmidSubmitThread(CreateMmidClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.request = listener.activity.buildMmidRequest(
                    listener.spinner.getSelectedItem().toString(),
                    listener.text.getText().toString());

            // The checksum covers the request as built, before appendChecksum adds it to the text
            // that is sent.
            listener.activity.signature = BankActivity.sha512Hash(listener.activity.request);
            listener.activity.request = BankActivity.appendChecksum(listener.activity.request, listener.activity.signature);

            // Reset after the request is built; every later exit assigns it again before notifying
            // the handler.
            listener.activity.resultMessage = "";

            HttpClient httpclient = BankActivity.createHttpClient();
            HttpParams params = httpclient.getParams();
            // 120 * 1000 ms is two minutes both for connecting and for each read; running out
            // throws into the catch block.
            HttpConnectionParams.setConnectionTimeout(params, 120 * 1000);
            HttpConnectionParams.setSoTimeout(params, 120 * 1000);
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GENMMID");
            List strRequest = new ArrayList<>();
            strRequest.add(new BasicNameValuePair("strRequest", listener.activity.request));
            httpPost.setEntity(new UrlEncodedFormEntity(strRequest, "UTF-8"));
            HttpEntity entity = httpclient.execute(httpPost).getEntity();

            if (entity != null) {
                // After upper-casing, every later match, such as &LT; or RESULTCODE, works on
                // upper-case text.
                listener.activity.response = EntityUtils.toString(entity).toUpperCase();

                // Check for error response
                if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    // A DOCTYPE page maps to htmlPageError, and a page with an ERROR title maps to
                    // serverError.
                    if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.htmlPageError);
                    } else {
                        listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.serverError);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            } else {
                // A reply with no entity is treated as a server error.
                listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.serverError);
                handler.sendEmptyMessage(0);
                return;
            }

            // Process the response
            String out = listener.activity.response;
            // Escaped brackets and ampersands are restored so the VSTLRESPONSE and VSTLCHECKSUM
            // elements can be extracted from the decoded text.
            out = BankActivity.replaceText(out, "&LT;", "<");
            out = BankActivity.replaceText(out, "&GT;", ">");
            out = BankActivity.replaceText(out, "&AMP;", "&");

            System.out.println("out:" + out);

            String verify = BankActivity.sha512Hash("<VSTLRESPONSE>" +
                    BankActivity.extractXmlTag(out, "VSTLRESPONSE") +
                    "</VSTLRESPONSE>");

            // The check here is mandatory. When the raw response has no VSTLCHECKSUM after its
            // first character, the computed hash is compared with the literal "0", and a mismatch
            // yields checksumMismatch.
            String signature = "0";
            if (listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                signature = BankActivity.extractXmlTag(out, "VSTLCHECKSUM");
            }

            if (!verify.equalsIgnoreCase(signature)) {
                listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.checksumMismatch);
                handler.sendEmptyMessage(0);
                return;
            }

            // Signature verified - check result
            if (BankActivity.parseTagValueChecked(listener.activity.response, "RESULTCODE").equals("0")) {
                listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.mmidCreatedPrefix) +
                        BankActivity.parseTagValueChecked(listener.activity.response, "MMID");
                handler.sendEmptyMessage(0);
                return;
            }

            // Transaction failed: show the result description
            listener.activity.resultMessage = BankActivity.parseTagValueChecked(listener.activity.response, "RESULTDESC");
            handler.sendEmptyMessage(0);
            return;
        } catch (Exception je) {
            je.printStackTrace();
            // Any exception above, a timeout included, replaces the message with requestFailed
            // while still notifying the handler, so the progress dialog closes.
            listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.requestFailed);
            handler.sendEmptyMessage(0);
        }
    }
}
