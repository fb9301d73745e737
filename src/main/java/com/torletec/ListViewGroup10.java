/*
 * Holds child activities as a stack in one window and starts with MainActivity at menu position 6
 * under the id chequestatus. pushActivity starts a child through the LocalActivityManager, records
 * its id and shows its decor view sliding in. When a child finishes, finishFromChild destroys it
 * and redisplays the previous child. Back is acted on at key release and finishes the top child
 * only when another child lies below it.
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

public class ListViewGroup10 extends ActivityGroup {
	/**
	 * Ids in start order; the last entry is the visible child.
	 */
	private ArrayList activityStack;

	public Animation slideInAnimation() {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT , 1, 
	             Animation.RELATIVE_TO_PARENT , 0,
	             Animation.RELATIVE_TO_PARENT , 0, 
	             Animation.RELATIVE_TO_PARENT , 0);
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
		// addFlags changes the passed intent itself, so the stored intent that finishFromChild
		// later reuses keeps the flag.
		Window w = getLocalActivityManager().startActivity(id,
				intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (w != null) {
			// Recorded only when a window came back, so a failed start leaves both the stack and
			// the view unchanged.
			activityStack.add(id);

			w.getDecorView().setAnimation(slideInAnimation());
			setContentView(w.getDecorView());
		}
	}

	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int size = activityStack.size();
		// With one child left, the call returns without change, so the root child stays on screen.
		if (size - 1 < 1) {
			return;
		}
		// Example: [P, Q] destroys Q, leaves [P] and restarts P with P's stored intent, sliding it
		// with the 600 ms animation.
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
		// A single remaining child is never finished from here.
		if (length > 1) {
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
		// No extra is read here; the first child is MainActivity at menu position 6.
		pushActivity("chequestatus", new Intent(this, MainActivity.class).putExtra("com.vstl.mbank.menuposition", 6));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Consume the back key press; onKeyUp handles it
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode, event);
    }
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Key down already swallowed back, so the pop happens once, at release.
			this.onBackPressed();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
