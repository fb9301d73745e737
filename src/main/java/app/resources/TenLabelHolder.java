/*
 * Holds the ten TextViews of one row view, each found by id once in the constructor. Ids md, mf,
 * xd and Jg also appear in SevenLabelHolder, at different positions, and findViewById leaves a
 * field null when its id is not in the row.
 */
package app.resources;

import android.view.View;
import android.widget.TextView;

class TenLabelHolder {

	TextView firstLabel;
	TextView secondLabel;
	TextView thirdLabel;
	TextView fourthLabel;
	TextView fifthLabel;
	TextView sixthLabel;
	TextView seventhLabel;
	TextView eighthLabel;
	TextView ninthLabel;
	TextView tenthLabel;

	public TenLabelHolder(View row) {

		firstLabel = (TextView) row.findViewById(ResourceIds.sg);
		secondLabel = (TextView) row.findViewById(ResourceIds.md);
		thirdLabel = (TextView) row.findViewById(ResourceIds.xd);
		fourthLabel = (TextView) row.findViewById(ResourceIds.mf);
		fifthLabel = (TextView) row.findViewById(ResourceIds.pf);
		sixthLabel = (TextView) row.findViewById(ResourceIds.tg);
		seventhLabel = (TextView) row.findViewById(ResourceIds.Cd);
		eighthLabel = (TextView) row.findViewById(ResourceIds.Wd);
		ninthLabel = (TextView) row.findViewById(ResourceIds.Vd);
		tenthLabel = (TextView) row.findViewById(ResourceIds.Jg);
	}
}
