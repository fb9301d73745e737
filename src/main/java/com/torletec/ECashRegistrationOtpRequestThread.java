/*
 * Requests a registration one-time code off the UI thread. It builds the request on the
 * registration activity, hashes it, appends the checksum and posts it as the strRequest form
 * field. The upper-cased reply and an error text are left on the activity, and one empty message
 * lets ECashRegistrationOtpSentHandler read them on the UI thread. An empty errorMessage means
 * RESULTCODE was "0".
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





class ECashRegistrationOtpRequestThread extends Thread {
    final ECashRegistrationSendOtpClickListener listener;
    final Handler handler;

    ECashRegistrationOtpRequestThread(ECashRegistrationSendOtpClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        listener.registration.requestXml = listener.registration.buildRegisterOtpRequest();
        // The digest is taken over the request before the checksum is appended; swapping these two
        // lines would hash a different string.
        listener.registration.requestSignature = BankActivity.sha512Hash(listener.registration.requestXml);
        listener.registration.requestXml = BankActivity.appendChecksum(listener.registration.requestXml, listener.registration.requestSignature);

        try {
            HttpClient ekashCasClient = BankActivity.createHttpClient();
            HttpParams connectParams = ekashCasClient.getParams();
            // The connection and read limits are each 120000 ms, which is two minutes.
            HttpConnectionParams.setConnectionTimeout(connectParams, 120000);
            HttpConnectionParams.setSoTimeout(connectParams, 120000);

            HttpEntityEnclosingRequestBase ekashRegisterRequest = new HttpPost("https://apps.mobilebank.example/MobileWS/CoreAccounts.asmx/RegistereKashAccount");
            List ekashRegisterParams = new ArrayList();

            // The checksummed request is the only form field, url-encoded as UTF-8.
            ekashRegisterParams.add(new BasicNameValuePair("strRequest", listener.registration.requestXml));
            ekashRegisterRequest.setEntity(new UrlEncodedFormEntity(ekashRegisterParams, "UTF-8"));

            HttpEntity ekashRegisterResponse = ekashCasClient.execute(ekashRegisterRequest).getEntity();
            if (ekashRegisterResponse != null) {
                listener.registration.responseXml = EntityUtils.toString(ekashRegisterResponse).toUpperCase();
                // Replies that start like an HTML document or error page count as network errors
                // and end the method without parsing any tags.
                if (listener.registration.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.registration.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    listener.registration.errorMessage = listener.registration.getResources().getString(R.string.network_error);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            Log.d(eCashRegistration.logTag, "get account no response received");
            String resultCode = BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTCODE");
            // On code "0" the empty string marks success, since the handler treats any non-empty
            // errorMessage as a failure to display.
            if (resultCode.equals("0")) {
                listener.registration.errorMessage = "";
                handler.sendEmptyMessage(0);
            } else {
                listener.registration.errorMessage = BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception error) {
            // Any exception in the exchange or in parsing is reported with the same network error
            // text.
            error.printStackTrace();
            listener.registration.errorMessage = listener.registration.getResources().getString(R.string.network_error);
            handler.sendEmptyMessage(0);
        }
    }
}
