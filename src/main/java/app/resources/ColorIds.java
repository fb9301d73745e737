/*
 * Static colour resource ids that other classes bring in with static imports, either as fixed
 * numbers or as generated R references. The fields are public and not final, so any code can
 * reassign them while the app runs.
 */
package app.resources;

import com.torletec.R;

public abstract class ColorIds {
    public static int colorA = 2131034128;
	public static int colorB = 2131034129;
	public static int colorC = 2131034166;
	public static int colorD = 2131034167;
	public static int colorE = 2131034168;
	public static int colorF = 2131034169;
	/**
	 * AmountAdapter uses this colour for credit amounts, which are rows with a CRDR code below 4.
	 */
	public static int colorCredit = 2131034171;
	public static int colorH = 2131034177;
	public static int colorI = 2131034178;
	/**
	 * AmountAdapter uses this colour for debit amounts, which are rows with a CRDR code of 4 or
	 * above.
	 */
	public static int colorDebit = 2131034202;
	public static int colorK = 2131034215;
	public static int alternateRowColor = R.color.alternate_row_color;
	public static int buttonBackground = R.color.button_background;
	public static int buttonColor = R.color.button_color;
	public static int headerText = R.color.header_text;
	public static int primaryRowColor = R.color.primary_row_color;
	public static int rowBackground = R.color.row_background;
	public static int rowBackgroundAlt = R.color.row_background_alt;
	public static int rowBackgroundAlternate = R.color.row_background_alternate;
	public static int rowBackgroundPrimary = R.color.row_background_primary;
	public static int rowColorEven = R.color.row_color_even;
	public static int rowColorOdd = R.color.row_color_odd;
	/**
	 * This id points to a drawable resource, not to a colour.
	 */
	public static int tabInactive = R.drawable.tab_inactive;
	public static int tabNormal = R.color.tab_normal;
	public static int tabSelected = R.color.tab_selected;
}
