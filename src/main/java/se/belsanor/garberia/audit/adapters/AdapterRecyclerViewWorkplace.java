/*
 * Shows workplaces as recycler view rows and reports the tapped workplace to one
 * OnItemClickListener. replaceDataset keeps the caller's list as it is, in the given order, and
 * redraws every row.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import se.belsanor.garberia.audit.itemViews.ViewWrapper;
import se.belsanor.garberia.audit.itemViews.WorkplaceItemView;
import se.belsanor.garberia.audit.itemViews.WorkplaceItemView_;
import se.belsanor.garberia.audit.model.Workplace;

@EBean
public class AdapterRecyclerViewWorkplace extends AdapterRecyclerViewBase<Workplace, WorkplaceItemView>
{
    @RootContext
    Context context;

    private OnItemClickListener listener;

    public Workplace getItem(int pos)
    {
       return items.get(pos);
    }

    /**
     * Single-method callback that receives the workplace of the clicked row.
     */
    public static interface OnItemClickListener
    {
        void onItemClick(Workplace workplace);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }


    @Override
    protected WorkplaceItemView onCreateItemView(ViewGroup parent, int viewType)
    {
        return WorkplaceItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<WorkplaceItemView> holder, int position)
    {
        WorkplaceItemView view = holder.getView();
        final Workplace workplace = items.get(position);
        // Created on each bind so a reused row reports the workplace it currently shows.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // There is no null check, so setOnItemClickListener must be called before any row
                // is clicked.
                listener.onItemClick(workplace);
            }
        });
        view.bind(workplace);
    }


    public void replaceDataset(List<Workplace> workplaces)
    {
        // The list is kept without copying or sorting, so rows appear in the caller's order and
        // share the caller's list.
        this.items = workplaces;
        notifyDataSetChanged();
    }
}
