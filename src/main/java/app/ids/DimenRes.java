/*
 * Holds int constants whose values are the hex numbers in their names, in decimal. For example,
 * dimen_7f070000 is 0x7f070000, which is 2131165184. The fields fall into groups that are not in
 * numeric order, and callers read them by name, so the order only affects reading.
 */
package app.ids;

public abstract class DimenRes {

	public static int dimen_7f070036 = 2131165238;
	public static int dimen_7f070037 = 2131165239;
	public static int dimen_7f07003d = 2131165245;
	public static int dimen_7f07003e = 2131165246;
	public static int dimen_7f07003f = 2131165247;
	public static int dimen_7f070040 = 2131165248;
	public static int dimen_7f070041 = 2131165249;
	public static int dimen_7f070042 = 2131165250;
	public static int dimen_7f070043 = 2131165251;

	/**
	 * The run skips 0x7f070044, so the values jump from 2131165251 to 2131165253 and no field
	 * holds 2131165252.
	 */
	public static int dimen_7f070045 = 2131165253;
	public static int dimen_7f070046 = 2131165254;
	public static int dimen_7f070047 = 2131165255;
	public static int dimen_7f070048 = 2131165256;
	public static int dimen_7f070049 = 2131165257;
	public static int dimen_7f07004a = 2131165258;

	/**
	 * This group starts at the lowest value, 2131165184, and runs up to dimen_7f070035 =
	 * 2131165237. The first group continues from there at 2131165238.
	 */
	public static int dimen_7f070000 = 2131165184;
	public static int dimen_7f070002 = 2131165186;
	public static int dimen_7f070003 = 2131165187;
	public static int dimen_7f070006 = 2131165190;
	public static int dimen_7f070007 = 2131165191;
	public static int dimen_7f070008 = 2131165192;
	public static int dimen_7f07000f = 2131165199;
	public static int dimen_7f070010 = 2131165200;
	public static int dimen_7f070011 = 2131165201;
	public static int dimen_7f070015 = 2131165205;
	public static int dimen_7f070016 = 2131165206;

	public static int dimen_7f070017 = 2131165207;
	public static int dimen_7f070018 = 2131165208;
	public static int dimen_7f070019 = 2131165209;
	public static int dimen_7f07001a = 2131165210;
	public static int dimen_7f07001b = 2131165211;
	public static int dimen_7f07001c = 2131165212;
	public static int dimen_7f07001d = 2131165213;
	public static int dimen_7f07001e = 2131165214;
	public static int dimen_7f07001f = 2131165215;
	public static int dimen_7f070020 = 2131165216;
	public static int dimen_7f070025 = 2131165221;
	public static int dimen_7f070028 = 2131165224;
	public static int dimen_7f070033 = 2131165235;
	public static int dimen_7f070034 = 2131165236;
	public static int dimen_7f070035 = 2131165237;
}
