/*
 * Binds transaction records to list rows that reuse a HeaderHolder. Each record is a HashMap whose
 * REMK, RES and TDT values fill the holder's first, second and third text views. A recycled row is
 * reused through the holder stored in its tag instead of being inflated again.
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

//Custom  Adapter to hold transaction details
public class Form15RecordAdapter extends BaseAdapter {

	private ArrayList items;
	private Context context;
	private LayoutInflater inflater;

	//constructor..
	public Form15RecordAdapter(ArrayList records, Context $context) {
		items = records;
		context = $context;
		inflater = LayoutInflater.from($context);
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
		HashMap Map;
		// Each element of items must be a HashMap, or this cast throws.
		Map = (HashMap) items.get(position);
		HeaderHolder staffholder;
		// A row is inflated only when the list offers none to recycle, so each row view keeps a
		// single holder for its whole life.
		if(convertView==null)
		{
			convertView = inflater.inflate(layoutIdLq0, null);
			staffholder = new HeaderHolder(convertView);
			convertView.setTag(staffholder);
		}
		else
		{
			staffholder = (HeaderHolder) convertView.getTag();
		}
		// The values must be strings or null, because any other type fails the CharSequence cast.
		staffholder.firstText.setText((CharSequence)Map.get("REMK"));
		staffholder.secondText.setText((CharSequence)Map.get("RES"));
		staffholder.thirdText.setText((CharSequence)Map.get("TDT"));
		return convertView;
	}
}
