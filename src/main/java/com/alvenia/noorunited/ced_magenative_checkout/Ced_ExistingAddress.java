/*
 * Shows a logged-in customer's saved addresses and lets one be picked for checkout. onCreate asks
 * the server for the list, and each address becomes a row with a checkbox. The checkbox listeners
 * hold the chosen id in address_idvalue and use position_address_id to find and uncheck the
 * previously chosen row. Tapping add posts that id as the shipping address, and on success a
 * dialog either moves on to Ced_ExistingPayment or sends the same parameters to set the payment
 * address. After the payment-address call succeeds, the returned address is saved in the session
 * and Ced_Methods opens. An empty or failed address list sends the user to Ced_ShippingAddress
 * instead.
 */
package com.alvenia.noorunited.ced_magenative_checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

public class Ced_ExistingAddress extends Ced_NavigationActivity {
    @Nullable
    private LinearLayout addresslist = null;
    private AlertDialog.Builder builder;
    /**
     * Id of the checked address, or empty when none is checked; the add button refuses to post
     * while it is empty.
     */
    @NonNull
    private String address_idvalue = "";
    /**
     * Maps each address id to its row index in addresslist, filled while the rows are built; an id
     * listed twice keeps the later index.
     */
    private HashMap<String, Integer> position_address_id;
    @NonNull
    private String addshippindaddress = "";
    @NonNull
    private String addpaymentaddress = "";
    /**
     * Request body for the shipping-address call; the dialog's No button sends this same map on to
     * the payment-address endpoint.
     */
    private HashMap<String, String> hashMap;
    @Nullable
    private ScrollView main = null;
    /**
     * Used only to store the address returned by the payment-address call, while
     * ced_session_management supplies the customer id for requests.
     */
    @Nullable
    private Ced_Session_Management session = null;
    Ced_Session_Management ced_session_management;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup ced_view = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.existing_address, ced_view, true);
        session = new Ced_Session_Management(this);
        showbackbutton();
        showTittle(getResources().getString(R.string.ShippingAddress));
        builder = new AlertDialog.Builder(Ced_ExistingAddress.this);
        this.main = findViewById(R.id.main);
        addshippindaddress = getResources().getString(R.string.base_url) + "magenative/shipping/address";
        addpaymentaddress = getResources().getString(R.string.base_url) + "magenative/payment/address";
        ced_session_management = new Ced_Session_Management(this);
        this.addresslist = findViewById(R.id.addresslist);
        final TextView addnew = findViewById(R.id.addnew);
        TextView add = findViewById(R.id.add);
        hashMap = new HashMap<>();
        position_address_id = new HashMap<>();
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address_idvalue.isEmpty()) {
                    Toast.makeText(Ced_ExistingAddress.this, getResources().getString(R.string.pleaseselectaddress), Toast.LENGTH_LONG).show();
                } else {
                    // The hashMap field is reused on every tap, so address_id is overwritten and
                    // the latest selection is what gets sent.
                    hashMap.put("address_id", address_idvalue);
                    hashMap.put("customer_id", ced_session_management.get_customer_id());
                    Request(addshippindaddress, "shippingaddress", "POST", hashMap);
                }
            }
        });
        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Ced_ExistingAddress.this, Ced_ShippingAddress.class);
                startActivity(intent);
            }
        });
        // The list request needs only the customer id, and its reply is routed to
        // inflateAddressListData.
        String url = getResources().getString(R.string.base_url) + "magenative/customer/getaddresses";
        final HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", ced_session_management.get_customer_id());
        Request(url, "addresslist", "POST", params);
    }

    /**
     * Sends the request through MageNative_ClientRequestResponse and routes the reply by origin:
     * addresslist builds the rows, shippingaddress shows the confirmation dialog and keeps data
     * for a follow-up call, and paymentaddress stores the address and moves on. Any other origin
     * is ignored.
     */
    private void Request(String url, @NonNull final String origin, String method, final HashMap<String, String> data) {
        MageNative_ClientRequestResponse ced_clientRequestResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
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
        }, Ced_ExistingAddress.this, method, data);
        ced_clientRequestResponse.execute(url);
    }

    /**
     * Handles the shipping-address reply. success is read as a string, so both the JSON boolean
     * true and the string "true" pass. The dialog cannot be cancelled, so the user must tap one of
     * its two buttons.
     */
    private void inflateAddressData(String output, final HashMap<String, String> data) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getString("success").equals("true")) {
                Toast.makeText(Ced_ExistingAddress.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                builder.setTitle(R.string.ShippingAddress).setMessage(R.string.wanttochangeaddress)
                        .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish runs before the next activity starts, so this screen is removed
                        // and back from Ced_ExistingPayment does not return here.
                        finish();
                        Intent intent = new Intent(Ced_ExistingAddress.this, Ced_ExistingPayment.class);
                        intent.putExtra("shipping", "true");
                        startActivity(intent);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Sends the same address_id and customer_id to the payment-address
                        // endpoint, whose reply goes to the one-argument inflateAddressData.
                        Request(addpaymentaddress, "paymentaddress", "POST", data);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                Toast.makeText(Ced_ExistingAddress.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key is only printed, and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Handles the payment-address reply: on success the address string inside the addresse object
     * becomes the session's current address and Ced_Methods opens, with this screen left on the
     * back stack.
     */
    private void inflateAddressData(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getString("success").equals("true")) {
                Toast.makeText(Ced_ExistingAddress.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                JSONObject singlejson = jsonObject.getJSONObject("addresse");
                Objects.requireNonNull(session).set_currentaddress(singlejson.getString("address"));
                startActivity(new Intent(Ced_ExistingAddress.this, Ced_Methods.class));
            } else {
                Toast.makeText(Ced_ExistingAddress.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per entry of the addresses array. Here success must be a real JSON boolean
     * because getBoolean is used. Row i is added at child index i, which the unchecking path in
     * the checkbox listener depends on.
     */
    private void inflateAddressListData(String output) {
        try {
            JSONObject jsonObject = new JSONObject(output);
            if (jsonObject.getBoolean("success")) {
                JSONArray addresses = jsonObject.getJSONArray("addresses");
                if(addresses.length() > 0) {
                    for (int i = 0; i < addresses.length(); i++) {
                        final JSONObject singlejsonObject = addresses.getJSONObject(i);
                        View child = View.inflate(this, R.layout.address_item_dynamic, null);
                        final WebView addresscontent = child.findViewById(R.id.addresscontent);
                        final TextView address_id = child.findViewById(R.id.address_id);
                        ((CheckBox) child.findViewById(R.id.select)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (address_idvalue.isEmpty()) {
                                        address_idvalue = address_id.getText().toString();
                                        Log.i("current_address_id1", "" + address_idvalue);
                                    } else {
                                        String new_address_id = address_id.getText().toString();
                                        Log.i("new_address_id", "" + new_address_id);
                                        // The old row is found as the addresslist child at its
                                        // stored index, then that row's first child, then that
                                        // child's first child. address_item_dynamic must therefore
                                        // keep that nesting, with the checkbox first.
                                        String old_address_id = address_idvalue;
                                        Log.i("old_address_id", "" + old_address_id);
                                        // address_idvalue is updated before the old box is
                                        // unchecked, so the unchecked callback for that row sees a
                                        // different id and leaves the new selection in place.
                                        address_idvalue = new_address_id;
                                        Log.i("current_address_id", "" + address_idvalue);
                                        // Uncheck the previously selected address row
                                        ((CheckBox) ((RelativeLayout) ((RelativeLayout) Objects.requireNonNull(addresslist).getChildAt(position_address_id.get(old_address_id)))
                                                .getChildAt(0)).getChildAt(0)).setChecked(false);
                                    }
                                } else {
                                    // Clearing the selected box clears the selection.
                                    if (address_id.getText().toString().equals(address_idvalue))
                                        address_idvalue = "";
                                    Log.i("current_address_id2", "" + address_idvalue);
                                }
                            }
                        });
                        position_address_id.put(singlejsonObject.getString("address_id"), i);
                        // The listener reads the id back from this TextView, so the text set here
                        // is the value that gets selected and posted.
                        address_id.setText(singlejsonObject.getString("address_id"));
                        // The address arrives as HTML and is rendered in the row's WebView as
                        // utf-8 text.
                        addresscontent.loadDataWithBaseURL(null, singlejsonObject.getString("address"), "text/html", "utf-8", null);
                        Objects.requireNonNull(addresslist).addView(child);
                    }
                }
                else
                {
                    // An empty list sends the user to enter a new address; main is still made
                    // visible below before this activity finishes.
                    Toast.makeText(Ced_ExistingAddress.this, getResources().getString(R.string.noaddress), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Ced_ExistingAddress.this, Ced_ShippingAddress.class));
                    finish();
                }
                Objects.requireNonNull(main).setVisibility(View.VISIBLE);
            } else {
                // A false success shows the server's message and opens the new-address screen in
                // place of this one.
                Toast.makeText(Ced_ExistingAddress.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
                startActivity(new Intent(Ced_ExistingAddress.this, Ced_ShippingAddress.class));
                finish();
            }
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

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }

}
