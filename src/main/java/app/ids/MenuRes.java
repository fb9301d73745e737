/*
 * Holds one int constant equal to its name's hex number, 0x7f0d0056.
 */
package app.ids;

public abstract class MenuRes {

	public static int menu_7f0d0056 = 2131558486;
}
