/*
 * Binds transfer rows, HashMaps of string fields, to a ListView through an EightLabelHolder kept
 * in each row's tag; a row is inflated only when no recycled view is offered, and all eight labels
 * are rewritten on every call.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TransferAdapter extends BaseAdapter {
	ArrayList items;
	Context context;
	private LayoutInflater mInflater;

	public TransferAdapter(Context context, ArrayList items) {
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
		EightLabelHolder viewHolder = null;
		HashMap<String, String> current = (HashMap<String, String>) items
				.get(position);
		if (rowView == null) {
			rowView = mInflater.inflate(LayoutIds.rowTransfer,
					null);
			viewHolder = new EightLabelHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (EightLabelHolder) rowView.getTag();
		}
		viewHolder.firstLabel.setText(current.get("TSCROLLID"));
		// Account number and name are joined with " - "; a missing key shows as "null" in the
		// text, since string concatenation turns null into that word.
		viewHolder.secondLabel.setText(current.get("FROMAC") + " - "
				+ current.get("FROMACNAME"));
		viewHolder.thirdLabel.setText(current.get("TOACNO") + " - "
				+ current.get("TOACNAME"));
		viewHolder.fourthLabel.setText(current.get("TRNTYPE"));
		// The currency suffix is the fixed string KES, not a value taken from the row.
		viewHolder.fifthLabel.setText(current.get("AMOUNT") + " - "
				+ "KES");
		viewHolder.sixthLabel.setText(current.get("PARTICULARS"));
		viewHolder.seventhLabel.setText(current.get("TRNDATE"));
		viewHolder.eighthLabel.setText(current.get("USERID"));

		return rowView;

	}

}
