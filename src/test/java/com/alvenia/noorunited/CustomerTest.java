package com.alvenia.noorunited;

import static org.robolectric.Shadows.shadowOf;

import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * The account screens: the app has started and the customer has logged in first, by the request
 * Ced_Login sends, its answer stored in the session as Ced_Login stores it.
 */
public abstract class CustomerTest extends ShopTest {

    public static void logIn(String email, String password) {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home page to start", () -> shadowOf(splash).getNextStartedActivity() != null);
        HashMap<String, String> form = new HashMap<>();
        form.put("email", email);
        form.put("password", password);
        Ced_Session_Management session = new Ced_Session_Management(splash);
        new MageNative_ClientRequestResponse(output -> {
            try {
                JSONObject customer = new JSONObject(output.toString()).getJSONObject("customer");
                JSONObject info = customer.getJSONObject("customer_info");
                session.set_customer_id(info.getString("customer_id"));
                session.set_first_name(info.getString("firstname"));
                session.set_last_name(info.getString("lastname"));
                session.set_email(info.getString("email"));
                if (customer.has("affiliate")) {
                    session.set_affiliate_tracking_code(customer.getJSONObject("affiliate").getString("tracking"));
                }
                session.createSession(email, password);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }, splash, "POST", form).execute(splash.getString(R.string.base_url) + "magenative/customer/login");
        waitFor("the login", session::isLoggedIn);
    }
}
