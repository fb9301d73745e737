/*
 * Runs the deposit-list web service call off the UI thread for the click listener and leaves the
 * outcome in the owning activity's fields. It builds and signs the request XML for the selected
 * spinner entry, posts it as a form field, upper-cases the reply into responseXml, and sets
 * errorMessage to empty on success or to a message on failure. Every path, including a caught
 * exception, ends with one empty message to the result handler, which reads those same fields on
 * the UI thread.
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

import resources.StringIds;





class DepositFetchThread extends Thread {
    final DepositInquiryClickListener listener;
    final Handler resultHandler;

    DepositFetchThread(DepositInquiryClickListener depositInquiryClickListener, Handler handler) {
        this.listener = depositInquiryClickListener;
        this.resultHandler = handler;
    }

    public void run() {
        try {
            // The signature is computed over the unsigned XML first, and only then are the XML and
            // signature passed to appendChecksum, whose result replaces requestXml.
            this.listener.activity.requestXml = this.listener.activity.buildDepositListRequest(this.listener.spinner.getSelectedItem().toString());
            this.listener.activity.requestSignature = BankActivity.sha512Hash(this.listener.activity.requestXml);
            this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestSignature);
            // Cleared before the call because the handler treats any non-empty errorMessage as a
            // failure, so text left from an earlier click would hide a new success.
            this.listener.activity.errorMessage = "";
            HttpClient httpclient11 = BankActivity.createHttpClient();
            HttpParams httpParams = httpclient11.getParams();
            // The connect and read timeouts are each 120000 ms, two minutes.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity depositDetailsListResponse = httpclient11.execute(httpPost).getEntity();
            if (depositDetailsListResponse != null) {
                this.listener.activity.responseXml = EntityUtils.toString(depositDetailsListResponse);
                // The body is upper-cased once here, so every later tag lookup, in this class and
                // in the handler, uses upper-case tag names and gets upper-case values.
                this.listener.activity.responseXml = this.listener.activity.responseXml.toUpperCase();
                // An HTML page instead of XML is reported with one of two localized messages, and
                // the method stops here without checking RESULTCODE.
                if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.htmlPageError);
                    } else {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.serverErrorPage);
                    }
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
            // RESULTCODE 0 leaves errorMessage empty so the handler builds the table; any other
            // code shows the service's RESULTDESC text instead.
            if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
                this.listener.activity.errorMessage = "";
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            this.listener.activity.errorMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
            this.resultHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.requestFailedMessage);
            this.resultHandler.sendEmptyMessage(0);
        }
    }
}
