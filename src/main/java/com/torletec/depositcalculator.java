/*
 * Runs a two-tab deposit calculator screen: one tab for fixed deposits and one for recurring
 * deposits, each with its own inputs and result views. Each Calculate button checks its inputs and
 * network access, then starts a background thread that builds an XML request, signs it and posts
 * it to a remote service. The thread then checks the response's form, checksum and result code.
 * The thread and the UI share the fields success, errmsg and responseXml: the thread writes them
 * before it calls sendEmptyMessage(0). A Handler then reads them on the UI thread to show either
 * an alert or the maturity date and amount. onCreate must wire every view before a button can
 * fire, and the fixed-deposit click handler must copy its inputs into fd_amt and fdterm before
 * buildFixedRequest runs.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.resources.ColorIds;
import resources.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Extends BankActivity, which supplies trnDate, userAlphaCode and requestFooter and the helpers
 * sha512Hash, appendChecksum, replaceText, extractXmlTag, parseTagValueChecked, createHttpClient,
 * isNetworkAvailable and showExitDialog used below.
 */
public class depositcalculator extends BankActivity 
{
 /**
  * Set by the request thread just before it posts to the handler; handleMessage reads it to choose
  * between the error alert and the result display. Each run resets it to false first.
  */
 Boolean success = false;
 /**
  * Built once in onCreate and reused for every request: shown just before a thread starts and
  * dismissed first thing in handleMessage.
  */
 ProgressDialog progressDialog = null;
 EditText rd_depAmount,fd_depAmount,rd_monInst,fd_term;
 private EditText fs_days;
 private Spinner rd_instFreq,rd_compound,fd_compound;
 private Button fd_Calculate,rd_Calculate;
 /**
  * d1, d2 and d3 are summary lines of the recurring tab; the recurring handler fills them on
  * success and hides them on both outcomes.
  */
 TextView fd_mat_amt_val,rd_mat_amt_val,fd_mat_dt_val,rd_mat_dt_val,d1,d2,d3;
 private TextView t1,t2;
 /**
  * Fixed deposit amount with commas removed, set by the fixed click handler before the thread
  * starts and read by buildFixedRequest; for example "1,00,000" becomes "100000".
  */
 String fd_amt=null;
 private EditText fd_depRate,rd_depRate;
 private LinearLayout l1,l2;
 String outMsg = null;
 /**
  * Raw months text from fd_term; buildFixedRequest uses it both in the MONTHS tag and, parsed as
  * an int, to move the maturity date.
  */
 String fdterm = null;
    
    
    /**
     * Holds the unsigned request first, then the result of appendChecksum, which is the body
     * actually posted.
     */
    String outXML= "";
    String signature = "";
    /**
     * Whole response body converted to upper case, so every later tag lookup and entity match in
     * it uses upper-case names.
     */
    String responseXml = null;
    /**
     * Message shown in the alert when success is false; each run resets it to an empty string
     * before doing any work.
     */
    String errmsg = null;
    TextView err;
    /**
     * text holds the five compounding labels and value1 holds their codes; the two are matched by
     * index, so a spinner position i is sent as value1.get(i).
     */
    ArrayList text = new ArrayList();
    /**
     * Codes for the installment-frequency spinner, matched by index to the labels in text1.
     */
    ArrayList value = new ArrayList();
    ArrayList text1 = new ArrayList();
    /**
     * adapter1 backs both compounding spinners, so both show the same five labels and both map
     * positions through value1.
     */
    ArrayAdapter adapter1;
    ArrayAdapter adapter2;
    ArrayList value1 = new ArrayList();
    
/**
 * Builds the fixed-deposit request. It parses trnDate as dd/MM/yyyy into DepDate (yyyyMMdd) and
 * derives MATURITYDATE by adding fdterm months and then the days field. A trnDate that does not
 * match throws ParseException, and non-numeric months or days throw NumberFormatException. Both
 * reach the catch block in the request thread, whose message then appears in the alert.
 */
final String buildFixedRequest() throws ParseException {
    
    String bankName =  trnDate;
    DateFormat oldDoj = (new SimpleDateFormat("dd/MM/yyyy")); 
    Date dDOJ =  oldDoj.parse(bankName);
    String contactDOJString =  (new SimpleDateFormat("yyyyMMdd")).format(dDOJ );

    
    
    Calendar c = Calendar.getInstance(); 
    c.setTime(dDOJ); 
    // Months are added before days. Calendar.add on MONTH clamps a day past the end of the target
    // month to that month's last day, so the days are then counted from that clamped date; for
    // example, a term of 12 months and 15 days shifts by 12 months first and then by 15 days.
    c.add(Calendar.MONTH, Integer.parseInt(fdterm));
    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(fs_days.getText().toString()));
    Date dob = c.getTime();
    Log.d("TAG", "Date : " + dob.toString());
   String  contactUpdatedDOJString =  (new SimpleDateFormat("yyyyMMdd")).format(dob);
    
