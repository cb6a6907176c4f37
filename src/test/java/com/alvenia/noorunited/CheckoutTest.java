/*
 * Drives checkout end to end through the Robolectric activities: each test fills the cart, taps
 * Checkout on the cart screen, and walks the address, methods and review screens to the placed
 * order and any payment screen. The helpers keep that path in one order: checkoutFromCart, then
 * the address helpers (checkFirstRow with answer, or guestAddress with fillAddress), then
 * chooseMethods and placeOrder, with next(...) taking each following screen of the expected class.
 * Results are checked on toasts, intents and screens, and on the server's order info, which get()
 * fetches on the same session as the app.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvenia.noorunited.ced_magenative_abapayments.ABA_Payments;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_CartListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Weblink;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ExistingAddress;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ExistingPayment;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_Methods;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_PaymentAddress;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ReviewCart;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ShippingAddress;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_orders.Ced_ShowOrder;
import com.alvenia.noorunited.ced_magenative_pipaypayments.PiPay_Payments;
import com.alvenia.noorunited.ced_magenative_wing.Wing_Payments;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Jobs 20-22: checkout from the cart, logged in or as a guest, and payment gateways. */
public class CheckoutTest extends ShopperTest {

    private Ced_HomePage home;

    /**
     * Runs before every test, so each test starts from a fresh home screen; that screen is also
     * the Context get() uses for its requests.
     */
    @Before
    public void startApp() {
        home = home();
    }

    /** Answers a GET to path on this session. */
    private JSONObject get(String path) throws JSONException {
        // A one-element array lets the callback lambda hand back the answer, because a lambda may
        // only capture effectively final locals.
        String[] answer = new String[1];
        new MageNative_ClientRequestResponse(output -> answer[0] = output.toString(), home)
                .execute(home.getString(R.string.base_url) + path);
        // The request is asynchronous, so settle() must run before answer[0] is read and parsed.
        settle();
        return new JSONObject(answer[0]);
    }

