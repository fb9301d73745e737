package support;

import com.torletec.R;

/**
 * Drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class ViewIds {
	public static int progressIcon = R.drawable.progress_icon;
}