      // UNIQUEREQNO is a fresh random UUID on every call, so two requests for the same inputs
      // still differ. RDFD is fixed at 2 and RDINSTFREQ at 1 here. COMPOUND maps the spinner
      // position through value1, so position 3 sends "3".
      String fdReqt = "<VSTLREQUEST>"
                                + "<REQUESTTYPE>GETDEPOSITMATURITYAMT</REQUESTTYPE>"
                                + "<UNIQUEREQNO>"+java.util.UUID.randomUUID().toString()+"</UNIQUEREQNO>"
                                + "<PROGID>106</PROGID>"
                                + "<CHANNEL>MB</CHANNEL>"
                                + "<SUBCHANNEL>MB</SUBCHANNEL>"
                                + "<APPSERVLOG>APP1</APPSERVLOG>"
                                + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
                                + "<DEPAMOUNT>" + fd_amt + "</DEPAMOUNT>"
                                + "<MONTHS>" + fdterm + "</MONTHS>"
                                + "<DAYS>" + fs_days.getText().toString() + "</DAYS>"
                                + "<DEPRATE>"+fd_depRate.getText().toString()+"</DEPRATE>"
                                + "<RDFD>" + "2" + "</RDFD>"
                                + "<RDINSTFREQ>1</RDINSTFREQ>"
                                + "<FINDRATE>1</FINDRATE>"
                              + "<DepDate>" + contactDOJString + "</DepDate>"
                               +"<MATURITYDATE>" + contactUpdatedDOJString + "</MATURITYDATE>"
                               +"<COMPOUND>"+value1.get(fd_compound.getSelectedItemPosition())+"</COMPOUND>"
                               + requestFooter + "</VSTLREQUEST>";
        return fdReqt;
    }
/**
 * Builds the recurring-deposit request in the same layout as buildFixedRequest, with these
 * differences: the maturity date adds only the installment count as months, the amount has its
 * commas stripped inline from rd_depAmount, RDFD is 1 and CALCREST 1 is added. It reads the
 * EditTexts and spinners directly, on whichever thread calls it.
 */
