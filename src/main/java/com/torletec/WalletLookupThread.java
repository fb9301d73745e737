package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;

import v.j_2;

import x.g_2;

import z.e_2;

class WalletLookupThread extends Thread
{
   final WalletLookupClickListener listener;
   final Handler handler;
   
   WalletLookupThread(WalletLookupClickListener clickListener, Handler handler1)
   {
      listener=clickListener;
      handler=handler1;
   }
   
   public void run()
   {
      
      try 
      {
         listener.activity.message="";
         listener.activity.walletFound=false;
         String response=listener.activity.response;

         listener.activity.request=listener.activity.buildWalletDetailsXml();
				
         listener.activity.requestKey=BankActivity.sha512Hash(listener.activity.request);
         listener.activity.request=BankActivity.appendChecksum(listener.activity.request, listener.activity.requestKey);

         g_2 client = BankActivity.createHttpClient();
         d_2 params1 = client.b();
         c_2.h(params1, 120000);
         c_2.i(params1, 120000);

         z.b_2 post = new e_2("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetWalletDetailsByMobileNo");

         List postParameters = new ArrayList();

         postParameters.add(new k_2("strRequest", listener.activity.request));

         post.l(new y.a_2(postParameters, "UTF-8"));

         j_2 responseEntity = client.a(post).c();
         
         if (responseEntity != null) 
         {	
				response=X.d_2.d(responseEntity).toUpperCase();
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
         
         if (response.indexOf("VSTLRESPONSE") <= 0)
         {
            listener.activity.message=listener.activity.getResources().getString(StringIds.invalidResponseMessage);
            handler.sendEmptyMessage(0);
            return;
         }
        
         
        if (BankActivity.parseTagValueChecked(response, "RESULTCODE").equals("0"))
        {
        
                String accountCount=BankActivity.parseTagValueChecked(response, "COUNT");
                int i=Integer.valueOf(accountCount).intValue();
                
                if (i>0)
                {
                   listener.activity.creditAccountNo= BankActivity.parseTagValueChecked(response, "ACNO1");
				   listener.activity.walletFound=true;
                }
                else
                {
				   listener.activity.creditAccountNo="";
                   listener.activity.walletFound=false;
                   listener.activity.message=listener.activity.getResources().getString(StringIds.walletNotFoundMessage);
                }
                
                handler.sendEmptyMessage(0);
        } 
        else 
        {
            listener.activity.walletFound=false;
            listener.activity.message=BankActivity.parseTagValueChecked(response, "RESULTDESC");
            handler.sendEmptyMessage(0);
        }
     } 
     
     catch (Exception e)
     {
        e.printStackTrace();
        
        listener.activity.message=listener.activity.getResources().getString(StringIds.requestFailedMessage);
        handler.sendEmptyMessage(0);
        return;
     }
   }
}
