/*
 * Caches the views of one product row for Ced_RecyclerView_Adapter: title, id, image, regular
 * price and special price. The app font is set on the title once here, and the adapter sets it
 * again on each bind and also on both price views.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenia.noorunited.R;

public class Ced_RecyclerViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView MageNative_reguralprice;
    public final TextView id;
    public final ImageView imageview;
    public final TextView MageNative_specialprice;

    public Ced_RecyclerViewHolder(@NonNull View itemView, @NonNull Activity context) {
        super(itemView);
        MageNative_specialprice = itemView.findViewById(R.id.MageNative_specialprice);
        MageNative_reguralprice = itemView.findViewById(R.id.MageNative_reguralprice);
        title = itemView.findViewById(R.id.MageNative_title);
        id = itemView.findViewById(R.id.MageNative_id);
        imageview = itemView.findViewById(R.id.MageNative_image);
        // A new Ced_FontSetting is made for each holder and is not kept after the constructor.
        Ced_FontSetting setting = new Ced_FontSetting();
        setting.setFontforTextviews(title, context.getResources().getString(R.string.app_font), context);

    }
}
