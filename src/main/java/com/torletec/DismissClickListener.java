package com.torletec;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ResultHandler handler;
    DismissClickListener(final ResultHandler handler) {
	super();
	this.handler = handler;
    }
    public void onClick(final DialogInterface dialog, final int whichButton) {
    handler.listener.screen.logout();
    }
}
