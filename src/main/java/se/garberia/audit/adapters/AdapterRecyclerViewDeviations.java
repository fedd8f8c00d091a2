/*
 * Lists deviations in a RecyclerView in their sorted order and forwards row taps to the click
 * listener. updateDeviationsListItems diffs the current rows against the sorted new list, so only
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
import se.garberia.audit.helpers.DeviationsDiffUtilCallback;
import se.garberia.audit.itemViews.DeviationItemView;
import se.garberia.audit.itemViews.DeviationItemView_;
import se.garberia.audit.itemViews.ViewWrapper;
import se.garberia.audit.listeners.OnDeviationClickListener;
import se.garberia.audit.model.Deviation;

@EBean
public class AdapterRecyclerViewDeviations extends AdapterRecyclerViewBase<Deviation, DeviationItemView> {
    @RootContext
    Context context;
    /**
     * May be null. The tap handler checks it before calling, and it is also passed to each row's
     * bind.
     */
    private OnDeviationClickListener listener;
    FragmentHome fragmentHome;
    /**
     * Holds the flag from the latest update. It is true until the first update. Each bind passes
     * it to its row.
     */
    Boolean isOnline = true;

    public Deviation getItem(int itemPosition) {
        return items.get(itemPosition);
    }

    public void setOnDeviationClickListener(final OnDeviationClickListener listener) {
        this.listener = listener;
    }

    public void setFragmentHome(final FragmentHome fragmentHome) {
        this.fragmentHome = fragmentHome;
    }

    @Override
    protected DeviationItemView onCreateItemView(ViewGroup parent, int viewType) {
        return DeviationItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<DeviationItemView> holder, int position) {
        DeviationItemView view = holder.getView();
        final Deviation deviation = items.get(position);
        // A new handler is set on every bind, so a reused row always reports the deviation it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeviationClick(deviation);
                }
            }
        });
        view.bind(deviation, listener, isOnline);
    }

    /**
     * The diff has to be computed before the clear, because it reads the old items. The new items
     * are sorted before the diff runs, so the diff is based on the order they are shown in.
     */
    public void updateDeviationsListItems(List<Deviation> items, boolean isOnline) {
        // The list is copied before sorting, so the caller's list keeps its order. The sort uses
        // Deviation's own ordering.
        List<Deviation> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DeviationsDiffUtilCallback(this.items, sorted));
        // The flag is stored before the diff is dispatched, so rebound rows already use the new
        // value.
        this.isOnline = isOnline;
        this.items.clear();
        this.items.addAll(sorted);
        diffResult.dispatchUpdatesTo(this);
    }
}
