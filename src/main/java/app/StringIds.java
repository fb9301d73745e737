/*
 * Maps each string resource the screens use to a static int field copied from the generated R
 * class, so callers read StringIds.x instead of R.string.x; the class holds no logic.
 */
package app;

import com.torletec.R;

/**
 * String resource ids the screens read through this class, taken from the generated R.
 */
public abstract class StringIds {
	/**
	 * These values are copied when the class is first initialized, on the first read of any field
	 * here. Renaming a string resource means changing the R reference on its line, while the field
	 * name can stay so callers keep compiling.
	 */
	public static int accountListPrompt = R.string.account_list_prompt;
	public static int accountRequired = R.string.account_required;
	public static int connectionError = R.string.connection_error;
	public static int customPeriod = R.string.custom_period;
	public static int customRange = R.string.custom_range;
	public static int dialogTitle = R.string.dialog_title;
	public static int fileSaved = R.string.file_saved;
	public static int fromDateRequired = R.string.from_date_required;
	public static int invalidResponse = R.string.invalid_response;
	public static int lastNineMonths = R.string.last_nine_months;
	public static int lastSixMonths = R.string.last_six_months;
	public static int lastThreeMonths = R.string.last_three_months;
	public static int noNetwork = R.string.no_network;
	public static int noPdfViewer = R.string.no_pdf_viewer;
	public static int noTransactions = R.string.no_transactions;
	public static int ok = R.string.ok;
	public static int periodThisMonth = R.string.period_this_month;
	public static int periodThisWeek = R.string.period_this_week;
	public static int periodToday = R.string.period_today;
	public static int periodTooLong = R.string.period_too_long;
	public static int pleaseWait = R.string.please_wait;
	public static int positiveButton = R.string.positive_button;
	public static int progressMessage = R.string.progress_message;
	public static int requestError = R.string.request_error;
	public static int selectAccountPrompt = R.string.select_account_prompt;
	public static int selectPrompt = R.string.select_prompt;
	public static int serverError = R.string.server_error;
	public static int serverPageError = R.string.server_page_error;
	public static int statementFilePrefix = R.string.statement_file_prefix;
	public static int statementTitle = R.string.statement_title;
	public static int toDateRequired = R.string.to_date_required;
}
