/*
 * Keeps child activities as a stack in one window, each started through the LocalActivityManager
 * under a string id. pushActivity starts a child, records its id and shows it with a 700 ms
 * slide-in. When a child finishes, finishFromChild destroys it and reshows the previous one with a
 * 600 ms slide-out. Back, handled at key release, finishes the top child. Without a SCREEN extra,
 * the group opens othmenu under the id OtherMenu.
 */
package com.torletec;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class ListViewGroup4 extends ActivityGroup {
	/**
	 * Ids in start order; the last one is the child being shown.
	 */
	private ArrayList activityStack;

	public Animation slideInAnimation() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT , 1, 
	             Animation.RELATIVE_TO_PARENT , 0,
	             Animation.RELATIVE_TO_PARENT, 0, 
	             Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(700);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	public Animation slideOutAnimation() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, 
	             Animation.RELATIVE_TO_PARENT, 1,
	             Animation.RELATIVE_TO_PARENT, 0, 
	             Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(600);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	public void pushActivity(String id, Intent intent) {
		Window w = getLocalActivityManager().startActivity(id,
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (w != null) {
			// Recorded only after a successful start, so the list matches the started children.
			activityStack.add(id);

			w.getDecorView().setAnimation(slideInAnimation());
			setContentView(w.getDecorView());
		}
	}

	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int size = activityStack.size();
		// At most one child means no pop; the group itself finishes only when it was opened for a
		// specific screen.
		if (size - 1 < 1) {
			if (getIntent().hasExtra(MainActivity.SCREEN))
				finish();
			return;
		}
		// Example: [O, R] destroys R, leaves [O] and restarts O with its stored intent.
		manager.destroyActivity((String) activityStack.get(size - 1), true);
		activityStack.remove(size - 1);
		size--;
		String id = (String) activityStack.get(size - 1);

		Window w = manager.startActivity(id, manager.getActivity(id).getIntent());
		w.getDecorView().setAnimation(slideOutAnimation());
		setContentView(w.getDecorView());
	}

	public void onBackPressed() {
		int length = activityStack.size();
		// Without the SCREEN extra, back leaves the root child in place.
		if (length > 1 || getIntent().hasExtra(MainActivity.SCREEN)) {
			LocalActivityManager mgr = getLocalActivityManager();
			Activity current = mgr.getActivity((String) activityStack.get(length - 1));
			current.finish();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activityStack == null) {
			activityStack = new ArrayList();
		}
		// A screen in the extra starts first, keyed by its class name.
		Intent screen = getIntent().getParcelableExtra(MainActivity.SCREEN);
		if (screen != null)
			pushActivity(screen.getComponent().getClassName(), screen);
		else
			pushActivity("OtherMenu", new Intent(this, othmenu.class));
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Consume the back key press; onKeyUp handles it
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled on release because key down already consumed it.
			this.onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
