/*
 * Holds int constants equal to the hex numbers in their names, such as drawable_7f08002e =
 * 0x7f08002e = 2131230766. The values are sparse and ascending, and only the listed numbers have a
 * field.
 */
package app.ids;

public abstract class DrawableRes {

	public static int drawable_7f08002e = 2131230766;
	public static int drawable_7f08002f = 2131230767;
	public static int drawable_7f080030 = 2131230768;
	public static int drawable_7f080033 = 2131230771;
	public static int drawable_7f080034 = 2131230772;
	public static int drawable_7f080035 = 2131230773;
	public static int drawable_7f080038 = 2131230776;
	public static int drawable_7f08003a = 2131230778;
	public static int drawable_7f08003b = 2131230779;
	public static int drawable_7f080044 = 2131230788;
	public static int drawable_7f0800b5 = 2131230901;
	public static int drawable_7f08012a = 2131231018;
	public static int drawable_7f080131 = 2131231025;
	public static int drawable_7f080132 = 2131231026;
	public static int drawable_7f080153 = 2131231059;
	/**
	 * The values jump here from 2131231059 to 2131231397, because 0x153 is 339 and 0x2a5 is 677
	 * above the shared base 2131230720.
	 */
	public static int drawable_7f0802a5 = 2131231397;
	public static int drawable_7f0802e2 = 2131231458;
	public static int drawable_7f0802e3 = 2131231459;
	public static int drawable_7f0802e6 = 2131231462;
	public static int drawable_7f080305 = 2131231493;
	public static int drawable_7f080323 = 2131231523;
	public static int drawable_7f080325 = 2131231525;
	public static int drawable_7f08037d = 2131231613;
	public static int drawable_7f080386 = 2131231622;
	public static int drawable_7f08038a = 2131231626;
	public static int drawable_7f080392 = 2131231634;

}
