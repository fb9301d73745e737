/*
 * Runs a screen where the user picks a state and a city, then sees a list of branches or ATMs for
 * that city, all fetched from a web service. onCreate reads a numeric mode from the launching
 * intent, where 1 selects branches and any other value selects ATMs. It builds both spinners over
 * the shared name and code lists and starts loadStates. Choosing a state calls loadCities, and the
 * search button posts the final request. Each request is an XML string with the sha512Hash result
 * appended, posted on a background thread. Results come back through shared fields such as
 * responseXml and errorMessage to a Handler on the UI thread, which updates the views and
 * dismisses progressDialog.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.ColorIds;
import app.resources.ViewIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds2;





/**
 * Holds the screen's state, shared by the UI thread and the worker threads: the request and reply
 * text, the last error to show in console, and the chosen state and city codes. Each worker writes
 * these fields before posting its message, and the handler reads them after it arrives.
 */
public class branchlocator extends BankActivity {
	/**
	 * Every request path overwrites these same two fields. The request is built first, then its
	 * checksum is computed, then the checksum is appended.
	 */
	private String requestXML = "", requestChecksum = "";
    /**
     * Holds the uppercased body of the latest reply. The search handler parses COUNT and the
     * per-entry tags from it after the worker finishes, so it must still hold that reply when the
     * message is handled.
     */
    String responseXml = null;
	/**
	 * For the search handler, an empty value means success and any other text is shown in console.
	 * onCreate sets it to "" first, so the state handler, which does not set it on its normal
	 * paths, shows nothing.
	 */
	String errorMessage = null;
	String statusMessage = null;
	ProgressDialog progressDialog;
	/**
	 * Both adapters wrap the shared lists themselves. Clearing and refilling cityNames or
	 * stateNames, then calling notifyDataSetChanged, updates the spinners without creating new
	 * adapters.
	 */
	ArrayAdapter<String> cityAdapter, stateAdapter;
	Spinner citySpinner;
	TextView console;
	/**
	 * Codes of the chosen state and city, copied from stateCodes and cityCodes at the spinner
	 * position. The request builders read them.
	 */
	String stateCode = "", cityCode = "";
	Integer li = 0;
	/**
	 * Mode parsed in onCreate: 1 means branch lookup and any other value means ATM lookup. It
	 * picks the TYPE tag, the request type, the service URL and the title.
	 */
	Integer optCAlled = 0;
	
