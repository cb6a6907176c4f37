/*
 * Binds each JSONObject of a categories array to a magenative_category_item row. getView inflates
 * a row only when no recycled view is passed, then fills the visible name and image and the hidden
 * id, has_child and image texts. The inflater and font helper are made once in the constructor and
 * reused for every row. The sub flag only changes how the image is drawn.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Category rows from the "categories" array: image and name, plus the hidden category_id,
 * has_child and image texts that the click handlers read back from the row.
 */
class Ced_Category_Adapter extends BaseAdapter {
    private final Activity activity;
    private final JSONArray data;
    /**
     * Subcategory rows draw their image as a circle, like the header of Ced_SubCategories.
     */
    private final boolean sub;
    @Nullable
    private LayoutInflater inflater = null;
    @NonNull
    private final Ced_FontSetting setting;

    /**
     * Top-level categories: images are drawn uncropped.
     */
    public Ced_Category_Adapter(Activity a, JSONArray categories) {
        this(a, categories, false);
    }

    public Ced_Category_Adapter(Activity a, JSONArray categories, boolean subcategories) {
        activity = a;
        data = categories;
        sub = subcategories;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setting = new Ced_FontSetting();
    }

    public int getCount() {
        return data.length();
    }

    /**
     * Returns the position itself, not the category; the category's values live in the row's
     * texts.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = Objects.requireNonNull(inflater).inflate(R.layout.magenative_category_item, parent, false);
        // A missing key or bad index throws a JSONException, which is only logged. The fields
        // after it keep what the row already held, and the row is still returned.
        try {
            TextView cat_id = convertView.findViewById(R.id.cat_id);
            TextView cat_title = convertView.findViewById(R.id.cat_title);
            TextView has_child = convertView.findViewById(R.id.has_child);
            TextView imageurl = convertView.findViewById(R.id.imageurl);
            ImageView cat_image = convertView.findViewById(R.id.cat_image);
            JSONObject category = data.getJSONObject(position);
            // The font is applied on every bind, so a recycled row gets it too.
            setting.setFontforTextviews(cat_title, activity.getResources().getString(R.string.app_font), activity);
            cat_id.setText(category.getString("category_id"));
            cat_title.setText(category.getString("name"));
            has_child.setText(category.getString("has_child"));
            imageurl.setText(category.getString("image"));
            // The request is held in a variable so the circle crop can be added for subcategories
            // only, before into() starts the load. The placeholder shows while loading and on
            // failure.
            DrawableRequestBuilder<String> image = Glide.with(activity).load(category.getString("image"))
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder);
            if (sub)
                image = image.bitmapTransform(new GlideCircleTransformation(activity));
            image.into(cat_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
