/*
 * Holds one int constant equal to its name's hex number, 0x7f090002.
 */
package app.ids;

public abstract class IdRes {

	public static int id_7f090002 = 2131296258;
}
