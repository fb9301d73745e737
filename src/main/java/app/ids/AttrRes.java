/*
 * Holds int constants whose values are the hex numbers in their names, written in decimal, so code
 * can name a value instead of writing the literal. Being abstract, the class cannot be
 * instantiated directly, and callers read its static fields. Many of the same numbers reappear as
 * elements of the int[] arrays in StyleableRes.
 */
package app.ids;

public abstract class AttrRes {

	/**
	 * The decimal value matches the name: 0x7f0300bf is 2130903040 plus 191, which gives
	 * 2130903231.
	 */
	public static int attr_7f0300bf = 2130903231;
	public static int attr_7f0300c1 = 2130903233;
	public static int attr_7f0300ca = 2130903242;
	public static int attr_7f0300cb = 2130903243;
	public static int attr_7f0300d3 = 2130903251;
	public static int attr_7f0300dd = 2130903261;
	/**
	 * The same number, 2130903294, is the last element of StyleableRes.attrs_01010034_2 and
	 * attrs_01010095_9, which hold it as a literal, so editing it here leaves those arrays
	 * unchanged.
	 */
	public static int attr_7f0300fe = 2130903294;
	public static int attr_7f030116 = 2130903318;
	public static int attr_7f030117 = 2130903319;

	/**
	 * This group comes after larger values, so the fields are not in numeric order.
	 */
	public static int attr_7f030002 = 2130903042;
	public static int attr_7f030003 = 2130903043;
	public static int attr_7f030005 = 2130903045;
	public static int attr_7f030009 = 2130903049;
	public static int attr_7f03000a = 2130903050;
	public static int attr_7f030017 = 2130903063;
	public static int attr_7f03001b = 2130903067;
	public static int attr_7f03001d = 2130903069;
	public static int attr_7f03001e = 2130903070;
	public static int attr_7f030024 = 2130903076;
	public static int attr_7f030025 = 2130903077;
	public static int attr_7f030029 = 2130903081;
	public static int attr_7f03003d = 2130903101;
	public static int attr_7f030047 = 2130903111;
	public static int attr_7f030050 = 2130903120;
	public static int attr_7f030051 = 2130903121;
	public static int attr_7f030052 = 2130903122;
	public static int attr_7f030053 = 2130903123;
	public static int attr_7f030054 = 2130903124;
	public static int attr_7f030057 = 2130903127;
	public static int attr_7f03006b = 2130903147;
	public static int attr_7f030072 = 2130903154;
	public static int attr_7f030073 = 2130903155;
	public static int attr_7f030077 = 2130903159;
	public static int attr_7f03008e = 2130903182;
	public static int attr_7f030092 = 2130903186;
}
