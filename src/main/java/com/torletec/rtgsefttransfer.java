/*
 * Screen for a two-step RTGS/NEFT transfer that runs inside a parent activity. onCreate binds the
 * entry form, the confirmation panel, the dialogs and the buttons. The continue button runs
 * ChargesClickListener to validate the form and fetch charges, and the transfer button hands the
 * PIN field to RtgsEftTransferClickListener. The fields of this class are the state shared by
 * those listeners, their worker threads and their handlers, and the two builders turn that state
 * into VSTLREQUEST XML. Charges must succeed before a transfer, because the transfer request reads
 * totalAmount and chargesAmount from that step.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

public class rtgsefttransfer extends BankActivity {

	/**
	 * Scratch request, checksum and reply text, rewritten on each worker thread run.
	 */
	String requestXml = "";
	String checksum = "";
	String responseXml = null;
	/**
	 * resultMessage and success are written by a worker thread before it messages its handler, and
	 * read by that handler on the UI thread.
	 */
	String resultMessage = null;

	/**
	 * Transfer details filled in by ChargesClickListener and ChargesHandler and read by
	 * buildTransferRequest; onCreate and the cancel button reset them to empty strings.
	 */
	String debitAccount = null;
	String transferType = null;
	String beneficiaryBankCode = null;
	String beneficiaryAccount = null;
	String amount = null;
	String particulars = null;
	String beneficiaryAccountType = null;
	String beneficiaryDetails = null;
	Boolean success = false;
	/**
	 * chargesAmount comes from the charges reply; totalAmount is amount plus charges, computed in
	 * ChargesHandler.
	 */
	String chargesAmount = null;
	String totalAmount = null;
	/**
	 * Taken from operativeCurrencies at the spinner position of the chosen debit account.
	 */
	String currencyCode = null;

	ProgressDialog progressDialog;

	ArrayAdapter spinnerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated through the parent activity's inflater, and the dialogs below are
		// also built on getParent(), so this screen expects a parent activity.
		LayoutInflater inflater = LayoutInflater.from(this.getParent());
		View inj = inflater.inflate(LayoutIds.rtgsefttransfer, null);
		setContentView(inj);

		final FrameLayout formLayout = (FrameLayout) findViewById(ViewIds.form_layout);
		final FrameLayout confirmLayout = (FrameLayout) findViewById(ViewIds.confirm_layout);
		final TextView messageView = (TextView) findViewById(ViewIds.message_text);

		final Spinner accountSpinner = (Spinner) findViewById(ViewIds.account_spinner);

		final RadioGroup transferTypeGroup = (RadioGroup) findViewById(ViewIds.transfer_type_group);

		final RadioButton rtgsButton = (RadioButton) findViewById(ViewIds.rtgs_radio);

		final RadioButton neftButton = (RadioButton) findViewById(ViewIds.neft_radio);

		final EditText amountField = (EditText) findViewById(ViewIds.amount_edit);

		final EditText particularsField = (EditText) findViewById(ViewIds.particulars_edit);

		final EditText bankCodeField = (EditText) findViewById(ViewIds.bank_code_edit);

		final EditText accountField = (EditText) findViewById(ViewIds.account_edit);

		final EditText accountTypeField = (EditText) findViewById(ViewIds.account_type_edit);

		final EditText beneficiaryDetailsField = (EditText) findViewById(ViewIds.beneficiary_details_edit);

		TextView debitAccountView = (TextView) findViewById(ViewIds.debit_account_text);
		TextView transferTypeView = (TextView) findViewById(ViewIds.transfer_type_text);

		TextView amountView = (TextView) findViewById(ViewIds.amount_text);

		TextView particularsView = (TextView) findViewById(ViewIds.particulars_text);

		TextView bankCodeView = (TextView) findViewById(ViewIds.bank_code_text);

		TextView accountView = (TextView) findViewById(ViewIds.account_text);

		TextView accountTypeView = (TextView) findViewById(ViewIds.account_type_text);

		TextView detailsView = (TextView) findViewById(ViewIds.beneficiary_details_text);

		final EditText tpinField = (EditText) findViewById(ViewIds.tpin_edit);

// Create an ArrayAdapter using the string array and a default spinner layout
		spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
