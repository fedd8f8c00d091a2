/*
 * Keeps the login session and the chosen customer, object and organisation data as key-value pairs
 * in one private SharedPreferences file. Each value has a getter that falls back to a default when
 * its key is absent, and a setter, plus usually a remover, that returns this so calls can be
 * chained. The preferences handle is only set in init, so init must run after the application is
 * injected and before any other method; the generated subclass does both in that order.
 * Organisational data is stored as a single JSON string.
 */
package se.garberia.audit.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import se.garberia.audit.ApplicationAudit;

/**
 * This class is responsible for local storage in SharedPreferences
 * mode. This class stores local data includes username, password
 * and session tokens;
 */
@EBean
public class SharedPreferenceBean {

    private static final String PREF_NAME = "EGENKONTROLL";
    private static final String PREF_USERNAME = "AUTH_USERNAME";
    private static final String PREF_PASSWORD = "AUTH_PASSWORD";
    private static final String PREF_TOKEN = "AUTH_TOKEN";
    private static final String PREF_ISADMIN = "IS_ADMIN";
    private static final String PREF_TOKEN_VALIDITY = "AUTH_TOKEN_VALIDITY";
    private static final String PREF_SIGNIN_TOKEN_VALIDITY = "SIGNIN_AUTH_TOKEN_VALIDITY";
    private static final String PREF_LOGGEDIN_WITH_LOCALDATA = "LOGGEDIN_WITH_LOCALDATA";
    private static final String PREF_CUSTOMER = "PREF_CUSTOMER";
    private static final String PREF_OBJECT = "PREF_OBJECT";
    private static final String PREF_ORGDATA = "PREF_ORGDATA";

    /**
     * Null until init runs; every accessor dereferences it, so calling one earlier throws
     * NullPointerException.
     */
    private SharedPreferences sharedPreferences;

    @App
    public ApplicationAudit applicationAudit;

    /**
     * Runs after injection because it needs applicationAudit to open the file; MODE_PRIVATE limits
     * the file to this app's user id.
     */
    @AfterInject
    public void init() {
        sharedPreferences = applicationAudit.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    
    public SharedPreferenceBean setLoggedInWithLocalData(Boolean loggedInWithLocalData){
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following getter already sees the value; a null argument throws NullPointerException
        // when unboxed.
        sharedPreferences.edit().putBoolean(PREF_LOGGEDIN_WITH_LOCALDATA, loggedInWithLocalData).apply();
        return this;
    }
    
    public Boolean getLoggedInWithLocalData(){
        // An absent key yields false, so a fresh install reads as not logged in with local data.
        return sharedPreferences.getBoolean(PREF_LOGGEDIN_WITH_LOCALDATA, false);
    }

    // Username
    public String getUsername() {
        // Returns null when no username has been stored or after removeUsername.
        return sharedPreferences.getString(PREF_USERNAME, null);
    }

    public SharedPreferenceBean setUsername(String username) {
        sharedPreferences.edit().putString(PREF_USERNAME, username).apply();
        return this;
    }

    public SharedPreferenceBean removeUsername() {
        sharedPreferences.edit().remove(PREF_USERNAME).apply();
        return this;
    }

    // Password
    public String getPassword() {
        return sharedPreferences.getString(PREF_PASSWORD, null);
    }

    public SharedPreferenceBean setPassword(String password) {
        sharedPreferences.edit().putString(PREF_PASSWORD, password).apply();
        return this;
    }

    public SharedPreferenceBean removePassword() {
        sharedPreferences.edit().remove(PREF_PASSWORD).apply();
        return this;
    }

    // Token
    public String getToken() {
        return sharedPreferences.getString(PREF_TOKEN, null);
    }

    public SharedPreferenceBean setToken(String token) {
        sharedPreferences.edit().putString(PREF_TOKEN, token).apply();
        return this;
    }

    public SharedPreferenceBean removeToken() {
        sharedPreferences.edit().remove(PREF_TOKEN).apply();
        return this;
    }

    // Is admin
    public Boolean getIsAdmin() {
        // Boxes the primitive result, and an absent key gives false.
        return sharedPreferences.getBoolean(PREF_ISADMIN, false);
    }

    public SharedPreferenceBean setIsAdmin(boolean isAdmin) {
        sharedPreferences.edit().putBoolean(PREF_ISADMIN, isAdmin).apply();
        return this;
    }

    public SharedPreferenceBean removeIsAdmin() {
        sharedPreferences.edit().remove(PREF_ISADMIN).apply();
        return this;
    }

    // Token validity
    public long getTokenValidity() {
        // Returns 0 when nothing is stored, which callers cannot tell apart from a stored 0.
        return sharedPreferences.getLong(PREF_TOKEN_VALIDITY, 0);
    }

    public SharedPreferenceBean setTokenValidity(long tokenValidity) {
        sharedPreferences.edit().putLong(PREF_TOKEN_VALIDITY, tokenValidity).apply();
        return this;
    }

    public SharedPreferenceBean removeTokenValidity() {
        sharedPreferences.edit().remove(PREF_TOKEN_VALIDITY).apply();
        return this;
    }

    /**
     * Kept under a separate key from getTokenValidity, so setting or removing one leaves the other
     * unchanged.
     */
    public long getSigninTokenValidity() {
        return sharedPreferences.getLong(PREF_SIGNIN_TOKEN_VALIDITY, 0);
    }

    public SharedPreferenceBean setSigninTokenValidity(long tokenValidity) {
        sharedPreferences.edit().putLong(PREF_SIGNIN_TOKEN_VALIDITY, tokenValidity).apply();
        return this;
    }

    public SharedPreferenceBean removeSigninTokenValidity() {
        sharedPreferences.edit().remove(PREF_SIGNIN_TOKEN_VALIDITY).apply();
        return this;
    }

    //Customer Id
    public String getCustomerId() {
        return sharedPreferences.getString(PREF_CUSTOMER, null);
    }

    public SharedPreferenceBean setCustomerId(String customerId) {
        sharedPreferences.edit().putString(PREF_CUSTOMER, customerId).apply();
        return this;
    }

    public SharedPreferenceBean setOrganisationalData(OrganizationalData organizationalData){
        Gson gson = new Gson();
        // The whole object becomes one JSON string, and a null argument is serialized as the text
        // null.
        String json = gson.toJson(organizationalData);
        sharedPreferences.edit().putString(PREF_ORGDATA, json).apply();
        return this;
    }

    public OrganizationalData getOrganisationalData()
    {
        Gson gson = new Gson();   String json = sharedPreferences.getString(PREF_ORGDATA,null);
        // fromJson returns null both when the key is absent and when the stored text is null, so
        // callers must check the result.
        return gson.fromJson(json,OrganizationalData.class);
    }
    public SharedPreferenceBean removeCustomerId() {
        sharedPreferences.edit().remove(PREF_CUSTOMER).apply();
        return this;
    }

    //Object Id
    public String getObjectId() {
        // Returns null when no object id is stored.
        return sharedPreferences.getString(PREF_OBJECT, null);
    }

    public SharedPreferenceBean setObjectId(String objectId) {
        sharedPreferences.edit().putString(PREF_OBJECT, objectId).apply();
        return this;
    }

    public SharedPreferenceBean removeObjectId() {
        sharedPreferences.edit().remove(PREF_OBJECT).apply();
        return this;
    }
}
