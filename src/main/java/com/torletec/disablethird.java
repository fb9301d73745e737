/*
 * Lets the user turn off third-party transfers after a confirmation dialog: disableThirdParty
 * builds a DISABLETHIRDPARTYTRANSFER request, appends a SHA-512 checksum, posts it as a form field
 * on a worker thread and checks the reply for HTML error pages, a missing VSTLRESPONSE element and
 * a checksum mismatch. The worker reports every outcome the same way, by setting errorMessage and
 * sending an empty message to a main-thread handler, which dismisses the progress dialog and shows
 * that text in resultView. The screen runs inside a parent activity, so most dialogs and the
 * inflater use getParent(), and back is passed to that parent.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;







public class disablethird extends BankActivity 
{
	
	/**
	 * Built on the parent activity's context in onCreate, like the progress dialog.
	 */
	AlertDialog.Builder dialogBuilder;
	ProgressDialog progressDialog;
	private String requestXml = "" ;
	private String checksum = "" ;
	String response=null;
	/**
	 * Written by the worker thread before it sends message 0 and read by the handler on the main
	 * thread.
	 */
	String errorMessage=null;
	
	TextView resultView;
	
	/**
	 * Unlike the deposit request it carries no account number, only the customer id, the user code
	 * and the inherited footer, under a new random UUID per call.
	 */
	private String buildRequest()
	{
		String request="";
		
		request = "<VSTLREQUEST><REQUESTTYPE>DISABLETHIRDPARTYTRANSFER</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode +"</USERIDLOG><CUSTID>" + customerId + "</CUSTID>" + requestFooter + "</VSTLREQUEST>" ;

		return request;
	}
	void disableThirdParty()
	{
		// The network check uses the parent activity as its context.
		if( !isNetworkAvailable( this.getParent() ) )
		{
			dialogBuilder.setMessage( StringIds.noNetworkMessage ) ;
			dialogBuilder.show() ;
		}
		else
		{

			progressDialog.show();
			// Created on the calling main thread, so handleMessage runs there; it ignores the
			// message and always shows errorMessage, so every path must set that field before
			// sending.
			final Handler handler = new Handler() 
									{
										@Override
										public void handleMessage(Message msg) 
										{
											progressDialog.dismiss();
											resultView.setText(errorMessage);
										}
									};
									
			Thread thread = new Thread() 
				{
				@Override
				public void run()
				{
					try
					{
						// Cleared first so text from an earlier attempt is not shown again.
						errorMessage="";
					
										
							requestXml = buildRequest() ;
							// The checksum is computed over the request XML before appendChecksum
							// adds it, so it never covers itself.
							checksum = sha512Hash( requestXml ) ;
							requestXml = appendChecksum( requestXml, checksum ) ;

							HttpClient httpClient = createHttpClient();

							HttpParams httpParams = httpClient.getParams() ;

							// 2*60*1000 is 120000 ms, two minutes, for both connecting and waiting
							// on reads.
							HttpConnectionParams.setConnectionTimeout( httpParams, 2*60*1000 ) ;
							HttpConnectionParams.setSoTimeout( httpParams, 2*60*1000 ) ;
							

							HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/BankWS/Login.asmx/DisableThirdPartyTransfer") ;

							List< BasicNameValuePair > nameValuePairs = new ArrayList< BasicNameValuePair >() ;
										
							nameValuePairs.add( new BasicNameValuePair( "strRequest", requestXml ) ) ;			
							httpPost.setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8" ) ) ;
							
							HttpEntity httpEntity = httpClient.execute( httpPost ).getEntity() ;
							
							if( httpEntity != null )
							{
								// The whole body is upper-cased, so every later tag name and
								// entity is matched in upper case and RESULTDESC is shown in upper
								// case.
								response = EntityUtils.toString( httpEntity ).toUpperCase() ;

							
								if( response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR") )
								{
									if( response.toUpperCase().startsWith("<!DOCTYPE") )
										errorMessage = getResources().getString( StringIds.unexpectedPageMessage ) ;
									else
										errorMessage = getResources().getString( StringIds.serverErrorMessage ) ;

									handler.sendEmptyMessage( 0 ) ;
									return;
								}
							}
							
							// The test is <=0, not <0, so a tag at index 0 also fails; a body
							// starting <VSTLRESPONSE> passes because the tag name begins at index
							// 1.
							if( response.indexOf( "VSTLRESPONSE" )<=0 )
							{
								errorMessage = getResources().getString( StringIds.invalidResponseMessage ) ;
								handler.sendEmptyMessage( 0 ) ;
								return;
							}
														
							// &AMP; is decoded last so that text like &AMP;LT; becomes the literal
							// &LT; rather than a second <.
							String decoded = replaceText(response, "&LT;", "<") ;
							decoded = replaceText(decoded, "&GT;", ">") ;
							decoded = replaceText(decoded, "&AMP;", "&") ;
							
							String resp = "<VSTLRESPONSE>" + extractXmlTag( decoded, "VSTLRESPONSE" ) + "</VSTLRESPONSE>" ;
							
							// the response body must match the checksum sent with it
							if( !sha512Hash( resp ).equalsIgnoreCase( response.indexOf( "VSTLCHECKSUM" )<=0 ? "0" : extractXmlTag( decoded, "VSTLCHECKSUM" ) ) )
							{
								errorMessage = getResources().getString( StringIds.checksumMismatchMessage ) ;

								handler.sendEmptyMessage( 0 ) ;
								return;
							}
																															
								 // Both branches set RESULTDESC and send message 0, so the user
								 // sees the server's description whatever RESULTCODE is.
								 if( parseTagValueChecked(response, "RESULTCODE" ).equals( "0" ) )
								{
									
									errorMessage = parseTagValueChecked(response, "RESULTDESC") ;
									
									handler.sendEmptyMessage( 0 ) ;								
								}
								else
								{
									errorMessage = parseTagValueChecked(response, "RESULTDESC") ;
									
									handler.sendEmptyMessage( 0 ) ;
								}
							
					}
					catch( Exception exception )
					{
						// Any exception, from the network call or parsing, ends here with the
						// generic failure text, and the message is still sent so the progress
						// dialog is dismissed.
						exception.printStackTrace() ;

						errorMessage = getResources().getString( StringIds.requestFailedMessage ) ;

						handler.sendEmptyMessage( 0 ) ;
					}
				}
			};

			thread.start() ;
		}				
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState ) ;
		
		LayoutInflater mLaInflater = LayoutInflater.from(this.getParent());

		View mView = mLaInflater.inflate(LayoutIds.disableThird, null);
		        setContentView( mView ) ;
		        
		        
		        ((ImageView) findViewById(ViewIds.exitButton)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                   
                    	Toast.makeText(disablethird.this,  " Logging Out ... " , Toast.LENGTH_SHORT ).show();
               		 
                   	 // wait briefly so the toast shows, then end the process
                   	 new Thread() 
                   	 {
                   	 	public void run() 
           					{
           						try
           						{
           							// Four sleeps of 50 ms give about 200 ms for the toast to
           							// appear; the finally block kills the process even if a sleep
           							// is interrupted.
           							for( int timeSlept=0; timeSlept<200; timeSlept+=50 )
           							{
           			              		Thread.sleep( 50 ) ;
           							}
           						} 
           						catch (InterruptedException e) 
           						{
           						}
           						finally
           						{
           							// This ends the whole app process, not only this screen.
           							Process.killProcess( Process.myPid() ) ;
           						}
           					}
           				}.start() ;
                    }
            });

            ((ImageView) findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
               
                	// The parent must be a ListViewGroup1, otherwise this cast throws
                	// ClassCastException.
                	ListViewGroup1 parentActivity = (ListViewGroup1)disablethird.this.getParent() ;
           	        parentActivity.onBackPressed() ;
                }
        });
        
	    errorMessage = "";
	    resultView = ( TextView ) findViewById( ViewIds.messageText );
		
		progressDialog = new ProgressDialog( this.getParent() ) ;
		progressDialog.setMessage( getResources().getString( StringIds.progressMessage )) ;
		progressDialog.setTitle( StringIds.appTitle );
		progressDialog.setIndeterminate( true ) ;
		progressDialog.setIcon( DrawableIds.dialogIcon ) ;
		progressDialog.setCancelable( false );
		
		
		dialogBuilder = new AlertDialog.Builder( this.getParent() );
		dialogBuilder.setTitle( StringIds.appTitle );
		dialogBuilder.setNeutralButton( StringIds.dismissButtonText, new DialogInterface.OnClickListener() 
		{
			public void onClick( DialogInterface dialogInterface, int sumthin )
			{
				dialogInterface.dismiss() ;
			}
		});
		
		 final Button submitButton = ( Button ) findViewById( ViewIds.submitButton ) ;
		 submitButton.setOnClickListener( new View.OnClickListener() {
             @Override
			public void onClick( View view ) 
			{
            	 // The confirmation dialog uses this activity's context rather than the parent's.
            	 AlertDialog.Builder alert = new AlertDialog.Builder(disablethird.this);
            	 alert.setPositiveButton(getResources().getString(StringIds.confirmLabel), new DialogInterface.OnClickListener()
            	  {
				    	public void onClick(DialogInterface dialog, int which)
				    	{
				    		
				    		// Only the positive button starts the request; the negative button has
				    		// no listener and just closes the dialog.
				    		disableThirdParty();
				    		
				    	}
            	  });
                alert.setNegativeButton(getResources().getString( StringIds.cancelLabel ), null);
                alert.setMessage(getResources().getString(StringIds.disableThirdPartyConfirmMessage));
                alert.setTitle( StringIds.confirmTitle );
                alert.show();	
            	   
               
			}
		});
	}
	
	

	/**
	 * The lifecycle overrides only call through to BankActivity.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy() ;
	}
	
	@Override
    public void onPause() 
    {
		super.onPause() ;
    }
	
    @Override
    protected void onRestart() 
    {
    	super.onRestart() ;
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume() ;
    }
    
    @Override
	public void onStop() 
    {
		super.onStop() ;
	}
		
}
