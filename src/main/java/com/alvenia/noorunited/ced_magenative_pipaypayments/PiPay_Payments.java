/*
 * Starts a card payment for one order inside an embedded WebView and turns the gateway's redirect
 * back into an order update. onCreate reads the amount and order id from the launching intent. It
 * signs them with an MD5 digest from encrypt and posts a form to the gateway's start-transaction
 * page. The WebViewClient keeps every navigation inside the view. It also watches each loaded
 * resource URL for the shop's success or failure route, and passes the result to updateOrder.
 */
package com.alvenia.noorunited.ced_magenative_pipaypayments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Runs inside the navigation activity's frame, so the navigation layout must already hold
 * MageNative_frame_container before the payment layout is inflated into it.
 */
public class PiPay_Payments extends Ced_NavigationActivity {

    private String mAmount;
    private String order_id ;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.main, contentFrameLayout, true);
        showbackbutton();
        showTittle("Checkout");

        String mAmount = getIntent().getStringExtra("extra_amount");
        order_id = getIntent().getStringExtra("order_id");
        // Concatenating with "" turns a missing order id into the text "null" rather than a null
        // reference, so the form still gets an orderid value.
        String orderID = "" +order_id;
        String orderDesc = "Order." + order_id ;

        new Ced_InitialSettings(this);
        new Ced_Session_Management(this);
        final WebView webView =  findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both shouldOverrideUrlLoading overloads load the URL into this same view and return
        // true, so gateway redirects never leave the app.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean shouldOverrideUrlLoading (@NonNull WebView view, @NonNull WebResourceRequest request) {
                String url = request.getUrl().toString();
                String host = request.getUrl().getHost();
                String scheme = request.getUrl().getScheme();
                view.loadUrl(url);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
            @Override
            public void onLoadResource(WebView view, @NonNull String url) {
                Log.i("URL",""+url);
                // The transaction id is the value of the third '&'-separated piece of the URL,
                // e.g. "a?route=r&k=v&t=42" gives "t=42" and then "42"; the URL must have at least
                // three pieces and a '=' in the third.
                if (url.contains("magenative/payment/success")) {
                    String[] urldata =  url.split("&");
                    Log.i("firstdata",""+urldata[2]);
                    String[] transdata = urldata[2].split("=");
                    Log.i("firstdata",""+transdata[1]);
                    Toast.makeText(PiPay_Payments.this,"your payment is received, processing your order ,do not press back button or refresh",Toast.LENGTH_LONG).show();
                    updateOrder(transdata[1],order_id);
                }
                // A failure redirect reports the literal text "false" as the transaction id.
                if(url.contains("magenative/payment/failure")){
                    Toast.makeText(PiPay_Payments.this,"Transaction Canceled! Please Try again",Toast.LENGTH_LONG).show();
                    updateOrder("false",order_id);
                }

            }
        });
        String mid = "YOUR_MERCHANT_ID";
        // The digest covers mid, order id and amount in that order, so these three values must
        // equal the ones sent in the form below.
        final String digest = encrypt(mid, order_id, mAmount);

        try {
            // Each value is URL-encoded into an application/x-www-form-urlencoded body; a null
            // amount makes URLEncoder.encode throw, the catch below logs it, and nothing is
            // posted.
            String postData = "mid=YOUR_MERCHANT_ID&lang=en&orderid=" + URLEncoder.encode(orderID, "UTF-8") + "&orderDesc=" + URLEncoder.encode(orderDesc, "UTF-8")
                    + "&orderAmount=" + URLEncoder.encode(mAmount, "UTF-8") + "&currency=USD&sid=YOUR_SID&did=YOUR_DID&orderDate=" + URLEncoder.encode("2017-1219T11:21:28.717+0700", "UTF-8")
                    + "&payMethod=visa&trType=2&confirmURL=" + URLEncoder.encode("http://demo.shop.example/opencart3/index.php?route=magenative/payment/success&api_token=", "UTF-8")
                    + "&cancelURL=" + URLEncoder.encode("http://demo.shop.example/opencart3/index.php?route=magenative/payment/failure&api_token=", "UTF-8")
                    + "&var1=" + URLEncoder.encode("Extra information", "UTF-8") + "&digest=" + digest;
            Log.d("postData", postData);
            // postUrl sends the body bytes as a POST and shows the gateway's reply in the WebView.
            webView.postUrl("https://onlinepayment-test.pipay.com/starttransaction", postData.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error: ", e.getMessage());
        }
    }

    @NonNull
    private String encrypt(String mid, String order_id, String mAmount) {
        try {
            String data = mid + order_id + mAmount;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(data.getBytes());
            String myHash = new BigInteger(1, digest).toString(16);

            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a yields 31
            // hex characters and one '0' is prepended to restore the 32-character form.
            while (myHash.length() < 32) {
                myHash = "0" + myHash;
            }

            return myHash;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

}