// Specify the layout to use when the list of choices appears
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
		accountSpinner.setAdapter(spinnerAdapter);

		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		formLayout.setVisibility(View.VISIBLE);
		confirmLayout.setVisibility(View.GONE);

		// Reset to empty strings so a fresh screen carries nothing over; chargesAmount and
		// totalAmount are left for the charges step to set.
		resultMessage = "";
		debitAccount = "";
		transferType = "";
		beneficiaryBankCode = "";
		beneficiaryAccount = "";
		amount = "";
		particulars = "";
		beneficiaryAccountType = "";
		beneficiaryDetails = "";
		currencyCode = "";

		// The dialog cannot be cancelled, so the user cannot dismiss it while a worker thread
		// runs; the handlers dismiss it instead.
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setMessage(this.getResources().getString(ResourceIds2.please_wait));
		progressDialog.setTitle(ResourceIds2.dialog_title);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.dialog_icon);
		progressDialog.setCancelable(false);

		final ImageView logoutButton = (ImageView) findViewById(ViewIds.logout_image);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(rtgsefttransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT);
				toast.show();
				// Waits through four sleeps of 50 ms, 200 ms in all, so the toast can appear, then
				// kills the whole process in finally, so an interrupt still ends it.
				new Thread() {
					@Override
					public void run() {
						try {
							int time = 0;
							while (time < 200) {
								sleep(50);
								time += 50;
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				}.start();

			}
		});


		final ImageView backButton = (ImageView) findViewById(ViewIds.back_image);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the parent to be a ListViewGroup1, and back navigation is
				// passed on to it.
				ListViewGroup1 parent = (ListViewGroup1) getParent();
				parent.onBackPressed();
			}
		});

		// One builder is shared by every validation and error dialog; each caller sets its message
		// and shows it.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getParent());
		dialogBuilder.setTitle(ResourceIds2.dialog_title);
		dialogBuilder.setNeutralButton(ResourceIds2.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final Button transferButton = (Button) findViewById(ViewIds.transfer_button);
		// Both step listeners get the same dialog builder and the same form and confirmation
		// panels, so the charges and transfer steps switch the same views.
		transferButton.setOnClickListener(new RtgsEftTransferClickListener(this,tpinField,dialogBuilder,formLayout,confirmLayout,messageView));

		final Button continueButton = (Button) findViewById(ViewIds.continue_button);
		continueButton.setOnClickListener(new ChargesClickListener(this,accountSpinner,dialogBuilder,amountField,bankCodeField,accountField,accountTypeField,rtgsButton,neftButton,formLayout,confirmLayout,messageView,particularsField,beneficiaryDetailsField,debitAccountView,transferTypeView,amountView,particularsView,bankCodeView,accountView,accountTypeView,detailsView));

		final Button cancelButton = (Button) findViewById(ViewIds.cancel_button);

		// Clears the entered transfer details and shows the entry form again
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chargesAmount and totalAmount are not reset here; the next successful charges
				// round overwrites them.
				debitAccount = "";
				transferType = "";
				beneficiaryBankCode = "";
				beneficiaryAccount = "";
				amount = "";
				particulars = "";
				beneficiaryAccountType = "";
				beneficiaryDetails = "";
				currencyCode = "";

				formLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);

				accountSpinner.requestFocus(0);
			}
		});

	}

	/**
	 * These lifecycle overrides only call through to BankActivity.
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

	// Transaction Request ...
	final String buildTransferRequest(String tpin) {

		// RTGS selects one MESSAGETYPE pair; any other transferType, whether NEFT or an empty
		// string, gets the other pair.
		String messageType = "";
		if (transferType.equalsIgnoreCase("RTGS"))
		{
			messageType = "<MESSAGETYPE>1</MESSAGETYPE><RTGSMsgType>41</RTGSMsgType>";
		} else{
			messageType = "<MESSAGETYPE>2</MESSAGETYPE><RTGSMsgType></RTGSMsgType>";
		}

		// Each call gets a fresh random UUID as UNIQUEREQNO, so two builds of the same transfer
		// are separate requests. AMOUNT carries the trimmed totalAmount, and CHARGESAMT repeats
		// chargesAmount; totalAmount is null until ChargesHandler has run, so calling this earlier
		// throws. The PIN passes through xorEncodeBase64 before it goes into TPIN, and VALUEDATE
		// is today as two-digit day, two-digit month and four-digit year in the US locale, with no
		// separators.
		String trfrequest = "<VSTLREQUEST>"
				+ "<REQUESTTYPE>RTGSNEFTTRF</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>77</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
				+ "<TPIN>" + xorEncodeBase64(tpin) + "</TPIN>"
				+ "<EMAILPIN></EMAILPIN>"
				+ "<USERTYPE>P</USERTYPE>"
				+ "<PRIMUSER></PRIMUSER>"
				+ "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>"
				+ "<TRNDATE>" + trnDate + "</TRNDATE>"
				+ "<MODULETYPE>96</MODULETYPE>"
				+ "<ATTEMPTNO>0</ATTEMPTNO>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<EMAILID>" + emailId + "</EMAILID>"
				+ "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>"
				+ "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>"
				+ "<CELLNO>" + cellNo + "</CELLNO>"
				+ "<PROVIDER>" + provider + "</PROVIDER>"
				+ "<BANKNAME></BANKNAME>"
				+ "<DRACNO>" + debitAccount.toString() + "</DRACNO>"
				+ "<AMOUNT>" + totalAmount.trim() + "</AMOUNT>"
				+ "<BRANCHCODE>1001</BRANCHCODE>"
				+ "<PARTICULARS1>" + particulars + "</PARTICULARS1>"
				+ "<PARTICULARS2></PARTICULARS2>"
				+ "<PARTICULARS3></PARTICULARS3>"
				+ "<PARTICULARS4></PARTICULARS4>"
				+ "<RECBANKCODE>" + beneficiaryBankCode + "</RECBANKCODE>"
				+ "<RECACNO>" + beneficiaryAccount.toString() + "</RECACNO>"
				+ "<BENFDETAILS1>" + beneficiaryDetails + "</BENFDETAILS1>"
				+ "<BENFDETAILS2></BENFDETAILS2>"
				+ "<BENFDETAILS3></BENFDETAILS3>"
				+ "<BENFDETAILS4></BENFDETAILS4>"
				+ "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>"
				+ "<VALUEDATE>" + new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date()) + "</VALUEDATE>"
				+ "<RELATEDREF></RELATEDREF>"
				+ "<SENDERDETAILS4></SENDERDETAILS4>"
				+ "<SENDERDETAILS3></SENDERDETAILS3>"
				+ "<SENDERDETAILS2></SENDERDETAILS2>"
				+ "<SENDERDETAILS1></SENDERDETAILS1>"
				+ "<ORDACTYPE>10</ORDACTYPE>"
				+ "<BENFACTYPE>" + beneficiaryAccountType + "</BENFACTYPE>"
				+ "<SMSEMAIL>EML</SMSEMAIL>"
				+ "<CHARGESAMT>" + chargesAmount + "</CHARGESAMT>"
				+ "<SENDERTORECINFO1></SENDERTORECINFO1>"
				+ "<SENDERTORECINFO2></SENDERTORECINFO2>"
				+ "<SENDERTORECINFO3></SENDERTORECINFO3>"
				+ "<SENDERTORECINFO4></SENDERTORECINFO4>"
				+ "<SENDERTORECINFO5></SENDERTORECINFO5>"
				+ "<SENDERTORECINFO6></SENDERTORECINFO6>"
 				+ messageType
				+ "<PREVIEW>0</PREVIEW>"
				+ "<GENERATE>1</GENERATE>"
				+ "<GENPIN>0</GENPIN>"
				+ "<GENTRN>1</GENTRN>"
				+ requestFooter
				+ "</VSTLREQUEST>";
		return trfrequest;
	}

	final String buildChargesRequest(String drAcNo, String trAmount) {

		// Called from ChargesThread with the selected debit account and the amount field's raw
		// text. The user code fills both USERIDLOG and USERALPHACODE, and requestFooter goes just
		// before the closing tag, as in the transfer request.
		String chargesrequest = "<VSTLREQUEST>"
				+ "<REQUESTTYPE>RTGSNEFTCHARGES</REQUESTTYPE>"
				+ "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
				+ "<PROGID>77</PROGID>"
				+ "<CHANNEL>MB</CHANNEL>"
				+ "<SUBCHANNEL>MB</SUBCHANNEL>"
				+ "<APPSERVLOG>APP1</APPSERVLOG>"
				+ "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
				+ "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"
				+ "<CUSTID>" + customerId + "</CUSTID>"
				+ "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
				+ "<BRANCHCODE>1001</BRANCHCODE>"
				+ "<DRACNO>" + drAcNo + "</DRACNO>"
				+ "<TRNAMOUNT>" + trAmount + "</TRNAMOUNT>"
				+ requestFooter
				+ "</VSTLREQUEST>";
		return chargesrequest;
	}


}
