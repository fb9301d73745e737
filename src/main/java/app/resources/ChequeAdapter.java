/*
 * Binds cheque rows to a ListView, each a HashMap keyed as DebitClearingFragment.parseCheques
 * fills it, through a FiveLabelHolder kept in the row's tag so recycled views skip the lookups.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ChequeAdapter extends BaseAdapter {
	private ArrayList items;
	private Context context;
	private LayoutInflater mInflater;

	public ChequeAdapter(ArrayList items, Context context) {
		this.items = items;
		this.context = context;
		mInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		FiveLabelHolder viewHolder = null;
		HashMap<String, String> current = (HashMap<String, String>) items
				.get(position);
		if (rowView == null) {

			rowView = mInflater.inflate(LayoutIds.rowCheque, null);
			viewHolder = new FiveLabelHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (FiveLabelHolder) rowView.getTag();
		}
		// Cheque and account numbers get a fixed caption; a missing key prints "null" after it,
		// since string concatenation turns a null value into that word.
		viewHolder.fifthLabel
				.setText("Cheque No : " + current.get("CHQNO"));
		viewHolder.firstLabel
				.setText("Account No : " + current.get("ACNO"));
		viewHolder.thirdLabel.setText(current.get("AMOUNT"));
		viewHolder.secondLabel.setText(current.get("STS"));
		viewHolder.fourthLabel.setText(current.get("PART"));

		return rowView;

	}

}
