/*
 * Handles a tap on the transfer button. An empty TPIN is rejected with an alert. Otherwise the
 * TPIN is copied onto the activity, the progress dialog is shown, and a worker thread is started
 * that reports back through a handler, which reuses the views held here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.StringIds;

class TransferSubmitClickListener implements View.OnClickListener
{
   final wallettransfer activity;
   
   final EditText tpinField;
   final AlertDialog.Builder alertBuilder;
   final EditText amountField;
   final FrameLayout searchFrame;
   final FrameLayout resultFrame;
   final TextView errorView;
   
   TransferSubmitClickListener(wallettransfer owner, EditText tpin, AlertDialog.Builder builder, EditText amount, FrameLayout search, FrameLayout result, TextView error)
   {
      activity=owner;
      tpinField=tpin;
      alertBuilder=builder;
      amountField=amount;
      
      searchFrame=search;
      resultFrame=result;
      
      errorView=error;
   }
   
   public void onClick(View arg0) 
   {      
      //Validation of Input Data
      if (tpinField.getText().toString().length()==0)
      {
         alertBuilder.setMessage(StringIds.missingTpinMessage);
         alertBuilder.show();
         tpinField.requestFocus();
         
         activity.tpin="";
         return;
      }      
      
      activity.tpin=tpinField.getText().toString();
      
      activity.progressDialog.show();
      
      // Built here on the UI thread, so the handler's callbacks run there and may update views.
      Handler handler = new TransferSubmitHandler(this);
      new TransferSubmitThread(this, handler).start();
   }
}
