/*
 * Lets the user pick a year entry from a spinner, posts a FIFTEENHRECDET request for it to the
 * bank web service on a worker thread, and lists the numbered TDT/RES/REMK entries of the reply.
 * onCreate wires the views, fills the year spinner and builds the dialogs, and the submit listener
 * checks the input, shows the progress dialog and starts the thread. The thread writes
 * responseBody and errorMessage and then signals a Handler created on the UI thread. That Handler
 * reads those fields, parses COUNT and the entries through parseRecords, and switches between the
 * record list and the empty-state text.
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


import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.Form15RecordAdapter;
import resources.ViewIds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;






public class Form15hg extends BankActivity {

	/**
	 * Request XML and its SHA-512 checksum are rebuilt on the worker thread by each submit before
	 * being posted.
	 */
	private String requestXml="";
	private String checksum="";
	/**
	 * Uppercased reply text, written by the worker thread and read by the Handler, so every tag
	 * lookup uses uppercase names.
	 */
	String responseBody=null;
	ProgressDialog progressDialog;
	/**
	 * Backing list handed to recordAdapter; the Handler clears and refills it, then calls
	 * notifyDataSetChanged so the ListView redraws.
	 */
	ArrayList records=new ArrayList();
    Form15RecordAdapter recordAdapter;
    ListView recordList;
    private Button submitButton;
    private Spinner yearSpinner;
    ArrayAdapter yearAdapter;
    TextView emptyText;
	/**
	 * Set to the empty string before each request; the Handler treats empty as success and any
	 * other text as a message to toast.
	 */
	String errorMessage=null;

	/**
	 * Parses the numbered TDT/RES/REMK entries from the response
	 */
    private ArrayList parseRecords(String xmlData,int recordCount){

        ArrayList transactions=new ArrayList();
        int i=1;
        // Indices run from 1 to recordCount inclusive, and an index whose TDT, RES or REMK lookup
        // throws is skipped. With recordCount 3 and REMK2 missing, the result holds two maps, for
        // entries 1 and 3.
        while(i<=recordCount){
            //Create objects of the entity for every iteration
            HashMap temp=new HashMap();

            try {
            	temp.put("TDT", parseTagValueChecked(xmlData,"TDT"+i));
            	temp.put("RES", parseTagValueChecked(xmlData,"RES"+i));
            	temp.put("REMK", parseTagValueChecked(xmlData,"REMK"+i));
                //Add each of the objects to a collection
                transactions.add(temp);				
                i++;
            } catch (Exception e) {
                	// i must also advance in the catch, or one bad entry would repeat the same
                	// index forever.
                	i++;
            }
        }
    	Log.d("TAG","Data is : "+transactions);
        return transactions;

    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(LayoutIds.form15hg, null);
		setContentView(v);

		yearSpinner=(Spinner)findViewById(ResourceIds.yearSpinner);
        recordList=(ListView)findViewById(ResourceIds.recordList);
        recordAdapter = new Form15RecordAdapter(records,getApplicationContext());
        emptyText=(TextView) findViewById(ResourceIds.emptyText);
        recordList.setAdapter(recordAdapter);
		// spinnerLabels is attached here before it is filled; the notifyDataSetChanged call after
		// filling makes the spinner show the entries added below.
		yearAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerLabels);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearAdapter);	
	
		yearSpinner.setClickable(true);
		yearSpinner.requestFocus(0);
		
		submitButton=(Button)findViewById(ResourceIds.submitButton);

		// Labels and values are parallel lists kept aligned by index, because the worker thread
		// sends spinnerValues at the selected position. Label 2017-2018 at position 1 sends YEAR
		// 2018, and position 0 is the prompt with value 0.
		spinnerLabels.clear();
		spinnerValues.clear();
		
		spinnerLabels.add(0,getResources().getString(ResourceIds2.selectYear));
		spinnerValues.add(0,"0");
		spinnerLabels.add(1,"2017-2018");
		spinnerValues.add(1,"2018");
		spinnerLabels.add(2,"2016-2017");
		spinnerValues.add(2,"2017");
		spinnerLabels.add(3,"2015-2016");
		spinnerValues.add(3,"2016");
		spinnerLabels.add(4,"2014-2015");
		spinnerValues.add(4,"2015");
		spinnerLabels.add(5,"2013-2014");
		spinnerValues.add(5,"2014");
		spinnerLabels.add(6,"2012-2013");
		spinnerValues.add(6,"2013");
	
		yearAdapter.notifyDataSetChanged();
		
		//global progress dialog
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Non-cancelable, so the user cannot dismiss it while the request runs; only the Handler
		// dismisses it.
		progressDialog.setCancelable(false);
		


		// One builder is reused for every validation message, and setMessage replaces the previous
		// text before each show.
		final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(Form15hg.this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});	
	
		ImageView backbutton = (ImageView) findViewById(ResourceIds.backIcon);  // back button
    	backbutton.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View view) 
        {
        	showExitDialog(Form15hg.this);
        }
      });
    	ImageView closebutton = (ImageView) findViewById(ResourceIds.closeIcon);  // close button
    	closebutton.setOnClickListener(new View.OnClickListener() 
      {
        public void onClick(View view) 
        {
        	Form15hg.this.finish();
        }
      });   
    	
    	

		submitButton.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// Blocks submission while the selection still equals the placeholder option string.
		if (yearSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectOption)))
		{
        alertBuilder.setMessage(ResourceIds2.selectionRequired);
        alertBuilder.show();
        yearSpinner.requestFocus(0);
        return;
		}	else
		if (!isNetworkAvailable(Form15hg.this)) {
			alertBuilder.setMessage(ResourceIds2.noNetwork);
			alertBuilder.show();
			return;
		}
		
			progressDialog.show();
	
			
			// Created inside the click handler on the UI thread, so handleMessage runs there and
			// may touch views, while the worker thread only calls sendEmptyMessage.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					
						if (errorMessage.length() > 0) {
								Toast.makeText(getApplicationContext(), errorMessage,
	    							Toast.LENGTH_LONG).show();
								records.clear();
								recordList.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);	
						} else {
							
			        		  ArrayList tempRecords=new ArrayList();
			        		  Log.d("TAG","Response :"+responseBody);
			                
			                // A missing or non-numeric COUNT leaves recordCount at 0 and falls
			                // through to the empty-state branch.
			                int recordCount=0;
			                try {
								recordCount=Integer.parseInt(parseTagValueChecked(responseBody,"COUNT"));
							} catch (NumberFormatException e) {
							}
			                
			                if(recordCount>0)
			                {
			                tempRecords=parseRecords(responseBody,recordCount);
			                
			        
				        	if(tempRecords != null && tempRecords.size() >0)
				        	{
				        		recordList.setVisibility(View.VISIBLE);
								emptyText.setVisibility(View.GONE);	
	      				   		records.clear();
	      				   		records.addAll(tempRecords);
	      				   		recordAdapter.notifyDataSetChanged();
	      				 
				        	}else
				        	{
				        		records.clear();
				        		recordAdapter.notifyDataSetChanged();
				        		recordList.setVisibility(View.GONE);
				        		emptyText.setVisibility(View.VISIBLE);
				        	}
			                }else
							{
								records.clear();
								recordList.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);	
							}

						}
					

				}
			};
			new Thread() {
				public void run() {
					try {
						// YEAR comes from spinnerValues at the selected position, and UNIQUEREQNO
						// is a fresh random UUID on each submit.
						requestXml="<VSTLREQUEST>" + 
								"<REQUESTTYPE>FIFTEENHRECDET</REQUESTTYPE>" + 
								"<YEAR>"+spinnerValues.get(yearSpinner.getSelectedItemPosition())+"</YEAR>" + 
								" <UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" + 
								"<PROGID>1</PROGID>" + 
								"<CHANNEL>MB</CHANNEL>" + 
								"<SUBCHANNEL>MB</SUBCHANNEL>" + 
								"<APPSERVLOG>APP1</APPSERVLOG>" + 
								"<CUSTID>"+customerId+"</CUSTID>" + 
								"<CUSTOMERGROUP>0</CUSTOMERGROUP>"+requestFooter+"</VSTLREQUEST>";
						
						// The hash is taken over the XML before appendChecksum adds it, so the
						// checksum never covers itself.
						checksum=sha512Hash(requestXml);
						requestXml=appendChecksum(requestXml,checksum);   
						errorMessage ="";
						HttpClient httpClient = createHttpClient();
						HttpParams _params = httpClient.getParams();
						// Both the connect and read timeouts are 120000 ms, that is two minutes.
						HttpConnectionParams.setConnectionTimeout(_params,120000);
						HttpConnectionParams.setSoTimeout(_params, 120000);
						HttpEntityEnclosingRequestBase httpRequest=new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetFifteenHReceivedDetails");
						List nameValuePairs = new ArrayList();
						nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
						httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						HttpEntity response = httpClient.execute(httpRequest).getEntity();
						if (response!=null) {
							// Uppercasing the whole reply lets the prefix checks and tag lookups
							// below match whatever case the server uses.
							responseBody = EntityUtils.toString(response).toUpperCase();
							
							// An HTML page in place of XML is reported with one of two error
							// strings, chosen by its prefix, and the thread stops there.
							if(responseBody.toUpperCase().startsWith("<!DOCTYPE") || responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

								if(responseBody.toUpperCase().startsWith("<!DOCTYPE"))
								   errorMessage =getResources().getString(ResourceIds2.htmlResponseError);
								else
								   errorMessage =getResources().getString(ResourceIds2.serverErrorPage);
								handler.sendEmptyMessage(0);
								return;
							}							
						}
						//0 is success 
						if(parseTagValueChecked(responseBody,"RESULTCODE").equals("0"))
						{
				        	// On success errorMessage stays empty, so the Handler goes on to parse
				        	// COUNT and the entries from responseBody.
				        	handler.sendEmptyMessage(0);
				        	return;
						}
					
							// Any other result code shows the server's RESULTDESC as the toast
							// text.
							errorMessage =parseTagValueChecked(responseBody,"RESULTDESC");
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, network failures included, maps to the generic
						// request-failed text; the Handler still runs, so the progress dialog is
						// dismissed.
						errorMessage =getResources().getString(ResourceIds2.requestFailed);
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
				}
		});
}
	/**
	 * These lifecycle overrides only delegate to BankActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
