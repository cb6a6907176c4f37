/*
 * Shows the full detail of one order. onCreate inflates the order layout, looks up every view it
 * will fill, uses the "order" extra as the title and sends a GET for the order named by the
 * "orderid" extra. When the response arrives, processOrderViewData adds one row per product, with
 * option rows, into orderplaced. It then fills the address, shipping, payment and amount fields,
 * appends one key/value row per top-level total, and only then shows the scroll view. The views
 * are looked up before the request is sent, so the callback can use them, and tapping a product
 * row opens the return form for that product.
 */
package com.alvenia.noorunited.ced_magenative_orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ReturnForm;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Orderview extends Ced_NavigationActivity {

    private ScrollView mainScrollView;
    /**
     * Set in onCreate and used once rendering reaches the totals loop; if the layout has no such
     * view, requireNonNull there throws and the catch shows the failure toast.
     */
    @Nullable
    private LinearLayout totals = null;
    /**
     * Each of these is looked up once in onCreate and written only by processOrderViewData.
     */
    private TextView paidamount, items_text_value, OrderId, Order_date, MageNative_Comment, ship_to, Street, City, State, Pincode, Country, Mobile, method, payment_method, Subtotal, Tax_amount, Shipping_Charges, Discount, Grand_Total;

    /**
     * Container that receives one inflated product row per entry of the order's products array.
     */
    private LinearLayout orderplaced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order layout is inflated into the frame container that the navigation layout
        // supplies; with attachToRoot true it becomes that container's child.
        ViewGroup view = findViewById(R.id.MageNative_frame_container);
        this.getLayoutInflater().inflate(
                R.layout.magenative_orderview, view, true);
        totals = findViewById(R.id.totals);

        showbackbutton();
        String order = getIntent().getStringExtra("order");
        showTittle(order);
        paidamount = findViewById(R.id.paidamount);
        items_text_value = findViewById(R.id.items_text_value);
        OrderId = findViewById(R.id.MageNative_OrderId);
        mainScrollView = findViewById(R.id.MageNative_mainScrollView);
        // Scrolls the page to its top.
        mainScrollView.fullScroll(View.FOCUS_UP);
        Order_date = findViewById(R.id.MageNative_Order_date);
        MageNative_Comment = findViewById(R.id.MageNative_Comment);
        ship_to = findViewById(R.id.MageNative_ship_to);
        Street = findViewById(R.id.MageNative_street);
        City = findViewById(R.id.MageNative_City);
        State = findViewById(R.id.MageNative_State);
        Pincode = findViewById(R.id.MageNative_Pincode);
        Country = findViewById(R.id.MageNative_Country);
        Mobile = findViewById(R.id.MageNative_Mobile);
        method = findViewById(R.id.MageNative_method);
        payment_method = findViewById(R.id.MageNative_payment_method);
        Subtotal = findViewById(R.id.MageNative_Subtotal);
        Tax_amount = findViewById(R.id.MageNative_Tax_amount);
        Shipping_Charges = findViewById(R.id.MageNative_Shipping_Charges);
        Discount = findViewById(R.id.MageNative_Discount);
        Grand_Total = findViewById(R.id.MageNative_Grand_Total);
        orderplaced = findViewById(R.id.MageNative_orderplaced);
        // If the "orderid" extra is absent, string concatenation below puts the text "null" into
        // the URL.
        String orderID = getIntent().getStringExtra("orderid");
        // The id is appended to the base URL as "&order_id=<id>". No parameters are sent.
        requestOrderView(getResources().getString(R.string.base_url) + "magenative/order/info" + "&order_id=" + orderID, new HashMap<String, String>());

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        // The home item ends this activity and returns to whatever started it, usually the order
        // list.
        if (itemId == android.R.id.home) {
            Ced_Orderview.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    /**
     * Wraps the response in a callback that passes its text to processOrderViewData, then starts
     * the request with the given method and parameters.
     */
    private void requestOrderView(String url, HashMap<String, String> params) {

        Ced_AsyncResponse processOrderData = new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                Ced_Orderview.this.processOrderViewData(output.toString());
            }

        };
        MageNative_ClientRequestResponse requestResponse = new MageNative_ClientRequestResponse(
                processOrderData, Ced_Orderview.this, "GET", params);
        requestResponse.execute(url);

    }

    /**
     * Every lookup uses getString or getJSONArray, which throw on a missing key. The single catch
     * then ends rendering at that point and tells the user. Rows added before the throw stay on
     * screen, and the scroll view is not made visible.
     */
    private void processOrderViewData(String outputdata) {
        JSONObject root;
        try {
            root = new JSONObject(outputdata);
            if (root.getBoolean("success")) {

                JSONObject order = root.getJSONObject("order");
                // With three products and an items string of "items", the label reads "3 items".
                String items = order.getJSONArray("products").length() + " " + getResources().getString(R.string.items);
                items_text_value.setText(items);
                // The products array is looked up again from order on each pass; it is the same
                // array each time.
                for (int i = 0; i < order.getJSONArray("products").length(); i++) {
                    JSONObject object = order.getJSONArray("products").getJSONObject(i);
                    // Inflated without a parent, so the row is only placed on screen by the
                    // addView at the end of the loop.
                    View productsView = View.inflate(this, R.layout.orderview_products, null);
                    ImageView image = productsView.findViewById(R.id.image);
                    TextView product_id = productsView.findViewById(R.id.product_id);
                    TextView name = productsView.findViewById(R.id.name);
                    TextView price_quantity = productsView.findViewById(R.id.price_quantity);
                    TextView total = productsView.findViewById(R.id.total);
                    LinearLayout options = productsView.findViewById(R.id.options);
                    // Glide loads the image URL as a bitmap, showing the placeholder while it
                    // loads and also if the load fails.
                    Glide.with(this).load(object.getString("image")).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
                    product_id.setText(object.getString("product_id"));
                    name.setText(object.getString("name"));
                    // For quantity "2", price "5.00" and total "10.00", the row reads "2 X 5.00"
                    // and " = 10.00".
                    price_quantity.setText(object.getString("quantity") + " X " + object.getString("price"));
                    total.setText(" = " + object.getString("total"));
                    // The options area gets one key/value row per option; it is hidden when
                    // "option" is absent or its array is empty.
                    if (object.has("option")) {
                        Log.i("Option", "1");
                        if (object.getJSONArray("option").length() > 0) {
                            Log.i("Option", "2");
                            for (int j = 0; j < object.getJSONArray("option").length(); j++) {
                                JSONObject option = object.getJSONArray("option").getJSONObject(j);
                                View attribute = View.inflate(this, R.layout.attribute, null);
                                TextView key = attribute.findViewById(R.id.key);
                                TextView value = attribute.findViewById(R.id.value);
                                key.setText(option.getString("name"));
                                value.setText(option.getString("value"));
                                Log.i(option.getString("name"), option.getString("value"));
                                options.addView(attribute);
                            }
                        } else {
                            Log.i("Option", "3");
                            options.setVisibility(View.GONE);
                        }
                    } else {
                        Log.i("Option", "4");
                        options.setVisibility(View.GONE);
                    }
                    // Tapping a product row asks to return that product of this order.
                    productsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The product id is read from the row's text view at tap time, so it
                            // is the id this row was filled with.
                            startActivity(new Intent(Ced_Orderview.this, Ced_ReturnForm.class).putExtra("orderid", getIntent().getStringExtra("orderid")).putExtra("productid", product_id.getText().toString()));
                        }
                    });
                    orderplaced.addView(productsView);
                }
                // An order_id of "42" with status "Pending" gives "ORDER42-Pending".
                String newOrderId = "ORDER" + order.getString("order_id") + "-" + order.getString("order_status");
                String Orderdate = getResources().getString(R.string.placedontext) + " " + order.getString("date_added");
                String ship_to_name = order.getString("shipping_firstname") + " " + order.getString("shipping_lastname");
                // The two address lines are joined by a line break; an empty second line leaves a
                // blank line.
                String address = order.getString("shipping_address_1") + "\n" + order.getString("shipping_address_2");
                String payment_method_text = getResources().getString(R.string.tobepaid) + " " + order.getString("payment_method");
                // The comment line is shown only when "comment" exists and is non-empty; otherwise
                // it is hidden.
                if (order.has("comment")){
                    if (!order.getString("comment").isEmpty() && !order.getString("comment").equals("") ){
                        String comment = getResources().getString(R.string.addedcomment) + " " + order.getString("comment");
                        MageNative_Comment.setVisibility(View.VISIBLE);
                        MageNative_Comment.setText(comment);
                    }else{
                        MageNative_Comment.setVisibility(View.GONE);
                    }
                } else
                    MageNative_Comment.setVisibility(View.GONE);

                OrderId.setText(newOrderId);
                Order_date.setText(Orderdate);
                ship_to.setText(ship_to_name);
                Street.setText(address);
                City.setText(order.getString("shipping_city"));
                State.setText(order.getString("shipping_zone"));
                Pincode.setText(order.getString("shipping_postcode"));
                Country.setText(order.getString("shipping_country"));
                Mobile.setText(order.getString("telephone"));
                method.setText(order.getString("shipping_method"));
                payment_method.setText(payment_method_text);
                // The first of the top-level totals is the sub-total.
                Subtotal.setText(root.getJSONArray("totals").getJSONObject(0).getString("value"));
                // Tax, shipping charges and discount are written only when their keys exist;
                // otherwise the views keep their layout text.
                if (order.has("tax"))
                    Tax_amount.setText(order.getString("tax"));
                if (order.has("shiping_charges"))
                    Shipping_Charges.setText(order.getString("shiping_charges"));
                if (order.has("discount"))
                    Discount.setText(order.getString("discount"));
                // The grand total and the paid amount both show the order's "total" value.
                Grand_Total.setText(order.getString("total"));
                paidamount.setText(order.getString("total"));
                // Every entry of the top-level totals array, the sub-total included, is appended
                // as a title/value row; each needs both keys.
                JSONArray totalarray = root.getJSONArray("totals");
                for (int i = 0; i < totalarray.length(); i++) {
                    JSONObject keyvalue = totalarray.getJSONObject(i);
                    View keyvalueview = View.inflate(Ced_Orderview.this, R.layout.key_value, null);
                    TextView key = keyvalueview.findViewById(R.id.key);
                    TextView value = keyvalueview.findViewById(R.id.value);
                    key.setText(keyvalue.getString("title"));
                    value.setText(keyvalue.getString("value"));
                    Objects.requireNonNull(totals).addView(keyvalueview);
                }
                // Reached only when every lookup above succeeded, so a partial order is never made
                // visible.
                mainScrollView.setVisibility(View.VISIBLE);
            } else {
                // The empty-string concatenation turns any "message" value into text. A missing
                // "message" throws into the catch below.
                Toast.makeText(Ced_Orderview.this,
                        "" + root.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Shown for malformed JSON, a missing key, or a missing "message" on a failed
            // response.
            Toast.makeText(Ced_Orderview.this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        // Asks the system to rebuild the options menu, which runs onCreateOptionsMenu again.
        invalidateOptionsMenu();
        super.onResume();
    }

}
