/*
 * Shows child activities as a stack within one window, each started through the
 * LocalActivityManager under a string id. pushActivity starts a child, records its id and shows it
 * with a slide-in. When a child finishes, finishFromChild destroys it and redisplays the previous
 * one with the slide-out animation. Back, acted on at key release, finishes the top child, which
 * leads into finishFromChild. Without a SCREEN extra, the group opens TransactionMenuActivity
 * under the id TrnMenu.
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

import resources.TransactionMenuActivity;

public class ListViewGroup1 extends ActivityGroup {
	/**
	 * Ids in start order; the last one is the child on screen.
	 */
	private ArrayList activityStack;
	public static boolean isRunning;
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
		// Moves from the resting place to one parent width right over 600 ms, which is shorter
		// than the 700 ms slide-in.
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
			// The id is recorded only once a window exists, so a failed start leaves the stack
			// unchanged.
			activityStack.add(id);

			w.getDecorView().setAnimation(slideInAnimation());
			setContentView(w.getDecorView());
		}
	}

	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int size = activityStack.size();
		// size - 1 < 1 means at most one child. In that case the group finishes only when it was
		// opened for a specific screen.
		if (size - 1 < 1) {
			if (getIntent().hasExtra(MainActivity.SCREEN))
				finish();
			return;
		}
		// Pops the top id and restarts the new top with the intent it was first started with; for
		// example, [X, Y] leaves [X] and shows X.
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
		// Back on the root child does nothing unless the group was opened for a specific screen.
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
		// A screen passed in the extra is started first, keyed by its class name.
		Intent screen = getIntent().getParcelableExtra(MainActivity.SCREEN);
		if (screen != null)
			pushActivity(screen.getComponent().getClassName(), screen);
		else
			pushActivity("TrnMenu", new Intent(this, TransactionMenuActivity.class));
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Consume the back key press; onKeyUp handles it
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is acted on at release because key down already consumed it.
			this.onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
