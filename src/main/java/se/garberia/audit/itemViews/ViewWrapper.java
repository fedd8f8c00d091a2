package se.garberia.audit.itemViews;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that carries one item view, so the adapters can work with the view's own type.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    /**
     * The same object as itemView, kept with its own type so getView needs no cast.
     */
    private V view;

    public ViewWrapper(V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getView() {
        return view;
    }
}
