/*
 * Sends the payment request off the UI thread. It builds the request XML from the activity's
 * fields, hashes it, appends the checksum, posts it as one form field and classifies the reply.
 * Each branch, including each of the three catch blocks, ends by sending one empty message to the
 * handler. The handler then reads statusMessage and paymentSuccessful from the activity, so both
 * must be set before the message is sent.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;




import android.os.Handler;

import java.util.ArrayList;
import java.util.List;





class PaymentThread extends Thread {
	final PaymentClickListener listener;
	final Handler handler  ;
	
	PaymentThread(PaymentClickListener listener, Handler handler) {
		this.listener = listener ;
		this.handler = handler ;
	} 
	
	public void run() {
		try {

			// Resetting these first means a success flag or message left from an earlier attempt
			// cannot reach the handler.
			listener.activity.statusMessage = "" ;
			listener.activity.paymentSuccessful =  false ;
			// The hash is taken over the plain XML before appendChecksum changes requestXml, so
			// this order of steps matters.
			listener.activity.requestXml       = listener.activity.buildRequestXml() ; 
			listener.activity.requestSignature = BankActivity.sha512Hash( listener.activity.requestXml ) ;
			listener.activity.requestXml       = BankActivity.appendChecksum( listener.activity.requestXml, listener.activity.requestSignature ) ;
				
			HttpClient httpclient = BankActivity.createHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			// Both the connect timeout and the socket read timeout are 1000 ms times 120, which is
			// 120 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1000 * 120);
			HttpConnectionParams.setSoTimeout(httpParameters, 1000 * 120);
			  
			HttpPost httppost = new HttpPost("https://apps.bank.example/MWWS/CoreBanking.asmx/UtilityPayment");

			List <BasicNameValuePair> nvps = new ArrayList <BasicNameValuePair>();
			// The whole signed XML travels as the single form field strRequest, URL-encoded as
			// UTF-8.
			nvps.add(new BasicNameValuePair("strRequest", listener.activity.requestXml));

			httppost.setEntity(new UrlEncodedFormEntity( nvps, "UTF-8"));

			// Execute HTTP Post Request
			HttpEntity response = httpclient.execute(httppost).getEntity();
			if (response != null) {
				
				// The body is upper-cased once here, so later tag lookups use upper-case names
				// such as RESULTCODE, and the HTML checks compare against upper-case prefixes.
				listener.activity.responseXml = EntityUtils.toString(response).toUpperCase();
			
				// Error pages returned instead of a service response
				if  (  
						listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") 
							|| 
						listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") 
						) { 
					  
					    // A page starting with DOCTYPE is reported as missing credentials; a page
					    // starting with the error-title prefix is reported as insufficient
					    // privilege.
					    if ( listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE") ) {
					    	listener.activity.statusMessage = "Service Cannot Be Accessed. \n Credentials Missing" ;
					    } else listener.activity.statusMessage = "Service Cannot Be Accessed. \n Insufficient Privilege" ;
					    handler.sendEmptyMessage(0);
					    return ;
				} // End of IF
			} // End of response != null
						    
			// The reply is processed further only when VSTLRESPONSE occurs at an index above zero.
			// For example, a body starting with "<VSTLRESPONSE>" gives index 1 and passes.
			// Otherwise the user gets a retry message, and paymentSuccessful stays false from the
			// reset above.
			if (  listener.activity.responseXml.indexOf("VSTLRESPONSE") <= 0 ) {
				
				    listener.activity.statusMessage = "Sorry for the inconvinience. \n Pls Try Later" ;
					handler.sendEmptyMessage(0);
				    return ;
			} // End of Check
			
			// RESULTCODE "0" means success, and the reference number is appended to the status
			// message reset above. The flag is set before the message is sent because the handler
			// reads it to choose which layouts to show.
			if ( BankActivity.parseTagValueChecked( listener.activity.responseXml, "RESULTCODE").equals("0") )  { 
					listener.activity.statusMessage = listener.activity.statusMessage + ( "Bill Payment Done Sucessfully, Reference No : " + BankActivity.parseTagValueChecked( listener.activity.responseXml, "REFERENCENO")) ;	
					listener.activity.paymentSuccessful = true ; 
					handler.sendEmptyMessage(0);
			} else { listener.activity.paymentSuccessful = false ; 
				           listener.activity.statusMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");	
					       handler.sendEmptyMessage(0);
				       
			}	
				
		} catch ( ClientProtocolException cpte ) { 
			// Protocol errors and connect timeouts ask the user to check and verify the
			// transaction instead of simply retrying.
			cpte.printStackTrace();
				listener.activity.statusMessage = "Response Not Received.. Pls Check & Verify Your Transaction";
				handler.sendEmptyMessage(0);
				return ;
		} catch ( ConnectTimeoutException ne ) { 
			ne.printStackTrace();
				listener.activity.statusMessage = "Time out.. Pls Check & Verify Your Transaction" ;
				handler.sendEmptyMessage(0);
				return ;
		} catch ( Exception ee ) { 
			// Any other exception lands here with a generic retry message, including a failure
			// while parsing tags above.
			ee.printStackTrace();
				listener.activity.statusMessage = "Exceptions : \n Pls Try Again." ;
				handler.sendEmptyMessage(0);
				return ;
		}
	} 
}
