/*
 * Lists the child categories of the category given in the "cat_id" extra. One request to the
 * category list URL, with parent_id set to that id, returns the categories, which are shown
 * through Ced_Category_Adapter. If the response also has products, a header row with the parent's
 * image links to the parent's own product listing. Tapping a row opens a product listing for a
 * leaf category, or another copy of this screen for a deeper level, passing the id, name and image
 * URL along.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_SubCategories extends Ced_NavigationActivity {

    @NonNull
    private String category_url = "";
    private ListView category_list;
    @Nullable
    private Ced_Category_Adapter adapter = null;
    /**
     * Image URL of the parent category, taken from the "imageurl" extra and shown in the header
     * row.
     */
    private String imageurl = "";
    @Nullable
    private Ced_FontSetting setting = null;


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        LayoutInflater inflater = this.getLayoutInflater();
        inflater.inflate(R.layout.magenative_subcategory, contentFrameLayout, true);
        showbackbutton();

        setting = new Ced_FontSetting();
        showTittle(getIntent().getStringExtra("cat_name"));
        imageurl = getIntent().getStringExtra("imageurl");
        // parent_id is joined to the path with "&", and the cat_id extra supplies its value.
        category_url = getResources().getString(R.string.base_url) + "magenative/category/lists" + "&parent_id=" + getIntent().getStringExtra("cat_id");
        category_list = (ListView) findViewById(R.id.categories_list);
        category_list.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        category_list.setDividerHeight(0);
        // The RecyclerView is inflated from its own layout with a null parent and is not added to
        // this activity's views.
        RecyclerView recyclerView = View.inflate(Ced_SubCategories.this, R.layout.magenative_homepage_products, null).findViewById(R.id.MageNative_homepage_products);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(Ced_SubCategories.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager1);
        createSubCategoryRequest();

        category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, @NonNull View v, int position, long id) {
                TextView catid = (TextView) v.findViewById(R.id.cat_id);
                TextView haschild = (TextView) v.findViewById(R.id.has_child);
                TextView catname = (TextView) v.findViewById(R.id.cat_title);
                TextView img = (TextView) v.findViewById(R.id.imageurl);

                Intent myIntent;
                // A has_child of "0" marks a leaf, which opens the product listing. Any other
                // text, including an empty one, opens another level of subcategories.
                if (haschild.getText().toString().equals("0")) {
                    myIntent = new Intent(Ced_SubCategories.this, Ced_ProductListing.class);
                } else {
                    myIntent = new Intent(Ced_SubCategories.this, Ced_SubCategories.class);
                }
                // The id, name and image URL come from the TextViews of the tapped row and become
                // the extras of the next screen.
                myIntent.putExtra("cat_id", catid.getText().toString());
                myIntent.putExtra("cat_name", catname.getText().toString());
                myIntent.putExtra("imageurl", img.getText().toString());
                startActivity(myIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
    }

    private void createSubCategoryRequest() {
        MageNative_ClientRequestResponse clientRequestResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        JSONArray categories = jsonObject.getJSONArray("categories");
                        adapter = new Ced_Category_Adapter(Ced_SubCategories.this, categories, true);
                        // The products array is used only for its length. If the key is missing,
                        // getJSONArray throws, the list gets no adapter and stays empty.
                        JSONArray products = jsonObject.getJSONArray("products");

                            if (products.length() > 0) {
                                // The header is built only when this category has products of its
                                // own.
                                View headerview = View.inflate(Ced_SubCategories.this, R.layout.magenative_sub_cat, null);
                                ImageView categoryimg = (ImageView) headerview.findViewById(R.id.cat_image);
                                TextView catname = (TextView) headerview.findViewById(R.id.cat_title);
                                Objects.requireNonNull(setting).setFontforTextviews(catname, getResources().getString(R.string.app_font), Ced_SubCategories.this);
                                // Loading images from url into imageview
                                Glide.with(Ced_SubCategories.this).load(imageurl).thumbnail(0.5f)
                                        .crossFade()
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .bitmapTransform(new GlideCircleTransformation(Ced_SubCategories.this))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(categoryimg);

                                // The header opens the listing for this screen's own category,
                                // using the extras this activity was started with.
                                headerview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent myIntent = new Intent(Ced_SubCategories.this, Ced_ProductListing.class);
                                        myIntent.putExtra("cat_id", getIntent().getStringExtra("cat_id"));
                                        myIntent.putExtra("cat_name", getIntent().getStringExtra("cat_name"));
                                        startActivity(myIntent);
                                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    }
                                });


                                // The header is added before setAdapter below. Older ListView
                                // versions throw if a header is added after the adapter is set.
                                category_list.addHeaderView(headerview);


                            }


                            // setting the adapter for ListView of the activity
                            category_list.setAdapter(adapter);

                    }
                } catch (Exception e) {
                    // Errors are only printed, and the list stays empty.
                    e.printStackTrace();
                }
            }
        }, this);

        clientRequestResponse.execute(category_url);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Returning false means no options menu is shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        //Prevent opening the menu on screen
        return false;
    }


}
