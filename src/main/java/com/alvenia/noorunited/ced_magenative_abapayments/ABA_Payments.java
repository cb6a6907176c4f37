/*
 * Runs a checkout payment inside a WebView. onCreate takes the order id and amount from the
 * launching intent and adds the logged-in customer's name, email and phone. It signs the order id
 * and amount with an HMAC and posts the form to the payment gateway. As gateway pages load,
 * onLoadResource copies the transaction id from any URL carrying an ORDERID parameter into
 * transactionid. When the gateway's response URL loads, it clears the cart count and passes
 * transactionid and order_id to updateOrder. Links using the bank app's scheme and host leave the
 * WebView as system intents, and every other link loads in the same WebView.
 */
package com.alvenia.noorunited.ced_magenative_abapayments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_NewLoader;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ABA_Payments extends Ced_NavigationActivity {
    /**
     * A URL opens the external app only when both this scheme and the host below match, compared
     * without regard to case.
     */
    private static final String ABA_SCHEME = "abamobilebank";
    private static final String ABA_HOST = "ababank.com";
    private static final String EXTRA_AMOUNT = "extra_amount";
    private static final String successurl = "https://www.google.co.in/";
    private static final String failureurl = "https://www.facebook.com/";
    private static final String ALGORITHM = "HmacSHA512";
    /**
     * The customer fields start empty, so a guest checkout posts empty name, email and phone
     * values rather than the text null.
     */
    private String firstname = "";
    private String lastname = "";
    private String email = "";
    private String telephone = "";
    /**
     * Overwritten by onLoadResource each time a loaded URL contains ORDERID=, so updateOrder
     * receives the value from the most recent such URL.
     */
    private String transactionid = "";
    private String order_id;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup ced_view = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.main, ced_view, true);
        showbackbutton();
        showTittle("Checkout");
        Ced_NewLoader ced_newloader = new Ced_NewLoader(this);
        final String total = getIntent().getStringExtra(EXTRA_AMOUNT);
        order_id = getIntent().getStringExtra("order_id");
        Ced_InitialSettings ced_initialSettings = new Ced_InitialSettings(this);
        Ced_Session_Management session_management = new Ced_Session_Management(ABA_Payments.this);
        if (session_management.isLoggedIn()) {
            firstname = session_management.get_first_name();
            lastname = session_management.get_last_name();
            email = session_management.get_email();
            telephone = session_management.get_telephone();
        }
        final WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
                String url = request.getUrl().toString();
                String host = request.getUrl().getHost();
                String scheme = request.getUrl().getScheme();
                if (isPaywayDeeplink(host, scheme)) {
                    openDeeplink(url);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String scheme = uri.getScheme();
                if (isPaywayDeeplink(host, scheme)) {
                    openDeeplink(url);
                    return true;
                }
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Called for every resource the page loads, not only top-level pages, so both checks
            // also run on scripts, images and redirects.
            @Override
            public void onLoadResource(WebView view, @NonNull String url) {
                Log.i("URL", "" + url);
                if(url.contains("ORDERID=")){
                    // Takes the text between ORDERID= and the next ampersand: for a URL ending
                    // ?ORDERID=T123&amt=5 the first split leaves T123&amt=5 in the second element,
                    // and splitting that on the ampersand yields T123.
                    String arr[] = url.split("ORDERID=");
                    Log.i("firstdata", arr[0]);
                    String tran[] = arr[1].split("&");
                    Log.i("firstdata", tran[0]);
                    transactionid = tran[0];
                }
                // Reaching the gateway's response URL is treated as payment received: the cart
                // count is reset to 0 and the menu is invalidated before the order update is
                // requested with the captured transaction id.
                if (url.contains("https://payway-dev.ababank.com/api/twpg/response/?L=0")) {
                    MainActivity.latestcartcount = "0";
                    invalidateOptionsMenu();
                    Toast.makeText(ABA_Payments.this, "your payment is received, processing your order do not press back button or refresh", Toast.LENGTH_LONG).show();
                    updateOrder(transactionid,order_id);
                }
            }
        });
        // The hash covers only the order id and amount; it is computed first because it is the
        // last field of the form body.
        String hash = encrypt(order_id, total);
        try {
            // Base64 output can contain plus, slash and equals signs, which would be misread in a
            // form-encoded body unless escaped.
            String encodedHash = URLEncoder.encode(hash, "utf-8");
            // order_id and total come straight from the intent extras; if either is absent,
            // URLEncoder.encode throws and the form is never posted.
            String post = "firstname=" + URLEncoder.encode(firstname, "utf-8") + "&lastname=" + URLEncoder.encode(lastname, "utf-8")
                    + "&email=" + URLEncoder.encode(email, "utf-8") + "&phone=" + URLEncoder.encode(telephone, "utf-8")
                    + "&tran_id=" + URLEncoder.encode(order_id, "utf-8") + "&amount=" + URLEncoder.encode(total, "utf-8") + "&hash=" + encodedHash;
            Log.d("postData", post);
            Log.d("payway", "api url: https://payway-dev.ababank.com/api/modestore/");
            // After URL encoding every character is ASCII, so the default-charset bytes from
            // getBytes match the encoded text exactly.
            webView.postUrl("https://payway-dev.ababank.com/api/modestore/", post.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("error: ", e.getMessage());
        }
    }

    // Host or scheme may be null (e.g. "tel:" or "about:blank" URLs)
    private boolean isPaywayDeeplink(String host, @NonNull String scheme) {
        // The constants are the receivers, so a null host or scheme makes equalsIgnoreCase return
        // false instead of throwing.
        return ABA_HOST.equalsIgnoreCase(host) && ABA_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for it; when none is installed,
     * startActivity throws ActivityNotFoundException and a toast is shown instead of crashing.
     */
    private void openDeeplink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "The ABA Mobile app is not installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the Base64 HMAC-SHA512 of the text modestore followed by order_id and total, keyed
     * with the bytes of apiKey; for order 1001 and total 25.00 the signed text is
     * modestore100125.00. The 64-byte MAC encodes to 88 characters and Base64.DEFAULT breaks lines
     * after 76, so the whitespace strip removes those breaks. Any failure is logged and yields an
     * empty string, which is then posted as the hash.
     */
    private String encrypt(String order_id, String total) {
        String apiKey = "YOUR_PAYWAY_API_KEY";
        String dataString = "modestore" + order_id + total;
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            SecretKeySpec secretKeySpec = new SecretKeySpec(apiKey.getBytes(), ALGORITHM);
            mac.init(secretKeySpec);
            byte[] value = mac.doFinal(dataString.getBytes());
            return Base64.encodeToString(value, Base64.DEFAULT).replaceAll("\\s", "");
        } catch (Exception e) {
            Log.d("error encrypt", e.getMessage());
            return "";
        }

    }

    private String getTransactionID() {
        Long timenow = System.currentTimeMillis() / 1000;
        return "android" + timenow.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }




}
