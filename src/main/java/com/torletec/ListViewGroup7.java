/*
 * Keeps a stack of child activities inside one window, keyed by ids in tabStack. The root is
 * either an Intent passed under MainActivity.SCREEN, keyed by its class name, or "UserMenu" with
 * menu position 5. openTab adds a child with a slide-in, and finishFromChild removes the top and
 * restarts the one below with a slide-out. Back acts on key release; from the root it only does
 * something when the group was opened with a SCREEN extra, in which case the group finishes.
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

public class ListViewGroup7 extends ActivityGroup {
	/**
	 * Open child ids, oldest first; the last one is displayed.
	 */
	private ArrayList tabStack = null;

	public Animation slideInFromRight() {
		// Enters from one parent width right (1.0) to in place (0.0) in 700 ms.
		Animation slideInFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideInFromRight.setDuration(700);
		slideInFromRight.setInterpolator(new AccelerateInterpolator());
		return slideInFromRight;
	}

	public Animation slideOutToRight() {
		// Leaves from in place to one parent width right in 600 ms.
		Animation slideOutToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slideOutToRight.setDuration(600);
		slideOutToRight.setInterpolator(new AccelerateInterpolator());
		return slideOutToRight;
	}

	public void openTab(String str, Intent i) {
		// The Intent passed in is given CLEAR_TOP; nothing is pushed if no window comes back.
		Window w = getLocalActivityManager().startActivity(str,
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (w != null) {
			tabStack.add(str);
			w.getDecorView().setAnimation(slideInFromRight());
			setContentView(w.getDecorView());
		}
	}

	@Override
	public void finishFromChild(Activity a) {
		LocalActivityManager ma = getLocalActivityManager();
		int index = tabStack.size() - 1;
		// Root only: close the group if it was opened on a given screen, otherwise keep the root.
		if (index < 1) {
			if (getIntent().hasExtra(MainActivity.SCREEN))
				finish();
			return;
		}
		ma.destroyActivity(tabStack.get(index).toString(), true);
		tabStack.remove(index);
		index--;
		// Example: [root, A, B] becomes [root, A] and A is restarted with its own intent.
		String id = tabStack.get(index).toString();
		Window w = ma.startActivity(id, ma.getActivity(id).getIntent());
		w.getDecorView().setAnimation(slideOutToRight());
		setContentView(w.getDecorView());
		return;
	}

	@Override
	public void onBackPressed() {

		// Finishing the child goes through finishFromChild, which performs the pop.
		if (tabStack.size() > 1 || getIntent().hasExtra(MainActivity.SCREEN)) {
			LocalActivityManager ma = getLocalActivityManager();
			ma.getActivity(tabStack.get(tabStack.size() - 1).toString())
					.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (tabStack == null)
			tabStack = new ArrayList();

		// Null when no screen was passed, so the default menu becomes the root.
		Intent screen = getIntent().getParcelableExtra(MainActivity.SCREEN);
		if (screen != null)
			openTab(screen.getComponent().getClassName(), screen);
		else
			openTab("UserMenu", new Intent(this, MainActivity.class).putExtra("com.vstl.mbank.menuposition", 5));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The press is swallowed; onKeyUp runs the back logic.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
