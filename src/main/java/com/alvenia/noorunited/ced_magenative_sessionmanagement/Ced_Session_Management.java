/*
 * Stores the signed-in customer's profile and checkout choices as strings in the private
 * "customer_session" SharedPreferences file. Each instance opens one editor and reuses it for
 * every write. Each setter commits at once, so values are on disk before it returns and survive
 * across instances. Login state is the "islogin" flag set by createSession and removed by
 * clearSession. Getters return stored values or a fixed default. Most profile getters default to
 * the four-letter text "null", while the email, password, affiliate, notification and checkout
 * getters default to a real null.
 */
package com.alvenia.noorunited.ced_magenative_sessionmanagement;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class Ced_Session_Management {

    private static final String PREF_NAME = "customer_session";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String CUSTOMER_GROUP_ID = "customer_group_id";
    private static final String STORE_ID = "store_id";
    private static final String LANGUAGE_ID = "language_id";
    private static final String FIRST_NAME = "firstname";
    private static final String LAST_NAME = "lastname";
    private static final String EMAIL = "email";
    private static final String TELEPHONE = "telephone";
    private static final String FAX = "fax";
    private static final String CART = "cart";
    private static final String WISHLIST = "wishlist";
    private static final String NEWSLETTER = "newsletter";
    private static final String ADDRESS_ID = "address_id";
    private static final String CUSTOM_FIELD = "custom_field";
    private static final String IP = "ip";
    private static final String STATUS = "status";
    private static final String DATE_ADDED = "date_added";
    /**
     * pref reads and editor writes point at the same file, so a value committed through editor is
     * visible to pref straight away.
     */
    private final SharedPreferences pref;
    private final SharedPreferences.Editor editor;


    public Ced_Session_Management(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        // Applying a freshly opened editor has no pending changes, so nothing is written here.
        editor.apply();
    }

    /**
     * Marks the user as logged in and stores only the email; pwd is not used.
     */
    public void createSession(String email,String pwd) {
        editor.putString(EMAIL, email);
        // The password is not kept on the phone.
        editor.remove("password");
        editor.putBoolean("islogin",true);
        editor.commit();
    }

    @Nullable
    public String getEmail() {
        // Returns a real null when no email is stored, whereas get_email reads the same key but
        // returns the text "null".
        return pref.getString(EMAIL, null);
    }
    @Nullable
    public String getPassword() {
        // No method of this class writes "password", and createSession and clearSession both
        // remove it, so this returns null unless other code wrote that key.
        return pref.getString("password", null);
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("islogin",false);
    }

    /**
     * Removes login flag, email, password and affiliate code, each with its own commit; customer
     * id, names, cart, address and the other profile keys stay in the file.
     */
    public void clearSession() {
        editor.remove("islogin").commit();
        editor.remove(EMAIL).commit();
        editor.remove("password").commit();
        clearaffliate();
    }

    // customer id

    @Nullable
    public String get_customer_id() {
        // Defaults to the string "null", so callers must compare against that text rather than
        // check for a null reference.
        return pref.getString(CUSTOMER_ID, "null");
    }

    public void set_customer_id(String id) {
        // commit writes synchronously; its success result is ignored.
        editor.putString(CUSTOMER_ID, id);
        editor.commit();
    }

    @Nullable
    public String get_customer_groupid() {
        return pref.getString(CUSTOMER_GROUP_ID, "null");
    }

    public void set_customer_groupid(String id) {
        editor.putString(CUSTOMER_GROUP_ID, id);
        editor.commit();
    }

    @Nullable
    public String get_store_id() {
        return pref.getString(STORE_ID, "null");
    }

    public void set_store_id(String storeid) {
        editor.putString(STORE_ID, storeid);
        editor.commit();
    }

    @Nullable
    public String get_language_id() {
        return pref.getString(LANGUAGE_ID, "null");
    }

    public void set_language_id(String id) {
        editor.putString(LANGUAGE_ID, id);
        editor.commit();
    }

    @Nullable
    public String get_first_name() {
        return pref.getString(FIRST_NAME, "null");
    }

    public void set_first_name(String fname) {
        editor.putString(FIRST_NAME, fname);
        editor.commit();
    }


    @Nullable
    public String get_last_name() {
        return pref.getString(LAST_NAME, "null");
    }

    public void set_last_name(String lname) {
        editor.putString(LAST_NAME, lname);
        editor.commit();
    }


    @Nullable
    public String get_email() {
        return pref.getString(EMAIL, "null");
    }

    public void set_email(String email) {
        editor.putString(EMAIL, email);
        editor.commit();
    }

    @Nullable
    public String get_telephone() {
        return pref.getString(TELEPHONE, "null");
    }

    public void set_telephone(String telephone) {
        editor.putString(TELEPHONE, telephone);
        editor.commit();
    }

    @Nullable
    public String get_fax() {
        return pref.getString(FAX, "null");
    }

    public void set_fax(String fax) {
        editor.putString(FAX, fax);
        editor.commit();
    }

    @Nullable
    public String get_cart() {
        return pref.getString(CART, "null");
    }

    public void set_cart(String cart) {
        editor.putString(CART, cart);
        editor.commit();
    }

    @Nullable
    public String get_wishlist() {
        return pref.getString(WISHLIST, "null");
    }

    public void set_wishlist(String wishlist) {
        editor.putString(WISHLIST, wishlist);
        editor.commit();
    }

    @Nullable
    public String get_newsletter() {
        return pref.getString(NEWSLETTER, "null");
    }

    public void set_newsletter(String newsletter) {
        editor.putString(NEWSLETTER, newsletter);
        editor.commit();
    }

    @Nullable
    public String get_address_id() {
        return pref.getString(ADDRESS_ID, "null");
    }

    public void set_address_id(String address_id) {
        editor.putString(ADDRESS_ID, address_id);
        editor.commit();
    }

    @Nullable
    public String get_custom_field() {
        return pref.getString(CUSTOM_FIELD, "null");
    }

    public void set_custom_field(String cfield) {
        editor.putString(CUSTOM_FIELD, cfield);
        editor.commit();
    }

    @Nullable
    public String get_ip() {
        return pref.getString(IP, "null");
    }

    public void set_ip(String ip) {
        editor.putString(IP, ip);
        editor.commit();
    }

    @Nullable
    public String get_status() {
        return pref.getString(STATUS, "null");
    }

    public void set_status(String status) {
        editor.putString(STATUS, status);
        editor.commit();
    }

    @Nullable
    public String get_date_added() {
        return pref.getString(DATE_ADDED, "null");
    }

    public void set_date_added(String datea) {
        editor.putString(DATE_ADDED, datea);
        editor.commit();
    }
    @Nullable
    public String get_affiliate_tracking_code(){
        // The affiliate and later keys default to a real null, unlike the profile getters above.
        return pref.getString("affiliate",null);
    }
    public void set_affiliate_tracking_code(String code){
        editor.putString("affiliate",code);
        editor.commit();
    }
    private void clearaffliate(){
        // Only clearSession calls this, so the affiliate code is dropped whenever the session is
        // cleared.
        editor.remove("affiliate").commit();
    }
    @Nullable
    public String get_isnotification_registered(){
        return pref.getString("notification_registered",null);
    }
    public void set_isnotification_registered(String s){
        editor.putString("notification_registered",s);
        editor.commit();
    }

    @Nullable
    public String get_currentaddress(){
        // Current address, shipping and payment hold whatever string the caller passes; this class
        // does not parse them.
        return pref.getString("address",null);
    }
    public void set_currentaddress(String s){
        editor.putString("address",s);
        editor.commit();
    }
    @Nullable
    public String get_currentshipping(){
        return pref.getString("shipping",null);
    }
    public void set_currentshipping(String s){
        editor.putString("shipping",s);
        editor.commit();
    }
    @Nullable
    public String get_currentpayment(){
        return pref.getString("payment",null);
    }
    public void set_currentpayment(String s){
        editor.putString("payment",s);
        editor.commit();
    }

}
