package com.alvenia.noorunited;

import static com.alvenia.noorunited.ShopTest.next;
import static com.alvenia.noorunited.ShopTest.texts;
import static com.alvenia.noorunited.ShopTest.waitFor;

import android.widget.ListView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app, MainActivity as the launcher would, against the shop server stand-in that is already
 * running (README), and prints what its first screens show. Run with: mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ced_HomePage home = next(splash, Ced_HomePage.class);
        System.out.println("Home page opened; cart badge: " + MainActivity.latestcartcount);
        waitFor("the home tab", () -> home.findViewById(R.id.main_layout) != null && texts(home.findViewById(R.id.main_layout)).size() > 3);
        System.out.println("Home tab: " + texts(home.findViewById(R.id.main_layout)));
        ListView categories = home.findViewById(R.id.categories_list);
        waitFor("the categories tab", () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            System.out.println("Categories tab: " + texts(categories.getAdapter().getView(i, null, categories)));
        }
    }
}
