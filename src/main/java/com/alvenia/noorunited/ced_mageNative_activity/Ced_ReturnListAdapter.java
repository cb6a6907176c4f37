/*
 * Shows each element of a JSON array of returns as one return_item row: the return id and the
 * order id after their label strings, then the name, status and date added. getCount follows the
 * array length, and getView reads the element at the row's position, reusing a recycled row when
 * the list supplies one.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

class Ced_ReturnListAdapter extends BaseAdapter {
    private final JSONArray Ced_value;
    private final Activity Ced_activity;
    @Nullable
    private LayoutInflater ced_inflater = null;


    public Ced_ReturnListAdapter(Activity mAppCompatActivity, JSONArray value) {
        Ced_activity = mAppCompatActivity;
        Ced_value = value;
        ced_inflater = (LayoutInflater) Ced_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Ced_value.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the JSON element, so the row data has to be read from
        // Ced_value.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @Nullable
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        try {
            // A recycled row keeps its old texts until they are overwritten below.
            if (convertView == null)
                convertView = Objects.requireNonNull(ced_inflater).inflate(R.layout.return_item, parent, false);
            TextView returnid = convertView.findViewById(R.id.returnid);
            TextView orderid = convertView.findViewById(R.id.order_id);
            TextView name = convertView.findViewById(R.id.name);
            TextView status = convertView.findViewById(R.id.status);
            TextView dateadd = convertView.findViewById(R.id.date_added);
            JSONObject jsonobject = Ced_value.getJSONObject(position);
            // The label and the value are joined with no separator, so a return_id of "15" shows
            // right after the returnid string.
            returnid.setText(Ced_activity.getResources().getString(R.string.returnid) + jsonobject.getString("return_id"));
            orderid.setText(Ced_activity.getResources().getString(R.string.order) + jsonobject.getString("order_id"));
            name.setText(jsonobject.getString("name"));
            status.setText(jsonobject.getString("status"));
            dateadd.setText(jsonobject.getString("date_added"));
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            return convertView;
        }
    }
}
