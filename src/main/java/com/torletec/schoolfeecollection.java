/*
 * Runs the school-fee payment screen inside a parent activity. onCreate starts a background thread
 * that posts an institution-list request carrying a checksum. The thread fills institutionNames
 * and institutionDetails and then sets state2 to 2, and onCreate waits for that before binding the
 * spinners. The submit and pay buttons pass this activity and its views to separate click-listener
 * classes. Those classes share the package-visible string fields that buildRequest puts into the
 * validate request or the generate request.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;


import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;




public class schoolfeecollection extends BankActivity implements OnClickListener {

	/**
	 * Built in onCreate with setCancelable(false), so the user cannot close it; it closes only
	 * when code calls dismiss.
	 */
	ProgressDialog	progressDialog;

	 /**
	  * Holds the most recent institution-list request and its checksum, both written by
	  * loadInstitutions.
	  */
	 String requestXml = "", requestChecksum = "" ;
		 String responseXml = null;
		 /**
		  * Holds form and response values as strings. onCreate sets each of them to "", because
		  * buildRequest concatenates them directly and a null field would appear in the XML as the
		  * text "null".
		  */
		 String statusMessage = null, debitAccount = null, selectedInstallment= null,
					  selectedInstitution= null, institutionCode= null,registrationNo= null, paymentDate= null, amount= "";

		 
		 String studentName = null, studentClass = null; 
		 Boolean success  = false;
		 /**
		  * Written by the loader thread and busy-waited on by onCreate. It is volatile so the
		  * write of 2 becomes visible to the waiting loop. Each return in loadInstitutions sets
		  * it, and so do the catch blocks in onCreate.
		  */
		 volatile int state2 = 0;
			  
		 String installmentName = null, currencyCode = null , creditAccount = null, feeAmountText = null, 
		 emailSent = null , smsSent = null, scrollId = null;
		 
		 EditText dateField;
		 Boolean otpRequired = false;
		  
		 ArrayAdapter institutionAdapter, installmentAdapter;
		 /**
		  * Index 0 of institutionNames is the select prompt. Each later index lines up with the
		  * same index in institutionDetails.
		  */
		 ArrayList<String> institutionNames = new ArrayList<String>(), installmentList = new ArrayList<String>();

	
	
	/**
	 * Starting date given to the DatePickerDialog in onCreateDialog.
	 */
	private int year, monthOfYear, dayOfMonth;
	  
/**
 * Formats the chosen date as dd/MM/yyyy and pads the day and month to two digits. monthOfYear
 * starts at zero, so dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by the year.
 * buildRequest depends on this fixed layout.
 */
