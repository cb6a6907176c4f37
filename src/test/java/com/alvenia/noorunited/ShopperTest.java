package com.alvenia.noorunited;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductView;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** A shopper's way through the app: started from the launcher, logged in, product pages and the toolbar cart. */
public abstract class ShopperTest extends ShopTest {

    /** Sends a POST to the shop through the app's request class, in the session of the app's stored token. */
    static void post(Activity activity, String path, Ced_AsyncResponse answer, String... form) {
        HashMap<String, String> fields = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            fields.put(form[i], form[i + 1]);
        }
        new MageNative_ClientRequestResponse(answer, activity, "POST", fields, "noloader")
                .execute(activity.getString(R.string.base_url) + path);
        settle();
    }

    /** Puts a line in the session's cart as the product page's Add to cart posts it, options included. */
    static void addToCart(Activity activity, String... form) {
        post(activity, "magenative/cart/add", output -> { }, form);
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
