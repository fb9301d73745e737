/*
 * Runs the transfer request off the UI thread: it builds the transaction XML from the activity's
 * fields, appends a checksum, posts it as a form field and sorts the reply into outcomes. The
 * outcome goes back through two activity fields, transferSuccess and message, which are set before
 * one empty message is sent so the handler can read them.
 */
package com.torletec;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;





class TransferSubmitThread extends Thread
{
   final TransferSubmitClickListener listener;
   final Handler handler;
   
   TransferSubmitThread(TransferSubmitClickListener clickListener, Handler handler1)
   {
      listener=clickListener;
      handler=handler1;
   }

   public void run()
   {
      try 
      {
         // Reset first so a success flag or message from an earlier run cannot reach the handler,
         // even if an exception is thrown later.
         listener.activity.message="";
         listener.activity.transferSuccess=false;
         String response="";
				
         // Argument 1 picks the variant that carries the encoded TPIN and email PIN.
         listener.activity.request=listener.activity.generateTransactionXml(1);
				
         // The key is computed from the plain XML before appendChecksum combines the two, and its
         // result replaces the request that is posted.
         listener.activity.requestKey=BankActivity.sha512Hash(listener.activity.request);
         listener.activity.request=BankActivity.appendChecksum(listener.activity.request, listener.activity.requestKey);

         HttpClient client = BankActivity.createHttpClient();
         HttpParams params1 = client.getParams();
         // Connect and read timeouts are each 120000 ms, two minutes, during which the
         // non-cancelable progress dialog stays up.
         HttpConnectionParams.setConnectionTimeout(params1, 120000);
         HttpConnectionParams.setSoTimeout(params1, 120000);

         HttpEntityEnclosingRequestBase post = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GenerateTransaction");

         List postParameters = new ArrayList();

         postParameters.add(new BasicNameValuePair("strRequest", listener.activity.request));

         post.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

         HttpEntity responseEntity = client.execute(post).getEntity();
         if (responseEntity != null) 
         {
            response=EntityUtils.toString(responseEntity).toUpperCase();
            listener.activity.response=response;
				
            if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
            {
               if (response.toUpperCase().startsWith("<!DOCTYPE") )
                  listener.activity.message=listener.activity.getResources().getString(StringIds.doctypeResponseMessage);
               else
                  listener.activity.message=listener.activity.getResources().getString(StringIds.htmlErrorResponseMessage);
					
               handler.sendEmptyMessage(0);
               return;
            }
				
         }
         
         // Also catches a missing entity, since response is then still empty and indexOf gives -1;
         // a marker at index 0 fails too, while a reply starting with "<VSTLRESPONSE" finds it at
         // index 1 and passes.
         if (response.indexOf("VSTLRESPONSE") <= 0)
         {
            listener.activity.message=listener.activity.getResources().getString(StringIds.invalidResponseMessage);
            handler.sendEmptyMessage(0);
            return;
         }
        
         // Only result code 0 counts as success; otherwise the server's RESULTDESC text becomes
         // the message shown.
         if (BankActivity.parseTagValueChecked(response, "RESULTCODE").equals("0"))
         {
				
            listener.activity.message=listener.activity.getResources().getString(StringIds.transferSuccessMessage);
            listener.activity.transferSuccess=true;
              
            handler.sendEmptyMessage(0);
         } 
         else 
         {
            listener.activity.transferSuccess=false;
            listener.activity.message=BankActivity.parseTagValueChecked(response, "RESULTDESC");
            handler.sendEmptyMessage(0);
         }
      } 
      
      catch (Exception e)
      {
         // Anything thrown above ends here with transferSuccess still false from the reset, so the
         // handler takes its failure branch.
         e.printStackTrace();
               
         listener.activity.message=listener.activity.getResources().getString(StringIds.requestFailedMessage);
         handler.sendEmptyMessage(0);
         return;
      }
   }
}
