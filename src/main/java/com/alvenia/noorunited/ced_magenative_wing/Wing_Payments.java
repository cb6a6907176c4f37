/*
 * Hands an order to an external payment activity and confirms the order with the shop server when
 * it returns. onCreate sends the order id and amount through the "com.wingsdk.PAYMENT" intent.
 * onActivityResult reads the "result" extra and calls updateOrder with either the transaction id
 * or "false". updateOrder posts to the confirmorder endpoint. On success it restarts at the home
 * page with a fresh task. A broadcast receiver is registered only between onResume and onPause.
 */
package com.alvenia.noorunited.ced_magenative_wing;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class Wing_Payments extends AppCompatActivity {
    /**
     * Built once in onCreate so onResume and onPause register and unregister the same receiver
     * object.
     */
    private IntentFilter intentFilter;
    private MyReceiver myReceiver;
    private String order_id ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdkpayment);

        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter("com.wingsdk.APIMessageEvent");


        String orderAmount = getIntent().getStringExtra("extra_amount");
        order_id = getIntent().getStringExtra("order_id");
        // Implicit intent: if no installed activity handles this action, startActivityForResult
        // throws ActivityNotFoundException.
        Intent payment = new Intent("com.wingsdk.PAYMENT");
        payment.putExtra("order_id", order_id);
        payment.putExtra("extra_amount", orderAmount);
        // Request code 1 is the only case handled in onActivityResult.
        startActivityForResult(payment, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:

                if (resultCode == RESULT_OK) {

                    // With RESULT_OK but no data the order is left unconfirmed and nothing is
                    // shown.
                    if(data !=null) {

                        String result = data.getStringExtra("result");
                        Log.i("Result",""+result);
                        Toast.makeText(Wing_Payments.this, "your payment is received, processing your order do not press back button or refresh", Toast.LENGTH_LONG).show();
                        try{
                            /**
                             * Update order request
                             */
                            JSONObject jsonObject = new JSONObject(result);
                            // "result" must be a JSON object with a transaction_id string; parse
                            // errors are only printed.
                            updateOrder(jsonObject.getString("transaction_id"),order_id);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
                else {

                    // Any non-OK result, including cancel, shows the returned message and reports
                    // "false"; with no data nothing is sent.
                    if (data != null) {
                        Toast.makeText(Wing_Payments.this, data.getStringExtra("result"), Toast.LENGTH_SHORT).show();
                        updateOrder("false",order_id);
                    }

                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds the POST params and sends them asynchronously; the reply is handled in processFinish
     * on completion.
     */
    private void updateOrder(final String transaction_id, final String order_id) {

        /**
         * Update payment status with order
         */
        String url = getResources().getString(R.string.base_url)+ "magenative/confirmorder";

        HashMap<String, String> params;
        params = new HashMap<>();
        // The literal "false" means no payment, so transaction_id is omitted and only order_id is
        // posted.
        if(!transaction_id.equals("false")) {
            params.put("transaction_id", transaction_id);
        }
        params.put("order_id", order_id);

        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jsnobject = new JSONObject(output.toString());
                    boolean isSuccess = jsnobject.getBoolean("success");
                    // The reply must be JSON with a boolean "success" and a "message"; other
                    // shapes are caught and printed.
                    if (isSuccess) {
                        Toast.makeText(Wing_Payments.this, jsnobject.getString("message"), Toast.LENGTH_LONG).show();
                        Intent mCheckordercompleteIntent = new Intent(Wing_Payments.this, Ced_HomePage.class);
                        // NEW_TASK with CLEAR_TASK removes this screen and the checkout stack, so
                        // back cannot return to the payment.
                        mCheckordercompleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mCheckordercompleteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mCheckordercompleteIntent);
                    } else {
                        Toast.makeText(Wing_Payments.this, jsnobject.getString("message"), Toast.LENGTH_LONG).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Wing_Payments.this, "POST", params).execute(url);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }


}
