/*
 * Checks the request client on its own: the first request with only a user name and key must first
 * obtain an API token, then pass the chosen currency, language and store on that request and reuse
 * the token after. Failures never reach the callback: a refused key or an HTTP error shows a
 * dialog instead. Each test builds its own bare activity and settings, and collects the callback
 * outputs in answers in request order.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The request rules every job rests on: token bootstrap, the session parts on each URL, failures. */
public class ClientRequestResponseTest extends ShopTest {

    /**
     * Instance fields are built again for each test, as JUnit makes a new test object per method,
     * so settings and answers never carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Ced_InitialSettings settings = new Ced_InitialSettings(activity);
    private final List<String> answers = new ArrayList<>();

    private void post(String path, HashMap<String, String> form) {
        // Posts the form and, through settle(), waits for the answer, so answers.get(n) holds the
        // answer to the (n+1)-th successful request.
        new MageNative_ClientRequestResponse(output -> answers.add(output.toString()), activity, "POST", form, "noloader")
                .execute(activity.getString(R.string.base_url) + path);
        settle();
    }

    private static HashMap<String, String> form(String key, String value) {
        HashMap<String, String> form = new HashMap<>();
        form.put(key, value);
        return form;
    }

    @Test
    public void firstRequestFetchesTokenAndReplaysCurrencyLanguageAndStore() throws Exception {
        // Only credentials and session choices are stored here; no token exists until the first
        // request needs one.
        settings.usernamewithkey("mobile", "noor-stub-key");
        settings.set_currency("EUR");
        settings.set_language_id("1");
        settings.set_store("1");

        post("magenative/product/lists", form("category_id", "20"));

        assertNotNull(settings.getApiToken());
        JSONArray products = new JSONObject(answers.get(0)).getJSONArray("products");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            names.add(products.getJSONObject(i).getString("name"));
            // Each price must be shown in the chosen currency, proving the currency was sent.
            assertTrue(products.getJSONObject(i).getString("price").contains("€"));
        }
        // store 1 does not carry the laptops of store 0
        assertTrue(names.toString(), names.contains("Smartphone X") && !names.contains("Ultrabook 14"));

        String token = settings.getApiToken();
        post("magenative/cart/add", form("product_id", "41"));
        // The second request must reuse the token from the first, and the cart must hold one item.
        assertEquals(token, settings.getApiToken());
        assertEquals("1", new JSONObject(answers.get(1)).getString("count"));
    }

    @Test
    public void refusedTokenShowsTheServersAnswerAndStoresNothing() {
        settings.usernamewithkey("mobile", "wrong-key");
        post("magenative/home", new HashMap<>());
        // With a refused key the callback never runs, a dialog shows the server's refusal and no
        // token is kept.
        assertTrue(answers.isEmpty());
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.cart)).get(0).contains("You do not have permission to access the API!"));
        assertNull(settings.getApiToken());
    }

    @Test
    public void failedRequestShowsTheRetryDialogInsteadOfAnswering() {
        String base = activity.getString(R.string.base_url);
        // Cuts the base URL at index.php and points it at a missing image, which needs base_url to
        // contain index.php, or substring gets -1 and throws.
        new MageNative_ClientRequestResponse(output -> answers.add(output.toString()), activity)
                .execute(base.substring(0, base.indexOf("index.php")) + "image/none.png?route=");
        settle();
        assertTrue(answers.isEmpty());
        Dialog oops = ShadowDialog.getLatestDialog();
        assertTrue(oops.isShowing());
        assertTrue(texts(oops.findViewById(R.id.cart)).get(0).endsWith("HTTP CODE: 404"));
        // The dialog's continue button closes it.
        oops.findViewById(R.id.conti).performClick();
        assertFalse(oops.isShowing());
    }
}
