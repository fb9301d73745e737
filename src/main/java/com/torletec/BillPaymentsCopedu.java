/*
 * Runs a bill-payment screen in three network steps. The user picks a service and debit account
 * and presses check bill: buildBillRequest reads that service's inputs into detailXml and
 * amountInput, and the bill-details reply fills the result frame. The first press of continue
 * sends a preview (previewPayment). The reply's SCROLLID is stored in scrollId and may reveal OTP
 * and transaction-PIN fields. The second press confirms with makePayment. Each step builds an XML
 * request on shared fields, posts it from a worker thread and passes the outcome to a main-thread
 * Handler through responseText and errorMessage. referenceNo stays fixed across all three steps of
 * one payment.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;



import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;




import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.PackageAdapter;
import app.resources.ResourceIds;
import resources.StringIds;


/**
 * Several members used here are not declared in this class, so they come from BankActivity or its
 * ancestors: progressDialog, userAlphaCode, customerId, trnDate, requestFooter, operativeAccounts,
 * and the helpers sha512Hash, appendChecksum, createHttpClient, parseTagValueChecked,
 * xorEncodeBase64 and showExitDialog.
 */
public class BillPaymentsCopedu extends BankActivity {

    private ImageView backImage;
    private ImageView closeImage;
    /**
     * Single amount field for the whole flow. buildBillRequest copies the chosen service's amount
     * into it and a package click overwrites it. The preview and payment requests send it as
     * AMOUNT, and the success message quotes it.
     */
    private EditText amountInput;
    /**
     * Set by buildBillRequest to the selected service name and read back when the success message
     * is composed.
     */
    private TextView serviceNameView;
    private TextView electricityMeterView;
    private TextView electricityNameView;
    private TextView electricityMinView;
    private TextView electricityMaxView;
    private TextView waterMeterView;
    private TextView waterNameView;
    private TextView waterMinView;
    private TextView waterBillView;
    private TextView airtimeNumberView;
    private TextView airtimeNameView;
    private TextView airtimeMinView;
    private TextView airtimeMaxView;
    private TextView startimeCardView;
    private TextView startimeNameView;
    private TextView startimeEmptyView;
    private TextView dstvCardView;
    private TextView dstvNameView;
    private TextView canalEmptyView;

    /**
     * Read only by buildPaymentRequest, which passes each value through xorEncodeBase64 before
     * placing it in EMAILPIN and TPIN.
     */
    private EditText otpInput;
    private EditText tpinInput;
    /**
     * One identifier/amount pair per service position 1 to 8. The check bill listener checks them
     * for emptiness and buildBillRequest reads them; the other positions' pairs are ignored.
     */
    private EditText electricityMeterInput;
    private EditText electricityAmountInput;
    private EditText waterMeterInput;
    private EditText waterAmountInput;
    private EditText airtimeNumberInput;
    private EditText airtimeAmountInput;
    private EditText startimeCardInput;
    private EditText startimeAmountInput;
    private EditText dstvCardInput;
    private EditText dstvAmountInput;
    private EditText canalCardInput;
    private EditText canalAmountInput;
    private EditText ruraDocumentInput;
    private EditText ruraAmountInput;
    private EditText lteReferenceInput;
    private EditText lteAmountInput;

    /**
     * Input layouts, one per service position 1 to 8, toggled by the service spinner's
     * item-selected listener.
     */
    private LinearLayout electricityLayout;
    private LinearLayout waterLayout;
    private LinearLayout airtimeLayout;
    private LinearLayout startimeLayout;
    private LinearLayout dstvLayout;
    private LinearLayout canalLayout;
    private LinearLayout ruraLayout;
    private LinearLayout lteLayout;
    /**
     * Result-side layouts that show the bill-details reply. Only positions 1, 2, 3, 4 and 6 have
     * one here.
     */
    private LinearLayout electricityDetailsLayout;
    private LinearLayout waterDetailsLayout;
    private LinearLayout airtimeDetailsLayout;
    private LinearLayout startimeDetailsLayout;
    private LinearLayout canalDetailsLayout;

    /**
     * serviceSpinner's position selects the branch in every per-service decision: visibility,
     * validation, request building and result display. accountSpinner's position indexes
     * operativeAccounts for DRACNO.
     */
    private Spinner serviceSpinner;
    private Spinner accountSpinner;

    /**
     * Index-aligned lists filled in onCreate; serviceNames backs the service spinner, so a name's
     * index is the spinner position the code branches on.
     */
    private ArrayList serviceCodes = new ArrayList();
    private ArrayList serviceNames = new ArrayList();

    private ArrayAdapter accountAdapter;
    private ArrayAdapter serviceAdapter;
    private Button continueButton;
    private Button checkBillButton;
    private Button newPaymentButton;
    private Button cancelButton;

    /**
     * formFrame holds the entry form and resultFrame the bill details. A successful bill check
     * shows resultFrame, and the new-payment button swaps back.
     */
    private FrameLayout formFrame;
    private FrameLayout resultFrame;

    /**
     * Their visibility doubles as a flag: the continue listener only requires an OTP or PIN when
     * the matching layout is visible, which previewPayment's handler decides.
     */
    private LinearLayout otpLayout;
    private LinearLayout tpinLayout;

    /**
     * Builders are reused: each error sets a new message and calls show, which creates a fresh
     * dialog from the builder.
     */
    private AlertDialog.Builder errorDialog;
    private AlertDialog.Builder successDialog;

