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

class OtpRequestThread extends Thread {
    private final GenerateOtpClickListener clickListener;
    private final Handler handler;

    OtpRequestThread(GenerateOtpClickListener clickListener, Handler handler) {
        this.clickListener = clickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        clickListener.register.request = clickListener.register.buildPinRequest();
        clickListener.register.requestHash = BankActivity.sha512Hash(clickListener.register.request);
        clickListener.register.request = BankActivity.appendChecksum(clickListener.register.request,
                clickListener.register.requestHash);

        try {
            g_2 httpClient = BankActivity.createHttpClient();
            d_2 params = httpClient.b();
            c_2.h(params, 120000);
            c_2.i(params, 120000);

            z.b_2 httpRequest = new e_2(
                    "https://apps.bank.example/MWWS/Accounts.asmx/GeneralPinProcess");

            List nvps = new ArrayList();
            nvps.add(new k_2("strRequest", clickListener.register.request));

            httpRequest.l(new y.a_2(nvps, "UTF-8"));
            j_2 httpResponse = httpClient.a(httpRequest).c();

            if (httpResponse != null) {
                clickListener.register.response = X.d_2.d(httpResponse).toUpperCase();
                if (clickListener.register.response.toUpperCase().startsWith("<!DOCTYPE")
                        || clickListener.register.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    return;
                }
            }

            Log.d(AirtelRegister.TAG, "get account no response: " + clickListener.register.response);
            if (BankActivity.parseTagValueChecked(clickListener.register.response, "RESULTCODE").equals("0")) {
                clickListener.register.resultDesc = "";
                handler.sendEmptyMessage(0);
            } else {
                clickListener.register.resultDesc = BankActivity.parseTagValueChecked(clickListener.register.response,
                        "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            clickListener.register.resultDesc = clickListener.register.getResources()
                    .getString(ResourceIds2.requestError);
            handler.sendEmptyMessage(0);
        }
    }
}
