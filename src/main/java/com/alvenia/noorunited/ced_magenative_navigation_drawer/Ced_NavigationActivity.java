/*
 * Gives the app's screens a shared frame: a themed toolbar with the store logo, a navigation
 * drawer fragment, a three-tab bottom bar (home, wishlist, account) and an options menu whose cart
 * badge mirrors a static count kept on MainActivity. Menu choices either open other screens, gated
 * on the session's login state, or start a chain that fetches a list of stores, currencies or
 * languages from the backend, shows it as radio buttons in a dialog, saves the pick in
 * Ced_InitialSettings and restarts MainActivity as a fresh task. Network calls go through
 * MageNative_ClientRequestResponse, whose callback parses the reply as JSON with a boolean
 * "success" key and, in most branches, shows the "message" value on failure. The four dialogs, the
 * settings and the session object are created once in onCreate and reused, so every later method
 * relies on onCreate having run. Protected helpers let a subclass set a title, show a back arrow,
 * refresh the cart badge, confirm an order or send customer details.
 */
package com.alvenia.noorunited.ced_magenative_navigation_drawer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_AccountDashboard;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Affiliate;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_CartListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_FontSetting;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyAddressList;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyReturns;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyRewards;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyTransactions;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Search;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_WishListing;
import com.alvenia.noorunited.ced_mageNative_activity.MainActivity;
import com.alvenia.noorunited.ced_magenative_checkout.Ced_ExistingAddress;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_orders.Ced_ShowOrder;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.facebook.login.LoginManager;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer listener interface so that Ced_FragmentDrawer can report item taps to this
 * activity; most fields below are filled in onCreate and read by click listeners and network
 * callbacks later.
 */
public class Ced_NavigationActivity extends AppCompatActivity implements Ced_FragmentDrawer.FragmentDrawerListener {

    /**
     * Bottom bar tabs; at any time one of them is tinted blue by home_click, cart_click or
     * account_click, and the other two are black.
     */
    TextView home_;
    TextView wish_;
    TextView account_;
    /**
     * Holds the theme colour, logo URL, chosen store, currency, language and API token; marked
     * Nullable but assigned in onCreate before any reader runs.
     */
    @Nullable
    private Ced_InitialSettings ced_initialSettings = null;
    /**
     * Store picker dialog, kept for the activity's life; showStores checks isShowing so an open
     * picker does not trigger a second list request.
     */
    @Nullable
    private Dialog listDialog = null;
    /**
     * Dialog that asks for a phone number when setCustomer finds none saved in the session.
     */
    @Nullable
    private Dialog telephonedialog = null;
    /**
     * Currency picker dialog, reused by showcurrencypop, which replaces its content on each call.
     */
    @Nullable
    private Dialog currencylistDialog = null;
    /**
     * Language picker dialog, reused by showlangpop in the same way as the currency dialog.
     */
    @Nullable
    private Dialog langlistDialog = null;
    ImageView profile_icon;
    /**
     * The toolbar shows either this logo image or the tooltext title; showTittle hides the logo
     * and shows the text.
     */
    @Nullable
    private ImageView toolimage = null;
    @Nullable
    private TextView tooltext = null;
    /**
     * Font helper used by showTittle to apply the app font to the toolbar title.
     */
    @Nullable
    private Ced_FontSetting setting = null;
    /**
     * Session state; login checks read it when a tap happens, not when listeners are built, so a
     * login or logout on another screen is seen on the next tap.
     */
    private Ced_Session_Management management;
    ImageView home_icon;
    ImageView category_icon;
    ImageView  notification_icon;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, or every lookup below returns
        // null.
        setContentView(R.layout.magenative_nav_main);

        toolimage = findViewById(R.id.toolimage);
        tooltext = findViewById(R.id.tooltext);
        setting = new Ced_FontSetting();

