/*
 * Supplies the request menu's data to FormServicesFragment by filling inherited fields in its
 * constructor. It adds no methods, so drawing and click handling come from the base class.
 */
package app.resources;

import com.torletec.ListViewGroup6;
import com.torletec.R;
import com.torletec.approveexitlist;
import com.torletec.approvejoinlist;
import com.torletec.approvewithdraw;
import com.torletec.atmcardrequest;
import com.torletec.cardless;
import com.torletec.cashwdcashdeptreq;
import com.torletec.chequebookrequest;
import com.torletec.demanddraftorder;
import com.torletec.exitgrpreq;
import com.torletec.joinsavegrp;
import com.torletec.requestgenerate;
import com.torletec.requeststatusview;
import com.torletec.requestwithdraw;

import common.FormServicesFragment;

import java.util.Arrays;

/**
 * Request menu (MainActivity position 4, menu right 64): a Fragment like FormServicesFragment, with
 * the request ids MenuSelectionFragment lists (65-72); the screens written as children of
 * ListViewGroup6 open inside it.
 */
public class ReqMenuActivity extends FormServicesFragment {
	/**
	 * Android re-creates fragments through this public no-argument constructor, so filling the
	 * fields here gives a restored instance the same menu.
	 */
	public ReqMenuActivity() {
		// menuIds, labels and screens each hold 13 entries that line up by index: index 0 pairs id
		// 65 with the cheque book label and chequebookrequest, and index 12 pairs 154 with
		// cardless.
		menuIds = new int[] {65, 66, 67, 68, 69, 70, 71, 72, 150, 151, 152, 153, 154};
		labels = new int[] {R.string.menus_chequebookrequest, R.string.menus_requestgenerate, R.string.menus_joinsavegrp,
				R.string.menus_exitgrpreq, R.string.menus_requestwithdraw, R.string.menus_approvejoinlist,
				R.string.menus_approveexitlist, R.string.menus_approvewithdraw, R.string.requests_menu_status,
				R.string.requests_menu_draft, R.string.requests_menu_card, R.string.requests_menu_cash,
				R.string.requests_menu_cardless};
		screens = new Class[] {chequebookrequest.class, requestgenerate.class, joinsavegrp.class, exitgrpreq.class,
				requestwithdraw.class, approvejoinlist.class, approveexitlist.class, approvewithdraw.class, requeststatusview.class,
				demanddraftorder.class, atmcardrequest.class, cashwdcashdeptreq.class, cardless.class};
		// These six are the screens for ids 67 to 72, at indexes 2 to 7 of screens.
		groupScreens = Arrays.<Class>asList(joinsavegrp.class, exitgrpreq.class, requestwithdraw.class, approvejoinlist.class,
				approveexitlist.class, approvewithdraw.class);
		group = ListViewGroup6.class;
	}
}
