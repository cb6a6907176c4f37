/*
 * Shows the cart review screen before an order is placed, then places the order and sends the user
 * on to payment. onCreate reads the payment choice, guest flag and shipping JSON from the intent,
 * then POSTs to the cart products endpoint. createCartList turns the reply into product rows,
 * option rows and a totals footer, and arms the checkout button. The button POSTs the order, and
 * processOrder routes on custom_payment to a payment activity, to the knet request, or to the home
 * page. After a successful order, the checkout flag makes onResume call updateOrder with the saved
 * order id.
 */
package com.alvenia.noorunited.ced_magenative_checkout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Weblink;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_abapayments.ABA_Payments;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_pipaypayments.PiPay_Payments;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.alvenia.noorunited.ced_magenative_wing.Wing_Payments;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_ReviewCart extends Ced_NavigationActivity {

    /**
     * POST body map shared by the cart request and the order request. It starts empty for the cart
     * call, and each checkout tap adds the comment and, for guests, address keys to the same map,
     * so earlier keys stay in it.
     */
    @Nullable
    private HashMap<String, String> datahash = null;
    @Nullable
    private Ced_Session_Management management = null;

    /**
     * Order endpoint, built in onCreate from base_url plus "magenative/order/add" and used by the
     * checkout button.
     */
    @NonNull
    private String createorderurl = "";
    /**
     * Stays "" unless the intent carries "custom_payment". That keeps the equals calls in
     * processOrder from hitting null. Only "aba_pay", "pi_pay", "wing_pay" and "knet" have their
     * own branch; any other value, including "", goes to the home page.
     */
    private String custom_payment = "";
    @Nullable
    private WebView address = null;
    @Nullable
    private TextView shipping = null;
    @Nullable
    private TextView payment = null;
    @Nullable
    private LinearLayout products_linear = null;
    @Nullable
    private LinearLayout footersection = null;
    @Nullable
    private Button MageNative_checkout = null;

    Ced_InitialSettings ced_initialSettings;

    /**
     * Set to true only when the order reply reports success; onResume reads it.
     */
    private boolean checkout = false;
    @Nullable
    private String order_id = null;

    EditText comment_field;

    String payment_data_object;

    /**
     * JSON text from the intent. It is parsed for the guest address fields at checkout and for
     * email and telephone in the knet branch when no one is logged in.
     */
    String shipping_data_object;

    /**
     * getBooleanExtra gives false when the extra is absent, so the guest address block is skipped
     * by default.
     */
    Boolean userguest;

    /**
     * Filled in processOrder's knet branch before processknetpayment sends it, so that call
     * depends on this order.
     */
    private HashMap<String, String> knetparams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every setup step sits in one try, so an exception is only printed and the steps after it
        // do not run.
        try {

            super.onCreate(savedInstanceState);
            ViewGroup frameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
            // The review layout is inflated into the navigation activity's frame container, not
            // set as the content view.
            getLayoutInflater().inflate(R.layout.review_cart, frameLayout, true);
            showbackbutton();
            showTittle("Review Your Cart");
            footersection = (LinearLayout) findViewById(R.id.footersection);
            ced_initialSettings = new Ced_InitialSettings(Ced_ReviewCart.this);
            MageNative_checkout = (Button) findViewById(R.id.MageNative_checkout);
            address = (WebView) findViewById(R.id.address);
            shipping = (TextView) findViewById(R.id.shipping);
            payment = (TextView) findViewById(R.id.payment);
            comment_field = findViewById(R.id.comment_field);
            products_linear = (LinearLayout) findViewById(R.id.products);
            management = new Ced_Session_Management(Ced_ReviewCart.this);
            String url = getResources().getString(R.string.base_url) + "magenative/cart/products";
            createorderurl = getResources().getString(R.string.base_url) + "magenative/order/add";
            // The setting has no "#", so one is added, e.g. "FF5722" becomes "#FF5722". parseColor
            // throws on a bad value, the outer catch takes it, and the cart request below is then
            // never sent.
            MageNative_checkout.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
            datahash = new HashMap<>();
            if (getIntent().getStringExtra("custom_payment") != null) {
                custom_payment = getIntent().getStringExtra("custom_payment");
                Log.i("custompayment", custom_payment);
            }
            shipping_data_object = getIntent().getStringExtra("shipping_data_object");
            payment_data_object = getIntent().getStringExtra("payment_data_object");
            userguest = getIntent().getBooleanExtra("userguest", false);
            // The cart request carries the still-empty datahash.
            Request(url, "Cart", datahash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The origin tag decides which parser handles the reply: "Cart" goes to createCartList and
     * "order" to processOrder. Any other tag gets no handling. The datahash parameter hides the
     * field of the same name.
     */
    private void Request(String url, @NonNull final String origin, HashMap<String, String> datahash) {
        MageNative_ClientRequestResponse MageNative_clientRequestResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    if (origin.equals("Cart")) {
                        createCartList(output.toString());
                    }
                    if (origin.equals("order")) {
                        processOrder(output.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, Ced_ReviewCart.this, "POST", datahash);

        MageNative_clientRequestResponse.execute(url);
    }

    /**
     * On success false, only the checkout button is enabled again and the server message is shown.
     * On success true, the cart count is reset to "0", the order id is kept for onResume, and
     * control branches on custom_payment.
     */
    private void processOrder(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getBoolean("success")) {
                checkout = true;
                MainActivity.latestcartcount = "0";
                String total = jsonObject.getString("total");
                order_id = jsonObject.getString("order_id");

                // Each of the three payment activities gets the order total as "extra_amount" and
                // the order id. checkout is already true, so coming back here later triggers
                // updateOrder.
                if (custom_payment.equals("aba_pay")) {
                    Intent intent = new Intent(Ced_ReviewCart.this, ABA_Payments.class);
                    intent.putExtra("extra_amount", total);
                    intent.putExtra("order_id", jsonObject.getString("order_id"));
                    startActivity(intent);
                } else if (custom_payment.equals("pi_pay")) {
                    Intent intent = new Intent(Ced_ReviewCart.this, PiPay_Payments.class);
                    intent.putExtra("extra_amount", total);
                    intent.putExtra("order_id", jsonObject.getString("order_id"));
                    startActivity(intent);
                } else if (custom_payment.equals("wing_pay")) {
                    Intent intent = new Intent(Ced_ReviewCart.this, Wing_Payments.class);
                    intent.putExtra("extra_amount", total);
                    intent.putExtra("order_id", jsonObject.getString("order_id"));
                    startActivity(intent);
                } else if (custom_payment.equals("knet")) {

                    // knet parameters always hold total and order_id. The rest depends on whether
                    // a session is logged in.
                    knetparams = new HashMap<>();
                    knetparams.put("total" , total);
                    knetparams.put("order_id",jsonObject.getString("order_id"));
                    Log.i("REpo","inreviewcart1 "+ shipping_data_object);
                    if(management.isLoggedIn()){
                        knetparams.put("customer_id",management.get_customer_id());
                        // A stored telephone equal to the text "null" is left out, so only a real
                        // number is sent.
                        if(!(management.get_telephone().equals("null"))){

                            knetparams.put("telephone",management.get_telephone());
                        }
                    }
                    else {
                        // The constructor throws if the text is not a JSON object. The outer catch
                        // then prints it, and no knet request is sent.
                        JSONObject shippingobject = new JSONObject(shipping_data_object);
                        if(shippingobject.has("email")){
                            knetparams.put("email",shippingobject.getString("email"));
                        }
                        if(shippingobject.has("telephone")){
                            knetparams.put("telephone",shippingobject.getString("telephone"));
                        }
                    }
                    Log.i("REpo","knetparams "+ knetparams);
                    processknetpayment();


                } else {
                    // CLEAR_TASK together with NEW_TASK drops the whole back stack, so the home
                    // page becomes the only screen.
                    Toast.makeText(Ced_ReviewCart.this, "your order has been placed successfully with order id #" + jsonObject.getString("order_id"), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Ced_ReviewCart.this, Ced_HomePage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                Objects.requireNonNull(MageNative_checkout).setEnabled(true);
                Toast.makeText(Ced_ReviewCart.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs knetparams to base_url plus "magenative/knet". Only a reply with success true and a
     * "message" object holding "action" opens Ced_Weblink.
     */
    private void processknetpayment() {

        MageNative_ClientRequestResponse MageNative_clientRequestResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {

                try {

                    Log.i("REpo","knetoutput "+ output.toString());
                    JSONObject jsonObject = new JSONObject(output.toString());
                    if(jsonObject.getBoolean("success")) {

                        if (jsonObject.getJSONObject("message").has("action")) {
                            Intent intent = new Intent(Ced_ReviewCart.this, Ced_Weblink.class);
                            // The "link" extra is attached only when an API token is set. Without
                            // one, Ced_Weblink still starts, but with no link.
                            if (ced_initialSettings.getApiToken() != null) {
                                intent.putExtra("link", jsonObject.getJSONObject("message").getString("action"));
                            }
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Ced_ReviewCart.this, "POST", knetparams);
        MageNative_clientRequestResponse.execute(getResources().getString(R.string.base_url) + "magenative/knet");

    }


    /**
     * On success, the address, shipping and payment views are filled from the session, not from
     * this reply. Rows are built from "products". If that array is empty, no totals are shown and
     * the checkout button never gets a click listener.
     */
    private void createCartList(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getBoolean("success")) {
                // The stored address is HTML, so it is loaded into a WebView with no base URL
                // rather than set as text.
                Objects.requireNonNull(address).loadDataWithBaseURL(null, Objects.requireNonNull(management).get_currentaddress(), "text/html", "utf-8", null);
                shipping.setText(management.get_currentshipping());
                Objects.requireNonNull(payment).setText(management.get_currentpayment());
                JSONArray products = jsonObject.getJSONArray("products");
                if (products.length() > 0) {
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject object = products.getJSONObject(i);
                        View v = View.inflate(Ced_ReviewCart.this, R.layout.reviewview_products, null);
                        ImageView image = (ImageView) v.findViewById(R.id.image);
                        TextView product_id = (TextView) v.findViewById(R.id.product_id);
                        TextView name = (TextView) v.findViewById(R.id.name);
                        TextView price_quantity = (TextView) v.findViewById(R.id.price_quantity);
                        TextView total = (TextView) v.findViewById(R.id.total);
                        LinearLayout options = (LinearLayout) v.findViewById(R.id.options);
                        // The placeholder image shows while loading and stays there if the image
                        // URL fails.
                        Glide.with(Ced_ReviewCart.this).load(object.getString("image")).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
                        product_id.setText(object.getString("product_id"));
                        name.setText(object.getString("name"));
                        price_quantity.setText("Quantity :" + object.getString("quantity"));
                        total.setText(" Total : " + object.getString("total"));
                        // Options are added as key/value rows. A missing "option" key or an empty
                        // array hides the container instead.
                        if (object.has("option")) {
                            Log.i("Option", "1");
                            if (object.getJSONArray("option").length() > 0) {
                                Log.i("Option", "2");
                                for (int x = 0; x < object.getJSONArray("option").length(); x++) {
                                    JSONObject option = object.getJSONArray("option").getJSONObject(x);
                                    View view = View.inflate(Ced_ReviewCart.this, R.layout.attribute, null);
                                    TextView key = (TextView) view.findViewById(R.id.key);
                                    TextView value = (TextView) view.findViewById(R.id.value);
                                    key.setText(option.getString("name"));
                                    value.setText(option.getString("value"));
                                    Log.i(option.getString("name"), option.getString("value"));
                                    options.addView(view);
                                }

                            } else {
                                Log.i("Option", "3");
                                options.setVisibility(View.GONE);
                            }
                        } else {

                            Log.i("Option", "4");
                            options.setVisibility(View.GONE);
                        }

                        Objects.requireNonNull(products_linear).addView(v);

                    }
                    // Each total becomes one footer row, e.g. {"title":"Sub-Total","text":"10.00"}
                    // shows key "Sub-Total" and value "10.00".
                    JSONArray totals = jsonObject.getJSONArray("totals");
                    for (int i = 0; i < totals.length(); i++) {
                        JSONObject object = totals.getJSONObject(i);
                        View view = View.inflate(Ced_ReviewCart.this, R.layout.key_value, null);
                        TextView key = (TextView) view.findViewById(R.id.key);
                        TextView value = (TextView) view.findViewById(R.id.value);
                        key.setText(object.getString("title"));
                        value.setText(object.getString("text"));
                        Objects.requireNonNull(footersection).addView(view);
                    }
                    // The listener is set only after the cart has loaded, so a tap before then
                    // does nothing.
                    Objects.requireNonNull(MageNative_checkout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Trimming means a comment of only spaces counts as empty and shows
                            // the error. The text that is sent, however, is the untrimmed
                            // original.
                            if (comment_field.getText().toString().trim().isEmpty()) {
                                comment_field.setError(getResources().getString(R.string.commentcannotbeletempty));
                            } else {
                                // The button stays disabled while the order request runs, so a
                                // second tap sends no second order. A refused order enables it again.
                                view.setEnabled(false);
                                datahash.put("comment", comment_field.getText().toString());

                                try {
                                    // guest orders carry the shipping address with the order request
                                    if(userguest) {
                                        // getString throws JSONException on the first missing key.
                                        // The catch only prints it, so the order is still sent
                                        // with just the fields put before that key.
                                        JSONObject shipping = new JSONObject(shipping_data_object);
                                        datahash.put("firstname", shipping.getString("firstname"));
                                        datahash.put("lastname", shipping.getString("lastname"));
                                        datahash.put("company", shipping.getString("company"));
                                        datahash.put("address1", shipping.getString("address1"));
                                        datahash.put("address2", shipping.getString("address2"));
                                        datahash.put("postcode", shipping.getString("postcode"));
                                        datahash.put("city", shipping.getString("city"));
                                        datahash.put("zone_id", shipping.getString("zone_id"));
                                        datahash.put("country_id", shipping.getString("country_id"));
                                        datahash.put("telephone", shipping.getString("telephone"));
                                        datahash.put("email", shipping.getString("email"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Sends the filled map to the order endpoint. Its reply reaches
                                // processOrder through the "order" tag.
                                Request(createorderurl, "order", datahash);
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(Ced_ReviewCart.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs every time the screen comes back to the foreground. Once an order has succeeded, each
     * return calls updateOrder with "false" and the order id saved by processOrder.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkout) {
            updateOrder("false", order_id);
        }
    }

    /**
     * The options menu is refreshed before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    /**
     * Returning false means no options menu is shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
}
