/*
 * Feeds a ListView with account rows, each a HashMap<String,String> in the items list. getView
 * inflates a row only when no recycled view is offered and keeps an AccountRowHolder in the row's
 * tag. It rewrites every bound field on each call, so a reused row shows nothing from its last
 * item. The RT value picks the title and description, and decides whether the extra block shows.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountAdapter extends BaseAdapter {
	private ArrayList items; 
	private Context context;
	private LayoutInflater mInflater;
  
	public AccountAdapter(ArrayList items, Context context) {
			this.items=items;
			this.context=context;
			mInflater=LayoutInflater.from(context);
	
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
		    AccountRowHolder viewHolder=null;
		    HashMap<String, String> current=(HashMap<String,String>)items.get(position) ;
		    if (rowView == null) {
		      
		      rowView = mInflater.inflate(LayoutIds.rowAccount, null);
		      viewHolder = new AccountRowHolder(rowView);
		      rowView.setTag(viewHolder);
		    } else {
		       viewHolder = (AccountRowHolder) rowView.getTag();
		    }
		    // RT must be present in every row, since equals is called on it; only "6" selects the
		    // type-six strings, and any other value selects the default ones.
		    if( current.get("RT").equals("6")){
		      viewHolder.titleText.setText(context.getResources().getString(ResourceIds2.titleTypeSix));	
		      viewHolder.descriptionText.setText(context.getResources().getString(ResourceIds2.descriptionTypeSix));	  
		    }
		    else{
			  viewHolder.titleText.setText(context.getResources().getString(ResourceIds2.titleDefault));
		      viewHolder.descriptionText.setText(context.getResources().getString(ResourceIds2.descriptionDefault));
		    }
		    // Visibility is set in both branches because a recycled row keeps whatever its last
		    // item left; RT "5" or "6" shows the block, and anything else hides it without keeping
		    // its space.
		    if(current.get("RT").equals("5") || current.get("RT").equals("6"))
		    	viewHolder.extraLayout.setVisibility(View.VISIBLE);
		    else
		    	viewHolder.extraLayout.setVisibility(View.GONE);
		    viewHolder.accountNoText.setText(current.get("ACNO"));
		    viewHolder.accountNameText.setText(current.get("ACNAME"));
		    viewHolder.currencyText.setText("RWF");
			viewHolder.bicText.setText(current.get("RECBICNAME"));	
		    

		      
		    return rowView;
		 
	}
}
