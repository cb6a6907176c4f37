/*
 * Callback object whose @JavascriptInterface methods a WebView page can call once the object is
 * registered on that WebView. Each method shows a toast with the value it receives and may reset
 * MainActivity.latestcartcount to "0". ContinueShopping and orderViewEvent also start a new task,
 * at the home page or at the order view.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alvenia.noorunited.ced_magenative_orders.Ced_Orderview;

class Ced_WebAppInterface {
    /**
     * Used for the toasts and to start activities. FLAG_ACTIVITY_NEW_TASK is added because this
     * context is not guaranteed to be an Activity.
     */
    Context mContext;

    /** Instantiate the interface and set the context */
    public Ced_WebAppInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void ContinueShopping(String status) {
        Toast.makeText(mContext, "IN Continue shopping "+status, Toast.LENGTH_LONG).show();
        // Only the exact string "true" resets the cart count and goes home. A null status throws
        // on equals.
        if(status.equals("true"))
        {
            MainActivity.latestcartcount="0";
            Intent i = new Intent(mContext, Ced_HomePage.class);
            // CLEAR_TASK together with NEW_TASK removes the existing back stack, so the home page
            // becomes the only activity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
            Log.i("REpo", "continueshopIN");
        }
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void orderSuccessEvent(String status) {
        Toast.makeText(mContext, "IN orderSuccessEvent "+status, Toast.LENGTH_LONG).show();
        if(status.equals("true"))
        {
            // The cart count is reset here without starting any navigation.
            MainActivity.latestcartcount="0";
            Log.i("REpo", "ordersucessIN");
        }
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void orderViewEvent(String orderId) {
        Log.i("REpo", "orderviewIN");
        Toast.makeText(mContext, "IN orderViewEvent"+orderId, Toast.LENGTH_LONG).show();
        // The cart count is reset on every call, since this method takes no status.
        MainActivity.latestcartcount="0";
        Intent i = new Intent(mContext, Ced_Orderview.class);
        // The order view receives the id under the "orderid" extra and becomes the only activity
        // in the new task.
        i.putExtra("orderid",orderId);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }
}
