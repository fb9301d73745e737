package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import resources.StringIds;

import v.j_2;

import x.g_2;

import z.e_2;

class OtherBankTransferRequestThread extends Thread {
	final OtherBankTransferClickListener listener;
	final Handler handler;

	OtherBankTransferRequestThread(final OtherBankTransferClickListener listener, final Handler handler) {
		super();
		this.listener = listener;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		d_2 params;
		try {
			this.listener.transfer.message = "";
			this.listener.transfer.success = false;
			this.listener.transfer.requestXml = this.listener.transfer.buildTransferRequest(this.listener.pinField.getText().toString());
			this.listener.transfer.checksum = BankActivity.sha512Hash(this.listener.transfer.requestXml);
			this.listener.transfer.requestXml = BankActivity.appendChecksum(this.listener.transfer.requestXml, this.listener.transfer.checksum);
			g_2 httpClient = BankActivity.createHttpClient();
			params = httpClient.b();
			c_2.h(params, 120000);
			c_2.i(params, 120000);
			z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/Accounts.asmx/OtherBankTransfer");
			List nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new k_2("strRequest", this.listener.transfer.requestXml));
			httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));
			j_2 entity = httpClient.a(httpPost).c();
			if (entity != null) {
				this.listener.transfer.responseXml = X.d_2.d(entity).toUpperCase();
				if ((this.listener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (this.listener.transfer.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
					if (this.listener.transfer.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
						this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.serverPageError);
					} else {
						this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.serverError);
					}
					this.handler.sendEmptyMessage(0);
					return;
				}
			}
			if(this.listener.transfer.responseXml.indexOf("VSTLRESPONSE")>0) { 
				String parseResponse = BankActivity.replaceAll2(this.listener.transfer.responseXml, "&LT;", "<");     
				parseResponse = BankActivity.replaceAll2(parseResponse, "&GT;", ">");
				parseResponse = BankActivity.replaceAll2(parseResponse, "&AMP;", "&");
				String responseReqXml = "<VSTLRESPONSE>" + BankActivity.extractXmlTag(parseResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>";
				// The response body must match the checksum sent along with it
				if (!BankActivity.sha512Hash(responseReqXml).equalsIgnoreCase((this.listener.transfer.responseXml.indexOf("VSTLCHECKSUM") > 0) ? BankActivity.extractXmlTag(parseResponse, "VSTLCHECKSUM") : "0")) {
					this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.checksumMismatch);
					this.handler.sendEmptyMessage(0);
					return;  
				}    
				if (BankActivity.parseTagValueChecked(this.listener.transfer.responseXml, "RESULTCODE").equals("0")) {
					this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.transferReference) + BankActivity.parseTagValueChecked(this.listener.transfer.responseXml, "REFNO");
					this.listener.transfer.success = true;
					this.handler.sendEmptyMessage(0);
				} else {
					this.listener.transfer.success = false;
					this.listener.transfer.message = BankActivity.parseTagValueChecked(this.listener.transfer.responseXml, "RESULTDESC");
					this.handler.sendEmptyMessage(0);
				}  
			} else {
				this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.invalidResponse);
				this.handler.sendEmptyMessage(0);
				return;
			}  		
		}  catch (Exception ex) {
			ex.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.requestFailed);
			this.handler.sendEmptyMessage(0);
		}	
	}
}
