/*
 * Shows the terms page in a WebView and records the user's answer in a preference: "1" after
 * Accept, "2" after Decline, with "2" also the default when nothing is stored. Until the value is
 * "1", the accept/decline bar is visible and the close and back-key controls open the exit dialog;
 * after that, the bar is hidden and those controls just finish the screen.
 */
package com.torletec;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.LayoutIds;
import app.resources.PreferenceHelper;
import common.StringIds;
import common.ViewIds;

public class TermsAndConditions extends BankActivity {

    private WebView termsWebView;
    private Button acceptButton;
    private Button declineButton;
    private LinearLayout buttonBar;
    ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.termsAndConditions);
        
        // Not cancelable, so the page-load spinner can only be closed by the progress callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);



        // The back image opens the exit dialog even after the terms were accepted, unlike the
        // close image.
        ImageView back_img = (ImageView) findViewById(ViewIds.backImage);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog(TermsAndConditions.this);
            }
        });
        final ImageView t_c = (ImageView) findViewById(ViewIds.closeImage);
        t_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceHelper.getString(getApplicationContext(), BankActivity.termsAcceptedKey, "2").equals("1")) {
                    finish();
                } else {
                    showExitDialog(TermsAndConditions.this);
                }
            }
        });
        acceptButton = (Button) findViewById(ViewIds.acceptButton);
        declineButton = (Button) findViewById(ViewIds.declineButton);
        termsWebView = (WebView) findViewById(ViewIds.termsWebView);
        buttonBar = (LinearLayout) findViewById(ViewIds.buttonBar);
        // A plain WebViewClient keeps link navigation inside this view instead of handing URLs to
        // another app.
        termsWebView.setWebViewClient(new WebViewClient());
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.getSettings().setLoadWithOverviewMode(true);
        @SuppressWarnings("deprecation")
        WebSettings webSettings = termsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        termsWebView.setWebChromeClient(new WebChromeClient() {

            // Shows on every progress update and dismisses only at 100, so the spinner stays up
            // until the page finishes.
            public void onProgressChanged(WebView view, int progress) {
                progressDialog.show();
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });
        // Both branches load the same page; they differ only in whether the accept/decline bar is
        // shown.
        if (!PreferenceHelper.getString(getApplicationContext(), BankActivity.termsAcceptedKey, "2").equals("1")) {
            termsWebView.loadUrl("https://mobile.bankservice.example/MWWS/termsconditions.htm");

            buttonBar.setVisibility(View.VISIBLE);
        } else {
            termsWebView.loadUrl("https://mobile.bankservice.example/MWWS/termsconditions.htm");
            buttonBar.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving "1" is what later lets the close control and the back key simply finish
                // this screen.
                PreferenceHelper.putString(getApplicationContext(), BankActivity.termsAcceptedKey, "1");
                finish();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores "2" explicitly and then asks whether to exit.
                PreferenceHelper.putString(getApplicationContext(), BankActivity.termsAcceptedKey, "2");
                showExitDialog(TermsAndConditions.this);
            }
        });
    }
    
    /**
     * Opens the exit dialog whether or not the terms were accepted.
     */
    public void onBackPressed() {
        showExitDialog(TermsAndConditions.this);
    }

    /**
     * Consumes the back key: it finishes once the terms are accepted and otherwise opens the exit
     * dialog. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (PreferenceHelper.getString(getApplicationContext(), BankActivity.termsAcceptedKey, "2").equals("1")) {
                    finish();
                } else {
                    showExitDialog(TermsAndConditions.this);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
