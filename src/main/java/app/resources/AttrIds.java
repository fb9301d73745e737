/*
 * Static integer resource ids for attributes, enter and exit animations, and a dialog theme style.
 */
package app.resources;

import com.torletec.R;

public abstract class AttrIds {
	public static int attrIdA = 2130771978;
	public static int attrIdB = 2130771979;
	public static int attrIdC = 2130771986;
	public static int attrIdD = 2130771987;
	public static int enterAnim = R.anim.enter_anim;
	public static int exitAnim = R.anim.exit_anim;
	public static int Theme2Dialog = R.style.theme2_dialog;
}
