/*
 * Screen for starting a new loan enquiry: on creation it shows a progress dialog and fetches the
 * loan types on a background thread, refilling the accountTypeNames, accountTypeCodes and
 * accountTypeRates lists from BankActivity with a select prompt at index 0, then attaches
 * listeners to the loan type and disbursement spinners and hands the submit button to
 * LoanRequestClickListener. Its fields are shared with that listener and its worker thread: the
 * form values it copies in are read by generateNewLoanRequest, and the request, reply and status
 * strings carry each exchange through to a Handler that updates the screen. Both requests are XML
 * strings built by concatenation, hashed with sha512Hash, joined to that hash by appendChecksum
 * and posted as strRequest.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import org.apache.http.params.HttpConnectionParams;

public class loanrequestnew extends BankActivity {
	 /**
	  * Written by the background threads and read by the Handlers; statusString is the text each
	  * Handler puts on screen.
	  */
	 String requestString=""; // Request String
     String checksumString=""; //CheckSum String
	 String replyString= null; // Reply String
     String statusString= null; // Status shown to the user
     
     // Loan type selected in the first spinner
     String loanType=null;
     
     // Interest Rate
     String interestRate=null;
     
     // Period
     String period=null;
     
     // Amount
     String amount=null;
     
     // Disbursement Type
     String disbursementType=null;
     
     // Disbursement Account
     String disbursementAccount=null;
     
    
    // Remarks
     String remarks=null;

     // Array Adapters
     ArrayAdapter adapter;
     
     // Progress dialog
     ProgressDialog progressDialog;
     
     
 	/**
 	 * Builds the ACTYPELIST request for the loan type list; apart from the new UUID, the inherited
 	 * userAlphaCode and requestFooter, every value appended here is a fixed literal.
 	 */
 	private String generateZStringRequest() {
 	    String requestXml="";

 	    requestXml=requestXml+"<VSTLREQUEST>";
 	    requestXml=requestXml+"<REQUESTTYPE>";
 	    requestXml=requestXml+"ACTYPELIST";
 	    requestXml=requestXml+"</REQUESTTYPE>";
 	
 	    requestXml = requestXml + "<UNIQUEREQNO>";
 	    // A new random UUID on each call, so repeated requests never share a UNIQUEREQNO value.
 	    requestXml = requestXml + UUID.randomUUID().toString();
 	    requestXml = requestXml + "</UNIQUEREQNO>";

 	    requestXml=requestXml+"<PROGID>";
 	    requestXml=requestXml+"54";
 	    requestXml=requestXml+"</PROGID>";

 	    requestXml=requestXml+"<CHANNEL>";
 	    requestXml=requestXml+"IB";
 	    requestXml=requestXml+"</CHANNEL>";

 	    requestXml=requestXml+"<SUBCHANNEL>";
 	    requestXml=requestXml+"IB";
 	
 	    requestXml=requestXml+"</SUBCHANNEL>";
 	    requestXml=requestXml+"<APPSERVLOG>";
 	    requestXml=requestXml+"APP1"; 
 	    requestXml=requestXml+"</APPSERVLOG>";
 	
 	    requestXml=requestXml+"<USERIDLOG>";
 	    requestXml=requestXml+userAlphaCode;
 	    requestXml=requestXml+"</USERIDLOG>";
 	
 	    requestXml=requestXml+"<BRANCHCODE>";
 	    requestXml=requestXml+"1001";
 	    requestXml=requestXml+"</BRANCHCODE>";
 	
 	    requestXml=requestXml+"<BASETYPE>";
 	    requestXml=requestXml+"LOANS";
 	    requestXml=requestXml+"</BASETYPE>";
 	
 	    requestXml=requestXml+"<CURRENCYCODE>";
 	    requestXml=requestXml+"INR";
 	    requestXml=requestXml+"</CURRENCYCODE>";

 	    // The inherited requestFooter goes just before the closing VSTLREQUEST tag, as in
 	    // generateNewLoanRequest.
 	    requestXml=requestXml+requestFooter;
 	
 	    requestXml=requestXml+"</VSTLREQUEST>";


 	    return requestXml;
 	}
  
    /**
     * Builds the GENERATELOANENQUIRY request from the fields LoanRequestClickListener copied in;
     * it has to run after they are set, because loanType is split at once and a null there would
     * throw.
     */
    final String generateNewLoanRequest()
    {
    
    String requestXml="";
    
    // Generate request for Application Form
    String p7[] = loanType.split("\\-");
    
    requestXml=requestXml+"<VSTLREQUEST>";
    requestXml=requestXml+"<REQUESTTYPE>";
    requestXml=requestXml+"GENERATELOANENQUIRY";
    requestXml=requestXml+"</REQUESTTYPE>";

    requestXml=requestXml+"<USERALPHACODE>";
    requestXml=requestXml+userAlphaCode;
    requestXml=requestXml+"</USERALPHACODE>";

    requestXml=requestXml+"<CUSTNO>";
    requestXml=requestXml+customerId;
    requestXml=requestXml+"</CUSTNO>";

    requestXml=requestXml+"<PURPOSE>";
    // PURPOSE is the text before the first hyphen of the loan type name, trimmed; e.g. "HOME -
    // HOUSING" splits into "HOME " and " HOUSING" and sends "HOME", while a name without a hyphen
    // is sent whole.
    requestXml=requestXml+p7[0].trim();
    requestXml=requestXml+"</PURPOSE>";

    requestXml=requestXml+"<AMOUNT>";
    // The user-typed amount, period and account pass through escapeXmlText; ROI, DISB and the ids
    // are appended as they are.
    requestXml=requestXml+escapeXmlText(amount);
    requestXml=requestXml+"</AMOUNT>";

   
    requestXml=requestXml+"<PERIOD>";
    requestXml=requestXml+escapeXmlText(period);
    requestXml=requestXml+"</PERIOD>";

  
    requestXml = requestXml + "<UNIQUEREQNO>";
    requestXml = requestXml + UUID.randomUUID().toString();
    requestXml = requestXml + "</UNIQUEREQNO>";

    requestXml=requestXml+"<ROI>";
    requestXml=requestXml+interestRate;
    requestXml=requestXml+"</ROI>";
   
    requestXml=requestXml+"<DISB>";
    requestXml=requestXml+disbursementType;
    requestXml=requestXml+"</DISB>";

  
    requestXml=requestXml+"<DISBACNO>";
    requestXml=requestXml+escapeXmlText(disbursementAccount);
    requestXml=requestXml+"</DISBACNO>";

    requestXml=requestXml+requestFooter;
   
        requestXml=requestXml+"</VSTLREQUEST>";

    return requestXml;

     
    }

    /**
     * Replaces & first so existing text is not escaped twice: "a<b" becomes "a&lt;b" and not
     * "a&amp;lt;b"; null is returned unchanged.
     */
    private static String escapeXmlText(String s)
    {
        if (s == null)
            return s;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }



       
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);

	  // Inflated with the parent's context, since this activity runs inside a parent that the back
	  // button casts to ListViewGroup3.
	  LayoutInflater inflater = LayoutInflater.from(getParent());
      View view = inflater.inflate(LayoutIds.loanRequestNew, null);
      setContentView(view);
      statusString = "";
      loanType = "";
      // The form fields start as empty strings rather than null.
      interestRate=""; period=""; amount=""; disbursementType=""; disbursementAccount=""; remarks="";
     
      // Text Views
      final TextView statusID= (TextView) findViewById(ViewIds.statusText);
      final Spinner s3= (Spinner) findViewById(ViewIds.loanTypeSpinner);
      final TextView interestRateID= (TextView) findViewById(ViewIds.interestRateText);
      final EditText periodID =(EditText) findViewById(ViewIds.periodInput);
      final EditText amountID =(EditText) findViewById(ViewIds.amountInput);
      final Spinner s4= (Spinner) findViewById(ViewIds.disbursementSpinner);
      final EditText acID =(EditText) findViewById(ViewIds.disbursementAccountInput);
      final EditText remarksID =(EditText) findViewById(ViewIds.remarksInput);     
      final TextView disbAccIDHint= (TextView) findViewById(ViewIds.disbursementAccountHint);
      
       
      // Populate loan types
     
      adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, accountTypeNames);
	  // The adapter wraps accountTypeNames itself, so after the worker refills that list the
	  // Handler's notifyDataSetChanged shows the new entries.
	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      s3.setAdapter(adapter);
      s3.setClickable(true);

     
      s3.requestFocus(0);

      // Starts at the first entry, which LoanRequestClickListener sends as disbursement type "1".
      s4.setSelection(0);
      
     
     // Log Out Button
      ImageView bt1 = (ImageView) findViewById(ViewIds.logoutButton);
        // Shows a toast, then a worker sleeps 50 ms for i = 0, 50, 100 and 150, about 200 ms in
        // total, and kills the process in finally, so it exits even if the sleep is interrupted.
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                 Toast msg = Toast.makeText(loanrequestnew.this, " Logging Out ... ", Toast.LENGTH_SHORT);
                 msg.show();

                 Thread background = new Thread() {
                 public void run() {

                 try {

                    // Wait given period of time before exiting
                    for (int i = 0; i < 200; i+= 50) {
                                                
                        sleep(50);

                    }
                  } catch (InterruptedException ex) {
                 } finally {
                   
                    android.os.Process.killProcess(android.os.Process.myPid());

                  }
              }
          };
           background.start();

          }
      });

     
    	
   // Back Button
   
   final ImageView backButton = (ImageView) findViewById(ViewIds.backButton);
   // Back navigation is handed to the parent activity group.
   backButton.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {

          (((ListViewGroup3) getParent())).onBackPressed();
              
          }
      });

            // Check network availability
         if (isNetworkAvailable(getParent())== false)
        	{
        	    // Without a network the method ends here, so no dialog appears, no list is fetched
        	    // and the submit button gets no listener.
        	    statusString=getResources().getString(ResourceIds2.noNetworkMessage);
	        	statusID.setText(statusString);
	        	return;
        	}

        // Launch progress dialog
     progressDialog = new ProgressDialog(getParent());
	 // a90 is the builder passed to LoanRequestClickListener for its validation alerts; its
	 // neutral button only dismisses the alert.
	 final AlertDialog.Builder a90 = new AlertDialog.Builder(getParent());
	 progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWaitMessage));
	 progressDialog.setTitle(ResourceIds2.dialogTitle);
     progressDialog.setIndeterminate(true);
     progressDialog.setIcon(ResourceIds.dialogIcon);
     // Not cancelable, so the user waits until the Handler dismisses it.
     progressDialog.setCancelable(false);
  	 a90.setTitle(ResourceIds2.dialogTitle);
	 a90.setNeutralButton(ResourceIds2.okButtonLabel, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.dismiss();
		 }
	 });
	 progressDialog.show();
    
	 	    
                  // Set handler

                 final Handler handler = new Handler(){
                 // Runs on the thread that called onCreate; whichever path ended the worker, it
                 // re-binds the refilled list to the spinner and shows statusString.
                 @Override
                 public void handleMessage(Message msg) {



                     progressDialog.dismiss();
                   
                     adapter.notifyDataSetChanged();
                     s3.setAdapter(adapter);
                     statusID.setText(statusString);

                }

             };



    //...................................................................................
    // Background Thread to populate loan types for the first spinner
    //...................................................................................
          
     Thread background2 = new Thread() {
     public void run() {

     try {


     // Same order as the submit worker: build, hash the bare XML, then append the hash.
     requestString=generateZStringRequest();

     // Perform Checksum
     checksumString=sha512Hash(requestString);
     
     // append the checksum
     requestString = appendChecksum(requestString, checksumString);


     // Create a new HttpClient and Post Header

     HttpClient httpclient0 = null;
     httpclient0 = createHttpClient();

     HttpParams httpParameters0 = httpclient0.getParams();

      HttpConnectionParams.setConnectionTimeout(httpParameters0, 120*1000);
      HttpConnectionParams.setSoTimeout(httpParameters0, 120*1000);


       HttpPost httppost0 = new HttpPost("https://apps.bank.example/BankMWWS/Accounts.asmx/GetAccountTypeList");


    // Add data
    List nameValuePairs0 = new ArrayList();

    nameValuePairs0.add(new BasicNameValuePair("strRequest", requestString));
    httppost0.setEntity(new UrlEncodedFormEntity(nameValuePairs0, "UTF-8"));


    // Execute HTTP Post Request
    HttpEntity responseEntity=httpclient0.execute(httppost0).getEntity();


    // Write the response to a string
    if(responseEntity!=null)
    {
     // Upper-cased here, so all later matching uses upper-case tag and entity names.
     replyString = EntityUtils.toString(responseEntity).toUpperCase();
     System.out.println("ACC SM RESP LENGTH " + replyString.length());

    // ...................................................................................
    // Check for First Tag Identifying a reply from custom MW Server
    // If a different reply received, don't process further ...
    // ...................................................................................

    if((replyString.toUpperCase()).startsWith("<!DOCTYPE") || (replyString.toUpperCase()).startsWith("<HTML><HEAD><TITLE>ERROR"))
    {
       if((replyString.toUpperCase()).startsWith( "<!DOCTYPE"))
         statusString=getResources().getString(ResourceIds2.doctypeReplyError);
       else
         statusString=getResources().getString(ResourceIds2.htmlErrorReply);
       handler.sendEmptyMessage(0);
       return;
    }

    }


     // Check if it is VSTLRESPONSE is found in the given string
     if(replyString.indexOf("VSTLRESPONSE") <=0)
     {
      // Reached when VSTLRESPONSE is absent or found only at index 0; a null entity leaves
      // replyString null, so the indexOf above throws and the catch reports a connection error
      // instead.
      statusString=getResources().getString(ResourceIds2.invalidReplyError);
      handler.sendEmptyMessage(0);
      return;
     }


    // Substitute HTML equivalents
    String vstlresponse = replyString;
    // The entity names are matched in upper case because the reply was upper-cased; &AMP; goes
    // last so text escaped twice keeps one level of escaping.
    vstlresponse = replaceText(vstlresponse, "&LT;", "<");
    vstlresponse = replaceText(vstlresponse, "&GT;", ">");
    vstlresponse = replaceText(vstlresponse, "&AMP;", "&");


    // Extract VSTLRESPONSE
    String resp1 = "<VSTLRESPONSE>" + extractXmlTag(vstlresponse, "VSTLRESPONSE") + "</VSTLRESPONSE>";


    // Caclualte Checksum of what we received
    String respcs = sha512Hash(resp1);

    
    // Here the checksum comparison always runs: with no VSTLCHECKSUM after index 0, respcs2 stays
    // "0" and the computed hash is compared with that.
    String respcs2 = "0";

    // Extract the checksum value
    
    if(replyString.indexOf("VSTLCHECKSUM") <=0)
     respcs2 = "0";
    else
     respcs2 = extractXmlTag(vstlresponse, "VSTLCHECKSUM");
   
   // If checksum validation fails, reject the reply
    if(respcs.equalsIgnoreCase(respcs2) == false)
    {
     statusString =  getResources().getString(ResourceIds2.checksumError);
     handler.sendEmptyMessage(0);
     return;

    }

    // ...................................................................................
    // Reply is good - Check if the result is ok or not ...
    // ...................................................................................
  
    // Populate loan type list - first entry is the selection prompt
    accountTypeNames.clear();
    // The lists are cleared and reseeded with the prompt at index 0 before RESULTCODE is read, so
    // a failed result leaves only the prompt; index 0 is what LoanRequestClickListener treats as
    // nothing chosen.
    accountTypeNames.add(0, getResources().getString(ResourceIds2.selectPrompt));

    accountTypeCodes.clear();
    accountTypeCodes.add(0, "0");
    
    accountTypeRates.clear();
    accountTypeRates.add(0,"0");
    
    
    String p;
    p=parseTagValueChecked(replyString, "RESULTCODE");

    if(p.equals("0"))
    {


    // COUNT tells how many entries follow, numbered from 1 so that NAMEi, CODEi and
    // DEBITINTERESTRATEi land at index i next to the prompt at 0; e.g. COUNT 2 reads NAME1 and
    // NAME2 into positions 1 and 2. A COUNT that is not a number throws and ends in the catch.
    int branchLevel=Integer.parseInt(parseTagValueChecked(replyString, "COUNT"));

   // Add to loan type list
    for(int i=1; i<=branchLevel; i++)
    {
     
     p=parseTagValueChecked(replyString, "NAME" + i);
     accountTypeNames.add(i,p);

     p=parseTagValueChecked(replyString, "CODE" + i);
     accountTypeCodes.add(i,p);

     p=parseTagValueChecked(replyString, "DEBITINTERESTRATE" + i);
     
     accountTypeRates.add(i,p);
     
   }


    handler.sendEmptyMessage(0);
    return;

    }

    else      // There was some problem ..
    {

    // A non-zero RESULTCODE shows the server's RESULTDESC text.
    statusString =  parseTagValueChecked(replyString, "RESULTDESC");
    handler.sendEmptyMessage(0);
    return;


    }


        }

          catch (Exception e) {

          e.printStackTrace();


          // Any exception while building, sending or parsing ends with the connection error
          // message.
          statusString=getResources().getString(ResourceIds2.connectionError);
          handler.sendEmptyMessage(0);
          return;

          }

        }


    };

    // The lists are refilled on this thread; the spinner only changes when the Handler runs.
    background2.start();

    
    // .....................................
    // Spinner Listener to Pick Loan Type
    // .....................................


     s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is the prompt, so the rate is blanked; any other position shows and
            // stores the rate at the same index of accountTypeRates.
            if(position==0)
        	{
              interestRateID.setText("") ;
              interestRate="";
    	 	}
            else
            {
              
                 interestRateID.setText(accountTypeRates.get(position));
                 interestRate=accountTypeRates.get(position);
            }

            
         }

         @Override
          public void onNothingSelected(AdapterView<?> parent) {

              interestRateID.setText("") ;
              interestRate="";
              
         }


        });

    
  //Set Disbursement Account Change Listener
  
  s4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        
	 
	  @Override
       public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

         // The hint follows the disbursement choice, with the first entry getting the default text
         // and any other entry the account hint.
         if(position==0)
      	   {
        	 disbAccIDHint.setText( ResourceIds2.disbursementHintDefault);
      	    }
     	 else
     	    {
     	     disbAccIDHint.setText( ResourceIds2.disbursementHintAccount);
     	    }

   
        }

     @Override
       public void onNothingSelected(AdapterView<?> parent) {

       disbAccIDHint.setText( ResourceIds2.disbursementHintDefault);
            
        }
     
    });
     
     
    

    // Click Listener for ok Button

    Button b14=(Button) findViewById(ViewIds.submitButton);

    // The listener receives the same views and the a90 builder, and writes its values back into
    // this activity.
    b14.setOnClickListener(new LoanRequestClickListener(loanrequestnew.this, 
           s3, s4, a90, periodID, amountID, acID, remarksID, statusID)
      );

	 }
    
   

	/**
	 * These lifecycle overrides only delegate to the superclass.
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
