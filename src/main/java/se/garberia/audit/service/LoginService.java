/*
 * Handles sign-in against the token endpoint and keeps the access token, its expiry, the admin
 * flag and the credentials in SharedPreferenceBean, which is the state every method here reads or
 * writes. login chooses between an offline check against the stored credentials and an online
 * token request through getToken. Later requests call verifyToken, which reuses the stored token
 * until it expires and otherwise logs in again with the stored credentials. The organization
 * methods fetch from the server with that token and mirror successful results into a local ORMLite
 * table as JSON, falling back to that table when a request fails. Login, token refresh and logout
 * are synchronized on the single shared instance.
 */
package se.garberia.audit.service;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

import retrofit2.Call;
import retrofit2.Response;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.exception.FailedToGetTokenException;
import se.garberia.audit.exception.OfflineException;
import se.garberia.audit.helpers.ConnectivityHelper;
import se.garberia.audit.helpers.DatabaseHelper;
import se.garberia.audit.model.DbOrganisation;
import se.garberia.audit.model.LoginResult;
import se.garberia.audit.model.Organization;
import se.garberia.audit.model.RetrofitBean;
import se.garberia.audit.model.SharedPreferenceBean;

@EBean(scope = EBean.Scope.Singleton)
public class LoginService {

    private static final String TAG = LoginService.class.getName();
    /**
     * Subtracted from the server's token lifetime so that a token counts as expired 30 seconds
     * early. The lifetime is multiplied by 1000, so it is treated as seconds: for a lifetime of
     * 3600 the stored validity is now + 3,600,000 − 30,000, which is now + 3,570,000 ms.
     */
    private static final int TOKEN_VALIDITY_MARGIN_MS = 30000;
    /**
     * getToken compares its retry counter against this value with >=. At 0, the first call (retry
     * 0) throws on failure without a second attempt; a value of 2 would allow up to three
     * requests.
     */
    private static final int NUMBER_OF_TOKEN_RETRIES = 0;

    @Bean
    public RetrofitBean retrofitBean;

    @Bean
    public SharedPreferenceBean sharedPreferencesBean;

    @App
    public ApplicationAudit applicationAudit;

    @OrmLiteDao(helper = DatabaseHelper.class)
    Dao<DbOrganisation, Integer> dbOrganisationsDao;

    public String getUsername() {
        return sharedPreferencesBean.getUsername();
    }

    public String getPassword() {
        return sharedPreferencesBean.getPassword();
    }

    /**
     * Offline, the result depends only on the stored username and password. Online, a rejected or
     * failed request surfaces as FailedToGetTokenException from getToken rather than as a false
     * return.
     */
    public synchronized boolean login(String username, String password) {

        Log.d(TAG, retrofitBean.retrofit.baseUrl().toString());

        boolean loggedIn;
        if (!ConnectivityHelper.isOnline(applicationAudit) && sharedPreferencesBean.getLoggedInWithLocalData()) {
            // Offline, only the credentials of the last online login open the local data.
            return username.equals(sharedPreferencesBean.getUsername()) && password.equals(sharedPreferencesBean.getPassword());
        } else if (!ConnectivityHelper.isOnline(applicationAudit)) {
            // Offline without the local-data flag there is nothing to check against, so callers
            // must be ready to catch OfflineException.
            throw new OfflineException("User is offline");
        }else {
            loggedIn = getToken(username, password, 0) != null;
        }

        if (loggedIn){
            sharedPreferencesBean.setUsername(username);
        }

        return loggedIn;
    }

