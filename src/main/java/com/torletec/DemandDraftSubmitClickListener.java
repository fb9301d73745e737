/*
 * Collects a demand-draft order from its form and hands it to a background submission. onClick
 * reads the widgets held here and the city and branch spinners held on the owner. It copies the
 * text, and the codes picked from BankActivity's lists, into fields on the owner. Then it shows
 * the owner's progress dialog and starts DraftSubmitThread with a DraftResultHandler, and both
 * receive this listener as their link back to the owner.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.resources.ResourceIds2;

/**
 * Validates the form in a fixed order on submit. The first failure shows a dialog, focuses the
 * field and stops. When all checks pass, it copies values into the owner and starts
 * DraftSubmitThread.
 */
class DemandDraftSubmitClickListener implements View.OnClickListener {
    /**
     * Receives the validated values, and supplies citySpinner, branchSpinner, progressDialog and
     * the resources for the please_select text.
     */
    final demanddraftorder owner;

    final AlertDialog.Builder dialogBuilder;

    final Spinner typeSpinner;
    final EditText beneficiaryNameField;
    final EditText amountField;

	final Spinner stateSpinner;
	final RadioButton manualAddressRadio;

    final EditText address1Field;
    final EditText cityNameField;
    final EditText pinCodeField;

    final RadioButton branchAddressRadio;
    final EditText applicantNameField;
    final EditText address2Field;
    final EditText address3Field;

	final FrameLayout contentFrame;
	final RadioButton existingAddressRadio;
	
    DemandDraftSubmitClickListener(demanddraftorder demanddraftorder, AlertDialog.Builder dialogBuilder, Spinner typeSpinner, EditText beneficiaryNameField, EditText amountField, Spinner stateSpinner, RadioButton manualAddressRadio, EditText address1Field, EditText cityNameField, EditText pinCodeField, RadioButton branchAddressRadio, EditText applicantNameField, EditText address2Field, EditText address3Field, FrameLayout contentFrame, RadioButton existingAddressRadio) {
        this.owner = demanddraftorder;

        this.dialogBuilder = dialogBuilder;

    	this.typeSpinner = typeSpinner;
    	this.beneficiaryNameField = beneficiaryNameField;
    	this.amountField = amountField;

		this.stateSpinner = stateSpinner;
		this.manualAddressRadio = manualAddressRadio;

        this.address1Field = address1Field;
        this.cityNameField = cityNameField;
        this.pinCodeField = pinCodeField;

        this.branchAddressRadio = branchAddressRadio;
        this.applicantNameField = applicantNameField;
        this.address2Field = address2Field;
        this.address3Field = address3Field;

		this.contentFrame = contentFrame;
		this.existingAddressRadio = existingAddressRadio;
    }

