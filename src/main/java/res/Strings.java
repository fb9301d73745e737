/*
 * Maps field names to generated string ids, all copied from R.string.
 */
package res;

import com.torletec.R;

/**
 * String resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Strings {
	public static int acceptTerms = R.string.accept_terms;
	/**
	 * This is the same R.string.app_title as resources.AppStrings.appTitle.
	 */
	public static int appTitle = R.string.app_title;
	public static int checksumMismatch = R.string.checksum_mismatch;
	public static int confirmMobileNumber = R.string.confirm_mobile_number;
	public static int dialogButton = R.string.dialog_button;
	public static int enterAmount = R.string.enter_amount;
	public static int enterEmailPin = R.string.enter_email_pin;
	public static int enterTpin = R.string.enter_tpin;
	public static int errorGeneral = R.string.error_general;
	public static int errorHtmlPage = R.string.error_html_page;
	public static int errorInvalidResponse = R.string.error_invalid_response;
	public static int errorNetwork = R.string.error_network;
	public static int errorProtocol = R.string.error_protocol;
	public static int errorServer = R.string.error_server;
	/**
	 * noNetwork, progressMessage and selectPrompt share their resources with res.StringIds, so an
	 * edit to one of those strings shows wherever either field is used.
	 */
	public static int noNetwork = R.string.no_network;
	public static int progressMessage = R.string.progress_message;
	public static int selectBeneficiary = R.string.select_beneficiary;
	public static int selectDebitAccount = R.string.select_debit_account;
	public static int selectPrompt = R.string.select_prompt;
	public static int transactionReference = R.string.transaction_reference;
}
