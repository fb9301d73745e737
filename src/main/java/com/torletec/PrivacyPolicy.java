package com.torletec;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import common.LayoutIds;
import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * Class : PrivacyPolicy

 * Purpose: Allow the customer to see the privacy policy
 */

public class PrivacyPolicy extends BankActivity {

    private WebView webView;
    ProgressDialog progressDialog;

    /**
     * Method Name: onBackPressed

     * Purpose: Customer is shown a dialog box when they press the back button
     */
    @Override
    public void onBackPressed() {
        showExitDialog(this);
    }

    /**
     * Sets up the buttons and loads the privacy policy page into the web view.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activity_privacy_policy);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        ((ImageView) findViewById(ResourceIds.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(PrivacyPolicy.this);
            }
        });
        ((ImageView) findViewById(ResourceIds.close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(ResourceIds.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // enable javascript
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressDialog.show();
                if(progress == 100){
                    progressDialog.dismiss();
                }
            }
        });
        webView.loadUrl("https://apps.lender.example/MWWS/privacy.html");
    }

    /**
     * Method Name:  onKeyDown

     * Purpose: On the back key, shows the exit dialog unless the terms were accepted, in which case the screen closes
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String termsAccepted = PreferenceHelper.getString(getApplicationContext(), termsAcceptedKey, "2");
            if (!termsAccepted.equals("1")) {
                showExitDialog(this);
            } else { // terms accepted
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
