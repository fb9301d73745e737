/*
 * An activity that lists the customer's groups and submits an ADDJOINEXITGROUPREQUEST for the
 * chosen one, using its parent activity as the context for inflation and dialogs. onCreate runs
 * loadGroups on a worker thread and spins on the volatile loadDone until it is 1, then binds the
 * inherited groupList to the spinner. ExitGroupSubmitListener handles the submit button: it fills
 * groupCode and groupAlphaCode and starts ExitGroupRequestThread. That thread calls buildRequest
 * and writes requestXml, checksum, response and message on this activity, and
 * ExitGroupResultHandler then shows the message.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




public class exitgrpreq extends BankActivity {
	String requestXml = "";
	String checksum = "";
	String response = null;
	String message = null;
	String groupCode = null, groupAlphaCode = null;
	
	/**
	 * Handshake between loadGroups's thread and onCreate: 0 while loading, 1 once loading has
	 * ended on any path. volatile makes the worker's write visible to the waiting loop.
	 */
	volatile Integer loadDone = 0;

	ProgressDialog progressDialog;

	ArrayAdapter<String> groupAdapter;

    /**
     * Called from ExitGroupRequestThread after the listener has set the group fields; the group
     * code goes into ACNO, and REQTYPE is fixed at 1.
     */
    final String buildRequest() {
    	return "<VSTLREQUEST><REQUESTTYPE>ADDJOINEXITGROUPREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><CUSTID>" + customerId + "</CUSTID><ACNO>" + groupCode + "</ACNO><GROUPALPHACODE>" + groupAlphaCode + "</GROUPALPHACODE><REQTYPE>1</REQTYPE>" + requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * Each exit path sets loadDone to 1, and the caller's catch blocks do the same for thrown
	 * exceptions, so the loop in onCreate ends. After an HTML error page or a checksum mismatch
	 * the group lists are left untouched and no message is set.
	 */
	private void loadGroups() throws IOException {
		System.out.println("WC");
		requestXml = "<VSTLREQUEST><REQUESTTYPE>GETCOUNTFORAUTHORITYTYPE</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<CUSTID>" + customerId + "</CUSTID>" + "<OPTION>2</OPTION>" + requestFooter + "</VSTLREQUEST>";
		checksum = com.torletec.BankActivity.sha512Hash(requestXml);
		requestXml = BankActivity.appendChecksum(requestXml, checksum);

		HttpClient httpClient = com.torletec.BankActivity.createHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);

		HttpPost httpPost = new HttpPost("https://apps.bank.example/MobileWS/USSDService.asmx/GetCountForAuthorityType");

		List nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		HttpEntity resp = httpClient.execute(httpPost).getEntity();

		if (resp != null) {
			response = EntityUtils.toString(resp);
			response = response.toUpperCase();

			if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
				loadDone = 1;
				return;
			}
		}

		if (response.indexOf("VSTLRESPONSE") > 0) {
			String unescaped = com.torletec.BankActivity.replaceText(response, "&LT;", "<");
			unescaped = com.torletec.BankActivity.replaceText(unescaped, "&GT;", ">");
			unescaped = com.torletec.BankActivity.replaceText(unescaped, "&AMP;", "&");

			String vstlresponse = com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLRESPONSE");
			vstlresponse = "<VSTLRESPONSE>" + vstlresponse + "</VSTLRESPONSE>";

			// the hash of the response body is computed and compared with the received one
			vstlresponse = com.torletec.BankActivity.sha512Hash(vstlresponse);

			if (response.indexOf("VSTLCHECKSUM") > 0 && !com.torletec.BankActivity.extractXmlTag(unescaped, "VSTLCHECKSUM").trim().equalsIgnoreCase(vstlresponse)) {
				loadDone = 1;
				return;
			}

			// Both lists restart with the placeholder at index 0, with code "0", before any member
			// is added, which keeps spinner positions and code indexes aligned.
			groupList.clear();
			groupList.add(0, getResources().getString(ResourceIds2.selectOptionLabel));
			groupCodeList.clear();
			groupCodeList.add(0, "0");

			if (com.torletec.BankActivity.parseTagValueChecked(response, "RESULTCODE").equals("0")) {
				// MEMBERLIST holds code^label entries separated by pipes, and the values are
				// already upper-cased. For example "G1^SAVERS|G2^TRADERS" adds labels SAVERS and
				// TRADERS with codes G1 and G2 at indexes 1 and 2. A non-numeric count or an entry
				// without ^ throws a RuntimeException, which the caller catches.
				int memberCount = Integer.parseInt(com.torletec.BankActivity.parseTagValueChecked(response, "MEMBERCOUNT"));

				String memberList = com.torletec.BankActivity.parseTagValueChecked(response, "MEMBERLIST");

				if (memberCount > 0) {
					String[] mList;
					mList = memberList.split("\\|");

					for (int i = 0; i <= mList.length - 1; i++) {
						String[] m1List = mList[i].split("\\^");
						groupList.add(m1List[1]);
						groupCodeList.add(m1List[0]);
					}
				}
			}
		}
		// Reached after a normal parse, or when no VSTLRESPONSE was found.
		loadDone = 1;
	}

    @Override	
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are inflated with the parent activity as context, as are the progress dialog and
		// alert builder below.
		LayoutInflater inflater = LayoutInflater.from(getParent());
        View myContent = inflater.inflate(LayoutIds.exitGroupLayout, null);
        setContentView(myContent);

        loadDone = 0;
        
        TextView resultView = (TextView)findViewById(ResourceIds.resultView);
        
        final Spinner spinner;
		spinner = (Spinner)findViewById(ResourceIds.groupSpinner);
		
		// The catches cover loadGroups's checked and unchecked failures; each stores the failure
		// text and sets loadDone, so the loop below ends.
		new Thread() {
			@Override
			public void run() {
				try {
					loadGroups();
				} catch (ClientProtocolException e) {
					message = getResources().getString(ResourceIds2.requestFailedMessage);
					loadDone = 1;
				} catch (IOException e) {
					message = getResources().getString(ResourceIds2.requestFailedMessage);
					loadDone = 1;
				} catch (RuntimeException e) {
					message = getResources().getString(ResourceIds2.requestFailedMessage);
					loadDone = 1;
				}
			}
		}.start();
    	
		// wait for the group list to be loaded
		while (loadDone < 1);
		// message is still null unless a catch above set it, so only a load that threw shows text
		// here.
		if (message != null && message.length() > 0)
			resultView.setText(message);

		groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupList);
		groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(groupAdapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);

		// Reset after loading so the submit listener starts from empty group fields.
		message = "";
		groupCode = "";
		groupAlphaCode = "";

		// Not cancelable; ExitGroupResultHandler dismisses it when a submit finishes.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWaitMessage));
		progressDialog.setTitle(ResourceIds2.appTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);

		ImageView backButton = (ImageView)findViewById(ResourceIds.backButton);
		backButton.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
				// After the toast, a thread sleeps four times 50 ms (i = 0, 50, 100, 150), about
				// 200 ms, then kills the app's own process; the finally block still kills it if
				// the sleep is interrupted.
				Toast.makeText(exitgrpreq.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();

        		(new Thread() {
					@Override
					public void run() {
						try {
							for (int i = 0; i < 200; i += 50) {
								Thread.sleep(50);
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}).start();
			}
        });
		
		ImageView closeButton = (ImageView)findViewById(ResourceIds.closeButton);  
		closeButton.setOnClickListener(new OnClickListener() {    	
        	// Hands the close tap to the parent activity's onBackPressed; the cast throws
        	// ClassCastException if the parent is of another type.
        	@Override
        	public void onClick(View v) { ((ListViewGroup6)getParent()).onBackPressed(); }    	
        });
		
		// Passed to the submit listener, which reuses it for the placeholder and no-network
		// messages.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		
		builder.setTitle(ResourceIds2.appTitle);
		
		builder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
			}
        });
		
		Button submitButton = (Button)findViewById(ResourceIds.submitButton);  
		// The listener holds this activity, the spinner, the builder and the result view, and
		// drives the whole submit flow.
		submitButton.setOnClickListener(new ExitGroupSubmitListener(this, spinner, builder, resultView)); 
	}
    
	/**
	 * These lifecycle overrides only call the superclass.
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
