/*
 * Builds a customer registration form from a field list fetched from the server, checks and posts
 * what the user enters, and on success stores the new customer in the session. onCreate starts the
 * field request, and its reply reaches createCustomFields, which adds rows to three sections and
 * records option-name-to-id pairs in selectvaluedata. The submit listener later walks those rows
 * by child position, looks option ids up in that same map, and passes the finished map to
 * Register, whose reply register_response parses. File rows share uploadeddoc and ecoded with
 * onActivityResult, so the row tapped last receives the next picked file as a name and a Base64
 * string.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

/**
 * Registration screen. It builds its form from the server's field list, gathers the entered values
 * into one map on submit, posts that map, and on success fills the session from the returned
 * customer record. Every form row keeps its field key in child 0. A field row also keeps a
 * container in child 3 whose child 0 is the label and child 1 the input; an agreement row keeps its
 * check box in child 2. The submit handler reads rows only by these positions, so row layouts must
 * keep this order.
 */
public class Ced_Register extends Ced_NavigationActivity {

    /**
     * Endpoint for the final POST, built in onCreate from base_url; it stays empty until then, so
     * Register must not run before onCreate.
     */
    @NonNull
    private String register_url = "";
    /**
     * Endpoint that returns the form description; getRequiredFields fetches it once per onCreate.
     */
    @NonNull
    private String dynamic_feilds = "";
    /**
     * Holds one row per entry of the reply's custom_fields array; these values are posted under
     * custom_field[account][id] keys.
     */
    private LinearLayout dynamic_fields_section;
    /**
     * Holds rows for entries of the reply's fields object other than newsletter and text_agree;
     * their keys are posted as they are and every one of them must be filled.
     */
    private LinearLayout static_fields_section;
    /**
     * Holds the newsletter and text_agree rows, which the submit handler reads last and which hold
     * a check box in child 2.
     */
    private LinearLayout agree_fields_section;

    /**
     * Supplies the button colour as hex digits without a leading '#'; the code adds the '#' before
     * Color.parseColor, which throws on text that is not a valid colour.
     */
    Ced_InitialSettings ced_initialSettings;

    private static boolean isValidEmail(String target) {
        return target.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
    }

    /**
     * Cached result of the storage-write permission check, read by the browse tap; it is refreshed
     * in onCreate and in each onResume, so a grant is seen from the next resume onward.
     */
    private int writeresult;
    /**
     * Cached result of the storage-read check, kept in step with writeresult at the same two
     * places.
     */
    private int readresult;
    /**
     * Name view of the file row whose browse control was tapped last; onActivityResult writes the
     * picked file's name here. It stays null until some browse tap sets it.
     */
    @Nullable
    private TextView uploadeddoc = null;
    /**
     * Companion of uploadeddoc holding the same row's Base64 text, which the submit handler posts
     * as the field value.
     */
    @Nullable
    private TextView ecoded = null;
    /**
     * Maps option display text concatenated with its field id to the option's server id. For
     * example, an option "Red" of field "7" with id "31" is stored under "Red7", and the submit
     * handler rebuilds "Red7" from the chosen text to post "31". Select, radio and checkbox rows
     * all share this one map.
     */
    @Nullable
    private HashMap<String, String> selectvaluedata = null;
    /**
     * Receives the customer record in register_response.
     */
    private Ced_Session_Management session;
    /**
     * Chooses where a successful registration leads: setCustomer when true, the home page
     * otherwise.
     */
    private boolean isfromcheckout = false;
    /**
     * Form container; createCustomFields makes it visible only after every row has been built.
     */
    @Nullable
    private ScrollView main = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content frame is looked up only after the parent's onCreate has run.
        super.onCreate(savedInstanceState);

        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        // attachToRoot is true, so the registration layout is added as a child of the frame
        // container and the views found below come from it.
        getLayoutInflater().inflate(R.layout.magenative_registration, contentFrameLayout, true);// inflating
        // your
        // activity
        // layout
        // in
        // it

        main = (ScrollView) findViewById(R.id.main);

        showbackbutton();
        ced_initialSettings = new Ced_InitialSettings(Ced_Register.this);
        // base_url is joined directly to the path with no separator added, so base_url must end
        // with "/" for these paths to resolve.
        register_url = getResources().getString(R.string.base_url) + "magenative/customer/create";
        dynamic_feilds = getResources().getString(R.string.base_url) + "magenative/customer/getformfields";
        dynamic_fields_section = findViewById(R.id.dynamic_fields_section);
        static_fields_section = findViewById(R.id.static_fields_section);
        agree_fields_section = findViewById(R.id.agree_fields_section);
        Button register = findViewById(R.id.MageNative_register);

