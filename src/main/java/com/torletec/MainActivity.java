/*
 * Runs the main banking screen: a navigation drawer whose items swap menu fragments into the
 * android.R.id.tabcontent container. onCreate picks the first fragment from the menu-position
 * extra, fills the drawer header from BankActivity's static customer fields, and hides drawer
 * items according to BankActivity.menuRightFlags. The exit dialog leads to logout(), which posts
 * an XML logout request on a worker thread through createHttpClient(). A main-thread Handler then
 * finishes the task's activities and ends the process once the request completes or fails.
 */
package com.torletec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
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



import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import app.resources.DebitClearingFragment;
import app.resources.DepositMenuFragment;
import common.FormServicesFragment;
import common.LayoutIds;
import app.resources.LoanMenuFragment;
import app.resources.MainMenuFragment;
import app.resources.MenuFragment;
import app.resources.KitsMenuFragment;
import app.resources.MenuSelectionFragment;
import app.resources.PreferenceHelper;
import app.resources.ReqMenuActivity;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.TlsSocketFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;



/**
 * Main screen: a navigation drawer whose items open the menu fragments.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private TextView headerNameView, headerEmailView;
    /**
     * Set in onCreate and read there to change item visibility; it holds the drawer's live menu,
     * so visibility changes show at once.
     */
    Menu navMenu;
    BankActivity bankingBase;
    /**
     * Built in onCreate and shown by logout(), so logout must not run before onCreate has
     * finished.
     */
    private ProgressDialog progressDialog;

    /** Extra naming the screen a ListViewGroup opens in place of its menu. */
    public static final String SCREEN = "com.vstl.mbank.screen";

    /**
     * Opens a screen written as a child of a ListViewGroup (it uses getParent() as its group) inside
     * that group; its back button then returns here.
     */
    public static Intent inGroup(Context context, Class group, Intent screen) {
        // The screen intent rides along as a Parcelable extra under SCREEN. The group activity
        // named by the class is what actually starts, and it reads that extra to decide what to
        // show.
        return new Intent(context, group).putExtra(SCREEN, screen);
    }

    /**
     * Adds the fragment to the given container unless it already holds one.
     */
    private void replaceFragment(Fragment fragment,int frameLayout) {
        // FragmentManager restores an added fragment when the activity is recreated. Skipping a
        // non-empty container stops a second fragment being stacked on top of the restored one.
        if (getSupportFragmentManager().findFragmentById(frameLayout) != null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(frameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Method Name: showExitDialog

     * Purpose: Customer is shown a dialog box when they try to exit the application
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Choosing Yes runs the full logout path, which shows the progress dialog and ends the
        // process when the request finishes.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        // With a null listener, No simply dismisses the dialog and leaves the app as it was.
        builder.setNegativeButton("No", null);
        builder.setMessage("Do you want to exit?");
        builder.setTitle(ResourceIds2.exit_title);
        builder.show();
    }

    /**
     * Filled at the end of onCreate in drawer order and used only to log an item's position;
     * indexOf gives -1 for an item it does not hold.
     */
    List menuItems = new ArrayList<>();

    /**
     * Closes the drawer if it is open, otherwise finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(ResourceIds.drawer_layout);
        // An open drawer absorbs the back press, so a single press never both closes the drawer
        // and leaves the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Opens the fragment that belongs to the selected drawer item and closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        int id = item.getItemId();
        // Marks the tapped item as checked so the drawer highlights the current section.
        item.setChecked(true);
        int index = menuItems.indexOf(item);
        Log.d("TAG", "onNavigationItemSelected: position " + index);

        if (id == ResourceIds.nav_main_menu) {
            fragment = new MainMenuFragment();

        }
        else if (id == ResourceIds.nav_form_services) {
            fragment = new FormServicesFragment();

        }
        else if (id == ResourceIds.nav_deposit) {
            fragment =  new DepositMenuFragment();

        }
        else if (id == ResourceIds.nav_loan) {
            fragment = new LoanMenuFragment();

        }
        else if (id == ResourceIds.nav_requests) {
            fragment = new ReqMenuActivity();

        }
        else if (id == ResourceIds.nav_pash) {
            fragment = new MenuFragment();

        }
        else if (id == ResourceIds.nav_debit_clearing) {
            fragment = new DebitClearingFragment();

        }
        else if (id == ResourceIds.nav_logout) {
            // No fragment is set on this branch, so the current content stays until the dialog's
            // Yes ends the app.
            showExitDialog();

        }
        else if (id == ResourceIds.nav_about) {
            fragment = new MenuSelectionFragment();

        }
        else if (id == ResourceIds.nav_close) {
            // Closes this screen directly, without sending the logout request.
            finish();

        }
        else if (id == ResourceIds.nav_languages) {
            fragment = new KitsMenuFragment();

        }


        // Logout, close and any unmatched id leave fragment null, so the container is not touched
        // for them.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Unlike replaceFragment, replace always swaps out whatever the container holds.
            fragmentTransaction.replace(android.R.id.tabcontent, fragment);
            fragmentTransaction.commit();
        }

        ((DrawerLayout) findViewById(ResourceIds.drawer_layout)).closeDrawer(Gravity.START);
        // Returning true tells NavigationView to show the item as selected.
        return true;
    }

    // positions in BankActivity.menuRightFlags that enable each drawer item
    int[] menuFeatureIndexes = {
            0,
            1,
            25,
            39,
            47,
            64,
            76,
            77,
            10,
            17,
            89,
            54,
            0,
            0,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android refuses it at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        bankingBase = new BankActivity();

        Intent intent = getIntent();
        // A missing extra defaults to 0, which opens the main menu.
        int tabPosition = intent.getIntExtra("com.vstl.mbank.menuposition", 0);
        Log.d("TAG", "tab position: " + tabPosition);
        // Example: an extra of 3 opens LoanMenuFragment. Positions 7, 8 and any value above 9 or
        // below 0 leave the container empty until a drawer item is chosen.
        if (tabPosition == 0) replaceFragment(new MainMenuFragment(), android.R.id.tabcontent);
        else if (tabPosition == 1)
            replaceFragment(new FormServicesFragment(), android.R.id.tabcontent);
        else if (tabPosition == 2)
            replaceFragment(new DepositMenuFragment(), android.R.id.tabcontent);
        else if (tabPosition== 3) replaceFragment(new LoanMenuFragment(), android.R.id.tabcontent);
        else if (tabPosition== 4) replaceFragment(new ReqMenuActivity(), android.R.id.tabcontent);
        else if (tabPosition== 5) replaceFragment(new MenuFragment(), android.R.id.tabcontent);
        else if (tabPosition== 6) replaceFragment(new DebitClearingFragment(), android.R.id.tabcontent);
        else if (tabPosition== 7) {
            // no fragment for this position
        }
        else if (tabPosition== 8) {
            // no fragment for this position
        }
        else if (tabPosition==9) replaceFragment(new KitsMenuFragment(), android.R.id.tabcontent);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.please_wait));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while a logout request is in flight.
        progressDialog.setCancelable(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(ResourceIds.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, ResourceIds2.navigation_drawer_open, ResourceIds2.navigation_drawer_close);
        // syncState after registering lets the toolbar icon match the drawer's current open or
        // closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(ResourceIds.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navMenu = navigationView.getMenu();
        View headerLayout = navigationView.getHeaderView(0);

        headerNameView = (TextView) headerLayout.findViewById(ResourceIds.nav_header_name);
        headerEmailView = (TextView) headerLayout.findViewById(ResourceIds.nav_header_email);
        headerNameView.setText(BankActivity.customerName);
        Log.d("", "onCreate: " + BankActivity.emailId);
        try {
            // A null emailId throws NullPointerException here; the catch turns that into an empty
            // email line instead of a crash.
            headerEmailView.setText(BankActivity.emailId.toLowerCase());
        } catch (Exception e) {
            headerEmailView.setText("");
        }
        // menuFeatureIndexes has 14 entries, so the drawer may hold at most 14 items here. The
        // getItem(13) call below needs at least 14, so the menu must have exactly 14.
        for (int i= 0; i<navMenu.size(); i++) {
            // Example: for i = 2 the flag at menuRightFlags[25] is read. String.valueOf lets the
            // comparison work whatever the element type, and only a value reading "1" keeps the
            // item visible.
            boolean checkerMenu = String.valueOf(BankActivity.menuRightFlags[menuFeatureIndexes[i]]).equalsIgnoreCase("1");
            if (!checkerMenu){
                navMenu.getItem(i).setVisible(false);
            }
        }

        // These settings run after the flag loop, so they win whatever the flags say. Items 12 and
        // 13 map to flag 0 in the loop but are then set here directly.
        navMenu.findItem(ResourceIds.nav_debit_clearing).setVisible(false); // debit clearing
        navMenu.findItem(ResourceIds.nav_languages).setVisible(true);

        navMenu.getItem(0).setVisible(true); // main menu
        navMenu.getItem(10).setVisible(false);
        navMenu.getItem(11).setVisible(false);

        navMenu.getItem(12).setVisible(false);
        navMenu.getItem(13).setVisible(true);

        // The snapshot includes hidden items, so an item's index in menuItems equals its position
        // in the drawer menu.
        for (int i = 0; i < navMenu.size(); i++) {
            menuItems.add(navMenu.getItem(i));
        }
    }


    /**
     * Sends the logout request in the background, then closes the app.
     */
    public void logout() {
        progressDialog.show();
        // A Handler built without a Looper binds to the calling thread's Looper, here the main
        // thread. handleMessage therefore touches the dialog safely, and it ignores the message
        // contents.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                finishAffinity();
                System.exit(0);
            }
        };

        Thread connectionThread = new Thread() {
            public void run() {
                // Stays empty when the response has no entity; the marker check below then finds
                // nothing and the app exits.
                String responseResult = "";

                try {
                    // A fresh random UUID gives each call its own request number. LOGINAUTO falls
                    // back to an empty value when the preference is unset.
                    String logoutRequest = "<VSTLREQUEST><REQUESTTYPE>DOIBLOGOUT</REQUESTTYPE><UNIQUEREQNO>"
                            + UUID.randomUUID().toString() + "</UNIQUEREQNO>" +
                            "<PROGID>-1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL>" +
                            "<APPSERVLOG>APP1</APPSERVLOG>" +
                            "<USERIDLOG>" + BankActivity.userAlphaCode + "</USERIDLOG>" +
                            "<USERALPHACODE>" + BankActivity.userAlphaCode + "</USERALPHACODE>" +
                            "<LOGINAUTO>" + PreferenceHelper.getString(MainActivity.this, "LOGINAUTO", "") + "</LOGINAUTO>" +
                            "<LOGOUTTYPE>99</LOGOUTTYPE>" + BankActivity.requestFooter + "</VSTLREQUEST>";

                    // The checksum is computed over the request before anything is appended, so
                    // these two steps must stay in this order.
                    String checksum = BankActivity.sha512Hash(logoutRequest);
                    String updatedRequest = BankActivity.appendChecksum(logoutRequest, checksum);

                    HttpClient httpClient = createHttpClient();
                    HttpParams httpParameters = httpClient.getParams();
                    // 120 * 1000 = 120000 ms, giving two minutes for the connect and two minutes
                    // for each read wait.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 120 * 1000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 120 * 1000);
                    HttpEntityEnclosingRequestBase httpRequest = new HttpPost("https://apps.lender.example/MWWS/Login.asmx/DoIBLogOut");
                    List nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("strRequest", updatedRequest));
                    // The whole XML travels as one URL-encoded form field named strRequest,
                    // encoded as UTF-8.
                    httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpEntity responseEntity = httpClient.execute(httpRequest).getEntity();

                    if (responseEntity != null) {
                        // Uppercasing makes the later checks case-insensitive; for example,
                        // "<!doctype html>" becomes "<!DOCTYPE HTML>" and is treated as an error
                        // page.
                        responseResult = EntityUtils.toString(responseEntity).toUpperCase();
                        if (responseResult.startsWith("<!DOCTYPE") || responseResult.startsWith("<HTML><HEAD><TITLE>ERROR")) {
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // This holds the marker's position, not a length. A value of 0 or less covers
                    // a missing marker (-1) and a marker at index 0; a body starting
                    // "<VSTLRESPONSE>" gives 1 and passes.
                    int responseLength = responseResult.indexOf("VSTLRESPONSE");
                    if (responseLength <= 0) {
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    String resultCode = BankActivity.parseTagValueChecked(responseResult, "RESULTCODE");
                    // Both branches send the same message, so the result code does not change the
                    // outcome; the app closes either way.
                    if (resultCode.equals("0")) {
                        handler.sendEmptyMessage(0);
                    } else
                        handler.sendEmptyMessage(0);
                    return;
                } catch (ClientProtocolException e) {
                    // Even on a failed request a message is still sent, so the progress dialog is
                    // dismissed and the process ends.
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }

            }
        };

        // logout() returns at once; all network work happens on this thread.
        connectionThread.start();
    }

    /**
     * Method Name:  createHttpClient

     * Purpose: create an http client; falls back to a default client if building it fails
     */
    public static HttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null stream and null password yields an empty keystore, which is handed
            // to TlsSocketFactory.
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            // Strict verification requires the certificate's host names to match the requested
            // host.
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            // A thread-safe connection manager lets this client be used from worker threads such
            // as the one in logout().
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while building the custom client falls back to a client with default
            // settings, so callers always get a non-null client.
            return new DefaultHttpClient();
        }
    }

}
