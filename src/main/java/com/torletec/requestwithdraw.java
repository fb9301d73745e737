/*
 * Drives the withdrawal screen. While onCreate runs, a helper thread posts a
 * GETCOUNTFORAUTHORITYTYPE request and parses the reply into BankActivity's memberNames and
 * memberAccountNumbers lists. onCreate waits on the volatile loadDone flag before binding the
 * spinner to those lists. Submit then goes through WithdrawClickListener, WithdrawThread and
 * WithdrawHandler, which read and write this activity's fields for the form values, the request,
 * the reply and the message. The logout button ends the process, and the back button hands control
 * to the hosting parent activity.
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
import android.os.Process;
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

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ViewIds;




/**
 * Screen for submitting a member credit (withdrawal) request
 */
public class requestwithdraw extends BankActivity {


    ProgressDialog progressDialog;
    ArrayAdapter adapter;

    String requestXml;
    String encodedRequest;
    String response;
    /**
     * This text is shown in messageView. The loader sets it on failure, and WithdrawThread sets it
     * for each request outcome.
     */
    String message;
    /**
     * accountNumber, groupAlphaCode and amount are set by WithdrawClickListener and read by
     * buildRequestXml.
     */
    String accountNumber;
    String groupAlphaCode;
    String note;
    String amount;
    /**
     * The loader thread writes this flag and onCreate polls it. 0 means the load is running and 1
     * means it has ended, whatever the outcome.
     */
    volatile Integer loadDone;

    public requestwithdraw() {
        requestXml = "";
        encodedRequest = "";
        response = null;
        message = null;
        accountNumber = null;
        groupAlphaCode = null;
        note = null;
        amount=null;
        loadDone = 0;
    }

    // Escapes XML special characters in user-entered values
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand is replaced first, or the '&' in each new &lt; and &gt; would be escaped
        // again. For example, a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Each call draws a new random UUID for UNIQUEREQNO, so a resubmit is a distinct request. Only
     * the amount is escaped. requestFooter from BankActivity goes just before the closing tag.
     */
    final String buildRequestXml() {
        String requestXml;
        requestXml = "<VSTLREQUEST><REQUESTTYPE>ADDMEMBERCREDITREQUEST</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                "</UNIQUEREQNO>" + "<ACNO>" + accountNumber + "</ACNO><GROUPALPHACODE>" + groupAlphaCode + "</GROUPALPHACODE>" +
                "<AMOUNT>" + escapeXml(amount) + "</AMOUNT><CURRENCY>" + "INR" + "</CURRENCY>" + requestFooter + "</VSTLREQUEST>";
        return requestXml;
    }


    /**
     * Runs on the loader thread. Each return sets loadDone to 1, and an exception leaves that to
     * the caller's catch. Early returns leave memberNames and memberAccountNumbers as they were.
     */
    private void loadAuthorityMembers() throws IOException {

        System.out.println("WC");

        requestXml = "<VSTLREQUEST><REQUESTTYPE>GETCOUNTFORAUTHORITYTYPE</REQUESTTYPE><UNIQUEREQNO>" + UUID.randomUUID().toString() +
                "</UNIQUEREQNO>" + "<CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><CUSTID>" + customerId + "</CUSTID><OPTION>2</OPTION>" +
                requestFooter + "</VSTLREQUEST>";
        // The checksum is taken over the request alone, before appendChecksum adds it.
        encodedRequest = sha512Hash(requestXml);

        requestXml = appendChecksum(requestXml, encodedRequest);

        HttpClient httpClient = createHttpClient();
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 120000);
        HttpConnectionParams.setSoTimeout(params, 120000);

        HttpEntityEnclosingRequestBase httpPost = new HttpPost(
                "https://apps.bank.example/MWWS/USSDService.asmx/GetCountForAuthorityType"
        );

        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();

