/*
 * Concrete subclass of the control-point adapter that records the given context as the one rows
 * are built with. Instances come from getInstance_, with or without a root fragment, and rebind
 * replaces the context later on.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewSelectControlPoint_
    extends AdapterRecyclerViewSelectControlPoint
{

    private Context context_;
    private Object rootFragment_;

    private AdapterRecyclerViewSelectControlPoint_(Context context) {
        context_ = context;
        init_();
    }

    private AdapterRecyclerViewSelectControlPoint_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AdapterRecyclerViewSelectControlPoint_ getInstance_(Context context) {
        return new AdapterRecyclerViewSelectControlPoint_(context);
    }

    public static AdapterRecyclerViewSelectControlPoint_ getInstance_(Context context, Object rootFragment) {
        return new AdapterRecyclerViewSelectControlPoint_(context, rootFragment);
    }

    private void init_() {
        // Only the context is set here. The listener and the activity still have to be supplied
        // through their setters.
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
