/*
 * Holds one int constant equal to its name's hex number, 0x7f050003.
 */
package app.ids;

public abstract class ColorRes {

	public static int color_7f050003 = 2131034115;
}
