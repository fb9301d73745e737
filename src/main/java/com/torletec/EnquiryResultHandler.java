/*
 * Turns a finished enquiry into a table on the UI thread. After dismissing the progress dialog, it
 * either shows the stored error in the status text or rebuilds the result table from the shared
 * response string. The response carries a COUNT tag and, for each entry index from 1 to COUNT,
 * numbered tags for serial number, ISIN, company name, scrip type, balance, market rate and market
 * value. Each entry becomes seven label/value rows plus a blank spacer row. The activity's
 * errorMsg and response must be set before the message arrives.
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
 * Displays the enquiry result in holdingquery.
 */
class EnquiryResultHandler extends Handler {
	final EnquiryClickListener listener;

	EnquiryResultHandler(EnquiryClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.activity.progressDialog.dismiss();
		// A non-empty errorMsg goes to the status text, and the results are hidden with INVISIBLE,
		// which still reserves their space. The table is not cleared on this path, so rows from an
		// earlier enquiry stay under the hidden layout.
		if (listener.activity.errorMsg.length() > 0) {
			listener.statusTxt.setText(listener.activity.errorMsg);
			listener.resultLayout.setVisibility(View.INVISIBLE);
			return;
		}
		listener.resultLayout.setVisibility(View.VISIBLE);
		// One LayoutParams object with weight 1 and wrap_content width is set on every value cell
		// in the table. Label cells keep default params and get 5 pixels of right padding instead.
		android.widget.TableRow.LayoutParams TParam = new android.widget.TableRow.LayoutParams();
		TParam.weight = 1.0f;
		TParam.width = android.widget.TableRow.LayoutParams.WRAP_CONTENT;
		String response_xml = listener.activity.response;
		String tagHeading = "COUNT".toUpperCase();
		// COUNT is the number of entries in the reply. Integer.parseInt throws
		// NumberFormatException if the value is not a plain integer, and nothing in this method
		// catches it. A COUNT of 0 leaves the cleared table empty.
		int tagHeadingValue = Integer.parseInt(BankActivity.parseTagValueChecked(response_xml, tagHeading));
		// Inside the loop each base tag name gets the entry index appended, so entry 3 reads
		// SRNO3, ISIN3, COMPANYNAME3, SCRIPTTYPE3, BALANCE3, MARKETRATE3 and MARKETVALUE3.
		String srno = "SRNO";
		String srnoTag = "";
		String isinno = "ISIN";
		String isinnoTag = "";
		String scripCompany = "COMPANYNAME";
		String scripCompanyTag = "";
		String scriptType = "SCRIPTTYPE";
		String scriptTypeTag = "";
		String factValue = "BALANCE";
		String facetValueTag = "";
		String marketRate = "MARKETRATE";
		String marketRateTag = "";
		String marketValue = "MARKETVALUE";
		String marketValueTag = "";

		// The table is looked up in the activity's own layout and emptied first, so a new result
		// replaces the previous one instead of extending it.
		TableLayout table = (TableLayout) listener.activity
				.findViewById(ResourceIds.resultTable);
		table.removeAllViews();

		// Entries are numbered from 1 up to and including COUNT, matching the suffixes on the
		// reply's tag names.
		for (int i = 1; i <= tagHeadingValue; i++) {

			//srno
			TableRow row = new TableRow(listener.activity);
			// Each row id is the entry index times a fixed multiplier per field, with +1 for the
			// label and +2 for the value. For entry 2 the serial-number row is 200, with cells 201
			// and 202.
			int rowID = 100 * i;
			row.setId(rowID);
			row.setPadding(3, 3, 3, 3);
			// Field rows alternate between two background colours, so the serial-number and
			// market-value rows share one colour and the rows in between alternate.
			row.setBackgroundColor(Color.parseColor("#ccecff"));

			TextView lblTransactionID = new TextView(listener.activity);
			lblTransactionID.setId(rowID + 1);
			lblTransactionID.setText(app.resources.ResourceIds2.srNoLabel);
			lblTransactionID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			// Labels use one text colour and values another, both at 14 density-independent
			// pixels.
			lblTransactionID.setTextColor(Color.parseColor("#065480"));
			lblTransactionID.setPadding(0, 0, 5, 0);
			row.addView(lblTransactionID);

			TextView tvTransactionID = new TextView(listener.activity);
			tvTransactionID.setId(rowID + 2);
			srnoTag = srno + i;
			tvTransactionID.setText(BankActivity.parseTagValueChecked(response_xml, srnoTag));
			tvTransactionID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID.setTextColor(Color.parseColor("#242424"));
			tvTransactionID.setLayoutParams(TParam);
			row.addView(tvTransactionID);                                                                                                          

			// Each row goes straight into the table with wrap_content in both directions, so
			// within an entry the rows appear in field order.
			table.addView(row, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			//isin no.

			TableRow row1 = new TableRow(listener.activity);
			// Multiplier 1000: entry 2 gives ids 2000, 2001 and 2002 for the row, label and value.
			int rowID1 = 1000 * i;
			row1.setId(rowID1);
			row1.setPadding(3, 3, 3, 3);
			row1.setBackgroundColor(Color.parseColor("#e6f4ff"));

			TextView lblTransactionID1 = new TextView(listener.activity);
			lblTransactionID1.setId(rowID1 + 1);
			lblTransactionID1.setText(app.resources.ResourceIds2.isinLabel);
			lblTransactionID1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID1.setTextColor(Color.parseColor("#065480"));
			lblTransactionID1.setPadding(0, 0, 5, 0);
			row1.addView(lblTransactionID1);

			TextView tvTransactionID1 = new TextView(
					listener.activity);
			tvTransactionID1.setId(rowID1 + 2);
			isinnoTag = isinno + i;
			tvTransactionID1.setText(BankActivity.parseTagValueChecked(response_xml, isinnoTag));
			tvTransactionID1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID1.setTextColor(Color.parseColor("#242424"));
			tvTransactionID1.setLayoutParams(TParam);
			row1.addView(tvTransactionID1);                                                                                                          																					

			table.addView(row1, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			//scrip name

			TableRow row2 = new TableRow(listener.activity);
			// Multiplier 10000: the company-name ids for entry 2 run from 20000 to 20002.
			int rowID2 = 10000 * i;
			row2.setId(rowID2);
			row2.setPadding(3, 3, 3, 3);
			row2.setBackgroundColor(Color.parseColor("#ccecff"));

			TextView lblTransactionID2 = new TextView(listener.activity);
			lblTransactionID2.setId(rowID2 + 1);
			lblTransactionID2.setText(app.resources.ResourceIds2.companyNameLabel);
			lblTransactionID2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID2.setTextColor(Color.parseColor("#065480"));
			lblTransactionID2.setPadding(0, 0, 5, 0);
			row2.addView(lblTransactionID2);

			TextView tvTransactionID2 = new TextView(
					listener.activity);
			tvTransactionID2.setId(rowID2 + 2);
			scripCompanyTag = scripCompany + i;
			tvTransactionID2.setText(BankActivity.parseTagValueChecked(response_xml, scripCompanyTag));
			tvTransactionID2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID2.setTextColor(Color.parseColor("#242424"));
			tvTransactionID2.setLayoutParams(TParam);
			row2.addView(tvTransactionID2); 

			table.addView(row2, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			//scrip type

			TableRow row3 = new TableRow(listener.activity);
			// Multiplier 100000: entry 2 gives 200000 to 200002 for the scrip-type row.
			int rowID3 = 100000 * i;
			row3.setId(rowID3);
			row3.setPadding(3, 3, 3, 3);
			row3.setBackgroundColor(Color.parseColor("#e6f4ff"));

			TextView lblTransactionID3 = new TextView(listener.activity);
			lblTransactionID3.setId(rowID3 + 1);
			lblTransactionID3.setText(app.resources.ResourceIds2.scriptTypeLabel);
			lblTransactionID3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID3.setTextColor(Color.parseColor("#065480"));
			lblTransactionID3.setPadding(0, 0, 5, 0);
			row3.addView(lblTransactionID3);

			TextView tvTransactionID3 = new TextView(
					listener.activity);
			tvTransactionID3.setId(rowID3 + 2);
			scriptTypeTag = scriptType + i;
			tvTransactionID3.setText(BankActivity.parseTagValueChecked(response_xml, scriptTypeTag));
			tvTransactionID3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID3.setTextColor(Color.parseColor("#242424"));
			tvTransactionID3.setLayoutParams(TParam);
			row3.addView(tvTransactionID3); 
			
			table.addView(row3, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			//balance

			TableRow row4 = new TableRow(listener.activity);
			// Multiplier 120000: the balance row for entry 2 is 240000.
			int rowID4 = 120000 * i;
			row4.setId(rowID4);
			row4.setPadding(3, 3, 3, 3);
			row4.setBackgroundColor(Color.parseColor("#ccecff"));

			TextView lblTransactionID4 = new TextView(listener.activity);
			lblTransactionID4.setId(rowID4 + 1);
			lblTransactionID4.setText(app.resources.ResourceIds2.balanceLabel);
			lblTransactionID4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID4.setTextColor(Color.parseColor("#065480"));
			lblTransactionID4.setPadding(0, 0, 5, 0);
			row4.addView(lblTransactionID4);

			TextView tvTransactionID4 = new TextView(
					listener.activity);
			tvTransactionID4.setId(rowID4 + 2);
			facetValueTag = factValue + i;
			tvTransactionID4.setText(BankActivity.parseTagValueChecked(response_xml, facetValueTag));
			tvTransactionID4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID4.setTextColor(Color.parseColor("#242424"));
			tvTransactionID4.setLayoutParams(TParam);
			row4.addView(tvTransactionID4); 

			table.addView(row4, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			//market rate

			TableRow row5 = new TableRow(listener.activity);
			// Multiplier 130000: the market-rate row for entry 2 is 260000.
			int rowID5 = 130000 * i;
			row5.setId(rowID5);
			row5.setPadding(3, 3, 3, 3);
			row5.setBackgroundColor(Color.parseColor("#e6f4ff"));

			TextView lblTransactionID5 = new TextView(listener.activity);
			lblTransactionID5.setId(rowID5 + 1);
			lblTransactionID5.setText(app.resources.ResourceIds2.marketRateLabel);
			lblTransactionID5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID5.setTextColor(Color.parseColor("#065480"));
			lblTransactionID5.setPadding(0, 0, 5, 0);
			row5.addView(lblTransactionID5);

			TextView tvTransactionID5 = new TextView(
					listener.activity);
			tvTransactionID5.setId(rowID5 + 2);
			marketRateTag = marketRate + i;
			tvTransactionID5.setText(BankActivity.parseTagValueChecked(response_xml, marketRateTag));
			tvTransactionID5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID5.setTextColor(Color.parseColor("#242424"));
			tvTransactionID5.setLayoutParams(TParam); 

			row5.addView(tvTransactionID5); 

			table.addView(row5, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));

			//market value

			TableRow row6 = new TableRow(listener.activity);
			// Multiplier 140000: entry 2 gives 280000 for the last field row of the entry.
			int rowID6 = 140000 * i;
			row6.setId(rowID6);
			row6.setPadding(3, 3, 3, 3);
			row6.setBackgroundColor(Color.parseColor("#ccecff"));

			TextView lblTransactionID6 = new TextView(listener.activity);
			lblTransactionID6.setId(rowID6 + 1);
			lblTransactionID6.setText(app.resources.ResourceIds2.marketValueLabel);
			lblTransactionID6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID6.setTextColor(Color.parseColor("#065480"));
			lblTransactionID6.setPadding(0, 0, 5, 0);
			row6.addView(lblTransactionID6);

			TextView tvTransactionID6 = new TextView(
					listener.activity);
			tvTransactionID6.setId(rowID6 + 2);
			marketValueTag = marketValue + i;
			tvTransactionID6.setText(BankActivity.parseTagValueChecked(response_xml, marketValueTag));
			tvTransactionID6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID6.setTextColor(Color.parseColor("#242424"));
			tvTransactionID6.setLayoutParams(TParam); 

			row6.addView(tvTransactionID6); 

			table.addView(row6, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));






			//empty row

			TableRow row7 = new TableRow(listener.activity);
			// Spacer row with a white background and empty white text, separating one entry's
			// seven field rows from the next entry. Multiplier 900000 gives id 1800000 for entry
			// 2.
			int rowID7 = 900000 * i;
			row7.setId(rowID7);
			row7.setPadding(3, 3, 3, 3);
			row7.setBackgroundColor(Color.WHITE);

			TextView lblTransactionID7 = new TextView(listener.activity);
			lblTransactionID7.setId(rowID7 + 1);
			lblTransactionID7.setText("");
			lblTransactionID7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblTransactionID7.setTextColor(Color.WHITE);
			lblTransactionID7.setPadding(0, 0, 5, 0);
			row7.addView(lblTransactionID7);

			TextView tvTransactionID7 = new TextView(
					listener.activity);
			tvTransactionID7.setId(rowID7 + 2);
			tvTransactionID7.setText("");
			tvTransactionID7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tvTransactionID7.setTextColor(Color.WHITE);
			tvTransactionID7.setLayoutParams(TParam);
			row7.addView(tvTransactionID7);

			table.addView(row7, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));


		}


		// The status text is cleared only after a successful build, which removes any error left
		// by an earlier failed enquiry.
		listener.statusTxt.setText("");
	}
}
