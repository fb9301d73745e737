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

class WithdrawThread extends Thread {
    final WithdrawClickListener clickListener;
    final Handler handler;
    WithdrawThread(WithdrawClickListener click, Handler hndlr) {
        clickListener = click;
        handler = hndlr;
    }

    public void run() {
        String str;

        try {
            clickListener.activity.message = "";
            clickListener.activity.requestXml = clickListener.activity.buildRequestXml();
            clickListener.activity.encodedRequest = BankActivity.sha512Hash(clickListener.activity.requestXml);
            clickListener.activity.requestXml = BankActivity.appendChecksum(clickListener.activity.requestXml, clickListener.activity.encodedRequest);

            System.out.println(clickListener.activity.requestXml);

            g_2 httpClient = BankActivity.createHttpClient();
            d_2 params = httpClient.b();
            c_2.h(params, 120000);
            c_2.i(params, 120000);
            z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/USSDService.asmx/AddMemberCreditRequest");
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new k_2("strRequest", clickListener.activity.requestXml));
            httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));

            j_2 httpEntity = httpClient.a(httpPost).c();

            if (httpEntity != null) {
                clickListener.activity.response = X.d_2.d(httpEntity).toUpperCase();
                if ( (clickListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) ||
                        (clickListener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                    if (clickListener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) {
                        clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.htmlResponseError);
                    } else {
                        clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.serverErrorPageMessage);
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            if (clickListener.activity.response.indexOf("VSTLRESPONSE") <= 0) {
                clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.invalidResponseMessage);
                handler.sendEmptyMessage(0);
                return;
            }

            str = clickListener.activity.response;
            str = BankActivity.replaceAll2(str, "&LT;", "<");
            str = BankActivity.replaceAll2(str, "&GT;", ">");
            str = BankActivity.replaceAll2(str, "&AMP;", "&");

            String request = BankActivity.extractXmlTag(str, "VSTLRESPONSE");
            BankActivity.sha512Hash("<VSTLRESPONSE>" + request + "</VSTLRESPONSE>");

            System.out.println(str);

            if (clickListener.activity.response.indexOf("VSTLCHECKSUM") > 0) {
                BankActivity.extractXmlTag(str, "VSTLCHECKSUM");
            }

            if (BankActivity.parseTagValueChecked(clickListener.activity.response, "RESULTCODE").equals("0")) {
                clickListener.activity.message = "Request was successful. Ref no " + BankActivity.parseTagValueChecked(clickListener.activity.response, "REFNO");
                handler.sendEmptyMessage(0);
            } else {
                clickListener.activity.message = BankActivity.parseTagValueChecked(clickListener.activity.response, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }

        } catch (Exception ee) {
            ee.printStackTrace();
            clickListener.activity.message = clickListener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }

}
