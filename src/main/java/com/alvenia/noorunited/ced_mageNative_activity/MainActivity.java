/*
 * Shows a full-screen splash, reads an optional product deep link from the launching intent, then
 * fetches the store's initial settings and saves them through Ced_InitialSettings before opening
 * the next screen. onCreate fills product_id and trackingnumber, then either calls
 * get_setting_list directly or first runs validitycheckurl, which calls get_setting_list on a
 * positive reply. When the settings reply arrives, a missing language id sends control through
 * setlang, which saves the language and opens the home page. Otherwise the product view opens when
 * a product id was parsed, and the home page when not. The fields carry data from onCreate into
 * these asynchronous callbacks.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private ImageView splash;
    private Ced_InitialSettings initial_settings;
    String validitycheck = "";
    /**
     * Chooses the startup path in onCreate: true goes straight to the settings request, false runs
     * the validity check first.
     */
    boolean paid = true;
    @NonNull
    private String setting_url = "";
    /**
     * Filled only from a deep link. Empty strings mean no product link and no tracking number,
     * which the settings callback tests with isEmpty.
     */
    private String trackingnumber = "";
    private String product_id = "";
    /**
     * Public and static so other screens can read it. It holds "no_count" until a settings reply
     * replaces it with the server's cart_count string.
     */
    public static String latestcartcount = "no_count";

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags remove the translucent status bar and make the window full screen
        // before the splash layout is set.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.magenative_splash);
        splash = findViewById(R.id.splash);
        setting_url = getResources().getString(R.string.base_url) + "magenative/initialize";
        validitycheck =  "https://license-check.example/refund/download/validitycheck/app_id/YOUR_APP_ID";
        // The settings object must exist before setLanguage reads the stored language. setLanguage
        // runs only when a language was saved earlier, because it throws on a null language.
        initial_settings = new Ced_InitialSettings(this);
        if(initial_settings.get_language()!=null){
            setLanguage();
        }

        // deep link: base64 product id after "pid=", optional base64 tracking number after a second "pid="
        if(getIntent().getDataString()!=null){
            try {
                String link = getIntent().getDataString();
                // Splitting on "pid=" puts the text before the first marker at index 0, the
                // product part at 1 and an optional tracking part at 2. For a link ending in
                // "pid=A" then "pid=B", parts[1] is A and parts[2] is B. A link without the marker
                // makes parts[1] throw, and the catch leaves product_id empty, so the home page
                // opens.
                String[] parts = link.split("pid=");

                byte[] data = Base64.decode(parts[1], Base64.DEFAULT);
                String text = new String(data, "UTF-8");
                // The decoded text may carry an "app_share=" prefix, which is stripped so only the
                // id is passed on as the product_id extra.
                product_id = text.replace("app_share=", "");
                if(parts.length>2) {
                    byte[] trackingdata = Base64.decode(parts[2], Base64.DEFAULT);
                    String tracktext = new String(trackingdata, "UTF-8");
                    trackingnumber = tracktext.replace("tracking=", "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(paid){
            get_setting_list();
        }else{
            validitycheckurl();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash once the next screen covers it, so Back from that
        // screen does not return here.
        finish();
    }

    private void get_setting_list() {
        try {
            // Any stored user name is cleared before the request. The reply's API user name and
            // key are saved again only when success is true.
            if (initial_settings.getUserName() != null) {
                initial_settings.clearUserName();
            }

            new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
                @Override
                public void processFinish(@NonNull Object output) throws JSONException {
                    JSONObject jobj = new JSONObject(output.toString());

                    // A reply without success true leaves the splash showing with no navigation.
                    // Every settings key read below must be present, since getString throws
                    // JSONException on a missing key.
                    if (jobj.getBoolean("success")) {
                        JSONObject json_data = jobj.getJSONObject("settings");
                        initial_settings.usernamewithkey(json_data.getString("magenative_api_username"), json_data.getString("magenative_api_key"));
                        initial_settings.set_theme_color(json_data.getString("magenative_theme_color"));
                        initial_settings.set_Button_color(json_data.getString("magenative_button_color"));
                        initial_settings.set_login_background(json_data.getString("magenative_app_login_backoground"));
                        initial_settings.set_magenative_app_logo(json_data.getString("magenative_app_logo"));
                        initial_settings.set_search_autocomplete(json_data.getString("magenative_search_autocomplete"));
                        initial_settings.set_guest(json_data.getString("magenative_guest"));
                        latestcartcount = json_data.getString("cart_count");
                        // A null language id marks a launch where no language has been set yet.
                        // setlang posts the server's language and opens the home page itself, so
                        // this branch does not navigate.
                        if(initial_settings.get_language_id()==null){
                            setlang(json_data.getString("magenative_language"),json_data.getString("locale"));
                        }else{
                            // An empty product_id means the launch had no usable deep link.
                            if(product_id.isEmpty()) {
                                Intent intent = new Intent(MainActivity.this, Ced_HomePage.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }else{
                                Intent intent = new Intent(MainActivity.this, Ced_ProductView.class);
                                intent.putExtra("product_id", product_id);
                                // The tracking extra is added only when the link carried a second
                                // "pid=" part.
                                if(!trackingnumber.isEmpty()) {
                                    intent.putExtra("tracking", trackingnumber);
                                }
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        }

                    }
                }

                ;
            }, MainActivity.this, "noloader").execute(setting_url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setlang(String language_id, String locale) {
        String url = getResources().getString(R.string.base_url) + "magenative/language/set";
        final HashMap<String, String> data = new HashMap<>();
        data.put("language_id", language_id);


        Log.i("LnagaugeData", "" + data);
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jobj = new JSONObject(output.toString());
                    Log.i("Response_9044", "" + output);
                    // The locale and id are saved only after a success reply. setLanguage runs
                    // after set_language so that it reads the new locale. A failed reply shows the
                    // server's message as a toast and stays on the splash.
                    if (jobj.getBoolean("success")) {
                        initial_settings.set_language(locale);
                        initial_settings.set_language_id(language_id);
                        setLanguage();
                        Intent intent = new Intent(MainActivity.this, Ced_HomePage.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    } else {
                        Toast.makeText(MainActivity.this, "" + jobj.get("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, MainActivity.this, "POST", data).execute(url);
    }

    private void setLanguage() {

        // set language at startup........
        Ced_Load_Language ced_load_language = new Ced_Load_Language();
        // Only the part of the stored locale before the first hyphen is loaded, so "en-US" loads
        // "en", and a locale without a hyphen is used whole.
        String[] lang = Objects.requireNonNull(initial_settings.get_language()).split("-");
        Log.i("Language", "" + lang[0]);
        ced_load_language.setLanguagetoLoad(lang[0], this);
        // set language at startup........
    }

    private void validitycheckurl() {
        try {
            new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String strJson = output.toString();

                    try {

                        JSONObject jobj = new JSONObject(strJson);
                        JSONObject json_data = jobj.getJSONObject("data");


                        // A "true" success string is saved with today's date and continues to
                        // get_setting_list. Any other value saves "#false" and opens
                        // Ced_ExpireActivity as the only task, since CLEAR_TASK with NEW_TASK
                        // drops every earlier activity.
                        if (json_data.getString("success").equals("true")) {
                            initial_settings.savevalidity(getcurrentdate() + "#true");
                            get_setting_list();
                        } else {
                            initial_settings.savevalidity(getcurrentdate() + "#false");
                            Intent i = new Intent(MainActivity.this, Ced_ExpireActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    } catch (Exception e) {
                        // A reply that is not JSON or lacks the data object restarts MainActivity
                        // in a fresh task, which repeats the whole startup.
                        e.printStackTrace();
                        Intent i = new Intent(MainActivity.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }

                }

                ;
            }, MainActivity.this).execute(validitycheck);
        } catch (Exception e) {
            // If the request cannot be started, startup restarts in a fresh task the same way.
            e.printStackTrace();
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    /**
     * Formats today's date in the device's default time zone as two-digit day, two-digit month and
     * four-digit year joined by hyphens; this is the prefix of the string passed to savevalidity.
     */
    public String getcurrentdate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c.getTime());
    }
}
