/*
 * Maps the string resources to static int fields, each copied from the generated R.string class
 * when Strings is first initialized. A field holds only an id, and the text is looked up against
 * the current resources each time a screen resolves it. The fields are public, static and not
 * final, so any code can reassign one and every later reader sees the new id. Because they are not
 * constant expressions, they cannot be used as case labels in a switch.
 */
package resources;

import com.torletec.R;

/**
 * String resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Strings {
	/**
	 * Each right-hand side must exist in R.string, so renaming or deleting a string in the
	 * resource XML breaks compilation of this class rather than failing at lookup.
	 */
	public static int connectionErrorMessage = R.string.connection_error_message;
	public static int dialogTitle = R.string.dialog_title;
	public static int enterAmountMessage = R.string.enter_amount_message;
	public static int enterAmountPrompt = R.string.enter_amount_prompt;
	public static int enterBeneficiaryBankPrompt = R.string.enter_beneficiary_bank_prompt;
	public static int enterBeneficiaryBranchPrompt = R.string.enter_beneficiary_branch_prompt;
	public static int enterBeneficiaryPrompt = R.string.enter_beneficiary_prompt;
	public static int enterEmailPinPrompt = R.string.enter_email_pin_prompt;
	public static int enterMmidMessage = R.string.enter_mmid_message;
	public static int enterMobileMessage = R.string.enter_mobile_message;
	public static int enterRecipientAccountPrompt = R.string.enter_recipient_account_prompt;
	/**
	 * enterTpinMessage and enterTPinPrompt differ only in case and suffix, and they point to two
	 * separate resources, enter_tpin_message and enter_t_pin_prompt.
	 */
	public static int enterTpinMessage = R.string.enter_tpin_message;
	public static int enterTPinPrompt = R.string.enter_t_pin_prompt;
	public static int htmlResponseError = R.string.html_response_error;
	public static int invalidResponseError = R.string.invalid_response_error;
	public static int loadingMessage = R.string.loading_message;
	public static int noConnectionMessage = R.string.no_connection_message;
	public static int noNetworkError = R.string.no_network_error;
	public static int okLabel = R.string.ok_label;
	public static int pageErrorMessage = R.string.page_error_message;
	public static int payePaymentPeriodLabel = R.string.paye_payment_period_label;
	public static int paymentSuccessMessage = R.string.payment_success_message;
	public static int previewSuccessMessage = R.string.preview_success_message;
	public static int progressMessage = R.string.progress_message;
	public static int protocolErrorMessage = R.string.protocol_error_message;
	public static int requestErrorMessage = R.string.request_error_message;
	public static int requestFailedError = R.string.request_failed_error;
	public static int selectAccountMessage = R.string.select_account_message;
	public static int selectAccountPrompt = R.string.select_account_prompt;
	public static int selectBeneficiaryLabel = R.string.select_beneficiary_label;
	public static int selectBeneficiaryPrompt = R.string.select_beneficiary_prompt;
	public static int selectCurrencyPrompt = R.string.select_currency_prompt;
	public static int selectPayePaymentTypePrompt = R.string.select_paye_payment_type_prompt;
	public static int selectVatReturnTypePrompt = R.string.select_vat_return_type_prompt;
	public static int selectVoucherTypePrompt = R.string.select_voucher_type_prompt;
	/**
	 * serverErrorMessage and serverErrorResponse are likewise separate resources with separate
	 * ids.
	 */
	public static int serverErrorMessage = R.string.server_error_message;
	public static int serverErrorResponse = R.string.server_error_response;
}
