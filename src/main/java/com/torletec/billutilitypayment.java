/*
 * Hosts the utility bill payment screen inside a parent activity. onCreate fills the biller lists,
 * wires the debit-account spinner, builds a non-cancelable progress dialog and a shared alert, and
 * attaches the button listeners. Proceed validates the entries, copies them into this activity's
 * fields and switches from the entry layout to the confirm layout. Pay hands off to
 * PaymentClickListener, whose thread reads those fields through buildRequestXml and writes back
 * responseXml, statusMessage and paymentSuccessful for the result handler. Back clears the
 * captured values and shows the entry layout again.
 */
package com.torletec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.LayoutIds;
import resources.ViewIds;

public class billutilitypayment  extends  BankActivity {
	/**
	 * Feeds the debit-account spinner from the inherited operativeAccounts list.
	 */
	ArrayAdapter serviceTypeAdapter;
	
    /**
     * Feeds the biller spinner from spinnerLabels; spinnerCodes holds the matching code at the
     * same position.
     */
    ArrayAdapter billTypeAdapter;    
    
    /**
     * Request and reply state shared with PaymentThread, which writes these fields from its worker
     * thread; the result handler reads statusMessage back on the UI thread.
     */
    String requestXml = "" ;
    String requestSignature = "" ;
    String responseXml = null ;
    String statusMessage = null;
	 	
    /**
     * Values captured by Proceed for the confirm view and for buildRequestXml; onCreate and Back
     * set them back to empty strings.
     */
    String debitAccountNo = null;
    String utilityType    = null;
    String billNo         = null;
    String billAmount     = null;
    String particulars   = null;
    String selectedBillerCode = null;
    String utilityAccountNo=null;
    
    /**
     * Written by PaymentThread and read by PaymentResultHandler to decide which layouts to show
     * after a reply.
     */
    Boolean paymentSuccessful = false ;
    Boolean paymentPending = false ;
    
	/**
	 * Built in onCreate against the parent activity, shown by PaymentClickListener and dismissed
	 * by PaymentResultHandler.
	 */
	ProgressDialog progressDialog;

	// Escapes user input placed inside the request XML
	private static String escapeXml(String value) {
		// htmlEncode turns characters such as <, > and & into entities, so a bill number typed as
		// A<B becomes A&lt;B and cannot open a tag. A null value passes through, and concatenation
		// then writes it as the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Builds the request by plain concatenation in a fixed tag order, using the inherited
	 * userAlphaCode and requestFooter. The channel is fixed to IB and the PIN tag is always empty.
	 * PaymentThread hashes the result, so any change here changes the signed text.
	 */
	String buildRequestXml() {
	    	
	    return (
	    		"<VSTLREQUEST>" + "<REQUESTTYPE>UTILITYPAYMENT</REQUESTTYPE>" 
	    		+ "<USERID>" + userAlphaCode     + "</USERID>" 
	    		+ "<DEBITACNO>"     + debitAccountNo   + "</DEBITACNO>"
	    		+ "<UTILACNO>"     	+ utilityAccountNo   + "</UTILACNO>"
	    		+ "<AMOUNT>"     	+ escapeXml(billAmount)   + "</AMOUNT>"
	    		+ "<PARTICULARS>"   + escapeXml(particulars)  + "</PARTICULARS>" 
	    		+ "<CHANNEL>IB</CHANNEL>" + "<PIN></PIN>" 
	    		+ "<BILLNO>"        + escapeXml(billNo)   + "</BILLNO>" + requestFooter + "</VSTLREQUEST>"
	    	);
	    }  

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The view is inflated with the parent activity's inflater, and the progress dialog
	        // and alert are also built against that parent.
	        Activity parent = getParent();
	        LayoutInflater inflater = LayoutInflater.from(parent);
	        View view = inflater.inflate(LayoutIds.billUtilityPayment, null);
	        
	        setContentView(view);
	        
	        // The entry and confirm layouts are the two panes switched by Proceed, Back and the
	        // result handler.
	        final FrameLayout layout = (FrameLayout) this.findViewById(ResourceIds.entryLayout);
	        
	        final FrameLayout resultLayout = (FrameLayout) this.findViewById(ResourceIds.confirmLayout);
	        
	        final TextView statusView = (TextView) this.findViewById(ResourceIds.statusText);
	        
	        final Spinner billerSpinner = (Spinner) findViewById(ResourceIds.billTypeSpinner);
	        final Spinner utilitySpinner = (Spinner) findViewById(ResourceIds.debitAccountSpinner);
	        final EditText billno  = (EditText) findViewById(ResourceIds.billNoInput);
	        final EditText billamount  = (EditText) findViewById(ResourceIds.billAmountInput);
	        final EditText perticulars = (EditText) findViewById(ResourceIds.particularsInput);
	        
	 		final TextView debitaccountdata = (TextView) findViewById(ResourceIds.debitAccountText);
	 		
	 		final TextView utilitytypedata = (TextView) findViewById(ResourceIds.utilityTypeText);
	 		final TextView billnodata = (TextView) findViewById(ResourceIds.billNoText);
	 		final TextView billamountdata = (TextView) findViewById(ResourceIds.billAmountText);
	         
	         // The inherited label and code lists are cleared before refilling so that repeated
	         // onCreate calls do not stack entries. Position 0 holds the prompt, with code 0.
	         spinnerLabels.clear(); spinnerCodes.clear();  // clear the spinner data lists and value lists
	         
	         spinnerLabels.add(0, this.getResources().getString(ResourceIds2.billTypePrompt));
	         spinnerCodes.add(0, "0");
	         
	         // Each code is added at the same index as its label because Proceed looks the code up
	         // by the spinner's selected position. For example, picking position 2 gives code 2.
	         spinnerLabels.add(1, "VODAFONE BILL");
	         spinnerCodes.add(1, "1");   
	         
	         spinnerLabels.add(2, "AIRTEL BILL");
	         spinnerCodes.add(2, "2");   	
	         
	         serviceTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, operativeAccounts);
	        serviceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        utilitySpinner.setAdapter(serviceTypeAdapter);
	        utilitySpinner.setClickable(true) ;
	        utilitySpinner.requestFocus(0) ;
	        
