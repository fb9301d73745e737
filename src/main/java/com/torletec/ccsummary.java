/*
 * A screen that shows a credit card summary and holds the shared fields that a summary fetch fills
 * in. On creation it loads the customer's card numbers from the web service on a separate thread.
 * Meanwhile the UI thread spins on the volatile loaded flag until that thread sets it. It then
 * fills the spinner from that list, builds the progress dialog and alert builder, and wires the
 * logout, back and summary buttons. The summary button's SummaryClickListener and its
 * FetchSummaryThread later write the request, response and result strings back into this object's
 * fields.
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



import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringIds;





public class ccsummary extends BankActivity
{
	
	/**
	 * request, checksum and response are reused by both the card-list load and each summary fetch;
	 * the remaining strings hold the last summary result or error.
	 */
	ArrayAdapter adapter;
	ProgressDialog progressDialog;
	String request="";
	String checksum="";
	String response=null;
	String errorMessage=null;
	String creditLimit=null;
	String availableCreditLimit=null;
	String availableCashLimit=null;
	String billedAmount=null;
	String minimumAmountDue=null;
	String paymentDueDate=null;	
	/**
	 * Holds the spinner items: the prompt at index 0 and card number i at index i.
	 */
	ArrayList cardNumbers=new ArrayList();
	
	/**
	 * Declared volatile so the spin loop in onCreate sees the loader thread's write; each exit
	 * path of the loader sets it to true.
	 */
	volatile Boolean loaded=false;

	/**
	 * A fresh random UUID goes into each request, so two requests for the same card still differ
	 * in text and checksum. The requestFooter comes from the base class.
	 */
	final String populateCreditCardSummaryRequest(String cardNo)
	{
		return "<VSTLREQUEST>"+
		                 "<REQUESTTYPE>"+"CREDITCARDSUMMARY"+"</REQUESTTYPE>"+
				         "<CARDNO>"+cardNo+"</CARDNO>"+
				         "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				         requestFooter+
			             "</VSTLREQUEST>";
	}
	
	/**
	 * Builds, signs and posts a CREDITCARDNOLIST request for customerId, then fills cardNumbers
	 * from the reply. On any early return the list is left as it was; exceptions propagate to the
	 * caller in onCreate.
	 */
	private void loadCardNumbers()throws IOException 
    {
		request="<VSTLREQUEST>"+
		                 "<REQUESTTYPE>"+"CREDITCARDNOLIST"+"</REQUESTTYPE>"+
				         "<CUSTID>"+customerId+"</CUSTID>"+
				         "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				         requestFooter+
			             "</VSTLREQUEST>";
		checksum=sha512Hash(request);
		request=appendChecksum(request,checksum);
		HttpClient globalHttpClient = createHttpClient();
		HttpParams params = globalHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		HttpEntityEnclosingRequestBase postRequest=new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetCreditCardNoList");
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();			
		nameValuePairs.add(new BasicNameValuePair("strRequest",request.toString()));
		postRequest.setEntity(new UrlEncodedFormEntity (nameValuePairs, "UTF-8"));
		HttpEntity  responseEntity = globalHttpClient.execute(postRequest).getEntity();				
		if (responseEntity != null)				
		{
			// Upper-cased so the tag lookups below match upper-case names.
			response=EntityUtils.toString(responseEntity).toUpperCase();
			if((response.toUpperCase()).startsWith("<!DOCTYPE")||(response.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR"))
			{
				loaded=true;
				return;
			}
		}
		// A missing VSTLRESPONSE tag leaves the list untouched. If the entity was null on a first
		// call, response is still null here, and the resulting NullPointerException is caught in
		// onCreate.
		if(response.indexOf("VSTLRESPONSE")<=0)
		{
			loaded=true;
			return;
		}
		cardNumbers.clear();
		// The list is rebuilt from scratch, with the prompt taking slot 0.
		cardNumbers.add(0,getResources().getString(StringIds.cardListPrompt));
		String resultCode = parseTagValueChecked(response, "RESULTCODE");		    					    	        	        
	    if(resultCode.equals("0"))
	    {	
	    	// COUNT must parse as an integer, otherwise NumberFormatException escapes to the
	    	// RuntimeException handler in onCreate, and the list keeps only the prompt.
	    	int number = Integer.parseInt(parseTagValueChecked(response, "COUNT"));
	    	// Example: if COUNT is 2, CARDNUMBER1 and CARDNUMBER2 are read into indexes 1 and 2,
	    	// after the prompt.
	    	for (int i=1;i<=number;i++)
	    		cardNumbers.add(i,parseTagValueChecked(response, "CARDNUMBER"+i));
	    }
	    loaded=true;
    }
	
	@Override
	public void onCreate(Bundle icicle)
	{				
		super.onCreate(icicle);
		// The layout is inflated with the parent activity as context, and that parent is also used
		// for the dialogs below.
		final View activityView=LayoutInflater.from(getParent()).inflate(LayoutIds.creditCardSummary, null);
	    setContentView(activityView);
		// This thread only loads the card list; the UI setup below runs after it finishes.
		final Thread viewProfileFetchThread = new Thread()
		{
			@Override
			public void run() 
			{								
				try
				{					
					loadCardNumbers();									
				}
				catch (IOException e) 
				{
					// let the waiting screen continue with an empty card list
					loaded=true;
				}
				catch (RuntimeException e)
				{
					// let the waiting screen continue with an empty card list
					loaded=true;
				}
			}
		};
		viewProfileFetchThread.start();
		// block until the card list has been loaded
		while(loaded==false);
		final Spinner spinnerClient = (Spinner) findViewById(ViewIds.cardSpinner);	
		// The adapter wraps cardNumbers directly, which is complete by this point because of the
		// wait above.
		adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,cardNumbers);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerClient.setAdapter(adapter);
		spinnerClient.setClickable(true);
		spinnerClient.requestFocus(0);	
		// The summary fields start as empty strings rather than null.
		creditLimit="";
		availableCreditLimit="";
		availableCashLimit="";
		billedAmount="";
		minimumAmountDue="";
		paymentDueDate="";
		final FrameLayout l3 = (FrameLayout) findViewById(ViewIds.summaryLayout);
	    final TextView l5 = (TextView) findViewById(ViewIds.statusText);				
		final TextView l25 = (TextView) findViewById(ViewIds.availableCreditText);		
		final TextView l23 = (TextView) findViewById(ViewIds.availableCashText);
		final TextView l30 = (TextView) findViewById(ViewIds.billedAmountText);
		final TextView l34 = (TextView) findViewById(ViewIds.minimumDueText);
		final TextView l36 = (TextView) findViewById(ViewIds.dueDateText);
		final TextView l58 = (TextView) findViewById(ViewIds.creditLimitText);		
		
		// The summary area starts hidden, before any summary has been fetched.
		l3.setVisibility(View.INVISIBLE);
		// The dialog cannot be cancelled by the user; SummaryClickListener shows it when a fetch
		// starts.
		progressDialog=new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(StringIds.loadingMessage));
    	progressDialog.setTitle(StringIds.appTitle);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setIcon(DrawableIds.appIcon);
    	progressDialog.setCancelable(false);
		ImageView logOut = (ImageView) findViewById(ViewIds.logoutImage);	
		logOut.setOnClickListener(new View.OnClickListener() 
		{											
			@Override
			public void onClick(View v) 
			{
				// Logging out shows a toast, waits 200 ms in four 50 ms sleeps, then kills the
				// app's own process. The finally block ensures the kill happens even if the sleep
				// is interrupted.
				Toast.makeText(ccsummary.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				Thread timer = new Thread()
				{
					@Override
					public void run() 
					{
						try
						{						
							int waited = 0;
							while (waited < 200)
							{
								sleep(50);
								waited += 50;
							}
						}
						catch (InterruptedException e) 
						{					
						}
						finally 
						{
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				};
				timer.start();
			}
		});	
		ImageView previousPage = (ImageView) findViewById(ViewIds.backImage);	
		// Back navigation is delegated to the parent, which must be a ListViewGroup4 or the cast
		// throws.
		previousPage.setOnClickListener(new View.OnClickListener() 
		{											
			@Override
			public void onClick(View v) 
			{
				((ListViewGroup4)getParent()).onBackPressed();
			}
		});
		// One builder is shared with the summary listener, which sets a new message before each
		// show; its OK button only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(StringIds.appTitle);				
		builder.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		});
		Button requestB0 = (Button)findViewById(ViewIds.summaryButton);				
    	// The views passed in are the status text, the summary layout, and the available-credit,
    	// available-cash, billed-amount, minimum-due, due-date and credit-limit texts, in that
    	// order.
    	requestB0.setOnClickListener(new SummaryClickListener(this,spinnerClient,builder,
    							     l5,l3,l25,l23,l30,l34,l36,l58));
	}
	
	/**
	 * This and the following lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}	
	
	@Override
	public void onPause() 
	{
       super.onPause();
	}

	@Override
	protected void onRestart()
	{
	    super.onRestart();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void onStop() 
	{
       super.onStop();
	}
}
