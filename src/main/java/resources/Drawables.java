package resources;

import com.torletec.R;

/**
 * Drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Drawables {
	public static int appIcon = R.drawable.app_icon;
	public static int main = R.drawable.main;
}
