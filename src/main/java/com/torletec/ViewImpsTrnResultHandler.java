/*
 * Shows the IMPS transactions returned for the selected account as a table, on the UI thread, once
 * the request started by ViewImpsTrnSubmitClickListener completes. A nonempty errorMessage on the
 * activity goes to the status view and hides the result layout. Otherwise the layout is shown,
 * COUNT is read from responseXml, and the table is rebuilt from scratch. Each record i adds six
 * rows: DAILYAUTOi, DAILYTRNDATEi, TRNAMOUNTi, an MMID-or-IFSC row, a
 * mobile-or-beneficiary-account row, and a blank spacer, with IMPSTRNTYPEi choosing the tags for
 * the fourth and fifth rows.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.view.View;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * Holds the submit listener to reach its activity, its status view and the result layout it
 * toggles.
 */
class ViewImpsTrnResultHandler extends Handler{
			final ViewImpsTrnSubmitClickListener mySubmitClickListener;
			ViewImpsTrnResultHandler(ViewImpsTrnSubmitClickListener mySubmitClickListener) {
				this.mySubmitClickListener = mySubmitClickListener;
			}

			@Override
			public void handleMessage(Message msg) {
				// Dismissed first so the progress dialog closes on both branches.
				mySubmitClickListener.activity.progressDialog.dismiss();
				if (mySubmitClickListener.activity.errorMessage.length() > 0) {
					mySubmitClickListener.statusView.setText(mySubmitClickListener.activity.errorMessage);
					// INVISIBLE hides the previous table while keeping the layout's space.
					mySubmitClickListener.layout.setVisibility(View.INVISIBLE);
				} else {
					mySubmitClickListener.layout.setVisibility(View.VISIBLE);
					// A COUNT that is not an integer throws NumberFormatException on the UI
					// thread; a count of zero skips the loop and leaves an empty table.
					int dailyAutoCount = Integer.parseInt(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"COUNT".toUpperCase()));					
					final TableLayout table=(TableLayout)mySubmitClickListener.activity.findViewById(ResourceIds.tableId);
					// Rows from an earlier query are removed so records are not appended a second
					// time.
					table.removeAllViews();
					// These variables are reused across rows; each row gets a fresh TableRow and
					// TextViews, so rows already added to the table are not changed.
					TableRow dailyAutoRow=null;
					TableRow dailyAutoDRow=null;
					TableRow dailyAutoARow=null;
					TableRow dailyAutoLRow=null;
					TextView dailyAutoText=null;
					TextView dailyAutoDText=null;
					TextView dailyAutoAText=null;
					TextView dailyAutoCol1=null;
					TextView dailyAutoCol2=null;
					TextView dailyAutoCol3=null;
					TextView dailyAutoCol4=null;
					TextView dailyAutoCol5=null;
					for(int i=1; i<=dailyAutoCount;i++){ 
						dailyAutoRow=new TableRow(mySubmitClickListener.activity);
						// Each row kind multiplies i by its own base for ids, with +1 and +2 for
						// its two cells: for i=3 this row is 300 with cells 301 and 302, and the
						// date row is 3000 with 3001 and 3002.
						dailyAutoRow.setId(100*i);
						dailyAutoRow.setPadding(3,3,3,3);
						dailyAutoRow.setBackgroundColor(Color.parseColor("#b5e4ff"));
						dailyAutoText = new TextView(mySubmitClickListener.activity);
						dailyAutoText.setId(100*i+1);
						dailyAutoText.setText(ResourceIds2.dailyAutoLabel);
						dailyAutoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						// Labels use #065480 and values #242424, while the row backgrounds cycle
						// through #b5e4ff, #e6f4ff and #ccecff before the white spacer.
						dailyAutoText.setTextColor(Color.parseColor("#065480"));
						dailyAutoText.setPadding(0,0,5,0);
						dailyAutoRow.addView(dailyAutoText);
						dailyAutoDText = new TextView(mySubmitClickListener.activity);
						dailyAutoDText.setId(100*i+2);
						// Tag names take the record number as a suffix, so record 3 reads
						// DAILYAUTO3.
						dailyAutoDText.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"DAILYAUTO"+i));
						dailyAutoDText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						dailyAutoDText.setTextColor(Color.parseColor("#242424"));
						dailyAutoRow.addView(dailyAutoDText);					
						table.addView(dailyAutoRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						dailyAutoRow=new TableRow(mySubmitClickListener.activity);
						dailyAutoRow.setId(1000*i);
						dailyAutoRow.setPadding(3,3,3,3);
						dailyAutoRow.setBackgroundColor(Color.parseColor("#e6f4ff"));
						dailyAutoText = new TextView(mySubmitClickListener.activity);
						dailyAutoText.setId(1000*i+1);
						dailyAutoText.setText(ResourceIds2.transactionDateLabel);
						dailyAutoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						dailyAutoText.setTextColor(Color.parseColor("#065480"));
						dailyAutoText.setPadding(0,0,5,0);
						dailyAutoRow.addView(dailyAutoText);
						dailyAutoDText = new TextView(mySubmitClickListener.activity);
						dailyAutoDText.setId(1000*i+2);
						// The date row reuses dailyAutoRow and its two TextView variables now that
						// the first row is in the table.
						dailyAutoDText.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"DAILYTRNDATE"+i));
						dailyAutoDText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						dailyAutoDText.setTextColor(Color.parseColor("#242424"));
						dailyAutoRow.addView(dailyAutoDText);					
						table.addView(dailyAutoRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						dailyAutoDRow=new TableRow(mySubmitClickListener.activity);
						dailyAutoDRow.setId(10000*i);
						dailyAutoDRow.setPadding(3,3,3,3);
						dailyAutoDRow.setBackgroundColor(Color.parseColor("#ccecff"));
						dailyAutoCol1 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol1.setId(10000*i+1);
						dailyAutoCol1.setText(ResourceIds2.amountLabel);
						dailyAutoCol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						dailyAutoCol1.setTextColor(Color.parseColor("#065480"));
						dailyAutoCol1.setPadding(0,0,5,0);					
						dailyAutoDRow.addView(dailyAutoCol1);
						dailyAutoCol2 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol2.setId(10000*i+2);
						// The amount is shown exactly as the tag holds it, without formatting.
						dailyAutoCol2.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"TRNAMOUNT"+i));
						dailyAutoCol2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						dailyAutoCol2.setTextColor(Color.parseColor("#242424"));
						dailyAutoDRow.addView(dailyAutoCol2);					
						table.addView(dailyAutoDRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						//IMPS Start
						
						dailyAutoARow=new TableRow(mySubmitClickListener.activity);
						dailyAutoARow.setId(100000*i);
						dailyAutoARow.setPadding(3,3,3,3);
						dailyAutoARow.setBackgroundColor(Color.parseColor("#e6f4ff"));
						dailyAutoCol3 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol3.setId(100000*i+1);
						// An IMPSTRNTYPEi of "1", ignoring case, selects the MMID label; any other
						// value, including an empty one, selects IFSC.
						if(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"IMPSTRNTYPE"+i).equalsIgnoreCase("1")){
						dailyAutoCol3.setText(ResourceIds2.mmidLabel);
						}else{
							dailyAutoCol3.setText(ResourceIds2.ifscLabel);
						}
						dailyAutoCol3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						dailyAutoCol3.setTextColor(Color.parseColor("#065480"));
						dailyAutoCol3.setPadding(0,0,5,0);					
						dailyAutoARow.addView(dailyAutoCol3);
						dailyAutoCol4 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol4.setId(100000*i+2);
						// The same test as for the label, so the value matches it: MMIDi for type
						// 1 and IFSCi otherwise.
						if(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"IMPSTRNTYPE"+i).equalsIgnoreCase("1")){
						dailyAutoCol4.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"MMID"+i));
						}else{
							dailyAutoCol4.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"IFSC"+i));
						}
						dailyAutoCol4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						dailyAutoCol4.setTextColor(Color.parseColor("#242424"));
						dailyAutoARow.addView(dailyAutoCol4);					
						table.addView(dailyAutoARow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						dailyAutoLRow=new TableRow(mySubmitClickListener.activity);
						dailyAutoLRow.setId(200000*i);
						dailyAutoLRow.setPadding(3,3,3,3);
						dailyAutoLRow.setBackgroundColor(Color.parseColor("#ccecff"));
						dailyAutoCol5 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol5.setId(200000*i+1);
						// Type "1" pairs the mobile number label with MOBNOi; any other type shows
						// the beneficiary account label with BENACNOi.
						if(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"IMPSTRNTYPE"+i).equalsIgnoreCase("1")){
						dailyAutoCol5.setText(ResourceIds2.mobileNoLabel);
						}else{
							dailyAutoCol5.setText(ResourceIds2.beneficiaryAccountLabel);
						}
						dailyAutoCol5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						dailyAutoCol5.setTextColor(Color.parseColor("#065480"));
						dailyAutoCol5.setPadding(0,0,5,0);					
						dailyAutoLRow.addView(dailyAutoCol5);
						dailyAutoAText = new TextView(mySubmitClickListener.activity);
						dailyAutoAText.setId(200000*i+2);
						if(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"IMPSTRNTYPE"+i).equalsIgnoreCase("1")){
						dailyAutoAText.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"MOBNO"+i));
						}else{
							dailyAutoAText.setText(BankActivity.extractXmlTag(mySubmitClickListener.activity.responseXml,"BENACNO"+i));
						}
						dailyAutoAText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						dailyAutoAText.setTextColor(Color.parseColor("#242424"));
						dailyAutoLRow.addView(dailyAutoAText);					
						table.addView(dailyAutoLRow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						// Blank spacer with white text on white and empty cells, separating one
						// record from the next; it reuses dailyAutoARow, dailyAutoCol3 and
						// dailyAutoCol4 after the MMID or IFSC row has been added.
						dailyAutoARow=new TableRow(mySubmitClickListener.activity);
						// For i=1 the spacer row is 750000 and its cells are 750001 and 750002.
						dailyAutoARow.setId(750000*i);
						dailyAutoARow.setPadding(3,3,3,3);
						dailyAutoARow.setBackgroundColor(Color.WHITE);
						dailyAutoCol3 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol3.setId(750000*i+1);
						dailyAutoCol3.setText("");
						dailyAutoCol3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); 
						dailyAutoCol3.setTextColor(Color.WHITE);
						dailyAutoCol3.setPadding(0,0,5,0);					
						dailyAutoARow.addView(dailyAutoCol3);
						dailyAutoCol4 = new TextView(mySubmitClickListener.activity);
						dailyAutoCol4.setId(750000*i+2);
						dailyAutoCol4.setText("");
						dailyAutoCol4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						dailyAutoCol4.setTextColor(Color.WHITE);
						dailyAutoARow.addView(dailyAutoCol4);					
						table.addView(dailyAutoARow, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						
						//IMPS End
					}					
					// The status text is cleared only after all rows have been added.
					mySubmitClickListener.statusView.setText("");
				}
		}
		}
