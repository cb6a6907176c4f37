/*
 * Checks a product return from start to end: log in, open order 1000 and tap its first product
 * line. It waits for the five return reasons on Ced_ReturnForm, then gets refused on screen twice.
 * It then chooses a reason and submits, which must open Ced_MyReturns with the new return in its
 * first row.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyReturns;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ReturnForm;
import com.alvenia.noorunited.ced_magenative_orders.Ced_Orderview;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 25: a product of an order is returned through Ced_ReturnForm, and the return shows in My returns. */
public class ReturnsTest extends CustomerTest {

    @Test
    public void productOfAnOrderIsReturnedAndListed() {
        logIn("demo@example.com", "demo1234");
        // openOrder leaves the detail screen loaded, so the product lines are already in place
        // under MageNative_orderplaced.
        Ced_Orderview order = OrdersTest.openOrder("1000");
        ((ViewGroup) order.findViewById(R.id.MageNative_orderplaced)).getChildAt(0).performClick();
        // The form opens already filled with the product name and order id of the tapped line.
        Ced_ReturnForm form = next(order, Ced_ReturnForm.class);
        RadioGroup reasons = form.findViewById(R.id.returnreason);
        // The reason list comes from the server and is complete when the group holds five buttons.
        waitFor("the return form", () -> reasons.getChildCount() == 5);
        assertEquals("Wireless Earbuds", ((EditText) form.findViewById(R.id.productname)).getText().toString());
        assertEquals("1000", ((EditText) form.findViewById(R.id.orderid)).getText().toString());

        // refused on screen: an empty field, then no reason
        EditText email = form.findViewById(R.id.email);
        // Clearing the e-mail field makes the form refuse the submit with an error on that field.
        email.setText("");
        form.findViewById(R.id.submit).performClick();
        assertNotNull(email.getError());
        email.setText("john@example.com");
        form.findViewById(R.id.submit).performClick();
        // With every field filled but no reason chosen, the form refuses with this toast.
        assertEquals("Please select Return Reason", ShadowToast.getTextOfLatestToast());
        settle();
        // settle first, so any screen started late is seen before checking that none was opened.
        assertNull(shadowOf(form).getNextStartedActivity());

        // Tapping child 1 of the group chooses the second reason.
        reasons.getChildAt(1).performClick();
        form.findViewById(R.id.no).performClick();
        form.findViewById(R.id.submit).performClick();
        // A successful submit opens My returns, where the first row must show this order, the
        // customer's name and the Pending status.
        Ced_MyReturns returns = next(form, Ced_MyReturns.class);
        ListView list = returns.findViewById(R.id.return_list);
        waitFor("the returns", () -> list.getAdapter() != null);
        List<String> row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.containsAll(List.of("Order: 1000", "John Doe", "Pending")));
    }
}