final String buildRecurringRequest() throws ParseException {
    
    String bankName =  trnDate;
    DateFormat oldDoj = (new SimpleDateFormat("dd/MM/yyyy")); 
    Date dDOJ =  oldDoj.parse(bankName);
    String contactDOJString =  (new SimpleDateFormat("yyyyMMdd")).format(dDOJ );

    
    
    Calendar c = Calendar.getInstance(); 
    c.setTime(dDOJ); 
    // The number of monthly installments also serves as the months to maturity; no days are added
    // for this deposit type.
    c.add(Calendar.MONTH, Integer.parseInt(rd_monInst.getText().toString()));
    Date dob = c.getTime();
    Log.d("TAG", "Date : " + dob.toString());
   String  contactUpdatedDOJString =  (new SimpleDateFormat("yyyyMMdd")).format(dob);
    
            String rdReqt = "<VSTLREQUEST>"
            + "<REQUESTTYPE>GETDEPOSITMATURITYAMT</REQUESTTYPE>"
            + "<UNIQUEREQNO>"+java.util.UUID.randomUUID().toString()+"</UNIQUEREQNO>"
            + "<PROGID>106</PROGID>"
            + "<CHANNEL>MB</CHANNEL>"
            + "<SUBCHANNEL>MB</SUBCHANNEL>"
            + "<APPSERVLOG>APP1</APPSERVLOG>"
            + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"
            + "<DEPAMOUNT>" + rd_depAmount.getText().toString().replace(",", "") + "</DEPAMOUNT>"
            + "<MONTHS>" + rd_monInst.getText().toString() + "</MONTHS>"
            + "<DEPRATE>"+rd_depRate.getText().toString()+"</DEPRATE>"
            + "<RDFD>" + "1" + "</RDFD>"
            + "<RDINSTFREQ>"+value.get(rd_instFreq.getSelectedItemPosition())+"</RDINSTFREQ>"
            + "<FINDRATE>1</FINDRATE>"
          + "<DepDate>" + contactDOJString + "</DepDate>"
           +"<MATURITYDATE>" + contactUpdatedDOJString + "</MATURITYDATE>"
           +"<Compound>"+value1.get(rd_compound.getSelectedItemPosition())+"</Compound>"
           + "<CALCREST>1</CALCREST>"
           + requestFooter + "</VSTLREQUEST>";
            return rdReqt;
    
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws; the
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View rootView = LayoutInflater.from( this ).inflate(LayoutIds.depositCalculator,  null );
        setContentView(rootView);

        t1=(TextView)this.findViewById(ResourceIds.fdTab);
        t2=(TextView)this.findViewById( ResourceIds.rdTab);
        l1=(LinearLayout)findViewById(ResourceIds.fdLayout);
        l2=(LinearLayout)findViewById(ResourceIds.rdLayout);
        fd_Calculate=(Button)findViewById( ResourceIds.fdCalculate);
        fd_depAmount=(EditText)this.findViewById(ResourceIds.fdDepAmount);
        fd_term=(EditText)this.findViewById( ResourceIds.fdTerm);
        fs_days =(EditText)this.findViewById(ResourceIds.fdDays);
        err = (TextView) findViewById(ResourceIds.errorText);
        rd_depAmount=(EditText)this.findViewById( ResourceIds.rdDepAmount);
        rd_monInst=(EditText)this.findViewById( ResourceIds.rdMonInst);
        
        rd_instFreq=(Spinner)this.findViewById( ResourceIds.rdInstFreq);
        fd_compound=(Spinner)this.findViewById( ResourceIds.fdCompound);
        rd_Calculate=(Button)this.findViewById( ResourceIds.rdCalculate);
        
        d1=(TextView)this.findViewById( ResourceIds.rdMaturityAmountText);
        d2=(TextView)this.findViewById( ResourceIds.rdMaturesOnText);
        d3=(TextView)this.findViewById( ResourceIds.rdInterestRateText);
        fd_mat_amt_val=(TextView)this.findViewById( ResourceIds.fdMatAmtVal);
        rd_mat_amt_val=(TextView)this.findViewById( ResourceIds.rdMatAmtVal);
        fd_mat_dt_val=(TextView)this.findViewById( ResourceIds.fdMatDtVal);
        rd_mat_dt_val=(TextView)this.findViewById( ResourceIds.rdMatDtVal);
        fd_depRate=(EditText)this.findViewById( ResourceIds.fdDepRate);
        rd_compound=(Spinner)this.findViewById( ResourceIds.rdCompound);
        rd_depRate=(EditText)this.findViewById( ResourceIds.rdDepRate);
        
        // The five labels are added in the same index order as the codes in value1 below, which
        // keeps position i paired with code i.
        text.clear();
        text.add(0, getResources().getString(ResourceIds2.compoundLabelFirst));
        text.add(1, getResources().getString(ResourceIds2.sharedLabelFirst));
        text.add(2, getResources().getString(ResourceIds2.sharedLabelSecond));
        text.add(3, getResources().getString(ResourceIds2.compoundLabelFourth));
        text.add(4, getResources().getString(ResourceIds2.compoundLabelFifth));
              value1.clear();
        value1.add(0, "0");
        value1.add(1, "1");
        value1.add(2, "2");
        value1.add(3, "3");
        value1.add(4, "4");
               
                
        // Three frequency labels, paired by index with the codes "1", "5" and "3" in value.
        text1.clear();
        text1.add(0, getResources().getString(ResourceIds2.sharedLabelFirst));
        text1.add(1, getResources().getString(ResourceIds2.installmentLabelSecond));
        text1.add(2, getResources().getString(ResourceIds2.sharedLabelSecond));
        value.clear();
        value.add(0, "1");
        value.add(1, "5");
        value.add(2, "3");
  
        
        adapter2 = new ArrayAdapter(this,android.R.layout.simple_spinner_item, text1);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rd_instFreq.setAdapter(adapter2);
        rd_instFreq.setClickable(true);
        
        adapter1 = new ArrayAdapter(this,android.R.layout.simple_spinner_item, text);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fd_compound.setAdapter(adapter1);
        fd_compound.setClickable(true);
       
        // rd_compound reuses adapter1, so its positions map through value1 exactly like
        // fd_compound.
        rd_compound.setAdapter(adapter1);
        rd_compound.setClickable(true);
       
        // Indeterminate and not cancelable, so the user cannot close it; only handleMessage
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.progressIcon);
        progressDialog.setCancelable(false);
        
        ((ImageView)this.findViewById(ResourceIds.exitIcon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit icon goes through showExitDialog, while the back icon below just
                // finishes this activity.
                showExitDialog(depositcalculator.this);
            }
        });

        ((ImageView)this.findViewById(ResourceIds.backIcon)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                depositcalculator.this.finish();
            }
        });
        
        


      // The first tab shows the fixed layout l1, hides l2 and swaps the two tab colours; the
      // second tab's listener does the reverse.
      t1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
           l1.setVisibility(View.VISIBLE);
           l2.setVisibility(View.GONE);
            t1.setBackgroundColor(getResources().getColor(ColorIds.tabSelected));
                                   t2.setBackgroundColor(getResources().getColor(ColorIds.tabNormal));
            }
        });

