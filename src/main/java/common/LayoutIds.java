/*
 * Maps field names to generated layout ids, each copied from R.layout when the class is first
 * initialized.
 */
package common;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class LayoutIds {
	/**
	 * The fields are static but not final, so readers fetch each value at run time instead of
	 * having it inlined as a constant.
	 */
	public static int activity_main = R.layout.activity_main;
	public static int activity_privacy_policy = R.layout.activity_privacy_policy;
	public static int atmLocatorLayout = R.layout.atm_locator_layout;
	public static int atmMenuLayout = R.layout.atm_menu_layout;
	public static int loginnew = R.layout.loginnew;
	public static int menuRowLayout = R.layout.menu_row_layout;
	public static int splash = R.layout.splash;
	public static int termsAndConditions = R.layout.terms_and_conditions;
	public static int viewPassbook = R.layout.view_passbook;
	public static int viewSwiftTransfer = R.layout.view_swift_transfer;
}
