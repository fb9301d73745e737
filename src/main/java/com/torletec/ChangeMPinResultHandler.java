/*
 * Finishes a PIN change on the handler's thread. It dismisses the progress dialog, shows
 * statusMessage and clears all three PIN fields on every outcome, and when passwordChanged is set
 * it shows a dialog with the success text and note.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import app.resources.ResourceIds2;

class ChangeMPinResultHandler extends Handler {
    final ChangeClickListener listener;
    ChangeMPinResultHandler(final ChangeClickListener listener) {
	super();
	this.listener = listener;
    }
    @Override
    public void handleMessage(final Message msg) {
	listener.screen.progressDialog.dismiss();
	listener.statusLabel.setText(listener.screen.statusMessage);
	listener.oldPinInput.setText("");
	listener.newPinInput.setText("");
	listener.confirmPinInput.setText("");
	if (listener.screen.passwordChanged) {
	    final AlertDialog.Builder alert1 = new AlertDialog.Builder(listener.screen);
	    alert1.setTitle(ResourceIds2.dialogTitle);
	    alert1.setNeutralButton(ResourceIds2.neutralButtonLabel, new DismissClickListener(this));
	    alert1.setMessage(listener.screen.getResources().getText(ResourceIds2.successMessage)+"\n"+listener.screen.getResources().getText(ResourceIds2.successNote));
	    // The label was already set above, so this combined text is kept in statusMessage but is
	    // not shown in it.
	    listener.screen.statusMessage = listener.screen.getResources().getString(ResourceIds2.successMessage)+"\n"+listener.screen.getResources().getString(ResourceIds2.successNote);
	    alert1.show();
	}
    }
}
