/*
 * Shows the customer's debit clearing cheques, fetched from a web service, in a list.
 * onActivityCreated binds a ChequeAdapter to the chequeItems list and calls fetchDebitClearing.
 * That method shows a progress dialog and posts a checksummed XML request on a worker thread. The
 * worker leaves its result in responseText or errorMessage, then sends message 1 for a verified
 * response or 0 for an error. A Handler on the UI thread reads those fields, parses numbered tags
 * with parseCheques and refills the list in place.
 */
package app.resources;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torletec.BankActivity;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class DebitClearingFragment extends android.support.v4.app.Fragment {
	private ListView listView;
	private TextView emptyText;
	private ChequeAdapter chequeAdapter;
	/**
	 * The ChequeAdapter holds this same list object, so it is refilled in place and never
	 * replaced.
	 */
	private ArrayList chequeItems = new ArrayList();

	/**
	 * errorMessage is set before each message 0 is sent, and the handler shows it in emptyText.
	 */
	private String requestXml = "", errorMessage = "";
	private String checksum;
	/**
	 * The whole response body in upper case, set by the worker and parsed by the handler; tag and
	 * entity names are therefore matched in upper case.
	 */
	private String responseText;
	private String lastInput = "";
	ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rv = inflater.inflate(LayoutIds.fragmentDebitClearing, container,
				false);

		return rv;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getActivity().findViewById(
				ResourceIds.debitClearingList);
		emptyText = (TextView) getActivity().findViewById(ResourceIds.debitClearingEmpty);
		chequeAdapter = new ChequeAdapter(chequeItems, getActivity());
		listView.setAdapter(chequeAdapter);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
		progressDialog.setTitle(ResourceIds2.progressTitle);
		progressDialog.setIndeterminate(true);
		progressDialog.setIcon(ViewIds.iconDialog);
		progressDialog.setCancelable(false);
		TextView dateTime = (TextView) getActivity().findViewById(
				ResourceIds.dateTimeText);
		dateTime.setText(BankActivity.headerDateTime);

		fetchDebitClearing();

	}

	private void fetchDebitClearing() {

		progressDialog.show();
		// Created on the UI thread, so handleMessage runs there and may touch views although the
		// messages come from the worker thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// Message 0 means the worker stopped at some step, and errorMessage already holds
				// the text to show in place of the list.
				if (msg.what == 0) {
					emptyText.setText(errorMessage);
					emptyText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					return;
				}
				ArrayList<HashMap<String, String>> errorList = new ArrayList<HashMap<String, String>>();
				int countt;
				try {
					// A non-numeric or absent COUNT becomes 0 and shows the empty view; a COUNT of
					// 3, for example, asks parseCheques for rows 1 to 3.
					countt = Integer.parseInt(BankActivity
							.parseTagValueChecked(responseText,
									"COUNT"));
					Log.d("TAG", countt + "");
				} catch (NumberFormatException e) {
					countt = 0;
				}
				if (countt > 0) {
					ArrayList<HashMap<String, String>> TransactionItems = parseCheques(responseText,
							countt);

					Log.d("TAG", TransactionItems.toString());
					// Rows whose tags failed to parse are dropped, so this can be smaller than
					// countt; when it is empty the views keep their earlier state.
					if (TransactionItems.size() > 0) {
						emptyText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						chequeItems.clear();
						chequeItems.addAll(TransactionItems);
						chequeAdapter.notifyDataSetChanged();

					}
				} else {
					emptyText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		};

		Thread thread = new Thread() {
			public void run() {
				try {
					// The hash is taken over the bare request, before appendChecksum adds it.
					requestXml = buildRequestXml();
					checksum = BankActivity.sha512Hash(requestXml);
					requestXml = BankActivity.appendChecksum(requestXml,
							checksum);
					Log.d("TAG", "Request Format :" + requestXml);
					HttpClient httpclient = createHttpClient();
					HttpParams params = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 120000);
					HttpConnectionParams.setSoTimeout(params, 120000);
					HttpEntityEnclosingRequestBase httppost = new HttpPost("https://apps.finance.example/MWWS/CoreAccounts.asmx/GetDebitClearingTrnList");

					List nameValuePairs = new ArrayList();
					nameValuePairs.add(new BasicNameValuePair("strRequest",
							requestXml));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
					
					HttpEntity entity = httpclient.execute(httppost).getEntity();

					if (entity != null) {
						// Upper-casing here is why the prefix checks, the entity names and every
						// tag name below are written in upper case.
						responseText = EntityUtils.toString(entity).toUpperCase();
						Log.d("TAG", "Response :" + responseText);
						// HTML pages starting with a doctype or an error title count as failures,
						// each with its own message, before any checksum check.
						if (responseText.toUpperCase().startsWith("<!DOCTYPE")
								|| responseText
										.toUpperCase()
										.startsWith(
												"<HTML><HEAD><TITLE>ERROR")) {

							if (responseText.toUpperCase().startsWith(
									"<!DOCTYPE"))
								errorMessage = getResources().getString(ResourceIds2.errorHtmlResponse);
							else
								errorMessage = getResources().getString(ResourceIds2.errorServerResponse);
							handler.sendEmptyMessage(0);
							return;
						}
					}

					// Verify the checksum of the unescaped response
					String stringResponse = BankActivity.replaceText(responseText,
							"&LT;", "<");
					stringResponse = BankActivity.replaceText(stringResponse, "&GT;",
							">");
					// &AMP; is replaced last, so an escaped "&AMP;LT;" ends as "&LT;" and not "<".
					stringResponse = BankActivity.replaceText(stringResponse,
							"&AMP;", "&");
					// The hash is recomputed over the VSTLRESPONSE content rewrapped in its own
					// tags, and it must match the VSTLCHECKSUM value, ignoring case.
					String lastData = BankActivity
							.extractXmlTag(stringResponse, "VSTLRESPONSE");
					lastData = "<VSTLRESPONSE>"
							+ lastData
							+ "</VSTLRESPONSE>";
					String checksumLoc = BankActivity
							.sha512Hash(lastData);
					String serverResponseChecksum;
					// If no VSTLCHECKSUM appears past the first character, "0" is compared
					// instead.
					if (stringResponse.indexOf("VSTLCHECKSUM") > 0)
						serverResponseChecksum = BankActivity
								.extractXmlTag(stringResponse,
										"VSTLCHECKSUM");
					else
						serverResponseChecksum = "0";
					if (!(checksumLoc.equalsIgnoreCase(serverResponseChecksum))) {
						errorMessage = getResources().getString(ResourceIds2.errorChecksum);
						handler.sendEmptyMessage(0);
						return;
					}
					handler.sendEmptyMessage(1);
				} catch (final Exception e) {
					e.printStackTrace();
					errorMessage =getResources().getString( ResourceIds2.errorRequest);
					handler.sendEmptyMessage(0);
					return;
				}
			}
		};
		thread.start();
	}

	private String buildRequestXml() {
		// Each call puts a fresh random UUID in UNIQUEREQNO; the user alpha code fills both
		// USERIDLOG and USERALPHACODE, and requestFooter goes just before the closing tag.
		return "<VSTLREQUEST><REQUESTTYPE>DEBITCLGTRNLIST</REQUESTTYPE><UNIQUEREQNO>"
				+ UUID.randomUUID().toString()
				+ "</UNIQUEREQNO><PROGID>155</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APPWEB1</APPSERVLOG><USERIDLOG>"
				+ BankActivity.userAlphaCode
				+ "</USERIDLOG><USERALPHACODE>"
				+ BankActivity.userAlphaCode
				+ "</USERALPHACODE><CUSTID>"
				+ BankActivity.customerId
				+ "</CUSTID>" + BankActivity.requestFooter + "</VSTLREQUEST>";
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content, registering plain sockets on port 80 and
	 * SSLSocketFactory on 443 under a thread-safe connection manager.
	 */
	public static HttpClient createHttpClient() {

		try {
			SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", sf, 443));
			ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);

			return new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			return createHttpClient();
		}
	}

	private ArrayList<HashMap<String, String>> parseCheques(
			String responseText, int count) {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Tags are numbered from 1, so for count 2 it reads CHQNO1 through ACNO1 and then the same
		// six with suffix 2; the map keys drop the number, so ChequeAdapter reads every row alike.
		for (int i = 1; i <= count; i++) {

			HashMap<String, String> map = new HashMap<String, String>();

			// If any lookup throws, that whole row is skipped and the loop moves on.
			try {

				Log.d("TAG", BankActivity.parseTagValueChecked(responseText,
						"CHQNO" + i));
				map.put("CHQNO", BankActivity.parseTagValueChecked(
						responseText, "CHQNO" + i));
				map.put("PART", BankActivity.parseTagValueChecked(
						responseText, "PART" + i));
				map.put("CHQDT", BankActivity.parseTagValueChecked(
						responseText, "CHQDT" + i));
				map.put("AMOUNT", BankActivity.parseTagValueChecked(
						responseText, "AMOUNT" + i));
				map.put("STS", BankActivity.parseTagValueChecked(
						responseText, "STS" + i));
                map.put("ACNO", BankActivity.parseTagValueChecked(
						responseText, "ACNO" + i));

				Log.d("TAG", map.toString());
				list.add(map);

			} catch (Exception e) {
			}
		}

		Log.d("TAG", "Data is :" + list);

		return list;
	}

}
