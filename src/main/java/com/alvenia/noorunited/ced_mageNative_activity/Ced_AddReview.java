/*
 * Lets the user review one product: it reads the product id and name from the launching intent,
 * validates the name, review text and star rating, and posts them to the review-add endpoint. The
 * network call runs asynchronously. Its response is parsed in inflateReviewData, which on success
 * opens the review list for the same product and finishes this screen.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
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

import org.json.JSONObject;

public class Ced_AddReview extends Ced_NavigationActivity {



    private String product_id = "";
    /**
     * Reused across submits; each valid submit overwrites the same three keys.
     */
    private HashMap<String,String> data;
    @Nullable
    private EditText yourname=null;
    @Nullable
    private EditText yourreview=null;
    @Nullable
    private RatingBar rating=null;
    @NonNull
    private String addurl="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewGroup viewGroup = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_add_review, viewGroup, true);
        showbackbutton();
        showTittle(getIntent().getStringExtra("name"));
            data=new HashMap<>();
            product_id = getIntent().getStringExtra("product_id");
        yourname=(EditText)findViewById(R.id.yourname);
        yourreview=(EditText)findViewById(R.id.yourreview);
        rating=(RatingBar) findViewById(R.id.rating);
        // Starts at five stars, so the zero-rating check below is reached only if the user lowers
        // the bar to zero.
        rating.setRating(5);
        TextView submitreview=findViewById(R.id.submit);

        // Built once when the screen is created. If the intent had no product_id extra, string
        // concatenation appends the text null.
        addurl = getResources().getString(R.string.base_url) + "magenative/review/add&product_id="+product_id;
        submitreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order name, review, rating, and only the first failure is
                // reported, by setting an error on that field and moving focus to it.
                if(Objects.requireNonNull(yourname).getText().toString().isEmpty())
                {
                    yourname.setError(getResources().getString(R.string.pleasefill));
                    yourname.requestFocus();
                }
                else if(Objects.requireNonNull(yourreview).getText().toString().isEmpty())
                {
                    yourreview.setError(getResources().getString(R.string.pleasefill));
                    yourreview.requestFocus();
                }
                else if(rating.getRating()<=0)
                {
                    Toast.makeText(Ced_AddReview.this,getResources().getString(R.string.norating),Toast.LENGTH_LONG).show();
                }
                else
                {
                    data.put("name",yourname.getText().toString().trim());
                    data.put("text",yourreview.getText().toString().trim());
                    // RatingBar returns a float, so four stars is sent as the string 4.0.
                    data.put("rating", String.valueOf(rating.getRating()));
                    Request(addurl,data);
                }
            }
        });
    }

    private void Request(String url, HashMap<String, String> data) {
        // The callback hands the response's string form to inflateReviewData; any exception there
        // is only printed, leaving the user on this screen.
        MageNative_ClientRequestResponse clientRequestResponse=new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    inflateReviewData(output.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        },Ced_AddReview.this,"POST",data);
        clientRequestResponse.execute(url);
    }


    private void inflateReviewData(String data)
    {
        try
        {

            JSONObject result = new JSONObject(data);
            // getBoolean throws if success is missing or not a boolean, and the catch below only
            // prints it.
            boolean success= result.getBoolean("success");
            Log.i("Message",success+"");
            if(success)
            {
                Toast.makeText(Ced_AddReview.this, result.getString("message"), Toast.LENGTH_LONG).show();
                Intent intent= new Intent(Ced_AddReview.this,Ced_ReviewListing.class);
                // The listing is given the product id under the key id, not product_id.
                intent.putExtra("id", product_id);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                startActivity(intent);
                // Finishing removes this form from the back stack, so Back from the listing does
                // not reopen it.
                finish();

            }
            else
            {
                Log.i("Message",result.get("message")+"");
                Toast.makeText(Ced_AddReview.this,result.get("message")+"",Toast.LENGTH_LONG ).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
}
