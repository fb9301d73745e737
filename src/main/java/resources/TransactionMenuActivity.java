package resources;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torletec.ListViewGroup1;

import common.FormServicesFragment;

import java.util.HashMap;
import java.util.List;

/**
 * Root of the ListViewGroup1 transfer tab: the transfer menu of FormServicesFragment; a chosen
 * screen written as a group child is pushed into the group, so its back button returns here.
 */
public class TransactionMenuActivity extends ListActivity {
	List<HashMap<String, String>> rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rows = FormServicesFragment.menuRows(getResources(), FormServicesFragment.transferIds, FormServicesFragment.transferLabels);
		setListAdapter(FormServicesFragment.menuAdapter(this, rows));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		super.onListItemClick(list, view, position, id);
		HashMap<String, String> row = rows.get(position);
		Class screen = FormServicesFragment.transferScreens[Integer.parseInt(row.get("index"))];
		Intent intent = new Intent(getParent(), screen);
		if (FormServicesFragment.transferGroupScreens.contains(screen))
			((ListViewGroup1) getParent()).pushActivity(row.get("desc"), intent);
		else
			startActivity(intent);
	}
}
