/*
 * Displays the deposit details on the UI thread once the fetch thread signals. A non-empty
 * errorMessage shows the error, hides the result layout and blanks every value. Otherwise the
 * stored strings are shown, with the deposit, maturity and interest amounts formatted as money.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class DepositStatusResultHandler extends Handler{
	
	final DepositClickListener clickListener;

	DepositStatusResultHandler( DepositClickListener clickListener ) 
	{
		this.clickListener=clickListener;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		clickListener.activity.progressDialog.dismiss();
		
		if( clickListener.activity.errorMessage.length()>0 )
		{
			clickListener.errorText.setText(clickListener.activity.errorMessage);
			clickListener.resultLayout.setVisibility(View.INVISIBLE);
			clickListener.receiptNumberText.setText("");
			clickListener.depositAmountText.setText("");
			clickListener.interestRateNumberText.setText("");
			clickListener.depositDateText.setText("");
			clickListener.meturityDateText.setText("");
			clickListener.meturityAmountText.setText("");
			clickListener.currencyCodeText.setText("");
			clickListener.interestAmountText.setText("");
			clickListener.interestRateTextText.setText("");
			
		}
		else		
		{
			clickListener.resultLayout.setVisibility(View.VISIBLE);
			
			clickListener.receiptNumberText.setText(clickListener.activity.receiptNumber);
			
			// parseDouble throws NumberFormatException on an empty or non-numeric amount, which
			// stops this handler before the later fields are set.
			double amount = Double.parseDouble(clickListener.activity.depositAmount);
			// The pattern groups by threes and keeps two decimals and at least one integer digit,
			// so "250000" shows as "250,000.00" and "0.5" as "0.50".
			NumberFormat formatter = new DecimalFormat("#,###,##0.00");
			clickListener.depositAmountText.setText(formatter.format(amount)); 
			
			clickListener.interestRateNumberText.setText(clickListener.activity.interestRate);
			
			clickListener.depositDateText.setText(clickListener.activity.depositDate);
			clickListener.meturityDateText.setText(clickListener.activity.maturityDate);
			double matu = Double.parseDouble(clickListener.activity.maturityAmount);
			clickListener.meturityAmountText.setText(formatter.format(matu)); 
			
			clickListener.currencyCodeText.setText(clickListener.activity.currencyCode);
			
			double intre = Double.parseDouble(clickListener.activity.interestAmount);
			clickListener.interestAmountText.setText(formatter.format(intre)); 
			
			clickListener.interestRateTextText.setText(clickListener.activity.interestRateText);
			
			// interestRateTextText and splText end up hidden after each successful fetch.
			clickListener.interestRateTextText.setVisibility(View.GONE);
			clickListener.splText.setVisibility(View.GONE);
		}
		
				
	}

}
