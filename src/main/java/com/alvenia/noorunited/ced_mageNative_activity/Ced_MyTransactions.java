/*
 * Fills the affiliate transaction list. onCreate inflates the layout into the navigation frame,
 * finds the list and sends the transactions request. Its callback passes the reply text to
 * createTransactionList, which builds a Ced_TransactionListAdapter from a non-empty "transactions"
 * array. Nothing is cached, so each creation of the screen loads the list again.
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
 * The customer's affiliate transactions from magenative/customer/transactions. Each item of
 * "transactions" needs amount, description and date_added.
 */
public class Ced_MyTransactions extends Ced_NavigationActivity {

    private ListView transaction_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentView = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_transaction_list, contentView, true);
        transaction_list = findViewById(R.id.transaction_list);
        showbackbutton();
        showTittle("My Transactions");
        // Rows are drawn without divider lines.
        transaction_list.setDividerHeight(0);
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                createTransactionList(output.toString());
            }
        }, this).execute(getString(R.string.base_url) + "magenative/customer/transactions");
    }

    private void createTransactionList(String output) {
        try {
            JSONObject transactionlist = new JSONObject(output);
            // Parse failures and missing keys land in the catch and are only logged; the screen
            // then stays blank with no message.
            if (transactionlist.getBoolean("success")) {
                JSONArray transactions = transactionlist.getJSONArray("transactions");
                // Zero transactions: a toast, and no adapter is set.
                if (transactions.length() > 0) {
                    transaction_list.setAdapter(new Ced_TransactionListAdapter(this, transactions));
                } else {
                    Toast.makeText(this, "No transactions yet", Toast.LENGTH_LONG).show();
                }
            } else {
                // The reply's message is shown when success is false; concatenation with ""
                // accepts a non-string value.
                Toast.makeText(this, "" + transactionlist.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Returning false suppresses this screen's options menu.
        return false;
    }
}
