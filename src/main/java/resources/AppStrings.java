/*
 * Maps field names to generated string ids, all copied from R.string.
 */
package resources;

import com.torletec.R;

/**
 * String resource ids the screens read through this class, taken from the generated R.
 */
public abstract class AppStrings {
	/**
	 * Several entries share a resource with other holder classes, so editing that string changes
	 * every field that names it.
	 */
	public static int accountNameLabel = R.string.account_name_label;
	public static int accountNumberLabel = R.string.account_number_label;
	public static int accountStatusLabel = R.string.account_status_label;
	public static int actionLabel = R.string.action_label;
	public static int activeUsersTitle = R.string.active_users_title;
	/**
	 * appTitle holds the same R.string.app_title as res.Strings.appTitle.
	 */
	public static int appTitle = R.string.app_title;
	/**
	 * baseType2Label through baseType6Label are five separate resources, one per field.
	 */
	public static int baseType2Label = R.string.base_type2_label;
	public static int baseType3Label = R.string.base_type3_label;
	public static int baseType4Label = R.string.base_type4_label;
	public static int baseType5Label = R.string.base_type5_label;
	public static int baseType6Label = R.string.base_type6_label;
	/**
	 * checksumErrorMessage matches res.StringIds.checksumErrorMessage, while checksumMismatchError
	 * is a different resource from res.Strings.checksumMismatch.
	 */
	public static int checksumErrorMessage = R.string.checksum_error_message;
	public static int checksumMismatchError = R.string.checksum_mismatch_error;
	public static int confirmCheckMessage = R.string.confirm_check_message;
	public static int currencyLabel = R.string.currency_label;
	public static int deleteSuccessMessage = R.string.delete_success_message;
	/**
	 * This is the same R.string.dialog_title as common.StringIds.dialogTitle and
	 * res.StringIds.dialogTitle.
	 */
	public static int dialogTitle = R.string.dialog_title;
	public static int disableLink = R.string.disable_link;
	public static int dismissButton = R.string.dismiss_button;
	public static int doctypeErrorMessage = R.string.doctype_error_message;
	public static int enableLink = R.string.enable_link;
	public static int glNameLabel = R.string.gl_name_label;
	public static int htmlErrorMessage = R.string.html_error_message;
	/**
	 * htmlResponseError and invalidResponse share resources with res.StringIds, while
	 * htmlErrorMessage and invalidResponseError are separate strings.
	 */
	public static int htmlResponseError = R.string.html_response_error;
	public static int inactiveUsersTitle = R.string.inactive_users_title;
	public static int invalidResponse = R.string.invalid_response;
	public static int invalidResponseError = R.string.invalid_response_error;
	public static int nameLabel = R.string.name_label;
	public static int networkErrorMessage = R.string.network_error_message;
	public static int noNetworkError = R.string.no_network_error;
	public static int noSubUsers = R.string.no_sub_users;
	public static int okButton = R.string.ok_button;
	/**
	 * progressMessage and selectPrompt are the same resources as the fields of those names in
	 * res.StringIds and res.Strings.
	 */
	public static int progressMessage = R.string.progress_message;
	public static int requestFailedError = R.string.request_failed_error;
	public static int selectMmidMessage = R.string.select_mmid_message;
	public static int selectPrompt = R.string.select_prompt;
	public static int serverError = R.string.server_error;
	public static int serverErrorPageError = R.string.server_error_page_error;
	public static int unexpectedErrorMessage = R.string.unexpected_error_message;
	public static int unexpectedHtmlError = R.string.unexpected_html_error;
	public static int userIdLabel = R.string.user_id_label;
}
