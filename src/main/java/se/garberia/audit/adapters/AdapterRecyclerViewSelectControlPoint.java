/*
 * Shows control instances in a RecyclerView in their sorted order so one can be chosen. Each bind
 * passes its row the instance, the activity set through setActivity and the change listener, so
 * the row can report changed values and deviations. A tap on a whole row reports onItemClick.
 * replaceDataset sorts the given list and shows it.
 */
package se.garberia.audit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.garberia.audit.activities.ActivitySelectControlPoint;
import se.garberia.audit.itemViews.SelectControlPointItemView;
import se.garberia.audit.itemViews.SelectControlPointItemView_;
import se.garberia.audit.itemViews.ViewWrapper;
import se.garberia.audit.model.ControlInstance;

@EBean
public class AdapterRecyclerViewSelectControlPoint extends
        AdapterRecyclerViewBase<ControlInstance, SelectControlPointItemView> {
    @RootContext
    Context context;
    /**
     * The tap handler calls it without a null check, so it must be set before any row can be
     * tapped.
     */
    private OnControlChangedListener onControlChangedListener;
    /**
     * Passed to every row's bind. It is null until setActivity is called.
     */
    ActivitySelectControlPoint activitySelectControlPoint;


    public void setOnControlChangedListener(final OnControlChangedListener onControlChangedListener) {
        this.onControlChangedListener = onControlChangedListener;
    }


    public ControlInstance getItem(int itemPosition) {
        return items.get(itemPosition);
    }

    public void setActivity(final ActivitySelectControlPoint activitySelectControlPoint) {
        this.activitySelectControlPoint = activitySelectControlPoint;
    }

    @Override
    protected SelectControlPointItemView onCreateItemView(ViewGroup parent, int viewType) {
        return SelectControlPointItemView_.build(context);
    }

    /**
     * Callbacks fired from the rows: a change of value with whether a deviation may be required, a
     * change of deviation, and a tap on a row.
     */
    public interface OnControlChangedListener {
        void onValueChanged(ControlInstance controlInstance, Boolean isDeviationRequired);

        void onDeviationChanged(ControlInstance controlInstance);

        void onItemClick(ControlInstance controlInstance);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SelectControlPointItemView> holder, int position) {
        SelectControlPointItemView view = holder.getView();
        final ControlInstance controlInstance = items.get(position);
        // A new handler is set on every bind, so a reused row always reports the instance it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onControlChangedListener.onItemClick(controlInstance);
            }
        });
        view.bind(controlInstance, activitySelectControlPoint, onControlChangedListener);
    }

    public void replaceDataset(List<ControlInstance> controlInstances) {
        // Sorts the caller's list in place and then keeps it as the adapter's own list, so the
        // caller and the adapter share one list object.
        Collections.sort(controlInstances);
        items = controlInstances;
        notifyDataSetChanged();
    }

}
