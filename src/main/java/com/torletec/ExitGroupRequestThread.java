/*
 * Submits one exit-group request off the UI thread. It builds the request XML from the activity's
 * chosen group, has a checksum appended, posts it as the form field strRequest, and checks the
 * reply in stages: server error page, missing VSTLRESPONSE, checksum mismatch, then result code.
 * Each return path and the catch leave their text in listener.activity.message and then call
 * handler.sendEmptyMessage(0). The thread and the handler share state only through fields of the
 * activity reached through the listener, so the listener must set groupCode and groupAlphaCode
 * before start().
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




class ExitGroupRequestThread extends Thread{
    final ExitGroupSubmitListener listener;
    final Handler handler;

    ExitGroupRequestThread(ExitGroupSubmitListener l, Handler h) {
        listener=l;
        handler=h;
    }

    @Override
    public void run() {
        try {
            // Cleared first because the success path appends to message rather than replacing it.
            listener.activity.message = "";

            // The checksum is taken over the XML as built here and then appended to it, so the
            // request must be built once per send; each buildRequest call draws a new UUID for
            // UNIQUEREQNO, which would change the checksum.
            listener.activity.requestXml = listener.activity.buildRequest();
            listener.activity.checksum = com.torletec.BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);

            HttpClient httpClient = com.torletec.BankActivity.createHttpClient();

            HttpParams params = httpClient.getParams();
            // The connect timeout and the socket read timeout are both 120000 ms, two minutes
            // each.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost httpPost = new HttpPost("https://apps.bank.example/MobileWS/USSDService.asmx/AddJoinExitGroupRequest");

            List nameValuePairs = new ArrayList();

            // The whole XML, checksum included, travels as one URL-encoded form field named
            // strRequest.
            nameValuePairs.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpEntity resp = httpClient.execute(httpPost).getEntity();

            if (resp != null) {
                listener.activity.response = EntityUtils.toString(resp);
                // The body is upper-cased once here, which is why every later tag and entity match
                // uses upper-case text such as VSTLRESPONSE or &LT;.
                listener.activity.response = listener.activity.response.toUpperCase();

                // An HTML page instead of XML ends the run at once: a DOCTYPE page and a page with
                // an ERROR title map to two different messages.
                if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.activity.message = listener.activity.getResources().getString(ResourceIds2.serverPageErrorMessage);
                    else
                        listener.activity.message = listener.activity.getResources().getString(ResourceIds2.serverErrorMessage);

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            if (listener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.message = listener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);

                handler.sendEmptyMessage(0);
                return;
            }

            // &AMP; is decoded last, so the text &AMP;LT; turns into &LT; rather than into <.
            String unescaped = com.torletec.BankActivity.replaceText(listener.activity.response, "&LT;", "<");
            unescaped = com.torletec.BankActivity.replaceText(unescaped, "&GT;", ">");
            unescaped = com.torletec.BankActivity.replaceText(unescaped, "&AMP;", "&");

            String vstlresponse = com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE");
            // The extracted body is wrapped in its tags again, so the hash covers the full
            // VSTLRESPONSE element, tags included.
            vstlresponse = "<VSTLRESPONSE>" + vstlresponse + "</VSTLRESPONSE>";

            // the hash of the response body is compared with the received checksum
            vstlresponse = com.torletec.BankActivity.sha512Hash(vstlresponse);

            // The checksum check runs only when the reply carries VSTLCHECKSUM; a reply without it
            // goes straight to the result code. The received value is trimmed and compared
            // ignoring case.
            if (listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                String receivedChecksum = com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM");
                if (!receivedChecksum.trim().equalsIgnoreCase(vstlresponse)) {
                    listener.activity.message = listener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // With RESULTCODE 0 the message becomes the submitted text followed by the BATCHID
            // value; any other code shows the server's RESULTDESC instead.
            if (com.torletec.BankActivity.parseTagValueChecked(listener.activity.response,"RESULTCODE").equals("0")) {
                listener.activity.message = listener.activity.message + listener.activity.getResources().getString(ResourceIds2.requestSubmittedMessage) + com.torletec.BankActivity.parseTagValueChecked(listener.activity.response, "BATCHID");
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.message = com.torletec.BankActivity.parseTagValueChecked(listener.activity.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Any exception, from the network call to parsing, ends in the request-failed text and
            // still signals the handler, so the progress dialog is dismissed.
            e.printStackTrace();
            listener.activity.message = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
