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

class DetailsRequestThread extends Thread {
	final DetailsClickListener listener;
	final Handler handler;

	DetailsRequestThread(final DetailsClickListener listener, final Handler handler) {
		super();
		this.listener = listener;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			this.listener.transfer.message = "";
			this.listener.transfer.success = false;
			this.listener.transfer.requestXml = this.listener.transfer.buildDetailsRequest(this.listener.recipientBicField.getText().toString());
			this.listener.transfer.checksum = BankActivity.sha512Hash(this.listener.transfer.requestXml);
			this.listener.transfer.requestXml = BankActivity.appendChecksum(this.listener.transfer.requestXml, this.listener.transfer.checksum);  		
			d_2 params;
			g_2 httpClient1 = BankActivity.createHttpClient();
			params = httpClient1.b();
			c_2.h(params, 120000);
			c_2.i(params, 120000);
			z.b_2 httpPost1 = new e_2("https://apps.bank.example/MWWS/Accounts.asmx/GetOtherBankDetails");	
			List postParams1 = new ArrayList<>();
			postParams1.add(new k_2("strRequest", this.listener.transfer.requestXml));
			httpPost1.l(new y.a_2(postParams1, "UTF-8"));
			j_2 entity1 = httpClient1.a(httpPost1).c();
			if (entity1 != null) {
				this.listener.transfer.responseXml = X.d_2.d(entity1).toUpperCase();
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
			if (this.listener.transfer.responseXml.indexOf("VSTLRESPONSE") > 0) {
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
					this.listener.transfer.success = true;
					this.listener.transfer.accountDetails = BankActivity.parseTagValueChecked(this.listener.transfer.responseXml, "DETAILS");
					this.handler.sendEmptyMessage(0);
				} else {
					this.listener.transfer.success = false;        	
					this.listener.transfer.accountDetails = "";			   
					this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.bankDetailsNotFound);
					this.handler.sendEmptyMessage(0);
				}			  
			} else {
				this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.invalidResponse);
				this.handler.sendEmptyMessage(0);
				return;
			}
		} catch (x.d_2 e) {
			e.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.protocolError);
			this.handler.sendEmptyMessage(0);
			return;
		} catch (D.e_2 ne) {
			ne.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.connectionError);
			this.handler.sendEmptyMessage(0);
			return;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.listener.transfer.message = this.listener.transfer.getResources().getString(StringIds.requestFailed);
			this.handler.sendEmptyMessage(0);
			return;
		}
	}
}
