/*
 * Lists workplaces in a RecyclerView and reports a tapped workplace through OnItemClickListener.
 * Rows are built with the injected context and filled in onBindViewHolder. replaceDataset takes a
 * new list and redraws every row.
 */
package se.garberia.audit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.garberia.audit.itemViews.ViewWrapper;
import se.garberia.audit.itemViews.WorkplaceItemView;
import se.garberia.audit.itemViews.WorkplaceItemView_;
import se.garberia.audit.model.Workplace;

@EBean
public class AdapterRecyclerViewWorkplace extends AdapterRecyclerViewBase<Workplace, WorkplaceItemView> {
    @RootContext
    Context context;

    /**
     * The tap handler calls it without a null check, so it must be set before any row can be
     * tapped.
     */
    private OnItemClickListener listener;

    public Workplace getItem(int itemPosition) {
        return items.get(itemPosition);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected WorkplaceItemView onCreateItemView(ViewGroup parent, int viewType) {
        return WorkplaceItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<WorkplaceItemView> holder, int position) {
        WorkplaceItemView view = holder.getView();
        final Workplace workplace = items.get(position);
        // A new handler is set on every bind, so a reused row always reports the workplace it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(workplace);
            }
        });
        view.bind(workplace);
    }

    /**
     * The caller's list is kept as is, without copying or sorting, and notifyDataSetChanged
     * rebinds every row.
     */
    public void replaceDataset(List<Workplace> workplaces) {
        items = workplaces;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(Workplace workplace);
    }
}
