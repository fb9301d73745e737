/*
 * A dialog button callback that logs out the screen reached through the result handler's listener,
 * whatever button was pressed.
 */
package com.torletec;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ChangeMPinResultHandler handler;
    DismissClickListener(final ChangeMPinResultHandler handler) {
	super();
	this.handler = handler;
    }
    public void onClick(final DialogInterface dialog, final int whichButton) {
    handler.listener.screen.logout();
    }
}
