/*
 * Runs on the UI thread after the interest request thread finishes and draws its result. It shows
 * errorMessage when it is set. Otherwise it reads NUMBEROFTRANSACTIONS from the upper-cased
 * responseXml and adds four table rows per record: serial number, date, interest amount and a
 * white spacer. Only after a non-empty result does it hide the form and show the result layout.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

class AccountInterestResultHandler extends Handler {
    final AccountInterestClickListener listener;

    AccountInterestResultHandler(AccountInterestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        listener.screen.progressDialog.dismiss();

        TableLayout resultTable = (TableLayout) listener.screen.findViewById(ResourceIds.resultTable);
        // Rows from an earlier request are cleared first, so repeated queries do not pile up in
        // the table.
        resultTable.removeAllViews();

        if (listener.screen.errorMessage.length() > 0) {
            listener.resultText.setText(listener.screen.errorMessage);
            return;
        }

        TextView fieldLabel, fieldValue;
        TableRow tableRow;
        // One LayoutParams object with weight 1 is shared by every value cell, so each value
        // column takes the row's spare width.
        TableRow.LayoutParams fieldValueLP = new TableRow.LayoutParams();

        fieldValueLP.weight = 1;
        fieldValueLP.width = TableRow.LayoutParams.WRAP_CONTENT;

        // The count tag must hold a whole number. Integer.parseInt throws on any other text, and
        // nothing here catches it.
        final int numberOfTrans = Integer.parseInt(BankActivity.parseTagValueChecked(listener.screen.responseXml, "NUMBEROFTRANSACTIONS".toUpperCase()));

        // With zero records the form stays visible and only the no-records text is shown.
        if (numberOfTrans == 0) {
            listener.resultText.setText(ResourceIds2.noRecords);
            return;
        } // if

        for (int x = 1; x <= numberOfTrans; x++) {
            tableRow = new TableRow(listener.screen);
            // Ids are the record number times a per-row factor, plus 1 or 2 for the cells. For
            // record 2, the serial row is 202 with cells 203 and 204, the date row is 204 with
            // cells 205 and 206, and the spacer row is 216.
            tableRow.setId(x * 101);
            tableRow.setPadding(3, 3, 3, 3);
            tableRow.setBackgroundColor(Color.parseColor("#ccecff"));

            fieldLabel = new TextView(listener.screen);
            fieldLabel.setId(x * 101 + 1);
            fieldLabel.setText(ResourceIds2.serialNoLabel);
            fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldLabel.setTextColor(Color.parseColor("#065480"));
            fieldLabel.setPadding(0, 0, 5, 0);
            tableRow.addView(fieldLabel);

            fieldValue = new TextView(listener.screen);
            fieldValue.setId(x * 101 + 2);
            // The serial number is the loop counter, not a value from the reply.
            fieldValue.setText(Integer.toString(x));
            fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldValue.setTextColor(Color.parseColor("#242424"));
            fieldValue.setLayoutParams(fieldValueLP);
            tableRow.addView(fieldValue);

            resultTable.addView(tableRow, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            tableRow = new TableRow(listener.screen);
            tableRow.setId(x * 102);
            tableRow.setPadding(3, 3, 3, 3);
            tableRow.setBackgroundColor(Color.parseColor("#e6f4ff"));

            fieldLabel = new TextView(listener.screen);
            fieldLabel.setId(x * 102 + 1);
            fieldLabel.setText(ResourceIds2.dateLabel);
            fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldLabel.setTextColor(Color.parseColor("#065480"));
            fieldLabel.setPadding(0, 0, 5, 0);
            tableRow.addView(fieldLabel);

            fieldValue = new TextView(listener.screen);
            fieldValue.setId(x * 102 + 2);
            // Per-record tags carry the record number as a suffix, for example TRNDATE1 and
            // TRNDATE2. They are upper-case to match the upper-cased response.
            fieldValue.setText(BankActivity.parseTagValueChecked(listener.screen.responseXml, "TRNDATE"+x));
            fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldValue.setTextColor(Color.parseColor("#242424"));
            fieldValue.setLayoutParams(fieldValueLP);
            tableRow.addView(fieldValue);

            resultTable.addView(tableRow, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            tableRow = new TableRow(listener.screen);
            tableRow.setId(x * 103);
            tableRow.setPadding(3, 3, 3, 3);
            tableRow.setBackgroundColor(Color.parseColor("#ccecff"));

            fieldLabel = new TextView(listener.screen);
            fieldLabel.setId(x * 103 + 1);
            fieldLabel.setText(ResourceIds2.interestAmountLabel);
            fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldLabel.setTextColor(Color.parseColor("#065480"));
            fieldLabel.setPadding(0, 0, 5, 0);
            tableRow.addView(fieldLabel);

            fieldValue = new TextView(listener.screen);
            fieldValue.setId(x * 103 + 2);
            // The amount text is shown as it came back, with no number formatting.
            fieldValue.setText(BankActivity.parseTagValueChecked(listener.screen.responseXml, "INTAMOUNT"+x));
            fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldValue.setTextColor(Color.parseColor("#242424"));
            fieldValue.setLayoutParams(fieldValueLP);
            tableRow.addView(fieldValue);

            resultTable.addView(tableRow, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            // blank white spacer row between records
            tableRow = new TableRow(listener.screen);
            tableRow.setId(x * 108);
            tableRow.setPadding(3, 3, 3, 3);
            tableRow.setBackgroundColor(Color.WHITE);

            fieldLabel = new TextView(listener.screen);
            fieldLabel.setId(x * 108 + 1);
            fieldLabel.setText("");
            fieldLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldLabel.setTextColor(Color.WHITE);
            fieldLabel.setPadding(0, 0, 5, 0);
            tableRow.addView(fieldLabel);

            fieldValue = new TextView(listener.screen);
            fieldValue.setId(x * 108 + 2);
            fieldValue.setText("");
            fieldValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            fieldValue.setTextColor(Color.WHITE);
            fieldValue.setLayoutParams(fieldValueLP);
            tableRow.addView(fieldValue);

            // Unlike the data rows, the spacer row fills the parent's width.
            resultTable.addView(tableRow, new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        } // for x

        // The layouts are swapped only on this success path. The error and zero-record paths
        // return earlier and leave the form showing.
        listener.screen.formLayout.setVisibility(View.GONE);
        listener.screen.resultLayout.setVisibility(View.VISIBLE);
        listener.resultText.setText("");
    } // handleMessage
}
