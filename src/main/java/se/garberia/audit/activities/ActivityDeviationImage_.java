/*
 * Runs ActivityDeviationImage with its beans and extras filled in before the base onCreate, its
 * image view bound once the layout is set, the server fetch on a background thread and the display
 * back on the main thread. The base's init runs from onViewChanged, so it already sees the photo
 * id and path read from the intent. From there loadPhoto hops to the background executor and
 * showPhoto hops back. IntentBuilder_ writes the extras under the same keys that injectExtras_
 * reads.
 */
package se.garberia.audit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.garberia.audit.R;
import se.garberia.audit.helpers.ImageHelper_;
import se.garberia.audit.service.PhotoDataService_;

/**
 * Android Annotations subclass that wires injection, the photo extras, the image view and thread
 * hops for ActivityDeviationImage. The manifest and intents must target this class, not the base.
 */
public final class ActivityDeviationImage_
    extends ActivityDeviationImage
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys match the field names, because the base's extras name no key of their own.
     */
    public final static String PHOTO_ID_EXTRA = "photoId";
    public final static String DEVIATION_IMAGE_PATH_EXTRA = "deviationImagePath";
    /**
     * Holds the listeners registered during init_, and is notified on every setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so registerOnViewChangedListener in
        // init_ adds to it. The previous notifier is put back right after super.onCreate, so the
        // swap covers just this setup. The layout is set last, which fires onViewChanged and so
        // the base's init.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_deviation_image);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs before super.onCreate, so beans and extras are in place before any view callback. The
     * beans come from getInstance_, not from new.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        imageHelper = ImageHelper_.getInstance_(this);
        photoDataService = PhotoDataService_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each overload notifies after the layout is in, so the views are bound again and init runs
     * again whenever a layout is set.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityDeviationImage_.IntentBuilder_ intent(Context context) {
        return new ActivityDeviationImage_.IntentBuilder_(context);
    }

    /**
     * The image view is bound before init, because init writes the bitmap into it.
     */
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        init();
    }

    /**
     * A field changes only when its key is present; with no extras at all, both stay null. The
     * photo id is read as a Serializable Integer, which is how IntentBuilder_.photoId puts it.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PHOTO_ID_EXTRA)) {
                photoId = ((Integer) extras_.getSerializable(PHOTO_ID_EXTRA));
            }
            if (extras_.containsKey(DEVIATION_IMAGE_PATH_EXTRA)) {
                deviationImagePath = extras_.getString(DEVIATION_IMAGE_PATH_EXTRA);
            }
        }
    }

    /**
     * Keeps the fields in step with a replaced intent. init does not run again, so the shown image
     * stays as it was.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showPhoto(final Bitmap bitmap) {
        // Posts the base's showPhoto to the main thread. loadPhoto calls it from the background
        // thread, and views may only be touched on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityDeviationImage_.super.showPhoto(bitmap);
            }

        }, 0L);
    }

    @Override
    void loadPhoto(final int id) {
        // Runs the service call and the Base64 decoding off the main thread. Anything thrown goes
        // to the default uncaught exception handler rather than vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivityDeviationImage_.super.loadPhoto(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDeviationImage_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ActivityDeviationImage_.class);
        }

        /**
         * Only an Activity context can get a result back, so any other context starts the screen
         * plainly and the request code is dropped. lastOptions carries any options set on the
         * builder.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Takes a boxed Integer, so it matches the Serializable read in injectExtras_.
         */
        public ActivityDeviationImage_.IntentBuilder_ photoId(Integer photoId) {
            return super.extra(PHOTO_ID_EXTRA, photoId);
        }

        public ActivityDeviationImage_.IntentBuilder_ deviationImagePath(String deviationImagePath) {
            return super.extra(DEVIATION_IMAGE_PATH_EXTRA, deviationImagePath);
        }

    }

}
