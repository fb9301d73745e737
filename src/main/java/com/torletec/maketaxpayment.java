/*
 * Collects a tax payment on a form, shows the entries for confirmation, then posts a checksummed
 * XML request to a bank web service on a background thread and shows the outcome. onCreate fills
 * the tax spinner from two parallel name and code lists and the account spinner from
 * operativeAccounts, then wires the buttons. Done validates the form and copies the entries into
 * fields and confirmation labels. Submit builds the request from those same fields through
 * buildRequestXml, so it sends whatever Done last stored. The worker thread writes resultMessage
 * and paymentSucceeded, and a Handler on the UI thread reads them once the thread sends its
 * message.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;








/**
 * Relies on inherited members such as customerId, panNumber, requestFooter, operativeAccounts,
 * sha512Hash, appendChecksum, extractXmlTag and parseTagValueChecked.
 */
public class maketaxpayment extends BankActivity {
	ArrayAdapter taxAdapter;
	ArrayAdapter typeAdapter;
	String requestXml = "";
	String requestChecksum = "";
	/**
	 * Holds the response body after it is uppercased, so every later tag search uses uppercase
	 * names.
	 */
	String responseXml = null;
	/**
	 * Written by the worker thread and shown by the Handler, either as an error text or as the
	 * success prefix plus the reference number.
	 */
	String resultMessage = null;
	String debitAccountNo = null;
	String taxCode = null;
	String taxGlAccountNo = null;
	String taxSelection = null;
	String assessmentYear = null;
	String taxPeriodFrom = null;
	String taxPeriodTo = null;
	String taxAmount = null;
	String remarks = null;
	/**
	 * The taxEntryList entry at the chosen tax spinner position; taxCode and taxGlAccountNo are
	 * split from it.
	 */
	String selectedTaxEntry = null;
	Boolean paymentSucceeded = false;
	/**
	 * taxNameList and taxEntryList are parallel: index i of one pairs with index i of the other,
	 * and index 0 holds the select prompt.
	 */
	ArrayList<String> taxNameList = new ArrayList<String>();
	ArrayList<String> typeList = new ArrayList<String>();
	ArrayList<String> taxEntryList = new ArrayList<String>();

	ProgressDialog progressDialog;

	/**
	 * User-typed values pass through escapeXml, while the customer id, codes, account numbers and
	 * PAN are inserted as they are. For example, remarks "A<B" is written as
	 * <REMAKS>A&lt;B</REMAKS>. This runs on the worker thread, so a NullPointerException from
	 * customerId.trim() or taxPeriodFrom.trim() is caught there and reported as general_error.
	 */
	final String buildRequestXml() {
		return ("<VSTLREQUEST>" + "<REQUESTTYPE>MAKETAXPAYMENT</REQUESTTYPE>"
				+ "<CUSTID>" + customerId.trim() + "</CUSTID>" + "<TAXCODE>"
				+ taxCode + "</TAXCODE>" + "<DEBITACNO>" + debitAccountNo
				+ "</DEBITACNO>" + "<TAXGLACNO>" + taxGlAccountNo
				+ "</TAXGLACNO>" + "<ASSEMENTYEAR>" + escapeXml(assessmentYear)
				+ "</ASSEMENTYEAR>" + "<TAXPERIODFROM>" + escapeXml(taxPeriodFrom.trim())
				+ "</TAXPERIODFROM>" + "<TAXPERIODTO>" + escapeXml(taxPeriodTo)
				+ "</TAXPERIODTO>" + "<TAXAMOUNT>" + escapeXml(taxAmount) + "</TAXAMOUNT>"
				+ "<PANNO>" + panNumber + "</PANNO>" + "<REMAKS>" + escapeXml(remarks)
				+ "</REMAKS>" + requestFooter + "</VSTLREQUEST>");
	}

