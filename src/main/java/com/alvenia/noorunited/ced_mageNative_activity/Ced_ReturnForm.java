/*
 * Shows a return form for the order and product ids passed as intent extras "orderid" and
 * "productid", fills it from the server, and posts the completed form back. onCreate inflates the
 * form into the navigation frame, builds the prepare and add URLs, wires the submit button and
 * sends a GET tagged "returnform". Request sends every call and routes the reply by its tag:
 * "returnform" goes to createform, which adds one reason radio button per server reason and fills
 * the fields, and "returnadd" goes to addreturn after a submit. One data map is created in
 * onCreate and is given to the GET and to every submit.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class Ced_ReturnForm extends Ced_NavigationActivity {
    private EditText firstname;
    private EditText lastname;
    private EditText email;
    private EditText telephone;
    private EditText orderid;
    private EditText orderdate;
    private EditText productname;
    private EditText productcode;
    private EditText quantity;
    private EditText faults;
    private RadioGroup returnreason;
    private RadioGroup openclose;
    /**
     * Form values for the submit POST. It is never cleared, so each submit overwrites the keys of
     * the one before.
     */
    private HashMap<String, String> data;
    @NonNull
    private String addurl = "";
    @Nullable
    private RadioButton yes = null;
    @Nullable
    private RadioButton no = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.create_return_form, contentFrameLayout, true);
        data = new HashMap<>();
        addurl = getResources().getString(R.string.base_url) + "magenative/return/add";
        String url = getResources().getString(R.string.base_url) + "magenative/return/prepare";
        TextView submit = findViewById(R.id.submit);
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        telephone = findViewById(R.id.telephone);
        orderid = findViewById(R.id.orderid);
        orderdate = findViewById(R.id.orderdate);
        productname = findViewById(R.id.productname);
        productcode = findViewById(R.id.productcode);
        quantity = findViewById(R.id.quantity);
        faults = findViewById(R.id.faults);
        returnreason = findViewById(R.id.returnreason);
        openclose = findViewById(R.id.openclose);
        no = findViewById(R.id.no);
        yes = findViewById(R.id.yes);
        String orderid_ = getIntent().getStringExtra("orderid");
        String productid = getIntent().getStringExtra("productid");
        // Both URLs get the same query suffix, e.g. order 42 and product 7 give
        // "...magenative/return/add&order_id=42&product_id=7". A missing extra becomes the text
        // "null", since joining a null String gives "null".
        addurl = addurl + "&order_id=" + orderid_ + "&product_id=" + productid;
        url = url + "&order_id=" + orderid_ + "&product_id=" + productid;
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked from top to bottom and only the first empty one gets the
                // error and the focus, so one problem shows per tap. Quantity and faults are not
                // checked and may be sent empty.
                if (firstname.getText().toString().isEmpty()) {
                    firstname.setError(getResources().getString(R.string.pleasefill));
                    firstname.requestFocus();
                } else if (lastname.getText().toString().isEmpty()) {
                    lastname.setError(getResources().getString(R.string.pleasefill));
                    lastname.requestFocus();
                } else if (email.getText().toString().isEmpty()) {
                    email.setError(getResources().getString(R.string.pleasefill));
                    email.requestFocus();
                } else if (telephone.getText().toString().isEmpty()) {
                    telephone.setError(getResources().getString(R.string.pleasefill));
                    telephone.requestFocus();
                } else if (orderid.getText().toString().isEmpty()) {
                    orderid.setError(getResources().getString(R.string.pleasefill));
                    orderid.requestFocus();
                } else if (orderdate.getText().toString().isEmpty()) {
                    orderdate.setError(getResources().getString(R.string.pleasefill));
                    orderdate.requestFocus();
                } else if (productname.getText().toString().isEmpty()) {
                    productname.setError(getResources().getString(R.string.pleasefill));
                    productname.requestFocus();
                } else if (productcode.getText().toString().isEmpty()) {
                    productcode.setError(getResources().getString(R.string.pleasefill));
                    productcode.requestFocus();
                } else if (returnreason.getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(Ced_ReturnForm.this, "Please select Return Reason", Toast.LENGTH_LONG).show();
                } else if (openclose.getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(Ced_ReturnForm.this, "Please select Product open or not Reason", Toast.LENGTH_LONG).show();
                } else {
                    data.put("firstname", firstname.getText().toString());
                    data.put("lastname", lastname.getText().toString());
                    data.put("email", email.getText().toString());
                    data.put("telephone", telephone.getText().toString());
                    data.put("order_id", orderid.getText().toString());
                    data.put("date_ordered", orderdate.getText().toString());
                    data.put("product", productname.getText().toString());
                    data.put("model", productcode.getText().toString());
                    // The checked button's view id is the reason id, because createform set each
                    // button's id from the server's return_reason_id; a reason with id "3" is sent
                    // as "3".
                    data.put("return_reason_id", String.valueOf(returnreason.getCheckedRadioButtonId()));
                    // "opened" is written only when yes or no is checked. The openclose check
                    // above passes on any checked button in that group.
                    if (Objects.requireNonNull(yes).isChecked()) {
                        data.put("opened", "true");
                    }
                    if (Objects.requireNonNull(no).isChecked()) {
                        data.put("opened", "false");
                    }
                    data.put("quantity", quantity.getText().toString());
                    data.put("comment", faults.getText().toString());
                    // Sent as POST with the "returnadd" tag so that the reply reaches addreturn.
                    Request(addurl, "returnadd", "POST", data);
                }
            }
        });
        // Sent after the listener is wired. The map is still empty here because only a submit
        // fills it.
        Request(url, "returnform", "GET", data);
    }

    /**
     * origin picks the reply handler: "returnform" goes to createform and "returnadd" goes to
     * addreturn, and any other tag is ignored. An exception in the handler is printed and the
     * screen stays as it was.
     */
    private void Request(String url, @NonNull final String origin, String method, HashMap<String, String> data) {
        Ced_AsyncResponse response = new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    if (origin.equals("returnform")) {
                        createform(output.toString());
                    }
                    if (origin.equals("returnadd")) {
                        addreturn(output.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The method and the map go to the client with this activity as context, and the reply
        // comes back through processFinish above.
        MageNative_ClientRequestResponse request = new MageNative_ClientRequestResponse(response, this, method, data);
        request.execute(url);
    }

    /**
     * On success this shows the server message and opens Ced_MyReturns. This screen is not
     * finished, so it stays on the back stack. A refusal shows its message.
     */
    private void addreturn(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply that does not parse, or has no "success" key, throws and ends in the
            // loadfailed toast.
            if (jsonObject.getBoolean("success")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this,Ced_MyReturns.class));
            } else {
                // Joining with "" turns any message value into text. A missing "message" throws
                // and falls through to the loadfailed toast.
                Toast.makeText(this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing unless "success" is true. It adds the reasons to the returnreason group, then
     * overwrites the fields with the server's values. The first missing key or non-numeric reason
     * id throws, so the fields after it keep their old text, and the error is only printed.
     */
    private void createform(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject returnData = jsonObject.getJSONObject("return");
                for (int i = 0; i < returnData.getJSONArray("return_reasons").length(); i++) {
                    JSONObject reason = returnData.getJSONArray("return_reasons").getJSONObject(i);
                    RadioButton button = new RadioButton(this);
                    button.setText(reason.getString("name"));
                    // A reason id such as "5" becomes view id 5, which the submit listener reads
                    // back as return_reason_id.
                    button.setId(Integer.parseInt(reason.getString("return_reason_id")));
                    returnreason.addView(button);
                }
                firstname.setText(returnData.getString("firstname"));
                lastname.setText(returnData.getString("lastname"));
                email.setText(returnData.getString("email"));
                telephone.setText(returnData.getString("telephone"));
                orderid.setText(returnData.getString("order_id"));
                orderdate.setText(returnData.getString("date_ordered"));
                productname.setText(returnData.getString("product"));
                productcode.setText(returnData.getString("model"));
                quantity.setText(returnData.getString("quantity"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
