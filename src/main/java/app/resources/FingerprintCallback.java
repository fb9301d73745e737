/*
 * Starts a fingerprint scan and reacts to its results. The scan runs only if the USE_FINGERPRINT
 * permission has been granted. On error, failure or help, the shared BankActivity.sessionValueX is
 * set to "0" and a toast is shown. On success, login is handed to loginnew.loginWithStoredPin with
 * the stored context.
 */
package app.resources;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.torletec.BankActivity;
import com.torletec.loginnew;

public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
	//declaration..
	private Context context;

	// constructor..
	public FingerprintCallback(Context $context) {
		context = $context;
	}

	public void startAuthentication(FingerprintManager $fingerprintManager, FingerprintManager.CryptoObject $cryptoObject) {
		CancellationSignal cancellationSignal = new CancellationSignal();

		// A result other than 0 (PERMISSION_GRANTED) ends the call quietly, so no scan starts and
		// none of the callbacks below run.
		if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != 0) {
			return;
		}
		// The flags are 0 and the handler is null, so the framework delivers the callbacks on the
		// main thread.
		$fingerprintManager.authenticate($cryptoObject, cancellationSignal, 0, this, null);
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		// All three non-success callbacks reset sessionValueX to "0". Only
		// onAuthenticationSucceeded leaves it unchanged.
		BankActivity.sessionValueX = "0";
		Toast toast = Toast.makeText(context, "Fingerprint Authentication error\n" + errString, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onAuthenticationFailed() {
		BankActivity.sessionValueX = "0";
		Toast toast = Toast.makeText(context, "Fingerprint Authentication failed", Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		BankActivity.sessionValueX = "0";
		Toast toast = Toast.makeText(context, "Fingerprint Authentication help\n" + helpString, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		Toast toast = Toast.makeText(context, "Fingerprint Authentication succeeded.", Toast.LENGTH_LONG);
		toast.show();
		// The context given to the constructor is passed on, so it must be usable for starting the
		// login flow.
		loginnew.loginWithStoredPin(context);
	}

}
