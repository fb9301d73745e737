/*
 * Builds a secondary services menu shown inside a ListViewGroup4 parent and routes taps to the
 * matching screen. Twelve candidate entries are described by parallel arrays indexed 0 to 11:
 * label, main icon, down icon and menu index. An entry becomes a row only when
 * BankActivity.menuRightFlags holds "1" at its menu index. Each row map keeps that index as
 * menuid, and onListItemClick maps it to an activity class and a title pushed onto the parent
 * group.
 */
package com.torletec;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.AttrIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ViewIds;

public class othmenu extends ListActivity {
    ListAdapter listAdapter;
    String selectedMenuId;
    /**
     * Parallel to menuTexts and menuIndexes in onCreate; entry cc gives the icon for candidate cc,
     * not for list position cc.
     */
    int[] mainIcons = {ViewIds.firstMenuIcon, ViewIds.sharedMenuIcon, ViewIds.thirdMenuIcon, ViewIds.sharedMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon, ViewIds.defaultMenuIcon};
    int[] downIcons = {ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon, ViewIds.rowDownIcon};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.otherMenuLayout);
        // Order must match menuIndexes and the icon arrays, since all are read with the same cc.
        String[] menuTexts = {getResources().getString(ResourceIds2.mobileRechargeLabel), getResources().getString(ResourceIds2.secondMenuLabel), getResources().getString(ResourceIds2.cardLostLabel), getResources().getString(ResourceIds2.creditCardLabel), getResources().getString(ResourceIds2.inviteAccountLabel), getResources().getString(ResourceIds2.premiumPaymentLabel), getResources().getString(ResourceIds2.dthRechargeLabel), getResources().getString(ResourceIds2.schoolFeesLabel), getResources().getString(ResourceIds2.lastMenuLabel), getResources().getString(ResourceIds2.dematTransactionsLabel), getResources().getString(R.string.locators_menu_holdings), getResources().getString(R.string.locators_menu_isin)};
        // Positions in BankActivity.menuRightFlags, also used as the menu ids that onListItemClick
        // compares.
        int[] menuIndexes = {55, 56, 57, 58, 59, 60, 61, 62, 63, 73, 156, 157};
        ((TextView) findViewById(ResourceIds.titleText)).setText(BankActivity.screenTitle);
        ((ImageView) findViewById(ResourceIds.logoutButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Toast.makeText(othmenu.this, " Logging Out ... ", Toast.LENGTH_SHORT).show();
                // Kills the process after four 50 ms sleeps, about 200 ms, so the toast can be
                // queued; interruption or any other throwable also ends in killProcess.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (int sleeptimer = 0; sleeptimer < 200; sleeptimer += 50) {
                                Thread.sleep(50);
                            }
                            Process.killProcess(Process.myPid());
                        } catch (InterruptedException e) {
                            Process.killProcess(Process.myPid());
                        } catch (Throwable th) {
                            Process.killProcess(Process.myPid());
                            throw th;
                        }
                    }
                };
                t.start();
            }
        });
        ((ImageView) findViewById(ResourceIds.backButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Finishes both the hosting group and this screen, then opens index with the enter
                // and exit animations from AttrIds.
                othmenu.this.getParent().finish();
                othmenu.this.finish();
                Intent i = new Intent(othmenu.this, index.class);
                othmenu.this.overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim);
                othmenu.this.startActivity(i);
            }
        });
        List<Map<String, String>> aList = new ArrayList<>();
        // Example: cc 3 maps to index 58, the credit card label and sharedMenuIcon; the row is
        // added only if String.valueOf(menuRightFlags[58]) is "1", so skipped entries leave no gap
        // and later rows move up.
        for (int cc = 0; cc < 12; cc++) {
            if (String.valueOf(BankActivity.menuRightFlags[menuIndexes[cc]]).equalsIgnoreCase("1")) {
                Map<String, String> m = new HashMap<>();
                m.put("main", Integer.toString(this.mainIcons[cc]));
                m.put("desc", menuTexts[cc]);
                m.put("down", Integer.toString(this.downIcons[cc]));
                // menuid is what onListItemClick reads, since list position no longer equals cc
                // once rows are skipped.
                m.put("menuid", Integer.toString(menuIndexes[cc]));
                aList.add(m);
            }
        }
        // Only three view ids are given, so main, desc and down are bound and menuid stays as data
        // in the row map; icon ids are stored as strings, which SimpleAdapter turns back into
        // image resources.
        this.listAdapter = new SimpleAdapter(getBaseContext(), aList, LayoutIds.menuRowLayout, new String[]{"main", "desc", "down", "menuid"}, new int[]{ResourceIds.mainIconView, ResourceIds.descView, ResourceIds.downIconView});
        setListAdapter(this.listAdapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);
        // getItem returns the row map built in onCreate, and its menuid decides the target.
        this.selectedMenuId = (String) ((HashMap) this.listAdapter.getItem(position)).get("menuid");
        // Each known id pushes its screen into the parent group with a title, e.g. menuid 58
        // pushes ccsummary titled "Credit Card "; getParent() must be a ListViewGroup4 for these
        // casts to succeed.
        if (this.selectedMenuId.equalsIgnoreCase("58")) {
            Intent intent = new Intent(getParent(), ccsummary.class);
            ((ListViewGroup4) getParent()).pushActivity("Credit Card ", intent);
        } else if (this.selectedMenuId.equalsIgnoreCase("55")) {
            Intent intent2 = new Intent(getParent(), mobilerecharge.class);
            ((ListViewGroup4) getParent()).pushActivity("Mobile Recharge", intent2);
        } else if (this.selectedMenuId.equalsIgnoreCase("57")) {
            Intent intent3 = new Intent(getParent(), cardlost.class);
            ((ListViewGroup4) getParent()).pushActivity("Card Lost Marking", intent3);
        } else if (this.selectedMenuId.equalsIgnoreCase("59")) {
            Intent intent4 = new Intent(getParent(), inviteaccount.class);
            ((ListViewGroup4) getParent()).pushActivity("Invite Account Opening", intent4);
        } else if (this.selectedMenuId.equalsIgnoreCase("60")) {
            Intent intent5 = new Intent(getParent(), premiumpayment.class);
            ((ListViewGroup4) getParent()).pushActivity("Premium Payment", intent5);
        } else if (this.selectedMenuId.equalsIgnoreCase("61")) {
            Intent intent6 = new Intent(getParent(), dthrecharge.class);
            ((ListViewGroup4) getParent()).pushActivity("DTH Recharge", intent6);
        } else if (this.selectedMenuId.equalsIgnoreCase("62")) {
            Intent intent7 = new Intent(getParent(), schoolfeecollection.class);
            ((ListViewGroup4) getParent()).pushActivity("School Fees", intent7);
        } else if (this.selectedMenuId.equalsIgnoreCase("56")) {
            Intent intent8 = new Intent(getParent(), billutilitypayment.class);
            ((ListViewGroup4) getParent()).pushActivity("Bill Payment", intent8);
        } else if (this.selectedMenuId.equalsIgnoreCase("63")) {
            Intent intent9 = new Intent(getParent(), maketaxpayment.class);
            ((ListViewGroup4) getParent()).pushActivity("Tax Payment", intent9);
        } else if (this.selectedMenuId.equalsIgnoreCase("73")) {
            Intent intent10 = new Intent(getParent(), transactionstatement.class);
            ((ListViewGroup4) getParent()).pushActivity("Demat Transactions", intent10);
        } else if (this.selectedMenuId.equalsIgnoreCase("156")) {
            Intent intent11 = new Intent(getParent(), holdingquery.class);
            ((ListViewGroup4) getParent()).pushActivity("Demat Holdings", intent11);
        } else if (this.selectedMenuId.equalsIgnoreCase("157")) {
            Intent intent12 = new Intent(getParent(), isinsearch.class);
            ((ListViewGroup4) getParent()).pushActivity("Demat Scrip Search", intent12);
        } else {
            // Every id in menuIndexes has a branch above, so this toast appears only if a row
            // carries some other menuid.
            Toast.makeText(this, "Invalid Selection - " + this.selectedMenuId, Toast.LENGTH_LONG).show();
        }
    }
}
