/*
 * Turns a finished ATM locator search into rows of the results table. When the result message
 * arrives, it closes the progress dialog and empties the table. It then either shows errorMessage
 * in the status text and hides the result layout, or reads COUNT from responseBody and adds five
 * rows for each entry: a name, three address lines and a white gap. Each content row pairs a label
 * taken from resources with a value read from the tag named by the field and the entry number. The
 * fetch side must set errorMessage and responseBody before it sends the message, because this
 * handler reads both from the activity.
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

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * Runs on the UI thread. It rebuilds the results table from responseBody after ResultFetchThread
 * finishes.
 */
class AtmLocatorResultHandler extends Handler { 
    /**
     * Gives access to the activity, which holds the progress dialog, errorMessage and
     * responseBody, and to the status text and result layout views that this handler changes.
     */
    final SearchClickListener listener;


    AtmLocatorResultHandler(SearchClickListener pListener) { 
        listener= pListener;
    } 

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed before the branch on errorMessage, so it closes on both the
        // error path and the success path.
        listener.activity.progressDialog.dismiss();

        TableLayout adminTable = (TableLayout)listener.activity.findViewById(ResourceIds.resultTable);
        // The table is cleared first so a repeated search does not add rows to the old ones.
        adminTable.removeAllViews();

        // A non-empty errorMessage means failure. The results are hidden and no parsing is tried.
        if (listener.activity.errorMessage.length() > 0){
            listener.statusText.setText(listener.activity.errorMessage);
            listener.resultLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // Show the container containing the header and result table.
        listener.resultLayout.setVisibility(View.VISIBLE);

        // Tags were upper-cased when the response was read, so "COUNT".toUpperCase() is just
        // "COUNT".
        int reslultCount= Integer.parseInt(BankActivity.parseTagValueChecked(listener.activity.responseBody, 
            "COUNT".toUpperCase()));
        // Reused as the background for every row; each row sets it again before using it.
        int color;
        
        // Entries are numbered from 1 to COUNT to match the tag suffixes, so COUNT 0 adds no rows
        // and COUNT 2 adds ten rows. If the COUNT value is not a decimal integer, Integer.parseInt
        // above throws NumberFormatException, and this method does not catch it.
        for (int i = 1; i <= reslultCount; i++) {

            TableRow rowName = new TableRow(listener.activity);

            // Each entry gets rows with ids i*100, i*1000, i*10000 and i*750000, and child views
            // at +1 and +2. For example, i=1 gives 100, 1000, 10000 and 750000. These ids can
            // overlap between entries; for i=10, 10*100 equals 1*1000.
            int nextId = i*100;
            
            rowName.setId(nextId);
            rowName.setPadding(3, 3, 3, 3);
            color = Color.parseColor("#b5e4ff");
            rowName.setBackgroundColor(color);

            // Label cell: fixed text from resources in the color shared by all label cells, with 5
            // pixels of right padding to keep it apart from the value.
            TextView tvNameLbl = new TextView(listener.activity);
            
            tvNameLbl.setId(nextId+1);
            tvNameLbl.setText(ResourceIds2.nameLabel);
            tvNameLbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvNameLbl.setTextColor(Color.parseColor("#065480"));
            tvNameLbl.setPadding(0, 0, 5, 0);
            rowName.addView(tvNameLbl);

            // Value cell: the text of the tag NAME followed by the entry number, so entry 3 reads
            // NAME3 from responseBody.
            TextView tvNameVal = new TextView(listener.activity);
            tvNameVal.setId(nextId+2); 
            tvNameVal.setText(BankActivity.parseTagValueChecked(listener.activity.responseBody, 
                "NAME" + i)); 
            tvNameVal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvNameVal.setTextColor(Color.parseColor("#242424"));
            rowName.addView(tvNameVal);

            // Each row spans the width of the table and is only as tall as its content.
            adminTable.addView(rowName,new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            TableRow rowAddress1 = new TableRow(listener.activity);
            nextId= i*1000;
            
            rowAddress1.setId(nextId);
            rowAddress1.setPadding(3, 3, 3, 3);
            color = Color.parseColor("#e6f4ff");
            rowAddress1.setBackgroundColor(color);

            TextView tvAdd1Lbl = new TextView(listener.activity);
            
            tvAdd1Lbl.setId(nextId+1);
            tvAdd1Lbl.setText(ResourceIds2.address1Label);
            tvAdd1Lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvAdd1Lbl.setTextColor(Color.parseColor("#065480"));
            tvAdd1Lbl.setPadding(0, 0, 5, 0);
            rowAddress1.addView(tvAdd1Lbl);

            TextView tvAdd1Val = new TextView(listener.activity);
            tvAdd1Val.setId(nextId+2);
            tvAdd1Val.setText(BankActivity.parseTagValueChecked(listener.activity.responseBody, 
                "ADDRESS1" + i)); 
            tvAdd1Val.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvAdd1Val.setTextColor(Color.parseColor("#242424"));
            rowAddress1.addView(tvAdd1Val);

            adminTable.addView(rowAddress1,new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            TableRow rowAddress2 = new TableRow(listener.activity);
            nextId= i*10000;
            
            rowAddress2.setId(nextId);
            rowAddress2.setPadding(3, 3, 3, 3);
            color = Color.parseColor("#ccecff");
            rowAddress2.setBackgroundColor(color);

            TextView tvAdd2Lbl = new TextView(listener.activity);
            tvAdd2Lbl.setId(nextId+1);
            tvAdd2Lbl.setText(ResourceIds2.address2Label);
            tvAdd2Lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvAdd2Lbl.setTextColor(Color.parseColor("#065480"));
            tvAdd2Lbl.setPadding(0, 0, 5, 0);
            rowAddress2.addView(tvAdd2Lbl);

            TextView tvAdd2Val = new TextView(listener.activity);
            tvAdd2Val.setId(nextId+2);
            tvAdd2Val.setText(BankActivity.parseTagValueChecked(listener.activity.responseBody, 
                "ADDRESS2" + i));
            tvAdd2Val.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvAdd2Val.setTextColor(Color.parseColor("#242424"));
            rowAddress2.addView(tvAdd2Val);

            adminTable.addView(rowAddress2,new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            TableRow rowAddress3 = new TableRow(listener.activity);
            
            // nextId is not reassigned here, so this row and its children repeat the i*10000 ids
            // of the address 2 row.
            rowAddress3.setId(nextId);
            rowAddress3.setPadding(3, 3, 3, 3);
            color = Color.parseColor("#e6f4ff");
            rowAddress3.setBackgroundColor(color);

            TextView tvAdd3Lbl = new TextView(listener.activity);
            tvAdd3Lbl.setId(nextId+1);
            tvAdd3Lbl.setText(ResourceIds2.address3Label);
            tvAdd3Lbl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvAdd3Lbl.setTextColor(Color.parseColor("#065480"));
            tvAdd3Lbl.setPadding(0, 0, 5, 0);
            rowAddress3.addView(tvAdd3Lbl);

            TextView tvAdd3Val = new TextView(listener.activity);
            tvAdd3Val.setId(nextId+2);
            tvAdd3Val.setText(BankActivity.parseTagValueChecked(listener.activity.responseBody, 
                "ADDRESS3" + i)); 
            tvAdd3Val.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvAdd3Val.setTextColor(Color.parseColor("#242424"));
            rowAddress3.addView(tvAdd3Val);

            adminTable.addView(rowAddress3,new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

            // A white spacer row with empty white text separates one entry from the next.
            TableRow rowGap = new TableRow(listener.activity);
            // For i=2 the gap row gets 1500000. The product stays inside int range only up to
            // i=2863; beyond that, i*750000 wraps around.
            nextId= i*750000;
            rowGap.setId(nextId);
            rowGap.setPadding(3, 3, 3, 3);
            color = Color.parseColor("#FFFFFF");
            rowGap.setBackgroundColor(color);

            TextView tvGap1 = new TextView(listener.activity);
            tvGap1.setId(nextId+1);
            // Both gap cells hold empty text, white on white, so the row shows as blank space
            // between entries.
            tvGap1.setText("");
            tvGap1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvGap1.setTextColor(Color.parseColor("#FFFFFF"));
            tvGap1.setPadding(0, 0, 5, 0);
            rowGap.addView(tvGap1);

            TextView tvGap2 = new TextView(listener.activity);
            tvGap2.setId(nextId+2);
            tvGap2.setText("");
            tvGap2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvGap2.setTextColor(Color.parseColor("#FFFFFF"));
            rowGap.addView(tvGap2);

            adminTable.addView(rowGap,new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // Reached only on success; clears any earlier message from the status text.
        listener.statusText.setText("");
    }
}
