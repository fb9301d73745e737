/*
 * Gives each view id the screens use a static int field copied from the generated R class, so
 * widgets are looked up through ViewIds.x.
 */
package app;

import com.torletec.R;

/**
 * View resource ids the screens read through this class, taken from the generated R.
 */
public abstract class ViewIds {
	/**
	 * Values are copied once, when the class is first initialized. An id named here must exist in
	 * the layout the screen has inflated, or findViewById with it returns null.
	 */
	public static int accountNumberText = R.id.account_number_text;
	public static int accountSpinner = R.id.account_spinner;
	public static int backIcon = R.id.back_icon;
	public static int balanceText = R.id.balance_text;
	public static int exitIcon = R.id.exit_icon;
	public static int filterLayout = R.id.filter_layout;
	public static int filterSpinner = R.id.filter_spinner;
	public static int firstTab = R.id.first_tab;
	public static int fromDateButton = R.id.from_date_button;
	public static int fromDateEdit = R.id.from_date_edit;
	public static int fromDateRow = R.id.from_date_row;
	public static int headerText = R.id.header_text;
	public static int inputPanel = R.id.input_panel;
	public static int listButton = R.id.list_button;
	public static int messageText = R.id.message_text;
	/**
	 * The four period rows are listed in alphabetical order of field name, not in the order one to
	 * four.
	 */
	public static int periodRowFour = R.id.period_row_four;
	public static int periodRowOne = R.id.period_row_one;
	public static int periodRowThree = R.id.period_row_three;
	public static int periodRowTwo = R.id.period_row_two;
	public static int periodSpinner = R.id.period_spinner;
	public static int resultPanel = R.id.result_panel;
	public static int secondTab = R.id.second_tab;
	public static int showButton = R.id.show_button;
	public static int summaryLayout = R.id.summary_layout;
	public static int titleText = R.id.title_text;
	public static int toDateButton = R.id.to_date_button;
	public static int toDateEdit = R.id.to_date_edit;
	public static int toDateRow = R.id.to_date_row;
	public static int transactionList = R.id.transaction_list;
	public static int transactionTable = R.id.transaction_table;
}
