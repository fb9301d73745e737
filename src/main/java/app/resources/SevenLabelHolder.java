/*
 * Holds the seven TextViews of one row view, found once by id in the constructor. Id xd is sixth
 * here, fifth in EightLabelHolder and third in TenLabelHolder.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class SevenLabelHolder {

	TextView firstLabel;
	TextView secondLabel;
	TextView thirdLabel;
	TextView fourthLabel;
	TextView fifthLabel;
	TextView sixthLabel;
	TextView seventhLabel;

	public SevenLabelHolder(View row) {
		
		firstLabel = (TextView) row.findViewById(ResourceIds.Cg);
		secondLabel = (TextView) row.findViewById(ResourceIds.Ag);
		thirdLabel = (TextView) row.findViewById(ResourceIds.md);
		fourthLabel = (TextView) row.findViewById(ResourceIds.ug);
		fifthLabel = (TextView) row.findViewById(ResourceIds.mf);
		sixthLabel = (TextView) row.findViewById(ResourceIds.xd);
		seventhLabel = (TextView) row.findViewById(ResourceIds.Jg);
		
	}
}
