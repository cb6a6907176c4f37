/*
 * Runs one HTTP call to the store API on a background thread, then either passes the reply text to
 * a callback or shows an error dialog with a retry button. onPreExecute shows a loader unless a
 * splash value was given. doInBackground either calls the URL at once or, when a user name is
 * stored but no token, first fetches a token and pushes the stored currency and language to the
 * server. Every request appends the stored token, store and language as query parameters, and the
 * req value picks GET or POST. The HTTP helpers share the connect, responseCode and url fields,
 * and onPostExecute reads them to choose between the callback and the error dialog.
 */
package com.alvenia.noorunited.ced_magenative_network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first execute argument is the URL, no progress is published, and the result is the response
 * body text.
 */
public class MageNative_ClientRequestResponse extends AsyncTask<String, String, String> {

    //context to bind webServices
    private final WeakReference<Activity> activityRef;
    // Your interface for callbacks
    private final Ced_AsyncResponse delegate;

    /**
     * Source of the user name, key, token, currency, store and language values that every helper
     * reads; each constructor builds it from the activity.
     */
    @NonNull
    private final Ced_InitialSettings ced_initialSettings;

    /**
     * HTTP method for the main request: only the exact string "GET" uses GET, and any other value
     * posts params as a form body.
     */
    private final String req;
    /**
     * Cleared by any non-200 response or exception in any call this task makes, including the
     * token, currency and language calls, or by an unreadable setup reply, and never set back to
     * true. So a failed setup call sends even a successful main response to the error dialog.
     */
    private boolean connect = true;
    /**
     * Set from the first execute argument in doInBackground, so processToken and the retry button
     * reuse it.
     */
    private String url;
    /**
     * Status of the last call that reached getResponseCode, whichever helper made it; it stays 0
     * if none did, and the error dialog prints that value.
     */
    private int responseCode;
    /**
     * Empty by default, which makes onPreExecute show the loader; any non-empty value suppresses
     * it.
     */
    private String Splash = "";

    /**
     * Form fields for a non-GET main request; the GET constructors leave this null, so a non-GET
     * request needs a constructor that takes params.
     */
    private HashMap<String, String> params;

    /**
     * Stays null when Splash is non-empty; cleared again after dismissal in onPostExecute.
     */
    @Nullable
    private Ced_NewLoader cedNewLoader;

    /**
     * GET request that shows the loader; params stays null.
     */
    public MageNative_ClientRequestResponse(Ced_AsyncResponse delegate, @NonNull Activity activity) {
        this.delegate = delegate;
        activityRef = new WeakReference<>(activity);
        req = "GET";
        ced_initialSettings = new Ced_InitialSettings(activity);
    }

    /**
     * GET request in which a non-empty Splash hides the loader.
     */
    public MageNative_ClientRequestResponse(Ced_AsyncResponse delegate, @NonNull Activity activity, String Splash) {
        this.delegate = delegate;
        activityRef = new WeakReference<>(activity);
        this.req = "GET";
        this.Splash = Splash;
        ced_initialSettings = new Ced_InitialSettings(activity);
    }

    /**
     * Request with a chosen method and form fields that shows the loader.
     */
    public MageNative_ClientRequestResponse(Ced_AsyncResponse delegate, @NonNull Activity activity, String req, HashMap<String, String> params) {
        this.delegate = delegate;
        activityRef = new WeakReference<>(activity);
        this.req = req;
        this.params = params;
        ced_initialSettings = new Ced_InitialSettings(activity);
    }

