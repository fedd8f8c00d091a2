/*
 * Builds a fresh SharedPreferenceBean on every getInstance_ call, wiring in the application
 * singleton and opening the preferences before returning.
 */
package se.belsanor.garberia.audit.model;

import android.content.Context;

import se.belsanor.garberia.audit.ApplicationAudit_;

public final class SharedPreferenceBean_
    extends SharedPreferenceBean
{
    private Context context_;
    private Object rootFragment_;

    private SharedPreferenceBean_(Context context) {
        context_ = context;
        init_();
    }

    private SharedPreferenceBean_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SharedPreferenceBean_ getInstance_(Context context) {
        return new SharedPreferenceBean_(context);
    }

    public static SharedPreferenceBean_ getInstance_(Context context, Object rootFragment) {
        return new SharedPreferenceBean_(context, rootFragment);
    }

    private void init_() {
        // Must be set before init(), which reads it to open the preferences file.
        applicationAudit = ApplicationAudit_.getInstance();
        init();
    }

    /**
     * Re-runs injection and init for a new context; the preferences file and its stored values
     * stay the same.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