t2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
          
           l1.setVisibility(View.GONE);
           l2.setVisibility(View.VISIBLE);
                      t1.setBackgroundColor(getResources().getColor(ColorIds.tabNormal));
                                                                 t2.setBackgroundColor(getResources().getColor(ColorIds.tabSelected));

            }
        });


// One builder serves every alert on this screen: setMessage overwrites the previous message, and
// each show() creates and displays a new dialog with the shared title and dismiss button.
final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this );
alertDialogBuilder.setTitle(ResourceIds2.dialogTitle);


alertDialogBuilder.setNeutralButton(ResourceIds2.dismissLabel,new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,int id) {
                     dialog.dismiss();
                           }
                        });

// Validation runs in this order: amount, then term, then network. The first check that fails shows
// an alert and returns before the progress dialog appears. Days and rate are not checked here; an
// empty days field fails in Integer.parseInt inside the thread, and that exception's message
// reaches the alert.
fd_Calculate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                           
                        if (fd_depAmount.getText().toString().length() == 0) {
                         alertDialogBuilder.setMessage(ResourceIds2.amountRequired);
                         alertDialogBuilder.show();
                         fd_depAmount.requestFocus();
                         fd_amt = "";
                           return;
                }
               
                 if (fd_term.getText().toString().length() == 0) {
                         alertDialogBuilder.setMessage(ResourceIds2.termRequired);
                         alertDialogBuilder.show();
                         fd_term.requestFocus();
                         fdterm = "";
                           return;
                }
                 
                // Inputs are copied into fields here, on the UI thread, because buildFixedRequest
                // reads fd_amt and fdterm rather than the views.
                fd_amt = fd_depAmount.getText().toString();
                fd_amt = fd_amt.replace(",", "");
                fdterm = fd_term.getText().toString();
                
                // If no Internet connection
