/*
 * Requests a deposit-opening preview on a background thread and stores the returned figures on the
 * listener's outer object for the handler to display. run builds the preview request, appends its
 * checksum, posts it, screens out HTML error pages and verifies the response checksum. On
 * RESULTCODE "0" it copies interest rate, interest type, maturity amount and maturity date into
 * outer. Outcomes travel only through outer's fields, and the handler gets one empty message per
 * run. Separate catch blocks map protocol errors, connect timeouts and all other failures to
 * different messages.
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





class OpenDepositPreviewRequestThread extends Thread {
    final OpenDepositClickListener clickListener;
    final Handler handler;

    OpenDepositPreviewRequestThread(OpenDepositClickListener clickListener, Handler handler) {
        super();
        this.clickListener = clickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // Catch blocks set only resultMessage, so this reset keeps depositSucceeded false
            // whenever an exception ends the run.
            clickListener.outer.resultMessage = "";
            clickListener.outer.depositSucceeded = false;

            clickListener.outer.requestXml = clickListener.outer.buildPreviewRequest();
            // The checksum is computed over the bare request before it is appended.
            clickListener.outer.requestChecksum = BankActivity.sha512Hash(clickListener.outer.requestXml);
            clickListener.outer.requestXml = BankActivity.appendChecksum(clickListener.outer.requestXml, clickListener.outer.requestChecksum);

            HttpClient httpClient = BankActivity.createHttpClient();

            HttpParams httpParams = httpClient.getParams();
            // A connect timeout after 120000 ms raises ConnectTimeoutException and shows
            // connectionError; a read timeout is a different exception type and reaches the
            // generic catch.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);

            HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/NEWDEPOSITOPENPreview");

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("strRequest", clickListener.outer.requestXml));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpEntity entity = httpClient.execute(httpRequest).getEntity();

            if (entity != null) {
                // Uppercased once, so all tag lookups below use uppercase names.
                clickListener.outer.responseXml = EntityUtils.toString(entity).toUpperCase();

                if (clickListener.outer.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || clickListener.outer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    if (clickListener.outer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        clickListener.outer.resultMessage = clickListener.outer.getResources().getString(ResourceIds2.serverPageError);
                    } else {
                        clickListener.outer.resultMessage = clickListener.outer.getResources().getString(ResourceIds2.serverError);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // This reply skips any VSTLRESPONSE presence test and goes straight to unescaping;
            // &AMP; is decoded last so "&AMP;LT;" yields "&LT;" rather than "<".
            String xmlContent = BankActivity.replaceText(clickListener.outer.responseXml, "&LT;", "<");
            xmlContent = BankActivity.replaceText(xmlContent, "&GT;", ">");
            xmlContent = BankActivity.replaceText(xmlContent, "&AMP;", "&");

            String xmlContent2 = BankActivity.extractXmlTag(xmlContent, "VSTLRESPONSE");
            String responseHash = BankActivity.sha512Hash("<VSTLRESPONSE>" + xmlContent2 + "</VSTLRESPONSE>");
            // The checksum defaults to an empty string, and both sides are trimmed, so whitespace
            // around the tag value does not cause a mismatch.
            String responseChecksum = "";

            if (clickListener.outer.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                responseChecksum = BankActivity.extractXmlTag(xmlContent, "VSTLCHECKSUM");
            }

            if (!responseHash.trim().equalsIgnoreCase(responseChecksum.trim())) {
                // A checksum mismatch reports serverError, the same text as an HTML error page.
                clickListener.outer.depositSucceeded = false;
                clickListener.outer.resultMessage = clickListener.outer.getResources().getString(ResourceIds2.serverError);
                handler.sendEmptyMessage(0);
                return;
            }

            if (BankActivity.parseTagValueChecked(clickListener.outer.responseXml, "RESULTCODE").equals("0")) {
                // Success clears resultMessage; the four figures come from the uppercased body, so
                // text values such as the interest type arrive in uppercase.
                clickListener.outer.resultMessage = "";
                clickListener.outer.interestRate = BankActivity.parseTagValueChecked(clickListener.outer.responseXml, "INTRATE");
                clickListener.outer.interestType = BankActivity.parseTagValueChecked(clickListener.outer.responseXml, "INTERESTTYPE");
                clickListener.outer.maturityAmount = BankActivity.parseTagValueChecked(clickListener.outer.responseXml, "MATURITYAMOUNT");
                clickListener.outer.maturityDate = BankActivity.parseTagValueChecked(clickListener.outer.responseXml, "MATURITYDATE");
                clickListener.outer.depositSucceeded = true;
            } else {
                clickListener.outer.depositSucceeded = false;
                // On a nonzero code the server's RESULTDESC becomes the message shown to the user.
                clickListener.outer.resultMessage = BankActivity.parseTagValueChecked(clickListener.outer.responseXml, "RESULTDESC");
            }

            handler.sendEmptyMessage(0);
        } catch (ClientProtocolException e) {
            // The two specific catches must precede the Exception catch, since a broader catch
            // listed first would make them unreachable and fail compilation.
            e.printStackTrace();
            clickListener.outer.resultMessage = clickListener.outer.getResources().getString(ResourceIds2.protocolError);
            handler.sendEmptyMessage(0);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            clickListener.outer.resultMessage = clickListener.outer.getResources().getString(ResourceIds2.connectionError);
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            clickListener.outer.resultMessage = clickListener.outer.getResources().getString(ResourceIds2.genericError);
            handler.sendEmptyMessage(0);
        }
    }
}
