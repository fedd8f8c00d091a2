/*
 * Binds deviation images to recycler view rows. For rows that are real images with a stored path,
 * a click opens a dialog to delete the image, show it, or cancel. Deleting removes the file
 * through the image helper, drops the entry from the shared items list, and passes the path to the
 * registered deleted-image listener so its owner can react. The subclass with the trailing
 * underscore fills in the context, the helper and the button color before any row is bound.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.ColorRes;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.activities.ActivityDeviationImage_;
import se.belsanor.garberia.audit.helpers.ImageHelper;
import se.belsanor.garberia.audit.itemViews.DeviationImageViewItem;
import se.belsanor.garberia.audit.itemViews.DeviationImageViewItem_;
import se.belsanor.garberia.audit.itemViews.ViewWrapper;
import se.belsanor.garberia.audit.listeners.OnDeviationImageDeletedListener;
import se.belsanor.garberia.audit.model.DeviationImage;


@EBean
public class AdapterRecycleViewDeviationImages extends AdapterRecyclerViewBase<DeviationImage, DeviationImageViewItem>
{
    @Bean
    public ImageHelper imageHelper;

    /**
     * Set through setOnDeviationImageDeletedListener. The delete button calls it without a null
     * check, so it must be set before a user can delete an image.
     */
    private OnDeviationImageDeletedListener imageDeletedListener;

    @RootContext
    Context context;

    /**
     * Text color applied to all three dialog buttons once the dialog is on screen.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    @Override
    protected DeviationImageViewItem onCreateItemView(ViewGroup parent, int viewType)
    {
        return DeviationImageViewItem_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<DeviationImageViewItem> holder, int position)
    {
        // Final copy of the bound position so the delete callback can use it. It holds the row's
        // position at bind time, not at click time.
        final int index=position;
        DeviationImageViewItem view = holder.getView();
        final DeviationImage deviationImage = items.get(position);

        //set values
        view.bind(deviationImage);

        // A listener left from an earlier binding of a reused row is removed first.
        view.setOnClickListener(null);
        //if image is clicked
        if(deviationImage.isImage && deviationImage.path != null) {
            // Rows that are not images, or that have no path, keep the null listener set above and
            // do not react to clicks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new dialog is built on every click, and each button closes over the image
                    // bound to this row.
                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getResources().getString(R.string.deviation_image));
                    alertDialog.setMessage(context.getResources().getString(R.string.show_or_delete_image));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //delete image
                            imageHelper.removeImageFromStorage(deviationImage.path);

                            // The steps run in this order: the stored file first, then the list
                            // entry at the captured position, then the listener with the removed
                            // path.
                            items.remove(index);

                            imageDeletedListener.onDeviationImageDeleted(deviationImage.path);
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    });


                    // The negative button is labelled as show image. It starts
                    // ActivityDeviationImage with this image's photo id and path as extras.
                    alertDialog.setButton( DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.show_image), new DialogInterface.OnClickListener(){
                        @Override public void onClick(DialogInterface dialog, int which){

                            //show image activity
                            ActivityDeviationImage_.intent(context).photoId(deviationImage.photoId).deviationImagePath(deviationImage.path).start();
                        }
                    });


                    // An AlertDialog only has its buttons after it is shown, so their colors are
                    // set in the show listener rather than right after setButton.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorPrimary);
                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(colorPrimary);
                        }
                    });

                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnDeviationImageDeletedListener(OnDeviationImageDeletedListener deviationImageDeletedListener)
    {
        this.imageDeletedListener = deviationImageDeletedListener;
    }


    /**
     * Keeps the caller's list itself as items, without copying it, so deletions made through the
     * dialog remove from that same list. Every row is then redrawn.
     */
    public void replaceDataset(List<DeviationImage> deviationImages)
    {
        this.items = deviationImages;
        notifyDataSetChanged();
    }
}
