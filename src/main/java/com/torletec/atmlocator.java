/*
 * Runs the ATM and branch locator screen inside a parent activity group. onCreate fills the type
 * spinner from fixed entries. If a network is present, it then loads the city list on a worker
 * thread and hands it to a main-thread Handler, which refills the shared cityNames and cityCodes
 * lists and shows errorMessage. The search button is wired to SearchClickListener, which uses the
 * request builders and the package-visible fields here; worker threads write those fields and the
 * main thread reads them after a handler message. The logout button ends the process and the back
 * button defers to the parent group.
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
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import common.ViewIds;
import app.resources.ResourceIds;
import common.LayoutIds;
import app.resources.ResourceIds2;





public class atmlocator extends BankActivity {
	
/**
 * Shared by this activity and its worker threads: each request overwrites requestXml and
 * requestSignature, and responseBody holds the last upper-cased reply, so the city load and every
 * search use the same fields.
 */
String requestXml= "";
String requestSignature= "";
String responseBody= null;
String errorMessage= null;
/**
 * Empty until SearchClickListener stores the chosen codes; buildAtmListRequest reads them.
 */
String selectedType= "";
String selectedCityCode= ""; 

ArrayAdapter typeAdapter;
ArrayAdapter cityAdapter;
/**
 * Stays null when onCreate returns early for lack of a network.
 */
ProgressDialog progressDialog;

/**
 * Builds the city list request. pid is read but not used, and typeCodes must have at least two
 * entries or get(1) throws.
 */
final String buildCityListRequest()
{
    String retVal = "";
    String pid = typeCodes.get(1);
            
    // Each call gets a new UUID in UNIQUEREQNO, STATECODE and TYPE are fixed, and userAlphaCode
    // and requestFooter come from the base class.
    retVal =	"<VSTLREQUEST>" +
				"<REQUESTTYPE>CITYLIST</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<STATECODE>1</STATECODE>" +
				"<PROGID>88</PROGID>" +
				"<CHANNEL>IB</CHANNEL>" +
				"<SUBCHANNEL>IB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
				"<TYPE>2</TYPE>" +
				requestFooter +
				"</VSTLREQUEST>";
            
    return retVal;
}

