/*
 * Screen for blocking a card. On creation it fetches the customer's card list on a worker thread
 * and fills a spinner with a prompt entry followed by the returned card numbers. It then wires up
 * the password field and the logout, back and submit buttons. It also holds state shared with
 * BlockCardClickListener and BlockRequestThread: the last request XML and checksum, the last
 * response, the status message and the progress dialog. onCreate waits on the volatile
 * loadFinished flag, which loadCardList sets on each normal return and the worker sets on an
 * IOException or RuntimeException, before building the spinner from cardNumbers. The lifecycle
 * overrides only call super.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;




public class cardlost extends BankActivity {
    /**
     * Holds the last request sent, with its checksum appended; both the card-list load and the
     * block request overwrite it.
     */
    String requestXml = "";
    String requestChecksum = "";
    ProgressDialog progressDialog;
    /**
     * Stays null until a reply body arrives; once set it is stored upper-cased.
     */
    String responseXml = null;

    String statusMessage = null;
    /**
     * After a reply containing VSTLRESPONSE, index 0 holds the prompt and indexes 1 to COUNT hold
     * card numbers; otherwise the list keeps its earlier contents, which start empty.
     */
    ArrayList cardNumbers = new ArrayList();
    ArrayAdapter cardAdapter;
    /**
     * volatile so the UI thread's wait loop sees the worker thread's write.
     */
    volatile Boolean loadFinished = Boolean.FALSE;

    /**
     * A fresh UUID on each call gives every block request its own UNIQUEREQNO; the password goes
     * through xorEncodeBase64 rather than as typed.
     */
    final String buildBlockRequest(String cardNumber, String password) {
        return "<VSTLREQUEST><REQUESTTYPE>ATMCARDBLOCK</REQUESTTYPE><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><CUSTID>" + BankActivity.customerId + "</CUSTID><CARDNUMBER>" + cardNumber + "</CARDNUMBER><PASSWORD>" + BankActivity.xorEncodeBase64(password) + "</PASSWORD><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + BankActivity.requestFooter + "</VSTLREQUEST>";
    }

    /**
     * Runs on the worker thread started in onCreate and must set loadFinished on every normal
     * return, or onCreate keeps waiting.
     */
    private void loadCardList() throws IOException {
        String request = "<VSTLREQUEST><REQUESTTYPE>ATMCARDLIST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>61</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><CUSTID>" + BankActivity.customerId + "</CUSTID><VALID>1</VALID>" + BankActivity.requestFooter + "</VSTLREQUEST>";
        this.requestXml = request;
        this.requestChecksum = BankActivity.sha512Hash(request);
        this.requestXml = BankActivity.appendChecksum(this.requestXml, this.requestChecksum);
        HttpClient httpClient = BankActivity.createHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);
        // Uses the same two-minute connect and read timeouts and the same strRequest form field as
        // the block request.
        HttpEntityEnclosingRequestBase httpPost = new HttpPost("https://apps.bank.example/MWWS/Accounts.asmx/ATMCardListByCustNo");
        List params = new ArrayList();
        params.add(new BasicNameValuePair("strRequest", this.requestXml));
        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        HttpEntity responseEntity = httpClient.execute(httpPost).getEntity();
        if (responseEntity != null) {
            this.responseXml = EntityUtils.toString(responseEntity).toUpperCase();
            if (this.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                this.loadFinished = Boolean.TRUE;
                return;
            }
        }
        // A missing body, or no VSTLRESPONSE after position 0, leaves cardNumbers untouched, so
        // the spinner may show no entries at all.
        if (this.responseXml == null || this.responseXml.indexOf("VSTLRESPONSE") <= 0) {
            this.loadFinished = Boolean.TRUE;
            return;
        }
        this.cardNumbers.clear();
        // BlockCardClickListener compares the spinner selection with this same prompt string to
        // detect "no card chosen".
        this.cardNumbers.add(0, getResources().getString(StringIds.selectCardPrompt));
        if (BankActivity.parseTagValueChecked(this.responseXml, "RESULTCODE").equals("0")) {
            // For example, COUNT 2 reads CARDNO1 and CARDNO2 into positions 1 and 2, giving
            // [prompt, CARDNO1, CARDNO2]. A non-numeric COUNT throws NumberFormatException, which
            // the worker's RuntimeException catch handles.
            int count = Integer.parseInt(BankActivity.parseTagValueChecked(this.responseXml, "COUNT"));
            int index = 1;
            while (index <= count) {
                ArrayList list = this.cardNumbers;
                String cardNumber = BankActivity.parseTagValueChecked(this.responseXml, "CARDNO" + index);
                list.add(index, cardNumber);
                index++;
            }
        }
        this.loadFinished = Boolean.TRUE;
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated through the parent's inflater, and the dialogs below use the
        // parent as their context, because this screen runs inside a parent activity.
        setContentView(LayoutInflater.from(getParent()).inflate(LayoutIds.cardlist, null));
        new Thread() {
            @Override // java.lang.Thread
            public void run() {
                try {
                    cardlost.this.loadCardList();
                } catch (IOException ignored) {
                    cardlost.this.loadFinished = Boolean.TRUE;
                } catch (RuntimeException ignored) {
                    cardlost.this.loadFinished = Boolean.TRUE;
                }
            }
        }.start();
        // Block until the card list has been loaded
        while (!this.loadFinished.booleanValue()) {
        }
        // cardNumbers is complete by this point, so the adapter is created over the loaded list.
        Spinner spinner = (Spinner) findViewById(ViewIds.combo_date);
        this.cardAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.cardNumbers);
        this.cardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(this.cardAdapter);
        spinner.setClickable(true);
        spinner.requestFocus(0);
        final EditText editText = (EditText) findViewById(ViewIds.passwordEditTxt);
        final TextView textView = (TextView) findViewById(ViewIds.outputTxtView);
        ProgressDialog dialog = new ProgressDialog(getParent());
        this.progressDialog = dialog;
        dialog.setMessage(getResources().getString(StringIds.loadingMessage));
        this.progressDialog.setTitle(StringIds.dialogTitle);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setIcon(DrawableIds.dialogIcon);
        // Not cancelable, so the user cannot dismiss it while a block request runs.
        this.progressDialog.setCancelable(false);
        ((ImageView) findViewById(ViewIds.logoutButton)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Toast.makeText(cardlost.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                new Thread() {
                    @Override // java.lang.Thread
                    public void run() {
                        try {
                            // The loop sleeps four times, at i = 0, 50, 100 and 150, for about 200
                            // ms in all. The finally block then ends the process, even if the
                            // sleep is interrupted.
                            for (int i = 0; i < 200; i += 50) {
                                Thread.sleep(50L);
                            }
                        } catch (InterruptedException ignored) {
                        } finally {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }.start();
            }
        });
        ((ImageView) findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The parent must be a ListViewGroup4; otherwise this cast throws
                // ClassCastException.
                ListViewGroup4 activityGroup4 = (ListViewGroup4) cardlost.this.getParent();
                activityGroup4.onBackPressed();
            }
        });
        // This one builder is shared with BlockCardClickListener, which sets a new message before
        // each show.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(StringIds.dialogTitle);
        builder.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ((Button) findViewById(ViewIds.submittransferbutton)).setOnClickListener(new BlockCardClickListener(this, spinner, builder, editText, textView));
    }

    /**
     * This and the following lifecycle overrides only delegate to the base class.
     */
    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
    }
}
