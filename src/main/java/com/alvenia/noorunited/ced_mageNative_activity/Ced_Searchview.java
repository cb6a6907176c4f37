/*
 * Shows search results for the term passed in the "cat_id" extra as a product grid that loads page
 * by page. onCreate builds the POST form in the shared data map with the search term and page
 * number, then sends the first request. It also wires grid taps to open the product detail, and
 * the scroll listener to fetch the next page at the end of the list. createProductListRequest adds
 * each returned product to the shared arraylist and rebinds the grid, and the load flag lets only
 * one page request start at a time. Choosing a sort option resets to page 1, clears the list and
 * fetches again with sort and order added to the same map.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Searchview extends Ced_NavigationActivity {

    private GridView grid;
    @NonNull
    private String url = "";
    @Nullable
    private ArrayList<HashMap<String, String>> arraylist = null;
    @Nullable
    private Ced_Product_Adapter adapter = null;
    /**
     * Number of the last page requested. It starts at 1, the scroll listener raises it and a sort
     * choice resets it to 1.
     */
    private int current = 1;
    /**
     * True while another page may be requested. It is cleared when a request starts and set again
     * only when a non-empty page arrives, so an empty or failed scroll page stops further paging.
     */
    private boolean load = true;
    /**
     * Form fields sent with every request. The map is changed in place, so page, sort and order
     * carry over to every later request.
     */
    @Nullable
    private HashMap<String, String> data = null;
    /**
     * Sort options from the "sorts" array of the last first-page response. It stays null until
     * such a response has been parsed.
     */
    @Nullable
    private JSONArray sort = null;
    private Dialog listDialog;
    /**
     * The two halves of the chosen sort option's value. They are passed to Ced_SortAdapter so it
     * can highlight the current choice.
     */
    private String sortvalue = "", order = "";
    @Nullable
    private RelativeLayout MageNative_main = null;
    private Ced_Session_Management management;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        LayoutInflater inflater = this.getLayoutInflater();
        inflater.inflate(R.layout.magenative_gridview, contentFrameLayout, true);

        showbackbutton();

        MageNative_main = findViewById(R.id.MageNative_main);


        // The "cat_id" extra carries the search term here, so the title reads "Search:" followed
        // by that term.
        showTittle("Search:"+getIntent().getStringExtra("cat_id"));
        grid = (GridView) findViewById(R.id.grid);

        RelativeLayout sortlayout = (RelativeLayout) findViewById(R.id.MageNative_sortsection);
        RelativeLayout filter = (RelativeLayout) findViewById(R.id.MageNative_filtersection);
        // The filter section is hidden on this screen and only sorting is offered.
        filter.setVisibility(View.GONE);

        arraylist = new ArrayList<>();

        management = new Ced_Session_Management(this);

        url = getResources().getString(R.string.base_url) + "magenative/search";

        String searchTerm = getIntent().getStringExtra("cat_id");
        // Passing search  value to Product in formOf data
        data = new HashMap<>();
        data.put("search",searchTerm);
        data.put("page",String.valueOf(current));

                sortlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSorting();

                    }
                });
        // A "firstrequest" that returns no products, or whose success field is not "true", shows a
        // toast and closes the activity.
        createProductListRequest(url,"firstrequest",data);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, @NonNull View v, int position, long id) {
                TextView product = (TextView) v.findViewById(R.id.product_id);
                Intent intent = new Intent(Ced_Searchview.this, Ced_ProductView.class);
                intent.putExtra("product_id", product.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An example: the first visible item is 10, 10 items are visible and 20 are
                // loaded. That gives 20 == totalItemCount, so page current+1 is requested. The
                // value is 0 only while the grid is empty, so no page is requested before the
                // first results arrive.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen != 0) {
                    if ((lastInScreen == totalItemCount) && (load)) {
                        current +=1;
                        // Cleared before the request so that further scroll callbacks made during
                        // loading cannot send the same page twice.
                        load = false;
                        data.put("page",String.valueOf(current));
                        createProductListRequest(url, "scroll", data);
                    }
                }
            }

        });
    }

    private void showSorting()
    {
        listDialog = new Dialog(Ced_Searchview.this, R.style.PauseDialog);
        // Reaches into the dialog's window views and colours the second child of the first content
        // child black. This relies on the platform's dialog view hierarchy having that shape.
        ViewGroup decorView = (ViewGroup) Objects.requireNonNull(listDialog.getWindow()).getDecorView();
        ViewGroup contentView =(ViewGroup) decorView.getChildAt(0);
        View view = contentView.getChildAt(1);
        view.setBackgroundColor(getResources().getColor(R.color.black));
        listDialog.setTitle(Html.fromHtml("<center><font color='#ffffff'>"+getResources().getString(R.string.sortbyitems)+"</font></center>"));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = Objects.requireNonNull(inflater).inflate(R.layout.magenative_sortitemlist, null, false);
        listDialog.setContentView(content);
        listDialog.setCancelable(true);

        ListView sortitemlist = (ListView) listDialog.findViewById(R.id.MageNative_sortlistview);

        sortitemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, @NonNull View view, int position, long id) {
                listDialog.cancel();
                listDialog.dismiss();
                TextView sortvalueselected = (TextView) view.findViewById(R.id.MageNative_sortDirection);
                String sortText = sortvalueselected.getText().toString();
                // The value must contain a "-". Text before the first "-" becomes sortvalue and
                // the next piece becomes order, so "name-ASC" gives "name" and "ASC". With more
                // dashes, any later pieces are dropped.
                String[] sepereated = sortText.split("-");
                sortvalue = sepereated[0];
                order = sepereated[1];
                // Sorted results start again from page 1.
                current = 1;
                Objects.requireNonNull(data).put("page",String.valueOf(current));
                data.put("sort",sortvalue);
                data.put("order",order);
                // Clearing the list makes the sorted results replace the earlier ones rather than
                // follow them. Paging waits for the first sorted page.
                Objects.requireNonNull(arraylist).clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                load = false;
                // Sent as "firstrequest" so the sorts array is read again, and an empty sorted
                // result closes the screen as on the first load.
                createProductListRequest(url, "firstrequest", data);
            }
        });
        // Receives the current sortvalue and order so the row that is already selected is
        // highlighted.
        sortitemlist.setAdapter(new Ced_SortAdapter(Ced_Searchview.this, sort, sortvalue, order));
        listDialog.show();

    }

    /**
     * Sends data as a POST to url. type is "firstrequest" or "scroll", and on the response it
     * decides whether sorts are read and how an empty page is handled.
     */
    private void createProductListRequest(String url, @NonNull final String type, HashMap<String,String> data) {

        final MageNative_ClientRequestResponse clientRequestResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject jsonObject = new JSONObject(output.toString());
                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        JSONArray products = jsonObject.getJSONArray("products");
                        // A non-empty page is added to the rows already loaded, so scroll pages
                        // pile up in arraylist.
                        if (products.length() > 0) {
                            for (int j = 0; j < products.length(); j++) {
                                JSONObject product = products.getJSONObject(j);
                                // Storing  JSON item values in a Hash Map
                                HashMap<String, String> map = new HashMap<>();
                                // getString throws if any key is missing. The catch below then
                                // shows the load-failed toast, and the products from this page
                                // added before the bad one stay in the list.
                                map.put("title", product.getString("name"));
                                map.put("image", product.getString("thumb"));
                                map.put("id", product.getString("product_id"));
                                map.put("price", product.getString("price"));
                                map.put("special_price", product.getString("special_price"));
                                map.put("is_wishlist", product
                                        .getString("is_wishlist"));

                                Objects.requireNonNull(arraylist).add(map);

                            }
                            // The adapter is rebuilt over the whole list on every page. setAdapter
                            // returns the grid to the top, so the first visible position is saved
                            // first and restored just after, one item further on.
                            adapter = new Ced_Product_Adapter(Ced_Searchview.this, arraylist);
                            int currentPosition = grid.getFirstVisiblePosition();
                            grid.setAdapter(adapter);
                            grid.setSelection(currentPosition + 1);
                            adapter.notifyDataSetChanged();

                            // Only a first request replaces the sort options, and scroll pages
                            // leave them as they are.
                            if(type.equals("firstrequest")) {
                                sort = jsonObject.getJSONArray("sorts");
                            }
                            // Paging is allowed again only after a non-empty page has been shown.
                            load = true;
                        } else if (type.equals("scroll")){
                            load = false;
                        }
                        else {
                            Toast.makeText(Ced_Searchview.this, getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        // A failed scroll page also ends paging, while a failed first request
                        // closes the screen.
                        if(type.equals("scroll"))
                            load = false;
                        else {
                            Toast.makeText(Ced_Searchview.this, getResources().getString(R.string.noproducts), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    // The main layout is made visible once any response has been parsed, including
                    // the paths that call finish.
                    Objects.requireNonNull(MageNative_main).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Ced_Searchview.this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
                }
            }
        },this,"POST",data);
        clientRequestResponse.execute(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean  onCreateOptionsMenu(@NonNull Menu menu) {
        // Uses the homepage menu, which includes the search and wishlist actions handled below.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.MageNative_action_search:
                Intent i = new Intent(getApplicationContext(), Ced_Search.class);
                // SINGLE_TOP reuses the search screen if it is already on top instead of stacking
                // another copy.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return true;

            case android.R.id.home:
                finish();
                return true;

            case R.id.wishlist:
                // When no user is logged in, the wishlist tap is consumed and nothing opens.
                if(management.isLoggedIn()){
                    Intent intent1 = new Intent(this, Ced_WishListing.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
