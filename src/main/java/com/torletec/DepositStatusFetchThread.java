/*
 * Fetches deposit details off the UI thread for the account text selected in the listener's
 * spinner, and leaves the results as strings on the activity. It builds and checksums the request
 * XML, clears every result field, POSTs it as strRequest, rejects HTML pages and checksum
 * mismatches, then copies tagged values from the reply. Each path sets errorMessage and sends
 * empty message 0 to the handler. An empty errorMessage is what marks success for the result
 * handler.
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







class DepositStatusFetchThread extends Thread{
	
	final Handler handler;
	final DepositClickListener clickListener;

	DepositStatusFetchThread(DepositClickListener clickListener, Handler handler) {
		this.clickListener=clickListener;
		this.handler=handler;
	}

	@Override
	public void run() 
	{
		try
		{
			// The request is built from the selected item's text, not its position.
			clickListener.activity.requestXml = clickListener.activity.buildRequest(clickListener.spinner.getSelectedItem().toString()) ;
			clickListener.activity.checksum = BankActivity.sha512Hash( clickListener.activity.requestXml ) ;
			clickListener.activity.requestXml = BankActivity.appendChecksum( clickListener.activity.requestXml, clickListener.activity.checksum ) ;
			
			// Clearing first means a failed fetch leaves empty strings rather than the previous
			// deposit's values.
			clickListener.activity.errorMessage="";
			clickListener.activity.receiptNumber="";
			clickListener.activity.receiptStatus="";
			clickListener.activity.depositStatus="";
			clickListener.activity.depositType="";
			clickListener.activity.depositDate="";
			clickListener.activity.depositAmount="";
			clickListener.activity.maturityDate="";
			clickListener.activity.maturityAmount="";
			clickListener.activity.interestRate="";
			clickListener.activity.currencyCode="";
			clickListener.activity.interestAmount="";
			clickListener.activity.interestRateText="";

			HttpClient httpClient = BankActivity.createHttpClient();

			HttpParams httpParams = httpClient.getParams() ;

			// 2*60*1000 = 120000 ms, which is two minutes, for both the connect and read timeouts.
			HttpConnectionParams.setConnectionTimeout( httpParams, 2*60*1000 ) ;
			HttpConnectionParams.setSoTimeout( httpParams, 2*60*1000 ) ;
			
		
			HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/BankWS/CoreAccounts.asmx/GETDEPOSITDETAILSLIST") ;

			List< BasicNameValuePair > nameValuePairs = new ArrayList< BasicNameValuePair >() ;
						
			nameValuePairs.add( new BasicNameValuePair( "strRequest", clickListener.activity.requestXml ) ) ;		
			
			httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) ) ;
			
			HttpEntity httpEntity = httpClient.execute( httpPost ).getEntity() ;
			
			if( httpEntity != null )
			{
				// The body is upper-cased, so tag names below are matched in upper case and the
				// values returned are upper case too.
				clickListener.activity.response = EntityUtils.toString( httpEntity ).toUpperCase() ;
				
				if( clickListener.activity.response.toUpperCase().startsWith("<!DOCTYPE") || clickListener.activity.response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") )
				{
					if( clickListener.activity.response.toUpperCase().startsWith("<!DOCTYPE") )
						clickListener.activity.errorMessage = clickListener.activity.getResources().getString( StringIds.unexpectedPageMessage ) ;
					else
						clickListener.activity.errorMessage = clickListener.activity.getResources().getString( StringIds.serverErrorMessage ) ;

					handler.sendEmptyMessage( 0 ) ;
					return;
				}
			}
			else
			{
				// A reply with no entity is reported as a failed request.
				clickListener.activity.response = "" ;
				clickListener.activity.errorMessage = clickListener.activity.getResources().getString( StringIds.requestFailedMessage ) ;

				handler.sendEmptyMessage( 0 ) ;
				return;
			}
			
			// &AMP; is replaced last, so "&AMP;GT;" becomes "&GT;", not ">".
			String decoded = BankActivity.replaceText(clickListener.activity.response, "&LT;", "<") ;
			decoded = BankActivity.replaceText(decoded, "&GT;", ">") ;
			decoded = BankActivity.replaceText(decoded, "&AMP;", "&") ;

			// Only the VSTLRESPONSE part is hashed. When VSTLCHECKSUM is missing or sits at index
			// 0, the expected value falls back to "0".
			String resp = "<VSTLRESPONSE>" + BankActivity.extractXmlTag( decoded, "VSTLRESPONSE" ) + "</VSTLRESPONSE>" ;
			
				// the response body must match the checksum sent with it
				if( !BankActivity.sha512Hash( resp ).equalsIgnoreCase( clickListener.activity.response.indexOf( "VSTLCHECKSUM" )<=0 ? "0" : BankActivity.extractXmlTag( decoded, "VSTLCHECKSUM" ) ) )
				{
					clickListener.activity.errorMessage = clickListener.activity.getResources().getString( StringIds.checksumMismatchMessage ) ;

					handler.sendEmptyMessage( 0 ) ;
					return;
				}

				// On RESULTCODE "0" the fields come from tags ending in 1. interestRate and
				// interestRateText both read INTERESTRATE1, and receiptStatus, depositStatus and
				// depositType stay empty.
				if( BankActivity.parseTagValueChecked(clickListener.activity.response, "RESULTCODE" ).equals( "0" ) )
				{
					
					clickListener.activity.errorMessage="";
					clickListener.activity.receiptNumber=BankActivity.parseTagValueChecked(clickListener.activity.response, "RECEIPTNUMBER1");
					clickListener.activity.depositAmount=BankActivity.parseTagValueChecked(clickListener.activity.response, "DEPOSITAMOUNT1");
					clickListener.activity.interestRate=BankActivity.parseTagValueChecked(clickListener.activity.response, "INTERESTRATE1");
					clickListener.activity.depositDate=BankActivity.parseTagValueChecked(clickListener.activity.response, "DEPOSITDATE1");
					clickListener.activity.maturityDate=BankActivity.parseTagValueChecked(clickListener.activity.response, "MATURITYDATE1");
					clickListener.activity.maturityAmount=BankActivity.parseTagValueChecked(clickListener.activity.response, "MATURITYAMOUNT1");
					clickListener.activity.currencyCode=BankActivity.parseTagValueChecked(clickListener.activity.response, "CURRENCYCODE1");
					clickListener.activity.interestAmount=BankActivity.parseTagValueChecked(clickListener.activity.response, "INTERESTAMOUNT1");
					clickListener.activity.interestRateText=BankActivity.parseTagValueChecked(clickListener.activity.response, "INTERESTRATE1");

					handler.sendEmptyMessage( 0 ) ;
				}
				else
				{
					// Any other code passes the server's RESULTDESC through as the message.
					clickListener.activity.errorMessage = BankActivity.parseTagValueChecked(clickListener.activity.response, "RESULTDESC");
					
					handler.sendEmptyMessage( 0 ) ;
				}
				
				
			
			}
				
			catch( Exception exception )
			{
				// Any exception, including a network failure, ends with requestFailedMessage and
				// still signals the handler, so the progress dialog closes.
				exception.printStackTrace() ;

				clickListener.activity.errorMessage = clickListener.activity.getResources().getString( StringIds.requestFailedMessage ) ;
				
				handler.sendEmptyMessage( 0 ) ;
			}
			
	}

}
