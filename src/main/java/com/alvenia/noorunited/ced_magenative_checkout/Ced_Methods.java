/*
 * Lets the user pick one shipping and one payment method, then opens Ced_ReviewCart. onCreate
 * fetches the shipping methods, and their reply triggers the fetch of the payment methods;
 * creatList turns each reply's method object into radio buttons whose tag holds the method code.
 * On submit the chosen texts go to the session and both codes go into datahash, which is posted
 * first to set shipping and, after that succeeds, to set payment. The three intent extras read in
 * onCreate are passed on unchanged to Ced_ReviewCart together with the payment code.
 */
package com.alvenia.noorunited.ced_magenative_checkout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Ced_Methods extends Ced_NavigationActivity {
    /**
     * Set from the starting intent and only forwarded to Ced_ReviewCart; userguest defaults to
     * false when its extra is absent.
     */
    String payment_data_object;
    String shipping_data_object;
    Boolean userguest;
    @NonNull
    private String getpaymenturl = "";
    @NonNull
    private String setshippingurl = "";
    @NonNull
    private String setpaymenturl = "";
    /**
     * Shared body of all four requests: empty when the method lists are fetched at start, and
     * holding shipping_method and payment_method for both set requests.
     */
    @Nullable
    private HashMap<String, String> datahash = null;
    @Nullable
    private RadioGroup shippingmethods = null;
    @Nullable
    private RadioGroup paymentmethods = null;
    private String paymentcode, shippingcode;
    /**
     * Copy of the payment code sent to Ced_ReviewCart as custom_payment; empty until submit.
     */
    private String custompayment="";
    @Nullable
    private ScrollView main = null;
    @Nullable
    private Ced_Session_Management management = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.methods, contentFrameLayout, true);
        Ced_Methods.this.showbackbutton();
        Ced_Methods.this.showTittle("Shipping & Payments");
        management = new Ced_Session_Management(Ced_Methods.this);
        main = findViewById(R.id.main);
        paymentmethods = findViewById(R.id.paymentmethods);
        shippingmethods = findViewById(R.id.shippingmethods);
        TextView submit = findViewById(R.id.submit);
        datahash = new HashMap<>();
        final String getshippingurl = getResources().getString(R.string.base_url) + "magenative/shipping/methods";
        getpaymenturl = getResources().getString(R.string.base_url) + "magenative/payment/methods";
        setshippingurl = getResources().getString(R.string.base_url) + "magenative/shipping/method";
        setpaymenturl = getResources().getString(R.string.base_url) + "magenative/payment/method";
        datahash = new HashMap<>();
        // Either string extra is null when the starting activity did not set it, and is then
        // passed on as null.
        shipping_data_object = getIntent().getStringExtra("shipping_data_object");
        payment_data_object = getIntent().getStringExtra("payment_data_object");
        userguest = getIntent().getBooleanExtra("userguest", false);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View.NO_ID is RadioGroup's value for no checked button.
                if (Objects.requireNonNull(shippingmethods).getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(Ced_Methods.this, Ced_Methods.this.getResources().getString(R.string.pleaseselectshippingmethods), Toast.LENGTH_LONG).show();
                } else if (Objects.requireNonNull(paymentmethods).getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(Ced_Methods.this, Ced_Methods.this.getResources().getString(R.string.pleaseselectpaymentmethod), Toast.LENGTH_LONG).show();
                } else {
                    // Buttons added by creatList have no id set, so RadioGroup gives each one a
                    // generated id; that id is what getCheckedRadioButtonId returns and what
                    // findViewById resolves here.
                    int selectedshipping = shippingmethods.getCheckedRadioButtonId();
                    Log.i("selectedshipping", "" + selectedshipping);
                    RadioButton shipping_radio = findViewById(selectedshipping);
                    // The visible text, including any "(text)" suffix, is stored for display,
                    // while the tag set in creatList supplies the code sent to the server.
                    management.set_currentshipping(shipping_radio.getText().toString());
                    shippingcode = (String) shipping_radio.getTag();

                    int selectedpayment = paymentmethods.getCheckedRadioButtonId();
                    Log.i("selectedpayment", "" + selectedpayment);
                    RadioButton payment_radio = findViewById(selectedpayment);
                    management.set_currentpayment(payment_radio.getText().toString());
                    paymentcode = (String) payment_radio.getTag();

                    datahash.put("shipping_method", shippingcode);
                    datahash.put("payment_method", paymentcode);
                    custompayment = paymentcode;
                    // Shipping is set first; the payment method follows once it succeeds
                    Request(setshippingurl, "setshipping", "POST", datahash);
                }
            }
        });
        // Only the shipping list is requested here; the payment list request is sent from the
        // reply handler, so the two lists load one after the other.
        Request(getshippingurl, "Shippingmethod", "GET", datahash);
    }

    /**
     * Dispatches each reply by its origin tag. After the shipping list is built the payment list
     * is requested even if the shipping reply failed, because createShippingList catches its own
     * errors.
     */
    private void Request(String url, @NonNull String origin, String method, final HashMap<String, String> data) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    if (origin.equals("Shippingmethod")) {
                        createShippingList(output.toString());
                        Request(getpaymenturl, "Paymenthod", "GET", datahash);
                    }

                    if (origin.equals("Paymenthod")) {
                        createPaymentList(output.toString());
                    }

                    if (origin.equals("setshipping")) {
                        setShipping(output.toString());
                    }
                    if (origin.equals("setpayment")) {
                        setPayment(output.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, method, data).execute(url);

    }

    /**
     * On success it opens Ced_ReviewCart, and this activity stays on the back stack. A false flag
     * shows the server message and leaves the choices in place for another submit.
     */
    private void setPayment(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getString("success").equals("true")) {
                Log.i("REpo","custompayment "+custompayment);
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                Intent reviewcart = new Intent(this, Ced_ReviewCart.class);
                reviewcart.putExtra("custom_payment", custompayment);
                reviewcart.putExtra("payment_data_object", payment_data_object);
                Log.i("REpo","inmethod "+shipping_data_object);
                reviewcart.putExtra("shipping_data_object", shipping_data_object);
                reviewcart.putExtra("userguest", userguest);
                startActivity(reviewcart);
            } else {
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The payment request reuses datahash, so it posts both method codes again.
     */
    private void setShipping(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getString("success").equals("true")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                Request(setpaymenturl, "setpayment", "POST", datahash);
            } else {
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createPaymentList(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            // getBoolean accepts a JSON true or the string "true"; a missing flag or a missing
            // method object throws into the catch, which only prints the error.
            if (jsonObject.getBoolean("success") == true) {
                creatList(jsonObject.getJSONObject("payment_methods"), Objects.requireNonNull(paymentmethods));
            } else {
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createShippingList(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getBoolean("success") == true) {
                creatList(jsonObject.getJSONObject("shipping_methods"), Objects.requireNonNull(shippingmethods));
            } else {
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one radio button per key of the method object, labeled with its title and tagged with
     * its code. An empty object makes names() return null, which lands in the catch, so main is
     * not made visible by this call.
     */
    @SuppressLint("RestrictedApi")
    private void creatList(@NonNull JSONObject jsonObject, @NonNull RadioGroup methodslist) {
        try {
            JSONArray methods = jsonObject.names();
            for (int i = 0; i < methods.length(); i++) {
                JSONObject method = jsonObject.getJSONObject(methods.getString(i));
                AppCompatRadioButton methodcontent = new AppCompatRadioButton(this);
                // The tint is black whether the button is checked or not; the first state matches
                // unchecked buttons.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                };

                int[] checked = new int[]{
                        Color.BLACK,
                        Color.BLACK
                };
                methodcontent.setSupportButtonTintList(new ColorStateList(states, checked));
                String title = method.getString("title");
                // Example: title "Flat Rate" with text "5.00" gives the label "Flat Rate(5.00)";
                // without a text key the label is just the title.
                if (method.has("text")) {
                    title += "(" + method.getString("text") + ")";
                }
                methodcontent.setText(title);
                Log.i(title, "" + method.getString("code"));
                methodcontent.setTag(method.getString("code"));
                methodslist.addView(methodcontent);
            }
            // Runs after each list is built, so the first list that builds shows main.
            main.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    /**
     * Returning false keeps the options menu from being shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
}
