/*
 * Validates a transaction-list query and, when it passes, starts the request on a background
 * thread with a result handler bound to the UI thread. The activity's date field, progress dialog
 * and network check are shared with the rest of the screen.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import resources.StringIds;

class TransactionListSearchClickListener implements View.OnClickListener {
    final viewtransactionlist activity;
    final Spinner typeSpinner;
    final AlertDialog.Builder dialogBuilder;
    final TextView messageText;

    TransactionListSearchClickListener(viewtransactionlist parentActivity, Spinner spinner, AlertDialog.Builder builder, TextView textView)
    {
      activity = parentActivity;
      typeSpinner = spinner;
      dialogBuilder = builder;
      messageText = textView;
    }

    public void onClick(View view)
    {
        // A date is required only when the spinner is past its first entry (position above 0). At
        // position 0, an empty date field passes on to the network check.
        if ((typeSpinner.getSelectedItemPosition() > 0) && (activity.dateInput.getText().toString().length() == 0))
        {
            dialogBuilder.setMessage(StringIds.enterDateMessage);
            dialogBuilder.show();
            activity.dateInput.requestFocus(0);
        }
        else if (!BankActivity.isNetworkAvailable(activity.getParent()))
        {
            dialogBuilder.setMessage(StringIds.noNetworkMessage);
            dialogBuilder.show();
        }
        else
        {
          activity.progressDialog.show();

          TransactionListResultHandler handler = new TransactionListResultHandler(TransactionListSearchClickListener.this);
          new TransactionListRequestThread(TransactionListSearchClickListener.this, handler).start();
        }
    }
  }
