/*
 * Stores and reads the app's initial settings, the API session token and user credentials as
 * strings in one private SharedPreferences file named INITIALSETTING_LIST. The constructor opens
 * the file and creates one editor that every setter reuses. Each setter puts its value and commits
 * at once, so the write reaches disk before the call returns. Getters read straight from the
 * preferences and return null for an absent key, except the theme color, button color, search
 * autocomplete and guest getters, which return the literal string "null".
 */
package com.alvenia.noorunited.ced_magenative_initialsettings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class Ced_InitialSettings {
    private static final String PREF_NAME = "INITIALSETTING_LIST";
    private static final String magenative_cache = "CACHE";
    private static final String magenative_theme_color = "THEME_COLOR";
    private static final String magenative_guest = "GUEST";
    private static final String magenative_navigation_color = "NAVIGATION_COLOR";
    private static final String magenative_button_color = "BUTTON_COLOR";
    private static final String magenative_app_login_backoground = "LOGIN_BACKGROUND";
    private static final String magenative_app_logo = "APP_LOGO";
    private static final String magenative_store = "STORE";
    private static final String magenative_language = "LANGUAGE";
    private static final String magenative_search_autocomplete = "SEARCH_AUTOCOMPLETE";
    private static final String magenative_status = "STATUS";
    private static final String magenative_wishlist = "WISHLIST";
    private static final String magenative_social_login = "SOCIAL_LOGIN";
    private static final String magenative_new_arrival = "NEW_ARRIVAL";
    private static final String magenative_featured = "FEATURED";
    private static final String magenative_product_count = "PRODUCT_COUNT";
    private static final String magenative_recently_viewed = "RECENTLY_VIEWED";
    private static final String magenative_category_display = "CATEGORY_DISPLAY";

    private final SharedPreferences pref;
    /**
     * Created once in the constructor and shared by all setters, so a commit from any setter also
     * writes any value still pending on this editor.
     */
    private final SharedPreferences.Editor editor;

    public Ced_InitialSettings(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        // Applying an editor with no changes writes nothing; the editor stays open for later puts.
        editor.apply();
    }



    /*Get theme_colour*/
    @Nullable
    public String get_theme_color() {
        // An unset key yields the four-character string "null", not a Java null, so callers must
        // compare against that string to detect a missing color.
        return pref.getString(magenative_theme_color, "null");
    }

    /*Set user theme_colour*/
    public void set_theme_color(String color) {
        editor.putString(magenative_theme_color, color);
        // commit() writes synchronously on the calling thread, and its boolean success result is
        // not checked here or in the other setters.
        editor.commit();
    }

    /*Get user Button acolour*/
    @Nullable
    public String get_Button_color() {
        return pref.getString(magenative_button_color, "null");
    }

    /*Set button colour*/
    public void set_Button_color(String color) {
        editor.putString(magenative_button_color, color);
        editor.commit();
    }



    /**
     * Stores the given value under the literal key "valid".
     */
    public void savevalidity(String key) {
        editor.putString("valid", key);

        editor.commit();
    }

    /*get search_autocomplete*/
    @Nullable
    public String get_search_autocomplete() {
        return pref.getString(magenative_search_autocomplete, "null");
    }

    /*Set search_autocomplete*/
    public void set_search_autocomplete(String status) {
        editor.putString(magenative_search_autocomplete, status);
        editor.commit();
    }

    /*Get guest account access*/
    @Nullable
    public String get_guest() {
        return pref.getString(magenative_guest, "null");
    }

    /*Set guest rights for user login*/
    public void set_guest(String status) {
        editor.putString(magenative_guest, status);
        editor.commit();
    }


    /*Set login background*/
    public void set_login_background(String image) {
        editor.putString(magenative_app_login_backoground, image);
        editor.commit();
    }

    /*Set app logo*/
    public void set_magenative_app_logo(String logo) {
        // Uses the literal key "magenative_app_logo" rather than the APP_LOGO constant;
        // get_magenative_app_logo reads the same literal, so the pair stays consistent.
        editor.putString("magenative_app_logo", logo);
        editor.commit();
    }

    /*Get store rights for user*/
    @Nullable
    public String get_store() {
        // Unlike the color getters, a missing store returns a real null.
        return pref.getString(magenative_store, null);
    }

    /*Set store rights for user*/
    public void set_store(String status) {
        editor.putString(magenative_store, status);
        editor.commit();
    }


    /*Get the currency type*/
    @Nullable
    public String get_currency() {
        return pref.getString("currency", null);
    }

    /*Set the currency symbol*/
    public void set_currency(String symbol) {
        editor.putString("currency", symbol);
        editor.commit();
    }

    /*get the language*/
    @Nullable
    public String get_language() {
        return pref.getString(magenative_language, null);
    }

    public String get_magenative_app_logo() {
        return pref.getString("magenative_app_logo", null);
    }

    /*Set the language*/
    public void set_language(String language) {
        editor.putString(magenative_language, language);
        editor.commit();
    }

    /*Get language id*/
    @Nullable
    public String get_language_id() {
        return pref.getString("lang_id", null);
    }

    /*Set language id*/
    public void set_language_id(String id) {
        editor.putString("lang_id", id);
        editor.commit();
    }



    /*Session manager for API token*/

    /*Save API token with timestamp*/
    public void apitokenwithtime(String token, String time) {
        // Token and timestamp are put on the same editor and saved by one commit, so both are
        // stored together.
        editor.putString("apitoken", token);
        editor.putString("timestamp", time);
        editor.commit();
    }

    @Nullable
    public String getApiToken() {
        return pref.getString("apitoken", null);
    }

    /*Clear API token with timestamp on log out*/
    public void clearApiToken() {
        // Each key is removed and committed on its own, so two disk writes happen, and the second
        // runs even if the first commit returns false.
        editor.remove("apitoken").commit();
        editor.remove("timestamp").commit();

    }

    /*Save username and key for API*/
    public void usernamewithkey(String user, String APIKey) {

        // Username and key are written together in a single commit.
        editor.putString("username", user);
        editor.putString("key", APIKey);
        editor.commit();

    }

    /*Get username*/

    @Nullable
    public String getUserName() {
        return pref.getString("username", null);
    }

    /*Get api key*/
    @Nullable
    public String getKey() {
        return pref.getString("key", null);
    }

    /*Clear username on logout*/
    public void clearUserName() {
        // Only the username is removed; the API key stays stored.
        editor.remove("username").commit();

    }
}
