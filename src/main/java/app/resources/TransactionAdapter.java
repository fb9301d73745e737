/*
 * Binds transaction rows, HashMaps with ten string keys, to a ListView through a TenLabelHolder
 * stored in each row's tag, inflating a row only when no recycled view is offered.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionAdapter extends BaseAdapter {
	ArrayList items;
	Context context;
	private LayoutInflater mInflater;

	/**
	 * Context comes first, as in RequestAdapter; items must hold HashMap<String,String> rows,
	 * since getView casts each one.
	 */
	public TransactionAdapter(Context context, ArrayList items) {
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
		TenLabelHolder viewHolder = null;
		HashMap<String, String> current = (HashMap<String, String>) items
				.get(position);
		if (rowView == null) {
			rowView = mInflater.inflate(LayoutIds.rowTransaction,
					null);
			viewHolder = new TenLabelHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (TenLabelHolder) rowView.getTag();
		}
		// The ten fields map one to one onto the ten labels in order, from TSCROLLID to STATUS;
		// every label is set each time, so reused rows carry nothing over.
		viewHolder.firstLabel.setText(current.get("TSCROLLID"));
		viewHolder.secondLabel.setText(current.get("DRACCOUNT"));
		viewHolder.thirdLabel.setText(current.get("AMOUNT"));
		viewHolder.fourthLabel.setText(current.get("CURRENCY"));
		viewHolder.fifthLabel.setText(current.get("TRNDATE"));
		viewHolder.sixthLabel.setText(current.get("ORGREF"));
		viewHolder.seventhLabel.setText(current.get("BANKNAME"));
		viewHolder.eighthLabel.setText(current.get("BRANCHNAME"));
		viewHolder.ninthLabel.setText(current.get("BENNAME"));
		viewHolder.tenthLabel.setText(current.get("STATUS"));
		return rowView;

	}

}
