/*
 * Checks the buy-goods confirmation input when the button is tapped. The checks are network
 * access, then a non-empty TPIN, then a non-empty email PIN when otpRequired is set. The first
 * check that fails shows a dialog. When all checks pass, it copies both inputs into the activity,
 * shows the progress dialog and starts BuyGoodsConfirmThread with a ConfirmHandler built from this
 * listener.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.StringIds;

class BuyGoodsConfirmListener implements View.OnClickListener {

    final kitsbuygoods activity;
    final AlertDialog.Builder dialogBuilder;
    final FrameLayout inputPanel;
    final FrameLayout resultPanel;
    final TextView dracNoView;
    final TextView businessNameView;
    final TextView businessNoView;
    final TextView amountView;

    BuyGoodsConfirmListener(kitsbuygoods activity,
                    AlertDialog.Builder dialogBuilder,
                    FrameLayout inputPanel,
                    FrameLayout resultPanel,
                    TextView dracNoView,
                    TextView businessNameView,
                    TextView businessNoView,
                    TextView amountView) {
        this.activity = activity;
        this.dialogBuilder = dialogBuilder;
        this.inputPanel = inputPanel;
        this.resultPanel = resultPanel;
        this.dracNoView = dracNoView;
        this.businessNameView = businessNameView;
        this.businessNoView = businessNoView;
        this.amountView = amountView;
    }

	@Override
	public void onClick(View v) {

	    // The checks run in this order, and only the first one that fails shows its message and
	    // focuses its field.
	    if (!BankActivity.isNetworkAvailable(activity)) { 
	        dialogBuilder.setMessage(StringIds.noNetworkMessage);
	        dialogBuilder.show();
	    } else if (activity.tpinInput.getText().toString().length() == 0) { 
	        dialogBuilder.setMessage(StringIds.tpinRequiredMessage);
	        dialogBuilder.show();
	        activity.tpinInput.requestFocus();
            // Clears the stored TPIN so that no earlier value stays in the activity after a failed
            // check.
            activity.tpin = "";
	    } else if ((activity.otpRequired) && (activity.emailPinInput.getText().toString().length() == 0)) { 
	        dialogBuilder.setMessage(StringIds.emailPinRequiredMessage);
	        dialogBuilder.show();
	        activity.emailPinInput.requestFocus();
            activity.emailPin = "";
	    } else {
	        activity.tpin = activity.tpinInput.getText().toString();
            // The email PIN is copied even when no OTP is required, so it may be empty.
            activity.emailPin = activity.emailPinInput.getText().toString();
            activity.progressDialog.show();
	        // The handler is created here in onClick on the UI thread, so the thread's result
	        // message is handled on the UI thread.
	        Handler handler = new ConfirmHandler(this);
	        new BuyGoodsConfirmThread(this, handler).start();
	    }
	}
}
