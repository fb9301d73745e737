/*
 * Runs the loan-installment request off the UI thread. It has the calculator activity build the
 * request XML, appends a hash from BankActivity.sha512Hash, and posts the result as the form field
 * strRequest. The reply is checked for HTML error pages, for a missing VSTLRESPONSE element and
 * for a checksum mismatch, and only then is its RESULTCODE read. Every outcome, exceptions
 * included, is written into the calculator's message and success fields. Each is then signalled as
 * empty message 0 on the handler.
 */
package com.torletec;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import resources.StringIds;





class LoanRequestThread
   extends Thread {
   /**
    * Its calculator is the activity whose fields carry the inputs in and the results out.
    */
   final LoanSubmitListener listener;
   final Handler handler;

   LoanRequestThread(LoanSubmitListener loanSubmitListener, Handler handler) {
      listener = loanSubmitListener;
      this.handler = handler;
   }

   @Override
   public void run() {
      try {
         loancalulator calculator = listener.calculator;
         // Reset first so that a failure caught below never leaves a previous run's message or
         // success flag in place.
         calculator.message = "";
         calculator.success = Boolean.valueOf(false);
         calculator.requestXml = calculator.buildRequest();
         // The hash is taken over the bare XML and then appended to it, so the server receives
         // both.
         calculator.checksum = BankActivity.sha512Hash(calculator.requestXml);
         calculator.requestXml = BankActivity.appendChecksum(calculator.requestXml, calculator.checksum);
         HttpClient httpclient = BankActivity.createHttpClient();
         HttpParams params = httpclient.getParams();
         // Both the connect timeout and the socket read timeout are 120000 ms, which is two
         // minutes. A connect timeout ends in the ConnectTimeoutException handler.
         HttpConnectionParams.setConnectionTimeout(params, 120000);
         HttpConnectionParams.setSoTimeout(params, 120000);
         HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.lender.example/MobileWS/Accounts.asmx/GetLoanInstallmentAmount");
         ArrayList nameValuePairs = new ArrayList();
         nameValuePairs.add(new BasicNameValuePair("strRequest", calculator.requestXml));
         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
         HttpEntity entity = httpclient.execute(httppost).getEntity();
         if (entity != null) {
            // Upper-cased once here, so every later tag lookup and escape pattern must use upper
            // case, e.g. "&LT;".
            calculator.response = EntityUtils.toString(entity).toUpperCase();
            // Only two HTML prefixes are recognised. A DOCTYPE page maps to htmlErrorResponse, and
            // an ERROR title page maps to serverErrorResponse.
            if (calculator.response.toUpperCase().startsWith("<!DOCTYPE") || calculator.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
               if (calculator.response.toUpperCase().startsWith("<!DOCTYPE")) {
                  calculator.message = calculator.getResources().getString(StringIds.htmlErrorResponse);
               } else {
                  calculator.message = calculator.getResources().getString(StringIds.serverErrorResponse);
               }
               handler.sendEmptyMessage(0);
               return;
            }
         }
         // An index of 0 is also rejected, so the tag name must follow at least one character, as
         // it does after the opening "<".
         if (calculator.response.indexOf("VSTLRESPONSE") <= 0) {
            calculator.message = calculator.getResources().getString(StringIds.invalidResponse);
            handler.sendEmptyMessage(0);
            return;
         }
         // The checksum is verified on an unescaped copy; the stored response stays as received
         String unescaped = BankActivity.replaceText(calculator.response, "&LT;", "<");
         unescaped = BankActivity.replaceText(unescaped, "&GT;", ">");
         unescaped = BankActivity.replaceText(unescaped, "&AMP;", "&");
         String expectedChecksum = BankActivity.sha512Hash("<" + "VSTLRESPONSE" + ">" + BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE") + "</" + "VSTLRESPONSE" + ">");
         // Stays "0" when the reply has no VSTLCHECKSUM tag, so such a reply is compared against
         // "0".
         String resChecksum = "0";
         if (calculator.response.indexOf("VSTLCHECKSUM") > 0) {
            resChecksum = BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM");
         }
         // Case is ignored because the received checksum was upper-cased along with the rest of
         // the response.
         if (!expectedChecksum.equalsIgnoreCase(resChecksum)) {
            calculator.message = calculator.getResources().getString(StringIds.checksumMismatch);
            handler.sendEmptyMessage(0);
            return;
         }
         // Tag values are read from the received, still-escaped response, not from the unescaped
         // copy.
         String result = BankActivity.parseTagValueChecked(calculator.response, "RESULTCODE");
         // "0" means success. The message becomes the installment label, a space, and the
         // INSTALLMENTAMOUNT value.
         if (result.equals("0")) {
            calculator.message = calculator.getResources().getString(StringIds.installmentAmountLabel) + " " + BankActivity.parseTagValueChecked(calculator.response, "INSTALLMENTAMOUNT");
            calculator.success = true;
            handler.sendEmptyMessage(0);
            return;
         }
         // Any other code keeps success false and shows the server's RESULTDESC text as the
         // message.
         calculator.success = false;
         calculator.message = BankActivity.parseTagValueChecked(calculator.response, "RESULTDESC");
         handler.sendEmptyMessage(0);
      }
      catch (ClientProtocolException e) {
         // Protocol errors get their own message text, and success stays false from the reset at
         // the start.
         e.printStackTrace();
         loancalulator calculator = listener.calculator;
         calculator.message = calculator.getResources().getString(StringIds.protocolError);
         handler.sendEmptyMessage(0);
      }
      catch (ConnectTimeoutException e) {
         // Caught ahead of the general Exception handler, but it gets the same requestFailed text
         // as any other failure.
         e.printStackTrace();
         loancalulator calculator = listener.calculator;
         calculator.message = calculator.getResources().getString(StringIds.requestFailed);
         handler.sendEmptyMessage(0);
      }
      catch (Exception e) {
         e.printStackTrace();
         loancalulator calculator = listener.calculator;
         calculator.message = calculator.getResources().getString(StringIds.requestFailed);
         handler.sendEmptyMessage(0);
      }
   }
}
