/*
 * Shows each element of a JSON array of reward entries as one reward_item row: the order id after
 * the order label, the points after the pointsearned label and a space, then the description and
 * the date added. Rows are reused when the list supplies a view, and getItem and getItemId give
 * back only the position.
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

class Ced_RewardListAdapter extends BaseAdapter {
    private final JSONArray Ced_value;
    private final Activity Ced_activity;
    @Nullable
    private LayoutInflater ced_inflater = null;


    public Ced_RewardListAdapter(Activity mAppCompatActivity, JSONArray value) {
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
        // Returns the position, not the JSON element; the row data is read from Ced_value in
        // getView.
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
            // Only a fresh row is inflated. A recycled one keeps its old texts until each is set
            // below.
            if (convertView == null)
                convertView = Objects.requireNonNull(ced_inflater).inflate(R.layout.reward_item, parent, false);
            TextView ordertext = convertView.findViewById(R.id.ordertext);
            TextView orderid = convertView.findViewById(R.id.order_id);
            TextView placedontext = convertView.findViewById(R.id.placedontext);
            TextView orderdate = convertView.findViewById(R.id.order_date);
            JSONObject jsonobject = Ced_value.getJSONObject(position);
            // For example, order_id "101" shows as the order string followed directly by "101".
            ordertext.setText(Ced_activity.getResources().getString(R.string.order) + jsonobject.getString("order_id"));
            // The view named orderid holds the points text, e.g. the pointsearned string, a space,
            // then "20".
            orderid.setText(Ced_activity.getResources().getString(R.string.pointsearned)+" " + jsonobject.getString("points"));
            placedontext.setText(jsonobject.getString("description"));
            orderdate.setText(jsonobject.getString("date_added"));
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing key is logged and the row is shown with the values set before it.
            return convertView;
        }
    }
}
