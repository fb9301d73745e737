/*
 * Runs on the UI thread after a payment attempt, hides the progress dialog and shows resultDesc in
 * a dialog chosen by the result code.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;

class PayHandler extends Handler{

	final PayClickListener pcl;
	PayHandler(PayClickListener pcl) {
		this.pcl = pcl;
	}

	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		pcl.service.progressDialog.dismiss();

		// Codes "0" and "-1" use the finishing dialog, whose OK also closes the activity; any
		// other code uses the plain dialog.
		if (pcl.service.parseTagValueChecked(pcl.service.responseXml, "RESULTCODE").equals("0") || pcl.service.parseTagValueChecked(pcl.service.responseXml, "RESULTCODE").equals("-1")){
			pcl.finishBuilder.setMessage(pcl.service.resultDesc);
			pcl.finishBuilder.show();
		}
		else{
			pcl.dialog.setMessage(pcl.service.resultDesc);
			pcl.dialog.show();
		}
	}
}
