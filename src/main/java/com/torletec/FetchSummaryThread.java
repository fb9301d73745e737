/*
 * Runs one credit card summary request on a background thread and reports back through a Handler.
 * It builds an XML request for the card shown in the screen's spinner, signs it with a SHA-512
 * checksum, and posts it to the accounts web service. It then checks the checksum on the reply and
 * copies the parsed fields, or an error text, into fields on the shared screen object. Every path,
 * including exceptions, ends with exactly one empty message 0 to the handler, which reads those
 * screen fields afterwards.
 */
package com.torletec;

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



import android.os.Handler;

import java.util.ArrayList;
import java.util.List;





 /**
  * A new instance is created and started for each summary click; it keeps no state of its own
  * besides the listener and handler it was given.
  */
 class FetchSummaryThread extends Thread
 {
 	
 	/**
 	 * Supplies the spinner to read the card from and the screen whose fields receive both the
 	 * request and the results.
 	 */
 	private final SummaryClickListener listener;
 	/**
 	 * Gets message 0 once the screen fields are final; the handler must not read them before that
 	 * message.
 	 */
 	private final Handler handler;
 	
 	FetchSummaryThread(SummaryClickListener summaryclicklistener, Handler handler1)
 	{
 	super();
 	listener = summaryclicklistener;
 	handler = handler1;
 	}
 	
 	@Override
 	public void run()
 	{
 		try
 		{
 			// The card number is whatever text the spinner item shows; the request embeds it
 			// unescaped inside <CARDNO>.
 			listener.screen.request=listener.screen.populateCreditCardSummaryRequest(listener.spinner.getSelectedItem().toString());
			// The checksum is taken over the unsigned request and only then appended, so the two
			// steps cannot swap.
			listener.screen.checksum=BankActivity.sha512Hash(listener.screen.request);
			listener.screen.request=BankActivity.appendChecksum(listener.screen.request,listener.screen.checksum);
			// All result fields are cleared before any network work, so a failure leaves no
			// summary values from an earlier card on the screen.
			listener.screen.errorMessage=""; listener.screen.creditLimit=""; listener.screen.availableCreditLimit="";
			listener.screen.availableCashLimit="";listener.screen.billedAmount="";listener.screen.minimumAmountDue="";
			listener.screen.paymentDueDate="";listener.screen.response="";
			HttpClient globalHttpClient = BankActivity.createHttpClient();
			HttpParams params = globalHttpClient.getParams();
			// 120000 ms is two minutes, used for both the connect and the read timeout.
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			HttpEntityEnclosingRequestBase request=new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetCreditCardSummary");
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();			
			// The whole signed XML goes in a single url-encoded form field named strRequest.
			nameValuePairs.add(new BasicNameValuePair("strRequest",listener.screen.request.toString()));
			request.setEntity(new UrlEncodedFormEntity (nameValuePairs, "UTF-8"));
			HttpEntity  responseEntity = globalHttpClient.execute(request).getEntity();				
			if (responseEntity != null)				
		    {	
				// The reply is upper-cased here, so every later tag lookup uses upper-case names.
				// If the entity is null, response stays "" from the reset above and the checksum
				// test below fails.
				listener.screen.response=EntityUtils.toString(responseEntity).toUpperCase();
				// An HTML page instead of XML means the service failed: a DOCTYPE page maps to
				// "service unavailable", an HTML error title maps to "server error".
				if((listener.screen.response.toUpperCase()).startsWith("<!DOCTYPE")||(listener.screen.response.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					if((listener.screen.response.toUpperCase()).startsWith("<!DOCTYPE"))
					listener.screen.errorMessage=listener.screen.getResources().getString(StringIds.serviceUnavailableMessage);
					else
					listener.screen.errorMessage=listener.screen.getResources().getString(StringIds.serverErrorMessage);
					handler.sendEmptyMessage(0);
					return;
				}
		    }
		        
	        String temp_response=listener.screen.response;
	        
	        // Entities are decoded before hashing so the checksum is computed over the literal
	        // XML; the order keeps &AMP; last so that &AMP;LT; turns into &LT; and not into <.
	        temp_response=BankActivity.replaceText(temp_response,"&LT;","<");
	        temp_response=BankActivity.replaceText(temp_response,"&GT;",">");
	        temp_response=BankActivity.replaceText(temp_response,"&AMP;","&");
	        
	        // The local hash is computed over the decoded VSTLRESPONSE element, rebuilt with its
	        // own tags around the extracted body.
	        String apptoken_client=BankActivity.sha512Hash("<VSTLRESPONSE>"+BankActivity.extractXmlTag(temp_response,"VSTLRESPONSE")+"</VSTLRESPONSE>");
	        			        						        
	        // If "VSTLCHECKSUM" is not found (or sits at index 0), the placeholder "0" is compared
	        // instead of a server value.
	        String apptoken_server=(listener.screen.response.indexOf("VSTLCHECKSUM")<=0)?
	        		               "0":BankActivity.extractXmlTag(temp_response,"VSTLCHECKSUM");
	        
	        // The comparison ignores case because the server checksum was upper-cased with the
	        // rest of the reply.
	        if(!apptoken_client.equalsIgnoreCase(apptoken_server))
	        {
	        	listener.screen.errorMessage=listener.screen.getResources().getString(StringIds.checksumErrorMessage);
				handler.sendEmptyMessage(0);					
				return;
	        }
	    					    	        	        
	        // Result fields are read from the raw reply, not from the entity-decoded copy used for
	        // hashing.
	        String resultCode = BankActivity.parseTagValueChecked(listener.screen.response, "RESULTCODE");
	        
	        // Only result code "0" counts as success; any other code shows the server's RESULTDESC
	        // text.
	        if(resultCode.equals("0"))
	        {
	        	listener.screen.creditLimit = BankActivity.parseTagValueChecked(listener.screen.response, "CREDITLIMIT");
	    		listener.screen.availableCreditLimit = BankActivity.parseTagValueChecked(listener.screen.response, "AVAILABLECREDITLIMIT");
	    		listener.screen.availableCashLimit = BankActivity.parseTagValueChecked(listener.screen.response, "AVAILABLECASHLIMIT");    
	    		listener.screen.billedAmount = BankActivity.parseTagValueChecked(listener.screen.response, "BILLEDAMOUNT");
	    		listener.screen.minimumAmountDue = BankActivity.parseTagValueChecked(listener.screen.response, "MINIMUMAMOUNTDUE");	    		
	    		listener.screen.paymentDueDate = BankActivity.parseTagValueChecked(listener.screen.response, "PAYMENTDUEDATE");
	    		handler.sendEmptyMessage(0);
	    		return;
	        }
	        else
	        {
	        	listener.screen.errorMessage = BankActivity.parseTagValueChecked(listener.screen.response, "RESULTDESC");							        
	        	handler.sendEmptyMessage(0);
	        	return;
	        }
 		}
 		catch (Exception e) 
		{
			// Any exception, whether network, parsing or a null in the chain, ends with the
			// generic "request failed" text.
			e.printStackTrace();
			listener.screen.errorMessage=listener.screen.getResources().getString(StringIds.requestFailedMessage);
			handler.sendEmptyMessage(0);
			return;
		}
 	}
 }
