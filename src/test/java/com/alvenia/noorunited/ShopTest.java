package com.alvenia.noorunited;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Drives the app under Robolectric against the shop server stand-in, started in-process on the port of
 * R.string.base_url. A test's activity plays the phone: its AsyncTasks answer on real threads and the
 * main looper is idled until the awaited screen state shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

    /** Requests in flight: the app's AsyncTasks run one after another, as AsyncTask.execute does. */
    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService serial = Executors.newSingleThreadExecutor();

    @Before
    public void startShopServer() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        try {
            ShopServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        } catch (BindException alreadyServing) {
            // an earlier test started it
        }
    }

    /** Android starts the manifest's providers at app start; the Facebook SDK initializes in its provider. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.alvenia.noorunited.FacebookInitProvider");
    }

    /** Idles the main looper until done holds, for at most 20 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until every request the app has sent is answered and handled. */
    public static void settle() {
        waitFor("the app's requests", () -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for from to start an activity of the given class and builds it as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /** Starts the app from the launcher: the splash stores the settings and opens the home page. */
    public static Ced_HomePage home() {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get(), Ced_HomePage.class);
    }

    /** Logs the customer in on the login screen, as a user does once the app has started. */
    public static void logIn(String email, String password) {
        Ced_Login login = Robolectric.buildActivity(Ced_Login.class).setup().get();
        typeAndLogin(login, email, password);
        Ced_Session_Management session = new Ced_Session_Management(login);
        waitFor("the login", () -> session.isLoggedIn() && email.equals(session.getEmail()));
        waitFor("the home page the login opens", () -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** Types the credentials into the login screen and taps its Login button. */
    public static void typeAndLogin(Ced_Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText(password);
        login.findViewById(R.id.MageNative_Login).performClick();
        settle();
    }

    /** The texts of every TextView under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
