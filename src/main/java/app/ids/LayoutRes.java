/*
 * Holds int constants equal to the hex numbers in their names. All but the last lie close above
 * 0x7f0a0000 = 2131361792.
 */
package app.ids;

public abstract class LayoutRes {

	public static int layout_7f0a0000 = 2131361792;
	public static int layout_7f0a0003 = 2131361795;
	public static int layout_7f0a0004 = 2131361796;
	public static int layout_7f0a0006 = 2131361798;
	public static int layout_7f0a000b = 2131361803;
	public static int layout_7f0a000c = 2131361804;
	public static int layout_7f0a000d = 2131361805;
	public static int layout_7f0a000e = 2131361806;
	public static int layout_7f0a000f = 2131361807;
	public static int layout_7f0a0010 = 2131361808;
	public static int layout_7f0a0011 = 2131361809;
	public static int layout_7f0a0013 = 2131361811;
	public static int layout_7f0a0014 = 2131361812;
	public static int layout_7f0a0015 = 2131361813;
	/**
	 * 0xbc is 188, so this value is 2131361792 + 188 = 2131361980, well past the rest of the run.
	 */
	public static int layout_7f0a00bc = 2131361980;
}