        // Created before getRequiredFields so that the reply handler has a map to fill with option
        // ids.
        selectvaluedata = new HashMap<>();
        session = new Ced_Session_Management(Ced_Register.this);
        // Both results are compared with PERMISSION_GRANTED in the browse handler; any other value
        // makes that tap request permissions instead of opening a picker.
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // The same colour is applied to the datetime row buttons in createCustomFields.
        register.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));

        // Only the extra's presence counts: any non-null string, even "false", sets the flag.
        if (getIntent().getStringExtra("isfromcheckout") != null) {
            isfromcheckout = true;
        }
        // The request is asynchronous, so the sections fill only when the reply arrives. A tap on
        // register before then finds all three sections empty, skips every check and posts an
        // empty map.
        getRequiredFields();


        // Reads the static, custom and agreement sections, in that order, into one map and posts
        // it. A validation failure shows an error and ends the tap, so nothing is posted.
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One map collects all three sections; a later put with an existing key replaces
                // the earlier value.
                HashMap<String, String> postdata = new HashMap<>();

                if (static_fields_section.getChildCount() > 0) {

                    for (int i = 0; i < static_fields_section.getChildCount(); i++) {
                        try {
                            LinearLayout layoutrow = (LinearLayout) static_fields_section.getChildAt(i);
                            // Child 0 holds the field key that the row was created with, such as
                            // "email" or "password".
                            TextView textViewkey = (TextView) layoutrow.getChildAt(0);
                            // Child 3 is the label-and-input container; child 0 of it is the label
                            // used in error messages and child 1 is the input.
                            LinearLayout layoutlabels = (LinearLayout) layoutrow.getChildAt(3);
                            EditText editText = (EditText) layoutlabels.getChildAt(1);
                            TextView label = (TextView) layoutlabels.getChildAt(0);
                            // Static rows carry no required flag to read, so each of them is
                            // treated as required.
                            if (editText.getText().toString().isEmpty()) {

                                editText.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                editText.requestFocus();

                                // Stops at the first empty field so that focus and the error stay
                                // on it. Nothing is posted on this tap.
                                return;
                            } else {
                                // Only the row keyed "email" gets the format check; telephone and
                                // the others are accepted when non-empty.
                                if (textViewkey.getText().toString().equals("email")) {

                                    // On a bad address the error goes on this field and the tap
                                    // ends, leaving earlier rows' values unposted as well.
                                    if (!isValidEmail(editText.getText().toString())) {
                                        editText.setError(getResources().getString(R.string.invalid) + " " + label.getText().toString());
                                        editText.requestFocus();


                                        return;
                                    } else {
                                        postdata.put(textViewkey.getText().toString(), editText.getText().toString());
                                    }

                                } else {
                                    // Static values are posted under their bare key, unlike custom
                                    // fields, which are wrapped in custom_field[account][...].
                                    postdata.put(textViewkey.getText().toString(), editText.getText().toString());
                                }

                            }


                        } catch (Exception e) {
                            // A row whose children do not match these casts throws here and is
                            // skipped; the loop goes on with the next row and nothing is posted
                            // for that row.
                            e.printStackTrace();
                        }
                    }

                    // only the keys are logged, the values include the password
                    Log.i("static_fields_section", "" + postdata.keySet());

                }
                if (dynamic_fields_section.getChildCount() > 0) {

                    for (int i = 0; i < dynamic_fields_section.getChildCount(); i++) {
                        try {
                            LinearLayout layoutrow = (LinearLayout) dynamic_fields_section.getChildAt(i);
                            TextView textViewkey = (TextView) layoutrow.getChildAt(0);
                            // Child 1 carries the type text that createCustomFields set, which
                            // selects one of the branches below.
                            TextView textViewtype = (TextView) layoutrow.getChildAt(1);
                            // Child 2 carries the required flag as text; only the exact string
                            // "true" makes a field required, so "1" or "True" counts as optional.
                            TextView textViewrequire = (TextView) layoutrow.getChildAt(2);


                            LinearLayout layoutlabels = (LinearLayout) layoutrow.getChildAt(3);
                            TextView label = (TextView) layoutlabels.getChildAt(0);

                            Log.i("type", "" + textViewtype.getText().toString());
                            // Select rows have no required check: the chosen item's text plus the
                            // field id is looked up in selectvaluedata and posted every time. With
                            // "Red" chosen in field "7" the key is "custom_field[account][7]" and
                            // the value is whatever id was stored under "Red7".
                            if (textViewtype.getText().toString().equals("select")) {

                                Spinner spinner = (Spinner) layoutlabels.getChildAt(1);
                                postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", selectvaluedata.get(spinner.getSelectedItem() + textViewkey.getText().toString()));
                            }
                            if (textViewtype.getText().toString().equals("radio")) {

                                // Child 1 of the container is the RadioGroup to which
                                // createCustomFields added one button per option.
                                RadioGroup radiogroup = (RadioGroup) layoutlabels.getChildAt(1);
                                if (textViewrequire.getText().toString().equals("true")) {

                                    // A required radio field with nothing checked shows a toast
                                    // instead of a field error, since a RadioGroup has no error
                                    // text, and the tap ends.
                                    if (radiogroup.getCheckedRadioButtonId() == View.NO_ID) {

                                        Toast.makeText(Ced_Register.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();

                                        return;
                                    } else {
                                        // The buttons were created without ids; RadioGroup gives
                                        // each child an id as it is added, and that id is what
                                        // getCheckedRadioButtonId returns and findViewById finds.
                                        RadioButton radioButton = radiogroup.findViewById(radiogroup.getCheckedRadioButtonId());
                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", selectvaluedata.get(radioButton.getText() + textViewkey.getText().toString()));
                                    }
                                } else {
                                    // An optional radio field with no choice adds no key to the
                                    // map.
                                    if (radiogroup.getCheckedRadioButtonId() != View.NO_ID) {

                                        RadioButton radioButton = radiogroup.findViewById(radiogroup.getCheckedRadioButtonId());
                                        Log.i("radiotext", "" + radioButton.getText());
                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", selectvaluedata.get(radioButton.getText() + textViewkey.getText().toString()));
                                    }
                                }


                            }
                            if (textViewtype.getText().toString().equals("checkbox")) {
                                // Child 1 is a LinearLayout of check boxes, one per option, in
                                // option order.
                                LinearLayout linearLayout = (LinearLayout) layoutlabels.getChildAt(1);
                                StringBuilder checkedValues = new StringBuilder();
                                for (int a = 0; a < linearLayout.getChildCount(); a++) {
                                    CheckBox checkBox = (CheckBox) linearLayout.getChildAt(a);
                                    if (checkBox.isChecked()) {
                                        // Every checked option adds its id followed by a comma, so
                                        // checking options with ids "3" and "5" yields "3,5,"
                                        // including the trailing comma.
                                        checkedValues.append(selectvaluedata.get(checkBox.getText().toString() + textViewkey.getText().toString())).append(",");


                                    }
                                }

                                if (textViewrequire.getText().toString().equals("true")) {
                                    // An empty builder means no box was checked, since each
                                    // checked box appends at least a comma.
                                    if (checkedValues.length() == 0) {

                                        Toast.makeText(Ced_Register.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", checkedValues.toString());
                                    }
                                } else {
                                    if (checkedValues.length() > 0) {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", checkedValues.toString());
                                    }


                                }
                            }
                            // Text and textarea rows are built from the same layout, so one branch
                            // reads both.
                            if (textViewtype.getText().toString().equals("text") || textViewtype.getText().toString().equals("textarea")) {

                                EditText editText = (EditText) layoutlabels.getChildAt(1);
                                if (textViewrequire.getText().toString().equals("true")) {

                                    if (editText.getText().toString().isEmpty()) {


                                        editText.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        editText.requestFocus();

                                        return;
                                    } else {
                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", editText.getText().toString());
                                    }
                                } else {
                                    if (!editText.getText().toString().isEmpty()) {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", editText.getText().toString());
                                    }
                                }


                            }
                            if (textViewtype.getText().toString().equals("file")) {
                                // Child 1 of the container holds two texts: child 0 has the Base64
                                // content and child 1 has the file name shown to the user.
                                LinearLayout linearLayout = (LinearLayout) layoutlabels.getChildAt(1);
                                TextView textView = (TextView) linearLayout.getChildAt(1);
                                TextView encode = (TextView) linearLayout.getChildAt(0);
                                if (textViewrequire.getText().toString().equals("true")) {
                                    // The row counts as having no file while its name view still
                                    // reads "insert file"; onActivityResult replaces that text
                                    // with the picked file's name.
                                    if (textView.getText().toString().equals("insert file")) {

                                        Toast.makeText(Ced_Register.this, getResources().getString(R.string.pleaseselectany) + " " + label.getText().toString(), Toast.LENGTH_LONG).show();
                                        return;

                                    } else {
                                        // The posted value is the Base64 text of the file content,
                                        // not the file name.
                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", encode.getText().toString());
                                    }
                                } else {
                                    if (!textView.getText().toString().equals("insert file")) {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", encode.getText().toString());
                                    }

                                }

                            }
                            if (textViewtype.getText().toString().equals("date")) {
                                // The value is the text the date dialog wrote, in day-month-year
                                // form without zero padding, such as "5-3-" followed by the year.
                                EditText datepicker = (EditText) layoutlabels.getChildAt(1);

                                if (textViewrequire.getText().toString().equals("true")) {
                                    if (datepicker.getText().toString().isEmpty()) {

                                        datepicker.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        datepicker.requestFocus();
                                        return;
                                    } else {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", datepicker.getText().toString());
                                    }
                                } else {
                                    if (!datepicker.getText().toString().isEmpty()) {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", datepicker.getText().toString());
                                    }

                                }


                            }
                            if (textViewtype.getText().toString().equals("time")) {
                                // The value is the text the time dialog wrote, in hour:minute form
                                // without zero padding, such as "14:5" for five past two in the
                                // afternoon.
                                EditText timepicker = (EditText) layoutlabels.getChildAt(1);

                                if (textViewrequire.getText().toString().equals("true")) {
                                    if (timepicker.getText().toString().isEmpty()) {

                                        timepicker.setError(getResources().getString(R.string.pleasefill) + " " + label.getText().toString());
                                        timepicker.requestFocus();
                                        return;
                                    } else {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", timepicker.getText().toString());
                                    }
                                } else {

                                    if (!timepicker.getText().toString().isEmpty()) {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", timepicker.getText().toString());
                                    }
                                }
                            }

                            if (textViewtype.getText().toString().equals("datetime")) {
                                // Inside the RelativeLayout the code reads child 0 as the date
                                // text and child 2 as the time text.
                                RelativeLayout relativeLayout = (RelativeLayout) layoutlabels.getChildAt(1);
                                EditText txtDate = (EditText) relativeLayout.getChildAt(0);
                                EditText txtTime = (EditText) relativeLayout.getChildAt(2);

                                if (textViewrequire.getText().toString().equals("true")) {
                                    // The date is checked before the time, so with both empty the
                                    // error lands on the date first; these errors omit the field
                                    // label.
                                    if (txtDate.getText().toString().isEmpty()) {

                                        txtDate.setError(getResources().getString(R.string.pleasefill));
                                        txtDate.requestFocus();
                                        return;
                                    } else if (txtTime.getText().toString().isEmpty()) {

                                        txtTime.setError(getResources().getString(R.string.pleasefill));
                                        txtTime.requestFocus();
                                        return;
                                    } else {
                                        // Date and time are joined with one space, for example
                                        // "5-3-" plus the year, then " 14:5".
                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", txtDate.getText().toString() + " " + txtTime.getText().toString());
                                    }
                                } else {
                                    // An optional datetime is posted only when both parts are set;
                                    // a date alone or a time alone adds nothing.
                                    if (!txtDate.getText().toString().isEmpty() && !txtTime.getText().toString().isEmpty()) {

                                        postdata.put("custom_field[account][" + textViewkey.getText().toString() + "]", txtDate.getText().toString() + " " + txtTime.getText().toString());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // As in the static loop, a row whose layout does not match the
                            // expected casts is skipped and the rest are still read.
                            e.printStackTrace();
                        }
                    }


                    // Only the key set is logged, the same as for the static section.
                    Log.i("dynamic_fields_section", "" + postdata.keySet());

                }
                if (agree_fields_section.getChildCount() > 0) {


                    try {
                        for (int i = 0; i < agree_fields_section.getChildCount(); i++) {

                            // Agreement rows keep the key in child 0 and the check box in child 2,
                            // the order the registercheck and registerwebview layouts must keep.
                            LinearLayout layoutrow = (LinearLayout) agree_fields_section.getChildAt(i);
                            TextView key = (TextView) layoutrow.getChildAt(0);
                            CheckBox checkBox = (CheckBox) layoutrow.getChildAt(2);
                            // The newsletter key is posted only when the box is ticked; when it is
                            // not, the key is left out rather than sent as false.
                            if (key.getText().toString().equals("newsletter") && checkBox.isChecked()) {
                                postdata.put(key.getText().toString(), "true");
                            }

                            // text_agree must be ticked before anything is posted; when ticked it
                            // is sent as "1".
                            if (key.getText().toString().equals("text_agree")) {

                                if (checkBox.isChecked()) {
                                    postdata.put(key.getText().toString(), "1");

                                } else {

                                    // Unlike the other messages, this text is not taken from
                                    // resources, and the tap ends here.
                                    Toast.makeText(Ced_Register.this, "Please Select the privacy policy", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }

                        }
                    } catch (Exception e) {
                        // An exception inside the loop ends the scan of the remaining agreement
                        // rows, but execution still falls through to Register below.
                        e.printStackTrace();
                    }


                    Log.i("agree_fields_section", "" + postdata.keySet());
                }
                // Reached only when no check above returned early, so the posted map has passed
                // every validation that ran.
                Register(postdata);

            }
        });
    }


    /**
     * Posts the collected map to register_url and passes the reply to register_response. A reply
     * that is not the expected JSON is logged and the user is told.
     */
    private void Register(final HashMap<String, String> postdata) {

        MageNative_ClientRequestResponse asyncTask = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {

            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    // register_response throws JSONException for a body that is not a JSON object
                    // or lacks a key it reads; the catch below turns that into the loadfailed
                    // toast.
                    register_response(output.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Ced_Register.this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
                }

            }
        }, Ced_Register.this, "POST", postdata);
        // The reply arrives later through processFinish; this method returns at once.
        asyncTask.execute(register_url);


    }

    /**
     * Fetches the form description from dynamic_feilds and, when its success field reads "true",
     * builds the rows through createCustomFields; otherwise the server's message is shown in a
     * toast.
     */
    private void getRequiredFields() {

        MageNative_ClientRequestResponse asyncTask = new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {

            @Override
            public void processFinish(@NonNull Object output) {
                try {

                    // A body that is not JSON, or that lacks success, throws and is only logged by
                    // the catch, so no rows are built and main is never made visible.
                    JSONObject res = new JSONObject(output.toString());
                    // getString turns a boolean true into "true", so both a JSON boolean and the
                    // string "true" pass this comparison.
                    if (res.getString("success").equals("true")) {
                        createCustomFields(res);
                    } else {

                        // get("message") throws when the key is missing; the catch below then
                        // swallows that and no toast appears.
                        Toast.makeText(Ced_Register.this, "" + res.get("message"), Toast.LENGTH_LONG).show();

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, Ced_Register.this);
        // No data map is passed here, unlike the POST in Register.
        asyncTask.execute(dynamic_feilds);


    }

    @Override
    protected void onResume() {
        // Re-reading both results here means a grant made in the system dialog or in App Settings
        // is seen by the next browse tap, because returning from either resumes the activity.
        writeresult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        readresult = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        super.onResume();
    }

    /**
     * Builds one row per field in the reply: entries of the fields object go to the static or
     * agreement section by key, and entries of custom_fields go to the dynamic section by type.
     * Each row stores its key, and for custom fields its type and required flag, in the child
     * positions that the submit handler reads later. Option fields also fill selectvaluedata, and
     * the form is made visible at the end.
     */
    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    private void createCustomFields(@NonNull final JSONObject res) {

        try {

            // fields maps each key to the label text shown for it, so the key decides the layout
            // and the value becomes the label.
            if (res.has("fields")) {

                JSONObject jsonObject = res.getJSONObject("fields");
                // names() supplies the keys, and rows are added in the order it returns them.
                JSONArray jsonArray = jsonObject.names();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {


                        // The newsletter row goes to the agreement section, where its text is the
                        // check box's own label instead of a separate label view.
                        if (jsonArray.getString(i).equals("newsletter")) {

                            View row = View.inflate(Ced_Register.this, R.layout.registercheck, null);
                            CheckBox checkbox = row.findViewById(R.id.checklabel);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.registertype);


                            textView.setText(jsonArray.getString(i));
                            // The submit handler does not read the type text for agreement rows;
                            // it matches on the key text alone.
                            textTypeName.setText("checkbox");
                            checkbox.setText(jsonObject.getString(jsonArray.getString(i)));


                            agree_fields_section.addView(row);


                        } else if (jsonArray.getString(i).equals("text_agree")) {


                            // text_agree uses a web view so that the agreement text can be shown
                            // as HTML.
                            View row = View.inflate(Ced_Register.this, R.layout.registerwebview, null);
                            WebView webView = row.findViewById(R.id.webview);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.webviewtype);


                            textView.setText(jsonArray.getString(i));
                            textTypeName.setText("checkbox");
                            // With a null base URL, relative links in the HTML have no base to
                            // resolve against.
                            webView.loadDataWithBaseURL(null, jsonObject.getString(jsonArray.getString(i)), "text/html", "utf-8", null);
                            agree_fields_section.addView(row);


                        } else if (jsonArray.getString(i).equals("email")) {
                            View row = View.inflate(Ced_Register.this, R.layout.registeremailtext, null);
                            TextView label = row.findViewById(R.id.emaillabel);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.emailtype);


                            textView.setText(jsonArray.getString(i));
                            // The static submit loop never reads the type text; it uses only the
                            // key and the container in child 3.
                            textTypeName.setText("text");
                            label.setText(jsonObject.getString(jsonArray.getString(i)));
                            static_fields_section.addView(row);


                        } else if (jsonArray.getString(i).equals("telephone")) {


                            View row = View.inflate(Ced_Register.this, R.layout.registertelephonetext, null);
                            TextView label = row.findViewById(R.id.label);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.telephonetype);


                            textView.setText(jsonArray.getString(i));
                            textTypeName.setText("text");
                            label.setText(jsonObject.getString(jsonArray.getString(i)));
                            static_fields_section.addView(row);


                        } else if (jsonArray.getString(i).equals("password")) {

                            // Password and confirm share one layout and set no type; both are
                            // posted under their bare keys "password" and "confirm".
                            View row = View.inflate(Ced_Register.this, R.layout.passwordtext, null);
                            TextView label = row.findViewById(R.id.label);


                            TextView textView = row.findViewById(R.id.key);


                            textView.setText(jsonArray.getString(i));
                            label.setText(jsonObject.getString(jsonArray.getString(i)));
                            static_fields_section.addView(row);

                        } else if (jsonArray.getString(i).equals("confirm")) {

                            View row = View.inflate(Ced_Register.this, R.layout.passwordtext, null);
                            TextView label = row.findViewById(R.id.label);

                            TextView textView = row.findViewById(R.id.key);


                            textView.setText(jsonArray.getString(i));
                            label.setText(jsonObject.getString(jsonArray.getString(i)));
                            static_fields_section.addView(row);

                        } else {

                            // Any other key in fields, such as a name field, gets a plain text row
                            // and is required like every static row.
                            View row = View.inflate(Ced_Register.this, R.layout.emailtext, null);
                            TextView label = row.findViewById(R.id.label);


                            TextView textView = row.findViewById(R.id.key);


                            textView.setText(jsonArray.getString(i));
                            label.setText(jsonObject.getString(jsonArray.getString(i)));
                            static_fields_section.addView(row);

                        }

                    }
                }


            }


            if (res.has("custom_fields")) {
                // Each entry is expected to carry type, custom_field_id, required and name; option
                // types also carry custom_field_value, a list of objects with name and
                // custom_field_value_id.
                JSONArray jsonArray = res.getJSONArray("custom_fields");
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Types are tested with separate ifs, not else-ifs, so each entry matches
                        // at most one branch; an unknown type adds no row and is skipped at
                        // submit.
                        final String type = jsonObject.getString("type");
                        if (type.equals("select")) {

                            View row = View.inflate(Ced_Register.this, R.layout.select, null);
                            Spinner spinner = row.findViewById(R.id.select);
                            TextView label = row.findViewById(R.id.label);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);

                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);
                            label.setText(jsonObject.getString("name"));


                            // For select, radio and checkbox the row is added only when
                            // custom_field_value is present; without it the field does not appear
                            // at all, while an empty list still adds a row with no options.
                            if (jsonObject.has("custom_field_value")) {
                                JSONArray jsonArray1 = jsonObject.getJSONArray("custom_field_value");
                                if (jsonArray1.length() > 0) {
                                    ArrayList<String> selectvalue = new ArrayList<>();
                                    for (int j = 0; j < jsonArray1.length(); j++) {

                                        JSONObject values = jsonArray1.getJSONObject(j);
                                        selectvalue.add(values.getString("name"));
                                        // Same key scheme as the submit handler: option name
                                        // followed by field id, mapped to the option's id.
                                        selectvaluedata.put(values.getString("name") + jsonObject.getString("custom_field_id"), values.getString("custom_field_value_id"));
                                    }
                                    // The spinner shows only the names; the ids are recovered at
                                    // submit through selectvaluedata.
                                    spinner.setAdapter(new ArrayAdapter<>(Ced_Register.this, android.R.layout.simple_list_item_1, selectvalue));

                                }
                                dynamic_fields_section.addView(row);
                            }

                        }


                        if (type.equals("radio")) {
                            View row = View.inflate(Ced_Register.this, R.layout.radio, null);
                            RadioGroup radioGroup = row.findViewById(R.id.radio);
                            TextView label = row.findViewById(R.id.label);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);
                            label.setText(jsonObject.getString("name"));


                            if (jsonObject.has("custom_field_value")) {
                                JSONArray jsonArray1 = jsonObject.getJSONArray("custom_field_value");
                                if (jsonArray1.length() > 0) {
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject values = jsonArray1.getJSONObject(j);
                                        AppCompatRadioButton radioButton = new AppCompatRadioButton(Ced_Register.this);
                                        // The tint list gives black to both the unchecked and
                                        // checked states, so the button colour does not depend on
                                        // the theme.
                                        radioButton.setSupportButtonTintList(new ColorStateList(

                                                new int[][]{

                                                        new int[]{-android.R.attr.state_checked}, // unchecked
                                                        new int[]{android.R.attr.state_checked}  // checked

                                                },

                                                new int[]{
                                                        Color.BLACK
                                                        , Color.BLACK
                                                }
                                        ));
                                        radioButton.setText(values.getString("name"));
                                        // Each option also gets a map entry, so the submit handler
                                        // can turn the checked button's text back into an id.
                                        selectvaluedata.put(values.getString("name") + jsonObject.getString("custom_field_id"), values.getString("custom_field_value_id"));
                                        radioGroup.addView(radioButton);
                                    }
                                }
                                dynamic_fields_section.addView(row);
                            }

                        }


                        if (type.equals("checkbox")) {
                            View row = View.inflate(Ced_Register.this, R.layout.checkbox, null);
                            LinearLayout linearLayout = row.findViewById(R.id.checkbox);
                            TextView label = row.findViewById(R.id.label);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);
                            label.setText(jsonObject.getString("name"));


                            if (jsonObject.has("custom_field_value")) {
                                JSONArray jsonArray1 = jsonObject.getJSONArray("custom_field_value");
                                if (jsonArray1.length() > 0) {
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject values = jsonArray1.getJSONObject(j);
                                        // The inflated template is what gets added to
                                        // linearLayout, while the submit handler casts each child
                                        // of linearLayout to CheckBox. The checkbutton layout's
                                        // root must therefore be that CheckBox; otherwise the cast
                                        // throws and the whole field is skipped by the catch.
                                        View buttontemplate = View.inflate(Ced_Register.this, R.layout.checkbutton, null);
                                        CheckBox checkBox = buttontemplate.findViewById(R.id.button);

                                        checkBox.setText(values.getString("name"));


                                        selectvaluedata.put(values.getString("name") + jsonObject.getString("custom_field_id"), values.getString("custom_field_value_id"));
                                        linearLayout.addView(buttontemplate);
                                    }
                                }
                                dynamic_fields_section.addView(row);
                            }

                        }

                        // Text and textarea rows share one layout; the type text still records
                        // which of the two the server sent.
                        if (type.equals("text") || type.equals("textarea")) {
                            View row = View.inflate(Ced_Register.this, R.layout.text, null);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);

                            TextView label = row.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamic_fields_section.addView(row);

                        }
                        if (type.equals("file")) {
                            View row = View.inflate(
                                    Ced_Register.this, R.layout.file,
                                    null);
                            // These two views are final so the browse listener below can hand them
                            // to uploadeddoc and ecoded.
                            final TextView selectedtext = row
                                    .findViewById(R.id.selecteditem);
                            final TextView encodedtext = row
                                    .findViewById(R.id.ecodedstring);
                            TextView browse = row
                                    .findViewById(R.id.browse);
                            TextView label = row
                                    .findViewById(R.id.label);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);
                            label.setText(jsonObject.getString("name"));
                            browse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taking this row's views here makes the next file result go
                                    // to the row that was tapped; tapping a second row before the
                                    // picker returns moves the target to that row.
                                    uploadeddoc = selectedtext;
                                    ecoded = encodedtext;
                                    // A result other than PERMISSION_GRANTED means at least one
                                    // of the two permissions is missing. If the system asks for a
                                    // rationale for both, only a toast is shown and no request is
                                    // made. Otherwise both are requested with request code 1.
                                    if (writeresult != PackageManager.PERMISSION_GRANTED || readresult != PackageManager.PERMISSION_GRANTED) {


                                        if (ActivityCompat
                                                .shouldShowRequestPermissionRationale(
                                                        Ced_Register.this,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                                && ActivityCompat
                                                .shouldShowRequestPermissionRationale(
                                                        Ced_Register.this,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            Toast.makeText(
                                                    Ced_Register.this,
                                                    "Storage permission " +
                                                            "allows us to access data. Please allow in App Settings for additional functionality.",
                                                    Toast.LENGTH_LONG).show();
                                        } else {


                                            ActivityCompat
                                                    .requestPermissions(
                                                            Ced_Register.this,
                                                            new String[]{

                                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            1);


                                        }
                                    } else {

                                        // Any MIME type is allowed, and CATEGORY_OPENABLE limits
                                        // the choice to items that can be opened as a stream.
                                        Intent i = new Intent(
                                                Intent.ACTION_GET_CONTENT);
                                        i.setType("*/*");
                                        i.addCategory(Intent.CATEGORY_OPENABLE);

                                        try {
                                            // Request code 1 is also used for the permission
                                            // request; onActivityResult does not read the code.
                                            startActivityForResult(
                                                    Intent.createChooser(i,
                                                            "Select a File to Upload"),
                                                    1);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                            // ActivityNotFoundException means no app can handle
                                            // the chooser; the user is told and nothing else
                                            // changes.
                                            Toast.makeText(
                                                    Ced_Register.this,
                                                    "Please install a File Manager.",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            dynamic_fields_section.addView(row);

                        }
                        if (type.equals("date")) {
                            View row = View.inflate(Ced_Register.this, R.layout.date, null);
                            final EditText editText = row.findViewById(R.id.datepicker);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);

                            editText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The dialog opens on today's date rather than on a value
                                    // already in the field.
                                    Calendar c = Calendar.getInstance();
                                    int mYear = c.get(Calendar.YEAR); // current
                                    // year
                                    final int mMonth = c.get(Calendar.MONTH); // current
                                    // month
                                    final int mDay = c.get(Calendar.DAY_OF_MONTH); //
                                    // current
                                    // day
                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_Register.this,
                                            new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {

                                                    // DatePicker months are zero-based, so one is added:
                                                    // day 5 with monthOfYear 2 becomes "5-3-" followed
                                                    // by the year. No zero padding is added.
                                                    String date = dayOfMonth + "-"
                                                            + (monthOfYear + 1) + "-" + year;
                                                    editText.setText(date);

                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();


                                }
                            });
                            TextView label = row.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamic_fields_section.addView(row);

                        }
                        if (type.equals("time")) {
                            View row = View.inflate(Ced_Register.this, R.layout.time, null);
                            final EditText editText = row.findViewById(R.id.timepicker);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);

                            editText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Calendar c = Calendar.getInstance();
                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = c.get(Calendar.MINUTE);

                                    // The false argument shows a 12-hour clock, but onTimeSet
                                    // still receives hourOfDay from 0 to 23.
                                    TimePickerDialog tpd = new TimePickerDialog(Ced_Register.this,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    // No zero padding: hour 14 and minute 5 give "14:5",
                                                    // and hour 0 with minute 30 gives "0:30".
                                                    String ti = hourOfDay + ":" + minute;


                                                    editText.setText(ti);
                                                }
                                            }, mHour, mMinute, false);

                                    tpd.show();


                                }
                            });
                            TextView label = row.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamic_fields_section.addView(row);

                        }

                        if (type.equals("datetime")) {
                            View row = View.inflate(Ced_Register.this, R.layout.datetime, null);
                            Button btnDate = row.findViewById(R.id.btn_date);
                            Button btnTime = row.findViewById(R.id.btn_time);
                            // Both buttons use the same colour as the register button, with the
                            // same '#' prefix rule.
                            btnTime.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));
                            btnDate.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));

                            final EditText txtDate = row.findViewById(R.id.in_date);
                            final EditText txtTime = row.findViewById(R.id.in_time);
                            TextView textView = row.findViewById(R.id.key);
                            TextView textTypeName = row.findViewById(R.id.type);
                            TextView textRequire = row.findViewById(R.id.required);
                            textView.setText(jsonObject.getString("custom_field_id"));
                            textRequire.setText(jsonObject.getString("required"));
                            textTypeName.setText(type);


                            // The date and time buttons fill two separate fields, which the submit
                            // handler joins with a space.
                            btnDate.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Get Current Date
                                    final Calendar c = Calendar.getInstance();
                                    int mYear = c.get(Calendar.YEAR);
                                    int mMonth = c.get(Calendar.MONTH);
                                    int mDay = c.get(Calendar.DAY_OF_MONTH);


                                    DatePickerDialog datePickerDialog = new DatePickerDialog(Ced_Register.this,
                                            new DatePickerDialog.OnDateSetListener() {

                                                @Override
                                                public void onDateSet(DatePicker view, int year,
                                                                      int monthOfYear, int dayOfMonth) {

                                                    // Same format as the date rows: zero-based month
                                                    // plus one and no padding.
                                                    String date = dayOfMonth + "-"
                                                            + (monthOfYear + 1) + "-" + year;
                                                    txtDate.setText(date);

                                                }
                                            }, mYear, mMonth, mDay);
                                    datePickerDialog.show();
                                }
                            });

                            btnTime.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Get Current Time
                                    final Calendar c = Calendar.getInstance();
                                    int mHour = c.get(Calendar.HOUR_OF_DAY);
                                    int mMinute = c.get(Calendar.MINUTE);

                                    TimePickerDialog tpd = new TimePickerDialog(Ced_Register.this,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                    // Same 24-hour, unpadded format as the time rows,
                                                    // though the dialog shows a 12-hour clock.
                                                    String ti = hourOfDay + ":" + minute;


                                                    txtTime.setText(ti);
                                                }
                                            }, mHour, mMinute, false);

                                    tpd.show();
                                }
                            });
                            TextView label = row.findViewById(R.id.label);
                            label.setText(jsonObject.getString("name"));
                            dynamic_fields_section.addView(row);
                        }


                    }

                }
            }


            // Reached only when all rows are built without an exception; any failure above jumps
            // to the catch and skips this line.
            main.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // A parse error in any entry stops the building at that point, leaving earlier rows in
            // place and later ones missing.
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only grantResults[0] is checked, which is READ_EXTERNAL_STORAGE because it comes first
        // in the request. An empty array, which occurs when the request is interrupted, falls to
        // the denial toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            // On a grant the picker opens at once, so the user does not have to tap browse again;
            // the target row is still the one stored by the earlier tap.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("*/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);

            try {
                startActivityForResult(Intent.createChooser(i, "Select a File to Upload"),
                        1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(Ced_Register.this,
                        "Please install a File Manager.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Permission Denied",
                    Toast.LENGTH_LONG).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not read: any result returned with RESULT_OK is handled as a file pick,
        // and a cancel leaves the row unchanged.
        if (resultCode == RESULT_OK) {

            try {

                // FileChooser.getPath turns the content Uri into a file path; requireNonNull
                // throws when it returns null, and the catch below then leaves the row as it was.
                Uri selectedFile = data.getData(); // The uri with the
                // location of the file
                File file = new File(Objects.requireNonNull(FileChooser.getPath(Ced_Register.this, selectedFile)));


                // The last path segment becomes the name shown, so "/storage/docs/cv.pdf" shows
                // "cv.pdf".
                String path[] = Objects.requireNonNull(FileChooser.getPath(Ced_Register.this, selectedFile))
                        .split("/");
                Log.i("pathfile", "" + FileChooser.getPath(Ced_Register.this, selectedFile));
                // The name is set before the file is read, so when loadFile fails afterwards the
                // row shows a name while its encoded text keeps its old value.
                uploadeddoc.setText(path[path.length - 1]);

                byte[] buffer = loadFile(file);
                // Base64.DEFAULT inserts line breaks into long output, and that text is what gets
                // posted for the field.
                String encodedstring = Base64.encodeToString(buffer, Base64.DEFAULT);

                ecoded.setText(encodedstring);


            } catch (Exception e) {
                // Any failure here is only logged; the user sees no message.
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the whole file into an array sized from file.length(). It throws IOException when the
     * stream ends before the array is full, and the try-with-resources closes the stream on every
     * path.
     */
    @NonNull
    private byte[] loadFile(@NonNull File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {

            long length = file.length();


            byte[] bytes = new byte[(int) length];
            int offset = 0;
            int numRead;
            // read can return fewer bytes than asked, so the loop keeps reading until the array is
            // full or read returns -1. A 10-byte file read as 6 then 4 bytes moves offset from 0
            // to 6 to 10 and then stops.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            // A short read leaves offset below the length, as with a file that shrank after
            // length() was taken.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "
                        + file.getName());
            }
            return bytes;
        }
    }

    /**
     * Parses the registration reply; on success it copies each customer_info field into the
     * session, creates the session, and moves on to checkout or home, and on failure it shows the
     * server's message.
     */
    private void register_response(String output) throws JSONException {

        JSONObject jsonObject = new JSONObject(output);
        // getBoolean accepts a JSON boolean or the string "true" or "false"; any other value, or a
        // missing key, throws JSONException to Register's catch.
        if (jsonObject.getBoolean("success")) {
            // Each getString throws when its key is missing, so a reply without some field leaves
            // the session partly filled with the setters that ran before it, and createSession is
            // not reached.
            session.set_customer_id(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("customer_id"));

            session.set_customer_groupid(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("customer_group_id"));

            session.set_store_id(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("store_id"));

            session.set_language_id(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("language_id"));

            session.set_first_name(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("firstname"));

            session.set_last_name(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("lastname"));

            session.set_email(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("email"));

            session.set_telephone(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("telephone"));

            session.set_fax(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("fax"));

            session.set_cart(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("cart"));

            session.set_wishlist(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("wishlist"));

            session.set_newsletter(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("newsletter"));

            session.set_address_id(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("address_id"));

            session.set_custom_field(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("custom_field"));

            session.set_ip(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("ip"));

            session.set_status(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("status"));

            session.set_date_added(jsonObject.getJSONObject("customer").getJSONObject("customer_info")
                    .getString("date_added"));


            // Runs after every setter, so the session is created only once all customer fields
            // have been stored.
            session.createSession(jsonObject.getJSONObject("customer").getJSONObject("customer_info").getString("email"),"FromRegister");

            // Coming from checkout hands off to setCustomer; otherwise the home page opens with
            // the slide animation.
            if (isfromcheckout) {

                setCustomer();
            } else {

                startActivity(new Intent(Ced_Register.this, Ced_HomePage.class));
                overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);
            }

        } else {
            // get("message") throws JSONException when the key is missing, which Register turns
            // into the loadfailed toast.
            Toast.makeText(Ced_Register.this, "" + jsonObject.get("message"), Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Returns true without calling super or adding items, so this screen shows none of the menu
     * entries that the parent class would add.
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {

        return true;
    }


}
