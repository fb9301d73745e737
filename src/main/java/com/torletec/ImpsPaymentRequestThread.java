/*
 * Sends an IMPS payment on a worker thread. It builds the request from the entered TPIN, adds a
 * SHA-512 checksum, and posts it as the strRequest form field. The reply is checked for an error
 * page, then against its own VSTLCHECKSUM when one is present, and then for RESULTCODE. The
 * outcome goes into owner.paymentSucceeded and owner.statusMessage, and each path ends with
 * exactly one sendEmptyMessage(0) to ImpsPaymentResultHandler.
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

import resources.Strings;




class ImpsPaymentRequestThread extends Thread {
    final ImpsPaymentClickListener clickListener;
    final Handler resultHandler;

    ImpsPaymentRequestThread(ImpsPaymentClickListener clickListener, Handler handler) {
        this.clickListener = clickListener;
        this.resultHandler = handler;
    }

    public void run() {
        try {
            // These are cleared before each attempt so that an earlier outcome is never reported.
            this.clickListener.owner.statusMessage = "";
            this.clickListener.owner.paymentSucceeded = Boolean.FALSE;
            // The TPIN text is read from the EditText on this worker thread and passed to
            // buildRequestXml.
            this.clickListener.owner.requestXml = this.clickListener.owner.buildRequestXml(this.clickListener.tpinInput.getText().toString());
            this.clickListener.owner.checksum = BankActivity.sha512Hash(this.clickListener.owner.requestXml);
            this.clickListener.owner.requestXml = BankActivity.appendChecksum(this.clickListener.owner.requestXml, this.clickListener.owner.checksum);
            HttpClient client = BankActivity.createHttpClient();
            HttpParams params = client.getParams();
            // 120000 ms is two minutes, used for both the connect limit and the socket read limit.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);
            HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/IMPSPayment");
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("strRequest", this.clickListener.owner.requestXml));
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpEntity response = client.execute(request).getEntity();
            // A reply with no body is treated the same as a server error page.
            if (response != null) {
                this.clickListener.owner.responseXml = EntityUtils.toString(response).toUpperCase();
                if (this.clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.clickListener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.pageErrorMessage);
                    } else {
                        this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.serverErrorMessage);
                    }
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
            } else {
                this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.serverErrorMessage);
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            // The reply was upper-cased, so the entities appear as &LT;, &GT; and &AMP;. &AMP; is
            // decoded last, so "&AMP;LT;" becomes "&LT;" and not "<".
            String decodedResponse = BankActivity.replaceText(this.clickListener.owner.responseXml, "&LT;", "<");
            decodedResponse = BankActivity.replaceText(decodedResponse, "&GT;", ">");
            decodedResponse = BankActivity.replaceText(decodedResponse, "&AMP;", "&");
            // The VSTLRESPONSE body is wrapped in its tags again and hashed. This is compared with
            // the checksum sent by the server.
            String innerXml = BankActivity.extractXmlTag(decodedResponse, "VSTLRESPONSE");
            String computedHash = BankActivity.sha512Hash("<VSTLRESPONSE>" + innerXml + "</VSTLRESPONSE>");
            // The check runs only when VSTLCHECKSUM appears after position 0 of the raw reply. The
            // case-insensitive comparison handles the upper-cased hex.
            if (this.clickListener.owner.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                String receivedChecksum = BankActivity.extractXmlTag(decodedResponse, "VSTLCHECKSUM");
                if (!computedHash.equalsIgnoreCase(receivedChecksum)) {
                    this.clickListener.owner.paymentSucceeded = Boolean.FALSE;
                    this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.serverErrorMessage);
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
            // RESULTCODE and SCROLLID are read from the reply before entity decoding. A code of
            // "0" means success.
            if (BankActivity.parseTagValueChecked(this.clickListener.owner.responseXml, "RESULTCODE").equals("0")) {
                this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.paymentSuccessMessage) + BankActivity.parseTagValueChecked(this.clickListener.owner.responseXml, "SCROLLID");
                this.clickListener.owner.paymentSucceeded = Boolean.TRUE;
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            // For any other code, the server's RESULTDESC becomes the message shown to the user.
            this.clickListener.owner.paymentSucceeded = Boolean.FALSE;
            this.clickListener.owner.statusMessage = BankActivity.parseTagValueChecked(this.clickListener.owner.responseXml, "RESULTDESC");
            this.resultHandler.sendEmptyMessage(0);
        } catch (ClientProtocolException ex) {
            // Each catch sets its own error text and still signals the handler, so the progress
            // dialog is always dismissed.
            ex.printStackTrace();
            this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.protocolErrorMessage);
            this.resultHandler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException ex) {
            ex.printStackTrace();
            this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.connectionErrorMessage);
            this.resultHandler.sendEmptyMessage(0);
        } catch (Exception ex) {
            // Any other failure, including one from building the request or hashing, ends up here.
            ex.printStackTrace();
            this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.requestErrorMessage);
            this.resultHandler.sendEmptyMessage(0);
        }
    }
}
