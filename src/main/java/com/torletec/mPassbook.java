/*
 * Gates the passbook screen behind a PIN typed into four separate fields. A saved registration
 * flag picks one of two layouts: a setup panel when no flag is saved, otherwise the login panel.
 * Watchers on the four fields mask each field and move focus forward or back as text is typed or
 * deleted, using 250 ms delayed focus requests. Submit joins the four fields and compares the
 * result with the PIN saved under mPassbookPinKey. A match shows a progress dialog for 2.5
 * seconds, then closes this screen and opens ViewPassbook.
 */
package com.torletec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.PreferenceHelper;
import app.resources.ResourceIds;
import resources.LayoutIds;
import app.resources.ResourceIds2;

public class mPassbook extends BankActivity {

    /**
     * One builder is kept for the screen; each show() call builds and shows a new dialog from it.
     */
    private AlertDialog.Builder invalidPinDialog;

    private RelativeLayout setupLayout;
    private LinearLayout loginLayout;

    private Button registerButton;
    private ImageView closeIcon;
    private TextView forgotPinLabel;

    private EditText pinField1, pinField2, pinField3, pinField4;
    private Button submitButton;

    /**
     * Shown only during the 2500 ms pause after a correct PIN.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Back closes this screen rather than returning to any earlier state inside it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.mpassbook);

        progressDialog = new ProgressDialog(mPassbook.this);
        progressDialog.setMessage(getResources().getString(ResourceIds2.progressMessage));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it during the delay before ViewPassbook
        // opens.
        progressDialog.setCancelable(false);

        setupLayout = (RelativeLayout) findViewById(ResourceIds.setupLayout);
        registerButton = (Button) findViewById(ResourceIds.registerButton);

        loginLayout = (LinearLayout) findViewById(ResourceIds.loginLayout);
        closeIcon = (ImageView) findViewById(ResourceIds.closeIcon);
        forgotPinLabel = (TextView) findViewById(ResourceIds.forgotPinLabel);

        pinField1 = (EditText) findViewById(ResourceIds.pinField1);
        pinField2 = (EditText) findViewById(ResourceIds.pinField2);
        pinField3 = (EditText) findViewById(ResourceIds.pinField3);
        pinField4 = (EditText) findViewById(ResourceIds.pinField4);

        submitButton = (Button) findViewById(ResourceIds.submitButton);

        invalidPinDialog = new AlertDialog.Builder(mPassbook.this);
        invalidPinDialog.setTitle(ResourceIds2.invalidPinTitle);
        // Title and button come from resource ids, while the message is a literal string.
        invalidPinDialog.setMessage("Invalid Pin!");
        invalidPinDialog.setPositiveButton(ResourceIds2.okLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Any non-empty text in the first field sends focus to pinField2 after 250 ms and masks
        // the field; deleting text here moves focus nowhere.
        pinField1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            // Both requests run in one pass, so the later one wins and focus lands
                            // on pinField2.
                            pinField1.requestFocus();
                            pinField2.requestFocus();
                        }
                    }, 250);

                    pinField1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        // Emptying pinField2, for example by deleting its character, sends focus back to
        // pinField1.
        pinField2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    pinField1.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    // Non-empty text moves focus to pinField3 at once. After 250 ms the two posted
                    // runnables fire in posting order: focus goes to pinField1, then pinField2,
                    // then pinField3, ending where the immediate request put it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField1.requestFocus();
                        }
                    }, 250);


                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField2.requestFocus();
                            pinField3.requestFocus();
                        }
                    }, 250);

                    pinField3.requestFocus();
                }

                // Masking is applied on every change, including when the field becomes empty.
                pinField2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Works like pinField2's watcher one step later: emptying goes back to pinField2, and
        // typing ends focus on pinField4 after the delayed runnables cycle through fields 1 to 3.
        pinField3.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    pinField2.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField1.requestFocus();
                        }
                    }, 250);


                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField2.requestFocus();
                        }
                    }, 250);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField3.requestFocus();
                            pinField4.requestFocus();
                        }
                    }, 250);

                    pinField4.requestFocus();
                }

                pinField3.setTransformationMethod(PasswordTransformationMethod.getInstance());

            }
        });

        // Emptying goes back to pinField3. Typing posts four runnables with the same delay that
        // walk focus from pinField1 to pinField4 in order, so focus stays on the last field.
        pinField4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    pinField3.requestFocus();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField1.requestFocus();
                        }
                    }, 250);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField2.requestFocus();
                        }
                    }, 250);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField3.requestFocus();

                        }
                    }, 250);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            pinField4.requestFocus();

                        }
                    }, 250);


                }

                pinField4.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }


        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejects the PIN if any field is empty; for example, "1", "2", "", "4" is
                // rejected without checking the saved PIN.
                if (pinField1.getText().toString().equals("") || pinField2.getText().toString().equals("")
                        || pinField3.getText().toString().equals("") || pinField4.getText().toString().equals("")) {

                    // Clearing fields 2 to 4 fires their watchers, which pull focus backward one
                    // field each. The explicit request below then settles focus on pinField1.
                    pinField1.setText("");
                    pinField2.setText("");
                    pinField3.setText("");
                    pinField4.setText("");

                    invalidPinDialog.show();
                    pinField1.requestFocus();
                } else {
                    // Joins the fields in order, so "1", "2", "3", "4" becomes "1234".
                    String pinEntered = pinField1.getText().toString() + pinField2.getText().toString() + pinField3.getText().toString()
                            + pinField4.getText().toString();

                    // pinEntered has at least four characters here, so the "" default for an
                    // unsaved PIN can never match.
                    if (PreferenceHelper.getString(getApplicationContext(), mPassbookPinKey, "").equals(pinEntered)) {

                        progressDialog.show();

                        // The same activity is finished before ViewPassbook starts, so Back from
                        // the passbook does not return to this PIN screen.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                progressDialog.dismiss();
                                finish();

                                Intent transferActivity = new Intent(getApplicationContext(), ViewPassbook.class);
                                startActivity(transferActivity);
                            }
                        }, 2500);
                    } else {

                        // A wrong PIN clears every field, with the same backward focus chain as
                        // above, before focus is forced to pinField1.
                        pinField1.setText("");
                        pinField2.setText("");
                        pinField3.setText("");
                        pinField4.setText("");

                        pinField1.requestFocus();
                        invalidPinDialog.show();

                    }
                }

            }
        });

        forgotPinLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN screen stays open under ForgetMPin, so returning from it lands back
                // here.
                Intent forgetPin = new Intent(getApplicationContext(), ForgetMPin.class);
                startActivity(forgetPin);
            }
        });

        // A missing or empty registration flag means setup is still needed; any non-empty saved
        // value shows the login panel instead.
        if (PreferenceHelper.getString(this, registerCompleteKey, "").equals("")) {
            setupLayout.setVisibility(RelativeLayout.VISIBLE);
            loginLayout.setVisibility(RelativeLayout.GONE);
        } else {
            setupLayout.setVisibility(RelativeLayout.GONE);
            loginLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this screen from the back stack, so leaving registration
                // does not return to the setup panel.
                finish();
                Intent i = new Intent(getApplicationContext(), MPassbookRegistration.class);
                startActivity(i);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing works the same in both the setup and login panels.
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by finishing here, and the key event is still passed on to the
        // superclass afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }


}
