/*
 * Binds each cart entry, held as a string map, to a list row that shows its image, name, options,
 * total, quantity and available stock, and wires the row's controls to the server cart endpoints.
 * The plus and minus buttons work out a new quantity from the row's displayed text and send it
 * through updateQuantity. When that succeeds, Request fetches the cart again and passes the raw
 * reply to the activity's createCartList. The edit section posts the displayed quantity, and
 * delete asks for confirmation before posting the removal. After a successful edit or delete,
 * refreshlistview restarts the cart activity one second later.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Ced cart list adapter.
 */
@SuppressWarnings("ALL")
class Ced_CartListAdapter extends BaseAdapter {
    /**
     * Taken from this adapter's activity.
     */
    @Nullable
    private LayoutInflater Ced_inflater;
    /**
     * Context for inflating rows, showing toasts and dialogs, and running requests; it also
     * receives refreshed cart JSON through createCartList.
     */
    private final Ced_CartListing Ced_activity;
    /**
     * The caller's list itself, not a copy, so deletions here change it for the caller too;
     * getView reads the keys available_stock, options, cart_id, name, product_id, total, quantity
     * and image from each map.
     */
    private final ArrayList<HashMap<String, String>> Ced_data;
    /**
     * Used both by the edit section and by updateQuantity for the plus and minus buttons.
     */
    @NonNull
    private final String cartupdateurl;
    @NonNull
    private final String cartdeleteurl;
    /**
     * Fetched with GET after a successful plus or minus update, and the reply rebuilds the list
     * through the activity.
     */
    @NonNull
    private final String cart_url;

    /**
     * Instantiates a new Ced cart list adapter.
     *
     * @param Ced_activity the ced activity
     * @param Ced_mapArray the ced map array
     */
    public Ced_CartListAdapter(Ced_CartListing Ced_activity,
                               ArrayList<HashMap<String, String>> Ced_mapArray) {
        this.Ced_activity = Ced_activity;
        Ced_data = Ced_mapArray;
        // getView wraps this inflater in requireNonNull, so if the service returned null, every
        // row would fail inside its try block and come back null.
        Ced_inflater = (LayoutInflater) this.Ced_activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cartupdateurl = Ced_activity.getResources().getString(R.string.base_url) + "magenative/cart/edit";
        cartdeleteurl = Ced_activity.getResources().getString(R.string.base_url) + "magenative/cart/remove";
        cart_url = Ced_activity.getResources().getString(R.string.base_url) + "magenative/cart/products";
    }

    @Override
    public int getCount() {
        return Ced_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number itself, not the map at that position; row data has to be
        // read from Ced_data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    @Nullable
    public View getView(final int position, @Nullable View vi, ViewGroup parent) {
        // Any exception while binding is printed and swallowed, and getView then falls through to
        // return null.
        try {
            // A recycled row is reused as is; only a missing one is inflated, with attachToRoot
            // false so the parent's layout params apply without adding the view to it.
            if (vi == null)
                vi = Objects.requireNonNull(Ced_inflater).inflate(
                        R.layout.magenative_cart_comp_list, parent, false);
            // A recycled row may be the one a delete hid.
            vi.setVisibility(View.VISIBLE);
            // An effectively final copy that the anonymous listeners can capture, including the
            // delete callback that animates and hides this row.
            View finalVi = vi;
            ImageView Ced_decreese = finalVi.findViewById(R.id.decrese);
            ImageView Ced_increase = finalVi.findViewById(R.id.increase);
            RelativeLayout Ced_deleteSection = finalVi
                    .findViewById(R.id.deletesection);
            RelativeLayout Ced_cardUpdate = finalVi
                    .findViewById(R.id.editsection);
            TextView Ced_avalstock = finalVi
                    .findViewById(R.id.available_stock);
            TextView Ced_productName = finalVi
                    .findViewById(R.id.MageNative_Magenative_productName);
            TextView Ced_options = finalVi.findViewById(R.id.options);
            TextView Ced_price = finalVi.findViewById(R.id.MageNative_Magenative_price);
            // The listeners read cart and product ids from these text views at click time, not
            // from Ced_data, so they act on whichever item was last bound to this row.
            TextView Ced_productid = finalVi
                    .findViewById(R.id.MageNative_Magenative_productId);
            TextView Ced_ITEMID = finalVi.findViewById(R.id.MageNative_Magenative_itemid);
            TextView Ced_Quantity = finalVi
                    .findViewById(R.id.MageNative_Magenative_Quantity);
            ImageView Ced_ProductImage = finalVi
                    .findViewById(R.id.MageNative_Magenative_productImage);
            Ced_ProductImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent productView = new Intent(Ced_activity, Ced_ProductView.class);
                    productView.putExtra("product_id", Ced_productid.getText().toString());
                    // Besides the product id, the product screen gets this row's list position.
                    productView.putExtra("CURRENT", position);
                    Ced_activity.startActivity(productView);

                }
            });

