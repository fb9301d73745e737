/*
 * Fetches and shows the balance of the selected account. onCreate wires the logout and back
 * buttons, shows a blocking progress dialog and starts a worker thread. The worker builds a
 * GETBALANCE request, signs it, posts it and parses the reply into the instance fields. The worker
 * never touches views: each of its exit paths sends an empty message to a Handler made on the UI
 * thread, whose handleMessage reads the same fields. An empty errorMessage means success and fills
 * the result frame; anything else is shown as the error text.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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






public class wbalquery extends BankActivity {
	
	/**
	 * Shared between onCreate, which shows it before the worker starts, and the handler, which
	 * dismisses it first thing on every outcome.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the request XML; after signing it also carries the appended checksum.
	 */
	private String requestXml="";
	private String requestSignature="";
	
	/**
	 * Holds the whole reply body upper-cased, so every tag and entity looked up in it must be
	 * written in upper case.
	 */
	String response=null;
	/**
	 * Written by the worker and read by the handler: an empty string selects the success branch,
	 * and any text is shown as the error.
	 */
	String errorMessage=null;
	String accountNo=null;
	String accountName=null;
	String glName=null;
	String accountStatus=null;
	String currencyCode=null;
	String clearBalance=null;
	String limitAmount=null;
	String drawingPower=null;
	String availableBalance=null;
	/**
	 * Drives both which balance tags the worker parses and which table rows the handler shows, so
	 * those two checks must stay in step.
	 */
	String baseType=null;
	
	/**
	 * Puts the request together by string concatenation, so acNo and customerId go into the XML
	 * unescaped. A fresh random UUID as UNIQUEREQNO makes every call's body, and so its hash,
	 * differ. requestFooter is placed last, just before the closing tag.
	 */
	private String buildRequest(String acNo) {
		String request = null;
		String request_reference_number = UUID.randomUUID().toString();
		String T2="1";
		String AC=acNo;
		String ID=customerId;
		String groupcode="0";
		String G="<VSTLREQUEST><REQUESTTYPE>GETBALANCE</REQUESTTYPE><UNIQUEREQNO>"+request_reference_number+"</UNIQUEREQNO><PROGID>"+T2+"</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>";
		G+="<ACNO>"+AC+"</ACNO>";
		G+="<CUSTID>"+ID+"</CUSTID><CUSTOMERGROUP>"+groupcode+"</CUSTOMERGROUP>"+requestFooter+"</VSTLREQUEST>";
		request = G;
		return request;	
	}
			
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Inflates with the parent activity as context, because this screen runs embedded inside a
        // parent activity group; the dialogs below use the parent too.
        LayoutInflater inflater = LayoutInflater.from(this.getParent());
	    View view = inflater.inflate(LayoutIds.balanceQuery, null);
	    setContentView(view);
	    
	    // Starts every display field empty rather than null, so the handler's string calls never
	    // see null.
	    accountNo="";
		accountName="";
		glName="";
		accountStatus="";
		currencyCode="";
		clearBalance="";
		limitAmount="";
		drawingPower="";
		availableBalance="";
		baseType="";
		
		final FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.resultFrame);
		final TextView errorText=(TextView)findViewById(ViewIds.errorText);
		final TextView txtAccountType=(TextView)findViewById(ViewIds.balAccountNo);
		final TextView txtAccountName=(TextView)findViewById(ViewIds.balAccountName);
		final TextView txtBalanceType3=(TextView)findViewById(ViewIds.balAccountStatus);
		final TextView txtClearBalance=(TextView)findViewById(ViewIds.balCurrency);
		final TextView txtClearBalanceValue=(TextView)findViewById(ViewIds.balClearBalance);
		final TextView txtLimitAmount=(TextView)findViewById(ViewIds.balLimitAmount);
		final TextView txtDrawingPower=(TextView)findViewById(ViewIds.balDrawingPower);
		final TextView txtAvailableBalance=(TextView)findViewById(ViewIds.balAvailableBalance);
		final TableRow rowClearBalance=(TableRow)findViewById(ViewIds.rowClearBalance);
		final TableRow rowLimitAmount=(TableRow)findViewById(ViewIds.rowLimitAmount);
		final TableRow rowDrawingPower=(TableRow)findViewById(ViewIds.rowDrawingPower);
		final TableRow rowAvailableBalance=(TableRow)findViewById(ViewIds.rowAvailableBalance);	
		
		// The result frame stays hidden until a reply succeeds.
		frameLayout.setVisibility(View.INVISIBLE);
		// Not cancelable, so the user cannot get past it; only handleMessage dismisses it.
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
		progressDialog.setTitle(StringIds.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(DrawableIds.progressIcon);
        progressDialog.setCancelable(false);
		
        ImageView img=(ImageView)findViewById(ViewIds.logoutButton);
	    img.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	    Toast.makeText(wbalquery.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                   // Waits four 50 ms sleeps (200 ms in total) so the toast can appear, then kills
                   // the app's own process. Because the kill is in finally, an interrupt only cuts
                   // the wait short.
                   Thread timer = new Thread() {
                        public void run(){
                             try{
                                  int waited = 0;
                                  while (waited < 200) {
                                        sleep(50);
                                        waited += 50;
                                   }
                             }
                             catch (InterruptedException e) {}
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
	    		ListViewGroup parentActivity = (ListViewGroup)  wbalquery.this.getParent();  		
	    		parentActivity.onBackPressed();

	        }
	    });
	    
	    final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getParent());
        dialog.setTitle(StringIds.dialogTitle);
        dialog.setNeutralButton(StringIds.dismissLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
        });
        
        // Shown before the worker starts, so it is already up when any result message arrives.
        progressDialog.show();
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so view updates are safe in handleMessage. The message itself carries nothing;
        // all results travel through the instance fields.
        final Handler errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	progressDialog.dismiss();            	
            
            	// On failure, every value text is blanked so a previous result cannot stay on
            	// screen under a new error.
            	if (errorMessage.length() > 0){
					errorText.setText(errorMessage);
					frameLayout.setVisibility(View.INVISIBLE);
					txtAccountType.setText("");
					txtAccountName.setText("");
					txtBalanceType3.setText("");
					txtClearBalance.setText("");
					txtClearBalanceValue.setText("");
					txtLimitAmount.setText("");
					txtDrawingPower.setText("");
					txtAvailableBalance.setText("");
					
				}
				else{			
					frameLayout.setVisibility(View.VISIBLE);
					txtAccountType.setText(accountNo);
					txtAccountName.setText(accountName);
					txtBalanceType3.setText(accountStatus);
					txtClearBalance.setText(currencyCode);
					txtClearBalanceValue.setText(clearBalance);
					txtLimitAmount.setText(limitAmount);
					txtDrawingPower.setText(drawingPower);
					txtAvailableBalance.setText(availableBalance);

					
					// Row choice for baseType: any value other than "6" shows only the
					// clear-balance row; "4" or "5" then overrides that to hide clear balance and
					// show limit, drawing power and available balance. For "6" neither block runs,
					// so the rows keep their layout defaults.
					if (!baseType.equalsIgnoreCase("6")){
						rowClearBalance.setVisibility(View.VISIBLE);
						rowLimitAmount.setVisibility(View.INVISIBLE);
						rowDrawingPower.setVisibility(View.INVISIBLE);
						rowAvailableBalance.setVisibility(View.INVISIBLE);
					}
					if (baseType.equalsIgnoreCase("4")||baseType.equalsIgnoreCase("5")){
						rowClearBalance.setVisibility(View.INVISIBLE);
						rowLimitAmount.setVisibility(View.VISIBLE);
						rowDrawingPower.setVisibility(View.VISIBLE);
						rowAvailableBalance.setVisibility(View.VISIBLE);
					}
			       
				}
            }
        };
        
	      // All network and parsing work runs here, off the UI thread; results are handed back
	      // only through the fields and errorHandler.
	      Thread thread = new Thread(){
	    		public void run(){
	    			
	    	        try {

	    	        	// The hash is taken over the unsigned XML and then appended to it, so
	    	        	// these two steps must run in this order.
	    	        	requestXml=buildRequest(selectedAccountNo);
	    	        	requestSignature = sha512Hash(requestXml);
                        requestXml = appendChecksum(requestXml,requestSignature);
	    	        	// Clearing before the request means any exit path leaves no values from an
	    	        	// earlier run.
	    	        	errorMessage="";
	    	        	baseType="";
                        accountNo = "";
                        accountName = "";
                        glName = "";
                        accountStatus = "";
                        currencyCode= "";
                        clearBalance = "";
                        limitAmount = "";
                        drawingPower = "";
                        availableBalance = "";
	    	        	HttpClient client = createHttpClient();
	    		        HttpParams my_httpParams = client.getParams();
	    		        // 120000 ms, that is two minutes, for both connecting and waiting on
	    		        // socket reads.
	    		        HttpConnectionParams.setConnectionTimeout(my_httpParams, 120000);
	    		        HttpConnectionParams.setSoTimeout(my_httpParams, 120000);	    		        
		        	    HttpPost post = new HttpPost("https://apps.bank.example/MobileWS/CoreAccounts.asmx/GetBalance");
	    		        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			        	// The signed XML is sent as the single form field strRequest, URL-encoded
			        	// as UTF-8.
			        	params.add(new BasicNameValuePair("strRequest", requestXml));
			        	post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	    		        HttpEntity httpEntity = client.execute(post).getEntity();
                   		if (httpEntity != null) {
			        	  // The body is upper-cased once here; the later checks for HTML pages and
			        	  // the tag lookups all depend on that.
			        	  response = EntityUtils.toString(httpEntity).toUpperCase();
				          // An HTML page instead of XML is reported in one of two ways: a DOCTYPE
				          // page gets one message, and an error-titled page gets another.
				          if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){
				        	  if (response.toUpperCase().startsWith("<!DOCTYPE"))
				        		  errorMessage=getResources().getString(StringIds.errorHtmlResponse);
				        	  else errorMessage=getResources().getString(StringIds.errorServerResponse);
				        	  errorHandler.sendEmptyMessage(0);
					          return;
				          }
                        }

                       
	    		        // indexOf gives -1 when the marker is missing, so that fails here; a
	    		        // marker at index 0 also fails, and only one found past the first
	    		        // character passes.
	    		        if (response.indexOf( "VSTLRESPONSE" ) <= 0){
                            errorMessage=getResources().getString(StringIds.errorInvalidResponse);
                            errorHandler.sendEmptyMessage(0);
                            return;
                        }

                        // The reply XML arrives entity-escaped, so it is unescaped in upper-case
                        // form. &AMP; goes last so that "&AMP;LT;" becomes the text "&LT;" and not
                        // "<".
                        String inputString = replaceText(response,"&LT;","<");
                        inputString = replaceText(inputString,"&GT;",">");
                        inputString = replaceText(inputString,"&AMP;","&");

                        String openTag = "VSTLRESPONSE";
                        // The inner text is wrapped back in its tags so the hash covers the same
                        // envelope the server hashed.
                        String textInBetween = extractXmlTag(inputString, openTag);
                        String content = "<VSTLRESPONSE>" + textInBetween + "</VSTLRESPONSE>";
                        // the response checksum is computed and compared with the one sent
                        String computedChecksum = sha512Hash(content);

                        // The checksum is only checked when a VSTLCHECKSUM marker is present past
                        // index 0; without one, parsing goes on unchecked. Both values are trimmed
                        // and compared ignoring case, because the reply was upper-cased.
                        if (response.indexOf( "VSTLCHECKSUM" ) > 0){
                            String receivedChecksum = extractXmlTag(inputString, "VSTLCHECKSUM");
                            if (computedChecksum == null || receivedChecksum == null
                                    || !computedChecksum.trim().equalsIgnoreCase(receivedChecksum.trim())){
                                errorMessage=getResources().getString(StringIds.errorInvalidResponse);
                                errorHandler.sendEmptyMessage(0);
                                return;
                            }
                        }

	    		        // A RESULTCODE of "0" is success; any other value makes RESULTDESC the
	    		        // error text, and the handler shows it.
	    		        String rsultcode = parseTagValueChecked(response, "RESULTCODE");
	    		        if (rsultcode.equals("0")==false) {
	    		        	errorMessage = parseTagValueChecked(response, "RESULTDESC");	    		        
	    		        	errorHandler.sendEmptyMessage(0);
	    		        	return;
	    		        }		    
	    		        
	    		        // Read first because it decides which balance tags follow.
	    		        baseType = parseTagValueChecked(response, "BASETYPE");	    		        
	    		        // The account number shown comes from the selection made before this
	    		        // screen, not from the reply.
	    		        accountNo = selectedAccountDisplay;
			            accountName = parseTagValueChecked(response, "ACCOUNTNAME");
						// GLNAME is read only when present, so a reply without it leaves glName
						// empty.
						if (containsTag (response, "GLNAME") ){
			            glName = parseTagValueChecked(response, "GLNAME");
						}
			            accountStatus = parseTagValueChecked(response, "ACCOUNTSTATUS");			         
			            currencyCode = parseTagValueChecked(response, "CURRENCYCODE");
			            // The same baseType rules as the handler's row visibility, so only the
			            // fields for visible rows are filled.
			            if (!baseType.equalsIgnoreCase("6")){
			            	clearBalance = parseTagValueChecked(response, "CLEARBALANCE");			            			         
				        }
				        if (baseType.equalsIgnoreCase("4")||baseType.equalsIgnoreCase("5")){			            
				        	limitAmount = parseTagValueChecked(response, "LIMITAMOUNT");
				            drawingPower = parseTagValueChecked(response, "DRAWINGPOWER");
				            availableBalance = parseTagValueChecked(response, "AVAILABLEBAL");
				        }
	    		        
	    		        errorHandler.sendEmptyMessage(0);                          
	    		        
	    		        
				    } catch (Exception e) {
				    	// Any exception, from the network or from parsing, becomes the generic
				    	// request-failed message, and the handler is still notified so the
				    	// progress dialog closes.
				    	e.printStackTrace();
				    	errorMessage = getResources().getString(StringIds.errorRequestFailed);
				    	errorHandler.sendEmptyMessage(0);
			        }
	    		}
	    	};
	    thread.start();	  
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
