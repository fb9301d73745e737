/*
 * Runs one mini statement request off the UI thread. It clears the activity's result fields,
 * builds request XML for the selected account, appends a SHA-512 checksum and posts the result as
 * a form field to a web service. The response is uppercased, screened for HTML error pages,
 * checked for a VSTLRESPONSE element, unescaped, and then verified by hashing that element again
 * and comparing it with VSTLCHECKSUM. On result code "0" the account fields are stored on the
 * activity; otherwise an error message is stored. Every path ends by sending empty message 0 to
 * the handler, after the shared fields have been written.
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

import res.StringIds;





class StatementFetchThread extends Thread {
    private final StatementClickListener listener;
    private final Handler handler;
    StatementFetchThread(StatementClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }  
    public void run() 
    {        
        	try 
	     	{		    	 	    	   	   		
					// Clears every shared result field, so values from an earlier fetch can't leak
					// into this result.
					listener.activity.errorMessage = "";
					listener.activity.accountNumber = "";
					listener.activity.accountName = "";
					listener.activity.glName = "";
					listener.activity.accountStatus = "";
					listener.activity.transactionCount = "";
					listener.activity.response = "";
					// Uses the spinner item text, which onClick has already checked is not the
					// prompt entry.
					listener.activity.request = listener.activity.buildRequest(listener.spinner.getSelectedItem().toString());
					// The hash covers the request without the checksum; the request string is then
					// replaced by one that carries it.
					listener.activity.checksum = BankActivity.sha512Hash(listener.activity.request);
					 listener.activity.request=BankActivity.appendChecksum(listener.activity.request,listener.activity.checksum);
					 System.out.println("mini in :"+listener.activity.request);
				HttpClient client = BankActivity.createHttpClient();
       		   HttpParams params = client.getParams();
       		   // Both timeouts are 120000 ms, which is two minutes for connecting and two minutes
       		   // of socket inactivity.
       		   HttpConnectionParams.setConnectionTimeout(params, 120000 );
       		   HttpConnectionParams.setSoTimeout(params, 120000);
				
       			HttpEntityEnclosingRequestBase request = new HttpPost ("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetMiniStatement");
	     		List kvPairs = new ArrayList();
	     		// The whole request travels as a single URL-encoded UTF-8 form field named
	     		// strRequest.
	     		kvPairs.add(new BasicNameValuePair("strRequest", listener.activity.request));
	     		UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(kvPairs, "UTF-8");
	     			    		
	     		request.setEntity(urlEncodedFormEntity);
	     		
	     		
	     		  HttpEntity responsetemp = client.execute(request).getEntity();
		    	   	       	 			    	    	 
		            if (responsetemp != null){

		            	   // Uppercasing lets every later lookup use uppercase tag and entity
		            	   // names. Note that it also uppercases the returned values and the
		            	   // received checksum.
		            	   listener.activity.response = EntityUtils.toString(responsetemp).toUpperCase();
		            	   
		            	   // A response starting with a doctype gets htmlResponseError. A response
		            	   // starting with an error-titled HTML page gets serverErrorMessage.
		            	   if((listener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || listener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
							{
							if((listener.activity.response.toUpperCase().startsWith("<!DOCTYPE")))
							     listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.htmlResponseError);
							else
							     listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.serverErrorMessage);
    
							    handler.sendEmptyMessage(0);
							    return;
							  };
		            	   
	            	}
		    	    	// If the entity was null, response is still "", so indexOf returns -1 and
		    	    	// the invalid-response branch below runs.
		    	    	int param0=listener.activity.response.indexOf("VSTLRESPONSE");
				    			
					// Index 0 is rejected too, so the tag name must follow at least one character,
					// such as "<".
					if(param0<=0)
					{
						   listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.invalidResponseMessage);								
						   handler.sendEmptyMessage(0);
						   return;
					 }
					 //REMOVE POSSIBLE ESCAPE SEQUENCES IN HTML
			
					 String temp = listener.activity.replaceText(listener.activity.response, "&LT;", "<");
					 temp = listener.activity.replaceText(temp, "&GT;", ">");
					 // &AMP; is replaced last, so "&AMP;LT;" becomes the literal "&LT;" and is not
					 // turned into "<".
					 temp = listener.activity.replaceText(temp, "&AMP;", "&");
							

   					 
					// The extracted VSTLRESPONSE content is wrapped in its tags again before
					// hashing. This hash is what the sender's VSTLCHECKSUM is compared with.
					final String apiReturn = BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(temp, "VSTLRESPONSE") + "</VSTLRESPONSE>");
					// If VSTLCHECKSUM is missing, "0" is used, which can never equal a SHA-512
					// hash, so the response is rejected.
					final String checksum = listener.activity.response.indexOf("VSTLCHECKSUM") <=0 ? "0" :BankActivity.extractXmlTag(temp, "VSTLCHECKSUM");
			
					// The comparison ignores case because the received checksum was uppercased
					// along with the rest of the response.
					if(!apiReturn.equalsIgnoreCase(checksum)) {
						listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.checksumErrorMessage);
						handler.sendEmptyMessage(0);
						return;
					}
					// "0" means success. Any other code puts the service's RESULTDESC text into
					// errorMessage for the handler to show.
					String resultCode= BankActivity.parseTagValueChecked(listener.activity.response,"RESULTCODE");
                                             
    	                	          if(resultCode.equals("0"))
    				           {               
                                               
                                             	     listener.activity.accountNumber = listener.activity.parseTagValueChecked(listener.activity.response,"ACCOUNTNUMBER");
    	                  	  	             listener.activity.accountName = listener.activity.parseTagValueChecked(listener.activity.response,"ACCOUNTNAME");
    	                  	  	             listener.activity.glName = listener.activity.parseTagValueChecked(listener.activity.response,"GLNAME");
    	                  	  	             listener.activity.accountStatus = listener.activity.parseTagValueChecked(listener.activity.response,"ACCOUNTSTATUS");
    	                  	  	             listener.activity.transactionCount = listener.activity.parseTagValueChecked(listener.activity.response,"NUMBEROFTRANSACTIONS".toUpperCase()); 
							  	  	   // The message is sent only after all five account fields
							  	  	   // are set, because the handler reads them from the
							  	  	   // activity.
							  	  	   handler.sendEmptyMessage(0);
							  	  	   return;   
                                                         }
	                                                else {
	                                                       listener.activity.errorMessage = listener.activity.parseTagValueChecked(listener.activity.response,"RESULTDESC");
	                                                       handler.sendEmptyMessage(0); 
	                                                         return;
	                                                }                       
	     }
	     catch(Exception e )		{
	    	
    		     // Any exception from building the request, the network call or parsing ends here
    		     // and is reported as requestFailedMessage.
    		     e.printStackTrace();    		     
    		     listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.requestFailedMessage);
    		     handler.sendEmptyMessage(0); 
    		     return;
    		 
	     	}
        
    }
  }
