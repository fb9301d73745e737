package resources;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Layouts {
	public static int impsScreen = R.layout.imps_screen;
}
