/*
 * Runs once per process. It sets BankActivity.sessionTimeout to 30 minutes (1,800,000 ms) and
 * starts one IdleTimeoutThread with an hour (3,600,000 ms), kept in a static field so any screen
 * can reach it.
 */
package com.torletec;

import android.app.Application;
import android.content.Context;
import android.text.format.DateUtils;

import app.resources.IdleTimeoutThread;

public class ControlApplication extends Application{
	public static Context appContext;
	public static IdleTimeoutThread sessionTimer;

	/**
	 * Throws NullPointerException if called before onCreate has set sessionTimer.
	 */
	public static void resetSessionTimer() {
		sessionTimer.resetIdleTimer();
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
		BankActivity.sessionTimeout = DateUtils.MINUTE_IN_MILLIS*30;
		ControlApplication.sessionTimer = new IdleTimeoutThread(getApplicationContext(), DateUtils.HOUR_IN_MILLIS);
		ControlApplication.sessionTimer.start();
	}
	
	@Override
	public void onLowMemory() {
	}
	
	@Override
	public void onTrimMemory(int level) {
	}
}
