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
listener.wallet.requestSucceeded=false;

// Build the Request
listener.wallet.requestXml=listener.wallet.buildRequest(1);

// Construct data
listener.wallet.requestChecksum=BankActivity.sha512Hash(listener.wallet.requestXml);
listener.wallet.requestXml=BankActivity.appendChecksum(listener.wallet.requestXml,listener.wallet.requestChecksum);

g_2 httpclient=BankActivity.createHttpClient();							

d_2 httpParameters=httpclient.b();	          
// Sets the connect and socket timeouts to 120000 ms.
c_2.h(httpParameters,120000);            
c_2.i(httpParameters,120000);   

z.b_2 httpRequest = new e_2("https://apps.bank.example/MobileWS/Accounts.asmx/GenerateTransaction");

List<k_2> nameValuePairs = new ArrayList<k_2>();
nameValuePairs.add(new k_2("strRequest",listener.wallet.requestXml));
		
httpRequest.l(new y.a_2(nameValuePairs,"UTF-8"));			

j_2 responseEntity=httpclient.a(httpRequest).c();

if(responseEntity!=null)
{
listener.wallet.responseXml=X.d_2.d(responseEntity).toUpperCase();
			
if(listener.wallet.responseXml.toUpperCase().startsWith("<!DOCTYPE")
|| listener.wallet.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
{
if(listener.wallet.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
{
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
listener.wallet.errorMessage=BankActivity.parseTagValueChecked(listener.wallet.responseXml,"RESULTDESC");
handler.sendEmptyMessage(0);		
return;
}
}
catch(x.d_2 ex)
{
ex.printStackTrace();
			
listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.protocolErrorMessage);
handler.sendEmptyMessage(0);	
}
catch(D.e_2 ex)
{
ex.printStackTrace();

listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.connectionErrorMessage);
handler.sendEmptyMessage(0);	
}
catch(Exception ex)
{
ex.printStackTrace();

listener.wallet.errorMessage=listener.wallet.getResources().getString(ResourceIds2.requestFailedMessage);
handler.sendEmptyMessage(0);	
}
}
}
