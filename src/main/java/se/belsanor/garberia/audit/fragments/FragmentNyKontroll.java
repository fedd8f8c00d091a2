/*
 * A screen fragment, inflated from fragment_ny_kontroll, whose only behaviour is to fade its
 * container in when displayed and out when hidden.
 */
package se.belsanor.garberia.audit.fragments;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import se.garberia.audit.R;

@EFragment(R.layout.fragment_ny_kontroll)
public class FragmentNyKontroll extends FragmentBase {

    @ViewById(R.id.fragment_container)
    LinearLayout fragmentContainer;

    public FragmentNyKontroll()
    {

    }

    public static FragmentNyKontroll newInstance(int index) {
        // Returns the FragmentNyKontroll_ subclass, which is what binds fragmentContainer.
        FragmentNyKontroll f = new FragmentNyKontroll_();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public void willBeDisplayed() {
        // Without a bound view, for example before onCreateView, no animation runs.
        if(fragmentContainer!=null)
        {
            Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(animFadeIn);
        }
    }

    @Override
    public void willBeHidden() {
        // The same null guard keeps hiding safe before the view exists or after it is destroyed.
        if(fragmentContainer!=null)
        {
            Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            fragmentContainer.startAnimation(animFadeOut);
        }
    }
}
