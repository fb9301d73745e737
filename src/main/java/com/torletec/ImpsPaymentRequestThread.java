package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import resources.Strings;

import v.j_2;

import x.g_2;

import z.e_2;

class ImpsPaymentRequestThread extends Thread {
    final ImpsPaymentClickListener clickListener;
    final Handler resultHandler;

    ImpsPaymentRequestThread(ImpsPaymentClickListener clickListener, Handler handler) {
        this.clickListener = clickListener;
        this.resultHandler = handler;
    }

    public void run() {
        try {
            this.clickListener.owner.statusMessage = "";
            this.clickListener.owner.paymentSucceeded = Boolean.FALSE;
            this.clickListener.owner.requestXml = this.clickListener.owner.buildRequestXml(this.clickListener.tpinInput.getText().toString());
            this.clickListener.owner.checksum = BankActivity.sha512Hash(this.clickListener.owner.requestXml);
            this.clickListener.owner.requestXml = BankActivity.appendChecksum(this.clickListener.owner.requestXml, this.clickListener.owner.checksum);
            g_2 client = BankActivity.createHttpClient();
            d_2 params = client.b();
            c_2.h(params, 120000);
            c_2.i(params, 120000);
            z.b_2 request = new e_2("https://apps.bank.example/MWWS/Accounts.asmx/IMPSPayment");
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new k_2("strRequest", this.clickListener.owner.requestXml));
            request.l(new y.a_2(nameValuePairs, "UTF-8"));
            j_2 response = client.a(request).c();
            if (response != null) {
                this.clickListener.owner.responseXml = X.d_2.d(response).toUpperCase();
                if (this.clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.clickListener.owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.clickListener.owner.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.pageErrorMessage);
                    } else {
                        this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.serverErrorMessage);
                    }
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
            String decodedResponse = BankActivity.replaceAll2(this.clickListener.owner.responseXml, "&LT;", "<");
            decodedResponse = BankActivity.replaceAll2(decodedResponse, "&GT;", ">");
            decodedResponse = BankActivity.replaceAll2(decodedResponse, "&AMP;", "&");
            String innerXml = BankActivity.extractXmlTag(decodedResponse, "VSTLRESPONSE");
            BankActivity.sha512Hash("<VSTLRESPONSE>" + innerXml + "</VSTLRESPONSE>");
            if (this.clickListener.owner.responseXml.indexOf("VSTLCHECKSUM") > 0) {
                BankActivity.extractXmlTag(decodedResponse, "VSTLCHECKSUM");
            }
            if (BankActivity.parseTagValueChecked(this.clickListener.owner.responseXml, "RESULTCODE").equals("0")) {
                this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.paymentSuccessMessage) + BankActivity.parseTagValueChecked(this.clickListener.owner.responseXml, "SCROLLID");
                this.clickListener.owner.paymentSucceeded = Boolean.TRUE;
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            this.clickListener.owner.paymentSucceeded = Boolean.FALSE;
            this.clickListener.owner.statusMessage = BankActivity.parseTagValueChecked(this.clickListener.owner.responseXml, "RESULTDESC");
            this.resultHandler.sendEmptyMessage(0);
        } catch (x.d_2 ex) {
            ex.printStackTrace();
            this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.protocolErrorMessage);
            this.resultHandler.sendEmptyMessage(0);
        } catch (D.e_2 ex) {
            ex.printStackTrace();
            this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.connectionErrorMessage);
            this.resultHandler.sendEmptyMessage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.clickListener.owner.statusMessage = this.clickListener.owner.getResources().getString(Strings.requestErrorMessage);
            this.resultHandler.sendEmptyMessage(0);
        }
    }
}
