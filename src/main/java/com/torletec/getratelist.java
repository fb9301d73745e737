/*
 * Lets the user download a PDF document from the bank's web service and open it in a viewer app. A
 * button click checks the network, shows a progress dialog and starts a worker thread. The thread
 * builds a signed XML request and posts it, then parses the response into the shared fields
 * errorMessage and documentBase64. It then sends an empty message to a Handler, which runs on the
 * UI thread, reads those fields and either shows an alert or writes the decoded bytes to a file
 * and opens it.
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
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringIds;





/**
 * Screen that fetches a rate-list document; the two setup steps and the download flow all live in
 * onCreate, and the other lifecycle methods only pass through.
 */
public class getratelist extends BankActivity {
    /**
     * Rebuilt on each download: first the plain request, then the same request after
     * appendChecksum has added the signature.
     */
    private String requestXml = "";
    private String requestSignature = "";
    /**
     * Raw body of the last HTTP response; written by the worker thread and only read there.
     */
    String responseXml = null;
    /**
     * Empty string means success; any non-empty text makes the handler show the failure alert
     * instead of saving a file.
     */
    String errorMessage = null;
    String statusText = null;
    String hintText = null;
    String labelText = null;
    ArrayAdapter rateAdapter;
    Integer selectedIndex = 0;
    /**
     * Base64 text of the DOCIMG tag from a successful response; the handler decodes it into the
     * PDF bytes.
     */
    String documentBase64 = null;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Both the no-title feature and the fullscreen flags are applied before setContentView,
        // because window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflaterOb = LayoutInflater.from(this);

