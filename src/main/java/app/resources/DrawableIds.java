package app.resources;

import com.torletec.R;

/**
 * Drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class DrawableIds {
	public static int appIcon = R.drawable.app_icon;
	public static int dialogIcon = R.drawable.dialog_icon;
	public static int launcherIcon = R.drawable.launcher_icon;
	public static int logo_transparent = R.drawable.logo_transparent;
	public static int progressIcon = R.drawable.progress_icon;
}
