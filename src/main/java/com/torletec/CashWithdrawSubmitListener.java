/*
 * Validates the withdrawal form when Submit is pressed and copies the chosen values into the
 * activity's fields. The checks run in a fixed order: network, group, amount, mobile, type, agent
 * ID (agent type only), then currency. The first failed check shows its message in the shared
 * dialog and returns. For the cardless type, the listener shows the progress dialog and starts
 * CardlessWithdrawThread with an OtpSentHandler, which opens the confirmation panel only after the
 * server answers. For the agent type, it fills the summary labels and switches panels at once. The
 * widgets are kept as fields so the handler can update the same views.
 */
package com.torletec;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.resources.ResourceIds2;

class CashWithdrawSubmitListener implements View.OnClickListener {

    /**
     * Its fields collect the validated input, which the request builders and both response
     * handlers read afterwards.
     */
    final cashwithdrawsg activity;
    /**
     * Reused for every validation message; setMessage replaces the previous text before each show.
     */
    final AlertDialog.Builder dialogBuilder;
    final Spinner groupSpinner;
    final EditText amountField;
    final EditText mobileField;
    final Spinner typeSpinner;
    final EditText agentIdField;
    final Spinner currencySpinner;
    final FrameLayout formLayout;
    final FrameLayout otpLayout;
    final TextView summaryGroupName;
    final TextView summaryAmount;
    final TextView summaryMobile;
    final TextView summaryType;
    final TextView summaryAgentId;
    final EditText tpinField;
    final TextView summaryCurrency;

    CashWithdrawSubmitListener(cashwithdrawsg act, AlertDialog.Builder builder,
                               Spinner groupSpin, EditText amtField, EditText mobField,
                               Spinner typeSpin, EditText agentField, Spinner currSpin,
                               FrameLayout formView, FrameLayout otpView,
                               TextView grpNameView, TextView amtView, TextView mobView,
                               TextView typeView, TextView agentView,
                               EditText tpinEdit, TextView currView) {
        this.activity = act;
        this.dialogBuilder = builder;
        this.groupSpinner = groupSpin;
        this.amountField = amtField;
        this.mobileField = mobField;
        this.typeSpinner = typeSpin;
        this.agentIdField = agentField;
        this.currencySpinner = currSpin;
        this.formLayout = formView;
        this.otpLayout = otpView;
        this.summaryGroupName = grpNameView;
        this.summaryAmount = amtView;
        this.summaryMobile = mobView;
        this.summaryType = typeView;
        this.summaryAgentId = agentView;
        this.tpinField = tpinEdit;
        this.summaryCurrency = currView;
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so nothing is validated or stored while offline.
        if (!BankActivity.isNetworkAvailable(activity.getParent())) {
            dialogBuilder.setMessage(ResourceIds2.noNetwork);
            dialogBuilder.show();
            return;
        }

        // Position 0 of each spinner holds the select prompt, so selected text equal to that
        // prompt means nothing has been chosen yet.
        if (groupSpinner.getSelectedItem().toString()
                .equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt))) {
            dialogBuilder.setMessage(ResourceIds2.selectGroup);
            dialogBuilder.show();
            groupSpinner.requestFocus(0);
            // Clears the stored group so the activity keeps no value for a field that failed
            // validation.
            activity.groupCode = "";
            activity.groupName = "";
            return;
        }

        if (amountField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(ResourceIds2.enterAmount);
            dialogBuilder.show();
            amountField.requestFocus();
            activity.amount = "";
            return;
        }

        if (mobileField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(ResourceIds2.enterMobile);
            dialogBuilder.show();
            mobileField.requestFocus();
            activity.mobileNo = "";
            return;
        }

        if (typeSpinner.getSelectedItem().toString()
                .equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt))) {
            dialogBuilder.setMessage(ResourceIds2.selectWithdrawalType);
            dialogBuilder.show();
            typeSpinner.requestFocus(0);
            activity.withdrawalType = "";
            return;
        }

        // Type position 2 is the agent type (0 is the prompt, 1 is cardless), so only agent
        // withdrawals need an agent ID; with cardless at position 1 this check is skipped.
        if (typeSpinner.getSelectedItemPosition() > 1 && agentIdField.getText().toString().length() == 0) {
            dialogBuilder.setMessage(ResourceIds2.enterAgentId);
            dialogBuilder.show();
            agentIdField.requestFocus();
            activity.agentId = "";
            return;
        }

        if (currencySpinner.getSelectedItem().toString()
                .equalsIgnoreCase(activity.getResources().getString(ResourceIds2.selectPrompt))) {
            dialogBuilder.setMessage(ResourceIds2.selectCurrency);
            dialogBuilder.show();
            currencySpinner.requestFocus(0);
            activity.currencyCode = "";
            return;
        }

        // Spinner positions index directly into the static lists, which hold the prompt entry at
        // 0. Position k therefore maps to the k-th entry loaded from the server; for example,
        // position 1 gives the code read from GROUPCODE1.
        activity.groupCode = (String) cashwithdrawsg.groupCodes.get(groupSpinner.getSelectedItemPosition());
        activity.groupName = (String) cashwithdrawsg.groupNames.get(groupSpinner.getSelectedItemPosition());
        activity.amount = amountField.getText().toString();
        activity.mobileNo = mobileField.getText().toString();

        if (typeSpinner.getSelectedItemPosition() > 1) {
            activity.agentId = agentIdField.getText().toString();
        } else {
            // "0" is stored as the agent ID when the type is not the agent type.
            activity.agentId = "0";
        }

        // The currency spinner is backed by currencyCodes itself, so the stored value is exactly
        // the text the user picked.
        activity.currencyCode = (String) cashwithdrawsg.currencyCodes.get(currencySpinner.getSelectedItemPosition());

        // Cardless withdrawal is requested from the server before the confirmation step
        if (typeSpinner.getSelectedItemPosition() == 1) {
            // The dialog stays up until OtpSentHandler dismisses it when the thread reports back.
            activity.progressDialog.show();

            // The handler is created here on the UI thread, so its handleMessage runs there and
            // may change views while the request runs on cardlessThread.
            Handler serverResponseMsg = new OtpSentHandler(this);
            CardlessWithdrawThread cardlessThread = new CardlessWithdrawThread(this, serverResponseMsg);
            cardlessThread.start();
            // Returning leaves the switch to the confirmation panel to OtpSentHandler, which only
            // makes it on success.
            return;
        }

        // For the agent type, the summary is filled directly; withdrawalType was already set by
        // the type spinner's selection listener.
        summaryGroupName.setText(activity.groupName);
        summaryAmount.setText(activity.amount);
        summaryMobile.setText(activity.mobileNo);
        summaryType.setText(activity.withdrawalType);
        summaryAgentId.setText(activity.agentId);
        summaryCurrency.setText(activity.currencyCode);

        // Hiding the form and showing the confirmation panel moves the user straight to TPIN
        // entry.
        formLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.VISIBLE);
        tpinField.requestFocus(0);
    }
}
