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
 * Sends the preview request and reports to the handler. On success it sets errorMessage to an
 * empty string, and PreviewHandler relies on that.
 */
class ECashPaymentPreviewThread extends Thread {
    final ECashPaymentPreviewClickListener listener;
    final Handler handler;

    ECashPaymentPreviewThread(ECashPaymentPreviewClickListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        listener.payment.request = listener.payment.buildPreviewRequest();
        // The digest is computed over the request without the checksum, then appended; keep this
        // order.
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
                // Upper-cased so that the tag lookups in PreviewHandler match.
                listener.payment.response = X.d_2.d(entity).toUpperCase();
                if (listener.payment.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.payment.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    return;
                }
            }
            Log.d(eCashPayment.logTag, "get account no response: " + listener.payment.response);
            if (BankActivity.parseTagValueChecked(listener.payment.response, "RESULTCODE").equals("0")) {
                // An empty string signals success to PreviewHandler; any other text is shown as an
                // error.
                listener.payment.errorMessage = "";
                handler.sendEmptyMessage(0);
            } else {
                listener.payment.errorMessage = BankActivity.parseTagValueChecked(listener.payment.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.payment.errorMessage = listener.payment.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
