package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import resources.StringIds;

import v.j_2;

import x.g_2;

import z.e_2;

class BlockRequestThread extends Thread {
    final Handler handler;
    final BlockCardClickListener listener;

    BlockRequestThread(BlockCardClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override // java.lang.Thread
    public void run() {
        try {
            this.listener.activity.requestXml = this.listener.activity.buildBlockRequest(this.listener.cardSpinner.getSelectedItem().toString(), this.listener.passwordInput.getText().toString());
            this.listener.activity.requestChecksum = BankActivity.sha512Hash(this.listener.activity.requestXml);
            this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);
            this.listener.activity.statusMessage = "";
            g_2 httpClient = BankActivity.createHttpClient();
            d_2 httpParams = httpClient.b();
            c_2.h(httpParams, 120000);
            c_2.i(httpParams, 120000);
            z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/USSDService.asmx/ATMCardBlockUSSD");
            List params = new ArrayList();
            params.add(new k_2("strRequest", this.listener.activity.requestXml));
            httpPost.l(new y.a_2(params, "UTF-8"));
            j_2 responseEntity = httpClient.a(httpPost).c();
            if (responseEntity != null) {
                this.listener.activity.responseXml = X.d_2.d(responseEntity).toUpperCase();
                if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.serverUnavailableMessage);
                    } else {
                        this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.serverErrorMessage);
                    }
                    this.handler.sendEmptyMessage(0);
                    return;
                }
            }
            // Verify the response checksum against the unescaped response body
            String partlyUnescaped = BankActivity.replaceAll2(this.listener.activity.responseXml, "&LT;", "<");
            String unescapedXml = BankActivity.replaceAll2(BankActivity.replaceAll2(partlyUnescaped, "&GT;", ">"), "&AMP;", "&");
            String responseBlock = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>";
            String computedChecksum = BankActivity.sha512Hash(responseBlock);
            String receivedChecksum = this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
            if (!computedChecksum.equalsIgnoreCase(receivedChecksum)) {
                this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.checksumMismatchMessage);
                this.handler.sendEmptyMessage(0);
                return;
            } else if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
                this.listener.activity.statusMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
                return;
            } else {
                this.listener.activity.statusMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
                this.handler.sendEmptyMessage(0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.activity.statusMessage = this.listener.activity.getResources().getString(StringIds.requestFailedMessage);
            this.handler.sendEmptyMessage(0);
        }
    }
}
