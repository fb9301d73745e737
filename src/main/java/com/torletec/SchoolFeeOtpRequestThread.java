/*
 * Sends the school-fee OTP request in the background and leaves the outcome in the screen's
 * statusMessage and success fields for the handler. run builds and checksums the request, posts it
 * and upper-cases the reply. It then rejects HTML error pages, unescapes the body and checks its
 * VSTLRESPONSE hash against the VSTLCHECKSUM tag before reading RESULTCODE. Only a matching
 * checksum with RESULTCODE 0 sets success to true and stores SCROLLID, SMSSENT and EMAILSENT. Each
 * path ends by sending message 0 to the handler.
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

import app.resources.ResourceIds2;




class SchoolFeeOtpRequestThread extends Thread
  {
    final SchoolFeeOtpRequestClickListener listener;
    final Handler handler;
 
    SchoolFeeOtpRequestThread(SchoolFeeOtpRequestClickListener listener, Handler handler)
    {
      this.listener = listener;
      this.handler = handler;
    }
    
    public void run()
    {
      try
      {
        // Both results are reset first so that values from an earlier request do not carry over.
        this.listener.screen.statusMessage = "";
        
        this.listener.screen.success = false;
        
            
        this.listener.screen.requestXml = this.listener.screen.buildRequest("", "", 0);
      
       this.listener.screen.requestChecksum = schoolfeecollection.sha512Hash(this.listener.screen.requestXml);
       this.listener.screen.requestXml = schoolfeecollection.appendChecksum(this.listener.screen.requestXml, this.listener.screen.requestChecksum);
      
      HttpClient httpClient = schoolfeecollection.createHttpClient();
      HttpParams httpParams = httpClient.getParams();
      
      // The connect timeout and the socket read timeout are both 120000 ms, two minutes each.
      HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
      HttpConnectionParams.setSoTimeout(httpParams, 120000);

      
      HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/STUDENTFEESPAYMENT");
      ArrayList paramsList = new ArrayList();
      
      paramsList.add(new BasicNameValuePair("strRequest", this.listener.screen.requestXml));
      
      httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
      
      HttpEntity entity = httpClient.execute(httpPost).getEntity();
      
      if (entity != null) {
        this.listener.screen.responseXml = EntityUtils.toString(entity).toUpperCase();
      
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

      // The entity names are matched in upper case because the whole reply was upper-cased. &AMP;
      // is replaced last, so &AMP;LT; becomes &LT; rather than <.
      String unescapedXml = schoolfeecollection.replaceText(this.listener.screen.responseXml, "&LT;", "<");
      unescapedXml = schoolfeecollection.replaceText(unescapedXml, "&GT;", ">");
      unescapedXml = schoolfeecollection.replaceText(unescapedXml, "&AMP;", "&");
      
      // checksumResponse is the hash computed here over the unescaped, upper-cased VSTLRESPONSE
      // element, re-wrapped in its tags. calculatedChecksum holds the value read from the reply.
      String checksumResponse = schoolfeecollection.sha512Hash("<VSTLRESPONSE>" +
    		  schoolfeecollection.extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
      String calculatedChecksum = "0";
      // If VSTLCHECKSUM is absent, or is found only at index 0, the value compared stays "0".
      if (this.listener.screen.responseXml.indexOf("VSTLCHECKSUM") > 0) {
        calculatedChecksum = schoolfeecollection.extractXmlTag(unescapedXml, "VSTLCHECKSUM");
      }

      // The comparison ignores case, so hex digits in either case match.
      if (!checksumResponse.equalsIgnoreCase(calculatedChecksum))
      {
          this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.checksumMismatch);
        this.handler.sendEmptyMessage(0);
        return;
      }
      // RESULTCODE is read from responseXml, which is the text before unescaping.
      String resultCode = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "RESULTCODE");
      if (resultCode.equals("0"))
      {
    	 
    	 this.listener.screen.statusMessage = "";

         this.listener.screen.scrollId = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "SCROLLID");               
         
         this.listener.screen.smsSent = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "SMSSENT");  
         this.listener.screen.emailSent = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "EMAILSENT");  
         
        this.listener.screen.success = true;
        
       
        this.handler.sendEmptyMessage(0);

        return;
      }

      // Any RESULTCODE other than 0 reaches this point, and RESULTDESC becomes the status message.
      this.listener.screen.success = false;

      this.listener.screen.statusMessage = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "RESULTDESC");

      this.handler.sendEmptyMessage(0);
      
    }
    catch (ClientProtocolException e) {
    	  
    	  // Protocol errors and connect timeouts each get their own message. These catches must
    	  // stay before the Exception catch, or Java rejects them as unreachable.
    	  e.printStackTrace();
          
    	  this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.protocolError);
 
          this.handler.sendEmptyMessage(0);
        	
      } catch (ConnectTimeoutException e) {
    	  
    	  e.printStackTrace();
          
    	  this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.connectionFailed);
 
          this.handler.sendEmptyMessage(0);
        	
      }
    catch (Exception e)
    {

      e.printStackTrace();

      this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.requestFailed);
 
      this.handler.sendEmptyMessage(0);
          	
    }
  
  }
}
