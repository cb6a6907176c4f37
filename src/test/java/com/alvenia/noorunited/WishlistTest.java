/*
 * Fills the wishlist from a category listing's heart and a product page's heart, then checks the
 * wishlist screen's rows, removal, opening an entry and toggling the heart off. A second test
 * checks the login prompts of both hearts while logged out. Rows are built straight from each
 * adapter with getView, and settle waits for the requests their clicks send.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_WishListing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 12: hearts on the listing and the product page fill the wishlist screen, which opens and removes its entries. */
public class WishlistTest extends ShopperTest {

    private static Ced_ProductListing phones() {
        Ced_ProductListing listing = Robolectric.buildActivity(Ced_ProductListing.class,
                new Intent(RuntimeEnvironment.getApplication(), Ced_ProductListing.class).putExtra("cat_id", "26")).setup().get();
        GridView grid = listing.findViewById(R.id.grid);
        // A count above zero means the category's products have arrived, so the rows can be built.
        waitFor("the listing", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return listing;
    }

    /** Taps the heart of the listing's row named name. */
    private static void heart(Ced_ProductListing listing, String name) {
        GridView grid = listing.findViewById(R.id.grid);
        // Every row whose texts contain the name gets its heart tapped, not just the first match.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (texts(row).contains(name)) {
                row.findViewById(R.id.wishlist).performClick();
            }
        }
        settle();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first TextView of a row, in layout order, is taken as its product name.
            out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    @Test
    public void heartsFillTheWishlistWhoseEntriesOpenAndGo() {
        Ced_HomePage home = home();
        home.findViewById(R.id.wish_).performClick();
        // While logged out, the home page's wishlist button shows this toast and opens the login
        // screen.
        assertEquals(home.getString(R.string.pleaseloginfirsttoviewsection), toast());
        assertEquals(Ced_Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        logIn("ann@example.com", "ann12345");

        heart(phones(), "Wireless Earbuds");
        Ced_ProductView vase = product("48");
        // settle lets the add request finish before the wishlist screen is opened from this page.
        vase.findViewById(R.id.MageNative_wishlistsection).performClick();
        settle();

        vase.findViewById(R.id.wish_).performClick();
        Ced_WishListing wishlist = next(vase, Ced_WishListing.class);
        ListView list = wishlist.findViewById(R.id.MageNative_wishlist);
        waitFor("the wishlist", () -> list.getAdapter() != null);
        assertTrue(names(list).toString(), names(list).contains("Wireless Earbuds") && names(list).contains("Ceramic Vase"));
        // a row scrolled in over one with a special price shows its own price plain
        View special = list.getAdapter().getView(names(list).indexOf("Wireless Earbuds"), null, list);
        // Passing the earbuds row as convertView makes the adapter reuse its views for the vase;
        // masking with STRIKE_THRU_TEXT_FLAG gives 0 only when no strike-through is left on the
        // reused price.
        TextView price = list.getAdapter().getView(names(list).indexOf("Ceramic Vase"), special, list).findViewById(R.id.regularprice);
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        list.getAdapter().getView(names(list).indexOf("Ceramic Vase"), null, list).findViewById(R.id.deleteicon).performClick();
        // Removing an entry starts the wishlist screen again, so the remaining list is read from
        // the new activity.
        wishlist = next(wishlist, Ced_WishListing.class);
        ListView after = wishlist.findViewById(R.id.MageNative_wishlist);
        waitFor("the wishlist", () -> after.getAdapter() != null);
        assertFalse(names(after).contains("Ceramic Vase"));

        int earbuds = names(after).indexOf("Wireless Earbuds");
        // The click goes through the list's item listener with a freshly built row view, and the
        // product page that opens must show the heart filled.
        after.performItemClick(after.getAdapter().getView(earbuds, null, after), earbuds, earbuds);
        Ced_ProductView opened = next(wishlist, Ced_ProductView.class);
        waitFor("the product page", () -> opened.findViewById(R.id.scrollmain).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.wishred, shadowOf(((ImageView) opened.findViewById(R.id.MageNative_wishlist)).getDrawable()).getCreatedFromResId());
        // A second tap on the same listing heart takes the item out again, which the toast
        // reports.
        heart(phones(), "Wireless Earbuds");
        assertTrue(toast(), toast().contains("removed"));
    }

    @Test
    public void loggedOutHeartsAskToLogInAndSendNothing() {
        home();
        Ced_ProductView vase = product("48");
        vase.findViewById(R.id.MageNative_wishlistsection).performClick();
        // The product page and the listing word their login prompts differently, so each toast is
        // matched exactly.
        assertEquals("Please Login First", toast());
        heart(phones(), "Wireless Earbuds");
        assertEquals("please login first !", toast());
    }
}
