/*
 * Handles taps on the balance query's submit button by checking the chosen account and the
 * network, then starting a background fetch. onClick reads the spinner's selected item as text. If
 * that text matches the localized select prompt (case ignored), or BankActivity.isNetworkAvailable
 * reports no network, it puts a message on the shared dialog builder, shows it and stops.
 * Otherwise it shows the activity's progress dialog and starts a BalanceFetchThread paired with a
 * BalanceResultHandler, passing this listener to both so they reach the activity and widgets
 * through its final fields.
 */
package com.torletec;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import app.resources.ResourceIds2;

class BalanceClickListener implements View.OnClickListener {
    /**
     * Only stores references. The activity's onCreate passes every widget it looked up, so the
     * argument order there must match these parameters one for one.
     */
    BalanceClickListener(balquery activity1, Spinner spinner1,
                         android.app.AlertDialog.Builder builder1,
                         TextView errorView1, FrameLayout detailLayout1,
                         TextView glNameView1, TextView accountNameView1,
                         TextView accountNumberView1,
                         TextView accountStatusView1, TextView currencyView1,
                         TextView clearBalanceView1, TextView limitView1,
                         TextView drawingPowerView1, TextView availableView1,
                         TextView balanceView1, TextView oldAccountView1,
                         TableRow clearBalanceRow1, TableRow glNameRow1,
                         TableRow limitRow1, TableRow drawingPowerRow1,
                         TableRow availableRow1) {
        activity = activity1;
        spinner = spinner1;
        builder = builder1;
        errorView = errorView1;
        detailLayout = detailLayout1;
        glNameView = glNameView1;
        accountNameView = accountNameView1;
        accountNumberView = accountNumberView1;
        accountStatusView = accountStatusView1;
        currencyView = currencyView1;
        clearBalanceView = clearBalanceView1;
        limitView = limitView1;
        drawingPowerView = drawingPowerView1;
        availableView = availableView1;
        balanceView = balanceView1;
        oldAccountView = oldAccountView1;
        clearBalanceRow = clearBalanceRow1;
        glNameRow = glNameRow1;
        limitRow = limitRow1;
        drawingPowerRow = drawingPowerRow1;
        availableRow = availableRow1;
    }

    @Override
    public void onClick(View arg0) {
        String aName = spinner.getSelectedItem().toString();

        // A match means the selected entry is the prompt text itself, so no real account has been
        // chosen yet.
        if (aName
                .equalsIgnoreCase(activity
                        .getResources().getString(ResourceIds2.selectPrompt))) {
            // The same builder serves every message; show() builds a dialog from the builder's
            // current settings, so the message has to be set before each show.
            builder.setMessage(ResourceIds2.accountRequiredMessage);
            builder.show();

            spinner.requestFocus(0);
        } else if (!BankActivity.isNetworkAvailable(activity)) {
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
        } else {
            activity.progressDialog.show();
            // Both the handler and the thread receive this listener; the thread notifies the
            // handler with message 0 when it is done.
            Handler handler = new BalanceResultHandler(this);
            new BalanceFetchThread(this, handler).start();
        }
    }

    /**
     * onClick uses only activity, spinner and builder, and BalanceFetchThread reads activity and
     * spinner; the other views and rows are only stored here and reach BalanceResultHandler
     * through the listener it is given.
     */
    final balquery activity;
    final Spinner spinner;
    final android.app.AlertDialog.Builder builder;
    final TextView errorView;
    final FrameLayout detailLayout;
    final TextView glNameView;
    final TextView accountNameView;
    final TextView accountNumberView;
    final TextView accountStatusView;
    final TextView currencyView;
    final TextView clearBalanceView;
    final TextView limitView;
    final TextView drawingPowerView;
    final TextView availableView;
    final TextView balanceView;
    final TextView oldAccountView;
    final TableRow clearBalanceRow;
    final TableRow glNameRow;
    final TableRow limitRow;
    final TableRow drawingPowerRow;
    final TableRow availableRow;
}
