/*
 * Runs a four-screen money transfer form. It loads account and reference lists from a bank web
 * service, collects sender, beneficiary and intermediary details, requests a one-time password and
 * then submits the transfer. onCreate seeds every list with a prompt entry, binds the views and
 * starts a chain in which loadAccounts, fetchIndustries, loadCurrencies and loadCities each start
 * the next only when the previous one left no error message. Every network method builds an XML
 * request, passes it through sha512Hash and appendChecksum, and posts it on a worker thread. It
 * then hands the outcome to a Handler on the UI thread through the shared fields responseXml and
 * errorMessage. The screens are ScrollViews shown one at a time, and both the back key and the
 * back image step through them in reverse.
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
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




/**
 * userAlphaCode, customerId, userType, emailId, cellNo, branchCode, trnDate and requestFooter are
 * not declared in this class, so they come from BankActivity. So do sha512Hash, appendChecksum,
 * createHttpClient, parseTagValueChecked and xorEncodeBase64.
 */
public class SwiftTransfer extends BankActivity 
{
	
	private static final String LOG_TAG = SwiftTransfer.class.getSimpleName(); 
	
	/**
	 * Navigation tests the visibility of these four screens in the order step one, step two, step
	 * three, summary. The first visible one decides where back goes, so only one should be visible
	 * at a time.
	 */
	private ScrollView scrollStepOne,scrollStepTwo,scrollStepThree,scrollSummary;
	/**
	 * The panel holding the OTP request controls; otpDialog hides it when moving to the summary.
	 */
	private LinearLayout panelOtp;
	private Spinner accountSpinner, industrySpinner,remittanceTypeSpinner,benefCitySpinner,
	intCitySpinner,currencySpinner,chargeSpinner;
    private EditText chequeNoField,amountField,benefAccountNoField,pinOtpField,benefBranchField,benefCityField,benefRegNoField,
    senderInfoField,benefAccountNameField,benefAccountAddressField,intAccountField,intCityField,
    benefIfscField,benefBicField,intBicField;
    private TextView  accountNameText,accountNoText, mobileText,emailText,cityText,countryText,buyingRateText,sellingRateText,
    marketRateText,partyDebitText,benefNameText,benefAddressText,intNameText,intAddressText,balanceText;
    private TextView sumAccountName,sumAccountNo,sumIndustry,sumRemittanceType,sumBuyingRate,sumSellingRate,sumAmount,sumPartyDebit,sumBenefAddress,sumIntCountry,sumIntAccount,sumBenefAccount,sumMobile,sumRemarks,sumEmail,sumBenefBic,sumBenefBranch,sumBenefCity,sumCharges;
    
    private Button btnNextStepOne,btnNextStepTwo,btnCalculate,btnLookupBeneficiary,btnLookupIntermediary,btnRequestOtp,btnSubmitTransfer;
	private LinearLayout layoutLocalBeneficiary,layoutForeignBeneficiary,layoutRateDetails,layoutAccountDetails;

	
    private ArrayList accountNoList = new ArrayList<String>();
    private ArrayList<String> accountTypeList = new ArrayList<String>();
    private ArrayList<String> remittanceLabels = new ArrayList<String>();
    private ArrayList<String> remittanceCodes = new ArrayList<String>();
    private ArrayList<String> bicList = new ArrayList<String>();
    private ArrayList<String> currencyNames = new ArrayList<String>();
    private ArrayList<String> benefCityNames = new ArrayList<String>();
    private ArrayList<String> benefCityCodes = new ArrayList<String>();
    private ArrayList<String> countryNames = new ArrayList<String>();
    private ArrayList<String> countryCodes = new ArrayList<String>();
    /**
     * The lists from accountEmails through accountMobiles are parallel. Entry i of each describes
     * the same account and matches position i of accountSpinner, with index 0 holding the prompt
     * placeholder. currencyCodes also receives account currency codes in loadAccounts, and
     * loadCurrencies writes into it as well.
     */
    private ArrayList<String> accountEmails = new ArrayList<String>();
    private ArrayList<String> accountNoLabels = new ArrayList<String>();
    private ArrayList<String> accountBaseTypes = new ArrayList<String>();
    private ArrayList<String> currencyCodes = new ArrayList<String>();
    private ArrayList<String> walletIds = new ArrayList<String>();
    private ArrayList<String> accountFvrs = new ArrayList<String>();
    private ArrayList<String> accountTitles = new ArrayList<String>();
    private ArrayList<String> accountAddresses = new ArrayList<String>();
    private ArrayList<String> accountCities = new ArrayList<String>();
    private ArrayList<String> accountCountries = new ArrayList<String>();
    private ArrayList<String> accountMobiles = new ArrayList<String>();
    private ArrayList<String> accountOtherList = new ArrayList<String>();
    /**
     * industryCodes and industryNames line up with industrySpinner positions. The code at the
     * selected position is sent as INDUSTRY.
     */
    private ArrayList<String> industryCodes = new ArrayList<String>();
    private ArrayList<String> industryNames = new ArrayList<String>();
    /**
     * chargeLabels is shown in chargeSpinner, and the code at the same index is sent as CHGDTL.
     */
    private ArrayList<String> chargeLabels = new ArrayList<String>();
    private ArrayList<String> chargeCodes = new ArrayList<String>();
    
    /**
     * These rate lists line up with currencyNames. Index 0 holds "0" for the prompt row, so
     * Double.parseDouble never sees an empty placeholder.
     */
    private ArrayList<String> sellingRates = new ArrayList<String>();
    private ArrayList<String> buyingRates = new ArrayList<String>();
    
    private ArrayAdapter listAdapter;
    /**
     * One progress dialog is shared by all requests. Each request method shows it before starting
     * its worker, and its handler dismisses it.
     */
    ProgressDialog progressDialog;
    AlertDialog.Builder  errorDialog, successDialog,otpDialog;
    /**
     * Holds the last response body, already uppercased. A worker thread writes it, and the handler
     * reads it after the message arrives. The next request replaces it, so values must be read in
     * the handler that follows the request.
     */
    String responseXml = null;
	/**
	 * Scratch state for the request being sent. Each worker overwrites both before posting.
	 */
	private String requestSignature="";
	private String requestXml="";
	/**
	 * Stays null until one of the start-up loaders fails. requestOtp, submitTransfer and
	 * lookupBeneficiary set it to "" on success. Any non-empty text is shown in errorDialog.
	 */
	String errorMessage=null;
	/**
	 * Every request method except loadBalance replaces this before starting its thread. The worker
	 * reads the field when it sends, so the message goes to whichever handler is current at that
	 * moment.
	 */
	Handler resultHandler;
    /**
     * Empty until requestOtp succeeds. It then holds the OTPID from the reply, which
     * buildTransferRequest sends back as OTPID.
     */
    private String otpId = "";
    
