/*
 * Builds a tappable menu from three parallel arrays, keeping only the entries whose flag is '1'
 * and opening the matching screen when a row is tapped. The fields set at construction feed
 * onActivityCreated, which sets the header, fills the list through menuRows and menuAdapter, and
 * wires up the click handler. Each row carries its position in the full arrays, so a tap on the
 * filtered list maps back to the right screen. The LayoutIds and ViewIds used here are the
 * imported app.resources classes, which take precedence over the same-named classes in this
 * package.
 */
package common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.torletec.BankActivity;
import com.torletec.BillPaymentsCopedu;
import com.torletec.DeleteMMID;
import com.torletec.EFTAcknowledgement;
import com.torletec.EFTPassing;
import com.torletec.EFTTransfer;
import com.torletec.GenerateMMID;
import com.torletec.IMPSFundTransfer;
import com.torletec.ListViewGroup1;
import com.torletec.MainActivity;
import com.torletec.R;
import com.torletec.RRAPayment;
import com.torletec.RRARegister;
import com.torletec.RetireveMMID;
import com.torletec.SwiftAcknowledgment;
import com.torletec.SwiftPassing;
import com.torletec.SwiftTransfer;
import com.torletec.TigoService;
import com.torletec.TransferFromMobileMoney;
import com.torletec.ViewEFTStatus;
import com.torletec.ViewIMPSTransfer;
import com.torletec.ViewSWIFTTransfer;
import com.torletec.beneficiarymapping;
import com.torletec.cashwithdrawsg;
import com.torletec.createmmid;
import com.torletec.disablethird;
import com.torletec.eCashPayment;
import com.torletec.fundtransfer;
import com.torletec.grptowallet;
import com.torletec.imps;
import com.torletec.impsifsc;
import com.torletec.otherbanktransfer;
import com.torletec.rtgsefttransfer;
import com.torletec.standinstruct;
import com.torletec.tpttransaction;
import com.torletec.transactionack;
import com.torletec.transactionpass;
import com.torletec.transfercashtompesa;
import com.torletec.transfertompesa;
import com.torletec.viewbeneficiary;
import com.torletec.viewimpstrn;
import com.torletec.viewtransactions;
import com.torletec.wallettogrpac;
import com.torletec.wallettransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Transfer menu (MainActivity position 1, menu right 25): lists the transfer screens whose flag in
 * BankActivity.menuRightFlags is '1'. ReqMenuActivity reuses it with the request screens,
 * resources.TransactionMenuActivity with the same transfer screens. Screens written as children of
 * the menu's ListViewGroup open inside that group.
 */
public class FormServicesFragment extends android.support.v4.app.Fragment {

	/**
	 * Menu-right ids (menuRightFlags indexes, the transaction ids MenuSelectionFragment lists), labels and
	 * screens are matched by index.
	 */
	public static final int[] transferIds = {26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 88, 97, 98, 99, 101, 100, 102, 103, 104, 160, 161, 162, 163, 164, 165, 166, 167,
			180, 181, 182, 183, 184, 185, 186, 187, 188, 189};
	/**
	 * All three arrays hold 40 entries in the same order. menuRows reads texts[i] for every i
	 * below ids.length, so a shorter label array throws ArrayIndexOutOfBoundsException. For
	 * example, index 13 pairs id 88 with menus_viewbeneficiary and viewbeneficiary.class.
	 */
	public static final int[] transferLabels = {R.string.menus_fundtransfer, R.string.menus_tpttransaction,
			R.string.menus_otherbanktransfer, R.string.menus_rtgsefttransfer, R.string.menus_eft_transfer,
			R.string.menus_swift_transfer, R.string.menus_imps_fund_transfer, R.string.menus_imps,
			R.string.menus_impsifsc, R.string.menus_createmmid, R.string.menus_viewimpstrn,
			R.string.menus_viewtransactions, R.string.menus_disablethird, R.string.menus_viewbeneficiary,
			R.string.menus_grptowallet, R.string.menus_wallettogrpac, R.string.menus_wallettransfer,
			R.string.menus_transfercashtompesa, R.string.menus_cashwithdrawsg,
			R.string.menus_billpaymentscopedu, R.string.menus_rraregister, R.string.menus_rrapayment, R.string.menus_generate_mmid,
			R.string.menus_retrieve_mmid, R.string.menus_delete_mmid, R.string.menus_view_imps_transfer,
			R.string.menus_transfer_from_mobile_money, R.string.menus_transfer_to_mpesa, R.string.menus_tigo_service,
			R.string.menus_ecash_payment, R.string.menus_standinstruct,
			R.string.menus_beneficiarymapping, R.string.menus_transactionack, R.string.menus_transactionpass,
			R.string.menus_eft_acknowledgement, R.string.menus_eft_passing, R.string.menus_eft_status,
			R.string.menus_swift_acknowledgment, R.string.menus_swift_passing, R.string.menus_swift_requests};
	/**
	 * The click handler indexes this array with the stored row index, so reordering it without the
	 * other two opens the wrong screen for a label. Index 17 pairs id 101 with
	 * transfercashtompesa.class, and index 18 pairs id 100 with cashwithdrawsg.class.
	 */
	public static final Class[] transferScreens = {fundtransfer.class, tpttransaction.class, otherbanktransfer.class,
			rtgsefttransfer.class, EFTTransfer.class, SwiftTransfer.class, IMPSFundTransfer.class, imps.class,
			impsifsc.class, createmmid.class, viewimpstrn.class, viewtransactions.class, disablethird.class,
			viewbeneficiary.class, grptowallet.class, wallettogrpac.class, wallettransfer.class,
			transfercashtompesa.class, cashwithdrawsg.class,
			BillPaymentsCopedu.class, RRARegister.class, RRAPayment.class, GenerateMMID.class, RetireveMMID.class, DeleteMMID.class,
			ViewIMPSTransfer.class, TransferFromMobileMoney.class, transfertompesa.class, TigoService.class, eCashPayment.class,
			standinstruct.class, beneficiarymapping.class, transactionack.class, transactionpass.class, EFTAcknowledgement.class,
			EFTPassing.class, ViewEFTStatus.class, SwiftAcknowledgment.class, SwiftPassing.class, ViewSWIFTTransfer.class};

