/*
 * Fetches and shows a mini statement for the account number passed in the "AcNo" intent extra.
 * onCreate wires up the screen, shows a non-cancelable progress dialog and starts a worker thread.
 * That thread builds a request XML, appends its SHA-512 checksum, posts it and validates the
 * reply. The worker stores its outcome in the shared fields responseXml and message, then signals
 * a Handler on the UI thread with what=1 for success or 0 for failure. It must set those fields
 * before signalling, because the handler reads them directly to fill the transaction list or show
 * an alert.
 */
package com.torletec;

import org.apache.http.HttpEntity;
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.TransactionAdapter;
import app.resources.ViewIds;





public class newministmt extends BankActivity {
    ProgressDialog progressDialog;
    ArrayAdapter spinnerAdapter;
    ListView listView;
    TransactionAdapter transactionAdapter;
    /**
     * Row maps for TransactionAdapter, keyed TRNDATE, AMOUNT, BENNAME, STATUS and TSCROLLID;
     * created once in onCreate and appended to by the handler.
     */
    private ArrayList transactions;
    private String requestXml = "";
    private String requestChecksum = "";
    /**
     * Whole response body, upper-cased by the worker before any check, so every later tag lookup
     * and entity replacement uses upper-case names.
     */
    String responseXml = null;
    /**
     * Alert text; the worker sets it before sending what=0, and the handler shows it.
     */
    String message = null;
    String accountNumber = null;
    String accountName = null;
    String glName = null;
    String accountStatus = null;
    String transactionCount = null;
    /**
     * Account number read from the "AcNo" extra in onCreate; getExtras() must be non-null and hold
     * that key for onCreate to get past that line.
     */
    String acNo = "";

