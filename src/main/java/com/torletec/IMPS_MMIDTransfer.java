/*
 * Runs an IMPS mobile and MMID fund transfer screen that moves through four panels, with one
 * visible at a time: the entry form, a read-only preview, a success panel and a further form. The
 * Next button validates the entries and fills the preview. The confirm listener posts the request
 * from buildPreviewRequest, and on result code 0 its handler shows the success panel and saves the
 * returned SCROLLID. The PIN listener then posts buildFinalRequest, which carries that scroll id
 * and the encoded PINs, so confirm must succeed before the PIN step has a scroll id to send.
 * Worker threads and handlers pass results through this activity's package-private request and
 * response fields.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class IMPS_MMIDTransfer extends BankActivity {

	//-------------- General Android UI Variables ----------------
	private ImageView logoutImage;
	private ImageView closeImage;
	private ArrayAdapter accountAdapter;
	/**
	 * Non-cancelable spinner. Each click listener shows it before starting its worker thread, and
	 * the matching response handler dismisses it.
	 */
	ProgressDialog progressDialog;
	/**
	 * The four panels switch only by visibility. Each transition sets all four, so exactly one is
	 * VISIBLE.
	 */
	ScrollView  scrollPreview;
	ScrollView  scrollMain;
	ScrollView  scrollForm;
	LinearLayout successLayout;

	//-------------- Page Specific Android Variables --------------
	private Spinner accountSpinner;
	private EditText mobileEdit;
	private EditText mmidEdit;
	EditText amountEdit;
	private EditText particularsEdit;
	CheckBox mobileCheckBox;
	private CheckBox passCheckBox;
	/**
	 * Both PIN fields are checked for emptiness by PinValidationListener and sent by
	 * buildFinalRequest through xorEncodeBase64.
	 */
	EditText emailPinEdit;
	EditText pinEdit;

	private TextView textViewAccount;
	private TextView textViewMobile;
	private TextView textViewMmid;
	private TextView textViewAmount;
	private TextView textViewParticulars;

	private Button nextButton;
	private Button confirmButton;
	private Button pinButton;
	private Button previewButton;

	/**
	 * Shared with the worker threads. A thread writes requestXml, requestChecksum, responseXml and
	 * statusMessage and then sends a message, and the response handler reads responseXml and
	 * statusMessage on the UI thread.
	 */
	String requestXml = "";
	String requestChecksum = "";
	String responseXml = null;
	String statusMessage = null;
	/**
	 * Stays empty until a response with result code 0 arrives. PaymentResponseHandler then stores
	 * its SCROLLID, which buildFinalRequest sends as TSCROLLID.
	 */
	String scrollId = "";

	/**
	 * Build final request string
	 */
	final String buildFinalRequest()
	{
		// Each call draws a fresh UUID, so the thread builds the string once and hashes that same
		// string. The typed amount, mobile, particulars and MMID pass through
		// TextUtils.htmlEncode, so characters like < or & cannot break the XML. Other values go in
		// as they stand. PREVIEW 0 and GENPIN 0 separate this submission from the preview request.
		return "<VSTLREQUEST>"+
				"<REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>108</PROGID>"+
				"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+

				"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
				"<TPIN>"+xorEncodeBase64(pinEdit.getText().toString())+"</TPIN>"+
				"<EMAILPIN>"+xorEncodeBase64(emailPinEdit.getText().toString())+"</EMAILPIN>"+
				"<TSCROLLID>"+scrollId+"</TSCROLLID>"+
				"<USERTYPE>P</USERTYPE>"+
				"<PRIMUSER></PRIMUSER>"+
				"<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>"+
				"<PREVIEW>0</PREVIEW>"+
				"<IMPSTRNTYPE>1</IMPSTRNTYPE>" +
				"<TRNDATE>"+trnDate+"</TRNDATE>"+
				"<MODULETYPE>2</MODULETYPE>"+
				"<ATTEMPTNO>0</ATTEMPTNO>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<EMAILID>"+emailId+"</EMAILID>"+
				"<EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>"+
				"<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ>"+
				"<CELLNO>"+cellNo+"</CELLNO>"+
				"<PROVIDER>"+provider+"</PROVIDER>"+

				"<BANKNAME></BANKNAME>"+
				"<AMOUNT>"+TextUtils.htmlEncode(amountEdit.getText().toString())+"</AMOUNT>"+
				"<CURRENCYCODE></CURRENCYCODE>" +
				"<DRACNO>"+operativeAccounts.get(accountSpinner.getSelectedItemPosition())+"</DRACNO>"+
				"<MOBNO>"+TextUtils.htmlEncode(mobileEdit.getText().toString())+"</MOBNO>"+
				"<PARTICULARS>"+TextUtils.htmlEncode(particularsEdit.getText().toString())+"</PARTICULARS>"+
				"<CREDITREMARKS></CREDITREMARKS>"+
				"<MMID>"+TextUtils.htmlEncode(mmidEdit.getText().toString())+"</MMID>"+
				"<GENPIN>0</GENPIN>"+
				"<GENTRN>0</GENTRN>"+

				requestFooter+

				"</VSTLREQUEST>";
	}

	/**
	 * Build preview request string
	 */
	final String buildPreviewRequest()
	{
		// Uses the same envelope as buildFinalRequest, but with PREVIEW 1 and GENPIN 1, empty
		// EMAILPIN and TSCROLLID, and userAlphaCode in TPIN. DRACNO indexes operativeAccounts by
		// the spinner position, which lines up because the spinner's adapter is built over the
		// same list.
		return "<VSTLREQUEST>"+
				"<REQUESTTYPE>IMPSPAYMENT</REQUESTTYPE>"+
				"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"+
				"<PROGID>108</PROGID>"+
    			"<CHANNEL>MB</CHANNEL>"+
				"<SUBCHANNEL>MB</SUBCHANNEL>"+
				"<APPSERVLOG>APP1</APPSERVLOG>"+
				"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"+

				"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"+
				"<TPIN>"+userAlphaCode+"</TPIN>"+
				"<EMAILPIN></EMAILPIN>"+
				"<TSCROLLID></TSCROLLID>"+
				"<USERTYPE>P</USERTYPE>"+
				"<PRIMUSER></PRIMUSER>"+
				"<CUSTBASETYPE>"+custBaseType+"</CUSTBASETYPE>"+
				"<TRNDATE>"+trnDate+"</TRNDATE>"+
				"<MODULETYPE>2</MODULETYPE>"+
				"<ATTEMPTNO>0</ATTEMPTNO>"+
				"<CUSTID>"+customerId+"</CUSTID>"+
				"<EMAILID>"+emailId+"</EMAILID>"+
				"<PREVIEW>1</PREVIEW>"+
				"<IMPSTRNTYPE>1</IMPSTRNTYPE>" +
				"<EMAILPWDREQUIRED>"+emailPwdRequired+"</EMAILPWDREQUIRED>"+
				"<SMSPWDREQ>"+smsPwdRequired+"</SMSPWDREQ>"+
				"<CELLNO>"+cellNo+"</CELLNO>"+
				"<PROVIDER>"+provider+"</PROVIDER>"+

				"<BANKNAME></BANKNAME>"+
				"<AMOUNT>"+TextUtils.htmlEncode(amountEdit.getText().toString())+"</AMOUNT>"+
				"<CURRENCYCODE></CURRENCYCODE>" +
				"<DRACNO>"+operativeAccounts.get(accountSpinner.getSelectedItemPosition())+"</DRACNO>"+
				"<MOBNO>"+TextUtils.htmlEncode(mobileEdit.getText().toString())+"</MOBNO>"+
				"<PARTICULARS>"+TextUtils.htmlEncode(particularsEdit.getText().toString())+"</PARTICULARS>"+
				"<CREDITREMARKS></CREDITREMARKS>"+
				"<MMID>"+TextUtils.htmlEncode(mmidEdit.getText().toString())+"</MMID>"+
				"<GENPIN>1</GENPIN>"+
				"<GENTRN>0</GENTRN>"+

				requestFooter +

				"</VSTLREQUEST>";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(IMPS_MMIDTransfer.this);
		View myView = inflater.inflate(LayoutIds.impsMmidTransfer, null);
		// The view must be the content view before any findViewById call below, since lookups go
		// through it.
		setContentView(myView);

		//----------- General UI Components ----------------
		logoutImage = (ImageView)findViewById(ResourceIds.logoutImageId);
		closeImage = (ImageView)findViewById(ResourceIds.closeImageId);

		//----------- Page Specific Components -------------
		accountSpinner = (Spinner)findViewById(ResourceIds.accountSpinnerId);
		mobileEdit = (EditText)findViewById(ResourceIds.mobileEditId);
		mmidEdit = (EditText)findViewById(ResourceIds.mmidEditId);
		amountEdit = (EditText)findViewById(ResourceIds.amountEditId);
		particularsEdit = (EditText)findViewById(ResourceIds.particularsEditId);
		emailPinEdit = (EditText)findViewById(ResourceIds.emailPinEditId);
		pinEdit = (EditText)findViewById(ResourceIds.pinEditId);

		textViewAccount = (TextView)findViewById(ResourceIds.accountTextId);
		textViewAmount = (TextView)findViewById(ResourceIds.amountTextId);
		textViewMobile = (TextView)findViewById(ResourceIds.mobileTextId);
		textViewMmid = (TextView)findViewById(ResourceIds.mmidTextId);
		textViewParticulars = (TextView)findViewById(ResourceIds.particularsTextId);

		passCheckBox = (CheckBox)findViewById(ResourceIds.passCheckBoxId);
		mobileCheckBox = (CheckBox)findViewById(ResourceIds.mobileCheckBoxId);

		nextButton = (Button)findViewById(ResourceIds.nextButtonId);
		confirmButton = (Button)findViewById(ResourceIds.confirmButtonId);
		pinButton = (Button)findViewById(ResourceIds.pinButtonId);
		previewButton = (Button)findViewById(ResourceIds.previewButtonId);

		scrollMain = (ScrollView)findViewById(ResourceIds.scrollMainId);
		scrollPreview = (ScrollView)findViewById(ResourceIds.scrollPreviewId);
		successLayout = (LinearLayout)findViewById(ResourceIds.successLayoutId);
		scrollForm = (ScrollView)findViewById(ResourceIds.scrollFormId);

		// Start on the entry form with the other three panels hidden.
		scrollMain.setVisibility(View.VISIBLE);
		scrollPreview.setVisibility(View.GONE);
		successLayout.setVisibility(View.GONE);
		scrollForm.setVisibility(View.GONE);

		String maskedFirstDigits = "XXXXX";
		// Keeps all but the first five characters, so a ten-digit 9876543210 shows as XXXXX43210.
		// mobileNumber needs at least five characters or substring throws.
		String maskedNumber = maskedFirstDigits+mobileNumber.substring(5);
		mobileCheckBox.setText("Mobile Number "+maskedNumber);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// With cancel turned off, the user cannot dismiss it while a request runs; the response
		// handlers close it.
		progressDialog.setCancelable(false);

		// Reused for every validation and error message. Each setMessage and show pair shows a new
		// dialog from the builder, and the neutral button only dismisses that dialog.
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(ResourceIds2.dialogTitle);
		alertbox.setNeutralButton(ResourceIds2.neutralButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});

		// Used by PinResponseHandler on a successful final payment. Its button closes the activity
		// rather than just the dialog.
		final AlertDialog.Builder finishDialog = new AlertDialog.Builder(this);
		finishDialog.setTitle(ResourceIds2.dialogTitle);
		finishDialog.setNeutralButton(ResourceIds2.neutralButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});

		accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,operativeAccounts);
		accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountAdapter);
		accountSpinner.setClickable(true);
		accountSpinner.requestFocus(0);

		//------------------- Listeners Begin--------------
		logoutImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Toast.makeText(IMPS_MMIDTransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
				// Waits four 50 ms steps (200 ms) before killing the process. Because the kill
				// sits in finally, it happens even if the sleep is interrupted.
				Thread timer = new Thread(){
					public void run(){
						int logoutTimer = 0;
						try{
							while(logoutTimer < 200){
								sleep(50);
								logoutTimer += 50;
							}
						}catch(InterruptedException e){

						}finally{
							Process.killProcess(Process.myPid());
						}
					}
				};
				timer.start();
			}
		});

		closeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Closes only this screen, unlike the logout image, which ends the whole process.
				finish();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Checks run in order and stop at the first failure, which gets an alert and
				// focus. The account must differ from the prompt entry, compared
				// case-insensitively. Mobile, MMID and amount must be non-empty, and the pass
				// checkbox must be ticked. Only emptiness is checked, and particulars may be
				// blank.
				if(accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectAccountPrompt)))
				{
					alertbox.setMessage(ResourceIds2.accountNotSelected);
					alertbox.show();
					accountSpinner.requestFocus(0);
				}else if(mobileEdit.getText().toString().equals(""))
				{
					alertbox.setMessage(ResourceIds2.mobileNumberRequired);
					alertbox.show();
					mobileEdit.requestFocus(0);
				}else if(mmidEdit.getText().toString().equals(""))
				{
					alertbox.setMessage(ResourceIds2.mmidRequired);
					alertbox.show();
					mmidEdit.requestFocus(0);

				}else if(amountEdit.getText().toString().equals(""))
				{
					alertbox.setMessage(ResourceIds2.amountRequired);
					alertbox.show();
					amountEdit.requestFocus(0);

				 } else if(!passCheckBox.isChecked()) {
					 alertbox.setMessage(ResourceIds2.passConfirmationRequired);
					 alertbox.show();
					 passCheckBox.requestFocus(0);
				 }else{
					// All checks passed: copy the entries into the preview labels and switch to
					// the preview panel. The account label is the list entry at the spinner
					// position, the same value later sent as DRACNO.
					textViewAccount.setText((CharSequence) operativeAccounts.get(accountSpinner.getSelectedItemPosition()));
					textViewAmount.setText(amountEdit.getText().toString());
					textViewMmid.setText(mmidEdit.getText().toString());
					textViewMobile.setText(mobileEdit.getText().toString());
					textViewParticulars.setText(particularsEdit.getText().toString());

					scrollMain.setVisibility(View.GONE);
					scrollPreview.setVisibility(View.VISIBLE);
					successLayout.setVisibility(View.GONE);
					scrollForm.setVisibility(View.GONE);
				}
			}
		});
		previewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Moves from the preview to the further form. The entry fields are left as they
				// are, so the later requests read the same values.
				scrollMain.setVisibility(View.GONE);
				scrollPreview.setVisibility(View.GONE);
				successLayout.setVisibility(View.GONE);
				scrollForm.setVisibility(View.VISIBLE);
			}
		});
		// Both listeners share the alert builder. The PIN listener also gets finishDialog for its
		// success path.
		confirmButton.setOnClickListener(new ConfirmPaymentListener(this, alertbox));
		pinButton.setOnClickListener(new PinValidationListener(this, alertbox, finishDialog));
	}
}
