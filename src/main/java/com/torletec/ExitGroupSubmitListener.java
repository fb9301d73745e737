/*
 * Handles the submit tap on the exit-group screen. It rejects the placeholder choice, records the
 * selected group's label and code on the activity, and checks network access. Then it shows the
 * progress dialog and starts ExitGroupRequestThread, paired with an ExitGroupResultHandler built
 * here.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ExitGroupSubmitListener implements View.OnClickListener {

    final exitgrpreq activity;
    final Spinner spinner;
    final AlertDialog.Builder builder;
    final TextView resultView;

    ExitGroupSubmitListener(exitgrpreq activity, Spinner spinner, AlertDialog.Builder builder, TextView resultView) {
        this.activity = activity;
        this.spinner = spinner;
        this.builder = builder;
        this.resultView = resultView;
    }

    @Override
    public void onClick(View v) {
        if (spinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectOptionLabel))) {
            builder.setMessage(ResourceIds2.selectGroupMessage);
            builder.show();
            spinner.requestFocus(0);
            activity.groupCode = "";
        } else {
            activity.groupAlphaCode = spinner.getSelectedItem().toString();
            // The spinner and BankActivity.groupCodeList share indexes, both with the placeholder
            // at 0, so position 2 reads the code of the second loaded group.
            activity.groupCode = (com.torletec.BankActivity.groupCodeList.get(spinner.getSelectedItemPosition())).toString();

            if (!BankActivity.isNetworkAvailable(activity.getParent())) {
                builder.setMessage(ResourceIds2.noNetworkMessage);
                builder.show();

                return;
            }

            activity.progressDialog.show();

            // Built on the click's thread, the UI thread, so handleMessage runs there and may
            // update views.
            final Handler resultHandler = new ExitGroupResultHandler(this);
            new ExitGroupRequestThread(this, resultHandler).start();
        }
    }
}
