package appui;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class LayoutIds {
	public static int viewBeneficiary = R.layout.view_beneficiary;
}
