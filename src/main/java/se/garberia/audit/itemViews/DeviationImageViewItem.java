/*
 * Shows one deviation photo slot as a card. A slot with no image gets a camera icon, and tapping
 * it opens a dialog offering the camera or the gallery; a slot holding an image shows its
 * thumbnail instead. Both choices start an activity for result on the hosting context, so the
 * photo comes back to that activity and not to this view. The camera route first checks storage
 * permission, then creates an empty MediaStore entry and hands its Uri to the host through
 * OnTakePhotoListener before capture starts. The constructor's context must therefore be an
 * Activity that also implements OnTakePhotoListener.
 */
package se.garberia.audit.itemViews;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

import se.garberia.audit.R;
import se.garberia.audit.listeners.OnTakePhotoListener;
import se.garberia.audit.model.DeviationImage;

/**
 * Binds the card_deviation_image layout. The view and colour fields below are filled only by
 * DeviationImageViewItem_, so instances should come from DeviationImageViewItem_.build and not
 * from this constructor.
 */
@EViewGroup(R.layout.card_deviation_image)
public class DeviationImageViewItem extends CardView {

    /**
     * Holds either the camera placeholder or the stored thumbnail. In placeholder mode it also
     * carries the click handler that opens the dialog.
     */
    @ViewById(R.id.thumbnail_image)
    ImageView thumbnailImage;

    /**
     * Text colour applied to both dialog buttons once the dialog is showing.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    /**
     * Kept from the constructor and later cast to Activity and to OnTakePhotoListener, so it must
     * be the hosting activity and not an application context.
     */
    private Context context;

    public DeviationImageViewItem(Context context) {
        super(context);
        this.context = context;

        // Wrapping content in both directions lets the card size itself to its image.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Uses image.isImage to choose placeholder or thumbnail mode, and only placeholder mode
     * installs a click listener.
     */
    public void bind(DeviationImage image) {
        if (!image.isImage) {
            // A failure while setting the placeholder or the listener is caught and printed, and
            // the card keeps whatever it showed before.
            try {
                Drawable cameraDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_camera);
                thumbnailImage.setImageDrawable(cameraDrawable);

                thumbnailImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new dialog is built on every tap, so no dialog state survives between
                        // taps.
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle(getResources().getString(R.string.deviation_image));
                        alertDialog.setMessage(getResources().getString(R.string.take_image_or_choose));
                        // The positive button takes the camera route and the negative button the
                        // gallery route.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dispatchTakePictureIntent();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dispatchChoosePictureIntent();
                            }
                        });

                        // Button colours are set in the show listener because getButton returns
                        // the dialog's buttons only once the dialog has been shown.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                            }
                        });

                        alertDialog.show();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                // Thumbnail mode shows the stored bitmap and sets no click listener, so a listener
                // left by an earlier placeholder bind of the same card stays attached.
                thumbnailImage.setImageBitmap(image.thumbnail);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When storage permission is denied, this call only requests it and starts no capture, so the
     * user has to tap Camera again after granting it.
     */
    private void dispatchTakePictureIntent() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            // Request code 140 is handed to the activity's permission result callback.
            ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 140);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Inserting a row that holds only a title reserves a MediaStore Uri. The camera app
            // then writes the full-size photo there through EXTRA_OUTPUT.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "garberia");
            Uri outputFileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The host receives the Uri before capture starts, so the activity already holds it
            // when the capture result arrives.
            if (outputFileUri != null) {
                ((OnTakePhotoListener) context).onUriReceived(outputFileUri);
                Log.e("Tester", "Uri != null : " + outputFileUri.toString());
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            // Without a camera app the intent is not started, and the inserted MediaStore row is
            // removed again.
            if (intent.resolveActivity(this.getContext().getPackageManager()) != null) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else if (outputFileUri != null) {
                context.getContentResolver().delete(outputFileUri, null, null);
            }
        }
    }

    /**
     * Opens a chooser for any image type and, unlike the camera route, asks for no permission and
     * creates no MediaStore entry. It also uses request code 1, so the activity receives camera
     * and gallery results under the same code.
     */
    private void dispatchChoosePictureIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }
}
