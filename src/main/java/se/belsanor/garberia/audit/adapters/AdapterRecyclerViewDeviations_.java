/*
 * Concrete subclass of the deviations adapter that stores the given context as the one rows are
 * built with. Both getInstance_ factories route through init_, and rebind replaces the context
 * afterwards.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewDeviations_
    extends AdapterRecyclerViewDeviations
{

    private Context context_;
    private Object rootFragment_;

    private AdapterRecyclerViewDeviations_(Context context) {
        context_ = context;
        init_();
    }

    private AdapterRecyclerViewDeviations_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AdapterRecyclerViewDeviations_ getInstance_(Context context) {
        return new AdapterRecyclerViewDeviations_(context);
    }

    public static AdapterRecyclerViewDeviations_ getInstance_(Context context, Object rootFragment) {
        return new AdapterRecyclerViewDeviations_(context, rootFragment);
    }

    private void init_() {
        // After a rebind, only rows created from then on use the new context; existing rows keep
        // theirs.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
