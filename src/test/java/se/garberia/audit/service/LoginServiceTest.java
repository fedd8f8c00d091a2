/*
 * Checks LoginService's token handling against the backend: a valid token is kept and an expired
 * one is renewed from the stored username and password. Without a stored password, an expired
 * token logs the user out to the login screen. It also checks that a refused login clears the
 * token. While offline, a login only succeeds from local data with the credentials an earlier
 * login stored. Setup fetches the service and the shared preferences that each test reads and
 * changes.
 */
package se.garberia.audit.service;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.activities.ActivityLogin_;
import se.garberia.audit.exception.FailedToGetTokenException;
import se.garberia.audit.exception.OfflineException;
import se.garberia.audit.model.SharedPreferenceBean;
import se.garberia.audit.model.SharedPreferenceBean_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The token's validity and renewal, and the login's offline branches. */
public class LoginServiceTest extends AppTestBase {

    private LoginService service;
    private SharedPreferenceBean preferences;

    @Before
    public void services() {
        service = LoginService_.getInstance_(RuntimeEnvironment.getApplication());
        preferences = SharedPreferenceBean_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Tells Robolectric's shadow of ConnectivityManager that there is no active network, which the
     * service treats as offline.
     */
    private void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void aValidTokenIsKeptAndAnExpiredOneRenewedWithTheStoredCredentials() {
        assertTrue(service.login("anna@example.com", "hemligt1"));
        String token = preferences.getToken();
        assertEquals(token, service.verifyToken());

        // A validity 1 ms in the past makes the stored token expired, so verifyToken must fetch a
        // new one.
        preferences.setTokenValidity(System.currentTimeMillis() - 1);
        String renewed = service.verifyToken();
        // The backend hands out a random UUID per login, so a renewed token differs from the old
        // one.
        assertNotEquals(token, renewed);
        assertTrue(preferences.getTokenValidity() > System.currentTimeMillis());
    }

    @Test
    public void withoutStoredCredentialsAnExpiredTokenLogsOut() {
        service.login("admin@example.com", "admin123");
        assertTrue(preferences.getIsAdmin());
        // Without the password, the expired token cannot be renewed.
        preferences.removePassword();
        preferences.setTokenValidity(System.currentTimeMillis() - 1);

        assertNull(service.verifyToken());
        assertNull(preferences.getToken());
        assertFalse(preferences.getIsAdmin());
        // The logout also starts the login activity.
        assertNotNull(nextStarted(ActivityLogin_.class));
    }

    @Test
    public void aRefusedLoginLeavesNoToken() {
        service.login("anna@example.com", "hemligt1");
        try {
            // The backend refuses the wrong password, which the service reports as
            // FailedToGetTokenException; the first login's token must be gone afterwards.
            service.login("anna@example.com", "fel");
            fail("a wrong password gave a token");
        } catch (FailedToGetTokenException expected) {
            assertNull(preferences.getToken());
        }
    }

    @Test
    public void offlineOnlyALoginWithLocalDataAndTheStoredCredentialsGoesThrough() {
        // With no network and no local data, the login throws OfflineException and stores no
        // token.
        goOffline();
        try {
            service.login("anna@example.com", "hemligt1");
            fail("logged in offline without local data");
        } catch (OfflineException expected) {
            assertNull(preferences.getToken());
        }
        // what the last online login left on the device
        preferences.setLoggedInWithLocalData(true);
        // Offline, only the pair stored here is accepted: the same username and password pass,
        // while a wrong password or another username fails.
        preferences.setUsername("anna@example.com").setPassword("hemligt1");
        assertTrue(service.login("anna@example.com", "hemligt1"));
        assertFalse(service.login("anna@example.com", "fel"));
        assertFalse(service.login("admin@example.com", "hemligt1"));
    }
}
