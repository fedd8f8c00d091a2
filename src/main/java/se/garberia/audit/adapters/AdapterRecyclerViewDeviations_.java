/*
 * Creates deviations adapters and fills their context field. Both private constructors store the
 * context and run init_, which copies it into the inherited field. rebind assigns a new context
 * and runs init_ again.
 */
package se.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewDeviations_ extends AdapterRecyclerViewDeviations {
  private Context context_;
  private Object rootFragment_;

  private AdapterRecyclerViewDeviations_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private AdapterRecyclerViewDeviations_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Instances can only come from these factories, because the constructors are private.
   */
  public static AdapterRecyclerViewDeviations_ getInstance_(Context context) {
    return new AdapterRecyclerViewDeviations_(context);
  }

  public static AdapterRecyclerViewDeviations_ getInstance_(Context context, Object rootFragment) {
    return new AdapterRecyclerViewDeviations_(context, rootFragment);
  }

  /**
   * The context is the only field set here, because it is the only injected field in the parent
   * class.
   */
  private void init_() {
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
