/*
 * Drives a tax payment screen through four server calls, each built as an XML request, signed,
 * posted as the form field strRequest and answered on the UI thread. On start, fetchRraDetails
 * loads the customer's TIN and account number. The search button then loads a document's details
 * and amount, and the submit button sends a preview request that returns a scroll id and whether
 * an OTP and a transaction PIN are needed. The confirm button sends the final payment carrying
 * that scroll id. Each call runs on a new Thread that stores the uppercased reply in the shared
 * fields responseXml and resultDescription, then signals a Handler created on the main thread,
 * which reads those same fields; the non-cancelable progress dialog keeps these calls one at a
 * time.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Relies on BankActivity for userAlphaCode, customerId, requestFooter, trnDate, emailId, cellNo
 * and the helpers createHttpClient, sha512Hash, appendChecksum, parseTagValueChecked and
 * xorEncodeBase64.
 */
public class RRAPayment extends BankActivity {

	private static final String logTag = AirtelRegister.class.getSimpleName();
	 
	/**
	 * Shown before each background call and dismissed only inside that call's handler, so it stays
	 * up until the reply has been handled.
	 */
	ProgressDialog progressDialog;
	/**
	 * errorDialogBuilder only dismisses, leaving the screen open so the user can correct input and
	 * retry, while resultDialogBuilder finishes the activity when dismissed. Both builders are
	 * reused, so every caller sets a new message before show.
	 */
	private	
	AlertDialog.Builder errorDialogBuilder,resultDialogBuilder;

	private FrameLayout detailsLayout,searchLayout;
	/**
	 * Their visibility is set from the preview reply's OTPTRN and TPINTRN flags and then read by
	 * the confirm button to decide which inputs are required.
	 */
	private LinearLayout tpinLayout,otpLayout;
	/**
	 * The text views feed DRACNO and TIN into the payment requests, the labels show the same
	 * values, and accountNoLabel also supplies the account shown in the success message.
	 */
	private	 TextView tinText,accountNoText,tinLabel,accountNoLabel;
	 
	/**
	 * Filled by the search handler and read back by the two payment request builders, so these
	 * views also act as the store for the document's fields between steps.
	 */
	private TextView docIdText,nameText,decisionIdText,decisionDateText,amountText,taxTypeText,taxCenterText,assessmentNoText,originNoText;
	/**
	 * Written by the worker threads and read by the handlers on the main thread; both start null
	 * and keep the last call's values until the next call overwrites them.
	 */
	String responseXml=null,resultDescription=null;
	
	private Context context=this;
	private EditText amountInput,emailPinInput,tpinInput,docNumberInput;
	/**
	 * requestXml is reassigned twice per call: first the plain XML, then that XML with its
	 * checksum appended.
	 */
	private	String requestXml="",requestSignature="";
	private Button confirmPaymentButton,searchDocumentButton,submitAmountButton;

	/**
	 * Set from SCROLLID in a successful preview reply and sent as TSCROLLID in the confirm
	 * request; it stays empty until a preview has succeeded.
	 */
	private String scrollId="";
	/**
	 * Holds the ISREG value from the details reply.
	 */
	private String registeredFlag="";
	/**
	 * The raw TAXTYPE code from the search reply, sent in both payment requests; the on-screen tax
	 * type text adds the description and is not sent.
	 */
	private String taxTypeCode="";

