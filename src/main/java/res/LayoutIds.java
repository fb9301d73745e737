package res;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class LayoutIds {
	public static int depositReplenishment = R.layout.deposit_replenishment;
	public static int joinSaveGroup = R.layout.join_save_group;
	public static int layoutMain = R.layout.layout_main;
	public static int miniStatement = R.layout.mini_statement;
}
