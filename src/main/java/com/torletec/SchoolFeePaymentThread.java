/*
 * Sends a school fee payment request off the UI thread and leaves the outcome in the listener's
 * screen fields for the handler. The request is built from the PIN and, when required, the OTP,
 * has a SHA-512 checksum appended, and is posted as the strRequest form field. The reply is
 * screened for HTML error pages, for the VSTLRESPONSE tag and for a matching checksum before
 * RESULTCODE decides the outcome. Each path, exceptions included, ends by sending one empty
 * message to the handler, which then reads success and statusMessage.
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

import app.resources.ResourceIds2;




class SchoolFeePaymentThread extends Thread
  {
    final SchoolFeePaymentClickListener listener;
    final Handler handler;

    SchoolFeePaymentThread(SchoolFeePaymentClickListener listener, Handler handler)
    {
      this.listener = listener;
      this.handler = handler;
    }
    
    public void run()
    {
      try
      {
        this.listener.screen.statusMessage = "";
        
        // success is reset here because the catch block never assigns it, so a failure after an
        // earlier success still reaches the handler as failed.
        this.listener.screen.success = false;
        
        // When no OTP is required, an empty string takes its place in the request.
        if (this.listener.screen.otpRequired)
        {
            
            this.listener.screen.requestXml = this.listener.screen.buildRequest(listener.pinField.getText().toString(), 
                    listener.otpField.getText().toString(), 1);
        }
        else {
            
        	this.listener.screen.requestXml = this.listener.screen.buildRequest(listener.pinField.getText().toString(), "", 1);
      }
      
       // The hash is taken before the checksum is appended, so it covers only the original request
       // text.
       this.listener.screen.requestChecksum = schoolfeecollection.sha512Hash(this.listener.screen.requestXml);
       this.listener.screen.requestXml = schoolfeecollection.appendChecksum(this.listener.screen.requestXml, this.listener.screen.requestChecksum);
      
      HttpClient httpClient = schoolfeecollection.createHttpClient();
      HttpParams httpParams = httpClient.getParams();
      
      // 120000 ms gives two minutes for connecting and two minutes for each wait on socket data.
      HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
      HttpConnectionParams.setSoTimeout(httpParams, 120000);

      
      HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/STUDENTFEESPAYMENT");
      ArrayList paramsList = new ArrayList();
      
      
      paramsList.add(new BasicNameValuePair("strRequest", this.listener.screen.requestXml));
      
      httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
      
      HttpEntity entity = httpClient.execute(httpPost).getEntity();
      
      if (entity != null) {
        // The body is upper-cased once, so every later search uses upper-case names such as
        // VSTLRESPONSE and RESULTCODE, and upper-case entities such as &LT;.
        this.listener.screen.responseXml = EntityUtils.toString(entity).toUpperCase();
      

      // A reply that starts with a DOCTYPE or an HTML error title is a web page, not the service's
      // XML, and each of the two kinds maps to its own message.
      if ((this.listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")) 
              || (this.listener.screen.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {

          if (this.listener.screen.responseXml.toUpperCase().startsWith("<!DOCTYPE")) 
        	this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.serverErrorPage);       
     
          else
          this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.serverErrorHtml);       
           
          this.handler.sendEmptyMessage(0);	
    	
    	return;
          }
      }
                    
      // An indexOf result of 0 also fails this test, so the tag has to appear after the first
      // character of the reply.
      if (this.listener.screen.responseXml.indexOf("VSTLRESPONSE") <= 0)
      {
    	  this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.invalidResponse);

        this.handler.sendEmptyMessage(0);
        return;
      }

      // &AMP; is decoded last, so an escaped "&AMP;LT;" becomes "&LT;" rather than "<".
      String unescapedXml = schoolfeecollection.replaceText(this.listener.screen.responseXml, "&LT;", "<");
      unescapedXml = schoolfeecollection.replaceText(unescapedXml, "&GT;", ">");
      unescapedXml = schoolfeecollection.replaceText(unescapedXml, "&AMP;", "&");
      
      // The hash is recomputed over the decoded response body, rewrapped in its VSTLRESPONSE tags,
      // and compared without regard to case with the server's VSTLCHECKSUM value.
      String checksumResponse = schoolfeecollection.sha512Hash("<VSTLRESPONSE>" +
    		  schoolfeecollection.extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
      // "0" stands in for the received checksum when the reply has no VSTLCHECKSUM tag after its
      // first character.
      String calculatedChecksum = "0";
      if (this.listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0) {
        calculatedChecksum = schoolfeecollection.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
      }

      if (!checksumResponse.equalsIgnoreCase(calculatedChecksum))
      {
    	  this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.checksumMismatch);
        this.handler.sendEmptyMessage(0);
        return;
      }
      // RESULTCODE is read from the upper-cased reply before decoding, not from the decoded copy.
      String resultCode = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "RESULTCODE");
      if (resultCode.equals("0"))
      {
    	
         // statusMessage was emptied at the start of run, so the result is the success text
         // followed directly by the BATCHID value.
         this.listener.screen.statusMessage = 
            this.listener.screen.statusMessage + this.listener.screen.getResources().getString(ResourceIds2.paymentSuccess) + schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "BATCHID");
          
         
        this.listener.screen.success = true;
        
        this.handler.sendEmptyMessage(0);

        return;
      }

      this.listener.screen.success = false;
      
      // Any result code other than "0" shows the server's RESULTDESC text as the status.
      this.listener.screen.statusMessage = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "RESULTDESC");

      this.handler.sendEmptyMessage(0);
      
    }
    catch (Exception e)
    {

      e.printStackTrace();
      
      // Any exception, including timeouts and parse errors, ends with the generic failure text,
      // while success keeps the false value set at the start.
      this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.requestFailed);

      this.handler.sendEmptyMessage(0);

    }
  }
}
