/*
 * Builds a shipping-address form from a server field list, checks what the user enters, and posts
 * it to the shipping endpoint. onCreate requests the getaddressfields endpoint. Request routes
 * each reply by its origin tag, so the field reply passes through getRequiredFields into
 * createCustomFields. That method inflates rows into three sections and fills selectvaluedata with
 * the name-to-id lookups the submit handler uses later. Submitting walks the rows by child
 * position, collects a map of form keys to values, and posts it with origin "shippingaddress"; a
 * successful reply either opens a separate payment-address screen or posts the same map to the
 * payment endpoint and then opens Ced_Methods. File fields pass through the browse click, the
 * permission callback and onActivityResult, which share the uploadeddoc and ecoded views.
 */
package com.alvenia.noorunited.ced_magenative_checkout;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_mageNative_activity.FileChooser;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity drawn inside the navigation drawer frame. Form state lives in fields because the
 * network callbacks, spinner listeners, dialog buttons and activity-result callbacks all run later
 * and must reach the same views and maps.
 */
public class Ced_ShippingAddress extends Ced_NavigationActivity
{
    /**
     * Full URL for the shipping address post, built from base_url in onCreate. It stays empty
     * until then, so it is only used by the submit handler, which cannot run before onCreate.
     */
    @NonNull
    private String addshippindaddress = "";
    /**
     * Full URL for the payment address post. It is used only when the user answers No in the
     * success dialog, which reuses the shipping fields as the payment address.
     */
    @NonNull
    private String addpaymentaddress = "";
    /**
     * Containers that the submit handler reads in this order: static_fields_section holds the
     * country spinner and plain address fields, agree_fields_section holds at most one zone row,
     * and dynamic_fields_section holds the custom fields. Each row is read by child position:
     * child 0 holds the key text, child 3 is a container whose child 0 is the label and child 1
     * the input, and custom rows also use child 1 for the type and child 2 for the required flag.
     * A layout that breaks this order makes the cast fail, and that row is skipped.
     */
    private LinearLayout dynamic_fields_section,static_fields_section,agree_fields_section;
    /**
     * Cached checkSelfPermission results for the two storage permissions, refreshed in onCreate
     * and onResume. The browse click compares these cached values with PERMISSION_GRANTED and does
     * not ask the system again.
     */
    private int writeresult, readresult;
    /**
     * Name view of the file row whose browse link was clicked last; onActivityResult writes the
     * chosen file's name into it. Null until the first browse click.
     */
    @Nullable
    private TextView uploadeddoc = null;
    /**
     * Second view captured from the same file row; onActivityResult writes the Base64 text of the
     * chosen file into it.
     */
    @Nullable
    private TextView ecoded = null;
    /**
     * Lookup from display text to server id, filled while the form is built. A country name maps
     * to its country_id, a zone name joined with its country_id maps to the zone_id, and an option
     * name joined with its custom_field_id maps to custom_field_value_id. Example: option "Red" of
     * field "7" is stored under "Red7". A later put with the same key overwrites the earlier one.
     */
    @Nullable
    private HashMap<String,String> selectvaluedata = null;
    /**
     * Country entries from the fields reply; each entry is read for its name and country_id.
     */
    private JSONArray countries_list;
    /**
     * zone_list maps a country_id to its array of zones and starts empty. data_address holds the
     * saved address when the reply carries a data object, and it is read only while
     * isupdatesection is true.
     */
    private JSONObject zone_list,data_address = null;
    /**
     * Session that stores the current address after the payment address post succeeds.
     */
    private Ced_Session_Management session;
    /**
     * Second session instance, used to read the customer id that is sent with the field request.
     */
    Ced_Session_Management ced_session_management;
    /**
     * Set when the fields reply includes a data object. The country, zone and plain text rows are
     * then prefilled from data_address.
     */
    private boolean isupdatesection = false;
    /**
     * Guest contact inputs; they are checked and sent only when userguest is true.
     */
    @Nullable
    private EditText email_data = null,telephone_data = null;
    /**
     * Map built by the last submit. inflateAddressData(String) reads this field after the payment
     * post, so a submit must have filled it first.
     */
    HashMap<String, String> object;
    /**
     * One dialog builder reused for every success dialog. Each use sets the title, message and
     * both buttons again, so no setting carries over from an earlier dialog.
     */
    AlertDialog.Builder builder;
    /**
     * True when the starting intent carries a "user" extra. It shows the guest section, turns on
     * the email and telephone checks, and is passed on to Ced_PaymentAddress.
     */
    private boolean userguest = false;
    /**
     * Form container that createCustomFields makes visible once it has built the rows.
     */
    @Nullable
    private ScrollView main = null;
    @Nullable
    private TextView address_title = null;
    /**
     * Supplies the button colour as hex digits without '#'; it is used for the submit button and
     * for the datetime buttons.
     */
    Ced_InitialSettings ced_initialSettings;
    private static boolean isValidEmail(String email)
    {
        return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflates the form into the container supplied by the parent drawer activity, which
        // exists once super.onCreate has run.
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.billing_add, contentFrameLayout, true);
        showbackbutton();
        showTittle(getResources().getString(R.string.ShippingAddress));
        LinearLayout guest_section = findViewById(R.id.guest_section);
        address_title = findViewById(R.id.MageNative_createaccounttext);
        address_title.setText(R.string.ShippingAddress);
        main = findViewById(R.id.main);
        email_data = findViewById(R.id.email_data);
        builder = new AlertDialog.Builder(this);
        ced_initialSettings = new Ced_InitialSettings(this);
        telephone_data = findViewById(R.id.telephone_data);
        // Both post URLs are kept in fields because the click handler and the dialog buttons use
        // them later.
        addshippindaddress = getResources().getString(R.string.base_url)+"magenative/shipping/address";
        addpaymentaddress = getResources().getString(R.string.base_url)+"magenative/payment/address";
        String getfield = getResources().getString(R.string.base_url)+"magenative/customer/getaddressfields";
        ced_session_management = new Ced_Session_Management(this);
        dynamic_fields_section = findViewById(R.id.dynamic_fields_section);
        static_fields_section = findViewById(R.id.static_fields_section);
        agree_fields_section = findViewById(R.id.agree_fields_section);
        Button register = findViewById(R.id.MageNative_register);
        // Both start empty so that lookups and loops still work when the fields reply has no
        // countries or zone key.
        countries_list = new JSONArray();
        zone_list = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        selectvaluedata = new HashMap<>();
        session = new Ced_Session_Management(this);
        // Permission state is read here so that a browse click made before onResume still sees a
        // value.
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // The colour string gets a '#' prefix for parseColor; a value parseColor cannot read
        // throws at this point.
        register.setBackgroundColor(Color.parseColor("#"+ced_initialSettings.get_Button_color()));
        // Any non-null "user" extra marks a guest checkout, whatever its text.
        if(getIntent().getStringExtra("user") != null)
        {
            guest_section.setVisibility(View.VISIBLE);
            userguest = true;
        }
        // The customer id is the only parameter of the field request.
        params.put("customer_id",ced_session_management.get_customer_id());
        // Origin "getfields" sends the reply to getRequiredFields, which builds the rows. Until
        // that reply arrives, the sections are empty.
        Request(getfield,"getfields",params);
        // Submit handler. It checks the guest contact data first, then the static rows, the zone
        // row and the custom rows in that order, collecting form keys into object. It posts only
        // if no check set validdata to false.
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new map, so values from an earlier failed attempt are not
                // carried over. The field keeps this map for the payment flow.
                object = new HashMap<>();
                boolean validdata = true;
                // Guest checks stop at the first failure: empty email first, then empty telephone,
                // then email format. Email and telephone enter the map only when all three pass.
                if (userguest) {
                    if(email_data.getText().toString().isEmpty())
                    {
                        email_data.setError(getResources().getString(R.string.pleasefill));
                        email_data.requestFocus();
                        validdata = false;
                    }
                    else if(telephone_data.getText().toString().isEmpty())
                    {
                        telephone_data.setError(getResources().getString(R.string.pleasefill));
                        telephone_data.requestFocus();
                        validdata = false;
                    }
                    else {
                        if (isValidEmail(email_data.getText().toString())) {
                            validdata = true;
                            object.put("email", email_data.getText().toString());
                            object.put("telephone", telephone_data.getText().toString());
                        } else {
                            email_data.setError(getResources().getString(R.string.invalidemail));
                            email_data.requestFocus();
                            validdata = false;
                        }
                    }
                }
                // Static rows go before the zone row because the zone lookup needs the country_id
                // this loop puts into object.
                if(static_fields_section.getChildCount() > 0)
                {
                    // A failed cast on a row is caught and only that row is skipped. An empty text
                    // field stops the loop with break, so later rows are not checked and the error
                    // shows on the first empty one.
                    for (int i = 0; i < static_fields_section.getChildCount(); i++) {
                        try {
                            LinearLayout selecteddata = (LinearLayout) static_fields_section.getChildAt(i);
                            TextView key = (TextView) selecteddata.getChildAt(0);
                            LinearLayout fieldcontainer = (LinearLayout) selecteddata.getChildAt(3);
                            TextView fieldname = (TextView) fieldcontainer.getChildAt(0);
                            Log.i("key", "IN" + key.getText().toString());
                            // The country spinner shows names, and the id sent comes from
                            // selectvaluedata. For example, a selected name maps to the country_id
                            // stored for it; a name with no entry puts null.
                            if(key.getText().toString().equals("country_id"))
                            {
                                Spinner childdata = (Spinner) fieldcontainer.getChildAt(1);
                                object.put(key.getText().toString(), selectvaluedata.get(childdata.getSelectedItem()));

                            }
                            else
                            {
                                // Every other static row is a text input and is always treated as
                                // required, because static rows carry no required flag.
                                EditText childdata = (EditText) fieldcontainer.getChildAt(1);
                                if (childdata.getText().toString().isEmpty()) {
                                    childdata.setError(getResources().getString(R.string.pleasefill) + " " + fieldname.getText().toString());
                                    childdata.requestFocus();
                                    validdata = false;
                                    break;
                                } else {
                                    object.put(key.getText().toString(), childdata.getText().toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section",""+object);
                }

                // Holds the zone row built by the country listener. It is either a spinner keyed
                // zone_id or a text row keyed zone_id_text, or it is empty when the country has no
                // zone entry.
                if(agree_fields_section.getChildCount() >0)
                {
                    for(int i = 0; i < agree_fields_section.getChildCount(); i++)
                    {
                        try {
                            LinearLayout selecteddata = (LinearLayout) agree_fields_section.getChildAt(i);
                            TextView key = (TextView) selecteddata.getChildAt(0);
                            LinearLayout fieldcontainer = (LinearLayout) selecteddata.getChildAt(3);
                            TextView fieldname = (TextView) fieldcontainer.getChildAt(0);
                            Log.i("key2", "IN" + key.getText().toString());
                            if(key.getText().toString().equals("zone_id"))
                            {
                                Spinner childdata = (Spinner) fieldcontainer.getChildAt(1);

                                // Zone names are looked up joined with the country_id already in
                                // object, so the same name in two countries maps to different ids.
                                // Example: "North" with country_id "12" is looked up as "North12".
                                object.put(key.getText().toString(), selectvaluedata.get(childdata.getSelectedItem() + object.get("country_id")));

                            }
                            else
                                {
                                    EditText childdata = (EditText) fieldcontainer.getChildAt(1);
                                    if (childdata.getText().toString().isEmpty()) {
                                        childdata.setError(getResources().getString(R.string.pleasefill) + " " + fieldname.getText().toString());
                                        childdata.requestFocus();
                                        validdata = false;
                                        break;
                                    } else {
                                        // A typed zone is also sent under zone_id, so the server
                                        // gets the same key whichever kind of zone row was shown.
                                        if(key.getText().toString().equals("zone_id_text"))
                                        {
                                            object.put("zone_id", childdata.getText().toString());
                                        }
                                        else
                                            object.put(key.getText().toString(), childdata.getText().toString());
                                    }
                                }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section",""+object);
                }



                // Custom rows: each row's type text decides which input class is read, and a
                // required text of "true" decides whether an empty value blocks the submit. Values
                // are sent under keys of the form custom_field[account][id].
                if(dynamic_fields_section.getChildCount() >0) {
                    for (int i = 0; i < dynamic_fields_section.getChildCount(); i++) {
                        try {
                            LinearLayout selecteddata = (LinearLayout) dynamic_fields_section.getChildAt(i);
                            TextView key = (TextView) selecteddata.getChildAt(0);
                            TextView type = (TextView) selecteddata.getChildAt(1);
                            TextView requird = (TextView) selecteddata.getChildAt(2);
                            LinearLayout fieldcontainer = (LinearLayout) selecteddata.getChildAt(3);
                            TextView fieldname = (TextView) fieldcontainer.getChildAt(0);
                            Log.i("type", "" + type.getText().toString());
                            // Select rows have no required check. The id sent comes from the
                            // selected name joined with the field id.
                            if (type.getText().toString().equals("select")) {
                                Spinner childdata = (Spinner) fieldcontainer.getChildAt(1);

                                object.put("custom_field[account][" + key.getText().toString() + "]", selectvaluedata.get(childdata.getSelectedItem() + key.getText().toString()));

                            }
                            if (type.getText().toString().equals("radio")) {
                                RadioGroup group_data = (RadioGroup) fieldcontainer.getChildAt(1);
                                // A required radio group with no choice shows a toast and stops
                                // the loop.
                                if (requird.getText().toString().equals("true")) {
                                    // View.NO_ID is what RadioGroup returns when no button is checked.
                                    if (group_data.getCheckedRadioButtonId() == View.NO_ID) {

                                        Toast.makeText(Ced_ShippingAddress.this, getResources().getString(R.string.pleaseselectany) + " " + fieldname.getText().toString(), Toast.LENGTH_LONG).show();

                                        validdata = false;
                                        break;
                                    } else {
                                        // The checked button's text joined with the field id gives
                                        // the value id, the same way as for selects.
                                        RadioButton selectedradiobtn = group_data.findViewById(group_data.getCheckedRadioButtonId());

                                        object.put("custom_field[account][" + key.getText().toString() + "]", selectvaluedata.get(selectedradiobtn.getText() + key.getText().toString()));
                                    }
                                } else {
                                    if (group_data.getCheckedRadioButtonId() != View.NO_ID) {
                                        RadioButton selectedradiobtn = group_data.findViewById(group_data.getCheckedRadioButtonId());

                                        Log.i("radiotext", "" + selectedradiobtn.getText());
                                        object.put("custom_field[account][" + key.getText().toString() + "]", selectvaluedata.get(selectedradiobtn.getText() + key.getText().toString()));
                                    }
                                }

                            }
                            // Each checked box adds its value id and a comma, so checked ids 5 and
                            // 8 give "5,8," with a trailing comma. An empty builder means no box
                            // was checked.
                            if (type.getText().toString().equals("checkbox")) {
                                LinearLayout check_group_container = (LinearLayout) fieldcontainer.getChildAt(1);
                                StringBuilder textData = new StringBuilder();
                                for (int j = 0; j < check_group_container.getChildCount(); j++) {
                                    CheckBox particular_checkbox = (CheckBox) check_group_container.getChildAt(j);
                                    if (particular_checkbox.isChecked()) {
                                        textData.append(selectvaluedata.get(particular_checkbox.getText().toString() + key.getText().toString())).append(",");
                                    }
                                }
                                if (requird.getText().toString().equals("true")) {
                                    if (textData.length() != 0) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", textData.toString());

                                    } else {
                                        Toast.makeText(Ced_ShippingAddress.this, getResources().getString(R.string.pleaseselectany) + " " + fieldname.getText().toString(), Toast.LENGTH_LONG).show();

                                        validdata = false;
                                        break;
                                    }
                                } else {
                                    if (textData.length() > 0) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", textData.toString());

                                    }
                                }
                            }


                            // Text and textarea rows share one layout and one set of checks. An
                            // optional empty field is left out of the map.
                            if (type.getText().toString().equals("text") || type.getText().toString().equals("textarea")) {
                                EditText childdata = (EditText) fieldcontainer.getChildAt(1);
                                if (requird.getText().toString().equals("true")) {
                                    if (childdata.getText().toString().isEmpty()) {
                                        childdata.setError(getResources().getString(R.string.pleasefill) + " " + fieldname.getText().toString());
                                        childdata.requestFocus();
                                        validdata = false;
                                        break;
                                    } else {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", childdata.getText().toString());
                                    }
                                } else {
                                    if (!childdata.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", childdata.getText().toString());
                                    }
                                }
                            }


                            // A file row counts as unpicked while the text of its second child
                            // still reads "insert file". The value sent is the text of its first
                            // child.
                            if (type.getText().toString().equals("file")) {
                                LinearLayout childdata = (LinearLayout) fieldcontainer.getChildAt(1);
                                TextView selected_file_uploaded = (TextView) childdata.getChildAt(1);
                                TextView uploadeddata = (TextView) childdata.getChildAt(0);
                                if (requird.getText().toString().equals("true")) {
                                    if (selected_file_uploaded.getText().toString().equals("insert file")) {
                                        Toast.makeText(Ced_ShippingAddress.this, getResources().getString(R.string.pleaseselectany) + " " + fieldname.getText().toString(), Toast.LENGTH_LONG).show();


                                        validdata = false;
                                        break;
                                    } else {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", uploadeddata.getText().toString());
                                    }
                                } else {
                                    if (!selected_file_uploaded.getText().toString().equals("insert file")) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", uploadeddata.getText().toString());
                                    }
                                }

                            }

                            // Date text is sent as shown, in the day-month-year form that the
                            // picker writes.
                            if (type.getText().toString().equals("date")) {
                                EditText childdata = (EditText) fieldcontainer.getChildAt(1);
                                if (requird.getText().toString().equals("true")) {
                                    if (childdata.getText().toString().isEmpty()) {
                                        childdata.setError(getResources().getString(R.string.pleasefill) + " " + fieldname.getText().toString());
                                        childdata.requestFocus();
                                        validdata = false;
                                        break;
                                    } else {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", childdata.getText().toString());
                                    }
                                } else {
                                    if (!childdata.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", childdata.getText().toString());
                                    }
                                }
                            }

                            // Time text is sent as the picker wrote it, hour:minute, with no zero
                            // padding.
                            if (type.getText().toString().equals("time")) {
                                EditText childdata = (EditText) fieldcontainer.getChildAt(1);
                                if (requird.getText().toString().equals("true")) {
                                    if (childdata.getText().toString().isEmpty()) {
                                        childdata.setError(getResources().getString(R.string.pleasefill) + " " + fieldname.getText().toString());
                                        childdata.requestFocus();
                                        validdata = false;
                                        break;
                                    } else {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", childdata.getText().toString());
                                    }
                                } else {
                                    if (!childdata.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", childdata.getText().toString());
                                    }
                                }
                            }

                            // The date and time inputs are children 0 and 2 of the RelativeLayout,
                            // and they are sent joined by one space: "5-1-Y" and "9:5" become
                            // "5-1-Y 9:5". An optional row is sent only when both parts are
                            // filled.
                            if (type.getText().toString().equals("datetime")) {
                                RelativeLayout childdata = (RelativeLayout) fieldcontainer.getChildAt(1);
                                EditText date = (EditText) childdata.getChildAt(0);
                                EditText time = (EditText) childdata.getChildAt(2);
                                if (requird.getText().toString().equals("true")) {
                                    if (date.getText().toString().isEmpty()) {
                                        date.setError(getResources().getString(R.string.pleasefill));
                                        date.requestFocus();
                                        validdata = false;
                                        break;
                                    } else if (time.getText().toString().isEmpty()) {
                                        time.setError(getResources().getString(R.string.pleasefill));
                                        time.requestFocus();
                                        validdata = false;
                                        break;
                                    } else {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", date.getText().toString() + " " + time.getText().toString());
                                    }
                                } else {
                                    if (!date.getText().toString().isEmpty() && !time.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", date.getText().toString() + " " + time.getText().toString());
                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("dynamic_fields_section shippingaddress",""+object);
                }

                // Posts only when every check passed. The reply goes to inflateAddressData
                // together with this same map.
                if(validdata)
                {
                    Log.i("test1", "shippingaddress" + object);

                    Request(addshippindaddress, "shippingaddress", object);
                }
            }
        });

    }

    /**
     * Sends object as POST parameters to url. When the reply arrives, it branches on origin:
     * "getfields" builds the form, "shippingaddress" handles the shipping save and keeps the sent
     * map for reuse, and "paymentaddress" handles the payment save. A reply whose origin matches
     * none of the three is ignored.
     */
    protected void Request(String url,@NonNull final String origin, final HashMap<String, String> object)
    {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse()
        {
            @Override
            public void processFinish(@NonNull Object output)
            {
                // Origins are compared in separate ifs; since the three tags differ, at most one
                // branch runs.
                if(origin.equals("getfields"))
                getRequiredFields(output.toString());
                if(origin.equals("shippingaddress"))
                {
                    inflateAddressData(output.toString(),object);
                }
                if(origin.equals("paymentaddress"))
                inflateAddressData(output.toString());




            }


        }, this,"POST",object).execute(url);
    }

    /**
     * Handles the shipping save reply. On success it asks whether the payment address is
     * different: Yes opens Ced_PaymentAddress with the shipping fields, and No posts the same map
     * to the payment endpoint. Otherwise it shows the server message. A reply that is not JSON or
     * has no "success" key is caught and only logged.
     */
    private void inflateAddressData(String data, final HashMap<String, String> object_data) {
        try {
            JSONObject responce = new JSONObject(data);
            // getString turns a boolean true into "true", so a success value sent as a string or
            // as a boolean both pass.
            if(responce.getString("success").equals("true"))
            {
                Toast.makeText(this,responce.getString("message"),Toast.LENGTH_LONG).show();
                // setCancelable(false) forces a Yes or No answer, so one of the two next steps
                // always runs.
                builder.setTitle(R.string.ShippingAddress).setMessage(R.string.wanttochangeaddress)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // finish() takes this screen off the back stack. The new activity
                                // still starts because startActivity follows within the same call.
                                finish();
                                Intent intent = new Intent(Ced_ShippingAddress.this, Ced_PaymentAddress.class);
                                intent.putExtra("shipping","true");
                                // The shipping fields are passed as JSON text, which Ced_ReviewCart
                                // reads back with new JSONObject.
                                intent.putExtra("shipping_data_object", new JSONObject(object).toString());
                                // The guest flag goes along as a boolean extra, next to the
                                // "shipping" string flag and the fields as JSON text.
                                intent.putExtra("userguest",userguest);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Log.d("test1", "paymentaddress " + object_data);

                                // Reuses the shipping fields as the payment address; the reply
                                // goes to inflateAddressData(String).
                                Request(addpaymentaddress, "paymentaddress",object_data);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                Toast.makeText(this,""+responce.get("message"),Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles the payment save reply. It stores the returned address text in the session and opens
     * Ced_Methods with the shipping fields. The fields come from the object field, not from a
     * parameter, so this depends on the submit handler having filled it.
     */
    private void inflateAddressData(String data) {
        try {
            JSONObject responce = new JSONObject(data);
            if(responce.getString("success").equals("true"))
            {
                Toast.makeText(this,responce.getString("message"),Toast.LENGTH_LONG).show();
                // The reply nests the address under "addresse", and its "address" string is saved
                // as the current address. A missing key throws and is caught, so no navigation
                // happens.
                JSONObject address = responce.getJSONObject("addresse");
                session.set_currentaddress(address.getString("address"));

                // This screen is not finished here, so it stays under Ced_Methods on the back
                // stack.
                Intent returnIntent = new Intent(this,Ced_Methods.class);
                Log.i("REpo","inship "+object.toString());
                returnIntent.putExtra("shipping_data_object", new JSONObject(object).toString());
                startActivity(returnIntent);

            }
            else
            {
                Toast.makeText(this,""+responce.get("message"),Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses the field reply and passes it to createCustomFields when success is "true"; otherwise
     * it shows the server message. A parse error is only logged, and the form is not built.
     */
    private void getRequiredFields(String data)
    {
        try {
            JSONObject responce = new JSONObject(data);
            if(responce.getString("success").equals("true"))
            {
                createCustomFields(responce);
            }
            else
            {
                Toast.makeText(this,""+responce.get("message"),Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Permission values are read again each time the screen returns to the front, for example
     * after the user changes them in system settings.
     */
    @Override
    protected void onResume()
    {
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }

    /**
     * Builds every row from the reply. "data" turns on prefill, "fields" gives the country
     * spinner, the zone table and the plain text fields, and "custom_fields" gives typed rows.
     * Each row stores its key, and custom rows also their type and required flag, in text views
     * that the submit handler reads back by position.
     */
    private void createCustomFields(@NonNull JSONObject responce)
    {
        try {

            if (responce.has("data")){
                // Only an object counts as a saved address; any other data value leaves prefill
                // off.
                if(responce.get("data")instanceof JSONObject) {
                    isupdatesection = true;
                    data_address = responce.getJSONObject("data");
                }
            }

            if (responce.has("fields")) {
                JSONObject fieldobject = responce.getJSONObject("fields");
                JSONArray fields = fieldobject.names();
                if (fields.length() > 0)
                {
                    for (int i = 0; i < fields.length(); i++)
                    {
                        // The countries key becomes the country spinner row in the static section.
                        if(fields.getString(i).equals("countries"))
                        {

                            countries_list = fieldobject.getJSONArray(fields.getString(i));
                            final View select_value = View.inflate(this,R.layout.select,null);
                            final Spinner select = select_value.findViewById(R.id.select);
                            TextView label = select_value.findViewById(R.id.label);
                            TextView key = select_value.findViewById(R.id.key);
                            TextView type = select_value.findViewById(R.id.type);
                            key.setText("country_id");
                            type.setText("spinner");
                            label.setText(getResources().getString(R.string.country));
                            if(countries_list.length() > 0)
                            {
                                ArrayList<String> select_list = new ArrayList<String>();
                                // When editing, the saved country is put first so the spinner
                                // opens with it selected. The contains check below keeps its name
                                // from being listed twice.
                                if(isupdatesection)
                                {
                                   if(data_address.has("country"))
                                   {
                                       select_list.add(data_address.getString("country"));
                                       selectvaluedata.put(data_address.getString("country"),data_address.getString("country_id"));
                                   }
                                }
                                for(int k = 0; k<countries_list.length(); k++)
                                {
                                    JSONObject singlerowcountry = countries_list.getJSONObject(k);
                                    if(!select_list.contains(singlerowcountry.getString("name")))
                                    {
                                        select_list.add(singlerowcountry.getString("name"));
                                    }
                                    // The map entry is written for every country, including a name
                                    // already in the list.
                                    selectvaluedata.put(singlerowcountry.getString("name"), singlerowcountry.getString("country_id"));
                                }

                                select.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, select_list));
                             try
                             {
                                 // On each country choice, the zone row is rebuilt: a spinner when
                                 // the country's zone array has entries, a text field when that
                                 // array is empty.
                                 select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                                 {
                                     @Override
                                     public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                     {
                                         try
                                         {
                                             // zone_list is keyed by country_id. If the chosen
                                             // country has no key there, the zone row left from
                                             // the previous country is removed.
                                             if(zone_list.has(selectvaluedata.get(select.getSelectedItem())))
                                             {
                                                 // zone_list is read when the listener fires, not
                                                 // when it is attached, so a "zone" key parsed after
                                                 // "countries" in this loop is still seen.
                                                 JSONArray zone_array = zone_list.getJSONArray(selectvaluedata.get(select.getSelectedItem()));
                                                 if(zone_array.length() > 0)
                                                 {
                                                     // Any earlier zone row is removed first, so the
                                                     // section never holds more than one row.
                                                     if(agree_fields_section.getChildCount() > 0)
                                                     agree_fields_section.removeAllViews();
                                                     final View select_value = View.inflate(Ced_ShippingAddress.this,R.layout.select,null);
                                                     final Spinner select = select_value.findViewById(R.id.select);
                                                     TextView label = select_value.findViewById(R.id.label);
                                                     TextView key = select_value.findViewById(R.id.key);
                                                     TextView type = select_value.findViewById(R.id.type);
                                                     key.setText("zone_id");
                                                     type.setText("spinner");
                                                     label.setText(getResources().getString(R.string.zone));
                                                     ArrayList<String> select_list = new ArrayList<String>();
                                                     // The saved zone is listed first while the saved
                                                     // country is the chosen one. Its map entry is keyed
                                                     // with the saved country_id.
                                                     if(isupdatesection) {
                                                         // adapterView is the country spinner; its selected
                                                         // name gives the chosen country_id, which is
                                                         // compared with the saved one.
                                                         if(data_address.has("zone") && data_address.getString("country_id").equals(selectvaluedata.get(adapterView.getSelectedItem()))) {
                                                             select_list.add(data_address.getString("zone"));
                                                             selectvaluedata.put(data_address.getString("zone")+data_address.getString("country_id"), data_address.getString("zone_id"));
                                                         }
                                                         }
                                                         for (int i2 = 0; i2 < zone_array.length(); i2++)
                                                         {
                                                             JSONObject singlerowzone = zone_array.getJSONObject(i2);
                                                             if(!select_list.contains(singlerowzone.getString("name")))
                                                             {
                                                                 select_list.add(singlerowzone.getString("name"));
                                                             }
                                                             // Zone keys join the name and the country_id,
                                                             // matching the lookup the submit handler makes with
                                                             // object's country_id.
                                                             selectvaluedata.put(singlerowzone.getString("name")+singlerowzone.getString("country_id"), singlerowzone.getString("zone_id"));

                                                         }
                                                     select.setAdapter(new ArrayAdapter(Ced_ShippingAddress.this, android.R.layout.simple_list_item_1, select_list));
                                                     agree_fields_section.addView(select_value);
                                                 }
                                                 else
                                                 {
                                                     if(agree_fields_section.getChildCount() > 0)
                                                     agree_fields_section.removeAllViews();
                                                     // Free-text zone for a country whose zone array is
                                                     // empty. The key zone_id_text makes the submit
                                                     // handler send its text as zone_id.
                                                     final View text_value = View.inflate(Ced_ShippingAddress.this, R.layout.text, null);
                                                     TextView text = text_value.findViewById(R.id.text);
                                                     TextView label = text_value.findViewById(R.id.label);
                                                     TextView key = text_value.findViewById(R.id.key);
                                                     TextView type = text_value.findViewById(R.id.type);
                                                     key.setText("zone_id_text");
                                                     type.setText("text");
                                                     label.setText(getResources().getString(R.string.zone));
                                                     if(isupdatesection) {
                                                         if(data_address.has("zone")) {
                                                             text.setText(data_address.getString("zone"));
                                                         }
                                                     }
                                                     agree_fields_section.addView(text_value);
                                                 }
                                             }
                                             else if(agree_fields_section.getChildCount() > 0)
                                                 agree_fields_section.removeAllViews();
                                         }
                                         catch(Exception e)
                                         {
                                             e.printStackTrace();
                                         }
                                     }


                                     @Override
                                     public void onNothingSelected(AdapterView<?> adapterView) {

                                     }
                                 });
                             }
                             catch (Exception e)
                             {
                                 e.printStackTrace();
                             }
                            }
                            // The country row is added even when the countries array is empty; in
                            // that case it has no adapter and no listener.
                            static_fields_section.addView(select_value);
                        }
                        else if(fields.getString(i).equals("zone"))
                        {
                            // Kept for the country listener; it is not shown as a row itself.
                            zone_list = fieldobject.getJSONObject(fields.getString(i));
                        }
                        else if(fields.getString(i).equals("country_id")||fields.getString(i).equals("zone_id")||fields.getString(i).equals("countries")||fields.getString(i).equals("zone")||fields.getString(i).equals("default"))
                        {
                            // these keys are not shown as text fields
                        }
                       else {
                            // Any other key becomes a text row. The key is the field name sent
                            // back on submit, and the value stored under it in fields becomes the
                            // label.
                            final View text_value = View.inflate(this, R.layout.text, null);
                            EditText text = text_value.findViewById(R.id.text);
                            TextView label = text_value.findViewById(R.id.label);
                            TextView key = text_value.findViewById(R.id.key);
                            if(isupdatesection)
                            {
                                // Prefill uses the saved address value stored under the same key,
                                // when there is one.
                                if(data_address.has(fields.getString(i)))
                                {
                                    text.setText(data_address.getString(fields.getString(i)));
                                }

                            }
                            key.setText(fields.getString(i));
                            label.setText(fieldobject.getString(fields.getString(i)));
                            static_fields_section.addView(text_value);
                        }


                    }
                }
                }
                // Custom fields are built in reply order. Each type block below adds at most one
                // row to the dynamic section.
                if(responce.has("custom_fields")) {
                JSONArray custom_fields = responce.getJSONArray("custom_fields");
                if (custom_fields.length() > 0) {
                    for (int i = 0; i < custom_fields.length(); i++) {
                        JSONObject single_literal = custom_fields.getJSONObject(i);
                        String type = single_literal.getString("type");

                        // A select row is added only when the reply has a custom_field_value
                        // array; without that array, no row is created for the field.
                        if (type.equals("select")) {
                            final View select_value = View.inflate(this, R.layout.select, null);
                            final Spinner select = select_value.findViewById(R.id.select);
                            TextView label = select_value.findViewById(R.id.label);
                            TextView key = select_value.findViewById(R.id.key);
                            TextView type_value = select_value.findViewById(R.id.type);
                            TextView requird = select_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            label.setText(single_literal.getString("name"));
                            if (single_literal.has("custom_field_value")) {
                                JSONArray custom_values = single_literal.getJSONArray("custom_field_value");

                                if (custom_values.length() > 0) {
                                    ArrayList<String> select_list = new ArrayList<String>();
                                    for (int i2 = 0; i2 < custom_values.length(); i2++) {
                                        JSONObject single_literal2 = custom_values.getJSONObject(i2);
                                        select_list.add(single_literal2.getString("name"));
                                        // Value ids are keyed by option name plus custom_field_id,
                                        // so options with the same name in different fields stay
                                        // apart.
                                        selectvaluedata.put(single_literal2.getString("name") + single_literal.getString("custom_field_id"), single_literal2.getString("custom_field_value_id"));
                                    }
                                    select.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, select_list));
                                }
                                dynamic_fields_section.addView(select_value);
                            }
                        }

                        // Radio buttons are created in code and added to the group from the
                        // layout. The group gives each child an id, so getCheckedRadioButtonId can
                        // report the choice.
                        if (type.equals("radio")) {
                            final View radio_value = View.inflate(this, R.layout.radio, null);
                            RadioGroup radiovalue = radio_value.findViewById(R.id.radio);
                            TextView label = radio_value.findViewById(R.id.label);
                            TextView key = radio_value.findViewById(R.id.key);
                            TextView type_value = radio_value.findViewById(R.id.type);
                            TextView requird = radio_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            label.setText(single_literal.getString("name"));
                            if (single_literal.has("custom_field_value")) {
                                JSONArray custom_values = single_literal.getJSONArray("custom_field_value");

                                if (custom_values.length() > 0) {
                                    for (int i2 = 0; i2 < custom_values.length(); i2++) {
                                        JSONObject single_literal2 = custom_values.getJSONObject(i2);
                                        RadioButton radio = new RadioButton(this);
                                        radio.setText(single_literal2.getString("name"));
                                        selectvaluedata.put(single_literal2.getString("name") + single_literal.getString("custom_field_id"), single_literal2.getString("custom_field_value_id"));

                                        radiovalue.addView(radio);
                                    }

                                }
                                dynamic_fields_section.addView(radio_value);

                            }
                        }

                        // Checkboxes go into a plain LinearLayout, and the submit handler casts
                        // every child of it to CheckBox.
                        if (type.equals("checkbox")) {
                            final View checkbox_value = View.inflate(this, R.layout.checkbox, null);
                            LinearLayout checkboxvalue = checkbox_value.findViewById(R.id.checkbox);
                            TextView label = checkbox_value.findViewById(R.id.label);
                            TextView key = checkbox_value.findViewById(R.id.key);
                            TextView type_value = checkbox_value.findViewById(R.id.type);
                            TextView requird = checkbox_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            label.setText(single_literal.getString("name"));
                            if (single_literal.has("custom_field_value")) {
                                JSONArray custom_values = single_literal.getJSONArray("custom_field_value");

                                if (custom_values.length() > 0) {
                                    for (int i2 = 0; i2 < custom_values.length(); i2++) {
                                        JSONObject single_literal2 = custom_values.getJSONObject(i2);
                                        CheckBox checkbox = new CheckBox(this);
                                        checkbox.setText(single_literal2.getString("name"));
                                        selectvaluedata.put(single_literal2.getString("name") + single_literal.getString("custom_field_id"), single_literal2.getString("custom_field_value_id"));

                                        checkboxvalue.addView(checkbox);

                                    }

                                }
                                dynamic_fields_section.addView(checkbox_value);

                            }
                        }
                        // Text rows are not prefilled from the saved address.
                        if (type.equals("text") || type.equals("textarea")) {
                            final View text_value = View.inflate(this, R.layout.text, null);
                            TextView label = text_value.findViewById(R.id.label);
                            TextView key = text_value.findViewById(R.id.key);
                            TextView type_value = text_value.findViewById(R.id.type);
                            TextView requird = text_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            label.setText(single_literal.getString("name"));
                            dynamic_fields_section.addView(text_value);

                        }
                        // The browse link records which row should receive the result. It then
                        // opens a picker when both cached permissions are granted, and otherwise
                        // asks for them.
                        if (type.equals("file"))
                        {
                            final View file_value = View.inflate(this, R.layout.file, null);
                            final TextView selected_file = file_value.findViewById(R.id.selecteditem);
                            final TextView ecodedstring = file_value.findViewById(R.id.ecodedstring);
                            TextView browse = file_value.findViewById(R.id.browse);
                            TextView label = file_value.findViewById(R.id.label);
                            TextView key = file_value.findViewById(R.id.key);
                            TextView type_value = file_value.findViewById(R.id.type);
                            TextView requird = file_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            label.setText(single_literal.getString("name"));
                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // These fields tie the later onActivityResult to this row. A
                                    // browse click on another row before a file is picked sends
                                    // the result there instead.
                                    uploadeddoc = selected_file;
                                    ecoded = ecodedstring;
                                    if (writeresult == PackageManager.PERMISSION_GRANTED && readresult == PackageManager.PERMISSION_GRANTED) {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("*/*");
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                                        try {
                                            // onActivityResult does not check request code 1, so
                                            // any OK result fills the row clicked last.
                                            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
                                        } catch (android.content.ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(Ced_ShippingAddress.this, "Please install a File Manager.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // When the system would show a rationale for both
                                        // permissions, only a toast is shown and no request is
                                        // made. Otherwise both permissions are requested with code
                                        // 1.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(Ced_ShippingAddress.this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(Ced_ShippingAddress.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            Toast.makeText(Ced_ShippingAddress.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                                        } else {
                                            ActivityCompat.requestPermissions(Ced_ShippingAddress.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        }
                                    }
                                }
                            });
                            dynamic_fields_section.addView(file_value);
                        }

                        // A date row opens a picker set to today and writes the chosen date into
                        // its EditText.
                        if (type.equals("date")) {
                            final View date_value = View.inflate(this, R.layout.date, null);
                            final EditText date = date_value.findViewById(R.id.datepicker);
                            TextView key = date_value.findViewById(R.id.key);
                            TextView type_value = date_value.findViewById(R.id.type);
                            TextView requird = date_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            date.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    int day;
                                    int month;
                                    int year;
                                    final Calendar c = Calendar.getInstance();
                                    year = c.get(Calendar.YEAR);
                                    month = c.get(Calendar.MONTH);
                                    day = c.get(Calendar.DAY_OF_MONTH);
                                    DatePickerDialog datepicker = new DatePickerDialog(Ced_ShippingAddress.this,
                                            new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth)
                                                {

                                                    // DatePicker months count from 0, hence the +1: day
                                                    // 5 with monthOfYear 0 gives "5-1-" followed by the
                                                    // year, with no zero padding.
                                                    date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                                }
                                            }, year, month, day);
                                    datepicker.show();
                                }
                            });

                            TextView label = date_value.findViewById(R.id.label);
                            label.setText(single_literal.getString("name"));
                            dynamic_fields_section.addView(date_value);
                        }

                        if (type.equals("time")) {
                            final View time_value = View.inflate(this, R.layout.time, null);
                            final EditText time = time_value.findViewById(R.id.timepicker);
                            TextView key = time_value.findViewById(R.id.key);
                            TextView type_value = time_value.findViewById(R.id.type);
                            TextView requird = time_value.findViewById(R.id.required);
                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int hour;
                                    int min;
                                    final Calendar c = Calendar.getInstance();
                                    hour = c.get(Calendar.HOUR_OF_DAY);
                                    min = c.get(Calendar.MINUTE);
                                    TimePickerDialog timepicker = new TimePickerDialog(Ced_ShippingAddress.this,
                                            new TimePickerDialog.OnTimeSetListener() {

                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    // hourOfDay runs from 0 to 23 even though the dialog
                                                    // shows a 12-hour clock, so 9 hours and 5 minutes
                                                    // becomes "9:5" with no padding.
                                                    time.setText(hourOfDay + ":" + minute);
                                                }
                                            }, hour, min, false);
                                    timepicker.show();
                                }
                            });

                            TextView label = time_value.findViewById(R.id.label);
                            label.setText(single_literal.getString("name"));
                            dynamic_fields_section.addView(time_value);
                        }

                        // A datetime row pairs a date input and a time input, each filled by its
                        // own button; the submit handler joins the two.
                        if (type.equals("datetime")) {
                            final View datetime_value = View.inflate(this, R.layout.datetime, null);
                            Button btn_date = datetime_value.findViewById(R.id.btn_date);
                            Button btn_time = datetime_value.findViewById(R.id.btn_time);
                            // Uses the same hex colour rule as the submit button.
                            btn_time.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
                            btn_date.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
                            final EditText txt_date = datetime_value.findViewById(R.id.in_date);
                            final EditText txt_time = datetime_value.findViewById(R.id.in_time);
                            TextView key = datetime_value.findViewById(R.id.key);
                            TextView type_value = datetime_value.findViewById(R.id.type);
                            TextView requird = datetime_value.findViewById(R.id.required);


                            key.setText(single_literal.getString("custom_field_id"));
                            requird.setText(single_literal.getString("required"));
                            type_value.setText(type);
                            btn_date.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int day;
                                    int month;
                                    int year;
                                    final Calendar c = Calendar.getInstance();
                                    year = c.get(Calendar.YEAR);
                                    month = c.get(Calendar.MONTH);
                                    day = c.get(Calendar.DAY_OF_MONTH);
                                    DatePickerDialog datepicker = new DatePickerDialog(Ced_ShippingAddress.this,
                                            new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {

                                                    txt_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                                                }
                                            }, year, month, day);
                                    datepicker.show();
                                }
                            });
                            btn_time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int hour;
                                    int min;
                                    final Calendar c = Calendar.getInstance();
                                    hour = c.get(Calendar.HOUR_OF_DAY);
                                    min = c.get(Calendar.MINUTE);
                                    TimePickerDialog timepicker = new TimePickerDialog(Ced_ShippingAddress.this,
                                            new TimePickerDialog.OnTimeSetListener() {

                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    txt_time.setText(hourOfDay + ":" + minute);
                                                }
                                            }, hour, min, false);
                                    timepicker.show();
                                }
                            });
                            TextView label = datetime_value.findViewById(R.id.label);
                            label.setText(single_literal.getString("name"));
                            dynamic_fields_section.addView(datetime_value);
                        }
                    }
                }
                }
                    // Reached only when parsing finished without an exception; an exception
                    // earlier leaves the form as it was.
                    main.setVisibility(View.VISIBLE);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Opens the file picker right after a grant. Only the first result is checked, which is
     * READ_EXTERNAL_STORAGE because it is listed first in the request. The cached permission
     * fields are refreshed only in onCreate and onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the row clicked last: its name view gets the last path segment, and the second view
     * gets the file contents as Base64. Only RESULT_OK is handled, so any other result leaves the
     * row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {

            case RESULT_OK:
                try {
                    Uri uri = data.getData();

                    // FileChooser.getPath turns the content Uri into a file path. A null path
                    // throws here, and the catch leaves the row unchanged.
                    File myFile = new File(Objects.requireNonNull(FileChooser.getPath(Ced_ShippingAddress.this, uri)));

                    // The shown name is the text after the last '/': "/storage/docs/scan.pdf"
                    // gives "scan.pdf".
                    String[] filename = Objects.requireNonNull(FileChooser.getPath(Ced_ShippingAddress.this, uri)).split("/");
                    Log.i("pathfile", "" + FileChooser.getPath(Ced_ShippingAddress.this, uri));

                    // uploadeddoc is set only by a browse click; without one, this line throws and
                    // the exception is caught.
                    uploadeddoc.setText(filename[filename.length - 1]);

                    byte[] buffer = loadFile(myFile);
                    // Base64.DEFAULT adds line breaks to the encoded text.
                    String encodedfile = Base64.encodeToString(buffer, Base64.DEFAULT);

                    ecoded.setText(encodedfile);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Reads the whole file into one array sized from File.length(). Because read can return fewer
     * bytes than requested, the loop continues until the array is full or the stream ends, and a
     * short read throws IOException. try-with-resources closes the stream on every path.
     */
    @NonNull
    private byte[] loadFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {

            long length = file.length();
            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead;
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            return bytes;
        }
    }

    /**
     * Returning false means this screen shows no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

}
