/*
 * Builds PhotoDataService objects: each getInstance_ call creates a new one and wires in the
 * Retrofit bean and the single shared LoginService. rebind swaps the held context and re-runs the
 * same wiring, so the Retrofit bean is looked up again for the new context.
 */
package se.garberia.audit.service;

import android.content.Context;

import se.garberia.audit.model.RetrofitBean_;

public final class PhotoDataService_
    extends PhotoDataService
{


    private PhotoDataService_(Context context) {
        context_ = context;
        init_();
    }

    private PhotoDataService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PhotoDataService_ getInstance_(Context context) {
        return new PhotoDataService_(context);
    }

    public static PhotoDataService_ getInstance_(Context context, Object rootFragment) {
        return new PhotoDataService_(context, rootFragment);
    }

    private void init_() {
        retrofitBean = RetrofitBean_.getInstance_(context_);
        // Every PhotoDataService shares the same LoginService, and with it the same stored token
        // and credentials.
        loginService = LoginService_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private Context context_;
    private Object rootFragment_;

}
