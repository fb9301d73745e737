/*
 * Binds package records, each a HashMap with PACKNM and PACKAMT string values, to two-label list
 * rows. It recycles rows through the TwoLabelHolder stored in the view tag.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import static app.resources.LayoutIds.*;

//Package adapter using ArrayList and HashMap
public class PackageAdapter extends BaseAdapter {

	Context context;
	ArrayList items;
	private LayoutInflater inflater;

	//constructor..
	public PackageAdapter(Context context, ArrayList records) {
		items = records;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each element of items must be a HashMap, or this cast throws.
		HashMap Map = (HashMap) items.get(position);
		TwoLabelHolder staffholder;
		// A row is inflated only when no recycled view is offered. Otherwise the existing holder
		// is reused from the tag.
		if(convertView==null)
		{
			convertView = inflater.inflate(layoutIdF0, null);
			staffholder = new TwoLabelHolder(convertView);
			convertView.setTag(staffholder);
		}
		else
		{
			staffholder = (TwoLabelHolder)convertView.getTag();
		}
		// Both values must be strings or null, because any other type fails the CharSequence cast.
		staffholder.firstLabel.setText((CharSequence)Map.get("PACKNM"));
		staffholder.secondLabel.setText((CharSequence)Map.get("PACKAMT"));
		return convertView;
	}
}
