/*
 * Builds a scrolling home screen from one JSON response fetched from the "magenative/home"
 * endpoint. onCreateView binds the views and starts the request. The async callback parses the
 * reply into the shared object field, and homePageResponse walks the keys of its "sort_order"
 * object, handing each key to createsection. createsection sends each key to a builder for
 * banners, category strips, category grids, product rows or the footer; each builder reads its own
 * block under "home", skips it unless its status is 1, and appends a section to mainparent, so
 * sections appear in key order. Pull-to-refresh empties mainparent and repeats the same request.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Home extends Fragment {
    @NonNull
    private String home_page_url = "";
    @Nullable
    private JSONObject object = null;
    @Nullable
    private Ced_FontSetting setting = null;
    @Nullable
    private SwipeRefreshLayout swiperefresh = null;
    /**
     * Container that receives each built section in turn; onRefresh clears it before fetching
     * again.
     */
    private LinearLayout mainparent;
    /**
     * Wrapper made visible only once a response reports success.
     */
    LinearLayout main_layout;
    Button back_to_top;
    ScrollView scroll;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this
     * constructor has to stay.
     */
    public Ced_Home() {
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        // The inflated view is not attached here (false); the framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.magenative_homepage , container , false);
        // The resource is joined as-is, so base_url must already end with the separator this path
        // expects.
        home_page_url = getResources().getString(R.string.base_url) + "magenative/home";
        mainparent = view.findViewById(R.id.mainparent);
        main_layout = view.findViewById(R.id.main_layout);
        swiperefresh = view.findViewById(R.id.swiperefresh);
        back_to_top = view.findViewById(R.id.back_to_top);
        setting = new Ced_FontSetting();
        scroll = view.findViewById(R.id.scroll);
        // The first fetch starts once the views are bound. Every field above must be set before
        // this call, since the callback and builders use mainparent, main_layout, setting and
        // swiperefresh.
        homePageRequest();
        Objects.requireNonNull(swiperefresh).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the sections on screen, if any, and re-fetches. Clearing
                // first keeps a refresh from stacking a second copy of every section.
                if (mainparent.getChildCount() > 0) {
                    mainparent.removeAllViews();
                }
                Log.i("Refresh" , "onRefresh called from SwipeRefreshLayout");
                homePageRequest();
            }
        });
        back_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps the outer ScrollView to its top edge.
                scroll.fullScroll(View.FOCUS_UP);
            }
        });
        return view;
    }

    private void homePageRequest() {
        // A new request object is created on each call, so every refresh issues a fresh request,
        // and its reply arrives in processFinish.
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    // homePageResponse catches its own parse errors, so the spinner below is still
                    // stopped when the reply is not valid JSON or does not report success.
                    homePageResponse(output.toString());
                    Objects.requireNonNull(swiperefresh).setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } , Objects.requireNonNull(getActivity())).execute(home_page_url);
    }

    private void homePageResponse(@NonNull String output) {
        try {
            object = new JSONObject(output);
            // Any other value of "success" leaves main_layout as it was and builds nothing.
            if (object.getString("success").equals("true")) {
                main_layout.setVisibility(View.VISIBLE);
                // Only the key names of "sort_order" matter; their values are never read. For keys
                // "bannerone" and "product", this builds the first banner section and then the
                // first product row, in the order names() reports them.
                JSONArray array = object.getJSONObject("sort_order").names();
                Log.i("showing_order" , array + "");
                for (int x = 0; x < array.length(); x++) {
                    createsection(array.getString(x));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys that match no case are ignored. Several keys share one builder and differ only in which
     * "home" block that builder reads.
     */
    private void createsection(@NonNull String section) {
        switch (section) {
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
            case "category":
                try {
                    // If "home" or "category" is missing, getJSONObject throws and the catch below
                    // drops only this section; the remaining keys still build.
                    JSONObject categories = Objects.requireNonNull(object).getJSONObject("home").getJSONObject("category");
                    int status = categories.getInt("status");
                    if (status == 1) {
                        // The section is inflated without a parent and joins the screen only when
                        // it is added to mainparent, after all its tiles are in.
                        View view = View.inflate(getActivity() , R.layout.slidercategories , null);
                        LinearLayout layout = view.findViewById(R.id.slidercategoriescontainer);
                        TextView mainhead = view.findViewById(R.id.head);
                        TextView subhead = view.findViewById(R.id.subtittle);
                        Objects.requireNonNull(setting).setFontforTextviews(mainhead , getResources().getString(R.string
                                .app_font) , Objects.requireNonNull(getActivity()));
                        setting.setFontforTextviews(subhead , getResources().getString(R.string.app_font) , getActivity());
                        JSONArray category_array = categories.getJSONArray("categories");
                        // With an empty "categories" array nothing is added, not even the
                        // headings.
                        if (category_array.length() > 0) {
                            if (categories.getString("sub_title").isEmpty()) {
                                subhead.setVisibility(View.GONE);
                            } else {
                                subhead.setVisibility(View.VISIBLE);
                                subhead.setText(categories.getString("sub_title"));
                            }
                            if (categories.getString("title").isEmpty()) {
                                mainhead.setVisibility(View.GONE);
                            } else {
                                mainhead.setVisibility(View.VISIBLE);
                                mainhead.setText(categories.getString("title"));
                            }
                            for (int x = 0; x < category_array.length(); x++) {
                                final JSONObject categories_elements = category_array.getJSONObject(x);
                                // One tile per category, appended to the strip container in array
                                // order.
                                View view1 = View.inflate(getActivity() , R.layout.magenative_homepage_topcategories , null);
                                ImageView category_image = view1.findViewById(R.id.category_image);
                                final TextView finalCat_title = view1.findViewById(R.id.categoryname);
                                // The category id is kept as the text of this view so the click
                                // listener can read it back later, together with the name.
                                final TextView finalCat_id = view1.findViewById(R.id.categoryid);
                                finalCat_title.setText(categories_elements.getString("name"));
                                finalCat_id.setText(categories_elements.getString("category_id"));
                                // The URL is trimmed before loading; the placeholder shows while
                                // loading and on failure, and DiskCacheStrategy.ALL keeps both the
                                // source and the transformed image on disk.
                                Glide.with(getActivity()).load(categories_elements.getString("image").trim()).thumbnail(0.5f).crossFade()
                                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).bitmapTransform(new
                                        GlideCircleTransformation(getActivity())).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(category_image);
                                layout.addView(view1);
                                view1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the product listing with this tile's id and name,
                                        // using the slide-in and slide-out animation pair.
                                        Intent intent = new Intent(getActivity() , Ced_ProductListing.class);
                                        intent.putExtra("cat_id" , finalCat_id.getText().toString());
                                        intent.putExtra("cat_name" , finalCat_title.getText().toString());
                                        Objects.requireNonNull(getActivity()).startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.magenative_slide_in , R.anim.magenative_slide_out);
                                    }
                                });
                            }
                            mainparent.addView(view);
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
            case "footer":
                try {
                    JSONObject footer = Objects.requireNonNull(object).getJSONObject("home").getJSONObject("footer");
                    // The footer is built only when its status is 1; any other status adds
                    // nothing.
                    if (footer.getInt("status") == 1) {
                        View view = View.inflate(getActivity() , R.layout.magenative_homepage_footer , null);
                        ImageView footer_image = view.findViewById(R.id.MageNative_footer_image);
                        TextView footer_text = view.findViewById(R.id.MageNative_footer_title);
                        Objects.requireNonNull(setting).setFontforTextviews(footer_text , getResources().getString(R.string
                                .app_font) , Objects.requireNonNull(getActivity()));
                        // Glide shows the placeholder while the footer image loads and also if the
                        // load fails.
                        Glide.with(getActivity()).load(footer.getString("footer_image_url").trim())
                                .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(footer_image);
                        // Empty footer text hides the label, though the empty text is still set
                        // below; the image is loaded either way.
                        if (footer.getString("footer_text").isEmpty()) {
                            footer_text.setVisibility(View.GONE);
                        }
                        footer_text.setText(footer.getString("footer_text"));
                        mainparent.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "category_grid2":
                createcategorygrid("category_grid2");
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
        }
    }

    /**
     * Builds a two-column grid of categories from the "home" block named by key; it serves both
     * "category_grid" and "category_grid2".
     */
    private void createcategorygrid(String key) {
        try {
            JSONObject category_grid = Objects.requireNonNull(object).getJSONObject("home").getJSONObject(key);
            if (category_grid.getInt("status") == 1) {
                View view = View.inflate(getActivity() , R.layout.magenative_homepage_categories , null);
                TextView mainhead = view.findViewById(R.id.head);
                TextView subhead = view.findViewById(R.id.subtittle);
                subhead.setText(category_grid.getString("sub_title"));
                Objects.requireNonNull(setting).setFontforTextviews(mainhead , getResources().getString(R.string
                        .app_font) , Objects.requireNonNull(getActivity()));
                setting.setFontforTextviews(subhead , getResources().getString(R.string.app_font) , getActivity());
                // An empty title hides both headings, but the subtitle check that follows decides
                // the subtitle on its own: with title "" and sub_title "New", the subtitle ends up
                // visible showing "New".
                if (category_grid.getString("title").isEmpty()) {
                    mainhead.setVisibility(View.GONE);
                    subhead.setVisibility(View.GONE);
                } else {
                    mainhead.setVisibility(View.VISIBLE);
                    mainhead.setText(category_grid.getString("title").trim());
                }
                if (category_grid.getString("sub_title").isEmpty()) {
                    subhead.setVisibility(View.GONE);
                } else {
                    subhead.setVisibility(View.VISIBLE);
                    subhead.setText(category_grid.getString("sub_title").trim());
                }
                RecyclerView recyclerView = view.findViewById(R.id.MageNative_homepage_products);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity() , 2));
                JSONArray category_grids = category_grid.getJSONArray("category_grids");
                // The section is added only when the grid has at least one entry.
                if (category_grids.length() > 0) {
                    Ced_RecyclerView_Category_Adapter adapter = new Ced_RecyclerView_Category_Adapter(getActivity() ,
                            category_grids ,
                            "from_home_page");
                    // Turning off nested scrolling lets the outer ScrollView take every scroll
                    // gesture while the grid lays out inside it.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mainparent.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a horizontal product row for "product" through "product4". Its heading rules match
     * createcategorygrid: an empty title hides both headings unless sub_title is non-empty.
     */
    private void createproductgrid(String key) {
        try {
            JSONObject product = Objects.requireNonNull(object).getJSONObject("home").getJSONObject(key);
            if (product.getInt("status") == 1) {
                View view = View.inflate(getActivity() , R.layout.magenative_homepage_products , null);
                TextView mainhead = view.findViewById(R.id.head);
                TextView subhead = view.findViewById(R.id.subtittle);
                subhead.setText(product.getString("sub_title"));
                Objects.requireNonNull(setting).setFontforTextviews(mainhead , getResources().getString(R.string
                        .app_font) , Objects.requireNonNull(getActivity()));
                setting.setFontforTextviews(subhead , getResources().getString(R.string.app_font) , getActivity());
                if (product.getString("title").isEmpty()) {
                    mainhead.setVisibility(View.GONE);
                    subhead.setVisibility(View.GONE);
                } else {
                    mainhead.setVisibility(View.VISIBLE);
                    mainhead.setText(product.getString("title").trim());
                }
                if (product.getString("sub_title").isEmpty()) {
                    subhead.setVisibility(View.GONE);
                } else {
                    subhead.setVisibility(View.VISIBLE);
                    subhead.setText(product.getString("sub_title").trim());
                }
                RecyclerView recyclerView = view.findViewById(R.id.MageNative_homepage_products);
                recyclerView.setHasFixedSize(true);
                // Horizontal, not reversed, so products run left to right in array order.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity() , LinearLayoutManager.HORIZONTAL ,
                        false));
                JSONArray products = product.getJSONArray("products");
                // An empty "products" array produces no section at all.
                if (products.length() > 0) {
                    Ced_RecyclerView_Adapter adapter = new Ced_RecyclerView_Adapter(getActivity() , products , "from_home_page");
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    mainparent.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one banner section. Each entry in "banners" gets its own slider of slides, and
     * identifier selects both the "home" block and the page transition.
     */
    private void createbanners(final String identifier) {
        try {
            JSONObject bannerSection = Objects.requireNonNull(object).getJSONObject("home").getJSONObject(identifier);
            if (bannerSection.getInt("status") == 1) {
                // The inflated layout holds the headings and the container that collects one
                // slider per banner.
                View view = View.inflate(getActivity() , R.layout.linear , null);
                LinearLayout layout = view.findViewById(R.id.bannercontainers);
                JSONArray banners = bannerSection.getJSONArray("banners");
                TextView mainhead = view.findViewById(R.id.head);
                TextView subhead = view.findViewById(R.id.subtittle);
                Objects.requireNonNull(setting).setFontforTextviews(mainhead , getResources().getString(R.string
                        .app_font) , Objects.requireNonNull(getActivity()));
                setting.setFontforTextviews(subhead , getResources().getString(R.string.app_font) , getActivity());
                // With no banners, nothing is added for this section.
                if (banners.length() > 0) {
                    if (bannerSection.getString("title").isEmpty()) {
                        mainhead.setVisibility(View.GONE);
                        subhead.setVisibility(View.GONE);
                    } else {
                        mainhead.setVisibility(View.VISIBLE);
                        mainhead.setText(bannerSection.getString("title"));
                    }
                    if (bannerSection.getString("sub_title").isEmpty()) {
                        subhead.setVisibility(View.GONE);
                    } else {
                        subhead.setVisibility(View.VISIBLE);
                        subhead.setText(bannerSection.getString("sub_title"));
                    }
                    for (int x = 0; x < banners.length(); x++) {
                        JSONObject element = banners.getJSONObject(x);
                        JSONArray slides = element.getJSONArray("slides");
                        View view1 = View.inflate(getActivity() , R.layout.magenative_homepage_banners , null);
                        SliderLayout sliderLayout = view1.findViewById(R.id.slider);
                        // A banner whose "slides" array is empty gets no slider view, so the
                        // container only receives banners with at least one slide.
                        if (slides.length() > 0) {
                            for (int i = 0; i < slides.length(); i++) {
                                final JSONObject slide = slides.getJSONObject(i);
                                DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                                defaultSliderView.description(slide.getString("title")).image(slide.getString("image").trim()).setScaleType
                                        (BaseSliderView.ScaleType.Fit);
                                // Each slide gets its own Bundle so that it carries its own link
                                // to the click listener.
                                defaultSliderView.bundle(new Bundle());
                                // Stored as "<link_type>#<link_id>" and split again on click
                                defaultSliderView.getBundle().putString("link_typeandid", slide.getString("link_type") + "#" + slide
                                        .getString("link_id"));
                                defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(@NonNull BaseSliderView slider) {
                                        // Splitting on "#" recovers the two parts: "category#12"
                                        // gives type "category" and id "12". The type picks the
                                        // screen: a category listing, a product view or a web
                                        // link. Any other type does nothing.
                                        String[] values_array = Objects.requireNonNull(slider.getBundle().getString("link_typeandid"))
                                                .split("#");
                                        if (values_array[0].equals("category")) {
                                            Intent intent = new Intent(getActivity() , Ced_ProductListing.class);
                                            intent.putExtra("cat_id" , values_array[1]);
                                            startActivity(intent);
                                        }
                                        if (values_array[0].equals("product")) {
                                            Intent intent = new Intent(getActivity() , Ced_ProductView.class);
                                            intent.putExtra("product_id" , values_array[1]);
                                            startActivity(intent);
                                        }
                                        if (values_array[0].equals("static")) {
                                            Intent intent = new Intent(getActivity() , Ced_Weblink.class);
                                            intent.putExtra("link" , values_array[1]);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                sliderLayout.addSlider(defaultSliderView);
                            }
                            // bannerone uses the DepthPage transition; every other banner key uses
                            // RotateDown.
                            if (identifier.equalsIgnoreCase("bannerone")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                            }
                            if (identifier.equalsIgnoreCase("bannertwo")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }
                            if (identifier.equalsIgnoreCase("bannerthree")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }
                            if (identifier.equalsIgnoreCase("bannerfour")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }
                            if (identifier.equalsIgnoreCase("bannerfive")) {
                                sliderLayout.setPresetTransformer(SliderLayout.Transformer.RotateDown);
                            }
                            sliderLayout.setDuration(1L);
                            layout.addView(view1);
                        }
                    }
                    // The whole section, headings included, is added only if at least one banner
                    // produced a slider, so banners that all lack slides show nothing.
                    if (layout.getChildCount() > 0) {
                        mainparent.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
