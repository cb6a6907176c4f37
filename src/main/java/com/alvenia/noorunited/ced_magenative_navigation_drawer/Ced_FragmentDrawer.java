/*
 * Builds the navigation drawer: a menu of fixed sections plus a list of top-level categories
 * fetched from the server, which the drawer opens and closes for its host activity. onCreate
 * prepares the session, the font helper and the category URL. onCreateView styles the header with
 * the stored theme color, wires each section to an activity or to a dialog method on
 * Ced_NavigationActivity, and starts the category request, whose callback appends one row per
 * category. The host must call setUp with the drawer layout and toolbar before open or any section
 * click that closes the drawer, since both use the container view and layout saved there. onResume
 * refreshes the sign-in label from the session.
 */
package com.alvenia.noorunited.ced_magenative_navigation_drawer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_AccountDashboard;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_CartListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_FontSetting;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_HomePage;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_Login;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_ProductListing;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_WishListing;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/*
Navigation drawer fragment
 */
public class Ced_FragmentDrawer extends Fragment {


    /**
     * Static, so one toggle is shared by every instance of this fragment, and each setUp call
     * replaces it.
     */
    @Nullable
    static ActionBarDrawerToggle mDrawerToggle;
    @Nullable
    private Ced_Session_Management management = null;
    private Ced_InitialSettings ced_initialSettings = null;
    private DrawerLayout mDrawerLayout;
    /**
     * Holds the camera permission check result, refreshed in onCreate and again in onResume.
     */
    private int accessresult;
    @Nullable
    private Ced_FontSetting setting = null;
    private TextView sign_in;

    LinearLayout categories_linearLayout;

    /**
     * Empty until onCreate appends the category list path to the base URL.
     */
    @NonNull
    private String category_url = "";
    private ListView category_list;
    RelativeLayout version_section;
    RelativeLayout fragment_drawer_header;

    public Ced_FragmentDrawer() {
        // Required empty public constructor
    }

