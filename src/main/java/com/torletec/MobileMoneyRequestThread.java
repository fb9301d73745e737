/*
 * Posts the XML from buildPreviewXml on a background thread and reports the outcome through the
 * handler given with the click listener. It appends the XML's hash as a checksum and sends the
 * result as the single form field strRequest. The upper-cased response is screened for HTML error
 * pages and then read for its result code. Results go into statusMessage, requestSucceeded,
 * scrollId, smsSent and emailSent on the listener's activity, and each branch ends with
 * handler.sendEmptyMessage(0) so the handler reads them on its own thread.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;







class MobileMoneyRequestThread extends Thread {
    final RequestClickListener listener;
    final Handler handler;

    MobileMoneyRequestThread(RequestClickListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        //send the xml via http
        try {
            // Clearing these first means any path that never sets requestSucceeded to true reports
            // failure with its own statusMessage.
            listener.activity.statusMessage = "";
            listener.activity.requestSucceeded = false;

            //build xml and checksum for preview action
            listener.activity.requestXml = listener.activity.buildPreviewXml();
            // The hash is taken first and the checksum appended after, so the checksum covers only
            // the XML body.
            listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestChecksum);

            //initialize
            HttpClient session = BankActivity.createHttpClient();
            HttpParams httpParameters = session.getParams();

            // 120000 ms gives two minutes each to connect and to wait for data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/RequestMoneyWalletToAccount");
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            // The XML travels URL-encoded as UTF-8 in one strRequest field.
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity response = null;
            response = session.execute(request).getEntity();

            //process the response
            if (response != null) {
                // Upper-casing the whole body means RESULTCODE and the other tags below are looked
                // up in upper case.
                listener.activity.responseXml = EntityUtils.toString(response).toUpperCase();

                //check if we received an error
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    //initialize based on which error
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlPageMessage);
                    else
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.errorPageMessage);

                    // Returning right after reporting keeps the HTML page from being parsed for a
                    // result code.
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            //now we have the results xml in 'responseXml' variable
            if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                //get the scroll Id
                listener.activity.statusMessage = "";
                // A RESULTCODE of 0 is success; the scroll id and the SMS and email flags are
                // stored for the handler to use.
                listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SCROLLID");
                listener.activity.smsSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SMSSENT");
                listener.activity.emailSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "EMAILSENT");
                listener.activity.requestSucceeded = true;

                handler.sendEmptyMessage(0);
                return;
            } else {
                //get result description
                listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
                // Any other code leaves the server's RESULTDESC as the status text.
                listener.activity.requestSucceeded = false;

                handler.sendEmptyMessage(0);
                return;
            }
        }
        catch (ClientProtocolException e) {
            // ClientProtocolException and ConnectTimeoutException are caught ahead of Exception,
            // so each maps to its own resource message; everything else gets the general message.
            e.printStackTrace();

            //get error message
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.protocolErrorMessage);

            handler.sendEmptyMessage(0);
            return;
        }
        catch (ConnectTimeoutException e) {
            e.printStackTrace();

            //get error message
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.networkErrorMessage);

            handler.sendEmptyMessage(0);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();

            //get error message
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.generalErrorMessage);

            handler.sendEmptyMessage(0);
            return;
        }
    }
}