if (!isNetworkAvailable(depositcalculator.this)) {
                alertDialogBuilder.setMessage(ResourceIds2.noNetwork);
                alertDialogBuilder.show();
                          return;
                }             
            
                progressDialog.show();
                // Created inside the click handler on the UI thread, so the Handler binds to the
                // main looper and handleMessage may touch views. The message itself carries
                // nothing; the outcome is read from success, errmsg and responseXml.
                final Handler handler = new Handler() {
                @Override
            public void handleMessage(Message msg) {
                             
                                           // Dismissed before the branch, so the dialog closes on
                                           // both success and failure.
                                           progressDialog.dismiss();
                                           
                        // On failure, errmsg holds one of three things: a resource message, the
                        // server's RESULTDESC or an exception message.
                        if(!success)
                                            {
                alertDialogBuilder.setMessage(errmsg);
                alertDialogBuilder.show();
                                              err.setVisibility(View.GONE);
                                              return;  
                }
                else 
                            {
                  // Number pattern read from the AMOUNTFORMAT preference; the fixed tab shows
                  // MATURITYAMT as received instead of formatting it.
                  final String maskingPattern = PreferenceHelper.getString(depositcalculator.this, "AMOUNTFORMAT", "");
                   final DecimalFormat currencyFormat = new DecimalFormat(maskingPattern);

                                                err.setVisibility(View.GONE);
                                                     // The server returns MATURITYDATE as yyyyMMdd, and
                                                     // it is redisplayed as dd/MM/yyyy; a parse failure
                                                     // is only printed.
                                                     String maturityDate = parseTagValueChecked(responseXml, "MATURITYDATE");
                                                     DateFormat oldDoj1 = new SimpleDateFormat("yyyyMMdd");
                                                     SimpleDateFormat outFormat1;
                                                     Date parsedDate = null;
                                                         
                                                     try {
                                                            parsedDate = oldDoj1.parse(maturityDate );
                                                       }
                                                     catch (ParseException e) {
                                                             e.printStackTrace();
                                                          }
                                                              outFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                                                              final String date = outFormat1.format(parsedDate );
                                                              fd_mat_dt_val.setText(date.toString());
                              fd_mat_amt_val.setText(parseTagValueChecked(responseXml, "MATURITYAMT"));
                     
                                }
                  }
}; // End of Handler

// Request thread
new Thread() {
// Every path through the try block ends in sendEmptyMessage(0), and any exception falls into the
// catch block, which also sends it, so the progress dialog is always dismissed.
public void run() {
try {
    // Cleared before any work, so the handler never sees the previous run's error or success flag.
    errmsg = "";
    success = false;
           
        // Build, then hash, then append: the checksum is taken over the finished request text, and
        // appendChecksum's result replaces outXML.
        outXML = buildFixedRequest();
        signature = sha512Hash( outXML );
        outXML = appendChecksum(outXML, signature);
    
            final HttpClient mHttpClient =createHttpClient();
            final HttpParams httpParams = mHttpClient.getParams();
            // 120000 ms is two minutes, applied separately to connecting and to waiting for data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            // Posts the request as a UTF-8 form-encoded field named strRequest.
            final HttpEntityEnclosingRequestBase mHttpPost = new HttpPost("https://api.bank.example/MiddlewareWS/CoreAccounts.asmx/GetDepositMaturityAmount");                        
            final List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest",outXML));
            mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            final HttpEntity entity = mHttpClient.execute(mHttpPost).getEntity();
            if (entity != null)
                {
                // Upper-casing here means later checks look for "VSTLRESPONSE", "&LT;" and other
                // upper-case forms.
                responseXml = EntityUtils.toString(entity).toUpperCase();
                // An HTML page instead of XML is reported as an error: a DOCTYPE page uses
                // htmlPageError, and an error-titled page uses serverError.
                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                {                                                                   
                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                    {                                
                        errmsg = getResources().getString(ResourceIds2.htmlPageError);
                    } else {
                        errmsg = getResources().getString(ResourceIds2.serverError); 
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }                                        
            }
    
            // The tag name must appear after index 0, so a response with no VSTLRESPONSE, or one
            // that starts with the bare name, is rejected as invalid.
            if (responseXml.indexOf("VSTLRESPONSE") <= 0)
                    {
                                    errmsg = getResources().getString(ResourceIds2.invalidResponse);
                                    handler.sendEmptyMessage(0); 
                                    return;
                            }
                                  // &LT; and &GT; are replaced before &AMP;, so "&AMP;LT;" becomes
                                  // the text "&LT;" and not a "<".
                                  final String  unescapedXml = replaceText( replaceText( replaceText( responseXml, "&LT;", "<" ), "&GT;", ">" ), "&AMP;", "&" );
                                  // the response checksum is computed and compared with the received one
                                  final String calculatedChecksum = sha512Hash("<VSTLRESPONSE>" + extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                                  // The checksum is only compared when the response carries a
                                  // VSTLCHECKSUM tag. The comparison trims the received value and
                                  // ignores case, which it needs because the whole body was
                                  // upper-cased.
                                  if (responseXml.indexOf("VSTLCHECKSUM") > 0)
                                    {
                                            final String receivedChecksum = extractXmlTag(unescapedXml, "VSTLCHECKSUM");
                                            if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum))
                                            {
                                                errmsg = getResources().getString(ResourceIds2.invalidResponse);
                                                handler.sendEmptyMessage(0);
                                                return;
                                            }
                                 }
                                  // A RESULTCODE of exactly "0" marks success; any other code
                                  // takes RESULTDESC as the message to show.
                                  if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
                                {
                            success = true;
                            errmsg = getResources().getString(ResourceIds2.installmentAmountLabel) + " " + parseTagValueChecked(responseXml, "INSTALLMENTAMOUNT");
                            handler.sendEmptyMessage(0); 
                        }
                            else
                            {
                            success = false;      
                            errmsg = parseTagValueChecked(responseXml, "RESULTDESC");
                            handler.sendEmptyMessage(0);  
                            return;
                        }
                                    
            }
            catch(final Exception e)
            {
                              e.printStackTrace();  
                              // Falls back to toString() when the exception has no message, so the
                              // alert names the exception type instead of showing null.
                              errmsg = e.getMessage() != null ? e.getMessage() : e.toString();
                              handler.sendEmptyMessage(0); 
            }
            }
       
}.start();
}
});


