/*
 * Builds the account screen: it inflates the account layout into the navigation frame, shows the
 * customer's initials taken from the session, and wires each section row to open its own screen
 * with a slide animation. The session and initial-settings helpers are created first in onCreate
 * because the initials, the affiliate label and the logout handler all read or clear them.
 * onResume recomputes the initials once onCreate has bound the view. Logout clears stored state
 * before restarting the home screen in a fresh task.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_orders.Ced_ShowOrder;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.facebook.login.LoginManager;

import java.util.Objects;

public class Ced_AccountDashboard extends Ced_NavigationActivity {



    /**
     * Held as a field rather than a local because the affiliate click handler reads its current
     * text at the moment it fires.
     */
    private TextView MageNative_affiliate;
    private TextView customername;
    private Ced_Session_Management management;
    /**
     * Declared nullable but assigned in onCreate before any click handler can run, so the logout
     * handler dereferences it directly.
     */
    @Nullable
    private Ced_InitialSettings ced_initialSettings=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        management=new Ced_Session_Management(Ced_AccountDashboard.this);
        ced_initialSettings=new Ced_InitialSettings(Ced_AccountDashboard.this);
        showbackbutton();
        showTittle(getResources().getString(R.string.myaccount));
        Ced_FontSetting setfont=new Ced_FontSetting();
        ViewGroup parent = findViewById(R.id.MageNative_frame_container);
        // Inflation happens before the view lookups below, which search the activity's view tree
        // that this call extends.
        getLayoutInflater().inflate(R.layout.magenative_account_page, parent, true);
        account_click();
        customername=(TextView)findViewById(R.id.customername);
        setfont.setFontforTextviews(customername,getResources().getString(R.string.app_font), getApplicationContext());
         String name;
         // A last name is required to be non-null; an empty one means only the first name is used.
         // Example: "John" + "" gives "Jo", "J" + "" gives "J", and "John" + "Smith" gives "J S".
         if(Objects.requireNonNull(management.get_last_name()).isEmpty())
         {
             // Math.min keeps the end index within the string, so a first name shorter than two
             // characters yields itself instead of throwing, and an empty first name yields an
             // empty label.
             name=Objects.requireNonNull(management.get_first_name()).substring(0, Math.min(2, management.get_first_name().length()));
         }
         else
                 {
             // The first name must be non-empty in this branch, since substring(0, 1) throws on an
             // empty string; the last name is already known to be non-empty from the check above.
             name=Objects.requireNonNull(management.get_first_name()).substring(0, 1) + " " + management.get_last_name().substring(0, 1);
         }
        customername.setText(name);
        // Tapping the initials opens the profile-update screen; unlike the section rows below, no
        // slide animation is applied.
        customername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_Profile_update.class);
                startActivity(intent);
            }
        });

        // Order Section
        RelativeLayout ordersection= (RelativeLayout) findViewById(R.id.order_section);
        TextView orders=(TextView)findViewById(R.id.MageNative_MyOrders);
        setfont.setFontforTextviews(orders,getResources().getString(R.string.app_font), getApplicationContext());
        // Each section row follows the same pattern: its label gets the app font, and a tap starts
        // the target activity. overridePendingTransition, called right after startActivity,
        // replaces the default transition with the slide animation.
        ordersection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_ShowOrder.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        // WishList Section
        RelativeLayout wishsection= (RelativeLayout) findViewById(R.id.wish_section);
        TextView wishlist=(TextView)findViewById(R.id.MageNative_wishlist);
        setfont.setFontforTextviews(wishlist,getResources().getString(R.string.app_font), getApplicationContext());
        wishsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_WishListing.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        // Rewards section

        RelativeLayout rewardsection= (RelativeLayout) findViewById(R.id.rewards_section);
        TextView rewards=(TextView)findViewById(R.id.MageNative_rewards);
        setfont.setFontforTextviews(rewards,getResources().getString(R.string.app_font), getApplicationContext());


        rewardsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyRewards.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        // Return Section
        RelativeLayout returnsection= (RelativeLayout) findViewById(R.id.return_section);
        TextView returns=(TextView)findViewById(R.id.MageNative_return);
        setfont.setFontforTextviews(returns,getResources().getString(R.string.app_font), getApplicationContext());

        returnsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyReturns.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        // Address Section
        RelativeLayout addresssection= (RelativeLayout) findViewById(R.id.address_section);
        TextView address=(TextView)findViewById(R.id.MageNative_address);
        setfont.setFontforTextviews(address,getResources().getString(R.string.app_font), getApplicationContext());

        addresssection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyAddressList.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        // Affiliate Section
        RelativeLayout affiliatesection= (RelativeLayout) findViewById(R.id.affiliate_section);
        RelativeLayout affiliatetranscation= (RelativeLayout) findViewById(R.id.affiliate_trasaction);

        MageNative_affiliate=(TextView)findViewById(R.id.MageNative_affiliate);
        TextView  affiliatetranscations=(TextView)findViewById(R.id.MageNative_affiliatetrasaction);
        // The label keeps its layout text and the transactions row keeps its layout visibility
        // unless a tracking code is stored; any non-null code, even an empty one, switches both.
        if(management.get_affiliate_tracking_code()!=null)
        {
            MageNative_affiliate.setText(getResources().getString(R.string.Affiliate));
            affiliatetranscation.setVisibility(View.VISIBLE);
        }
        setfont.setFontforTextviews(MageNative_affiliate,getResources().getString(R.string.app_font), getApplicationContext());
        setfont.setFontforTextviews(affiliatetranscations,getResources().getString(R.string.app_font), getApplicationContext());

        affiliatesection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_Affiliate.class);
                // Passes whichever label is currently shown, so the affiliate screen receives the
                // R.string.Affiliate text only when a tracking code was present.
                intent.putExtra("text",MageNative_affiliate.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        affiliatetranscation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_MyTransactions.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });
        RelativeLayout logoutsection= (RelativeLayout) findViewById(R.id.logoutsection);
        TextView Logout=(TextView)findViewById(R.id.logout);
        setfont.setFontforTextviews(Logout,getResources().getString(R.string.app_font), getApplicationContext());

        logoutsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session data, the stored API token and the Facebook login are all cleared before
                // navigating, so nothing from the signed-in state is left in these stores when the
                // home screen opens.
                management.clearSession();
                ced_initialSettings.clearApiToken();
                LoginManager.getInstance().logOut();
                Intent intent=new Intent(Ced_AccountDashboard.this,Ced_HomePage.class);
                // NEW_TASK together with CLEAR_TASK discards the existing task's activities, so
                // Back from the home screen cannot return to this dashboard.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String name;
        // Repeats the initials logic from onCreate so that name changes stored while another
        // screen was in front, such as the profile screen opened from the initials, appear on
        // return. customername is already bound because onCreate runs before onResume.
        if(Objects.requireNonNull(management.get_last_name()).isEmpty())
        {
            name=Objects.requireNonNull(management.get_first_name()).substring(0, Math.min(2, management.get_first_name().length()));
        }
        else
        {
            name=Objects.requireNonNull(management.get_first_name()).substring(0, 1) + " " + management.get_last_name().substring(0, 1);
        }
        customername.setText(name);
    }



    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }
}
