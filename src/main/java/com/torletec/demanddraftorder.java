/*
 * Screen for ordering a demand draft. On creation, a worker thread loads the user's profile
 * address and the state list while the UI thread waits on the volatile loadStatus; the spinners
 * and address radio buttons are then wired up. Choosing a state fetches its cities, and choosing a
 * city fetches its branches. Each fetch runs on a worker thread that refills shared lists and
 * posts to a UI-thread handler. Every list keeps a placeholder at index 0, so spinner positions
 * map directly to list indexes. DraftSubmitThread later calls buildDemandDraftRequest to form the
 * order.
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
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




/**
 * Hashing, checksum, HTTP-client, tag-parsing and network helpers are called here without
 * qualification and come from BankActivity.
 */
public class demanddraftorder extends BankActivity {
	/**
	 * Branch address parts, parallel to branchNameList and branchCodeList: index i holds the
	 * branch shown at spinner position i, with a "0" placeholder at index 0. They are static, so
	 * every instance of this screen shares them.
	 */
	public static ArrayList branchAddress1List = new ArrayList();
	public static ArrayList branchAddress2List = new ArrayList();
	public static ArrayList branchAddress3List = new ArrayList();
	public static ArrayList branchCityList = new ArrayList();
	public static ArrayList branchPinList = new ArrayList();
	   
    /**
     * Status line that shows the message text set by the load methods, the spinner listeners and
     * the submit result.
     */
    TextView messageView = null;
    
    Spinner citySpinner = null;
    Spinner branchSpinner = null;
    
    ArrayAdapter typeAdapter = null;
    ArrayAdapter stateAdapter = null;
    ArrayAdapter cityAdapter = null;
    ArrayAdapter branchAdapter = null;
    
    /**
     * branchTable is shown only in branch-address mode; detailsTable stays visible in all three
     * modes.
     */
    TableLayout branchTable = null;
    TableLayout detailsTable = null;
    
	/**
	 * Shared by loadCities, loadBranches and the submit result handler. It is made non-cancelable,
	 * so each request must dismiss it itself.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Overwritten by whichever request runs, including DraftSubmitThread, so these three hold only
	 * the latest call's values.
	 */
	String requestXml = "";
	String requestSignature = "";
	String responseXml = null;
	/**
	 * Status text passed from worker threads to the UI; an empty string means nothing to show.
	 */
	String message = null;
	
	/**
	 * Set true by DraftSubmitThread only when the order reply has RESULTCODE 0.
	 */
	Boolean requestSucceeded = false;
	
	String currencyCode = null;
	
	/**
	 * Order values sent by buildDemandDraftRequest; onCreate resets them to empty strings.
	 */
	String dracType = "";
	String beneficiaryName = "";
	String amount = "";

	String branchCode = "";
	/**
	 * Address mode sent as SENDTO: "1" profile address, "2" typed address, "3" branch address, set
	 * by the three radio listeners.
	 */
	String transferMode = "";
	String applicantName = "";
	String address1 = "";
	String address2 = "";
	String address3 = "";
	String cityName = "";
	String pinCode = "";
	String transactionDate = "";
	/**
	 * Codes of the chosen state and city, read from the code lists at the spinner positions. They
	 * are used by loadCities, loadBranches and the order request.
	 */
	String stateCode = "";
	String cityCode = "";

	/**
	 * Profile fields filled by loadUserMasterData and emptied when it reports a failure.
	 * Profile-address mode copies them into the form.
	 */
	String userName = "";
	String userHouse = "";
	String userStreet = "";
	String userArea = "";
	String userCity = "";
	String userPinCode = "";
	
	/**
	 * Progress of the startup load: 1 after loadUserMasterData, and 2 once loadStates finishes or
	 * either call throws. It is volatile so the UI thread's wait sees the worker's writes.
	 */
	volatile Integer loadStatus = 0;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// requestWindowFeature must be called before setContentView, which runs below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(LayoutIds.demand_draft_layout, null);
        setContentView(view);

        // Views used inside listeners are final locals so the anonymous classes can capture them.
        final FrameLayout contentFrame = (FrameLayout) view.findViewById(ViewIds.content_frame);
        branchTable = (TableLayout) view.findViewById(ViewIds.branch_table);
        detailsTable = (TableLayout) view.findViewById(ViewIds.details_table);
        
        final EditText beneficiaryNameField = (EditText) view.findViewById(ViewIds.beneficiary_name);
        final EditText amountField = (EditText) view.findViewById(ViewIds.amount);
        
