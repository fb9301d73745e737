/*
 * Handles confirm for a wallet-to-group transfer. It checks for a network and requires a TPIN, and
 * it requires the email PIN only when otpSent was set by the OTP step's handler. It then copies
 * both PINs onto the wallet activity, shows progress and starts WalletToGroupConfirmThread, which
 * reports to a WalletToGroupConfirmHandler built on the UI thread.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ResourceIds2;

class WalletToGroupConfirmListener implements View.OnClickListener
{
final wallettogrpac wallet;
final AlertDialog.Builder alertBuilder;
final EditText tpinInput;
final EditText emailPinInput;
final FrameLayout entryPanel;
final FrameLayout confirmPanel;
final TextView messageView;

WalletToGroupConfirmListener(wallettogrpac activity,AlertDialog.Builder builder,EditText tpinInput,
EditText emailPinInput,FrameLayout entryPanel,FrameLayout confirmPanel, TextView messageView)
{
this.wallet=activity;
this.alertBuilder=builder;
this.tpinInput=tpinInput;
this.emailPinInput=emailPinInput;
this.entryPanel=entryPanel;
this.confirmPanel=confirmPanel;
this.messageView=messageView;
}

public void onClick(View v)
{

if(!BankActivity.isNetworkAvailable(wallet.getParent()))
{		
alertBuilder.setMessage(ResourceIds2.noNetworkMessage);
alertBuilder.show();
return;
}

if(tpinInput.getText().toString().length()==0)
{		
alertBuilder.setMessage(ResourceIds2.enterTpinMessage);
alertBuilder.show();
tpinInput.requestFocus();	
// A failed check clears the stored PIN on the wallet, so after a rejected click it holds no
// earlier value.
wallet.tpin="";
return;
}

if(wallet.otpSent && emailPinInput.getText().toString().length()==0)
{
alertBuilder.setMessage(ResourceIds2.enterEmailPinMessage);
alertBuilder.show();
emailPinInput.requestFocus();
wallet.emailPin="";
return;
}

//  Grab the details.
wallet.tpin=tpinInput.getText().toString();
wallet.emailPin=emailPinInput.getText().toString();

wallet.progressDialog.show();		
Handler handler=new WalletToGroupConfirmHandler(this);
Thread thread =new WalletToGroupConfirmThread(this,handler);
thread.start();
}
}
