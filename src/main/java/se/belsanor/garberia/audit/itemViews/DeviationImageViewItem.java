/*
 * Shows one deviation image slot as a card: either the stored thumbnail or, for an entry that
 * holds no image yet, a camera icon that opens a dialog offering camera capture or gallery
 * selection. bind picks the mode from isImage and wires the click handler, and the dialog buttons
 * lead to the two dispatch methods. Both dispatch methods start an activity for result with
 * request code 1 on the hosting Activity. The context given to the constructor is cast to Activity
 * in both paths and to OnTakePhotoListener in the camera path, so it must be an Activity that
 * implements that interface.
 */
package se.belsanor.garberia.audit.itemViews;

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
import se.belsanor.garberia.audit.listeners.OnTakePhotoListener;
import se.belsanor.garberia.audit.model.DeviationImage;

/**
 * Views are bound only after the layout is inflated, which the generated DeviationImageViewItem_
 * subclass does, so instances should be created with DeviationImageViewItem_.build rather than
 * with this constructor alone.
 */
@EViewGroup(R.layout.card_deviation_image)
public class DeviationImageViewItem extends CardView {

    /**
     * Null until inflation binds it, so bind must not run before the view has been built.
     */
    @ViewById(R.id.thumbnail_image)
    ImageView thumbnailImage;

    /**
     * Kept from the constructor and cast to Activity and OnTakePhotoListener when a picture is
     * requested.
     */
    private Context context;
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    public DeviationImageViewItem(Context context) {
        super(context);
        this.context = context;
        // Wraps content in both directions, so the card takes the size of the thumbnail or icon.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    public void bind(DeviationImage deviationImage) {
        if (!deviationImage.isImage) {
            try {
                Drawable cameraDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_camera);

                thumbnailImage.setImageDrawable(cameraDrawable);

                thumbnailImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle(getResources().getString(R.string.deviation_image));
                        alertDialog.setMessage(getResources().getString(R.string.take_image_or_choose));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dispatchTakePictureIntent();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dispatchChoosePictureIntent();
                            }
                        });
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // The buttons are styled in onShow because AlertDialog creates its
                                // buttons only when shown, and getButton returns null before that.
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                            }
                        });

                        alertDialog.show();
                    }
                });
            } catch (Exception e) {
                // A failure while setting up the picker is only printed, leaving whatever icon or
                // listener was set before it.
                e.printStackTrace();
            }
        } else {
            try {
                thumbnailImage.setImageBitmap(deviationImage.thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchTakePictureIntent() {
        // When storage permission is denied, the method only requests it with code 140 and returns
        // without launching the camera, so the user has to choose the camera again once permission
        // is granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 140);
        } else {
            Uri photoURI;
            {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Reserve a MediaStore entry for the camera app to write the photo into
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "garberia");
                // insert returns the Uri of a new empty image row, or null if the row could not be
                // created.
                photoURI = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The Uri is handed to the hosting Activity before launching, because the camera
                // writes to the EXTRA_OUTPUT location and its result intent need not carry that
                // location back.
                if (photoURI != null) {
                    ((OnTakePhotoListener) context).onUriReceived(photoURI);
                    Log.e("Alex", "Uri != null : " + photoURI.toString());
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Skips launching when no camera app can handle the intent, and then removes the
                // MediaStore entry inserted above.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    ((Activity) context).startActivityForResult(takePictureIntent, 1);
                } else if (photoURI != null) {
                    context.getContentResolver().delete(photoURI, null, null);
                }
            }
        }
    }

    /**
     * Opens the system chooser for any image content, using the same request code 1 as the camera
     * path, so the result handler receives both kinds of result under that code.
     */
    private void dispatchChoosePictureIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }
}
