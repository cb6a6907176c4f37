/*
 * Fragment that lists the top-level product categories. onCreate builds the list URL, and
 * onCreateView inflates the list, starts the request and sets the row click handler. The request
 * callback puts a Ced_Category_Adapter over the JSON categories array. A tap reads the tapped
 * row's cat_id, cat_title, has_child and imageurl text views and opens either product listing or
 * subcategories with those values as extras.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ced_Categories extends Fragment {

    /**
     * Assigned in onCreateView before the request starts, so the async callback can always set the
     * adapter on it.
     */
    private ListView category_list;
    @NonNull
    private String category_url = "";

    @Nullable
    private Ced_Category_Adapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With level appended, the URL ends in "magenative/category/lists&level=1", asking only
        // for the first category level.
        category_url = Objects.requireNonNull(getActivity()).getResources().getString(R.string.base_url)
                + "magenative/category/lists&level="+1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.magenative_categories, container,
                false);
        category_list = (ListView) view.findViewById(R.id.categories_list);
        // A transparent divider with zero height removes the lines between rows.
        category_list.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        category_list.setDividerHeight(0);
        createCategoryRequest();
        category_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, @NonNull View view, int position, long id) {
                TextView cat_id = (TextView) view.findViewById(R.id.cat_id);
                TextView cat_title = (TextView) view.findViewById(R.id.cat_title);
                TextView has_child = (TextView) view.findViewById(R.id.has_child);
                TextView imageurl = (TextView) view.findViewById(R.id.imageurl);
                Intent intent;
                // A has_child text of exactly "0" marks a leaf and opens the product listing; any
                // other text, including an empty one, opens the subcategory screen.
                if(has_child.getText().toString().equals("0"))
                {
                    intent = new Intent(getActivity(), Ced_ProductListing.class);

                }
                else
                {
                    intent = new Intent(getActivity(), Ced_SubCategories.class);
                }
                // The row's text values are forwarded unchanged as string extras under the same
                // three keys for both targets.
                intent.putExtra("cat_id", cat_id.getText().toString());
                intent.putExtra("cat_name", cat_title.getText().toString());
                intent.putExtra("imageurl", imageurl.getText().toString());
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

            }
        });
        return view;
    }

    private void createCategoryRequest() {
        MageNative_ClientRequestResponse categoryRequest = new MageNative_ClientRequestResponse(
                new Ced_AsyncResponse() {

                    @Override
                    public void processFinish(@NonNull Object output) {
                        try {
                            JSONObject jobj = new JSONObject(output.toString());
                            // getString turns a boolean true into "true", so this accepts the JSON
                            // success value both as a boolean and as a string. Any other value
                            // leaves the list empty with no message.
                            if (jobj.getString("success").equals("true")) {
                                JSONArray categories = jobj.getJSONArray("categories");

                                adapter = new Ced_Category_Adapter(getActivity(), categories);
                                category_list.setAdapter(adapter);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
                        }

                    }
                }, Objects.requireNonNull(getActivity()));
        categoryRequest.execute(new String[]{category_url});
    }





}
