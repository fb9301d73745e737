/*
 * Holds five TextViews found by id in one row view. Ids V and B9 are third and fourth here, but
 * first and third in FourLabelHolder.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class FiveLabelHolder {

	TextView firstLabel;
	TextView secondLabel;
	TextView thirdLabel;
	TextView fourthLabel;
	TextView fifthLabel;

	public FiveLabelHolder(View row) {
		
		firstLabel = (TextView) row.findViewById(ResourceIds.u2);
		secondLabel = (TextView) row.findViewById(ResourceIds.vb);
		thirdLabel = (TextView) row.findViewById(ResourceIds.V);
		fourthLabel = (TextView) row.findViewById(ResourceIds.B9);
		fifthLabel = (TextView) row.findViewById(ResourceIds.v2);
	}
}
