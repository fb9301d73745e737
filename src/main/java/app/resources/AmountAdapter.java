/*
 * Fills one list row per record with an amount, a counterparty, particulars and a value date. Each
 * record is a HashMap of string values read by fixed keys. getView reuses recycled rows through a
 * FourLabelHolder kept in the row's tag. It picks the amount's colour and its Cr or Dr suffix from
 * a numeric type code.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import static app.resources.ColorIds.*;
import static app.resources.LayoutIds.*;

//Adapter to hold amount details, using ArrayList and HashMap
public class AmountAdapter extends BaseAdapter {

	Context context;
	ArrayList items;
	private LayoutInflater inflater;

	//constructor..
	public AmountAdapter(Context context, ArrayList records) {
		items = records;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each element of items must be a HashMap, or this cast throws ClassCastException.
		HashMap Map = (HashMap) items.get(position);
		FourLabelHolder staffholder;
		// A fresh row is inflated only when none is recycled, and its holder is stored as the tag.
		// A recycled row returns that same holder, so getView does not look up the child views
		// again.
		if(convertView==null)
		{
			convertView = inflater.inflate(layoutIdLn1, null);
			staffholder = new FourLabelHolder(convertView);
			convertView.setTag(staffholder);
		}
		else
		{
			staffholder = (FourLabelHolder)convertView.getTag();
		}

		// AMOUNT must be a numeric string. A missing key makes parseDouble throw
		// NullPointerException, and text that is not a number makes it throw
		// NumberFormatException.
		double dAmount = Double.parseDouble((String)Map.get("AMOUNT"));
		// For example, 1234.5 is shown as "1,234.50", and 0.5 as "0.50".
		DecimalFormat decimalformat = new DecimalFormat("#,##,##0.00");
		// CRDR must be an integer string, or parseInt throws.
		int typeFlag = Integer.parseInt((String)Map.get("CRDR"));
		// Codes below 4 are shown as credit. For example, "2" becomes "1,234.50 Cr" in
		// colorCredit, while "4" or above becomes "1,234.50 Dr" in colorDebit.
		if(typeFlag < 4){
			staffholder.firstLabel.setTextColor(context.getResources().getColor(colorCredit));
			staffholder.firstLabel.setText(decimalformat.format(dAmount) + " Cr");
		}else{
			staffholder.firstLabel.setTextColor(context.getResources().getColor(colorDebit));
			staffholder.firstLabel.setText(decimalformat.format(dAmount) + " Dr");
		}

		// All three values must be strings or null, because a value of any other type fails the
		// CharSequence cast.
		staffholder.secondLabel.setText((CharSequence)Map.get("COUNTERNAME"));
		staffholder.thirdLabel.setText((CharSequence)Map.get("PARTICULARS"));
		staffholder.fourthLabel.setText((CharSequence)Map.get("VALUEDATE"));

		return convertView;
	}
}
