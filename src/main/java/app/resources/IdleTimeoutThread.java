/*
 * Loops, measuring how long ago resetIdleTimer was last called and comparing that with
 * BankActivity.sessionTimeout, not with timeoutMillis. Once the limit is passed it broadcasts the
 * action com.vstl.mwbanken.idleLogout a single time, and then the thread ends. Other threads call
 * resetIdleTimer to record activity; lastActivityTime is volatile so the loop sees their updates.
 */
package app.resources;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Checks the idle time every 5 seconds and broadcasts an idle logout
// intent once it exceeds the configured idle timeout period
public class IdleTimeoutThread extends Thread {

    private final static String TAG = "u.G";

    private long timeoutMillis;
    private volatile long lastActivityTime;
    private boolean timedOut;
    private Context context; 

    public IdleTimeoutThread(Context activity,long timeoutMillis) {
    	context = activity;
    	this.timeoutMillis = timeoutMillis;
        this.timedOut = false;
    }

    public synchronized void resetIdleTimer() {
        this.lastActivityTime = System.currentTimeMillis();
    }
    
    @Override
    public void run() {
        resetIdleTimer();

        do {
            long idleTime = System.currentTimeMillis() - this.lastActivityTime;
            Log.d(TAG, "Application is idle for " + idleTime + " ms" + " Idle TimeOut Period is : "+ com.torletec.BankActivity.sessionTimeout);

            try {
                sleep(5000L);
            } catch (InterruptedException exception) {
                Log.d(TAG, "Waiter interrupted!");
            }

            // idleTime was measured before the sleep. With a 60000 ms timeout and no activity, the
            // measures 0, 5000 … 65000 trip the check about 70 s after the last reset.
            if (idleTime > com.torletec.BankActivity.sessionTimeout) {
            	this.timedOut = true;
              	Log.d(TAG, "Starting New Intent");
            	Intent i = new Intent();
            	i.setAction("com.vstl.mwbanken.idleLogout");
            	context.sendBroadcast(i);
            }
        } while (!this.timedOut);

        Log.d(TAG, "Finishing Waiter thread");
    }     
}
