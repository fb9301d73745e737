/*
 * Runs when a draft submission finishes. It dismisses the progress dialog, hides the content frame
 * and shows the stored message. It then puts the form back to its opening state, with the profile
 * address filled in and locked. All state is read through the listener and its owner, whose fields
 * the submitting thread filled in before posting.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DraftResultHandler extends Handler {
    final DemandDraftSubmitClickListener listener;
        
    DraftResultHandler(DemandDraftSubmitClickListener click) {
        super();
        listener = click;
    }
    
    @Override
    public void handleMessage(Message msg) {
    	// Dismissed before anything else, because the owner's dialog is created non-cancelable and
    	// stays up until a handler closes it.
    	listener.owner.progressDialog.dismiss();

	    // Both outcomes end in the same view state: the frame is hidden and the owner's message is
	    // shown. That message is either the reference-number text or the server's description.
	    if (!listener.owner.requestSucceeded) {
	        listener.contentFrame.setVisibility(View.GONE);
	    	listener.owner.messageView.setText(listener.owner.message);
	    }
    	else {
	        listener.contentFrame.setVisibility(View.GONE);
	    	listener.owner.messageView.setText(listener.owner.message);
    	}
    	
        // Index 0 of each spinner's list is the prompt entry, so selecting position 0 clears the
        // choice.
        listener.typeSpinner.setSelection(0);
        
	    listener.stateSpinner.setSelection(0);
	    
    	listener.owner.branchSpinner.setSelection(0);
    	
	    // Back to saved-address mode: the applicant and address fields get the owner's profile
	    // values and are disabled so they cannot be edited.
	    listener.existingAddressRadio.setChecked(true);
		listener.manualAddressRadio.setChecked(false);
		listener.branchAddressRadio.setChecked(false);

	    listener.applicantNameField.setText(listener.owner.userName);
	    listener.applicantNameField.setEnabled(false);
	    
	    listener.address1Field.setText(listener.owner.userHouse);
	    listener.address2Field.setText(listener.owner.userStreet);
	    listener.address3Field.setText(listener.owner.userArea);
	    listener.cityNameField.setText(listener.owner.userCity);
	    listener.pinCodeField.setText(listener.owner.userPinCode);
	    
	    listener.address1Field.setEnabled(false);
	    listener.address2Field.setEnabled(false);
	    listener.address3Field.setEnabled(false);
	    listener.cityNameField.setEnabled(false);
	    listener.pinCodeField.setEnabled(false);
	    
	    listener.owner.branchTable.setVisibility(View.GONE);
	    listener.owner.detailsTable.setVisibility(View.VISIBLE);
	}
}
