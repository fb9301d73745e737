/*
 * Looks up an IMPS transaction by the reference number the user types. onCreate inflates the
 * layout, binds the result views, fills the spinner from operativeAccounts, and builds a progress
 * dialog plus an alert builder whose button only dismisses the alert. buildImpsRequestXml
 * assembles the GETIMPSTRN query for an account and reference, and the submit button is handed to
 * ViewImpsTransferSubmitClickListener together with this activity and that alert builder. The
 * remaining lifecycle overrides only call through to the superclass.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

public class ViewIMPSTransfer extends BankActivity {
  /**
   * Package-private, so other classes in com.torletec, such as the submit listener, can reach
   * these fields.
   */
  String requestXml="", checksum="";
  String response= null;
  String errorMessage = null;
  EditText referenceField;
  TextView trnTypeView, refNoView, trnDateView, accountView, amountView, mobileView, benMmidView, statusView, labelView, benLabelView;
  Spinner spinner;
  LinearLayout resultLayout;
  ArrayAdapter spinnerAdapter;
  ProgressDialog progressDialog;
  private Button submitButton;
  private ImageView homeButton, closeButton;

  /**
   * Final, so subclasses cannot replace it; each call gets a new UUID, and only docRefNo is
   * HTML-escaped, with bankAc placed into ACNO as given.
   */
  final String buildImpsRequestXml(String bankAc, String docRefNo) {
	  return "<VSTLREQUEST>" +
			  "<REQUESTTYPE>GETIMPSTRN</REQUESTTYPE>" +
			  "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			  "<PROGID>11</PROGID>" +
			  "<CHANNEL>MB</CHANNEL>"+
			  "<SUBCHANNEL>MB</SUBCHANNEL>"+
			  "<APPSERVLOG>APP1</APPSERVLOG>"+
			  "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"+
			  "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
			  "<TPIN></TPIN>" +
			  "<MODULETYPE>2</MODULETYPE>"+
			  "<CUSTID>"+customerId+"</CUSTID>"+
			  "<ACNO>" + bankAc+ "</ACNO>" +
			  // user input is escaped so it cannot add tags to the request
			  "<IMPSTRNREFNO>" + TextUtils.htmlEncode(docRefNo)+ "</IMPSTRNREFNO>" +
			  "<MOBNO>" + mobileNumber+ "</MOBNO>" +
			  "<PRIMAC>0</PRIMAC>" +
			  "<QUERY>1</QUERY>" +
			  requestFooter +
			  "</VSTLREQUEST>";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The layout is inflated with no parent and then set as the whole content view.
    setContentView(LayoutInflater.from(this).inflate(LayoutIds.viewImpsTransfer, null));
    trnTypeView = findViewById(ViewIds.impsTrnTypeView);
    refNoView = findViewById(ViewIds.impsRefNoView);
    trnDateView = findViewById(ViewIds.impsTrnDateView);
    accountView = findViewById(ViewIds.impsAccountView);
    amountView = findViewById(ViewIds.impsAmountView);
    mobileView = findViewById(ViewIds.impsMobileView);
    benMmidView = findViewById(ViewIds.impsBenMmidView);
    statusView = findViewById(ViewIds.impsStatusView);
    referenceField = findViewById(ViewIds.impsReferenceField);
    benLabelView = findViewById(ViewIds.impsBenLabelView);
    labelView = findViewById(ViewIds.impsLabelView);
    submitButton = (Button) findViewById(ViewIds.impsSubmitButton);
    spinner = findViewById(ViewIds.impsSpinner);
    resultLayout = (LinearLayout) findViewById(ViewIds.impsResultLayout);
    progressDialog = new ProgressDialog(ViewIMPSTransfer.this);
    progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
    progressDialog.setTitle(ResourceIds2.impsTitle);
    progressDialog.setIndeterminate(true);
    progressDialog.setIcon(DrawableIds.dialogIcon);
    // Not cancelable, so the user cannot dismiss it while a lookup is running.
    progressDialog.setCancelable(false);
    // The spinner lists operativeAccounts, but the selected account is not used in the request, because
    // the thread always passes an empty ACNO.
    spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerAdapter);
    spinner.setClickable(true);
    spinner.requestFocus(0);

	// handle Home button click
	homeButton = findViewById(ViewIds.homeButton);

    homeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showExitDialog(ViewIMPSTransfer.this);
      }
    });

	// handle Close button click
	closeButton = findViewById(ViewIds.closeButton);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Its neutral button only dismisses the alert, leaving the screen open for another lookup.
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle(ResourceIds2.impsTitle);
    dialogBuilder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });

    // Unlike dialogBuilder, this builder's button closes the activity.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(ResourceIds2.impsTitle);
    alertDialogBuilder.setNeutralButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        finish();
      }
    });

    // handle submit button click
    submitButton.setOnClickListener(new ViewImpsTransferSubmitClickListener(ViewIMPSTransfer.this, dialogBuilder));
  }

  /**
   * Each of these overrides only calls the superclass method and adds no behavior.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
