/*
 * Maps field names to generated view ids, all copied from R.id.
 */
package res;

import com.torletec.R;

/**
 * View resource ids the screens read through this class, taken from the generated R.
 */
public abstract class Ids {
	/**
	 * Each field needs its id declared in some layout; removing that id from the layouts removes
	 * the R field and breaks compilation here.
	 */
	public static int buttonBack = R.id.button_back;
	public static int buttonContinue = R.id.button_continue;
	public static int buttonPay = R.id.button_pay;
	public static int buttonSendOtp = R.id.button_send_otp;
	public static int checkMobile = R.id.check_mobile;
	public static int checkTerms = R.id.check_terms;
	/**
	 * Like every field here, the value is set at class initialization and is not a compile-time
	 * constant, so it is not inlined into callers.
	 */
	public static int editAmount = R.id.edit_amount;
	public static int editEmailPin = R.id.edit_email_pin;
	public static int editParticulars = R.id.edit_particulars;
	public static int editTpin = R.id.edit_tpin;
	/**
	 * This is the same R.id.img_logout as res.ViewIds.imgLogout, so both fields resolve to one id
	 * value.
	 */
	public static int imgClose = R.id.img_close;
	public static int imgLogout = R.id.img_logout;
	public static int layoutOtp = R.id.layout_otp;
	public static int scrollConfirm = R.id.scroll_confirm;
	public static int scrollForm = R.id.scroll_form;
	public static int scrollInput = R.id.scroll_input;
	public static int spinnerBeneficiary = R.id.spinner_beneficiary;
	public static int spinnerDebitAccount = R.id.spinner_debit_account;
	public static int textAccountNo = R.id.text_account_no;
	public static int textConfirmAmount = R.id.text_confirm_amount;
	public static int textConfirmBankName = R.id.text_confirm_bank_name;
	public static int textConfirmBeneficiaryName = R.id.text_confirm_beneficiary_name;
	public static int textConfirmCreditAccount = R.id.text_confirm_credit_account;
	public static int textConfirmDebitAccount = R.id.text_confirm_debit_account;
	public static int textConfirmIfsc = R.id.text_confirm_ifsc;
	public static int textConfirmParticulars = R.id.text_confirm_particulars;
	public static int textIfsc = R.id.text_ifsc;
	public static int textName = R.id.text_name;
}
