package se.garberia.audit.fragments;

import android.support.v4.app.Fragment;

/**
 * Subclasses override the display hooks; the base versions do nothing.
 */
public class FragmentBase extends Fragment
{


    /**
     * Hook for when the fragment will be displayed; does nothing by default.
     */
    public void willBeDisplayed()
    {

    }

    /**
     * Hook for when the fragment will be hidden; does nothing by default.
     */
    public void willBeHidden()
    {

    }
}
