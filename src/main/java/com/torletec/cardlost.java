package com.torletec;

import U.k_2;

import V.c_2;
import V.d_2;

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

import v.j_2;

import x.g_2;

import z.e_2;

public class cardlost extends BankActivity {
    String requestXml = "";
    String requestChecksum = "";
    ProgressDialog progressDialog;
    String responseXml = null;

    String statusMessage = null;
    ArrayList cardNumbers = new ArrayList();
    ArrayAdapter cardAdapter;
    Boolean loadFinished = Boolean.FALSE;

    final String buildBlockRequest(String cardNumber, String password) {
        return "<VSTLREQUEST><REQUESTTYPE>ATMCARDBLOCK</REQUESTTYPE><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE><CUSTID>" + BankActivity.customerId + "</CUSTID><CARDNUMBER>" + cardNumber + "</CARDNUMBER><PASSWORD>" + BankActivity.xorEncodeBase64(password) + "</PASSWORD><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO>" + BankActivity.footerXml + "</VSTLREQUEST>";
    }

    private void loadCardList() throws IOException {
        String request = "<VSTLREQUEST><REQUESTTYPE>ATMCARDLIST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>61</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><CUSTID>" + BankActivity.customerId + "</CUSTID><VALID>1</VALID>" + BankActivity.footerXml + "</VSTLREQUEST>";
        this.requestXml = request;
        this.requestChecksum = BankActivity.sha512Hash(request);
        this.requestXml = BankActivity.appendChecksum(this.requestXml, this.requestChecksum);
        g_2 httpClient = BankActivity.createHttpClient();
        d_2 httpParams = httpClient.b();
        c_2.h(httpParams, 120000);
        c_2.i(httpParams, 120000);
        z.b_2 httpPost = new e_2("https://apps.bank.example/MWWS/Accounts.asmx/ATMCardListByCustNo");
        List params = new ArrayList();
        params.add(new k_2("strRequest", this.requestXml));
        httpPost.l(new y.a_2(params, "UTF-8"));
        j_2 responseEntity = httpClient.a(httpPost).c();
        if (responseEntity != null) {
            this.responseXml = X.d_2.d(responseEntity).toUpperCase();
            if (this.responseXml.toUpperCase().startsWith("<!DOCTYPE") || this.responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                this.loadFinished = Boolean.TRUE;
                return;
            }
        }
        if (this.responseXml.indexOf("VSTLRESPONSE") <= 0) {
            this.loadFinished = Boolean.TRUE;
            return;
        }
        this.cardNumbers.clear();
        this.cardNumbers.add(0, getResources().getString(StringIds.selectCardPrompt));
        if (BankActivity.parseTagValueChecked(this.responseXml, "RESULTCODE").equals("0")) {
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
        setContentView(LayoutInflater.from(getParent()).inflate(LayoutIds.cardlist, null));
        new Thread() {
            @Override // java.lang.Thread
            public void run() {
                try {
                    cardlost.this.loadCardList();
                } catch (IOException ignored) {
                }
            }
        }.start();
        // Block until the card list has been loaded
        while (!this.loadFinished.booleanValue()) {
        }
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
        this.progressDialog.setCancelable(false);
        ((ImageView) findViewById(ViewIds.logoutButton)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Toast.makeText(cardlost.this, " Logging Out ... ", 0).show();
                new Thread() {
                    @Override // java.lang.Thread
                    public void run() {
                        try {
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
                ListViewGroup4 activityGroup4 = (ListViewGroup4) cardlost.this.getParent();
                activityGroup4.onBackPressed();
            }
        });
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
        super.onPause();
    }
}
