/*
 * Activity for paying into an account. It fills three spinners (debit accounts, saved
 * beneficiaries, banks) and moves between an entry page and a confirm page. onCreate resets state
 * and calls loadBeneficiaryList. That method posts a request on a worker thread, and its handler
 * runs on the UI thread, refreshes the adapter, then calls loadBankList. Both loads build XML,
 * hash it with sha512Hash, append the checksum, POST it as form field strRequest, upper-case the
 * reply and parse numbered tags into lists. Worker threads pass results back through instance
 * fields and the static lists, which the adapters wrap. The Pay and Confirm buttons are handled by
 * separate listener classes that receive this activity and the views.
 */
package com.torletec;

import org.apache.http.HttpEntity;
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
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;




public class kitspaytoaccount extends BankActivity
{
	/**
	 * These three static lists are kept parallel. Index 0 holds the select prompt ("0" for bank
	 * codes), and index i holds beneficiary i, so one spinner position reads all three.
	 */
	public static ArrayList beneficiaryNames = new ArrayList();
	public static ArrayList beneficiaryAccounts = new ArrayList();
	public static ArrayList beneficiaryBankCodes = new ArrayList();
    TableLayout resultTable;
    TextView messageView;
    ArrayAdapter debitAccountAdapter;
    ArrayAdapter beneficiaryAdapter;
    ArrayAdapter bankAdapter;
    Spinner debitAccountSpinner;
    Spinner beneficiarySpinner;
    Spinner bankSpinner;
    /**
     * Not cancelable, so the screen stays blocked until a handler dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Each request thread overwrites requestXml and requestSignature. responseXml keeps the last
     * reply, upper-cased.
     */
    String requestXml = "";
    String requestSignature = "";
    String responseXml = null;
    /**
     * Carries a failure text from the worker threads to the handlers and to PayResultHandler. An
     * empty string means no error.
     */
    String errorMessage = null;
    /**
     * onCreate resets these to empty strings. The two payment builders insert their values as they
     * stand.
     */
    String debitAccount = null;
    String recipientAccount = null;
    String recipientName = null;
    String bankCode = null;
    String amount = null;
    String tpin = null;
    String emailPin = null;
    /**
     * PayResultHandler compares these with "1" to decide whether the OTP rows appear.
     */
    String emailSent = null;
    String smsSent = null;
    String scrollId = null;
    Boolean otpRequired = false;
    /**
     * Set to 1 when the beneficiary fetch ends and to 2 when the bank fetch ends.
     */
    Integer resultStatus = 0;
    HashMap bankCodeMap = new HashMap();

    /**
     * Each call embeds a new random UUID as the unique request number, so repeated requests
     * differ. The user alpha code fills both the log tag and the alpha code tag.
     */
    private String buildBankListRequest()
    {
        String kitsBankListXml = "<VSTLREQUEST><REQUESTTYPE>KISTBANKLIST</REQUESTTYPE><UNIQUEREQNO>"+ UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>162</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+requestFooter+"</VSTLREQUEST>";
        return kitsBankListXml;
    }

    /**
     * Same layout as the bank list request except for the request type.
     */
    private String buildBeneficiaryListRequest()
    {
        String beneficiaryListXml = "<VSTLREQUEST><REQUESTTYPE>KISTBENFLIST</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>162</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>"+userAlphaCode+"</USERIDLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+requestFooter+"</VSTLREQUEST>";
        return beneficiaryListXml;
    }

    /**
     * Differs from the confirm request only in PREVIEW 1 and in carrying no PIN fields or scroll
     * id.
     */
    final String buildPaymentRequest()
    {
        String paymentXml = "<VSTLREQUEST><REQUESTTYPE>KITSPAYMENT</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>163</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><CUSTID>"+customerId+"</CUSTID><DRACNO>"+debitAccount+"</DRACNO><AMOUNT>"+amount+"</AMOUNT><REFTYPE>2</REFTYPE><RECACNO>"+recipientAccount+"</RECACNO><BNKCD>"+bankCode+"</BNKCD><REFERANCE></REFERANCE><PREVIEW>1</PREVIEW>"+requestFooter+"</VSTLREQUEST>";
        return paymentXml;
    }

