package appui;

import com.torletec.R;

/**
 * View resource ids the screens read through this class, taken from the generated R.
 */
public abstract class ViewIds {
	public static int backButton = R.id.back_button;
	public static int beneficiaryList = R.id.beneficiary_list;
	public static int homeButton = R.id.home_button;
	public static int impsOption = R.id.imps_option;
	public static int ownOption = R.id.own_option;
	public static int rtgsOption = R.id.rtgs_option;
	public static int statusText = R.id.status_text;
}
