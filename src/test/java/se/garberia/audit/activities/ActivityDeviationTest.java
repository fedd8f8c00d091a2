/*
 * Exercises the deviation editor against the test backend. Most cases check the deviation out from
 * the main screen's deviation list, open the editor from the intent the list recorded, edit the
 * text or photos, and confirm the save dialog so the deviation is checked in and the backend copy
 * can be inspected. Other cases cover several edge paths: they open the full-size photo viewer by
 * server id or by file path, run the editor's background tasks in reverse order, and hand the
 * editor a deviation whose delegated role is not among the stored roles.
 */
package se.garberia.audit.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.AppTestBase;
import se.garberia.audit.R;
import se.garberia.audit.adapters.AdapterRecyclerViewDeviations;
import se.garberia.audit.enums.DeviationStatus;
import se.garberia.audit.enums.DeviationStatusType;
import se.garberia.audit.model.DelegatedRole;
import se.garberia.audit.model.Deviation;
import se.garberia.audit.model.DeviationPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 11: a deviation opened from the home list, edited with photos and checked in. */
public class ActivityDeviationTest extends AppTestBase {

    /** Checks out "Trasig kyldörr" from the home list and opens it. */
    private ActivityDeviation_ openDeviation() {
        // The editor is built from the recorded intent, since Robolectric does not start it.
        // Waiting for the description text means the deviation has been loaded into the form
        // before any test edits it.
        ActivityDeviation_ screen = Robolectric.buildActivity(ActivityDeviation_.class, checkOutDeviation()).setup().get();
        waitUntil("the form", () -> find(screen.getWindow().getDecorView(), "Kyldörren sluter inte tätt") != null);
        return screen;
    }

    /** Checks out "Trasig kyldörr" from the home list and gives the intent that opens it. */
    private Intent checkOutDeviation() {
        ActivityMain_ main = openObject("Kök");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_avvikelser);
        waitUntil("the home list", () -> find(list, "Trasig kyldörr - Kök") != null);
        click(list, "Trasig kyldörr - Kök");
        // The first tap checks the deviation out. Only when the adapter's first item reports
        // SavedLocally does the second tap open it, which is why the same row is clicked twice.
        waitUntil("the check-out", () -> ((AdapterRecyclerViewDeviations) list.getAdapter()).getItem(0).getDeviationStatus() == DeviationStatus.SavedLocally);
        click(list, "Trasig kyldörr - Kök");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityDeviation_.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private RecyclerView photos(ActivityDeviation_ screen) {
        return (RecyclerView) screen.findViewById(R.id.deviation_image_grid);
    }

    private void saveAndCheckIn(ActivityDeviation_ screen) {
        screen.findViewById(R.id.save_button).performClick();
        // Save asks for confirmation and the positive button goes on to check-in. The screen
        // finishing marks the end of the upload attempt, after which the backend copy can be read.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the check-in", () -> screen.isFinishing());
    }

    @Test
    public void anEditedDeviationIsCheckedInAndHandedBack() {
        ActivityDeviation_ screen = openDeviation();
        ((EditText) screen.findViewById(R.id.deviationDescriptionText)).setText("Kyldörren går inte att stänga");
        saveAndCheckIn(screen);

        Deviation uploaded = backend.deviation(501);
        assertEquals("Kyldörren går inte att stänga", uploaded.getDescription());
        assertFalse(uploaded.getCheckedOut());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries the deviation as Gson JSON under ApplicationAudit.DEVIATION, and its
        // id must still be 501.
        Deviation handedBack = new Gson().fromJson(shadowOf(screen).getResultIntent().getStringExtra(ApplicationAudit.DEVIATION), Deviation.class);
        assertEquals(Integer.valueOf(501), handedBack.getDeviationId());
    }

    @Test
    public void aChosenPhotoIsUploadedWithTheDeviationAndAServerPhotoOpensFullSize() throws IOException {
        ActivityDeviation_ screen = openDeviation();
        RecyclerView strip = photos(screen);
        // The strip holds the add-photo entry at position 0 and the server photo at 1. The click
        // listener is awaited as well as the count, because the child can exist before its
        // listener is attached.
        waitUntil("the server photo's thumbnail", () -> strip.getChildCount() == 2 && strip.getChildAt(1).hasOnClickListeners());

        // the server photo opens full size
        strip.getChildAt(1).performClick();
        // The photo dialog's negative button views the photo, and its positive button deletes it,
        // as a later test shows. idle is called before the started viewer is picked up.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ActivityDeviationImage_ image = startNext(ActivityDeviationImage_.class);
        assertNotNull(((ImageView) image.findViewById(R.id.image)).getDrawable());

        // a picture chosen from the gallery joins the strip
        strip.getChildAt(0).findViewById(R.id.thumbnail_image).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // The server photo's base64 data is decoded into a real image file, so the editor gets a
        // readable picture through a file URI.
        File picture = new File(screen.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode(backend.photo(1).getPhotoData(), Base64.DEFAULT));
        }
        // This replays the gallery's answer under request code 1 with only a data URI. A third
        // child in the strip shows the picture was taken up.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("the new thumbnail", () -> strip.getChildCount() == 3);

