package com.alvenia.noorunited;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A shopper's way through the app: started from the launcher, logged in on the login screen, the toolbar cart. */
public abstract class ShopperTest extends ShopTest {

    /** Starts the app as the launcher does and returns its home page. */
    static Ced_HomePage start() {
        return next(Robolectric.buildActivity(MainActivity.class).setup().get(), Ced_HomePage.class);
    }

    /** Types the customer's credentials into the login screen and taps log in; returns the home page it opens. */
    static Ced_HomePage logIn(Ced_Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText(password);
        login.findViewById(R.id.MageNative_Login).performClick();
        Ced_HomePage home = next(login, Ced_HomePage.class);
        waitFor("the session", () -> new Ced_Session_Management(home).isLoggedIn());
        return home;
    }

    /** Taps the toolbar's cart badge. */
    static void tapCart(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.MageNative_toolbar);
        waitFor("the toolbar cart", () -> toolbar.getMenu().findItem(R.id.MageNative_action_cart) != null);
        toolbar.getMenu().findItem(R.id.MageNative_action_cart).getActionView().performClick();
    }

    /** The number the toolbar's cart badge shows. */
    static String badge(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.MageNative_toolbar);
        return ((TextView) toolbar.getMenu().findItem(R.id.MageNative_action_cart).getActionView()
                .findViewById(R.id.MageNative_hotlist_hot)).getText().toString();
    }

    /** Opens the product page of a product, as its listing or home row does, and waits until it shows. */
    static Ced_ProductView product(String productId) {
        Ced_ProductView page = Robolectric.buildActivity(Ced_ProductView.class,
                new Intent(RuntimeEnvironment.getApplication(), Ced_ProductView.class).putExtra("product_id", productId)).setup().get();
        waitFor("the product page", () -> page.findViewById(R.id.scrollmain).getVisibility() == View.VISIBLE);
        return page;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
