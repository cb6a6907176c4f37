/*
 * Builds and submits a profile-update form whose rows come from the server at run time. onCreate
 * starts getRequiredFields, which fetches the customer's form description; createCustomFields then
 * inflates one row per field into the static or dynamic section and prefills values from the
 * returned customer object. The submit button walks those rows by child position, validates them,
 * and gathers a map of POST parameters for updateProfile. update_response copies the returned
 * customer record into the session, then either calls setCustomer or opens the account dashboard.
 * File rows share state with onActivityResult through uploadeddoc and ecoded, which record the row
 * whose browse link was tapped last.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvenia.noorunited.R;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Profile_update extends Ced_NavigationActivity {

    /**
     * Row containers read back on submit: static_fields_section gets one row per key of the
     * response's "fields" object, dynamic_fields_section gets one row per entry of
     * "custom_fields", and agree_fields_section is only read, never filled by createCustomFields.
     */
    private LinearLayout static_fields_section , dynamic_fields_section , agree_fields_section;
    /**
     * Both URLs are built in onCreate from the base_url resource and stay empty until then;
     * dynamic_feilds also carries the current customer id.
     */
    private @NonNull String update_url = "" , dynamic_feilds = "";
    /**
     * Set when a file row's browse link is tapped, so the next picked file's name is written into
     * that row; onActivityResult fails its requireNonNull if no browse link was tapped first.
     */
    private @Nullable TextView uploadeddoc = null;
    /**
     * Paired with uploadeddoc: the TextView in the same file row that receives the Base64 text of
     * the picked file, which the submit handler posts.
     */
    private @Nullable TextView ecoded = null;
    /**
     * Maps an option's display name joined to its custom_field_id onto the option's
     * custom_field_value_id. For example, option "Red" of field 12 with value id 40 is stored as
     * "Red12" -> "40". If two options of one field share a name, the later id replaces the earlier
     * one.
     */
    private @Nullable HashMap<String,String> selectvaluedata = null;
    /**
     * True when the launching intent carried any non-null "isfromcheckout" extra; it decides where
     * update_response goes after a successful save.
     */
    private boolean isfromcheckout = false;
    /**
     * Made visible at the end of createCustomFields, once the rows exist.
     */
    private @Nullable ScrollView main = null;
    /**
     * Session used to read the customer id for both the form-fields URL and the update POST; the
     * separate session field receives the updated profile.
     */
    private @Nullable Ced_Session_Management management = null;
    /**
     * Supplies the hex button colour applied to the register button and to the datetime picker
     * buttons.
     */
    Ced_InitialSettings ced_initialSettings;

    private static boolean isValidEmail(String target) {
        return target.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {

        // The parent's onCreate runs first because the frame container is looked up right after
        // and must already be in the view hierarchy.
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // attachToRoot is true, so the registration layout becomes a child of the frame container
        // and the findViewById calls below can reach its views.
        getLayoutInflater().inflate(R.layout.magenative_registration, contentFrameLayout, true);

        // Created before the URLs because dynamic_feilds embeds management.get_customer_id().
        management = new Ced_Session_Management(this);
        main = findViewById(R.id.main);

        ced_initialSettings = new Ced_InitialSettings(this);


        showbackbutton();
        showTittle(" Update Profile ");
        TextView register_type = findViewById(R.id.MageNative_createaccounttext);

        register_type.setText(getResources().getString(R.string.updatepass));
        // Endpoint that receives the POST built by the submit handler.
        update_url = getResources().getString(R.string.base_url) + "magenative/customer/update";
        // Endpoint fetched by getRequiredFields; its response drives createCustomFields.
        dynamic_feilds = getResources().getString(R.string.base_url) + "magenative/customer/getformfields&customer_id=" + management.get_customer_id();


        dynamic_fields_section = findViewById(R.id.dynamic_fields_section);
        static_fields_section = findViewById(R.id.static_fields_section);
        agree_fields_section = findViewById(R.id.agree_fields_section);
        Button register = findViewById(R.id.MageNative_register);
        // The stored colour must be a hex string without '#', such as "3F51B5"; otherwise
        // Color.parseColor throws IllegalArgumentException and onCreate fails.
        register.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
        selectvaluedata = new HashMap<>();
        // A second session object, the one update_response writes the returned customer record
        // into.
        session = new Ced_Session_Management(Ced_Profile_update.this);
        // Permission states are snapshotted here and again in onResume; the browse handler
        // compares these cached values instead of asking the system each time.
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Any non-null value, even the text "false", switches on the checkout path.
        if(getIntent().getStringExtra("isfromcheckout") != null){
            isfromcheckout = true;
        }
        // Asynchronous: the form rows appear only when the response arrives. A tap before then
        // finds the static and dynamic sections empty and posts little more than customer_id.
        getRequiredFields();
        // Submit handler: three passes (static rows, dynamic rows, agree rows) collect parameters
        // into Fields. Any failed required or format check shows an error and returns, so nothing
        // is posted; only when every pass completes does updateProfile run.
        register.setOnClickListener(v -> {
            HashMap<String,String> Fields = new HashMap<>();
            // static fields validations
            if(static_fields_section.getChildCount() > 0){
                for(int formindex = 0; formindex <static_fields_section.getChildCount() ; formindex++){
                    try {

                        LinearLayout mainlayout = (LinearLayout) static_fields_section.getChildAt(formindex);
                        TextView key = (TextView) mainlayout.getChildAt(0);
                        // Rows whose key text is "not_posted" are skipped entirely and add nothing
                        // to Fields.
                        if(!key.getText().toString().equals("not_posted")){

                            LinearLayout subview = (LinearLayout) mainlayout.getChildAt(3);
                            EditText value = (EditText) subview.getChildAt(1);
                            TextView label = (TextView) subview.getChildAt(0);
                            // Every posted static row is required; there is no optional case here
                            // as there is for dynamic rows.
                            if(value.getText().toString().isEmpty()){
                                value.setError(getResources().getString(R.string.pleasefill) +" "+label.getText().toString());
                                value.requestFocus();
                                // return ends the tap at the first failing row, so only that row
                                // shows an error and nothing is posted.
                                return;
                            }else {
                                // Only the row keyed "email" gets the format check from
                                // isValidEmail; other static rows just need to be non-empty.
                                if(key.getText().toString().equals("email")){
                                    if(isValidEmail(value.getText().toString())){
                                        Fields.put(key.getText().toString(),value.getText().toString());
                                    }else{
                                        value.setError(getResources().getString(R.string.invalid) +" "+ label.getText().toString());
                                        value.requestFocus();
                                        return;
                                    }
                                }else{
                                    // Static rows are posted under their bare key, such as
                                    // "telephone", unlike dynamic rows, which are wrapped in
                                    // custom_field[account][id].
                                    Fields.put(key.getText().toString(),value.getText().toString());
                                }
                            }
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                Log.i("static_fields_section",""+Fields);
            }
            // dynamic fields validations
            if(dynamic_fields_section.getChildCount() > 0){
                for(int index = 0; index < dynamic_fields_section.getChildCount(); index++){
                    try {
                        LinearLayout mainlayout = (LinearLayout) dynamic_fields_section.getChildAt(index);
                        TextView key = (TextView) mainlayout.getChildAt(0);
                        TextView type = (TextView) mainlayout.getChildAt(1);
                        TextView required = (TextView) mainlayout.getChildAt(2);
                        LinearLayout subview = (LinearLayout) mainlayout.getChildAt(3);
                        TextView label = (TextView) subview.getChildAt(0);
                        Log.i("type",""+type.getText().toString());
                        // Select rows have no required check: the selected item's name plus the
                        // field id is looked up in selectvaluedata. For example, "Red" in field 12
                        // posts custom_field[account][12] = "40".
                        if(type.getText().toString().equals("select")){
                            Spinner select = (Spinner) subview.getChildAt(1);
                            Fields.put("custom_field[account]["+key.getText().toString()+"]", selectvaluedata.get(select.getSelectedItem() + key.getText().toString()));

                        }
                        // A required radio row with nothing checked stops the submit with a toast;
                        // an optional one is posted only when a button is checked.
                        if(type.getText().toString().equals("radio")){
                            RadioGroup selectradio = (RadioGroup) subview.getChildAt(1);
                            if(required.getText().toString().equals("true")){
                                if(selectradio.getCheckedRadioButtonId() == View.NO_ID){
                                    Toast.makeText(Ced_Profile_update.this, getResources().getString(R.string.pleaseselectany) + " " +label.getText().toString(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The checked id is resolved back to its RadioButton so its text
                                // can form the selectvaluedata key.
                                RadioButton radioButton = selectradio.findViewById(selectradio.getCheckedRadioButtonId());
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", selectvaluedata.get(radioButton.getText() + key.getText().toString()));

                            }else if(selectradio.getCheckedRadioButtonId() != View.NO_ID){
                                RadioButton radioButton = selectradio.findViewById(selectradio.getCheckedRadioButtonId());
                                Log.i("radiotext",""+radioButton.getText());
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", selectvaluedata.get(radioButton.getText() + key.getText().toString()));
                            }
                        }
                        // Child 1 of the subview is a LinearLayout whose every child is cast
                        // straight to CheckBox.
                        if(type.getText().toString().equals("checkbox")) {
                            LinearLayout selectcheckbox = (LinearLayout) subview.getChildAt(1);
                            StringBuilder checkedValues = new StringBuilder();
                            for(int i = 0 ; i <selectcheckbox.getChildCount() ; i++ ) {
                                CheckBox checkbox = (CheckBox) selectcheckbox.getChildAt(i);

                                if (checkbox.isChecked()) {
                                    // Each checked box adds its value id followed by a comma.
                                    // Boxes "Red" and "Blue" with ids 40 and 41 give "40,41,",
                                    // trailing comma included.
                                    checkedValues.append(selectvaluedata.get(checkbox.getText().toString() + key.getText().toString()));

                                    checkedValues.append(",");
                                }
                            }
                            if(required.getText().toString().equals("true")){

                                // An empty builder means no box was checked, because every checked
                                // box adds at least its comma.
                                if(checkedValues.length() == 0 ){
                                    Toast.makeText(Ced_Profile_update.this, getResources().getString(R.string.pleaseselectany) + " " +label.getText().toString(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", checkedValues.toString());
                            }else{
                                if(checkedValues.length() > 0 ){
                                    Fields.put("custom_field[account]["+key.getText().toString()+"]", checkedValues.toString());
                                }
                            }
                        }
                       // Text and textarea rows share one layout and one rule: required rows must
                       // be non-empty, and optional rows are posted only when non-empty.
                       if((type.getText().toString().equals("text")) || ((type.getText().toString().equals("textarea")))){
                            EditText value = (EditText) subview.getChildAt(1);
                            if(required.getText().toString().equals("true")){
                                if (value.getText().toString().isEmpty()){
                                    value.setError(getResources().getString(R.string.pleasefill) +" "+label.getText().toString());
                                    value.requestFocus();
                                    return;
                                }
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", value.getText().toString());
                            }else{
                                if (!value.getText().toString().isEmpty()){
                                    Fields.put("custom_field[account]["+key.getText().toString()+"]", value.getText().toString());
                                }
                            }
                        }
                        // Child 1 of the subview holds the Base64 text at 0 and the shown file
                        // name at 1; a name still reading "insert file" counts as no file chosen.
                        if(type.getText().toString().equals("file")){
                            LinearLayout lineFile = (LinearLayout) subview.getChildAt(1);
                            TextView selectedItem = (TextView) lineFile.getChildAt(1);
                            TextView encoded = (TextView) lineFile.getChildAt(0);
                            if(required.getText().toString().equals("true")){
                               if(selectedItem.getText().toString().equals("insert file")){
                                   Toast.makeText(Ced_Profile_update.this, getResources().getString(R.string.pleaseselectany) + " " +label.getText().toString(), Toast.LENGTH_LONG).show();
                                   return;
                               }
                                // The posted value is the whole Base64 string produced in
                                // onActivityResult, not the file name.
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", encoded.getText().toString());
                            }else{
                                if(!selectedItem.getText().toString().equals("insert file")){
                                    Fields.put("custom_field[account]["+key.getText().toString()+"]", encoded.getText().toString());
                                }
                            }
                        }
                        // The date row's EditText is filled only by the DatePickerDialog in
                        // createCustomFields, so its text has the day-month-year form built there.
                        if(type.getText().toString().equals("date")){
                            EditText datepicker = (EditText) subview.getChildAt(1);
                            if(required.getText().toString().equals("true")){
                                if (datepicker.getText().toString().isEmpty()){
                                    datepicker.setError(getResources().getString(R.string.pleasefill) +" "+label.getText().toString());
                                    datepicker.requestFocus();
                                    return;
                                }
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", datepicker.getText().toString());
                            }else{
                                if (!datepicker.getText().toString().isEmpty()){
                                    Fields.put("custom_field[account]["+key.getText().toString()+"]", datepicker.getText().toString());
                                }
                            }
                        }
                        // The time row's text comes from the TimePickerDialog listener, in the
                        // hour:minute form built there.
                        if(type.getText().toString().equals("time")){
                            EditText timepicker = (EditText) subview.getChildAt(1);
                            if(required.getText().toString().equals("true")){
                                if (timepicker.getText().toString().isEmpty()){
                                    timepicker.setError(getResources().getString(R.string.pleasefill) +" "+label.getText().toString());
                                    timepicker.requestFocus();
                                    return;
                                }
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", timepicker.getText().toString());
                            }else{
                                if (!timepicker.getText().toString().isEmpty()){
                                    Fields.put("custom_field[account]["+key.getText().toString()+"]", timepicker.getText().toString());
                                }
                            }
                        }
                        // The datetime row is a RelativeLayout in which child 0 is the date
                        // EditText and child 2 the time EditText.
                        if(type.getText().toString().equals("datetime")){
                            RelativeLayout lineDateTime = (RelativeLayout) subview.getChildAt(1);
                            EditText indate = (EditText) lineDateTime.getChildAt(0);
                            EditText intimepicker = (EditText) lineDateTime.getChildAt(2);
                            // For required rows the date is checked before the time, so only the
                            // first empty part gets the error and focus; these errors carry no
                            // field label.
                            if(required.getText().toString().equals("true")){
                                if (indate.getText().toString().isEmpty()){
                                    indate.setError(getResources().getString(R.string.pleasefill));
                                    indate.requestFocus();
                                    return;
                                }
                                if (intimepicker.getText().toString().isEmpty()){
                                    intimepicker.setError(getResources().getString(R.string.pleasefill));
                                    intimepicker.requestFocus();
                                    return;
                                }
                                // Date and time are joined with one space; date "5-3-y" and time
                                // "14:30" post "5-3-y 14:30".
                                Fields.put("custom_field[account]["+key.getText().toString()+"]", indate.getText().toString()  +" "+ intimepicker.getText().toString());
                            }else{
                                // An optional datetime is posted only when both parts are filled;
                                // a half-filled one is dropped without a message.
                                if (!indate.getText().toString().isEmpty() && !intimepicker.getText().toString().isEmpty()) {
                                    Fields.put("custom_field[account][" + key.getText().toString() + "]", indate.getText().toString() + " " + intimepicker.getText().toString());
                                }
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.i("dynamic_fields_section",""+Fields);
            }
            // agree fields
            if(agree_fields_section.getChildCount() > 0){
                try {
                    for(int index = 0; index < agree_fields_section.getChildCount(); index++){
                        LinearLayout mainlayout = (LinearLayout) dynamic_fields_section.getChildAt(index);
                        TextView key = (TextView) mainlayout.getChildAt(0);
                        LinearLayout subview = (LinearLayout) mainlayout.getChildAt(2);
                        CheckBox button = (CheckBox) subview.getChildAt(0);
                        // The newsletter flag is sent as "true" only when checked and left out
                        // otherwise.
                        if(key.getText().toString().equals("newsletter")){
                            if (button.isChecked()){
                                Fields.put(key.getText().toString(),"true");
                            }
                        }
                        // The agreement row must be checked: unchecked it shows a toast and
                        // returns, so the profile is not posted.
                        if(key.getText().toString().equals("text_agree")){
                            if (button.isChecked()){
                                Fields.put(key.getText().toString(),"1");
                            }else{
                                Toast.makeText(Ced_Profile_update.this, "Please Select the privacy policy", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.i("agree_fields_section",""+Fields);
            }
            // Reached only when no check above returned early.
            updateProfile(Fields);
        });





    }

    /**
     * Adds customer_id last, so it replaces any same-named key collected from the form;
     * requireNonNull throws if management was never set in onCreate.
     */
    private void updateProfile(HashMap<String,String> fields) {
        fields.put("customer_id", Objects.requireNonNull(management).get_customer_id());
        // The four-argument request form is given "POST" and the field map; its reply is handed as
        // text to update_response.
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    update_response(output.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Ced_Profile_update.this,"POST",fields).execute(update_url);
    }

    /**
     * Loads the form description for the current customer and, on success, builds the rows with
     * createCustomFields.
     */
    private void getRequiredFields() {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    JSONObject response = new JSONObject(output.toString());
                    // getString returns the text of the value, so a JSON boolean true and the
                    // string "true" both pass this test.
                    if(response.getString("success").equals("true")){
                        createCustomFields(response);
                    }else{
                        // On failure the server's "message" is shown and no rows are built, so
                        // main is not made visible here.
                        Toast.makeText(Ced_Profile_update.this, ""+response.get("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse errors and exceptions from createCustomFields' callers land here and
                    // are only logged.
                    e.printStackTrace();
                }
            }
        }, Ced_Profile_update.this).execute(dynamic_feilds);
    }


    @Override
    protected void onResume() {
        // Re-reads both permissions so that a grant made in system settings while the activity was
        // paused is seen by the next browse tap.
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }

    /**
     * Saved from the form-fields response and used to prefill static rows.
     */
    private @Nullable JSONObject customer =  null;

     /**
      * Turns the form-fields response into rows. Each key of "fields" becomes a static row with
      * the key's value as its label, and each "custom_fields" entry becomes a dynamic row chosen
      * by its "type". Metadata goes into per-row TextViews so the submit handler can read it back
      * by position. The RestrictedApi suppression covers setSupportButtonTintList on the radio
      * buttons.
      */
     @SuppressLint("RestrictedApi")
     private void createCustomFields(@NonNull JSONObject response){
        try {

            // Without a "customer" object this stays null, and the customer.has calls below then
            // throw, ending row building at the first static field.
            if(response.has("customer")){
                customer = response.getJSONObject("customer");
            }


            if(response.has("fields")){
                JSONObject fields = response.getJSONObject("fields");
                // names() returns null for an empty object, so the length call throws and is
                // caught by the outer catch.
                JSONArray fieldnames = fields.names();
                if(fieldnames.length() > 0){
                    for(int index = 0 ; index < fieldnames.length(); ++index){
                        // Each branch repeats one pattern: inflate the row layout, set the hidden
                        // key, prefill from customer when it has that key, set the label, and add
                        // the row.
                        if(fieldnames.getString(index).equals("email")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.emailtext, null);
                            EditText text = inflatedview.findViewById(R.id.text);
                            TextView label = inflatedview.findViewById(R.id.label);
                            TextView key = inflatedview.findViewById(R.id.key);
                            key.setText(fieldnames.getString(index));
                            // Prefill uses the same key as the form field, so a "fields" key such
                            // as "email" reads customer's "email".
                            if(customer.has(fieldnames.getString(index))){
                                text.setText(customer.getString(fieldnames.getString(index)));
                            }
                            label.setText(fields.getString(fieldnames.getString(index)));
                            static_fields_section.addView(inflatedview);
                        }else if(fieldnames.getString(index).equals("telephone")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.telephonetext, null);
                            EditText text = inflatedview.findViewById(R.id.text);
                            TextView label = inflatedview.findViewById(R.id.label);
                            TextView key = inflatedview.findViewById(R.id.key);
                            key.setText(fieldnames.getString(index));
                            if(customer.has(fieldnames.getString(index))){
                                text.setText(customer.getString(fieldnames.getString(index)));
                            }
                            label.setText(fields.getString(fieldnames.getString(index)));
                            static_fields_section.addView(inflatedview);
                        }else if(fieldnames.getString(index).equals("password")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.passwordtext, null);
                            EditText text = inflatedview.findViewById(R.id.text);
                            TextView label = inflatedview.findViewById(R.id.label);
                            TextView key = inflatedview.findViewById(R.id.key);
                            key.setText(fieldnames.getString(index));
                            if(customer.has(fieldnames.getString(index))){
                                text.setText(customer.getString(fieldnames.getString(index)));
                            }
                            label.setText(fields.getString(fieldnames.getString(index)));
                            static_fields_section.addView(inflatedview);
                        }
                        else if(fieldnames.getString(index).equals("confirm")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.passwordtext, null);
                            EditText text = inflatedview.findViewById(R.id.text);
                            TextView label = inflatedview.findViewById(R.id.label);
                            TextView key = inflatedview.findViewById(R.id.key);
                            key.setText(fieldnames.getString(index));
                            if(customer.has(fieldnames.getString(index))){
                                text.setText(customer.getString(fieldnames.getString(index)));
                            }
                            label.setText(fields.getString(fieldnames.getString(index)));
                            static_fields_section.addView(inflatedview);
                        }else if(fieldnames.getString(index).equals("newsletter") || fieldnames.getString(index).equals("text_agree") ){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.static_checkbutton, null);
                            Button button = inflatedview.findViewById(R.id.button);
                            button.setText(Html.fromHtml(fields.getString(fieldnames.getString(index))));
                            static_fields_section.addView(inflatedview);
                        }else{
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.emailtext, null);
                            EditText text = inflatedview.findViewById(R.id.text);
                            TextView label = inflatedview.findViewById(R.id.label);
                            TextView key = inflatedview.findViewById(R.id.key);
                            key.setText(fieldnames.getString(index));
                            if(customer.has(fieldnames.getString(index))){
                                text.setText(customer.getString(fieldnames.getString(index)));
                            }
                            label.setText(Html.fromHtml(fields.getString(fieldnames.getString(index))));
                            static_fields_section.addView(inflatedview);
                        }


                    }
                }

            }

            if(response.has(("custom_fields"))){
                JSONArray custom_fields = response.getJSONArray("custom_fields");
                if(custom_fields.length() > 0){
                    for(int index = 0; index < custom_fields.length(); index++){
                        JSONObject field = custom_fields.getJSONObject(index);
                        // Each type is checked by its own if, so an unknown type adds no row and
                        // is silently left out.
                        String type = field.getString("type");
                        if(type.equals("select")){
                            View inflateview= View.inflate(Ced_Profile_update.this,R.layout.select,null);
                            Spinner select = inflateview.findViewById(R.id.select);
                            TextView label = inflateview.findViewById(R.id.label);
                            TextView key = inflateview.findViewById(R.id.key);
                            TextView typetext = inflateview.findViewById(R.id.type);
                            TextView required = inflateview.findViewById(R.id.required);
                            // key, required and typetext are the same child views the submit
                            // handler reads back at positions 0, 2 and 1.
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            label.setText(field.getString("name"));
                            // Select, radio and checkbox rows are added only when
                            // "custom_field_value" is present; without it the field does not
                            // appear at all.
                            if(field.has("custom_field_value")){
                                JSONArray options = field.getJSONArray("custom_field_value");
                                if(options.length() > 0){
                                    ArrayList<String> values = new ArrayList<>();
                                    for (int optionloop = 0; optionloop < options.length(); optionloop++){
                                        JSONObject option = options.getJSONObject(optionloop);
                                        values.add(option.getString("name"));
                                        // Registers name plus field id -> value id so the submit
                                        // handler can turn the chosen name back into the id the
                                        // server expects.
                                        selectvaluedata.put(option.getString("name") + field.getString("custom_field_id"),option.getString("custom_field_value_id"));
                                    }
                                    // simple_list_item_1 shows just the option names; the ids live
                                    // only in selectvaluedata.
                                    select.setAdapter(new ArrayAdapter<>(Ced_Profile_update.this,android.R.layout.simple_list_item_1,values));
                                }
                                dynamic_fields_section.addView(inflateview);
                            }

                        }
                        if(type.equals("radio")){
                            View inflateview= View.inflate(Ced_Profile_update.this,R.layout.radio,null);
                            RadioGroup select = inflateview.findViewById(R.id.radio);
                            TextView label = inflateview.findViewById(R.id.label);
                            TextView key = inflateview.findViewById(R.id.key);
                            TextView typetext = inflateview.findViewById(R.id.type);
                            TextView required = inflateview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            label.setText(field.getString("name"));
                            if(field.has("custom_field_value")){
                                JSONArray options = field.getJSONArray("custom_field_value");
                                if(options.length() > 0){
                                    for (int optionloop = 0; optionloop < options.length(); optionloop++){
                                        JSONObject option = options.getJSONObject(optionloop);
                                        AppCompatRadioButton button = new AppCompatRadioButton(Ced_Profile_update.this);
                                        // The first state is "not checked", written as the negated
                                        // attribute, and the second is "checked"; both map to
                                        // black, so the button tint is black either way.
                                        button.setSupportButtonTintList(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_checked},new int[]{android.R.attr.state_checked}}, new int[]{Color.BLACK, Color.BLACK}));
                                        button.setText(option.getString("name"));
                                        // Uses the same name-plus-id key as select, which radio
                                        // submission reads via the checked button's text.
                                        selectvaluedata.put(option.getString("name") + field.getString("custom_field_id"),option.getString("custom_field_value_id"));
                                        select.addView(button);
                                    }
                                }
                                dynamic_fields_section.addView(inflateview);
                            }

                        }
                        if(type.equals("checkbox")){
                            View inflateview= View.inflate(Ced_Profile_update.this,R.layout.checkbox,null);
                            LinearLayout select = inflateview.findViewById(R.id.checkbox);
                            TextView label = inflateview.findViewById(R.id.label);
                            TextView key = inflateview.findViewById(R.id.key);
                            TextView typetext = inflateview.findViewById(R.id.type);
                            TextView required = inflateview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            label.setText(field.getString("name"));
                            if(field.has("custom_field_value")){
                                JSONArray options = field.getJSONArray("custom_field_value");
                                if(options.length() > 0){
                                    for (int optionloop = 0; optionloop < options.length(); optionloop++){
                                        JSONObject option = options.getJSONObject(optionloop);
                                        // The submit loop casts each child of the checkbox
                                        // container straight to CheckBox, so the checkbutton
                                        // layout's root view must be that CheckBox for the cast to
                                        // work.
                                        View buttoninflatedview = View.inflate(Ced_Profile_update.this, R.layout.checkbutton, null);
                                        CheckBox button = buttoninflatedview.findViewById(R.id.button);
                                        button.setText(option.getString("name"));
                                        selectvaluedata.put(option.getString("name") + field.getString("custom_field_id"),option.getString("custom_field_value_id"));
                                        select.addView(buttoninflatedview);
                                    }
                                }
                                dynamic_fields_section.addView(inflateview);
                            }

                        }
                        // Both types share the text layout; the type text keeps the exact name so
                        // the submit check matches either one.
                        if((type.equals("text")) || ((type.equals("textarea")))){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.text, null);
                            TextView key = inflatedview.findViewById(R.id.key);
                            TextView typetext = inflatedview.findViewById(R.id.type);
                            TextView required = inflatedview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            TextView label = inflatedview.findViewById(R.id.label);
                            label.setText(field.getString("name"));
                            dynamic_fields_section.addView(inflatedview);
                        }
                        if(type.equals("file")){
                            View inflatedview= View.inflate(Ced_Profile_update.this,R.layout.file,null);
                            TextView selecteditem= inflatedview.findViewById(R.id.selecteditem);
                            TextView ecodedstring= inflatedview.findViewById(R.id.ecodedstring);
                            TextView browse= inflatedview.findViewById(R.id.browse);
                            TextView label = inflatedview.findViewById(R.id.label);
                            TextView key = inflatedview.findViewById(R.id.key);
                            TextView typetext = inflatedview.findViewById(R.id.type);
                            TextView required = inflatedview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            label.setText(field.getString("name"));
                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Remembers this row's two TextViews before the chooser opens,
                                    // since onActivityResult has no other way to know which file
                                    // row started it.
                                    uploadeddoc = selecteditem;
                                    ecoded = ecodedstring;
                                    // The chooser opens only when both cached permissions are
                                    // granted; a tap before onResume has refreshed them uses the
                                    // onCreate values.
                                    if (writeresult == PackageManager.PERMISSION_GRANTED && readresult == PackageManager.PERMISSION_GRANTED) {
                                        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
                                        target.setType("*/*");
                                        target.addCategory(Intent.CATEGORY_OPENABLE);

                                        try {
                                            // Request code 1 marks the chooser; onActivityResult
                                            // acts on any RESULT_OK without checking the code.
                                            startActivityForResult(
                                                    Intent.createChooser(target, "Select a File to Upload"),
                                                    1);
                                        } catch (ActivityNotFoundException ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(Ced_Profile_update.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(Ced_Profile_update.this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                            ActivityCompat.shouldShowRequestPermissionRationale(Ced_Profile_update.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        Toast.makeText(Ced_Profile_update.this, "Storage permission allows us to access data. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
                                    } else {

                                        // The result arrives in onRequestPermissionsResult, which
                                        // opens the chooser itself if the grant succeeds.
                                        ActivityCompat.requestPermissions(Ced_Profile_update.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                MY_PERMISSIONS_REQUEST_STORAGE);
                                    }
                                }
                            });
                            dynamic_fields_section.addView(inflatedview);
                        }

                        if(type.equals("date")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.date, null);
                            EditText datepickertext = inflatedview.findViewById(R.id.datepicker);
                            TextView key = inflatedview.findViewById(R.id.key);
                            TextView typetext = inflatedview.findViewById(R.id.type);
                            TextView required = inflatedview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            datepickertext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog opens on today's date.
                                    Calendar mcurrentDate = Calendar.getInstance();
                                    int mYear = mcurrentDate.get(Calendar.YEAR);
                                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                                    DatePickerDialog mDatePicker = new DatePickerDialog(Ced_Profile_update.this, new DatePickerDialog.OnDateSetListener() {
                                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                                            // DatePicker months run from 0, hence the +1; day 5,
                                            // month index 2 and year y give "5-3-y", without zero
                                            // padding.
                                            String formatDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                                            datepickertext.setText(formatDate);
                                        }
                                    }, mYear, mMonth, mDay);
                                    mDatePicker.show();
                                }
                            });
                            TextView label = inflatedview.findViewById(R.id.label);
                            label.setText(field.getString("name"));
                            dynamic_fields_section.addView(inflatedview);
                        }
                        if(type.equals("time")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.time, null);
                            EditText timepicker = inflatedview.findViewById(R.id.timepicker);
                            TextView key = inflatedview.findViewById(R.id.key);
                            TextView typetext = inflatedview.findViewById(R.id.type);
                            TextView required = inflatedview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            timepicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Calendar mcurrentTime = Calendar.getInstance();
                                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                                    int minute = mcurrentTime.get(Calendar.MINUTE);
                                    TimePickerDialog mTimePicker;
                                    mTimePicker = new TimePickerDialog(Ced_Profile_update.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                            // No zero padding: hour 14 and minute 5 give "14:5".
                                            // The last argument false only sets the dialog to a
                                            // 12-hour display, while selectedHour still runs 0 to
                                            // 23.
                                            String formatTime = selectedHour + ":" + selectedMinute ;
                                            timepicker.setText(formatTime  );
                                        }
                                    }, hour, minute, false);
                                    mTimePicker.show();
                                }
                            });
                            TextView label = inflatedview.findViewById(R.id.label);
                            label.setText(field.getString("name"));
                            dynamic_fields_section.addView(inflatedview);
                        }
                        if(type.equals("datetime")){
                            View inflatedview = View.inflate(Ced_Profile_update.this, R.layout.datetime, null);
                            Button picker = inflatedview.findViewById(R.id.btn_date);
                            Button btn_time = inflatedview.findViewById(R.id.btn_time);
                            // Both picker buttons take the same configured colour as the register
                            // button, with the same parseColor rule.
                            btn_time.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
                            picker .setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
                            EditText indate = inflatedview.findViewById(R.id.in_date);
                            EditText intime = inflatedview.findViewById(R.id.in_time);
                            TextView key = inflatedview.findViewById(R.id.key);
                            TextView typetext = inflatedview.findViewById(R.id.type);
                            TextView required = inflatedview.findViewById(R.id.required);
                            key.setText(field.getString("custom_field_id"));
                            required.setText(field.getString("required"));
                            typetext.setText(type);
                            picker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Calendar mcurrentDate = Calendar.getInstance();
                                    int mYear = mcurrentDate.get(Calendar.YEAR);
                                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                                    DatePickerDialog mDatePicker = new DatePickerDialog(Ced_Profile_update.this, new DatePickerDialog.OnDateSetListener() {
                                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                                            String formatDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                                            indate.setText(formatDate);
                                        }
                                    }, mYear, mMonth, mDay);
                                    mDatePicker.show();
                                }
                            });

                            btn_time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Calendar mcurrentTime = Calendar.getInstance();
                                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                                    int minute = mcurrentTime.get(Calendar.MINUTE);
                                    TimePickerDialog mTimePicker;
                                    mTimePicker = new TimePickerDialog(Ced_Profile_update.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                            // Same unpadded hour:minute form as the time row,
                                            // written into the in_time field that the submit
                                            // handler reads as child 2.
                                            String formatTime = selectedHour + ":" + selectedMinute;
                                            intime.setText(formatTime);
                                        }
                                    }, hour, minute, false);
                                    mTimePicker.show();
                                }
                            });
                            TextView label = inflatedview.findViewById(R.id.label);
                            label.setText(field.getString("name"));
                            dynamic_fields_section.addView(inflatedview);
                        }
                    }
                }
            }
            // Runs only when every row was built without an exception; an error above jumps to the
            // catch and skips it.
            main.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Rows added before the failing entry stay on screen; later entries are not built.
            e.printStackTrace();
        }

    }

    /**
     * Permission snapshots taken in onCreate and onResume and compared against PERMISSION_GRANTED
     * by the browse handler.
     */
    private int writeresult = 0;
    private int readresult = 0;
    /**
     * Request code for the storage permission request; the result handler below doesn't check it.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE because it comes first
        // in the requested array. An empty result, as when the request is cancelled, counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Repeats the browse handler's chooser launch, so a grant leads straight to file
            // selection without a second tap.
            Intent target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType("*/*");
            target.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(
                        Intent.createChooser(target, "Select a File to Upload"),
                        1);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
                Toast.makeText(Ced_Profile_update.this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        // Any RESULT_OK is treated as a file pick, and the file goes into whichever row
        // uploadeddoc and ecoded last pointed at.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();

                // FileChooser.getPath turns the content Uri into a file-system path; a null path
                // fails requireNonNull, and the catch below leaves the row unchanged.
                File file = new File(Objects.requireNonNull(FileChooser.getPath(Ced_Profile_update.this, Objects.requireNonNull(uri))));
                // Splitting on "/" and taking the last piece gives the displayed name, so
                // "/storage/emulated/0/Download/id.pdf" shows "id.pdf".
                String path[] = Objects.requireNonNull(FileChooser.getPath(Ced_Profile_update.this, uri)).split("/");
                Log.i("pathfile",""+ FileChooser.getPath(Ced_Profile_update.this, uri));

                Objects.requireNonNull(uploadeddoc).setText(path[path.length - 1]);

                // Base64.DEFAULT breaks the output into lines with newline characters. The whole
                // file is encoded into one string held in a TextView.
                String encodedString = Base64.encodeToString(loadFile(file), Base64.DEFAULT);
                Objects.requireNonNull(ecoded).setText(encodedString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a whole file into one array sized from File.length(); try-with-resources closes the
     * stream on both the normal and the thrown path.
     */
    private @NonNull
    byte[] loadFile(@NonNull File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {

            byte[] bytes = new byte[(int) file.length()];

            int offset = 0;
            int numRead;
            // read may return fewer bytes than asked, so the loop keeps going from offset. A
            // 10-byte file read as 6 then 4 ends with offset 10; a read of -1 at end of stream
            // stops the loop early.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Getting fewer bytes than the recorded length means the file shrank or the stream
            // ended, and that is reported as an IOException.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }

            return bytes;
        }
    }

    /**
     * Written by update_response; a different instance from management, created in onCreate.
     */
    private Ced_Session_Management session;
    /**
     * On success, copies each customer_info value into the session, starts the session, then
     * leaves the screen; on failure, shows the server message. Each getString throws JSONException
     * when a key is missing, and setters already run by then keep their new values.
     */
    private void update_response(String response) throws JSONException {
        JSONObject reg = new JSONObject(response);
        // getBoolean accepts either a JSON boolean or the strings "true"/"false"; any other value
        // throws JSONException.
        if (reg.getBoolean("success")) {
            session.set_customer_id(reg.getJSONObject("customer").getJSONObject("customer_info").getString("customer_id"));
            session.set_customer_groupid(reg.getJSONObject("customer").getJSONObject("customer_info").getString("customer_group_id"));
            session.set_store_id(reg.getJSONObject("customer").getJSONObject("customer_info").getString("store_id"));
            session.set_language_id(reg.getJSONObject("customer").getJSONObject("customer_info").getString("language_id"));
            session.set_first_name(reg.getJSONObject("customer").getJSONObject("customer_info").getString("firstname"));
            session.set_last_name(reg.getJSONObject("customer").getJSONObject("customer_info").getString("lastname"));
            session.set_email(reg.getJSONObject("customer").getJSONObject("customer_info").getString("email"));
            session.set_telephone(reg.getJSONObject("customer").getJSONObject("customer_info").getString("telephone"));
            session.set_fax(reg.getJSONObject("customer").getJSONObject("customer_info").getString("fax"));
            session.set_cart(reg.getJSONObject("customer").getJSONObject("customer_info").getString("cart"));
            session.set_wishlist(reg.getJSONObject("customer").getJSONObject("customer_info").getString("wishlist"));
            session.set_newsletter(reg.getJSONObject("customer").getJSONObject("customer_info").getString("newsletter"));
            session.set_address_id(reg.getJSONObject("customer").getJSONObject("customer_info").getString("address_id"));
            session.set_custom_field(reg.getJSONObject("customer").getJSONObject("customer_info").getString("custom_field"));
            session.set_ip(reg.getJSONObject("customer").getJSONObject("customer_info").getString("ip"));
            session.set_status(reg.getJSONObject("customer").getJSONObject("customer_info").getString("status"));
            session.set_date_added(reg.getJSONObject("customer").getJSONObject("customer_info").getString("date_added"));
            // The session is started only after every setter above has run, so it sees the updated
            // values.
            session.createSession(reg.getJSONObject("customer").getJSONObject("customer_info").getString("email"), "FromRegister");
            // From checkout, control passes to setCustomer and this activity stays open; otherwise
            // the dashboard opens with the slide animation and this activity finishes.
            if(isfromcheckout){
               setCustomer();
            }else{
                startActivity(new Intent(Ced_Profile_update.this,Ced_AccountDashboard.class));
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                // finish removes this form from the back stack, so Back from the dashboard doesn't
                // return to it.
                finish();
            }
        } else {
            // The server's message is shown and the form stays filled in, so the user can correct
            // it and submit again.
            Toast.makeText(Ced_Profile_update.this, "" + reg.get("message"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        return false;
    }

}
