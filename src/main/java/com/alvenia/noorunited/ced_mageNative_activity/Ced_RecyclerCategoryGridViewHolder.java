package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenia.noorunited.R;

/**
 * Holds the views of one category grid cell. The font is applied here, when the holder is
 * created, and the adapter applies it again on each bind.
 */
public class Ced_RecyclerCategoryGridViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView id;
    public final ImageView imageview;
    CardView grid_item;

    public Ced_RecyclerCategoryGridViewHolder(@NonNull View itemView, @NonNull Activity context) {
        super(itemView);
        title = itemView.findViewById(R.id.MageNative_title);
        // This hidden text view carries the category id that the click handler reads.
        id = itemView.findViewById(R.id.MageNative_id);
        imageview = itemView.findViewById(R.id.MageNative_image);
        grid_item = itemView.findViewById(R.id.grid_item);
        Ced_FontSetting setting = new Ced_FontSetting();
        setting.setFontforTextviews(title, context.getResources().getString(R.string.app_font), context);
    }
}
