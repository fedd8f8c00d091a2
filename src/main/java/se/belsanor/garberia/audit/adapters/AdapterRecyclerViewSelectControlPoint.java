/*
 * Lists control instances for selection, sorted by their natural order, and routes row clicks to a
 * single OnControlChangedListener. Each row view is given that listener and the activity set
 * through setActivity when it is bound. replaceDataset swaps in the whole list at once and redraws
 * every row.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.belsanor.garberia.audit.activities.ActivitySelectControlPoint;
import se.belsanor.garberia.audit.itemViews.SelectControlPointItemView;
import se.belsanor.garberia.audit.itemViews.SelectControlPointItemView_;
import se.belsanor.garberia.audit.itemViews.ViewWrapper;
import se.belsanor.garberia.audit.model.ControlInstance;

@EBean
public class AdapterRecyclerViewSelectControlPoint extends AdapterRecyclerViewBase<ControlInstance, SelectControlPointItemView>
{
    @RootContext
    Context context;

    ActivitySelectControlPoint activitySelectControlPoint;

    /**
     * Callbacks for one control row: a click on the row, a change of its value with a flag saying
     * whether a deviation is required, and a change to its deviation.
     */
    public interface OnControlChangedListener
    {
        void onItemClick(ControlInstance controlInstance);
        void onValueChanged(ControlInstance controlInstance,Boolean isDeviationRequired);
        void onDeviationChanged(ControlInstance controlInstance);
    }

    private OnControlChangedListener onControlChangedListener;

    public void setOnControlChangedListener(OnControlChangedListener onControlChangedListener)
    {
        this.onControlChangedListener = onControlChangedListener;
    }

    public ControlInstance getItem(int pos)
    {
       return items.get(pos);
    }


    public void setActivity(ActivitySelectControlPoint activity)
    {
        activitySelectControlPoint = activity;
    }

    @Override
    protected SelectControlPointItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return SelectControlPointItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SelectControlPointItemView> holder, int position)
    {
        SelectControlPointItemView view = holder.getView();
        final ControlInstance controlInstance = items.get(position);
        // A new click handler per bind keeps a recycled row tied to the control instance it now
        // shows.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Called without a null check, so setOnControlChangedListener must run before any
                // row can be clicked.
                onControlChangedListener.onItemClick(controlInstance);
            }
        });
        view.bind(controlInstance,activitySelectControlPoint, onControlChangedListener);
    }


    public void replaceDataset(List<ControlInstance> controlInstances)
    {
        // Sorts the caller's list in place, so the caller sees the new order too. That same list
        // is then kept as items.
        Collections.sort(controlInstances);
        this.items = controlInstances;
        notifyDataSetChanged();
    }
}
