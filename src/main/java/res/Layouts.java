package res;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Layouts {
	public static int imps_ifsc_transfer = R.layout.imps_ifsc_transfer;
}
