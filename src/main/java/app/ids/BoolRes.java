/*
 * Holds one int constant whose value is its name's hex number, 0x7f060014, in decimal.
 */
package app.ids;

public abstract class BoolRes {

	public static int bool_7f060014 = 2131099668;
}
