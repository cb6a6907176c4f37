/*
 * Shows the products of one category in a grid, fetched page by page with POST requests to the
 * store's product list endpoint. A single request map, data, holds category_id, page and any sort,
 * order and filter values. The sort dialog, the filter panel buttons and the end-of-grid scroll
 * handler all edit that map and call createProductListRequest. Sorting, filtering and clearing
 * restart at page 1 with an emptied list as a "firstrequest", while scrolling asks for the next
 * page. The response callback appends rows to the shared list and calls onResume, which rebuilds
 * the grid adapter, and the load flag keeps at most one scroll request pending.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_ProductListing extends Ced_NavigationActivity {

    /**
     * Static and shared. onCreate replaces both, and onResume points them back at this screen's
     * own list and map, kept below, so a second listing opened from this one leaves it its list.
     */
    @Nullable
    public static ArrayList<HashMap<String, String>> arraylist;
    @Nullable
    public static LinkedHashMap<String, Integer> productID_position;
    private ArrayList<HashMap<String, String>> ownlist;
    private LinkedHashMap<String, Integer> ownpositions;
    private GridView grid;
    private Ced_Session_Management management;
    /**
     * Last requested page number, starting at 1 and reset to 1 by every sort, filter or clear.
     */
    private int current = 1;
    private String category_id = "";
    @NonNull
    private String url = "";
    private Dialog listDialog;
    /**
     * True when the scroll handler may ask for another page. It is set false while a page request
     * is pending and after an empty or failed scroll page, and true again after a non-empty page
     * or a restart.
     */
    private boolean load = true;
    @Nullable
    private HashMap<String, String> data = null;
    /**
     * Sort and filter definitions from the most recent non-empty first-page response; both are
     * null until one arrives.
     */
    @Nullable
    private JSONArray sort = null;
    @Nullable
    private JSONArray filters_array = null;
    @Nullable
    private LinearLayout filters = null;
    private String sortvalue = "";
    private String order = "";
    @Nullable
    private ScrollView mainview = null;
    /**
     * Filter ids ticked in the panel, kept as strings. They survive closing the panel and are sent
     * only when Apply is pressed.
     */
    @Nullable
    private ArrayList<String> filterlist = null;
    /**
     * True while the filter panel is shown, so Back closes the panel instead of the screen.
     */
    private boolean filterviewopen = false;
    private String tittle = " ";
    @Nullable
    private Ced_FontSetting setting = null;
    @Nullable
    private RelativeLayout MageNative_main=null;

    /**
     * Joins the items with commas and cuts the trailing one, e.g. ["4","9"] gives "4,9". The list
     * must not be empty, since the cut would then ask for length -1; the only caller checks the
     * size first.
     */
    private static String convertToString(@NonNull ArrayList<String> list) {
        StringBuilder res = new StringBuilder();
        for (String strCur : list) {
            res.append(strCur).append(",");
        }
        res.setLength(res.length() - 1);
        return res.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the grid layout into the drawer activity's frame container, so the views looked
        // up below exist only after this call.
        inflater.inflate(R.layout.magenative_gridview, contentFrameLayout, true);
        showbackbutton();
        MageNative_main = findViewById(R.id.MageNative_main);
        // The category name becomes the title; without it the title stays a single space.
        if (getIntent().getStringExtra("cat_name") != null) {
            tittle = getIntent().getStringExtra("cat_name");
        }
        TextView sortname = findViewById(R.id.MageNative_sortproduct);
        TextView filter = findViewById(R.id.MageNative_filterproduct);
        setting = new Ced_FontSetting();
        setting.setFontforTextviews(sortname, getResources().getString(R.string.app_font), this);
        setting.setFontforTextviews(filter, getResources().getString(R.string.app_font), this);
        showTittle(tittle);
        setting = new Ced_FontSetting();

        management = new Ced_Session_Management(Ced_ProductListing.this);
        grid = findViewById(R.id.grid);
        RelativeLayout sortsection = findViewById(R.id.MageNative_sortsection);
        RelativeLayout filtersection = findViewById(R.id.MageNative_filtersection);
        TextView applyfilter = findViewById(R.id.MageNative_applyfilter);
        TextView clearallfilter = findViewById(R.id.MageNative_clearfilter);
        mainview = findViewById(R.id.mainview);
        filters = findViewById(R.id.filters);
        filterlist = new ArrayList<>();
        applyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterviewopen = false;
                // With ticks, the existing map is kept, so a chosen sort and order go along with
                // the new filter string.
                if (filterlist.size() > 0) {
                    String filtervalues = convertToString(filterlist);
                    current = 1;
                    load = true;
                    Objects.requireNonNull(data).put("page", String.valueOf(current));
                    data.put("filter", filtervalues);
                    Objects.requireNonNull(arraylist).clear();
                    Objects.requireNonNull(mainview).setVisibility(View.GONE);
                    createProductListRequest(url, "firstrequest", data);
                } else {
                    Objects.requireNonNull(mainview).setVisibility(View.GONE);
                    // With no ticks the map is rebuilt from category and page alone, which drops
                    // an earlier filter and any sort as well.
                    data = new HashMap<>();
                    current = 1;
                    load = true;
                    data.put("category_id", category_id);
                    data.put("page", String.valueOf(current));
                    Objects.requireNonNull(arraylist).clear();
                    createProductListRequest(url, "firstrequest", data);
                }

            }
        });
        clearallfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterviewopen = false;
                Objects.requireNonNull(mainview).setVisibility(View.GONE);
                // Replacing the map drops sort, order and filter together, and the ticks go with
                // them.
                data = new HashMap<>();
                Objects.requireNonNull(filterlist).clear();
                current = 1;
                load = true;
                data.put("category_id", category_id);
                data.put("page", String.valueOf(current));
                Objects.requireNonNull(arraylist).clear();
                createProductListRequest(url, "firstrequest", data);
            }
        });
        filtersection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filters_array comes from the last first-page response; an empty array shows a
                // toast instead of the panel.
                if (Objects.requireNonNull(filters_array).length() > 0) {
                    filterviewopen = true;
                    Objects.requireNonNull(mainview).setVisibility(View.VISIBLE);
                    createFilters();
                } else {
                    Toast.makeText(Ced_ProductListing.this, "Currently no filters available !", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The shared statics and this screen's own fields point at the same new objects, set
        // before the first request so its rows land here.
        arraylist = ownlist = new ArrayList<>();
        productID_position = ownpositions = new LinkedHashMap<>();
        url = (getResources().getString(R.string.base_url)) + "magenative/product/lists";
        category_id = getIntent().getStringExtra("cat_id");
        data = new HashMap<>();
        data.put("category_id", category_id);
        data.put("page", String.valueOf(current));

        sortsection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSorting();
            }
        });
        // First page for the category; its response also fills sort and filters_array.
        createProductListRequest(url, "firstrequest", data);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View v,
                                    int position, long id) {
                // The product id is read from the tapped row's view rather than from arraylist.
                TextView id_pro = v.findViewById(R.id.product_id);
                Intent i = new Intent(Ced_ProductListing.this, Ced_ProductView.class);
                i.putExtra("product_id", id_pro.getText().toString());
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // lastInScreen equals the item count when the last row is on screen, e.g. first
                // visible 14 plus 6 visible with 20 items gives 20, which asks for page current+1.
                // The zero check skips an empty grid, where 0 would equal a total of 0.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen != 0) {
                    if (lastInScreen == totalItemCount) {
                        if (load) {
                            current = current + 1;
                            // Clearing load before the request keeps further scroll events from
                            // asking for another page until the response sets it back.
                            load = false;
                            Objects.requireNonNull(data).put("page", String.valueOf(current));
                            createProductListRequest(url, "scroll", data);

                        }
                    }
                }
            }
        });
    }

    private void createFilters() {
        try {
            // The panel is rebuilt from filters_array on each open.
            if (Objects.requireNonNull(filters).getChildCount() > 0) {
                filters.removeAllViews();
            }
            for (int x = 0; x < Objects.requireNonNull(filters_array).length(); x++) {
                final JSONObject filterGroup = filters_array.getJSONObject(x);
                // Each group gets a label and a container that holds one checkbox per option.
                View checkbox = View.inflate(this, R.layout.checkbox, null);
                LinearLayout rel = checkbox.findViewById(R.id.checkbox);
                TextView label = checkbox.findViewById(R.id.label);
                label.setText(filterGroup.getString("name"));
                Objects.requireNonNull(setting).setFontforTextviews(label, getResources().getString(R.string.app_font), this);
                // Groups without a "filter" key are left out of the panel; a group whose list is
                // empty still shows its label.
                if (filterGroup.has("filter")) {
                    JSONArray filter = filterGroup.getJSONArray("filter");
                    if (filter.length() > 0) {
                        for (int i = 0; i < filter.length(); i++) {
                            final JSONObject filterOption = filter.getJSONObject(i);
                            View check = View.inflate(this, R.layout.checkfilter, null);
                            final CheckBox checkBox = check.findViewById(R.id.check);
                            setting.setfontsforcheckbox(checkBox, getResources().getString(R.string.app_font), this);
                            // The view id carries the option's filter_id, which must parse as an
                            // int; a value that doesn't throws, and the catch below stops building
                            // the remaining options and groups.
                            checkBox.setId(Integer.parseInt(filterOption.getString("filter_id")));
                            checkBox.setText(filterOption.getString("name"));
                            // Options already in filterlist start ticked. The tick is set before
                            // the listener is attached, so restoring it adds no duplicate id.
                            if (Objects.requireNonNull(filterlist).size() > 0 && filterlist.contains(filterOption.getString("filter_id"))) {
                                checkBox.setChecked(true);
                            }
                            Log.i("filterlist", "" + filterlist);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        // String.valueOf of the view id gives the plain decimal
                                        // form of the filter_id parsed above.
                                        filterlist.add(String.valueOf(checkBox.getId()));
                                    } else {
                                        // remove(Object) drops one matching string, not an index.
                                        filterlist.remove(String.valueOf(checkBox.getId()));
                                    }
                                    Log.i("filterlist", "" + filterlist);
                                }
                            });
                            rel.addView(check);
                        }
                    }

                    filters.addView(checkbox);


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void showSorting() {
        // A new dialog is built on each open, with the sort array from the last first-page
        // response and the current choice passed to its adapter. The view at index 1 of the decor
        // view's first child is coloured black, which depends on the window's internal view
        // layout.
        listDialog = new Dialog(this, R.style.PauseDialog);
        ((ViewGroup) ((ViewGroup) Objects.requireNonNull(listDialog.getWindow()).getDecorView())
                .getChildAt(0)).getChildAt(1).setBackgroundColor(getResources().getColor(R.color.black));

        listDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>" + getResources().getString(R.string.sortbyitems) + "</font></center>"));
        View content = Objects.requireNonNull((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.magenative_sortitemlist, null, false);
        listDialog.setContentView(content);
        listDialog.setCancelable(true);
        ListView listview = listDialog.findViewById(R.id.MageNative_sortlistview);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View v,
                                    int position, long id) {
                listDialog.cancel();
                listDialog.dismiss();
                TextView sorttext = v.findViewById(R.id.MageNative_sortDirection);
                // The row text holds the sort value and the order joined by a hyphen, e.g.
                // "price-asc" gives sort "price" and order "asc"; a text without a hyphen would
                // fail on the second part.
                String[] sortParts = sorttext.getText().toString().split("-");
                sortvalue = sortParts[0];
                order = sortParts[1];
                current = 1;
                load = true;
                // Sort and order are added to the kept map, so a filter already sent stays in
                // force.
                Objects.requireNonNull(data).put("page", String.valueOf(current));
                data.put("sort", sortvalue);
                data.put("order", order);
                Objects.requireNonNull(arraylist).clear();
                createProductListRequest(url, "firstrequest", data);
            }
        });
        Ced_SortAdapter sortAdapter = new Ced_SortAdapter(Ced_ProductListing.this, sort, sortvalue, order);
        listview.setAdapter(sortAdapter);
        listDialog.show();

    }

    /**
     * requestType is either "firstrequest" or "scroll". On success the products are added to
     * arraylist and the grid is refreshed through onResume().
     */
    private void createProductListRequest(String url, final String requestType, HashMap<String, String> data) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    // A page that was asked for before a sort or filter restarted the list at
                    // page 1 is dropped.
                    if (requestType.equals("scroll") && current == 1) {
                        return;
                    }
                    JSONObject json = new JSONObject(output.toString());
                    // getString turns a JSON boolean into text, so both "true" and true count as
                    // success.
                    if (json.getString("success").equals("true")) {
                        JSONArray products = json.getJSONArray("products");
                        if (products.length() > 0) {
                            for (int i = 0; i < products.length(); i++) {
                                JSONObject product = products.getJSONObject(i);
                                // Each product becomes a row map; a missing key throws, and the
                                // catch ends the page while keeping the rows already added.
                                HashMap<String, String> hm = new HashMap<>();
                                hm.put("title", product.getString("name"));
                                hm.put("image", product.getString("thumb"));
                                hm.put("id", product.getString("product_id"));
                                hm.put("price", product.getString("price"));
                                hm.put("special_price", product.getString("special_price"));
                                hm.put("is_wishlist", product.getString("is_wishlist"));
                                Objects.requireNonNull(arraylist).add(hm);
                                // indexOf compares maps by content, so a row equal to an earlier
                                // one maps to that earlier index; otherwise it is the new last
                                // index, e.g. 20 after 20 rows. A repeated product_id overwrites
                                // its earlier entry.
                                Objects.requireNonNull(productID_position).put(product.getString("product_id"), arraylist.indexOf(hm));
                            }
                            // Scroll pages leave sort and filters_array as they were.
                            if (requestType.equals("firstrequest")) {
                                sort = json.getJSONArray("sorts");
                                filters_array = json.getJSONArray("filters");
                            }
                            // Re-arms paging, and onResume is called directly to rebuild the grid
                            // with the new rows.
                            load = true;
                            Log.i("productID_position", ":" + productID_position);
                            onResume();
                        } else {
                            if (requestType.equals("scroll")) {
                                // An empty page ends paging until a sort, filter or clear sets
                                // load again.
                                load = false;
                            } else {
                                Toast.makeText(Ced_ProductListing.this, getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                                // A sort or filter that matches nothing keeps the category
                                // screen, with the emptied grid; an empty category closes it.
                                if (filters_array == null) {
                                    finish();
                                } else {
                                    onResume();
                                }
                            }
                        }
                    } else {
                        if (requestType.equals("scroll")) {
                            load = false;
                        } else {
                            Toast.makeText(Ced_ProductListing.this, getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    // Reached for every response handled without an exception, except a dropped
                    // stale scroll page.
                    Objects.requireNonNull(MageNative_main).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", data).execute(url);
    }

    @Override
    public void onResume() {
        // Runs both on a real resume and after each loaded page, building a new adapter each time.
        arraylist = ownlist;
        productID_position = ownpositions;
        Log.i("arraylist", ":" + arraylist);
        Ced_Product_Adapter adapter = new Ced_Product_Adapter(Ced_ProductListing.this, arraylist);
        // The first visible position is saved before swapping the adapter and restored one row
        // further on, e.g. 12 becomes 13, so the grid stays near where the user was.
        int first_pos = grid.getFirstVisiblePosition();
        grid.setAdapter(adapter);
        grid.setSelection(first_pos + 1);
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the filter panel without applying it; the ticks stay in filterlist for
        // the next open.
        if (filterviewopen) {
            Objects.requireNonNull(mainview).setVisibility(View.GONE);
            filterviewopen = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            case R.id.MageNative_action_search:
                Intent i = new Intent(getApplicationContext(), Ced_Search.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;
            case R.id.wishlist:
                // When not logged in, the wishlist item is consumed without opening anything.
                if (management.isLoggedIn()) {
                    Intent singleitem = new Intent(Ced_ProductListing.this, Ced_WishListing.class);
                    singleitem.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(singleitem);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
