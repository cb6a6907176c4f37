/*
 * Fills a list with transactions from a JSON array. Each row of transaction_item shows the
 * "amount", "description" and "date_added" strings of the object at its position.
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

class Ced_TransactionListAdapter extends BaseAdapter {

    /**
     * The transactions. Its length is the row count, and each index matches a row position.
     */
    private final JSONArray Ced_value;
    @Nullable
    private LayoutInflater Ced_inflater = null;

    public Ced_TransactionListAdapter(Activity a, JSONArray listvalue) {

        Ced_value = listvalue;

        Ced_inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Ced_value.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the transaction object.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {

        View vi = convertView;

        try {

            // A recycled row is reused, and a new one is inflated only when none is given.
            vi = (convertView == null) ? Objects.requireNonNull(Ced_inflater).inflate(R.layout.transaction_item, parent, false) : convertView;

            TextView amount = (TextView) vi.findViewById(R.id.amount);
            TextView description = (TextView) vi.findViewById(R.id.description);
            TextView date_added = (TextView) vi.findViewById(R.id.date_added);

            JSONObject transaction = Ced_value.getJSONObject(position);
            amount.setText(transaction.getString("amount"));
            description.setText(transaction.getString("description"));
            date_added.setText(transaction.getString("date_added"));

        } catch (Exception e) {
            // The fields are set in order. If "description" is missing, amount is already updated,
            // but description and date in a recycled row keep their old values.
            e.printStackTrace();
        }

        return vi;
    }
}
