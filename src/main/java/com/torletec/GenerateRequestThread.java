/*
 * Sends the generate request off the UI thread and turns the reply into shared activity state. It
 * resets the outcome fields, builds the mode 0 request XML, attaches the value from sha512Hash and
 * posts the result as form field strRequest. It then checks the reply's shape and checksum before
 * reading its tags. Each return path and each catch block ends by setting errorMessage or
 * succeeded and sending one empty message 0 to the handler, which reads those fields on its own
 * thread.
 */
package com.torletec;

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


import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




class GenerateRequestThread extends Thread
{
  final GenerateClickListener listener;
  final Handler handler;

  GenerateRequestThread(GenerateClickListener listener, Handler handler)
  {
    this.listener = listener;
    this.handler = handler;
  }

  public void run()	{
    try {
      // Cleared first so a reply from an earlier attempt cannot leak into this attempt's outcome.
      this.listener.activity.errorMessage = "";
      this.listener.activity.succeeded = Boolean.valueOf(false);
      this.listener.activity.responseXml = "";

      this.listener.activity.requestXml = this.listener.activity.buildRequestXml("", "", 0);

      // The hash is taken over the bare request XML and only then attached, so it never covers
      // itself.
      this.listener.activity.requestChecksum = BankActivity.sha512Hash(this.listener.activity.requestXml);
      this.listener.activity.requestXml = BankActivity.appendChecksum(this.listener.activity.requestXml, this.listener.activity.requestChecksum);

      HttpClient httpClient = BankActivity.createHttpClient();
      HttpParams params = httpClient.getParams();
      // Both the connect timeout and the read timeout are 120000 ms, two minutes each.
      HttpConnectionParams.setConnectionTimeout(params, 120000);
      HttpConnectionParams.setSoTimeout(params, 120000);

      HttpEntityEnclosingRequestBase request = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GenerateTransaction");

      List formFields = new ArrayList();
      formFields.add(new BasicNameValuePair("strRequest", this.listener.activity.requestXml));
      request.setEntity(new UrlEncodedFormEntity(formFields, "UTF-8"));

      HttpEntity entity = httpClient.execute(request).getEntity();
      // The body is upper-cased once and kept in responseXml. A body starting with a DOCTYPE or an
      // HTML ERROR title is treated as a server page rather than a reply. A null entity leaves
      // responseXml as "", which does not start with <!DOCTYPE, so it ends with the server error
      // page message.
      if ((entity != null) && 
        (((!(this.listener.activity.responseXml = EntityUtils.toString(entity).toUpperCase()).toUpperCase().startsWith("<!DOCTYPE")) && (!this.listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))))
      {
        // The upper-cased entity forms &LT;, &GT; and &AMP; are turned back into characters, with
        // &AMP; last, so text such as &AMP;LT; ends as &LT; rather than <.
        String unescaped = BankActivity.replaceText(BankActivity.replaceText(BankActivity.replaceText(this.listener.activity.responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
        // The response body must match the checksum sent along with it
        if (BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(this.listener.activity.responseXml.indexOf("VSTLCHECKSUM") > 0 ? BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM") : "0")) {
          // RESULTCODE 0 marks success; the scroll id and the SMS and email flags are kept for the
          // result handler and for the second request form, which sends scrollId back.
          if (BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTCODE").equals("0")) {
            this.listener.activity.errorMessage = "";
            this.listener.activity.scrollId = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "SCROLLID");
            this.listener.activity.smsSent = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "SMSSENT");
            this.listener.activity.emailSent = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "EMAILSENT");
            this.listener.activity.succeeded = Boolean.valueOf(true);
            this.handler.sendEmptyMessage(0);
            return;
          }

          // Any other code is a refusal, and its RESULTDESC text becomes the message shown on the
          // form.
          this.listener.activity.succeeded = Boolean.valueOf(false);
          this.listener.activity.errorMessage = BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "RESULTDESC");
          this.handler.sendEmptyMessage(0);
          return;
        }

        // succeeded is still false from the reset at the top, so the handler shows this message on
        // the entry form.
        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.checksumMismatchMessage);
        this.handler.sendEmptyMessage(0);
        return;
      }

      if (this.listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.doctypeResponseMessage);
      else {
        this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.serverErrorPageMessage);
      }

      this.handler.sendEmptyMessage(0);
      return;
    } catch (ClientProtocolException protocolException) {
      protocolException.printStackTrace();
      this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.protocolErrorMessage);
      this.handler.sendEmptyMessage(0);
      return;
    } catch (ConnectTimeoutException connectionException) {
      connectionException.printStackTrace();
      this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.connectionErrorMessage);
      this.handler.sendEmptyMessage(0);
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.requestFailedMessage);
      this.handler.sendEmptyMessage(0);
    }
  }
}
