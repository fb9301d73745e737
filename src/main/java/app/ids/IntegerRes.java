/*
 * Holds int constants equal to the hex numbers in their names, counting up from 0x7f040000 =
 * 2130968576.
 */
package app.ids;

public abstract class IntegerRes {
	public static int integer_7f040000 = 2130968576;
	public static int integer_7f040001 = 2130968577;
	public static int integer_7f040005 = 2130968581;
	public static int integer_7f040007 = 2130968583;
}
