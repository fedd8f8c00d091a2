/*
 * Creates workplace adapters and fills their context field. Both private constructors store the
 * context and run init_, which copies it into the inherited field. rebind assigns a new context
 * and runs init_ again.
 */
package se.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewWorkplace_ extends AdapterRecyclerViewWorkplace {
  private Context context_;
  private Object rootFragment_;

  private AdapterRecyclerViewWorkplace_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private AdapterRecyclerViewWorkplace_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Instances can only come from these factories, because the constructors are private.
   */
  public static AdapterRecyclerViewWorkplace_ getInstance_(Context context) {
    return new AdapterRecyclerViewWorkplace_(context);
  }

  public static AdapterRecyclerViewWorkplace_ getInstance_(Context context, Object rootFragment) {
    return new AdapterRecyclerViewWorkplace_(context, rootFragment);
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
