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

class PayToAccountConfirmThread extends Thread
{
    final PayToAccountConfirmClickListener listener;
    final Handler h31;

    PayToAccountConfirmThread(PayToAccountConfirmClickListener listener, Handler h31)
    {
        this.listener = listener;
        this.h31 = h31;
    }

    public void run()
    {
        kitspaytoaccount act = listener.activity;

        try
        {
            act.requestXml = act.buildPaymentConfirmRequest();
            act.requestSignature = BankActivity.sha512Hash(act.requestXml);
            act.requestXml = BankActivity.appendChecksum(act.requestXml,act.requestSignature);
            act.errorMessage = "";
            g_2 httpclient = BankActivity.createHttpClient();
	    d_2 httpParams = httpclient.b();
	    c_2.h(httpParams, 120000);
	    c_2.i(httpParams, 120000);

            e_2 httppost = new e_2("https://apps.mobilebank.example/MobileWS/USSDService.asmx/KitsPayments");
            List formparams = new ArrayList();
            formparams.add(new k_2("strRequest",act.requestXml));

            httppost.l(new y.a_2(formparams,"UTF-8"));
	    j_2 response = httpclient.a(httppost).c();
            if(response!=null)
            {
                act.responseXml = X.d_2.d(response).toUpperCase();
                if(act.responseXml.startsWith("<!DOCTYPE") || act.responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))
                {
                    if(act.responseXml.startsWith("<!DOCTYPE"))
                    {
                        act.errorMessage = act.getResources().getString(ResourceIds2.invalidResponse);
                    }
                    else
                    {
                        act.errorMessage = act.getResources().getString(ResourceIds2.serverError);
                    }
                    h31.sendEmptyMessage(0);
                    return;
                }
            }

            if(BankActivity.parseTagValueChecked(act.responseXml,"RESULTCODE").equals("0"))
            {
                act.errorMessage = "";
                h31.sendEmptyMessage(0);
            }
            else
            {
                act.errorMessage = BankActivity.parseTagValueChecked(act.responseXml,"RESULTDESC");
                h31.sendEmptyMessage(0);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            act.errorMessage = act.getResources().getString(ResourceIds2.requestFailed);
            h31.sendEmptyMessage(0);
        }
    }
}
