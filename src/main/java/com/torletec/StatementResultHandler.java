/*
 * Shows a statement response kept on the activity. If errorMessage is non-empty it goes to the
 * message view, the result layout is hidden and the account summary fields are blanked. Otherwise
 * the summary fields are filled from the activity and the statement table is rebuilt with one row
 * per transaction. The row count comes from the NUMBEROFTRANSACTIONS tag in response, and each row
 * reads date, debit/credit flag, amount and particulars from tags suffixed with the row number.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import res.StringIds;
import res.ViewIds;

 class StatementResultHandler extends Handler {
    private final StatementClickListener listener;
  
    StatementResultHandler(StatementClickListener listener) {
        this.listener = listener;
    }  
    
    @Override 
    public void handleMessage(Message msg) {
    	// Dismissed before anything else so the dialog closes on both paths.
    	listener.activity.progressDialog.dismiss();

		// errorMessage must be non-null; this path does not clear the statement table, only
		// resultLayout is hidden.
		if (listener.activity.errorMessage.length() > 0)
	    	{
				listener.messageView.setText(listener.activity.errorMessage);
				// INVISIBLE keeps the layout's space, unlike GONE.
				listener.resultLayout.setVisibility(View.INVISIBLE);
				listener.accountNumberView.setText("");
				listener.accountNameView.setText("");
				listener.glNameView.setText("");
				listener.accountStatusView.setText("");
				listener.transactionCountView.setText("");						
	    	}
                	else
    	              { 
		             listener.resultLayout.setVisibility(View.VISIBLE);
			     listener.accountNumberView.setText(listener.activity.accountNumber);
			     listener.accountNameView.setText(listener.activity.accountName);
			     listener.glNameView.setText(listener.activity.glName);
			     listener.accountStatusView.setText(listener.activity.accountStatus);
			     listener.transactionCountView.setText(listener.activity.transactionCount);
 
    	                 // Shared by every particulars cell; weight 1 gives that last column the
    	                 // remaining row width.
    	                 android.widget.TableRow.LayoutParams params = new android.widget.TableRow.LayoutParams(); 
    	                 params.weight = 1; 
    	                 params.width = android.widget.TableRow.LayoutParams.WRAP_CONTENT; 
    	 
					int rowCount=0;
    					// Integer.parseInt throws NumberFormatException for a non-integer count; a
    					// count of 0 or less leaves the table empty after clearing.
    					rowCount=Integer.parseInt(BankActivity.parseTagValueChecked(listener.activity.response,"NUMBEROFTRANSACTIONS".toUpperCase()));	
    	    	                TableLayout table = (TableLayout) listener.activity.findViewById(ViewIds.statementTable);
					// Clearing before the loop stops rows from an earlier statement staying in the
					// table.
					table.removeAllViews();
					for(int n=1;n<=rowCount;n++)
     		    		{	
    		    		   final TableRow tr = new TableRow(listener.activity);
    					   	   
    		    		    // Row id is n and cell ids derive from it: for n=2 the row is 2, date
    		    		    // 201, flag 202, amount 203 and particulars 803.
    		    		    tr.setId(n);
    		    		    tr.setPadding(3, 3, 3, 3);
    		    		    final TextView textView  = new TextView(listener.activity);
    		    		    textView.setId(n*100+1);
    		    		    // The trailing space separates the date from the next column.
    		    		    textView.setText((BankActivity.parseTagValueChecked(listener.activity.response,"TRANSDATE"+n)+" "));
    		    		    
							textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							textView.setTextColor(Color.parseColor("#242424"));	
							
							tr.addView(textView);
							
							final TextView textView2  = new TextView(listener.activity);
    		    		    textView2.setId(n*100+2);
    		    		    
							textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							// A row counts as debit when its TRANSCRDR tag equals DR or the
							// localised debit label, ignoring case; any other value is shown as
							// credit. The cell shows the resource label, not the raw tag.
							if(BankActivity.parseTagValueChecked(listener.activity.response,"TRANSCRDR"+n).equalsIgnoreCase("DR")|| BankActivity.parseTagValueChecked(listener.activity.response,"TRANSCRDR"+n).equalsIgnoreCase(listener.activity.getResources().getText(StringIds.debitLabel).toString())){
							// Debits are marked red; credits use the same text colour as the other
							// cells.
							textView2.setTextColor(Color.RED);
							textView2.setText(StringIds.debitLabel);
							}
							else
							{
							textView2.setTextColor(Color.parseColor("#242424"));
							textView2.setText(StringIds.creditLabel);
							}
							
							tr.addView(textView2);

							final TextView textView3  = new TextView(listener.activity);
    		    		    textView3.setId(n*100+3);
    		    		    // The amount is shown as received, and right gravity aligns it to the
    		    		    // right edge of its cell.
    		    		    textView3.setText(BankActivity.parseTagValueChecked(listener.activity.response,"TRANSAMOUNT"+n));
							textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							
							textView3.setTextColor(Color.parseColor("#242424"));
							textView3.setGravity(Gravity.RIGHT);
	    		    		 tr.addView(textView3);
							final TextView textView4  = new TextView(listener.activity);
    		    		    textView4.setId(n*400+3);
    		    		    textView4.setText(BankActivity.parseTagValueChecked(listener.activity.response,"TRANSPARTICULARS"+n));
							textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							
							textView4.setTextColor(Color.parseColor("#242424"));
							textView4.setLayoutParams(params);
							tr.addView(textView4);
    
    					TableLayout.LayoutParams attr=new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						table.addView(tr,attr );
					}

					// Clears any earlier error text once the rows are in place.
					listener.messageView.setText("");	
					
					
		     	  }
			

       }

      
  }
