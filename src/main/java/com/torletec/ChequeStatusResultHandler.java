/*
 * Shows a cheque status result on the UI thread. Both outcomes reset the account spinner and
 * cheque number input and blank the five detail fields. An error hides the detail frame and shows
 * the message. A success fills the details, formats the amount and shows the frame.
 */
package com.torletec;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.DecimalFormat;

class ChequeStatusResultHandler extends Handler {
		
		ChequeSubmitListener so;
		

	    ChequeStatusResultHandler(ChequeSubmitListener so) {
		this.so = so;
	    }

	    @Override
	    public void handleMessage(Message msg) {
		    // process incoming messages here
			
			
			so.activity.progressDialog.dismiss();
			

			if(so.activity.errorMessage.length() > 0){
				
				// The inputs are reset even on error, so the user must pick the account and type
				// the cheque number again.
				so.spinner.setSelection(0);
				so.chequeNoEdit.setText("");

				so.actNoError.setText("");
				so.chqNoError.setText("");
				so.sttsError.setText("");
				so.sttsDate.setText("");
				so.cmntsError.setText("");
				so.statusDetailsError.setText("");
				so.frameLayout.setVisibility(View.INVISIBLE);

				so.messageLabel.setText(so.activity.errorMessage);

			}else{

				so.spinner.setSelection(0);
				so.chequeNoEdit.setText("");


				so.actNoError.setText("");
				so.chqNoError.setText("");
				so.sttsError.setText("");
				so.sttsDate.setText("");
				so.cmntsError.setText("");
				so.statusDetailsError.setText("");


				so.actNoError.setText(so.activity.accountNumber);
				so.chqNoError.setText(so.activity.chequeNumber);
				so.sttsError.setText(so.activity.statusValue);
				so.sttsDate.setText(so.activity.statusDate);

				// For "UN PAID" the amount is forced to "0". For example, "1234.5" is shown as
				// "1,234.50" and "0" as "0.00", because the pattern keeps at least one integer
				// digit.
				so.activity.amount = so.activity.statusValue.equalsIgnoreCase("UN PAID")?"0":so.activity.amount;
				// The amount must parse as a double. A non-numeric value makes parseDouble throw,
				// and nothing here catches it.
				double tmpAmt = Double.parseDouble(so.activity.amount);

				DecimalFormat decimalFormat = new DecimalFormat("#,###,##0.00");


				so.activity.amount = decimalFormat.format(tmpAmt);

				so.cmntsError.setText(so.activity.amount);
				so.statusDetailsError.setText(so.activity.chequeDescription);
				so.frameLayout.setVisibility(View.VISIBLE);

				// On this path errorMessage is empty, so this line clears any message left from an
				// earlier query.
				so.messageLabel.setText(so.activity.errorMessage);

			}

	    }
	};