    public MageNative_ClientRequestResponse(Ced_AsyncResponse delegate, @NonNull Activity activity, String req, HashMap<String, String> params, String Splash) {
        this.Splash = Splash;
        this.delegate = delegate;
        activityRef = new WeakReference<>(activity);
        this.req = req;
        this.params = params;
        ced_initialSettings = new Ced_InitialSettings(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Splash must not be null here; the constructors that take it store it as given.
        if (Splash.isEmpty()) {
            cedNewLoader = new Ced_NewLoader(activityRef.get());
            cedNewLoader.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is used.
        url = params[0];
        String result = "";
        try {
            // There are three cases. With a user name and a token stored, the call runs at once.
            // With a user name but no token, the token setup chain runs first. With no user name,
            // the call runs at once with an empty api_token value.
            if (ced_initialSettings.getUserName() != null) {
                if (ced_initialSettings.getApiToken() != null) {
                    result = executeRequest(params[0]);
                } else {
                    result = processToken();
                }
            } else {
                result = executeRequest(params[0]);
            }

        } catch (Exception ex) {
            // Any exception that escapes ends up here and the task returns "". Unless a helper
            // already cleared connect, the callback then receives that empty string.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches and stores a token, then sets the stored currency and then the stored language on
     * the server, and only then runs the main request. The main request still runs when either
     * setup call answers success=false. It is skipped, and the error dialog shows the reply, when
     * a setup response is not JSON with a boolean "success", or when the token response is not
     * JSON or brings no token. It is skipped, leaving "", when the token response has no
     * "success" key. A "notoken" reply returns "" with connect already false, so the error dialog
     * appears.
     */
    private String processToken() {
        String result = "";
        // The time is taken before the token call, and is stored with the token as Date.toString
        // text.
        Date systemDate = Calendar.getInstance().getTime();
        String tokenResponse = getApiToken(activityRef.get().getResources().getString(R.string.base_url) + "magenative/fetchToken");
        if (!tokenResponse.equals("notoken")) {
            try {
                JSONObject jsonObject = new JSONObject(tokenResponse);
                if (jsonObject.has("success")) {
                    ced_initialSettings.apitokenwithtime(jsonObject.getString("api_token"), systemDate.toString());
                    if (ced_initialSettings.get_currency() != null) {
                        Log.i("Indexcurrency", "IN");
                        // The currency code is appended with "&" after the path, and setData then
                        // adds the token, store and language.
                        String currencyUrl = activityRef.get().getResources().getString(R.string.base_url) + "magenative/currency/set&currency_code=" + ced_initialSettings.get_currency();
                        HashMap<String, String> params = new HashMap<>();
                        // Sent as GET, so the empty params map is never used.
                        String currencyResponse = setData(currencyUrl, "GET", params);

                        try {
                            // Parsing or a missing "success" throws here, and the catch skips the
                            // main request and shows the reply in the error dialog.
                            JSONObject jsonObject1 = new JSONObject(currencyResponse);
                            if (jsonObject1.getBoolean("success")) {
                                if (ced_initialSettings.get_language_id() != null) {
                                    Log.i("Indexcurrency", "IN2");
                                    String languageUrl = activityRef.get().getResources().getString(R.string.base_url) + "magenative/language/set";
                                    HashMap<String, String> languageParams = new HashMap<>();
                                    // The language id goes in the form body, and setData also
                                    // appends it as a query parameter.
                                    languageParams.put("language_id", ced_initialSettings.get_language_id());
                                    Log.i("LnagaugeData", "" + languageParams);
                                    String languageDataResponse = setData(languageUrl, "POST", languageParams);
                                    try {
                                        JSONObject jsonObject2 = new JSONObject(languageDataResponse);
                                        // Both branches run the same main request; only the log
                                        // tag differs.
                                        if (jsonObject2.getBoolean("success")) {
                                            Log.i("Indexcurrency", "IN4");

                                            result = executeRequest(url);
                                        } else {
                                            Log.i("Indexcurrency", "IN5");

                                            result = executeRequest(url);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        connect = false;
                                        result = languageDataResponse;
                                    }
                                } else {
                                    Log.i("Indexcurrency", "IN3");

                                    result = executeRequest(url);
                                }
                            } else {
                                Log.i("Indexcurrency", "IN6");

                                result = executeRequest(url);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            connect = false;
                            result = currencyResponse;
                        }
                    } else {
                        // Without a stored currency, only the language call runs before the main
                        // request.
                        if (ced_initialSettings.get_language_id() != null) {
                            Log.i("Indexcurrency", "IN7");

                            String languageUrl = activityRef.get().getResources().getString(R.string.base_url) + "magenative/language/set";
                            HashMap<String, String> languageParams = new HashMap<>();
                            languageParams.put("language_id", ced_initialSettings.get_language_id());
                            Log.i("LnagaugeData", "" + languageParams);
                            String languageDataResponse = setData(languageUrl, "POST", languageParams);
                            try {
                                JSONObject jsonObject2 = new JSONObject(languageDataResponse);
                                if (jsonObject2.getBoolean("success")) {
                                    Log.i("Indexcurrency", "IN10");

                                    result = executeRequest(url);
                                } else {
                                    Log.i("Indexcurrency", "IN11");

                                    result = executeRequest(url);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                connect = false;
                                result = languageDataResponse;
                            }
                        } else {
                            Log.i("Indexcurrency", "IN8");
                            result = executeRequest(url);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                connect = false;
                result = tokenResponse;
            }
        }
        return result;
    }

    /**
     * Builds the final URL by appending parameters with "&" only, never "?", so they extend
     * whatever query the given URL already carries. Example: URL U, token t1, store 2, no language
     * gives "U&api_token=t1&store_id=2".
     */
    private String executeRequest(String urlString) {
        String requestUlr = "";
        if (ced_initialSettings.getApiToken() != null) {
            requestUlr = urlString + "&api_token=" + ced_initialSettings.getApiToken();
        } else {
            // With no token the parameter is still sent, with an empty value.
            requestUlr = urlString + "&api_token=";
        }

        if (ced_initialSettings.get_store() != null) {
            requestUlr = requestUlr + "&store_id=" + ced_initialSettings.get_store();
        }
        if (ced_initialSettings.get_language_id() != null) {
            requestUlr = requestUlr + "&language_id=" + ced_initialSettings.get_language_id();
        }
        Log.i("REposnse", "" + requestUlr.replace("&api_token=" + ced_initialSettings.getApiToken(), "&api_token=***"));
        String result = "";
        // Any req other than the exact "GET" posts this.params through ClientPost.
        if (req.equals("GET")) {
            result = Client(requestUlr);
        } else {
            result = ClientPost(requestUlr);
        }
        Log.i("REposnse", "" + result);
        return result;
    }

    /**
     * Runs on the UI thread with the doInBackground result. When connect is still true, the
     * callback gets the result first and the loader is dismissed after it. A JSONException from
     * the callback is only printed, and the loader is still dismissed.
     */
    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (connect) {
            try {
                delegate.processFinish(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Any exception while dismissing is ignored, and the field is cleared either way.
                if (cedNewLoader != null && cedNewLoader.isShowing()) {
                    cedNewLoader.dismiss();
                }
            } catch (Exception ignored) {

            } finally {
                cedNewLoader = null;
            }
        } else {

            try {
                if (cedNewLoader != null && cedNewLoader.isShowing()) {
                    cedNewLoader.dismiss();
                }
            } catch (Exception ignored) {

            } finally {
                cedNewLoader = null;
            }
            // A screen that is gone gets no error dialog.
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The title area is recolored by walking the decor view to the second child of
                    // its first child. This relies on the window built with the PauseDialog style
                    // having a ViewGroup first child with at least two children.
                    final Dialog listDialog = new Dialog(activityRef.get(), R.style.PauseDialog);
                    ((ViewGroup) ((ViewGroup) Objects.requireNonNull(listDialog.getWindow()).getDecorView()).getChildAt(0)).getChildAt(1).setBackgroundColor(activityRef.get().getResources().getColor(R.color.AppTheme));
                    listDialog.setTitle(activityRef.get().getResources().getString(R.string.oops));
                    View view = Objects.requireNonNull((LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.magenative_activity_no_module, null, false);
                    TextView messageText = view.findViewById(R.id.cart);
                    // Example: a 500 reply with body "Server error" shows "Server error\nHTTP
                    // CODE: 500". After an exception, the text is the exception message and the
                    // code is whatever the last completed call set.
                    messageText.setText(result + "\nHTTP CODE: " + responseCode);
                    listDialog.setContentView(view);
                    listDialog.setCancelable(true);
                    // The retry control is looked up in the dialog after setContentView, so it
                    // must exist in the inflated layout.
                    TextView text = listDialog.findViewById(R.id.conti);
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.dismiss();
                            // The retry starts a fresh task on the same url. A GET retry uses the
                            // two-argument constructor, so it drops Splash and shows the loader. A
                            // non-GET retry keeps params and Splash.
                            if (req.equals("GET")) {
                                new MageNative_ClientRequestResponse(delegate, activityRef.get()).execute(url);
                            } else {
                                if (Splash.isEmpty())
                                    new MageNative_ClientRequestResponse(delegate, activityRef.get(), req, params).execute(url);
                                else
                                    new MageNative_ClientRequestResponse(delegate, activityRef.get(), req, params, Splash).execute(url);
                            }
                        }
                    });
                    listDialog.show();
                }
            });
        }
    }

    /**
     * Posts this.params as a UTF-8 form body and returns the body text. On 200 it reads the input
     * stream; otherwise it reads the error stream and clears connect. Any exception returns its
     * message, or "null" when it has none, and also clears connect.
     */
    private String ClientPost(String urlString) {
        StringBuilder responseOutput = new StringBuilder();
        try {
            URL url = new URL(urlString);
            try {
                File httpCacheDir = new File(activityRef.get().getCacheDir(), "http");
                // 10 * 1024 * 1024 = 10,485,760 bytes of cache under the "http" folder of the app
                // cache dir. It is installed on every call, and a failure is only logged, so the
                // request still goes ahead.
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                android.net.http.HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // 1,500,000 ms is 1,500 seconds, or 25 minutes, for both the read and connect
            // timeouts.
            urlConnection.setReadTimeout(1500000);// milliseconds
            urlConnection.setConnectTimeout(1500000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setDefaultUseCaches(true);
            urlConnection.setUseCaches(true);

            // The body must be written before getResponseCode, because asking for the status
            // completes the request and reads the reply.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(this.params));

            writer.flush();
            writer.close();
            os.close();

            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse", "" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String strCurrentLine;

                // readLine drops line breaks, so a multi-line body comes back joined: "a\nb"
                // becomes "ab".
                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
            } else {
                // getErrorStream can be null when the server sends no body. The reader then
                // throws, and the catch replaces the text with the exception message.
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
                connect = false;
            }
        } catch (Exception ex) {
            responseOutput = new StringBuilder(String.valueOf(ex.getMessage()));
            connect = false;

        }

        return responseOutput.toString();
    }

    /**
     * GET counterpart of ClientPost with the same cache, timeouts, body reading and connect rules.
     * It serves both main GET requests and setData GET calls.
     */
    private String Client(String urlString) {
        StringBuilder responseOutput = new StringBuilder();
        try {
            try {
                File httpCacheDir = new File(activityRef.get().getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                android.net.http.HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDefaultUseCaches(true);
            urlConnection.setUseCaches(true);
            urlConnection.setReadTimeout(1500000);
            urlConnection.setConnectTimeout(1500000);
            // getResponseCode sends the request and waits for the status; the responseCode field
            // is shared with every other helper.
            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse", "" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String strCurrentLine;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
                connect = false;
            }
        } catch (Exception ex) {
            responseOutput = new StringBuilder(String.valueOf(ex.getMessage()));
            connect = false;
        }
        return responseOutput.toString();
    }

    /**
     * Encodes each entry as key=value, both sides URL-encoded in UTF-8, joined by "&" in HashMap
     * iteration order. Example: {language_id=2} gives "language_id=2", a space in a value becomes
     * "+", and an empty map gives "". A null map, key or value throws NullPointerException.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Only the key names are logged, not the values.
        Log.i("REposnse", "" + params.keySet());
        return result.toString();
    }

    /**
     * POSTs the stored key and user name as form fields to the token URL, with token, store and
     * language also in the query. Unlike the other helpers, it returns the fixed text "notoken" on
     * a non-200 status or on any exception, discards the error body, and clears connect.
     */
    private String getApiToken(String url) {
        StringBuilder responseOutput = new StringBuilder();
        try {
            HashMap<String, String> params = new HashMap<>();
            // A null key makes getPostDataString throw, which ends as "notoken".
            params.put("key", ced_initialSettings.getKey());
            params.put("username", ced_initialSettings.getUserName());

            String requestUlr = "";
            if (ced_initialSettings.getApiToken() != null) {
                requestUlr = url + "&api_token=" + ced_initialSettings.getApiToken();
            } else {
                requestUlr = url + "&api_token=";
            }

            if (ced_initialSettings.get_store() != null) {
                requestUlr = requestUlr + "&store_id=" + ced_initialSettings.get_store();
            }
            if (ced_initialSettings.get_language_id() != null) {
                requestUlr = requestUlr + "&language_id=" + ced_initialSettings.get_language_id();
            }
            Log.i("REposnse", "" + requestUlr);
            URL urls = new URL(requestUlr);
            HttpURLConnection urlConnection = (HttpURLConnection) urls.openConnection();
            urlConnection.setReadTimeout(1500000);// milliseconds
            urlConnection.setConnectTimeout(1500000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(params));

            writer.flush();
            writer.close();
            os.close();

            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse", "" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
            } else {
                connect = false;
                responseOutput = new StringBuilder("notoken");
            }
        } catch (Exception ex) {
            connect = false;
            responseOutput = new StringBuilder("notoken");
        }
        return responseOutput.toString();
    }

    /**
     * Builds the URL the same way as executeRequest, but the method comes from the argument. "GET"
     * goes through Client and ignores params; anything else goes through post with params.
     */
    private String setData(String url, @NonNull String method, @NonNull HashMap<String, String> params) {
        String requestUlr = "";
        if (ced_initialSettings.getApiToken() != null) {
            requestUlr = url + "&api_token=" + ced_initialSettings.getApiToken();
        } else {
            requestUlr = url + "&api_token=";
        }

        if (ced_initialSettings.get_store() != null) {
            requestUlr = requestUlr + "&store_id=" + ced_initialSettings.get_store();
        }
        if (ced_initialSettings.get_language_id() != null) {
            requestUlr = requestUlr + "&language_id=" + ced_initialSettings.get_language_id();
        }
        Log.i("REposnse", "" + requestUlr.replace("&api_token=" + ced_initialSettings.getApiToken(), "&api_token=***"));
        String result = "";
        if (method.equals("GET")) {
            result = Client(requestUlr);
        } else {
            result = post(requestUlr, params);
        }
        Log.i("REposnse", "" + result);
        return result;
    }

    /**
     * Same as ClientPost, except the form body comes from postParam instead of this.params. Setup
     * calls can therefore post their own fields while the main request's params stay untouched.
     */
    private String post(String urlString, @NonNull HashMap<String, String> postParam) {
        StringBuilder responseOutput = new StringBuilder();
        try {
            URL url = new URL(urlString);
            try {
                File httpCacheDir = new File(activityRef.get().getCacheDir(), "http");
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                android.net.http.HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("HttpCache", "HTTP response cache installation failed:" + e);
            }
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(1500000);// milliseconds
            urlConnection.setConnectTimeout(1500000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setDefaultUseCaches(true);
            urlConnection.setUseCaches(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postParam));

            writer.flush();
            writer.close();
            os.close();

            responseCode = urlConnection.getResponseCode();
            Log.i("REposnse", "" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String strCurrentLine;

                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String strCurrentLine;
                while ((strCurrentLine = br.readLine()) != null) {
                    responseOutput.append(strCurrentLine);
                }
                br.close();
                connect = false;
            }
        } catch (Exception ex) {
            responseOutput = new StringBuilder(String.valueOf(ex.getMessage()));
            connect = false;

        }

        return responseOutput.toString();
    }
}