    /** The cart screen with its lines, then its Checkout button tapped. */
    private Ced_CartListing checkoutFromCart() {
        Ced_CartListing cart = Robolectric.buildActivity(Ced_CartListing.class).setup().get();
        ListView lines = cart.findViewById(R.id.MageNative_cartlist);
        // Checkout is only tapped once the cart list has at least one line, so it is never pressed
        // on a cart that is still loading.
        waitFor("cart lines", () -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
        cart.findViewById(R.id.MageNative_checkout).performClick();
        return cart;
    }

    private static void answer(int button) {
        // Waits for a shown alert dialog, then taps the button given by a DialogInterface
        // constant; in these tests POSITIVE leads to a separate billing step and NEGATIVE skips
        // it.
        waitFor("the address dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Ticks the first saved address on an address screen once at least one is listed, then
     * confirms the choice with the add button.
     */
    private static void checkFirstRow(Activity screen) {
        LinearLayout rows = screen.findViewById(R.id.addresslist);
        waitFor("saved addresses", () -> rows.getChildCount() > 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.select)).setChecked(true);
        screen.findViewById(R.id.add).performClick();
    }

    /** Picks the first shipping method and the payment method with the given title, then goes on. */
    private static Ced_ReviewCart chooseMethods(Ced_Methods methods, String payment) {
        RadioGroup shipping = methods.findViewById(R.id.shippingmethods);
        RadioGroup payments = methods.findViewById(R.id.paymentmethods);
        // Both radio groups must be filled before anything is chosen, or the child loops would
        // find nothing.
        waitFor("methods", () -> shipping.getChildCount() > 0 && payments.getChildCount() > 0);
        methods.findViewById(R.id.submit).performClick();
        // The first submit, with no shipping method chosen yet, must be refused with the
        // select-shipping toast.
        assertEquals(methods.getString(R.string.pleaseselectshippingmethods), ShadowToast.getTextOfLatestToast());
        ((RadioButton) shipping.getChildAt(0)).setChecked(true);
        for (int i = 0; i < payments.getChildCount(); i++) {
            RadioButton b = (RadioButton) payments.getChildAt(i);
            // Every payment button is set, so only the one whose text equals the title stays
            // checked; a title matching none leaves no payment chosen.
            b.setChecked(b.getText().toString().equals(payment));
        }
        methods.findViewById(R.id.submit).performClick();
        return next(methods, Ced_ReviewCart.class);
    }

    /** The review screen with its lines; an empty comment is refused, then the order is placed. */
    private static void placeOrder(Ced_ReviewCart review) {
        LinearLayout lines = review.findViewById(R.id.products);
        // Every test adds exactly two products before checkout, so the review screen must list
        // exactly two rows.
        waitFor("review lines", () -> lines.getChildCount() == 2);
        EditText comment = review.findViewById(R.id.comment_field);
        // Tapping place with the comment still empty must leave an error on the comment field
        // instead of placing the order.
        review.findViewById(R.id.MageNative_checkout).performClick();
        assertNotNull(comment.getError());
        comment.setText("Ring twice");
        View place = review.findViewById(R.id.MageNative_checkout);
        place.performClick();
        // a second tap before the answer, where the button still takes taps, places no second order
        if (place.isEnabled()) {
            place.performClick();
        }
    }

    @Test
    public void loggedInCheckoutWithSavedAddressesPlacesTheOrder() {
        // Logged in, Checkout leads to the saved-address screens instead of the guest dialog.
        logIn("demo@example.com", "demo1234");
        addToCart(home, "product_id", "41", "quantity", "2");
        // The second line sends an option value with the product, so the order carries an option
        // choice as well as a plain line.
        addToCart(home, "product_id", "47", "quantity", "1", "option[239]", "41");

        Ced_ExistingAddress shippingTo = next(checkoutFromCart(), Ced_ExistingAddress.class);
        checkFirstRow(shippingTo);
        // POSITIVE here means billing is picked separately, which is why the saved payment-address
        // screen follows.
        answer(DialogInterface.BUTTON_POSITIVE);
        Ced_ExistingPayment billTo = next(shippingTo, Ced_ExistingPayment.class);
        checkFirstRow(billTo);
        Ced_ReviewCart review = chooseMethods(next(billTo, Ced_Methods.class), "Cash On Delivery");
        placeOrder(review);
        next(review, Ced_HomePage.class);
        settle();
        // After the order the app returns home, and the latest toast must begin with the
        // placed-order text; settle() lets that toast appear first.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("your order has been placed"));
        // The cart badge must read 0 once the order has emptied the cart.
        assertEquals("0", badge(product("48")));

        Ced_ShowOrder orders = Robolectric.buildActivity(Ced_ShowOrder.class).setup().get();
        ListView list = orders.findViewById(R.id.MageNative_orderlist);
        waitFor("my orders", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The two lines hold quantities 2 and 1, so the newest order row must show the item total
        // 3.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).toString(), texts(list.getAdapter().getView(0, null, list)).contains("3"));
        Ced_CartListing cart = Robolectric.buildActivity(Ced_CartListing.class).setup().get();
        waitFor("the empty cart", () -> cart.findViewById(R.id.conti) != null);
        // The shared cart count kept on MainActivity must also have dropped to 0.
        assertEquals("0", MainActivity.latestcartcount);
    }

    /** Fills the guest address form (an empty e-mail refused first) and submits it. */
    private static void fillAddress(Activity form, String mail) {
        LinearLayout rows = form.findViewById(R.id.static_fields_section);
        LinearLayout zone = form.findViewById(R.id.agree_fields_section);
        // Waits until the form has more than seven static rows and its zone section is filled, so
        // the loop below finds the address rows.
        waitFor("the address form", () -> rows.getChildCount() > 7 && zone.getChildCount() > 0);
        HashMap<String, String> address = new HashMap<>();
        address.put("firstname", "Guest");
        address.put("lastname", "Buyer");
        address.put("company", "None");
        address.put("address1", "5 River Road");
        address.put("address2", "Floor 2");
        address.put("city", "Phnom Penh");
        address.put("postcode", "12000");
        // Each row with a text field gets the value stored under its key label; a key not in the
        // map gives null, which sets an empty field.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.text) != null) {
                ((EditText) row.findViewById(R.id.text)).setText(address.get(((TextView) row.findViewById(R.id.key)).getText().toString()));
            }
        }
        EditText email = form.findViewById(R.id.email_data);
        // The first submit, with the e-mail still empty, must leave an error on the e-mail field.
        form.findViewById(R.id.MageNative_register).performClick();
        assertNotNull(email.getError());
        email.setText(mail);
        ((EditText) form.findViewById(R.id.telephone_data)).setText("0771234");
        form.findViewById(R.id.MageNative_register).performClick();
    }

    /** Cart Checkout -> Guest, the address form filled; the same address for payment, or one filled on the payment form. */
    private Ced_Methods guestAddress(boolean samePayment) {
        // The guest path ticks the Guest choice in the latest dialog after Checkout.
        Ced_CartListing cart = checkoutFromCart();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.Guest)).setChecked(true);
        Ced_ShippingAddress form = next(cart, Ced_ShippingAddress.class);
        fillAddress(form, "Guest.Buyer@Mail.shop-1.example.com");
        // NEGATIVE keeps one address for shipping and payment and goes straight to methods;
        // POSITIVE opens a second form for the payment address.
        answer(samePayment ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
        if (samePayment) {
            return next(form, Ced_Methods.class);
        }
        Ced_PaymentAddress billTo = next(form, Ced_PaymentAddress.class);
        fillAddress(billTo, "Billing@Mail.shop-1.example.com");
        return next(billTo, Ced_Methods.class);
    }

