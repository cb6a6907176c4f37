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

/**
 * Lists reviews from a JSONArray, showing author, text, rating and date.
 */
class Ced_ReviewListAdapter extends BaseAdapter {
    private final JSONArray Ced_value;
    private final Activity Ced_activity;
    @Nullable
    private LayoutInflater ced_inflater = null;

    public Ced_ReviewListAdapter(Activity mAppCompatActivity, JSONArray value) {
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
        // Returns the position, not the review object.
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
            if (convertView == null)
                convertView = Objects.requireNonNull(ced_inflater).inflate(R.layout.reveiw_item, parent, false);
            TextView author = convertView.findViewById(R.id.author);
            TextView text = convertView.findViewById(R.id.text);
            TextView rating = convertView.findViewById(R.id.rating);
            TextView order_date = convertView.findViewById(R.id.order_date);
            JSONObject jsonobject = Ced_value.getJSONObject(position);
            author.setText(jsonobject.getString("author"));
            text.setText(jsonobject.getString("text"));
            // The rating string is parsed as a float and shown through String.valueOf, so "4"
            // appears as "4.0".
            Float rate=Float.valueOf(jsonobject.getString("rating"));
            rating.setText(String.valueOf(rate));
            // Bands: below 3 is red, from 3 up to but not including 4 is yellow with black text,
            // and 4 or more uses round_corner; red and green take the row's usual text colour
            // back. "NaN" parses but matches no band and keeps the row's previous background.
            if(rate<3.0f){
                rating.setBackground(Ced_activity.getResources().getDrawable(R.drawable.round_corner_red));
                rating.setTextColor(author.getTextColors());
            }
            if (rate>=3.0f && rate<4.0f){
                rating.setBackground(Ced_activity.getResources().getDrawable(R.drawable.round_corner_yellow));
                rating.setTextColor(Ced_activity.getResources().getColor(R.color.black));
            }
            if (rate>=4.0f){
                rating.setBackground(Ced_activity.getResources().getDrawable(R.drawable.round_corner));
                rating.setTextColor(author.getTextColors());
            }
            order_date.setText(jsonobject.getString("date_added"));
            return convertView;
        } catch (Exception e) {
            // Logs a row that fails to parse, including a non-numeric rating, and shows it with the
            // values set before the failure.
            e.printStackTrace();
            return convertView;
        }
    }
}
