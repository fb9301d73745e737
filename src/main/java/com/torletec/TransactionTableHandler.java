/*
 * Runs on the thread that owns it and reacts to the fetch thread's single empty message. It reads
 * errorMessage, responseXml and progressDialog from the activity held by the listener. On error it
 * shows the text and hides the table container. Otherwise it reads NOOFTRANSACTIONS and, for each
 * index from 1 to that count, appends nine two-cell rows to the transaction table. Eight rows pair
 * a label resource with the value of an upper-case tag suffixed by the index. The ninth is a blank
 * white spacer. On success the summary text is cleared at the end.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.resources.ResourceIds2;
import resources.ViewIds;

class TransactionTableHandler extends Handler {
final FdTaxQuerySubmitClickListener listener;

/**
 * The listener supplies both the activity, whose fields the fetch thread filled, and the
 * summaryView and tableContainer views that are updated here.
 */
TransactionTableHandler(FdTaxQuerySubmitClickListener listener) {
	this.listener=listener;
}
@Override
public void handleMessage(Message msg) {

	// Dismissed before either branch, because the dialog is built non-cancelable in the activity
	// and only this call removes it.
	listener.activity.progressDialog.dismiss();
	// The fetch thread resets errorMessage to "" at its start, so only a message set during this
	// request makes the text non-empty here.
	if(listener.activity.errorMessage.length()>0) {
		listener.summaryView.setText(listener.activity.errorMessage);
		// INVISIBLE hides the rows from the previous query but keeps the container's space in the
		// layout.
		listener.tableContainer.setVisibility(TableLayout.INVISIBLE);
		return;
	}
	else {
		listener.tableContainer.setVisibility(TableLayout.VISIBLE);
		// The tag name is already upper case, matching the upper-cased response. parseInt needs a
		// plain integer string. A count of 0 or less skips the loop, leaving an empty table.
		String tmpNoOfTransactions=BankActivity.parseTagValueChecked(listener.activity.responseXml,"NOOFTRANSACTIONS".toUpperCase());
		int noOfTransactions=Integer.parseInt(tmpNoOfTransactions);
		String value1;
		String value2;
		String value3;
		String value4;
		String value5;
		String value6;
		String value7;
		String value8;
		String value9;

		// Starts at 1 because the response numbers each transaction's tags from 1. With a count of
		// 2 the loop reads ACNO1 and then ACNO2.
		int loop=1;
		
		TableLayout tableLayout = (TableLayout)listener.activity.findViewById(ViewIds.transactionTable);
		// Clears rows from any earlier query, so repeated submits replace the table instead of
		// appending to it.
		tableLayout.removeAllViews();
		while(loop<=noOfTransactions) {

			TableRow createRowLabel1=new TableRow(listener.activity);
			// Each of the nine row kinds uses its own multiplier of the index, and its cells add 1
			// and 2. For the third transaction this row gets id 300 and its cells get 301 and 302.
			createRowLabel1.setId(100*loop);
			createRowLabel1.setPadding(3, 3, 3, 3);
			// Label cells use one text color and value cells another, while the row backgrounds
			// vary between kinds.
			createRowLabel1.setBackgroundColor(Color.parseColor("#b5e4ff"));
			TextView txtView=new TextView(listener.activity);
			txtView.setId(100*loop+1);
			// setText with an int loads that string resource, so the label follows the app's
			// strings and not the response.
			txtView.setText(ResourceIds2.accountNoLabel);
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView.setTextColor(Color.parseColor("#065480"));
			txtView.setPadding(0,0,5, 0);
	        createRowLabel1.addView(txtView);
			TextView txtView2=new TextView(listener.activity);
			txtView2.setId(100*loop+2);
			txtView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView2.setTextColor(Color.parseColor("#242424"));
	        // For the first transaction this reads tag ACNO1. Tag names must be upper case because
	        // the response text was upper-cased when received.
	        value1=BankActivity.parseTagValueChecked(listener.activity.responseXml,"ACNO" + loop);
	        
			txtView2.setText(value1);
			createRowLabel1.addView(txtView2);	        
	        // FILL_PARENT makes each row as wide as the table, and WRAP_CONTENT keeps its height
	        // to its text.
	        tableLayout.addView(createRowLabel1,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

			TableRow createRowLabel2=new TableRow(listener.activity);                                                                                                                                                                                               
			// Deposit number rows use 1000 times the index, so the second transaction's row is
			// 2000, with cells 2001 and 2002.
			createRowLabel2.setId(1000*loop);
			createRowLabel2.setPadding(3, 3, 3, 3);
			createRowLabel2.setBackgroundColor(Color.parseColor("#e6f4ff"));
			TextView txtView3=new TextView(listener.activity);
			txtView3.setId(1000*loop+1);
			txtView3.setText(ResourceIds2.depositNumberLabel);
			txtView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView3.setTextColor(Color.parseColor("#065480"));
			txtView3.setPadding(0,0,5, 0);
	        createRowLabel2.addView(txtView3);
			TextView txtView4=new TextView(listener.activity);
			txtView4.setId(1000*loop+2);
			txtView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView4.setTextColor(Color.parseColor("#242424"));
	        // Reads DEPOSITNUMBER plus the index, for example DEPOSITNUMBER3 for the third
	        // transaction.
	        value2=BankActivity.parseTagValueChecked(listener.activity.responseXml,"DEPOSITNUMBER" + loop);	        
			txtView4.setText(value2);
			createRowLabel2.addView(txtView4);	        
	        tableLayout.addView(createRowLabel2,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			

			TableRow createRowLabel3=new TableRow(listener.activity);                                                                                                                                                                                               
			createRowLabel3.setId(10000*loop);
			createRowLabel3.setPadding(3, 3, 3, 3);
			createRowLabel3.setBackgroundColor(Color.parseColor("#ccecff"));
			TextView txtView5=new TextView(listener.activity);
			txtView5.setId(10000*loop+1);
			txtView5.setText(ResourceIds2.transactionDateLabel);
			txtView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView5.setTextColor(Color.parseColor("#065480"));
			txtView5.setPadding(0,0,5, 0);
	        createRowLabel3.addView(txtView5);
			TextView txtView6=new TextView(listener.activity);
			txtView6.setId(10000*loop+2);
			txtView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView6.setTextColor(Color.parseColor("#242424"));
	        // The transaction date is shown exactly as the tag holds it, with no parsing or
	        // reformatting.
	        value3=BankActivity.parseTagValueChecked(listener.activity.responseXml,"TRNDATE" + loop);	        
			txtView6.setText(value3);
			createRowLabel3.addView(txtView6);	        
	        tableLayout.addView(createRowLabel3,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

						TableRow createRowLabel4=new TableRow(listener.activity);                                                                                                                                                                                               
			createRowLabel4.setId(100000*loop);
			createRowLabel4.setPadding(3, 3, 3, 3);
			createRowLabel4.setBackgroundColor(Color.parseColor("#e6f4ff")); 
			TextView txtView7=new TextView(listener.activity);
			txtView7.setId(100000*loop+1);
			txtView7.setText(ResourceIds2.depositAmountLabel);
			txtView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView7.setTextColor(Color.parseColor("#065480"));
			txtView7.setPadding(0,0,5, 0);
	        createRowLabel4.addView(txtView7);
			TextView txtView8=new TextView(listener.activity);
			txtView8.setId(100000*loop+2);
			txtView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView8.setTextColor(Color.parseColor("#242424"));
	        // Amounts are shown as the raw upper-cased tag text, with no number formatting applied
	        // here.
	        value4=BankActivity.parseTagValueChecked(listener.activity.responseXml,"DEPOSITAMOUNT" + loop);	        
			txtView8.setText(value4);
			createRowLabel4.addView(txtView8);
	        tableLayout.addView(createRowLabel4,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			
			TableRow createRowLabel5=new TableRow(listener.activity);                                                                                                                                                                                               
			createRowLabel5.setId(105000*loop);
			createRowLabel5.setPadding(3, 3, 3, 3);
			createRowLabel5.setBackgroundColor(Color.parseColor("#ccecff"));
			TextView txtView9=new TextView(listener.activity);
			txtView9.setId(105000*loop+1);
			txtView9.setText(ResourceIds2.interestRateLabel);
			txtView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView9.setTextColor(Color.parseColor("#065480"));
			txtView9.setPadding(0,0,5, 0);
	        createRowLabel5.addView(txtView9);
			TextView txtView10=new TextView(listener.activity);
			txtView10.setId(105000*loop+2);
			txtView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView10.setTextColor(Color.parseColor("#242424"));
	        value5=BankActivity.parseTagValueChecked(listener.activity.responseXml,"INTERESTRATE" + loop);	        
			txtView10.setText(value5);
			createRowLabel5.addView(txtView10);
	        tableLayout.addView(createRowLabel5,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));      


			TableRow createRowLabel6=new TableRow(listener.activity);                                                                                                                                                                                               
			// For the second transaction this row is 21200, with cells 21201 and 21202.
			createRowLabel6.setId(10600*loop);
			createRowLabel6.setPadding(3, 3, 3, 3);
			createRowLabel6.setBackgroundColor(Color.parseColor("#ccecff")); 
			TextView txtView11=new TextView(listener.activity);
			txtView11.setId(10600*loop+1);
			txtView11.setText(ResourceIds2.interestAmountLabel);
			txtView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView11.setTextColor(Color.parseColor("#065480"));
			txtView11.setPadding(0,0,5, 0);
	        createRowLabel6.addView(txtView11);
			TextView txtView12=new TextView(listener.activity);
			txtView12.setId(10600*loop+2);
			txtView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView12.setTextColor(Color.parseColor("#242424"));
	        // Reads INTERESTAMOUNT plus the index, for example INTERESTAMOUNT1.
	        value6=BankActivity.parseTagValueChecked(listener.activity.responseXml,"INTERESTAMOUNT" + loop);	        
			txtView12.setText(value6);
			createRowLabel6.addView(txtView12);
	        tableLayout.addView(createRowLabel6,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));

			TableRow createRowLabel7=new TableRow(listener.activity);                                                                                                                                                                                               
			createRowLabel7.setId(107000*loop);
			createRowLabel7.setPadding(3, 3, 3, 3);
			createRowLabel7.setBackgroundColor(Color.parseColor("#e6f4ff")); 
			TextView txtView13=new TextView(listener.activity);
			txtView13.setId(107000*loop+1);
			txtView13.setText(ResourceIds2.taxRateLabel);
			txtView13.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView13.setTextColor(Color.parseColor("#065480"));
			txtView13.setPadding(0,0,5, 0);
	        createRowLabel7.addView(txtView13);
			TextView txtView14=new TextView(listener.activity);
			txtView14.setId(107000*loop+2);
			txtView14.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView14.setTextColor(Color.parseColor("#242424"));
	        // Reads TAXRATE plus the index and shows it beside the tax rate label.
	        value7=BankActivity.parseTagValueChecked(listener.activity.responseXml,"TAXRATE" + loop);	        
			txtView14.setText(value7);
			createRowLabel7.addView(txtView14);
	        tableLayout.addView(createRowLabel7,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));


			TableRow createRowLabel8=new TableRow(listener.activity);                                                                                                                                                                                               
			createRowLabel8.setId(108000*loop);
			createRowLabel8.setPadding(3, 3, 3, 3);
			createRowLabel8.setBackgroundColor(Color.parseColor("#ccecff")); 
			TextView txtView15=new TextView(listener.activity);
			txtView15.setId(108000*loop+1);
			txtView15.setText(ResourceIds2.taxAmountLabel);
			txtView15.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView15.setTextColor(Color.parseColor("#065480"));
			txtView15.setPadding(0,0,5, 0);
	        createRowLabel8.addView(txtView15);
			TextView txtView16=new TextView(listener.activity);
			txtView16.setId(108000*loop+2);
			txtView16.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView16.setTextColor(Color.parseColor("#242424"));
			// Reads TAXAMOUNT plus the index. It is the last value row before the spacer.
			value8=BankActivity.parseTagValueChecked(listener.activity.responseXml,"TAXAMOUNT" + loop);	        
			txtView16.setText(value8);
			createRowLabel8.addView(txtView16);	        
	        tableLayout.addView(createRowLabel8,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
	        

			// blank separator row between transactions
			TableRow createRowLabel9=new TableRow(listener.activity);                                                                                                                                                                                               
			// For the second transaction the spacer row is 1500000, with cells 1500001 and
			// 1500002.
			createRowLabel9.setId(750000*loop);
			createRowLabel9.setPadding(3, 3, 3, 3);
			createRowLabel9.setBackgroundColor(Color.WHITE);
			TextView txtView17=new TextView(listener.activity);
			txtView17.setId(750000*loop+1);
			// Empty white text on a white row, so the row shows only as padded vertical space
			// between transactions.
			txtView17.setText("");
			txtView17.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView17.setTextColor(Color.WHITE);
			txtView17.setPadding(0,0,5, 0);
	        createRowLabel9.addView(txtView17);
			TextView txtView18=new TextView(listener.activity);
			txtView18.setId(750000*loop+2);
			txtView18.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			txtView18.setTextColor(Color.WHITE);
	        value9="";	        
			txtView18.setText(value9);
			createRowLabel9.addView(txtView18);
	        tableLayout.addView(createRowLabel9,new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
	        // Moves to the next transaction's tag suffix. The loop ends after the index equals the
	        // count.
	        loop++;
		}		
	}
	// Reached only on the success path, since the error branch returns early. It clears any
	// message shown by a previous failed query.
	listener.summaryView.setText("");
	
} 

}