    /**
     * Written by the worker threads and read by the Handlers once a message arrives. An empty
     * errorMessage means success and a non-empty one is shown as the error. Every worker path
     * assigns errorMessage before sending a message.
     */
    String responseText = null;
    String errorMessage = null;
    /**
     * requestXml is overwritten by each step with the built request plus checksum. requestChecksum
     * is the sha512Hash value of the request before appendChecksum is applied.
     */
    private String requestXml = "";
    private String requestChecksum = "";

    private LinearLayout startimePackagesLayout;
    private LinearLayout canalPackagesLayout;
    private ListView startimePackagesList;
    private ListView canalPackagesList;
    private PackageAdapter startimeAdapter;
    private PackageAdapter canalAdapter;

    private ArrayList accountChoices = new ArrayList();
    private ArrayList serviceChoices = new ArrayList();

    /**
     * Backing rows for the two package lists. The item-click listeners index into these same
     * objects, so they are refilled in place and never reassigned.
     */
    ArrayList<HashMap<String, String>> startimePackages = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> canalPackages = new ArrayList<HashMap<String, String>>();

    /**
     * Per-service fragment (CUSTNO, AMOUNT, PRODID) that only buildBillRequest fills. The preview
     * and payment requests embed it as is, so a bill check must have run for them to carry
     * customer details.
     */
    String detailXml = "";

    /**
     * Built by generateReference in onCreate and again on new payment. Bill, preview and payment
     * requests share it as REFNO.
     */
    private String referenceNo;
    /**
     * Empty means no preview has succeeded yet. It decides whether continue previews or pays, and
     * is sent back as TSCROLLID in the payment request.
     */
    private String scrollId = "";

