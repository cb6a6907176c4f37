/*
 * Checks how MainActivity routes a link that arrives as a VIEW intent. Each test opens
 * MainActivity through open, then uses next to wait for the activity it starts and build it. The
 * pid helper packs one key=value pair into a Base64 query parameter. The product link should reach
 * Ced_ProductView with its product id and tracking code as extras. A home route should reach
 * Ced_HomePage, and an unknown product should show the server's message.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: a shared product link opens the app on that product, carrying the affiliate's tracking code. */
public class DeepLinkTest extends ShopTest {

    @Before
    public void appRanBefore() {
        // the first launch of an install goes home to set the language; links open products after that
        Ced_InitialSettings settings = new Ced_InitialSettings(RuntimeEnvironment.getApplication());
        // The language code and id stored here are what the launch checks before it follows a link
        // instead of going home.
        settings.set_language("en-gb");
        settings.set_language_id("1");
    }

    private MainActivity open(String link) {
        // setup runs create, start and resume, so MainActivity reads the link's data during the
        // build.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static String pid(String text) {
        // NO_WRAP keeps the encoding on one line with no trailing newline, so it can sit inside a
        // URL query.
        return "pid=" + Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void sharedLinkOpensTheProductAndAddsToCartWithTracking() {
        String share = RuntimeEnvironment.getApplication().getString(R.string.base_url) + "product/product&product_id=41";
        Ced_ProductView product = next(open(share + "?" + pid("app_share=41") + pid("tracking=a1b2c")), Ced_ProductView.class);
        assertEquals("41", product.getIntent().getStringExtra("product_id"));
        assertEquals("a1b2c", product.getIntent().getStringExtra("tracking"));

        TextView name = product.findViewById(R.id.MageNative_productname);
        waitFor("the product", () -> name.getText().toString().equals("Budget Phone"));
        product.findViewById(R.id.addtocart).performClick();
        // latestcartcount is a static String on MainActivity, so this waits until it reads "1"
        // after the add.
        waitFor("the cart badge", () -> MainActivity.latestcartcount.equals("1"));
    }

    @Test
    public void linkWithoutProductGoesHomeAndUnknownProductShowsTheServerMessage() {
        // This link has no pid parameter and carries the common/home route, so it must land on the
        // home page.
        next(open("http://127.0.0.1/index.php?route=common/home"), Ced_HomePage.class);

        Ced_ProductView product = next(open("http://127.0.0.1/x?" + pid("app_share=999")), Ced_ProductView.class);
        settle();
        assertEquals("Product not found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, product.findViewById(R.id.scrollmain).getVisibility());
        // This link carries no tracking pid, so the product page gets no tracking extra at all.
        assertNull(product.getIntent().getStringExtra("tracking"));
    }
}
