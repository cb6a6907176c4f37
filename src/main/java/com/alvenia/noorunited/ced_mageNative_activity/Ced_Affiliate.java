/*
 * Android screen that lets a signed-in user view and edit an affiliate registration: company,
 * website, tax id and one payment method with its details. onCreate places the layout in the
 * navigation frame and sends a GET to the view endpoint. affiliateCheck hands any stored record to
 * ViewAffilate, which fills the form and relabels the submit button "update". The radio listener
 * sets three method flags and shows the matching panel. Submit checks the fields, fills the shared
 * data map and posts it to the create or update URL, chosen by the button label. affiliateCreate
 * then reads the reply and stores the tracking code.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Ced_Affiliate extends Ced_NavigationActivity {
    private LinearLayout check, paypalemailaccount;
    @Nullable
    private LinearLayout  banktransferlinear = null;
    private EditText company, website, taxid, checkpayeename, paypalemailaccounteditbox, bankname, branchnumber, swiftcode, accountname;
    @Nullable
    private EditText accountnumber = null;
    @Nullable
    private RadioGroup paymentmethod = null;
    @Nullable
    private TextView submit = null;
    /**
     * Every branch that changes these flags writes all three, so at most one is true at a time;
     * while all are false, a submit that passes the common checks sends nothing.
     */
    private boolean cheque = false, paypal = false, banktransfer = false;
    @Nullable
    private Ced_Session_Management session_management = null;
    /**
     * Filled in onCreate from the base_url string resource. The submit handler picks between them
     * by the button's label.
     */
    @NonNull
    private String createurl = "", updateurl = "";
    /**
     * Cleared at each submit and replaced after a successful create or update reply.
     */
    private HashMap<String, String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is attached to the container inherited from the navigation activity, and the
        // findViewById calls below depend on this.
        ViewGroup viewGroup = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_affilate, viewGroup, true);

        TextView heading = findViewById(R.id.affiliateheading);
        showbackbutton();
        heading.setText(getIntent().getStringExtra("text"));
        showTittle(getIntent().getStringExtra("text"));
        session_management = new Ced_Session_Management(this);
        data = new HashMap<>();

        // The view URL is used once, for the initial lookup, so it stays local.
        String url = getResources().getString(R.string.base_url) + "magenative/affiliate/view";

        createurl = getResources().getString(R.string.base_url) + "magenative/affiliate/create";

        updateurl = getResources().getString(R.string.base_url) + "magenative/affiliate/update";

        company = findViewById(R.id.company);
        website = findViewById(R.id.website);
        taxid = findViewById(R.id.taxid);

        checkpayeename = findViewById(R.id.checkpayeename);
        paypalemailaccounteditbox = findViewById(R.id.paypalemailaccounteditbox);

        bankname = findViewById(R.id.bankname);
        branchnumber = findViewById(R.id.branchnumber);
        swiftcode = findViewById(R.id.swiftcode);
        accountname = findViewById(R.id.accountname);
        accountnumber = findViewById(R.id.accountnumber);
        paymentmethod = findViewById(R.id.paymentmethod);
        check = findViewById(R.id.check);
        paypalemailaccount = findViewById(R.id.paypalemailaccount);
        banktransferlinear = findViewById(R.id.banktransferlinear);

        submit = findViewById(R.id.submit);
        // The GET carries the still-empty map, and its reply arrives later through processFinish,
        // so the form can be typed into before a stored record overwrites it.
        Request(url, "affiliateCheck", "GET", data);
        Objects.requireNonNull(paymentmethod).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull RadioGroup group, int checkedId) {

                Log.i("currentselection", "" + group.getCheckedRadioButtonId());
                RadioButton selectedtype = findViewById(group.getCheckedRadioButtonId());
                // The radio buttons are told apart by their tags, not their ids. A tag matching
                // none of the three strings below leaves the flags and panels as they were.
                String tag = (String) selectedtype.getTag();

                // The three checks are separate ifs, but a tag equals at most one of the strings,
                // so only one branch runs.
                if (tag.equals("cheque")) {
                    cheque = true;
                    paypal = false;
                    banktransfer = false;
                    check.setVisibility(View.VISIBLE);
                    paypalemailaccount.setVisibility(View.GONE);
                    Objects.requireNonNull(banktransferlinear).setVisibility(View.GONE);
                }
                if (tag.equals("paypal")) {
                    cheque = false;
                    paypal = true;
                    banktransfer = false;
                    check.setVisibility(View.GONE);
                    paypalemailaccount.setVisibility(View.VISIBLE);
                    banktransferlinear.setVisibility(View.GONE);
                }
                if (tag.equals("banktransfer")) {
                    cheque = false;
                    paypal = false;
                    banktransfer = true;
                    check.setVisibility(View.GONE);
                    paypalemailaccount.setVisibility(View.GONE);
                    Objects.requireNonNull( banktransferlinear).setVisibility(View.VISIBLE);
                }
            }
        });

        Objects.requireNonNull(submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // The label decides the endpoint, and it reads "update" only after ViewAffilate
                // loads a record or a create succeeds. For example, once a stored record has
                // loaded, the next submit posts to .../magenative/affiliate/update; otherwise it
                // posts to .../create.
                if (Objects.requireNonNull(submit).getText().toString().equals("update")) {
                    url = updateurl;
                } else {
                    url = createurl;
                }
                // The common fields are checked in order, so only the first empty one gets the
                // error and the focus, and nothing is sent.
                if (company.getText().toString().isEmpty()) {
                    company.setError(getResources().getString(R.string.pleasefill));
                    company.requestFocus();
                } else if (website.getText().toString().isEmpty()) {
                    website.setError(getResources().getString(R.string.pleasefill));
                    website.requestFocus();
                } else if (taxid.getText().toString().isEmpty()) {
                    taxid.setError(getResources().getString(R.string.pleasefill));
                    taxid.requestFocus();
                } else if (paymentmethod.getCheckedRadioButtonId() == View.NO_ID) {
                    Toast.makeText(Ced_Affiliate.this, "Please select payment method", Toast.LENGTH_LONG).show();
                } else {
                    // Each submit starts from an empty map, so a refused attempt's method details
                    // are not sent again. These keys are written before the method-specific
                    // checks, so they stay in the map even when a payment field then fails
                    // validation.
                    data.clear();
                    data.put("company", company.getText().toString());
                    data.put("website", website.getText().toString());
                    data.put("tax", taxid.getText().toString());

                    // Only the branch whose flag is true runs. Create and update both use the
                    // origin "affiliateCreate", so one handler reads either reply.
                    if (cheque) {
                        if (checkpayeename.getText().toString().isEmpty()) {
                            checkpayeename.setError(getResources().getString(R.string.pleasefill));
                            checkpayeename.requestFocus();
                        } else {
                            data.put("payment", "cheque");
                            data.put("cheque", checkpayeename.getText().toString());
                            Request(url, "affiliateCreate", "POST", data);
                        }
                    }
                    if (paypal) {
                        if (paypalemailaccounteditbox.getText().toString().isEmpty()) {
                            paypalemailaccounteditbox.setError(getResources().getString(R.string.pleasefill));
                            paypalemailaccounteditbox.requestFocus();
                        } else {
                            data.put("payment", "paypal");
                            data.put("paypal", paypalemailaccounteditbox.getText().toString());
                            Request(url, "affiliateCreate", "POST", data);
                        }
                    }
                    if (banktransfer) {
                        // Bank fields are checked in screen order: bank name, branch, swift code,
                        // account name, account number. The first empty one stops the submit.
                        if (bankname.getText().toString().isEmpty()) {
                            bankname.setError(getResources().getString(R.string.pleasefill));
                            bankname.requestFocus();
                        } else if (branchnumber.getText().toString().isEmpty()) {
                            branchnumber.setError(getResources().getString(R.string.pleasefill));
                            branchnumber.requestFocus();
                        } else if (swiftcode.getText().toString().isEmpty()) {
                            swiftcode.setError(getResources().getString(R.string.pleasefill));
                            swiftcode.requestFocus();
                        } else if (accountname.getText().toString().isEmpty()) {
                            accountname.setError(getResources().getString(R.string.pleasefill));
                            accountname.requestFocus();
                        } else if (Objects.requireNonNull(accountnumber).getText().toString().isEmpty()) {
                            accountnumber.setError(getResources().getString(R.string.pleasefill));
                            accountnumber.requestFocus();
                        } else {
                            // The server value is "bank" while the radio tag is "banktransfer".
                            // ViewAffilate converts "bank" back to that tag when loading.
                            data.put("payment", "bank");
                            data.put("bank_name", bankname.getText().toString());
                            data.put("bank_branch_number", branchnumber.getText().toString());
                            data.put("bank_swift_code", swiftcode.getText().toString());
                            data.put("bank_account_name", accountname.getText().toString());
                            data.put("bank_account_number", accountnumber.getText().toString());
                            Request(url, "affiliateCreate", "POST", data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps one network call. The callback sends the reply text to a handler chosen by the origin
     * string, and prints any exception the handler throws without showing anything to the user.
     * The data parameter hides the field of the same name, so the map object current at call time
     * is the one handed to the client.
     */
    private void Request(String url, @NonNull final String origin, String methodType, HashMap<String, String> data) {
        MageNative_ClientRequestResponse clientrequestresponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    if (origin.equals("affiliateCheck")) {
                        affiliateCheck(output.toString());
                    }
                    if (origin.equals("affiliateCreate")) {
                        affiliateCreate(output.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, methodType, data);

        // The reply reaches processFinish above, not this method, so nothing after this line can
        // use the result.
        clientrequestresponse.execute(url);
    }

    private void affiliateCreate(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "success" key throws and is caught, so the user sees no message. When
            // "transactions" and "message" are both present, two toasts show in turn. A refusal
            // shows its message.
            if (jsonObject.getBoolean("success")) {
                if (jsonObject.has("transactions")) {
                    Toast.makeText(Ced_Affiliate.this, jsonObject.getString("transactions"), Toast.LENGTH_LONG).show();
                }
                if (jsonObject.has("message")) {
                    Toast.makeText(Ced_Affiliate.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                }
                // The map is replaced after a successful reply. The next submit clears it too.
                data = new HashMap<>();
                // A reply without "code" throws here, after the toasts have shown, so the label
                // stays unchanged and the next submit still uses the same URL.
                Objects.requireNonNull(session_management).set_affiliate_tracking_code(jsonObject.getString("code"));
                // Switches later submits to the update URL.
                Objects.requireNonNull(submit).setText("update");
            } else {
                // A refusal with no "message" key throws inside get and is caught, so nothing is
                // shown.
                Toast.makeText(Ced_Affiliate.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void affiliateCheck(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only an "affiliate" value that is a JSON object fills the form. Any other value, or
            // success false, leaves the form and the button label as the layout defines them.
            if (jsonObject.getBoolean("success"))
                if (jsonObject.get("affiliate") instanceof JSONObject) {
                    ViewAffilate(jsonObject.getJSONObject("affiliate"));
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the stored record. Calling setChecked inside the RadioGroup also fires
     * the checked-change listener, which sets the same flags and panels that are then set again
     * here. Each getString throws on a missing key, so a missing field stops the filling at that
     * point and the label is not switched to "update".
     */
    private void ViewAffilate(@NonNull JSONObject object) {
        try {

            company.setText(object.getString("company"));
            website.setText(object.getString("website"));
            taxid.setText(object.getString("tax"));
            // The payment value is compared to "cheque", "paypal" and "bank"; any other value
            // fills only the three common fields.
            if (object.getString("payment").equals("cheque")) {
                ((RadioButton) Objects.requireNonNull(paymentmethod).findViewWithTag("cheque")).setChecked(true);
                check.setVisibility(View.VISIBLE);
                paypalemailaccount.setVisibility(View.GONE);
                Objects.requireNonNull( banktransferlinear).setVisibility(View.GONE);
                cheque = true;
                paypal = false;
                banktransfer = false;
                checkpayeename.setText(object.getString("cheque"));

            }
            if (object.getString("payment").equals("paypal")) {
                ((RadioButton) paymentmethod.findViewWithTag("paypal")).setChecked(true);
                check.setVisibility(View.GONE);
                paypalemailaccount.setVisibility(View.VISIBLE);
                banktransferlinear.setVisibility(View.GONE);
                cheque = false;
                paypal = true;
                banktransfer = false;
                paypalemailaccounteditbox.setText(object.getString("paypal"));

            }
            if (object.getString("payment").equals("bank")) {
                ((RadioButton) paymentmethod.findViewWithTag("banktransfer")).setChecked(true);
                check.setVisibility(View.GONE);
                paypalemailaccount.setVisibility(View.GONE);
                banktransferlinear.setVisibility(View.VISIBLE);
                cheque = false;
                paypal = false;
                banktransfer = true;
                bankname.setText(object.getString("bank_name"));
                branchnumber.setText(object.getString("bank_branch_number"));
                swiftcode.setText(object.getString("bank_swift_code"));
                accountname.setText(object.getString("bank_account_name"));
                Objects.requireNonNull(accountnumber).setText(object.getString("bank_account_number"));

            }
            // Reached only when every key looked up above was present, whatever the payment value
            // was.
            Objects.requireNonNull(submit).setText("update");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {


        // Returning false keeps this screen from showing an options menu.
        return false;
    }

}