	/** The transfer screens written as children of ListViewGroup1 (they use getParent() as their group). */
	public static final List<Class> transferGroupScreens = Arrays.<Class>asList(rtgsefttransfer.class, imps.class,
			impsifsc.class, createmmid.class, viewimpstrn.class, viewtransactions.class, disablethird.class,
			grptowallet.class, wallettogrpac.class, wallettransfer.class, transfercashtompesa.class, cashwithdrawsg.class);

	/**
	 * These are instance defaults that a subclass can replace before onActivityCreated reads them,
	 * and any replacement arrays must stay the same length as each other.
	 */
	protected int[] menuIds = transferIds;
	protected int[] labels = transferLabels;
	protected Class[] screens = transferScreens;
	protected List<Class> groupScreens = transferGroupScreens;
	protected Class group = ListViewGroup1.class;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(LayoutIds.layoutIdLa, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(ResourceIds.Jh)).setText(BankActivity.headerText);
		// It is final so the anonymous listener can capture it, which keeps the listener on the
		// same row list the adapter shows.
		final List<HashMap<String, String>> rows = menuRows(getResources(), menuIds, labels);
		ListView listView = (ListView) getActivity().findViewById(ResourceIds.A);
		listView.setAdapter(menuAdapter(getActivity(), rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position counts filtered rows, so it is translated through the stored "index".
				// If only ids 26 and 88 are flagged, the rows hold indexes 0 and 13, and tapping
				// position 1 parses "13" and opens viewbeneficiary.
				Class screen = screens[Integer.parseInt(rows.get(position).get("index"))];
				Intent intent = new Intent(getActivity(), screen);
				// contains compares Class objects with equals, which is identity for classes.
				// Listed screens go through MainActivity.inGroup with the group class, and all
				// others are started directly.
				startActivity(groupScreens.contains(screen) ? MainActivity.inGroup(getActivity(), group, intent) : intent);
			}
		});
	}

	/**
	 * One row per entry whose flag in BankActivity.menuRightFlags is '1'; "index" points back into the
	 * parallel arrays.
	 */
	public static List<HashMap<String, String>> menuRows(Resources resources, int[] ids, int[] texts) {
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < ids.length; i++) {
			// ids[i] is used as a position in menuRightFlags, so every id must be below that
			// array's length. Only a value whose string form is "1" passes, and when no flag
			// passes the method returns an empty list.
			if (String.valueOf(BankActivity.menuRightFlags[ids[i]]).equalsIgnoreCase("1")) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Resource ids are stored as decimal strings because SimpleAdapter binds string
				// values. For an ImageView target, SimpleAdapter parses a numeric string and sets
				// it as an image resource.
				map.put("main", Integer.toString(ViewIds.resIdLowerE));
				map.put("desc", resources.getString(texts[i]));
				map.put("down", Integer.toString(ViewIds.resIdLowerI0));
				// This key is not bound by the adapter, so it is never shown; only the click
				// handler reads it.
				map.put("index", Integer.toString(i));
				rows.add(map);
			}
		}
		return rows;
	}

	/** The menu row layout the other menu fragments use. */
	public static SimpleAdapter menuAdapter(Context context, List<HashMap<String, String>> rows) {
		// The keys bind by position to the view ids: "main" to S7, "desc" to Cc and "down" to T7.
		return new SimpleAdapter(context, rows, LayoutIds.layoutIdR0, new String[] {"main", "desc", "down"},
				new int[] {ResourceIds.S7, ResourceIds.Cc, ResourceIds.T7});
	}
}
