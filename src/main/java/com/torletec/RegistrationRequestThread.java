package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import v.j_2;

import x.g_2;

import y.a_2;

import z.e_2;

class RegistrationRequestThread extends Thread {
    final ECashRegistrationConfirmClickListener listener;
    final Handler handler;

    RegistrationRequestThread(ECashRegistrationConfirmClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        listener.registration.requestXml = listener.registration.buildRegisterRequest();
        listener.registration.requestSignature = BankActivity.sha512Hash(listener.registration.requestXml);
        listener.registration.requestXml = BankActivity.appendChecksum(listener.registration.requestXml, listener.registration.requestSignature);

        try {
            g_2 registrationClient = BankActivity.createHttpClient();
            d_2 connectParams = registrationClient.b();
            c_2.h(connectParams, 120000);
            c_2.i(connectParams, 120000);

            z.b_2 registrationRequest = new e_2("https://apps.mobilebank.example/MobileWS/CoreAccounts.asmx/RegistereKashAccount");
            List registrationParams = new ArrayList();

            registrationParams.add(new k_2("strRequest", listener.registration.requestXml));
            registrationRequest.l(new a_2(registrationParams, "UTF-8"));

            j_2 registrationResponse = registrationClient.a(registrationRequest).c();
            if (registrationResponse != null) {
                listener.registration.responseXml = X.d_2.d(registrationResponse).toUpperCase();
                if (listener.registration.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.registration.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    return;
                }
            }

            Log.d(eCashRegistration.logTag, "get account no response: " + listener.registration.responseXml);
            String resultCode = BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTCODE");
            if (resultCode.equals("0")) {
                listener.registration.errorMessage = BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            } else {
                listener.registration.errorMessage = BankActivity.parseTagValueChecked(listener.registration.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception error) {
            error.printStackTrace();
            listener.registration.errorMessage = listener.registration.getResources().getString(R.string.network_error);
            handler.sendEmptyMessage(0);
        }
    }
}
