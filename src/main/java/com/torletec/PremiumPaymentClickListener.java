/*
 * Validates the insurance premium form, then runs the payment request on an anonymous worker
 * thread while an anonymous Handler, created on the UI thread, shows the outcome. The thread and
 * handler share state through the premiumpayment activity. The thread sets resultMessage,
 * paymentSuccess, scrollId and the sent flags, then sends message 0 for the handler to read.
 * Before trusting a reply, the thread recomputes a SHA-512 hash of its VSTLRESPONSE section and
 * compares it with the VSTLCHECKSUM the server sent. On success the handler fills the confirmation
 * views, clears the form and resets paymentSuccess; on failure it returns to the form and shows
 * resultMessage.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.resources.ResourceIds2;




/**
 * Every view the handler touches is held here as a final field so the anonymous handler and thread
 * can reach it.
 */
class PremiumPaymentClickListener implements View.OnClickListener {

	final premiumpayment owner;
	final AlertDialog.Builder alertBuilder;
	final Spinner companySpinner;
	final Spinner accountSpinner;
	final EditText policyField;
	final EditText amountField;
	final FrameLayout formLayout;
	final FrameLayout resultLayout;
	final TextView companyNameView;
	final TextView craAccountView;
	final TextView policyNoView;
	final TextView amountView;
	final EditText tpinField;
	final TableLayout otpTable;
	
	PremiumPaymentClickListener(premiumpayment parent, AlertDialog.Builder alertBuilder
							, Spinner companySpinner
							, Spinner accountSpinner
							, EditText policyField
							, EditText amountField
							, FrameLayout formLayout
							, FrameLayout resultLayout
							, TextView companyNameView
							, TextView craAccountView
							, TextView policyNoView
							, TextView amountView
							, EditText tpinField 
							, TableLayout otpTable) {
		this.owner = parent;
		this.alertBuilder = alertBuilder;
		this.companySpinner = companySpinner;
		this.accountSpinner = accountSpinner;
		this.policyField = policyField;
		this.amountField = amountField;
		this.formLayout = formLayout;
		this.resultLayout = resultLayout;
		this.companyNameView = companyNameView;
		this.craAccountView = craAccountView;
		this.policyNoView = policyNoView;
		this.amountView = amountView;
		this.tpinField = tpinField;
		this.otpTable = otpTable;
	}
		
    @Override
    public void onClick(final View v) {

        // The checks run in this order: network, company, account, policy number, amount. Each
        // failure shows one message, focuses the control, clears the matching owner field and
        // returns. The network check is given the activity's parent rather than the activity
        // itself.
        if(!BankActivity.isNetworkAvailable(owner.getParent())) {
			alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
			alertBuilder.show();
            return;
        }
        
		// The company spinner is compared, ignoring case, with the generic selectPrompt text. A
		// match clears both the company name and its code.
		if(companySpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString((ResourceIds2.selectPrompt)))) {
			alertBuilder.setMessage(ResourceIds2.selectCompanyMessage);
            alertBuilder.show();
            companySpinner.requestFocus(0);
            owner.companyName = "";
            owner.companyCode = "";
            return;
        }

