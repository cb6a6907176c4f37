/*
 * Lists the signed-in customer's orders and opens one for detail. onCreate inflates the list
 * layout, sets the title, attaches a row click listener and sends one GET to the customer orders
 * endpoint. processOrderData parses the reply. With success and a non-empty "orders" array, it
 * installs an ExpandableListAdapter over that array. An empty array shows a toast and closes the
 * screen, and success false shows the server's message. A row tap starts Ced_Orderview with the
 * order id taken from that row.
 */
package com.alvenia.noorunited.ced_magenative_orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_ShowOrder extends Ced_NavigationActivity {

    private ListView OrderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup view = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(
                R.layout.magenative_showorder_page, view, true);
        showbackbutton();

        String myOrders = getResources().getString(R.string.myOrders);

        showTittle(myOrders);

        String url = getResources().getString(R.string.base_url) + "magenative/customer/orders";
        HashMap<String, String> params = new HashMap<>();
        OrderList = findViewById(R.id.MageNative_orderlist);

        // The id is read from the tapped row's text view rather than from the adapter, since the
        // adapter's getItem always returns null.
        OrderList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, @NonNull View itemView,
                                            int position, long id) {

                        TextView orderid = itemView
                                .findViewById(R.id.order_id_text_value);
                        Intent ordersview = new Intent(Ced_ShowOrder.this,
                                Ced_Orderview.class);
                        ordersview.putExtra("orderid", orderid.getText().toString());
                        // For a row showing "42", the title extra becomes "ORDER#42" while
                        // "orderid" stays "42".
                        ordersview.putExtra("order", "ORDER#" + orderid.getText().toString());
                        startActivity(ordersview);

                    }


                });

        // One GET with no parameters. The list stays empty until the response is processed.
        request(url, params);
    }

    private void request(String url, HashMap<String, String> params) {


        Ced_AsyncResponse processOrderData = new Ced_AsyncResponse() {

            @Override
            public void processFinish(@NonNull Object output) {
                // processOrderData catches its own exceptions; this outer catch only logs anything
                // that still escapes.
                try {
                    Ced_ShowOrder.this.processOrderData(output.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        MageNative_ClientRequestResponse requestResponse = new MageNative_ClientRequestResponse(
                processOrderData, Ced_ShowOrder.this, "GET", params);
        requestResponse.execute(url);
    }


    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        super.onResume();
    }

    private void processOrderData(String outputdata) {

        JSONObject root;
        try {
            root = new JSONObject(outputdata);

            if (root.getBoolean("success")) {

                JSONArray jsonArray = root.getJSONArray("orders");
                // An empty order list ends this screen right after the toast, so the user returns
                // to where they came from.
                if (jsonArray.length() > 0) {
                    ExpandableListAdapter adapter = new ExpandableListAdapter(
                            Ced_ShowOrder.this, jsonArray);
                    // Sets a 5-pixel gap between rows.
                    OrderList.setDividerHeight(5);
                    OrderList.setAdapter(adapter);
                } else {
                    Toast.makeText(Ced_ShowOrder.this,
                            getResources().getString(R.string.noorders), Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                // The empty-string concatenation turns any "message" value into text; a missing
                // key throws into the catch.
                Toast.makeText(Ced_ShowOrder.this,
                        "" + root.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Parse failures are only logged: no toast is shown and the list stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            Ced_ShowOrder.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }

}
