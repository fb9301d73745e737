/*
 * Screen for moving money from one of the user's operative accounts to a wallet account, running
 * as a child of another activity. onCreate sets up a two-stage form: the entry layout is visible
 * and the confirm layout hidden, and the submit and confirm buttons hand this activity and its
 * views to their listener classes. The instance fields are shared state. The form values fill the
 * XML that buildRequestXml produces, while SubmitRequestThread writes the request, response,
 * message, success and scrollId fields for the UI to read. Reset returns the form to the entry
 * stage.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class grptowallet extends BankActivity
  {
    //Web Service
    String   requestXml           ="";
    /**
     * requestXml ends up holding the request with its checksum appended. requestChecksum is the
     * SHA-512 hash taken before that append, and responseXml is the reply in uppercase.
     */
    String   requestChecksum      ="";
    String   responseXml          =null;


    /**
     * These two carry a request's outcome from the background thread. An empty message with
     * success false is the cleared state.
     */
    String   message         =null;
    Boolean  success         =false;

    /**
     * These form values and server results are concatenated straight into the request XML.
     * onCreate and reset set them to empty strings, because concatenating null would insert the
     * text null.
     */
    String   debitAccount    =null;
    String   amount          =null;
    String   remarks         =null;
    String   tpin            =null;
    String   emailPin        =null; 
    String   currencyCode    =null;
    String   emailSent       =null;
    String   smsSent         =null;
    /**
     * Filled from SCROLLID on a successful reply and sent back as TSCROLLID when requestType is
     * not 0.
     */
    String   scrollId        =null;
    Boolean  emailPinRequired=false;
    

    ProgressDialog       progressDialog;
    ArrayAdapter         accountAdapter;
    
    /**
     * Builds one GENERATETRANSACTION request wrapped in VSTLREQUEST and ending with requestFooter.
     * Type 0 sets GENPIN to 1, puts userAlphaCode in TPIN and leaves EMAILPIN and TSCROLLID empty.
     * Any other value sends tpin and emailPin passed through xorEncodeBase64, along with the saved
     * scrollId and GENPIN 0. Both forms carry a fresh random UUID and a time-based reference.
     */
    final String buildRequestXml(int requestType)
    {
      String requestTypeStr = "GENERATETRANSACTION";
      String strRequestXml  = "";

     //Transaction Id
      final Calendar c=Calendar.getInstance();
      c.setTime(new java.util.Date());
      int  year  = c.get(Calendar.YEAR);
      // Calendar.MONTH counts from 0, so one is added: January comes back as 0 and becomes 1.
      int  month = c.get(Calendar.MONTH) + 1;
      int  day   = c.get(Calendar.DAY_OF_MONTH);
      int  hour  = c.get(Calendar.HOUR_OF_DAY);
      int  min   = c.get(Calendar.MINUTE);
      int  sec   = c.get(Calendar.SECOND);	    		    		
	    		    	 
	    // Each part is padded to two digits, so month 3 gives "03" and second 7 gives "07". With a
	    // four-digit year, the reference is MBTRN followed by fourteen digits in year, month, day,
	    // hour, minute, second order. It only changes once per second, while the UUID differs on
	    // every call.
	    String smonth = (month<10?("0" + Integer.toString(month)):Integer.toString(month));
	    String sday   = (day<10?("0" + Integer.toString(day)):Integer.toString(day));			    					    		    
	    String shour  = (hour<10?("0" + Integer.toString(hour)):Integer.toString(hour));
	    String smin   = (min<10?("0" + Integer.toString(min)):Integer.toString(min));
	    String ssec   = (sec<10?("0" + Integer.toString(sec)):Integer.toString(sec));
	    String transRefNo = "MBTRN" + Integer.toString(year) + smonth + sday + shour + smin + ssec;

      // Unique Request Number
      UUID   uniqueRequestNumber = UUID.randomUUID();
	    	
      // Only the exact value 0 selects the first form; every other value takes the second.
      if(requestType==0)
      {
        strRequestXml = "<VSTLREQUEST>" + 
                            "<REQUESTTYPE>" + requestTypeStr + "</REQUESTTYPE>" +
                            "<UNIQUEREQNO>" + uniqueRequestNumber.toString() + "</UNIQUEREQNO>" +
                            "<PROGID>11</PROGID>" +
                            "<CHANNEL>MB</CHANNEL>" +
                            "<SUBCHANNEL>MB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                            "<TPIN>" + userAlphaCode + "</TPIN>" +
                            "<EMAILPIN></EMAILPIN>" +
                            "<TSCROLLID></TSCROLLID>" +
                            "<USERTYPE>P</USERTYPE>" +
                            "<PRIMUSER></PRIMUSER>" +
                            "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
                            "<TRNDATE>" + trnDate + "</TRNDATE>" +
                            "<MODULETYPE>2</MODULETYPE>" +
                            "<ATTEMPTNO>0</ATTEMPTNO>" +
                            "<CUSTID>" + customerId  + "</CUSTID>" +
                            "<EMAILID>" + emailId  + "</EMAILID>" +
                            "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
                            "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
                            "<CELLNO>" + cellNo  + "</CELLNO>" +
                            "<PROVIDER>" + provider + "</PROVIDER>" +
                            "<BANKNAME></BANKNAME>" + 
		                        "<TRNAMOUNT>" + amount + "</TRNAMOUNT>" +
                            "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>" +
                            "<DRACNO>" + debitAccount + "</DRACNO>" +
                            "<CRACNO>" + walletAcNo + "</CRACNO>" +
                            "<DEBITREMARKS>" + remarks + "</DEBITREMARKS>" +
                            "<CREDITREMARKS>" + remarks + "</CREDITREMARKS>" +
                            "<INTERNETBANKREFNO>" + transRefNo + "</INTERNETBANKREFNO>" +
                            "<GENPIN>1</GENPIN>" +
                            "<GENTRN>0</GENTRN>" +
                            requestFooter +
                        "</VSTLREQUEST>";
    }
    else
    {
        // Only this branch reads tpin and emailPin, so both must hold the user's entries before a
        // non-zero request is built.
        String encryptedTpin     =  xorEncodeBase64(tpin);
        String encryptedEmailPin =  xorEncodeBase64(emailPin);
                  
		    strRequestXml = "<VSTLREQUEST>" + 
                            "<REQUESTTYPE>" + requestTypeStr + "</REQUESTTYPE>" +
                            "<UNIQUEREQNO>" + uniqueRequestNumber.toString() + "</UNIQUEREQNO>" +
                            "<PROGID>11</PROGID>" +
                            "<CHANNEL>MB</CHANNEL>" +
                            "<SUBCHANNEL>MB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
                            "<TPIN>" + encryptedTpin + "</TPIN>" + 
                            "<EMAILPIN>" + encryptedEmailPin + "</EMAILPIN>" +
                            "<TSCROLLID>" + scrollId + "</TSCROLLID>" +
                            "<USERTYPE>P</USERTYPE>" +
                            "<PRIMUSER></PRIMUSER>" +
                            "<CUSTBASETYPE>" + custBaseType + "</CUSTBASETYPE>" +
                            "<TRNDATE>" + trnDate + "</TRNDATE>" +
                            "<MODULETYPE>2</MODULETYPE>" +
                            "<ATTEMPTNO>0</ATTEMPTNO>" +
                            "<CUSTID>" + customerId  + "</CUSTID>" +
                            "<EMAILID>" + emailId  + "</EMAILID>" +
                            "<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
                            "<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
                            "<CELLNO>" + cellNo  + "</CELLNO>" +
                            "<PROVIDER>" + provider + "</PROVIDER>" +
                            "<BANKNAME></BANKNAME>" + 
		                        "<TRNAMOUNT>" + amount + "</TRNAMOUNT>" +
                            "<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>" +
                            "<DRACNO>" + debitAccount + "</DRACNO>" +
                            "<CRACNO>" + walletAcNo + "</CRACNO>" +
                            "<DEBITREMARKS>" + remarks + "</DEBITREMARKS>" +
                            "<CREDITREMARKS>" + remarks + "</CREDITREMARKS>" +
                            "<INTERNETBANKREFNO>" + transRefNo + "</INTERNETBANKREFNO>" +
                            "<GENPIN>0</GENPIN>" +
                            "<GENTRN>0</GENTRN>" +
                            requestFooter +
                        "</VSTLREQUEST>";
      }
	    	
        	return strRequestXml;
    		
    }
    
    /**
     * Inflates the layout, fills the account spinner, shows the entry stage, clears the form state
     * and attaches every button handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
      {        
        super.onCreate(savedInstanceState);
       
        // getParent() is cast to ListViewGroup1 by the back button, so this screen is hosted
        // inside that activity. The inflater here and the dialogs below are built on the parent's
        // context.
        LayoutInflater mInflater = LayoutInflater.from(getParent());
        View  vw = mInflater.inflate(R.layout.grptowallet, null); 
        setContentView(vw);
        
        final FrameLayout     entryLayout              =  (FrameLayout)         findViewById(R.id.layoutEntry);
        final FrameLayout     confirmLayout            =  (FrameLayout)         findViewById(R.id.layoutConfirm);
        
        final Spinner         accountSpinner           =  (Spinner)             findViewById(R.id.spinnerAccount);      
        final EditText        editTextWallet           =  (EditText)            findViewById(R.id.editTextWallet);      
        final EditText        editTextAmount           =  (EditText)            findViewById(R.id.editTextAmount);      
        final EditText        editTextRemarks          =  (EditText)            findViewById(R.id.editTextRemarks);      
        final EditText        editTextTpin             =  (EditText)            findViewById(R.id.editTextTpin);      
        final EditText        editTextOtp              =  (EditText)            findViewById(R.id.editTextOtp);      
                              			   
        final TextView        textViewMessage          =  (TextView)            findViewById(R.id.textViewMessage);
        final TextView        textViewDebitAccount     =  (TextView)            findViewById(R.id.textViewDebitAccount);		   
        final TextView        textViewWallet           =  (TextView)            findViewById(R.id.textViewWallet);		   
        final TextView        textViewAmount           =  (TextView)            findViewById(R.id.textViewAmount);		   
        final TextView        textViewRemarks          =  (TextView)            findViewById(R.id.textViewRemarks);		   
        			   
        final TableLayout     tableLayoutOtp           =  (TableLayout)         findViewById(R.id.tableLayoutOtp);      
       
       
        // The spinner lists operativeAccounts. Reset later selects index 0, so the first entry is
        // the default debit account.
        accountAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, operativeAccounts);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(accountAdapter);
        accountSpinner.setClickable(true);
        accountSpinner.requestFocus(0);

        // The entry stage comes first; the confirm layout stays GONE until another handler
        // switches the two.
        entryLayout.setVisibility(FrameLayout.VISIBLE);
        confirmLayout.setVisibility(FrameLayout.GONE);
        
        editTextWallet.setText(walletAcNo);
		   
        // Form state starts empty rather than null, so a request built before any input still
        // contains empty tags.
        message      = "";
        debitAccount = "";
        amount       = "";
        remarks      = "";
        currencyCode = "";
        tpin         = "";
        emailPin     = "";
        emailSent    =  "";
        smsSent      =  "";
        scrollId     = "";
		
        // One dialog is built here and reused. Setting it not cancelable means the back key or a
        // touch outside cannot dismiss it.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage(getResources().getString(R.string.IDS_PLEASE_WAIT));
        progressDialog.setTitle(R.string.IDS_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(R.drawable.logo);
        progressDialog.setCancelable(false);
        
		final ImageView     imageViewLogout           =  (ImageView)             findViewById(R.id.imageViewLogout); 		
    // Logout shows a short toast, then a separate thread pauses and kills the whole process
    // instead of finishing the activity.
    imageViewLogout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Toast.makeText(grptowallet.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
          Thread  logoutThread = new Thread() 
            {
                  public void run() {

                                    try {
                                    	// Four 50 ms sleeps make the 200 ms pause; the loop ends
                                    	// once waited reaches 200.
                                    	int waited = 0 ;
                                    	  do {                
                                    	    sleep(50);
                                    	    waited += 50;
                                    	  } 
                                    	    while (waited< 200 );                                  	
                                    } 
                                    catch (InterruptedException e) {
                                    }
                                    finally 
                                    {
                                    	// Because the kill is in finally, it also happens if a
                                    	// sleep is interrupted.
                                    	android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                } 

                        };
                          logoutThread.start();
        }
       });
                
        final ImageView     imageViewBack             =  (ImageView)             findViewById(R.id.imageViewBack); 		
        // Back is not handled here; it is passed to the parent activity's onBackPressed.
        imageViewBack.setOnClickListener(new View.OnClickListener() 
        {
         public void onClick(View v)
          {
           ((ListViewGroup1)grptowallet.this.getParent()).onBackPressed();
          }
        }); 

        // One builder, with a title and an OK button that only dismisses the dialog, is passed to
        // both the submit and the confirm listener.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getParent());
        alertDialogBuilder.setTitle(R.string.IDS_TITLE);
        alertDialogBuilder.setNeutralButton(R.string.IDS_OK, new DialogInterface.OnClickListener()
          {
           public void onClick(DialogInterface dialog, int id)  
            {
             dialog.dismiss();
            }
           });  
        
        
       //Button
         Button buttonSubmit    = (Button) findViewById(R.id.buttonSubmit);
		 
         // The submit listener receives the entry inputs and also the confirm-stage views,
         // including the TPIN, OTP and OTP table, so it can fill them and switch layouts.
         buttonSubmit.setOnClickListener(new GroupToWalletSubmitClickListener(this,accountSpinner,alertDialogBuilder,editTextAmount,editTextWallet,editTextRemarks,
			                         entryLayout,confirmLayout,textViewMessage,textViewDebitAccount,textViewWallet,textViewAmount,textViewRemarks,editTextTpin,editTextOtp,tableLayoutOtp));
		 		 
         Button buttonConfirm    = (Button) findViewById(R.id.buttonConfirm);
		 
         // The confirm listener gets only the TPIN and OTP inputs, the two layouts and the message
         // view, plus the shared alert builder.
         buttonConfirm.setOnClickListener(new GroupToWalletConfirmClickListener(this,alertDialogBuilder,editTextTpin,editTextOtp,entryLayout,confirmLayout,textViewMessage));
		 
		 Button buttonReset   = (Button) findViewById(R.id.buttonReset);
      
		 // Reset mirrors the starting state from onCreate. It clears the form values and server
		 // results, selects the first account, restores walletAcNo in the wallet field, empties
		 // the inputs and the message view, and shows the entry stage again. The message and
		 // success fields are left unchanged.
		 buttonReset.setOnClickListener(new View.OnClickListener()
           {
            public void onClick(View v)
            {
				 debitAccount = "";
				 amount       = "";
				 remarks      = "";
				 tpin         = "";
				 emailPin     = "";
				 currencyCode = "";
				 scrollId     = "";
				 emailSent    =  "";
				 smsSent      =  "";
	             accountSpinner.setSelection(0);
                 editTextWallet.setText(walletAcNo);
                 editTextAmount.setText("");                 
                 editTextRemarks.setText("");
                 editTextTpin.setText("");
                 editTextOtp.setText("");
                 entryLayout.setVisibility(FrameLayout.VISIBLE);
                 confirmLayout.setVisibility(FrameLayout.GONE);
                 textViewMessage.setText("");
                 accountSpinner.requestFocus(0);
				}
                });		 
 

    }  
    
    /**
     * These lifecycle overrides only forward to the superclass and add no behaviour of their own.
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
