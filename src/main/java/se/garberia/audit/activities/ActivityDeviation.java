package se.garberia.audit.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import se.garberia.audit.ApplicationAudit;
import se.garberia.audit.R;
import se.garberia.audit.fragments.FragmentDeviation;
import se.garberia.audit.fragments.FragmentDeviation_;
import se.garberia.audit.listeners.OnTakePhotoListener;
import se.garberia.audit.model.ControlInstance;
import se.garberia.audit.model.Deviation;

/**
 * Hosts the deviation form for a deviation opened from the home list (by id) or from a control
 * point (as JSON, with its control instance). However it closes, the current deviation goes back
 * to the caller as JSON under ApplicationAudit.DEVIATION.
 */
@EActivity(R.layout.activity_deviation)
public class ActivityDeviation extends AppCompatActivity implements OnTakePhotoListener {

    /**
     * The key is shared with ActivityDeviation_ and the callers, so all of them read and write the
     * same extra.
     */
    @Extra(ApplicationAudit.DEVIATIONID)
    String deviationId;
    @Extra(ApplicationAudit.DEVIATION)
    String deviationJson;
    @Extra(ApplicationAudit.INSTANCE)
    String instanceJson;

    /**
     * Set by the form to the deviation and control instance it works on.
     */
    public Deviation deviation;
    public ControlInstance controlInstance;

    /**
     * Kept so that a picture result can be handed to the form that asked for it.
     */
    FragmentDeviation fragmentDeviation;
    /**
     * Set by onUriReceived. It is used when a successful picture result brings no data URI of its
     * own.
     */
    Uri cameraUri;

    @AfterViews
    void init() {
        fragmentDeviation = FragmentDeviation_.builder()
                .deviationId(deviationId)
                .deviationString(deviationJson)
                .instanceString(instanceJson)
                .build();
        // Uses replace rather than add, so a second init (after the layout is set again) still
        // leaves one form in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentDeviation).commit();
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // This sends RESULT_OK even on back, so the caller always gets the deviation in its latest
        // state.
        result.putExtra(ApplicationAudit.DEVIATION, new Gson().toJson(deviation));
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public void onUriReceived(Uri uri) {
        cameraUri = uri;
    }

    /**
     * Request code 1 is a picture for the form, from the gallery (the result's data) or the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A gallery pick returns its URI in data. The camera returns none, so the stored
            // cameraUri is used.
            fragmentDeviation.onDeviationImageReceived(data != null && data.getData() != null ? data.getData() : cameraUri);
        }
    }
}
