/*
 * Runs on the UI thread after the statement enquiry thread reports, using the errorMessage and
 * response left on the activity. A non-empty errorMessage is shown in the summary view, the date
 * and ISIN inputs are cleared, and the error layout replaces the result layout. Otherwise the
 * result table is rebuilt from scratch: COUNT gives the number of records, and each record i
 * becomes eight two-column rows whose values come from tags suffixed with i. Every row holds a
 * label view and a value view, with ids derived from a per-row base and i.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import app.resources.StringIds;
import app.resources.ViewIds;

class TransactionStatementResultHandler extends Handler {
	final TransactionStatementSubmitListener submitListener;

	TransactionStatementResultHandler(TransactionStatementSubmitListener submitListener) {
		this.submitListener = submitListener;
	}

	@Override
	public void handleMessage(Message handlerMessage){
		// The dialog is dismissed first on every path, error or not.
		submitListener.outer.progressDialog.dismiss();

		// An empty errorMessage is taken as success.
		if(submitListener.outer.errorMessage.length() > 0)
		{
			submitListener.summaryView.setText(submitListener.outer.errorMessage);

			// Inputs are cleared on error, so the user re-enters both dates and the ISIN before
			// the next submit.
			submitListener.outer.fromDateField.setText("");
			submitListener.outer.toDateField.setText("");
			submitListener.isinField.setText("");

			// The error and result layouts are toggled as a pair, so only one of them is visible
			// afterwards.
			submitListener.errorLayout.setVisibility(View.VISIBLE);
			submitListener.resultLayout.setVisibility(View.GONE);


		}
		else
		{
			submitListener.errorLayout.setVisibility(View.GONE);
			submitListener.resultLayout.setVisibility(View.VISIBLE);


			// One LayoutParams instance with weight 1 is shared by every value view, so the value
			// column takes the spare width of each row.
			LayoutParams params2 = new LayoutParams();
			params2.weight = 1.0f;
			params2.width=LayoutParams.WRAP_CONTENT;

			// COUNT is parsed as an int. A value of 0 leaves the table empty, and a non-numeric
			// value makes parseInt throw NumberFormatException, which nothing here catches.
			int SRNO=Integer.parseInt(BankActivity.parseTagValueChecked(submitListener.outer.response,"COUNT".toUpperCase()));

			TableLayout paymentList = (TableLayout)submitListener.outer.findViewById(ViewIds.resultTable);
			// Old rows are removed so that repeated enquiries do not stack their results.
			paymentList.removeAllViews();
			for (int i = 1; i <= SRNO; i++) {

				TableRow row1 = new TableRow(submitListener.outer);
				// Ids follow the pattern row = base * i, label = base * i + 1, value = base * i +
				// 2. For i = 3 this row is 300 with views 301 and 302, and the later bases give
				// rows 3000, 30000, 300000, 360000, 390000, 420000 and 2700000.
				row1.setId(100 * i);
				row1.setPadding(3,3,3,3);	
				// Odd rows of a record use this background and even rows use the next one, while
				// labels and values each keep one text colour.
				row1.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textlabel1 = new TextView(submitListener.outer);
				textlabel1.setId(100 * i + 1);
				textlabel1.setText(StringIds.srNoLabel);

				// Label and value text are both 14 in density-independent units, so they scale
				// with screen density rather than with the user's font-size setting.
				textlabel1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel1.setTextColor(Color.parseColor("#065480"));
				// The 5-pixel right padding keeps the label apart from its value.
				textlabel1.setPadding(0,0,5,0);
				row1.addView(textlabel1);
				TextView textvalue1  = new TextView(submitListener.outer);
				textvalue1.setId(100 * i + 2);
				// The serial number is read from SRNO<i>, for example SRNO2 for the second record,
				// without the containsTag check used by the other fields.
				textvalue1.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"SRNO"+i));
				textvalue1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue1.setTextColor(Color.parseColor("#242424"));
				textvalue1.setLayoutParams(params2);
				row1.addView(textvalue1);
				// Each row is added as soon as it is built, so records appear in order 1 to COUNT
				// and fields keep this order within a record.
				paymentList.addView(row1,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));


				TableRow row2 = new TableRow(submitListener.outer);
				row2.setId(1000 * i);
				row2.setPadding(3,3,3,3);				 
				row2.setBackgroundColor(Color.parseColor("#e6f4ff"));
				TextView textlabel2 = new TextView(submitListener.outer);
				textlabel2.setId(1000 * i + 1);
				textlabel2.setText(StringIds.isinLabel);
				textlabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel2.setTextColor(Color.parseColor("#065480"));
				textlabel2.setPadding(0,0,5,0);
				row2.addView(textlabel2);
				TextView textvalue2  = new TextView(submitListener.outer);
				textvalue2.setId(1000 * i + 2);

				// Each later field is looked up only if its tag exists, otherwise the value is
				// blank, so a record missing ISIN<i> still gets its row.
				if(BankActivity.containsTag(submitListener.outer.response,"ISIN"+i))	
				   textvalue2.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"ISIN"+i));
				else
				   textvalue2.setText("");



				textvalue2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue2.setTextColor(Color.parseColor("#242424"));
				textvalue2.setLayoutParams(params2);
				row2.addView(textvalue2);
				paymentList.addView(row2,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));



				TableRow row3 = new TableRow(submitListener.outer);
				row3.setId(10000 * i);
				row3.setPadding(3,3,3,3);				 
				row3.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textlabel3 = new TextView(submitListener.outer);
				textlabel3.setId(10000 * i + 1);
				textlabel3.setText(StringIds.companyNameLabel);
				textlabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel3.setTextColor(Color.parseColor("#065480"));
				textlabel3.setPadding(0,0,5,0);
				row3.addView(textlabel3);
				TextView textvalue3  = new TextView(submitListener.outer);
				textvalue3.setId(10000 * i + 2);
				// COMPANYNAME<i>, SCRIPTTYPE<i>, QTY<i>, MARKETRATE<i> and TRIGGERPRICE<i> follow
				// the same look-up pattern; only the tag name, label and id base change.
				if(BankActivity.containsTag(submitListener.outer.response,"COMPANYNAME"+i))
				textvalue3.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"COMPANYNAME"+i));
				else
					textvalue3.setText("");
				textvalue3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue3.setTextColor(Color.parseColor("#242424"));
				textvalue3.setLayoutParams(params2);
				row3.addView(textvalue3);
				paymentList.addView(row3,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));


				TableRow row4 = new TableRow(submitListener.outer);
				row4.setId(100000 * i);
				row4.setPadding(3,3,3,3);				 
				row4.setBackgroundColor(Color.parseColor("#e6f4ff"));
				TextView textlabel4 = new TextView(submitListener.outer);
				textlabel4.setId(100000 * i + 1);
				textlabel4.setText(StringIds.scriptTypeLabel);
				textlabel4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel4.setTextColor(Color.parseColor("#065480"));
				textlabel4.setPadding(0,0,5,0);
				row4.addView(textlabel4);
				TextView textvalue4  = new TextView(submitListener.outer);
				textvalue4.setId(100000 * i + 2);
				if(BankActivity.containsTag(submitListener.outer.response,"SCRIPTTYPE"+i))
				textvalue4.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"SCRIPTTYPE"+i));
				else
					textvalue4.setText("");
				textvalue4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue4.setTextColor(Color.parseColor("#242424"));
				textvalue4.setLayoutParams(params2);
				row4.addView(textvalue4);


				paymentList.addView(row4,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));





				TableRow row5 = new TableRow(submitListener.outer);
				row5.setId(120000 * i);
				row5.setPadding(3,3,3,3);				 
				row5.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textlabel5 = new TextView(submitListener.outer);
				textlabel5.setId(120000 * i + 1);
				textlabel5.setText(StringIds.quantityLabel);
				textlabel5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel5.setTextColor(Color.parseColor("#065480"));
				textlabel5.setPadding(0,0,5,0);
				row5.addView(textlabel5);
				TextView textvalue5  = new TextView(submitListener.outer);
				textvalue5.setId(120000 * i + 2);
				if(BankActivity.containsTag(submitListener.outer.response,"QTY"+i))
				textvalue5.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"QTY"+i));
				else
					textvalue5.setText("");
				textvalue5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue5.setTextColor(Color.parseColor("#242424"));
				textvalue5.setLayoutParams(params2);
				row5.addView(textvalue5);
				paymentList.addView(row5,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));



				TableRow row6 = new TableRow(submitListener.outer);
				row6.setId(130000 * i);
				row6.setPadding(3,3,3,3);				 
				row6.setBackgroundColor(Color.parseColor("#e6f4ff"));
				TextView textlabel6 = new TextView(submitListener.outer);
				textlabel6.setId(130000 * i + 1);
				textlabel6.setText(StringIds.marketRateLabel);
				textlabel6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel6.setTextColor(Color.parseColor("#065480"));
				textlabel6.setPadding(0,0,5,0);
				row6.addView(textlabel6);
				TextView textvalue6  = new TextView(submitListener.outer);
				textvalue6.setId(130000 * i + 2);
				if(BankActivity.containsTag(submitListener.outer.response,"MARKETRATE"+i))	
					textvalue6.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"MARKETRATE"+i));
				else
					textvalue6.setText("");
				textvalue6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue6.setTextColor(Color.parseColor("#242424"));
				textvalue6.setLayoutParams(params2);
				row6.addView(textvalue6);
				paymentList.addView(row6,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));



				TableRow row7 = new TableRow(submitListener.outer);
				row7.setId(140000 * i);
				row7.setPadding(3,3,3,3);				 
				row7.setBackgroundColor(Color.parseColor("#ccecff"));
				TextView textlabel7 = new TextView(submitListener.outer);
				textlabel7.setId(140000 * i + 1);
				textlabel7.setText(StringIds.triggerPriceLabel);
				textlabel7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel7.setTextColor(Color.parseColor("#065480"));
				textlabel7.setPadding(0,0,5,0);
				row7.addView(textlabel7);
				TextView textvalue7  = new TextView(submitListener.outer);
				textvalue7.setId(140000 * i + 2);
				// A missing trigger price shows a single space, unlike the empty string used for
				// the other missing fields.
				if(BankActivity.containsTag(submitListener.outer.response,"TRIGGERPRICE"+i))
					textvalue7.setText(BankActivity.parseTagValueChecked(submitListener.outer.response,"TRIGGERPRICE"+i));
				else
					textvalue7.setText(" ");
				textvalue7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue7.setTextColor(Color.parseColor("#242424"));
				textvalue7.setLayoutParams(params2);
				row7.addView(textvalue7);
				paymentList.addView(row7,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

				// The eighth row is a spacer: empty white text on a white background separates one
				// record from the next.
				TableRow row8 = new TableRow(submitListener.outer);
				row8.setId(900000 * i);
				row8.setPadding(3,3,3,3);				 
				row8.setBackgroundColor(Color.WHITE);
				TextView textlabel8 = new TextView(submitListener.outer);
				textlabel8.setId(900000 * i + 1);
				textlabel8.setText("");
				textlabel8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textlabel8.setTextColor(Color.WHITE);
				textlabel8.setPadding(0,0,5,0);
				row8.addView(textlabel8);
				TextView textvalue8  = new TextView(submitListener.outer);
				textvalue8.setId(900000 * i + 2);
				textvalue8.setText("");
				textvalue8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				textvalue8.setTextColor(Color.WHITE);
				textvalue8.setLayoutParams(params2);
				row8.addView(textvalue8);
				paymentList.addView(row8,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));


			} 
			// Any earlier error text in the summary view is cleared after a successful build.
			submitListener.summaryView.setText("");
		}									
	}
}
