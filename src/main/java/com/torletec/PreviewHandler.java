/*
 * On the UI thread, hides the progress dialog and either shows the preview error or switches from
 * the form to the summary panel.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PreviewHandler extends Handler{

	final PreviewClickListener pcl;
	PreviewHandler(PreviewClickListener pcl) {
		this.pcl = pcl;
	}

	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		pcl.service.progressDialog.dismiss();

		// PreviewThread leaves resultDesc empty only on result code 0, so any text here is an
		// error or connection message.
		if (pcl.service.resultDesc.length() > 0){
			pcl.dialog.setMessage(pcl.service.resultDesc);
			pcl.dialog.show();
		}
		else{
			// The scroll id is kept for buildPaymentRequest, which sends it back as TSCROLLID.
			pcl.service.scrollId = pcl.service.parseTagValueChecked(pcl.service.responseXml, "SCROLLID");
			pcl.service.formScroll.setVisibility(View.GONE);
			pcl.service.resultScroll.setVisibility(View.VISIBLE);
			// The spinner position also indexes accountLabels, which gives the "number - name"
			// label.
			pcl.service.accountNameView.setText(pcl.service.accountLabels.get(pcl.service.accountSpinner.getSelectedItemPosition()).toString());
			pcl.service.payeeView.setText(pcl.service.payeeInput.getText().toString());
			pcl.service.amountView.setText(pcl.service.amountInput.getText().toString());
			pcl.service.particularsView.setText(pcl.service.particularsInput.getText().toString());
		}
	}
}
