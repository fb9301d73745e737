/*
 * Hosts a two-step pay-to-card screen: a preview panel collects account, card number and amount,
 * and a confirm panel shows them back with TPIN and email PIN fields. The activity holds the
 * shared state (request and response XML, error message, scroll id and parsed result flags) in
 * package-visible fields that the preview and confirm listeners and their threads read and write.
 * buildPreviewRequest and buildConfirmRequest produce the XML for each step. onCreate wires the
 * views, resets that state and attaches the listeners.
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

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

public class kitspaytocard extends BankActivity {

	ProgressDialog progressDialog;

	TextView cardView;
	TableLayout table;
	Spinner accountSpinner;
	EditText cardNumberField;
	EditText amountField;
	EditText tpinField;
	EditText emailPinField;	
	ArrayAdapter adapter;
	/**
	 * requestXml and requestSignature start empty and are overwritten by each request thread
	 * before it sends.
	 */
	String requestXml = "";
	String requestSignature = "";
	/**
	 * Stays null until a response arrives; the request thread stores it upper-cased, and it is
	 * then parsed by tag name.
	 */
	String responseXml = null;
	String errorMessage = null;
	String dracNo = null;
	String cardNumber = null;
	String amount = null;
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;
	/**
	 * Filled from SCROLLID in the preview reply and echoed as TSCROLLID in the confirm request, so
	 * the confirm step relies on a preview having set it.
	 */
	String scrollId = null;
	Boolean otpRequired = false;
	
	/**
	 * Builds the preview XML with PREVIEW set to 1. A fresh random UUID in UNIQUEREQNO makes every
	 * call produce a different request, even for the same inputs. Amount and card number pass
	 * through escapeXml; userAlphaCode, customerId and requestFooter come from BankActivity.
	 */
	final String buildPreviewRequest() {
		return "<VSTLREQUEST><REQUESTTYPE>KITSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>164</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID>"
				+ "<DRACNO>" + dracNo + "</DRACNO>"
				+ "<AMOUNT>" + escapeXml(amount) + "</AMOUNT>"
				+ "<REFTYPE>3</REFTYPE><CARDNO>" + escapeXml(cardNumber) + "</CARDNO><REFERANCE></REFERANCE>"
				+ "<PREVIEW>1</PREVIEW>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}
	
	/**
	 * Same layout as the preview request, plus TPIN, EMAILPIN and TSCROLLID, with PREVIEW set to
	 * 0; both PINs go through xorEncodeBase64 and are trimmed before insertion.
	 */
	final String buildConfirmRequest() {
		return "<VSTLREQUEST><REQUESTTYPE>KITSPAYMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>164</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><CUSTID>" + customerId + "</CUSTID>"
				+ "<DRACNO>" + dracNo + "</DRACNO>"
				+ "<AMOUNT>" + escapeXml(amount) + "</AMOUNT>"
				+ "<REFTYPE>3</REFTYPE><CARDNO>" + escapeXml(cardNumber) + "</CARDNO><REFERANCE></REFERANCE><TPIN>" + xorEncodeBase64(tpin).trim() + "</TPIN><EMAILPIN>" + xorEncodeBase64(emailPin).trim() + "</EMAILPIN>"
				+ "<TSCROLLID>" + scrollId + "</TSCROLLID>"
				+ "<PREVIEW>0</PREVIEW>"
				+ requestFooter
				+ "</VSTLREQUEST>";
	}

	// Escapes user input placed inside the request XML
	private static String escapeXml(String value) {
		// Null input returns null, which string concatenation in the builders then writes as the
		// text null.
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the & inside the &lt; and &gt; produced afterwards is
		// not escaped again; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutInflater.from(this).inflate(LayoutIds.kitsPayToCard, null));
    
        final FrameLayout previewPanel = (FrameLayout) findViewById(ResourceIds.previewPanel);
    	final FrameLayout confirmPanel = (FrameLayout) findViewById(ResourceIds.confirmPanel);
    	
    	table = (TableLayout) findViewById(ResourceIds.cardTable);
    	cardView = (TextView) findViewById(ResourceIds.cardView);
    	toggleTableVisibility(cardView, table);
    	
    	accountSpinner = (Spinner) findViewById(ResourceIds.accountSpinner);		
    	cardNumberField = (EditText) findViewById(ResourceIds.cardNumberField);		
    	amountField = (EditText) findViewById(ResourceIds.amountField);
    	
    	final TextView dracNoView = (TextView) findViewById(ResourceIds.dracNoView);
    	final TextView cardNumberView = (TextView) findViewById(ResourceIds.cardNumberView);
    	final TextView amountView = (TextView) findViewById(ResourceIds.amountView);    	
    	tpinField = (EditText) findViewById(ResourceIds.tpinField);
    	emailPinField = (EditText) findViewById(ResourceIds.emailPinField);
    	final TableLayout previewTable=(TableLayout)findViewById(ResourceIds.previewTable);
    	
		// The spinner is backed by operativeAccounts inherited from BankActivity.
		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);
		
	    accountSpinner.setClickable(true);
	    accountSpinner.requestFocus(0);
	    
    	// Each creation of the screen opens on the preview step with the confirm panel hidden.
    	previewPanel.setVisibility(View.VISIBLE);
    	confirmPanel.setVisibility(View.GONE);
    	
    	// Resetting to empty strings instead of leaving nulls makes the request builders write
    	// empty elements for values not yet filled.
    	errorMessage = "";
    	dracNo = "";
    	cardNumber = "";
    	amount = "";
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
        progressDialog.setIcon(DrawableIds.dialogIcon);
		// Not cancelable, so the Back key cannot dismiss it while a request thread is running.
		progressDialog.setCancelable(false);	    
    	
		final ImageView closeButton = (ImageView) findViewById(ResourceIds.closeButton);		
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(kitspaytocard.this);
			}
		});
		
		final ImageView backButton = (ImageView) findViewById(ResourceIds.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// One builder is shared by both listeners for their message dialogs; its neutral OK button
		// only dismisses the dialog.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(StringIds.dialogTitle);
		dialogBuilder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				return;
			}
		});
    	
		final Button previewButton = (Button) findViewById(ResourceIds.previewButton);
		// The listener gets both panels, the summary views and the preview table so it can fill
		// them and switch from the preview step to the confirm step.
		previewButton.setOnClickListener(
			// Listener for Preview button
			new PayToCardPreviewClickListener(this, dialogBuilder, previewPanel, confirmPanel, dracNoView, cardNumberView, amountView, previewTable)
		);			
		
		final Button confirmButton = (Button) findViewById(ResourceIds.confirmButton);
		confirmButton.setOnClickListener(
			// Listener for Confirm button
			new PayToCardConfirmClickListener(this, dialogBuilder, previewPanel, confirmPanel, dracNoView, cardNumberView, amountView)
		);
		
		final Button clearButton = (Button) findViewById(ResourceIds.clearButton);
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only views are reset here; activity fields such as scrollId and errorMessage
				// keep their values until the next request overwrites them.
				cardView.setText("");
				accountSpinner.setSelection(0);
				cardNumberField.setText("");
				amountField.setText("");
				dracNoView.setText("");					    	
		    	cardNumberView.setText("");
		    	amountView.setText("");
		    	tpinField.setText("");
		    	emailPinField.setText("");				    	
		    	previewPanel.setVisibility(View.VISIBLE);
		    	confirmPanel.setVisibility(View.GONE);
		    	toggleTableVisibility(cardView, table);
			}
		});    	
    }

    /**
     * These lifecycle overrides only call through to the superclass.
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
