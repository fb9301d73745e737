/*
 * Runs the banking app's launch screen. On create it builds the shared dialogs and a request
 * footer, then stops on an alert if USB debugging is on or the device looks rooted; otherwise it
 * checks runtime permissions. When all permissions are held, or the first result of the request is
 * granted, fetchBankContacts posts a signed XML request on a worker thread. The worker parses tags
 * from the upper-cased response into inherited fields and preferences, then signals a main-thread
 * Handler. That handler shows an update prompt or an error alert, or opens one of two login
 * screens based on device-binding state, as the location callbacks also do.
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


import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.AnimIds;
import common.DrawableIds;
import common.LayoutIds;
import app.resources.PreferenceHelper;
import common.StringIds;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;




public class Splash extends BankActivity implements LocationListener {
     /**
      * Shown while the bank-contact request runs; the result handler dismisses it before acting on
      * the outcome.
      */
     ProgressDialog progressDialog;
    /**
     * An empty value means the last request succeeded. The worker thread sets it on every path
     * before it sends the result message, and the handler reads it on the main thread.
     */
    private String errorMessage;
    /**
     * Reused for the error, no-connection, USB-debugging and rooted-device messages; its only
     * button ends the activity, so each of these is a dead end.
     */
    AlertDialog.Builder alertDialog;
    /**
     * Non-cancelable prompt shown when the server reports a version; its button sends the user to
     * the store and ends the activity.
     */
    AlertDialog.Builder updateDialog;
    
    /**
     * Holds the response body upper-cased, so tag names and values read from it are upper-case
     * too.
     */
    String serverResponse = null;
    /**
     * requestXml first holds the bare request, then is replaced by the version with the checksum
     * appended.
     */
    private String requestXml = "", requestSignature = "";
    /**
     * A non-empty value makes the result handler show the update prompt instead of logging in.
     */
    private String latestVersion = "";
    
    /**
     * Used only by the location callbacks, which stop updates on it before moving on.
     */
    LocationManager locationManager;

    /**
     * Requested together under request code 100, which onRequestPermissionsResult matches.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.USE_BIOMETRIC,
            Manifest.permission.USE_FINGERPRINT,
            Manifest.permission.CAMERA
    };

/**
 * Stops at the first permission not granted. An empty array returns true.
 */
private boolean hasPermissions(String[] permissions) {
    for (String perm : permissions) {
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
    }
    return true;
}

/**
 * Fetches immediately when everything is already granted; otherwise the fetch waits for
 * onRequestPermissionsResult.
 */
