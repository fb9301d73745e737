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

final class RetrieveRequestThread extends Thread
{
	final RetrieveClickListener listener;
	final Handler handler;
	
	RetrieveRequestThread(RetrieveClickListener listener, Handler handler)
	{
		this.listener = listener;
		this.handler = handler;
	}
	
	public void run() 
	{
		try 
		{			
			this.listener.activity.request = this.listener.activity.buildRetrieveRequest(listener.activity.accountSpinner.getSelectedItem().toString(),"");
			
			this.listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.request);
			this.listener.activity.request = BankActivity.appendChecksum(this.listener.activity.request,this.listener.activity.requestChecksum);
			
			this.listener.activity.resultMessage = "";			
						
			final g_2 httpClient = BankActivity.createHttpClient();
			
			final d_2 httpParameters = httpClient.b();			
			c_2.h(httpParameters, 120000);
	        c_2.i(httpParameters, 120000);
	        
	        final z.b_2 httpPost = new e_2("https://apps.bank.example/MiddlewareWS/Accounts.asmx/RetrieveMMID"); 
	        List nameValuePairs = new ArrayList(); 
	        nameValuePairs.add(new k_2("strRequest", this.listener.activity.request)); 
	        
	        httpPost.l(new y.a_2(nameValuePairs, "UTF-8")); 
	        final j_2 entity = httpClient.a(httpPost).c();
	        
	        if( entity != null)
	        {
	        	this.listener.activity.response = X.d_2.d(entity).toUpperCase();
	        	
	        	if ((this.listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")) || 
	            (this.listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
	        	{
	            	if (this.listener.activity.response.toUpperCase().startsWith("<!DOCTYPE"))
	            	{
	            		this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.htmlResponseError);
	            	}
	            	else
	            	{
	            		this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.errorPageResponseError);
	            	}
	            					
	            	handler.sendEmptyMessage(0);						
	                return;
	            }
	        }
	        
	        // Verify the checksum the server sent with the response
	        String strTemp = this.listener.activity.response;
	    	
	    	strTemp = BankActivity.replaceAll2(strTemp, "", "<");
	    	strTemp = BankActivity.replaceAll2(strTemp, "", ">");
	    	strTemp = BankActivity.replaceAll2(strTemp, "", "&");
	    	
	    	String strChecksum = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(strTemp,"VSTLRESPONSE") + "</VSTLRESPONSE>";
	    	
	    	strChecksum = BankActivity.sha512Hash(strChecksum);			
	    	
	    	String serverChecksum = "0";
	    	
	    	if (this.listener.activity.response.indexOf("VSTLCHECKSUM") > 0)
	    	{
	    		serverChecksum = BankActivity.extractXmlTag(strTemp,"VSTLCHECKSUM"); 
	    	}
	    	else
	    	{
	    		serverChecksum = "0";
	    	}
	    	
	        if( !(strChecksum.equalsIgnoreCase(serverChecksum)))
	        {
	        	this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.checksumMismatchError);
	        	handler.sendEmptyMessage(0);				
	        	return;
	        }  
	        
	        
	        if( BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTCODE").equals("0") )
	        {
	        	this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.mmidLabel) + " : " + BankActivity.parseTagValueChecked(this.listener.activity.response,"MMID"); 
	        	handler.sendEmptyMessage(0);
	        	return;
	        } 
	        
	        this.listener.activity.resultMessage = BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTDESC");
	        handler.sendEmptyMessage(0);
	        return;
		}	
		catch(Exception e)
		{
			e.printStackTrace();					
			this.listener.activity.resultMessage = this.listener.activity.getResources().getString(ResourceIds2.requestFailedError);
			handler.sendEmptyMessage(0);				
			return;
		}
	}
	
	
}
