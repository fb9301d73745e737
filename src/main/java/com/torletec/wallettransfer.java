/*
 * Hosts the wallet transfer screen as an activity embedded in a parent. A search frame takes the
 * mobile number, amount and remarks, and a result frame shows them for confirmation along with the
 * PIN fields. Its package-level fields are the state shared by the click listeners, worker threads
 * and handlers: the inputs, the last request and response, and the outcome flags. The two request
 * builders turn that state, plus inherited session fields, into the XML strings the threads post.
 * onCreate wires the views to the listeners, and the other lifecycle methods only call the
 * superclass.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class wallettransfer extends BankActivity
{
   
   /**
    * request and requestKey are rewritten by each lookup or transfer thread, so they hold only the
    * latest request.
    */
   String request="";
   String requestKey="";
   String response=null;
   String message=null;
   
   String currencyCode=null;
   
   String senderAccount="";
   String walletMobileNo="";
   String debitAccountNo=null;
   /**
    * Filled from ACNO1 by a successful lookup and sent as CRACNO; debitAccountNo is set to an
    * empty string in onCreate and by the clear button.
    */
   String creditAccountNo=null;
   String amount=null;
   String remarks=null;
   String tpin=null;
   String emailPin=null;
   
   
   
   String spareValue1=null;
   String spareValue2=null;
   
   
   String tScrollId=null;
   
   Boolean initialized=false;
   /**
    * Written by the worker threads and read by the handlers after their message arrives.
    */
   Boolean transferSuccess=false;
   Boolean walletFound=false;
   
   ProgressDialog progressDialog;
   
   // Escapes characters with special meaning in XML
   static String xmlEscape(String value)
   {
      if (value==null)
         return null;
      // & is replaced first; otherwise the & in an entity such as &lt; would be escaped again,
      // turning "<" into "&amp;lt;".
      return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }
   
   final String generateTransactionXml(int otpIndex)
   {
      Calendar greg=Calendar.getInstance();
      greg.setTime(new Date());
      
      int iYear=greg.get(Calendar.YEAR);
      // Calendar.MONTH counts from 0, so 1 is added to get 1 for January.
      int iMonth=greg.get(Calendar.MONTH) + 1;
      int iDay=greg.get(Calendar.DAY_OF_MONTH); 
      
      int iHour = greg.get(Calendar.HOUR_OF_DAY);
      int iMinute = greg.get(Calendar.MINUTE);
      int iSecond = greg.get(Calendar.SECOND);
      
      // Single digits get a leading zero, so month 3 becomes "03" and hour 9 becomes "09", keeping
      // every part two characters wide.
      String month=(iMonth < 10) ? ("0" + Integer.toString(iMonth)) : Integer.toString(iMonth);
      String day=(iDay < 10) ? ("0" + Integer.toString(iDay)) : Integer.toString(iDay);
      
      String hour=(iHour < 10) ? ("0" + Integer.toString(iHour)) : Integer.toString(iHour);
      String minute=(iMinute < 10) ? ("0" + Integer.toString(iMinute)) : Integer.toString(iMinute);
      String second=(iSecond < 10) ? ("0" + Integer.toString(iSecond)) : Integer.toString(iSecond);
      
      // The reference is MBTRN followed by year, month, day, hour, minute and second, so two calls
      // within one second share it; UNIQUEREQNO still differs through the random UUID.
      String internetRefNo="MBTRN" + Integer.toString(iYear) + month + day + hour + minute + second;
      
      // Variant 0 leaves EMAILPIN and TSCROLLID empty, puts userAlphaCode in TPIN and sets GENPIN
      // 1; any other value sends the encoded TPIN and email PIN with tScrollId and GENPIN 0.
      if (otpIndex==0)
         return "<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE><UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><TPIN>"+ "" + userAlphaCode + "</TPIN><EMAILPIN></EMAILPIN><TSCROLLID></TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE><TRNDATE>" + trnDate + "</TRNDATE><MODULETYPE>2</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID><EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ><CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME><TRNAMOUNT>"+xmlEscape(amount)+"</TRNAMOUNT><CURRENCYCODE>"+currencyCode+"</CURRENCYCODE><DRACNO>"+debitAccountNo+"</DRACNO><CRACNO>"+creditAccountNo+"</CRACNO><DEBITREMARKS>"+xmlEscape(remarks)+"</DEBITREMARKS><CREDITREMARKS>"+xmlEscape(remarks)+"</CREDITREMARKS><INTERNETBANKREFNO>"+internetRefNo+"</INTERNETBANKREFNO><GENPIN>1</GENPIN><GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
      
      else
         return "<VSTLREQUEST><REQUESTTYPE>GENERATETRANSACTION</REQUESTTYPE><UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO><PROGID>11</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><USERALPHACODE>" + userAlphaCode + "</USERALPHACODE><TPIN>"+ xorEncodeBase64(tpin) + "</TPIN><EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN><TSCROLLID>"+tScrollId+"</TSCROLLID><USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER><CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE><TRNDATE>" + trnDate + "</TRNDATE><MODULETYPE>2</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO><CUSTID>" + customerId + "</CUSTID><EMAILID>" + emailId + "</EMAILID><EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ><CELLNO>" + cellNo + "</CELLNO><PROVIDER>" + provider + "</PROVIDER><BANKNAME></BANKNAME><TRNAMOUNT>"+xmlEscape(amount)+"</TRNAMOUNT><CURRENCYCODE>"+currencyCode+"</CURRENCYCODE><DRACNO>"+debitAccountNo+"</DRACNO><CRACNO>"+creditAccountNo+"</CRACNO><DEBITREMARKS>"+xmlEscape(remarks)+"</DEBITREMARKS><CREDITREMARKS>"+xmlEscape(remarks)+"</CREDITREMARKS><INTERNETBANKREFNO>"+internetRefNo+"</INTERNETBANKREFNO><GENPIN>0</GENPIN><GENTRN>0</GENTRN>" + requestFooter + "</VSTLREQUEST>";
   }
   
   
   final String buildWalletDetailsXml()
   {
      // The mobile number is the only value escaped here.
      return "<VSTLREQUEST>"+
             "<REQUESTTYPE>GetWalletDetailsByMobileNo</REQUESTTYPE>"+
             "<UNIQUEREQNO>"+ UUID.randomUUID().toString() +"</UNIQUEREQNO>"+
             "<PROGID>12</PROGID>"+
             "<CHANNEL>MB</CHANNEL>"+
             "<SUBCHANNEL>MB</SUBCHANNEL>"+
             "<APPSERVLOG>MALHAR8</APPSERVLOG>"+
             "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>"+
             "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>"+
             "<WALLETMOBNO>" + xmlEscape(walletMobileNo)+"</WALLETMOBNO>" +
             requestFooter + 
             "</VSTLREQUEST>";
   }
   
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The inflater, progress dialog and alert builder all use the parent activity as their
        // context, since this activity runs inside it.
        LayoutInflater inflater=LayoutInflater.from(this.getParent());
        
        View contentView=inflater.inflate(LayoutIds.walletTransfer,null);
        
        setContentView(contentView);
        
        final FrameLayout searchFrame=(FrameLayout)findViewById(ViewIds.searchFrame);
        final FrameLayout resultFrame=(FrameLayout)findViewById(ViewIds.resultFrame);
        
        final TextView senderAccountView=(TextView)findViewById(ViewIds.senderAccountView);
        
        final EditText walletMobileField=(EditText)findViewById(ViewIds.walletMobileField);
        
        final EditText amountField=(EditText)findViewById(ViewIds.amountField);
        final EditText remarksField=(EditText)findViewById(ViewIds.remarksField);
        
        final EditText tpinField=(EditText)findViewById(ViewIds.tpinField);
        final EditText emailPinField=(EditText)findViewById(ViewIds.emailPinField);
        
        //Message Labels
        final TextView errorView=(TextView)findViewById(ViewIds.errorView);
        
        //Result labels
        
        final TextView accountView=(TextView)findViewById(ViewIds.accountView);
        final TextView mobileView=(TextView)findViewById(ViewIds.mobileView);
        final TextView amountView=(TextView)findViewById(ViewIds.amountView);
        final TextView remarksView=(TextView)findViewById(ViewIds.remarksView);
        
        // The screen starts on the search frame; the lookup handler swaps to the result frame on
        // success.
        searchFrame.setVisibility(View.VISIBLE);
        resultFrame.setVisibility(View.GONE);
        
        // The sender account shown is the inherited walletAcNo; the lookup handler later copies
        // this text into senderAccount.
        senderAccountView.setText(walletAcNo);
        
        // Each field of this class that the builders concatenate is set to an empty string here,
        // so a request never contains the word null for a value left unset.
        message="";
        senderAccount="";
        currencyCode="";
        walletMobileNo="";
        debitAccountNo="";
        creditAccountNo="";
        amount="";
        remarks="";
        tpin="";
        emailPin="";
        spareValue1="";
        spareValue2="";
        tScrollId="";
        
        initialized=false;
        
        
        //Create our progress dialog   
        progressDialog = new ProgressDialog(this.getParent());   
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ResourceIds.dialogIcon); 
        // Not cancelable, so only the handlers' dismiss closes it; each thread must therefore send
        // its message on every exit path.
        progressDialog.setCancelable(false); 
                
       
        ImageView image2=(ImageView)findViewById(ViewIds.logoutButton);
        image2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            { 
               Toast.makeText(wallettransfer.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
               
               // Sleeps four times for 50 ms, 200 ms in all, then kills the app's process in the
               // finally block, so an interrupt still ends in the kill.
               Thread thread = new Thread() 
               { 
                  @Override 
                  public void run() 
                  { 
                     try 
                     { 
                        int count = 0; 
                        int delay = 50; // milliseconds                  

                        while (count < 200)  //Delay for 200 milliseconds. 
                        { 
                           sleep(delay); 
                           count = count + delay; 
                        } 
                     } 

                     catch (InterruptedException ex) 
                     { 
                     } 
               
                     finally 
                     { 
                        android.os.Process.killProcess(android.os.Process.myPid()); 
                     } 
                  } 
               }; 
               
               thread.start(); 
               
            }
        }
        );
        
        ImageView image1=(ImageView)findViewById(ViewIds.backButton);
        // The back button requires the parent to be a ListViewGroup1; otherwise the cast throws
        // ClassCastException.
        image1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            { 
               ((ListViewGroup1)  wallettransfer.this.getParent()).onBackPressed();
            }
        }
        );
      
        // One builder is shared with both click listeners; the transfer listener sets its message
        // and shows it when the TPIN is missing.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getParent());
        alertDialog.setTitle(StringIds.dialogTitle);
        alertDialog.setNeutralButton(StringIds.neutralButtonText, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
               dialog.dismiss();
            }
        }
        );
         
         
         
        Button lookupButton=(Button)findViewById(ViewIds.lookupButton);
        
        // The lookup listener receives both frames and every input and label, which the lookup
        // handler later reads through it.
        lookupButton.setOnClickListener(new WalletLookupClickListener(this, senderAccountView, alertDialog, walletMobileField, amountField, remarksField, tpinField, emailPinField, errorView, accountView, mobileView, amountView, remarksView, searchFrame, resultFrame));
        
        Button transferButton=(Button)findViewById(ViewIds.transferButton);
        
        final EditText tpinRef=tpinField;
        
        // The transfer listener gets only the TPIN field, amount field, frames and error label
        // that it or its handler touch.
        transferButton.setOnClickListener(new TransferSubmitClickListener(wallettransfer.this, tpinRef, alertDialog, amountField, searchFrame, resultFrame, errorView));
        
        Button clearButton=(Button)findViewById(ViewIds.clearButton);
        
        final EditText emailPinRef=emailPinField;
      
        clearButton.setOnClickListener(new View.OnClickListener()
        {
        
            @Override
            public void onClick(View arg0)
            {
               // Clearing resets the stored inputs and both PIN fields and returns to the search
               // frame; the mobile, amount and remarks inputs are left as they are.
               senderAccount="";
               walletMobileNo="";
               debitAccountNo="";
               creditAccountNo="";
               amount="";
               remarks="";
               tpin="";
               emailPin="";
               
               
               tpinRef.setText("");
               emailPinRef.setText("");
               
               searchFrame.setVisibility(View.VISIBLE);
               resultFrame.setVisibility(View.GONE);
               walletMobileField.requestFocus(0);
            }
        }
        );
      
    }
    
    
    /**
     * These lifecycle overrides add nothing to the superclass, so they save or restore no field.
     */
    @Override
    protected void onDestroy()
    {
      super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
      super.onPause();
    }
    
    @Override
    protected void onRestart()
    {
      super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
      super.onResume();    
      
    }
    
    @Override
    public void onStop() 
    {
      super.onStop();
    }
}
