/*
 * Shows the login screen inside the navigation activity's frame container and signs the customer
 * in by one of three routes: typed email and password, Google sign-in, or Facebook login. A
 * forgot-password dialog and a link to registration are also offered. Every route ends in
 * request(), which posts to the server and dispatches on an origin string. "Login" replies go to
 * login_response(), which copies the customer record into the session and then either returns to
 * checkout or opens the home page. The user_name and password fields are shared state: each route
 * sets them before its request, and login_response() reads them to create the session.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.ced_magenative_initialsettings.Ced_InitialSettings;
import com.alvenia.noorunited.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.alvenia.noorunited.ced_magenative_network.Ced_AsyncResponse;
import com.alvenia.noorunited.ced_magenative_network.MageNative_ClientRequestResponse;
import com.alvenia.noorunited.ced_magenative_sessionmanagement.Ced_Session_Management;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class Ced_Login extends Ced_NavigationActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onCreate from the base_url resource; it stays empty until then, so requests must
     * not be made earlier.
     */
    @NonNull
    private String login_url = "";

    /**
     * A single endpoint for both social routes; Google and Facebook send the same keys and set
     * type to "1".
     */
    @NonNull
    private String social_loginurl = "";

    @NonNull
    private String forgot_url = "";

    private EditText edt_username, edt_password;

    /**
     * Plain-text copy of the password, kept current by the text watcher and shown or hidden by
     * taps on the field's right-hand icon.
     */
    private TextView visible_pass;

    /**
     * Flipped on each icon tap. When true, the next tap shows the preview and sets it false; when
     * false, the next tap hides the preview and sets it true.
     */
    @Nullable
    boolean visible = false;

    /**
     * Read by login_response() for createSession. It holds the typed password, or the fixed text
     * "FromSocialLogin" after a Google or Facebook sign-in.
     */
    @NonNull
    private String password = "";

    /**
     * Set from the username field or from the social account's email before each request, and read
     * back in login_response().
     */
    private String user_name = "";

    Ced_InitialSettings ced_initialSettings;

    /**
     * True when the launching intent carries any non-null "isfromcheckout" extra. It decides where
     * a successful login goes and is passed on to registration.
     */
    private boolean isfromcheckout = false;

    /**
     * Marks the Google sign-in result in onActivityResult; results with any other request code go
     * to the Facebook callback manager.
     */
    private final int RC_SIGN_IN = 100;

    /**
     * Facebook's own login widget; the custom Facebook row clicks it in code, so its registered
     * callback handles the outcome.
     */
    private LoginButton loginButton;

    private Ced_Session_Management session;

    /**
     * Reused for every login tap; the "email" and "password" keys are overwritten each time.
     */
    private HashMap<String, String> hashMap;

    /**
     * Must exist before registerCallback and is fed every non-Google activity result, or the
     * Facebook callback never fires.
     */
    private CallbackManager callbackManager;

    /**
     * Built on the first Google tap and reused after that.
     */
    private GoogleApiClient mGoogleApiClient;

    private static boolean isValidEmail(String email) {

        return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");

    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated into the frame container before any findViewById below, or
        // those lookups find nothing.
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        @SuppressLint("InflateParams") ViewGroup contentView = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_login, contentView, true);
        account_click();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        showbackbutton();

        login_url = getString(R.string.base_url) + "magenative/customer/login";
        social_loginurl = getString(R.string.base_url) + "magenative/sociallogin/create";
        forgot_url = getString(R.string.base_url) + "magenative/forgot/password";
        ced_initialSettings = new Ced_InitialSettings(Ced_Login.this);
        TextView forgotpassword = findViewById(R.id.MageNative_forgotPassword);
        edt_username = findViewById(R.id.MageNative_user_name);
        visible_pass = findViewById(R.id.visible_pass);
        edt_password = findViewById(R.id.MageNative_usr_password);
        Button btn_login = findViewById(R.id.MageNative_Login);
        TextView sign_up_with_us = findViewById(R.id.MageNative_signupwithustext);
        LinearLayout Google_login_linear = findViewById(R.id.MageNative_social_login_google);
        LinearLayout Facebook_login_linear = findViewById(R.id.MageNative_social_login_linear);
        loginButton = findViewById(R.id.login_button);
        hashMap = new HashMap<String, String>();

        session = new Ced_Session_Management(this);

        /* FaceBook work */
        loginButton.setReadPermissions(Collections.singletonList("email"));


        // The settings colour is stored without '#', for example "FF5722" becomes "#FF5722".
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        btn_login.setBackgroundColor(Color.parseColor("#" + ced_initialSettings.get_Button_color()));


        // Tapping the right-hand drawable toggles the plain-text password preview
        edt_password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-up event counts, so one tap toggles once. The field must have a
                // right-hand drawable (index 2), because its bounds are read. If the field's right
                // edge is at 1000 and the icon is 60 wide, a release at raw x 940 or more toggles
                // the preview.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= edt_password.getRight() - edt_password.getCompoundDrawables()[2].getBounds().width()) {
                        if (visible) {
                            visible_pass.setVisibility(View.VISIBLE);
                            edt_password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vision_visible, 0);
                            visible = false;
                        } else {
                            visible_pass.setVisibility(View.GONE);
                            edt_password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vision, 0);
                            visible = true;
                        }
                        // Returning true consumes the tap on the icon; any other touch returns
                        // false and reaches the EditText as usual.
                        return true;
                    }
                }
                return false;
            }

        });

        // All three callbacks copy the whole field, so the preview matches the password after
        // every edit.
        edt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                visible_pass.setText(edt_password.getText().toString());

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                visible_pass.setText(edt_password.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

                visible_pass.setText(edt_password.getText().toString());

            }
        });

        if (getIntent().getStringExtra("isfromcheckout") != null) {
            isfromcheckout = true;
        }

        Google_login_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleSignIn();
            }
        });

        Facebook_login_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookSignIn();
            }
        });


        forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog listDialog = new Dialog(Ced_Login.this, R.style.PauseDialog);
                ViewGroup decorView = (ViewGroup) Objects.requireNonNull(listDialog.getWindow()).getDecorView();
                ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);
                // Assumes the dialog's decor view has a first child with at least two children;
                // the second is tinted with the app theme colour.
                contentView.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.AppTheme));
                listDialog.setTitle(getResources().getString(R.string.forgotpass));
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View view1 = Objects.requireNonNull(inflater).inflate(R.layout.enter_email, null, false);
                final EditText email = view1.findViewById(R.id.email);
                TextView cont = view1.findViewById(R.id.conti);
                cont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in order: empty gives "please fill", a valid address is
                        // posted, and anything else gives "invalid email". The dialog is cancelled
                        // before the request, so it closes at once.
                        if (email.getText().toString().isEmpty()) {
                            email.setError(getResources().getString(R.string.pleasefill));
                        } else if (isValidEmail(email.getText().toString())) {
                            HashMap<String, String> pass = new HashMap<String, String>();
                            pass.put("email", email.getText().toString());
                            listDialog.cancel();
                            request(forgot_url, pass, "Forgot");
                        } else {
                            email.setError(getResources().getString(R.string.invalidemail));
                        }
                    }

                });
                listDialog.setContentView(view1);

                listDialog.setCancelable(true);

                listDialog.show();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read fresh on each tap. An empty username is checked first, so
                // only one error shows at a time.
                user_name = edt_username.getText().toString();
                password = edt_password.getText().toString();
                if (user_name.isEmpty()) {
                    edt_username.setError(getResources().getString(R.string.cannotempty));
                } else if (password.isEmpty()) {
                    edt_password.setError(getResources().getString(R.string.cannotempty));
                } else {
                    hashMap.put("email", user_name);
                    hashMap.put("password", password);
                    request(login_url, hashMap, "Login");
                }
            }
        });


        sign_up_with_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent register = new Intent(Ced_Login.this, Ced_Register.class);
                // The checkout flag is passed on as the string "true", so registration can take
                // the same checkout path.
                if (isfromcheckout) {
                    register.putExtra("isfromcheckout", "true");
                }
                startActivity(register);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Continues only if the SDK holds a current token, then fetches the profile to
                // build the social login post.
                if (AccessToken.getCurrentAccessToken().getToken() != null) {
                    checkFacebookLogin();
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginattemptcancled), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(FacebookException exception) {

                Toast.makeText(getApplicationContext(), exception + "", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Asks the Graph "me" endpoint for id, names and email, then posts them to the social login
     * URL with the same keys the Google route uses.
     */
    private void checkFacebookLogin() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(@NonNull JSONObject object, GraphResponse response) {
                try {
                    Log.i("FacebookData", object + "");
                    HashMap<String, String> post_data = new HashMap<>();
                    try {
                        // getString throws JSONException when a field is absent, for example when
                        // email was not granted. The inner catch then shows "login failed" and no
                        // request is made.
                        post_data.put("email", object.getString("email"));

                        post_data.put("lastname", object.getString("last_name"));
                        post_data.put("firstname", object.getString("first_name"));

                        post_data.put("user_id", object.getString("id"));
                        post_data.put("type", "1");
                        // Shared state is set before the request, so login_response() stores the
                        // Facebook email and the fixed password in the session.
                        password = "FromSocialLogin";
                        user_name = object.getString("email");
                        request(social_loginurl, post_data, "Login");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        Bundle parameters = new Bundle();
        // Limits the Graph reply to exactly the four fields read in the callback.
        parameters.putString("fields", "id,first_name,email,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void facebookSignIn() {
        loginButton.performClick();
    }

    private void googleSignIn() {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        // The client is auto-managed by this screen, which takes one such client only.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        // Opens Google's account picker; its result comes back through onActivityResult under
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The auto-managed Google client reports failures here; the message is shown as a toast.
        Toast.makeText(getApplicationContext(), connectionResult.getErrorMessage() + "", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == RC_SIGN_IN) {

            // Google results are decoded here, and Facebook results are forwarded to
            // callbackManager so the registered FacebookCallback runs.
            super.onActivityResult(requestCode, resultCode, data);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);


        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            Log.i("FacecookLogin", (data == null ? null : data.getData()) + "");
        }
    }

    /**
     * On success, the account's email, names and id are posted with type "1". Names may be null,
     * which HashMap accepts. requireNonNull on the account sends a null account to the catch,
     * which only prints the trace. A failed result shows "login failed".
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            HashMap<String, String> post_data = new HashMap<>();
            try {
                post_data.put("email", Objects.requireNonNull(acct).getEmail());
                post_data.put("lastname", acct.getFamilyName());
                post_data.put("firstname", acct.getGivenName());
                post_data.put("user_id", acct.getId());
                post_data.put("type", "1");
                password = "FromSocialLogin";
                user_name = acct.getEmail();
                request(social_loginurl, post_data, "Login");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginfailed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Returning false shows no options menu on this screen.
        return false;
    }

    /**
     * One network path for all calls. The origin string picks the handler: "Login" for typed and
     * social logins, "Forgot" for password reset. A JSONException from either handler shows "load
     * failed".
     */
    private void request(String url, HashMap<String, String> postdata, @NonNull final String origin) {
        new MageNative_ClientRequestResponse(new Ced_AsyncResponse() {
            @Override
            public void processFinish(@NonNull Object output) {
                try {
                    if (origin.equals("Login")) {
                        login_response(output.toString());
                    }
                    if (origin.equals("Forgot")) {
                        JSONObject forgot = new JSONObject(output.toString());
                        // Only a successful reset shows the server's message; a reply with success
                        // false shows nothing.
                        if (forgot.getBoolean("success")) {
                            Toast.makeText(Ced_Login.this, forgot.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Ced_Login.this, getResources().getString(R.string.loadfailed), Toast.LENGTH_LONG).show();
                }
            }
        }, Ced_Login.this, "POST", postdata).execute(url);
    }

    /**
     * On success, every customer_info field is copied into the session. Each getString throws
     * JSONException if its key is missing, and request() turns that into a "load failed" toast.
     */
    private void login_response(String output) throws JSONException {

        JSONObject login_response = new JSONObject(output);
        if (login_response.getBoolean("success")) {
            session.set_customer_id(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("customer_id"));
            session.set_customer_groupid(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("customer_group_id"));
            session.set_store_id(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("store_id"));
            session.set_language_id(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("language_id"));
            session.set_first_name(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("firstname"));
            session.set_last_name(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("lastname"));
            session.set_email(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("email"));
            session.set_telephone(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("telephone"));
            session.set_fax(login_response.getJSONObject("customer").getJSONObject("customer_info").getString("fax"));
            // cart_count sits directly under "customer", not under "customer_info".
            update_cart_count(login_response.getJSONObject("customer").getString("cart_count"));
            // The affiliate block is optional, so its tracking code is stored only when present.
            if (login_response.getJSONObject("customer").has("affiliate"))
                session.set_affiliate_tracking_code(login_response.getJSONObject("customer").getJSONObject("affiliate").getString("tracking"));

            // Uses the shared user_name and password set by whichever route made this request.
            session.createSession(user_name, password);

            // Coming from checkout, the customer is set and this screen closes back to checkout;
            // otherwise the home page opens and this screen closes.
            if (isfromcheckout) {
                setCustomer();
                finish();
            } else {
                startActivity(new Intent(Ced_Login.this, Ced_HomePage.class));
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } else {
            // A reply with success false is treated as wrong credentials.
            Toast.makeText(Ced_Login.this, getResources().getString(R.string.invalidcreds), Toast.LENGTH_LONG).show();
        }
    }
}
