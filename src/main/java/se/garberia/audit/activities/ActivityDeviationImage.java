package se.garberia.audit.activities;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.R;
import se.garberia.audit.helpers.ImageHelper;
import se.garberia.audit.service.PhotoDataService;

/**
 * Shows one deviation photo full size: from the device when its path is given, else from the
 * server by its photo id.
 */
@EActivity(R.layout.activity_deviation_image)
public class ActivityDeviationImage extends AppCompatActivity {

    @ViewById(R.id.image)
    ImageView image;

    /**
     * Boxed, so an absent extra stays null. init treats null like an id of 0 or less.
     */
    @Extra
    Integer photoId;
    @Extra
    String deviationImagePath;

    @Bean
    ImageHelper imageHelper;
    @Bean
    PhotoDataService photoDataService;

    @AfterViews
    void init() {
        // The local path wins over the photo id when both are given.
        if (deviationImagePath != null) {
            Bitmap bitmap = imageHelper.loadImageFromStorage(deviationImagePath);
            // A photo taken or chosen on this device is turned like its thumbnail.
            image.setImageBitmap(photoId == null || photoId <= 0 ? imageHelper.rotate(bitmap) : bitmap);
        } else {
            loadPhoto(photoId);
        }
    }

    /**
     * The service call and the Base64 decoding run off the UI thread. Only showPhoto touches the
     * view.
     */
    @Background
    void loadPhoto(int id) {
        showPhoto(imageHelper.convertFromBase64(photoDataService.getPhotoData(id)));
    }

    @UiThread
    void showPhoto(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }
}
