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

import y.a_2;

import z.b_2;
import z.e_2;

/**
 * Builds, signs and posts the request off the main thread. Every path, including failures, ends
 * with exactly one sendEmptyMessage(0), so the handler always runs and the progress dialog always
 * closes.
 */
class DepositFetchThread extends Thread {
    final DepositInquiryClickListener listener;
    final Handler resultHandler;

    DepositFetchThread(DepositInquiryClickListener depositInquiryClickListener, Handler handler) {
        this.listener = depositInquiryClickListener;
        this.resultHandler = handler;
    }

    public void run() {
        try {
            // The spinner selection is read when the thread runs, not when the button was clicked.
            this.listener.activity.requestXml = this.listener.activity.buildDepositListRequest(this.listener.spinner.getSelectedItem().toString());
            // The hash is taken over the XML before the checksum is appended, so these two steps
            // must stay in this order.
            this.listener.activity.requestSignature = BankActivity.sha512Hash(this.listener.activity.requestXml);
            this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestSignature);
            // Cleared before the request, so an error from an earlier attempt is not shown again.
            this.listener.activity.errorMessage = "";
            g_2 httpclient11 = BankActivity.createHttpClient();
            d_2 httpParams = httpclient11.b();
            // 120000 ms, that is two minutes, is passed to both calls.
            c_2.h(httpParams, 120000);
            c_2.i(httpParams, 120000);
            b_2 httpPost = new e_2("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GETDEPOSITDETAILSLIST");
            List<k_2> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new k_2("strRequest", this.listener.activity.requestXml));
            httpPost.l(new a_2(nameValuePairs, "UTF-8"));
            j_2 depositDetailsListResponse = httpclient11.a(httpPost).c();
            if (depositDetailsListResponse != null) {
                this.listener.activity.responseXml = X.d_2.d(depositDetailsListResponse);
                // Uppercased so that the uppercase tag names used by the handler match and the
                // HTML prefix checks ignore case.
                this.listener.activity.responseXml = this.listener.activity.responseXml.toUpperCase();
                // An HTML page instead of XML means the server returned an error page. Which
                // message is shown depends on the prefix.
                if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.htmlPageError);
                    } else {
                        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.serverErrorPage);
                    }
                    this.resultHandler.sendEmptyMessage(0);
                    return;
                }
            }
            // RESULTCODE "0" means success. The handler then builds the table from responseXml.
            if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
                this.listener.activity.errorMessage = "";
                this.resultHandler.sendEmptyMessage(0);
                return;
            }
            // Any other result code shows the server's RESULTDESC text instead of the table.
            this.listener.activity.errorMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
            this.resultHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.activity.errorMessage = this.listener.activity.getResources().getString(StringIds.requestFailedMessage);
            this.resultHandler.sendEmptyMessage(0);
        }
    }
}
