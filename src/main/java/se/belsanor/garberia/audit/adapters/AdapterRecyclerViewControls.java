/*
 * Shows checking records as recycler view rows. Each row forwards clicks to one registered
 * listener and receives the current online flag when it is bound. New data arrives through
 * updateCheckingRecordsListItems, which sorts a copy, diffs it against the rows already shown and
 * dispatches only the differences instead of redrawing the whole list. The online flag is stored
 * with each update and reaches rows as they are bound.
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
import se.belsanor.garberia.audit.helpers.CheckingRecordsDiffUtilCallback;
import se.belsanor.garberia.audit.itemViews.KontrollerItemview;
import se.belsanor.garberia.audit.itemViews.KontrollerItemview_;
import se.belsanor.garberia.audit.itemViews.ViewWrapper;
import se.belsanor.garberia.audit.listeners.OnCheckingRecordClickListener;
import se.belsanor.garberia.audit.model.CheckingRecord;

@EBean
public class AdapterRecyclerViewControls extends AdapterRecyclerViewBase<CheckingRecord, KontrollerItemview>
{
    @RootContext
    Context context;

    FragmentHome fragmentHome;

    private OnCheckingRecordClickListener listener;

    /**
     * Handed to every row on bind. It starts true and changes only through
     * updateCheckingRecordsListItems.
     */
    Boolean isOnline = true;

    public CheckingRecord getItem(int pos)
    {
       return items.get(pos);
    }

    public void setOnCheckingRecordClickListener(OnCheckingRecordClickListener listener)
    {
        this.listener = listener;
    }

    public void setFragmentHome(FragmentHome fragmentHome)
    {
        this.fragmentHome = fragmentHome;
    }

    @Override
    protected KontrollerItemview onCreateItemView(ViewGroup parent, int viewType)
    {
        return KontrollerItemview_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<KontrollerItemview> holder, int position)
    {
        KontrollerItemview view = holder.getView();
        final CheckingRecord checkingRecord = items.get(position);

        // A new click handler is made on each bind so a reused row reports the record it now
        // shows, not one it showed earlier.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks made before a listener is set are ignored.
                if(listener != null)
                    listener.onCheckingRecordClick(checkingRecord);
            }
        });
        view.bind(checkingRecord, listener, isOnline);
    }

    public void updateCheckingRecordsListItems(List<CheckingRecord> checkingRecords, boolean isOnline)
    {
        // The diff must run against the old list before it is cleared below, and on the new list
        // in the sorted order the rows are shown in.
        List<CheckingRecord> sorted = new ArrayList<>(checkingRecords);
        // Uses CheckingRecord's natural order. Sorting the copy leaves the caller's list in its
        // own order.
        Collections.sort(sorted);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CheckingRecordsDiffUtilCallback(this.items, sorted));
        // The flag is stored before the changes are dispatched, so any row bound after this update
        // sees the new value.
        this.isOnline = isOnline;
        // The items list is cleared and refilled in place rather than replaced, so the adapter
        // keeps the same list object it had before.
        this.items.clear();
        this.items.addAll(sorted);
        diffResult.dispatchUpdatesTo(this);
    }

}
