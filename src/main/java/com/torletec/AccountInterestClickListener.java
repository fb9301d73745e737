/*
 * Handles the Submit button of the account interest screen. It first checks that a network is
 * available, then that an account and a period have been chosen. Only when all three checks pass
 * does it copy the account, the period dates and the reordered transaction date into the screen's
 * fields. It then shows the progress dialog and starts a request thread, passing it this listener
 * and a result handler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class AccountInterestClickListener implements View.OnClickListener {
    final viewaccintinfo screen;
    final AlertDialog.Builder builder;
    final Spinner accountSpinner;
    final Spinner periodSpinner;
    final TextView resultText;

    AccountInterestClickListener(viewaccintinfo screen, AlertDialog.Builder builder, Spinner accountSpinner, Spinner periodSpinner, TextView resultText) {
        this.screen = screen;
        this.builder = builder;
        this.accountSpinner = accountSpinner;
        this.periodSpinner = periodSpinner;
        this.resultText = resultText;
    }

    public void onClick(View v) {
        if (!BankActivity.isNetworkAvailable(screen.getParent())) {
            builder.setMessage(ResourceIds2.noNetwork);
            builder.show();
        } // if

        else {
            // Each spinner is tested by comparing its text, ignoring case, with its placeholder
            // string. The account is checked before the period, so an unselected account is
            // reported even when the period is also missing.
            if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(ResourceIds2.selectPrompt))) {
                builder.setMessage(ResourceIds2.selectAccountMessage);
                builder.show();
                accountSpinner.requestFocus(0);
                screen.accountNo = "";
            } // if
            else if (periodSpinner.getSelectedItem().toString().equalsIgnoreCase(screen.getResources().getString(ResourceIds2.selectPeriod))) {
                builder.setMessage(ResourceIds2.selectPeriodMessage);
                builder.show();
                periodSpinner.requestFocus(0);
                // Both dates are cleared so that values from an earlier successful submit do not
                // stay in the fields.
                screen.fromDate = "";
                screen.toDate = "";
            } // else if
            else {
                screen.accountNo = accountSpinner.getSelectedItem().toString();
                // The spinner position indexes the screen's parallel date lists. Position 0 never
                // gets here, because its label is the placeholder rejected above.
                screen.fromDate=(String)screen.fromDates.get(periodSpinner.getSelectedItemPosition());
                screen.toDate=(String)screen.toDates.get(periodSpinner.getSelectedItemPosition());

                // reorder the dd/MM/yyyy current date to yyyyMMdd
                screen.trnDate = BankActivity.trnDate.substring(6, 10) + BankActivity.trnDate.substring(3, 5) + BankActivity.trnDate.substring(0, 2);

                screen.progressDialog.show();

                // The handler is created here, on the thread running onClick, before the request
                // thread starts.
                final Handler handler = new AccountInterestResultHandler(this);

                new AccountInterestRequestThread(this, handler).start();
            } // else
        } // else
    } // onClick
}
