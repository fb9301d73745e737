/*
 * Runs on the UI thread once the transfer thread's message arrives: it closes the progress dialog,
 * clears the amount and shows the message the thread stored; on failure the result frame is made
 * visible, while on success both frames are hidden and only the message remains.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TransferSubmitHandler extends Handler
{
   final TransferSubmitClickListener listener;
           
   TransferSubmitHandler(TransferSubmitClickListener clickListener)
   {
      listener=clickListener;
   }
   
   public void handleMessage(Message msg) 
   {                 
      listener.activity.progressDialog.dismiss();
               
      if (!listener.activity.transferSuccess)
      {
         listener.amountField.setText("");
               
         listener.searchFrame.setVisibility(View.GONE);
         listener.resultFrame.setVisibility(View.VISIBLE);
         listener.errorView.setText(listener.activity.message);
      }
      else
      {
         listener.searchFrame.setVisibility(View.GONE);
         listener.resultFrame.setVisibility(View.GONE);
         listener.amountField.setText("");
         listener.errorView.setText(listener.activity.message);
      }
   } 
}