	/**
	 * Second link of the start-up chain. It fills industryCodes and industryNames from the server
	 * and, when no error message is set, continues with loadCurrencies.
	 */
	private void fetchIndustries()
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				((ArrayAdapter) industrySpinner.getAdapter()).notifyDataSetChanged();
				// The adapter is refreshed before the error check, so any rows added before a
				// failure still appear. On error the chain stops here, and the currency and city
				// spinners keep only their prompt row.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
					return;
				}
				// Starting the next loader from this handler keeps the loaders strictly one after
				// another, since they share requestXml, responseXml and resultHandler.
				loadCurrencies();
			}
		};

		new Thread()
		{
			public void run() 
			{
				// The request is built on the worker thread. sha512Hash works on the complete XML,
				// and that result goes with it into appendChecksum, whose output replaces
				// requestXml. Any edit to the request text must therefore happen before these two
				// calls.
				requestXml = buildIndustryRequest();
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					// Both the connection timeout and the socket read timeout are 120000 ms, two
					// minutes each. A stalled server keeps the progress dialog up that long before
					// the catch block reports a network error.
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetForexMasterData");
					// The whole signed XML travels as one form field named strRequest, URL-encoded
					// as UTF-8.
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						// The body is uppercased once here. Every later parseTagValueChecked call
						// therefore uses uppercase tag names such as RESULTCODE and COUNT, and
						// text values like names and addresses also arrive uppercase.
						responseXml= EntityUtils.toString(response).toUpperCase();
						// A body starting with a DOCTYPE or an HTML error title is a web page
						// rather than the expected XML. It is reported with the generic server
						// error text instead of being parsed.
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get industry response: " + responseXml);
					// A RESULTCODE of "0" means success. Any other value makes RESULTDESC the
					// message the handler shows.
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						// COUNT gives how many numbered entries follow, starting at 1. For COUNT 3
						// the loop reads CODE1 to CODE3 and NAME1 to NAME3. A missing or
						// non-numeric COUNT throws NumberFormatException, which the catch block
						// reports as a network error.
						int industryCount = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
						for (int i = 1; i<=industryCount;i++)
						{
							// Inserting at index i appends, because index 0 holds the prompt and
							// each earlier pass added one entry. For i = 1 the list has size 1, so
							// CODE1 lands at position 1, which is spinner position 1.
							industryCodes.add(i, parseTagValueChecked(responseXml,"CODE"+i));
							industryNames.add(i, parseTagValueChecked(responseXml,"NAME"+i));
						}
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Every exception on this thread ends here, including parse failures, so the
					// user sees the network error text whatever the cause.
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();  
	}
	
	/**
	 * Builds the GetForexMasterData request with REFTYPE 7. The city, currency and beneficiary
	 * builders use the same envelope and differ only in REFTYPE and REFCODE. Each call draws a
	 * fresh random UUID, so every request carries a distinct UNIQUEREQNO.
	 */
	private String buildIndustryRequest()
	{
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" +
				"<REFTYPE>"+7+"</REFTYPE>" +
				"<REFCODE></REFCODE>" +
				requestFooter + 
				"</VSTLREQUEST>";
		return request;
		
	}
	
	/**
	 * Builds the GENERALPINPROCESS request from the user, customer, email and cell number values.
	 * STATUS and OPTID are fixed at 0, and EMAILPWDREQUIRED, SMSPWDREQ and PROVIDER are fixed at
	 * 1.
	 */
	private String buildOtpRequest()
	{
		String request = "<VSTLREQUEST>" +
				"<REQUESTTYPE>GENERALPINPROCESS</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
				"<USERTYPE>"+userType+"</USERTYPE>" +
				"<PRIMUSER></PRIMUSER>" +
				"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
				"<STATUS>0</STATUS>" +
				"<CUSTID>" +customerId+"</CUSTID>" +
				"<EMAILID>"+ emailId +"</EMAILID>" +
				"<EMAILPWDREQUIRED>1</EMAILPWDREQUIRED>" +
				"<OPTID>0</OPTID>" +
				"<SMSPWDREQ>1</SMSPWDREQ>" +
				"<CELLNO>"+cellNo+"</CELLNO>" +
				"<PROVIDER>1</PROVIDER>" +
				"<BANKNAME></BANKNAME>" +
				requestFooter + 
				"</VSTLREQUEST>";
		return request;
		
	}
	
	/**
	 * Asks the server for a one-time password once step three passes validation. On success the
	 * handler stores OTPID in otpId and shows otpDialog, whose OK button moves to the summary
	 * screen where the code is typed.
	 */
	private void requestOtp()
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				// This test needs errorMessage to be non-null. Every path of the worker below
				// assigns it, with "" for success, before sending the message.
				if(errorMessage.length()>0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show(); 
				}
				else
				{
					// otpId is read here because responseXml is overwritten by the next request,
					// and submitTransfer needs this value later.
					otpId = parseTagValueChecked(responseXml, "OTPID");
					otpDialog.setMessage("OTP Send To Your EMAIL ID and Mobile Number"); 
					otpDialog.show(); 
				}

			}
		};
		new Thread()
		{
			public void run() 
			{
				// Same build, sign and post sequence as the other requests, aimed at the
				// GeneralPinProcess endpoint.
				requestXml = buildOtpRequest();
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GeneralPinProcess");
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get industry response: " + responseXml);
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						// Setting "" clears any text left by an earlier failure. That is what
						// sends the handler down the success branch.
						errorMessage = "";
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();  
	}
	/**
	 * Gathers the inputs of all three steps into the transfer request. Spinner choices are sent by
	 * indexing the parallel code lists with the selected position. Industry position 2 sends
	 * industryCodes.get(2), and the charge spinner on "Our Party" (position 2) sends "1".
	 */
	private String buildTransferRequest()
	{
		String dateTimeStamp;
		// Every "/" is removed from trnDate, so a slash-separated date such as dd/mm/yyyy becomes
		// eight digits.
		dateTimeStamp = trnDate.replace("/", "");
		// The PIN or OTP typed on the summary screen goes through xorEncodeBase64, and the result
		// is trimmed before it is placed in EMAILPIN.
		String encodedPin = xorEncodeBase64(pinOtpField.getText().toString());
		// DRACNO is the accountSpinner row text, which is the ACNO loaded for that account.
		// BENCOUNTRY and INTCOUNTRY both index benefCityCodes, because both city spinners display
		// benefCityNames. The rate and party debit values are whatever their TextViews currently
		// show.
		String request = "<VSTLREQUEST>" +
				"<REQUESTTYPE>TRANSFERTOSWIFTREQUEST</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<USERTYPE>" + userType + "</USERTYPE>" +
				"<BRANCHCODE>" + branchCode + "</BRANCHCODE>" +
				"<CODE>25</CODE>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
				"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
				" <TRNDATE>"+ dateTimeStamp + "</TRNDATE>"	+
				"<DRACNO>" + accountSpinner.getSelectedItem().toString() + "</DRACNO>" +
				"<INDUSTRY>" + industryCodes.get(industrySpinner.getSelectedItemPosition())+ "</INDUSTRY>" +
				"<REMITTANCETYPE>" +remittanceCodes.get(remittanceTypeSpinner.getSelectedItemPosition()) + "</REMITTANCETYPE>" +
				" <CHEQUENO>"+chequeNoField.getText().toString()+"</CHEQUENO>" +
				"<CURRENCY>" + currencySpinner.getSelectedItem().toString()+"</CURRENCY>" +
				"<AMOUNT>" + amountField.getText().toString() + "</AMOUNT>" +
				"<BUYINGRATE>" + buyingRateText.getText().toString() + "</BUYINGRATE>" +
				"<SELLINGRATE>" +sellingRateText.getText().toString()+ "</SELLINGRATE>" +
				"<MARKETRATE>" + marketRateText.getText().toString() + "</MARKETRATE>" +
				"<PARTYDEBIT>" + partyDebitText.getText().toString()  + "</PARTYDEBIT>" +
				"<BENBICCODE>" + benefBicField.getText().toString() + "</BENBICCODE>" +
				"<BENNAME>" + benefNameText.getText().toString() + "</BENNAME>" +
				"<BENADDRESS>" + benefAddressText.getText().toString() + "</BENADDRESS>" +
				"<BENBRANCH>" + benefBranchField.getText().toString() + "</BENBRANCH>" +
				"<BENCITY>" + benefCityField.getText().toString() + "</BENCITY>" +
				"<BENCOUNTRY>" + benefCityCodes.get(benefCitySpinner.getSelectedItemPosition()) + "</BENCOUNTRY>" +
				"<BENRNO>" + benefRegNoField.getText().toString() + "</BENRNO>" +
				"<BENIFSCCODE>" + benefIfscField.getText().toString() + "</BENIFSCCODE>" +
				"<INTBICCODE>" + intBicField.getText().toString()  + "</INTBICCODE>" +
				"<INTNAME>" + intNameText.getText().toString()  + "</INTNAME>" +
				"<INTACNO>" + intAccountField.getText().toString()  + "</INTACNO>" +
				"<INTCITY>" + intCityField.getText().toString()  + "</INTCITY>" +
				"<INTCOUNTRY>" + benefCityCodes.get(intCitySpinner.getSelectedItemPosition())  + "</INTCOUNTRY>" +
				"<BENACNO>" + benefAccountNoField .getText().toString() + "</BENACNO>" +
				"<BENACNAME>" +benefAccountNameField. getText().toString() + "</BENACNAME>" +
				"<BENACADDRESS>" + benefAccountAddressField.getText().toString() + "</BENACADDRESS>" +
				"<CHGDTL>" + chargeCodes.get(chargeSpinner.getSelectedItemPosition()) + "</CHGDTL>" +
				"<SENDERTORECINFO>" + senderInfoField.getText().toString()  + "</SENDERTORECINFO>" +
				"<EMAILPIN>"+encodedPin.trim() + "</EMAILPIN>" +
				"<OTPID>"+otpId+"</OTPID>" +
				"<CUSTID>" + customerId + "</CUSTID>" +
				requestFooter + 
				"</VSTLREQUEST>";
		
		return request;
		
	}
	
	/**
	 * Posts the transfer built from the current form. On success it shows REFERENCENO from the
	 * reply in successDialog, whose OK button closes the activity.
	 */
	private void submitTransfer()
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				// As in requestOtp, this relies on the worker assigning errorMessage on every path
				// before sending.
				if(errorMessage.length()>0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show(); 
				}
				else
				{
					// REFERENCENO is parsed from the uppercased reply, so letters in the reference
					// appear in uppercase.
					successDialog.setMessage("SWIFT Transfer Request Successful . Reference Id : "+parseTagValueChecked(responseXml,"REFERENCENO")); 
					successDialog.show();
				}

			}
		};

		new Thread()
		{
			public void run() 
			{
				// buildTransferRequest runs here on the worker thread and reads the text of the
				// views and spinner selections from it.
				requestXml = buildTransferRequest();
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/TransferToSwiftRequest");
					
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get industry response: " + responseXml);
					// This request accepts both "0" and "-1" as success, while the other requests
					// accept only "0". Either code sets errorMessage to "", so the handler shows
					// the reference number.
					if((parseTagValueChecked(responseXml,"RESULTCODE").equals("0")) || (parseTagValueChecked(responseXml,"RESULTCODE").equals("-1")))
					{
						errorMessage = "";
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();  
		
	}
	
	/**
	 * First link of the start-up chain. It fetches the customer's active accounts, keeps those
	 * whose BASETYPE is 2, 3 or 4, and appends their details to the parallel account lists. On
	 * success it calls fetchIndustries.
	 */
	private void loadAccounts()
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				((ArrayAdapter) accountSpinner.getAdapter()).notifyDataSetChanged();
				if (errorMessage != null && errorMessage.length() > 0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
					return;
				}
				fetchIndustries();
			}
		};

		new Thread()
		{
			public void run() 
			{
				requestXml = buildAccountListRequest();
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetActiveAcNoList");
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get account no response received");
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						
						// Account n of the reply carries suffix n on every tag, for example ACNO2,
						// BASETYPE2 and EMAIL2.
						int accountCount = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
						for (int i = 1;i<=accountCount;i++)
						{
							// Accounts of any other BASETYPE are skipped, so the third account in
							// the reply lands at spinner position 2 if one before it was skipped.
							// Plain add is used here instead of add(i, …), because skipped entries
							// mean the list size no longer follows i.
							if ((parseTagValueChecked(responseXml,"BASETYPE"+i).toString().equalsIgnoreCase("2")) || (parseTagValueChecked(responseXml,"BASETYPE"+i).toString().equalsIgnoreCase("3")) || (parseTagValueChecked(responseXml,"BASETYPE"+i).toString().equalsIgnoreCase("4")))
							{
							
							accountEmails.add(parseTagValueChecked(responseXml,"EMAIL"+i));
							accountNoLabels.add(parseTagValueChecked(responseXml,"ACNO"+i));
							accountBaseTypes.add(parseTagValueChecked(responseXml,"BASETYPE"+i));
							currencyCodes.add(parseTagValueChecked(responseXml,"CURRENCYCODE"+i));
							walletIds.add(parseTagValueChecked(responseXml,"WALLET"+i));
							accountFvrs.add(parseTagValueChecked(responseXml,"FVR"+i));
							accountTitles.add(parseTagValueChecked(responseXml,"ACNAME"+i));
							accountAddresses.add(parseTagValueChecked(responseXml,"ADDRESS"+i));
							accountCities.add(parseTagValueChecked(responseXml,"CITY"+i));
							accountCountries.add(parseTagValueChecked(responseXml,"COUNTRY"+i));
							accountMobiles.add(parseTagValueChecked(responseXml,"MOBILE"+i));
							Log.d(LOG_TAG, "account no:" + parseTagValueChecked(responseXml, "ACNO"+i));
							}
						}
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();
	}
	
	
	
    /**
     * Builds the GETACTIVEACNOLIST request with ISFOREX fixed at 1 and CUSTOMERGROUP at 0, for the
     * current user and customer.
     */
    private String buildAccountListRequest()
	{
		String request = "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETACTIVEACNOLIST</REQUESTTYPE>" +
				"<ISFOREX>1</ISFOREX>"+
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
				"<USERALPHACODE>"+userAlphaCode+"</USERALPHACODE>" +
				"<CUSTID>" +customerId+"</CUSTID>" +
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
				requestFooter + 
				"</VSTLREQUEST>";
		
		return request;
		
	}
	
	/**
	 * Builds the GETBALANCE request for one account number. PROGID here is 1, where every other
	 * request in this class sends 78.
	 */
	private String buildBalanceRequest(String accountNo)
	{
		String request = "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETBALANCE</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>"+1+"</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<ACNO>" + accountNo + "</ACNO>" +
				"<CUSTID>" +customerId+"</CUSTID>" +
				"<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
				requestFooter + 
				"</VSTLREQUEST>";
		
		return request;
		
	}
	
	/**
	 * Fetches the balance of the selected account and shows CLEARBALANCE. It uses its own local
	 * handler instead of resultHandler and signals through msg.what: 1 for success, 0 for any
	 * failure. It still shares requestXml, responseXml and errorMessage with the other requests,
	 * and it runs on each selection of a real account regardless of the start-up chain.
	 */
	private void loadBalance()
	{
		final Handler balanceHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();     
				if (msg.what != 1)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
					return;
				}
				// With pattern #,###,##0.00 the value always shows two decimals and comma groups
				// of three. "1234567.5" becomes 1,234,567.50.
				double availableAmount = Double.parseDouble(parseTagValueChecked(responseXml,"CLEARBALANCE"));
				NumberFormat formatter = new DecimalFormat("#,###,##0.00");
				balanceText.setText(formatter.format(availableAmount));
			}
		};

		progressDialog.show();
		new Thread()
		{
			public void run() 
			{
				try
				{
					// The request is built inside the try block, so a failure while reading the
					// selection or signing is also reported through balanceHandler.
					requestXml = buildBalanceRequest(accountSpinner.getSelectedItem().toString());
					requestSignature = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestSignature);
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetBalance");
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response != null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
					    {
							// Unlike the other requests, this one separates a DOCTYPE page,
							// reported with htmlResponseError, from an HTML error title, reported
							// with serverError.
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
							{
								errorMessage=getResources().getString(ResourceIds2.htmlResponseError);
							}
							else
							{
								errorMessage=getResources().getString(ResourceIds2.serverError);
																
							}
							balanceHandler.sendEmptyMessage(0);
							return;
						}
					}
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						// Only this path sends what = 1, which is what lets the handler parse
						// CLEARBALANCE.
						balanceHandler.sendEmptyMessage(1);
					}
					else
					{	
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						balanceHandler.sendEmptyMessage(0);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					balanceHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * Last link of the start-up chain. It fills benefCityNames and benefCityCodes with REFTYPE 2
	 * and starts nothing further. Both the beneficiary and the intermediary city spinners show
	 * this one list, so both adapters are refreshed.
	 */
	private void loadCities()
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				((ArrayAdapter) benefCitySpinner.getAdapter()).notifyDataSetChanged();
				((ArrayAdapter) intCitySpinner.getAdapter()).notifyDataSetChanged();
				// There is no return after the error dialog, because nothing follows in this
				// handler.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
				}
			}
		};

		new Thread()
		{
			public void run() 
			{
				requestXml = buildCityRequest();
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetForexMasterData");
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get beneficiary city response: " + responseXml);
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						int cityCount = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
						for (int i = 1; i<=cityCount;i++)
						{
							// Same append-by-index as in fetchIndustries: index 0 holds the
							// prompt, so NAME1 lands at position 1.
							benefCityNames.add(i, parseTagValueChecked(responseXml,"NAME"+i));
							benefCityCodes.add(i, parseTagValueChecked(responseXml,"CODE"+i));
						}
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();  
	}
	
	/**
	 * Builds the GetForexMasterData request with REFTYPE 2 and an empty REFCODE.
	 */
	private String buildCityRequest()
	{
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" +
				"<REFTYPE>"+2+"</REFTYPE>" +
				"<REFCODE></REFCODE>" +
				requestFooter + 
				"</VSTLREQUEST>";
		return request;
		
	}
	
	/**
	 * Looks up a BIC with REFTYPE 8. When flag is "1" it fills the beneficiary name and address
	 * and shows that layout. Any other flag fills the intermediary name and address instead.
	 */
	private void lookupBeneficiary(final String beneficiaryCode,final String flag)
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				// On failure both detail layouts are hidden, even one filled by an earlier lookup.
				// A fixed prompt is shown in place of the server's RESULTDESC.
				if(errorMessage.length()>0)
				{
					layoutLocalBeneficiary.setVisibility(View.GONE);
					layoutForeignBeneficiary.setVisibility(View.GONE);
					errorDialog.setMessage("Please Enter Correct Beneficiary Code"); 
					errorDialog.show(); 
				}
				else
				{
					if (flag.equalsIgnoreCase("1"))
					{
						layoutLocalBeneficiary.setVisibility(View.VISIBLE);
					    // Only the first entry of the reply is used: NAME1 and ADDRESS1.
					    benefNameText.setText(parseTagValueChecked(responseXml,"NAME1"));
					    benefAddressText.setText(parseTagValueChecked(responseXml,"ADDRESS1"));
					}
					else
					{
						layoutForeignBeneficiary.setVisibility(View.VISIBLE);
						intNameText.setText(parseTagValueChecked(responseXml,"NAME1"));
					    intAddressText.setText(parseTagValueChecked(responseXml,"ADDRESS1"));
					}
				}

			}
		};

		new Thread()
		{
			public void run() 
			{
				// beneficiaryCode is final so the worker thread can use it. It becomes REFCODE in
				// the request.
				requestXml = buildBeneficiaryRequest(beneficiaryCode);
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetForexMasterData");
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get bic response: " + responseXml);
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						// Resetting to "" is needed because errorMessage may still hold text from
						// an earlier failed lookup.
						errorMessage = "";
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();  
	}
	
	/**
	 * Builds the GetForexMasterData request with REFTYPE 8 and the BIC passed in as REFCODE.
	 */
	private String buildBeneficiaryRequest(String refCode)
	{
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
				"<REFTYPE>"+8+"</REFTYPE>" +
				"<REFCODE>" + refCode + "</REFCODE>" +
				requestFooter + 
				"</VSTLREQUEST>";
		return request;
		
	}
	
	/**
	 * Third link of the start-up chain. It fills currency codes, names and the two rate lists with
	 * REFTYPE 6 and, with no error, continues with loadCities.
	 */
	private void loadCurrencies()
	{
		progressDialog.show();
		resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				progressDialog.dismiss();
				((ArrayAdapter) currencySpinner.getAdapter()).notifyDataSetChanged();
				if (errorMessage != null && errorMessage.length() > 0)
				{
					errorDialog.setMessage(errorMessage);
					errorDialog.show();
					return;
				}
				loadCities();
			}
		};

		new Thread()
		{
			public void run() 
			{
				requestXml = buildCurrencyRequest();
				requestSignature = sha512Hash(requestXml);
				requestXml = appendChecksum(requestXml, requestSignature);
				try
				{
					HttpClient httpClient = createHttpClient(); 
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
					HttpConnectionParams.setSoTimeout(httpParams, 120000);
					HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetForexMasterData");
					List params = new ArrayList();
					params.add(new BasicNameValuePair("strRequest", requestXml));
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpEntity response = httpClient.execute(httpRequest).getEntity(); 
					if(response!=null)
					{
						responseXml= EntityUtils.toString(response).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))||(responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
						{
							errorMessage=getResources().getString(ResourceIds2.serverError);
							resultHandler.sendEmptyMessage(0);
							return;
						}
					}

					Log.d(LOG_TAG, "get currency response: " + responseXml);
					if(parseTagValueChecked(responseXml,"RESULTCODE").equals("0"))
					{
						int currencyCount = Integer.parseInt(parseTagValueChecked(responseXml,"COUNT"));
						for (int i = 1; i<=currencyCount;i++)
						{
							// The four lists are filled at the same index i, so position i of
							// currencySpinner selects the matching entry in each rate list.
							currencyCodes.add(i, parseTagValueChecked(responseXml,"CODE"+i));
							currencyNames.add(i, parseTagValueChecked(responseXml,"NAME"+i));
							sellingRates.add(i, parseTagValueChecked(responseXml,"TRANSFERSELLINGRATE"+i));
							buyingRates.add(i, parseTagValueChecked(responseXml,"TRANSFERSELLINGRATE" + i));
							
						}
						resultHandler.sendEmptyMessage(0);
					}
					else
					{
						errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						resultHandler.sendEmptyMessage(0);                   
					}

				}
				catch(Exception e)
				{
					e.printStackTrace();
					errorMessage=getResources().getString(ResourceIds2.networkError);
					resultHandler.sendEmptyMessage(0);
				}	
			}
		}.start();  
	}
	/**
	 * Builds the GetForexMasterData request with REFTYPE 6 and an empty REFCODE.
	 */
	private String buildCurrencyRequest()
	{
		String request = "<VSTLREQUEST>" + "<REQUESTTYPE>GetForexMasterData</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString()+ "</UNIQUEREQNO>" +
				"<PROGID>78</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>"+userAlphaCode+"</USERIDLOG>" +
				"<REFTYPE>"+6+"</REFTYPE>" +
				"<REFCODE></REFCODE>" +
				requestFooter + 
				"</VSTLREQUEST>";
		return request;
		
	}
	
	/**
	 * Steps back one screen, or finishes the activity from step one. From the summary it returns
	 * to step three. The back image in onCreate repeats this logic, so a change to navigation must
	 * be made in both places.
	 */
	public void onBackPressed() 
	{
		if ((scrollStepOne.getVisibility())==View.VISIBLE)
		{
			finish();
		}
		else if ((scrollStepTwo.getVisibility())==View.VISIBLE)
		{
			scrollStepTwo.setVisibility(View.GONE);
			scrollStepOne.setVisibility(View.VISIBLE);
		}
		else if ((scrollStepThree.getVisibility())==View.VISIBLE)
		{
			scrollStepThree.setVisibility(View.GONE);
			scrollStepTwo.setVisibility(View.VISIBLE);
		}
		else if ((scrollSummary.getVisibility())==View.VISIBLE)
		{
			scrollSummary.setVisibility(View.GONE);
			scrollStepThree.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets up a full-screen window, seeds the lists, builds the dialogs, binds the views, attaches
	 * adapters and listeners, and starts the load chain. The lists must hold their prompt rows
	 * before the adapters are attached and before loadAccounts appends to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.swiftTransfer);
		
		// The charge options are fixed. The prompt carries code "25", Sharing "0", Our Party "1"
		// and Beneficiary "2". Validation rejects position 0, so "25" is only sent if that check
		// is bypassed.
		remittanceCodes.clear();
		remittanceLabels.clear();
		chargeLabels.clear();
		chargeCodes.clear();
		chargeCodes.add(0, "25");
		chargeLabels.add(0,getString(ResourceIds2.selectPrompt));
		chargeLabels.add(1, "Sharing");
		chargeCodes.add(1, "0");
		chargeLabels.add(2, "Our Party");
		chargeCodes.add(2,"1");
		chargeLabels.add(3,"Beneficiary");
		chargeCodes.add(3, "2");
	    
	    accountNoLabels.clear();
	    accountEmails.clear();
	    accountBaseTypes.clear();
	    currencyCodes.clear();
	    walletIds.clear();
	    accountFvrs.clear();
	    accountTitles.clear();
	    accountAddresses.clear();
	    accountCities.clear();
	    accountCountries.clear();
	    accountMobiles.clear();
		
		// Each account list gets a placeholder at index 0, so the first loaded account sits at
		// index 1, matching its spinner position.
		accountNoLabels.add(0, getString(ResourceIds2.selectPrompt)); 
		accountEmails.add(0, "0");
		accountBaseTypes.add(0, "0");
		currencyCodes.add(0, "0");
		walletIds.add(0, "0");
		accountFvrs.add(0, "0");
		accountTitles.add(0, "0");
		accountAddresses.add(0, "0");
		accountCities.add(0, "0");
		accountCountries.add(0, "0");
		accountMobiles.add(0, "0");
		
		industryNames.clear();
		industryCodes.clear();
		// currencyCodes is cleared again after receiving its account placeholder above, so it
		// holds the single "0" added below before the loaders run.
		currencyCodes.clear();
		currencyNames.clear();
		sellingRates.clear();
		buyingRates.clear();
		// Index 0 of the industry, remittance, currency and city lists is the prompt row. The step
		// validations reject it by checking for position 0.
		industryNames.add(0, getString(ResourceIds2.selectPrompt));		
		industryCodes.add(0, "0");
		remittanceLabels.add(0, getString(ResourceIds2.selectPrompt));
		remittanceCodes.add(0, "0");
		// The remittance types are fixed here and never loaded: Foreign sends "1" and Local sends
		// "2".
		remittanceLabels.add(1,"Foreign");
		remittanceLabels.add(2, "Local");
		remittanceCodes.add(1,"1");
		remittanceCodes.add(2,"2");
		currencyNames.add(0, getString(ResourceIds2.selectPrompt));
		currencyCodes.add(0, "0");
		sellingRates.add(0, "0");
		buyingRates.add(0, "0");
		// The city and country lists are not cleared, only seeded. A new activity instance starts
		// them empty, so the prompt sits at index 0.
		benefCityNames.add(0, getString(ResourceIds2.selectPrompt));
		benefCityCodes.add(0, "0");
		countryNames.add(0, getString(ResourceIds2.selectPrompt));
		countryCodes.add(0, "0");
	
		progressDialog = new ProgressDialog(SwiftTransfer.this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialogIcon);
		// The dialog cannot be cancelled, so it stays until a handler dismisses it after the
		// worker reports.
		progressDialog.setCancelable(false);
		
		errorDialog = new AlertDialog.Builder(SwiftTransfer.this);
		errorDialog.setTitle(ResourceIds2.dialogTitle);
		errorDialog.setNeutralButton(ResourceIds2.okButton,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{	
				dialog.dismiss();				
			}
		});
		// Pressing OK on a successful transfer closes the whole activity.
		successDialog = new AlertDialog.Builder(SwiftTransfer.this);
		successDialog.setTitle(ResourceIds2.dialogTitle);
		successDialog.setNeutralButton(ResourceIds2.okButton,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{	
				dialog.dismiss();	
				finish();
							
			}
		});
		// otpDialog is shown only after a successful OTP request. Its OK button hides the OTP
		// panel, shows the summary and copies the entered values into the summary labels, and is
		// the only route to the summary screen.
		otpDialog = new AlertDialog.Builder(SwiftTransfer.this);
		otpDialog.setTitle(ResourceIds2.dialogTitle);
		otpDialog.setNeutralButton(ResourceIds2.okButton,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int which) 
			{	
				dialog.dismiss();	
				panelOtp.setVisibility(View.GONE);
				scrollSummary.setVisibility(View.VISIBLE);
				sumAccountName.setText(accountNameText.getText().toString());
				sumAccountNo.setText(accountNoText.getText().toString());
				sumEmail.setText(emailText.getText().toString());
				sumMobile.setText(mobileText.getText().toString());
				
				// For these spinners getSelectedItem().toString() gives the displayed row text,
				// such as the industry name.
				sumIndustry.setText(industrySpinner.getSelectedItem().toString());
				sumRemittanceType.setText(remittanceTypeSpinner.getSelectedItem().toString());
				sumAmount.setText(amountField.getText().toString()+" - " + currencySpinner.getSelectedItem().toString());
				sumBuyingRate.setText(buyingRateText.getText().toString());
				sumSellingRate.setText(sellingRateText.getText().toString());
				sumPartyDebit.setText(partyDebitText.getText().toString());
				sumBenefBic.setText(benefBicField.getText().toString());
				sumBenefAddress.setText(benefAddressText.getText().toString());
				sumBenefBranch.setText(benefBranchField.getText().toString());
				sumBenefCity.setText(benefCityField.getText().toString());
				sumIntCountry.setText(intCitySpinner.getSelectedItem().toString());
				sumIntAccount.setText(intAccountField.getText().toString());
				sumBenefAccount.setText(benefAccountNoField.getText().toString()+" - " +benefAccountNameField.getText().toString());
				sumCharges.setText(chargeSpinner.getSelectedItem().toString());
				sumRemarks.setText(senderInfoField.getText().toString());
				
			}
		});
		
		
		layoutAccountDetails = (LinearLayout)findViewById(ResourceIds.accountDetailsLayout);
		layoutRateDetails = (LinearLayout)findViewById(ResourceIds.rateDetailsLayout);
		layoutLocalBeneficiary = (LinearLayout)findViewById(ResourceIds.beneficiaryDetailsLayout);
		layoutForeignBeneficiary = (LinearLayout)findViewById(ResourceIds.intermediaryDetailsLayout);
		panelOtp = (LinearLayout)findViewById(ResourceIds.otpPanel);
		
		sumAccountName = (TextView)findViewById(ResourceIds.summaryAccountName);
		sumAccountNo = (TextView)findViewById(ResourceIds.summaryAccountNo);
		sumEmail = (TextView)findViewById(ResourceIds.summaryEmail);
		sumMobile = (TextView)findViewById(ResourceIds.summaryMobile);
		
		sumIndustry = (TextView)findViewById(ResourceIds.summaryIndustry);
		sumRemittanceType = (TextView)findViewById(ResourceIds.summaryRemittanceType);
		sumAmount = (TextView)findViewById(ResourceIds.summaryAmount);
		sumBuyingRate = (TextView)findViewById(ResourceIds.summaryBuyingRate);
		sumSellingRate = (TextView)findViewById(ResourceIds.summarySellingRate);
		sumPartyDebit = (TextView)findViewById(ResourceIds.summaryPartyDebit);
		sumBenefBic = (TextView)findViewById(ResourceIds.summaryBeneficiaryBic);
		sumBenefAddress = (TextView)findViewById(ResourceIds.summaryBeneficiaryAddress);
		sumBenefBranch = (TextView)findViewById(ResourceIds.summaryBeneficiaryBranch);
		sumBenefCity = (TextView)findViewById(ResourceIds.summaryBeneficiaryCity);
		sumIntCountry = (TextView)findViewById(ResourceIds.summaryIntermediaryCountry);
		sumIntAccount = (TextView)findViewById(ResourceIds.summaryIntermediaryAccount);
		sumBenefAccount = (TextView)findViewById(ResourceIds.summaryBeneficiaryAccount);
		sumCharges = (TextView)findViewById(ResourceIds.summaryCharges);
		sumRemarks = (TextView)findViewById(ResourceIds.summaryRemarks);
		btnSubmitTransfer = (Button)findViewById(ResourceIds.submitTransferButton);
		pinOtpField = (EditText)findViewById(ResourceIds.pinOtpInput);
		
		
		benefNameText = (TextView)findViewById(ResourceIds.beneficiaryName);
		benefAddressText = (TextView)findViewById(ResourceIds.beneficiaryAddress);
		accountNameText = (TextView)findViewById(ResourceIds.accountName);
		accountNoText = (TextView)findViewById(ResourceIds.accountNo);
		mobileText = (TextView)findViewById(ResourceIds.mobile);
		emailText = (TextView)findViewById(ResourceIds.email);
		cityText = (TextView)findViewById(ResourceIds.city);
		countryText = (TextView)findViewById(ResourceIds.country);
		buyingRateText = (TextView)findViewById(ResourceIds.buyingRate);
		sellingRateText = (TextView)findViewById(ResourceIds.sellingRate);
		marketRateText = (TextView)findViewById(ResourceIds.marketRate);
		partyDebitText = (TextView)findViewById(ResourceIds.partyDebit);
		balanceText = (TextView)findViewById(ResourceIds.balance);
		intNameText = (TextView)findViewById(ResourceIds.intermediaryName);
		intAddressText = (TextView)findViewById(ResourceIds.intermediaryAddress);
		
		scrollStepOne = (ScrollView)findViewById(ResourceIds.stepOneScroll);
		scrollStepTwo = (ScrollView)findViewById(ResourceIds.stepTwoScroll);
		scrollStepThree = (ScrollView)findViewById(ResourceIds.stepThreeScroll);
		scrollSummary = (ScrollView)findViewById(ResourceIds.summaryScroll);
		
		accountSpinner = (Spinner)findViewById(ResourceIds.accountSpinner);
		industrySpinner = (Spinner)findViewById(ResourceIds.industrySpinner);
		remittanceTypeSpinner = (Spinner)findViewById(ResourceIds.remittanceTypeSpinner);
		currencySpinner = (Spinner)findViewById(ResourceIds.currencySpinner);
		benefCitySpinner = (Spinner)findViewById(ResourceIds.beneficiaryCitySpinner);
		intCitySpinner = (Spinner)findViewById(ResourceIds.intermediaryCitySpinner);
		chargeSpinner = (Spinner)findViewById(ResourceIds.chargeSpinner);
		
		benefAccountNoField = (EditText)findViewById(ResourceIds.beneficiaryAccountNoInput);
		benefAccountNameField = (EditText)findViewById(ResourceIds.beneficiaryAccountNameInput);
		benefAccountAddressField = (EditText)findViewById(ResourceIds.beneficiaryAccountAddressInput);
		
		senderInfoField = (EditText)findViewById(ResourceIds.senderInfoInput);
		chequeNoField = (EditText)findViewById(ResourceIds.chequeNoInput);
		amountField = (EditText)findViewById(ResourceIds.amountInput);
		benefBicField = (EditText)findViewById(ResourceIds.beneficiaryBicInput);
		benefBranchField = (EditText)findViewById(ResourceIds.beneficiaryBranchInput);
		benefCityField = (EditText)findViewById(ResourceIds.beneficiaryCityInput);
		benefRegNoField = (EditText)findViewById(ResourceIds.beneficiaryRegNoInput);
		intBicField = (EditText)findViewById(ResourceIds.intermediaryBicInput);
		benefIfscField = (EditText)findViewById(ResourceIds.beneficiaryIfscInput);
		intAccountField = (EditText)findViewById(ResourceIds.intermediaryAccountInput);
		intCityField = (EditText)findViewById(ResourceIds.intermediaryCityInput);
		
		
		btnCalculate = (Button)findViewById(ResourceIds.calculateButton);
		btnNextStepOne = (Button)findViewById(ResourceIds.nextStepOneButton);
		btnLookupBeneficiary = (Button)findViewById(ResourceIds.lookupBeneficiaryButton);
		btnNextStepTwo = (Button)findViewById(ResourceIds.nextStepTwoButton);
		btnRequestOtp = (Button)findViewById(ResourceIds.requestOtpButton);
		btnLookupIntermediary = (Button)findViewById(ResourceIds.lookupIntermediaryButton);
		
		
		// This mirrors onBackPressed step for step.
		ImageView btnBack = (ImageView)findViewById(ResourceIds.backButton);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				
				if ((scrollStepOne.getVisibility())==View.VISIBLE)
				{
					
					finish();
				}
				else if ((scrollStepTwo.getVisibility())==View.VISIBLE)
				{
					scrollStepTwo.setVisibility(View.GONE);
					scrollStepOne.setVisibility(View.VISIBLE);
				}
				else if ((scrollStepThree.getVisibility())==View.VISIBLE)
				{
					scrollStepThree.setVisibility(View.GONE);
					scrollStepTwo.setVisibility(View.VISIBLE);
				}
				else if ((scrollSummary.getVisibility())==View.VISIBLE)
				{
					scrollSummary.setVisibility(View.GONE);
					scrollStepThree.setVisibility(View.VISIBLE);
				}
			}
		});
		
	    // listAdapter is reused only as a temporary variable. Each spinner keeps its own
	    // ArrayAdapter over the list itself, so items added later appear after
	    // notifyDataSetChanged. The two city spinners get separate adapters over the same
	    // benefCityNames list.
	    listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,accountNoLabels);
		accountSpinner.setAdapter(listAdapter);
		listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,industryNames);
		industrySpinner.setAdapter(listAdapter);
		listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,remittanceLabels);
		remittanceTypeSpinner.setAdapter(listAdapter);
		listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,currencyNames);
		currencySpinner.setAdapter(listAdapter);
		listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,benefCityNames);
		benefCitySpinner.setAdapter(listAdapter);
		listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,benefCityNames);
		intCitySpinner.setAdapter(listAdapter);	
		listAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,chargeLabels);
		chargeSpinner.setAdapter(listAdapter);	
		// Loads accounts, then industries, currencies and cities one after another
		loadAccounts();
		
		accountSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView parent, View view,int position, long id) 
			{
				// Position 0 is the prompt and just hides the details. Any other position starts
				// loadBalance and fills the account fields from the parallel lists at the same
				// index.
				if(position!=0)
				{
				     loadBalance();
				     layoutAccountDetails.setVisibility(View.VISIBLE);
				     accountNameText.setText(accountTitles.get(position));
				     accountNoText.setText(accountNoLabels.get(position));
				     mobileText.setText(accountMobiles.get(position));
				     cityText.setText(accountCities.get(position));
				     emailText.setText(accountEmails.get(position));
				     countryText.setText(accountCountries.get(position));
				}
				else
				{
					layoutAccountDetails.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView arg0) 
			{
			}
			
		});
		
		// Computes the party debit as amount times the rate at the selected currency position. For
		// example, 100 and 150.5 give "15050.0", since String.valueOf does not format to two
		// decimals.
		btnCalculate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(currencySpinner.getSelectedItemPosition()!=0)
				{
				   double amountUsd;
				   try
				   {
				      // A non-numeric amount is caught here and shown as the enter-amount message
				      // instead of crashing the click.
				      amountUsd = Double.parseDouble(amountField.getText().toString());
				   }
				   catch (NumberFormatException e)
				   {
				      errorDialog.setMessage(getString(ResourceIds2.enterAmount));
				      errorDialog.show();
				      return;
				   }
				   double amountRate = Double.parseDouble(buyingRates.get(currencySpinner.getSelectedItemPosition()));
				   partyDebitText.setText(String.valueOf(amountUsd*amountRate)); 
				}
				else
				{
					errorDialog.setMessage(getString(ResourceIds2.selectCurrency));
					errorDialog.show();
				}
				
			}
			
		});
		
		
		// Selecting a real currency shows the rate panel and fills the three rate labels from the
		// rate lists at that position. It then recomputes the party debit as in Calculate, or
		// shows "0.00" when no amount is typed. Position 0 hides the rate panel.
		currencySpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView parent, View view,int position, long id) 
			{
				if(position!=0)
				{
				   layoutRateDetails.setVisibility(View.VISIBLE);
				   buyingRateText.setText(sellingRates.get(position));
				   sellingRateText.setText(buyingRates.get(position));
				   marketRateText.setText(buyingRates.get(position));
				   
				   if (!(TextUtils.isEmpty(amountField.getText().toString())))
				   {
				      double amountUsd;
				      try
				      {
				         amountUsd = Double.parseDouble(amountField.getText().toString());
				      }
				      catch (NumberFormatException e)
				      {
				         errorDialog.setMessage(getString(ResourceIds2.enterAmount));
				         errorDialog.show();
				         return;
				      }
				      double amountRate = Double.parseDouble(buyingRates.get(position));
				      partyDebitText.setText(String.valueOf(amountUsd*amountRate));
				   }
				   else
					   partyDebitText.setText("0.00");
				}
				else
				{
					layoutRateDetails.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView arg0) 
			{
			}
			
		});
		
		// Checks account, industry, remittance type, currency and amount in that order, and stops
		// at the first failure with its message. The amount is only checked for being non-empty,
		// not for being numeric.
		btnNextStepOne.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!(accountSpinner.getSelectedItemPosition()!=0))
				{
					errorDialog.setMessage(ResourceIds2.selectAccount);
					errorDialog.show();
					accountSpinner.requestFocus();
				}
				else if (!(industrySpinner.getSelectedItemPosition()!=0))
				{
					errorDialog.setMessage(ResourceIds2.selectIndustry);
					errorDialog.show();
					industrySpinner.requestFocus();
				}
				else if (!(remittanceTypeSpinner.getSelectedItemPosition()!=0))
				{
					errorDialog.setMessage(ResourceIds2.selectRemittanceType);
					errorDialog.show();
					remittanceTypeSpinner.requestFocus();
				}
				else if (!(currencySpinner.getSelectedItemPosition()!=0))
				{
					errorDialog.setMessage(ResourceIds2.selectCurrency);
					errorDialog.show();
					currencySpinner.requestFocus();
				}
				else if (TextUtils.isEmpty(amountField.getText().toString()))
				{
					errorDialog.setMessage(getString(ResourceIds2.enterAmount));
					errorDialog.show();
					amountField.requestFocus();
				}
				else
				{
					scrollStepOne.setVisibility(View.GONE);
					scrollStepTwo.setVisibility(View.VISIBLE);
					benefBicField.requestFocus();
				}
				
			}
			
		});
		
		// Looks up the beneficiary BIC with flag "1", which fills the beneficiary layout.
		btnLookupBeneficiary.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (TextUtils.isEmpty(benefBicField.getText().toString()))
				{
					errorDialog.setMessage(getString(ResourceIds2.enterBicCode));
					errorDialog.show();
				}
				else
				{
					
					lookupBeneficiary(benefBicField.getText().toString(), "1");
					
				}
			}
		});
		
		// Looks up the intermediary BIC with flag "0", which fills the intermediary layout.
		btnLookupIntermediary.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (TextUtils.isEmpty(intBicField.getText().toString()))
				{
					errorDialog.setMessage(getString(ResourceIds2.enterBicCode));
					errorDialog.show();
				}
				else
				{
					lookupBeneficiary(intBicField.getText().toString(), "0");
				}
			}
		});
		// Step two needs both BIC fields to be non-empty. It does not require either lookup to
		// have run or succeeded.
		btnNextStepTwo.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (TextUtils.isEmpty(benefBicField.getText().toString()))
				{
					errorDialog.setMessage(ResourceIds2.enterBicCode);
					errorDialog.show();
				}
				else if(TextUtils.isEmpty(intBicField.getText().toString()))
				{
					errorDialog.setMessage(getString(ResourceIds2.enterIntermediaryBic));
					errorDialog.show();
				}
				else
				{
					scrollStepTwo.setVisibility(View.GONE);
					scrollStepThree.setVisibility(View.VISIBLE);
				}
				
			}
		
		});
		
		// Step three checks the beneficiary account number, name and address, the charge choice
		// and the sender info in that order, and only then requests the OTP.
		btnRequestOtp.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if (TextUtils.isEmpty(benefAccountNoField.getText().toString()))
				{
					errorDialog.setMessage(ResourceIds2.enterBeneficiaryAccountNo);
					errorDialog.show();
				}
				else if(TextUtils.isEmpty(benefAccountNameField.getText().toString()))
				{
					errorDialog.setMessage(ResourceIds2.enterBeneficiaryAccountName);
					errorDialog.show();
				}
				else if(TextUtils.isEmpty(benefAccountAddressField.getText().toString()))
				{
					errorDialog.setMessage(ResourceIds2.enterBeneficiaryAddress);
					errorDialog.show();
				}
				else if (!(chargeSpinner.getSelectedItemPosition()!=0))
				{
					errorDialog.setMessage(ResourceIds2.selectCharges);
					errorDialog.show();				
				}
				else if(TextUtils.isEmpty(senderInfoField.getText().toString()))
				{
					errorDialog.setMessage(ResourceIds2.enterSenderInfo);
					errorDialog.show();
				}
				else
				{	
					requestOtp();
				}
			}
			
		});
		
		// The only check before submitting is that the PIN/OTP field is not empty.
		btnSubmitTransfer.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(pinOtpField.getText().toString()))
				{
					errorDialog.setMessage(ResourceIds2.enterPin);
					errorDialog.show();
					
				}
				else
				{
					submitTransfer();
				}
				
			}
			
		});
		
	}

}
