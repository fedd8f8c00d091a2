/*
 * Shows deviations as recycler view rows, each passing clicks to one OnDeviationClickListener and
 * given the current online flag when bound. updateDeviationsListItems takes new data: it sorts a
 * copy, computes the difference from the current rows with DeviationsDiffUtilCallback, then swaps
 * the contents and sends only the changes to the view. The online flag travels with each update
 * and is read at bind time.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.belsanor.garberia.audit.fragments.FragmentHome;
import se.belsanor.garberia.audit.helpers.DeviationsDiffUtilCallback;
import se.belsanor.garberia.audit.itemViews.DeviationItemView;
import se.belsanor.garberia.audit.itemViews.DeviationItemView_;
import se.belsanor.garberia.audit.itemViews.ViewWrapper;
import se.belsanor.garberia.audit.listeners.OnDeviationClickListener;
import se.belsanor.garberia.audit.model.Deviation;

@EBean
public class AdapterRecyclerViewDeviations extends AdapterRecyclerViewBase<Deviation, DeviationItemView>
{
    @RootContext
    Context context;

    FragmentHome fragmentHome;

    private OnDeviationClickListener listener;

    /**
     * Passed to each row on bind. It is true until an update sets it otherwise.
     */
    Boolean isOnline = true;

    public Deviation getItem(int pos)
    {
        return items.get(pos);
    }

    public void setOnDeviationClickListener(OnDeviationClickListener listener)
    {
        this.listener = listener;
    }

    public void setFragmentHome(FragmentHome fragmentHome)
    {
        this.fragmentHome = fragmentHome;
    }

    @Override
    protected DeviationItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return DeviationItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<DeviationItemView> holder, int position)
    {
        DeviationItemView view = holder.getView();
        final Deviation deviation = items.get(position);
        // Made fresh per bind so a recycled row's click reports the deviation it now displays.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no listener set, a click does nothing.
                if(listener != null)
                    listener.onDeviationClick(deviation);
            }
        });
        view.bind(deviation, listener, isOnline);
    }

    public void updateDeviationsListItems(List<Deviation> deviations, boolean isOnline)
    {
        // The diff must run against the old list before it is cleared below, and on the new list
        // in the sorted order the rows are shown in.
        List<Deviation> sorted = new ArrayList<>(deviations);
        // Relies on Deviation's natural order. The copy is sorted, so the list passed in stays as
        // it was.
        Collections.sort(sorted);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DeviationsDiffUtilCallback(this.items, sorted));
        // Set before the dispatch so rows bound from here on get the new flag.
        this.isOnline = isOnline;
        // Cleared and refilled in place, which keeps the same list object the adapter already
        // holds.
        this.items.clear();
        this.items.addAll(sorted);
        diffResult.dispatchUpdatesTo(this);
    }

}
