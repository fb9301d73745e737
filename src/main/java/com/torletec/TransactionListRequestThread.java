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

class TransactionListRequestThread extends Thread {

	final TransactionListSearchClickListener listener;
	final Handler handler;

	TransactionListRequestThread(TransactionListSearchClickListener searchClickListener, Handler resultHandler) {
		listener = searchClickListener;
		handler = resultHandler;
	}

	public void run()
	{
		try
		{
			listener.activity.requestXml = listener.activity.buildRequest(listener.activity.dateInput.getText().toString(), listener.typeSpinner.getSelectedItemPosition());

			listener.activity.checksum = BankActivity.sha512Hash(listener.activity.requestXml);
			listener.activity.requestXml = BankActivity.appendChecksum(listener.activity.requestXml, listener.activity.checksum);

			listener.activity.errorMessage = "";
			g_2 httpClient = BankActivity.createHttpClient();
			d_2 params = httpClient.b();
			c_2.h(params, 120000);
			c_2.i(params, 120000);

			String strRequestUrl = "";
			if (listener.typeSpinner.getSelectedItemPosition() == 0)
				strRequestUrl = "https://apps.bank.example/MWWS/Accounts.asmx/GetPendingTransactionList";
			else
				strRequestUrl = "https://apps.bank.example/MWWS/Accounts.asmx/GetTransactionListForView";

			z.b_2 httpPost = new e_2(strRequestUrl);
			List nameValuePairs = new ArrayList();
			k_2 pair = new k_2("strRequest", listener.activity.requestXml);

			nameValuePairs.add(pair);
			httpPost.l(new y.a_2(nameValuePairs, "UTF-8"));
			j_2 httpEntity = httpClient.a(httpPost).c();
			if (httpEntity != null)
			{
				listener.activity.responseXml = X.d_2.d(httpEntity).toUpperCase();
				if ((listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (listener.activity.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
				{
					if (listener.activity.responseXml.toUpperCase().startsWith("<!DOCTYPE"))
						listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.htmlResponseError);
					else
						listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.serverErrorResponse);
					handler.sendEmptyMessage(0);
					return;
				}
			}

			String unescapedXml = BankActivity.replaceAll2(listener.activity.responseXml, "&LT;", "<");
			unescapedXml = BankActivity.replaceAll2(unescapedXml, "&GT;", ">");
			unescapedXml = BankActivity.replaceAll2(unescapedXml, "&AMP;", "&");

			String responseBody = BankActivity.extractXmlTag(unescapedXml, "VSTLRESPONSE");

			// the checksum of the response body must match the one sent by the server
			String computedChecksum = BankActivity.sha512Hash("<VSTLRESPONSE>" + responseBody + "</VSTLRESPONSE>");
			String receivedChecksum = listener.activity.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : BankActivity.extractXmlTag(unescapedXml, "VSTLCHECKSUM");

			boolean checksumValid = computedChecksum.equalsIgnoreCase(receivedChecksum);

			if (!checksumValid)
			{
				listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.checksumMismatch);
				handler.sendEmptyMessage(0);
			}
			else if (BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTCODE").equals("0"))
			{
				listener.activity.errorMessage = "";
				handler.sendEmptyMessage(0);
			}
			else
			{
				listener.activity.errorMessage = BankActivity.parseTagValueChecked(listener.activity.responseXml, "RESULTDESC");
				handler.sendEmptyMessage(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			listener.activity.errorMessage = listener.activity.getResources().getString(StringIds.requestFailed);
			handler.sendEmptyMessage(0);
		}
	}
}
