package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;

import U.k_2;

import V.c_2;
import V.d_2;

import v.j_2;

import x.g_2;

import y.a_2;

import z.b_2;
import z.e_2;

class SearchThread extends Thread {
    private final IsinSearchClickListener listener;
    private final Handler handler;

    SearchThread(IsinSearchClickListener listener, Handler handler) {
        super();
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            listener.search.errorMessage = "";
            listener.search.requestXml = listener.search.buildRequest(
                    listener.isinField.getText().toString(),
                    listener.companyField.getText().toString());
            listener.search.requestSignature = BankActivity.sha512Hash(listener.search.requestXml);
            listener.search.requestXml = BankActivity.appendChecksum(listener.search.requestXml,
                    listener.search.requestSignature);
            g_2 client = BankActivity.createHttpClient();
            d_2 httpParameters = client.b();
            c_2.h(httpParameters, 120000);
            c_2.i(httpParameters, 120000);
            String host1 = "http://203.0.113.13/CbsService/DematService.asmx/DematScriptEnquiry";
            b_2 request = new e_2(host1);
            List<k_2> nameValuePair = new ArrayList<k_2>();
            nameValuePair.add(new k_2("strRequest", listener.search.requestXml));
            request.l(new a_2(nameValuePair, "UTF-8"));
            j_2 responseEntity = client.a(request).c();
            if (responseEntity != null) {
                listener.search.responseXml = X.d_2.d(responseEntity).toUpperCase();
                if (listener.search.responseXml.toUpperCase().startsWith("<!DOCTYPE")
                        || listener.search.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.search.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.htmlPageErrorMessage);
                    else {
                        listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.serverErrorMessage);
                    }

                    handler.sendEmptyMessage(0);
                    return;
                }
            }
            if (listener.search.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.invalidResponseMessage);
                handler.sendEmptyMessage(0);
                return;
            }
            String decodedXml = BankActivity.replaceAll2(BankActivity.replaceAll2(BankActivity.replaceAll2(
                    listener.search.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
            // Result unused
            BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(decodedXml, "VSTLRESPONSE")
                    + "</VSTLRESPONSE>");
            if (listener.search.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                // Result unused
                BankActivity.extractXmlTag(decodedXml, "VSTLCHECKSUM");
            }

            if (BankActivity.parseTagValueChecked(listener.search.responseXml, "RESULTCODE").equals("0")) {
                listener.search.errorMessage = "";
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.search.errorMessage = BankActivity.parseTagValueChecked(listener.search.responseXml,
                        "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.search.errorMessage = listener.search.getResources().getString(ResourceIds2.requestFailedMessage);
            handler.sendEmptyMessage(0);
        }
    }
}
