/*
 * Binds a JSON array of category objects to grid cells held by Ced_RecyclerCategoryGridViewHolder.
 * Each bind loads "image", shows a capitalized "name" and stores "category_id" in the id TextView.
 * A tap on the card opens Ced_ProductListing with that id and the shown name. A missing "name" or
 * "category_id" throws inside the try block, so the rest of the bind, including the click
 * listener, is skipped.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenia.noorunited.R;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

class Ced_RecyclerView_Category_Adapter extends RecyclerView.Adapter<Ced_RecyclerCategoryGridViewHolder> {
    private final JSONArray data;
    private final Activity context;
    private final String from;
    @NonNull
    private final Ced_FontSetting setting;

    public Ced_RecyclerView_Category_Adapter(Activity context, JSONArray data, String from) {
        this.context = context;
        this.data = data;
        this.from = from;
        setting = new Ced_FontSetting();
    }


    @Override
    public void onBindViewHolder(@NonNull final Ced_RecyclerCategoryGridViewHolder holder, int position) {

        try {
            JSONObject obj = data.getJSONObject(position);
            // Without an "image" key no load starts, so a recycled cell keeps the previous
            // category's picture.
            if (obj.has("image")) {
                Glide.with(context)
                        .load(obj.get("image"))
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.imageview);
            }

            String text = obj.getString("name");
            // Same capitalization as the product rows: "NEW arrivals" becomes "New arrivals". An
            // empty name stays empty.
            text = text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
            Log.i("Name", text + "");
            setting.setFontforTextviews(holder.title, context.getResources().getString(R.string.app_font), context);
            holder.title.setText(text);
            holder.id.setText(obj.getString("category_id"));
            // Logs whether the card is clickable before the listener is set; setOnClickListener
            // makes it clickable in any case.
            Log.i("9044_clickable", holder.grid_item.isClickable() + "");
            holder.grid_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cat_name is the capitalized text from the title view, not the raw "name", so
                    // "SHOES" is sent as "Shoes".
                    Intent intent = new Intent(context, Ced_ProductListing.class);
                    intent.putExtra("cat_id", holder.id.getText().toString());
                    intent.putExtra("cat_name", holder.title.getText().toString());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @NonNull
    @Override
    public Ced_RecyclerCategoryGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // The cell is inflated against the parent without being attached, because RecyclerView
        // adds it itself.
        ViewGroup mainGroup = from.equalsIgnoreCase("from_product_view")
                ? (ViewGroup) mInflater.inflate(R.layout.magenative_category_row, parent, false)
                : (ViewGroup) mInflater.inflate(R.layout.magenative_category_row, parent, false);

        return new Ced_RecyclerCategoryGridViewHolder(mainGroup, context);
    }

    @Override
    public int getItemCount() {

        // Null data yields an empty grid.
        return data != null ? data.length() : 0;
    }
}
