/*
 * Checks the toolbar cart screen as a shopper changes it. The first test fills the cart, steps a
 * quantity up and down, applies and removes a coupon, applies reward points and deletes lines
 * until the empty page shows. The second test is a guest's cart, where too much stock, an expired
 * coupon and points are each refused with a toast. Coupon, points, update and delete actions
 * relaunch Ced_CartListing, so again() takes the new screen and later steps work on it. Line and
 * footer views are read from fresh adapter views each time.
 */
package com.alvenia.noorunited;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_CartListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 14: the toolbar cart lists the lines with options and totals; quantities, removal, coupon and reward points change it. */
public class CartTest extends ShopperTest {

    /** The cart screen once its list (or its empty page) shows. */
    private static Ced_CartListing shown(Ced_CartListing cart) {
        // The cart is shown either as a list with an adapter or as the empty page holding the
        // conti view, so either one ends the wait.
        waitFor("the cart", () -> ((ListView) cart.findViewById(R.id.MageNative_cartlist)).getAdapter() != null
                || cart.findViewById(R.id.conti) != null);
        return cart;
    }

    /** The cart screen the last one relaunched. */
    private static Ced_CartListing again(Ced_CartListing cart) {
        // Lets the pending calls finish and moves the clock on one second, after which the
        // relaunched cart screen is taken.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shown(next(cart, Ced_CartListing.class));
    }

    private static View row(Ced_CartListing cart, int i) {
        ListView list = cart.findViewById(R.id.MageNative_cartlist);
        // Builds a fresh view of line i, so it reflects the adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    private static View footer(Ced_CartListing cart) {
        ListView list = cart.findViewById(R.id.MageNative_cartlist);
        // The footer is the adapter's last position, and it holds the totals and the coupon and
        // points fields.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types into a footer field and taps its button. */
    private static Ced_CartListing type(Ced_CartListing cart, int field, String value, int button) {
        ((EditText) footer(cart).findViewById(field)).setText(value);
        // The footer is fetched again for the tap because each call builds a new view. The text
        // typed above is set on the view built then.
        footer(cart).findViewById(button).performClick();
        return cart;
    }

    @Test
    public void linesQuantitiesCouponPointsAndRemovalChangeTheCart() {
        Ced_HomePage home = home();
        logIn("demo@example.com", "demo1234");
        // Puts product 42 in the cart directly with quantity 1 and two options, without going
        // through its product page.
        addToCart(home, "product_id", "42", "quantity", "1", "option[228]", "20", "option[229][0]", "22");
        Ced_ProductView earbuds = product("44");
        // The earbuds go in through their page with no options, making a second line.
        earbuds.findViewById(R.id.addtocart).performClick();
        settle();
        tapCart(earbuds);
        Ced_CartListing cart = shown(next(earbuds, Ced_CartListing.class));
        assertEquals("RAM : 16 GB\nExtras : Mouse\n", text(row(cart, 0), R.id.options));
        assertEquals("Wireless Earbuds", text(row(cart, 1), R.id.MageNative_Magenative_productName));
        // The assertion's message is the footer's text list, so a failure shows what the totals
        // actually were.
        assertTrue(texts(footer(cart)).toString(), texts(footer(cart)).contains("$1,163.00"));

        row(cart, 0).findViewById(R.id.increase).performClick();
        waitFor("2 laptops", () -> text(row(cart, 0), R.id.MageNative_Magenative_Quantity).equals("2"));
        // The badge counts items, not lines: two laptops plus one pair of earbuds gives 3.
        assertEquals("3", MainActivity.latestcartcount);
        row(cart, 0).findViewById(R.id.decrese).performClick();
        waitFor("1 laptop", () -> text(row(cart, 0), R.id.MageNative_Magenative_Quantity).equals("1"));
        // The edit section sends the quantities and relaunches the cart, and the laptop line still
        // holds 1.
        row(cart, 0).findViewById(R.id.editsection).performClick();
        Ced_CartListing updated = again(cart);
        assertEquals("1", text(row(updated, 0), R.id.MageNative_Magenative_Quantity));

        Ced_CartListing discounted = again(type(updated, R.id.MageNative_applycoupantag, "SAVE10", R.id.MageNative_applycoupan));
        // Once a coupon is applied, its button reads "Remove", and tapping it again takes the
        // coupon off.
        assertEquals("Remove", text(footer(discounted), R.id.MageNative_applycoupan));
        assertTrue(texts(footer(discounted)).contains("Coupon (SAVE10)"));
        footer(discounted).findViewById(R.id.MageNative_applycoupan).performClick();
        Ced_CartListing plain = again(discounted);
        assertFalse(texts(footer(plain)).contains("Coupon (SAVE10)"));
        Ced_CartListing rewarded = again(type(plain, R.id.MageNative_applypointtag, "100", R.id.applypoints));
        assertTrue(texts(footer(rewarded)).contains("Reward Points (100)"));
        // The footer reports the points still available as a number after a fixed prefix.
        assertTrue(text(footer(rewarded), R.id.availablepoints).matches("Total points available \\d+"));

        Ced_CartListing last = rewarded;
        // Deletes the first line and confirms the dialog, over and over, until the relaunched
        // screen is the empty page.
        while (last.findViewById(R.id.conti) == null) {
            row(last, 0).findViewById(R.id.deletesection).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
            last = again(last);
        }
        assertEquals("Your shopping cart is empty!", toast());
        // With the cart empty, the badge count is back to "0".
        assertEquals("0", MainActivity.latestcartcount);
    }

    @Test
    public void moreThanTheStockAnExpiredCouponAndGuestPointsAreRefused() {
        // Adds 5 laptops as a guest, since this test never logs in.
        addToCart(home(), "product_id", "42", "quantity", "5", "option[228]", "21");
        Ced_ProductView laptop = product("42");
        tapCart(laptop);
        Ced_CartListing cart = shown(next(laptop, Ced_CartListing.class));
        row(cart, 0).findViewById(R.id.increase).performClick();
        settle();
        // Going past the stock is refused with a toast, and the line keeps 5.
        assertEquals("Only 5 of Ultrabook 14 in stock!", toast());
        assertEquals("5", text(row(cart, 0), R.id.MageNative_Magenative_Quantity));
        type(cart, R.id.MageNative_applycoupantag, "OLD2020", R.id.MageNative_applycoupan);
        settle();
        assertEquals("Warning: Coupon is either invalid, expired or reached its usage limit!", toast());
        type(cart, R.id.MageNative_applypointtag, "50", R.id.applypoints);
        settle();
        // Reward points are refused for a guest.
        assertEquals("Please log in to use reward points!", toast());
    }
}
