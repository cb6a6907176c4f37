/*
 * Shows the customer's return requests. onCreate inflates the return list into the navigation
 * frame and removes list dividers. It then sends a GET with an empty parameter map to the return
 * endpoint. createReturnList() binds a Ced_ReturnListAdapter to the "returns" array, or shows a
 * toast for an empty list, a server refusal or a parse failure.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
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

@SuppressWarnings("ALL")
public class Ced_MyReturns extends Ced_NavigationActivity {

    @Nullable
    private ListView return_list = null;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentView = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.return_list, contentView, true);
        return_list = findViewById(R.id.return_list);
        String url = getString(R.string.base_url) + "magenative/return";
        // Left empty: no customer id or other parameter is sent with this request.
        HashMap<String, String> postdata = new HashMap<String, String>();
        showbackbutton();
        showTittle(getResources().getString(R.string.MyReturns));
        // A divider height of 0 removes the lines between rows.
        Objects.requireNonNull(return_list).setDividerHeight(0);
        Request(url, postdata);
    }

    private void Request(String url, HashMap<String, String> postdata) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                // createReturnList() catches its own exceptions, so this outer catch only covers
                // the call itself.
                try {
                    createReturnList(output.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "GET", postdata).execute(url);
    }

    /**
     * Success with entries binds the adapter, success with none shows "no return", and success
     * false shows the server's "message". A missing key or bad JSON shows "load failed".
     */
    private void createReturnList(String output) {
        try {
            JSONObject returnList = new JSONObject(output);
            if (returnList.getBoolean("success")) {
                JSONArray returns = returnList.getJSONArray("returns");
                if (returns.length() > 0) {
                    Ced_ReturnListAdapter return_listAdapter = new Ced_ReturnListAdapter(this, returns);
                    Objects.requireNonNull(return_list).setAdapter(return_listAdapter);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.noretrun), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "" + returnList.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Refreshes the options menu before going back, so the previous screen rebuilds its menu.
        invalidateOptionsMenu();
        super.onBackPressed();
    }

}
