/*
 * Maps field names to generated string ids, all copied from R.string.
 */
package res;

import com.torletec.R;

/**
 * String resource ids the screens read through this class, taken from the generated R.
 */
public abstract class StringIds {
	public static int accountPrompt = R.string.account_prompt;
	public static int accountRequired = R.string.account_required;
	/**
	 * checksumErrorMessage, htmlResponseError and invalidResponse share their R.string entries
	 * with resources.AppStrings.
	 */
	public static int checksumErrorMessage = R.string.checksum_error_message;
	public static int connectionError = R.string.connection_error;
	public static int creditLabel = R.string.credit_label;
	public static int debitLabel = R.string.debit_label;
	/**
	 * dialogTitle and ok name the same resources as common.StringIds, and dialogTitle also matches
	 * resources.AppStrings.dialogTitle.
	 */
	public static int dialogTitle = R.string.dialog_title;
	public static int groupCodeRequired = R.string.group_code_required;
	public static int htmlResponseError = R.string.html_response_error;
	public static int invalidResponse = R.string.invalid_response;
	public static int invalidResponseMessage = R.string.invalid_response_message;
	public static int neutralButtonText = R.string.neutral_button_text;
	public static int noNetwork = R.string.no_network;
	public static int ok = R.string.ok;
	/**
	 * progressMessage and selectPrompt also appear in res.Strings and resources.AppStrings, and
	 * noNetwork appears in res.Strings, all pointing at the same R.string entries.
	 */
	public static int progressMessage = R.string.progress_message;
	public static int protocolError = R.string.protocol_error;
	public static int requestFailedMessage = R.string.request_failed_message;
	public static int requestSuccessful = R.string.request_successful;
	public static int selectAccount = R.string.select_account;
	public static int selectAccountMessage = R.string.select_account_message;
	public static int selectPrompt = R.string.select_prompt;
	public static int serverErrorMessage = R.string.server_error_message;
	public static int serverErrorResponse = R.string.server_error_response;
}
