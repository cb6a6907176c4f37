/*
 * Checks that the affiliate transactions and the reward points history are listed. rows waits for
 * a list's adapter and then gathers the texts of every row, so a check passes whatever the order
 * of the rows. One customer is logged in to read transactions, then the other to read rewards,
 * because each list belongs to the logged-in customer.
 */
package com.alvenia.noorunited;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyRewards;
import com.alvenia.noorunited.ced_mageNative_activity.Ced_MyTransactions;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Job 26: the customer's reward points history and affiliate transactions are listed. */
public class RewardsTransactionsTest extends CustomerTest {

    /**
     * The adapter appears only after the list's request has been answered, so waiting for it means
     * the data is in.
     */
    private static List<String> rows(ListView list) {
        waitFor("the list", () -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is called with no recycled view, so every row is built fresh and no row's
            // texts are lost.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void rewardHistoryAndAffiliateTransactionsListed() {
        // The commission of $12.50 is expected among this customer's transactions.
        logIn("ann@example.com", "ann12345");
        Ced_MyTransactions transactions = Robolectric.buildActivity(Ced_MyTransactions.class).setup().get();
        List<String> shown = rows(transactions.findViewById(R.id.transaction_list));
        assertTrue(shown.toString(), shown.containsAll(List.of("$12.50", "Commission for order #1000", "01/02/2024")));

        // Logging in a second customer replaces the session, so the rewards list below is the one
        // that belongs to demo.
        logIn("demo@example.com", "demo1234");
        Ced_MyRewards rewards = Robolectric.buildActivity(Ced_MyRewards.class).setup().get();
        shown = rows(rewards.findViewById(R.id.reward_list));
        assertTrue(shown.toString(), shown.containsAll(List.of("Order: 0", "Points earned: 200", "Welcome bonus", "02/01/2024")));
    }
}