	/**
	 * Fetches the cities of stateCode and swaps them into cityNames and cityCodes. New entries go
	 * into local lists first, so cityNames changes only on the UI thread, and the old list stays
	 * when the fetch adds nothing. The caller must have created progressDialog, because it is
	 * shown at once.
	 */
	private void loadCities() {
		progressDialog.show();
		final List<String> newCityNames = new ArrayList<String>();
		final List<String> newCityCodes = new ArrayList<String>();
		// The Handler is created on the UI thread, so handleMessage runs there. The worker thread
		// passes its results through the shared fields responseXml, errorMessage and the local
		// city lists. It signals with an empty message only after those fields are written.
		final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					// newCityNames stays empty on every failure before the checksum test passes,
					// because the prompt entry is added only after that test. In that case the old
					// list is kept and only the console text changes.
					if (!newCityNames.isEmpty()) {
						cityNames.clear();
						cityNames.addAll(newCityNames);
						cityCodes.clear();
						cityCodes.addAll(newCityCodes);
					}
					cityAdapter.notifyDataSetChanged();
					citySpinner.setAdapter(cityAdapter);
					// After a successful parse errorMessage is "", so a success also clears any
					// older message in console.
					console.setText(errorMessage);
				}
			};
		new Thread() {
			public void run() {
				try {
					//Construct XML request
					requestXML = buildCityListRequest();

					/*Compute Checksum*/
					requestChecksum = sha512Hash(requestXML);
					requestXML = appendChecksum(requestXML,requestChecksum);
					System.out.println("CityList " + requestXML);
					
					// Create a new HttpClient and Post Header
			        HttpClient httpclient = createHttpClient();
					HttpParams params = httpclient.getParams();
					// Both the connect timeout and the read timeout are 120000 ms, which is two
					// minutes. A stalled server keeps the progress dialog up that long before the
					// catch block reports a connection error.
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost httppost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetCityList");
					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					// The whole request XML travels as one form field, strRequest, URL-encoded as
					// UTF-8.
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXML));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					// Execute HTTP Post Request
					HttpEntity entity = httpclient.execute(httppost).getEntity();
					if (entity != null) {
						// The body is uppercased at once. Every later tag lookup uses uppercase
						// names, and the city names shown come from this uppercased text.
						responseXml = EntityUtils.toString(entity).toUpperCase();
						// A reply that starts with a DOCTYPE or with an HTML error title is a web
						// page, not service XML. The two cases get different messages.
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))
								|| (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
								errorMessage = getResources().getString(ResourceIds2.invalidPageError);
							else
								errorMessage = getResources().getString(ResourceIds2.serverPageError);
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// indexOf must be above 0. A reply without VSTLRESPONSE, or one where that
					// text sits at index 0, gets the invalid-response message.
					if (responseXml.indexOf("VSTLRESPONSE") > 0) {
						// The entities are matched in uppercase because the body was uppercased.
						// The unescaped copy feeds only the checksum, while values are read from
						// responseXml.
						String unescapedXml = replaceText(responseXml,"&LT;","<");
						unescapedXml = replaceText(unescapedXml,"&GT;",">");
						unescapedXml = replaceText(unescapedXml,"&AMP;","&");
						String tempResponse = extractXmlTag(unescapedXml,"VSTLRESPONSE");
						// The text that extractXmlTag returns is wrapped in VSTLRESPONSE tags
						// again before hashing, so the hash covers the element together with its
						// tags.
						tempResponse = "<VSTLRESPONSE>" + tempResponse + "</VSTLRESPONSE>";
						// The checksum is computed here and verified when VSTLCHECKSUM is present
						String computedResponseChecksum = sha512Hash(tempResponse);
						// When VSTLCHECKSUM is absent, the placeholder "0" is never compared,
						// because the test below also requires the tag. Such replies go straight
						// on to the RESULTCODE check.
						String responseChecksum = (responseXml.indexOf("VSTLCHECKSUM") > 0) ? extractXmlTag(unescapedXml,
								"VSTLCHECKSUM") : "0";
						if (responseXml.indexOf("VSTLCHECKSUM") > 0 && !computedResponseChecksum.equalsIgnoreCase(responseChecksum.trim())) {
							errorMessage = getResources()
									.getString(ResourceIds2.checksumError);
							handler.sendEmptyMessage(0);
							return;
						}
						String prompt = getResources().getString(ResourceIds2.selectPrompt);
						// The prompt sits at index 0 with code "0", so spinner position i maps to
						// cityCodes index i. The search button compares the selected text with
						// this prompt.
						newCityNames.add(0, prompt);
						newCityCodes.add(0, "0");
						if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
							// COUNT gives how many NAMEi and CODEi pairs follow, numbered from 1.
							// For COUNT "3" the lists end as prompt, NAME1, NAME2, NAME3. A
							// non-numeric COUNT throws, and control goes to the catch block.
							int count = Integer.parseInt(parseTagValueChecked(
									responseXml, "COUNT"));
							for (int i = 1; i <= count; i++) {
								newCityNames.add(i, parseTagValueChecked(responseXml, "NAME" + i));
								newCityCodes.add(i, parseTagValueChecked(responseXml,"CODE" + i));
							}
							errorMessage = "";
							handler.sendEmptyMessage(0);
							return;
						}else {
							// With a nonzero RESULTCODE the lists hold only the prompt. The
							// handler then replaces the city list with just the prompt and shows
							// RESULTDESC.
							errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
						}
					} else {
						errorMessage = getResources().getString(ResourceIds2.invalidResponseError);
					}
					handler.sendEmptyMessage(0);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a timeout or a non-numeric COUNT, ends here with
					// the generic connection message. Whatever newCityNames holds by then is still
					// copied in by the handler.
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		}.start();
	}

	/**
	 * Fetches the state list for the current mode and fills stateNames and stateCodes through the
	 * same local-list handoff as loadCities. On its failure paths without an exception, it posts
	 * the message without writing errorMessage, so console keeps showing the current text.
	 */
	private void loadStates() {
		progressDialog.show();
		final List<String> newStateNames = new ArrayList<String>();
		final List<String> newStateCodes = new ArrayList<String>();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// A web-page reply, or a reply without VSTLRESPONSE, adds nothing, so the existing
				// state list stays.
				if (!newStateNames.isEmpty()) {
					stateNames.clear();
					stateNames.addAll(newStateNames);
					stateCodes.clear();
					stateCodes.addAll(newStateCodes);
				}
				// The adapter has been attached to the state spinner since onCreate, so notifying
				// it is enough here.
				stateAdapter.notifyDataSetChanged();
				console.setText(errorMessage);
			}
		};
		// The background pattern matches loadCities. The state list is built in local lists, and
		// the handler copies them in and notifies the adapter.
		new Thread() {
			public void run() {
				try {
					//Construct XML request
					if (optCAlled == 1)
						requestXML = "<VSTLREQUEST><REQUESTTYPE>STATELIST</REQUESTTYPE><UNIQUEREQNO>"
								+ UUID.randomUUID().toString()
								+ "</UNIQUEREQNO><PROGID>88</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><TYPE>1</TYPE>" + requestFooter + "</VSTLREQUEST>";
					else
						requestXML = "<VSTLREQUEST><REQUESTTYPE>STATELIST</REQUESTTYPE><UNIQUEREQNO>"
								+ UUID.randomUUID().toString()
								+ "</UNIQUEREQNO><PROGID>88</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><TYPE>2</TYPE>" + requestFooter + "</VSTLREQUEST>";
					/*Compute Checksum*/
					requestChecksum = sha512Hash(requestXML);
					requestXML = appendChecksum(requestXML,requestChecksum);
					statusMessage = "";
					// Create a new HttpClient and Post Header
			        HttpClient httpclient = createHttpClient();
					HttpParams params = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpPost httppost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetStateList");
					List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("strRequest", requestXML));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					// Execute HTTP Post Request
					HttpEntity entity = httpclient.execute(httppost).getEntity();
					if (entity != null) {
						responseXml = EntityUtils.toString(entity).toUpperCase();
						if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))
								|| (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
							li = 1;
							handler.sendEmptyMessage(0);
							return;
						}
					}
					// Unlike the city and search paths, a missing VSTLRESPONSE returns here
					// without setting any message.
					if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
						li = 1;
						handler.sendEmptyMessage(0);
						return;
					}
					String prompt = getResources().getString(ResourceIds2.selectPrompt);
					// Same layout as the city list: the prompt with code "0" at index 0, then
					// NAMEi and CODEi for i from 1 to COUNT.
					newStateNames.add(0, prompt);
					newStateCodes.add(0, "0");
					// When RESULTCODE is not "0", only the prompt was added, so the handler cuts
					// the state list down to the prompt alone.
					if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
						int count = Integer.parseInt(parseTagValueChecked(
								responseXml, "COUNT"));
						for (int i = 1; i <= count; i++) {
							newStateNames.add(i, parseTagValueChecked(responseXml, "NAME" + i));
							newStateCodes.add(i, parseTagValueChecked(responseXml,"CODE" + i));
						}
					}
					handler.sendEmptyMessage(0);
					li = 1;
				} catch (Exception e) {
					e.printStackTrace();
					// A failure here leaves the lists unchanged, because nothing was added, and
					// shows the connection message.
					errorMessage = getResources().getString(ResourceIds2.connectionError);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		}.start();
	}
    /**
     * Builds the ATMLIST request for cityCode, used when optCAlled is not 1. Each call draws a new
     * random UUID for UNIQUEREQNO, so repeated searches carry different request numbers.
     */
    private String buildBranchListRequest() {
        return "<VSTLREQUEST>" + "<REQUESTTYPE>ATMLIST</REQUESTTYPE>"
            + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
            + "<PROGID>88</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL>" + "<APPSERVLOG>APPSRV8</APPSERVLOG>"
            + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<CITYCODE>" + cityCode + "</CITYCODE>" + requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Builds the BRANCHDETAILBYCITY request, used when optCAlled is 1. It differs from
     * buildBranchListRequest only in REQUESTTYPE.
     */
    private String buildBranchDetailRequest() {
        return "<VSTLREQUEST>" + "<REQUESTTYPE>BRANCHDETAILBYCITY</REQUESTTYPE>"
            + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
            + "<PROGID>88</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL>" + "<APPSERVLOG>APPSRV8</APPSERVLOG>"
            + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<CITYCODE>" + cityCode + "</CITYCODE>" + requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Builds the CITYLIST request for stateCode. The two branches differ only in TYPE: 1 in branch
     * mode and 2 otherwise, the same rule loadStates uses.
     */
    private String buildCityListRequest() {
        // Reading index 1 throws IndexOutOfBoundsException when stateCodes holds fewer than two
        // entries. Inside loadCities that reaches the catch block and shows the connection
        // message.
        String firstStateCode = stateCodes.get(1);
        if (optCAlled == 1) {
            return "<VSTLREQUEST>" + "<REQUESTTYPE>CITYLIST</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
                + "<STATECODE>" + stateCode + "</STATECODE>"
                + "<PROGID>88</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<TYPE>1</TYPE>" + requestFooter + "</VSTLREQUEST>";
        } else {
            return "<VSTLREQUEST>" + "<REQUESTTYPE>CITYLIST</REQUESTTYPE>"
                + "<UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>"
                + "<STATECODE>" + stateCode + "</STATECODE>"
                + "<PROGID>88</PROGID><CHANNEL>IB</CHANNEL><SUBCHANNEL>IB</SUBCHANNEL>" + "<APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>" + userAlphaCode + "</USERIDLOG>" + "<TYPE>2</TYPE>" + requestFooter + "</VSTLREQUEST>";
        }
    }

/**
 * Builds the screen, wires the buttons and spinners, and starts the state fetch. The intent extra
 * must hold an integer string: Integer.parseInt throws NumberFormatException on null or on other
 * text, before any view is wired.
 */
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View myView = mInflater.inflate(LayoutIds.branchLocatorLayout, null);
		setContentView(myView);
		TextView headText = (TextView)findViewById(ResourceIds.headerText);
		String lec = getIntent().getStringExtra("com.vstl.mwbanken.branchLoc");
		optCAlled = Integer.parseInt(lec);
		Log.d("TAG", "OPTCAlled : " + lec);
		if (optCAlled == 1) {
			headText.setText(ResourceIds2.branchLocatorTitle);
		} else
			headText.setText(ResourceIds2.atmLocatorTitle);
		errorMessage = "";
		final FrameLayout resultFrame = (FrameLayout) findViewById(ResourceIds.resultFrame);
		final FrameLayout searchFrame = (FrameLayout) findViewById(ResourceIds.searchFrame);
		console = (TextView) findViewById(ResourceIds.console);
		final Spinner stateSpinner = (Spinner) findViewById(ResourceIds.stateSpinner);
		// The state adapter starts with whatever stateNames holds; loadStates refills it later.
		stateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, stateNames);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setClickable(true);
		stateSpinner.requestFocus(0);

		// The city list is reset to just the prompt with code "0". Until a state is chosen, the
		// city spinner offers only the prompt, and a search stops at the city check.
		cityNames.clear();
		cityNames.add(0, getResources().getString(ResourceIds2.selectPrompt));
		cityCodes.clear();
		cityCodes.add(0, "0");
		citySpinner = (Spinner) findViewById(ResourceIds.citySpinner);
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityNames);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setClickable(true);
		citySpinner.requestFocus(0);
		//Search Frame
		searchFrame.setVisibility(View.VISIBLE);
		resultFrame.setVisibility(View.GONE);
		ImageView btnHome = (ImageView)findViewById(ResourceIds.homeButton);
		btnHome.setOnClickListener(new View.OnClickListener() {                 
            public void onClick(View v) {
        		showExitDialog(branchlocator.this);
            }});
		ImageView btnBack = (ImageView)findViewById(ResourceIds.backButton);
		btnBack.setOnClickListener( new View.OnClickListener() {                 
            public void onClick(View v) {
				finish();
            }});
		// When there is no network, this returns before progressDialog exists and before
		// loadStates runs. The state list keeps whatever entries it already had.
		if (!isNetworkAvailable(this)) {
			 errorMessage = getResources().getString(ResourceIds2.noNetworkMessage);
			 console.setText(errorMessage);
			return;
		}
		// This must run before loadStates, loadCities or a search, because each of them calls
		// progressDialog.show() first.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.dialogTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.progressIcon);
		progressDialog.setCancelable(false); 
		loadStates();
		// One builder is reused for every validation alert. Each use sets a new message before
		// show().
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ResourceIds2.dialogTitle);
		builder.setNeutralButton(ResourceIds2.okButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		stateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View v,
							int position, long id) {
							 // Position 0 is the prompt, so choosing it resets the city list to
							 // the prompt instead of fetching.
							 if(position == 0) { 
								cityNames.clear();
								cityNames.add(0, getResources().getString(ResourceIds2.selectPrompt));
								cityCodes.clear();
								cityCodes.add(0, "0");
								cityAdapter.notifyDataSetChanged();
								citySpinner.setAdapter(cityAdapter);
								//Search Frame
								searchFrame.setVisibility(View.VISIBLE);
								resultFrame.setVisibility(View.GONE);
								return;
							 }
							// stateNames and stateCodes share indexes, so the spinner position
							// picks the matching code; for example, position 2 gives
							// stateCodes.get(2).
							stateCode = stateCodes.get(position);
							// Each real selection starts a new city fetch. The results view is
							// hidden because its rows belong to the previous city.
							loadCities();
							//Search Frame
							searchFrame.setVisibility(View.VISIBLE);
							resultFrame.setVisibility(View.GONE);
						}

					public void onNothingSelected(AdapterView parent) {
						// do nothing
					}
				});
		Button btnSearch = (Button) findViewById(ResourceIds.searchButton);
		btnSearch.setOnClickListener( new View.OnClickListener() {                 

            public void onClick(View v) {
            	// Whether a state is chosen is tested by comparing the shown text with the prompt
            	// string, ignoring case.
            	if (stateSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectPrompt))) {
					// alert message
					builder.setMessage(ResourceIds2.selectStateMessage);
					builder.show();
					stateSpinner.requestFocus(0);
					return;
				}
            	// stateCode is set again from the current spinner position, so the search uses the
            	// state shown even if no selection event set it.
            	stateCode = stateCodes.get(stateSpinner.getSelectedItemPosition());
				if (citySpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(ResourceIds2.selectPrompt))) {
					// alert message
					builder.setMessage(ResourceIds2.selectCityMessage);
					builder.show();
					citySpinner.requestFocus(0);
					return;
				}
				// cityNames and cityCodes share indexes, so this is the code of the city shown.
				cityCode = cityCodes.get(citySpinner.getSelectedItemPosition());
				if (!isNetworkAvailable(branchlocator.this)) {
					// alert message
					builder.setMessage(ResourceIds2.noNetworkMessage);
					builder.show();
					return;
				}
				// This listener is attached only when onCreate got past the network check, so
				// progressDialog exists here.
				progressDialog.show();
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						progressDialog.dismiss();
						TableLayout table = (TableLayout) findViewById(ResourceIds.resultTable);
						// Old rows are removed first, so each search shows only its own results.
						table.removeAllViews();
						// An empty errorMessage means the worker reached RESULTCODE "0". The
						// entries are then read from responseXml on the UI thread.
						if (!(errorMessage.length() > 0)) {
							//Result Frame
							resultFrame.setVisibility(View.VISIBLE);
							searchFrame.setVisibility(View.GONE);
							// Each entry adds six rows: name, three address lines, phone and a
							// blank spacer. For example, COUNT "2" gives twelve rows.
							int count = Integer.parseInt(parseTagValueChecked(
									responseXml, "COUNT".toUpperCase()));
							for (int i = 1; i <= count; i++) {
								TableRow row;
								TextView textviews;
								//Name
								row = new TableRow(branchlocator.this);
								// View ids are derived from the entry number. For entry 2 the name
								// row is 200 and its two cells are 201 and 202.
								row.setId(i*100);
								row.setPadding(3, 3, 3, 3);
								row.setBackgroundColor(getResources().getColor(ColorIds.primaryRowColor));
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*100 + 1);
								textviews.setText(ResourceIds2.nameLabel);
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								textviews.setPadding(0,0,5,0);
								row.addView(textviews);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*100 + 2);
							    textviews.setText(parseTagValueChecked(responseXml,"NAME" + i));
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								row.addView(textviews);								
								//commit row
								table.addView(row,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								
								//address1
								row = new TableRow(branchlocator.this);
								// Address1 ids use i*1000, so entry 2 gives 2000, 2001 and 2002.
								row.setId(i*1000);
								row.setPadding(3, 3, 3, 3);
								row.setBackgroundColor(getResources().getColor(ColorIds.alternateRowColor));
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*1000 + 1);
								textviews.setText(ResourceIds2.address1Label);
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								textviews.setPadding(0,0,5,0);
								row.addView(textviews);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*1000 + 2);
							    textviews.setText(parseTagValueChecked(responseXml,"ADDRESS1" + i));
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								row.addView(textviews);								
								//commit row
								table.addView(row,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								
								//address2
								row = new TableRow(branchlocator.this);
								row.setId(i*10000);
								row.setPadding(3, 3, 3, 3);
								row.setBackgroundColor(getResources().getColor(ColorIds.primaryRowColor));
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*10000 + 1);
								textviews.setText(ResourceIds2.address2Label);
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								textviews.setPadding(0,0,5,0);
								row.addView(textviews);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*10000 + 2);
							    textviews.setText(parseTagValueChecked(responseXml,"ADDRESS2" + i));
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								row.addView(textviews);								
								//commit row
								table.addView(row,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								
								//address3
								row = new TableRow(branchlocator.this);
								row.setId(i*10000);
								row.setPadding(3, 3, 3, 3);
								row.setBackgroundColor(getResources().getColor(ColorIds.alternateRowColor));
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*10000 + 1);
								textviews.setText(ResourceIds2.address3Label);
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								textviews.setPadding(0,0,5,0);
								row.addView(textviews);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*10000 + 2);
							    textviews.setText(parseTagValueChecked(responseXml,"ADDRESS3" + i));
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								row.addView(textviews);								
								//commit row
								table.addView(row,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

								//Phone
								row = new TableRow(branchlocator.this);
								// Phone ids use i*750000, so entry 3 gives 2250000, 2250001 and
								// 2250002.
								row.setId(i*750000);
								row.setPadding(3, 3, 3, 3);
								row.setBackgroundColor(getResources().getColor(ColorIds.primaryRowColor));
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*750000 + 1);
								textviews.setText(ResourceIds2.phoneLabel);
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								textviews.setPadding(0,0,5,0);
								row.addView(textviews);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*750000 + 2);
							    textviews.setText(parseTagValueChecked(responseXml,"PHONEA" + i));
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.parseColor("#000000"));
								row.addView(textviews);							
								//commit row
								table.addView(row,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

								//gap line
								row = new TableRow(branchlocator.this);
								// i*850000 stays within int range only up to entry 2526, since
								// 2526*850000 is 2147100000. Entry 2527 overflows.
								row.setId(i*850000);
								row.setPadding(3, 3, 3, 3);
								// The spacer row is white and holds empty white text, so it shows
								// as a gap between entries.
								row.setBackgroundColor(Color.WHITE);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*850000 + 1);
								textviews.setText("");
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.WHITE);
								textviews.setPadding(0,0,5,0);
								row.addView(textviews);
								textviews = new TextView(branchlocator.this);
								textviews.setId(i*850000 + 2);
							    textviews.setText("");
								textviews.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
								textviews.setTextColor(Color.WHITE);
								row.addView(textviews);							
								//commit row
								table.addView(row,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							}
							// A successful search clears any earlier message.
							console.setText("");
							return;
						}
						// On an error the message is shown and the search frame comes back, so the
						// user can change the selection and search again.
						console.setText(errorMessage);
						//Search Frame
						searchFrame.setVisibility(View.VISIBLE);
						resultFrame.setVisibility(View.GONE);
					}
				};
				new Thread() {
					public void run() {
						try {
							//Construct XML request
							if (optCAlled == 1) {
								// Branch mode sends the branch detail request and any other mode
								// sends the ATM list request. The URL below follows the same
								// switch.
								requestXML = buildBranchDetailRequest();
							} else {
								requestXML = buildBranchListRequest();
							}
							/*Compute Checksum*/
							requestChecksum = sha512Hash(requestXML);
							requestXML = appendChecksum(requestXML,requestChecksum);
							// errorMessage is cleared before the request is posted, so a message
							// left from an earlier search cannot mark this one as failed.
							errorMessage = "";
							// Create a new HttpClient and Post Header
					        HttpClient httpclient = createHttpClient();
							HttpParams params = httpclient.getParams();
							HttpConnectionParams.setConnectionTimeout(params, 120000);
							HttpConnectionParams.setSoTimeout(params, 120000);
							String url = (optCAlled == 1) ? "https://apps.bank.example/MobileWS/Accounts.asmx/GetBranchDetailsByCity"
									: "https://apps.bank.example/MobileWS/Accounts.asmx/GetAMTList";
							HttpPost httppost = new HttpPost(url);
							List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("strRequest", requestXML));
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							// Execute HTTP Post Request
							HttpEntity entity = httpclient.execute(httppost).getEntity();
							if (entity != null) {
								responseXml = EntityUtils.toString(entity).toUpperCase();
								if ((responseXml.toUpperCase().startsWith("<!DOCTYPE"))
										|| (responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
									if (responseXml.toUpperCase().startsWith("<!DOCTYPE"))
										errorMessage = getResources().getString(ResourceIds2.invalidPageError);
									else
										errorMessage = getResources().getString(ResourceIds2.serverPageError);
									handler.sendEmptyMessage(0);
									return;
								}
							}
							// The body was uppercased on receipt, so the escaped entities are
							// matched in uppercase ("&LT;", not "&lt;"). The unescaped copy is
							// used only for the checksum. Tag values are still read from the
							// escaped responseXml.
							String unescapedXml = replaceText(responseXml,"&LT;","<");
							unescapedXml = replaceText(unescapedXml,"&GT;",">");
							unescapedXml = replaceText(unescapedXml,"&AMP;","&");
							String tempResponse = extractXmlTag(unescapedXml,"VSTLRESPONSE");
							tempResponse = "<VSTLRESPONSE>" + tempResponse + "</VSTLRESPONSE>";
							String computedResponseChecksum = sha512Hash(tempResponse);
							String responseChecksum = (responseXml.indexOf("VSTLCHECKSUM") > 0) ? extractXmlTag(unescapedXml,
									"VSTLCHECKSUM") : "0";
							// Check Checksum
							if (!computedResponseChecksum.equalsIgnoreCase(responseChecksum)) {
								errorMessage = getResources()
										.getString(ResourceIds2.checksumError);
								handler.sendEmptyMessage(0);
								return;
							}
							// On RESULTCODE "0" the worker stores nothing else. The handler reads
							// COUNT and the entries from responseXml itself.
							if (parseTagValueChecked(responseXml, "RESULTCODE").equals("0")) {
								errorMessage = "";
								handler.sendEmptyMessage(0);
								return;
							}else {
								// A nonzero RESULTCODE shows RESULTDESC, taken from the uppercased
								// reply.
								errorMessage = parseTagValueChecked(responseXml,"RESULTDESC");
							}
							handler.sendEmptyMessage(0);
							return;
						} catch (Exception e) {
							e.printStackTrace();
							errorMessage = getResources().getString(ResourceIds2.connectionError);
							handler.sendEmptyMessage(0);
							return;
						}
					}
				}.start();
				return;
            }});
	}

	/**
	 * The lifecycle overrides below only call the superclass. None of them stops a running fetch
	 * or dismisses progressDialog.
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
