/*
 * Checks the registration screen that opens from the login screen's sign-up text. Its inputs are
 * rows built from the server's form fields. field and tick find a row by the key its first
 * TextView shows, and fill types a fixed customer, taps register and settles. One test is refused
 * until the agreement is ticked and then ends logged in on home. The other is refused on screen,
 * before anything is posted.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Register;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 17: Ced_Login -> Ced_Register, a form built from customer/getformfields. */
public class RegisterTest extends ShopTest {

    /**
     * The form counts as ready once its main view is visible, which is after the form fields have
     * been fetched.
     */
    private Ced_Register form() {
        Ced_Login login = LoginTest.loginScreen();
        login.findViewById(R.id.MageNative_signupwithustext).performClick();
        Ced_Register register = next(login, Ced_Register.class);
        // Waiting for R.id.main to become visible means the field rows exist before any lookup.
        waitFor("the form", () -> register.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return register;
    }

    /** The input of the static row posted under key. */
    static EditText field(View screen, String key) {
        ViewGroup rows = screen.findViewById(R.id.static_fields_section);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Each row's first child shows the key the row is posted under, and the comparison is
            // exact.
            if (((TextView) row.getChildAt(0)).getText().toString().equals(key)) {
                // In a static row, child 3 is a group whose child 1 is the input; any other layout
                // makes these casts fail.
                return (EditText) ((ViewGroup) row.getChildAt(3)).getChildAt(1);
            }
        }
        // Failing here names the missing key, so the test does not go on with a null input.
        throw new AssertionError("no field " + key);
    }

    /** Ticks the box of the agree row posted under key. */
    private static void tick(Ced_Register register, String key) {
        ViewGroup rows = register.findViewById(R.id.agree_fields_section);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // Agree rows hold their checkbox as child 2. Every row with the key is ticked, and a
            // missing key passes silently.
            if (((TextView) row.getChildAt(0)).getText().toString().equals(key)) {
                ((CheckBox) row.getChildAt(2)).setChecked(true);
            }
        }
    }

    /**
     * Both passwords match, so only the e-mail and last name change the outcome between calls.
     */
    private static void fill(Ced_Register register, String email, String lastname) {
        View screen = register.findViewById(R.id.main);
        field(screen, "firstname").setText("Rita");
        field(screen, "lastname").setText(lastname);
        field(screen, "email").setText(email);
        field(screen, "telephone").setText("0771234");
        field(screen, "password").setText("rita1234");
        field(screen, "confirm").setText("rita1234");
        // settle after the click covers both outcomes: a refusal on screen posts nothing, and a
        // post is answered before the checks.
        register.findViewById(R.id.MageNative_register).performClick();
        settle();
    }

    @Test
    public void filledFormCreatesTheCustomerAndLogsIn() {
        Ced_Register register = form();
        // This label exists only if the form was built from the server's fields.
        assertTrue(texts(register.findViewById(R.id.main)).contains("Password Confirm"));
        tick(register, "newsletter");
        fill(register, "Rita@Mail.example-1.com", "Moss");
        // Only newsletter is ticked, so the form is refused with this message and no customer is
        // posted.
        assertEquals("Please Select the privacy policy", ShadowToast.getTextOfLatestToast());
        // the refused customer was not created: the same e-mail registers once the agreement is ticked
        tick(register, "text_agree");
        fill(register, "Rita@Mail.example-1.com", "Moss");

        next(register, Ced_HomePage.class);
        Ced_Session_Management session = new Ced_Session_Management(register);
        assertTrue(session.isLoggedIn());
        assertEquals("Rita@Mail.example-1.com", session.getEmail());
        assertEquals("Moss", session.get_last_name());
        // Ticking newsletter at registration is stored in the session as "1".
        assertEquals("1", session.get_newsletter());
    }

    @Test
    public void emptyOrInvalidFieldsAreRefusedOnScreen() {
        Ced_Register register = form();
        View screen = register.findViewById(R.id.main);
        // The toast count is taken before filling, so any server reply would show up as extra
        // toasts.
        int toasts = ShadowToast.shownToastCount();
        // "rita.example.com" has no @, so the e-mail row shows Invalid E-Mail.
        fill(register, "rita.example.com", "Moss");
        assertEquals("Invalid E-Mail", field(screen, "email").getError().toString());
        // A new address is used, so only the empty last name can cause this refusal.
        fill(register, "rita2@example.com", "");
        assertEquals("Please fill in Last Name", field(screen, "lastname").getError().toString());
        // refused on screen alone: nothing was posted, so the server said nothing
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(new Ced_Session_Management(register).isLoggedIn());
    }
}
