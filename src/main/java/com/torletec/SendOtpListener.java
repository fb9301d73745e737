/*
 * Checks the transfer entry form when the send button is clicked and, if every check passes,
 * starts the background step that asks for a one-time PIN. The checks run in order and stop at the
 * first failure, which shows a message through the shared dialog builder and moves focus. On
 * success the credit account, amount and remarks are written into the owning activity's fields,
 * its progress dialog is shown, and a worker thread is started together with a handler that holds
 * this listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class SendOtpListener implements View.OnClickListener
{
	
	final wallettogrpac wallet;
	final Spinner spinner;
	final AlertDialog.Builder alertBuilder;
	final EditText amountInput;
	final EditText accountInput;
	final EditText remarksInput;
	final FrameLayout entryPanel;
	final FrameLayout confirmPanel;
	final TextView messageView;
	final TextView otpStatusView;
	final TextView creditAccountView;
	final TextView amountView;
	final TextView remarksView;
	final EditText tpinInput;
	final EditText emailPinInput;
	final TableLayout otpTable;
	
    /**
     * onClick reads only the spinner, builder and amount and remarks inputs; the other views are
     * kept for the handler and thread that receive this listener.
     */
    SendOtpListener(wallettogrpac activity,Spinner spinner,AlertDialog.Builder builder,EditText amountInput,EditText accountInput,
    		EditText remarksInput,FrameLayout enterPanel,FrameLayout confirmPanel,TextView messageView,TextView otpStatusView,TextView creditAccountView,
    		TextView amountView,TextView remarksView,EditText tpinInput,EditText emailPinInput,TableLayout otpTable)
    {
        this.wallet = activity;
        this.spinner = spinner;
        this.alertBuilder = builder;
        this.amountInput = amountInput;
        this.accountInput = accountInput;
        this.remarksInput = remarksInput;
        this.entryPanel = enterPanel;
        this.confirmPanel = confirmPanel;
        this.messageView = messageView;
        this.otpStatusView = otpStatusView;
        this.creditAccountView = creditAccountView;
        this.amountView = amountView;
        this.remarksView = remarksView;
        this.tpinInput = tpinInput;
        this.emailPinInput = emailPinInput;
        this.otpTable = otpTable;
    }  
	
	
	public void onClick(View view)
	{			
			
	// The text is compared case-insensitively with the prompt string, so picking the prompt entry
	// counts as no selection.
	if(spinner.getSelectedItem().toString().equalsIgnoreCase
	(wallet.getResources().getString(ResourceIds2.selectAccountPrompt)))
	{
		
		alertBuilder.setMessage(ResourceIds2.selectAccountMessage);
		alertBuilder.show();
		spinner.requestFocus(0);
		// Cleared so that a value stored by an earlier valid click is not reused.
		wallet.creditAccount="";	
		return;
	}

	// Get to account no for the selected item.
	wallet.creditAccount=spinner.getSelectedItem().toString();
	
	// Rejects a transfer to the wallet's own account, and unlike the prompt case it leaves the
	// rejected value in creditAccount.
	if(BankActivity.walletAcNo.equalsIgnoreCase(wallet.creditAccount))
	{
		
		alertBuilder.setMessage(ResourceIds2.sameAccountMessage);
		alertBuilder.show();
		spinner.requestFocus();
		return;
	}

	if(!BankActivity.operativeCurrencies.get(spinner.getSelectedItemPosition()).
	equalsIgnoreCase(BankActivity.operativeCurrencies.get(spinner.getSelectedItemPosition())))
	{
		
		alertBuilder.setMessage(ResourceIds2.accountMismatchMessage);
		alertBuilder.show();
		spinner.requestFocus();
		return;
	}

	// Only an empty field is rejected, so a value such as " " passes and is stored as typed.
	if(amountInput.getText().toString().length()==0)
	{
		alertBuilder.setMessage(ResourceIds2.enterAmountMessage);
		alertBuilder.show();
		amountInput.requestFocus();	
		wallet.amount="";
		return;
	}
	
	// Get the values.
	wallet.amount=amountInput.getText().toString();
	wallet.remarks=remarksInput.getText().toString();
	
	// Shown before the thread starts, and it cannot be cancelled, so it stays up until other code
	// dismisses it.
	wallet.progressDialog.show();
	Handler handler=new WalletToGroupSendOtpHandler(this);
	Thread thread =new WalletToGroupSendOtpThread(this,handler);
	thread.start();	
	}
}
