/*
 * Checks My orders for a logged-in customer and the detail screen of one order. openOrder builds
 * Ced_ShowOrder and waits for its list adapter. It then finds the row that shows the id, taps it
 * and waits for Ced_Orderview to load. ReturnsTest reuses it, so its order of steps matters to
 * both files. One test reads the lines, address and totals of order 999; the other checks what a
 * customer with no orders is told.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvenia.noorunited.ced_magenative_orders.Ced_Orderview;
import com.alvenia.noorunited.ced_magenative_orders.Ced_ShowOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 23: My orders lists the customer's orders; one opens with its lines, address and totals. */
public class OrdersTest extends CustomerTest {

    /** Opens the order with the given id from My orders. */
    static Ced_Orderview openOrder(String id) {
        // The list screen is built directly, not through the app's menus, so the caller must
        // already be logged in.
        Ced_ShowOrder orders = Robolectric.buildActivity(Ced_ShowOrder.class).setup().get();
        ListView list = orders.findViewById(R.id.MageNative_orderlist);
        waitFor("the orders", () -> list.getAdapter() != null);
        // The customer must have at least two orders listed before one is picked.
        assertTrue(list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // texts returns a list of whole strings, so a row matches only when one TextView shows
            // exactly the id.
            if (texts(row).contains(id)) {
                // The row's position serves as both the position and the id of the click.
                list.performItemClick(row, i, i);
                Ced_Orderview order = next(orders, Ced_Orderview.class);
                // The detail view is loaded when its main scroll view becomes visible.
                waitFor("the order", () -> order.findViewById(R.id.MageNative_mainScrollView).getVisibility() == View.VISIBLE);
                return order;
            }
        }
        throw new AssertionError("order " + id + " not listed");
    }

    @Test
    public void ordersListedAndOneOpensWithLinesAddressAndTotals() {
        logIn("demo@example.com", "demo1234");
        Ced_Orderview order = openOrder("999");
        List<String> shown = texts(order.findViewById(R.id.MageNative_mainScrollView));
        // The figures fit together: 449.00 plus 2 × 35.00 = 70.00 gives the sub-total of 519.00,
        // and the total of 524.00 is 5.00 above it.
        assertTrue(shown.toString(), shown.containsAll(List.of("ORDER999-Complete", "Smartphone X", "1 X $449.00", "Colour", "Black",
                "Ceramic Vase", "2 X $35.00", " = $70.00", "12 Norodom Blvd\n", "Phnom Penh", "Cambodia", "Flat Shipping Rate",
                "Sub-Total", "$519.00", "Total", "$524.00")));
        assertEquals("$519.00", ((TextView) order.findViewById(R.id.MageNative_Subtotal)).getText().toString());
    }

    @Test
    public void customerWithoutOrdersIsToldAndTheListCloses() {
        // This customer has no orders, so the list cannot be shown.
        logIn("ann@example.com", "ann12345");
        Ced_ShowOrder orders = Robolectric.buildActivity(Ced_ShowOrder.class).setup().get();
        settle();
        assertEquals(orders.getString(R.string.noorders), ShadowToast.getTextOfLatestToast());
        // When there are no orders, the screen shows the noorders toast and finishes itself.
        assertTrue(orders.isFinishing());
    }
}
