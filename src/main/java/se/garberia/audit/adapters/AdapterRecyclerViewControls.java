/*
 * Lists checking records in a RecyclerView in their sorted order and forwards row taps to the
 * click listener. updateCheckingRecordsListItems diffs the old rows against the new ones, so only
 * changed rows are redrawn. It also stores the online flag that each row bind passes on. Rows are
 * built with the injected context.
 */
package se.garberia.audit.adapters;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.garberia.audit.fragments.FragmentHome;
import se.garberia.audit.helpers.CheckingRecordsDiffUtilCallback;
import se.garberia.audit.itemViews.KontrollerItemview;
import se.garberia.audit.itemViews.KontrollerItemview_;
import se.garberia.audit.itemViews.ViewWrapper;
import se.garberia.audit.listeners.OnCheckingRecordClickListener;
import se.garberia.audit.model.CheckingRecord;

@EBean
public class AdapterRecyclerViewControls extends AdapterRecyclerViewBase<CheckingRecord, KontrollerItemview> {
    @RootContext
    Context context;
    /**
     * May be null. The tap handler checks it before calling, and it is also passed to each row's
     * bind.
     */
    private OnCheckingRecordClickListener listener;
    FragmentHome fragmentHome;
    /**
     * Holds the flag from the latest update. It is true until the first update. Each bind passes
     * it to its row.
     */
    Boolean isOnline = true;

    public CheckingRecord getItem(int itemPosition) {
        return items.get(itemPosition);
    }

    public void setOnCheckingRecordClickListener(final OnCheckingRecordClickListener listener) {
        this.listener = listener;
    }

    public void setFragmentHome(final FragmentHome fragmentHome) {
        this.fragmentHome = fragmentHome;
    }

    @Override
    protected KontrollerItemview onCreateItemView(ViewGroup parent, int viewType) {
        return KontrollerItemview_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<KontrollerItemview> holder, int position) {
        KontrollerItemview view = holder.getView();
        final CheckingRecord checkingRecord = items.get(position);
        // A new handler is set on every bind, so a reused row always reports the record it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCheckingRecordClick(checkingRecord);
                }
            }
        });
        view.bind(checkingRecord, listener, isOnline);
    }

    /**
     * The diff is worked out against the old contents before items is cleared. If you move it
     * after the clear, it compares against an empty list. The diff sees the incoming list sorted,
     * as the adapter then holds it.
     */
    public void updateCheckingRecordsListItems(List<CheckingRecord> items, boolean isOnline) {
        // The records are copied before sorting, so the caller's list keeps its order. The sort
        // uses CheckingRecord's own ordering.
        List<CheckingRecord> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CheckingRecordsDiffUtilCallback(this.items, sorted));
        // The flag is stored before the diff is dispatched, so rows rebound by dispatchUpdatesTo
        // already see the new value.
        this.isOnline = isOnline;
        // The adapter fills the same list object in place instead of assigning a new one.
        this.items.clear();
        this.items.addAll(sorted);
        diffResult.dispatchUpdatesTo(this);
    }
}
