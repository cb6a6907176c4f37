/*
 * Fills the sort dialog's list from the "sorts" JSON array. Each row shows an option's "text" as
 * its label and its "value" in MageNative_sortDirection, which is the view Ced_Searchview reads
 * and splits on "-" when a row is tapped. The row whose value equals the current sortvalue and
 * order joined by "-" gets a red background, and every other row gets white.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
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

class Ced_SortAdapter extends BaseAdapter {

    private final Context activity;
    /**
     * The sorts array from the search response. The row count is its length.
     */
    private final JSONArray data;
    private final String sortvalue;
    private final String order;
    @Nullable
    private LayoutInflater inflater = null;
    @NonNull
    private final Ced_FontSetting setting;

    public Ced_SortAdapter(Context a, JSONArray Data, String sortvalue, String order) {
        activity = a;
        data = Data;
        this.sortvalue = sortvalue;
        this.order = order;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setting = new Ced_FontSetting() ;
    }

    public int getCount() {
        return data.length();
    }

    public Object getItem(int position) {
        // Returns the position, not the JSON object. Row data is read straight from the array in
        // getView.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        try {
            if (convertView == null)
                convertView = Objects.requireNonNull(inflater).inflate(R.layout.magenative_sort_components, parent, false);
            TextView MageNative_SortLabel = convertView.findViewById(R.id.MageNative_SortLabel);
            TextView MageNative_sortDirection = convertView.findViewById(R.id.MageNative_sortDirection);

            JSONObject jsonObject=data.getJSONObject(position);
            MageNative_SortLabel.setText(jsonObject.getString("text"));
            setting.setFontforTextviews(MageNative_SortLabel,activity.getResources().getString(R.string.app_font),activity);
            MageNative_sortDirection.setText(jsonObject.getString("value"));

            // With no sort chosen yet, the sortvalue is empty and every row is white.
            if (!sortvalue.isEmpty()) {
                // For sortvalue "name" and order "ASC", this matches the row whose value is
                // "name-ASC".
                String selected = sortvalue + "-" + order;

                if (jsonObject.getString("value").equals(selected)) {
                    Log.i(jsonObject.getString("text"),jsonObject.getString("value"));
                    Log.i(jsonObject.getString("text"),selected);
                    convertView.setBackgroundColor(activity.getResources().getColor(R.color.red));
                } else {
                    // The background is set on every bind because rows are recycled. A reused red
                    // row must be turned back to white.
                    convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }
            }
            else {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