        // All four dialogs use the PauseDialog style and are built once here; the show methods
        // only fill and show them.
        listDialog = new Dialog(this, R.style.PauseDialog);
        telephonedialog = new Dialog(this, R.style.PauseDialog);
        currencylistDialog = new Dialog(this, R.style.PauseDialog);
        langlistDialog = new Dialog(this, R.style.PauseDialog);


        // Settings and session need this activity as context and are created before the Glide
        // load, the toolbar colour and the click listeners that read them.
        ced_initialSettings = new Ced_InitialSettings(this);
        management = new Ced_Session_Management(this);


        home_=findViewById(R.id.home_);
        wish_=findViewById(R.id.wish_);
        account_=findViewById(R.id.account_);


        Log.i("Response:toolbar_image", "" + ced_initialSettings.get_magenative_app_logo());

        // Glide loads the logo asynchronously into the toolbar image, showing the placeholder
        // drawable while loading and if the load fails.
        Glide.with(this).load(ced_initialSettings.get_magenative_app_logo()).asBitmap().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(toolimage);


        Toolbar toolbar = findViewById(R.id.MageNative_toolbar);

        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // The stored theme colour is prefixed with '#', so a saved value of "FF5722" becomes
        // "#FF5722"; a value that is not a hex colour makes Color.parseColor throw, and nothing
        // here catches it.
        toolbar.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_theme_color()));

        // The toolbar must be installed as the action bar before getSupportActionBar is called, or
        // that call returns null and requireNonNull throws.
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the toolbar shows either the logo or the tooltext
        // view instead.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The drawer fragment is declared in the layout, so it is looked up rather than created;
        // setUp then ties it to the drawer layout and toolbar, and showbackbutton later reads
        // Ced_FragmentDrawer's static mDrawerToggle.
        Ced_FragmentDrawer drawerFragment = (Ced_FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.MageNative_fragment_navigation_drawer);

        DrawerLayout drawerlayout = findViewById(R.id.MageNative_drawer_layout);
        drawerFragment.setUp(R.id.MageNative_fragment_navigation_drawer, drawerlayout, toolbar);

