/*
 * Lists the reviews of one product, whose id and name come from the intent extras "id" and "name".
 * onCreate inflates the layout into the navigation frame, shows the back button and uses the name
 * as the title, wires the add-review button and sends one GET. The reply goes to createReviewList,
 * which either attaches a Ced_ReviewListAdapter and shows the total, or shows the no-reviews text
 * and hides the total and the list.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_ReviewListing extends Ced_NavigationActivity {
    @Nullable
    private RelativeLayout main = null;
    @Nullable
    private ListView rewiew_list = null;
    /**
     * Read in onCreate and passed on to Ced_AddReview when the add button is tapped.
     */
    private String product_id="";
    @Nullable
    private TextView totalreviews = null;
    @Nullable
    private TextView noreviews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.review_list, contentFrameLayout, true);
        showbackbutton();
        showTittle(getIntent().getStringExtra("name"));
        main = findViewById(R.id.main);
        rewiew_list = findViewById(R.id.reveiw_list);
        totalreviews = findViewById(R.id.totalreviews);
        TextView addreview = findViewById(R.id.addreview);
        noreviews = findViewById(R.id.noreviews);
        product_id = getIntent().getStringExtra("id");
        // The product id (extra "id", from the product page and from Ced_AddReview) is appended
        // after "review" as "&product_id=".
        String url = getResources().getString(R.string.base_url)+"magenative/review&product_id="+product_id;
        // An empty map, so this GET sends no form values.
        HashMap<String, String> data = new HashMap<>();
        addreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ad = new Intent(Ced_ReviewListing.this, Ced_AddReview.class);
                // Ced_AddReview gets the id under "product_id", not under the "id" key read here,
                // and gets the same name for its title.
                ad.putExtra("product_id", product_id);
                ad.putExtra("name", getIntent().getStringExtra("name"));
                startActivity(ad);
            }
        });
        Request(url, data);
    }

    /**
     * Sends a GET and hands the raw reply text to createReviewList. An exception thrown there is
     * only printed.
     */
    private void Request(String url, HashMap<String, String> data) {
        Ced_AsyncResponse response = new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
              try{
                  createReviewList(output.toString());
              }catch (Exception e){
                  e.printStackTrace();
              }
            }
        };
        MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(response, this, "GET", data);
        request.execute(url);
    }

    /**
     * There are three outcomes. In the first, reviews are present. In the second, "success" is
     * true but "reviews" is missing or empty. In the third, "success" is false. The last two both
     * toast, show noreviews and hide the total and the list. main is made visible only when the
     * reply gets through these branches. A parse or key error is printed, and main is left as the
     * layout set it.
     */
    private void createReviewList(String response) {
        try{
            JSONObject jsonObject=new JSONObject(response);
            if (jsonObject.getBoolean("success")){
                if(jsonObject.has("reviews")){
                    JSONArray reviews=jsonObject.getJSONArray("reviews");
                    // The label and the count are joined with no separator, e.g. the totalreveiws
                    // string followed by "12".
                    String total=getResources().getString(R.string.totalreveiws)+jsonObject.getString("review_total");
                    Objects.requireNonNull(totalreviews).setText(total);
                    // With an empty array, the total set just above is hidden again in the else
                    // branch.
                    if(reviews.length()>0) {
                        Ced_ReviewListAdapter adapter = new Ced_ReviewListAdapter(Ced_ReviewListing.this, reviews);
                        Objects.requireNonNull(rewiew_list).setAdapter(adapter);
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.noreviews),Toast.LENGTH_LONG).show();
                        Objects.requireNonNull(noreviews).setVisibility(View.VISIBLE);
                        totalreviews.setVisibility(View.GONE);
                        Objects.requireNonNull(rewiew_list).setVisibility(View.GONE);
                    }
                }else{
                    Toast.makeText(this,getResources().getString(R.string.noreviews),Toast.LENGTH_LONG).show();
                    Objects.requireNonNull(noreviews).setVisibility(View.VISIBLE);
                    Objects.requireNonNull(totalreviews).setVisibility(View.GONE);
                    Objects.requireNonNull(rewiew_list).setVisibility(View.GONE);
                }
            }else{
                // Joining with "" prints any message value. A missing "message" throws before any
                // view changes, so main stays as the layout set it.
                Toast.makeText(this,""+jsonObject.get("message"),Toast.LENGTH_LONG).show();
                Objects.requireNonNull(noreviews).setVisibility(View.VISIBLE);
                Objects.requireNonNull(totalreviews).setVisibility(View.GONE);
                Objects.requireNonNull(rewiew_list).setVisibility(View.GONE);
            }
            Objects.requireNonNull(main).setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
}
