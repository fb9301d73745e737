/*
 * Runs the block-card request off the UI thread and leaves its outcome in the activity's
 * statusMessage. It builds the request XML from the selected card and password, appends a SHA-512
 * checksum, posts the result as the strRequest form field, and then checks the upper-cased reply.
 * An HTML page, a checksum mismatch or a parsed RESULTDESC each set statusMessage. Every path,
 * including any exception, ends by sending empty message 0 to the handler, so statusMessage has
 * already been written when that message is sent.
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




class BlockRequestThread extends Thread {
    final Handler handler;
    final BlockCardClickListener listener;

    BlockRequestThread(BlockCardClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override // java.lang.Thread
    public void run() {
        try {
            // requestXml and requestChecksum are fields on the activity shared with the card-list
            // load, so this overwrites whatever that load left.
            this.listener.activity.requestXml = this.listener.activity.buildBlockRequest(this.listener.cardSpinner.getSelectedItem().toString(), this.listener.passwordInput.getText().toString());
            // The hash covers the bare request; appendChecksum then adds it, so the checksum is
            // not part of what it signs.
            this.listener.activity.requestChecksum = BankActivity.sha512Hash(this.listener.activity.requestXml);
            this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);
            // Clears the previous outcome; every later path assigns a new one.
            this.listener.activity.statusMessage = "";
            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Connect and read timeouts are both 120000 ms, which is two minutes each.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/ATMCardBlockUSSD");
            List params = new ArrayList();
            params.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // This blocks until the server answers or a timeout fires; an IOException falls
            // through to the catch below.
            HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
            if (responseEntity != null) {
                // The body is upper-cased once, so every later match uses upper-case tag names and
                // entities such as &LT;.
                this.listener.activity.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
                // A doctype or an HTML error title means a web page came back instead of XML; the
                // two prefixes choose different messages.
                if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.serverUnavailableMessage);
                    } else {
                        this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.serverErrorMessage);
                    }
                    this.handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Verify the response checksum against the unescaped response body
            String partlyUnescaped = BankActivity.replaceText(this.listener.activity.responseXml, "&LT;", "<");
            // &AMP; is undone last, so an escaped "&AMP;LT;" becomes "&LT;" and not "<".
            String unescapedXml = BankActivity.replaceText(BankActivity.replaceText(partlyUnescaped, "&GT;", ">"), "&AMP;", "&");
            // The hash is taken over the VSTLRESPONSE element with its own tags put back, e.g.
            // "<VSTLRESPONSE>" + inner text + "</VSTLRESPONSE>".
            String responseBlock = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>";
            String computedChecksum = BankActivity.sha512Hash(responseBlock);
            // If VSTLCHECKSUM is absent or sits at index 0, the received value is "0", so the
            // reply counts as mismatched unless the computed hash is itself "0".
            String receivedChecksum = this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
            // Compared ignoring case because the received hash was upper-cased with the body.
            if (!computedChecksum.equalsIgnoreCase(receivedChecksum)) {
                this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.checksumMismatchMessage);
                this.handler.sendEmptyMessage(0);
                return;
            } else if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
                this.listener.activity.statusMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
                return;
            } else {
                this.listener.activity.statusMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            // Any failure in building, sending or parsing lands here, so the handler is still
            // notified, with the request-failed text.
            e.printStackTrace();
            this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.requestFailedMessage);
            this.handler.sendEmptyMessage(0);
        }
    }
}
