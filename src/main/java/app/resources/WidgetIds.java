package app.resources;

import com.torletec.R;

/**
 * View resource ids the screens read through this class, taken from the generated R.
 */
public abstract class WidgetIds {
	public static int checkBoxId = R.id.check_box_id;
	public static int descTextId = R.id.desc_text_id;
	public static int downTextId = R.id.down_text_id;
	public static int headerTextId = R.id.header_text_id;
	public static int listViewId = R.id.list_view_id;
	public static int mainTextId = R.id.main_text_id;
	public static int menuListId = R.id.menu_list_id;
	public static int subtitleViewId = R.id.subtitle_view_id;
	public static int titleViewId = R.id.title_view_id;
}
