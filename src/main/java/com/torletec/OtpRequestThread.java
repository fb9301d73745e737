/*
 * Sends the OTP request on a worker thread. It builds the request through the activity's
 * buildPinRequest, hashes and signs it, posts it as the strRequest form field, and leaves the
 * upper-cased reply in the activity's response field. Every reply and caught exception ends in
 * message 0, so OtpResultHandler tells outcomes apart by resultDesc alone: empty means the OTP was
 * issued, and non-empty holds the text to show.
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
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




class OtpRequestThread extends Thread {
    private final GenerateOtpClickListener clickListener;
    private final Handler handler;

    OtpRequestThread(GenerateOtpClickListener clickListener, Handler handler) {
        this.clickListener = clickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The request and hash are stored on the activity, where every flow of the screen writes
        // them, so a later request overwrites them.
        clickListener.register.request = clickListener.register.buildPinRequest();
        clickListener.register.requestHash = BankActivity.sha512Hash(clickListener.register.request);
        clickListener.register.request = BankActivity.appendChecksum(clickListener.register.request,
                clickListener.register.requestHash);

        try {
            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams params = httpClient.getParams();
            // Same two-minute connect and read timeouts as the account list request.
            HttpConnectionParams.setConnectionTimeout(params, 120000);
            HttpConnectionParams.setSoTimeout(params, 120000);

            HttpEntityEnclosingRequestBase httpRequest = new HttpPost(
                    "https://apps.bank.example/MWWS/Accounts.asmx/GeneralPinProcess");

            List nvps = new ArrayList();
            nvps.add(new BasicNameValuePair("strRequest", clickListener.register.request));

            httpRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpEntity httpResponse = httpClient.execute(httpRequest).getEntity();

            if (httpResponse != null) {
                clickListener.register.response = EntityUtils.toString(httpResponse).toUpperCase();
                // An HTML error page instead of a tagged reply is reported with the generic
                // request error.
                if (clickListener.register.response.toUpperCase().startsWith("<!DOCTYPE")
                        || clickListener.register.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    clickListener.register.resultDesc = clickListener.register.getResources()
                            .getString(ResourceIds2.requestError);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            Log.d(AirtelRegister.TAG, "get account no response received");
            if (BankActivity.parseTagValueChecked(clickListener.register.response, "RESULTCODE").equals("0")) {
                // Clearing resultDesc is the success signal; otherwise a value left from an
                // earlier failure would make the handler show an error.
                clickListener.register.resultDesc = "";
                handler.sendEmptyMessage(0);
            } else {
                clickListener.register.resultDesc = BankActivity.parseTagValueChecked(clickListener.register.response,
                        "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network and parsing failures also come back as message 0, carrying the generic error
            // text.
            clickListener.register.resultDesc = clickListener.register.getResources()
                    .getString(ResourceIds2.requestError);
            handler.sendEmptyMessage(0);
        }
    }
}
