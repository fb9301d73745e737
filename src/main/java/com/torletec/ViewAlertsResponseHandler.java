/*
 * Runs on the UI thread after the alerts request thread finishes and turns its result into the
 * alerts table. A nonempty errorMessage is shown and the table emptied. Otherwise COUNT gives how
 * many MESSAGE1, MESSAGE2 and later tags to read, and each becomes one row holding a label and the
 * message text.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

class ViewAlertsResponseHandler extends Handler {

	final ViewAlertsClickListener listener;

	ViewAlertsResponseHandler(ViewAlertsClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed before any branch so the dialog closes on every outcome.
		listener.activity.progressDialog.dismiss();
		if (listener.activity.errorMessage.length() > 0) {
			listener.messageView
					.setText(listener.activity.errorMessage);
			((TableLayout) listener.activity.findViewById(ViewIds.alertsTable))
					.removeAllViews();
			return;
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		// Weight 1 on these shared params lets the message column take the width the label leaves.
		params.weight = (float) 1.0;
		params.width = TableRow.LayoutParams.WRAP_CONTENT;
		TableLayout tableLayout = (TableLayout) listener.activity.findViewById(ViewIds.alertsTable);
		tableLayout.removeAllViews();
		// A COUNT that is not an integer throws NumberFormatException here.
		int recordCount = Integer
				.parseInt(BankActivity.parseTagValueChecked(
						listener.activity.responseXml, "COUNT".toUpperCase()));
		// The table was already cleared above, so zero records leaves it empty with the noAlerts
		// text.
		if (recordCount == 0) {
			listener.messageView.setText(ResourceIds2.noAlerts);
			return;
		}
		for (int x = 1; x <= recordCount; x++) {
			TableRow row = new TableRow(listener.activity);
			// Ids step by 101 per record: record 2 gives the row 202, its label 203 and its
			// message 204.
			int rowId = x * 101;
			row.setId(rowId);
			row.setPadding(3, 3, 3, 3);
			row.setBackgroundColor(listener.activity.getResources().getColor(
					ColorIds.rowBackground));
			TextView tvRef = new TextView(listener.activity);
			tvRef.setId(rowId + 1);
			tvRef.setText(ResourceIds2.alertLabel);
			tvRef.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvRef.setTextColor(Color.parseColor("#000000"));
			tvRef.setPadding(0, 0, 5, 0);
			row.addView(tvRef);

			TextView tvPriority = new TextView(listener.activity);
			tvPriority.setId(rowId + 2);
			String priority = BankActivity.parseTagValueChecked(
					listener.activity.responseXml, "MESSAGE" + x);
			tvPriority.setText(priority);
			tvPriority.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvPriority.setTextColor(Color.parseColor("#000000"));
			tvPriority.setLayoutParams(params);
			row.addView(tvPriority);
			tableLayout.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		// Clears any earlier message once the rows are shown.
		listener.messageView.setText("");
	}
}
