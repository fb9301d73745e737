/*
 * Looks up the nine child views of an inflated account row once, by id, so AccountAdapter can keep
 * this holder in the row's tag and reuse the references instead of searching the view tree on
 * every bind.
 */
package app.resources;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class AccountRowHolder {

	TextView titleText;
	TextView accountNoText;
	TextView labelText;
	TextView accountNameText;
	TextView valueText;
	TextView currencyText;
	TextView descriptionText;
	TextView bicText;
	LinearLayout extraLayout;
	
	
	/**
	 * Each cast assumes the view behind that id has the declared type; an id absent from the row
	 * leaves its field null.
	 */
	public AccountRowHolder(View rowView) {
		titleText=(TextView)rowView.findViewById(ResourceIds.accountTitle);
		accountNoText=(TextView)rowView.findViewById(ResourceIds.accountNo);
		labelText=(TextView)rowView.findViewById(ResourceIds.accountLabel);
		accountNameText=(TextView)rowView.findViewById(ResourceIds.accountName);
		valueText=(TextView)rowView.findViewById(ResourceIds.accountValue);
		currencyText=(TextView)rowView.findViewById(ResourceIds.accountCurrency);
		descriptionText=(TextView)rowView.findViewById(ResourceIds.accountDescription);
		bicText=(TextView)rowView.findViewById(ResourceIds.accountBic);
		extraLayout=(LinearLayout)rowView.findViewById(ResourceIds.accountExtra);
	}
}
