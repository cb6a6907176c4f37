/*
 * An array adapter for suggestions where each entry has the form "name#imageUrl". getView splits
 * an entry on '#', shows the first part as text and loads the second as an image with Glide.
 * ListFilter copies the full list into dataListAllItems the first time it filters. It then keeps
 * the entries whose whole string starts with the typed prefix, ignoring case, and publishResults
 * replaces dataList with the matches. getCount and getItem read dataList rather than the
 * superclass's list, so filtering changes what the view shows.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends ArrayAdapter
{
    private Context mContext;
    private int itemLayout;
    @NonNull
    private ListFilter listFilter = new ListFilter();
    @Nullable
    private List<String> dataList;
    @Nullable
    Ced_FontSetting fontSetting = null;
    @Nullable
    private List<String> dataListAllItems;

    public CustomListAdapter(@NonNull Context context, int layout, @NonNull ArrayList<String> list)
    {
        super(context, layout, list);
        // dataList starts as the same list given to super; filtering later points it at other
        // lists.
        dataList = list;
        mContext = context;
        itemLayout = layout;
        fontSetting = new Ced_FontSetting();

    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {

        // Logs each entry as it is fetched.
        Log.d("CustomListAdapter", dataList.get(position));
        return dataList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = convertView;

        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(itemLayout, parent, false);
        }
        // For example, "Shoes#img.png" splits into "Shoes" for the text and "img.png" for the
        // image.
        String arraystring[] = getItem(position).split("#");
        TextView textViewName = view.findViewById(R.id.textView);

        ImageView imageView = view.findViewById(R.id.button);
        Glide.with(mContext)
                .load(arraystring[1])
                .asBitmap()
                .placeholder(R.drawable.tab)
                .error(R.drawable.tab)
                .into(imageView);
        fontSetting.setFontforTextviews(textViewName,mContext.getResources().getString(R.string.app_font),mContext);
        textViewName.setText(arraystring[0]);
        return view;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return listFilter;
    }

    public class ListFilter extends Filter
    {
        @NonNull
        private Object lock = new Object();

        @Override
        @NonNull
        protected FilterResults performFiltering(@Nullable CharSequence prefix)
        {
            FilterResults results = new FilterResults();

            // The snapshot is taken once, on the first filtering, so later changes to dataList do
            // not alter the full list.
            if (dataListAllItems == null)
            {
                synchronized (lock)
                {
                    dataListAllItems = new ArrayList<>(dataList);
                }
            }

            // An empty or null prefix restores the whole snapshot.
            if (prefix == null || prefix.length() == 0)
            {
                synchronized (lock)
                {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            }
            else
            {
                // The match runs on the whole entry, so "sh" matches "Shoes#img.png"; only
                // prefixes count, not text in the middle.
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<String> matchValues = new ArrayList<>();

                // performFiltering runs on Filter's worker thread, while publishResults runs on
                // the UI thread.
                for (String dataItem : dataListAllItems)
                {
                    if (dataItem.toLowerCase().startsWith(searchStrLowerCase))
                    {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, @NonNull FilterResults results)
        {

            if (results.values != null)
            {
                // The results list becomes dataList itself; with an empty prefix, that is the
                // snapshot list, so both fields then refer to one list.
                dataList = (ArrayList<String>)results.values;
            }
            else
            {
                dataList = null;
            }

            // With zero matches, the view is told that the data is invalid instead of changed.
            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }

        }

    }
}
