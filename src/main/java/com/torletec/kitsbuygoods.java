/*
 * Runs the screen for paying a business from one of the customer's accounts in two steps, a
 * preview and a confirmation. onCreate builds the form, the progress dialog and a shared alert
 * builder, and hands them to PreviewListener and BuyGoodsConfirmListener. buildPreviewRequest and
 * buildPaymentRequest turn the shared fields into XML request strings. userAlphaCode, customerId,
 * requestFooter, operativeAccounts, xorEncodeBase64, toggleTableVisibility and showExitDialog are
 * inherited from BankActivity.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class kitsbuygoods extends BankActivity {

	ProgressDialog progressDialog;
	ArrayAdapter adapter;	
	TableLayout tableLayout;
	TextView statusText;
	Spinner accountSpinner;
	EditText businessNoInput;
	EditText amountInput;	
	EditText tpinInput;
	EditText emailPinInput;
	
	/**
	 * These fields are shared by this activity, its listeners, handlers and background threads;
	 * requestXml, requestDigest and responseXml are not reset by onCreate.
	 */
	String requestXml = "";
	String requestDigest = "";
	String responseXml = null;	
	String errorMessage = null;
    String dracNo = null;
    String businessNo = null;
    String amount = null;  
    String businessCode = null;
    String businessName = null;
    String tpin = null;
    String emailPin = null;
    String emailSent = null;
    String smsSent = null;
    String scrollId = null;
    Boolean otpRequired = false;    
  
    // Escapes user input placed inside xml tags
    private static String escapeXml(String value) {
        // Null is returned unchanged; concatenated into a request it becomes the text null.
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first, or the & in each entity written by the later
        // replacements would be escaped again. For example a<b&c becomes a&lt;b&amp;c, whereas
        // replacing & last would turn &lt; into &amp;lt;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // Build xml - preview request 
    final String buildPreviewRequest() {
    	
    	// The local requestXml shadows the field of the same name, so building a request leaves
    	// the field untouched. A new random UUID is drawn on every call, so two calls give
    	// different UNIQUEREQNO values. Only amount and businessNo pass through escapeXml; the
    	// other values are inserted as they are.
    	final String requestXml = 
    	      "<VSTLREQUEST>"
    		+ "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>"
    		+ "<UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO>"
    		+ "<PROGID>166</PROGID>"
    		+ "<CHANNEL>MB</CHANNEL>"
    		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
    		+ "<APPSERVLOG>APP1</APPSERVLOG>"
    		+ "<USERALPHACODE>"+ userAlphaCode +"</USERALPHACODE>"    		
    		+ "<CUSTID>"+ customerId +"</CUSTID>" 
    		+ "<DRACNO>"+ dracNo +"</DRACNO>"    				
    		+ "<AMOUNT>"+ escapeXml(amount) +"</AMOUNT>"
    		+ "<REFTYPE>5</REFTYPE>"
    		+ "<BUSINESSNO>"+ escapeXml(businessNo) +"</BUSINESSNO>"    		
    		+ "<PREVIEW>1</PREVIEW>"
    		+ requestFooter
    		+ "</VSTLREQUEST>";
    	
    	return requestXml;
    }
        
    
    // Build xml - payment request
    final String buildPaymentRequest() {
    	
    	// Same envelope as the preview, but with PREVIEW 0 and extra BUSINESSCODE, TPIN, EMAILPIN
    	// and TSCROLLID tags. It therefore relies on businessCode, tpin, emailPin and scrollId
    	// holding values set after the preview, since PreviewListener clears all four to empty
    	// strings when a preview starts. Each PIN goes through xorEncodeBase64 and is trimmed of
    	// surrounding whitespace before it is placed in its tag.
    	final String requestXml = 
    	      "<VSTLREQUEST>"
    		+ "<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>"
    		+ "<UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO>"
    		+ "<PROGID>166</PROGID>"
    		+ "<CHANNEL>MB</CHANNEL>"
    		+ "<SUBCHANNEL>MB</SUBCHANNEL>"
    		+ "<APPSERVLOG>APP1</APPSERVLOG>"
    		+ "<USERALPHACODE>"+ userAlphaCode +"</USERALPHACODE>"    		
    		+ "<CUSTID>"+ customerId +"</CUSTID>" 
    		+ "<DRACNO>"+ dracNo +"</DRACNO>"    				
    		+ "<AMOUNT>"+ escapeXml(amount) +"</AMOUNT>"
    		+ "<REFTYPE>5</REFTYPE>"
    		+ "<BUSINESSCODE>"+ businessCode +"</BUSINESSCODE>"
    		+ "<BUSINESSNO>"+ escapeXml(businessNo) +"</BUSINESSNO>"
    		+ "<TPIN>"+ xorEncodeBase64(tpin).trim() +"</TPIN>"
    		+ "<EMAILPIN>"+ xorEncodeBase64(emailPin).trim() +"</EMAILPIN>"
    		+ "<TSCROLLID>"+ scrollId +"</TSCROLLID>"    		
    		+ "<PREVIEW>0</PREVIEW>"
    		+ requestFooter
    		+ "</VSTLREQUEST>";
    	
    	return requestXml;
    }
    
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // requestWindowFeature has to be called before setContentView or Android throws an
        // exception, so the title bar is removed before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        LayoutInflater inflater = LayoutInflater.from(kitsbuygoods.this);
        View simpleLayout = inflater.inflate(LayoutIds.layout_kitsbuygoods, null);        
        setContentView(simpleLayout); 

        final FrameLayout inputPanel = (FrameLayout) this.findViewById(ViewIds.layoutL1);  
        final FrameLayout resultPanel = (FrameLayout) this.findViewById(ViewIds.layoutL2);
        
        tableLayout = (TableLayout) this.findViewById(ViewIds.tableLayout1);
        statusText = (TextView) findViewById(ViewIds.textView_status00);
        toggleTableVisibility(statusText, tableLayout);
        accountSpinner = (Spinner) findViewById(ViewIds.spinnerPreviewDrAccountNo);
        businessNoInput = (EditText) findViewById(ViewIds.editTextBusinessNo);
        amountInput = (EditText) findViewById(ViewIds.editTextAmount);        
        final TextView dracNoView = (TextView) findViewById(ViewIds.textViewDracNo);
        final TextView businessNameView = (TextView) findViewById(ViewIds.textViewBusinessName);
        final TextView businessNoView = (TextView) findViewById(ViewIds.textViewBusinessNo);
        final TextView amountView = (TextView) findViewById(ViewIds.textViewAmount);
        tpinInput = (EditText) findViewById(ViewIds.editTextTpin);
        emailPinInput = (EditText) findViewById(ViewIds.editTextEmailPin);
        
        final TableLayout detailTable = (TableLayout) findViewById(ViewIds.tableLayoutDetails);
        
        // The spinner lists the inherited operativeAccounts. Resets elsewhere select position 0,
        // and PreviewListener rejects a selection whose text equals the selectAccountPrompt
        // string.
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);
	    accountSpinner.setClickable(true);
	    accountSpinner.requestFocus(0);
        
        inputPanel.setVisibility(View.VISIBLE);	
        resultPanel.setVisibility(View.GONE);
        
        // Setting these to empty strings means concatenation and length() calls in the listeners
        // and handlers see empty text rather than null.
        errorMessage = "";
        dracNo = "";
        businessNo = "";
        amount = "";
        businessCode = "";
        businessName = "";
        tpin = "";
        emailPin = "";
        emailSent = "";
        smsSent = "";
        scrollId = "";
        otpRequired = false;
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage)); 
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.logo_transparent);
        // The dialog is not cancelable, so the user cannot close it with the back key while a
        // request runs; ConfirmHandler dismisses it when the confirmation finishes.
        progressDialog.setCancelable(false);
                
        ImageView backImageView = (ImageView) this.findViewById(ViewIds.imageViewBack77);            
        backImageView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {              
               showExitDialog(kitsbuygoods.this); 
            } 
        });    
        
        ImageView homeImageView = (ImageView) this.findViewById(ViewIds.imageViewHome77);            
        homeImageView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
                finish();
            } 
        }); 
        
        // One builder is shared by both listeners and their handlers. Each use sets a new message
        // and calls show, which builds a fresh dialog with the same title and neutral button.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(StringIds.dialogTitle);  
        dialogBuilder.setNeutralButton(StringIds.dialogButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
            }
        });
        
        
        // Preview button click event
        Button previewBtn = (Button) this.findViewById(ViewIds.buttonPreview);
        previewBtn.setOnClickListener(new PreviewListener(this, dialogBuilder, inputPanel, resultPanel, 
        		dracNoView, businessNameView, businessNoView, amountView, detailTable));        

        
        // Confirm button click event
        Button confirmBtn = (Button) this.findViewById(ViewIds.buttonConfirm);
        // Both listeners receive the same panels and result views, so the preview and confirmation
        // paths act on one set of views.
        confirmBtn.setOnClickListener(new BuyGoodsConfirmListener(this, dialogBuilder, inputPanel, resultPanel, 
        		dracNoView, businessNameView, businessNoView, amountView));        
        
        
        // Cancel button click event
        Button cancelBtn = (Button) this.findViewById(ViewIds.buttonCancel);
        // Cancel returns to the input panel and clears every input and result view. Unlike
        // PreviewListener, it leaves the activity's stored fields such as scrollId and
        // businessCode as they were.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	statusText.setText("");     
            	
        		accountSpinner.setSelection(0);
            	businessNoInput.setText("");
            	amountInput.setText("");
            	dracNoView.setText("");
            	businessNameView.setText("");
            	businessNoView.setText("");
            	amountView.setText("");
            	tpinInput.setText("");
            	emailPinInput.setText("");
            	
            	inputPanel.setVisibility(View.VISIBLE);	
                resultPanel.setVisibility(View.GONE);
        		toggleTableVisibility(statusText, tableLayout);
            }
        });
    }
    

	/**
	 * These lifecycle overrides only defer to BankActivity; nothing is saved, restored or released
	 * here, so the shared fields last only as long as this instance.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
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
