package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import v.j_2;

import x.g_2;

import y.a_2;

import z.b_2;
import z.e_2;

class SubmitRequestThread extends Thread
{
    final GroupToWalletSubmitClickListener listener;
    final Handler handler;

    SubmitRequestThread(GroupToWalletSubmitClickListener listener, Handler handler)
    {
        this.listener = listener;
        this.handler  = handler;
    }

    @Override
    public void run()
    {
        try
        {
            listener.activity.message = "";
            listener.activity.success = false;

            listener.activity.requestXml = listener.activity.buildRequestXml(0);

            listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.requestXml);

            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml,listener.activity.requestChecksum);

            g_2 httpClient = BankActivity.createHttpClient();

            d_2 params = httpClient.b();

            c_2.h(params, 2 * 60 * 1000);
            c_2.i(params, 2 * 60 * 1000);

            b_2 httpPost = new e_2("https://apps.bank.example/MWWS/Accounts.asmx/GenerateTransaction");

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new k_2("strRequest", listener.activity.requestXml));

            httpPost.l(new a_2(nameValuePairs, "UTF-8"));

            j_2 response = httpClient.a(httpPost).c();

            if( response != null )
            {
                listener.activity.responseXml = X.d_2.d(response).toUpperCase();

                if( listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") )
                {
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                        listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR9);
                    else
                        listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR10);

                    handler.sendEmptyMessage(0);

                    return;
                }
            }

            //Parse the response
            String parsedResponseXml = BankActivity.replaceAll2(BankActivity.replaceAll2(BankActivity.replaceAll2(listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"),"&AMP;", "&");

            String innerXml = BankActivity.extractXmlTag(parsedResponseXml,"VSTLRESPONSE");
            String xml      = "<VSTLRESPONSE>" + innerXml + "</VSTLRESPONSE>";
            String checksum = BankActivity.sha512Hash(xml);

            String extractedChecksum = "0";

            if(listener.activity.responseXml.indexOf("VSTLCHECKSUM")>0)
                extractedChecksum   = BankActivity.extractXmlTag(parsedResponseXml,"VSTLCHECKSUM");

           if( ! ( checksum.equalsIgnoreCase(extractedChecksum) ))
           {
               //Error Message
               listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR11);

               handler.sendEmptyMessage(0);

               return;
           }

            //Check ResultCode
            if( BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTCODE").equals("0") )//Success
            {
                listener.activity.message         = "";
                listener.activity.scrollId        = BankActivity.parseTagValueChecked(listener.activity.responseXml,"SCROLLID");
                listener.activity.smsSent         = BankActivity.parseTagValueChecked(listener.activity.responseXml,"SMSSENT");
                listener.activity.emailSent       = BankActivity.parseTagValueChecked(listener.activity.responseXml,"EMAILSENT");

                listener.activity.success = true;

                handler.sendEmptyMessage(0);

                return;
            }

            //Get the Result Description
            listener.activity.success     = false;
            listener.activity.message     = BankActivity.parseTagValueChecked(listener.activity.responseXml,"RESULTDESC");

            handler.sendEmptyMessage(0);

            return;

        }catch (x.d_2 e) {e.printStackTrace();listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR7);handler.sendEmptyMessage(0);}
        catch (D.e_2 ie) {ie.printStackTrace();listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR8);handler.sendEmptyMessage(0);}
        catch (Exception e) {e.printStackTrace();listener.activity.message = listener.activity.getResources().getString(R.string.IDS_LERROR6);handler.sendEmptyMessage(0);}
    }
}
