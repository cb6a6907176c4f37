/*
 * Starts the app as the launcher does and checks what the splash stores and what the home page's
 * two tabs show, then checks that with store 99 in the settings the splash opens nothing. Each
 * test builds its own splash, and next and waitFor idle the main looper while the app's requests
 * are answered.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 1: the launcher loads the store settings and opens the home page. */
public class StartTest extends ShopTest {

    @Test
    public void splashStoresSettingsFetchesTokenAndOpensHomePage() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ced_HomePage home = next(splash, Ced_HomePage.class);

        // Settings are read back through the home page's context after next has returned, so by
        // then the splash has stored what its reply gave it.
        Ced_InitialSettings settings = new Ced_InitialSettings(home);
        assertEquals("1A73E8", settings.get_theme_color());
        assertEquals("1", settings.get_guest());
        assertNotNull(settings.getApiToken());
        assertEquals("1", settings.get_language_id());
        assertEquals("en-gb", settings.get_language());
        assertEquals("0", MainActivity.latestcartcount);

        // Home tab: the sections of magenative/home in their order
        waitFor("home sections", () -> texts(home.findViewById(R.id.main_layout)).contains("Popular"));
        // Read only after "Popular" has shown, so the sections have been laid out; indexOf
        // compares their positions in layout order.
        List<String> shown = texts(home.findViewById(R.id.main_layout));
        assertTrue(shown.toString(), shown.indexOf("Shop by category") < shown.indexOf("Featured"));
        assertTrue(shown.toString(), shown.contains("Smartphone x") && shown.contains("Free delivery on orders over $100"));

        // Categories tab: the level-1 categories
        ListView categories = home.findViewById(R.id.categories_list);
        waitFor("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        TextView first = categories.getAdapter().getView(0, null, categories).findViewById(R.id.cat_title);
        assertEquals("Electronics", first.getText().toString());
    }

    @Test
    public void refusedSettingsKeepTheSplash() {
        // The store id goes into the stored settings before the splash is built, so the splash
        // starts with it.
        new Ced_InitialSettings(RuntimeEnvironment.getApplication()).set_store("99");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle waits until the splash's requests are answered and handled; only then does an
        // empty started-activity queue show that no screen followed.
        settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(new Ced_InitialSettings(splash).getUserName());
    }
}
