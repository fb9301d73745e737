/*
 * Checks the three MPin fields when the submit button is pressed and, once all checks pass, starts
 * the change request off the click. Checks run in a fixed order, and the first failure puts its
 * message on the shared alert builder, shows it and returns. Connectivity is tested only after all
 * input checks pass. On success it puts the screen's status message in the label and shows the
 * screen's progress dialog. It then starts a ChangeMPinRequestThread, passing itself and a new
 * ChangeMPinResultHandler.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ResourceIds2;

class ChangeClickListener implements View.OnClickListener {
    /**
     * These fields are package-visible so that collaborators can reach the screen through this
     * listener, as DismissClickListener does via the handler.
     */
    final changepasswordMPin screen;
    final AlertDialog.Builder builder;
    final EditText confirmPinInput;
    final EditText newPinInput;
    final EditText oldPinInput;
    final TextView statusLabel;
    ChangeClickListener(final changepasswordMPin screen, final EditText oldPinInput, final AlertDialog.Builder builder, final EditText newPinInput, final EditText confirmPinInput, final TextView statusLabel) {
	super();
	this.screen = screen;
	this.oldPinInput = oldPinInput;
	this.builder = builder;
	this.newPinInput = newPinInput;
	this.confirmPinInput = confirmPinInput;
	this.statusLabel = statusLabel;
    }
    public void onClick(final View v) {
    	
    if(oldPinInput.getText().toString().length()==0) {            
		builder.setMessage("Please enter Old MPin");
		builder.show();
		oldPinInput.requestFocus();
		return;
	}
	    
	else if(newPinInput.getText().toString().length()==0) {            
		builder.setMessage("Please enter New MPin");
		builder.show();
		newPinInput.requestFocus();
		return;
	}
	 
	else if(confirmPinInput.getText().toString().length()==0) {            
		builder.setMessage("Please enter Confirm MPin");
		builder.show();
		confirmPinInput.requestFocus();
		return;
	}
	else if(oldPinInput.getText().toString().equalsIgnoreCase(newPinInput.getText().toString())) {            
		builder.setMessage("Old MPin & New MPin must not be same");
		builder.show();
		confirmPinInput.requestFocus();
		return;
	}
	else if(!newPinInput.getText().toString().equals(confirmPinInput.getText().toString())) {            
		builder.setMessage("New MPin & Confirm MPin must be same");
		builder.show();
		confirmPinInput.requestFocus();
		return;
	}
	else if (!BankActivity.isNetworkAvailable(screen)) {
	    builder.setMessage(ResourceIds2.noNetworkMessage);
	    builder.show();
	    return;
	}
	
	    statusLabel.setText(screen.statusMessage);
	    screen.progressDialog.show();
	    final Handler handler = new ChangeMPinResultHandler(this);
	    new ChangeMPinRequestThread(this, handler).start();
    }
}
