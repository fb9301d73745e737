/*
 * Account transaction search screen hosted inside a parent activity. onCreate inflates the layout
 * through the parent, wires logout and back, fills the account spinner from
 * BankActivity.groupAccounts, prepares a progress dialog and an alert builder on the parent's
 * context, and hands the spinner, builder, message text and result area to
 * ViewTransactionsSearchClickListener. The request fields are package-visible because FetchThread
 * fills them from its worker thread, and buildRequest supplies the XML it sends.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

/**
 * Screen that lists the transactions of a selected account.
 */
public class viewtransactions extends BankActivity {
	
	/**
	 * Holds the last request sent, including the checksum FetchThread appends to it.
	 */
	String requestXml = "";
	/**
	 * SHA-512 of requestXml as it was before the checksum was appended.
	 */
	String checksum = "";
	/* Response returned by the web service. */
	String responseXml = null;
	/* error message */
	String errorMessage = null;
	/* selected account number */
	String selectedAccount = null;		

	/**
	 * Built in onCreate on the parent's context and made non-cancelable, so the user cannot
	 * dismiss it during a request.
	 */
	ProgressDialog progressDialog;
	ArrayAdapter spinnerAdapter;

	/**
	 * Each call embeds a fresh random UUID as UNIQUEREQNO, so repeated searches differ in that
	 * tag; the user code (sent twice) and the transaction date come from BankActivity statics, and
	 * the shared footer goes just before the closing tag.
	 */
	final String buildRequest(String account_number) {
		String req = "<VSTLREQUEST>" +
				"<REQUESTTYPE>GETTRANSACTIONLISTFORVIEW</REQUESTTYPE>" +
				"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
				"<PROGID>40</PROGID>" +
				"<CHANNEL>MB</CHANNEL>" +
				"<SUBCHANNEL>MB</SUBCHANNEL>" +
				"<APPSERVLOG>APP1</APPSERVLOG>" +
				"<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>" +
				"<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>" +
				"<USERTYPE>P</USERTYPE>" +
				"<TRNDATE>" + BankActivity.trnDate + "</TRNDATE>" +
				"<OPT>2</OPT>" +				
				 BankActivity.requestFooter +				
			"</VSTLREQUEST>";
			return req;
	}

	/*
	 * Called when the activity is first created.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		/* set the layout */		
		LayoutInflater layoutInflater = LayoutInflater.from(getParent());
		// Inflated from the parent's LayoutInflater because this screen runs embedded in a parent
		// activity, the same one the back button casts to ListViewGroup1.
		View viewToLoad = layoutInflater.inflate(LayoutIds.viewTransactions, null);
		setContentView(viewToLoad);		

		/* ---- [Logout] clicked ---- */
		final ImageView logout = (ImageView) this
				.findViewById(ViewIds.logoutButton);
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(viewtransactions.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				Thread t = new Thread() {
					public void run() {
						try {
							// Four 50 ms sleeps give the toast about 200 ms before the kill;
							// killProcess sits in finally, so it still runs if the sleep is
							// interrupted.
							for (int ii = 0; ii < 200; ii += 50) {
								sleep(50);
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				};
				t.start();
			}
		});
		/* ---- End : [Logout] clicked ---- */

		/* ---- [Back] clicked ---- */
		final ImageView back = (ImageView) this
				.findViewById(ViewIds.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				((ListViewGroup1) getParent()).onBackPressed();
			}
		});
		/* ---- End : [Back] clicked ---- */

		/* initialize the view objects */
		final Spinner spinner = (Spinner) findViewById(ViewIds.accountSpinner);
		final FrameLayout resultLayout = (FrameLayout) findViewById(ViewIds.resultLayout);
		/* initialize for the spinner */
		spinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item,
				BankActivity.groupAccounts);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each spinner row shows an entry of groupAccounts; FetchThread sends the selected item's
		// toString as the account.
		spinner.setAdapter(spinnerAdapter);
		spinner.setClickable(true);
		spinner.requestFocus(0);
		// The result area starts hidden; only the search listener, which receives resultLayout,
		// has a reference to show it again.
		resultLayout.setVisibility(View.INVISIBLE);
		/* default empty */
		errorMessage = "";
		selectedAccount = "";	
		final TextView message = (TextView) findViewById(ViewIds.messageText);
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(
				StringIds.loadingMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.dialogIcon);
		// Not cancelable, so the dialog stays until code dismisses it.
		progressDialog.setCancelable(false);

		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				getParent());
		alertBuilder.setTitle(StringIds.dialogTitle);
		// The single OK button only dismisses; any alert built from this builder has no other
		// action.
		alertBuilder.setNeutralButton(StringIds.okButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				
		
		/* ---- [Search] clicked ---- */
		final Button search = (Button) this
				.findViewById(ViewIds.searchButton);
		// FetchThread later reads this listener's activity and spinner fields, so both must refer
		// to this screen and its account spinner.
		search.setOnClickListener(new ViewTransactionsSearchClickListener(viewtransactions.this,spinner, alertBuilder,message,resultLayout));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		// These lifecycle overrides only delegate to the base class and release nothing specific
		// to this screen.
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	protected void onRestart() {
		super.onRestart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	public void onStop() {
		super.onStop();
	}	

}