        if(accountSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(ResourceIds2.selectPrompt))) {
			alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
            alertBuilder.show();
            accountSpinner.requestFocus(0);
            owner.craAccount = "";
            return;
        }

		if(policyField.getText().toString().length() == 0) {
			alertBuilder.setMessage(ResourceIds2.enterPolicyNoMessage);
			alertBuilder.show();
			policyField.requestFocus();
			owner.policyNo = "";
			return;
		}

		if(amountField.getText().toString().length() == 0) {
			alertBuilder.setMessage(ResourceIds2.enterAmountMessage);
			alertBuilder.show();
			amountField.requestFocus();
			owner.premiumAmount = "";
			return;
		}
		
		// All three values come from static lists on premiumpayment, indexed by the company
		// spinner's position. Those lists must stay in the same order as the spinner's items. Note
		// that the account number follows the company, not the account spinner.
		owner.companyName = (String) premiumpayment.companyNames.get(companySpinner.getSelectedItemPosition());
		owner.companyCode = (String) premiumpayment.insuranceCodes.get(companySpinner.getSelectedItemPosition());
		owner.accountNo = (String) premiumpayment.accountNumbers.get(companySpinner.getSelectedItemPosition());
		// craAccount, by contrast, is the account spinner's displayed text.
		owner.craAccount = accountSpinner.getSelectedItem().toString();
		owner.policyNo = policyField.getText().toString();
		owner.premiumAmount = amountField.getText().toString();
		
		owner.progressDialog.show();
		
		// The handler is created in onClick on the UI thread, so handleMessage runs there and may
		// change views. The message itself carries nothing; all results come from the owner's
		// fields.
		final Handler handler = new Handler()
		{
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	owner.progressDialog.dismiss();
	         	
	         	// paymentSuccess is true only when the checksum matched and RESULTCODE was "0".
	         	// Every other path sends the message with it false.
	         	if(owner.paymentSuccess == false) {
	         		formLayout.setVisibility(FrameLayout.VISIBLE);
	         		resultLayout.setVisibility(FrameLayout.GONE);
	        		// The stored request values are cleared, but the form inputs keep their text,
	        		// so the user can correct them and submit again.
	        		owner.companyName = "";
	        		owner.companyCode = "";
	        		owner.accountNo = "";
	        		owner.craAccount = "";
	        		owner.policyNo = "";
	        		owner.premiumAmount = "";
	        		owner.smsSent = "";
	        		owner.emailSent = "";
	        		owner.scrollId = "";
	        		owner.otpRequired = false;
	        		// resultMessage holds whichever text the thread set: the HTML-reply, checksum,
	        		// RESULTDESC or exception message.
	        		owner.statusText.setText(owner.resultMessage);
	            }
	         	else {
	        		// The summary views are filled from the stored values before the form inputs
	        		// below are reset, so the entries survive only in the owner's fields.
	        		companyNameView.setText(owner.companyName);
	        		craAccountView.setText(owner.craAccount);
	        		policyNoView.setText(owner.policyNo);
	        		amountView.setText(owner.premiumAmount);

	        		// Selecting position 0 and emptying the text fields leaves the form blank for
	        		// a later payment.
	        		accountSpinner.setSelection(0);
	        		companySpinner.setSelection(0);
	        		policyField.setText("");
	        		amountField.setText("");

	        		formLayout.setVisibility(FrameLayout.GONE);
	        		resultLayout.setVisibility(FrameLayout.VISIBLE);
	        		tpinField.requestFocus(0);

	        		// Either flag equal to "1" means an OTP was sent. With both set, the text
	        		// reads "** OTP Sent To  : SMS  : Email".
	        		if(owner.smsSent.equalsIgnoreCase("1") || owner.emailSent.equalsIgnoreCase("1")) {
	        			System.out.println("SMS/Email " + owner.smsSent + " : " + owner.emailSent);

	        			String message = "** OTP Sent To ";
	        			
	        			if(owner.smsSent.equalsIgnoreCase("1"))
	        				message = message + " : SMS ";

	        			if(owner.emailSent.equalsIgnoreCase("1"))
	        				message = message + " : Email";

	        			Toast.makeText(owner, message, Toast.LENGTH_SHORT).show();
	        			otpTable.setVisibility(TableLayout.VISIBLE);
		        		// otpRequired and the visible OTP table mark that the next step needs the
		        		// code. The same text also goes to statusText.
		        		owner.otpRequired = true;
		        		owner.statusText.setText(message);
	        		}
	        		else {
	        			System.out.println("SMS/Email " + owner.smsSent + " : " + owner.emailSent);
	        			otpTable.setVisibility(TableLayout.GONE);
	        			owner.otpRequired = false;
	        			owner.statusText.setText("");
	        		}
	        		
	        		// paymentSuccess is reset once the success screen is shown; the thread also
	        		// clears it at the start of each attempt.
	        		owner.paymentSuccess = false;
	            }
	        }
	    };		

    	new Thread() 
    	{
    		public void run() 
    		{
    	    	try {
    	    		// Both outcome fields are cleared before any work, so a path that sets only
    	    		// resultMessage still reports failure.
    	    		owner.resultMessage = "";
    	    		owner.paymentSuccess = false;
    	    		
    	    		// The request XML comes from buildGenPinRequest. Its checksum is the hash of
    	    		// the plain XML, appended afterwards.
    	    		owner.requestXml = owner.buildGenPinRequest();
    	    		owner.encodedRequest = BankActivity.sha512Hash(owner.requestXml);
    	    		owner.requestXml = BankActivity.appendChecksum(owner.requestXml, owner.encodedRequest);

    	    		HttpClient httpClient = BankActivity.createHttpClient();
    	    		HttpParams params = httpClient.getParams();
    	    		// Both timeouts are 120000 ms: two minutes to connect and two minutes of read
    	    		// inactivity.
    	    		HttpConnectionParams.setConnectionTimeout(params, 120000);
    	    		HttpConnectionParams.setSoTimeout(params, 120000);
    	    		HttpEntityEnclosingRequestBase httpVSTLPost = new HttpPost("https://apps.bank.example/MiddlewareWS/Accounts.asmx/InsurancePremiumPayment");        
    	    		List nameValuePairs = new ArrayList();
    	    		nameValuePairs.add(new BasicNameValuePair("strRequest", owner.requestXml));
    	            httpVSTLPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
    					    	    			
    	    		{
    	    			HttpEntity entity = httpClient.execute(httpVSTLPost).getEntity();
    	    								
    	    			if(entity != null) {
    	    				// The whole reply is upper-cased, so the tag names below are upper
    	    				// case and the later toUpperCase calls on it leave it unchanged.
    	    				owner.responseXml = EntityUtils.toString(entity).toUpperCase();
    	    					
    	    				if(owner.responseXml.toUpperCase().startsWith("<!DOCTYPE") || owner.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
    	    					if(owner.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
    	    						owner.resultMessage = owner.getResources().getString(ResourceIds2.doctypeResponseMessage);
    	    					else
    							owner.resultMessage = owner.getResources().getString(ResourceIds2.htmlErrorResponseMessage);    	    						
    	    						
    	    					handler.sendEmptyMessage(0);
    	    					return;
    	    				}
    	    			}
    	    				
    	    			// Unescaped copy, used only to pull out the response and checksum sections
    	    			String decodedXml = BankActivity.replaceText(owner.responseXml, "&LT;", "<");
    	    			decodedXml = BankActivity.replaceText(decodedXml, "&GT;", ">");
    	    			decodedXml = BankActivity.replaceText(decodedXml, "&AMP;", "&");

    	    			// Only the inner content of VSTLRESPONSE is returned, so the tags are
    	    			// added back before hashing. The hash therefore covers the upper-cased,
    	    			// unescaped section together with its wrapper.
    	    			String vstlResponse = BankActivity.extractXmlTag(decodedXml, "VSTLRESPONSE");
    	    				
    	    			vstlResponse = "<VSTLRESPONSE>" + vstlResponse + "</VSTLRESPONSE>";
    	    			String responseChecksum = BankActivity.sha512Hash(vstlResponse);
    	    				
    	    			String vstlChecksum = "";
    	    				
    	    			// If the reply lacks the VSTLCHECKSUM name, vstlChecksum stays empty and
    	    			// the hash is compared against an empty string.
    	    			if( owner.responseXml.indexOf("VSTLCHECKSUM") > 0)
    	    				vstlChecksum = BankActivity.extractXmlTag(decodedXml, "VSTLCHECKSUM");
    	    				
    	    			// The server's checksum was upper-cased along with the rest of the reply,
    	    			// so case is ignored when comparing. A mismatch sets the general error
    	    			// message and skips all result parsing.
    	    			if(!responseChecksum.equalsIgnoreCase(vstlChecksum)) {
    	    				owner.paymentSuccess = false;
    	    				owner.resultMessage = owner.getResources().getString(ResourceIds2.generalErrorMessage);
    	    				handler.sendEmptyMessage(0);
    	    				return;
    	    			}
    	    				
    	    			// Only RESULTCODE "0" sets paymentSuccess. The scroll id and the sent
    	    			// flags are stored for the handler and for later steps.
    	    			if(BankActivity.parseTagValueChecked(owner.responseXml, "RESULTCODE").equals("0")) {
    	    				owner.resultMessage = "";

    	    				owner.scrollId = BankActivity.parseTagValueChecked(owner.responseXml, "SCROLLID");
    	    				owner.smsSent = BankActivity.parseTagValueChecked(owner.responseXml, "SMSSENT");
    	    				owner.emailSent = BankActivity.parseTagValueChecked(owner.responseXml, "EMAILSENT");
    	    				owner.paymentSuccess = true;
    	    				handler.sendEmptyMessage(0);
    	    				return;    	    					
    	    			}
    	    			else {
    	    				owner.paymentSuccess = false;
    	    				owner.resultMessage = BankActivity.parseTagValueChecked(owner.responseXml, "RESULTDESC");
    	    				handler.sendEmptyMessage(0);
    	    				return;
    	    			}    	    				
    	    		}
    	    			
    	    	} catch (final ClientProtocolException e) {
    	    		e.printStackTrace();
    	    		owner.resultMessage = owner.getResources().getString(ResourceIds2.protocolErrorMessage);
	    	    	handler.sendEmptyMessage(0);
    	    		return;
    	    	} catch (final ConnectTimeoutException e) {
    	    		e.printStackTrace();
    	    		owner.resultMessage = owner.getResources().getString(ResourceIds2.requestErrorMessage);
	    	    	handler.sendEmptyMessage(0);
    	    		return;
    		    } catch (final Exception e) {
    		    	e.printStackTrace();
    		    	owner.resultMessage = owner.getResources().getString(ResourceIds2.generalErrorMessage);
	    	    	handler.sendEmptyMessage(0);
    	    		return;
    		    }    	    	    	
    	    }			    	    	    			
    	}.start();			    	    		    	    	    	
	}
}
