package common;

import com.torletec.R;

/**
 * Drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class DrawableIds {
	public static int dialogIcon = R.drawable.dialog_icon;
}
