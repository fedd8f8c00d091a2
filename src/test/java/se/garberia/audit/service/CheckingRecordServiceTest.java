/*
 * Checks how CheckingRecordService joins the server's checking records with the copies held on the
 * device, and what a check-in leaves behind. Setup runs before each test: it logs in and selects
 * customer C100 and object O1. Each test stores device copies through stored and changes the
 * server's records through the backend field. It then calls getCheckingRecords or
 * checkInCheckingRecord. Results are looked up by instance id with byId, where null means the
 * record is not in the merged list. A stopped backend drives the offline check-in case.
 */
package se.garberia.audit.service;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.garberia.audit.AppTestBase;
import se.garberia.audit.enums.CheckingRecordAppStatus;
import se.garberia.audit.enums.CheckingRecordStatus;
import se.garberia.audit.helpers.ImageHelper_;
import se.garberia.audit.model.CheckingRecord;
import se.garberia.audit.model.ControlGroupInstance;
import se.garberia.audit.model.ControlLocationInstance;
import se.garberia.audit.model.ControlPointInstance;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.DeviationPhoto;
import se.garberia.audit.model.SharedPreferenceBean_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How getCheckingRecords merges the server's list with the records stored on the device. */
public class CheckingRecordServiceTest extends AppTestBase {

    private CheckingRecordService service;

