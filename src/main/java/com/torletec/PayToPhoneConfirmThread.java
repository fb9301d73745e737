package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import v.j_2;

import x.g_2;

import z.e_2;

class PayToPhoneConfirmThread extends Thread {
    final PayToPhoneConfirmClickListener listener;
    final Handler handler;

    PayToPhoneConfirmThread(PayToPhoneConfirmClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.requestXml = listener.activity.buildPaymentRequest();
            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            listener.activity.errorMessage = "";

            g_2 httpClient = BankActivity.createHttpClient();
            d_2 httpParams = httpClient.b();
            c_2.h(httpParams, 120000);
            c_2.i(httpParams, 120000);
            z.b_2 httpPost = new e_2("https://apps.bank.example/MiddlewareWS/USSDService.asmx/KitsPayments");

            List paramList = new ArrayList<>();
            paramList.add(new k_2("strRequest", listener.activity.requestXml));
            httpPost.l(new y.a_2(paramList, "UTF-8"));

            j_2 httpEntity = httpClient.a(httpPost).c();
            if (httpEntity != null) {
                listener.activity.responseXml = X.d_2.d(httpEntity).toUpperCase();

                if (listener.activity.responseXml.startsWith("<!DOCTYPE")
                        || listener.activity.responseXml
                        .startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml
                            .startsWith("<!DOCTYPE")) {
                        listener.activity.errorMessage = listener.activity
                                .getResources()
                                .getString(ResourceIds2.invalidResponseMessage);
                    } else {
                        listener.activity.errorMessage = listener.activity
                                .getResources()
                                .getString(ResourceIds2.serverErrorMessage);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            if (BankActivity
                    .parseTagValueChecked(listener.activity.responseXml,
                            "RESULTCODE").equals("0")) {
                listener.activity.errorMessage = "";
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.activity.errorMessage = BankActivity
                        .parseTagValueChecked(
                                listener.activity.responseXml,
                                "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity
                    .getResources()
                    .getString(ResourceIds2.connectionErrorMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
