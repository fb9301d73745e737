/*
 * Renders the transaction list on the UI thread once the request thread has filled the activity's
 * errorMessage and responseXml. A non-empty error is shown and the table emptied. Otherwise the
 * COUNT tag gives the number of records, and each record becomes seven label-and-value rows in the
 * result table, with the form frame hidden and the result frame shown. The spinner position
 * selected when the handler runs decides which tags and labels fill the account, date and last
 * rows.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import resources.StringIds;
import resources.ViewIds;

class TransactionListResultHandler extends Handler {

    final TransactionListSearchClickListener listener;

    TransactionListResultHandler(TransactionListSearchClickListener searchClickListener) {
      listener = searchClickListener;
    }

    public void handleMessage(Message message)
    {
        // The dialog is dismissed first, so it closes on every outcome, including errors.
        listener.activity.progressDialog.dismiss();

        if (listener.activity.errorMessage.length() > 0)
        {
            listener.messageText.setText(listener.activity.errorMessage);

            // Rows from an earlier list are removed so that no old records stay on screen beside
            // the error. Frame visibility is not changed on this path.
            TableLayout resultTable = (TableLayout) listener.activity.findViewById(ViewIds.resultTable);
            resultTable.removeAllViews();
        }
        else
        {

            // One layout object is shared by every value cell. Weight 1 lets value cells take the
            // spare width of their row, while label cells keep their wrapped size.
            TableRow.LayoutParams params = new TableRow.LayoutParams();
            params.weight = 1;
            params.width = TableRow.LayoutParams.WRAP_CONTENT;
            
            TableRow dataTableRow1 = null;

            TableLayout resultTable = (TableLayout) listener.activity.findViewById(ViewIds.resultTable);

            // The table is emptied before rows are added, so repeated searches do not append to
            // earlier results.
            resultTable.removeAllViews();
            // COUNT is read from the upper-cased reply; if the value is not a decimal integer,
            // Integer.parseInt throws a NumberFormatException here on the UI thread.
            int iCount = Integer.parseInt(BankActivity.parseTagValueChecked(listener.activity.responseXml, "COUNT".toUpperCase()));
            // A count of zero shows the no-records text. The table stays empty from the clear
            // above, and the frames are left unchanged.
            if (iCount == 0) {
            	listener.messageText.setText(StringIds.noRecordsFound);
            }
            else
            {
            	// The frames swap only when at least one record exists.
            	listener.activity.formFrame.setVisibility(View.GONE);
            	listener.activity.resultFrame.setVisibility(View.VISIBLE);
            	
            	// Tags are numbered from 1 to COUNT, so record 3 is read from TSCROLLID3, AMOUNT3,
            	// PARTICULARS3 and so on.
            	for (int i=1;i<=iCount; i++){
            		
            		dataTableRow1 = new TableRow(listener.activity);
            		// Each of the seven rows uses its own multiplier, 101 to 107. The row id is i
            		// times the multiplier, the label adds 1 and the value adds 2; for i=2 the
            		// first row gets 202 with cells 203 and 204.
            		dataTableRow1.setId(i*101);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		// Row backgrounds alternate between the two shades, starting with the first
            		// one, so the seven rows of a record are striped.
            		dataTableRow1.setBackgroundColor(Color.parseColor("#ccecff"));            		
            		
            		TextView dataColumn1 = new TextView(listener.activity);
            		dataColumn1.setId(i*101 + 1);
            		// Label cells take a string resource, the label text colour and right padding
            		// of 5 to separate them from the value.
            		dataColumn1.setText(StringIds.scrollIdLabel);
            		dataColumn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn1.setTextColor(Color.parseColor("#065480"));
            		dataColumn1.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn1);            		
            		
            		// The same variable is reused for the value cell once the label has been added
            		// to the row.
            		dataColumn1 = new TextView(listener.activity);
            		dataColumn1.setId(i*101+2);
            		dataColumn1.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "TSCROLLID" + i));
            		dataColumn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn1.setTextColor(Color.parseColor("#242424"));
            		dataColumn1.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn1);

            		// Each row is added to the table as soon as it is complete, and the row
            		// variable is then reused for the next row.
            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));                		                		

            		
            		dataTableRow1 = new TableRow(listener.activity);
            		dataTableRow1.setId(i*102);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		dataTableRow1.setBackgroundColor(Color.parseColor("#e6f4ff"));            		
            		
            		TextView dataColumn2 = new TextView(listener.activity);
            		dataColumn2.setId(i*102 + 1);
            		dataColumn2.setText(StringIds.fromAccountLabel);
            		dataColumn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn2.setTextColor(Color.parseColor("#065480"));
            		dataColumn2.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn2);            		
            		
            		dataColumn2 = new TextView(listener.activity);
            		dataColumn2.setId(i*102+2);
            		
            		// Position 0 reads the debit account tag DRACNO; other positions read ACNO.
            		if (listener.typeSpinner.getSelectedItemPosition() == 0)
            			dataColumn2.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "DRACNO" + i));
            		else
            			dataColumn2.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "ACNO" + i));
            		
            		dataColumn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn2.setTextColor(Color.parseColor("#242424"));
            		dataColumn2.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn2);

            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));            		
            		
            		dataTableRow1 = new TableRow(listener.activity);
            		dataTableRow1.setId(i*103);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		dataTableRow1.setBackgroundColor(Color.parseColor("#ccecff"));            		
            		
            		TextView dataColumn3 = new TextView(listener.activity);
            		dataColumn3.setId(i*103 + 1);
            		dataColumn3.setText(StringIds.toAccountLabel);
            		dataColumn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn3.setTextColor(Color.parseColor("#065480"));
            		dataColumn3.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn3);            		
            		
            		dataColumn3 = new TextView(listener.activity);
            		dataColumn3.setId(i*103+2);
            		// Position 0 reads the credit account tag CRACNO; other positions read TOACNO.
            		if (listener.typeSpinner.getSelectedItemPosition() == 0)
            			dataColumn3.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "CRACNO" + i));
            		else
            			dataColumn3.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "TOACNO" + i));
            		
            		dataColumn3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn3.setTextColor(Color.parseColor("#242424"));
            		dataColumn3.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn3);

            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));            		
            		
            		dataTableRow1 = new TableRow(listener.activity);
            		dataTableRow1.setId(i*104);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		dataTableRow1.setBackgroundColor(Color.parseColor("#e6f4ff"));            		

            		TextView dataColumn4 = new TextView(listener.activity);
            		dataColumn4.setId(i*104 + 1);
            		dataColumn4.setText(StringIds.amountLabel);
            		dataColumn4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn4.setTextColor(Color.parseColor("#065480"));
            		dataColumn4.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn4);            		
            		
            		dataColumn4 = new TextView(listener.activity);
            		dataColumn4.setId(i*104+2);
            		// The amount is shown as the server sent it, upper-cased with the rest of the
            		// reply.
            		dataColumn4.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "AMOUNT" + i));
            		dataColumn4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn4.setTextColor(Color.parseColor("#242424"));
            		dataColumn4.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn4);

            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));            		
            		

            		dataTableRow1 = new TableRow(listener.activity);
            		dataTableRow1.setId(i*105);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		dataTableRow1.setBackgroundColor(Color.parseColor("#ccecff"));            		
            		
            		TextView dataColumn5 = new TextView(listener.activity);
            		dataColumn5.setId(i*105 + 1);
            		dataColumn5.setText(StringIds.particularsLabel);
            		dataColumn5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn5.setTextColor(Color.parseColor("#065480"));
            		dataColumn5.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn5);
            		
            		dataColumn5 = new TextView(listener.activity);
            		dataColumn5.setId(i*105+2);
            		// Particulars also come from the upper-cased reply, so their text is shown in
            		// capitals.
            		dataColumn5.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "PARTICULARS" + i));
            		dataColumn5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn5.setTextColor(Color.parseColor("#242424"));
            		dataColumn5.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn5);

            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));            		

            		dataTableRow1 = new TableRow(listener.activity);
            		dataTableRow1.setId(i*106);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		dataTableRow1.setBackgroundColor(Color.parseColor("#e6f4ff"));            		
            		
            		TextView dataColumn6 = new TextView(listener.activity);
            		dataColumn6.setId(i*106 + 1);
            		// Row six shows the transaction date for position 0 and the user id otherwise;
            		// the label and the value both switch with the spinner.
            		if (listener.typeSpinner.getSelectedItemPosition() == 0)
            			dataColumn6.setText(StringIds.transactionDateLabel);
            		else
            			dataColumn6.setText(StringIds.userIdLabel);
            		dataColumn6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn6.setTextColor(Color.parseColor("#065480"));
            		dataColumn6.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn6);
            		
            		dataColumn6 = new TextView(listener.activity);
            		dataColumn6.setId(i*106+2);
            		// This tag choice matches the label chosen above: TRNDATE for position 0,
            		// USERID otherwise.
            		if (listener.typeSpinner.getSelectedItemPosition() == 0)
            			dataColumn6.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "TRNDATE" + i));
            		else
            			dataColumn6.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "USERID" + i));
            		dataColumn6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn6.setTextColor(Color.parseColor("#242424"));
            		dataColumn6.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn6);

            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));            		

            		dataTableRow1 = new TableRow(listener.activity);
            		dataTableRow1.setId(i*107);
            		dataTableRow1.setPadding(3, 3, 3, 3);
            		dataTableRow1.setBackgroundColor(Color.parseColor("#ccecff"));            		
            		
            		TextView dataColumn7 = new TextView(listener.activity);
            		dataColumn7.setId(i*107 + 1);
            		// Row seven shows the transaction PIN for position 0 and the acknowledged-by
            		// value otherwise.
            		if (listener.typeSpinner.getSelectedItemPosition() == 0)
            			dataColumn7.setText(StringIds.transactionPinLabel);
            		else
            			dataColumn7.setText(StringIds.acknowledgedByLabel);
            		dataColumn7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn7.setTextColor(Color.parseColor("#065480"));
            		dataColumn7.setPadding(0, 0, 5, 0);
            		dataTableRow1.addView(dataColumn7);
            		
            		dataColumn7 = new TextView(listener.activity);
            		dataColumn7.setId(i*107+2);
            		// The value tag follows the same position test: TRANSACTIONPIN for position 0,
            		// ACKBY otherwise.
            		if (listener.typeSpinner.getSelectedItemPosition() == 0)
            			dataColumn7.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "TRANSACTIONPIN" + i));
            		else
            			dataColumn7.setText(BankActivity.parseTagValueChecked(listener.activity.responseXml, "ACKBY" + i));
            		dataColumn7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		dataColumn7.setTextColor(Color.parseColor("#242424"));
            		dataColumn7.setLayoutParams(params);
            		dataTableRow1.addView(dataColumn7);

            		resultTable.addView(dataTableRow1, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));            		
            		
            	}
            	// Any earlier message text is cleared once all the records have been added.
            	listener.messageText.setText("");	
            }
        }
    }
}