	/**
	 * Its handler writes to tinText, accountNoText and their labels, so it must run after those
	 * views are bound; onCreate calls it as its last step.
	 */
	private void fetchRraDetails(){
		progressDialog .show();
		// Created on the main thread, so handleMessage runs there and may touch views, while the
		// worker thread below only sends an empty message.
		final Handler updateHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog .dismiss();
				// A RESULTCODE of 0 with ISREG equal to 1 fills the TIN and account views. Any
				// other ISREG value, or a failed call, shows the result dialog, and dismissing
				// that dialog closes the screen.
				if(parseTagValueChecked(responseXml,"RESULTCODE").equalsIgnoreCase("0")){
					registeredFlag=parseTagValueChecked(responseXml,"ISREG");
					if(parseTagValueChecked(responseXml,"ISREG").equalsIgnoreCase("1")){
						tinText.setText(parseTagValueChecked(responseXml,"TIN"));
						tinLabel.setText(parseTagValueChecked(responseXml,"TIN"));
						accountNoText.setText(parseTagValueChecked(responseXml,"ACNO"));
						accountNoLabel.setText(parseTagValueChecked(responseXml,"ACNO"));
					}else {
						resultDialogBuilder .setMessage("Please Register RRA Details to Use RRA Payment");
						resultDialogBuilder .show();	
					}	
				}else {
					// popup message error to get rra details
					resultDialogBuilder .setMessage(resultDescription);
					resultDialogBuilder .show();	
				}
			}};
			final Thread starterThread=new Thread(){
				@Override
				public void run() {
					// Each build inserts a fresh random UNIQUEREQNO, so the request is built once
					// and that same string is hashed and extended; building it again between these
					// steps would produce XML the hash does not match.
					requestXml=buildRraDetailsRequest();

					// The hash is taken over the XML before the checksum is added; appendChecksum
					// then combines the two into the body that is posted.
					requestSignature=sha512Hash(requestXml);

					requestXml=appendChecksum(requestXml, requestSignature);

					try{
						HttpClient post=createHttpClient();
						HttpParams connparams=post.getParams();
						// 120000 ms gives two minutes to connect and two more for each socket read
						// before an exception reaches the catch below.
						HttpConnectionParams.setConnectionTimeout(connparams, 120000);
						HttpConnectionParams.setSoTimeout(connparams, 120000);
						HttpPost httppost=new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetRRADetails");

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			

						// The whole signed XML travels as one URL-encoded UTF-8 form value, so for
						// example each '<' is sent as %3C.
						nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));


						HttpResponse  rsp=post.execute(httppost);
						HttpEntity entity=rsp.getEntity();
						if(entity != null) {
							// The entire body is uppercased, so tag lookups with uppercase names
							// match whatever case the server used: "<ResultCode>0</ResultCode>"
							// becomes "<RESULTCODE>0</RESULTCODE>". Every value read from the
							// reply, including descriptions and names, is therefore uppercase too.
							responseXml= EntityUtils.toString(entity).toUpperCase();  
							// A body beginning with a DOCTYPE or an HTML error title is treated as
							// a failed call and never parsed for tags.
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
								// an HTML error page is reported as a connection error
								resultDescription=getResources().getString(R.string.connection_error);
								updateHandler.sendEmptyMessage(0);
							}else {

								// Both branches signal the handler; only the failure branch sets
								// resultDescription, because the handler reads it only when
								// RESULTCODE is not 0.
								if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
									updateHandler.sendEmptyMessage(0);
								}
								else {
									resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");

									updateHandler.sendEmptyMessage(0);
								}

							}
						}else {
							if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
								updateHandler.sendEmptyMessage(0);
							}
							else {
								resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
								updateHandler.sendEmptyMessage(0);
							}
						}
					}catch(Exception ex){

						ex.printStackTrace();

						// Any exception inside the try, from building the client to reading the
						// body, still signals the handler, so the progress dialog is dismissed and
						// the connection error text is shown.
						resultDescription=getResources().getString(R.string.connection_error);
						updateHandler.sendEmptyMessage(0);
					}
				}};
			// The method returns as soon as the thread starts, and the reply is handled later on
			// the main thread.
			starterThread .start();
	}
	
	/**
	 * Uses only customer fields inherited from BankActivity, so it can be sent before the user has
	 * entered anything.
	 */
	private String buildRraDetailsRequest(){
		String innerRequest=""
				+"<VSTLREQUEST>"
				+"<REQUESTTYPE>RRADET</REQUESTTYPE>"
				+"<ISFOREX>1</ISFOREX>"
				+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
				+"<PROGID>363</PROGID>"
				+"<CHANNEL>MB</CHANNEL>"
				+"<SUBCHANNEL>MB</SUBCHANNEL>"
				+"<APPSERVLOG>APP1</APPSERVLOG>"
				+"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"
				+"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"
				+"<CUSTID>"+customerId+"</CUSTID>"
				+"<CUSTOMERGROUP>0</CUSTOMERGROUP>"
				+requestFooter
				+"</VSTLREQUEST>";

		return innerRequest;
	}

	/**
	 * DOCID is the search field's text as typed; the search button rejects an empty value before
	 * this is built.
	 */
	private String buildDocumentDetailsRequest(){

		String innerRequest=""
				+"<VSTLREQUEST>"
				+"<REQUESTTYPE>GETRRADOCDETAILS</REQUESTTYPE>"
				+"<ISFOREX>1</ISFOREX>"
				+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
				+"<PROGID>363</PROGID>"
				+"<CHANNEL>MB</CHANNEL>"
				+"<SUBCHANNEL>MB</SUBCHANNEL>"
				+"<APPSERVLOG>APP1</APPSERVLOG>"
				+"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"
				+"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"
				+"<DOCID>"+docNumberInput .getText().toString()+"</DOCID>"
				+"<CUSTID>"+customerId+"</CUSTID>"
				+"<CUSTOMERGROUP>0</CUSTOMERGROUP>"
				+requestFooter
				+"</VSTLREQUEST>";

		return innerRequest;

	}
	
	
	/**
	 * Gathers every payment field from views filled by the details and search steps plus
	 * taxTypeCode. It differs from the confirm request in PREVIEW 1, GENPIN 1, an empty EMAILPIN
	 * and no TSCROLLID.
	 */
	private String buildPaymentPreviewRequest(){
		String innerRequest=""
				+"<VSTLREQUEST>"
				+"<REQUESTTYPE>RRAPAYMENT</REQUESTTYPE>"
				+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
				+"<PROGID>364</PROGID>"
				+"<CHANNEL>MB</CHANNEL>"
				+"<SUBCHANNEL>MB</SUBCHANNEL>"
				+"<APPSERVLOG>APP1</APPSERVLOG>"
				+"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"
				+"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"
				+"<CUSTID>"+customerId+"</CUSTID>"
				+"<CUSTOMERGROUP>0</CUSTOMERGROUP>"
				+"<TPIN>"+userAlphaCode+"</TPIN>"
				+"<EMAILPIN></EMAILPIN>"
				+"<TRNDATE>"+trnDate+"</TRNDATE>"
				+"<ATTEMPTNO>0</ATTEMPTNO>"
				+"<PREVIEW>1</PREVIEW>"
				+"<GENERATE>0</GENERATE>"
				+"<GENPIN>1</GENPIN>"
				+"<GENTRN>0</GENTRN>"
				+"<STATUS>0</STATUS>"
				+"<EMAILID>"+emailId+"</EMAILID>"
				+"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"
				+"<OTPID>0</OTPID>"
				+"<SMSPWDREQ>1</SMSPWDREQ>"
				+"<DRACNO>"+accountNoText .getText().toString()+"</DRACNO>"
				+"<DOCID>"+docIdText .getText().toString()+"</DOCID>"
				+"<TIN>"+tinText .getText().toString()+"</TIN>"
				+"<ASSNO>"+assessmentNoText .getText().toString()+"</ASSNO>"
				+"<RRAORGN>"+originNoText .getText().toString()+"</RRAORGN>"
				+"<DECID>"+decisionIdText .getText().toString()+"</DECID>"
				+"<TAXTYPE>"+taxTypeCode+"</TAXTYPE>"
				+"<AMOUNT>"+amountInput .getText().toString()+"</AMOUNT>"
				+"<PARTICULARS>"+docIdText .getText().toString()+"</PARTICULARS>"
				+"<CELLNO>"+cellNo+"</CELLNO>"
				+requestFooter
				+"</VSTLREQUEST>";

		return innerRequest;
	}

	/**
	 * Sends the scroll id from the preview and passes both PIN inputs through xorEncodeBase64. The
	 * account, document and amount fields are read from the same views as in the preview, and the
	 * amount input is disabled after the preview, so both requests carry the same amount.
	 */
	private String buildPaymentConfirmRequest(){
		String innerRequest=""
				+"<VSTLREQUEST>"
				+"<REQUESTTYPE>RRAPAYMENT</REQUESTTYPE>"
				+"<UNIQUEREQNO>"+UUID.randomUUID().toString()+"</UNIQUEREQNO>"
				+"<PROGID>364</PROGID>"
				+"<CHANNEL>MB</CHANNEL>"
				+"<SUBCHANNEL>MB</SUBCHANNEL>"
				+"<APPSERVLOG>APP1</APPSERVLOG>"
				+"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>"
				+"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>"
				+"<CUSTID>"+customerId+"</CUSTID>"
				+"<CUSTOMERGROUP>0</CUSTOMERGROUP>"
				+"<TPIN>"+(xorEncodeBase64(tpinInput .getText().toString()))+"</TPIN>"
				+"<EMAILPIN>"+(xorEncodeBase64(emailPinInput .getText().toString()))+"</EMAILPIN>"
				+"<TRNDATE>"+trnDate+"</TRNDATE>"
				+"<ATTEMPTNO>0</ATTEMPTNO>"
				+"<PREVIEW>0</PREVIEW>"
				+"<GENERATE>0</GENERATE>"
				+"<GENPIN>0</GENPIN>"
				+"<GENTRN>0</GENTRN>"
				+"<STATUS>0</STATUS>"
				+"<EMAILID>"+emailId+"</EMAILID>"
				+"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>"
				
				+"<SMSPWDREQ>1</SMSPWDREQ>"
				+"<DRACNO>"+accountNoText .getText().toString()+"</DRACNO>"
				+"<DOCID>"+docIdText .getText().toString()+"</DOCID>"
				+"<TSCROLLID>"+scrollId+"</TSCROLLID>"
				+"<TIN>"+tinText .getText().toString()+"</TIN>"
				+"<ASSNO>"+assessmentNoText .getText().toString()+"</ASSNO>"
				+"<RRAORGN>"+originNoText .getText().toString()+"</RRAORGN>"
				+"<DECID>"+decisionIdText .getText().toString()+"</DECID>"
				+"<TAXTYPE>"+taxTypeCode+"</TAXTYPE>"
				+"<AMOUNT>"+amountInput .getText().toString()+"</AMOUNT>"
				+"<PARTICULARS>"+docIdText .getText().toString()+"</PARTICULARS>"
				+"<CELLNO>"+cellNo+"</CELLNO>"
				+requestFooter
				+"</VSTLREQUEST>";

		return innerRequest;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title and fullscreen settings are applied before setContentView, because Android
		// requires requestWindowFeature to be called before content is added.
		setContentView(R.layout.rra_payment);
		
		// A single dialog instance is shared by all four calls.
		progressDialog=new ProgressDialog(this);
		progressDialog .setMessage(getResources().getString(R.string.progress_message));
		progressDialog .setTitle(R.string.dialog_title);
		progressDialog .setIndeterminate(true);


		progressDialog.setIcon(R.drawable.app_logo);

		// Not cancelable, so back cannot dismiss it while a worker thread is still running.
		progressDialog .setCancelable(false);	

		errorDialogBuilder = new AlertDialog.Builder(this);

		errorDialogBuilder .setTitle(R.string.dialog_title);

		errorDialogBuilder .setCancelable(false);

		// The neutral button only dismisses, so the activity stays open after an error.
		errorDialogBuilder .setNeutralButton(R.string.neutral_button_text, new DialogInterface.OnClickListener() {          

			@Override

			public void onClick(DialogInterface dialog, int which) {            

				dialog.dismiss();

			}

		});
		resultDialogBuilder = new AlertDialog.Builder(this);

		resultDialogBuilder .setTitle(R.string.dialog_title);

		resultDialogBuilder .setCancelable(false);

		// closing this dialog also closes the screen
		resultDialogBuilder .setNeutralButton(R.string.neutral_button_text, new DialogInterface.OnClickListener() {          

			@Override

			public void onClick(DialogInterface dialog, int which) {            

				dialog.dismiss();
				RRAPayment.this .finish();

			}

		});
		// The back image finishes the activity directly, without a dialog.
		ImageView viewRRADetails=(ImageView)findViewById(R.id.back_image);
		viewRRADetails.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RRAPayment.this.finish();

			}
		});

		// The exit image hands the decision to showExitDialog instead of finishing here.
		ImageView backToMenu=(ImageView)findViewById(R.id.exit_image);

		backToMenu.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				showExitDialog(RRAPayment.this);

			}
		});
		
		// assign views
		accountNoText = (TextView)findViewById(R.id.account_no_text);
		// All views are bound before any listener is set and before fetchRraDetails runs, since
		// the handlers and request builders read these fields.
		tinText = (TextView)findViewById(R.id.tin_text);
		docNumberInput = (EditText)findViewById(R.id.doc_number_input);
		searchDocumentButton = (Button)findViewById(R.id.search_document_button);
		confirmPaymentButton= (Button)findViewById(R.id.confirm_payment_button);
		submitAmountButton= (Button)findViewById(R.id.submit_amount_button);
		searchLayout = (FrameLayout)findViewById(R.id.search_layout);
		detailsLayout = (FrameLayout)findViewById(R.id.details_layout);

		tinLabel = (TextView)findViewById(R.id.tin_label);
		accountNoLabel = (TextView)findViewById(R.id.account_no_label);

		docIdText= (TextView)findViewById(R.id.doc_id_text);
		decisionIdText= (TextView)findViewById(R.id.decision_id_text);
		decisionDateText= (TextView)findViewById(R.id.decision_date_text);
		nameText= (TextView)findViewById(R.id.name_text);
		taxTypeText= (TextView)findViewById(R.id.tax_type_text);
		taxCenterText= (TextView)findViewById(R.id.tax_center_text);
		amountText= (TextView)findViewById(R.id.amount_text);
		assessmentNoText= (TextView)findViewById(R.id.assessment_no_text);
		originNoText= (TextView)findViewById(R.id.origin_no_text);


		amountInput= (EditText)findViewById(R.id.amount_input);
		emailPinInput = (EditText)findViewById(R.id.email_pin_input);
		tpinInput= (EditText)findViewById(R.id.tpin_input);
		otpLayout= (LinearLayout)findViewById(R.id.otp_layout);
		tpinLayout= (LinearLayout)findViewById(R.id.tpin_layout);


		// Sends the preview request; its success is what reveals the confirm button and fills
		// scrollId.
		submitAmountButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Only an empty string is rejected here; the text is otherwise sent as it is in
				// AMOUNT.
				if(amountInput .getText().toString().equalsIgnoreCase("")){
					errorDialogBuilder.setMessage("Please enter Amount");

					errorDialogBuilder .show();	
				}else {
					progressDialog .show();
					final Handler updateHandler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							progressDialog .dismiss();
							if(parseTagValueChecked(responseXml,"RESULTCODE").equalsIgnoreCase("0")){
								// On success the search area is hidden, the scroll id is kept for
								// the confirm request, the amount is locked and the submit button
								// is replaced by the confirm button.
								searchLayout.setVisibility(View.GONE);
								detailsLayout.setVisibility(View.VISIBLE);
								scrollId = parseTagValueChecked(responseXml, "SCROLLID");
								amountInput.setEnabled(false);
								submitAmountButton .setVisibility(View.GONE);
								confirmPaymentButton .setVisibility(View.VISIBLE);
							
								// Each flag shows its input only when the value is exactly 1. For
								// example, OTPTRN 1 with TPINTRN 0 asks for the OTP but not the
								// transaction PIN.
								if(parseTagValueChecked(responseXml,"OTPTRN").equalsIgnoreCase("1")){
									otpLayout.setVisibility(View.VISIBLE);
								}else {
									otpLayout.setVisibility(View.GONE);
								}
								if(parseTagValueChecked(responseXml,"TPINTRN").equalsIgnoreCase("1")){
									tpinLayout.setVisibility(View.VISIBLE);
								}else {
									tpinLayout.setVisibility(View.GONE);
								}
							}else {
								// The error dialog leaves the screen as it was, so the user can
								// submit again.
								errorDialogBuilder.setMessage(resultDescription);

								errorDialogBuilder .show();	
							}
						}};
						final Thread starterThread=new Thread(){
							@Override
							public void run() {
								requestXml=buildPaymentPreviewRequest();

								requestSignature=sha512Hash(requestXml);

								requestXml=appendChecksum(requestXml, requestSignature);

								try{
									HttpClient post=createHttpClient();
									HttpParams connparams=post.getParams();
									HttpConnectionParams.setConnectionTimeout(connparams, 120000);
									HttpConnectionParams.setSoTimeout(connparams, 120000);
									HttpPost httppost=new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/MakePaymentRRA");

									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			

									nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

									httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));


									HttpResponse  rsp=post.execute(httppost);
									HttpEntity entity=rsp.getEntity();
									if(entity != null) {
										responseXml= EntityUtils.toString(entity).toUpperCase();  
										if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
											// an HTML error page is reported as a connection error
											resultDescription=getResources().getString(R.string.connection_error);
											updateHandler.sendEmptyMessage(0);
										}else {

											if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
												updateHandler.sendEmptyMessage(0);
											}
											else {
												resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");

												updateHandler.sendEmptyMessage(0);
											}

										}
									}else {
										if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
											updateHandler.sendEmptyMessage(0);
										}
										else {
											resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
											updateHandler.sendEmptyMessage(0);
										}
									}
								}catch(Exception ex){

									ex.printStackTrace();

									// Clearing the reply stops the handler from re-reading an
									// earlier reply: without it, a failed preview after a
									// successful search would still find that search's RESULTCODE
									// 0 and advance.
									responseXml="";
									resultDescription=getResources().getString(R.string.connection_error);
									updateHandler.sendEmptyMessage(0);
								}
							}};
							starterThread .start();
				}
			}
		});
		/// make payment
		confirmPaymentButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only inputs whose layouts the preview made visible are required. The OTP is
				// checked before the transaction PIN, so at most one error shows per click.
				if(otpLayout .getVisibility() == View.VISIBLE && emailPinInput .getText().toString().equalsIgnoreCase("")){
					errorDialogBuilder.setMessage("Please enter OTP");

					errorDialogBuilder .show();	
				}else if(tpinLayout .getVisibility() == View.VISIBLE && tpinInput .getText().toString().equalsIgnoreCase("")){
					errorDialogBuilder.setMessage("Please enter Transaction Pin");

					errorDialogBuilder .show();	
				}else {

					progressDialog .show();
					final Handler updateHandler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							progressDialog .dismiss();
							// RESULTCODE 0 reports success with SCROLLID as the reference number,
							// and -1 uses the result dialog, so both close the screen when
							// dismissed. Any other code uses the error dialog and keeps the screen
							// open for another attempt.
							if(parseTagValueChecked(responseXml,"RESULTCODE").equalsIgnoreCase("0")){
								resultDialogBuilder .setMessage("RRA Payment Successfully Done From Account no : "+accountNoLabel .getText().toString()+
										" Reference No : "+parseTagValueChecked(responseXml,"SCROLLID"));
								resultDialogBuilder .show();
							}else if(parseTagValueChecked(responseXml,"RESULTCODE").equalsIgnoreCase("-1")){
								resultDialogBuilder.setMessage(resultDescription);
								resultDialogBuilder .show();	
							}else {
								errorDialogBuilder.setMessage(resultDescription);
								errorDialogBuilder .show();	
							}
						}};
						final Thread starterThread=new Thread(){
							@Override
							public void run() {
								requestXml=buildPaymentConfirmRequest();

								requestSignature=sha512Hash(requestXml);

								requestXml=appendChecksum(requestXml, requestSignature);

								try{
									HttpClient post=createHttpClient();
									HttpParams connparams=post.getParams();
									HttpConnectionParams.setConnectionTimeout(connparams, 120000);
									HttpConnectionParams.setSoTimeout(connparams, 120000);
									HttpPost httppost=new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/MakePaymentRRA");

									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			

									nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

									httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));


									HttpResponse  rsp=post.execute(httppost);
									HttpEntity entity=rsp.getEntity();
									if(entity != null) {
										responseXml= EntityUtils.toString(entity).toUpperCase();  
										if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
											// an HTML error page is reported as a connection error
											resultDescription=getResources().getString(R.string.connection_error);
											updateHandler.sendEmptyMessage(0);
										}else {

											if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
												// Here both branches set resultDescription from
												// RESULTDESC, because the handler can show it for
												// codes other than 0.
												resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
												updateHandler.sendEmptyMessage(0);
											}
											else {
												resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
												updateHandler.sendEmptyMessage(0);
											}

										}
									}else {
										if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
											resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
											updateHandler.sendEmptyMessage(0);
										}
										else {
											resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
											updateHandler.sendEmptyMessage(0);
										}
									}
								}catch(Exception ex){

									ex.printStackTrace();

									// Cleared for the same reason as in the preview call, so an
									// exception never leaves the previous reply's RESULTCODE for
									// the handler to read.
									responseXml="";
									resultDescription=getResources().getString(R.string.connection_error);
									updateHandler.sendEmptyMessage(0);
								}
							}};
							starterThread .start();
				}
			}});

		//// search document
		searchDocumentButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty document number is rejected before any progress dialog or thread is
				// started.
				if(docNumberInput .getText().toString().equalsIgnoreCase("")){
					errorDialogBuilder.setMessage("Please enter document number");

					errorDialogBuilder .show();	
				}else {
					progressDialog .show();
					final Handler updateHandler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							progressDialog .dismiss();
							if(parseTagValueChecked(responseXml,"RESULTCODE").equalsIgnoreCase("0")){
								searchLayout.setVisibility(View.GONE);
								detailsLayout.setVisibility(View.VISIBLE);
								// get elements from response
								docIdText.setText(docNumberInput .getText().toString());
								decisionIdText.setText(parseTagValueChecked(responseXml,"DECID"));
								decisionDateText.setText(parseTagValueChecked(responseXml,"DECDATE"));
								nameText.setText(parseTagValueChecked(responseXml,"NAME"));
								amountText.setText(parseTagValueChecked(responseXml,"AMT"));
								// The amount input is set to the reply's AMT and disabled, so the
								// payment requests send the document's amount unless the search
								// returned it empty.
								amountInput .setText(parseTagValueChecked(responseXml,"AMT"));
								amountInput .setEnabled(false);
								assessmentNoText.setText(parseTagValueChecked(responseXml,"ASSNO"));
								originNoText.setText(parseTagValueChecked(responseXml,"ORGINNO"));
								// The code alone is kept for requests, while the view shows code
								// and description joined by " - "; TAXTYPE A1 with TAXTYPEDESC
								// INCOME is sent as A1 and shown as "A1 - INCOME".
								taxTypeCode = parseTagValueChecked(responseXml,"TAXTYPE");
								taxTypeText.setText(parseTagValueChecked(responseXml,"TAXTYPE")+" - "+parseTagValueChecked(responseXml,"TAXTYPEDESC"));
								taxCenterText.setText(parseTagValueChecked(responseXml,"TAXCENTER")+" - "+parseTagValueChecked(responseXml,"TAXCENTERDESC"));
							}else {
								errorDialogBuilder.setMessage(resultDescription);

								errorDialogBuilder .show();	
							}
						}};
						final Thread starterThread=new Thread(){
							@Override
							public void run() {
								requestXml=buildDocumentDetailsRequest();

								requestSignature=sha512Hash(requestXml);

								requestXml=appendChecksum(requestXml, requestSignature);

								try{
									HttpClient post=createHttpClient();
									HttpParams connparams=post.getParams();
									HttpConnectionParams.setConnectionTimeout(connparams, 120000);
									HttpConnectionParams.setSoTimeout(connparams, 120000);
									HttpPost httppost=new HttpPost("https://apps.bank.example/MWWS/CoreAccounts.asmx/GetRRADocumentDetails");

									List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			

									nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));

									httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));


									HttpResponse  rsp=post.execute(httppost);
									HttpEntity entity=rsp.getEntity();
									if(entity != null) {
										responseXml= EntityUtils.toString(entity).toUpperCase();  
										if(responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
											// an HTML error page is reported as a connection error
											resultDescription=getResources().getString(R.string.connection_error);
											updateHandler.sendEmptyMessage(0);
										}else {

											if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
												updateHandler.sendEmptyMessage(0);
											}
											else {
												resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");

												updateHandler.sendEmptyMessage(0);
											}

										}
									}else {
										if (parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) {
											updateHandler.sendEmptyMessage(0);
										}
										else {
											resultDescription=parseTagValueChecked(responseXml,"RESULTDESC");
											updateHandler.sendEmptyMessage(0);
										}
									}
								}catch(Exception ex){

									ex.printStackTrace();

									responseXml="";
									resultDescription=getResources().getString(R.string.connection_error);
									updateHandler.sendEmptyMessage(0);
								}
							}};
							starterThread .start();
				}
			}
		});


		// Started only after every view and listener is set up, so its handler can fill the TIN
		// and account views when the reply arrives.
		fetchRraDetails();

	}

}
