/*
 * Maps field names to generated ids, mostly view ids from R.id plus two drawable ids.
 */
package res;

import com.torletec.R;

/**
 * View and drawable resource ids the screens read through this class, taken from the generated R.
 */
public abstract class ViewIds {
	public static int accountNameText = R.id.account_name_text;
	public static int accountNumberText = R.id.account_number_text;
	public static int accountSpinner = R.id.account_spinner;
	public static int accountStatusText = R.id.account_status_text;
	/**
	 * appIcon and dialogIcon come from R.drawable, and appIcon holds the same value as
	 * res.DrawableIds.appIcon.
	 */
	public static int appIcon = R.drawable.app_icon;
	/**
	 * backButton matches resources.AppIds.backButton and imgLogout matches res.Ids.imgLogout, so
	 * each pair is a single id value.
	 */
	public static int backButton = R.id.back_button;
	public static int btnSubmit = R.id.btn_submit;
	public static int detailsLayout = R.id.details_layout;
	public static int dialogIcon = R.drawable.dialog_icon;
	public static int fetchButton = R.id.fetch_button;
	public static int glNameText = R.id.gl_name_text;
	public static int imgBack = R.id.img_back;
	public static int imgLogout = R.id.img_logout;
	public static int logoutButton = R.id.logout_button;
	public static int messageText = R.id.message_text;
	public static int spAccount = R.id.sp_account;
	public static int statementTable = R.id.statement_table;
	public static int transactionCountText = R.id.transaction_count_text;
	public static int txtGroupCode = R.id.txt_group_code;
	public static int txtResult = R.id.txt_result;
}