// Runs the same validation order as the fixed tab, but copies nothing into fields;
// buildRecurringRequest reads the views itself on the request thread.
rd_Calculate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                               
                        if (rd_depAmount.getText().toString().length() == 0) {
                         alertDialogBuilder.setMessage(ResourceIds2.amountRequired);
                         alertDialogBuilder.show();
                         rd_depAmount.requestFocus();
                         fd_amt = "";
                          return;
                }
               
                 if (rd_monInst.getText().toString().length() == 0) {
                         alertDialogBuilder.setMessage(ResourceIds2.termRequired);
                         alertDialogBuilder.show();
                         rd_monInst.requestFocus();
                         fdterm = "";
                           return;
                }
            
                // If no Internet connection
                if (!isNetworkAvailable(depositcalculator.this)) {
                alertDialogBuilder.setMessage(ResourceIds2.noNetwork);
                alertDialogBuilder.show();
                          return;
                }             
            
                progressDialog.show();

// Same handler logic as the fixed tab. On failure it also hides d1, d2 and d3, so no earlier
// summary stays on screen.
final Handler handler = new Handler() {
                @Override
            public void handleMessage(Message msg) {

                                           progressDialog.dismiss();

                        if(!success)
                                            {
                alertDialogBuilder.setMessage(errmsg);
                alertDialogBuilder.show();
                                              err.setVisibility(View.GONE);
                                              d1.setVisibility(View.GONE);
                          d2.setVisibility(View.GONE);
                          d3.setVisibility(View.GONE);
                                              return;  
                }
                else 
                            {
                  final String maskingPattern = PreferenceHelper.getString(depositcalculator.this, "AMOUNTFORMAT", "");
                   final DecimalFormat currencyFormat = new DecimalFormat(maskingPattern);

                                                err.setVisibility(View.GONE);
                                                                                                     String maturityDate = parseTagValueChecked(responseXml, "MATURITYDATE");
                                                     DateFormat oldDoj1 = new SimpleDateFormat("yyyyMMdd");
                                                     SimpleDateFormat outFormat1;
                                                     Date parsedDate = null;
                                                         
                                                     try {
                                                            parsedDate = oldDoj1.parse(maturityDate );
                                                       }
                                                     catch (ParseException e) {
                                                             e.printStackTrace();
                                                          }
                                                              outFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                                                              final String date = outFormat1.format(parsedDate );
                                                             rd_mat_dt_val.setText(date.toString());
                                                             rd_mat_amt_val.setText(parseTagValueChecked(responseXml, "MATURITYAMT"));
                                                             // d1, d2 and d3 receive their text and are then set
                                                             // to GONE, so the visible result is rd_mat_dt_val
                                                             // and rd_mat_amt_val.
                                                             d2.setText("Matures On : "+date.toString());
                                                             d3.setText("Interest Rate : "+parseTagValueChecked(responseXml, "INTRATE"));
                                                             // MATURITYAMT is parsed as a double and formatted
                                                             // with the stored pattern; with a pattern of
                                                             // #,##0.00, "150000" would read "150,000.00".
                                                             d1.setText("Maturity Amount : "+currencyFormat.format(Double.parseDouble(parseTagValueChecked(responseXml, "MATURITYAMT"))));
                                                             d1.setVisibility(View.GONE);
                          d2.setVisibility(View.GONE);
                          d3.setVisibility(View.GONE);

                                }
                  }
                }; // End of Handler

