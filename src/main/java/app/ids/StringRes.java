/*
 * Holds int constants equal to the hex numbers in their names, for example 0x7f0e0078 =
 * 2131624056.
 */
package app.ids;

public abstract class StringRes {
	public static int string_7f0e0078 = 2131624056;
	public static int string_7f0e00f2 = 2131624178;
	public static int string_7f0e00fe = 2131624190;
}
