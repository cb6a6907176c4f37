/*
 * Opens the web page screen on a payment-page link served by the test server and calls its script
 * bridge the way page JavaScript would. Each event is checked by its effect on the cart count or
 * by the screen it starts.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Weblink;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_orders.Ced_Orderview;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/** Job 28: a web page in the app, whose JavaScript reaches the app through window.Android. */
public class WeblinkTest extends ShopTest {

    /** Calls a bridge method by name, as the page's JavaScript does. */
    private static void call(Object bridge, String method, String arg) throws Exception {
        Method m = bridge.getClass().getMethod(method, String.class);
        // Script in a WebView can only reach methods that carry @JavascriptInterface, so a missing
        // annotation fails here instead of passing through reflection.
        assertNotNull(method, m.getAnnotation(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    @Test
    public void pageLoadsAndItsScriptEventsAct() throws Exception {
        Ced_HomePage home = home();
        // Same host and port as base_url, so the page is requested from the server the test
        // already runs.
        String link = "http://" + Uri.parse(home.getString(R.string.base_url)).getAuthority() + "/knet/?order_id=1001";
        Ced_Weblink page = Robolectric.buildActivity(Ced_Weblink.class, new Intent(home, Ced_Weblink.class).putExtra("link", link))
                .setup().get();
        WebView web = page.findViewById(R.id.weblink);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");

        // Set to a non-zero count first so that the success event's reset to "0" can be seen.
        MainActivity.latestcartcount = "2";
        call(bridge, "orderSuccessEvent", "true");
        assertEquals("0", MainActivity.latestcartcount);

        call(bridge, "orderViewEvent", "1001");
        // Each event is checked through the next intent the page started, read right after the
        // call.
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(Ced_Orderview.class.getName(), order.getComponent().getClassName());
        assertEquals("1001", order.getStringExtra("orderid"));

        call(bridge, "ContinueShopping", "true");
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(Ced_HomePage.class.getName(), shop.getComponent().getClassName());
        assertTrue((shop.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