// Request thread
new Thread() {
// Same request pipeline as the fixed tab's thread; only the request builder differs.
public void run() {
try {
    errmsg = "";
    success = false;
    
        // buildRecurringRequest reads rd_monInst, rd_depAmount, rd_depRate and both spinners at
        // this point, on the request thread.
        outXML = buildRecurringRequest();
        signature = sha512Hash( outXML );
        outXML = appendChecksum(outXML, signature);
    
            final HttpClient mHttpClient =createHttpClient();
            final HttpParams httpParams = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
            HttpConnectionParams.setSoTimeout(httpParams, 120000);
            final HttpEntityEnclosingRequestBase mHttpPost = new HttpPost("https://api.bank.example/MiddlewareWS/CoreAccounts.asmx/GetDepositMaturityAmount");                        
            final List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("strRequest",outXML));
            mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            final HttpEntity entity = mHttpClient.execute(mHttpPost).getEntity();
            if (entity != null)
                {
                responseXml = EntityUtils.toString(entity).toUpperCase();
                if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
                {                                                                   
                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
                    {                                
                        errmsg = getResources().getString(ResourceIds2.htmlPageError);
                    } else {
                        errmsg = getResources().getString(ResourceIds2.serverError); 
                    }
                    handler.sendEmptyMessage(0);
                    return;
                }                                        
            }
    
            if (responseXml.indexOf("VSTLRESPONSE") <= 0)
                    {
                                    errmsg = getResources().getString(ResourceIds2.invalidResponse);
                                    handler.sendEmptyMessage(0); 
                                    return;
                            }
                                  // Same unescaping order as the fixed thread: &AMP; last.
                                  final String  unescapedXml = replaceText( replaceText( replaceText( responseXml, "&LT;", "<" ), "&GT;", ">" ), "&AMP;", "&" );
                                  // the response checksum is computed and compared with the received one
                                  final String calculatedChecksum = sha512Hash("<VSTLRESPONSE>" + extractXmlTag(unescapedXml, "VSTLRESPONSE") + "</VSTLRESPONSE>");
                                  // As with the fixed request, the checksum check is skipped when
                                  // the response carries no VSTLCHECKSUM tag.
                                  if (responseXml.indexOf("VSTLCHECKSUM") > 0)
                                    {
                                            final String receivedChecksum = extractXmlTag(unescapedXml, "VSTLCHECKSUM");
                                            if (!receivedChecksum.trim().equalsIgnoreCase(calculatedChecksum))
                                            {
                                                errmsg = getResources().getString(ResourceIds2.invalidResponse);
                                                handler.sendEmptyMessage(0);
                                                return;
                                            }
                                 }
                                  // RESULTCODE "0" sets success; otherwise RESULTDESC is what the
                                  // alert shows.
                                  if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0"))
                                {
                            success = true;
                            errmsg = getResources().getString(ResourceIds2.installmentAmountLabel) + " " + parseTagValueChecked(responseXml, "INSTALLMENTAMOUNT");
                            handler.sendEmptyMessage(0); 
                        }
                            else
                            {
                            success = false;      
                            errmsg = parseTagValueChecked(responseXml, "RESULTDESC");
                            handler.sendEmptyMessage(0);  
                            return;
                        }
                                    
            }
            catch(final Exception e)
            {
                              e.printStackTrace();  
                              // The exception text becomes the alert message; this also covers a
                              // NumberFormatException thrown when the installment count is not an
                              // integer.
                              errmsg = e.getMessage() != null ? e.getMessage() : e.toString();
                              handler.sendEmptyMessage(0); 
            }
            }
       
}.start();
}
});
  
 }
}
