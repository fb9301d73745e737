/*
 * Keeps a stack of child activities inside one window, each started through the
 * LocalActivityManager under a string id. pushActivity starts a child, records its id and shows
 * its decor view with a slide-in. When a child finishes, finishFromChild destroys it and
 * redisplays the child below with the slide-out animation. The back key and a broadcast with a
 * fixed action both finish the top child, and that finish is routed to finishFromChild by
 * ActivityGroup. Without a SCREEN extra, the group starts on MainActivity at menu position 0.
 */
package com.torletec;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class ListViewGroup extends ActivityGroup {
	/**
	 * Child ids in start order; the last element is the child on screen. The list is raw and holds
	 * Strings, hence the casts.
	 */
	private ArrayList activityStack;
	public static boolean isRunning;

	public Animation slideInAnimation() {
		// Moves from one parent width to the right (1) to its resting place (0) over 700 ms,
		// speeding up as it goes.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(700);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	public Animation slideOutAnimation() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(600);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	public void pushActivity(String id, Intent intent) {
		// addFlags changes the caller's intent and returns it, so the intent the child keeps,
		// which finishFromChild reuses, also carries the flag. Pushing the same id twice records
		// it twice.
		Window w = getLocalActivityManager().startActivity(id, intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// A null window means nothing was started, so the stack and the content view are left
		// unchanged.
		if (w != null) {
			activityStack.add(id);
			w.getDecorView().setAnimation(slideInAnimation());
			setContentView(w.getDecorView());
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int size = activityStack.size();
		// With one child or none, nothing is popped. The group finishes itself only when it was
		// launched for a specific screen; otherwise it stays in place.
		if (size - 1 < 1) {
			if (getIntent().hasExtra(MainActivity.SCREEN))
				finish();
			return;
		}
		// For example, the stack [A, B, C] destroys C, removes index 2, then restarts B with B's
		// stored intent and shows it.
		manager.destroyActivity((String) activityStack.get(size - 1), true);
		activityStack.remove(size - 1);
		size--;
		String id = (String) activityStack.get(size - 1);

		Window w = manager.startActivity(id, manager.getActivity(id).getIntent());
		w.getDecorView().setAnimation(slideOutAnimation());
		setContentView(w.getDecorView());
	}

	@Override
	public void onBackPressed() {
		int length = activityStack.size();
		// When the group was opened for a specific screen, back also finishes the root child, and
		// finishFromChild then finishes the whole group.
		if (length > 1 || getIntent().hasExtra(MainActivity.SCREEN)) {
			LocalActivityManager mgr = getLocalActivityManager();
			Activity current = mgr.getActivity((String) activityStack.get(length - 1));
			current.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.vstl.mwbanken.First");
		registerReceiver(finishReceiver, filter);
		if (activityStack == null) {
			activityStack = new ArrayList();
		}
		// A screen passed in the extra is shown first, keyed by its component's class name.
		Intent screen = getIntent().getParcelableExtra(MainActivity.SCREEN);
		if (screen != null)
			pushActivity(screen.getComponent().getClassName(), screen);
		else
			pushActivity("AccMenu", new Intent(this, MainActivity.class).putExtra("com.vstl.mbank.menuposition", 0));
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. A broadcast with this action finishes
	 * the top child, but only while more than one child is on the stack.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.vstl.mwbanken.First")) {
				System.out.println("Broad Received");
				finishTopActivity();

			}
		}
	};

	void finishTopActivity() {
		int size = activityStack.size();
		LocalActivityManager localActivityManager;
		if (size > 1) {
			localActivityManager = getLocalActivityManager();
			localActivityManager.getActivity((String) activityStack.get(size - 1)).finish();

		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consume the back key press; onKeyUp handles it
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key down has already consumed back, so the action happens once, at release.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
