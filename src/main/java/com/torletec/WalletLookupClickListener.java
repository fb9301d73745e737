/*
 * Validates the wallet transfer form before a lookup. It checks the sender account, then the
 * wallet mobile number, which must be non-empty and must not equal BankActivity.restrictedValue
 * ignoring case, then the amount. Each failure shows an alert, focuses the field, clears the
 * matching activity field and returns. When all pass, it stores the mobile number on the activity,
 * shows the progress dialog and starts WalletLookupThread with a WalletLookupHandler. The fields
 * give that thread and handler access to the form and result views.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.StringIds;

class WalletLookupClickListener implements View.OnClickListener
{
   /**
    * Shared with the lookup thread and handler, which read the values stored on it here.
    */
   final wallettransfer activity;
   
   final TextView senderAccountView;
   final AlertDialog.Builder alertBuilder;
   final EditText walletMobileField;
   final EditText amountField;
   final EditText remarksField;
   final EditText tpinField;
   final EditText emailPinField;
   final TextView errorView;

   final TextView accountView;
   final TextView mobileView;
   final TextView amountView;
   final TextView remarksView;
           
   final FrameLayout searchFrame;
   final FrameLayout resultFrame;
   
   WalletLookupClickListener(wallettransfer owner, TextView senderAccount, AlertDialog.Builder builder, EditText walletMobile, EditText amount, EditText remarks, EditText tpin, EditText emailPin, TextView error, TextView account, TextView mobile, TextView amountLabel, TextView remarksLabel, FrameLayout search, FrameLayout result)
   {
      activity=owner;
   
      senderAccountView=senderAccount;
      alertBuilder=builder;
      walletMobileField=walletMobile;
      amountField=amount;
      remarksField=remarks;
      tpinField=tpin;
      emailPinField=emailPin;
      errorView=error;
      accountView=account;
      mobileView=mobile;
      amountView=amountLabel;
      remarksView=remarksLabel;
      searchFrame=search;
      resultFrame=result;
   }
   
   public void onClick(View arg0) 
   {
      //Validation of input data
      activity.debitAccountNo=BankActivity.walletAcNo;
      
      
      // The debit account above is assigned before any check, so it is set even when validation
      // stops here.
      if (senderAccountView.getText().toString().length()==0)
      {
         alertBuilder.setMessage(StringIds.missingInputMessage);
         alertBuilder.show();
         senderAccountView.requestFocus();
      
         activity.senderAccount="";
         return;
      }       
      
      if (walletMobileField.getText().toString().length()==0)
      {
         alertBuilder.setMessage(StringIds.missingInputMessage);
         alertBuilder.show();
         walletMobileField.requestFocus();
      
         activity.walletMobileNo="";
         return;
      }      
      else if (walletMobileField.getText().toString().equalsIgnoreCase(BankActivity.restrictedValue))
      {
         // A mobile number equal to the restricted value, in any letter case, is refused like a
         // missing one.
         alertBuilder.setMessage(StringIds.restrictedMobileMessage);
         alertBuilder.show();
         walletMobileField.requestFocus();
      
         activity.walletMobileNo="";
         return;
      }       
      
      
      if (amountField.getText().toString().length()==0)
      {
         alertBuilder.setMessage(StringIds.missingAmountMessage);
         alertBuilder.show();
         amountField.requestFocus();
      
         activity.amount="";
         return;
      }   
      
      // Cleared before the lookup, so a credit account from an earlier lookup is not reused.
      activity.creditAccountNo="";
      activity.walletMobileNo=walletMobileField.getText().toString();
      
      activity.progressDialog.show();
      
      // Created on the UI thread so the handler's callbacks run there while the thread does the
      // network call.
      Handler handler = new WalletLookupHandler(this);
      new WalletLookupThread(this, handler).start();
   }
}
