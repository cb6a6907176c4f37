/*
 * Checks that the home page, the Categories tab and the navigation drawer each open the right
 * catalogue screen. Each tap goes through a real view: find() looks up the TextView showing a
 * text, and tap() clicks the nearest ancestor that has a click listener. opened() then takes the
 * next activity start recorded by Robolectric and checks its class and, optionally, one string
 * extra. Starts are consumed in the order they happened, so every tap is followed by exactly one
 * opened() check. The final check, that no start is left, only holds if nothing started more than
 * once.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_AccountDashboard;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_CartListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_SubCategories;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_WishListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Weblink;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 3-5: the home page sections, the Categories tab and the navigation drawer lead into the catalogue. */
public class BrowseTest extends ShopTest {

    /** The TextView under root showing text. */
    static View find(View root, String text) {
        // Any TextView subclass matches, buttons included, when its whole text equals the given
        // text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Searches depth first in child order and returns the first match. A view that is not a
        // ViewGroup skips the loop and gives null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the nearest ancestor of the text that handles clicks, as a finger on that text would. */
    static void tap(View root, String text) {
        // If the text is missing, v is null and the loop throws. If no ancestor has a listener,
        // the climb reaches a parent that is not a View and the cast fails.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Asserts that from started cls, with extra key = value when key is given. */
    static void opened(Activity from, Class<?> cls, String key, String value) {
        // Takes and removes the next recorded start. When there is none, the null intent makes the
        // next line throw.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Passing a null key checks the target class only.
        if (key != null) {
            assertEquals(value, i.getStringExtra(key));
        }
    }

    private static void clickRow(ListView list, String title) {
        // Rows without a cat_title view are skipped, and the first row whose title matches exactly
        // is clicked, with i passed as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.cat_title);
            if (t != null && t.getText().toString().equals(title)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached only when no row matched, so the failure names the title that was missing.
        fail("no row " + title);
    }

    @Test
    public void homeSectionsFollowSortOrderAndTheirTapsOpenListingProductAndWebPage() {
        Ced_HomePage home = home();
        View page = home.findViewById(R.id.main_layout);
        // "Popular" is taken as the sign that the sections have loaded.
        waitFor("home sections", () -> texts(page).contains("Popular"));
        List<String> titles = Arrays.asList("Shop by category", "Featured", "Specials", "New arrivals", "Popular",
                "Free delivery on orders over $100");
        // Keeps only the expected titles, in the order they appear on the page, and drops repeats.
        // The assertion therefore checks both which sections are there and their order.
        assertEquals(titles, texts(page).stream().filter(titles::contains).distinct().collect(Collectors.toList()));

        // Tiles and cards open a listing by cat_id. A product card opens the product page by
        // product_id.
        tap(page, "Fashion");
        opened(home, Ced_ProductListing.class, "cat_id", "30");
        tap(page, "Laptops");
        opened(home, Ced_ProductListing.class, "cat_id", "27");
        ((View) find(page, "Leather jacket").getParent()).findViewById(R.id.MageNative_image).performClick();
        opened(home, Ced_ProductView.class, "product_id", "46");

        SliderLayout slider = page.findViewById(R.id.slider);
        // Each slide is chosen without animation, so getCurrentSlider returns it straight away.
        // Slides 0, 1 and 2 lead to a listing, a product and a web page.
        slider.setCurrentPosition(0, false);
        slider.getCurrentSlider().getView().performClick();
        opened(home, Ced_ProductListing.class, "cat_id", "26");
        slider.setCurrentPosition(1, false);
        slider.getCurrentSlider().getView().performClick();
        opened(home, Ced_ProductView.class, "product_id", "40");
        slider.setCurrentPosition(2, false);
        slider.getCurrentSlider().getView().performClick();
        // The third slide opens Ced_Weblink, and what it loaded is read from its WebView.
        WebView web = next(home, Ced_Weblink.class).findViewById(R.id.weblink);
        assertEquals("https://www.example.com/delivery", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void categoriesTabOpensTheSubcategoriesOfAParentAndTheListingOfALeaf() {
        Ced_HomePage home = home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        ListView list = home.findViewById(R.id.categories_list);
        waitFor("categories", () -> list.getAdapter() != null);

        // A category without children opens its product listing directly.
        clickRow(list, "Home & Garden");
        opened(home, Ced_ProductListing.class, "cat_id", "40");
        clickRow(list, "Electronics");
        // A category with children opens Ced_SubCategories.
        Ced_SubCategories sub = next(home, Ced_SubCategories.class);
        ListView children = sub.findViewById(R.id.categories_list);
        waitFor("subcategories", () -> children.getAdapter() != null);
        // the header row opens the products of Electronics itself
        assertEquals(3, children.getAdapter().getCount());

        clickRow(children, "Laptops");
        Ced_ProductListing listing = next(sub, Ced_ProductListing.class);
        // The listing is taken as loaded once one of its products shows in the grid.
        waitFor("laptops", () -> find(listing.findViewById(R.id.grid), "Ultrabook 14") != null);
    }

    @Test
    public void drawerListsCategoriesAndItsRowsGoWhereTheySayAfterLogin() {
        Ced_HomePage home = home();
        // The drawer lives in a fragment, so its views are found through that fragment's view.
        View drawer = home.getSupportFragmentManager().findFragmentById(R.id.MageNative_fragment_navigation_drawer).getView();
        View categories = drawer.findViewById(R.id.categories_linear);
        // The drawer shows the three top categories in upper case.
        waitFor("drawer categories", () -> texts(categories).size() == 3);
        assertEquals(Arrays.asList("ELECTRONICS", "FASHION", "HOME & GARDEN"), texts(categories));
        tap(categories, "FASHION");
        // A drawer category passes its name as cat_name, in the upper case the drawer shows.
        opened(home, Ced_ProductListing.class, "cat_name", "FASHION");

        // Before login, wishlist and account send the user to Ced_Login, and the wishlist shows a
        // toast saying so. Home, bag and sign-in open their own screens.
        drawer.findViewById(R.id.home_section).performClick();
        opened(home, Ced_HomePage.class, null, null);
        drawer.findViewById(R.id.bag_section).performClick();
        opened(home, Ced_CartListing.class, null, null);
        drawer.findViewById(R.id.MageNative_signin).performClick();
        opened(home, Ced_Login.class, null, null);
        drawer.findViewById(R.id.wish_section).performClick();
        opened(home, Ced_Login.class, null, null);
        assertEquals(home.getString(R.string.pleaseloginfirsttoviewsection), ShadowToast.getTextOfLatestToast());
        drawer.findViewById(R.id.myaccount_section).performClick();
        opened(home, Ced_Login.class, null, null);

        // Puts a session in place directly, so the same two drawer rows now open their real
        // screens.
        new Ced_Session_Management(home).createSession("ann@example.com", "secret1");
        drawer.findViewById(R.id.wish_section).performClick();
        opened(home, Ced_WishListing.class, null, null);
        drawer.findViewById(R.id.myaccount_section).performClick();
        opened(home, Ced_AccountDashboard.class, null, null);
        // Nothing else was started, so each tap above started exactly one screen.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }
}