        saveAndCheckIn(screen);
        Deviation uploaded = backend.deviation(501);
        assertEquals(2, uploaded.getDeviationPhotos().size());
        DeviationPhoto added = uploaded.getDeviationPhotos().get(1);
        // The chosen photo is appended after the existing one, and the backend assigned it id 2
        // with non-null stored data.
        assertEquals(Integer.valueOf(2), added.photoId);
        assertNotNull(backend.photo(2).getPhotoData());
    }

    @Test
    public void aDeletedPhotoIsNotUploaded() {
        ActivityDeviation_ screen = openDeviation();
        RecyclerView strip = photos(screen);
        waitUntil("the server photo's thumbnail", () -> strip.getChildCount() == 2 && strip.getChildAt(1).hasOnClickListeners());
        strip.getChildAt(1).performClick();
        // Positive deletes the photo, leaving only the add-photo entry. The checked-in deviation
        // then has no photos at all.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the strip without it", () -> strip.getChildCount() == 1);

        saveAndCheckIn(screen);
        assertEquals(0, backend.deviation(501).getDeviationPhotos().size());
    }

    @Test
    public void aServerPhotoOpensByItsIdAlone() {
        // The intent is built before login and gives only a photo id, so the viewer has to fetch
        // the image from the backend as the logged-in user.
        Intent intent = ActivityDeviationImage_.intent(RuntimeEnvironment.getApplication()).photoId(1).get();
        loginAs("anna@example.com", "hemligt1");
        ActivityDeviationImage_ image = Robolectric.buildActivity(ActivityDeviationImage_.class, intent).setup().get();
        waitUntil("the photo", () -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void aPhotoFromTheDeviceOpensTurnedLikeItsThumbnail() throws IOException {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode(backend.photo(1).getPhotoData(), Base64.DEFAULT));
        }
        // With photo id 0 and a file path, the viewer shows the file on the device.
        Intent intent = ActivityDeviationImage_.intent(RuntimeEnvironment.getApplication()).photoId(0).deviationImagePath(picture.getPath()).get();
        ImageView image = (ImageView) Robolectric.buildActivity(ActivityDeviationImage_.class, intent).setup().get().findViewById(R.id.image);
        // the stored picture is 16 wide and 12 high
        assertEquals(12, image.getDrawable().getIntrinsicWidth());
        assertEquals(16, image.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void theStoredPhotosFillTheirPlaceholdersWhicheverTaskThePoolStartsFirst() {
        Intent intent = checkOutDeviation();
        List<Runnable> queued = new ArrayList<>();
        // While the editor is set up, AndroidAnnotations background tasks are only collected, not
        // run. Restoring the default executor in finally keeps a failed setup from leaving later
        // tests with a collecting executor.
        BackgroundExecutor.setExecutor(queued::add);
        ActivityDeviation_ screen;
        try {
            screen = Robolectric.buildActivity(ActivityDeviation_.class, intent).setup().get();
        } finally {
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // Running the queued tasks last-first checks that each stored photo fills its own
        // placeholder, whatever order the loads finish in.
        Collections.reverse(queued);
        queued.forEach(Runnable::run);
        RecyclerView strip = photos(screen);
        waitUntil("the server photo's thumbnail", () -> strip.getChildCount() == 2 && strip.getChildAt(1).hasOnClickListeners());

        // the photo's row used again for the entry that takes a photo has nothing to delete
        strip.getAdapter().bindViewHolder(strip.getChildViewHolder(strip.getChildAt(1)), 0);
        assertFalse(strip.getChildAt(1).hasOnClickListeners());
    }

    @Test
    public void aDelegatedRoleMissingFromTheStoredRolesIsShownAndKept() {
        openObject("Kök");
        Deviation deviation = new Deviation();
        deviation.setName("Trasig grind");
        deviation.setDescription("Grinden går inte att stänga");
        // The status type is given as the enum's ordinal.
        deviation.setDeviationStatusType(DeviationStatusType.PlannedAction.ordinal());
        DelegatedRole caretaker = new DelegatedRole();
        caretaker.setId(99);
        caretaker.setName("Vaktmästare");
        deviation.setDelegatedRole(caretaker);
        // Role 99 is set both as an object with a name and as an id. The form must show the name
        // although the stored roles lack it, and the id must survive the form's setup.
        deviation.setDelegatedRoleId(99);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDeviation_.class).putExtra(ApplicationAudit.DEVIATION, new Gson().toJson(deviation));
        ActivityDeviation_ screen = Robolectric.buildActivity(ActivityDeviation_.class, intent).setup().get();
        waitUntil("the form", () -> find(screen.getWindow().getDecorView(), "Vaktmästare") != null);
        assertEquals(Integer.valueOf(99), screen.deviation.getDelegatedRoleId());
    }
}
