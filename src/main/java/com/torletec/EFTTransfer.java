/*
 * Screen for an outgoing EFT transfer to a saved beneficiary. onCreate builds the form, seeds
 * every list with a placeholder at index 0 and calls loadBeneficiaries, whose handler starts
 * loadExchangeRates once at least one beneficiary arrives; picking a debit account fetches its
 * balance. Each request is built as VSTLREQUEST XML, signed, posted from a new thread and answered
 * through a Handler on the UI thread, all using the shared requestXml, responseXml and
 * errorMessage fields. The two click listeners run the preview and then the final transfer, with
 * scrollId carrying the preview's SCROLLID into the second request.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import resources.Drawables;
import resources.LayoutIds;
import resources.Strings;
import resources.ViewIds;

public class EFTTransfer extends BankActivity {
	
	/**
	 * Parallel beneficiary lists: index n in each holds the n-th beneficiary's data and index 0 a
	 * placeholder, and all are read by bankSpinner position. Being static they outlive the
	 * activity, which is why onCreate clears and reseeds them.
	 */
	public static ArrayList<String> beneficiaryAccountNos = new ArrayList<String>();
	public static ArrayList<String> beneficiaryNames = new ArrayList<String>();
	public static ArrayList<String> beneficiaryBicCodes = new ArrayList<String>();
	public static ArrayList<String> beneficiaryBankAccountNos = new ArrayList<String>();
	public static ArrayList<String> beneficiaryBicNames = new ArrayList<String>();
	public static ArrayList<String> beneficiaryBankCodes = new ArrayList<String>();
	public static ArrayList<String> beneficiaryBranchNames = new ArrayList<String>();
	public static ArrayList<String> beneficiaryBranchCodes = new ArrayList<String>();
	/**
	 * Parallel currency lists filled by loadExchangeRates; only currencyCodes backs a spinner, and
	 * its position selects the CURRENCYCODE sent.
	 */
	public static ArrayList<String> currencyCodes = new ArrayList<String>();
	public static ArrayList<String> currencyNotRates = new ArrayList<String>();
	public static ArrayList<String> currencyKbaCodes = new ArrayList<String>(); 
	public static ArrayList<String> currencyBuyRates = new ArrayList<String>();
	public static ArrayList<String> currencySellRates = new ArrayList<String>();
	/**
	 * Labels feed paymentTypeSpinner, and the code at the same position is sent as
	 * PayePaymentType.
	 */
	public static ArrayList<String> taxTypeLabels = new ArrayList<String>();
	public static ArrayList<String> taxTypeCodes = new ArrayList<String>();
	/**
	 * Labels feed vatTypeSpinner, and the code at the same position is sent as VATTypeReturn.
	 */
	public static ArrayList<String> vatReturnLabels = new ArrayList<String>();
	public static ArrayList<String> vatReturnCodes = new ArrayList<String>();
	
	/**
	 * Shared by every request: it is shown before a thread starts and dismissed by that request's
	 * handler.
	 */
	ProgressDialog progressDialog;
	
	Spinner debitAccountSpinner;
	private ArrayAdapter debitAccountAdapter;
	
	Spinner voucherTypeSpinner;
	private ArrayAdapter voucherTypeAdapter;
	
	Spinner currencySpinner;
	private ArrayAdapter currencyAdapter;
	
	Spinner bankSpinner;
	private ArrayAdapter bankAdapter;
	
	Spinner paymentTypeSpinner;
	private ArrayAdapter paymentTypeAdapter;
	
	Spinner vatTypeSpinner;
	private ArrayAdapter vatTypeAdapter;
	
	private Spinner paymentPeriodMonthSpinner;
	private Spinner paymentPeriodYearSpinner;
	private TextView confirmVatRegName;
	private TextView confirmProcessRef;
	private TextView confirmVatPeriod;
	private TextView confirmPin;
	private TextView confirmPaymentType;
	private TextView confirmDebitAccount;
	private TextView confirmBalance;
	private TextView confirmVoucherType;
	private TextView confirmAmount;
	private TextView confirmBeneficiaryBank;
	private TextView confirmBeneficiaryBranch;
	private TextView confirmBeneficiaryBranchCode;
	private TextView confirmRecipientName;
	private TextView confirmVatRegNameValue;
	private TextView confirmVatNumber;
	
	private TextView confirmVatPaymentPeriod;
	private TextView confirmVatReturnSerial;
	private TextView confirmVatType;
	private TextView confirmVatAmount;
	
	private LinearLayout payeDetailsLayout;
	private LinearLayout vatDetailsLayout;
	private Button confirmButton;
	private Button transferButton;
	private ImageView homeButton;
	private ImageView closeButton;
	private TextView balanceView;
	private TextView accountNameView;
	/**
	 * Package-visible so ConfirmClickListener and TransferClickListener can read the typed values.
	 */
	EditText amountField;
	EditText beneficiaryBankField;
	EditText beneficiaryBranchField;
	EditText recipientAccountField;
	EditText recipientNameField;
	EditText particularsField;
	EditText tPinField;
	EditText emailPinField;
	private EditText vatRegNameField;
	
	private LinearLayout balanceLayout;
	private EditText vatNumberField;
	/**
	 * Its visibility, set by the voucher type listener, tells ConfirmClickListener whether a PAYE
	 * payment type is required; vatLayout plays the same part for VAT.
	 */
	LinearLayout payeLayout;
	private EditText vatReturnSerialField;
	LinearLayout vatLayout;
	private EditText vatAmountField;
	
	private Spinner vatPeriodMonthSpinner;
	
	private Spinner vatPeriodYearSpinner;
	
	private EditText payerVatNameField;
	
	private EditText processRefField;
	
	private EditText payePinField;
	private ScrollView confirmScroll;
	private ScrollView formScroll;
	
	
	/**
	 * SCROLLID from a successful preview, sent as TSCROLLID by buildTransferRequest; empty until a
	 * preview succeeds.
	 */
	String scrollId = "";
	private ArrayList<String> voucherTypeCodes = new ArrayList<String>();
	private ArrayList<String> voucherTypeLabels = new ArrayList<String>();
	/**
	 * These fields pass data from request threads to their handlers: a thread writes them and then
	 * sends a message, and the handler reads them on the UI thread. Each request overwrites them,
	 * so they hold only the latest request's values.
	 */
	String responseXml = "";
	String requestXml = "";
	String errorMessage = "";
	String requestSignature = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.efttransfer);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(Strings.loadingMessage));
		progressDialog.setTitle(Strings.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(Drawables.main);
		// Not cancelable, so the dialog stays up until a handler dismisses it.
		progressDialog.setCancelable(false);
		
		final AlertDialog.Builder errorBuilder = new AlertDialog.Builder( this );
		errorBuilder.setTitle(Strings.dialogTitle);
		errorBuilder.setNeutralButton(Strings.okLabel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		// Given to ConfirmClickListener as its result builder: after a successful preview its OK
		// button hides the form and fills the read-only confirmation view from the current inputs.
		final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder( this );
		confirmBuilder.setTitle(Strings.dialogTitle);
		confirmBuilder.setNeutralButton(Strings.okLabel, new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();
				formScroll.setVisibility(View.GONE);
				confirmScroll.setVisibility(View.VISIBLE);
				// Positions 1 and 2 are "PAYE" and "VAT Payment" in voucherTypeLabels, the same
				// positions that pick the PAYE or VAT details placed in the request.
				if(voucherTypeSpinner.getSelectedItemPosition()==1)
					payeDetailsLayout.setVisibility(View.VISIBLE);
				else if(voucherTypeSpinner.getSelectedItemPosition()==2)
					vatDetailsLayout.setVisibility(View.VISIBLE);
				else
				{
					payeDetailsLayout.setVisibility(View.GONE);
					vatDetailsLayout.setVisibility(View.GONE);
				}
				confirmVatRegName.setText(payerVatNameField.getText().toString());
				confirmProcessRef.setText(processRefField.getText().toString());
				// PAYE and VAT confirmation texts are both filled whatever the voucher type; only
				// the visible layout shows them.
				confirmVatPeriod.setText(getResources().getString(Strings.payePaymentPeriodLabel) + " - " + paymentPeriodMonthSpinner.getSelectedItem().toString() + " / " + paymentPeriodYearSpinner.getSelectedItem().toString());
				confirmPin.setText(payePinField.getText().toString());
				confirmPaymentType.setText(paymentTypeSpinner.getSelectedItem().toString());
				confirmDebitAccount.setText(debitAccountSpinner.getSelectedItem().toString() + " - " + accountNameView.getText().toString());
				confirmBalance.setText(balanceView.getText().toString());
				confirmVoucherType.setText(voucherTypeLabels.get(voucherTypeSpinner.getSelectedItemPosition()));
				
				final double amount = Double.parseDouble(amountField.getText().toString());
		        // For example 1234.5 is shown as "1,234.50" and 0.5 as "0.50".
		        NumberFormat formatter = new DecimalFormat("#,###,##0.00");
		        String amountStr = formatter.format(amount);
		        confirmAmount.setText(amountStr);
				
				// These three lines index the beneficiary lists by the same bankSpinner position,
				// so every list must hold an entry at that position.
				confirmBeneficiaryBank.setText(bankSpinner.getSelectedItem().toString() + " - " + beneficiaryAccountNos.get(bankSpinner.getSelectedItemPosition()));
				confirmBeneficiaryBranch.setText(beneficiaryBankField.getText().toString() + " - " + beneficiaryBicNames.get(bankSpinner.getSelectedItemPosition()));
				confirmBeneficiaryBranchCode.setText(beneficiaryBranchCodes.get(bankSpinner.getSelectedItemPosition()) + " - " + beneficiaryBranchNames.get(bankSpinner.getSelectedItemPosition()));
				confirmRecipientName.setText(recipientNameField.getText().toString());
				
				confirmVatRegNameValue.setText(vatRegNameField.getText().toString());
				confirmVatNumber.setText(vatNumberField.getText().toString());
				confirmVatPaymentPeriod.setText("VAT Payment Period : " + vatPeriodMonthSpinner.getSelectedItem().toString() + " / " + vatPeriodYearSpinner.getSelectedItem().toString());
				confirmVatReturnSerial.setText(vatReturnSerialField.getText().toString());
				confirmVatType.setText(vatTypeSpinner.getSelectedItem().toString());
				confirmVatAmount.setText(vatAmountField.getText().toString());
													
			}
		});
		
		// Given to TransferClickListener; its OK button finishes the activity after a completed
		// transfer.
		final AlertDialog.Builder resultBuilder = new AlertDialog.Builder(this);
		resultBuilder.setTitle(Strings.dialogTitle);
		resultBuilder.setNeutralButton(Strings.okLabel, new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialog, int id){
				dialog.dismiss();
				finish();
	        }
	    });
	      	      
	    // Codes and labels are inserted at matching indexes, so a spinner position picks both the
	    // label shown and the code sent; for example position 1 shows "PAYE" and sends VOUCHERTYPE
	    // 39.
	    voucherTypeLabels.clear();
        voucherTypeCodes.clear();
        
        voucherTypeCodes.add(0, "0");
        voucherTypeLabels.add(0, "--Select--");
        voucherTypeCodes.add(1, "39");
        voucherTypeCodes.add(2, "42");
        voucherTypeCodes.add(3, "55");
        voucherTypeCodes.add(4, "56");
        voucherTypeCodes.add(5, "57");
        voucherTypeCodes.add(6, "58");
        voucherTypeCodes.add(7, "59");
        
        voucherTypeLabels.add(1, "PAYE");
        voucherTypeLabels.add(2, "VAT Payment");
        voucherTypeLabels.add(3, "Non specific Standing Orders");
        voucherTypeLabels.add(4, "Dividend Payment");
        voucherTypeLabels.add(5, "Pensions Payment");
        voucherTypeLabels.add(6, "Salary Payment");
        voucherTypeLabels.add(7, "Direct Credit");
        
        // Example: paymentTypeSpinner position 4 shows "Fringe Benefits Tax" and sends
        // PayePaymentType 4; position 0 is the placeholder that ConfirmClickListener rejects.
        taxTypeCodes.clear();
        taxTypeLabels.clear();
        taxTypeCodes.add(0, "0");
        taxTypeLabels.add(0, "--Select--");
        taxTypeCodes.add(1, "1");
        taxTypeCodes.add(2, "2");
        taxTypeCodes.add(3, "3");
        taxTypeCodes.add(4, "4");
        taxTypeCodes.add(5, "5");
        taxTypeCodes.add(6, "6");
        taxTypeCodes.add(7, "7");
        
        taxTypeLabels.add(1, "Normal Paye");
        taxTypeLabels.add(2, "Paye of Directors Fees");
        taxTypeLabels.add(3, "Lumpsum Payment Tax");
        taxTypeLabels.add(4, "Fringe Benefits Tax");
        taxTypeLabels.add(5, "Paye Children and widow funds");
        taxTypeLabels.add(6, "Penalties");
        taxTypeLabels.add(7, "Audit Tax");
        
        // Two VAT return types follow the placeholder: position 1 sends VATTypeReturn 1 and
        // position 2 sends 2.
        vatReturnCodes.clear();
        vatReturnLabels.clear();
        vatReturnCodes.add(0, "0");
        vatReturnLabels.add(0, "--Select--");
        vatReturnCodes.add(1, "1");
        vatReturnCodes.add(2, "2");
        vatReturnLabels.add(1, "VAT 3");
        vatReturnLabels.add(2, "VAT 28");
        
		// The static lists keep their contents across activity instances, so without clearing, a
		// second visit would append beneficiaries after the old ones. Each list gets index 0 first
		// so later entries line up with bankSpinner positions.
		beneficiaryNames.clear();
		beneficiaryNames.add(0, "--Select--");
		beneficiaryAccountNos.clear();
		beneficiaryAccountNos.add(0, "--Select--");
		beneficiaryBicCodes.clear();
		beneficiaryBicCodes.add(0, "--Select--");
		beneficiaryBankAccountNos.clear();
		beneficiaryBankAccountNos.add(0, "--Select--");
		beneficiaryBicNames.clear();
		beneficiaryBicNames.add(0, "--Select--");
		beneficiaryBranchNames.clear();
		beneficiaryBranchNames.add(0, "--Select--");
		beneficiaryBranchCodes.clear();
		beneficiaryBranchCodes.add(0, "0");
		beneficiaryBankCodes.clear();
		beneficiaryBankCodes.add(0, "0");
		
		// Index 0 of currencyCodes is the "--Select--" text that ConfirmClickListener compares
		// against.
		currencyCodes.clear();
		currencyCodes.add(0, "--Select--");
		
		currencyNotRates.clear();
		currencyNotRates.add(0, "--Select--");
		currencyBuyRates.clear();
		currencyBuyRates.add(0, "--Select--");
		currencyKbaCodes.clear();
		currencyKbaCodes.add(0, "0");
		currencySellRates.clear();
		currencySellRates.add(0, "--Select--");
		
		// All views are looked up here; the dialog callbacks above reach them only when clicked,
		// which is after this point.
		formScroll = (ScrollView) findViewById(ViewIds.formScrollId);
		confirmScroll = (ScrollView) findViewById(ViewIds.confirmScrollId);
		confirmVatRegName = (TextView) findViewById(ViewIds.confirmVatRegNameId);
		confirmProcessRef = (TextView) findViewById(ViewIds.confirmProcessRefId);
		confirmVatPeriod = (TextView) findViewById(ViewIds.confirmVatPeriodId);
		confirmPin = (TextView) findViewById(ViewIds.confirmPinId);
		confirmPaymentType = (TextView) findViewById(ViewIds.confirmPaymentTypeId);
		confirmDebitAccount = (TextView) findViewById(ViewIds.confirmDebitAccountId);
		confirmBalance = (TextView) findViewById(ViewIds.confirmBalanceId);
		confirmVoucherType = (TextView) findViewById(ViewIds.confirmVoucherTypeId);
		confirmAmount = (TextView) findViewById(ViewIds.confirmAmountId);
		confirmBeneficiaryBank = (TextView) findViewById(ViewIds.confirmBeneficiaryBankId);
		confirmBeneficiaryBranch = (TextView) findViewById(ViewIds.confirmBeneficiaryBranchId);
		confirmBeneficiaryBranchCode = (TextView) findViewById(ViewIds.confirmBeneficiaryBranchCodeId);
		confirmRecipientName = (TextView) findViewById(ViewIds.confirmRecipientNameId);
		
		
		confirmVatRegNameValue = (TextView) findViewById(ViewIds.confirmVatRegNameValueId);
		confirmVatNumber = (TextView) findViewById(ViewIds.confirmVatNumberId);
		confirmVatPaymentPeriod = (TextView) findViewById(ViewIds.confirmVatPaymentPeriodId);
		confirmVatReturnSerial = (TextView) findViewById(ViewIds.confirmVatReturnSerialId);
		confirmVatType = (TextView) findViewById(ViewIds.confirmVatTypeId);
		confirmVatAmount = (TextView) findViewById(ViewIds.confirmVatAmountId);
		
		
		debitAccountSpinner = (Spinner) findViewById(ViewIds.debitAccountSpinnerId);
		voucherTypeSpinner = (Spinner) findViewById(ViewIds.voucherTypeSpinnerId);	
		currencySpinner = (Spinner) findViewById(ViewIds.currencySpinnerId);
		bankSpinner = (Spinner) findViewById(ViewIds.bankSpinnerId);
		
		paymentTypeSpinner = (Spinner)findViewById(ViewIds.paymentTypeSpinnerId);
		vatTypeSpinner = (Spinner) findViewById(ViewIds.vatTypeSpinnerId);
		
		balanceView = (TextView) findViewById(ViewIds.balanceViewId);
		accountNameView = (TextView) findViewById(ViewIds.accountNameViewId);
		
		amountField = (EditText) findViewById(ViewIds.amountFieldId);		
		beneficiaryBankField = (EditText) findViewById(ViewIds.beneficiaryBankFieldId);
		beneficiaryBranchField = (EditText) findViewById(ViewIds.beneficiaryBranchFieldId);
		recipientAccountField = (EditText) findViewById(ViewIds.recipientAccountFieldId);		
		recipientNameField = (EditText) findViewById(ViewIds.recipientNameFieldId);
		particularsField = (EditText) findViewById(ViewIds.particularsFieldId);
		tPinField = (EditText) findViewById(ViewIds.tPinFieldId);
		emailPinField = (EditText) findViewById(ViewIds.emailPinFieldId);
		
		vatRegNameField = (EditText) findViewById(ViewIds.vatRegNameFieldId);
		vatNumberField = (EditText) findViewById(ViewIds.vatNumberFieldId);
		vatReturnSerialField = (EditText) findViewById(ViewIds.vatReturnSerialFieldId);
		vatAmountField = (EditText) findViewById(ViewIds.vatAmountFieldId);
		vatPeriodMonthSpinner = (Spinner) findViewById(ViewIds.vatPeriodMonthSpinnerId);
		vatPeriodYearSpinner = (Spinner) findViewById(ViewIds.vatPeriodYearSpinnerId);
		
		payerVatNameField = (EditText) findViewById(ViewIds.payerVatNameFieldId); 
		processRefField = (EditText) findViewById(ViewIds.processRefFieldId);
		payePinField = (EditText) findViewById(ViewIds.payePinFieldId);
		paymentPeriodMonthSpinner = (Spinner) findViewById(ViewIds.paymentPeriodMonthSpinnerId);
		paymentPeriodYearSpinner = (Spinner) findViewById(ViewIds.paymentPeriodYearSpinnerId);
		
		homeButton = (ImageView) findViewById(ViewIds.homeButtonId);
		closeButton = (ImageView) findViewById(ViewIds.closeButtonId);
		balanceLayout = (LinearLayout) findViewById(ViewIds.balanceLayoutId);
		payeLayout = (LinearLayout) findViewById(ViewIds.payeLayoutId);
		vatLayout = (LinearLayout) findViewById(ViewIds.vatLayoutId);
		
		payeDetailsLayout = (LinearLayout) findViewById(ViewIds.payeDetailsLayoutId);
		vatDetailsLayout = (LinearLayout) findViewById(ViewIds.vatDetailsLayoutId);
		
		// The home icon goes through showExitDialog, while the close icon finishes the activity
		// directly.
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExitDialog(EFTTransfer.this);
								
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
								
			}
		});
	     	     
		 confirmButton = (Button) findViewById(ViewIds.confirmButtonId);
		 transferButton = (Button) findViewById(ViewIds.transferButtonId);
		 
		 // operativeAccounts is defined in BankActivity; its position 0 is skipped when a balance is
		 // fetched.
		 debitAccountAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,operativeAccounts);
		 debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     debitAccountSpinner.setAdapter(debitAccountAdapter);
	     
	     // Each adapter wraps the list object itself, so entries inserted later appear once
	     // notifyDataSetChanged is called on that adapter.
	     paymentTypeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,taxTypeLabels);
	     paymentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     paymentTypeSpinner.setAdapter(paymentTypeAdapter);
	     
	     vatTypeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,vatReturnLabels);
	     vatTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     vatTypeSpinner.setAdapter(vatTypeAdapter);
	     
	     voucherTypeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,voucherTypeLabels);
	     voucherTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     voucherTypeSpinner.setAdapter(voucherTypeAdapter);
	     
	     currencyAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,currencyCodes);
	     currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     currencySpinner.setAdapter(currencyAdapter);
	     
	     bankAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,beneficiaryNames);
	     bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     bankSpinner.setAdapter(bankAdapter);
	     
	     // Position 0 is skipped, so selecting the prompt entry sends no balance request; every
	     // other selection starts fetchAccountBalance.
	     debitAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(arg2==0)
						return;
					
					
					fetchAccountBalance();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
	     
	     // Shows the PAYE inputs only for position 1 and the VAT inputs only for position 2;
	     // positions 0 and 3 to 7 hide both.
	     voucherTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
					if(i==0)
					{
						vatLayout.setVisibility(View.GONE);
						payeLayout.setVisibility(View.GONE);
					}
					else if(i==1)
					{
						payeLayout.setVisibility(View.VISIBLE);
						vatLayout.setVisibility(View.GONE);
					}
					else if(i==2)
					{
						payeLayout.setVisibility(View.GONE);
						vatLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						vatLayout.setVisibility(View.GONE);
						payeLayout.setVisibility(View.GONE);
					}
						
											
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
	     
	     // Choosing a beneficiary fills the four editable fields from the lists at the same
	     // position; selecting position 0 leaves the fields as they are.
	     bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(arg2==0)
						return;
					
					// beneficiaryBankCodes is filled from RECBICCODE in loadBeneficiaries, so this
					// shows the BIC code, " - ", then the BIC name.
					beneficiaryBankField.setText(beneficiaryBankCodes.get(bankSpinner.getSelectedItemPosition()) + " - " + beneficiaryBicNames.get(bankSpinner.getSelectedItemPosition()));
					recipientAccountField.setText(beneficiaryBankAccountNos.get(bankSpinner.getSelectedItemPosition()));
					recipientNameField.setText(bankSpinner.getSelectedItem().toString());
					beneficiaryBranchField.setText(beneficiaryBranchCodes.get(bankSpinner.getSelectedItemPosition()) + " - " + beneficiaryBranchNames.get(bankSpinner.getSelectedItemPosition()));
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
	     
	     // Starts the load chain: beneficiaries first, then exchange rates from that request's
	     // handler.
	     loadBeneficiaries();
	     
	     // The confirm listener gets confirmBuilder and the transfer listener gets resultBuilder,
	     // so a preview leads to the confirmation view and a transfer ends the screen.
	     confirmButton.setOnClickListener(new ConfirmClickListener(this, errorBuilder, confirmBuilder));
	     transferButton.setOnClickListener(new TransferClickListener(this, errorBuilder, resultBuilder));

	}
	
	
	/**
	 * Builds the GETBALANCE request for one account; each call gets a fresh random UNIQUEREQNO and
	 * ends with the inherited requestFooter.
	 */
	private String buildBalanceRequest(String accountNo)
	 {
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GETBALANCE</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<ACNO>" + accountNo + "</ACNO><CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>"  + requestFooter + "</VSTLREQUEST>";
		 
		 return request;
	 }
	
	 /**
	  * Fetches the balance of the selected debit account and shows it with the account name, or
	  * hides balanceLayout on any error. Unlike the other loaders it skips the VSTLRESPONSE marker
	  * check and goes straight to RESULTCODE.
	  */
	 private void fetchAccountBalance()
	 {
		 		 
		 // Created on the UI thread, so handleMessage runs there and may change views.
		 final Handler errorHandler = new Handler() {
			    @Override public void handleMessage(android.os.Message msg) {
			    	progressDialog.dismiss();
			    	
			    	if(errorMessage.length()>0)
			    	{
			    		balanceLayout.setVisibility(View.GONE);
			    		return;
			    	}
			    	else
			    	{
			    		balanceLayout.setVisibility(View.VISIBLE);
			    		// CLEARBALANCE is parsed as a double and shown with grouping and two
			    		// decimals, e.g. 1500 becomes "1,500.00".
			    		final double balance = Double.parseDouble(parseTagValueChecked(responseXml,"CLEARBALANCE"));
			            final NumberFormat formatter = new DecimalFormat("#,###,##0.00");
			            balanceView.setText(formatter.format(balance));			    		
			    		accountNameView.setText(parseTagValueChecked(responseXml,"ACCOUNTNAME"));
			    		
			    		return;
			    	}
			    }
			};
		 
		progressDialog.show();
		new Thread() {

			public void run() {
				try {
					// The spinner position indexes operativeAccounts directly because that list is
					// the spinner's adapter data.
					requestXml = buildBalanceRequest(operativeAccounts.get(debitAccountSpinner.getSelectedItemPosition()));
					requestSignature = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestSignature);
					HttpClient httpclient = createHttpClient();
					HttpParams my_httpParams = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(my_httpParams,
							120000);
					HttpConnectionParams.setSoTimeout(my_httpParams, 120000);

					HttpEntityEnclosingRequestBase httppost = new HttpPost(
							"https://apps.bank.example/MWWS/CoreAccounts.asmx/GetBalance");

					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

					nameValuePairs.add(new BasicNameValuePair("strRequest",
							requestXml));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					HttpEntity responseEntity = httpclient.execute(httppost).getEntity();

					if (responseEntity != null) {

						// The body is uppercased, so tags are looked up in uppercase and
						// ACCOUNTNAME is shown in uppercase.
						responseXml = EntityUtils.toString(responseEntity)
								.toUpperCase();

						// A DOCTYPE or an HTML error title marks a web page, not protocol XML; the
						// handler then hides the balance.
						if ( responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
						{
							
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
							{
								errorMessage = getResources().getString(Strings.htmlResponseError);
							}
							else
							{
								errorMessage = getResources().getString(Strings.serverErrorResponse);
							}
							
							errorHandler.sendEmptyMessage(0);
							return;
					         
						}
					}
						
					// errorMessage is cleared on success, so an error left by an earlier request
					// does not hide the balance.
					if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
					{
						errorMessage = "";
						errorHandler.sendEmptyMessage(0);						
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
						errorHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Network errors and parse failures alike end with a generic message so the
					// dialog is dismissed.
					e.printStackTrace();
					errorMessage = getResources().getString(Strings.requestFailedError);
					errorHandler.sendEmptyMessage(0);
					return;
				}
			}
		}
		.start();
		
	 }
	
	
	/**
	 * Builds the GETCURRENCYLIST request, sending the trimmed userAlphaCode as USERIDLOG.
	 */
	private String buildCurrencyListRequest(String userAlphaCode)
	 {
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GETCURRENCYLIST</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + userAlphaCode.trim() + "</USERIDLOG>"  + requestFooter + "</VSTLREQUEST>";
		 
		 return request;
	 }
	
	/**
	 * Fetches the currency list and inserts it after the placeholder in the currency lists.
	 * Without a network it only records errorMessage and returns, showing no dialog.
	 */
	private void loadExchangeRates()
	{
		if (!isNetworkAvailable(this))
		{
			errorMessage = getResources().getString(Strings.noNetworkError);
			return;
		}
		
		
		
		final Handler handler = new Handler()
	    {
	            public void handleMessage(Message msg)
	            {
	            	progressDialog.dismiss();
	            	// A failed load leaves the lists with just their placeholders; this handler
	            	// shows no message.
	            	if(errorMessage.length()>0)
	            	{
	            		return;
	            	}
	            	else
	            	{
	            		int localI;
	            		// COUNT is the number of numbered entries in the reply; tags run from
	            		// CODE1 to CODE followed by COUNT.
	            		int count = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
	            		if(count>0)
	            		{
	            			int i;
	            			
	            			// i picks the tag suffix and localI the list index, both starting at 1
	            			// so the placeholder stays at 0; with COUNT 2, CODE1 goes to index 1
	            			// and CODE2 to index 2 in all five lists.
	            			for(i=1,localI=1;i<=count;i++,localI++)
	            			{
	            				
	            				currencyCodes.add(localI, parseTagValueChecked(responseXml,"CODE" + i));
	            				currencyNotRates.add(localI, parseTagValueChecked(responseXml,"NOTRATE" + i));
	            				currencyKbaCodes.add(localI, parseTagValueChecked(responseXml,"KBACODE" + i));
	            				currencyBuyRates.add(localI, parseTagValueChecked(responseXml,"BUYRATE" + i));
	            				currencySellRates.add(localI, parseTagValueChecked(responseXml,"SELLRATE" + i));
	            			}
	            			// Only the currency adapter is notified, since only currencyCodes
	            			// backs a spinner.
	            			currencyAdapter.notifyDataSetChanged();
	            		}
	            		
	            	}
	            }
	    };
	 
	        // The handler above dismisses this dialog on every outcome of the thread.
	        progressDialog.show();
	     
	      new Thread() {
	            
	            public void run() {

	        try
	    	{
	
	    	    requestXml = buildCurrencyListRequest(userAlphaCode);
	    	    requestSignature = sha512Hash(requestXml);
	    	    requestXml = appendChecksum(requestXml, requestSignature);
	    	    HttpClient httpclient = createHttpClient();
				HttpParams my_httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
				HttpConnectionParams.setSoTimeout(my_httpParams, 120000);
				
	    	    HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetCurrencyList");
	    	    
	    	    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	        	                	    	    
	    	    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
	    	    
	    	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	    	    
	    	    
	    	    HttpEntity responseEntity = httpclient.execute(httppost).getEntity();
	    	    
	    	    if (responseEntity != null) {
	          
	    	    responseXml = EntityUtils.toString(responseEntity).toUpperCase();
	    	    
	    	    
	    	    
	    	    if ( responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
				{
					
					if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
					{
						errorMessage = getResources().getString(Strings.htmlResponseError);
					}
					else
					{
						errorMessage = getResources().getString(Strings.serverErrorResponse);
					}
					
					handler.sendEmptyMessage(0);
					return;
			         
				}
	    	    }
	    	    
	    	    // An index below 1 fails: a missing marker gives -1, and a reply starting
	    	    // "<VSTLRESPONSE>" gives 1 and passes.
	    	    if(responseXml.indexOf("VSTLRESPONSE")<=0)
				{
					errorMessage = getResources().getString(Strings.invalidResponseError);
					handler.sendEmptyMessage(0);
					return;
				}
				else		    	
		    	{
		    		// Only "0" counts as success and clears any earlier errorMessage; any other
		    		// code stores RESULTDESC.
		    		if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
					{
		    			errorMessage = "";
						handler.sendEmptyMessage(0);
						return;
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}
		    		
		    	}

	    	}
	        catch(Exception e)
	    	{
	            e.printStackTrace();
	            errorMessage = getResources().getString(Strings.requestFailedError);
	            handler.sendEmptyMessage(0);
	            return;
	    	} 
	        }
	     
	 	}.start();
       
	}
	
	// Preview request: the server validates the transfer and returns a SCROLLID for the final request.
	final String buildTransferPreviewRequest(String userAlphaCode)
	{
		// PAYE fields are built only when voucher type position 1 is selected; text fields are
		// escaped by xmlText, while spinner texts are joined month then year with no separator.
		String payeDetails = voucherTypeSpinner.getSelectedItemPosition() == 1
				? "<PayePinNumber>" + xmlText(payePinField) + "</PayePinNumber><PayePaymentType>"
				+ taxTypeCodes.get(paymentTypeSpinner.getSelectedItemPosition()) + "</PayePaymentType><RegVatName>"
				+ xmlText(payerVatNameField) + "</RegVatName><ProcessRefNo>" + xmlText(processRefField)
				+ "</ProcessRefNo><VATPaymentPeriod>" + paymentPeriodMonthSpinner.getSelectedItem().toString()
				+ paymentPeriodYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>" : "";
		// VAT fields for position 2 take precedence; for any other position payeDetails is used,
		// which is empty unless position 1 is selected.
		String voucherDetails = voucherTypeSpinner.getSelectedItemPosition() == 2
				? "<RegVatName>" + xmlText(vatRegNameField) + "</RegVatName><VATNumber>" + xmlText(vatNumberField)
				+ "</VATNumber><VATReturnSerialNumber>" + xmlText(vatReturnSerialField)
				+ "</VATReturnSerialNumber><VATTypeReturn>" + vatReturnCodes.get(vatTypeSpinner.getSelectedItemPosition())
				+ "</VATTypeReturn><ProcessRefNo>" + xmlText(processRefField) + "</ProcessRefNo><VATPaymentPeriod>"
				+ vatPeriodMonthSpinner.getSelectedItem().toString() + vatPeriodYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>" : payeDetails;
		
		// PREVIEW 1, GENERATE 0 and GENPIN 1 mark this as the preview step; DRACNO is the spinner
		// text, and the bank and branch codes come from the beneficiary lists at the bankSpinner
		// position.
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>EFTOUTTRANSFER</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode.trim() + "</USERALPHACODE><TRNDATE>" + trnDate
				+ "</TRNDATE><MODULETYPE>22</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId
				+ "</CUSTID><BANKNAME></BANKNAME><DRACNO>" + debitAccountSpinner.getSelectedItem().toString() + "</DRACNO><AMOUNT>"
				+ xmlText(amountField) + "</AMOUNT><VOUCHERTYPE>" + voucherTypeCodes.get(voucherTypeSpinner.getSelectedItemPosition())
				+ "</VOUCHERTYPE><BRANCHCODE>" + branchCode + "</BRANCHCODE><BNKCD>"
				+ beneficiaryBankCodes.get(bankSpinner.getSelectedItemPosition()) + "</BNKCD><BRNCH>"
				+ beneficiaryBranchCodes.get(bankSpinner.getSelectedItemPosition()) + "</BRNCH><RECACNO>" + xmlText(recipientAccountField)
				+ "</RECACNO><RECNAME>" + xmlText(recipientNameField) + "</RECNAME><PARTICULARS>" + xmlText(particularsField)
				+ "</PARTICULARS><BENEFMOBNO></BENEFMOBNO><CURRENCYCODE>"
				+ currencyCodes.get(currencySpinner.getSelectedItemPosition()) + "</CURRENCYCODE><PREVIEW>1</PREVIEW>" + voucherDetails
				+ "<GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN><TPIN>" + userAlphaCode
				+ "</TPIN><EMAILPIN></EMAILPIN>" + requestFooter + "</VSTLREQUEST>";
		
		return request;
	}
	
	/**
	 * Builds the final transfer from the same form data as the preview, differing in PREVIEW 0,
	 * GENERATE 1 and GENPIN 0, the two PIN fields passed through xorEncodeBase64, and TSCROLLID
	 * carrying scrollId. scrollId is empty until ConfirmResultHandler stores a preview's SCROLLID.
	 */
	final String buildTransferRequest(String userAlphaCode)
	{
		String payeDetails = voucherTypeSpinner.getSelectedItemPosition() == 1
				? "<PayePinNumber>" + xmlText(payePinField) + "</PayePinNumber><PayePaymentType>"
				+ taxTypeCodes.get(paymentTypeSpinner.getSelectedItemPosition()) + "</PayePaymentType><RegVatName>"
				+ xmlText(payerVatNameField) + "</RegVatName><ProcessRefNo>" + xmlText(processRefField)
				+ "</ProcessRefNo><VATPaymentPeriod>" + paymentPeriodMonthSpinner.getSelectedItem().toString()
				+ paymentPeriodYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>" : "";
		String voucherDetails = voucherTypeSpinner.getSelectedItemPosition() == 2
				? "<RegVatName>" + xmlText(vatRegNameField) + "</RegVatName><VATNumber>" + xmlText(vatNumberField)
				+ "</VATNumber><VATReturnSerialNumber>" + xmlText(vatReturnSerialField)
				+ "</VATReturnSerialNumber><VATTypeReturn>" + vatReturnCodes.get(vatTypeSpinner.getSelectedItemPosition())
				+ "</VATTypeReturn><ProcessRefNo>" + xmlText(processRefField) + "</ProcessRefNo><VATPaymentPeriod>"
				+ vatPeriodMonthSpinner.getSelectedItem().toString() + vatPeriodYearSpinner.getSelectedItem().toString() + "</VATPaymentPeriod>" : payeDetails;
		
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>EFTOUTTRANSFER</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode.trim() + "</USERALPHACODE><TRNDATE>" + trnDate
				+ "</TRNDATE><MODULETYPE>22</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId
				+ "</CUSTID><BANKNAME></BANKNAME><DRACNO>" + debitAccountSpinner.getSelectedItem().toString() + "</DRACNO><AMOUNT>"
				+ xmlText(amountField) + "</AMOUNT><VOUCHERTYPE>" + voucherTypeCodes.get(voucherTypeSpinner.getSelectedItemPosition())
				+ "</VOUCHERTYPE><BRANCHCODE>" + branchCode + "</BRANCHCODE><BNKCD>"
				+ beneficiaryBankCodes.get(bankSpinner.getSelectedItemPosition()) + "</BNKCD><BRNCH>"
				+ beneficiaryBranchCodes.get(bankSpinner.getSelectedItemPosition()) + "</BRNCH><RECACNO>" + xmlText(recipientAccountField)
				+ "</RECACNO><RECNAME>" + xmlText(recipientNameField) + "</RECNAME><PARTICULARS>" + xmlText(particularsField)
				+ "</PARTICULARS><BENEFMOBNO></BENEFMOBNO><CURRENCYCODE>"
				+ currencyCodes.get(currencySpinner.getSelectedItemPosition()) + "</CURRENCYCODE><PREVIEW>0</PREVIEW>" + voucherDetails
				+ "<GENERATE>1</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN><TPIN>" + xorEncodeBase64(tPinField.getText().toString())
				+ "</TPIN><EMAILPIN>" + xorEncodeBase64(emailPinField.getText().toString()) + "</EMAILPIN><TSCROLLID>" + scrollId + "</TSCROLLID>"
				+ requestFooter + "</VSTLREQUEST>";
		
		return request;
	}
	
	/**
	 * Escapes the field text with TextUtils.htmlEncode so it cannot break the XML structure; for
	 * example "A&B" becomes "A&amp;B" and "<" becomes "&lt;".
	 */
	private static String xmlText(EditText field)
	{
		return TextUtils.htmlEncode(field.getText().toString());
	}
	 
	 /**
	  * Builds the GETBENEFICIARYDETAILS request with REFTYPE 5 and the trimmed userAlphaCode.
	  */
	 private String buildBeneficiaryRequest(String userAlphaCode)
	 {
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GETBENEFICIARYDETAILS</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>77</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode.trim() + "</USERALPHACODE><REFTYPE>5</REFTYPE>"  + requestFooter + "</VSTLREQUEST>";
		 
		 return request;
	 }
	 
	 /**
	  * Loads saved beneficiaries into the beneficiary lists and, when any arrive, starts
	  * loadExchangeRates. Without a network it only records errorMessage and returns.
	  */
	 private void loadBeneficiaries()
	    {
	    		if (!isNetworkAvailable(this))
		    	{
	    			errorMessage = getResources().getString(Strings.noNetworkError);
		    		return;
		    	}
	    		
	    		
	    		
	    		final Handler handler = new Handler() {
	    		    public void handleMessage(android.os.Message msg) {
	    		    	progressDialog.dismiss();
	    		    	// On failure the handler returns at once, so neither the bank list nor the
	    		    	// currency list is filled.
	    		    	if(errorMessage.length()>0)
			    		{
			    			return;
			    		}
	    		    	else
	    		    	{
	    		    		int localI;
	    		    		// COUNT gives the number of beneficiaries; every tag is suffixed from
	    		    		// 1 up to COUNT.
	    		    		int count = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
	    		    		if(count>0)
	    		    		{
	    		    			int i;
	    		    			
	    		    			// Same numbering as in loadExchangeRates: with COUNT 3, NAME1 to
	    		    			// NAME3 land at indexes 1 to 3 after the placeholder, keeping all
	    		    			// eight lists aligned.
	    		    			for(i=1,localI=1;i<=count;i++,localI++)
	    		    			{
	    		    				beneficiaryNames.add(localI, parseTagValueChecked(responseXml,"NAME" + i));
	    		    				beneficiaryAccountNos.add(localI, parseTagValueChecked(responseXml,"ACNO" + i));
	    		    				beneficiaryBicCodes.add(localI, parseTagValueChecked(responseXml,"RECBICCODE" + i));
	    		    				beneficiaryBankAccountNos.add(localI, parseTagValueChecked(responseXml,"RECBANKACNO" + i));
	    		    				beneficiaryBicNames.add(localI, parseTagValueChecked(responseXml,"RECBICNAME" + i));
	    		    				beneficiaryBranchNames.add(localI, parseTagValueChecked(responseXml,"RECBRANCHNAME" + i));
	    		    				beneficiaryBranchCodes.add(localI, parseTagValueChecked(responseXml,"RECBRANCH" + i));
	    		    				// Both beneficiaryBicCodes and beneficiaryBankCodes take
	    		    				// RECBICCODE, so BNKCD in the request carries the
	    		    				// beneficiary's BIC code.
	    		    				beneficiaryBankCodes.add(localI, parseTagValueChecked(responseXml,"RECBICCODE" + i));
	    		    			}
	    		    			
	    		    			bankAdapter.notifyDataSetChanged();
	    		    			
	    		    			// The currency request starts only after the beneficiary reply has
	    		    			// been read, so the two never write requestXml, responseXml and
	    		    			// errorMessage at the same time; with COUNT 0 no currencies are
	    		    			// loaded.
	    		    			loadExchangeRates();
	    		    		}
	    		    		
	    		    	}
	    		    }
	    		};
	    		   		 
	    			progressDialog.show();
	    			new Thread() {
	    				
	    				public void run() {
	    					
	    		try
	    		{
	    			
	    			// Built, signed and checksummed in that order, as for every request here.
	    			requestXml = buildBeneficiaryRequest(userAlphaCode);
    				requestSignature = sha512Hash(requestXml);
    				requestXml = appendChecksum(requestXml, requestSignature);
	    	    	HttpClient httpclient = createHttpClient();
	    			HttpParams my_httpParams = httpclient.getParams();
	    			HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
	    			HttpConnectionParams.setSoTimeout(my_httpParams, 120000);
	    		      
	    	    	
	    	    	HttpEntityEnclosingRequestBase httppost = new HttpPost(
	    	    			"https://apps.bank.example/MWWS/Accounts.asmx/GetOtherBankBeneficiaryDetails");
	    	    	
	    	    	
	    	    	List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
					
	    	    	
	    	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	    			
	    		    	HttpEntity responseEntity = httpclient.execute(httppost).getEntity();
	    		    	
	    				if (responseEntity != null) {
	    		          
	    					// Uppercased like every reply, so the NAME and other values stored in
	    					// the lists are uppercase.
	    					responseXml = EntityUtils.toString(responseEntity).toUpperCase();
	    					
	    					if ( responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
	    					{
	    						
	    						if(responseXml.toUpperCase().startsWith("<!DOCTYPE"))
	    						{
	    							errorMessage = getResources().getString(Strings.htmlResponseError);
	    						}
	    						else
	    						{
	    							errorMessage = getResources().getString(Strings.serverErrorResponse);
	    						}
	    						
	    						handler.sendEmptyMessage(0);
	    						return;
	    				         
	    					}
	    				}
	    					
	    				// Same marker rule as the other loaders: index 0 or -1 means the reply is
	    				// not accepted.
	    				if(responseXml.indexOf("VSTLRESPONSE")<=0)
	    				{
	    					errorMessage = getResources().getString(Strings.invalidResponseError);
	    					handler.sendEmptyMessage(0);
	    					return;
	    				}
	    				else		    	
	    			    {
	    			    	// Only "0" clears errorMessage, which lets the handler fill the lists.
	    			    	if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
	    					{
	    			    		errorMessage = "";
	    						handler.sendEmptyMessage(0);
	    						return;
	    					}
	    					else
	    					{
	    						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
	    						handler.sendEmptyMessage(0);
	    						return;
	    					}
	    			    	
	    			    }

	    		}
	    	    catch(Exception e)
	    		{
	    	        e.printStackTrace();
	    	        // Any exception ends with a generic message so the handler still dismisses the
	    	        // dialog.
	    	        errorMessage = getResources().getString(Strings.requestFailedError);
	    	        handler.sendEmptyMessage(0);
	    	        return;
	    		} 
	    		}
	    	 
	    	}.start();
		
	}
	 

	 
	 
}
