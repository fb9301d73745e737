/*
 * Displays the IMPS lookup result on the handler's Looper thread after the request thread posts
 * its message. It dismisses the progress dialog and then decides success from RESULTCODE in the
 * stored response, not from errorMessage. On success it copies the reply's tags into the result
 * views and shows the result layout. Otherwise it shows errorMessage in the listener's alert
 * dialog.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.resources.ResourceIds2;

class ViewImpsTransferResponseHandler extends Handler {
  final ViewImpsTransferSubmitClickListener listener;
  ViewImpsTransferResponseHandler(ViewImpsTransferSubmitClickListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message m) {
    listener.transfer.progressDialog.dismiss();
    if (BankActivity.parseTagValueChecked(listener.transfer.response, "RESULTCODE").equals("0")) {
      // A TRNTYPE containing "IFSC" gets fixed account-number and IFSC labels; any other type uses
      // the beneficiary and detail labels from resources.
      if (BankActivity.parseTagValueChecked(listener.transfer.response, "TRNTYPE").contains("IFSC")) {
        listener.transfer.benLabelView.setText("Beneficiary A/c No");
        listener.transfer.labelView.setText("IFSC Code");
      } else {
        listener.transfer.benLabelView.setText(listener.transfer.getResources().getString(ResourceIds2.beneficiaryLabel));
        listener.transfer.labelView.setText(listener.transfer.getResources().getString(ResourceIds2.detailLabel));
      }
      listener.transfer.trnTypeView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "TRNTYPE"));
      listener.transfer.trnDateView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "TRNDATE"));
      listener.transfer.amountView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "TRNAMT"));
      // The reference number is shown from the input field, not taken from the reply.
      listener.transfer.refNoView.setText(listener.transfer.referenceField.getText().toString());
      listener.transfer.accountView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "ACNO"));
      listener.transfer.benMmidView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "BENMMID"));
      listener.transfer.mobileView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "BENMOB"));
      // Example: STATUS "SUCCESS" and IMPSMSG "DONE" display as "SUCCESS - DONE". The values are
      // upper-case because the request thread upper-cased the whole reply.
      listener.transfer.statusView.setText(BankActivity.parseTagValueChecked(listener.transfer.response, "STATUS") + " - " + BankActivity.parseTagValueChecked(listener.transfer.response, "IMPSMSG"));
      listener.transfer.resultLayout.setVisibility(View.VISIBLE);
    } else {
      listener.dialogBuilder.setMessage(listener.transfer.errorMessage);
      listener.dialogBuilder.show();
    }

  }
}
