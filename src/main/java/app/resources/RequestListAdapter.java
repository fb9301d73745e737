/*
 * Adapts a list of HashMap rows to list views showing request number, request date, account
 * number, reference number, currency and amount under fixed keys. Each recycled view keeps its
 * ViewHolder as its tag, so findViewById runs only when a row is first inflated.
 */
package app.resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestListAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied; every element must be a HashMap.
     */
    ArrayList items;
    Context context;
    private LayoutInflater inflater;

    public RequestListAdapter(Context context, ArrayList objects) {
        this.items = objects;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // Position doubles as id, so ids shift when items are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap itemList = (HashMap) items.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // A null parent means the XML root's layout parameters are not resolved against the
            // list.
            convertView = inflater.inflate(LayoutIds.layoutIdH1, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing key gives null, while a value that is not a CharSequence, such as a number,
        // throws ClassCastException.
        holder.requestNo.setText((CharSequence) itemList.get("REQUESTNO"));
        holder.requestDate.setText((CharSequence) itemList.get("REQUESTDATE"));
        holder.accountNo.setText((CharSequence) itemList.get("ACNO"));
        holder.refNo.setText((CharSequence) itemList.get("REFNO"));
        holder.currency.setText((CharSequence) itemList.get("CURRENCY"));
        holder.amount.setText((CharSequence) itemList.get("AMOUNT"));

        return convertView;
    }

    class ViewHolder {
        TextView requestNo, requestDate, accountNo, refNo, currency, amount;

        public ViewHolder(View view) {
            requestNo = (TextView) view.findViewById(ViewIds.requestNoText);
            requestDate = (TextView) view.findViewById(ViewIds.requestDateText);
            accountNo = (TextView) view.findViewById(ViewIds.accountNoText);
            refNo = (TextView) view.findViewById(ViewIds.refNoText);
            currency = (TextView) view.findViewById(ViewIds.currencyText);
            amount = (TextView) view.findViewById(ViewIds.amountText);
        }
    }
}
