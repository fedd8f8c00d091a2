/*
 * Fragment for the fragment_ny_kontroll layout. When the host reports it displayed or hidden, it
 * fades its container in or out. newInstance returns the FragmentNyKontroll_ subclass with the tab
 * index in its arguments.
 */
package se.garberia.audit.fragments;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.R;

@EFragment(R.layout.fragment_ny_kontroll)
public class FragmentNyKontroll extends FragmentBase {
    //bindings

    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    /**
     * Stores index under "index" in the arguments; nothing in this class reads it back.
     */
    public static FragmentNyKontroll newInstance(int index) {
        FragmentNyKontroll fragmentNyKontroll = new FragmentNyKontroll_();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragmentNyKontroll.setArguments(bundle);

        return fragmentNyKontroll;
    }

    @Override
    public void willBeDisplayed() {
        // Skipped until the container is bound, so no animation runs before the view exists.
        if (fragmentContainer != null) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeInAnimation);
        }
    }

    @Override
    public void willBeHidden() {
        // The fade-out is also skipped when the view is gone, for example after it has been
        // destroyed.
        if (fragmentContainer != null) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOutAnimation);
        }
    }
}
