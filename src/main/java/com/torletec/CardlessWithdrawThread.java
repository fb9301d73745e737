/*
 * Sends the cardless-withdrawal request on a background thread. It builds the request XML through
 * the listener's activity, appends a SHA-512 checksum, posts the XML as the form field strRequest,
 * and reads the upper-cased reply. The outcome is written into shared activity fields
 * (statusMessage, successFlag, scrollId, smsSent, emailSent). After that, one empty message goes
 * to the handler, which reads those fields on its own thread. Every outcome the code handles,
 * including each caught exception, ends with a single sendEmptyMessage(0).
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




class CardlessWithdrawThread extends Thread {

    /**
     * Gives access to the activity, whose fields are both the input for the request and the output
     * read later by the handler.
     */
    final CashWithdrawSubmitListener listener;
    /**
     * Receives message 0 only after the outcome fields are set, so the handler must not read them
     * before it is called.
     */
    final Handler handler;

    CardlessWithdrawThread(CashWithdrawSubmitListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        try {
            // Clearing the outcome first means a failure caught below leaves successFlag false, so
            // the handler takes its failure branch.
            listener.activity.statusMessage = "";
            listener.activity.successFlag = false;

            listener.activity.requestXml = listener.activity.buildCardlessRequest();

            // The hash is taken over the XML before the checksum is appended, so the checksum
            // covers only the request body.
            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // Both the connect timeout and the socket read timeout are 120000 ms, which is two
            // minutes each.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpEntityEnclosingRequestBase httpPostwmt = new HttpPost(
                    "https://api.bank.example/MWWS/USSDService.asmx/CardLessWithdrawal");
            List nameValuePairsmt = new ArrayList();
            nameValuePairsmt.add(new BasicNameValuePair(
                    "strRequest", listener.activity.requestXml));
            httpPostwmt.setEntity(new UrlEncodedFormEntity(nameValuePairsmt, "UTF-8"));

            HttpEntity wmtrequest = null;
            wmtrequest = httpClient.execute(httpPostwmt).getEntity();

            if (wmtrequest != null) {
                // The reply is upper-cased once here, so the prefix checks and tag lookups below
                // must use upper-case literals such as "RESULTCODE".
                listener.activity.responseXml = EntityUtils.toString(wmtrequest).toUpperCase();
                // An HTML page in place of the XML reply is recognised by its prefix; "<!DOCTYPE"
                // and an HTML error title each map to their own message.
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.doctypeResponseError);
                    }

                    else {
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlResponseError);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // RESULTCODE "0" marks success. The scroll ID and the SMS and email flags are stored
            // for OtpSentHandler, which treats a flag equal to "1" as an OTP having been sent.
            if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.statusMessage = "";
                listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SCROLLID");
                listener.activity.smsSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SMSSENT");
                listener.activity.emailSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "EMAILSENT");
                listener.activity.successFlag = true;
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.successFlag = false;
                // On any other result code, the server's RESULTDESC text becomes the message shown
                // to the user.
                listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.protocolError);
            handler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.connectionError);
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.requestFailed);
            handler.sendEmptyMessage(0);
        }
    }
}
