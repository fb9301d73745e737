/*
 * Maps field names to generated view ids, all copied from R.id.
 */
package resources;

import com.torletec.R;

/**
 * View resource ids the screens read through this class, taken from the generated R.
 */
public abstract class AppIds {
	/**
	 * Each field needs its id declared in some layout; otherwise R has no such field and this
	 * class fails to compile.
	 */
	public static int activeUsersTable = R.id.active_users_table;
	/**
	 * This is the same R.id.back_button as res.ViewIds.backButton.
	 */
	public static int backButton = R.id.back_button;
	public static int backIcon = R.id.back_icon;
	public static int closeButton = R.id.close_button;
	public static int confirmCheckBox = R.id.confirm_check_box;
	public static int confirmLayout = R.id.confirm_layout;
	public static int contentTable = R.id.content_table;
	public static int deleteButton = R.id.delete_button;
	public static int emptyMessage = R.id.empty_message;
	public static int exitButton = R.id.exit_button;
	public static int formScrollView = R.id.form_scroll_view;
	public static int homeIcon = R.id.home_icon;
	public static int inactiveUsersTable = R.id.inactive_users_table;
	public static int maskedMobileInfo = R.id.masked_mobile_info;
	public static int maskedMobileTop = R.id.masked_mobile_top;
	public static int mmidResult = R.id.mmid_result;
	public static int nextButton = R.id.next_button;
	public static int pagerTabStrip = R.id.pager_tab_strip;
	public static int selectedMmid = R.id.selected_mmid;
	public static int spinner = R.id.spinner;
	public static int statusText = R.id.status_text;
	public static int viewPager = R.id.view_pager;
}
