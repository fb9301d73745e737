/*
 * Fetches the logged-in user's sub-users from a server, lists them on two pager tabs (active and
 * inactive), and lets a link on each entry flip that user's active flag. onCreate builds the
 * pager, runs loadSubUsers on a worker thread, and spins until the shared status field reaches 2
 * before showing any error text. A tapped link runs onLinkClick, which stores the id and target
 * flag from the link's tag into fields that enableDisableUser reads, then runs that call on
 * another thread and spins until status reaches 1. Both network methods build an XML request,
 * append a checksum, post it as one form field, and report failure only through errorMessage.
 * After a successful change the activity finishes and starts a new copy of itself, which reloads
 * the list.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import resources.AppDrawables;
import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;






public class subusermaintenance extends BankActivity {
    /**
     * Filled from the pager's two pages in onCreate before the worker starts; loadSubUsers clears
     * and refills both.
     */
    TableLayout activeTable;
    TableLayout inactiveTable;
    /**
     * Shows the no-sub-users text when the reply's COUNT is 0.
     */
    TextView emptyMessageView;
    ProgressDialog progressDialog;

    /**
     * Holds the XML of the last request, first without and then with its checksum; encodedRequest
     * holds the hash computed over the version without the checksum.
     */
    private String request = "";
    private String encodedRequest = "";
    /**
     * Handshake between the UI thread and the worker threads: onCreate waits for 2, and
     * onLinkClick resets it to 0 and waits for 1. It is volatile so the spinning loops see the
     * worker's write.
     */
    volatile Integer status = 0;
    /**
     * Uppercased body of the last reply, which both network methods overwrite and pass to
     * parseTagValueChecked.
     */
    String response = null;
    /**
     * An empty string means success and any other text is shown to the user; the callers set it to
     * "" before starting a worker, and the checks treat null the same as empty.
     */
    String errorMessage = null;

    int selectedIndex = -1;

    /**
     * Set from a link's tag in onLinkClick; enableDisableUser sends userAlphaCode2 and
     * activeStatus.
     */
    String userAlphaCode2 = null;
    String userName = null;
    String activeStatus = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //REMOVE TITLE AND TURN ON FULLSCREEN
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window changes are made before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(AppLayouts.subUserMaintenance, null);
        setContentView(view);

        // Cleared here so that the length check after the wait reports only what the worker sets.
        errorMessage = "";
        selectedIndex = -1;

        emptyMessageView = (TextView) findViewById(AppIds.emptyMessage);

        // Back asks through showExitDialog, while the close button below finishes the activity
        // directly.
        ImageView backbutton = (ImageView)findViewById(AppIds.backButton);
        backbutton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showExitDialog(subusermaintenance.this);
            }
        });

        ImageView closebutton = (ImageView)findViewById(AppIds.closeButton);
        closebutton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        //BEGIN SETUP VIEW PAGER
        int[] layouts = new int[] {AppLayouts.activeUsersPage,AppLayouts.inactiveUsersPage};
        // Titles follow the order of layouts, so index 0 is the active page and index 1 is the
        // inactive page, which the findChildView calls below rely on.
        String[] titles = new String[] { getResources().getString(AppStrings.activeUsersTitle),getResources().getString(AppStrings.inactiveUsersTitle)};

        ArrayList<View> viewList = new ArrayList<View>();
        LayoutInflater li = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each page is inflated with no parent and handed to the adapter, which places it in the
        // pager.
        for (int i = 0;i<layouts.length;i++){
            viewList.add(li.inflate(layouts[i], null));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(this, viewList, titles);
        ViewPager viewPager = (ViewPager) findViewById(AppIds.viewPager);
        viewPager.setAdapter(adapter);

        // Styles the tab strip with fixed colors, spacing and a 12 dip text size.
        PagerTabStrip pagerTabStrip = PagerTabStrip.class.cast(findViewById(AppIds.pagerTabStrip));

        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(Color.parseColor("#ffc809"));
        pagerTabStrip.setBackgroundColor(Color.parseColor("#1fbba6"));
        pagerTabStrip.setTextSpacing(2);
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);

        // The tables are reached through the adapter's page views by page index, not through
        // findViewById on the activity.
        activeTable = ((TableLayout)adapter.findChildView(0, AppIds.activeUsersTable));
        inactiveTable = ((TableLayout)adapter.findChildView(1, AppIds.inactiveUsersTable));

        //END SETUP VIEW PAGER

        // setup the message to display in the dialog
        progressDialog = new ProgressDialog(this);
        // Set up here; nothing further in the shown code refers to it.
        progressDialog.setMessage(getResources().getString(AppStrings.progressMessage));
        progressDialog.setTitle(AppStrings.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(AppDrawables.progressIcon);
        progressDialog.setCancelable(false);

        // Built up front but shown only if the worker leaves an error message.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(AppStrings.dialogTitle);
        alert.setNeutralButton(AppStrings.dismissButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // just close it here without doing anything
                dialog.dismiss();
            }
        });

        // Each caught path sets status to 2, so the wait below ends even after a failure. Network
        // exceptions map to the server-error text; runtime exceptions, such as a
        // NumberFormatException while parsing a tag, map to the invalid-response text.
        new Thread() {
            public void run() {
                try {
                    loadSubUsers();
                    status = 2;
                } catch (ClientProtocolException e) {
                    errorMessage = getResources().getString(AppStrings.serverError);
                    status = 2;
                } catch (IOException e) {
                    errorMessage = getResources().getString(AppStrings.serverError);
                    status = 2;
                } catch (RuntimeException e) {
                    errorMessage = getResources().getString(AppStrings.invalidResponse);
                    status = 2;
                }
            }
        }.start();

        // onCreate does not return until the worker is done, so the tables are already filled or
        // the error is known when this line is passed.
        while(status < 2){
            //wait until the worker thread sets the status
        }

        // Only a non-empty message is shown, either a resource string or the server's RESULTDESC.
        if (errorMessage != null && errorMessage.length() > 0) {
            alert.setMessage(errorMessage);
            alert.show();
        }

    }	//end create method

    /**
     * These lifecycle overrides add nothing to the superclass behavior.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public  void onPause() {
        super.onPause();
    }

    @Override
    public void onStop(){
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

    /**
     * Runs for taps on the Disable and Enable links that loadSubUsers builds, whose tag has the
     * form id$name$flag.
     */
    public void onLinkClick(final View view)
    {
        // the tag holds the user id, the name and the new active flag
        String[] parts = view.getTag().toString().split("\\$");

        userAlphaCode2 = parts[0];
        // The name is cut between the first and the last '$' rather than taken as parts[1], so a
        // name that contains '$' stays whole. For the tag "U01$JO$ANN$0", parts[0] is "U01", the
        // name is "JO$ANN", and the flag is "0".
        userName = view.getTag().toString().substring(parts[0].length() + 1, view.getTag().toString().lastIndexOf('$'));
        // The flag to send is "0" on links from the active table (disable) and "1" on links from
        // the inactive table (enable).
        activeStatus = parts[parts.length - 1];
        errorMessage = "";
        // onCreate left status at 2, so it must drop back to 0 here or the wait for 1 below would
        // end at once.
        status = 0;

        // Each caught path sets status to 1, mirroring the worker in onCreate.
        new Thread() {
            public void run() {
                try {
                    enableDisableUser();
                    status = 1;
                } catch (ClientProtocolException e) {
                    errorMessage = getResources().getString(AppStrings.serverError);
                    status = 1;
                } catch (IOException e) {
                    errorMessage = getResources().getString(AppStrings.serverError);
                    status = 1;
                } catch (RuntimeException e) {
                    errorMessage = getResources().getString(AppStrings.invalidResponse);
                    status = 1;
                }
            }
        }.start();

        // Waits until status reaches at least 1; the thread above sets it once enableDisableUser
        // returns or throws, after the message is set.
        while(status < 1){
            //wait until the worker thread sets the status
        }

        // On failure a dialog shows the text, and the current list stays on screen unchanged.
        if (errorMessage != null && errorMessage.length() > 0) {
            new AlertDialog.Builder(this).setTitle(AppStrings.dialogTitle).setMessage(errorMessage).setNeutralButton(AppStrings.dismissButton, null).show();
            return;
        }

        // A successful change finishes this instance and starts a fresh one, whose onCreate
        // fetches the updated list.
        finish();
        startActivity(new Intent(this, subusermaintenance.class));
    }

    /**
     * Builds a SUBUSERLIST request for the logged-in user, posts it, and fills the active and
     * inactive tables from the numbered tags in the reply. Its thread sets status to 2 once it returns, and
     * leaves errorMessage empty only when RESULTCODE is 0.
     */
    private void loadSubUsers() throws IOException {
        // Rows are added fresh from the reply, so both tables start empty.
        activeTable.removeAllViews();
        inactiveTable.removeAllViews();

        // A new random id goes into UNIQUEREQNO for every request. For this list, USERIDLOG and
        // USERALPHACODE both carry the logged-in user's code.
        UUID reqId = UUID.randomUUID();

        //TYPE 1 = ENABLEDISABLEUSER
        //TYPE 2 = SUBUSERLIST

        request = "<VSTLREQUEST>"
                + "<REQUESTTYPE>SUBUSERLIST</REQUESTTYPE>"
                + "<UNIQUEREQNO>"
                + reqId.toString()
                + "</UNIQUEREQNO>"
                + "<PROGID>29</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>"
                + BankActivity.userAlphaCode
                +"</USERIDLOG>"
                +"<USERALPHACODE>"
                +BankActivity.userAlphaCode
                +"</USERALPHACODE>"
                + BankActivity.requestFooter
                + "</VSTLREQUEST>";

        //must get a checksum
        encodedRequest = BankActivity.sha512Hash(request);
        // The hash covers the request before the checksum is appended, so these two steps must run
        // in this order.
        request = BankActivity.appendChecksum(request, encodedRequest);

        HttpClient httpClient = BankActivity.createHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // Both the connect timeout and the socket read timeout are 120000 ms, which is two
        // minutes.
        HttpConnectionParams.setConnectionTimeout(httpParams,120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);
        HttpPost httpPost = new HttpPost("https://apps.mobilebank.example/MWWS/Login.asmx/GetSubUserList");

        // The whole XML request travels as the single form field strRequest, URL-encoded as UTF-8.
        List codes = new ArrayList();
        codes.add(new BasicNameValuePair("strRequest", request));

        UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(codes, "UTF-8");
        httpPost.setEntity(encodedFormEntity);

        // This call blocks the worker thread until the reply arrives or a timeout throws. With no
        // entity, response keeps its earlier value; while that value is null, the check below
        // reports an invalid response.
        HttpEntity en = httpClient.execute(httpPost).getEntity();
        if(en != null){
            response =	EntityUtils.toString(en);
            // Uppercasing makes the tag lookups and prefix checks case-insensitive, but it also
            // uppercases the values, so names are shown in capitals.
            response = response.toUpperCase();
            // An HTML page in place of XML sets an error and stops: a DOCTYPE page gets the
            // HTML-response text, and an error-titled page gets the server-error text.
            if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){

                if (response.toUpperCase().startsWith("<!DOCTYPE"))
                {
                    errorMessage = getResources().getString(AppStrings.htmlResponseError);
                }
                else
                {
                    errorMessage = getResources().getString(AppStrings.serverError);
                }

                return;
            }
        }

        // The index must be above 0, so VSTLRESPONSE cannot be at the very start: in
        // "<VSTLRESPONSE>" it sits at index 1 and passes.
        if (response == null || !(response.indexOf("VSTLRESPONSE") > 0)){
            errorMessage = getResources().getString(AppStrings.invalidResponse);
            return;
        }

        // RESULTCODE is compared as a parsed integer, so "00" also counts as success, while
        // non-numeric text throws and is reported as an invalid response.
        if (Integer.valueOf(BankActivity.parseTagValueChecked(response, "RESULTCODE")) == 0){
            errorMessage = "";

            int loop = 0;

            TextView tv = null;

            // COUNT gives the number of entries, which are numbered from 1 through tags such as
            // USERID1, NAME1 and ISACTIVE1.
            String tag = "COUNT";
            int count = Integer.parseInt(BankActivity.parseTagValueChecked(response,tag.toUpperCase()));

            // With no entries, the empty-list text is shown and both tables stay empty.
            if (count == 0){
                emptyMessageView.setText(AppStrings.noSubUsers);
                return;
            }

            TableRow.LayoutParams lp = null;
            TableRow tr = null;

            // This single params object is shared by every value cell; weight 1 lets the value
            // column take the width left over by the label column.
            lp = new TableRow.LayoutParams();
            lp.weight = 1;
            lp.width = LayoutParams.WRAP_CONTENT;

            // An ISACTIVE value of exactly 1 puts the entry in the active table, and any other
            // number puts it in the inactive table. Each entry adds four rows: user id, name,
            // action link and a blank spacer.
            for (loop = 1; loop <= count; loop++){
                //create the row for the user ac no
                if (Integer.valueOf(BankActivity.parseTagValueChecked(response, "ISACTIVE" + loop)) == 1){
                    tr = new TableRow(this);
                    // View ids are derived from the entry number: for entry 2, the rows get ids
                    // 202, 204, 206 and 208, and each row's two cells get that id plus 1 and plus
                    // 2.
                    tr.setId(loop*101);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    tv = new TextView(this);
                    tv.setId(loop*101+1);
                    tv.setText(AppStrings.userIdLabel);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.parseColor("#065480"));
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop*101+2);
                    tv.setText(BankActivity.parseTagValueChecked(response, "USERID"+loop));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    activeTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

                    //set the name row
                    tr = new TableRow(this);
                    tr.setId(loop*102);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    tv = new TextView(this);
                    tv.setId(loop*102+1);
                    tv.setText(AppStrings.nameLabel);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.parseColor("#065480"));
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop*102+2);
                    tv.setText(BankActivity.parseTagValueChecked(response, "NAME"+loop));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    activeTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

                    //set the action link row
                    tr = new TableRow(this);
                    tr.setId(loop*103);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.parseColor("#ccecff"));
                    tv = new TextView(this);
                    tv.setId(loop*103+1);
                    tv.setText(AppStrings.actionLabel);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.parseColor("#065480"));
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop*103+2);
                    // The link text is underlined through Html.fromHtml.
                    tv.setText(Html.fromHtml("<u>" + getResources().getString(AppStrings.disableLink) + "</u>"));
                    // The tag ends in $0, which is the flag to send, so tapping this link asks the
                    // server to disable the user.
                    tv.setTag(BankActivity.parseTagValueChecked(response, "USERID"+loop) + "$" + BankActivity.parseTagValueChecked(response,"NAME"+loop) + "$0");
                    tv.setClickable(true);

                    // The tap is routed to onLinkClick, which reads the tag set above.
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLinkClick(v);
                            return;
                        }
                    });

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    activeTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

                    // A blank spacer row with white text on white separates one entry from the
                    // next.
                    tr = new TableRow(this);
                    tr.setId(loop*104);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.WHITE);
                    tv = new TextView(this);
                    tv.setId(loop*104+1);
                    tv.setText("");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.WHITE);
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop*104+2);
                    tv.setText("");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    tv.setTextColor(Color.WHITE);
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    // Unlike the other rows, the spacer is laid out at MATCH_PARENT width.
                    activeTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    //create the row for the user ac no
                    tr = new TableRow(this);
                    // This branch mirrors the active one and reuses the same ids, because each
                    // entry goes into only one of the two tables.
                    tr.setId(loop * 101);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    tv = new TextView(this);
                    tv.setId(loop * 101 + 1);
                    tv.setText(AppStrings.userIdLabel);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.parseColor("#065480"));
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop * 101 + 2);
                    tv.setText(BankActivity.parseTagValueChecked(response, "USERID" + loop));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    inactiveTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    //set the name row
                    tr = new TableRow(this);
                    tr.setId(loop * 102);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.parseColor("#e6f4ff"));
                    tv = new TextView(this);
                    tv.setId(loop * 102 + 1);
                    tv.setText(AppStrings.nameLabel);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.parseColor("#065480"));
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop * 102 + 2);
                    tv.setText(BankActivity.parseTagValueChecked(response, "NAME" + loop));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    inactiveTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    //set the action link row
                    tr = new TableRow(this);
                    tr.setId(loop * 103);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.parseColor("#ccecff"));
                    tv = new TextView(this);
                    tv.setId(loop * 103 + 1);
                    tv.setText(AppStrings.actionLabel);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.parseColor("#065480"));
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop * 103 + 2);
                    tv.setText(Html.fromHtml("<u>" + getResources().getString(AppStrings.enableLink) + "</u>"));
                    // The tag ends in $1, so tapping this link asks the server to enable the user.
                    tv.setTag(BankActivity.parseTagValueChecked(response, "USERID" + loop) + "$" + BankActivity.parseTagValueChecked(response, "NAME" + loop) + "$1");
                    tv.setClickable(true);

                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLinkClick(v);
                            return;
                        }
                    });

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.parseColor("#242424"));
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    inactiveTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    tr = new TableRow(this);
                    tr.setId(loop * 104);
                    tr.setPadding(3, 3, 3, 3);
                    tr.setBackgroundColor(Color.WHITE);
                    tv = new TextView(this);
                    tv.setId(loop * 104 + 1);
                    tv.setText("");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.WHITE);
                    tv.setPadding(0, 0, 5, 0);
                    tr.addView(tv);

                    tv = new TextView(this);
                    tv.setId(loop * 104 + 2);
                    tv.setText("");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTextColor(Color.WHITE);
                    tv.setLayoutParams(lp);
                    tr.addView(tv);
                    inactiveTable.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }
        }
        else {
            // A non-zero code turns the server's RESULTDESC into the message that onCreate's alert
            // shows.
            errorMessage = BankActivity.parseTagValueChecked(response, "RESULTDESC");
            return;
        }
    }

    /**
     * Sends ENABLEDISABLEUSER for the user chosen in onLinkClick. USERIDLOG is still the logged-in
     * user, while USERALPHACODE and ISACTIVE come from the clicked link's tag. Its thread sets
     * status to 1 once it returns.
     */
    private void enableDisableUser() throws IOException {

        // A fresh request id is used. USERIDLOG is the logged-in user, while USERALPHACODE and
        // ISACTIVE carry the chosen user and the target flag.
        UUID reqId = UUID.randomUUID();

        //TYPE 1 = ENABLEDISABLEUSER
        //TYPE 2 = SUBUSERLIST

        request = "<VSTLREQUEST>"
                + "<REQUESTTYPE>ENABLEDISABLEUSER</REQUESTTYPE>"
                + "<UNIQUEREQNO>"
                + reqId.toString()
                + "</UNIQUEREQNO>"
                + "<PROGID>29</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><APPSERVLOG>APP1</APPSERVLOG>"
                + "<USERIDLOG>"
                + BankActivity.userAlphaCode
                +"</USERIDLOG>"

                +"<USERALPHACODE>"
                +userAlphaCode2
                +"</USERALPHACODE>"

                +"<ISACTIVE>"
                +activeStatus
                +"</ISACTIVE>"

                + BankActivity.requestFooter
                + "</VSTLREQUEST>";

        //must get a checksum
        encodedRequest = BankActivity.sha512Hash(request);
        // The same order applies as in loadSubUsers: hash first, then append the checksum.
        request = BankActivity.appendChecksum(request, encodedRequest);

        HttpClient httpClient = BankActivity.createHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams,120000);
        HttpConnectionParams.setSoTimeout(httpParams, 120000);
        // The client setup matches loadSubUsers; only the endpoint differs.
        HttpPost httpPost = new HttpPost("https://apps.mobilebank.example/MWWS/Login.asmx/EnableDisableUser");

        List codes = new ArrayList();
        codes.add(new BasicNameValuePair("strRequest", request));

        UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(codes, "UTF-8");
        httpPost.setEntity(encodedFormEntity);

        // The reply overwrites the same response field that the list load used.
        HttpEntity en = httpClient.execute(httpPost).getEntity();
        if(en != null){
            response =	EntityUtils.toString(en);
            response = response.toUpperCase();
            if (response.toUpperCase().startsWith("<!DOCTYPE") || response.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")){

                if (response.toUpperCase().startsWith("<!DOCTYPE"))
                {
                    errorMessage = getResources().getString(AppStrings.htmlResponseError);
                }
                else
                {
                    errorMessage = getResources().getString(AppStrings.serverError);
                }

                return;
            }
        }

        // This uses the same rule as the list load: VSTLRESPONSE must appear at an index above 0.
        if (!(response.indexOf("VSTLRESPONSE") > 0)){
            errorMessage = getResources().getString(AppStrings.invalidResponse);
            return;
        }

        // Only the exact text "0" counts as success here, whereas loadSubUsers compares the parsed
        // integer.
        if (BankActivity.parseTagValueChecked(response, "RESULTCODE").equals("0")){
            errorMessage = "";

        }
        else {
            // The server's RESULTDESC is shown in onLinkClick's dialog, and the activity is not
            // restarted.
            errorMessage = BankActivity.parseTagValueChecked(response, "RESULTDESC");
            return;
        }
    }
}
