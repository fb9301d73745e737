package res;

import com.torletec.R;

/**
 * Drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Drawables {
	public static int icon_transparent = R.drawable.icon_transparent;
}
