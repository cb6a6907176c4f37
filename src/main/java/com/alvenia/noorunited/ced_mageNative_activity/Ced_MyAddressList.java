/*
 * Lists the signed-in customer's saved addresses. onCreate inflates the list layout into the
 * navigation frame and wires the floating button to open Ced_AddAddress. It then posts the
 * session's customer_id to the getaddresses endpoint. The reply goes to inflateAddressListData(),
 * which binds a Ced_addressListAdapter or shows a toast. The list is fetched only in onCreate;
 * onResume does not fetch it again.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Ced_MyAddressList extends Ced_NavigationActivity {

    Ced_Session_Management ced_session_management;

    /**
     * Null until onCreate finds it; it must be set before the async reply binds the adapter.
     */
    @Nullable
    private ListView address_list = null;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentView = findViewById(R.id.MageNative_frame_container);
        ced_session_management = new Ced_Session_Management(this);
        getLayoutInflater().inflate(R.layout.address_list, contentView, true);
        showbackbutton();
        showTittle(getResources().getString(R.string.MyAddress));
        address_list = findViewById(R.id.address_list);
        FloatingActionButton addaddress = findViewById(R.id.addaddress);
        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Ced_MyAddressList.this, Ced_AddAddress.class);
                startActivity(intent);
            }
        });

        String url = getString(R.string.base_url) + "magenative/customer/getaddresses";

        HashMap<String, String> postdata = new HashMap<String, String>();
        // The customer id comes from the session, so this screen expects a logged-in customer.
        postdata.put("customer_id", ced_session_management.get_customer_id());
        Request(url, postdata);
    }

    private void Request(String url, HashMap<String, String> postdata) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                inflateAddressListData(output.toString());
            }
        }, this, "POST", postdata).execute(url);
    }

    /**
     * Three outcomes: success with one or more addresses binds the adapter; success with an empty
     * array shows "no address"; success false shows the server's "message". Any parse error, such
     * as a missing key, falls to the catch and shows "load failed".
     */
    private void inflateAddressListData(String response) {
        try {
            JSONObject addressList = new JSONObject(response);
            if (addressList.getBoolean("success")) {
                JSONArray addresses = addressList.getJSONArray("addresses");
                if (addresses.length() > 0) {
                    Ced_addressListAdapter ced_addressListAdapter = new Ced_addressListAdapter(this, addresses);
                    Objects.requireNonNull(address_list).setAdapter(ced_addressListAdapter);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.noaddress), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "" + addressList.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Refreshes the options menu before leaving, so the previous screen's menu is rebuilt.
        invalidateOptionsMenu();
        super.onBackPressed();
    }
}
