/*
 * On any message, dismisses the calculator's progress dialog and shows calculator.message in the
 * result view; that same text is shown whether success is true or false.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class LoanResponseHandler
   extends Handler {
   final LoanSubmitListener listener;

   LoanResponseHandler(LoanSubmitListener loanSubmitListener) {
      listener = loanSubmitListener;
   }

   @Override
   public void handleMessage(Message msg) {
      listener.calculator.progressDialog.dismiss();
      if (listener.calculator.success) {
         listener.resultView.setText(listener.calculator.message);
         return;
      }
      listener.resultView.setText(listener.calculator.message);
   }
}