        final RadioButton existingAddressRadio = (RadioButton) view.findViewById(ViewIds.existing_address_radio);
    	final RadioButton manualAddressRadio = (RadioButton) view.findViewById(ViewIds.manual_address_radio);
    	final RadioButton branchAddressRadio = (RadioButton) view.findViewById(ViewIds.branch_address_radio);
    	
    	final EditText applicantNameField = (EditText) view.findViewById(ViewIds.applicant_name);
    	final EditText address1Field = (EditText) view.findViewById(ViewIds.address1);
    	final EditText address2Field = (EditText) view.findViewById(ViewIds.address2);
    	final EditText address3Field = (EditText) view.findViewById(ViewIds.address3);
    	final EditText cityNameField = (EditText) view.findViewById(ViewIds.city_name);
    	final EditText pinCodeField = (EditText) view.findViewById(ViewIds.pin_code);
    	
    	Button submitButton = (Button) view.findViewById(ViewIds.submit_button);
    	messageView = (TextView) view.findViewById(ViewIds.message_text);
    	
        message = "";
    	
    	// Loads the profile, then the states, off the UI thread. An exception from the first call
    	// skips loadStates, so each catch sets loadStatus to 2 itself to release the wait.
    	Thread thread = new Thread() {
			public void run() {
				try {
					loadUserMasterData();
					loadStates();			
				} catch (ClientProtocolException e) {
					message = getResources().getString(ResourceIds2.request_failed);
					loadStatus = 2;
				}
				catch (IOException e) {
					message = getResources().getString(ResourceIds2.request_failed);
					loadStatus = 2;
				}
				catch (RuntimeException e) {
					message = getResources().getString(ResourceIds2.request_failed);
					loadStatus = 2;
				}
			}
		};
		// The loop that follows blocks the UI thread until loadStatus reaches 2, because the
		// spinners and address fields below need what this worker fills in.
		thread.start();
	
		// Wait until the user data and the state list have been loaded
		while (loadStatus < 2) {
			;
		}
		// Shows the text left by a failed startup load; after a success the message is empty and
		// the view is left alone.
		if (message != null && message.length() > 0) {
			messageView.setText(message);
		}

        final Spinner typeSpinner = (Spinner) view.findViewById(ViewIds.type_spinner);
        typeAdapter = new ArrayAdapter(demanddraftorder.this, android.R.layout.simple_spinner_item, operativeAccounts);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setClickable(true);
		typeSpinner.requestFocus(0);
        
        final Spinner stateSpinner = (Spinner) view.findViewById(ViewIds.state_spinner);
        // stateNameList holds the prompt at index 0 and, after a successful loadStates, the states
        // from index 1.
        stateAdapter = new ArrayAdapter(demanddraftorder.this, android.R.layout.simple_spinner_item, stateNameList);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setClickable(true);
        stateSpinner.requestFocus(0);

    	// The city and branch lists start with only their placeholder, size 1 each, and fill once
    	// a state and then a city are chosen.
    	cityNameList.clear();
    	cityNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
    	
    	cityCodeList.clear();
    	cityCodeList.add(0, "0");
    	
		citySpinner = (Spinner) view.findViewById(ViewIds.city_spinner);
        cityAdapter = new ArrayAdapter(demanddraftorder.this, android.R.layout.simple_spinner_item, cityNameList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
		citySpinner.setClickable(true);
		citySpinner.requestFocus(0);
        
    	branchNameList.clear();
    	branchNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
    	
    	branchCodeList.clear();
    	branchCodeList.add(0, "0");
    	
    	// The five address lists get the same "0" placeholder so their indexes stay aligned with
    	// branchNameList.
    	branchAddress1List.clear();
    	branchAddress1List.add(0, "0");
    	
    	branchAddress2List.clear();
    	branchAddress2List.add(0, "0");
    	
    	branchAddress3List.clear();
    	branchAddress3List.add(0, "0");
    	
    	branchCityList.clear();
    	branchCityList.add(0, "0");
    	
    	branchPinList.clear();
    	branchPinList.add(0, "0");
    	
		branchSpinner = (Spinner) view.findViewById(ViewIds.branch_spinner);
        branchAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, branchNameList);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(branchAdapter);
        branchSpinner.setClickable(true);
        branchSpinner.requestFocus(0);
		
        // Starts in mode "1", matching the existing-address radio button checked below.
        transferMode = "1";
		
