/*
 * Builds a product specification page from the "attribute_groups" intent extra. That extra is a
 * JSON array of groups, each with a "name" and an "attribute" array of objects holding "name" and
 * "text". Each group is inflated as a titled block, each attribute as a key and value row inside
 * that block, and the finished block is added to the attributes container.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Product_Specification extends Ced_NavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.atributes, contentFrameLayout, true);

        LinearLayout attributes = findViewById(R.id.attributes);
        showbackbutton();
        showTittle("Product Specification");

        // An extra that is missing or is not a JSON array lands in the outer catch and leaves the
        // page empty. A failure while reading group j, such as a group without "name", ends the
        // loop there, and groups already added stay on the page.
        try {
            JSONArray specification = new JSONArray(getIntent().getStringExtra("attribute_groups"));
            Log.i("attributes_group", "" + specification);
            for (int j = 0; j < specification.length(); j++) {

                JSONObject groupObj = specification.getJSONObject(j);
                // The block is inflated without a parent because it is added to the container by
                // hand, only after its rows are filled.
                @SuppressLint("InflateParams") View attributeView = View.inflate(this, R.layout.attribute_group,
                        null);
                TextView g_tittle = attributeView.findViewById(R.id.attributegrouptittle);
                LinearLayout sub_attribute = attributeView.findViewById(R.id.subattributes);
                g_tittle.setText(groupObj.getString("name"));
                try {

                    // A group with no "attribute" key is never added, so no titled but empty block
                    // appears. If any row fails, the catch skips the addView below and the whole
                    // group is dropped, while later groups are still processed.
                    if (groupObj.has("attribute")) {

                        for (int i = 0; i < groupObj.getJSONArray("attribute").length(); i++) {
                            JSONObject object = groupObj.getJSONArray("attribute").getJSONObject(i);

                            @SuppressLint("InflateParams")
                            View layout = View.inflate(this, R.layout.attribute,
                                    null);
                            TextView key = layout.findViewById(R.id.key);
                            TextView value = layout.findViewById(R.id.value);
                            key.setText(object.getString("name"));
                            value.setText(object.getString("text"));
                            sub_attribute.addView(layout);
                        }
                        attributes.addView(attributeView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
}
