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

class SendRequestThread extends Thread {
    final TransferToMpesaSubmitClickListener submitListener;
    final Handler resultHandler;

    SendRequestThread(TransferToMpesaSubmitClickListener submitListener, Handler resultHandler) {
        this.submitListener = submitListener;
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        try {
            submitListener.transfer.statusMessage = "";
            submitListener.transfer.transactionSucceeded = false;

            //BUILD REQUEST - PREVIEW
            submitListener.transfer.requestXml = submitListener.transfer.buildPreviewRequest();

            //get checksum
            submitListener.transfer.requestChecksum = BankActivity.sha512Hash(submitListener.transfer.requestXml);

            //append to request
            submitListener.transfer.requestXml = BankActivity.appendChecksum(submitListener.transfer.requestXml, submitListener.transfer.requestChecksum);


            //SEND REQUEST
            //create HTTP client
            g_2 httpClient = BankActivity.createHttpClient();

            //set timeouts to 2 minutes
            d_2 httpParameters = httpClient
                    .b();
            c_2.h(
                    httpParameters, 120000);
            c_2.i(httpParameters, 120000);

            z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/USSDService.asmx/TransferMPesaB2CEclectics");

            //add name value pairs
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new k_2("strRequest", submitListener.transfer.requestXml));
            httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));

            //get response
            j_2 httpResponseEntity = httpClient.a(httpPost).c();


            //PARSE RESPONSE
            if (httpResponseEntity != null) {

                submitListener.transfer.responseXml = X.d_2.d(httpResponseEntity).toUpperCase();
                if (submitListener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE") || submitListener.transfer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (submitListener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                        submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.htmlResponseError);
                    } else {
                        submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.serverErrorPage);
                    }

                    resultHandler.sendEmptyMessage(0);

                    return;
                }

            }

            //check result
            if (BankActivity.parseTagValueChecked(submitListener.transfer.responseXml,
                    "RESULTCODE").equals("0")) {
                submitListener.transfer.statusMessage = "";

                //get values for OTP sending
                submitListener.transfer.scrollId = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "SCROLLID");
                submitListener.transfer.smsSent = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "SMSSENT");
                submitListener.transfer.emailSent = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "EMAILSENT");
                submitListener.transfer.transactionSucceeded = true;
                //notify the result handler
                resultHandler.sendEmptyMessage(0);
            } else {
                submitListener.transfer.transactionSucceeded = false;
                submitListener.transfer.statusMessage = BankActivity.parseTagValueChecked(submitListener.transfer.responseXml, "RESULTDESC");
                resultHandler.sendEmptyMessage(0);

            }


        } catch (x.d_2 cpe) {
            cpe.printStackTrace();
            submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.protocolError);
            resultHandler.sendEmptyMessage(0);
        } catch (D.e_2 ne) {
            ne.printStackTrace();
            submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.networkError);
            resultHandler.sendEmptyMessage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            submitListener.transfer.statusMessage = submitListener.transfer.getResources().getString(ResourceIds2.requestFailed);
            resultHandler.sendEmptyMessage(0);
        }
    }


}
