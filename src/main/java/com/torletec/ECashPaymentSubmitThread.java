package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import v.j_2;

import x.g_2;

import z.e_2;

/**
 * Posts the final payment request built from the preview results and the entered pins.
 */
class ECashPaymentSubmitThread extends Thread {
    final Handler handler;
    final ECashPaymentSubmitClickListener listener;

    ECashPaymentSubmitThread(ECashPaymentSubmitClickListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        listener.payment.request = listener.payment.buildSubmitRequest();
        // Digest first, then checksum appended, matching the other requests.
        listener.payment.requestDigest = BankActivity.sha512Hash(listener.payment.request);
        listener.payment.request = BankActivity.appendChecksum(listener.payment.request,
                listener.payment.requestDigest);
        try {
            g_2 httpClient = BankActivity.createHttpClient();
            d_2 params = httpClient.b();
            // Two-minute (120000 ms) connection and read limits.
            c_2.h(params, 120000);
            c_2.i(params, 120000);
            z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/CoreAccounts.asmx/eKashPayment");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new k_2("strRequest",
                    listener.payment.request));
            httpPost.l(new y.a_2(nameValuePairs,
                    "UTF-8"));
            j_2 entity = httpClient.a(httpPost).c();
            if (entity != null) {
                listener.payment.response = X.d_2.d(entity).toUpperCase();
                if (listener.payment.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.payment.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    return;
                }
            }
            Log.d(eCashPayment.logTag, "get account no response: " + listener.payment.response);
            // RESULTDESC is stored on both branches; SubmitHandler decides success from RESULTCODE
            // and shows this text only on failure.
            if (BankActivity.parseTagValueChecked(listener.payment.response, "RESULTCODE").equals("0")) {
                listener.payment.errorMessage = BankActivity.parseTagValueChecked(listener.payment.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            } else {
                listener.payment.errorMessage = BankActivity.parseTagValueChecked(listener.payment.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the generic failure text is used. SubmitHandler then tests the
            // previous response, which could still hold an earlier RESULTCODE.
            listener.payment.errorMessage = listener.payment.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
