/*
 * Lists pending join/exit group requests for the current customer and lets the user approve or
 * reject each one. onCreate sends a checksummed XML request from a worker thread, checks the
 * upper-cased reply, and leaves the outcome in the shared message and responseXml fields. A
 * Handler on the UI thread then either shows message or, when it is empty, builds five table rows
 * per record. Each Approve or Reject button carries the record's AUTO value as its tag; a click
 * posts an authorise request on another thread, then an alert offers to finish and reopen the
 * screen.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import app.resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;




public class approveexitlist extends BankActivity {
	/**
	 * Created in onCreate only when a network is available, and shown again by both button
	 * handlers, so the buttons depend on that branch having run.
	 */
	ProgressDialog progressDialog;
	/**
	 * Overwritten by every request, the list load and each approve or reject, so it only holds the
	 * most recent request body.
	 */
	private String requestXml = "";
	private String requestChecksum = "";
	/**
	 * Written by worker threads and read later by the UI-thread handlers. It is stored
	 * upper-cased, so every tag lookup uses upper-case names.
	 */
	String responseXml = null;
	/**
	 * Carries the outcome from the worker thread to the handler. For the list load, an empty
	 * string means success and tells the handler to draw the records instead of text.
	 */
	String message = null;
	/**
	 * Set to "1" in onCreate before the list request is built; buildRequestXml sends it as
	 * REQTYPE.
	 */
	String requestType = null;

	/**
	 * Runs on a worker thread started by onApproveClick or onRejectClick, and reports only through
	 * the message field, which it always resets first. The checksum of the bare request is
	 * appended before sending, and the body goes out as the single form field strRequest.
	 */
	private void authoriseJoinExit(String groupId, String status) throws IOException {
		message = "";
		requestXml = buildAuthoriseApprovalRequestXml(groupId, status);
		requestChecksum = sha512Hash(requestXml);
		requestXml = appendChecksum(requestXml, requestChecksum);
		// lastResponse is an inherited field; clearing it here keeps an earlier reply from being
		// read as this one's.
		lastResponse = "";
		HttpClient httpClient = super.createHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Both the connect and read timeouts are 120000 ms, that is two minutes each, so a stalled
		// server can keep the progress dialog up for a long time.
		HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
		HttpConnectionParams.setSoTimeout(httpParams, 120000);
		HttpPost httpPost = new HttpPost(
				"https://apps.bank.example/MobileWS/USSDService.asmx/AuthoriseJoinExitGroupRequest");
		ArrayList<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>(1);
		values.add(new BasicNameValuePair("strRequest", requestXml));
		httpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
		HttpEntity httpResponse = httpClient.execute(httpPost).getEntity();
		if (httpResponse != null) {
			// Upper-casing the whole body is why the HTML checks and the tag names below are
			// written in capitals.
			responseXml = EntityUtils.toString(httpResponse).toUpperCase();
			if (responseXml.toUpperCase().startsWith("<!DOCTYPE")
					|| responseXml.toUpperCase().startsWith(
							"<HTML><HEAD><TITLE>ERROR")) {
				// A DOCTYPE page maps to serverError and an HTML error title to serverHtmlError;
				// returning here leaves that text as the final message.
				message = getResources().getString(responseXml.startsWith("<!DOCTYPE") ? StringIds.serverError : StringIds.serverHtmlError);
				return;
			}
		}
		// indexOf must be greater than 0, so the tag has to appear after the first character; a
		// body that starts with it counts as invalid.
		if (responseXml.indexOf("VSTLRESPONSE") > 0) {
			String respCode = parseTagValueChecked(responseXml, "RESULTCODE");
			// Result code "0" gives the fixed requestAuthorised text. Any other code shows the
			// server's own RESULTDESC, which will also be upper-case.
			if (respCode.equals("0")) {
				message = getResources().getString(StringIds.requestAuthorised);
			} else {
				message = parseTagValueChecked(responseXml, "RESULTDESC");
			}
		} else {
			message = getResources().getString(StringIds.invalidResponse);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with the parent activity as context, because this screen runs inside a parent
		// group; the back icon below also relies on that parent.
		View view = LayoutInflater.from(getParent()).inflate(LayoutIds.coop, null);
		setContentView(view);
		message = "";

		requestType = "1";

		ImageView logoutImageView = (ImageView) this
				.findViewById(ViewIds.logout_Icon);
		logoutImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(approveexitlist.this, " Logging Out ... ",
						Toast.LENGTH_SHORT).show();
				// Loops with i = 0, 50, 100, 150, so it sleeps four times 50 ms, about 200 ms,
				// giving the toast time to appear. The finally block kills the process even if the
				// sleep is interrupted.
				new Thread() {
					public void run() {
						try {
							for (int i = 0; i < 10 * 20; i += 50) {
								Thread.sleep(50);
							}
						} catch (InterruptedException e) {
						} finally {
							android.os.Process
									.killProcess(android.os.Process.myPid());
						}
					}
				}.start();
			}
		});
		ImageView backImageView = (ImageView) this.findViewById(ViewIds.back_Icon);
		// The parent must be a ListViewGroup6, or the cast throws ClassCastException; back
		// navigation is handled by that parent.
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ListViewGroup6) getParent()).onBackPressed();
			}
		});
		final TextView messageText = (TextView) this
				.findViewById(ViewIds.message_Text);
		if (isNetworkAvailable(getParent())) {
			progressDialog = new ProgressDialog(getParent());
			progressDialog
					.setMessage(getResources().getString(StringIds.Processing));
			progressDialog.setTitle(StringIds.dialogTitle);
			progressDialog.setIndeterminate(true);
			progressDialog.setIcon(DrawableIds.appIcon);
			progressDialog.setCancelable(false);
			final AlertDialog.Builder alert = new AlertDialog.Builder(
					getParent());
			alert.setTitle(StringIds.dialogTitle);
			alert.setNeutralButton(StringIds.okButton,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			progressDialog.show();
			// Created on the UI thread inside onCreate, so handleMessage runs there and may touch
			// views that the worker thread must not.
			final Handler messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					final TableLayout table = (TableLayout) findViewById(ViewIds.tableLayout);
					// Clearing the table first means a second message does not append duplicate
					// rows.
					table.removeAllViews();
					if (message.length() > 0) {
						messageText.setText(message);
					} else {
						// One LayoutParams object is shared by every value view and button in all
						// rows. Its weight of 1 lets them split the row's spare width evenly.
						TableRow.LayoutParams llp = new TableRow.LayoutParams();
						llp.weight = 1;
						llp.width = TableRow.LayoutParams.WRAP_CONTENT;
						// COUNT sets how many records are drawn. With 0 the loop is skipped and
						// only the message text is cleared. A value that is not an integer makes
						// parseInt throw NumberFormatException here on the UI thread, with no
						// catch around it.
						int size = Integer.parseInt(parseTagValueChecked(
								responseXml, "COUNT".toUpperCase()));
						// Each record i adds five rows: the AUTO record number, GROUPCODE, ACNO,
						// NAME and a row of buttons. Backgrounds alternate between the two blues.
						for (int i = 1; i <= size; i++) {
							TableRow reportContentRow;
							TextView reportHeaderLabelTxtViewRepCode;
							TextView reportHeaderTxtViewRepCode;
							TableLayout.LayoutParams params;

							reportContentRow = new TableRow(approveexitlist.this);
							// View ids grow with i by a different factor in each row. For i = 2
							// they are 200/201/202, 2000/2001/2002, 20000…, 200000… and
							// 240000/240001/240002.
							reportContentRow.setId(100 * i);
							reportContentRow.setPadding(3, 3, 3, 3);
							reportContentRow.setBackgroundColor(Color
									.parseColor("#ccecff"));
							reportHeaderLabelTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderLabelTxtViewRepCode.setId(100 * i + 1);
							reportHeaderLabelTxtViewRepCode
									.setText(StringIds.recordNoLabel);
							reportHeaderLabelTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderLabelTxtViewRepCode
									.setTextColor(Color.parseColor("#065480"));
							reportHeaderLabelTxtViewRepCode.setPadding(0, 0, 5,
									0);
							reportContentRow
									.addView(reportHeaderLabelTxtViewRepCode);
							reportHeaderTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderTxtViewRepCode.setId(100 * i + 2);
							reportHeaderTxtViewRepCode
									.setText(parseTagValueChecked(responseXml,
											"AUTO" + i));
							reportHeaderTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderTxtViewRepCode
									.setTextColor(Color.parseColor("#242424"));
							reportHeaderTxtViewRepCode.setLayoutParams(llp);
							reportContentRow.addView(reportHeaderTxtViewRepCode);
							params = new TableLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							table.addView(reportContentRow, params);
							reportContentRow = new TableRow(approveexitlist.this);
							reportContentRow.setId(1000 * i);
							reportContentRow.setPadding(3, 3, 3, 3);
							reportContentRow.setBackgroundColor(Color
									.parseColor("#e6f4ff"));
							reportHeaderLabelTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderLabelTxtViewRepCode.setId(1000 * i + 1);
							reportHeaderLabelTxtViewRepCode
									.setText(StringIds.Gro);
							reportHeaderLabelTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderLabelTxtViewRepCode
									.setTextColor(Color.parseColor("#065480"));
							reportHeaderLabelTxtViewRepCode.setPadding(0, 0, 5,
									0);
							reportContentRow
									.addView(reportHeaderLabelTxtViewRepCode);
							reportHeaderTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderTxtViewRepCode.setId(1000 * i + 2);
							reportHeaderTxtViewRepCode
									.setText(parseTagValueChecked(responseXml,
											"GROUPCODE" + i));
							reportHeaderTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderTxtViewRepCode
									.setTextColor(Color.parseColor("#242424"));
							reportHeaderTxtViewRepCode.setLayoutParams(llp);
							reportContentRow.addView(reportHeaderTxtViewRepCode);
							params = new TableLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							table.addView(reportContentRow, params);
							reportContentRow = new TableRow(approveexitlist.this);
							reportContentRow.setId(10000 * i);
							reportContentRow.setPadding(3, 3, 3, 3);
							reportContentRow.setBackgroundColor(Color
									.parseColor("#ccecff"));
							reportHeaderLabelTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderLabelTxtViewRepCode.setId(10000 * i + 1);
							reportHeaderLabelTxtViewRepCode
									.setText(StringIds.accountNoLabel);
							reportHeaderLabelTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderLabelTxtViewRepCode
									.setTextColor(Color.parseColor("#065480"));
							reportHeaderLabelTxtViewRepCode.setPadding(0, 0, 5,
									0);
							reportContentRow
									.addView(reportHeaderLabelTxtViewRepCode);
							reportHeaderTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderTxtViewRepCode.setId(10000 * i + 2);
							reportHeaderTxtViewRepCode
									.setText(parseTagValueChecked(responseXml,
											"ACNO" + i));
							reportHeaderTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderTxtViewRepCode
									.setTextColor(Color.parseColor("#242424"));
							reportHeaderTxtViewRepCode.setLayoutParams(llp);
							reportContentRow.addView(reportHeaderTxtViewRepCode);
							params = new TableLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							table.addView(reportContentRow, params);
							reportContentRow = new TableRow(approveexitlist.this);
							reportContentRow.setId(100000 * i);
							reportContentRow.setPadding(3, 3, 3, 3);
							reportContentRow.setBackgroundColor(Color
									.parseColor("#e6f4ff"));
							reportHeaderLabelTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderLabelTxtViewRepCode
									.setId(100000 * i + 1);
							reportHeaderLabelTxtViewRepCode
									.setText(StringIds.nameLabel);
							reportHeaderLabelTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderLabelTxtViewRepCode
									.setTextColor(Color.parseColor("#065480"));
							reportHeaderLabelTxtViewRepCode.setPadding(0, 0, 5,
									0);
							reportContentRow
									.addView(reportHeaderLabelTxtViewRepCode);
							reportHeaderTxtViewRepCode = new TextView(
									approveexitlist.this);
							reportHeaderTxtViewRepCode.setId(100000 * i + 2);
							reportHeaderTxtViewRepCode
									.setText(parseTagValueChecked(responseXml,
											"NAME" + i));
							reportHeaderTxtViewRepCode.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportHeaderTxtViewRepCode
									.setTextColor(Color.parseColor("#242424"));
							reportHeaderTxtViewRepCode.setLayoutParams(llp);
							reportContentRow.addView(reportHeaderTxtViewRepCode);
							params = new TableLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							table.addView(reportContentRow, params);
							reportContentRow = new TableRow(approveexitlist.this);
							reportContentRow.setId(120000 * i);
							reportContentRow.setPadding(3, 3, 3, 3);
							reportContentRow.setBackgroundColor(Color
									.parseColor("#ccecff"));
							/* APPROVE BUTTON */
							Button reportImageBtn = new Button(approveexitlist.this);
							reportImageBtn.setId(120000 * i + 1);
							reportImageBtn.setText(StringIds.Apr);
							reportImageBtn.setTextSize(
									TypedValue.COMPLEX_UNIT_DIP, 14);
							reportImageBtn.setTextColor(Color.WHITE);
							reportImageBtn.setPadding(0, 0, 5, 0);
							reportImageBtn.setBackgroundColor(getResources()
									.getColor(ColorIds.buttonBackground));
							reportImageBtn.setLayoutParams(llp);
							// The AUTO value stored as the tag is read back in onApproveClick and
							// sent as RECNO.
							reportImageBtn.setTag(parseTagValueChecked(
									responseXml, "AUTO" + i));
							reportImageBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										onApproveClick(v);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
							reportContentRow.addView(reportImageBtn);
							/* REJECT BUTTON */
							Button reportPdfBtn = new Button(approveexitlist.this);
							reportPdfBtn.setId(120000 * i + 2);
							reportPdfBtn.setText(StringIds.Rej);
							reportPdfBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
									14);
							reportPdfBtn.setTextColor(Color.WHITE);
							reportPdfBtn.setPadding(0, 0, 5, 0);
							// Same AUTO value as the approve button, so both actions target the
							// same record.
							reportPdfBtn.setTag(parseTagValueChecked(
									responseXml, "AUTO" + i));
							reportPdfBtn.setBackgroundColor(getResources()
									.getColor(ColorIds.buttonBackground));
							reportPdfBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										onRejectClick(v);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
							reportPdfBtn.setLayoutParams(llp);
							reportContentRow.addView(reportPdfBtn);
							params = new TableLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							table.addView(reportContentRow, params);
						}/* For loop ends here */
						// Clears any earlier text once the rows are drawn, so only the table is
						// visible.
						messageText.setText("");
					}

				}
			};
			// The network call runs off the UI thread. Every exit path sets message and sends
			// exactly one empty message to messageHandler, so the progress dialog is always
			// dismissed.
			new Thread() {
				@Override
				public void run() {
					try {
						requestXml = buildRequestXml();
						requestChecksum = sha512Hash(requestXml);
						requestXml = appendChecksum(requestXml, requestChecksum);
						int timeoutConnection = 120000;
						int timeoutSocket = 120000;
						HttpClient httpClient = createHttpClient();
						HttpParams httpParams = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
						HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

						HttpPost httpPost = new HttpPost(
								"https://apps.bank.example/MobileWS/USSDService.asmx/GetJoinExitRequestList");
						ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
								1);
						nameValuePairs.add(new BasicNameValuePair("strRequest",
								requestXml));
						httpPost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						HttpEntity httpResponse = httpClient.execute(
								httpPost).getEntity();
						if (httpResponse != null) {
							responseXml = EntityUtils.toString(httpResponse).toUpperCase();
							System.out.println("ACC SM RESP LENGTH " + responseXml.length());
							if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
								if (responseXml.toUpperCase().startsWith(
										"<!DOCTYPE")) {
									message = getResources().getString(
											StringIds.serverError);
								} else {
									message = getResources().getString(
											StringIds.serverHtmlError);
								}
								messageHandler.sendEmptyMessage(0);
								return;
							}
						}
						// Same greater-than-zero test as authoriseJoinExit: a reply without
						// VSTLRESPONSE after its first character stops here with invalidResponse.
						if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
							message = getResources().getString(StringIds.invalidResponse);
							messageHandler.sendEmptyMessage(0);
							return;
						}
						// The response is upper-cased, so the escaped entities are too
						String reformatedResponseXml = replaceText(responseXml,
								"&LT;", "<");
						reformatedResponseXml = replaceText(
								reformatedResponseXml, "&GT;", ">");
						reformatedResponseXml = replaceText(
								reformatedResponseXml, "&AMP;", "&");
						// Only the inner text is extracted, so the tags are added back to hash the
						// same envelope the checksum covers. The hash input is the upper-cased,
						// unescaped text.
						String respXml = extractXmlTag(reformatedResponseXml,
								"VSTLRESPONSE");
						respXml = "<VSTLRESPONSE>" + respXml
								+ "</VSTLRESPONSE>";
						String respChecksum = sha512Hash(respXml);
						// The checksum is checked only when the reply contains VSTLCHECKSUM; a
						// reply without it goes straight to the result code. The comparison
						// ignores case and surrounding spaces because the received value was
						// upper-cased.
						if ( responseXml.indexOf("VSTLCHECKSUM") > 0) {
							String responseChecksum = extractXmlTag(
									reformatedResponseXml, "VSTLCHECKSUM");
							if (!responseChecksum.trim().equalsIgnoreCase(respChecksum)) {
								message = getResources().getString(StringIds.invalidResponse);
								messageHandler.sendEmptyMessage(0);
								return;
							}
						}
						String respCode = parseTagValueChecked(responseXml,
								"RESULTCODE");
						// An empty message makes the handler read COUNT and draw the rows. Any
						// other result code shows a fixed "no pending request" text instead of the
						// server's description.
						if (respCode.equals("0")) {
							message = "";
							messageHandler.sendEmptyMessage(0);
							return;
						} else {
							message = "NO PENDING REQUEST FOUND";
							messageHandler.sendEmptyMessage(0);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						message = getResources().getString(StringIds.requestFailed);
						messageHandler.sendEmptyMessage(0);
					}
				}/* run ends here */
			}.start();
		} else {
			message = getResources().getString(StringIds.noNetwork);
			messageText.setText(message);
		}
	}
	/**
	 * A new random UUID on each call gives every request its own UNIQUEREQNO. customerId and
	 * requestFooter come from the inherited state.
	 */
	private String buildRequestXml() {
		return "<VSTLREQUEST>"
				+ "<REQUESTTYPE>JOINEXITREQUESTLIST</REQUESTTYPE>"
				+ "<REQTYPE>" + requestType + "</REQTYPE>" + "<CUSTID>"
				+ customerId + "</CUSTID>" 
				+ "<UNIQUEREQNO>"
				+ UUID.randomUUID().toString() + "</UNIQUEREQNO>" + requestFooter
				+ "</VSTLREQUEST>";
	}
	/**
	 * recno is the record's AUTO value taken from a button tag, and status is "0" for approve or
	 * "9" for reject, sent as ALLOW.
	 */
	private String buildAuthoriseApprovalRequestXml(String recno,
			 String status) {
		return "<VSTLREQUEST>"
		+ "<REQUESTTYPE>AUTHORISEJOINEXITGROUPREQUEST</REQUESTTYPE>"
		+ "<UNIQUEREQNO>" + UUID.randomUUID().toString()
		+ "</UNIQUEREQNO>" + "<CUSTID>" + customerId + "</CUSTID>" + "<RECNO>"
		+ recno + "</RECNO>" + "<ALLOW>" + status 
		+ "</ALLOW>"
		+ requestFooter + "</VSTLREQUEST>";
	}
	public void onApproveClick(final View v) throws ClientProtocolException,
	IOException {
		// Sends the approval of the selected join/exit request to the server
		TextView v1 = (TextView) v;
		// The view is the clicked Button, which is a TextView subclass, so the cast holds. Its tag
		// is the AUTO value set when the row was built.
		final String obj = v1.getTag().toString();
		progressDialog.show();
		// Created inside a click callback, which runs on the UI thread, so the alert is shown from
		// that thread.
		final Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getParent());
				alert.setTitle(StringIds.dialogTitle);
				alert.setNeutralButton(StringIds.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Finish and refresh the activity
								finish();
								// Reopens this screen through MainActivity.inGroup with the
								// current intent, inside the ListViewGroup6 parent, so the list is
								// fetched again without the handled request.
								startActivity(MainActivity.inGroup(approveexitlist.this, ListViewGroup6.class, getIntent()));
							}
						});
				alert.setMessage(message);
				alert.show();
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					// Status "0" is what marks this call as an approval in
					// buildAuthoriseApprovalRequestXml.
					authoriseJoinExit(obj, "0");
				} catch (Exception e) {
					// An exception replaces whatever authoriseJoinExit had set, and the finally
					// block still signals the handler so the dialog closes and the alert appears.
					message = getResources().getString(StringIds.requestFailed);
				} finally {
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	public void onRejectClick(final View v) throws ClientProtocolException,
	IOException {
		// Sends the rejection of the selected join/exit request to the server
		TextView v1 = (TextView) v;
		// Mirrors onApproveClick; only the status sent to the server differs.
		final String obj = v1.getTag().toString();
		progressDialog.show();
		final Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getParent());
				alert.setTitle((StringIds.dialogTitle));
				alert.setNeutralButton(StringIds.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// Finish and refresh the activity
								finish();
								startActivity(MainActivity.inGroup(approveexitlist.this, ListViewGroup6.class, getIntent()));
							}
						});
				alert.setMessage(message);
				alert.show();
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					// Status "9" is what marks this call as a rejection; apart from that, the
					// request and response handling match onApproveClick.
					authoriseJoinExit(obj, "9");
				} catch (Exception e) {
					message = getResources().getString(StringIds.requestFailed);
				} finally {
					messageHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * These lifecycle overrides only call the superclass and add no behaviour of their own.
	 */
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

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
