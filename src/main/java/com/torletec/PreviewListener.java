/*
 * Handles the preview button by checking network, account, business number and amount in that
 * order, stopping at the first failure with a dialog. When all checks pass it copies the inputs
 * into the activity's shared fields and starts a background preview. The view and builder fields
 * are package-visible and final, and this listener is passed to both BuyGoodsPreviewHandler and
 * BuyGoodsPreviewThread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.resources.StringIds;

class PreviewListener implements View.OnClickListener {

    final kitsbuygoods activity;
    final AlertDialog.Builder dialogBuilder;
    final FrameLayout inputPanel;
    final FrameLayout resultPanel;
    final TextView dracNoView;
    final TextView businessNameView;
    final TextView businessNoView;
    final TextView amountView;
    final TableLayout detailTable;

    PreviewListener(kitsbuygoods activity,
                    AlertDialog.Builder dialogBuilder,
                    FrameLayout inputPanel,
                    FrameLayout resultPanel,
                    TextView dracNoView,
                    TextView businessNameView,
                    TextView businessNoView,
                    TextView amountView,
                    TableLayout detailTable) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
        this.inputPanel = inputPanel;
        this.resultPanel = resultPanel;
        this.dracNoView = dracNoView;
        this.businessNameView = businessNameView;
        this.businessNoView = businessNoView;
        this.amountView = amountView;
        this.detailTable = detailTable;
    }

	@Override
	public void onClick(View v) {

	    if (!BankActivity.isNetworkAvailable(activity)) { 
	        dialogBuilder.setMessage(StringIds.noNetworkMessage);
	        dialogBuilder.show();
	    } else if (activity.accountSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getResources().getString(StringIds.selectAccountPrompt))) {
	        dialogBuilder.setMessage(StringIds.accountRequiredMessage);
	        dialogBuilder.show();
	        activity.accountSpinner.requestFocus(0);
	    } else if (activity.businessNoInput.getText().toString().length() == 0) { 
	        dialogBuilder.setMessage(StringIds.businessNoRequiredMessage);
	        dialogBuilder.show();
	        activity.businessNoInput.requestFocus();
            activity.businessNo = "";
	    } else if (activity.amountInput.getText().toString().length() == 0) { 
	        dialogBuilder.setMessage(StringIds.amountRequiredMessage);
	        dialogBuilder.show();
	        activity.amountInput.requestFocus();
            activity.amount = "";
	    } else {
 	        // Inputs reach the activity only after every check passes. Values left by an earlier
 	        // preview (business code and name, pins, sent flags, scroll id, OTP flag) are reset so
 	        // the new request starts from empty values.
 	        activity.dracNo = activity.accountSpinner.getSelectedItem().toString();
            activity.businessNo = activity.businessNoInput.getText().toString();
            activity.amount = activity.amountInput.getText().toString();	
            activity.businessCode = "";
            activity.businessName = "";
            activity.tpin = "";
            activity.emailPin = "";
            activity.emailSent = "";
            activity.smsSent = "";
            activity.scrollId = "";
            activity.otpRequired = false;
            // The progress dialog is shown before the thread starts, so it is already visible when
            // any result reaches the handler.
            activity.progressDialog.show();
	        Handler handler = new BuyGoodsPreviewHandler(this);
	        new BuyGoodsPreviewThread(this, handler).start();
	    }
	}
}
