/*
 * Handles the submit button of the IMPS transfer view. After checking for a network and a
 * non-empty reference, it shows the progress dialog and starts a request thread paired with a new
 * response handler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;

import app.resources.ResourceIds2;

class ViewImpsTransferSubmitClickListener implements View.OnClickListener {
  final ViewIMPSTransfer transfer;
  final AlertDialog.Builder dialogBuilder;

  ViewImpsTransferSubmitClickListener(ViewIMPSTransfer transfer, AlertDialog.Builder dialogBuilder) {
    super();
    this.transfer = transfer;
    this.dialogBuilder = dialogBuilder;
  }

  @Override
  public void onClick(View view) {
    if (!BankActivity.isNetworkAvailable(transfer)) {
      dialogBuilder.setMessage(ResourceIds2.noNetworkMessage);
      dialogBuilder.show();
      return;
    }
    if (transfer.referenceField.getText().toString().equals("")) {
      dialogBuilder.setMessage(ResourceIds2.enterReferenceMessage);
      dialogBuilder.show();
      transfer.referenceField.requestFocus();
      return;
    }
    transfer.progressDialog.show();
    // The handler is built here on the UI thread, so messages posted by the worker are handled on
    // that thread. A fresh handler and thread pair is made on every valid click.
    ViewImpsTransferResponseHandler responseHandler = new ViewImpsTransferResponseHandler(this);
    ViewImpsTransferRequestThread thread = new ViewImpsTransferRequestThread(this, responseHandler);
    thread.start();
  }
}
