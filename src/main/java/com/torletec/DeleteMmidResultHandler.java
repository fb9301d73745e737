/*
 * Dismisses the progress dialog when a message arrives. It shows the activity's errorMessage in
 * set2 when the response's RESULTCODE is "0", and in set1 for any other code.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

	class DeleteMmidResultHandler extends Handler {
		final DeleteMmidSubmitClickListener listener;
		DeleteMmidResultHandler(DeleteMmidSubmitClickListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			listener.activity.progressDialog.dismiss();
			String resultCode = BankActivity.parseTagValueChecked(listener.activity.responseXml,
					"RESULTCODE");
			if (resultCode.equals("0")) {
				listener.set2.setMessage(listener.activity.errorMessage);
				listener.set2.show();
			} else {
				listener.set1.setMessage(listener.activity.errorMessage);
				listener.set1.show();
			}

		}
	};
