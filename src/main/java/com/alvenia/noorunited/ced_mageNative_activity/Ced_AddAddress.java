package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ShippingAddress;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds an address to the address book, or edits the one in the "address_id" extra, with the
 * checkout's address form. The form is saved to magenative/customer/addaddress and the address
 * list opens again.
 */
public class Ced_AddAddress extends Ced_ShippingAddress {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTittle(getResources().getString(R.string.MyAddress));
        ((TextView) findViewById(R.id.MageNative_createaccounttext)).setText(R.string.MyAddress);
    }

    /**
     * When editing, address_id goes with every request, so the fields reply can also bring that
     * address to prefill. The submitted form is saved to the address book instead of the checkout.
     */
    @Override
    protected void Request(String url, @NonNull String origin, HashMap<String, String> object) {
        String address_id = getIntent().getStringExtra("address_id");
        if (address_id != null)
            object.put("address_id", address_id);
        if (!origin.equals("shippingaddress")) {
            super.Request(url, origin, object);
            return;
        }
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                saveAddress(output.toString());
            }
        }, this, "POST", object).execute(getResources().getString(R.string.base_url) + "magenative/customer/addaddress");
    }

    private void saveAddress(String output) {
        try {
            JSONObject reply = new JSONObject(output);
            Toast.makeText(this, "" + reply.get("message"), Toast.LENGTH_LONG).show();
            if (reply.getBoolean("success")) {
                Intent intent = new Intent(this, Ced_MyAddressList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
