/*
 * Applies the preview result. It closes the progress dialog. If errorMessage is non-empty, it
 * returns to the input panel and shows the message in a dialog; if not, it switches to the result
 * panel filled from the activity's preview fields. It also decides whether an OTP is needed: when
 * the preview reports an SMS or email send, it shows a toast, shows detailTable and sets
 * otpRequired, which BuyGoodsConfirmListener checks before it accepts the email PIN.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class BuyGoodsPreviewHandler extends Handler {

    private final PreviewListener listener;

    BuyGoodsPreviewHandler(PreviewListener listener) {
        super();
        this.listener = listener;
    }

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();

		if (listener.activity.errorMessage.length() > 0) {	
            listener.inputPanel.setVisibility(View.VISIBLE);
            listener.resultPanel.setVisibility(View.GONE); 
            listener.dialogBuilder.setMessage(listener.activity.errorMessage);
            listener.dialogBuilder.show();
		} else {
            listener.activity.statusText.setText("");
            listener.activity.toggleTableVisibility(listener.activity.statusText, listener.activity.tableLayout);
            listener.inputPanel.setVisibility(View.GONE);
            listener.resultPanel.setVisibility(View.VISIBLE);
            listener.dracNoView.setText(listener.activity.dracNo);
            listener.businessNameView.setText(listener.activity.businessName);
            listener.businessNoView.setText(listener.activity.businessNo);
            listener.amountView.setText(listener.activity.amount);
            // The TPIN is cleared so that it must be entered fresh for each preview.
            listener.activity.tpinInput.setText("");
            listener.activity.tpinInput.requestFocus(0);
            if (listener.activity.smsSent.equalsIgnoreCase("1") || listener.activity.emailSent.equalsIgnoreCase("1")) {
                // Builds the toast text from the flags; when both flags are "1" it reads "** OTP
                // Sent To : - SMS  - Email".
                String message = "** OTP Sent To : ";
                if (listener.activity.smsSent.equalsIgnoreCase("1")) {
                    message += "- SMS ";
                }
                if (listener.activity.emailSent.equalsIgnoreCase("1")) {
                    message += " - Email";
                }
                Toast.makeText(listener.activity, message, Toast.LENGTH_SHORT).show();
                listener.detailTable.setVisibility(View.VISIBLE);
                listener.activity.otpRequired = true;
            } else {
                listener.detailTable.setVisibility(View.GONE);
                // With no OTP sent, otpRequired is reset so that the confirm step skips the email
                // PIN check.
                listener.activity.otpRequired = false;
            }
		}
	}
}
