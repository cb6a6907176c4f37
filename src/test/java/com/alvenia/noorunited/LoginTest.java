package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 and 16: log in, forgot password and social log in on Ced_Login, reached by the bottom Account tab. */
public class LoginTest extends ShopTest {

    static Ced_Login loginScreen() {
        Ced_HomePage home = home();
        home.findViewById(R.id.account_).performClick();
        return next(home, Ced_Login.class);
    }

    static void typeAndLogin(Ced_Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText(password);
        login.findViewById(R.id.MageNative_Login).performClick();
        settle();
    }

    @Test
    public void rightCredentialsStoreTheSessionAndOpenHome() {
        Ced_Login login = loginScreen();
        typeAndLogin(login, "demo@example.com", "demo1234");

        next(login, Ced_HomePage.class);
        Ced_Session_Management session = new Ced_Session_Management(login);
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.get_customer_id());
        assertEquals("John", session.get_first_name());
        assertEquals("demo@example.com", session.getEmail());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Ced_Login login = loginScreen();
        EditText email = login.findViewById(R.id.MageNative_user_name);
        EditText password = login.findViewById(R.id.MageNative_usr_password);
        typeAndLogin(login, "", "demo1234");
        assertEquals(login.getString(R.string.cannotempty), email.getError().toString());
        typeAndLogin(login, "demo@example.com", "");
        assertEquals(login.getString(R.string.cannotempty), password.getError().toString());

        typeAndLogin(login, "demo@example.com", "wrong-pass");
        assertEquals(login.getString(R.string.invalidcreds), ShadowToast.getTextOfLatestToast());
        assertFalse(new Ced_Session_Management(login).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenPostsItAndShowsTheAnswer() {
        Ced_Login login = loginScreen();
        login.findViewById(R.id.MageNative_forgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        dialog.findViewById(R.id.conti).performClick();
        assertEquals(login.getString(R.string.pleasefill), email.getError().toString());
        email.setText("demo@example");
        dialog.findViewById(R.id.conti).performClick();
        assertEquals(login.getString(R.string.invalidemail), email.getError().toString());
        assertTrue(dialog.isShowing());

        email.setText("demo@example.com");
        dialog.findViewById(R.id.conti).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("An email with a confirmation link has been sent your email address.", ShadowToast.getTextOfLatestToast());
    }

    /** Job 16: the Facebook and Google rows ask their SDKs; Google's sign-in result posts sociallogin/create. */
    @Test
    public void googleSignInResultLogsInThroughSocialLogin() throws Exception {
        Ced_Login login = loginScreen();
        login.findViewById(R.id.MageNative_social_login_linear).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login.findViewById(R.id.MageNative_social_login_google).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), asked.intent.getComponent().getClassName());

        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-4711\",\"email\":\"gina@example.com\","
                + "\"givenName\":\"Gina\",\"familyName\":\"Ray\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[\"email\"]}");
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        settle();

        next(login, Ced_HomePage.class);
        Ced_Session_Management session = new Ced_Session_Management(login);
        assertTrue(session.isLoggedIn());
        assertEquals("gina@example.com", session.getEmail());
        assertEquals("Gina", session.get_first_name());
        assertEquals("Ray", session.get_last_name());
    }
}
