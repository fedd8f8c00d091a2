package se.garberia.audit.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import se.garberia.audit.itemViews.ViewWrapper;

/**
 * Base of the list adapters: holds the items and wraps each row view that the subclass builds.
 */
public abstract class AdapterRecyclerViewBase<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    /**
     * Starts empty and not null. A subclass that changes the list must notify the adapter.
     */
    protected List<T> items = new ArrayList<T>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewWrapper<V>(onCreateItemView(parent, viewType));
    }

    /**
     * Must return a new view that is not yet attached. viewType is 0 unless getItemViewType is
     * overridden.
     */
    protected abstract V onCreateItemView(ViewGroup parent, int viewType);
}
