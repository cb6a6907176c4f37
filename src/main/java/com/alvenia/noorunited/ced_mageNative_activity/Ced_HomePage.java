/*
 * Builds the store's home screen inside the navigation drawer's frame. onCreate inflates the home
 * layout and wires a two-page ViewPager, holding the Home and Categories fragments, to a TabLayout
 * whose custom labels turn black when selected and gray when not. A second path fetches JSON from
 * base_url plus "magenative/home" and parses it into the shared object field. For each key of the
 * response's sort_order it then builds one section view (category strip, category grid, product
 * row, banner sliders or footer) and appends it to mainparent. Every section builder reads object
 * and setting, so the response must be parsed before any createsection call. The options menu
 * opens search, closes the screen, or opens the wishlist for a logged-in session.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_HomePage extends Ced_NavigationActivity {

    /**
     * Made visible once a home response reports success; the built sections themselves are
     * appended to mainparent, not to this layout.
     */
    LinearLayout main_layout;
    /**
     * Holds the two fragment pages; tab selection and reselection both call setCurrentItem on it
     * to keep page and tab in step.
     */
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Set in onCreate to the base_url string resource followed by "magenative/home", and passed
     * as-is to the home request.
     */
    @NonNull
    private String home_page_url = "";
    /**
     * Parsed home response, shared by homePageResponse and every section builder; each builder
     * reads it through requireNonNull, so a builder run before parsing throws into its own catch
     * and adds nothing.
     */
    @Nullable
    private JSONObject object = null;
    /**
     * Font helper applied to every section heading and subtitle; each builder dereferences it
     * through requireNonNull before filling in any views.
     */
    @Nullable
    private Ced_FontSetting setting = null;
    /**
     * Page titles indexed by ViewPager position, 0 for Home and 1 for Categories; its length must
     * match MyPagerAdapter.getCount.
     */
    private String[] tittles;
    /**
     * Used only by the wishlist menu item, to check whether a user is logged in.
     */
    private Ced_Session_Management session_management;

    /**
     * Refresh indicator that the home request stops after each response has been processed.
     */
    @Nullable
    private SwipeRefreshLayout swiperefresh = null;
    /**
     * Container that receives each built section in sort order; a section whose item list is empty
     * is never added to it.
     */
    private LinearLayout mainparent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: the navigation parent supplies
        // MageNative_frame_container, which the home layout is inflated into on the next lines.
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout =  findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_home_page, contentFrameLayout);


        home_click();
        home_page_url = getResources().getString(R.string.base_url) + "magenative/home";

        FirebaseApp.initializeApp(this);
        session_management = new Ced_Session_Management(this);
        pager = findViewById(R.id.MageNative_pager);
        tabLayout = findViewById(R.id.tabs);
        tittles = new String[2];
        tittles[0] = getResources().getString(R.string.home);
        tittles[1] = getResources().getString(R.string.categories);

        // The adapter must be set before setupWithViewPager, which creates one tab per page from
        // getCount and getPageTitle; setupTabIcons then needs tabs 0 and 1 to exist.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(myPagerAdapter);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.AppTheme));
        setupTabIcons();
        // The listener only recolours labels and keeps the pager in step. For example, tapping
        // Categories turns tab 1's label black, tab 0's label gray, and shows page 1.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {

                Log.i("tab.getPosition(1)", tab.getPosition() + "");
                // Each tab must already carry the custom view set in setupTabIcons; requireNonNull
                // throws if a tab has none.
                TextView textView = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab);
                textView.setTextColor(getResources().getColor(R.color.black));
                pager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                Log.i("tab.getPosition(2)", tab.getPosition() + "");
                TextView textView = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tab);
                textView.setTextColor(getResources().getColor(R.color.main_color_gray));

            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                Log.i("tab.getPosition(3)", tab.getPosition() + "");
                // Reselecting sets the page the pager is already on, so the visible page stays the
                // same.
                pager.setCurrentItem(tab.getPosition());
            }
        });

    }

    // webservice request method for home page
    private void homePageRequest() {

        // processFinish receives the raw result, whose toString is parsed into sections, and only
        // then is the refresh indicator stopped. An exception from either step is printed and not
        // rethrown.
        MageNative_ClientRequestResponse clientRequestResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    homePageResponse(output.toString());
                    Objects.requireNonNull(swiperefresh).setRefreshing(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Objects.requireNonNull(this));

        // Only home_page_url is sent, so onCreate must have built it before this request runs.
        clientRequestResponse.execute(home_page_url);
    }

    // method for handling home page response
    private void homePageResponse(@NonNull String output) {

        try {
            // object is replaced on each response, so any section built after this line reads the
            // latest data.
            object = new JSONObject(output);
            // success must read as the string "true". Any other value builds no sections and
            // leaves main_layout as it was; a missing key throws and is only printed.
            if (object.getString("success").equals("true")) {
                main_layout.setVisibility(View.VISIBLE);
                // Only the key names of sort_order are used, in the order names() returns them,
                // and their values are ignored. For example, keys bannerone, product and footer
                // give a slider block, then a product row, then the footer. An empty sort_order
                // makes names() return null, so the loop throws and is caught, building nothing.
                JSONArray showing_order = object.getJSONObject("sort_order").names();
                Log.i("showing_order", "" + showing_order);

                for (int i = 0; i < showing_order.length(); i++) {

                    // Each builder catches its own exceptions, so one malformed section does not
                    // stop the ones listed after it.
                    createsection(showing_order.getString(i));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // create dynamic sections/views for home page based on their sort order from server
    private void createsection(@NonNull String viewtype) {
        // A key not listed here matches no case and adds nothing. The numbered variants share a
        // builder and differ only in which object under home it reads.
        switch (viewtype) {
            case "category":
                try {
                    // Horizontal strip of category tiles. It is skipped entirely when status is
                    // not 1 or when the categories array is empty.
                    JSONObject category = Objects.requireNonNull(object).getJSONObject("home").getJSONObject("category");
                    if (category.getInt("status") == 1) {
                        View v = View.inflate(Ced_HomePage.this, R.layout.slidercategories, null);
                        TextView head = v.findViewById(R.id.head);
                        TextView subtittle = v.findViewById(R.id.subtittle);
                        Objects.requireNonNull(setting).setFontforTextviews(head, getResources().getString(R.string.app_font), Objects.requireNonNull(Ced_HomePage.this));
                        setting.setFontforTextviews(subtittle, getResources().getString(R.string.app_font), Ced_HomePage.this);
                        LinearLayout slidercategoriescontainer = v.findViewById(R.id.slidercategoriescontainer);
                        JSONArray categories = category.getJSONArray("categories");
                        if (categories.length() > 0) {
                            // Title and subtitle are each shown only when non-empty, independently
                            // of each other.
                            if (category.getString("sub_title").isEmpty()) {
                                subtittle.setVisibility(View.GONE);
                            } else {
                                subtittle.setVisibility(View.VISIBLE);
                                subtittle.setText(category.getString("sub_title"));
                            }
                            if (category.getString("title").isEmpty()) {
                                head.setVisibility(View.GONE);
                            } else {
                                head.setVisibility(View.VISIBLE);
                                head.setText(category.getString("title"));
                            }
                            // One tile per category. The name and id are written into TextViews,
                            // and the click listener reads them back from those views when it
                            // builds the intent.
                            for (int j = 0; j < categories.length(); j++) {
                                JSONObject jb = categories.getJSONObject(j);

                                View vi = View.inflate(Ced_HomePage.this, R.layout.magenative_homepage_topcategories, null);
                                ImageView imageView = vi.findViewById(R.id.category_image);
                                TextView finalCat_title = vi.findViewById(R.id.categoryname);
                                TextView finalCat_id = vi.findViewById(R.id.categoryid);
                                finalCat_title.setText(jb.getString("name"));
                                finalCat_id.setText(jb.getString("category_id"));

                                // thumbnail(0.5f) first shows a half-size load. A missing or
                                // failed image falls back to the placeholder. The result is cut to
                                // a circle and cached on disk.
                                Glide.with(Ced_HomePage.this).load(jb.getString("image").trim()).thumbnail(0.5f).crossFade().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).bitmapTransform(new GlideCircleTransformation(Ced_HomePage.this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                                slidercategoriescontainer.addView(vi);
                                vi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the product listing, passing the tile's id as
                                        // cat_id and its name as cat_name.
                                        Intent i = new Intent(Ced_HomePage.this, Ced_ProductListing.class);
                                        i.putExtra("cat_id", finalCat_id.getText().toString());
                                        i.putExtra("cat_name", finalCat_title.getText().toString());
                                        Objects.requireNonNull(Ced_HomePage.this).startActivity(i);
                                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    }
                                });

                            }
                            // The strip is added only after every tile is built; if a later tile
                            // throws, the catch skips this add and the whole section is dropped.
                            mainparent.addView(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "category_grid":
                createcategorygrid("category_grid");

                break;

            case "product":

                createproductgrid("product");
                break;

            case "category_grid2":
                createcategorygrid("category_grid2");

                break;

            case "bannerone":
                createbanners("bannerone");
                break;

            case "bannertwo":
                createbanners("bannertwo");
                break;

            case "bannerthree":
                createbanners("bannerthree");
                break;

            case "bannerfour":
                createbanners("bannerfour");
                break;

            case "bannerfive":
                createbanners("bannerfive");
                break;

            case "product2":
                createproductgrid("product2");
                break;

            case "product3":
                createproductgrid("product3");
                break;

            case "product4":
                createproductgrid("product4");
                break;

            case "footer":
                try {
                    // Footer block with an image and optional text, shown only when its status is
                    // 1.
                    JSONObject footer = Objects.requireNonNull(object).getJSONObject("home").getJSONObject("footer");
                    if (footer.getInt("status") == 1) {
                        View vi = View.inflate(Ced_HomePage.this, R.layout.magenative_homepage_footer, null);
                        ImageView footer_image = vi.findViewById(R.id.MageNative_footer_image);
                        TextView title = vi.findViewById(R.id.MageNative_footer_title);
                        Objects.requireNonNull(setting).setFontforTextviews(title, getResources().getString(R.string.app_font), Objects.requireNonNull(Ced_HomePage.this));

                        Glide.with(Ced_HomePage.this)
                                .load(footer.getString("footer_image_url").trim())
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .into(footer_image);
                        // Empty footer_text hides the title, while the image is loaded and shown
                        // either way.
                        if (footer.getString("footer_text").isEmpty()) {
                            title.setVisibility(View.GONE);
                        }
                        title.setText(footer.getString("footer_text"));
                        mainparent.addView(vi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    // create category grid view on home page
    private void createcategorygrid(String viewname) {

        // Builds a two-column grid of categories from home.<viewname>, for example
        // home.category_grid or home.category_grid2.
        try {
            JSONObject jb2 = Objects.requireNonNull(object).getJSONObject("home").getJSONObject(viewname);
            if (jb2.getInt("status") == 1) {
                View vi = View.inflate(Ced_HomePage.this, R.layout.magenative_homepage_categories, null);

                TextView head = vi.findViewById(R.id.head);
                TextView subtittle = vi.findViewById(R.id.subtittle);

                // This untrimmed text is replaced by the trimmed value below whenever sub_title is
                // non-empty.
                subtittle.setText(jb2.getString("sub_title"));
                Objects.requireNonNull(setting).setFontforTextviews(head, getResources().getString(R.string.app_font), Objects.requireNonNull(Ced_HomePage.this));
                setting.setFontforTextviews(subtittle, getResources().getString(R.string.app_font), Ced_HomePage.this);

                // An empty title hides both heading and subtitle, but the sub_title check below
                // runs afterwards and shows the subtitle again if it is non-empty. For example,
                // title "" with sub_title "New" ends with the heading hidden and "New" visible.
                if (jb2.getString("title").isEmpty()) {
                    head.setVisibility(View.GONE);
                    subtittle.setVisibility(View.GONE);
                } else {
                    head.setVisibility(View.VISIBLE);
                    head.setText(jb2.getString("title").trim());
                }

                if (jb2.getString("sub_title").isEmpty()) {
                    subtittle.setVisibility(View.GONE);
                } else {
                    subtittle.setVisibility(View.VISIBLE);
                    subtittle.setText(jb2.getString("sub_title").trim());

                }


                RecyclerView categoryGrid = vi.findViewById(R.id.MageNative_homepage_products);
                categoryGrid.setHasFixedSize(true);
                // Two spans per row, so six categories fill three rows.
                categoryGrid.setLayoutManager(new GridLayoutManager(Ced_HomePage.this, 2));
                JSONArray grid_categories = jb2.getJSONArray("category_grids");
                // The grid is added only when there is at least one category; an empty list drops
                // it even when status is 1.
                if (grid_categories.length() > 0) {
                    Ced_RecyclerView_Category_Adapter adapter = new Ced_RecyclerView_Category_Adapter(Ced_HomePage.this, grid_categories, "from_home_page");
                    // Nested scrolling is off so the grid moves with the page instead of scrolling
                    // on its own.
                    categoryGrid.setNestedScrollingEnabled(false);
                    categoryGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mainparent.addView(vi);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // create product grid view on home page
    private void createproductgrid(String sectionKey) {
        // Uses the same heading rules as the category grid, including the hidden heading with a
        // visible subtitle, but shows home.<sectionKey>.products in a single horizontal row.
        try {
            JSONObject jb = Objects.requireNonNull(object).getJSONObject("home").getJSONObject(sectionKey);
            if (jb.getInt("status") == 1) {
                View vi = View.inflate(Ced_HomePage.this, R.layout.magenative_homepage_products, null);
                TextView head = vi.findViewById(R.id.head);
                TextView subtittle = vi.findViewById(R.id.subtittle);

                subtittle.setText(jb.getString("sub_title"));
                Objects.requireNonNull(setting).setFontforTextviews(head, getResources().getString(R.string.app_font), Objects.requireNonNull(Ced_HomePage.this));
                setting.setFontforTextviews(subtittle, getResources().getString(R.string.app_font), Ced_HomePage.this);


                if (jb.getString("title").isEmpty()) {
                    head.setVisibility(View.GONE);
                    subtittle.setVisibility(View.GONE);
                } else {
                    head.setVisibility(View.VISIBLE);
                    head.setText(jb.getString("title").trim());
                }

                if (jb.getString("sub_title").isEmpty()) {
                    subtittle.setVisibility(View.GONE);
                } else {
                    subtittle.setVisibility(View.VISIBLE);
                    subtittle.setText(jb.getString("sub_title").trim());
                }
                RecyclerView productRow = vi.findViewById(R.id.MageNative_homepage_products);
                productRow.setHasFixedSize(true);
                // Horizontal and not reversed, so the first product sits at the start edge and the
                // row scrolls sideways.
                productRow.setLayoutManager(new LinearLayoutManager(Ced_HomePage.this, LinearLayoutManager.HORIZONTAL, false));
                JSONArray products = jb.getJSONArray("products");
                // A row with no products is never added to the page.
                if (products.length() > 0) {
                    Ced_RecyclerView_Adapter adapter = new Ced_RecyclerView_Adapter(Ced_HomePage.this, products, "from_home_page");
                    productRow.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mainparent.addView(vi);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // create banner/image slider for home page
    private void createbanners(String sectionKey) {
        // Each entry of the banners array becomes its own SliderLayout inside one shared
        // container, and the heading is applied once for the whole section.
        try {
            JSONObject bannerSection = Objects.requireNonNull(object).getJSONObject("home").getJSONObject(sectionKey);
            if (bannerSection.getInt("status") == 1) {
                View v = View.inflate(Ced_HomePage.this, R.layout.linear, null);
                LinearLayout slidercategoriescontainer = v.findViewById(R.id.bannercontainers);
                JSONArray banners = bannerSection.getJSONArray("banners");
                TextView head = v.findViewById(R.id.head);
                TextView subtittle = v.findViewById(R.id.subtittle);
                Objects.requireNonNull(setting).setFontforTextviews(head, getResources().getString(R.string.app_font), Objects.requireNonNull(Ced_HomePage.this));
                setting.setFontforTextviews(subtittle, getResources().getString(R.string.app_font), Ced_HomePage.this);

                if (banners.length() > 0) {

                    if (bannerSection.getString("title").isEmpty()) {
                        head.setVisibility(View.GONE);
                        subtittle.setVisibility(View.GONE);

                    } else {
                        head.setVisibility(View.VISIBLE);
                        head.setText(bannerSection.getString("title"));
                    }

                    if (bannerSection.getString("sub_title").isEmpty()) {
                        subtittle.setVisibility(View.GONE);
                    } else {
                        subtittle.setVisibility(View.VISIBLE);
                        subtittle.setText(bannerSection.getString("sub_title"));

                    }

                    for (int j = 0; j < banners.length(); j++) {
                        // Each banner object must have a slides array; a missing one throws and
                        // drops the whole section, because nothing reaches mainparent until the
                        // end.
                        JSONArray sliderbanners = banners.getJSONObject(j).getJSONArray("slides");
                        View vi = View.inflate(Ced_HomePage.this, R.layout.magenative_homepage_banners, null);
                        SliderLayout sliderLayout = vi.findViewById(R.id.slider);
                        // A banner with no slides is inflated but never added to the container.
                        if (sliderbanners.length() > 0) {
                            for (int k = 0; k < sliderbanners.length(); k++) {
                                JSONObject sliderbanner = sliderbanners.getJSONObject(k);
                                DefaultSliderView slideView = new DefaultSliderView(Ced_HomePage.this);
                                slideView.description(sliderbanner.getString("title")).image(sliderbanner.getString("image").trim()).setScaleType(BaseSliderView.ScaleType.Fit);
                                // A new Bundle is attached first so that getBundle() on the next
                                // line returns it for storing the link.
                                slideView.bundle(new Bundle());
                                // link_type and link_id are joined with "#"; for example, type
                                // product and id 7 give "product#7", which the click listener
                                // splits again.
                                slideView.getBundle().putString("link_typeandid", sliderbanner.getString("link_type") + "#" + sliderbanner.getString("link_id"));
                                slideView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(@NonNull BaseSliderView slider) {
                                        // The link was packed as "type#id" when the slide was
                                        // built and is split back here. For example, "category#12"
                                        // gives ["category", "12"]. link_id must be non-empty and
                                        // free of "#": split drops trailing empty strings, so
                                        // "product#" yields one element and linkParts[1] throws.
                                        String[] linkParts = Objects.requireNonNull(slider.getBundle().getString("link_typeandid")).split("#");
                                        // The three checks are independent; a link_type other than
                                        // category, product or static opens nothing.
                                        if (linkParts[0].equals("category")) {
                                            Intent intent = new Intent(Ced_HomePage.this, Ced_ProductListing.class);
                                            intent.putExtra("cat_id", linkParts[1]);
                                            startActivity(intent);
                                        }
                                        if (linkParts[0].equals("product")) {
                                            Intent i = new Intent(Ced_HomePage.this, Ced_ProductView.class);
                                            i.putExtra("product_id", linkParts[1]);
                                            startActivity(i);

                                        }
                                        if (linkParts[0].equals("static")) {

                                            Intent i = new Intent(Ced_HomePage.this, Ced_Weblink.class);
                                            i.putExtra("link", linkParts[1]);
                                            startActivity(i);
                                        }
                                    }
                                });
                                sliderLayout.addSlider(slideView);
                            }
                            // Only bannerone uses the DepthPage transition; the other four banner
                            // keys all use RotateDown.
                            if (sectionKey.equalsIgnoreCase("bannerone")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                            }
                            if (sectionKey.equalsIgnoreCase("bannertwo")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }

                            if (sectionKey.equalsIgnoreCase("bannerthree")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }

                            if (sectionKey.equalsIgnoreCase("bannerfour")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }

                            if (sectionKey.equalsIgnoreCase("bannerfive")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }

                            sliderLayout.setDuration(1);
                            slidercategoriescontainer.addView(vi);
                        }
                    }
                    // The section is added only if at least one banner had slides, so a list of
                    // banners that are all empty shows nothing.
                    if (slidercategoriescontainer.getChildCount() > 0) {
                        mainparent.addView(v);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // setup tabs for navigation
    private void setupTabIcons() {
        // Replaces the default tab labels with the custom_tab layout. It needs tabs 0 and 1 from
        // setupWithViewPager, and requireNonNull throws if either is missing.
        View inflate = View.inflate(this, R.layout.custom_tab, null);
        TextView textView = inflate.findViewById(R.id.tab);
        textView.setText(getResources().getString(R.string.home));
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(inflate);
        inflate = View.inflate(this, R.layout.custom_tab, null);
        TextView textView1 = inflate.findViewById(R.id.tab);
        textView1.setText(getResources().getString(R.string.categories));
        // Only the Categories label starts gray, matching the colour onTabUnselected applies,
        // since the pager opens on page 0.
        textView1.setTextColor(getResources().getColor(R.color.main_color_gray));
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(inflate);
    }

    // option menu handler
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Each handled item returns true to mark the event consumed; any other id is passed on to the
     * navigation parent.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.MageNative_action_search:
                // User chose the "Search" item, show the search screen
                Intent isearch = new Intent(getApplicationContext(), Ced_Search.class);
                // SINGLE_TOP reuses a search screen that is already on top of the stack instead of
                // stacking a second one.
                isearch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(isearch);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;

            case android.R.id.home:
                // Home/up navigation closes this screen
                finish();
                return true;
            case R.id.wishlist:
                // A tap on wishlist by a guest opens nothing but still returns true, so the event
                // is consumed without navigation.
                if (session_management.isLoggedIn()) {
                    Intent i2 = new Intent(this, Ced_WishListing.class);
                    i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i2);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onResume() {
        // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, so the menu is
        // rebuilt each time the screen resumes.
        invalidateOptionsMenu();
        super.onResume();
    }

    /**
     * Supplies the two pages. A FragmentPagerAdapter keeps created fragments in the
     * FragmentManager and reuses them, so getItem runs only when a page is first needed.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tittles[position];
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // Position 0 yields the Home fragment and 1 the Categories fragment; any other
            // position returns null, which getCount keeps the pager from requesting.
            switch (position) {
                case 0:
                    return new Ced_Home();
                case 1:
                    return new Ced_Categories();

            }
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the two getItem cases, the two tittles entries and the two
            // custom tabs from setupTabIcons.
            return 2;
        }
    }
}
