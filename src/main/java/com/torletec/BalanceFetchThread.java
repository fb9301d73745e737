/*
 * Runs one balance request off the UI thread and leaves its outcome in the activity's fields. It
 * builds and signs the request XML, clears every result field, posts the XML as a form field to
 * the balance service, then upper-cases the response and extracts tagged values from it. The
 * outcome travels only through those shared fields: errorMessage is set on failure and stays empty
 * on success. Every return, including the one after a caught Exception, is preceded by
 * handler.sendEmptyMessage(0), so the handler has to read the fields to tell success from failure.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.os.Handler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;





class BalanceFetchThread extends Thread {
    @Override
    public void run() {
        try {

            // The text of the selected spinner item becomes the ACNO value in the request.
            listener.activity.requestXml = listener.activity.buildBalanceRequest(listener.spinner.getSelectedItem().toString());

            // The signature is computed over the XML as built, before appendChecksum combines the
            // two, so these three steps must stay in this order.
            listener.activity.requestSignature = BankActivity.sha512Hash(listener.activity.requestXml);

            listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.requestSignature);

            // Resetting every field first keeps values from a previous query from lingering. For
            // example, GLNAME and OLDACNO are read only when present, and base type 6 skips both
            // balances.
            listener.activity.errorMessage = "";

            listener.activity.baseType = "";
            listener.activity.accountNumber = "";
            listener.activity.oldAccountNo = "";
            listener.activity.accountName = "";
            listener.activity.glName = "";
            listener.activity.accountStatus = "";
            listener.activity.currencyCode = "";
            listener.activity.clearBalance = "";
            listener.activity.balance = "";
            listener.activity.limitAmount = "";
            listener.activity.drawingPower = "";
            listener.activity.availableBalance = "";

            HttpClient httpClient = BankActivity.createHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // The connect timeout and the socket read timeout are each 120000 ms, which is two
            // minutes.
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    120000);
            HttpConnectionParams.setSoTimeout(httpParams,
                    120000);

            HttpEntityEnclosingRequestBase httpPost = new HttpPost(
                    "https://mobile-banking.example/MWWS/CoreAccounts.asmx/GetBalance");
            // The signed XML is sent as a single UTF-8 form-encoded field named strRequest.
            List reqParams = new ArrayList<>();
            reqParams.add(new BasicNameValuePair("strRequest"
                    , listener.activity.requestXml));
            httpPost.setEntity(new UrlEncodedFormEntity(reqParams, "UTF-8"));
            HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

            if (httpEntity != null) {
                // The whole body is upper-cased once here, so every later tag lookup uses
                // uppercase names, and an errorMessage taken from RESULTDESC is uppercase too.
                listener.activity.responseXml = EntityUtils.toString(httpEntity)
                        .toUpperCase();
                // An HTML page in place of XML counts as a failure. A DOCTYPE start and an
                // error-titled HTML start each map to their own string resource.
                if (listener.activity.responseXml.toUpperCase()
                        .startsWith("<!DOCTYPE")
                        || listener.activity.responseXml.toUpperCase()
                        .startsWith("<HTML><HEAD><TITLE>ERROR")) {
                    if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) //is HTML
                        listener.activity.errorMessage = listener.activity.getResources().getString(
                                ResourceIds2.doctypeResponseMessage);
                    else
                        listener.activity.errorMessage = listener.activity.getResources().getString(
                                ResourceIds2.htmlErrorMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
            }


            // Only a RESULTCODE of exactly "0" counts as success; any other value
            // parseTagValueChecked returns takes the RESULTDESC branch.
            if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0")) {
                listener.activity.baseType = BankActivity.parseTagValueChecked(listener.activity.responseXml, "BASETYPE");
                listener.activity.accountNumber = BankActivity.parseTagValueChecked(listener.activity.responseXml, "ACCOUNTNUMBER");
                // OLDACNO and GLNAME are optional: containsTag guards them, so their fields stay
                // empty when the tags are absent, while the other tags here are read without a
                // guard.
                if (BankActivity.containsTag(listener.activity.responseXml, "OLDACNO"))
                    listener.activity.oldAccountNo = BankActivity.parseTagValueChecked(listener.activity.responseXml, "OLDACNO");
                listener.activity.accountName = BankActivity.parseTagValueChecked(listener.activity.responseXml, "ACCOUNTNAME");
                if (BankActivity.containsTag(listener.activity.responseXml, "GLNAME"))
                    listener.activity.glName = BankActivity.parseTagValueChecked(listener.activity.responseXml, "GLNAME");
                listener.activity.accountStatus = BankActivity.parseTagValueChecked(listener.activity.responseXml, "ACCOUNTSTATUS");
                listener.activity.currencyCode = BankActivity.parseTagValueChecked(listener.activity.responseXml, "CURRENCYCODE");
                // Base type 6 leaves clearBalance and balance empty. Every other type parses both
                // as doubles, so a non-numeric value throws and ends in the catch block with
                // requestErrorMessage.
                if (!listener.activity.baseType.equalsIgnoreCase("6")) {
                    double clrBalance = Double.parseDouble(BankActivity.parseTagValueChecked(listener.activity.responseXml,
                            "CLEARBALANCE"));
                    // The pattern gives two decimals and groups of three. For example, 1234567.5
                    // becomes 1,234,567.50 and 0.5 becomes 0.50; the separators follow the default
                    // locale.
                    DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
                    listener.activity.clearBalance = formatter.format(clrBalance);
                    double toBalance = Double.parseDouble(BankActivity.parseTagValueChecked(listener.activity.responseXml,
                            "BALANCE"));
                    listener.activity.balance = formatter.format(toBalance);
                }
                // Limit, drawing power and available balance are read only for base types 4 and 5,
                // and are stored as raw tag text without formatting.
                if (listener.activity.baseType.equalsIgnoreCase("4") ||
                        listener.activity.baseType.equalsIgnoreCase("5")) {
                    listener.activity.limitAmount = BankActivity.parseTagValueChecked(listener.activity.responseXml,
                            "LIMITAMOUNT");
                    listener.activity.drawingPower = BankActivity.parseTagValueChecked(listener.activity.responseXml,
                            "DRAWINGPOWER");
                    listener.activity.availableBalance = BankActivity.parseTagValueChecked(listener.activity.responseXml,
                            "AVAILABLEBAL");
                }
                handler.sendEmptyMessage(0);
                return;
            } else {
                listener.activity.errorMessage = BankActivity.parseTagValueChecked(
                        listener.activity.responseXml, "RESULTDESC");
                handler.sendEmptyMessage(0);
                return;
            }

        } catch (Exception e) {
            // Any Exception from building, sending or parsing ends here and sets the generic
            // request error. Fields filled before the failure keep their values, so errorMessage,
            // not the result fields, tells the handler the outcome.
            e.printStackTrace();
            listener.activity.errorMessage = listener.activity.getResources().getString(
                    ResourceIds2.requestErrorMessage);
            handler.sendEmptyMessage(0);
            return;
        }
    }

    /**
     * Takes the listener, whose activity receives the results, and the handler to notify.
     */
    BalanceFetchThread(BalanceClickListener clickListener1,
                       Handler handler1) {
        listener = clickListener1;
        handler = handler1;
    }

    final BalanceClickListener listener;
    final Handler handler;

}
