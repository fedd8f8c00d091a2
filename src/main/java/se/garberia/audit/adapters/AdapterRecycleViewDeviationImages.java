/*
 * Shows the images attached to a deviation as RecyclerView rows and lets the user delete or open
 * an image from a dialog. Rows are built in onCreateItemView and filled in onBindViewHolder. Only
 * rows that are images with a path get a click that opens a dialog with three buttons. Confirming
 * a delete removes the file through ImageHelper, drops the item from items and passes the path to
 * the listener given to setOnDeviationImageDeletedListener. replaceDataset swaps in a new list and
 * redraws every row.
 */
package se.garberia.audit.adapters;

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
import se.garberia.audit.activities.ActivityDeviationImage_;
import se.garberia.audit.helpers.ImageHelper;
import se.garberia.audit.itemViews.DeviationImageViewItem;
import se.garberia.audit.itemViews.DeviationImageViewItem_;
import se.garberia.audit.itemViews.ViewWrapper;
import se.garberia.audit.listeners.OnDeviationImageDeletedListener;
import se.garberia.audit.model.DeviationImage;

@EBean
public class AdapterRecycleViewDeviationImages extends AdapterRecyclerViewBase<DeviationImage, DeviationImageViewItem> {

    /**
     * Used to build rows, read the dialog strings and start the image screen.
     */
    @RootContext
    Context context;
    /**
     * Text colour for all three dialog buttons.
     */
    @ColorRes(R.color.colorPrimary)
    int colorPrimary;

    /**
     * Called on every confirmed delete without a null check, so it must be set before the user can
     * delete an image.
     */
    private OnDeviationImageDeletedListener imageDeletedListener;

    @Bean
    public ImageHelper imageHelper;

    @Override
    protected DeviationImageViewItem onCreateItemView(ViewGroup parent, int viewType) {
        return DeviationImageViewItem_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<DeviationImageViewItem> holder, int position) {
        DeviationImageViewItem view = holder.getView();
        // The dialog handlers below capture this item and this position from the time the row was
        // bound.
        final DeviationImage deviationImage = items.get(position);
        view.bind(deviationImage);

        // Items that are not images, or that have no path, get no click listener; one left from an
        // earlier binding of a reused row is removed.
        view.setOnClickListener(null);
        if(deviationImage.isImage && deviationImage.path != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog alert = new AlertDialog.Builder(context).create();
                    alert.setTitle(context.getResources().getString(R.string.deviation_image));
                    alert.setMessage(context.getResources().getString(R.string.show_or_delete_image));

                    alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The steps run in this order: the file is removed first, then the
                            // list entry at the captured position, and only then is the listener
                            // told the path. The adapter sends no change notification here, so the
                            // listener receives the path as the only signal of the removal.
                            imageHelper.removeImageFromStorage(deviationImage.path);
                            items.remove(position);
                            imageDeletedListener.onDeviationImageDeleted(deviationImage.path);
                        }
                    });

                    // Cancel only closes the dialog.
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.show_image), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the image screen and passes it the item's photo id and path.
                            ActivityDeviationImage_.intent(context).photoId(deviationImage.photoId).deviationImagePath(deviationImage.path).start();
                        }
                    });

                    // A dialog's buttons exist only after it is shown, so they are coloured in
                    // onShow and not right after setButton.
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(colorPrimary);
                        }
                    });

                    alert.show();

                }
            });

        }
    }

    public void setOnDeviationImageDeletedListener(OnDeviationImageDeletedListener listener) {
        this.imageDeletedListener = listener;
    }

    /**
     * The adapter keeps the caller's list object as its own, so later changes to that list affect
     * the rows. notifyDataSetChanged rebinds every row.
     */
    public void replaceDataset(List<DeviationImage> deviationImages) {
        items = deviationImages;
        notifyDataSetChanged();
    }
}