//        bottom navigation implemented and handling its clicks


        home_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is highlighted first; CLEAR_TASK together with NEW_TASK then makes the
                // home page the root of a fresh task, dropping every screen behind it, this one
                // included.
                home_click();
                Intent intent = new Intent(Ced_NavigationActivity.this, Ced_HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });



        account_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The account tab turns blue before the login check, so it stays highlighted even
                // when the user is sent to the login screen instead.
                account_click();

                // SINGLE_TOP reuses the target activity only when it is already on top of the
                // stack; otherwise a new instance is started.
                if (management.isLoggedIn()) {
                    Intent intent = new Intent(Ced_NavigationActivity.this, Ced_AccountDashboard.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                } else {
                    Toast.makeText(Ced_NavigationActivity.this, getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Ced_NavigationActivity.this, Ced_Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }

            }
        });
        wish_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // cart_click is the helper that highlights the wish_ tab, so this tab turns blue
                // before the login check runs.
                cart_click();

                if (management.isLoggedIn()) {
                    Intent intent = new Intent(Ced_NavigationActivity.this, Ced_WishListing.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                } else {
                    Toast.makeText(Ced_NavigationActivity.this, getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Ced_NavigationActivity.this, Ced_Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }

            }
        });

    }

    /**
     * Gives the home tab blue text and a blue icon tint and sets the other two tabs to black; the
     * three highlight helpers differ only in which tab gets blue.
     */
    public void home_click(){
        home_.setTextColor(getResources().getColor(R.color.com_facebook_blue));
        wish_.setTextColor(getResources().getColor(R.color.black));
        account_.setTextColor(getResources().getColor(R.color.black));
        setTextViewDrawableColor(home_, getResources().getColor(R.color.com_facebook_blue));
        setTextViewDrawableColor(wish_, getResources().getColor(R.color.black));
        setTextViewDrawableColor(account_, getResources().getColor(R.color.black));
    }

    /**
     * Same pattern as home_click, with the account tab blue and the home and wish tabs black.
     */
    public void account_click(){
        home_.setTextColor(getResources().getColor(R.color.black));
        wish_.setTextColor(getResources().getColor(R.color.black));
        account_.setTextColor(getResources().getColor(R.color.com_facebook_blue));
        setTextViewDrawableColor(home_, getResources().getColor(R.color.black));
        setTextViewDrawableColor(wish_, getResources().getColor(R.color.black));
        setTextViewDrawableColor(account_, getResources().getColor(R.color.com_facebook_blue));

    }
    /**
     * Tints each compound drawable slot (start, top, end, bottom) with SRC_IN, which keeps the
     * drawable's shape and alpha but replaces its colour; empty slots are null and are skipped.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
    /**
     * Same pattern as home_click, with the wish_ tab blue and the home and account tabs black.
     */
    public void cart_click(){
        home_.setTextColor(getResources().getColor(R.color.black));
        wish_.setTextColor(getResources().getColor(R.color.com_facebook_blue));
        account_.setTextColor(getResources().getColor(R.color.black));
        setTextViewDrawableColor(home_, getResources().getColor(R.color.black));
        setTextViewDrawableColor(wish_, getResources().getColor(R.color.com_facebook_blue));
        setTextViewDrawableColor(account_, getResources().getColor(R.color.black));
    }



    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // The logged-in and logged-out menus are separate resources; both must contain
        // MageNative_action_cart, because findItem returns null otherwise and the next line
        // throws.
        if (management.isLoggedIn()) {


            getMenuInflater().inflate(R.menu.magenative_menu_main_login, menu);

        } else {

            getMenuInflater().inflate(R.menu.magenative_menu_main, menu);
        }

        MenuItem menuItem = menu.findItem(R.id.MageNative_action_cart);
        // The cart item gets a custom view holding a count badge; a custom action view takes its
        // own clicks, which is why the listener below opens the cart instead of
        // onOptionsItemSelected.
        menuItem.setActionView(R.layout.magenative_feed_update_count);
        View view = menuItem.getActionView();



        // "no_count" is the marker for an unknown count and shows as "0"; any other string is
        // shown as given, so "3" shows 3.
        if (MainActivity.latestcartcount.equals("no_count")) {
            ((TextView) view.findViewById(R.id.MageNative_hotlist_hot)).setText("0");
        } else {
            ((TextView) view.findViewById(R.id.MageNative_hotlist_hot)).setText(MainActivity.latestcartcount);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {

            // The toolbar's home or up button closes this activity.
            case android.R.id.home:
                finish();

                return true;

            // Opens the login screen; this item comes from the logged-out menu resource.
            case R.id.MageNative_action_signin:

                intent = new Intent(Ced_NavigationActivity.this, Ced_Login.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);


                return true;

            // Search is open to all users, so it has no login check.
            case R.id.MageNative_action_search:

                intent = new Intent(getApplicationContext(), Ced_Search.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;

            // Affiliate, addresses, orders, wishlist, returns, rewards and transactions all follow
            // one pattern: open the screen with SINGLE_TOP only when logged in.
            case R.id.affiliate:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_Affiliate.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;

            case R.id.myaddress:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_MyAddressList.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;

            case R.id.orders:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_ShowOrder.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }

                return true;

            case R.id.Wishlist:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_WishListing.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;

            case R.id.returns:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_MyReturns.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }
                return true;

            case R.id.rewards:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_MyRewards.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }

                return true;

            case R.id.transaction:
                if (management.isLoggedIn()) {
                    intent = new Intent(Ced_NavigationActivity.this, Ced_MyTransactions.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }

                return true;
            case R.id.logout:
                // The session and API token are cleared before the home page starts, so it opens
                // in the logged-out state, as the root of a new task, so back leaves no account
                // screen behind it.
                management.clearSession();
                Objects.requireNonNull(ced_initialSettings).clearApiToken();
                LoginManager.getInstance().logOut();

                intent = new Intent(Ced_NavigationActivity.this, Ced_HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                return true;
            // Only starts the store list request; the picker dialog appears later, when the reply
            // arrives in RequestData.
            case R.id.store:
                showStores();

                return true;
            // Only starts the currency list request; showcurrencypop runs later from the reply.
            case R.id.currency:
                showcurrency();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds one radio button per currency, labelled with "title" and tagged with "code",
     * pre-checks the saved currency and shows the dialog; any exception while building, such as a
     * missing JSON key, is caught and logged and the dialog is not shown.
     */
    private void showcurrencypop(@NonNull JSONArray stores) {

        try {

            // Reaches into the dialog window's view tree to paint its second inner child black,
            // behind the white title set next; this depends on how the platform lays out a titled
            // dialog.
            ViewGroup group = (ViewGroup) Objects.requireNonNull(Objects.requireNonNull(currencylistDialog).getWindow()).getDecorView();
            ViewGroup viewGroup = (ViewGroup) group.getChildAt(0);
            viewGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black));
            currencylistDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.currency) + "</font></center>"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same storelist layout, with its RadioGroup of id storelist, serves the store,
            // currency and language pickers.
            View layout = Objects.requireNonNull(inflater).inflate(R.layout.storelist, null, false);
            RadioGroup radioGroup = layout.findViewById(R.id.storelist);
            RadioButton button;
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store = stores.getJSONObject(i);
                button = new RadioButton(Ced_NavigationActivity.this);
                // The anonymous listener needs an effectively final reference, and button is
                // reassigned on every loop pass, so each listener captures its own copy.
                final RadioButton finalButton = button;
                button.setText(store.getString("title"));
                // The saved currency is checked before the listener is attached, so pre-checking
                // it does not fire the listener or send a request.
                if (Objects.requireNonNull(ced_initialSettings).get_currency()!=null)
                {
                    if(Objects.requireNonNull(ced_initialSettings.get_currency()).equals(store.getString("code")))
                    {
                        button.setChecked(true);
                    }
                }
                button.setTag(store.getString("code"));
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the newly checked button acts; its code is saved first because
                        // setCurrency reads the currency back from the settings to build its URL.
                        if (isChecked) {
                            ced_initialSettings.set_currency(String.valueOf(finalButton.getTag()));
                            currencylistDialog.dismiss();
                            setCurrency();
                        }

                    }
                });

                radioGroup.addView(button);
            }

            // setContentView replaces the dialog's previous layout, so buttons from an earlier
            // opening do not pile up.
            Objects.requireNonNull(currencylistDialog).setContentView(layout);
            Objects.requireNonNull(currencylistDialog).setCancelable(true);
            Objects.requireNonNull(currencylistDialog).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the saved currency to the backend; on a success reply, RequestData restarts
     * MainActivity as a new task.
     */
    private void setCurrency() {
        {
            // The currency code is appended to the path as is, with no URL encoding, so it must
            // already be URL-safe. For example, code "EUR" gives base_url +
            // "magenative/currency/set&currency_code=EUR". The request map stays empty because the
            // code travels in the URL.
            String url = getResources().getString(R.string.base_url) + "magenative/currency/set&currency_code=" + Objects.requireNonNull(ced_initialSettings).get_currency();
            HashMap<String, String> map = new HashMap<>();
            RequestData(url, "setcurrency", "GET", map);
        }
    }

    /**
     * Sends one request and routes the reply by the type string; callers use "storelist",
     * "currencylist", "setcurrency", "langlist" or "setlang", and any other value gets a reply
     * that nothing handles.
     */
    private void RequestData(String url, @NonNull final String type, String method, HashMap<String, String> data) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                if (type.equals("storelist")) {
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        // Stores are shown only when success is true and the list has entries; a
                        // false success or an empty list shows nothing and gives no message.
                        if (jsonObject.getBoolean("success") && jsonObject.getJSONArray("stores").length() > 0) {
                            showpop(jsonObject.getJSONArray("stores"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }if (type.equals("currencylist")) {
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        // For the currency list, success with an empty array shows nothing, while
                        // a false success shows the server's message; the "" prefix turns any
                        // message value, including JSON null, into text.
                        if (jsonObject.getBoolean("success") ) {
                            if (jsonObject.getJSONArray("stores").length() > 0) {
                                showcurrencypop(jsonObject.getJSONArray("stores"));
                            }

                        }else
                        {
                            Toast.makeText(Ced_NavigationActivity.this,""+jsonObject.get("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (type.equals("setcurrency")) {
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        if (jsonObject.getBoolean("success") ) {
                            // On success the whole app restarts from MainActivity as the root of a
                            // new task, so screens built under the old currency are thrown away.
                            Intent intent = new Intent(Ced_NavigationActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else
                        {
                            Toast.makeText(Ced_NavigationActivity.this,""+jsonObject.get("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }if (type.equals("langlist")) {
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        if (jsonObject.getBoolean("success") ) {
                            // The language reply keeps its list under "languages", not "stores";
                            // an empty list shows nothing.
                            if (jsonObject.getJSONArray("languages").length() > 0) {
                                showlangpop(jsonObject.getJSONArray("languages"));
                            }

                        }else
                        {
                            Toast.makeText(Ced_NavigationActivity.this,""+jsonObject.get("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }if (type.equals("setlang")) {
                    try {
                        JSONObject jsonObject = new JSONObject(output.toString());
                        if (jsonObject.getBoolean("success") ) {
                            // Same restart as setcurrency: a new task rooted at MainActivity after
                            // the server accepts the language.
                            Intent intent = new Intent(Ced_NavigationActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }else
                        {
                            Toast.makeText(Ced_NavigationActivity.this,""+jsonObject.get("message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this, method, data).execute(url);
    }

    /**
     * Builds one radio button per language, labelled with "name", tagged with "code" and given
     * "language_id" as its view id, pre-checks the saved language and shows the dialog.
     */
    private void showlangpop(@NonNull JSONArray languages) {

        try {

            ViewGroup group = (ViewGroup) Objects.requireNonNull(Objects.requireNonNull(langlistDialog).getWindow()).getDecorView();
            ViewGroup viewGroup = (ViewGroup) group.getChildAt(0);
            viewGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black));
            Objects.requireNonNull(langlistDialog).setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.lang) + "</font></center>"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = Objects.requireNonNull(inflater).inflate(R.layout.storelist, null, false);
            RadioGroup radioGroup = layout.findViewById(R.id.storelist);
            RadioButton button;
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.getJSONObject(i);
                button = new RadioButton(Ced_NavigationActivity.this);
                final RadioButton finalButton = button;
                button.setText(language.getString("name"));
                if (Objects.requireNonNull(ced_initialSettings).get_language()!=null)
                {
                    if(Objects.requireNonNull(ced_initialSettings.get_language()).equals(language.getString("code")))
                    {
                        button.setChecked(true);
                    }
                }
                // The language id doubles as the button's view id, so "2" gives id 2; a value that
                // is not numeric throws NumberFormatException, which the outer catch logs, and the
                // dialog is not shown.
                button.setId(Integer.parseInt(language.getString("language_id")));
                button.setTag(language.getString("code"));
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Both the code and the numeric id are saved locally before the
                            // request, so the settings hold the new language even if the server
                            // later rejects it.
                            ced_initialSettings.set_language(String.valueOf(finalButton.getTag()));
                            ced_initialSettings.set_language_id(String.valueOf(finalButton.getId()));
                            langlistDialog.dismiss();
                            setlang(String.valueOf(finalButton.getId()));
                        }

                    }
                });

                radioGroup.addView(button);
            }

            Objects.requireNonNull(langlistDialog).setContentView(layout);
            Objects.requireNonNull(langlistDialog).setCancelable(true);
            Objects.requireNonNull(langlistDialog).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs the chosen id, for example {language_id=2}, to the language endpoint; RequestData
     * restarts the app on success.
     */
    private void setlang(String finalId) {
        {
            String url = getResources().getString(R.string.base_url) + "magenative/language/set";
            HashMap<String, String> map = new HashMap<>();
            map.put("language_id",finalId);
            Log.i("LnagaugeData", ""+map);
            RequestData(url, "setlang", "POST", map);
        }
    }

    /**
     * Builds one radio button per store, labelled with "name" and using "store_id" as its view id,
     * pre-checks the saved store and shows the dialog.
     */
    private void showpop(@NonNull JSONArray stores) {

        try {

            ViewGroup group = (ViewGroup) Objects.requireNonNull(Objects.requireNonNull(listDialog).getWindow()).getDecorView();
            ViewGroup viewGroup = (ViewGroup) group.getChildAt(0);
            viewGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black));
            listDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.selectstores) + "</font></center>"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = Objects.requireNonNull(inflater).inflate(R.layout.storelist, null, false);
            RadioGroup radioGroup = layout.findViewById(R.id.storelist);
            RadioButton button;
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store = stores.getJSONObject(i);
                button = new RadioButton(Ced_NavigationActivity.this);
                final RadioButton finalButton = button;
                button.setText(store.getString("name"));
                if (Objects.requireNonNull(ced_initialSettings).get_store()!=null)
                {
                    // getString turns a numeric store_id into text, so a saved "1" matches
                    // store_id 1.
                    if(Objects.requireNonNull(ced_initialSettings.get_store()).equals(store.getString("store_id")))
                    {
                        button.setChecked(true);
                    }
                }
                button.setId(store.getInt("store_id"));
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The store id is saved as the string form of the view id, and the app
                            // restarts at once; unlike currency and language, no request is sent
                            // to the server for a store change.
                            ced_initialSettings.set_store(String.valueOf(finalButton.getId()));

                            listDialog.dismiss();
                            Intent i = new Intent(Ced_NavigationActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }

                    }
                });
                radioGroup.addView(button);
            }

            Objects.requireNonNull(listDialog).setContentView(layout);
            Objects.requireNonNull(listDialog).setCancelable(true);
            Objects.requireNonNull(listDialog).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the customer's details from the session and sends them; if no telephone is saved, a
     * dialog asks for one first and the request goes out only after a non-empty number is entered.
     * The map is final because the dialog's listener adds to it later.
     */
    protected void setCustomer() {
        String url = getResources().getString(R.string.base_url) + "magenative/customer";
        final HashMap<String, String> map = new HashMap<>();
        map.put("customer_id", management.get_customer_id());
        map.put("customer_group_id", management.get_customer_groupid());
        map.put("firstname", management.get_first_name());
        map.put("lastname", management.get_last_name());
        map.put("email", management.get_email());
        // A null telephone makes requireNonNull throw here; only an empty string leads to the
        // dialog.
        if (Objects.requireNonNull(management.get_telephone()).isEmpty()) {
            try {
                ViewGroup group = (ViewGroup) Objects.requireNonNull(Objects.requireNonNull(telephonedialog).getWindow()).getDecorView();
                ViewGroup viewGroup = (ViewGroup) group.getChildAt(0);
                viewGroup.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black));
                Objects.requireNonNull(telephonedialog).setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.pleaseenterphone) + "</font></center>"));
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = Objects.requireNonNull(inflater).inflate(R.layout.entertelephone, null, false);
                final EditText telephone = layout.findViewById(R.id.telephone);
                TextView enter = layout.findViewById(R.id.enter);
                enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Empty input keeps the dialog open with an error on the field; cancelling
                        // the dialog sends nothing.
                        if (telephone.getText().toString().isEmpty()) {
                            telephone.setError(getResources().getString(R.string.pleasefill));
                            telephone.requestFocus();
                        } else {
                            // The number is saved in the session before the request, so later
                            // calls skip the dialog.
                            management.set_telephone(telephone.getText().toString());
                            telephonedialog.dismiss();
                            map.put("telephone", management.get_telephone());
                            customer_data(url, map);
                        }
                    }
                });

                telephonedialog.setContentView(layout);
                telephonedialog.setCancelable(true);
                telephonedialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            map.put("telephone", management.get_telephone());
            customer_data(url, map);
        }


    }

    /**
     * POSTs the customer map; success shows the server message and opens the existing address
     * screen, failure shows the message only, and a reply without "message" throws inside the try
     * and is only logged.
     */
    private void customer_data(String url, HashMap<String, String> map) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(Ced_NavigationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(Ced_NavigationActivity.this, Ced_ExistingAddress.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(Ced_NavigationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", map).execute(url);
    }


    /**
     * The count is stored in MainActivity's static field so other screens read the same value;
     * rebuilding the menu then redraws the badge through onCreateOptionsMenu.
     */
    protected void update_cart_count(String latestcartcount) {
        MainActivity.latestcartcount = latestcartcount;
        invalidateOptionsMenu();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {

    }


    /**
     * Confirms an order with the backend; the string "false" means there is no transaction id, so
     * ("false", "100") sends only order_id=100 while ("abc", "100") sends both keys. On success
     * the home page opens as the root of a new task.
     */
    protected void updateOrder(@NonNull String transactionID, String orderId) {

        String base_url = getResources().getString(R.string.base_url);
        String url = base_url + "magenative/confirmorder";
        HashMap<String, String> map = new HashMap<>();
        if (!transactionID.equals("false")) {
            map.put("transaction_id", transactionID);
        }

        map.put("order_id", orderId);

        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    if (jsonObject.getBoolean("success")) {

                        Toast.makeText(Ced_NavigationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(Ced_NavigationActivity.this, Ced_HomePage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(Ced_NavigationActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, this, "POST", map).execute(url);
    }


    /**
     * Requests the store list only while the picker is not open; the dialog itself appears when
     * the reply arrives.
     */
    public void showStores() {
        if (!Objects.requireNonNull(listDialog).isShowing()) {
            String url = getResources().getString(R.string.base_url) + "magenative/store";
            HashMap<String, String> map = new HashMap<>();
            RequestData(url, "storelist", "GET", map);

        }
    }
    /**
     * Same guard as showStores, for the currency list and its dialog.
     */
    public void showcurrency() {
        if (!Objects.requireNonNull(currencylistDialog).isShowing()) {
            String url = getResources().getString(R.string.base_url) + "magenative/currency";
            HashMap<String, String> map = new HashMap<>();
            RequestData(url, "currencylist", "GET", map);

        }
    }
    /**
     * Same guard as showStores, for the language list and its dialog.
     */
    public void showlang() {
        if (!Objects.requireNonNull(langlistDialog).isShowing()) {
            String url = getResources().getString(R.string.base_url) + "magenative/language";
            HashMap<String, String> map = new HashMap<>();
            RequestData(url, "langlist", "GET", map);

        }
    }

    /**
     * Swaps the drawer's hamburger icon for an up arrow and sends toolbar navigation taps to
     * onBackPressed; the static mDrawerToggle must already be set, or requireNonNull throws.
     */
    protected void showbackbutton() {

        Objects.requireNonNull(Ced_FragmentDrawer.mDrawerToggle).setDrawerIndicatorEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(Ced_FragmentDrawer.mDrawerToggle).setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Hides the logo, shows the title text and applies the app font to it; the tooltext and
     * toolimage views come from onCreate.
     */
    protected void showTittle(String title) {
        Objects.requireNonNull(tooltext).setVisibility(View.VISIBLE);
        Objects.requireNonNull(toolimage).setVisibility(View.GONE);
        tooltext.setText(title);
        Objects.requireNonNull(setting).setFontforTextviews(tooltext, getResources().getString(R.string.app_font), this);

    }

}
