/*
 * Generates an MMID in two steps for an account picked from the operative-account list. The submit
 * button checks the spinner selection and the terms checkbox, then swaps the form in scrollView
 * for confirmLayout showing the chosen account; cancel swaps them back. The confirm button posts a
 * GENMMID request built by buildMmidRequest on a worker thread and verifies the reply's checksum.
 * It then signals a UI-thread Handler with what 1 on success or 0 otherwise. messageText and
 * responseXml are the fields the thread writes and the Handler reads.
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
import resources.ViewIds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;






public class GenerateMMID extends BankActivity {

	/**
	 * Request XML and checksum are rebuilt on each confirm, with the hash taken before
	 * appendChecksum adds it.
	 */
	String requestXml="";
	String checksum="";
	String responseXml=null;
	/**
	 * Text shown by the Handler; it is reset to empty at the start of each request, and every path
	 * sets it before sending a message.
	 */
	String messageText=null;
	ProgressDialog progressDialog;
	ArrayAdapter accountAdapter;
	Spinner accountSpinner;
	private ImageView backIcon;
	private ImageView closeIcon;
	private TextView mmidText;
	private TextView maskedText;
	private TextView nameText;
	private TextView accountNameText;
	private TextView maskedAccountText;
	private Button submitButton;
	private Button cancelButton;
	private Button confirmButton;
	private CheckBox termsCheckBox;
	private ScrollView scrollView;
	private LinearLayout confirmLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(LayoutIds.generateMmid, null);
		setContentView(v);

		accountNameText=(TextView) findViewById(ResourceIds.accountNameText);
		maskedAccountText=(TextView) findViewById(ResourceIds.maskedAccountText);
		mmidText=(TextView) findViewById(ResourceIds.mmidText);
		maskedText=(TextView) findViewById(ResourceIds.maskedText);
		nameText=(TextView) findViewById(ResourceIds.nameText);
		submitButton=(Button) findViewById(ResourceIds.mmidSubmitButton);
		confirmButton=(Button) findViewById(ResourceIds.confirmButton);
		cancelButton=(Button) findViewById(ResourceIds.cancelButton);
		accountSpinner=(Spinner) findViewById(ResourceIds.accountSpinner);
		termsCheckBox=(CheckBox) findViewById(ResourceIds.termsCheckBox);
		scrollView=(ScrollView) findViewById(ResourceIds.scrollView);
		confirmLayout=(LinearLayout) findViewById(ResourceIds.confirmLayout);
		//global progress dialog
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		progressDialog.setCancelable(false);
		
		// The adapter shows operativeAccounts, and the submit step later reads the same list by
		// spinner position.
		accountAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,operativeAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);
	
		backIcon = (ImageView) findViewById(ResourceIds.backIcon);  // back button
		closeIcon = (ImageView) findViewById(ResourceIds.closeIcon);  // close button
		// Keeps mobileNumber from index 5 onward and prefixes five X's, so 0123456789 becomes
		// XXXXX56789. mobileNumber needs at least five characters or substring throws.
		String s=mobileNumber.substring(5);
		String s1="XXXXX"+s;
		accountNameText.setText(customerName.toUpperCase());
		maskedAccountText.setText(s1);
		nameText.setText(customerName.toUpperCase());
		maskedText .setText(s1);

		backIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showExitDialog(GenerateMMID.this);
			}
		});

		closeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				GenerateMMID.this.finish();
			}
		});

		// alertBuilder's OK only dismisses and is used for validation and failure messages;
		// builder3's OK finishes the activity and is shown only after a successful generation.
		final AlertDialog.Builder alertBuilder=new AlertDialog.Builder(GenerateMMID.this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});			
		final AlertDialog.Builder builder3=new AlertDialog.Builder(GenerateMMID.this);
		builder3.setTitle(ResourceIds2.dialogTitle);
		builder3.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GenerateMMID.this.finish();
			}
		});
		
    	submitButton.setOnClickListener(new View.OnClickListener() 
      	{
        public void onClick(View view) 
        {
		// Rejects the placeholder option first, then an unticked terms box, before moving to the
		// confirmation view.
		if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectOption)))
		{
        alertBuilder.setMessage(ResourceIds2.selectionRequired);
        alertBuilder.show();
        accountSpinner.requestFocus(0);
        return;
		}else if(!termsCheckBox.isChecked())
		{
		    alertBuilder.setMessage(ResourceIds2.acceptTerms);
			alertBuilder.show();
		    termsCheckBox.requestFocus(0);
			return;
		}
	
		else
		{
			scrollView.setVisibility(View.GONE);
			confirmLayout.setVisibility(View.VISIBLE);
			// The confirmation shows the account text at the selected spinner position, the same
			// string later sent as ACNO.
			mmidText.setText((CharSequence) operativeAccounts.get(accountSpinner.getSelectedItemPosition()));
			accountSpinner.requestFocus(0);
		}
        }
      });
    	
		confirmButton.setOnClickListener(new View.OnClickListener() 
      	{
        public void onClick(View view) 
        {
        	
   
		// Network availability is checked only at confirm time, after the user has seen the
		// confirmation view.
		if (!isNetworkAvailable(GenerateMMID.this)) {
			alertBuilder.setMessage(ResourceIds2.noNetwork);
			alertBuilder.show();
			return;
		}
		
		progressDialog.show();
			
		
		
			// Built on the UI thread so dialogs can be shown from handleMessage; msg.what 1 means
			// success and leads to builder3, and any other value leads to alertBuilder.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					if (msg.what == 1)
					{
						builder3.setMessage(messageText);
						builder3.show();
					}
					else
					{
						
						alertBuilder.setMessage(messageText);
						alertBuilder.show();
					}
					
				}
			}; 
			new Thread() {
				public void run() {
					try {
						// The selected account string becomes ACNO in the request.
						requestXml = buildMmidRequest(GenerateMMID.this.accountSpinner.getSelectedItem().toString(), "");
						checksum = sha512Hash(requestXml);
						requestXml = appendChecksum(requestXml,checksum);   

						messageText ="";
						HttpClient httpClient = createHttpClient();
						HttpParams _params = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(_params,120000);
						HttpConnectionParams.setSoTimeout(_params, 120000);
						HttpEntityEnclosingRequestBase httpRequest=new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GENMMID");
						List nameValuePairs = new ArrayList();
						nameValuePairs.add(new BasicNameValuePair("strRequest",requestXml));
						httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
						HttpEntity response = httpClient.execute(httpRequest).getEntity();
						// A reply without an entity ends with the generic failure message.
						if (response==null) {
							messageText =getResources().getString(ResourceIds2.requestFailed);
							handler.sendEmptyMessage(0);
							return;
						}
						if (response!=null) {
							responseXml = EntityUtils.toString(response).toUpperCase();
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {

								if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
									messageText =getResources().getString(ResourceIds2.htmlResponseError);
								else
									messageText =getResources().getString(ResourceIds2.serverErrorPage);
								handler.sendEmptyMessage(0);
								return;
							}							
						}

						// The reply was uppercased, so its entities appear as &LT;, &GT; and &AMP;
						// and are unescaped in that form. &AMP; goes last, so a double-escaped
						// &AMP;LT; ends as &LT; rather than <.
						String out = replaceText(responseXml, "&LT;", "<");
						out = replaceText(out, "&GT;", ">");
						out = replaceText(out, "&AMP;", "&");
						String status = extractXmlTag(out, "VSTLRESPONSE");
						// "0" stands in for the server checksum when the response carries none
						String serverChecksum="0";
						if(responseXml.indexOf("VSTLCHECKSUM") > 0)
							serverChecksum= extractXmlTag(out, "VSTLCHECKSUM");
						// The checksum is recomputed over the VSTLRESPONSE element rebuilt around
						// the extracted body. It is compared with the server's VSTLCHECKSUM
						// without regard to case, because the reply was uppercased.
						String newChecksum = sha512Hash("<VSTLRESPONSE>"+status+"</VSTLRESPONSE>");
						String serverChecksum1 = serverChecksum;
						// A mismatch stops before the result code is read, so a reply that fails
						// the check never reports success.
						if(!newChecksum.equalsIgnoreCase(serverChecksum1)) {
							messageText =getResources().getString(ResourceIds2.checksumMismatch);
							handler.sendEmptyMessage(0);
							return;
						}						
						
						if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
						{
							// On success the message appends the MMID, which is also stored in the
							// inherited generatedMmid field before the Handler is signalled with
							// 1.
							messageText=getResources().getString(ResourceIds2.mmidGenerated)+parseTagValueChecked(responseXml,"MMID");
							generatedMmid=parseTagValueChecked(responseXml,"MMID");
				        	handler.sendEmptyMessage(1);
				        	return;
						}
					
						messageText =parseTagValueChecked(responseXml,"RESULTDESC");
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception maps to the generic failure text; the Handler still runs,
						// so the non-cancelable progress dialog is dismissed.
						messageText =getResources().getString(ResourceIds2.requestFailed);
						handler.sendEmptyMessage(0);
					}
				
			
				}
			}.start();
        }
      });
		
		
		// Returns from the confirmation view to the form without sending anything.
		cancelButton.setOnClickListener(new View.OnClickListener() 
      	{
        public void onClick(View view) 
        {
			scrollView.setVisibility(View.VISIBLE);
			confirmLayout.setVisibility(View.GONE);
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
	/**
	 * Assembles the GENMMID request with a fresh UUID as UNIQUEREQNO on every call, acNo as ACNO,
	 * and customer, user and mobile values from inherited fields. TPIN is sent empty, and
	 * requestFooter is appended before the closing tag. The caller hashes this exact string, so
	 * any change here changes the checksum sent.
	 */
	final String buildMmidRequest(String acNo, String custId){
		String strXML = "<VSTLREQUEST>"
				+ "<REQUESTTYPE>GENMMID</REQUESTTYPE>"
				+ "<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
				+ "<PROGID>11</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"
				+ "<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"
				+ "<TPIN></TPIN>"
				+ "<MODULETYPE>2</MODULETYPE>"	
				+ "<CUSTID>"+customerId+"</CUSTID>"
				+ "<ACNO>"+acNo+"</ACNO>"
				+ "<MOBNO>"+mobileNumber+"</MOBNO>"
				+ "<PRIMAC>0</PRIMAC>"
				+ "<QUERY>0</QUERY>"
				+ requestFooter
				+ "</VSTLREQUEST>";

		return strXML;
	}
}
