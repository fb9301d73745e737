/*
 * Performs the IMPS transfer lookup off the UI thread. It builds request XML from the reference
 * field, appends a checksum and posts the result as the form field strRequest. It then checks the
 * reply for an HTML page, a checksum mismatch and RESULTCODE. Outcomes are left in fields of the
 * shared transfer activity (response, errorMessage), and one empty message 0 then goes to the
 * handler. That handler reads those fields and decides success by reparsing RESULTCODE from the
 * stored response.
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

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




class ViewImpsTransferRequestThread extends Thread {
  final ViewImpsTransferSubmitClickListener listener;
  final Handler handler;

  ViewImpsTransferRequestThread(ViewImpsTransferSubmitClickListener listener, Handler handler){
    super();
    this.listener = listener;
    this.handler = handler;
  }

  @Override
  public void run() {
    try {
      // The checksum is computed over the XML before appendChecksum adds it, so the hash never
      // covers the checksum itself.
      listener.transfer.requestXml = listener.transfer.buildImpsRequestXml("", listener.transfer.referenceField.getText().toString());
      listener.transfer.checksum = BankActivity.sha512Hash(listener.transfer.requestXml);
      listener.transfer.requestXml = BankActivity.appendChecksum(listener.transfer.requestXml, listener.transfer.checksum);
      // Cleared before the request so that an error text from an earlier attempt is not shown for
      // this one.
      listener.transfer.errorMessage = "";
      HttpClient httpClient = BankActivity.createHttpClient();
      HttpParams httpParameters = httpClient.getParams();
      // Both the connect and the socket read time out after 120000 ms, which is two minutes; a
      // timeout ends in the catch block below.
      HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
      HttpConnectionParams.setSoTimeout(httpParameters, 120000);
      HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GETIMPSTRN");

      List nameValuePairs = new ArrayList();
      nameValuePairs.add(new BasicNameValuePair("strRequest", listener.transfer.requestXml));
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
      HttpEntity entityResponse = httpClient.execute(httpPost).getEntity();
      if (entityResponse != null) {
        // The whole body is upper-cased once here, so every later tag name, entity and comparison
        // uses upper case, for example "&LT;" rather than "&lt;".
        listener.transfer.response = EntityUtils.toString(entityResponse).toUpperCase();
        if (listener.transfer.response.toUpperCase().startsWith("<!DOCTYPE") ||
            listener.transfer.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
        {
          // An HTML page came back instead of the service reply. A DOCTYPE page gets the
          // invalid-response text and an error-titled page gets the server-error text.
          if (listener.transfer.response.toUpperCase().startsWith("<!DOCTYPE"))
            listener.transfer.errorMessage = listener.transfer.getResources().getString(ResourceIds2.invalidResponseMessage);
          else
            listener.transfer.errorMessage = listener.transfer.getResources().getString(ResourceIds2.serverErrorMessage);
          handler.sendEmptyMessage(0);
          return;
        }
      }

      // Decodes the escaped reply so the inner VSTLRESPONSE element can be extracted. &AMP; is
      // replaced last, so "&AMP;LT;" becomes "&LT;" and not "<".
      String responseString = BankActivity.replaceText(listener.transfer.response, "&LT;", "<");
      responseString = BankActivity.replaceText(responseString, "&GT;", ">");
      responseString = BankActivity.replaceText(responseString, "&AMP;", "&");
      String responseValue = BankActivity.extractXmlTag(responseString,"VSTLRESPONSE");
      // The hash input is the extracted element re-wrapped in its VSTLRESPONSE tags, taken from
      // the upper-cased, decoded text.
      responseValue = "<VSTLRESPONSE>" + responseValue + "</VSTLRESPONSE>";
      //response checksum validation
      String respChecksum = BankActivity.sha512Hash(responseValue);
      String reqChecksum2 = "";
      // When the reply has no VSTLCHECKSUM tag after its first character, the string "0" is
      // compared in place of an extracted value.
      if (listener.transfer.response.indexOf("VSTLCHECKSUM") > 0)
        reqChecksum2 = BankActivity.extractXmlTag(responseString,"VSTLCHECKSUM");
      else
        reqChecksum2 = "0";
      // equalsIgnoreCase lets the computed hash match the received one even though the received
      // text was upper-cased.
      if (!respChecksum.equalsIgnoreCase(reqChecksum2)) {
        listener.transfer.errorMessage = listener.transfer.getResources().getString(ResourceIds2.checksumFailedMessage);
        handler.sendEmptyMessage(0);
        return;
      }

      // Both outcomes post the same message 0; only the failure branch stores RESULTDESC as the
      // error text.
      if (BankActivity.parseTagValueChecked(listener.transfer.response, "RESULTCODE").equals("0")) {
        handler.sendEmptyMessage(0);
      } else {
        listener.transfer.errorMessage = BankActivity.parseTagValueChecked(listener.transfer.response, "RESULTDESC");
        handler.sendEmptyMessage(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception in the steps above becomes the generic request-failed text. The handler
      // still receives its message and so dismisses the progress dialog.
      listener.transfer.errorMessage = listener.transfer.getResources().getString(ResourceIds2.requestFailedMessage);
      handler.sendEmptyMessage(0);
    }
  }
}
