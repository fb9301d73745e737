/*
 * Second-step counterpart of SendOtpThread, with the same signing, endpoint, timeouts and response
 * checks, but the request carries the OTP and its id. On success it only clears errorMessage;
 * VerifyOtpHandler parses LOGINUSERID from responseXml.
 */
package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;






import resources.StringIds;


class VerifyOtpThread extends Thread {

    final VerifyOtpClickListener listener;
    final Handler handler;

    VerifyOtpThread(final VerifyOtpClickListener listener, final Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        try {
            this.listener.activity.requestXml = this.listener.activity.buildVerifyOtpRequest();
            // The hash covers the XML before appendChecksum adds it.
            this.listener.activity.requestSignature = BankActivity.sha512Hash(this.listener.activity.requestXml);
            this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestSignature);
            // Reset so results from the send step or an earlier verify cannot be mistaken for this
            // reply.
            this.listener.activity.errorMessage = "";
            this.listener.activity.responseXml = "";
            final HttpClient client = BankActivity.createHttpClient();
            final HttpParams httpParams = client.getParams();
            // Two minutes each for connecting and for socket reads.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            final HttpPost httppost = new HttpPost("https://apps.bank.example/MWWS/Login.asmx/ForgotUserID");
            final List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            final HttpEntity responseEntity = client.execute(httppost).getEntity();
            if (responseEntity != null) {
                // Upper-cased so the fixed upper-case checks and tag names below match.
                this.listener.activity.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                // An HTML page instead of XML means the server returned an error page
                if (this.listener.activity.responseXml.startsWith("<!DOCTYPE") || this.listener.activity.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // A DOCTYPE page and a server error page get different messages.
                    if (this.listener.activity.responseXml.startsWith("<!DOCTYPE")) {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.htmlErrorPage);
                    } else {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.serverError);
                    }
                    this.handler.sendEmptyMessage(0);
                } else {
                    // "<VSTLRESPONSE>…" yields index 1 and passes; a missing marker yields -1, and
                    // the early return skips parsing.
                    if (this.listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.invalidResponse);
                        this.handler.sendEmptyMessage(0);
                        return;
                    }
                    // On success, responseXml is left in place for the handler to read
                    // LOGINUSERID.
                    if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
                        this.listener.activity.errorMessage = "";
                        this.handler.sendEmptyMessage(0);
                    } else {
                        this.listener.activity.errorMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
                        this.handler.sendEmptyMessage(0);
                    }
                }
            } else {
                this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.noResponse);
                this.handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Every exception ends in the same generic message, so the handler still runs and
            // dismisses the progress dialog.
            e.printStackTrace();
            this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.requestFailed);
            this.handler.sendEmptyMessage(0);
        }
    }
}
