/*
 * Authenticates the user against the API server, keeps the bearer token with its expiry and the
 * credentials in shared preferences, and fetches organisations that it copies into a local
 * database as JSON rows. login and getTokenIfNotValid both get tokens through getToken, which on
 * success writes the token, validity, admin flag, username and password. logout clears the token,
 * validity and admin flag but keeps the credentials, so a later getTokenIfNotValid can fetch a
 * fresh token without asking the user. getOrganizations, getOrganization and the photo service
 * call verifyToken before each authenticated request.
 */
package se.belsanor.garberia.audit.service;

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

import se.belsanor.garberia.audit.ApplicationAudit;
import se.belsanor.garberia.audit.exception.FailedToGetTokenException;
import se.belsanor.garberia.audit.exception.OfflineException;
import se.belsanor.garberia.audit.helpers.ConnectivityHelper;
import se.belsanor.garberia.audit.helpers.DatabaseHelper;
import se.belsanor.garberia.audit.model.DbOrganisation;
import se.belsanor.garberia.audit.model.LoginResult;
import se.belsanor.garberia.audit.model.Organization;
import se.belsanor.garberia.audit.model.RetrofitBean;
import se.belsanor.garberia.audit.model.SharedPreferenceBean;

@EBean(scope = EBean.Scope.Singleton)
public class LoginService
{
    @App public ApplicationAudit applicationAudit;
    @Bean public SharedPreferenceBean sharedPreferencesBean;
    @Bean public RetrofitBean retrofitBean;
    /**
     * Each row holds one organisation serialized to JSON, and the rows together act as the offline
     * cache.
     */
    @OrmLiteDao(helper = DatabaseHelper.class) Dao<DbOrganisation, Integer> dbOrganisationsDao;

    private static final String TAG = LoginService.class.getName();

    /**
     * With zero, the first failed response or I/O error makes getToken throw; a positive value
     * would allow that many extra recursive attempts.
     */
    private static final int NUMBER_OF_TOKEN_RETRIES = 0;

    /**
     * Milliseconds that should be deducted from the actual token validity. In case token expires
     * 00:00:59 a request may not get to server before 00:01:00 and then everything fails.
     * For that reason we put the expiring date 30 seconds earlier so the client will
     * request a new token before the old one expires.
     */
    private static final int TOKEN_VALIDITY_MARGIN_MS = 30000;

    public String getUsername()
    {
        return sharedPreferencesBean.getUsername();
    }

    public String getPassword()
    {
        return sharedPreferencesBean.getPassword();
    }

    /**
     * Login using a token from the API server. When offline, the user gets in with local data only
     * with the credentials of the last online login.
     */
    public synchronized boolean login(String username, String password)
    {
        Log.d(TAG, retrofitBean.retrofit.baseUrl().toString());

        // Offline path: when the stored local-data flag is set, the typed credentials are compared
        // with the stored ones and no token is requested.
        if (!ConnectivityHelper.isOnline(applicationAudit) && sharedPreferencesBean.getLoggedInWithLocalData())
            return username.equals(sharedPreferencesBean.getUsername()) && password.equals(sharedPreferencesBean.getPassword());

        // When offline without that flag, OfflineException reaches the caller instead of a false
        // result.
        if (!ConnectivityHelper.isOnline(applicationAudit))
            throw new OfflineException("User is offline");

        boolean loggedIn = false;
        // Rejected credentials surface as FailedToGetTokenException thrown from getToken, which
        // login does not catch, so callers must handle it.
        String token = getToken(username, password, 0);

        if (token != null)
            loggedIn = true;

        if (loggedIn)
            sharedPreferencesBean.setUsername(username);

        return loggedIn;
    }

    /**
     * Requests a token with the given credentials and stores it on success; retry counts the
     * attempts already made and is compared with NUMBER_OF_TOKEN_RETRIES after each failure.
     */
    private String getToken(String username, String password, int retry)
    {
        LoginServiceInterface loginServiceInterface = retrofitBean.retrofit.create(LoginServiceInterface.class);
        Call<LoginResult> call = loginServiceInterface.getToken(username, password);

        String token = null;

        try
        {
            Log.d(TAG, "Fetching a new token from authorization server");
            retrofit2.Response<LoginResult> response = call.execute();
            if (response.isSuccessful())
            {
                // A successful status without an access token is thrown straight out, because the
                // catch below handles only IOException, so the retry logic is skipped.
                if (response.body().getAccessToken() == null)
                {
                    throw new FailedToGetTokenException("Recieved token was null");
                }

                sharedPreferencesBean.setIsAdmin(response.body().getIsAdmin());
                // Example: expiresIn 3600 seconds at time T gives validity T + 3,600,000 − 30,000
                // ms, so the token counts as expired after 59.5 minutes.
                sharedPreferencesBean.setToken(token = response.body().getAccessToken())
                        .setTokenValidity(System.currentTimeMillis() + 1000 * response.body().getExpiresIn() - TOKEN_VALIDITY_MARGIN_MS)
                        .setUsername(username)
                        .setPassword(password);

                FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
                instanceId.getToken();
                return token;
            }
            else
            {
                // A rejected request clears any stored token, so getTokenIfNotValid will not reuse
                // it.
                sharedPreferencesBean.removeToken().removeTokenValidity();

                if (retry >= NUMBER_OF_TOKEN_RETRIES)
                    throw new FailedToGetTokenException("Login did not return good status code: " + response.code());
                else
                    return getToken(username, password, retry + 1);
            }
        }
        catch (IOException e)
        {
            // A network failure changes nothing stored; it is only reported and logged before the
            // retry check.
            FirebaseCrash.report(e);
            e.printStackTrace();

            if (retry >= NUMBER_OF_TOKEN_RETRIES)
                throw new FailedToGetTokenException("Exception when fetching token");
            else
                return getToken(username, password, retry + 1);
        }
    }