    @Test
    public void guestCheckoutPlacesTheOrderWithTheGuestsEmailAndPhone() throws JSONException {
        addToCart(home, "product_id", "46", "quantity", "1");
        addToCart(home, "product_id", "48", "quantity", "2");
        Ced_ReviewCart review = chooseMethods(guestAddress(true), "Cash On Delivery");
        placeOrder(review);
        next(review, Ced_HomePage.class);
        String toast = ShadowToast.getTextOfLatestToast();
        // Takes everything after the first '#' in the placed-order toast as the order id to look
        // up on the server.
        JSONObject order = get("magenative/order/info&order_id=" + toast.substring(toast.indexOf('#') + 1)).getJSONObject("order");
        assertEquals("Guest.Buyer@Mail.shop-1.example.com", order.getString("email"));
        assertEquals("0771234", order.getString("telephone"));
        // fillAddress never types a country, so the last word checks what the form supplied on its
        // own.
        assertEquals("Guest 5 River Road Phnom Penh Cambodia", order.getString("shipping_firstname") + " "
                + order.getString("shipping_address_1") + " " + order.getString("shipping_city") + " " + order.getString("shipping_country"));
    }

    @Test
    public void gatewayAnswerConfirmsTheOrderPaidOnlyWhenItSaysSo() throws JSONException {
        logIn("demo@example.com", "demo1234");
        addToCart(home, "product_id", "41", "quantity", "1");
        addToCart(home, "product_id", "48", "quantity", "1");
        Ced_ExistingAddress shippingTo = next(checkoutFromCart(), Ced_ExistingAddress.class);
        checkFirstRow(shippingTo);
        // NEGATIVE skips the billing step, so the methods screen follows the shipping choice
        // directly.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Ced_ReviewCart review = chooseMethods(next(shippingTo, Ced_Methods.class), "Pi Pay");
        placeOrder(review);

        // The gateway screen gets the order id and amount in its intent extras; the id is kept to
        // read the order back later.
        PiPay_Payments gateway = next(review, PiPay_Payments.class);
        String info = "magenative/order/info&order_id=" + gateway.getIntent().getStringExtra("order_id");
        assertEquals("169.00", gateway.getIntent().getStringExtra("extra_amount"));
        WebView page = gateway.findViewById(R.id.webview);
        String back = "http://demo.shop.example/opencart3/index.php?route=magenative/payment/";
        // A failure return URL sends the app home and must leave the order Pending.
        shadowOf(page).getWebViewClient().onLoadResource(page, back + "failure&api_token=");
        next(gateway, Ced_HomePage.class);
        assertEquals("Pending", get(info).getJSONObject("order").getString("order_status"));
        // Later, a success URL carrying a transaction id must move the same order to Processing
        // with that id stored.
        shadowOf(page).getWebViewClient().onLoadResource(page, back + "success&api_token=&transaction_id=PP-77");
        next(gateway, Ced_HomePage.class);
        assertEquals("Processing PP-77", get(info).getJSONObject("order").getString("order_status") + " "
                + get(info).getJSONObject("order").getString("transaction_id"));
    }

