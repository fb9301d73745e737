/*
 * Posts an ATM card request on a worker thread and turns the reply into a user message. It builds
 * and signs the request on the activity, sends it as one form field, rejects HTML error pages,
 * checks the reply's SHA-512 checksum and then reads the result code. The activity fields
 * requestXml, checksum, responseXml and message carry the state that the handler reads after
 * message 0.
 */
package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import app.resources.ResourceIds2;

/**
 * Sends the ATM card request off the UI thread. Every path sets the activity's message and sends
 * exactly one handler message, so the dialog is always dismissed.
 */
class AtmCardRequestSubmitThread extends Thread {
    final SubmitListener listener;
    final Handler handler;

    AtmCardRequestSubmitThread(SubmitListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void run() {
        try {
            // An empty spinner gives a null selection, so toString throws and the catch reports
            // requestFailedMessage.
            String strAccNo = listener.spinner.getSelectedItem().toString();
            listener.activity.requestXml = listener.activity.buildRequest(strAccNo);

            // The hash covers the request before the checksum is appended. Swapping these two
            // lines would hash different text.
            listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);

            listener.activity.message = "";

            HttpClient httpClient = BankActivity.createHttpClient();
            // Create request to server and get response
            HttpParams params = httpClient.getParams();
            // 120000 ms is two minutes, used both for connecting and for waiting on reads.
            HttpConnectionParams.setConnectionTimeout(params, 120000); // 2 mins * 60 * 1000
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpPost httpPost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/ATMCardRequest");
            // The signed XML travels as the single form field strRequest, URL-encoded as UTF-8
            // below.
            BasicNameValuePair nameValuePair1 = new BasicNameValuePair("strRequest", listener.activity.requestXml);

            List list = new ArrayList();
            list.add(nameValuePair1);

            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(list, "UTF-8");

            httpPost.setEntity(urlEncodedFormEntity);

            // Blocks until the reply arrives or a timeout hits. Network failures and timeouts
            // throw into the catch.
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            // With no entity, responseXml keeps what an earlier submit left on the activity, and
            // the checks below run on that text.
            if (entity != null) {
                // Upper-casing the whole body is why every tag name and entity below is upper
                // case. The checksum is also hashed over this upper-cased text.
                listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase();

                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // A DOCTYPE page gets htmlResponseMessage. A page that starts with the error
                    // title gets serverErrorMessage.
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.message = listener.activity.getResources().getString(ResourceIds2.htmlResponseMessage);
                    } else {
                        listener.activity.message = listener.activity.getResources().getString(ResourceIds2.serverErrorMessage);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // unescape XML entities
            String unescapedResponse = BankActivity.replaceText(listener.activity.responseXml, "&LT;", "<");
            unescapedResponse = BankActivity.replaceText(unescapedResponse, "&GT;", ">");
            unescapedResponse = BankActivity.replaceText(unescapedResponse, "&AMP;", "&");

            String requiredResponse = "";
            String checksumResponse = "";
            String returnedChecksum = "";

            // The checksum is computed over the uppercased, unescaped body wrapped back in its
            // VSTLRESPONSE tags, so the server must hash the same form.
            requiredResponse = BankActivity.extractXmlTag(unescapedResponse, "VSTLRESPONSE");
            requiredResponse = "<VSTLRESPONSE>" + requiredResponse + "</VSTLRESPONSE>";
            checksumResponse = BankActivity.sha512Hash(requiredResponse);
            // "0" stands for a missing checksum and cannot equal a SHA-512 hex digest, so a
            // response without VSTLCHECKSUM is rejected as a mismatch.
            returnedChecksum = "0";

            // Because the test is indexOf > 0, a match at position 0 counts as missing and the
            // default "0" stays.
            if (listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0)
                returnedChecksum = BankActivity.extractXmlTag(unescapedResponse, "VSTLCHECKSUM");

            // equalsIgnoreCase lets the upper-cased checksum from the reply match the computed one
            // whatever its letter case.
            if (checksumResponse.equalsIgnoreCase(returnedChecksum)) {
                // The result code and reference are read from the response before unescaping, the
                // same as the loader does.
                String strResultCode = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE");
                if (strResultCode.equals("0")) {
                    // The reference number is appended straight after the success text, with no
                    // separator added here.
                    listener.activity.message = listener.activity.getResources().getString(ResourceIds2.requestSuccessMessage) + BankActivity.parseTagValueChecked(listener.activity.responseXml, "REFERENCENO");
                    handler.sendEmptyMessage(0);
                    return;
                } else {
                    listener.activity.message = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
                    handler.sendEmptyMessage(0);
                    return;
                }
            } else {
                listener.activity.message = listener.activity.getResources().getString(ResourceIds2.checksumMismatchMessage);
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            // Any exception, including runtime ones from parsing, ends here and still sends the
            // one message.
            e.printStackTrace();
            listener.activity.message = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
