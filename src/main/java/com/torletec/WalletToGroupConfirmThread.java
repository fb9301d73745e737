/*
 * Sends the confirm request off the UI thread. It builds the step-1 XML with buildRequest(1),
 * attaches a SHA-512 checksum and posts it as the form field strRequest. The reply is upper-cased,
 * then either an HTML error page or RESULTCODE decides the outcome. Every path, including
 * exceptions, writes errorMessage and requestSucceeded on the wallet before sending an empty
 * message. The handler reads those two fields only when that message arrives.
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
import java.util.List;

import app.resources.ResourceIds2;




/**
 * Worker for step 1. It uses the same envelope, endpoint and timeouts as SendOtpThread, and sends
 * one handler message on every path.
 */
class WalletToGroupConfirmThread extends Thread
{
final WalletToGroupConfirmListener listener;
final Handler handler;

WalletToGroupConfirmThread(WalletToGroupConfirmListener listener,Handler handler)
{
this.listener=listener;
this.handler=handler;
}

public void run()
{
try
{		
//  Reset variable
listener.wallet.errorMessage="";
// Reset first, so any early return or exception leaves the step marked as failed.
listener.wallet.requestSucceeded=false;

// Build the Request
listener.wallet.requestXml=listener.wallet.buildRequest(1);

// Construct data
listener.wallet.requestChecksum=BankActivity.sha512Hash(listener.wallet.requestXml);
// The checksum is hashed over the bare XML and then attached, so the XML must not change between
// the two calls.
listener.wallet.requestXml=BankActivity.appendChecksum(listener.wallet.requestXml,listener.wallet.requestChecksum);

HttpClient httpclient=BankActivity.createHttpClient();							

HttpParams httpParameters=httpclient.getParams();	          
// Sets the connect and socket timeouts to 120000 ms.
HttpConnectionParams.setConnectionTimeout(httpParameters,120000);            
HttpConnectionParams.setSoTimeout(httpParameters,120000);   

HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GenerateTransaction");

List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
nameValuePairs.add(new BasicNameValuePair("strRequest",listener.wallet.requestXml));
		
// The whole request XML travels as one UTF-8 form-encoded parameter named strRequest.
httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));			

HttpEntity responseEntity=httpclient.execute(httpRequest).getEntity();

if(responseEntity!=null)
{
// Upper-casing here is why every later tag lookup uses upper-case names such as RESULTCODE and
// SCROLLID.
listener.wallet.responseXml=EntityUtils.toString(responseEntity).toUpperCase();
			
if(listener.wallet.responseXml.toUpperCase().startsWith("<!DOCTYPE")
|| listener.wallet.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
{
if(listener.wallet.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
{
// A reply starting with a DOCTYPE is reported here. One starting with the HTML error title falls
// to the next branch.
listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.doctypeResponseMessage);
handler.sendEmptyMessage(0);
return;
}
else 
{
listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.errorPageMessage);
handler.sendEmptyMessage(0);
return;
}
}
}

// Unlike the OTP step, this step reads the result without checking a response checksum.
String resultCode = BankActivity.parseTagValueChecked(listener.wallet.responseXml,"RESULTCODE");
			
// Only the exact string "0" counts as success. Any other code, including an empty one, goes to the
// failure branch.
if(resultCode.equals("0"))
{
// The success text is followed directly by the scroll id from the response, with no separator.
listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.transactionSuccessMessage)
+BankActivity.parseTagValueChecked(listener.wallet.responseXml,"SCROLLID");

listener.wallet.requestSucceeded=true;
handler.sendEmptyMessage(0);		
return;			
}
else
{
listener.wallet.requestSucceeded=false;
// The server's RESULTDESC text becomes the message shown to the user.
listener.wallet.errorMessage=BankActivity.parseTagValueChecked(listener.wallet.responseXml,"RESULTDESC");
handler.sendEmptyMessage(0);		
return;
}
}
catch(ClientProtocolException ex)
{
// ClientProtocolException and ConnectTimeoutException each get their own message. The catch on
// Exception must stay last because it also matches both of them.
ex.printStackTrace();
			
listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.protocolErrorMessage);
handler.sendEmptyMessage(0);	
}
catch(ConnectTimeoutException ex)
{
ex.printStackTrace();

listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.connectionErrorMessage);
handler.sendEmptyMessage(0);	
}
catch(Exception ex)
{
ex.printStackTrace();

// Any other failure lands here, including socket read timeouts and errors from building the
// request or parsing the reply.
listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.requestFailedMessage);
handler.sendEmptyMessage(0);	
}
}
}