    /**
     * A fresh random UUID in UNIQUEREQNO makes each request distinct, and the inherited
     * requestFooter is placed just before the closing tag; the account number is concatenated as
     * is, without escaping.
     */
    private String buildRequest(String accountNo) {
        return "<VSTLREQUEST><REQUESTTYPE>MINISTATEMENT</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>2</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG><ACNO>" + accountNo + "</ACNO><CRDR>3</CRDR>" + requestFooter + "</VSTLREQUEST>";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View contentView = LayoutInflater.from(this).inflate(LayoutIds.miniStatementLayout, null);
        setContentView(contentView);
        Bundle extras = getIntent().getExtras();
        this.acNo = extras.get("AcNo").toString();
        System.out.println(this.acNo);
        ((ImageView) findViewById(ResourceIds.logoutButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(newministmt.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // Kills the whole process after four 50 ms sleeps, about 200 ms, so the toast can
                // be queued first; interruption or any other throwable also ends in killProcess.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (int sleeptimer = 0; sleeptimer < 200; sleeptimer += 50) {
                                Thread.sleep(50);
                            }
                            Process.killProcess(Process.myPid());
                        } catch (InterruptedException e) {
                            Process.killProcess(Process.myPid());
                        } catch (Throwable th) {
                            Process.killProcess(Process.myPid());
                            throw th;
                        }
                    }
                };
                t.start();
            }
        });
        this.transactions = new ArrayList();
        ((ImageView) findViewById(ResourceIds.backButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Back only closes this screen; the worker thread is not stopped.
                newministmt.this.finish();
            }
        });
        Spinner s = (Spinner) findViewById(ResourceIds.spinnerView);
        final FrameLayout f = (FrameLayout) findViewById(ResourceIds.frameLayout);
        this.spinnerAdapter = new ArrayAdapter(this, 17367048, spinnerItems);
        this.spinnerAdapter.setDropDownViewResource(17367049);
        s.setAdapter(this.spinnerAdapter);
        s.setClickable(true);
        s.requestFocus(0);
        // The frame stays hidden until the handler has at least one transaction row to show.
        f.setVisibility(View.INVISIBLE);
        this.message = "";
        this.accountNumber = "";
        this.accountName = "";
        this.glName = "";
        this.accountStatus = "";
        this.transactionCount = "";
        this.listView = (ListView) findViewById(ResourceIds.statementList);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(ResourceIds2.loadingMessage));
        this.progressDialog.setTitle(ResourceIds2.dialogTitle);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setIcon(ViewIds.dialogIcon);
        // Non-cancelable, so the user cannot leave the dialog until the handler dismisses it after
        // either outcome.
        this.progressDialog.setCancelable(false);
        // One builder is reused for every alert the handler shows; only its message changes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.dismissButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.progressDialog.show();
        // Created on the UI thread in onCreate, so handleMessage runs there and may touch views;
        // the worker only posts what codes.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed first, so every outcome clears the progress dialog.
                newministmt.this.progressDialog.dismiss();
                // RESULTCODE is tested again here; the worker only sends 1 after the same test has
                // passed.
                if (msg.what == 1 && BankActivity.parseTagValueChecked(newministmt.this.responseXml, "RESULTCODE").equals("0")) {
                    // The count n drives numbered tag lookups, TRANSDATE1 up to TRANSDATEn and
                    // likewise for the other fields.
                    int transCount = Integer.parseInt(BankActivity.parseTagValueChecked(newministmt.this.responseXml, "NUMBEROFTRANSACTIONS"));
                    System.out.println("mini in : " + transCount);
                    if (transCount > 0) {
                        for (int cc = 1; cc <= transCount; cc++) {
                            System.out.println("mini in : " + cc);
                            Map<String, String> m = new HashMap<>();
                            m.put("TRNDATE", BankActivity.parseTagValueChecked(newministmt.this.responseXml, "TRANSDATE"+cc));
                            // Amount is parsed as a double and formatted with grouping and two
                            // decimals, e.g. 1234567.5 becomes 1,234,567.50 and 0 becomes 0.00.
                            m.put("AMOUNT", new DecimalFormat("#,###,##0.00").format(Double.parseDouble(BankActivity.parseTagValueChecked(newministmt.this.responseXml, "TRANSAMOUNT"+cc))));
                            m.put("BENNAME", BankActivity.parseTagValueChecked(newministmt.this.responseXml, "TRANSPARTICULARS"+cc));
                            m.put("STATUS", BankActivity.parseTagValueChecked(newministmt.this.responseXml, "TRANSCRDR"+cc));
                            // The CHEQUENOn value is stored under TSCROLLID for the adapter.
                            m.put("TSCROLLID", BankActivity.parseTagValueChecked(newministmt.this.responseXml, "CHEQUENO"+cc));
                            newministmt.this.transactions.add(m);
                        }
                        newministmt.this.transactionAdapter = new TransactionAdapter(newministmt.this, newministmt.this.transactions);
                        newministmt.this.listView.setAdapter(newministmt.this.transactionAdapter);
                        f.setVisibility(View.INVISIBLE);
                        // With a positive count the list always has rows, since one map is added
                        // per index, so the frame and list are made visible here.
                        if (newministmt.this.transactions.size() > 0) {
                            newministmt.this.listView.setVisibility(View.VISIBLE);
                            f.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    // A count of zero or less shows the no-transactions alert instead of the list.
                    newministmt.this.message = newministmt.this.getResources().getString(ResourceIds2.noTransactionsMessage);
                    builder.setMessage(newministmt.this.message);
                    builder.show();
                } else {
                    // Failure path: message was set by the worker before it sent 0.
                    builder.setMessage(newministmt.this.message);
                    builder.show();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                try {
                    // Clears any earlier results before the new request is built.
                    newministmt.this.message = "";
                    newministmt.this.accountNumber = "";
                    newministmt.this.accountName = "";
                    newministmt.this.glName = "";
                    newministmt.this.accountStatus = "";
                    newministmt.this.transactionCount = "";
                    newministmt.this.requestXml = newministmt.this.buildRequest(newministmt.this.acNo);
                    // Checksum is the SHA-512 of the request as built, then appended to it, so the
                    // server can recompute it over the same text.
                    newministmt.this.requestChecksum = BankActivity.sha512Hash(newministmt.this.requestXml);
                    newministmt.this.requestXml = BankActivity.appendChecksum(newministmt.this.requestXml, newministmt.this.requestChecksum);
                    HttpClient client = BankActivity.createHttpClient();
                    HttpParams httpParameters = client.getParams();
                    // Connect and read timeouts are both 120000 ms, two minutes.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120000);
                    HttpEntityEnclosingRequestBase post = new HttpPost("https://apps.mobilebank.example/MWWS/CoreAccounts.asmx/GetMiniStatement");
                    List formData = new ArrayList<>();
                    // The whole XML travels as one form field, strRequest, URL-encoded as UTF-8.
                    formData.add(new BasicNameValuePair("strRequest", newministmt.this.requestXml));
                    post.setEntity(new UrlEncodedFormEntity(formData, "UTF-8"));
                    HttpEntity responseEntity = client.execute(post).getEntity();
                    // The body is upper-cased once and kept in responseXml. A page starting with
                    // <!DOCTYPE or an error-title HTML page is reported as a server-side failure.
                    // If the entity is null the assignment is skipped, responseXml keeps its
                    // initial null, and the next branch reports an invalid response.
                    if (responseEntity != null && ((newministmt.this.responseXml = EntityUtils.toString(responseEntity).toUpperCase()).toUpperCase().startsWith("<!DOCTYPE") || newministmt.this.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")))
                    {
                        if (newministmt.this.responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                            newministmt.this.message = newministmt.this.getResources().getString(ResourceIds2.htmlResponseMessage);
                        } else {
                            newministmt.this.message = newministmt.this.getResources().getString(ResourceIds2.serverErrorMessage);
                        }
                        handler.sendEmptyMessage(0);
                    } else if (newministmt.this.responseXml == null || newministmt.this.responseXml.indexOf("VSTLRESPONSE") <= 0) {
                        newministmt.this.message = newministmt.this.getResources().getString(ResourceIds2.invalidResponseMessage);
                        handler.sendEmptyMessage(0);
                    } else {
                        // Entities are matched upper-case as &LT;, &GT; and &AMP;, and &AMP; is
                        // replaced last, so &AMP;LT; ends as &LT; rather than <.
                        String responseXml1 = BankActivity.replaceText(newministmt.this.responseXml, "&LT;", "<");
                        String responseXml2 = BankActivity.replaceText(BankActivity.replaceText(responseXml1, "&GT;", ">"), "&AMP;", "&");
                        System.out.println(newministmt.this.responseXml);
                        // The SHA-512 of the unescaped VSTLRESPONSE block, re-wrapped in its tags,
                        // must equal VSTLCHECKSUM ignoring case; when that tag is absent the
                        // expected value is "0".
                        if (!BankActivity.sha512Hash("<VSTLRESPONSE>" + BankActivity.extractXmlTag(responseXml2, "VSTLRESPONSE") + "</VSTLRESPONSE>").equalsIgnoreCase(newministmt.this.responseXml.indexOf("VSTLCHECKSUM") <= 0 ? "0" : BankActivity.extractXmlTag(responseXml2, "VSTLCHECKSUM"))) {
                            newministmt.this.message = newministmt.this.getResources().getString(ResourceIds2.checksumErrorMessage);
                            handler.sendEmptyMessage(0);
                        } else if (BankActivity.parseTagValueChecked(newministmt.this.responseXml, "RESULTCODE").equals("0")) {
                            newministmt.this.accountNumber = BankActivity.parseTagValueChecked(newministmt.this.responseXml, "ACCOUNTNUMBER");
                            newministmt.this.accountName = BankActivity.parseTagValueChecked(newministmt.this.responseXml, "ACCOUNTNAME");
                            newministmt.this.glName = BankActivity.parseTagValueChecked(newministmt.this.responseXml, "GLNAME");
                            newministmt.this.accountStatus = BankActivity.parseTagValueChecked(newministmt.this.responseXml, "ACCOUNTSTATUS");
                            newministmt.this.transactionCount = BankActivity.parseTagValueChecked(newministmt.this.responseXml, "NUMBEROFTRANSACTIONS".toUpperCase());
                            handler.sendEmptyMessage(1);
                        } else {
                            newministmt.this.message = BankActivity.parseTagValueChecked(newministmt.this.responseXml, "RESULTDESC");
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building, sending or parsing ends in the generic
                    // request-failed alert, so the handler still runs and dismisses the progress
                    // dialog.
                    e.printStackTrace();
                    newministmt.this.message = newministmt.this.getResources().getString(ResourceIds2.requestFailedMessage);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * The lifecycle overrides add nothing beyond the BankActivity behaviour.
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
