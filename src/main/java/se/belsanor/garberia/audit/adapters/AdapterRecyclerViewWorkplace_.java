/*
 * Concrete subclass of the workplace adapter whose setup only stores the given context for
 * building rows. It is created through getInstance_, and rebind points it at a different context.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewWorkplace_
    extends AdapterRecyclerViewWorkplace
{

    private Context context_;
    private Object rootFragment_;

    private AdapterRecyclerViewWorkplace_(Context context) {
        context_ = context;
        init_();
    }

    private AdapterRecyclerViewWorkplace_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AdapterRecyclerViewWorkplace_ getInstance_(Context context) {
        return new AdapterRecyclerViewWorkplace_(context);
    }

    public static AdapterRecyclerViewWorkplace_ getInstance_(Context context, Object rootFragment) {
        return new AdapterRecyclerViewWorkplace_(context, rootFragment);
    }

    private void init_() {
        // Rows built after a rebind use the new context; rows that already exist keep the old one.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
