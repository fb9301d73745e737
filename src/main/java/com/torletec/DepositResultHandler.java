/*
 * Turns the fetch thread's result into a table on the UI thread. When the message arrives, it
 * dismisses the progress dialog, empties the deposit table and, if errorMessage is set, shows that
 * text in the result view instead. Otherwise it reads COUNT from the upper-cased response XML and,
 * for each deposit numbered 1 to COUNT, adds ten label-and-value rows from tags suffixed with that
 * number, followed by a blank white spacer row. Row backgrounds alternate between two colours, and
 * all value views share one layout parameter object.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.util.TypedValue;

import java.text.DecimalFormat;

import app.resources.ColorIds;
import app.resources.ResourceIds;
import resources.StringIds;

class DepositResultHandler extends Handler {
    /**
     * Gives access to the activity, whose errorMessage and responseXml the fetch thread filled in,
     * and to the result text view.
     */
    final DepositInquiryClickListener listener;

    DepositResultHandler(DepositInquiryClickListener depositInquiryClickListener) {
        this.listener = depositInquiryClickListener;
    }

    public void handleMessage(Message msg) {
        // Dismissed first so the dialog closes on every outcome, including the error and
        // empty-list returns below.
        this.listener.activity.progressDialog.dismiss();
        TableLayout mainTableLayout = (TableLayout) this.listener.activity.findViewById(ResourceIds.depositTable);
        // Clearing the table before any branch keeps rows from a previous inquiry from staying on
        // screen after a failure or a new result.
        mainTableLayout.removeAllViews();
        // A non-empty errorMessage, set for an HTML page, a non-zero RESULTCODE or an exception,
        // wins over whatever responseXml holds.
        if (this.listener.activity.errorMessage.length() > 0) {
            this.listener.resultView.setText(this.listener.activity.errorMessage);
            return;
        }
        // One parameter object is reused for every value view: weight 1 lets the value column take
        // the width left after the label, and width -2 is WRAP_CONTENT. Changing it later would
        // change all value views at once.
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
        tableRowParams.weight = 1.0f;
        tableRowParams.width = -2;
        // Integer.parseInt requires COUNT to be a decimal integer; any other text throws
        // NumberFormatException out of handleMessage.
        int count = Integer.parseInt(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "COUNT".toUpperCase()));
        // A count of zero shows the no-deposits message and leaves the table empty.
        if (count == 0) {
            this.listener.resultView.setText(StringIds.noDepositsMessage);
            return;
        }
        // Deposits are numbered from 1 to match the tag suffixes, so deposit 2 reads ACNO2, NAME2,
        // DEPOSITNUMBER2 and so on.
        for (int i = 1; i <= count; i++) {
            TableRow accountRow = new TableRow(this.listener.activity);
            // Each row gets an id of i times a per-field factor from 101 to 111, its label gets
            // that id plus 1 and its value that id plus 2; for deposit 2 the account row is 202,
            // its label 203 and its value 204.
            accountRow.setId(i * 101);
            accountRow.setPadding(3, 3, 3, 3);
            // Backgrounds alternate from the primary colour on this account row, so the ten field
            // rows end on the alternate colour before the white spacer.
            accountRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundPrimary));
            TextView accountLable = new TextView(this.listener.activity);
            accountLable.setId((i * 101) + 1);
            accountLable.setText(StringIds.accountNumberLabel);
            // Size 14 is in density-independent units, so text scales with screen density; every
            // label and value view uses the same size.
            accountLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            accountLable.setTextColor(Color.parseColor("#000000"));
            // A right padding of 5 pixels separates each label from its value; labels take no
            // weight and keep their natural width.
            accountLable.setPadding(0, 0, 5, 0);
            accountRow.addView(accountLable);
            TextView accountValue = new TextView(this.listener.activity);
            accountValue.setId((i * 101) + 2);
            // Values are shown as returned, already upper-cased by the fetch thread, so names and
            // other text appear in capitals.
            accountValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "ACNO" + i));
            accountValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            accountValue.setTextColor(Color.parseColor("#000000"));
            accountValue.setLayoutParams(tableRowParams);
            accountRow.addView(accountValue);
            // Each row is added as soon as it is built, so the table shows the rows in creation
            // order.
            mainTableLayout.addView(accountRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow nameRow = new TableRow(this.listener.activity);
            // Row ids step by the factor rather than a fixed stride: deposit 1 uses 101 to 111,
            // while deposit 2 uses 202 to 222 in steps of 2.
            nameRow.setId(i * 102);
            nameRow.setPadding(3, 3, 3, 3);
            nameRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundAlternate));
            TextView nameLable = new TextView(this.listener.activity);
            nameLable.setId((i * 102) + 1);
            nameLable.setText(StringIds.accountNameLabel);
            nameLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            nameLable.setTextColor(Color.parseColor("#000000"));
            nameLable.setPadding(0, 0, 5, 0);
            nameRow.addView(nameLable);
            TextView nameValue = new TextView(this.listener.activity);
            nameValue.setId((i * 102) + 2);
            nameValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "NAME" + i));
            nameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            nameValue.setTextColor(Color.parseColor("#000000"));
            nameValue.setLayoutParams(tableRowParams);
            nameRow.addView(nameValue);
            mainTableLayout.addView(nameRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));


            TableRow desRow = new TableRow(this.listener.activity);
            desRow.setId(i * 103);
            desRow.setPadding(3, 3, 3, 3);
            desRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundPrimary));
            TextView desLable = new TextView(this.listener.activity);
            desLable.setId((i * 103) + 1);
            desLable.setText(StringIds.depositNumberLabel);
            desLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            desLable.setTextColor(Color.parseColor("#000000"));
            desLable.setPadding(0, 0, 5, 0);
            desRow.addView(desLable);
            TextView desValue = new TextView(this.listener.activity);
            desValue.setId((i * 103) + 2);
            desValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "DEPOSITNUMBER" + i));
            desValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            desValue.setTextColor(Color.parseColor("#000000"));
            desValue.setLayoutParams(tableRowParams);
            desRow.addView(desValue);
            mainTableLayout.addView(desRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow dateRow = new TableRow(this.listener.activity);
            dateRow.setId(i * 104);
            dateRow.setPadding(3, 3, 3, 3);
            dateRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundAlternate));
            TextView dateLable = new TextView(this.listener.activity);
            dateLable.setId((i * 104) + 1);
            dateLable.setText(StringIds.depositDateLabel);
            dateLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            dateLable.setTextColor(Color.parseColor("#000000"));
            dateLable.setPadding(0, 0, 5, 0);
            dateRow.addView(dateLable);
            TextView dateValue = new TextView(this.listener.activity);
            dateValue.setId((i * 104) + 2);
            // Dates are shown as the raw tag text, with no date parsing, so whatever format the
            // service sends appears unchanged.
            dateValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "DEPOSITDATE" + i));
            dateValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            dateValue.setTextColor(Color.parseColor("#000000"));
            dateValue.setLayoutParams(tableRowParams);
            dateRow.addView(dateValue);
            mainTableLayout.addView(dateRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            
            TableRow dpsamountRow = new TableRow(this.listener.activity);
            dpsamountRow.setId(i * 105);
            dpsamountRow.setPadding(3, 3, 3, 3);
            dpsamountRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundPrimary));
            TextView dpsamtlable = new TextView(this.listener.activity);
            dpsamtlable.setId((i * 105) + 1);
            dpsamtlable.setText(StringIds.depositAmountLabel);
            dpsamtlable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            dpsamtlable.setTextColor(Color.parseColor("#000000"));
            dpsamtlable.setPadding(0, 0, 5, 0);
            dpsamountRow.addView(dpsamtlable);
            TextView dpsamtValue = new TextView(this.listener.activity);
            dpsamtValue.setId((i * 105) + 2);
            // Double.parseDouble needs a numeric DEPOSITAMOUNT value; any other text throws
            // NumberFormatException.
            Double dpsamt = Double.parseDouble(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "DEPOSITAMOUNT" + i));
            // The pattern keeps no fraction digits, groups by its last interval of three, and
            // always shows the decimal point. For example, 1234567.0 formats as "1,234,567." and
            // 1234.5 rounds half-even to "1,234.".
            DecimalFormat dpsmtdf = new DecimalFormat("#,##,###.");
            // The view shows this formatted string, so the grouping and decimal symbols follow the
            // default locale.
            String SaveDSRType = dpsmtdf.format(dpsamt);
            dpsamtValue.setText(SaveDSRType);
            dpsamtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            dpsamtValue.setTextColor(Color.parseColor("#000000"));
            dpsamtValue.setLayoutParams(tableRowParams);
            dpsamountRow.addView(dpsamtValue);
            mainTableLayout.addView(dpsamountRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow maturityRow = new TableRow(this.listener.activity);
            maturityRow.setId(i * 106);
            maturityRow.setPadding(3, 3, 3, 3);
            maturityRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundAlternate));
            TextView maturityDatelable = new TextView(this.listener.activity);
            maturityDatelable.setId((i * 106) + 1);
            maturityDatelable.setText(StringIds.maturityDateLabel);
            maturityDatelable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            maturityDatelable.setTextColor(Color.parseColor("#000000"));
            maturityDatelable.setPadding(0, 0, 5, 0);
            maturityRow.addView(maturityDatelable);
            TextView maturityDateValue = new TextView(this.listener.activity);
            maturityDateValue.setId((i * 106) + 2);
            maturityDateValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "MATURITYDATE" + i));
            maturityDateValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            maturityDateValue.setTextColor(Color.parseColor("#000000"));
            maturityDateValue.setLayoutParams(tableRowParams);
            maturityRow.addView(maturityDateValue);
            mainTableLayout.addView(maturityRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));


            TableRow matureamountRow = new TableRow(this.listener.activity);
            matureamountRow.setId(i * 107);
            matureamountRow.setPadding(3, 3, 3, 3);
            matureamountRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundPrimary));
            TextView mataLable = new TextView(this.listener.activity);
            mataLable.setId((i * 107) + 1);
            mataLable.setText(StringIds.maturityAmountLabel);
            mataLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            mataLable.setTextColor(Color.parseColor("#000000"));
            mataLable.setPadding(0, 0, 5, 0);
            matureamountRow.addView(mataLable);
            TextView matamtValue = new TextView(this.listener.activity);
            matamtValue.setId((i * 107) + 2);
            // The maturity amount is parsed and formatted the same way as the deposit amount, so
            // 2500.75 becomes "2,501.".
            Double matamt = Double.parseDouble(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "MATURITYAMOUNT" + i));
            DecimalFormat matamtdf = new DecimalFormat("#,##,###.");
            String matSaveDSRType = matamtdf.format(matamt);
            matamtValue.setText(matSaveDSRType);
            matamtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            matamtValue.setTextColor(Color.parseColor("#000000"));			
            matamtValue.setLayoutParams(tableRowParams);
            matureamountRow.addView(matamtValue);
            mainTableLayout.addView(matureamountRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));


            TableRow curRow = new TableRow(this.listener.activity);
            curRow.setId(i * 108);
            curRow.setPadding(3, 3, 3, 3);
            curRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundAlternate));
            TextView curLable = new TextView(this.listener.activity);
            curLable.setId((i * 108) + 1);
            curLable.setText(StringIds.currencyLabel);
            curLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            curLable.setTextColor(Color.parseColor("#000000"));
            curLable.setPadding(0, 0, 5, 0);
            curRow.addView(curLable);
            TextView curValue = new TextView(this.listener.activity);
            curValue.setId((i * 108) + 2);
            curValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "CURRENCYCODE" + i));
            curValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            curValue.setTextColor(Color.parseColor("#000000"));
            curValue.setLayoutParams(tableRowParams);
            curRow.addView(curValue);
            mainTableLayout.addView(curRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            
            TableRow intamountRow = new TableRow(this.listener.activity);
            intamountRow.setId(i * 109);
            intamountRow.setPadding(3, 3, 3, 3);
            intamountRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundPrimary));
            TextView intamtlable = new TextView(this.listener.activity);
            intamtlable.setId((i * 109) + 1);
            intamtlable.setText(StringIds.interestAmountLabel);
            intamtlable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            intamtlable.setTextColor(Color.parseColor("#000000"));
            intamtlable.setPadding(0, 0, 5, 0);
            intamountRow.addView(intamtlable);
            TextView intamtValue = new TextView(this.listener.activity);
            intamtValue.setId((i * 109) + 2);
            // Unlike the deposit and maturity amounts, the interest amount uses a pattern with
            // fixed fraction digits.
            Double intsmt = Double.parseDouble(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "INTERESTAMOUNT" + i));
            // Always two fraction digits: 1234.5 gives "1,234.50" and 0.5 gives "0.50".
            DecimalFormat intsmtdf = new DecimalFormat("#,###,##0.00");
            String intSaveDSRType = intsmtdf.format(intsmt);
            intamtValue.setText(intSaveDSRType);
            intamtValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            intamtValue.setTextColor(Color.parseColor("#000000"));	
            intamtValue.setLayoutParams(tableRowParams);
            intamountRow.addView(intamtValue);
            mainTableLayout.addView(intamountRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            
            // The interest-rate row is the last data row, in the alternate colour, before the
            // spacer.
            TableRow interestRow = new TableRow(this.listener.activity);
            interestRow.setId(i * 110);
            interestRow.setPadding(3, 3, 3, 3);
            interestRow.setBackgroundColor(this.listener.activity.getResources().getColor(ColorIds.rowBackgroundAlternate));
            TextView interestLable = new TextView(this.listener.activity);
            interestLable.setId((i * 110) + 1);
            interestLable.setText(StringIds.interestRateLabel);
            interestLable.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            interestLable.setTextColor(Color.parseColor("#000000"));
            interestLable.setPadding(0, 0, 5, 0);
            interestRow.addView(interestLable);
            TextView interestValue = new TextView(this.listener.activity);
            interestValue.setId((i * 110) + 2);
            // The rate is shown as the raw tag text, with no numeric parsing or formatting.
            interestValue.setText(BankActivity.parseTagValueChecked(this.listener.activity.responseXml, "INTERESTRATE" + i));
            interestValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            interestValue.setTextColor(Color.parseColor("#000000"));
            interestValue.setLayoutParams(tableRowParams);
            interestRow.addView(interestValue);
            mainTableLayout.addView(interestRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            
            // The spacer row separates one deposit's block from the next, with a white background,
            // empty white text and the shared weighted params. Its single view takes id i times
            // 111 plus 2.
            TableRow lControlRow = new TableRow(DepositResultHandler.this.listener.activity);
            lControlRow.setId(i * 111);
            lControlRow.setPadding(3, 3, 3, 3);
            lControlRow.setBackgroundColor(Color.parseColor("#FFFFFF"));
            TextView interestLable2 = new TextView(DepositResultHandler.this.listener.activity);
            interestLable2.setId((i * 111) + 2);
            interestLable2.setText("");
            interestLable2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            interestLable2.setTextColor(Color.parseColor("#FFFFFF"));
            interestLable2.setLayoutParams(tableRowParams);
            lControlRow.addView(interestLable2);
            mainTableLayout.addView(lControlRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            
        }
        // Reached when COUNT is non-zero and no error was set; clears any earlier error or
        // no-deposits text from the result view.
        this.listener.resultView.setText("");
    }
}
