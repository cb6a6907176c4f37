/*
 * Binds a JSON array of product objects to RecyclerView rows, each held by a
 * Ced_RecyclerViewHolder. onBindViewHolder reads the image, a capitalized name, the product id and
 * the prices from one object, and a tap on the image opens Ced_ProductView with that id. The whole
 * bind runs in one try block, so a missing required key stops it at that point, and the row keeps
 * whatever the recycled holder showed before.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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

class Ced_RecyclerView_Adapter extends RecyclerView.Adapter<Ced_RecyclerViewHolder> {
    private final JSONArray data;
    private final Activity context;
    /**
     * Compared, ignoring case, with "from_product_view" when rows are created.
     */
    private final String from;
    @NonNull
    private final Ced_FontSetting setting;

    public Ced_RecyclerView_Adapter(Activity context, JSONArray data, String from) {
        this.context = context;
        this.data = data;
        this.from = from;
        setting = new Ced_FontSetting();
    }


    @Override
    public void onBindViewHolder(@NonNull final Ced_RecyclerViewHolder holder, int position) {

        try {
            JSONObject obj = data.getJSONObject(position);
            // When an object has both "image" and "thumb", the thumb request starts second and
            // replaces the first one in the same ImageView, so the thumb is what shows.
            if (obj.has("image")) {
                Glide.with(context)
                        .load(obj.get("image"))
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.imageview);
            }
            if (obj.has("thumb")) {
                Glide.with(context)
                        .load(obj.get("thumb"))
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                        .into(holder.imageview);
            }

            String text = obj.getString("name");
            // Capitalizes the first letter and lowercases the rest, so "bLUE shirt" becomes "Blue
            // shirt". An empty name stays empty.
            text = text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
            Log.i("Name", text + "");
            setting.setFontforTextviews(holder.title, context.getResources().getString(R.string.app_font), context);
            holder.title.setText(text);
            // "name" and "product_id" are required. getString throws JSONException for a missing
            // key, and the catch then skips everything after it, including the click listener and
            // the prices.
            holder.id.setText(obj.getString("product_id"));
            // The id is read back from the TextView at click time, and it holds the value set just
            // above for this row.
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Ced_ProductView.class);
                    intent.putExtra("product_id", holder.id.getText().toString());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
            // Two key spellings are handled, "special_price" and "special", with "false" meaning
            // no special price. If both exist, the "special" block runs last and its value wins.
            // If neither exists, the price views are not set in this bind and keep the recycled
            // row's values.
            if (obj.has("special_price")) {
                if (obj.getString("special_price").equals("false")) {
                    holder.MageNative_reguralprice.setText(obj.getString("price"));
                    holder.MageNative_specialprice.setVisibility(View.GONE);
                    holder.MageNative_reguralprice.setPaintFlags(holder.MageNative_reguralprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // A real special price strikes through the regular one: price "100" with
                    // special "80" shows a struck "100" beside "80". The false branch clears the
                    // flag because holders are reused.
                    holder.MageNative_reguralprice.setText(obj.getString("price"));
                    holder.MageNative_reguralprice.setPaintFlags(holder.MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.MageNative_reguralprice.setTextColor(context.getResources().getColor(R.color.black));
                    holder.MageNative_specialprice.setVisibility(View.VISIBLE);
                    holder.MageNative_specialprice.setText(obj.getString("special_price"));
                }
            }
            if (obj.has("special")) {
                if (obj.getString("special").equals("false")) {
                    holder.MageNative_reguralprice.setText(obj.getString("price"));
                    holder.MageNative_specialprice.setVisibility(View.GONE);
                    holder.MageNative_reguralprice.setPaintFlags(holder.MageNative_reguralprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.MageNative_reguralprice.setText(obj.getString("price"));
                    holder.MageNative_reguralprice.setPaintFlags(holder.MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.MageNative_reguralprice.setTextColor(context.getResources().getColor(R.color.black));

                    holder.MageNative_specialprice.setVisibility(View.VISIBLE);
                    holder.MageNative_specialprice.setText(obj.getString("special"));
                }
            }

            setting.setFontforTextviews(holder.MageNative_reguralprice, context.getResources().getString(R.string.app_font), context);
            setting.setFontforTextviews(holder.MageNative_specialprice, context.getResources().getString(R.string.app_font), context);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Ced_RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        ViewGroup mainGroup = from.equalsIgnoreCase("from_product_view")
                ? (ViewGroup) mInflater.inflate(R.layout.magenative_item_row, parent, false)
                : (ViewGroup) mInflater.inflate(R.layout.magenative_item_row, parent, false);

        return new Ced_RecyclerViewHolder(mainGroup, context);
    }

    @Override
    public int getItemCount() {

        // A null array gives zero rows instead of a NullPointerException.
        return data != null ? data.length() : 0;
    }
}
