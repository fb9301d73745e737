/*
 * Holds four TextViews found by id in one row view; an id absent from the row leaves its field
 * null.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class FourLabelHolder {

	TextView firstLabel;
	TextView secondLabel;
	TextView thirdLabel;
	TextView fourthLabel;

	public FourLabelHolder(View row) {
		
		firstLabel = (TextView) row.findViewById(ResourceIds.V);
		secondLabel = (TextView) row.findViewById(ResourceIds.t2);
		thirdLabel = (TextView) row.findViewById(ResourceIds.B9);
		fourthLabel = (TextView) row.findViewById(ResourceIds.r4);
	}
}
