/*
 * Validates the transfer form when the confirm button is pressed and, if all checks pass, starts
 * the preview request. Each check shows errorBuilder with its own prompt and stops at the first
 * failure, so the user sees one message per click. On success it shows the progress dialog, then
 * creates a ConfirmResultHandler and a ConfirmRequestThread that share this listener and, through
 * it, the activity's fields and both dialog builders.
 */
package com.torletec;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import app.resources.ResourceIds2;
import resources.Strings;

class ConfirmClickListener implements View.OnClickListener{
	
	final EFTTransfer transfer;
	final AlertDialog.Builder errorBuilder;
	/**
	 * In EFTTransfer this is the confirm builder, whose OK button swaps the form for the
	 * confirmation view; ConfirmResultHandler shows it after a successful preview.
	 */
	final AlertDialog.Builder resultBuilder;
	
	ConfirmClickListener( EFTTransfer transfer,final AlertDialog.Builder errorBuilder, final AlertDialog.Builder resultBuilder)
	{
		
		this.transfer = transfer;
		this.errorBuilder = errorBuilder;
		this.resultBuilder = resultBuilder; 
		
		
	}
	
	@Override
	public void onClick(View v)
	{
		// getSelectedItem() is called on every spinner before any check, so each spinner needs an
		// adapter and a selection when the button is pressed.
		String selectedDebitAccount = transfer.debitAccountSpinner.getSelectedItem().toString();
		String selectedVoucherType = transfer.voucherTypeSpinner.getSelectedItem().toString();
		String selectedCurrency = transfer.currencySpinner.getSelectedItem().toString();
		String enteredAmount = transfer.amountField.getText().toString();
		String selectedBank = transfer.bankSpinner.getSelectedItem().toString();
		String beneficiaryBank = transfer.beneficiaryBankField.getText().toString();
		String beneficiaryBranch = transfer.beneficiaryBranchField.getText().toString();
		String recipientAccount = transfer.recipientAccountField.getText().toString();
		String recipientName = transfer.recipientNameField.getText().toString();
		String particulars = transfer.particularsField.getText().toString();
		
		
		
		// Compares against the prompt text (select_prompt) that the first entry of operativeAccounts carries.
		if(selectedDebitAccount.equalsIgnoreCase(transfer.getString(ResourceIds2.select_prompt)))
    	{
    		errorBuilder.setMessage(Strings.selectAccountPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		if(selectedVoucherType.equalsIgnoreCase("--Select--"))
    	{
    		errorBuilder.setMessage(Strings.selectVoucherTypePrompt);
    		errorBuilder.show();
    		return;
    	}
		
		if(selectedCurrency.equalsIgnoreCase("--Select--"))
    	{
    		errorBuilder.setMessage(Strings.selectCurrencyPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		// Only emptiness is checked; the typed amount is sent HTML-escaped in the AMOUNT element.
		if(TextUtils.isEmpty(enteredAmount))
    	{    		
			errorBuilder.setMessage(Strings.enterAmountPrompt);
			errorBuilder.show();
    		return;
    	}

		// The beneficiary placeholder is compared against a string resource, not the literal
		// placed in beneficiaryNames; both hold "--Select--".
		if(selectedBank.equalsIgnoreCase(transfer.getString(Strings.selectBeneficiaryLabel)))
    	{
    		errorBuilder.setMessage(Strings.selectBeneficiaryPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		if(TextUtils.isEmpty(beneficiaryBank))
    	{
    		errorBuilder.setMessage(Strings.enterBeneficiaryBankPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		if(TextUtils.isEmpty(beneficiaryBranch))
    	{
    		errorBuilder.setMessage(Strings.enterBeneficiaryBranchPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		if(TextUtils.isEmpty(recipientAccount))
    	{
    		errorBuilder.setMessage(Strings.enterRecipientAccountPrompt);
    		errorBuilder.show();
    		return;
    	}

		
		if(TextUtils.isEmpty(recipientName))
    	{
    		errorBuilder.setMessage(Strings.enterBeneficiaryPrompt);
    		errorBuilder.show();
    		return;
    	}
		
		
		// payeLayout is visible only for voucher type position 1 and vatLayout only for position
		// 2, so at most one of these sub-checks runs; position 0 of each sub-spinner is the
		// placeholder.
		if (transfer.payeLayout.getVisibility()==View.VISIBLE)
		{
			if(transfer.paymentTypeSpinner.getSelectedItemPosition()==0)
			{
				errorBuilder.setMessage(Strings.selectPayePaymentTypePrompt);
	    		errorBuilder.show();
	    		return;
			}
		}
		
		if (transfer.vatLayout.getVisibility()==View.VISIBLE)
		{
			if(transfer.vatTypeSpinner.getSelectedItemPosition()==0)
			{
				errorBuilder.setMessage(Strings.selectVatReturnTypePrompt);
	    		errorBuilder.show();
	    		return;
			}
			
		}
		
		
		// Every exit path of the thread messages the result handler, which dismisses this dialog.
		transfer.progressDialog.show();
		
		
		// The handler is created here on the UI thread, so its handleMessage runs there and may
		// touch views; the thread reports only through it.
		ConfirmResultHandler resultHandler = new ConfirmResultHandler(this);
		ConfirmRequestThread requestThread = new ConfirmRequestThread(this,resultHandler);
		requestThread.start();
	}
}
