/*
 * Shows products from a list of string maps in a BaseAdapter and lets a logged-in user add each
 * product to, or remove it from, a wishlist. getView fills one row from a map keyed by "id",
 * "title", "price", "special_price", "image" and "is_wishlist", and sets a click listener on the
 * heart icon. A click posts through MageNative_ClientRequestResponse to one of two URLs built in
 * the constructor. On a success reply, the callback swaps the icon and writes the new
 * "is_wishlist" value back into the same map, so the next click and the next bind take the other
 * branch.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

@SuppressWarnings({"ALL"})
class Ced_Product_Adapter extends BaseAdapter {
    private final Activity activity;
    // The caller's list is kept by reference, and the wishlist callbacks write into its maps, so
    // the caller's list sees those changes too.
    private final ArrayList<HashMap<String, String>> data;
    @Nullable
    private LayoutInflater inflater = null;

    @NonNull
    private final Ced_FontSetting setting;

    // Both wishlist URLs are the base_url string resource plus a fixed path. The add call posts
    // "product_id" and the remove call posts "remove".
    @NonNull
    private final String addwishlisturl;
    @NonNull
    private final String removewishlist;
    // Login is checked on each icon click, not at bind time, so logging in while the list is open
    // works without a rebind.
    @NonNull
    private final Ced_Session_Management management;

    public Ced_Product_Adapter(Activity activity,
                               ArrayList<HashMap<String, String>> products) {

        this.activity = activity;
        data = products;
        setting = new Ced_FontSetting();

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addwishlisturl = activity.getResources().getString(R.string.base_url) + "magenative/wishlist/add";
        removewishlist = activity.getResources().getString(R.string.base_url) + "magenative/wishlist";
        management = new Ced_Session_Management(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Nullable
    public View getView(final int position, @Nullable View convertView,
                        ViewGroup parent) {
        // A recycled row is reused as is, and every view below is overwritten for the new
        // position, so any field left unset here would keep the previous product's value.
        View vi = convertView;
        if (convertView == null)
            vi = Objects.requireNonNull(inflater).inflate(R.layout.magenative_product_list_item, parent, false);
        final HashMap<String, String> product = data.get(position);
        final TextView title, product_id;
        final ImageView image;
        final TextView MageNative_reguralprice, MageNative_specialprice;

        product_id = vi.findViewById(R.id.product_id);
        MageNative_reguralprice = vi.findViewById(R.id.MageNative_reguralprice);
        MageNative_specialprice = vi.findViewById(R.id.MageNative_specialprice);
        title = vi.findViewById(R.id.MageNative_title);
        image = vi.findViewById(R.id.MageNative_image);
        final ImageView wishlist = vi.findViewById(R.id.wishlist);

        // Each map must hold "is_wishlist" as "true" or "false". A missing key throws a
        // NullPointerException here, and any other value leaves the icon as the layout or the
        // recycled row had it.
        if (product.get("is_wishlist").equals("false")) {
            wishlist.setImageResource(R.drawable.like);
        }
        if (product.get("is_wishlist").equals("true")) {
            wishlist.setImageResource(R.drawable.wishred);
        }

        // The listener captures this row's map, icon and position, and is replaced on every bind,
        // so a recycled row acts only on its current product.
        wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (management.isLoggedIn()) {
                    if (product.get("is_wishlist").equals("true")) {
                        // The id is read from the product_id TextView, which is filled from "id"
                        // further down this method before any click can happen.
                        removewishlistFucntion(product_id.getText().toString(), wishlist, position);
                    }
                    if (product.get("is_wishlist").equals("false")) {
                        addwishlistFucntion(product_id.getText().toString(), wishlist, position);
                    }
                }
                else {
                    Toast.makeText(activity,"please login first !", Toast.LENGTH_LONG).show();
                }
            }
        });


        setting.setFontforTextviews(title, activity.getResources().getString(R.string.app_font), activity);
        setting.setFontforTextviews(MageNative_reguralprice, activity.getResources().getString(R.string.app_font), activity);
        setting.setFontforTextviews(MageNative_specialprice, activity.getResources().getString(R.string.app_font), activity);
        title.setText(product.get("title").trim());
        product_id.setText(product.get("id"));

        // The literal "false" means no special price: only the regular price shows, and
        // strike-through is cleared because a recycled row may have it set. Any other value is
        // shown as the special price, and the regular price is struck through and turned black.
        // For example, price "20" with special_price "15" shows a struck "20" next to "15".
        if (product.get("special_price").equals("false")) {
            MageNative_specialprice.setVisibility(View.GONE);
            MageNative_reguralprice.setText(product.get("price"));
            MageNative_reguralprice.setPaintFlags(MageNative_reguralprice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            MageNative_reguralprice.setText(product.get("price"));
            MageNative_reguralprice.setPaintFlags(MageNative_reguralprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            MageNative_reguralprice.setTextColor(activity.getResources().getColor(R.color.black));
            MageNative_specialprice.setVisibility(View.VISIBLE);
            MageNative_specialprice.setText(product.get("special_price"));
        }

        // Glide shows the placeholder while loading and on failure, and loading into the same
        // ImageView replaces the request that a recycled row started.
        Glide.with(activity)
                .load(product.get("image"))
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(image);

        return vi;
    }

    // Posts product_id to the add URL. The callback expects a JSON object with a boolean "success"
    // and a "message". On success it shows the message, sets the filled heart and marks the map
    // "true". A parse error or missing key is caught and only printed, leaving the icon and the
    // map unchanged.
    private void addwishlistFucntion(String product_id,
                                     @NonNull final
                                     ImageView wish, final int position) {

        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", product_id);

        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {

                    JSONObject jsonObject = new JSONObject(output.toString());
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(
                                activity,
                                jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        wish.setImageResource(R.drawable.wishred);
                        data.get(position).put("is_wishlist", "true");

                    } else {
                        // Concatenating with "" turns a message of any JSON type, such as a
                        // number, into text for the toast.
                        String message = "" + jsonObject.get("message");
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, activity, "POST", map).execute(addwishlisturl);
    }


    // Mirrors the add call: posts the id under "remove" to the wishlist URL and, on success, sets
    // the outline heart and marks the map "false". Errors are printed and change nothing.
    private void removewishlistFucntion(String product_id,
                                        @NonNull final
                                        ImageView wish, final int position) {

        HashMap<String, String> map = new HashMap<>();
        map.put("remove", product_id);

        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {

                    JSONObject jsonObject = new JSONObject(output.toString());
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(
                                activity,
                                jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        wish.setImageResource(R.drawable.like);
                        // The map is looked up again by the position captured at bind time, so the
                        // list must still hold the same product at that index when the reply
                        // arrives.
                        data.get(position).put("is_wishlist", "false");

                    } else {
                        String message = "" + jsonObject.get("message");
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, activity, "POST", map).execute(removewishlist);
    }
}
