/*
 * Runs on a background thread to send the phone-link confirmation to the same service URL the
 * preview request uses, and reports through resultHandler. It builds the confirm XML on the
 * activity, hashes it with SHA-512, appends the hash as a checksum and posts it as form field
 * strRequest. The upper-cased reply, or an error text, is left on the activity. Every path then
 * sends one empty message for LinkPhoneSubmitResultHandler to act on.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

class LinkPhoneSubmitRequestThread extends Thread {
        final LinkPhoneSubmitClickListener listener;
        final Handler resultHandler;

        LinkPhoneSubmitRequestThread(LinkPhoneSubmitClickListener listener, Handler resultHandler) {
            this.listener = listener;
            this.resultHandler = resultHandler;
        }

        public void run() {
            HttpClient httpClient;
            HttpParams httpParams;
            HttpPost httpPost;
            HttpResponse httpResponse;

            try {
                kitslinkyourphone activity = this.listener.activity;
                activity.requestXml = activity.buildConfirmRequest();
                // Hashing must run on the unsigned XML before the checksum is appended to it.
                activity.requestSignature = BankActivity.sha512Hash(activity.requestXml);
                activity.requestXml = BankActivity.appendChecksum(activity.requestXml, activity.requestSignature);
                // Reset so the handler sees an empty message on success.
                activity.errorMessage = "";

                httpClient = BankActivity.createHttpClient();
                httpParams = httpClient.getParams();
                // The connect and read timeouts are each 120000 ms, which is two minutes.
                HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                HttpConnectionParams.setSoTimeout(httpParams, 120000);
                httpPost = new HttpPost("https://apps.mobilebank.example/MobileWS/USSDService.asmx/RegisterKitsAccount");

                List nameValuePairs = new ArrayList();
                nameValuePairs.add(new BasicNameValuePair("strRequest", activity.requestXml));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                httpResponse = httpClient.execute(httpPost);
                HttpEntity entity = httpResponse.getEntity();

                if (entity != null) {
                    // Upper-casing the reply lets the tag lookups below use fixed upper-case
                    // names.
                    activity.responseXml = (EntityUtils.toString(entity)).toUpperCase();

                    // An HTML page instead of XML means the server failed
                    if (activity.responseXml.startsWith( "<!DOCTYPE") || activity.responseXml.startsWith( "<HTML><HEAD><TITLE>ERROR")) {
                        // A reply starting with <!DOCTYPE gets one message and one starting with
                        // the error title gets the other; both return before any tag is parsed.
                        if (activity.responseXml.startsWith("<!DOCTYPE")) {
                            activity.errorMessage = activity.getResources().getString(ResourceIds2.htmlResponseMessage);
                        } else {
                            activity.errorMessage = activity.getResources().getString(ResourceIds2.errorPageMessage);
                        }
                        resultHandler.sendEmptyMessage(0);
                        return;
                    }
                }

                // Only a RESULTCODE of "0" counts as success, and no other fields are read from a
                // successful reply.
                if (BankActivity.parseTagValueChecked(activity.responseXml, "RESULTCODE").equals("0")) {
                    activity.errorMessage = "";
                    resultHandler.sendEmptyMessage(0);
                    return;
                }

                // For any other code, RESULTDESC becomes the error shown to the user.
                activity.errorMessage = BankActivity.parseTagValueChecked(activity.responseXml, "RESULTDESC");
                resultHandler.sendEmptyMessage(0);
                return;

            } catch (Exception e) {
                // Any exception is turned into the connection-error text, so the handler still
                // runs and dismisses the dialog.
                e.printStackTrace();
                kitslinkyourphone activity = this.listener.activity;
                activity.errorMessage = activity.getResources().getString(ResourceIds2.connectionErrorMessage);
                resultHandler.sendEmptyMessage(0);
                return;
            }
        }
    }