private void checkPermissions() {
        if (hasPermissions(permissions)) {
            fetchBankContacts();
        } else {
            // The rationale is only queried; the permissions are requested either way
            for (String perm : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    break;
                }
            }
            // Code 100 must match the check in onRequestPermissionsResult, or the activity
            // finishes instead of fetching.
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    /**
     * Null build tags count as a non-test build.
     */
    private static boolean isTestBuild() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }
    
    /**
     * Checks each fixed path for existence; the first path that exists returns true.
     */
    private static boolean hasSuperuserFiles() {
        String[] paths = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
        };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
    
    /**
     * Runs `which su`; any output line means su is on the path. Any throwable, such as the which
     * binary not existing, is read as not rooted. The process is destroyed in finally on every
     * path.
     */
    private static boolean hasSuCommand() {
        Process process = null;
        try {
            String[] cmd = new String[] { "/system/xbin/which", "su" };
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            return (line != null);
        } catch (Throwable t) {
            return false;
        }
        finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Picks LoginActivity when both the bound user id and bound mobile number are empty, or when
     * deviceBindFlag is "0"; otherwise it picks loginnew. For example, an empty user id with a
     * stored mobile number and flag "1" goes to loginnew.
     */
    private void navigateToLogin() {
        try {
            finish();
            if ((PreferenceHelper.getString(getApplicationContext(), deviceBindUserIdKey, "").equals("")
                    && PreferenceHelper.getString(getApplicationContext(), deviceBindMobNoKey, "").equals(""))
                    || deviceBindFlag.equals("0")) {
                finish();
                Intent iLogin = new Intent(Splash.this, LoginActivity.class);
                overridePendingTransition(AnimIds.enter, AnimIds.exit);
                startActivity(iLogin);
            } else {
                finish();
                Intent iLogin = new Intent(Splash.this, loginnew.class);
                overridePendingTransition(AnimIds.enter, AnimIds.exit);
                startActivity(iLogin);
            }
        } catch (SecurityException e) { e.printStackTrace();
        }
    }
    /**
     * Builds the handler first so the worker can signal it. Without a network it only shows a
     * delayed alert.
     */
    private void fetchBankContacts() {
        // Created on the main thread, since both callers run there, so handleMessage can touch
        // dialogs. The message carries nothing; all results travel through fields.
        final Handler resultHanlder = new Handler() {
            public void handleMessage(Message msg) {
                progressDialog.dismiss();

                // The version check wins over both success and error, so a reported version always
                // blocks login.
                if (latestVersion != null && !TextUtils.isEmpty(latestVersion)) {
                    updateDialog.setMessage("A new version of " + getResources().getString(StringIds.appName) + " is available. Please update to version " + latestVersion + " now.");
                    updateDialog.show();
                } else {
                    // Success path: stores the login code, refreshes the footer and then
                    // navigates.
                    if (errorMessage.length() == 0) {
                        try {
                            // Stores LOGINALPHACODE under userIdKey, the same value the worker
                            // also saved under deviceBindUserIdKey.
                            PreferenceHelper.putString(getApplicationContext(), userIdKey, parseTagValue(serverResponse, "LOGINALPHACODE"));
                            
                            // Settings.Global "device_name" may be absent, in which case the code
                            // falls back to the manufacturer and model, e.g. "Acme X1".
                            String device_name = Settings.Global.getString(getContentResolver(), "device_name");
                            try {
                                androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            } catch (SecurityException e) { e.printStackTrace(); }
                            
                            if (device_name == null) {
                                device_name = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                            }
                            
                            // Rebuilt here because userId was only just set by the worker, so
                            // later requests log the bound user. The onCreate footer had the
                            // earlier value.
                            requestFooter = "<CLIENTIPLOG>" + BankActivity.getLocalIpAddress() + "</CLIENTIPLOG><SESSIDLOG>" + BankActivity.sessionTimestamp + "</SESSIDLOG><SESSIONID>" + BankActivity.sessionTimestamp + "</SESSIONID><LOGAUTO>" + loginAuto + "</LOGAUTO><USERIDLOG>" + userId + "</USERIDLOG><CLIENTDEVICELOG>" + device_name + "|" + androidId + "|" + latitude + "|" + longitude + "|0|0</CLIENTDEVICELOG>";

                        } catch (Exception e) {}

                        // Runs even if building the footer threw, since that exception is
                        // swallowed above.
                        navigateToLogin();
                    } else {
                        alertDialog.setMessage(errorMessage);
                        alertDialog.show();
                    }
                }
            }
        };

        // No request is made offline; the alert appears after 1500 ms and its OK button ends the
        // activity.
        if (BankActivity.isNetworkAvailable(Splash.this)) {
            progressDialog.show();
            
            // Network I/O stays off the main thread. Results are handed back only through fields
            // and resultHanlder.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                        // With a stored quick-access PIN, the request sends it XOR-encoded plus
                        // the passbook user id. Without one, it sends an empty DEVICEMPIN and the
                        // old bound user id.
                        String deviceMPIN = PreferenceHelper.getString(Splash.this, BankActivity.quickAccessPinKey, "");
                        String deviceMPINXmlData = "";
                        if (deviceMPIN.length() > 0)
                            deviceMPINXmlData = "<DEVICEMPIN>" + xorEncodeBase64(PreferenceHelper.getString(Splash.this, BankActivity.quickAccessPinKey, "")) + "</DEVICEMPIN><USERALPHACODE>" + PreferenceHelper.getString(getApplicationContext(), BankActivity.passbookUserIdKey, "") + "</USERALPHACODE>";
                        else
                            deviceMPINXmlData = "<DEVICEMPIN></DEVICEMPIN><USERALPHACODE>" + PreferenceHelper.getString(getApplicationContext(), BankActivity.deviceBindUserIdOldKey, "") + "</USERALPHACODE>";

                        // A fresh random UUID makes each request number unique. The footer comes
                        // from onCreate on the first launch path.
                        requestXml = "<VSTLREQUEST><REQUESTTYPE>BANKSMSCONTACT</REQUESTTYPE><UNIQUEREQNO>" + java.util.UUID.randomUUID().toString() + "</UNIQUEREQNO><PROGID>1</PROGID><CHANNEL>MB</CHANNEL><SUBCHANNEL>MB</SUBCHANNEL><MOBILEOSCODE>AND</MOBILEOSCODE><DEVICEIMEI>" + androidId + "</DEVICEIMEI>" + deviceMPINXmlData + "<DEVICEMOB>" + PreferenceHelper.getString(Splash.this, BankActivity.deviceBindMobNoKey, "") + "</DEVICEMOB><MBANKVERSION>" + BankActivity.appVersion + "</MBANKVERSION><APPSERVLOG>APP1</APPSERVLOG>" + BankActivity.requestFooter + "</VSTLREQUEST>";
                        // The hash covers the XML before the checksum is attached, so the order of
                        // these two lines matters.
                        requestSignature = sha512Hash(requestXml);
                        requestXml = appendChecksum(requestXml, requestSignature);
                        // Cleared before the call so a stale message cannot make a successful
                        // response look failed.
                        errorMessage = "";
                        HttpClient httpClient = BankActivity.createHttpClient();
                        HttpParams params = httpClient.getParams();
                        // Both the connect and read timeouts are 120000 ms, i.e. two minutes each.
                        HttpConnectionParams.setConnectionTimeout(params, 120000);
                        HttpConnectionParams.setSoTimeout(params, 120000);

                        HttpEntityEnclosingRequestBase request = new HttpPost("https://mobile.bankservice.example/MWWS/USSDService.asmx/GetBankContactForSMSReceipt");
                        List nameValuePairs = new ArrayList<>();
                        // The whole signed XML goes in one URL-encoded UTF-8 form field named
                        // strRequest.
                        nameValuePairs.add(new BasicNameValuePair("strRequest", requestXml));
                        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        HttpEntity httpEntity = httpClient.execute(request).getEntity();
                        
                        String responseStr;
                        // With no entity, serverResponse keeps its previous value, which is null
                        // on the first request.
                        if (httpEntity != null) {
                            responseStr = EntityUtils.toString(httpEntity);
                            serverResponse = responseStr.toUpperCase();

                            // HTML instead of XML means a wrong or error page. A DOCTYPE start
                            // maps to the unexpected-page text, and an error title maps to the
                            // server-error text. The early return skips tag parsing.
                            if (serverResponse.toUpperCase().startsWith("<!DOCTYPE") || serverResponse.toUpperCase().startsWith("<HTML><HEAD><TITLE>ERROR")) {
                                if (serverResponse.toUpperCase().startsWith("<!DOCTYPE")) errorMessage = getResources().getString(StringIds.unexpectedPageMessage);
                                else errorMessage = getResources().getString(StringIds.serverErrorMessage);
                                resultHanlder.sendEmptyMessage(0);
                                return;
                            }
                        }
                        
                        // RESULTCODE "0" is success; any other value shows RESULTDESC as the
                        // error.
                        if (parseTagValue(serverResponse, "RESULTCODE").equals("0")) {
                            PreferenceHelper.putString(getApplicationContext(), "SMSCHECK", parseTagValue(serverResponse, "SMSCHECK"));
                            latestVersion = parseTagValue(serverResponse, "VERCODE");
                            deviceBindFlag = parseTagValue(serverResponse, "DEVICEBIND");
                            PreferenceHelper.putString(Splash.this, BankActivity.deviceBindUserIdKey, parseTagValue(serverResponse, "LOGINALPHACODE"));
                            deviceBindCheck = parseTagValue(serverResponse, "DEVICEBINDCHECK");
                            trnDate = parseTagValue(serverResponse, "WORKINGDATE");
                            mpinSet = parseTagValue(serverResponse, "MPINSET");
                            userId = parseTagValue(serverResponse, "USERID");
                            loginAlphaCode = parseTagValue(serverResponse, "LOGINALPHACODE");
                            userAlphaCode = userId;
                            PreferenceHelper.putString(getApplicationContext(), BankActivity.passbookWorkingDateKey, parseTagValue(serverResponse, "WORKINGDATE"));
                            // Clears the stored quick-access PIN. The next launch therefore sends
                            // an empty DEVICEMPIN and the old bound user id.
                            PreferenceHelper.putString(Splash.this, BankActivity.quickAccessPinKey, ""); 
                            
                            errorMessage = "";
                            resultHanlder.sendEmptyMessage(0);
                        } else {
                            errorMessage = parseTagValue(serverResponse, "RESULTDESC");
                            resultHanlder.sendEmptyMessage(0);
                           }
                    } catch (Exception e) { e.printStackTrace();
                        // Any exception, including one thrown while parsing after a good response,
                        // becomes the generic request-failed message.
                        errorMessage = getResources().getString(StringIds.requestFailedMessage);
                        resultHanlder.sendEmptyMessage(0);
                    }
                }
            };
            thread.start();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.setMessage("No Internet Connection");
                    alertDialog.show();
                }
            }, 1500);
        }
    }



    /**
     * Short-circuits, so the su process is only spawned when the build-tag and file checks both
     * fail.
     */
    public static boolean isDeviceRooted() {
        return isTestBuild() || hasSuperuserFiles() || hasSuCommand();
    }
    /**
     * Order matters: sessionTimestamp and appVersion are set before the footer and request use
     * them, and every dialog is built before any branch can show one.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.splash);
        
        // Used as both SESSIDLOG and SESSIONID in the request footer.
        sessionTimestamp = System.currentTimeMillis();

        try {
            // Sent as MBANKVERSION; if the package lookup fails, appVersion keeps its prior value.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        updateDialog = new AlertDialog.Builder(this);
        updateDialog.setTitle(StringIds.dialogTitle);
        updateDialog.setCancelable(false);
        // Tries the store app's market URI first and falls back to the web store page when no
        // activity handles it. The screen ends either way.
        updateDialog.setNeutralButton("Update App", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();
                }
            });
            
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(StringIds.dialogTitle);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            });
            
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.loadingMessage));
        progressDialog.setTitle(StringIds.dialogTitle);
        progressDialog.setIndeterminate(true);
        progressDialog.setIcon(DrawableIds.dialogIcon);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);


            String device_name = Settings.Global.getString(getContentResolver(), "device_name");
            try {
                androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (SecurityException e) { e.printStackTrace(); }
            
            if (device_name == null) {
                device_name = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
            }
            
            requestFooter = "<CLIENTIPLOG>" + BankActivity.getLocalIpAddress() + "</CLIENTIPLOG><SESSIDLOG>" + BankActivity.sessionTimestamp + "</SESSIDLOG><SESSIONID>" + BankActivity.sessionTimestamp + "</SESSIONID><LOGAUTO>" + loginAuto + "</LOGAUTO><USERIDLOG>" + userId + "</USERIDLOG><CLIENTDEVICELOG>" + device_name + "|" + androidId + "|" + latitude + "|" + longitude + "|0|0</CLIENTDEVICELOG>";


            // ADB_ENABLED is read with a default of 0, so only an explicit 1 blocks the app.
            if (android.provider.Settings.Secure.getInt(getApplicationContext().getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 0) == 1) {
           
            alertDialog.setMessage("USB Debugging On. Please turnoff from Setting->Developer Option->USB Debugging Off");
            alertDialog.show();
        } else if (isDeviceRooted()) {
            alertDialog.setMessage("Your Phone Is Rooted. You Can't Access The App.");
            alertDialog.show();
        } else {
            // 300000 ms, i.e. a five-minute session timeout, set only when the device checks pass.
            BankActivity.sessionTimeout = 300000L;
            checkPermissions();
        }
    }

    /**
     * Stores the fix as strings for later footers, stops updates, then routes to a login screen
     * with the same rule as navigateToLogin. errorMessage is overwritten with the coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        errorMessage = "Current Location :" + location.getLatitude() + " , " + location.getLongitude();
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        progressDialog.dismiss();
        locationManager.removeUpdates(this);
        finish();
        if ((PreferenceHelper.getString(getApplicationContext(), deviceBindUserIdKey, "").equals("")
                    && PreferenceHelper.getString(getApplicationContext(), deviceBindMobNoKey, "").equals(""))
                    || deviceBindFlag.equals("0")) {
            finish();
            Intent iLogin = new Intent(Splash.this, LoginActivity.class);
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
            startActivity(iLogin);
        } else {
            finish();
            Intent iLogin = new Intent(Splash.this, loginnew.class);
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
            startActivity(iLogin);
        } }

    /**
     * Stops updates and routes to a login screen with the same binding rule, without waiting for a
     * location.
     */
    @Override
    public void onProviderDisabled(String provider) {
        errorMessage = "Please Enable GPS and Internet";
        progressDialog.dismiss();
        locationManager.removeUpdates(this);
        if ((PreferenceHelper.getString(getApplicationContext(), deviceBindUserIdKey, "").equals("")
                    && PreferenceHelper.getString(getApplicationContext(), deviceBindMobNoKey, "").equals(""))
                    || deviceBindFlag.equals("0")) {
            finish();
            Intent iLogin = new Intent(Splash.this, LoginActivity.class);
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
            startActivity(iLogin);
        } else {
            finish();
            Intent iLogin = new Intent(Splash.this, loginnew.class);
            overridePendingTransition(AnimIds.enter, AnimIds.exit);
            startActivity(iLogin);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Only the first grant result decides, so READ_PHONE_STATE granted with CAMERA denied still
     * fetches. An empty result array leaves the screen as is, and any other request code finishes
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchBankContacts();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }
}
