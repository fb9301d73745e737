package app.resources;

/**
 * Fixed color resource ids. colorCredit and colorDebit give the text color for AmountAdapter rows.
 */
public abstract class ColorIds {
    public static int colorA = 2131034128;
	public static int colorB = 2131034129;
	public static int colorC = 2131034166;
	public static int colorD = 2131034167;
	public static int colorE = 2131034168;
	public static int colorF = 2131034169;
	public static int colorCredit = 2131034171;
	public static int colorH = 2131034177;
	public static int colorI = 2131034178;
	public static int colorDebit = 2131034202;
	public static int colorK = 2131034215;
}