private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		  
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
					
					String dayOfMonthStr = "", monthStr = "";
					
					if (dayOfMonth < 10) {
						dayOfMonthStr = "0" + String.valueOf(dayOfMonth);
					} else {
						dayOfMonthStr = String.valueOf(dayOfMonth);
					}
					
					if (monthOfYear + 1 < 10) {
						monthStr = "0" + String.valueOf(monthOfYear  + 1 );
					} else {
						monthStr = String.valueOf(monthOfYear + 1);
					}
		 
					// set selected date into textview
					dateField.setText(new StringBuilder().append(dayOfMonthStr).append("/")
					   .append(monthStr).append("/").append(year));	
		      
				}
				};
 
	/**
	 * Id 999 is the one onClick passes to showDialog. The dialog uses the parent activity as its
	 * context. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		
			switch (id) {
			case 999:
			return new DatePickerDialog(this.getParent(), dateSetListener, this.year, this.monthOfYear, this.dayOfMonth);
			}
		return null;
	}

	
	/**
	 * Acts only on the view tagged "bdate", which is the date button registered in onCreate.
	 */
	public void onClick(View v) {
			
			if (v.getTag().toString().equalsIgnoreCase("bdate")) {
			showDialog(999);
			}
		 }
	

	  	  
		@Override
		public void onCreate(Bundle savedInstanceState) {

			
			super.onCreate(savedInstanceState);
	      	  
	      	  // Inflates the layout with the parent activity's inflater. The views are looked up
	      	  // after setContentView, and they are final so the anonymous listeners below can
	      	  // capture them.
	      	  View view2 =  LayoutInflater.from(getParent()).inflate(LayoutIds.schoolFeeCollection, null);   	  
	      	  
	      	  setContentView(view2);
	  		  
			
			final FrameLayout H4 =  (FrameLayout) findViewById(ViewIds.formFrame);  
			final FrameLayout H5 =  (FrameLayout) findViewById(ViewIds.confirmFrame);  
			final TextView T5 = (TextView)findViewById(ViewIds.statusText);
			final TextView T7 = (TextView)findViewById(ViewIds.otpSentText);
			final Spinner S2 = (Spinner)findViewById(ViewIds.debitAccountSpinner);
			final Spinner S5 = (Spinner)findViewById(ViewIds.institutionSpinner);
			final EditText E8 = (EditText)findViewById(ViewIds.registrationNoInput);
			
			dateField = (EditText)findViewById(ViewIds.dateInput);
			
			final EditText E5 = (EditText)findViewById(ViewIds.amountInput);
			final TextView T6 = (TextView)findViewById(ViewIds.debitAccountText);
			
			final TextView T7a = (TextView)findViewById(ViewIds.institutionText);
			
			final TextView T9 = (TextView)findViewById(ViewIds.registrationNoText);
			final TextView T10 = (TextView)findViewById(ViewIds.dateText);
			final TextView T11 = (TextView)findViewById(ViewIds.amountText);
			final EditText E7 = (EditText)findViewById(ViewIds.otpInput);
			final TableLayout L1 = (TableLayout)findViewById(ViewIds.otpTable);
			
			T5.setText("");
			
		       ImageButton dateButton1 = (ImageButton)findViewById(ViewIds.dateButton);
	 
		       dateButton1.setTag("bdate");
		       dateButton1.setOnClickListener(this);
			
			final EditText E6a = (EditText)findViewById(ViewIds.pinInput);
			
			// Loads the institution list off the main thread. Each caught exception sets state2 to
			// 2, so the wait loop below ends even when loading fails.
			new Thread() {	    		    			
				
				 public void run() {
						  
						 try	{			  		
							 
								 loadInstitutions();
					  
						 } catch (final ClientProtocolException e) {
							  state2 = 2;		        
						} catch (final IOException e) {
							state2 = 2;		    		
						} catch (final RuntimeException e) {
							state2 = 2;
						} 
						} }.start();	

						 // wait until the institution list has been loaded
						 while ( (state2) < 2 ) { }
						

						 
				// Runs only after the wait loop, so institutionNames is already filled.
				// installmentAdapter feeds those names to the institution spinner.
				installmentAdapter =  new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, institutionNames);
				
				installmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				S5.setAdapter(installmentAdapter);
				S5.setClickable(true);
					
					
				// institutionAdapter feeds operativeAccounts, which is not declared in this class,
				// to the debit-account spinner.
				institutionAdapter =  new ArrayAdapter(this,
						android.R.layout.simple_spinner_item, operativeAccounts);
						
				institutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				S2.setAdapter(institutionAdapter);
				S2.setClickable(true);
						
			    S2.requestFocus(0);		
	
				// The screen starts with the entry form shown and the confirmation frame hidden.
				H4.setVisibility(View.VISIBLE);
				H5.setVisibility(View.GONE);
	
		        statusMessage = ""; debitAccount = "";
		        selectedInstallment= "";
		        selectedInstitution= ""; institutionCode= "";
		        registrationNo= ""; paymentDate= ""; amount=""; 
		        studentName = ""; studentClass = "";
		        installmentName = ""; currencyCode = ""; creditAccount = "";
		        feeAmountText = ""; emailSent = ""; smsSent = ""; scrollId = "";

				       // The dialog is attached to the parent activity, the same context used by
				       // the date picker and the alert builder.
				       progressDialog = new ProgressDialog(this.getParent());
				       progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWait));
				       progressDialog.setTitle(ResourceIds2.dialogTitle);
				       progressDialog.setIndeterminate(true);
				       progressDialog.setIcon(ResourceIds.dialogIcon);
				       progressDialog.setCancelable(false); //  By default, true  

						ImageView	ImageView03 = (ImageView) findViewById(ViewIds.logoutButton);

						// Logout shows a toast, then sleeps four times 50 ms, about 200 ms, on a
						// worker thread. It then finishes the activity and kills the process.
						ImageView03.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								Toast.makeText(schoolfeecollection.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();

									new Thread() {
										  public void run() {

											  	 try { Thread.sleep(50);
											  Thread.sleep(50);
											  Thread.sleep(50);
											  Thread.sleep(50);
											  } catch (final InterruptedException ex) {
											  } 
										 try {schoolfeecollection.this.finish();
										 android.os.Process.killProcess(android.os.Process.myPid());
										 } catch(Exception e) {
											 // retry finishing once before killing the process
											 try { schoolfeecollection.this.finish();
											 } catch (Exception e2) { return; }
											 try { android.os.Process.killProcess(android.os.Process.myPid());
											 } catch (Exception e2) {}
										 }
							  
							  }
								  
								  }.start();

							  }
							  });

						ImageView	ImageView01 = (ImageView) findViewById(ViewIds.backButton);

						// Back is handled by the parent activity, which the cast requires to be a
						// ListViewGroup4.
						ImageView01.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								((ListViewGroup4) getParent()).onBackPressed();    		       
								   	       

							  }
							  });
	


						 // A single alert builder is shared by the pay and submit listeners. Its
						 // OK button only dismisses the dialog.
						 final AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this.getParent());
			    	       alertDialog1.setTitle(ResourceIds2.dialogTitle);    	       		    	       
			    	       alertDialog1.setNeutralButton(ResourceIds2.ok, new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {   		   

			    	        	   dialog.dismiss();    	        
			    	        	   
			    	        	   return;   	        		    	       		    	        	    
			    	           } });
						
			       
						Button B2 = (Button)findViewById(ViewIds.payButton);
						// The pay listener receives the OTP and PIN fields, both frames and the
						// status label.
						B2.setOnClickListener(new SchoolFeePaymentClickListener(this, E7, alertDialog1, E6a, H4, H5, T5));

						
						Button B5 = (Button)findViewById(ViewIds.submitButton);				 
						// The submit listener receives the spinners, the entry fields, the
						// confirmation labels and the OTP table. These are the widgets switched
						// between the form and confirmation states.
						B5.setOnClickListener(new SchoolFeeOtpRequestClickListener(this, S5, alertDialog1, S2, E8, E5,		 
								H4, H5, T5, T6, T7a, T10, T9, T11, E7, E6a, L1, T7));

			
						Button B8 = (Button)findViewById(ViewIds.resetButton);
	  		    	   // Reset clears the form values, the PIN, the OTP and the status, then
	  		    	   // returns to the form. It leaves emailSent, smsSent, scrollId and
	  		    	   // feeAmountText unchanged.
	  		    	   B8.setOnClickListener(new OnClickListener() {
	  		             public void onClick(View v) {    

			 		        statusMessage = ""; debitAccount = "";
			 		        statusMessage = ""; debitAccount = "";
			 		        selectedInstallment= "";
			 		        selectedInstallment= "";
			 		        selectedInstitution= ""; institutionCode= "";
			 		        registrationNo= ""; paymentDate= ""; amount=""; 
			 		        studentName = ""; studentClass = "";
			 		        installmentName = ""; studentName = "";
			 		        installmentName = ""; currencyCode = ""; creditAccount = "";

	  		               
	  		             E6a.setText("");  		            
	  		   	        E7.setText("");   	        
	  		   	        T5.setText("");
	  		       
	  		   	        H4.setVisibility(View.VISIBLE);
	  		   	        H5.setVisibility(View.GONE);
			
			    	        S2.requestFocus(0);    	        		    	       		    	        	    	        
	           }
	         });


		}

		
		/**
		 * Each lifecycle override below only calls the superclass.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();		
		}
 
		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		protected void onRestart() {
			super.onRestart();
		}
 
		@Override
		public void onPause() {

			super.onPause();

		}

		@Override
		protected void onResume() {
			super.onResume();
		}

/**
 * Builds one STUDENTFEESPAYMENT request with a new UUID on every call. iFlow 0 sends VALIDATE 1
 * with GENPIN 1, puts userAlphaCode in TPIN and leaves EMAILPIN and TSCROLLID empty. Any other
 * iFlow sends GENERATE 1 with GENPIN 0, encodes both PINs with xorEncodeBase64 and includes
 * scrollId.
 */
