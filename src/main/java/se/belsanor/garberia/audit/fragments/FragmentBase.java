package se.belsanor.garberia.audit.fragments;

import android.support.v4.app.Fragment;

/**
 * Both hooks do nothing by default, so subclasses override only the ones they need.
 */
public class FragmentBase extends Fragment {

    /**
     * Notifies the fragment that it will be presented and that fragment
     * should do any initialization needed at this time.
     */
    public void willBeDisplayed() {}

    /**
     * Notifies the fragment that it will be hidden and should do any
     * cleanup needed at this time.
     */
    public void willBeHidden() {}
}
