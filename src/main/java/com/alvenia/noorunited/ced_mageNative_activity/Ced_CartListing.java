/*
 * Shows the shopping cart and handles coupons, reward points and the start of checkout. onCreate
 * builds the endpoint URLs from base_url and sends a GET for the cart products through Request,
 * which routes each response by its origin tag to createCartList or to one of three Inflate*
 * handlers. createCartList fills the list through Ced_CartListAdapter and attaches a footer with
 * coupon and points panels, totals rows and a checkout button. The coupon and points buttons POST
 * through Request, and on success the handlers start this activity again so the cart is fetched
 * afresh. allowcheckout is written by createCartList and read by the checkout click handler, which
 * picks between setCustomer, a guest-or-login dialog and the login screen.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ShippingAddress;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_CartListing extends Ced_NavigationActivity {
    /**
     * Holds one row per cart product; createCartList sets its adapter and footer, and stays
     * null-checked through Objects.requireNonNull because it is only assigned in onCreate.
     */
    @Nullable
    private  ListView MageNative_cartlist = null;
    /**
     * The three endpoint URLs stay empty until onCreate appends their paths to base_url, so the
     * footer buttons must not send requests before then.
     */
    @NonNull
    private  String applycoupon_url = "";
    @NonNull
    private  String removecoupon_url = "";
    @NonNull
    private  String applypoints_url = "";
    /**
     * Request body for the next call; each button handler builds a fresh map rather than clearing
     * this one, so a map already handed to an earlier request is not changed afterwards.
     */
    @Nullable
    private HashMap<String, String> datahash = null;
    /**
     * Used only for the footer button colour, while initialSettings below is used for the
     * guest-checkout flag; onCreate builds both from this activity.
     */
    Ced_InitialSettings ced_initialSettings;
    @Nullable
    private  Ced_InitialSettings initialSettings = null;
    @Nullable
    private  Ced_Session_Management management = null;
    @Nullable
    private  TextView warningtext = null;
    /**
     * Starts true and is set again on every cart load: false whenever the response carries an
     * allow_checkout key at all, whatever its value. While false, the checkout button does
     * nothing.
     */
    private  boolean allowcheckout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The whole setup is in one try block, so a failure part way through is only logged and
        // leaves the screen with whatever was built up to that point.
        try {
            super.onCreate(savedInstanceState);
            // The cart layout is inflated into the container supplied by the navigation parent,
            // with attachToRoot true, so the views found below come from it.
            ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
            getLayoutInflater().inflate(
                    R.layout.magenative_activity_cart_listing, contentFrameLayout,
                    true);
            warningtext = (TextView) findViewById(R.id.warningtext);
            MageNative_cartlist = (ListView) findViewById(R.id.MageNative_cartlist);


            ///////set back and menu button visibilty
            showbackbutton();
            // MageNativeMyBag tital change
            this.showTittle("My Bag");
            initialSettings = new Ced_InitialSettings(this);
            management = new Ced_Session_Management(this);
            // The endpoint is the base_url string with the path appended directly, so base_url has
            // to end with the separator the path expects.
            String url = getResources().getString(R.string.base_url)
                    + "magenative/cart/products";
            applycoupon_url = getResources().getString(R.string.base_url)
                    + "magenative/coupon";
            removecoupon_url = getResources().getString(R.string.base_url)
                    + "magenative/coupon/remove";
            applypoints_url = getResources().getString(R.string.base_url)
                    + "magenative/reward";
            ced_initialSettings = new Ced_InitialSettings(Ced_CartListing.this);

            // A GET with an empty map; the response goes to createCartList through the "Cart"
            // origin tag.
            datahash = new HashMap<>();
            Request(url, "Cart", "GET", datahash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * origin picks the handler for the response: "Cart", "ApplyCoupon", "RemoveCoupon" or
     * "Applypoints"; any other tag makes the response be dropped silently. method and datahash
     * pass straight to MageNative_ClientRequestResponse, and this activity is passed as its
     * context.
     */
    private void Request(String url, @NonNull final String origin, String method, HashMap<String, String> datahash) {
        MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(
                new Ced_AsyncResponse() {

                    @Override
                    public void processFinish(@NonNull Object output) {
                        // An exception thrown by a handler is logged here, and the user gets no
                        // message.
                        try {
                            if (origin.equals("Cart"))
                                createCartList(output.toString());
                            if (origin.equals("ApplyCoupon"))
                                InflateCouponApplyData(output.toString());
                            if (origin.equals("RemoveCoupon"))
                                InflateCouponRemoveData(output.toString());
                            if (origin.equals("Applypoints"))
                                InflatePointsData(output.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, this, method, datahash);
        // The URL is the task's only parameter.
        request.execute(new String[]{url});
    }
    /**
     * Reads the reward-points response: when success is true it toasts the message and reloads the
     * cart, otherwise it only toasts the message. A missing success key throws and is logged, and
     * no toast is shown.
     */
    private void InflatePointsData(String output) {
        try {
            JSONObject InflatePointsJson = new JSONObject(output);
            if (InflatePointsJson.getBoolean("success")) {

                Toast.makeText(this,
                        InflatePointsJson.getString("message"),
                        Toast.LENGTH_LONG).show();
                // Starting this same activity with FLAG_ACTIVITY_CLEAR_TOP runs onCreate again,
                // which fetches the cart so the totals reflect the applied points.
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                Toast.makeText(
                        this,
                        "" + InflatePointsJson.get("message"), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as InflatePointsData, for the coupon-removal response: a success reloads the cart,
     * where the coupon field no longer shows a code and the button reads "Apply" again.
     */
    private void InflateCouponRemoveData(String output) {
        try {
            JSONObject remove_coupon = new JSONObject(output);
            if (remove_coupon.getBoolean("success")) {

                Toast.makeText(this, remove_coupon.getString("message"),
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                Toast.makeText(this,
                        "" + remove_coupon.get("message"), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as the other two handlers, for the coupon-apply response; after the reload,
     * createCartList sees coupon_applied and switches the button to "Remove".
     */
    private void InflateCouponApplyData(String output) {
        try {

            JSONObject apply_coupon = new JSONObject(output);
            if (apply_coupon.getBoolean("success")) {
                Toast.makeText(this, apply_coupon.getString("message"),
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                Toast.makeText(this,
                        "" + apply_coupon.get("message"), Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the whole cart screen from the cart JSON. success true with products fills the list
     * and footer. success true with an empty products array only updates the warning and the
     * count, and leaves the list as it was. success false shows the empty-cart layout. A missing
     * required key throws, which stops the build at that point and is only logged.
     */
    void createCartList(final String resp) {
        try {
            JSONObject jobj = new JSONObject(resp);
            if (jobj.getBoolean("success") == true) {
                // Only the presence of allow_checkout is tested, not its value: for example,
                // {"allow_checkout":true} still blocks checkout and shows the message.
                if (jobj.has("allow_checkout")) {

                    String message = jobj.get("message") + "";
                    Objects.requireNonNull(warningtext).setText(message);
                    warningtext.setVisibility(View.VISIBLE);
                    allowcheckout = false;
                } else {
                    Objects.requireNonNull(warningtext).setVisibility(View.GONE);
                    allowcheckout = true;

                }

                JSONArray productArray = jobj.getJSONArray("products");
                // The count is passed on as the server's string, for example "3"; in the failure
                // branch it is reset to "0".
                update_cart_count(jobj.getString("count"));
                if (productArray.length() > 0) {
                    // Each product becomes a map of strings for the adapter. getString throws when
                    // any of the seven keys is missing, which aborts the whole list rather than
                    // skipping that one product.
                    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < productArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject jobjPro = productArray.getJSONObject(i);
                        map.put("product_id", jobjPro.getString("product_id"));
                        map.put("name", jobjPro.getString("name"));
                        map.put("image", jobjPro.getString("image"));
                        map.put("total", jobjPro.getString("total"));
                        map.put("quantity", jobjPro.getString("quantity"));
                        map.put("cart_id", jobjPro.getString("cart_id"));
                        map.put("available_stock",
                                jobjPro.getString("available_stock"));
                        // Options are joined one per line. For example,
                        // [{name:"Size",value:"M"},{name:"Color",value:"Red"}] gives "Size :
                        // M\nColor : Red\n", and no options give "".
                        StringBuilder optionstr = new StringBuilder();
                        // A bad option entry is caught here, so only that product's "options" key
                        // is left out, and the product is still added.
                        try {
                            if (jobjPro.has("option")) {
                                if (jobjPro.getJSONArray("option").length() > 0) {
                                    int position = 0;
                                    while (position < jobjPro
                                            .getJSONArray("option").length()) {
                                        JSONObject option = jobjPro
                                                .getJSONArray("option")
                                                .getJSONObject(position);
                                        optionstr.append(option
                                                .getString("name"));
                                        optionstr.append(" : ");
                                        optionstr.append(option
                                                .getString("value"));
                                        optionstr.append("\n");
                                        position++;
                                    }
                                }
                            }
                            map.put("options", optionstr.toString());
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }

                        arraylist.add(map);
                    }

                    Ced_CartListAdapter adp = new Ced_CartListAdapter(
                            Ced_CartListing.this, arraylist);
                    // The footer is inflated with a null parent, so the root layout params of its
                    // XML are not applied until the ListView adds it.
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    View footerview = inflater.inflate(
                            R.layout.magenative_checkout_at_footer, null);
                    // tagged so an earlier footer can be found and replaced on reload
                    footerview.setTag(this.getClass().getSimpleName() + "footer");
                    LinearLayout upperpart = (LinearLayout) footerview
                            .findViewById(R.id.upperpart);
                    final LinearLayout upperpartpoints = (LinearLayout) footerview
                            .findViewById(R.id.upperpartpoints);
                    final LinearLayout MageNative_couponcode = (LinearLayout) footerview
                            .findViewById(R.id.MageNative_couponcode);
                    final LinearLayout MageNative_applypoints = (LinearLayout) footerview
                            .findViewById(R.id.MageNative_applypoints);
                    TextView availablepoints = (TextView) footerview
                            .findViewById(R.id.availablepoints);
                    LinearLayout footersection = (LinearLayout) footerview
                            .findViewById(R.id.footersection);
                    EditText MageNative_applycoupantag = (EditText) footerview
                            .findViewById(R.id.MageNative_applycoupantag);
                    EditText MageNative_applypointtag = (EditText) footerview
                            .findViewById(R.id.MageNative_applypointtag);

                    Button MageNative_applycoupan = (Button) footerview
                            .findViewById(R.id.MageNative_applycoupan);
                    Button applypoints = (Button) footerview
                            .findViewById(R.id.applypoints);
                    Button MageNative_checkout = (Button) footerview
                            .findViewById(R.id.MageNative_checkout);
                    final ImageView imageView_applycoupon = (ImageView) footerview
                            .findViewById(R.id.imageView_applycoupon);
                    final ImageView image_view_applypoints = (ImageView) footerview
                            .findViewById(R.id.image_view_applypoints);
                    // The colour setting is prefixed with "#", so it must be a hex colour without
                    // the hash, for example "FF5722". Anything else makes parseColor throw, which
                    // aborts the rest of the footer build.
                    applypoints.setBackgroundColor(Color.parseColor("#"
                            + ced_initialSettings.get_Button_color()));
                    MageNative_applycoupan.setBackgroundColor(Color
                            .parseColor("#"
                                    + ced_initialSettings.get_Button_color()));
                    // A one-element array lets the anonymous listener change the flag; the panel
                    // starts collapsed, so the first tap expands it.
                    final boolean[] applypointsclick = {false};
                    upperpartpoints.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each tap toggles: when expanded it hides the points panel and shows
                            // the down caret, otherwise it shows the panel and the up icon.
                            if (applypointsclick[0]) {
                                image_view_applypoints
                                        .setImageDrawable(getResources().getDrawable(
                                                R.drawable.caretdown));
                                MageNative_applypoints.setVisibility(View.GONE);
                                applypointsclick[0] = false;
                            } else {
                                image_view_applypoints
                                        .setImageDrawable(getResources().getDrawable(
                                                R.drawable.sortup));
                                MageNative_applypoints.setVisibility(View.VISIBLE);
                                applypointsclick[0] = true;
                            }

                        }
                    });
                    // Same toggle pattern for the coupon panel, with its own flag, so the two
                    // panels open and close independently.
                    final boolean[] applycouponclick = {false};
                    upperpart.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (applycouponclick[0]) {
                                imageView_applycoupon
                                        .setImageDrawable(getResources().getDrawable(
                                                R.drawable.caretdown));
                                MageNative_couponcode.setVisibility(View.GONE);
                                applycouponclick[0] = false;
                            } else {
                                imageView_applycoupon.setImageDrawable(getResources().getDrawable(
                                        R.drawable.sortup));
                                MageNative_couponcode.setVisibility(View.VISIBLE);
                                applycouponclick[0] = true;

                            }

                        }
                    });
                    // The points label is set only when the server sends reward_available;
                    // otherwise it keeps its layout text.
                    if (jobj.has("reward_available")) {
                        String valueaccount = "Total points available "
                                + jobj.getString("reward_available");
                        availablepoints.setText(valueaccount);
                    }
                    // coupon_applied is required and throws when absent. When it is true and a
                    // code is sent, the field is prefilled and the button label becomes "Remove",
                    // and that label is what the click handler uses to choose removal.
                    if (jobj.getBoolean("coupon_applied")) {
                        if (jobj.has("coupon")) {
                            MageNative_applycoupantag.setText(jobj.getString("coupon"));
                            MageNative_applycoupan.setText("Remove");
                        }
                    }
                    applypoints.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // An empty field only shows an error and sends nothing; otherwise the
                            // entered text is posted under the "reward" key.
                            if (MageNative_applypointtag.getText().toString()
                                    .isEmpty()) {
                                MageNative_applypointtag
                                        .setError(getResources().getString(R.string.pleasefill));
                            } else {
                                datahash = new HashMap<>();
                                datahash.put("reward", MageNative_applypointtag
                                        .getText().toString());
                                Request(applypoints_url,
                                        "Applypoints", "POST", datahash);
                            }

                        }
                    });
                    MageNative_applycoupan
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (MageNative_applycoupan.getText()
                                            .toString().equals("Remove")) {
                                        datahash = new HashMap<>();
                                        datahash.put("coupon",
                                                MageNative_applycoupantag
                                                        .getText().toString());

                                        Request(
                                                Ced_CartListing.this.removecoupon_url,
                                                "RemoveCoupon", "POST", datahash);
                                    } else {

                                        // Applying needs a non-empty code; removal skips this
                                        // check.
                                        if (MageNative_applycoupantag.getText()
                                                .toString().isEmpty()) {
                                            MageNative_applycoupantag
                                                    .setError(getResources().getString(R.string.pleasefill));
                                        } else {

                                            datahash = new HashMap<>();
                                            datahash.put("coupon",
                                                    MageNative_applycoupantag
                                                            .getText().toString());
                                            Request(
                                                    Ced_CartListing.this.applycoupon_url,
                                                    "ApplyCoupon", "POST", datahash);
                                        }
                                    }
                                }
                            });
                    // Each totals entry becomes a title and text row appended to the footer in
                    // server order; for example,
                    // [{title:"Subtotal",text:"$10"},{title:"Total",text:"$12"}] gives two rows.
                    // totals is required, and its absence throws before the checkout listener and
                    // the footer are attached.
                    JSONArray total = jobj.getJSONArray("totals");
                    int infosize = 0;
                    while (infosize < total.length()) {
                        JSONObject mapinfo = total.getJSONObject(infosize);
                        View view = View.inflate(Ced_CartListing.this,
                                R.layout.key_value, null);
                        TextView key = (TextView) view.findViewById(R.id.key);
                        TextView value = (TextView) view.findViewById(R.id.value);
                        key.setText(mapinfo.getString("title"));
                        value.setText(mapinfo.getString("text"));
                        footersection.addView(view);
                        infosize++;
                    }
                    MageNative_checkout
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // allowcheckout is read when the button is tapped, so it
                                    // reflects the latest cart load.
                                    if (allowcheckout) {
                                        // Logged-in users go to setCustomer. Guests get the choice
                                        // dialog only when the guest setting equals "1"; any other
                                        // value toasts that guest checkout is disabled and opens
                                        // login.
                                        if (Objects.requireNonNull(management).isLoggedIn()) {
                                            setCustomer();
                                        } else {
                                            if (Objects.requireNonNull(Objects.requireNonNull(initialSettings).get_guest())
                                                    .equals("1")) {
                                                showPopUp();
                                            } else {
                                                Toast.makeText(Ced_CartListing.this,
                                                        getResources().getString(R.string.guestcheckoutdisable),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                proceedToLogin();
                                            }
                                        }
                                    }
                                }
                            });

                    // The removal runs only when the list already has a footer, which happens when
                    // createCartList runs again on this same activity instance.
                    if (Objects.requireNonNull(MageNative_cartlist).getFooterViewsCount() > 0) {
                        Log.i("footer", "IN");
                        View removeview = MageNative_cartlist
                                .findViewWithTag(this.getClass().getSimpleName()
                                        + "footer");
                        if (removeview != null) {
                            Log.i("footer", "IN2");
                            MageNative_cartlist.removeFooterView(removeview);
                        }
                    }
                    // The footer is added before setAdapter, so the ListView wraps the adapter and
                    // shows the footer below the product rows.
                    MageNative_cartlist.addFooterView(footerview);
                    MageNative_cartlist.setAdapter(adp);
                    adp.notifyDataSetChanged();
                }
            } else {
                // The server's failure message is toasted, and the empty-cart layout is inflated
                // into the same container on top of the cart layout, which stays in place.
                update_cart_count("0");
                Toast.makeText(this, "" + jobj.getString("message"),
                        Toast.LENGTH_SHORT).show();
                ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
                getLayoutInflater().inflate(R.layout.magenative_empty_cart,
                        contentFrameLayout, true);
                TextView conti = (TextView) findViewById(R.id.conti);

                conti.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so the home
                        // page becomes the only activity. exceptfromhome is passed as the string
                        // "true".
                        Intent i = new Intent(getApplicationContext(), Ced_HomePage.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("exceptfromhome", "true");
                        startActivity(i);
                        overridePendingTransition(R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out);
                        // finish is also called so this activity does not stay around once the
                        // home page opens.
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void proceedToLogin() {
        Intent i = new Intent(Ced_CartListing.this,
                Ced_Login.class);
        // The extra is passed as the string "true", not a boolean.
        i.putExtra("isfromcheckout", "true");
        startActivity(i);
    }
    /**
     * Offers guest or registered checkout in a dialog; checking either radio button dismisses the
     * dialog and leaves the screen, so nothing happens until one is chosen or the dialog is
     * cancelled.
     */
    private void showPopUp() {
        final Dialog listDialog = new Dialog(this, R.style.PauseDialog);
        // The title area is reached through the dialog window's view tree: the second child of the
        // decor view's first child gets a black background to set off the white title text below.
        ViewGroup decorView = (ViewGroup) Objects.requireNonNull(listDialog
                .getWindow()).getDecorView();
        ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);
        contentView.getChildAt(1).setBackgroundColor(
                getResources().getColor(R.color.black));
        listDialog.setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.logintype) + "</font>"));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View promptView = Objects.requireNonNull(inflater).inflate(
                R.layout.magenative_custom_options, null, false);
        final RadioButton rb_guest = (RadioButton) promptView
                .findViewById(R.id.Guest);
        final RadioButton rb_user = (RadioButton) promptView
                .findViewById(R.id.User);

        @SuppressLint("DiscouragedApi")
        final int checkBoxId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        rb_guest.setButtonDrawable(checkBoxId);
        rb_user.setButtonDrawable(checkBoxId);

        rb_guest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listDialog.dismiss();
                    // The guest choice goes straight to the shipping address screen with user set
                    // to "guest", skipping login.
                    Intent intent = new Intent(Ced_CartListing.this, Ced_ShippingAddress.class);
                    intent.putExtra("user", "guest");
                    startActivity(intent);
                }
            }
        });
        rb_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    listDialog.dismiss();
                    proceedToLogin();
                }

            }
        });

        listDialog.setContentView(promptView);
        listDialog.setCancelable(true);
        listDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The options menu is invalidated before the default back handling closes the activity.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;

    }


}