    /**
     * Final step. It posts the confirming request built by buildPaymentRequest and reports
     * REFERENCENO and RECEIPT from the reply in a success dialog whose button closes the activity.
     */
    private void makePayment() {
        // The progress dialog is not cancellable. It is dismissed only in the Handler, and every
        // worker path sends a message.
        progressDialog.show();

        // A Handler made with no looper argument binds to the creating thread, here the UI thread
        // that ran the click listener, so handleMessage can update views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();

                if (errorMessage.length() > 0) {
                    errorDialog.setMessage(errorMessage);
                    errorDialog.show();
                } else {
                    // For example, service Water, amount 5000 and a reply with REFERENCENO X1 and
                    // RECEIPT R9 yields "Water payment successful for amount 5000. Your Reference
                    // No : X1. Receipt No :R9". The values come from the upper-cased reply.
                    successDialog.setMessage(serviceNameView.getText().toString() + " payment successful for amount " +
                            amountInput.getText().toString() + ". Your Reference No : " +
                            parseTagValueChecked(responseText, "REFERENCENO") + ". Receipt No :" + parseTagValueChecked(responseText, "RECEIPT"));
                    successDialog.show();
                }
            }
        };

        Thread paymentThread = new Thread() {
            @Override
            public void run() {
                // Built on the worker thread right before sending. It reads the OTP, PIN, amount,
                // account, detailXml and scrollId as they are at that moment.
                requestXml = buildPaymentRequest();
                // The request is replaced by appendChecksum's output, and that combined string is
                // what gets posted.
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                try {
                    HttpClient httpClient = createHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    // Both limits are in milliseconds: 120000 allows two minutes to connect and
                    // two minutes between received packets.
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    // Connect to the api

                    HttpPost httpPost = new HttpPost(
                            "https://apps.mobilebank.example/MobileWS/CoreAccounts.asmx/MakePaymentESicia");

                    // Add your data
                    List nameValuePairs = new ArrayList();
                    // The whole XML travels as one form field named strRequest, URL-encoded as
                    // UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    // execute blocks until the reply arrives, which is why this runs on a worker
                    // thread; Android refuses network calls on the main thread.
                    HttpEntity resEntity = httpClient.execute(httpPost).getEntity();

                    if (resEntity != null) {
                        // The reply is upper-cased once, so every parseTagValueChecked lookup uses
                        // upper-case tag names, and values shown to the user also appear
                        // upper-cased.
                        responseText = EntityUtils.toString(resEntity).toUpperCase();

                        // A reply that is an HTML page instead of the expected XML is reported as
                        // a network error. The return skips the RESULTCODE check below.
                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")) {
                            errorMessage = getResources().getString(StringIds.networkError);
                            handler.sendEmptyMessage(0);
                            return;
                        }

                        if (responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(StringIds.networkError);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // RESULTCODE "0" marks success, and errorMessage is set empty so the Handler
                    // takes the success branch. Any other code shows RESULTDESC from the reply.
                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                        errorMessage = "";
                        handler.sendEmptyMessage(0);
                    } else {
                        errorMessage = parseTagValueChecked(responseText, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    // Any failure, whether I/O, a timeout or a parse error, ends here with the
                    // generic network-error text, so the Handler still dismisses the progress
                    // dialog.
                    e.printStackTrace();

                    errorMessage = getResources().getString(StringIds.networkError);
                    handler.sendEmptyMessage(0);
                }
            }
        };

        paymentThread.start();
    }

    // Builds the reference number: user code + "MBTRN" + yyyyMMddHHmmss
    private void generateReference() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March reads as 2 and the +1 gives 3, which the
        // padding below turns into "03".
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        String monthString = "";
        String dayString = "";
        String hourString = "";
        String minuteString = "";
        String secondString = "";

        // Each part is padded to two digits so the timestamp always has 14 digits; hour 9 becomes
        // "09", minute 45 stays "45".
        if (month < 10) {
            monthString = "0" + Integer.toString(month);
        } else {
            monthString = Integer.toString(month);
        }

        if (day < 10) {
            dayString = "0" + Integer.toString(day);
        } else {
            dayString = Integer.toString(day);
        }

        if (hour < 10) {
            hourString = "0" + Integer.toString(hour);
        } else {
            hourString = Integer.toString(hour);
        }

        if (minute < 10) {
            minuteString = "0" + Integer.toString(minute);
        } else {
            minuteString = Integer.toString(minute);
        }

        if (second < 10) {
            secondString = "0" + Integer.toString(second);
        } else {
            secondString = Integer.toString(second);
        }

        // Example: user code AB, month 3, day 7, hour 9, minute 5, second 30 in a year Y gives
        // "ABMBTRN" followed by Y and "0307090530".
        referenceNo = userAlphaCode + "MBTRN" + Integer.toString(year) + monthString +
                dayString + hourString + minuteString + secondString;
    }

    /**
     * First confirming step. It sends the payment request with PREVIEW=1 and no credentials. On
     * success it stores SCROLLID and shows the OTP and PIN inputs if the reply asks for them.
     */
    private void previewPayment() {
        progressDialog.show();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();

                if (errorMessage.length() > 0) {
                    errorDialog.setMessage(errorMessage);
                    errorDialog.show();
                } else {
                    // From here on scrollId is non-empty, so the next continue press calls
                    // makePayment, which sends this value back as TSCROLLID.
                    scrollId = parseTagValueChecked(responseText, "SCROLLID");
                    // Disabling these fields stops the user typing a new amount or choosing
                    // another debit account between preview and confirmation.
                    amountInput.setEnabled(false);
                    accountSpinner.setEnabled(false);

                    // OTPTRN "1" shows the OTP field, which makes it mandatory on the next
                    // continue press; any other value leaves the layout as it was.
                    if (parseTagValueChecked(responseText, "OTPTRN").equals("1")) {
                        otpLayout.setVisibility(View.VISIBLE);
                    }

                    // Same rule for TPINTRN and the transaction-PIN field.
                    if (parseTagValueChecked(responseText, "TPINTRN").equals("1")) {
                        tpinLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        Thread paymentThread = new Thread() {
            @Override
            public void run() {
                requestXml = buildPreviewRequest();
                requestChecksum = sha512Hash(requestXml);
                requestXml = appendChecksum(requestXml, requestChecksum);

                // Same transport, endpoint, timeouts and reply handling as makePayment. Only the
                // request content and what the Handler does with success differ.
                try {
                    HttpClient httpClient = createHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                    HttpConnectionParams.setSoTimeout(httpParams, 120000);

                    // Connect to the api

                    HttpPost httpPost = new HttpPost(
                            "https://apps.mobilebank.example/MobileWS/CoreAccounts.asmx/MakePaymentESicia");

                    // Add your data
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity resEntity = httpClient.execute(httpPost).getEntity();

                    if (resEntity != null) {
                        responseText = EntityUtils.toString(resEntity).toUpperCase();

                        if (responseText.toUpperCase().startsWith("<!DOCTYPE")) {
                            errorMessage = getResources().getString(StringIds.networkError);
                            handler.sendEmptyMessage(0);
                            return;
                        }

                        if (responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            errorMessage = getResources().getString(StringIds.networkError);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                        errorMessage = "";
                        handler.sendEmptyMessage(0);
                    } else {
                        errorMessage = parseTagValueChecked(responseText, "RESULTDESC");
                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    errorMessage = getResources().getString(StringIds.networkError);
                    handler.sendEmptyMessage(0);
                }
            }
        };

        paymentThread.start();
    }

    /**
     * Reads packageCount numbered package groups from the reply. For example, a count of 2 reads
     * PACKID1, PACKNM1, PACKAMT1, then PACKID2, PACKNM2, PACKAMT2. Each becomes a map with the
     * unnumbered keys PACKID, PACKNM and PACKAMT.
     */
    private ArrayList<HashMap<String, String>> parsePackages(String xmlString, int packageCount) {
        ArrayList<HashMap<String, String>> packageList = new ArrayList<HashMap<String, String>>();

        for (int i = 1; i <= packageCount; i++) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            try {
                // The index is appended to each tag name, so the rows come out in tag-number order
                // starting at 1.
                hashMap.put("PACKID", parseTagValueChecked(xmlString, "PACKID" + i));
                hashMap.put("PACKNM", parseTagValueChecked(xmlString, "PACKNM" + i));
                hashMap.put("PACKAMT", parseTagValueChecked(xmlString, "PACKAMT" + i));

                // A package is added only if all three lookups complete; if any lookup throws,
                // that package is skipped and the loop continues with the next index.
                packageList.add(hashMap);
            } catch (Exception ex) {
            }
        }

        return packageList;
    }

    /**
     * Builds the bill-details request. As side effects it labels serviceNameView, copies the
     * service's amount into amountInput and rebuilds detailXml, which the later steps reuse. It
     * runs on the UI thread because it reads and writes views.
     */
    private String buildBillRequest() {
        serviceNameView.setText(serviceSpinner.getSelectedItem().toString());
        // Cleared first, so a position with no branch below (0 or 9) produces a request with no
        // customer fragment.
        detailXml = "";

        // PRODID equals the spinner position. For example, position 2 with meter 123 and amount
        // 5000 gives CUSTNO 123, AMOUNT 5000 and PRODID 2.
        if (serviceSpinner.getSelectedItemPosition() == 1) {
            amountInput.setText(electricityAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + electricityMeterInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + electricityAmountInput.getText().toString() + "</AMOUNT><PRODID>1</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 2) {
            amountInput.setText(waterAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + waterMeterInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + waterAmountInput.getText().toString() + "</AMOUNT><PRODID>2</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 3) {
            amountInput.setText(airtimeAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + airtimeNumberInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + airtimeAmountInput.getText().toString() + "</AMOUNT><PRODID>3</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 4) {
            amountInput.setText(startimeAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + startimeCardInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + startimeAmountInput.getText().toString() + "</AMOUNT><PRODID>4</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 5) {
            amountInput.setText(dstvAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + dstvCardInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + dstvAmountInput.getText().toString() + "</AMOUNT><PRODID>5</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 6) {
            amountInput.setText(canalAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + canalCardInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + canalAmountInput.getText().toString() + "</AMOUNT><PRODID>6</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 7) {
            amountInput.setText(ruraAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + ruraDocumentInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + ruraAmountInput.getText().toString() + "</AMOUNT><PRODID>7</PRODID>";
        } else if (serviceSpinner.getSelectedItemPosition() == 8) {
            amountInput.setText(lteAmountInput.getText().toString());
            detailXml = "<CUSTNO>" + lteReferenceInput.getText().toString() + "</CUSTNO>" +
                    "<AMOUNT>" + lteAmountInput.getText().toString() + "</AMOUNT><PRODID>8</PRODID>";
        }

        // UNIQUEREQNO is a fresh random UUID on every request, while REFNO stays the same for the
        // whole payment.
        String requestXml = "<VSTLREQUEST>" +
                "<REQUESTTYPE>GETBILLDETAILSESICIA</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>309</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
                "<TPIN>" + userAlphaCode + "</TPIN>" +
                "<EMAILPIN></EMAILPIN>" +
                "<TRNDATE>" + trnDate + "</TRNDATE>" +
                "<ATTEMPTNO>0</ATTEMPTNO>" +
                "<REFNO>" + referenceNo + "</REFNO>" +
                detailXml +
                requestFooter +
                "</VSTLREQUEST>";

        return requestXml;
    }

    /**
     * Same envelope as the payment request, but PREVIEW=1, GENPIN=1, empty EMAILPIN, TPIN set to
     * userAlphaCode and no TSCROLLID. The server answers with a SCROLLID and the OTP/PIN flags
     * instead of completing the payment.
     */
    private String buildPreviewRequest() {
        // PARTICULARS joins the service name and amount with a space, e.g. "Water 5000". DRACNO is
        // the operativeAccounts entry at the account spinner's position.
        String requestXml = "<VSTLREQUEST>" +
                "<REQUESTTYPE>ESICIAPAYMENTS</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>309</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
                "<TPIN>" + userAlphaCode + "</TPIN>" +
                "<EMAILPIN></EMAILPIN>" +
                "<TRNDATE>" + trnDate + "</TRNDATE>" +
                "<ATTEMPTNO>0</ATTEMPTNO>" +
                "<DRACNO>" + operativeAccounts.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO>" +
                "<AMOUNT>" + amountInput.getText().toString() + "</AMOUNT>" +
                "<PARTICULARS>" + serviceSpinner.getSelectedItem().toString() + " " + amountInput.getText().toString() + "</PARTICULARS>" +
                detailXml +
                "<REFNO>" + referenceNo + "</REFNO>" +
                "<PREVIEW>1</PREVIEW><GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN>" +
                requestFooter +
                "</VSTLREQUEST>";

        return requestXml;
    }

    /**
     * Confirming request: PREVIEW=0, the encoded OTP and PIN from the inputs, and the scrollId
     * from the preview reply. It also carries the same REFNO and detailXml as the earlier steps.
     */
    private String buildPaymentRequest() {
        String requestXml = "<VSTLREQUEST>" +
                "<REQUESTTYPE>ESICIAPAYMENTS</REQUESTTYPE>" +
                "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                "<PROGID>309</PROGID>" +
                "<CHANNEL>MB</CHANNEL>" +
                "<SUBCHANNEL>MB</SUBCHANNEL>" +
                "<APPSERVLOG>APP1</APPSERVLOG>" +
                "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
                "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                "<TPIN>" + xorEncodeBase64(tpinInput.getText().toString()) + "</TPIN>" +
                "<CUSTID>" + customerId + "</CUSTID>" +
                "<CUSTOMERGROUP>0</CUSTOMERGROUP>" +
                "<EMAILPIN>" + xorEncodeBase64(otpInput.getText().toString()) + "</EMAILPIN>" +
                "<TRNDATE>" + trnDate + "</TRNDATE>" +
                "<ATTEMPTNO>0</ATTEMPTNO>" +
                "<DRACNO>" + operativeAccounts.get(accountSpinner.getSelectedItemPosition()) + "</DRACNO>" +
                "<AMOUNT>" + amountInput.getText().toString() + "</AMOUNT>" +
                "<PARTICULARS>" + serviceSpinner.getSelectedItem().toString() + " " + amountInput.getText().toString() + "</PARTICULARS>" +
                detailXml +
                "<REFNO>" + referenceNo + "</REFNO>" +
                "<PREVIEW>0</PREVIEW><GENERATE>0</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN>" +
                "<TSCROLLID>" + scrollId + "</TSCROLLID>" +
                requestFooter +
                "</VSTLREQUEST>";

        return requestXml;
    }

    /**
     * Inflates the layout, builds the dialogs and spinners, looks up every view and wires all
     * listeners. The whole payment flow is driven from the listeners set up here.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Window features must be requested before setContentView, so this stays ahead of the
        // inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View rowView = LayoutInflater.from(this).inflate(LayoutIds.billPayments, null);

        setContentView(rowView);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.dialogIcon);
        // Not cancellable, so the user cannot dismiss it while a worker thread is still running;
        // only the Handlers close it.
        progressDialog.setCancelable(false);

        // Position 0 is the "Select" placeholder, which the check bill listener rejects. Positions
        // 1 to 8 have per-service branches throughout the class, and position 9 has none.
        serviceCodes.add(0, "0");
        serviceNames.add(0, "Select");
        serviceCodes.add(1, "1");
        serviceNames.add(1, "Electricity");
        serviceCodes.add(2, "2");
        serviceNames.add(2, "Water");
        serviceCodes.add(3, "3");
        serviceNames.add(3, "Airtime");
        serviceCodes.add(4, "4");
        serviceNames.add(4, "Startime");
        serviceCodes.add(5, "5");
        serviceNames.add(5, "DSTV");
        serviceCodes.add(6, "6");
        serviceNames.add(6, "CANAL");
        serviceCodes.add(7, "7");
        serviceNames.add(7, "RURA");
        serviceCodes.add(8, "8");
        serviceNames.add(8, "4G LTE");
        serviceCodes.add(9, "9");
        serviceNames.add(9, "e-Tax");

        // Must run before any request is built, since all three request builders embed
        // referenceNo.
        generateReference();

        serviceSpinner = findViewById(ResourceIds.serviceSpinner);
        accountSpinner = findViewById(ResourceIds.accountSpinner);

        serviceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, serviceNames);
        serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceSpinner.setAdapter(serviceAdapter);
        serviceSpinner.setClickable(true);
        serviceSpinner.requestFocus(0);

        continueButton = findViewById(ResourceIds.continueButton);
        checkBillButton = findViewById(ResourceIds.checkBillButton);
        newPaymentButton = findViewById(ResourceIds.newPaymentButton);
        cancelButton = findViewById(ResourceIds.cancelButton);

        formFrame = findViewById(ResourceIds.formFrame);
        resultFrame = findViewById(ResourceIds.resultFrame);

        electricityLayout = findViewById(ResourceIds.electricityLayout);
        waterLayout = findViewById(ResourceIds.waterLayout);
        airtimeLayout = findViewById(ResourceIds.airtimeLayout);
        startimeLayout = findViewById(ResourceIds.startimeLayout);
        dstvLayout = findViewById(ResourceIds.dstvLayout);
        canalLayout = findViewById(ResourceIds.canalLayout);
        ruraLayout = findViewById(ResourceIds.ruraLayout);
        lteLayout = findViewById(ResourceIds.lteLayout);

        startimePackagesLayout = findViewById(ResourceIds.startimePackagesLayout);
        canalPackagesLayout = findViewById(ResourceIds.canalPackagesLayout);

        tpinLayout = findViewById(ResourceIds.tpinLayout);
        tpinInput = findViewById(ResourceIds.tpinInput);

        canalPackagesList = findViewById(ResourceIds.canalPackagesList);
        startimePackagesList = findViewById(ResourceIds.startimePackagesList);

        // Each adapter is given the package list object that the bill-details Handler later
        // refills in place.
        startimeAdapter = new PackageAdapter(this, startimePackages);
        startimePackagesList.setAdapter(startimeAdapter);

        canalAdapter = new PackageAdapter(this, canalPackages);
        canalPackagesList.setAdapter(canalAdapter);

        electricityDetailsLayout = findViewById(ResourceIds.electricityDetailsLayout);
        waterDetailsLayout = findViewById(ResourceIds.waterDetailsLayout);
        airtimeDetailsLayout = findViewById(ResourceIds.airtimeDetailsLayout);
        startimeDetailsLayout = findViewById(ResourceIds.startimeDetailsLayout);
        canalDetailsLayout = findViewById(ResourceIds.canalDetailsLayout);

        otpLayout = findViewById(ResourceIds.otpLayout);
        otpInput = findViewById(ResourceIds.otpInput);
        electricityMeterInput = findViewById(ResourceIds.electricityMeterInput);
        electricityAmountInput = findViewById(ResourceIds.electricityAmountInput);
        waterMeterInput = findViewById(ResourceIds.waterMeterInput);
        waterAmountInput = findViewById(ResourceIds.waterAmountInput);
        airtimeNumberInput = findViewById(ResourceIds.airtimeNumberInput);
        airtimeAmountInput = findViewById(ResourceIds.airtimeAmountInput);
        startimeCardInput = findViewById(ResourceIds.startimeCardInput);
        startimeAmountInput = findViewById(ResourceIds.startimeAmountInput);
        dstvCardInput = findViewById(ResourceIds.dstvCardInput);
        dstvAmountInput = findViewById(ResourceIds.dstvAmountInput);
        canalCardInput = findViewById(ResourceIds.canalCardInput);
        canalAmountInput = findViewById(ResourceIds.canalAmountInput);
        ruraDocumentInput = findViewById(ResourceIds.ruraDocumentInput);
        ruraAmountInput = findViewById(ResourceIds.ruraAmountInput);
        lteReferenceInput = findViewById(ResourceIds.lteReferenceInput);
        lteAmountInput = findViewById(ResourceIds.lteAmountInput);

        amountInput = findViewById(ResourceIds.amountInput);
        serviceNameView = findViewById(ResourceIds.serviceNameView);
        electricityMeterView = findViewById(ResourceIds.electricityMeterView);
        electricityNameView = findViewById(ResourceIds.electricityNameView);
        electricityMinView = findViewById(ResourceIds.electricityMinView);
        electricityMaxView = findViewById(ResourceIds.electricityMaxView);
        waterMeterView = findViewById(ResourceIds.waterMeterView);
        waterNameView = findViewById(ResourceIds.waterNameView);
        waterMinView = findViewById(ResourceIds.waterMinView);
        waterBillView = findViewById(ResourceIds.waterBillView);
        airtimeNumberView = findViewById(ResourceIds.airtimeNumberView);
        airtimeNameView = findViewById(ResourceIds.airtimeNameView);
        airtimeMinView = findViewById(ResourceIds.airtimeMinView);
        airtimeMaxView = findViewById(ResourceIds.airtimeMaxView);
        startimeCardView = findViewById(ResourceIds.startimeCardView);
        startimeNameView = findViewById(ResourceIds.startimeNameView);
        startimeEmptyView = findViewById(ResourceIds.startimeEmptyView);
        dstvCardView = findViewById(ResourceIds.dstvCardView);
        dstvNameView = findViewById(ResourceIds.dstvNameView);
        canalEmptyView = findViewById(ResourceIds.canalEmptyView);

        accountChoices.clear();
        serviceChoices.clear();

        accountChoices.add(0, getString(StringIds.choicePrompt));
        serviceChoices.add(0, getString(StringIds.choicePrompt));

        // The account list is operativeAccounts itself. The continue listener treats position 0 as
        // no account chosen.
        accountAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);

        errorDialog = new AlertDialog.Builder(this);
        errorDialog.setTitle(StringIds.dialogTitle);
        errorDialog.setCancelable(false);
        errorDialog.setNeutralButton(StringIds.dialogButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Unlike errorDialog, its button also finishes the activity, ending the flow after a
        // successful payment.
        successDialog = new AlertDialog.Builder(this);
        successDialog.setTitle(StringIds.dialogTitle);
        successDialog.setCancelable(false);
        successDialog.setNeutralButton(StringIds.dialogButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each handled position shows its own input layout and hides the others. Positions
                // 1 to 4 and 6 also show their details layout and hide the rest; position 0 hides
                // every input layout.
                if (position > 0) {
                    if (position == 1) {
                        electricityLayout.setVisibility(View.VISIBLE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.GONE);

                        electricityDetailsLayout.setVisibility(View.VISIBLE);
                        waterDetailsLayout.setVisibility(View.GONE);
                        airtimeDetailsLayout.setVisibility(View.GONE);
                        startimeDetailsLayout.setVisibility(View.GONE);
                        canalDetailsLayout.setVisibility(View.GONE);
                    } else if (position == 2) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.VISIBLE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.GONE);

                        electricityDetailsLayout.setVisibility(View.GONE);
                        waterDetailsLayout.setVisibility(View.VISIBLE);
                        airtimeDetailsLayout.setVisibility(View.GONE);
                        startimeDetailsLayout.setVisibility(View.GONE);
                        canalDetailsLayout.setVisibility(View.GONE);
                    } else if (position == 3) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.VISIBLE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.GONE);

                        electricityDetailsLayout.setVisibility(View.GONE);
                        waterDetailsLayout.setVisibility(View.GONE);
                        airtimeDetailsLayout.setVisibility(View.VISIBLE);
                        startimeDetailsLayout.setVisibility(View.GONE);
                        canalDetailsLayout.setVisibility(View.GONE);
                    } else if (position == 4) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.VISIBLE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.GONE);

                        electricityDetailsLayout.setVisibility(View.GONE);
                        waterDetailsLayout.setVisibility(View.GONE);
                        airtimeDetailsLayout.setVisibility(View.GONE);
                        startimeDetailsLayout.setVisibility(View.VISIBLE);
                        canalDetailsLayout.setVisibility(View.GONE);
                    } else if (position == 5) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.VISIBLE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.GONE);
                    } else if (position == 6) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.VISIBLE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.GONE);

                        electricityDetailsLayout.setVisibility(View.GONE);
                        waterDetailsLayout.setVisibility(View.GONE);
                        airtimeDetailsLayout.setVisibility(View.GONE);
                        startimeDetailsLayout.setVisibility(View.GONE);
                        canalDetailsLayout.setVisibility(View.VISIBLE);
                    } else if (position == 7) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.VISIBLE);
                        lteLayout.setVisibility(View.GONE);
                    } else if (position == 8) {
                        electricityLayout.setVisibility(View.GONE);
                        waterLayout.setVisibility(View.GONE);
                        airtimeLayout.setVisibility(View.GONE);
                        startimeLayout.setVisibility(View.GONE);
                        dstvLayout.setVisibility(View.GONE);
                        canalLayout.setVisibility(View.GONE);
                        ruraLayout.setVisibility(View.GONE);
                        lteLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    electricityLayout.setVisibility(View.GONE);
                    waterLayout.setVisibility(View.GONE);
                    airtimeLayout.setVisibility(View.GONE);
                    startimeLayout.setVisibility(View.GONE);
                    dstvLayout.setVisibility(View.GONE);
                    canalLayout.setVisibility(View.GONE);
                    ruraLayout.setVisibility(View.GONE);
                    lteLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a package puts its PACKAMT into amountInput, so the next preview sends that
        // amount.
        startimePackagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> packageData = startimePackages.get(position);

                amountInput.setText(packageData.get("PACKAMT"));
            }
        });

        canalPackagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> packageData = canalPackages.get(position);

                amountInput.setText(packageData.get("PACKAMT"));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillPaymentsCopedu.this.finish();
            }
        });

        // Resets the flow for another payment. setSelection(0) fires the spinner listener, which
        // hides the service inputs. Clearing scrollId sends the next continue press back to the
        // preview step, and a new reference number is generated.
        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formFrame.setVisibility(View.VISIBLE);
                resultFrame.setVisibility(View.GONE);

                serviceSpinner.setSelection(0);

                scrollId = "";
                // Undoes the lock previewPayment's Handler applied on success.
                amountInput.setEnabled(true);
                accountSpinner.setEnabled(true);

                generateReference();
            }
        });

        // First press previews the payment; once a scroll id is returned, the next press confirms it
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty scrollId: no successful preview yet, so only the amount and account are
                // checked before previewing.
                if (scrollId.equals("")) {
                    if (amountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                    } else if (accountSpinner.getSelectedItemPosition() == 0) {
                        errorDialog.setMessage("Please select debit account number");
                        errorDialog.show();
                    } else {
                        previewPayment();
                    }
                } else {
                    // After a preview, an OTP or PIN is demanded only if the preview reply made
                    // its field visible.
                    if (otpLayout.getVisibility() == View.VISIBLE && otpInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter otp");
                        errorDialog.show();
                    } else if (tpinLayout.getVisibility() == View.VISIBLE && tpinInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter Transaction Pin");
                        errorDialog.show();
                    } else {
                        makePayment();
                    }
                }
            }
        });

        // Validates the chosen service's inputs, then fetches bill details on a worker thread. On
        // success it switches to the result frame and fills the service's result views.
        checkBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check returns on the first empty field, so only one error shows at a time.
                // Positions with no branch, such as 9, pass straight through to the request.
                if (serviceSpinner.getSelectedItemPosition() == 0) {
                    errorDialog.setMessage("Please select service type");
                    errorDialog.show();
                    return;
                } else if (serviceSpinner.getSelectedItemPosition() == 1) {
                    if (electricityMeterInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter meter number");
                        errorDialog.show();
                        return;
                    } else if (electricityAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 2) {
                    if (waterMeterInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter meter number");
                        errorDialog.show();
                        return;
                    } else if (waterAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 3) {
                    if (airtimeNumberInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter mobile number");
                        errorDialog.show();
                        return;
                    } else if (airtimeAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 4) {
                    if (startimeCardInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter smart card number");
                        errorDialog.show();
                        return;
                    } else if (startimeAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 5) {
                    if (dstvCardInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter smart card number");
                        errorDialog.show();
                        return;
                    } else if (dstvAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 6) {
                    if (canalCardInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter smart card number");
                        errorDialog.show();
                        return;
                    } else if (canalAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 7) {
                    if (ruraDocumentInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter document number");
                        errorDialog.show();
                        return;
                    } else if (ruraAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                } else if (serviceSpinner.getSelectedItemPosition() == 8) {
                    if (lteReferenceInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter reference number");
                        errorDialog.show();
                        return;
                    } else if (lteAmountInput.getText().toString().equals("")) {
                        errorDialog.setMessage("Please enter amount");
                        errorDialog.show();
                        return;
                    }
                }

                progressDialog.show();

                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        progressDialog.dismiss();

                        if (errorMessage.length() > 0) {
                            errorDialog.setMessage(errorMessage);
                            errorDialog.show();
                        } else {

                            // A successful lookup replaces the form with the result frame; the
                            // new-payment button reverses this.
                            resultFrame.setVisibility(View.VISIBLE);
                            formFrame.setVisibility(View.GONE);

                            // Each branch takes the identifier from the user's input and the rest
                            // from the reply, e.g. CUSTNAME, MIN, MAX or BILLAMT.
                            if (serviceSpinner.getSelectedItemPosition() == 1) {
                                electricityMeterView.setText(electricityMeterInput.getText().toString());
                                electricityNameView.setText(parseTagValueChecked(responseText, "CUSTNAME"));
                                electricityMinView.setText(parseTagValueChecked(responseText, "MIN"));
                                electricityMaxView.setText(parseTagValueChecked(responseText, "MAX"));

                            } else if (serviceSpinner.getSelectedItemPosition() == 2) {
                                waterMeterView.setText(waterMeterInput.getText().toString());
                                waterNameView.setText(parseTagValueChecked(responseText, "CUSTNAME"));
                                waterMinView.setText(parseTagValueChecked(responseText, "MIN"));
                                waterBillView.setText(parseTagValueChecked(responseText, "BILLAMT"));
                            } else if (serviceSpinner.getSelectedItemPosition() == 3) {
                                airtimeNumberView.setText(airtimeNumberInput.getText().toString());
                                airtimeNameView.setText(parseTagValueChecked(responseText, "CUSTNAME"));
                                airtimeMinView.setText(parseTagValueChecked(responseText, "MIN"));
                                airtimeMaxView.setText(parseTagValueChecked(responseText, "MAX"));
                            } else if (serviceSpinner.getSelectedItemPosition() == 4) {
                                startimeCardView.setText(startimeCardInput.getText().toString());
                                startimeNameView.setText(parseTagValueChecked(responseText, "CUSTNAME"));

                                ArrayList<HashMap<String, String>> packageList = new ArrayList<HashMap<String, String>>();
                                int packageCount = 0;

                                // A missing or non-numeric PACKAGECNT leaves packageCount at 0,
                                // which shows the empty-state view.
                                try {
                                    packageCount = Integer.parseInt(parseTagValueChecked(responseText, "PACKAGECNT"));
                                } catch (NumberFormatException e) {
                                }

                                if (packageCount > 0) {
                                    packageList = parsePackages(responseText, packageCount);

                                    // If packageCount is positive but no package parsed, the
                                    // visibility of the list and the empty-state view stays
                                    // unchanged.
                                    if (packageList != null && packageList.size() > 0) {
                                        startimePackagesLayout.setVisibility(View.VISIBLE);
                                        startimePackagesList.setVisibility(View.VISIBLE);
                                        startimeEmptyView.setVisibility(View.GONE);

                                        // Refilled in place, so the list object given to
                                        // startimeAdapter and read by the item-click listener now
                                        // holds the new rows before the adapter is notified.
                                        startimePackages.clear();
                                        startimePackages.addAll(packageList);
                                        startimeAdapter.notifyDataSetChanged();

                                        // Runs after notifyDataSetChanged, so it works on the
                                        // refreshed rows.
                                        addbeneficiary.fitListViewHeight(startimePackagesList);
                                    }
                                } else {
                                    startimePackagesLayout.setVisibility(View.GONE);
                                    startimePackagesList.setVisibility(View.GONE);
                                    startimeEmptyView.setVisibility(View.VISIBLE);
                                }

                            } else if (serviceSpinner.getSelectedItemPosition() == 5) {
                            } else if (serviceSpinner.getSelectedItemPosition() == 6) {
                                dstvCardView.setText(canalCardInput.getText().toString());
                                dstvNameView.setText(parseTagValueChecked(responseText, "CUSTNAME"));

                                ArrayList<HashMap<String, String>> packageList = new ArrayList<HashMap<String, String>>();
                                int packageCount = 0;

                                try {
                                    packageCount = Integer.parseInt(parseTagValueChecked(responseText, "PACKAGECNT"));
                                } catch (NumberFormatException e) {
                                }

                                // Same package handling as position 4, using the canal list,
                                // adapter and empty-state view.
                                if (packageCount > 0) {
                                    packageList = parsePackages(responseText, packageCount);

                                    if (packageList != null && packageList.size() > 0) {
                                        canalPackagesLayout.setVisibility(View.VISIBLE);
                                        canalPackagesList.setVisibility(View.VISIBLE);
                                        canalEmptyView.setVisibility(View.GONE);

                                        canalPackages.clear();
                                        canalPackages.addAll(packageList);
                                        canalAdapter.notifyDataSetChanged();

                                        addbeneficiary.fitListViewHeight(canalPackagesList);
                                    }
                                } else {
                                    canalPackagesLayout.setVisibility(View.GONE);
                                    canalPackagesList.setVisibility(View.GONE);
                                    canalEmptyView.setVisibility(View.VISIBLE);
                                }

                            } else if (serviceSpinner.getSelectedItemPosition() == 7) {

                            } else if (serviceSpinner.getSelectedItemPosition() == 8) {

                            }
                        }
                    }
                };

                // Built on the UI thread before the worker starts, because buildBillRequest reads
                // the input views and calls setText on amountInput and serviceNameView.
                requestXml = buildBillRequest();

                Thread getBillThread = new Thread() {
                    @Override
                    public void run() {
                        // Unlike the other two steps, the worker only adds the checksum here; the
                        // request itself was already built above.
                        requestChecksum = sha512Hash(requestXml);
                        requestXml = appendChecksum(requestXml, requestChecksum);

                        try {
                            // Same transport and reply handling as the payment steps, but posted
                            // to the GetBillDetailsESicia method.
                            HttpClient httpClient = createHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
                            HttpConnectionParams.setSoTimeout(httpParams, 120000);

                            // Connect to the api

                            HttpPost httpPost = new HttpPost(
                                    "https://apps.mobilebank.example/MobileWS/CoreAccounts.asmx/GetBillDetailsESicia");

                            // Add your data
                            List nameValuePairs = new ArrayList();
                            nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            HttpEntity resEntity = httpClient.execute(httpPost).getEntity();

                            if (resEntity != null) {
                                responseText = EntityUtils.toString(resEntity).toUpperCase();

                                if (responseText.toUpperCase().startsWith("<!DOCTYPE")) {
                                    errorMessage = getResources().getString(StringIds.networkError);
                                    handler.sendEmptyMessage(0);
                                    return;
                                }

                                if (responseText.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                    errorMessage = getResources().getString(StringIds.networkError);
                                    handler.sendEmptyMessage(0);
                                    return;
                                }
                            }

                            // On success the Handler reads CUSTNAME, MIN, MAX, BILLAMT, PACKAGECNT
                            // and the package tags from responseText, which this thread has
                            // already set.
                            if (parseTagValueChecked(responseText, "RESULTCODE").equals("0")) {
                                errorMessage = "";
                                handler.sendEmptyMessage(0);
                            } else {
                                errorMessage = parseTagValueChecked(responseText, "RESULTDESC");
                                handler.sendEmptyMessage(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            errorMessage = getResources().getString(StringIds.networkError);
                            handler.sendEmptyMessage(0);
                        }
                    }
                };

                getBillThread.start();
            }
        });

        backImage = findViewById(ResourceIds.backImage);
        closeImage = findViewById(ResourceIds.closeImage);

        // Back goes through showExitDialog, while the close icon below finishes the activity
        // directly.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(BillPaymentsCopedu.this);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * These lifecycle overrides only call the superclass; the activity keeps no resources that
     * need releasing here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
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
