/*
 * Maps field names to generated string ids, all copied from R.string.
 */
package common;

import com.torletec.R;

/**
 * String resource ids the screens read through this class, taken from the generated R.
 */
public abstract class StringIds {
	/**
	 * dialogTitle, ok, requestFailedMessage, selectAccount and serverErrorMessage name the same
	 * R.string entries as res.StringIds, so editing one of those texts changes what both classes
	 * refer to.
	 */
	public static int alertTitle = R.string.alert_title;
	public static int appName = R.string.app_name;
	public static int dialogTitle = R.string.dialog_title;
	public static int loadingMessage = R.string.loading_message;
	public static int noConnection = R.string.no_connection;
	public static int ok = R.string.ok;
	public static int requestFailed = R.string.request_failed;
	public static int requestFailedMessage = R.string.request_failed_message;
	public static int selectAccount = R.string.select_account;
	public static int serverErrorMessage = R.string.server_error_message;
	public static int unexpectedPageMessage = R.string.unexpected_page_message;
}
