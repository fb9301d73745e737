package com.torletec;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * "Contact Us" (MenuFragment entry 83): shows the bank's contact details.
 */
public class contactus extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView details = new TextView(this);
		details.setText(R.string.menus_contact_details);
		setContentView(details);
	}
}
