/*
 * Turns the search worker's XML reply into result rows once the worker signals completion, reading
 * the error text and response XML from the listener's search screen. On error it shows the message
 * and hides the result area. Otherwise it reads COUNT and, for each record i from 1, appends six
 * two-column rows to the result table: serial number, ISIN, company name, face value, market rate
 * and a blank spacer. Each row's value comes from a tag suffixed with i.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

class IsinSearchResultHandler extends Handler {
    private final IsinSearchClickListener listener;

    IsinSearchResultHandler(IsinSearchClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed first so it closes on both the error and the success path.
        listener.search.progressDialog.dismiss();
        // A non-empty error message takes precedence over any response XML; the table is left as
        // it was and only hidden.
        if (listener.search.errorMessage.length() > 0) {
            listener.resultText.setText(listener.search.errorMessage);
            listener.resultLayout.setVisibility(View.INVISIBLE);
            return;
        }
        listener.resultLayout.setVisibility(View.VISIBLE);

        // One LayoutParams instance with weight 1 is shared by every value cell, so values stretch
        // to fill the space the label leaves.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.weight = 1;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // COUNT must be an integer, because Integer.parseInt throws NumberFormatException
        // otherwise; a count of 0 leaves the table empty.
        int recordCount = Integer.parseInt(BankActivity.parseTagValueChecked(listener.search.responseXml,
                "COUNT".toUpperCase()));

        TableLayout table = (TableLayout) listener.search.findViewById(ResourceIds.resultTable);
        // Clearing first keeps rows from an earlier search from piling up under the new ones.
        table.removeAllViews();

        // Records are numbered from 1 to match the tag suffixes, so record 2 reads SRNO2, ISIN2,
        // COMPANYNAME2, FACEVALUE2 and MARKETRATE2.
        for (int i = 1; i <= recordCount; i++) {
            // Each row gets its own id base, and its two cells get base+1 and base+2. For i = 2
            // the bases are 200, 2000, 20000, 200000, 240000 and 1800000, so the serial label is
            // 201 and the serial value is 202.
            int suffix = i * 100;
            TableRow srNoRow = new TableRow(listener.search);
            srNoRow.setId(suffix);
            srNoRow.setPadding(3, 3, 3, 3);
            // Row backgrounds alternate between two light blues, with labels in a darker blue and
            // values in near-black.
            srNoRow.setBackgroundColor(Color.parseColor("#ccecff"));
            TextView srNoLabel = new TextView(listener.search);
            srNoLabel.setId(suffix + 1);
            srNoLabel.setText(ResourceIds2.srNoLabel);
            srNoLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            srNoLabel.setTextColor(Color.parseColor("#065480"));
            srNoLabel.setPadding(0, 0, 5, 0);
            srNoRow.addView(srNoLabel);
            TextView srNoValue = new TextView(listener.search);
            srNoValue.setId(suffix + 2);
            // The value text comes from the tag numbered for this record, for example SRNO1 for
            // the first record.
            srNoValue.setText(BankActivity.parseTagValueChecked(listener.search.responseXml, "SRNO" + i));
            srNoValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            srNoValue.setTextColor(Color.parseColor("#242424"));
            srNoValue.setLayoutParams(layoutParams);
            srNoRow.addView(srNoValue);
            table.addView(srNoRow, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            suffix = i * 1000;
            TableRow isinRow = new TableRow(listener.search);
            isinRow.setId(suffix);
            isinRow.setPadding(3, 3, 3, 3);
            isinRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
            TextView isinLabel = new TextView(listener.search);
            isinLabel.setId(suffix + 1);
            isinLabel.setText(ResourceIds2.isinLabel);
            isinLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            isinLabel.setTextColor(Color.parseColor("#065480"));
            isinLabel.setPadding(0, 0, 5, 0);
            isinRow.addView(isinLabel);
            TextView isinValue = new TextView(listener.search);
            isinValue.setId(suffix + 2);
            isinValue.setText(BankActivity.parseTagValueChecked(listener.search.responseXml, "ISIN" + i));
            isinValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            isinValue.setTextColor(Color.parseColor("#242424"));
            isinValue.setLayoutParams(layoutParams);
            isinRow.addView(isinValue);
            table.addView(isinRow, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            suffix = i * 10000;
            TableRow companyNameRow = new TableRow(listener.search);
            companyNameRow.setId(suffix);
            companyNameRow.setPadding(3, 3, 3, 3);
            companyNameRow.setBackgroundColor(Color.parseColor("#ccecff"));
            TextView companyNameLabel = new TextView(listener.search);
            companyNameLabel.setId(suffix + 1);
            companyNameLabel.setText(ResourceIds2.companyNameLabel);
            companyNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            companyNameLabel.setTextColor(Color.parseColor("#065480"));
            companyNameLabel.setPadding(0, 0, 5, 0);
            companyNameRow.addView(companyNameLabel);
            TextView companyNameValue = new TextView(listener.search);
            companyNameValue.setId(suffix + 2);
            companyNameValue.setText(BankActivity.parseTagValueChecked(listener.search.responseXml, "COMPANYNAME" + i));
            companyNameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            companyNameValue.setTextColor(Color.parseColor("#242424"));
            companyNameValue.setLayoutParams(layoutParams);
            companyNameRow.addView(companyNameValue);
            table.addView(companyNameRow, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            suffix = i * 100000;
            TableRow faceValueRow = new TableRow(listener.search);
            faceValueRow.setId(suffix);
            faceValueRow.setPadding(3, 3, 3, 3);
            faceValueRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
            TextView faceValueLabel = new TextView(listener.search);
            faceValueLabel.setId(suffix + 1);
            faceValueLabel.setText(ResourceIds2.faceValueLabel);
            faceValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            faceValueLabel.setTextColor(Color.parseColor("#065480"));
            faceValueLabel.setPadding(0, 0, 5, 0);
            faceValueRow.addView(faceValueLabel);
            TextView faceValueValue = new TextView(listener.search);
            faceValueValue.setId(suffix + 2);
            // Face value is the only field tested with containsTag first. When a record lacks it,
            // a single space is shown so the row still has a value cell.
            if (BankActivity.containsTag(listener.search.responseXml, "FACEVALUE" + i)) {
                faceValueValue.setText(BankActivity.parseTagValueChecked(listener.search.responseXml, "FACEVALUE" + i));
            } else {
                faceValueValue.setText(" ");
            }
            faceValueValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            faceValueValue.setTextColor(Color.parseColor("#242424"));
            faceValueValue.setLayoutParams(layoutParams);
            faceValueRow.addView(faceValueValue);
            table.addView(faceValueRow, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // This base is i * 120000 rather than a power of ten, so for i = 1 the cell ids are
            // 120001 and 120002.
            suffix = i * 120000;
            TableRow marketRateRow = new TableRow(listener.search);
            marketRateRow.setId(suffix);
            marketRateRow.setPadding(3, 3, 3, 3);
            marketRateRow.setBackgroundColor(Color.parseColor("#ccecff"));
            TextView marketRateLabel = new TextView(listener.search);
            marketRateLabel.setId(suffix + 1);
            marketRateLabel.setText(ResourceIds2.marketRateLabel);
            marketRateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            marketRateLabel.setTextColor(Color.parseColor("#065480"));
            marketRateLabel.setPadding(0, 0, 5, 0);
            marketRateRow.addView(marketRateLabel);
            TextView marketRateValue = new TextView(listener.search);
            marketRateValue.setId(suffix + 2);
            marketRateValue.setText(BankActivity.parseTagValueChecked(listener.search.responseXml, "MARKETRATE" + i));
            marketRateValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            marketRateValue.setTextColor(Color.parseColor("#242424"));
            marketRateValue.setLayoutParams(layoutParams);
            marketRateRow.addView(marketRateValue);
            table.addView(marketRateRow, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Blank spacer row between records
            suffix = i * 900000;
            // The spacer row keeps the same two-cell layout, with empty white text on a white
            // background, so it only separates records visually.
            TableRow separator = new TableRow(listener.search);
            separator.setId(suffix);
            separator.setPadding(3, 3, 3, 3);
            separator.setBackgroundColor(Color.WHITE);
            TextView sepLabel = new TextView(listener.search);
            sepLabel.setId(suffix + 1);
            sepLabel.setText("");
            sepLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            sepLabel.setTextColor(Color.WHITE);
            sepLabel.setPadding(0, 0, 5, 0);
            separator.addView(sepLabel);
            TextView sepValue = new TextView(listener.search);
            sepValue.setId(suffix + 2);
            sepValue.setText("");
            sepValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            sepValue.setTextColor(Color.WHITE);
            sepValue.setLayoutParams(layoutParams);
            separator.addView(sepValue);
            table.addView(separator, new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The status line is cleared only after all rows are built, which removes any earlier
        // error shown there.
        listener.resultText.setText("");
    }
}
