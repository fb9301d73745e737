/*
 * Screen for setting up a standing instruction. onCreate binds the form and loads the debit
 * accounts, and each of three credit-type radios refills one shared credit list, either from own
 * accounts or from beneficiaries of one record type. The confirm button checks the form and
 * requests an OTP; that OTP dialog locks the form and reveals the PIN fields, and the submit
 * button then sends the instruction with the OTP id. Each network call runs on its own thread and
 * writes the shared requestXml, responseXml and errorMessage fields. It then messages a Handler
 * made on the main thread, which dismisses the progress dialog and updates the views.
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


import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




public class standinstruct extends BankActivity  implements View.OnClickListener{
     /**
      * Dialog id for the expiry-date picker. onCreateDialog also uses 999 as a literal case, and
      * the start-date picker uses 1000 in both onClick and onCreateDialog, so these values must
      * change together.
      */
     private static final int DATE_DIALOG_ID = 999;

	private LinearLayout topLayout, bottomLayout;
	private RadioButton creditAccountRadio;
	private RadioButton internalRadio;
	private RadioButton externalRadio;
	private Spinner debitAccountSpinner;
	private Spinner creditAccountSpinner;
	private Spinner periodTypeSpinner;
	private EditText amountField;
	private EditText periodField;
	private EditText remarksField;
	private EditText accountNoField;
	private Button confirmButton;
	private Button submitButton;
	private LinearLayout walletLayout;
	private LinearLayout detailsLayout;
	private TextView headerText;
	private TextView rateHintText;
	/**
	 * Package-visible so the validation listener and handler can show and dismiss it. Each network
	 * action shows it before starting its thread, and the matching handler dismisses it.
	 */
	ProgressDialog progressDialog;
	/**
	 * The debit adapter is bound to the inherited transferAccountLabels and the credit adapter to
	 * accountNumbers. The loaders change those lists in place and then call notifyDataSetChanged.
	 */
	ArrayAdapter  debitAccountAdapter;
	ArrayAdapter  creditAccountAdapter;
	ArrayAdapter  periodTypeAdapter;
	
	/*** Data Fields ***/
	Boolean requestSucceeded;
	/**
	 * These request fields and the response fields below are shared by every background request on
	 * this screen and by the account-validation thread; requestXml ends up holding the last
	 * request sent, with its checksum.
	 */
	String requestXml, requestChecksum;
	/**
	 * Each request that reads the reply directly stores responseXml upper-cased, which is why tags
	 * are looked up by upper-case names. errorMessage is empty on success, except in
	 * submitRequest, where it also carries the success text.
	 */
	String responseXml, errorMessage;
	private Calendar cal;
	
	private AlertDialog.Builder errorDialogBuilder;
	private AlertDialog.Builder otpDialogBuilder;
	private AlertDialog.Builder successDialogBuilder;
	TextView messageText;
	/**
	 * Today's date, captured in onCreate; both date pickers open on it.
	 */
	private int initialDay;
	private int initialMonth;
	private int initialYear;
	
	/**
	 * accountNames, accountNumbers, bicNames and branchNames are parallel lists indexed by the
	 * credit spinner position, with a placeholder at index 0. Each loader adds to all four so that
	 * they stay aligned.
	 */
	ArrayList<String> accountNames = new ArrayList<String>();
	ArrayList<String> accountNumbers = new ArrayList<String>();
	ArrayList<String> bicNames = new ArrayList<String>();
	ArrayList<String> branchNames = new ArrayList<String>();
	/**
	 * Labels shown in the period-type spinner and the codes sent as PERIODTYPE, paired by index.
	 */
	ArrayList<String> periodTypeLabels = new ArrayList<String>();
	ArrayList<String> periodTypeCodes = new ArrayList<String>();
	
	TableRow beneficiaryNameRow;
	TableRow beneficiaryAccountRow;
	TableRow bankRow;
	TableRow branchRow;
	EditText expiryDateField;
	EditText siDateField;
	
	/**
	 * Set from a successful OTP reply and sent back as OTPID with the instruction, so the submit
	 * step depends on requestOtp having succeeded first.
	 */
	private String otpId;
	/**
	 * expiryDateCode and siDateCode hold the picked dates as year, two-digit month and two-digit
	 * day for the request, while the text fields show day/month/year. Both stay empty until a date
	 * is picked.
	 */
	private String expiryDateCode;
	String siDateCode;
	EditText pinField;
	EditText confirmField;
	TableLayout resultTable;

	/**
	 * Fields start empty, except responseXml and errorMessage, which stay null until onCreate sets
	 * errorMessage to an empty string or a request fills them.
	 */
	public standinstruct() {
		requestSucceeded = false;
		requestXml = "";
		otpId = "";
		requestChecksum = "";
		expiryDateCode = "";
		responseXml = null;
		errorMessage = null;
		siDateCode = "";
	}

	/**
	 * Builds the instruction request from the current form. It adds fixed header tags, the
	 * customer fields inherited from BankActivity, the amount and period text, the OTP id and the
	 * encoded PIN, then the debit account, period code, credit details, dates, remarks and footer.
	 * Spinner positions index the lists directly, so each list must still match its adapter when
	 * this runs.
	 */
	private String buildStandingInstructionXml(String confirmAccount, String pin, int optionId) { 

		String instructionXml = "<VSTLREQUEST>" + "<REQUESTTYPE>STANDINGINSTREQ</REQUESTTYPE><UNIQUEREQNO>"
		+ UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>8</PROGID><CHANNEL>MB</CHANNEL>"
		+ "<SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode
		+ "</USERIDLOG>" + "<USERTYPE>P</USERTYPE><SICODE>0</SICODE><USERALPHACODE>" + userAlphaCode
		+ "</USERALPHACODE>" + "<INDICAT>0</INDICAT><AMTTYPE>1</AMTTYPE><CUSTID>" + customerId
		+ "</CUSTID><EMAILID>" + emailId + "</EMAILID><THIRDPARTYCBS>0</THIRDPARTYCBS>" + "<OPTID>0</OPTID><AMOUNT>"
		+ amountField.getText().toString() + "</AMOUNT>" + "<PERIOD>" + periodField.getText().toString() + "</PERIOD>"
		+ "<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><SMSPWDREQ>1</SMSPWDREQ><CELLNO>" + cellNo
		+ "</CELLNO><PROVIDER>1</PROVIDER><PREVIEW>0</PREVIEW>" + "<OTPID>" + otpId + "</OTPID><EMAILPIN>"
				+ xorEncodeBase64(pinField.getText().toString()) + "</EMAILPIN>";

		// transferAccountNumbers is index-aligned with transferAccountLabels, the list behind the
		// debit spinner. Position 0 would send the placeholder text, which the confirm button's
		// debit check rejects before the OTP step.
		instructionXml += "<DRACNO>" + transferAccountNumbers.get(debitAccountSpinner.getSelectedItemPosition()) + "</DRACNO>";
		instructionXml += "<PERIODTYPE>" + periodTypeCodes.get(periodTypeSpinner.getSelectedItemPosition()) + "</PERIODTYPE>";

		// Only the external radio switches to RECACNO, with the beneficiary name sent as both
		// BENNAME and RECNAME. The first and last branches produce the same CRACNO form.
		if(creditAccountRadio.isChecked()) 
			instructionXml += "<CRACNO>" + accountNumbers.get(creditAccountSpinner.getSelectedItemPosition()) + "</CRACNO><TYPE>0</TYPE>"; 
		else if(externalRadio.isChecked()) 
			instructionXml += "<RECACNO>" + accountNumbers.get(creditAccountSpinner.getSelectedItemPosition()) 
			+ "</RECACNO><BENNAME>" + accountNames.get(creditAccountSpinner.getSelectedItemPosition())
			+ "</BENNAME><RECNAME>" + accountNames.get(creditAccountSpinner.getSelectedItemPosition()) 
			+ "</RECNAME><TYPE>0</TYPE>";
		else
			instructionXml += "<CRACNO>" + accountNumbers.get(creditAccountSpinner.getSelectedItemPosition()) + "</CRACNO><TYPE>0</TYPE>";

		// These are empty if no date was picked; the confirm button blocks that case by checking
		// the visible date fields.
		instructionXml += "<SIDATE>" + siDateCode + "</SIDATE>";
		instructionXml += "<EXPDATE>" + expiryDateCode + "</EXPDATE>";

		instructionXml += "<REMARKS>" + remarksField.getText().toString()+ "</REMARKS>"
		+ super.requestFooter + "</VSTLREQUEST>";

		return instructionXml;
	}

	/**
	 * Stores the expiry date in two forms. For year Y, day 5 and month index 2 (months are
	 * zero-based), the field shows 05/03/Y and expiryDateCode becomes Y0305.
	 */
	private DatePickerDialog.OnDateSetListener expiryDateListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the date in the dialog
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,	int selectedDay) {
			// Days and months below 10 get a leading zero, so with a four-digit year the code is
			// eight characters long.
			String dayValue = String.valueOf(selectedDay);
			if(selectedDay < 10) 
				dayValue = "0" + dayValue;
			String monthValue = String.valueOf(selectedMonth + 1);
			if((selectedMonth + 1) < 10) 
				monthValue = "0" + monthValue;
			expiryDateField.setText(dayValue + "/" + monthValue + "/" + selectedYear);
			expiryDateCode = String.valueOf(selectedYear) + monthValue + dayValue;
		}
	};
	
	/**
	 * Same formatting as the expiry listener, but writes siDateCode and the start-date field
	 * instead.
	 */
	private DatePickerDialog.OnDateSetListener siDateListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the date in the dialog
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,	int selectedDay) {
			String dayValue = String.valueOf(selectedDay);
			if(selectedDay < 10) 
				dayValue = "0" + dayValue;
			String monthValue = String.valueOf(selectedMonth + 1);
			if((selectedMonth + 1) < 10) 
				monthValue = "0" + monthValue;
			siDateCode = String.valueOf(selectedYear) + monthValue + dayValue;
			siDateField.setText(dayValue + "/" + monthValue + "/" + selectedYear);
		}
	};
	
	/**
	 * Fetches the customer's accounts through the inherited sendRequest and rebuilds the debit
	 * lists on the main thread. A failure is reported through the inherited lastMessage, and while
	 * that is non-empty the handler keeps the old lists.
	 */
	private void loadDebitAccounts() {
		final Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if(lastMessage.length() > 0) return;
				accountListData.clear();
				transferAccountLabels.clear();
				favouriteAccountLabels.clear();
				transferAccountNumbers.clear();
				favouriteAccountNumbers.clear();
				// Index 0 of each list is the select-option placeholder, which the confirm button
				// compares against.
				transferAccountNumbers.add(0, getResources().getString(ResourceIds2.selectOption));
				transferAccountLabels.add(0, getResources().getString(ResourceIds2.selectOption));
				favouriteAccountNumbers.add(0, getResources().getString(ResourceIds2.selectOption));
				favouriteAccountLabels.add(0, getResources().getString(ResourceIds2.selectOption));
				int count = 0;
				// A missing or non-numeric COUNT leaves count at 0, so only the placeholders
				// remain.
				try { count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT")); } catch(Exception c) { }
				// Both counters start at 1 so entries go after the placeholder. loanCount advances
				// for every account kept, favCount only for favourites, which keeps each label
				// list aligned with its number list. For example, keeping accounts 1 and 2 with
				// only 2 a favourite gives transfer lists of size 3 and favourite lists of size 2.
				int loanCount = 1;
				int favCount = 1;
				for(int x=1; x <= count; x++) {
					// Only base types 2, 3 and 4 are offered, and among them accounts of type WLT
					// are skipped.
					if(parseTagValueChecked(responseXml, "BASETYPE" + x).equalsIgnoreCase("2")  
							|| parseTagValueChecked(responseXml, "BASETYPE" + x).equalsIgnoreCase("3") 
							|| parseTagValueChecked(responseXml, "BASETYPE" + x).equalsIgnoreCase("4")) {

						if(parseTagValueChecked(responseXml, "ACTYPEALPHA" + x).equals("WLT")) continue;					
						transferAccountNumbers.add(loanCount, parseTagValueChecked(responseXml, "ACNO" + x));
						transferAccountLabels.add(loanCount, parseTagValueChecked(responseXml, "ACNO" + x) + " - " 
								+ parseTagValueChecked(responseXml, "NAME" + x));


						loanCount += 1;
						// FVR 1 also adds the account to the favourite lists at the next favourite
						// slot.
						if(parseTagValueChecked(responseXml, "FVR" + x).equalsIgnoreCase("1")) {
							favouriteAccountNumbers.add(favCount, parseTagValueChecked(responseXml, "ACNO" + x));
							favouriteAccountLabels.add(favCount, parseTagValueChecked(responseXml, "ACNO" + x)  + " - "
									+ parseTagValueChecked(responseXml, "NAME" + x));
							favCount += 1;
						}
					}
				}
				// Only the debit adapter, bound to transferAccountLabels, is refreshed.
				debitAccountAdapter.notifyDataSetChanged();
			}
		};
		// Shown before the thread starts and not cancelable, so the form waits until the handler
		// dismisses it.
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					responseXml = sendRequest(standinstruct.this, 
							"Accounts.asmx", "GetAccountListForTransfer", buildAccountListXml(), "1");
					responseHandler.sendEmptyMessage(0);
				} catch(Exception e) {
					// This loader reports failure through lastMessage rather than errorMessage,
					// because lastMessage is what its handler checks.
					lastMessage = getResources().getString(ResourceIds2.connectionError);
					responseHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	/**
	 * Debit-side account-list request with OPT 2. buildTransferAccountListXml differs mainly in
	 * its request type, program id and OPT 1.
	 */
	private String buildAccountListXml() {
		String accountListXml = "<VSTLREQUEST><REQUESTTYPE>ACCOUNTLISTFORTRANSFER</REQUESTTYPE><UNIQUEREQNO>" 
			+ UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>241</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
			+ "<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode + "</USERIDLOG>" 
			+ "<OPT>2</OPT><TRNDATE>" + trnDate + "</TRNDATE><USERALPHACODE>" + userAlphaCode 
			+ "</USERALPHACODE><USERTYPE>P</USERTYPE>" 
			+ "<CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>" + customerGroup + "</CUSTOMERGROUP>"			
			+ super.requestFooter	 + "</VSTLREQUEST>";
		return accountListXml;
	}
	
	/**
	 * Package-visible because the validation thread calls it. It reads accountNoField when the
	 * thread runs, so it sends whatever the field holds at that moment.
	 */
	final String buildAccountValidateXml() {
		String validateXml =  "<VSTLREQUEST><REQUESTTYPE>ACCOUNTVALIDATE</REQUESTTYPE><UNIQUEREQNO>" 
			+ UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>241</PROGID>"
			+ "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP3</APPSERVLOG><USERIDLOG>" 
			+ userAlphaCode  
			+ "</USERIDLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"	
			+ "<ACNO>" + accountNoField.getText().toString() + "</ACNO>" 
			+ super.requestFooter
			+ "</VSTLREQUEST>";
		return validateXml;
	}
	
	/**
	 * OTP request carrying the customer id, email and cell number; requestOtp keeps the OTPID from
	 * its reply in otpId.
	 */
	private String buildPinProcessXml() {
		String pinXml =  "<VSTLREQUEST><REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE><UNIQUEREQNO>" 
			+ UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
					"<PROGID>8</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" 
			+ userAlphaCode 
			+ "</USERIDLOG><USERTYPE>P</USERTYPE>" +
					"<PRIMUSER></PRIMUSER><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><STATUS>0</STATUS>" 
			+ "<CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID>" +
					"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED><OPTID>0</OPTID><SMSPWDREQ>1</SMSPWDREQ><CELLNO>" + cellNo 
			+ "</CELLNO><PROVIDER>1</PROVIDER>"
			+ super.requestFooter
			+ "</VSTLREQUEST>";
		return pinXml;
	}
	
	private String buildTransferAccountListXml() {
		String accountListXml = "<VSTLREQUEST><REQUESTTYPE>TRANSFERCREDITACCOUNTLIST</REQUESTTYPE><UNIQUEREQNO>" 
			+ UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
			+ "<APPSERVLOG>APP1</APPSERVLOG><USERIDLOG>" + userAlphaCode + "</USERIDLOG><USERALPHACODE>" + userAlphaCode 
			+ "</USERALPHACODE><CUSTID>" + customerId 
			+ "</CUSTID><OPT>1</OPT><TRNDATE>" + trnDate + "</TRNDATE>"
			+ "<CUSTOMERGROUP>" + customerGroup + "</CUSTOMERGROUP>"			
			+ super.requestFooter	 
			+ "</VSTLREQUEST>";				
		return accountListXml;
	}
	/**
	 * Fills the credit list with the customer's own accounts, skipping any whose BRANCHNAME is
	 * WALLET BRANCH, after resetting all four parallel lists.
	 */
	private void loadCreditAccounts() {
		final Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if(lastMessage.length() > 0) return;
				accountNumbers.clear();
				accountNumbers.add(0, getResources().getString(ResourceIds2.selectAccountOption));
				bicNames.clear();
				bicNames.add(0, "0");
				branchNames.clear();
				branchNames.add(0, "0");
				accountNames.clear();
				accountNames.add(0, "0");
				int count = 0;
				try { count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT")); } catch(Exception c) { }
				for(int x=1; x <= count; x++) {
					if(parseTagValueChecked(responseXml, "BRANCHNAME" + x).equals("WALLET BRANCH"))  continue; 
					accountNumbers.add(parseTagValueChecked(responseXml, "ACNO" + x));
					accountNames.add(parseTagValueChecked(responseXml, "NAME" + x));
					// Own accounts have no bank or branch names, so blanks are added to keep
					// bicNames and branchNames the same length as accountNumbers.
					bicNames.add("");
					branchNames.add("");
				}				
				creditAccountAdapter.notifyDataSetChanged();
			}
		};
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					responseXml = sendRequest(standinstruct.this, 
							"Accounts.asmx", "GetTransferCreditAccountList", buildTransferAccountListXml(), "1");
					responseHandler.sendEmptyMessage(0);
				} catch(Exception e) {
					lastMessage = getResources().getString(ResourceIds2.connectionError);
					responseHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * Sends the standing instruction on a worker thread. The handler shows errorMessage in the
	 * success dialog, whose OK closes the screen, or otherwise in the error dialog.
	 */
	private void submitRequest() {
		final Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if(!requestSucceeded)  {
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				} else {
					successDialogBuilder.setMessage(errorMessage);
					successDialogBuilder.show();
				}
			}
		};
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					// The XML is built, then hashed, then the checksum is appended, in that order,
					// so the hash covers only the request body.
					requestXml = buildStandingInstructionXml(confirmField.getText().toString(), pinField.getText().toString(), 1);
					requestChecksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestChecksum);
					
					/*** Executing the Standing Instruction Request ***/
					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams params = httpClient.getParams();
					// The connect and read timeouts are 120000 ms each; a timeout lands in the
					// catch block below.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase accRequest = new HttpPost("https://apps.bank.example/MWWS/coreaccounts.asmx/StandingInstructionRequest");
					List accPairs = new ArrayList();
					accPairs.add(new BasicNameValuePair("strRequest", requestXml));
					// The XML goes as a single URL-encoded form field, strRequest, as in the other
					// direct posts.
					UrlEncodedFormEntity accEntity = new UrlEncodedFormEntity(accPairs, "UTF-8");
					accRequest.setEntity(accEntity);
					HttpEntity responseEntity = httpClient.execute(accRequest).getEntity();
					// Unlike the beneficiary and validation calls, a missing entity is reported
					// here as an empty response.
					if(responseEntity != null) {
						responseXml= EntityUtils.toString(responseEntity).toUpperCase();
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") 
								|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE")) 
								errorMessage = getResources().getString(ResourceIds2.doctypeResponseError);
							else
								errorMessage = getResources().getString(ResourceIds2.htmlErrorResponse);
							responseHandler.sendEmptyMessage(0);
							return;
						}
					} else {
						errorMessage = getResources().getString(ResourceIds2.emptyResponse);
						responseHandler.sendEmptyMessage(0);
						return;
					}
					
					// A missing marker gives -1 and is rejected; a normal reply starting with
					// <VSTLRESPONSE> gives 1.
					if(responseXml.indexOf("VSTLRESPONSE") <= 0) {
						errorMessage = getResources().getString(ResourceIds2.invalidResponse);
						responseHandler.sendEmptyMessage(0);
						return;
					}
					
					// The reply is upper-cased, so escaped markup appears as &LT;, &GT; and &AMP;.
					// Decoding these turns the embedded payload back into tags before the
					// VSTLRESPONSE body is extracted and hashed.
					String cleanXml = BankActivity.replaceText(responseXml, "&LT;", "<");
					cleanXml = BankActivity.replaceText(cleanXml,  "&GT;", ">");
					cleanXml = BankActivity.replaceText(cleanXml, "&AMP;", "&");
					// the response checksum is computed, extracted and compared
					String calculatedChecksum = sha512Hash("<VSTLRESPONSE>"
							+ BankActivity.extractXmlTag(cleanXml, "VSTLRESPONSE") 
							+ "</VSTLRESPONSE>");
					
					// The checksum is checked only when the reply carries VSTLCHECKSUM; a reply
					// without it goes straight to the result code. The comparison ignores case
					// because the received value was upper-cased along with the rest of the reply.
					if(responseXml.indexOf("VSTLCHECKSUM") > 0) {
						String receivedChecksum = BankActivity.extractXmlTag(cleanXml, "VSTLCHECKSUM");
						if(!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)) {
							requestSucceeded = false;
							errorMessage = getResources().getString(ResourceIds2.invalidResponse);
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					// On success, errorMessage carries the confirmation text with the returned
					// SICODE; on failure, it joins RESULTDESC and REFERENCENO with no separator.
					if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
						requestSucceeded = true;
						errorMessage =  "Standing Instruction Request Placed Successfully. Your SI Code : " 
							+ parseTagValueChecked(responseXml, "SICODE");
						responseHandler.sendEmptyMessage(0);
					} else {
						requestSucceeded = false;							
						errorMessage =  parseTagValueChecked(responseXml, "RESULTDESC") + 
							parseTagValueChecked(responseXml, "REFERENCENO");
						responseHandler.sendEmptyMessage(0);
					}
				} catch(Exception e) {
					// Any exception, including a timeout, is shown as a connection error.
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					responseHandler.sendEmptyMessage(0);
				}
			}
		}.start();	
	}
		
	
	/**
	 * Loads saved beneficiaries and keeps only entries whose RT tag equals recordType, refilling
	 * the parallel credit lists. Without a network connection, the message goes to messageText and
	 * no thread is started.
	 */
	private void loadBeneficiaries(final String recordType) {
		if(!isNetworkAvailable(this)) {
			errorMessage = getResources().getString(ResourceIds2.noNetworkConnection);
			messageText.setText(errorMessage);
			return;	
		}
		progressDialog.show();
		final Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// An empty errorMessage means success; the worker sets errorMessage on every path
				// before messaging.
				if(errorMessage.length() > 0) {
					messageText.setText(errorMessage);	
					return;			
				}
				accountNumbers.clear();
				accountNumbers.add(0, getResources().getString(ResourceIds2.selectAccountOption));
				accountNames.clear();
				accountNames.add(0, "0");
				bicNames.clear();
				bicNames.add(0, "0");
				branchNames.clear();
				branchNames.add(0, "0");
				// Unlike the account loaders, this parse is not wrapped in a try, so a successful
				// reply must carry a numeric COUNT.
				int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
				if(count > 0) {
					// position counts kept entries from 1, so the four lists stay aligned even
					// when records of other types are skipped. For example, RT values 1, 5, 1 with
					// recordType 1 put records 1 and 3 at positions 1 and 2.
					int position = 1;
					for(int x=1; x <= count; x++) {
						if(parseTagValueChecked(responseXml, "RT" + x).equals(recordType)) {
							accountNames.add(position, parseTagValueChecked(responseXml, "ACNAME" + x));
							accountNumbers.add(position, parseTagValueChecked(responseXml, "ACNO" + x));
							String bicName = "";
							String branchName = "";
							 
							// Only record type 2 reads the optional bank and branch tags, each
							// checked with containsTag first; other kept records get blanks.
							if(parseTagValueChecked(responseXml, "RT" + x).equals("2")) {
								if(containsTag(responseXml, "RECBICNAME" + x)) 
									bicName = parseTagValueChecked(responseXml, "RECBICNAME" + x);
								if(containsTag(responseXml, "RECBRANCHNAME" + x)) 
									branchName = parseTagValueChecked(responseXml, "RECBRANCHNAME" + x);
							}
							bicNames.add(position, bicName);
							branchNames.add(position, branchName);
							position += 1;
						} /* End if Correct Record Type */
					} /* End for loop */
				}
				creditAccountAdapter.notifyDataSetChanged();
				
			}
		};
		new Thread() {
			public void run() {
				try {
					// Built inline and carrying only the user code and footer, with no customer
					// id.
					requestXml  = "<VSTLREQUEST><REQUESTTYPE>GETBENEFICIARYLIST</REQUESTTYPE><UNIQUEREQNO>" 
						+ UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>20</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>"
						+"<APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" 
						+ BankActivity.requestFooter
					+ "</VSTLREQUEST>";
					requestChecksum = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestChecksum);
					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase accRequest = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GetBeneficiaryList");
					List accPairs = new ArrayList();
					accPairs.add(new BasicNameValuePair("strRequest", requestXml));
					UrlEncodedFormEntity accEntity = new UrlEncodedFormEntity(accPairs, "UTF-8");
					accRequest.setEntity(accEntity);
					HttpEntity responseEntity = httpClient.execute(accRequest).getEntity();
					if(responseEntity != null) {
						responseXml= EntityUtils.toString(responseEntity).toUpperCase();
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") 
								|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE")) 
								errorMessage = getResources().getString(ResourceIds2.doctypeResponseError);
							else
								errorMessage = getResources().getString(ResourceIds2.htmlErrorResponse);
							responseHandler.sendEmptyMessage(0);
							return;
						}
					}
					
					if(responseXml.indexOf("VSTLRESPONSE") <= 0) {
						errorMessage = getResources().getString(ResourceIds2.invalidResponse);
						responseHandler.sendEmptyMessage(0);
						return;
					}
					
					// Success is signalled by an empty errorMessage; the list itself is parsed
					// from responseXml later, on the main thread.
					if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
						errorMessage = "";
						responseHandler.sendEmptyMessage(0);
						return;
					} else {
						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
						responseHandler.sendEmptyMessage(0);
						return;
					}
				} catch(Exception e) {
					e.printStackTrace();
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					responseHandler.sendEmptyMessage(0);
					return;
				}
				
			}
		}.start();
	}
		
	
	
	/**
	 * Requests an OTP after the confirm button's checks pass. On success it shows the OTP notice
	 * and hides the confirm button, so the PIN step is reached only through that dialog's OK. On
	 * failure the confirm button stays visible for another try.
	 */
	private void requestOtp() {
		if(!isNetworkAvailable(this)) {
			// A string resource id is passed, so the builder resolves the text itself.
			errorDialogBuilder.setMessage(ResourceIds2.noNetworkConnection);
			errorDialogBuilder.show();
			return;
		}
		
		progressDialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if(errorMessage.equals("")) {
					otpDialogBuilder.setMessage("You will received an OTP (One Time Password) on the Mobile Number Register with the bank");

					otpDialogBuilder.show();
					confirmButton.setVisibility(View.GONE);
				} else {
					confirmButton.setVisibility(View.VISIBLE);
					errorDialogBuilder.setMessage(errorMessage);
					errorDialogBuilder.show();
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					requestXml = buildPinProcessXml();
					requestChecksum = BankActivity.sha512Hash(requestXml);
					requestXml = BankActivity.appendChecksum(requestXml, requestChecksum);
					/*** Executing the OTP Request ***/
					HttpClient httpClient = BankActivity.createHttpClient();
					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase accRequest = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/GeneralPinProcess");
					List accPairs = new ArrayList();
					accPairs.add(new BasicNameValuePair("strRequest", requestXml));
					UrlEncodedFormEntity accEntity = new UrlEncodedFormEntity(accPairs, "UTF-8");
					accRequest.setEntity(accEntity);
					HttpEntity responseEntity = httpClient.execute(accRequest).getEntity();
					if(responseEntity != null) {
						responseXml= EntityUtils.toString(responseEntity).toUpperCase();
						if (responseXml.toUpperCase().startsWith("<!DOCTYPE") 
								|| responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
							if(responseXml.toUpperCase().startsWith("<!DOCTYPE")) 
								errorMessage = getResources().getString(ResourceIds2.doctypeResponseError);
							else
								errorMessage = getResources().getString(ResourceIds2.htmlErrorResponse);
							handler.sendEmptyMessage(0);
							return;
						}
					} else {
						errorMessage = getResources().getString(ResourceIds2.emptyResponse);
						handler.sendEmptyMessage(0);
						return;
					}
					if(responseXml.indexOf("VSTLRESPONSE") <= 0) {
						errorMessage = getResources().getString(ResourceIds2.invalidResponse);
						handler.sendEmptyMessage(0);
						return;
					}
					
					// otpId is read only from a successful reply, and errorMessage is cleared
					// because the handler treats an empty message as success.
					if(parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
						errorMessage = "";
						otpId = parseTagValueChecked(responseXml, "OTPID");
						handler.sendEmptyMessage(0);
						return;
					}	else {
						errorMessage = parseTagValueChecked(responseXml, "RESULTDESC");
						handler.sendEmptyMessage(0);
						return;
					}
				} catch(Exception e) {
					e.printStackTrace();
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();		
	}
	
	
	
	/**
	 * Opens a date picker chosen by the tag that onCreate set on each image button; any other tag
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag().toString().equalsIgnoreCase("expdate"))    
			showDialog(DATE_DIALOG_ID);
		else if(v.getTag().toString().equalsIgnoreCase("sidate"))     
			showDialog(1000);
	}
	
	/**
	 * Builds the form in a fixed order: layout, placeholder list entries, dialogs, view lookups,
	 * adapters, listeners, then the first account load. The lists must hold their placeholders
	 * before the adapters are bound, and errorMessage and progressDialog must be set before any
	 * request starts.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View mainView = layoutInflater.inflate(LayoutIds.standingInstruction, null);
		setContentView(mainView);
		
		// Seeds index 0 of every credit list with its placeholder so the spinner shows a prompt
		// before any load completes.
		accountNumbers.clear();
		accountNumbers.add(0, getResources().getString(ResourceIds2.selectAccountOption));
		bicNames.clear();
		bicNames.add(0, "0");
		branchNames.clear();
		branchNames.add(0, "0");
		accountNames.clear();
		accountNames.add(0, "0");
		
		// The inherited debit lists are cleared and reseeded here because loadDebitAccounts
		// refills them only after its reply arrives.
		accountListData.clear();
		transferAccountLabels.clear();
		favouriteAccountLabels.clear();
		transferAccountNumbers.clear();
		favouriteAccountNumbers.clear();
		transferAccountNumbers.add(0, getResources().getString(ResourceIds2.selectOption));
		transferAccountLabels.add(0, getResources().getString(ResourceIds2.selectOption));
		favouriteAccountNumbers.add(0, getResources().getString(ResourceIds2.selectOption));
		favouriteAccountLabels.add(0, getResources().getString(ResourceIds2.selectOption));
		
		ImageView exitButton = (ImageView) findViewById(ViewIds.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showExitDialog(standinstruct.this);
			}
		});
		
		ImageView backButton = (ImageView) findViewById(ViewIds.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
				
		// The error dialog only closes itself; the success dialog below cannot be cancelled and
		// closes the screen on OK.
		errorDialogBuilder = new AlertDialog.Builder(this);
		errorDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		errorDialogBuilder.setPositiveButton(ResourceIds2.okButton, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
		});
		
		successDialogBuilder = new AlertDialog.Builder(this);
		successDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		successDialogBuilder.setCancelable(false);
		successDialogBuilder.setPositiveButton(ResourceIds2.okButton, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
		});
				
		messageText = (TextView)findViewById(ViewIds.messageText);
		headerText = (TextView)findViewById(ViewIds.headerText);
		rateHintText = (TextView)findViewById(ViewIds.rateHintText);
		
		topLayout = (LinearLayout)findViewById(ViewIds.topLayout);
		bottomLayout = (LinearLayout)findViewById(ViewIds.bottomLayout);
				
		creditAccountRadio = (RadioButton)findViewById(ViewIds.creditAccountRadio);
		internalRadio = (RadioButton)findViewById(ViewIds.internalRadio);
		externalRadio = (RadioButton)findViewById(ViewIds.externalRadio);
		
		debitAccountSpinner = (Spinner)findViewById(ViewIds.debitAccountSpinner);
		creditAccountSpinner = (Spinner)findViewById(ViewIds.creditAccountSpinner);
		periodTypeSpinner = (Spinner)findViewById(ViewIds.periodTypeSpinner);
		
		walletLayout = (LinearLayout)findViewById(ViewIds.walletLayout);
		detailsLayout = (LinearLayout)findViewById(ViewIds.detailsLayout);
		
		final TextView accountNameView = (TextView)findViewById(ViewIds.accountNameText);
		final TextView bicView = (TextView)findViewById(ViewIds.bicNameText);
		final TextView branchView = (TextView)findViewById(ViewIds.branchNameText);
		
		amountField = (EditText)findViewById(ViewIds.amountField);
		periodField = (EditText)findViewById(ViewIds.periodField);

		remarksField = (EditText)findViewById(ViewIds.remarksField);
		accountNoField = (EditText)findViewById(ViewIds.accountNoField);

		beneficiaryNameRow = (TableRow)findViewById(ViewIds.beneficiaryNameRow);
		beneficiaryAccountRow = (TableRow)findViewById(ViewIds.beneficiaryAccountRow);
		bankRow = (TableRow)findViewById(ViewIds.bankRow);
		branchRow = (TableRow)findViewById(ViewIds.branchRow);

		// Period-type labels and the codes sent for them share indexes: 0 is the placeholder, 1
		// Fixed and 2 Variable.
		periodTypeLabels.clear();
		periodTypeLabels.add(0, getResources().getString(ResourceIds2.selectOption));
		periodTypeLabels.add(1, "Fixed");
		periodTypeLabels.add(2, "Variable");
		
		periodTypeCodes.clear();
		periodTypeCodes.add(0, "0");
		periodTypeCodes.add(1, "1");
		periodTypeCodes.add(2, "2");
		
		// The adapters wrap the lists themselves, so later clear and add calls followed by
		// notifyDataSetChanged update the spinners.
		debitAccountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, transferAccountLabels);
		debitAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		debitAccountSpinner.setAdapter(debitAccountAdapter);
		debitAccountSpinner.setClickable(true);
		debitAccountSpinner.requestFocus(0);
		
		creditAccountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountNumbers);
		creditAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		creditAccountSpinner.setAdapter(creditAccountAdapter);
		creditAccountSpinner.setClickable(true);
		creditAccountSpinner.requestFocus(0);
		
		periodTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, periodTypeLabels);
		periodTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodTypeSpinner.setAdapter(periodTypeAdapter);
		periodTypeSpinner.setClickable(true);
		periodTypeSpinner.requestFocus(0);
		
			
		// Hides the rate hint when the placeholder is selected; any real selection leaves it as it
		// is.
		debitAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				if(position <= 0)
					rateHintText.setVisibility(View.GONE);
				else
					return;
			}
			
			public void onNothingSelected(AdapterView parent) {
				
			}
		});
		
		// Must be set before the first request, because the beneficiary and OTP handlers call
		// length and equals on it.
		errorMessage = "";
		expiryDateField = (EditText)findViewById(ViewIds.expiryDateField);
		siDateField = (EditText)findViewById(ViewIds.siDateField);
		ImageButton imgBtn = (ImageButton)findViewById(ViewIds.expiryDateButton);
		ImageButton imgBtn2 = (ImageButton)findViewById(ViewIds.siDateButton);
		// The tags route both image buttons through this class's onClick.
		imgBtn.setTag("expdate");
		
		imgBtn.setOnClickListener(this);
		imgBtn2.setOnClickListener(this);
		imgBtn2.setTag("sidate");
		
		cal = Calendar.getInstance();
		initialDay = cal.get(Calendar.DAY_OF_MONTH);
		initialMonth = cal.get(Calendar.MONTH);
		initialYear = cal.get(Calendar.YEAR);
		
		pinField = (EditText)findViewById(ViewIds.pinField);
		confirmField = (EditText)findViewById(ViewIds.confirmField);
		resultTable = (TableLayout)findViewById(ViewIds.resultTable);
		final TableLayout resultPanel = (TableLayout)findViewById(ViewIds.resultPanel);

		// OK on the OTP notice locks the entered form and reveals the PIN/confirm panel and the
		// submit button; this is the only place the submit step is made visible.
		otpDialogBuilder = new AlertDialog.Builder(this);
		otpDialogBuilder.setTitle(ResourceIds2.dialogTitle);
		
		otpDialogBuilder.setPositiveButton(ResourceIds2.okButton, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						creditAccountRadio.setEnabled(false);
						internalRadio.setEnabled(false);
						
						debitAccountSpinner.setEnabled(false);
						creditAccountSpinner.setEnabled(false);
						
						amountField.setEnabled(false);
						
						siDateField.setEnabled(false);
						expiryDateField.setEnabled(false);
						periodTypeSpinner.setEnabled(false);
						periodField.setEnabled(false);
						
						remarksField.setEnabled(false);
						
						resultTable.setVisibility(View.VISIBLE);
						resultPanel.setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.VISIBLE);
					}
		 });
		
		beneficiaryNameRow.setVisibility(View.GONE);
		beneficiaryAccountRow.setVisibility(View.GONE);
		bankRow.setVisibility(View.GONE);
		branchRow.setVisibility(View.GONE);
		// Created before loadDebitAccounts, which shows it straight away.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.progressTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.appIcon);
		progressDialog.setCancelable(false);
		loadDebitAccounts();
		
		// Shared by the validation listener and both buttons for input prompts; each use replaces
		// the previous message.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(ResourceIds2.progressTitle);
		dialogBuilder.setNeutralButton(ResourceIds2.okButton, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
		});
		
		// Each radio resets the credit spinner to the placeholder and refills the shared credit
		// lists from its own source: own accounts, beneficiaries of record type 5, or
		// beneficiaries of record type 1. Whichever load finishes last decides the list shown.
		creditAccountRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked) {
					creditAccountSpinner.setSelection(0);
					loadCreditAccounts();
					walletLayout.setVisibility(View.GONE);
					detailsLayout.setVisibility(View.VISIBLE);
					beneficiaryNameRow.setVisibility(View.GONE);
					beneficiaryAccountRow.setVisibility(View.GONE);
					bankRow.setVisibility(View.GONE);
					branchRow.setVisibility(View.GONE);
				}
			}
		});
		
		internalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked) {
					creditAccountSpinner.setSelection(0);
					loadBeneficiaries("5");
					walletLayout.setVisibility(View.GONE);
					detailsLayout.setVisibility(View.VISIBLE);
					beneficiaryNameRow.setVisibility(View.GONE);
					beneficiaryAccountRow.setVisibility(View.GONE);
					bankRow.setVisibility(View.GONE);
					branchRow.setVisibility(View.GONE);
				}
			}
		});
		
		externalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked) {
					creditAccountSpinner.setSelection(0);
					accountNameView.setText("");
					loadBeneficiaries("1");
					walletLayout.setVisibility(View.GONE);
					detailsLayout.setVisibility(View.VISIBLE);
					beneficiaryNameRow.setVisibility(View.GONE);
					beneficiaryAccountRow.setVisibility(View.GONE);
					bankRow.setVisibility(View.GONE);
					branchRow.setVisibility(View.GONE);
				}
			}
		});
		
		// Position 0 is the placeholder and clears the details. Other positions read the parallel
		// lists at the same index, which works only while all four lists are aligned.
		creditAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				if(position == 0) {
					accountNameView.setText("");
					bicView.setText("");
					branchView.setText("");
				} else {
					accountNameView.setText(accountNames.get(creditAccountSpinner.getSelectedItemPosition()));
					bicView.setText(bicNames.get(creditAccountSpinner.getSelectedItemPosition()));
					branchView.setText(branchNames.get(creditAccountSpinner.getSelectedItemPosition()));
				}
			}
			
			public void onNothingSelected(AdapterView parent) { 
				 }
		});
		
		
		confirmButton = (Button)findViewById(ViewIds.confirmButton);
		submitButton = (Button)findViewById(ViewIds.submitButton);
		submitButton.setVisibility(View.GONE);
		// Validation runs each time the account-number field loses focus.
		accountNoField.setOnFocusChangeListener(new AccountValidationFocusListener(this, dialogBuilder, accountNameView));
		
		// Checks run in a fixed order and stop at the first failure, which shows a prompt and
		// focuses the field: debit account, credit account, amount, start date, expiry date,
		// period type, period, network. A placeholder selection is detected by comparing the
		// selected text with the placeholder string.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(debitAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().
						getString(ResourceIds2.selectOption))) {
					dialogBuilder.setMessage(ResourceIds2.selectAccountMessage);
					dialogBuilder.show();
					debitAccountSpinner.requestFocus(0);
					return;
				} 
				if(creditAccountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().
						getString(ResourceIds2.selectAccountOption))) {
					dialogBuilder.setMessage(ResourceIds2.selectAccountMessage);
					dialogBuilder.show();
					creditAccountSpinner.requestFocus(0);
					return;
				}
				if(amountField.getText().toString().length() == 0) {
					dialogBuilder.setMessage(ResourceIds2.enterAmountMessage);
					dialogBuilder.show();
					amountField.requestFocus(0);
					return;
				}
				if(siDateField.getText().toString().length() == 0) {
					dialogBuilder.setMessage(ResourceIds2.enterSiDateMessage);
					dialogBuilder.show();
					siDateField.requestFocus(0);
					return;
				}
				if(expiryDateField.getText().toString().length() == 0) {
					dialogBuilder.setMessage(ResourceIds2.enterExpiryDateMessage);
					dialogBuilder.show();
					expiryDateField.requestFocus(0);
					return;
				}
				if(periodTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString
						(ResourceIds2.selectOption))) {
					dialogBuilder.setMessage(ResourceIds2.selectPeriodTypeMessage);
					dialogBuilder.show();
					periodTypeSpinner.requestFocus(0);
					return;
				}
				if(periodField.getText().toString().length() == 0) {
					dialogBuilder.setMessage("Please Enter Period");
					dialogBuilder.show();
					periodField.requestFocus(0);
					return;
				}
				
				if(!isNetworkAvailable(standinstruct.this)) {
					dialogBuilder.setMessage(ResourceIds2.noNetworkConnection);
					dialogBuilder.show();
					return;
				}

				requestOtp();
			}
		});
		
		// Reached only after the OTP dialog reveals this button. It requires PIN and confirmation
		// text and a network connection before sending.
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(pinField.getText().toString().length() == 0) {
					dialogBuilder.setMessage(ResourceIds2.enterPinMessage);
					dialogBuilder.show();
					pinField.requestFocus();
					return;
				}	
				if(confirmField.getText().toString().length() == 0) {
					dialogBuilder.setMessage(ResourceIds2.enterConfirmMessage);
					dialogBuilder.show();
					confirmField.requestFocus();
					return;
				}
				
				if(!isNetworkAvailable(standinstruct.this)) {
					dialogBuilder.setMessage(ResourceIds2.noNetworkConnection);
					dialogBuilder.show();
					return;
				}
				submitRequest();
			}
		});
	}
	
	
	/**
	 * Maps the dialog ids used in onClick to pickers that open on the date captured in onCreate;
	 * unknown ids give null. Android's managed dialogs call this once per id and reuse the dialog
	 * afterwards.
	 */
	@Override
	  protected Dialog onCreateDialog(int id) {
	 switch (id) {
	 case 999:    // expiry date
	  return new DatePickerDialog(this, expiryDateListener, initialYear, initialMonth, initialDay);
	 case 1000:   // start date
	  return new DatePickerDialog(this, siDateListener, initialYear, initialMonth, initialDay);
	 }
	 return null;
	}

	
	/**
	 * This and the lifecycle methods below only delegate to the superclass.
	 */
	protected void onDestroy(){
		super.onDestroy();
	}
	
	
	public void onPause(){
		super.onPause();
	}

	protected void onRestart(){
		super.onRestart();
	}

	protected void onResume(){
		super.onResume();
	}
	
	public void onStop(){
		super.onStop();
	}
}
