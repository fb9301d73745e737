/*
 * Lets a user pick an account and a period, then either fetches a PDF statement or a transaction
 * list from a remote web service and shows the result. The list and show buttons check the same
 * inputs, build an XML request with buildTransactionListRequest or buildStatementRequest, pass it
 * through sha512Hash and appendChecksum, and post it on a background thread. A Handler made on the
 * UI thread then reads the shared fields response, errorMessage and pdfBase64 that the thread
 * filled. An empty errorMessage means success: the list path parses indexed transaction tags into
 * the adapter and then calls loadBalance, while the PDF path decodes the base64 document to a file
 * and opens it in a viewer. The viewState field records whether the input or the result panel is
 * showing, so back can return to the input panel.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.resources.AmountAdapter;
import app.resources.ResultCallback;
import app.resources.PreferenceHelper;
import app.resources.ColorIds;
import app.IconIds;
import app.ViewIds;
import app.LayoutIds;
import app.StringIds;






/**
 * Activity behind the statement screen. It relies on account lists, dialogs and request helpers
 * inherited from BankActivity, and it receives PDF results through ResultCallback.onResult.
 */
public class stmtgivenperiod extends BankActivity implements View.OnClickListener, ResultCallback {

    /**
     * Raw reply text of the last request, written by a worker thread and read by the Handler that
     * thread notifies. The list path stores it upper-cased; the statement path stores it as
     * received.
     */
    String response = null;
    /**
     * An empty string means the last request succeeded; any other text is the message to show.
     * Each worker thread resets it to empty before sending.
     */
    String errorMessage = null;

    /**
     * Copy of the upper-cased list reply after its escaped angle brackets and ampersands are
     * decoded; the checksum and result-code lookups read from it.
     */
    String decodedResponse = null;

    /**
     * Adapters that bind the period, account and filter choice lists to their spinners;
     * accountAdapter is replaced whenever a tab is tapped.
     */
    ArrayAdapter periodAdapter;
    ArrayAdapter accountAdapter;
    ArrayAdapter filterAdapter;

    /**
     * Extra layout rows, shown only while the period spinner is on its custom entry at position 3.
     */
    LinearLayout periodRowOne;
    LinearLayout periodRowTwo;
    LinearLayout periodRowThree;
    LinearLayout periodRowFour;

    /**
     * One of these two panels is visible at a time: the input panel while viewState is "1" and the
     * result panel while it is "2".
     */
    FrameLayout inputPanel;
    FrameLayout resultPanel;

    /**
     * Backing list of the transaction ListView. Parsed rows are copied into it and the adapter is
     * notified, so the list object itself is never replaced.
     */
    ArrayList transactions;

    /**
     * Codes parallel to periodOptions by index. The request builders read the spinner position
     * directly, and that position lines up with these codes 0 to 3.
     */
    ArrayList periodCodes = new ArrayList();
    ArrayList periodOptions = new ArrayList();
    ArrayList filterOptions = new ArrayList();

    /**
     * Account text taken from the spinner once a button passes its checks; it is sent as ACNO in
     * the list and statement requests.
     */
    String selectedAccount = null;
    /**
     * Reply to the balance request; loadBalance's Handler reads its AVAILABLEBAL tag.
     */
    String balanceResponse = "";
    /**
     * Base64 text of the statement PDF, taken from the reply's DOCIMG tag and reset to empty
     * before each statement request.
     */
    String pdfBase64 = null;

    private TextView firstTab;
    private TextView secondTab;
    private TextView balanceText;
    private TextView accountNumberText;
    private TextView headerText;
    private TextView messageText;
    private TextView titleText;

    /**
     * Date fields in dd/MM/yyyy form. The date pickers or the filter spinner fill them, and they
     * are parsed when the period is custom.
     */
    EditText fromDateEdit;
    EditText toDateEdit;

    ProgressDialog progressDialog;

    /**
     * Shared alert used for every check and result message; each use sets a new message before
     * show.
     */
    AlertDialog.Builder alertBuilder5;

    private TableRow fromDateRow;
    private TableRow toDateRow;
    private Spinner periodSpinner;
    private Spinner accountSpinner;
    private Spinner filterSpinner;
    private ListView transactionList;

    private Button showButton;
    /**
     * True after a tap on the show (PDF) button and false after the list button; onResult opens a
     * PDF only while it is true.
     */
    private boolean showPdfDirectly;
    private AmountAdapter transactionAdapter;

