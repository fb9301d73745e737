package resources;

import com.torletec.R;

/**
 * Drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class AppDrawables {
	public static int dialogIcon = R.drawable.dialog_icon;
	public static int progressIcon = R.drawable.progress_icon;
}
