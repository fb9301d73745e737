/*
 * Handles the Search button of the ATM locator: it checks that a location type and a city have
 * been chosen and that a network is available, then shows the progress dialog and starts a
 * ResultFetchThread with a new AtmLocatorResultHandler. The chosen codes are written into the
 * activity's selectedType and selectedCityCode before the thread starts, since the thread builds
 * its request from them.
 */
package com.torletec;

import android.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class SearchClickListener implements View.OnClickListener {
    final atmlocator activity;
    final Spinner typeSpinner;
    /**
     * The alert builder shared with atmlocator; each show() creates and displays a fresh dialog
     * with the last message set.
     */
    final AlertDialog.Builder builder;
    final Spinner citySpinner;
    final TextView statusText;
    final FrameLayout resultLayout;

    SearchClickListener(atmlocator activity, Spinner typeSpinner, AlertDialog.Builder builder, Spinner citySpinner, TextView statusText,
            FrameLayout resultLayout) {
        this.activity= activity;
        this.typeSpinner= typeSpinner;
        this.builder= builder;
        this.citySpinner= citySpinner;
        this.statusText= statusText;
        this.resultLayout= resultLayout; 
    } 
    
    @Override
    public void onClick(View view) {
        
        // Ensure that the user has made a selection of the ATM type he would like to search for
        if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase(
            activity.getResources().getString(ResourceIds2.selectPrompt))) {
            // Reached while the prompt row is still chosen, which is recognised by its text rather
            // than its position; the search stops here.
            builder.setMessage(ResourceIds2.selectTypeMessage);
            builder.show();
            typeSpinner.requestFocus(0);
            return;
        } else {
            // Positions map straight into typeCodes, which atmlocator fills in the same order as
            // typeNames: position 1 (ATM) gives "2", position 2 (branch) gives "1".
            activity.selectedType= BankActivity.typeCodes.get(typeSpinner.getSelectedItemPosition());
        }
        
        // Ensure that the user has made a selection of the city he would like to search in
        if (citySpinner.getSelectedItem().toString().equalsIgnoreCase(
            activity.getResources().getString(ResourceIds2.selectPrompt))) {
            builder.setMessage(ResourceIds2.selectCityMessage);
            builder.show();
            citySpinner.requestFocus(0);
            return;
        } else {  
            // cityCodes is filled in parallel with cityNames, so position 3 picks the code of the
            // third city in the list reply, CODE3.
            activity.selectedCityCode= BankActivity.cityCodes.get(citySpinner.getSelectedItemPosition());
        }
        
        // The check uses the parent activity, the same context the dialogs were built with.
        if(!BankActivity.isNetworkAvailable(activity.getParent())){
            builder.setMessage(ResourceIds2.noNetworkMessage);
            builder.show();
            return;
        }
        
        // The progress dialog is not cancelable, so the user cannot close it by hand while the
        // search runs.
        activity.progressDialog.show();
        AtmLocatorResultHandler handler= new AtmLocatorResultHandler(this);
        
        // Each click creates its own handler and worker thread.
        new ResultFetchThread(this, handler).start();
        
    } // end void onClick 

}
