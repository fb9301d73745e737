/*
 * Runs on the UI thread after TransferThread finishes and dismisses the progress dialog. On
 * failure it clears the input field and shows resultMessage on the result panel; on success it
 * hides both panels.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TransferHandler extends Handler{

	final RtgsEftTransferClickListener clickListener;

	TransferHandler(RtgsEftTransferClickListener clickListener){
		this.clickListener=clickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		clickListener.activity.progressDialog.dismiss();
		if (clickListener.activity.success == false) {
			clickListener.inputField.setText("");
			clickListener.formLayout.setVisibility(View.GONE);
			clickListener.resultLayout.setVisibility(View.VISIBLE);
			clickListener.resultView.setText(clickListener.activity.resultMessage);
		} else {
			clickListener.formLayout.setVisibility(View.GONE);
			clickListener.resultLayout.setVisibility(View.GONE);
			clickListener.resultView.setText(clickListener.activity.resultMessage);
		}
	}
}
