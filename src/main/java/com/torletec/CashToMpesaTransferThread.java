/*
 * Sends the transfer preview request for the activity on a worker thread and leaves its outcome in
 * the activity's fields for the result handler. The request from buildPreviewRequest is hashed,
 * the checksum appended, and the text posted as the form field strRequest. The upper-cased reply
 * is sorted into an HTML error page, a RESULTCODE other than "0", or success, which also stores
 * scrollId, smsSent and emailSent. statusMessage and success are written before every
 * sendEmptyMessage(0), since CashToMpesaResultHandler reads them when the message arrives.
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




class CashToMpesaTransferThread extends Thread {

    final CashToMpesaTransferClickListener listener;

    final Handler handler;

    CashToMpesaTransferThread(CashToMpesaTransferClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {// the run method of the thread
        try {
            listener.activity.statusMessage = "";
            // Reset first so that any failure, including an exception before the reply is parsed,
            // leaves success false and the handler restores the form.
            listener.activity.success = false;
            listener.activity.requestXml = listener.activity.buildPreviewRequest();
            // The checksum is computed over the request alone and only then appended; swapping the
            // two steps would hash the combined text.
            listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
            // sign the request with its checksum before sending

            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);// 120 seconds connection timeout
            // The socket read limit is also 120000 ms; a read that exceeds it throws
            // SocketTimeoutException, which is not a ConnectTimeoutException and so ends in the
            // generalError branch.
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.mobilebank.example/MWWS/USSDService.asmx/TransferMPesaB2C");
            List postParameters = new ArrayList();// list for post parameters
            postParameters.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

            UrlEncodedFormEntity
                    formEntity =
                    new UrlEncodedFormEntity(postParameters,
                            "UTF-8");//form the url entity
            request.setEntity(formEntity);

            HttpEntity httpEntity = httpClient.execute(request).getEntity();// the response

            if (httpEntity != null) {// not null
                // Upper-casing the whole body is why the tag names searched below are written in
                // capitals, and why a RESULTDESC shown to the user appears in capitals.
                listener.activity.responseBody = EntityUtils.toString(httpEntity).toUpperCase();
                // get the response string;
                if (listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE")
                        ||
                        listener.activity.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // error page returned instead of a response
                    if (listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
                        // doctype page
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.doctypeError);
                    } else {
                        // html error page
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlError);
                    }
                    handler.sendEmptyMessage(0);// send message to handler
                    return;// return to activity
                }
            }

            // Success needs the text to equal "0" exactly; "00" or " 0" would take the error
            // branch and show RESULTDESC.
            if (BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTCODE").equals("0")) {
                listener.activity.statusMessage = "";
                listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseBody, "SCROLLID");
                // The result handler checks each of smsSent and emailSent for "1" to decide
                // whether the OTP table is shown.
                listener.activity.smsSent = BankActivity.parseTagValueChecked(listener.activity.responseBody, "SMSSENT");
                listener.activity.emailSent = BankActivity.parseTagValueChecked(listener.activity.responseBody, "EMAILSENT");

                listener.activity.success = true;
                handler.sendEmptyMessage(0);// send
            } else {
                // ++ Misc error ++
                listener.activity.success = false;
                listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTDESC");// extract result desc
                handler.sendEmptyMessage(0);// send
            }

        } catch (ClientProtocolException e) {
            // Catch order runs from specific to general: ClientProtocolException and
            // ConnectTimeoutException get their own messages, and everything else gets
            // generalError.
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.protocolError);
            handler.sendEmptyMessage(0);// send
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.connectionError);
            handler.sendEmptyMessage(0);// send
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.generalError);
            handler.sendEmptyMessage(0);// send
        }
    }
}
