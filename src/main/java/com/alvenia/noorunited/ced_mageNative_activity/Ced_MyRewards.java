/*
 * Inflates the reward list layout into the navigation frame and requests the rewards endpoint at
 * creation. When processFinish hands back the reply, createRewardList parses it and gives a
 * non-empty "rewards" array to Ced_RewardListAdapter. The list field is set before the request is
 * sent, so the reply has a view to fill.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer's reward points history from magenative/customer/rewards. Each item of "rewards"
 * needs order_id, points, description and date_added.
 */
public class Ced_MyRewards extends Ced_NavigationActivity {

    private ListView reward_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentView = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_reward_list, contentView, true);
        reward_list = findViewById(R.id.reward_list);
        showbackbutton();
        showTittle("My Rewards");
        reward_list.setDividerHeight(0);
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                createRewardList(output.toString());
            }
        }, this).execute(getString(R.string.base_url) + "magenative/customer/rewards");
    }

    private void createRewardList(String output) {
        try {
            JSONObject rewardlist = new JSONObject(output);
            // A false success shows the reply's message; the empty-string prefix turns any JSON
            // value, even a number, into text. Unparsable replies and missing keys are only
            // logged, leaving the list empty.
            if (rewardlist.getBoolean("success")) {
                JSONArray rewards = rewardlist.getJSONArray("rewards");
                // An empty array gets a toast instead of an adapter, so the list shows nothing.
                if (rewards.length() > 0) {
                    reward_list.setAdapter(new Ced_RewardListAdapter(this, rewards));
                } else {
                    Toast.makeText(this, "No reward points yet", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "" + rewardlist.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // false keeps the options menu from showing on this screen.
        return false;
    }
}
