/*
 * Robolectric tests of a logged-in customer's account flows. loggedInHome logs in through the
 * login screen and returns the home page it starts, and dashboard follows the account tab from
 * there. Each test then clicks rows or menu items and checks the activity each click starts.
 * assertLoggedOut is shared by both logout tests: it checks that the session, the API token and
 * the SDK access token are all cleared and that the account tab now leads to login. The profile
 * test edits the shared customer record and ends by restoring it.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_AccountDashboard;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Affiliate;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyAddressList;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyReturns;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyRewards;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyTransactions;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Profile_update;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Search;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_WishListing;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_orders.Ced_ShowOrder;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 18 and 19: the account page of a logged-in customer, log out and the profile form. */
public class AccountTest extends ShopTest {

    private static Ced_HomePage loggedInHome(String email, String password) {
        Ced_Login login = LoginTest.loginScreen();
        typeAndLogin(login, email, password);
        return next(login, Ced_HomePage.class);
    }

    private static Ced_AccountDashboard dashboard(Ced_HomePage home) {
        home.findViewById(R.id.account_).performClick();
        return next(home, Ced_AccountDashboard.class);
    }

    /** A Facebook sign-in left the SDK holding its access token. */
    private static void facebookSignedIn() {
        // Sets the SDK's current token directly, so the logout that follows has a sign-in to
        // clear.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234567890123456", "fb-7", Collections.singletonList("email"),
                null, null, null, null, null, null));
    }

    private static void assertLoggedOut(Activity from) {
        assertFalse(new Ced_Session_Management(from).isLoggedIn());
        assertNull(new Ced_InitialSettings(from).getApiToken());
        assertNull(AccessToken.getCurrentAccessToken());
        // Follows the home page the logout started; its account tab must now open the login screen
        // instead of the dashboard.
        Ced_HomePage home = next(from, Ced_HomePage.class);
        home.findViewById(R.id.account_).performClick();
        next(home, Ced_Login.class);
    }

    @Test
    public void accountPageShowsInitialsOpensItsRowsAndLogsOut() {
        Ced_AccountDashboard account = dashboard(loggedInHome("ann@example.com", "ann12345"));
        // The header shows the first letters of the first and last name with a space between, as
        // "J S" later shows for John Smith.
        assertEquals("A L", ((TextView) account.findViewById(R.id.customername)).getText().toString());

        // The two arrays pair by index: row i must start activity i, so they must stay the same
        // length and order.
        int[] rows = {R.id.order_section, R.id.wish_section, R.id.rewards_section, R.id.return_section, R.id.address_section,
                R.id.affiliate_section, R.id.affiliate_trasaction, R.id.customername};
        Class<?>[] opened = {Ced_ShowOrder.class, Ced_WishListing.class, Ced_MyRewards.class, Ced_MyReturns.class, Ced_MyAddressList.class,
                Ced_Affiliate.class, Ced_MyTransactions.class, Ced_Profile_update.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against the start it caused.
            assertEquals(opened[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }

        facebookSignedIn();
        account.findViewById(R.id.logoutsection).performClick();
        Intent home = shadowOf(account).peekNextStartedActivity();
        // peek leaves the intent in place for assertLoggedOut to follow. The clear-task flag means
        // back cannot return to the account screens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertLoggedOut(account);
    }

    @Test
    public void menuLogoutClearsSessionTokenAndFacebookLogin() {
        Ced_HomePage home = loggedInHome("demo@example.com", "demo1234");
        facebookSignedIn();
        // the search screen shows the base menu, with Logout for a logged-in customer
        shadowOf(home).clickMenuItem(R.id.MageNative_action_search);
        Ced_Search search = next(home, Ced_Search.class);
        Toolbar toolbar = search.findViewById(R.id.MageNative_toolbar);
        // The toolbar menu is not filled at once, so the test polls until the Logout item exists.
        waitFor("the menu's Logout", () -> toolbar.getMenu().findItem(R.id.logout) != null);
        // true means a menu item with that id handled the action.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.logout, 0));
        // the home page starts a new task, so back returns to no account screen
        assertTrue((shadowOf(search).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertLoggedOut(search);
    }

    @Test
    public void profileFormIsPrefilledAndTheChangeIsSavedAndShown() {
        Ced_AccountDashboard account = dashboard(loggedInHome("demo@example.com", "demo1234"));
        account.findViewById(R.id.customername).performClick();
        Ced_Profile_update profile = next(account, Ced_Profile_update.class);
        View form = profile.findViewById(R.id.main);
        // The test waits until the form is visible before reading the prefilled values.
        waitFor("the profile form", () -> form.getVisibility() == View.VISIBLE);
        assertEquals("John", RegisterTest.field(form, "firstname").getText().toString());
        assertEquals("demo@example.com", RegisterTest.field(form, "email").getText().toString());

        RegisterTest.field(form, "lastname").setText("Smith");
        RegisterTest.field(form, "telephone").setText("");
        // The toast count is recorded so the test can show that refusing the empty field produces
        // no toast.
        int toasts = ShadowToast.shownToastCount();
        profile.findViewById(R.id.MageNative_register).performClick();
        settle();
        // an empty field is refused on screen and nothing is posted
        assertNotNull(RegisterTest.field(form, "telephone").getError());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Two characters pass the empty check but fall below the 3-character minimum, so a toast
        // refuses them and no next screen starts.
        RegisterTest.field(form, "telephone").setText("12");
        profile.findViewById(R.id.MageNative_register).performClick();
        settle();
        assertEquals("Telephone must be between 3 and 32 characters!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());
        // the refused form saved nothing: the form opened again shows the record as it was
        account.findViewById(R.id.customername).performClick();
        View again = next(account, Ced_Profile_update.class).findViewById(R.id.main);
        waitFor("the profile form", () -> again.getVisibility() == View.VISIBLE);
        assertEquals("Doe 012345678", RegisterTest.field(again, "lastname").getText() + " " + RegisterTest.field(again, "telephone").getText());

        // Valid values: a nine-character telephone and an e-mail with capitals and a hyphenated
        // domain, which the session later returns exactly as typed.
        RegisterTest.field(form, "telephone").setText("012345678");
        RegisterTest.field(form, "email").setText("Demo@Example-Shop.example.com");
        profile.findViewById(R.id.MageNative_register).performClick();
        settle();

        // A successful save opens the dashboard again, with initials from the new last name.
        Ced_AccountDashboard shown = next(profile, Ced_AccountDashboard.class);
        assertEquals("J S", ((TextView) shown.findViewById(R.id.customername)).getText().toString());
        assertEquals("Smith Demo@Example-Shop.example.com", new Ced_Session_Management(shown).get_last_name() + " " + new Ced_Session_Management(shown).get_email());
        // the stand-in's customers are shared by the suite's tests: put the name and e-mail back
        RegisterTest.field(form, "lastname").setText("Doe");
        RegisterTest.field(form, "email").setText("demo@example.com");
        profile.findViewById(R.id.MageNative_register).performClick();
        settle();
    }
}
