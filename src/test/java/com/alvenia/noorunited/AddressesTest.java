/*
 * Covers the logged-in address book. It counts the addresses shown, adds one through
 * Ced_AddAddress after a refused save, edits it to change city and country, then deletes it. Each
 * helper reads the screen as the user sees it: addresses() reads the HTML each row's WebView was
 * loaded with, and row() finds a form field by the key text in its row. A save or delete
 * relaunches Ced_MyAddressList, so the test takes the newly started screen each time and does not
 * reuse the old one.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_AddAddress;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyAddressList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 24: My addresses lists the address book; addresses are added and edited with Ced_AddAddress, and deleted. */
public class AddressesTest extends CustomerTest {

    /** The address texts the list shows, in order. */
    private static List<String> addresses(Ced_MyAddressList screen) {
        // A list whose adapter is not set yet has no rows to read, so the wait comes first.
        ListView list = screen.findViewById(R.id.address_list);
        waitFor("the addresses", () -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row shows its address in a WebView, so the text is taken from the last
            // loadDataWithBaseURL call on it and not from a TextView.
            WebView content = list.getAdapter().getView(i, null, list).findViewById(R.id.addresscontent);
            out.add(shadowOf(content).getLastLoadDataWithBaseURL().data);
        }
        return out;
    }

    /** The row of the address form with the given key. */
    private static View row(Ced_AddAddress form, String key) {
        // The form's rows are built after it loads, so an empty section means the form is not
        // ready yet.
        ViewGroup rows = form.findViewById(R.id.static_fields_section);
        waitFor("the address form", () -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.key)).getText().toString().equals(key)) {
                return rows.getChildAt(i);
            }
        }
        // Throws instead of returning null, so a misspelt key fails with the key's name and not
        // with a later NullPointerException.
        throw new AssertionError("no field " + key);
    }

    private static EditText field(Ced_AddAddress form, String key) {
        return row(form, key).findViewById(R.id.text);
    }

    private static Ced_MyAddressList save(Ced_AddAddress form) {
        // Waits until the agree section has children, the point by which the form has its zones,
        // before tapping save.
        waitFor("the zones", () -> ((ViewGroup) form.findViewById(R.id.agree_fields_section)).getChildCount() > 0);
        form.findViewById(R.id.MageNative_register).performClick();
        // A successful save opens a fresh Ced_MyAddressList, which the caller then reads.
        return next(form, Ced_MyAddressList.class);
    }

    @Test
    public void addressesAddedEditedDeletedAndListed() {
        logIn("demo@example.com", "demo1234");
        Ced_MyAddressList book = Robolectric.buildActivity(Ced_MyAddressList.class).setup().get();
        // Recorded so the add and delete checks compare against this count rather than a fixed
        // number.
        int before = addresses(book).size();
        assertTrue(addresses(book).get(0).contains("12 Norodom Blvd"));

        book.findViewById(R.id.addaddress).performClick();
        Ced_AddAddress form = next(book, Ced_AddAddress.class);
        // A new form arrives with the customer's first name already filled in.
        assertEquals("John", field(form, "firstname").getText().toString());
        field(form, "address1").setText("7 Riverside");
        field(form, "city").setText("Kampot");
        // refused on screen: every text field must be filled
        form.findViewById(R.id.MageNative_register).performClick();
        // The refusal shows as an error on the empty company field, not as a toast.
        assertNotNull(field(form, "company").getError());
        settle();
        // Because no activity was started, the form stayed open and nothing was saved.
        assertNull(shadowOf(form).getNextStartedActivity());
        field(form, "company").setText("Riverside Cafe");
        field(form, "address2").setText("Unit 3");
        field(form, "postcode").setText("07000");
        book = save(form);
        List<String> shown = addresses(book);
        assertEquals(before + 1, shown.size());
        // The new address is appended, so it sits at index before, just after the existing ones.
        assertTrue(shown.toString(), shown.get(before).contains("7 Riverside") && shown.get(before).contains("Kampot"));

        ListView list = book.findViewById(R.id.address_list);
        // The edit button of that same row opens the form filled with its values.
        list.getAdapter().getView(before, null, list).findViewById(R.id.edit).performClick();
        form = next(book, Ced_AddAddress.class);
        assertEquals("7 Riverside", field(form, "address1").getText().toString());
        field(form, "city").setText("Kep");
        // another country lists its own zones, not the saved one
        Spinner country = row(form, "country_id").findViewById(R.id.select);
        // Picks the country by finding its label's position in the spinner's adapter.
        country.setSelection(((ArrayAdapter<String>) country.getAdapter()).getPosition("Kuwait"));
        // Runs the pending main-looper work set off by the country change, so the zone list for
        // the new country is in place before save.
        shadowOf(Looper.getMainLooper()).idle();
        book = save(form);
        String edited = addresses(book).get(before);
        // The saved text carries the new city along with the new country and one of its zones.
        assertTrue(edited, edited.contains("Kep") && edited.contains("Al Asimah") && edited.contains("Kuwait"));

        list = book.findViewById(R.id.address_list);
        list.getAdapter().getView(before, null, list).findViewById(R.id.delete).performClick();
        settle();
        // Moves the main-looper clock on one second, after which the relaunched list can be taken
        // with next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        book = next(book, Ced_MyAddressList.class);
        // After the delete the count is back to what it was before the add.
        assertEquals(before, addresses(book).size());
    }
}
