/*
 * Lets the customer pick one saved address for checkout, then moves on to Ced_Methods. onCreate
 * posts the customer id to fetch the saved addresses. inflateAddressListData adds one row per
 * address with a checkbox; its listener tracks the checked id in address_idvalue and unchecks the
 * previously checked row. The add button posts that id twice in turn, tagged "shippingaddress" and
 * then "paymentaddress", and Request routes each reply to a handler by that tag. Only after the
 * second reply succeeds is the address text stored in the session and Ced_Methods started; an
 * empty or failed address list sends the user to Ced_ShippingAddress instead.
 */
package com.alvenia.noorunited.ced_magenative_checkout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
public class Ced_ExistingPayment extends Ced_NavigationActivity {
    /**
     * Two session helpers are built on this activity: the list request reads the customer id from
     * this one, and the add button reads it from session.
     */
    Ced_Session_Management ced_session_management;
    @Nullable
    private LinearLayout addresslist = null;
    /**
     * Id of the checked address row; empty means nothing is checked, which the add button rejects
     * with a toast.
     */
    @NonNull
    private String address_idvalue = "";
    @NonNull
    private String addpaymentaddress = "";
    @Nullable
    private ScrollView main = null;
    /**
     * Request body for the add button; reusing it across clicks just overwrites its two keys.
     * onCreate declares a separate local map for the list request.
     */
    private HashMap<String, String> hashMap;
    /**
     * Maps each address id to the position i at which its row was added, so the checkbox listener
     * can find and uncheck the previously selected row.
     */
    private HashMap<String, Integer> position_address_id;
    @Nullable
    private Ced_Session_Management session = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.existing_address, contentFrameLayout, true);
        ced_session_management = new Ced_Session_Management(this);
        session = new Ced_Session_Management(this);
        showbackbutton();
        showTittle(Ced_ExistingPayment.this.getResources().getString(R.string.paymentaddress));
        main = findViewById(R.id.main);
        // Both add requests post to this one URL; the origin tag passed to Request, not the URL,
        // decides which handler reads the reply.
        addpaymentaddress = Ced_ExistingPayment.this.getResources().getString(R.string.base_url) + "magenative/payment/address";
        addresslist = findViewById(R.id.addresslist);
        TextView addnew = findViewById(R.id.addnew);
        TextView add = findViewById(R.id.add);
        hashMap = new HashMap<>();
        position_address_id = new HashMap<>();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address_idvalue.isEmpty()) {
                    Toast.makeText(Ced_ExistingPayment.this, Ced_ExistingPayment.this.getResources().getString(R.string.pleaseselectaddress), Toast.LENGTH_LONG).show();
                } else {
                    hashMap.put("address_id", address_idvalue);
                    hashMap.put("customer_id", session.get_customer_id());
                    Request(addpaymentaddress, "shippingaddress", "POST", hashMap);
                }
            }
        });

        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Ced_ExistingPayment.this, Ced_PaymentAddress.class);
                startActivity(intent);
            }
        });

        // This local string shadows the addresslist field, which stays the row container.
        String addresslist = getResources().getString(R.string.base_url) + "magenative/customer/getaddresses";
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("customer_id", ced_session_management.get_customer_id());
        Request(addresslist, "addresslist", "POST", hashMap);
    }

    /**
     * Sends the request asynchronously and, when the reply arrives, passes its text to the handler
     * that matches origin; any other origin is ignored. data is kept so the shipping handler can
     * resend the same body.
     */
    private void Request(String url, @NonNull String origin, String method, final HashMap<String, String> data) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {

            @Override
            public void processFinish(@NonNull Object output) {
                if (origin.equals("addresslist")) {
                    inflateAddressListData(output.toString());
                }
                if (origin.equals("shippingaddress")) {
                    inflateAddressData(output.toString(), data);
                }
                if (origin.equals("paymentaddress")) {
                    inflateAddressData(output.toString());
                }
            }
        }, this, method, data).execute(url);

    }


    /**
     * A malformed reply or a missing key is only printed, and no toast is shown. The same holds
     * for the payment handler below; the address list handler shows a toast.
     */
    private void inflateAddressData(String output, HashMap<String, String> data) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getString("success").equals("true")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                // The same address is then also set as the payment address
                Request(addpaymentaddress, "paymentaddress", "POST", data);
            } else {
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the second add reply. On success it saves the string under "addresse" then "address"
     * in the session and opens Ced_Methods; this activity is not finished, so back returns here.
     */
    private void inflateAddressData(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getString("success").equals("true")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                JSONObject addressjson = jsonObject.getJSONObject("addresse");
                session.set_currentaddress(addressjson.getString("address"));
                Intent intent = new Intent(this, Ced_Methods.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getBoolean accepts a JSON true or the string "true"; false goes to the else branch, while a
     * missing key or a malformed reply goes to the catch block.
     */
    private void inflateAddressListData(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getBoolean("success") == true) {
                JSONArray addresses = jsonObject.getJSONArray("addresses");
                if (addresses.length() > 0) {
                    for (int i = 0; i < addresses.length(); i++) {
                        JSONObject singlejsonObject = addresses.getJSONObject(i);
                        // Rows are inflated with no parent and appended in order, so row i is the
                        // i-th added child of addresslist, which the stored positions rely on.
                        View view = View.inflate(this, R.layout.address_item_dynamic, null);
                        WebView addresscontent;
                        TextView address_id;
                        addresscontent = view.findViewById(R.id.addresscontent);
                        address_id = view.findViewById(R.id.address_id);
                        CheckBox select = view.findViewById(R.id.select);
                        select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Example: checking the row for id "5" with nothing selected sets
                                // address_idvalue to "5"; checking "7" next takes the else branch,
                                // which records "7" and unchecks row "5" through its stored
                                // position.
                                if (isChecked) {
                                    RelativeLayout viewSelectd;
                                    if (address_idvalue.isEmpty()) {
                                        address_idvalue = address_id.getText().toString();
                                        Log.i("current_address_id1", "" + address_idvalue);
                                    } else {
                                        String new_address_id = address_id.getText().toString();
                                        Log.i("new_address_id", "" + new_address_id);

                                        String old_address_id = address_idvalue;
                                        Log.i("old_address_id", "" + old_address_id);

                                        // The old row is then found by its stored index, and its
                                        // CheckBox is reached as the first child of the row root's
                                        // first child, which relies on that order in
                                        // address_item_dynamic.
                                        address_idvalue = new_address_id;
                                        // That unchecking fires this listener again with isChecked
                                        // false for the old id, so address_idvalue keeps the new id.
                                        Log.i("current_address_id", "" + address_idvalue);
                                        // Uncheck the checkbox of the previously selected address
                                        viewSelectd = (RelativeLayout) addresslist.getChildAt(position_address_id.get(old_address_id));
                                        ((CheckBox) ((RelativeLayout) viewSelectd.getChildAt(0)).getChildAt(0)).setChecked(false);
                                    }
                                } else {
                                    // Clearing the selected box clears the selection. Unchecking the
                                    // old row above leaves the new id, which no longer matches it.
                                    if (address_id.getText().toString().equals(address_idvalue))
                                        address_idvalue = "";
                                    Log.i("current_address_id2", "" + address_idvalue);
                                }
                            }
                        });
                        // Ids come from the response; if two addresses share an id, the later
                        // index replaces the earlier one.
                        position_address_id.put(singlejsonObject.getString("address_id"), i);

                        // The listener reads this TextView only when it fires, so setting the id
                        // after attaching the listener is enough.
                        address_id.setText(singlejsonObject.getString("address_id"));
                        addresscontent.loadDataWithBaseURL(null, singlejsonObject.getString("address"), "text/html", "utf-8", null);
                        addresslist.addView(view);
                    }
                } else {
                    // With an empty list there is nothing to pick, so the user is sent to add an
                    // address and this screen is closed; main is still made visible just below.
                    Toast.makeText(this, getResources().getString(R.string.noaddress), Toast.LENGTH_LONG).show();
                    Intent addaddress = new Intent(this, Ced_ShippingAddress.class);
                    startActivity(addaddress);
                    finish();
                }
                main.setVisibility(View.VISIBLE);
            } else {
                // A false success flag also leads to Ced_ShippingAddress, after the server's
                // message is shown.
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
                Intent addaddress = new Intent(this, Ced_ShippingAddress.class);
                startActivity(addaddress);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
        }
    }
}
