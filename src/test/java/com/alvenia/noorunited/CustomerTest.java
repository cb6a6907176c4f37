package com.alvenia.noorunited;

import static org.robolectric.Shadows.shadowOf;

import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/** The account screens: the app has started from the launcher, and the test logs its customer in. */
public abstract class CustomerTest extends ShopTest {

    @Before
    public void startApp() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home page to start", () -> shadowOf(splash).getNextStartedActivity() != null);
    }
}
