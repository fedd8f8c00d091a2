/*
 * Creates the deviation-images adapter and fills its injected fields for a given context. init_
 * sets the primary colour, an ImageHelper instance and the context field. Both constructors are
 * private, so instances come only from the getInstance_ factories. rebind runs init_ again with a
 * new context.
 */
package se.garberia.audit.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import se.garberia.audit.R;
import se.garberia.audit.helpers.ImageHelper_;

public final class AdapterRecycleViewDeviationImages_ extends AdapterRecycleViewDeviationImages {
  private Context context_;
  private Object rootFragment_;

  private AdapterRecycleViewDeviationImages_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private AdapterRecycleViewDeviationImages_(Context context, Object rootFragment) {
    super();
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

  private void init_() {
    // ContextCompat.getColor resolves the colour resource against the current context's theme.
    colorPrimary = ContextCompat.getColor(context_, R.color.colorPrimary);
    imageHelper = ImageHelper_.getInstance_(context_);
    context = context_;
  }

  /**
   * A new ImageHelper is obtained as well, because init_ replaces every injected field.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
