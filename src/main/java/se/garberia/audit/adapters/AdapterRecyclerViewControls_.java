/*
 * Creates controls adapters and fills their context field. Both private constructors store the
 * given context and run init_, which copies it into the inherited field. rebind points an existing
 * instance at another context.
 */
package se.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewControls_ extends AdapterRecyclerViewControls {
  private Context context_;
  private Object rootFragment_;

  private AdapterRecyclerViewControls_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private AdapterRecyclerViewControls_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * This is the only way to create an instance with a plain context, because the constructor is
   * private.
   */
  public static AdapterRecyclerViewControls_ getInstance_(Context context) {
    return new AdapterRecyclerViewControls_(context);
  }

  public static AdapterRecyclerViewControls_ getInstance_(Context context, Object rootFragment) {
    return new AdapterRecyclerViewControls_(context, rootFragment);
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
