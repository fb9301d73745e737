package com.torletec;

import app.resources.ResourceIds2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import U.k_2;

import v.j_2;

import x.g_2;

import z.e_2;

class ChequeBookSubmitThread extends Thread {
    final ChequeBookClickListener listener;
    final Handler handler;

    ChequeBookSubmitThread(ChequeBookClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.activity.resultMessage = "";
            listener.activity.request = listener.activity.buildChequeBookRequest(
                    listener.activity.accountSpinner.getSelectedItem().toString(),
                    listener.activity.pageSpinner.getSelectedItem().toString(),
                    listener.text.getText().toString());

            listener.activity.signature = BankActivity.sha512Hash(listener.activity.request);
            listener.activity.request = BankActivity.appendChecksum(listener.activity.request, listener.activity.signature);

            g_2 httpclient = BankActivity.createHttpClient();
            d_2 params = httpclient.b();
            c_2.h(params, 120 * 1000);
            c_2.i(params, 120 * 1000);
            z.b_2 httpPost = new e_2("https://apps.bank.example/MobileWS/CoreAccounts.asmx/ChequeBookRequest");

            List strRequest = new ArrayList<>();
            strRequest.add(new k_2("strRequest", listener.activity.request));

            httpPost.l(new y.a_2(strRequest, "UTF-8"));

            j_2 entity = httpclient.a(httpPost).c();

            if (entity != null) {
                listener.activity.response = X.d_2.d(entity).toUpperCase();

                // Check for error response
                if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") ||
                        listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.htmlPageError);
                    } else {
                        listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.serverError);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            // Process response
            String out = listener.activity.response;
            out = BankActivity.replaceAll2(out, "&LT;", "<");
            out = BankActivity.replaceAll2(out, "&GT;", ">");
            out = BankActivity.replaceAll2(out, "&AMP;", "&");

            // The checksum values are computed but not compared for this request
            BankActivity.sha512Hash("<VSTLRESPONSE>" +
                    BankActivity.extractXmlTag(out, "VSTLRESPONSE") +
                    "</VSTLRESPONSE>");

            if (listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                BankActivity.extractXmlTag(out, "VSTLCHECKSUM");
            }

            if (BankActivity.parseTagValueChecked(listener.activity.response, "RESULTCODE").equals("0")) {
                listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.chequeBookRequestSuccess) +
                        BankActivity.parseTagValueChecked(listener.activity.response, "REFERENCENO");
                handler.sendEmptyMessage(0);
                return;
            }

            // Transaction failed: show the result description
            listener.activity.resultMessage = BankActivity.parseTagValueChecked(listener.activity.response, "RESULTDESC");
            handler.sendEmptyMessage(0);
        } catch (Exception je) {
            je.printStackTrace();
            listener.activity.resultMessage = listener.activity.getResources().getString(ResourceIds2.requestFailed);
            handler.sendEmptyMessage(0);
        }
    }
}
