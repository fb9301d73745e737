/*
 * Shows a balance enquiry's result on the UI thread from the fields the request left on
 * listener.activity. An error shows the error view and blanks every value. Otherwise it fills the
 * detail views and picks which rows to show from baseType.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BalanceResultHandler extends Handler {
    BalanceResultHandler(BalanceClickListener clickListener1) {
        listener = clickListener1;
    }

    public void handleMessage(Message m) {
        // do UI work here
        listener.activity.progressDialog.dismiss();
        // Each value view is blanked on error so figures from an earlier account are not left on
        // screen.
        if (listener.activity.errorMessage.length() > 0) {
            listener.errorView.setText(listener.activity.errorMessage);
            listener.errorView.setVisibility(View.VISIBLE);
            listener.detailLayout.setVisibility(View.GONE);
            listener.glNameView.setText("");
            listener.accountNameView.setText("");
            listener.accountNumberView.setText("");
            listener.accountStatusView.setText("");
            listener.currencyView.setText("");
            listener.clearBalanceView.setText("");

            listener.limitView.setText("");
            listener.drawingPowerView.setText("");
            listener.availableView.setText("");

            listener.balanceView.setText("");
            listener.oldAccountView.setText("");

        } else {
            listener.detailLayout.setVisibility(View.VISIBLE);
            listener.errorView.setVisibility(View.GONE);
            listener.glNameView.setText(listener.activity.glName);
            listener.accountNameView.setText(listener.activity.accountName);
            listener.accountNumberView.setText(listener.activity.accountNumber);
            listener.accountStatusView.setText(listener.activity.accountStatus);
            listener.currencyView.setText(listener.activity.currencyCode);
            listener.clearBalanceView.setText(listener.activity.clearBalance);

            listener.limitView.setText(listener.activity.limitAmount);
            listener.drawingPowerView.setText(listener.activity.drawingPower);
            listener.availableView.setText(listener.activity.availableBalance);

            listener.balanceView.setText(listener.activity.balance);
            listener.oldAccountView.setText(listener.activity.oldAccountNo);

            // Rows depend on baseType: anything but "6" shows clear balance; "4" or "5" then also
            // swaps in limit, drawing power and available balance. "6" shows the GL name row and
            // hides the others.
            if (!listener.activity.baseType.equalsIgnoreCase("6")) {
                listener.clearBalanceRow.setVisibility(View.VISIBLE);
                listener.glNameRow.setVisibility(View.GONE);
                listener.limitRow.setVisibility(View.GONE);
                listener.drawingPowerRow.setVisibility(View.GONE);
                listener.availableRow.setVisibility(View.GONE);
            } else {
                listener.clearBalanceRow.setVisibility(View.GONE);
                listener.glNameRow.setVisibility(View.VISIBLE);
                listener.limitRow.setVisibility(View.GONE);
                listener.drawingPowerRow.setVisibility(View.GONE);
                listener.availableRow.setVisibility(View.GONE);
            }
            // This check runs after the if/else above and overrides it. With baseType "4", the
            // first branch shows the clear-balance row, then this one hides it and shows limit,
            // drawing power and available. With "6" this check does not match, so only the GL-name
            // row stays visible.
            if (listener.activity.baseType.equalsIgnoreCase("4") ||
                    listener.activity.baseType.equalsIgnoreCase("5")) {
                listener.clearBalanceRow.setVisibility(View.GONE);
                listener.glNameRow.setVisibility(View.GONE);
                listener.limitRow.setVisibility(View.VISIBLE);
                listener.drawingPowerRow.setVisibility(View.VISIBLE);
                listener.availableRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the views and the activity that the request filled before sending its message.
     */
    final BalanceClickListener listener;
}
