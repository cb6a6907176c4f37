/*
 * Walks the drawer's currency, store and language pickers on the home page, checking after each
 * pick the stored value and a screen that reflects it. A pick restarts the app through the splash,
 * so each step gets back a new home page and reads its views from that one. The settings object
 * made at the start is read again after every restart.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductListing;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a store, currency or language picked in the drawer is stored, sent, and the app restarts in it. */
public class StoreCurrencyLanguageTest extends ShopTest {

    /** Opens the picker of a drawer row and returns its choice. */
    private static RadioButton choice(Ced_HomePage home, int row, String label) {
        home.findViewById(row).performClick();
        // The latest dialog is taken only once it is showing and holds a storelist, so an earlier
        // picker that was dismissed is not searched.
        waitFor("the picker", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.storelist) != null;
        });
        return (RadioButton) BrowseTest.find(ShadowDialog.getLatestDialog().findViewById(R.id.storelist), label);
    }

    private static Ced_HomePage pick(Ced_HomePage home, int row, String label) {
        choice(home, row, label).performClick();
        // The pick makes the home page start the splash, which in turn starts a new home page;
        // both are built here.
        return next(next(home, MainActivity.class), Ced_HomePage.class);
    }

    @Test
    public void pickedCurrencyStoreAndLanguageAreStoredSentAndTheAppRestartsInThem() {
        Ced_HomePage home = home();
        Ced_InitialSettings settings = new Ced_InitialSettings(home);

        home = pick(home, R.id.currency_section, "Euro");
        assertEquals("EUR", settings.get_currency());
        View page = home.findViewById(R.id.main_layout);
        waitFor("prices in euro", () -> texts(page).stream().anyMatch(t -> t.endsWith("€")));
        // the current currency comes checked, and picking it again restarts nothing
        RadioButton euro = choice(home, R.id.currency_section, "Euro");
        assertTrue(euro.isChecked());
        // Clicking the currency that is already checked and then settling gives the app time to
        // start something, and the next assertion expects that it started nothing.
        euro.performClick();
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Closed so that the next picker's wait finds the store dialog and not this one.
        ShadowDialog.getLatestDialog().dismiss();

        home = pick(home, R.id.store_section, "Noor Outlet");
        assertEquals("1", settings.get_store());
        View drawer = home.findViewById(R.id.categories_linear);
        waitFor("drawer categories", () -> BrowseTest.find(drawer, "ELECTRONICS") != null);
        BrowseTest.tap(drawer, "ELECTRONICS");
        Ced_ProductListing listing = next(home, Ced_ProductListing.class);
        View grid = listing.findViewById(R.id.grid);
        // Waiting for a phone first means the grid has loaded before the laptop's absence is
        // checked.
        waitFor("outlet phones", () -> BrowseTest.find(grid, "Smartphone X") != null);
        // laptops are sold in the main store only
        assertNull(BrowseTest.find(grid, "Ultrabook 14"));

        home = pick(home, R.id.language_section, "العربية");
        assertEquals("2", settings.get_language_id());
        assertEquals("ar", settings.get_language());
    }
}
