/*
 * Fetches a mini statement for the selected account and lists its transactions in a table.
 * onCreate wires the logout and back buttons, shows a blocking progress dialog and starts a worker
 * thread. The worker builds and signs a MINISTATEMENT request, posts it, validates the reply
 * envelope and checksum, and stores the header fields. It then signals a UI-thread Handler. On
 * success the handler re-reads the upper-cased response itself to build one table row per numbered
 * transaction. An empty errorMessage means success; any other text is shown as the error.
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
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;






public class wministmt extends BankActivity {
	
	/**
	 * Shown in onCreate and dismissed first thing in the handler on every outcome.
	 */
	ProgressDialog progressDialog;
	private String requestXml="";
	private String requestSignature="";
	
	/**
	 * Holds the upper-cased reply body. The handler reads the transaction tags from it directly,
	 * so it must still hold the latest reply when the message arrives.
	 */
	String response=null;
	String errorMessage=null;
	String accountNo=null;
	String accountName=null;
	String glName=null;
	String accountStatus=null;
	/**
	 * Keeps the transaction count as text for display; the handler parses the count again from
	 * response to size the table.
	 */
	String transactionCount=null;	
	
			
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    LayoutInflater inflater = LayoutInflater.from(this.getParent());
	    View view = inflater.inflate(LayoutIds.miniStatement, null);
	    setContentView(view);	    
	    setContentView(LayoutIds.miniStatement);
	    
	    ImageView img=(ImageView)findViewById(ViewIds.logoutButton);
	    // Shows a toast, then kills the app's own process after four 50 ms sleeps (200 ms); the
	    // kill sits in finally, so an interrupt only shortens the wait.
	    img.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Toast.makeText(wministmt.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
	    		Thread timer = new Thread() {
	    			public void run(){
	    				try{
	    					int waited = 0;
	    					while (waited < 200) {
	    						sleep(50);
	    						waited += 50;
	    					}
	    				}
	    				catch (InterruptedException e) {
	    					// do nothing
	    				}
	    				finally{
	    					android.os.Process.killProcess(android.os.Process.myPid());	  
	    				}
	    			} 
	    		};
	    		timer.start();	    	   	    
	    	}
	    });
	    
	    ImageView back = (ImageView) findViewById(ViewIds.backButton);
	    back.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// The hosting parent must be a ListViewGroup, or this cast throws; the back press
	    		// is handed to that group.
	    		ListViewGroup parentActivity = (ListViewGroup)  wministmt.this.getParent();
	    		parentActivity.onBackPressed();
	    	}
	    });
	    
	    final FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.resultFrame);
	    // Hidden until a successful reply fills it.
	    frameLayout.setVisibility(View.INVISIBLE);
	    
	    // Starts the shared fields empty rather than null, so handleMessage can call length() on
	    // errorMessage.
	    errorMessage="";
	    accountNo="";
		accountName="";
		glName="";
		accountStatus="";
		transactionCount="";
		
		final TextView errorText=(TextView)findViewById(ViewIds.errorText);
		final TextView txtAccountType=(TextView)findViewById(ViewIds.stmtAccountNo);
		final TextView txtAccountName=(TextView)findViewById(ViewIds.stmtAccountName);
		final TextView txtBalanceType2=(TextView)findViewById(ViewIds.stmtAccountStatus);
		final TextView txtClearBalanceValue=(TextView)findViewById(ViewIds.stmtTransactionCount);
				
		// Not cancelable, with the parent activity as context; only handleMessage dismisses it.
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.progressIcon);
        progressDialog.setCancelable(false);
        
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getParent());
        dialog.setTitle(StringIds.dialogTitle);
        dialog.setNeutralButton(StringIds.dismissLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
        });
		
	    progressDialog.show();
	    // Bound to the UI thread's looper because it is created here, so building views inside
	    // handleMessage is safe. The message is empty; the results come from the fields.
	    final Handler errorHandler = new Handler() {
	    	@Override
	  		public void handleMessage(Message msg) {
	    		progressDialog.dismiss();
	    		
	     		// On failure, the header texts are blanked and the frame is hidden so no earlier
	     		// statement stays visible.
	     		if (errorMessage.length() > 0){
					errorText.setText(errorMessage);
					frameLayout.setVisibility(View.INVISIBLE);										
					txtAccountType.setText("");
					txtAccountName.setText("");
					txtBalanceType2.setText("");
					txtClearBalanceValue.setText("");
				}
				else{			
					frameLayout.setVisibility(View.VISIBLE);
					txtAccountType.setText(accountNo);
					txtAccountName.setText(accountName);
					txtBalanceType2.setText(accountStatus);
					txtClearBalanceValue.setText(transactionCount);
					
					// Integer.parseInt needs NUMBEROFTRANSACTIONS to be a plain decimal integer;
					// that value sets how many rows are built.
					int transactions = Integer.parseInt (parseTagValueChecked(response, "NUMBEROFTRANSACTIONS".toUpperCase()));
					TableLayout tableLayoutResult = (TableLayout) findViewById (ViewIds.transactionTable);
					// Old rows are cleared first so a new result replaces the table instead of
					// adding to it.
					tableLayoutResult.removeAllViews ();

					// Transactions are numbered from 1, with tags such as TRANSDATE1 and
					// TRANSAMOUNT1. IDs are derived from the index: for i = 2 the row gets id 2
					// and its cells get 201, 202 and 203.
					for (int i = 1; i <= transactions; i++){
						TableRow trow = new TableRow(wministmt.this);						
						trow.setId(i);
						trow.setPadding(3, 3, 3, 3);						
												
						TextView transDate = new TextView(wministmt.this);
						transDate.setId((i * 100) + 1);						
						// A trailing space keeps the date apart from the next column.
						transDate.setText(parseTagValueChecked(response, "TRANSDATE" + i) + " ");
						transDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						transDate.setTextColor(Color.parseColor("#242424"));
						trow.addView(transDate);
						
						TextView transCrDr = new TextView(wministmt.this);
						transCrDr.setId((i * 100) + 2);						
						transCrDr.setText(parseTagValueChecked(response, "TRANSCRDR" + i) + " ");
						transCrDr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						// A debit, "DR" in any case, shows in red; any other marker keeps the
						// default text colour used in the other cells.
						if (parseTagValueChecked(response, "TRANSCRDR" + i).equalsIgnoreCase("DR")){
							transCrDr.setTextColor(Color.RED);
						}
						else{
							transCrDr.setTextColor(Color.parseColor("#242424"));
						}
						trow.addView(transCrDr);
						
						TextView transAmt = new TextView(wministmt.this);
						transAmt.setId((i * 100) + 3);						
						// No trailing space here, since the amount is the last cell and is
						// right-aligned.
						transAmt.setText(parseTagValueChecked(response, "TRANSAMOUNT" + i));
						transAmt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						transAmt.setTextColor(Color.parseColor("#242424"));
						transAmt.setGravity(Gravity.RIGHT);
						trow.addView(transAmt);													
																
						// Each row takes the table's full width and only the height its content
						// needs.
						tableLayoutResult.addView(trow,new TableLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					}
					// Clears any earlier error text once a statement is shown.
					errorText.setText("");
				}
 	    }
	  };
	    
	  // The network request and parsing run here, off the UI thread; each exit path, including the
	  // catch, notifies errorHandler.
	  Thread thread = new Thread(){
	    	public void run(){    		
	    	        try {

	    	        	// Reset before the request so a failed run leaves no values from an
	    	        	// earlier one.
	    	        	errorMessage="";
	    	        	accountNo = "";
	                    accountName = "";
	                    glName = "";
	                    accountStatus = "";
	                    transactionCount= "";
		    			// The hash covers the unsigned XML and is then appended to it, so signing
		    			// must come before appending.
		    			requestXml=buildRequest(selectedAccountNo);
	    	        	requestSignature = sha512Hash(requestXml);
                        requestXml = appendChecksum(requestXml,requestSignature);			    			     		        
	    		        HttpClient client = createHttpClient();
	    		        HttpParams my_httpParams = client.getParams();
	    		        // Two minutes (120000 ms) for connecting and for each socket read.
	    		        HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
	    		        HttpConnectionParams.setSoTimeout(my_httpParams, 120000);	    		        
		        	    HttpPost post = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetMiniStatement");
	    		        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			        	params.add(new BasicNameValuePair("strRequest", requestXml));
			        	post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	    		        HttpEntity httpEntity = client.execute(post).getEntity();
                        
	    		        if (httpEntity != null) {
			        	  // Upper-cased once; the HTML checks, entity replacements and tag lookups
			        	  // are all written in upper case to match.
			        	  response = EntityUtils.toString(httpEntity).toUpperCase();
				          if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
				        	  if (response.toUpperCase().startsWith("<!DOCTYPE"))
				        		  errorMessage=getResources().getString(StringIds.errorHtmlResponse);
				        	  else errorMessage=getResources().getString(StringIds.errorServerResponse);
				        	  errorHandler.sendEmptyMessage(0);
					          return;
				          }
	                    }

                        // A missing marker (-1) fails, and so does one at index 0; only a marker
                        // past the first character passes.
                        if (response.indexOf( "VSTLRESPONSE" ) <= 0){
                            errorMessage=getResources().getString(StringIds.errorInvalidResponse);
                            errorHandler.sendEmptyMessage(0);
                            return;
                        }

                        // Unescapes the upper-cased entities, with &AMP; last so "&AMP;GT;" ends
                        // as "&GT;" and not ">".
                        String inputString = replaceText(response,"&LT;","<");
                        inputString = replaceText(inputString,"&GT;",">");
                        inputString = replaceText(inputString,"&AMP;","&");

                        String openTag = "VSTLRESPONSE";
                        // The inner text is rewrapped in its tags so the hash covers the full
                        // envelope.
                        String textInBetween = extractXmlTag(inputString, openTag);
                        String content = "<VSTLRESPONSE>" + textInBetween + "</VSTLRESPONSE>";
                        // the response checksum is computed and compared with the one sent
                        String computedChecksum = sha512Hash(content);

                        // The checksum is only checked when a VSTLCHECKSUM marker is found; it is
                        // compared trimmed and ignoring case, because the reply was upper-cased.
                        if (response.indexOf( "VSTLCHECKSUM" ) > 0){
                            String receivedChecksum = extractXmlTag(inputString, "VSTLCHECKSUM");
                            if (computedChecksum == null || receivedChecksum == null
                                    || !computedChecksum.trim().equalsIgnoreCase(receivedChecksum.trim())){
                                errorMessage=getResources().getString(StringIds.errorInvalidResponse);
                                errorHandler.sendEmptyMessage(0);
                                return;
                            }
                        }

	    		        // A RESULTCODE other than "0" makes RESULTDESC the error text shown by the
	    		        // handler.
	    		        String rsultcode = parseTagValueChecked(response, "RESULTCODE");
	    		        if (rsultcode.equals("0")==false) {
	    		        	errorMessage = parseTagValueChecked(response, "RESULTDESC");	    		        
	    		        	errorHandler.sendEmptyMessage(0);
	    		        	return;
	    		        }		    
	    		        		    		        
	    		        // The displayed account comes from the earlier selection, not from the
	    		        // reply.
	    		        accountNo = selectedAccountDisplay;
			            accountName = parseTagValueChecked(response, "ACCOUNTNAME");
			            glName = parseTagValueChecked(response, "GLNAME");
			            accountStatus = parseTagValueChecked(response, "ACCOUNTSTATUS");
			            transactionCount = parseTagValueChecked(response, "NUMBEROFTRANSACTIONS".toUpperCase());				        

						errorHandler.sendEmptyMessage(0);
	    		        
                     
	    		        
				    } catch (Exception e) {
				    	// Any exception becomes the generic failure message, and the handler is
				    	// still notified so the progress dialog closes.
				    	e.printStackTrace();
				    	errorMessage = getResources().getString(StringIds.errorRequestFailed);
				    	errorHandler.sendEmptyMessage(0);
			        }
	    		}
	    	};
	    thread.start();	  
	}

    /**
     * Builds the request by concatenation, with a fresh random UUID as UNIQUEREQNO so each body
     * and its hash differ. The fixed PROGID and CRDR values are sent as they are, the account
     * number goes in unescaped, and requestFooter comes last, just before the closing tag.
     */
    private String buildRequest(String acNo) {

		String request = null;
		String request_reference_number = UUID.randomUUID().toString();
		String T2="2";
		String AC=acNo;
		String CR="3";
		String G="<VSTLREQUEST><REQUESTTYPE>MINISTATEMENT</REQUESTTYPE><UNIQUEREQNO>"+request_reference_number+"</UNIQUEREQNO><PROGID>"+T2+"</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>";
		G+="<ACNO>"+AC+"</ACNO>";
		G+="<CRDR>"+CR+"</CRDR>";
		G+=requestFooter+"</VSTLREQUEST>";
		request = G;
		return request;	
	}
		
    
    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy(); 
    }
    
    @Override
	protected void onResume() {	      
		super.onResume();
	}
    
    @Override
    public void onPause() {
      super.onPause();
    }

    @Override
    public void onStop() {
      super.onStop();
    }
    
    @Override
    protected void onRestart() {	      
      super.onRestart();
      
    }	   
    
}
