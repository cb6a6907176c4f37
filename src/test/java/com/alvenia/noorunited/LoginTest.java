/*
 * Checks log in, forgot password, Google log in and Facebook log in, all on Ced_Login. Each test
 * reaches the screen through loginScreen and drives it with clicks. It waits for the app's
 * requests with settle, then checks toasts, field errors, the session store and which activity
 * starts next. The social tests answer the SDK screens themselves with
 * shadowOf(login).receiveResult, first with a cancellation and then with an account. The Facebook
 * test also holds the Graph requests and completes them by hand.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 15 and 16: log in, forgot password and social log in on Ced_Login, reached by the bottom Account tab. */
public class LoginTest extends ShopTest {

    /**
     * This helper is static and package-visible, so RegisterTest starts from the same login
     * screen. It reaches the screen as a user would, by tapping the Account tab on a freshly
     * started home page.
     */
    static Ced_Login loginScreen() {
        Ced_HomePage home = home();
        home.findViewById(R.id.account_).performClick();
        return next(home, Ced_Login.class);
    }

    @Test
    public void rightCredentialsStoreTheSessionAndOpenHome() {
        Ced_Login login = loginScreen();
        // typeAndLogin ends with settle, so the server's reply has been handled before the session
        // is read.
        typeAndLogin(login, "demo@example.com", "demo1234");

        next(login, Ced_HomePage.class);
        Ced_Session_Management session = new Ced_Session_Management(login);
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.get_customer_id());
        assertEquals("John", session.get_first_name());
        assertEquals("demo@example.com", session.getEmail());
        // The session file may hold the customer's details, but no stored value may equal the
        // typed password.
        assertFalse(login.getSharedPreferences("customer_session", Context.MODE_PRIVATE).getAll().containsValue("demo1234"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        Ced_Login login = loginScreen();
        EditText email = login.findViewById(R.id.MageNative_user_name);
        EditText password = login.findViewById(R.id.MageNative_usr_password);
        // An empty e-mail is caught on screen and shown as the field's error. An empty password is
        // checked the same way on its own field.
        typeAndLogin(login, "", "demo1234");
        assertEquals(login.getString(R.string.cannotempty), email.getError().toString());
        typeAndLogin(login, "demo@example.com", "");
        assertEquals(login.getString(R.string.cannotempty), password.getError().toString());

        // Only the server can refuse a wrong password. Its refusal shows as the invalidcreds
        // toast, with no session saved and no screen opened.
        typeAndLogin(login, "demo@example.com", "wrong-pass");
        assertEquals(login.getString(R.string.invalidcreds), ShadowToast.getTextOfLatestToast());
        assertFalse(new Ced_Session_Management(login).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenPostsItAndShowsTheAnswer() {
        Ced_Login login = loginScreen();
        // Tapping forgot password opens a dialog, and the test takes the most recent one from
        // ShadowDialog.
        login.findViewById(R.id.MageNative_forgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        dialog.findViewById(R.id.conti).performClick();
        assertEquals(login.getString(R.string.pleasefill), email.getError().toString());
        // "demo@example" has no dot after the @, so it fails the format check and the dialog stays
        // open.
        email.setText("demo@example");
        dialog.findViewById(R.id.conti).performClick();
        assertEquals(login.getString(R.string.invalidemail), email.getError().toString());
        assertTrue(dialog.isShowing());

        // A mixed-case address passes the check and is posted. After settle the dialog has closed
        // and the server's answer is the latest toast.
        email.setText("Demo@Example.com");
        dialog.findViewById(R.id.conti).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("An email with a confirmation link has been sent your email address.", ShadowToast.getTextOfLatestToast());
    }

    /** Job 16: the Google row asks Google's SDK; its sign-in result posts sociallogin/create. */
    @Test
    public void googleSignInResultLogsInThroughSocialLogin() throws Exception {
        Ced_Login login = loginScreen();
        login.findViewById(R.id.MageNative_social_login_google).performClick();
        // The Google row starts an activity for a result. This answer is a cancellation carrying
        // SIGN_IN_CANCELLED under googleSignInStatus, which the app reports with the loginfailed
        // toast.
        ShadowActivity.IntentForResult cancelled = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(cancelled.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        assertEquals(login.getString(R.string.loginfailed), ShadowToast.getTextOfLatestToast());
        // the row asks Google again
        login.findViewById(R.id.MageNative_social_login_google).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The second tap must again start Google's SignInHubActivity.
        assertEquals(SignInHubActivity.class.getName(), asked.intent.getComponent().getClassName());

        // zaa builds the account from its JSON form. Its email, givenName and familyName are what
        // the session must hold once sociallogin/create has answered.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-4711\",\"email\":\"gina@example.com\","
                + "\"givenName\":\"Gina\",\"familyName\":\"Ray\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[\"email\"]}");
        // The account goes back under googleSignInAccount, and settle waits for the post that
        // follows it.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        settle();

        socialLoginOpensHomeFor(login, "gina@example.com", "Gina", "Ray");
    }

    /** Job 16: the Facebook row asks Facebook's SDK; its login result and Graph's "me" answer post sociallogin/create. */
    @Test
    public void facebookSignInResultLogsInThroughSocialLogin() throws Exception {
        Ced_Login login = loginScreen();
        login.findViewById(R.id.MageNative_social_login_linear).performClick();
        // Facebook closed without an answer, then asked again
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.MageNative_social_login_linear).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), asked.intent.getComponent().getClassName());

        // FacebookActivity answers with the SDK's own token result for the request it was given
        Parcelable request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's user id fb-4711 matches the id in the Graph "me" answer below, and the app
        // id is the one the SDK was set up with.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-4711",
                Collections.singletonList("email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is reached by reflection, and its result is returned under the extra
        // key that FacebookActivity uses.
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ClassParameter.from(request.getClass(), request), ClassParameter.from(AccessToken.class, token));
        List<Runnable> graphCalls = new ArrayList<>();
        // This executor replaces the one ShopTest installed, so any AsyncTask started from here
        // on, such as a Graph request, is stored and does not run.
        ShadowPausedAsyncTask.overrideExecutor(graphCalls::add); // there is no Facebook server: Graph requests are held
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        // This has to come after receiveResult, so the Graph requests that the result triggers are
        // the ones held. It also has to come before the callbacks below, so the sociallogin post
        // they cause runs and is counted by settle. The BindException catch in startShopServer
        // lets it run a second time.
        startShopServer(); // the app's own requests go to the stand-in again

        JSONObject me = new JSONObject("{\"id\":\"fb-4711\",\"first_name\":\"Finn\",\"last_name\":\"Lund\",\"email\":\"finn@example.com\"}");
        assertFalse(graphCalls.isEmpty());
        for (Runnable call : graphCalls) {
            // Each held runnable belongs to a task object reached through its this$0 field, and
            // that task's getRequests gives the GraphRequestBatch it would have sent.
            GraphRequestBatch batch = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(call, "this$0"), "getRequests");
            for (GraphRequest graph : batch) {
                // Each request's callback gets a response built from the "me" JSON, as if Graph
                // had answered with that body.
                graph.getCallback().onCompleted(new GraphResponse(graph, null, me.toString(), me));
            }
        }
        settle();

        socialLoginOpensHomeFor(login, "finn@example.com", "Finn", "Lund");
    }

    /** A social login ends on the home page with the account's customer logged in. */
    private static void socialLoginOpensHomeFor(Ced_Login login, String email, String firstName, String lastName) {
        // Both social tests end the same way: home starts, and the session holds the e-mail and
        // both names from the provider's answer.
        next(login, Ced_HomePage.class);
        Ced_Session_Management session = new Ced_Session_Management(login);
        assertTrue(session.isLoggedIn());
        assertEquals(email, session.getEmail());
        assertEquals(firstName, session.get_first_name());
        assertEquals(lastName, session.get_last_name());
    }
}
