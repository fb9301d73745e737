/*
 * Finds the three header TextViews in a given view once, so callers can set their text without
 * repeated lookups.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class HeaderHolder {
	TextView firstText; 
	TextView secondText; 
	TextView thirdText; 

	
	public HeaderHolder(View rowView) {
		firstText=(TextView)rowView.findViewById(ResourceIds.headerFirst);
		secondText=(TextView)rowView.findViewById(ResourceIds.headerSecond);
		thirdText=(TextView)rowView.findViewById(ResourceIds.headerThird);
	}

}