    /**
     * Animates a view from collapsed to its natural height by rewriting its layout params height
     * on each frame.
     */
    public static void expand(final View v) {
        // Measuring at the parent's exact width with an unspecified height gives the height the
        // content needs. The parent must already be laid out, or its width reads as zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height switches to WRAP_CONTENT, so the view can still
                // follow its content afterwards. Before that it is the target scaled by progress,
                // e.g. 400 px at 0.5 gives 200 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration set just above divides pixels by density to get dp and uses that as
        // milliseconds, e.g. 300 px at density 2.0 gives 150 ms.
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its current measured height down to nothing, then hides it.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view becomes GONE instead of taking height 0. Its layout
                // params keep the last partial height, which expand overwrites before showing the
                // view again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height falls linearly with progress, e.g. 200 px at time 0.25 gives 200 - 50
                    // = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // As in expand, the duration in milliseconds equals the height in dp.
        v.startAnimation(a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getActivity() returns the host here, since onCreate runs only after the fragment is
        // attached.
        accessresult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        /*Session Initialization*/
        management = new Ced_Session_Management(getActivity());
        setting = new Ced_FontSetting();
        // Built once here and read later by createCategoryRequest, which onCreateView calls.
        category_url = getResources().getString(R.string.base_url) + "magenative/category/lists&level=1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.magenative_fragment_navigation_drawer, container, false);
        TextView headertext = (TextView) layout.findViewById(R.id.headertext);
        // Created here rather than in onCreate; the theme color lookups just below depend on it.
        ced_initialSettings = new Ced_InitialSettings(getContext());
        version_section = layout.findViewById(R.id.version_section);
        fragment_drawer_header = layout.findViewById(R.id.fragment_drawer_header);
        setting.setFontforTextviews(headertext, getResources().getString(R.string.app_font), getActivity());
        RelativeLayout home_section = (RelativeLayout) layout.findViewById(R.id.home_section);
        RelativeLayout bag_section = (RelativeLayout) layout.findViewById(R.id.bag_section);
        RelativeLayout wish_section = (RelativeLayout) layout.findViewById(R.id.wish_section);
        RelativeLayout myaccount_section = (RelativeLayout) layout.findViewById(R.id.myaccount_section);
        RelativeLayout store_section = (RelativeLayout) layout.findViewById(R.id.store_section);
        RelativeLayout currency_section = (RelativeLayout) layout.findViewById(R.id.currency_section);
        RelativeLayout language_section = (RelativeLayout) layout.findViewById(R.id.language_section);
        TextView appversion = layout.findViewById(R.id.appversion);
        TextView hometext = (TextView) layout.findViewById(R.id.hometext);
        TextView bagtext = (TextView) layout.findViewById(R.id.bagtext);
        TextView savedtext = (TextView) layout.findViewById(R.id.savedtext);
        TextView myaccounttext = (TextView) layout.findViewById(R.id.myaccounttext);
        TextView storetext = (TextView) layout.findViewById(R.id.storetext);
        TextView currencytext = (TextView) layout.findViewById(R.id.currencytext);
        TextView langauagetext = (TextView) layout.findViewById(R.id.langauagetext);

        categories_linearLayout = (LinearLayout) layout.findViewById(R.id.categories_linear);
        setting.setFontforTextviews(hometext, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(bagtext, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(savedtext, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(myaccounttext, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(storetext, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(currencytext, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(langauagetext, getResources().getString(R.string.app_font), getActivity());

        // The stored theme color holds hex digits without the leading hash, which is prepended
        // here for parseColor; the version footer gets the same color.
        fragment_drawer_header.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_theme_color()));
        version_section.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_theme_color()));
        try {
            // Looks up this app's own package to show name and code, e.g. versionName 1.4 and
            // versionCode 12 give "App Version 1.4(12)". On lookup failure the stack trace is
            // printed and the text is left as inflated.
            PackageInfo packageInfo = getActivity().getPackageManager().
                    getPackageInfo(getActivity().getPackageName(), 0);
            appversion.setText("App Version " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        home_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Ced_HomePage.class);
                // setFlags replaces any existing flags before the next two are added. NEW_TASK
                // with CLEAR_TASK finishes every activity in the task, so the home page starts a
                // fresh back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                // Closes the drawer after launching; this and every other close call here need
                // setUp to have run.
                close();
            }

        });
        bag_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Ced_CartListing.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                close();
            }
        });
        store_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Ced_NavigationActivity) getActivity()).showStores();
                close();
            }
        });
        currency_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Ced_NavigationActivity) getActivity()).showcurrency();
                close();
            }
        });
        language_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Ced_NavigationActivity) getActivity()).showlang();
                close();
            }
        });
        wish_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wishlist, and My Account below, both need a session. Without one the user sees a
                // toast and is sent to the login screen instead, and the drawer closes either way.
                if (management.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), Ced_WishListing.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Ced_Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }
            }
        });
        myaccount_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (management.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), Ced_AccountDashboard.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pleaseloginfirsttoviewsection), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Ced_Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    close();
                }
            }
        });
        sign_in = (TextView) layout.findViewById(R.id.MageNative_signin);
        setting.setFontforTextviews(sign_in, getResources().getString(R.string.app_font), getActivity());
        setting.setFontforTextviews(appversion, getResources().getString(R.string.app_font), getActivity());
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label opens login only when signed out; when signed in the tap does
                // nothing.
                if (!management.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), Ced_Login.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });

        // Runs on every view creation and appends its rows to the layout inflated just above.
        createCategoryRequest();
        return layout;
    }

    /**
     * Rows are added only when "success" reads as "true", as a string or a boolean. Any parse error
     * or missing field is caught and logged, and the rows added before it remain.
     */
    private void createCategoryRequest() {
        // Callback that receives the raw server response and builds one clickable row per
        // category.
        Ced_AsyncResponse asyncResponse = new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("categories");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Inflating with a null parent ignores the layout_* attributes on the
                            // row's root; addView later gives the row the container's default
                            // layout params.
                            View view = getLayoutInflater().inflate(R.layout.fragment_categories, null);
                            final TextView category_name = (TextView) view.findViewById(R.id.text);
                            final ImageView category_image = (ImageView) view.findViewById(R.id.image);
                            final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.bag_section);
                            // Glide loads each image asynchronously, shows the placeholder while
                            // loading and on failure, and caches both the source and transformed
                            // bitmaps on disk.
                            Glide.with(getActivity()).load(jsonArray.getJSONObject(i).getString("image"))
                                    .asBitmap()
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(category_image);
                            // Name and id are captured as final locals, so each row's listener
                            // opens its own category. The name is uppercased with the default
                            // locale and passed on in that form.
                            final String name = jsonArray.getJSONObject(i).getString("name").toUpperCase();
                            final String category_id = jsonArray.getJSONObject(i).getString("category_id");
                            category_name.setText(name);
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent productListing = new Intent(getActivity(), Ced_ProductListing.class);
                                    productListing.putExtra("cat_id", category_id);
                                    productListing.putExtra("cat_name", name);
                                    // requireNonNull throws at once if the fragment has been
                                    // detached by the time the row is tapped.
                                    Objects.requireNonNull(getActivity()).startActivity(productListing);
                                    getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                }
                            });
                            categories_linearLayout.addView(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Executed against category_url, with the host activity as context; its response is
        // delivered to processFinish above.
        MageNative_ClientRequestResponse request =
                new MageNative_ClientRequestResponse(asyncResponse, Objects.requireNonNull(getActivity()));
        request.execute(category_url);
    }

    private View containerView;

    /**
     * Must be called by the host after this fragment is attached, because it finds the drawer's
     * container view in the activity by id. open and close depend on the view and layout stored
     * here.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {

        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The toggle drives the toolbar's drawer icon. Opening or closing the drawer invalidates
        // the options menu so the activity rebuilds it for the new state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer layout has finished its pending layout
        // and restored its open or closed state, keeping the icon in step.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });


    }

    public void open() {
        mDrawerLayout.openDrawer(containerView);
    }

    private void close() {
        mDrawerLayout.closeDrawer(containerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
        ON resumption of the state ensure that the item is properly set according to the log_in status of the user.
         */
        if (management.isLoggedIn()) {
            String name = management.get_first_name() + " " + management.get_last_name();
            sign_in.setText(name);
        } else {
            sign_in.setText(getActivity().getResources().getString(R.string.signin_drawer));

        }
        accessresult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
    }

    /**
     * Callback contract for click and long-click events on a list item, identified by view and
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Callback contract for reporting which drawer item was selected, by view and position.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
