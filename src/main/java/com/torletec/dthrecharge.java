/*
 * Builds a recharge form: an operator spinner with a prompt and six fixed entries, a plan spinner
 * backed by a list that starts empty, and two stacked screens with only the first shown. onCreate
 * also resets the entered-value fields and prepares a non-cancelable progress dialog. The logout
 * icon shows a toast, then a background thread ends the activity and kills the process. The back
 * icon hands control to the hosting ListViewGroup4 activity. Views and dialogs take their context
 * from getParent(), so this screen runs inside a parent activity.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

public class dthrecharge extends BankActivity {
	ProgressDialog progressDialog;
	ArrayAdapter providerAdapter;
	ArrayAdapter planAdapter;
	private String pendingOperatorName = "";
	private String pendingPlanName = "";

	/**
	 * onCreate sets every field from lastEnteredAmount to lastMobile to an empty string, but
	 * lastSelectedOperator stays null.
	 */
	String lastSelectedOperator = null;
	String lastEnteredAmount = null;
	String lastCustomerNumber = null;
	String lastPlan = null;
	String lastPin = null;
	String lastEmail = null;
	String lastName = null;
	String lastMobile = null;
	Boolean isConfirmed = false;
	Integer retryCount = 0;
	/**
	 * planAdapter wraps this list, so the plan spinner has no entries until items are added here
	 * and the adapter is notified.
	 */
	ArrayList<String> planLabels = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with an inflater from the parent activity, not from this one.
		LayoutInflater inflater = LayoutInflater.from(getParent());
		View view = inflater.inflate(LayoutIds.dthrchg, null);
		setContentView(view);

		final FrameLayout screenOne = (FrameLayout) findViewById(ViewIds.screenOne);
		final FrameLayout screenTwo = (FrameLayout) findViewById(ViewIds.screenTwo);

		final TextView recertificationWait = (TextView) findViewById(ViewIds.recertificationWait);

		final Spinner dthProvider = (Spinner) findViewById(ViewIds.dthProvider);
		final Spinner dthPlan = (Spinner) findViewById(ViewIds.dthPlan);
		final EditText customerNumber = (EditText) findViewById(ViewIds.customerNumber);
		final EditText pin = (EditText) findViewById(ViewIds.pin);
		final EditText email = (EditText) findViewById(ViewIds.email);
		final EditText name = (EditText) findViewById(ViewIds.name);

		final TextView operator = (TextView) findViewById(ViewIds.operator);
		final TextView plan = (TextView) findViewById(ViewIds.plan);
		final TextView customer = (TextView) findViewById(ViewIds.customer);
		final TextView pinTxt = (TextView) findViewById(ViewIds.pinText);

		// The shared lists are cleared first so a repeated onCreate does not append a second set
		// of entries. Labels and values are parallel by position: position 0 holds the prompt with
		// value "0", and for example "DISH TV" sits at position 3 with value "3".
		spinnerLabels.clear();
		spinnerValues.clear();
		spinnerLabels.add(0, getResources().getString(StringIds.operatorPrompt));
		spinnerValues.add(0, String.valueOf(0));

		spinnerLabels.add(1, "AIRTEL DTH");
		spinnerValues.add(1, String.valueOf(1));
		spinnerLabels.add(2, "BIG TV");
		spinnerValues.add(2, String.valueOf(2));
		spinnerLabels.add(3, "DISH TV");
		spinnerValues.add(3, String.valueOf(3));
		spinnerLabels.add(4, "SUN DIRECT");
		spinnerValues.add(4, String.valueOf(4));
		spinnerLabels.add(5, "TATA SKY");
		spinnerValues.add(5, String.valueOf(5));
		spinnerLabels.add(6, "VIDEOCON DTH");
		spinnerValues.add(6, String.valueOf(6));

		// The provider adapter displays spinnerLabels directly, so its positions match
		// spinnerValues.
		providerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, spinnerLabels);
		providerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dthProvider.setAdapter(providerAdapter);
		dthProvider.setClickable(true);
		dthProvider.requestFocus(0);

		// plan
		planAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, planLabels);
		planAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dthPlan.setAdapter(planAdapter);
		dthPlan.setClickable(true);
		dthPlan.requestFocus(0);

		// Screen one is the visible starting state, and screen two is removed from layout with
		// GONE.
		screenOne.setVisibility(View.VISIBLE);
		screenTwo.setVisibility(View.GONE);

		lastEnteredAmount = "";
		lastCustomerNumber = "";
		lastPlan = "";
		lastPin = "";
		lastEmail = "";
		lastName = "";
		lastMobile = "";

		// setCancelable(false) means the back key cannot close the dialog, so code must dismiss it
		// after showing it.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(
				StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.icon);
		progressDialog.setCancelable(false);

		ImageView logout = (ImageView) findViewById(ViewIds.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(dthrecharge.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				// short delay, then close the screen and kill the process
				new Thread() {
					// The loop sleeps four times for 50 ms, 200 ms in all, after the toast has
					// been posted. The finally block finishes the activity and kills the process
					// even if the sleep is interrupted.
					public void run() {
						try {
							int mSecDelay = 0;
							while (mSecDelay < 200) {
								sleep(50);
								mSecDelay += 50;
							}
						} catch (InterruptedException ie) {
							// ignore
						} finally {
							finish();
							Process.killProcess(Process.myPid());
						}
					}
				}.start();
			}
		});

		ImageView back = (ImageView) findViewById(ViewIds.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if this activity is hosted by anything other
				// than ListViewGroup4.
				ListViewGroup4 parent = (ListViewGroup4) getParent();
				parent.onBackPressed();
			}
		});

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());
		alertDialog.setTitle(StringIds.dialogTitle);
		// The neutral button only dismisses the dialog.
		alertDialog.setNeutralButton(StringIds.dismissLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {

						dialog.dismiss();
					}
				});
	}

}
