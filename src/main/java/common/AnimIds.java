package common;

import com.torletec.R;

/**
 * Animation resource ids the screens read through this class, taken from the generated R.
 */
public abstract class AnimIds {
	public static int enter = R.anim.enter;
	public static int exit = R.anim.exit;
}