    /**
     * Same fields as buildPaymentRequest, plus TPIN, EMAILPIN and TSCROLLID, with PREVIEW 0. Each
     * PIN goes through BankActivity.xorEncodeBase64 and is then trimmed.
     */
    final String buildPaymentConfirmRequest()
    {
        String confirmXml = "<VSTLREQUEST><REQUESTTYPE>KITSPAYMENT</REQUESTTYPE><UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO><PROGID>163</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>"+userAlphaCode+"</USERALPHACODE><CUSTID>"+customerId+"</CUSTID><DRACNO>"+debitAccount+"</DRACNO><AMOUNT>"+amount+"</AMOUNT><REFTYPE>2</REFTYPE><RECACNO>"+recipientAccount+"</RECACNO><BNKCD>"+bankCode+"</BNKCD><REFERANCE></REFERANCE><TPIN>"+BankActivity.xorEncodeBase64(tpin).trim()+"</TPIN><EMAILPIN>"+BankActivity.xorEncodeBase64(emailPin).trim()+"</EMAILPIN><TSCROLLID>"+scrollId+"</TSCROLLID><PREVIEW>0</PREVIEW>"+requestFooter+"</VSTLREQUEST>";
        return confirmXml;
    }

    /**
     * Fetches the bank list on a new thread, and the local handler refreshes bankAdapter and
     * closes the progress dialog. This method does not show the dialog itself; the beneficiary
     * load shows it and calls this method from its handler.
     */
    private void loadBankList()
    {
		// A Handler binds to the looper of the thread that creates it. This method is called from
		// a UI-thread handler, so handleMessage runs on the UI thread, where touching the adapter
		// is allowed.
		Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                progressDialog.dismiss();
                bankAdapter.notifyDataSetChanged();
            }
        };

        Thread thread = new Thread()
        {
            public void run()
            {
            	try
            	{
            	    requestXml = buildBankListRequest();
            	    // The hash is taken over the bare XML before the checksum is appended to it.
            	    requestSignature = sha512Hash(requestXml);
                    requestXml = BankActivity.appendChecksum(requestXml, requestSignature);

                    HttpClient httpclient = createHttpClient();
					HttpParams httpParams = httpclient.getParams();
				    // The connect and read timeouts are each 120000 ms, that is, two minutes.
				    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			        HttpConnectionParams.setSoTimeout(httpParams, 120000);

			        HttpPost httppost = new HttpPost("https://apps.mobilebank.example/MobileWS/USSDService.asmx/GetKitsBankList");
			        List formparams = new ArrayList();
			        formparams.add(new BasicNameValuePair("strRequest", requestXml));
			        httppost.setEntity(new UrlEncodedFormEntity(formparams,"UTF-8"));
			    	HttpEntity response = httpclient.execute(httppost).getEntity();

			        if (response != null)
			        {
			        	// The whole reply is upper-cased, so parsed values come back in upper
			        	// case. The HTML checks below therefore use upper-case prefixes.
			        	responseXml = EntityUtils.toString(response).toUpperCase();
			            // A reply that starts like an HTML page counts as a server error. The
			            // handler runs and the lists are left untouched.
			            if(responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))
			            {
							resultStatus = 2;
		                	handler.sendEmptyMessage(0);
			            	return;
			            }
	                	handler.sendEmptyMessage(0);
			        }

		            // The tag must appear after the first character. A reply starting "<?xml" or
		            // "<STRING" and wrapping VSTLRESPONSE passes, while one starting with the tag
		            // itself gives 0 and takes the else path.
		            if(responseXml.indexOf("VSTLRESPONSE")>0)
		            {
		            	int i=0;
		            	// The lists are reset and seeded with the placeholder at index 0 before
		            	// parsing, so spinner position i matches record i.
		            	bankCodeMap = new HashMap();
		            	bankCodes.clear();
		            	bankLookupCodes.clear();

		            	bankCodes.add(0,"0");
		            	bankNames.clear();
		            	bankNames.add(0,getResources().getString(ResourceIds2.selectPrompt));

	            	    bankCodeMap.put("0","0");
	            	    bankLookupCodes.add(0,"0");

		            	if(BankActivity.parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
		            	{
	            			// COUNT gives the number of numbered records. For example, COUNT 3
	            			// reads BCODE1..3, BNAME1..3 and CODE1..3 into positions 1 to 3. A
	            			// non-numeric COUNT throws and lands in the catch below.
	            			int recordCount = Integer.parseInt(BankActivity.parseTagValueChecked(responseXml,"COUNT"));
	            			for(i=1;i<=recordCount;i++)
	            			{
	            			    bankCodes.add(i,BankActivity.parseTagValueChecked(responseXml,"BCODE"+i));
				            	bankNames.add(i,BankActivity.parseTagValueChecked(responseXml,"BNAME"+i));
	            			    bankLookupCodes.add(i,BankActivity.parseTagValueChecked(responseXml,"CODE"+i));
	            			}
			            	handler.sendEmptyMessage(0);
		            	}
		            	else
		            	{
			                // This code runs on the worker thread, so messageView is updated
			                // through runOnUiThread instead of directly.
			                errorMessage = BankActivity.parseTagValueChecked(responseXml,"RESULTDESC");
		                	handler.sendEmptyMessage(0);
			            	runOnUiThread(new Runnable()
			            	{
			            		public void run()
			            		{
			            			messageView.setText(errorMessage);
			            			toggleTableVisibility(messageView,resultTable);
			            		}
			            	});
		            	}
		            	resultStatus = 2;
		            }
		            else
		            {
		            	resultStatus = 2;
	                	handler.sendEmptyMessage(0);
		            }
            	}
            	catch (Exception ex)
            	{
            		// Any failure, whether network, parsing or resources, ends with the generic
            		// request-failed text and a handler message so the dialog still closes.
            		ex.printStackTrace();
				    errorMessage = getResources().getString(ResourceIds2.requestFailed);
                	handler.sendEmptyMessage(0);
            	}
            }
        };

        thread.start();
    }

    /**
     * Shows the progress dialog and fetches the saved beneficiaries on a worker thread. Because
     * its handler calls loadBankList, the two requests run in sequence and do not overlap on
     * requestXml and responseXml.
     */
    private void loadBeneficiaryList()
    {
        progressDialog.show();
		Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                progressDialog.dismiss();
                beneficiaryAdapter.notifyDataSetChanged();
                // the bank list is requested once the beneficiary request has answered
                loadBankList();
            }
        };

        Thread thread = new Thread()
        {
            public void run()
            {
            	try
            	{
            	    requestXml = buildBeneficiaryListRequest();
            	    requestSignature = sha512Hash(requestXml);
                    requestXml = BankActivity.appendChecksum(requestXml, requestSignature);
                    HttpClient httpclient = createHttpClient();
					HttpParams httpParams = httpclient.getParams();
				    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
			        HttpConnectionParams.setSoTimeout(httpParams, 120000);
			        HttpPost httppost = new HttpPost("https://apps.mobilebank.example/MobileWS/USSDService.asmx/GetKitsBeneficiaryList");

			        List formparams = new ArrayList();
			        formparams.add(new BasicNameValuePair("strRequest", requestXml));
			        httppost.setEntity(new UrlEncodedFormEntity(formparams,"UTF-8"));
			    	HttpEntity response = httpclient.execute(httppost).getEntity();
			        if (response != null)
			        {
			        	responseXml = EntityUtils.toString(response).toUpperCase();
			            if(responseXml.startsWith("<!DOCTYPE") || responseXml.startsWith("<HTML><HEAD><TITLE>ERROR"))
			            {
							resultStatus = 1;
		                	handler.sendEmptyMessage(0);
			            	return;
			            }
			        }

		            if(responseXml.indexOf("VSTLRESPONSE")>0)
		            {
		            	int i=0;
		            	// The static lists are changed in place rather than replaced, because
		            	// beneficiaryAdapter wraps beneficiaryAccounts and would otherwise keep
		            	// showing the old list.
		            	beneficiaryAccounts.clear();
		            	beneficiaryAccounts.add(0,getResources().getString(ResourceIds2.selectPrompt));

		            	beneficiaryNames.clear();
		            	beneficiaryNames.add(0,getResources().getString(ResourceIds2.selectPrompt));

		            	beneficiaryBankCodes.clear();
		            	beneficiaryBankCodes.add(0,"0");
		            	if(BankActivity.parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
		            	{
	            			// For example, COUNT 2 puts RACNO1, RNAME1 and RBANKCODE1 at position
	            			// 1 and the matching "2" tags at position 2.
	            			int recordCount = Integer.parseInt(BankActivity.parseTagValueChecked(responseXml,"COUNT"));
	            			for(i=1;i<=recordCount;i++)
	            			{
	                    		beneficiaryAccounts.add(i,BankActivity.parseTagValueChecked(responseXml,"RACNO"+i));
	                    		beneficiaryNames.add(i,BankActivity.parseTagValueChecked(responseXml,"RNAME"+i));
	                    		beneficiaryBankCodes.add(i,BankActivity.parseTagValueChecked(responseXml,"RBANKCODE"+i));
	            			}
			            	handler.sendEmptyMessage(0);
		            	}
		            	else
		            	{
			                // Same error path as the bank list: the handler closes the dialog, and
			                // the description goes to messageView on the UI thread.
			                errorMessage = BankActivity.parseTagValueChecked(responseXml,"RESULTDESC");
		                	handler.sendEmptyMessage(0);
			            	runOnUiThread(new Runnable()
			            	{
			            		public void run()
			            		{
			            			messageView.setText(errorMessage);
			            			toggleTableVisibility(messageView,resultTable);
			            		}
			            	});
		            	}
		            	resultStatus = 1;
		            }
		            else
		            {
		            	resultStatus = 1;
	                	handler.sendEmptyMessage(0);
		            }
            	}
            	catch (Exception ex)
            	{
            		ex.printStackTrace();
				    errorMessage = getResources().getString(ResourceIds2.requestFailed);
                	handler.sendEmptyMessage(0);
            	}
            }
        };

        thread.start();
    }

    /**
     * Inflates the layout, binds views and adapters, resets state and starts the beneficiary load,
     * then attaches the click and selection listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutInflater.from(this).inflate(LayoutIds.kitsPayToAccount, null));

        final FrameLayout page1 = (FrameLayout)findViewById(ViewIds.entryLayout);
        final FrameLayout page2 = (FrameLayout)findViewById(ViewIds.confirmLayout);
        resultTable = (TableLayout)findViewById(ViewIds.messageTable);
        messageView = (TextView)findViewById(ViewIds.messageText);
        // This class calls it after each change to messageView's text, passing the message view
        // and the result table.
        toggleTableVisibility(messageView,resultTable);
        debitAccountSpinner = (Spinner)findViewById(ViewIds.debitAccountSpinner);
        beneficiarySpinner = (Spinner)findViewById(ViewIds.beneficiarySpinner);
        final EditText recipientField = (EditText)findViewById(ViewIds.recipientAccountEdit);
        bankSpinner = (Spinner)findViewById(ViewIds.bankSpinner);
        final EditText amountField = (EditText)findViewById(ViewIds.amountEdit);
        final TextView debitAccountLabel = (TextView)findViewById(ViewIds.debitAccountText);
        final TextView recipientAccountLabel = (TextView)findViewById(ViewIds.recipientAccountText);
        final TextView recipientNameLabel = (TextView)findViewById(ViewIds.recipientNameText);
        final TextView amountLabel = (TextView)findViewById(ViewIds.amountText);
        final EditText tpinField = (EditText)findViewById(ViewIds.tpinEdit);
        final EditText emailPinField = (EditText)findViewById(ViewIds.emailPinEdit);
        final TableLayout otpTable = (TableLayout)findViewById(ViewIds.otpTable);

        // The adapter wraps operativeAccounts from BankActivity, so its first entry is the initial
        // selection.
        debitAccountAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,operativeAccounts);
        debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        debitAccountSpinner.setAdapter(debitAccountAdapter);
        debitAccountSpinner.setClickable(true);
        debitAccountSpinner.requestFocus(0);

    	// The static lists may still hold entries from an earlier instance, so they are cut back
    	// to the placeholder before the adapter wraps them.
    	beneficiaryAccounts.clear();
    	beneficiaryAccounts.add(0,getResources().getString(ResourceIds2.selectPrompt));
    	beneficiaryNames.clear();
    	beneficiaryNames.add(0,getResources().getString(ResourceIds2.selectPrompt));
    	beneficiaryBankCodes.clear();
    	beneficiaryBankCodes.add(0,"0");
        beneficiaryAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beneficiaryAccounts);
        beneficiaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beneficiarySpinner.setAdapter(beneficiaryAdapter);
        beneficiarySpinner.setClickable(true);
        beneficiarySpinner.requestFocus(0);

    	// bankCodes, bankNames and bankLookupCodes stay index-aligned, and the spinner shows
    	// bankNames.
    	bankCodes.clear();
    	bankLookupCodes.clear();
    	bankCodes.add(0,"0");
    	bankNames.clear();
    	bankNames.add(0,getResources().getString(ResourceIds2.selectPrompt));
	    bankCodeMap.put("0","0");
	    bankLookupCodes.add(0,"0");
        bankAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,bankNames);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setClickable(true);
        bankSpinner.requestFocus(0);

        page1.setVisibility(FrameLayout.VISIBLE);
        page2.setVisibility(FrameLayout.GONE);
        // Starting from empty strings lets the handlers call length() and equalsIgnoreCase on
        // these fields before any reply has set them.
        errorMessage = "";
        debitAccount = "";
        recipientAccount = "";
        recipientName = "";
        bankCode = "";
        amount = "";
        tpin = "";
        emailPin = "";
        emailSent = "";
        smsSent = "";
        scrollId = "";
        otpRequired = false;

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.appIcon);
        progressDialog.setCancelable(false);
    	// The progress dialog has to be built before this call, because loadBeneficiaryList shows
    	// it at once.
    	loadBeneficiaryList();

        final ImageView Logout = (ImageView)findViewById(ViewIds.logoutImage);
        Logout.setOnClickListener
        (
    		new View.OnClickListener()
    		{
		        public void onClick(View v)
		        {
	                showExitDialog(kitspaytoaccount.this);
		        }
        	}
        );

    	ImageView Home = (ImageView)findViewById(ViewIds.homeImage);
        Home.setOnClickListener
        (
    		new View.OnClickListener()
    		{
		        public void onClick(View v)
		        {
	                finish();
		        }
        	}
        );

        // The Pay and Confirm listeners share this builder for their message dialogs. Its OK
        // button only dismisses the dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(ResourceIds2.dialogTitle);
        dialog.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener()
    	{
            public void onClick(DialogInterface dlg, int sumthin)
            {
        	    dlg.dismiss();
            }
        });

        beneficiarySpinner.setOnItemSelectedListener
	    (
    		new AdapterView.OnItemSelectedListener()
    		{
				// Position 0 is the prompt: it clears the recipient and resets the bank spinner.
				// Any other position fills in the recipient account and selects the beneficiary's
				// bank.
				@Override
				public void onItemSelected(AdapterView arg0, View arg1, int pos, long arg3)
				{
					messageView.setText("");
		            toggleTableVisibility(messageView,resultTable);
					if(pos==0)
					{
						recipientField.setText("");
						bankSpinner.setSelection(0);
						return;
					}
	                // Searches bankLookupCodes, not bankCodes, case-insensitively. The last match
	                // wins, and no match leaves position 0. For example, with ["0","A1","B2"] and
	                // code "b2", bankPos becomes 2.
	                int bankPos = 0;
	    	        String bankCode = beneficiaryBankCodes.get(pos).toString();
	    	        for (int index = 0; index <= bankLookupCodes.size()-1; index++)
	    	        {
	    	            if(bankLookupCodes.get(index).toString().equalsIgnoreCase(bankCode))
	    	            {
	    	            	bankPos = index;
	    	            }
	    	        }
	    	        bankSpinner.setSelection(bankPos);
    	            recipientField.setText(beneficiaryAccounts.get(pos).toString());
			    }
    
			    public void onNothingSelected(AdapterView arg0)
				{
						
				}
			}
	    );

        Button Pay = (Button)findViewById(ViewIds.payButton);
        // PayResultHandler later reads page1, page2, the four labels, tpinField and otpTable
        // through this listener.
        Pay.setOnClickListener(new PayToAccountPayClickListener(this,dialog,recipientField,amountField,page1,page2,debitAccountLabel,recipientAccountLabel,recipientNameLabel,amountLabel,tpinField,otpTable));

        Button Confirm = (Button)findViewById(ViewIds.confirmButton);
        // Also receives the email PIN field and the entry fields.
        Confirm.setOnClickListener(new PayToAccountConfirmClickListener(this,dialog,tpinField,emailPinField,page1,page2,recipientField,amountField,debitAccountLabel,recipientAccountLabel,recipientNameLabel));

    	Button Reset = (Button)findViewById(ViewIds.resetButton);
        Reset.setOnClickListener
        (
    		new View.OnClickListener()
    		{
		        // Returns to the entry page and clears the inputs and labels. The activity's
		        // payment fields and the static lists keep their values.
		        public void onClick(View v)
		        {
		            messageView.setText("");
		            debitAccountSpinner.setSelection(0);
		            beneficiarySpinner.setSelection(0);
		            recipientField.setText("");
		            bankSpinner.setSelection(0);
		            amountField.setText("");
		            debitAccountLabel.setText("");
		            recipientAccountLabel.setText("");
		            recipientNameLabel.setText("");
		            amountLabel.setText("");
		            tpinField.setText("");
		            emailPinField.setText("");
		            page1.setVisibility(FrameLayout.VISIBLE);
		            page2.setVisibility(FrameLayout.GONE);
	                    toggleTableVisibility(messageView,resultTable);
				}
			}
        );
    }

    /**
     * The lifecycle overrides from here on only call through to the superclass.
     */
    protected void onDestroy()
    {
    	super.onDestroy();
    }

    protected void onRestart()
    {
    	super.onRestart();
    }

    protected void onResume()
    {
    	super.onResume();
    }

    public void onStop()
    {
		super.onStop();
    }
}
