/*
 * Applies a wallet lookup result on the UI thread once the lookup thread sends its message. On
 * failure it wipes the stored sender and mobile values and every input, shows the message and
 * refocuses the mobile field. On success it moves the typed values into the activity, mirrors them
 * into the confirmation labels, clears the inputs and switches to the result frame.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WalletLookupHandler extends Handler
{
   final WalletLookupClickListener listener;
           
   WalletLookupHandler(WalletLookupClickListener clickListener)
   {
      listener=clickListener;
   }
   
   public void handleMessage(Message msg) 
   {                 
      listener.activity.progressDialog.dismiss();
      if (!listener.activity.walletFound)
      {
         listener.activity.senderAccount="";
         listener.activity.walletMobileNo="";
         
         listener.senderAccountView.setText("");
         
         listener.walletMobileField.setText("");
         
         listener.amountField.setText("");
         listener.remarksField.setText("");
         
         listener.tpinField.setText("");
         listener.emailPinField.setText("");
         
         listener.errorView.setText(listener.activity.message);
         
         listener.walletMobileField.requestFocus();
      }
      else
      {
         listener.errorView.setText("");
         
         // The values are read before the inputs are cleared below; the transfer request later
         // takes amount and remarks from these activity fields, since the input views are emptied.
         listener.activity.senderAccount=listener.senderAccountView.getText().toString();
         listener.activity.walletMobileNo=listener.walletMobileField.getText().toString();
         listener.activity.amount=listener.amountField.getText().toString();
         listener.activity.remarks=listener.remarksField.getText().toString();
         
         listener.accountView.setText(listener.activity.senderAccount);
         
         listener.mobileView.setText(listener.activity.walletMobileNo);
         listener.amountView.setText(listener.activity.amount);
         listener.remarksView.setText(listener.activity.remarks);
         
         listener.senderAccountView.setText("");
         listener.walletMobileField.setText("");
         listener.amountField.setText("");
         listener.remarksField.setText("");
         
         // Both PIN fields are emptied on each branch, so no earlier PIN remains when the
         // confirmation frame opens.
         listener.tpinField.setText("");
         listener.emailPinField.setText("");
         
         listener.searchFrame.setVisibility(View.GONE);
         listener.resultFrame.setVisibility(View.VISIBLE);
         
         listener.tpinField.requestFocus(0);
      }
   } 
}