        existingAddressRadio.setChecked(true);
    	manualAddressRadio.setChecked(false);
    	branchAddressRadio.setChecked(false);
        
    	// The applicant name comes from the profile and cannot be edited in any mode.
    	applicantNameField.setText(userName);
    	applicantNameField.setEnabled(false);
    	
    	address1Field.setText(userHouse);
    	address2Field.setText(userStreet);
    	address3Field.setText(userArea);
    	cityNameField.setText(userCity);
    	pinCodeField.setText(userPinCode);
    	
    	address1Field.setEnabled(false);
    	address2Field.setEnabled(false);
    	address3Field.setEnabled(false);
    	cityNameField.setEnabled(false);
    	pinCodeField.setEnabled(false);
    	
    	// The branch table stays hidden until branch-address mode is chosen.
    	contentFrame.setVisibility(View.VISIBLE);
    	branchTable.setVisibility(View.GONE);
    	detailsTable.setVisibility(View.VISIBLE);
    	
		dracType = "";
		beneficiaryName = "";
		amount = "";

		branchCode = "";
		applicantName = "";
		address1 = "";
		address2 = "";
		address3 = "";
		cityName = "";
		pinCode = "";
		transactionDate = "";

    	// Indeterminate and non-cancelable, so it stays up until one of the handlers dismisses it.
    	progressDialog = new ProgressDialog(demanddraftorder.this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progress_message));
		// Passes a string resource id, which the dialog resolves itself.
		progressDialog.setTitle(ResourceIds2.dialog_title);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ResourceIds.icon);
		progressDialog.setCancelable(false);

		ImageView logoutImageView = (ImageView) findViewById(ViewIds.logout_image);
		logoutImageView.setOnClickListener (
			new View.OnClickListener() {
				public void onClick (View arg0) {
					// Kill the process
					Toast.makeText(demanddraftorder.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();					
					// Waits about 200 ms, leaving time for the toast, then kills the process.
					// kount goes 0, 50, 100, 150 over four 50 ms sleeps and stops at 200.
					Thread thread = new Thread() {
						public void run() {
							try {
								int kount = 0;
								while (kount < 10*20) {
									sleep(50);
									kount = kount + 50;
								}
							}
							catch (InterruptedException e) {
								;
							}
							finally {
								// Runs in finally, so an interrupted sleep still ends the process.
								Process.killProcess(Process.myPid());
							}
						}
					};
					thread.start();
				}
			}
		);

		ImageView backImageView = (ImageView) findViewById(ViewIds.back_image);
		backImageView.setOnClickListener (
			new View.OnClickListener() {
				public void onClick (View arg0) {
					// Kill this activity and go back to the calling activity
					finish();
				}
			}
		);
		
		// OK-only dialog builder handed to the submit listener; its button only dismisses the
		// dialog.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(demanddraftorder.this);
		dialogBuilder.setTitle(ResourceIds2.dialog_title);
		dialogBuilder.setNeutralButton(ResourceIds2.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
                
        stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
	        	// Position 0 is the prompt: the cities fall back to the placeholder and no request
	        	// is sent. This also runs for the initial selection Android reports after the
	        	// adapter is set.
	        	if (position == 0) {
	            	cityNameList.clear();
	            	cityNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
	            	
	            	cityCodeList.clear();
	            	cityCodeList.add(0, "0");
	            	
	                cityAdapter.notifyDataSetChanged();
	            	citySpinner.setAdapter(cityAdapter);
	            	contentFrame.setVisibility(View.VISIBLE);
	        		return;
	        	}
	        	
	        	// Without a network, the message is shown and the city list keeps its current
	        	// entries.
	        	boolean networkStatus = isNetworkAvailable(demanddraftorder.this);
	        	if (!networkStatus) { 
	    			message = getResources().getString(ResourceIds2.no_network);
	    			messageView.setText(message);
	    			return;
	        	}
				
	        	// The position maps directly to the code list because both lists carry the
	        	// placeholder at 0. For example, the second state listed sits at position 2 and
	        	// uses stateCodeList entry 2.
	        	stateCode = stateCodeList.get(position);

				// loadCities returns at once; the list is filled later on its worker thread and
				// shown by its handler.
				loadCities();
	
				contentFrame.setVisibility(View.VISIBLE);
	    	}
	    	
	    	public void onNothingSelected(AdapterView adapterView) {
	    	}   
    	});

        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
	        	// Position 0 resets the branch names and codes to the placeholder and sends no
	        	// request.
	        	if (position == 0) {
	            	branchNameList.clear();
	            	branchNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
	            	
	            	branchCodeList.clear();
	            	branchCodeList.add(0, "0");
	            	
	            	branchAdapter.notifyDataSetChanged();
	        		branchSpinner.setAdapter(branchAdapter);
	            	contentFrame.setVisibility(View.VISIBLE);
	        		return;
	        	}
	        	
	        	boolean networkStatus = isNetworkAvailable(demanddraftorder.this);
	        	if (!networkStatus) { 
	        		message = getResources().getString(ResourceIds2.no_network);
	        		messageView.setText(message);
	    			return;
	        	}
				
	        	// stateCode is re-read from the state spinner's current position before the branch
	        	// request is built.
	        	stateCode = stateCodeList.get(stateSpinner.getSelectedItemPosition());
	        	cityCode = cityCodeList.get(position);
	        	
				loadBranches();
	
				contentFrame.setVisibility(View.VISIBLE);
	    	}
	    	
	    	public void onNothingSelected(AdapterView adapterView) {
	    	}  
    	});

    	existingAddressRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button acts; the unchecked callbacks for the others
				// return here.
				if (!isChecked) return;
				
				transferMode = "1";
				
		    	// The profile address fills the fields, which are locked because this mode sends
		    	// the stored address.
		    	address1Field.setText(userHouse);
		    	address2Field.setText(userStreet);
		    	address3Field.setText(userArea);
		    	cityNameField.setText(userCity);
		    	pinCodeField.setText(userPinCode);
		    	
		    	address1Field.setEnabled(false);
		    	address2Field.setEnabled(false);
		    	address3Field.setEnabled(false);
		    	cityNameField.setEnabled(false);
		    	pinCodeField.setEnabled(false);
		    	
		    	branchTable.setVisibility(View.GONE);
		    	detailsTable.setVisibility(View.VISIBLE);
			}
		});
		
		manualAddressRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;

				// Typed-address mode: the fields are cleared, made editable, and focus moves to
				// the first address line.
				transferMode = "2";
				
		    	address1Field.setText("");
		    	address2Field.setText("");
		    	address3Field.setText("");
		    	cityNameField.setText("");
		    	pinCodeField.setText("");
		    	
		    	address1Field.setEnabled(true);
		    	address2Field.setEnabled(true);
		    	address3Field.setEnabled(true);
		    	cityNameField.setEnabled(true);
		    	pinCodeField.setEnabled(true);
		    	
		    	branchTable.setVisibility(View.GONE);
		    	detailsTable.setVisibility(View.VISIBLE);
		    	
		    	address1Field.requestFocus(0);
			}
		});
		
		branchAddressRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) return;
				
				// Branch-address mode: the fields are cleared and locked, and the branch spinner
				// below fills them from the chosen branch.
				transferMode = "3";

		    	address1Field.setText("");
		    	address2Field.setText("");
		    	address3Field.setText("");
		    	cityNameField.setText("");
		    	pinCodeField.setText("");
		    	
		    	address1Field.setEnabled(false);
		    	address2Field.setEnabled(false);
		    	address3Field.setEnabled(false);
		    	cityNameField.setEnabled(false);
		    	pinCodeField.setEnabled(false);
		    	
		    	branchTable.setVisibility(View.VISIBLE);
		    	detailsTable.setVisibility(View.VISIBLE);
		    	
		    	branchSpinner.requestFocus(0);
			}
		});

		branchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
	    		// The prompt entry clears the address, so no placeholder "0" values are shown.
	    		if (position == 0) {
	    			address1Field.setText("");
	    			address2Field.setText("");
	    			address3Field.setText("");
	    			cityNameField.setText("");
	    			pinCodeField.setText("");
	    			
	    			address1Field.setEnabled(false);
	    			address2Field.setEnabled(false);
	    			address3Field.setEnabled(false);
	    			cityNameField.setEnabled(false);
	    			pinCodeField.setEnabled(false);
	    			
	    			return;
	    		}
	    		
	    		// The selected position indexes the parallel static lists. For example, position 3
	    		// reads entry 3 of each, which loadBranches filled from ADDRESS13, ADDRESS23,
	    		// ADDRESS33, CITY3 and PIN3.
	    		address1Field.setText((CharSequence) branchAddress1List.get(branchSpinner.getSelectedItemPosition()));
	    		address2Field.setText((CharSequence) branchAddress2List.get(branchSpinner.getSelectedItemPosition()));
	    		address3Field.setText((CharSequence) branchAddress3List.get(branchSpinner.getSelectedItemPosition()));
	    		cityNameField.setText((CharSequence)branchCityList.get(branchSpinner.getSelectedItemPosition()));
	    		pinCodeField.setText((CharSequence)branchPinList.get(branchSpinner.getSelectedItemPosition()));

    			address1Field.setEnabled(false);
    			address2Field.setEnabled(false);
    			address3Field.setEnabled(false);
    			cityNameField.setEnabled(false);
    			pinCodeField.setEnabled(false);
	    	}
	    	
	    	public void onNothingSelected(AdapterView adapterView) {
	    	}  
    	});

        // All form views and the dialog builder go to DemandDraftSubmitClickListener together with
        // this activity.
        submitButton.setOnClickListener(new DemandDraftSubmitClickListener(demanddraftorder.this, dialogBuilder, typeSpinner, beneficiaryNameField, amountField, stateSpinner, manualAddressRadio, address1Field, cityNameField, pinCodeField, branchAddressRadio, applicantNameField, address2Field, address3Field, contentFrame, existingAddressRadio));
        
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches the user's profile on the startup worker thread. It signs and posts an
	 * IBUSERMASTERDATA request. On RESULTCODE 0 it copies NAME, HOUSE, STREET, AREA, CITY and
	 * PINCODE into the user fields; otherwise it stores RESULTDESC as the message and empties
	 * them. Every return path sets loadStatus to 1, and an IOException propagates to the thread in
	 * onCreate.
	 */
	private void loadUserMasterData() throws IOException {
		requestXml = "<VSTLREQUEST>" +
					"<REQUESTTYPE>IBUSERMASTERDATA</REQUESTTYPE>" +
					"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
		        	"<PROGID>18</PROGID>" +
		        	"<CHANNEL>MB</CHANNEL>" + 
		        	"<SUBCHANNEL>MB</SUBCHANNEL>" + 
		        	"<APPSERVLOG>APP1</APPSERVLOG>" + 
		        	"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
		        	requestFooter + 
		        "</VSTLREQUEST>";
		
		// The signature is computed over the unsigned XML and then appended to it.
		requestSignature = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, requestSignature);

		HttpClient httpClient = createHttpClient();

		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		
		HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Login.asmx/GetIBUserMasterData");
		
        List namevaluepairs = new ArrayList(1);
        namevaluepairs.add(new BasicNameValuePair("strRequest", requestXml));
		
		httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs, "UTF-8"));
		HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();

		if (httpResponse != null) {
	        // Uppercased, so the tag names below are looked up in uppercase.
	        responseXml = EntityUtils.toString(httpResponse).toUpperCase();
	        // An HTML error page ends the load with status 1 and no message set.
	        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
		        loadStatus = 1;
		        return;
	        }
		}
        
        // Rejects a reply lacking the response tag (-1). A reply starting "<VSTLRESPONSE>" gives 1
        // and passes, since the tag name always follows at least one character.
        if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
	        loadStatus = 1;
	        return;
        }
    			    				
	    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
			message = "";
			messageView.setText(message);

			userName = parseTagValueChecked(responseXml, "NAME");
			userHouse = parseTagValueChecked(responseXml, "HOUSE");
			userStreet = parseTagValueChecked(responseXml, "STREET");
			userArea = parseTagValueChecked(responseXml, "AREA");
			userCity = parseTagValueChecked(responseXml, "CITY");
			userPinCode = parseTagValueChecked(responseXml, "PINCODE");
			
	        loadStatus = 1;
	        return;
	    }

		// On a rejection the server's description is shown and the profile fields are emptied, so
		// the address form starts blank.
		message = parseTagValueChecked(responseXml, "RESULTDESC");				
		messageView.setText(message);
		
		userName = "";
		userHouse = "";
		userStreet = "";
		userArea = "";
		userCity = "";
		userPinCode = "";
		
		loadStatus = 1;
        return;
	}

	/**
	 * Fetches the state list with TYPE 2 on the startup worker thread and rebuilds stateNameList
	 * and stateCodeList. Every return sets loadStatus to 2, which releases the wait in onCreate.
	 */
	private void loadStates() throws IOException {
		requestXml = "<VSTLREQUEST>" +
			"<REQUESTTYPE>STATELIST</REQUESTTYPE>" +
			"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			"<PROGID>18</PROGID>" +
			"<CHANNEL>MB</CHANNEL>" + 
			"<SUBCHANNEL>MB</SUBCHANNEL>" + 
			"<APPSERVLOG>APP1</APPSERVLOG>" +
			"<TYPE>2</TYPE>" +
        	requestFooter + 
			"</VSTLREQUEST>";

		requestSignature = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, requestSignature);
		
		HttpClient httpClient = createHttpClient();

		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);
		
		HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetStateList");
		
        List namevaluepairs = new ArrayList(1);
        namevaluepairs.add(new BasicNameValuePair("strRequest", requestXml));
		
		httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs, "UTF-8"));
		HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();

		if (httpResponse != null) {
	        responseXml = EntityUtils.toString(httpResponse).toUpperCase();
	        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
		        loadStatus = 2;
		        return;
	        }
		}
        
        if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
	        loadStatus = 2;
	        return;
        }
    			    				
    	// The lists are rebuilt only after the reply passes the checks above; an error page or
    	// invalid reply leaves them unchanged.
    	stateNameList.clear();
    	stateNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
    	
    	stateCodeList.clear();
    	stateCodeList.add(0, "0");
    	
	    // With RESULTCODE 0, COUNT entries follow as NAME1/CODE1 through NAMEn/CODEn. For example,
	    // COUNT 3 gives lists of size 4 with the prompt at 0. Any other code leaves only the
	    // prompt. A non-numeric COUNT throws NumberFormatException, which the startup thread's
	    // RuntimeException clause turns into the request-failed message.
	    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
			int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT")); 
			for (int index = 1; index <= count; index++) {
				stateNameList.add(index, parseTagValueChecked(responseXml, "NAME" + index));
				stateCodeList.add(index, parseTagValueChecked(responseXml, "CODE" + index));
			}
	    }

	    loadStatus = 2;
        return;
	}

	/**
	 * Called on the UI thread from the state listener. It shows the progress dialog, creates a
	 * UI-thread handler and starts a worker that posts a CITYLIST request for stateCode. The
	 * worker refills cityNameList and cityCodeList and sends one message on every path. The
	 * handler then dismisses the dialog, re-attaches the city adapter and shows the message.
	 */
	private void loadCities() {
        progressDialog.show();

        // Handler() binds to the calling thread's Looper, so it is created here on the UI thread
        // and not inside the worker.
        final Handler handler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				progressDialog.dismiss();
					
                cityAdapter.notifyDataSetChanged();
        		citySpinner.setAdapter(cityAdapter);
            	messageView.setText(message);
			}
        };
        
        Thread thread = new Thread() {
			@Override
			public void run() {        
				try {				
					// A fresh UUID gives each request its own UNIQUEREQNO.
					requestXml = "<VSTLREQUEST>" +
						"<REQUESTTYPE>CITYLIST</REQUESTTYPE>" +
						"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
						"<PROGID>18</PROGID>" +
						"<CHANNEL>MB</CHANNEL>" + 
						"<SUBCHANNEL>MB</SUBCHANNEL>" + 
						"<APPSERVLOG>APP1</APPSERVLOG>" +
						"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
						"<STATECODE>" + stateCode + "</STATECODE>" +
						"<TYPE>1</TYPE>" +
			        	requestFooter + 
						"</VSTLREQUEST>";

					requestSignature = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestSignature);
					
					HttpClient httpClient = createHttpClient();

					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					
					HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetCityList");
					
			        List namevaluepairs = new ArrayList(1);
			        namevaluepairs.add(new BasicNameValuePair("strRequest", requestXml));
					
					httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs, "UTF-8"));
					HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();

					if (httpResponse != null) {
				        responseXml = EntityUtils.toString(httpResponse).toUpperCase();
				        // The two kinds of HTML error page get different messages, and the handler
				        // still runs so the dialog closes.
				        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
				        	if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
								message = getResources().getString(ResourceIds2.html_response_error);
				        	} else {
				        		message = getResources().getString(ResourceIds2.server_error_response);
				        	}
					        handler.sendEmptyMessage(0);
					        return;
				        }
					}
			        
			        // Same presence test as in loadUserMasterData, but here a failure sets the
			        // invalid-response message.
			        if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						message = getResources().getString(ResourceIds2.invalid_response);
				        handler.sendEmptyMessage(0);
				        return;
			        }
					    				
			    	// Rebuilt from the placeholder, so a rejected reply leaves only the prompt
			    	// entry.
			    	cityNameList.clear();
			    	cityNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
			    	
			    	cityCodeList.clear();
			    	cityCodeList.add(0, "0");
			    	
				    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
						int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT")); 
						for (int index = 1; index <= count; index++) {
							cityNameList.add(index, parseTagValueChecked(responseXml, "NAME" + index));
							cityCodeList.add(index, parseTagValueChecked(responseXml, "CODE" + index));
						}
						
						// Cleared so the handler's setText blanks any earlier error.
						message = "";
				        handler.sendEmptyMessage(0);
				        return;
				    }

					message = parseTagValueChecked(responseXml, "RESULTDESC");				
			        handler.sendEmptyMessage(0);
			        return;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				
				message = getResources().getString(ResourceIds2.request_failed);
		        handler.sendEmptyMessage(0);
		        return;
			}
		};
		thread.start();
	}

    /**
     * Same flow as loadCities, for the branches of cityCode. A BRANCHDETAILBYCITY reply fills
     * seven parallel lists: names, codes and the five static address lists. The branch spinner
     * listener reads these lists by position.
     */
    private void loadBranches() {
        progressDialog.show();

        final Handler handler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				progressDialog.dismiss();
				
                branchAdapter.notifyDataSetChanged();
            	branchSpinner.setAdapter(branchAdapter);
            	messageView.setText(message);
			}
        };
        
        Thread thread = new Thread() {
			@Override
			public void run() {        
				try {				
					requestXml = "<VSTLREQUEST>" +
						"<REQUESTTYPE>BRANCHDETAILBYCITY</REQUESTTYPE>" +
						"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
						"<PROGID>18</PROGID>" +
						"<CHANNEL>MB</CHANNEL>" + 
						"<SUBCHANNEL>MB</SUBCHANNEL>" + 
						"<APPSERVLOG>APP1</APPSERVLOG>" +
						"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
						"<CITYCODE>" + cityCode  + "</CITYCODE>" +
			        	requestFooter + 
						"</VSTLREQUEST>";

					requestSignature = sha512Hash(requestXml);
					requestXml = appendChecksum(requestXml, requestSignature);
					
					HttpClient httpClient = createHttpClient();

					HttpParams params = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					
					HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetBranchDetailsByCity");
					
			        List namevaluepairs = new ArrayList(1);
			        namevaluepairs.add(new BasicNameValuePair("strRequest", requestXml));
					
					httpPost.setEntity(new UrlEncodedFormEntity(namevaluepairs, "UTF-8"));
					HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();

					if (httpResponse != null) {
				        responseXml = EntityUtils.toString(httpResponse).toUpperCase();
				        if ((responseXml.toUpperCase().startsWith("<!DOCTYPE")) || (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
				        	if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
								message = getResources().getString(ResourceIds2.html_response_error);
				        	} else {
				        		message = getResources().getString(ResourceIds2.server_error_response);
				        	}
					        handler.sendEmptyMessage(0);
					        return;
				        }
					}
			        
			        if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						message = getResources().getString(ResourceIds2.invalid_response);
				        handler.sendEmptyMessage(0);
				        return;
			        }
					    				
			    	// All seven lists restart from their placeholder together, keeping index i
			    	// aligned across them.
			    	branchNameList.clear();
			    	branchNameList.add(0, getResources().getString(ResourceIds2.select_prompt));
			    	
			    	branchCodeList.clear();
			    	branchCodeList.add(0, "0");
			    	
			    	branchAddress1List.clear();
			    	branchAddress1List.add(0, "0");
			    	
			    	branchAddress2List.clear();
			    	branchAddress2List.add(0, "0");
			    	
			    	branchAddress3List.clear();
			    	branchAddress3List.add(0, "0");
			    	
			    	branchCityList.clear();
			    	branchCityList.add(0, "0");
			    	
			    	branchPinList.clear();
			    	branchPinList.add(0, "0");
			    	
				    if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
						int count = Integer.parseInt(parseTagValueChecked(responseXml, "COUNT")); 
						// For example, COUNT 2 adds NAME1/CODE1/ADDRESS11/.../PIN1 at index 1 and
						// NAME2/.../PIN2 at index 2, leaving each list at size 3.
						for (int index = 1; index <= count; index++) {
							branchNameList.add(index, parseTagValueChecked(responseXml, "NAME" + index));
							branchCodeList.add(index, parseTagValueChecked(responseXml, "CODE" + index));
							branchAddress1List.add(index, parseTagValueChecked(responseXml, "ADDRESS1" + index));
							branchAddress2List.add(index, parseTagValueChecked(responseXml, "ADDRESS2" + index));
							branchAddress3List.add(index, parseTagValueChecked(responseXml, "ADDRESS3" + index));
							branchCityList.add(index, parseTagValueChecked(responseXml, "CITY" + index));
							branchPinList.add(index, parseTagValueChecked(responseXml, "PIN" + index));
						}
						
						message = "";
				        handler.sendEmptyMessage(0);
				        return;
				    }

					message = parseTagValueChecked(responseXml, "RESULTDESC");				
			        handler.sendEmptyMessage(0);
			        return;
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				
				message = getResources().getString(ResourceIds2.request_failed);
		        handler.sendEmptyMessage(0);
		        return;
			}
		};
		thread.start();
	}
	
    /**
     * Assembles the order XML from the activity's field values and user details at call time;
     * DraftSubmitThread calls it on its worker thread and then signs the result. Free-text values
     * go through escapeXml, while codes, IDs and profile details are inserted as they stand. A
     * fresh UUID makes each call's UNIQUEREQNO different.
     */
    final String buildDemandDraftRequest() {
		return  "<VSTLREQUEST>" +
					"<REQUESTTYPE>DEMANDDRAFTREQUEST</REQUESTTYPE>" +
					"<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
			    	"<PROGID>18</PROGID>" +
			    	"<CHANNEL>MB</CHANNEL>" + 
			    	"<SUBCHANNEL>MB</SUBCHANNEL>" + 
			    	"<APPSERVLOG>APP1</APPSERVLOG>" +
			    	"<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" +
					"<USERALPHACODE>" + userAlphaCode + "</USERALPHACODE>" +
					"<CUSTID>" + customerId + "</CUSTID>" +
					"<CUSTOMERGROUP>" + customerGroup + "</CUSTOMERGROUP>" +
					"<EMAILID>" + emailId + "</EMAILID>" +
					"<EMAILPWDREQUIRED>" + emailPwdRequired + "</EMAILPWDREQUIRED>" +
					"<SMSPWDREQ>" + smsPwdRequired + "</SMSPWDREQ>" +
					"<CELLNO>" + cellNo + "</CELLNO>" +
					"<PROVIDER>" + provider + "</PROVIDER>" + 
 					"<BANKNAME></BANKNAME>" +
					"<BRANCHCODE>" + branchCode + "</BRANCHCODE>" +
					"<DRACNO>" + dracType + "</DRACNO>" +
					"<BENEFNAME>" + escapeXml(beneficiaryName) + "</BENEFNAME>" +
					"<AMOUNT>" + escapeXml(amount) + "</AMOUNT>" +
					"<CURRENCYCODE>" + currencyCode + "</CURRENCYCODE>" +
					"<STATECODE>" + stateCode + "</STATECODE>" +
					"<CITYCODE>" + cityCode  + "</CITYCODE>" +
					"<SENDTO>" + transferMode + "</SENDTO>" +
					"<APPLICANTNAME>" + escapeXml(applicantName) + "</APPLICANTNAME>" +
					"<ADDRESS1>" + escapeXml(address1) + "</ADDRESS1>" +
					"<ADDRESS2>" + escapeXml(address2) + "</ADDRESS2>" +
					"<ADDRESS3>" + escapeXml(address3) + "</ADDRESS3>" +
					"<CITYNAME>" + escapeXml(cityName) + "</CITYNAME>" +
					"<PINCODE>" + escapeXml(pinCode) + "</PINCODE>" +
					"<TRNDATE>" + transactionDate + "</TRNDATE>" +
			        requestFooter + 
				"</VSTLREQUEST>";
	}

    /**
     * Replaces the five XML special characters with entities. "A&B" becomes "A&amp;B". Null
     * returns null, which concatenation above renders as "null".
     */
    private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Capacity starts at the input length; entities lengthen the result, and the builder grows
		// as needed.
		StringBuilder builder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each input character is read once from the original, so the '&' inside a produced
			// entity is never escaped again. For example, "<a>" becomes "&lt;a&gt;".
			switch (c) {
				case '&': builder.append("&amp;"); break;
				case '<': builder.append("&lt;"); break;
				case '>': builder.append("&gt;"); break;
				case '"': builder.append("&quot;"); break;
				case '\'': builder.append("&apos;"); break;
				default: builder.append(c);
			}
		}
		return builder.toString();
	}
}
