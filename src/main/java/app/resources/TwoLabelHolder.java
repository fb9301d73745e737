/*
 * Holds the two TextViews found by ids a1 and W6 in one row view.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class TwoLabelHolder {

	TextView firstLabel;
	TextView secondLabel;

	public TwoLabelHolder(View row) {
		
		firstLabel = (TextView) row.findViewById(ResourceIds.a1);
		secondLabel = (TextView) row.findViewById(ResourceIds.W6);
	}
}