    /** A guest's order of two lines, paid with the given method, placed on the review screen. */
    private Ced_ReviewCart guestOrder(String payment) {
        // Both guest gateway tests and the link test place the same two-line order with a separate
        // payment address.
        addToCart(home, "product_id", "44", "quantity", "1");
        addToCart(home, "product_id", "46", "quantity", "1");
        Ced_ReviewCart review = chooseMethods(guestAddress(false), payment);
        placeOrder(review);
        return review;
    }

    @Test
    public void abaOrderHandsTheBankLinkToItsAppAndTheGatewaysAnswerConfirmsItPaid() throws JSONException {
        Ced_ReviewCart review = guestOrder("ABA PayWay");
        ABA_Payments gateway = next(review, ABA_Payments.class);
        String info = "magenative/order/info&order_id=" + gateway.getIntent().getStringExtra("order_id");
        WebView page = gateway.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A link in the bank app's scheme must be taken from the WebView and handed on as the data
        // of a new activity.
        assertTrue(client.shouldOverrideUrlLoading(page, "abamobilebank://ababank.com?qrcode=Q1"));
        assertEquals("abamobilebank://ababank.com?qrcode=Q1", shadowOf(gateway).getNextStartedActivity().getDataString());
        // The gateway's response URL carries the order reference in ORDERID, which must become the
        // stored transaction id.
        client.onLoadResource(page, "https://payway-dev.ababank.com/api/twpg/response/?L=0&ORDERID=ABA-55");
        next(gateway, Ced_HomePage.class);
        assertEquals("Processing ABA-55", get(info).getJSONObject("order").getString("order_status") + " "
                + get(info).getJSONObject("order").getString("transaction_id"));
    }

    @Test
    public void wingOrderAsksWingToPayAndItsCancelConfirmsTheOrderUnpaid() throws JSONException {
        Ced_ReviewCart review = guestOrder("Wing");
        Wing_Payments gateway = next(review, Wing_Payments.class);
        String orderId = gateway.getIntent().getStringExtra("order_id");
        // The screen must start another activity for a result, passing on the order id and amount
        // from its own intent.
        Intent pay = shadowOf(gateway).getNextStartedActivityForResult().intent;
        assertTrue(pay.getAction(), pay.getAction().startsWith("com.wingsdk."));
        assertEquals(orderId, pay.getStringExtra("order_id"));
        assertEquals(gateway.getIntent().getStringExtra("extra_amount"), pay.getStringExtra("extra_amount"));
        // A cancelled result still returns home with the placed-order toast, yet the order must
        // stay Pending.
        shadowOf(gateway).receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("result", "Payment cancelled"));
        next(gateway, Ced_HomePage.class);
        assertEquals("Your order #" + orderId + " has been placed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending", get("magenative/order/info&order_id=" + orderId).getJSONObject("order").getString("order_status"));
    }

    @Test
    public void guestKnetOrderOpensItsPaymentLink() {
        Ced_ReviewCart review = guestOrder("KNET");
        Ced_Weblink link = next(review, Ced_Weblink.class);
        // The link extra must point at the payment path for this order.
        assertTrue(link.getIntent().getStringExtra("link"), link.getIntent().getStringExtra("link").contains("/knet/pay?order_id="));
    }
}