        View myLayoutView = inflaterOb.inflate(LayoutIds.rateList, null);
        setContentView(myLayoutView);
        ImageView imageLogoutActivity7 = (ImageView) findViewById(ViewIds.logoutImage);
        imageLogoutActivity7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExitDialog(getratelist.this);
            }
        });
        ImageView imageBackToScrMain7 = (ImageView) findViewById(ViewIds.backImage);
        imageBackToScrMain7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Spinner spinner = (Spinner) findViewById(ViewIds.rateSpinner);
        FrameLayout rateFrame = (FrameLayout) findViewById(ViewIds.rateFrame);
        rateAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, spinnerItems);

        rateAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(rateAdapter);

        spinner.setClickable(true);
        spinner.requestFocus(0);
        // The rate frame starts hidden; nothing shown here makes it visible again.
        rateFrame.setVisibility(View.INVISIBLE);
        // Starts the shared result fields as empty strings so the handler's length() check never
        // sees null.
        errorMessage = "";
        documentBase64 = "";

        statusText = "";
        labelText = "";
        hintText = "";
        final TextView resultView=(TextView)findViewById(ViewIds.resultText);
        TableLayout dialogView=(TableLayout)findViewById(ViewIds.dialogTable);

        progressDialog = new ProgressDialog(getratelist.this);
        progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.progressIcon);
        // The dialog cannot be cancelled, so it stays up until the handler dismisses it after the
        // worker thread finishes.
        progressDialog.setCancelable(false);
        // A single builder is reused; each setMessage followed by show() builds and displays a new
        // alert with the current message.
        final android.app.AlertDialog.Builder alertBuilder=new AlertDialog.Builder(this);
        alertBuilder.setTitle(StringIds.dialogTitle);
        alertBuilder.setNeutralButton(StringIds.dismissButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        Button button1=(Button)findViewById(ViewIds.downloadButton);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "Button 1");
                // Without a network the request is never started and only the alert is shown.
                if (!isNetworkAvailable(getratelist.this)) {
                    alertBuilder.setMessage(StringIds.networkUnavailable);
                    alertBuilder.show();
                } else {
                    Log.d("TAG", "Button 2");
                    progressDialog.show();
                    Log.d("TAG", "Button 3");
                    // Created inside the click handler on the UI thread, so the no-argument
                    // Handler binds to the main looper and handleMessage can touch views and
                    // dialogs.
                    final android.os.Handler handler = new android.os.Handler() {
                        @Override
                        public void handleMessage(android.os.Message msgHandler) {
                            progressDialog.dismiss();
                            // The worker sets errorMessage before it sends the message, so this
                            // read sees the result of the current request.
                            if (errorMessage.length() > 0) {
                                alertBuilder.setMessage("No Data Found");
                                alertBuilder.show();
                            } else {
                                // Save the returned document and open it in a PDF viewer
                                resultView.setText("");
                                // External storage is used when the SD card is mounted; otherwise
                                // the app's cache directory is used.
                                String extstore = "";
                                   if (isSdCardMounted()) {
                                       extstore = Environment.getExternalStorageDirectory().toString();
                                   } else {
                                       extstore = getCacheDir().toString();
                                   }
                                   String dirPath = extstore + "/vBankFld/";
                                   File outputfile = new File(extstore, "vBankFld");
                                   // Creates the vBankFld folder once; later downloads reuse it.
                                   if ((!outputfile.exists()) && (!outputfile.isDirectory()))
                                       outputfile.mkdir();
                                String dirName = dirPath + "DepositIntList.pdf";
                                File filePath = new File(dirName);
                                // DEFAULT flags accept standard Base64, including line breaks.
                                byte[] pdfAsBytes = Base64.decode(documentBase64, Base64.DEFAULT);

                                FileOutputStream fos = null;
                                try {
                                    // Opened with append false, so each download overwrites the
                                    // previous DepositIntList.pdf.
                                    fos = new FileOutputStream(filePath, false);
                                    fos.write(pdfAsBytes);

                                    fos.flush();
                                    fos.close();
                                    Toast.makeText(getratelist.this, getResources().getString(StringIds.fileSavedMessage), Toast.LENGTH_SHORT).show();

                                    // Asks any installed app that handles application/pdf to open
                                    // the saved file.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(filePath), "application/pdf");
                                    // NO_HISTORY keeps the viewer out of the back stack once the
                                    // user leaves it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // Shown when no installed app can display PDFs; the file
                                        // stays saved on disk.
                                        Toast.makeText(ControlApplication.appContext, ControlApplication.appContext.getResources().getString(StringIds.noViewerApp), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };

                    // Runs the blocking HTTP call off the UI thread. Every path ends in exactly
                    // one sendEmptyMessage(0), so the progress dialog is always dismissed.
                    Thread background = new Thread() {
                        @Override
                        public void run() {

                            try {
                                // Clears the shared results first so that values left over from an
                                // earlier click cannot leak into this one.
                                errorMessage = "";
                                documentBase64 = "";
                                // Each request carries a fresh random UUID as its unique request
                                // number, followed by the shared requestFooter from the base
                                // class.
                                requestXml = "<VSTLREQUEST><REQUESTTYPE>GETDOCUMENTFORDOWNLOAD</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>52</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><TYPE>3</TYPE><SUBTYPE>0</SUBTYPE><CURRENCY>0</CURRENCY>" + requestFooter + "</VSTLREQUEST>";
                                // The SHA-512 value of the unsigned XML is computed first, then
                                // attached by appendChecksum, so the signature covers everything
                                // except itself.
                                requestSignature = sha512Hash(requestXml);
                                requestXml = appendChecksum(requestXml, requestSignature);

                                HttpClient httpClient = createHttpClient();
                                HttpParams params = httpClient.getParams();
                                // Connect and read timeouts are both 120000 ms, which is two
                                // minutes each.
                                HttpConnectionParams.setConnectionTimeout(params, 120000);
                                HttpConnectionParams.setSoTimeout(params, 120000);
                                HttpPost httpPost = new HttpPost("https://apps.bank.example/MobileWS/Accounts.asmx/GetDocumentForDownload");
                                List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
                                postParameters.add(new BasicNameValuePair("strRequest", requestXml));

                                // The whole XML travels as a single form field named strRequest,
                                // URL-encoded as UTF-8.
                                httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
                                HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
                                if (httpEntity != null) {
                                    responseXml = EntityUtils.toString(httpEntity);

                                    // An HTML page in place of XML is taken as a server-side
                                    // failure. A page starting with a DOCTYPE and a bare error
                                    // page each get their own message.
                                    if (responseXml.toUpperCase().startsWith("<!DOCTYPE") || responseXml.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                        if (responseXml.toUpperCase().startsWith("<!DOCTYPE")) {
                                            errorMessage = getResources().getString(StringIds.htmlResponseError);
                                        } else {
                                            errorMessage = getResources().getString(StringIds.serverError);
                                        }
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                }

                                // The response counts as valid only if VSTLRESPONSE occurs after
                                // position 0, for example at index 1 right after an opening '<'; a
                                // missing marker gives -1 and is rejected.
                                if (responseXml.indexOf("VSTLRESPONSE") <= 0) {
                                    errorMessage = getResources().getString(StringIds.invalidResponse);
                                    handler.sendEmptyMessage(0);
                                    return;
                                } else {
                                    // A RESULTCODE of "0" means success, and the document comes
                                    // from DOCIMG. Any other code passes the server's RESULTDESC
                                    // text through as the error.
                                    if (parseTagValue(responseXml, "RESULTCODE").equals("0")) {
                                        errorMessage = "";
                                        documentBase64=parseTagValue(responseXml,"DOCIMG");
                                        handler.sendEmptyMessage(0);
                                        return;
                                    } else {
                                        errorMessage = parseTagValue(responseXml, "RESULTDESC");
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                errorMessage = getResources().getString(StringIds.requestFailed);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    };

                    // Starts the worker; the click handler returns at once while the progress
                    // dialog stays up.
                    background.start();
                }
            }
        });
    }



    /**
     * This and the following lifecycle overrides only call the BankActivity versions and add no
     * behaviour of their own.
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
