/*
 * Turns a loan repayment response held on the activity into screen content. On an error message it
 * shows that message and blanks every summary field. Otherwise it fills the summary views from the
 * activity's parsed strings and formats the three amounts. It then reads the COUNT tag from
 * responseXML to decide whether to offer the schedule link and build the schedule table. Each
 * schedule entry becomes six label/value rows plus a white spacer row appended to loanscdltbl,
 * with values read from tags suffixed by the entry number, and every view is reached through the
 * RepayClickListener passed in.
 */
package com.torletec;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import resources.StringIds;

 class RepayResultHandler extends Handler {
	    /**
	     * Source of every view and value used here: the activity with its parsed fields and
	     * responseXML, and the tv and tv0 to tv10 text views.
	     */
	    final RepayClickListener listener;

		/**
		 * It changes views, so the handler has to be bound to the UI thread's looper; the message
		 * content is ignored and all input comes from fields already set on the activity.
		 */
		@Override
	    public void handleMessage (Message message) {
	    	
	    	TableRow.LayoutParams rp;
	    	int i;
	    	int q;

			// Dismissed first so the dialog closes on every path, including the early returns and
			// a later parse exception.
			listener.activity.progressDialog.dismiss();
			
			//Before building the results, hide outer table & clear inner table
		    listener.activity.detailstbl.setVisibility(View.GONE);
			// Clearing first keeps rows from an earlier response from piling up under the new
			// ones; on the success path detailstbl is not made visible again here.
			listener.activity.loanscdltbl.removeAllViews();
	        // A non-empty errmsg marks a failed request; the field must not be null since length()
	        // is called on it.
	        if (listener.activity.errmsg.length() > 0) {
	    	    listener.activity.detailstbl.setVisibility(View.VISIBLE);
	    		// tv is the status line and carries the error text.
	    		listener.tv.setText(listener.activity.errmsg);
			    // INVISIBLE hides the result frame but keeps its space in the layout, unlike GONE.
			    listener.activity.resultframe.setVisibility (View.INVISIBLE); //Invisible
	    	    // Every summary field and the schedule link are blanked so values from an earlier
	    	    // successful query are not left on screen.
	    	    listener.tv0.setText("");
	    	    listener.tv1.setText("");
			    listener.tv2.setText("");
			    listener.tv3.setText("");
			    listener.tv4.setText("");
			    listener.tv5.setText("");
			    listener.tv6.setText("");
			    listener.tv7.setText("");
			    listener.tv8.setText("");
			    listener.tv9.setText("");
			    listener.tv10.setText("");
			    listener.activity.linkRepaySchedule.setText("");
	    	    return;
	    	}
	        else {
	        	// Clears any earlier error or no-schedule text before the new results are shown.
	        	listener.tv.setText(""); //Clear status line
			    listener.activity.resultframe.setVisibility (View.VISIBLE); //visible
	    	    listener.tv0.setText(listener.activity.strProduct); //Build results
	    	    listener.tv1.setText(listener.activity.strOpeningDate);
			    listener.tv2.setText(listener.activity.strEndDt);
			    
			    //Principal amount: Format
	    	    double prinAmt = Double.parseDouble (listener.activity.strPrinAmount);
	    	    // The pattern groups by thousands and always prints two decimals with no forced
	    	    // integer digit, so 1234567.5 gives 1,234,567.50 and 0.5 gives .50.
	    	    // Double.parseDouble above throws NumberFormatException for text that is not a
	    	    // number, which leaves tv0 to tv2 filled and the rest unchanged.
	    	    NumberFormat formatter1 = new DecimalFormat ("#,###,###.00");
			    listener.tv3.setText (formatter1.format (prinAmt));
			    
			    listener.tv4.setText(listener.activity.strInstalments);
			    listener.tv5.setText(listener.activity.strRate);
			    
			    //Principal balance: Format
	    	    double balAmt = Double.parseDouble (listener.activity.strBalance);
	    	    // Same pattern as the principal, applied to the balance.
	    	    NumberFormat formatter2 = new DecimalFormat ("#,###,###.00");
			    listener.tv6.setText (formatter2.format (balAmt));
			    
			    //Overdue view: Format overdue amount
	    	    double ODAmt = Double.parseDouble (listener.activity.strOverdue);
	    	    // Same formatting again; an overdue of 0 prints as .00.
	    	    NumberFormat formatter3 = new DecimalFormat ("#,###,###.00");
			    listener.tv7.setText (formatter3.format (ODAmt));
			  	    
			    // These three values are shown as received, without number formatting.
			    listener.tv8.setText(listener.activity.strAccumInt);
			    listener.tv9.setText(listener.activity.strDuePenal);
			    listener.tv10.setText(listener.activity.strCurrency);
			    // One LayoutParams instance is shared by every value cell; weight 1 lets the value
			    // column take the width left over after the label.
			    rp = new TableRow.LayoutParams();  
	        	rp.weight = 1;
	        	rp.width = LayoutParams.WRAP_CONTENT;
	        	
			    // COUNT gives the number of schedule entries; Integer.parseInt throws
			    // NumberFormatException for anything but an integer. A negative count skips the
			    // zero branch below, so the link is still set up but the loop adds no rows.
			    i = Integer.parseInt(BankActivity.parseTagValueChecked (listener.activity.responseXML,"COUNT".toUpperCase())); 
			    // If there are no entries, the status line shows the message and the schedule link
			    // is cleared and disabled.
			    if (i == 0) {
				     // The summary already filled above stays visible; only the status line and
				     // the link change.
				     listener.tv.setText(StringIds.noScheduleMessage);
				     listener.activity.linkRepaySchedule.setText("");
				     listener.activity.linkRepaySchedule.setOnClickListener(null);
				     listener.activity.linkRepaySchedule.setClickable(false);
				     return;
			    }
			    
				//Set up schedule link, color, etc.
			    listener.activity.linkRepaySchedule.setText (Html.fromHtml("<u>"+listener.activity.getResources().getString (StringIds.viewScheduleLink)+"</u>"));
			    // The tag travels with the view and can be read back with getTag() by whatever
			    // handles the click.
			    listener.activity.linkRepaySchedule.setTag ("REPAYMENTSCHEDULE");
			    listener.activity.linkRepaySchedule.setClickable (true);
			    // LinkClickListener is constructed with this handler, so a click has access to the
			    // same listener and activity.
			    listener.activity.linkRepaySchedule.setOnClickListener (new LinkClickListener  (this));
			    
			    //**** Build repayment schedule module elements ****
			    for (q = 1; q <= i; q++) {
					//******Sn******
					TableRow tr = new TableRow (listener.activity);
					// Row ids are a per-field base times the entry number, with the label at +1
					// and the value at +2; for entry q=3 this row is 303, its label 304 and its
					// value 305.
					int trid = 101 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					// Row backgrounds alternate between two colours from field to field, while
					// labels and values each use their own text colour.
					tr.setBackgroundColor (Color.parseColor ("#ccecff"));
					  
					TextView tvSn = new TextView (listener.activity);
					tvSn.setId (trid + 1);  
					tvSn.setText (StringIds.serialNumberLabel);  
					// Text size is given in dip, so it scales with screen density.
					tvSn.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvSn.setTextColor (Color.parseColor ("#065480"));
					tvSn.setPadding (0, 0, 5, 0); 
					tr.addView (tvSn); 
							  
					TextView tvSnV = new TextView (listener.activity);
					tvSnV.setId (trid + 2);  
					// Values come from tags named by field plus entry number; for entry 3 this
					// reads SN3.
					tvSnV.setText (BankActivity.parseTagValueChecked (listener.activity.responseXML,"SN"+q)); 
					tvSnV.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvSnV.setTextColor (Color.parseColor ("#242424"));
					tvSnV.setLayoutParams (rp);
					tr.addView (tvSnV);      
					  
					// Each row is added as soon as it is built, so an entry appears as serial
					// number, id, principal, interest, balance principal, actual status, then
					// spacer.
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						   
					  
					//******ID******
					tr = new TableRow (listener.activity);
					trid = 102 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					tr.setBackgroundColor (Color.parseColor ("#e6f4ff")); 
							  
					TextView tvID = new TextView (listener.activity);
					tvID.setId (trid + 1);  
					tvID.setText (StringIds.idLabel);  
					tvID.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvID.setTextColor (Color.parseColor ("#065480"));
					tvID.setPadding (0, 0, 5, 0); 
					tr.addView (tvID); 
							  
					TextView tvIDV = new TextView (listener.activity);
					tvIDV.setId (trid + 2);  
					tvIDV.setText (BankActivity.parseTagValueChecked (listener.activity.responseXML,"ID"+q)); 
					tvIDV.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvIDV.setTextColor (Color.parseColor ("#242424"));
					tvIDV.setLayoutParams (rp);
					tr.addView (tvIDV);      
					  
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
					   
					 
					//******PAMT******
					tr = new TableRow (listener.activity);
					// For q=3 this principal amount row is 309, its label 310 and its value 311.
					trid = 103 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					tr.setBackgroundColor (Color.parseColor ("#ccecff")); 
					
					TextView tvPAMT = new TextView (listener.activity);
					tvPAMT.setId (trid + 1);  
					tvPAMT.setText (StringIds.principalAmountLabel);  
					tvPAMT.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvPAMT.setTextColor (Color.parseColor ("#065480"));
					tvPAMT.setPadding (0, 0, 5, 0); 
					tr.addView (tvPAMT); 
							  
					TextView tvPAMTV = new TextView (listener.activity);
					tvPAMTV.setId (trid + 2);  
					// Schedule amounts are shown as received; unlike the summary amounts they are
					// not passed through DecimalFormat.
					tvPAMTV.setText (BankActivity.parseTagValueChecked (listener.activity.responseXML,"PAMT"+q)); 
					tvPAMTV.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvPAMTV.setTextColor (Color.parseColor ("#242424"));
					tvPAMTV.setLayoutParams (rp);
					tr.addView (tvPAMTV);      
						 	 
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
							   
						 
					//******IAMT******
					tr = new TableRow (listener.activity);
					trid = 104 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					tr.setBackgroundColor (Color.parseColor ("#e6f4ff")); 
					
					TextView tvIAMT = new TextView (listener.activity);
					tvIAMT.setId (trid + 1);  
					tvIAMT.setText (StringIds.interestAmountLabel);  
					tvIAMT.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvIAMT.setTextColor (Color.parseColor ("#065480"));
					tvIAMT.setPadding (0, 0, 5, 0); 
					tr.addView (tvIAMT); 
							  
					TextView tvIAMTV = new TextView (listener.activity);
					tvIAMTV.setId (trid + 2);  
					tvIAMTV.setText (BankActivity.parseTagValueChecked (listener.activity.responseXML,"IAMT"+q)); 
					tvIAMTV.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvIAMTV.setTextColor (Color.parseColor ("#242424"));
					tvIAMTV.setLayoutParams (rp);
					tr.addView (tvIAMTV);      
						 
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
							  
						 
					//******BPAMT******
					tr = new TableRow (listener.activity);
					trid = 105 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					tr.setBackgroundColor (Color.parseColor ("#ccecff")); 
					
					TextView tvBPAMT = new TextView (listener.activity);
					tvBPAMT.setId (trid + 1);  
					tvBPAMT.setText (StringIds.balancePrincipalLabel);  
					tvBPAMT.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvBPAMT.setTextColor (Color.parseColor ("#065480"));
					tvBPAMT.setPadding (0, 0, 5, 0); 
					tr.addView (tvBPAMT); 
							  
					TextView tvBPAMTV = new TextView (listener.activity);
					tvBPAMTV.setId (trid + 2);  
					tvBPAMTV.setText (BankActivity.parseTagValueChecked (listener.activity.responseXML,"BPAMT"+q)); 
					tvBPAMTV.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvBPAMTV.setTextColor (Color.parseColor ("#242424"));
					tvBPAMTV.setLayoutParams (rp);
					tr.addView (tvBPAMTV);      
						 	 
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
							   
					 
					//******Actual status******
					tr = new TableRow (listener.activity);
					trid = 106 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					tr.setBackgroundColor (Color.parseColor ("#e6f4ff"));
					 
					TextView tvASt = new TextView (listener.activity);
					tvASt.setId (trid + 1);  
					tvASt.setText (StringIds.actualStatusLabel);  
					tvASt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvASt.setTextColor (Color.parseColor ("#065480"));
					tvASt.setPadding (0, 0, 5, 0); 
					tr.addView (tvASt); 
							  
					TextView tvAStv = new TextView (listener.activity);
					tvAStv.setId (trid + 2);  
					// For the second entry this reads the ACTUALSTATUS2 tag.
					tvAStv.setText (BankActivity.parseTagValueChecked (listener.activity.responseXML,"ACTUALSTATUS"+q)); 
					tvAStv.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvAStv.setTextColor (Color.parseColor ("#242424"));
					tvAStv.setLayoutParams (rp);
					tr.addView (tvAStv);      
						 
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							
				  
					//******Add horizontal space******
					tr = new TableRow (listener.activity);
					// The spacer row has a white background and white empty cells, so it only adds
					// vertical space between entries.
					trid = 107 * q;            
					tr.setId (trid);  
					tr.setPadding (3,3,3,3);
					tr.setBackgroundColor (Color.WHITE); //WHITE
					 
					//****** Add horizontal space******
					TextView tvEmpty = new TextView (listener.activity);
					tvEmpty.setId (trid +1);  
					tvEmpty.setText ("");  
					tvEmpty.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14);
					tvEmpty.setTextColor (Color.WHITE);
					tvEmpty.setPadding (0, 0, 5, 0); 
					tr.addView (tvEmpty); 
							  
					TextView tvEmptyV = new TextView (listener.activity);
					tvEmptyV.setId (trid + 2);  
					tvEmptyV.setText ("");  
					tvEmptyV.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 14); 
					tvEmptyV.setTextColor (Color.WHITE);	
					tvEmptyV.setLayoutParams (rp);
					tr.addView (tvEmptyV);      
						 
					this_addSpacer: ;
					// Unlike the field rows, the spacer is added with FILL_PARENT width so it
					// spans the whole table.
					listener.activity.loanscdltbl.addView (tr, new TableLayout.LayoutParams 
								  (LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							
				    			       
			    }
				//**** end: Build repayment schedule module elements ****			    
				
	    	}
	    }

		/**
		 * Every view and field access in handleMessage goes through the listener stored here.
		 */
		RepayResultHandler(RepayClickListener repayclicklistener) {
	        listener = repayclicklistener;
	    }
	}
