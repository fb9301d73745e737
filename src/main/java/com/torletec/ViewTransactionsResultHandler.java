/*
 * Builds the transaction list on the UI thread once the fetch has filled the activity's
 * errorMessage, responseXml and selectedAccount, so those must be set before the message is
 * posted. The handler first closes the progress dialog. A non-empty error ends the call with the
 * error shown and the result area hidden. Otherwise it reads COUNT and walks the numbered entries
 * in the response. Each entry whose ACNO matches the chosen account appends six rows to the
 * transaction table: scroll id, destination account, amount, particulars, status and a blank
 * spacer.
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

import app.resources.ViewIds;

/**
 * Shows the fetched transactions, or the error message, on the UI thread.
 */
class ViewTransactionsResultHandler extends Handler {
	/**
	 * Route to every piece of state the handler touches: the activity's dialog, error text,
	 * response XML and selected account, plus the listener's message view and result layout.
	 */
	final ViewTransactionsSearchClickListener listener;

	ViewTransactionsResultHandler(ViewTransactionsSearchClickListener s) {
		// The no-argument Handler constructor binds to the looper of the constructing thread, so
		// this object must be built on a thread that has one.
		super();
		listener = s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg) {		
		/* dismiss the progress */
		listener.activity.progressDialog.dismiss();
		/* any error while retrieving? */
		if (listener.activity.errorMessage.length() > 0) {
			// The earlier rows are not removed on this path; they stay in the table but are hidden
			// with the layout below.
			listener.message.setText(listener.activity.errorMessage);
			/* hide the result layout */
			listener.resultLayout.setVisibility(View.INVISIBLE);
			// Returning here skips the final clear, so the error text stays in the message view.
			return;
		}	
				
		// Shown again because an earlier failed search may have left it invisible.
		listener.resultLayout.setVisibility(View.VISIBLE);		
		
		// The tag name is already upper case; a missing or non-numeric COUNT throws here and is
		// not caught.
		int transactionCount = Integer
				.parseInt(BankActivity.parseTagValueChecked(
						listener.activity.responseXml, "COUNT".toUpperCase()));

	    // The table is looked up on each call, and removeAllViews below stops rows from a previous
	    // search piling up under the new ones.
	    final TableLayout transactionTable = (TableLayout) listener.activity.findViewById(ViewIds.transactionTable);  
		/* remove old views */
		transactionTable.removeAllViews();
		// Entries are numbered from 1, e.g. COUNT 3 reads ACNO1 to ACNO3. Only entries whose ACNO
		// matches the selected account produce rows.
		for (int ii = 1; ii <= transactionCount; ii++) {
			// An entry whose ACNO differs from the selected account adds nothing at all, not even
			// its spacer. A COUNT of 0 therefore leaves the table empty but visible.
			if (listener.activity.selectedAccount
					.equalsIgnoreCase(BankActivity.parseTagValueChecked(
							listener.activity.responseXml, "ACNO" + ii))) {
				/* Scroll id */	
				final TableRow tableRow1 = new TableRow(
						listener.activity);
				// Ids are derived from the entry index, e.g. entry 2 gives row 200, label 201,
				// value 202. Rows 4, 5 and 6 all use 100000 * ii, so those ids repeat, and
				// findViewById on them returns only the first.
				tableRow1.setId((100 * ii));
				// Each of the six rows uses the same 3 px padding, the same two text sizes and the
				// same label and value colours; only the id, background and texts differ.
				tableRow1.setPadding(3, 3, 3, 3);
				// Backgrounds alternate between two blues so each label/value row is visible; the
				// sixth row is a white spacer between entries.
				tableRow1.setBackgroundColor(Color.parseColor("#b5e4ff"));
				// The left cell is a fixed label from string resources. The right cell holds the
				// value read from the response tag with the same entry number.
				final TextView nameTextView = new TextView(
						listener.activity);
				nameTextView.setId((100 * ii) + 1);
				nameTextView.setText(app.resources.StringIds.scrollIdLabel);
				nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameTextView.setTextColor(Color.parseColor("#065480"));
				nameTextView.setPadding(0, 0, 5, 0);
				tableRow1.addView(nameTextView);

				// For entry 2 the value comes from the tag TSCROLLID2.
				final TextView valueTextView = new TextView(
						listener.activity);
				valueTextView.setId((100 * ii) + 2);
				valueTextView
						.setText(BankActivity.parseTagValueChecked(
								listener.activity.responseXml, "TSCROLLID"
										+ ii));
				valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				valueTextView.setTextColor(Color.parseColor("#242424"));
				tableRow1.addView(valueTextView);

				// FILL_PARENT width makes the row span the full table width. Each row gets its own
				// params object.
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				transactionTable.addView(tableRow1, lp);
				
				/* Destination account */	
				final TableRow tableRow2 = new TableRow(
						listener.activity);
				// Entry 2 gives row 2000, label 2001 and value 2002.
				tableRow2.setId((1000 * ii));
				tableRow2.setPadding(3, 3, 3, 3);
				tableRow2.setBackgroundColor(Color.parseColor("#e6f4ff"));
				final TextView nameTextView2 = new TextView(
						listener.activity);
				nameTextView2.setId((1000 * ii) + 1);
				nameTextView2.setText(app.resources.StringIds.toAccountLabel);
				nameTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameTextView2.setTextColor(Color.parseColor("#065480"));
				nameTextView2.setPadding(0, 0, 5, 0);
				tableRow2.addView(nameTextView2);

				final TextView valueTextView2 = new TextView(
						listener.activity);
				valueTextView2.setId((1000 * ii) + 2);
				valueTextView2
						.setText(BankActivity.parseTagValueChecked(
								listener.activity.responseXml, "TOACNO" + ii));
				valueTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				valueTextView2.setTextColor(Color.parseColor("#242424"));
				tableRow2.addView(valueTextView2);

				TableLayout.LayoutParams lp2 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				transactionTable.addView(tableRow2, lp2);
				
				/* AMOUNT */
				final TableRow tableRow3 = new TableRow(
						listener.activity);
				// Entry 2 gives row 20000, label 20001 and value 20002.
				tableRow3.setId((10000 * ii));
				tableRow3.setPadding(3, 3, 3, 3);
				tableRow3.setBackgroundColor(Color.parseColor("#ccecff"));
				final TextView nameTextView3 = new TextView(
						listener.activity);
				nameTextView3.setId((10000 * ii) + 1);
				nameTextView3.setText(app.resources.StringIds.amountLabel);
				nameTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameTextView3.setTextColor(Color.parseColor("#065480"));
				nameTextView3.setPadding(0, 0, 5, 0);
				tableRow3.addView(nameTextView3);

				final TextView valueTextView3 = new TextView(
						listener.activity);
				valueTextView3.setId((10000 * ii) + 2);
				valueTextView3
						.setText(BankActivity.parseTagValueChecked(
								listener.activity.responseXml, "AMOUNT" + ii));
				valueTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				valueTextView3.setTextColor(Color.parseColor("#242424"));
				tableRow3.addView(valueTextView3);

				TableLayout.LayoutParams lp3 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				transactionTable.addView(tableRow3, lp3);
				
				/* PARTICULARS */
				final TableRow tableRow4 = new TableRow(
						listener.activity);
				// Entry 2 gives row 200000, label 200001 and value 200002.
				tableRow4.setId((100000 * ii));
				tableRow4.setPadding(3, 3, 3, 3);
				tableRow4.setBackgroundColor(Color.parseColor("#e6f4ff"));
				final TextView nameTextView4 = new TextView(
						listener.activity);
				nameTextView4.setId((100000 * ii) + 1);
				nameTextView4.setText(app.resources.StringIds.particularsLabel);
				nameTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameTextView4.setTextColor(Color.parseColor("#065480"));
				nameTextView4.setPadding(0, 0, 5, 0);
				tableRow4.addView(nameTextView4);

				final TextView valueTextView4 = new TextView(
						listener.activity);
				valueTextView4.setId((100000 * ii) + 2);
				valueTextView4
						.setText(BankActivity.parseTagValueChecked(
								listener.activity.responseXml, "PARTICULARS" + ii));
				valueTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				valueTextView4.setTextColor(Color.parseColor("#242424"));
				tableRow4.addView(valueTextView4);

				TableLayout.LayoutParams lp4 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				transactionTable.addView(tableRow4, lp4);
				
				/* STATUS */
				final TableRow tableRow5 = new TableRow(
						listener.activity);
				tableRow5.setId((100000 * ii));
				tableRow5.setPadding(3, 3, 3, 3);
				tableRow5.setBackgroundColor(Color.parseColor("#ccecff"));
				final TextView nameTextView5 = new TextView(
						listener.activity);
				nameTextView5.setId((100000 * ii) + 1);
				nameTextView5.setText(app.resources.StringIds.statusLabel);
				nameTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameTextView5.setTextColor(Color.parseColor("#065480"));				
				nameTextView5.setPadding(0, 0, 5, 0);
				tableRow5.addView(nameTextView5);

				final TextView valueTextView5 = new TextView(
						listener.activity);
				valueTextView5.setId((100000 * ii) + 2);
				
				valueTextView5
						.setText(BankActivity.parseTagValueChecked(
								listener.activity.responseXml, "STATUS" + ii));
				valueTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				valueTextView5.setTextColor(Color.parseColor("#242424"));
				tableRow5.addView(valueTextView5);

				TableLayout.LayoutParams lp5 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				transactionTable.addView(tableRow5, lp5);
				
				/*.... empty row */
				final TableRow tableRow6 = new TableRow(
						listener.activity);
				tableRow6.setId((100000 * ii));
				tableRow6.setPadding(3, 3, 3, 3);
				tableRow6.setBackgroundColor(Color.WHITE);
				final TextView nameTextView6 = new TextView(
						listener.activity);
				// Entry 2 gives 1500001. The int product stays positive only up to entry 2863,
				// since 750000 × 2864 exceeds the int range and wraps negative.
				nameTextView6.setId((750000 * ii) + 1);
				
				// Empty white text on a white row, so this row only adds vertical space between
				// entries.
				nameTextView6.setText("");
				nameTextView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				nameTextView6.setTextColor(Color.WHITE);				
				nameTextView6.setPadding(0, 0, 5, 0);
				tableRow6.addView(nameTextView6);

				final TextView valueTextView6 = new TextView(
						listener.activity);
				valueTextView6.setId((750000 * ii) + 2);
				
				valueTextView6
						.setText("");
				valueTextView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				valueTextView6.setTextColor(Color.WHITE);				
				tableRow6.addView(valueTextView6);

				TableLayout.LayoutParams lp6 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.FILL_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT);
				// The spacer is the last row of each entry, so the table also ends with one.
				transactionTable.addView(tableRow6, lp6);
			}
		}
		// Clears any message left by an earlier failed search.
		listener.message.setText("");
	}
}
