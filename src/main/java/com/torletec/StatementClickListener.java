/*
 * Handles taps on the fetch button for the mini statement screen. If the spinner still shows the
 * prompt entry, it warns the user and stops. Otherwise it shows the activity's progress dialog and
 * starts a background fetch thread, together with a result handler built from this listener. The
 * listener's fields give both of them access to the activity, the spinner, the alert builder and
 * the result views.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import res.StringIds;

class StatementClickListener implements View.OnClickListener {  
    /**
     * Package-private fields so the fetch thread can read and write the activity's shared state,
     * and the result handler can reach the views.
     */
    final ministmt activity;  
    final Spinner spinner;  
    final AlertDialog.Builder builder;  
    final TextView messageView;  
    final FrameLayout resultLayout;  
    final TextView accountNumberView;  
    final TextView accountNameView;  
    final TextView glNameView;  
    final TextView accountStatusView;  
    final TextView transactionCountView;  
  
    StatementClickListener(  
        ministmt activity,  
        Spinner spinner,  
        AlertDialog.Builder builder,  
        TextView messageView,  
        FrameLayout resultLayout,  
        TextView accountNumberView,  
        TextView accountNameView,  
        TextView glNameView,  
        TextView accountStatusView,  
        TextView transactionCountView) {  
        this.activity = activity;  
        this.spinner = spinner;  
        this.builder = builder;  
        this.messageView = messageView;  
        this.resultLayout = resultLayout;  
        this.accountNumberView = accountNumberView;  
        this.accountNameView = accountNameView;  
        this.glNameView = glNameView;  
        this.accountStatusView = accountStatusView;  
        this.transactionCountView = transactionCountView;  
    }  
  
    @Override  
    public void onClick(View view) {  
        // Compares the selected item text to the prompt string, ignoring case. On a match the user
        // sees the select-account alert, focus returns to the spinner, and no request is sent.
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(  
                activity.getResources().getString(StringIds.selectPrompt))) {  
            builder.setMessage(StringIds.selectAccountMessage);  
            builder.show();  
            spinner.requestFocus(0);  
            return;  
        }  
        // The dialog is shown on the UI thread before the thread starts. ministmt makes it
        // non-cancelable, so the user can't tap fetch again while a request is running.
        activity.progressDialog.show();  
        StatementResultHandler handler = new StatementResultHandler(this);  
        new StatementFetchThread(this, handler).start();  
    }
}
