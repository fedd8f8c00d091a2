/*
 * Concrete subclass of the deviation-images adapter that fills in its context, primary color and
 * image helper from a given Android context. Instances come only from the two getInstance_
 * factories. rebind swaps in a new context and refills all three fields from it.
 */
package se.belsanor.garberia.audit.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import se.garberia.audit.R;
import se.belsanor.garberia.audit.helpers.ImageHelper_;

public final class AdapterRecycleViewDeviationImages_
    extends AdapterRecycleViewDeviationImages
{

    private Context context_;
    private Object rootFragment_;

    private AdapterRecycleViewDeviationImages_(Context context) {
        context_ = context;
        init_();
    }

    private AdapterRecycleViewDeviationImages_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AdapterRecycleViewDeviationImages_ getInstance_(Context context) {
        return new AdapterRecycleViewDeviationImages_(context);
    }

    public static AdapterRecycleViewDeviationImages_ getInstance_(Context context, Object rootFragment) {
        return new AdapterRecycleViewDeviationImages_(context, rootFragment);
    }

    /**
     * Resolves the color through ContextCompat and gets the image helper for the same context, so
     * a rebind refreshes the color, the helper and the context together.
     */
    private void init_() {
        colorPrimary = ContextCompat.getColor(context_, R.color.colorPrimary);
        imageHelper = ImageHelper_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