    /**
     * Logs in, then selects customer C100 and object O1 in the shared preferences before the
     * service is fetched; the records made by stored carry the same object id O1.
     */
    @Before
    public void openKitchen() {
        loginAs("anna@example.com", "hemligt1");
        SharedPreferenceBean_.getInstance_(RuntimeEnvironment.getApplication()).setCustomerId("C100").setObjectId("O1");
        service = CheckingRecordService_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the smallest record the tests need: the given instance id and app status, object O1,
     * valid until now and an empty location list. It returns what storeCheckingRecordLocally gives
     * back, so a test that changes the record stores that object again to keep the change.
     */
    private CheckingRecord stored(int instanceId, CheckingRecordAppStatus status) {
        CheckingRecord record = new CheckingRecord();
        record.setCheckingRecordInstanceId(instanceId);
        record.setOrganizationObjectId("O1");
        record.setValidToDate(new Date());
        record.setCheckingRecordAppStatus(status);
        record.setLocations(new ArrayList<>());
        return service.storeCheckingRecordLocally(record);
    }

    /**
     * Linear search by instance id; null means the id is absent, which the tests use to assert
     * that a record was dropped.
     */
    private static CheckingRecord byId(List<CheckingRecord> records, int instanceId) {
        for (CheckingRecord record : records) {
            if (record.getCheckingRecordInstanceId() == instanceId) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void serverRecordsJoinAndThoseTheServerDroppedLeaveTheDevice() {
        // 9999 exists only on the device as a saved copy and the server does not list it, so the
        // merge should drop it.
        stored(9999, CheckingRecordAppStatus.SavedLocally);
        CheckingRecord doneToday = stored(9998, CheckingRecordAppStatus.DoneToday);
        doneToday.setSignAndDoneDate(new Date());
        // Stored a second time so the saved copy carries the sign-and-done date, which was set
        // after the first store; getLocalCheckingRecordsDoneToday below counts this record.
        service.storeCheckingRecordLocally(doneToday);

        List<CheckingRecord> records = service.getCheckingRecords();
        // The merged list holds two records and not 9999; no record stays checked out by this
        // device, while the done-today copy 9998 is still stored.
        assertEquals(2, records.size());
        assertNull(byId(records, 9999));
        assertEquals(0, service.getAllCheckedOutByDevice().size());
        assertEquals(1, service.getLocalCheckingRecordsDoneToday().size());

        Calendar validTo = Calendar.getInstance();
        // Calendar reads the date in the device's default time zone; record 1001 must be valid to
        // hour 23 of a day in June (Calendar.JUNE is 5, since months count from 0).
        validTo.setTime(byId(records, 1001).getValidToDate());
        assertEquals(23, validTo.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.JUNE, validTo.get(Calendar.MONTH));
    }

    @Test
    public void theServersCheckOutFlagDecidesWhichCopyIsShown() {
        // checked out elsewhere while the device holds it checked in: the server's copy, marked checked out
        stored(1001, CheckingRecordAppStatus.NotCheckedOut);
        // checkingRecord returns the server's own record object rather than a copy, so setting its
        // flag changes what the next request is served.
        backend.checkingRecord(1001).setCheckedOut(true);
        // released on the server while the device holds it: the server's copy
        stored(1002, CheckingRecordAppStatus.SavedLocally);

        // 1001 should come back as the server's copy marked CheckedOut, and 1002 as the server's
        // NotCheckedOut copy in place of the saved one.
        List<CheckingRecord> records = service.getCheckingRecords();
        assertEquals(CheckingRecordAppStatus.CheckedOut, byId(records, 1001).getCheckingRecordAppStatus());
        assertEquals(CheckingRecordAppStatus.NotCheckedOut, byId(records, 1002).getCheckingRecordAppStatus());
        assertEquals(0, service.getAllCheckedOutByDevice().size());

        // checked out on the server by this device and changed here: the device's copy stays
        CheckingRecord changed = stored(1002, CheckingRecordAppStatus.Modified);
        changed.setComment("ändrad här");
        // The comment is set after stored returned, so the record is stored again to keep it.
        service.storeCheckingRecordLocally(changed);
        backend.checkingRecord(1002).setCheckedOut(true);
        records = service.getCheckingRecords();
        assertEquals("ändrad här", byId(records, 1002).getComment());
        // Still two records: the device's 1002 takes the place of the server's instead of
        // appearing beside it.
        assertEquals(2, records.size());
    }

    @Test
    public void afterACheckInRecordsTheServerFinishedLeaveTheDevice() {
        stored(1002, CheckingRecordAppStatus.SavedLocally);
        CheckingRecord checkedIn = stored(1001, CheckingRecordAppStatus.Modified);
        // The server lists only records whose customer id equals the requested one, so the
        // checked-in record carries C100, the customer chosen in setup.
        checkedIn.setCustomerId("C100");
        service.checkInCheckingRecord(checkedIn);
        // The server's list leaves out records with status Done; 1002 is only saved on the device,
        // not changed, so the next merge should drop it.
        backend.checkingRecord(1002).setCheckingRecordStatus(CheckingRecordStatus.Done);

        assertNull(byId(service.getCheckingRecords(), 1002));
    }

    @Test
    public void aCheckInWithoutANetworkWritesThePointsPhotosBackToTheDevice() {
        // The photo has id 0 and an image file really written to internal storage by ImageHelper,
        // so the file can be checked after the check-in fails.
        DeviationPhoto photo = new DeviationPhoto();
        photo.photoId = 0;
        photo.filename = "tvål";
        photo.internalPath = ImageHelper_.getInstance_(RuntimeEnvironment.getApplication()).saveToInternalStorage(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), "tvål");
        Deviation deviation = new Deviation();
        deviation.setDeviationPhotos(new ArrayList<>(Arrays.asList(photo)));
        ControlPointInstance point = new ControlPointInstance();
        point.setDeviation(deviation);
        ControlLocationInstance location = new ControlLocationInstance();
        // No groups; the point sits straight on the location, and the photo is reached through
        // location, point and deviation.
        location.setControlGroupInstances(new ArrayList<>());
        location.setControlPointInstances(new ArrayList<>(Arrays.asList(point)));
        CheckingRecord record = stored(1001, CheckingRecordAppStatus.Modified);
        // The locations are set on the returned record without storing it again; check-in receives
        // this object directly.
        record.setLocations(new ArrayList<>(Arrays.asList(location)));

        // Stopping the backend's HTTP server makes the check-in's requests fail, so
        // checkInCheckingRecord returns false.
        backend.stop();
        assertFalse(service.checkInCheckingRecord(record));
        // Whatever check-in did with the photo, its file must exist at internalPath after the
        // failure.
        assertTrue(new File(photo.internalPath).exists());
    }

    @Test
    public void groupsWithOtherContentsAreNotEqual() {
        // Two groups that differ only in id, 11 and 12, must not compare equal.
        ControlGroupInstance fridges = new ControlGroupInstance();
        fridges.setId(11);
        ControlGroupInstance freezers = new ControlGroupInstance();
        freezers.setId(12);
        assertNotEquals(fridges, freezers);
    }
}
