/*
 * Sends the member credit request off the UI thread. It builds the XML from fields that
 * WithdrawClickListener set on the activity, appends a checksum, posts it as one form field and
 * checks the reply in stages. Each return and the catch put a text in the activity's message and
 * then send an empty message to the handler, which shows it. The checks follow the stop-payment
 * thread, except that a reply without a checksum tag is accepted and success reports the server's
 * reference number.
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




class WithdrawThread extends Thread {
    final WithdrawClickListener clickListener;
    final Handler handler;
    WithdrawThread(WithdrawClickListener click, Handler hndlr) {
        clickListener = click;
        handler = hndlr;
    }

    public void run() {
        String unescapedXml;

        try {
            clickListener.activity.message = "";
            // Resetting response means a null entity leaves an empty body. The tag check below
            // then refuses it instead of reading an earlier reply.
            clickListener.activity.response = "";
            clickListener.activity.requestXml = clickListener.activity.buildRequestXml();
            // The checksum covers the request before it is appended, and the value is kept in
            // encodedRequest.
            clickListener.activity.encodedRequest = BankActivity.sha512Hash(clickListener.activity.requestXml);
            clickListener.activity.requestXml = BankActivity.appendChecksum(clickListener.activity.requestXml, clickListener.activity.encodedRequest);

            System.out.println(clickListener.activity.requestXml);

            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams params = httpClient.getParams();
            // The connect and read timeouts are 120000 ms each.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/AddMemberCreditRequest");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest", clickListener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

            if (httpEntity != null) {
                // The body is upper-cased, so all tag names and entities below are matched in
                // upper case.
                clickListener.activity.response = EntityUtils.toString(httpEntity).toUpperCase();
                if ( (clickListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) ||
                        (clickListener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                    if (clickListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.htmlResponseError);
                    } else {
                        clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.serverErrorPageMessage);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // Both -1 (absent) and 0 fail, so the tag must appear after the first character.
            if (clickListener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
                clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
                handler.sendEmptyMessage(0);
                return;
            }

            // Ampersand is restored last, so an escaped &AMP;LT; ends as the text &LT; and not as
            // a tag character.
            unescapedXml = clickListener.activity.response;
            unescapedXml = BankActivity.replaceText(unescapedXml, "&LT;", "<");
            unescapedXml = BankActivity.replaceText(unescapedXml, "&GT;", ">");
            unescapedXml = BankActivity.replaceText(unescapedXml, "&AMP;", "&");

            String request = BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE");
            String calculatedChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + request + "</VSTLRESPONSE>");

            System.out.println(unescapedXml);

            // The checksum is compared only when a VSTLCHECKSUM tag is present, after trimming and
            // ignoring case. A reply without one skips the check.
            if (clickListener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                String receivedChecksum = BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
                if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)) {
                    clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // Code 0 builds a success text that includes the REFNO value. Other codes show
            // RESULTDESC.
            if (BankActivity.parseTagValueChecked(clickListener.activity.response, "RESULTCODE").equals("0")) {
                clickListener.activity.message = "Request was successful. Ref no " + BankActivity.parseTagValueChecked(clickListener.activity.response, "REFNO");
                handler.sendEmptyMessage(0);
            } else {
                clickListener.activity.message = BankActivity.parseTagValueChecked(clickListener.activity.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }

        } catch (Exception ee) {
            // Any failure, including a reply that cannot be parsed, ends with the general
            // request-failed text, so the handler still closes the dialog.
            ee.printStackTrace();
            clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }

}