    private Calendar calendar;
    /**
     * Initial date offered by both date pickers, taken from today in onCreate. Calendar.MONTH is
     * zero-based, so selectedMonth runs from 0 to 11.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private LinearLayout filterLayout;
    private LinearLayout summaryLayout;
    /**
     * Request XML of the latest call, first without and then with the checksum appended, plus the
     * checksum value itself. Each request overwrites both.
     */
    private String requestXml = "";
    private String requestChecksum = "";
    private ImageButton fromDateButton;
    private ImageButton toDateButton;
    /**
     * "1" while the input panel shows and "2" after a transaction list result; onBackPressed
     * finishes the activity only in state "1".
     */
    private String viewState = "1";
    /**
     * Date bounds last chosen by buildStatementRequest. buildTransactionListRequest uses locals of
     * the same names and leaves these fields as they were.
     */
    String fromDate = null;
    String toDate = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The full-screen flag hides the status bar while this screen is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutInflater.from(this).inflate(LayoutIds.statementPeriod, null));
        ((ImageView) findViewById(ViewIds.exitIcon)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The exit icon opens the inherited exit dialog, while the back icon below only
                // closes this activity.
                showExitDialog(stmtgivenperiod.this);
            }
        });
        ((ImageView) findViewById(ViewIds.backIcon)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                stmtgivenperiod.this.finish();
            }
        });
        // These inherited lists are cleared on every creation so entries from an earlier screen do
        // not pile up. A prompt then goes in at index 0 of four of them, so each spinner starts on
        // a non-account entry.
        accountEntries.clear();
        firstTabAccounts.clear();
        secondTabAccounts.clear();
        accountChoices.clear();
        accountOptions.clear();


        accountChoices.add(0, getResources().getString(StringIds.accountListPrompt));
        firstTabAccounts.add(0, getResources().getString(StringIds.accountListPrompt));

        accountOptions.add(0, getResources().getString(StringIds.accountListPrompt));
        secondTabAccounts.add(0, getResources().getString(StringIds.accountListPrompt));


        firstTab = (TextView) findViewById(ViewIds.firstTab);
        secondTab = (TextView) findViewById(ViewIds.secondTab);
        fromDateRow = (TableRow) findViewById(ViewIds.fromDateRow);
        toDateRow = (TableRow) findViewById(ViewIds.toDateRow);
        transactionList = (ListView) findViewById(ViewIds.transactionList);
        transactions = new ArrayList();
        accountSpinner = (Spinner) findViewById(ViewIds.accountSpinner);
        filterSpinner = (Spinner) findViewById(ViewIds.filterSpinner);
        inputPanel = (FrameLayout) findViewById(ViewIds.inputPanel);
        resultPanel = (FrameLayout) findViewById(ViewIds.resultPanel);
        headerText = (TextView) findViewById(ViewIds.headerText);

        filterLayout = (LinearLayout) findViewById(ViewIds.filterLayout);
        summaryLayout = (LinearLayout) findViewById(ViewIds.summaryLayout);
        showButton = (Button) findViewById(ViewIds.showButton);

        // Show button: runs the same checks as the list button, then fetches the statement as a
        // PDF through openStatementPdf.
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is set before the checks, so even a rejected tap marks the next onResult as
                // a PDF request.
                showPdfDirectly = true;
                // A selection equal to the selectPrompt text counts as no account chosen, and the
                // handler stops before any date or network work.
                if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.selectPrompt))) {
                    alertBuilder5.setMessage(StringIds.accountRequired);
                    alertBuilder5.show();
                    accountSpinner.requestFocus(0);
                    return;
                }

                selectedAccount = accountSpinner.getSelectedItem().toString();

                // Dates are checked only when the period spinner shows the custom entry. For the
                // other periods, buildStatementRequest works out the dates from
                // BankActivity.trnDate.
                if (periodSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.customPeriod))) {
                    if (fromDateEdit.getText().toString().length() == 0) {
                        alertBuilder5.setMessage(StringIds.fromDateRequired);
                        alertBuilder5.show();
                        fromDateEdit.requestFocus(0);
                        return;
                    }

                    if (toDateEdit.getText().toString().length() == 0) {
                        alertBuilder5.setMessage(StringIds.toDateRequired);
                        alertBuilder5.show();
                        toDateEdit.requestFocus(0);
                        return;
                    }

                    // This is the same pattern the pickers write, so picker output parses. A parse
                    // failure shows the from-date message whichever field failed.
                    DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    Date fromDataFormated = null;
                    Date toDateFormated = null;
                    try {
                        fromDataFormated = simpleDateFormat.parse(fromDateEdit.getText().toString());
                        toDateFormated = simpleDateFormat.parse(toDateEdit.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        alertBuilder5.setMessage(StringIds.fromDateRequired);
                        alertBuilder5.show();
                        fromDateEdit.requestFocus(0);
                        return;
                    }
                    Calendar start = new GregorianCalendar();
                    start.setTime(fromDataFormated);
                    Calendar end = new GregorianCalendar();
                    end.setTime(toDateFormated);
                    // The differences count calendar fields only and ignore days. From 15/01 of
                    // one year to 20/01 of the next gives diffYear 1 and diffMonth 12, which
                    // passes, while 01/01 to 01/02 of the next year gives diffMonth 13 and is
                    // rejected.
                    int diffYear = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
                    int diffMonth = diffYear * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);

                    // The custom range may span at most twelve months
                    if (diffYear > 1) {
                        alertBuilder5.setMessage(StringIds.periodTooLong);
                        alertBuilder5.show();
                        toDateEdit.requestFocus(0);
                        return;
                    } else if (diffMonth > 12) {
                        alertBuilder5.setMessage(StringIds.periodTooLong);
                        alertBuilder5.show();
                        toDateEdit.requestFocus(0);
                        return;
                    }
                }

                // The connectivity check runs on the UI thread before the progress dialog opens,
                // so a missing network only produces an alert.
                if (!isNetworkAvailable(stmtgivenperiod.this)) {
                    alertBuilder5.setMessage(StringIds.noNetwork);
                    alertBuilder5.show();
                } else {
                    // The Handler in openStatementPdf dismisses this dialog on success and on
                    // failure alike.
                    progressDialog.show();
                    openStatementPdf();
                }
            }
        });

        // Until a tab is tapped, the spinner lists groupAccounts; the tab handlers swap in the
        // per-tab lists.
        accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, groupAccounts);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);


        // Switches the account spinner to firstTabAccounts and gives the other tab the inactive
        // background; a new adapter is built on every tap.
        firstTab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                secondTab.setBackground(getResources().getDrawable(ColorIds.tabInactive));
                accountAdapter = new ArrayAdapter(stmtgivenperiod.this, android.R.layout.simple_spinner_item, firstTabAccounts);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountSpinner.setAdapter(accountAdapter);
                accountAdapter.notifyDataSetChanged();
                accountSpinner.setClickable(true);
                accountSpinner.requestFocus(0);

            }
        });
        // Mirror of the first tab handler, using secondTabAccounts and dimming the first tab.
        secondTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                firstTab.setBackground(getResources().getDrawable(ColorIds.tabInactive));
                accountAdapter = new ArrayAdapter(stmtgivenperiod.this, android.R.layout.simple_spinner_item, secondTabAccounts);
                accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                accountSpinner.setAdapter(accountAdapter);
                accountAdapter.notifyDataSetChanged();
                accountSpinner.setClickable(true);
                accountSpinner.requestFocus(0);

            }
        });

        // Replaces the null starting values with empty strings, so length checks on them do not
        // fail before a request has run.
        errorMessage = "";
        selectedAccount = "";

        // The adapter wraps the transactions list itself, so a later clear and addAll on that list
        // followed by notifyDataSetChanged refreshes the view.
        transactionAdapter = new AmountAdapter(this, transactions);
        transactionList.setAdapter(transactionAdapter);

        // The positions must match the builders: position 0 sends trnDate as both bounds, 1 a
        // start up to seven days back, 2 the first of the month, and 3 the typed dates.
        periodSpinner = (Spinner) findViewById(ViewIds.periodSpinner);
        periodOptions.clear();
        periodOptions.add(0, getResources().getString(StringIds.periodToday));
        periodOptions.add(1, getResources().getString(StringIds.periodThisWeek));
        periodOptions.add(2, getResources().getString(StringIds.periodThisMonth));
        periodOptions.add(3, getResources().getString(StringIds.customPeriod));

        accountNumberText = (TextView) findViewById(ViewIds.accountNumberText);
        balanceText = (TextView) findViewById(ViewIds.balanceText);

        periodCodes.clear();
        periodCodes.add(0, "0");
        periodCodes.add(1, "1");
        periodCodes.add(2, "2");
        periodCodes.add(3, "3");

        // Filter positions drive the listener below: 0, 1 and 2 fill month-aligned ranges of
        // three, six and nine months, and 3 clears and unlocks the date fields.
        filterOptions.clear();
        filterOptions.add(0, getResources().getString(StringIds.lastThreeMonths));
        filterOptions.add(1, getResources().getString(StringIds.lastSixMonths));
        filterOptions.add(2, getResources().getString(StringIds.lastNineMonths));
        filterOptions.add(3, getResources().getString(StringIds.customRange));

        periodAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, periodOptions);
        periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setClickable(true);
        periodSpinner.requestFocus(0);

        filterAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, filterOptions);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setClickable(true);
        filterSpinner.requestFocus(0);
        // Fills both date fields from the chosen filter. Calendar field 2 is MONTH and field 1 is
        // YEAR; get(2) is zero-based, hence the +1 before formatting.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int month;
                int year;
                // Custom range: the fields are blanked and left editable for the pickers or for
                // typing.
                if (position == 3) {
                    fromDateEdit.setText("");
                    toDateEdit.setText("");
                    fromDateEdit.setEnabled(true);
                    toDateEdit.setEnabled(true);
                } else if (position == 0) {
                    calendar = Calendar.getInstance();
                    calendar.add(2, -3);
                    month = calendar.get(2) + 1;
                    year = calendar.get(1);
                    if (month < 10) {
                        fromDateEdit.setText("01/0" + month + "/" + year);
                    } else {
                        fromDateEdit.setText("01/" + month + "/" + year);
                    }
                    // The to date is the last day of the previous month, taken from a fixed table
                    // of month lengths. If the current month is May, month is 4 and the text is
                    // 30/04/ followed by the year.
                    calendar = Calendar.getInstance();
                    calendar.add(2, -1);
                    month = calendar.get(2) + 1;
                    year = calendar.get(1);
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                        if (month < 10) {
                            toDateEdit.setText("31/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("31/" + month + "/" + year);
                        }
                    } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (month < 10) {
                            toDateEdit.setText("30/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("30/" + month + "/" + year);
                        }
                    } else if (month == 2) {
                        // February gets 29 days when the year divides by 4 and 28 otherwise; month
                        // 2 is always one digit, so the leading zero is written inline.
                        if (year % 4 == 0) {
                            toDateEdit.setText("29/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("28/0" + month + "/" + year);
                        }
                    }
                    // Derived ranges are locked so they reach the request unchanged.
                    fromDateEdit.setEnabled(false);
                    toDateEdit.setEnabled(false);
                } else if (position == 1) {
                    calendar = Calendar.getInstance();
                    calendar.add(2, -6);
                    month = calendar.get(2) + 1;
                    year = calendar.get(1);
                    if (month < 10) {
                        fromDateEdit.setText("01/0" + month + "/" + year);
                    } else {
                        fromDateEdit.setText("01/" + month + "/" + year);
                    }
                    calendar = Calendar.getInstance();
                    calendar.add(2, -1);
                    month = calendar.get(2) + 1;
                    year = calendar.get(1);
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                        if (month < 10) {
                            toDateEdit.setText("31/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("31/" + month + "/" + year);
                        }
                    } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (month < 10) {
                            toDateEdit.setText("30/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("30/" + month + "/" + year);
                        }
                    } else if (month == 2) {
                        if (year % 4 == 0) {
                            toDateEdit.setText("29/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("28/0" + month + "/" + year);
                        }
                    }
                    fromDateEdit.setEnabled(false);
                    toDateEdit.setEnabled(false);
                } else if (position == 2) {
                    calendar = Calendar.getInstance();
                    calendar.add(2, -9);
                    month = calendar.get(2) + 1;
                    year = calendar.get(1);
                    if (month < 10) {
                        fromDateEdit.setText("01/0" + month + "/" + year);
                    } else {
                        fromDateEdit.setText("01/" + month + "/" + year);
                    }
                    calendar = Calendar.getInstance();
                    calendar.add(2, -1);
                    month = calendar.get(2) + 1;
                    year = calendar.get(1);
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                        if (month < 10) {
                            toDateEdit.setText("31/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("31/" + month + "/" + year);
                        }
                    } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                        if (month < 10) {
                            toDateEdit.setText("30/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("30/" + month + "/" + year);
                        }
                    } else if (month == 2) {
                        if (year % 4 == 0) {
                            toDateEdit.setText("29/0" + month + "/" + year);
                        } else {
                            toDateEdit.setText("28/0" + month + "/" + year);
                        }
                    }
                    fromDateEdit.setEnabled(false);
                    toDateEdit.setEnabled(false);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the custom-date rows only for position 3, and hides them and clears the dates for
        // the other periods. The rows and edits it touches are assigned later in onCreate, so it
        // relies on Spinner reporting its first selection at layout, after onCreate returns.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position < 3) {
                    periodRowOne.setVisibility(View.GONE);
                    periodRowTwo.setVisibility(View.GONE);
                    periodRowThree.setVisibility(View.GONE);
                    periodRowFour.setVisibility(View.GONE);
                    fromDateRow.setVisibility(View.GONE);
                    toDateRow.setVisibility(View.GONE);
                    fromDateEdit.setText("");
                    toDateEdit.setText("");
                } else {
                    fromDateRow.setVisibility(View.VISIBLE);
                    toDateRow.setVisibility(View.VISIBLE);

                    periodRowOne.setVisibility(View.VISIBLE);
                    periodRowTwo.setVisibility(View.VISIBLE);
                    periodRowThree.setVisibility(View.VISIBLE);
                    periodRowFour.setVisibility(View.VISIBLE);
                }
            }

            // When the selection disappears, this hides the four custom rows and clears both
            // dates.
            public void onNothingSelected(AdapterView<?> parent) {
                periodRowOne.setVisibility(View.GONE);
                periodRowTwo.setVisibility(View.GONE);
                periodRowThree.setVisibility(View.GONE);
                periodRowFour.setVisibility(View.GONE);
                fromDateEdit.setText("");
                toDateEdit.setText("");
            }
        });
        // The screen starts in input mode with the custom rows hidden and the dates empty; the
        // period listener toggles the rows afterwards.
        periodRowOne = (LinearLayout) findViewById(ViewIds.periodRowOne);
        periodRowTwo = (LinearLayout) findViewById(ViewIds.periodRowTwo);
        periodRowThree = (LinearLayout) findViewById(ViewIds.periodRowThree);
        periodRowFour = (LinearLayout) findViewById(ViewIds.periodRowFour);
        fromDateEdit = (EditText) findViewById(ViewIds.fromDateEdit);
        toDateEdit = (EditText) findViewById(ViewIds.toDateEdit);
        periodRowOne.setVisibility(View.GONE);
        periodRowTwo.setVisibility(View.GONE);
        periodRowThree.setVisibility(View.GONE);
        periodRowFour.setVisibility(View.GONE);
        fromDateEdit.setText("");
        toDateEdit.setText("");
        inputPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        messageText = (TextView) findViewById(ViewIds.messageText);
        titleText = (TextView) findViewById(ViewIds.titleText);
        titleText.setText(getResources().getString(StringIds.statementTitle));
        fromDateButton = (ImageButton) findViewById(ViewIds.fromDateButton);
        toDateButton = (ImageButton) findViewById(ViewIds.toDateButton);
        // These tags are the strings onClick(View) compares against, so the two must stay equal.
        fromDateButton.setTag("frmdate");
        fromDateButton.setOnClickListener(this);
        toDateButton.setOnClickListener(this);
        toDateButton.setTag("todate");
        // Both date pickers open on today's date; field 5 is DAY_OF_MONTH, field 2 MONTH and field
        // 1 YEAR.
        calendar = Calendar.getInstance();
        this.selectedDay = this.calendar.get(5);
        this.selectedMonth = this.calendar.get(2);
        this.selectedYear = this.calendar.get(1);

        // The dialog can't be cancelled, so it stays open until a Handler dismisses it after the
        // request finishes.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.pleaseWait));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(IconIds.appIcon);
        progressDialog.setCancelable(false);

        alertBuilder5 = new AlertDialog.Builder(this);
        alertBuilder5.setTitle(StringIds.dialogTitle);
        // The neutral button only closes the dialog. The builder is reused, and each later show
        // creates a new dialog with the latest message.
        alertBuilder5.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return;
            }
        });

        ((Button) findViewById(ViewIds.listButton)).setOnClickListener(new View.OnClickListener() {

            // List button: runs the same checks as the show button, then fetches the transaction
            // list and, on success or an empty result, the balance.
            public void onClick(View v) {
                // Cleared so that an onResult arriving afterwards does not open a PDF.
                showPdfDirectly = false;
                if (accountSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.selectPrompt))) {
                    alertBuilder5.setMessage(StringIds.accountRequired);
                    alertBuilder5.show();
                    accountSpinner.requestFocus(0);
                    return;
                }

                selectedAccount = accountSpinner.getSelectedItem().toString();

                if (periodSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.customPeriod))) {
                    if (fromDateEdit.getText().toString().length() == 0) {
                        alertBuilder5.setMessage(StringIds.fromDateRequired);
                        alertBuilder5.show();
                        fromDateEdit.requestFocus(0);
                        return;
                    }

                    if (toDateEdit.getText().toString().length() == 0) {
                        alertBuilder5.setMessage(StringIds.toDateRequired);
                        alertBuilder5.show();
                        toDateEdit.requestFocus(0);
                        return;
                    }

                    DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date fromDataFormated = null;
                    Date toDateFormated = null;
                    try {
                        fromDataFormated = simpleDateFormat.parse(fromDateEdit.getText().toString());
                        toDateFormated = simpleDateFormat.parse(toDateEdit.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        alertBuilder5.setMessage(StringIds.fromDateRequired);
                        alertBuilder5.show();
                        fromDateEdit.requestFocus(0);
                        return;
                    }
                    Calendar start = new GregorianCalendar();
                    start.setTime(fromDataFormated);
                    Calendar end = new GregorianCalendar();
                    end.setTime(toDateFormated);
                    int diffYear = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
                    int diffMonth = diffYear * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
                    if (diffYear > 1) {
                        alertBuilder5.setMessage(StringIds.periodTooLong);
                        alertBuilder5.show();
                        toDateEdit.requestFocus(0);
                        return;
                    } else if (diffMonth > 12) {
                        alertBuilder5.setMessage(StringIds.periodTooLong);
                        alertBuilder5.show();
                        toDateEdit.requestFocus(0);
                        return;
                    }
                }

                if (!isNetworkAvailable(stmtgivenperiod.this)) {
                    alertBuilder5.setMessage(StringIds.noNetwork);
                    alertBuilder5.show();
                } else {
                    progressDialog.show();
                    // Created here on the UI thread, so handleMessage runs there and may touch
                    // views. The worker only signals it with sendEmptyMessage(0) after filling
                    // response and errorMessage.
                    final Handler handler = new Handler() {

                        public void handleMessage(Message msg) {
                            // The result panel is shown even on failure, so the error text appears
                            // there and back returns to input mode.
                            inputPanel.setVisibility(View.GONE);
                            resultPanel.setVisibility(View.VISIBLE);
                            viewState = "2";

                            // loadBalance sends this text as the account, so it has to be set
                            // before loadBalance is called below.
                            accountNumberText.setText(accountSpinner.getSelectedItem().toString());
                            // On failure the transaction table is emptied and no balance is
                            // requested.
                            if (errorMessage.length() > 0) {
                                progressDialog.dismiss();
                                messageText.setText(errorMessage);
                                ((TableLayout) findViewById(ViewIds.transactionTable)).removeAllViews();
                                return;
                            }
                            ArrayList items = new ArrayList();
                            // A missing or non-numeric COUNT leaves count at 0, which takes the
                            // no-transactions branch below.
                            int count = 0;
                            try {
                                count = Integer.parseInt(parseTagValueChecked(response, "COUNT"));
                            } catch (NumberFormatException e) {
                            }
                            // With count 3, the parser reads tags with the suffixes 1 to 3. If no
                            // row survives parsing, the earlier rows stay in the list.
                            if (count > 0) {
                                items = parseTransactions(response, count);
                                if (!(items == null || items.size() <= 0)) {
                                    transactionList.setVisibility(View.VISIBLE);
                                    transactions.clear();
                                    transactions.addAll(items);
                                    transactionAdapter.notifyDataSetChanged();
                                }
                                // Dismissed before loadBalance, which shows the same dialog again
                                // for its own request.
                                progressDialog.dismiss();
                                loadBalance();
                                return;
                            }
                            // No transactions: the list is hidden and the message appears as an
                            // alert, but the balance is still fetched.
                            progressDialog.dismiss();
                            loadBalance();
                            transactionList.setVisibility(View.GONE);
                            messageText.setVisibility(View.GONE);
                            messageText.setText(getResources().getString(StringIds.noTransactions));
                            alertBuilder5.setMessage(getResources().getString(StringIds.noTransactions));
                            alertBuilder5.show();
                        }
                    };
                    // Network work stays off the UI thread; results travel back only through the
                    // shared fields and the Handler message.
                    new Thread() {

                        public void run() {
                            try {
                                // Cleared first, so only a failure found during this request
                                // leaves text in it.
                                errorMessage = "";
                                // The period is read by position and turned into dates by
                                // buildTransactionListRequest; the checksum of that XML is then
                                // appended to it before sending.
                                requestXml = buildTransactionListRequest(selectedAccount, periodSpinner.getSelectedItemPosition());
                                requestChecksum = sha512Hash(requestXml);
                                requestXml = appendChecksum(requestXml, requestChecksum);
                                final HttpClient httpClient = createHttpClient();
                                final HttpParams httpParams = httpClient.getParams();
                                // Connecting and reading each time out after 120000 ms, which is
                                // two minutes.
                                HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                                HttpConnectionParams.setSoTimeout(httpParams, 120000);
                                final HttpPost httppost = new HttpPost("https://apps.mobilebank.example/MWWS/Accounts.asmx/GetTransactionList");
                                final List nameValuePairs = new ArrayList();
                                // The XML is sent as a single UTF-8 form field named strRequest.
                                nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                                final HttpEntity httpEntity = httpClient.execute(httppost).getEntity();
                                if (httpEntity != null) {
                                    response = EntityUtils.toString(httpEntity);
                                    // Upper-casing lets every later lookup use upper-case tag and
                                    // entity names; it also makes the transaction text itself
                                    // upper case.
                                    response = response.toUpperCase();
                                    // A reply that starts with a doctype or with an error HTML
                                    // page is a server page rather than a result, and each kind
                                    // gets its own message.
                                    if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                        if (response.toUpperCase().startsWith("<!DOCTYPE")) {
                                            errorMessage = getResources().getString(StringIds.serverPageError);
                                        } else {
                                            errorMessage = getResources().getString(StringIds.serverError);
                                        }
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                }
                                // Only replies that contain the VSTLRESPONSE tag name after the
                                // first character are parsed; anything else ends as
                                // invalidResponse.
                                if (response.indexOf("VSTLRESPONSE") > 0) {
                                    // The upper-cased response still carries escaped markup, unescape it twice
                                    decodedResponse = response;
                                    // Each pass decodes &LT; and &GT; before &AMP;, so one pass
                                    // turns &AMP;LT; only into &LT;, and the second pass yields
                                    // the bare bracket.
                                    decodedResponse = replaceText(decodedResponse, "&LT;", "<");
                                    decodedResponse = replaceText(decodedResponse, "&GT;", ">");
                                    decodedResponse = replaceText(decodedResponse, "&AMP;", "&");
                                    decodedResponse = replaceText(decodedResponse, "&LT;", "<");
                                    decodedResponse = replaceText(decodedResponse, "&GT;", ">");
                                    decodedResponse = replaceText(decodedResponse, "&AMP;", "&");
                                    // The checksum is recomputed over the decoded VSTLRESPONSE
                                    // element rebuilt with its tags, so it covers that element
                                    // only.
                                    String calculatedChecksum = sha512Hash("<VSTLRESPONSE>" + extractXmlTag(decodedResponse, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                                    // The check happens only when a VSTLCHECKSUM tag is present.
                                    // The comparison ignores case because the reply was
                                    // upper-cased.
                                    if (response.indexOf("VSTLCHECKSUM") > 0) {
                                        String receivedChecksum = extractXmlTag(decodedResponse, "VSTLCHECKSUM");
                                        if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum)) {
                                            errorMessage = getResources().getString(StringIds.invalidResponse);
                                            handler.sendEmptyMessage(0);
                                            return;
                                        }
                                    }
                                    // RESULTCODE 0 is success and leaves errorMessage empty; any
                                    // other code shows RESULTDESC.
                                    String resultCode = extractXmlTag(decodedResponse, "RESULTCODE");
                                    if (resultCode.equals("0")) {
                                        errorMessage = "";
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                    errorMessage = extractXmlTag(decodedResponse, "RESULTDESC");
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                                errorMessage = getResources().getString(StringIds.invalidResponse);
                                handler.sendEmptyMessage(0);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMessage = getResources().getString(StringIds.connectionError);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Handles both date buttons by their tags; ids 999 and 1000 choose which picker onCreateDialog
     * builds. Activity keeps dialogs created through showDialog, so each picker is built once and
     * reopens where it was left.
     */
    public void onClick(View v) {
        if (v.getTag().toString().equalsIgnoreCase("frmdate")) {
            showDialog(999);
        } else if (v.getTag().toString().equalsIgnoreCase("todate")) {
            showDialog(1000);
        }
    }

    /**
     * Both pickers start on the selectedYear, selectedMonth and selectedDay taken in onCreate, and
     * they differ only in the listener that receives the date.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                return new DatePickerDialog(this, this.fromDateListener, this.selectedYear, this.selectedMonth, this.selectedDay);
            case 1000:
                return new DatePickerDialog(this, this.toDateListener, this.selectedYear, this.selectedMonth, this.selectedDay);
            default:
                return null;
        }
    }

    /**
     * Writes the picked date as dd/MM/yyyy. The picker's month is zero-based, so month index 2
     * with day 5 becomes 05/03 followed by the year, matching the pattern the button handlers
     * parse.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String day;
            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth;
            } else {
                day = String.valueOf(dayOfMonth);
            }
            String month;
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                month = "0" + monthOfYear;
            } else {
                month = String.valueOf(monthOfYear);
            }
            fromDateEdit.setText(day + "/" + month + "/" + year);
        }
    };
    /**
     * Same formatting as fromDateListener, written into the to-date field.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String day;
            if (dayOfMonth < 10) {
                day = "0" + dayOfMonth;
            } else {
                day = String.valueOf(dayOfMonth);
            }
            String month;
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                month = "0" + monthOfYear;
            } else {
                month = String.valueOf(monthOfYear);
            }
            toDateEdit.setText(day + "/" + month + "/" + year);
        }
    };

    /**
     * Starts a worker that requests the statement, plus a Handler that saves the returned PDF. The
     * caller has already checked the input and shown the progress dialog.
     */
    private void openStatementPdf() {

        final Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                // Dismissed first, so the dialog closes on every outcome.
                progressDialog.dismiss();
                if (errorMessage.length() > 0) {
                    messageText.setText(errorMessage);
                    // Besides the message text, RESULTCODE 921 also shows RESULTDESC in the
                    // inherited alertBuilder.
                    if (parseTagValueChecked(response, "RESULTCODE").equals("921")) {
                        alertBuilder.setMessage(parseTagValueChecked(response, "RESULTDESC"));
                        alertBuilder.show();
                    }
                    return;
                }

                // Files go under the app-specific Documents directory in a Statements folder;
                // mkdir creates only that last level.
                String lastFilePath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
                // The name depends only on the prefix and the account text, and the stream opens
                // with append set to false, so a new statement for the same account replaces the
                // earlier file.
                String name = getResources().getString(StringIds.statementFilePrefix) + "_AccountStatement_"+ accountSpinner.getSelectedItem().toString();
                String path = lastFilePath + "/Statements/";
                File folder = new File(lastFilePath, "Statements");
                if (folder.exists() || folder.isDirectory()) {

                } else {
                    folder.mkdir();
                }
                File newPdf = new File(path + name + ".pdf");
                // The DOCIMG text is decoded with the default Base64 flags; this runs only when
                // errorMessage is empty.
                byte[] pdfAsBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
                try {
                    FileOutputStream fos = new FileOutputStream(newPdf, false);
                    fos.write(pdfAsBytes);
                    fos.flush();
                    fos.close();
                    Toast.makeText(stmtgivenperiod.this, getResources().getString(StringIds.fileSaved), Toast.LENGTH_SHORT).show();
                    try {
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                        // The authority must equal the FileProvider declared for this package with
                        // the .provider suffix. The read-grant flag lets the viewer open the
                        // content URI, and NO_HISTORY keeps the viewer out of the back stack.
                        Uri pdfUri = FileProvider.getUriForFile(stmtgivenperiod.this, getPackageName() + ".provider", newPdf);
                        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        pdfIntent.setDataAndType(pdfUri, "application/pdf");
                        startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Context appContext = ControlApplication.appContext;
                        Toast.makeText(appContext, appContext.getResources().getString(StringIds.noPdfViewer), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(stmtgivenperiod.this, "Pdf open pb: " + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                } catch (FileNotFoundException e) {
                    // A failed write skips both the saved toast and the viewer.
                    e.printStackTrace();

                } catch (IOException j) {
                    j.printStackTrace();
                }

            }
        };

        // Unlike the list path, this reply is neither upper-cased nor entity-decoded; its tags are
        // read with parseTagValue from the text as received.
        new Thread() {

            public void run() {
                try {
                    // All three shared fields are reset, so the Handler reads only what this
                    // request produces.
                    errorMessage = "";
                    pdfBase64 = "";
                    response = "";
                    // buildStatementRequest also stores the chosen bounds in the fromDate and
                    // toDate fields.
                    requestXml = buildStatementRequest(selectedAccount, periodSpinner.getSelectedItemPosition());
                    requestChecksum = sha512Hash(requestXml);
                    requestXml = appendChecksum(requestXml, requestChecksum);
                    final HttpClient httpClient = createHttpClient();
                    final HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);
                    final HttpPost httppost = new HttpPost("https://apps.mobilebank.example/MWWS/Accounts.asmx/GetAcDetailsForPartyStmt");
                    final List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    final HttpEntity httpEntity = httpClient.execute(httppost).getEntity();
                    // With a null entity, response keeps the empty string set above and the
                    // request ends as invalidResponse.
                    if (httpEntity != null) {
                        response = EntityUtils.toString(httpEntity);
                        response = response;
                        if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            if (response.toUpperCase().startsWith("<!DOCTYPE")) {
                                errorMessage = getResources().getString(StringIds.serverPageError);
                            } else {
                                errorMessage = getResources().getString(StringIds.serverError);
                            }
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }
                    // Success copies DOCIMG into pdfBase64 for the Handler; any other RESULTCODE
                    // becomes the error text.
                    if (response.indexOf("VSTLRESPONSE") > 0) {
                        String resultCode = parseTagValue(response, "RESULTCODE");
                        if (resultCode.equals("0")) {
                            progressDialog.dismiss();
                            errorMessage = "";
                            pdfBase64 = parseTagValue(response, "DOCIMG");
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        progressDialog.dismiss();
                        errorMessage = parseTagValue(response, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    errorMessage = getResources().getString(StringIds.invalidResponse);
                    handler.sendEmptyMessage(0);
                    return;


                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = getResources().getString(StringIds.connectionError);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();


    }


    /**
     * Balance request XML with a fresh UUID on each call. The account is whatever text the caller
     * passes, here the account shown in the result panel.
     */
    private String buildBalanceRequest(String account) {
        return "<VSTLREQUEST><REQUESTTYPE>GETBALANCE</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>" + "<ACNO>" + account + "</ACNO>" + "<CUSTID>" + customerId + "</CUSTID><CUSTOMERGROUP>0</CUSTOMERGROUP>" + requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Fetches and shows the available balance of the account in accountNumberText. Failures go
     * through the inherited lastMessage rather than errorMessage.
     */
    private void loadBalance() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // On any failure the balance shows 0.00.
                if (lastMessage.length() > 0) {
                    balanceText.setText("0.00");
                    return;
                }
                // The amount pattern comes from preferences and defaults to ###,###.00. With it,
                // 1234.5 shows as 1,234.50 and 0.5 as .50, because the pattern asks for no integer
                // zero.
                double availBalance = Double.parseDouble(parseTagValueChecked(balanceResponse, "AVAILABLEBAL"));
                String format = PreferenceHelper.getString(stmtgivenperiod.this, "AMOUNTFORMAT", "###,###.00");
                NumberFormat df = new DecimalFormat(format);
                balanceText.setText(df.format(availBalance));
            }
        };
        progressDialog.show();
        new Thread() {
            public void run() {
                try {
                    // sendRequest gets the service file, the method name, the request XML and a
                    // flag. Both branches below send the same message, and the Handler decides by
                    // lastMessage.
                    balanceResponse = sendRequest(stmtgivenperiod.this, "CoreAccounts.asmx", "GetBalance", buildBalanceRequest(accountNumberText.getText().toString()), "1");
                    if (lastMessage.length() > 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    lastMessage = getResources().getString(StringIds.connectionError);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Turns the period position into FROMDATE and TODATE relative to BankActivity.trnDate and
     * builds the statement request XML. If trnDate does not parse, cal keeps the current device
     * date.
     */
    private String buildStatementRequest(String accNo, int option) {
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            sdf.parse(BankActivity.trnDate);
            cal.setTime(sdf.parse(BankActivity.trnDate));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String mm;
        if (option == 0) {
            fromDate = BankActivity.trnDate;
            toDate = BankActivity.trnDate;
        } else if (option == 1) {
            // Start seven days back, but not before the first of the month
            int day_of_month = cal.get(Calendar.DATE);
            int startDay;
            // For a trnDate on day 12 the start is 05, and for day 6 it is 01. Month and year come
            // from trnDate, so the range stays inside that month.
            if (day_of_month <= 7) {
                startDay = 1;
            } else {
                startDay = day_of_month - 7;
            }
            String dd = String.valueOf(startDay);
            if (startDay < 10) {
                dd = "0" + String.valueOf(startDay);
            }
            int month = cal.get(Calendar.MONTH);
            month = month + 1;
            int year = cal.get(Calendar.YEAR);
            mm = String.valueOf(month);
            if (month < 10) {
                mm = "0" + String.valueOf(month);
            }
            fromDate = dd + "/" + mm + "/" + year;
            toDate = BankActivity.trnDate;
        } else if (option == 2) {
            // The month option runs from the first of trnDate's month up to trnDate itself.
            int month = cal.get(Calendar.MONTH);
            month = month + 1;
            int year = cal.get(Calendar.YEAR);
            mm = String.valueOf(month);
            if (month < 10) {
                mm = "0" + String.valueOf(month);
            }
            fromDate = "01" + "/" + mm + "/" + year;
            toDate = BankActivity.trnDate;
        } else if (option == 3) {
            // Custom period: the typed or picked text is sent as it stands.
            fromDate = this.fromDateEdit.getText().toString();
            toDate = this.toDateEdit.getText().toString();
        }
        // Compared with the transaction list request, this one adds a CUSTID and a DOCIMG element
        // set to 1; NOOFENTRIES and ORDER are fixed values.
        return "<VSTLREQUEST>" + "<REQUESTTYPE>GETACDETAILSFORPARTYSTMT</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>34</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<ACNO>" + accNo + "</ACNO>" + "<FROMDATE>" + fromDate + "</FROMDATE>" + "<TODATE>" + toDate + "</TODATE>" + "<CUSTID>" + customerId + "</CUSTID>" + "<NOOFENTRIES>99999999</NOOFENTRIES>" + "<ORDER>0</ORDER>" + "<DOCIMG>1</DOCIMG>" + requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Works out the dates the same way as buildStatementRequest, but into locals, so the fromDate
     * and toDate fields keep what the last statement request set. A position outside 0 to 3 leaves
     * both dates null, and string concatenation writes them as the text null.
     */
    private String buildTransactionListRequest(String accNo, int option) {
        String toDate;
        String fromDate;
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            sdf.parse(BankActivity.trnDate);
            cal.setTime(sdf.parse(BankActivity.trnDate));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        String mm;
        if (option == 0) {
            fromDate = BankActivity.trnDate;
            toDate = fromDate;
        } else {
            if (option == 1) {
                // Start seven days back, but not before the first of the month
                int day_of_month = cal.get(Calendar.DATE);
                int startDay;
                // Same clamp as in buildStatementRequest: day 3 starts at 01 and day 20 at 13.
                if (day_of_month <= 7) {
                    startDay = 1;
                } else {
                    startDay = day_of_month - 7;
                }
                String dd = String.valueOf(startDay);
                if (startDay < 10) {
                    dd = "0" + String.valueOf(startDay);
                }
                int month = cal.get(Calendar.MONTH);
                month = month + 1;
                int year = cal.get(Calendar.YEAR);
                mm = String.valueOf(month);
                if (month < 10) {
                    mm = "0" + String.valueOf(month);
                }
                fromDate = dd + "/" + mm + "/" + year;
                toDate = BankActivity.trnDate;
            } else {
                if (option == 2) {
                    int month = cal.get(Calendar.MONTH);
                    month = month + 1;
                    int year = cal.get(Calendar.YEAR);
                    mm = String.valueOf(month);
                    if (month < 10) {
                        mm = "0" + String.valueOf(month);
                    }
                    fromDate = "01" + "/" + mm + "/" + year;
                    toDate = BankActivity.trnDate;
                } else {
                    if (option == 3) {
                        fromDate = this.fromDateEdit.getText().toString();
                        toDate = this.toDateEdit.getText().toString();
                    } else {
                        fromDate = null;
                        toDate = fromDate;
                    }
                }
            }
        }
        return "<VSTLREQUEST>" + "<REQUESTTYPE>GETTRANSACTIONLIST</REQUESTTYPE>" + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + "<PROGID>33</PROGID>" + "<CHANNEL>MB</CHANNEL>" + "<SUBCHANNEL>MB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>" + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<ACNO>" + accNo + "</ACNO>" + "<FROMDATE>" + fromDate + "</FROMDATE>" + "<TODATE>" + toDate + "</TODATE>" + "<NOOFENTRIES>99999999</NOOFENTRIES>" + "<ORDER>0</ORDER>" + requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Builds one HashMap per transaction from tags numbered 1 to count, keyed by the tag name
     * without its number. A row whose parsing throws is dropped, so the result may hold fewer than
     * count maps.
     */
    private ArrayList parseTransactions(String myX, int count) {
        ArrayList items = new ArrayList();
        for (int i = 1; i <= count; i++) {
            HashMap item = new HashMap();
            try {
                item.put("CRDR", parseTagValueChecked(myX, "CRDR" + String.valueOf(i)));
                item.put("AMOUNT", parseTagValueChecked(myX, "AMOUNT" + String.valueOf(i)));
                item.put("TRNREFNO", parseTagValueChecked(myX, "TRNREFNO" + String.valueOf(i)));
                item.put("PARTICULARS", parseTagValueChecked(myX, "PARTICULARS" + String.valueOf(i)));
                item.put("VALUEDATE", parseTagValueChecked(myX, "VALUEDATE" + String.valueOf(i)));
                item.put("RUNBAL", parseTagValueChecked(myX, "RUNBAL" + String.valueOf(i)));
                item.put("ACNO", parseTagValueChecked(myX, "ACNO" + String.valueOf(i)));
                item.put("COUNTERACNO", parseTagValueChecked(myX, "COUNTERACNO" + String.valueOf(i)));
                item.put("COUNTERNAME", parseTagValueChecked(myX, "COUNTERNAME" + String.valueOf(i)));
                item.put("COUNTERMOBILE", parseTagValueChecked(myX, "COUNTERMOBILE" + String.valueOf(i)));
                item.put("INSTRUMENTCODE", parseTagValueChecked(myX, "INSTRUMENTCODE" + String.valueOf(i)));
                item.put("TDATE", parseTagValueChecked(myX, "TDATE" + String.valueOf(i)));
                item.put("EXCHRATE", parseTagValueChecked(myX, "EXCHRATE" + String.valueOf(i)));
                item.put("FCYAMT", parseTagValueChecked(myX, "FCYAMT" + String.valueOf(i)));
                items.add(item);
            } catch (Exception e) {
            }
        }
        // With count 3, the rows parsed from suffixes 1, 2 and 3 come out in the order 3, 2, 1.
        Collections.reverse(items);
        return items;
    }

    /**
     * A callback result of 0 opens the given value with the inherited openPdf, but only after the
     * show button has set showPdfDirectly.
     */
    @Override
    public void onResult(Integer result, String value) {
        if (result == 0) {
            if (showPdfDirectly) {
                openPdf(value);
            }
        }
    }

    /**
     * From the result panel, back returns to input mode and resets both spinners to position 0;
     * from input mode it closes the activity.
     */
    public void onBackPressed() {
        if (viewState.equals("1")) {
            finish();
            return;
        }

        inputPanel.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        // Setting the period back to 0 fires the period listener when the selection changes, and
        // that listener hides the custom rows.
        accountSpinner.setSelection(0);
        periodSpinner.setSelection(0);
        viewState = "1";
    }


    /**
     * Routes the hardware back key through onBackPressed and consumes it; other keys go to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides from here on only call through to the superclass.
     */
    public void onStop() {
        super.onStop();
    }

    public void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
