/*
 * Shows the result of the confirm step for the wallet-to-group transfer. It dismisses the progress
 * dialog and clears both PIN inputs in either case. On failure the confirm panel stays visible so
 * the PINs can be entered again; on success both panels are hidden. errorMessage is displayed in
 * both branches.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WalletToGroupConfirmHandler extends Handler
{
final WalletToGroupConfirmListener listener;

WalletToGroupConfirmHandler(WalletToGroupConfirmListener listener)
{
this.listener=listener;
}

public void handleMessage(Message msg)
{				
listener.wallet.progressDialog.dismiss();

if (!listener.wallet.requestSucceeded)
{
// Request failed; keep the confirmation panel for a retry.
listener.tpinInput.setText("");
listener.emailPinInput.setText("");

listener.entryPanel.setVisibility(View.GONE);
listener.confirmPanel.setVisibility(View.VISIBLE);

listener.messageView.setText(listener.wallet.errorMessage);	
}
else
{
listener.tpinInput.setText("");
listener.emailPinInput.setText("");

listener.entryPanel.setVisibility(View.GONE);
listener.confirmPanel.setVisibility(View.GONE);

listener.messageView.setText(listener.wallet.errorMessage);							
}
}
}
