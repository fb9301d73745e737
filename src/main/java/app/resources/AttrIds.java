package app.resources;

/**
 * Fixed attribute resource ids. They must match the values built into the resources.
 */
public abstract class AttrIds {
	public static int attrIdA = 2130771978;
	public static int attrIdB = 2130771979;
	public static int attrIdC = 2130771986;
	public static int attrIdD = 2130771987;
}
