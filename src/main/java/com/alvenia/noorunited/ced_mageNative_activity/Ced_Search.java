/*
 * Runs the product search screen inside the navigation activity's frame container, and offers
 * three routes to a product. The keyboard's search action opens the results screen, and the scan
 * button starts a barcode scan whose result returns through onActivityResult. When the initial
 * settings report autocomplete as "1", typing at least three characters POSTs the text to the
 * search endpoint. The reply fills the suggestion list and the name-to-id map, and addautocomplete
 * then attaches them to the search field's dropdown. The request flag and the empty-list check
 * between them decide when a new query may be sent.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Search extends Ced_NavigationActivity {

    /**
     * Set in onCreate to the base_url resource followed by "magenative/search".
     */
    @NonNull
    private String url = "";
    private String Jstring;
    private String product_name;
    private String image;
    /**
     * Holds each suggestion as name and thumbnail joined by '#', without duplicates; the list is
     * cleared only when the field becomes empty.
     */
    private ArrayList<String> suggestions;
    private AutoCompleteTextView search;
    /**
     * False while a search request is pending, so further keystrokes do not start a second one;
     * set back to true when a response arrives or when the text is cleared.
     */
    private boolean request;
    /**
     * POST parameters; only the "search" key is used, and it is overwritten with the current text
     * before each request.
     */
    private HashMap<String, String> searchdata;
    @Nullable
    private JSONArray suggestion = null;
    @Nullable
    private JSONObject jsonObject = null;
    @Nullable
    private HashMap<String, String> name_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts true so that the first time the text reaches three characters, a request is sent.
        request = true;
        ViewGroup viewGroup = findViewById(R.id.MageNative_frame_container);
        // The search layout is attached directly to the inherited frame container rather than set
        // as the content view.
        getLayoutInflater().inflate(R.layout.magenative_searchpage, viewGroup, true);

        Ced_FontSetting fontSetting = new Ced_FontSetting();
        RelativeLayout scan = findViewById(R.id.scan);
        name_id = new HashMap<>();

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        // Throws if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scan settings allow any barcode format on camera 0, with a beep and free
                // orientation; the result comes back to onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(Ced_Search.this);
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                scanIntegrator.setPrompt("Search products");
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.initiateScan();
            }
        });
        searchdata = new HashMap<>();
        suggestions = new ArrayList<>();
        final Ced_InitialSettings settings = new Ced_InitialSettings(this);
        search = findViewById(R.id.MageNative_editText1);

        fontSetting.setfontforEditText(search, getResources().getString(R.string.app_font), Ced_Search.this);
        url = getResources().getString(R.string.base_url) + "magenative/search";

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; the raw text goes out as the "cat_id" extra.
                // Other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent intent = new Intent(getApplicationContext(), Ced_Searchview.class);
                    intent.putExtra("cat_id", search.getText().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Ced_Search.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    return true;
                }
                return false;
            }
        });
        // Throws if the setting is null; any value other than "1" leaves the field without
        // autocomplete.
        if (Objects.requireNonNull(settings.get_search_autocomplete()).equals("1")) {

            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                    Log.i("currentLenght:", "" + s.length());
                    // Clearing the field resets both the list and the flag, which is the only way
                    // to fetch fresh suggestions after a successful fill.
                    if (s.length() == 0) {
                        suggestions.clear();
                        request = true;
                        Log.i("currentLenght1:", "" + suggestions.size());
                    }
                    // Example: typing "shi" sends one request. Typing "shir" after the list has
                    // filled sends nothing, because the list is not empty. Deleting all the text,
                    // then typing "pan", sends a new query.
                    if (s.length() >= 3) {

                        if (request) {
                            request = false;
                            // A reply with success false leaves the list empty, so the next
                            // keystroke of three or more characters queries again.
                            if (suggestions.size() == 0) {
                                searchdata.put("search",s.toString());
                                Ced_AsyncResponse asyncResponse = new Ced_AsyncResponse() {
                            @Override
                            public void processFinish(@NonNull Object response) {
                                Jstring = response.toString();
                                // Reset before parsing, so a malformed reply still lets the next
                                // keystroke send a request.
                                request = true;

                                try {
                                    jsonObject = new JSONObject(Jstring);

                                    // A missing "success" or "products" key throws a
                                    // JSONException, which the catch below only logs.
                                    if (jsonObject.getBoolean("success")) {

                                        suggestion = jsonObject.getJSONArray("products");

                                        for (int i = 0; i < suggestion.length(); i++) {
                                            JSONObject object = suggestion.getJSONObject(i);
                                            product_name = object.getString("name");
                                            image = object.getString("thumb");
                                            Objects.requireNonNull(name_id).put(object.getString("name"), object.getString("product_id"));
                                            // entries are stored as "name#thumb"
                                            if (suggestions.size() > 0) {
                                                // Both branches append only unseen entries, because
                                                // contains on an empty list is false.
                                                if (!suggestions.contains(product_name + "#" + image)){
                                                    suggestions.add(product_name + "#" + image);
                                                }
                                            } else {
                                                suggestions.add(product_name + "#" + image);
                                            }

                                        }
                                        // Passes the text from the change that started this
                                        // request, so the dropdown is built against that text.
                                        addautocomplete(s);
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.NoProductFound), Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        MageNative_ClientRequestResponse clientRequestResponse = new MageNative_ClientRequestResponse(
                                asyncResponse, Ced_Search.this, "POST", searchdata, "Splash");

                        // Runs the POST against the search URL; processFinish above receives the
                        // response.
                        clientRequestResponse.execute(url);}

                    }


                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }

    private void addautocomplete(CharSequence s) {
        // Does nothing when the response produced no entries.
        if (suggestions.size() > 0) {

            CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(), R.layout.search, suggestions);
            search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull AdapterView<?> parent, View view, int position, long id) {
                    // The first piece of the "name#thumb" entry is the product name, and it serves
                    // as the key into name_id.
                    String[] split_name_image = parent.getItemAtPosition(position).toString().split("#");
                    search.setText(split_name_image[0]);
                    Intent intent = new Intent(getApplicationContext(), Ced_ProductView.class);
                    intent.putExtra("product_id",  Objects.requireNonNull(name_id).get(split_name_image[0]));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Ced_Search.this.overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
                }
            });
            // A threshold of 1 lets the dropdown show even though requests wait for three
            // characters.
            search.setThreshold(1);
            search.setAdapter(adapter);
            // Re-setting the text fires onTextChanged again. The flag is true and the list is
            // non-empty, so that event sends no request.
            search.setText(s);
            search.showDropDown();
            // Moves the cursor to the end, because setText places it at the start.
            search.setSelection(search.getText().length());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);

        Log.i("Result", "" + scanningResult.toString());
        Toast.makeText(getApplicationContext(), scanningResult.toString(), Toast.LENGTH_LONG).show();
        // check if result content is null
        if (scanningResult.getContents() == null) {


            Toast.makeText(getApplicationContext(), "" +getResources().getString(R.string.noresultfound), Toast.LENGTH_LONG).show();
            finish();
        } else {

            // open the product for the scanned code as its sku
            try {
                Intent intent = new Intent(Ced_Search.this, Ced_ProductView.class);
                Log.i("Barcode", "" + scanningResult.getContents());
                // The scanned contents open the product view as its "sku" extra rather than as a
                // product_id.
                intent.putExtra("sku", scanningResult.getContents());
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

}
