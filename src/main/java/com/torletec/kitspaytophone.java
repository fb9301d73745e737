/*
 * An activity for sending a payment from one of the customer's accounts to a mobile number, done
 * in two steps: a preview request and then a confirmed payment request. onCreate binds the input
 * views, seeds the account and bank spinners from lists held statically in BankActivity, and shows
 * the preview frame with the confirm frame hidden. The preview and confirm click listeners receive
 * this activity, the shared alert builder, both frames and the confirmation text views. The two
 * builder methods read the activity's string fields, so those fields must be set before a request
 * is built.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class kitspaytophone extends BankActivity {

	ArrayAdapter accountAdapter;
	Spinner accountSpinner;

	EditText mobileField;
	EditText amountField;
	EditText tpinField;
	EditText emailPinField;
	Spinner bankSpinner;
	ArrayAdapter bankAdapter;

	TableLayout detailsTable;

	TextView resultText;

	String requestXml = "";
	String requestSignature = "";
	String responseXml = null;
	String errorMessage = null;

	String debitAccount = null;
	String mobileNumber = null;
	String recipientName = null;
	String amount = null;
	String tpin = null;
	String emailPin = null;
	String emailSent = null;
	String smsSent = null;

	String scrollId = null;
	String bankCode = null;

	Boolean otpRequired=false;

	ProgressDialog progressDialog;

	/**
	 * Fills the mobile field from a "PhoneNo" extra, keeping only what survives the strip below;
	 * for example "+91 (98) 765-43210" becomes "919876543210".
	 */
	private final BroadcastReceiver phoneNumberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent){
        	String phoneNo=intent.getStringExtra("PhoneNo");
        	phoneNo=phoneNo.replaceAll("[-+.^:,() ]", "");
        	mobileField.setText(phoneNo);
        }
    };

	// Escapes user-entered text before it is placed inside the request XML
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the "&" inside the "&lt;" and "&gt;" written
		// afterwards is not escaped again; for example "a<b&c" becomes "a&lt;b&amp;c". Null comes
		// back as null, which string concatenation then writes as the text "null".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Builds the preview request (PREVIEW 1), which carries the account, amount and mobile number
	 * but no TPIN, email PIN, scroll id or bank code. Each call puts a fresh random UUID in
	 * UNIQUEREQNO, so two calls never share a request number. The local variable hides the
	 * requestXml field, which this method leaves unchanged.
	 */
	final String buildPreviewRequest(){
		String requestXml =
				"<VSTLREQUEST>" +
				"<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
				"<PROGID>162</PROGID>"+
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
				"<CUSTID>" + customerId + "</CUSTID>"+
				"<DRACNO>"+debitAccount+"</DRACNO>"+
				"<AMOUNT>"+escapeXml(amount)+"</AMOUNT>"+
				"<REFTYPE>1</REFTYPE>"+
				"<MOBNO>" + escapeXml(mobileNumber) + "</MOBNO>" +
				"<PREVIEW>1</PREVIEW>"+requestFooter+
				"</VSTLREQUEST>";
		return requestXml;
	}

	/**
	 * Builds the final request (PREVIEW 0), which adds the encoded TPIN and email PIN, the scroll
	 * id and the bank code to the preview fields. It generates its own new UUID rather than
	 * reusing the preview's, and it also leaves the requestXml field unchanged.
	 */
	final String buildPaymentRequest(){
		String requestXml =
				"<VSTLREQUEST>" +
				"<REQUESTTYPE>KITSPAYMENT</REQUESTTYPE>" +
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>" +
				"<PROGID>162</PROGID>"+
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
				"<CUSTID>" + customerId + "</CUSTID>"+
				"<DRACNO>"+debitAccount+"</DRACNO>"+
				"<AMOUNT>"+escapeXml(amount)+"</AMOUNT>"+
				"<REFTYPE>1</REFTYPE>"+
				"<MOBNO>" + escapeXml(mobileNumber) + "</MOBNO>" +
				"<TPIN>" + xorEncodeBase64(tpin).trim() + "</TPIN>" +
				"<EMAILPIN>" + xorEncodeBase64(emailPin).trim() + "</EMAILPIN>" +
				"<TSCROLLID>" + scrollId + "</TSCROLLID>" +
				"<BNKCD>" + bankCode + "</BNKCD>" +
				"<PREVIEW>0</PREVIEW>"+requestFooter+
				"</VSTLREQUEST>";
		return requestXml;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call and the fullscreen
		// flag come before the layout is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

		final LayoutInflater inflater = LayoutInflater.from(this);
		final View contentView = inflater.inflate(LayoutIds.kitsPayToPhone, null);

		setContentView(contentView);

		IntentFilter phoneNumberFilter = new IntentFilter("999");
        // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists only from API 33.
        // With that flag, broadcasts from other apps do not reach the receiver, and older versions
        // fall back to the two-argument form. The registration is paired with unregisterReceiver
        // in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	this.registerReceiver(phoneNumberReceiver, phoneNumberFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	this.registerReceiver(phoneNumberReceiver, phoneNumberFilter);
        }

		final Button submitButton=(Button) findViewById(ViewIds.previewButton);
		final Button confirmButton=(Button) findViewById(ViewIds.confirmButton);
		final Button cancelButton=(Button) findViewById(ViewIds.cancelButton);
		final ImageButton contactButton = (ImageButton) findViewById(ViewIds.contactButton);

		final ImageView exitButton=(ImageView) findViewById(ViewIds.exitButton);
		final ImageView backButton=(ImageView) findViewById(ViewIds.backButton);

		final FrameLayout buttonLayout = (FrameLayout) findViewById(ViewIds.previewFrame);
		final FrameLayout buttonLayout2 = (FrameLayout) findViewById(ViewIds.confirmFrame);

		detailsTable=(TableLayout) findViewById(ViewIds.detailsTable);

		resultText=(TextView) findViewById(ViewIds.resultText);
		toggleTableVisibility(resultText, detailsTable);

		accountSpinner=(Spinner) findViewById(ViewIds.accountSpinner);
		bankSpinner=(Spinner) findViewById(ViewIds.bankSpinner);



		mobileField=(EditText) findViewById(ViewIds.mobileField);
		amountField=(EditText) findViewById(ViewIds.amountField);

		tpinField= (EditText) findViewById(ViewIds.tpinField);
		emailPinField=(EditText) findViewById(ViewIds.emailPinField);

		final TextView mobileConfirm=(TextView) findViewById(ViewIds.mobileConfirmText);
		final TextView accountConfirm=(TextView) findViewById(ViewIds.accountConfirmText);
		final TextView amountConfirm=(TextView) findViewById(ViewIds.amountConfirmText);

		TableLayout emailPinTable = (TableLayout) findViewById(ViewIds.emailPinTable);

		// The adapter wraps the static operativeAccounts list, so the spinner shows whatever
		// BankActivity holds at this point.
		accountAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item, BankActivity.operativeAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		// bankCodes and bankNames are cleared and seeded together, so index 0 of each stays
		// aligned: code "0" with the "select bank" label. The cancel button's setSelection(0)
		// returns to this placeholder.
		BankActivity.bankCodes.clear();
		BankActivity.bankCodes.add(0, "0");

		BankActivity.bankNames.clear();
		BankActivity.bankNames.add(0, getResources().getString(ResourceIds2.selectBank));

		bankAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item, BankActivity.bankNames);
		bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(bankAdapter);
		bankSpinner.setClickable(true);

		// The flow starts at the preview stage, with the confirm frame hidden until that stage is
		// reached.
		buttonLayout.setVisibility(View.VISIBLE);
		buttonLayout2.setVisibility(View.GONE);

		errorMessage = "";

		// The request fields are reset to empty strings so that building a request before any
		// input writes empty elements, not the text "null".
		debitAccount="";
		mobileNumber="";
		recipientName="";
		amount="";
		tpin="";
		emailPin="";
		emailSent="";
		smsSent="";

		scrollId="";
		bankCode="";

		otpRequired=false;

		// The progress dialog is built once here and cannot be dismissed by the user
		// (setCancelable(false)), so whoever shows it must also dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.appIcon);
		progressDialog.setCancelable(false);

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog(kitspaytophone.this);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This single builder is shared by both listeners; its neutral OK button only dismisses
		// the dialog.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(ResourceIds2.dialogTitle);
		alertBuilder.setNeutralButton(
				ResourceIds2.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
					}});

		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system picker over phone-number contacts with request code 0.
				Intent contactIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(contactIntent, 0);
			}
		});

		// Listener for PREVIEW button onClick
		submitButton.setOnClickListener(new PayToPhonePreviewClickListener(
				this,
				alertBuilder,
				buttonLayout,
				buttonLayout2,
				accountConfirm,
				mobileConfirm,
				amountConfirm,
				emailPinTable));

		// Listener for CONFIRM button onClick
		confirmButton.setOnClickListener(new PayToPhoneConfirmClickListener(
				this,
				alertBuilder,
				buttonLayout,
				buttonLayout2,
				accountConfirm,
				mobileConfirm,
				amountConfirm));

		// Listener for CANCEL button onClick
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cancel clears every input, confirmation text and PIN field and returns both
				// frames to the preview stage, matching the state at startup. The activity's
				// string fields, however, keep their last values.
				resultText.setText("");
				accountSpinner.setSelection(0);
				mobileField.setText("");
				amountField.setText("");
				bankSpinner.setSelection(0);

				accountConfirm.setText("");
				mobileConfirm.setText("");
				amountConfirm.setText("");

				tpinField.setText("");
				emailPinField.setText("");

				buttonLayout.setVisibility(View.VISIBLE);
				buttonLayout2.setVisibility(View.GONE);

				// The same visibility toggle as at startup, run after resultText has been emptied.
				toggleTableVisibility(resultText, detailsTable);

			}});

	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy releases the receiver registered in onCreate; each
		// creation registers it once and each destruction removes it once.
		unregisterReceiver(phoneNumberReceiver);
		super.onDestroy();
	}

	/**
	 * onRestart, onStop and onResume only delegate to the superclass.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
