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

final class RegisterMobileRequestThread extends Thread
{
	final RegisterSubmitListener listener;
	final Handler handler;
	
	RegisterMobileRequestThread(RegisterSubmitListener listener, Handler handler)
	{
		this.listener = listener;
		this.handler = handler;
	}
	
	public void run() 
	{
		try 
		{
			this.listener.activity.request = this.listener.activity.buildDeviceRequest();
			
			this.listener.activity.requestChecksum = BankActivity.sha512Hash(listener.activity.request);
			this.listener.activity.request = BankActivity.appendChecksum(this.listener.activity.request,this.listener.activity.requestChecksum);
			
			this.listener.activity.errorMessage = "";
			
			final g_2 httpClient = BankActivity.createHttpClient();
			
			final d_2 httpParameters = httpClient.b();			
			c_2.h(httpParameters, 120000);
	        c_2.i(httpParameters, 120000);
	        
	        final z.b_2 httpPost = new e_2("https://apps.bank.example/MiddlewareWS/Login.asmx/CheckDeviceBinding"); 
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
	        			this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.htmlResponseError);
	        		}
	        		else
	        		{
	        			this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.errorPageResponseError);
	        		}
	        		
	        		handler.sendEmptyMessage(0);						
	    			return;
	        	}	        	
	        }  	        
	    	
	        if( BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTCODE").equals("0") )
	        {
	        	this.listener.activity.errorMessage = "";
	        } 
	        else
	        {
	        	this.listener.activity.errorMessage = BankActivity.parseTagValueChecked(this.listener.activity.response,"RESULTDESC");
	        }
	        
	        handler.sendEmptyMessage(0);				
	    	return;
		}
		catch(Exception e)
		{
			e.printStackTrace();						
			this.listener.activity.errorMessage = this.listener.activity.getResources().getString(ResourceIds2.requestFailedError);
			handler.sendEmptyMessage(0);				
			return;
		}
	}
}
