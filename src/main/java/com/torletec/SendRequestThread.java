/*
 * Runs the preview step of a transfer on a background thread. It builds the preview XML through
 * the listener's transfer object, signs it with a SHA-512 checksum, posts it over HTTP and parses
 * the reply. Results are not returned: they are written into fields of that same transfer object
 * (statusMessage, transactionSucceeded, scrollId, smsSent, emailSent). Then resultHandler gets an
 * empty message 0, so its owner reads those fields only after the message arrives.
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




/**
 * One instance performs one preview round trip. Thread.start may be called only once per instance,
 * so each request needs a new object.
 */
class SendRequestThread extends Thread {
    /**
     * Gives access to the transfer object, whose fields are both the input (through
     * buildPreviewRequest) and the output of run.
     */
    final TransferToMpesaSubmitClickListener submitListener;
    /**
     * Gets one empty message 0 when an outcome has been stored; its handleMessage decides how to
     * present the fields.
     */
    final Handler resultHandler;

    SendRequestThread(TransferToMpesaSubmitClickListener submitListener, Handler resultHandler) {
        this.submitListener = submitListener;
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        try {
            // Cleared first so a status message or success flag left over from an earlier attempt
            // is not reported for this one.
            submitListener.transfer.statusMessage = "";
            submitListener.transfer.transactionSucceeded = false;

            //BUILD REQUEST - PREVIEW
            submitListener.transfer.requestXml = submitListener.transfer.buildPreviewRequest();

            //get checksum
            submitListener.transfer.requestChecksum = BankActivity.sha512Hash(submitListener.transfer.requestXml);

            //append to request
            submitListener.transfer.requestXml = BankActivity.appendChecksum(submitListener.transfer.requestXml, submitListener.transfer.requestChecksum);


            //SEND REQUEST
            //create HTTP client
            HttpClient httpClient = BankActivity.createHttpClient();

            //set timeouts to 2 minutes
            HttpParams httpParameters = httpClient
                    .getParams();
            // The connect timeout covers setting up the connection, and its
            // ConnectTimeoutException becomes networkError below. The socket timeout covers each
            // wait for response data.
            HttpConnectionParams.setConnectionTimeout(
                    httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);

            HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/USSDService.asmx/TransferMPesaB2CEclectics");

            //add name value pairs
            List nameValuePairs = new ArrayList();
            // The whole signed XML travels as a single form field named strRequest, URL-encoded as
            // UTF-8.
            nameValuePairs.add(new BasicNameValuePair("strRequest", submitListener.transfer.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            //get response
            HttpEntity httpResponseEntity = httpClient.execute(httpPost).getEntity();


            //PARSE RESPONSE
            if (httpResponseEntity != null) {

                // Upper-cased once here, so later lookups use upper-case tag names. Stored texts
                // such as RESULTDESC also reach the user in capitals.
                submitListener.transfer.responseXml = EntityUtils.toString(httpResponseEntity).toUpperCase();
                // An HTML page instead of XML means an error page came back. A leading DOCTYPE
                // maps to htmlResponseError and an error-titled page to serverErrorPage; run
                // notifies the handler and stops.
                if (submitListener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE") || submitListener.transfer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (submitListener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.htmlResponseError);
                    } else {
                        submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.serverErrorPage);
                    }

                    resultHandler.sendEmptyMessage(0);

                    return;
                }

            }

            //check result
            if (BankActivity.parseTagValueChecked(submitListener.transfer.responseXml,
                    "RESULTCODE").equals("0")) {
                // Only a result code of exactly "0" is success. The SCROLLID stored next is what
                // buildConfirmRequest later sends back as TSCROLLID.
                submitListener.transfer.statusMessage = "";

                //get values for OTP sending
                submitListener.transfer.scrollId = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "SCROLLID");
                submitListener.transfer.smsSent = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "SMSSENT");
                submitListener.transfer.emailSent = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "EMAILSENT");
                submitListener.transfer.transactionSucceeded = true;
                //notify the result handler
                resultHandler.sendEmptyMessage(0);
            } else {
                // Any other code is a failure, and the RESULTDESC text becomes the status message.
                submitListener.transfer.transactionSucceeded = false;
                submitListener.transfer.statusMessage = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "RESULTDESC");
                resultHandler.sendEmptyMessage(0);

            }


        } catch (ClientProtocolException cpe) {
            // ClientProtocolException maps to protocolError, a connect timeout to networkError,
            // and any other exception to requestFailed. Each catch still notifies the handler.
            cpe.printStackTrace();
            submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.protocolError);
            resultHandler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException ne) {
            ne.printStackTrace();
            submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.networkError);
            resultHandler.sendEmptyMessage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.requestFailed);
            resultHandler.sendEmptyMessage(0);
        }
    }


}