    public void onClick(View v) {
        // The network is checked before any field, so an offline click reports only that.
        boolean networkStatus = BankActivity.isNetworkAvailable(owner);
    	if (!networkStatus) { 
        	dialogBuilder.setMessage(ResourceIds2.no_network);
        	dialogBuilder.show();
    		return;
    	}
    	
    	// Spinners are checked by comparing the selected text with the please_select string,
    	// ignoring case.
    	if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(ResourceIds2.please_select))) {
	    	dialogBuilder.setMessage(ResourceIds2.select_account);
	    	dialogBuilder.show();
	    	typeSpinner.requestFocus(0);
			// Each failing check clears only the owner field tied to it, so values copied by an
			// earlier successful submit stay in the other fields.
			owner.dracType = "";
	    	return;
	    }
		
    	if (beneficiaryNameField.getText().toString().length() == 0) {
	    	dialogBuilder.setMessage(ResourceIds2.enter_beneficiary_name);
	    	dialogBuilder.show();
	    	beneficiaryNameField.requestFocus();
			owner.beneficiaryName = "";
	    	return;
	    }
	    	
    	// Only emptiness is checked, and the amount text is copied to the owner as typed.
    	if (amountField.getText().toString().length() == 0) {
	    	dialogBuilder.setMessage(ResourceIds2.enter_amount);
	    	dialogBuilder.show();
	    	amountField.requestFocus();
			owner.amount = "";
	    	return;
	    }
    	
    	if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(ResourceIds2.please_select))) {
	    	dialogBuilder.setMessage(ResourceIds2.select_state);
	    	dialogBuilder.show();
	    	stateSpinner.requestFocus(0);
			owner.stateCode = "";
	    	return;
	    }
    	
    	// citySpinner and branchSpinner belong to the owner, which must have set them up before a
    	// click.
    	if (owner.citySpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(ResourceIds2.please_select))) {
	    	dialogBuilder.setMessage(ResourceIds2.select_city);
	    	dialogBuilder.show();
	    	owner.citySpinner.requestFocus(0);
			owner.cityCode = "";
	    	return;
	    }
    	
    	// In manual mode only address line 1, city and pin are required. Lines 2 and 3 may be
    	// empty.
    	if (manualAddressRadio.isChecked()) {
	    	if (address1Field.getText().toString().length() == 0) {
		    	dialogBuilder.setMessage(ResourceIds2.enter_address);
		    	dialogBuilder.show();
		    	address1Field.requestFocus();
				owner.address1 = "";
				owner.address2 = "";
				owner.address3 = "";
		    	return;
		    }
	    	
	    	if (cityNameField.getText().toString().length() == 0) {
		    	dialogBuilder.setMessage(ResourceIds2.enter_city_name);
		    	dialogBuilder.show();
		    	cityNameField.requestFocus();
				owner.cityName = "";
		    	return;
		    }
	    	
	    	if (pinCodeField.getText().toString().length() == 0) {
		    	dialogBuilder.setMessage(ResourceIds2.enter_pin_code);
		    	dialogBuilder.show();
		    	pinCodeField.requestFocus();
				owner.pinCode = "";
		    	return;
		    }	    	
    	}
    	
	    // This check is separate from the manual block, so the branch spinner is tested only when
	    // branchAddressRadio is checked.
	    if (branchAddressRadio.isChecked()) {
	    	if (owner.branchSpinner.getSelectedItem().toString().equalsIgnoreCase(owner.getResources().getString(ResourceIds2.please_select))) {
		    	dialogBuilder.setMessage(ResourceIds2.select_branch);
		    	dialogBuilder.show();
		    	owner.branchSpinner.requestFocus(0);
		    	owner.branchCode = "";
		    	return;
		    }
    	}
	    		    	
		// The currency is taken from operativeCurrencies at the account spinner's position, so
		// that list must align with operativeAccounts.
		owner.currencyCode = BankActivity.operativeCurrencies.get(typeSpinner.getSelectedItemPosition());
		// dracType stores the selected account's text, while currencyCode comes from its position.
		owner.dracType = typeSpinner.getSelectedItem().toString();
		owner.beneficiaryName = beneficiaryNameField.getText().toString();
		owner.amount = amountField.getText().toString();

		// State and city codes come from lists indexed by spinner position, so each list must line
		// up row for row with its spinner's items. A shorter list throws
		// IndexOutOfBoundsException.
		owner.stateCode = BankActivity.stateCodeList.get(stateSpinner.getSelectedItemPosition());
		owner.cityCode = BankActivity.cityCodeList.get(owner.citySpinner.getSelectedItemPosition());
		// Only branch mode sends the chosen branch. The other modes send defaultBranchCode.
		if (branchAddressRadio.isChecked())
			owner.branchCode = BankActivity.branchCodeList.get(owner.branchSpinner.getSelectedItemPosition());
		else
			owner.branchCode = BankActivity.defaultBranchCode;
		
		// All address fields are copied in every mode, so modes other than manual pass along
		// whatever these fields hold, possibly empty text.
		owner.applicantName = applicantNameField.getText().toString();
		owner.address1 = address1Field.getText().toString();
		owner.address2 = address2Field.getText().toString();
		owner.address3 = address3Field.getText().toString();
		owner.cityName = cityNameField.getText().toString();
		owner.pinCode = pinCodeField.getText().toString();
		// Slashes are removed from the date, so 01/02/03 becomes 010203.
		owner.transactionDate = BankActivity.trnDate.replace("/", "");
			
        // The dialog is shown here and dismissed by DraftResultHandler once the thread reports
        // back.
        owner.progressDialog.show();
        
        // Both objects are created on the UI thread, so the handler's messages are processed
        // there.
        DraftResultHandler draftResultHandler = new DraftResultHandler(this);
        DraftSubmitThread draftSubmitThread = new DraftSubmitThread(this, draftResultHandler);
        draftSubmitThread.start();
    }
}
