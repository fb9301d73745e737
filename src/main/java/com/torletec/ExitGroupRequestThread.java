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

class ExitGroupRequestThread extends Thread{
    final ExitGroupSubmitListener listener;
    final Handler handler;

    ExitGroupRequestThread(ExitGroupSubmitListener l, Handler h) {
        listener=l;
        handler=h;
    }

    @Override
    public void run() {
        try {
            listener.activity.message = "";

            listener.activity.requestXml = listener.activity.buildRequest();
            listener.activity.checksum = com.torletec.BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);

            g_2 httpClient = com.torletec.BankActivity.createHttpClient();

            d_2 params = httpClient.b();
            c_2.h(params, 120000);
            c_2.i(params, 120000);

            e_2 httpPost = new e_2("https://apps.bank.example/MobileWS/USSDService.asmx/AddJoinExitGroupRequest");

            List nameValuePairs = new ArrayList();

            nameValuePairs.add(new k_2("strRequest", listener.activity.requestXml));
            httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));

            j_2 resp = httpClient.a(httpPost).c();

            if (resp != null) {
                listener.activity.response = X.d_2.d(resp);
                listener.activity.response = listener.activity.response.toUpperCase();

                if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.activity.message = listener.activity.getResources().getString(ResourceIds2.serverPageErrorMessage);
                    else
                        listener.activity.message = listener.activity.getResources().getString(ResourceIds2.serverErrorMessage);

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            if (listener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
                listener.activity.message = listener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);

                handler.sendEmptyMessage(0);
                return;
            }

            String unescaped = com.torletec.BankActivity.replaceAll2(listener.activity.response, "&LT;", "<");
            unescaped = com.torletec.BankActivity.replaceAll2(unescaped, "&GT;", ">");
            unescaped = com.torletec.BankActivity.replaceAll2(unescaped, "&AMP;", "&");

            String vstlresponse = com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE");
            vstlresponse = "<VSTLRESPONSE>" + vstlresponse + "</VSTLRESPONSE>";

            // the hash of the response body is computed but not compared
            vstlresponse = com.torletec.BankActivity.sha512Hash(vstlresponse);

            if (listener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM");
            }

            if (com.torletec.BankActivity.parseTagValueChecked(listener.activity.response,"RESULTCODE").equals("0")) {
                listener.activity.message = listener.activity.message + listener.activity.getResources().getString(ResourceIds2.requestSubmittedMessage) + com.torletec.BankActivity.parseTagValueChecked(listener.activity.response, "BATCHID");
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.message = com.torletec.BankActivity.parseTagValueChecked(listener.activity.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.message = listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
