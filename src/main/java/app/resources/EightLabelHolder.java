/*
 * Holds the eight TextViews of one row view, each found once by id in the constructor; an id
 * missing from the row leaves its field null. Id xd is fifth here, sixth in SevenLabelHolder and
 * third in TenLabelHolder.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class EightLabelHolder {

	TextView firstLabel;
	TextView secondLabel;
	TextView thirdLabel;
	TextView fourthLabel;
	TextView fifthLabel;
	TextView sixthLabel;
	TextView seventhLabel;
	TextView eighthLabel;

	public EightLabelHolder(View row) {
		
		firstLabel = (TextView) row.findViewById(ResourceIds.Xg);
		secondLabel = (TextView) row.findViewById(ResourceIds.Af);
		thirdLabel = (TextView) row.findViewById(ResourceIds.Rg);
		fourthLabel = (TextView) row.findViewById(ResourceIds.Vg);
		fifthLabel = (TextView) row.findViewById(ResourceIds.xd);
		sixthLabel = (TextView) row.findViewById(ResourceIds.yg);
		seventhLabel = (TextView) row.findViewById(ResourceIds.Wg);
		eighthLabel = (TextView) row.findViewById(ResourceIds.fg);
	}
}
