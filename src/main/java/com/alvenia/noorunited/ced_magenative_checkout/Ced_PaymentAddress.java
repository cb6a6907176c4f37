/*
 * Builds a billing address form from a field description sent by the server, checks what the user
 * enters, posts it, and then moves on to the checkout methods screen. onCreate posts the customer
 * id to the address-fields endpoint. Its JSON reply goes through getRequiredFields into
 * createCustomFields, which inflates one row per field into three sections and fills
 * selectvaluedata with pairs of display text and id. The submit handler walks those rows by child
 * position, validates them, and collects the values into the shared object map, which Request
 * posts to the payment address endpoint. On a successful reply, inflateAddressData saves the
 * returned address and starts Ced_Methods with the collected map. File rows go through a
 * permission check, a system chooser and onActivityResult, which leaves a Base64 copy of the file
 * in the row for submit to read.
 */
package com.alvenia.noorunited.ced_magenative_checkout;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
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
 * Every inflated row follows one child order that the submit handler reads by position: child 0
 * holds the key, child 1 the type, child 2 the required flag, and child 3 a LinearLayout with the
 * label at 0 and the input at 1. A layout that breaks this order makes the casts fail, and the
 * per-row catch then drops that row without any message to the user.
 */
public class Ced_PaymentAddress extends Ced_NavigationActivity {
    @NonNull
    private String addpaymentaddress ="";
    /**
     * Rows live in three containers. static_fields_section gets the country spinner and the plain
     * text rows from the fields object. agree_fields_section holds only the zone row, rebuilt on
     * each country choice. dynamic_fields_section holds the custom_fields rows, whose values go
     * out under custom_field[account][id].
     */
    private LinearLayout dynamic_fields_section,static_fields_section,agree_fields_section;
    /**
     * Countries array from the fields reply; each entry supplies a name and a country_id.
     */
    private JSONArray countries_list ;
    /**
     * Zone arrays keyed by country id, as looked up when a country is chosen; empty until the zone
     * key of the fields reply has been read.
     */
    private JSONObject zone_list ;
    @Nullable
    private TextView uploadeddoc = null;
    @Nullable
    private TextView ecoded = null;
    @Nullable
    private HashMap<String,String> selectvaluedata = null;
    @Nullable
    private JSONObject data_address = null;
    /**
     * Switches on prefill from data_address; stays false when the reply has no data object.
     */
    private boolean isupdatesection = false;
    @Nullable
    private EditText email_data = null;
    @Nullable
    private EditText telephone_data = null;
    /**
     * Parameters of the latest submit. The map is rebuilt on each click and read again in
     * inflateAddressData, where its toString form is passed on as payment_data_object.
     */
    HashMap<String,  String > object;
    /**
     * Stores the address string returned after a successful post.
     */
    private Ced_Session_Management session;
    /**
     * True for guests, set either from the userguest extra or whenever a user extra is present. It
     * adds the email and telephone checks to submit and is forwarded to Ced_Methods.
     */
    private boolean userguest = false;
    /**
     * shipping_data_object is taken from the launching intent and forwarded unchanged to
     * Ced_Methods.
     */
    String shipping,shipping_data_object;
    @Nullable
    private ScrollView main = null;
    Ced_InitialSettings ced_initialSettings;
    /**
     * Cached results of the storage permission checks, compared with PERMISSION_GRANTED when a
     * file row's browse button is clicked.
     */
    private int writeresult,readresult;
    /**
     * Supplies the customer id posted with the fields request.
     */
    Ced_Session_Management ced_session_management;
    @Nullable
    private TextView address_title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing layout goes into the frame supplied by Ced_NavigationActivity, so every
        // findViewById below depends on it having been inflated first.
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.billing_add,contentFrameLayout);
        ced_session_management = new Ced_Session_Management(Ced_PaymentAddress.this);
        showbackbutton();
        showTittle(getResources().getString(R.string.paymentaddress));
        LinearLayout guest_section = findViewById(R.id.guest_section);
        address_title =findViewById(R.id.MageNative_createaccounttext);
        address_title.setText(R.string.paymentaddress);
        main =findViewById(R.id.main);
        shipping = getIntent().getStringExtra("shipping");
        email_data =findViewById(R.id.email_data);
        ced_initialSettings = new Ced_InitialSettings(Ced_PaymentAddress.this);
        telephone_data =findViewById(R.id.telephone_data);
        // Both endpoints are base_url with a fixed path appended.
        addpaymentaddress = getResources().getString(R.string.base_url)+"magenative/payment/address";
        String getfield = getResources().getString(R.string.base_url)+"magenative/customer/getaddressfields";
        dynamic_fields_section =findViewById(R.id.dynamic_fields_section);
        static_fields_section = findViewById(R.id.static_fields_section);
        agree_fields_section = findViewById(R.id.agree_fields_section);
        Button submit_btn = findViewById(R.id.MageNative_register);
        countries_list =new JSONArray();
        zone_list = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        selectvaluedata = new HashMap<>();
        session = new Ced_Session_Management(this);
        // Permission results are cached here and refreshed in onResume, so the browse handler does
        // not query them on every click.
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        shipping_data_object = getIntent().getStringExtra("shipping_data_object");

        // The stored button color is prefixed with a hash before parsing; Color.parseColor throws
        // on text it cannot read, which would stop onCreate at this line.
        submit_btn.setBackgroundColor(Color.parseColor("#"+ced_initialSettings.get_Button_color()));

        userguest = getIntent().getBooleanExtra("userguest",false);



        // The guest section is shown for the userguest extra, and also whenever a user extra is
        // present, which additionally switches on guest mode.
        if(userguest)
        {
            guest_section.setVisibility(View.VISIBLE);
        }
        if(getIntent().getStringExtra("user")!=null)
        {
            guest_section.setVisibility(View.VISIBLE);
            userguest= true;
        }
        // Only customer_id is sent; the reply decides which rows are built.
        params.put("customer_id", ced_session_management.get_customer_id());
        Request(getfield, "getfields", params);

        // Collects the form in three passes into a fresh object map: static rows first, then the
        // zone row, then custom rows. Each pass stops at its first failing row and clears go_add,
        // but later passes still run, so several fields can show errors and focus ends on the last
        // one that failed. Nothing is posted unless every check passed.
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new map for each click, so values from an earlier rejected attempt are not
                // carried into this one.
                object=new HashMap<>();
                boolean go_add = true;
                // Guest checks run in order: empty email, then empty telephone, then email format.
                // Both values are added only when all three pass.
                if(userguest)
                {
                    guest_section.setVisibility(View.VISIBLE);
                    if (email_data.getText().toString().isEmpty()) {
                        email_data.setError(getResources().getString(R.string.pleasefill));
                        email_data.requestFocus();
                        go_add = false;
                    } else if (telephone_data.getText().toString().isEmpty()) {
                        telephone_data.setError(getResources().getString(R.string.pleasefill));
                        telephone_data.requestFocus();
                        go_add = false;
                    } else {
                        if (isValidEmail(email_data.getText().toString())) {
                            object.put("email", email_data.getText().toString());
                            object.put("telephone", telephone_data.getText().toString());
                        } else {
                            email_data.setError(getResources().getString(R.string.invalidemail));
                            email_data.requestFocus();
                            go_add = false;
                        }
                    }
                }
                // Static rows: the country row is recognised by its country_id key and sends the
                // id mapped from the chosen country name. Every other row is treated as a required
                // text field and sent under its own key.
                if(static_fields_section.getChildCount()>0)
                {
                    for (int i=0;i<static_fields_section.getChildCount();i++) {
                        // Any cast or lookup failure is caught per row, so the loop moves on to
                        // the next row without stopping the submit.
                        try {
                            LinearLayout fields_section = (LinearLayout) static_fields_section.getChildAt(i);
                            TextView key = (TextView) fields_section.getChildAt(0);
                            LinearLayout fields = (LinearLayout) fields_section.getChildAt(3);
                            TextView label =(TextView) fields.getChildAt(0);
                            Log.i("key","IN"+ key.getText().toString());
                            if(key.getText().toString().equals("country_id"))
                            {
                                Spinner select = (Spinner) fields.getChildAt(1);
                                // The country id comes from selectvaluedata by the displayed name.
                                // For example, choosing a name stored with id 99 puts
                                // country_id=99 into the map.
                                object.put(key.getText().toString(), selectvaluedata.get(select.getSelectedItem()));
                            }else{
                                EditText data = (EditText) fields.getChildAt(1);
                                // An empty value stops this pass; the break leaves later static
                                // rows unchecked and uncollected for this click.
                                if(data.getText().toString().isEmpty())
                                {
                                    data.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                    data.requestFocus();
                                    go_add=false;
                                    break;
                                }
                                object.put(key.getText().toString(),data.getText().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section",""+object);
                }
                // The zone pass runs after the static pass because a spinner zone is looked up by
                // its name plus the country_id already placed in object.
                if(agree_fields_section.getChildCount()>0)
                {
                    for (int i=0;i<agree_fields_section.getChildCount();i++) {
                        try {
                            LinearLayout fields_section = (LinearLayout) agree_fields_section.getChildAt(i);
                            TextView key = (TextView) fields_section.getChildAt(0);
                            LinearLayout fields = (LinearLayout) fields_section.getChildAt(3);
                            TextView label =(TextView) fields.getChildAt(0);
                            Log.i("key2","IN"+ key.getText().toString());
                            if(key.getText().toString().equals("zone_id"))
                            {
                                Spinner select = (Spinner) fields.getChildAt(1);
                                // For example, zone North with country_id 222 in object is looked
                                // up as North222, the same key createCustomFields stored.
                                object.put(key.getText().toString(), selectvaluedata.get(select.getSelectedItem()+object.get("country_id")));
                            }else{
                                EditText data = (EditText) fields.getChildAt(1);
                                if(data.getText().toString().isEmpty())
                                {
                                    data.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                    data.requestFocus();
                                    go_add=false;
                                    break;
                                }
                                // Free-text zone rows carry the key zone_id_text so that they take
                                // this text branch, but the value is still sent as zone_id, the
                                // same name the spinner row uses.
                                if(key.getText().toString().equals("zone_id_text")) {
                                    object.put("zone_id", data.getText().toString());
                                } else {
                                    object.put(key.getText().toString(), data.getText().toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("static_fields_section",""+object);
                }
                // Custom rows: the hidden type text picks how the input at child 1 of the fields
                // layout is read. The hidden required text, compared with the string true, decides
                // whether an empty input blocks the submit. Every value is sent under
                // custom_field[account][id].
                if(dynamic_fields_section.getChildCount()>0) {

                    for (int i = 0; i < dynamic_fields_section.getChildCount(); i++) {
                        try {

                            LinearLayout fields_section = (LinearLayout) dynamic_fields_section.getChildAt(i);
                            TextView key = (TextView) fields_section.getChildAt(0);
                            TextView type = (TextView) fields_section.getChildAt(1);
                            TextView required = (TextView) fields_section.getChildAt(2);
                            LinearLayout fields = (LinearLayout) fields_section.getChildAt(3);
                            TextView label = (TextView) fields.getChildAt(0);

                            Log.i("type","" + type.getText().toString());

                            if(type.getText().toString().equals("select"))
                            {
                                Spinner select = (Spinner) fields.getChildAt(1);
                                // Select rows never block the submit. The chosen name plus the
                                // field id is mapped to a value id; for example, option Red in
                                // field 5 is looked up as Red5.
                                object.put("custom_field[account]["+key.getText().toString()+"]", selectvaluedata.get(select.getSelectedItem()+key.getText().toString()));

                            }
                            if(type.getText().toString().equals("radio"))
                            {
                                RadioGroup radio = (RadioGroup) fields.getChildAt(1);
                                // A required radio group with no button checked reports View.NO_ID
                                // and blocks the submit with a toast, since a group has no text
                                // field that can show an error.
                                if(required.getText().toString().equals("true"))
                                {
                                    if(radio.getCheckedRadioButtonId()==View.NO_ID)
                                    {
                                        Toast.makeText(Ced_PaymentAddress.this,
                                                getResources().getString(R.string.pleaseselectany)+" "+label.getText().toString()
                                                , Toast.LENGTH_LONG).show();
                                        go_add=false;
                                        break;
                                    }
                                    else
                                    {
                                        // The checked id is resolved inside the group to its
                                        // button, so the button's text can be mapped back to the
                                        // value id.
                                        RadioButton selectedradiobtn =radio.findViewById(radio.getCheckedRadioButtonId());
                                        object.put("custom_field[account]["+key.getText().toString()+"]", selectvaluedata.get(selectedradiobtn.getText()+key.getText().toString()));
                                    }
                                }
                                else
                                {
                                    if(radio.getCheckedRadioButtonId()!=View.NO_ID)
                                    {
                                        RadioButton selectedradiobtn =radio.findViewById(radio.getCheckedRadioButtonId());
                                        Log.i("radiotext",""+selectedradiobtn.getText());
                                        object.put("custom_field[account]["+key.getText().toString()+"]", selectvaluedata.get(selectedradiobtn.getText()+key.getText().toString()));
                                    }

                                }
                            }
                            if(type.getText().toString().equals("checkbox"))
                            {
                                LinearLayout checkboxlayout = (LinearLayout) fields.getChildAt(1);
                                // Checked boxes are joined as value ids, each followed by a comma;
                                // ids 4 and 7 give "4,7,". An empty builder means no box was
                                // checked.
                                StringBuilder checkedcheckbox = new StringBuilder();
                                for (int cb = 0; cb < checkboxlayout.getChildCount(); cb++) {
                                    CheckBox particular_checkbox = (CheckBox) checkboxlayout.getChildAt(cb);
                                    if (particular_checkbox.isChecked()) {
                                        checkedcheckbox.append(selectvaluedata.get(particular_checkbox.getText().toString()+key.getText().toString()));
                                        checkedcheckbox.append(",");
                                    }
                                }
                                if(required.getText().toString().equals("true")) {
                                    if (checkedcheckbox.length() != 0) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", checkedcheckbox.toString());
                                    }
                                    else
                                    {
                                        Toast.makeText(Ced_PaymentAddress.this,
                                                getResources().getString(R.string.pleaseselectany)+" "+label.getText().toString()
                                                , Toast.LENGTH_LONG).show();
                                        go_add=false;
                                        break;

                                    }
                                }
                                else
                                {
                                    if(checkedcheckbox.length()>0) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", checkedcheckbox.toString());
                                    }
                                }

                            }
                            // Text and textarea rows share one layout and one rule: a required
                            // empty field blocks the submit, while an optional empty field is left
                            // out of the request.
                            if(type.getText().toString().equals("text")||(type.getText().toString().equals("textarea")))
                            {
                                EditText data = (EditText) fields.getChildAt(1);
                                if(required.getText().toString().equals("true"))
                                {
                                    if(data.getText().toString().isEmpty())
                                    {
                                        data.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                        data.requestFocus();
                                        go_add=false;
                                        break;
                                    }
                                    object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString());
                                }else
                                {
                                    if(!data.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString());
                                    }
                                }
                            }
                            // A file row counts as filled once its visible name no longer reads
                            // insert file. The value sent is the Base64 text that onActivityResult
                            // left in the hidden TextView, not the file name.
                            if(type.getText().toString().equals("file")) {
                                LinearLayout filelayout = (LinearLayout) fields.getChildAt(1);
                                TextView browsed_item = (TextView) filelayout.getChildAt(1);
                                TextView encoded = (TextView) filelayout.getChildAt(0);

                                if(required.getText().toString().equals("true")) {
                                    if (!browsed_item.getText().toString().equals("insert file")) {

                                        object.put("custom_field[account][" + key.getText().toString() + "]", encoded.getText().toString());
                                    }
                                    else
                                    {
                                        Toast.makeText(Ced_PaymentAddress.this,
                                                getResources().getString(R.string.pleaseselectany)+" "+label.getText().toString()
                                                , Toast.LENGTH_LONG).show();
                                        go_add=false;
                                        break;
                                    }
                                }
                                else
                                {
                                    if (!browsed_item.getText().toString().equals("insert file")) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", encoded.getText().toString());
                                    }
                                }
                            }
                            // Date rows send the text the picker wrote, in day-month-year form.
                            if(type.getText().toString().equals("date"))
                            {
                                EditText data = (EditText) fields.getChildAt(1);
                                if(required.getText().toString().equals("true"))
                                {
                                    if(data.getText().toString().isEmpty())
                                    {
                                        data.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                        data.requestFocus();
                                        go_add=false;
                                        break;
                                    }
                                    object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString());
                                }else
                                {
                                    if(!data.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString());
                                    }
                                }
                            }
                            // Time rows send the text the picker wrote, in hours:minute form.
                            if(type.getText().toString().equals("time"))
                            {
                                EditText data = (EditText) fields.getChildAt(1);
                                if(required.getText().toString().equals("true"))
                                {
                                    if(data.getText().toString().isEmpty())
                                    {
                                        data.setError(getResources().getString(R.string.pleasefill)+" "+label.getText().toString());
                                        data.requestFocus();
                                        go_add=false;
                                        break;
                                    }
                                    object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString());
                                }else
                                {
                                    if(!data.getText().toString().isEmpty()) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString());
                                    }
                                }
                            }
                            // Datetime rows keep the date at child 0 and the time at child 2 of a
                            // RelativeLayout and send both joined by a space. A required row
                            // checks the date first, so an empty date is flagged before the time.
                            if(type.getText().toString().equals("datetime"))
                            {
                                RelativeLayout datetime_layout = (RelativeLayout) fields.getChildAt(1);
                                EditText data = (EditText) datetime_layout.getChildAt(0);
                                EditText time = (EditText) datetime_layout.getChildAt(2);
                                if(required.getText().toString().equals("true")) {
                                    if (!data.getText().toString().isEmpty()) {
                                        if (!time.getText().toString().isEmpty()) {
                                            object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString() + " " + time.getText().toString());
                                        } else {
                                            time.setError(getResources().getString(R.string.pleasefill));
                                            time.requestFocus();
                                            go_add=false;
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        data.setError(getResources().getString(R.string.pleasefill));
                                        data.requestFocus();
                                        go_add=false;
                                        break;
                                    }
                                }
                                else
                                {
                                    // An optional datetime is sent only when both parts are set; a
                                    // single filled part is dropped.
                                    if(!data.getText().toString().isEmpty() &&(!time.getText().toString().isEmpty())) {
                                        object.put("custom_field[account][" + key.getText().toString() + "]", data.getText().toString()+" "+time.getText().toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("dynamic_fields_section",""+object);
                }
                // Only a fully valid form is posted, and its reply goes to inflateAddressData.
                if(go_add) {
                    Log.d("test1", "paymentaddress: " + object);
                    Request(addpaymentaddress, "paymentaddress", object);
                }
            }

        });
    }

    private static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        return email.matches(EMAIL_PATTERN);
    }

    /**
     * Posts params to url and routes the reply by origin: getfields goes to getRequiredFields and
     * paymentaddress goes to inflateAddressData, while any other origin is ignored. Each handler
     * receives output.toString() and parses it as JSON text.
     */
    private void Request(String url, @NonNull final String origin, HashMap<String, String> params) {
        MageNative_ClientRequestResponse reqResponse = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                if (origin.equals("getfields")) {
                    getRequiredFields(output.toString());
                }
                if (origin.equals("paymentaddress")) {
                    inflateAddressData(output.toString());
                }
            }
        },Ced_PaymentAddress.this,"POST",params);
        reqResponse.execute(url);
    }
    private void inflateAddressData(String response,HashMap<String, String> param_object) {
        try {
            JSONObject jobj = new JSONObject(response);
            String success = jobj.getString("success");
            if(success.equals("true")){
                Toast.makeText(Ced_PaymentAddress.this,jobj.getString("message"),Toast.LENGTH_LONG).show();
                Request(addpaymentaddress, "paymentaddress", param_object);
            }
            else{
                Toast.makeText(Ced_PaymentAddress.this,""+jobj.get("message"),Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Handles the reply to the address post. Success is judged from the text form of the success
     * value, so only "true" passes. On success, the address string inside addresse is saved to the
     * session, and Ced_Methods starts with the shipping data from the intent, the posted map in
     * HashMap text form, and the guest flag. Any other value shows the server message, and a reply
     * missing these keys is caught and only logged.
     */
    private void inflateAddressData(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            String success = jobj.getString("success");
            if(success.equals("true")){
                Toast.makeText(Ced_PaymentAddress.this,jobj.getString("message"),Toast.LENGTH_LONG).show();
                JSONObject addresse = jobj.getJSONObject("addresse");
                session.set_currentaddress(addresse.getString("address"));
                Intent intent = new Intent(Ced_PaymentAddress.this,
                        Ced_Methods.class);
                intent.putExtra("shipping_data_object",shipping_data_object);
                // object is the map from the click that triggered this post, since each click
                // replaces it before posting.
                intent.putExtra("payment_data_object",object.toString());
                intent.putExtra("userguest",userguest);
                startActivity(intent);
            }
            else{
                Toast.makeText(Ced_PaymentAddress.this,""+jobj.get("message"),Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses the fields reply and builds the form only when success reads true; otherwise the
     * server message is shown and no rows are added. Malformed JSON is caught and logged, leaving
     * the rows unbuilt.
     */
    private void getRequiredFields(String response) {
        try {
        	JSONObject jobj = new JSONObject(response);
        	String success = jobj.getString("success");
        	if(success.equals("true")){
                createCustomFields(jobj);
            }
            else{
                Toast.makeText(Ced_PaymentAddress.this,""+jobj.get("message"),Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }

    /**
     * Builds rows from the fields reply in a fixed order of sources. The data object is read
     * first, so prefill is known before any row is built. Then each key of fields is handled, and
     * finally the custom_fields array. Rows are appended to the sections, not replaced.
     */
    private void createCustomFields(@NonNull JSONObject jsonobject) {
        try {
            // data counts only when it is a JSON object; any other value there leaves update mode
            // off.
            if(jsonobject.has("data")&&(jsonobject.get("data") instanceof JSONObject))
            {
                isupdatesection =true;
                data_address = jsonobject.getJSONObject("data");
            }
            if(jsonobject.has("fields"))
            {
                JSONObject fields = jsonobject.getJSONObject("fields");
                JSONArray fieldskeys = fields.names();
                if(fieldskeys.length()>0)
                {
                    for(int i=0;i<fieldskeys.length();i++)
                    {
                        // The countries key builds the country spinner with the hidden key
                        // country_id, which the submit pass uses to pick its spinner branch.
                        if(fieldskeys.getString(i).equals("countries")){
                            countries_list =fields.getJSONArray(fieldskeys.getString(i));
                            final View select_layout;
                            select_layout = View.inflate(this, R.layout.select, null);
                            final Spinner finalSelect = select_layout.findViewById(R.id.select);
                            TextView labal = select_layout.findViewById(R.id.label);
                            TextView custom_field_id = select_layout.findViewById(R.id.key);
                            TextView type = select_layout.findViewById(R.id.type);
                            custom_field_id.setText("country_id");
                            type.setText("spinner");
                            labal.setText(getResources().getString(R.string.country));
                            if(countries_list.length()>0)
                            {
                                ArrayList<String> spinnerArray = new ArrayList<>();
                                // In update mode the saved country is added first so the spinner
                                // opens on it. The contains check below stops it appearing twice,
                                // while its id mapping is still rewritten from the list.
                                if(isupdatesection) {
                                    if (data_address.has("country")) {
                                        spinnerArray.add(data_address.getString("country"));
                                        selectvaluedata.put(data_address.getString("country"), data_address.getString("country_id"));
                                    }
                                }
                                for(int k =0; k<countries_list.length();k++)
                                {
                                    JSONObject jsonObject = countries_list.getJSONObject(k);
                                    if(!spinnerArray.contains(jsonObject.getString("name")))
                                    {
                                        spinnerArray.add(jsonObject.getString("name"));
                                    }
                                    selectvaluedata.put(jsonObject.getString("name"),jsonObject.getString("country_id"));
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerArray);
                                finalSelect.setAdapter(adapter);
                                try {
                                    // Each country choice rebuilds agree_fields_section. A
                                    // non-empty zone list gives a zone spinner, an empty list
                                    // gives a free-text zone row, and a country absent from
                                    // zone_list gets no zone row.
                                    finalSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            try {
                                                // Spinners report their first selection after
                                                // layout, by which time the loop has finished and
                                                // zone_list is filled, whatever order the keys
                                                // arrived in. If the chosen country has no entry in
                                                // zone_list, the zone row already shown is removed.
                                                if(zone_list.has(selectvaluedata.get(finalSelect.getSelectedItem())))
                                                {
                                                    JSONArray zonearray =zone_list.getJSONArray(selectvaluedata.get(finalSelect.getSelectedItem()));
                                                    if(zonearray.length()>0)
                                                    {
                                                        if(agree_fields_section.getChildCount()>0)
                                                        {
                                                            // Removing the old views first keeps at most one
                                                            // zone row, so the submit pass never reads zones
                                                            // left over from a previous country.
                                                            agree_fields_section.removeAllViews();
                                                        }
                                                        final View select_layout;
                                                        select_layout = View.inflate(Ced_PaymentAddress.this, R.layout.select, null);
                                                        // This local spinner shadows the country spinner of
                                                        // the outer scope; parent still refers to the
                                                        // country spinner.
                                                        final Spinner finalSelect = select_layout.findViewById(R.id.select);
                                                        TextView labal = select_layout.findViewById(R.id.label);
                                                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                                                        TextView type = select_layout.findViewById(R.id.type);
                                                        custom_field_id.setText("zone_id");
                                                        type.setText("spinner");
                                                        labal.setText(getResources().getString(R.string.zone));
                                                        ArrayList<String> spinnerArray = new ArrayList<>();
                                                        // The saved zone goes first while the saved
                                                        // country is the chosen one.
                                                        if(isupdatesection)
                                                        {
                                                            if(data_address.has("zone") && data_address.getString("country_id").equals(selectvaluedata.get(parent.getSelectedItem())))
                                                            {
                                                                spinnerArray.add(data_address.getString("zone"));
                                                                // The saved zone key uses the saved country id,
                                                                // matching the name-plus-country-id keys the loop
                                                                // below writes.
                                                                selectvaluedata.put(data_address.getString("zone")+data_address.getString("country_id"), data_address.getString("zone_id"));
                                                            }
                                                        }
                                                        for(int k =0; k<zonearray.length();k++)
                                                        {
                                                            JSONObject jsonObject = zonearray.getJSONObject(k);
                                                            if(!spinnerArray.contains(jsonObject.getString("name")))
                                                            {
                                                                spinnerArray.add(jsonObject.getString("name"));
                                                            }
                                                            selectvaluedata.put(jsonObject.getString("name")+jsonObject.getString("country_id"), jsonObject.getString("zone_id"));
                                                        }
                                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(Ced_PaymentAddress.this, android.R.layout.simple_list_item_1, spinnerArray);
                                                        finalSelect.setAdapter(adapter);
                                                        agree_fields_section.addView(select_layout);
                                                    }
                                                    else{
                                                        if(agree_fields_section.getChildCount()>0)
                                                        {
                                                            agree_fields_section.removeAllViews();
                                                        }
                                                        View text_layout = View.inflate(Ced_PaymentAddress.this, R.layout.text, null);
                                                        TextView zoneet = text_layout.findViewById(R.id.text);
                                                        TextView labal = text_layout.findViewById(R.id.label);
                                                        TextView custom_field_id = text_layout.findViewById(R.id.key);
                                                        TextView type = text_layout.findViewById(R.id.type);
                                                        // The key zone_id_text routes this row to the text
                                                        // branch in submit, which still posts its value as
                                                        // zone_id.
                                                        custom_field_id.setText("zone_id_text");
                                                        type.setText("text");
                                                        labal.setText(getResources().getString(R.string.zone));
                                                        if(isupdatesection) {
                                                            if (data_address.has("zone")) {
                                                                zoneet.setText(data_address.getString("zone"));
                                                            }
                                                        }
                                                        agree_fields_section.addView(text_layout);
                                                    }
                                                }
                                                else if(agree_fields_section.getChildCount()>0)
                                                {
                                                    agree_fields_section.removeAllViews();
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // The country row is added even when countries is empty, just without
                            // an adapter.
                            static_fields_section.addView(select_layout);
                        }
                        else if(fieldskeys.getString(i).equals("zone")){
                            // Only stored here; it is read when the country spinner reports a
                            // selection.
                            zone_list =fields.getJSONObject(fieldskeys.getString(i));
                        }
                        else if(fieldskeys.getString(i).equals("country_id")||fieldskeys.getString(i).equals("zone_id")
                                ||fieldskeys.getString(i).equals("countries")||fieldskeys.getString(i).equals("zone")||
                                fieldskeys.getString(i).equals("default")){
                        }
                        else
                        {
                            // Any other key becomes a required text row. Its label is the key's
                            // value in fields, its hidden key is the field name, and in update
                            // mode it is prefilled from data_address.
                            final View text_layout = View.inflate(this, R.layout.text, null);
                            EditText data = text_layout.findViewById(R.id.text);
                            TextView labal = text_layout.findViewById(R.id.label);
                            TextView custom_field_id = text_layout.findViewById(R.id.key);
                            if (isupdatesection) {
                                if (data_address.has(fieldskeys.getString(i))) {
                                    data.setText(data_address.getString(fieldskeys.getString(i)));
                                }
                            }
                            custom_field_id.setText(fieldskeys.getString(i));
                            labal.setText(fields.getString(fieldskeys.getString(i)));
                            static_fields_section.addView(text_layout);
                        }
                    }
                }
            }
            // custom_fields rows go to dynamic_fields_section. The hidden key, type and required
            // texts set on each row are what the submit pass reads later.
            if(jsonobject.has("custom_fields")){

            JSONArray custom_fields =jsonobject.getJSONArray("custom_fields");
            if(custom_fields.length()>0) {
                for (int i = 0; i < custom_fields.length(); i++) {
                    View select_layout;
                    final JSONObject field_object = custom_fields.getJSONObject(i);
                    String type = field_object.getString("type");
                    if (type.equals("select")) {
                        select_layout = View.inflate(this, R.layout.select, null);
                        Spinner select = select_layout.findViewById(R.id.select);
                        TextView labal = select_layout.findViewById(R.id.label);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        labal.setText(field_object.getString("name"));
                        // A select field with no custom_field_value entry gets no row at all, so
                        // submit never sees it; the radio and checkbox branches below follow the
                        // same rule.
                        if(field_object.has("custom_field_value")) {
                            JSONArray field_values = field_object.getJSONArray("custom_field_value");
                            if (field_values.length() > 0) {
                                ArrayList<String> spinnerArray = new ArrayList<>();
                                for (int j = 0; j < field_values.length(); j++) {
                                    JSONObject jsonObject = field_values.getJSONObject(j);
                                    spinnerArray.add(jsonObject.getString("name"));
                                    selectvaluedata.put(jsonObject.getString("name") + field_object.getString("custom_field_id"), jsonObject.getString("custom_field_value_id"));
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerArray);
                                select.setAdapter(adapter);
                            }
                            dynamic_fields_section.addView(select_layout);
                        }
                    }
                    if (type.equals("radio")) {
                        select_layout = View.inflate(this, R.layout.radio, null);
                        RadioGroup select = select_layout.findViewById(R.id.radio);
                        TextView labal = select_layout.findViewById(R.id.label);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        labal.setText(field_object.getString("name"));
                        if(field_object.has("custom_field_value")) {
                            JSONArray field_values = field_object.getJSONArray("custom_field_value");
                            if (field_values.length() > 0) {
                                for (int j = 0; j < field_values.length(); j++) {
                                    JSONObject jsonObject = field_values.getJSONObject(j);
                                    // RadioGroup gives each added button that has no id a
                                    // generated one, which lets getCheckedRadioButtonId identify
                                    // the checked button at submit.
                                    RadioButton button= new RadioButton(Ced_PaymentAddress.this);
                                    button.setText(jsonObject.getString("name"));
                                    selectvaluedata.put(jsonObject.getString("name") + field_object.getString("custom_field_id"), jsonObject.getString("custom_field_value_id"));
                                    select.addView(button);
                                }

                            }
                            dynamic_fields_section.addView(select_layout);
                        }
                    }
                    if (type.equals("checkbox")) {
                        select_layout = View.inflate(this, R.layout.checkbox, null);
                        LinearLayout select = select_layout.findViewById(R.id.checkbox);
                        TextView labal = select_layout.findViewById(R.id.label);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        labal.setText(field_object.getString("name"));
                        if(field_object.has("custom_field_value")) {
                            JSONArray field_values = field_object.getJSONArray("custom_field_value");
                            if (field_values.length() > 0) {
                                for (int j = 0; j < field_values.length(); j++) {
                                    JSONObject jsonObject = field_values.getJSONObject(j);
                                    CheckBox button= new CheckBox(Ced_PaymentAddress.this);
                                    button.setText(jsonObject.getString("name"));
                                    selectvaluedata.put(jsonObject.getString("name") + field_object.getString("custom_field_id"), jsonObject.getString("custom_field_value_id"));
                                    select.addView(button);
                                }
                            }
                            dynamic_fields_section.addView(select_layout);
                        }
                    }
                    // Text rows get no prefill, even in update mode.
                    if ((type.equals("text"))|| (type.equals("textarea"))) {
                        select_layout = View.inflate(this, R.layout.text, null);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        TextView labal = select_layout.findViewById(R.id.label);
                        labal.setText(field_object.getString("name"));
                        dynamic_fields_section.addView(select_layout);
                    }
                    if (type.equals("file")) {
                        select_layout = View.inflate(this, R.layout.file, null);
                        final TextView finalSelecteditem = select_layout.findViewById(R.id.selecteditem);
                        final TextView finalEcodedstring = select_layout.findViewById(R.id.ecodedstring);
                        TextView browsefile = select_layout.findViewById(R.id.browse);
                        TextView labal = select_layout.findViewById(R.id.label);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        labal.setText(field_object.getString("name"));
                        browsefile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Remembering this row's views lets the chooser result land in the
                                // row whose button started it.
                                uploadeddoc = finalSelecteditem;
                                ecoded = finalEcodedstring;
                                // The cached results are PERMISSION_GRANTED only when granted, and onResume
                                // refreshes them. When a rationale applies to both permissions,
                                // only a toast is shown and no request is made.
                                if (writeresult != PackageManager.PERMISSION_GRANTED || readresult != PackageManager.PERMISSION_GRANTED) {
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(Ced_PaymentAddress.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(Ced_PaymentAddress.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                        Toast.makeText(Ced_PaymentAddress.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();

                                    } else {
                                        // Request code 1 is used for both the permission request
                                        // and the chooser. onRequestPermissionsResult and
                                        // onActivityResult both act whatever the code is.
                                        ActivityCompat.requestPermissions(Ced_PaymentAddress.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                1);
                                    }
                                } else {
                                    Intent chooseFile;
                                    Intent intent;
                                    // ACTION_GET_CONTENT with any MIME type and CATEGORY_OPENABLE
                                    // asks for a file that can be opened as a stream, and the
                                    // chooser lets the user pick which app supplies it.
                                    chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                    chooseFile.setType("*/*");
                                    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent = Intent.createChooser(chooseFile, "Select a File to Upload");
                                    try {
                                        // If no app can handle the chooser intent, the catch shows
                                        // a toast instead of letting the exception escape.
                                        startActivityForResult(intent, 1);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(Ced_PaymentAddress.this, "Please install a File Manager.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        dynamic_fields_section.addView(select_layout);
                    }
                    if (type.equals("date")) {
                        select_layout = View.inflate(this, R.layout.date, null);
                        final EditText finalDatepicker = select_layout.findViewById(R.id.datepicker);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        finalDatepicker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker opens on today's date. The month it returns starts at
                                // 0, hence the +1 below.
                                Calendar mcurrentDate = Calendar.getInstance();
                                int mYear = mcurrentDate.get(Calendar.YEAR);
                                int mMonth = mcurrentDate.get(Calendar.MONTH);
                                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                                DatePickerDialog mDatePicker = new DatePickerDialog(Ced_PaymentAddress.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datepicker,
                                            int selectedyear, int selectedmonth, int selectedday) {
                                        // Parts are not zero-padded: day 5 with month index 2
                                        // gives 5-3- followed by the year.
                                        String value = selectedday + "-" + (selectedmonth + 1) + "-"+ selectedyear;
                                        finalDatepicker.setText(value);
                                    }
                                }, mYear, mMonth, mDay);
                                mDatePicker.show();
                            }
                        });
                        TextView labal = select_layout.findViewById(R.id.label);
                        labal.setText(field_object.getString("name"));
                        dynamic_fields_section.addView(select_layout);
                    }
                    if (type.equals("time")) {
                        select_layout = View.inflate(this, R.layout.time, null);
                        final EditText finalTimepicker = select_layout.findViewById(R.id.timepicker);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);
                        finalTimepicker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Calendar mcurrentDate = Calendar.getInstance();
                                int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
                                int mMin = mcurrentDate.get(Calendar.MINUTE);
                                final TimePickerDialog mTimePicker = new TimePickerDialog(Ced_PaymentAddress.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hours, int minute) {
                                        // Hours arrive in 0 to 23 form even though the dialog runs
                                        // in 12-hour mode, and neither part is padded, so 9 hours
                                        // and 5 minutes becomes 9:5.
                                        String value = hours + ":" + minute;
                                        finalTimepicker.setText(value);
                                    }
                                }, mHour, mMin, false);
                                mTimePicker.show();
                            }
                        });
                        TextView labal = select_layout.findViewById(R.id.label);
                        labal.setText(field_object.getString("name"));
                        dynamic_fields_section.addView(select_layout);
                    }
                    if (type.equals("datetime")) {
                        select_layout = View.inflate(this, R.layout.datetime, null);
                        Button datepicker = select_layout.findViewById(R.id.btn_date);
                        Button timepicker = select_layout.findViewById(R.id.btn_time);
                        // Both buttons take the stored button color, prefixed with a hash as for
                        // the submit button.
                        timepicker.setBackgroundColor(Color.parseColor("#"+ced_initialSettings.get_Button_color()));
                        datepicker.setBackgroundColor(Color.parseColor("#"+ced_initialSettings.get_Button_color()));
                        final EditText finalTxtDate = select_layout.findViewById(R.id.in_date);
                        final EditText finalTxtTime = select_layout.findViewById(R.id.in_time);
                        TextView custom_field_id = select_layout.findViewById(R.id.key);
                        TextView type_required = select_layout.findViewById(R.id.type);
                        TextView required = select_layout.findViewById(R.id.required);
                        custom_field_id.setText(field_object.getString("custom_field_id"));
                        required.setText(field_object.getString("required"));
                        type_required.setText(type);

                        datepicker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Calendar mcurrentDate = Calendar.getInstance();
                                int mYear = mcurrentDate.get(Calendar.YEAR);
                                int mMonth = mcurrentDate.get(Calendar.MONTH);
                                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                                DatePickerDialog mDatePicker = new DatePickerDialog(Ced_PaymentAddress.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datepicker,
                                            int selectedyear, int selectedmonth, int selectedday) {
                                        String value = selectedday + "-" + (selectedmonth + 1) + "-"
                                                + selectedyear;
                                        finalTxtDate.setText(value);
                                    }
                                }, mYear, mMonth, mDay);
                                mDatePicker.show();
                            }
                        });

                        timepicker.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Calendar mcurrentDate = Calendar.getInstance();
                                int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
                                int mMin = mcurrentDate.get(Calendar.MINUTE);
                                final TimePickerDialog mTimePicker = new TimePickerDialog(Ced_PaymentAddress.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hours, int minute) {
                                        String value = hours + ":" + minute;
                                        finalTxtTime.setText(value);
                                    }
                                }, mHour, mMin, false);
                                mTimePicker.show();
                            }
                        });

                        TextView labal = select_layout.findViewById(R.id.label);
                        labal.setText(field_object.getString("name"));
                        dynamic_fields_section.addView(select_layout);
                    }
                }
            }
            }
            // The form is shown only after the rows are in place; an exception earlier jumps to
            // the catch and skips this line.
            main.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent chooseFile;
            Intent intent;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("*/*");
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            intent = Intent.createChooser(chooseFile, "Select a File to Upload");
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(Ced_PaymentAddress.this, "Please install a File Manager.",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Permission Denied",
                    Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                File file = new File(Objects.requireNonNull(FileChooser.getPath(Ced_PaymentAddress.this, uri)));
                String[] upload = Objects.requireNonNull(FileChooser.getPath(Ced_PaymentAddress.this, uri)).split("/");
                Log.i("pathfile", "" + FileChooser.getPath(Ced_PaymentAddress.this, uri));
                uploadeddoc.setText(upload[upload.length - 1]);
                byte[] bArray = loadFile(file);
                // Base64.DEFAULT breaks the output into lines, so the text that is sent contains
                // newlines.
                String encoded = Base64.encodeToString(bArray, Base64.DEFAULT);
                ecoded.setText(encoded);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @NonNull
    private byte[] loadFile(@NonNull File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            long length = file.length();
            byte [] bytes = new byte [(int)length];
            int offset = 0,numRead;
            // read may return fewer bytes than requested, so the loop keeps reading at the current
            // offset until the array is full or -1 marks the end of the stream. A 10-byte file
            // read as 6 and then 4 bytes ends with offset 10.
            while (offset < bytes.length
                    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
            // A file that yields fewer bytes than its reported length throws here instead of
            // returning a partly filled array.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+file.getName());
            }
            return bytes;
        }
    }
}
