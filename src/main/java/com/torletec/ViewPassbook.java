/*
 * Shows an account's balance and recent transactions, using live server requests when online and
 * values cached in preferences otherwise. onCreate builds the account choices from the stored
 * registration reply, saves its working date and picks an account label. It then either calls
 * fetchBalance or, offline, shows the cached balance and calls loadTransactions. fetchBalance and
 * loadTransactions each post an XML request from a worker thread that writes the reply to
 * responseText, or failure text to lastMessage, and a Handler then reads both on the UI thread. A
 * successful balance reply triggers loadTransactions, and each successful reply is cached for
 * later offline use.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import app.resources.AmountAdapter;
import common.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import common.StringIds;

public class ViewPassbook extends BankActivity {

    private ImageView backButton, refreshButton;

 private String currentAccount;
    AlertDialog.Builder errorDialog;
    private ProgressDialog progressDialog;
   private TextView accountLabel;

	
    private LinearLayout accountPicker;

    /**
     * Backs the list adapter and is only refilled in place with clear and addAll, so the adapter
     * built in onCreate keeps seeing this same list.
     */
    ArrayList<HashMap<String, String>> transactions;
    private ListView transactionList;
    /**
     * Sent as NOOFENTRIES; it starts at 50 and each refresh tap adds 50, so later requests ask for
     * 100, 150 and so on.
     */
    private int entriesPerPage=50;
	private AmountAdapter transactionAdapter;
    private TextView balanceText;
	/**
	 * Raw reply of the last request, written by a worker thread and read by a Handler only after
	 * the message sent following that write.
	 */
	String responseText="";

    private DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (dayOfMonth >= 10) {
                String.valueOf(dayOfMonth);
            }
            int month = monthOfYear + 1;
            if (month < 10) {
                return;
            }
            String.valueOf(month);
        }
    };

    private DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (dayOfMonth >= 10) {
                String.valueOf(dayOfMonth);
            }
            int month = monthOfYear + 1;
            if (month < 10) {
                return;
            }
            String.valueOf(month);
        }
    };

    /**
     * Builds the GETBALANCE request for accountNumber; each call puts a fresh random UUID in
     * UNIQUEREQNO, USERIDLOG and CUSTID go empty, and the inherited requestFooter comes just
     * before the closing tag.
     */
    private String buildBalanceRequest(String accountNumber) {
        String randomId = UUID.randomUUID().toString();
        String request = "<VSTLREQUEST>"
                + "<REQUESTTYPE>GETBALANCE</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + randomId + "</UNIQUEREQNO>"
                + "<PROGID>1</PROGID>"
                + "<CHANNEL>MB</CHANNEL>"
                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG></USERIDLOG>"
                + "<ACNO>" + accountNumber + "</ACNO>"
                + "<CUSTID></CUSTID>"
                + "<CUSTOMERGROUP>0</CUSTOMERGROUP>"
                + requestFooter
                + "</VSTLREQUEST>";

        return request;
    }
    /**
     * Shows the progress dialog, sends the balance request from a worker thread and leaves the
     * outcome to the Handler, which tells success from failure only by whether lastMessage is
     * empty.
     */
    private void fetchBalance() {

        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // A non-empty lastMessage marks a failed request: the balance shows 0.00, the error
                // is shown and the transaction list is not loaded.
                if (lastMessage.length() > 0) {
                    progressDialog.dismiss();
                    balanceText.setText("0.00");
                    errorDialog.setMessage(lastMessage);
                    errorDialog.show();
                } else {

                    // The parsed AVAILABLEBAL is saved first and then read back for display, so
                    // the balance shown here is the same value onCreate shows when offline.
                    PreferenceHelper.putString(getApplicationContext(), passbookLastBalanceKey, parseTagValueChecked(responseText, "AVAILABLEBAL"));
                    progressDialog.dismiss();

                    balanceText.setText(PreferenceHelper.getString(getApplicationContext(), passbookLastBalanceKey, "0.00"));
                    // Transactions are fetched only after a balance reply without error.
                    loadTransactions();
                }


            }
        };

        progressDialog.show();

        new Thread() {

            @Override
            public void run() {
                try {

                    // The account sent is whatever the label holds: the last used account, the
                    // first offered account or a picker choice.
                    responseText = sendRequest(ViewPassbook.this, "CoreAccounts.asmx", "GetBalance",
                            buildBalanceRequest(accountLabel.getText().toString()), "1");
                    if (lastMessage.length() > 0) {
                        progressDialog.dismiss();
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(0);

                    }

                } catch (Exception ex2) {
                    progressDialog.dismiss();

                    // Any exception, a failed send included, becomes the request-failed text so
                    // the Handler takes its error branch.
                    lastMessage = getResources().getString(StringIds.requestFailed);
                    handler.sendEmptyMessage(0);
                }
            }

        }.start();
    }


    /**
     * Builds the GETTRANSACTIONLIST request; selectedRange picks FROMDATE, while for ranges 0 to 2
     * TODATE is the stored working date in dd/MM/yyyy form.
     */
    private String buildTransactionRequest(String accountNumber, int selectedRange) {
        String randomId = UUID.randomUUID().toString();
    	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal =  Calendar.getInstance();
		
		try {
            // If the stored working date is empty or does not parse, the exception is caught and
            // cal keeps the current device date.
            dateFormat.parse(PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, ""));

            cal.setTime(dateFormat.parse(PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "")));
        } catch (ParseException e) {
            e.printStackTrace();
        }	

        String fromDate = null;
        String toDate = null;

        // Range 0 asks for the working date alone.
        if (selectedRange == 0) {
            fromDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
            toDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
        } else if (selectedRange == 1) {
            int day, month;
            String dd, mm, yy;
            day = cal.get(Calendar.DATE);
            if (day < 7){
            	day=1;
            }
            else{
            	day = day-7;
            }
            if (day < 10)
                dd = "0" + String.valueOf(day);
            else
                dd = String.valueOf(day);

            month = cal.get(Calendar.MONTH) +1;
            if (month < 10)
                mm = "0" + String.valueOf(month);
            else
                mm = String.valueOf(month);

            yy = String.valueOf(cal.get(Calendar.YEAR));

            fromDate = dd + "/" + mm + "/" + yy;
            toDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");
        } else if (selectedRange == 2) {
            int minus, month;
            String dd, mm, yy;
            minus = cal.get(Calendar.YEAR) - 1;

            month = cal.get(Calendar.MONTH) + 1;
            if (month < 10)
                mm = "0" + String.valueOf(month);
            else
                mm =String.valueOf(month);

            dd = "01";
            yy = String.valueOf(minus);
            fromDate = dd + "/" + mm + "/" + yy;
            Log.d("TAG", "From Date : " + fromDate);

            toDate = PreferenceHelper.getString(getApplicationContext(), passbookWorkingDateKey, "");

            Log.d("TAG", "From Date : " + toDate);
        }

		// USERIDLOG comes from passbookUserIdKey, empty if nothing is stored, and NOOFENTRIES
		// takes the current entriesPerPage.
		String request =
                "<VSTLREQUEST>"
                        + "<REQUESTTYPE>GETTRANSACTIONLIST</REQUESTTYPE>"
                        + "<UNIQUEREQNO>" + randomId + "</UNIQUEREQNO>"
                        + "<PROGID>33</PROGID>"
                        + "<CHANNEL>MB</CHANNEL>"
                        + "<SUBCHANNEL>MB</SUBCHANNEL>"
                        + "<APPSERVLOG>APP1</APPSERVLOG>"
                        + "<USERIDLOG>" + PreferenceHelper.getString(getApplicationContext(), BankActivity.passbookUserIdKey, "") + "</USERIDLOG>"
                        + "<ACNO>" + accountNumber + "</ACNO>"
                        + "<FROMDATE>" + fromDate + "</FROMDATE>"
                        + "<TODATE>" + toDate + "</TODATE>"
                        + "<NOOFENTRIES>" + entriesPerPage + "</NOOFENTRIES>"
                        + "<ORDER>1</ORDER>"
                        + requestFooter
                        + "</VSTLREQUEST>";

		return request;
	}
	
	/**
	 * Reads totalCount entries whose tags carry a 1-based suffix, such as CRDR1, AMOUNT1 up to
	 * CRDR3, AMOUNT3 for a count of 3, into maps keyed by the bare tag name, then reverses the
	 * list; both callers reverse it again, so the displayed order ends up as the reply's order.
	 */
	private ArrayList parseTransactions(String xml, int totalCount) {
		
		ArrayList transactions = new ArrayList();
		
		for (int i = 1; i <= totalCount; i++) {
			HashMap<String, String> transaction = new HashMap<String, String>();
			Log.d("TAG", "Data is : " + xml);
			try {
				
				transaction.put("CRDR", parseTagValueChecked(xml, "CRDR"+i));
				transaction.put("AMOUNT", parseTagValueChecked(xml, "AMOUNT"+i));
				transaction.put("TRNRENNO", parseTagValueChecked(xml, "TRNRENNO"+i));
				transaction.put("PARTICULARS", parseTagValueChecked(xml, "PARTICULARS"+i));
				transaction.put("VALUEDATE", parseTagValueChecked(xml, "VALUEDATE"+i));
				transaction.put("RUNBAL", parseTagValueChecked(xml, "RUNBAL"+i));
				transactions.add(transaction);
				
			} catch (Exception ex) {
				// entry skipped when one of its fields cannot be read
			}
			


		}
		Log.d("TAG", "Data is :" + transactions);
		Collections.reverse(transactions);
		return transactions;
	}
	
	/**
	 * Fills the transaction list from the server when online, or from the cached statement
	 * otherwise; with no network and no cached statement it only shows the no-connection error.
	 */
	private void loadTransactions() {

		if (!isNetworkAvailable(this)) {
			if (PreferenceHelper.getString(getApplicationContext(), passbookStatementKey, "").equals("")) {
				errorDialog.setMessage(getResources().getString(StringIds.noConnection));
				errorDialog.show();
			} else {

				progressDialog.show();



				// offline: show the statement cached by the last successful request
				new Handler().postDelayed(new Runnable() {



					public void run() {

						progressDialog.dismiss();

						String responseText = PreferenceHelper.getString(getApplicationContext(), passbookStatementKey, "");

						int totalCount = 0;
						ArrayList parsedTransactions = new ArrayList();

						try {
							totalCount = Integer.parseInt(parseTagValueChecked(responseText, "COUNT"));
						} catch(NumberFormatException nfe) {
							// no valid count: treated as no entries
						}

						// A positive count with no readable entries leaves the current list
						// untouched; only a zero or unreadable count hides it.
						if (totalCount>0) {
							parsedTransactions = parseTransactions(responseText, totalCount);

							if (parsedTransactions!=null && parsedTransactions.size()>0) {
								transactionList.setVisibility(View.VISIBLE);
								transactions.clear();
								transactions.addAll(parsedTransactions);
                                // Undoes the reverse done inside parseTransactions.
                                Collections.reverse(transactions);
								transactionAdapter.notifyDataSetChanged();
							}

						} else {
							transactionList.setVisibility(View.GONE);
						}


					}
				}, 2000);



			}

			return;
		}

		final Handler handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if(lastMessage.length()>0) {
					progressDialog.dismiss();
					errorDialog.setMessage(lastMessage);
					errorDialog.show();
				} else {

					progressDialog.dismiss();

					// The whole reply is cached before parsing, so the offline branch later
					// replays exactly this statement, even one with a zero count.
					PreferenceHelper.putString(getApplicationContext(), passbookStatementKey, responseText);

					int totalCount = 0;
					ArrayList parsedTransactions = new ArrayList();

					try {
						totalCount = Integer.parseInt(parseTagValueChecked(responseText, "COUNT"));
						Log.d("TAG", "Count :" + totalCount);
					} catch(NumberFormatException nfe) {
						// no valid count: treated as no entries
					}

					if (totalCount>0) {
						parsedTransactions = parseTransactions(responseText, totalCount);

						if (parsedTransactions!=null && parsedTransactions.size()>0) {
							transactionList.setVisibility(View.VISIBLE);
							transactions.clear();
							transactions.addAll(parsedTransactions);
                            Collections.reverse(transactions);
							transactionAdapter.notifyDataSetChanged();
						}

					} else {
						transactionList.setVisibility(View.GONE);
					}

				}

			}
		};

		progressDialog.show();

		new Thread() {
			public void run() {

		        try {

					// Always asks for range 2, from the 1st of the working month a year back up to
					// the working date.
					responseText = sendRequest(ViewPassbook.this, "Accounts.asmx", "GetTransactionList", buildTransactionRequest(accountLabel.getText().toString(), 2),
							"1");
					handler2.sendEmptyMessage(0);

		        } catch(Exception ex) {
		        	lastMessage = getResources().getString(StringIds.requestFailed);
		        	handler2.sendEmptyMessage(0);
		        }
		    }
		}.start();
	}
	
	
	 @Override
	   public void onBackPressed(){
			
		   // YES ends this activity through finish; NO only closes the dialog.
		   AlertDialog.Builder builder=new AlertDialog.Builder(this);
		   builder.setMessage("Do you want to logout from mPassbook?");
		   builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
				finish();
				
			}
		}).setNegativeButton("NO",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
		   builder.show();
		   
	   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Title-bar removal has to be requested before setContentView, which comes after it here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(LayoutIds.viewPassbook);
		
		backButton = (ImageView) findViewById(ResourceIds.backButton);
		transactionList =(ListView) findViewById(ResourceIds.transactionList);
		// The list is created before the adapter so the adapter wraps this same instance.
		transactions = new ArrayList<HashMap<String,String>>();
	    refreshButton = (ImageView) findViewById(ResourceIds.refreshButton);

        Log.d("TAG", "This is : " + currentAccount);
		transactionAdapter = new AmountAdapter(this, transactions);
        transactionList.setAdapter(transactionAdapter);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		

        // setup error dialog
        errorDialog = new AlertDialog.Builder(this);

        errorDialog.setTitle(StringIds.alertTitle);
        errorDialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // setup waiting dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        accountLabel = (TextView) findViewById(ResourceIds.accountLabel);
        balanceText = (TextView) findViewById(ResourceIds.balanceText);
        accountPicker = (LinearLayout) findViewById(ResourceIds.accountPicker);

        String responseXml = PreferenceHelper.getString(getApplicationContext(), passbookRegiReplyKey, "");
        // The working date is copied to its own key here, and buildTransactionRequest reads it
        // from there for every date range.
        PreferenceHelper.putString(getApplicationContext(), passbookWorkingDateKey, parseTagValueChecked(responseXml, "WORKINGDATE"));

        int accountCount = 0;
        try {
            accountCount = Integer.parseInt(parseTagValueChecked(responseXml, "GRPACCOUNTCOUNT"));
        } catch(Exception ex) {
            // no valid count: no accounts listed
        }

        // Index 0 of both shared lists holds a placeholder, the select-account prompt with
        // currency 0, so real accounts start at index 1.
        accountNumbers.clear();
        accountNumbers.add(0, getResources().getString(StringIds.selectAccount));

        accountCurrencies.clear();
        accountCurrencies.add(0, "0");

        // only accounts of base type 2, 3 or 4 are offered
        for (int i = 1; i <= accountCount; ++i) {
            if (parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("2") ||
                    parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("3") ||
                    parseTagValueChecked(responseXml, "GRPACBASETYPE" + i).equalsIgnoreCase("4")) {
                // Each offered account is appended to both lists, so they stay parallel even when
                // a base type is skipped.
                accountNumbers.add(parseTagValueChecked(responseXml, "GRPACNO" + i));
                accountCurrencies.add(parseTagValueChecked(responseXml, "GRPACCURCODE" + i));
            }
        }


		
		CharSequence accountList[] = new CharSequence[accountNumbers.size()];
		accountList = accountNumbers.toArray(accountList);

        accountPicker.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewPassbook.this, android.R.style.Theme_DeviceDefault_Dialog);

                // The adapter wraps accountNumbers itself, placeholder included, so dialog
                // positions match list indices.
                final ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.select_dialog_singlechoice, accountNumbers);


                // Picking the placeholder at index 0 does nothing; any other choice becomes the
                // account label and is sent in the balance request.
                builder.setSingleChoiceItems(accountAdapter, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            return;
                        }
                        // When offline, the error is shown while the picker stays open and the
                        // label stays unchanged.
                        if (!isNetworkAvailable(ViewPassbook.this)) {
                            errorDialog.setMessage(getResources().getString(StringIds.noConnection));
                            errorDialog.show();
                            return;
                        }
                        dialog.dismiss();
                        // The choice is saved so the next onCreate opens on this account.
                        PreferenceHelper.putString(getApplicationContext(), passbookLastAccountUsedKey, accountAdapter.getItem(which));
                        accountLabel.setText(accountAdapter.getItem(which));
                        fetchBalance();
                    }
                });

                builder.show();
            }

        });
        // With no saved account, the first offered account is used, or an empty label if none
        // qualified.
        if (PreferenceHelper.getString(getApplicationContext(), passbookLastAccountUsedKey, "").equals("")) {

            if(accountNumbers.size() > 1){
                accountLabel.setText(accountNumbers.get(1));
            } else {
                accountLabel.setText("");
            }

        } else {
            accountLabel.setText(PreferenceHelper.getString(getApplicationContext(), passbookLastAccountUsedKey, ""));
        }

        // An offline start shows the cached balance and lets loadTransactions fall back to the
        // cached statement; with no cached balance, only the error appears.
        if (!isNetworkAvailable(this)) {
            if (PreferenceHelper.getString(getApplicationContext(), passbookLastBalanceKey, "").equals("")) {
                errorDialog.setMessage(getResources().getString(StringIds.noConnection));
                errorDialog.show();
            } else {
                balanceText.setText(PreferenceHelper.getString(getApplicationContext(), passbookLastBalanceKey, ""));
                loadTransactions();
            }
        } else {
            fetchBalance();
        }

		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check comes before the increment, so offline taps do not grow the request
				// size.
				if (!isNetworkAvailable(ViewPassbook.this)) {
					errorDialog.setMessage(getResources().getString(StringIds.noConnection));	
					errorDialog.show();
					return;
				}


					// Each tap fetches the whole range again with 50 more entries rather than
					// appending a new page.
					entriesPerPage+=50;
					loadTransactions();

			}
			
		});
		
		
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key opens the confirmation dialog and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