            Ced_increase.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both texts must be plain integers, since they are set from the quantity and
                    // available_stock values when the row is bound.
                    int qty_item = Integer.parseInt(Ced_Quantity.getText().toString());
                    int avl_stk = Integer.parseInt(Ced_avalstock.getText().toString());
                    // For example, quantity 3 with stock 5 passes the check and posts quantity 4;
                    // when the quantity is above the stock, a red toast is shown and nothing is
                    // sent.
                    if ((qty_item) <= avl_stk) {
                        qty_item = qty_item + 1;
                        String quantity = String.valueOf(qty_item);
                        try {
                            HashMap<String, String> requestmp = new HashMap<>();
                            requestmp.put("cart_id", Ced_ITEMID.getText().toString());
                            requestmp.put("quantity", quantity);
                            updateQuantity(requestmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast toast = Toast.makeText(Ced_activity, R.string.string_message_id, Toast.LENGTH_LONG);
                        View view1 = toast.getView();
                        // The toast's own view is recolored red, and its message text is set to
                        // black just below.
                        view1.setBackgroundColor(Ced_activity.getResources().getColor(R.color.red));
                        TextView text = view1.findViewById(android.R.id.message);
                        text.setTextColor(Color.BLACK);
                        toast.show();

                    }

                }
            });
            Ced_decreese.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int qty_item = Integer.parseInt(Ced_Quantity.getText()
                            .toString());
                    // The minus button never asks for less than 1; at quantity 1 it sends nothing
                    // and shows no message.
                    if (qty_item > 1) {
                        qty_item = qty_item - 1;
                        String quantity = String.valueOf(qty_item);
                        try {
                            HashMap<String, String> requestmp = new HashMap<>();
                            requestmp.put("cart_id", Ced_ITEMID.getText().toString());
                            requestmp.put("quantity", quantity);
                            updateQuantity(requestmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
            });
            Ced_cardUpdate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    HashMap<String, String> requestmp = new HashMap<>();
                    try {
                        requestmp.put("cart_id", Ced_ITEMID.getText().toString());
                        // Posts the quantity text exactly as displayed; plus and minus do not
                        // change this text themselves, it only changes when the list is rebuilt.
                        requestmp.put("quantity", Ced_Quantity.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Unlike updateQuantity, this request omits the fifth constructor
                        // argument, and on success it restarts the activity instead of fetching
                        // the cart.
                        @SuppressLint("StaticFieldLeak") MageNative_ClientRequestResponse requestResponse = new MageNative_ClientRequestResponse(
                                new Ced_AsyncResponse() {

                                    @Override
                                    public void processFinish(@NonNull Object output) throws JSONException {

                                        JSONObject json = new JSONObject(output.toString());
                                        // The success flag is compared as the string true; a reply
                                        // without success or message makes getString throw a
                                        // JSONException out of processFinish.
                                        if (json.getString("success").equals("true")) {
                                            Toast.makeText(Ced_activity,
                                                    json.getString("message"),
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                            refreshlistview();
                                        } else {
                                            Toast.makeText(Ced_activity,
                                                    json.getString("message"),
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }

                                }, Ced_activity, "POST", requestmp);
                        requestResponse.execute(cartupdateurl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Ced_deleteSection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Cancel just closes the dialog; only the positive button sends the removal
                    // request.
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(
                            Ced_activity);
                    alertbox.setTitle(R.string.app_name);
                    alertbox.setIcon(R.mipmap.ic_launcher);
                    alertbox.setMessage(R.string.confirm_first);
                    alertbox.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            });

                    alertbox.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    HashMap<String, String> requestmp = new HashMap<>();
                                    try {
                                        requestmp.put("cart_id", Ced_ITEMID.getText().toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        @SuppressLint("StaticFieldLeak") MageNative_ClientRequestResponse requestResponse = new MageNative_ClientRequestResponse(
                                                new Ced_AsyncResponse() {

                                                    @Override
                                                    public void processFinish(@NonNull Object output) throws JSONException {
                                                        JSONObject json = new JSONObject(output.toString());
                                                        if (json.getString("success").equals("true")) {
                                                            Animation slideLtR = outToLeftAnimation();
                                                            // The slide starts and the row is set to GONE right
                                                            // away, and getView sets it visible again if the
                                                            // view is recycled.
                                                            finalVi.startAnimation(slideLtR);
                                                            finalVi.setVisibility(View.GONE);
                                                            // Removes by the position captured when this row was
                                                            // bound, so Ced_data must still hold the same items
                                                            // when the server replies; the list is told at once,
                                                            // and the delayed activity restart below rebuilds the
                                                            // whole list afterwards.
                                                            Ced_data.remove(position);
                                                            notifyDataSetChanged();
                                                            refreshlistview();
                                                        }
                                                    }
                                                }, Ced_activity, "POST", requestmp);
                                        requestResponse.execute(cartdeleteurl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    alertbox.show();

                }
            });
            // The values are filled in after the listeners are attached; this is safe because the
            // listeners read these views only when clicked.
            HashMap<String, String> data = Ced_data.get(position);
            Ced_avalstock.setText(data.get("available_stock"));
            Ced_options.setText(data.get("options"));
            Ced_ITEMID.setText(data.get("cart_id"));
            Ced_productName.setText(data.get("name"));
            Ced_productid.setText(data.get("product_id"));
            // A total of 50.00 is shown as Total :50.00, with no space after the colon.
            String price = "Total :" + data.get("total");
            Ced_price.setText(price);
            Ced_Quantity.setText(data.get("quantity"));
            // The image is loaded as a bitmap, and the placeholder shows both while it loads and
            // if loading fails.
            Glide.with(Ced_activity).load(data.get("image"))
                    .asBitmap().placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).into(Ced_ProductImage);
            return vi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private Animation outToLeftAnimation() {
        // Slides the view from its place to one parent width to the left, keeping y unchanged,
        // over 500 ms with acceleration.
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(500);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private void refreshlistview() {
        // The Handler is bound to the calling thread's looper, which is the main thread for these
        // callbacks. CLEAR_TOP with a default launch mode finishes the existing cart listing and
        // anything above it, then creates it again.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent refresh = new Intent(Ced_activity,
                        Ced_CartListing.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Ced_activity.startActivity(refresh);
            }
        }, 1000);

    }

    /**
     * Posts cart_id and quantity to the update endpoint with the Noloader argument. On success it
     * shows the server message and fetches the cart again; on failure it only shows the message.
     */
    private void updateQuantity(HashMap<String, String> requestmp) {
        try {
            @SuppressLint("StaticFieldLeak") MageNative_ClientRequestResponse requestResponse = new MageNative_ClientRequestResponse(
                    new Ced_AsyncResponse() {

                        @Override
                        public void processFinish(@NonNull Object output) throws JSONException {
                            JSONObject json = new JSONObject(output.toString());
                            if (json.getString("success").equals("true")) {

                                Toast.makeText(Ced_activity,
                                        json.getString("message"),
                                        Toast.LENGTH_LONG).show();
                                HashMap<String, String> params = new HashMap<>();
                                // Sends an empty parameter map, so the cart fetch is a plain GET
                                // of cart_url.
                                Request(cart_url,
                                        params);

                            } else {
                                Toast.makeText(Ced_activity,
                                        json.getString("message"),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }, Ced_activity, "POST", requestmp, "Noloader");
            requestResponse.execute(cartupdateurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void Request(String url, HashMap<String, String> params) {


        // The reply is handed to createCartList as a string, and any exception it throws is
        // printed and ignored.
        MageNative_ClientRequestResponse requestResponse = new MageNative_ClientRequestResponse(
                new Ced_AsyncResponse() {

                    @Override
                    public void processFinish(@NonNull Object output) {

                        try {
                            Ced_activity.createCartList(output.toString());
                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, Ced_activity, "GET", params, "NOLOADER");
        requestResponse.execute(url);
    }
}
