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

class CashToMpesaTransferThread extends Thread {

    final CashToMpesaTransferClickListener listener;

    final Handler handler;

    CashToMpesaTransferThread(CashToMpesaTransferClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {// the run method of the thread
        try {
            listener.activity.statusMessage = "";
            listener.activity.success = false;
            listener.activity.requestXml = listener.activity.buildPreviewRequest();
            listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);
            // sign the request with its checksum before sending

            g_2 httpClient = BankActivity.createHttpClient();
            d_2 httpParams = httpClient.b();
            c_2.h(httpParams, 120000);// 120 seconds connection timeout
            c_2.i(httpParams, 120000);

            z.b_2 request = new e_2("https://apps.mobilebank.example/MWWS/USSDService.asmx/TransferMPesaB2C");
            List postParameters = new ArrayList();// list for post parameters
            postParameters.add(new k_2("strRequest", listener.activity.requestXml));

            y.a_2
                    formEntity =
                    new y.a_2(postParameters,
                            "UTF-8");//form the url entity
            request.l(formEntity);

            j_2 httpEntity = httpClient.a(request).c();// the response

            if (httpEntity != null) {// not null
                listener.activity.responseBody = X.d_2.d(httpEntity).toUpperCase();
                // get the response string;
                if (listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE")
                        ||
                        listener.activity.responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    // error page returned instead of a response
                    if (listener.activity.responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
                        // doctype page
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.doctypeError);
                    } else {
                        // html error page
                        listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.htmlError);
                    }
                    handler.sendEmptyMessage(0);// send message to handler
                    return;// return to activity
                }
            }

            if (BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTCODE").equals("0")) {
                listener.activity.statusMessage = "";
                listener.activity.scrollId = BankActivity.parseTagValueChecked(listener.activity.responseBody, "SCROLLID");
                listener.activity.smsSent = BankActivity.parseTagValueChecked(listener.activity.responseBody, "SMSSENT");
                listener.activity.emailSent = BankActivity.parseTagValueChecked(listener.activity.responseBody, "EMAILSENT");

                listener.activity.success = true;
                handler.sendEmptyMessage(0);// send
            } else {
                // ++ Misc error ++
                listener.activity.success = false;
                listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseBody, "RESULTDESC");// extract result desc
                handler.sendEmptyMessage(0);// send
            }

        } catch (x.d_2 e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.protocolError);
            handler.sendEmptyMessage(0);// send
        } catch (D.e_2 e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.connectionError);
            handler.sendEmptyMessage(0);// send
        } catch (Exception e) {
            e.printStackTrace();
            listener.activity.statusMessage = listener.activity.getResources().getString(ResourceIds2.generalError);
            handler.sendEmptyMessage(0);// send
        }
    }
}
