/*
 * Checks that the manifest registers MyFirebaseInstanceIdService for the Firebase instance-id
 * event in this app's package. It also checks that the service, once created and started with that
 * event, logs the current token under the tag TOKEN SERVICE.
 */
package se.garberia.audit.service;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: the push token service is registered for token events and handles one. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIdServiceTest {

    @Test
    public void aTokenEventReachesTheRegisteredService() {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage("se.garberia.audit");
        // Queries the package manager for services that answer the event; exactly one, this class,
        // must match.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseInstanceIdService.class.getName(), services.get(0).serviceInfo.name);

        // Creates the service and starts it with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseInstanceIdService.class, event).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("TOKEN SERVICE").stream().anyMatch(log -> log.msg.equals(token)));
    }
}