final String buildRequest(String webValTPIN, String emailPin, int iFlow ) {					
						
	 	 
	 	 Calendar today = Calendar.getInstance();
	 	 today.setTime(new Date());
	 	 int  year  = today. get(Calendar. YEAR  );
	 	 int  month  = today. get(Calendar. MONTH  ) + 1;
	 	 int  day  = today. get(Calendar. DAY_OF_MONTH  );

	 	 int hourD  = today. get(Calendar. HOUR_OF_DAY  );
	 	 int minuteD  = today. get(Calendar. MINUTE  );
	 	 int secondD  = today. get(Calendar. SECOND  );

	 	 String monthValue = "" , dayValue = "", hourDValue = "", minuteDValue = "", secondDValue = "", yearValue =  "";

	 	if (month < 10) 
		   monthValue = "0" + Integer.toString(month);
	 	 else
	 		monthValue = Integer.toString(month);

	 	if (day < 10) 
	 	 dayValue = "0" + Integer.toString(day);
	 	 else
	 		dayValue = Integer.toString(day);

	 	if (hourD < 10) 
	 		hourDValue = "0" + Integer.toString(hourD);
	 	 else
	 		hourDValue = Integer.toString(hourD);

	 	if (minuteD < 10) 
	 		minuteDValue = "0" + Integer.toString(minuteD);
	 	 else
	 		minuteDValue = Integer.toString(minuteD);

	 	if (secondD < 10) 
	 		secondDValue = "0" + Integer.toString(secondD);
	 	 else
	 		secondDValue = Integer.toString(secondD);

	 	yearValue = Integer.toString((year));

		String birthDate = "";
	 	
	 	  // Rearranges a dd/MM/yyyy paymentDate into yyyyMMdd by taking characters 6-9, then 3-4,
	 	  // then 0-1. A shorter or empty paymentDate throws inside the try, which leaves birthDate
	 	  // as "".
	 	  try {
	 		birthDate = paymentDate.substring(6, 10) + paymentDate.substring(3, 5) 
	 				   + paymentDate.substring(0, 2) ;
	 		 }	catch (Exception e)	{ 
			 }
	 	
				
		// Validate request: the server is asked to generate a PIN, but not to generate the
		// transaction.
		if (iFlow == 0) // validate
		return "<VSTLREQUEST><REQUESTTYPE>STUDENTFEESPAYMENT</REQUESTTYPE><UNIQUEREQNO>"
				  + 
				  	  	  UUID.randomUUID().toString()
				  
					 + "</UNIQUEREQNO>"				
					
					+ "<PROGID>68</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB" +
					
							"</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"			
							
							+ "<USERALPHACODE>" + userAlphaCode	+ "</USERALPHACODE>"
							+ "<TPIN>" +  userAlphaCode + "</TPIN><EMAILPIN></EMAILPIN>"	
							
							+  "<TSCROLLID></TSCROLLID>" +
					"<USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER>"
					+  "<CUSTBASETYPE>" + custBaseType	 + "</CUSTBASETYPE>"
					+  "<TRNDATE>" + trnDate + "</TRNDATE>"
				    + "<MODULETYPE>10</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO>"
						
				     + "<CUSTID>" + customerId + "</CUSTID><EMAILID>"
				     + emailId
					 + "</EMAILID><EMAILPWDREQUIRED>"
					 + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>"
					 + smsPwdRequired + "</SMSPWDREQ><CELLNO>"
					 + cellNo
					 + "</CELLNO><PROVIDER>"
					 + provider
					 + "</PROVIDER><BANKNAME></BANKNAME><INSTCODE>"  + institutionCode	+ "</INSTCODE>"
					 + "<CRACNO>"  + creditAccount + "</CRACNO>"	
				     + "<DRACNO>" + debitAccount
				     + "</DRACNO>"
				     
				 + "<REGNO>" + registrationNo + "</REGNO>"
				 + "<BIRTHDATE>" + birthDate  + "</BIRTHDATE>"
				     + "<AMOUNT>" + amount + "</AMOUNT>"
					 + "<VALIDATE>1</VALIDATE><GENERATE>0</GENERATE><GENPIN>1</GENPIN><GENTRN>0</GENTRN>" 
					 	+ requestFooter + "</VSTLREQUEST>" ;
				     				
		  
		else {
			
						// Generate request: it carries the user-entered PIN values and the scroll
						// id from the earlier step.
						return 
								 "<VSTLREQUEST><REQUESTTYPE>STUDENTFEESPAYMENT</REQUESTTYPE><UNIQUEREQNO>"
				  + 
				  	  	  UUID.randomUUID().toString()
				  
					 + "</UNIQUEREQNO>"				
					
					+ "<PROGID>68</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB" +
					
							"</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"			
							
							+ "<USERALPHACODE>" + userAlphaCode	+ "</USERALPHACODE>"
							+ "<TPIN>" + xorEncodeBase64(webValTPIN)	    + "</TPIN>"
							+ "<EMAILPIN>" + xorEncodeBase64(emailPin) + "</EMAILPIN>"							
							+  "<TSCROLLID>" + scrollId + "</TSCROLLID>" +
					"<USERTYPE>P</USERTYPE><PRIMUSER></PRIMUSER>"
					+  "<CUSTBASETYPE>" + custBaseType	 + "</CUSTBASETYPE>"
					+  "<TRNDATE>" + trnDate + "</TRNDATE>"
				    + "<MODULETYPE>10</MODULETYPE><ATTEMPTNO>0</ATTEMPTNO>"
						
				     + "<CUSTID>" + customerId + "</CUSTID><EMAILID>"
				     + emailId
					 + "</EMAILID><EMAILPWDREQUIRED>"
					 + emailPwdRequired + "</EMAILPWDREQUIRED><SMSPWDREQ>"
					 + smsPwdRequired + "</SMSPWDREQ><CELLNO>"
					 + cellNo
					 + "</CELLNO><PROVIDER>"
					 + provider
					 + "</PROVIDER><BANKNAME></BANKNAME><INSTCODE>"  + institutionCode	+ "</INSTCODE>"
					 + "<CRACNO>"  + creditAccount + "</CRACNO>"	
				     + "<DRACNO>" + debitAccount
				     + "</DRACNO>"
				     
				 + "<REGNO>" + registrationNo + "</REGNO>"
				 + "<BIRTHDATE>" + birthDate  + "</BIRTHDATE>"
				     + "<AMOUNT>" + amount + "</AMOUNT>"
					 + "<VALIDATE>1</VALIDATE><GENERATE>1</GENERATE><GENPIN>0</GENPIN><GENTRN>0</GENTRN>" 
					 	+ requestFooter + "</VSTLREQUEST>" ;
								
		}
	 
	 }


	
		/**
		 * Posts a FEESPAYINSTLIST request and rebuilds the institution lists from the reply. It
		 * sets state2 to 2 on each return, and IOException is passed up to the thread in onCreate.
		 */
		private void loadInstitutions() throws IOException {
						 

			requestXml = "<VSTLREQUEST><REQUESTTYPE>FEESPAYINSTLIST</REQUESTTYPE><UNIQUEREQNO>"+				 	  UUID.randomUUID().toString() + "</UNIQUEREQNO>"
								 
									+ "<PROGID>68</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB" +
									"</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"			
									 
							 	   + "<USERIDLOG>" + userAlphaCode	+ "</USERIDLOG>"
							 
							 	   + requestFooter	+ "</VSTLREQUEST>";
			
           // The checksum covers the XML before the checksum is appended to it.
           requestChecksum = sha512Hash(requestXml); 
	    	   
         requestXml = appendChecksum(requestXml, requestChecksum);
	    		    		          
		     
		 HttpClient httpClient	  = createHttpClient();

		  HttpParams params = httpClient.getParams();

	      // Both the connect timeout and the read timeout are 120000 ms, which is two minutes.
	      HttpConnectionParams.setConnectionTimeout(params , 120000);
				     
				     
	      HttpConnectionParams.setSoTimeout(params, 120000);
				     
	        HttpEntityEnclosingRequestBase httppost = null; 
			
				           httppost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetInstitutionList");
				 
		      List paramsList = new ArrayList();   
						      		     
						// The whole XML is sent as the single form field "strRequest", URL-encoded
						// as UTF-8.
						paramsList.add(new BasicNameValuePair("strRequest", requestXml));   
								
				            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList, "UTF-8"); 
				
				            httppost.setEntity(entity);   
      		 
  	 		  	  HttpEntity resEntity  =  httpClient.execute(httppost).getEntity();
  	 		  	  
  	 		  	  if (resEntity != null) {
      				  responseXml = EntityUtils.toString(resEntity);
      
      				  // The response is upper-cased, so every tag lookup below uses upper-case
      				  // names, and the escaped entities appear as "&LT;", "&GT;" and "&AMP;".
      				  responseXml = responseXml.toUpperCase();
      				 
      				  
      				   // An HTML error page ends the load without touching the lists.
      				   if (responseXml.toUpperCase().startsWith("<!DOCTYPE")  
                         || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))
			            {
			             state2 = 2; 
			             
			             return;
			            }
		                	        		
      				  
      			  	  } 		           
			
  	 		  	  
  	 	           String checksumResponse, responseXmlNew = "";
					               
					    // The marker must appear after the first character. If the entity was
					    // null, responseXml is still null here, and the resulting
					    // NullPointerException is caught as a RuntimeException in onCreate.
					    if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						 
					    	 state2 = 2;
							    
					         return;
						 
						  }
			      	   			                 			      	    
					    // Replaces the entities in order, with "&AMP;" last. So "&AMP;LT;" becomes
					    // "&LT;", not "<".
					    responseXmlNew = replaceText(replaceText(replaceText(responseXml, "&LT;", "<"), "&GT;", ">"), "&AMP;", "&");
					    			     
					    // computed and compared for the institution list
	          		 checksumResponse = sha512Hash("<VSTLRESPONSE>" 
	          				  + extractXmlTag(responseXmlNew, "VSTLRESPONSE") + "</VSTLRESPONSE>");
	          		 // Verified only when a VSTLCHECKSUM tag is present. A mismatch returns before
	          		 // the lists are cleared, so their earlier contents stay.
	          		 if (responseXml.indexOf("VSTLCHECKSUM") > 0 && !extractXmlTag(responseXmlNew, "VSTLCHECKSUM").trim().equalsIgnoreCase(checksumResponse)) {
	          			 state2 = 2;
	          			 return;
	          		 }
	        
	        		     
	          		  // Puts the prompt at index 0 and "0^0" at the same index in
	          		  // institutionDetails. Each real entry is stored as code^account^currency.
	          		  institutionNames.clear();			  
					  
	          		  institutionNames.add(0, getResources().getString(ResourceIds2.selectPrompt));
					  			  
					  institutionDetails.clear();
					  
					  institutionDetails.add(0, "0^0");
									
									  // Any RESULTCODE other than "0" leaves only the two
									  // placeholders in the lists.
									  if (((parseTagValueChecked(responseXml,  "RESULTCODE")).equals("0"))) {          		
							               
					    	        	 
					    	   			      int nCount = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT"));
					    	   			       
					    	   			    	 // The tags are numbered from 1. COUNT 2 reads
					    	   			    	 // INSTITUTIONNAME1, CODE1, ACNO1 and CURRENCYCODE1,
					    	   			    	 // then the same tags ending in 2. A COUNT that is
					    	   			    	 // not a number throws NumberFormatException, which
					    	   			    	 // is caught as a RuntimeException.
					    	   			    	 for(int i = 1; i <= nCount; i++) {
														institutionNames.add(i,  parseTagValueChecked(responseXml, "INSTITUTIONNAME" + i));
														 
														 
														institutionDetails.add(i, parseTagValueChecked(responseXml, "CODE" + i)  
														   + "^" + parseTagValueChecked(responseXml, "ACNO" + i) +  "^" + 
																parseTagValueChecked(responseXml, "CURRENCYCODE" + i));
														 
														
				                   }
					    	   	
					    	  	}
		 				  
									// Releases the wait loop in onCreate, which then binds the
									// filled lists.
									state2 = 2;
				             
	                         return;
	}		

}