    /**
     * Makes a blocking Retrofit call, so it must not run on the main thread. On success it stores
     * the token, expiry, admin flag and credentials and returns the token. On an unsuccessful
     * status or an IOException it either recurses with retry + 1 or throws once retry reaches
     * NUMBER_OF_TOKEN_RETRIES.
     */
    private String getToken(String username, String password, int retry) {

        Call<LoginResult> loginCall = retrofitBean.retrofit
                .create(LoginServiceInterface.class)
                .getToken(username, password);

        try {
            Response<LoginResult> loginResultResponse;

            Log.d(TAG, "Fetching a new token from authorization server");
            loginResultResponse = loginCall.execute();

            if (loginResultResponse.isSuccessful()) {

                // A successful status without an access token is treated as a failure. It is not
                // retried, because the unchecked exception is not caught by the IOException
                // handler below.
                if (loginResultResponse.body().getAccessToken() == null) {
                    throw new FailedToGetTokenException("Recieved token was null");
                }

                sharedPreferencesBean.setIsAdmin(loginResultResponse.body().getIsAdmin());
                // Validity is an absolute wall-clock time in milliseconds, which
                // getTokenIfNotValid compares with System.currentTimeMillis(). The password is
                // kept so that an expired token can be renewed without asking the user again.
                sharedPreferencesBean
                        .setToken(loginResultResponse.body().getAccessToken())
                        .setTokenValidity(System.currentTimeMillis() +
                                loginResultResponse.body().getExpiresIn() * 1000 - TOKEN_VALIDITY_MARGIN_MS)
                        .setUsername(username)
                        .setPassword(password);
                FirebaseInstanceId.getInstance().getToken();

                return loginResultResponse.body().getAccessToken();
            } else {
                // A refused request clears any previously stored token, so getTokenIfNotValid will
                // not keep reusing it.
                sharedPreferencesBean
                        .removeToken()
                        .removeTokenValidity();
             if (retry >= NUMBER_OF_TOKEN_RETRIES) {
                    throw new FailedToGetTokenException("Login did not return good status code: " + loginResultResponse.code());
                } else {
                    retry += 1;
                    return getToken(username, password, retry);
                }
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
            // Network errors follow the same retry rule as a bad status. The IOException is
            // reported but is not attached to the thrown exception.
            if (retry >= NUMBER_OF_TOKEN_RETRIES) {
                throw new FailedToGetTokenException("Exception when fetching token");
            } else {
                retry += 1;
                return getToken(username, password, retry);
            }
        }
    }

    /**
     * Starts from the cached organizations, so a failed or unsuccessful request still returns the
     * last stored set. A successful response replaces the whole cache and is returned as received.
     * The search string only goes to the server; the cached fallback is not filtered by it.
     */
    public List<Organization> getOrganizations(String search) {
        List<Organization> organizations = new ArrayList<>();
        organizations.addAll(getLocalOrganizations());

        // verifyToken passes true, so when no token can be obtained it logs out and opens the
        // login screen before this request is built.
        String token = verifyToken();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        Call<List<Organization>> organizationsCall = retrofitBean.retrofit
                .create(LoginServiceInterface.class)
                .getOrganizations(headers, search);

        try {
            Response<List<Organization>> organizationResponse = organizationsCall.execute();

            if (organizationResponse.isSuccessful()) {
                clearLocalOrganizations();
                storeOrganizationsLocally(organizationResponse.body());
                return organizationResponse.body();
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return organizations;
    }

    /**
     * Follows the same cache-first, replace-on-success path as getOrganizations, but for one id. A
     * successful reply therefore overwrites the whole cache with just the returned list.
     */
    public List<Organization> getOrganization(String organizationId) {
        List<Organization> organizations = new ArrayList<>();
        organizations.addAll(getLocalOrganizations());

        String token = verifyToken();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        Call<List<Organization>> organizationsCall = retrofitBean.retrofit
                .create(LoginServiceInterface.class)
                .getOrganization(organizationId, headers);

        try {
            Response<List<Organization>> organizationResponse = organizationsCall.execute();

            if (organizationResponse.isSuccessful()) {
                clearLocalOrganizations();
                storeOrganizationsLocally(organizationResponse.body());
                return organizationResponse.body();
            }
        } catch (IOException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return organizations;
    }

    /**
     * Stores each organization as one JSON row through createOrUpdate. The date pattern must match
     * the one in getLocalOrganizations, or stored dates will not read back. An SQLException stops
     * the loop and leaves the rows written so far; the input list is returned either way.
     */
    public List<Organization> storeOrganizationsLocally(List<Organization> organizations) {
            try {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                for (Organization organization : organizations){
                    String organizationJSON = gson.toJson(organization);
                    DbOrganisation organisation = new DbOrganisation();
                    organisation.setJson(organizationJSON);
                    dbOrganisationsDao.createOrUpdate(organisation);
                }
            }catch (SQLException e){
                FirebaseCrash.report(e);
                e.printStackTrace();
            }

        return organizations;
    }

    /**
     * Rebuilds Organization objects from the stored JSON rows, in the order queryForAll returns
     * them. If the query fails, it returns an empty list.
     */
    public List<Organization> getLocalOrganizations(){
        List<Organization> organizations = new ArrayList<>();
        try{
            List<DbOrganisation> listOfOrganizations = dbOrganisationsDao.queryForAll();
            for (DbOrganisation organization : listOfOrganizations){
                String json = organization.getJson();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                Organization tempOrganization = gson.fromJson(json, Organization.class);
                organizations.add(tempOrganization);
            }
        }catch (SQLException e){
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
        return organizations;
    }

    /**
     * Loads every row and deletes that list. It is called just before a fresh server result is
     * stored, so the cache holds only the latest response.
     */
    public void clearLocalOrganizations() {
        try{
            List<DbOrganisation> listOfOrganizations = dbOrganisationsDao.queryForAll();
            dbOrganisationsDao.delete(listOfOrganizations);
        }catch (SQLException e){
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }



    /**
     * Entry point for authenticated requests: it returns a token, or null after logging out and
     * opening the login screen.
     */
    public String verifyToken() {
        return getTokenIfNotValid(true);
    }

    /**
     * A stored token is reused while the current time is at or before its validity time. Otherwise
     * the stored credentials are sent in a fresh getToken call, which throws if the server refuses
     * them. Missing credentials lead to a logout and a null return.
     */
    public synchronized String getTokenIfNotValid(boolean redirectToLogin) {
        long tokenValidity = sharedPreferencesBean.getTokenValidity();
        String token = sharedPreferencesBean.getToken();

        if (token == null || System.currentTimeMillis() > tokenValidity) {
            String username = sharedPreferencesBean.getUsername();
            String password = sharedPreferencesBean.getPassword();
            if (username == null || password == null) {
                logout(redirectToLogin);
                Log.w(TAG, "Username or password was not set");

                return null;
            }

            token = getToken(username, password, 0);
        }

        if (token == null) {
            logout(redirectToLogin);
            Log.w(TAG, "Token returned had null value");
        }

        return token;
    }

    /**
     * Clears only the token, its validity and the admin flag. Username and password stay stored,
     * so the offline check in login and a later silent re-login still work.
     */
    public synchronized void logout(boolean redirectToLoginActivity) {
        Log.d(TAG, "logout()");
        sharedPreferencesBean.removeToken().removeTokenValidity();
        sharedPreferencesBean.removeIsAdmin();

        if (redirectToLoginActivity) {
            applicationAudit.goToLogin();
        }
    }
}
