/*
 * Checks the affiliate form against a logged-in customer. It walks three refusals shown on screen,
 * then a first submit that creates the account. After reopening, it checks a refusal from the
 * server and a successful update. open() starts Ced_Affiliate with a "text" extra and lets it
 * load, so the fields show what the server holds. After creation the tracking code is read from
 * Ced_Session_Management, and it is read again at the end to show the update kept it.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_Affiliate;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 27: the affiliate form creates an account, stores its tracking code, shows it again and updates it. */
public class AffiliateTest extends CustomerTest {

    private static Ced_Affiliate open() {
        // Ced_Affiliate is started with the same "text" extra every time it is opened here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ced_Affiliate.class).putExtra("text", "Affiliate");
        Ced_Affiliate affiliate = Robolectric.buildActivity(Ced_Affiliate.class, intent).setup().get();
        // Lets the screen's load finish, so a reopened form already shows the saved values when
        // the test reads it.
        settle();
        return affiliate;
    }

    private static EditText field(Ced_Affiliate affiliate, int id) {
        return affiliate.findViewById(id);
    }

    @Test
    public void affiliateCreatedShownAndUpdated() {
        logIn("demo@example.com", "demo1234");
        Ced_Affiliate affiliate = open();
        TextView submit = affiliate.findViewById(R.id.submit);

        // refused on screen: empty company, no payment method, empty cheque payee
        submit.performClick();
        // The first refusal is an error on the empty company field.
        assertNotNull(field(affiliate, R.id.company).getError());
        field(affiliate, R.id.company).setText("Doe Deals");
        field(affiliate, R.id.website).setText("doe.example");
        field(affiliate, R.id.taxid).setText("T-42");
        submit.performClick();
        // With company filled but no payment method picked, the refusal comes as a toast.
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());
        RadioGroup methods = affiliate.findViewById(R.id.paymentmethod);
        // Payment methods are picked by the tag on their radio buttons. The cheque one brings in
        // the payee field.
        methods.findViewWithTag("cheque").performClick();
        submit.performClick();
        // With cheque chosen and the payee left empty, the payee field carries the error.
        assertNotNull(field(affiliate, R.id.checkpayeename).getError());

        field(affiliate, R.id.checkpayeename).setText("John Doe");
        submit.performClick();
        // The submit label turns to "update" once the account exists, and that is the sign the
        // create call succeeded.
        waitFor("the account", () -> submit.getText().toString().equals("update"));
        String code = new Ced_Session_Management(affiliate).get_affiliate_tracking_code();
        // The stored tracking code has to be ten lowercase hexadecimal characters.
        assertTrue(code, code.matches("[0-9a-f]{10}"));

        affiliate = open();
        // Reopening shows the values the create call saved.
        assertEquals("Doe Deals", field(affiliate, R.id.company).getText().toString());
        assertEquals("John Doe", field(affiliate, R.id.checkpayeename).getText().toString());
        ((RadioGroup) affiliate.findViewById(R.id.paymentmethod)).findViewWithTag("paypal").performClick();
        // the server's refusal is shown
        field(affiliate, R.id.paypalemailaccounteditbox).setText("pay.doe.example");
        ((TextView) affiliate.findViewById(R.id.submit)).performClick();
        // This email has no "@", so the form sends it and the refusal that comes back is the
        // server's message in a toast.
        settle();
        assertEquals("PayPal Email Address does not appear to be valid!", ShadowToast.getTextOfLatestToast());
        field(affiliate, R.id.paypalemailaccounteditbox).setText("pay@doe.example");
        ((TextView) affiliate.findViewById(R.id.submit)).performClick();
        settle();
        // With a valid address the server answers with its success message.
        assertEquals("Success: Your affiliate account has been updated.", ShadowToast.getTextOfLatestToast());
        // An update leaves the tracking code as it was on creation.
        assertEquals(code, new Ced_Session_Management(affiliate).get_affiliate_tracking_code());
    }
}
