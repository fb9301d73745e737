package resources;

import com.torletec.R;

/**
 * Animation resource ids the screens read through this class, taken from the generated R.
 */
public abstract class AnimIds {
	public static int enterAnimation = R.anim.enter_animation;
	public static int exitAnimation = R.anim.exit_animation;
}
