/*
 * Binds request rows, HashMaps with seven keys from REQUESTNO to REQSTATUS, to a ListView through
 * a SevenLabelHolder kept in each row's tag, inflating only when no recycled view is given.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestAdapter extends BaseAdapter {
	ArrayList items;
	Context context;
	private LayoutInflater mInflater;

	/**
	 * Takes the context first, unlike AccountAdapter and ChequeAdapter; the list is kept by
	 * reference, not copied.
	 */
	public RequestAdapter(Context context, ArrayList items) {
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
		SevenLabelHolder viewHolder = null;
		HashMap<String, String> current = (HashMap<String, String>) items
				.get(position);
		if (rowView == null) {
			rowView = mInflater.inflate(LayoutIds.rowRequest,
					null);
			viewHolder = new SevenLabelHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (SevenLabelHolder) rowView.getTag();
		}
		// All seven labels are rewritten on every call, so a recycled row shows no leftovers; a
		// missing key passes null to setText.
		viewHolder.firstLabel.setText(current.get("REQUESTNO"));
		viewHolder.secondLabel.setText(current.get("REQUESTDATE"));
		viewHolder.thirdLabel.setText(current.get("ACNO"));
		viewHolder.fourthLabel.setText(current.get("REFNO"));
		viewHolder.fifthLabel.setText(current.get("CURRENCY"));
		viewHolder.sixthLabel.setText(current.get("AMOUNT"));
		viewHolder.seventhLabel.setText(current.get("REQSTATUS"));

		return rowView;

	}

}