	/**
	 * Replaces the five XML special characters with entities. For example, a&b becomes a&amp;b. A
	 * null input returns null, which string concatenation then writes as "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The initial capacity is the input length, and the builder grows when entities make the
		// output longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated and the dialogs are created with the parent activity's context,
		// because this screen runs inside a parent.
		LayoutInflater inflater = LayoutInflater.from(getParent());
		View view = inflater.inflate(LayoutIds.maketaxpayment1, null);
		setContentView(view);

		final FrameLayout formLayout = (FrameLayout) findViewById(ResourceIds.form_layout);
		final FrameLayout resultLayout = (FrameLayout) findViewById(ResourceIds.result_layout);
		final TextView resultText = (TextView) findViewById(ResourceIds.result_text);
		final  Spinner taxSpinner = (Spinner) findViewById(ResourceIds.tax_spinner);
		final  Spinner typeSpinner = (Spinner) findViewById(ResourceIds.type_spinner);
		final EditText assessmentYearEdit = (EditText) findViewById(ResourceIds.assessment_year);
		final EditText periodFromEdit = (EditText) findViewById(ResourceIds.period_from);
		final EditText periodToEdit = (EditText) findViewById(ResourceIds.period_to);
		final EditText taxAmountEdit = (EditText) findViewById(ResourceIds.tax_amount);
		final EditText remarksEdit = (EditText) findViewById(ResourceIds.remarks);
		final TextView taxView = (TextView) findViewById(ResourceIds.tax_value);
		final TextView typeView = (TextView) findViewById(ResourceIds.type_value);
		final TextView yearView = (TextView) findViewById(ResourceIds.year_value);
		final TextView fromView = (TextView) findViewById(ResourceIds.from_value);
		final TextView toView = (TextView) findViewById(ResourceIds.to_value);
		final TextView amountView = (TextView) findViewById(ResourceIds.amount_value);
		// The taxes this screen pays, listed as the sibling screens list their billers.
		taxNameList.add(getResources().getString(StringIds.select_prompt));
		// The prompt's entry is "0". Done rejects the prompt by its text, so this code is never
		// copied into taxCode.
		taxEntryList.add("0");
		taxNameList.add("INCOME TAX");
		taxEntryList.add("ITX");
		taxNameList.add("VALUE ADDED TAX");
		taxEntryList.add("VAT");
		taxAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, taxNameList);
		taxAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    taxSpinner.setAdapter(taxAdapter);
	    taxSpinner.setClickable(true);
	    taxSpinner.requestFocus(0);
		
		// The account spinner shows operativeAccounts, and the selected item's text becomes
		// debitAccountNo.
		typeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, operativeAccounts);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    typeSpinner.setAdapter(typeAdapter);
	    typeSpinner.setClickable(true);
	    typeSpinner.requestFocus(0);

		formLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);

		// Starting every field at "" keeps null out of buildRequestXml, and taxPeriodFrom.trim()
		// does not throw if Submit runs before Done.
		resultMessage = "";
		debitAccountNo = "";
		taxSelection = "";
		assessmentYear = "";
		taxPeriodFrom = "";
		taxPeriodTo = "";
		taxAmount = "";
		remarks = "";
		taxCode = "";
		taxGlAccountNo = "";
		selectedTaxEntry = "";

		// The dialog cannot be cancelled, and only the Handler dismisses it. Each return and catch
		// in the worker therefore sends a message.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage(getResources().getString(
				StringIds.progress_message));
		progressDialog.setTitle(StringIds.dialog_title);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.dialog_icon);
		progressDialog.setCancelable(false);

		ImageView LogoutButton = (ImageView) findViewById(ResourceIds.logout_button);
		LogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(maketaxpayment.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();

				// Waits about 200 ms (four 50 ms sleeps) and then kills the whole process; the
				// finally block kills it even if a sleep is interrupted.
				new Thread() {
					public void run() {
						try {
							int waited = 0;
							// Put the tread to sleep for this interval
							while (waited < 200) {
								sleep(50);
								waited += 50;
							}
						} catch (InterruptedException e) {
							// do nothing
						} finally {
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				}.start();
			}
		});

		ImageView BackButton = (ImageView) findViewById(ResourceIds.back_button);
		BackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ListViewGroup4) getParent()).onBackPressed();
			}
		});

		// Submit and Done share one builder. Each setMessage replaces the last message, and each
		// show() opens a new dialog.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				getParent());
		alertBuilder.setTitle(StringIds.dialog_title);
		alertBuilder.setNeutralButton(
				StringIds.ok_label,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					};
				});

		Button submitButton = (Button) findViewById(ResourceIds.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, only the alert appears and no thread starts.
				if (!isNetworkAvailable(getParent())) {
					alertBuilder.setMessage(StringIds.no_network_message);
					alertBuilder.show();
					return;
				}

				progressDialog.show();

				// The Handler is created inside a click, so it is bound to the UI thread and may
				// touch views. On failure it shows the result layout with the message. On success
				// it hides both layouts and only sets resultText.
				final Handler progressHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						progressDialog.dismiss();

						if (!paymentSucceeded) {
							formLayout.setVisibility(View.GONE);
							resultLayout.setVisibility(View.VISIBLE);
							resultText.setText(resultMessage);
							return;
						}

						formLayout.setVisibility(View.GONE);
						resultLayout.setVisibility(View.GONE);
						resultText.setText(resultMessage);
					}
				};

				new Thread() {
					public void run() {
						try {
							// Reset before each attempt so a message, response or success flag
							// from an earlier run does not carry over.
							resultMessage = "";
							paymentSucceeded = false;
							responseXml = "";
							HttpEntity response = null;
							// The checksum is computed over the XML before appendChecksum adds it,
							// so these two steps must stay in this order.
							requestXml = buildRequestXml();
							requestChecksum = sha512Hash(requestXml);
							requestXml = appendChecksum(requestXml,
									requestChecksum);

							HttpClient httpClient = createHttpClient();

							HttpParams httpParameters = httpClient.getParams();
							// 120000 ms is two minutes, used for both the connection timeout and
							// the socket read timeout.
							HttpConnectionParams.setConnectionTimeout(httpParameters,
									120000);
							HttpConnectionParams.setSoTimeout(httpParameters,
									120000);

							HttpEntityEnclosingRequestBase httpPost = new HttpPost(
									"https://apps.bank.example/MobileWS/VSTLRequestService.asmx/"
											+ "MakeTaxPayment");

							// The whole signed XML travels as one form field, strRequest,
							// URL-encoded as UTF-8.
							List nameValuePairs = new ArrayList();
							nameValuePairs.add(new BasicNameValuePair("strRequest",
									requestXml));
							httpPost.setEntity(new UrlEncodedFormEntity(
									nameValuePairs, "UTF-8"));

							response = httpClient.execute(httpPost).getEntity();

							if (response != null) {
								responseXml = EntityUtils.toString(response).toUpperCase();

								// The two HTML error shapes are caught first, each with its own
								// message, before the body is searched for the response tag.
								if (responseXml.toUpperCase().startsWith(
										"<!DOCTYPE")
										|| responseXml.toUpperCase().startsWith(
												"<HTML><HEAD><TITLE>ERROR")) {
									if (responseXml.toUpperCase().startsWith(
											"<!DOCTYPE")) {
										resultMessage = getResources()
												.getString(
														StringIds.doctype_response_error);
									} else {
										resultMessage = getResources()
												.getString(
														StringIds.html_error_response);
									}

									progressHandler.sendEmptyMessage(0);
									return;
								}
							}

							// A null entity leaves responseXml as "", so indexOf returns -1 and
							// the body is rejected here. A match at index 0 is also rejected,
							// while a body starting with "<VSTLRESPONSE" has the name at index 1
							// and passes.
							if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
								resultMessage = getResources().getString(
										StringIds.invalid_response);
								progressHandler.sendEmptyMessage(0);
								return;
							}

							// Unescaped copy used only for checksum verification
							String decodedXml = replaceText(responseXml, "&LT;", "<");
							decodedXml = replaceText(decodedXml, "&GT;", ">");
							// &AMP; is decoded last, so "&AMP;LT;" becomes "&LT;" and not "<".
							decodedXml = replaceText(decodedXml, "&AMP;", "&");
							String responseVstlData = extractXmlTag(decodedXml,
									"VSTLRESPONSE");

							// When the body lacks VSTLCHECKSUM, the bank's checksum is taken as
							// "0" and the comparison below runs against that value.
							String responseChecksumAsPerBank = (responseXml
									.indexOf("VSTLCHECKSUM") <= 0) ? "0"
									: extractXmlTag(decodedXml,
											"VSTLCHECKSUM");

							// The extracted content is wrapped back in its tags and hashed. Since
							// the body was uppercased, the hash covers uppercase text, and the
							// comparison below ignores case.
							String responseChecksumAsPerCalculation = "<VSTLRESPONSE>"
									+ responseVstlData + "</VSTLRESPONSE>";
							responseChecksumAsPerCalculation = sha512Hash(responseChecksumAsPerCalculation);

							if (!responseChecksumAsPerCalculation
									.equalsIgnoreCase(responseChecksumAsPerBank)) {
								resultMessage = getResources().getString(
										StringIds.checksum_mismatch);
								progressHandler.sendEmptyMessage(0);
								return;
							}

							// Any RESULTCODE other than "0" counts as a failure, and RESULTDESC
							// becomes the message.
							if (!parseTagValueChecked(responseXml,
									"RESULTCODE").equals("0")) {
								paymentSucceeded = false;
								resultMessage = parseTagValueChecked(responseXml,
										"RESULTDESC");
								progressHandler.sendEmptyMessage(0);
								return;
							}

							// resultMessage was reset to "" at the start, so the message is just
							// the success prefix plus REFERENCENO.
							resultMessage = resultMessage
									+ getResources().getString(
											StringIds.payment_success_prefix)
									+ parseTagValueChecked(responseXml,
											"REFERENCENO");
							paymentSucceeded = true;
							progressHandler.sendEmptyMessage(0);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							resultMessage = getResources().getString(
									StringIds.client_protocol_error);
							progressHandler.sendEmptyMessage(0);
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							resultMessage = getResources().getString(
									StringIds.network_error);
							progressHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							resultMessage = getResources().getString(
									StringIds.general_error);
							progressHandler.sendEmptyMessage(0);
						}

					}
				}.start();

			}
		});

		Button doneButton = (Button) findViewById(ResourceIds.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The selected text is compared with the prompt, ignoring case. Each failed check
				// shows an alert, moves focus and returns before any field is copied.
				if(taxSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.select_prompt))){
					alertBuilder.setMessage("Pls Select Tax");
					alertBuilder.show();
					taxSpinner.requestFocus(0);
					debitAccountNo = "";
					return;
				}else{
					taxSelection = taxSpinner.getSelectedItem().toString();
				}
				if(typeSpinner.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(StringIds.select_prompt))){
					alertBuilder.setMessage(StringIds.select_type_message);
					alertBuilder.show();
					typeSpinner.requestFocus(0);
					debitAccountNo = "";
					return;
				}else{
					debitAccountNo = typeSpinner.getSelectedItem().toString();
				}
				
				// These fields are checked only for emptiness, so input made only of spaces
				// passes.
				if (assessmentYearEdit.getText().toString().length() == 0) {
					alertBuilder.setMessage("Pls Enter Assessment Year");
					alertBuilder.show();
					assessmentYearEdit.requestFocus();
					assessmentYear = "";
					return;
				}	
				if (periodFromEdit.getText().toString().length() == 0) {
					alertBuilder.setMessage("Pls Enter Period From");
					alertBuilder.show();
					periodFromEdit.requestFocus();
					taxPeriodFrom = "";
					return;
				}	
				if (periodToEdit.getText().toString().length() == 0) {
					alertBuilder.setMessage("Pls Enter Period To");
					alertBuilder.show();
					periodToEdit.requestFocus();
					taxPeriodTo = "";
					return;
				}	
				if (taxAmountEdit.getText().toString().length() == 0) {
					alertBuilder.setMessage("Pls Enter Tax Amount");
					alertBuilder.show();
					taxAmountEdit.requestFocus();
					taxAmount = "";
					return;
				}
				
				// The spinner position indexes taxEntryList, matching taxNameList. split uses an
				// escaped regex for a literal "^", and both codes take part 0. An entry without
				// "^" is kept whole, so "ITX" gives "ITX".
				selectedTaxEntry = taxEntryList.get(taxSpinner.getSelectedItemPosition());
			     taxCode = selectedTaxEntry.split("\\^")[0];
			     taxGlAccountNo= selectedTaxEntry.split("\\^")[0];
			     assessmentYear =assessmentYearEdit.getText().toString();
			     taxPeriodFrom = periodFromEdit.getText().toString();
			     taxPeriodTo=periodToEdit.getText().toString();
			     taxAmount=taxAmountEdit.getText().toString();
			     remarks=remarksEdit.getText().toString();
			     
			     taxView.setText(taxSelection);
			     typeView.setText(debitAccountNo);
			     yearView.setText(assessmentYear);
			     fromView.setText(taxPeriodFrom);
			     toView.setText(taxPeriodTo);
			     amountView.setText(taxAmount);
			     
			     
			     // The inputs are cleared and the tax spinner returns to the prompt, but the
			     // account spinner keeps its choice.
			     assessmentYearEdit.setText("");
			     periodFromEdit.setText("");
			     periodToEdit.setText("");
			     taxAmountEdit.setText("");
			     remarksEdit.setText("");
			     taxSpinner.setSelection(0);
			     
			     // The result layout now shows the confirmation labels filled above.
			     formLayout.setVisibility(View.GONE);
				 resultLayout.setVisibility(View.VISIBLE);

			}
		});
		
		Button cancelButton = (Button) findViewById(ResourceIds.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 // Clears every field Submit would send. The inputs were already emptied by Done.
				 debitAccountNo = "";
				 taxSelection = "";
				 assessmentYear = "";
				 taxPeriodFrom = "";
				 taxPeriodTo = "";
				 taxAmount = "";
				 remarks = "";
				 taxCode = "";
				 taxGlAccountNo = "";
				 selectedTaxEntry = "";
				 formLayout.setVisibility(View.VISIBLE);
			     resultLayout.setVisibility(View.GONE);
			     taxSpinner.requestFocus(0);

			}
		});
	}	

	/**
	 * These lifecycle overrides only call the superclass.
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
