/*
 * Validates the ISIN search form on click and, if it passes, shows the progress dialog and starts
 * a SearchThread whose result goes to an IsinSearchResultHandler. Exactly one of the ISIN and
 * company-name fields must be filled, and the network must be available; the first failed check
 * shows an alert and stops.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class IsinSearchClickListener implements android.view.View.OnClickListener {
    final isinsearch search;
    final EditText isinField;
    final EditText companyField;
    final AlertDialog.Builder alert;
    final TextView resultText;
    final FrameLayout resultLayout;

    IsinSearchClickListener(isinsearch search, EditText isinField, EditText companyField,
                        AlertDialog.Builder alert, TextView resultText, FrameLayout resultLayout) {
        this.search = search;
        this.isinField = isinField;
        this.companyField = companyField;
        this.alert = alert;
        this.resultText = resultText;
        this.resultLayout = resultLayout;
    }

    @Override
    public void onClick(View v) {
        // Both fields empty means there is nothing to search by, so an alert is shown and no
        // request starts.
        if (isinField.getText().toString().length() == 0
                && companyField.getText().toString().length() == 0) {
            alert.setMessage(ResourceIds2.emptyCriteriaMessage);
            alert.show();
            return;
        }
        // Both fields filled is also rejected; a search takes one criterion at a time.
        if (isinField.getText().toString().length() > 0
                && companyField.getText().toString().length() > 0) {
            alert.setMessage(ResourceIds2.bothCriteriaMessage);
            alert.show();
            return;
        }
        // Network availability is checked against the search screen's parent.
        if (!BankActivity.isNetworkAvailable(search.getParent())) {
            alert.setMessage(ResourceIds2.noNetworkMessage);
            alert.show();
            return;
        }
        search.progressDialog.show();
        // The handler is created here on the click's thread, so the worker's message is handled
        // there.
        final Handler messageHandler = new IsinSearchResultHandler(this);
        final Thread worker = new SearchThread(this, messageHandler);
        worker.start();
    }
}
