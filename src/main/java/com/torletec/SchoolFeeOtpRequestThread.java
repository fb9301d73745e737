package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;

import app.resources.ResourceIds2;

import v.j_2;

import x.g_2;

import z.e_2;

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
        this.listener.screen.statusMessage = "";
        
        this.listener.screen.success = false;
        
            
        this.listener.screen.requestXml = this.listener.screen.buildRequest("", "", 0);
      
       this.listener.screen.requestChecksum = schoolfeecollection.sha512Hash(this.listener.screen.requestXml);
       this.listener.screen.requestXml = schoolfeecollection.appendChecksum(this.listener.screen.requestXml, this.listener.screen.requestChecksum);
      
      g_2 httpClient = schoolfeecollection.createHttpClient();
      d_2 httpParams = httpClient.b();
      
      c_2.h(httpParams, 120000);
      c_2.i(httpParams, 120000);

      
      z.b_2 httpPost = new e_2("https://apps.bank.example/MobileWS/Accounts.asmx/STUDENTFEESPAYMENT");
      ArrayList paramsList = new ArrayList();
      
      paramsList.add(new k_2("strRequest", this.listener.screen.requestXml));
      
      httpPost.l(new y.a_2(paramsList, "UTF-8"));
      
      j_2 entity = httpClient.a(httpPost).c();
      
      if (entity != null) {
        this.listener.screen.responseXml = X.d_2.d(entity).toUpperCase();
      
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

      String unescapedXml = schoolfeecollection.replaceAll2(this.listener.screen.responseXml, "&LT;", "<");
      unescapedXml = schoolfeecollection.replaceAll2(unescapedXml, "&GT;", ">");
      unescapedXml = schoolfeecollection.replaceAll2(unescapedXml, "&AMP;", "&");
      
      String checksumResponse = schoolfeecollection.sha512Hash("<VSTLRESPONSE>" +
    		  schoolfeecollection.extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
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

      this.listener.screen.success = false;

      this.listener.screen.statusMessage = schoolfeecollection.parseTagValueChecked(this.listener.screen.responseXml, "RESULTDESC");

      this.handler.sendEmptyMessage(0);
      
    }
    catch (x.d_2 e) {
    	  
    	  e.printStackTrace();
          
    	  this.listener.screen.statusMessage = this.listener.screen.getResources().getString(ResourceIds2.protocolError);
 
          this.handler.sendEmptyMessage(0);
        	
      } catch (D.e_2 e) {
    	  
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
