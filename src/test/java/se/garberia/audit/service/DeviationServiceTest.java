/*
 * Checks how DeviationService joins the server's deviations with those stored on the device, and
 * how a check-in sends a new deviation. Setup logs in and selects customer C100 and object O1.
 * stored saves a device copy named "lokal" plus its id, so a deviation's name shows which copy the
 * merge kept. Tests change the server's deviations through the backend field, then call
 * getDeviations or checkInDeviation and look results up by id with byId.
 */
package se.garberia.audit.service;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.SharedPreferenceBean_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How getDeviations merges the server's list with the deviations stored on the device. */
public class DeviationServiceTest extends AppTestBase {

    private DeviationService service;

    @Before
    public void openKitchen() {
        loginAs("anna@example.com", "hemligt1");
        SharedPreferenceBean_.getInstance_(RuntimeEnvironment.getApplication()).setCustomerId("C100").setObjectId("O1");
        service = DeviationService_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves a device copy with the given id and status under object O1; the name built from the id
     * marks it as the device's copy.
     */
    private void stored(int deviationId, DeviationStatus status) {
        Deviation deviation = new Deviation();
        deviation.setDeviationId(deviationId);
        deviation.setName("lokal " + deviationId);
        deviation.setOrganizationObjectId("O1");
        deviation.setDeviationStatus(status);
        service.storeDeviationLocally(deviation);
    }

    private static Deviation byId(List<Deviation> deviations, int deviationId) {
        for (Deviation deviation : deviations) {
            if (deviation.getDeviationId() == deviationId) {
                return deviation;
            }
        }
        return null;
    }

    @Test
    public void newDeviationsStayAndThoseTheServerDroppedLeaveTheDevice() {
        // A negative id is a deviation made on the device that the server has never seen; being
        // Modified, it should stay.
        stored(-42, DeviationStatus.Modified);
        stored(9999, DeviationStatus.SavedLocally);

        List<Deviation> deviations = service.getDeviations();
        assertEquals("lokal -42", byId(deviations, -42).getName());
        assertNull(byId(deviations, 9999));
        // The server's list leaves out closed deviations and those of another customer or object,
        // so 503 is expected missing even if the server holds it.
        assertNull(byId(deviations, 503));
        // Three deviations in all, and exactly one held as checked out by this device.
        assertEquals(3, deviations.size());
        assertEquals(1, service.getAllCheckedOutByDevice().size());
    }

    @Test
    public void theServersCheckOutFlagDecidesWhichCopyIsShown() {
        backend.deviation(502).setCheckedOut(true);
        stored(501, DeviationStatus.SavedLocally);

        List<Deviation> deviations = service.getDeviations();
        assertEquals(DeviationStatus.CheckedOut, byId(deviations, 502).getDeviationStatus());
        assertEquals(DeviationStatus.NotCheckedOut, byId(deviations, 501).getDeviationStatus());
        // The server's name replaces the device's "lokal 501", showing that the server's copy was
        // kept.
        assertEquals("Trasig kyldörr", byId(deviations, 501).getName());
        assertEquals(0, service.getAllCheckedOutByDevice().size());

        stored(501, DeviationStatus.Modified);
        backend.deviation(501).setCheckedOut(true);
        // Once 501 is Modified on the device and checked out on the server, the device's name
        // stays.
        assertEquals("lokal 501", byId(service.getDeviations(), 501).getName());
    }

    @Test
    public void aNewDeviationIsCheckedInWithOrWithoutAnIdAndARefusedOneKeepsItsLocalId() {
        Deviation withoutId = new Deviation();
        withoutId.setName("Utan id");
        withoutId.setCustomerId("C100");
        withoutId.setOrganizationObjectId("O1");
        withoutId.setDeviationStatusType(0);
        assertTrue(service.checkInDeviation(withoutId));
        // A POST without an id gets the next free id and is appended to the server's list, so the
        // last deviation there is this one.
        assertEquals("Utan id", backend.deviations().get(backend.deviations().size() - 1).getName());

        stored(-42, DeviationStatus.Modified);
        // Looked up by the id as a string.
        Deviation local = service.getLocalDeviation("-42");
        local.setDeviationStatusType(0);
        // the server no longer knows the token
        SharedPreferenceBean_.getInstance_(RuntimeEnvironment.getApplication()).setToken("expired");
        // The server knows no token "expired" and refuses the request, so check-in fails and the
        // local id -42 must stay rather than be replaced by a server id.
        assertFalse(service.checkInDeviation(local));
        assertEquals(Integer.valueOf(-42), local.getDeviationId());
    }
}
