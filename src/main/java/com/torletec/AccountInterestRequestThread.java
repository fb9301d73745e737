/*
 * Sends an account-interest request on a background thread and checks the reply. It builds the
 * request XML on listener.screen, appends a SHA-512 checksum, posts it as one form field, then
 * checks for an HTML error page, the reply checksum and the result code. Results go back only
 * through listener.screen.responseXml and listener.screen.errorMessage, followed by an empty
 * message to the handler, which reads those fields on the UI thread. An empty errorMessage means
 * success; any other value is the text to show.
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







class AccountInterestRequestThread extends Thread {
    final AccountInterestClickListener listener;
    final Handler handler;

    AccountInterestRequestThread(AccountInterestClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // The hash is taken over the request before the checksum is appended, so these three
            // steps must stay in this order.
            listener.screen.requestXml = listener.screen.buildRequest();
            listener.screen.checksum = BankActivity.sha512Hash(listener.screen.requestXml);
            listener.screen.requestXml = BankActivity.appendChecksum(listener.screen.requestXml, listener.screen.checksum);
            listener.screen.errorMessage = "";
            HttpClient httpClient = BankActivity.createHttpClient();

            HttpParams httpParameters = httpClient.getParams();
            // Both the connect and the read timeout are 120000 ms, that is two minutes each.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);
            HttpEntity httpEntity;
            HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetAccountInterestInfo");

            List params = new ArrayList();

            params.add(new BasicNameValuePair("strRequest", listener.screen.requestXml));

            // The whole signed request travels as the single form field strRequest, URL-encoded as
            // UTF-8.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpEntity = httpClient.execute(httpRequest).getEntity();

            String out = "";

            if (httpEntity != null) {
                // The whole body is upper-cased. Later tag lookups and the entity replacements
                // therefore use upper-case names such as "&LT;". The checksum hash is taken over
                // this upper-cased text.
                listener.screen.responseXml = EntityUtils.toString(httpEntity).toUpperCase();

                // A reply that starts like an HTML page is a server error page, not the XML reply.
                // A DOCTYPE start maps to serverError and the error-title start to
                // serverPageError.
                if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.serverError);
                    } // if
                    else {
                        listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.serverPageError);
                    }

                    handler.sendEmptyMessage(0);

                    return;
                } // if
            } // if

            // Entity names are upper-case because the body was upper-cased. &AMP; is decoded last
            // so that "&AMP;LT;" ends as "&LT;" and not "<".
            out = BankActivity.replaceText(listener.screen.responseXml, "&LT;", "<");
            out = BankActivity.replaceText(out, "&GT;", ">");
            out = BankActivity.replaceText(out, "&AMP;", "&");
            System.out.println("out:" + out);

            // verify the checksum sent back with the response
            String s = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(out, "VSTLRESPONSE") + "</VSTLRESPONSE>");
            // The tag is looked up in the still-escaped responseXml but its value is read from the
            // decoded text. A result of 0 or -1 yields "0", which never equals a SHA-512 hex
            // string, so the check fails.
            String rcvdChk = (listener.screen.responseXml.indexOf("VSTLCHECKSUM") <= 0) ? "0" : BankActivity.extractXmlTag(out, "VSTLCHECKSUM");

            // Case is ignored because the received checksum was upper-cased along with the rest of
            // the body.
            if (!s.equalsIgnoreCase(rcvdChk)) {
                listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.checksumError);

                handler.sendEmptyMessage(0);

                return;
            } // if

            // Result code "0" is success. Any other code puts the server's RESULTDESC text into
            // errorMessage.
            if (BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTCODE").equals("0")) {
                listener.screen.errorMessage = "";
            } // if
            else {
                listener.screen.errorMessage = BankActivity.parseTagValueChecked(listener.screen.responseXml, "RESULTDESC");
            } // else
        } // try

        catch (Exception e) {
            e.printStackTrace();
            // Any exception in the exchange or the parsing, HTTP failures included, becomes the
            // generic connection error. The message below is then still sent.
            listener.screen.errorMessage = listener.screen.getResources().getString(ResourceIds2.connectionError);
        } // catch

        handler.sendEmptyMessage(0);
    } // run
}
