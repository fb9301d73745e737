package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import v.j_2;

import x.g_2;

import z.e_2;

class CardlessSubmitThread extends Thread
{
	final CardlessSubmitListener listener;
	final Handler resultHandler;
	
	CardlessSubmitThread(CardlessSubmitListener listener, Handler resultHandler)
	{
		super();
		
		this.listener = listener;
		this.resultHandler = resultHandler;
	}
	
	public void run()
	{
	    try
		{
	    	//Reset result state
	    	listener.outer.errorMessage="";
	    	listener.outer.requestSucceeded = false;
	    	
	    	//Build  request
	    	listener.outer.requestXml=listener.outer.buildPinRequest();

	    	listener.outer.requestHash=BankActivity.sha512Hash(listener.outer.requestXml);
	    	listener.outer.requestXml=BankActivity.appendChecksum(listener.outer.requestXml,listener.outer.requestHash);	    			    	

	    	//Create service and parameters objects
	    	g_2 httpclient = BankActivity.createHttpClient();															
	    	d_2 params = httpclient.b(); 
	    	
	    	c_2.h(params, 120000);
	    	c_2.i(params, 120000);

	    	z.b_2 httppost = new e_2("https://apps.bank.example/MWWS/USSDService.asmx/CardLessWithdrawal");

	    	//Add all call parameters
	    	List pairs = new ArrayList(); 	    	
	    	pairs.add(new k_2("strRequest", listener.outer.requestXml));	    			    		
	    	
	    	//Set request body
	    	httppost.l(new y.a_2(pairs, "UTF-8"));				
	    	
	    	//RESPONSE from URL
	    	j_2 entity = httpclient.a(httppost).c();
	    	
	    	if (entity != null)
	    	{
	    		listener.outer.responseXml = X.d_2.d(entity).toUpperCase();
	    		
	    		if (listener.outer.responseXml.toUpperCase().startsWith("<!DOCTYPE") || listener.outer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
	        	{
					if (listener.outer.responseXml.toUpperCase().startsWith("<!DOCTYPE"))	
	            	{
	                	listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errServerPage);	            		
	            	}
					else
	            	{
	                	listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errServerError);
	            	}														
		                    			    				          			                                           
	                resultHandler.sendEmptyMessage(0); 	        		        		
	            	return;
	        	}	    				    		    		
	    	}
	    		    	    	    	
	    	//Request failed
	    	if(!BankActivity.parseTagValueChecked(listener.outer.responseXml, "RESULTCODE").equals("0"))
	    	{
	    		listener.outer.requestSucceeded = false;
	    		
	    		listener.outer.errorMessage = BankActivity.parseTagValueChecked(listener.outer.responseXml, "RESULTDESC");
	    		
	    		resultHandler.sendEmptyMessage(0); 	        		        		
	        	return;
	    	}
	    	
    		//Request OK	    	
			listener.outer.errorMessage="";			
			
	    	listener.outer.scrollId=BankActivity.parseTagValueChecked(listener.outer.responseXml, "SCROLLID");
	    	listener.outer.smsSent=BankActivity.parseTagValueChecked(listener.outer.responseXml, "SMSSENT");
	    	listener.outer.emailSent=BankActivity.parseTagValueChecked(listener.outer.responseXml, "EMAILSENT");
	    		                    
    		listener.outer.requestSucceeded = true;                
                
            resultHandler.sendEmptyMessage(0); 	        		        
		} 
		catch (x.d_2 e) 
		{
			e.printStackTrace();
			
			listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errProtocol);
			
			resultHandler.sendEmptyMessage(0);
		} 
		catch(D.e_2 e)
		{
			e.printStackTrace();

			listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errConnection);
			
			resultHandler.sendEmptyMessage(0);				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();

			listener.outer.errorMessage = listener.outer.getResources().getString(ResourceIds2.errUnknown);
			
			resultHandler.sendEmptyMessage(0);
		}	    	
	}
}
