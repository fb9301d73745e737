/*
 * Callback that receives an Integer error code and a message string.
 */
package app.resources;

public interface ResultCallback {
	void onResult(Integer errorCode, String errString);
}