        if (httpEntity != null) {
            // The reply is upper-cased, so every search below uses upper-case names. The member
            // names shown in the spinner come out in upper case too.
            response = EntityUtils.toString(httpEntity).toUpperCase();
            // An HTML page instead of XML ends the load with the lists unchanged and no message
            // set.
            if ( (response.toUpperCase().startsWith("<!DOCTYPE")) || (response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR"))) {
                loadDone = 1;
                return;
            }
        }

        // The tag must occur after index 0. An absent tag (-1) also ends the load.
        if (response.indexOf("VSTLRESPONSE") <= 0) {
            loadDone = 1;
            return;
        }

        String unescapedXml = response;
        unescapedXml = replaceText(unescapedXml, "&LT;", "<");
        unescapedXml = replaceText(unescapedXml, "&GT;", ">");
        unescapedXml = replaceText(unescapedXml, "&AMP;", "&");

        String request = extractXmlTag(unescapedXml, "VSTLRESPONSE");
        String calculatedChecksum = sha512Hash("<VSTLRESPONSE>" + request + "</VSTLRESPONSE>");

        // A present but mismatched checksum ends the load. A reply without a VSTLCHECKSUM tag
        // skips the comparison.
        if (response.indexOf("VSTLCHECKSUM") > 0 && !extractXmlTag(unescapedXml, "VSTLCHECKSUM").trim().equalsIgnoreCase(calculatedChecksum)) {
            loadDone = 1;
            return;
        }

        // Both lists are rebuilt in step with a placeholder at index 0: the prompt text and the
        // account "0". This keeps spinner positions aligned with account numbers.
        memberNames.clear();
        memberNames.add(0, getResources().getString(ResourceIds2.selectMemberPrompt));
        memberAccountNumbers.clear();
        memberAccountNumbers.add(0, "0");

        // A nonzero RESULTCODE leaves only the two placeholders.
        if (parseTagValueChecked(response, "RESULTCODE").equals("0")) {
            // MEMBERCOUNT only decides whether the list is read at all. The number of entries
            // comes from splitting MEMBERLIST. A non-numeric count throws NumberFormatException,
            // which the loader thread catches.
            int memberCount = Integer.parseInt(parseTagValueChecked(response, "MEMBERCOUNT"));
            String memberList = parseTagValueChecked(response, "MEMBERLIST");
            if (memberCount > 0) {
                // Entries are separated by '|' and each is account^name, with both characters
                // escaped for the regex. For example, A1^X|A2^Y adds names X and Y with accounts
                // A1 and A2 at positions 1 and 2. An entry without '^' throws
                // ArrayIndexOutOfBoundsException, which the loader's RuntimeException catch
                // handles.
                String splitter[] = memberList.split("\\|");
                for (int i = 0; i <= splitter.length - 1; i ++) {
                    String splitter1[] = splitter[i].split("\\^");
                    memberNames.add(splitter1[1]);
                    memberAccountNumbers.add(splitter1[0]);
                }
            }
        }

        loadDone = 1;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is inflated with the parent activity's context, which hosts this screen.
        LayoutInflater factory = LayoutInflater.from(this.getParent());
        setContentView(factory.inflate(LayoutIds.requestWithdrawLayout, null));

        loadDone = 0;
        final TextView messageView = (TextView) findViewById(ResourceIds.messageView);
        final EditText amountField = (EditText) findViewById(ResourceIds.amountField);
        final EditText reasonField = (EditText) findViewById(ResourceIds.reasonField);
        final Spinner memberSpinner = (Spinner) findViewById(ResourceIds.memberSpinner);

        // The member load runs on its own thread. Each catch sets the request-failed message and
        // loadDone, so the wait below ends.
        Thread zenyanzanga = new Thread() {
            @Override
            public void run() {
                try {
                    loadAuthorityMembers();
                } catch (ClientProtocolException e) {
                    message = getResources().getString(ResourceIds2.requestFailedMessage);
                    loadDone = 1;
                } catch (IOException e) {
                    message = getResources().getString(ResourceIds2.requestFailedMessage);
                    loadDone = 1;
                } catch (RuntimeException e) {
                    message = getResources().getString(ResourceIds2.requestFailedMessage);
                    loadDone = 1;
                }
            }
        };

        zenyanzanga.start();

        // onCreate stays in this loop until the loader sets loadDone. The spinner below is
        // therefore bound only after the member lists are filled.
        while (loadDone < 1) {
            continue;
        }
        // Only a loader failure sets a message at this point. Otherwise messageView keeps its
        // layout text.
        if (message != null && message.length() > 0) {
            messageView.setText(message);
        }

        // The adapter is given BankActivity's memberNames list, the same list the loader filled.
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, memberNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        memberSpinner.setAdapter(adapter);
        memberSpinner.setClickable(true);
        memberSpinner.requestFocus(0);

        // These are cleared after the load, so later requests start from empty values.
        message ="";
        accountNumber = "";
        groupAlphaCode = "";

        progressDialog = new ProgressDialog(this.getParent());
        progressDialog.setMessage(getResources().getString(ResourceIds2.pleaseWaitMessage));
        progressDialog.setTitle(ResourceIds2.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(ViewIds.appIcon);
        // The dialog cannot be cancelled, so it stays up until WithdrawHandler dismisses it after
        // a request.
        progressDialog.setCancelable(false);


        ImageView img1 = (ImageView)findViewById(ResourceIds.logoutButton);
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(requestwithdraw.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // The thread sleeps four times for 50 ms, about 200 ms in all, and then ends the
                // app's process. The kill sits in finally, so an interrupt does not skip it.
                new Thread() {
                    public void run() {
                        try {
                            int timer = 0;
                            while (timer < 200) {
                                sleep(50);
                                timer += 50;
                            }
                        } catch (InterruptedException e) {
                        } finally {
                            Process.killProcess(Process.myPid());
                        }
                    }
                }.start();
            }
        });

        ImageView img2 = (ImageView)findViewById(ResourceIds.backButton);
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The parent is cast to ListViewGroup6, so this screen must be hosted by that
                // activity or the cast throws.
                ListViewGroup6 parentAct = ((ListViewGroup6)(requestwithdraw.this.getParent()));
                parentAct.onBackPressed();
            }
        });

        // Built on the parent context and shared with the click listener, which sets a new message
        // before each show.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle(ResourceIds2.dialogTitle);
        builder.setNeutralButton(ResourceIds2.okButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        Button captureButton = (Button) findViewById(ResourceIds.submitButton);
        captureButton.setOnClickListener(
                new WithdrawClickListener(this, memberSpinner, builder, amountField, reasonField, messageView)
        );

    }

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
