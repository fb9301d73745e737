package resources;

import com.torletec.R;

/**
 * Layout resource ids the screens read through this class, taken from the generated R.
 */
public abstract class AppLayouts {
	public static int accountSummary = R.layout.account_summary;
	public static int activeUsersPage = R.layout.active_users_page;
	public static int deleteMmid = R.layout.delete_mmid;
	public static int inactiveUsersPage = R.layout.inactive_users_page;
	public static int subUserMaintenance = R.layout.sub_user_maintenance;
}