	        billTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerLabels);
	        billTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        billerSpinner.setAdapter(billTypeAdapter);
	        billerSpinner.setClickable(true) ;
	        billerSpinner.requestFocus(0) ;
	       
	        // The screen starts on the entry layout with the confirm layout hidden and every
	        // captured value empty.
	        layout.setVisibility(FrameLayout.VISIBLE) ;
	        resultLayout.setVisibility(FrameLayout.GONE) ;
	        statusMessage = "" ;
	        
	        debitAccountNo = "" ;
	    	utilityType    = "" ;
	        billNo         = "" ;
	    	billAmount     = "" ;
	        particulars   = "" ;
	        selectedBillerCode="";
	        utilityAccountNo="";
	        
	        // The user cannot cancel this dialog, so it stays up until the result handler
	        // dismisses it.
	        progressDialog = new ProgressDialog(this.getParent());
	        progressDialog.setMessage(this.getResources().getString(ResourceIds2.processingMessage));
	        progressDialog.setTitle(ResourceIds2.dialogTitle);
	        
	        progressDialog.setIndeterminate(true);
	        progressDialog.setIcon(ViewIds.progressIcon);
	        progressDialog.setCancelable(false); 
	        
	        ImageView logoutImageView = (ImageView) this.findViewById(ResourceIds.logoutImage);
	        
	        logoutImageView.setOnClickListener(new ImageView.OnClickListener() {
			  public void onClick(View v) {
		      Toast.makeText(billutilitypayment.this, " Logging Out ... " , Toast.LENGTH_SHORT ).show();
			  // --- launch thread to process exit ---
			  final Thread thread = new Thread() {
			  @Override
			  public void run() {
			  // --- wait for 200 msecs ---
			  try {
			  // Sleeps four times for 50 ms, 200 ms in all, so the toast can appear. The process
			  // kill runs in the finally block, so it happens even if the sleep is interrupted.
			  int waitTime = 0;
			  while (waitTime < 200) {
			  sleep(50);
			  waitTime += 50;
			  }
			  } catch (InterruptedException e) { }
			  finally {
			  // --- exit application ---
			  android.os.Process.killProcess(android.os.Process.myPid());
			  }
			  }
			  };
			  thread.start();
			  }} ); // end of onClick method
	        
	        ImageView goBackImageView = (ImageView) this.findViewById(ResourceIds.backImage);
	        goBackImageView.setOnClickListener(new ImageView.OnClickListener() {
	          public void onClick(View view) {
	              // Back navigation goes to the parent. This requires the parent to be a
	              // ListViewGroup4, or the cast throws ClassCastException.
	              ListViewGroup4 parentActivity = (ListViewGroup4) getParent();
	              parentActivity.onBackPressed();
	              }} ); // end of onClick method
	        
	        // Alert Builder for Generic Messages 
	        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getParent());
	        // The network check and the Proceed validation both use this one builder. Each caller
	        // sets its message before calling show, and the OK button only dismisses the dialog.
	        alertBuilder.setTitle(ResourceIds2.dialogTitle);
	        alertBuilder.setNeutralButton(ResourceIds2.okButton, 
	        		new DialogInterface.OnClickListener() {
	        	      public void onClick(DialogInterface dialog, int id) {
	        	    	 dialog.dismiss();
                       } } ); // end of alertBuilder.setnneutral
	        
	        // Pay sends the values that Proceed last captured into this activity's fields, not
	        // what the input boxes hold now.
	        Button payeeButton = (Button) this.findViewById(ResourceIds.payButton);
	        payeeButton.setOnClickListener( 
	        		new PaymentClickListener(this, alertBuilder, layout, resultLayout, statusView));
	        
	        Button proceedButton = (Button) this.findViewById(ResourceIds.proceedButton);
	        proceedButton.setOnClickListener( new ImageView.OnClickListener() {
	           public void onClick(View v) {
	             // Checks run in order: debit account, biller, bill number, amount. The first
	             // failure shows its alert, focuses its control, clears the matching field and
	             // returns, which skips the later checks and the layout switch. A spinner still
	             // showing its prompt label counts as not selected.
	             if ( utilitySpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectPrompt)) ) {
	            	 alertBuilder.setMessage(ResourceIds2.selectDebitAccountMessage);
                     alertBuilder.show() ;
                     utilitySpinner.requestFocus(0) ;
                     debitAccountNo = "" ; return ;
	             } else	{ debitAccountNo = utilitySpinner.getSelectedItem().toString() ; }
	             
	             if ( billerSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.billTypePrompt)) ) {
	            	 alertBuilder.setMessage("Pls Select Utility Type");
                     alertBuilder.show() ;
                     billerSpinner.requestFocus(0) ;
                     utilityType = "" ; return ;
	             } else	{ utilityType = billerSpinner.getSelectedItem().toString() ; }

	             if ( billno.getText().toString().length() == 0 ) { 
	            	 alertBuilder.setMessage("Pls Enter Bill No");
	            	 
                     alertBuilder.show() ;
                     billno.requestFocus() ;
                     billNo = "" ; return ;
	             }
	             
	             if ( billamount.getText().toString().length() == 0  ) {
	            	 alertBuilder.setMessage("Pls Enter Bill Amount");
                     alertBuilder.show() ;
                     billamount.requestFocus() ;
                     billAmount = "" ; return ;
	             }
	             
	               // utilityAccountNo is the code's text before the first ^. Code "2", which has
	               // no ^, splits to the single element "2". The prompt's code "0" cannot reach
	               // this line because the prompt was rejected above.
	               selectedBillerCode = spinnerCodes.get(billerSpinner.getSelectedItemPosition());
                 
	               utilityAccountNo=selectedBillerCode.split("\\^")[0];
	               
	               billNo = billno.getText().toString() ;
	               billAmount = billamount.getText().toString() ;
	               // Particulars is not validated, so it may be empty.
	               particulars = perticulars.getText().toString() ;

	             // The display views get the captured values, then the inputs are cleared and the
	             // debit spinner goes back to position 0. The captured fields keep their values
	             // for Pay.
	             debitaccountdata.setText(debitAccountNo); 
	            utilitytypedata.setText(utilityType);
	             billnodata.setText(billNo); 
	             billamountdata.setText(billAmount) ;
	            
	             billno.setText("") ;  perticulars.setText("") ; billamount.setText("") ;
	             
	             utilitySpinner.setSelection(0) ; 
	             
	             layout.setVisibility(FrameLayout.GONE) ;
	             resultLayout.setVisibility(FrameLayout.VISIBLE) ;
	         }} ); // end of onClick method
	        
	        Button backButton = (Button) this.findViewById(ResourceIds.backButton);
	        backButton.setOnClickListener( new ImageView.OnClickListener() {
	           public void onClick(View v) {
	        	            // Back clears the captured values assigned below and returns from the
	        	            // confirm layout to the entry layout.
	        	            statusMessage = "" ;
	               
	               debitAccountNo   = "" ; 
              utilityType      = "" ; 
	               billNo           = "" ; 
	               billAmount       = "" ; 
	            particulars      = "" ; 
	               selectedBillerCode = "";
                 utilityType = "" ;
   
	             layout.setVisibility(FrameLayout.VISIBLE) ;
	             resultLayout.setVisibility(FrameLayout.GONE) ;
               utilitySpinner.requestFocus(0) ;
	         }} ); // end of onClick method

	    } 
		   
	        /**
	         * These lifecycle overrides only call through to the superclass.
	         */
	        protected void onDestroy() { super.onDestroy(); }

	        public void onPause() { super.onPause(); }

	      // --- onResume => onPause() ---
	        protected void onResume() { super.onResume(); }

	        protected void onRestart() { super.onRestart(); }
	        
	      // --- onStop => onDestroy | onRestart  ---
	        public void onStop() { super.onStop() ; }

}
