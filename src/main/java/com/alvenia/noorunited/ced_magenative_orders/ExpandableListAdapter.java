/*
 * Supplies one list row per element of a JSON array of orders. Each row shows that order's status,
 * date, recipient name, product count, order id and total, read with getString. getItem returns
 * null and getItemId returns 0, so a click handler must read order data from the row's own views.
 */
package com.alvenia.noorunited.ced_magenative_orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class ExpandableListAdapter extends BaseAdapter {
    private final JSONArray array;
    @NonNull
    private final LayoutInflater infalInflater;


    public ExpandableListAdapter(Context context, JSONArray array) {
        this.array = array;
        // Throws at construction if the context returns no layout inflater service.
        infalInflater = (LayoutInflater) Objects.requireNonNull(context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView,
                        ViewGroup parent) {
        View view = null;

        try {
            // Rows are inflated only when no recycled view is offered; otherwise the recycled row
            // is refilled.
            if (convertView == null) {

                view = infalInflater
                        .inflate(R.layout.list_item, parent, false);
            } else
                view = convertView;

            TextView statusView = view.findViewById(R.id.status);
            TextView date_added = view.findViewById(R.id.date);
            TextView ship_to = view.findViewById(R.id.ship_to_text_value);
            TextView totalitems = view.findViewById(R.id.totalitems_text_value);
            TextView order_id = view.findViewById(R.id.order_id_text_value);
            TextView total_Cost = view.findViewById(R.id.cost_text_value);
            JSONObject object;
            // A missing key throws and is only logged: fields set before it are updated, and later
            // fields keep their earlier text from the recycled row or the layout.
            object = array.getJSONObject((position));

                statusView.setText(object.getString("status"));
                date_added.setText(object.getString("date_added"));
                ship_to.setText(object.getString("name"));
                totalitems.setText(object.getString("products"));
                order_id.setText(object.getString("order_id"));
                total_Cost.setText(object.getString("total"));



        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null only if inflation itself failed.
        return view;
    }

}