/** The search: the places of the chosen type in the chosen city. */
final String buildAtmListRequest()
{
    // With the ATM entry chosen and a city code of 12, this yields
    // <TYPE>2</TYPE><CITYCODE>12</CITYCODE>; before a search both fields are empty and so are the
    // tags.
    return "<VSTLREQUEST>" +
				"<REQUESTTYPE>ATMLIST</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>88</PROGID>" +
				"<CHANNEL>IB</CHANNEL>" +
				"<SUBCHANNEL>IB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
				"<TYPE>" + selectedType + "</TYPE>" +
				"<CITYCODE>" + selectedCityCode + "</CITYCODE>" +
				requestFooter +
				"</VSTLREQUEST>";
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // The layout is inflated with the parent's context because this screen runs inside a parent
    // activity group, as the back button's cast shows.
    View v = LayoutInflater.from(getParent()).inflate(LayoutIds.atmLocatorLayout, null);    
    this.setContentView(v);

    
    // errorMessage starts empty, so a successful city load, which never sets it, leaves the status
    // line blank.
    errorMessage = "";

    FrameLayout searchResultsContainer = findViewById(ResourceIds.resultContainer);
    TextView statusMsgVw7m = (TextView) findViewById(ResourceIds.statusText);
    
    // Get handles to the ATM type and ATM city spinners.
    final Spinner typeSp = findViewById(ResourceIds.typeSpinner);
    // The location types (TYPE 1 branch, 2 ATM, as branchlocator sends them) with the prompt at 0.
    typeNames.clear();
    // typeNames and typeCodes are static lists in BankActivity; clearing both before adding keeps
    // their positions aligned and stops a re-created screen from appending a second copy.
    typeCodes.clear();
    typeNames.add(getResources().getString(ResourceIds2.selectPrompt));
    typeCodes.add("0");
    typeNames.add(getResources().getString(R.string.locators_type_atm));
    typeCodes.add("2");
    typeNames.add(getResources().getString(R.string.locators_type_branch));
    typeCodes.add("1");
    // The adapter wraps the static list itself, not a copy, so later changes to it appear after
    // notifyDataSetChanged.
    typeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, BankActivity.typeNames);
    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    typeSp.setAdapter(typeAdapter);
    typeSp.setClickable(true);
    typeSp.requestFocus(0);
    
    final Spinner citySp = findViewById(ResourceIds.citySpinner);
    // Bound to the static cityNames, which the handler later refills in place; whatever that list
    // already holds is shown until the load finishes.
    cityAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, BankActivity.cityNames);
    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    citySp.setAdapter(cityAdapter);
    citySp.setClickable(true);
    citySp.requestFocus(0);
    
    searchResultsContainer.setVisibility(View.GONE);

    // set onclick action for logout
	final ImageView ivW = (ImageView) findViewById(ResourceIds.logoutButton); 
    
	ivW.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			Toast.makeText(atmlocator.this, " Logging Out ... ", 
					Toast.LENGTH_SHORT).show();
            // The loop sleeps four times for 50 ms (endTime 0, 50, 100 and 150 are all below 200)
            // so the toast can appear; the finally block kills the process whether or not a sleep
            // is interrupted.
            new Thread() {
            	@Override
                public void run() {
            		try {
            			final int startTime = 200;
            			int endTime = 0;    			
            			while (endTime < startTime) {
	            			Thread.sleep(50);
	            			endTime += 50;
	            		} 
            		} 
            		catch (InterruptedException e) {    			
	    			} 
            		
            		finally {
            			android.os.Process.killProcess(android.os.Process.myPid());	
	    			}
                }               
            }.start();
		} // end void onclick
	}); 
    
	// The back button returns to the previous screen of the parent group
    
	ImageView sv7 = (ImageView) findViewById(ResourceIds.backButton);
	sv7.setOnClickListener(new View.OnClickListener(){
		public void onClick(View view) {
			((ListViewGroup7)getParent()).onBackPressed(); 
		}
	});


    // Without a network, onCreate stops here: the progress dialog, alert builder, city load and
    // search listener are all skipped, so the search button gets no listener.
    if (!isNetworkAvailable(getParent()))
    {
        statusMsgVw7m.setText(errorMessage = getResources().getString(ResourceIds2.noNetworkMessage));
        return;
    }
    
    // Initialize and display the progress dialog
    progressDialog= new ProgressDialog(getParent());
    progressDialog.setMessage(getResources().getString(ResourceIds2.loadingMessage));
    progressDialog.setTitle(ResourceIds2.dialogTitle);
    progressDialog.setIndeterminate(true);
    progressDialog.setIcon(ViewIds.dialogIcon);
    // Not cancelable; each path of the city worker below, the catch included, sends one message,
    // and the handler dismisses the dialog first.
    progressDialog.setCancelable(false);

    // Create an alert dialog
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
    builder.setTitle(ResourceIds2.dialogTitle);
    builder.setNeutralButton(ResourceIds2.okButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {                                                                                            
            dialog.dismiss();
        }
    });
    
    progressDialog.show();
    // The worker fills these private lists and the handler copies them into the static cityNames
    // and cityCodes on the main thread, so the list behind the spinner's adapter changes only
    // there.
    final List<String> newCityNames = new ArrayList<String>();
    final List<String> newCityCodes = new ArrayList<String>();
    
    // Created on the main thread in onCreate, so the handler is bound to the main looper and
    // handleMessage runs there after the worker's sendEmptyMessage.
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // The lists stay empty after an error page, a reply without VSTLRESPONSE or an
            // exception before the prompt is added, and then the earlier cities are kept; a
            // non-zero RESULTCODE or an unparsable COUNT leaves only the prompt, which cuts the
            // spinner down to it.
            if (!newCityNames.isEmpty()) {
                cityNames.clear();
                cityNames.addAll(newCityNames);
                cityCodes.clear();
                cityCodes.addAll(newCityCodes);
            }
            
            cityAdapter.notifyDataSetChanged();
            // The adapter is set again so the spinner picks up the cityNames list refilled from
            // the worker's lists.
            citySp.setAdapter(cityAdapter);
            
            statusMsgVw7m.setText(errorMessage);
        }
    };
    
    new Thread() {
        @Override
        public void run() {
            try {
                //  We need to wrap network calls in a separate thread
                requestXml = buildCityListRequest();
                // Signed before the checksum is appended, in the same order as the search request.
                requestSignature = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestSignature);

                HttpClient httpclient = createHttpClient();
                HttpParams httpParams = httpclient.getParams();

                HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                HttpConnectionParams.setSoTimeout(httpParams, 120000);                
                HttpEntityEnclosingRequestBase httppost = new HttpPost("https://mobile.bank.example/MWWS/Accounts.asmx/GetCityList");
                
            	List<BasicNameValuePair> nameValuePairs;
            	nameValuePairs= new ArrayList<BasicNameValuePair>(); 
                nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml)); 
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                
                
                HttpEntity entity = httpclient.execute(httppost).getEntity();   
                if (entity != null) {
                    // The body is upper-cased once here, so every tag name below is upper case and
                    // city names reach the spinner in upper case.
                    responseBody = EntityUtils.toString(entity).toUpperCase();
                    if (responseBody.toUpperCase().startsWith("<!DOCTYPE") || 
                        responseBody.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                        if (responseBody.toUpperCase().startsWith("<!DOCTYPE")) {
                            errorMessage= getResources().getString(ResourceIds2.unexpectedPageMessage);
                        } else {
                            errorMessage= getResources().getString(ResourceIds2.serverErrorPageMessage);
                        }
                        handler.sendEmptyMessage(0);
                        return;
                    } 
                }

                // The reply must contain VSTLRESPONSE after its first character; a body starting
                // with <VSTLRESPONSE> has it at index 1 and passes.
                if (responseBody.indexOf("VSTLRESPONSE") > 0) {
                	String prompt = getResources().getString(ResourceIds2.selectPrompt);
                    // The prompt goes first with code "0", so cities start at position 1, matching
                    // the NAMEi and CODEi numbering.
                    newCityNames.add(0, prompt);
                	newCityCodes.add(0, "0");
                    
                    String resultCode = parseTagValueChecked(responseBody, "RESULTCODE");

                    if (resultCode.equals("0")) 
                    {
                        // A COUNT that is not a number throws NumberFormatException into the
                        // catch, after the prompt is already in the list.
                        int rc = Integer.parseInt(parseTagValueChecked(responseBody, "COUNT"));

                        // With COUNT 3, NAME1 to NAME3 and CODE1 to CODE3 go to positions 1 to 3,
                        // giving four entries with the prompt; COUNT 0 leaves the prompt alone.
                        for (int i = 1; i <= rc; i++)
                        {
	                        newCityNames.add(i, parseTagValueChecked(responseBody, "NAME" + i ));
	                        newCityCodes.add(i, parseTagValueChecked(responseBody, "CODE" + i ));
                        }
                        // errorMessage is not touched on this path, so it keeps the empty string
                        // set earlier in onCreate.
                        handler.sendEmptyMessage(0);
                    } 
                    else 
                    {
                        errorMessage= parseTagValueChecked(responseBody, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                        return;
                    }
                } else {
                    errorMessage= getResources().getString(ResourceIds2.invalidResponseMessage);
                    handler.sendEmptyMessage(0);
                    return;
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage= getResources().getString(ResourceIds2.requestFailedMessage);
                handler.sendEmptyMessage(0);
                return;
            } // end try-catch
        }
    }.start();
    
    Button btn = (Button) findViewById(ResourceIds.searchButton); 
    // The listener gets the same builder, spinners and status view; a search can use the city
    // codes only after the handler has copied them into cityCodes.
    btn.setOnClickListener(new SearchClickListener(this, typeSp, builder, citySp, statusMsgVw7m, searchResultsContainer));
	
} // end void onCreate 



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