    /**
     * Returns the organisations matching search from the server and replaces the whole local cache
     * with them; on an unsuccessful response or I/O error it returns the cache as it stood before
     * the call.
     */
    public List<Organization> getOrganizations(String search)
    {
        List<Organization> output = new ArrayList<>();
        // The cache is read before the request so it is still available as the fallback if the
        // request fails.
        output.addAll(getLocalOrganizations());

        LoginServiceInterface organisationServiceInterface = retrofitBean.retrofit.create(LoginServiceInterface.class);
        // A failed token refresh throws out of this method, since only IOException is caught
        // below.
        String token = verifyToken();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + token);

        Call<List<Organization>> call = organisationServiceInterface.getOrganizations(headers, search);
        try
        {
            retrofit2.Response<List<Organization>> response = call.execute();
            if (response.isSuccessful())
            {
                // Clearing before storing means the cache holds only the latest result, not a
                // union of earlier searches.
                clearLocalOrganizations();
                storeOrganizationsLocally(response.body());
                return response.body();
            }
        }
        catch (IOException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Works like getOrganizations but for one id; on success the whole cache is replaced by just
     * this response.
     */
    public List<Organization> getOrganization(String id)
    {
        List<Organization> output = new ArrayList<>();
        output.addAll(getLocalOrganizations());

        LoginServiceInterface organisationServiceInterface = retrofitBean.retrofit.create(LoginServiceInterface.class);
        String token = verifyToken();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + token);

        Call<List<Organization>> call = organisationServiceInterface.getOrganization(id, headers);
        try
        {
            retrofit2.Response<List<Organization>> response = call.execute();
            if (response.isSuccessful())
            {
                clearLocalOrganizations();
                storeOrganizationsLocally(response.body());
                return response.body();
            }
        }
        catch (IOException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Serializes with the same date pattern getLocalOrganizations reads with, so dates survive the
     * round trip. An SQL error stops the loop and leaves earlier rows written. The input list is
     * returned as given.
     */
    public List<Organization> storeOrganizationsLocally(List<Organization> organizations)
    {
        try
        {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            for (Organization org : organizations)
            {
                String json = gson.toJson(org);
                DbOrganisation dbOrganisation = new DbOrganisation();
                dbOrganisation.setJson(json);
                dbOrganisationsDao.createOrUpdate(dbOrganisation);
            }
        }
        catch (SQLException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return organizations;
    }

    /**
     * Decodes every cached row back into an Organization; only queryForAll can throw SQLException
     * here, so a database error yields an empty list.
     */
    public List<Organization> getLocalOrganizations()
    {
        List<Organization> output = new ArrayList<>();

        try
        {
            List<DbOrganisation> dbOrganisations = dbOrganisationsDao.queryForAll();

            for (DbOrganisation dbOrg : dbOrganisations)
            {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                Organization org = gson.fromJson(dbOrg.getJson(), Organization.class);

                output.add(org);
            }
        }
        catch (SQLException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }

        return output;
    }

    public void clearLocalOrganizations()
    {
        try
        {
            List<DbOrganisation> dbOrganisations = dbOrganisationsDao.queryForAll();
            dbOrganisationsDao.delete(dbOrganisations);
        }
        catch (SQLException e)
        {
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the token currently stored in shared preferences. If the token has become invalid
     * it is refreshed if password is available otherwise it is set to null.
     *
     * @return Valid token from shared preferences.
     */
    public String verifyToken()
    {
        // Passes true, so a refresh that cannot happen sends the user to the login screen.
        return getTokenIfNotValid(true);
    }

    /**
     * Returns the token currently stored in shared preferences. If the token has become invalid
     * it is refreshed if password is available otherwise it is set to null.
     *
     * @return Valid token from shared preferences.
     */
    public synchronized String getTokenIfNotValid(boolean redirectToLogin)
    {
        String token = null;

        long tokenValidity = sharedPreferencesBean.getTokenValidity();
        token = sharedPreferencesBean.getToken();

        // A refresh happens when there is no token or when the margin-adjusted validity, in epoch
        // milliseconds, has passed.
        if (token == null || System.currentTimeMillis() > tokenValidity)
        {
            // Check if we have username and password stored, try to get a new token
            String username = sharedPreferencesBean.getUsername();
            String password = sharedPreferencesBean.getPassword();
            // Credentials saved by an earlier successful getToken are reused; a refresh failure
            // throws FailedToGetTokenException out of this method.
            if (username != null && password != null)
            {
                token = getToken(username, password, 0);
            }
            else
            {
                // Remove token from sharedPreferences and optionally go to login
                logout(redirectToLogin);
                Log.w(TAG, "Username or password was not set");
                return null;
            }
        }

        // Verify that the token is not null
        if (token == null)
        {
            // Logout if we have a null token
            logout(redirectToLogin);
            Log.w(TAG, "Token returned had null value");
        }

        return token;
    }

    /**
     * Username and password are kept, so only the token, its validity and the admin flag are lost;
     * the redirect is optional.
     */
    public synchronized void logout(boolean redirectToLoginActivity)
    {
        Log.d(TAG, "logout()");
        sharedPreferencesBean
                .removeToken()
                .removeTokenValidity();

        sharedPreferencesBean.removeIsAdmin();

        if (redirectToLoginActivity)
            applicationAudit.goToLogin();
    }
}
