/*
 * Creates select-control-point adapters and fills their context field. Both private constructors
 * store the context and run init_, which copies it into the inherited field. rebind moves an
 * existing instance to another context in the same way.
 */
package se.garberia.audit.adapters;

import android.content.Context;

public final class AdapterRecyclerViewSelectControlPoint_ extends AdapterRecyclerViewSelectControlPoint {
  private Context context_;
  private Object rootFragment_;

  private AdapterRecyclerViewSelectControlPoint_(Context context) {
    super();
    context_ = context;
    init_();
  }

  private AdapterRecyclerViewSelectControlPoint_(Context context, Object rootFragment) {
    super();
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * This is the only way to create an instance with a plain context, because the constructor is
   * private.
   */
  public static AdapterRecyclerViewSelectControlPoint_ getInstance_(Context context) {
    return new AdapterRecyclerViewSelectControlPoint_(context);
  }

  public static AdapterRecyclerViewSelectControlPoint_ getInstance_(Context context, Object rootFragment) {
    return new AdapterRecyclerViewSelectControlPoint_(context, rootFragment);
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
