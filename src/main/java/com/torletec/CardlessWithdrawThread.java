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

class CardlessWithdrawThread extends Thread {

    final CashWithdrawSubmitListener listener;
    final Handler handler;

    CardlessWithdrawThread(CashWithdrawSubmitListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        try {
            listener.activity.statusMessage = "";
            listener.activity.successFlag = false;

            listener.activity.requestXml = listener.activity.buildCardlessRequest();

            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            g_2 httpClient = BankActivity.createHttpClient();
            d_2 httpParams = httpClient.b();
            c_2.h(httpParams, 120000);
            c_2.i(httpParams, 120000);

            z.b_2 httpPostwmt = new e_2(
                    "https://api.bank.example/MWWS/USSDService.asmx/CardLessWithdrawal");
            List nameValuePairsmt = new ArrayList();
            nameValuePairsmt.add(new k_2(
                    "strRequest", listener.activity.requestXml));
            httpPostwmt.l(new y.a_2(nameValuePairsmt, "UTF-8"));

            j_2 wmtrequest = null;
            wmtrequest = httpClient.a(httpPostwmt).c();

            if (wmtrequest != null) {
                listener.activity.responseXml = X.d_2.d(wmtrequest).toUpperCase();
                if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.doctypeResponseError);
                    }

                    else {
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlResponseError);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.statusMessage = "";
                listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SCROLLID");
                listener.activity.smsSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "SMSSENT");
                listener.activity.emailSent = BankActivity.parseTagValueChecked(listener.activity.responseXml, "EMAILSENT");
                listener.activity.successFlag = true;
                handler.sendEmptyMessage(0);
            } else {
                listener.activity.successFlag = false;
                listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
            }
        } catch (x.d_2 e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.protocolError);
            handler.sendEmptyMessage(0);
        } catch (D.e_2 e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.connectionError);
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.requestFailed);
            handler.sendEmptyMessage(0);
        }
    }
}
